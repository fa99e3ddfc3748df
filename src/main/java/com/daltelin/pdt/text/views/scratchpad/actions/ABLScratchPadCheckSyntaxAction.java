/*
 * Checks the syntax of the current scratch pad tab by running an external compile program and
 * shows the most severe message it reports in a dialog. run(IAction) schedules a background job,
 * first waiting for the shared runtime to become available when that is the selected target. The
 * job writes the editor text to a temp file, sends a separator-delimited request to the compile
 * program, and waits for the result. It stores the raw result in compilerOutput and the outcome in
 * isBuildOk, which a UI-thread callback then parses into compiler messages. Those fields are
 * shared per instance, so each check overwrites the previous one's data.
 */
package com.daltelin.pdt.text.views.scratchpad.actions;

import com.daltelin.core.runtime.IAVMClient;
import com.daltelin.core.runtime.IAVMRuntimeListener;
import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.core.util.CoreUtil;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.builder.CompilerMessage;
import com.daltelin.pdt.project.builder.ICompilerMessage;
import com.daltelin.pdt.project.sharedavm.SharedAVM;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.views.scratchpad.ABLScratchPad;
import com.daltelin.pdt.text.views.scratchpad.ScratchPadFileUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.texteditor.IUpdate;

public class ABLScratchPadCheckSyntaxAction extends Action implements IUpdate, IWorkbenchWindowActionDelegate {

	/**
	 * Built from the current tab's title and used only in error messages; the compiled text itself
	 * goes to tempFile.
	 */
	private IPath file = null;
	/**
	 * Viewer of the tab being checked, set when the temp file is written and set again before the
	 * result is shown.
	 */
	private SourceViewer fSourceViewer = null;
	private ABLScratchPad view = null;
	/**
	 * The temp file and the save folder both sit in the plugin state location.
	 */
	private String tempFile = OEPlugin.getDefault().getStateLocation().toOSString() + File.separator + "Scratch_temp.p";
	private String saveInto = OEPlugin.getDefault().getStateLocation().toOSString();
	/**
	 * Null until a compile ends with status 1; getCompileMessages treats a null value as a
	 * client-side failure and throws.
	 */
	private String compilerOutput = null;
	/**
	 * Lets the dialog report OK when the compile succeeded but returned no messages.
	 */
	private boolean isBuildOk = false;
	/**
	 * Limit passed to waitforResult; a command that has not reached status 1 by then is marked as
	 * cancelled.
	 */
	private static final int TIME_TO_WAIT = 3000;

	// Character used to separate commands and results exchange with the compiler interface.
	public static final char COMMAND_SEPARATOR = '\003';
	// Character used to separate individual options within a command or result.
	public static final char OPTION_SEPARATOR = '\004';

	/**
	 * These bit values are tested against the status flags at the head of the compiler result. A
	 * type field of -1 means the message takes its severity from those flags.
	 */
	private static final int UNKNOWN_MESSAGE_TYPE = -1;
	private static final int COMPILE_WARNING = 1;
	private static final int COMPILE_ERROR = 2;
	private static final int COMPILE_FAILURE = 4;
	// Message number that is treated as a preprocessor message
	private static final int MESSAGE_IDENTIFIER = 4345;
	/**
	 * Compile program run inside the runtime, resolved relative to the com.daltelin.pdt.project
	 * plugin.
	 */
	private static final String COMPILE_PROGRAM = "runtime/_idecompile.p";
	private static final File COMPILER_FILE = CoreUtil.getPluginFile("com.daltelin.pdt.project", COMPILE_PROGRAM);	


	/**
	 * Function to set the view associated with the this action class
	 * @param view
	 */

	public ABLScratchPadCheckSyntaxAction(ABLScratchPad view) {
		this.setView(view);
	}

	public ABLScratchPadCheckSyntaxAction() {
		this.view = this.getView();
	}


	private ABLScratchPad getView() {
		return view;
	}

	private void setView(ABLScratchPad view) {
		this.view = view;
	}

	@Override
	public void run(IAction action) {		
		file = new Path(OEPlugin.getDefault().getStateLocation().toOSString()+File.separator+view.getCurrentTab().getText());

		// Interruption is swallowed and invocation failures are shown as an error dialog; the job
		// returns OK_STATUS in every case.
		final Job job = new Job(this.getText()) {
			protected IStatus run(IProgressMonitor monitor) {
				try {
					doCheckSyntax(monitor);					
				} catch (InvocationTargetException e) {
					OEMessageUtil.messageError(getText(), e.getMessage());
				} catch (InterruptedException e) {
					// ignore
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		// A system job is hidden from the progress UI, and interactive priority runs it ahead of
		// ordinary background jobs.
		job.setPriority(Job.INTERACTIVE);
		job.setSystem(true);

		String projectName = view.getSelectedProjectName();

		final IAVMClient ovIavmOwner;
		
		// If "Shared AVM" is selected and its runtime has not started, the job is scheduled from
		// the runtimeAvailable callback. The listener removes itself there, so later availability
		// events do not rerun the check. In every other case the job is scheduled at once.
		if("Shared AVM".equals((projectName))){
			if(!SharedAVM.isRuntimeStarted()){		
				ovIavmOwner = SharedAVM.getSharedAVM();
				ovIavmOwner.addAVMRuntimeListener(new IAVMRuntimeListener(){
					public void runtimeAvailable(IAVMClient runtime){					
						ovIavmOwner.removeAVMRuntimeListener(this);
						job.schedule();
					}
					public void runtimeInitialized(IAVMClient runtime){}
					public void runtimeShutdown(IAVMClient rutime){}
					public void runtimeStarted(IAVMClient runtime){}
					public void runtimeStopped(IAVMClient runtime){}
				});				
			}else{
				job.schedule();
			}
		}else {
			job.schedule();
		}	 
	}

	/**
	 * Builds NAME, OPTION_SEPARATOR, value pairs joined by COMMAND_SEPARATOR, with no separator
	 * after the final SAVEINTO pair. FILE and TEMPFILE both name the same temp file, and SAVEINTO
	 * names the state folder.
	 */
	private String getCompileOptions(final IProgressMonitor monitor) throws CoreException {
		StringBuffer cmdbuf = new StringBuffer();

		cmdbuf.append("FILE");
		cmdbuf.append(OPTION_SEPARATOR);
		cmdbuf.append(tempFile);
		cmdbuf.append(COMMAND_SEPARATOR);
		cmdbuf.append("SAVE");
		cmdbuf.append(OPTION_SEPARATOR);
		cmdbuf.append("false");
		cmdbuf.append(COMMAND_SEPARATOR);
		cmdbuf.append("CHECKSYNTAX");
		cmdbuf.append(OPTION_SEPARATOR);
		cmdbuf.append("TRUE");
		cmdbuf.append(COMMAND_SEPARATOR);
		cmdbuf.append("TEMPFILE");
		cmdbuf.append(OPTION_SEPARATOR);
		cmdbuf.append(tempFile);
		cmdbuf.append(COMMAND_SEPARATOR);
		cmdbuf.append("SAVEINTO");
		cmdbuf.append(OPTION_SEPARATOR);
		cmdbuf.append(saveInto);

		return cmdbuf.toString();
	}

	/**
	 * Returns CANCEL_STATUS when the wait ends without status 1 or the monitor is cancelled, and
	 * OK_STATUS with compilerOutput set otherwise. Any exception inside is rewrapped as a
	 * CoreException carrying the com.daltelin.pdt.project id.
	 */
	private IStatus compile(final IProgressMonitor monitor) throws CoreException {

		compilerOutput = null;
		final String cmd = COMPILER_FILE.getAbsolutePath();
		String params = getCompileOptions(new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));

		try {
			ProgressCommand command = new ProgressCommand(cmd, params, "EXTERNAL");
			command.setResultUsesLongChar(true);

			String projectName = view.getSelectedProjectName();

			final IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(projectName.trim());	

			// The shared runtime is chosen only by the exact name "Shared AVM"; any other name
			// runs on that project's own runtime, which is then brought to the front.
			if("Shared AVM".equals(projectName)){		
				SharedAVM.getSharedAVM().runProgressCommand(command);
			}
			else {
				oeProject.getRuntime().runProgressCommand(command);
				oeProject.getRuntime().bringToTop();
			}

			command.waitforResult(TIME_TO_WAIT);

			// 1: completed successfully, 3: cancelled
			synchronized (command) {
				// Any status other than 1 is forced to 3 under the command's lock and waiters are
				// woken, so an unfinished command counts as cancelled from here on.
				if (command
						.getCompletionStatus() != 1) {
					command.setCompletionStatus(3);
					command.notifyAll();
				}				
			}

			// A cancelled monitor also marks the command 3 before waking waiters.
			if (command.getCompletionStatus() == 3
					|| monitor.isCanceled()) {
				synchronized (command) {
					if (monitor.isCanceled()) {
						command.setCompletionStatus(3);
					}
					command.notifyAll();
				}
				return Status.CANCEL_STATUS;
			}

			if (command.getCompletionStatus() == 3
					|| monitor.isCanceled()) {
				synchronized (command) {
					if (monitor.isCanceled()) {
						command.setCompletionStatus(3);
					}
					command.notifyAll();
				}
				return Status.CANCEL_STATUS;
			}

			if (command
					.getCompletionStatus() != 1) {
				String msg = MessageFormat
						.format("Compile of {0} failed to complete normally. Status {1}.",
								file, command.getCompletionStatus());
				throw new CoreException(new Status(IStatus.ERROR, "com.daltelin.pdt.project", 0, msg, null));
			}

			compilerOutput = command.getResult();

		} catch (Exception e) {
			throw new CoreException(new Status(IStatus.ERROR, "com.daltelin.pdt.project", 0, e.getMessage(), e));
		}

		return Status.OK_STATUS;
	}


	/**
	 * Runs a cancellation check, writes the temp file, compiles, checks for cancellation again,
	 * then posts the dialog to the viewer's display. Write failures are logged, and they and
	 * compile failures become InvocationTargetException, which the job shows as an error dialog.
	 */
	private void doCheckSyntax(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}

		// Check Syntax
		IStatus status = null;

		// Failures writing the temp file are logged and end the check before the compile runs.
		try {
			createTempFolders(new Path(tempFile));
			writeTempFile();
		} catch (IOException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			throw new InvocationTargetException(e, e.getMessage());
		} catch (BadLocationException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			throw new InvocationTargetException(e, e.getMessage());
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			throw new InvocationTargetException(e, e.getMessage());
		}
		try {
			status = compile(monitor);
		} catch (CoreException e) {
			throw new InvocationTargetException(e);
		}

		// Must be set before the asyncExec below, because the UI callback reads it.
		isBuildOk = status.isOK();
		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}

		fSourceViewer = view.getSourceViewer(view.getCurrentTab());
		Display display = fSourceViewer.getTextWidget().getDisplay();

		// With no live display the result is dropped and no dialog opens.
		if (display == null || display.isDisposed()) {
			return;
		}

		// Dialogs must open on the UI thread, so display is queued there; a CoreException raised
		// while parsing is only logged.
		display.asyncExec(new Runnable() {
			public void run() {
				try {
					displayCheckSyntaxMessage();
				} catch (CoreException e) {
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
				}
			}
		});	
	}

	/**
	 * Returns true when the temp file's parent folder already exists or mkdirs created it.
	 */
	private static boolean createTempFolders(IPath tempFileName) {
		IPath tempFolder = tempFileName.removeLastSegments(1);
		File tempDir = tempFolder.toFile();
		if(!tempDir.exists()) {
			return tempDir.mkdirs();
		} else {
			return true;
		}

	}

	/**
	 * Writes the full document text of the current tab's viewer to tempFile through
	 * ScratchPadFileUtil.
	 */
	private void writeTempFile() throws IOException, BadLocationException, CoreException {
		try{
			File f = new File(tempFile);
			CTabItem cTabItem = view.getCurrentTab(); 

			fSourceViewer = view.getSourceViewer(cTabItem);
			ScratchPadFileUtil.writeToFile(f, fSourceViewer.getDocument().get());
		} catch(IOException e){
			throw (e);
		}	
	}

	/**
	 * Shows the message with the highest severity, keeping the earliest one on ties. For example,
	 * severities 1, 2, 2 pick the second message and open an error dialog. Since IMarker info is
	 * 0, any message replaces the initial -1 level.
	 */
	private void displayCheckSyntaxMessage() throws CoreException {
		ICompilerMessage[] errors = getCompileMessages();
		if (errors != null && errors.length > 0) {
			ICompilerMessage ce = errors[0];
			int errorLevel = UNKNOWN_MESSAGE_TYPE;
			for (int i = 0; i < errors.length; i++) {
				if (errors[i].getSeverity() > errorLevel) {
					errorLevel = errors[i].getSeverity();
					ce = errors[i];
				}
			}
			switch (errorLevel) {
			case COMPILE_WARNING:
				OEMessageUtil.messageWarning(getText(), "Syntax check:\n" + ce.getMessage());
				break;
			case COMPILE_ERROR:
				OEMessageUtil.messageError(getText(), "Syntax check:\n" + ce.getMessage());
				break;
			default:
				OEMessageUtil.messageInfo(getText(), "Syntax check:\n" + ce.getMessage());
				break;
			}
		} else {

			// An empty message list counts as OK only when the compile itself returned OK.
			if (isBuildOk) {
				OEMessageUtil.messageInfo(getText(), "Syntax check:\nOK");

			} else {
				if (errors == null) {
					OEMessageUtil.messageError("There were problems compiling this file.  Please check the log file.");
				} 
			}
		}
	}

	/**
	 * Splits compilerOutput on COMMAND_SEPARATOR: field 0 holds the status flag bits, field 2
	 * holds the message count, and each field from index 3 on is one message. Each message splits
	 * on OPTION_SEPARATOR into six parts, with row, column, text, number and type at indexes 1 to
	 * 5. Empty output yields no messages.
	 */
	private ICompilerMessage[] getCompileMessages() throws CoreException {
		final List<CompilerMessage> compilerMessages = new ArrayList<CompilerMessage>();

		// Something bad happened on the client side
		if (compilerOutput == null) {
			String msg = "An unexpected error occurred during compile.\nResource:" + file + "\nCompiler Response was null";
			throw new CoreException(new Status(IStatus.ERROR, "com.daltelin.pdt.project", 0, msg, null));
		}

		if ("".equals(compilerOutput)) {
			return new CompilerMessage[0];
		}

		// Example: fields 2, x, 1, m give flags 2, a count of 1, and m as the only message.
		String[] messages = compilerOutput.split(String.valueOf(COMMAND_SEPARATOR));
		String compilerStatus = messages[0];
		int messageCount = Integer.parseInt(messages[2]);
		String[] compressedMessages = new String[messageCount];
		System.arraycopy(messages, 3, compressedMessages, 0, messages.length - 3);
		int flags = 0;
		try {
			flags = Integer.parseInt(compilerStatus);
		} catch (NumberFormatException e) {
			// Something bad happened on the server side
			String msg = "An unexpected error occurred during compile.\nResource:" + file + "\nCompiler status response was invalid.";
			throw new CoreException(new Status(IStatus.ERROR, "com.daltelin.pdt.project", 0, msg, null));
		}
		for (int i = 0; i < compressedMessages.length; i++) {
			String[] message = compressedMessages[i].split(String.valueOf(OPTION_SEPARATOR));

			//Something bad happened on the server side
			if (message.length != 6) {
				String msg = "An unexpected error occurred during compile.\nResource:" + file + 
						"\nResponse:" + compressedMessages[i];
				throw new CoreException(new Status(IStatus.ERROR, "com.daltelin.pdt.project", 0, msg, null));
			}
			String row = message[1];
			String column = message[2];
			String msg = message[3];
			String number = message[4];
			String type = message[5];
			int messageNumber = 0;
			int messageRow = 0;
			int messageColumn = 0;
			int messageType = 0;
			try {
				messageNumber = Integer.parseInt(number);
			} catch (NumberFormatException e) {
				//OK it will just be 0
			}
			try {
				messageRow = Integer.parseInt(row);
			} catch (NumberFormatException e) {
				//OK it will just be 0
			}
			try {
				messageColumn = Integer.parseInt(column);
			} catch (NumberFormatException e) {
				//OK it will just be 0
			}
			// A type that fails to parse becomes 0, not -1, so it is classified by the explicit
			// type branch below rather than from the flags.
			try {
				messageType = Integer.parseInt(type);
			} catch (NumberFormatException e) {
				//OK it will just be 0
			}
			int messageSeverity = 0;
			CompilerMessage.MessageType errorType;
			// This message number is always info with PREPROCESSOR type, whatever its type field
			// or the flags say.
			if (messageNumber == MESSAGE_IDENTIFIER) {
				messageSeverity = IMarker.SEVERITY_INFO;
				errorType = CompilerMessage.MessageType.PREPROCESSOR;
			} else {
				// Any error or failure bit outranks the warning bit. For example, flags 5 (4 and
				// 1) give ERROR, flags 1 give WARNING, and flags 0 give info with UNKNOWN type.
				if (messageType == UNKNOWN_MESSAGE_TYPE) {
					if ( ( flags & COMPILE_ERROR ) == COMPILE_ERROR || ( flags & COMPILE_FAILURE )  == COMPILE_FAILURE ) {
						messageSeverity = IMarker.SEVERITY_ERROR;
						errorType = CompilerMessage.MessageType.ERROR;
					} else if ( ( flags & COMPILE_WARNING ) == COMPILE_WARNING ) {
						messageSeverity = IMarker.SEVERITY_WARNING;
						errorType = CompilerMessage.MessageType.WARNING;
					} else {
						messageSeverity = IMarker.SEVERITY_INFO;
						errorType = CompilerMessage.MessageType.UNKNOWN;
					}
				} else {
					// Explicit types are matched against the MessageType values; a type matching
					// none of them is reported as a warning.
					if (messageType == CompilerMessage.MessageType.ERROR.value() ) {
						messageSeverity = IMarker.SEVERITY_ERROR;
						errorType = CompilerMessage.MessageType.ERROR;
					} else if (messageType == CompilerMessage.MessageType.WARNING.value()) {
						messageSeverity = IMarker.SEVERITY_WARNING;
						errorType = CompilerMessage.MessageType.WARNING;
					} else if (messageType == CompilerMessage.MessageType.PREPROCESSOR.value()) {
						messageSeverity = IMarker.SEVERITY_INFO;
						errorType = CompilerMessage.MessageType.PREPROCESSOR;
					} else {
						//A failsafe
						messageSeverity = IMarker.SEVERITY_WARNING;
						errorType = CompilerMessage.MessageType.WARNING;
					}
				}
			}

			CompilerMessage ce = new CompilerMessage();

			ce.setMessage(msg);
			ce.setMessageNumber(messageNumber);
			ce.setMessageLine(messageRow);
			ce.setSeverity(messageSeverity);
			ce.setMessageType(errorType);
			ce.setMessageColumn(messageColumn);
			compilerMessages.add(ce);
		}


		return (CompilerMessage[])compilerMessages.toArray(new CompilerMessage[compilerMessages.size()]);
	}

	@Override
	public String getText() {
		return "Check Syntax";
	}

	@Override
	public String getToolTipText() {
		return "Check Syntax";
	}

	@Override
	public ImageDescriptor getHoverImageDescriptor() {
		return null;
	}

	@Override
	public ImageDescriptor getImageDescriptor() {
		return SharedImages.getImageDescriptor("icons/16/CheckSyntax.png"); //$NON-NLS-1$
	}

	
	/**
	 * Empty, so the enabled state is never recomputed here.
	 */
	public void update() {
	}

	@Override
	public void run() {
		// Plain action runs take the delegate path with no IAction.
		run(null);
	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
	}

	@Override
	public void dispose() {
	}

	@Override
	public void init(IWorkbenchWindow window) {
	}

}
