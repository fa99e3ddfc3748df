/*
 * Token source that lexes a file once into a buffered token list, caches include-file token lists
 * in a LexerCacheManager keyed by file name, and replays them while splicing in include files.
 * nextToken builds or loads the list on its first call, then hands out copies of the buffered
 * tokens. An IDENT starting with "{" whose text the raw lexer recorded through switchInput is
 * treated as an include reference. handleIncludetoken resolves it, records a FILE__REF token and
 * pushes a child lexer onto the shared ProgressStreamSelector, and uponEOF pops that lexer when
 * the include ends. Child lexers share the parent's cache, ASTInfo and selector.
 */
package com.daltelin.pdt.core.ast;

import antlr.Token;
import antlr.TokenStream;
import antlr.TokenStreamException;

import com.daltelin.core.runtime.Propath;
import com.daltelin.pdt.core.LexerCacheManager;
import com.daltelin.pdt.core.LexicalAnalysisModel;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class ProgressLexerWithIncludeCaching implements IProgressLexer
{
  private ASTInfo astInfo;

  private TokenStream tokenStream;

  private Reader reader;

  private boolean fExpandIncludes = true;

  /**
   * Every include reference seen by this lexer, in order of appearance, whether it was expanded or
   * not. getIncludeFiles returns this list itself.
   */
  private List<Token> fIncludeFiles = new ArrayList<Token>();

  /**
   * The FILE__REF token that opened this lexer, or null for the top-level lexer. Only lexers with
   * it set read from or write to the cache.
   */
  private IASTToken fIncludeToken;

  private ProgressStreamSelector selector;

  private String filename;

  /**
   * Set only on child lexers created in handleIncludetoken. Such lexers drop comment, message and
   * analyze tokens from their output.
   */
  private boolean includeLexer;

  private LexerCacheManager cacheMap;

  /**
   * The cache entry used or created for this file. When it has an include map, that map takes
   * priority over tokenMap when resolving brace references.
   */
  private LexicalAnalysisModel value;

  /**
   * Maps the text of each include reference to the include name that switchInput reported during
   * the raw lexing pass.
   */
  private Map<String, String> tokenMap;

  public String getFilename()
  {
    return filename;
  }

  public void setFilename(String fileName)
  {
    this.filename = fileName;
  }

  public void setIncludeToken(IASTToken include)
  {
    fIncludeToken = include;
  }

  @Override
  public List<Token> getIncludeFiles()
  {
    return fIncludeFiles;
  }

  public ProgressLexerWithIncludeCaching(Reader reader, LexerCacheManager cacheMap, ASTInfo astInfo,
                                         ProgressStreamSelector selector)
  {
    this.reader = reader;
    this.astInfo = astInfo;
    this.selector = selector;
    this.cacheMap = cacheMap;
  }

  @Override
  public Token nextToken() throws TokenStreamException
  {
    // The token stream is built lazily and only once. When cacheMap is null it is never built, and
    // every call returns null.
    if (cacheMap != null && tokenStream == null)
    {
      LexicalAnalysisModel lamValue = cacheMap.get(getFilename());
      // A cached entry is reused only by include lexers, and only when the file's modification
      // time equals the stored stamp. Any difference causes the file to be lexed again.
      if (lamValue != null && fIncludeToken != null
          && islastModifiedMatched(getFilename(), lamValue.getModificationStamp()))
      {
        tokenStream = new BufferedTokenStream(lamValue.getTokens());
        value = lamValue;
      }
      else
      {

        tokenMap = new ConcurrentHashMap<String, String>();

        // This anonymous subclass records include references instead of switching input, so the
        // raw lexer yields a flat token list for this file alone. Inclusion is performed
        // afterwards by this class.
        ProgressLexer lexer = new ProgressLexer(reader)
        {
          @Override
          protected void switchInput(String tokenText, String name) throws TokenStreamException
          {
            ProgressLexerWithIncludeCaching.this.tokenMap.put(tokenText, name);
          }
        };

        // The raw pass runs with its own ASTInfo, with expand set to 0 and a propath built from
        // the project location with no entries.
        ASTInfo localASTInfo = new ASTInfo(astInfo.getInput());
        localASTInfo.setExpand(0);
        localASTInfo.setASTContext(new PropathASTContext(new Propath(
            LexerUtil.getProjectLocation(astInfo.getASTContext()), new String[0])));

        lexer.setASTInfo(localASTInfo);
        lexer.setTabSize(1);
        lexer.setTokenObjectClass("com.daltelin.pdt.core.ast.ProgressHiddenStreamToken");
        Token token;
        List<Token> tokenList = new ArrayList<Token>();
        // The EOF token is kept in the list, so the replay ends with it and triggers uponEOF.
        while ((token = lexer.nextToken()) != null)
        {
          tokenList.add(token);
          if (token.getType() == ProgressTokenTypes.EOF)
          {
            break;
          }
        }
        tokenStream = new BufferedTokenStream(tokenList);
        // Only include lexers store their result in the cache, so the main file's tokens are never
        // stored there.
        if (fIncludeToken != null)
        {
          LexicalAnalysisModel lexTok = new LexicalAnalysisModel(tokenList, LexerUtil.getChecksumForFile(getFilename()),
              new File(getFilename()).lastModified(), tokenMap);
          value = lexTok;
          cacheMap.put(getFilename(), lexTok);
        }
      }
    }
    if (tokenStream != null)
    {
      // Buffered tokens are copied before they are returned, and each copy carries this lexer's
      // include token. cloneNextToken(null) yields an empty token.
      ProgressHiddenStreamToken tok = (ProgressHiddenStreamToken) tokenStream.nextToken();

      Token nextTokenFromStream = cloneNextToken(tok);

      if (nextTokenFromStream.getType() == ProgressTokenTypes.IDENT
          && nextTokenFromStream.getText().startsWith("{"))
      {
        String inclDtls = null;

        // When the entry came from the cache, tokenMap was never filled in this lexer, so the
        // cached include map has to be used.
        if (value != null && value.getIncludeTokenMap() != null)
        {
          inclDtls = value.getIncludeTokenMap().get(nextTokenFromStream.getText());
        }
        else
        {
          inclDtls = tokenMap.get(nextTokenFromStream.getText());
        }

        // A brace-prefixed identifier with no recorded include name is returned as an ordinary
        // token.
        if (inclDtls != null)
        {
          handleIncludetoken(nextTokenFromStream.getText(), inclDtls, nextTokenFromStream.getColumn());
        }
      }
      else if (nextTokenFromStream.getType() == ProgressTokenTypes.EOF)
      {
        uponEOF();
      }
      else if (includeLexer
          && (nextTokenFromStream.getType() == ProgressTokenTypes.ML__COMMENT
              || nextTokenFromStream.getType() == ProgressTokenTypes.PP__MESSAGE || nextTokenFromStream
              .getType() == ProgressTokenTypes.PP__ANALYZE))
      {
        // Skips these tokens in include lexers by recursing, so each skipped token adds a stack
        // frame.
        return nextToken();
      }
      return nextTokenFromStream;
    }
    return null;
  }

  private boolean islastModifiedMatched(String filename, long lastModified)
  {
    // True only on exact equality with File.lastModified, which is 0 for a missing file.
    if (new File(filename).lastModified() == lastModified)
    {
      return true;
    }
    else
    {
      return false;
    }
  }

  private ProgressHiddenStreamToken cloneNextToken(ProgressHiddenStreamToken nextToken)
  {
    ProgressHiddenStreamToken next = new ProgressHiddenStreamToken();
    if (nextToken != null)
    {
      next.setColumn(nextToken.getColumn());
      next.setFilename(nextToken.getFilename());
      next.setIncludeToken(fIncludeToken);
      next.setLine(nextToken.getLine());
      next.setPPToken(nextToken.getPPToken());
      next.setRelativeName(nextToken.getRelativeName());
      next.setText(nextToken.getText());
      next.setTokenStart(nextToken.getTokenStart());
      next.setType(nextToken.getType());
      next.setPPInactive(nextToken.isPPInactive());
    }
    return next;
  }

  /**
   * Resolves the include name to a path by checking the ASTInfo location map first and then
   * searching the propath. The search result is stored back in the map, with an empty Path when
   * nothing was found, so later lookups skip the search. The method records a FILE__REF token and,
   * when expansion is on and the file was found, starts a child lexer on the file's contents.
   */
  protected void handleIncludetoken(String tokenText, String name, int offset) throws TokenStreamException
  {
    IPath path = null;
    boolean isOnPropath = true;
    ProgressLexerWithIncludeCaching pLexer = null;
    String filepath;

    if (name.isEmpty())
    {
      return;
    }
    // Remove quotes if present
    if ((name.charAt(0) == '"' && name.charAt(name.length() - 1) == '"')
        || (name.charAt(0) == '\'' && name.charAt(name.length() - 1) == '\''))
    {
      name = name.substring(1, name.length() - 1);
    }
    // First Check the path in the local Map
    IPath pathValue = null;

    if (astInfo.getLocationMap() != null)
    {
      pathValue = (IPath) astInfo.getLocationMap().get(name);
    }

    if (pathValue != null && !pathValue.isEmpty())
    {
      path = pathValue;
    }
    else
    {
      if (astInfo != null && astInfo.getPropath() != null)
      {
        path = astInfo.getPropath().search(name, false);

        if (path == null)
        {
          path = new Path("");
        }

        if (astInfo.getLocationMap() != null)
          astInfo.getLocationMap().put(name, path);
      }
    }

    // An empty path, whether stored in the map or from a failed search, means not found. The bare
    // name then serves as the file name and no expansion happens.
    if (path != null && path.isEmpty())
    {
      path = null;
    }
    if (path == null)
    {
      isOnPropath = false;
      path = new Path(name);
    }
    filepath = path.toOSString();
    IncludeToken tok = new IncludeToken();
    tok.setType(ProgressTokenTypes.FILE__REF);
    tok.setColumn(offset);
    tok.setText(tokenText);
    tok.setIncludeToken(fIncludeToken);
    tok.setFilename(filepath);
    tok.setRelativeName(name);
    // The token is recorded before the expansion checks, so unresolved and skipped includes still
    // appear in getIncludeFiles.
    fIncludeFiles.add(tok);
    // After we add the token, only continue if we are expanding and it is found on the propath
    if (!fExpandIncludes || !isOnPropath)
    {
      // Don't expand or don't continue if not on propath
      return;
    }

    // Pairs with addFile below and removeFile in uponEOF, so a file the selector still reports as
    // expanded is not opened again.
    if (selector.isExpanded(filepath))
    {
      return;
    }
    Reader docreader = null;

    StringBuilder docContent = null;
    try
    {
      File includeFile = path.toFile();
      // The buffer length comes from the file's byte length, and only what a single read call
      // returns is kept. An empty file leaves docContent null, so no child lexer is pushed.
      int fileSize = (int) includeFile.length();
      try (BufferedReader bufferedReader = new BufferedReader(new FileReader(includeFile)))
      {
        char[] charbuf = new char[fileSize];
        int n = bufferedReader.read(charbuf);
        if (n > 0)
        {
          docContent = new StringBuilder(n + 1);
          docContent.append(charbuf, 0, n);
        }
      }

    }
    catch (FileNotFoundException e)
    {
      throw new TokenStreamException("TokenStream problem with include file: " + name, e);
    }
    catch (IOException e)
    {
      throw new TokenStreamException("IO problem with include file: " + name, e);
    }

    if (docContent != null)
    {
      // Don't include encrypted sources
      if (docContent.length() > 0 && CorePdtUtil.isSourceEncrypted(docContent.charAt(0)))
      {
        return;
      }

      // Put in a trailing space after the include content
      docContent.append(" ");

      docreader = new StringReader(docContent.toString());
    }

    if (docreader != null)
    {
      // The child shares the cache, ASTInfo and selector, and it takes this FILE__REF token as its
      // include token, which lets it use the cache. It is marked as an include lexer, then
      // registered and pushed, and the selector is told to retry so that reading switches to it.
      pLexer = new ProgressLexerWithIncludeCaching(docreader, cacheMap, astInfo, selector);
      pLexer.setFilename(filepath);
      pLexer.setIncludeToken(tok);
      pLexer.includeLexer = true;

      selector.addInputStream(pLexer, filepath);
      selector.addFile(filepath);
      selector.push(pLexer);
      selector.retry();
    }
  }

  /**
   * Expansion is on only when expand() is exactly 1. Without a call to this method it stays on,
   * because the field starts as true.
   */
  public void setASTInfo(ASTInfo info)
  {
    astInfo = info;
    fExpandIncludes = info.expand() == 1;
  }

  @Override
  public void setStreamSelector(ProgressStreamSelector stream)
  {
    selector = stream;
  }

  /**
   * Does nothing while the main stream is current. At the end of an include it unregisters the
   * file, pops back to the previous lexer, resets its own buffered stream and asks the selector to
   * retry.
   */
  public void uponEOF() throws TokenStreamException
  {
    if (selector != null)
    {
      if (selector.getCurrentStream() != selector.getStream("main"))
      {
        // Leave the finished include stream
        selector.removeFile(getFilename());
        selector.pop();
        if (tokenStream instanceof BufferedTokenStream)
          ((BufferedTokenStream) tokenStream).reset();
        selector.retry();
      }
    }
  }

  @Override
  public ProgressStreamSelector getStreamSelector()
  {
    return selector;
  }
}
