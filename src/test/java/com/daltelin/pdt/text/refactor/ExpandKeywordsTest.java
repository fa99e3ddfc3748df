package com.daltelin.pdt.text.refactor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltelin.pdt.core.ast.AstTestSources;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.langref.help.HelpPlugin;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Region;
import org.junit.jupiter.api.Test;

/**
 * Expand keywords as the editor action runs it: the document is parsed, the gatherer collects the
 * changes over the whole document and they are applied in one rewrite session.
 */
class ExpandKeywordsTest {

	static {
		// the help plug-in's instance, as the framework creates it when the plug-in loads; the
		// keyword test of the gatherer asks it for the language help
		new HelpPlugin();
	}

	private static String expand(String text) throws Exception {
		IDocument doc = new Document(text);
		// parsed in full as ASTManager does it, without the core plug-in's preferences
		ICompilationUnit cu = AstTestSources.parse(text, 8);
		DocTextChange[] changes = new ExpandKeywordChangeGatherer().getFormatChanges(cu,
				new Region(0, doc.getLength()), doc);
		DocumentUtilities.applyChanges(changes, doc);
		return doc.get();
	}

	@Test
	void abbreviationsBecomeFullKeywordsInTheirOwnCase() throws Exception {
		// names, comments and strings keep their text
		assertEquals("DEFINE VARIABLE cName AS CHARACTER NO-UNDO. /* def var */\ndisplay cName \"disp\".\n",
				expand("DEF VARIABLE cName AS CHAR NO-UNDO. /* def var */\ndisp cName \"disp\".\n"));
	}

	@Test
	void logAsADataTypeIsLogicalAndStaysTheFunctionElsewhere() throws Exception {
		assertEquals("DEFINE VARIABLE l AS LOGICAL NO-UNDO.\nDEFINE VARIABLE d AS DECIMAL NO-UNDO.\nd = LOG(2).\n",
				expand("DEF VAR l AS LOG NO-UNDO.\nDEF VAR d AS DEC NO-UNDO.\nd = LOG(2).\n"));
	}
}
