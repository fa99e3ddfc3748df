/*
 * A directory field editor that greys its text whenever the typed value is not an existing
 * directory, unless the upper-cased text contains one of the strings from getValidStrings. The
 * constructor attaches a cached modify listener, so every text change re-runs validateFields.
 * getButton and setEnabled switch the text box and browse button together.
 */
package com.daltelin.pdt.text.properties;

import java.io.File;

import org.eclipse.jface.preference.DirectoryFieldEditor;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class OEPathEditor extends DirectoryFieldEditor
{
	ModifyListener modifyListener;
	
	Composite composite;
	
	public OEPathEditor(final String name, final String labelText,
			final Composite parent) {
		super(name, labelText, parent);
		// The listener is built on first call and then reused, so each edit of the text recolours
		// it.
		getTextControl().addModifyListener(getModifyListener());
		composite = parent;
	}

	public Button getButton() {
		return getChangeControl(composite);
	}

	public void setEnabled( boolean enabled ) {
		getTextControl().setEnabled( enabled );
		getButton().setEnabled( enabled );
	}
	
	public Text getTextControl() {
		return super.getTextControl();
	}
	
	/**
	 * Greys out the text when the value is not an existing directory
	 * and contains none of the valid strings.
	 */
	protected boolean validateFields()
	{
		boolean fieldsok = true;
		String stringValue = getStringValue();
		
		if (stringValue != null && ! stringValue.equals("")) {
			getTextControl().getForeground().dispose();
			// With directory true an existing plain file also fails, so its path is greyed.
			if (!isValidPath(stringValue, true)) {
				getTextControl().setForeground(new Color(null, 200, 200, 200));
				for (String validString: getValidStrings()) {
					// The value is upper-cased before matching, so only upper-case valid strings
					// can match; a match restores the default colour.
					if (stringValue.toUpperCase().contains(validString)) {
						getTextControl().getForeground().dispose();
						getTextControl().setForeground(null);
					}
				}
			}
			else {
				getTextControl().setForeground(null);
			}
		}
		else {
			getTextControl().getForeground().dispose();
			getTextControl().setForeground(null);
		}
		
		// fieldsok is not changed above, so this returns true.
		return fieldsok;
	}
	/**
	 * Whether the path names an existing file, or with directory set an existing directory.
	 * Subclasses may accept other text, such as paths with variable expressions.
	 */
	protected boolean isValidPath(String path, boolean directory) {
		File test = new File( path );
		return test.exists() && (!directory || test.isDirectory());
	}

	protected ModifyListener getModifyListener() {
		if (modifyListener == null) {
			modifyListener = new ModifyListener() {
				public void modifyText(ModifyEvent e) {
					validateFields();
				}
			};
		}
		return modifyListener;
	}

	protected String[] getValidStrings() {
		// Empty here, so only existing directories keep the default colour.
		return new String[] {};
	}
}
