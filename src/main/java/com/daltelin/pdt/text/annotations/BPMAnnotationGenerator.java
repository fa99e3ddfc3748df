/*
 * Adds or updates BPM export annotations in a workspace source file given by its file-system path.
 * generate parses the file, from an open editor when there is one, and builds a file-level main
 * annotation. When a procedure or function name is given, it also builds a per-routine annotation,
 * with AnnotationTextChanges producing the edits. The edits go into one MultiTextEdit that
 * updateFileContent applies through the file buffer, committing to disk only when no editor has
 * the file open. When the routine comes from an include file, generate updates the current file
 * and then reruns itself on that include.
 */
package com.daltelin.pdt.text.annotations;

import com.daltelin.core.runtime.IPropath;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.editor.OETextEditor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;

public class BPMAnnotationGenerator
{
    /**
     * File-level annotation text. generate passes it to getBPMAnnotation to find an existing main
     * annotation and, for a procedure or function target, rewrites its executionMode to single-run
     * before writing.
     */
    public static final String MAIN_ANNOT = "@openapi.openedge.export FILE(type=\"BPM\", operationName=\"%FILENAME%\", useReturnValue=\"false\", writeDataSetBeforeImage=\"false\", executionMode=\"external\").";
    
    /**
     * Per-routine annotation text, used both to find an existing routine annotation and as its
     * replacement or new text.
     */
    public static final String PROC_ANNOT = "@openapi.openedge.export(type=\"BPM\", operationName=\"%FILENAME%_%PROCNAME%\", useReturnValue=\"false\", writeDataSetBeforeImage=\"false\").";
    
    
    /**
     * Absolute file-system path; generate overwrites it with an include file's name before
     * recursing, so the object then refers to that file.
     */
    private String fileName;
    private String ipName;
    /**
     * With isUDF, selects whether ipName is looked up among procedures or function
     * implementations; if both are set, procedures win.
     */
    private boolean isIP;
    @SuppressWarnings("unused")
    private int offset;
    private boolean isUDF;

    public BPMAnnotationGenerator(String fileName, String ipName, boolean isIP, boolean isUDF, int offset )
    {
        this.fileName = fileName;
        this.ipName       = ipName;
        this.isIP         = isIP;
        this.isUDF        = isUDF;
        this.offset       = offset;
    }
    
    /**
     * Checks the declared procedure based on the selection and generates annotations for that.
     */
    public void generate()
    {
        // getFileForLocation maps a file-system location to a workspace file and gives null when
        // it lies outside the workspace.
        IFile file = ResourcesPlugin.getWorkspace().getRoot().getFileForLocation(new Path(fileName));

        if (file == null) { return; } // FILE NOT FOUND

        if (file.isReadOnly()) { return; } // READ ONLY FILE
        
        ICompilationUnit cu = getCompilationUnit( file );

        if (cu == null) { return; }//CAN NOT GET AST TREE
        
        IPath fullPath = file.getFullPath();

        ITextFileBuffer textFileBuffer = null;
        try
        {
            // The buffer obtained here is released by AnnotationUtil.disconnect on each later exit
            // path, and the edits below are computed against its document.
            textFileBuffer = AnnotationUtil.getFileBuffer(fullPath);
        }
        catch (CoreException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }

        if(textFileBuffer==null) { return; }//CAN NOT GET DOCUMENT

        IDocument document = textFileBuffer.getDocument();

        // New annotation lines end with the document's own delimiter so they stay on separate
        // lines.
        String lineDelemeter = TextUtilities.getDefaultLineDelimiter(document);
        
        com.daltelin.pdt.core.ast.Annotation annotation = null;
        String mainAnnot = MAIN_ANNOT;
        try
        {
            annotation = this.getBPMAnnotation(MAIN_ANNOT, cu);
            
            // A main annotation reached through an include is treated as absent, so a new one is
            // written into this file rather than editing the include.
            if(annotation !=null && annotation.getIncludeToken() !=null)
                annotation = null;
            
            if (annotation != null)
            {
                // For a procedure or function target, executionMode becomes single-run, whether
                // the text is rebuilt from the existing annotation or from MAIN_ANNOT. Otherwise
                // mainAnnot stays MAIN_ANNOT and replaces any existing main annotation as it is.
                if(isIP || isUDF)
                {
                    Map<String, String> attributes = annotation.getAttributes();
                    attributes.put("executionMode", "single-run");
                    mainAnnot = AnnotationUtil.generateText(annotation); 
                }
            }
            else if(isIP || isUDF)
            {
                com.daltelin.pdt.core.ast.Annotation createAnnotation = AnnotationUtil.createAnnotation(mainAnnot);
                Map<String, String> attributes = createAnnotation.getAttributes();
                attributes.put("executionMode", "single-run");
                mainAnnot = AnnotationUtil.generateText(createAnnotation);
            }
      
        }
        catch (AnnotationException e)
        {
            // A parse failure aborts before any edit is built, releasing the buffer first.
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            AnnotationUtil.disconnect(fullPath);
            return;
        }
        
        //If .w file, open for definitions comment
        boolean isWFile = isGUIFIle(file);

        MultiTextEdit mEdit = null;
        AnnotationTextChanges diffStrings = new AnnotationTextChanges();
        
        // Include (.i) files get no main annotation and mEdit stays null, so only a routine
        // annotation can be applied to them.
        if(!"i".equals(fullPath.getFileExtension()))
        {    
            if(annotation!=null)
            {
                mEdit = diffStrings.replace(annotation, mainAnnot);     
                
            }
            else
            {
                mEdit = diffStrings.write(document, cu, mainAnnot+lineDelemeter, isWFile,true);
            }
        }    


        IASTNode node = null;
        if( isIP && (ipName != null))
        {
            // The loop continues after a hit, so with duplicate names the last declaration is
            // used.
            for (ProcedureDeclaration pDecl : cu.getProcedures())
            {
                if(ipName.equals(pDecl.getName()))
                    node = pDecl;
            }
        }
        else if (isUDF && (ipName != null))
        {
            for (FunctionDeclaration fDecl : cu.getFunctionImpls())
            {
                if(ipName.equals(fDecl.getName()))
                    node = fDecl;
            }
        }
        
       
        
        MultiTextEdit detailEdit = null;
        if(node != null)
        {
            // The routine lives in an include file. This file's main edit is applied and its
            // buffer released, then generate restarts on the include file named by the node and
            // repeats the whole process there.
            if (node.getIncludeToken() != null)
            {    
            	try
                {
                    if(mEdit!=null)
                        updateFileContent(file,mEdit);
                    
                }
                catch (CoreException e)
                {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                    return;
                }
            	finally
            	{
            	    AnnotationUtil.disconnect(file.getFullPath());  
            	}
            	
            	fileName = node.getFileName();
                generate();
                
                return;
            }        

            try
            {
                com.daltelin.pdt.core.ast.Annotation detailAnnotation = this.getBPMAnnotation(PROC_ANNOT,node);

                if (detailAnnotation != null)
                {
                    // An existing routine annotation is replaced by PROC_ANNOT in full, so
                    // attribute values it held are not carried over.
                    detailEdit = diffStrings.replace(detailAnnotation,PROC_ANNOT);
                }
                else
                {
                    detailEdit = diffStrings.write(document, node, PROC_ANNOT
                            +lineDelemeter, isWFile,false);

                }

                // Both edits go into one MultiTextEdit so their offsets, computed against the
                // unchanged document, stay valid; applied one after the other, the first would
                // shift the second.
                if(mEdit !=null)
                {
                    mEdit.addChild(detailEdit);
                	updateFileContent(file,mEdit);
                }
                else
                {
                	updateFileContent(file,detailEdit);
                }
            }
            catch (AnnotationException e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                return;
            }
            catch (CoreException e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                return;
            }
            finally
            {
                AnnotationUtil.disconnect(file.getFullPath());  
            }
        }
        else
        {
        	// No routine target, or the name was not found: only the main edit, if any, is
        	// applied.
        	try
            {
        	    if(mEdit!=null)
        	        updateFileContent(file,mEdit);
               
            }
            catch (CoreException e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                return;
            }
        	finally
        	{
        	    AnnotationUtil.disconnect(file.getFullPath());     
        	}
        }
    }
       
    /**
     * Gets the ast tree for file either from already open in editor and if file not open 
     * then create ast tree.
     * @param iFile  {@link IFile} for which we want to get compilation unit.
     * @return ast tree {@link ICompilationUnit}
     */
    private ICompilationUnit getCompilationUnit( IFile iFile )
    {
        OETextEditor[] editors = OEutil.getOpenOETextEditors();
        ICompilationUnit compilationUnit = null;
        // An open editor's document is preferred, so the AST reflects unsaved changes and the edit
        // offsets match what the editor holds.
        for ( OETextEditor editor : editors )
        {
            IEditorInput editorInput = editor.getEditorInput();
            if ( editorInput instanceof IFileEditorInput )
            {
                IFile file = ((IFileEditorInput) editorInput).getFile();
                if ( file.equals( iFile ) )
                {
                    IDocument document = editor.getDocument();
                    // -1: no modification stamp
                    compilationUnit = ASTManager.getASTManager()
                            .getAST( document, -1L);
                    break;
                }
            }
        }

        if ( compilationUnit == null )
        {
            try
            {
                IPropath propath = null;
                // The propath stays null when no project model is found for the file.
                IOpenEdgeProject oeProj = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject( iFile );
                if ( oeProj != null )
                {
                    propath = oeProj.getPropath();
                }
                ITextFileBuffer fileBuffer = AnnotationUtil.getFileBuffer( iFile.getFullPath() );
                IDocument document = fileBuffer.getDocument();
                compilationUnit = ASTManager.getASTManager().createAST( document,
                        new PropathASTContext( propath ), new NullProgressMonitor(),
                        1, 1 );
            }
            catch ( CoreException e )
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                return null;
            }
            finally{
                // Released here because only the AST is kept; generate gets its own buffer later.
                AnnotationUtil.disconnect(iFile.getFullPath());
            }
        }
        return compilationUnit;
    
    }
    
   
    public void updateFileContent(IFile file, MultiTextEdit multiTextEdit)
            throws CoreException
    {
        // Whether an editor has the file open decides if the change is also written to disk.
        boolean fileOpendInEditor = OEutil.isOpenInEditor(file);
        updateFileContent(file.getFullPath(), multiTextEdit, fileOpendInEditor );
    }

    private void updateFileContent(IPath workspaceFilePath, MultiTextEdit multiTextEdit,
            boolean isOpeninEditor) throws CoreException
    {
        ITextFileBuffer textFileBuffer = AnnotationUtil.getFileBuffer(workspaceFilePath);
        DocumentRewriteSession session = null;        
        IDocument document = null;
        if(textFileBuffer != null)
            document = textFileBuffer.getDocument();
        if (document instanceof IDocumentExtension4)
        {
            IDocumentExtension4 extension = (IDocumentExtension4) document;
            // A sequential rewrite session groups the edit's changes on the document and is closed
            // in finally even when apply fails.
            session = extension.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
        }
        try
        {
            multiTextEdit.apply(document);
            
            // With an editor open, the change stays unsaved in the shared buffer that the editor
            // shows; otherwise it is committed, overwriting the file on disk.
            if (!isOpeninEditor)
            {
                textFileBuffer.commit(new NullProgressMonitor(), true);
            }
            CorePdtUtil.console("Added annotation to " +  workspaceFilePath.lastSegment());
        }
        catch (MalformedTreeException e)
        {
            // Edit errors are only logged, so the caller sees no exception and the console message
            // is skipped.
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        catch (BadLocationException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        finally
        {
            if (session != null)
            {
                IDocumentExtension4 extension = (IDocumentExtension4) document;
                extension.stopRewriteSession(session);
            }
            
            // Releases the buffer from this method's own getFileBuffer call.
            AnnotationUtil.disconnect(workspaceFilePath);  
        }
    }
    /**
     * Finds the first BPM annotation of the given element matching the annotation text.
     * 
     * @param detailText
     * @param element
     * @return the matching annotation, or null
     * @throws AnnotationException
     */
    private com.daltelin.pdt.core.ast.Annotation getBPMAnnotation(String detailText, IASTNode element)
    throws AnnotationException
    {
        // Only annotations whose type attribute is BPM are considered.
        Map<String, String> keyValues = new HashMap<>();
        keyValues.put("type","BPM");
        return AnnotationUtil.getFirstAnnotationByNameAndAttributes(element, detailText, keyValues);
    }
    /**
     * @param file
     * @return true if the file has the .w extension
     */
    private boolean isGUIFIle( IFile file )
    {
        boolean isWFile = false;
        
        // The comparison ignores case, so .W files also count.
        if("w".equalsIgnoreCase(file.getFileExtension())) 
        {
            isWFile = true;         
        }
        return isWFile;
    }

}
