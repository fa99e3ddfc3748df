/*
 * Runs once when the workbench starts, to warm up editor services and apply first-run settings
 * before the user needs them. earlyStartup first schedules a UI job for the preprocess command. It
 * then migrates stored properties, preloads grammar, help and completion data, seeds log viewer
 * colouring rules and the formatter store, and ties analytics to the stored opt-in. Last, it
 * records first-run state and waits for the project plugin before migrating assembly references.
 * The key "not.first.run" is read in two stores from different plugins, so each first-run step is
 * tracked on its own.
 */
package com.daltelin.pdt.text;

import com.daltelin.core.pp.PPManager;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.analytics.AnalyticsHandler;
import com.daltelin.pdt.core.ast.analyze.KeyReader;
import com.daltelin.pdt.core.preference.GlobalPreferenceStore;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.launch.LaunchUpdasmref;
import com.daltelin.pdt.text.editor.contentassist.CompletionComputers;
import com.daltelin.pdt.text.logviewer.DefaultRulesParser;
import com.daltelin.pdt.text.migration.OEMigrationManager;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.preferences.format.FormatterPreferences;

import de.anbos.eclipse.logviewer.plugin.LogViewerPlugin;
import de.anbos.eclipse.logviewer.plugin.preferences.PreferenceValueConverter;
import de.anbos.eclipse.logviewer.plugin.preferences.rule.RulePreferenceData;

import java.io.IOException;

import org.eclipse.core.commands.Command;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.ConfigurationScope;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.wst.server.ui.internal.ServerUIPlugin;
import org.osgi.framework.Bundle;
import org.osgi.framework.Version;

public class EarlyStartup implements IStartup {

	public void earlyStartup() {
		// This only schedules a job and returns at once, so its work overlaps the rest of startup;
		// the blocking wait comes last so it delays nothing before it.
		forceCommandInitialization();
		
		// Check if any previous OE version's stored properties need to be migrated.
		OEMigrationManager.getInstance().migrate();
		
		//preload the grammar so that the first keyword lookup doesn't see a pause
		KeyReader.getGrammar();
		
		//preload any remaining heavyweight objects
		if (HelpPlugin.getDefault() != null){
			// The results are thrown away; these calls exist only to force their data to load now.
			HelpPlugin.getDefault().getHelpManager().parseObject("TEMP-TABLE:");
			HelpPlugin.getDefault().getHelpManager().isReservedKeyword("none");
			KeyReader.getABLBreakByFunctions();
			CompletionComputers.getComputer("none");
		}

		
		IPreferenceStore prefs = LogViewerPlugin.getDefault().getPreferenceStore();
		loadDefaultRules(prefs);
		
		
		
		// Initialize Formatter store.
		FormatterPreferences.initPreferences();

		// Usage analytics follow the stored opt-in, now and whenever the preference page or the
		// opt-in dialog changes it.
		final IEclipsePreferences analyticsPrefs = ConfigurationScope.INSTANCE.getNode("analyticsConfig");
		// At startup the second argument is false, so the stored state is applied without tracking
		// an opt-in or opt-out event; when the key is absent, the handler's own default decides.
		enableAnalytics(analyticsPrefs.getBoolean("enable.Analytics", AnalyticsHandler.getInstance().isDefaultEnabled()), false);
		// The listener passes true, so only a real change of this key records an OptIn or OptOut
		// event; other keys in the node are ignored.
		analyticsPrefs.addPreferenceChangeListener(event -> {
			if ("enable.Analytics".equals(event.getKey()))
				enableAnalytics(analyticsPrefs.getBoolean("enable.Analytics", AnalyticsHandler.getInstance().isDefaultEnabled()), true);
		});
		trackEclipseVersion();
		
        IPreferenceStore runPrefStore = OEPlugin.getDefault().getPreferenceStore();
        boolean prefNotInitialized = false;
        
        // An unset boolean reads as false, so the first start lands here and sets the flag at
        // once.
        if(runPrefStore.getBoolean("not.first.run") == false) {
            prefNotInitialized = true;
            runPrefStore.setValue("not.first.run", true); 
        }
        
        if(prefNotInitialized) {
			// Only on the first run, the server UI preference cache's last-updated value is reset
			// to 0.
			ServerUIPlugin.getPreferences().setPrefCacheLastUpdatedDate(0);
            if(runPrefStore instanceof ScopedPreferenceStore) {
                ScopedPreferenceStore scopedStore = ((ScopedPreferenceStore) runPrefStore);
                // Saving persists the flag; if it throws, the error is logged and startup goes on,
                // so the first-run block can run again next time.
                if(scopedStore.needsSaving()) {
                    try {
                        scopedStore.save();
                    } 
                    catch (IOException e) {
                        OECommonServicesPlugin.log(e, 
                                "com.daltelin.pdt.text", 
                                "There is some problem in saving the prefs.");
                    }
                }
            }            
        }

		// Wait till the Eclipse workspace is ready
		int waitfor = 30;
		// This waits at most about 31 seconds, polling once per second; an interrupt restores the
		// flag and ends the wait.
		while (!OEProjectPlugin.getDefault().isInitialized() && waitfor >= 0) {
			try {
				Thread.sleep(1000);
				waitfor--;
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				break;
			}
		}
		
		// This is checked again because the loop can also end by timeout or interrupt; in that
		// case the migration is skipped and a message with code 20010 is logged.
		if (OEProjectPlugin.getDefault().isInitialized()) {
			LaunchUpdasmref updateAsmref = new LaunchUpdasmref();
			updateAsmref.migrateAssemblies();
		} else
			OECommonServicesPlugin.log("com.daltelin.pdt.text", 
									   "Update Assembly references is not performed.", 
									   20010);
	}
	
	/**
	 * Update preference store with the version of Eclipse we are running under for feature usage tracking.
	 */
	private void trackEclipseVersion()
	{
		GlobalPreferenceStore globalRunPrefStore = GlobalPreferenceStore.getInstance();
		// The key is a string in the global store that defaults to "true", so an unset key counts
		// as a first run.
		boolean firstRun = "true".equals(globalRunPrefStore.getString("first.run",  "true"));
		if (firstRun)
		{
			Bundle bundle = Platform.getBundle("org.eclipse.platform");
			// Without the platform bundle the flag stays "true", so tracking is tried again at the
			// next start.
			if (bundle != null)
			{
				Version version = bundle.getVersion();
				// For example, version 4.12.1 yields the feature "EclipseVersion.4_12_1".
				String versionString = version.getMajor() + "_" + version.getMinor() + "_" + version.getMicro();
				AnalyticsHandler.getInstance().trackFeature("EclipseVersion." + versionString);
				globalRunPrefStore.setValue("first.run", "false");			
			}
		}
	}

	
	public void loadDefaultRules(IPreferenceStore prefs) {
		
		// The flag is set only when the rule file parses to a non-null array, so a failed read is
		// retried on the next start.
		boolean isNotFirstRun = prefs.getBoolean("not.first.run");
		
		if(isNotFirstRun == false) {
			RulePreferenceData[] rulePreferences = DefaultRulesParser.readRuleFile();
			if(rulePreferences != null) {
				prefs.setValue("ITEM_COLORING", PreferenceValueConverter.asString(rulePreferences));
				prefs.setValue("not.first.run", true); 				
			}
	    }	
	}
	

	/**
	 * An opt-in is tracked after start and an opt-out before stop, so both events are sent while
	 * the handler is running.
	 */
	private void enableAnalytics(boolean enable, boolean optionized) {
		if (enable)
		{
			AnalyticsHandler.getInstance().start();
			if (optionized)
				AnalyticsHandler.getInstance().trackFeature("Analytics.OptIn");
		}
		else
		{
			if (optionized)
				AnalyticsHandler.getInstance().trackFeature("Analytics.OptOut");
			AnalyticsHandler.getInstance().stop();
		}
	}

	/**
	 * Forces the preprocess command to initialize in a UI job early in the Eclipse startup.
	 */
	private void forceCommandInitialization() {
		boolean prefEnabled = OEPreferences.getBoolean("preprocess");
		// The preprocess manager takes its enabled state from the preference before the command
		// job runs.
		PPManager.setEnabled(prefEnabled);

		UIJob initJob = new UIJob("Initialize Command states") {
			
			@Override
			public IStatus runInUIThread(IProgressMonitor monitor) {
				IWorkbench workbench = PlatformUI.getWorkbench();
				// With no workbench or no active window the job does nothing and still returns OK;
				// it is not rescheduled.
				if (workbench != null) {
					IWorkbenchWindow ww = workbench.getActiveWorkbenchWindow();
					if (ww != null) {
						ICommandService svc = ww.getService(ICommandService.class);
						Command ppCmd = svc.getCommand("com.daltelin.pdt.text.project.actions.preprocess");
						// The returned value is not used; asking for it makes the command service
						// set up the command's enabled state early.
						ppCmd.isEnabled();
					}
				}
				return Status.OK_STATUS;
			}
		};
		initJob.setPriority(Job.INTERACTIVE);
		initJob.schedule();
	}
}
