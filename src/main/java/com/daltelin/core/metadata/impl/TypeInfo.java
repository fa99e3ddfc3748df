/*
 * Holds the metadata of one class or interface: its flags, its dotted full name, its super class
 * and interface names, and arrays of constructors, methods, function prototypes, properties,
 * events and variables that its setters fill. Getters replace a never-set array with an empty one.
 * getConstructors builds an implicit public constructor when none were set. getAllMembers joins
 * the container's own members with all these arrays, while every includeInherited overload returns
 * an empty constant. Identity rests on the full name and full path, and getParent builds a package
 * node only for types owned by a library.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataSourceInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.IFunctionInfo;
import com.daltelin.core.metadata.IHandleInfo;
import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.IQueryInfo;
import com.daltelin.core.metadata.ITempTableInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.IVariableInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TypeInfo extends CodeContainerInfo implements ITypeInfo {

	private static final long serialVersionUID = 1L;

	@Expose(serialize = true, deserialize = true)
	private boolean isInterface = false;
	@Expose(serialize = true, deserialize = true)
	private boolean isFinal;
	@Expose(serialize = true, deserialize = true)
	private boolean isAbstract;
	@Expose(serialize = true, deserialize = true)
	private boolean isGeneric;
	@Expose(serialize = true, deserialize = true)
	private String superClassName;
	@Expose(serialize = true, deserialize = true)
	private String[] interfaceNames;
	/**
	 * Stays null until a setter receives a non-empty array, and getConstructors treats null as
	 * meaning no declared constructor.
	 */
	private IMethodInfo[] constructors = null;
	private IMethodInfo[] methods = null;
	private IFunctionInfo[] functionInfos = null;
	private ITypeInfo[] interfaceTypeInfo = null;
	private IPropertyInfo[] propertyInfos = null;
	/**
	 * Marked transient, so Java serialization and Gson's default setup skip it; it is filled only
	 * by setSuperClassTypeInfo and is unrelated to superClassName, which is kept separately.
	 */
	private transient ITypeInfo superClassTypeInfo = null;
	@Expose(serialize = true, deserialize = true)
	private boolean isResolved;
	private IVariableInfo[] variableInfos = null;
	@Expose(serialize = true, deserialize = true)
	private String[] importedPackages = null;
	private IEventInfo[] events = null;	
	private IDataType[] genericArguments;
	
	@Expose(serialize = true, deserialize = true)
	private int arrayRank;
	
	@Expose(serialize = true, deserialize = true)
	private boolean isSerializable;

	public void setClass(boolean isClass) {
		this.isClass = isClass;
	}

	public void setInterface(boolean isInterface) {
		this.isInterface = isInterface;
	}

	public void setFinal(boolean isFinal) {
		this.isFinal = isFinal;
	}
	
	public void setSerializable(boolean serializable) {
		this.isSerializable = serializable;
	}

	public void setSuperClassName(String baseType) {
		this.superClassName = baseType;
	}

	/**
	 * Null or empty input is ignored and leaves any earlier array in place, so a list once set
	 * can't be cleared through this setter; every array setter in this class follows the same
	 * rule.
	 */
	public void setInterfaceNames(String[] interfaceNames) {
		if (interfaceNames != null && interfaceNames.length > 0)
			this.interfaceNames = CorePdtUtil.cloneArray(interfaceNames);
	}

	public void setConstructors(IMethodInfo[] constructors) {
		if (constructors != null && constructors.length > 0)
			this.constructors = CorePdtUtil.cloneArray(constructors);
	}

	public void setMethods(IMethodInfo[] methods) {
		if (methods != null && methods.length > 0)
			this.methods = CorePdtUtil.cloneArray(methods);
	}
	
	public void setGenericArguments(IDataType[] genericArguments) {
		if (genericArguments != null && genericArguments.length > 0)
			this.genericArguments = CorePdtUtil.cloneArray(genericArguments);
	}

	/**
	 * Stores the full dotted name, e.g. "a.b.Widget", which getName and getPackageName later split
	 * at the last dot.
	 */
	public void setClassName(String name) {
		this.name = name;
	}

	public void setFunctionInfos(IFunctionInfo[] functionInfos) {
		if (functionInfos != null && functionInfos.length > 0)
			this.functionInfos = CorePdtUtil.cloneArray(functionInfos);
	}

	public void setInterfaceTypeInfo(ITypeInfo[] interfaceTypeInfo) {
		if (interfaceTypeInfo != null && interfaceTypeInfo.length > 0)
			this.interfaceTypeInfo = CorePdtUtil.cloneArray(interfaceTypeInfo);
	}

	public void setResolved(boolean isResolved) {
		this.isResolved = isResolved;
	}

	public void setAbstract(boolean isAbstract) {
		this.isAbstract = isAbstract;
	}
	
	public void setGeneric(boolean isGeneric) {
		this.isGeneric = isGeneric;
	}

	public boolean isGeneric() {
		return isGeneric;
	}

	public void setPropertyInfos(IPropertyInfo[] propertyInfos) {
		if (propertyInfos != null && propertyInfos.length > 0)
			this.propertyInfos = CorePdtUtil.cloneArray(propertyInfos);
	}

	public void setSuperClassTypeInfo(ITypeInfo superClassTypeInfo) {
		this.superClassTypeInfo = superClassTypeInfo;
	}

	public void setEventsInfos(IEventInfo[] events) {
		if (events != null && events.length > 0)
			this.events = CorePdtUtil.cloneArray(events);
	}

	public void setVariableInfos(IVariableInfo[] variableInfos) {
		if (variableInfos != null && variableInfos.length > 0) {
			this.variableInfos = CorePdtUtil.cloneArray(variableInfos);
		}
	}

	public void setImportedPackages(String[] importedPackages) {
		if (importedPackages != null && importedPackages.length > 0)
			this.importedPackages = CorePdtUtil.cloneArray(importedPackages);
	}

	/**
	 * Returns the text before the last dot: "a.b.Widget" gives "a.b", a name without a dot gives
	 * "", and a null name gives null.
	 */
	public String getPackageName() {
		if (name == null) {
			return null;
		}

		int lastIndex = name.lastIndexOf('.');

		if (lastIndex > -1) {
			return name.substring(0, lastIndex);
		} else {
			return "";
		}
	}

	public ITypeInfo getSuperClass() {
		return superClassTypeInfo;
	}

	public boolean isFinal() {
		return isFinal;
	}

	public boolean isSerializable() {
		return isSerializable;
	}
	
	public boolean isInterface() {
		return isInterface;
	}

	public boolean isResolved() {
		return isResolved;

	}

	public boolean isAbstract() {
		return isAbstract;
	}

	/**
	 * Returns the text after the last dot, e.g. "Widget" for "a.b.Widget"; unlike getPackageName
	 * it has no null check, so name must be set first.
	 */
	public String getName() {
		int lastIndex = name.lastIndexOf('.');
		if (lastIndex > -1) {
			return name.substring(lastIndex + 1);
		} else {
			return name;
		}

	}

	public String[] getInterfaceNames() {
		return (interfaceNames == null) ? new String[0] : CorePdtUtil.cloneArray(this.interfaceNames);
	}

	public String getSuperClassName() {
		return superClassName;
	}

	public IVariableInfo[] getVariables() {
		return (variableInfos == null) ? CodeInfoUtil.EMPTY_VARIABALEINFOS : CorePdtUtil.cloneArray(variableInfos);
	}

	public String[] getImportedPackages() {
		return (importedPackages == null) ? new String[0] : CorePdtUtil.cloneArray(importedPackages);
	}

	public IPropertyInfo[] getProperties() {
		return (propertyInfos == null)? CodeInfoUtil.EMPTY_PROPERTYINFOS : CorePdtUtil.cloneArray(propertyInfos);
	}

	/**
	 * With no declared constructors, each call builds a new implicit public constructor named
	 * after the simple name and returning VOID, so callers always get at least one entry;
	 * otherwise the stored array is passed through cloneArray.
	 */
	public IMethodInfo[] getConstructors() {

		if ( constructors == null ) {
			MethodInfo methodInfo = new MethodInfo( this );
			methodInfo.setName( getName() );
			methodInfo.setAccessMode( AccessMode.PUBLIC );
			methodInfo.setConstructor( true );
			methodInfo.setReturnType( DataTypes.VOID, 0 );
			methodInfo.setImplicit( true );
			return new IMethodInfo[] { methodInfo };
		}

		return CorePdtUtil.cloneArray( constructors );
	}

	public IFunctionInfo[] getFunctionPrototypes() {
		return (functionInfos == null) ? CodeInfoUtil.EMPTY_FUNTIONINFOS : CorePdtUtil.cloneArray(functionInfos);
	}

	public ITypeInfo[] getInterfaces() {
		return (interfaceTypeInfo == null)? CodeInfoUtil.EMPTY_TYPEINFOS : CorePdtUtil.cloneArray(interfaceTypeInfo);
	}

	public IMethodInfo[] getMethods() {
		return (methods == null)? CodeInfoUtil.EMPTY_METHODINFOS : CorePdtUtil.cloneArray(methods);
	}

	public IEventInfo[] getEvents() {
		return (events == null)? CodeInfoUtil.EMPTY_EVENTSINFOS : CorePdtUtil.cloneArray(events);
	}

	/**
	 * Collects members in a fixed order: the container's own from super.getAllMembers, then
	 * constructors, methods, function prototypes, properties, events and variables. Because it
	 * uses getConstructors, a type with no declared constructor still lists the implicit one.
	 */
	public IMemberInfo[] getAllMembers() {
		List<IMemberInfo> memberInfoList = new ArrayList<IMemberInfo>();

		Collections.addAll(memberInfoList, super.getAllMembers());
		Collections.addAll(memberInfoList, getConstructors());
		Collections.addAll(memberInfoList, getMethods());
		Collections.addAll(memberInfoList, getFunctionPrototypes());
		Collections.addAll(memberInfoList, getProperties());
		Collections.addAll(memberInfoList, getEvents());
		Collections.addAll(memberInfoList, getVariables());

		return memberInfoList.toArray(new IMemberInfo[memberInfoList.size()]);
	}

	/**
	 * Returns an empty constant whatever includeInherited is, as do all the other includeInherited
	 * overloads below; stored members are reached only through the no-argument getters.
	 */
	public IMemberInfo[] getAllMembers(boolean includeInherited) {
		return CodeInfoUtil.EMPTY_MEMBERINFOS;
	}
	
	public IVariableInfo[] getAllVariables(boolean includeInherited) {
		return CodeInfoUtil.EMPTY_VARIABALEINFOS;
	}

	public IBufferInfo[] getBuffers(boolean includeInherited) {
		return CodeInfoUtil.EMPTY_BUFFERINFOS;
	}

	public IDataSourceInfo[] getDataSources(boolean includeInherited) {
		return CodeInfoUtil.EMPTY_DATASOURCEINFOS;
	}

	public IDatasetInfo[] getDatasets(boolean includeInherited) {
		return CodeInfoUtil.EMPTY_DATASETINFOS;
	}

	public IHandleInfo[] getHandles(boolean includeInherited) {
		return CodeInfoUtil.EMPTY_HANDLEINFOS;
	}

	public IMethodInfo[] getMethods(boolean includeInherited) {
		return CodeInfoUtil.EMPTY_METHODINFOS;
	}

	public IPropertyInfo[] getProperties(boolean includeInherited) {
		return CodeInfoUtil.EMPTY_PROPERTYINFOS;
	}

	public IQueryInfo[] getQueries(boolean includeInherited) {
		return CodeInfoUtil.EMPTY_QUERYINFOS;
	}

	public ITempTableInfo[] getTempTables(boolean includeInherited) {
		return CodeInfoUtil.EMPTY_TEMPTABLEINFOS;
	}

	public IVariableInfo[] getVariables(boolean includeInherited) {
		return CodeInfoUtil.EMPTY_VARIABALEINFOS;
	}
	
	/**
	 * Keeps each method whose access mode equals any entry of mode, in method order. The break
	 * stops further matching, so a mode array such as {PUBLIC, PUBLIC} still adds each method
	 * once. With no methods, mode is never read.
	 */
	public IMethodInfo[] getMethodInfos(AccessMode[] mode) {
		List<IMethodInfo> methodInfosList = new ArrayList<IMethodInfo>();
		for (IMethodInfo info : getMethods()) {
			for (AccessMode m : mode) {
				if (m.equals(info.getAccessMode())) {
					methodInfosList.add(info);
					break;
				}
			}
		}
		return methodInfosList.toArray(new IMethodInfo[methodInfosList.size()]);
	}
	
	public int getType() {
		return 6;
	}

	/**
	 * Builds a label of simple name, " - " and package, e.g. "Widget - a.b", or just "Widget" when
	 * the package is empty, and pairs it with getFullPath as the full description.
	 */
	public IElementDescriptor getDescription() {
		StringBuilder labelBuffer = new StringBuilder();
		labelBuffer.append(getName());

		String packageName = getPackageName();
		if (CorePdtUtil.isNotEmptyOrNull(packageName)) {
			labelBuffer.append(" - ");
			labelBuffer.append(packageName);
		}

		String fullDescription = getFullPath();
		ElementDescriptor elementDescriptor = new ElementDescriptor(labelBuffer.toString(), fullDescription);
		return elementDescriptor;
	}

	/**
	 * Any other parent, even a non-null one that is not a library, yields null, and the library
	 * case returns a new PackageInfo on every call.
	 */
	public ICodeElementInfo getParent() {
		// the parent package is created on demand when the type belongs to a library
		if (parentCodeElementInfo instanceof ILibraryInfo) {
			return new PackageInfo((ILibraryInfo)parentCodeElementInfo, getPackageName());
		}
		
		return null;
	}
	
	@Override 
	public boolean equals(Object obj) {

		if (obj == this) {
			return true;
		} else if (obj == null) {
			return false;
		} else if (!(obj instanceof ITypeInfo)) {
			return false;
		}
		
		ITypeInfo otherType = (ITypeInfo)obj;
		
		// Two types match only if their full names are equivalent under equivalentABLIdentifier
		// and their full paths are exactly equal, so the same name reached from two paths counts
		// as different.
		if (CorePdtUtil.equivalentABLIdentifier(getFullName(), otherType.getFullName())) {
			// compare full path
			return getFullPath().equals(otherType.getFullPath());
		}
		
		return false;
	}
	
	@Override 
	public int hashCode() {	
		// Hashes only the normalized full name, the same key the first equals test uses; the path
		// is left out, so same-named types from different paths share a hash.
		return CorePdtUtil.normalizeABLIdentifier(getFullName()).hashCode();
	}
    
	@Override
	public String toString() {
		return new StringBuilder("Type :").append(getFullName()).toString();
	}

	/**
	 * Compares only against the direct superClassName, not interfaces or further ancestors; a null
	 * or empty argument returns false.
	 */
	public boolean isInheritedFrom(String qualifiedName) {
		if (CorePdtUtil.isNotEmptyOrNull(qualifiedName)) {
			return CorePdtUtil.equivalentABLIdentifier(qualifiedName, getSuperClassName());
		}
		
		return false;	
	}

	public IEventInfo[] getEvents(boolean includeInherited) {
		return CodeInfoUtil.EMPTY_EVENTSINFOS;
	}
	
	/**
	 * Returns null for any className.
	 */
	public ITypeInfo resolveType(String className) {
		return null;
	}

	public boolean isBrowsable() {
		return true;
	}

	/**
	 * Unlike the other array getters, returns the stored array itself rather than a cloneArray
	 * result, or an empty constant when nothing was set.
	 */
	public IDataType[] getGenericArguments() {
		return genericArguments == null ? CodeInfoUtil.EMPTY_DATATYPEINFOS : genericArguments;
	}

	public boolean isConstructedType() {
		return false;
	}

	public int getArrayRank() {
		return arrayRank;
	}

	public void setArrayRank(int arrayRank) {
		this.arrayRank = arrayRank;
	}
}
