/*
 * Offers completions inside preprocessor code: directive keywords after an ampersand, preprocessor
 * function names elsewhere, and names of defined preprocessor values inside a brace-ampersand
 * reference or as the argument of DEFINED or UNDEFINE. computeProposals first asks the nested
 * PPSearchContext whether the cursor sits in a reference and which word it ends. It then picks at
 * most one proposal path. The static lists are filled once when the class loads and are shared by
 * every instance. Three of them are exposed as read-only views through the public getters.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.pp.PPToken;
import com.daltelin.core.pp.PreprocessorBlock;
import com.daltelin.pdt.core.ast.analyze.ProposalCategory;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.langref.help.LanguageKeyword;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Computes proposals for the preprocessor.  Specifically for substitution references
 */
public class PPComputer implements IContentAssistComputer {
	/**
	 * Function names proposed by addFunctions; proposals are added in this list's order.
	 */
	static List<String> ppFuncs = new ArrayList<String>();
	/**
	 * Operators are not used for proposals in this class; they are only exposed through
	 * getPreprocessorOperators.
	 */
	static List<String> ppOps = new ArrayList<String>();
	/**
	 * Directive names are stored without their leading ampersand; addDirectives prepends it both
	 * for the help lookup and for the inserted text.
	 */
	static List<String> ppDirectives = new ArrayList<String>();
	/**
	 * Built-in names that addReferences offers after the document's own definitions, matched
	 * case-sensitively against the already uppercased prefix.
	 */
	static List<String> systemPreproceesors = new ArrayList<String>();
	static {
		ppOps.add("+");
		ppOps.add("-");
		ppOps.add("*");
		ppOps.add("/");
		ppOps.add("=");
		ppOps.add("<>");
		ppOps.add(">");
		ppOps.add("<");
		ppOps.add(">=");
		ppOps.add("<=");
		ppOps.add("AND");
		ppOps.add("OR");
		ppOps.add("NOT");
		ppOps.add("BEGINS");
		ppOps.add("MATCHES");

		ppFuncs.add("ABSOLUTE");
		ppFuncs.add("ASC");
		ppFuncs.add("AUDIT-ENABLED");
		ppFuncs.add("DATE");
		ppFuncs.add("DAY");
		ppFuncs.add("DBTYPE");
		ppFuncs.add("DECIMAL");
		ppFuncs.add("DEFINED");
		ppFuncs.add("ENCODE");
		ppFuncs.add("ENTRY");
		ppFuncs.add("ETIME");
		ppFuncs.add("EXP");		
		ppFuncs.add("FILL");
		ppFuncs.add("GLOB");
		ppFuncs.add("GLOBAL");
		ppFuncs.add("INDEX");
		ppFuncs.add("INT64");
		ppFuncs.add("INTEGER");
		ppFuncs.add("KEYWORD");
		ppFuncs.add("KEYWORDALL");
		ppFuncs.add("LC");
		ppFuncs.add("LEFT-TRIM");
		ppFuncs.add("LENGTH");
		ppFuncs.add("LIBRARY");	
		ppFuncs.add("LOG"); 
		ppFuncs.add("LOOKUP");
		ppFuncs.add("MATCHES");
		ppFuncs.add("MAXIMUM");
		ppFuncs.add("MEMBER");
		ppFuncs.add("MINIMUM");
		ppFuncs.add("MODULO");
		ppFuncs.add("MONTH");
		ppFuncs.add("NUM-ENTRIES");
		ppFuncs.add("OPSYS");	
		ppFuncs.add("PROPATH"); 
		ppFuncs.add("PROVERSION");
		ppFuncs.add("RANDOM");
		ppFuncs.add("REPLACE");
		ppFuncs.add("RIGHT-TRIM");
		ppFuncs.add("R-INDEX");
		ppFuncs.add("ROUND");
		ppFuncs.add("SCOP");
		ppFuncs.add("SCOPED");
		ppFuncs.add("SQRT");		
		ppFuncs.add("STRING");
		ppFuncs.add("SUBSTITUTE");
		ppFuncs.add("SUBSTRING");
		ppFuncs.add("TIME");
		ppFuncs.add("TODAY");
		ppFuncs.add("TRIM");
		ppFuncs.add("TRUNCATE");
		ppFuncs.add("WEEKDAY");
		ppFuncs.add("YEAR");

		
		ppDirectives.add("ANALYZE-RESUME");
		ppDirectives.add("ANALYZE-SUSPEND");
		ppDirectives.add("ELSE");
		ppDirectives.add("ELSEIF");
		ppDirectives.add("ENDIF");
		ppDirectives.add("GLOBAL-DEFINE");
		ppDirectives.add("IF");
		ppDirectives.add("MESSAGE");
		ppDirectives.add("SCOPED-DEFINE");
		ppDirectives.add("THEN");
		ppDirectives.add("UNDEFINE");
		
		systemPreproceesors.add("BATCH\ufffdMODE");
		systemPreproceesors.add("FILE\ufffdNAME");
		systemPreproceesors.add("LINE\ufffdNUMBER");
		systemPreproceesors.add("OPSYS");
		systemPreproceesors.add("SEQUENCE");
		systemPreproceesors.add("WINDOW-SYSTEM");
		
	}
	
	/**
	 * Returns -1 only when there is no document, and 0 otherwise whether or not anything was
	 * proposed; any exception while reading the document ends the search, keeping whatever
	 * proposals were already added.
	 */
	@Override
	public int computeProposals(ContentAssistContext context, ProposalCategory category) {
		IDocument doc = context.getDocument();
		int offset = context.getDocumentOffset();
		
		if (doc == null) return -1;
		
		try {
			PPSearchContext ppcontext = new PPSearchContext(context);
			boolean isSubstitution = false;
			boolean isDirective = false;
			boolean functionsAllowed = false;
			String prefix = null;
			
			// References and functions exclude each other: inside a brace-ampersand reference only
			// reference names make sense, so function names are switched off.
			isSubstitution = ppcontext.isSubstitution(doc, offset);
			functionsAllowed = !isSubstitution;
			
			// The word runs back from the cursor to the nearest whitespace, opening bracket or
			// ampersand, so an ampersand is never part of it; for 'x &GLOB|' the word is GLOB and
			// wordStartPos is offset minus 4.
			String word = ppcontext.getWord(doc, offset).toUpperCase();
			int wordStartPos = offset - word.length();
			
			// An ampersand just before the word, or directly at the cursor, marks a directive
			// position; the bound check avoids reading before the document start.
			if (wordStartPos >= 1) {
				if (doc.getChar(wordStartPos-1) == '&') isDirective = true;
			} 
			if (offset < doc.getLength() &&  doc.getChar(offset) == '&') 
				isDirective = true;
			
			// For '{&MYV|' the typed word MYV is already the whole prefix, because getWord stopped
			// at the ampersand.
			if (isSubstitution) {
				prefix = word;
			} else {
				// Outside references, the argument of DEFINED(...) or of an UNDEFINE directive
				// also completes to reference names; DEFINED is tried first.
				String definedPrefix = ppcontext.getDefinedPrefix();
				String undefinePrefix = ppcontext.getUndefinePrefix();
				if (definedPrefix != null) {
					prefix = definedPrefix;	
				} else if (undefinePrefix != null) {
					prefix = undefinePrefix;	
				} else {
					// Only keyword proposals obey the hide-keyword preference; reference-name
					// proposals are offered regardless.
					if (!context.getPreferenceFetcher().isHideKeyword()) {
						if (isDirective)
							addDirectives(context, word, wordStartPos, word.length());		
						else if (functionsAllowed)
							addFunctions(context, word, wordStartPos, word.length());
					}
				}
			}
			
			if (prefix != null) {
				// replaceStart assumes the prefix ends exactly at the cursor, which holds for all
				// three sources because each one scans back from offset.
				prefix = prefix.toUpperCase();
				int replaceStart = offset - prefix.length();
				int replaceLen = prefix.length();				
				addReferences(context, prefix, replaceStart, replaceLen);
			}
			
		} catch(Exception ble) {
			// no proposals when the document cannot be read
		}
			
		return 0;
	}
	
	/**
	 * Proposes definitions active at the cursor whose names begin with the prefix, ignoring case,
	 * and then the built-in names; a missing compilation unit or preprocessor block skips only the
	 * first group.
	 */
	private void addReferences(ContentAssistContext context, String prefix, int start, int len) {
		ICompilationUnit cu = context.getCompilationUnit();
		if (cu != null) {
			if (cu.getPPBlock() != null) {
				PreprocessorBlock ppBlock = cu.getPPBlock();
				List<PPToken> references = ppBlock.getActiveDefinitions(context.getDocumentOffset());
				for (PPToken reference : references) {
					String name = reference.getName();
					String referenceName = name;
					// The comparison uses the uppercased name, but the proposal keeps the
					// definition's original spelling.
					if (referenceName.toUpperCase().startsWith(prefix)) {
						context.addProposal(new PreprocessorProposal(start, len, referenceName, false));
					}
				}
			}
		}
		for (String name : systemPreproceesors) {
			if (name.startsWith(prefix)) {
				context.addProposal(new PreprocessorProposal(start, len, name, true));
			}
		}
	}
	
	/**
	 * Widens the range one character to the left when an ampersand precedes the word, so the
	 * inserted '&NAME' replaces it instead of doubling it; for 'x &GLOB' start 3, len 4 becomes
	 * start 2, len 5.
	 */
	private void addDirectives(ContentAssistContext context, String prefix, int start, int len) {
		IDocument doc = context.getDocument();
		try {
			if (start > 0 && doc.getChar(start-1) == '&') {
				start -= 1;
				len += 1;
			}
		} catch (BadLocationException ble) {
			
		}
		HelpManager helpManager = HelpPlugin.getDefault().getHelpManager();
		for (String name : ppDirectives) {
			if (name.toUpperCase().startsWith(prefix)) {
				// Each directive is proposed as its help keyword entry when one exists, and
				// otherwise as the plain '&NAME' string.
				Object hit = "&" + name;
				LanguageKeyword lkw = helpManager.getKeyword("&" + name, HelpManager.PREPROCESSOR);
				if (lkw != null)
					hit = lkw;
				context.addProposal(new KeywordCompletionProposal(start, len, hit));
			}
		}
	}
	
	/**
	 * Function proposals replace only the typed word; the caller has already uppercased the
	 * prefix, and the list is all uppercase.
	 */
	private void addFunctions(ContentAssistContext context, String prefix, int start, int len) {
		for (String name : ppFuncs) {
			if (name.toUpperCase().startsWith(prefix)) {
				context.addProposal(new KeywordCompletionProposal(start, len, name));
			}
		}
	}
	
	/**
	 * Each getter returns a read-only view backed by the shared static list, so it reflects that
	 * list rather than a snapshot.
	 */
	public static List<String> getSystemPreprocessors() {
		return Collections.unmodifiableList(systemPreproceesors);
	}
	public static List<String> getPreprocessorOperators() {
		return Collections.unmodifiableList(ppOps);
	}
	public static List<String> getPreprocessorDirectives() {
		return Collections.unmodifiableList(ppDirectives);
	}
	
	/**
	 * Holds the document and cursor of one request for the DEFINED and UNDEFINE checks; getWord
	 * and isSubstitution take them as arguments instead.
	 */
	private static class PPSearchContext {
		private IDocument doc;
		private int offset = 0;

		public PPSearchContext(ContentAssistContext parentContext) {
			doc = parentContext.getDocument();
			offset = parentContext.getDocumentOffset();		
		}
		
		/**
		 * If no delimiter is found, the word starts at the document start; an offset of 0 gives an
		 * empty string.
		 */
		public String getWord(IDocument doc, int offset) throws BadLocationException {
			int index = offset - 1;
			
			for (; index >= 0; index--) {
				char c = doc.getChar(index);		
				if (Character.isWhitespace(c) || c == '(' || c == '[' || c == '{' || c == '&') {
					index++;
					break;
				} 
			}
	
			if (index < 0) index = 0;
			if (offset - index >= 0 && index >=0)
				return doc.get(index, offset - index);
			else
				return null;
		}

		/**
		 * Scans left from the cursor and returns true at the first ampersand preceded by '{',
		 * stopping at whitespace, '(' or '['; '{&MY|' is true, while '{& MY|' is false because the
		 * space is reached first.
		 */
		public boolean isSubstitution(IDocument doc, int offset) throws BadLocationException {
			int index = offset - 1;
			int currentChar;
			int previousChar;
			for(; index > 0 ; index--) {
	
				currentChar = doc.getChar(index);
				
				if (index > 0) {
					previousChar = doc.getChar(index - 1);
				} else {
					previousChar = -1;
				}
				if (Character.isWhitespace(currentChar) || currentChar == '(' || currentChar == '[') {
					break;
				} 
				if ((currentChar == '&') && (previousChar == '{')) {
					return true;
				}
			}
			return false;
		}
		
		/**
		 * For 'DEFINED (AB|' the prefix AB starts after '('. findWSStart then steps back over any
		 * gap to just after '(', and that '(' must sit there. The word before it, found by
		 * skipping the spaces, must equal 'defined' ignoring case. Any other shape, or a read
		 * error, yields null.
		 */
		public String getDefinedPrefix() {
			try {
				int prefixStart = findOffset(doc, offset, new char[] { '&', '(', '[', '{' });
				if (prefixStart < 0 ) return null;
				String prefix = doc.get(prefixStart, offset - prefixStart);	
				
				// Find the whitespace start before the prefix
				int wsStart = findWSStart(doc, prefixStart);
				if (wsStart <=0) return null;
				
				// Check if it begins with the (
				int delimStart = findOffset(doc, wsStart, new char[] { '(' });
				// delimStart equals wsStart only when the character right before the gap is '(',
				// so anything else is not a parenthesised argument.
				if (delimStart != wsStart || delimStart <= 0) return null;
				
				// Next word is DEFINED
				int nextWS = findWSStart(doc, delimStart - 1);
				if (nextWS <= 0) return null;
				int methodStart = findOffset(doc, nextWS, new char[] { '&', '(', '[', '{' });
				if (methodStart < 0) return null;
					
				String methodName = doc.get(methodStart, nextWS - methodStart);
				if (!"defined".equalsIgnoreCase(methodName)) return null;
				return prefix;
			} catch (BadLocationException ble) {
				return null;
			}
		}
		
		/**
		 * For 'x &UNDEFINE AB|' the prefix AB starts at 12 and the gap before it ends at 11. The
		 * ampersand search stops just after '&' at 3, and the text from 3 to 11 must read UNDEFINE
		 * ignoring case.
		 */
		public String getUndefinePrefix() {
			try {
				int prefixStart = findOffset(doc, offset, new char[] { '&', '(', '[', '{' });
				if (prefixStart < 0 ) return null;
				// Repeating the search with no delimiters finds the start at whitespace only; the
				// two results differ when a bracket or ampersand sits inside the word, and such a
				// word is rejected.
				int prefixStart2 = findOffset(doc, offset, new char[0]);
				if (prefixStart != prefixStart2) return null;
				
				String prefix = doc.get(prefixStart, offset - prefixStart);	
				
				// Find the whitespace start before the prefix
				int wsStart = findWSStart(doc, prefixStart);
				if (wsStart <=0) return null;
				
				// Find the & that starts the keyword
				int delimStart = findOffset(doc, wsStart, new char[] { '&' });
				if (delimStart <= 0) return null;
				
				// Next word is undefine
				String keyWord = doc.get(delimStart, wsStart - delimStart);
				if (!"UNDEFINE".equalsIgnoreCase(keyWord)) return null;
		
				return prefix;
			} catch (BadLocationException ble) {
				return null;
			}
		}
		/**
		 * Returns the position just after the nearest whitespace or limit character left of
		 * offset. If none is found it returns 0, since the loop stops at index 0 without reading
		 * that character. It returns -1 only when offset is 0 or less.
		 */
		private int findOffset(IDocument doc, int offset, char[] limits ) throws BadLocationException {
			int index = offset - 1;
	
			for (; index > 0; index--) {
				char c = doc.getChar(index);		
				if (Character.isWhitespace(c) ) {
					index++;
					break;
				} else {
					boolean found = false;
					for (char limit : limits) {
						if (c == limit) {
							found=true;
							break;
						}
					}
					if (found) {
						index ++;
						break;
					}
						
				}
			}
	
			if (offset - index >= 0 && index >=0)
				return index;
			else
				return -1;			
		}
		/**
		 * Steps left over whitespace and returns the position just after the nearest
		 * non-whitespace character, which equals offset when offset-1 is not whitespace; the 0 and
		 * -1 results follow the same rules as findOffset.
		 */
		private int findWSStart(IDocument doc, int offset) throws BadLocationException {
			int index = offset - 1;

			for (; index > 0; index--) {
				char c = doc.getChar(index);		
				if (!Character.isWhitespace(c) ) {
					index++;
					break;
				}
			}

			if (offset - index >= 0 && index >=0)
				return index;
			else
				return -1;
		}
		
	}
}
