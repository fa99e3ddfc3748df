package com.daltelin.pdt.tests;

import static com.daltelin.pdt.tests.HostWorkspace.ablProject;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.eclipse.core.resources.IProject;
import org.junit.jupiter.api.Test;

import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.connection.SuperProcedureManager;

/**
 * Refresh Caches reads a project's session super procedures from its runtime again, as the
 * project command does it, also while the runtime is busy. The runtime is the stand-in
 * installation, which runs no ABL code and answers the command with an error.
 */
class RefreshCachesHostTest {

	@Test
	void aFailedAnswerGivesNoSuperProcedureNames() throws Exception {
		BehindLicenceCheck.core();
		IProject project = ablProject("AblSuperProcs");
		OEProject oeProject = OEProject.getOEProject(project);
		HostWorkspace.startedRuntime(project);

		oeProject.addSuperProcedures();

		assertNull(SuperProcedureManager.getSessionSuperProcedures(oeProject.getRuntime().isShared() ? "Shared AVM"
				: project.getName()));
	}

	@Test
	void aRefreshWhileTheRuntimeIsBusyWaitsItsTurn() throws Exception {
		IProject project = ablProject("AblBusySuperProcs");
		OEProject oeProject = OEProject.getOEProject(project);
		HostWorkspace.startedRuntime(project);
		// a database server that takes the runtime's connection and answers nothing until it closes
		ServerSocket database = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		database.setSoTimeout(30000);
		Thread refresh = new Thread(oeProject::addSuperProcedures);
		try (database) {
			oeProject.getRuntime().connectDatabases(new String[] { "-db slow -H localhost -S " + database.getLocalPort() });
			try (Socket connecting = database.accept()) {
				refresh.start();
				refresh.join(2000);
				assertTrue(refresh.isAlive(), "the refresh waits for the runtime's answer");
			}
		}
		refresh.join(30000);
		assertFalse(refresh.isAlive(), "the runtime answered the refresh after the connection");
	}
}
