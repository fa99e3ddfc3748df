/*
 * Helpers of the preprocessing: file-name normalization, splitting a &GLOBAL-DEFINE or
 * &SCOPED-DEFINE into name and value, finding {&name} references in a token's text, and turning
 * expanded text back into lexer tokens.
 */
package com.daltelin.core.pp;

import com.daltelin.pdt.core.ast.ASTInfo;
import com.daltelin.pdt.core.ast.BufferedTokenStream;
import com.daltelin.pdt.core.ast.ProgressHiddenStreamToken;
import com.daltelin.pdt.core.ast.ProgressLexer;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IASTToken;

import java.io.File;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;

import antlr.Token;
import antlr.TokenStreamException;
import antlr.TokenStreamHiddenTokenFilter;

/**
 * Preprocessor helpers.
 */
public final class PPUtil
{
	private PPUtil()
	{
	}

	/**
	 * @return the absolute path with '/' separators, or null for null
	 */
	public static String normalize(String path)
	{
		if (path == null) return null;
		return new File(path).toPath().toAbsolutePath().normalize().toString().replace('\\', '/');
	}

	/**
	 * @return true for a name the preprocessor gives to text that is no file, such as
	 *         "&lt;command line&gt;"
	 */
	public static boolean isPseudo(String fileName)
	{
		return fileName != null && fileName.startsWith("<"); //$NON-NLS-1$
	}

	/**
	 * Splits the text of a definition directive.
	 * 
	 * @param text "&amp;GLOBAL-DEFINE name value", possibly over several lines
	 * @return {name, value} (value trimmed, "" when absent), or an empty array when there is no
	 *         name
	 */
	public static String[] splitPPValue(String text)
	{
		if (text == null) return new String[0];
		String[] parts = text.trim().split("\\s+", 3); //$NON-NLS-1$
		if (parts.length < 2) return new String[0];
		return new String[] { parts[1], parts.length > 2 ? parts[2].trim() : "" }; //$NON-NLS-1$
	}

	/**
	 * @return the tokens left once the tokens in inactive &amp;IF parts and those of the hidden types are
	 *         removed
	 */
	public static List<Token> filterPPTokens(List<Token> tokens, ASTInfo astInfo) throws TokenStreamException
	{
		List<Token> active = new ArrayList<Token>(tokens.size());
		for (Token t : tokens)
		{
			if (t instanceof ProgressHiddenStreamToken && ((ProgressHiddenStreamToken) t).isPPInactive()) continue;
			active.add(t);
		}
		// the hidden types are filtered out as the lexer filters its own tokens
		TokenStreamHiddenTokenFilter filter = new TokenStreamHiddenTokenFilter(new BufferedTokenStream(active));
		for (Integer ttype : astInfo.getHiddenTokens())
		{
			filter.hide(ttype.intValue());
		}
		List<Token> result = new ArrayList<Token>(active.size());
		Token tok;
		while ((tok = filter.nextToken()) != null)
		{
			result.add(tok);
			if (tok.getType() == Token.EOF_TYPE) break;
		}
		return result;
	}

	/**
	 * Lexes expanded text into tokens that stand where the original token stood.
	 */
	public static Token[] createTokens(String text, IASTToken original, ASTInfo astInfo) throws TokenStreamException
	{
		return createTokens(text, original, astInfo, null);
	}

	/**
	 * Lexes expanded text into tokens that stand where the original token stood: each gets the
	 * original's column and include, and the original as the preprocessor reference it came from.
	 * 
	 * @param fileName the file the text is from, used when there is no original token
	 */
	public static Token[] createTokens(String text, IASTToken original, ASTInfo astInfo, String fileName)
			throws TokenStreamException
	{
		ProgressLexer lexer = new ProgressLexer(new StringReader(text));
		if (astInfo != null) lexer.setASTInfo(astInfo);
		lexer.setTokenObjectClass("com.daltelin.pdt.core.ast.ProgressHiddenStreamToken"); //$NON-NLS-1$
		List<Token> result = new ArrayList<Token>();
		for (Token t = lexer.nextToken(); t.getType() != Token.EOF_TYPE; t = lexer.nextToken())
		{
			if (original != null)
			{
				t.setColumn(original.getColumn());
				t.setLine(((Token) original).getLine());
				t.setFilename(original.getFileName());
				if (t instanceof ProgressHiddenStreamToken)
				{
					((ProgressHiddenStreamToken) t).setIncludeToken(original.getIncludeToken());
					((ProgressHiddenStreamToken) t).setPPToken(original);
				}
			}
			else if (fileName != null)
			{
				t.setFilename(fileName);
			}
			result.add(t);
		}
		return result.toArray(new Token[result.size()]);
	}

	/**
	 * @return true when the token's text holds a {...} preprocessor reference; an include
	 *         reference (FILE__REF) is none
	 */
	public static boolean isPreprocessorTokenWithContent(IASTToken token)
	{
		String text = token == null || token.getType() == ProgressParserTokenTypes.FILE__REF ? null : token.getText();
		return text != null && text.indexOf('{') >= 0 && text.indexOf('}') > text.indexOf('{');
	}

	/**
	 * @return the name of the {&amp;name} or {name} reference that covers the index of the text, or
	 *         null
	 */
	public static String findPPNameAt(String text, int index)
	{
		IRegion r = findPPNameRange(text, index);
		return r == null ? null : text.substring(r.getOffset(), r.getOffset() + r.getLength());
	}

	/**
	 * @return the region of the name of the reference that covers the index of the text, or null
	 */
	public static Region findPPNameRange(String text, int index)
	{
		if (text == null || index < 0 || index > text.length()) return null;
		int open = text.lastIndexOf('{', Math.min(index, text.length() - 1));
		if (open < 0) return null;
		int close = text.indexOf('}', open);
		if (close < 0 || close < index) return null;
		int start = open + 1;
		if (start < close && text.charAt(start) == '&') start++;
		int end = start;
		while (end < close && !Character.isWhitespace(text.charAt(end)))
			end++;
		return end > start ? new Region(start, end - start) : null;
	}
}
