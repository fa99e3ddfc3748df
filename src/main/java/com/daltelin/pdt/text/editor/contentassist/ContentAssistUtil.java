/*
 * Holds shared content-assist helpers: debug flags read from platform debug options, empty result
 * arrays, a built-in data type test for token ids, and debug printing that writes to standard
 * output only when DEBUG is set. It also finds a workspace file from an absolute path and reads a
 * file's raw contents into a string.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.IASTKeywordGroups;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.text.contentassist.ICompletionProposal;
import org.eclipse.jface.text.contentassist.IContextInformation;

class ContentAssistUtil {
  /**
   * Each flag is true only when its option string equals "true" ignoring case, and it is read once
   * when the class loads.
   */
  protected static final boolean DEBUG = "true".equalsIgnoreCase(Platform.getDebugOption("com.daltelin.pdt.text/debug/contasst"));
  protected static final boolean TRACE_PERF = "true".equalsIgnoreCase(Platform.getDebugOption("com.daltelin.pdt.text/debug/contasst/perf"));
  protected static final boolean TRACE_SCAN = "true".equalsIgnoreCase(Platform.getDebugOption("com.daltelin.pdt.text/debug/contasst/scan"));
  
  /**
   * Shared zero-length arrays that callers return in place of null.
   */
  public static final IContextInformation[] NO_CONTEXT_INFO = new IContextInformation[0];
  public static final ICompletionProposal[] NO_PROPOSALS =
      new ICompletionProposal[0];
  
  private ContentAssistUtil() {}

  /**
   * CLASS is rejected explicitly before the linear scan of the scalar data type list.
   */
  public static boolean isDataType(int tokenId) {
    if (tokenId == ProgressParserTokenTypes.CLASS)
      return false;
    for (int i = 0; i < IASTKeywordGroups.BUILT_IN_SCALER_DATATYPES.length; i++) {
      if (tokenId == IASTKeywordGroups.BUILT_IN_SCALER_DATATYPES[i]) {
        return true;
      }
    }
    return false;
  }

  /**
   * Every print helper goes through print and println, so nothing is written unless DEBUG is set.
   */
  public static void print(String str, String[] data) {
    print(str +" :");
    for(String s : data){
      print(s + ", ");
    }
    println("");
  }

  public static void print(String str, antlr.Token[] data) {
    print(str +" :");
    for(antlr.Token s : data){
      print(s + ", ");
    }
    println("___");
  }
  
  public static void printTokens(String str, List<antlr.Token> data){
    print(str +" :");
    for(antlr.Token tok : data){
      print(tok + ", ");
    }
    println("___");
  }
  
  public static void printAntTokens(String str, List<antlr.Token> data) {
    print(str + " :");
    for(antlr.Token tok : data){
      print(tok + ", ");
    }
    println("___");
  }
  
  static void print(String str) {
    if (DEBUG)
      System.out.print(str);
  }

  static void println(String str) {
    if (DEBUG)
      System.out.println(str);
  }

  /**
   * First tries a direct location lookup, then searches by URI, accepting an exact path-string
   * match or a case-insensitive path match, and returns null when nothing matches.
   */
  public static IFile getIFile(String fullPath) {
    IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(fullPath));
    if (file != null)
      return file;

    IFile[] files = ResourcesPlugin.getWorkspace().getRoot()
        .findFilesForLocationURI((new File(fullPath)).toURI());
    for (IFile f : files) {
      if (fullPath.equals(f.getLocation().toString()))
        return f;
      else if (new Path(f.getLocation().toString().toLowerCase()).equals(new Path(fullPath.toLowerCase()))) {
        return f;
      }
    }
    return null;
  }

  public static String getFileContent(String file) {
    // The buffer is sized from File.length, which is 0 for a missing file, so a missing file
    // yields an empty string; the contents are read with a single read call.
    byte[] bytes = new byte[(int) new File(file).length()];

    if (new File(file).exists()) {
      try (RandomAccessFile recs = new RandomAccessFile(file, "r")) {
        recs.read(bytes);
      } catch (IOException e) {
        OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
      }
    }
    // Decodes the bytes with the platform default charset.
    return new String(bytes);
  }

}
