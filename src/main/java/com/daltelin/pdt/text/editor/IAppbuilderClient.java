package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.text.wizards.ABLWidget;

import org.eclipse.core.resources.IFile;
import org.eclipse.ui.texteditor.ITextEditor;

/*
 * A client api for an Appbuilder designer.
 */
public interface IAppbuilderClient {
    // get the code for an appbuilder ocx event handler
    // text editor associated with the designer
    // name of OCX
    // name of event
    public String getOCXEventBody(ITextEditor editor, String ocxName, String eventName);

    // get the source for the appbuilder owned procedure
    // text editor associated with the designer
    // name of procedure
    public String getProcedureBody(ITextEditor editor, String procName);
    
    // get the source for the appbuilder owned function 
    // text editor associated with the designer
    // name of function
    public String getFunctionBody(ITextEditor editor, String funcName);
    
    // request list of event from appbuilder for the named ocx
    // text editor associated with the designer
    // name of OCX
    // callback for request results
    public void  requestOCXEvents (ITextEditor editor, String ocxName, IAppbuilderClientRequest request);
    
    // request list of procedures in appbuilder 
    // text editor associated with the designer
    // callback for request results
    public void requestProcedureOverrides(ITextEditor editor, IAppbuilderClientRequest request);

    // request list of functions in appbuilder 
    // text editor associated with the designer
    // callback for request results
    public void requestFunctionOverrides(ITextEditor editor, IAppbuilderClientRequest request);
    
    // send a command to executing appbuilder to save
    // the composition the user has been working on.
    // the project of the appbuilder session. 
    // the ui that needs saving.
    public void sendSaveEvent(IOpenEdgeProject project, IFile file, Runnable callBack);
    
    // perform add trigger operation on the widget 
    // passed in
    // project
    // name of procedure
    // widget
    // name of event
    // whether the trigger overrides
    public String insertTrigger(IOpenEdgeProject project, String procName, ABLWidget widget, String name, boolean override) throws Exception;
    
    // synch the text document associated with editor 
    // from appbuilder designer document.  
    public boolean syncFromAppbuilder(ITextEditor currentEditor, 
                               String caller);
    
    // synch appbuilder document from the text document associated with 
    // editor.
    public boolean syncToAppbuilder(ITextEditor editor,
            String filename);

    /**
     * @deprecated Use {@link #syncFromAppbuilder(ITextEditor, String)}
     */
    @Deprecated
    public void syncFromTextEditor(ITextEditor currentEditor, 
                               String caller);

}
