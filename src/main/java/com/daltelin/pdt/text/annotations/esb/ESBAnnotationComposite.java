/*
 * Builds a two-column form for editing the attributes of one annotation. Each change is written
 * straight into the map returned by the annotation's getAttributes. The constructor stamps the
 * definition mode into the type attribute, then creates rows in this order: read-only type, file
 * name (not in REST mode), execution mode (only for the master procedure), and two checkboxes,
 * each seeded from the map. Every widget routes its events to handleEvent. Focus sends a help
 * message to the observer, modify validates and stores text values, and selection stores checkbox
 * states as true or false strings.
 */
package com.daltelin.pdt.text.annotations.esb;

import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.text.annotations.service.DefineServiceInterfaceWizardPage.DefinitionMode;

import java.util.List;
import java.util.Map;
import java.util.Observer;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ESBAnnotationComposite extends Composite implements Listener {

  private Text esbText;
  private Text fileNameText;
  private Combo combo;
  private Button useReturnValueButton;
  private Button writeDatasetBeforeButton;
  private final boolean isMaster;
  private final Map<String, String> keyValues;
  private final Observer observer;
  public static String ESB_ANNOTATION_FILENAME_ERROR = "Invalid file name";
  private DefinitionMode definitionMode;
  /**
   * Attribute key for the file name: esboeFilename in ESB mode, operationName in every other mode.
   */
  private final String OE_FILENAME;
  private List<String> executionModes;


  public ESBAnnotationComposite(Composite parent, Annotation annotationModel, boolean isMasterProc, Observer observer,
      DefinitionMode mode) {
    this(parent, annotationModel, isMasterProc, observer, mode, null);
  }

  public ESBAnnotationComposite(Composite parent, Annotation annotationModel, boolean isMasterProc, Observer observer,
      DefinitionMode mode, List<String> executionModes) {
    super(parent, SWT.NONE);
    this.isMaster = isMasterProc;
    this.observer = observer;
    this.definitionMode = mode;
    this.executionModes = executionModes;
    OE_FILENAME = definitionMode == DefinitionMode.ESB ? "esboeFilename" : "operationName";
    this.keyValues = annotationModel.getAttributes();
    // Overwrites any existing type with the mode's constant name, for example ESB or REST.
    this.keyValues.put("type", mode.name());

    setLayout(new GridLayout(2, false));
    setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
    // Aligning widgets
    createType();
    // In REST mode fileNameText stays null and this form writes no file name attribute.
    if (this.definitionMode != DefinitionMode.REST) {
      createFileName();
    }
    // combo exists only for the master procedure, so setExecutionMode must be called only on a
    // master composite.
    if (isMasterProc) {
      createExecutionMode();
    }
    createReturnValue();
    createWriteDataSetBeforeImage();
  }

  private void createType() {
    Label esb = new Label(this, SWT.NONE);
    esb.setLayoutData(new GridData());
    esb.setText("Type:");
    esbText = new Text(this, SWT.BORDER);
    esbText.setEditable(false);
    esbText.setText(definitionMode.name());
    esbText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    esbText.addListener(SWT.FocusIn, this);
    esbText.addListener(SWT.Modify, this);
  }

  private void createFileName() {
    Label esboeFileNameLabel = new Label(this, SWT.NONE);
    String labelName =
        (definitionMode == DefinitionMode.ESB ? "ESBOE" : "BIZOE") + " file name:";
    esboeFileNameLabel.setText(labelName);
    fileNameText = new Text(this, SWT.BORDER);
    fileNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    fileNameText.addListener(SWT.FocusIn, this);
    fileNameText.addListener(SWT.Modify, this);
    String value = this.keyValues.get(OE_FILENAME);
    if (value != null) {
      // Text.setText fires a Modify event, so the stored name is already validated and reported to
      // the observer during construction.
      fileNameText.setText(value);
    }
  }


  /**
   * Shows the given mode and disables the combo so the user cannot change it.
   */
  public void setExecutionMode(String value) {
    combo.clearSelection();
    combo.setText(value);
    combo.setEnabled(false);
  }


  private void createExecutionMode() {
    Label executionModeLabel = new Label(this, SWT.NONE);
    executionModeLabel.setText("Execution mode:");
    combo = new Combo(this, SWT.READ_ONLY);
    combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
    combo.addListener(SWT.FocusIn, this);
    combo.addListener(SWT.Modify, this);
    // The TreeSet drops duplicates and sorts the options, so ESB lists external before persistent.
    Set<String> modeOptions = new TreeSet<String>();
    if (definitionMode == DefinitionMode.ESB) {
      modeOptions.add("persistent");
      modeOptions.add("external");
    } else if (definitionMode == DefinitionMode.REST) {
      // Use the given execution modes if any, otherwise the defaults
      if (executionModes != null && !executionModes.isEmpty()) {
        modeOptions.addAll(executionModes);
      } else {
        modeOptions.add("external");
        modeOptions.add("single-run");
        modeOptions.add("singleton");
      }
    }

    // In a mode other than ESB or REST no option was added, so the combo stays empty.
    for (String string : modeOptions) {
      combo.add(string);
    }
    String value = this.keyValues.get("executionMode");
    if (value != null) {
      combo.setText(value);
    }
  }

  private void createReturnValue() {
    useReturnValueButton = new Button(this, SWT.CHECK);
    useReturnValueButton.setText("Use return value");
    useReturnValueButton.addListener(SWT.FocusIn, this);
    useReturnValueButton.addListener(SWT.Selection, this);
    String value = this.keyValues.get("useReturnValue");
    boolean selection = false;
    // Only a stored value of true, in any letter case, checks the box. A missing or different
    // value leaves it clear.
    if (value != null && "true".equalsIgnoreCase(value)) {
      selection = true;
    }
    useReturnValueButton.setSelection(selection);
  }

  private void createWriteDataSetBeforeImage() {
    writeDatasetBeforeButton = new Button(this, SWT.CHECK);
    writeDatasetBeforeButton.setText("Write dataset before image");
    writeDatasetBeforeButton.addListener(SWT.FocusIn, this);
    writeDatasetBeforeButton.addListener(SWT.Selection, this);
    String value = this.keyValues.get("writeDataSetBeforeImage");
    boolean selection = false;
    if (value != null && "true".equalsIgnoreCase(value)) {
      selection = true;
    }
    writeDatasetBeforeButton.setSelection(selection);
  }

  private void handleFocusEvents(Event event) {
    String msg = "";
    // The help text depends on which widget gained focus. The combo gives text only in ESB mode,
    // and the type field gives an empty message.
    if (event.widget == fileNameText) {
      msg = "Specify a name for "
          + (definitionMode == DefinitionMode.ESB ? "ESBOE" : "BIZOE")
          + " file to be generated.";
    } else if (isMaster && event.widget == combo) {
      if (definitionMode == DefinitionMode.ESB) {
        msg = "Specifies if procedure run externally or persistently.";
      }
    } else if (event.widget == useReturnValueButton) {
      msg = "Check this field if the procedure uses return value.";
    } else if (event.widget == writeDatasetBeforeButton) {
      msg = "Check this field if before-image is to be written for ProDataSets (where applicable).";
    } else if (event.widget == esbText) {
      msg = "";
    }
    // Severity is always OK, because focus only changes the help message.
    IStatus status = new Status(IStatus.OK, "com.daltelin.pdt.text", msg);
    if (observer != null)
      observer.update(null, status);
  }

  private void handleModifyEvents(Event event) {
    if (event.widget == fileNameText) {
      String fileName = fileNameText.getText().trim();
      IStatus status;
      // Both outcomes use ERROR severity; a matching name is signalled by a null message instead
      // of the error text.
      if (!OOABLUtil.isFileNameMatch(fileName)) {
        status = new Status(IStatus.ERROR, "com.daltelin.pdt.text", ESB_ANNOTATION_FILENAME_ERROR);
      } else {
        status = new Status(IStatus.ERROR, "com.daltelin.pdt.text", null);
      }

      if (observer != null)
        observer.update(null, status);
      // The trimmed name is stored whether or not it passed the check.
      keyValues.put(OE_FILENAME, fileName);
    } else if (event.widget == combo) {
      // Stores the text of the currently selected item under executionMode.
      keyValues.put("executionMode",
          combo.getItem(combo.getSelectionIndex()));
    }
  }

  @Override
  public void handleEvent(Event event) {
    // Events with no widget are ignored.
    if (event.widget == null) {
      return;
    }
    if (event.type == SWT.FocusIn) {
      handleFocusEvents(event);
    } else if (event.type == SWT.Modify) {
      handleModifyEvents(event);
    } else if (event.type == SWT.Selection) {
      handleSelectionEvents(event);
    }

  }

  private void handleSelectionEvents(Event event) {
    if (event.widget == useReturnValueButton) {
      // Checkbox states are stored as the lowercase strings true and false, which the create
      // methods read back ignoring case.
      keyValues.put("useReturnValue",
          useReturnValueButton.getSelection() ? "true" : "false");
    } else if (event.widget == writeDatasetBeforeButton) {
      keyValues.put("writeDataSetBeforeImage",
          writeDatasetBeforeButton.getSelection() ? "true" : "false");
    }
  }
}
