/*
 * The runtime client of an AVM owner as the program joins them: the platform support finds the
 * install named by the "Install.Dir" setting, the owner's RuntimePVM starts its character-mode
 * runtime (here the stand-in built by stubs/src/main/c/build.sh into target/avm-standin), sends
 * it a command and reads its answer.
 */
package com.daltelin.core.runtime;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.preference.PreferenceStore;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.project.AbstractAVMConfiguration;
import com.daltelin.pdt.project.AbstractAVMOwner;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEPropertyStore;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.RuntimePVM;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.stubs.avm.AVMStandIn;

/**
 * Starts a real character-mode runtime process for a minimal AVM owner and sends it two commands.
 * The first, a schema query, is expected to complete. The second, a run request, is expected to
 * fail with an answer that repeats the command text unchanged.
 */
class RuntimeStandInTest
{
	/**
	 * Serves both as the runtime's working directory and as the owner's location.
	 */
	@TempDir
	File dir;

	/**
	 * Kept in a field so the cleanup method can stop the process even when an assertion fails
	 * midway.
	 */
	private RuntimePVM runtime;

	/** The stand-in install, built once when it is not there. */
	private static File standInInstall() throws Exception
	{
		// The install is built only when its runtime executable is missing or not executable, so
		// later runs reuse the existing build.
		File install = new File("target/avm-standin").getAbsoluteFile(); //$NON-NLS-1$
		if (!new File(install, "bin/_progres").canExecute()) //$NON-NLS-1$
		{
			// The location of the classes that contain AVMStandIn is passed to the build script
			// together with the install folder.
			String classes = new File(AVMStandIn.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
			Process build = new ProcessBuilder("sh", "stubs/src/main/c/build.sh", install.getPath(), classes).inheritIO().start(); //$NON-NLS-1$ //$NON-NLS-2$
			// waitFor returns the script's exit code, and the build counts as successful only when
			// that code is 0.
			assertEquals(0, build.waitFor(), "build.sh of the stand-in install"); //$NON-NLS-1$
		}
		return install;
	}

	@AfterEach
	void stop()
	{
		// runtime is still null if the test failed before starting it, and then there is nothing
		// to stop.
		if (runtime != null) runtime.stop();
	}

	@Test
	void runtimeOfTheInstallAnswersCommands() throws Exception
	{
		File install = standInInstall();
		// setProperty returns the previous value. The finally block puts that value back, or
		// clears the property, so nothing outside this test sees the install folder.
		String before = System.setProperty("Install.Dir", install.getPath()); //$NON-NLS-1$
		try
		{
			// Creating the plugin is the step that reads Install.Dir. The property is only needed
			// during this call, yet the owner's DLC still resolves to the install afterwards.
			new PlatformPlugin();
		}
		finally
		{
			if (before == null) System.clearProperty("Install.Dir"); //$NON-NLS-1$
			else System.setProperty("Install.Dir", before); //$NON-NLS-1$
		}
		PreferenceStore store = new PreferenceStore();
		// Asks for the character-mode runtime and points its working directory at the temporary
		// folder.
		store.setValue("avm.pvm_usetty", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		store.setValue("avm.pvm_workdir", dir.getPath()); //$NON-NLS-1$
		OEPropertyStore properties = new OEPropertyStore(store, "avm"); //$NON-NLS-1$
		// A minimal owner with no project, no database profiles and no propath entries. The owner
		// and its configuration share one property store, so both read the settings above.
		AbstractAVMOwner owner = new AbstractAVMOwner()
		{
			private final AbstractAVMConfiguration configuration = new AbstractAVMConfiguration()
			{
				@Override
				protected OEPropertyStore getPropertyStore()
				{
					return properties;
				}

				@Override
				protected IPath getDefaultWorkingDirectory()
				{
					return new Path(dir.getPath());
				}

				@Override
				protected IOpenEdgeProject getOpenEdgeProject()
				{
					return null;
				}
			};

			@Override
			public String getName()
			{
				return "test"; //$NON-NLS-1$
			}

			@Override
			public IPath getLocation()
			{
				return new Path(dir.getPath());
			}

			@Override
			public AbstractAVMConfiguration getConfiguration()
			{
				return configuration;
			}

			@Override
			protected List<DatabaseConnectionProfile> getDatabaseConnectionProfiles()
			{
				return Collections.emptyList();
			}

			@Override
			protected PropathEntry[] getDefaultPropathEntries()
			{
				return new PropathEntry[0];
			}

			@Override
			protected OEPropertyStore getPropertyStore()
			{
				return properties;
			}
		};
		assertEquals(new Path(install.getPath()), owner.getProversion().getDLC());

		runtime = new RuntimePVM(owner, false);
		ProgressCommand schemas = new ProgressCommand("GetDatabaseSchemas", "", RuntimePVM.DATABASE_SCOPE); //$NON-NLS-1$ //$NON-NLS-2$
		runtime.runProgressCommand(schemas);
		// Waits at most 30000 milliseconds for the answer. Connection and status are checked only
		// after the wait.
		schemas.waitforResult(30000);
		assertTrue(runtime.isConnected());
		assertEquals(ProgressCommand.STATUS_COMPLETE, schemas.getCompletionStatus());
		assertEquals("", schemas.getResult()); //$NON-NLS-1$

		// The command text contains a tab and a line break, so the expected answer shows that both
		// survive the round trip to the process and back.
		ProgressCommand run = new ProgressCommand(1, "run", "hello.p\tfirst\nsecond"); //$NON-NLS-1$ //$NON-NLS-2$
		runtime.runProgressCommand(run);
		run.waitforResult(30000);
		assertEquals(ProgressCommand.STATUS_FAILED, run.getCompletionStatus());
		assertEquals("The runtime stand-in runs no ABL code: run hello.p\tfirst\nsecond", run.getResult()); //$NON-NLS-1$
	}
}
