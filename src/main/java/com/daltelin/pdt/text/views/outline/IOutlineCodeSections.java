/*
 * Labels for the outline's category nodes, the outline popup menu id, and the order in which the
 * categories are listed.
 */
package com.daltelin.pdt.text.views.outline;

public interface IOutlineCodeSections {
	
	public static final String CODE_SECTIONS = "Code Sections";
	
	public static final String FUNCTION_PROTOTYPES = "Function Prototypes";
	public static final String FUNCTION_IMPL = "Function Implementation";
	public static final String PROCEDURES = "Procedures";
	
	public static final String INCLUDES = "Includes";
	public static final String PARAMETERS = "Parameters";
	public static final String VARIABLES = "Variables";
	public static final String PROPERTIES = "Properties";
	public static final String PACKAGES = "USING Declarations";
	public static final String TRIGGERS = "Triggers";
	public static final String EVENTS = "Events";
	public static final String TEMP_TABLES = "TempTables";
	public static final String DATASETS = "ProDataSets";
	public static final String BUFFERS = "Buffers";
	public static final String METHODS = "Methods";
	public static final String WIDGETS = "Widgets";
	public static final String ENUM_ITEMS = "Enum Members";
    public static final String PERSISTENT = "Persistent Handles";
	/**
	 * Menu id, not a category label; it is absent from DISPLAY_SEQUENCE.
	 */
	public static final String OUTLINE_POPUP_MENU_ID = "com.daltelin.pdt.text.outline.popupmenu";
	
	public static final String AB_MAIN_BLOCK = "Main Block";
	public static final String AB_DEFINTIONS_BLOCK = "Definitions";
	/**
	 * The 20 category labels in display order: Definitions and Main Block first, then
	 * declarations, then code sections, procedures, functions and methods last.
	 */
	public static final Object[] DISPLAY_SEQUENCE = new Object[] {AB_DEFINTIONS_BLOCK, AB_MAIN_BLOCK, PACKAGES, ENUM_ITEMS, INCLUDES,PARAMETERS,VARIABLES,PERSISTENT,PROPERTIES,EVENTS, WIDGETS, TEMP_TABLES, DATASETS, BUFFERS, TRIGGERS, CODE_SECTIONS, PROCEDURES, FUNCTION_PROTOTYPES,FUNCTION_IMPL, METHODS};

} // end IOutlineCodeSections
