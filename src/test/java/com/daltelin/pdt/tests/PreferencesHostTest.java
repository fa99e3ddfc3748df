package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

import com.daltelin.pdt.text.preferences.OEEditorPreferences;
import com.daltelin.pdt.text.preferences.OEPreferences;

/**
 * The editor preference page as the workbench makes it: its content-assist timeout field shows
 * the stored value, and OK after a change stores the value that OEPreferences then reads.
 */
class PreferencesHostTest {

	@Test
	void theEditorPageShowsAndStoresTheAssistTimeout() throws Exception {
		BehindLicenceCheck.core();
		String stored = OEPreferences.getPreference("assistanceTimeout");
		Shell shell = new Shell(PlatformUI.getWorkbench().getDisplay());
		try {
			OEEditorPreferences page = new OEEditorPreferences();
			page.init(PlatformUI.getWorkbench());
			page.createControl(shell);

			Text field = find(shell, stored);
			assertNotNull(field, "no field shows the stored timeout " + stored);
			field.setText("7000");
			assertTrue(page.performOk());

			assertEquals(7000, OEPreferences.getInt("assistanceTimeout"));
		} finally {
			shell.dispose();
		}
	}

	private static Text find(Control control, String value) {
		if (control instanceof Text && value.equals(((Text) control).getText())) return (Text) control;
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Text found = find(child, value);
				if (found != null) return found;
			}
		}
		return null;
	}
}
