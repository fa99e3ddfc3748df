/*
 * Template ids handed to the template factory to pick the generator for new files and for
 * generated members. The file wizards return one of the file-level ids from getTemplateID, and
 * NewInterfaceWizard passes NEW_INTERFACE directly to getTemplate together with the project's line
 * delimiter. As interface fields these are compile-time constants inlined into callers, so a
 * changed value takes effect only once those callers are recompiled.
 */
package com.daltelin.pdt.text.wizards;

public interface OEWizardTemplateIds
{

	/**Templates for files **/
	String NEW_CUSTOM_INCLUDE              =  "com.daltelin.pdt.text.NewCustomInclude"; //$NON-NLS-1$
	String NEW_CUSTOM_PROCEDURE            =  "com.daltelin.pdt.text.NewCustomProcedure"; //$NON-NLS-1$
	String NEW_ENUM                        =  "com.daltelin.pdt.text.NewEnum"; //$NON-NLS-1$
	String NEW_INTERFACE                   =  "com.daltelin.pdt.text.NewInterface"; //$NON-NLS-1$
	String NEW_CLASS                       =  "com.daltelin.pdt.text.NewClass"; //$NON-NLS-1$

	String NEW_STRUCTURED_PROCEDURE        =  "com.daltelin.pdt.text.NewStructuredProcedure"; //$NON-NLS-1$
	String NEW_STRUCTURED_INCLUDE          =  "com.daltelin.pdt.text.NewStructuredInclude"; //$NON-NLS-1$

	/**Templates for type content methods **/
    String NEW_CONSTRUCTOR                  = "com.daltelin.pdt.text.NewConstructor"; //$NON-NLS-1$
    String NEW_DESTRUCTOR                   = "com.daltelin.pdt.text.NewDestructor"; //$NON-NLS-1$
    String NEW_METHOD                       = "com.daltelin.pdt.text.NewMethod"; //$NON-NLS-1$ 
    String NEW_TEST_METHOD                  = "com.daltelin.pdt.text.NewTestMethod"; //$NON-NLS-1$ 
    String NEW_EVENT                        = "com.daltelin.pdt.text.NewEvent"; //$NON-NLS-1$ 
    String NEW_FUNCTION                     = "com.daltelin.pdt.text.NewFunction"; //$NON-NLS-1$
    String NEW_PROPERTY                     = "com.daltelin.pdt.text.NewProperty"; //$NON-NLS-1$ 
    String NEW_FIELD                        = "com.daltelin.pdt.text.NewField"; //$NON-NLS-1$
    String NEW_AB_FUNCTION                  = "com.daltelin.pdt.text.NewABFunction"; //$NON-NLS-1$ 
	
    String NEW_INTERNAL_PROCEDURE           = "com.daltelin.pdt.text.NewInternalProcedure"; //$NON-NLS-1$ 
    /**
     * The value reads NewTestInternalProcedure, a different word order from the constant name;
     * lookups go by the value.
     */
    String NEW_INTERNAL_TEST_PROCEDURE      = "com.daltelin.pdt.text.NewTestInternalProcedure"; //$NON-NLS-1$
    String NEW_AB_INT_PROCEDURE             = "com.daltelin.pdt.text.NewABInternalProcedure"; //$NON-NLS-1$
    String NEW_FUNCTION_PROTO               = "com.daltelin.pdt.text.NewFunctionPrototype"; //$NON-NLS-1$
    String NEW_AB_FUNC_PROTO                = "com.daltelin.pdt.text.NewABFunctionPrototype"; //$NON-NLS-1$
    String NEW_ANNOTATION                   = "com.daltelin.pdt.text.NewABLAnnotation"; //$NON-NLS-1$ 
    String NEW_DESIGN_FILE                  = "com.daltelin.pdt.text.NewABLDesignLayout"; //$NON-NLS-1$
    String NEW_PARAMETER                     = "com.daltelin.pdt.text.NewParameter"; //$NON-NLS-1$ 
	/**Templates for speed-script file **/
	String NEW_CGIWRAPPER					= "com.galletro.openedge.pdt.speedscript.cgiwrapper"; //$NON-NLS-1$
	String NEW_SPEEDSCRIPT                  = "com.galletro.openedge.pdt.speedscript.speedscript"; //$NON-NLS-1$
	/**
	 * Listed under the speed-script heading but uses the same prefix as the file and member ids.
	 */
	String NEW_TRIGGER                      = "com.daltelin.pdt.text.NewTrigger"; //$NON-NLS-1$
	
	String NEW_OCX_PROCEDURE                = "com.daltelin.pdt.text.NewOCXProcedure"; //$NON-NLS-1$
}
