/*
 * Help context ids, one per wizard or wizard page, held as interface fields, so each is implicitly
 * public static final. The file wizards pass their matching id to setHelpContextId in addPages.
 * NEW_FILE_WIZARD_PAGE holds the same string NewFileWizardPage returns as its default, so changing
 * a value changes the help context those pages report.
 */
package com.daltelin.pdt.text.wizards;

public interface OEWizardHelpIds
{
	String NEW_PROJECT_WIZARD        = "com.daltelin.pdt.text.NewProjectWizard"; //$NON-NLS-1$

	// DefaultNewFileWizard Ids ---------------------------------------------------------
	String NEW_FILE_WIZARD_PAGE      = "com.daltelin.pdt.text.OENewFileWizard"; //$NON-NLS-1$

	/**
	 * Each of the four include and procedure wizards in this package uses one of these.
	 */
	String NEW_CUSTOM_INCLUDE        = "com.daltelin.pdt.text.OENewCustomIncludeWizard"; //$NON-NLS-1$
	String NEW_CUSTOM_PROCEDURE      = "com.daltelin.pdt.text.OENewCustomProcedureWizard"; //$NON-NLS-1$
	String NEW_STRUCTURED_PROCEDURE  = "com.daltelin.pdt.text.OENewStructuredProcedureWizard"; //$NON-NLS-1$
	String NEW_STRUCTURED_INCLUDE    = "com.daltelin.pdt.text.OENewStructuredIncludeWizard"; //$NON-NLS-1$

	// ClassWizard Ids ------------------------------------------------------------------
	String NEW_CLASS              	 = "com.daltelin.pdt.text.NewClassWizard"; //$NON-NLS-1$

	// InterfaceWizard Ids ------------------------------------------------------------------
	String NEW_INTERFACE             = "com.daltelin.pdt.text.NewInterfaceWizard"; //$NON-NLS-1$

	// EnumWizard Ids ------------------------------------------------------------------
	String NEW_ENUM					 = "com.daltelin.pdt.text.NewEnumWizard"; //$NON-NLS-1$

	// FileDNDAdvisor Ids ---------------------------------------------------------------
	String TEMPLATED_WIZARD          = "com.daltelin.pdt.text.TemplatedFileWizard"; //$NON-NLS-1$
	String PFILEDND_WIZARD           = "com.daltelin.pdt.text.PFileWizard"; //$NON-NLS-1$

	// CGIWizard and SpeedScriptWizard Ids ----------------------------------------------
	String NEW_CGI_WRAPPER           = "com.galletro.openedge.pdt.speedscript.OECgiWrapper"; //$NON-NLS-1$
	String NEW_SPEEDSCRIPT_WIZARD_PAGE = "com.galletro.openedge.pdt.speedscript.SpeedScriptWizardPage"; //$NON-NLS-1$
	String NEW_SPEEDSCRIPT_WIZARD_TEMPLATE = "com.galletro.openedge.pdt.speedscript.SpeedScriptWizardTemplate"; //$NON-NLS-1$

}
