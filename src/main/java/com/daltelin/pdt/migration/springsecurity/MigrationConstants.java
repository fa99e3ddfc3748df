/*
 * Collects the fixed values the migration code shares: the folder and file names that locate a
 * project's manifest, the two manifest attributes read for its version, command and parameter ids,
 * XPath expressions that select web.xml elements, and the version threshold.
 */
package com.daltelin.pdt.migration.springsecurity;

/**
 * Migration Comman Constants
 * 
 *
 */
public class MigrationConstants 
{
	
	public static final String  ABLSERVICE_FACET_ID  = "openedge.ablservice";
	
	public static final String PASOE_CONTENT = "PASOEContent";
	
	public static final String MANIFESTFILE = "MANIFEST.MF";
	
	public static final String MANIFESTFOLDER = "META-INF";
	
	/**
	 * Checked before IMPLVERSION wherever a version is read; Implementation-Version is used only
	 * when this attribute is absent.
	 */
	public static final String OPENEDGEATTR = "OpenEdge-version";
	
	public static final String IMPLVERSION = "Implementation-Version";
	
	public static final String MIGRATIONCOMMAND = "com.galletro.command.migration.springsecurity";
	
	public static final String MIGRATIONCOMMANDPARAMETER = "com.galletro.command.migration.projectpathparam";
	
	public static final String LISTENER_OEWSASERVLETCONTEXTLISTENER_XPATH = "web-app/listener[listener-class='com.galletro.appserv.adapters.soap.OEWsaServletContextListener']";
	
	public static final String SERVLET_WSA_XPATH = "web-app/servlet[servlet-name='wsa']";

	public static final String SERVLET_MAPPING_WSA_XPATH = "web-app/servlet-mapping[servlet-name='wsa']";

	public static final String FILTER_APSV = "web-app/filter[filter-name='APSV Transport Filter']";

	public static final String FILTER_MAPPING_APSV = "web-app/filter-mapping[filter-name='APSV Transport Filter']";

	public static final String SERVLET_APSV = "web-app/servlet[servlet-name='apsv']";
	
	public static final String FILTER_REST = "web-app/filter[filter-name='REST Transport Filter']";

	public static final String FILTER_MAPPING_REST = "web-app/filter-mapping[filter-name='REST Transport Filter']";

	public static final String SERVLET_REST = "web-app/servlet[servlet-name='OERestAdapter']";

	public static final String FILTER_WEB = "web-app/filter[filter-name='WEB Transport Filter']";

	public static final String FILTER_MAPPING_WEB = "web-app/filter-mapping[filter-name='WEB Transport Filter']";

	public static final String SERVLET_WEB = "web-app/servlet[servlet-name='OEWebServlet']";

	/**
	 * Unlike the other expressions, this one selects the param-value text of the context-param
	 * whose param-name is contextConfigLocation, not a whole element.
	 */
	public static final String CONTEXT_PARAM_CONTEXTCONFIGLOCATION = "web-app/context-param/param-value[../param-name='contextConfigLocation']";
	
	/**
	 * Together with MINOR_VER this forms the 12.2 threshold in MigrationHelper.canMigrate:
	 * versions such as 12, 12.1 or 11.7 can migrate, while 12.2, 12.5 or 13.0 cannot.
	 */
	public static final int MAJOR_VER = 12;
	
	public static final int MINOR_VER = 2;
	
	private MigrationConstants() {
		// hide the constructor
	}
}
