package com.daltelin.core.otm.dotnetcore;

import com.daltelin.core.util.CmdArgsValidator;
import com.daltelin.core.util.InvalidInputException;
import com.daltelin.pdt.platform.util.SSoTPdtUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Helper methods and constants
 * that are used in OTMNC loader 
 *
 * it wraps System.property keys usage
 *
 */
@SuppressWarnings("nls")
public class OTMNCProperties {
	
    // for convert the file:/ schema path name
    private static final String FILE_SCHEMA = "file:/";
		
	/**
	 * System property keys read and written through this class.
	 */
	public static final String OSGI_CONFIGURATION_AREA = "osgi.configuration.area";
	public static final String INSTALL_DIR = "Install.Dir";
	public static final String BUNDLE_ID = "BundleId";
	public static final String WORKSPACE = "workspace";
	public static final String LOGGING_LEVEL = "oeide.logging";
	
	private OTMNCProperties() {
	}
	
	/**
	 * Map between logging level available in EDT and the one ipc accepts
	 */
	public static final Map<Integer, Long> OEIDE_IPC_LOG_LEVEL_MAP;
	static {
			OEIDE_IPC_LOG_LEVEL_MAP = new HashMap<>();
			// Maps the EDT level to the IPC level; note that 1 and 2 swap places, so EDT 1 becomes
			// IPC 2 and EDT 2 becomes IPC 1. Levels outside 0 to 4 have no entry and get returns
			// null.
			OEIDE_IPC_LOG_LEVEL_MAP.put( 0, Long.valueOf( 0L ) );
			OEIDE_IPC_LOG_LEVEL_MAP.put( 1, Long.valueOf( 2L ) );
			OEIDE_IPC_LOG_LEVEL_MAP.put( 2, Long.valueOf( 1L ) );
			OEIDE_IPC_LOG_LEVEL_MAP.put( 3, Long.valueOf( 3L ) );
			OEIDE_IPC_LOG_LEVEL_MAP.put( 4, Long.valueOf( 5L ) );
    
	}
	
	/**
	 * Returns System.property for "Install.Dir" key.
	 */
	public static String getDLC() { 
		final String dlc = System.getProperty(INSTALL_DIR);
		// Validation runs only when the property is set; a missing property returns null.
		if (dlc != null) {
			SSoTPdtUtil.validateDLCForSSot(dlc, OTMNCProperties.class.getName());
		}
		return dlc;
	}
	
	/**
	 * Returns System.property for "BundleId" key.
	 */
	public static String getBundleId() {
		return System.getProperty(BUNDLE_ID);
	}
	
	/**
	 * Sets System.property to "BundleId" key.
	 */
	public static void setBundleId(String bundleId) {
		System.setProperty(BUNDLE_ID,bundleId);
		
	}
	
	/**
	 * Returns System.property for "osgi.configuration.area" key.
	 */
	public static String getOSGIConfigurationDir() {
		return System.getProperty(OSGI_CONFIGURATION_AREA);
	}
	
	
	/**
	 * Returns System.property for BundleId key with validation.
	 */
	public static long getValidatedBundleId() throws InvalidInputException {
		final String bundleId = getBundleId();
		try {
			// A missing or non-numeric id, for example null or "abc", is reported as
			// InvalidInputException.
			return Long.parseLong(bundleId);
		} catch (Exception e) {
			throw new InvalidInputException("Execution failure. Invalid bundle id: "
					+ bundleId);
		}
		
	}


	/**
	 * Returns System.property for "osgi.configuration.area" key with validation.
	 */
	public static String getValidatedOSGIConfigurationDir() throws InvalidInputException  {
		
		try {
			String osgiConfigurationArea = getOSGIConfigurationDir();
			// The value must carry the "file:/" prefix; it is stripped for directory validation
			// and added back, so "file:/x" is checked as "x".
			if (osgiConfigurationArea == null || !osgiConfigurationArea.startsWith(FILE_SCHEMA)) {
				throw new IllegalArgumentException(OSGI_CONFIGURATION_AREA + " should start with " + FILE_SCHEMA);
			}
			osgiConfigurationArea = osgiConfigurationArea.substring(FILE_SCHEMA.length());
			return FILE_SCHEMA + CmdArgsValidator.getValidatedDir(osgiConfigurationArea);
			
		} catch (IllegalArgumentException | IOException e) {
			// Reads the property again so the message shows the raw value, including null.
			throw new InvalidInputException("Execution failure. Invalid OSGI Configuration Dir: "
					+ getOSGIConfigurationDir() + " " + e.getMessage());
		}
		
	}


	/**
	 * Retrieve the java home from the DLC's properties folder
	 * @return null if the java.properties file does not exist.
	 */
	public static String getJavaHome ()  throws IOException 
	{
		// Fails through getValidatedDir when the install directory is not set or not valid.
		String dlc = CmdArgsValidator.getValidatedDir(getDLC());
		File f = new File(dlc, "properties/java.properties");
		if (f.exists())
		{
			try (InputStream input = new FileInputStream(f.getAbsolutePath())) {
				Properties prop = new Properties();			
				prop.load(input);
				String javaHome  = prop.getProperty("JAVA_HOME");
				// A file without JAVA_HOME passes null on to validation.
				return CmdArgsValidator.getValidatedDir(javaHome);
			} 
			
		}
		
		return null;
	}

}
