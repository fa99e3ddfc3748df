/*
 * Wizard page that shows a main and a detail annotation for the current definition mode in two
 * read-only text boxes, which the user changes only through the ESBAnnotationDialog opened by each
 * Edit button. Default texts come from the plugin's AnnotationManager, keyed by mode, and are
 * reloaded when setMode changes the mode. When the page is shown, setVisible pushes the labels and
 * texts into the widgets. Each setText fires a Modify listener that trims, validates and stores
 * the text, and checkPageComplete then parses the annotations to decide whether the page is
 * complete. The validity flags and the saved colour are static, so every instance shares them.
 */
package com.daltelin.pdt.text.annotations.service;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.annotations.AnnotationException;
import com.daltelin.pdt.text.annotations.AnnotationManager;
import com.daltelin.pdt.text.annotations.AnnotationUtil;
import com.daltelin.pdt.text.annotations.CallableNodeInfo;
import com.daltelin.pdt.text.dialogs.ESBAnnotationDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class ServiceEditAnnotationsWizardPage extends WizardPage {

	private Text textMain;
	private Text textDetailed;
	/**
	 * Selects the AnnotationManager keys, the label prefixes and whether a next page exists. It
	 * starts as DataObject, so the constructor loads the DataObject texts.
	 */
	private DefineServiceInterfaceWizardPage.DefinitionMode mode = DefineServiceInterfaceWizardPage.DefinitionMode.DataObject;
	private Label lblMain;
	private Label lblDetailed;
	private Button btnDetailedEdit;
	private Button btnMainEdit;
	private String mainAnnotation;
	private String detailAnnotation;
	/**
	 * Recorded each time the page becomes visible; the main Edit button reads it to find the
	 * selected REST resources.
	 */
	private IWizardPage previousPage;
	/**
	 * Static, so these flags span all instances; checkPageComplete needs both to be true before
	 * the page can complete.
	 */
	private static boolean isValidMainAnnotation = true;
	private static boolean isValidDetailAnnotation = true;
	/**
	 * Default background of the detail box, captured in createControl before anything recolours
	 * it, and restored when the details are disabled.
	 */
	private static Color originalColor;

	/**
	 * Create the wizard page.
	 */
	public ServiceEditAnnotationsWizardPage() {
		super("wizardPage");
		setTitle(com.daltelin.pdt.text.wizards.Messages.ServiceInterfaceWizard_EditAnnotationPage_Title);
		setDescription(com.daltelin.pdt.text.wizards.Messages.ServiceInterfaceWizard_EditAnnotationPage_Description);
		// A new wizard starts valid: the flags of an earlier, closed wizard would keep its Next disabled.
		isValidMainAnnotation = true;
		isValidDetailAnnotation = true;
		updateAnnotationText();
	}

	/**
	 * Create contents of the wizard page.
	 */
	public void createControl(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		setControl(container);
		container.setLayout(new GridLayout(2, false));
		lblMain = new Label(container, SWT.NONE);
		lblMain.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		lblMain.setText(mode.name() + " main annotation:"); //$NON-NLS-1$

		// Read-only, so a Modify event comes only from setText calls in this class, never from
		// typing.
		textMain = new Text(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.READ_ONLY);
		textMain.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		textMain.addListener(SWT.Modify, new Listener() {

			@Override
			public void handleEvent(Event event) {
				// The trimmed text replaces the stored value, so getMainAnnotation returns what
				// was last shown.
				mainAnnotation = textMain.getText().trim();
				isValidMainAnnotation = AnnotationUtil.validateAnnotationText(mainAnnotation);
				setMainValid(isValidMainAnnotation);
				if (isValidMainAnnotation) {

					setErrorMessage(null);
					checkPageComplete();
				} else {
					setPageComplete(false);
					setErrorMessage("Please enter a valid Annotation Text"); //$NON-NLS-1$
				}
			}

		});
		Color systemColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);
		textMain.setBackground(systemColor);

		btnMainEdit = new Button(container, SWT.NONE);
		btnMainEdit.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 2));
		btnMainEdit.setText("Edit..."); //$NON-NLS-1$
		btnMainEdit.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					ESBAnnotationDialog esbDialog = new ESBAnnotationDialog(btnMainEdit.getShell());
					esbDialog.setDefinitionMode(mode);
					esbDialog.setMainAnnotationText(getMainAnnotation());
					// Execution modes are offered only for REST, and only when the previous page
					// can report the selected resources.
					if (mode == DefineServiceInterfaceWizardPage.DefinitionMode.REST
							&& previousPage instanceof DefineServiceInterfaceWizardPage) {
						Map<IFile, List<CallableNodeInfo>> selectedResourcesMap = ((DefineServiceInterfaceWizardPage) previousPage)
								.getSelectedResourcesMap();
						Set<IFile> keySet = selectedResourcesMap.keySet();
						List<String> executionModes = new ArrayList<String>();
						// Starts with "external", which stays when no file has callable nodes and
						// none is a cls file.
						if (keySet != null) {
							executionModes.add("external"); //$NON-NLS-1$
							boolean selIP = false;
							boolean selClass = false;
							for (IFile iFile : keySet) {
								List<CallableNodeInfo> list = selectedResourcesMap.get(iFile);
								if (list != null && !list.isEmpty()) {
									selIP = true;
								}
								if ("cls".equals(iFile.getFileExtension())) { //$NON-NLS-1$
									selClass = true;
								}
							}
							// Example: one non-cls file with two callable nodes gives singleton
							// and single-run; adding any cls file leaves only singleton.
							if (selIP) {
								executionModes.clear();
								executionModes.add("singleton"); //$NON-NLS-1$
								if (!selClass) {
									executionModes.add("single-run"); //$NON-NLS-1$
								}
							} else if (selClass) {
								executionModes.clear();
								executionModes.add("singleton"); //$NON-NLS-1$
							}
						}
						esbDialog.setExeCutionModes(executionModes);
					}
					esbDialog.setMode(1);
					if (esbDialog.open() == Window.OK) {
						mainAnnotation = esbDialog.getMainAnnotationText();
					}
				} catch (AnnotationException e) {
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
					// A failed dialog falls back to the mode's default main text from the
					// AnnotationManager.
					mainAnnotation = getAnnotationText(true);
				} finally {
					// Runs on OK, cancel and failure alike; SWT fires Modify on setText, so the
					// text is revalidated each time.
					textMain.setText(mainAnnotation);
				}
			}
		});

		lblDetailed = new Label(container, SWT.NONE);
		lblDetailed.setLayoutData(new GridData(SWT.LEFT, SWT.CENTER, true, false, 2, 1));
		lblDetailed.setText(mode.name() + " detail annotation:"); //$NON-NLS-1$

		textDetailed = new Text(container, SWT.BORDER | SWT.H_SCROLL | SWT.V_SCROLL | SWT.MULTI | SWT.READ_ONLY);
		textDetailed.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 1, 2));
		originalColor = textDetailed.getBackground();
		textDetailed.addListener(SWT.Modify, new Listener() {

			@Override
			public void handleEvent(Event event) {
				detailAnnotation = textDetailed.getText().trim();
				isValidDetailAnnotation = AnnotationUtil.validateAnnotationText(detailAnnotation);
				setDetailValid(isValidDetailAnnotation);
				if (isValidDetailAnnotation) {
					setErrorMessage(null);
					checkPageComplete();
				} else {
					setPageComplete(false);
					setErrorMessage("Please enter a valid Annotation Text"); //$NON-NLS-1$
				}
			}
		});

		btnDetailedEdit = new Button(container, SWT.NONE);
		btnDetailedEdit.setLayoutData(new GridData(SWT.FILL, SWT.TOP, false, false, 1, 2));
		btnDetailedEdit.setText("Edit..."); //$NON-NLS-1$
		btnDetailedEdit.addListener(SWT.Selection, new Listener() {

			@Override
			public void handleEvent(Event event) {
				try {
					ESBAnnotationDialog esbDialog = new ESBAnnotationDialog(btnMainEdit.getShell());
					esbDialog.setDetailAnnotationText(getDetailAnnotation());
					esbDialog.setMode(2);
					esbDialog.setDefinitionMode(mode);
					if (esbDialog.open() == Window.OK) {
						detailAnnotation = esbDialog.getDetailAnnotationText();
					}
				} catch (AnnotationException e) {
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
					// Same fallback as the main button, using the detail key.
					detailAnnotation = getAnnotationText(false);
				} finally {
					textDetailed.setText(detailAnnotation);
				}
			}
		});
	}

	/**
	 * This method checks to see if the page is complete.
	 */
	protected void checkPageComplete() {
		boolean flag = false;
		try {
			// An AnnotationException from either parse skips the flag logic and sets its message
			// as the error, which leaves the page incomplete.
			AnnotationUtil.createAnnotation(getMainAnnotation());
			// Detail text is parsed only while the detail label is enabled, so a disabled detail
			// cannot block completion by its parse, although its validity flag still counts.
			if (lblDetailed != null && !lblDetailed.isDisposed() && lblDetailed.isEnabled()) {
				AnnotationUtil.createAnnotation(getDetailAnnotation());
			}
			if (isValidDetailAnnotation && isValidMainAnnotation) {
				setErrorMessage(null);
			}else
				setErrorMessage("Please enter a valid annotation text"); //$NON-NLS-1$
			// Reached only when both parses succeed; setErrorMessage has already set completeness,
			// and this call keeps it false while a validity flag is false.
			flag = isValidDetailAnnotation && isValidMainAnnotation;
			setPageComplete(flag);
		} catch (AnnotationException e) {
			setErrorMessage(e.getMessage());
		}
	}

	/**
	 * We overrode this method to set the Finish button when an error occurs.
	 */
	@Override
	public void setErrorMessage(String newMessage) {
		super.setErrorMessage(newMessage);
		// Ties completeness to the message: a null message marks the page complete, so callers
		// that need it incomplete must call setPageComplete(false) after this.
		setPageComplete(newMessage == null);
	}

	public void setMode(DefineServiceInterfaceWizardPage.DefinitionMode mode) {
		// Reloads defaults only on a real change, so text from the dialog survives setMode being
		// called again with the same mode.
		if (this.mode != mode) {
			this.mode = mode;
			updateAnnotationText();
		}
	}

	private void updateAnnotationText() {
		mainAnnotation = getAnnotationText(true);
		detailAnnotation = getAnnotationText(false);
	}

	@Override
	public void setVisible(boolean visible) {
		if (visible) {
			// Pushing texts into the widgets fires both Modify listeners before the explicit check
			// runs. Before createControl the guards make this a no-op.
			updateLabels();
			checkPageComplete();
			previousPage = this.getPreviousPage();
		}
		super.setVisible(visible);
	}

	private void updateLabels() {
		if (lblDetailed != null && !lblDetailed.isDisposed()) {
			lblDetailed.setText(mode.name() + " detail annotation:"); //$NON-NLS-1$
			textDetailed.setText(detailAnnotation);
		}
		if (lblMain != null && !lblMain.isDisposed()) {
			lblMain.setText(mode.name() + " main annotation:"); //$NON-NLS-1$
			textMain.setText(mainAnnotation);
		}
	}

	public void enableDetailsAnnotations(boolean enable) {
		if (lblDetailed != null && !lblDetailed.isDisposed()) {
			lblDetailed.setEnabled(enable);
			textDetailed.setEnabled(enable);
			btnDetailedEdit.setEnabled(enable);
			// Enabled gives a white background; disabled restores the colour saved in
			// createControl.
			Color systemColor = Display.getDefault().getSystemColor(SWT.COLOR_WHITE);

			if (enable) {
				textDetailed.setBackground(systemColor);
			} else {
				textDetailed.setBackground(originalColor);
			}
		}
	}

	@Override
	public IWizardPage getNextPage() {
		// Only DataObject mode has a following page. Other modes return null, which makes this
		// page the last one.
		if (mode == DefineServiceInterfaceWizardPage.DefinitionMode.DataObject) {
			return super.getNextPage();
		} else {
			return null;
		}
	}

	private String getAnnotationText(boolean main) {
		AnnotationManager annotationManager = OEPlugin.getDefault().getAnnotationManager();
		// Example: in REST mode the main key is "REST Annotation - Main".
		String annonationName = mode.name() + (main ? " Annotation - Main" : " Annotation - Detail"); //$NON-NLS-1$ //$NON-NLS-2$
		return annotationManager.getAnnotationText(annonationName);
	}

	public String getMainAnnotation() {
		return mainAnnotation;
	}

	public String getDetailAnnotation() {
		return detailAnnotation;
	}

	public void setMainAnnotation(String annotation) {
		this.mainAnnotation = annotation;

	}
	public void setMainValid(boolean isValid){
		isValidMainAnnotation = isValid;
	}
	public void setDetailValid(boolean isValid){
		isValidDetailAnnotation = isValid;
	}
	public boolean isMainValid(){
		return isValidMainAnnotation;
	}
	public boolean isDetailValid(){
		return isValidDetailAnnotation;
	}
}
