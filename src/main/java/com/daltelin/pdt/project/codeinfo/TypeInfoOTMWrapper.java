package com.daltelin.pdt.project.codeinfo;

import com.daltelin.core.metadata.impl.TypeInfo;

/**
 * A type of the object type model (built-in and .NET types) in the code model: its header (names,
 * flags, base type and interfaces) is taken into a {@link TypeInfo}.
 */
public class TypeInfoOTMWrapper extends TypeInfoWrapper
{
	private static final long serialVersionUID = 1L;

	public TypeInfoOTMWrapper(com.daltelin.core.ooabl.model.ITypeInfo otmType)
	{
		super(toTypeInfo(otmType));
	}

	private static TypeInfo toTypeInfo(com.daltelin.core.ooabl.model.ITypeInfo otmType)
	{
		TypeInfo info = new TypeInfo();
		info.setClassName(otmType.getFullName());
		info.setInterface(otmType.isInterface());
		info.setClass(otmType.isClass());
		info.setAbstract(otmType.isAbstract());
		info.setFinal(otmType.isFinal());
		info.setSerializable(otmType.isSerializable());
		info.setGeneric(otmType.isGeneric());
		info.setSuperClassName(otmType.getBaseTypeName());
		info.setInterfaceNames(otmType.getInterfaceNames());
		info.setRfilePath(otmType.getRfilePath());
		return info;
	}
}
