package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.text.editor.ProjectASTContext;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.refactor.WizardCodeFormatter;
import com.daltelin.pdt.text.template.OETemplateUtil;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.internal.resources.Project;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.WorkspaceModifyOperation;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;

public abstract class WizardContainer extends Wizard implements INewWizard {

	/**
	 * Selected file from caller
	 */
	protected IStructuredSelection selection;
	
	/**
	 * Workbench instance - the IDE
	 */
	protected IWorkbench workbench;
	
	/**
	 * Constructor -- sets up dialog
	 */
	public WizardContainer() {
		super();
		// show a progress bar
		setNeedsProgressMonitor(true);
	}


	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchWizard#init(org.eclipse.ui.IWorkbench,
	 * org.eclipse.jface.viewers.IStructuredSelection)
	 */
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		this.selection = selection;
		this.workbench = workbench;
	}

	
	/**
	 * Called when the finish button is clicked.  Start the wizard.
	 */
	@Override
	public final boolean performFinish() {
		// WorkspaceModifyOperation batches the folder and file creation into one workspace change.
		IRunnableWithProgress op= new WorkspaceModifyOperation(){
			@Override
			public void execute(final IProgressMonitor monitor) throws InvocationTargetException,InterruptedException{
				doFinish(monitor);
			}
		};
			
		try {
			// Runs forked and cancelable. An InterruptedException from doFinish means a cancel and
			// closes nothing; any other failure is shown to the user and logged, and the wizard
			// stays open.
			getContainer().run(true, /*cancelable*/ true, op);
			return true;
		} catch (InterruptedException e) {
			return false;
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), "Error", e.getTargetException() != null ? e.getTargetException().getMessage() : e.getMessage());
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			return false;
		}
	}

	/**
	 * Do the work
	 * Separate method to be overridden
	 *  by subclasses to initiate a different wizard operation
	 * @param monitor
	 * @throws InvocationTargetException
	 * @throws InterruptedException
	 */
	protected void doFinish(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Subclasses that override doFinish bypass the folder creation and the cleanup done in
		// safeDoFinish.
		safeDoFinish(monitor);
	}
	
	/**
	 * Creates the class file in the container and package given by
	 * {@link #getContainerData} and opens it; deletes the file again on failure.
	 * @param monitor
	 * @throws InvocationTargetException
	 * @throws InterruptedException
	 */
	private void safeDoFinish(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// Declared outside the try so the catch block can delete a file that was created before
		// the failure.
		IFile file = null;
		try {
			IContainer container=null;
			FileContainerData containerData=getContainerData();
			String fileName=null;
			// May return null when the container name resolves to nothing, see getContainerHandle.
			container= getContainerHandle(containerData.getContainerName());
			String className= containerData.getPackageName();
			String baseName= containerData.getFileName();
			//append the package name
			if(className!=null && className.length()>0){
				String packageFullPath=className.replace('.', File.separatorChar);
				Project project=(Project) container.getProject();
				// Looks for an existing resource at the package path that may differ only in case,
				// so a package folder that already exists under another spelling is reused instead
				// of a second one being created.
				IContainer folder= (IContainer) project.findExistingResourceVariant(container.getFullPath().append(packageFullPath));
				if(folder==null){
					folder= container.getFolder(new Path(packageFullPath));
					// The folder is created on disk with mkdirs and then refreshed, so the
					// workspace learns of every new level of the package path before the file is
					// created in it.
					if (!folder.exists()) {
						 IPath fullpath = folder.getLocation();
			             if (!fullpath.toFile().mkdirs() && !fullpath.toFile().isDirectory()){
			            	 throw new InvocationTargetException(new Exception("Unable to create "+fullpath.toOSString()));
			             }
		             try {
		                 folder.refreshLocal(IResource.DEPTH_ONE, null);
		             } catch (CoreException e) {
		            	 throw new InvocationTargetException(e);
		             }
		             
					}
				}
				container= folder;
			}
			// The generated file always gets the "cls" extension, whatever the subclass generates.
			fileName=baseName+"."+"cls";
			file = container.getFile(new Path(fileName));
			createAndOpenFile(file, monitor);
			if(monitor.isCanceled())
				throw new InterruptedException();
			
	    } catch (Exception e) {
			// Any failure or cancel after the file was made removes the partial file. When already
			// cancelled, the delete does not report to the cancelled monitor.
			if (file != null && file.exists()) {
				try {
					if (monitor.isCanceled())
						file.delete(true, new NullProgressMonitor());
					else
						file.delete(true, new SubProgressMonitor(monitor, 1));
				} catch (CoreException ce) {
					throw new InvocationTargetException(ce);
				}
			}
			//wrap
	        if(e instanceof InvocationTargetException)
	        	throw(InvocationTargetException)e;
	        else if(e instanceof InterruptedException)
	        	throw(InterruptedException)e;
	        else
	        	throw new InvocationTargetException(e);
		}
	}
	
	/**
	 * Creates the resource file from the generated code and then open it.
	 */
	protected void createAndOpenFile(IFile file, IProgressMonitor monitor) throws InvocationTargetException,InterruptedException {
		try {
			generateCodeAndCreateFile(file, monitor);
		} catch (CoreException e) {
			throw new InvocationTargetException(e);
		}
		openInEditor(file, monitor);
	}

	
	/**
	 * Writes all the code taken from the templates to a new resource file.
	 */
	protected void generateCodeAndCreateFile(IFile file, IProgressMonitor monitor) throws InvocationTargetException,CoreException, InterruptedException {
		IOpenEdgeProject oeProject=OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(file);
		//step 1: generate code from templates
		String unformattedCode=null;
		try{
			unformattedCode=generateCode(monitor);
			// Tab handling is applied before the text enters the document, so the formatter sees
			// the final whitespace.
			unformattedCode = OETemplateUtil.handleSpacesForTabs(unformattedCode);
		}catch(TemplateGenerationException e){
			throw new InvocationTargetException(e);
		}
		if(monitor.isCanceled())
			throw new InterruptedException();
		
		//step 2: check if formatting is required
		 boolean formatCode = applyCodeFormatter();
		
		//step 3: create the doc and write the unformatted code
        final ITextFileBufferManager textMgr = ITextFileBufferManager.DEFAULT;
        // connect and the disconnect in finally must stay paired; the buffer exists only while
        // connected.
        textMgr.connect(file.getFullPath(), LocationKind.IFILE, monitor);
        try {
            final ITextFileBuffer buffer = textMgr.getTextFileBuffer(file.getFullPath(), LocationKind.IFILE);
            if (buffer == null) {
            	// The message travels in the target exception, so the error shown by performFinish
            	// comes from this message.
            	throw new InvocationTargetException(new Exception("The text file buffer manager did not return a buffer for this file."));
            }
            IDocument doc=buffer.getDocument();
            doc.set(unformattedCode);
            
            //step 4: formatting
			if (formatCode) {
				// The AST manager must be connected to the document for the formatter to parse it;
				// the finally block releases it even when formatting fails.
				ASTManager.getASTManager().connect(doc);// <release>
				try {
					formatCode(doc,new ProjectASTContext(oeProject), monitor);
				} catch (TemplateGenerationException e) {
					throw new InvocationTargetException(e);
				} finally {
					ASTManager.getASTManager().disconnect(doc); // </release>
				}
			}
            // save
            buffer.commit(monitor, true);
        } finally {
        	textMgr.disconnect(file.getFullPath(), LocationKind.IFILE, monitor);;
        }
	}
	
	
	/**
	 * Checks the preference again, so subclasses calling this directly still respect it.
	 */
	protected void formatCode(IDocument doc,IASTContext context, IProgressMonitor monitor)throws TemplateGenerationException, InterruptedException {
		
    	if (applyCodeFormatter())
       		doFormatCode(doc, context, monitor);
    }
	
	private void doFormatCode(IDocument doc, IASTContext context, IProgressMonitor monitor) throws TemplateGenerationException,InterruptedException {
		 WizardCodeFormatter codeFormatter = new WizardCodeFormatter(context);
		 codeFormatter.format(doc, monitor);
	}

	
	
    /**
     * Read from the "templateFormatting" preference on each call.
     */
    protected boolean applyCodeFormatter() {
    	return OEPreferences.isTrue("templateFormatting");
    }
	
    
    /**
     * Returns the full unformatted source for the new file; it is called on the worker thread, not
     * the UI thread.
     */
    protected abstract String generateCode(IProgressMonitor monitor) throws TemplateGenerationException ;
	
    /**
     * Wizard addition. Container information required.
     * @return the FileContainerData for this wizard
     */
    protected abstract FileContainerData getContainerData();
  
    /**
     * Throws a CoreException with an error status for the given message
     * @param message
     * @throws CoreException
     */
	protected final void setErrorStatus(String message) throws CoreException {
		IStatus status = new Status(IStatus.ERROR, "com.daltelin.pdt.text", 0,
				message, null);
		throw new CoreException(status);
	}

	/**
	 * Opens  a newly created file in an editor.
	 */
	protected void openInEditor(final IFile fileToOpen, final IProgressMonitor monitor) throws InvocationTargetException {
		// The editor must be opened on the UI thread while the operation runs forked. asyncExec
		// returns at once, so errors from opening never reach the caller; SafeRunner reports them
		// instead.
		Display.getDefault().asyncExec(new Runnable(){
			public void run(){
				SafeRunner.run(new SafeRunnable() {
					public void run() throws Exception {
						doOpenInEditor(fileToOpen, monitor);
					}
				});
			}
		});
	}

	protected void doOpenInEditor(final IFile fileToOpen, final IProgressMonitor monitor) throws InvocationTargetException {
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
		
		String targetEditorId = getTargetEditorId();
		//the expected editor type
		IDE.setDefaultEditor(fileToOpen, targetEditorId);
		try {
			IDE.openEditor(page, new FileEditorInput(fileToOpen), targetEditorId, true);
		} catch (PartInitException e) {
			throw new InvocationTargetException(e);
		}
	}
	

	
	
	/**
	 * Subclasses override to open a different editor.
	 */
	protected String getTargetEditorId(){
		return "com.daltelin.pdt.text.editor.OEEditor.p";
		 
	}

	/**
     * Returns the container handle for the given full prefixed name
     * 
     * @param containerName full prefixed name of the desired container
     * @return container handle for given full prefixed name
     */
    public IContainer getContainerHandle(String containerName)
    {
        // get handle for source folder
        IWorkspaceRoot wsroot = ResourcesPlugin.getWorkspace().getRoot();

        // container is a src dir
        //container may not be found when the project is refreshed
        IResource rsc = wsroot.findMember(containerName);
        // Direct workspace lookup succeeds for projects and folders the workspace already knows.
        if (rsc instanceof IContainer)
        {
            return (IContainer) rsc;
        }
        else
        {
            // need to check for a src dir nested inside a folder
            IPath conPath = new Path(containerName);
            // A path with two or more segments is a folder; a variant differing in case is
            // accepted if it exists.
            if(conPath.segmentCount()>=2)
            {
	        	
	            IFolder dirRef = ResourcesPlugin.getWorkspace().getRoot().getFolder(conPath);
	            if(dirRef != null)
	            {
	                IProject project = dirRef.getProject();
	                Project p=(Project) project;
	                IResource r=p.findExistingResourceVariant(dirRef.getFullPath());
	                if(r!=null && r.getType()==IResource.FOLDER)
	                	return (IContainer) r;
	              
	            }
            }
            else if (conPath.segmentCount()==1){
            	 // A one-segment name is a project; only an existing variant of type PROJECT is
            	 // returned.
            	 IProject project = wsroot.getProject(containerName);
            	 Project p=(Project) project;
                 IResource variant=p.findExistingResourceVariant(project.getFullPath());
                 if(variant!=null && variant.getType()==IResource.PROJECT)
	                	return (IContainer) variant;
            	
            }
        }

        // Null when nothing matching exists, including an empty name with zero segments.
        return null;
    }

}
