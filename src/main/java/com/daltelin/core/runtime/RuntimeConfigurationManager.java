/*
 * Manages runtime configurations stored as .config files in the plugin state location and launches
 * them as external processes. Configurations are cached in a static list once they are read or
 * created; launched processes are kept in a static map keyed by configuration name, which the kill
 * and lookup methods consult. A launch first validates the configuration, then a background job
 * builds the environment, writes a temporary parameter file and sometimes a temporary ini file,
 * assembles the command line, starts the process and copies its standard output to a shared log
 * file. Callers obtain the single shared instance through getDefault.
 */
package com.daltelin.core.runtime;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.runtime.BgJob;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.PlatformSupport;
import com.daltelin.pdt.platform.PlatformUtil;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.platform.util.INIReader;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class RuntimeConfigurationManager {
    
    /* Map runtimeConfiguration name to external process */
    private static Map externalRuntimes = Collections.synchronizedMap(new HashMap());
    
    /**
     * Created lazily by getDefault and reused by every later call.
     */
    private static RuntimeConfigurationManager configManager = null;

    /**
     * Cache of configurations already read from disk or created here; getRuntimeConfiguration
     * searches it before touching the file system, and deleteConfiguration removes from it.
     */
    private static List knownConfigurations = new ArrayList();
    
    // lock object to synchronize file writes to a single file
    private Object fileObjectLock = new Object();
    
    /**
     * Read once when the class loads; getCommandLine compares it with 0 to decide whether to quote
     * the -ini file name.
     */
    private static final int PLATFORM = PlatformPlugin.getDefault().getPlatformSupport().getPlatform();
    
    /**
     * Run the specified configuration as an external process
     * @param config
     * @throws LaunchConfigurationException if the configuration cannot be checked
     */
    public void runConfiguration(final RuntimeConfiguration config) throws LaunchConfigurationException {
        
        // First check the configuration
        checkConfiguration(config);
        
        // checkConfiguration above runs on the caller's thread so its exceptions reach the caller;
        // everything inside this job runs later, and any failure in it is only logged.
        BgJob job = new BgJob("Launch " + config.getName(), new Runnable() {
            public void run() {
                PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();               
                
                try {
                    final IPath runtimeStartupDirectory = new Path(config.getWorkpath());
                    final IPath tempdir = OECommonServicesPlugin.getDefault().getStateLocation();
                    Properties environment = getEnvironment(config);
                    final String commandLine = getCommandLine(config);
                    
                    final Process proc = platformSupport.execute(getExecutableName(config), commandLine,
                            runtimeStartupDirectory, environment);
                    // Stored under the configuration name, replacing any process recorded earlier
                    // for the same name, so getRuntime and killExternalRuntime see only the latest
                    // launch.
                    externalRuntimes.put(config.getName(), proc);
                    
                    // A separate thread drains the process output so the job can finish while the
                    // process keeps running.
                    Thread t = new Thread() {
                        public void run() {
                            writeToLog(proc, tempdir.append("stdout.log").toOSString());
                        }
                    };
                    t.start();
                } catch (Exception e) {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
                }
            }
        });
        job.schedule();
    }
    
    /**
     * Read runtime information and write to logfile specified
     * @param proc process that is being run
     * @param filePath log file to write to
     */
    private void writeToLog(Process proc,String filePath) {
    
        // The whole output is buffered in memory until the stream ends and then appended in one
        // write, so runs that share stdout.log do not interleave their output. Each block starts
        // with a CRLF, a timestamp and ' : '.
        if (proc != null) { 
            InputStream inStream = proc.getInputStream();
            ByteArrayOutputStream logStream = null;

            int len = 0;
            byte[] content = new byte[512];
            
            logStream = new ByteArrayOutputStream(512);
            try {
                logStream.write(("\r\n" + new Date(System.currentTimeMillis()).toString() + " : ").getBytes());
                // read blocks until the process produces output; -1 means the stream has ended.
                while ( (len = inStream.read(content)) !=  -1 ) {
                    logStream.write(content, 0, len);
                }
                writeToLogFile(logStream , filePath);
                
                
            } catch (IOException e) {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
            } finally {
                if (inStream != null) {
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
                    }
                }
                if (logStream != null) {
                    try {
                        logStream.close();
                    } catch (IOException e) {
                        OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
                    }
                }
            }
        }
    }
    
    /**
     * Write the ByteArrayOutputStream to the file specified   
     * @param logStream ByteArrayOutputStream
     * @param logFileName path of the logfile
     */
    private void writeToLogFile(ByteArrayOutputStream logStream,String logFileName) {
    
        // Opens the file for appending so the log keeps every run's output; the lock serializes
        // writers on this instance, which getDefault makes the shared one.
        FileOutputStream fo = null;
        if (logStream != null) {
            //Synchronized block to share the same file 
            //runtimes running at the same time may write to the same file 
            synchronized (fileObjectLock) {
                try {
                    /* FileOutputStream has an option to open for appending
                     * true indicates that the file is opened for appending
                    */
                    fo = new FileOutputStream(logFileName , true);
                    fo.write(logStream.toByteArray());
                    fo.flush();
                    fo.close();
                    
                } catch (FileNotFoundException e) {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
                } catch (IOException e) {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
                }finally {
                    if (fo != null) {
                        try {
                            fo.close();
                        }catch(IOException e) {
                            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Starts from the platform environment, adds each configured entry, then sets DLC and puts
     * DLC/bin in front of PATH so the chosen version's executables are found first. Entries are
     * split at the first '=' only, so 'A=b=c' sets A to 'b=c'. OEA_PORT is added only when
     * requested and the runtime server reports a positive port.
     */
    private Properties getEnvironment(RuntimeConfiguration config) {
        
        PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();        
        Properties environment = platformSupport.getEnvironment();
        
        String[] env = config.getEnvironment();
        
        for (int i=0; i < env.length; i++) {
            String[] e = env[i].split("=", 2);
            environment.setProperty(e[0], e[1]);
        }
        
        Proversion proversion = platformSupport.getProversion(config.getProversion());
        IPath DLC = proversion.getDLC();
        environment.setProperty("DLC", DLC.toOSString());
        
        // Example: with DLC /opt/dlc and an OS PATH of /usr/bin, PATH becomes
        // /opt/dlc/bin:/usr/bin where the separator is ':'; with no OS PATH it is just DLC/bin.
        StringBuffer path = new StringBuffer(256);
        path.append(DLC.append("bin").toOSString());
        
        String osPath = platformSupport.getOSEnv("PATH");
        if (osPath != null) {
            path.append(File.pathSeparatorChar);
            path.append(osPath);
        }
    
        environment.setProperty("PATH", path.toString());
        
        if (config.getIncludeOEAPortVariable()) {
            RuntimeServer rs = OECommonServicesPlugin.getDefault().getRuntimeServer();
            if (rs != null) {
                int port = rs.getServerPort();
                if (port > 0) {
                    environment.setProperty("OEA_PORT", String.valueOf(port));
                }
            }
        }
        
        return environment;
    }
    
    /**
     * Returns only the arguments; the executable comes separately from getExecutableName. A fresh
     * parameter file is written on every call, then '-pf file', an optional '-ini file' and the
     * free-form parameters are appended, each with a leading space, e.g. ' -pf <pf path> -ini <ini
     * path> <parameters> '.
     */
    private String getCommandLine(RuntimeConfiguration config) throws LaunchConfigurationException {
        
        StringBuffer command = new StringBuffer();
        String executableName = getExecutableName(config);
        String iniName = null;
        File pfFile = getPFFile();
        
        createParameterFile(pfFile, config);
        
        if (executableName == null)
            throw new LaunchConfigurationException("The progress executable was not resolved.");
        
        command.append(" -pf ");
        if (PlatformUtil.isWindowsPlatform()) {
            command.append("\"");
        }
        command.append(pfFile.getAbsoluteFile());   
        if (PlatformUtil.isWindowsPlatform()) {
            command.append("\"");
        }
        
        // With getUseIni the user's ini name is passed unchanged; otherwise a temporary ini is
        // generated only when a PROPATH is configured, and with neither no -ini option is added.
        if (config.getUseIni()) {
            iniName = config.getIniName();
            
        } else {
            
            String[] propath = config.getPropath();
            if (propath != null && propath.length > 0) {
                File iniFile = getINIFile();
                createINIFile(iniFile, config);
                iniName = iniFile.getAbsolutePath();
                // Stops the launch if createINIFile did not leave a file at the returned path.
                if (!(new File(iniName)).exists())
                    throw new LaunchConfigurationException("The ini file " + iniName
                            + " could not be found.");
            }
        }
        
        // An empty ini name is treated like null, so no -ini option is emitted.
        if (iniName != null && !iniName.equals("")) {
            command.append(" -ini ");
            if (PLATFORM == 0) command.append("\"");
            command.append(iniName);
            if (PLATFORM == 0) command.append("\"");
        }
        
        String parameters = config.getParameters();
        if (parameters != null && !parameters.equals("")) {
            command.append(" ");
            command.append(parameters);
            command.append(" ");
        }
        
        return command.toString();
    }
    
    /**
     * Check that the runtime configuration would run
     * @param config
     * @return true if configuration is OK
     * @throws LaunchConfigurationException if there was a problem with the configuration
     */
    public boolean checkConfiguration(RuntimeConfiguration config) throws LaunchConfigurationException {
        
        // Check the name
        if (config.getName() == null || config.getName().equals(""))
            throw new LaunchConfigurationException("Configuration name must be set");
        
        // Must have working directory set
        if (config.getWorkpath() == null || config.getWorkpath().equals(""))
            throw new LaunchConfigurationException("Working path must be set");
        // Checks run in order: name set, working path set, path exists, path is a directory,
        // executable resolved, executable exists; the first failure throws, so true is the only
        // value ever returned.
        File path = new File(config.getWorkpath());
        if (!path.exists())
            throw new LaunchConfigurationException("Working path must exist");
        if (!path.isDirectory())
            throw new LaunchConfigurationException("Working path must be a directory");
        
        // Check that there is an executable
        String exec = getExecutableLocation(config);
        // Null when the windowing system is neither GUI nor TTY.
        if ( exec == null )
            throw new LaunchConfigurationException("Progress executable name could not be resolved");
        path = new File(exec);
        if ( !path.exists() )
            throw new LaunchConfigurationException("Progress executable could not be found at " +
                                                   path);
        
        return true;
    }
    
    /**
     * Destroys the recorded process but leaves its map entry; an unknown name is ignored.
     */
    public void killExternalRuntime(String configName) {
        if (externalRuntimes.containsKey(configName)) {
            Process victim = (Process) externalRuntimes.get(configName);
            victim.destroy();
        }
    }
    
    public void killExternalRuntime(RuntimeConfiguration config) {
        killExternalRuntime(config.getName());
    }
    
    /**
     * Starts from DLC/bin/progress.ini of the configured version, overrides DLC and PROPATH in
     * both the 'Startup' and 'WinChar Startup' sections while keeping every other setting, then
     * writes the result to iniFile. A missing or unreadable default ini aborts the launch with a
     * LaunchConfigurationException.
     */
    private void createINIFile(File iniFile, RuntimeConfiguration config) throws LaunchConfigurationException {
        
        PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();
        
        Proversion proversion = platformSupport.getProversion(config.getProversion());
        IPath DLC = proversion.getDLC(); 
        
        File defaultINI = getDefaultINIFile(config);
        defaultINI.exists();
        
        INIReader ini = new INIReader();
        
        FileInputStream in = null;
        try {
            in = new FileInputStream(defaultINI);
            ini.load(in);
        } catch (FileNotFoundException e) {
            throw new LaunchConfigurationException("Default $DLC/bin/progress.ini does not exist.");
        } catch (IOException e) {        
            throw new LaunchConfigurationException("Problem reading from $DLC/bin/progress.ini.");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
        }
        
        ini.setProperty("Startup", "DLC", DLC.toOSString());
        // The same PROPATH string is used for both sections.
        String propath = convertPropath(config.getPropath());
        ini.setProperty("Startup", "PROPATH", propath);
        
        ini.setProperty("WinChar Startup", "DLC", DLC.toOSString());
        ini.setProperty("WinChar Startup", "PROPATH", propath);
        
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(iniFile);
            ini.store(out);
            out.close();
        } catch (IOException e) {
            throw new LaunchConfigurationException("Problem writing to " + iniFile.toString());
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }        
    }
    
    /**
     * Overwrites pfFile with a header line, one line per database entry, an optional nested -pf
     * and an optional -p startup procedure. A null database entry aborts with its index in the
     * message; write errors are only logged, which can leave a partial file. getStartupProcedure
     * must not return null, since equals is called on it.
     */
    private void createParameterFile(File pfFile, RuntimeConfiguration config) throws LaunchConfigurationException {
    
        BufferedWriter pf = null;
        Object[] databases = config.getDatabases();
        String pfName = config.getPfName();
        PlatformPlugin.getDefault().getPlatformSupport();
          
        try {
            pf = new BufferedWriter(new FileWriter(pfFile, false));
            
            pf.write("#Generated" + new Date() + "\n\n");
            // Write database connections
            if (databases != null) {
                for (int i = 0; i < databases.length; i++) {
                    String[] database = (String[]) databases[i];
                    if (database == null) {
                        throw new LaunchConfigurationException("Database connection information for " +
                                                               "database entry " + i + " is invalid.");
                    }
                    if (database != null) {
                        if (databases[i] == null) {
                            throw new LaunchConfigurationException("Database connection information for " +
                                                                   "database entry " + i + " is invalid.");
                        }
                        // Only element 1 of each database entry reaches the file; the other
                        // elements are not used here.
                        pf.write(database[1] + "\n");
                    }
                }
            }
            
            if (pfName != null && !pfName.equals("")) {
                pf.write("-pf " + pfName + "\n");
            }
            
            if (!config.getStartupProcedure().equals("")) {
                pf.write("-p ");
                // Quoted on Windows so a procedure path containing spaces stays one argument.
                if (PlatformUtil.isWindowsPlatform()) {
                    pf.write("\"");
                }
                pf.write(config.getStartupProcedure());
                if (PlatformUtil.isWindowsPlatform()) {
                    pf.write("\"");
                }
                pf.write("\n");
            }
            
        } catch (IOException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
        } finally {
            try {
                if (pf != null) pf.close();
            } catch (IOException e1) {
            }
        }     
    }
    
    /**
     * Each launch gets a new uniquely named temp file that is deleted when the JVM exits; null is
     * returned if creation fails.
     */
    private File getPFFile() {
        File tempFile = null;
        
        try {
            tempFile = CorePdtUtil.createTempFile("pf_", ".pf", OECommonServicesPlugin.getDefault());
            tempFile.deleteOnExit();
        } catch (IOException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
        }        
        
        return tempFile;
    }
    
    /**
     * Same scheme as getPFFile, with the ini_ prefix and .ini suffix.
     */
    private File getINIFile() {
        File tempFile = null; 
               
        try {
            tempFile = CorePdtUtil.createTempFile("ini_", ".ini", OECommonServicesPlugin.getDefault());
            tempFile.deleteOnExit();
        } catch (IOException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
        }        
        
        return tempFile;
        
    }
    
    /**
     * Resolves DLC/bin/progress.ini for the configuration's version; the file may not exist, which
     * createINIFile reports when it tries to load it.
     */
    private File getDefaultINIFile(RuntimeConfiguration config) {
        
        PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();
        Proversion proversion = platformSupport.getProversion(config.getProversion());
        IPath DLC = proversion.getDLC();
        
        return DLC.append("bin").append("progress.ini").toFile();
    }
    
    /**
     * Lazily creates the single instance on the first call; later calls return the same object.
     */
    public static RuntimeConfigurationManager getDefault() {
        if (configManager == null)
            configManager = new RuntimeConfigurationManager();
        return configManager;
    }
    
    /**
     * Maps the windowing system, compared case-insensitively, to the GUI or TTY executable of the
     * configured version; any other value gives null.
     */
    private String getExecutableLocation(RuntimeConfiguration config) {
    
        String windowSystem = config.getWindowingSystem();
        String version = config.getProversion();
        
        PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();
        Proversion proversion = platformSupport.getProversion(version);
        
        if (windowSystem.equalsIgnoreCase("GUI")) {
            return proversion.getWindowsExecutable().toOSString();
        } else if (windowSystem.equalsIgnoreCase("TTY")) {
            return proversion.getTTYExecutable().toOSString();
        }
    
        return null;
    }

    /**
     * For TTY the platform shell program words each get a trailing space, then the TTY executable
     * follows with a leading space (quoted on Windows); for GUI it is just the quoted executable;
     * any other windowing system yields an empty string. Example: shell words ["a","b"] on a
     * non-Windows platform give 'a b  <exe>', with two spaces before the executable.
     */
    private String getExecutableName(RuntimeConfiguration config) {
    
        String windowSystem = config.getWindowingSystem();
        PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();
        StringBuffer exe = new StringBuffer();
        
        if (windowSystem.equalsIgnoreCase("TTY")) {
            String[] shell = platformSupport.getShellProgram(config.getName());
            for (int i=0; i<shell.length; i++){
                exe.append(shell[i]);
                exe.append(" "); 
            }    
        }
       
        if (windowSystem.equalsIgnoreCase("GUI")) {
            exe.append("\"" + getExecutableLocation(config) + "\"");
            
        }  
        
        if (windowSystem.equalsIgnoreCase("TTY")) {
            if (PlatformUtil.isWindowsPlatform()) 
                exe.append(" \"" + getExecutableLocation(config) + "\"");
            else
                exe.append(" " + getExecutableLocation(config));
        }
        return exe.toString();
    }
    
    /**
     * Get the currently running runtime for the specified configuration name
     * @param configName
     * @return Process or null if runtime not running
     */
    public Process getRuntime(String configName) {
        // Nothing in this class removes entries, so a non-null result does not by itself mean the
        // runtime is still running.
        if (externalRuntimes.containsKey(configName)) {
            return (Process) externalRuntimes.get(configName);
        }
        return null;
    }

    /**
     * Get the currently running runtime for the specified configuration
     * @param config
     * @return Process or null if runtime not running
     */
    public Process getRuntime(RuntimeConfiguration config) {
        String name = config.getName();
        return getRuntime(name);
    }

    /**
     * Get a list of the configuration names for which a file exists
     * @return the configuration names
     */
    public String[] getRuntimeConfigurations() {
        
        // Returns names without the .config suffix, e.g. 'dev.config' gives 'dev', and loads each
        // into the cache as a side effect; a missing directory gives an empty array.
        File configDir = getConfigDir();
        String[] files = new String[0];
        
        if (configDir.exists()) {
            // Filter only *.config files
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.endsWith(".config");
                }
            };
            files = configDir.list(filter);
        }
        
        for (int i = 0; i < files.length; i++) {
            // Every accepted name ends in '.config', so a '.' is always found and only the last
            // suffix is stripped: 'a.b.config' gives 'a.b'.
            int c = files[i].lastIndexOf('.');
            files[i] = files[i].substring(0, c);
            getRuntimeConfiguration(files[i]);
        }
        return files;
    }
    
    /**
     * Get a configuration for the specified name
     * @param configName
     * @return the RuntimeConfiguration
     */
    public RuntimeConfiguration getRuntimeConfiguration(String configName) {
        
        // Scans the whole cache without stopping at a match, so with duplicate names the last one
        // wins. On a miss the file is read; a configuration whose read fails is not cached and
        // null is returned, as it is when no file exists.
        RuntimeConfiguration config = null;
        
        // Check whether the configuration is loaded in memory
        for (Iterator iter = knownConfigurations.iterator(); iter.hasNext();) {
            RuntimeConfiguration sconfig = (RuntimeConfiguration) iter.next();
            if (sconfig.getName().equals(configName)) {
                config = sconfig;
            }
        }
        
        /*
         * not currently loaded - check the file is there, and then
         * create from the file
         */
        if (config == null) {
            
            File configFile = getConfigFile(configName);
            if (configFile.exists()) {
                config = new RuntimeConfiguration(configName);
                if (!config.read()) config = null;
                else knownConfigurations.add(config);
            }
        }
        
        return config;
    }
    
    public File getConfigFile( String configName ) {
        File configDir = getConfigDir();
        // Path is state location + '/' + name + '.config'; the name is used exactly as given.
        File configFile = new File(configDir.getAbsoluteFile() + "/" + configName + ".config");
        return configFile;
    }
    
    public File getConfigDir() {
        return OECommonServicesPlugin.getDefault().getStateLocation().toFile();
    }

    /**
     * Create a runtime configuration with a unique name (from the base provided)
     * @param configName the base name for the configuration
     * @return the new runtime configuration
     */
    public RuntimeConfiguration createConfiguration(String configName) {
    
        // Probes base, base-1, base-2 and so on until a name is found neither in the cache nor on
        // disk. Example: with 'cfg' and 'cfg-1' present, i reaches 2 and 'cfg-2' is created. The
        // new configuration is written to its file at once and cached.
        RuntimeConfiguration config = getRuntimeConfiguration(configName);
        int i = 0;
        boolean exists = false;
        
        while (config != null) {
            config = getRuntimeConfiguration(configName + "-" + Integer.toString(++i));
            exists = true;
        }
        if (exists) {
            config = new RuntimeConfiguration(configName + "-" + Integer.toString(i));
        } else {
            config = new RuntimeConfiguration(configName);  
        }
               
        config.write();
        knownConfigurations.add(config);
        
        return config;
    }

    /**
     * Delete the configuration - also deletes file
     * @param config
     */
    public void deleteConfiguration(RuntimeConfiguration config) {
        
        // Removed from the cache first so a later lookup cannot return the disposed object; the
        // file is then deleted and the configuration disposed.
        if (knownConfigurations.contains(config)) {
            knownConfigurations.remove(config);
        }
        
        // Remove the file as well
        File configfile = config.getConfigFile();
        if (configfile.exists()) {
            configfile.delete();
        }
        config.dispose(); 
    }

    /**
     * Joins entries with the platform path separator and leaves a trailing separator:
     * ['src','lib'] gives 'src;lib;' on Windows or 'src:lib:' elsewhere. A null array gives '.',
     * an empty one an empty string.
     */
    private String convertPropath(String[] propath) {
    
        StringBuffer path = new StringBuffer(300);
    
        if (propath != null) {
        
            for (int i=0; i < propath.length; i++) {
                path.append(propath[i]);
                path.append(File.pathSeparatorChar);
            }
        } else {
            path.append(".");
        }
        
        return path.toString();
    }
}
