/*
 * Checks that each of the five listed plug-ins is installed and is resolved, starting or active; a
 * bundle that is only installed fails.
 */
package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.runtime.Platform;
import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;

/** The program's start in its host: Eclipse resolves the five plug-ins. */
class StartHostTest {

	@Test
	void thePlugInsAreResolved() {
		for (String id : new String[] { "com.daltelin.pdt.core", "com.daltelin.pdt.text", "com.daltelin.pdt.project",
				"com.daltelin.pdt.platform", "com.daltelin.pdt.langref.help" }) {
			Bundle bundle = Platform.getBundle(id);
			assertNotNull(bundle, id);
			// The three state bits are tested together, so any one of them passes.
			assertTrue((bundle.getState() & (Bundle.RESOLVED | Bundle.STARTING | Bundle.ACTIVE)) != 0, id + " is resolved");
		}
	}
}
