/*
 * Help context id strings for actions of the ABL editor, held as interface constants that callers
 * refer to by name rather than by the literal text. Interface fields are implicitly public, static
 * and final, and since each is a compile-time String constant the Java compiler copies its value
 * into every class that uses it, so a changed value only reaches classes that are rebuilt.
 */
package com.daltelin.pdt.text.editor;

/**
 * Help context ids for the ABL editor.
 * <p>
 * This interface contains constants only; it is not intended to be implemented
 */
public interface OETextEditorHelpContextIds {
  
  /**
   * The file-level compile and syntax-check actions.
   */
  public static final String COMPILE_FILE = "com.daltelin.pdt.text.CompileFile";
  public static final String CHECK_SYNTAX = "com.daltelin.pdt.text.CheckSyntax";

  /**
   * Ids for adding a member or block to the source, one constant per kind of addition.
   */
  public static final String ADD_FUNCTION = "com.daltelin.pdt.text.AddFunction";
  public static final String ADD_PROPERTY = "com.daltelin.pdt.text.AddProperty";
  public static final String ADD_METHOD = "com.daltelin.pdt.text.AddMethod";
  public static final String ADD_EVENT = "com.daltelin.pdt.text.AddEvent";
  public static final String ADD_OVERRIDE_IMPLEMENT_METHODS = "com.daltelin.pdt.text.AddOverrideImplementMethods";
  public static final String ADD_CONSTRUCTOR = "com.daltelin.pdt.text.AddConstructor";
  public static final String LISTING_NUMBER = "com.daltelin.pdt.text.ListingLineNumber";
  public static final String ADD_STATIC_CONSTRUCTOR = "com.daltelin.pdt.text.AddStaticConstructor";
  /**
   * The surround-with actions, which wrap code in a catch or a finally block.
   */
  public static final String SURROUND_CATCH_BLOCK = "com.daltelin.pdt.text.SurroundWithCatchBlock";
  public static final String SURROUND_FINALLY_BLOCK = "com.daltelin.pdt.text.SurroundWithFinallyBlock";
  public static final String ADD_CONSTRUCTOR_FROM_SUPER_CLASS = "com.daltelin.pdt.text.AddConstructorFromSuperClass";
  public static final String ADD_DESTRUCTOR = "com.daltelin.pdt.text.AddProcedure";
  public static final String ADD_PROCEDURE = "com.daltelin.pdt.text.AddProcedure";
  public static final String ADD_ANNOTATION = "com.daltelin.pdt.text.AddAnnotation";
  public static final String DEFINE_SERVICE_INTERFACE = "com.daltelin.pdt.text.DefineServiceInterface";
  public static final String STRIP_MARKUP = "com.daltelin.pdt.text.StripMarkup";
  public static final String FORMAT_SOURCE = "com.daltelin.pdt.text.FormatSource";
  public static final String CORRECT_CASE = "com.daltelin.pdt.text.CorrectCase";
  public static final String EXPAND_KEYWORDS = "com.daltelin.pdt.text.ExpandKeywords";
  /**
   * Opening a declaration has two ids, one for the command and one for the click-based form, so
   * each can be given its own help.
   */
  public static final String OPEN_DECLARATION = "com.daltelin.pdt.text.OpenDeclaration";
  public static final String CLICK_OPEN_DECLARATION = "com.daltelin.pdt.text.ClickOpenDeclaration";
  public static final String SYNTAX_HELP = "com.daltelin.pdt.text.SyntaxHelp";
  public static final String REFACTOR_RENAME = "com.daltelin.pdt.text.RefactorRename";
  public static final String CONTENT_ASSIST = "com.daltelin.pdt.text.ContentAssist";
  public static final String SHOW_REFERENCES = "com.daltelin.pdt.text.ShowReferences";
  public static final String TOGGLE_BREAKPOINT = "com.daltelin.pdt.text.ToggleBreakpoint";
  public static final String TOGGLE_COMMENT = "com.daltelin.pdt.text.ToggleComment";
  public static final String SINGLE_LINE_COMMENT = "com.daltelin.pdt.text.SingleLineComment";
  public static final String INLINE_CODE_BLOCK = "com.daltelin.pdt.text.InlineCode";
  public static final String CODE_2_MODEL = "com.daltelin.pdt.text.Code2Model";
  public static final String DB_PASTE_LIST = "com.daltelin.pdt.text.DBPasteList";
  /**
   * Ids for running the code under GUI, web or debug launching.
   */
  public static final String RUN_GUI = "com.daltelin.pdt.text.RunGUI";
  public static final String RUN_WEB = "com.daltelin.pdt.text.RunWeb";
  public static final String RUN_DEBUG = "com.daltelin.pdt.text.RunDebug";
  /**
   * Moving to the next or previous member, and related source fixes that follow.
   */
  public static final String NEXT_MEMBER = "com.daltelin.pdt.text.NextMember";
  public static final String PREVIOUS_MEMBER = "com.daltelin.pdt.text.PreviousMember";
  public static final String FIX_PROTOTYPES = "com.daltelin.pdt.text.FixPrototypes";
  public static final String FIX_INDENTATION = "com.daltelin.pdt.text.FixIndentation";
  public static final String GOTO_MATCHING_BRACKET= "com.daltelin.pdt.text.GoToMatchingBracket";
  public static final String QUICK_OUTLINE= "com.daltelin.pdt.text.QuickOutline";
  public static final String ADD_TRIGGER = "com.daltelin.pdt.text.AddTrigger";
  /**
   * These two ids carry a wizards segment after the text prefix, unlike the rest, so anything
   * matching them must use that longer string.
   */
  public static final String ADD_TEST_METHOD = "com.daltelin.pdt.text.wizards.AddTestMethod";
  public static final String ADD_TEST_PROCEDURE = "com.daltelin.pdt.text.wizards.AddTestProcedure";

}
