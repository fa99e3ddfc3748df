package com.daltelin.pdt.text.annotations;

import java.util.Map;

/**
 * One annotation of AnnotationConfig.json: the context it applies to (e.g. "field"), its title,
 * the annotation text with %property% placeholders, and the properties that fill them.
 */
public class Annotation
{
	private String context;

	private String title;

	private String annotationText;

	private Map<String, Property> properties;

	public String getContext()
	{
		return context;
	}

	public void setContext(String context)
	{
		this.context = context;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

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
