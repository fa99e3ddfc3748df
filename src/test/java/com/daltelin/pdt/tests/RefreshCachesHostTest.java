package com.daltelin.pdt.tests;

import static com.daltelin.pdt.tests.HostWorkspace.ablProject;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.RuntimePVM;
import com.daltelin.pdt.project.connection.SuperProcedureManager;

/**
 * Refresh Caches reads a project's session super procedures from its runtime again, as the
 * project command does it. The runtime is the stand-in installation, which runs no ABL code and
 * answers the command with an error.
 */
class RefreshCachesHostTest {

	@Test
	void aFailedAnswerGivesNoSuperProcedureNames() throws Exception {
		BehindLicenceCheck.core();
		IProject project = ablProject("AblSuperProcs");
		OEProject oeProject = OEProject.getOEProject(project);
		assertTrue(((RuntimePVM) oeProject.getRuntime()).start());

		oeProject.addSuperProcedures();

		assertNull(SuperProcedureManager.getSessionSuperProcedures(oeProject.getRuntime().isShared() ? "Shared AVM"
				: project.getName()));
	}
}
