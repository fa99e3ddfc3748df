package com.daltelin.pdt.text.launch;

import com.daltelin.core.runtime.IAVMRuntimeConfiguration;
import com.daltelin.core.runtime.Propath;
import com.daltelin.core.util.ini.PFReader;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.PlatformUtil;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.project.ConfigurationVariablesUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEPropertyStore;
import com.daltelin.pdt.project.preferences.OEProjectPreferences;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * utility functions for manipulation of launch configurations
 */
public class LaunchConfigurationUtil
{
	/**
	 * Constructor for LaunchConfigurationUtil.
	 */
	private LaunchConfigurationUtil()
	{
	}

	/**
	 * Copies i18n startup parameters on the specified working copy.
     * @param lc the launch configuration working copy to modify
     * @param pfReader the pf file reader to get parameters from
	 * @return useI18Defaults - false if any I18N startup parameter in the pfReader was copied to the launch config, otherwise true
     */
	public static boolean copyI18NPFToLaunchConfiguration(ILaunchConfigurationWorkingCopy lc,
	        PFReader pfReader)
	{
		// Starts true and flips to false as soon as any i18n value is copied, so the caller learns
		// whether the pf carried any i18n setting at all.
		boolean useI18Defaults = true;
		// Boolean options are copied only when true; a false or absent value in the pf leaves any
		// existing attribute on the working copy unchanged.
		if(pfReader.isUse4DigitYear())
		{
			useI18Defaults = false;
			lc.setAttribute("abl.i18n.USE_4_DIGIT_YEAR", pfReader
			        .isUse4DigitYear());
		}
		// Numeric options use -1 as "not set"; any value of 0 or more, including 0, is copied.
		if(pfReader.getCenturyYearOffset() > -1)
		{
			useI18Defaults = false;
			lc.setAttribute("abl.i18n.CENTURY_YEAR_OFFSET", pfReader
			        .getCenturyYearOffset());
		}
		// String options are copied only when the reader returns non-null, so an option missing
		// from the pf never clears an attribute.
		if(pfReader.getCPCollation() != null)
		{
			useI18Defaults = false;
			lc.setAttribute("abl.i18n.COLLATION_TABLE", pfReader.getCPCollation());
		}
		if(pfReader.getCPCase() != null)
		{
			useI18Defaults = false;
			lc.setAttribute("abl.i18n.CASE_TABLE", pfReader.getCPCase());
		}
		if(pfReader.getConversionMapFile() != null)
		{
			useI18Defaults = false;
			lc.setAttribute("abl.i18n.CONVERSION_MAP_FILE", pfReader
			        .getConversionMapFile());
		}
		if(pfReader.getCPInternal() != null)
		{
			useI18Defaults = false;
			lc.setAttribute("abl.i18n.INTERNAL_CODE_PAGE", pfReader.getCPInternal());
		}
		if(pfReader.getCpLog() != null)
		{
			useI18Defaults = false;
			lc.setAttribute("abl.i18n.LOGGING_CODE_PAGE", pfReader.getCpLog());
		}
		if(pfReader.getCpPrint() != null)
		{
			useI18Defaults = false;
			lc.setAttribute("abl.i18n.PRINTING_CODE_PAGE", pfReader.getCpPrint());
		}
		if(pfReader.getCpRCodeIn() != null)
		{
			useI18Defaults = false;
			lc.setAttribute("abl.i18n.RCODE_IN_CODE_PAGE", pfReader.getCpRCodeIn());
		}
		if(pfReader.getCpRCodeOut() != null)
		{
			useI18Defaults = false;
			lc.setAttribute("abl.i18n.RCODE_OUT_CODE_PAGE", pfReader.getCpRCodeOut());
		}
		if(pfReader.getCPStream() != null)
		{
			useI18Defaults = false;
			lc.setAttribute("abl.i18n.STREAM_CODE_PAGE", pfReader.getCPStream());
		}
		if(pfReader.getCpTerm() != null)
		{
			useI18Defaults = false;
			lc.setAttribute("abl.i18n.TERMINAL_CODE_PAGE", pfReader.getCpTerm());
		}
		if(pfReader.getDateFormat() != null)
		{
			useI18Defaults = false;
			lc.setAttribute("abl.i18n.DATE_FORMAT", pfReader.getDateFormat());
		}
		if(pfReader.getLanguage() != null)
		{
			useI18Defaults = false;
			lc.setAttribute("abl.i18n.LANGUAGE", pfReader.getLanguage());
		}
		if(pfReader.getUseOSLocale())
		{
			useI18Defaults = false;
			lc.setAttribute("abl.i18n.USE_OS_LOCALE", pfReader.getUseOSLocale());
		}
		if(pfReader.getFractionalSeparator() > -1)
		{
			useI18Defaults = false;
			lc.setAttribute("abl.i18n.FRACTIONAL_SEP", pfReader
			        .getFractionalSeparator());
		}
		if(pfReader.getThousandsSeparator() > -1)
		{
			useI18Defaults = false;
			lc.setAttribute("abl.i18n.THOUSANDS_SEP", pfReader
			        .getThousandsSeparator());
		}
		if(pfReader.isUseEuropean())
		{
			useI18Defaults = false;
			lc.setAttribute("abl.i18n.USE_EUROPEAN_FORMAT", pfReader
			        .isUseEuropean());
		}
		return useI18Defaults;
	}

	/**
	 * Copies all applicable startup parameters from the given PFReader to the specified launch configuration working copy.
	 * @param lc the launch configuration working copy to modify
	 * @param pfReader the pf file reader to get parameters from
	 */
	public static void copyPFToLaunchConfiguration(ILaunchConfigurationWorkingCopy lc,
	        PFReader pfReader)
	{
		// The same rules hold in this method: booleans are copied only when true, numbers only
		// above -1, strings only when non-null.
		if(pfReader.isUseBatch())
		{
			lc.setAttribute("abl.client.USE_BATCH", pfReader.isUseBatch());
		}
		if(pfReader.getIniFile() != null)
		{
			lc.setAttribute("abl.startup.INI_FILE", pfReader.getIniFile());
		}
		if(pfReader.getBaseADE() != null)
		{
			lc.setAttribute("abl.startup.BASE_ADE", pfReader.getBaseADE());
		}
		if(pfReader.getSessionParam() != null)
		{
			lc.setAttribute("abl.startup.USER_PARAMS", pfReader
			        .getSessionParam());
		}
		if(pfReader.isUseHardLimit())
		{
			lc.setAttribute("abl.startup.USE_HARD_LIMIT", pfReader
			        .isUseHardLimit());
		}
		if(pfReader.isUsePreloadCLR())
		{
			lc.setAttribute("abl.startup.PRELOAD_CLR", pfReader
			        .isUsePreloadCLR());
		}
		if(pfReader.isUseErrorStack())
		{
			lc.setAttribute("abl.startup.ERROR_STACK_TRACE",
			        pfReader.isUseErrorStack());
		}
        if ( pfReader.getAssembliesPath() != null )
        {
            lc.setAttribute("abl.startup.ASSEMBLIES_PATH",
                            pfReader.getAssembliesPath());
        }
		// These two options have no attribute of their own, so they are gathered as raw
		// command-line text and appended to STARTUP_PARAMETERS.
		StringBuilder sBuilder = new StringBuilder();
		if(pfReader.isIOEverywhere())
		{
			sBuilder.append(" -IOEverywhere 1");
		}
		if ( pfReader.isUseClrNetCore() )
		{
		    sBuilder.append(" -clrnetcore");
		}
		// Skipped when neither option is present, so STARTUP_PARAMETERS is not touched or created
		// needlessly.
		if(!sBuilder.isEmpty())
		{
			try
            {
				String parameters = lc.getAttribute("abl.startup.STARTUP_PARAMETERS", (String)null);
				// With no existing parameters the leading space is trimmed, so only "-IOEverywhere
				// 1" is stored. Otherwise the text is appended after a space, e.g. "-p start.p"
				// becomes "-p start.p -IOEverywhere 1 -clrnetcore".
				if(parameters == null)
				{
					parameters = sBuilder.toString().trim();
				}
				else
				{
					StringBuilder builder = new StringBuilder(parameters);
					builder.append(sBuilder.toString());
					parameters = builder.toString();
				}
				lc.setAttribute("abl.startup.STARTUP_PARAMETERS", parameters);

            }
            catch (CoreException e)
            {
	           // A failed read logs the error and skips these two options; every other option is
	           // still copied.
	           OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            }
		}

		if( pfReader.isUseDebugAlert())
		{
			lc.setAttribute("abl.abl.USE_DEBUG_ALERT", pfReader
			        .isUseDebugAlert());
		}
		if(pfReader.getStatementTokens() > -1)
		{
			lc.setAttribute("abl.abl.STATEMENT_TOKENS", pfReader
			        .getStatementTokens());
		}
		if(pfReader.getStatementChars() > -1)
		{
			lc.setAttribute("abl.abl.STATEMENT_INPUT_CHARS", pfReader
			        .getStatementChars());
		}
		if(pfReader.isUseReadReadNoLock())
		{
			lc.setAttribute("abl.abl.REREAD_NO_LOCK", pfReader
			        .isUseReadReadNoLock());
		}
		if(pfReader.isAllowSpecialNames())
		{
			lc.setAttribute("abl.abl.STATEMENT_SPECIAL_NAMES",
			        pfReader.isAllowSpecialNames());
		}
		if(pfReader.getNestedBlocks() > -1)
		{
			lc.setAttribute("abl.abl.NESTED_BLOCKS", pfReader
			        .getNestedBlocks());
		}
		if(pfReader.isUseNoLock())
		{
			lc.setAttribute("abl.abl.USE_NO_LOCK", pfReader
			        .isUseNoLock());
		}
		if(pfReader.getMaxDatabaseConnections() > -1)
		{
			lc.setAttribute("abl.abl.MAX_DATABASE_CONNECTIONS",
			        pfReader.getMaxDatabaseConnections());
		}

		if(pfReader.getClientLogFile() != null)
		{
			lc.setAttribute("abl.logging.CLIENT_LOG", pfReader
			        .getClientLogFile());
		}
		if(pfReader.getClientType() > -1)
		{
			lc.setAttribute("abl.client.CLIENT_TYPE", pfReader
			        .getClientType());
		}
		if(pfReader.isUseWidgetIds())
		{
			lc.setAttribute("abl.abl.USE_WIDGET_IDS", pfReader
			        .isUseWidgetIds());
		}
		if(pfReader.isUseDictionaryExpressions())
		{
			lc.setAttribute("abl.abl.USE_DITIONARY_EXP",
			        pfReader.isUseDictionaryExpressions());
		}
		if(pfReader.getKeywordForgetFile() != null)
		{
			lc.setAttribute("abl.abl.KEYWORD_FORGET_FILE",
			        pfReader.getKeywordForgetFile());
		}
		if(pfReader.isUseExpandBrowse())
		{
			lc.setAttribute("abl.abl.USE_EXPAND_BROWSE", pfReader
			        .isUseExpandBrowse());
		}
		if(pfReader.isFilterOCXEvents())
		{
			lc.setAttribute("abl.abl.USE_EXPAND_FILTER_OCX",
			        pfReader.isFilterOCXEvents());
		}

		// handle performance parameters
		boolean performanceUseDefaults = true;
		if(pfReader.getStackSize() > -1)
		{
			performanceUseDefaults = false;
			lc.setAttribute("abl.performance.STACK_SIZE", pfReader
					.getStackSize());
		}
		if(pfReader.getMaximumMemory() > -1)
		{
			performanceUseDefaults = false;
			lc.setAttribute("abl.performance.MAXIMUM_MEMORY", pfReader
					.getMaximumMemory());
		}
		if(pfReader.isSaveTempFiles())
		{
			performanceUseDefaults = false;
			lc.setAttribute("abl.performance.SAVE_TEMP_FILES", pfReader
					.isSaveTempFiles());
		}
		if(pfReader.getTtBufferSize() > -1)
		{
			performanceUseDefaults = false;
			lc.setAttribute("abl.performance.TT_BUFFER_POOL", pfReader
					.getTtBufferSize());
		}
		if(pfReader.getDirectorySize() > -1)
		{
			performanceUseDefaults = false;
			lc.setAttribute("abl.performance.DIRECTORY_SIZE", pfReader
							.getDirectorySize());
		}
		if(pfReader.getFieldCacheSize() > -1)
		{
			performanceUseDefaults = false;
			lc.setAttribute("abl.performance.FIELD_CACHE_SIZE", pfReader
					.getFieldCacheSize());
		}
		if(pfReader.getLocalBufferSize() > -1)
		{
			performanceUseDefaults = false;
			lc.setAttribute("abl.performance.LOCAL_BUFFER_SIZE", pfReader
					.getLocalBufferSize());
		}
		if(pfReader.getRecordBufferSize() > -1)
		{
			performanceUseDefaults = false;
			lc.setAttribute("abl.performance.RECORD_BUFFER_SIZE", pfReader
							.getRecordBufferSize());
		}
		if(pfReader.isUseNoAutoResList())
		{
			performanceUseDefaults = false;
			lc.setAttribute("abl.performance.NO_AUTO_RESULT_LIST",
					pfReader.isUseNoAutoResList());
		}
		if(pfReader.isUseProlibMemory())
		{
			performanceUseDefaults = false;
			lc.setAttribute("abl.performance.PROLIB_MEMORY", pfReader
			        .isUseProlibMemory());
		}
		if(pfReader.isUseProlibSwap())
		{
			performanceUseDefaults = false;
			lc.setAttribute("abl.performance.PROLIB_SWAP", pfReader
			        .isUseProlibSwap());
		}
		if(pfReader.getStashAreaSize() > -1)
		{
			performanceUseDefaults = false;
			lc.setAttribute("abl.performance.STASH_AREA", pfReader
			        .getStashAreaSize());
		}
		if(pfReader.getSpeedSort() > -1)
		{
			performanceUseDefaults = false;
			lc.setAttribute("abl.performance.SPEED_SORT", pfReader
			        .getSpeedSort());
		}
		if(pfReader.getMergeNumber() > -1)
		{
			performanceUseDefaults = false;
			lc.setAttribute("abl.performance.MERGE_NUMBER", pfReader
			        .getMergeNumber());
		}
		if(pfReader.getAsyncQueueSize() > -1)
		{
			performanceUseDefaults = false;
			lc.setAttribute("abl.performance.ASYNC_QUEUE_SIZE",
			        pfReader.getAsyncQueueSize());
		}
		if(pfReader.getTempDirectory() != null)
		{
			performanceUseDefaults = false;
			lc.setAttribute("abl.performance.TEMP_DIRECTORY", pfReader
			        .getTempDirectory());
		}

		// The flag is written only as false, once some performance value was copied; if none was,
		// the attribute is left as it was.
		if(!performanceUseDefaults)
		{
			// The attribute key is spelled as shown, and readers of this attribute must use the
			// same key.
			lc.setAttribute("abl.performance.USE_DEFALTS",
					performanceUseDefaults);
		}

		// handle logging parameters
		boolean useLogging = false;

		if(pfReader.isClearLog())
		{
			useLogging = true;
			lc.setAttribute("abl.logging.CLEAR_LOG", pfReader
					.isClearLog());
		}
		if(pfReader.isAppendLog())
		{
			useLogging = true;
			lc.setAttribute("abl.logging.APPEND_LOG", pfReader
					.isAppendLog());
		}
		if(pfReader.getLogThreshold() > -1)
		{
			useLogging = true;
			lc.setAttribute("abl.logging.LOGGING_THRESHOLD",
					pfReader.getLogThreshold());
		}
		if(pfReader.getLoggingLevel() > -1)
		{
			useLogging = true;
			lc.setAttribute("abl.logging.LOGGING_LEVEL", pfReader
					.getLoggingLevel());
		}
		if(pfReader.getLogFileCount() > -1)
		{
			useLogging = true;
			lc.setAttribute("abl.logging.FILE_COUNT", pfReader
					.getLogFileCount());
		}
		// Logging is switched on only when at least one logging option was copied; it is never
		// written as false here.
		if(useLogging)
		{
			lc.setAttribute("abl.logging.LOGGING_ENABLED", useLogging);
		}
		// The returned useI18Defaults flag is ignored here; the i18n attributes are still set.
		copyI18NPFToLaunchConfiguration(lc, pfReader);
	}

	/**
	 * Initialize the specified launch configuration in the default configuration of the WS.
	 * @param configuration The launch config to initialize.
	 */
	public static void initializeConfiguration(ILaunchConfigurationWorkingCopy configuration)
	{
		// The workspace default version string is resolved to a Proversion first, and the overload
		// below then fills in its version, working directory and startup.pf values.
		String defaultProversionStr = CorePdtUtil.getDefaultProgressVersion();

		Proversion defaultProversion = PlatformPlugin.getDefault().getPlatformSupport().getProversion(
				defaultProversionStr);

		// Start by copying the default Proversion to the configuration
		initializeConfiguration(configuration, defaultProversion);


        // The preference is written only when true, so an existing attribute is never reset to
        // false.
        boolean useSelection = OEPreferences
                .getBoolean("launch.use.selection");

        if (useSelection == true) {
            configuration.setAttribute(
                    "abl.startup.USE_WORKSPACE_SELECTION", useSelection);
        }

		// These console and background flags are set after the pf copy, so the pf cannot override
		// them.
		configuration.setAttribute("org.eclipse.debug.ui.ATTR_CONSOLE_OUTPUT_ON", false);
        // do not launch in the background
		configuration.setAttribute("org.eclipse.debug.ui.ATTR_LAUNCH_IN_BACKGROUND", false);
        // do not capture the process output
        configuration.setAttribute("org.eclipse.debug.core.capture_output", false);
	}

	/**
	 * Initialize the specified launch configuration with default settings for this PROVERSION.
	 * The startup.pf for the Proversion (if any) will be copied to the WC.
	 * @param configuration The launch config to initialize.
	 */
	public static void initializeConfiguration(ILaunchConfigurationWorkingCopy configuration,
			Proversion proversion)
	{
		// set the PROVERSION
		configuration.setAttribute("abl.client.PROVERSION",
				proversion.getVersion());
		// The working directory is set before the startup.pf check, so it is kept even when no pf
		// exists.
		String workDir = proversion.getWorkpath().toOSString();
		configuration.setAttribute("abl.startup.WORKING_DIRECTORY",
			workDir);

		// see if we have a startup.pf for this Proversion
		IPath dlc = proversion.getDLC();
		IPath startupPFPath = dlc.append("startup.pf"); //$NON-NLS-1$
		File startupFile = startupPFPath.toFile();

		// With no readable startup.pf only the version and working directory are set.
		if(!startupFile.exists() || !startupFile.canRead())
		{
			return;
		}
		InputStream stream = null;
		try
		{
			stream = new FileInputStream(startupFile);
			// Any failure while reading or copying is swallowed, and attributes already written
			// before the failure stay on the working copy.
			PFReader pfReader = new PFReader(stream, Propath.EMPTY_PROPATH, true);
			copyPFToLaunchConfiguration(configuration, pfReader);
		}
		catch(Exception e)
		{
			// ignore, don't set any start up parameters from PF file then
		}
		finally
		{
			// The stream is closed on every path, and a failed close is ignored.
			if(stream != null)
			{
				try
				{
					stream.close();
				}
				catch(IOException e)
				{
					//ignore
				}
			}
		}
	}

	/**
	 * Initialize the specified launch configuration with the project's default PROVERSION
	 * and startup parameters. Will use PF settings if the developer chose any PF Reader parameters.
	 * @param configuration The launch config to initialize.
	 * @param oeproject The OpenEdge project to get the default settings from.
	 */
	public static void initializeConfiguration(ILaunchConfigurationWorkingCopy configuration,
			IOpenEdgeProject oeproject)
	{
		// Both arguments are required; null fails fast before any attribute is written.
		if(configuration == null)
			throw new IllegalArgumentException("launch configuration may not be null");
		if(oeproject == null)
			throw new IllegalArgumentException("openedge project may not be null");

		// A shared runtime reads the shared property store, which is why null is passed instead of
		// the project.
		IProject project = oeproject.getProject();
		// Use shared project properties if the runtime is shared
		OEPropertyStore oePropertyStore = OEPropertyStore.getOEPropertyStore((oeproject.getRuntime().isShared() ? null
		        : project));
		// set the server/connection settings
		configuration.setAttribute("abl.databases.USE_PROJECT",
		                           true); // we default to project setting
		// set the PROVERSION
		configuration.setAttribute("abl.client.PROVERSION",
				oeproject.getRuntime().getProversion().getVersion());
		// set TTY
		configuration.setAttribute("abl.client.USE_TTY",
		                           oeproject.getRuntime().getConfiguration().useTTY());
		// set Hide TTY
		configuration.setAttribute("abl.client.HIDE_TTY",
		                           oeproject.getRuntime().getConfiguration().isHideTTY());
		// Set to use default PROPATH
		configuration.setAttribute("abl.debug.PROPATH_USE_DEFAULT", true);

		//Set the working directory of the project
		IAVMRuntimeConfiguration runtimeConfiguration = oeproject.getRuntime().getConfiguration();
		// An empty or blank project working directory falls back to the Proversion work path.
		String workingDir = runtimeConfiguration.getWorkingDirectory() == null ? null : runtimeConfiguration.getWorkingDirectory().toOSString();
		if(workingDir == null || workingDir.trim().length()==0)
			workingDir = oeproject.getRuntime().getProversion().getWorkpath().toOSString();
		configuration.setAttribute("abl.startup.WORKING_DIRECTORY",
			workingDir);

		// see if we should use devconfig settings
		boolean useDevConfig = oePropertyStore.isTrue("pvm_devconfig");
		// Devconfig parameters are merged before the project parameters, so the project values are
		// applied later and win where they set the same attribute.
		if(useDevConfig)
		{
			String devParams = OEProjectPreferences.getPreference("defaultStartup");
			mergeProjectStartupParameters(configuration, devParams);
		}

		// copy startup parameters from the project: -T temp directory, project startup
		// parameters and assemblies path
		StringBuffer projectStartupParameters = new StringBuffer();
		// The parameters are assembled as one command-line string, e.g. " -T \"C:\\tmp\" -p run.p
		// -assemblies \"C:\\w\\asm\" ", and parsed together by the merge below.
		IPath tempDirectory = runtimeConfiguration.getTempDirectory();
		if (tempDirectory != null)
		{
			projectStartupParameters.append(" -T "); //$NON-NLS-1$
			// Only on Windows is the -T value quoted, and configuration variables in the path are
			// resolved first.
			if (PlatformUtil.isWindowsPlatform())
			{   // add " around the value to handle directories with spaces in their name
				projectStartupParameters.append("\""); //$NON-NLS-1$
				projectStartupParameters.append(ConfigurationVariablesUtil.getResolvedPath(oePropertyStore,
						tempDirectory.toOSString()));
				projectStartupParameters.append("\""); //$NON-NLS-1$
			}
			else
				projectStartupParameters.append(ConfigurationVariablesUtil.getResolvedPath(oePropertyStore,
						tempDirectory.toOSString()));
		}
		// The spaces on both sides keep pvm_startup apart from the -T value and from -assemblies.
		projectStartupParameters.append(" ");
		projectStartupParameters.append(oePropertyStore.getProperty("pvm_startup"));
		projectStartupParameters.append(" ");

        // add assemblies path as a startup parameter
        IPath assembliesPath = runtimeConfiguration.getAssembliesPath();
        // A relative assemblies path is resolved against an absolute working directory, e.g. "asm"
        // under "C:/w" becomes "C:/w/asm". If there is no absolute working directory, -assemblies
        // is left out.
        if (assembliesPath != null && !assembliesPath.isAbsolute() )
        {
            IPath workingPath = runtimeConfiguration.getWorkingDirectory();
            if ( workingPath != null && workingPath.isAbsolute() )
            {
                assembliesPath = workingPath.append(assembliesPath);
            }
            else
            {
                assembliesPath = null;
            }
        }

        if ( assembliesPath != null )
        {
            //remove trailing separators
            assembliesPath = assembliesPath.removeTrailingSeparator();

            // A path with no segments, such as a bare root, is written without quotes; all other
            // paths are quoted so that spaces survive.
            if ( assembliesPath.segmentCount() == 0 )
            {
                projectStartupParameters.append("-assemblies");
                projectStartupParameters.append(" ");
                projectStartupParameters.append(assembliesPath.toOSString());
            }
            else
            {// add " around the value to handle directories with spaces in their name
                projectStartupParameters.append("-assemblies");
                projectStartupParameters.append(" \"");
                projectStartupParameters.append(assembliesPath.toOSString());
                projectStartupParameters.append("\"");
            }
            projectStartupParameters.append(" ");
        }
		// The merge parses the string as pf content and copies the options it recognises; if
		// parsing fails, the raw string is appended to STARTUP_PARAMETERS instead.
		mergeProjectStartupParameters(configuration, projectStartupParameters.toString());


		// see if dynamics should be used
		boolean useDynamics = oePropertyStore.isTrue("pvm_usedynamics");
		// Dynamics settings are written only when enabled. The cast needs oeproject to be an
		// OEProject, or a ClassCastException is thrown.
		if(useDynamics)
		{
			configuration.setAttribute("abl.debug.USE_ICFPARAM",
					useDynamics);
			// use the project's config file
			String dynamicsConfigFile = ((OEProject)oeproject).getRealPath(oePropertyStore.getProperty("pvm_dynconfig"));
			configuration.setAttribute("abl.dynamics.CONFIG_FILE",
					dynamicsConfigFile);
			// use the project's session type
			configuration.setAttribute("abl.dynamics.SESSION_TYPE",
					oePropertyStore.getProperty("pvm_dynsesstype"));
		}
	}

	/**
	 * Merge the specified startup parameter string into the configuration as an optional PF file
	 * @param configuration The configuration to apply the parameters to
	 * @param parameters The startup parameters as would be entered on a command line.
	 * @throws IllegalArgumentException if the launch configuration is null, or the
	 *                                  parameter string is null.
	 */
	private static void mergeProjectStartupParameters(ILaunchConfigurationWorkingCopy configuration,
			String parameters)
	{
		// Null is rejected up front, so the fallback below can always use parameters.
		if(configuration == null)
			throw new IllegalArgumentException("launch configuration may not be null");
		if(parameters == null)
			throw new IllegalArgumentException("parameter string may not may not be null");
		InputStream stream = null;
		try
		{
			// The string is encoded with the platform default charset before PFReader parses it.
			stream = new ByteArrayInputStream(parameters.getBytes());
			PFReader pfReader = null;
			try
			{
				// The false argument is passed as is to PFReader. On success each recognised
				// option becomes its own attribute.
				pfReader = new PFReader(stream, false);
				// use the PF config
				LaunchConfigurationUtil.copyPFToLaunchConfiguration(configuration, pfReader);
			}
			catch(Exception e)
			{
				// Any errors and we ask the configuration for its startup parameter, and append our ones
				StringBuilder buf = new StringBuilder();
				// On a parse failure the text is kept raw, appended after any non-blank existing
				// parameters.
				try
				{
					// If the existing value cannot be read, it is treated as empty and the new
					// text may replace it.
					String oldParams = configuration.getAttribute("abl.startup.STARTUP_PARAMETERS", (String)null);
					if(oldParams != null && oldParams.trim().length() > 0)
						buf.append(oldParams);
				}
				catch (CoreException ce)
				{
					// ignore
				}
				// One space separates the old text from the new, e.g. "-p a.p" plus "-T /tmp"
				// gives "-p a.p -T /tmp".
				if(buf.length() > 0)
					buf.append(" ");
				if(parameters != null && parameters.trim().length() > 0)
					buf.append(parameters);
				// Nothing is written when both the old and new text are blank.
				if(buf.length() > 0)
					configuration.setAttribute("abl.startup.STARTUP_PARAMETERS",
							buf.toString());
			}
		}
		finally
		{
			if(stream != null)
			{
				try
				{
					stream.close();
				}
				catch(IOException e)
				{
					//ignore
				}
			}
		}
	}
}
