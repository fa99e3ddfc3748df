package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.search.CodeModelElementProvider;
import com.daltelin.core.metadata.search.ICodeElementProvider;
import com.daltelin.core.metadata.search.IOpenEdgeElementGatherer;
import com.daltelin.core.metadata.search.TypeInfoGatherer;
import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.core.runtime.ProgressCommand;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.dialogs.ClassesSelectionDialog;

import java.io.File;
import java.text.MessageFormat;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;

public class WizardUtil {
	/**
	 * Matches any string containing at least one listed character. Commas inside the class appear
	 * repeatedly, so a comma also counts as invalid.
	 */
	public static final String FILE_NAME_MATCH = ".*[\\,/,\",\\*,<,>,\\[,\\],{,},\\(,\\),:,\\?,\\|,\\^,\\-,\\@,\\#,\\},\\{,<,>,+,=,/,~,',!,%,;,&]+.*";
	

	/**
	 * Opens a class selection dialog for the given project and returns the selected type.
	 * @param parent
	 * @param IOpenEdgeProject
	 * @param dialogTitle
	 * @param context
	 * @return the selected type, or null if the dialog was not confirmed
	 */
	public static ITypeInfo showClassSelectionDialog(Shell parent, IOpenEdgeProject IOpenEdgeProject, String dialogTitle,
			IRunnableContext context) {
		
		ClassesSelectionDialog dialog = getBasicDialog(parent, IOpenEdgeProject, dialogTitle);
		dialog.setRunnableContext(context);
		return getSelectedClass(dialog);
	}
	
	/**
	 * @param dialog
	 * @return
	 */
	private static ITypeInfo getSelectedClass(ClassesSelectionDialog dialog) {
		if (dialog.open() == IDialogConstants.OK_ID) {
			// Only the first selection is returned even if the dialog allows several.
			return (ITypeInfo) dialog.getFirstResult();
		} 
		return null;
	}
	
	private static ClassesSelectionDialog getBasicDialog(Shell parent, IOpenEdgeProject openEdgeProject,
			String dialogTitle) {
	
		IOpenEdgeElementGatherer gatherer = new TypeInfoGatherer();
	
		// A null project yields a provider with a null code model rather than an exception.
		ICodeModel codeModel = (openEdgeProject == null) ? null : openEdgeProject.getCodeModel();
		ICodeElementProvider provider = new CodeModelElementProvider(codeModel, gatherer);
	
		ClassesSelectionDialog dialog = new ClassesSelectionDialog(parent, provider, dialogTitle);
		return dialog;
	}
	
	
	/**
	 * Check to see if the given typename is valid.
	 * A type is valid if it is either a built-in Progress type or
	 * a class found in the editor's project code model
	 * @param typeName
	 * @param editor 
	 * @return
	 */
	public static boolean isValidType(String typeName, IOESourceEditorActionsDataProvider editor) {
		if (isValidInbuiltType(typeName))
			return true;
		else if (isValidClassName(typeName, editor))
			return true;
		else
			return false; 
	}
	
	/**
	 * Check to see if the given type name is a valid in the editor's project.
	 * @param typeName
	 * @param editor 
	 * @return
	 */
	public static boolean isValidClassName(String typeName, IOESourceEditorActionsDataProvider editor) {
		// Without an editor no project code model is reachable, so only built-in types can be
		// valid.
		if (editor != null) {
			ITypeInfo info = editor.getABLContext().getOEProject()
					.getCodeModel()
					.getType(typeName, ASTManager.getASTManager().getAST(editor.getDocument(), -1L));
			if (info != null)
				return true;
			else 
				return false;
		} else {
			return false;
		}
	}
	
	
	/**
	 * Check to see if the given type name is a valid Progress built-in type.
	 * @param typeName
	 * @return
	 */
	public static boolean isValidInbuiltType(String typeName) {
		if (DataTypes.getDataType(typeName) != null)
			return true;
		else
			return false;
	}

	/**
	 * Validates if the package is valid.
	 * @param packageName
	 * @return
	 */
	public static IStatus validatePackageName(String packageName) {
		String message = "";
		if (packageName != null) {
			// Checked before splitting because split drops trailing empty strings, so "a." would
			// otherwise pass.
			if (packageName.startsWith(".") || packageName.endsWith(".")) {
				message = NLS.bind(Messages.InterfaceWizardPage_invalid_package_invalidStartEnd_error, "dot");
				return new Status(IStatus.ERROR, "com.daltelin.pdt.text", message);
			}
			// Splits on a literal dot; "a..b" yields an empty middle segment, which is rejected
			// below, while an empty name (no package) stays valid.
			String segments[] = packageName.split("[.]");
			if (segments.length > 0) {
				// The first segment may not be "Progress"; this check is case sensitive.
				if ("Progress".equals(segments[0])) {
					message = NLS.bind(Messages.InterfaceWizardPage_invalid_package_invalidName_error, segments[0]);
					return new Status(IStatus.ERROR, "com.daltelin.pdt.text", message);
				}
				for (int i = 0; i < segments.length; i++) {
					if (segments[i].length() == 0 && segments.length > 1) {
						message = NLS.bind(Messages.InterfaceWizardPage_invalid_package_invalidName_error, "dot");
						return new Status(IStatus.ERROR, "com.daltelin.pdt.text", message);
					}
					if (segments[i].matches(FILE_NAME_MATCH)) {
						message = NLS.bind(Messages.InterfaceWizardPage_invalid_package_invalidCharInName_error, getInvalidChar(segments[i]), segments[i]);
						return new Status(IStatus.ERROR, "com.daltelin.pdt.text", message);
					}
					// Spaces are only rejected at segment ends; "my pkg" passes this check.
					if (segments[i].startsWith(" ") || segments[i].endsWith(" ")) {
						message = NLS.bind(Messages.InterfaceWizardPage_invalid_package_invalidName_error, "space");
						return new Status(IStatus.ERROR, "com.daltelin.pdt.text", message);
					}
				}
			}
		}
		// A null package name is treated as valid.
		return new Status(IStatus.OK, "com.daltelin.pdt.text", "");
	}
	
	private static String getInvalidChar(String text) {
		String invalidChar = null;
			for (int i = 0; i < text.length(); i++) {
				// Tests one character at a time with the same pattern, returning the first
				// offending one; null if none matches.
				if (String.valueOf(text.charAt(i)).matches(FILE_NAME_MATCH)) {
					invalidChar = String.valueOf(text.charAt(i));
					break;
				}
			}
		return invalidChar;
	}
	
	/**
	 * Run the given progress command on the AVM owner.
	 * 
	 * @param command
	 * @param avmOwner
	 * @return
	 * @throws InterruptedException
	 * @throws CoreException
	 */
	public static IStatus sendProgressCommand(final ProgressCommand command, IAVMOwner avmOwner)
			throws InterruptedException, CoreException {
		// Returns null both when there is no AVM owner and on normal completion, so null does not
		// mean success alone.
		if (avmOwner == null) {
			return null;
		}
		avmOwner.getRuntime().runProgressCommand(command);

		// completion status 3 means the command was cancelled, 1 that it succeeded
		if (command.getCompletionStatus() == 3) {
			return Status.CANCEL_STATUS;
		}

		synchronized (command) {
			if (command.getCompletionStatus() == 3) {
				synchronized (command) {
					command.setCompletionStatus(3);
					command.notifyAll();
					return Status.CANCEL_STATUS;
				}
			}
			// wait for the command to finish running in the AVM
			for (int i = 0; (command.getCompletionStatus() != 3)
					&& (command.getCompletionStatus() == 0
							|| command.getCompletionStatus() == 4); i++) {
				if (i >= 5) {
					return Status.CANCEL_STATUS;
				}
				command.waitforResult(500);
			}
			if (command.getCompletionStatus() == 3) {
				synchronized (command) {
					command.notifyAll();
				}
				return Status.CANCEL_STATUS;
			}
			// Any final status other than 1 is reported as an error naming the command and its
			// status.
			if (command.getCompletionStatus() != 1) {
				final String msg = MessageFormat.format(
						"generate W of {0} failed to complete normally. Status {1}.", command.getCommand(), //$NON-NLS-1$
						command.getCompletionStatus());
				throw new CoreException(new Status(IStatus.ERROR, "com.daltelin.pdt.project", //$NON-NLS-1$
						0, msg, null));
			}
			return null;
		}
	}
	
	/**
	 * Gets the DB name from the given profile name
	 * 
	 * @param connProfileName
	 * @return
	 */
	public static String getDatabaseName(String connProfileName) {
		String dbName = null;
		if (connProfileName != null) {
			DatabaseConnectionProfile[] profiles = OEProjectPlugin.getDefault().getDatabaseConnectionManager()
					.getDatabaseConnectionProfiles();
			for (int i = 0; i < profiles.length; i++) {
				if (connProfileName.equals(profiles[i].getName())) {
					dbName = profiles[i].getDatabaseName();
					// a name equal to the physical name is a path: keep the last segment without ".db"
					if (dbName.equals(profiles[i].getPhysicalName())) {
						String[] path = dbName.split(Pattern.quote(File.separator));
						if (path.length > 0) {
							dbName = path[path.length - 1].replace(".db", "");
						}
					}
					// Only the first profile with a matching name is used; null is returned if
					// none matches.
					break;
				}
			}
		}
		return dbName;
	}
}
