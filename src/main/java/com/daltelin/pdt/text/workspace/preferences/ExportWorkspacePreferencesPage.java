/*
 * Drives the export wizard's single page. It builds its controls through a
 * WorkspacePreferenceUIPage and rechecks the input on every event that page reports. On finish it
 * writes the chosen setting items to a zip archive. Validation keeps Finish disabled until at
 * least one item is chosen and the path is a .zip file whose parent folder exists. finish() asks
 * before replacing an existing file unless the overwrite option is set. It then runs
 * WorkspacePreferenceExporter in the wizard container, and any failure becomes a logged error and
 * a message box.
 */
package com.daltelin.pdt.text.workspace.preferences;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.wizards.Messages;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.ui.PlatformUI;

public class ExportWorkspacePreferencesPage extends WizardPage implements Listener {

    private String title                = Messages.Export_Settings;
    /**
     * Created in createContents, so it is null until createControl has run; every later method
     * reads from it.
     */
    private WorkspacePreferenceUIPage uiPage;

    protected ExportWorkspacePreferencesPage(String pageName) {
        super(pageName);
        this.setTitle(title);
        this.setDescription(Messages.Export_PDSOE_Settings);
        this.setImageDescriptor(SharedImages.getImageDescriptor("icons/export_ws.png"));

    }

    @Override
    public void createControl(Composite parent) {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.daltelin.pdt.text.WorkspaceSettingsExport");
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));

        setControl(composite);

        createContents(composite);

        // The page starts incomplete; only handleEvent, through validatePage, can enable Finish.
        setPageComplete(false);
    }

    private void createContents(Composite composite) {

        uiPage = new WorkspacePreferenceUIPage(WorkspacePreferenceUIPage.PreferenceType.EXPORT);

        uiPage.createTableViewer(composite);
        uiPage.createDestinationSelectionField(composite);
        uiPage.createOverwriteButton(composite);

        // Registers this page as the listener, so events from the UI page reach handleEvent and
        // trigger revalidation.
        uiPage.addListerners(this);
    }

    /**
     * Checks run in a fixed order and only the first failure is reported: an empty path, then no
     * item selected, then an extension other than .zip, then the folder before the last separator
     * must exist. The extension test ignores case, so OUT.ZIP passes. With separator "/", the path
     * /tmp/out.zip needs /tmp to exist, while a bare out.zip has no separator and is rejected.
     */
    protected boolean validatePage() {
        String errMsg = null;

        String archiveFilePath = uiPage.getArchiveFilePath();
        if (!CorePdtUtil.isNotEmptyOrNull(archiveFilePath)) {
            errMsg = Messages.Export_ArchiveFile;
        } else if (!uiPage.isAnyPreferenceSelected()) {
            errMsg = Messages.Export_NoitemsSelected;
        } else if (!archiveFilePath.toLowerCase().endsWith(".zip")) { //$NON-NLS-1$
            errMsg = Messages.InvalidFileExtension;
        } else if ((archiveFilePath.lastIndexOf(File.separator) == -1)
                || !(new File(archiveFilePath.substring(0, archiveFilePath.lastIndexOf(File.separator))).exists())) {
            errMsg = Messages.InvalidFilePath;
        }

        // A null message clears any error shown earlier on the page.
        this.setErrorMessage(errMsg);
        if (errMsg == null)
            return true;
        return false;
    }

    @Override
    public void handleEvent(Event event) {
        this.setPageComplete(this.validatePage());
    }

    public boolean finish() {
        final String path = uiPage.getArchiveFilePath();
        final List<IWorkspaceSettingItem> selectedItems = uiPage.getSelectedItems();

        boolean filesExist = checkFileExist(path);
        boolean overwriteSelected = isOverwriteSelected();
        // The overwrite choice is stored before the confirmation, so it is remembered even if the
        // user then cancels.
        OEPreferences.setValue("workspacePreferenceExportOverwrite",overwriteSelected);
        // Confirmation is needed only when the file exists and overwrite is unchecked; returning
        // false keeps the wizard open.
        if (!overwriteSelected && filesExist) {

            String confirmMessage = Messages.Export_OverwriteMessage;
            if (!MessageDialog.openConfirm(uiPage.getShell(), Messages.Export_OverwriteConfirmation, confirmMessage)) {
                return false;
            }
        }
        try {
            // With fork and cancelable both true, the export runs off the UI thread while the
            // container shows progress. Failures arrive as InvocationTargetException or
            // InterruptedException.
            getContainer().run(true, true, createZipfileRunnable(selectedItems, path));
            return true;
        } catch (InvocationTargetException | InterruptedException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            String msg = Messages.Export_Error;
            // The exception's text, when present, is appended on its own line after the generic
            // message.
            if (e.getMessage() != null) {
                msg = msg + "\n" + e.getMessage();
            }
            showError(msg);
        } 
        return false;
    }

    private boolean isOverwriteSelected() {
        return uiPage.isOverwriteSelected();
    }

    private IRunnableWithProgress createZipfileRunnable(final List<IWorkspaceSettingItem> selectedItems,
            final String path) {
        return new IRunnableWithProgress() {

            @Override
            public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                WorkspacePreferenceExporter.exportWorkspaceSettings(selectedItems, path);
            }
        };
    }

    /**
     * True for any existing entry at the path, a directory included.
     */
    private boolean checkFileExist(final String path) {
        return new File(path).exists();
    }

    private void showError(String msg) {
        MessageBox msgBox = new MessageBox(getShell());
        msgBox.setText(title);
        msgBox.setMessage(msg);
        msgBox.open();
    }
}
