/*
 * Holds the state shared by the trigger wizard: the source editor, the insertion point provider,
 * the widgets by name, the selected widget, the chosen event category and event, and an OCX type.
 * Lookups by widget name go through the widgets map, which setWidgets must supply before
 * getWindowName, getWidget or the string form of setSelectedWidget is used. The insertion provider
 * is built lazily from the editor, so setEditor should come first.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.text.actions.editor.IInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.InsertionPositionCalculationException;
import com.daltelin.pdt.text.actions.editor.ProcedureFileInsertionPointProvider;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class AddTriggerWizardData {
    private IOESourceEditorActionsDataProvider editor;
    private IInsertionPointProvider insertionProvider;
    private List<String> eventList;
    private String eventCategory;
    private String event;
    private String OCXType;
    private Map<String, ABLWidget> widgets;
    private Map<String, String> widgetToFrameMap;
    private ABLWidget selectedWidget;
    
    public IOESourceEditorActionsDataProvider getEditor() 
    {
        return editor;
    }
            
    public String  getWindowName()
    {
        	
        // Returns the name of the first widget whose type is WINDOW in any letter case. With
        // several such widgets, the map's iteration order decides which one is returned; null
        // means there is none.
        for (ABLWidget widget : widgets.values())
		{
		    if(widget.getType().equalsIgnoreCase("WINDOW"))
		       return widget.getName();
         }
			  
		return null;     	
    }
    
    public Map<String,String> getFrameToWidgetsMap() 
    {
		return this.widgetToFrameMap;
	}
    
    public String [] getWidgets()
    {
    	if (widgets != null) 
		{
    	    // Sorted ignoring case, so "btnOk" comes before "FRAME-A"; an empty array is returned
    	    // when no map is set.
    	    String widgetArrray[] = widgets.keySet().toArray(new String[widgets.size()]);
		    Arrays.sort(widgetArrray, String.CASE_INSENSITIVE_ORDER);
		    return widgetArrray;
		}
		else 
		{ 
			return new String [0];
		}
    }
    public void setSelectedWidget(ABLWidget selection)
    {
    	this.selectedWidget = selection;
    }
    
    public void setSelectedWidget(String selection)
    {
    	// Skips the lookup when the current selection's toString already equals the name.
    	// Otherwise the map lookup replaces the selection, giving null if the name is not a key.
    	if(selectedWidget == null || !selectedWidget.toString().equals(selection))
        {
    	   selectedWidget = widgets.get(selection);
        }
    }
    
    public ABLWidget getWidget(String selection)
    {
    	return widgets.get(selection);
    }
    
    public ABLWidget getSelectedWidget()
    {
    	return selectedWidget;
    }
    
    public void setWidgets(Map<String, ABLWidget> widgets) {
		this.widgets = widgets;
	}
  
    /**
     * @return the eventCategory
     */
    public String getEventCategory() {
        return eventCategory;
    }
    
    /**
     * @param eventCategory the eventCategory to set
     */
    public void setEventCategory(String eventCategory) {
        this.eventCategory = eventCategory;
    }
    
    /**
     * @return the event
     */
    public String getEvent() {
        return event;
    }

    /**
     * @param event the event to set
     */
    public void setEvent(String event) {
        this.event = event;
    }
    
    public void setEditor(IOESourceEditorActionsDataProvider editor) {
        this.editor = editor;
    }

    public IInsertionPointProvider getInsertionProvider() {
        // Created once on first use; if creation failed and returned null, the next call tries
        // again.
        if(insertionProvider == null)
        {
            insertionProvider = getDefaultInsertProvider();
        }
        return insertionProvider;
    }

    public void setInsertionProvider(IInsertionPointProvider provider) {
        this.insertionProvider = provider;
    }

    protected IInsertionPointProvider getDefaultInsertProvider() {
        // Builds a TRIGGER-type provider for the current editor. On a calculation failure it logs
        // the error, shows its message to the user and returns null.
        IInsertionPointProvider provider = null;
        try {
            provider = new ProcedureFileInsertionPointProvider(editor, IInsertionPointProvider.InsertionType.TRIGGER);
        } 
        catch (InsertionPositionCalculationException e) {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
            OEMessageUtil.message(e.getMessage());
        }
        return provider;
    }

	public void setOCXType(String command) 
	{
	   this.OCXType = command;		
	}
	
	public String getOCXType()
	{
		return  this.OCXType;
	}
}
