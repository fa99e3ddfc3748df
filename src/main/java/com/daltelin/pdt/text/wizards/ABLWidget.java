package com.daltelin.pdt.text.wizards;

/**
 * A widget of an ABL source that triggers can be defined for: its name, its type (FILL-IN,
 * BUTTON, FRAME, WINDOW, BROWSE-COLUMN …), its label, and the frame or browse it sits in.
 */
public class ABLWidget
{
	private final String name;

	private String type;

	private String label;

	private final String parentName;

	public ABLWidget(String name, String type)
	{
		this(name, type, null, null);
	}

	public ABLWidget(String name, String type, String label)
	{
		this(name, type, label, null);
	}

	public ABLWidget(String name, String type, String label, String parentName)
	{
		this.name = name;
		this.type = type;
		this.label = label;
		this.parentName = parentName;
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	public String getLabel()
	{
		return label;
	}

	public void setLabel(String label)
	{
		this.label = label;
	}

	public String getParentName()
	{
		return parentName;
	}

	/**
	 * The widget's key in the Add Trigger list: its name, followed by its frame or browse when it
	 * has one, so equally named widgets of different frames stay apart.
	 */
	@Override
	public String toString()
	{
		if (parentName == null || parentName.isEmpty())
		{
			return name;
		}
		return name + " (" + parentName + ")"; //$NON-NLS-1$ //$NON-NLS-2$
	}
}
