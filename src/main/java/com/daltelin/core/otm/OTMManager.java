package com.daltelin.core.otm;

import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.ooabl.model.ElementInfoComparator;
import com.daltelin.core.ooabl.model.IElementInfo;
import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.IPackageInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;
import com.daltelin.core.otm.dotnetcore.DotNetCoreClientStub;
import com.daltelin.pdt.core.OECommonLogPref;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.Stats;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.PlatformUtil;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.util.SafeRunnable;

public class OTMManager {

	private static String constructedTypes = "Constructed Types";

	/**
	 * Created before the static block runs, so getInstance() already returns this object when
	 * init() is called from the block.
	 */
	private static final OTMManager otmManager = new OTMManager();

	/**
	 * Marker kept in the type index for names known not to resolve; findType treats it as a cached
	 * miss and returns null. Never handed out to callers.
	 */
	private static final ITypeInfo INVALID_TYPEINFO = new OBTypeInfo(null, "<INVALID_TYPEINFO>");

	protected static final boolean PERF = OECommonLogPref.LOG_PREF;

	private OTM otmNetFramework;
	private DotNetCoreClientStub otmNetCore;
	/**
	 * List of libraries in the OTM
	 */
	private List<ILibraryInfo> listOfLibraryInfo = new ArrayList<ILibraryInfo>();

	/*
	 * List of ALL the types in the OTM. Note that changes to any of the common state of the TypeInfos must be synchronized on listOfTypeInfo
	 */
	private List<ITypeInfo> listOfTypeInfo = new ArrayList<ITypeInfo>();

	/**
	 * Soft reference so the name index can be dropped under memory pressure; findType rebuilds it
	 * from listOfTypeInfo when the reference is null or cleared. Set to null whenever types or
	 * libraries change.
	 */
	private SoftReference<Map<String, ITypeInfo>> m_typeIndex = null;

	/**
	 * Path of the Progress OpenEdge DLC directory. Cached here.
	 */
	private IPath dlcPath;

	/**
	 * The built-in OpenEdge library
	 */
	private ILibraryInfo progressBuiltIn = null;

	/**
	 * The Progress .Net Framework UI assembly library
	 */
	private ILibraryInfo progressClrApi = null;

	/**
	 * The Progress.Telerik assembly library
	 */
	private ILibraryInfo progressTelerikBridge = null;

	/**
	 * The Telerik WinControls UI assembly library
	 */
	private ILibraryInfo telerikWinControlsUI = null;

	private static final String TELERIK_WINCONTROLS_UI_BASE_PATH = "C:\\Windows\\Microsoft.NET\\assembly\\GAC_MSIL\\Telerik.WinControls.UI";

	private static final String ASSEMBLY_TELERIK_WINCONTROLS_UI = "Telerik.WinControls.UI";

	/**
	 * Progress builtin for windows forms
	 */
	private static final String PROGRESS_WINDOWS_FORM = "Progress.Windows.Form";
	/**
	 * Assigned in the static block after init() has run, so it reads false during init() and only
	 * then reflects the Windows check.
	 */
	public static final boolean ASSEMBLY_SUPPORT;

	private String telerikWInControlsUIVersion = "";

	// Directory of the Telerik WinControls UI assembly found in the GAC
	protected String assemblyPrePath = "";

	private ILibraryInfo progressClrNetCoreApi;

	private OBLibraryInfo dynamicTypes;

	private OBLibraryInfo dynamicTypesNetCore;

	private List<OTM.IOTMListener> m_listeners;

	static {
		// init() runs while the class is still initializing, so ASSEMBLY_SUPPORT is still false
		// here; code reached from init() must use OTM.ASSEMBLY_SUPPORT, not this class's flag.
		getInstance().init();

		ASSEMBLY_SUPPORT = PlatformUtil.isWindowsPlatform();
	}

	/**
	 * Marks the threads currently delivering an OTM event, so only nested sends on the same
	 * thread are inhibited.
	 */
	private final ThreadLocal<Boolean> m_sendingOnThread = new ThreadLocal<Boolean>();

	/**
	 * Flag to enable dynamic assembly browsing (in the event a type is not initialized correctly)
	 */
	private boolean enableDynamicBrowsing = false;

	public static OTMManager getInstance() {
		return otmManager;
	}

	private OTMManager() {
	}

	/**
	 * Order matters: the built-in OpenEdge and NetUI libraries are registered before the core .NET
	 * assemblies and Telerik; Progress.Windows.Form is preloaded last on its own thread so startup
	 * is not blocked on its members.
	 */
	private void init() {
		m_listeners = Collections.synchronizedList(new ArrayList<OTM.IOTMListener>());

		otmNetFramework = OTM.getInstance();
		// Without a running workbench the .NET Core stub is never created, and NETCORE paths in
		// this class other than isAvailable call methods on a null otmNetCore.
		if (PlatformPlugin.getDefault() != null) {
			this.otmNetCore = DotNetCoreClientStub.getInstance();
		} else {
			OECommonServicesPlugin.log("com.daltelin.pdt.core",
					".Net Core JVM Process was not initialized as Workbench was not running",
					20040);
		}

		if (OTM.isAvailable() && OTM.ASSEMBLY_SUPPORT) {
			loadProgressBuiltIns();
			loadAutomaticallyLoadedAssembly(OTM.getCoreAssemblies());
			loadTelerikAssemblies();
			loadProgressWinForms();
		}
	}

	private void loadProgressWinForms() {
		// preloadType is synchronized on this manager, so this thread waits on any other
		// synchronized call in progress.
		Thread t = new Thread(() -> preloadType(PROGRESS_WINDOWS_FORM));
		t.setName("OTM preload thread");
		t.start();

	}

	/**
	 * Loads the assemblies that would be likely that required by the user
	 * 
	 * @param assemblies list of automatically loaded assembly libraries.
	 */
	public void loadAutomaticallyLoadedAssembly(String[] assemblies) {
		// A null framework directory means no core assemblies are loaded at all.
		IPath frameworkDirectory = this.otmNetFramework.getDotNetFrameworkDirectory();

		if (frameworkDirectory != null) {

			for (String assembly : assemblies) {
				preloadTypes(getLibraryInfo(ILibraryInfo.Type.ASSEMBLY, null,
						frameworkDirectory.append(assembly + ".dll").toOSString(), null, DotNetVersion.NETFRAMEWORK));
			}
		}
	}

	private void loadProgressBuiltIns() {
		preloadTypes(getProgressLibrary_OpenEdge());
		if (OTM.ASSEMBLY_SUPPORT) {
			preloadTypes(getProgressLibrary_ProgressNetUI(false));
			preloadTypes(getProgressLibrary_ProgressNetUI(true));
		}
	}

	private void loadTelerikAssemblies() {

		if ((OECommonServicesPlugin.getDefault() != null)) {

			telerikWInControlsUIVersion = OECommonServicesPlugin.getDefault().getTelerikWinFormsVersion();

			getLibrary_TelerikWinControlsUI();

			getProgressLibrary_ProgressTelerik();
		}
	}

	/**
	 * Gets the Openedge Library
	 * 
	 * @return ILibraryInfo returns the details of Openedge Library
	 */
	public ILibraryInfo getProgressLibrary_OpenEdge() {
		progressBuiltIn = getLibraryInfo(ILibraryInfo.Type.BUILTIN, null, "OpenEdge", null);
		return progressBuiltIn;
	}

	/**
	 * Gets the Progress NetUI library
	 * 
	 * @return ILibraryInfo returns the details of Progress NetUI Information
	 */
	public ILibraryInfo getProgressLibrary_ProgressNetUI(DotNetVersion dotNetVersion) {
		boolean isDotNetCore = isDotNetCore(dotNetVersion);
		return getProgressLibrary_ProgressNetUI(isDotNetCore);
	}

	/**
	 * Gets the Progress Built Ins library
	 * 
	 * @return ILibraryInfo returns the details of Progress Built Ins Information
	 */
	public ILibraryInfo getProgressBuiltIn() {
		return progressBuiltIn;
	}

	/**
	 * Gets the Progress ClRApi Info library
	 * 
	 * @return ILibraryInfo returns the details of Progress NetUI Information
	 */
	public ILibraryInfo getProgressClrApi(DotNetVersion dotNetVersion) {

		if (!isDotNetCore(dotNetVersion)) {
			return progressClrApi;
		} else
			return progressClrNetCoreApi;
	}

	/**
	 * Gets the PackageINfo
	 * 
	 * @return IPackageInfo
	 */
	public IPackageInfo getPackageInfo(ILibraryInfo libraryInfo, String packageName) {
		return new OBPackageInfo(libraryInfo, packageName);
	}

	/**
	 * Gets the NetUI library
	 * 
	 * @return ILibraryInfo returns the details of ProgressNetUI library
	 */
	public ILibraryInfo getProgressLibrary_ProgressNetUI(boolean isNetCore) {
		// Fills dlcPath on first use; the paths below are built from it.
		getDLC();

		if (!isNetCore) {
			progressClrApi = getLibraryInfo(ILibraryInfo.Type.ASSEMBLY, OTM.ASSEMBLY_CLRAPI,
					dlcPath.append("bin").append(OTM.ASSEMBLY_CLRAPI + ".dll").toOSString(), null);
			return progressClrApi;
		} else {
			progressClrNetCoreApi = getLibraryInfo(ILibraryInfo.Type.ASSEMBLY, "Progress.NetUI.NetCore",
					dlcPath.append("bin").append("Progress.NetUI.NetCore.dll").toOSString(), null, DotNetVersion.NETCORE);
			return progressClrNetCoreApi;
		}
	}

	/**
	 * Gets the Progress.Telerik library
	 * 
	 * @return ILibraryInfo returns the details of Progress.Telerik library
	 */
	public ILibraryInfo getProgressLibrary_ProgressTelerik() {
		// A cached library is reused only while it reports itself available; otherwise it is
		// looked up again.
		if (progressTelerikBridge != null && progressTelerikBridge.isAvailable())
			return progressTelerikBridge;

		getDLC();
		progressTelerikBridge = getLibraryInfo(ILibraryInfo.Type.ASSEMBLY, "Progress.Telerik",
				dlcPath.append("bin").append("Progress.Telerik.dll").toOSString(), null);

		return progressTelerikBridge;

	}

	// TODO: assembly paths should not be hard coded - this should come from user preferences
	/**
	 * Gets the Telerik WinControls UI library
	 * 
	 * @return ILibraryInfo returns the details of TelerikWinControls library
	 */
	public ILibraryInfo getLibrary_TelerikWinControlsUI() {

		// Same reuse rule as for Progress.Telerik: rebuilt when missing or unavailable.
		if (telerikWinControlsUI != null && telerikWinControlsUI.isAvailable())
			return telerikWinControlsUI;

		try {
			boolean folderExist = (new File(TELERIK_WINCONTROLS_UI_BASE_PATH)).exists();
			if (folderExist)
				Files.walkFileTree(Paths.get(TELERIK_WINCONTROLS_UI_BASE_PATH),
						new SimpleFileVisitor<Path>() {
							@Override
							public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {

								// Walks the GAC folder and keeps the first directory, visited
								// after its contents, whose name contains the configured version.
								// An empty version string matches every name, so the first
								// directory finished wins.
								if (dir.getFileName().toString().contains(telerikWInControlsUIVersion)) {
									assemblyPrePath = dir.toAbsolutePath().toString();
									return FileVisitResult.TERMINATE;
								} else {
									return FileVisitResult.CONTINUE;
								}
							}
						});
		} catch (IOException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.core",
                    "Problem occured in finding the Telerik Assembly '" + ASSEMBLY_TELERIK_WINCONTROLS_UI + "'");
		}

		// If nothing was found, assemblyPrePath keeps its earlier value, which is empty on first
		// use, and the library path becomes just the assembly file name.
		org.eclipse.core.runtime.Path path = new org.eclipse.core.runtime.Path(assemblyPrePath);
		telerikWinControlsUI = getLibraryInfo(ILibraryInfo.Type.ASSEMBLY, ASSEMBLY_TELERIK_WINCONTROLS_UI,
				path.append(ASSEMBLY_TELERIK_WINCONTROLS_UI + ".dll").toOSString(), null);
		return telerikWinControlsUI;
	}

	/**
	 * Loads any *.R files from the Progress ABL base runtime library if present in the PROPATH
	 * 
	 * @param classes
	 * @param interfaces
	 */
	public void loadBuiltinTypes(List<String> classes, List<String> interfaces) {
		otmNetFramework.loadBuiltinTypes(classes, interfaces);
	}

	/**
	 * Returns the local assembly name of the given .Net assembly
	 * 
	 * @param dllPath path to assembly
	 * @return the name of the assembly
	 */
	public String getAssemblyName(String dllPath, DotNetVersion dotNetVersion) {

		if (isDotNetCore(dotNetVersion))
			return otmNetCore.getAssemblyName(dllPath);
		else
			return otmNetFramework.getAssemblyName(dllPath);
	}

	/**
	 * Indicates whether assembly is to be referred using .net core version or .net runtime version
	 * 
	 * @param dotNetVersion .net version
	 * @return true if .net core , false otherwise.
	 */

	private boolean isDotNetCore(DotNetVersion dotNetVersion) {
		if (DotNetVersion.NETCORE == dotNetVersion)
			return true;
		return false;
	}

	/**
	 * Validates the given assembly.
	 * 
	 * @param name assembly name
	 * @param assembliesPath path
	 * @return false if the assembly fails validation
	 */
	public synchronized boolean validateAssembly(String name, IPath assembliesPath, DotNetVersion dotNetVersion)
	{
		if (isDotNetCore(dotNetVersion))
			return otmNetCore.validateAssembly(name, assembliesPath);
		else
			return otmNetFramework.validateAssembly(name, assembliesPath);
	}

	/** Used to add/register new Library to the TM */
	private void addLibrary(ILibraryInfo libraryInfo) {
		listOfLibraryInfo.add(libraryInfo);
	}

	/**
	 * Find a loaded library rooted from Progrees OTM
	 * 
	 * @param name library name to find
	 * @return the library found by name or null if not loaded in OTM
	 */
	public ILibraryInfo findLibrary(String name, int identityHashCode) {
		// Lookups lock listOfLibraryInfo because getLibraryInfo and removeLibrary change it under
		// the same lock.
		synchronized (listOfLibraryInfo) {
			for (ILibraryInfo libraryInfo : listOfLibraryInfo) {
				if (libraryInfo.getName().equals(name)) {
					// An identity hash of 0 means "any object with this name": the first match is
					// returned.
					if (identityHashCode == 0)
						return libraryInfo;
					if (System.identityHashCode(libraryInfo) == identityHashCode)
						return libraryInfo;
				}
			}
			return null;
		}
	}

	/**
	 * Callers must hold the listOfLibraryInfo lock; this scan does not take it. Matching uses
	 * equals, so an equal library from the back end is deduplicated against the stored one.
	 */
	private ILibraryInfo findLibrary(ILibraryInfo libraryInfo) {
		for (ILibraryInfo element : listOfLibraryInfo) {
			if (element.equals(libraryInfo)) {
				return element;
			}
		}
		return null;
	}

	public IElementInfo findElement(int type, String name, int identityHashCode) {
		// 0: library, 4: package, 6: type
		switch (type) {
		case 0:
			return findLibrary(name, identityHashCode);
		case 4:
			return findPackage(name, identityHashCode);
		case 6:
			return findType(name, identityHashCode);
		}
		return null;
	}

	public IPackageInfo findPackage(String name, int identityHashCode) {
		synchronized (listOfLibraryInfo) {

			for (ILibraryInfo libraryInfo : listOfLibraryInfo) {
				for (IPackageInfo packageInfo : libraryInfo.getPackages()) {
					if (packageInfo.getName().equals(name)) {
						if (identityHashCode == 0)
							return packageInfo;
						if (System.identityHashCode(packageInfo) == identityHashCode)
							return packageInfo;
					}
				}
			}
			return null;
		}
	}

	/**
	 * Finds a TypeInfo by the given name (ABL, Ugen or Java) by searching for the name through all the loaded libraries
	 * in the OTM.
	 * 
	 * @param typeName ABL, Java or UGen name
	 */
	public ITypeInfo findType(String typeName) {
		return findType(typeName, 0);
	}

	/**
	 * Finds a TypeInfo by the given name (ABL, Ugen or Java) by searching for the name through all the loaded libraries
	 * in the OTM.
	 * 
	 * @param typeName           ABL, Java or UGen name
	 * @param identityHashedCode when not 0 then the match must correspond to the given hash code of the ITypeInfo
	 */
	public ITypeInfo findType(String typeName, int identityHashedCode) {

		// Take one strong reference to the index first, since the soft reference may be cleared
		// between a check and a later get().
		Map<String, ITypeInfo> typeIndex = null;
		if (m_typeIndex != null)
			typeIndex = m_typeIndex.get();
		if (typeIndex == null) {
			typeIndex = getTypeIndex();
			m_typeIndex = new SoftReference<Map<String, ITypeInfo>>(typeIndex);
		}

		// I. Look-up in the type index
		ITypeInfo typeInfo = typeIndex.get(typeName);

		// A hit in the index that does not match a non-zero identity hash falls through to the
		// linear scans, because the index keeps only the last type put under each name.
		if (typeInfo != null) {
			if (typeInfo == INVALID_TYPEINFO)
				return null;
			if (identityHashedCode == 0)
				return typeInfo;
			else if (System.identityHashCode(typeInfo) == identityHashedCode)
				return typeInfo;
		}

		// II. Match on the full dot notation, or the ABL name, and return either the first or matching IHC
		synchronized (listOfTypeInfo) {
			int cnt = 0;
			for (ITypeInfo element : listOfTypeInfo) {
				if (element.getName().equals(typeName)) {
					cnt++;
					if (identityHashedCode == 0) {
						// The index was missing this name or held another object, so it is dropped
						// and rebuilt on the next call.
						m_typeIndex = null;
						return element;
					} else if (System.identityHashCode(element) == identityHashedCode) {
						// When the matching object is the first of that name, the index may hold a
						// later duplicate instead, so it is dropped; a later match keeps the index
						// as is.
						if (cnt == 1)
							m_typeIndex = null;
						return element;
					}
				}
			}
		}

		// III. If Still nothing found, look at the entire known set of types, only
		// loading those libraries that haven't already been loaded
		synchronized (listOfLibraryInfo) {
			for (ILibraryInfo info : listOfLibraryInfo) {
				if (info instanceof OBLibraryInfo) {
					OBLibraryInfo library = (OBLibraryInfo) info;
					List<ITypeInfo> types = library.getListTypes();
					// Only libraries whose type list was never built are loaded and scanned here;
					// libraries already loaded were covered by the scan of listOfTypeInfo above.
					if (types == null) {
						preloadTypes(library);
						types = library.getListTypes();
						synchronized (types)
						{
							int cnt = 0;
							for (ITypeInfo ti : types) {
								if (ti.getName().equals(typeName)) {
									cnt++;
									if (identityHashedCode == 0) 
									{
										m_typeIndex = null;
										return ti;
									}
									else if (System.identityHashCode(ti) == identityHashedCode) 
									{
										if (cnt == 1)
											m_typeIndex = null;
										return ti;
									}
								}
							}
						}
					}
				}
			}
		}

		// Records the miss so the next lookup of the same name returns null without the scans. The
		// entry goes away when the index is rebuilt, for example after a library is added.
		typeIndex.put(typeName, INVALID_TYPEINFO);

		return null;
	}

	/**
	 * Return the OBLibraryInfo that will contain the dynamically generated generic types
	 * 
	 * @return the OBLibraryInfo that will contain the dynamically generated generic types
	 */
	public synchronized ILibraryInfo getDynamicLibrary() {
		if (dynamicTypes == null) {
			dynamicTypes = new OBLibraryInfo(ILibraryInfo.Type.DYNAMIC, constructedTypes, constructedTypes, null);
			dynamicTypes.initTypes();
			dynamicTypes.setDotNetVersion(DotNetVersion.NETFRAMEWORK);
		}
		return dynamicTypes;
	}

	public synchronized ILibraryInfo getDynamicLibraryForNetCore() {
		if (dynamicTypesNetCore == null) {
			dynamicTypesNetCore = new OBLibraryInfo(ILibraryInfo.Type.DYNAMIC, constructedTypes, constructedTypes,
					null);
			dynamicTypesNetCore.setDotNetVersion(DotNetVersion.NETCORE);
			dynamicTypesNetCore.initTypes();
		}
		return dynamicTypesNetCore;
	}

	/**
	 * Return the OBLibraryInfo that will contain the dynamically generated generic types
	 * 
	 * @return the OBLibraryInfo that will contain the dynamically generated generic types
	 */
	private ILibraryInfo getDynamicLibrary(DotNetVersion dotNetVersion) {
		return isDotNetCore(dotNetVersion) ? getDynamicLibraryForNetCore() : getDynamicLibrary();
	}

	/**
	 * Loads a ITypeInfo object for the given .Net runtime type or generic type. If the types do not come from the
	 * currently loaded libraries in the OTM then an attempt will be made to load the types directly by the runtime.
	 * These types are not visible to the user or the build path etc but are required to let the VM work with
	 * dynamically created parameterized types (generics).
	 * 
	 * @param typeName      A ABL type name denoting a parameterized type, a .Net generic type string or a .Net runtime type
	 * @param dotnetVersion .net version used by the type
	 * @return TypeInfo corresponding to the given type info, or null if not loaded
	 */
	public ITypeInfo getConstructedType(String typeName, DotNetVersion dotnetVersion) {
		OBLibraryInfo dynamicLib = (OBLibraryInfo) getDynamicLibrary(dotnetVersion);

		// Types already built in the dynamic library are matched on display name, which for
		// generics is the ABL form set further down, or on their .NET name.
		for (ITypeInfo typeInfo : dynamicLib.getTypes()) {
			if (typeInfo.getDisplayName().equals(typeName) || typeInfo.getName().equals(typeName)) {
				return typeInfo;
			}
		}

		boolean isTypeInfoLoaded;
		String displayName = null;
		boolean isConstructedType = false;
		// An ABL name with angle brackets is converted to the .NET generic name before loading;
		// the type is then stored under the .NET name and shown under the ABL name.
		if (typeName.indexOf('<') != -1) {
			IDataType typeNameDesc = OTMUtil.parseABLTypeName(typeName);
			if (typeNameDesc == null)
				return null;
			String dotNetName = typeNameDesc.getDotNetName();
			int result = loadGenericType(dotNetName, dotnetVersion);
			// The back end reports success with 0; any other value is treated as not loaded.
			if (result == 0)
				isTypeInfoLoaded = true;
			else
				isTypeInfoLoaded = false;
			isConstructedType = true;
			displayName = typeName;
			typeName = dotNetName;
		} else if (typeName.indexOf("[[") != -1) {
			int result = loadGenericType(typeName, dotnetVersion);
			if (result == 0)
				isTypeInfoLoaded = true;
			else
				isTypeInfoLoaded = false;
			isConstructedType = true;
			IDataType typeNameDesc = OTMUtil.parseDotNetTypeName(typeName);
			if (typeNameDesc != null) {
				displayName = typeNameDesc.getABLName(false);
			}
		} else {
			// if not ALREADY in the TypeInfo list search for the given type, if not found
			// load the type explicitely
			ITypeInfo typeInfo = findType(typeName);
			if (typeInfo != null)
				return typeInfo;
			else
				isTypeInfoLoaded = loadAssemblyType(typeName, dotnetVersion);
		}

		if (isTypeInfoLoaded) {
			OBTypeInfo typeInfo = new OBTypeInfo(dynamicLib, typeName);
			if (isConstructedType) {
				if (typeInfo.getMembers().length == 0) {
					// a constructed type without members is dropped when its generic definition has members
					ITypeInfo typeInfo2 = findType(typeName.substring(0, typeName.indexOf('[')));
					if (typeInfo2 != null && typeInfo2.getMembers().length > 0)
						return null;
				}
				typeInfo.setIsConstructedType(true);
			}
			if (displayName != null) {
				typeInfo.setDisplayName(displayName);
			}
			dynamicLib.addType(typeInfo);
			// Member details are pulled only for .NET Framework types here; NETCORE constructed
			// types are added without that call.
			if (!isDotNetCore(dotnetVersion))
				getTypeInfo(typeInfo);
			// The library's cache is cleared after adding so its views include the new type.
			dynamicLib.clearCache();
			return typeInfo;
		} else {
			return null;
		}
	}

	private void getTypeInfo(OBTypeInfo typeInfo) {
		DotNetVersion netVersion = typeInfo.getLibraryInfo().getDotNetVersion();
		if (isDotNetCore(netVersion))
			otmNetCore.getTypeInfo(typeInfo);
		else
			otmNetFramework.getTypeInfo(typeInfo);
	}

	/**
	 * This method is responsible for loading the .Net assembly type
	 * 
	 * @param typeName  Name of the type
	 * @param dotNetVer version of the dot Net
	 */
	private boolean loadAssemblyType(String typeName, DotNetVersion dotNetVer) {
		if (isDotNetCore(dotNetVer))
			return otmNetCore.loadAssemblyType(typeName);
		else
			return otmNetFramework.loadAssemblyType(typeName);
	}

	/**
	 * This method is responsible for loading the .Net generic type
	 * 
	 * @param typeName  Name of the type
	 * @param dotNetVer version of the dot Net
	 */
	private int loadGenericType(String typeName, DotNetVersion dotNetVer) {
		if (isDotNetCore(dotNetVer))
			return otmNetCore.loadGenericType(typeName);
		else
			return otmNetFramework.loadGenericType(typeName);
	}

	/**
	 * Loads the members information for the given type
	 * 
	 * @param typeInfo
	 */
	public void loadMembers(OBTypeInfo typeInfo) {
		DotNetVersion dotNetVer = typeInfo.getLibraryInfo().getDotNetVersion();
		if (isDotNetCore(dotNetVer))
			otmNetCore.loadMembers(typeInfo);
		else
			otmNetFramework.loadMembers(typeInfo);
	}

	protected boolean loadTypeInfo(OBTypeInfo typeInfo) {
		boolean isTypeInfoLoaded = true;

		ILibraryInfo libraryInfo = typeInfo.getLibraryInfo();
		switch (libraryInfo.getLibraryType()) {

		case BUILTIN:
			getTypeInfo(typeInfo);
			break;
		case ASSEMBLY:
			// Only assembly types can fail to load; every other library kind reports true.
			isTypeInfoLoaded = loadAssemblyType(typeInfo.getName(), typeInfo.getLibraryInfo().getDotNetVersion());
			if (isTypeInfoLoaded)
				getTypeInfo(typeInfo);
			break;
		case PROCEDURE_LIBRARY:
			getTypeInfo(typeInfo);
			break;
		case PATH_ENTRY:
			getTypeInfo(typeInfo);
			break;
		case DYNAMIC:
			break;
		default:
			break;
		}
		return isTypeInfoLoaded;
	}

	private ITypeInfo getType(String typeName, DotNetVersion dotNetVersion) {
		ITypeInfo type;
		// A backtick marks a .NET generic arity such as `1, so the name goes through
		// constructed-type loading instead of plain lookup.
		if (typeName.indexOf('`') != -1) // as `N ==> generic type
		{
			type = getConstructedType(typeName, dotNetVersion); 
		}
		else
		{
			type = findType(typeName);
		}
		return type;
	}

	public void getBaseType(OBTypeInfo typeInfo) {
		DotNetVersion dotNetVersion = typeInfo.getLibraryInfo().getDotNetVersion();
		String baseTypeName = typeInfo.getBaseTypeName();
		ITypeInfo baseType = getType(baseTypeName, dotNetVersion);
		typeInfo.setBaseType(baseType);
	}

	public void getInterfaces(OBTypeInfo typeInfo) {
		DotNetVersion dotNetVersion = typeInfo.getLibraryInfo().getDotNetVersion();
		String[] interfaceNames = typeInfo.getInterfaceNames();
		// Interfaces that fail to resolve are skipped; the base type, by contrast, is set even
		// when null.
		for (String typeName : interfaceNames) {
			ITypeInfo type = getType(typeName, dotNetVersion);
			if (type != null)
				typeInfo.addInterface(type);
		}
	}

	/**
	 * Pre-loads the type in the event that this is a dot-notation type name and its required for code insight. This
	 * methods looks for the type and loads its members.
	 * 
	 * @param typeName
	 */
	public synchronized void preloadType(String typeName) {
		try {
			// Timing is taken only when the performance log preference is on.
			long n = 0L;
			if (PERF)
				n = System.nanoTime();

			ITypeInfo typeInfo = findType(typeName);
			if (typeInfo != null) {
				// Locks the type itself while forcing its members to load, so two loaders do not
				// fill the same type at once.
				synchronized (typeInfo) {
					typeInfo.getMembers(true);
				}
			}
			if (PERF) {
				final long ts = System.nanoTime();
				Stats.log(Stats.Activity.OTM_PRELD, (ts - n), ts, typeName);
			}
		} catch (Exception e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		}
	}

	private synchronized IPath getDLC() {
		if (dlcPath == null) {
			dlcPath = otmNetFramework.getDLC();
		}
		return dlcPath;
	}

	public ILibraryInfo getLibraryInfo(ILibraryInfo.Type resourceType, String name, IPath assembliesPath) {
		return getLibraryInfo(resourceType, null, name, assembliesPath);
	}

	public ILibraryInfo getLibraryInfo(ILibraryInfo.Type resourceType, String resourceName, String name,
			IPath assembliesPath) {
		return getLibraryInfo(resourceType, resourceName, name, assembliesPath, DotNetVersion.NETFRAMEWORK);
	}

	/**
	 * Creates the library info for the given resource and registers it in the OTM if not yet known.
	 * 
	 * @param resourceType
	 * @param resourceName
	 * @param name
	 * @param assembliesPath
	 * @param netVersion
	 * @return the library info
	 */
	public ILibraryInfo getLibraryInfo(ILibraryInfo.Type resourceType, String resourceName, String name,
			IPath assembliesPath, DotNetVersion netVersion) {
		ILibraryInfo libraryInfo = null;
		if (!isDotNetCore(netVersion)) {
			libraryInfo = otmNetFramework.getLibraryInfo(resourceType, resourceName, name, assembliesPath);
		} else {
			libraryInfo = otmNetCore.getLibraryInfo(resourceType, resourceName, name, assembliesPath);
		}
		// The back end builds the object before deduplication, so an equal library may already be
		// registered.
		ILibraryInfo resource = null;
		boolean newLibrary = false;
		synchronized (listOfLibraryInfo) {
			resource = findLibrary(libraryInfo);
			if (resource == null) {
				newLibrary = true;
				addLibrary(libraryInfo);
				resource = libraryInfo;
			}
		}

		// The add event is sent outside the library lock so listeners can call back into the
		// manager.
		if (newLibrary)
			sendOTMEvent(OTM.OTMEvent.Type.ADD_LIBRARY, resource.getLibraryType(), resource.getName(),
					resource.getFullPathName(), resource);

		m_typeIndex = null; // rebuild if necessary
		// Returns the registered object; with an existing equal library this is the stored one
		// found by findLibrary, not the object from the back end.
		return resource;
	}

	/**
	 * Builds a map of all the types to be used in a search
	 * 
	 * @return
	 */
	private Map<String, ITypeInfo> getTypeIndex() {
		// Keys are the type names held by the types themselves; WeakHashMap lets an entry vanish
		// once its key string is no longer reachable elsewhere.
		Map<String, ITypeInfo> typeIndex = Collections.synchronizedMap(new WeakHashMap<String, ITypeInfo>(1000)); // pre-size initially and allow grow
		synchronized (listOfTypeInfo) {
			for (ITypeInfo type : listOfTypeInfo) {
				typeIndex.put(type.getName(), type);
			}
			return typeIndex;
		}
	}

	/**
	 * Loads an R-code library using the given file paths
	 * 
	 * @param libraryInfo
	 * @param classes
	 * @param interfaces
	 */
	public void loadRcodeTypes(OBLibraryInfo libraryInfo, List<OTM.ClassFileReference> classes,
			List<OTM.ClassFileReference> interfaces, DotNetVersion dotNetVersion) {
		// synchronize such that you always change OTM objects under a single lock
		List<ITypeInfo> typesInfo = new ArrayList<ITypeInfo>();
		// Replacing the r-code types of a library happens under the manager lock so the remove,
		// reload and cache steps are seen together by other synchronized calls.
		synchronized (this) {
			List<ITypeInfo> list = libraryInfo.getListTypes();
			if (list != null && list.size() > 0) {
				// delete the current list
				removeTypesFromOTM(list);
				m_typeIndex = null;
			}

			libraryInfo.initTypes();

			// Codes 1 and 2 select class and interface loading in the back end.
			List<ITypeInfo> classTypes = otmNetFramework.loadTypes(libraryInfo, 1, classes);
			List<ITypeInfo> interfaceTypes = otmNetFramework.loadTypes(libraryInfo, 2, interfaces);

			typesInfo.addAll(classTypes);
			typesInfo.addAll(interfaceTypes);
			addTypeInfoToCache(libraryInfo, typesInfo);
			libraryInfo.clearCache();
		}

		sendOTMEvent(OTM.OTMEvent.Type.LOADTYPES, libraryInfo.getLibraryType(), libraryInfo.getName(),
				libraryInfo.getFullPathName(), libraryInfo);
	}

	/**
	 * Load the types in the given library. These are actually copied to a list in OTM, youll need to clear that down
	 * from time to time with removeLibrary()
	 * 
	 */
	public void loadTypes(OBLibraryInfo libraryInfo) {
		DotNetVersion dotNetVer = libraryInfo.getDotNetVersion();
		List<ITypeInfo> types = null;

		// Only assemblies go to the .NET Core back end; other NETCORE libraries still load through
		// the framework back end, whose native calls need its library loaded.
		if (isDotNetCore(dotNetVer) && libraryInfo.isAssembly()) {
			types = otmNetCore.loadTypes(libraryInfo);
		} else if (OTM.isAvailable()) {

			types = otmNetFramework.loadTypes(libraryInfo);
		}
		addTypeInfoToCache(libraryInfo, types); // this registers the new results in to the data structures we keep
		m_typeIndex = null; // rebuild if necessary
		sendOTMEvent(OTM.OTMEvent.Type.LOADTYPES, libraryInfo.getLibraryType(), libraryInfo.getName(),
				libraryInfo.getFullPathName(), libraryInfo);
	}

	/**
	 * Add an array of type info objects to the list of types in the given library and to the root list of types derived
	 * from all libraries in the current OTM
	 * 
	 * @param libraryInfo
	 * @param types
	 */
	private void addTypeInfoToCache(OBLibraryInfo libraryInfo, List<ITypeInfo> types) {
		// Null or empty results leave both the library and the global list unchanged.
		if (types != null && !types.isEmpty()) {
			for (ITypeInfo typeInfo : types) {
				libraryInfo.addType(typeInfo);
			}
			synchronized (listOfTypeInfo) {
				listOfTypeInfo.addAll(types);
			}
		}
	}

	/**
	 * Initializes and loads the types of the given library.
	 * 
	 * @param resource
	 */
	private void preloadTypes(ILibraryInfo resource) {
		if (resource instanceof OBLibraryInfo) {
			OBLibraryInfo lib = (OBLibraryInfo) resource;
			lib.initTypes();
			loadTypes(lib);
		}
	}

	/**
	 * Remove a library object 'libraryInfo' from the OTM for the given resource.
	 * <p>
	 * Also ensures the list of type info in OTM is free of types from the given library thus the type info can be
	 * garbage collected.
	 * 
	 * @param resource
	 */
	public void removeLibrary(ILibraryInfo resource) {
		final ILibraryInfo.Type type = resource.getLibraryType();
		final String name = resource.getName();
		final String fullPathName = resource.getFullPathName();
		synchronized (listOfLibraryInfo) {
			listOfLibraryInfo.remove(resource);
			if (resource instanceof OBLibraryInfo) {
				OBLibraryInfo libraryInfo = (OBLibraryInfo) resource;
				List<ITypeInfo> list = libraryInfo.getListTypes();
				if (list != null) {
					removeTypesFromOTM(list);
					libraryInfo.dispose();
				}
			}
			m_typeIndex = null; // rebuild if necessary
		}
		sendOTMEvent(OTM.OTMEvent.Type.REMOVE_LIBRARY, type, name, fullPathName, null);
	}

	/**
	 * Removes the given types from the OTM type list and marks them invalid in the type index.
	 * 
	 * @param list
	 */
	private void removeTypesFromOTM(List<ITypeInfo> list) {
		// Types of one library usually sit next to each other in the global list, so each search
		// starts within 10 slots of the last hit before falling back to a full scan.
		int index = 0; // a soft attempt to try and expediate the search through the list
		synchronized (listOfTypeInfo) {
			for (ITypeInfo typeInfo : list) {
				boolean found = false;

				// try to find it near the known index first
				int start = Math.max(0, index - 10);
				// After a removal the next type has shifted down to the same index, which stays
				// inside this window.
				int end = Math.min(listOfTypeInfo.size(), index + 10); 
				for (index = start; index < end; index++) {
					ITypeInfo element = listOfTypeInfo.get(index);
					// Matched by identity, so only this exact object is removed and equal objects
					// of other libraries stay.
					if (element == typeInfo) {
						found = true ;
						break ;
					}
				}

				// optimised search failed: search from start of list to the end.
				if (!found) {
					for (index = 0; index < listOfTypeInfo.size(); index++) {
						ITypeInfo element = listOfTypeInfo.get(index);
						if (element == typeInfo) {
							found = true;
							break;
						}
					}
				}

				if (found) {
					ITypeInfo object = listOfTypeInfo.remove(index);
					Map<String, ITypeInfo> typeIndex = null;
					if (m_typeIndex != null)
						typeIndex = m_typeIndex.get();
					if (typeIndex != null) {
						// mark the name as invalid in the type index
						typeIndex.put(object.getName(), INVALID_TYPEINFO);
					}
				}
			}
		}
	}

	/**
	 * Set assemblyPaths
	 * 
	 * @param assemblyFile
	 */
	public synchronized void otmSetAssembliesPath(String assemblyFile, DotNetVersion dotNetVersion)
	{
		if (ASSEMBLY_SUPPORT) {
			if (isDotNetCore(dotNetVersion)) {
				otmNetCore.otmSetAssembliesPath(assemblyFile);
			} else {
				otmNetFramework.otmSetAssembliesPath(assemblyFile);
			}
		}
	}

	/**
	 * Used internally to obtain just the type definition as a description of the types.
	 * 
	 * @param typeName A ABL or .Net runtime type
	 * @return A description of the type definition
	 */
	public String[] loadRcodeType(String typeName, DotNetVersion dotNetVersion) {
		if (isDotNetCore(dotNetVersion))
			return otmNetCore.loadRcodeType(typeName);
		else
			return otmNetFramework.loadRcodeType(typeName);
	}

	/**
	 * Resets the OTM - removes all of the loaded libraries and typeinfo in OTM
	 */
	public void reset(DotNetVersion dotNetVersion) {
		// Both lists are cleared under their own locks. Only the back end for the given
		// version is reset.
		synchronized (listOfLibraryInfo) {
			listOfLibraryInfo.clear();
		}
		synchronized (listOfTypeInfo) {
			listOfTypeInfo.clear();
		}
		m_typeIndex = null;
		if (!isDotNetCore(dotNetVersion)) {
			otmNetFramework.reset();
		} else {
			otmNetCore.reset();
		}
		sendOTMEvent(OTM.OTMEvent.Type.RESET, null, null, null, null);
	}

	/**
	 * Return partial and exact matches for the given name that match against any of the registered library types
	 * 
	 * @param text the identifer to search against the type names
	 * @return the matching packages and types for code assist
	 */
	public SearchResult search(String text) 
	{
		SearchResult result = new SearchResult();

		// Flags are taken before upper-casing; a backtick selects raw names over display names,
		// and a dot selects full names over short names.
		boolean hasBackTick = text.indexOf('`') != -1;
		boolean hasDot = text.indexOf('.') != -1;

		List<IElementInfo> list1 = new ArrayList<IElementInfo>();

		text = text.toUpperCase();

		List<IElementInfo> excatMatches = new ArrayList<IElementInfo>();

		synchronized (listOfLibraryInfo) {
			for (Iterator<ILibraryInfo> iter = listOfLibraryInfo.iterator(); iter.hasNext();) {
				ILibraryInfo libraryInfo = iter.next();
				IPackageInfo[] packages = libraryInfo.getPackages();
				for(int i=0 ; i < packages.length ; i++) {
					String str = packages[i].getName().toUpperCase();
					// A package is added when its name contains the text and also recorded as
					// exact when equal, so an exact match appears in both lists.
					if (str.indexOf(text) != -1) 
					{
						list1.add(packages[i]);
					}
					if (text.equalsIgnoreCase(packages[i].getName())) 
					{
						excatMatches.add(packages[i]);
					}
				}
			}
		}

		// Packages are sorted and placed before types; types keep their order of registration.
		Collections.sort(list1, new ElementInfoComparator());

		List<IElementInfo> list2 = new ArrayList<IElementInfo>();

		synchronized (listOfTypeInfo) {
			if(hasDot)
			{
				for (Iterator<ITypeInfo> iter = listOfTypeInfo.iterator(); iter.hasNext();) {
					ITypeInfo typeInfo = iter.next();
					String str;
					if (hasBackTick)
						str = typeInfo.getName().toUpperCase();
					else
						str = typeInfo.getDisplayName().toUpperCase();

					if (str.indexOf(text) != -1) {
						list2.add(typeInfo);						
						if (text.equalsIgnoreCase(str)) {
							excatMatches.add(typeInfo);
						}
					}
				}
			}
			else
			{
				for (Iterator<ITypeInfo> iter = listOfTypeInfo.iterator(); iter.hasNext();) {
					ITypeInfo typeInfo = iter.next();
					// only search in short names
					String str;
					if (hasBackTick)
						str = typeInfo.getShortName().toUpperCase();
					else
						str = typeInfo.getShortDisplayName().toUpperCase();

					if (str.indexOf(text) != -1) {
						list2.add(typeInfo);
						if (text.equalsIgnoreCase(str)) {
							excatMatches.add(typeInfo);
						}
					}
				}
			}
		}
		list1.addAll(list2);

		result.setMatchedResults(list1);
		result.setExcatMatch(excatMatches);

		return result;
	}

	public void addType(ITypeInfo typeInfo) {
		synchronized (listOfTypeInfo) {
			this.listOfTypeInfo.add(typeInfo);
		}
		m_typeIndex = null; // rebuild if necessary
	}

	public void addOTMListener(OTM.IOTMListener listener) {
		// Duplicates and null are ignored, so each listener gets each event once.
		if (listener != null && !m_listeners.contains(listener))
			m_listeners.add(listener);
	}

	public void removeOTMListener(OTM.IOTMListener listener) {
		m_listeners.remove(listener);
	}

	public void sendOTMEvent(final OTM.OTMEvent.Type type, final ILibraryInfo.Type libraryType, final String name,
			final String fullPathName, final ILibraryInfo libraryInfo) {
		// A per-thread flag blocks nested sends from listeners, which are logged and dropped. It
		// is reset only if no listener throws past SafeRunner.
		if (Boolean.TRUE.equals(m_sendingOnThread.get())) {
			OECommonServicesPlugin.log(new Exception("OTM: re-entrant call to sendOTMEvent prevented"),
					"com.daltelin.pdt.core");
			return;
		}

		m_sendingOnThread.set(Boolean.TRUE);

		final OTM.OTMEvent event = new OTM.OTMEvent(type, libraryType, name, fullPathName, libraryInfo);
		// Listeners are copied to an array so they can be added or removed while the event is
		// delivered.
		OTM.IOTMListener[] listeners = m_listeners.toArray(new OTM.IOTMListener[m_listeners.size()]);
		for (int i = 0; i < listeners.length; ++i) {
			final OTM.IOTMListener listener = listeners[i];
			// SafeRunner keeps one failing listener from stopping delivery to the rest.
			SafeRunner.run(new SafeRunnable() {
				@Override
				public void run() {
					listener.handleEvent(event);
				}
			});
		}
		m_sendingOnThread.remove();
	}

	public IPath getDotNetFrameworkDirectory()
	{
		return otmNetFramework.getDotNetFrameworkDirectory();
	}
	
	public boolean isDynamicBrowsingEnabled() {
		return this.enableDynamicBrowsing;
	}

	/**
	 * Check whether the .net library loaded successfully
	 * 
	 * @param netVersion
	 * @return
	 */
	public boolean isAvailable(DotNetVersion netVersion) {
		if (isDotNetCore(netVersion)) {
			return otmNetCore != null && otmNetCore.isLibraryLoaded();
		} else {
			return otmNetFramework.isLibraryLoaded();
		}
	}
	
}
