/*
 * Runs an ABL program or class from the workspace in the project's OpenEdge runtime through the
 * "rungui" progress command, outside debug mode. execute takes the resource from the event
 * parameters, keyed by IResource.class. For a .cls file it first calls createClassRunner, which
 * writes a small procedure into the plug-in state location. That procedure instantiates the class
 * and shows it when the class has ShowModalDialog or is a Form. The run happens in a Job with a
 * scheduling rule built from the project, publishing before-run and after-run events around it,
 * and afterwards a UI callback may give focus back to the workbench shell.
 */
package com.daltelin.pdt.text.command;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.core.runtime.RuntimeRule;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.WindowingSupport;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.editor.ProjectASTContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

/**
 * Run a gui on the standard command line without using Debug mode.
 *
 */
public class RunGuiHandler extends AbstractHandler
{		
	/**
	 * Fully qualified name compared against the resolved parent type in isFormRunnable.
	 */
	private static final String FORM_BASE_CLASS = "System.Windows.Forms.Form";  //$NON-NLS-1$

	@SuppressWarnings("unchecked")
	public Object execute(ExecutionEvent ev) throws ExecutionException 
	{	
		String fileName = null;
		// The parameters are a raw map keyed by the IResource class object, as RunGuiRunnable
		// builds it, which is why the unchecked warning is suppressed.
		IResource resource = (IResource) ev.getParameters().get(IResource.class);		
		
		if (resource == null)
		{					
			Exception e = new NullPointerException("Resource is null");  //$NON-NLS-1$
			throw new ExecutionException("Error running program", //$NON-NLS-1$
					e); 
		}
		
		// A resource outside an OpenEdge project has no runtime to run in, so it is rejected
		// before any file is written.
		OEProject oeproject = OEProject.getOEProject(resource);
		if (oeproject == null)
		{
			Exception e = new NullPointerException("OE Project is null, maybe resource is not part of an oe project?");  //$NON-NLS-1$
			throw new ExecutionException("Error running program", //$NON-NLS-1$
					e); 
		}	
		
		// A .cls file is run through the generated runner procedure instead of directly. The check
		// ignores case, so a file ending in .CLS also takes this path.
		if ("cls".equalsIgnoreCase(resource.getFileExtension()))	 //$NON-NLS-1$
		{			
			try 
			{
				IPath classRunnerPath = createClassRunner(resource);
				// createClassRunner returns null when the class cannot be parsed or has no type
				// declaration. fileName then stays null, and the final else branch reports the
				// failure.
				if (classRunnerPath != null)
				{
					fileName = classRunnerPath.toOSString();
				}
			} 
			catch (IOException e) 
			{
				throw new ExecutionException("Problem creating class runner.", e); //$NON-NLS-1$
			} 
			catch (CoreException e) 
			{
				throw new ExecutionException("Program creating class runner.", e); //$NON-NLS-1$
			}
		}
		else
		{
			// Other files run from their file system location, so the saved copy on disk is what
			// runs, not unsaved editor contents.
			fileName = resource.getLocation().toOSString();
		}			
		
		if (fileName != null)
		{
			// Bring the runtime to top before we launch the run
			// the run should keep the runtime on top
			oeproject.getRuntime().bringToTop();
			
			String fTitle = "Run " + resource.getName();  //$NON-NLS-1$
			// Final copies let the anonymous Job capture the project and file name.
			final OEProject fProject = oeproject;
			final String fFileName = fileName;
			Job job = new Job(fTitle) {
				protected IStatus run(IProgressMonitor monitor) {
					fProject.publishEvent("before-run", fFileName, null);
					
					ProgressCommand command = new ProgressCommand(0, "rungui", fFileName, true);  //$NON-NLS-1$
					command.setPostExecuteRunnable(createFocusRunnable());									
		
					fProject.getRuntime().runProgressCommand(command);
					try {
						// Blocks the job's thread until waitforResult returns, so after-run is
						// published only after that; an interrupt just ends the wait early.
						command.waitforResult();
					} catch (InterruptedException e) {					
					}					
					
					fProject.publishEvent("after-run", fFileName, null);
					
					return Status.OK_STATUS;
				}
				
				private Runnable createFocusRunnable()
				{
					return new Runnable()
					{
						public void run()
						{
							// The callback may be invoked off the UI thread, so the shell lookup
							// and the focus change are queued with asyncExec.
							Display.getDefault().asyncExec(new Runnable() {
	
								public void run() 
								{
									IWorkbenchWindow workbenchWindow = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
									if (workbenchWindow != null)
									{
										Shell shell = PlatformUI.getWorkbench()
												.getActiveWorkbenchWindow().getShell();
		
										if (workbenchWindow != null && shell != null && !shell.isDisposed())
										{
		
											WindowingSupport windowing = PlatformPlugin.getDefault().getWindowingSupport();
		
											// get the active foreground window owner thread				
											int foregroundWindow = windowing.getForeGroundWindow();
		
											/* This pvmOwnerThread is the thread of the runtime this program
											 * is running on.  If the PDT thread is the same as this one we
											 * will allow the PDT window to receive focus.  
											 */						
											int pid = windowing.GetWindowThreadProcessId( foregroundWindow, null);
											int pvmOwnerThread = fProject.getRuntime().getWindowThreadId();
											
											// The workbench shell is brought to the front only
											// when the current foreground window belongs to the
											// same thread as the runtime's window.
											if (pvmOwnerThread == pid)
											{											
												windowing.SetForegroundWindow(shell.handle);
											}						
										}
									}								
								}
								
							});
						}
					};
				}			
			};	
			// Scheduling rule built from the project; jobs whose rules conflict with it wait
			// instead of running at the same time.
			job.setRule(new RuntimeRule(fProject.getProject()));
			job.schedule();
		}
		else
		{
			Exception e = new RuntimeException("Error Running Program");
			throw new ExecutionException("There was a problem creating the program to run.", //$NON-NLS-1$
				e); 
		}
		
		return null;	
	}

	@SuppressWarnings("unchecked")
	protected IPath createClassRunner(IResource resource) throws IOException, CoreException
	{	
		IPath classRunner = null;
		
		ITextFileBufferManager fileManager = FileBuffers.getTextFileBufferManager();
		// The buffer is connected by full path and disconnected in the outer finally, so the
		// document read below is available only during this method.
		fileManager.connect(resource.getFullPath(), new NullProgressMonitor());
		try
		{
			IDocument doc = fileManager.getTextFileBuffer(resource.getFullPath()).getDocument();		
					
			
			// An AST already built for the document is reused when available; the document is
			// parsed only when none exists.
			ICompilationUnit cu =  ASTManager.getASTManager().getAST(doc, 0, 1);
			OEProject oeproject = OEProject.getOEProject(resource);
			if (cu == null)
			{
				// we need to parse the document to get the CU
				ASTManager.getASTManager().connect(doc);
				try
				{	
					// createAST is bracketed by connect and disconnect on the ASTManager, with
					// disconnect in a finally so a failed parse still releases the document.
					cu =  ASTManager.getASTManager().createAST(doc, new ProjectASTContext(oeproject), new NullProgressMonitor(), 0, 1);				
				}
				finally
				{
					ASTManager.getASTManager().disconnect(doc);
				}
			}
			
			if (cu != null)
			{
				TypeDeclaration td = cu.getTypeDeclaration();
				
				if (td != null)
				{
					StringBuilder builder = new StringBuilder();					
					
					String fullClassName = td.getName();
					// The type name is split on dots. For example, acme.ui.MainForm gives three
					// sections, the className MainForm, and a USING line for the full name. A name
					// with no dots gives one section and no USING line.
					String[] sections = fullClassName.split("[.]"); //$NON-NLS-1$
					String className = null;
					if (sections.length > 0)
					{
						className = sections[sections.length - 1];					
					}
					else 
					{
						className = fullClassName;
					}

					// ShowModalDialog takes priority: the Form check runs only when there is no
					// zero-argument ShowModalDialog, and if neither holds, the runner only
					// instantiates the class.
					boolean hasShowDialog = hasShowModalDialog(cu, oeproject);
					boolean isFormRunnable = false;
					if (!hasShowDialog)
					{
						isFormRunnable = isFormRunnable(cu, oeproject);
					}

					// Every run writes the same RunClass.p in the plug-in state location;
					// FileOutputStream truncates it, so the previous runner is replaced.
					classRunner = OEPlugin.getDefault().getStateLocation().append("RunClass.p"); //$NON-NLS-1$
					File file = classRunner.toFile();

					PrintWriter writer = null;
					try
					{
						writer = new PrintWriter(new FileOutputStream(file));
						if (sections.length > 1)
						{
							builder.append("USING \"").append(fullClassName).append("\" FROM PROPATH.\n"); //$NON-NLS-1$ //$NON-NLS-2$
							writer.write(builder.toString());
							builder.setLength(0);
						}
						// The generated block wraps construction in ON ERROR, ENDKEY, STOP and
						// QUIT UNDO, LEAVE, so any of these conditions ends the block instead of
						// leaving the runner.
						builder.append("USING System.Windows.Forms.Application FROM ASSEMBLY.\n"); //$NON-NLS-1$
						writer.write(builder.toString());
						builder.setLength(0);
						builder.append("DEFINE VARIABLE rTemp AS CLASS ").append(className).append(" NO-UNDO.\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						writer.write(builder.toString());
						builder.setLength(0);				
						builder.append("DO ON ERROR  UNDO, LEAVE\n"); //$NON-NLS-1$
						writer.write(builder.toString());
						builder.setLength(0);
						builder.append("\tON ENDKEY UNDO, LEAVE\n"); //$NON-NLS-1$
						writer.write(builder.toString());
						builder.setLength(0);
						builder.append("\tON STOP   UNDO, LEAVE\n"); //$NON-NLS-1$
						writer.write(builder.toString());
						builder.setLength(0);
						builder.append("\tON QUIT   UNDO, LEAVE:\n"); //$NON-NLS-1$
						writer.write(builder.toString());
						builder.setLength(0);				
						builder.append("\trTemp = NEW ").append(className).append(" ( ) .\n"); //$NON-NLS-1$ //$NON-NLS-2$
						writer.write(builder.toString());
						builder.setLength(0);
						if (hasShowDialog)
						{
							builder.append("   rTemp:ShowModalDialog().\n"); //$NON-NLS-1$
							writer.write(builder.toString());
							builder.setLength(0);
						}
						else if (isFormRunnable)
						{
							builder.append("\trTemp:Show().\n"); //$NON-NLS-1$
							writer.write(builder.toString());
							builder.setLength(0);
						}
						builder.append("END.\n"); //$NON-NLS-1$
						writer.write(builder.toString());
						builder.setLength(0);
					}
					finally
					{
						// The writer is closed even if a write throws. PrintWriter itself swallows
						// write errors, so an IOException here can come only from opening the
						// file.
						if (writer != null)
						{
							writer.close();
						}
					}
				}
			}
		}
		finally
		{
			fileManager.disconnect(resource.getFullPath(), new NullProgressMonitor());
		}	
		return classRunner;		
	}

	/**
	 * True when the class's parent type name, resolved through the project code model in the
	 * context of this compilation unit, is System.Windows.Forms.Form or inherits from it. A class
	 * with no parent name, or one whose parent cannot be resolved, gives false.
	 */
	private boolean isFormRunnable(ICompilationUnit cu, IOpenEdgeProject oeproject) 
	{
		TypeDeclaration td = cu.getTypeDeclaration();
		
		if (td != null)
		{
			TypeName inherits = td.getInherits();
			if (inherits != null)
			{
				ICodeModel codeModel = oeproject.getCodeModel();
				ITypeInfo type = codeModel.getType(inherits.getClassName(), cu);
				
				if (type != null)
				{
					//if type is Form
					if (FORM_BASE_CLASS.equals(type.getFullName()) || 
						//or is subclass of Form
						type.isInheritedFrom(FORM_BASE_CLASS))
					{
						return true;
					}
				}
			}
		}
		
		return false;
	}

	/**
	 * Walks the class and then each superclass from the code model, returning true at the first
	 * method named ShowModalDialog (compared ignoring case) that has no parameters. An overload
	 * with parameters does not count, and the walk ends when getSuperClass returns null.
	 */
	private boolean hasShowModalDialog(ICompilationUnit cu, IOpenEdgeProject oeProject) 
	{
		TypeDeclaration td = cu.getTypeDeclaration();
		
		if (td != null)
		{
			String name = td.getName();
			if (name != null)
			{
	    		ICodeModel codeModel = oeProject.getCodeModel();
				ITypeInfo type = codeModel.getType(name, cu);
				
				while (type != null)
				{
					IMethodInfo[] methods = type.getMethods();
					for (IMethodInfo methodInfo : methods)
					{
						if ("ShowModalDialog".equalsIgnoreCase(methodInfo.getName())) //$NON-NLS-1$
						{
							if (methodInfo.getParameters().length == 0)
							{
								return true;
							}
						}
					}
					
					type = type.getSuperClass();					
				}
				return false;
			}
		}
		
		return false;
	}	
}
