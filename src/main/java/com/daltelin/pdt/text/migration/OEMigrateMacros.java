/*
 * Converts the editor's old macros into editor templates. run builds one template per macro, lets
 * the user pick templates in a dialog, and writes the picks into the template store. Only after
 * the store saves are the macro files and the migration markers deleted and the action disabled,
 * so a failed save leaves everything in place for another run. selectionChanged enables the action
 * only while macros exist.
 */
package com.daltelin.pdt.text.migration;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.editor.Macro;
import com.daltelin.pdt.text.editor.MacroExpansion;
import com.daltelin.pdt.text.template.OETemplateSettings;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.jface.text.templates.persistence.TemplatePersistenceData;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;

public class OEMigrateMacros extends Action implements IWorkbenchWindowActionDelegate {

    private IWorkbenchWindow window;
    
    public void init(IWorkbenchWindow window) {
        this.window = window;
    }

    public void run(IAction action) {
        MacroExpansion macroExpansion = MacroExpansion.getDefault();
        Macro[] macros = macroExpansion.getAbbreviations();
        TemplateStore templateStore = OETemplateSettings.getTemplateStore();
        List templates = new ArrayList();
        for (int i = 0; i < macros.length; i++) {
            templates.add(getTemplate(macros[i]));
        }
        // Falls back to the active workbench window when init was not called; with no window at
        // all, nothing is shown or changed.
        if(window == null) {
            window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
        }
        if(window == null) {
            return;
        }
        OEMigrateMacrosDialog dialog = new OEMigrateMacrosDialog(window.getShell());
        dialog.setInput(templates);
        if(dialog.open() == Window.OK) {
            Object[] selectedTemplates = dialog.getSelectedTemplates();
            boolean keepOriginalTemplates = dialog.isKeepOriginalTemplates();
            for (int i = 0; i < selectedTemplates.length; i++) {
                Template template = (Template)selectedTemplates[i];
                TemplatePersistenceData persistenceData = getTemplatePersistenceData(template);
                if(persistenceData != null) {
                    // For a name already in the store, when isKeepOriginalTemplates is true, the
                    // existing entry is only undeleted and the converted template is dropped.
                    // Otherwise the converted template is added under the existing id so the store
                    // matches it to that entry. A new name is added as an enabled template.
                    if(keepOriginalTemplates) {
                        if(persistenceData.isDeleted()) {
                            persistenceData.setDeleted(false);
                        }
                    } else {
                        templateStore.add(new TemplatePersistenceData(template, true, persistenceData.getId()));
                    }
                } else {
                    templateStore.add(new TemplatePersistenceData(template, true));
                }
            }
            
            try {
                templateStore.save();
            } catch (IOException e) {
                OECommonServicesPlugin.log((Throwable)e,"com.daltelin.pdt.text");
                return;
            }
            macroExpansion.deleteMacrosFiles();
            deleteMarkers();
            if(action != null) {
                action.setEnabled(false);
            }
        }
    }
    
    private TemplatePersistenceData getTemplatePersistenceData(Template template) {
        if(template == null) {
            return null;
        }
        // getTemplateData(true) includes deleted entries, which the undelete branch in run relies
        // on; the first entry with the same name wins.
        TemplatePersistenceData[] persistenceDatas = OETemplateSettings.getTemplateStore().getTemplateData(true);
        for (int i = 0; i < persistenceDatas.length; i++) {
            TemplatePersistenceData templatePersistenceData = persistenceDatas[i];
            Template dataTemplate = templatePersistenceData.getTemplate();
            if((template.getName().equals(dataTemplate.getName()))) {
                return persistenceDatas[i];
            }
        }
        return null;
    }
    
    private void deleteMarkers() {
        try {
            // Removes markers of exactly this type, subtypes excluded, on the workspace root only.
            ResourcesPlugin.getWorkspace().getRoot().deleteMarkers("com.daltelin.pdt.text.migrationmacros",false,IResource.DEPTH_ZERO);
        } catch (CoreException e) {
            OECommonServicesPlugin.log((Throwable)e,"com.daltelin.pdt.text");
        }
    }

    private Template getTemplate(Macro macro) {
        String name = macro.getName();
        String description = macro.getDescription();
        String pattern = getPattern(macro.getTemplate());
        return new Template(name,description,"com.daltelin.pdt.text.editor.templates",pattern,false);
    }
    
    /**
     * "%\d" becomes ${date}, "%\t" becomes ${time}, a backslash followed by n, t or r becomes a
     * newline, tab or carriage return, and "%\c" becomes ${cursor}. "%\t" must be handled before
     * plain "\t", or it would end as "%" plus a tab. For example, "Hi%\c\nOn %\d" gives
     * "Hi${cursor}", a newline, then "On ${date}".
     */
    private String getPattern(String pattern) {
        pattern = pattern.replaceAll("%\\\\d", "\\${date}");
        pattern = pattern.replaceAll("%\\\\t", "\\${time}");
        pattern = pattern.replaceAll("\\\\n","\n");
        pattern = pattern.replaceAll("\\\\t", "\t");
        pattern = pattern.replaceAll("\\\\r", "\r");
        return pattern.replace("%\\c", "${cursor}");
    }

    public void dispose() {
    	
    }

    public void selectionChanged(IAction action, ISelection selection) {
        action.setEnabled(MacroExpansion.getDefault().isMacrosExists());
    }
}
