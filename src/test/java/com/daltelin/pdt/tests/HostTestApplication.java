package com.daltelin.pdt.tests;

import static org.junit.platform.engine.discovery.DiscoverySelectors.selectClass;

import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.eclipse.equinox.app.IApplication;
import org.eclipse.equinox.app.IApplicationContext;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.ide.application.IDEWorkbenchAdvisor;
import org.junit.platform.engine.DiscoverySelector;
import org.junit.platform.launcher.Launcher;
import org.junit.platform.launcher.core.LauncherDiscoveryRequestBuilder;
import org.junit.platform.launcher.core.LauncherFactory;
import org.junit.platform.launcher.listeners.SummaryGeneratingListener;
import org.junit.platform.launcher.listeners.TestExecutionSummary;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Runs the *HostTest classes of this bundle inside the running workbench, in the UI thread, and
 * answers 0 when all of them pass.
 */
public class HostTestApplication implements IApplication {

	/** Titles of the program's error dialogs that came up while the tests ran (closed at once). */
	public static final List<String> DIALOGS = new ArrayList<>();

	@Override
	public Object start(IApplicationContext context) throws Exception {
		Display display = PlatformUI.createDisplay();
		int[] failed = { 1 };
		closeLicenceDialogs(display);
		try {
			// the IDE's own advisor, so that the window has the IDE's menus, as the program's editors expect
			PlatformUI.createAndRunWorkbench(display, new IDEWorkbenchAdvisor() {
				@Override
				public void postStartup() {
					super.postStartup();
					display.asyncExec(() -> {
						failed[0] = runTests();
						display.asyncExec(() -> PlatformUI.getWorkbench().close());
					});
				}
			});
		} finally {
			display.dispose();
		}
		return failed[0] == 0 ? EXIT_OK : Integer.valueOf(1);
	}

	/**
	 * The core plug-in shows an error dialog each time its licence check refuses; tests go on behind
	 * the check, so such a dialog is noted and closed.
	 */
	private static void closeLicenceDialogs(Display display) {
		display.timerExec(100, () -> {
			for (Shell shell : display.getShells()) {
				if ((shell.getText().endsWith(" License") || shell.getText().endsWith(" Installation")) && shell.isVisible()) {
					DIALOGS.add(shell.getText());
					shell.close();
				}
			}
			closeLicenceDialogs(display);
		});
	}

	private int runTests() {
		Thread.currentThread().setContextClassLoader(getClass().getClassLoader());
		Bundle bundle = FrameworkUtil.getBundle(getClass());
		List<DiscoverySelector> selectors = new ArrayList<>();
		// host.tests: the simple names of the classes to run, comma-separated (all when not set)
		List<String> only = List.of(System.getProperty("host.tests", "").split(","));
		Enumeration<URL> entries = bundle.findEntries("/", "*HostTest.class", true);
		while (entries != null && entries.hasMoreElements()) {
			String path = entries.nextElement().getPath();
			String name = path.substring(1, path.length() - ".class".length()).replace('/', '.');
			if (!only.get(0).isEmpty() && !only.contains(name.substring(name.lastIndexOf('.') + 1))) {
				continue;
			}
			try {
				selectors.add(selectClass(bundle.loadClass(name)));
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
		}
		Launcher launcher = LauncherFactory.create();
		SummaryGeneratingListener listener = new SummaryGeneratingListener();
		// a class marked @Order runs before the others: FirstEditorHostTest opens the workbench's first editor
		launcher.execute(LauncherDiscoveryRequestBuilder.request().selectors(selectors).configurationParameter(
				"junit.jupiter.testclass.order.default", "org.junit.jupiter.api.ClassOrderer$OrderAnnotation").build(), listener);
		TestExecutionSummary summary = listener.getSummary();
		summary.printFailuresTo(new java.io.PrintWriter(System.out, true), 20);
		long failures = summary.getTotalFailureCount();
		System.out.println("Eclipse: " + summary.getTestsSucceededCount() + " passed, " + failures + " failed");
		return failures == 0 && summary.getTestsFoundCount() > 0 ? 0 : 1;
	}

	@Override
	public void stop() {
		// the workbench closes itself once the tests have run
	}
}
