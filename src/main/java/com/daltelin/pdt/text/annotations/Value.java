package com.daltelin.pdt.text.annotations;

import java.util.Map;

/**
 * One choice of a value set in AnnotationConfig.json: the annotation text used when it is chosen
 * (empty keeps the annotation's own) and the further properties it brings.
 */
public class Value
{
	private String annotationText;

	private Map<String, Property> properties;

	public String getAnnotationText()
	{
		return annotationText;
	}

	public void setAnnotationText(String annotationText)
	{
		this.annotationText = annotationText;
	}

	public Map<String, Property> getProperties()
	{
		return properties;
	}

	public void setProperties(Map<String, Property> properties)
	{
		this.properties = properties;
	}
}
