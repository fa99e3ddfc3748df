package com.daltelin.pdt.text.editor.templates;

import org.eclipse.jface.text.templates.GlobalTemplateVariables;
import org.eclipse.jface.text.templates.TemplateContextType;

/**
 * The context type of the ABL editor's code templates: it resolves the variables its templates
 * use, so that ${cursor} marks where the caret goes and ${selection}, ${date} and ${time} are
 * filled in.
 */
public class OETemplateContextType
extends TemplateContextType
{
    public OETemplateContextType()
    {
        addResolver(new GlobalTemplateVariables.Cursor());
        addResolver(new GlobalTemplateVariables.Selection(GlobalTemplateVariables.SELECTION, "The selected text")); //$NON-NLS-1$
        addResolver(new GlobalTemplateVariables.Date());
        addResolver(new GlobalTemplateVariables.Time());
    }
}
