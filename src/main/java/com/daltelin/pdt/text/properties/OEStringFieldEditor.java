package com.daltelin.pdt.text.properties;

import org.eclipse.jface.preference.StringFieldEditor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

/**
 * String field editor that exposes its text control and can be enabled or disabled without the
 * caller keeping its parent.
 */
public class OEStringFieldEditor extends StringFieldEditor
{
	private Composite composite;

	/**
	 * Constructor.
	 *
	 * @param name the preference name
	 * @param labelText the label text of the field editor
	 * @param parent the parent composite
	 */
	public OEStringFieldEditor(final String name, final String labelText,
			final Composite parent) {
		super(name, labelText, parent);
		// Kept because the base class needs the parent to reach the label and the text.
		this.composite = parent;
	}

	@Override
	public Text getTextControl() {
		return super.getTextControl();
	}

	/**
	 * Enables or disables the label and the text together.
	 */
	public void setEnabled( boolean enabled ) {
		setEnabled( enabled, composite );
	}
}
