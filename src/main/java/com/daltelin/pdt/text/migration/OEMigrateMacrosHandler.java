/*
 * Converts every macro known to the macro expansion service into an editor template, lets the user
 * choose which ones to migrate in the dialog, and writes the chosen templates into the shared
 * template store. Each candidate is matched to existing store entries by name alone. With keep
 * selected, a match is only undeleted; with overwrite, the match is replaced under its existing
 * id; unmatched templates are added. After a successful save, the macro files and migration
 * markers are removed and the handler disables itself. A failed save is logged and returns before
 * that cleanup.
 */
package com.daltelin.pdt.text.migration;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.action.OEBaseHandler;
import com.daltelin.pdt.text.editor.Macro;
import com.daltelin.pdt.text.editor.MacroExpansion;
import com.daltelin.pdt.text.template.OETemplateSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.handlers.HandlerUtil;

/**
 * Action to migrate macros used by the editor to templates.
 */
public class OEMigrateMacrosHandler extends OEBaseHandler
{
    /**
     * Return the TemplatePersistenceData for a given template, null if not found.
     * 
     * @param template
     * 
     * @return TemplatePersistenceData
     */
    private TemplatePersistenceData getTemplatePersistenceData(Template template)
    {
        if (template == null)
        {
            return null;
        }

        // Passing true includes entries marked deleted, so a deleted template with the same name
        // is still found and can be restored. Names are compared with equals, which is
        // case-sensitive, and the first match wins.
        TemplatePersistenceData[] persistenceDatas = OETemplateSettings.getTemplateStore().getTemplateData(true);

        for (int i = 0; i < persistenceDatas.length; i++)
        {
            Template dataTemplate = persistenceDatas[i].getTemplate();
            if (template.getName().equals(dataTemplate.getName()))
            {
                return persistenceDatas[i];
            }
        }

        return null;
    }

    /**
     * Remove markers for migrated macros if any.
     */
    private void deleteMarkers()
    {
        try
        {
            // Removes markers of this exact type from the workspace root only: false excludes
            // subtypes and DEPTH_ZERO skips child resources. A CoreException is logged, not
            // rethrown, so the migration still finishes.
            ResourcesPlugin.getWorkspace()
                    .getRoot()
                    .deleteMarkers("com.daltelin.pdt.text.migrationmacros", false, IResource.DEPTH_ZERO);
        }
        catch (CoreException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
        }
    }

    /**
     * Get the Template definition for a macro.
     * 
     * @param macro
     * @return Template
     */
    private Template getTemplate(Macro macro)
    {
        String name = macro.getName();
        String description = macro.getDescription();

        String pattern = getPattern(macro.getTemplate());

        // The last argument false means the template is not auto-insertable; the context id links
        // it to the editor's template context.
        return new Template(name,
                            description,
                            "com.daltelin.pdt.text.editor.templates",
                            pattern,
                            false);
    }

    /**
     * Replace the variables and escapes used in macros with the ones used for templates.
     * 
     * @param pattern
     * @return The pattern with the new variables.
     */
    private String getPattern(String pattern)
    {
        // As a regex, this matches the three characters %, backslash, d; the escaped $ in the
        // replacement gives a literal ${date}. For example, "Today %\d" becomes "Today ${date}".
        // The date and time rules run before the \t escape rule, because that rule would otherwise
        // turn %\t into a percent sign followed by a tab.
        pattern = pattern.replaceAll("%\\\\d", "\\${date}");
        pattern = pattern.replaceAll("%\\\\t", "\\${time}");

        // Turns the two-character escapes \n, \t and \r into real newline, tab and carriage-return
        // characters.
        pattern = pattern.replaceAll("\\\\n", "\n");
        pattern = pattern.replaceAll("\\\\t", "\t");
        pattern = pattern.replaceAll("\\\\r", "\r");

        // Uses plain replace rather than a regex, so the literal %\c becomes ${cursor}. For
        // example, "begin %\c end" becomes "begin ${cursor} end".
        pattern = pattern.replace("%\\c", "${cursor}");

        return pattern;
    }

    public void dispose()
    {
    }

    public void selectionChanged()
    {
        setEnabled(MacroExpansion.getDefault().isMacrosExists());
    }

    public Object execute(ExecutionEvent event) throws ExecutionException
    {
        final MacroExpansion macroExpansion = MacroExpansion.getDefault();

        Macro[] macros = macroExpansion.getAbbreviations();

        TemplateStore templateStore = OETemplateSettings.getTemplateStore();

        // Builds one template for each macro, in the order the expansion service returns them; the
        // dialog shows them in that same order.
        List<Template> templates = new ArrayList<Template>();
        for (int i = 0; i < macros.length; i++)
        {
            templates.add(getTemplate(macros[i]));
        }

        OEMigrateMacrosDialog dialog = new OEMigrateMacrosDialog(HandlerUtil.getActiveShellChecked(event));
        dialog.setInput(templates);

        // Cancel or closing the window skips all store changes. Finish with nothing checked still
        // saves the store, then deletes the macro files and markers.
        if (dialog.open() == Window.OK)
        {
            Object[] selectedTemplates = dialog.getSelectedTemplates();
            boolean keepOriginalTemplates = dialog.isKeepOriginalTemplates();
            
            for (int i = 0; i < selectedTemplates.length; i++)
            {
                Template template = (Template) selectedTemplates[i];
                TemplatePersistenceData persistenceData = getTemplatePersistenceData(template);
                if (persistenceData != null)
                {
                    if (keepOriginalTemplates) {
                        // If exists and set to deleted change the state to not deleted
                        if (persistenceData.isDeleted())
                        {
                            // In keep mode, an existing template's content is never replaced; a
                            // template that was marked deleted is made visible again, and any
                            // other match is left as it is.
                            persistenceData.setDeleted(false);
                        }
                    } else {
                        // add or replace template
                        templateStore.add(new TemplatePersistenceData(template, true, persistenceData.getId()));
                    }
                }
                else
                {
                    // With no match, the template is added as enabled with no id.
                    templateStore.add(new TemplatePersistenceData(template, true));
                }
            }

            try
            {
                templateStore.save();
            }
            catch (IOException e)
            {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
                // Returns before the cleanup, so the macro files, markers and enablement remain as
                // they were after a failed save.
                return null;
            }
            // removes all macros files from disk
            macroExpansion.deleteMacrosFiles();

            deleteMarkers();

            // Disabled because the macro files have just been deleted; selectionChanged re-enables
            // it only if macros exist again.
            setEnabled(false);
        }
        return null;
    }
}
