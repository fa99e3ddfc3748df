/*
 * Keyword tables and static helpers for the language: deciding whether a word is a constant, type
 * or preprocessor directive, and completing a typed prefix into a full keyword according to the
 * expansion and case preferences. It also finds the keyword in a stretch of text for help lookup.
 * getKeywordFormatted and getPreproFormatted both finish in applyFormat. get4GLStatement receives
 * the text that OEWord.getHelpToken collects and uses the help manager to choose between a
 * two-word statement and a single word.
 */
package com.daltelin.pdt.text.help;

import com.daltelin.pdt.core.ast.Keywords;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

public class OEKeyword {

	final public static String[] proConstants =
		new String[]{
		"TRUE",
		"YES",
		"FALSE",
		"NO",
		"?"};

	final public static String[] proPreProcessor =
		new String[]{
		"ANALYZE-RESUME",
		"ANALYZE-SUSPEND",
		"ELSE",
		"ELSEIF",
		"ENDIF",
		"FILE-NAME",
		"GLOBAL-DEFINE",
		"IF",
		"MESSAGE",
		"OPSYS",
		"SCOPED-DEFINE",
		"THEN",
		"UNDEFINE"};

	final public static String[] proReturnTypes =
		new String[]{
		"CHARACTER",
		"COMPONENT-HANDLE",
		"DATE",
		"DATETIME",
		"DATETIME-TZ",
		"DECIMAL",
		"HANDLE",
		"INTEGER",
		"LOGICAL",
		"LONGCHAR",
		"MEMPTR",
		"RAW",
		"RECID",
		"ROWID",
		"WIDGET-HANDLE",
		"INT64"};
		
	/**
	 * Kept sorted so that subSet(word, word + "Z") returns the directives that begin with word,
	 * e.g. ELSE yields ELSE and ELSEIF.
	 */
	public static final SortedSet<String> proPrePro = new TreeSet<String>();

	static{
		proPrePro.addAll(Arrays.asList(proPreProcessor));
	}

	/**
	 * Constants and data-type names share one set because both are coloured as types.
	 */
	public static final Set<String> proConst = new HashSet<String>();

	static{
		// Add constants and return types
		proConst.addAll(Arrays.asList(proConstants));
		proConst.addAll(Arrays.asList(proReturnTypes));
	}

	/**
	 * The hint is expanded through Keywords first, so an abbreviation of a listed type matches
	 * too; a null hint or a null expansion gives false.
	 */
	public static boolean isConstant(String hint) {
		if (hint != null) {
			hint = Keywords.getExpandedKeywordIfExists(hint);
			if (hint == null) {
				return false;
			}
			return proConst.contains(hint);
		}
		return false;
	}

	public static String getPreproFormatted(String hint) {

		String result = null;

		// Only an ampersand followed by at least one character is treated as a directive; anything
		// else is returned unchanged.
		if (hint.length() >= 2 && hint.charAt(0) == '&') {

			String word = hint.substring(1).toUpperCase();
			if (proPrePro.contains(word)) {
				result = hint;
			}
			else {
				// A partial name takes the alphabetically first directive that begins with it:
				// &glob looks up GLOB, finds GLOBAL-DEFINE and becomes &GLOBAL-DEFINE before
				// formatting; with no candidate the hint stays as typed.
				SortedSet<String> set = proPrePro.subSet(word, word + "Z");
				if (set.size() > 0) {
					word = set.first();
					result = "&" + word;
				}
				else {
					result = hint;
				}
			}
			return applyFormat(hint, result);
		}
		return hint;
	}

	public static boolean isPreProcessor(String hint) {
		// The hint is not upper-cased or stripped of an ampersand here, so it only matches when
		// given as an upper-case bare name.
		Set<String> match = OEKeyword.proPrePro.subSet(hint, hint + "Z");
		if (match.size() > 0) {
			return true;
		}
		return false;
	}

	/**
	 * Gets a matching keyword that so it can be formatted
	 * @param hint
	 * @return
	 */
	public static String getKeywordFormatted(String hint) {

		if (hint == null) {
			return null;
		}
		// Single characters are returned as typed without a lookup; null is returned when Keywords
		// has no expansion.
		if (hint.length() < 2) {
			return hint;
		}

		String keyword = Keywords.getExpandedKeywordIfExists(hint);

		if (keyword == null) {
			return null;
		}

		return applyFormat(hint, keyword);
	}
	
	/**
	 * Apply case and expansion decisions based on user prefs to given hint.
	 * This assumes it is already known to be a valid keyword.
	 * 
	 * @param hint The value to format
	 * @param keyword The corresponding keyword from database
	 * @return formatted name
	 */
	public static String applyFormat(String hint, String keyword) {
		
		// Expand keyword (not for hightlighted text)
		keyword = ((hint.length() >= 2) && OEPreferences.isTrue("expansion")) ? 
				keyword : hint;

		// Use the user preference on casing
		if (OEPreferences.isTrue("casekeywords")) {
			// When case is enabled, a keywordCasing of lower or upper decides the whole word; any
			// other value falls through to matching the typed case.
			if ("lower".equals(OEPreferences.getPreference("keywordCasing"))) {
				return keyword.toLowerCase();
			} else if ("upper".equals(OEPreferences
					.getPreference("keywordCasing"))) {
				return keyword.toUpperCase();
			}
		}

		// Not conforming to user prefs
		// so have to match rest of the word

		// Set case to same as last letter
		char b = hint.charAt(hint.length() - 1);
		// Otherwise the typed hint is kept as it is, and only the completed part follows the case
		// of its last letter: disP with DISPLAY gives disPLAY, and Disp gives Display. With
		// expansion off the keyword equals the hint, so nothing is added.
		if (Character.getType(b) == Character.UPPERCASE_LETTER) {
			// Use the rest of the word in upper case
			keyword = hint
					+ keyword.substring(hint.length()).toUpperCase();
		} else {
			// Use the rest of the word in lower case
			keyword = hint
					+ keyword.substring(hint.length()).toLowerCase();
		}

		return keyword;
	}


	/**
	 * <p><code>get4GLStatement</code> Method to get the 4GL keyword in the supplied text.</p>
	 *
	 * @param sSource Text to attempt to find keyword
	 * @return The completed keyword with functions appended with an open paren
	 */
	static String get4GLStatement(String sSource) {
		// The first and last words of the text are both expanded. The pair is returned if the help
		// manager has help for it, otherwise only the last word. Text shorter than two characters,
		// or with no last word, gives null.
		if (sSource == null || sSource.length() < 2) {
			return null;
		}
		/**
		 * Scan the first word of a statement.  If the first word is not
		 * the same as the last word, see if the first two words make a statement.
		 */
		String statement = get4GLWord(sSource, 0);
		String param     = get4GLWord(sSource, sSource.length()-1);
		
		if (param == null) {
			return null;
		}
		
		if (statement!=null && !statement.equals(param) && HelpPlugin.getDefault().getHelpManager().hasHelp(statement + " " + param))
			return statement + " " + param;
		else
			return param;
	}

	/**
	 * Scans forward from nPos over letters, digits, hyphens, underscores and colons, starting at
	 * the boundary found by findWordStart, then expands the word through Keywords. A '(' that
	 * stops the scan marks a function, and '(' is added to the result.
	 */
	private static String get4GLWord(String text, int nPos) {
		char[] chars  = text.toCharArray();
		int start = findWordStart(text, nPos);
		boolean lFunc = false;
		int end       = nPos;
		char c;
		if (end < 0) {
			return null;
		}
		do {
			c = chars[end++];
		} while (end < chars.length && (c >= 'a' && c <= 'z' ||
				c >= 'A' && c <= 'Z' ||
				c >= '0' && c <= '9' ||
				c == '-' || c == '_' || c == ':'));
		lFunc = c == '(';
		if (end < chars.length) end--; 
		
		if (end-start<1){
			return null;
		}
		text = text.substring(start, end);
		String ret = Keywords.getExpandedKeyword(text);
		return lFunc ? ret + '(' : ret;
	}

	/**
	 * Steps back from nPos over word characters, here including '.' and ':', and returns the index
	 * just after the first non-word character, or 0 once the scan reaches the first character.
	 */
	private static int findWordStart(String text, int nPos) {
		char  c;
		char[] chars   = text.toCharArray();
		int    start   = nPos;
		if (start > 0) {
			do {
				c = chars[--start];
			} while (start > 0 && (c >= 'a' && c <= 'z' ||
					c >= 'A' && c <= 'Z' ||
					c >= '0' && c <= '9' ||
					c == '-' || c == '_' || c == '.' ||
					c == ':'));
		}
		if (start > 0)
			start++;
		return start;
	}
}
