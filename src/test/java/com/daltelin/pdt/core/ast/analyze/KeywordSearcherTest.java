/*
 * Drives KeywordSearcher with the words already typed before the cursor and checks the keywords
 * and proposal kinds it returns. Each word becomes a SearchWord of a grammar kind, with an
 * optional typed value. Every search starts from a grammar rule: the default start rule unless a
 * test names another, such as case__block. A typed prefix narrows the keywords offered, and a
 * class-file flag adds keywords, as the tests below show.
 */
package com.daltelin.pdt.core.ast.analyze;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

/**
 * What the keyword search of content assist expects after the words typed before the cursor.
 */
class KeywordSearcherTest {

	private static SearchResult search(String startRule, String prefix, boolean classFile, String... words) {
		SearchWord[] searchWords = new SearchWord[words.length];
		for (int i = 0; i < words.length; i++) {
			// "name=cName" is a word of the kind name typed as cName
			String[] kindAndValue = words[i].split("=");
			searchWords[i] = new SearchWord(kindAndValue[0]);
			// A bare word such as "AS" splits into one part and gets no value.
			if (kindAndValue.length > 1)
				searchWords[i].addValue(kindAndValue[1]);
		}
		// The words, prefix and class-file flag all travel in the SearchArg, which search reads
		// together with the start rule.
		SearchArg input = new SearchArg(searchWords);
		input.setPrefix(prefix);
		input.setClassFile(classFile);
		return new KeywordSearcher().search(input, startRule);
	}

	/**
	 * Shorthand for the usual case: the default start rule, an empty prefix and not a class file.
	 */
	private static SearchResult search(String... words) {
		return search(SpecialRules.getDefaultStartRule(), "", false, words);
	}

	/**
	 * Reduces the proposals to their kinds, in order, so a test can compare them as a list.
	 */
	private static List<ProposalKind> kinds(SearchResult result) {
		return result.getProposals().stream().map(ProposalCategory::getProposalType).collect(Collectors.toList());
	}

	@Test
	void statementStartOffersExpressionsAndTheKeywordsOfThePrefix() {
		// With no words and the prefix "DEF", DEFINE is offered and FIND is not, while the empty
		// prefix in the next search offers FIND, RUN, DEFINE and FOR.
		SearchResult result = search(SpecialRules.getDefaultStartRule(), "DEF", false);
		assertEquals(List.of(ProposalKind.EXPRESSION), kinds(result));
		assertTrue(result.getKeywords().contains("DEFINE"));
		assertFalse(result.getKeywords().contains("FIND"));
		assertTrue(search().getKeywords().containsAll(List.of("FIND", "RUN", "DEFINE", "FOR")));
	}

	@Test
	void runOffersProgramNames() {
		assertEquals(List.of(ProposalKind.PROGRAM_NAME), kinds(search("RUN")));
		// after the program: its options
		SearchResult options = search("RUN", "name=showTotal");
		assertTrue(options.getKeywords().containsAll(List.of("PERSISTENT", "IN", "NO-ERROR")));
	}

	@Test
	void defineVariableFollowsTheStatementThroughAbbreviationsAndCompatibleRules() {
		// The abbreviations DEF and VAR are followed like DEFINE VARIABLE, after which only a new
		// name is proposed.
		assertEquals(List.of(ProposalKind.NEW_NAME), kinds(search("DEF", "VAR")));
		assertEquals(List.of(ProposalKind.DATA_TYPE), kinds(search("DEFINE", "VARIABLE", "name=cName", "AS")));
		// CHARACTER is a dtypename: the options of the definition follow, shown with hyphens
		SearchResult options = search("DEFINE", "VARIABLE", "name=cName", "AS", "CHARACTER");
		assertTrue(options.getKeywords().containsAll(List.of("NO-UNDO", "INITIAL", "EXTENT")));
		assertTrue(kinds(options).isEmpty());
		// a word the statement doesn't allow ends the search
		assertTrue(search("DEFINE", "RUN").getKeywords().isEmpty());
	}

	@Test
	void classStatementsOnlyInClassFilesAndWhenOnlyInCaseBlocks() {
		// The class-file flag is the only difference between these two searches, and it alone
		// brings in METHOD.
		assertTrue(search(SpecialRules.getDefaultStartRule(), "", true).getKeywords().contains("METHOD"));
		assertFalse(search().getKeywords().contains("METHOD"));
		SearchResult when = search("case__block", "", false, "CASE", "exp1", "EOS__COLON");
		// List.copyOf keeps the order of getKeywords, so the keywords must come back exactly as
		// OTHERWISE and then WHEN.
		assertEquals(List.of("OTHERWISE", "WHEN"), List.copyOf(when.getKeywords()));
	}

	@Test
	void breakByFunctionsComeFromTheFunctionList() {
		// Reads the static function list directly, without running a search.
		assertTrue(KeyReader.getABLBreakByFunctions().containsAll(List.of("FIRST-OF", "LAST-OF")));
		assertFalse(KeyReader.getABLBreakByFunctions().contains("SUBSTRING"));
	}
}
