/*
 * Reduces a lexed token stream to the tokens needed for declarations, in two passes over the list
 * given to the constructor. Pass one splits the tokens into Line groups that end at ':'
 * (EOS__COLON) or '.' (EOS__DOT), into END lines, and into one-token lines for preprocessor and
 * file-reference tokens. After the first statement end it already drops '.' statements that are
 * not DEFINE lines and contain no such tokens. Pass two matches each ':' group with its END line
 * and keeps only DEFINE lines and the closing line of blocks that start with a declaration
 * keyword, removing other balanced blocks whole. trim() runs both passes and returns the kept
 * tokens in input order.
 */
package com.daltelin.pdt.core.ast;

import antlr.Token;
import antlr.collections.impl.BitSet;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class IncludeTrimmer {
	/**
	 * Stands in for a token past the end during lookahead, so getType() can be called without a
	 * bounds check; its type is that of a default Token.
	 */
	public static final Token NIL = new Token();
	public static final Token[] EMPTY = new Token[0];

	/**
	 * Input tokens; only read by index, never modified.
	 */
	private final List<Token> tokens;
	private final int len;
	/**
	 * Filled only by the final copy at the end of process(), so it stays empty if an earlier step
	 * throws.
	 */
	private final List<Token> result;

	public IncludeTrimmer(List<Token> tokens) {
		this.tokens = tokens;
		this.len = tokens.size();
		this.result = new ArrayList<Token>();
	}

	/**
	 * Any exception from process() is logged under the plugin id and swallowed; the caller then
	 * gets result as it stands.
	 */
	public List<Token> trim() {
		try {
			process();
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		}
		return result;
	}

	/**
	 * Shared by both passes: pass one uses it as an index into tokens, and pass two resets it to 0
	 * and uses it as an index into lines.
	 */
	int position = 0;

	private void printDebug() {
		int initial = tokens.size();
		int skipped = result.size();
		System.out.println("Initial:" + initial + " Skipped:" + skipped
				+ "   ratio:" + (skipped * 1.0 / initial));
	}

	private List<Token> process() {
		// Index just after the last ':', '.' or END terminator. A value of 0 means none has been
		// seen yet, which keeps every '.' statement up to that point.
		int lastEol = 0;

		// Records the index in lines of each ':' group as it is added.
		Stack<Integer> nestPositions = new Stack<Integer>();

		List<Line> lines = new ArrayList<Line>();

		Line line = new Line();

		loop: while (position < len) {
			Token tok = tokens.get(position);
			int type = tok.getType();
			// Preprocessor and file-reference tokens get a one-token Line when nothing is pending,
			// so pass two keeps them unless they sit inside a dropped block.
			if (SKIP_TYPES.member(type) && line.isEmpty()) {
				Line iline = new Line();
				iline.append(tok);
				lines.add(iline);
				position++;
				continue loop;
			}
			switch (type) {

			// Type FILE__REF gets its own group only when nothing is pending; otherwise it stays with the
			// group being built.
			case ProgressParserTokenTypes.FILE__REF:
				if (line.isEmpty()) {
					Line iline = new Line();
					iline.append(tok);
					lines.add(iline);
				} else {
					line.append(tok);
				}

				position++;
				continue loop;
			case ProgressParserTokenTypes.EOS__COLON:

				// Lookahead for a labelled block header.
				Token next = NIL;
				if (position + 1 < len) {
					next = tokens.get(position + 1);
				}

				// When the pending group ends in type IDENT and the token after '{' is a trailing
				// type, the IDENT token is dropped and the '{' itself is not kept.
				if (TRAILING_TYPES.member(next.getType())
						&& line.getEndType() == ProgressParserTokenTypes.IDENT) {
					// once include starts with a symbol
					// like {b.i.

					line.removeLast();
					// The colon is skipped and the line stays pending, so [lbl, ':', DO, ':']
					// becomes the single header [DO, ':'] ending at the second colon.
					position++;
					continue loop;
				} else {
					line.append(tok);
					// Index of the header in lines, taken before the add.
					int nestPosition = lines.size();
					nestPositions.push(nestPosition);
					lines.add(line);
					line = new Line();
					position++;
					lastEol = position;
					continue loop;
				}
			case ProgressParserTokenTypes.EOS__DOT:

				line.append(tok);

				// '.' statements are kept before the first terminator, when they start with
				// DEFINE, or when they hold a SKIP_TYPES token; any other kind is discarded.
				if (lastEol == 0) {
					lines.add(line);
					line = new Line();
				} else if (INCLUDE_START_TYPES.member(line.getStartType())) {
					lines.add(line);
					line = new Line();
				} else {

					if (line.hasMember(SKIP_TYPES)) {
						lines.add(line);
						line = new Line();
					} else { // start is symbol or string
						// Drops the statement's tokens but reuses the same Line. For example, an
						// assignment ending in '.' after a ':' header is removed here.
						line.clear();
					}
				}

				position++;
				lastEol = position;
				continue loop;
			case ProgressParserTokenTypes.END:

				Token t1 = NIL;
				Token t2 = NIL;
				if (position + 1 < len) {
					t1 = tokens.get(position + 1);
				}
				if (position + 2 < len) {
					t2 = tokens.get(position + 2);
				}

				// For END PROCEDURE '.' or the like, the pending tokens are replaced by the
				// three-token line [END, PROCEDURE, '.'], which pass two counts as a block closer.
				if (NEXT_STATEMENT_TYPES.member(t1.getType())) {

					if (QUOTE_TYPES.member(t2.getType())) {
						line.clear();
						line.append(tok);
						line.append(t1);
						line.append(t2);
						lines.add(line);
						line = new Line();
						position += 3;
						lastEol = position;
					} else {
						// END without a following terminator just joins the pending line, so it
						// closes a block in pass two only if it was the line's first token.
						line.append(tok);
						position++;
					}

				} else {

					// Covers a bare 'END.' or 'END:', which becomes a two-token closing line.
					if (QUOTE_TYPES.member(t1.getType())) {
						line.clear();
						line.append(tok);
						line.append(t1);
						lines.add(line);
						line = new Line();
						position += 2;
						lastEol = position;
					} else {
						line.append(tok);
						position++;
					}

				}

				continue loop;
			case ProgressParserTokenTypes.EOF:
				// end of file
				line.append(tok);
				// Leaves the loop without advancing. The EOF token stays in the pending line,
				// which is added below.
				break loop;
			default:
				line.append(tok);
			}
			position++;
		}// while
		// The pending line is always added, even if empty; an empty line contributes no tokens and
		// reports type 0 at both ends.
		lines.add(line);

		List<Line> linesB;

		position = 0;
		linesB = new ArrayList<Line>();
		if (!lines.isEmpty()) {
			// A first line that does not end in ':' is copied straight through; a header in first
			// place is handled by the loop like any other.
			Line f = lines.get(position);
			if (f.getEndType() != ProgressParserTokenTypes.EOS__COLON) {
				linesB.add(f);
				position++;
			}
		}
		// Pass two walks the lines. It keeps or drops each ':' header together with the block that
		// runs to its matching END line.
		loop: while (position < lines.size()) {
			Line current = lines.get(position);
			if (current.getEndType() == ProgressParserTokenTypes.EOS__COLON) {
				int counter = 1;
				int endPosition = 0;
				endPosition = position + 1;
				while (counter > 0 && endPosition < lines.size()) {
					Line tempLine = lines.get(endPosition);
					if (tempLine.getEndType() == ProgressParserTokenTypes.EOS__COLON) {
						counter++;
					} else if (tempLine.getStartType() == ProgressParserTokenTypes.END) {
						counter--;
					}
					endPosition++;

				}// inner while loop

				// When no match is found, only the '{' group is kept and the scan moves on by one.
				if (counter == 0) {

					int type = current.getStartType();
					// Declaration-keyword blocks keep their header, nested DEFINE lines and
					// closing line; the other lines inside, including nested headers, are dropped.
					if (NESTED_BLOCK_TYPES.member(type)) {

						linesB.add(current);
						position++;

						while (position < endPosition - 1) {
							Line iline = lines.get(position);

							if (iline.getStartType() == ProgressParserTokenTypes.DEFINE) {
								linesB.add(iline);
							}

							position++;
						}

						if (position <= endPosition) {
							// endPosition - 1 is the END line that brought the counter to zero.
							linesB.add(lines.get(endPosition - 1));
						}

						position = endPosition;

					} else {
						// Balanced blocks of any other kind, such as DO or FOR blocks, are removed
						// whole, END line included.
						position = endPosition;
					}

				} else {

					linesB.add(current);
					position++;
				}
			} else { // current not {
				linesB.add(current);
				position++;
			}
		}

		// Flattens the kept lines back into one token list in order.
		for (Line x : linesB) {
			x.insertInto(result);
		}

		return result;
	}

	static private final BitSet STATEMENT_TYPES_A = createStatementTypesA();
	static private final BitSet SHORT_STATEMENT_TYPES = createShortStatementTypes();
	static private final BitSet STATEMENT_TYPES_B = createStatementTypesB();

	/**
	 * Header start types whose blocks keep their DEFINE lines and closing line in pass two.
	 */
	static private final BitSet NESTED_BLOCK_TYPES = createNestedBlockTypes();
	static private final BitSet FIRST_MODIFIERS = createFirstModifiers();
	static private final BitSet MODIFIER_TYPES = createModifierTypes();
	static private final BitSet DECLARATION_START_TYPES = createDeclarationStartTypes();

	static private final BitSet SPECIAL_TYPES = createSpecialTypes();
	/**
	 * Keywords that, placed directly after END, form a three-token closing line in pass one.
	 */
	static private final BitSet NEXT_STATEMENT_TYPES = createNextStatementTypes();
	/**
	 * The two statement terminators, ':' and '.'.
	 */
	static private final BitSet QUOTE_TYPES = createQuoteTypes();
	/**
	 * '.' statements starting with these types are always kept in pass one.
	 */
	static private final BitSet INCLUDE_START_TYPES = createIncludeStartTypes();
	/**
	 * Block keywords that may follow a label's colon; the label and colon are folded away.
	 */
	static private final BitSet TRAILING_TYPES = createTrailingTypes();
	static private final BitSet UNUSED_TYPES = createUnusedTypes();

	/**
	 * Preprocessor directives and file references; each gets its own line when nothing is pending
	 * and protects any '.' statement that contains it.
	 */
	static private final BitSet SKIP_TYPES = createSkipTypes();

	static private BitSet createStatementTypesA() {
		BitSet type = new BitSet();

		type.add(ProgressParserTokenTypes.DEFINE);
		type.add(ProgressParserTokenTypes.FUNCTION);
		type.add(ProgressParserTokenTypes.PROCEDURE);
		type.add(ProgressParserTokenTypes.CLASS);
		type.add(ProgressParserTokenTypes.INTERFACE);
		type.add(ProgressParserTokenTypes.CONSTRUCTOR);
		type.add(ProgressParserTokenTypes.DESTRUCTOR);
		type.add(ProgressParserTokenTypes.METHOD);
		type.add(ProgressParserTokenTypes.SET);
		type.add(ProgressParserTokenTypes.GET);
		type.add(ProgressParserTokenTypes.FOR);
		type.add(ProgressParserTokenTypes.REPEAT);
		type.add(ProgressParserTokenTypes.DO);
		type.add(ProgressParserTokenTypes.EDITING);

		type.add(ProgressParserTokenTypes.CASE);

		type.add(ProgressParserTokenTypes.COMPARES);
		type.add(ProgressParserTokenTypes.TRIGGERS);

		type.add(ProgressParserTokenTypes.CATCH);
		type.add(ProgressParserTokenTypes.FINALLY);
		return type;
	}

	static private BitSet createShortStatementTypes() {
		BitSet type = new BitSet();
		type.add(ProgressParserTokenTypes.FOR);
		type.add(ProgressParserTokenTypes.REPEAT);
		type.add(ProgressParserTokenTypes.DO);
		type.add(ProgressParserTokenTypes.EDITING);

		return type;
	}

	static private BitSet createStatementTypesB() {
		BitSet type = new BitSet();
		type.add(ProgressParserTokenTypes.FUNCTION);
		type.add(ProgressParserTokenTypes.PROCEDURE);
		type.add(ProgressParserTokenTypes.CLASS);
		type.add(ProgressParserTokenTypes.INTERFACE);
		type.add(ProgressParserTokenTypes.CONSTRUCTOR);
		type.add(ProgressParserTokenTypes.DESTRUCTOR);
		type.add(ProgressParserTokenTypes.METHOD);
		type.add(ProgressParserTokenTypes.SET);
		type.add(ProgressParserTokenTypes.GET);
		type.add(ProgressParserTokenTypes.FOR);
		type.add(ProgressParserTokenTypes.REPEAT);
		type.add(ProgressParserTokenTypes.DO);
		type.add(ProgressParserTokenTypes.EDITING);

		type.add(ProgressParserTokenTypes.CASE);

		type.add(ProgressParserTokenTypes.COMPARES);
		type.add(ProgressParserTokenTypes.TRIGGERS);

		type.add(ProgressParserTokenTypes.CATCH);
		type.add(ProgressParserTokenTypes.FINALLY);
		return type;
	}

	static private BitSet createNestedBlockTypes() {
		BitSet type = new BitSet();

		type.add(ProgressParserTokenTypes.DEFINE);
		type.add(ProgressParserTokenTypes.FUNCTION);
		type.add(ProgressParserTokenTypes.PROCEDURE);
		type.add(ProgressParserTokenTypes.CLASS);
		type.add(ProgressParserTokenTypes.INTERFACE);
		type.add(ProgressParserTokenTypes.CONSTRUCTOR);
		type.add(ProgressParserTokenTypes.DESTRUCTOR);
		type.add(ProgressParserTokenTypes.METHOD);
		type.add(ProgressParserTokenTypes.SET);
		type.add(ProgressParserTokenTypes.GET);
		return type;
	}

	static private BitSet createFirstModifiers() {
		BitSet type = new BitSet();

		type.add(ProgressParserTokenTypes.PUBLIC);
		type.add(ProgressParserTokenTypes.PRIVATE);
		type.add(ProgressParserTokenTypes.PROTECTED);
		return type;
	}

	static private BitSet createModifierTypes() {
		BitSet type = new BitSet();

		type.add(ProgressParserTokenTypes.PUBLIC);
		type.add(ProgressParserTokenTypes.PRIVATE);
		type.add(ProgressParserTokenTypes.PROTECTED);
		type.add(ProgressParserTokenTypes.STATIC);
		type.add(ProgressParserTokenTypes.ABSTRACT);
		type.add(ProgressParserTokenTypes.OVERRIDE);		
		return type;
	}

	static private BitSet createDeclarationStartTypes() {
		BitSet type = new BitSet();

		type.add(ProgressParserTokenTypes.PUBLIC);
		type.add(ProgressParserTokenTypes.PRIVATE);
		type.add(ProgressParserTokenTypes.PROTECTED);
		type.add(ProgressParserTokenTypes.STATIC);
		type.add(ProgressParserTokenTypes.ABSTRACT);
		type.add(ProgressParserTokenTypes.OVERRIDE);
		type.add(ProgressParserTokenTypes.NEW);
		type.add(ProgressParserTokenTypes.SHARED);
		type.add(ProgressParserTokenTypes.GLOBAL);

		return type;
	}

	static private BitSet createSpecialTypes() {
		BitSet type = new BitSet();
		type.add(ProgressParserTokenTypes.INPUT);
		type.add(ProgressParserTokenTypes.OUTPUT);
		type.add(ProgressParserTokenTypes.INPUT__OUTPUT);
		return type;
	}

	static private BitSet createNextStatementTypes() {
		BitSet type = new BitSet();
		type.add(ProgressParserTokenTypes.FUNCTION);
		type.add(ProgressParserTokenTypes.PROCEDURE);
		type.add(ProgressParserTokenTypes.CLASS);
		type.add(ProgressParserTokenTypes.INTERFACE);
		type.add(ProgressParserTokenTypes.CONSTRUCTOR);
		type.add(ProgressParserTokenTypes.DESTRUCTOR);
		type.add(ProgressParserTokenTypes.METHOD);
		type.add(ProgressParserTokenTypes.SET);
		type.add(ProgressParserTokenTypes.GET);

		type.add(ProgressParserTokenTypes.CASE);

		type.add(ProgressParserTokenTypes.COMPARES);
		type.add(ProgressParserTokenTypes.TRIGGERS);

		type.add(ProgressParserTokenTypes.CATCH);
		type.add(ProgressParserTokenTypes.FINALLY);
		return type;
	}

	static private BitSet createQuoteTypes() {
		BitSet type = new BitSet();
		type.add(ProgressParserTokenTypes.EOS__COLON);
		type.add(ProgressParserTokenTypes.EOS__DOT);
		return type;
	}

	static private BitSet createIncludeStartTypes() {
		BitSet type = new BitSet();
		type.add(ProgressParserTokenTypes.DEFINE);
		return type;
	}

	static private BitSet createTrailingTypes() {
		BitSet type = new BitSet();
		type.add(ProgressParserTokenTypes.FOR);
		type.add(ProgressParserTokenTypes.REPEAT);
		type.add(ProgressParserTokenTypes.DO);
		return type;
	}

	static private BitSet createUnusedTypes() {
		BitSet type = new BitSet();
		type.add(ProgressParserTokenTypes.ASSIGN);
		type.add(ProgressParserTokenTypes.CREATE);
		type.add(ProgressParserTokenTypes.DELETE);
		type.add(ProgressParserTokenTypes.PUBLISH);
		type.add(ProgressParserTokenTypes.SUBSCRIBE);
		type.add(ProgressParserTokenTypes.UNSUBSCRIBE);
		type.add(ProgressParserTokenTypes.IF);
		type.add(ProgressParserTokenTypes.ROUTINE__LEVEL);
		type.add(ProgressParserTokenTypes.DISCONNECT);
		type.add(ProgressParserTokenTypes.RELEASE);
		type.add(ProgressParserTokenTypes.OPEN);
		type.add(ProgressParserTokenTypes.CLOSE);
		type.add(ProgressParserTokenTypes.FIND);
		type.add(ProgressParserTokenTypes.RUN);
		type.add(ProgressParserTokenTypes.UPDATE);
		type.add(ProgressParserTokenTypes.INSERT);
		type.add(ProgressParserTokenTypes.IMPORT);
		type.add(ProgressParserTokenTypes.MESSAGE);
		type.add(ProgressParserTokenTypes.DISPLAY);

		return type;
	}

	static private BitSet createSkipTypes() {
		BitSet type = new BitSet();
		type.add(ProgressParserTokenTypes.FILE__REF);
		type.add(ProgressParserTokenTypes.PP__GLOBAL__DEFINE);
		type.add(ProgressParserTokenTypes.PP__SCOPED__DEFINE);

		type.add(ProgressParserTokenTypes.PP__IF);
		type.add(ProgressParserTokenTypes.PP__ELSE);
		type.add(ProgressParserTokenTypes.PP__ELSEIF);
		type.add(ProgressParserTokenTypes.PP__ENDIF);
		type.add(ProgressParserTokenTypes.PP__UNDEFINE);

		type.add(ProgressParserTokenTypes.PP__THEN);

		return type;
	}

	/**
	 * Ordered token group for one statement, header, END line or directive. Pass two decides on it
	 * using only its first and last token types.
	 */
	class Line {
		private List<Token> data;

		public Line() {
			this.data = new ArrayList<Token>();
		}

		/**
		 * 0 for an empty line, as does getEndType.
		 */
		public int getStartType() {
			if (!data.isEmpty()) {
				return data.get(0).getType();
			}
			return 0;
		}

		public int getEndType() {
			if (!data.isEmpty()) {
				return data.get(data.size() - 1).getType();
			}
			return 0;
		}

		public void append(Token t) {
			data.add(t);
		}

		public void removeLast() {
			if (!data.isEmpty()) {
				data.remove(data.size() - 1);
			}
		}

		public void insertInto(List<Token> toks) {
			toks.addAll(data);
		}

		public boolean isEmpty() {
			return data.isEmpty();
		}

		public void clear() {
			data.clear();
		}

		@Override
		public String toString() {
			// Escapes CR and LF so a debug print of a line stays on one line.
			return data.toString().replace("\r", "\\r").replace("\n", "\\n");
		}

		public boolean contains(int type) {
			for (Token x : data) {
				if (type == x.getType())
					return true;
			}
			return false;
		}

		public boolean hasMember(BitSet types) {
			for (Token x : data) {
				if (types.member(x.getType()))
					return true;
			}
			return false;
		}

		public List<Token> getTokens() {
			return data;
		}
	}// Line

}
