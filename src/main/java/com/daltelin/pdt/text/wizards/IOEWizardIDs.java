/*
 * Holds the new project wizard's extension id so callers can refer to it by constant.
 */
package com.daltelin.pdt.text.wizards;

public interface IOEWizardIDs {
    
    String NEW_PROJECT_WIZARD = "com.daltelin.pdt.text.wizards.NewProjectWizard";
    
    
}
