/*
 * Bridges the IDE's type browsing to a native library that reads .NET assemblies and compiled
 * r-code, and turns what it returns into OBLibraryInfo and OBTypeInfo objects. Class
 * initialization first copies the needed assemblies into the OSGi bundle cache directory. It then
 * builds the singleton, whose constructor checks dependencies and loads the native libraries
 * through isAvailable; when those load, it initializes the native side and reads framework details
 * from mscorlib. Callers build library descriptors with getLibraryInfo, list a library's types
 * with loadTypes, and fill single types later through loadTypeInfo and loadMembers. The native
 * methods are synchronized on the instance, so native calls run one at a time, and the path set by
 * otmSetAssembliesPath stays in force for later assembly loads.
 */
package com.daltelin.core.otm;

import com.daltelin.core.OS.OSFile;
import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;
import com.daltelin.core.otm.dotnetcore.OTMNCProperties;
import com.daltelin.core.reflect.LibraryEntry;
import com.daltelin.core.reflect.LibraryReadException;
import com.daltelin.core.reflect.ProgressLibrary;
import com.daltelin.core.reflect.RCodeObject;
import com.daltelin.core.reflect.RCodeReadException;
import com.daltelin.core.util.CoreUtil;
import com.daltelin.core.util.DirectoryWalker;
import com.daltelin.core.util.FileVisitor;
import com.daltelin.pdt.core.NamePool;
import com.daltelin.pdt.core.OECommonLogPref;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.PlatformSupport;
import com.daltelin.pdt.platform.PlatformUtil;
import com.daltelin.pdt.platform.Proversion;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Holds the state the native reader works with; the constructor is private and the only instance
 * is created during class initialization, so every instance method works on that one object.
 */
public class OTM
{
    
    /**
     * OEACB
     */
    public static final String OEACB_NETCORE = "oeacbNetcore";
    
    /**
     * ProgressNetUI assembly
     */
    public static final String ASSEMBLY_PROGRESS_NET_UI = "Progress.NetUI";
    
    /**
     * Clrbridge assembly
     */
    public static final String ASSEMBLY_PROGRESS_CLRBRIDGE_NETCORE = "Progress.clrbridge.netcore";
    
    /**
     * Openedge assembly
     */
    public static final String OPENEDGE = "OpenEdge";
    
    /**
     * ProgressNetUICore assembly
     */
    public static final String ASSEMBLY_PROGRESS_NET_UI_NET_CORE = "Progress.NetUI.NetCore";
    
    /**
     * Clrbridge assembly runtime config
     */
    public static final String PRGS_CLRBRIDGE_NETCORE_RUNTIMECONFIG =  "Progress.clrbridge.netcore.runtimeconfig";
    
    /*
     * Progress Loader for .Net Core
     */
    public static final String  ASSEMBLY_PRGS_LOADER_NET_CORE = "Progress.Loader.NetCore";
    
    /*
     * Progress internal assembly
     */
    public static final String ASSEMBLY_PRGS_NET_UI_CMN = "Progress.NetUI.Common";
    
    /**
     * Ijwhost assembly
     */
    public static final String ASSEMBLY_IJWHOST = "Ijwhost";
    
    /**
     * True if the assembly features are supported (for Windows only)
     */
    public static final boolean ASSEMBLY_SUPPORT = PlatformUtil.isWindowsPlatform();
    
    /**
     * Profiling status
     */
    protected final static boolean PERF = OECommonLogPref.LOG_PREF;
    
    /**
     * Flag to determine the version dot net
     */
    public static final boolean IS_DOT_NET_CORE = DotNetVersion.valueOf(System.getProperty("dotNetCore", DotNetVersion.NETFRAMEWORK.toString())).toString().equals(DotNetVersion.NETCORE.toString());

    /**
     * Dll name of the OEACB library
     */
    private static final String OEACB = IS_DOT_NET_CORE ? OEACB_NETCORE : "oeacb";
    
    /**
     * Version specific clr assembly
     */
    public static final String ASSEMBLY_CLRAPI =  IS_DOT_NET_CORE ? ASSEMBLY_PROGRESS_NET_UI_NET_CORE : ASSEMBLY_PROGRESS_NET_UI;
    
    /**
     * Version specific clrbridge assembly
     */
    public static final String ASSEMBLY_CLRBRIDGE = IS_DOT_NET_CORE ? ASSEMBLY_PROGRESS_CLRBRIDGE_NETCORE : "Progress.clrbridge";

    /**
     * Name of the JNI library
     */
    private static final String JNI_LIBRARY_NAME =  ASSEMBLY_SUPPORT ?  OEACB : "liboeacb";

    /**
     * A filter for builtin types, since some packages should not be accessible
     */
    private static final String[] m_BuiltIn_filtered_packages = new String[]
    {"Progress.Database.", "Progress.Security.DB.", "Progress.Messaging.", "Progress.Profiler."};

    /**
     * A filter for the types of the NetUI assembly
     */
    private static final String[] m_NetUI_filtered_packages = new String[]
    {"Progress.ClrBridge.","Progress.Performance."};  

    /**
     * Classes of the filtered built-in packages which are still listed
     */
    private static final Set<String> m_Allowed_classes_in_Restricted_packages =
        Set.of("Progress.Database.VSTTableID", "Progress.Database.TempTableInfo");

    /*=========================================================================
     * Flag bits for OTMTypeInfo List[Integer] getTypeInfo()
     =========================================================================*/
    private static final int IS_NOT_BROWSABLE       = 0x0004;

    /**
     * Bit masks tested against the flag word the native side puts in the second slot of a
     * four-slot type entry; for example a flag word of 0x8005 gives final (0x0001), not browsable
     * (0x0004) and abstract (0x8000).
     */
    private static final int OTMCS_ISFINAL          = 0x0001;	// type is a final class
    private static final int OTMCS_ISDOTNET         = 0x0008;
    private static final int OTMCS_ISABSTRACT       = 0x8000;
 
    /*=========================================================================
    * Assemblies
    =========================================================================*/
    public static final String ASSEMBLY_MSCORLIB                = "mscorlib";
    public static final String ASSEMBLY_SYSTEM                  = "System";
    public static final String ASSEMBLY_SYSTEM_DRAWING          = "System.Drawing";
    public static final String ASSEMBLY_SYSTEM_WINDOWS_FORMS    = "System.Windows.Forms";
    public static final String CORE_ASSEMBLIES[]                =
        new String[]
        {
            ASSEMBLY_MSCORLIB,
            ASSEMBLY_SYSTEM,
            ASSEMBLY_SYSTEM_DRAWING,
            ASSEMBLY_SYSTEM_WINDOWS_FORMS
        };
    /* =========================================================================
     * The following Assemblies are not included in the list of
     * Core Assemblies.
     =========================================================================*/
    public static final String ASSEMBLY_PROMSGS         = "Progress.Messages";
    public static final String ASSEMBLY_BRIDGE_PROXIES  = "OEProxyAssembly";
    private static final String PROGRESS_WINDOWS_FORM   = "Progress.Windows.Form"; 
    /**
     * Loaded by isAvailable before the JNI library, and only in .NET Framework mode; in .NET Core
     * mode the Ijwhost dll is loaded ahead of the clrbridge assembly instead.
     */
    private static final String OEACB_BRIDGE            = "oeacbBridge";
    
    /**
     * Runs during class initialization after the constants above but before libLoadSuccessful and
     * m_instance are assigned, so the assemblies are copied into the load directory before the
     * singleton's constructor tries to load them. Any exception from the copy is dropped, so class
     * initialization goes on and the dependency check in isAvailable decides availability.
     */
    static
    {
        try
        {
            installOTMAssemblies();
        }
        catch(Exception e){}
    }
    
    /**
     * Directory, version and public key token of the loaded mscorlib, filled by initialize; all
     * three are cleared together when its display name can't be parsed, and getLibraryInfo uses
     * them only when all three are set.
     */
    private IPath framework_directory = null; 
    private String framework_version = null; 
    private String framework_key = null; 
    
    /**
     * Three states: null until isAvailable first runs, then true or false. Because isAvailable
     * caches the outcome here, the native libraries are loaded at most once, unless setIsAvailable
     * sets the flag first.
     */
    private static Boolean libLoadSuccessful = null;
    
    /**
     * Built during class initialization, and its constructor calls isAvailable, so loading this
     * class is what loads the native libraries; by the time getInstance can return,
     * libLoadSuccessful is no longer null.
     */
    private static OTM m_instance = new OTM();
    
    /**
     * Cached by getDLC; it stays null, and is looked up again on the next call, when no version
     * information is found.
     */
    private IPath m_dlc = null;
    
    private static final ITypeInfo INVALID_TYPEINFO = new OBTypeInfo(null, "<INVALID_TYPEINFO>");
    
    /**
     * Shared by every instance and every getRcodeTypes call; whatever setProgressMonitor stored
     * last, possibly null, is handed to each directory walk.
     */
    private static IProgressMonitor progressMonitor = null;

    /**
     * Absolute path to a directory containing assemblies
     */
    private String mAssembliesPath = null;
    
    public static final String ASSEMBLY_TELERIK_BRIDGE = "Progress.Telerik";
    
    private String assemblyPrePath = "";
    
    private boolean enableDynamicBrowsing = false;

    /**
     * Constructor
     */
    private OTM()
    {
        // Native setup is attempted only when the dependency check and the library loads succeed;
        // otherwise the framework fields stay null and no native method is called here.
        if (isAvailable())
        {
            initialize();
        }
    }
    
    /**
     * Prepares the native side. On Windows it passes the DLC path around initializeOTM; elsewhere
     * it calls initializeOTM1. Afterwards, on Windows only, it loads mscorlib to learn the
     * framework directory, version and key.
     */
    private void initialize() 
    {
        if (ASSEMBLY_SUPPORT) 
        {
            // getDLC can return null, so both setDLCPath calls are guarded; when a path exists it
            // is passed to the native side both before and after initializeOTM.
            IPath path = getDLC();
            if (path != null)
            {
                setDLCPath(path.toOSString());
            }
            
            initializeOTM();
            
            if (path != null)
            {
                setDLCPath(path.toOSString());
            }
        }
        //if there is no support for assemblies.
        else
        {
            initializeOTM1();
        }
        
        if (ASSEMBLY_SUPPORT)  {
            // loadAssembly returns a two-slot array: slot 0 is the assembly's display name, null
            // when the load failed, and slot 1 is its file path, whose parent directory becomes
            // framework_directory.
            String[] result = loadAssembly("mscorlib");
            if (result[0] != null)
            {
                IPath path = new Path(result[1]);
                framework_directory = path.removeLastSegments(1);
                
                try {
                    // Parses the display name by position. For "A, Version=V, Culture=C,
                    // PublicKeyToken=K" the comma split gives slot 1 " Version=V" and slot 3 "
                    // PublicKeyToken=K", so the version is V and the key K. A name with fewer
                    // parts or without '=' throws, and the catch clears all three fields together,
                    // including the directory set just above.
                    String[] data = result[0].split(",");
                    framework_version = data[1].split("=")[1];
                    framework_key = data[3].split("=")[1];
                }catch (Exception e) {
                	framework_directory = null;
                	framework_version = null;
                	framework_key = null;
                }
            }
        }
    }
    
    /**
     * Resolves the install directory once and caches it. Inside a running platform plugin it asks
     * the platform support for the Proversion of the default version; otherwise it takes the
     * directory from OTMNCProperties. Synchronized, so only one thread resolves it at a time.
     */
    public synchronized IPath getDLC()
    {
        if (m_dlc == null)
        {
        	if(PlatformPlugin.getDefault() != null) {
    	        PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();
    	        String version = CorePdtUtil.getDefaultProgressVersion();
    	        Proversion proversion = platformSupport.getProversion(version);
    	        m_dlc = (proversion != null) ? proversion.getDLC() : null;
        	}
        	else { 
        		// Outside the plugin m_dlc is set to a new Path object here, so later calls return
        		// it without looking again.
        		m_dlc = new Path(OTMNCProperties.getDLC());
        	}
        }
        return m_dlc;
    }

    /**
     * Returns the instance built at class initialization whether or not the native libraries
     * loaded; isLibraryLoaded tells whether the native methods can be used.
     */
    public static OTM getInstance()
    {
        return m_instance;
    }
    
    /**
     * Validates a dll for .net oo abl
     * @param dll_name dll file name
     * @param assembliesPath directory containing assemblies
     * @return true if the dll can be loaded
     */
    public synchronized boolean validateAssembly(String dll_name, IPath assembliesPath)
    {
        // The native assemblies path is changed only when a non-null path different from the
        // stored one is given; a null argument keeps the path set by an earlier call, so the
        // result can depend on earlier calls.
        if (((assembliesPath != null) && !assembliesPath.toOSString().equals(this.mAssembliesPath)) ) {
    		otmSetAssembliesPath(assembliesPath.toOSString());
        }

        // The dll counts as valid exactly when loadAssembly yields a display name in slot 0.
        String result[] = loadAssembly(dll_name);
        if (result[0] == null)
        {
            return false;
        }
        return true;
    }
    
    public String getAssemblyName(String dll_path)
    {
        // Returns slot 0 of loadAssembly, the display name or null on failure, using whatever
        // assemblies path earlier calls left in place.
        String result[] = loadAssembly(dll_path);
        if (result != null)
        {
            return result[0];
        }
        return null;
        
    }

    /**
     * Gives information associated with a library type specified by either a
     * type id, or a full name.
     * 
     * @param libraryType   Type id
     * @param libraryName   Library name
     * @param fullName      Full library name
     * @param assembliesPath    An absolute path to directory containing required asseblies
     * @return      <code>ILibraryInfo</code> descriptor. Availability is set appropriately.
     */
    public ILibraryInfo getLibraryInfo(ILibraryInfo.Type libraryType, String libraryName, String fullName, IPath assembliesPath)
    {
        // Only assemblies need native code here. Every result gets a library name, a short name
        // and an OS path, each falling back to the inputs when nothing better is found.
        String shortName = null;
        String fullPathName = null;
        boolean isAvailable = true;
        IPath path = new Path(fullName);

        // For non-assembly libraries without a name, the name comes from the path: "/a/b/lib.pl"
        // gives "lib" for a procedure library and "/a/b/dir" gives "dir" for a path entry; a path
        // with no last segment uses its whole string instead.
        if ( (libraryName == null) && (libraryType != ILibraryInfo.Type.ASSEMBLY) )
        {
            if (libraryType == ILibraryInfo.Type.PROCEDURE_LIBRARY)
            {
                libraryName = path.removeFileExtension().lastSegment();
            }
            else
            {
                libraryName = path.lastSegment();
            }

            if (libraryName == null)
            {
                libraryName = path.toString();
            }
        }

        // Only absolute paths set fullPathName up front. Relative assembly names get a path from
        // the lookup or the fallbacks below, while procedure libraries and path entries with
        // relative names keep a null path and stay available.
        if (path.isAbsolute())
        {
            fullPathName = path.toOSString();
        }

        switch (libraryType)
        {
        case ASSEMBLY:
            String[] result;
            // The path change and the load happen under one lock, so no other synchronized caller
            // can switch the assemblies path between them.
            synchronized(this)
            {
            	if (((assembliesPath != null) && !assembliesPath.toOSString().equals(this.mAssembliesPath)) ) {
            		otmSetAssembliesPath(assembliesPath.toOSString());
                }
            	result = loadAssembly(fullName);
            }
            shortName = result[0];
            if (shortName != null)
            {
                if (libraryName == null)
                {
                    // Without a given name, the library name is the text before the first comma of
                    // the display name, so "Foo, Version=V" gives "Foo".
                    libraryName = shortName.split(",")[0];
                }
                if (fullPathName == null)
                {
                    fullPathName = result[1];
                    // When the loaded file lies in a directory named after the framework version
                    // and key, such as ".../V__K/System.dll" for version V and key K, the path is
                    // rewritten to framework_directory plus the file name. The test ignores case
                    // and needs at least two segments.
                    if (framework_directory != null && framework_version != null && framework_key != null)
                    {
                        IPath dllPath = new Path(fullPathName);
                        if ((dllPath.segmentCount() >= 2) &&
                            dllPath.segment(dllPath.segmentCount() - 2).equalsIgnoreCase(framework_version + "__" + framework_key))
                        { 
                            fullPathName = framework_directory.append(dllPath.lastSegment()).toOSString();
                        }
                    }
                }
            }
            else
            {
                // A failed load still yields a descriptor, marked unavailable. A full name with a
                // comma is taken as a display name, so "Foo, Version=V" gives library name "Foo"
                // and becomes the path too. Any other name is treated as a file, so "C:/x/Foo.dll"
                // gives "Foo", and an absolute path already set is kept.
                isAvailable = false;
                if (fullName.indexOf(",") != -1)
                {
                    shortName = fullName;
                    if (libraryName == null)
                    {
                        libraryName = shortName.split(",")[0];
                    }
                    
                    fullPathName = fullName;
                }
                else
                {
                    shortName = fullName;
                    if (libraryName == null)
                    {
                        libraryName = path.removeFileExtension().lastSegment();
                    }
                    if (fullPathName == null)
                    {
                        fullPathName = fullName;
                    }
                }
            }
            break;
        // Procedure libraries are available only when their absolute path is an existing file, and
        // path entries only when it is an existing directory; entries with relative paths are not
        // checked.
        case PROCEDURE_LIBRARY:
            if (fullPathName != null)
            {
                File file = new File(fullPathName);
                isAvailable = file.isFile();
            }
            
            break;
        case PATH_ENTRY:
            if (fullPathName != null)
            {
                File file = new File(fullPathName);
                isAvailable = file.isDirectory();
            }
            
            break;
        default:
            break;
        }
        
        // Only non-assembly libraries reach this point without a short name, since the assembly
        // branch always sets one, so they use the library name.
        if (shortName == null)
        {
            shortName = libraryName;
        }
        
        OBLibraryInfo libInfo = new OBLibraryInfo(libraryType, libraryName, shortName, fullPathName);

        // Availability is set only when false, so an available library keeps OBLibraryInfo's own
        // default.
        if (!isAvailable)
        {
            libInfo.setIsAvailable(isAvailable);
        }
        // The .NET flavour is taken from the process-wide mode, not read from the library.
        if (IS_DOT_NET_CORE) {
            libInfo.setDotNetVersion(DotNetVersion.NETCORE);
        }else {
            libInfo.setDotNetVersion(DotNetVersion.NETFRAMEWORK);
        }

        return libInfo;
    }

    /**
     * Loads the members of the given type.
     */
    public void loadMembers(OBTypeInfo typeInfo)
    {
        // Delegates to the native getMembers, which fills the members into the given type info;
        // like every native call it takes the instance lock.
        getMembers(typeInfo);
    }
    
    /**
     * Loads the type information according to the type of library.
     * Used when listing all types from a library.
     * @param libraryInfo
     * @param typeType interface or class
     * @param types a string list of classes or interfaces represented by their name or an array of object of class inheritance information
     * each object contains:
     * <code>String : name</code>
     * <code>Integer : Flags {isFinal, isAbstract...}</code>
     * <code>String : Base type name</code>
     * <code>String : Generic arguments</code>
     * @return the list of type infos
     */
    public List<ITypeInfo> loadTypes(OBLibraryInfo libraryInfo, int typeType, List types)
    {
        // Passes the version-specific NetUI assembly name, so the NetUI filters hit the .NET Core
        // or Framework variant in use.
        return loadTypes(libraryInfo, typeType, types, ASSEMBLY_CLRAPI);
    }
    
    /**
     * Turns raw type entries from any library kind into OBTypeInfo objects. Entries with no name
     * and types hidden by the package filters are skipped. Each result gets the given type code
     * and whatever flags its entry carried. An entry may be a plain name, a ClassFileReference
     * from r-code, or a four-slot array of name, flag word, base type and generic arguments.
     */
    public List<ITypeInfo> loadTypes(OBLibraryInfo libraryInfo, int typeType, List types, String assemblyNetUI)
    {
        // Filtering applies only to the assembly whose name equals assemblyNetUI.
        boolean netUI = (libraryInfo.isAssembly() && libraryInfo.getName().equals(assemblyNetUI));

        List<ITypeInfo> listOfTypeInfos = new ArrayList<ITypeInfo>();

        for (Iterator iter = types.iterator(); iter.hasNext();)
        {
            Object typeInfo = iter.next();

            String name = null;
            Boolean isFinal = null;
            Boolean isAbstract = null;
            Boolean isBrowsable = null;
            String baseTypeName = null;
            Boolean isSerializable = null;
            String genericArgs = null;
            String rCodeFileName = null;

            // Plain names carry no flags, so their type infos keep the defaults of OBTypeInfo.
            if (typeInfo instanceof String)
            {
                name = (String) typeInfo;
            }
            else if (typeInfo instanceof ClassFileReference)
            {
                ClassFileReference cfr = (ClassFileReference) typeInfo;
                {
                    name = cfr.m_className;
                    isFinal = cfr.m_isFinal;
                    rCodeFileName = cfr.m_rCodeFileName;
                    isAbstract = cfr.m_isAbstract;
                    isSerializable = cfr.m_isSerializable;
                }
                
            }
            else
            {
                // Any other entry is cast to Object[]; arrays with a length other than four leave
                // the name null and are skipped below.
                Object[] data = (Object[]) typeInfo;
                if (data.length == 4)
                {
                    name = (String) data[0];

                    // A non-Integer flag slot makes the type neither final nor abstract.
                    // Browsability is only ever set to false; otherwise it stays null and the type
                    // info keeps its default.
                    if (data[1] instanceof Integer)
                    {
                        /* Aha, the 2nd entry is the OEACB type flags! */
                        int tiFlags = ((Integer) (data[1])).intValue();

                        isFinal = ((tiFlags & OTMCS_ISFINAL) != 0);
                        isAbstract = ((tiFlags & OTMCS_ISABSTRACT) != 0);
                        if ((tiFlags & IS_NOT_BROWSABLE) != 0)
                            isBrowsable = false;
                    }
                    else
                    {
                        isFinal = false;
                        isAbstract = false;
                    }

                    if (data[2] instanceof String)
                    {
                        baseTypeName = (String) data[2];
                        // Base names are cut at the first comma, so "Ns.Base, Asm, Version=V"
                        // becomes "Ns.Base"; a base name holding a backtick, the generic marker,
                        // becomes null and no base type is set.
                        if (baseTypeName.indexOf('`') == -1)
                        {
                            int index = baseTypeName.indexOf(',');
                            if (index != -1)
                            {
                                baseTypeName = baseTypeName.substring(0, index);
                            }
                        }
                        else
                        {
                            baseTypeName = null;
                        }
                    }
                    
                    if (data[3] instanceof String)
                    {
                        genericArgs = (String) data[3];
                    }
                }
            }

            if (name == null)
            {
                continue;
            }

            boolean isGeneric = false;
            if (libraryInfo.isAssembly())
            {
            	//libraryInfo is an assembly, we can have the following types for typeInfo :
            	//1) com.galletro.test.Test, Progress.Test, version=1.2.3.4, culture=neutral, PublicKeyToken=....
            	//2) mynamespace.MyClassTest`1, Reader, Version=10.2.2.0, Culture=neutral, PublicKeyToken=null
            	//3) Progress.Lang.AppError
            	
            	//we take only the part of before comma
            	int coma = name.indexOf( (int) ',');
            	// For example "mynamespace.MyClassTest`1, Reader, Version=V" is cut to
            	// "mynamespace.MyClassTest`1", and because it holds a backtick it is marked
            	// generic so that the generic arguments from slot 3 are passed on.
            	if (coma != -1) {
            		name = name.substring(0, coma);
                }
            	
            	//is it a generic type like figure 2 ?
                int idx = name.indexOf( (int) '`');
                if (idx != -1)
                {
                    isGeneric = true;
                }
                
                // In the NetUI assembly a name without a dot, such as "Foo", and any name under a
                // filtered prefix are skipped; the prefix test is a plain startsWith on the name
                // already cut at its comma.
                if (netUI)
                {
                    boolean skip = false;
                    // skip types without a namespace and types in filtered packages
                    if (!name.contains(".")) continue;
                    for (String filtered_package : m_NetUI_filtered_packages)
                    {
                        if (name.startsWith(filtered_package))
                        {
                            skip = true;
                            break;
                        }
                    }
                    if (skip) continue;
                }
            }
            else if (libraryInfo.isBuiltIn())
            {
                // Built-in types under a restricted prefix are dropped unless their full name is
                // in m_Allowed_classes_in_Restricted_packages.
                boolean skip = false;
                // skip all types in restricted packages unless the class is explicitly allowed
                for (String filtered_package : m_BuiltIn_filtered_packages)
                {
                    if (name.startsWith(filtered_package) && !m_Allowed_classes_in_Restricted_packages.contains(name))
                    {
                        skip = true;
                        break;
                    }
                }
                if (skip) continue;
            }
            
            // Pooling through NamePool lets equal type names share one String instance.
            name = getOTMTypeNameString(name);
            OBTypeInfo info;

            // Only generic types get the generic argument string, which is still null when the
            // entry did not carry one.
            if (isGeneric)
            {
                info = new OBTypeInfo(libraryInfo, name, genericArgs);
            }
            else
            {
                info = new OBTypeInfo(libraryInfo, name);
            }
            
            info.setType(typeType);

            if (isFinal != null)
            {
                info.setIsFinal(isFinal.booleanValue());
            }

            if (isAbstract != null)
            {
                info.setIsAbstract(isAbstract.booleanValue());
            }

            if (isSerializable != null)
            {
                info.setIsSerializable(isSerializable.booleanValue());
            }

            if (isBrowsable != null)
            {
                info.setIsBrowsable(isBrowsable.booleanValue());
            }

            // An r-code file name marks the type as not yet loaded from r-code and records which
            // file holds it.
            if (rCodeFileName != null)
            {
                info.setIsRcodeLoaded(false);
                info.setRCodeFileName(rCodeFileName);
            }

            if (baseTypeName != null)
            {
                info.setBaseTypeName(baseTypeName);
            }

            listOfTypeInfos.add(info);
        } // for
        return listOfTypeInfos;
    }

    /**
     * Fills a type's details through the native getTypeInfo; an assembly type is first loaded with
     * loadAssemblyType and is filled only if that works. The result is false only in that failed
     * assembly case; every other library kind, unknown ones included, returns true.
     */
    protected boolean loadTypeInfo(OBTypeInfo typeInfo)
    {
        boolean result = true;
        ILibraryInfo libInfo = typeInfo.getLibraryInfo();
        switch (libInfo.getLibraryType())
        {
        case BUILTIN:
            getTypeInfo(typeInfo);
            break;
        case ASSEMBLY:
            result = loadAssemblyType(typeInfo.getName());
            if (result)
            {
                getTypeInfo(typeInfo);
            }
            break;
        case PROCEDURE_LIBRARY:
            getTypeInfo(typeInfo);
            break;
        case PATH_ENTRY:
            getTypeInfo(typeInfo);
            break;
        default:
            break;
        }
        return result;
    }

    /**
     * Retrieves all classes and interfaces from procedure lib in appropriate ot interface list
     * @param lib
     * @param otm_classes
     * @param otm_interfaces
     */
    @SuppressWarnings("unchecked")
    public void getRcodeTypesFromProcedureLibrary(String lib, List<String> otm_classes, List<String> otm_interfaces)
    {
        // Returns without adding anything when the path is not an existing regular file.
        File file = new File(lib);
        if (!file.isFile() || !file.exists())
            return;
        
        ProgressLibrary pl = null;
        List filelist = null;
        try
        {
            // Opens the library and lists its entries; only r-code entries whose object is a class
            // are read natively, addressed by the entry's offset and length inside the library
            // file.
            pl = new ProgressLibrary(file);
            pl.open();
            filelist = pl.list();

            if (filelist != null && filelist.size() > 0)
            {
                for (Object object : filelist)
                {
                    if (object instanceof LibraryEntry)
                    {
                        LibraryEntry entry = (LibraryEntry)object;
                        // 10: r-code entry
                        if (entry.getFileType() == 10)
                        {
                            RCodeObject rcodeObject = entry.getRCodeObject();
                            if (rcodeObject != null && rcodeObject.isClass())
                            {
                                // The native reader returns a keyword and a type name. A keyword
                                // starting with 'I' files the name as an interface and any other
                                // keyword as a class; a null result, keyword or name is ignored.
                                String result[] = loadRcodeTypeFromPL(lib, entry.getName(), entry.getOffset(), entry.getLength());
                                if (result != null)
                                {
                                    String keyword = result[0];
                                    String name = result[1];
                                    if (keyword != null && name != null)
                                    {
                                        if (keyword.charAt(0) == 'I')
                                        {
                                            otm_interfaces.add(name);
                                        }
                                        else
                                        {
                                            otm_classes.add(name);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
        }
        catch (LibraryReadException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
        }
        catch (RCodeReadException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
        }
        finally
        {
            // Closes the library whenever it was created, including after a failed open or read;
            // read failures are logged above and end the scan with the names already added kept.
            if (pl != null)
            {
                pl.close();
            }
        }
    }
    
    /**
     * Stores the monitor in a static field used by later directory walks; it is shared by all
     * callers, and passing null clears it.
     */
    public static void setProgressMonitor(IProgressMonitor monitor)
    {
        progressMonitor = monitor;
    }
    
    /**
     * Retrieves all classes found in a path
     * @param path
     * @param otm_classes
     * @param otm_interfaces
     */
    public void getRcodeTypes(String path, final List<String> otm_classes, final List<String> otm_interfaces)
    {
        // install a directory walker/callback
        FileVisitor visitor = new FileVisitor(){
            @Override
            public boolean visit(String filename)
            {
                // Each visited file is read natively and sorted into interfaces or classes by the
                // same keyword rule as for procedure libraries; the visitor returns true for every
                // file, type or not.
                String[] result = OTM.this.loadRcodeType(filename);
                if (result != null)
                {
                    String keyword = result[0];
                    String name = result[1];

                    if (keyword != null && name != null)
                    {
                        // probably interface
                        if (keyword.charAt(0) == 'I')
                        {
                            otm_interfaces.add(name);
                        }
                        else
                        {
                            otm_classes.add(name);
                        }
                    }
                }
                return true;
            }};
        // The walker runs over path with the shared progress monitor and the filter string "R,r",
        // handing the files it accepts to the visitor.
        DirectoryWalker walker = new DirectoryWalker(path);
        walker.setProgressMonitor(progressMonitor);
        walker.setFilter("R,r");
        walker.accept(visitor);
    }
    
    /**
     * Lists every type of a library: it fills two name lists in the way the library kind needs,
     * then converts them, classes first and interfaces second. Locking on the library object makes
     * two loads of the same library run one after the other; each call builds and returns a new
     * list.
     */
    public List<ITypeInfo> loadTypes(OBLibraryInfo libraryInfo)
    {
        List<ITypeInfo> iTypeInfoCache = new ArrayList<ITypeInfo>();
        synchronized (libraryInfo)
        {
            List<String> listOfClasses = new ArrayList<String>();
            List<String> listOfInterfaces = new ArrayList<String>();

            switch (libraryInfo.getLibraryType())
            {
            case BUILTIN:
                getBuiltInTypes(listOfClasses, listOfInterfaces);
                break;
            case ASSEMBLY:
                getAssemblyTypes(libraryInfo.getFullName(), listOfClasses, listOfInterfaces);
                break;
            case PROCEDURE_LIBRARY:
                getRcodeTypesFromProcedureLibrary(libraryInfo.getFullPathName(), listOfClasses, listOfInterfaces);
                break;
            case PATH_ENTRY:
                getRcodeTypes(libraryInfo.getFullPathName(), listOfClasses, listOfInterfaces);
                break;
            default:
                break;
            }
            // type 1: classes, type 2: interfaces
            iTypeInfoCache.addAll(loadTypes(libraryInfo, 1, listOfClasses));
            iTypeInfoCache.addAll(loadTypes(libraryInfo, 2, listOfInterfaces));
        }
        return iTypeInfoCache;
    }

    public void reset()
    {
        // Asks the native side to release its entries; no Java field is reset, so the assemblies
        // path and framework fields keep their values.
        releaseOTMEntries();
    }

    /*-------------------------------------------------------------------------
    * Native Methods
    -------------------------------------------------------------------------*/
    synchronized public native void initializeOTM();
    //------------------------------------------------------
    protected synchronized native void initializeOTM1();
    //------------------------------------------------------
    public synchronized native void    getBuiltInTypes     (List<String> listOfClasses, List<String> listOfInterfaces);
    /**
     * Callers read the returned array as display name and file path, with a null display name when
     * the load fails; like every native method here it locks the instance, so native calls never
     * overlap.
     */
    public synchronized native String[] loadAssembly        (String dll_name);
    public synchronized native void    getAssemblyTypes    (String dll_name, List<String> listOfClasses, List<String> listOfInterfaces);
    /**
     * Used by loadTypeInfo to load an assembly type before getTypeInfo fills it.
     */
    public synchronized native boolean loadAssemblyType   (String qualifiedTypeName);
    public synchronized native int     loadGenericType     (String qualifiedTypeName);
    /**
     * Fills the given type info in place.
     */
    public synchronized native void    getTypeInfo         (OBTypeInfo interfaceTypeInfo);
    protected synchronized native void    getMembers          (OBTypeInfo interfaceTypeInfo);
    public synchronized native void releaseOTMEntries();
    
    public synchronized native void setDLCPath(String dlc_path);

    //Set the assemblies path (on Windows only)
    protected synchronized native void setAssembliesPath(String path);

    /**
     * Reads one r-code file and returns its keyword and type name, as getRcodeTypes uses them.
     */
    public synchronized native String[] loadRcodeType(String fileName);
    /**
     * Reads one r-code entry inside a library file, addressed by its offset and length.
     */
    protected synchronized native String[] loadRcodeTypeFromPL(String libName, String fileName, long fileOffset, long fileLength);
    
    /**
     * Checks and loads the native pieces once and caches the outcome in libLoadSuccessful. Without
     * assembly support it answers false at once. Otherwise it checks that the needed files exist,
     * loads the clrbridge assembly (after Ijwhost in .NET Core mode), then the bridge library in
     * Framework mode and last the JNI library; a failed step leaves false and skips every load
     * after it.
     */
    public static boolean isAvailable()
    {
        if (libLoadSuccessful == null)
        {
            libLoadSuccessful = true;
            String eclipseVersion;
            
            // Without assembly support nothing is loaded, so the library stays unavailable.
            if (!ASSEMBLY_SUPPORT) return libLoadSuccessful = false;
            
            eclipseVersion = CoreUtil.getEclipseVersion();
            
            boolean result;
            // The two early Eclipse versions named here are checked against java.library.path,
            // every other version against the assembly load directory.
            if (eclipseVersion != null && (eclipseVersion.startsWith("3.2.0") || eclipseVersion.startsWith("3.2.1")))
            {
                result = checkOTMDependencies1();
            }
            else
            {
                result = checkOTMDependencies2();
            }
            
            if (!result) libLoadSuccessful = false;
            else
            {
                String assemblyDir = getAssemblyLoadDirectory();
                // When no load directory can be worked out, nothing is loaded here and the flag
                // stays true, so the library loads below still run.
                if (assemblyDir != null)
                {
                    IPath assemblyPath = new Path(assemblyDir);
                    
                    // An UnsatisfiedLinkError from either load turns the flag false.
                    try{
                        // for dot net core we have to load the ijwhost library 
                        // in order the clrbridge library to be loaded
                        if (IS_DOT_NET_CORE) {
                            System.load(assemblyPath.append(ASSEMBLY_IJWHOST).addFileExtension("dll").toOSString());                                
                        }                        
                        System.load(assemblyPath.append(ASSEMBLY_CLRBRIDGE).addFileExtension("dll").toOSString());
                    }catch (UnsatisfiedLinkError e) { libLoadSuccessful = false; }
                }
            }

            // The bridge library is loaded only in Framework mode; its failure is also printed to
            // standard error and stops the JNI load.
            if (libLoadSuccessful && !IS_DOT_NET_CORE)
            {
                libLoadSuccessful = loadProgressLibrary(OEACB_BRIDGE);
                if (!libLoadSuccessful)
                {
                	System.err.println("Cannot load the " +  OEACB_BRIDGE + " library.");
                }
            }

            if (libLoadSuccessful)
            {
                // The JNI library name is OEACB on Windows, which is "oeacbNetcore" in .NET Core
                // mode and "oeacb" otherwise.
                libLoadSuccessful = loadProgressLibrary(JNI_LIBRARY_NAME);
                if (!libLoadSuccessful)
                {
                	System.err.println("Cannot load the "+ JNI_LIBRARY_NAME +" library.");
                }
            }
            
        }
        return libLoadSuccessful;
    }

    /**
     * Takes the first entry of java.library.path, split on ';', as the startup directory and
     * answers true only if that is an existing directory holding the clrbridge dll.
     */
    private static boolean checkOTMDependencies1()
    {
        String[] items = System.getProperty("java.library.path").split(";");
        String startupDir = null;
        File file = null;
        if (items.length > 0)
        {
            startupDir = items[0];
            file = new File(startupDir);
        }
        
        if (startupDir == null || file == null || !file.exists() || !file.isDirectory())
        {
            return false;
        }

        IPath startupPath = new Path(startupDir);
        file = new File(startupPath.append(ASSEMBLY_CLRBRIDGE).addFileExtension("dll").toOSString());
        if (file.exists() && file.isFile())
        {
            return true;
        }
        return false;
    }
    
    /**
     * Answers true only when the load directory is known and holds four dll files: the clrbridge
     * assembly, the messages assembly, the version-specific NetUI assembly and one more bridge
     * assembly, the same four that installOTMAssemblies copies in both modes.
     */
    private static boolean checkOTMDependencies2()
    {
        boolean result = false;
        String  assemblyDir = getAssemblyLoadDirectory();
        File    f;
        if (assemblyDir != null)
        {
            IPath assemblyPath = new Path(assemblyDir);
            f = new File(assemblyPath.append(ASSEMBLY_CLRBRIDGE).addFileExtension("dll").toOSString());
            if (f.isFile())
            {
                f = new File(assemblyPath.append(ASSEMBLY_PROMSGS).addFileExtension("dll").toOSString());
                if (f.isFile())
                {
                    f = new File(assemblyPath.append(ASSEMBLY_CLRAPI).addFileExtension("dll").toOSString());
                    if (f.isFile())
                    {
                    	f = new File(assemblyPath.append("Progress.Telerik").addFileExtension("dll").toOSString());
                        
                        if (f.isFile())
                        {
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /*
     * The assembly load cache directory is:
     * <osgi.configuration.area>/org.eclipse.osgi/bundles/bundleId/1/.cp
     */
    public static String getAssemblyLoadDirectory()
    {
        String dirName = null;
        // Returns null when the osgi.configuration.area property is unset; otherwise a directory
        // name is built under it whether or not that directory exists.
        String osgiConfigurationDir = System.getProperty("osgi.configuration.area");
        if (osgiConfigurationDir != null)
        {
            // Drops the six-character "file:/" prefix, so "file:/C:/cfg/" becomes "C:/cfg/"; other
            // forms are used as they are.
            if (osgiConfigurationDir.startsWith("file:/"))
            {
                osgiConfigurationDir = osgiConfigurationDir.substring(6);
            }           
            // The SWT fragment is chosen by 32- or 64-bit Windows, and its bundle id names the
            // cache directory, so id 42 gives ".../org.eclipse.osgi/bundles/42/1/.cp". The id is
            // stored in OTMNCProperties so it is still known when the bundle can't be found.
            String swtBundleName = PlatformUtil.isWindows32Platform() ? "org.eclipse.swt.win32.win32.x86" : "org.eclipse.swt.win32.win32.x86_64";
            Bundle bundle = Platform.getBundle(swtBundleName);
            if (bundle != null)
            {
                OTMNCProperties.setBundleId(Long.toString(bundle.getBundleId()));
                dirName = osgiConfigurationDir +  "/org.eclipse.osgi/bundles/" +  Long.toString(bundle.getBundleId()) +  "/1/.cp";
            }
            else{
                // the SWT bundle is not found: use the stored bundle id
                dirName = osgiConfigurationDir +  "/org.eclipse.osgi/bundles/" + OTMNCProperties.getBundleId() +  "/1/.cp";
            }

        }
        return dirName;
    }
    
    /*
     * Allows to disable/enable the library.
     */
    public static void setIsAvailable(boolean isLibraryAvailable)
    {
        // Overrides the cached outcome; the flag is then non-null, so isAvailable returns it
        // without loading anything.
        libLoadSuccessful = isLibraryAvailable; 
    }

    /*
     * Return the path of the JNI dll
     */
    public static String getJNILibraryPathName() {
        
        // Windows resolves a dll path and other systems a .so path; either can be null when no
        // install is found or its version is too old.
        if (PlatformUtil.isWindowsPlatform()) {
            return getDllPathName(JNI_LIBRARY_NAME);
        }
        else {
            return getSoPathName(JNI_LIBRARY_NAME);                
        }

    }
    
    /**
     * Loads one native library by name and reports success. On Windows it uses the dll path from
     * getDllPathName, else java.library.path. Other systems outside Sun, HP and AIX use the
     * install's library path when the install is new enough, while those three always go through
     * java.library.path. A failure on a Linux-like system gets one retry from the lib32 directory;
     * other failures are logged and give false.
     */
    private static boolean loadProgressLibrary(String libraryName)
    {
        String _osName = System.getProperty("os.name");

        try
        {
            // The version test used here and below accepts a major version above 10, or 10 with a
            // non-zero minor: 10.0 falls back to System.loadLibrary, while 10.1 or 11.0 loads the
            // file from getLibPath.
            if (!(_osName.startsWith("Sun") || (_osName.startsWith("HP")) || (_osName.startsWith("AIX"))))
            {
                if (_osName.startsWith("Windows"))
                {
                    String libPath = getDllPathName(libraryName);
                    if (libPath != null)
                    {
                        System.load(libPath);
                    }
                    else
                    {
                        System.loadLibrary(libraryName);
                    }
                }
                else
                {
                	// PlatformPlugin.getDefault() is used without a null check on this branch, so
                	// the plugin must be running.
                	PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();
                    String version = CorePdtUtil.getDefaultProgressVersion();
                    Proversion proversion = platformSupport.getProversion(version);
                    String prodir = (proversion != null) ? proversion.getDLC().toString() : null;
                    if (prodir != null && !prodir.equals("") 
                    		&& (proversion.getMajorVersion() > 10 
                    			|| (proversion.getMajorVersion() == 10 && proversion.getMinorVersion() != 0)))
                    {
                       	String soPath = proversion.getLibPath(libraryName + ".so").toOSString();
                       	System.load(soPath);
                    }
                    else
                    {
                        System.loadLibrary(libraryName);
                    }
                }
            }
            else
            {
                // On these systems the name is looked up on java.library.path, with one more
                // attempt if the first throws; a second failure reaches the outer handler.
                try
                {
                    System.loadLibrary(libraryName);
                }
                catch (UnsatisfiedLinkError ule)
                {
                    System.loadLibrary(libraryName);
                }
            }
        }
        catch (UnsatisfiedLinkError ule)
        {
    		// check if we are on linux
    		if ((_osName.toLowerCase().indexOf("nux")) >= 0 ||
    			(_osName.toLowerCase().indexOf("nix")) >= 0)
    		{
    			// The retry applies the same version test but builds the path from the
    			// Proversion's getDLC() plus lib32 and "<name>.so"; a failure there is logged and
    			// gives false.
    			try
    	        {
    				PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();
                    String version = CorePdtUtil.getDefaultProgressVersion();
                    Proversion proversion = platformSupport.getProversion(version);
                    String prodir = (proversion != null) ? proversion.getDLC().toString() : null;
                    if (prodir != null && !prodir.equals("") 
                    		&& (proversion.getMajorVersion() > 10 
                    			|| (proversion.getMajorVersion() == 10 && proversion.getMinorVersion() != 0)))
                    {
                        // retry from the lib32 directory
                       	String soPath = proversion.getDLC().append("lib32").append(libraryName + ".so").toOSString();
                       	System.load(soPath);
                    }
                    else
                    {
                        System.loadLibrary(libraryName);
                    }
    	        }
    			catch (UnsatisfiedLinkError e)
    			{
    				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
    		        return false;
    			}
    		}
    		else
    		{
    			OECommonServicesPlugin.log(ule, "com.daltelin.pdt.core");
    	        return false;
    		}
        }
        return true;
    }

    public IPath getDotNetFrameworkDirectory()
    {
        // Null unless initialize parsed the mscorlib display name.
        return framework_directory;
    }
    
    /**
     * Copies the assemblies needed by OTM into the assembly load directory
     */
    private static void installOTMAssemblies()
    {
        // Nothing is copied without assembly support.
        if (!ASSEMBLY_SUPPORT) return;
        //For Eclipse 3.2.0 or 3.2.1, we do not need to install the OTMAssemblies.
        String eclipseVersion = CoreUtil.getEclipseVersion();
        if (eclipseVersion != null && (eclipseVersion.startsWith("3.2.0") || eclipseVersion.startsWith("3.2.1")))
        {
            return;
        }

        // The load directory is created when missing; each file is then handed to installAssembly,
        // which skips it when the source is absent or unchanged.
        String dirName = getAssemblyLoadDirectory();
        if (dirName != null)
        {
            File test = new File(dirName);
            if (!test.exists())
            {
                test.mkdirs();
            }
            IPath installDir = new Path(dirName);
            IPath path;
            
            // Four assemblies are copied in both modes, the same four checkOTMDependencies2 looks
            // for; the messages assembly's source name carries a dotnetmsgs folder prefix.
            path = installDir.append(ASSEMBLY_CLRBRIDGE).addFileExtension("dll");
            installAssembly(ASSEMBLY_CLRBRIDGE, path.toOSString());
            
            path = installDir.append(ASSEMBLY_PROMSGS).addFileExtension("dll");
            installAssembly("dotnetmsgs/" + ASSEMBLY_PROMSGS, path.toOSString());
            
            path = installDir.append(ASSEMBLY_CLRAPI).addFileExtension("dll");
            installAssembly(ASSEMBLY_CLRAPI, path.toOSString());
            
            path = installDir.append("Progress.Telerik").addFileExtension("dll");
            installAssembly("Progress.Telerik", path.toOSString());
            // .NET Core mode also copies Ijwhost, the NetUI common assembly, the JNI library, the
            // runtime config and the loader; getDllPathName gives the runtime config a .json
            // source because its name contains ".runtimeconfig".
            if (IS_DOT_NET_CORE) {
                path = installDir.append(ASSEMBLY_IJWHOST).addFileExtension("dll");
                installAssembly(ASSEMBLY_IJWHOST, path.toOSString());
                
                path = installDir.append(ASSEMBLY_PRGS_NET_UI_CMN).addFileExtension("dll");
                installAssembly(ASSEMBLY_PRGS_NET_UI_CMN, path.toOSString());
                
                path = installDir.append(JNI_LIBRARY_NAME).addFileExtension("dll");
                installAssembly(JNI_LIBRARY_NAME, path.toOSString());
                
                path = installDir.append(PRGS_CLRBRIDGE_NETCORE_RUNTIMECONFIG).addFileExtension("json");
                installAssembly(PRGS_CLRBRIDGE_NETCORE_RUNTIMECONFIG, path.toOSString());
                
                path = installDir.append(ASSEMBLY_PRGS_LOADER_NET_CORE).addFileExtension("dll");
                installAssembly(ASSEMBLY_PRGS_LOADER_NET_CORE, path.toOSString());
            }
        }
    }

    /**
     * Install an assembly to the given target path
     * @param dllName
     * @param targetPath
     */
    public static void installAssembly(String dllName, String targetPath)
    {
        // The source comes from getDllPathName and can be null, in which case nothing is copied.
        String libraryPathName = getDllPathName(dllName);
        File srcFile = (libraryPathName != null) ? new File(libraryPathName) : null;
        File targetFile = new File(targetPath);
        // Copies only when the timestamps differ and then gives the copy the source's time, so an
        // unchanged source is not copied again at the next start; a missing target reports time 0
        // and so is copied.
        if (srcFile != null && srcFile.exists() && targetFile.lastModified() != srcFile.lastModified())
        {
            OSFile.fileCopy(libraryPathName, targetPath);
            targetFile.setLastModified(srcFile.lastModified());
        }
    }

    /**
     * Return the path of a dll file
     * @param dllName
     * @return the path, or null if it cannot be determined
     */
    public static String getDllPathName(String dllName)
    {
        String path = null;

        // Framework mode asks the default version's Proversion for the dll under its executable
        // path, and only for installs passing the version test (major above 10, or 10 with a
        // non-zero minor); otherwise the result is null.
        if (!IS_DOT_NET_CORE) {
            PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();
            String version = CorePdtUtil.getDefaultProgressVersion();
            Proversion proversion = platformSupport.getProversion(version);
            String prodir = (proversion != null) ? proversion.getDLC().toString() : null;
            if (prodir != null && !prodir.equals("") 
                    && (proversion.getMajorVersion() > 10 
                            || (proversion.getMajorVersion() == 10 && proversion.getMinorVersion() != 0)))
            {
                path = proversion.getExePath(dllName + ".dll").toOSString();            
            }
        }
        else {
            // .NET Core mode builds the path from the directory in OTMNCProperties: directory D
            // and name "X" give "D//bin//X.dll", and a name containing ".runtimeconfig" gets
            // ".json" instead of ".dll".
            String prodir = OTMNCProperties.getDLC();
            if (prodir != null && !prodir.equals("")) 
            {
                String  bin =  prodir + "//bin//";
                if (dllName.contains(".runtimeconfig")){
                    path = bin + dllName + ".json";
                }
                else {
                    path =  bin + dllName + ".dll";                                    
                }

            }
        }
        return path;
    }

    /**
     * Return the path of a so file
     */
    public static String getSoPathName(String soName)
    {
        String path = null;

        // Uses the same version test as the Framework branch of getDllPathName, resolving
        // "<name>.so" through the executable path; the result is null for unknown or older
        // installs.
        PlatformSupport platformSupport = PlatformPlugin.getDefault().getPlatformSupport();
        String version = CorePdtUtil.getDefaultProgressVersion();
        Proversion proversion = platformSupport.getProversion(version);
        String prodir = (proversion != null) ? proversion.getDLC().toString() : null;
        if (prodir != null && !prodir.equals("") 
                && (proversion.getMajorVersion() > 10 
                        || (proversion.getMajorVersion() == 10 && proversion.getMinorVersion() != 0)))
        {
            path = proversion.getExePath(soName + ".so").toOSString();            
        }
        return path;
    }
    
    
    public static String[] getCoreAssemblies()
    {
        // Returns the array itself, not a copy, so every caller shares it and a change to one
        // element is seen by all.
        return CORE_ASSEMBLIES;
    }
    
    /* =========================================================================
     * Pooling strings which represent symbols.
     * The input symbol is checked against a symbol pool, and a unique 
     * instance is returned, so that strings representing the same symbol 
     * share the same string instance.
     * =========================================================================
     */

    /**
     * Get a pooled string instance of a class or an interface name.
     *
     * @param typename the name of the class or interface which should be pooled
     * @return a pooled string.
     */
    public static String getOTMTypeNameString(String typename)
    {
        // Null passes through; other names go through NamePool so that equal names share one
        // instance.
        if (typename == null)
            return null;
        return NamePool.getCachedValue(typename);
    }

    /**
     * Get a pooled string instance of a parameter's name.
     *
     * @param name the name of the parameter
     *
     * @return a pooled string.
     */
    public static String getOTMParameterNameString(String name)
    {
        // Same pooling as getOTMTypeNameString; all three pooling methods call the same NamePool
        // method.
        if (name == null)
            return null;

        return NamePool.getCachedValue(name);
    }

    /**
     * Get a pooled string instance of a library's name.
     *
     * @param name the name of the library
     *
     * @return a pooled string.
     */
    public static String getOTMLibraryNameString(String name)
    {
        if (name == null)
            return null;

        return NamePool.getCachedValue(name);
    }
    
    /**
     * Keeps mAssembliesPath and the native setting in step on Windows. The native call is made
     * only when the path really changes, including a change from a path to null, and the field is
     * stored even when no call was needed; without assembly support nothing is stored.
     */
    public synchronized void otmSetAssembliesPath(String assembliesPath)
    {
        if (ASSEMBLY_SUPPORT)
        {
	        if (mAssembliesPath != null) {
				if (!mAssembliesPath.equals(assembliesPath)) {
					setAssembliesPath(assembliesPath);
				}
	        } else if (assembliesPath != null) {
	        	setAssembliesPath(assembliesPath);
	        }
			
			mAssembliesPath = assembliesPath;
        }
    }
    
    public boolean isDynamicBrowsingEnabled()
    {
		return enableDynamicBrowsing ;
    }
    
    public void loadBuiltinTypes(List<String> listOfClasses, List<String> listOfInterfaces)
    {
        // Same native call as getBuiltInTypes, filling the two lists with built-in class and
        // interface names.
        getBuiltInTypes(listOfClasses, listOfInterfaces);
    }
    
    /**
     * Gets the load state of OTM library.
     * @return true if OTM library is loaded.
     */
    public boolean isLibraryLoaded()
    {
        // Unboxes the cached flag, which is non-null once the class is initialized because
        // building the singleton runs isAvailable.
        return libLoadSuccessful.booleanValue();
    }
    
    public ILibraryInfo getProgressLibrary_OpenEdge()
    {
        // Describes the built-in library by its fixed name: the name doubles as a relative path,
        // so the library name is its last segment, the path stays null and the library counts as
        // available.
        return getLibraryInfo(ILibraryInfo.Type.BUILTIN, null, OPENEDGE, null);
    }
    
    /**
     * Carries one r-code class for loadTypes: its name, its r-code file and three flags that
     * default to false and are copied onto the type info. loadTypes reads the private fields
     * directly, which Java allows inside the outer class.
     */
    public static class ClassFileReference
    {
        private String m_className;
        private String m_rCodeFileName;
        
        public ClassFileReference(String className, String rCodeFileName)
        {
            m_className = className;
            m_rCodeFileName = rCodeFileName;
        }

        private boolean m_isFinal = false;
        private boolean m_isAbstract = false;
        private boolean m_isSerializable = false;
        
        public void setIsFinal(boolean value)
        {
            m_isFinal = value;
        }

        public void setIsAbstract(boolean value)
        {
            m_isAbstract = value;
        }

        public void setIsSerializable(boolean value)
        {
            m_isSerializable = value;
        }
    }
    
	public interface IOTMListener
	{
		void handleEvent(OTMEvent event);
	}
	
	/**
	 * Carries one notification: its kind plus the library's kind, name, path and descriptor as
	 * given to the constructor; the fields are set only there and read through getters.
	 */
	public static class OTMEvent
	{
		/**
		 * The enum has package access, so code outside the package can call getType but cannot
		 * name these constants.
		 */
		enum Type
		{
			RESET,
			ADD_LIBRARY,
			REMOVE_LIBRARY,
			LOADTYPES
		}
		
		private Type m_type;
		private ILibraryInfo.Type m_libraryType;
		private String m_libraryName;
		private String m_fullPathName;
		ILibraryInfo m_libraryInfo;
		
		public OTMEvent(Type type, ILibraryInfo.Type libraryType, String libraryName, String fullPathName, ILibraryInfo libraryInfo)
		{
			m_type = type;
			m_libraryType = libraryType;
			m_libraryName = libraryName;
			m_fullPathName = fullPathName;
			m_libraryInfo = libraryInfo;
		}
		
		public Type getType()
		{
			return m_type;
		}
		
		public ILibraryInfo.Type getLibraryType()
		{
			return m_libraryType;
		}
		
		public String getLibraryName()
		{
			return m_libraryName;
		}
		
		public String getFullPathName()
		{
			return m_fullPathName;
		}
		public ILibraryInfo getLibraryInfo()
		{
			return m_libraryInfo;
		}
	}
}
