/*
 * Holds the metadata for one parameter of a procedure or method: its mode, name, data type,
 * extent, parameter kind, and the names of any buffer, dataset or temp-table it refers to. Fields
 * marked with Gson's Expose annotation take part in conversion to and from JSON. When mode or name
 * are unset, the getters return INPUT and the empty string. Buffer, dataset and temp-table names
 * are looked up by name in the enclosing code container through findMember on every getter call.
 * equals, hashCode, toString and getDescription each branch on the parameter kind, handling
 * BUFFER, TABLE/DATASET and plain variables differently.
 */
package com.daltelin.core.metadata.impl;

import java.util.Objects;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.ITempTableInfo;
import com.daltelin.core.metadata.ParameterMode;
import com.daltelin.core.metadata.ParameterType;

/**
 * Meta data for method/procedure parameters.
 * 
 */
public class ParameterInfo extends CodeElementInfo implements IParameterInfo {

	/**
	 * The serial version uid.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * The extent
	 */
	@Expose(serialize=true, deserialize=true)
	private int extent = 0;
	
	/**
	 * The parameter mode
	 */
	@Expose(serialize=true, deserialize=true)
	private ParameterMode parameterMode = null;
	
	/**
	 * The name
	 */
	@Expose(serialize=true, deserialize=true)
	private String name = null;
	
	/**
	 * The parameter data type
	 */
	@Expose(serialize=true, deserialize=true)
	private IDataType dataType = null;
	
	/**
	 * The parameter type
	 */
	@Expose(serialize=true, deserialize=true)
	private ParameterType paramType = ParameterType.VARIABLE;
	
	/**
	 * The dataset name
	 */
	@Expose(serialize=true, deserialize=true)
	private String dataSetName;
	
	/**
	 * The buffer name
	 */
	@Expose(serialize=true, deserialize=true)
	private String bufferName;
	
	/**
	 * The tempTable name
	 */
	@Expose(serialize=true, deserialize=true)
	private String tempTableName;

	/**
	 * See {@link IParameterInfo#isParameterizedType()}
	 */
	@Expose(serialize=true, deserialize=true)
	private boolean isParameterizedType;
	
	/**
	 * Constructs a parameter info.
	 * 
	 * @param parent
	 *            the parent, required
	 */
	public ParameterInfo(ICodeElementInfo parent) {
		// Only the parent is set here; every other field keeps its declared default (extent 0,
		// kind VARIABLE, names and type null) until a setter runs.
		super(parent);
	}

	public int getExtent() {
		return extent;
	}

	public ParameterMode getMode() {
		// A mode that was never set reads as INPUT, here and in equals and hashCode.
		return parameterMode == null 
			? ParameterMode.INPUT
			: parameterMode;
	}

	
	public String getName() {
		// A null name reads as the empty string, so toString and getDescription can append it
		// without printing "null".
		return name == null
			? ""
			: name;
	}
	
	public void accept(IOpenEdgeElementVisitor visitor) {
		// A parameter has no children, so the visit stops here, and it only happens while the
		// visitor is not done.
		if (!visitor.isDone()) {
			visitor.visit(this);
		}
	}
	
	/**
	 * @param dataType the dataType to set
	 */
	public void setDataType(IDataType dataType) {
		this.dataType = dataType;
	}
	
	/**
	 * @param extent the extent to set
	 */
	public void setExtent(int extent) {
		this.extent = extent;
	}
	
	/**
	 * @param name the name to set
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * @param parameterMode the parameterMode to set
	 */
	public void setParameterMode(ParameterMode parameterMode) {
		this.parameterMode = parameterMode;
	}

	/**
	 * @param paramType the paramType to set
	 */
	public void setParameterType(ParameterType paramType) {
		this.paramType = paramType;
	}

	/**
	 * @param bufferName the bufferName to set
	 */
	public void setBufferName(String bufferName) {
		this.bufferName = bufferName;
	}
	
	/**
	 * @param dataSetName the dataSetName to set
	 */
	public void setDataSetName(String dataSetName) {
		this.dataSetName = dataSetName;
	}

	/**
	 * @param tempTableName the tempTableName to set
	 */
	public void setTempTableName(String tempTableName) {
		this.tempTableName = tempTableName;
	}
	
	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.ICodeElementInfo#getDataType()
	 */
	public IDataType getDataType() {
		return this.dataType;
	}

	/**
	 * Finds the first member of the given type and name in the code container.
	 * 
	 * @return the member, or null if there is none
	 */
	private ICodeElementInfo findMember(String name, int type) {
		// A null name means no reference of this kind was recorded, so no lookup is attempted.
		if (name == null) {
			return null;		
		}
		
		// Without a reachable code container the reference cannot be resolved, and the getter
		// returns null.
		ICodeContainerInfo container = getCodeContainer();		
		if (container == null) {
			return null;
		}
		
		// If several members share the name and type, the first one the container returns is used.
		ICodeElementInfo[] members = container.findMembers(name, type);
		if (members.length > 0) {
			return members[0];
		}
	
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.IParameterInfo#getBuffer()
	 */
	public IBufferInfo getBuffer() {
		// 19 is the buffer element type
		return (IBufferInfo)findMember(bufferName, 19);
	}

	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.IParameterInfo#getDataSet()
	 */
	public IDatasetInfo getDataSet() {
		// 20 is the dataset element type
		return (IDatasetInfo)findMember(dataSetName, 20);
	}
	
	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.IParameterInfo#getTempTable()
	 */
	public ITempTableInfo getTempTable() {
		// 13 is the temp-table element type
		return (ITempTableInfo)findMember(tempTableName, 13);
	}
	
	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.IParameterInfo#getParameterType()
	 */
	public ParameterType getParameterType() {
		return paramType;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.ICodeElementInfo#getType()
	 */
	public int getType() {
		// Returns a fixed element-type code for parameters.
		return 34;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		// If it is the same object it is the same.
		if (obj == this) {
			return true;
		}

		// If compared to null then it is not the same.
		if (obj == null) {
			return false;
		}

		// Not an parameter return false.
		if (!(obj instanceof IParameterInfo)) {
			return false;
		}

		IParameterInfo otherParameter = (IParameterInfo) obj;
		// A match requires the same parameter kind and equal data types. For plain variables the
		// name is not compared, so INPUT a and INPUT b with the same type and extent are equal.
		if (paramType == otherParameter.getParameterType() &&
			Objects.equals(otherParameter.getDataType(), getDataType())) {
			if (paramType == ParameterType.BUFFER) {
				// Buffers have no name and no mode so we can't check for
				// those.
				return true;
			}
			// A table or dataset passed by handle is compared only by mode. A direct table or
			// dataset must also have the same name.
			if (isTableOrDatasetType()) {
				if (dataType ==  DataTypes.HANDLE) {
					return otherParameter.getMode().equals(getMode());
				} else {
					return otherParameter.getMode().equals(getMode()) && otherParameter.getName().equals(getName());
				}
			}
			// Variables must also agree on extent, so an extent of 0 never equals an extent of 3.
			return otherParameter.getMode().equals(getMode()) && getExtent() == otherParameter.getExtent();
		}

		return false;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		// Names are left out, which keeps the hash consistent with equals, since equals often
		// ignores the name. getMode is used here, so a null mode hashes like INPUT, and an extent
		// of 2 adds 46.
		return getMode().ordinal() * 13 + getParameterType().ordinal() * 11 + Objects.hashCode(getDataType()) * 17
				+ getExtent() * 23;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		StringBuilder builder = new StringBuilder();
		if (getParameterType() == ParameterType.BUFFER) {
			// Buffers show only their name; mode, data type and extent are not printed.
			builder.append(new StringBuilder().append("BUFFER ").append(getName()).append(" FOR ").append(" <TableName>").toString());
		} else {
			// Any other kind prints as mode, name, "AS", type text and extent suffix. For example,
			// mode INPUT and name x start as "INPUT x AS ".
			builder.append(getMode());
			builder.append(" ");
			builder.append(getName());
			builder.append(" AS ");
			IDataType dataType = getDataType();
			if (dataType != null) {
				if (isTableOrDatasetType()) {
					if (dataType == DataTypes.HANDLE) {
						// A table or dataset passed by handle shows its kind name followed by
						// "-HANDLE". A kind whose getName() is K prints as "K-HANDLE".
						builder.append(new StringBuilder(String.valueOf(getParameterType().getName())).append("-HANDLE").toString());
					} else {
						builder.append(getParameterType().getName());
					}
				} else {
					builder.append(dataType.getABLName(true));
				}
			}
			// The extent suffix is appended even when the data type is null.
			builder.append(DataTypes.getExtentString(extent));
		}
		return builder.toString();
	}

	/**
	 * @return the proper display name for a parameter
	 */
	public IElementDescriptor getDescription() {
		
		// Uses the same layout as toString, but without the mode and with the name first. Buffers
		// read "name BUFFER".
		StringBuilder builder = new StringBuilder();
		if (getParameterType() == ParameterType.BUFFER) {
			builder.append(getName());
			builder.append(" ");
			builder.append("BUFFER");
		} else {
			builder.append(getName());
			builder.append(" ");
			IDataType dataType = getDataType();
			if (dataType != null) {
				if (isTableOrDatasetType()) {
					if (dataType == DataTypes.HANDLE) {
						builder.append(new StringBuilder(String.valueOf(getParameterType().getName())).append("-HANDLE").toString());
					} else {
						builder.append(getParameterType().getName());
					}
				} else {
					builder.append(dataType.getABLName(true));
				}
			}
			builder.append(DataTypes.getExtentString(extent));
		}
		// The single-label descriptor is what ProcedureInfo.getParameterString joins into a
		// procedure's parameter list.
		ElementDescriptor elementDescriptor = new ElementDescriptor(builder.toString());
		return elementDescriptor;		
	}

	/**
	 * @return true if the parameter is a table or a dataset
	 */
	private boolean isTableOrDatasetType() {
		// Only TABLE and DATASET count here; BUFFER and VARIABLE fall through to false.
		if ((getParameterType() == ParameterType.TABLE) || (getParameterType() == ParameterType.DATASET) ) {
			return true;
		}		
		return false;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public boolean isParameterizedType() {
		// The flag is only stored and returned; nothing else in this class reads it.
		return isParameterizedType;
	}

	/**
	 * @param isParameterizedType boolean value whose value true if parameter is of parameterized property
	 */
	public void setParameterizedType(boolean isParameterizedType) {
		this.isParameterizedType = isParameterizedType;
	}

	
}
