/*
 * Starts the core bundle directly and expects the start to be refused with a BundleException whose
 * innermost cause carries an installation or licence message, leaving the bundle not ACTIVE. The
 * refusal also leads to a dialog whose title HostTestApplication.DIALOGS records; the test pumps
 * the UI event loop for up to 10 seconds until a title arrives, then expects one ending in "
 * License" or " Installation".
 */
package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleException;

/**
 * The core plug-in's licence check stays in force: with no installation and no licence here it
 * refuses to start, shows its error dialog and leaves the plug-in inactive.
 */
class LicenceCheckHostTest {

	@Test
	void theCorePlugInRefusesToStart() {
		Bundle core = Platform.getBundle("com.daltelin.pdt.core");
		// Cleared first so only dialogs opened by this start attempt are checked.
		HostTestApplication.DIALOGS.clear();
		BundleException refused = assertThrows(BundleException.class, () -> core.start());
		Throwable cause = refused;
		// The framework wraps the plug-in's own exception, so the loop walks to the innermost
		// cause, which holds the message.
		while (cause.getCause() != null) {
			cause = cause.getCause();
		}
		String message = cause.getMessage();
		assertTrue(message.startsWith("Unable to locate installation information") || message.startsWith("Not licensed to run"),
				message);
		// ACTIVE is only one of the bundle states; any other state passes.
		assertNotEquals(Bundle.ACTIVE, core.getState());
		Display display = Display.getCurrent();
		long end = System.currentTimeMillis() + 10000;
		// The dialog may show only after queued events run, so the loop dispatches them until a
		// title is recorded or 10 seconds pass.
		while (HostTestApplication.DIALOGS.isEmpty() && System.currentTimeMillis() < end) {
			if (!display.readAndDispatch()) {
				// display.sleep blocks until an event arrives, so the wait does not spin.
				display.sleep();
			}
		}
		// The failure message lists every recorded title.
		assertTrue(HostTestApplication.DIALOGS.stream().anyMatch(t -> t.endsWith(" License") || t.endsWith(" Installation")),
				HostTestApplication.DIALOGS.toString());
	}
}
