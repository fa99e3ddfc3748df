package com.daltelin.pdt.text.editor;

/*
 * Synchronization info for an Appbuilder designer.
 */
public interface IAppbuilderDesignerSynchInfo {
    
    /**
     * Flags and the linked file path used to keep the text editor and the designer in step.
     */
    public boolean needSyncFromAppbuilder();
        
    public String getLinkedFilePath();
	
	public boolean synchToAppbuilder();
}
