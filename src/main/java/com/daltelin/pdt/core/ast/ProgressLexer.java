/*
 * STAND-IN for the generated ABL lexer of the product (its full grammar is not part of this
 * tree). A hand-written lexer on ANTLR 2's CharScanner: it reads the source into ABL tokens with
 * the token types of ProgressParserTokenTypes (keywords by their names, with the abbreviations
 * Keywords knows; IDENT 45, QUOTED__STRING 49, DIGITS 47, the operators 50-86, the
 * statement ends EOS__DOT 40 and EOS__COLON 39, white space 38, comments 41/42 and the
 * preprocessor directives 24-32 on their own lines). Column and token start are the 1-based
 * offset of the token in its file. An include reference {file} is handed to switchInput (which
 * records it and, when includes are expanded, pushes a lexer for the file on the stream
 * selector) and then returned as an IDENT token with the reference's text; {&name} references
 * are IDENT tokens left for the preprocessor.
 */
package com.daltelin.pdt.core.ast;

import antlr.CharBuffer;
import antlr.CharScanner;
import antlr.Token;
import antlr.TokenStreamException;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.runtime.IPath;

/**
 * Lexer of ABL sources (stand-in).
 */
public class ProgressLexer extends CharScanner implements IProgressLexer
{
	private static final int EOF = 1, WS = 38, EOS_COLON = 39, EOS_DOT = 40, ML_COMMENT = 41, SL_COMMENT = 42,
			ATNAME = 43, IDENT = 45, DIGITS = 47, QUOTED_STRING = 49, FILE_REF = 22;

	/** Operator texts and their token types, longest first */
	private static final String[] OPERATORS = { "<=", "<>", ">=", "+=", "-=", "*=", "/=", "(", ")", "*", "+", ",", "-",
			"/", ":", "<", "=", ">", "?", "[", "]", "^", "&", "\\", "~", "%", "!", "#", ";", "|", "{", "}", "@", "'",
			"." };

	private static final int[] OPERATOR_TYPES = { 60, 61, 68, 63, 64, 65, 66, 50, 51, 52, 53, 54, 55, 57, 58, 59, 62,
			67, 69, 71, 72, 73, 74, 75, 80, 81, 82, 83, 84, 86, 78, 79, 70, 85, 56 };

	private Reader reader;

	private String text;

	private int pos;

	private int line = 1;

	private ASTInfo astInfo;

	private boolean expandIncludes;

	private ProgressStreamSelector selector;

	private final List<Token> includeFiles = new ArrayList<Token>();

	public ProgressLexer(Reader reader)
	{
		super(new CharBuffer(reader));
		this.reader = reader;
		this.tabsize = 1;
	}

	/** Takes the parse information; includes are expanded when its expand option is 1 */
	public void setASTInfo(ASTInfo info)
	{
		this.astInfo = info;
		this.expandIncludes = info != null && info.expand() == 1;
	}

	/** The file buffer manager is not needed: include files are read from disk */
	public void setFileManager(ITextFileBufferManager fileManager)
	{
	}

	public void setStreamSelector(ProgressStreamSelector selector)
	{
		this.selector = selector;
	}

	public ProgressStreamSelector getStreamSelector()
	{
		return selector;
	}

	public List<Token> getIncludeFiles()
	{
		return includeFiles;
	}

	private char ch(int i)
	{
		return i < text.length() ? text.charAt(i) : (char)0;
	}

	private static boolean isWordChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '#' || c == '$' || c == '%' || c == '&';
	}

	@Override
	public Token nextToken() throws TokenStreamException
	{
		if (text == null)
		{
			text = readAll();
		}
		if (pos >= text.length())
		{
			Token eof = makeToken(EOF, "", pos);
			uponEOF();
			return eof;
		}
		int start = pos;
		char c = ch(pos);
		if (Character.isWhitespace(c))
		{
			while (pos < text.length() && Character.isWhitespace(ch(pos)))
			{
				if (ch(pos) == '\n')
				{
					line++;
				}
				pos++;
			}
			return makeToken(WS, start);
		}
		if (c == '/' && ch(pos + 1) == '*')
		{
			int depth = 0;
			while (pos < text.length())
			{
				if (ch(pos) == '/' && ch(pos + 1) == '*')
				{
					depth++;
					pos += 2;
				}
				else if (ch(pos) == '*' && ch(pos + 1) == '/')
				{
					depth--;
					pos += 2;
					if (depth == 0)
					{
						break;
					}
				}
				else
				{
					if (ch(pos) == '\n')
					{
						line++;
					}
					pos++;
				}
			}
			// the white space after a comment is no token of its own: the comment is the hidden
			// token right before the code it documents
			int end = pos;
			while (pos < text.length() && Character.isWhitespace(ch(pos)))
			{
				line += ch(pos++) == '\n' ? 1 : 0;
			}
			return makeToken(ML_COMMENT, text.substring(start, end), start);
		}
		if (c == '/' && ch(pos + 1) == '/')
		{
			while (pos < text.length() && ch(pos) != '\n')
			{
				pos++;
			}
			return makeToken(SL_COMMENT, start);
		}
		if (c == '"' || c == '\'')
		{
			pos++;
			while (pos < text.length())
			{
				char q = ch(pos);
				if (q == '~')
				{
					line += ch(pos + 1) == '\n' ? 1 : 0;
					pos += 2;
				}
				else if (q == c && ch(pos + 1) == c)
				{
					pos += 2;
				}
				else if (q == c)
				{
					pos++;
					break;
				}
				else
				{
					if (q == '\n')
					{
						line++;
					}
					pos++;
				}
			}
			// string attributes such as :U or :R10
			if (ch(pos) == ':' && Character.isLetter(ch(pos + 1)))
			{
				pos++;
				while (Character.isLetterOrDigit(ch(pos)))
				{
					pos++;
				}
			}
			return makeToken(QUOTED_STRING, start);
		}
		if (c == '&' && Character.isLetter(ch(pos + 1)) && atLineStart(start))
		{
			return directive(start);
		}
		if (c == '{')
		{
			int depth = 0;
			while (pos < text.length())
			{
				if (ch(pos) == '{')
				{
					depth++;
				}
				else if (ch(pos) == '}' && --depth == 0)
				{
					pos++;
					break;
				}
				line += ch(pos++) == '\n' ? 1 : 0;
			}
			String ref = text.substring(start, pos);
			if (!ref.startsWith("{&") && !(ref.length() > 1 && Character.isDigit(ref.charAt(1))))
			{
				String name = ref.substring(1, ref.length() - 1).trim();
				int blank = name.indexOf(' ');
				switchInput(ref, blank > 0 ? name.substring(0, blank) : name);
			}
			return makeToken(IDENT, start);
		}
		if (Character.isDigit(c) || (c == '.' && Character.isDigit(ch(pos + 1))))
		{
			while (Character.isDigit(ch(pos)))
			{
				pos++;
			}
			if (ch(pos) == '.' && Character.isDigit(ch(pos + 1)))
			{
				pos++;
				while (Character.isDigit(ch(pos)))
				{
					pos++;
				}
			}
			if (!isWordChar(ch(pos)))
			{
				return makeToken(DIGITS, start);
			}
		}
		if (c == '@' && Character.isLetter(ch(pos + 1)))
		{
			pos++;
			while (isWordChar(ch(pos)) || (ch(pos) == '.' && isWordChar(ch(pos + 1))))
			{
				pos++;
			}
			return makeToken(ATNAME, start);
		}
		if (Character.isLetterOrDigit(c) || c == '_')
		{
			while (isWordChar(ch(pos)) || (ch(pos) == '.' && Character.isLetterOrDigit(ch(pos + 1))))
			{
				pos++;
			}
			String word = text.substring(start, pos);
			Integer type = word.indexOf('.') < 0 ? Keywords.getTokenType(word) : null;
			return makeToken(type != null ? type.intValue() : IDENT, start);
		}
		if ((c == '.' || c == ':') && (pos + 1 >= text.length() || Character.isWhitespace(ch(pos + 1))))
		{
			pos++;
			return makeToken(c == '.' ? EOS_DOT : EOS_COLON, start);
		}
		for (int i = 0; i < OPERATORS.length; i++)
		{
			if (text.startsWith(OPERATORS[i], pos))
			{
				pos += OPERATORS[i].length();
				return makeToken(OPERATOR_TYPES[i], start);
			}
		}
		pos++;
		return makeToken(IDENT, start);
	}

	private boolean atLineStart(int start)
	{
		for (int i = start - 1; i >= 0 && ch(i) != '\n'; i--)
		{
			if (!Character.isWhitespace(ch(i)))
			{
				return false;
			}
		}
		return true;
	}

	/** A preprocessor directive up to the end of its line (lines ending in ~ continue) */
	private Token directive(int start)
	{
		while (pos < text.length() && ch(pos) != '\n')
		{
			if (ch(pos) == '~' && (ch(pos + 1) == '\n' || ch(pos + 1) == '\r' && ch(pos + 2) == '\n'))
			{
				line++;
				pos += ch(pos + 1) == '\r' ? 2 : 1;
			}
			pos++;
		}
		String upper = text.substring(start, pos).toUpperCase();
		int type;
		if (upper.startsWith("&ANALYZE"))
			type = ProgressParserTokenTypes.PP__ANALYZE;
		else if (upper.startsWith("&GLOB"))
			type = ProgressParserTokenTypes.PP__GLOBAL__DEFINE;
		else if (upper.startsWith("&SCOP"))
			type = ProgressParserTokenTypes.PP__SCOPED__DEFINE;
		else if (upper.startsWith("&UNDEF"))
			type = ProgressParserTokenTypes.PP__UNDEFINE;
		else if (upper.startsWith("&MESSAGE"))
			type = ProgressParserTokenTypes.PP__MESSAGE;
		else if (upper.startsWith("&IF"))
			type = ProgressParserTokenTypes.PP__IF;
		else if (upper.startsWith("&ELSEIF"))
			type = ProgressParserTokenTypes.PP__ELSEIF;
		else if (upper.startsWith("&ELSE"))
			type = ProgressParserTokenTypes.PP__ELSE;
		else if (upper.startsWith("&ENDIF"))
			type = ProgressParserTokenTypes.PP__ENDIF;
		else
		{
			pos = start + 1;
			return makeToken(ProgressParserTokenTypes.CHR__AND, start);
		}
		// as after a comment, the white space after a directive is no token of its own: an
		// &ANALYZE-SUSPEND line is the hidden token right before the code of its block
		int end = pos;
		while (pos < text.length() && Character.isWhitespace(ch(pos)))
		{
			line += ch(pos++) == '\n' ? 1 : 0;
		}
		return makeToken(type, text.substring(start, end), start);
	}

	private Token makeToken(int type, int start)
	{
		return makeToken(type, text.substring(start, pos), start);
	}

	private Token makeToken(int type, String tokenText, int start)
	{
		Token tok;
		try
		{
			tok = (Token)tokenObjectClass.getDeclaredConstructor().newInstance();
		}
		catch (ReflectiveOperationException e)
		{
			tok = new ProgressHiddenStreamToken();
		}
		tok.setType(type);
		tok.setText(tokenText);
		tok.setColumn(start + 1);
		tok.setLine(lineOf(start));
		tok.setFilename(getFilename());
		if (tok instanceof ProgressHiddenStreamToken)
		{
			((ProgressHiddenStreamToken)tok).setTokenStart(start + 1);
			((ProgressHiddenStreamToken)tok).setIncludeToken(includeToken);
		}
		return tok;
	}

	private int lineOf(int start)
	{
		int l = line;
		for (int i = pos - 1; i >= start; i--)
		{
			if (ch(i) == '\n')
			{
				l--;
			}
		}
		return l;
	}

	private String readAll() throws TokenStreamException
	{
		try
		{
			StringBuilder sb = new StringBuilder();
			char[] buf = new char[8192];
			int n;
			while (reader != null && (n = reader.read(buf)) > 0)
			{
				sb.append(buf, 0, n);
			}
			return sb.toString();
		}
		catch (IOException e)
		{
			throw new TokenStreamException(e.getMessage());
		}
	}

	/**
	 * Records the include reference as a FILE__REF token and, when includes are expanded and the
	 * file is found on the propath, starts a lexer on it through the stream selector.
	 */
	protected void switchInput(String tokenText, String name) throws TokenStreamException
	{
		if (name.length() > 1 && (name.charAt(0) == '"' || name.charAt(0) == '\''))
		{
			name = name.substring(1, name.length() - 1);
		}
		IPath path = null;
		if (astInfo != null && astInfo.getPropath() != null)
		{
			path = astInfo.getPropath().search(name, false);
		}
		String filepath = path != null && !path.isEmpty() ? path.toOSString() : name;
		IncludeToken tok = new IncludeToken();
		tok.setType(FILE_REF);
		tok.setColumn(pos - tokenText.length() + 1);
		tok.setLine(lineOf(pos - tokenText.length()));
		tok.setText(tokenText);
		tok.setFilename(filepath);
		tok.setIncludeToken(includeToken);
		tok.setRelativeName(name);
		includeFiles.add(tok);
		if (!expandIncludes || path == null || path.isEmpty() || selector == null || selector.isExpanded(filepath))
		{
			return;
		}
		String content;
		try
		{
			content = new String(Files.readAllBytes(new File(filepath).toPath()), Charset.defaultCharset());
		}
		catch (IOException e)
		{
			throw new TokenStreamException("IO problem with include file: " + name);
		}
		ProgressLexer child = new ProgressLexer(new StringReader(content + " "));
		child.setASTInfo(astInfo);
		child.setFilename(filepath);
		child.setTokenObjectClass(tokenObjectClass.getName());
		child.setStreamSelector(selector);
		child.includeToken = tok;
		selector.addInputStream(child, filepath);
		selector.addFile(filepath);
		selector.push(child);
		selector.retry();
	}

	/** The include reference this lexer reads, null for the main source */
	private IncludeToken includeToken;

	/**
	 * At the end of an include file: leaves it and goes back to the including lexer.
	 */
	@Override
	public void uponEOF() throws TokenStreamException
	{
		if (includeToken != null && selector != null && selector.getCurrentStream() == this)
		{
			selector.removeFile(getFilename());
			selector.pop();
			selector.retry();
		}
	}
}
