/*
 * Represents a folder of procedures inside a library. The folder keeps no list of its own: each
 * call to getProcedures asks the owning library for the procedures under the folder's path.
 * Visitor traversal visits the folder and then each procedure, and stops as soon as the visitor
 * reports done. Equality and hashing both use the normalized full name, so folders that differ
 * only in identifier form are treated as one.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IProcedureFolderInfo;
import com.daltelin.core.metadata.IProcedureInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.ArrayList;
import java.util.List;

public class ProcedureFolderInfo extends CodeFolder implements IProcedureFolderInfo {

	/**
	 * The serial version UID.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Constructor that requires the library that contains the folder, and of
	 * course the path that represents the folder.
	 * 
	 * @param libraryInfo
	 *            the library, required
	 * @param packageName
	 *            the path to the folder, required
	 */
	public ProcedureFolderInfo(ILibraryInfo libraryInfo, String packageName) {
		super(libraryInfo, packageName);
	}

	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.IProcedureFolderInfo#getProcedures()
	 */
	public List<IProcedureInfo> getProcedures() {
		// Starts as an empty list, so a library that is not a LibraryInfo yields no procedures
		// rather than null.
		List<IProcedureInfo> procedureList = new ArrayList<IProcedureInfo>(); 
		
		ILibraryInfo libraryInfo = getLibrary();
		if (libraryInfo instanceof LibraryInfo) {
			LibraryInfo lInfo = (LibraryInfo) libraryInfo;
			// The root folder, whose full name is empty, passes "" as the prefix; any other folder
			// adds a slash, so folder "src" passes "src/".
			procedureList = lInfo.findProcedures(
					"".equals(getFullName()) ?
							"" : getFullName() + "/");
		}
		return procedureList;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.IFolderInfo#isClassPackage()
	 */
	public boolean isClassPackage() {
		// Always false: these folders hold procedures, not classes.
		return false;
	}

	/* (non-Javadoc)
	 * @see com.daltelin.core.metadata.ICodeElementInfo#accept(com.daltelin.core.metadata.IOpenEdgeElementVisitor)
	 */
	public void accept(IOpenEdgeElementVisitor visitor) {
		
		if (visitor.isDone()) { 
			return;
		}
		
		// The visitor's return value decides whether children are visited. isDone is checked again
		// before each procedure so the visitor can stop partway through.
		boolean visitChildren = visitor.visit(this);
		if (visitChildren && !visitor.isDone()) {
			List<IProcedureInfo> proceduresList = getProcedures();
			for (IProcedureInfo info : proceduresList) {
				if (visitor.isDone()) {
					return;
				}
				info.accept(visitor);
			}
		}
	}
		
	public int getType() {
		// Returns a fixed element-type code for procedure folders.
		return 4;
	}
	
	
	/**
	 * @return IElementDescriptor
	 */
	public IElementDescriptor getDescription() {
		String label = getName();
		// The description pairs the folder's name with its library's full path.
		String path = getLibrary().getFullPath();
		ElementDescriptor elementDescriptor = new ElementDescriptor(label, path);
		return elementDescriptor ;
	}
	
	public String toString() {
		return new StringBuilder().append("ProcedureFolderInfo : ").append(getFullName()).toString();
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

		// If compared to something other than a folder.
		if (!(obj instanceof IProcedureFolderInfo)) {
			return false;
		}

		// Check if the name is the same.
		IProcedureFolderInfo otherFolder = (IProcedureFolderInfo) obj;
			
		// Use equivalentABLIdentifier to make sure: User/us01 is the same as user/us01
		return CorePdtUtil.equivalentABLIdentifier(getFullName(), otherFolder.getFullName());	
	}
	
	public int hashCode() {
		// Hashes the same normalized full name that equals compares, keeping the two in step.
		return CorePdtUtil.normalizeABLIdentifier(getFullName()).hashCode();
	}
}
