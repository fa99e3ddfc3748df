/*
 * Holds the static tables that tie grammar rule and token names to the content-assist and
 * statement-matching code. The tables record which terminals to skip, which rules the application
 * interprets itself, which rules expand, which are hidden from the assist list, and which input
 * rules may stand in for an expected rule. A static initializer fills every table once when the
 * class loads, and the public methods afterwards only read them. Two maps translate between
 * punctuation or placeholder text and token names, and translateToKnownRule folds end-of-statement
 * tokens onto their character tokens. The two isMatchingRules overloads decide whether an input,
 * given as a rule name or a SearchWord, satisfies an expected rule, either by equality or through
 * one level of the compatibility map.
 */
package com.daltelin.pdt.core.ast.analyze;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * All members are static, so callers reach the constants and lookups through the class name.
 */
public class SpecialRules {

	// Rules
	private static final String RULE_SYSHANDLE               = "syshandle";
	private static final String RULE_BOOLEAN__LITERAL        = "boolean__literal";
	private static final String RULE_DIGITS                  = "DIGITS";
	private static final String RULE_DECIMAL__LITERAL        = "decimal__literal";
	private static final String RULE_WIDNAME                 = "widname";
	private static final String RULE_RUNPNAME                = "runpname";
	private static final String RULE_FILENAME                = "filename";
	private static final String RULE_PROCNAME                = "procname";
	private static final String RULE_DOSNAME                 = "dosname";
	private static final String RULE_UNIXNAME                = "unixname";
	private static final String RULE_VMSNAME                 = "vmsfnam";
	private static final String RULE_VMSNAME2                = "vmsnam";
	private static final String RULE_EXTNAME                 = "extname";
	private static final String RULE_BTOSNAME                = "btosname";
	private static final String RULE_ARITHEXP                = "arithexp";
	
	// Datatypes
	private static final String DATATYPE_CLOB                = "CLOB";
	private static final String DATATYPE_BLOB                = "BLOB";
	private static final String DATATYPE_ROWID               = "ROWID";
	private static final String DATATYPE_RECID               = "RECID";
	private static final String DATATYPE_DATETIME__TZ        = "DATETIME__TZ";
	private static final String DATATYPE_DATETIME            = "DATETIME";
	private static final String DATATYPE_DATE                = "DATE";
	private static final String DATATYPE_LOGICAL             = "LOGICAL";
	private static final String DATATYPE_HANDLE              = "HANDLE";
	private static final String DATATYPE_WIDGET__HANDLE      = "WIDGET__HANDLE";
	private static final String DATATYPE_COM__HANDLE         = "COM__HANDLE";
	private static final String DATATYPE_RAW                 = "RAW";
	private static final String DATATYPE_LONG__CHAR          = "LONG__CHAR";
	private static final String DATATYPE_MEMPTR              = "MEMPTR";
	private static final String DATATYPE_INT64               = "INT64";
	private static final String DATATYPE_DECIMAL             = "DECIMAL";
	private static final String DATATYPE_INTEGER             = "INTEGER";
	private static final String DATATYPE_INT                 = "INT";
	public  static final String DATATYPE_CHAR                = "CHAR";
	public  static final String DATATYPE_CHARACTER           = "CHARACTER";
	
	// Tokens
	private static final String TOKEN_EOF                    = "EOF";
	private static final String TOKEN_BTOS                   = "BTOS";
	public  static final String TOKEN_EOS__DOT               = "EOS__DOT";
	public  static final String TOKEN_EOS__COLON             = "EOS__COLON";
	public  static final String TOKEN_QUOTED__STRING         = "QUOTED__STRING";
	public  static final String TOKEN_CASE                   = "CASE";	
	public  static final String TOKEN_IF                     = "IF";	
	public  static final String TOKEN_TRUE                   = "TRUE";	
	public  static final String TOKEN_FALSE                  = "FALSE";	
	public  static final String TOKEN_YES                    = "YES";	
	public  static final String TOKEN_NO                     = "NO";	
	public  static final String TOKEN_ATNAME                 = "ATNAME";	
	public  static final String TOKEN_DIGITS                 = "DIGITS";
	public  static final String TOKEN_CHR__EQUAL             = "CHR__EQUAL";
	public  static final String TOKEN_CHR__PLUS__EQUAL       = "CHR__PLUS__EQUAL";
	public  static final String TOKEN_CHR__MINUS__EQUAL      = "CHR__MINUS__EQUAL";
	public  static final String TOKEN_CHR__MULTIPLY__EQUAL   = "CHR__MULTIPLY__EQUAL";
	public  static final String TOKEN_CHR__DIVIDE__EQUAL     = "CHR__DIVIDE__EQUAL";
	public  static final String TOKEN_CHR__DOT               = "CHR__DOT";
	public  static final String TOKEN_CHR__COLON             = "CHR__COLON";
	public  static final String TOKEN_CHR__AT                = "CHR__AT";
	public  static final String TOKEN_CHR__LBRACK            = "CHR__LBRACK";
	public  static final String TOKEN_CHR__RBRACK            = "CHR__RBRACK";
	public  static final String TOKEN_CHR__LPAREN            = "CHR__LPAREN";
	public  static final String TOKEN_CHR__RPAREN            = "CHR__RPAREN";
	public  static final String TOKEN_CHR__COMMA             = "CHR__COMMA";
	public  static final String TOKEN_CHR__LCURLY            = "CHR__LCURLY";
	public  static final String TOKEN_CHR__RCURLY            = "CHR__RCURLY";
	
	// Rules interpreted by the application
	public  static final String RULE_OPENEDGE_UNIT           = "openedge__unit";

	/**
	 * Names in this block mix lowercase parser rules such as exp1 with uppercase tokens such as
	 * IDENT, and canShowToken hides every name that starts with a lowercase letter.
	 */
	public  static final String RULE_NAME                    = "name";
	public  static final String RULE_EXPRESSION              = "exp1";
	public  static final String RULE_IDENT                   = "IDENT";
	public  static final String RULE_TOKEN                   = "token";
	public  static final String RULE_FILP                    = "filp";
	public  static final String RULE_SCHEMAREF               = "schemaref";
	public  static final String RULE_QSTRING                 = "qstring";
	public  static final String RULE_PROG_NAME               = "pname1";
	public  static final String RULE_END_OF_FILE             = "end__of__file";
	public  static final String RULE_CONSTANT                = "constant";
	public  static final String RULE_NUMBER                  = "number";
	public  static final String RULE_VALUE                   = "value";
	public  static final String RULE_CLASS_NAME              = "clsname";
	public  static final String RULE_VARDEF_NEW_CLASS_NAME   = "vardef__new__clsname";
	public  static final String RULE_EASYNAME                = "easyname";
	public  static final String RULE_FILN                    = "filn";
	public  static final String RULE_CASE_BLOCK              = "case__block";
	public  static final String RULE_IF_THEN_STMT            = "ifte__stmt";
	
	// Annotations
	public  static final String ANNOT_WIDGET                 = "$AN_WIDGET";
	public  static final String ANNOT_HANDLE                 = "$AN_HANDLE";
	public  static final String ANNOT_NEWNAME                = "$AN_NEWNAME";
	public  static final String ANNOT_USE_INDEX              = "$AN_USE_INDEX";
	public  static final String ANNOT_DATABASE               = "$AN_DATABASE";
	public  static final String ANNOT_FRAME                  = "$AN_FRAME";
	public  static final String ANNOT_WIDGETPOOL             = "$AN_WIDGETPOOL";
	public  static final String ANNOT_BROWSE                 = "$AN_BROWSE";
	public  static final String ANNOT_QUERY                  = "$AN_QUERY";
	public  static final String ANNOT_BREAKBY                = "$AN_BREAKBY";
	
	/**
	 * Membership in this list and the ones below is tested with ArrayList.contains, so lookups are
	 * exact and case-sensitive and scan the whole list.
	 */
	private static ArrayList<String> IgnoredTerminals = new ArrayList<String>();
	/**
	 * Rules listed here are matched by application code rather than the generated parser;
	 * isInterpretedRule is the only reader shown.
	 */
	private static ArrayList<String> InterpretedRules = new ArrayList<String>();
	/**
	 * Read by expandableRule; holds rules whose terminals must be searched recursively for an
	 * exact match.
	 */
	private static ArrayList<String> expandableRules = new ArrayList<String>();
	/**
	 * Keyed by the expected rule, each value lists the inputs accepted in its place; the relation
	 * is one-way, so the key must be the rule being searched for.
	 */
	private static Map<String,List<String>> compatibleRuleMap = new HashMap<String,List<String>>();
	/**
	 * TextToRule and RuleToText are filled as pairs in the initializer, except for the
	 * end-of-statement tokens, which appear only in RuleToText.
	 */
	private static HashMap<String, String> TextToRule = new HashMap<String, String>();
	private static HashMap<String, String> RuleToText = new HashMap<String, String>();
	/**
	 * Maps a rule to the name it is treated as; both hyphenated and double-underscore spellings
	 * appear as keys.
	 */
	private static HashMap<String, String> RuleToKnownRule = new HashMap<String, String>();
	/**
	 * Read by canShowToken after its prefix and lowercase checks, so it only needs names that
	 * would otherwise pass those checks.
	 */
	private static ArrayList<String> nonVisibleRules = new ArrayList<String>();
		
	static {
	
		// Terminals to completely ignore in token lists. 
		// I.e. they will not be looked for in rules or added.
		IgnoredTerminals.add("ZZZ");
		IgnoredTerminals.add(TOKEN_EOF);
		IgnoredTerminals.add(TOKEN_CHR__DOT);
		IgnoredTerminals.add(TOKEN_EOS__DOT);
		IgnoredTerminals.add(TOKEN_CHR__COLON);
		IgnoredTerminals.add(RULE_END_OF_FILE);
		IgnoredTerminals.add(TOKEN_EOS__COLON);
		IgnoredTerminals.add(TOKEN_BTOS);
		IgnoredTerminals.add(TOKEN_CHR__EQUAL);
		IgnoredTerminals.add(TOKEN_CHR__PLUS__EQUAL);
		IgnoredTerminals.add(TOKEN_CHR__MINUS__EQUAL);
		IgnoredTerminals.add(TOKEN_CHR__MULTIPLY__EQUAL);
		IgnoredTerminals.add(TOKEN_CHR__DIVIDE__EQUAL);
		IgnoredTerminals.add(TOKEN_CHR__LBRACK);
		IgnoredTerminals.add(TOKEN_CHR__RBRACK);
		IgnoredTerminals.add(TOKEN_CHR__LPAREN);
		IgnoredTerminals.add(TOKEN_CHR__RPAREN);
		IgnoredTerminals.add(TOKEN_CHR__COMMA);
		
		// Rules to ignore ('interpreted' by application when parsing statements)
		IgnoredTerminals.add(RULE_IDENT);
		IgnoredTerminals.add(TOKEN_ATNAME);
		
		// This is a list of rules that will not be parsed by the antlr parser but by methods in the application.
		InterpretedRules.add(RULE_EXPRESSION);
		InterpretedRules.add(RULE_NAME);
		InterpretedRules.add(RULE_IDENT);
		InterpretedRules.add(RULE_CLASS_NAME);
		InterpretedRules.add(RULE_VARDEF_NEW_CLASS_NAME);
		InterpretedRules.add(RULE_PROCNAME);
		InterpretedRules.add(RULE_VALUE);
		InterpretedRules.add(RULE_NUMBER);
		InterpretedRules.add(RULE_CONSTANT);
		InterpretedRules.add(RULE_PROG_NAME);
		InterpretedRules.add(RULE_END_OF_FILE);
		InterpretedRules.add(RULE_QSTRING);
		InterpretedRules.add(RULE_SCHEMAREF);
		InterpretedRules.add("PSEUDO__FUNCTION");
		InterpretedRules.add(RULE_EASYNAME);
		InterpretedRules.add(RULE_FILN);
		InterpretedRules.add(RULE_TOKEN);
			
		/*
		 * Tokens that are not in the antlr source but need to be recognised.
		 * TextToRule / RuleToText map the terminals to the string shown in the
		 * statement and recognised by the lexer.
		 */
		TextToRule.put("(", TOKEN_CHR__LPAREN);
		RuleToText.put(TOKEN_CHR__LPAREN, "(");
		
		TextToRule.put(")", TOKEN_CHR__RPAREN);
		RuleToText.put(TOKEN_CHR__RPAREN, ")");

		TextToRule.put(".", TOKEN_CHR__DOT);
		RuleToText.put(TOKEN_CHR__DOT, ".");
		
		TextToRule.put(":", TOKEN_CHR__COLON);
		RuleToText.put(TOKEN_CHR__COLON, ":");
		
		TextToRule.put("@", TOKEN_CHR__AT);
		RuleToText.put(TOKEN_CHR__AT, "@");

		TextToRule.put("[", TOKEN_CHR__LBRACK);
		RuleToText.put(TOKEN_CHR__LBRACK, "[");
		
		TextToRule.put("]", TOKEN_CHR__RBRACK);
		RuleToText.put(TOKEN_CHR__RBRACK, "]");

		// The text is exactly two double-quote characters, so only that literal text translates to
		// QUOTED__STRING; any other quoted text passes through translateToRule unchanged.
		TextToRule.put("\"\"", TOKEN_QUOTED__STRING);
		RuleToText.put(TOKEN_QUOTED__STRING, "\"\"");

		TextToRule.put("=", TOKEN_CHR__EQUAL);
		RuleToText.put(TOKEN_CHR__EQUAL, "=");

		TextToRule.put("+=", TOKEN_CHR__PLUS__EQUAL);
		RuleToText.put(TOKEN_CHR__PLUS__EQUAL, "+=");

		TextToRule.put("-=", TOKEN_CHR__MINUS__EQUAL);
		RuleToText.put(TOKEN_CHR__MINUS__EQUAL, "-=");

		TextToRule.put("*=", TOKEN_CHR__MULTIPLY__EQUAL);
		RuleToText.put(TOKEN_CHR__MULTIPLY__EQUAL, "*=");

		TextToRule.put("/=", TOKEN_CHR__DIVIDE__EQUAL);
		RuleToText.put(TOKEN_CHR__DIVIDE__EQUAL, "/=");

		TextToRule.put(",", TOKEN_CHR__COMMA);
		RuleToText.put(TOKEN_CHR__COMMA, ",");

		// These two have no TextToRule entry, so EOS__DOT becomes "." and "." translates back to
		// CHR__DOT, matching the folding done by RuleToKnownRule.
		RuleToText.put(TOKEN_EOS__COLON, ":");
		RuleToText.put(TOKEN_EOS__DOT, ".");

		// A placeholder text for a time value, mapped both ways like the punctuation entries.
		TextToRule.put("hh:mm:ss", "TIME__VALUE");
		RuleToText.put("TIME__VALUE", "hh:mm:ss");

		RuleToKnownRule.put("EOS-DOT", "CHR-DOT");
		RuleToKnownRule.put("EOS-COLON", "CHR-COLON");
		RuleToKnownRule.put(TOKEN_EOS__DOT, TOKEN_CHR__DOT);
		RuleToKnownRule.put(TOKEN_EOS__COLON, TOKEN_CHR__COLON);
		// Lets a search for value be treated as a search for exp1; the lookup is one step and is
		// not applied again to the result.
		RuleToKnownRule.put(RULE_VALUE, RULE_EXPRESSION);
		
		// These rules should not be shown in the content assist list

		nonVisibleRules.add("IDENT");
		nonVisibleRules.add("CHR-EQUAL");
		nonVisibleRules.add("CHR-LBRACK");
		nonVisibleRules.add("CHR-DOT");
		nonVisibleRules.add("EOS-DOT");
		nonVisibleRules.add("CHR-COLON");
		nonVisibleRules.add("CHR-LPAREN");
		nonVisibleRules.add("end-of-file");
		// This entry uses the hyphenated spelling, like EOS-DOT above.
		nonVisibleRules.add("EOS-COLON");
		nonVisibleRules.add(RULE_QSTRING);
		nonVisibleRules.add(RULE_NAME);
		nonVisibleRules.add(RULE_VALUE);
		nonVisibleRules.add(RULE_FILP);
		nonVisibleRules.add(RULE_FILN);
		nonVisibleRules.add(RULE_PROG_NAME);
		nonVisibleRules.add(RULE_PROCNAME);
		nonVisibleRules.add(RULE_CONSTANT);
		nonVisibleRules.add(RULE_NUMBER);
		nonVisibleRules.add(RULE_SCHEMAREF);
		nonVisibleRules.add(RULE_EXPRESSION);
		
		/*
		 * When searching an antlr rule, where the rule is a terminal,
		 * AST lexer needs to lookup the terminal recursively to find the exact match
		 * otherwise the antlr parse will not able to match it.
		 */
		expandableRules.add(RULE_BOOLEAN__LITERAL);
		expandableRules.add(RULE_EXTNAME);
		expandableRules.add(RULE_SYSHANDLE);
		
		// The same variable is reused, but each block assigns a fresh ArrayList, so no two map
		// entries share a list; clearing and refilling one list instead would make every key see
		// the last set of entries.
		List<String> compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRules.add(RULE_CONSTANT);
		compatibleRules.add(RULE_NUMBER);
		compatibleRules.add("cons__date");
		compatibleRules.add(RULE_DECIMAL__LITERAL);
		compatibleRules.add(TOKEN_QUOTED__STRING);
		compatibleRules.add(RULE_DIGITS);
		compatibleRules.add(RULE_QSTRING);
		compatibleRules.add(TOKEN_TRUE);
		compatibleRules.add(TOKEN_FALSE);
		compatibleRules.add(TOKEN_YES);
		compatibleRules.add(TOKEN_NO);
		// Example: isMatchingRules("exp1", "DIGITS") is true through this list, but
		// isMatchingRules("exp1", "widname") is false, because widname is listed only under name
		// and the lookup does not follow name's own entry.
		compatibleRuleMap.put(RULE_EXPRESSION, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_WIDNAME);
		compatibleRules.add(RULE_PROCNAME);
		compatibleRules.add(RULE_DOSNAME);
		compatibleRules.add(RULE_UNIXNAME);
		compatibleRules.add(RULE_EXTNAME);
		// Both VMS name rules, RULE_VMSNAME (vmsfnam) and RULE_VMSNAME2 (vmsnam), are accepted.
		compatibleRules.add(RULE_VMSNAME);
		compatibleRules.add(RULE_VMSNAME2);
		compatibleRules.add(RULE_BTOSNAME);
		compatibleRules.add(RULE_SCHEMAREF);
		compatibleRules.add(RULE_EASYNAME);
		// name and easyname list each other, so either one matches when the other is expected;
		// most other pairs here work in one direction only.
		compatibleRuleMap.put(RULE_NAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_EASYNAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NUMBER);
		compatibleRules.add("cons__date");
		compatibleRules.add(RULE_DECIMAL__LITERAL);
		compatibleRules.add(TOKEN_QUOTED__STRING);
		compatibleRules.add(RULE_QSTRING);
		compatibleRules.add(RULE_DIGITS);
		compatibleRules.add(TOKEN_TRUE);
		compatibleRules.add(TOKEN_FALSE);
		compatibleRules.add(TOKEN_YES);
		compatibleRules.add(TOKEN_NO);
		compatibleRuleMap.put(RULE_CONSTANT, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_DECIMAL__LITERAL);
		compatibleRules.add(RULE_DIGITS);
		// number accepts DIGITS, but DIGITS has no entry of its own, so isMatchingRules("DIGITS",
		// "number") is false.
		compatibleRuleMap.put(RULE_NUMBER, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NUMBER);
		compatibleRules.add(RULE_DIGITS);
		compatibleRuleMap.put(RULE_DECIMAL__LITERAL, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_WIDNAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRules.add(RULE_EXPRESSION);
		compatibleRules.add(RULE_QSTRING);
		compatibleRules.add(TOKEN_QUOTED__STRING);
		compatibleRuleMap.put(RULE_PROG_NAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_RUNPNAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRules.add(TOKEN_QUOTED__STRING);
		compatibleRuleMap.put(RULE_FILENAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_FILN, compatibleRules);
		
		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_FILP, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_PROCNAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_DOSNAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_UNIXNAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_VMSNAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_VMSNAME2, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_EXTNAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_BTOSNAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_EXPRESSION);
		compatibleRuleMap.put(RULE_ARITHEXP, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_CONSTANT);
		// qstring accepts constant, and constant accepts qstring, so these two match each other in
		// both directions.
		compatibleRuleMap.put(RULE_QSTRING, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_NAME);
		compatibleRuleMap.put(RULE_SCHEMAREF, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(TOKEN_QUOTED__STRING);
		compatibleRuleMap.put(RULE_CLASS_NAME, compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(TOKEN_QUOTED__STRING);
		compatibleRuleMap.put(RULE_VARDEF_NEW_CLASS_NAME, compatibleRules);

		// Entries for dtypename and vardef__new__dtypename are written as string literals, which
		// spell the same values as the DATATYPE_ constants declared above.
		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_CLASS_NAME);
		compatibleRules.add("CHAR");
		compatibleRules.add("CHARACTER");
		compatibleRules.add("INT");
		compatibleRules.add("INTEGER");
		compatibleRules.add("DECIMAL");
		compatibleRules.add("INT64");
		compatibleRules.add("MEMPTR");
		compatibleRules.add("LONG__CHAR");
		compatibleRules.add("RAW");
		compatibleRules.add("COM__HANDLE");
		compatibleRules.add("WIDGET__HANDLE");
		compatibleRules.add("HANDLE");
		compatibleRules.add("LOGICAL");
		compatibleRules.add("DATE");
		compatibleRules.add("DATETIME");
		compatibleRules.add("DATETIME__TZ");
		compatibleRules.add("RECID");
		compatibleRules.add("ROWID");
		compatibleRules.add("BLOB");
		compatibleRules.add("CLOB");
		compatibleRuleMap.put("dtypename", compatibleRules);

		compatibleRules = new ArrayList<String>();
		compatibleRules.add(RULE_VARDEF_NEW_CLASS_NAME);
		compatibleRules.add("CHAR");
		compatibleRules.add("CHARACTER");
		compatibleRules.add("INT");
		compatibleRules.add("INTEGER");
		compatibleRules.add("DECIMAL");
		compatibleRules.add("INT64");
		compatibleRules.add("MEMPTR");
		compatibleRules.add("LONG__CHAR");
		compatibleRules.add("RAW");
		compatibleRules.add("COM__HANDLE");
		compatibleRules.add("HANDLE");
		compatibleRules.add("LOGICAL");
		compatibleRules.add("DATE");
		compatibleRules.add("DATETIME");
		compatibleRules.add("DATETIME__TZ");
		compatibleRules.add("RECID");
		compatibleRules.add("ROWID");
		compatibleRuleMap.put("vardef__new__dtypename", compatibleRules);
	}
	
	/**
	 * Returns the rule name used as the parse entry point when no other start rule is chosen.
	 */
	public static String getDefaultStartRule() {
		return RULE_OPENEDGE_UNIT;
	}
	
	/**
	 * Returns the display text for a token, for example "(" for CHR__LPAREN or "." for EOS__DOT;
	 * any name without an entry, including every parser rule, comes back unchanged.
	 */
	public static String translateToText(String rule) {
		
		// If rule is a token translate back to known text
		String text = RuleToText.get(rule);

		if (text == null)
			return rule;

		return text;
	}

	/**
	 * Reverse of translateToText; "(" gives CHR__LPAREN and ":" gives CHR__COLON, while text with
	 * no entry is returned as given, so callers can pass every word through it.
	 */
	public static String translateToRule(String text) {

		// Translate known text, such as a quoted string, to its rule name;
		// this is used during content assist to make sure the A.S.T lexer recognises
		// the statement and finds the correct rule.
		String rule = TextToRule.get(text);

		if (rule == null)
			return text;

		return rule;
	}

	/**
	 * True only for names placed in IgnoredTerminals, which holds punctuation and assignment
	 * tokens, end-of-file markers and IDENT and ATNAME.
	 */
	public static boolean canIgnoreTerminal(String rule) {
		return IgnoredTerminals.contains(rule);
	}
	
	/**
	 * A single lookup: EOS__DOT gives CHR__DOT, value gives exp1, and any unmapped name returns
	 * itself.
	 */
	public static String translateToKnownRule(String rule) {
		String knownRule = RuleToKnownRule.get(rule);

		if (knownRule == null)
			return rule;

		return knownRule;
	}
	
	/**
	 * Exact, case-sensitive membership test against InterpretedRules.
	 */
	public static boolean isInterpretedRule(String rule) {
		return InterpretedRules.contains(rule);
	}

	/**
	 * Exact membership test against expandableRules; true only for boolean__literal, extname and
	 * syshandle.
	 */
	public static boolean expandableRule(String rule) {
		return expandableRules.contains(rule);
	}

	/**
	 * The token must not be null, since startsWith is called on it first. Example: CHR__LPAREN
	 * fails the prefix test, exp1 fails the lowercase test, IDENT is found in nonVisibleRules, and
	 * TRUE passes all three checks and is shown.
	 */
	public static boolean canShowToken(String token) {

		if (token.startsWith("CHR-") || token.startsWith("CHR__")) {
			return false;
		}
		
		// Check to see if rule starts with lowercase, used for parser rules
		if (token.length() > 0 && Character.isLowerCase(token.charAt(0))) {
			return false;
		}

		return !nonVisibleRules.contains(token);
	}
	
	/**
	 * Check to see if the input matches the search rule.
	 * @param rule name of rule to find or match to.  (Required)
	 * @param input rule/text to match against the name rule. (Required)
	 * @return return true when input matches rule, else false.
	 */
	public static boolean isMatchingRules(String rule, String input) {

		if (rule == null)
			throw new IllegalArgumentException("rule cannot be null");
		if (input == null)
			throw new IllegalArgumentException("rule to test compatability cannot be null");
		// An empty input counts as end of file and matches every rule; this runs before the
		// equality test, so it also covers rules with no compatibility entry.
		if (input.length() == 0) // Eof
			return true;

		if (rule.equals(input)) {
			return true;
		}
		else {
			//Check to see if the rules are compatible
			List<String> compatibleRules = compatibleRuleMap.get(rule);
			if (compatibleRules != null) {
				return compatibleRules.contains(input);
			} else {
				return false;
			}
		}
	}
	
	/**
	 * Check to see if the searchWord contains the rule. 
	 * @param rule name of rule we want to find a match to. (Required)
	 * @param input SearchWord to match to rule. (Required)
	 * @return if true SearchWord contains rule.
	 */
	public static boolean isMatchingRules(String rule, SearchWord input) {
		if (rule == null)
			throw new IllegalArgumentException("rule cannot be null");
		
		// This test runs before the null check on input, so an expected rule of token returns true
		// even when input is null.
		if (rule.equals(RULE_TOKEN)) {
			return true;
		}
		
		if (input == null)
			throw new IllegalArgumentException("SearchWord cannot be null");
			
		// A zero-length SearchWord is treated as end of file and matches any rule, as in the
		// String overload.
		if (input.getLength() == 0) { // Eof
			return true;
		}

		// value is the one rule decided by SearchWord.isValue rather than by name lookup.
		if (rule.equals(RULE_VALUE) && input.isValue()) {
			return true;
		}

		// Check the search word for the rule itself
		if (input.contains(rule)) {
			return true;
		}
		
		// Same one-level compatibility list as the String overload, but the SearchWord is tested
		// against every listed name and the first match returns true; with no entry for the rule
		// the result is false.
		List<String> compatibleRules = compatibleRuleMap.get(rule);
		if (compatibleRules != null) {
			for (String compatibleRule : compatibleRules) {
				if (input.contains(compatibleRule)){
					return true;
				}
			}
		}
		
		return false;
	}
	
}
