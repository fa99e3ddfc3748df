/*
 * Preference page with an introductory label and three integer fields, which edit the file-size,
 * damage and dirty-queue-size thresholds used for reconciling. Before the superclass builds the
 * page contents, createContents registers a help context on the parent.
 */
package com.daltelin.pdt.text.preferences;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

/**
 * Reconcilation Settings Preference Page
 *
 */
public class ReconcilerPreferences extends OEFieldEditorPreferencePage
{
    @Override
    protected void createFieldEditors()
    {
        addLabel(PreferenceMessages.getString("ReconcilerPreferences.IntroText"));
        addInteger("reconciler.filesize.threshold",
                    PreferenceMessages.getString("ReconcilerPreferences.FileSize"));
        addInteger("reconciler.damage.threshold",
                PreferenceMessages.getString("ReconcilerPreferences.PercentLimit"));
        addInteger("reconciler.dirtyqueuesize.threshold",
                PreferenceMessages.getString("ReconcilerPreferences.NumberLimit"));
    }

    @Override
    protected Control createContents(Composite parent)
    {
        PlatformUI.getWorkbench().getHelpSystem().setHelp(parent, "com.daltelin.pdt.text.ReconcilerPreferences");
        return super.createContents(parent);
    }
}
