package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.preferences.OEPreferences;

/** Syntax help in the ABL editor: the help window shows the language help of the keyword at the caret. */
class SyntaxHelpHostTest {

	@Test
	void syntaxHelpOpensTheKeywordsPageInTheHelpWindow() throws Exception {
		String url = syntaxHelp("help.p", "FIND FIRST customer NO-LOCK.\n", 1);
		assertTrue(url != null && url.contains("langref-find-statement.html"), String.valueOf(url));
	}

	@Test
	void syntaxHelpOnAnOptionOpensItsStatementsPageAtTheOption() throws Exception {
		String source = "DEFINE VARIABLE cName AS CHARACTER NO-UNDO.\n";
		String url = syntaxHelp("option.p", source, source.indexOf("NO-UNDO") + 2);
		assertTrue(url != null && url.contains("langref-define-variable-statement.html") && url.contains("wpno-undo"), String.valueOf(url));
	}

	@Test
	void syntaxHelpWithKeywordHoverHelpOffOpensTheKeywordsPageOfTheWord() throws Exception {
		String hover = OEPreferences.getPreference("texthoverkeyword");
		OEPreferences.setPreference("texthoverkeyword", "false");
		// help shown in an editor stays when the ABL editor takes the focus back
		IEclipsePreferences help = InstanceScope.INSTANCE.getNode("org.eclipse.help.base");
		help.put("help_view_open_mode", "in editor");
		try {
			String url = syntaxHelp("nohover.p", "FIND FIRST customer NO-LOCK.\n", 1);
			assertTrue(url != null && url.contains("langref-find-statement.html"), String.valueOf(url));
		} finally {
			OEPreferences.setPreference("texthoverkeyword", hover);
			help.remove("help_view_open_mode");
			PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
		}
	}

	/** @return the address that the help window shows after syntax help at that offset of the file with that source */
	private static String syntaxHelp(String file, String source, int offset) throws Exception {
		OETextEditor editor = EditorHostTest.open(file, source);
		editor.getViewer().getTextWidget().setCaretOffset(offset);
		PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("com.daltelin.pdt.text.editor.actions.syntaxhelp", null);
		String url = null;
		Shell window = null;
		for (long end = System.currentTimeMillis() + 30000; url == null && System.currentTimeMillis() < end;) {
			EditorHostTest.spin();
			for (Shell shell : Display.getCurrent().getShells())
				if (url == null && (url = helpUrl(shell)) != null)
					window = shell;
		}
		if (window != null && window != editor.getSite().getShell())
			window.close();
		editor.close(false);
		return url;
	}

	/** @return the address of a help browser under that control, or null */
	private static String helpUrl(Control control) {
		if (control instanceof Browser browser && browser.getUrl().contains("/help/"))
			return browser.getUrl();
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren()) {
				String url = helpUrl(child);
				if (url != null)
					return url;
			}
		return null;
	}
}
