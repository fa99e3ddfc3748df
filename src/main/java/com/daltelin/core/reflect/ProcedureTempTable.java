/*
 * A temp-table of an r-code signature: name, access, XML namespace and node name, whether it
 * is REFERENCE-ONLY or has a before-table, and its fields.
 */
package com.daltelin.core.reflect;

import java.util.ArrayList;
import java.util.List;

/**
 * A temp-table of a signature.
 */
public class ProcedureTempTable
{
	private String name;

	private String accessType;

	private String namespace;

	private String xmlNodeName;

	private boolean referenceOnly;

	private String beforeTableName;

	private final List<ProcedureTempTableField> fields = new ArrayList<ProcedureTempTableField>();

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getAccessType()
	{
		return accessType;
	}

	public void setAccessType(String accessType)
	{
		this.accessType = accessType;
	}

	public String getNamespace()
	{
		return namespace;
	}

	public void setNamespace(String namespace)
	{
		this.namespace = namespace;
	}

	public String getXMLNodeName()
	{
		return xmlNodeName;
	}

	public void setXMLNodeName(String xmlNodeName)
	{
		this.xmlNodeName = xmlNodeName;
	}

	public boolean isReferenceOnly()
	{
		return referenceOnly;
	}

	public void setReferenceOnly(boolean referenceOnly)
	{
		this.referenceOnly = referenceOnly;
	}

	/**
	 * @return "YES" when the temp-table has a before-table, else "NO".
	 */
	public String getBeforeTableName()
	{
		return beforeTableName;
	}

	public void setBeforeTableName(String beforeTableName)
	{
		this.beforeTableName = beforeTableName;
	}

	public void addField(ProcedureTempTableField field)
	{
		fields.add(field);
	}

	public List<ProcedureTempTableField> getFields()
	{
		return new ArrayList<ProcedureTempTableField>(fields);
	}
}
