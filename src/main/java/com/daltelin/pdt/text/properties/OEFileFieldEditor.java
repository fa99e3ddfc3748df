package com.daltelin.pdt.text.properties;

import org.eclipse.jface.preference.FileFieldEditor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * File field editor that exposes its text and browse controls so both can be enabled or disabled
 * together.
 */
public class OEFileFieldEditor extends FileFieldEditor
{
	private Composite composite;
	
	/**
	 * Constructor.
	 *
	 * @param name the preference name
	 * @param labelText the label text of the field editor
	 * @param parent the parent composite
	 */
	public OEFileFieldEditor(final String name, final String labelText,
			final Composite parent) {
		super(name, labelText, parent);
		// Kept because getChangeControl needs the parent to return the existing browse button.
		this.composite = parent;
	}
	
	

	@Override
	public Text getTextControl() {
		return super.getTextControl();
	}

	public Button getButton() {
		return getChangeControl(composite);
	}

	public void setEnabled( boolean enabled ) {
		getTextControl().setEnabled( enabled );
		getButton().setEnabled( enabled );
	}
	
}
