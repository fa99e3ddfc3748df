/*
 * Abstract base for the code containers of the model: classes and interfaces (TypeInfo) and
 * procedures (ProcedureInfo). It holds the name, the source and r-code file paths, the path
 * relative to the library and the parent library; it finds and visits the members that the
 * subclasses hold.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.ITempTableInfo;
import com.daltelin.core.metadata.IVariableInfo;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Super class of TypeInfo and ProcedureInfo.
 */
public abstract class CodeContainerInfo implements ICodeContainerInfo, Cloneable
{
	private static final long serialVersionUID = 1L;

	/**
	 * The name: the dot-qualified type name, or the procedure name.
	 */
	@Expose(serialize = true, deserialize = true)
	protected String name = null;

	/**
	 * Absolute path of the source file, or <code>null</code>.
	 */
	@Expose(serialize = true, deserialize = true)
	protected String filePath = null;

	/**
	 * Absolute path of the r-code file, or <code>null</code>.
	 */
	@Expose(serialize = true, deserialize = true)
	private String rfilePath = null;

	/**
	 * Path of the container relative to its library.
	 */
	@Expose(serialize = true, deserialize = true)
	private String relativePath = null;

	@Expose(serialize = true, deserialize = true)
	protected boolean isClass = false;

	/**
	 * The variables defined in a procedure; a type holds its own.
	 */
	private IVariableInfo[] variableInfos = null;

	/**
	 * The temp-tables defined in the container.
	 */
	private ITempTableInfo[] tempTableInfos = null;

	/**
	 * The buffers defined in the container.
	 */
	private IBufferInfo[] bufferInfos = null;

	/**
	 * The datasets defined in the container.
	 */
	private IDatasetInfo[] datasetInfos = null;

	/**
	 * The library that holds this container.
	 */
	protected transient ICodeElementInfo parentCodeElementInfo = null;

	public CodeContainerInfo()
	{
		super();
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getFullName()
	{
		return name;
	}

	/**
	 * @return the source file path when there is one, else the r-code file path.
	 */
	public String getFullPath()
	{
		return filePath != null ? filePath : rfilePath;
	}

	public String getSourceFilePath()
	{
		return filePath;
	}

	public void setSourceFilePath(String sourceFilePath)
	{
		this.filePath = sourceFilePath;
	}

	public String getRfilePath()
	{
		return rfilePath;
	}

	public void setRfilePath(String rfilePath)
	{
		this.rfilePath = rfilePath;
	}

	public String getRelativePath()
	{
		return relativePath;
	}

	public void setRelativePath(String relativePath)
	{
		this.relativePath = relativePath;
	}

	public boolean isProcedure()
	{
		return getType() == 5;
	}

	public void setParentCodeElementInfo(ICodeElementInfo parentCodeElementInfo)
	{
		this.parentCodeElementInfo = parentCodeElementInfo;
	}

	public ICodeElementInfo getParent()
	{
		return parentCodeElementInfo;
	}

	public ICodeElementInfo getAncestor(int type)
	{
		ICodeElementInfo element = getParent();
		while (element != null && element.getType() != type)
		{
			element = element.getParent();
		}
		return element;
	}

	public ICodeModel getCodeModel()
	{
		return (ICodeModel) getAncestor(1);
	}

	/**
	 * @return the variables; a type overrides this with its own.
	 */
	public IVariableInfo[] getVariables()
	{
		return variableInfos == null ? CodeInfoUtil.EMPTY_VARIABALEINFOS : variableInfos.clone();
	}

	public void setVariableInfos(IVariableInfo[] variableInfos)
	{
		this.variableInfos = variableInfos;
	}

	/**
	 * @return the buffers defined in the container.
	 */
	public IBufferInfo[] getBuffers()
	{
		return bufferInfos == null ? CodeInfoUtil.EMPTY_BUFFERINFOS : bufferInfos.clone();
	}

	public void setBufferInfos(IBufferInfo[] bufferInfos)
	{
		this.bufferInfos = bufferInfos;
	}

	/**
	 * @return the temp-tables defined in the container.
	 */
	public ITempTableInfo[] getTempTables()
	{
		return tempTableInfos == null ? CodeInfoUtil.EMPTY_TEMPTABLEINFOS : tempTableInfos.clone();
	}

	public void setTempTableInfos(ITempTableInfo[] tempTableInfos)
	{
		this.tempTableInfos = tempTableInfos;
	}

	/**
	 * @return the datasets defined in the container.
	 */
	public IDatasetInfo[] getDatasets()
	{
		return datasetInfos == null ? CodeInfoUtil.EMPTY_DATASETINFOS : datasetInfos.clone();
	}

	public void setDatasetInfos(IDatasetInfo[] datasetInfos)
	{
		this.datasetInfos = datasetInfos;
	}

	/**
	 * @return the members held here: the variables, temp-tables, buffers and datasets; the
	 *         subclasses add the members they hold.
	 */
	public IMemberInfo[] getAllMembers()
	{
		List<IMemberInfo> members = new ArrayList<IMemberInfo>();
		// the field, not getVariables(): a type adds its own variables
		if (variableInfos != null) Collections.addAll(members, variableInfos);
		Collections.addAll(members, getTempTables());
		Collections.addAll(members, getBuffers());
		Collections.addAll(members, getDatasets());
		return members.toArray(new IMemberInfo[members.size()]);
	}

	/**
	 * @return the members with the given element type code whose name matches, ignoring case.
	 */
	public ICodeElementInfo[] findMembers(String memberName, int type)
	{
		List<ICodeElementInfo> found = new ArrayList<ICodeElementInfo>();
		if (memberName != null)
		{
			for (IMemberInfo member : getAllMembers())
			{
				if (member.getType() == type && memberName.equalsIgnoreCase(member.getName()))
				{
					found.add(member);
				}
			}
		}
		return found.toArray(new ICodeElementInfo[found.size()]);
	}

	/**
	 * Visits this container and then each of its members.
	 */
	public void accept(IOpenEdgeElementVisitor visitor)
	{
		if (visitor.isDone() || !visitor.visit(this))
		{
			return;
		}
		for (IMemberInfo member : getAllMembers())
		{
			if (visitor.isDone())
			{
				return;
			}
			member.accept(visitor);
		}
	}

	/**
	 * Points the parent of each held member at this container, as after a clone.
	 */
	protected void updateParenets()
	{
		for (IMemberInfo member : getAllMembers())
		{
			if (member instanceof MemberInfo)
			{
				((MemberInfo) member).setParent(this);
			}
		}
	}

	@Override
	protected Object clone() throws CloneNotSupportedException
	{
		return super.clone();
	}
}
