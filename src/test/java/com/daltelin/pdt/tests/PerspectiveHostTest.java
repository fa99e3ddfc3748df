package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The text plug-in's perspective as the workbench opens it: showPerspective builds its layout
 * through the registered factory, with the core plug-in up behind its licence check.
 */
class PerspectiveHostTest {

	private static final String PERSPECTIVE_ID = "com.daltelin.pdt.text.ProgressPerspective";

	@Test
	void thePerspectiveOpensWithItsViews() throws Exception {
		BehindLicenceCheck.core();
		IWorkbench workbench = PlatformUI.getWorkbench();

		IWorkbenchPage page = workbench.showPerspective(PERSPECTIVE_ID, workbench.getActiveWorkbenchWindow());

		assertEquals(PERSPECTIVE_ID, page.getPerspective().getId());
	}
}
