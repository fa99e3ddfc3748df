/*
 * Static helpers for the editor plugin, with no fields and no shared state. They find open OE
 * editors and workspace files, resolve charsets, and read or write file contents. They also fetch
 * or build ASTs, classify AST nodes as ABL keywords, start compiles and syntax checks, and
 * assemble default propath entries. Several helpers build on each other: getOETextEditor,
 * getEditor and isDirty all scan getOpenOETextEditors, while getFileContents and saveToFile depend
 * on getCharset. isKeyWordNode leans on isHandleVariable and searchIntArray. File buffers obtained
 * through AnnotationUtil.getFileBuffer are released with AnnotationUtil.disconnect in finally
 * blocks.
 */
package com.daltelin.pdt.text;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.reflect.DebugBlock;
import com.daltelin.core.reflect.RCodeObject;
import com.daltelin.core.reflect.RCodeReadException;
import com.daltelin.core.runtime.IPropath;
import com.daltelin.core.runtime.Propath;
import com.daltelin.core.util.CoreUtil;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.Stats;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.IASTKeywordGroups;
import com.daltelin.pdt.core.ast.IASTManager;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.Keywords;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.QueryDeclaration;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclaration;
import com.daltelin.pdt.core.ast.Widget;
import com.daltelin.pdt.core.ast.internal.CompilationUnit;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.ISymbol;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.core.multiver.MultipleVersionInfoManager;
import com.daltelin.pdt.core.runtime.FgJob;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.PropathEnvironmentEntry;
import com.daltelin.pdt.project.PropathPlatformEntry;
import com.daltelin.pdt.project.builder.CompileJob;
import com.daltelin.pdt.project.builder.CompileJobManager;
import com.daltelin.pdt.project.builder.CompileUnit;
import com.daltelin.pdt.project.builder.CompilerMessage;
import com.daltelin.pdt.project.builder.ICompilerMessage;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.annotations.AnnotationUtil;
import com.daltelin.pdt.text.dialogs.OEProjectSelectionDialog;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.editor.ProjectASTContext;
import com.daltelin.pdt.text.editor.compare.ABLContext;
import com.daltelin.pdt.text.launch.Messages;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.refactor.DocTextChange;
import com.daltelin.pdt.text.refactor.DocumentUtilities;
import com.daltelin.pdt.text.refactor.KeywordCasingChangeGatherer;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.sourceforge.sqlexplorer.plugin.SQLExplorerPlugin;
import net.sourceforge.sqlexplorer.plugin.views.DBView;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IFileEditorMapping;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.BuildAction;
import org.eclipse.ui.actions.GlobalBuildAction;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

@SuppressWarnings("restriction")
public class OEutil {

	/**
	 * Sets the status line text of the view identified by viewId. The lookup and update are
	 * wrapped in an FgJob that is scheduled, not run directly by this call. Each step stops
	 * quietly on null: no active page, no reference to the view, a view part not yet created
	 * (getView(false) does not create it), or no view site.
	 */
	public static void setStatusMessage(String title, final String viewId, final String msg ) {
		FgJob job = new FgJob(title, new Runnable() {

			public void run() {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				if (page != null) {
					IViewReference vr = page.findViewReference(viewId);
					if (vr != null) {
						IViewPart viewPart = vr.getView(false);
						if (viewPart != null) {
							IViewSite viewSite = viewPart.getViewSite();
							if (viewSite != null)
								viewSite.getActionBars().getStatusLineManager().setMessage(msg);
						}
					}
				}
			}
		});
		job.schedule();
	}

	/**
	 * Resolves against the project held by OECommonServicesPlugin. The two-argument form lets the
	 * caller choose the project, and refreshFile passes null there.
	 */
	public static IResource file2resource(String file) {
		return OEProjectUtil.file2resource(OECommonServicesPlugin.getProject(), file);
	}

	public static IResource file2resource(IProject project, String fileName) {
		return OEProjectUtil.file2resource(project, fileName);
	}

	/**
	 * Walks from the resource itself up through its parents and answers true at the first linked
	 * one. When getParent finally yields null with no linked resource met, the answer is false.
	 */
	private static boolean isResourceLinked(IResource resource) {
		boolean linked = false;
		for( IResource parent = resource;
			 parent != null; ) {
			if (parent.isLinked()) {
				linked = true;
				parent = null;
			} else {
				parent = parent.getParent();
			}
		}
		return linked;
	}

	/**
	 * Returns the relative include file names stored in the debug block of a compiled r-code file.
	 * Returns null when the r-code has no debug block, or when reading fails, in which case the
	 * exception is logged. The RCodeObject is disposed in the finally block on every path,
	 * including the early return.
	 */
	public static String[] parseFileList(IPath rcodePath) {
    	String[] relativeIncludeFiles = null;
    	RCodeObject rcode = null;		
		try {			
			rcode = new RCodeObject(rcodePath.toFile());
			DebugBlock debug = rcode.getDebug(false);
			if( debug == null ) {
				return null; // no debug information in the r-code
			}
			relativeIncludeFiles = debug.getRelativeIncludeFiles();
		} 
		catch (IOException | RCodeReadException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		} finally {
			if (rcode!=null) {
				rcode.dispose();
			}
			rcode = null;
		}
		return relativeIncludeFiles;
    }
	

    public static File getPluginFile(String pluginId, String relativePath) {
		return CoreUtil.getPluginFile(pluginId, relativePath);
	}

	/**
	 * Picks the project to work on: the project of the resource from OECommonServicesPlugin if
	 * there is one, else the single open workspace project with the progress nature. For example,
	 * with two such open projects cnt is 2, project is reset to null and the selection dialog
	 * opens; OK returns the named project and cancel returns null. With no such project, null is
	 * returned without a dialog.
	 */
	public static IProject getProjectSelection() {
        IResource resource = OECommonServicesPlugin.getProject();
        IProject project = null;
        int cnt = 0;
        if( resource != null ) {
        	project = resource.getProject();
        }
        if( project == null ) {
            // look for a single open OpenEdge project in the workspace
            IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
            IProject[] projectArray = root.getProjects();
            try {
                for (int i = 0; i < projectArray.length; i++) {
                    if ((projectArray[i].isOpen()) && (projectArray[i].hasNature("com.daltelin.pdt.text.progressNature"))) {
                        cnt++;
                        project = projectArray[i];
                    }
                }

            } catch (Exception e) {
                // If a nature check throws, project is cleared but cnt keeps what was already
                // counted, so a nonzero count still leads to the dialog.
                project = null;
            }
            if (cnt != 1) {
                project = null;
            }
            // more than one candidate: let the user choose
            if ( project == null && cnt != 0 ) {
            	OEProjectSelectionDialog dialog = new OEProjectSelectionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
            	if ( dialog.open() == IDialogConstants.OK_ID ) {
    				project = root.getProject(dialog.getProjectName());
    			}
            }
        }
        return project;
	}
	
    /**
     * Closed or missing projects count as not OpenEdge, and a CoreException from the nature lookup
     * also yields false.
     */
    public static boolean isOpenEdgeProject(IProject project) {
    	if (project.isAccessible()) {
    		try {
    			return project.hasNature("com.daltelin.pdt.text.progressNature");
    		} catch (CoreException e) {
    			// ignore
    		}
    	}
    	return false;
    }
    

    /**
     * Keeps only the OETextEditor instances among the open text editors, in the order
     * OEProjectUtil returns them. The result is an empty array, not null, when none are open.
     */
    public static OETextEditor[] getOpenOETextEditors() {
		List<OETextEditor> editors = new ArrayList<OETextEditor>();
		
		ITextEditor[] textEditors = OEProjectUtil.getOpenTextEditors();
		for (ITextEditor textEditor : textEditors) {
			if (textEditor instanceof OETextEditor) {
				editors.add( (OETextEditor)textEditor );
			}
		}
		return editors.toArray(new OETextEditor[editors.size()]);
	}

	/**
	 * A null project passes a null version string to MultipleVersionInfoManager instead of failing
	 * here; getReturnTypes below follows the same rule.
	 */
	public static String[] getDataTypes(OEProject oeProject) {
		String stringVersion = oeProject != null ? oeProject.getProversion().getVersion() : null;
		return MultipleVersionInfoManager.getInstance().getDataTypes(stringVersion);
	}

	public static String[] getReturnTypes(OEProject oeProject) { 
		String stringVersion = oeProject != null ? oeProject.getProversion().getVersion() : null;
		return MultipleVersionInfoManager.getInstance().getReturnTypes(stringVersion);
	}

	/**
	 * Builds before a launch when the debug UI preference for build-before-launch is on, then
	 * blocks until the manual build job family finishes. Cancellation or interruption of that wait
	 * is swallowed. When save-all is not set the global build runs; otherwise the BuildAction
	 * runs. With the preference off nothing is built and nothing waits.
	 */
	public static void saveBuildPreferenceActions() {
		// if the save all preference is not set, go with the global build
		IPreferenceStore store = DebugUITools.getPreferenceStore();
		IWorkbench workbench = PlatformUI.getWorkbench();
		BuildAction build = new BuildAction(workbench.getActiveWorkbenchWindow().getShell(),
				IncrementalProjectBuilder.INCREMENTAL_BUILD);
		// The BuildAction is given every workspace project as its selection, so its run covers all
		// of them.
		build.selectionChanged(new StructuredSelection(ResourcesPlugin.getWorkspace().getRoot().getProjects()));

		GlobalBuildAction globalAction = new GlobalBuildAction(workbench.getActiveWorkbenchWindow(),
				IncrementalProjectBuilder.INCREMENTAL_BUILD);

		IProject [] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		Collection<IProject> colProjects  = new ArrayList<IProject>();
		for (int i = 0; i < projects.length; i++) {
				colProjects.add(projects[i]);
		}

		boolean buildbeforeFlag = store.getBoolean(IDebugUIConstants.PREF_BUILD_BEFORE_LAUNCH);
		if(buildbeforeFlag && ! BuildAction.isSaveAllSet())
		{
			// run the global build
			globalAction.doBuild();
		}
		else if(buildbeforeFlag && BuildAction.isSaveAllSet())
		{
			// run the build on the selected projects
			build.run();
		}
		try {
			if (buildbeforeFlag) {
				Job.getJobManager().join( ResourcesPlugin.FAMILY_MANUAL_BUILD,
						new NullProgressMonitor() ); // wait for the manual build to finish
			}
		} catch (OperationCanceledException oce)
		{ }
		catch (InterruptedException e)
		{ }
	}

	
	public static Set<String> getOESupportedExtensions()
	{
		Set<String> supportedExtensions =  new HashSet<String>();
		
		// Extensions come from two sources merged into one set. The first is editor mappings that
		// have any editor whose id starts with the plugin prefix. The second is the file extension
		// specs of content types whose id has that prefix.
		IFileEditorMapping[] array = PlatformUI.getWorkbench().getEditorRegistry().getFileEditorMappings();
		IContentType[] contentTypes = Platform.getContentTypeManager().getAllContentTypes();
		for (int i = 0; i < array.length; i++) {
			IFileEditorMapping mapping = array[i];
			IEditorDescriptor[] editors = mapping.getEditors();
			for (IEditorDescriptor descriptor : editors)
			{
				if(descriptor.getId().startsWith("com.daltelin.pdt.text"))
				{
					supportedExtensions.add(mapping.getExtension());
				}
			}
		}
		for (int i = 0; i < contentTypes.length; i++) {

			if(contentTypes[i].getId().startsWith("com.daltelin.pdt.text"))
			{
				String[] specs = contentTypes[i].getFileSpecs(IContentType.FILE_EXTENSION_SPEC);

				for (int j = 0; j < specs.length; j++) {

					if( !supportedExtensions.contains(specs[j]) ) {
						supportedExtensions.add( specs[j] );
					}

				}
			}
		}

		return supportedExtensions;

	}
	
	/**
	 * Matches by adapting each open OE editor's input to IResource, so inputs that are not
	 * IFileEditorInput can still match. Returns null when no open OE editor shows the file.
	 */
	public static IEditorPart getEditor(IFile ifile) {

	    for (OETextEditor editor : OEutil.getOpenOETextEditors()) {
	        IEditorInput editorInput = editor.getEditorInput();
	        if (editorInput != null) {
	            IResource resource = editorInput.getAdapter(IResource.class);
	            if (resource != null && resource instanceof IFile && ((IFile) resource).equals(ifile)) {
	                return editor;
	            }
	        }
	    }
	    return null;
	}
	
	 /**
	  * True exactly when getOETextEditor finds an open OE editor whose file input equals ifile.
	  */
	 public static boolean isOpenInEditor(IFile ifile) {
	        OETextEditor ote = getOETextEditor(ifile);
	        return (ote == null) ? false : true;
	 }
	    
	 public static boolean isOpenInEditor(String filePath) {
		 	// Compares the given file system path with the location URI path of each open OE
		 	// editor's resource. Null or empty input returns false before any editor is checked,
		 	// and editors whose input does not adapt to IResource are skipped.
		 	if( !CorePdtUtil.isNotEmptyOrNull(filePath) ) {
		 		return false;
		 	}
		 
	        IPath fileIPath = new Path(filePath);
	        boolean openEditor = false;
	        if(filePath != null) {
	            for (OETextEditor editor : getOpenOETextEditors()) {
	                IResource resource = editor.getEditorInput().getAdapter(IResource.class);
	                if (resource != null) {
	                	 IPath path = new Path(resource.getLocationURI().getPath());
	                     if(path.equals(fileIPath)){
		                	 openEditor = true;
		                	 break;
	                     }
	                }
	            }
	        }
	        return openEditor;

	 }
	 
	 /**
	  * Only OE editors are consulted, so a file not open in one is reported as not dirty.
	  */
	 public static boolean isDirty(IFile ifile) {
	        OETextEditor ote = getOETextEditor(ifile);
	        return ote == null ? false : ote.isDirty();
	    }

	    /**
	     * Only editors whose input is an IFileEditorInput are compared. The first whose file
	     * equals ifile is returned, and null when none match or no OE editor is open.
	     */
	    public static OETextEditor getOETextEditor(IFile ifile) {
	        OETextEditor[] editors = OEutil.getOpenOETextEditors();
	        if (editors != null && editors.length > 0) {
	            for (OETextEditor editor : editors) {
	                if (editor.getEditorInput() instanceof IFileEditorInput) {
	                    if (((IFileEditorInput) editor.getEditorInput()).getFile().equals(ifile)) {
	                        return editor;
	                    }
	                }
	            }
	            return null;
	        } else {
	            return null;
	        }
	    }
	    
	    /**
	     * Charset resolution is delegated to getCharset with the editor's own input and document
	     * provider.
	     */
	    public static String getEditorCharset(ITextEditor editor) {
	        IEditorInput editorInput = editor.getEditorInput();
	        IDocumentProvider docProvider = editor.getDocumentProvider();
	        return getCharset(editorInput, docProvider);
	    }
	    
	    /**
	     * get the saved file contents based on the charset of the file
	     */
	    public static String getFileContents(IFileEditorInput editorInput, IDocumentProvider docProvider) throws IOException {
	        String charSet = getCharset(editorInput, docProvider);
	        String fileName = editorInput.getFile().getLocation().toOSString();
	        return getFileContents(fileName, charSet);
	    }

	    /**
	     * get the file contents based on the charset specified
	     */
	    public static String getFileContents(String fileName, String fEncoding) throws IOException {
	        RandomAccessFile randomFile = null;
	        // The byte buffer is sized from the file length at the time of the call, then decoded
	        // with fEncoding. An unknown encoding name raises UnsupportedEncodingException, which
	        // is an IOException. The file is closed in finally, and a failure to close is ignored.
	        byte[] fileBytes = new byte[(int)new File(fileName).length()];
	        try {
	            randomFile = new RandomAccessFile(fileName, "r");
	            randomFile.read(fileBytes);
	            return new String(fileBytes, fEncoding);
	        } finally {
	            try {
	                if (randomFile != null) {
	                    randomFile.close();
	                }
	            } catch (IOException e) {
	            }
	        }
	    }

	    /**
	     * get the charset to be used to encode or decode the contents
	     * of a file
	     */
	    public static String getCharset(IEditorInput editorInput, IDocumentProvider docProvider) {
	        String fEncoding = null;
	        // For a FileEditorInput the charset set explicitly on the file is tried first, then
	        // getCharset(), which also considers inherited and default settings. A CoreException
	        // leaves the value null.
	        if (editorInput instanceof FileEditorInput) {
	            IFile file = ((FileEditorInput)editorInput).getFile();
	            try {
	                fEncoding = file.getCharset(false);
	                if (fEncoding == null) {
	                    fEncoding = file.getCharset();
	                }
	            } catch (CoreException e) {
	            }
	        } else {
	            // Other inputs take the default charset of their content type, when OEProjectUtil
	            // finds one.
	            IContentType contentType = null;
	            try {
	                contentType = OEProjectUtil.getContentType(editorInput, docProvider);
	            } catch (CoreException e) {
	            }
	            if (contentType != null) {
	                fEncoding = contentType.getDefaultCharset();
	            }
	        }
	        // The last fallback is the file buffer manager's default encoding. The result can
	        // still be null, which saveToFile handles by writing with FileWriter.
	        if (fEncoding == null) {
	            ITextFileBufferManager fManager = FileBuffers.getTextFileBufferManager();
	            if (fManager != null) {
	                fEncoding = fManager.getDefaultEncoding();
	            }
	        }
	        return fEncoding;
	    }
	    
	    
	    /**
	     * True only when both arguments are non-null and the project's code model returns a type
	     * for that class name.
	     */
	    public static boolean hasTypeInformation(String className, IOpenEdgeProject oeproject){
			if (className != null && oeproject != null) {
				ICodeModel codeModel = oeproject.getCodeModel();
				ITypeInfo type = codeModel.getType(className);
				if (type != null) {
					return true;
				}
				return false;
			}
			return false;
		}
	    
	    /**
	     * Answers whether a given compilation unit represents an interface
	     * 
	     * @param cu Compilation unit to analyze
	     * @return true if a compilation unit is a interface definition
	     */
	    public static boolean isInterface(ICompilationUnit cu) 
	    {
	    	// With Java assertions enabled a null cu fails here; with them disabled the null check
	    	// below returns false.
	    	assert cu != null;
	    	if (cu == null) {
	    		return false;
	    	}
	    	
	    	TypeDeclaration type = cu.getTypeDeclaration();
	    	if (type == null) {
	    		return false;
	    	}
	    	
	    	// Type INTERFACE among the first-level children of the type declaration is taken to mark an
	    	// interface.
	    	if (type.getChildFirstLevel(ProgressParserTokenTypes.INTERFACE) != null) {
	    		return true;
	    	}
	    	return false;
	    }
	    
	    /**
	     * Returns null when there is no active window or no active page.
	     */
	    public static IWorkbenchPart getActiveWorkbenchPart() {
	        IWorkbench workbench = PlatformUI.getWorkbench();
	        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
	        if (window != null) {
	            IWorkbenchPage page = window.getActivePage();
	            if (page != null) {
	                return page.getActivePart();
	            }
	        }
	        return null;
	    }
	    
	    public static IFile findFileForLocation(IProject suggestedProject, IPath path) {
	    		return OEProjectUtil.findFileForLocation (suggestedProject, path);
	    }
	    /**
	     * Check for invalid nodes, like Non-standard Name node
	     * @param node The node to check whether it is valid or not
	     */
	    public static boolean isValidNode(IASTNode node) {
	        // A node is rejected when it is null, when its start position is negative, or when its
	        // text is the non-standard name placeholder. Every other node counts as valid.
	        if (node == null) {
	            return false;
	        }

	        if (node.getStartPosition() < 0) {
	            return false;
	        }
	        
	        if (node.toString().equals("<Non-standard name>")) {
	        	return false;
	        }

	        return (true);
	    }
	    
	    public static boolean isReservedKeyword(String name) {
	    	return HelpPlugin.getDefault().getHelpManager().isReservedKeyword(name);
	    }
	    
	    /**
	     * Decides whether an AST node is treated as an ABL keyword. Checks run in a fixed order
	     * and the first that applies decides: label nodes, then widgets and identifiers by
	     * delegation, pseudo-functions, parameter-mode parents, event lists, identifier contexts,
	     * plain identifiers, and finally the NON_KEYWORDS type list.
	     */
	    public static boolean isKeyWordNode(IASTNode node)
	    {
	    	if( node == null )
	    	{
	    		return false;
	    	}
	    	
	    	// Nodes of types LABEL__REF and BLOCK__LABEL are never keywords.
	    	if( node.getType() == ProgressParserTokenTypes.LABEL__REF || node.getType() == ProgressParserTokenTypes.BLOCK__LABEL )
	    	{
	    		return false;
	    	}
	    	
	    	// A widget is judged by its identifier and an identifier by its first child, so the
	    	// decision is made on the underlying token node. A widget or identifier without that
	    	// node is not a keyword.
	    	if( node instanceof Widget )
	    	{
	    		Widget widget = (Widget)node;
	    		Identifier widgetid = widget.getIdentifier();
	    		
	    		if( widgetid != null )
	    		{
	    			return OEutil.isKeyWordNode( widgetid );
	    		}
	    	
	    		return false;
	    	}
	    	
	    	if( node instanceof Identifier )
	    	{
	    		Identifier idf = (Identifier)node;
	    		IASTNode firstChild = idf.getFirstChild1();
	    		
	    		if( firstChild != null )
	    		{
	    			return OEutil.isKeyWordNode( firstChild );
	    		}
	    		
	    		return false;
	    	}
	    	
	    	int nodeType = node.getType();
	    	// Pseudo-function nodes are excluded before any parent checks.
	    	if( nodeType == ProgressParserTokenTypes.PSEUDO__FUNCTION )
	    	{
	    		return false;
	    	}
	    	
	    	// a node directly under one of these parent types is not an ABL keyword
	    	IASTNode parent = node.getParent();
	    	if( parent != null )
	    	{
	    		int parentType = parent.getType();
	    		// A node directly under a parent of type OUTPUT, INPUT or INPUT__OUTPUT is not a keyword.
	    		if( parentType == ProgressParserTokenTypes.OUTPUT || parentType == ProgressParserTokenTypes.INPUT 
	    				|| parentType == ProgressParserTokenTypes.INPUT__OUTPUT )
	    		{
	    			return false;
	    		}
	    	}
	    	
	    	HelpManager helpManager = HelpPlugin.getDefault().getHelpManager();
	    	
	    	String nodeName = node.getName();
	    	// Directly under a type-EVENT__LIST parent, only event names count as keywords.
	    	if( parent != null && parent.getType() == ProgressParserTokenTypes.EVENT__LIST )
	    	{
	    		return helpManager.isEventName( nodeName );
	    	}
	    	
	    	// Walks up to the nearest compilation unit or a node of type IDENTIFIER or IDENTIFIER__EXTENDED; the checks
	    	// below depend on which of these stopped the walk. If the root is reached first,
	    	// parent ends as null and the identifier branch is skipped.
	    	while( parent != null )
	    	{
	    		if( parent instanceof ICompilationUnit || parent.getType() == ProgressParserTokenTypes.IDENTIFIER 
	    				|| parent.getType() == ProgressParserTokenTypes.IDENTIFIER__EXTENDED )
	    		{
	    			break;
	    		}
	    		parent = parent.getParent();
	    	}
	    	
	    	// Only reached when the upward walk stopped at an Identifier node; the checks below
	    	// look at what precedes that identifier.
	    	if( parent instanceof Identifier )
	    	{
	    		IASTNode prev = parent.getPrevSibling();
	    		
	    		if( prev != null )
	    		{
	    			// A type-SYSTEM__HANDLE previous sibling counts as a keyword context unless its first
	    			// child is one of the three excluded types.
	    			if( prev.getType() == ProgressParserTokenTypes.SYSTEM__HANDLE )
	    			{
	    				IASTNode hdltype = prev.getFirstChild1();
	    				if( hdltype != null && hdltype.getType() != ProgressParserTokenTypes.THIS__OBJECT 
	    						&& hdltype.getType() != ProgressParserTokenTypes.SUPER &&
	    						hdltype.getType() != ProgressParserTokenTypes.SELF )
	    				{
	    					return true;
	    				}
	    			}
	    			else if( isHandleVariable( prev ) )
	    			{
	    				// When prev is a handle-typed symbol, the node counts only if HelpManager
	    				// knows its name as a built-in attribute or method.
	    				return helpManager.isBuiltInAttributeOrMethod( nodeName );
	    			}
	    		}
	    		else
	    		{
	    			// With no previous sibling, an IDENTIFIER__EXTENDED identifier at the top of
	    			// the tree counts as a keyword when its name is a function or option.
	    			if( parent.getType() == ProgressParserTokenTypes.IDENTIFIER__EXTENDED )
	    			{
	    				if( parent.getParent() == null )
	    				{
	    					String parentName = parent.getName();
	    					if( helpManager.isFunctionOrOption( parentName ) )
	    					{
	    						return true;
	    					}
	    				}
	    			}
	    		}
	    		
	    		// The same previous-sibling rule is applied one level higher, to a type-METHOD__CALL
	    		// grandparent.
	    		parent = parent.getParent();
	    		if( parent != null )
	    		{
	    			if( parent.getType() == ProgressParserTokenTypes.METHOD__CALL )
	    			{
	    				prev = parent.getPrevSibling();
	    				
	    				// With no previous sibling, the method call's own name decides, through
	    				// isFunctionOrOption.
	    				if( prev == null )
	    				{
	    					String parentName = parent.getName();
	    					return helpManager.isFunctionOrOption( parentName );
	    				}
	    				
	    				if( prev.getType() == ProgressParserTokenTypes.SYSTEM__HANDLE )
	    				{
	    					IASTNode hdltype = prev.getFirstChild1();
	    					if( hdltype != null && hdltype.getType() != ProgressParserTokenTypes.THIS__OBJECT && 
	    							hdltype.getType() != ProgressParserTokenTypes.SUPER && 
	    							hdltype.getType() != ProgressParserTokenTypes.SELF )
	    					{
	    						return true;
	    					}
	    				}
	    				else if( isHandleVariable( prev ) )
	    				{
	    					return helpManager.isBuiltInAttributeOrMethod( nodeName );
	    				}
	    			}
	    			else if( parent.getType() == ProgressParserTokenTypes.PROPERTY__METHOD )
	    			{
	    				// Under a PROPERTY__METHOD grandparent only GET and SET nodes are
	    				// keywords.
	    				if( node.getType() == ProgressParserTokenTypes.GET || node.getType() == ProgressParserTokenTypes.SET )
	    				{
	    					return true;
	    				}
	    				return false;
	    			}
	    		}
	    		// Every other identifier context falls through to false.
	    		return false;
	    	}
	    	
	    	// A type-IDENT node that resolves to a declared symbol is a user name, not a keyword;
	    	// otherwise it falls back to the keyword list by name.
	    	if( nodeType == ProgressParserTokenTypes.IDENT )
	    	{
	    		boolean isSymbol = false;
	    		
	    		if( node instanceof ISymbol )
	    		{
	    			ISymbol symbol = (ISymbol)node;
	    			ISymbolDeclaration decl = symbol.getDeclaration();
	    			
	    			isSymbol = (decl != null);
	    		}
	    		
	    		if( isSymbol == true )
	    		{
	    			return false;
	    		}
	    		else
	    		{
	    			return Keywords.isKeyword( nodeName );
	    		}
	    	}
	    	
	    	// searchIntArray is a binary search, so NON_KEYWORDS must stay sorted ascending for
	    	// its types to be excluded. Any node type not found there reaches the final true.
	    	int index = OEutil.searchIntArray( IASTKeywordGroups.NON_KEYWORDS, nodeType );
	    	if( index > -1 )
	    	{
	    		return false;
	    	}
	    	
	    	return true;
	    }
	    
	    /**
	     * True for symbols declared as variables of data type kind HANDLE or WIDGET__HANDLE, for temp-table and
	     * query declarations, and for object-name references of the form object-type.symbol.
	     */
	    public static boolean isHandleVariable( IASTNode node )
	    {
	    	// Only ISymbol nodes can qualify; any other node returns false.
	    	if (node instanceof ISymbol) {
	    		ISymbol symbol = (ISymbol) node;
	    		ISymbolDeclaration decl = symbol.getDeclaration();
	    		if( decl != null && decl instanceof VariableDeclaration)
	    		{
	    			VariableDeclaration varDecl = (VariableDeclaration)decl;
	    			if( varDecl.getDataType() != null){
		    			// Only the HANDLE and WIDGET__HANDLE data type kinds qualify. Other kinds,
		    			// or a variable with no data type, fall through to false.
		    			switch( varDecl.getDataType().getTypeKind() )
		    			{
		    				case ProgressParserTokenTypes.HANDLE:
		    				case ProgressParserTokenTypes.WIDGET__HANDLE:
		    					return true;
		    			}
	    			}
	    		}
	    		else if( decl != null && (decl instanceof TemptableDeclaration || decl instanceof QueryDeclaration ) )
	    		{
	    			return true;
	    		}
	    		else if( OEutil.isObjectNameReference(node))
	    		{
	    			//It should be always handle
	    			return true;
	    		}
	    	}
	    	return false;
	    }
	    
	    /**
	     * True for a node with exactly two children whose first child has type TEMP__TABLE, QUERY,
	     * BUFFER or DATASET. A null node or any other child count gives false.
	     */
	    private static boolean isObjectNameReference(IASTNode node){
	    	//only two children are allowed like Object-Type-<tablename>.LocalSymbol
	    	if(node != null && node.getChildren().size() == 2 ) {
	    		//the first child gives the object type
	        	IASTNode objectType = node.getChildren().get(0);
	        	if(objectType.getType() == ProgressParserTokenTypes.TEMP__TABLE || objectType.getType() == ProgressParserTokenTypes.QUERY || 
	        			objectType.getType() == ProgressParserTokenTypes.BUFFER || objectType.getType() == ProgressParserTokenTypes.DATASET) {
	        		return true;
	        	}
	    	}
	    	return false;
	    }
	    
	    /**
	     * Binary search over an array sorted ascending. After the loop, low is the last index
	     * whose value is at most key, or -1 if there is none. With {2, 5, 9} and key 5: mid 1 sets
	     * low to 1, mid 2 sets high to 2, the loop ends and array[1] equals 5, so 1 is returned.
	     * Key 1 drives high down to 0, low stays -1 and -1 is returned; an empty array also gives
	     * -1.
	     */
	    public static int searchIntArray(int[] array, int key) {
			int low = -1;
			int high = array.length;
			int mid;
			
			while(high - low > 1) {
				// Addition binds tighter than >>>, so this is (low + high) >>> 1, the unsigned
				// halving of the sum.
				mid = low + high >>> 1; 
				if(array[mid] > key) {
					high = mid;
				} else {
					low = mid;
				}
			}
			
			if(low != -1 && array[low] == key) {
				return low;
			}
			return -1;
		}
		
		/**
		 * When the SQL Explorer database view has a reference but its part is not created yet,
		 * getView(true) creates it. An existing part is told to resync through synchOEResource.
		 * Nothing happens when the page has no such view.
		 */
		public static void refreshDBView() {
			IWorkbenchPage activePage = SQLExplorerPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IViewReference ref = activePage.findViewReference(SQLExplorerPlugin.PLUGIN_ID + ".plugin.views.DBView");
			if (ref != null) {
				DBView dbView = (DBView) ref.getView(false);
				if (dbView == null) {
					ref.getView(true);
				} else {
					dbView.synchOEResource();
				}
			}
		}
		
		/**
		 * If the compile on save preference is set, compiles the saved resource and the
		 * files impacted by it, unless the workspace is building automatically
		 */
		public static void CompileOnSave(final IResource resource){
			// Nothing is scheduled unless the resource is a file, the compileonsave preference is
			// on, and OEProjectUtil treats it as an include or compilable file.
			if(resource instanceof IFile && OEPreferences.isTrue("compileonsave") && 
					OEProjectUtil.isIncludeOrCompilable(resource)) {
				// The compile runs as a user-visible workspace job with LONG priority and returns
				// OK_STATUS when it completes. monitor.done is called in finally whichever way the
				// job ends.
				Job compileJob = new WorkspaceJob("Performing Intelligent Compilation") {
					public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
						try {
							boolean PERF = Stats.PERF;
							IProject project = resource.getProject();							
							boolean isAutoBuilding = ResourcesPlugin.getWorkspace().isAutoBuilding();
							// If we are autobuilding, do not rebuild here, since autobuild will rebuild for us
							if (!isAutoBuilding) {
								long n = 0;
								// With Stats.PERF on, the elapsed nanoseconds and the end time are
								// logged under SAVE_COMP with the file location.
								if (PERF) {
									n = System.nanoTime();
								}
								
								CompileJobManager.computeAndcompileImpactedFiles(monitor,
										project, new IFile[]{(IFile) resource});
								
								if (PERF) {
									long ts = System.nanoTime();
									Stats.log(Stats.Activity.SAVE_COMP,ts - n, ts, resource.getLocation());
								}
							}							
						} finally {
							monitor.done();
						}
						return Status.OK_STATUS;
					}
				};
				compileJob.setUser(true);
				compileJob.setPriority(Job.LONG);
				compileJob.schedule();
			}
		}
		
		/**
		 * Linear, case-sensitive search; a null or empty array returns false.
		 */
		public static boolean contains(String[] values,String key) {
			if(values == null || values.length <= 0) {
				return false;
			}
			for(String value : values) {
				if(value.equals(key))
					return true;
			}
			return false;
		}
		
		public static IDocument correctCase(final IDocument doc) {
			// Applies keyword casing changes to the whole document. An AST already held for the
			// document is reused. Otherwise the document is connected, an AST is built with an
			// ABLContext, and the document is disconnected in finally even if building fails.
			ICompilationUnit cu = ASTManager.getASTManager().getAST(doc);
			if (cu == null) {
				ASTManager.getASTManager().connect(doc);
				try {
					cu = ASTManager.getASTManager().createAST(doc,
							new ABLContext(), new NullProgressMonitor(),
							0, 8);
				} finally {
					ASTManager.getASTManager().disconnect(doc);
				}
			}
			if (cu != null) {
				IRegion textSelection = new Region(0, doc.getLength());
				KeywordCasingChangeGatherer gatherer = new KeywordCasingChangeGatherer();
				final DocTextChange[] texts = gatherer.getFormatChanges(cu, textSelection, doc);
				if (texts != null && texts.length > 0) {
					// Edits are applied synchronously on the display thread. A
					// BadLocationException is logged, not rethrown, and the same document is
					// returned either way.
					Display.getDefault().syncExec(new Runnable() {
						public void run() {
							try {
								DocumentUtilities.applyChanges(texts, doc);
							} catch (BadLocationException e) {
								OECommonServicesPlugin.log(e,
										"com.daltelin.pdt.text");
							}
						}
					});
				}
			}			
			return doc;
		}
		
		/**
		 * Refreshes the workspace resource of the given file
		 */
		public static void refreshFile(IPath path, IProgressMonitor monitor) {
			// Only regular files are refreshed; a folder or missing path does nothing. A null
			// project is passed to file2resource, and a CoreException from the refresh is logged.
			if (path.toFile().isFile()) { // do not refresh folders
				IResource resource = file2resource(null, path.toOSString());
				if (resource !=null) {
					try {
						resource.refreshLocal(IResource.DEPTH_ONE, monitor);
					} catch (CoreException e) {
						OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
					}				
				}
			}
		}
		
		//Method to get the compilation unit from opentexteditors/file
		public static ICompilationUnit getCompilationUnit(IOpenEdgeProject openEdgeProject, IFile iFile, IProgressMonitor monitor){
			// Tries three sources in order. First the AST held for an open OE editor of iFile,
			// dropped when it is a CompilationUnit without expanded includes. Next the AST held
			// for the file buffer's document. Only then is a new AST built, with a
			// ProjectASTContext for the openEdgeProject argument.
			ICompilationUnit compilationUnit = null;
		     OETextEditor[] editors = getOpenOETextEditors();
		     for(OETextEditor editor : editors){
		      	if(editor.getEditorInput() instanceof IFileEditorInput){
		      		IFile file = ((IFileEditorInput)editor.getEditorInput()).getFile();
		      		if(file.equals(iFile)){
		      			compilationUnit = ASTManager.getASTManager().getAST(editor.getDocument(), -1L);
		      			if(compilationUnit instanceof CompilationUnit){
		      			 	//The editor's compilation unit is only used if its includes are expanded
	      			 		if(!((CompilationUnit)compilationUnit).includesExpanded()){
	      			 			//Discard it so that the AST is built again below
        	      			 	compilationUnit = null;
	      			 		}
		      		  	}
		      			break;
		      		 }
		      	  }
		     }
		     
		     //Otherwise use the document of the file buffer
		        try {
				// The file buffer is released by AnnotationUtil.disconnect in the finally block on
				// every path. A CoreException is logged, and whatever AST was found so far is
				// returned, possibly null.
				IDocument document = AnnotationUtil.getFileBuffer(iFile.getFullPath()).getDocument();
				if(compilationUnit == null){
					compilationUnit = ASTManager.getASTManager().getAST(document);
				}
				if( compilationUnit == null)
				{
					IOpenEdgeProject project = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(iFile);
	            	if( project != null )
	            	{
	            		project.getPropath();
	            	}
	            	compilationUnit = ASTManager.getASTManager().createAST(document, new ProjectASTContext(openEdgeProject),
	            			monitor , 1, 1);
				}
				
			} catch (CoreException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			} finally {
				AnnotationUtil.disconnect(iFile.getFullPath());
		     }
			return compilationUnit;
		}
		
		
		
		/**
		 * Creates the AST for the given source file, using a propath built from the
		 * working directory and the file's directory
		 * @param sourceFile
		 * @return
		 */
		public static ICompilationUnit getCompilationUnit(File sourceFile) {
		
				// The working directory comes from the Work.Dir system property, falling back to
				// user.dir. The source file's parent directory, split on commas, gives the propath
				// entries. For example, a parent of /src/app with working directory /work builds a
				// Propath from /work and the single entry /src/app. An empty working directory
				// gives a null propath.
				String userDir = System.getProperty("user.dir");           
		 		String workingDir = System.getProperty("Work.Dir",userDir);
		 		String path = sourceFile.getParentFile().getPath();
		 		IPropath propath = (!"".equals(workingDir) && workingDir != null ? new Propath(new org.eclipse.core.runtime.Path(workingDir), path.split(",")): null); 
				// A missing file fails the Eclipse Assert check with an AssertionFailedException
				// before any parsing.
				Assert.isTrue(sourceFile.exists(), sourceFile.getName() + " file doesn't exist");
				IASTManager mgr = ASTManager.getASTManager();
				ICompilationUnit cu = mgr.createAST(sourceFile, new PropathASTContext(propath), null, 1, 1);
				return cu;
		}
		
		/**
		 * Determine if the code contains compilation errors
		 * 
		 * @param resource
		 * @param monitor
		 * @return true if it has compilation errors else false
		 * @throws InvocationTargetException
		 * @throws InterruptedException
		 * @throws CoreException
		 */
		public static boolean hasCompilationErrors(IFile resource, IProgressMonitor monitor) throws InterruptedException,
			InvocationTargetException,
			CoreException {
			
			// The current buffer content is passed to createTempFile, and the CHECK_SYNTAX compile
			// runs against that temp file. The check therefore reflects the buffer, not only the
			// saved file.
			IDocument document = AnnotationUtil.getFileBuffer(resource.getFullPath()).getDocument();
			try {
			
			IPath tempFile = OEProjectUtil.createTempFile(resource, document);
			
			// Cancellation before or after the compile, and a non-OK compile status, all surface
			// as InterruptedException. A CoreException from compile is wrapped in
			// InvocationTargetException.
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
						
			CompileUnit c = new CompileUnit(resource);
			c.setCompileType(CompileUnit.CHECK_SYNTAX);
			c.setTempFileName(tempFile);
			CompileJob job = null;
			job = new CompileJob(c);
			
			IStatus status = null;
			try {
				status = job.compile(monitor);
				
			} catch (CoreException e) {
				throw new InvocationTargetException(e);
			}
			if (!status.isOK()) {
				throw new InterruptedException();
			}
			if (monitor.isCanceled()) {
				throw new InterruptedException();
			}
			ICompilerMessage[] compilerMessages = c.getCompileMessages();
			
			// The file buffer is released in the finally block below, whichever way this method
			// exits.
			
			boolean hasCompilationErrors = false;
			// Any single ERROR message makes the result true; other message types alone leave it
			// false.
			for (ICompilerMessage msg : compilerMessages) {
				if (CompilerMessage.MessageType.ERROR.equals(msg.getMessageType())) {
					hasCompilationErrors = true;
					break;
				}
			}
			
			return hasCompilationErrors;
			} finally {
				AnnotationUtil.disconnect(resource.getFullPath());
			}
		}
		
		/**
		 * saves the editor contents to an external file and returns the file reference
		 * 
		 * @param editorInput
		 * @param docProvider
		 * @param path
		 */
		public static File saveToFile(IEditorInput editorInput, IDocumentProvider docProvider, String path) 
			throws IOException
		{
			// Writes the document's current text over the file at path, creating the file first if
			// needed, and returns that File. Null is returned when the provider has no document
			// for the input.
			File tmpFile = null;
			IDocument document = docProvider.getDocument(editorInput);
			if (document == null) {
				return null;
			}
			tmpFile = new File(path);
			if (!tmpFile.exists()) {
				tmpFile.createNewFile();
			}
			String fEncoding  = getCharset(editorInput, docProvider);
			// Without a resolved charset, FileWriter uses the platform default encoding; otherwise
			// the text is encoded with fEncoding. Close failures are ignored in both branches.
			if (fEncoding == null) {
				BufferedWriter output = null;
				try {
					output = new BufferedWriter(new FileWriter(path));
					output.write(document.get());
				} finally {
					try {
						if (output != null) output.close();
					} catch (IOException ex) {
					}
				}
			} else {
				OutputStreamWriter output = null;
				try {
					output = new OutputStreamWriter(new BufferedOutputStream(new FileOutputStream(path)), fEncoding);
					output.write(document.get());
				} finally {
					try {
						if (output != null) output.close();
					} catch (IOException ex) {
					}
				}
			}
			
			return tmpFile;
		}
		
		/**
	     * Validate the given file for compilation errors
	     * 
	     * @param resource
	     * @return
	     */
	    public static boolean validateResourceForCompilationErrors(IFile resource) {
	        // Validation starts as passing. A marker whose type equals the progress marker id,
	        // ignoring case, fails it. The syntax check with a null progress monitor runs only
	        // when no markers at all were found. Exceptions are logged and leave status as already
	        // set, so a check that throws still leaves true.
	        int depth = IResource.DEPTH_INFINITE;
			IMarker[] problems = null;
			
			// default pass validation
			boolean status = true;
			try {
				// Passing true includes subtypes of the marker type, and DEPTH_INFINITE also
				// covers members below the resource.
				problems = resource.findMarkers("com.daltelin.pdt.text.progressMarker", true, depth);
				if (problems != null && problems.length > 0) {
					for (IMarker marker : problems) {
						if (marker.getType().equalsIgnoreCase("com.daltelin.pdt.text.progressMarker")) {
							status = false;
							break;
						}
					}
				}
				if( status && (problems==null || problems.length<=0)) {
					if( hasCompilationErrors(resource,new NullProgressMonitor()) ) {
						status = false;
					}
				}
			} catch( CoreException e ) {
			  	OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			} catch (InterruptedException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			} catch (InvocationTargetException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			}
			return status;
	    }	  
	    
	    
	 	
	 	/**
	 	 * Builds the default propath for a launch configuration. A project entry, named with the
	 	 * default propath suffix, is added only when the configuration names a non-blank project.
	 	 * A working directory entry for @{WORK} always follows. For example, project name app
	 	 * gives two entries with the project first; no name gives one. A CoreException reading the
	 	 * attribute is logged and treated as no project.
	 	 */
	 	public static PropathEntry[] getDefaultPropathEntries(ILaunchConfiguration configuration) {
			List<PropathEntry> defaultEntries = new ArrayList<PropathEntry>();
			
		    String projectName = null;
			try {
				projectName = configuration.getAttribute("abl.debug.ATTR_ABL_PROJECT_NAME", (String)null);
			} catch (CoreException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			}
			if (projectName != null && projectName.trim().length() > 0) {
				PropathEntry projectReference = new PropathEntry("proj");
				projectReference.setPath(projectName);
				projectReference.setModifiable(true);
				projectReference.setEnvironment(new PropathEnvironmentEntry("all"));
				projectReference.setName(projectName + Messages.PropathABLLaunchConfigurationTab_DefaultPropathSuffix);
				projectReference.setPlatformEntry(new PropathPlatformEntry("All"));
				defaultEntries.add(projectReference);
			}
			
			PropathEntry workingRef = new PropathEntry("dir");
			workingRef.setPath("@{WORK}");
			workingRef.setModifiable(true);
			workingRef.setEnvironment(new PropathEnvironmentEntry("all"));
			workingRef.setPlatformEntry(new PropathPlatformEntry("All"));
			defaultEntries.add(workingRef);
			
			return defaultEntries.toArray(new PropathEntry[defaultEntries.size()]);
	 	}

}
