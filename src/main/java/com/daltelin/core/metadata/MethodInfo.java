/*
 * A method of generated code: a constructor's name, parameters and access with a return type
 * and extent, the final, abstract, override and static modifiers, and whether an implementation
 * body and CATCH and FINALLY blocks are generated.
 */
package com.daltelin.core.metadata;

import com.daltelin.core.reflect.IParameter;

/**
 * A method to generate.
 */
public class MethodInfo extends Constructor
{
	private String returnType = DataTypes.VOID.getABLName(true);

	private int extent;

	private boolean isFinal;

	private boolean isAbstract;

	private boolean isOverride;

	private boolean generateImplementation = true;

	private String superClassName;

	public MethodInfo(String name)
	{
		super(name);
	}

	public MethodInfo(String name, IParameter[] parameters, int mode, boolean isFinal, boolean isAbstract, String returnType,
			boolean isStatic, boolean generateCatch, boolean generateFinally)
	{
		super(name, parameters, mode, generateCatch, generateFinally);
		this.isFinal = isFinal;
		this.isAbstract = isAbstract;
		this.returnType = returnType;
		setStatic(isStatic);
	}

	public String getReturnType()
	{
		return returnType;
	}

	public void setReturnType(String returnType)
	{
		this.returnType = returnType;
	}

	public int getExtent()
	{
		return extent;
	}

	public void setExtent(int extent)
	{
		this.extent = extent;
	}

	public boolean isFinal()
	{
		return isFinal;
	}

	public void setFinal(boolean isFinal)
	{
		this.isFinal = isFinal;
	}

	public boolean isAbstract()
	{
		return isAbstract;
	}

	public void setAbstract(boolean isAbstract)
	{
		this.isAbstract = isAbstract;
	}

	public boolean isOverride()
	{
		return isOverride;
	}

	public void setOverride(boolean isOverride)
	{
		this.isOverride = isOverride;
	}

	public boolean isGenerateImplementation()
	{
		return generateImplementation;
	}

	public void setGenerateImplementation(boolean generateImplementation)
	{
		this.generateImplementation = generateImplementation;
	}

	public boolean isGenerateCatch()
	{
		return isInsertCatch();
	}

	public boolean isGenerateFinally()
	{
		return isInsertFinally();
	}

	/**
	 * @return the class whose method an override calls, or <code>null</code>.
	 */
	public String getSuperClassName()
	{
		return superClassName;
	}

	public void setSuperClassName(String superClassName)
	{
		this.superClassName = superClassName;
	}
}
