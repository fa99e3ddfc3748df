package com.daltelin.pdt.project.codeinfo;

import java.util.HashMap;
import java.util.Map;

import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.impl.TypeInfo;

/**
 * A type whose header was taken from the code model's cache rather than read from its source:
 * the cached properties are kept under the {@link ITypeInfo} keys ({@link ITypeInfo#IS_INTERFACE},
 * {@link ITypeInfo#SUPER_CLASS_NAME} …) and the flags of the type are set from them.
 */
public class CachedTypeInfo extends TypeInfo
{
	private static final long serialVersionUID = 1L;

	private final Map<String, Object> properties;

	public CachedTypeInfo(String className, String sourceFilePath, Map<String, Object> properties)
	{
		this.properties = new HashMap<String, Object>(properties);
		setClassName(className);
		setSourceFilePath(sourceFilePath);
		setInterface(flag(ITypeInfo.IS_INTERFACE));
		setClass(!isInterface());
		setAbstract(flag(ITypeInfo.IS_ABSTRACT));
		setFinal(flag(ITypeInfo.IS_FINAL));
		setSerializable(flag(ITypeInfo.IS_SERIALIZABLE));
		Object superClass = properties.get(ITypeInfo.SUPER_CLASS_NAME);
		if (superClass != null) setSuperClassName(superClass.toString());
	}

	private boolean flag(String key)
	{
		return Boolean.parseBoolean(String.valueOf(properties.get(key)));
	}

	/**
	 * @return the properties of the type as they were cached
	 */
	public Map<String, Object> getPropertiesFromCache()
	{
		return properties;
	}
}
