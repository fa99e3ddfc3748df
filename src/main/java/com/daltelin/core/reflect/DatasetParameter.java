/*
 * A dataset of an r-code signature: name, access, XML namespace and node name, flag, buffers
 * and data-relations.
 */
package com.daltelin.core.reflect;

import java.util.ArrayList;
import java.util.List;

/**
 * A dataset of a signature; the signature reader fills the fields.
 */
public class DatasetParameter
{
	public String name;

	public String accessModifier;

	public String namespaceURI;

	public String xmlNodeName;

	public String flag;

	private final List<DatasetParameterTable> tables = new ArrayList<DatasetParameterTable>();

	private final List<DatasetParameterLink> links = new ArrayList<DatasetParameterLink>();

	public void addTable(DatasetParameterTable table)
	{
		tables.add(table);
	}

	public void addLink(DatasetParameterLink link)
	{
		links.add(link);
	}

	public List<DatasetParameterTable> getTables()
	{
		return new ArrayList<DatasetParameterTable>(tables);
	}

	public List<DatasetParameterLink> getLinks()
	{
		return new ArrayList<DatasetParameterLink>(links);
	}
}
