package com.daltelin.pdt.project.wizards;

import org.eclipse.swt.widgets.Composite;

import com.daltelin.pdt.project.facet.openedge.OEProjectWizardUIPage;

/**
 * Extra settings that a project preset contributes to the new-project wizard page (extension
 * point com.daltelin.pdt.project.OEProjectAdditionalInfo, attributes preset and class).
 */
public interface IAdditionalInfo
{
	/**
	 * Called before createAdditionalData with the page that shows the settings.
	 */
	public void init(OEProjectWizardUIPage page);

	public void createAdditionalData(Composite composite);
}
