/*
 * Collects string identifiers for the OpenEdge editor's commands, action definitions, menus and
 * command state. Code that registers an action and code that binds a key or menu to it can then
 * refer to one shared value. Every field of an interface is implicitly public, static and final,
 * so the mixed modifiers across these declarations change nothing.
 */
package com.daltelin.pdt.text.editor;

/**
 * Action definition IDs of text editor actions that can be re-bound from outside
 * of this plug-in
 * 
 */

public interface OETextEditorActionDefinitions
{

    // Progress editor action ids
    public  final String RUN_GUI = "com.daltelin.pdt.text.editor.actions.rungui";
    /**
     * The two launch identifiers below sit directly under the text plug-in prefix rather than
     * under its editor actions prefix, so they do not follow the pattern of the run identifiers.
     */
    public  final String RUN_TTY = "com.daltelin.pdt.text.editor.actions.runtty";
    public  final String RUN_WEB = "com.daltelin.pdt.text.editor.actions.runweb";
    public  final String RUN_DEBUG = "com.daltelin.pdt.text.editor.actions.rundebug";
    public  final String LAUNCH_GUI = "com.daltelin.pdt.text.launchgui";
    public  final String LAUNCH_TTY = "com.daltelin.pdt.text.launchtty";
    public  final String COMPILE_FILE = "com.daltelin.pdt.text.editor.actions.compilefile";
    public  final String CHECK_SYNTAX = "com.daltelin.pdt.text.editor.actions.checksyntax";
    /**
     * Each of these values is the editor actions prefix followed by a lowercase suffix. Every
     * value must stay unique, because two constants holding the same string would name the same
     * command.
     */
    public  final String ADD_FUNCTION = "com.daltelin.pdt.text.editor.actions.addfunction";
    public  final String ADD_PROPERTY = "com.daltelin.pdt.text.editor.actions.addproperty";
    public  final String ADD_METHOD = "com.daltelin.pdt.text.editor.actions.addmethod";
    public  final String ADD_EVENT = "com.daltelin.pdt.text.editor.actions.addevent";
    public  final String ADD_OVERRIDE_IMPLEMENT_METHODS = "com.daltelin.pdt.text.editor.actions.addoverrideimplementmethods";
    public final String ADD_CONSTRUCTOR = "com.daltelin.pdt.text.editor.actions.addconstructor";
    public final String LISTING_NUMBER = "com.daltelin.pdt.text.editor.actions.listinglinenumber";
    public  final String ADD_STATIC_CONSTRUCTOR = "com.daltelin.pdt.text.editor.actions.addstaticconstructor";
    public  final String SURROUND_CATCH_BLOCK = "com.daltelin.pdt.text.editor.actions.surroundwithcatchblock";
    public  final String SURROUND_FINALLY_BLOCK = "com.daltelin.pdt.text.editor.actions.surroundwithfinallyblock";
    public  final String ADD_CONSTRUCTOR_FROM_SUPER_CLASS = "com.daltelin.pdt.text.editor.actions.addconstructorfromsuperclass";
    public  final String ADD_DESTRUCTOR = "com.daltelin.pdt.text.editor.actions.adddestructor";
    public  final String ADD_PROCEDURE = "com.daltelin.pdt.text.editor.actions.addprocedure";
    public  final String ADD_TEST_PROCEDURE = "com.daltelin.pdt.text.editor.actions.addtestprocedure";
    public  final String ADD_TEST_METHOD = "com.daltelin.pdt.text.editor.actions.addtestmethod";
    public  final String ADD_ANNOTATION = "com.daltelin.pdt.text.editor.actions.addannotation";
    public  final String DEFINE_SERVICE_INTERFACE = "com.daltelin.pdt.text.editor.actions.define.service.interface";
    public  final String STRIP_MARKUP = "com.daltelin.pdt.text.editor.actions.stripmarkup";
    public  final String FORMAT_SOURCE = "com.daltelin.pdt.text.editor.actions.formatsource";
    public  final String CORRECT_CASE = "com.daltelin.pdt.text.editor.actions.correctcase";
    public  final String EXPAND_KEYWORDS = "com.daltelin.pdt.text.editor.actions.expandkeywords";
    public  final String OPEN_DECLARATION = "com.daltelin.pdt.text.editor.actions.opendeclaration";
    public  final String CLICK_OPEN_DECLARATION = "com.daltelin.pdt.text.editor.actions.clickopendeclaration";
    public  final String SYNTAX_HELP = "com.daltelin.pdt.text.editor.actions.syntaxhelp";
    /**
     * REFACTOR_RENAME and RENAME hold different strings, "actions.refactor.rename" and
     * "action.rename", so they name two separate commands and cannot be swapped.
     */
    public  final String REFACTOR_RENAME = "com.daltelin.pdt.text.editor.actions.refactor.rename";
    public  final String SHOW_REFERENCES = "com.daltelin.pdt.text.editor.actions.showreferences";

    /**
     * The NON-NLS marker tells string-externalisation tools that the value is an identifier, not
     * user-visible text. The unmarked values here are identifiers all the same.
     */
    public  final String TOGGLE_BREAKPOINT = "com.daltelin.pdt.text.editor.actions.togglebreakpoint"; //$NON-NLS-1$
	public final String TOGGLE_COMMENT = "com.daltelin.pdt.text.editor.actions.togglecomment";
	public final String INLINE_CODE_BLOCK = "com.daltelin.pdt.text.editor.actions.inlinecode";
	public final String CODE_2_MODEL = "com.daltelin.pdt.text.editor.actions.code2model";

	/**
	 * The editing scope commands id
	 */
	public static final String EDITING_SCOPE = "com.daltelin.pdt.text.editingscope"; //$NON-NLS-1$

	/**
	 * The database paste list command id
	 */
	public static final String DB_PASTE_LIST = "com.daltelin.pdt.text.dbpastelist"; //$NON-NLS-1$

	/**
	 * The OpenEdge editor menu actions id.
	 */
	public static final String M_EDITOR_ACTIONS= "com.daltelin.pdt.texteditor.actions"; //$NON-NLS-1$

	/**
	 * The OpenEdge resource menu actions id.
	 */
	public static final String M_EDITOR_RESORUCE_ACTIONS= "com.daltelin.pdt.texteditor.resource.actions"; //$NON-NLS-1$

	// more menu
    public static final String LAUNCH_CONFIG = "com.daltelin.pdt.text.actions.Config";
	// Navigation actions
	public final static String NEXT_MEMBER = "com.daltelin.pdt.text.editor.actions.nextmember";
	/**
	 * The next and previous member identifiers differ only in their last segment.
	 */
	public final static String PREVIOUS_MEMBER = "com.daltelin.pdt.text.editor.actions.previousmember";
	public final static String FIX_PROTOTYPES = "com.daltelin.pdt.text.editor.actions.fixprototypes";
	public final static String FIX_INDENTATION = "com.daltelin.pdt.text.editor.actions.fixindentation";
	/**
	 * These two are menu identifiers, the editor identifier plus a context or ruler suffix, not
	 * command identifiers.
	 */
	public final static String EDITOR_CONTEXT_MENU_ID = "com.daltelin.pdt.text.editor.OEEditor.p.context";
	public final static String EDITOR_RULER_MENU_ID = "com.daltelin.pdt.text.editor.OEEditor.p.ruler";
    public final static String GOTO_MATCHING_BRACKET = "com.daltelin.pdt.text.editor.actions.gotomatchingbracket";
	public final static String QUICK_OUTLINE = "com.daltelin.pdt.text.editor.actions.quickoutline";
	public static final String TOGGLE_PREPRO = "com.daltelin.pdt.text.editor.toggle_prepro";
	/**
	 * Unlike every other value here it has no package-style prefix, so it is matched as the bare
	 * string "prepro_enable".
	 */
	public static final String STATE_PREPRO_ENABLE = "prepro_enable";
	public static final String RENAME = "com.daltelin.pdt.text.editor.action.rename";
    public static final String ADD_TRIGGER = "com.daltelin.pdt.text.editor.actions.addtrigger";
	/**
	 * REFERENCES and SHOW_REFERENCES are different strings, so they identify separate commands.
	 */
	public static final String REFERENCES = "com.daltelin.pdt.text.editor.references";

}
