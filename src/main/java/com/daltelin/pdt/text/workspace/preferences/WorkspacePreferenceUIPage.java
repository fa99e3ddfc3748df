/*
 * Builds the SWT controls for exporting or importing workspace preferences, depending on
 * PreferenceType, and holds what the user chose in them. The constructor loads each workspace
 * setting extension that implements IWorkspaceSettingItem, and createTableViewer shows those items
 * as a checklist; the other create methods add the archive path combo, browse button, overwrite
 * checkbox and description text. handleEvent is the one listener for all these widgets: it runs
 * the file dialog, toggles checks, refreshes the description and, in import mode, lists the
 * archive's entries, then passes every event on to listeners added through addListerners. The path
 * history is kept in a preference as a "|"-separated list, newest first. The create methods must
 * run before the getters that read their widgets, and extractZip() unpacks the chosen archive into
 * a fresh folder under the plugin state location.
 */
package com.daltelin.pdt.text.workspace.preferences;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.util.FileUtil;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.wizards.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 *This class will create the UI for the preference page 
 *
 */
public class WorkspacePreferenceUIPage implements Listener
{

    /**
     * Selects the mode: IMPORT gives an open dialog, a "from" label and reading of zip entries
     * whenever the path changes, while EXPORT gives a save dialog and a "to" label.
     */
    public enum PreferenceType
    {
        EXPORT, IMPORT;
    }
    /** Import Archive file select button */
    private Button browseFile, overwriteCheck;

    /** SelectAll Button */
    private Button selectallButton;

    /** To Deselect all the selected Items Button */
    private Button deselectAllButton;

    /**
     * Set only by createTemporaryFolder, so it stays null until the first extraction.
     */
    private IPath tempLocation;

    /** Table View for all Workspace's Preference Items */
    private TableViewer viewer;

    /** Destination combo viewer */
    private ComboViewer destinationComboViewer;

    /**
     * Listeners compared by identity; each one gets every event after this page has handled it.
     */
    private ListenerList externalListeners;

    /**
     * Filled once in the constructor, in extension registry order, and used directly as the table
     * viewer's input.
     */
    private List<IWorkspaceSettingItem> workspaceSettingsItems;

    /**
     * Entry names of the last archive read; replaced by a new list on each read of an existing
     * file and left as it was when the file is missing.
     */
    private List<String> fileNames = new ArrayList<String>();

    /**
     * StringTokenizer treats this as a delimiter character, so empty entries between two
     * separators are dropped and a path containing it would be split.
     */
    private static final String SEPARATOR = "|";

    /** Extension ID for the Workspace setting Extension point */
    private final static String WORKSPACESETTINGS_EXT = "com.daltelin.pdt.text.workspacesetting";

    /**
     * Compared with item names in getDescription; only an exact name match selects a description.
     */
    private final static String PROGRESS_DATABASES_PREFERENCES = "Progress Databases Preferences";

    private final static String PROGRESS_OPENEDGE_PREFERENCES = "Progress OpenEdge Preferences";

    /** Weather its Export Preference UI or Import Preference UI */
    private PreferenceType preferenceType;

    /**
     * The same widget as destinationComboViewer.getCombo(); kept so handleEvent can tell its
     * events apart.
     */
    private Combo combo;

    /** Text field used for the item description */
    private Text descText;

    public WorkspacePreferenceUIPage(PreferenceType preferenceType)
    {
        this.preferenceType = preferenceType;
        externalListeners = new ListenerList(ListenerList.IDENTITY);
        workspaceSettingsItems = new ArrayList<IWorkspaceSettingItem>();
        // Items are read here so that the table built later in createTableViewer has its input
        // ready.
        readWorkspaceSettings();
    }

    private void readWorkspaceSettings()
    {
        // The "class" attribute of each element is instantiated; objects that are not
        // IWorkspaceSettingItem are dropped without a message, and a CoreException is logged and
        // skips only that element.
        IExtensionRegistry reg = Platform.getExtensionRegistry();
        IConfigurationElement elements[] = reg.getConfigurationElementsFor(WORKSPACESETTINGS_EXT);

        for (int i = 0; i < elements.length; i++) {
            Object contributor = null;
            try {
                contributor = elements[i].createExecutableExtension("class");
                if (contributor != null) {
                    if (contributor instanceof IWorkspaceSettingItem) {
                        workspaceSettingsItems.add((IWorkspaceSettingItem) contributor);
                    }
                }
            }
            catch (CoreException e) {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.project");
            }
        }

    }

    /**
     * Create Workspace's Preference Items TableViewer with their image, name and description
     * 
     * @param parent the parent container group of the preference table
     * @return Group container of the preference table 
     */
    public Group createTableViewer(Composite parent)
    {
        Group group = new Group(parent, SWT.NONE);
        group.setText(Messages.Export_WorkspaceSettings);
        group.setLayout(new GridLayout(2, false));
        group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));
        final Composite composite = new Composite(group, SWT.NONE);
        final GridLayout gridLayout = new GridLayout(2, false);

        composite.setLayout(gridLayout);
        GridData gData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);

        composite.setLayoutData(gData);
        // SWT.Selection on this table fires both for row selection and for check toggles, and
        // handleEvent refreshes the description on either.
        viewer = CheckboxTableViewer.newCheckList(composite, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION);
        GridData tableData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
        viewer.getControl().setLayoutData(tableData);
        // Set after setLayoutData but still applied, since the control holds this same GridData
        // object when the layout runs.
        tableData.heightHint = 100;
        viewer.getTable().addListener(SWT.Selection, this);
        viewer.setContentProvider(new IStructuredContentProvider()
        {
            @Override
            public void dispose()
            {

            }

            @Override
            public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
            {

            }

            @Override
            public Object[] getElements(Object inputElement)
            {
                // Any List input becomes the rows; any other input shows an empty table.
                if (inputElement instanceof List<?>) {
                    return ((List<?>) inputElement).toArray();
                }
                return new Object[] {};
            }
        });

        viewer.setLabelProvider(new ColumnLabelProvider()
        {
            @Override
            public String getText(Object element)
            {
                return ((IWorkspaceSettingItem) element).getName();
            }

            @Override
            public String getToolTipText(Object element)
            {

                // Null text means ColumnViewerToolTipSupport shows no tooltip for the row.
                return null;
            }
            @Override
            public Image getImage(Object element) {
                return ((IWorkspaceSettingItem) element).getImage();
            }
        });

        ColumnViewerToolTipSupport.enableFor(viewer);
        viewer.setInput(workspaceSettingsItems);
        viewer.getTable().pack();
        // Must follow setInput, because it walks the table items that setInput created; every item
        // starts checked.
        setAllChecked(viewer, true);

        // Item description
        createDescriptionText(composite);

        // Select All button
        selectallButton = new Button(composite, SWT.NONE);
        selectallButton.setText(Messages.PrefUI_SelectAll);
        selectallButton.addListener(SWT.Selection, this);

        // Deselect All button
        deselectAllButton = new Button(composite, SWT.NONE);
        deselectAllButton.setText(Messages.PrefUI_DeselectAll);
        deselectAllButton.addListener(SWT.Selection, this);

        return group;
    }

    /**
     * Create the archive file field: a label, a combo with the path history and a browse button
     * 
     * @param parent the parent control of the archive file field
     */
    public void createDestinationSelectionField(Composite parent)
    {

        final Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(3, false);

        layout.marginHeight = 0;
        layout.marginWidth = 0;
        composite.setLayout(layout);

        composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // The mode only changes the label wording here; the combo and button are the same in both
        // modes.
        String archiveLabel = (this.preferenceType == PreferenceType.IMPORT) ? Messages.PrefUI_FromArchiveFile
                : Messages.PrefUI_ToArchiveFile;
        Label archiveFile = new Label(composite, SWT.NONE);

        archiveFile.setText(archiveLabel);

        destinationComboViewer = new ComboViewer(composite, SWT.NONE);

        combo = destinationComboViewer.getCombo();

        // Read path history from preferences to show in combo
        String pathHistory = OEPreferences.getPreference("workspacePreferencePathHistory");

        // With no stored history the combo starts empty; entries appear in stored order, newest
        // first as savePathHistory writes them.
        if (pathHistory != null) {
            StringTokenizer st = new StringTokenizer(pathHistory, SEPARATOR);
            while (st.hasMoreTokens()) {
                combo.add(st.nextToken());
            }
        }

        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 260;
        combo.setLayoutData(data);
        // Modify fires on every keystroke, so in import mode the archive is re-read as the user
        // types; the path only takes effect once it names an existing file.
        combo.addListener(SWT.Modify, this);
        combo.addListener(SWT.Selection, this);

        browseFile = new Button(composite, SWT.NONE);
        browseFile.setText(Messages.PrefUI_Browse);
        browseFile.addListener(SWT.Selection, this);

    }

    /**
     * Create Overwrite CheckBox Button 
     * 
     * @param composite the parent control of the Overwrite button
     */
    public void createOverwriteButton(Composite composite)
    {

        overwriteCheck = new Button(composite, SWT.CHECK);
        overwriteCheck.setText(Messages.PrefUI_OverWrite);

        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 260;
        data.horizontalSpan = 3;

        overwriteCheck.setLayoutData(data);
        // Initial state comes from the preference; nothing in this class writes the checkbox state
        // back.
        overwriteCheck
                .setSelection(OEPreferences.getBoolean("workspacePreferenceExportOverwrite"));
    }
    
    
    /**
    * Create the description text field
    */
   public void createDescriptionText(Composite composite)
   {

       GridData layoutData = new GridData();
       // Spans both grid columns so the label sits on its own row above the description text.
       layoutData.horizontalSpan = 2;

       Label descLbl = new Label(composite, SWT.NONE);
       descLbl.setText(Messages.Export_DescriptionLabel);
       descLbl.setLayoutData(layoutData);

       layoutData = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
       // Read-only for the user; its content is set only through updateDescription.
       descText = new Text(composite, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP | SWT.BORDER);
       descText.setLayoutData(layoutData);       
   }
    
    /**
     * Check or uncheck all the Preference Items
     *  
     * @param viewer the viewer of the preference table
     * @param bolSelectAll true to check all items, false to uncheck them
     */
    public void setAllChecked(TableViewer viewer, boolean bolSelectAll)
    {
        // Works on the viewer passed in, not on the field, and does nothing for an empty table.
        TableItem[] items = viewer.getTable().getItems();
        for (TableItem item : items) {
            item.setChecked(bolSelectAll);
        }
    }

    /**
     * Check which Preference Item selected
     *  
     * @return boolean true if atleast one item selected
     */
    public boolean isAnyPreferenceSelected()
    {
        // Returns false for an empty table as well as when nothing is checked.
        TableItem[] items = viewer.getTable().getItems();
        for (TableItem item : items) {
            if (item.getChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return archive file path
     */
    public String getArchiveFilePath()
    {
        // Returns the combo text as typed or chosen, possibly empty;
        // createDestinationSelectionField must have run first.
        return this.destinationComboViewer.getCombo().getText();
    }

    /**
     * @return selected workspace setting items
     */
    public List<IWorkspaceSettingItem> getSelectedItems()
    {
        // Checked items come back in table order; each item's data is the element the viewer bound
        // to that row.
        TableItem[] tableItems = viewer.getTable().getItems();
        List<IWorkspaceSettingItem> list = new ArrayList<IWorkspaceSettingItem>();
        for (TableItem tableItem : tableItems) {
            if (tableItem.getChecked()) {
                list.add((IWorkspaceSettingItem) tableItem.getData());
            }
        }
        return list;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
     */
    @Override
    public void handleEvent(Event event)
    {
        String dnvPath = null;
        // The browse button is matched first; every other widget is handled in the else branch.
        if (event.widget != null && event.widget.equals(browseFile)) {
            FileDialog dlg = new FileDialog(browseFile.getShell(),
                    this.preferenceType == PreferenceType.IMPORT ? SWT.OPEN : SWT.SAVE);

            String pathHistory = OEPreferences.getPreference("workspacePreferencePathHistory");

            dlg.setFilterExtensions(new String[] {
                "*.zip"
            });

            String MRU_Path = null;
            // Seeds the dialog folder from the history. Each entry is trimmed to its folder.
            // Non-existing ones are skipped, and if none exists the filter path stays null.
            if (pathHistory.length() > 0) {
                StringTokenizer st = new StringTokenizer(pathHistory, SEPARATOR);
                MRU_Path = st.nextToken();
                // The last segment is the archive file name, so dropping it gives the folder.
                IPath filepath = new Path(MRU_Path).removeLastSegments(1);
                // For example, history "C:\a\x.zip|D:\b\y.zip" with C:\a missing and D:\b present
                // moves to the second token and ends with the filter path D:\b.
                while (!filepath.toFile().exists()) {
                    if (st.hasMoreTokens())
                        MRU_Path = st.nextToken();
                    else {
                        MRU_Path = null;
                        break;
                    }
                    filepath = new Path(MRU_Path).removeLastSegments(1);
                }
                if (MRU_Path != null)
                    MRU_Path = filepath.toOSString();
            }

            // A null filter path leaves the dialog at its default folder.
            dlg.setFilterPath(MRU_Path);

            // open returns null when the dialog is cancelled, which skips updating the combo and
            // the history.
            dnvPath = dlg.open();
            if (CorePdtUtil.isNotEmptyOrNull(dnvPath)) {
                this.destinationComboViewer.getCombo().setText(dnvPath);
                if (this.preferenceType == PreferenceType.IMPORT) {
                    readFilesFromZip(dnvPath);
                }

                // History is saved only after a browse; a path typed into the combo is not
                // recorded here.
                savePathHistory();
            }
        }
        else {
            // Both Modify and Selection on the combo land here, and only import mode reacts by
            // listing entries.
            if (event.widget.equals(combo) && this.preferenceType == PreferenceType.IMPORT) {
                readFilesFromZip(getArchiveFilePath());
            }
            else {
                if (event.widget.equals(selectallButton)) {
                    setAllChecked(this.viewer, true);
                }
                else if (event.widget.equals(deselectAllButton)) {
                    setAllChecked(this.viewer, false);
                }
                else if (event.widget.equals(viewer.getTable())) {
                    // Both selection and check toggles refresh the text from the first selected
                    // item.
                    updateDescription(getDescription());
                }
            }
        }

        // Forwarding comes after the page's own handling, so external listeners see the updated
        // checks, description and file names.
        if (externalListeners != null) {
            Object[] listeners = externalListeners.getListeners();
            for (Object obj : listeners) {
                if (obj instanceof Listener) {
                    ((Listener) obj).handleEvent(event);
                }
            }
        }
    }

    // Get the description of the selected item
    private String getDescription()
    {
        // The empty default is returned when nothing is selected or the name matches neither
        // constant, which clears the description.
        String desc = "";
        IWorkspaceSettingItem selectedItem = (IWorkspaceSettingItem) this.viewer.getStructuredSelection()
                .getFirstElement();

        if (selectedItem == null)
            return desc;
        switch (selectedItem.getName()) {
            case PROGRESS_DATABASES_PREFERENCES:
                desc = Messages.Export_ProgressDatabase_Desc;
                break;
            case PROGRESS_OPENEDGE_PREFERENCES:
                desc = Messages.Export_ProgressOpenEdge_Desc;
                break;
            default:
                break;
        }
        return desc;
    }

    // Update with the description of the selected item 
    private void updateDescription(String desc)
    {
        descText.setText(desc);

    }

    /**
     * Rebuilds the history with the current archive path first, followed by up to nine earlier
     * entries, so at most ten are stored.
     */
    public void savePathHistory()
    {
        String pathHistory = OEPreferences.getPreference("workspacePreferencePathHistory");

        // There may be 9 history items, adding one more in it and storing back in preferences
        StringTokenizer st = new StringTokenizer(pathHistory, SEPARATOR);
        List<String> hPaths = new ArrayList<String>();
        int total = st.countTokens();
        // Takes at most the first nine stored tokens; older ones fall off the list.
        for (int count = 0; count < 9; count++) {
            if (total > count) {
                hPaths.add(st.nextToken());
            }
            else {
                break;
            }
        }
        // Drops an earlier copy of the current path so it appears only once. For example, history
        // "a|b|c" with current path "b" becomes "b|a|c".
        if (hPaths.contains(getArchiveFilePath())) {
            hPaths.remove(getArchiveFilePath());
        }
        StringBuilder latestHistoryPath = new StringBuilder(getArchiveFilePath());
        for (int count = 0; count < hPaths.size(); count++) {
            latestHistoryPath.append(SEPARATOR);
            latestHistoryPath.append(hPaths.get(count));
        }
        OEPreferences.setPreference("workspacePreferencePathHistory",
                latestHistoryPath.toString());
    }

    /**
     * Weather check box selected or not
     * 
     * @return true if selecetd otherwise false
     */
    public boolean isOverwriteSelected()
    {
        // createOverwriteButton must have run, or the field is still null.
        return this.overwriteCheck.getSelection();
    }

    /**
     * @return shell
     */
    public Shell getShell()
    {
        // Reaches the shell through the combo, so it needs createDestinationSelectionField to have
        // run.
        return this.destinationComboViewer.getCombo().getShell();
    }

    /**
     * Adds an external listener that is notified of every event handled by this page
     * @param listener
     */
    public void addListerners(Listener listener)
    {
        // Null is ignored, and since the list compares by identity, adding the same listener twice
        // keeps one entry.
        if (listener != null)
            this.externalListeners.add(listener);

    }

    /**
     * Get all file names in zip file
     * @param zipFilePath
     */
    private void readFilesFromZip(String zipFilePath)
    {
        // With no output folder and copying off, this only refreshes fileNames.
        extractZip(zipFilePath, null, false);

    }

    /**
     * Reads every entry name into fileNames and, when bCopy is true, also writes each entry under
     * outputFolder. A missing archive returns early and keeps the previous names, and any failure
     * is logged rather than thrown.
     */
    public void extractZip(String archiveFile, String outputFolder, boolean bCopy)
    {
        if (!new File(archiveFile).exists()) {
            return;
        }

        fileNames = new ArrayList<String>();

        // The buffer and len are reused for every copied entry.
        byte[] buffer = new byte[1024];
        int len;

        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(archiveFile))) {
            ZipEntry ze = zis.getNextEntry();

            while (ze != null) {

                String fileName = ze.getName();
                fileNames.add(fileName);
                if (bCopy) {
                    // copy files
                    File folder = new File(outputFolder);
                    if (!folder.exists()) {
                        // mkdir creates only the last level; createTemporaryFolder has already
                        // made the folder when called through extractZip().
                        folder.mkdir();
                    }

                    File newFile = new File(outputFolder + File.separator + fileName);

                    // Canonical paths resolve "..". For example, entry "../x.prefs" with output
                    // "/s/123" gives "/s/x.prefs", which does not start with "/s/123/", so the
                    // entry is rejected.
                    String destDirPath = folder.getCanonicalPath();
                    String destFilePath = newFile.getCanonicalPath();

                    // reject entries that would be written outside of the output folder
                    if (!destFilePath.startsWith(destDirPath + File.separator)) {
                        // Thrown inside the try, so it is caught below and logged, which stops
                        // extraction of the remaining entries.
                        throw new IllegalArgumentException("The archiveFile " + archiveFile
                                                           + " is malformed. An entry contains an illegal path "
                                                           + "\"" + newFile.getName() + "\""
                                                           + " which was not expanded to " + "\""
                                                           + destFilePath + "\""
                                                           + " since it is outside of the target "
                                                           + "\"" + destDirPath + "\"");
                    }

                    // Creates the parent folders of nested entries before the file is written.
                    new File(newFile.getParent()).mkdirs();
                    if (ze.isDirectory()) {
                        newFile.mkdirs();
                        // Directory entries have no data, so the loop moves on without opening an
                        // output stream.
                        ze = zis.getNextEntry();
                        continue;
                    }

                    try (FileOutputStream fos = new FileOutputStream(newFile)) {
                        // read returns -1 at the end of the current entry, so this copies just one
                        // entry's bytes.
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }
                ze = zis.getNextEntry();
            }
        }
        catch (Exception e) {
            // Files already written stay on disk, and fileNames keeps the names read so far.
            OECommonServicesPlugin.log(e,
                    "com.daltelin.pdt.text",
                    Messages.PrefUI_Error);
        }
    }

    public IPath createTemporaryFolder()
    {

        // The current time in milliseconds names the folder, so two calls within the same
        // millisecond share one folder.
        String tempFolderName = String.valueOf(System.currentTimeMillis());

        tempLocation = OEPlugin.getDefault().getStateLocation().append(tempFolderName);

        try {
            // Clears any folder of that name before recreating it; a failure here is logged and
            // mkdirs still runs.
            FileUtil.delete(tempLocation.toFile().getPath());
        }
        catch (CoreException e) {
            OECommonServicesPlugin.log(e,
                    "com.daltelin.pdt.text",
                    Messages.PrefUI_Error);
        }

        // The returned path is also kept in tempLocation for getTempLocation.
        tempLocation.toFile().mkdirs();
        return tempLocation;

    }

    /**
     * @return file list
     */
    public List<String> getFileNames()
    {
        // Returns the field itself, so it reflects the last archive read until the next read
        // replaces it.
        return fileNames;
    }

    /**
     * @return the tempLocation
     */
    public IPath getTempLocation()
    {
        // Null until createTemporaryFolder has run.
        return tempLocation;
    }

    public void extractZip()
    {
        // Uses the current combo text, and every call creates a new temporary folder before
        // extracting.
        String archiveFile = destinationComboViewer.getCombo().getText();

        IPath location = createTemporaryFolder();
        String outputFolder = location.toString();
        extractZip(archiveFile, outputFolder, true);
    }
}
