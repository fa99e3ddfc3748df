/*
 * Keeps a list of listeners for color changes and sends each of them an event when
 * fireColorChanged is called. Every method synchronizes on the manager, so adding, removing and
 * firing never interleave.
 */
package com.daltelin.pdt.text.preferences;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Notifies registered listeners when color preferences change.
 */
public class OEColorPreferencesManager {
    
    private final List<IPropertyChangeListener> propertyListeners;
    
    public OEColorPreferencesManager() {
        propertyListeners = new ArrayList<IPropertyChangeListener>();
    }
    
    public synchronized void addColorChangeListener(IPropertyChangeListener p) {
        // Null and already registered listeners are ignored, so each listener is notified at most
        // once per fire.
        if ((p != null) && !propertyListeners.contains(p)) {
            propertyListeners.add(p);
        }
    }
    
    public synchronized void removeColorChangeListener(IPropertyChangeListener p) {
        propertyListeners.remove(p);
    }
    
    public synchronized void fireColorChanged() {
        Iterator<IPropertyChangeListener> iterator = new ArrayList<IPropertyChangeListener>(propertyListeners).iterator();
        while (iterator.hasNext()) {
            IPropertyChangeListener listener = iterator.next();
            // A new event with an empty property name and null old and new values tells listeners
            // only that some color changed.
            listener.propertyChange(new PropertyChangeEvent(this, "", null, null));
        }
    }
    
 
    public synchronized void dispose() {
        propertyListeners.clear();
    }
}
