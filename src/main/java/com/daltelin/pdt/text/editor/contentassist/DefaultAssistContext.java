/*
 * Supplies an empty data-context stack and a fresh AssistancePreferences on every call, so nothing
 * is shared between calls or callers.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.core.ast.analyze.DataContext;

import java.util.Stack;

public class DefaultAssistContext implements IABLContentAssistContext {

	@Override
	public Stack<DataContext> getDataContexts() {
		return new Stack<DataContext>();
	}

	@Override
	public AssistancePreferences getPreferenceFetcher() {
		return new AssistancePreferences();
	}
}
