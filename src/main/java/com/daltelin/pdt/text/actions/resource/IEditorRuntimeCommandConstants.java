/*
 * Holds string constants naming the editor command scope and the command that opens the procedure
 * editor.
 */
package com.daltelin.pdt.text.actions.resource;

public class IEditorRuntimeCommandConstants {

	public final static String EDITOR_COMMAND_SCOPE = "com.daltelin.pdt.text.command.scope";
	
	public final static String PROCEDURE_EDITOR="OpenProcedureEditor";

}
