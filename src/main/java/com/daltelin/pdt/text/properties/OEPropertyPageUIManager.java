package com.daltelin.pdt.text.properties;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.events.TypedEvent;

/**
 * Manage the list of listeners that are notified of events that could modify the widgets
 * of a property page
 */
public class OEPropertyPageUIManager
{
    
    //  Class members.
    
    private static OEPropertyPageUIManager m_instance= new OEPropertyPageUIManager();
    
    //  Class methods.
    
    /**
     * Get the singleton instance of the OEPropertyPageUIManager.
     */
    public static OEPropertyPageUIManager getInstance() {
        // One shared instance holds both listener lists for every page in the process.
        return m_instance;
    }
    
    /**
     * Interface for a listener that is notified when the state of a property page changes.
     */
    public static interface IOEPropertyPageUIListener
    {
        /**
         * Handle a typed event notification.
         */
        void handleEvent(TypedEvent event);
    };
    
    //  Instance members.
    
    private List <IOEPropertyPageUIListener> m_listenersPropertyPage = new ArrayList<IOEPropertyPageUIListener>();
    /**
     * The preference-page listeners are kept apart from the property-page listeners, and each kind
     * of event reaches only its own list.
     */
    private List <IOEPropertyPageUIListener> m_listenersPreferencePage = new ArrayList<IOEPropertyPageUIListener>();
    
    /**
     * Add a listener of the property page UI events.
     */
    public void addOEPropertyPageUIListener(IOEPropertyPageUIListener listener) {
        // Null listeners and listeners already registered are ignored, so each listener is
        // notified at most once per event.
        if (listener != null && !m_listenersPropertyPage.contains(listener)) {
            m_listenersPropertyPage.add(listener);
        }
    }
    
    /**
     * Remove a listener of the property page UI events.
     */
    public void removeOEPropertyPageUIListener(IOEPropertyPageUIListener listener) {
        m_listenersPropertyPage.remove(listener);
    }
    
    /**
     * Send an event to all the listeners of the property page UI events.
     */
    public void sendOEPropertyPageUIEvent(TypedEvent event) {
        // The loop runs over a copy of the list, so a listener can add or remove listeners while
        // it handles an event without breaking the loop. A listener added during the loop gets
        // only later events.
        IOEPropertyPageUIListener[] listeners = m_listenersPropertyPage.toArray(new IOEPropertyPageUIListener[m_listenersPropertyPage.size()]);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].handleEvent(event);
        }
    }
    
    /**
     * Add a listener of the Preference page UI events.
     */
    public void addOEPreferencePageUIListener(IOEPropertyPageUIListener listener) {
        if (listener != null && !m_listenersPreferencePage.contains(listener)) {
            m_listenersPreferencePage.add(listener);
        }
    }
    
    /**
     * Remove a listener of the preference page UI events.
     */
    public void removeOEPreferencePageUIListener(IOEPropertyPageUIListener listener) {
        m_listenersPreferencePage.remove(listener);
    }
    
    /**
     * Send an event to all the listeners of the preference page UI events.
     */
    public void sendOEPreferencePageUIEvent(TypedEvent event) {
        // The loop runs over a copy of the list, so listeners can change the registrations during
        // notification.
        IOEPropertyPageUIListener[] listeners = m_listenersPreferencePage.toArray(new IOEPropertyPageUIListener[m_listenersPreferencePage.size()]);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].handleEvent(event);
        }
    }

}
