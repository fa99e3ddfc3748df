/*
 * Holds the metadata for one dataset: its buffer names, its resolved buffer infos and its data
 * relations. Each array is stored and returned through CorePdtUtil.cloneArray, and unset arrays
 * read back as empty ones. accept walks a visitor over the dataset, then its buffers, then its
 * relations, stopping once the visitor reports done. Equality and hashing use the ABL-normalized
 * name, the buffer names and the relations, but not the buffer infos.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataRelationInfo;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

import org.eclipse.core.runtime.Assert;

/**
 * "DatasetInfo" is an implementation of {@link IDatasetInfo}
 */

public class DatasetInfo extends MemberInfo implements IDatasetInfo

{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Declared buffer names; toString, equals and hashCode rely on these rather than on the
	 * resolved buffers.
	 */
	private String[]         bufferNames;
	private IBufferInfo[]    buffers;
	private IDataRelationInfo[] dataRelations;
	/**
	 * Only setBufferInfos sets this, and nothing resets it, so it reports whether buffer infos
	 * were ever supplied.
	 */
	private boolean isBuffersUpdated = false;

	private boolean fromInclude;
	private String  includeFilePath;
	private String serializeName = null;

	/**
	 * DatasetInfo
	 * 
	 * @param parentCodeElementInfo
	 */
	public DatasetInfo(ICodeElementInfo parentCodeElementInfo)
	{
		super(parentCodeElementInfo);
	}


	@Override
	public String[] getBufferNames()
	{
		// Only null maps to a fresh empty array; an empty array set earlier goes through
		// cloneArray like any other.
		if (bufferNames == null)
		{
			return new String[0];
		}
		return CorePdtUtil.cloneArray(bufferNames);
	}


	@Override
	public IBufferInfo[] getBuffers()
	{
		// Null and zero-length both yield the shared CodeInfoUtil.EMPTY_BUFFERINFOS constant.
		if (buffers == null || buffers.length == 0)
		{
			return CodeInfoUtil.EMPTY_BUFFERINFOS;
		}
		return CorePdtUtil.cloneArray(buffers);
	}


	@Override
	public IDataRelationInfo[] getRelations()
	{
		if (dataRelations == null || dataRelations.length == 0)
		{
			return CodeInfoUtil.EMPTY_DATARELATIONINFOS;
		}

		return CorePdtUtil.cloneArray(dataRelations);
	}


	public void setBufferInfos(IBufferInfo[] buffers)
	{
		// The Eclipse Assert rejects null; an empty array is accepted and later read back as the
		// shared empty constant.
		Assert.isNotNull(buffers);
		this.buffers = CorePdtUtil.cloneArray(buffers);
		this.isBuffersUpdated = true;
	}

	public void setBufferNames(String[] bufferNames)
	{
		Assert.isNotNull(bufferNames);
		this.bufferNames = CorePdtUtil.cloneArray(bufferNames);
	}

	public void setDataRelations(IDataRelationInfo[] dataRelations)
	{
		Assert.isNotNull(dataRelations);
		this.dataRelations = CorePdtUtil.cloneArray(dataRelations);
	}


	/**
	 * Returns the element type code of a dataset.
	 */
	@Override
	public int getType()
	{
		return 20;
	}


	@Override
	public void accept(IOpenEdgeElementVisitor visitor)
	{
		// Checked first so a visitor already finished by an earlier sibling does no further work.
		if (visitor.isDone())
		{
			return;
		}
		boolean visitChildren = visitor.visit(this);
		// Children are visited only when visit returns true; buffers go before relations, and done
		// is rechecked before each child so traversal can stop partway through a list.
		if (visitChildren && !visitor.isDone())
		{
			IBufferInfo[] bufferInfos = getBuffers();
			for (IBufferInfo info : bufferInfos)
			{
				if (visitor.isDone())
				{
					return;
				}
				info.accept(visitor);
			}
			IDataRelationInfo[] dataRelationInfos = getRelations();
			for (IDataRelationInfo info : dataRelationInfos)
			{
				if (visitor.isDone())
				{
					return;
				}
				info.accept(visitor);
			}
		}
	}


	@Override
	public IElementDescriptor getDescription()
	{
		// The description text is the toString form, "name for buffers [...]".
		ElementDescriptor elementDescriptor = new ElementDescriptor(getName(), toString());
		return elementDescriptor;
	}


	@Override
	public boolean equals(Object otherObject)
	{
		if (this == otherObject)
		{
			return true;
		}
		if (otherObject == null)
		{
			return false;
		}
		if (!(otherObject instanceof IDatasetInfo))
		{
			return false;
		}
		IDatasetInfo otherDataset = (IDatasetInfo)otherObject;
		// Names compare through CorePdtUtil's ABL identifier rule, not String.equals; hashCode
		// normalizes names the same way so equal datasets hash alike.
		if (!CorePdtUtil.equivalentABLIdentifier(getName(), otherDataset.getName()))
		{
			return false;
		}
		// Compares getter results, so a dataset never given buffer names equals one given an empty
		// array.
		if (!Arrays.equals(getBufferNames(), otherDataset.getBufferNames()))
		{
			return false;
		}
		if (!Arrays.equals(getRelations(), otherDataset.getRelations()))
		{
			return false;
		}
		return true;
	}


	@Override
	public int hashCode()
	{
		// Sums weighted element hashes; with name hash h and normalized buffer-name hashes a and
		// b, the result is h + 13a + 13b, plus 17 times each relation hash. Null arrays add
		// nothing, matching the empty arrays the getters return.
		int hash = CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
		if (bufferNames != null)
		{
			for (String bufferName : bufferNames)
			{
				hash += CorePdtUtil.normalizeABLIdentifier(bufferName).hashCode() * 13;
			}
		}
		if (dataRelations != null)
		{
			for (IDataRelationInfo relation : dataRelations)
			{
				hash += (relation.hashCode() * 17);
			}
		}
		return hash;
	}

	
	/**
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
		StringBuilder buffer = new StringBuilder();
		buffer.append(getName());
		buffer.append(" for buffers [");
		CodeInfoUtil.fillArrayString(buffer, bufferNames);
		buffer.append("]");
		return buffer.toString();
	}
	
	public boolean isBuffersUpdated()
	{
		return isBuffersUpdated;
	}
	
	/**
	 * Returns <code>true</code> if this element is from include file
	 * @return <code>true</code> if this element is from include file
	 */
	@Override
	public boolean isFromIncludeFile() {
		return fromInclude;
	}

	/**
	 * Set the filepath for the include file 
	 * @param includeFilePath
	 */
	public void setIncludeFilePath(String includeFilePath) {
		this.includeFilePath = includeFilePath;
	}
	
	/**
	 * Set to <code>true</code> if this element is from include file
	 * @param fromInclude
	 */
	public void setFromInclude(boolean fromInclude) {
		this.fromInclude = fromInclude;
	}

	/**
	 * Get the include file filepath. If the element is not in the include file the get return null.
	 * @return
	 */
	@Override
	public String getIncludeFilePath() {
		return includeFilePath;
	}

	@Override
	public String getSerializeName() {
		// Stays null until setSerializeName is called; unlike the temp-table variant there is no
		// fallback to the name.
		return serializeName;
	}

	public void setSerializeName(String name) {
		serializeName = name;
	}
	

}
