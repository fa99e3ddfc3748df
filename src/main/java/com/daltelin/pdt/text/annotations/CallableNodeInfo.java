/*
 * Holds what is known about one function, procedure or method found in a source unit: its kind,
 * name, signature, parameters, text span, flags and annotations. One constructor fills in the full
 * description taken from parsed source. The other builds a light node that carries only a name and
 * an arbitrary data object. Equality and hashing use only node type, name, length and start
 * position. Two instances covering the same span of the same callable therefore compare equal even
 * when their signatures, parameters or flags differ. Everything else is plain mutable state with
 * getters and setters.
 */
package com.daltelin.pdt.text.annotations;

import com.daltelin.pdt.core.ast.model.IParameter;

import java.util.List;

/**
 * This class hold the properties and attributes of function , procedure or method.
 */
public class CallableNodeInfo {
	
	/**
	 * Enum defining type of CallableNodeInfo
	 *
	 */
	public enum NodeType{
		PROC, FUNC, METHOD, OPERATIONS
	};
	
	private String name;
	private String signature;
	private List<IParameter> parameters;
	private int length;
	private int startPosition;
	/**
	 * Kept apart from startPosition. No constructor sets it, so it is 0 until setStartOffset is
	 * called, and equals and hashCode ignore it.
	 */
	private int startOffset;
	/**
	 * Stays null unless setIncludeFileName is called; no constructor sets it.
	 */
	private String includeFileName = null;
	private NodeType nodeType;
	
	/*
	 * Data field
	 */
	private Object data;
	
	/**
	 * Bit flags stored as passed in; this class never interprets them. They are 0 when the data
	 * constructor is used.
	 */
	private int flags;
	
	private boolean prototype;
	
	private List<com.daltelin.pdt.core.ast.Annotation> annotations;
	
	private boolean isAbstract;
	private int accessModifier;
	/**
	 * Set the access modifier
	 * @param accessModifier
	 */
	public void setAccessModifier(int accessModifier){
		this.accessModifier = accessModifier;
	}
	/**
	 * Get the access modifier
	 * @return
	 */
	public int getAccessModifier(){
		return accessModifier;
	}
	
	/**
	 * Set the flag for the function to be abstract or not
	 * @param isAbstract
	 */
	public void setAbstract(boolean isAbstract){
		this.isAbstract = isAbstract;
	}
	
	/**
	 * Check if the method is abstract or not
	 * @return
	 */
	public boolean isAbstract(){
		return isAbstract;
	}
	
	/**
	 * Constructor
	 * @param nodeType
	 * @param name Name
	 * @param length Length
	 * @param startPosition Start position
	 * @param flags Flags
	 * @param signature Signature
	 * @param parameters Parameters
	 * @param prototype Prototype flag
	 */
	public CallableNodeInfo(NodeType nodeType, String name, int length, int startPosition, int flags, String signature, List<IParameter> parameters, boolean prototype){
		this.nodeType = nodeType;
		this.name = name;
		this.length = length;
		this.startPosition = startPosition;
		this.flags = flags;
		this.signature = signature;
		this.parameters = parameters;
		this.prototype = prototype;
	}
	
	/**
	 * Constructor with attached data; the signature is the name.
	 */
	public CallableNodeInfo(NodeType nodeType, String name, Object data){
		// Leaves parameters and annotations null, flags, length and start position 0, and
		// prototype false. Two such nodes are therefore equal when type and name match, unless a
		// span is set on one of them later.
		this.nodeType = nodeType;
		this.name = name;
		this.data = data;
		// Setting the signature to the name means getSignature is non-null whenever the name is.
		this.signature = name;
	}
	
	/**
	 * Gets the start offset.
	 * @return int
	 */
	public int getStartOffset() {
		return startOffset;
	}
	
	/**
	 * Sets the startOffset.
	 * @param startOffset
	 */
	public void setStartOffset(int startOffset) {
		this.startOffset = startOffset;
	}
	
	/**
	 * Gets the signature;
	 * @return
	 */
	public String getSignature() {
		return signature;
	}

	/* 
	 * Get the parameter information 
	 **/
	public List<IParameter> getParameters(){
		return parameters;
	}
	
	/**
	 * Sets the signature
	 * @param signature  
	 */
	public void setSignature(String signature) {
		this.signature = signature;
	}

	/**
	 * Gets the position
	 * @return
	 */
	public int getStartPosition() {
		return startPosition;
	}
	/**
	 * Set the position
	 * @param position
	 */
	public void setStartPosition(int position) {
		this.startPosition = position;
	}

	/**
	 * Gets the name
	 * @return
	 */
	public String getName() {
		return name;
	}
	/**
	 * Set the name
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}
	
	/**
	 * Get the length
	 * @return
	 */
	public int getLength() {
		return length;
	}
	
	/**
	 * Set the length
	 * @param length
	 */
	public void setLength(int length) {
		this.length = length;
	}
	
	/**
	 * Get the node type
	 * @return
	 */
	public NodeType getNodeType() {
		return nodeType;
	}
	
	/**
	 * Set the node type
	 * @param nodeType
	 */
	public void setNodeType(NodeType nodeType) {
		this.nodeType = nodeType;
	}
	
	/**
	 * Set the include file name if the method is defined inside a include file.
	 * @param includeFileName
	 */
	public void setIncludeFileName(String includeFileName) {
		this.includeFileName = includeFileName;
	}
	
	/**
	 * Get the include file name, default value is null.
	 * @return
	 */
	public String getIncludeFileName() {
		return includeFileName;
	}
	/**
	 * Get the function flags
	 * @return
	 */
	public int getFlags() {
		return flags;
	}
	/**
	 * Set the function flags
	 * @param flags
	 */
	public void setFlags(int flags) {
		this.flags = flags;
	}
	
	/**
	 * Set the flag for the function to be a prototype or not
	 * @param prototype
	 */
	public void setPrototype(boolean prototype) {
		this.prototype = prototype;
	}

	/**
	 * Check if it's a prototype or not
	 * @return
	 */
	public boolean isPrototype() {
		return prototype;
	}

	/**
	 * Hash code based on node type, name, length and start position.
	 */
	@Override
	public int hashCode() {
		// Folds the four fields that equals compares, in order: result = 31 * (31 * (31 * (31 * 17
		// + type) + name) + length) + startPosition. Equal objects therefore get equal hashes.
		// nodeType and name must be non-null or this throws NullPointerException. Keep these four
		// fields unchanged while the object is a key in a hash-based collection, or it stays filed
		// under its old hash.
		final int PRIME = 31;
		int result = 17;
		result = PRIME * result + nodeType.hashCode();
		result = PRIME * result + name.hashCode();
		result = PRIME * result + length;
		result = PRIME * result + startPosition;
		return result;
	}
	
	
	/**
	 * Overrides the Object.equals(Object obj). We are only comparing the content of the objects not references.
	 * @param obj 
	 * @return
	 */
	@Override
	public boolean equals(Object obj) {
		
		//if object is not instance of CallableNodeInfo ignore
		boolean returnValue = false;
		// Any object that is not a CallableNodeInfo, including null, gives false.
		if(obj instanceof CallableNodeInfo) {
			CallableNodeInfo node = (CallableNodeInfo) obj;
			// Node types compare by identity, which holds for enum constants. Names use equals,
			// which throws NullPointerException if this object's name is null. Signature,
			// parameters, flags, offsets, data and annotations play no part.
			if((this.getNodeType() == node.getNodeType()) && this.getName().equals(node.getName()) && (this.getStartPosition() == node.getStartPosition()) && (this.getLength() == node.getLength()))
				returnValue = true;
		} 
		return returnValue;
	}
	
	/**
	 * Only the three-argument constructor sets this; otherwise it is null.
	 */
	public Object getData() {
		return data;
	}
	
	/**
	 * Stores the list reference as given; annotations start out null and take no part in equality.
	 */
	public void setAnnotations(List<com.daltelin.pdt.core.ast.Annotation> annotations) {
		this.annotations = annotations;
	}

	public List<com.daltelin.pdt.core.ast.Annotation> getAnnotations() {
		return annotations;
	}
}
