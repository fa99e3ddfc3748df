/*
 * Data for one detail annotation, which getText renders as two annotation lines: a REST export
 * line and a resource-mapping line. The name, operation, URI and alias getters turn a null field
 * into an empty string and store it, so rendering never prints "null" for those four. Parameters,
 * the include file name and the node type are kept here, but getText does not use them.
 */
package com.daltelin.pdt.text.annotations.service;

import com.daltelin.pdt.core.ast.model.IParameter;
import com.daltelin.pdt.text.annotations.CallableNodeInfo;

import java.util.List;

public class ServiceMobileDetailAnnotationInfo {
	private String alias;
	private String name;
	private List<IParameter> parameters;
	private String operation;
	private String uri;
	private String includeFileName;
	private boolean returnValue;
	private boolean beforeImage;
	private CallableNodeInfo.NodeType nodeType;

	/**
	 * Sets only operation, name, parameters, alias, URI and return value; beforeImage stays false
	 * and the include file and node type stay null.
	 */
	public ServiceMobileDetailAnnotationInfo(String operation, String name, List<IParameter> parameters, String alias,
			String uri, boolean returnValue, boolean invoke) {
		this.operation = operation;
		this.name = name;
		this.parameters = parameters;
		this.alias = alias;
		this.uri = uri;
		this.returnValue = returnValue;
	}

	public ServiceMobileDetailAnnotationInfo() {
	}

	public String getName() {
		// Stores the replacement, so later reads of the field also see "" rather than null.
		if (name == null)
			name = "";
		return name;
	}

	public List<IParameter> getParameters() {
		return parameters;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setParameters(List<IParameter> parameters) {
		this.parameters = parameters;
	}

	public String getUri() {
		if (uri == null)
			uri = "";
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	public String getOperation() {
		if (operation == null)
			operation = "";
		return operation;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public String getAlias() {
		if (alias == null)
			alias = "";
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public void setReturnValue(boolean returnValue) {
		this.returnValue = returnValue;
	}

	public boolean isReturnValue() {
		return returnValue;
	}

	public boolean isBeforeImage() {
		return beforeImage;
	}

	public void setBeforeImage(boolean beforeImage) {
		this.beforeImage = beforeImage;
	}

	public CallableNodeInfo.NodeType getNodeType() {
		return nodeType;
	}

	public void setNodeType(CallableNodeInfo.NodeType nodeType) {
		this.nodeType = nodeType;
	}

	public String getIncludeFileName() {
		return includeFileName;
	}

	public void setIncludeFileName(String includeFileName) {
		this.includeFileName = includeFileName;
	}

	/**
	 * Example: operation "READ", URI "/x", empty alias, both flags false yield an export line with
	 * useReturnValue="false" and writeDataSetBeforeImage="false", then a mapping line with
	 * operation="read", URI="/x", alias="" and mediaType "application/json", joined by a newline.
	 */
	public String getText() {
		String st = String.valueOf('\"');
		String restAnnotation = "@openapi.openedge.export(type=" + st + "REST" + st + //$NON-NLS-1$ //$NON-NLS-2$
				", useReturnValue=" + st + isReturnValue() + st + ", writeDataSetBeforeImage=" + st + isBeforeImage() //$NON-NLS-1$ //$NON-NLS-2$
				+ st + ").";//$NON-NLS-1$
		String annotationText = "@progress.service.resourceMapping(type=" + st + "REST" + st + //$NON-NLS-1$ //$NON-NLS-2$
				", operation=" + st + getOperation().toLowerCase() + st + ", URI=" + st + getUri() + st + ", alias=" + //$NON-NLS-1$ //$NON-NLS-2$
				st + getAlias() + st + ", mediaType=" + st + "application/json" + st + ").";//$NON-NLS-1$ //$NON-NLS-2$

		return restAnnotation + "\n" + annotationText; //$NON-NLS-1$
	}
}
