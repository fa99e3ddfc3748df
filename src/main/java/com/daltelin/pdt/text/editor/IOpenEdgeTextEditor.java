/*
 * Holds only string constants that identify editors, and declares no methods.
 */
package com.daltelin.pdt.text.editor;

public interface IOpenEdgeTextEditor {

	/**
	 * Interface fields are implicitly public static final, so callers can read these IDs directly.
	 */
	String		I_EDITOR_ID		= "com.daltelin.pdt.text.editor.OEEditor.i";    //NON-NLS-1 
	
	String		W_EDITOR_ID		= "com.daltelin.pdt.text.editor.OEEditor.w";    //NON-NLS-1 

	String		CLS_EDITOR_ID	= "com.daltelin.pdt.text.editor.OEEditor.cls";   //NON-NLS-1 
	
	String		PGEN_EDITOR_ID	= "com.daltelin.pdt.text.editor.OEEditor.pgen";   //NON-NLS-1 
	
	String      EDITOR_ID       = "com.daltelin.pdt.text.editor.OEEditor.p"; 
	
   
}
