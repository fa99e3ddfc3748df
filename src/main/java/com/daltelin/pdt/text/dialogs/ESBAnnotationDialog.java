/*
 * Shows a resizable JFace title-area dialog for building ESB or REST annotation text for a method
 * (detail) and for the top of a file (main). The mode constructor loads stored template text for
 * the chosen parts. Each template is parsed into an Annotation, or replaced by a default one if it
 * cannot be parsed. Mode, definition mode and execution modes are set through setters before the
 * dialog opens. createDialogArea builds one or two editing composites that share the observer,
 * which turns their IStatus reports into title-area messages and the OK button state. The getters
 * turn the held Annotations back into text.
 */
package com.daltelin.pdt.text.dialogs;

import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.annotations.AnnotationException;
import com.daltelin.pdt.text.annotations.AnnotationUtil;
import com.daltelin.pdt.text.annotations.esb.ESBAnnotationComposite;
import com.daltelin.pdt.text.annotations.esb.ESBAnnotationUtil;
import com.daltelin.pdt.text.annotations.service.DefineServiceInterfaceWizardPage.DefinitionMode;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class ESBAnnotationDialog extends TitleAreaDialog {
	

	/** mode determining which annotation composite has to be displayed*/
	public static final int ESB_MASTER_MODE = 1;
	public static final int ESB_DETAIL_MODE = 2;
	/**
	 * Also the value mode holds when setMode is never called, since int fields start at zero.
	 */
	public static final int ESB_BOTH_MODE = 0;
	
	/**
	 * Created in getDialogComposite and disposed in close; stays null when the definition mode is
	 * neither ESB nor REST.
	 */
	private Image dlgTitleImage;
	
	/** The parsed main annotation information */
	private Annotation mainAnnotation;
	
	/** The parsed detail annotation information */
	private Annotation detailAnnotation; 
	
	private int mode;
	
	/**
	 * Feeds the shell text, the title and the icon choice, so it has to be changed before the
	 * dialog opens.
	 */
	private DefinitionMode definitionMode = DefinitionMode.ESB;
	
	/**
	 * Updates the dialog messages and the OK button from validation status
	 */
	private final Observer observer = new Observer() {

		@Override
		public void update(Observable o, Object arg) {
			if (arg != null && arg instanceof IStatus) {
				IStatus status = (IStatus) arg;
				String message = status.getMessage();
				// An empty message counts as none, so an ERROR with empty text clears the error
				// line without touching the OK button.
				if ("".equals(message)) {
					message = null;
				}
				// Button id 0 is the JFace OK button; WARNING and INFO statuses match neither
				// branch and change nothing.
				if (status.getSeverity() == IStatus.OK) {
					ESBAnnotationDialog.this.getButton(0).setEnabled(true);
					ESBAnnotationDialog.this.setErrorMessage(null);
					ESBAnnotationDialog.this.setMessage(message);
				} else if (status.getSeverity() == IStatus.ERROR) {
					if (message != null) {
						ESBAnnotationDialog.this.getButton(0).setEnabled(false);
					}
					ESBAnnotationDialog.this.setErrorMessage(message);
				}
			}
		}    		
    };

	/**
	 * Handed only to the main composite, in both and master mode.
	 */
	private List<String> executionModes;
	
	/**
	 * @param parentShell the parent shell
	 */
	public ESBAnnotationDialog(Shell parentShell) throws AnnotationException{
		// Loads no annotations; the text setters fill them.
		super(parentShell);
	}

	
	/**
	 * The mode argument only picks which stored templates to load and is not stored, so setMode is
	 * still needed; any value other than 1 or 2 loads both templates.
	 */
	public ESBAnnotationDialog(Shell parentShell, int mode) throws AnnotationException {
		super(parentShell);
		switch(mode)
		{
			default:
				this.setMainAnnotationText(OEPlugin.getDefault().getAnnotationManager().getAnnotationText("ESB Annotation - Main"));
				this.setDetailAnnotationText(OEPlugin.getDefault().getAnnotationManager().getAnnotationText("ESB Annotation - Detail"));
				break;
			case ESB_DETAIL_MODE:
				this.setDetailAnnotationText(OEPlugin.getDefault().getAnnotationManager().getAnnotationText("ESB Annotation - Detail"));
				break;
			case ESB_MASTER_MODE:
				this.setMainAnnotationText(OEPlugin.getDefault().getAnnotationManager().getAnnotationText("ESB Annotation - Main"));
				break;
		}	
		
		
	}

	public void setMainAnnotationText(String mainAnnotationText) throws AnnotationException {
		try {
			// Unparsable text falls back to a default main annotation instead of passing the parse
			// failure on.
			this.mainAnnotation = AnnotationUtil.createAnnotation(mainAnnotationText);
		} catch (AnnotationException e) {
			this.mainAnnotation = ESBAnnotationUtil.createDefaultESBMainAnnotation();
		}
		
	}


	public void setDetailAnnotationText(String detailAnnotationText) throws AnnotationException {
		try {
			this.detailAnnotation =  AnnotationUtil.createAnnotation(detailAnnotationText);
		} catch (AnnotationException e) {
			this.detailAnnotation = ESBAnnotationUtil.createDefaultESBDetailAnnotation();
		}
		
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	public String getMainAnnotationText() {
		// The text is rebuilt from the held Annotation rather than returned as it was given.
		return AnnotationUtil.generateText(mainAnnotation);
	}


	public String getDetailAnnotationText() {
		return AnnotationUtil.generateText(detailAnnotation);
	}
	
	public Control getDialogComposite(Composite parent) {
		// The superclass area is the parent of a one-column grid that fills all available space.
		Composite comp = (Composite) super.createDialogArea(parent);
		Composite mainComposite = new Composite(comp, SWT.NONE);
		mainComposite.setLayout(new GridLayout(1, false));
		mainComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		 
		switch(mode)
		{
			// The detail composite is built first, so it sits above the main one; only the main
			// one gets execution modes, and it starts on "persistent" when it is an
			// ESBAnnotationComposite.
			case ESB_BOTH_MODE:
				ESBAnnotationUtil.createAnnotationComposite(mainComposite, detailAnnotation, false, observer, definitionMode);
				Composite mainComp = ESBAnnotationUtil.createAnnotationComposite(mainComposite, mainAnnotation, true, observer, definitionMode,executionModes);
				if (mainComp instanceof ESBAnnotationComposite) {
					((ESBAnnotationComposite)mainComp).setExecutionMode("persistent");
				}
				break;
			case ESB_DETAIL_MODE:
				ESBAnnotationUtil.createAnnotationComposite(mainComposite, detailAnnotation, false, observer, definitionMode);
				break;
			case ESB_MASTER_MODE:
				ESBAnnotationUtil.createAnnotationComposite(mainComposite, mainAnnotation, true, observer, definitionMode,executionModes);
				break;
		}	
		
		// A mode outside 0 to 2 builds no composite and sets no title.
		switch(mode)
		{
		case ESB_BOTH_MODE:
			this.setTitle("Adds "+ definitionMode+" Annotation to specified method(Detail) and top of the file(Main).");
			break;
		case ESB_DETAIL_MODE:
			this.setTitle("Adds "+definitionMode+ " Annotation to specified method.");
			break;
		case ESB_MASTER_MODE:
			this.setTitle("Adds " + definitionMode+" Annotation to top of the file.");
			break;
		}	
		
		// The icon follows the definition mode; any other mode keeps the current image reference,
		// which may be null.
		if (definitionMode == DefinitionMode.ESB) {
			dlgTitleImage = SharedImages.getImageDescriptor("icons/16/esb_annotation_icon.gif").createImage();
		} else if (definitionMode == DefinitionMode.REST) {
			dlgTitleImage = SharedImages.getImageDescriptor("icons/16/REST_annotation_icon.gif").createImage();
		}
		this.setTitleImage(dlgTitleImage);
		return comp;
	}


	@Override
	protected Control createDialogArea(Composite parent) {
		return getDialogComposite(parent);
	}
	
	@Override
    public boolean close() {
        // Frees the image created in getDialogComposite before the shell goes away.
        if (dlgTitleImage != null)
        	dlgTitleImage.dispose();
        return super.close();
    }
	
	@Override
	protected int getShellStyle() {
		return super.getShellStyle() + SWT.RESIZE;
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Runs when the shell is created, so definitionMode must already be set for the window
		// text to match it.
		newShell.setText("New " + definitionMode + " Annotation");
	}

	public DefinitionMode getDefinitionMode() {
		return definitionMode;
	}

	public void setDefinitionMode(DefinitionMode definitionMode) {
		this.definitionMode = definitionMode;
	}
	
	public void setExeCutionModes(List<String> executionModes) {
		this.executionModes = executionModes;
	}
}
