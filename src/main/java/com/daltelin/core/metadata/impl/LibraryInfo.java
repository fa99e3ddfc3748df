/*
 * Keeps an in-memory index of the classes and procedures found under one library path, with types
 * grouped by package name, procedures grouped by folder path relative to the library, and nested
 * libraries keyed by relative path. The add methods validate or derive the grouping key and insert
 * or replace entries while holding the map lock and then the bucket lock. Class and procedure adds
 * then mark the index modified and, where the entry's class allows, set this library as the
 * entry's parent. Lookups copy a bucket under its lock and match names ignoring case, and package
 * and folder views are built on demand as new wrapper objects. Removals find entries by source or
 * r-file path and drop buckets that become empty.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.ICacheableElement;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.ICodeFolderInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IPackageInfo;
import com.daltelin.core.metadata.IProcedureFolderInfo;
import com.daltelin.core.metadata.IProcedureInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.NamePool;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Equality and hashing depend only on the library path, so two instances for the same path count
 * as equal whatever their contents or library type.
 */
public class LibraryInfo implements ILibraryInfo, ICacheableElement {

	private static final long serialVersionUID = 1L;

	private LibraryType libraryType = null;
	private String libraryPath = null;
	/**
	 * Transient, so it is null after deserialization; getFullIPath rebuilds it from the serialized
	 * libraryPath string on first use.
	 */
	private transient IPath libraryIPath = null;
	private String fullName = null;

	/*
	 * Map to store pairs of relative path (key) and ProcedureInfo (value) where value means a list of corresponding procedures
	 * to (key)relative path
	 */
	private Map<String, List<IProcedureInfo>> procedureRelativePathsMap = null;
	private Map<String, List<String>> classMap = null; // maintain list of class names with complete package
	/**
	 * Lookups for unqualified names, in getType and findTypes, use the empty-string key.
	 */
	private Map<String, List<ITypeInfo>> packagesMap = null; // maintain list of package name with TypeInfo
	/**
	 * Each library added here gets this library as its parent. accept walks only these nested
	 * libraries, and findProcedures searches one of them when its prefix contains <<.
	 */
	private Map<String, LibraryInfo> pllibraryInfoMap = null; // maintain list of relative path with LibraryInfo

	private List<IPackageInfo> packages = null;
	private List<IProcedureFolderInfo> procedureFolders = null;

	/**
	 * Set by every successful class or procedure add and by every successful removal. getPackages
	 * keeps rebuilding its cached list while this is set, and only setModified clears it.
	 */
	private transient boolean isModified = false;
	private transient ICodeElementInfo parentCodeElementInfo = null;
	private transient boolean isCompleteBuilt = false;
	
	/**
	 * Stays 0 until updateModificationStamp or setModificationStamp is called. Unlike the flags
	 * above it is not transient, so it survives serialization.
	 */
	private long modificationStamp; //modification stamp
	
	/**
	 * The path must be non-null because its string form is taken at once. Each map is wrapped with
	 * Collections.synchronizedMap so single get and put calls are atomic, while check-then-put
	 * sequences elsewhere still lock the map explicitly.
	 */
	public LibraryInfo(LibraryType resourceType, IPath fullPath, String fullName) {
		super();
		this.libraryType = resourceType;
		this.libraryIPath = fullPath;
		libraryPath = this.libraryIPath.toString();
		this.fullName = fullName;
		procedureRelativePathsMap = Collections.synchronizedMap(new HashMap<String, List<IProcedureInfo>>());
		packagesMap = Collections.synchronizedMap(new HashMap<String, List<ITypeInfo>>());
		classMap = Collections.synchronizedMap(new HashMap<String, List<String>>());
		pllibraryInfoMap = Collections.synchronizedMap(new HashMap<String, LibraryInfo>());

	}

	@Override
	public String getFullName() {
		return fullName;
	}

	@Override
	public String getFullPath() {
		if (libraryPath != null) {
			return libraryPath;
		}
		return ""; //$NON-NLS-1$
	}

	@Override
	public IPath getFullIPath() {
		// Lazy rebuild is needed because the field is transient and only the string form is
		// serialized.
		if(libraryIPath == null) {
			libraryIPath = new Path(libraryPath);
		}
		return libraryIPath;
	}
	
	@Override
	public LibraryType getLibraryType() {
		return libraryType;
	}

	@Override
	public String getName() {
		return fullName;
	}

	@Override
	public List<IPackageInfo> getPackages() {
		// The wrapper list is cached in packages and rebuilt when it is missing or isModified is
		// set. Because isModified is not cleared here, the list is rebuilt on every call until
		// setModified(false). With no packages an immutable empty list is returned and the cache
		// is left as it is.
		if (!packagesMap.isEmpty()) {
			String[] packageNames = packagesMap.keySet().toArray(new String[0]);
			if ((packages == null || isModified()) && packageNames.length > 0) {
				packages = getPackages(packageNames);
			}
			return packages;
		}
		return Collections.emptyList();
	}

	@Override
	public List<IProcedureFolderInfo> getProcedureFolders() {
		// Rebuilt on every call, and the field is reassigned, so a list returned earlier never
		// changes. Folders from procedure paths come first in TreeSet order, followed by
		// nested-library relative paths in their own sorted order; a path used by both appears
		// twice.
		procedureFolders = new ArrayList<IProcedureFolderInfo>();
		if (procedureRelativePathsMap != null && !procedureRelativePathsMap.isEmpty()) {
			String[] procedurePaths = procedureRelativePathsMap.keySet().toArray(new String[0]);
			Set<String> procedurePathsSet = new TreeSet<String>(Arrays.asList(procedurePaths));
			if (!procedurePathsSet.isEmpty()) {
				procedureFolders = getProcedureFolders(procedurePathsSet);
			}
		}

		if (!pllibraryInfoMap.isEmpty()) {
			String[] packageNames = pllibraryInfoMap.keySet().toArray(new String[0]);

			Set<String> procedurePathsSet = new TreeSet<String>(Arrays.asList(packageNames));
			List<IProcedureFolderInfo> procedureFolders2 = getProcedureFolders(procedurePathsSet);
			synchronized (procedureFolders) {
				procedureFolders.addAll(procedureFolders2);
			}
		}
		return procedureFolders;
	}

	@Override
	public boolean isAvailable() {
		return true;
	}

	/**
	 * Returns false for null or for a type whose path does not fit this library. The packagesMap
	 * lock stays held from fetching or creating the bucket until the bucket has been changed, so a
	 * concurrent removeType cannot drop the bucket in between.
	 */
	public boolean addClassEntry(ITypeInfo newInfo, boolean updateifExists) {
		if (newInfo != null) {
			if (!isValidTypeInfoForThisLibrary(newInfo)) {
				return false;
			}

			List<ITypeInfo> classList = null;
			synchronized (packagesMap) {
				classList = packagesMap.get(newInfo.getPackageName());
				if (classList == null) {
					classList = new ArrayList<ITypeInfo>();
					packagesMap.put(newInfo.getPackageName(), classList);
				}

			if (updateifExists) {
				boolean found = false;
				synchronized (classList) {
					for (int i = 0; i < classList.size(); i++) {
						ITypeInfo existingType = classList.get(i);
						// Entries match when their source paths or their r-file paths are equal.
						// Example: an old entry has source a.cls and no r-file, and a new entry
						// has no source and r-file a.r. The source test fails because the new
						// source is null, and the r-file test fails because the old r-file is
						// null, so both entries are kept.
						if (equals(existingType, newInfo)) {
							classList.set(i, newInfo);
							// Only one path is carried over. If the new entry lacks a source path
							// and the old entry has one, the source path is copied and the r-file
							// path is not checked. The cast requires the new entry to be a
							// TypeInfo.
							if (newInfo.getSourceFilePath() == null && existingType.getSourceFilePath() != null) {
								((TypeInfo) newInfo).setSourceFilePath(existingType.getSourceFilePath());
							} else if (newInfo.getRfilePath() == null && existingType.getRfilePath() != null) {
								((TypeInfo) newInfo).setRfilePath(existingType.getRfilePath());
							}

							found = true;
							break;
						}
					}
					if (!found) {
						classList.add(newInfo);
					}
				}
			} else {
				synchronized (classList) {
					classList.add(newInfo);
				}
			}
			}

			// Also reached when an entry was replaced, so a replacement counts as a modification
			// just like an insertion.
			isModified = true;
			// Only CodeContainerInfo entries are linked back to this library; other ITypeInfo
			// implementations are stored without a parent.
			if (newInfo instanceof CodeContainerInfo) {
				((CodeContainerInfo) newInfo).setParentCodeElementInfo(this);
			}
			return true;
		}
		return false;
	}

	/**
	 * Add ITypeInfo to ILibraryInfo
	 * 
	 * @param info of ClassInfo
	 */
	public boolean addClassEntry(ITypeInfo info) {
		return addClassEntry(info, false);
	}

	/**
	 * Add ProcedureInfo to ILibraryInfo
	 * 
	 * @param relativePath
	 * @param newProcedureInfo
	 */
	public boolean addProcedureEntry(String relativePath, IProcedureInfo newProcedureInfo, boolean updateifExists) {
		// Unlike addClassEntry, null is rejected through Assert rather than by returning false,
		// and relativePath is not checked against the library path. The method always returns
		// true.
		Assert.isNotNull(newProcedureInfo);

		List<IProcedureInfo> procedureList = null;
		synchronized (procedureRelativePathsMap) {
			procedureList = procedureRelativePathsMap.get(relativePath);
			if (procedureList == null) {
				procedureList = new ArrayList<IProcedureInfo>();
				procedureRelativePathsMap.put(relativePath, procedureList);
			}

		if (updateifExists) {
			boolean found = false;
			synchronized (procedureList) {
				for (int i = 0; i < procedureList.size(); i++) {
					IProcedureInfo existingProcedureInfo = procedureList.get(i);
					// Uses the same source-or-r-file matching as addClassEntry. The casts below
					// require a CodeContainerInfo.
					if (equals(existingProcedureInfo, newProcedureInfo)) {
						procedureList.set(i, newProcedureInfo);
						if (newProcedureInfo.getSourceFilePath() == null && existingProcedureInfo.getSourceFilePath() != null) {
							((CodeContainerInfo) newProcedureInfo).setSourceFilePath(existingProcedureInfo.getSourceFilePath());
						} else if (newProcedureInfo.getRfilePath() == null && existingProcedureInfo.getRfilePath() != null) {
							((CodeContainerInfo) newProcedureInfo).setRfilePath(existingProcedureInfo.getRfilePath());
						}
						found = true;
						break;
					}
				}
				if (!found) {
					procedureList.add(newProcedureInfo);
				}
			}
		} else {
			synchronized (procedureList) {
				procedureList.add(newProcedureInfo);
			}
		}
		}

		isModified = true;
		// The relative path is stored on the entry exactly as the caller passed it, even when it
		// differs from what getRelativePath would compute.
		if (newProcedureInfo instanceof ProcedureInfo) {
			((ProcedureInfo) newProcedureInfo).setParentCodeElementInfo(this);
			((ProcedureInfo) newProcedureInfo).setRelativePath(relativePath);
		}
		return true;
	}

	/**
	 * Null arguments are ignored without error. A second library under the same relative path
	 * replaces the first, whose parent link is left unchanged. isModified is not touched.
	 */
	public void addPLLibraryInfo(String relativePath, LibraryInfo libraryInfo) {
		if (relativePath != null && libraryInfo != null) {
			pllibraryInfoMap.put(relativePath, libraryInfo);
			libraryInfo.setParentCodeElementInfo(this);
		}
	}

	/**
	 * Add ProcedureInfo to ILibraryInfo
	 * 
	 * @param relativePath
	 * @param procedureInfo
	 */
	public void addProcedureEntry(String relativePath, IProcedureInfo procedureInfo) {
		addProcedureEntry(relativePath, procedureInfo, false);
	}

	public boolean addProcedureEntry(IProcedureInfo procedureInfo, boolean updateifExits) {
		// The bucket key comes from getRelativePath, so a procedure without a full path, or one
		// outside the library, goes into the empty-string bucket.
		return addProcedureEntry(getRelativePath(procedureInfo), procedureInfo, updateifExits);
	}

	/**
	 * Add ProcedureInfo to ILibraryInfo
	 * 
	 * @param procedureInfo
	 */
	public boolean addProcedureEntry(IProcedureInfo procedureInfo) {
		return addProcedureEntry(getRelativePath(procedureInfo), procedureInfo, false);
	}

	/**
	 * Returns null for a null folder, otherwise a possibly empty list. An entry is removed when
	 * its full path starts with every segment of the folder. Example: folder /lib/src has 2
	 * segments; /lib/src/app/A.cls matches 2 and is removed, while /lib/srcx/A.cls matches only 1
	 * and stays.
	 */
	public List<ICodeContainerInfo> removeCodeContainers(String folderPath) {
		if (folderPath == null) {
			return null;
		}
		List<ICodeContainerInfo> removedCodeContainers = new ArrayList<>();

		// Iterates snapshots from getAllTypes and getAllProcedures, so removing entries does not
		// disturb the loops.
		List<ITypeInfo> typeList = getAllTypes();
		IPath folderIPath = new Path(folderPath);
		int segCount = folderIPath.segmentCount();
		for (ITypeInfo info : typeList) {
			String fullPath = info.getFullPath();
			if (fullPath != null) {
				IPath path = new Path(fullPath);
				int segments = path.matchingFirstSegments(folderIPath);
				if (segments == segCount) {
					if (removeCodeContainerInfo(info)) {
						removedCodeContainers.add(info);
					}
				}
			}
		}

		List<IProcedureInfo> procedureList = getAllProcedures();
		for (IProcedureInfo info : procedureList) {
			String fullPath = info.getFullPath();
			if (fullPath != null) {
				IPath path = new Path(fullPath);
				int segments = path.matchingFirstSegments(folderIPath);
				if (segments == segCount) {
					if (removeCodeContainerInfo(info)) {
						removedCodeContainers.add(info);
					}
				}
			}
		}
		return removedCodeContainers;
	}

	/**
	 * Removes at most one entry, searching types before procedures. It returns the removed entry,
	 * or null when nothing matched or when the match only lost its r-file path.
	 */
	public ICodeContainerInfo removeCodeContainer(String path) {
		if (path == null) {
			return null;
		}
		ICodeContainerInfo codeContainer = null;
		List<ITypeInfo> typesList = getAllTypes();

		IPath filePath = new Path(path);
		path = filePath.toString();
		// The extension test is case-sensitive, so a path ending in .R is treated as a source file
		// and compared with source paths.
		boolean isRFile = "r".equals(filePath.getFileExtension()); //$NON-NLS-1$

		loop: for (ITypeInfo info : typesList) {
			if (isCodeContainerInfoRemovable(info, path, isRFile)) {
				if (removeCodeContainerInfo(info)) {
					codeContainer = info;
					break loop;
				}
			}
		}
		if (codeContainer == null) {
			List<IProcedureInfo> proceduresList = getAllProcedures();
			loop: for (IProcedureInfo info : proceduresList) {
				if (isCodeContainerInfoRemovable(info, path, isRFile)) {
					if (removeCodeContainerInfo(info)) {
						codeContainer = info;
						break loop;
					}
				}
			}
		}
		return codeContainer;
	}

	/**
	 * Dispatches on the runtime interface, testing ITypeInfo first; an entry that is neither is
	 * never removed. isModified is set only when a removal succeeds.
	 */
	private boolean removeCodeContainerInfo(ICodeContainerInfo codeContainerInfo) {
		boolean removed = false;
		if (codeContainerInfo instanceof ITypeInfo) {
			removed = removeType((ITypeInfo) codeContainerInfo);
		} else if (codeContainerInfo instanceof IProcedureInfo) {
			removed = removeProcedure((IProcedureInfo) codeContainerInfo);
		}
		if (removed) {
			isModified = true;
		}
		return removed;
	}

	/**
	 * Removes given typeInfo from the libraryInfo object.
	 * 
	 * @param typeInfo
	 * @return True if removed, false otherwise.
	 */
	private boolean removeType(ITypeInfo typeInfo) {
		boolean removed = false;
		List<ITypeInfo> typeInfoList = null;
		String packageName = typeInfo.getPackageName();
		// Locks the map and then the bucket, the same order addClassEntry uses, so the two cannot
		// deadlock each other.
		synchronized (packagesMap) {
			typeInfoList = packagesMap.get(packageName);
			if (typeInfoList != null) {
				synchronized (typeInfoList) {
					removed = typeInfoList.remove(typeInfo);
					if (typeInfoList.isEmpty()) {
						packagesMap.remove(packageName);
					}
				}
			}
		}

		// Remove classes pair.
		String typeName = typeInfo.getName();
		// classMap is updated without its own lock. Finding the type name there makes the result
		// true even when the package bucket did not hold the entry.
		List<String> packagesList = classMap.get(typeName);
		if (packagesList != null) {
			packagesList.remove(packageName);
			if (packagesList.isEmpty()) {
				classMap.remove(typeName);
			}
			removed = true;
		}
		return removed;
	}

	/**
	 * Removes given procedureInfo from the libraryInfo object.
	 * 
	 * @param procedureInfo
	 * @return True if removed, false otherwise.
	 */
	private boolean removeProcedure(IProcedureInfo procedureInfo) {
		boolean removed = false;
		// The bucket is found by recomputing the relative path from the full path. A procedure
		// stored under a caller-supplied path that differs from this result is not found.
		String relativePath = getRelativePath(procedureInfo);
		synchronized (procedureRelativePathsMap) {
			List<IProcedureInfo> procedureInfoList = procedureRelativePathsMap.get(relativePath);
			if (procedureInfoList != null) {
				// The removed flag reports whether the procedure was found in its relative-path
				// bucket; a bucket that becomes empty is dropped.
				synchronized (procedureInfoList) {
					removed = procedureInfoList.remove(procedureInfo);
					if (procedureInfoList.isEmpty()) {
						procedureRelativePathsMap.remove(relativePath);
						removed = true;
					}
				}
			}
		}
		return removed;
	}

	/**
	 * Return application package names from ILibraryInfo
	 * 
	 * @param packages
	 * @return List of IPackageInfo
	 */
	private List<IPackageInfo> getPackages(String[] packages) {
		// Each call creates new PackageInfo wrappers in the map's key order, which HashMap leaves
		// unspecified.
		List<IPackageInfo> pacakgeInfo = new ArrayList<IPackageInfo>();
		for (String packageName : packages) {
			pacakgeInfo.add(new PackageInfo(this, packageName));
		}
		return pacakgeInfo;
	}

	/**
	 * Callers pass a TreeSet, so folders come out in case-sensitive natural string order.
	 */
	private List<IProcedureFolderInfo> getProcedureFolders(Set<String> packages) {
		List<IProcedureFolderInfo> packageInfo = new ArrayList<IProcedureFolderInfo>();
		for (String packageName : packages) {
			packageInfo.add(new ProcedureFolderInfo(this, packageName));
		}
		return packageInfo;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof ILibraryInfo)) {
			return false;
		}
		ILibraryInfo otherLib = (ILibraryInfo) obj;
		// Any ILibraryInfo whose full path is equivalent is equal, whatever its type or contents.
		return CorePdtUtil.equivalentABLIdentifier(this.getFullPath(), otherLib.getFullPath());
	}

	@Override
	public int hashCode() {
		return CorePdtUtil.normalizeABLIdentifier(this.getFullPath()).hashCode();
	}

	@Override
	public String toString() {
		return new StringBuilder().append("LibraryInfo for ").append(getFullPath()).toString(); //$NON-NLS-1$
	}

	@Override
	public boolean isModified() {
		return isModified;
	}

	@Override
	public boolean isCompletelyBuilt() {
		return isCompleteBuilt;
	}

	@Override
	public void setCompletelyBuilt(boolean isCompleteBuilt) {
		this.isCompleteBuilt = isCompleteBuilt;
	}

	@Override
	public void setModified(boolean isModified) {
		this.isModified = isModified;
	}

	/**
	 * Returns the procedure's folder relative to the library, without device or file name. For
	 * library /lib, /lib/util/str/x.p gives util/str and /lib/x.p gives the empty string; a null
	 * path or one outside the library also gives the empty string. Calling getFullIPath first
	 * ensures libraryIPath is set before it is read directly below.
	 */
	private String getRelativePath(IProcedureInfo procedureInfo) {
		String filePath = procedureInfo.getFullPath();
		if (filePath != null) {
			IPath fileIPath = new Path(filePath);
			if (getFullIPath().isPrefixOf(fileIPath)) {
				int segcount = fileIPath.matchingFirstSegments(libraryIPath);
				String string = fileIPath.removeFirstSegments(segcount).removeLastSegments(1).setDevice(null).toString();
				if (string != null) {
					return NamePool.getCachedValue(string);

				}

			}
		}
		return ""; //$NON-NLS-1$
	}

	/**
	 * Splits at the last dot: app.util.Str gives package app.util and class Str. A trailing dot,
	 * as in app., returns null, and a name without a dot searches the empty-string package.
	 */
	public ITypeInfo getType(String qualifiedName) {
		ITypeInfo type = null;
		if (!CorePdtUtil.isNotEmptyOrNull(qualifiedName)) {
			throw new IllegalArgumentException("Qualified Name should not null and empty."); //$NON-NLS-1$
		}
		if (qualifiedName != null && qualifiedName.trim().length() != 0) {
			int index = qualifiedName.lastIndexOf('.');
			String packageName;
			String className;
			if (index != -1) {
				packageName = qualifiedName.substring(0, index);
				className = qualifiedName.substring(index + 1);
				if (className.trim().length() == 0) {
					return null;
				}
				type = getType(packageName, className);
			} else {
				type = getType("", qualifiedName); //$NON-NLS-1$
			}
			return type;
		}
		return null;
	}

	/**
	 * Package names match ignoring case, so every package differing only in case is searched, in
	 * map order. The first class whose name matches ignoring case wins. A package whose getTypes
	 * returns null ends the search with null rather than trying the next package.
	 */
	public ITypeInfo getType(String packageName, String className) {
		if (packageName == null) {
			throw new IllegalArgumentException("Package Name should not null."); //$NON-NLS-1$
		}

		if (!CorePdtUtil.isNotEmptyOrNull(className)) {
			throw new IllegalArgumentException("Class Name should not be null and empty."); //$NON-NLS-1$
		}

		List<IPackageInfo> packageList = findAllPackages(packageName);
		for (IPackageInfo packageInfo : packageList) {
			List<ITypeInfo> classList = packageInfo.getTypes();
			if (classList == null) {
				return null;
			}
			synchronized (classList) {
				// Copies the list under its lock so the name scan runs without holding it.
				classList = new ArrayList<>(classList);
			}
			for (ITypeInfo info : classList) {
				if (info.getName().equalsIgnoreCase(className)) {
					return info;
				}
			}
		}

		return null;
	}

	/**
	 * Matches by upper-casing both sides. Because it goes through getPackages, it may rebuild the
	 * cached package list.
	 */
	public List<IPackageInfo> findPackages(String prefix) {
		if (!CorePdtUtil.isNotEmptyOrNull(prefix)) {
			throw new IllegalArgumentException("Prefix Name should not be null and empty."); //$NON-NLS-1$
		}
		List<IPackageInfo> allPackages = getPackages();
		List<IPackageInfo> packagesList = new ArrayList<IPackageInfo>();
		String prefixUpper = prefix.toUpperCase();
		for (IPackageInfo info : allPackages) {
			if (info.getName().toUpperCase().startsWith(prefixUpper)) {
				packagesList.add(info);
			}
		}
		return packagesList;
	}

	@Override
	public List<ITypeInfo> getAllTypes() {
		// Each bucket is copied under its own lock into a new list. A bucket removed between
		// reading the keys and fetching it is skipped. The empty case returns an immutable list.
		if (!packagesMap.isEmpty()) {
			List<ITypeInfo> classList = new ArrayList<ITypeInfo>();
			for (String key : packagesMap.keySet().toArray(new String[0])) {
				List<ITypeInfo> types = packagesMap.get(key);
				if (types != null) {
					synchronized (types) {
						Collections.addAll(classList, types.toArray(new ITypeInfo[types.size()]));
					}
				}
			}
			return classList;
		}
		return Collections.emptyList();
	}

	/**
	 * Looks in one package only. The text before the last dot is an exact, case-sensitive map key,
	 * and the text after it is a name prefix matched ignoring case. Example: app.util.S searches
	 * app.util for names starting with S, while Str with no dot searches the empty-string package.
	 * A null prefix or an unknown package gives an empty list.
	 */
	public List<ITypeInfo> findTypes(String prefix) {
		List<ITypeInfo> returnTypeInfoList = new ArrayList<ITypeInfo>();
		if (prefix != null) {
			int index = prefix.lastIndexOf('.');
			String packageName = ""; //$NON-NLS-1$
			String className = prefix.toUpperCase();
			if (index != -1) {
				packageName = prefix.substring(0, index);
				className = prefix.substring(index + 1).toUpperCase();
			}
			List<ITypeInfo> typeInfoList = packagesMap.get(packageName);
			if (typeInfoList != null) {
				synchronized (typeInfoList) {
					typeInfoList = new ArrayList<>(typeInfoList);
				}
				for (ITypeInfo info : typeInfoList) {
					if (info.getName().toUpperCase().startsWith(className)) {
						returnTypeInfoList.add(info);
					}
				}
				return returnTypeInfoList;
			}
		}
		return returnTypeInfoList;
	}

	public IProcedureInfo getProcedure(String procedureName) {
		if (!CorePdtUtil.isNotEmptyOrNull(procedureName)) {
			throw new IllegalArgumentException("Procedure Name should not null and empty."); //$NON-NLS-1$
		}
		// Example: util\str\x.p becomes util/str/x.p and is split at the last slash into path
		// util/str and name x.p.
		procedureName = procedureName.replace("\\", "/"); //$NON-NLS-1$ //$NON-NLS-2$
		int index = procedureName.lastIndexOf("/"); //$NON-NLS-1$
		if (index != -1) {
			return getProcedure(procedureName.substring(0, index), procedureName.substring(index + 1, procedureName.length()));
		} else {
			return getProcedure("", procedureName); //$NON-NLS-1$
		}
	}

	@Override
	public IProcedureInfo getProcedure(String relativePath, String procedureName) {
		if (!CorePdtUtil.isNotEmptyOrNull(procedureName)) {
			throw new IllegalArgumentException("Procedure Name should not null and empty."); //$NON-NLS-1$
		}
		if (relativePath == null) {
			throw new IllegalArgumentException("Relative path should not null."); //$NON-NLS-1$
		}
		List<IProcedureInfo> procedureList = procedureRelativePathsMap.get(relativePath);
		if (procedureList == null) {
			return null;
		}
		synchronized (procedureList) {
			procedureList = new ArrayList<>(procedureList);
		}
		boolean hasExtn = new Path(procedureName).getFileExtension() != null;
		for (IProcedureInfo info : procedureList) {
			String pName = procedureName;
			if (relativePath != null && !"".equals(relativePath)) {
				pName = relativePath + '/' + procedureName;
			}

			if (hasExtn) {
				if (info.getFullName().equalsIgnoreCase(pName)) {
					return info;
				}
			} else if (info.getName().equalsIgnoreCase(procedureName)) {
				return info;
			}
		}
		return null;
	}

	public List<IProcedureInfo> getAllProcedures() {
		if (!procedureRelativePathsMap.isEmpty()) {
			List<IProcedureInfo> procedureList = new ArrayList<IProcedureInfo>();
			for (String key : procedureRelativePathsMap.keySet().toArray(new String[0])) {
				List<IProcedureInfo> proceList = procedureRelativePathsMap.get(key);
				if (proceList != null) {
					synchronized (proceList) {
						Collections.addAll(procedureList, proceList.toArray(new IProcedureInfo[proceList.size()]));
					}
				}
			}
			return procedureList;
		}
		// Empty case returns the raw immutable Collections.EMPTY_LIST.
		return Collections.EMPTY_LIST;
	}

	/**
	 * Accepts two prefix forms. With <<, the text before it is a nested-library key, so
	 * lib/a.pl<<get lists that library's procedures whose names start with GET; an unknown key
	 * gives an empty list. Otherwise the extension is stripped and the last segment is the name
	 * prefix: util/str/ lists everything in util/str, and util/Fo matches names starting with FO
	 * in util.
	 */
	public List<IProcedureInfo> findProcedures(String prefix) {
		if (prefix == null) {
			throw new IllegalArgumentException("prefix should not be null."); //$NON-NLS-1$
		}
		List<IProcedureInfo> returnProcedureInfoList = new ArrayList<IProcedureInfo>();
		if (prefix != null) {
			int index = prefix.indexOf("<<"); //$NON-NLS-1$
			if (index != -1) {// Pllibrary
				String filePath = prefix.substring(0, index);
				LibraryInfo libraryInfo = pllibraryInfoMap.get(filePath);
				if (libraryInfo != null) {
					String procedurePrefix = (index + 2) == prefix.length() ? "" : prefix.substring(index + 2).toUpperCase(); //$NON-NLS-1$
					List<IProcedureInfo> procedureList = libraryInfo.getAllProcedures();
					for (IProcedureInfo info : procedureList) {
						if (info.getName().toUpperCase().startsWith(procedurePrefix)) {
							returnProcedureInfoList.add(info);
						}
					}
					return returnProcedureInfoList;
				}
			} else {
				IPath path = new Path(prefix).removeFileExtension();
				String procedureName = prefix;
				String relativePath = ""; //$NON-NLS-1$
				if (path.hasTrailingSeparator()) {
					procedureName = ""; //$NON-NLS-1$
					relativePath = path.removeTrailingSeparator().toString();
				} else if (path.segmentCount() > 0) {
					procedureName = path.lastSegment().toUpperCase();
					relativePath = path.removeLastSegments(1).toString();
				}
				if (procedureName.endsWith(".")) { //$NON-NLS-1$
					procedureName = procedureName.substring(0, procedureName.length() - 1);
				}

				// The relative path must match a key exactly, including case; only the name part
				// is compared ignoring case.
				List<IProcedureInfo> procedureInfosList = procedureRelativePathsMap.get(relativePath);
				if (procedureInfosList != null) {
					synchronized (procedureInfosList) {
						procedureInfosList = new ArrayList<>(procedureInfosList);
					}
					for (IProcedureInfo info : procedureInfosList) {
						if (info.getName().toUpperCase().startsWith(procedureName)) {
							returnProcedureInfoList.add(info);
						}
					}
					return returnProcedureInfoList;
				}
			}
		}
		return returnProcedureInfoList;
	}

	/**
	 * Matches folder names by case-insensitive prefix after the prefix is normalized through Path.
	 * It calls getProcedureFolders, which rebuilds the folder list every time.
	 */
	public List<IProcedureFolderInfo> findProcedureFolders(String prefix) {
		if (prefix == null) {
			throw new IllegalArgumentException("prefix should not be null."); //$NON-NLS-1$
		}
		Path path = new Path(prefix);
		String prefixUpper = path.toString().toUpperCase();
		List<IProcedureFolderInfo> allProcedureFolders = getProcedureFolders();
		List<IProcedureFolderInfo> procedureFolderList = new ArrayList<IProcedureFolderInfo>();
		for (IProcedureFolderInfo info : allProcedureFolders) {
			if (info.getName().toUpperCase().startsWith(prefixUpper)) {
				procedureFolderList.add(info);
			}
		}
		return procedureFolderList;
	}

	/**
	 * Searches every package for the class-name prefix ignoring case, without looking at package
	 * names; an empty prefix returns every type.
	 */
	public List<ITypeInfo> findAllTypes(String classNamePrefix) {
		if (classNamePrefix == null) {
			throw new IllegalArgumentException("prefix should not be null."); //$NON-NLS-1$
		}
		String classNameUpper = classNamePrefix.toUpperCase();
		if (!packagesMap.isEmpty()) {
			List<ITypeInfo> classList = new ArrayList<ITypeInfo>();
			for (String packageName : packagesMap.keySet().toArray(new String[0])) {
				List<ITypeInfo> typesList = packagesMap.get(packageName);
				if (typesList != null) {
					synchronized (typesList) {
						typesList = new ArrayList<>(typesList);
					}
					for (ITypeInfo info : typesList) {
						if (info.getName().toUpperCase().startsWith(classNameUpper)) {
							classList.add(info);
						}
					}
				}
			}
			return classList;
		}
		return Collections.emptyList();
	}

	@Override
	public void accept(IOpenEdgeElementVisitor visitor) {
		if (visitor.isDone()) {
			return;
		}

		for (LibraryInfo info : pllibraryInfoMap.values().toArray(new LibraryInfo[0])) {
			if (visitor.isDone()) {
				return;// stop
			}
			info.accept(visitor);
		}

	}

	@Override
	public int getType() {
		return 2;
	}

	@Override
	public IElementDescriptor getDescription() {
		ElementDescriptor elementDescriptor = new ElementDescriptor(getName(), getFullPath());
		return elementDescriptor;
	}

	@Override
	public ICodeElementInfo getAncestor(int type) {
		// Starts at the parent, not at this element, and climbs until it finds an element with the
		// requested type code; it returns null once it passes the top.
		ICodeElementInfo elementInfo = getParent();
		while (elementInfo != null && elementInfo.getType() != type) {
			elementInfo = elementInfo.getParent();
		}
		return elementInfo;
	}

	@Override
	public ICodeContainerInfo getCodeContainer() {
		return null;
	}

	@Override
	public ICodeFolderInfo getCodeFolderInfoWrapper() {
		return null;
	}

	@Override
	public ICodeElementInfo getParent() {
		return parentCodeElementInfo;
	}

	public void setParentCodeElementInfo(ICodeElementInfo parentCodeElementInfo) {
		this.parentCodeElementInfo = parentCodeElementInfo;
	}

	/**
	 * To check whether given {@link CodeContainerInfo} is removable from
	 * {@link LibraryInfo} object or not.
	 * 
	 * @param info
	 * @param path
	 * @return boolean
	 */
	private boolean isCodeContainerInfoRemovable(ICodeContainerInfo info, String path, boolean isRFile) {
		// Has a side effect. For a .r path that matches an entry which also has a source path, the
		// entry's r-file path is cleared and false is returned. Example: an entry with source a.p
		// and r-file a.r keeps itself for path a.r, losing the r-file, but is removed for path
		// a.p. The cast requires a CodeContainerInfo.
		boolean shouldRemove = false;
		String rFilePathStr = CorePdtUtil.getNormalizedPathString(info.getRfilePath());
		String srcFilePathStr = CorePdtUtil.getNormalizedPathString(info.getSourceFilePath());
		String normalizedPath = CorePdtUtil.getNormalizedPathString(path);
		if (isRFile) {
			if (rFilePathStr != null && rFilePathStr.equals(normalizedPath)) {
				if (srcFilePathStr != null) { // In CASE of source file & R
												// file both exists
					((CodeContainerInfo) info).setRfilePath(null);
				} else
					shouldRemove = true;
			}
		} else {
			shouldRemove = srcFilePathStr != null && srcFilePathStr.equals(normalizedPath);
		}
		return shouldRemove;
	}

	/**
	 * To check whether given {@link ITypeInfo} is valid for this
	 * {@link ILibraryInfo} object or not.
	 * 
	 * @param info
	 * @return boolean
	 */
	private boolean isValidTypeInfoForThisLibrary(ITypeInfo info) {
		// Outside procedure libraries, the type's folder relative to the library, with slashes
		// turned into dots, must equal its package name ignoring case. Example: in library /lib,
		// /lib/app/util/Str.cls needs package app.util. A null full path, or a path outside the
		// library, is rejected.
		String fullPath = info.getFullPath();
		if(fullPath != null) {
			IPath typeInfoPath = new Path(fullPath);
			IPath libraryInfoPath = getFullIPath();
			// for a procedure library the type's path must be the library itself
			if (libraryType.equals(LibraryType.ProcedureLibrary)) {
				return typeInfoPath.equals(libraryInfoPath) ? true : false;
			} else if (libraryInfoPath.isPrefixOf(typeInfoPath)) {
				String packageName = info.getPackageName();
				String relativePathString = typeInfoPath.removeLastSegments(1).toPortableString().replace(libraryInfoPath.toPortableString(), "");
				
				if (relativePathString.startsWith("/")) {
					relativePathString = relativePathString.substring(1);
				}
				relativePathString = relativePathString.replaceAll("/", ".");
				return relativePathString.equalsIgnoreCase(packageName) ? true : false;
			}
		}

		return false;
	}

	/**
	 * A null left side never matches, even another null, so two entries that both lack a path are
	 * never equal through that path.
	 */
	private boolean isSameString(String left, String right) {
		if (left != null) {
			return left.equals(right) ? true : false;
		}
		return false;
	}

	/**
	 * Two entries are the same when their source paths or their r-file paths are equal, compared
	 * exactly; names and packages play no part.
	 */
	private boolean equals(ICodeContainerInfo src, ICodeContainerInfo dest) {
		String sourceFilePath = src.getSourceFilePath();
		String sourceFilePath2 = dest.getSourceFilePath();
		String rfilePath = src.getRfilePath();
		String rfilePath2 = dest.getRfilePath();
		if (!isSameString(sourceFilePath, sourceFilePath2) && !isSameString(rfilePath, rfilePath2)) {
			return false;
		}
		return true;
	}

	@Override
	public long getModificationStamp() {
		return modificationStamp;
	}

	@Override
	public void updateModificationStamp() {
		modificationStamp = System.currentTimeMillis();
	}

	/**
	 * Reports whether any procedure or type stored for the given path's folder already records
	 * exactly that r-file path. Example: /lib/util/sub/x.r under /lib looks in procedure bucket
	 * util/sub and in package util.sub. Both keys are case-sensitive, and a path outside the
	 * library gives false.
	 */
	public boolean isRFileAlreadyUsed(IPath path) {
		IPath libraryInfoPath = getFullIPath();
		if (libraryInfoPath.isPrefixOf(path)) {
			String relativePathString = path.removeLastSegments(1).toPortableString().replace(libraryInfoPath.toPortableString(), ""); //$NON-NLS-1$
			if (relativePathString.startsWith("/")) { //$NON-NLS-1$
				relativePathString = relativePathString.substring(1);
			}
			List<IProcedureInfo> procList = procedureRelativePathsMap.get(relativePathString);
			if (procList != null) {
				synchronized (procList) {
					procList = new ArrayList<>(procList);
				}
				for (IProcedureInfo info : procList) {
					if (info.getRfilePath() != null) {
						Path rfilePath = new Path(info.getRfilePath());
						if (rfilePath.equals(path)) {
							return true;
						}
					}
				}
			}
			String packageString = relativePathString.replaceAll("/", "."); //$NON-NLS-1$ //$NON-NLS-2$
			List<ITypeInfo> typeList = packagesMap.get(packageString);
			if (typeList != null) {
				synchronized (typeList) {
					typeList = new ArrayList<>(typeList);
				}
				for (ITypeInfo info : typeList) {
					if (info.getRfilePath() != null) {
						Path rfilePath = new Path(info.getRfilePath());
						if (rfilePath.equals(path)) {
							return true;
						}
					}
				}
			}
		}
		return false;
	}

	public void setModificationStamp(long modificationStamp) {
		this.modificationStamp = modificationStamp;
	}
	
	@Override
	public IPackageInfo findPackageInfo(String packageName,boolean igonreCase) {
		IPackageInfo packageInfo = null;
		for (String packName : packagesMap.keySet().toArray(new String[0])) {
			if((igonreCase && packName.equalsIgnoreCase(packageName)) || (packName.equals(packageName))) {
				packageInfo = new PackageInfo(this, packName);
				break;
			}
		}
		return packageInfo;
	}

	/**
	 * Find {@link IPackageInfo} by ignoring case of packageName
	 */
	private List<IPackageInfo> findAllPackages(String packageName) {
		// Keys that differ only in case each produce their own wrapper, so a caller can get
		// several packages for one name.
		List<IPackageInfo> packageList = new ArrayList<>();
		IPackageInfo packageInfo = null;
		for (String packName : packagesMap.keySet().toArray(new String[0])) {
			if((packageName.toLowerCase().equals(packName.toLowerCase()))) {
				packageInfo = new PackageInfo(this, packName);
				packageList.add(packageInfo);
			}
		}
		return packageList;
	}
}
