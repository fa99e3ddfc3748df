package com.daltelin.pdt.text.preferences;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeTrue;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.preference.PreferenceConverter;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * The syntax color editor of the colors page (needs a display: runs under Xvfb). It shows the
 * stored color and bold flag, OK stores what the user changed under both keys, and Restore
 * Defaults resets both.
 */
class OEColorFieldEditorTest {

	@Test
	void showsStoresAndRestoresColorAndBold() {
		assumeTrue(System.getenv("DISPLAY") != null, "needs a display (run under xvfb-run)");
		Shell shell = new Shell(Display.getDefault());
		try {
			PreferenceStore store = new PreferenceStore();
			PreferenceConverter.setDefault(store, "commentColor", new RGB(0, 128, 0));
			store.setDefault("commentColorBold", false);
			PreferenceConverter.setValue(store, "commentColor", new RGB(1, 2, 3));
			store.setValue("commentColorBold", true);

			OEColorFieldEditor editor = new OEColorFieldEditor("commentColor", "Comment", "commentColorBold", "Bold", shell);
			editor.setPreferenceStore(store);
			editor.load();
			Button bold = checkBox(shell);
			assertTrue(bold.getSelection());

			// the user clears the bold box; OK stores it, and the loaded color is stored unchanged
			bold.setSelection(false);
			bold.notifyListeners(SWT.Selection, null);
			PreferenceStore out = new PreferenceStore();
			editor.setPreferenceStore(out);
			editor.store();
			assertEquals(new RGB(1, 2, 3), PreferenceConverter.getColor(out, "commentColor"));
			assertFalse(out.getBoolean("commentColorBold"));

			// Restore Defaults then OK puts both keys back to their defaults
			editor.setPreferenceStore(store);
			editor.loadDefault();
			assertFalse(bold.getSelection());
			editor.store();
			assertTrue(store.isDefault("commentColor"));
			assertTrue(store.isDefault("commentColorBold"));
		} finally {
			shell.dispose();
		}
	}

	private static Button checkBox(Shell shell) {
		List<Button> boxes = new ArrayList<Button>();
		for (Control c : shell.getChildren())
			if (c instanceof Button && (c.getStyle() & SWT.CHECK) != 0) boxes.add((Button) c);
		assertEquals(1, boxes.size());
		return boxes.get(0);
	}
}
