/*
 * Reduces a token list to an outline in two passes. The first pass cuts the tokens into Line
 * objects, mostly at tokens of types 40 and 39 and at a 330 that is directly followed by one of
 * them. The second pass handles each block that a type-39 line opens. It keeps the opening line,
 * the inner lines starting with 515 and the matching close line, or it drops the whole block when
 * the opener's start type is not in blockStartTypes. The static BitSets classify token types for
 * both passes, and the field p is the cursor each pass uses in turn.
 */
package com.daltelin.pdt.core.ast;

import antlr.Token;
import antlr.collections.impl.BitSet;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class IncludeTrimmer {

	/**
	 * Read in place of a lookahead token past the end of the list, so the set tests on t1, t2 and
	 * next need no further bounds check.
	 */
	public static final Token NIL = new Token();
	
	public static final Token[] EMPTY = new Token[0];
	
	private final List<Token> tokens;
	
	/**
	 * Size taken once at construction; process reads tokens only up to this bound.
	 */
	private final int len;
	
	private final List<Token> result;

	/**
	 * Cursor shared by both passes of process: an index into tokens in the first, then reset to 0
	 * and reused as an index into the built lines in the second.
	 */
	int p = 0;
	
	public IncludeTrimmer(List<Token> tokens) {
		this.tokens = tokens;
		this.len = tokens.size();
		this.result = new ArrayList<Token>();
	}
	
	/**
	 * Any exception from process is printed and swallowed; since result is filled only by the
	 * final copy loop, a failure before it returns an empty list.
	 */
	public List<Token> trim() {
		try {
			process();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Compares the kept count n2 to the input count n1: 50 kept of 200 gives ratio 0.25, and an
	 * empty input gives NaN from the floating-point division.
	 */
	private void printDebug() {
		int n1 = tokens.size();
		int n2 = result.size();
		System.out.println("Initial:" + n1 + " Skipped:" + n2 + "   ratio:" + (n2 * 1.0 / n1));
	}
	
	private List<Token> process() {
		int ls = 0;
		Stack<Integer> nestPos = new Stack<Integer>();
		List<Line> lines = new ArrayList<Line>();
		Line line = new Line();
loop:	while (p < len) {
			
			Token tok = tokens.get(p);
			int type = tok.getType();
			
			// A skippable token met while the current line is empty becomes a one-token line of
			// its own, so it never merges into the code line that follows.
			if (skippableTypes.member(type) && line.isEmpty()) {
				Line iline = new Line();
				iline.append(tok);
				lines.add(iline);
				p++;
				continue;
			}	
			
			switch(type) {
			
			// A 330 followed by a type-39 or type-40 token, either at once or after one
			// continuation token, closes the line immediately. Tokens already gathered in line are
			// discarded, so the line holds only these two or three tokens. Example: 330, 580, 39
			// becomes a line of exactly those three, and p advances by 3.
			case 330:
				
				Token t1 = NIL;
				Token t2 = NIL;
				
				if (p + 1 < len) {
					t1 = tokens.get(p + 1);
				}
				if (p + 2 < len) {
					t2 = tokens.get(p + 2);
				}
				
				if (continuationTypes.member(t1.getType())) {
					if (parenTypes.member(t2.getType())) {
						line.clear();
						line.append(tok);
						line.append(t1);
						line.append(t2);
						lines.add(line);
						line = new Line();
						p = p + 3;
						ls = p;
						continue;
					} else {
						// With no paren-type token after the continuation token, the 330 is an
						// ordinary token of the current line, and the next token is handled by the
						// next loop pass.
						line.append(tok);
						p++;
					}
				} else {
					if (parenTypes.member(t1.getType())) {
						line.clear();
						line.append(tok);
						line.append(t1);
						lines.add(line);
						line = new Line();
						p = p + 2;
						ls = p;
						continue;
					} else {
						line.append(tok);
						p++;
					}
				}
				break;
				
			// A type-40 token ends the line. Once ls is non-zero, that is after an earlier line
			// end at 330, 40 or 39, a line not starting with 515 is kept only if it holds a
			// skippable token. Otherwise its tokens are dropped and the same Line object is
			// reused. The first such line, with ls still 0, is always kept.
			case 40:
				
				line.append(tok);
				if (ls != 0 && !lineStartTypes.member(line.getStartType())) {
					if (line.hasMember(skippableTypes)) {
						lines.add(line);
						line = new Line();
					} else {
						line.clear();
					}
				} else {
					lines.add(line);
					line = new Line();
				}
				p++;
				ls = p; 
				continue;
				
			// The end token stays in the current line, which the add after the loop stores.
			case 1: /* EOF */
				
				line.append(tok);
				break loop;
			
			case 39:
				
				Token next = NIL;
				if (p + 1 < len) {
					next = tokens.get(p + 1);
				}
				// When the line ends with 45 and the next token is 233, 990 or 548, the trailing
				// 45 is removed and this 39 is skipped, so the line goes on and no block opens
				// here.
				if (nextTokenTypes.member(next.getType()) && line.getEndType() == 45) {
					line.removeLast();
					p++;
					continue;
				} else {
					line.append(tok);
					int npos = lines.size();
					nestPos.push(npos);
					lines.add(line);
					line = new Line();
					p++;
					ls = p;
					continue;
				}
				
			// A type-22 token inside a line stays in it without ending it.
			case 22:
				if(line.isEmpty()) { 
					Line iline = new Line();
					iline.append(tok);
					lines.add(iline);
				} else {
					line.append(tok);
				}
					
				p++;
				continue;
			
			default:
				line.append(tok);
				p++;
			}
		}
		
		// Stores the last line whether the loop stopped at the end token or ran out of tokens; it
		// may be empty.
		lines.add(line);
		
		p = 0;
		
		// collapse nested blocks to their opening line and the line before the matching close
		List<Line> lines2 = new ArrayList<Line>();
		
		// A first line ending in 39 stays at index 0 so the block loop below handles it; any other
		// first line is copied and the loop starts at 1.
		if (!lines.isEmpty()) {
			Line l = lines.get(0);
			if (l.getEndType()  != 39) {
				lines2.add(l);
				p++;
			}
		}	
		
		// Depth count for a line ending in 39: each later line ending in 39 adds one, and each
		// line starting with 330 subtracts one. When the loop stops, j is one past the matching
		// close line. A match found on the very last line leaves j equal to size; only a block
		// with no match takes the unmatched branch below.
		while (p < lines.size()) {
			Line l = lines.get(p);
			if (l.getEndType() == 39) {
				int n = 1;
				int j = p + 1;
				while (n > 0 && j < lines.size()) {
					Line lj = lines.get(j);
					if (lj.getEndType() == 39) 
						n++;
					else if (lj.getStartType() == 330)
						n--;
					j++;
				}
				if (n == 0) {
					// Only a block whose opening line starts with a blockStartTypes member keeps
					// its outline. Example: A (starts 580, ends 39), B (starts 515), C, D (starts
					// 330), none of B to D ending in 39. This gives j = 4 and keeps A, B and D
					// while dropping C.
					if (blockStartTypes.member(l.getStartType())) {
						lines2.add(l);
						p++;
						while (p < j - 1) {
							Line nline = lines.get(p);
							if (nline.getStartType() == 515)
								lines2.add(nline);
							p++;
						}
						// After the inner loop p equals j - 1, so the matching close line is
						// appended here.
						if (p <= j) 
							lines2.add(lines.get(j - 1));
						p = j;
					} else {
						// Any other matched block, opening and close lines included, is left out
						// entirely.
						p = j;
					}
				} else {
					// With no match the opening line is kept and scanning resumes at the next
					// line, so the block's inner lines are judged one by one.
					lines2.add(l);
					p++;					
				}
			} else {
				lines2.add(l);
				p++;
			}
		}
		
		for (Line l : lines2) {
			l.insertInto(result);
		}
		
		return result;
	}
	
	// line data
	class Line {
		
		private List<Token> data;
		
		public Line() {
			data = new ArrayList<Token>();
		}
		
		/**
		 * Both getStartType and getEndType give 0 for an empty line, a value none of the type
		 * checks in process test for.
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
			// Carriage returns and line feeds are escaped so a line prints on one output line.
			return data.toString().replace("\r", "\\r").replace("\n", "\\n");
		}
		
		public boolean contains(int t) {
			Iterator<Token> iterator = data.iterator();
			while (iterator.hasNext()) {
				Token tok = iterator.next();
				if (t == tok.getType())
					return true;
			}
			return false;
		}
		
		public boolean hasMember(BitSet b) {
			Iterator<Token> iterator = data.iterator();
			while (iterator.hasNext()) {
				Token tok = iterator.next();
				if (b.member(tok.getType()))
					return true;
			}
			return false;
		}
		
		/**
		 * Returns the backing list itself, so changes made through it alter this Line.
		 */
		public List<Token> getTokens() {
			return data;
		}
		
	}
		
	private static BitSet makeHeaderTypes() {
		BitSet bits = new BitSet();
		bits.add(515);
		bits.add(580);
		bits.add(472);
		bits.add(363);
		bits.add(582);
		bits.add(457);
		bits.add(532);
		bits.add(581);
		bits.add(583);
		bits.add(497);
		bits.add(233);
		bits.add(990);
		bits.add(548);
		bits.add(577);
		bits.add(352);
		bits.add(327);
		bits.add(537);
		bits.add(353);
		bits.add(354);
		return bits;
	}
	
	private static BitSet makeBranchTypes() {
		BitSet bits = new BitSet();
		bits.add(233);
		bits.add(990);
		bits.add(548);
		bits.add(577);
		return bits;
	}
	
	private static BitSet makeBlockTypes() {
		BitSet bits = new BitSet();
		bits.add(580);
		bits.add(472);
		bits.add(363);
		bits.add(582);
		bits.add(457);
		bits.add(532);
		bits.add(581);
		bits.add(583);
		bits.add(497);
		bits.add(233);
		bits.add(990);
		bits.add(548);
		bits.add(577);
		bits.add(352);
		bits.add(327);
		bits.add(537);
		bits.add(353);
		bits.add(354);
		return bits;
	}
	
	/**
	 * Start types that let a matched block keep its outline: 515 plus the nine types shared with
	 * continuationTypes.
	 */
	private static BitSet makeBlockStartTypes() {
		BitSet bits = new BitSet();
		bits.add(515);
		bits.add(580);
		bits.add(472);
		bits.add(363);
		bits.add(582);
		bits.add(457);
		bits.add(532);
		bits.add(581);
		bits.add(583);
		bits.add(497);
		return bits;
	}
	
	private static BitSet makeAccessModifiers() {
		BitSet bits = new BitSet();
		bits.add(300);
		bits.add(299);
		bits.add(301);
		return bits;
	}

	private static BitSet makeMemberModifiers() {
		BitSet bits = new BitSet();
		bits.add(300);
		bits.add(299);
		bits.add(301);
		bits.add(336);
		bits.add(369);
		bits.add(507);
		return bits;
	}	
	
	private static BitSet makeDeclarationModifiers() {
		BitSet bits = new BitSet();
		bits.add(300);
		bits.add(299);
		bits.add(301);
		bits.add(336);
		bits.add(369);
		bits.add(507);
		bits.add(218);
		bits.add(298);
		bits.add(516);
		return bits;
	}

	private static BitSet makeKeywordTypes() {
		BitSet bits = new BitSet();
		bits.add(250);
		bits.add(238);
		bits.add(525);
		return bits;
	}
	
	/**
	 * Types allowed as the single token between a 330 and the paren-type token that closes its
	 * line.
	 */
	private static BitSet makeContinuationTypes() {
		BitSet bits = new BitSet();
		bits.add(580);
		bits.add(472);
		bits.add(363);
		bits.add(582);
		bits.add(457);
		bits.add(532);
		bits.add(581);
		bits.add(583);
		bits.add(497);
		bits.add(352);
		bits.add(327);
		bits.add(537);
		bits.add(353);
		bits.add(354);
		return bits;
	}

	/**
	 * A token of either type right after a 330, or after a 330 and one continuation token, ends
	 * the line there.
	 */
	private static BitSet makeParenTypes() {
		BitSet bits = new BitSet();
		bits.add(39);
		bits.add(40);
		return bits;
	}
	
	/**
	 * A line starting with this type survives a type-40 end in the first pass.
	 */
	private static BitSet makeLineStartTypes() {
		BitSet bits = new BitSet();
		bits.add(515);
		return bits;
	}
	
	private static BitSet makeNextTokenTypes() {
		BitSet bits = new BitSet();
		bits.add(233);
		bits.add(990);
		bits.add(548);
		return bits;
	}
	
	private static BitSet makeStatementTypes() {
		BitSet bits = new BitSet();
		bits.add(214);
		bits.add(231);
		bits.add(471);
		bits.add(1059);
		bits.add(1134);
		bits.add(1135);
		bits.add(596);
		bits.add(530);
		bits.add(541);
		bits.add(474);
		bits.add(481);
		bits.add(374);
		bits.add(485);
		bits.add(244);
		bits.add(482);
		bits.add(245);
		bits.add(670);
		bits.add(226);
		bits.add(255);
		return bits;
	}
	
	/**
	 * Tokens that form their own line when met at a line start, and whose presence saves a type-40
	 * line that would otherwise be dropped.
	 */
	private static BitSet makeSkippableTypes() {
		BitSet bits = new BitSet();
		bits.add(22);
		bits.add(30);
		bits.add(29);
		bits.add(24);
		bits.add(26);
		bits.add(25);
		bits.add(27);
		bits.add(32);
		bits.add(20);
		return bits;
	}

	private static final BitSet headerTypes = makeHeaderTypes();
	private static final BitSet branchTypes = makeBranchTypes();
	private static final BitSet blockTypes = makeBlockTypes();
	private static final BitSet blockStartTypes = makeBlockStartTypes();
	private static final BitSet accessModifiers = makeAccessModifiers();
	private static final BitSet memberModifiers = makeMemberModifiers();
	private static final BitSet declarationModifiers = makeDeclarationModifiers();
	private static final BitSet keywordTypes = makeKeywordTypes();
	private static final BitSet continuationTypes = makeContinuationTypes();
	private static final BitSet parenTypes = makeParenTypes();
	private static final BitSet lineStartTypes = makeLineStartTypes();
	private static final BitSet nextTokenTypes = makeNextTokenTypes();
	private static final BitSet statementTypes = makeStatementTypes();
	private static final BitSet skippableTypes = makeSkippableTypes();
	
}
