/*
 * Runs colouring-rule XML through a SAX parser driven by RuleParserHandler and checks the
 * RulePreferenceData array it builds. The input is either the shipped resource or a small inline
 * document. Every test goes through the parse helper, so a change in how the handler fills its
 * list shows up in all three. The first test also turns the parsed rules into the single
 * preference string and counts its lines.
 */
package com.daltelin.pdt.text.logviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.anbos.eclipse.logviewer.plugin.preferences.PreferenceValueConverter;
import de.anbos.eclipse.logviewer.plugin.preferences.rule.RulePreferenceData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.SAXParserFactory;

import org.eclipse.swt.graphics.RGB;
import org.junit.jupiter.api.Test;
import org.xml.sax.SAXException;

/**
 * The start-up hook loads the log viewer's default colouring rules: the shipped
 * rules/defaultLogRules.xml read by RuleParserHandler, stored as one preference string.
 */
class DefaultLogRulesTest {

	/**
	 * A new handler is built for each call, so no handler state carries over from one parse to the
	 * next. getRuleList is read only after parse returns, so it reflects the whole document.
	 */
	private static RulePreferenceData[] parse(InputStream in) throws Exception {
		RuleParserHandler handler = new RuleParserHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(in, handler);
		return handler.getRuleList();
	}

	@Test
	void shippedRulesAreReadIntoThePreference() throws Exception {
		RulePreferenceData[] rules;
		// A class-loader lookup takes a path from the classpath root with no leading slash and
		// returns null when the resource is missing, so assertNotNull has to come before the
		// parse.
		try (InputStream in = getClass().getClassLoader().getResourceAsStream("rules/defaultLogRules.xml")) {
			assertNotNull(in, "rules/defaultLogRules.xml ships with the text plug-in");
			rules = parse(in);
		}
		assertEquals(4, rules.length);
		RulePreferenceData error = rules[0];
		// Positions follow document order from zero: the first rule is 0 and the fourth, checked
		// below, is 3.
		assertEquals(0, error.getPosition());
		assertEquals("Error", error.getRuleName());
		assertEquals("error", error.getRuleNameShort());
		assertEquals("contains", error.getMatchMode());
		assertTrue(error.isEnabled());
		assertTrue(error.isColoringEnabled());
		// red, green, blue attributes land in the right channels
		assertEquals(new RGB(200, 0, 0), error.getBackgroundColor());
		assertEquals(new RGB(255, 255, 255), error.getForegroundColor());
		assertEquals(3, rules[3].getPosition());

		String preference = PreferenceValueConverter.asString(rules);
		// One line per rule: four rules give four parts. A trailing newline would not change the
		// count, because String.split drops trailing empty strings.
		assertEquals(4, preference.split("\n").length);
	}

	@Test
	void aRuleWithABadColourStopsTheParse() {
		String xml = "<rules><rule><ruleName>x</ruleName><foregroundColor red=\"a\" green=\"0\" blue=\"0\"/></rule></rules>";
		InputStream in = new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8));
		// If the handler's failure arrives wrapped in a SAXException, the nested exception is
		// rethrown so that assertThrows sees the NumberFormatException from the non-numeric red
		// attribute. An unwrapped one passes straight through.
		assertThrows(NumberFormatException.class, () -> {
			try {
				parse(in);
			} catch (SAXException e) {
				throw e.getException() != null ? e.getException() : e;
			}
		});
	}

	@Test
	void aRuleValueWithAnEntityIsReadWhole() throws Exception {
		String xml = "<rules><rule><ruleName>x</ruleName><ruleValue>a &amp; b</ruleValue></rule></rules>";
		RulePreferenceData[] rules = parse(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// A SAX parser may deliver the text around an entity in several character callbacks, so
		// the whole "a & b" shows that the handler joins them.
		assertEquals("a & b", rules[0].getRuleValue());
	}
}
