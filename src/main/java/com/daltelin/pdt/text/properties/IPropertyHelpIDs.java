/*
 * Help context IDs for the property pages, each formed by appending a page suffix to HELP_BASE, so
 * BUILD_PAGE is HELP_BASE followed by .OEBuildPage. The dialogs in this package build their own
 * IDs the same way, appending a dialog name to HELP_BASE when they register help.
 */
package com.daltelin.pdt.text.properties;

public interface IPropertyHelpIDs {
	
	public static String HELP_BASE				    = "com.daltelin.pdt.text";  //$NON-NLS-1$

	public static String BUILD_PAGE                 = 	HELP_BASE + ".OEBuildPage";  //$NON-NLS-1$
	public static String CUSTOM_PAGE                = 	HELP_BASE + ".OECustomPage";  //$NON-NLS-1$
	public static String RUNTIME_PAGE               = 	HELP_BASE + ".OERuntimePage";  //$NON-NLS-1$
	public static String COMPILE_OPTIONS_PAGE      	=  	HELP_BASE + ".OECompilerOptionsPage";  //$NON-NLS-1$
	public static String ASSEMBLIES_PAGE            =  	HELP_BASE + ".VisualEditorAssembliesPage";  //$NON-NLS-1$
	public static String SOURCE_DIRECTORY_PAGE      =  	HELP_BASE + ".SourceDirectoryPage";  //$NON-NLS-1$
	public static String WEBSPEED_PAGE 	  	        =  	HELP_BASE + ".OEWebspeedPage";  //$NON-NLS-1$	  
	public static String SPEEDSCRIPT_PAGE           =  	HELP_BASE + ".OESpeedScriptPage";  //$NON-NLS-1$
	public static String FILE_DESTINATION_PAGE      =  	HELP_BASE + ".OEFileDestinationPage";  //$NON-NLS-1$	
	public static String PROPATH_PAGE               =  	HELP_BASE + ".OEPropathPage";  //$NON-NLS-1$	
	public static String DATABASE_PAGE               =  	HELP_BASE + ".DatabaseConnectionProperty";  //$NON-NLS-1$	
}
