package com.daltelin.pdt.text.annotations;

import java.util.Map;

/**
 * Annotation model which is used to map XML file content to a Java Object
 */

@SuppressWarnings("unused")
public class AnnotationModel {

	private String version;
	private Definitions definitions;
	/**
	 * Keyed by annotation name.
	 */
	private Map<String, Annotation> annotations;
	/**
	 * Two-level map; what the outer and inner keys hold depends on the XML that fills it.
	 */
	private Map<String, Map<String, Value>> values;

	/**
	 * @return Annotation Version 
	 */
	public String getVersion() {
		return version;
	} 

	/**
	 * Set value of Annotation Version
	 * 
	 * @param version
	 */
	public void setVersion(String version) {
		this.version = version;
	}

	/**
	 * @return Definitions Object
	 */
	public Definitions getDefinitions() {
		return definitions;
	}

	/**
	 * Set value of Definitions Object
	 * 
	 * @param definitions
	 */
	public void setDefinitions(Definitions definitions) {
		this.definitions = definitions;
	}

	/**
	 * @return Map of all Annotations
	 */
	public Map<String, Annotation> getAnnotations() {
		return annotations;
	}

	/**
	 * Set value for Annotations 
	 * 
	 * @param annotations
	 */
	public void setAnnotations(Map<String, Annotation> annotations) {
		this.annotations = annotations;
	}

	/**
	 * @return Map of all Values 
	 */
	public Map<String, Map<String, Value>> getValues() {
		return values;
	}

	/**
	 * Set value for Values 
	 * 
	 * @param values
	 */
	public void setValues(Map<String, Map<String, Value>> values) {
		this.values = values;
	}
}
