package com.daltelin.pdt.text.annotations;

import java.io.Serializable;

/**
 * Serializable name and text pair for one annotation.
 */
public class AnnotationInfo  implements  Serializable,Comparable {

	private static final long serialVersionUID = 1L;
	private String name;
	private String annotaionText;
	
	
	/**
	 * Gets the annotation text
	 * @return
	 */
	public String getText() {
		return annotaionText;
	}
	/**
	 * Gets the annotation name
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the annotation text
	 * @param annotationText
	 */
	public void setText(String annotationText) {
		this.annotaionText=annotationText;
	}
	/**
	 * Sets the annotation name
	 * @param name
	 */
	public void setName(String name) {
		this.name=name;		
	}
	/**
	 * Returns true if this annotation exists in default annotation list
	 * @return
	 */
	public boolean isDefaultAnnotation()
	{
		// Default means the name resolves in DefaultAnnotations.
		if(DefaultAnnotations.getAnnotationInfo(name)!=null)
			return true;
		else
			return false;
	}
	
	/**
	 * Compares with other object. If other object is not of this type, returns -1; otherwise orders by text. 
	 */
	public int compareTo(Object o) {
		// Returns 0 only when texts are equal; otherwise orders by text.
		if(!(o instanceof AnnotationInfo))
			return -1;
		
		AnnotationInfo newObject=(AnnotationInfo)o;
		
		if(newObject.getText().equals(this.getText()))
			return 0;
		else
			return this.getText().compareTo(newObject.getText());
	}
}
