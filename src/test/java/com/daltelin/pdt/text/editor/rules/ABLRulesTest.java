/*
 * These tests run the ABL editor's scanning rules as the partition scanner and the HTML scanner
 * use them. They check that nested comments and includes close only at their outermost end, and
 * that an unclosed comment runs to the end of the document. They also check that a preprocessor
 * reference is matched only as one unbroken word, falling through to the next rule otherwise. The
 * last test checks that a flat damager-repairer damages and styles a whole partition at once. The
 * partitioning tests share the `partition` helper, which wires the rules into a `FastPartitioner`
 * connected to a fresh document.
 */
package com.daltelin.pdt.text.editor.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.TypedRegion;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.junit.jupiter.api.Test;

/** The ABL editor's own scanning rules, used as the partition scanner and the HTML scanner use them. */
class ABLRulesTest {

	private static final String COMMENT = "__progress_comment";
	private static final String INCLUDE = "__progress_include";
	private static final String LITERAL = "__progress_literal";

	/** Partitions a document with the comment, include and string rules of the ABL partition scanner. */
	private static IDocument partition(String text) {
		RuleBasedPartitionScanner scanner = new RuleBasedPartitionScanner();
		// Rule order matters: the comment and include rules are tried before the string rule, so a
		// quote inside a comment is read as comment text rather than starting a literal.
		scanner.setPredicateRules(new IPredicateRule[] {
				new NestedPatternRule("/*", "*/", new Token(COMMENT), (char) 0, false, true),
				new NestedPatternRule("{", "}", new Token(INCLUDE), (char) 0, false, true),
				new MultiLineRule("\"", "\"", new Token(LITERAL), (char) 126, true) });
		IDocument document = new Document(text);
		// Only these three content types are legal partitions; any text no rule claims falls into
		// `IDocument.DEFAULT_CONTENT_TYPE`.
		FastPartitioner partitioner = new FastPartitioner(scanner, new String[] { COMMENT, INCLUDE, LITERAL });
		// `connect` makes the partitioner scan the document, and the document is then told to use
		// it, so `getPartition` returns these typed regions.
		partitioner.connect(document);
		document.setDocumentPartitioner(partitioner);
		return document;
	}

	@Test
	void nestedCommentsAndIncludesCloseWithTheirOutermostEnd() throws Exception {
		String text = "x = 1. /* a /* b */ \"c */ y = 2. {inc.i &a={&b}} z.";
		IDocument document = partition(text);

		ITypedRegion comment = document.getPartition(text.indexOf("/*"));
		assertEquals(COMMENT, comment.getType());
		assertEquals("/* a /* b */ \"c */", document.get(comment.getOffset(), comment.getLength()));
		assertEquals(IDocument.DEFAULT_CONTENT_TYPE, document.getPartition(text.indexOf("y =")).getType());

		ITypedRegion include = document.getPartition(text.indexOf("{inc"));
		assertEquals(INCLUDE, include.getType());
		assertEquals("{inc.i &a={&b}}", document.get(include.getOffset(), include.getLength()));
		assertEquals(IDocument.DEFAULT_CONTENT_TYPE, document.getPartition(text.indexOf("z.")).getType());
	}

	@Test
	void anUnclosedCommentRunsToTheEndOfTheDocument() throws Exception {
		String text = "x = 1. /* a /* b */ y = 2.";
		IDocument document = partition(text);
		ITypedRegion comment = document.getPartition(text.indexOf("/*"));
		assertEquals(COMMENT, comment.getType());
		assertEquals(text.length(), comment.getOffset() + comment.getLength());
	}

	@Test
	void aPreprocessorReferenceIsOneWordAndGivesBackWhatItReadOtherwise() {
		IToken reference = new Token("reference");
		IToken other = new Token("other");
		RuleBasedScanner scanner = new RuleBasedScanner();
		// The lambda rule always consumes one character and returns `other`, so any text the word
		// rule rejects still yields a one-character token.
		scanner.setRules(new IRule[] { new WordPatternRule("{&", "}", reference, '\\', false),
				scanner2 -> { scanner2.read(); return other; } });

		// "{&name}" is 7 characters, so the token stops before "x" and leaves it for the next
		// call.
		scanner.setRange(new Document("{&name}x"), 0, 8);
		assertSame(reference, scanner.nextToken());
		assertEquals(7, scanner.getTokenLength());

		// whitespace ends the word, so the rule does not match and the next rule starts at "{"
		scanner.setRange(new Document("{& name}"), 0, 8);
		assertSame(other, scanner.nextToken());
		assertEquals(0, scanner.getTokenOffset());
		assertEquals(1, scanner.getTokenLength());
	}

	@Test
	void aFlatPartitionIsDamagedAndRepaintedWhole() {
		Color green = new Color(63, 127, 95);
		// The repairer applies this one attribute to every partition it is given, with no scanning
		// inside the partition.
		NonRuleBasedDamagerRepairer repairer = new NonRuleBasedDamagerRepairer(new TextAttribute(green, null, SWT.BOLD));
		ITypedRegion partition = new TypedRegion(10, 25, COMMENT);
		// The damage region is the partition itself, so any edit inside a flat partition repaints
		// all of it.
		assertSame(partition, repairer.getDamageRegion(partition, null, false));

		TextPresentation presentation = new TextPresentation();
		// The presentation gets one style range covering the partition exactly, 10 for 25
		// characters, in the given colour and bold.
		repairer.createPresentation(presentation, partition);
		StyleRange range = presentation.getFirstStyleRange();
		assertEquals(10, range.start);
		assertEquals(25, range.length);
		assertEquals(green, range.foreground);
		assertTrue((range.fontStyle & SWT.BOLD) != 0);
	}
}
