/*
 * Keeps editor templates, refusing a user-added template when a non-deleted user-added template
 * with the same name and pattern already exists. Successful adds and every delete notify
 * registered listeners with the operation and its data. Each notification also sets a dirty flag,
 * which stays set until setDirty clears it.
 */
package com.daltelin.pdt.text.editor.templates;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.Template;
import org.eclipse.text.templates.TemplatePersistenceData;
import org.eclipse.ui.editors.text.templates.ContributionTemplateStore;

public class OETemplateStore 
extends ContributionTemplateStore
{
    public static enum TemplateStoreOperation
    {
        ADD, REMOVE
    }

    public static interface TemplateStoreListener
    {
        void templateStoreEvent(TemplateStoreOperation operation,
                                TemplatePersistenceData data);
    }

    /**
     * Set by every fired event; only setDirty(false) clears it.
     */
    private boolean isDirty = false;

    /**
     * Mode 1 is ListenerList's identity mode, so listeners are compared with == when added or
     * removed.
     */
    private ListenerList listenerList = new ListenerList(1);



    public OETemplateStore(ContextTypeRegistry registry,
                           IPreferenceStore store,
                           String key)
    {
        super(registry, store, key);

    }

    /**
     * Rejected data is dropped silently, with no event and no change to the dirty flag.
     */
    public void add(TemplatePersistenceData data)
    {
        if(canAdd(data))
        {
            super.add(data);
            fireTemplateStoreEvent(TemplateStoreOperation.ADD, data);
        }
    }
    
    public boolean canAdd(TemplatePersistenceData data)
    {
        // Only user-added data is checked for duplicates; other data is always accepted.
        if(data.isUserAdded())
        {
            // false excludes deleted entries, so a deleted duplicate does not block re-adding.
            org.eclipse.jface.text.templates.persistence.TemplatePersistenceData[] templateData = getTemplateData(false);
            org.eclipse.jface.text.templates.persistence.TemplatePersistenceData[] datas = templateData;
            int length = templateData.length;
            for(int i = 0; i < length; i++)
            {
                TemplatePersistenceData templatePersData = (TemplatePersistenceData)datas[i];
                if(templatePersData.isUserAdded() && isTempaltesSame(templatePersData.getTemplate(), data.getTemplate()))
                {
                    return false;
                }
            }

        }
        return true;
    }

    /**
     * Return true if the given templates same.
     */
    public boolean isTempaltesSame(Template template1, Template template2)
    {
        // Templates count as the same when name and pattern match; description and context type
        // are ignored.
        Assert.isNotNull(template1);
        Assert.isNotNull(template2);

        if(template1.getName().equals(template2.getName()) && template1.getPattern().equals(template2.getPattern()))
            return true;
        else
            return false;
    }

    public void delete(TemplatePersistenceData data)
    {
        super.delete(data);
        // Fires after the superclass delete, so listeners see the store already updated.
        fireTemplateStoreEvent(TemplateStoreOperation.REMOVE, data);
    }

    public void addTemplateStoreListener(TemplateStoreListener listener)
    {
        listenerList.add(listener);
    }

    public void removeTemplateStoreListener(TemplateStoreListener listener)
    {
        listenerList.remove(listener);
    }

    private void fireTemplateStoreEvent(TemplateStoreOperation operation,
                                        TemplatePersistenceData data)
    {
        isDirty = true;
        // Iterates a snapshot, so a listener may unregister while being notified.
        Object[] listeners = listenerList.getListeners();
        Object[] listenerArray = listeners;
        int length = listeners.length;
        for(int i = 0; i < length; i++)
        {
            // Listeners enter only through addTemplateStoreListener, so this cast holds.
            Object object = listenerArray[i];
            ((TemplateStoreListener)object).templateStoreEvent(operation, data);
        }

    }

    public boolean isDirty()
    {
        return isDirty;
    }

    public void setDirty(boolean dirty)
    {
        isDirty = dirty;
    }
}
