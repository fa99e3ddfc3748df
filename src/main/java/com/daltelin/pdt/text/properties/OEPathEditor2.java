/*
 * Builds an SWT path-entry widget with an optional titled group, an optional "use default"
 * checkbox, an optional label, a text field and three buttons for choosing a workspace resource, a
 * file-system path or a string variable. Construction flags fix whether it picks files or folders
 * and which parts appear, and createControls runs inside the constructor. Each edit of the enabled
 * text field calls validateFields, which expands variables through the property store, resolves
 * platform resource URIs, anchors relative paths at the working directory and checks the disk,
 * then reports the result through onValueChanged. Subclasses react by overriding
 * onSelectionChanged and onValueChanged, and the setters for store, extensions and working
 * directory may follow construction because those values are read only at click or validation
 * time.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.project.ConfigurationVariablesUtil;
import com.daltelin.pdt.project.OEPropertyStore;
import com.daltelin.pdt.project.util.ProjectPdtUtil;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.debug.ui.StringVariableSelectionDialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class OEPathEditor2 {

   /**
    * validFileName rejects a not-yet-existing file's last path segment if it contains any of these
    * characters.
    */
   private static final char[] ILLEGAL_CHARACTERS = {
            ':', '*', '?', '\"', '<', '>', '|'
   };

   /**
    * The constants are bit values combined with |; for example FILE | SHOW_LABEL | VALIDATE_PARENT
    * is 100, while DEFAULT (0) gives folder mode with no group, toggle or label.
    */
   public final static int DEFAULT = 0;

   public final static int FOLDER = 2;

   public final static int FILE = 4;

   public final static int SHOW_GROUP = 8;

   public final static int SHOW_TOGGLE = 16;

   public final static int SHOW_LABEL = 32;

   public final static int VALIDATE_PARENT = 64;

   /**
    * Only FOLDER or FILE is ever stored here; both constructors overwrite this initial value.
    */
   private int m_mode = FOLDER;

   private boolean showGroup = true;

   private boolean showToggleButton = true;

   private boolean showLabel = true;

   private boolean validateParentDir = false;

   private String groupLabelText;

   private String toggleLabelText = "Use default location";

   private String labelText;

   /**
    * Stays null when the toggle is not shown, so getSelection, setFieldData and setEnabled check
    * it before use.
    */
   private Button toggleButton = null;

   private Text textField;

   private Button browseWorkspace;

   private Button browseFileSystem;

   private Composite parent;

   private ModifyListener modifyListener;

   /**
    * Base that relative paths are appended to in getPathValue and validateFields; while null they
    * stay relative.
    */
   private IPath workingDirectory;

   private String m_fileSelectionMessage = null;

   /**
    * Given without the "*." prefix: the file-system button adds it, while the workspace dialog
    * receives the array unchanged.
    */
   private String[] m_filterExtensions = null;

   /**
    * Passed as-is to ConfigurationVariablesUtil for variable listing and resolution, so it should
    * be set before the user edits or opens the Variables dialog.
    */
   private OEPropertyStore oePropertyStore = null;

   private Button variable;

   /**
    * Create a single selection composite folder path (directory) viewer.
    * 
    * @param groupLabelText
    * @param parent
    */
   public OEPathEditor2(String groupLabelText, Composite parent) {
      // This constructor always yields a folder picker with group and toggle but no label.
      m_mode = FOLDER;
      showGroup = true;
      showToggleButton = true;
      showLabel = false;
      this.groupLabelText = groupLabelText;
      this.parent = parent;
      createControls(parent);
   }

   /**
    * Create a single selection composite path (either folder or file) viewer.
    * 
    * @param flags
    * @param groupLabelText
    * @param labelText
    * @param parent
    */
   public OEPathEditor2(int flags, String groupLabelText, String labelText,
            Composite parent) {
      // The FILE bit wins; any flags without it, including 0, give folder mode.
      if ((flags & FILE) != 0) {
         m_mode = FILE;
      }
      else {
         m_mode = FOLDER;
      }
      showGroup = ((flags & SHOW_GROUP) != 0);
      showToggleButton = ((flags & SHOW_TOGGLE) != 0);
      showLabel = ((flags & SHOW_LABEL) != 0);
      validateParentDir = ((flags & VALIDATE_PARENT) != 0);
      this.groupLabelText = groupLabelText;
      this.labelText = labelText;
      this.parent = parent;
      // The mode and visibility fields above must be assigned before this call, since
      // createControls reads them to decide which widgets to build.
      createControls(parent);
   }

   /**
    * Creates the controls needed to edit the path.
    * 
    * @param parent
    *           The parent composite
    */
   protected void createControls(Composite parent) {

      // One dialog instance serves every click of the Variables button; its elements are refreshed
      // each time.
      final StringVariableSelectionDialog dialog = new StringVariableSelectionDialog(
               getShell());

      final Composite composite;
      if (showGroup) {
         Group group = new Group(parent, SWT.NONE);
         group.setText((getGroupLabelText() != null) ? getGroupLabelText() : "");
         composite = group;
      }
      else {
         composite = new Composite(parent, SWT.NONE);
      }
      composite.setLayout(new GridLayout());
      composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

      if (showToggleButton) {
         Composite comp1 = new Composite(composite, SWT.NONE);
         GridLayout gl = new GridLayout(1, false);
         gl.marginHeight = 0;
         gl.marginWidth = 0;
         GridData gd = new GridData(GridData.FILL_HORIZONTAL);
         comp1.setLayout(gl);
         comp1.setLayoutData(gd);
         toggleButton = new Button(comp1, SWT.CHECK);
         toggleButton.setText(getToggleLabelText());
         toggleButton.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
               // A checked toggle means the default location applies, so the entry controls are
               // disabled before subclasses are notified.
               setFieldEnabled(!toggleButton.getSelection());
               onSelectionChanged();
            }
         });
      }
      Composite comp2 = new Composite(composite, SWT.NONE);
      // Two columns only when a label is shown, so it sits left of the text field.
      GridLayout gl = new GridLayout((showLabel ? 2 : 1), false);
      gl.marginHeight = 0;
      gl.marginWidth = 0;
      GridData gd = new GridData(GridData.FILL_HORIZONTAL);
      comp2.setLayout(gl);
      comp2.setLayoutData(gd);
      if (showLabel) {
         Label label = new Label(comp2, SWT.NONE);
         label.setText((getLabelText() != null) ? getLabelText() : "");
      }
      textField = new Text(comp2, SWT.BORDER);
      textField.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
      // Every later setText, including those from the browse buttons and setFieldData, fires this
      // listener.
      textField.addModifyListener(getModifyListener());

      Composite comp3 = new Composite(composite, SWT.NONE);
      // Three columns hold the three buttons in one row, pushed right by the END alignment below.
      GridLayout gl1 = new GridLayout(3, false);
      gl1.marginHeight = 0;
      gl1.marginWidth = 0;
      GridData gd1 = new GridData(GridData.FILL_HORIZONTAL);
      gd1.horizontalAlignment = SWT.END;
      comp3.setLayout(gl1);
      comp3.setLayoutData(gd1);

      browseWorkspace = new Button(comp3, SWT.PUSH);
      browseWorkspace.setText("Workspace...");
      browseWorkspace.addSelectionListener(new SelectionAdapter() {

         public void widgetSelected(SelectionEvent e) {
            String result = null;
            // The current text is passed as the starting point; a null result leaves the field
            // unchanged.
            if (m_mode == FILE) {
               result = ProjectPdtUtil.openResourceDialog(
                        getShell(),
                        textField.getText(),
                        "Resource Selection",
                        m_fileSelectionMessage,
                        m_filterExtensions,
                        1);
            }
            else {
               // folders
               result = ProjectPdtUtil.openFolderDialog(
                        getShell(),
                        textField.getText(),
                        "Folder Selection",
                        1);
            }

            if (result != null) {
               textField.setText(result);
            }
         }
      });

      browseFileSystem = new Button(comp3, SWT.PUSH);
      browseFileSystem.setText("File System...");
      browseFileSystem.addSelectionListener(new SelectionAdapter() {

         public void widgetSelected(SelectionEvent e) {
            String result = null;
            if (m_mode == FILE) {
               String[] extensions = null;
               // For example {"p", "w"} becomes {"*.p", "*.w"}; a null or empty array passes a
               // null filter.
               if (m_filterExtensions != null && m_filterExtensions.length > 0) {
                  extensions = new String[m_filterExtensions.length];
                  for (int i = 0; i < m_filterExtensions.length; i++) {
                     extensions[i] = "*." + m_filterExtensions[i];
                  }

               }

               result = ProjectPdtUtil.openFileDialog(
                        getShell(),
                        textField.getText(),
                        extensions);
            }
            else {
               // folders
               result = ProjectPdtUtil.openDirectoryDialog(
                        getShell(),
                        textField.getText(),
                        "Directory Selection");
            }

            if (result != null) {
               textField.setText(result);
            }
         }
      });

      variable = new Button(comp3, SWT.PUSH);
      variable.setText("Variables...");
      variable.addSelectionListener(new SelectionAdapter() {

         public void widgetSelected(SelectionEvent e) {
            // Elements are reloaded on each click so a property store set after construction is
            // used.
            dialog.setElements(ConfigurationVariablesUtil
                     .getElements(oePropertyStore));
            if (dialog.open() == IDialogConstants.OK_ID) {
               // The chosen expression is rewritten through the store and replaces the whole field
               // text rather than being inserted at the caret.
               textField.setText(ConfigurationVariablesUtil
                        .getModifiedVariableExpression(
                                 dialog.getVariableExpression(),
                                 oePropertyStore));
            }
         }
      });
   }

   public void setWorkingDirectory(IPath path) {
      this.workingDirectory = path;
   }

   /**
    * The toggle button is left alone here so the user can still uncheck it.
    */
   public void setFieldEnabled(boolean enabled) {
      textField.setEnabled(enabled);
      browseWorkspace.setEnabled(enabled);
      browseFileSystem.setEnabled(enabled);
      variable.setEnabled(enabled);
   }

   public void setGroupLabelText(String text) {
      this.groupLabelText = text;
   }

   public IPath getWorkingDirectory() {
      return workingDirectory;
   }

   public String getGroupLabelText() {
      return groupLabelText;
   }

   public String getLabelText() {
      return labelText;
   }

   public String getToggleLabelText() {
      return toggleLabelText;
   }

   /**
    * Returns false when no toggle exists.
    */
   public boolean getSelection() {
      if (toggleButton != null) {
         return toggleButton.getSelection();
      }
      return false;
   }

   public String getStringValue() {
      return textField.getText();
   }

   /**
    * Applies the same resolution steps as validateFields but skips the disk checks; returns null
    * if URI resolution throws or resolution yields null.
    */
   public IPath getPathValue() {
      // replace variables with their values in path string
      String path = ConfigurationVariablesUtil.getResolvedPath(
               oePropertyStore,
               getStringValue());

      // resolve resource reference to disk path
      if (path != null && !path.equals("")) {
         try {
            path = ProjectPdtUtil.resolvePlatformResourceURI(path.trim());
         }
         catch (IOException e) {
            return null;
         }
      }

      if (path == null) {
         return null;
      }
      IPath p = new Path(path);
      // For example "src" with working directory /proj becomes /proj/src; a path carrying a device
      // such as "C:src" is left as it is.
      if (!p.isAbsolute() && p.getDevice() == null) {
         IPath wrkDirectory = getWorkingDirectory();
         if (wrkDirectory != null) {
            p = wrkDirectory.append(p);
         }
      }
      return p;
   }

   private Shell getShell() {
      return parent.getShell();
   }

   public void setFieldData(boolean selected, String path) {
      if (toggleButton != null) {
         toggleButton.setSelection(selected);
      }
      // Disabling before setText means a selected default location is written without validation,
      // because the modify listener ignores a disabled field.
      setFieldEnabled(!selected);
      this.textField.setText(path);
   }

   public void setFieldData(String path) {
      // Fires validation and onValueChanged only if the field is currently enabled.
      this.textField.setText(path);
   }

   public Text getTextControl() {
      return this.textField;
   }

   /**
    * Returns false for empty resolved text and for URI failures, and true when resolution yields
    * null or empty text.
    */
   protected boolean validateFields() {
      boolean fieldsok = true;

      // replace variables with their values in path string
      String path = ConfigurationVariablesUtil.getResolvedPath(
               oePropertyStore,
               getStringValue());

      // resolve resource reference to disk path
      if (path != null && !path.equals("")) {
         try {
            path = ProjectPdtUtil.resolvePlatformResourceURI(path.trim());
         }
         catch (IOException e) {
            // Light grey (200, 200, 200) text marks an invalid value; a null foreground restores
            // the default colour.
            getTextControl().getForeground().dispose();
            getTextControl().setForeground(
                     new Color(null, 200, 200, 200));
            return false;
         }
      }
      else {
         return false;
      }

      if (path == null || path.equals("")) {
         getTextControl().getForeground().dispose();
         getTextControl().setForeground(null);
         return fieldsok;
      }

      IPath p = new Path(path);
      if (!p.isAbsolute() && p.getDevice() == null) {
         IPath wrkDirectory = getWorkingDirectory();
         if (wrkDirectory != null) {
            p = wrkDirectory.append(p);
         }
      }

      File testDest = new File(p.toOSString());
      // The colour currently on the field is disposed before either branch below assigns a new
      // foreground.
      getTextControl().getForeground().dispose();
      // check if we have to validate a file
      if (m_mode == FILE) {
         // With VALIDATE_PARENT a missing file is accepted if its folder exists: /proj/out/new.r
         // passes when /proj/out is a directory and "new.r" has no illegal characters, while an
         // existing path must be a regular file.
         if (validateParentDir) {
            if (testDest.exists()) {
               fieldsok = testDest.isFile();
            }
            else {
               File parentFile = testDest.getParentFile();
               fieldsok = (parentFile != null && parentFile.isDirectory())
                        && validFileName(p.lastSegment());
            }
         }
         else {
            fieldsok = testDest.isFile();
         }
         if (!fieldsok) {
            getTextControl().setForeground(
                     new Color(null, 200, 200, 200));
         }
         else {
            getTextControl().setForeground(null);
         }
      }
      else {
         // check first if directory exists
         fieldsok = testDest.isDirectory();
         // check if assemblies.xml file exists
         if (fieldsok) {
            File assembliesFile = new File(testDest + "/"
                     + "assemblies.xml");
            fieldsok = assembliesFile.exists();
         }
         if (!fieldsok) {
            getTextControl().setForeground(
                     new Color(null, 200, 200, 200));
         }
         else {
            getTextControl().setForeground(null);
         }
      }

      return fieldsok;
   }

   private boolean validFileName(
            String fileName) {
      // A null name, as from a path with no segments, counts as invalid.
      if (fileName != null) {
         for (char c : ILLEGAL_CHARACTERS) {
            if (fileName.indexOf(c) != -1) {
               return false;
            }
         }
         return true;
      }
      return false;
   }

   protected ModifyListener getModifyListener() {
      // Created lazily and cached so the same instance is returned on every call.
      if (modifyListener == null) {
         modifyListener = new ModifyListener() {

            public void modifyText(ModifyEvent e) {
               // only validate and report the value while the field is enabled
               if (textField.isEnabled()) {
                  boolean isValid = validateFields();
                  onValueChanged(isValid);
               }
            }
         };
      }
      return modifyListener;
   }

   /**
    * Empty hook called after the toggle changes; subclasses override it.
    */
   public void onSelectionChanged() {
   }

   /**
    * Empty hook receiving validateFields' result after each edit of the enabled field; subclasses
    * override it.
    */
   public void onValueChanged(boolean isValid) {
   }

   public void setEnabled(boolean enabled) {
      if (toggleButton != null) {
         toggleButton.setEnabled(enabled);
         // A checked toggle keeps the entry controls disabled even when enabled is true; only the
         // toggle itself follows the argument.
         if (toggleButton.getSelection()) {
            setFieldEnabled(false);
         }
         else {
            setFieldEnabled(enabled);
         }
      }
      else {
         setFieldEnabled(enabled);
      }
   }

   public void setFileSelectionMessage(
            String m_fileSelectionMessage) {
      this.m_fileSelectionMessage = m_fileSelectionMessage;
   }

   public void setFilterExtensions(
            String[] m_filterExtensions) {
      // Read by both browse buttons when clicked, so it can be changed at any time.
      this.m_filterExtensions = m_filterExtensions;
   }

   public void setPropertyStore(
            OEPropertyStore oePropertyStore) {
      this.oePropertyStore = oePropertyStore;
   }
}
