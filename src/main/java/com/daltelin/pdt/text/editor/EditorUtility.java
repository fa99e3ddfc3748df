package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.text.OEPlugin;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.FindReplaceDocumentAdapter;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * The AppBuilder scans below walk lines 0 to getNumberOfLines() - 2, so the last line is never
 * read; empty lines are skipped and a BadLocationException ends the scan with a negative or empty
 * result.
 */
public class EditorUtility
{
    private static final String AB_SUSPEND = "&ANALYZE-SUSPEND";
    private static final String AB_RESUME = "&ANALYZE-RESUME";
    private static final String AB_METHOD_LIB_TOKEN = "_INCLUDED-LIB";
    private static final String AB_UIB_CODE_BLOCK = "_UIB-CODE-BLOCK";
    private static final String AB_DBAWARE = "DB-AWARE yes";
    private static final String AB_DBAWARE_PATTERN = "&Scoped-define\\sDB-AWARE\\s(yes|no)";
    private static final String AB_PREPROCESSOR_BLOCK = "&ANALYZE-SUSPEND _UIB-PREPROCESSOR-BLOCK";
    
    public static IEditorPart getActiveEditor()
    {
      IWorkbenchWindow window = OEPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow();
      if (window != null) {
          IWorkbenchPage page = window.getActivePage();
          if (page != null) {
            return page.getActiveEditor();
          }
      }
      return null;
    }
    
    public static boolean isGUIFile(IEditorInput input)
    {
      if (input != null && (input instanceof IFileEditorInput)) {
          if ("w".equalsIgnoreCase(((IFileEditorInput)input).getFile().getFileExtension())) {
            return true;
          }
      }
      return false;
    }
    
    public static boolean isClassFile(IEditorInput input)
    {
      if (input != null && (input instanceof IFileEditorInput)) {
          if ("cls".equalsIgnoreCase(((IFileEditorInput)input).getFile().getFileExtension())) {
            return true;
          }
      }
      return false;
    }

    /**
     * Returns the fifth space-separated token of the first line that starts with &ANALYZE-SUSPEND
     * and has _UIB-CODE-BLOCK as its second token, or "" if none exists.
     */
    public static String get5thAnalyzeUIBCodeBlockToken(IDocument doc)
    {
      if (doc != null && isAppbuilderFile(doc)) {
          for (int i=0; i<doc.getNumberOfLines() - 1; i++) {
              try {
                IRegion region = doc.getLineInformation(i);
                    if (region.getLength() > 0) {
                      String text = doc.get(region.getOffset(), region.getLength());
                      if (text.indexOf(AB_SUSPEND) != 0)
                        continue;
                      String[] tokens = text.split(" ");
                      if (tokens.length > 4) {
                          if (AB_UIB_CODE_BLOCK.equals(tokens[1])) {
                            return tokens[4];
                          }
                        }
                    }
                } catch (BadLocationException e1) {
            		return ""; 
                }
            }
      }
      return "";     
    }

    /**
     * Each variant passes the ADM prefix expected in the fifth token of the header line and the
     * include prefixes searched for in the method-library section.
     */
    public static boolean isADMFile(IDocument doc)
    {
        return isADMFile(doc, "adm", 
                           "{src/adm", 
                           "{scr/web");
    }
    
    public static boolean isADM1File(IDocument doc)
    {
        return isADMFile(doc, "adm1", 
                "{src/adm/", 
                "{scr/web/");
    }

    public static boolean isADM2File(IDocument doc)
    {
        return isADMFile(doc, "adm2", 
                "{src/adm2", 
                "{scr/web2");
    }

    /**
     * True when the procedure settings Type: value is Method-Library or Procedure, ignoring case.
     */
    public static boolean isStructuredFile(IDocument doc)
    {        
        
        String proctype = readProcedureSectionValue(doc, AB_PROCEDURE_SETTINGS_TYPE);
        if (  TYPE_METHOD_LIBRARY.equalsIgnoreCase(proctype) || 
                TYPE_PROCEDURE.equalsIgnoreCase(proctype) )
            return true;                
        
        return false;
    }

    public static boolean isWebObject(IDocument doc)
    {
        boolean isWebObject = false;
        String proctype = readProcedureSectionValue(doc, AB_PROCEDURE_SETTINGS_TYPE);
        if(proctype != null && !proctype.isEmpty()) {
            // compare case-insensitively against the web prefix
            isWebObject = proctype.toUpperCase().startsWith(TYPE_WEB_PREFIX_UPPER);
        }
        return isWebObject;
    }      
    
   private static final String AB_PROCEDURE_SETTINGS_TYPE     = "Type:"; 
   
   private static final String TYPE_METHOD_LIBRARY    = "Method-Library";
   private static final String TYPE_PROCEDURE         = "Procedure";
   private static final String TYPE_WEB_PREFIX_UPPER = "WEB";

    /**
     * Returns the second space-separated token of the first line after the _PROCEDURE-SETTINGS
     * header that contains lbl, or "" if the label is missing, the section ends first, or the file
     * is not AppBuilder-generated.
     */
    public static String readProcedureSectionValue(IDocument doc,String lbl)
    {
        if (doc != null && isAppbuilderFile(doc)) {
            boolean procedureSection = false;
            for (int i=0; i<doc.getNumberOfLines() - 1; i++) {                
                try {
                    IRegion region = doc.getLineInformation(i);
                    if (region.getLength() > 0) {
                        String text = doc.get(region.getOffset(), region.getLength());
                        if (procedureSection == false) {
                            if (text.startsWith(AB_PROCEDURE_SETTINGS)) {                               
                                procedureSection=true;
                                continue;
                            }
                        }
                        if (procedureSection == false)
                            continue;

                        // continue through procedure settings section looking for matching pattern
                        if (text.indexOf(lbl) > -1) {                            
                          text = text.trim();  
                          String[] tokens = text.split(" "); // split on blank space
                            if (tokens.length > 1) {
                                return tokens[1];
                            }
                            return "";
                        }
                        else if (text.indexOf(AB_RESUME) == 0) {
                            // end of settings section -  return
                              return "";
                        }
                    }
                } catch (BadLocationException e1) {
            		return "";
                }
            }
        }
        return "";
    }
    
    /**
     * Matches first on the header line, the first non-empty line, whose fifth token starts with
     * admtoken, ignoring case; otherwise searches only the &ANALYZE-SUSPEND section tagged
     * _INCLUDED-LIB for either include prefix.
     */
    private static boolean isADMFile(IDocument doc, String admtoken, 
            String admInclude, String webInclude)
    {
      if (doc != null && isAppbuilderFile(doc)) {
          boolean firstLine = false;
          boolean methodLibSection = false;
          for (int i=0; i<doc.getNumberOfLines() - 1; i++) {
              try {
                IRegion region = doc.getLineInformation(i);
                    if (region.getLength() > 0) {
                      String text = doc.get(region.getOffset(), region.getLength());
                      if (firstLine == false) {
                          firstLine=true;
                          String[] tokens = text.split(" ");
                          if (tokens.length > 4) {
                              if (tokens[4].toUpperCase().startsWith(admtoken.toUpperCase())) { 
                                return true;
                              }
                            }
                          continue;
                        }
                      // Every suspend line is consumed here, and a later one without the library
                      // token leaves an already set flag unchanged.
                      if (text.indexOf(AB_SUSPEND) == 0) {
                          String[] tokens = text.split(" ");
                          if (tokens.length > 3) {
                              if (AB_METHOD_LIB_TOKEN.equals(tokens[3])) {
                                  methodLibSection=true;
                              }
                          } 
                          continue;
                      }
                      if (methodLibSection == false) {
                          continue;
                      }
                      
                      // in method-lib-section now, try to find expected file include
                      if (text.indexOf(admInclude) >= 0) {                          
                        return true;
                      }
                      if (text.indexOf(webInclude) >= 0) {                                                  
                        return true;
                      }
                      
                      // The include checks come first, so an include on the resume line itself
                      // still counts.
                      if (text.indexOf(AB_RESUME) == 0) {
                          // end of library section -  return
                          return false;
                      }
                    }
                } catch (BadLocationException e) {
            		return false;                    
                }
            }
      }
      return false;     
    } 
   
    public static boolean isDBAware(IDocument doc)
    {
        return readPreprocessorSection(doc, AB_DBAWARE);
    }  
      // looks for the DB-AWARE scoped-define in the preprocessor block of an ADM file
      public static boolean readPreprocessorSection(IDocument doc,String lbl)
      {
          // The lbl argument is ignored; matching always uses the DB-AWARE pattern, and the first
          // yes or no inside the preprocessor block decides the result.
          Pattern pattern = Pattern.compile(AB_DBAWARE_PATTERN);
          if (doc != null && isADMFile(doc)) {
              boolean preprocessorSection = false;
              for (int i=0; i<doc.getNumberOfLines() - 1; i++) {                
                  try {
                      IRegion region = doc.getLineInformation(i);
                      if (region.getLength() > 0) {
                          String text = doc.get(region.getOffset(), region.getLength());
                          if (preprocessorSection == false) {
                              if (text.startsWith(AB_PREPROCESSOR_BLOCK)) {                               
                                  preprocessorSection=true;
                                  continue;
                              }
                          }
                          if (preprocessorSection == false)
                              continue;
                            
                          // continue through preprocessor section looking for matching pattern
                          Matcher matcher = pattern.matcher(text);
                          // matches() needs the whole line to fit the pattern, so leading blanks
                          // or trailing text are not matched.
                          if (matcher.matches() && matcher.group(1).equalsIgnoreCase("YES")) {
                              // match found pattern "DB-AWARE yes"
                              return true;
                          }
                          else if (matcher.matches() && matcher.group(1).equalsIgnoreCase("NO")) {
                            // match found pattern "DB-AWARE no"
                            return false;
                          }
                          else if (text.indexOf(AB_RESUME) == 0) {
                              // end of preprocessor section -  return
                                return false;
                          }                        
                      }
                  } catch (BadLocationException e) {
              		return false;                    
                  }
              }
          }
          return false;        
      } 

    /**
     * AppBuilder output is recognised when the first non-empty line starts with &ANALYZE-SUSPEND
     * and a resume line appears before any further suspend line.
     */
    public static boolean isAppbuilderFile(IDocument doc)
    {
      if (doc != null) {
          boolean firstLine = false;
          for (int i=0; i<doc.getNumberOfLines() - 1; i++) {
              try {
                IRegion region = doc.getLineInformation(i);
                    if (region.getLength() > 0) {
                      String text = doc.get(region.getOffset(), region.getLength());
                      if (firstLine == false) {
                          firstLine = true;
                          if (text.indexOf(AB_SUSPEND) != 0) {
                            return false;
                          }
                        } else
                      if (text.indexOf(AB_RESUME) == 0) {
                        return true;
                      } else
                      if (text.indexOf(AB_SUSPEND) == 0) {
                        return false;
                      }
                    }
                } catch (BadLocationException e) {
            		return false;
                }
            }
        }
        return false;        
    }

    /**
     * Compute the path to the WRX file attached to this source file.<br>
     * First, the content of the source file is analyzed. If an <b>OCX binary</b> section is found with a user-defined file name,
     * it is used to determine the location (relative or absolute) of the output WRX file. If the file name is relative, the path to the
     * OpenEdge working directory of the application that embeds this file is computed and added to it. 
     * Typically, it results on a {@link IPath} instance with an absolute path.<br>
     * If there is no OCX binary section in the document, or no file name is found in this section, the WRX file is assumed to be located
     * besides the source file with the same name (except the file extension) and <code>.wrx</code> file extension.<br>
     * If the entry is not a file {@link IEditorInput} instance, then <code>null</code> is returned.
     * <p/>
     *  
     * Please note this method does not check that WRX file does exists.
     * 
     * @param oeproject open edge project, can be <code>null</code>
     * @param input entry
     * @param document document in the editor
     * @return a path to the (probably non existing) WRX file attached to this source file, or <code>null</code> .
     */
    public static IPath getWRXPath(IOpenEdgeProject oeproject, IEditorInput input, IDocument document)
    {
      if (document == null)
        return null;
      
      // look for the OCX + BINARY sections (create+init) 
      FindReplaceDocumentAdapter findAdapter = new FindReplaceDocumentAdapter(document);
      try {
        
        // Assert a section in the doc refers to OCXs
        IRegion startSection = findAdapter.find(0, OCXFile_OCX_CONTAINER_SECTION, true, false, false, false);
        // The custom file name is used only when it lies strictly between the OCX container header
        // and the end marker that follows it.
        boolean hasOCXs = startSection != null && startSection.getOffset() > -1;
        if (!hasOCXs)
          return null;
        
        IRegion endSection = findAdapter.find(startSection.getOffset(), OCXFile_OCX_CONTAINER_END_SECTION, true, false, false, false);
                
        // Is there a user defined file name?
        IRegion customOCXFileName = findAdapter.find(startSection.getOffset(), OCXFile_CUSTOM_FILENAME, true, false, false, false);
        if (endSection != null && customOCXFileName != null && customOCXFileName.getOffset() > startSection.getOffset() && customOCXFileName.getOffset() < endSection.getOffset()) {
          String data = document.get(customOCXFileName.getOffset(), endSection.getOffset() - customOCXFileName.getOffset());
          // get the file name
          int i = data.indexOf(" */");
          if (i != -1) {
            String fileName = data.substring(OCXFile_CUSTOM_FILENAME.length(), i);
            IPath path = new Path(fileName);
            if (path.isAbsolute()) {
              return path;
            }
            // compose with the AppBuilder generated app working directory
            if (oeproject != null) {
              // Relative names are resolved against the project's runtime working directory; with
              // no project or directory the result is null.
              IPath workingDirectory = oeproject.getRuntime().getConfiguration().getWorkingDirectory();
              if (workingDirectory != null) {
                path = workingDirectory.append(path);
                return path;
              } else {
                // no working directory, give up
                return null;
              }
            } else {
              // no open edge project, give up
              return null;
            }
          } else {
            // no end of the file name comment
            return null;
          }
        }
        
        IFile file = input instanceof IFileEditorInput ? ((IFileEditorInput)input).getFile() : null;
        if (file==null)
          return null;

        // return path added to the source file
        return file.getLocation().removeFileExtension().addFileExtension("wrx"); //NON-NLS-1 
      } catch (BadLocationException e) {
        return null;
      }
    }
    
    private static final String OCXFile_OCX_CONTAINER_SECTION = "/* **********************  Create OCX Containers  ********************** */";   //NON-NLS-1
    
    private static final String OCXFile_OCX_CONTAINER_END_SECTION = "&ANALYZE-RESUME /* End of _CREATE-DYNAMIC */"; //NON-NLS-1
    
    private static final String OCXFile_CUSTOM_FILENAME = "/* OCX BINARY:FILENAME is: ";

    private static final String AB_PROCEDURE_SETTINGS = "&ANALYZE-SUSPEND _PROCEDURE-SETTINGS";
    
    /*
     * Detect if WRX file is generated on default location, i.e. located next to the source file, with the same name, but a wrx extension.
     */
    public static boolean hasDefaultOCXFileName(IDocument document) 
    {
      if (document == null)
        return false;
      
      // look for the OCX + BINARY sections (create+init) 
      FindReplaceDocumentAdapter findAdapter = new FindReplaceDocumentAdapter(document);
      try {
        
        // Assert a section in the doc refers to OCXs
        IRegion startSection = findAdapter.find(0, OCXFile_OCX_CONTAINER_SECTION, true, false, false, false);
        if (startSection == null)
          return false;
        
        IRegion endSection = findAdapter.find(startSection.getOffset(), OCXFile_OCX_CONTAINER_END_SECTION, true, false, false, false);
                
        // Is there a user defined file name?
        IRegion customOCXFileName = findAdapter.find(startSection.getOffset(), OCXFile_CUSTOM_FILENAME, true, false, false, false);
        if (endSection != null && customOCXFileName != null && customOCXFileName.getOffset() > startSection.getOffset() && customOCXFileName.getOffset() < endSection.getOffset())
          return false;
        else
          return true;
        
        
      } catch (BadLocationException e) {
        return false;
      }
    }
    
   public static IOpenEdgeProject getOpenEdgeProject(IEditorInput input)
   {
      if (input instanceof IFileEditorInput) {
         IProject project = ((IFileEditorInput)input).getFile().getProject();
         if (project != null) {
            return OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(project);
         }
      }
      return null;
   }
}
