package com.daltelin.pdt.text.views.outline;

import org.eclipse.jface.viewers.ViewerFilter;

/**
 * Defines the behavior for an outline content filter. A content filter has
 * a viewer filter and methods related to UI presentation.
 *
 */
public interface IOutlineFilter {

    /**
     * Returns the unique identifier for this outline filter.
     * This identifier is used for serialization of state.
     * @return the id of this filter
     */
    String getId();

    /**
     * Returns the user readable name for this filter.
     * @return the name of this filter
     */
    String getName();

    /**
     * Returns the description for the filter.
     * @return a longer description for the filter
     */
    String getDescription();

    /**
     * Returns the actual viewer filter that has the {@link ViewerFilter#select(org.eclipse.jface.viewers.Viewer, Object, Object)} method.
     * @return the viewer filter
     */
    ViewerFilter getFilter();

    /**
     * Returns whether or not this filter is enabled.
     * @return true if the filter is enabled
     */
    boolean isEnabled();

    /**
     * Sets whether or not this filter is enabled.
     * @param enabled true to enable this filter
     */
    void setEnabled(boolean enabled);

}
