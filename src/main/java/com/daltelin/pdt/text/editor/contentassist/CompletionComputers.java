package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.core.ast.analyze.ProposalCategory;

import java.util.HashMap;
import java.util.Map;

/**
 * Class will hold a registry of all completion computers and their categories.
 *
 */
public class CompletionComputers {

  /** The category for the smart key completion computer */
  public static String CATEGORY_SMART_KEY = "SMART_KEY";
  public static String CATEGORY_DATA_WORD = "DATA_WORD";
  /** The category for the expression completion computer */
  public static String CATEGORY_EXPRESSION = "EXPRESSION";
  /** The category for the member completion computer */
  public static String CATEGORY_MEMBER = "MEMBER";
  /** The category for the package completion computer */
  public static String CATEGORY_PACKAGE = "PACKAGE";
  /** The category for the RUN completion computer */
  public static String CATEGORY_RUN = "RUN";
  /** The category for the CREATE/NEW completion computer */
  public static String CATEGORY_CREATE = "CREATE";
  /** The category for the types completion computer */
  public static String CATEGORY_TYPE = "TYPE";
  /** The category for the scalar types completion computer */
  public static String CATEGORY_SCALAR_TYPE = "SCALAR_TYPE";
  /** The category for the OTM types completion computer */
  public static String CATEGORY_OTM_TYPE = "OTM_TYPE";
  /** The category for the quoted types completion computer */
  public static String CATEGORY_QUOTED_TYPE = "QUOTED_TYPE";
  /** The category for the Language keywords completion computer */
  public static String CATEGORY_LANG_KEY = "LANG_KEY";
  /** The category for the Language Member keywords completion computer */
  public static String CATEGORY_LANG_KEY_MEMBER = "LANG_KEY_MEMBER";
  /** The category for the Language Templates completion computer */
  public static String CATEGORY_TEMPLATE = "LANG_TEMPLATE";
  /** The category for the Language preprocessors completion computer */
  public static String CATEGORY_PREPROCESSOR = "LANG_PREPROCESSOR";
  /** The category for the Table & TableHandlers in expressions completion computer */
  public static String CATEGORY_TABLE_STRUCTURE = "TABLESTRUCTURE";
  
  public static String CATEGORY_WIDGET_NAME = "WIDGET_NAME";
  
  /**
   * Stands in for unknown categories so callers never have to check for null.
   */
  private static class DummyComputer implements IContentAssistComputer {
    @Override
    public int computeProposals(ContentAssistContext context, ProposalCategory category) {
      // A negative count tells the caller that no proposals were computed.
      return -1;
    }
  }
  
  static public IContentAssistComputer NULL_COMPUTER = new DummyComputer();
  /**
   * Created lazily by the static getters; the check-then-create is not synchronized, so concurrent
   * first calls may each build an instance.
   */
  private static CompletionComputers instance;

  /**
   * Stays empty, because the constructor never fills it.
   */
  private IContentAssistComputer[] mainComputers = new IContentAssistComputer[0];
  private Map<String, IContentAssistComputer> handlerMap = new HashMap<String, IContentAssistComputer>();

  private CompletionComputers() {
    // Defaults are registered before contributions, so a contribution under the same category
    // would replace the default.
    addDefaultComputers();
    addContributions();
  }

  private void addDefaultComputers() {
    handlerMap.put(CATEGORY_SMART_KEY, new SmartKeyComputer());
    handlerMap.put(CATEGORY_DATA_WORD, new DataWordCompletionComputer());
    handlerMap.put(CATEGORY_EXPRESSION, new ExpressionCompletionComputer());
    handlerMap.put(CATEGORY_MEMBER, new MemberComputer());
    handlerMap.put(CATEGORY_PACKAGE, new PackageCompletionComputer());
    handlerMap.put(CATEGORY_RUN, new RunComputer());
    handlerMap.put(CATEGORY_CREATE, new CreateComputer());
    handlerMap.put(CATEGORY_TYPE, new TypeCompletionComputer());
    handlerMap.put(CATEGORY_SCALAR_TYPE, new ScalarTypeCompletionComputer());
    handlerMap.put(CATEGORY_OTM_TYPE, new OTMTypeCompletionComputer());
    handlerMap.put(CATEGORY_QUOTED_TYPE, new QuotedCompletionComputer());
    handlerMap.put(CATEGORY_LANG_KEY, new LangKeyComputer());
    handlerMap.put(CATEGORY_LANG_KEY_MEMBER, new LangKeyMemberComputer());
    handlerMap.put(CATEGORY_TEMPLATE, new TemplateComputer());
    handlerMap.put(CATEGORY_PREPROCESSOR, new PPComputer());
    handlerMap.put(CATEGORY_TABLE_STRUCTURE, new TableStructureCompletionComputer());
    handlerMap.put(CATEGORY_WIDGET_NAME, new WidgetNameComputer());
  }

  private void addContributions() {
  }

  private IContentAssistComputer getInternalComputer(String id) {
    // Ids are compared exactly, so "member" does not find the MEMBER computer.
    IContentAssistComputer computer = handlerMap.get(id);
    if (computer == null)
      return NULL_COMPUTER;
    return computer;
  }

  public IContentAssistComputer[] getInternalMainComputers() {
    return mainComputers;
  }

  /**
   * Unknown ids yield NULL_COMPUTER rather than null.
   */
  public static IContentAssistComputer getComputer(String id) {
    if (instance == null) {
      instance = new CompletionComputers();
    }
    return instance.getInternalComputer(id);
  }

  /**
   * Returns the internal array itself, so changes a caller makes to it are seen by every later
   * caller.
   */
  public static IContentAssistComputer[] getMainComputers() {
    if (instance == null) {
      instance = new CompletionComputers();
    }
    return instance.getInternalMainComputers();
  }

}
