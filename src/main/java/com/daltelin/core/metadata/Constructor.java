/*
 * A constructor of generated code: name, parameters, access mode, the static modifier, whether
 * it calls the super constructor, whether CATCH and FINALLY blocks are generated, and its
 * annotations. MethodInfo and EventInfo extend it.
 */
package com.daltelin.core.metadata;

import com.daltelin.core.reflect.IParameter;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A constructor to generate.
 */
public class Constructor
{
	private String name;

	private IParameter[] parameters = new IParameter[0];

	private int mode = AccessMode.PUBLIC.getMode();

	private boolean isStatic;

	private boolean callSuper;

	private boolean insertCatch;

	private boolean insertFinally;

	private final Set<AnnotationInfo> annotations = new LinkedHashSet<AnnotationInfo>();

	protected Constructor(String name)
	{
		this.name = name;
	}

	/**
	 * A constructor, static or not, without CATCH and FINALLY blocks.
	 */
	public Constructor(String name, IParameter[] parameters, boolean isStatic)
	{
		this(name);
		setParameters(parameters);
		this.isStatic = isStatic;
	}

	/**
	 * A constructor with the access mode, without CATCH and FINALLY blocks.
	 */
	public Constructor(String name, IParameter[] parameters, int mode)
	{
		this(name, parameters, mode, false, false);
	}

	public Constructor(String name, IParameter[] parameters, int mode, boolean insertCatch, boolean insertFinally)
	{
		this(name);
		setParameters(parameters);
		this.mode = mode;
		this.insertCatch = insertCatch;
		this.insertFinally = insertFinally;
	}

	public String getName()
	{
		return name;
	}

	/**
	 * @throws InvalidNameException when the name is not a valid ABL name
	 */
	public void setName(String name) throws InvalidNameException
	{
		if (!OOABLUtil.isValid(name))
		{
			throw new InvalidNameException("Invalid name: " + name);
		}
		this.name = name;
	}

	public IParameter[] getParameters()
	{
		return parameters.clone();
	}

	public void setParameters(IParameter[] parameters)
	{
		this.parameters = parameters == null ? new IParameter[0] : parameters.clone();
	}

	/**
	 * @return the access mode number, an index into Mode.ACESSORS.
	 */
	public int getMode()
	{
		return mode;
	}

	public void setMode(int mode)
	{
		this.mode = mode;
	}

	public boolean isStatic()
	{
		return isStatic;
	}

	public void setStatic(boolean isStatic)
	{
		this.isStatic = isStatic;
	}

	public boolean isCallSuper()
	{
		return callSuper;
	}

	public void setCallSuper(boolean callSuper)
	{
		this.callSuper = callSuper;
	}

	public boolean isInsertCatch()
	{
		return insertCatch;
	}

	public boolean isInsertFinally()
	{
		return insertFinally;
	}

	public Set<AnnotationInfo> getAnnotations()
	{
		return annotations;
	}

	/**
	 * @return the code of the body; the templates add the rest.
	 */
	public String getMethodCode()
	{
		return "";
	}
}
