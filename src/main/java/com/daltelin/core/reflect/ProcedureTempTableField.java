/*
 * A field of a temp-table of an r-code signature.
 */
package com.daltelin.core.reflect;

/**
 * A temp-table field; the signature reader fills the fields.
 */
public class ProcedureTempTableField
{
	public String name;

	public String dataType;

	public int extent;

	public int userOrder;

	public int xmlMapping;

	public String initialValue;

	public String displayFormat;

	private String xmlNodeName;

	public String getXMLNodeName()
	{
		return xmlNodeName;
	}

	public void setXMLNodeName(String xmlNodeName)
	{
		this.xmlNodeName = xmlNodeName;
	}
}
