/*
 * Builds a completion proposal for a procedure. In argument-completion mode it inserts only the
 * parameter text. Otherwise an internal procedure inserts its name followed by parameter text
 * computed from the document, and an external one falls back to the Member behaviour. getSelection
 * then puts the selection on the first parameter name of an internal procedure, and getPriority
 * picks a RunComputer priority depending on whether the procedure is internal or external.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IProcedureInfo;

import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Point;

public class Procedure extends Member {

	private boolean argumentCompletion = false;

	private IProcedureInfo fProcedure;
	
	public Procedure(int replacementOffset, int length, IProcedureInfo info) {
		this(replacementOffset, length, info, false);
	}

	public Procedure(int replacementOffset, int length,
			IProcedureInfo procedure, boolean argCompletion) {
		super(replacementOffset, length, procedure);
		argumentCompletion = argCompletion;
		fProcedure = procedure;
	}

	@Override
	protected String getReplacementString(IDocument document) {

		// When only arguments are completed, the name is not inserted. A procedure with no
		// parameters returns the empty string before replacementString is assigned, so the field
		// keeps its earlier value.
		if (argumentCompletion) {
			if (fProcedure.getParameters().length == 0)
				return "";
		replacementString = getParameterString(fProcedure.getParameters());
		return replacementString;
	}
		// Only internal procedures build name plus parameters here, and the parameter part is
		// added only when there is at least one. For example, a procedure with no parameters
		// inserts just its name.
		if (fProcedure.isInternal())	{
			final StringBuilder buffer = new StringBuilder();
			buffer.append(fProcedure.getName());
			if (fProcedure.getParameters().length > 0) {
				computeParameterString(buffer, document, fProcedure.getParameters());			
			}
			replacementString = buffer.toString();
			return buffer.toString();
		}
		return super.getReplacementString(document);
	}

	@Override
	public String toString() {
		return super.toString();
	}
	
	@Override
	protected boolean shouldAppendBracket(String replacementString) {
		return false;
	}
	
	@Override
	public int getPriority() {
		if (fProcedure.isInternal()) {
			return RunComputer.PRIORITY_INTERNAL_PROCEDURE;
		}
		else {
			return RunComputer.PRIORITY_EXTERNAL_PROCEDURE;
		}
	}
	
	@Override
	public Point getSelection(IDocument document) {
		// For an internal procedure named calc whose first parameter is qty, the selection starts
		// at replacementOffset + 4 + 1 and spans 3 characters. In argument-completion mode only
		// the 1 is added.
		int paramOffset = replacementOffset;
		int paramLength = 0;
		IParameterInfo[] params = null; 
		if (fProcedure.isInternal()) {
			// Skips the name (when it was inserted) plus one separator character, so the first
			// parameter name is selected. External procedures leave params null and fall back
			// to the default selection.
			paramOffset += (argumentCompletion ? 0 : fProcedure.getName().length()) + 1;
			params = fProcedure.getParameters();
			if (params != null && params.length > 0)
				paramLength = params[0].getName().length(); 
		}
		// go to first parameter
		if (params != null && params.length > 0) {
			return new Point(paramOffset, paramLength);
		}
		return super.getSelection(document);
	}
}
