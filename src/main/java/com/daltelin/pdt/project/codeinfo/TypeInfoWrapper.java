package com.daltelin.pdt.project.codeinfo;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataSourceInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.IFunctionInfo;
import com.daltelin.core.metadata.IHandleInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.IQueryInfo;
import com.daltelin.core.metadata.ITempTableInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.IVariableInfo;
import com.daltelin.core.metadata.impl.TypeInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

/**
 * The code model's handle of a type: it stands for the type in the model's lists and maps while
 * the information behind it is replaced when its source is read again.
 */
public class TypeInfoWrapper implements ITypeInfo
{
	private static final long serialVersionUID = 1L;

	private volatile ITypeInfo typeInfo;

	public TypeInfoWrapper(ITypeInfo typeInfo)
	{
		this.typeInfo = typeInfo;
	}

	/**
	 * @return the information of the type as last read
	 */
	public ITypeInfo getTypeInfo()
	{
		return typeInfo;
	}

	/**
	 * Puts the information read again from the type's source behind this handle.
	 */
	public void setTypeInfo(ITypeInfo typeInfo)
	{
		this.typeInfo = typeInfo;
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof TypeInfoWrapper ? getTypeInfo().equals(((TypeInfoWrapper) obj).getTypeInfo()) : getTypeInfo().equals(obj);
	}

	@Override
	public int hashCode()
	{
		return getTypeInfo().hashCode();
	}

	@Override
	public String toString()
	{
		return getTypeInfo().toString();
	}

	public boolean isInterface()
	{
		return getTypeInfo().isInterface();
	}

	public boolean isFinal()
	{
		return getTypeInfo().isFinal();
	}

	public boolean isSerializable()
	{
		return getTypeInfo().isSerializable();
	}

	public boolean isAbstract()
	{
		return getTypeInfo().isAbstract();
	}

	public boolean isResolved()
	{
		return getTypeInfo().isResolved();
	}

	public String getPackageName()
	{
		return getTypeInfo().getPackageName();
	}

	public String[] getImportedPackages()
	{
		return getTypeInfo().getImportedPackages();
	}

	/**
	 * @return the superclass; information read from a source names it only, so the code model looks
	 *         it up, as it does when asked for the type by name
	 */
	public ITypeInfo getSuperClass()
	{
		ITypeInfo typeInfo = getTypeInfo();
		if (typeInfo.getSuperClass() == null && typeInfo instanceof TypeInfo info && info.getSuperClassName() != null
				&& info.getCodeModel() != null)
			info.getCodeModel().getType(getFullName());
		return typeInfo.getSuperClass();
	}

	public boolean isInheritedFrom(String superClassName)
	{
		return getTypeInfo().isInheritedFrom(superClassName);
	}

	public ITypeInfo[] getInterfaces()
	{
		return getTypeInfo().getInterfaces();
	}

	public IMethodInfo[] getConstructors()
	{
		return getTypeInfo().getConstructors();
	}

	public IPropertyInfo[] getProperties()
	{
		return getTypeInfo().getProperties();
	}

	public ITypeInfo resolveType(String fullyQualifiedName)
	{
		return getTypeInfo().resolveType(fullyQualifiedName);
	}

	/**
	 * @return the properties of the type, with those of its super classes when inherited
	 */
	public IPropertyInfo[] getProperties(boolean inherited)
	{
		return withInherited(getTypeInfo().getProperties(), inherited, superClass -> superClass.getProperties(true));
	}

	public IMethodInfo[] getMethods()
	{
		return getTypeInfo().getMethods();
	}

	/**
	 * @return the methods of the type, with those of its super classes when inherited
	 */
	public IMethodInfo[] getMethods(boolean inherited)
	{
		return withInherited(getTypeInfo().getMethods(), inherited, superClass -> superClass.getMethods(true));
	}

	/**
	 * @return the variables of the type, with those of its super classes when inherited
	 */
	public IVariableInfo[] getVariables(boolean inherited)
	{
		return withInherited(getTypeInfo().getVariables(), inherited, superClass -> superClass.getVariables(true));
	}

	public IFunctionInfo[] getFunctionPrototypes()
	{
		return getTypeInfo().getFunctionPrototypes();
	}

	public IEventInfo[] getEvents()
	{
		return getTypeInfo().getEvents();
	}

	/**
	 * @return the events of the type, with those of its super classes when inherited
	 */
	public IEventInfo[] getEvents(boolean inherited)
	{
		return withInherited(getTypeInfo().getEvents(), inherited, superClass -> superClass.getEvents(true));
	}

	/**
	 * @return the members of the type, with those of its super classes when inherited; the read
	 *         information holds only the type's own
	 */
	public IMemberInfo[] getAllMembers(boolean inherited)
	{
		return withInherited(getTypeInfo().getAllMembers(), inherited, superClass -> superClass.getAllMembers(true));
	}

	/**
	 * @return the type's own elements, followed by those its super classes give when inherited:
	 *         all but their PRIVATE ones and their constructors
	 */
	private <T extends IMemberInfo> T[] withInherited(T[] own, boolean inherited, Function<ITypeInfo, T[]> ofSuperClass)
	{
		ITypeInfo superClass = inherited ? getSuperClass() : null;
		if (superClass == null) return own;
		List<T> all = new ArrayList<T>(Arrays.asList(own));
		for (T member : ofSuperClass.apply(superClass))
			if (member.getAccessMode() != AccessMode.PRIVATE && !(member instanceof IMethodInfo method && method.isConstructor()))
				all.add(member);
		return all.toArray(Arrays.copyOf(own, 0));
	}

	/**
	 * @return the variables of the type, with those of its super classes when inherited
	 */
	public IVariableInfo[] getAllVariables(boolean inherited)
	{
		return withInherited(getTypeInfo().getVariables(), inherited, superClass -> superClass.getAllVariables(true));
	}

	/**
	 * @return the buffers of the type, with those of its super classes when inherited
	 */
	public IBufferInfo[] getBuffers(boolean inherited)
	{
		return withInherited(getTypeInfo().getBuffers(), inherited, superClass -> superClass.getBuffers(true));
	}

	public IDatasetInfo[] getDatasets(boolean inherited)
	{
		return getTypeInfo().getDatasets(inherited);
	}

	public IDataSourceInfo[] getDataSources(boolean inherited)
	{
		return getTypeInfo().getDataSources(inherited);
	}

	public IHandleInfo[] getHandles(boolean inherited)
	{
		return getTypeInfo().getHandles(inherited);
	}

	public IQueryInfo[] getQueries(boolean inherited)
	{
		return getTypeInfo().getQueries(inherited);
	}

	/**
	 * @return the temp-tables of the type, with those of its super classes when inherited
	 */
	public ITempTableInfo[] getTempTables(boolean inherited)
	{
		return withInherited(getTypeInfo().getTempTables(), inherited, superClass -> superClass.getTempTables(true));
	}

	public boolean isBrowsable()
	{
		return getTypeInfo().isBrowsable();
	}

	public boolean isGeneric()
	{
		return getTypeInfo().isGeneric();
	}

	public IDataType[] getGenericArguments()
	{
		return getTypeInfo().getGenericArguments();
	}

	public boolean isConstructedType()
	{
		return getTypeInfo().isConstructedType();
	}

	public int getArrayRank()
	{
		return getTypeInfo().getArrayRank();
	}

	public String getName()
	{
		return getTypeInfo().getName();
	}

	public String getFullName()
	{
		return getTypeInfo().getFullName();
	}

	public String getFullPath()
	{
		return getTypeInfo().getFullPath();
	}

	public String getSourceFilePath()
	{
		return getTypeInfo().getSourceFilePath();
	}

	public String getRfilePath()
	{
		return getTypeInfo().getRfilePath();
	}

	public boolean isProcedure()
	{
		return getTypeInfo().isProcedure();
	}

	public IMemberInfo[] getAllMembers()
	{
		return getTypeInfo().getAllMembers();
	}

	public IVariableInfo[] getVariables()
	{
		return getTypeInfo().getVariables();
	}

	public IBufferInfo[] getBuffers()
	{
		return getTypeInfo().getBuffers();
	}

	public ITempTableInfo[] getTempTables()
	{
		return getTypeInfo().getTempTables();
	}

	public IDatasetInfo[] getDatasets()
	{
		return getTypeInfo().getDatasets();
	}

	public ICodeElementInfo[] findMembers(String name, int type)
	{
		return getTypeInfo().findMembers(name, type);
	}

	public int getType()
	{
		return getTypeInfo().getType();
	}

	public ICodeElementInfo getParent()
	{
		return getTypeInfo().getParent();
	}

	public ICodeElementInfo getAncestor(int type)
	{
		return getTypeInfo().getAncestor(type);
	}

	public IElementDescriptor getDescription()
	{
		return getTypeInfo().getDescription();
	}

	/**
	 * Visits this handle, as the model hands the type out, and then the type's members.
	 */
	public void accept(IOpenEdgeElementVisitor visitor)
	{
		if (visitor.isDone() || !visitor.visit(this)) return;
		for (IMemberInfo member : getAllMembers())
		{
			if (visitor.isDone()) return;
			member.accept(visitor);
		}
	}
}
