package com.daltelin.pdt.project.facet;

import java.util.Set;

import org.eclipse.wst.common.frameworks.datamodel.AbstractDataModelProvider;
import org.eclipse.wst.common.frameworks.datamodel.DataModelFactory;
import org.eclipse.wst.common.project.facet.core.IActionConfigFactory;

/**
 * The config of the ABL Web App facet's install action: a data model that holds the id of the
 * service facet of the chosen transport, which the new-project page sets and
 * {@link OEFacetInstallDelegate} installs beside the ABL Web App facet.
 */
public class OEServiceFacetInstallDataModelProvider extends AbstractDataModelProvider implements IActionConfigFactory
{
	/**
	 * The property holding the id of the service facet.
	 */
	public static final String ABLSERVICETYPE = "IOECommonDataModelProperties.ABLSERVICETYPE"; //$NON-NLS-1$

	@SuppressWarnings("unchecked")
	@Override
	public Set<String> getPropertyNames()
	{
		Set<String> names = super.getPropertyNames();
		names.add(ABLSERVICETYPE);
		return names;
	}

	/**
	 * The REST service until the page names another transport.
	 */
	@Override
	public Object getDefaultProperty(String propertyName)
	{
		if (ABLSERVICETYPE.equals(propertyName)) return "openedge.ablservice.rest"; //$NON-NLS-1$
		return super.getDefaultProperty(propertyName);
	}

	public Object create()
	{
		return DataModelFactory.createDataModel(this);
	}
}
