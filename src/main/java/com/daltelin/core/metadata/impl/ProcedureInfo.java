/*
 * Holds the metadata for a procedure, either an external procedure file or an internal procedure.
 * Its functions, internal procedures and parameters are kept in arrays that pass through
 * CorePdtUtil.cloneArray when set and when read; unset arrays read as shared empty constants.
 * getName strips any relative path, and getFullName rebuilds the path, name and file extension for
 * external procedures. Equality and hashing use the normalized full path. clone(relPath) produces
 * a copy under a new relative path and then points every child's parent back at the copy.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IFunctionInfo;
import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IProcedureInfo;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Meta data about a progress procedure
 * 
 */
public class ProcedureInfo extends CodeContainerInfo implements IProcedureInfo {

	/**
	 * The serial version uid.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Functions within the procedure.
	 */
	private IFunctionInfo[] functionInfos = null;

	/**
	 * Internal procedures within the procedure.
	 */
	private IProcedureInfo[] internalProcedureInfos = null;
	
	/**
	 * Parameters for a procedure
	 */
	@Expose(serialize=true, deserialize=true)
	private IParameterInfo[] parameterInfos = null;
	
	/**
	 * boolean flag for internal procedures
	 */
	@Expose(serialize=true, deserialize=true)
	private boolean isInternal = false;
	
	/**
	 * Constructs procedure info.
	 */
	public ProcedureInfo() {
		// The function, internal procedure and parameter arrays stay null until their setters run,
		// and the getters return empty constants in the meantime.
		super();
	}



	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.IProcedureInfo#getFunctions()
	 */
	public IFunctionInfo[] getFunctions() {
		// Never returns null: an unset array gives the shared empty constant.
		return functionInfos == null
				? CodeInfoUtil.EMPTY_FUNTIONINFOS
				: CorePdtUtil.cloneArray(functionInfos);
	}

	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.IProcedureInfo#getInternalProcedures()
	 */
	public IProcedureInfo[] getInternalProcedures() {
		return internalProcedureInfos == null
				? CodeInfoUtil.EMPTY_PROCEDUREINFOS
				: CorePdtUtil.cloneArray(internalProcedureInfos);
	}
	
	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.IProcedureInfo#getParameters()
	 */
	public IParameterInfo[] getParameters() {
		return parameterInfos == null
				? CodeInfoUtil.EMPTY_PARAMETERINFOS
				: CorePdtUtil.cloneArray(parameterInfos);
	}	
	
	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.IProcedureInfo#isInternal()
	 */
	public boolean isInternal() {
		return isInternal;
	}	

	public IMemberInfo[] getAllMembers() {
		List<IMemberInfo> memberInfoList = new ArrayList<IMemberInfo>();
		// Lists the superclass's members first and then the functions; internal procedures and
		// parameters are not included.
		Collections.addAll(memberInfoList, super.getAllMembers());
		Collections.addAll(memberInfoList, getFunctions());
		return memberInfoList.toArray(new IMemberInfo[memberInfoList.size()]);
	}

	/**
	 * @param functionInfos the functionInfos to set
	 */
	public void setFunctionInfos(IFunctionInfo[] functionInfos) {
		// A null argument is ignored, so the previous array stays in place and the setter cannot
		// clear it.
		if (functionInfos != null) {
			this.functionInfos = CorePdtUtil.cloneArray(functionInfos);
		}
	}

	/**
	 * @param internalProcedureInfos the internalProcedureInfos to set
	 */
	public void setInternalProcedureInfos(IProcedureInfo[] internalProcedureInfos) {
		if (internalProcedureInfos != null) {
			this.internalProcedureInfos = CorePdtUtil.cloneArray(internalProcedureInfos);
		}
	}
	
	/**
	 * @param isInternal is true if proc is internal
	 */
	public void setInternal(boolean isInternal) {
		this.isInternal = isInternal;
	}

	/**
	 * @param parameterInfos the parameterInfos to set
	 */
	public void setParameterInfos(IParameterInfo[] parameterInfos) {
		if (parameterInfos != null) {
			this.parameterInfos = CorePdtUtil.cloneArray(parameterInfos);
		}
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.daltelin.core.metadata.IProcedureInfo#getName()
	 */
	@Override
	public String getName() {
		// remove relative path from name if defined
		int index = name.lastIndexOf("/");
		// The index check stops a trailing slash from producing an empty name. "a/b/c" gives "c",
		// while "dir/" falls back to super.getName().
		if ((index != -1) && (index+1 < name.length())) {
			return name.substring(index+1);
		}
		return super.getName();
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.daltelin.core.metadata.IProcedureInfo#getFullName()
	 */
	@Override
	public String getFullName() {
		String name = getName();
		// only for internal procedures
		if (isInternal()) {
			// Internal procedures are named with no path and no file extension.
			return name;
		}
		
		// The extension comes from the source file path when it has one, becomes "r" when only an
		// r-file path exists, and otherwise stays "p". For example, a source path "src/x.w" gives
		// "w".
		String fileExtn = "p";
		if(filePath != null) {
			String ext = new Path(filePath).getFileExtension();
			if(ext != null) {
				fileExtn = ext;
			}
		}
		else {
			String rPath = getRfilePath();
			if(rPath != null) {
				fileExtn = "r";
			}
		}
		
		// For example, name "orders", extension "p" and relative path "app" give "app/orders.p";
		// with no relative path the result is "orders.p".
		IPath fileName = new Path(name).addFileExtension(fileExtn);
		String relativePath = getRelativePath();
		if(relativePath != null && relativePath.length() > 0) {
			return new Path(relativePath).append(fileName).toString();		
		}
		else {
			return fileName.toString();
		}
		
		
	}
	
	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.ICodeElementInfo#getType()
	 */
	public int getType() {
		// Returns a fixed element-type code for procedures.
		return 5;
	}
	
	/**
	 * @return IElementDescriptor
	 */
	public IElementDescriptor getDescription() {
		ElementDescriptor elementDescriptor = null;
				
		// Internal procedures are labelled by name plus parameter labels. External ones read "name
		// - fullName", with the full path as the description.
		if (isInternal) {
			String label = getLabel();
			String fullDescription = getFullDescription();
			elementDescriptor = new ElementDescriptor(label, fullDescription);
		} else {
			String label = new StringBuilder().append(getName()).append(" - ").append(getFullName()).toString();
			String fullDescription = getFullPath();			 
			elementDescriptor = new ElementDescriptor(label, fullDescription);
		}
		return elementDescriptor;
	}

	/**
	 * Create a String containing the full description.
	 * 
	 * @return a String containing the full description
	 */
	private String getFullDescription() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(getName());
		// Parentheses are added only when parameters exist, so a procedure without parameters
		// shows its bare name.
		if (getParameters().length > 0) {
			buffer.append("(");
			CodeInfoUtil.fillArrayString(buffer, getParameters());
			buffer.append(")");
		}
		return buffer.toString();
	}

	/**
	 * @return the name followed by the parameter list, if any
	 */
	private String getLabel() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(getName());
		if (getParameters().length > 0) {
			buffer.append(getParameterString(getParameters()));
		}
		return buffer.toString();
	}

	/**
	 * @param parameterInfos the parameters to list
	 * @return the parameter labels, comma separated in parentheses
	 */
	protected String getParameterString(IParameterInfo[] parameterInfos) {
		StringBuilder builder = new StringBuilder();
		builder.append("(");
		for (int i = 0; i < parameterInfos.length; i++) {
			IParameterInfo info = parameterInfos[i];
			IElementDescriptor description = info.getDescription();
			// A comma goes after every label except the last, so two parameters give "(label1,
			// label2)" and none give "()".
			builder.append(new StringBuilder().append(description.getLabel()).append((i+1 != parameterInfos.length) ? ", " : "").toString());
		}
		builder.append(")");
		return builder.toString();
	}

	/**
	 * @return the folder info if parent is a Library otherwise null
	 * overrides the parent to return folder info
	 * 
	 */
	public ICodeElementInfo getParent() {
		// Each call builds a new folder from the library and this procedure's relative path. Any other
		// parent, including an enclosing procedure, gives null.
		if (parentCodeElementInfo instanceof ILibraryInfo) {
			return new ProcedureFolderInfo((ILibraryInfo) parentCodeElementInfo, getRelativePath());
		}
		return null;
	}	

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return new StringBuilder().append("ProcedureInfo : ").append(getFullName()).toString();
	}
	
	public boolean equals(Object obj) {
		// If it is the same object it is the same.
		if (obj == this) {
			return true;
		}

		// If compared to null then it is not the same.
		if (obj == null) {
			return false;
		}

		// Not an procedure return false.
		if (!(obj instanceof IProcedureInfo)) {
			return false;
		}

		// Check if the full path is the same.
		IProcedureInfo otherProcedure = (IProcedureInfo) obj;
		// Use equivalentABLIdentifier to make sure: User/us01.p is the same as user/us01.p
		return CorePdtUtil.equivalentABLIdentifier(getFullPath(), otherProcedure.getFullPath());
	}
	
	public int hashCode() {
		// Hashes the same normalized full path that equals compares.
		return CorePdtUtil.normalizeABLIdentifier(getFullPath()).hashCode();
	}
	
	/**
	 * @param relPath to be used in updated class info
	 */
	public ProcedureInfo clone(final String relPath) {
		ProcedureInfo info = null;
		try {
			// After copying, the relative path is replaced so the copy's getFullName reflects
			// relPath, and the children's parents are re-pointed. If cloning fails, the error is
			// logged and null is returned.
			info = (ProcedureInfo) super.clone();
			info.setRelativePath(relPath);
			info.updateParaents();
		} catch (CloneNotSupportedException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		}
		return info;
	}
	
	/**
	 * update parents after clone
	 */
	protected void updateParaents() {
		// The superclass re-points its own children first. Each function, internal procedure and
		// parameter must be the matching implementation class, or the cast below fails.
		super.updateParenets();
		// functions
		if (CorePdtUtil.isNotEmptyOrNull(functionInfos)) {
			for (final IFunctionInfo  functionInfo : functionInfos) {
				((MemberInfo) functionInfo).setParent(this);
			}	
		}
		// internal procedures
		if (CorePdtUtil.isNotEmptyOrNull(internalProcedureInfos)) {
			for (final IProcedureInfo  internalProcedureInfo : internalProcedureInfos) {
				((ProcedureInfo) internalProcedureInfo).setParentCodeElementInfo(this);
			}	
		}
		// parameters
		if (CorePdtUtil.isNotEmptyOrNull(parameterInfos)) {
			for (final IParameterInfo  parameterInfo : parameterInfos) {
				((CodeElementInfo) parameterInfo).setParent(this);
			}	
		}
	}

}
