/*
 * Shows a dialog for adding a new annotation or editing an existing one, with a name field and a
 * value field. In edit mode the fields are prefilled, and the name is read-only for default
 * annotations. Each edit to either field runs validateDialog, which sets the error message and
 * enables OK only for a non-empty name and value text that passes AnnotationUtil's check and
 * parses. On OK the result goes into the caller's map, with a rename when the name changed, and
 * isDirty and getAnnotationInfo report back.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.text.annotations.AnnotationException;
import com.daltelin.pdt.text.annotations.AnnotationInfo;
import com.daltelin.pdt.text.annotations.AnnotationUtil;

import java.util.Map;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class EditAddAnnotationDialog extends TitleAreaDialog implements Listener{

	private Text annotationValueText;
	private Text annotationNameText;
	private AnnotationInfo annotationInfo = null;
	/**
	 * Selects edit behaviour in createDialogArea, createButtonBar and okPressed.
	 */
	boolean editMode;
	/**
	 * This is the caller's map, keyed by annotation name, and okPressed changes it in place.
	 */
	private Map<String, AnnotationInfo> annotationMap=null;
	private boolean isDirty = false;
	
	/**
	 * Leaves editMode false and annotationMap null, so only the four-argument constructor supplies
	 * the map that okPressed writes to.
	 */
	public EditAddAnnotationDialog(Shell parentShell) {
		super(parentShell);
	}
	
	public EditAddAnnotationDialog(Shell parentShell, boolean edit, AnnotationInfo annotationInfo, Map<String,AnnotationInfo> annotationMap) {
		super(parentShell);
		editMode=edit;
		setShellStyle(getShellStyle() | SWT.MAX);
		this.annotationInfo = annotationInfo;
		this.annotationMap=annotationMap;
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		
		Composite container = (Composite) super.createDialogArea(parent);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(), "com.daltelin.pdt.text.EditAnnotationDialog");
		container.setLayout(new GridLayout());
		
		container.setVisible(true);
		
		Label annotationNameLabel = new Label(container, SWT.NONE);
		annotationNameLabel.setText(PreferenceMessages.getString("EditAddAnnotationDialog.annotationname"));

		annotationNameText = new Text(container, SWT.BORDER);
		annotationNameText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// This dialog is the listener for Modify and FocusIn events on both fields.
		annotationNameText.addListener(SWT.Modify, this);
		annotationNameText.addListener(SWT.FocusIn, this);
		
		if (editMode){
			// The name is locked only when editing a default annotation.
			if (annotationInfo != null)
				annotationNameText.setEditable(!annotationInfo.isDefaultAnnotation());
		}		
		
		Label annotationValueLabel = new Label(container, SWT.NONE);	
		annotationValueLabel.setText(PreferenceMessages.getString("EditAddAnnotationDialog.annotationvaluelabel"));
		
		annotationValueText = new Text(container, SWT.BORDER | SWT.V_SCROLL | SWT.H_SCROLL);
		annotationValueText.addListener(SWT.Modify, this);
		annotationValueText.addListener(SWT.FocusIn, this);
		annotationValueText.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		applyDialogFont(container);
		
		String title = (editMode) ? PreferenceMessages.getString("EditAddAnnotationDialog.editannotationtitle") : PreferenceMessages.getString("EditAddAnnotationDialog.newannotationtitle"); 
		
		getShell().setText(title);
		setTitle(title);
		
		if (editMode) {
			if (annotationInfo != null){  //for editing
				// These setText calls fire Modify before the button bar exists, so validateDialog
				// returns early; createButtonBar then sets OK's first state.
				annotationNameText.setText(annotationInfo.getName());
				annotationValueText.setText(annotationInfo.getText());
			}
		}
		
		return container;
	}
	
	@Override
	protected Control createButtonBar(Composite parent) {
		Control control = super.createButtonBar(parent);
		
		Button ok = getButton(IDialogConstants.OK_ID);
		// OK starts enabled when editing prefilled values, and disabled for a new annotation until
		// validation passes.
		ok.setEnabled(editMode);
		
		return control;
	}

	@Override
	protected void okPressed() {
		String annotationName = annotationNameText.getText().trim();
		String annotationValue = annotationValueText.getText().trim();		
		
		if (editMode){
			// On a rename the old key is dropped, so "A" renamed to "B" leaves only "B" in the
			// map.
			if (!annotationName.equals(annotationInfo.getName())){ //for edit
				//The user has chosen a different name, remove the old one from the internal map
				annotationMap.remove(annotationInfo.getName());
			}
		}
		
		try {
			// If creation throws, annotationInfo keeps its earlier value (the edited one, or null
			// for a new annotation) and that value is stored.
			annotationInfo = AnnotationUtil.createAnnotationInfo(annotationName, annotationValue);
		} catch (AnnotationException e) {
		}
		annotationMap.put(annotationName, annotationInfo);
		// Only set here, so Cancel leaves isDirty false.
		isDirty = true;
		super.okPressed();
	}
	
	public AnnotationInfo getAnnotationInfo(){
		return annotationInfo;
	}
	
	public boolean isDirty(){
		return isDirty;
	}
	
	/**
	 * The checks run in order and the first failure decides the message: empty name, then a failed
	 * validateAnnotationText on the trimmed value, then a failed parse of the raw value.
	 */
	private void validateDialog(Event event){
		
		Button okButton = getButton(IDialogConstants.OK_ID);
        // getButton returns null while the button bar is not yet created.
        if (okButton == null) {
            return;
        }
        String errorMessage = null;
        boolean errorFlag = false;
        
		if (!CorePdtUtil.isNotEmptyOrNull(annotationNameText.getText())) {
			errorMessage = "Annotation name cannot be empty";
			errorFlag = true;
		}else {
			String valueText = annotationValueText.getText().trim();

			if (!AnnotationUtil.validateAnnotationText(valueText)) {
				errorMessage = "Please enter a valid Annotation text";
				errorFlag = true;
			} else { // Check that the current text parses as an annotation
				try {
					AnnotationUtil.createAnnotation(annotationValueText.getText());
				} catch (AnnotationException e) {
					errorFlag = true;
					errorMessage = "Invalid annotation text";
				}
			}
		}
		
		if (errorFlag){
			setErrorMessage(errorMessage);
			okButton.setEnabled(false);
			return;
		}
			
		setErrorMessage(null);
        okButton.setEnabled(true);
	}
	
	protected Point getInitialSize() {
		
	   // The initial size is fixed at 383 by 395 pixels.
	   return new Point(383, 395);
	}
	
	@Override
	public void handleEvent(Event event) {	
		
		// Focus only shows a guidance message in the title area, while Modify on either field
		// revalidates.
		if(event.type == SWT.FocusIn){  //focus in
			if (event.widget == annotationNameText){
				setMessage("Enter annotation name");				
			} else if (event.widget == annotationValueText){
				setMessage("Enter annotation text");				
			}			
		}else if (event.type == SWT.Modify){	
			if (event.widget == annotationNameText){
				validateDialog(event);
			}
			if (event.widget == annotationValueText){
				validateDialog(event);
			}
			
		}else if (event.type == SWT.FocusOut){
			if (event.widget == annotationValueText){	
				validateDialog(event);
			}
		}
	}
}
