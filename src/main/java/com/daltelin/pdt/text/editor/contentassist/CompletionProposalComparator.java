/*
 * Orders content-assist proposals so that higher numeric priority comes first, and falls back to
 * each proposal's own compareTo when two priorities are equal. A proposal's priority comes first
 * from the data contexts on the shared context's stack. A proposal whose hit matches a context's
 * type code and value scores above 1000, and a match nearer the top of the stack scores higher.
 * Otherwise the priority is the CompletionProposal's effective priority, the template priority, or
 * PRIORITY_UNKNOWN. The static get*Priority helpers turn user position preferences into score
 * bands from those same preferences. The constructor writes the context into a static field, so
 * those helpers read whatever context the most recently built comparator supplied.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.IColumnInfo;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IIndexInfo;
import com.daltelin.core.metadata.IVariableInfo;
import com.daltelin.core.metadata.impl.BufferInfo;
import com.daltelin.core.metadata.impl.QueryInfo;
import com.daltelin.core.metadata.impl.TempTableInfo;
import com.daltelin.core.runtime.IDatabaseField;
import com.daltelin.core.runtime.IDatabaseIndex;
import com.daltelin.core.runtime.IDatabaseSchema;
import com.daltelin.core.runtime.IDatabaseTable;
import com.daltelin.pdt.core.ast.Symbol;
import com.daltelin.pdt.core.ast.analyze.DataContext;
import com.daltelin.pdt.project.connection.DatabaseFieldKeyword;
import com.daltelin.pdt.project.connection.DatabaseIndexKeyword;
import com.daltelin.pdt.project.connection.DatabaseKeyword;
import com.daltelin.pdt.project.connection.DatabaseTableKeyword;
import com.daltelin.pdt.text.editor.templates.OETemplateProposal;

import java.util.Comparator;
import java.util.Stack;

public class CompletionProposalComparator implements Comparator<Object> {

  /**
   * Keyword category offsets for getKeyWordPriority; each step lowers the score by 2, so
   * KW_TYPE_FUNC (4) with keyword position 0 scores 400 - 8 = 392.
   */
  public static final int KW_TYPE_DATATYPE = 0;
  public static final int KW_TYPE_OBJ_HANDLE = 1;
  public static final int KW_TYPE_SYS_HANDLE = 2;
  public static final int KW_TYPE_WIDGET = 3;
  public static final int KW_TYPE_FUNC = 4;
  public static final int KW_TYPE_METHOD = 5;
  public static final int KW_TYPE_EVENT = 6;
  public static final int KW_TYPE_SYS_REF = 7;
  public static final int KW_TYPE_OPERATOR = 8;
  public static final int KW_TYPE_STATEMENT = 9;
  public static final int KW_TYPE_PHRASE = 10;
  public static final int KW_TYPE_OPTION = 11;
  public static final int KW_TYPE_ATTRIBUTE = 12;
  public static final int KW_TYPE_OTHER = 13;
  public static final int KW_TYPE_PREPROC = 14;
  public static final int KW_TYPE_HELP = 15;

  /**
   * Program element offsets for getPrgmPriority, applied as 2 * type below the band top.
   */
  public static final int PGM_TYPE_PROPERTY = 0;
  public static final int PGM_TYPE_PROCEDURE = 1;
  public static final int PGM_TYPE_FUNCTION = 2;
  public static final int PGM_TYPE_EVENT = 3;
  public static final int PGM_TYPE_METHOD = 4;

  public static final int SUPER_TYPE_PROC = 0;
  public static final int SUPER_TYPE_FUNC = 1;

  /**
   * Dataset offsets for getDSPriority; for example DS_TYPE_TEMPTABLE at position 1 scores 350 - 2
   * = 348.
   */
  public static final int DS_TYPE_BUFFER = 0;
  public static final int DS_TYPE_TEMPTABLE = 1;
  public static final int DS_TYPE_DATASET = 2;
  public static final int DS_TYPE_TEMPTABLE_FIELD = 3;

  /**
   * Base score for data-context matches; adding the stack depth keeps every match above the fixed
   * priorities, the largest of which is 500.
   */
  public static final int PRIORITY_HIGHLY_RELEVANT = 1000;

  /**
   * Band tops for preference positions 0 to 6, spaced 50 apart, so the largest offset (2 *
   * KW_TYPE_HELP = 30) still leaves 400 - 30 = 370 above the next band.
   */
  private static int POSN_FIRST = 400;
  private static int POSN_SECOND = 350;
  private static int POSN_THIRD = 300;
  private static int POSN_FOURTH = 250;
  private static int POSN_FIFTH = 200;
  private static int POSN_SIXTH = 150;
  private static int POSN_SEVENTH = 100;
  public static final int PRIORITY_LOCAL_VARIABLE = 500;
  public static final int PRIORITY_LOCAL_BUFFER = 499;
  public static final int PRIORITY_PACKAGE = 75;
  public static final int PRIORITY_ABL_FOLDER = 70;
  public static final int PRIORITY_CLASS = 65;
  public static final int PRIORITY_EXTERNAL_PROC = 60;
  public static final int PRIORITY_EXTERNAL_FOLDER = 55;
  public static final int PRIORITY_EXTERNAL_FILE = 50;
  public static final int PRIORITY_UNKNOWN = 10;
  public static final int PRIORITY_IRRELEVANT = -1;
  /**
   * Shared by every instance and by the static helpers; getPriority skips data-context matching
   * while this is null.
   */
  private static IABLContentAssistContext context = null;

  /**
   * Overwrites the static context, so the static priority helpers and all existing comparators now
   * use this context.
   */
  public CompletionProposalComparator(IABLContentAssistContext ablContext) {
    context = ablContext;
  }

  /**
   * Global and local variables read separate position preferences, so they can land in different
   * bands.
   */
  public static int getVariablePriority(boolean isGlobal) {
    if (isGlobal)
      return getPosnTop(context.getPreferenceFetcher().getGlobalVarPosition());
    return getPosnTop(context.getPreferenceFetcher().getVarPosition());
  }

  public static int getDSPriority(int type) {
    return getPosnTop(context.getPreferenceFetcher().getDSPosition()) - 2 * type;
  }

  public static int getPrgmPriority(int type) {
    return getPosnTop(context.getPreferenceFetcher().getPrgmPosition()) - 2 * type;
  }

  public static int getSuperPriority(int type) {
    return getPosnTop(context.getPreferenceFetcher().getSuperPosition()) - 2 * type;
  }

  public static int getTemplatePriority() {
    return getPosnTop(context.getPreferenceFetcher().getMacroPosition());
  }

  public static int getKeyWordPriority(int type) {
    return getPosnTop(context.getPreferenceFetcher().getKeywordPosition()) - 2 * type;
  }
  
  public static int getDWPriority() {
    return getPosnTop(context.getPreferenceFetcher().getDatawordPosition());
  }

  /**
   * Positions 0 to 6 map to the bands; any other value gives PRIORITY_UNKNOWN (10), so a keyword
   * of type 15 would then score 10 - 30 = -20.
   */
  private static int getPosnTop(int posn) {
    switch (posn) {
      case 0 :
        return POSN_FIRST;
      case 1 :
        return POSN_SECOND;
      case 2 :
        return POSN_THIRD;
      case 3 :
        return POSN_FOURTH;
      case 4 :
        return POSN_FIFTH;
      case 5 :
        return POSN_SIXTH;
      case 6 :
        return POSN_SEVENTH;
      default :
        return PRIORITY_UNKNOWN;
    }
  }

  @Override
  public int compare(Object p, Object p1) {
    // Equal objects short-circuit to 0 before any priority lookup, so a TreeSet treats them as one
    // element.
    if (p.equals(p1))
      return 0;

    int ip = getPriority(p);
    int ip1 = getPriority(p1);

    int returnVal = 0;
    // Only the sign is kept; for example ip = 1002 and ip1 = 400 gives -1, so p sorts first.
    if (ip != ip1) {
      if (ip1 - ip > 0)
        returnVal = 1;
      else
        returnVal = -1;
    } else {
      // On a tie the proposal's own compareTo decides; anything that is not a template is cast to
      // CompletionProposal.
      if (p instanceof OETemplateProposal)
        return ((OETemplateProposal) p).compareTo(p1);
      else
        return ((CompletionProposal) p).compareTo(p1);
    }
    return returnVal;
  }

  /**
   * A data-context match takes precedence over everything else; failing that, a CompletionProposal
   * uses its effective priority, a template uses the macro band, and any other object gets
   * PRIORITY_UNKNOWN.
   */
  private int getPriority(Object p) {
    int priority = PRIORITY_UNKNOWN;

    if (context != null && context.getDataContexts() != null) {
      int dcPriority = getDataContextPriority(p);
      // -1 (PRIORITY_IRRELEVANT) signals that no context matched.
      if (dcPriority != -1)
        return dcPriority;
    }

    if (p instanceof CompletionProposal)
      return ((CompletionProposal) p).getEffectivePriority();
    else if (p instanceof OETemplateProposal)
      priority = getTemplatePriority();

    return priority;
  }

  private int getDataContextPriority(Object p) {
    // Works on a copy so that popping here leaves the shared stack intact; every call walks the
    // whole stack again.
    Stack<DataContext> prioritizedSuggestions = (Stack) context.getDataContexts().clone();
    // The counter starts at the stack size and drops by one per pop; with 3 contexts, a match at
    // the second from the top scores 1000 + 2 = 1002.
    int stackCounter = prioritizedSuggestions.size();

    // Each proposal kind below picks a type code to compare against DataContext.getType(); the
    // code stays -1 when the kind is not handled.
    int comparisonType = -1;
    int alternateType = -1;
    String comparisionValue = null;
    // Lets a qualified context value match a bare name; for example a table hit "tab1" in database
    // "db1" also matches the context value "db1.tab1".
    String optionalPrefix = "";

    // For database words, the keyword class of the hit chooses the type code, and fields and
    // indexes carry a database.table prefix.
    if (p instanceof DatawordCompletionProposal) {
      if (((DatawordCompletionProposal) p).getHit() instanceof DatabaseTableKeyword) {
        IDatabaseTable dbKeyword = ((IDatabaseTable) ((DatawordCompletionProposal) p).getHit());
        comparisonType = 50;
        comparisionValue = dbKeyword.getTable();
        optionalPrefix = dbKeyword.getDatabase() + ".";
      } else if (((DatawordCompletionProposal) p).getHit() instanceof DatabaseFieldKeyword) {
        IDatabaseField dbKeyword =
            ((IDatabaseField) ((DatawordCompletionProposal) p).getHit());
        comparisonType = 10;
        comparisionValue = dbKeyword.toString();
        optionalPrefix = dbKeyword.getDatabase() + "." + dbKeyword.getTable() + ".";
      } else if (((DatawordCompletionProposal) p).getHit() instanceof DatabaseKeyword) {
        IDatabaseSchema dbKeyword = ((IDatabaseSchema) ((DatawordCompletionProposal) p).getHit());
        comparisonType = 40;
        comparisionValue = dbKeyword.toString();
      } else if (((DatawordCompletionProposal) p).getHit() instanceof DatabaseIndexKeyword) {
        comparisonType = 170;
        IDatabaseIndex dbIndexKeyword =
            ((IDatabaseIndex) ((DatawordCompletionProposal) p).getHit());
        comparisionValue = dbIndexKeyword.toString();
        optionalPrefix = dbIndexKeyword.getDatabase() + "." + dbIndexKeyword.getTable() + ".";
      }
    } else if (p instanceof DataContextCompletionProposal) {
      if ("BREAKBY_FIELD".equals(((DataContextCompletionProposal) p).getContextName())) {
        comparisonType = 20;
        comparisionValue = (String) ((DataContextCompletionProposal) p).getHit();
      } else if ("SELF_FIELD".equals(((DataContextCompletionProposal) p).getContextName())) {
        comparisonType = 260;
        comparisionValue = (String) ((DataContextCompletionProposal) p).getHit();
      } else if ("QUERY".equals(((DataContextCompletionProposal) p).getContextName())) {
        comparisonType = 100;
        comparisionValue = (String) ((DataContextCompletionProposal) p).getHit();
      }
    } else if (p instanceof CompletionProposal
        && ((CompletionProposal) p).getHit() instanceof IVariableInfo) {
      comparisonType = 70;
      comparisionValue = ((CompletionProposal) p).getHit().toString();
    } else if (p instanceof CodeProposal) {
      Object hit = ((CodeProposal) p).getHit();
      if (hit instanceof QueryInfo) {
        comparisonType = 100;
        QueryInfo queryInfo = (QueryInfo) ((CodeProposal) p).getHit();
        comparisionValue = queryInfo.getName();
      } else if (isTable((CodeProposal) p)) {
        comparisonType = 50;
        comparisionValue = p.toString();
      } else if (hit instanceof IIndexInfo) {
        comparisonType = 170;
        IIndexInfo dbIndexKeyword = (IIndexInfo) ((CodeProposal) p).getHit();
        comparisionValue = dbIndexKeyword.toString();
      } else if (hit instanceof IColumnInfo) {
        comparisonType = 10;
        comparisionValue = p.toString();
      }
    }
    
    else if (p instanceof CodeCompletionProposal) {
      CompletionProposal cp = (CompletionProposal) p;
      if (isTable(cp)) {
        comparisonType = 50;
        comparisionValue = p.toString();
      } else if (isField(cp)) {
        comparisonType = 10;
        alternateType = 260;
        comparisionValue = cp.toString();
      } else if (isIndex(cp)) {
        comparisonType = 170;
        comparisionValue = cp.toString();
      }
    } else if (p instanceof KeywordCompletionProposal) {
      KeywordCompletionProposal prop = (KeywordCompletionProposal) p;
      comparisionValue = prop.getHit().toString();
      comparisonType = 240;
    }

    // contexts nearer the top of the stack get the higher priority
    while (!prioritizedSuggestions.isEmpty()) {
      DataContext dataContext = prioritizedSuggestions.pop();
      int type = dataContext.getType();
      String value = dataContext.getData();

      // Contexts with a null value are skipped, and names are compared ignoring case, both bare
      // and with the prefix.
      if ((comparisonType == type || alternateType == type) && value != null) {
        if (comparisionValue.equalsIgnoreCase(value)
            || (optionalPrefix + comparisionValue).equalsIgnoreCase(value))
          return PRIORITY_HIGHLY_RELEVANT + stackCounter;
      }
      stackCounter--;
    }
    return PRIORITY_IRRELEVANT;
  }

  /**
   * True for temp-table, buffer and dataset metadata, or for a Symbol whose raw kind is 6 or 19.
   */
  private boolean isTable(CompletionProposal p) {
    Object o = p.getHit();
    if (o instanceof TempTableInfo || o instanceof BufferInfo || o instanceof IDatasetInfo)
      return true;
    else if (o instanceof Symbol) {
      Symbol s = (Symbol) o;
      if (null != s
          && (s.getKind() == 6 || s.getKind() == 19)) {
        return true;
      }
    }
    return false;
  }

  /**
   * True only for a Symbol whose raw kind is 36 or 20.
   */
  private boolean isField(CompletionProposal p) {
    Object o = p.getHit();
    if (o instanceof Symbol) {
      Symbol s = (Symbol) o;
      if (null != s
          && (s.getKind() == 36 || s.getKind() == 20)) {
        return true;
      }
    }
    return false;
  }

  /**
   * True only for a Symbol whose raw kind is 37 or 21.
   */
  private boolean isIndex(CompletionProposal p) {
    Object o = p.getHit();
    if (o instanceof Symbol) {
      Symbol s = (Symbol) o;
      if (null != s
          && (s.getKind() == 37 || s.getKind() == 21)) {
        return true;
      }
    }
    return false;
  }

}
