/*
 * Edits the internationalization settings of a launch configuration, the attributes whose keys
 * start with "abl.i18n.", through SWT widgets: language, case and collation tables, seven code
 * page roles, date and number options, and a conversion map file. A conversion map is read into
 * three entry arrays: code page conversions, case tables and collation tables. Those arrays feed
 * both the combo item lists and the validation checks. initializeFrom copies attributes into the
 * widgets, and performApply writes them back only while the tab is dirty. The edit listeners mark
 * the tab dirty and go through updateLaunchConfigurationDialog, which validates before the dialog
 * refreshes. createControl must run before populateCodePageCombos, initializeFrom or
 * updateEnablement, because they use the widgets without null checks.
 */
package com.daltelin.pdt.text.launch;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.convmap.ConversionMap;
import com.daltelin.pdt.core.convmap.ConversionMapEntry;
import com.daltelin.pdt.core.convmap.ConversionMapException;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.text.SharedImages;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

/**
 * Launch tab for the "abl.i18n." launch attributes. A blank field or an option left at its default
 * is stored by removing the attribute (setting it to null), so an absent attribute always means
 * "use the default".
 */
public class I18NABLLaunchConfigurationTab extends AbstractABLLaunchConfigurationTab {
    /**
     * When checked, every other field is disabled by updateEnablement, and validateTab skips the
     * map file and code page checks.
     */
    private Button useDefaults;
    /**
     * Holds a path that may contain string variables. A blank value means the convmap.cp under the
     * DLC of the default version is used instead.
     */
    private Text conversionMapFile;
    /**
     * The case table and collation table combos get their items from the target names of the
     * caseTables and collationTables entries. They stay editable, so a name that is not listed can
     * still be typed.
     */
    private Combo caseTable;
    private Combo collationTable;
    /**
     * All seven code page combos get the same sorted list of source names from codePages. Each is
     * editable, and validateCodePages checks whatever text it holds.
     */
    private Combo internalCodePage;
    private Combo logFileCodePage;
    private Combo printCodePage;
    private Combo rcodeInCodePage;
    private Combo rcodeOutCodePage;
    private Combo streamCodePage;
    private Combo terminalCodePage;
    /**
     * Created read-only, so only the six fixed strings set in addDateOptionsGroup can be chosen.
     */
    private Combo dateFormat;
    private Text language;
    /**
     * Both separator fields hold decimal character codes as text. performApply parses them, and
     * updateNumberExample turns them into characters.
     */
    private Text fractionalSeparator;
    private Text thousandsSeparator;
    private Button use4DigitYear;
    /**
     * Range 0 to 9999, set in addDateOptionsGroup. The value is written on every apply.
     */
    private Spinner yearOffset;
    /**
     * Structure-type 1 entries from the last map read. codePageExists and canConvert search only
     * this array, so an empty array makes every non-blank code page fail validation.
     */
    private ConversionMapEntry[] codePages;
    /**
     * Structure-type 3 entries. hasCaseConversion matches a code page against their source and a
     * table name against their target.
     */
    private ConversionMapEntry[] caseTables;
    /**
     * Structure-type 4 entries. In this class they are used only to build the collation combo's
     * items.
     */
    private ConversionMapEntry[] collationTables;
    /**
     * While true, the modify and selection listeners do not mark the tab dirty or revalidate. It
     * is set around every programmatic change to widget text, items or enablement.
     */
    private boolean initializing;
    /**
     * Path of the conversion map last read successfully. It lets the tab skip re-reading the same
     * file on every keystroke.
     */
    private IPath prevConvMap;
    /**
     * The three browse buttons are enabled and disabled together with the fields by
     * updateEnablement.
     */
    private Button browseVariables;
    private Button browseFileSystem;
    private Button browseWorkspace;
    /**
     * Read-only and disabled. It shows a formatted sample number and is never stored.
     */
    private Text numberExample;
    private Button useOSLocale;
    /**
     * Created once in the constructor, returned by getImage and released in dispose.
     */
    private Image image;
    /**
     * Captured by isValid and read by validateTab, which also runs outside isValid and has no
     * other access to the configuration.
     */
    private ILaunchConfiguration launchConfig;
    /**
     * A single instance is registered for FocusIn on each field and for FocusOut on most of them.
     * It decides what to do from the event type.
     */
    private Listener focusListener = new FocusListener();
    
    /**
     * Loads the default map before any widget exists. The combos are filled from it later, in
     * createControl, by populateCodePageCombos.
     */
    public I18NABLLaunchConfigurationTab() {
        // Initialize the collections with something to avoid runtime exceptions.
        codePages = new ConversionMapEntry[0];
        caseTables = new ConversionMapEntry[0];
        collationTables = new ConversionMapEntry[0];
        // If the DLC holds no convmap.cp, readConvMap returns without change and the three arrays
        // stay empty. The combos then start with no items, and any typed code page fails
        // validation.
        loadDefaultConversionMapFile();
        // createImage makes a new image that this tab owns. It is not a shared cached image, which
        // is why dispose releases it.
        image = SharedImages.getImageDescriptor("icons/16/launch_culture.gif").createImage();        
    }
    
    /**
     * FocusIn shows the focused field's description as the tab message. FocusOut clears that
     * message and revalidates, so a pending error replaces the hint.
     */
    private class FocusListener implements Listener {
        /**
         * One handler serves both event types, so a single listener object can be added for
         * FocusIn and FocusOut on the same widget.
         */
        public void handleEvent(Event event) {
            switch (event.type) {
                case SWT.FocusIn:
                    handleFocusEvent(event);
                    break;
                case SWT.FocusOut:
                    setMessage(null);
                    // Calling the outer tab's own override means validateTab runs first. Any error
                    // for the field just left is then shown in place of the hint that was cleared.
                    I18NABLLaunchConfigurationTab.this.updateLaunchConfigurationDialog();
                    break;
            }
        }
    }    
    
    /**
     * Reads convmap.cp from the DLC of the default Progress version. On an I/O or parse error it
     * logs and keeps the previously loaded entries.
     */
    protected void loadDefaultConversionMapFile() {
        try {
            // The default version decides which installation's DLC supplies the map. Changing that
            // preference changes which path is compared with prevConvMap.
            Proversion proversion = PlatformPlugin.getDefault().getPlatformSupport().getProversion(CorePdtUtil.getDefaultProgressVersion());
            IPath dlc = proversion.getDLC();
            IPath convMapPath = dlc.append("convmap.cp");
            
            // Don't reload the map if it is already loaded.  
            if (prevConvMap != null && prevConvMap.equals(convMapPath)) return;
            
            // readConvMap also returns normally when the file does not exist, so the path is
            // recorded anyway. It is not checked again until a different path is asked for.
            readConvMap(convMapPath);
            // Set only after readConvMap returns without throwing. After an I/O or parse error the
            // same path is tried again on the next call.
            prevConvMap = convMapPath;
        } catch (IOException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        } catch (ConversionMapException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
    }
    
    /**
     * Matches the focused widget by identity against a fixed chain of fields. Each widget
     * registered for FocusIn has a branch. Any other widget leaves msg null, which clears the
     * message.
     */
    public void handleFocusEvent(Event event) {
        String msg = null;
        if (event.widget.equals(language)) {
            msg = Messages.I18NABLLaunchConfigurationTab_language_description;
        }
        else if (event.widget.equals(caseTable)) {
            msg = Messages.I18NABLLaunchConfigurationTab_casetable_description;
        }
        else if (event.widget.equals(collationTable)) {
            msg = Messages.I18NABLLaunchConfigurationTab_collationtable_description;
        }
        else if (event.widget.equals(conversionMapFile)) {
            msg = Messages.I18NABLLaunchConfigurationTab_conversionmapfile_description;
        }
        else if (event.widget.equals(internalCodePage)) {
            msg = Messages.I18NABLLaunchConfigurationTab_internalcodepage_description;
        }
        else if (event.widget.equals(logFileCodePage)) {
            msg = Messages.I18NABLLaunchConfigurationTab_logfilecodepage_description;
        }
        else if (event.widget.equals(rcodeInCodePage)) {
            msg = Messages.I18NABLLaunchConfigurationTab_rcodeincodepage_description; 
        }
        else if (event.widget.equals(rcodeOutCodePage)) {
            msg = Messages.I18NABLLaunchConfigurationTab_rcodeoutcodepage_description;
        }
        else if (event.widget.equals(terminalCodePage)) {
            msg = Messages.I18NABLLaunchConfigurationTab_terminalcodepage_description;
        }
        else if (event.widget.equals(useOSLocale)) {
            msg = Messages.I18NABLLaunchConfigurationTab_useoslocale_description;
        }
        else if (event.widget.equals(dateFormat)) {
            msg = Messages.I18NABLLaunchConfigurationTab_dateformat_description;
        }
        else if (event.widget.equals(yearOffset)) {
            msg = Messages.I18NABLLaunchConfigurationTab_yearoffset_description;
        }
        else if (event.widget.equals(fractionalSeparator)) {
            msg = Messages.I18NABLLaunchConfigurationTab_fractionalseparator_description;
        }
        else if (event.widget.equals(thousandsSeparator)) {
            msg = Messages.I18NABLLaunchConfigurationTab_thousandsseparator_description;
        }
        else if (event.widget.equals(use4DigitYear)) {
            msg = Messages.I18NABLLaunchConfigurationTab_use4digityear_description;
        }
        else if (event.widget.equals(useDefaults)) {
            msg = Messages.I18NABLLaunchConfigurationTab_usedefaults_description;
        }
        else if (event.widget.equals(streamCodePage)) {
            msg = Messages.I18NABLLaunchConfigurationTab_streamcodepage_description;
        }
        else if (event.widget.equals(printCodePage)) {
            msg = Messages.I18NABLLaunchConfigurationTab_printcodepage_description;
        }
        // setMessage only records the text. updateMessage makes the dialog show it now instead of
        // on the next refresh.
        setMessage(msg);
        getLaunchConfigurationDialog().updateMessage();        
    }
    
    /**
     * A missing file is not an error: the method returns and leaves the current entries in place.
     * The three arrays are replaced only after the whole file has parsed, so a parse failure never
     * leaves them half updated.
     */
    protected void readConvMap(IPath convMapPath) throws IOException, ConversionMapException {
        if (!convMapPath.toFile().exists()) return;
        
        InputStream stream = null;
        // Starts as an empty array and is replaced by the map's table of contents. If construction
        // or getTOC throws, the exception leaves the method and the arrays are never touched.
        ConversionMapEntry[] mapTOC = new ConversionMapEntry[0];
        try {
            stream = new BufferedInputStream(new FileInputStream(convMapPath.toFile()));
            
            // The map is built from the stream, and its table of contents is read while the stream
            // is still open. The close in the finally block runs only after both steps.
            ConversionMap convMap = new ConversionMap(stream);
            mapTOC = convMap.getTOC();
            
        } finally {
            // Runs even when ConversionMap throws, so the file handle is not left open.
            if (stream != null) stream.close();
        }
        
        // Collects entries for each structure type before any field is changed. These lists hold
        // whole entries, while populateCodePageCombos later reduces them to names.
        List<ConversionMapEntry> availableCodePages = new ArrayList<ConversionMapEntry>();
        List<ConversionMapEntry> availableCaseTables= new ArrayList<ConversionMapEntry>();
        List<ConversionMapEntry> avialableCollationTables = new ArrayList<ConversionMapEntry>();
        
        // Each entry goes into at most one list, chosen by its structure type. Entries of any
        // other type are dropped.
        for (ConversionMapEntry entry : mapTOC) {
            // structure types: 1 = code page conversion, 3 = case table, 4 = collation table
            switch (entry.getCodePageStructureType()) {
                case 1:
                    if (!availableCodePages.contains(entry.getCodePage()))
                    	availableCodePages.add(entry);
                    break;
                case 3:
                    if (!availableCaseTables.contains(entry.getCodePageTarget()))
                        availableCaseTables.add(entry);
                    break;
                case 4:
                    if (!avialableCollationTables.contains(entry.getCodePageTarget()))
                        avialableCollationTables.add(entry);
                    break;
            }
        }
        
        // Each array is sized to match its list. An empty or unrecognised map gives three empty
        // arrays, and the next populateCodePageCombos then empties every combo.
        codePages = availableCodePages.toArray(new ConversionMapEntry[availableCodePages.size()]);
        caseTables = availableCaseTables.toArray(new ConversionMapEntry[availableCaseTables.size()]);
        collationTables = avialableCollationTables.toArray(new ConversionMapEntry[avialableCollationTables.size()]);
    }
    
    /**
     * Builds the combo item lists from the loaded entries. Each list is de-duplicated by name and
     * sorted. For code pages the source name is used; for case and collation tables the target
     * name is used. Example: entries for two source pages, both with target "X", give two code
     * page items but only one "X" case table item.
     */
    protected void populateCodePageCombos() {
        // setItems fires modify events. This flag keeps them from marking the tab dirty.
        boolean wasInitializing = initializing;
        // Forced to true for the whole method, whatever the caller had set.
        initializing = true;
        List<String> availableCodePages = new ArrayList<String>();
        List<String> availableCaseTables= new ArrayList<String>();
        List<String> avialableCollationTables = new ArrayList<String>();
        
        // Keeps the first occurrence of each source name. For example, entries A to B and A to C
        // give the single item "A".
        for (ConversionMapEntry entry : codePages) {
            if (!availableCodePages.contains(entry.getCodePage()))
            	availableCodePages.add(entry.getCodePage());
        }
        
        for (ConversionMapEntry entry : caseTables) {
            if (!availableCaseTables.contains(entry.getCodePageTarget()))
                availableCaseTables.add(entry.getCodePageTarget());
        }
        
        for(ConversionMapEntry entry : collationTables) {
            if (!avialableCollationTables.contains(entry.getCodePageTarget()))
                avialableCollationTables.add(entry.getCodePageTarget());
        }
        
        String[] codePageNames = availableCodePages.toArray(new String[availableCodePages.size()]);
        String[] caseTableNames = availableCaseTables.toArray(new String[availableCaseTables.size()]);
        String[] collationTableNames = avialableCollationTables.toArray(new String[avialableCollationTables.size()]);
        
        // Sorting is plain String order, which is case-sensitive, so "Z" sorts before "a". Each
        // combo shows its items in that order.
        Arrays.sort(codePageNames);
        Arrays.sort(caseTableNames);
        Arrays.sort(collationTableNames);
        
        // All seven code page combos offer the same list, since any page in the map may be chosen
        // for any role.
        internalCodePage.setItems(codePageNames);
        streamCodePage.setItems(codePageNames);
        rcodeInCodePage.setItems(codePageNames);
        rcodeOutCodePage.setItems(codePageNames);
        logFileCodePage.setItems(codePageNames);
        terminalCodePage.setItems(codePageNames);
        printCodePage.setItems(codePageNames);
        
        // setItems replaces each combo's list. Text the user had typed is not one of the items and
        // can be lost here, so initializeFrom fills the text only after repopulating.
        collationTable.setItems(collationTableNames);
        caseTable.setItems(caseTableNames);
        // Restores the earlier value rather than forcing false. A caller already inside a guarded
        // section, such as initializeFrom, stays guarded after this returns.
        initializing = wasInitializing;
    }
    
    /**
     * The code page group must exist before populateCodePageCombos runs, because that method calls
     * setItems on those combos.
     */
    public void createControl(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        // Two columns. Most child areas span both, so they take the full width.
        GridLayout compLayout = new GridLayout(2, false);
        compLayout.marginHeight = 4;
        comp.setLayout(compLayout);
        GridData compData = new GridData(GridData.FILL_BOTH);
        comp.setLayoutData(compData);
        // setControl registers the root composite as the tab's control. It must happen before the
        // dialog asks the tab for its control.
        setControl(comp);
        // FocusOut on the container also clears the message and revalidates.
        comp.addListener(SWT.FocusOut, focusListener);
        
        useDefaults = new Button(comp, SWT.CHECK);
        useDefaults.setText(Messages.I18NABLLaunchConfigurationTab_UseDefaultsLabel);
        useDefaults.addListener(SWT.FocusIn, focusListener);
        useDefaults.addListener(SWT.FocusOut, focusListener);
        useDefaults.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Checked so that programmatic selection changes do not alter enablement or mark
                // the tab dirty.
                if (!initializing) {
                    // The other fields are editable only when defaults are not in use.
                    updateEnablement(!useDefaults.getSelection());
                    // Switching defaults counts as a change, so performApply will write or remove
                    // USE_DEFAULTS.
                    setDirty(true);
                    updateLaunchConfigurationDialog();
                }
            }
        });
        GridData useDefaultsData = new GridData(GridData.FILL_HORIZONTAL);
        useDefaultsData.horizontalSpan=2;
        useDefaults.setLayoutData(useDefaultsData);
        
        // Six columns: the OS-locale box spans the first row, then the language, case table and
        // collation table label/field pairs share the second row.
        Composite collComp = new Composite(comp, SWT.NONE);
        GridData collData = new GridData(GridData.FILL_HORIZONTAL);
        collData.horizontalSpan=2;
        collComp.setLayoutData(collData);
        GridLayout collLayout = new GridLayout(6, false);
        collLayout.marginHeight = 0;
        collLayout.marginWidth = 0;
        collComp.setLayout(collLayout);
        
        useOSLocale = new Button(collComp, SWT.CHECK);
        GridData osLocaleData = new GridData(GridData.FILL_HORIZONTAL);
        osLocaleData.horizontalSpan = 6;
        useOSLocale.setLayoutData(osLocaleData);
        useOSLocale.setText(Messages.I18NABLLaunchConfigurationTab_use_os_locale_label);
        useOSLocale.addListener(SWT.FocusIn, focusListener);
        useOSLocale.addListener(SWT.FocusOut, focusListener);
        useOSLocale.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
        		// Ignored while initializing. Otherwise it marks the tab dirty so performApply
        		// records the new choice.
        		if (!initializing) {
        			setDirty(true);
        			updateLaunchConfigurationDialog();
        		}        		
        	}
        });
        
        Label label = new Label(collComp, SWT.NONE);
        label.setText(Messages.I18NABLLaunchConfigurationTab_LanguageLabel);
        language = new Text(collComp, SWT.BORDER);
        language.addListener(SWT.FocusIn, focusListener);
        // Language is registered for FocusIn only. Its hint is cleared when another registered
        // field gains focus or when the container sees FocusOut.
        language.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (!initializing) {
                    setDirty(true);
                    updateLaunchConfigurationDialog();
                }                
            }
        });
        // Each small field gets its own GridData with a 70-pixel width hint instead of filling the
        // row.
        GridData languageData = new GridData(); 
        languageData.widthHint=70;
        language.setLayoutData(languageData);
        
        label = new Label(collComp, SWT.NONE);
        label.setText(Messages.I18NABLLaunchConfigurationTab_CaseTableLabel);
        caseTable = new Combo(collComp, SWT.BORDER);
        caseTable.addListener(SWT.FocusIn, focusListener);
        caseTable.addListener(SWT.FocusOut, focusListener);
        caseTable.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (!initializing) {
                    setDirty(true);
                    updateLaunchConfigurationDialog();
                }                
            }
        });
        GridData caseTableData = new GridData();
        caseTableData.widthHint=70;
        caseTable.setLayoutData(caseTableData);
        
        label = new Label(collComp, SWT.NONE);
        label.setText(Messages.I18NABLLaunchConfigurationTab_CollationTableLabel);
        collationTable = new Combo(collComp, SWT.BORDER);
        collationTable.addListener(SWT.FocusIn, focusListener);
        collationTable.addListener(SWT.FocusOut, focusListener);
        collationTable.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (!initializing) {
                    setDirty(true);
                    updateLaunchConfigurationDialog();
                }                
            }
        });
        GridData collationTableData = new GridData();
        collationTableData.widthHint=70;
        collationTable.setLayoutData(collationTableData);
        
        // Two columns with no margins, so the date and numeric groups sit side by side under the
        // collation row.
        Composite dateNumComp = new Composite(comp, SWT.NONE);
        GridLayout dateNumLayout = new GridLayout(2, false);
        dateNumLayout.marginWidth = 0;
        dateNumLayout.marginHeight = 0;
        dateNumComp.setLayout(dateNumLayout);
        GridData dateNumData = new GridData(GridData.FILL_HORIZONTAL);
        dateNumData.horizontalSpan=2;
        dateNumComp.setLayoutData(dateNumData);
        
        addDateOptionsGroup(dateNumComp);
        addNumericOptionsGroup(dateNumComp);
        
        addCodePageGroup(comp);
        addConversionFileGroup(comp);
        // Fills the combos from whatever map the constructor loaded. initializeFrom may load
        // another map and fill them again.
        populateCodePageCombos();
        
        // Attaches the help context id to the root composite, so context help on any child field
        // finds it.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(comp, "com.daltelin.pdt.text.launchi18ntab");
    }
    
    /**
     * Builds the map file group: a path field on its own row, then a right-aligned row with the
     * workspace, file system and variables buttons.
     */
    protected void addConversionFileGroup(Composite parent) {
        Group conversionComp = new Group(parent, SWT.NONE);
        conversionComp.setText(Messages.I18NABLLaunchConfigurationTab_ConversionMapFileLabel);
        GridData groupData = new GridData(GridData.FILL_HORIZONTAL);
        groupData.horizontalSpan=2;
        conversionComp.setLayoutData(groupData);
        GridLayout groupLayout = new GridLayout();
        groupLayout.marginHeight = 0;
        groupLayout.marginTop = 4;
        conversionComp.setLayout(groupLayout);
        
        conversionMapFile = new Text(conversionComp, SWT.BORDER);
        conversionMapFile.addListener(SWT.FocusIn, focusListener);
        conversionMapFile.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // A blank path falls back to the default map under the DLC. Otherwise variables are
        // substituted and that file is loaded.
        conversionMapFile.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (!initializing) {
                    // Marked dirty before reloading, so even a path that fails to load is written
                    // on the next apply.
                    setDirty(true);
                    String result = conversionMapFile.getText();
                    if (result.trim().length() == 0) {
                        // Saves the current path. loadDefaultConversionMapFile assigns a new path
                        // object only when it reads a file, so a reference comparison shows
                        // whether the combos need refilling. For example, clearing the field after
                        // a custom map was loaded switches prevConvMap to the DLC path and
                        // repopulates.
                        IPath loaded = prevConvMap;
                        loadDefaultConversionMapFile();
                        if (prevConvMap != loaded)
                            populateCodePageCombos();
                    }
                    else {
                        // Non-blank text is resolved and loaded there. That method also
                        // repopulates the combos when the path changes.
                        loadConversionMapFromText();
                    }
                    // Runs after the reload, so the code page checks use the map that matches the
                    // new path.
                    updateLaunchConfigurationDialog();
                }
            }
        });
        
        Composite buttonComp = new Composite(conversionComp, SWT.NONE);
        GridLayout buttonLayout = new GridLayout(3, false);
        buttonLayout.marginWidth = 0;
        buttonLayout.marginHeight = 0;
        buttonComp.setLayout(buttonLayout);
        GridData buttonData = new GridData();
        // Aligns the button row to the end of the group's single column.
        buttonData.horizontalAlignment = SWT.END;
        buttonComp.setLayoutData(buttonData);
        
        browseWorkspace = new Button(buttonComp, SWT.PUSH);
        browseWorkspace.setText(Messages.I18NABLLaunchConfigurationTab_WorkspaceButtonLabel);
        browseWorkspace.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Starts from the current text and offers only files with the "cp" extension. Only
                // a non-null result replaces the field.
                String result = openResourceDialog(
                        conversionMapFile.getText(),
                        Messages.I18NABLLaunchConfigurationTab_ConversionMapFileSelectionTitle, 
                        Messages.I18NABLLaunchConfigurationTab_ConversionMapFileSelection, 
                        new String[]{"cp"} );
                if (result != null) {
                    // setText fires the field's modify listener, which marks the tab dirty, loads
                    // the chosen map and revalidates.
                    conversionMapFile.setText(result);
                }
            }
        });
        
        browseFileSystem = new Button(buttonComp, SWT.PUSH);
        browseFileSystem.setText(Messages.I18NABLLaunchConfigurationTab_FileSystemButtonLabel);
        browseFileSystem.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // The native file dialog is filtered to "*.cp". A non-null result goes through the
                // same modify listener as a typed path.
                String result = openFileDialog(conversionMapFile.getText(), new String[] {"*.cp"}, new String[] {Messages.I18NABLLaunchConfigurationTab_ConversionMapFileSelectionTitle2});
                if (result != null) {
                    conversionMapFile.setText(result);
                }
            }
        });
        
        browseVariables = new Button(buttonComp, SWT.PUSH);
        browseVariables.setText(Messages.I18NABLLaunchConfigurationTab_VariablesButtonLabel);
        browseVariables.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // A null result leaves the field as it is.
                String result = openVariablesDialog();
                if (result != null) {
                    // Inserts at the caret, so a variable can be combined with typed path text.
                    conversionMapFile.insert(result);
                }
            }
        });
    }
    
    /**
     * Resolves string variables in the path, then reloads the map and refreshes the combos only if
     * the resolved path differs from the last one loaded. A path that does not exist is ignored
     * here; validateTab reports it.
     */
    protected void loadConversionMapFromText() {
        // Read from the widget rather than passed in, so initializeFrom must set the text before
        // calling this.
        String result = conversionMapFile.getText();
        String sresult = null;
        try {
            // In this one-argument form, a variable that cannot be resolved raises CoreException.
            // That is logged and no map is loaded.
            sresult = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(result);
            IPath resultPath = new Path(sresult);
            if (!resultPath.toFile().exists()) return;
            
            // Reading happens only when the resolved path differs from the last one loaded. For
            // example, two keystrokes that resolve to the same file cause a single read.
            if (prevConvMap == null || !prevConvMap.equals(resultPath)) {
                try {
                    readConvMap(resultPath);
                    // Recorded before the combos are refilled, so a repeat call with the same path
                    // does nothing.
                    prevConvMap = resultPath;
                    populateCodePageCombos();
                }
                catch (IOException e) {
                    // After a read failure, prevConvMap and the arrays keep their old values, so
                    // the combos keep their old items and the same path is tried again on the next
                    // edit.
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                } catch (ConversionMapException e) {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                }                
            }            
        } catch (CoreException e1) {
            OECommonServicesPlugin.log(e1, "com.daltelin.pdt.text");
        }
    }
    
    /**
     * Builds the numbers group: a field for each separator code and a read-only sample of the
     * formatted result.
     */
    protected void addNumericOptionsGroup(Composite parent) {
        Group grp = new Group(parent, SWT.NONE);
        grp.setText(Messages.I18NABLLaunchConfigurationTab_NumbersTitle);
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 4;
        grp.setLayout(layout);
        GridData groupData = new GridData(GridData.FILL_HORIZONTAL);
        // Top-aligned, so the numbers group does not stretch to the height of the date group
        // beside it.
        groupData.verticalAlignment=SWT.BEGINNING;
        grp.setLayoutData(groupData);
        
        Label label = new Label(grp, SWT.NONE);
        label.setText(Messages.I18NABLLaunchConfigurationTab_FractionalLabel);
        // The separators are entered as integer character codes, not as the characters themselves.
        // For example, 46 is '.' and 44 is ','.
        fractionalSeparator = makeIntegerField(grp);
        fractionalSeparator.addListener(SWT.FocusIn, focusListener);
        fractionalSeparator.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!initializing) {
					setDirty(true);
					// The sample is refreshed before revalidation, so it changes on every
					// keystroke in either separator field.
					updateNumberExample();
					updateLaunchConfigurationDialog();
				}
			}
        });        
        GridData fractionalData = new GridData();
        fractionalData.widthHint=50;
        fractionalSeparator.setLayoutData(fractionalData);
        
        label = new Label(grp, SWT.NONE);
        label.setText(Messages.I18NABLLaunchConfigurationTab_ThousandsLabel);
        thousandsSeparator = makeIntegerField(grp);
        thousandsSeparator.addListener(SWT.FocusIn, focusListener);
        thousandsSeparator.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				if (!initializing) {
					setDirty(true);
					updateNumberExample();
					updateLaunchConfigurationDialog();
				}
			}
        });
        GridData thousandsData = new GridData();
        thousandsData.widthHint=50;
        thousandsSeparator.setLayoutData(thousandsData);
        
        label = new Label(grp, SWT.NONE);
        label.setText(Messages.I18NABLLaunchConfigurationTab_number_format_example_label);
        // Display only. It shows 12345.678 formatted with the chosen separators.
        numberExample = new Text(grp, SWT.READ_ONLY | SWT.RIGHT_TO_LEFT);
        // Disabled as well as read-only, so it cannot take focus and stays out of the focus-hint
        // chain.
        numberExample.setEnabled(false);
    }
    
    /**
     * Needs both separator codes. If either is blank, the example is cleared. Each code is cast to
     * a char: with fractional 44 and thousands 46, "##,###.0##" renders 12345.678 as "12.345,678".
     */
    protected void updateNumberExample() {
    	// Both fields must be non-blank. Otherwise the else branch clears the sample instead of
    	// leaving an old one.
    	if (fractionalSeparator.getText().trim().length() > 0 &&
    	    thousandsSeparator.getText().trim().length() > 0) {
	    	DecimalFormatSymbols symbols = new DecimalFormatSymbols();
	    	symbols.setDecimalSeparator((char) Integer.parseInt(fractionalSeparator.getText()));
	    	symbols.setGroupingSeparator((char) Integer.parseInt(thousandsSeparator.getText()));
	        // The pattern groups by three and prints one to three fraction digits. With fractional
	        // 46 and thousands 44, 12345.678 becomes "12,345.678".
	        DecimalFormat decimalFormat = new DecimalFormat("##,###.0##", symbols);
	        String sample = decimalFormat.format(12345.678);        
	        numberExample.setText(sample);
    	}
    	else {
    		numberExample.setText("");
    	}
    }
    
    /**
     * Builds the dates group: the format combo, the year offset spinner and the four-digit-year
     * checkbox.
     */
    protected void addDateOptionsGroup(Composite parent) {
        Group grp = new Group(parent, SWT.NONE);
        grp.setText(Messages.I18NABLLaunchConfigurationTab_DatesTitle);
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 4;
        grp.setLayout(layout);
        GridData groupData = new GridData(GridData.FILL_HORIZONTAL);
        grp.setLayoutData(groupData);
        
        Label label = new Label(grp, SWT.NONE);
        label.setText(Messages.I18NABLLaunchConfigurationTab_DateFormatLabel);
        dateFormat = new Combo(grp, SWT.READ_ONLY | SWT.BORDER);
        // The leading "" lets the user pick no format. The combo is read-only, so only these
        // values can be entered.
        dateFormat.setItems(new String[] {"", "mdy", "dmy", "ymd", "myd", "dym"});
        // Starts with the blank item. initializeFrom sets the stored or default value later.
        dateFormat.setText("");
        dateFormat.addListener(SWT.FocusIn, focusListener);
        dateFormat.addListener(SWT.FocusOut, focusListener);
        // A read-only combo fires modify events when its selection changes, so picking a format
        // marks the tab dirty.
        dateFormat.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (!initializing) {
                    setDirty(true);
                    updateLaunchConfigurationDialog();
                }
            }
        });
        GridData dateFormatData = new GridData();
        dateFormatData.widthHint=60;
        dateFormat.setLayoutData(dateFormatData);
        
        label = new Label(grp, SWT.NONE);
        label.setText(Messages.I18NABLLaunchConfigurationTab_YearOffsetLabel);
        // Registered for FocusIn only. Its hint is cleared when focus moves to another field.
        yearOffset = new Spinner(grp, SWT.BORDER);
        yearOffset.addListener(SWT.FocusIn, focusListener);
        yearOffset.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (!initializing) {
                    setDirty(true);
                    updateLaunchConfigurationDialog();
                }
            }
        });
        GridData yearOffsetData = new GridData();
        yearOffsetData.widthHint=60;
        yearOffset.setLayoutData(yearOffsetData);
        // Limited to four digits, 0 to 9999.
        yearOffset.setMinimum(0);
        yearOffset.setMaximum(9999);
        // The text limit keeps typing within the four digits the 9999 maximum allows.
        yearOffset.setTextLimit(4);
        
        // Spans both columns of the dates group, below the year offset row.
        use4DigitYear = new Button(grp, SWT.CHECK);
        use4DigitYear.setText(Messages.I18NABLLaunchConfigurationTab_Use4DigitLabel);
        use4DigitYear.addListener(SWT.FocusIn, focusListener);
        use4DigitYear.addListener(SWT.FocusOut, focusListener);
        use4DigitYear.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                if (!initializing) {
                    setDirty(true);
                    updateLaunchConfigurationDialog();
                }
            }
        });
        GridData use4Data = new GridData(GridData.FILL_HORIZONTAL);
        use4Data.horizontalSpan=2;
        use4DigitYear.setLayoutData(use4Data);
    }
    
    /**
     * Builds the code page group with four columns, so two label/combo pairs share a row. The
     * seven combos fill four rows, and the last row holds only the terminal combo.
     */
    protected void addCodePageGroup(Composite parent) {
        Group grp = new Group(parent, SWT.NONE);
        grp.setText(Messages.I18NABLLaunchConfigurationTab_CodePagesTitle);
        GridLayout layout = new GridLayout(4, false);
        layout.marginHeight = 4;
        grp.setLayout(layout);
        GridData groupData = new GridData(GridData.FILL_HORIZONTAL);
        groupData.horizontalSpan=2;
        grp.setLayoutData(groupData);
        
        // One listener is shared by all seven code page combos.
        ModifyListener changeListener = new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (!initializing) {
                    setDirty(true);
                    updateLaunchConfigurationDialog();
                }
            }
        };
        
        Label label = new Label(grp, SWT.NONE);
        label.setText(Messages.I18NABLLaunchConfigurationTab_InternalCodePageLabel);
        // Each code page combo gets its own GridData with the same 175-pixel width hint.
        GridData codePageData = new GridData(GridData.FILL_HORIZONTAL);
        codePageData.widthHint= 175;
        // Editable rather than read-only, so a name that is not in the list can be typed.
        // validateCodePages then checks it against the map.
        internalCodePage = new Combo(grp, SWT.BORDER);
        // The shared listener only marks the tab dirty and revalidates. The code page checks
        // themselves run in validateCodePages.
        internalCodePage.addModifyListener(changeListener);
        internalCodePage.setLayoutData(codePageData);
        internalCodePage.addListener(SWT.FocusIn, focusListener);
        internalCodePage.addListener(SWT.FocusOut, focusListener);
        
        label = new Label(grp, SWT.NONE);
        label.setText(Messages.I18NABLLaunchConfigurationTab_StreamCodePageLabel);
        // SWT.NONE is zero, so this style is just SWT.BORDER, the same as the internal combo.
        streamCodePage = new Combo(grp, SWT.NONE | SWT.BORDER);
        streamCodePage.addModifyListener(changeListener);
        streamCodePage.setLayoutData(createCodePageData());
        streamCodePage.addListener(SWT.FocusIn, focusListener);
        streamCodePage.addListener(SWT.FocusOut, focusListener);
        
        label = new Label(grp, SWT.NONE);
        label.setText(Messages.I18NABLLaunchConfigurationTab_LogFileCodePageLabel);
        logFileCodePage = new Combo(grp, SWT.NONE | SWT.BORDER);
        logFileCodePage.addModifyListener(changeListener);
        logFileCodePage.setLayoutData(createCodePageData());
        logFileCodePage.addListener(SWT.FocusIn, focusListener);
        logFileCodePage.addListener(SWT.FocusOut, focusListener);

        label = new Label(grp, SWT.NONE);
        label.setText(Messages.I18NABLLaunchConfigurationTab_PrintCodePageLabel);
        printCodePage = new Combo(grp, SWT.NONE | SWT.BORDER);
        printCodePage.addModifyListener(changeListener);
        printCodePage.setLayoutData(createCodePageData());
        printCodePage.addListener(SWT.FocusIn, focusListener);
        printCodePage.addListener(SWT.FocusOut, focusListener);
        
        label = new Label(grp, SWT.NONE);
        label.setText(Messages.I18NABLLaunchConfigurationTab_RcodeInCodePageLabel);
        rcodeInCodePage = new Combo(grp, SWT.NONE | SWT.BORDER);
        rcodeInCodePage.addModifyListener(changeListener);
        rcodeInCodePage.setLayoutData(createCodePageData());
        rcodeInCodePage.addListener(SWT.FocusIn, focusListener);
        rcodeInCodePage.addListener(SWT.FocusOut, focusListener);
        
        label = new Label(grp, SWT.NONE);
        label.setText(Messages.I18NABLLaunchConfigurationTab_RcodeOutCodePage);
        rcodeOutCodePage = new Combo(grp, SWT.NONE | SWT.BORDER);
        rcodeOutCodePage.addModifyListener(changeListener);
        rcodeOutCodePage.setLayoutData(createCodePageData());
        rcodeOutCodePage.addListener(SWT.FocusIn, focusListener);
        rcodeOutCodePage.addListener(SWT.FocusOut, focusListener);
        
        label = new Label(grp, SWT.NONE);
        label.setText(Messages.I18NABLLaunchConfigurationTab_TerminalCodePageLabel);
        terminalCodePage = new Combo(grp, SWT.NONE | SWT.BORDER);
        terminalCodePage.addModifyListener(changeListener);
        terminalCodePage.setLayoutData(createCodePageData());
        terminalCodePage.addListener(SWT.FocusIn, focusListener);
        terminalCodePage.addListener(SWT.FocusOut, focusListener);
    }
    
    /**
     * Returns a new GridData on each call, because one layout data object must not be shared by
     * several controls.
     */
    private GridData createCodePageData() {
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = 175;
        return data;
    }
    
    /**
     * The tab title comes from the message bundle.
     */
    public String getName() {
        return Messages.I18NABLLaunchConfigurationTab_TabTitle;
    }
    
    /**
     * Copies the configuration into the widgets. initializing stays true for the whole method so
     * that filling the fields does not mark the tab dirty. Each attribute is read separately: a
     * CoreException is logged and that field keeps its default. The defaults are: use defaults
     * true, date format "mdy", year offset 1950, separators -1 (shown blank).
     */
    public void initializeFrom(ILaunchConfiguration configuration) {
        // Set before the first setText, because every modify listener checks it.
        initializing = true;
        boolean defaults = true;
        try {
            // Defaults to true when the attribute is absent, which matches performApply removing
            // the key whenever the box is checked.
            defaults = configuration.getAttribute("abl.i18n.USE_DEFAULTS", true);
        } catch (CoreException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        useDefaults.setSelection(defaults);
        
        String lang = null;
        try {
            // The cast selects the String overload of getAttribute, so an absent key returns null.
            lang = configuration.getAttribute("abl.i18n.LANGUAGE", (String) null);
        } catch (CoreException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        // Null becomes an empty field, so a value from a previous configuration never stays on
        // screen.
        if (lang != null) {
            language.setText(lang);
        }
        else {
            language.setText("");
        }
        
        String convm = null;
        try {
            convm = configuration.getAttribute("abl.i18n.CONVERSION_MAP_FILE", (String) null);
        } catch (CoreException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        if (convm != null) {
            conversionMapFile.setText(convm);
            // The custom map is loaded before the code page, case and collation combos get their
            // text. Loading it afterwards would refill their items and clear the stored values.
            if (convm.length()>0) loadConversionMapFromText();
        }
        else {
            conversionMapFile.setText("");
        }
        // Covers both an absent and an empty path. The combos are refilled even when the default
        // map is already loaded, so items left from a custom map are replaced.
        if (convm == null || convm.length() == 0) {
            loadDefaultConversionMapFile();
            populateCodePageCombos();
        }
        
        String ct = null;
        try {
            ct = configuration.getAttribute("abl.i18n.CASE_TABLE", (String) null);
        } catch (CoreException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        if (ct != null) {
            // The combo is editable, so any stored name is shown even if the current map does not
            // list it.
            caseTable.setText(ct);
        }
        else {
            caseTable.setText("");
        }
        
        String colt = null;
        try {
            colt = configuration.getAttribute("abl.i18n.COLLATION_TABLE", (String) null);
        } catch (CoreException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        if (colt != null) {
            collationTable.setText(colt);
        }
        else {
            collationTable.setText("");
        }
        
        String cpint = null;
        try {
            cpint = configuration.getAttribute("abl.i18n.INTERNAL_CODE_PAGE", (String) null);
        } catch (CoreException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        if (cpint != null) {
            internalCodePage.setText(cpint);
        }
        else {
            internalCodePage.setText("");
        }
        
        String cpstream = null;
        try {
            cpstream = configuration.getAttribute("abl.i18n.STREAM_CODE_PAGE", (String) null);
        } catch (CoreException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        if (cpstream != null) {
            streamCodePage.setText(cpstream);
        }
        else {
            streamCodePage.setText("");
        }
        
        String cplog = null;
        try {
            cplog = configuration.getAttribute("abl.i18n.LOGGING_CODE_PAGE", (String) null);
        } catch (CoreException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        if (cplog != null) {
            logFileCodePage.setText(cplog);
        }
        else {
            logFileCodePage.setText("");
        }
        
        String cpprint = null;
        try {
            cpprint = configuration.getAttribute("abl.i18n.PRINTING_CODE_PAGE", (String) null);
        } catch (CoreException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        if (cpprint != null) {
            printCodePage.setText(cpprint);
        }
        else {
            printCodePage.setText("");
        }
        
        String cprin = null;
        try {
            cprin = configuration.getAttribute("abl.i18n.RCODE_IN_CODE_PAGE", (String) null);
        } catch (CoreException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        if (cprin != null) {
            rcodeInCodePage.setText(cprin);
        }
        else {
            rcodeInCodePage.setText("");
        }
        
        String cprout = null;
        try {
            cprout = configuration.getAttribute("abl.i18n.RCODE_OUT_CODE_PAGE", (String) null);
        } catch (CoreException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        if (cprout != null) {
            rcodeOutCodePage.setText(cprout);
        }
        else {
            rcodeOutCodePage.setText("");
        }
        
        String cpterm = null;
        try {
            cpterm = configuration.getAttribute("abl.i18n.TERMINAL_CODE_PAGE", (String) null);
        } catch (CoreException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        if (cpterm != null) {
            terminalCodePage.setText(cpterm);
        }
        else {
            terminalCodePage.setText("");
        }
        
        // Absent means false, matching performApply, which stores this key only when it is true.
        boolean useoslocale = false;
        try {
            useoslocale = configuration.getAttribute("abl.i18n.USE_OS_LOCALE", false);
        } catch (CoreException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        useOSLocale.setSelection(useoslocale);
        
        String dtformat = null;
        try {
            // Unlike the text fields, an absent date format shows "mdy" rather than blank.
            // Applying then stores "mdy", because only a blank value removes the key.
            dtformat = configuration.getAttribute("abl.i18n.DATE_FORMAT", "mdy");
        } catch (CoreException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        if (dtformat != null) {
            dateFormat.setText(dtformat);
        }
        else {
            dateFormat.setText("");
        }
        
        int yo = 1950;
        try {
            // Absent means 1950. performApply always writes this value back.
            yo = configuration.getAttribute("abl.i18n.CENTURY_YEAR_OFFSET", 1950);
        } catch (CoreException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        // The spinner limits values to its 0 to 9999 range.
        yearOffset.setSelection(yo);
        
        boolean  use4 = false;
        try {
            use4 = configuration.getAttribute("abl.i18n.USE_4_DIGIT_YEAR", false);
        } catch (CoreException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        use4DigitYear.setSelection(use4);
        
        int fractSep = -1;
        try {
            // Absent means -1, the unset marker.
            fractSep = configuration.getAttribute("abl.i18n.FRACTIONAL_SEP", -1);
        } catch (CoreException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        // -1 means unset and is shown as an empty field.
        if (fractSep > -1) {
        	fractionalSeparator.setText(String.valueOf(fractSep));
        }
        else {
            fractionalSeparator.setText("");
        }
        
    	int thousSep = -1;
        try {
            // Same -1 convention as the fractional separator.
            thousSep = configuration.getAttribute("abl.i18n.THOUSANDS_SEP", -1);
        } catch (CoreException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
        if (thousSep > -1) {
        	thousandsSeparator.setText(String.valueOf(thousSep));
        }
        else {
            thousandsSeparator.setText("");
        }
        // Called only after both separator fields are filled, because it needs both codes.
        updateNumberExample();
        // updateEnablement resets initializing to false itself. Nothing after it may rely on the
        // flag still being true.
        updateEnablement(!defaults);
        // Loading counts as no change, so performApply writes nothing until the user edits a
        // field.
        setDirty(false);
        // updateEnablement already cleared the flag. This line keeps it cleared if
        // updateEnablement is removed.
        initializing = false;
    }
    
    /**
     * Writes only when something changed. Values equal to the default are removed rather than
     * stored: USE_DEFAULTS is kept only when false, USE_OS_LOCALE only when true, and text fields
     * only when non-blank. Year offset and the four-digit flag are always written.
     */
    public void performApply(ILaunchConfigurationWorkingCopy configuration) {
        
        // Nothing is written while the tab is clean. Opening and applying without edits leaves the
        // configuration exactly as it was read.
        if (isDirty()) {
            if (!useDefaults.getSelection()) {
                // Writes the boolean false. When the box is checked the key is removed, and
                // initializeFrom's default of true applies.
                configuration.setAttribute("abl.i18n.USE_DEFAULTS", useDefaults.getSelection());
            }
            else {
                configuration.setAttribute("abl.i18n.USE_DEFAULTS", (String) null);
            }
            if (language.getText().trim().length() > 0) {
                // Blankness is tested on the trimmed text, but the untrimmed text is what gets
                // stored.
                configuration.setAttribute("abl.i18n.LANGUAGE", language.getText());
            }
            else {
                configuration.setAttribute("abl.i18n.LANGUAGE", (String) null);
            }
            if (collationTable.getText().trim().length() > 0) {
                configuration.setAttribute("abl.i18n.COLLATION_TABLE", collationTable.getText());
            }
            else {
                configuration.setAttribute("abl.i18n.COLLATION_TABLE", (String) null);
            }
            if (caseTable.getText().trim().length() > 0) {
                configuration.setAttribute("abl.i18n.CASE_TABLE", caseTable.getText());
            }
            else {
                configuration.setAttribute("abl.i18n.CASE_TABLE", (String) null);
            }
            if (conversionMapFile.getText().trim().length() > 0) {
                // The path is stored unresolved, with its variables intact. Substitution happens
                // each time it is loaded or validated.
                configuration.setAttribute("abl.i18n.CONVERSION_MAP_FILE", conversionMapFile.getText());
            }
            else {
                configuration.setAttribute("abl.i18n.CONVERSION_MAP_FILE", (String) null);
            }
            if (internalCodePage.getText().trim().length() > 0) {
                configuration.setAttribute("abl.i18n.INTERNAL_CODE_PAGE", internalCodePage.getText());
            }
            else {
                configuration.setAttribute("abl.i18n.INTERNAL_CODE_PAGE", (String) null);
            }
            if (streamCodePage.getText().trim().length() > 0) {
                configuration.setAttribute("abl.i18n.STREAM_CODE_PAGE", streamCodePage.getText());
            }
            else {
                configuration.setAttribute("abl.i18n.STREAM_CODE_PAGE", (String) null);
            }
            if (logFileCodePage.getText().trim().length() > 0) {
                configuration.setAttribute("abl.i18n.LOGGING_CODE_PAGE", logFileCodePage.getText());
            }
            else {
                configuration.setAttribute("abl.i18n.LOGGING_CODE_PAGE", (String) null);
            }
            if (printCodePage.getText().trim().length() > 0) {
                configuration.setAttribute("abl.i18n.PRINTING_CODE_PAGE", printCodePage.getText());
            }
            else {
                configuration.setAttribute("abl.i18n.PRINTING_CODE_PAGE", (String) null);
            }
            if (rcodeInCodePage.getText().trim().length() > 0) {
                configuration.setAttribute("abl.i18n.RCODE_IN_CODE_PAGE", rcodeInCodePage.getText());
            }
            else {
                configuration.setAttribute("abl.i18n.RCODE_IN_CODE_PAGE", (String) null);
            }
            if (rcodeOutCodePage.getText().trim().length() > 0) {
                configuration.setAttribute("abl.i18n.RCODE_OUT_CODE_PAGE", rcodeOutCodePage.getText());
            }
            else {
                configuration.setAttribute("abl.i18n.RCODE_OUT_CODE_PAGE", (String) null);
            }
            if (terminalCodePage.getText().trim().length() > 0) {
                configuration.setAttribute("abl.i18n.TERMINAL_CODE_PAGE", terminalCodePage.getText());
            }
            else {
                configuration.setAttribute("abl.i18n.TERMINAL_CODE_PAGE", (String) null);
            }
            if (useOSLocale.getSelection()) {
                // Writes the boolean true. An unchecked box removes the key, which initializeFrom
                // reads as false.
                configuration.setAttribute("abl.i18n.USE_OS_LOCALE", useOSLocale.getSelection());
            }
            else {
                configuration.setAttribute("abl.i18n.USE_OS_LOCALE", (String) null);
            }
            if (dateFormat.getText().trim().length() > 0) {
                configuration.setAttribute("abl.i18n.DATE_FORMAT", dateFormat.getText());
            }
            else {
                configuration.setAttribute("abl.i18n.DATE_FORMAT", (String) null);
            }
            // Written even when defaults are in use, so these two keys are present after any
            // apply.
            configuration.setAttribute("abl.i18n.CENTURY_YEAR_OFFSET", yearOffset.getSelection());
            configuration.setAttribute("abl.i18n.USE_4_DIGIT_YEAR", use4DigitYear.getSelection());
            
            // Unparsable text stays at -1. Only positive codes are stored; zero or invalid input
            // removes the attribute.
            int fractionalValue = -1;
            int thousandsValue = -1;
            try {
            	// The raw text is parsed. For example, "46" is stored as 46, while "abc" stays at
            	// -1 and the key is removed.
            	fractionalValue = Integer.parseInt(fractionalSeparator.getText());
            }
            catch (NumberFormatException ex) {}
            try {
            	thousandsValue = Integer.parseInt(thousandsSeparator.getText());
            }
            catch (NumberFormatException ex) {}            
            
            if (fractionalValue > 0) {
                configuration.setAttribute("abl.i18n.FRACTIONAL_SEP", fractionalValue);
            }
            else {
                configuration.setAttribute("abl.i18n.FRACTIONAL_SEP", (String) null);
            }
            if (thousandsValue > 0) {
                configuration.setAttribute("abl.i18n.THOUSANDS_SEP", thousandsValue);
            }
            else {
                configuration.setAttribute("abl.i18n.THOUSANDS_SEP", (String) null);
            }
            // Cleared only after every attribute is written, so the next apply is skipped until
            // another edit.
            setDirty(false);
        }
    }
    
    /**
     * Validation runs first, so the error message is current when the dialog asks isValid.
     */
    protected void updateLaunchConfigurationDialog() {
        validateTab();
        super.updateLaunchConfigurationDialog();
    }
    
    /**
     * Sets or clears the tab's error message. The checks run only when defaults are off. Every
     * widget is tested for null and disposal, because this can run before createControl or after
     * the widgets are gone. Each check that fails returns early and leaves its message set.
     * Reaching the end clears it.
     */
    private void validateTab() {
        // launchConfig is whatever isValid last recorded, and null before isValid has run. When
        // the base check fails, this tab's own checks are skipped.
        boolean ok = super.isValid(launchConfig);
        if (ok) {
            // If the checkbox is missing or disposed, defaults are assumed to be on, so no field
            // is checked.
            boolean useDefaults = true;
            if (this.useDefaults != null && !this.useDefaults.isDisposed()) {
                useDefaults = this.useDefaults.getSelection();
            }
            if (!useDefaults) {
                String convMapFile = null;
                if (this.conversionMapFile != null && !this.conversionMapFile.isDisposed()) {
                    convMapFile = this.conversionMapFile.getText();
                }
                if (convMapFile != null && convMapFile.trim().length() > 0) {
                    String convMap = null;
                    try {
                        // The false argument makes undefined variables no error here. If
                        // substitution still fails, the raw trimmed text is checked as a path.
                        convMap = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(convMapFile.trim(), false);
                    } catch (CoreException e) {
                        OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                    }
                	// Checks the resolved path when substitution worked, otherwise the trimmed raw
                	// text.
                	IPath conversionMapPath = new Path(convMap != null ? convMap : convMapFile.trim());
                	if (!conversionMapPath.toFile().exists()) {
                		// The message quotes the text as typed, not the resolved path, so it
                		// matches what the user sees in the field.
                		setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_ConversionMapFileNotExistError, convMapFile.trim()));
                		return;
                	}
                	else if (conversionMapPath.toFile().isDirectory()) {
                		setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_ConversionMapFileNotFileError, convMapFile.trim()));
                		return;
                	}
                }
                // Runs only when the map file checks pass. The code page checks use the arrays
                // from whatever map was loaded last.
                ok = validateCodePages();
                if (!ok) return;
            }
        }
        setErrorMessage(null);
    }
    
    /**
     * Records the configuration, runs validateTab against it and reports the result.
     */
    public boolean isValid(ILaunchConfiguration launchConfig) {
        // Recorded before validateTab so that its base check sees this configuration.
        this.launchConfig = launchConfig;
        validateTab();
        // The result is read back from the error message that validateTab just set or cleared.
        if (getErrorMessage() == null) return true;
        return false;
    }
    
    /**
     * The internal code page is the hub. Stream and terminal pages must convert both to and from
     * it. Log, print and r-code-out pages need a conversion from internal to them. The r-code-in
     * page needs a conversion from it to internal. With a case table set, every code page that is
     * set must have that table. Blank fields are skipped, and the first failure sets the message
     * and returns false.
     */
    protected boolean validateCodePages() {
        // Each combo's text is read only if the widget exists and is not disposed. Otherwise it
        // stays null and its checks are skipped.
        String streamCodePage = null, printCodePage = null, rcodeInCodePage = null, rcodeOutCodePage = null, internalCodePage = null, logCodePage = null, terminalCodePage = null, caseTable = null;
        if (this.streamCodePage != null && !this.streamCodePage.isDisposed()) {
            streamCodePage = this.streamCodePage.getText();
        }
        if (this.printCodePage != null && !this.printCodePage.isDisposed()) {
            printCodePage = this.printCodePage.getText();
        }
        if (this.rcodeInCodePage != null && !this.rcodeInCodePage.isDisposed()) {
            rcodeInCodePage = this.rcodeInCodePage.getText();
        }
        if (this.rcodeOutCodePage != null && !this.rcodeOutCodePage.isDisposed()) {
            rcodeOutCodePage = this.rcodeOutCodePage.getText();
        }
        if (this.internalCodePage != null && !this.internalCodePage.isDisposed()) {
            internalCodePage = this.internalCodePage.getText();
        }
        if (logFileCodePage != null && !logFileCodePage.isDisposed()) {
            logCodePage = logFileCodePage.getText();
        }
        if (this.terminalCodePage != null && !this.terminalCodePage.isDisposed()) {
            terminalCodePage = this.terminalCodePage.getText();
        }
        if (this.caseTable != null && !this.caseTable.isDisposed()) {
            caseTable = this.caseTable.getText();
        }
        // The internal page is checked first, so a wrong internal name is reported before any
        // conversion that involves it.
        if (internalCodePage != null && internalCodePage.trim().length() > 0) {
             if (!codePageExists(internalCodePage.trim())) {
                 setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_InternalCodePageNotExistError, internalCodePage.trim()));
                 return false;
             }
             // The untrimmed texts are passed because hasCaseConversion trims both arguments
             // itself.
             if (caseTable != null && caseTable.trim().length() > 0 && !hasCaseConversion(caseTable, internalCodePage)) {
            	 setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_NoCaseTableForCodePageError,internalCodePage.trim(),caseTable.trim()));
            	 return false;
             }
        }
        if (streamCodePage != null && streamCodePage.trim().length() > 0) {
        	if (!codePageExists(streamCodePage.trim())) {
        		setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_StreamCodePageNotExistError, streamCodePage.trim()));
        		return false;
        	}
        	if (internalCodePage != null && internalCodePage.trim().length() > 0) {
        	    // Both directions are required. For example, with internal "A", stream "B" and a
        	    // map that has only A to B, this first check passes and the next reports that
        	    // stream cannot convert to internal.
        	    if (!canConvert(internalCodePage.trim(), streamCodePage.trim())) {
        	   	    setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_CannotConvertInternalToStreamError, internalCodePage.trim(), streamCodePage.trim()));
        	   	    return false;
        	    }
        	    if (!canConvert(streamCodePage.trim(), internalCodePage.trim())) {
        	   	    setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_CannotConvertStreamToInternalError, streamCodePage.trim(), internalCodePage.trim()));
                    return false;
        	    }
            }
        	if (caseTable != null && caseTable.trim().length() > 0 && !hasCaseConversion(caseTable, streamCodePage)) {
        		setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_NoCaseTableForCodePageError,streamCodePage.trim(),caseTable.trim()));
        	    return false;
        	}
        }
        if (logCodePage != null && logCodePage.trim().length() > 0) {
        	if (!codePageExists(logCodePage.trim())) {
        		setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_LogFileCodePageNotExistError, logCodePage.trim()));
        	    return false;
        	}
        	if (internalCodePage != null && internalCodePage.trim().length() > 0) {
            	// Only internal to log is required, since data flows out to the log page.
            	if (!canConvert(internalCodePage.trim(), logCodePage.trim())) {
                    setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_CannotConvertInternalToLogCodePageError, internalCodePage.trim(), logCodePage.trim()));
                    return false;
            	}
        	}
        	if (caseTable != null && caseTable.trim().length() > 0 && !hasCaseConversion(caseTable, logCodePage)) {
        		setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_NoCaseTableForCodePageError,logCodePage.trim(),caseTable.trim()));
        	    return false;
        	}
        }
        if (printCodePage != null && printCodePage.trim().length() > 0) {
        	if (!codePageExists(printCodePage.trim())) {
        		setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_PrintingCodePageNotExistError, printCodePage.trim()));
        	    return false;
        	}
        	if (internalCodePage != null && internalCodePage.trim().length() > 0) {
            	if (!canConvert(internalCodePage.trim(), printCodePage.trim())) {
                    setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_CannotConvertInternalToPrintCodePageError, internalCodePage.trim(), printCodePage.trim()));
                    return false;
            	}
        	}
        	if (caseTable != null && caseTable.trim().length() > 0 && !hasCaseConversion(caseTable, printCodePage)) {
        		setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_NoCaseTableForCodePageError,printCodePage.trim(),caseTable.trim()));
        	    return false;
        	}
        }
        if (rcodeInCodePage != null && rcodeInCodePage.trim().length() > 0) {
        	if (!codePageExists(rcodeInCodePage.trim())) {
        		setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_RcodeInNotExistError, rcodeInCodePage.trim()));
        	    return false;
        	}
        	if (internalCodePage != null && internalCodePage.trim().length() > 0) {
            	// The direction is reversed here: the r-code-in page must convert to internal. The
            	// r-code-out page needs internal to it.
            	if (!canConvert(rcodeInCodePage.trim(), internalCodePage.trim())) {
                    setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_CannotConvertRcodeInToInternalError, rcodeInCodePage.trim(), internalCodePage.trim()));
                    return false;
            	}
        	}
        	if (caseTable != null && caseTable.trim().length() > 0 && !hasCaseConversion(caseTable, rcodeInCodePage)) {
        		setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_NoCaseTableForCodePageError,rcodeInCodePage.trim(),caseTable.trim()));
        	    return false;
        	}
        }
        if (rcodeOutCodePage != null && rcodeOutCodePage.trim().length() > 0) {
            if (!codePageExists(rcodeOutCodePage.trim())) {
            	setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_RcodeOutNotExistError, rcodeOutCodePage.trim()));
                return false;
            }
            if (internalCodePage != null && internalCodePage.trim().length() > 0) {
            	if (!canConvert(internalCodePage.trim(), rcodeOutCodePage.trim())) {
                    setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_CannotConvertInternaltoRCodeOutError, internalCodePage.trim(), rcodeOutCodePage.trim()));
                    return false;
            	}
            }
            if (caseTable != null && caseTable.trim().length() > 0 && !hasCaseConversion(caseTable, rcodeOutCodePage)) {
        		setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_NoCaseTableForCodePageError,rcodeOutCodePage.trim(),caseTable.trim()));
        	    return false;
        	}
        }
        if (terminalCodePage != null && terminalCodePage.trim().length() > 0) {
        	if (!codePageExists(terminalCodePage.trim())) {
        		setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_TermainalCodePageNotExistError, terminalCodePage.trim()));
        	    return false;
        	}
        	if (internalCodePage != null && internalCodePage.trim().length() > 0) {
            	if (!canConvert(internalCodePage.trim(), terminalCodePage.trim())) {
                    setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_CannotConvertInternaltoTerminalCodePageError, internalCodePage.trim(), terminalCodePage.trim()));
                    return false;
            	}
            	// The terminal page, like the stream page, needs both directions.
            	if (!canConvert(terminalCodePage.trim(), internalCodePage.trim())) {
                    setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_CannotConvertTerminalToInternalCodePageError, terminalCodePage.trim(), internalCodePage.trim()));
                    return false;
            	}
            }
        	if (caseTable != null && caseTable.trim().length() > 0 && !hasCaseConversion(caseTable, terminalCodePage)) {
        		setErrorMessage(MessageFormat.format(Messages.I18NABLLaunchConfigurationTab_NoCaseTableForCodePageError,terminalCodePage.trim(),caseTable.trim()));
        	    return false;
        	}
        }
        // Reached only when every set field passed, including the case where every field is blank.
        return true;
    }
    
    /**
     * Case-insensitive match against type-1 entries of the loaded map. With no map loaded, this is
     * always false.
     */
    protected boolean codePageExists(String codePage) {
        // Matches on the source name only. For example, with the single entry A to B, "A" is found
        // but "B" is not.
        for (ConversionMapEntry conversionEntry : codePages) {
            // 1 = code page conversion entry
            if (conversionEntry.getCodePageStructureType() == 1) {
                if (conversionEntry.getCodePage().equalsIgnoreCase(codePage)) return true;
            }
        }
        return false;
    }
    
    /**
     * Throws on null. Callers check for a non-blank case table before calling.
     */
    protected boolean hasCaseConversion(String caseName, String codePageName) {
    	if (caseName == null || codePageName == null) throw new IllegalArgumentException("Case name and code page name must not be null.");
    	
        for (ConversionMapEntry conversionEntry : caseTables) {
            // Needs an entry whose source is the code page and whose target is the table. For
            // example, an entry with source "A" and target "basic" makes
            // hasCaseConversion("basic", " a ") true, since both arguments are trimmed and
            // compared without case.
            if (conversionEntry.getCodePage().equalsIgnoreCase(codePageName.trim()) &&
            	conversionEntry.getCodePageTarget().equalsIgnoreCase(caseName.trim())) return true;
        }
        return false;
    }
    
    /**
     * A page can always be converted to itself, even without a map entry. Otherwise this needs a
     * type-1 entry from the first page to the second, compared without regard to case.
     */
    protected boolean canConvert(String fromCodePage, String toCodePage) {
    	if (fromCodePage == null || toCodePage == null) {
    		throw new IllegalArgumentException("From and to code page comparison must not be null.");
    	}
    	// For example, "utf-8" and "UTF-8" count as the same page and pass without a map entry.
    	if (fromCodePage.equalsIgnoreCase(toCodePage)) return true;
    	
        for (ConversionMapEntry conversionEntry : codePages) {
            // 1 = code page conversion entry
            if (conversionEntry.getCodePageStructureType() == 1) {
                // The pair must match one entry exactly. A to B and B to C do not make A to C
                // convertible.
                if (conversionEntry.getCodePage().equalsIgnoreCase(fromCodePage) &&
                	conversionEntry.getCodePageTarget().equalsIgnoreCase(toCodePage)) return true;
            }
        }
        return false;
    }
    
    /**
     * Guarded by initializing so that enabling or disabling widgets does not mark the tab dirty.
     * The flag is left false afterwards, whatever it was before.
     */
    public void updateEnablement(boolean enabled) {
        // Set first, because enabling or disabling a combo can fire modify events.
        initializing = true;
        // useDefaults is left out so it stays clickable. numberExample is left out so it stays
        // disabled.
        conversionMapFile.setEnabled(enabled);
        caseTable.setEnabled(enabled);
        collationTable.setEnabled(enabled);
        internalCodePage.setEnabled(enabled);
        logFileCodePage.setEnabled(enabled);
        printCodePage.setEnabled(enabled);
        rcodeInCodePage.setEnabled(enabled);
        rcodeOutCodePage.setEnabled(enabled);
        streamCodePage.setEnabled(enabled);
        terminalCodePage.setEnabled(enabled);
        dateFormat.setEnabled(enabled);
        language.setEnabled(enabled);
        fractionalSeparator.setEnabled(enabled);
        thousandsSeparator.setEnabled(enabled);
        use4DigitYear.setEnabled(enabled);
        yearOffset.setEnabled(enabled);
        browseFileSystem.setEnabled(enabled);
        browseVariables.setEnabled(enabled);
        browseWorkspace.setEnabled(enabled);
        useOSLocale.setEnabled(enabled);
        initializing = false;
    }
    
    /**
     * Writes nothing, so a new configuration has no "abl.i18n." keys and initializeFrom shows the
     * default of each field.
     */
    public void setDefaults(ILaunchConfigurationWorkingCopy configuration) {
        // Nothing to do here
    }
    
    /**
     * Returns the same image on every call. Callers must not dispose it.
     */
    public Image getImage() {
        return image;
    }
    
    /**
     * The image was created in the constructor and belongs to this tab, so it is released here.
     */
    public void dispose() {
        // The superclass is disposed first, then the image this tab created.
        super.dispose();
        if (image != null && !image.isDisposed()) {
            image.dispose();
            // Clearing the field makes a second dispose call skip the release.
            image = null;
        }
    }
}
