package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.core.ast.analyze.DataContext;

import java.util.Stack;

/**
 * The context necessary to calculate ABL completion proposals.
 *
 */
public interface IABLContentAssistContext
{
  /**
   * Get a stack of {@link DataContext}.
   */
  public Stack<DataContext> getDataContexts();

  /**
   * Get the {@link AssistancePreferences}.
   */
  public AssistancePreferences getPreferenceFetcher();

}
