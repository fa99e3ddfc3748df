/*
 * Dialog that lists the installed runtime versions newer than 10.0 in a single-selection list and
 * shows the install directory of whichever one is selected. The version passed in is preselected
 * if it is listed; otherwise the first entry is. Each selection change looks the version up again
 * by its string through the platform support and replaces the held Proversion. getProversion
 * returns that value to the caller after the dialog closes.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.project.util.OEMessageUtil;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class EditProVersionDialog extends Dialog {
	private List select;
	private Label DLC;
	private Label warningLabel;
	/**
	 * Starts as the caller's version and is replaced with the platform's object for each entry the
	 * user selects.
	 */
	private Proversion proversion;
	
	private String title;

	public EditProVersionDialog(Shell parent, Proversion proversion) {
		super(parent);
		this.proversion=proversion;
		setShellStyle(getShellStyle() | SWT.MAX | SWT.RESIZE);
		title = 
			Messages.getString("EditProVersionDialog.selectversiontitle");  //$NON-NLS-1$
	}


	protected Control createDialogArea(Composite ancestor) {
		Composite parent= new Composite(ancestor, SWT.NULL);
		PlatformUI.getWorkbench().getHelpSystem().setHelp(getShell(),IPropertyHelpIDs.HELP_BASE+".EditProVersionDialog"); //$NON-NLS-1$
		GridLayout layout= new GridLayout();
		layout.numColumns= 2;
		parent.setLayout(layout);


		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.widthHint = 360;
		parent.setLayoutData(gd);								
		
		SelectionListener listener= new SelectionListener() {
			public void widgetSelected(SelectionEvent e) {
				doComboWidgetChanged();
			}

			public void widgetDefaultSelected(SelectionEvent e) {
				
			}
		};
		 

		createLabel(parent, Messages.getString("EditProVersionDialog.proversionlabel")); //$NON-NLS-1$
		select = new List(parent, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL);
		select.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		
		Proversion[] proversions = PlatformPlugin.getDefault().getPlatformSupport().getProversions();
		// A null array is treated as empty, so with nothing installed the list is just left empty.
		if (proversions == null || proversions.length == 0 ) {
			OEMessageUtil.message(Messages.getString("EditProVersionDialog.errornothinginstalledconsole")); //$NON-NLS-1$
			proversions = new Proversion[0];
		}

		// Only versions later than 10.0 are offered
		for (int i = 0; i < proversions.length; i++) {
			if ((proversions[i].getMajorVersion() == 10 && proversions[i].getMinorVersion() > 0 ) || 
				(proversions[i].getMajorVersion() > 10)	){
					select.add(proversions[i].getVersion());
					
					if (proversions[i].equals(proversion)) {
						// Selection goes by the version string, so the index found is that of the
						// first list entry whose text equals this version's string.
						select.select(select.indexOf(proversion.getVersion()));
					}								
			}
		}
		
		// Falls back to the first entry when the incoming version was not among those listed, for
		// example a 9.x version or null; an empty list stays unselected.
		if (select.getItemCount() > 0 && select.getSelectionCount() == 0) {
			select.select(0);
		}

		select.addSelectionListener(listener);
		applyDialogFont(parent);

		DLC=createLabel(parent, Messages.getString("RutimePage.installlabel")); //$NON-NLS-1$
		gd = new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_HORIZONTAL);
		gd.horizontalSpan = 2;
		DLC.setLayoutData(gd);
		
		warningLabel = createWarningLabel(parent, ""); //$NON-NLS-1$
		
		// Runs once directly so the install label shows the preselected version's directory before
		// any click; with no selection the label keeps its bare prefix.
		doComboWidgetChanged();
		getShell().setText(title);
	
		return ancestor;
	}
	
	protected void doComboWidgetChanged() {
		// Does nothing when the list has no selection, which keeps proversion at whatever value it
		// already held.
		if (select.getSelectionCount() > 0) {
			String selectedVersion = select.getSelection()[0];
			
			proversion = PlatformPlugin.getDefault().getPlatformSupport().getProversion(selectedVersion);										
			// The label text is the localized prefix followed directly by the directory, with no
			// separator added here.
			DLC.setText(Messages.getString("RutimePage.installlabel")+ proversion.getDLC()); //$NON-NLS-1$
		}
	}
		
	private static Label createLabel(Composite parent, String name) {
		Label label= new Label(parent, SWT.NULL);
		label.setText(name);
		label.setLayoutData(new GridData());
		return label;
	}

	/**
	 * Spans both grid columns so the label sits on its own row below the list.
	 */
	private static Label createWarningLabel(Composite parent, String name) {
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = 2;
		
		Label label= new Label(parent, SWT.NULL);
		label.setText(name);
		label.setLayoutData(gd);
		return label;
	}

	public Proversion getProversion() {
		return proversion;
	}

}
