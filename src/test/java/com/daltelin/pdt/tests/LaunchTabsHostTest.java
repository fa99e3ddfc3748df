/*
 * Builds three ABL launch configuration tabs on a throwaway Shell against a new, unsaved working
 * copy of the abl.launchType configuration type, in the order the launch dialog uses:
 * createControl, then initializeFrom or setDefaults, then simulated input, then performApply.
 * Input is made by setting a button's selection and firing its Selection listeners, since
 * setSelection alone notifies no one. Attributes are written and read by their string keys. Each
 * test disposes its shell in a finally block so its widgets don't outlive it.
 */
package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.daltelin.pdt.text.launch.I18NABLLaunchConfigurationTab;
import com.daltelin.pdt.text.launch.LoggingABLLaunchConfigurationTab;
import com.daltelin.pdt.text.launch.Messages;
import com.daltelin.pdt.text.launch.ProfileABLLaunchConfigurationTab;

import java.util.List;

import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/** The tabs of an ABL launch configuration, as the launch dialog builds them on a configuration. */
class LaunchTabsHostTest {

	@Test
	void theLoggingTabKeepsTheLogEntryTypesOfTheConfiguration() throws Exception {
		BehindLicenceCheck.core();
		ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("abl.launchType").newInstance(null, "logging");
		// One log entry type in the stored "name:level:flag" form the tab keeps.
		List<String> types = List.of("4GLTrace:2:true");
		config.setAttribute("logging.LOGGING_ENABLED_TYPES", types);
		Shell shell = new Shell();
		try {
			LoggingABLLaunchConfigurationTab tab = new LoggingABLLaunchConfigurationTab();
			tab.createControl(shell);
			tab.initializeFrom(config);
			// another option of the tab changed, and the tab applied
			Button clearLog = HostWorkspace.find(shell, Button.class, b -> Messages.LoggingABLLaunchConfigurationTab_ClearLogFilesLabel.equals(b.getText()));
			clearLog.setSelection(true);
			// The tab reacts to the event, not to setSelection alone.
			clearLog.notifyListeners(SWT.Selection, new Event());
			tab.performApply(config);
			// performApply must write back the log entry types unchanged, although only the
			// clear-log option was touched.
			assertEquals(types, config.getAttribute("logging.LOGGING_ENABLED_TYPES", List.of()));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void theI18NTabChecksTheConfigurationItShowsAndKeepsItsCaseTable() throws Exception {
		BehindLicenceCheck.core();
		ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("abl.launchType").newInstance(null, "i18n");
		config.setAttribute("abl.i18n.USE_DEFAULTS", false);
		config.setAttribute("abl.i18n.CASE_TABLE", "basic");
		// An internal code page name that is not a valid choice, so the tab must find the
		// configuration invalid.
		config.setAttribute("abl.i18n.INTERNAL_CODE_PAGE", "no-such-page");
		Shell shell = new Shell();
		try {
			I18NABLLaunchConfigurationTab tab = new I18NABLLaunchConfigurationTab();
			tab.createControl(shell);
			tab.initializeFrom(config);
			// isValid checks the configuration passed in, the one holding the bad code page.
			assertFalse(tab.isValid(config));
			Button osLocale = HostWorkspace.find(shell, Button.class, b -> Messages.I18NABLLaunchConfigurationTab_use_os_locale_label.equals(b.getText()));
			osLocale.setSelection(true);
			// Switching to the OS locale changes the mode of the tab; the case table set on the
			// configuration must survive the apply.
			osLocale.notifyListeners(SWT.Selection, new Event());
			tab.performApply(config);
			// The default "" would also differ from "basic", so a lost case table fails the check.
			assertEquals("basic", config.getAttribute("abl.i18n.CASE_TABLE", ""));
		} finally {
			shell.dispose();
		}
	}

	@Test
	void theProfilerTabOfANewConfigurationStartsWithItsOptionsOff() throws Exception {
		BehindLicenceCheck.core();
		ILaunchConfigurationWorkingCopy config = DebugPlugin.getDefault().getLaunchManager()
				.getLaunchConfigurationType("abl.launchType").newInstance(null, "profiler");
		Shell shell = new Shell();
		try {
			// a new configuration gets the tab's defaults before the tab builds its controls
			ProfileABLLaunchConfigurationTab tab = new ProfileABLLaunchConfigurationTab();
			tab.setDefaults(config);
			tab.createControl(shell);
			// With the tab's defaults and no initializeFrom call, the tracing option's button must
			// be disabled.
			assertFalse(HostWorkspace.find(shell, Button.class, b -> Messages.ProfileABLLaunchConfigurationTab_Tracing_Label.equals(b.getText())).isEnabled());
		} finally {
			shell.dispose();
		}
	}
}
