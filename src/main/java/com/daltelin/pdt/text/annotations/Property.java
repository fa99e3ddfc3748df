package com.daltelin.pdt.text.annotations;

import java.util.List;

/**
 * A property of an annotation in AnnotationConfig.json: the editor that edits it (TextInput,
 * NumberInput, IntegerInput, ToggleBox, ComboBox, PickList, or none for a fixed value), its label,
 * default value and choices. Choices starting with "@" name a value set of the configuration.
 */
public class Property
{
	private String editor;

	private String label;

	private String defaultValue;

	private List<String> items;

	private boolean hasChildProperties;

	public String getEditor()
	{
		return editor;
	}

	public void setEditor(String editor)
	{
		this.editor = editor;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getDefaultValue()
	{
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue)
	{
		this.defaultValue = defaultValue;
	}

	public List<String> getItems()
	{
		return items;
	}

	public void setItems(List<String> items)
	{
		this.items = items;
	}

	public boolean isHasChildProperties()
	{
		return hasChildProperties;
	}

	public void setHasChildProperties(boolean hasChildProperties)
	{
		this.hasChildProperties = hasChildProperties;
	}
}
