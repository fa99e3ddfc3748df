/*
 * Wraps a native preprocessor reached through JNI. A static initializer runs load once, which
 * chooses the 32- or 64-bit library list, loads native libraries from either an assembly directory
 * or an install directory, and sets the available flag from native initialize. Preprocessing
 * reaches native code only when both available and enabled are true; otherwise it returns null.
 * Native preprocessing calls are serialized on one lock, and any exception is wrapped into a
 * PreprocessingException carrying the file name and propath.
 */
package com.daltelin.core.pp;

import com.daltelin.core.otm.OTM;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformUtil;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class PPManager {

	private static final String[] REQUIRED_32_DLLS  = { "promsgs", "snbdcm", "category", "prow32", "oealx", "icudata-psc", "icuuc-psc", "icui18n-psc", "proOsLocale", "enhlog" };
    private static final String[] REQUIRED_64_DLLS  = { "promsgs", "category", "prow", "oealx", "icudata-psc", "icuuc-psc", "icui18n-psc", "proOsLocale", "enhlog" };
    private static final String[] OTM_DLL  = { "Progress.clrbridge", "dotnetmsgs" + File.separator + "Progress.Messages", "Progress.NetUI"};
	private static final String   LIB_EXT  = ".dll";
    /**
     * Only the exact value "false" in the oealx environment variable turns the feature off; an
     * unset variable or any other value leaves it on.
     */
    private static final boolean  FEATURE_DISABLED   = "false".equals(System.getenv("oealx"));
	private static final Object   LOCK = new Object();
    private static boolean available;
	/**
	 * Starts false and becomes true only through setEnabled, which load calls in the
	 * install-directory branch.
	 */
	private static boolean enabled   = false; 
	
	/**
	 * @return enabled
	 */
	public static boolean enabled() {
	    return enabled;
	}

	/**
	 * @param enabled
	 */
	public static void setEnabled(boolean enabled) {
        PPManager.enabled = enabled;
	}

    /**
     * @return available
     */
	public static boolean available() {
	    return available;
    }

    static {
    	// Runs once at class initialization, so available is already settled before the first
    	// preprocess call.
    	load(); 
    }

    /**
     * @param input
     * @return PPResult
     * @throws PreprocessingException 
     */
    public static PPResult preprocess(IPreprocessorInput input) throws PreprocessingException {
        
    	if (input == null)
        	throw new IllegalArgumentException("Input cannot be null.");
    	
    	PPResult result = null;
    	// update runs first and isValid is checked only when update returns true; if either
    	// returns false, null is returned without reaching native code.
    	if (input.update() && input.isValid()) {
            result = preprocess(input.getFilePath(), input.getPropath());
    	}
        return result;
    }

    /**
     * @param absFilePath
     * @param propath
     * @return PPResult
     * @throws PreprocessingException
     */
    public static PPResult preprocess(String absFilePath, String propath) throws PreprocessingException {
    	
    	if (absFilePath == null)
    		throw new IllegalArgumentException("Input file cannot be null.");
    	
    	PPResult result = null;
		// When the preprocessor is unavailable or disabled, the result is null and no exception is
		// thrown.
		if (available && enabled) {
			
			// The single lock serializes every native preprocess0 call across threads; each call
			// gets a fresh PPResult for the native code to fill.
			synchronized (LOCK) {
				try {
	        		result = new PPResult();
	        		preprocess0(absFilePath, propath, result);
	    		}
	        	catch (Exception ex) {
	        		// Any exception from native preprocessing is wrapped and tagged with the file
	        		// and propath it was working on before being rethrown.
	        		PreprocessingException pex = new PreprocessingException(ex);
	        		pex.setFileName(absFilePath);
	        		pex.setPropath(propath);
					throw pex;
	        	}
			}
		}
    	return result;
    }
    
    /**
     * Loads the native libraries needed for preprocessing and initializes them.
     */
	private static void load() {

		String[] REQUIRED_DLLS;
		if (PlatformUtil.isWindows64Platform()) 
			REQUIRED_DLLS = REQUIRED_64_DLLS;
		else 
			REQUIRED_DLLS = REQUIRED_32_DLLS;
		
		if (FEATURE_DISABLED)
			return;
		
		// The assembly directory from OTM takes priority; the Install.Dir system property is
		// used only when that directory is null and OECommonServicesPlugin.getDefault() returns
		// null.
		String dirName = OTM.getAssemblyLoadDirectory();
		if (dirName == null) {
			if(OECommonServicesPlugin.getDefault() == null ) {
				String dlc = System.getProperty("Install.Dir");
				if(CorePdtUtil.isNotEmptyOrNull(dlc) == false) {
					available = false;
					return;					
				}
				try {
					IPath dlcBinPath = new Path(dlc);
					dlcBinPath = dlcBinPath.append("bin");
					// The OTM libraries load first, then the platform list, each resolved as
					// bin/<name>.dll under Install.Dir; for example, "promsgs" becomes
					// <Install.Dir>/bin/promsgs.dll.
					for(String dllName : OTM_DLL) {
						IPath path = dlcBinPath.append(dllName + LIB_EXT);
						System.load(path.toOSString());
					}
	                for (String dllName : REQUIRED_DLLS) {
	                    IPath path = dlcBinPath.append(dllName + LIB_EXT);
	                    System.load(path.toOSString());
	                }
	                available = initialize();
					// Only in this branch does enabled follow the result of initialize; the
					// assembly branch leaves enabled unchanged.
					setEnabled(available);
				} catch (UnsatisfiedLinkError e) {
					available = false;
				} catch (Exception e) {
					available = false;
				}
			}
			else {
				available = false;
			}
		}
		else {
			// Requires OTM to be available; each library is first installed from the assembly
			// directory and then loaded from the path OTM reports for it.
			if (OTM.isAvailable()) {
				try {
					IPath installDir = new Path(dirName);
					for(String dllName : REQUIRED_DLLS) {
						IPath path = installDir.append(dllName + LIB_EXT);
						String libraryPathName = OTM.getDllPathName(dllName);
						OTM.installAssembly(dllName, path.toOSString());
						System.load(libraryPathName);
					}
					available = initialize();
				} catch (UnsatisfiedLinkError e) {
					available = false;
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", "cannot find oealx.dll. Preprocessing will be disabled.");
				} catch (SecurityException e) {
					available = false;
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", "Security exception while loading oealx.dll. Preprocessing will be disabled.");
				} catch (Exception e) {
					available = false;
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", "Exception occured while loading oealx.dll. Preprocessing will be disabled.");
				}
			}
			else {
				available = false;
			}
		}
	}

	public static int generateListing(String fileName, String propath, String listName) {
		// Goes straight to native genListing, with no available or enabled check and no lock, and
		// returns its int result as is.
		return genListing(fileName, propath, listName);
	}
	
    private static native boolean initialize();
    private static native void preprocess0(String fileName, String propath, PPResult result);
    private static native int genListing(String fileName, String propath, String listName);
}
