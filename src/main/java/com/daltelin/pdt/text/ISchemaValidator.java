/*
 * Contract for reading one database's schema definitions within a project, mapping each definition
 * object to a status: OK, invalid definition, or unsupported data type.
 */
package com.daltelin.pdt.text;

import com.daltelin.pdt.project.IOpenEdgeProject;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISchemaValidator {

	public Map<Object, Status> getSchemaDefinitions(String databaseName, IOpenEdgeProject oeProject, IProgressMonitor monitor);

	public Map<Object, Status> getFullSchemaDefinitions(String databaseName, IOpenEdgeProject oeProject, IProgressMonitor monitor);
	
	public enum Status {OK, INVALID_DEFINTION, NON_SUPPORTED_DATATYPE}
}
