/*
 * A member of a code container: method, property, variable, buffer, temp-table and the like.
 */
package com.daltelin.core.metadata;

/**
 * A member of a code container: method, property, variable, buffer, temp-table and the like.
 */
public interface IMemberInfo extends ICodeElementInfo
{

	public String getName();

	public AccessMode getAccessMode();

	public IAnnotationInfo[] getAnnotations();

	public boolean isFinal();

	public boolean isGlobal();

	public boolean isStatic();

	public boolean isAbstract();

	/**
	 * @return the class or procedure that holds this member.
	 */
	public ICodeContainerInfo getCodeContainer();

	/**
	 * @return the package or procedure folder that holds this member.
	 */
	public ICodeFolderInfo getCodeFolderInfoWrapper();
}
