/*
 * Shows a modal title-area dialog asking whether analytics is enabled, and saves the answer under
 * key "enable.Analytics" in configuration-scope node "analyticsConfig", the node
 * AnalyticsPreferencePage also edits. The checkbox starts checked and its state is mirrored in a
 * field. Pressing OK saves the current state; closing any other way saves false.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.preference.Messages;

import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class AnalyticsDialog extends TitleAreaDialog {

	/**
	 * Starts true to match the checkbox, which is initially selected; it changes only through the
	 * selection listener.
	 */
	private boolean enableAnalytics = true;

	public AnalyticsDialog(Shell parentShell) {
		super(parentShell);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(Messages.HEADER);
		setMessage(Messages.BLURB);
		
		// The cast to Composite a few lines below relies on the superclass returning a Composite
		// here.
		Control container = super.createDialogArea(parent);
		container.setBackground(Display.getDefault().getSystemColor(
				SWT.COLOR_WHITE));

		AnalyticsComposite dialogContents = new AnalyticsComposite(
				(Composite) container, SWT.NONE, true);
		GridData gridData = new GridData();
		gridData.horizontalIndent= 5;
		dialogContents.setLayoutData(gridData);

		// The checkbox is added to parent after container, so it sits below the white contents
		// area rather than inside it.
		final Button enableAnalyticsField = new Button(parent, SWT.CHECK);
		enableAnalyticsField.setSelection(true);
		enableAnalyticsField.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				enableAnalytics = enableAnalyticsField.getSelection();
			}
		});
		enableAnalyticsField.setText(Messages.ENABLE_ANALYTICS_CHECK_TEXT);
		gridData = new GridData();
		gridData.horizontalIndent = 5;
		gridData.verticalIndent = 5;
		enableAnalyticsField.setLayoutData(gridData);
		
		getShell().setText(Messages.DIALOG_TITLE);
		
		return container;
	}

	/**
	 * After okPressed the return code is OK, so this branch is skipped and the value is not
	 * written twice. Cancel or closing the window leaves a non-OK code, so false is written.
	 */
	@Override
	public boolean close() {
		int returnCode = getReturnCode();
		if (returnCode != OK) {
			enableAnalytics = false;
			commitChanges();
		}

		return super.close();
	}

	@Override
	protected void okPressed() {
		commitChanges();
		super.okPressed();

	}

	/**
	 * A flush failure is logged rather than thrown, so closing the dialog continues even if the
	 * value could not be written.
	 */
	public void commitChanges() {
		 Preferences preferencesStore = ConfigurationScope.INSTANCE.getNode("analyticsConfig");
		 preferencesStore.putBoolean("enable.Analytics", enableAnalytics);
		 try {
			 preferencesStore.flush();
		 } catch (BackingStoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
	}

	public static void main(String[] args) {
		AnalyticsDialog dialog = new AnalyticsDialog(new Shell());
		dialog.open();
	}

}
