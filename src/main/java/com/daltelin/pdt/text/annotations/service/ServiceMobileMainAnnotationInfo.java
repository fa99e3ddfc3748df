/*
 * Data for a file's main annotation, which getText renders as an export line followed by a
 * resource line. The export line always uses executionMode singleton and writeDataSetBeforeImage
 * false, and it takes only the return-value flag from the fields. The validity, nested and enabled
 * flags are stored for callers and are not used when rendering.
 */
package com.daltelin.pdt.text.annotations.service;

import org.eclipse.core.resources.IFile;

public class ServiceMobileMainAnnotationInfo {
	private String name;
	private String schemaFile;
	private String schemaName;
	private IFile selectedFile;
	private String uri;
	private boolean returnValue;
	private boolean isMainAnnotationValid;
	private boolean isNested;
	private boolean isEnabled;

	/**
	 * The return-value and validity, nested and enabled flags start false.
	 */
	public ServiceMobileMainAnnotationInfo(IFile selectedFile,String name, String schemaFile, String schemaName, String uri) {
		this.selectedFile = selectedFile;
		this.name = name;
		this.schemaFile = schemaFile;
		this.schemaName = schemaName;
		this.uri = uri;
	}

	public IFile getSelectedFile() {
		return selectedFile;
	}

	public void setSelectedFile(IFile selectedFile) {
		this.selectedFile = selectedFile;
	}

	public String getName() {
		return name;
	}

	public String getSchemaFile() {
		return schemaFile;
	}

	public String getSchemaName() {
		return schemaName;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSchemaFile(String schemaFile) {
		this.schemaFile = schemaFile;
	}

	public void setSchemaName(String schemaName) {
		this.schemaName = schemaName;
	}

	public void setResourceURI(String uri) {
		this.uri = uri;
	}

	public String getResourceURI() {
		return uri;
	}

	public boolean isReturnValue() {
		return returnValue;
	}

	public void setReturnValue(boolean returnValue) {
		this.returnValue = returnValue;
	}

	public boolean isMainAnnotationValid() {
		return isMainAnnotationValid;
	}

	public void setMainAnnotationValid(boolean isMainAnnotationValid) {
		this.isMainAnnotationValid = isMainAnnotationValid;
	}

	public boolean isNested() {
		return isNested;
	}

	public void setNested(boolean isNested) {
		this.isNested = isNested;
	}

	public String getText() {
		// Needs selectedFile to be set and to have a location, because its path is read at once.
		String location = selectedFile.getLocation().toString();
		// Each value in both lines is wrapped in this character.
		String st = String.valueOf((char)34);
		String annotationText = "@progress.service.resource FILE(name="+st+getName()+st+", URI="+st+getResourceURI()+st+", schemaName="+st+getSchemaName()+st+", schemaFile="+st+getSchemaFile()+st+")."; //$NON-NLS-1$ //$NON-NLS-2$
		String restAnnotationText = "@openapi.openedge.export FILE(type="+st+"REST"+st+", executionMode="+st+
				"singleton"+st+", useReturnValue="+st+isReturnValue()+st+", writeDataSetBeforeImage="+st+false+st+")."; //$NON-NLS-1$  
		// Blanks the schemaFile value when schemaName is empty or the file's path already contains
		// the schema file string; example: schemaName "" with schemaFile "a.xsd" gives schemaFile
		// with nothing between its delimiters.
		if("".equals(getSchemaName())|| location.contains(getSchemaFile())){
			annotationText = "@progress.service.resource FILE(name="+st+getName()+st+", URI="+st+getResourceURI()+st+", schemaName="+st+getSchemaName()+st+", schemaFile="+st+st+")."; 
		}
		return restAnnotationText +"\n"+annotationText; //$NON-NLS-1$
	}

	public boolean isEnabled() {
		return isEnabled;
	}

	public void setEnabled(boolean isEnabled) {
		this.isEnabled = isEnabled;
	}

}
