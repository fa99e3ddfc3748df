/*
 * Collects the string keys under which the editor's settings are kept in the preference store,
 * plus two arrays that group related keys. Code reads and writes a setting by passing one of these
 * keys, as LaunchingPreferences does with the launch keys and OEColorPreferences with the color
 * keys. Changing a key's string leaves values already saved under the old string unread.
 */
package com.daltelin.pdt.text.preferences;

/**
 * OE specific preference id's and types, used to abstract the preference impl
 * from the ui
 */
public interface IOEPreferences {

	/**
	 * The syntax-check keys here and further down share the prefix syntax.check., while most other
	 * keys are single words.
	 */
	public static final String BACKGROUND_CHECK_SYNTAX = "syntax.check.background";
	/**
	 * Unlike most keys, this one is written as a fully qualified dotted name.
	 */
	public static final String BUILD_WORKING_SET_AUTO = "com.daltelin.pdt.text.actions.resource.BuildWSAutomatically";
	/**
	 * Appended to a color key to form the key of its bold flag; OEColorPreferences.addColor joins
	 * commentColor and Bold into commentColorBold.
	 */
	public static final String BOLD_SUFFIX = "Bold";
	
	/**
	 * All ten syntax color keys in one array; the entries name constants declared further down,
	 * which is legal because they are compile-time constants read through the interface name.
	 */
	public static final String COLOR_PREFERENCE_NAMES[] = new String[] {
		IOEPreferences.KEYWORD_COLOR, IOEPreferences.DEFAULT_COLOR, IOEPreferences.DATABASE_COLOR, IOEPreferences.TYPE_COLOR,
		IOEPreferences.PREPROCESSOR_COLOR, IOEPreferences.COMMENT_COLOR, IOEPreferences.INCLUDE_COLOR, IOEPreferences.LITERAL_COLOR,
		IOEPreferences.PREPROCESSOR_INACTIVE_COLOR, IOEPreferences.SPEEDSCRIPT_TAG_COLOR
	};

	/**
	 * Groups the two appbuilder keys declared near the end: the read-only code color and the
	 * read-only flag for generated code.
	 */
	public static final String AB_EDITOR_PREFERNECE[] = new String[] {
		IOEPreferences.AB_READ_ONLY_CODE_COLOR,
		IOEPreferences.AUTO_GEN_CODE_READ_ONLY
	};
	
	/**
	 * Color keys; each value is also the start of the matching bold key.
	 */
	public static final String COMMENT_COLOR = "commentColor";
	public static final String DATABASE_COLOR = "databaseColor";
	public static final String DEFAULT_COLOR = "defaultColor";
	public static final String DETAILED_CHECK_SYNTAX = "syntax.check.details";
	public static final String INCLUDE_COLOR = "includeColor";
	public static final String KEYWORD_COLOR = "keywordColor";
	public static final String LITERAL_COLOR = "literalColor";
	public static final String SPEEDSCRIPT_TAG_COLOR = "speedscripttagcolor";
	public static final String MAX_CHECK_SYNTAX_MESSAGES = "syntax.check.maxmessages";

	/**
	 * Default and exception keys come in threes, for members, methods and properties, matching the
	 * three P_GENERATED_*_STYLE keys below.
	 */
	public static final String MEMBER_STYLE_DEFAULTS = "meDefaults";
	public static final String METHOD_STYLE_DEFAULTS = "mdefaults";
	public static final String PROPERTY_STYLE_DEFAULTS = "pDefaults";
	
	public static final String MEMBER_STYLE_EXCEPTIONS = "meExceptions";
	public static final String METHOD_STYLE_EXCEPTIONS = "mExceptions";
	public static final String PROPERTY_STYLE_EXCEPTIONS = "pExceptions";
	
	/**
	 * Editor behaviour keys, kept roughly in alphabetical order by constant name.
	 */
	public static final String P_ALIGN_VARIABLES = "alignvariables";
	public static final String P_ASSIST_AUTOCOMPLETE = "autocompletetrigger";
	public static final String P_ASSIST_BRACKETING = "bracketing";
	public static final String P_ASSIST_BRACKET_MATCHER = "bracketMatching";
	public static final String P_ASSIST_CONTEXT = "contextassist";
	public static final String P_ASSIST_DATABASE = "texthoverdatabase";
	public static final String P_ASSIST_DATABASE_DESCRIPTIONS = "databaseDescriptions";
	public static final String P_ASSIST_KEYWORD = "texthoverkeyword";
	public static final String P_ASSIST_TIMEOUT = "assistanceTimeout";
	public static final String P_AST_REFRESH_TIME = "astRefreshTime";
	public static final String P_AUTO_INDENT_PASTE = "AutoIndentOnPaste";
	public static final String P_CASE_KEYWORDS = "casekeywords";
	public static final String P_COMPILEONSAVE = "compileonsave";
	public static final String P_DATAWORD_EXPANSION = "dbexpansion";
	public static final String P_DB_PREFIXING = "dbPrefixing";
	public static final String P_ENABLE_NAME_FILTER = "outlineEnableNameFilter";
	public static final String P_ENABLED_FILTERS = "enabledOutlineFilters";
	public static final String P_EXPANSION = "expansion";
	public static final String P_FOLDHEADER = "foldheader";
	public static final String P_FOLDMARKUP = "foldmarkup";
	public static final String P_FOLDMETHOD = "foldmethod";
	public static final String P_GENERATED_MEMBER_STYLE = "generatedmemberstyle";
	public static final String P_GENERATED_METHOD_STYLE = "generatedmethodstyle";
	public static final String P_GENERATED_PROPERTY_STYLE = "generatedpropertystyle";
	public static final String P_ADD_ROUTINE_LEVEL_ERROR = "addRoutineLevelStmt"; 
	public static final String P_ADD_BLOCK_LEVEL_ERROR = "addBlockLevelStmt"; 
	public static final String P_ADD_ERROR_HANDLING = "addErrorhandling"; 
	/**
	 * Deprecated; the constant still resolves to its key, so existing references compile with a
	 * warning only.
	 */
	@Deprecated
	public static final String P_INDENT_SPACES = "indentSpacesLength";
	public static final String P_KEYWORDCASING = "keywordCasing";
	public static final String P_KEYWORDCASING_AUTOMATIC = "keywordCasingAutomatic";
	public static final String P_OUTLINE_NAME_FILTER = "outlineNameFilter";
	public static final String P_OVERRITE_SPACES = "overritespaces";
	public static final String P_RESTOREFOLDS = "editor.restorefoldedsections";
	public static final String P_SHOW_ASSEMBLIES = "AssembliesInResourceTree";
	public static final String P_SHOW_LIBRARIES = "PLInResourceTree";
	/**
	 * Its value uses an AbstractTextEditor prefix rather than the naming of the plug-in's other
	 * keys.
	 */
	public static final String P_SMART_HOME_END = "AbstractTextEditor.Navigation.SmartHomeEnd";
	public static final String P_SMART_INDENT = "SmartIndentNewLine";
	public static final String P_SPLIT_OUTLINE = "splitOutline";
	/**
	 * Deprecated like P_INDENT_SPACES; uses of it compile with a deprecation warning.
	 */
	@Deprecated
	public static final String P_TAB_ENABLED = "insertTabs"; 
	public static final String P_WARNNONRUNNABLE = "warnnonrunnable";
	public static final String P_WARNONDIRTY = "warnondirty";
	public static final String P_WARNONERROR = "warnonerror";

	public static final String PREPROCESSOR_COLOR = "preprocessorColor";
	public static final String PREPROCESSOR_INACTIVE_COLOR = "preprocessorInactiveColor";
	public static final String TYPE_COLOR = "typeColor";
	
	/**
	 * Besides BUILD_WORKING_SET_AUTO, the only key here that carries the full plug-in package as
	 * its prefix.
	 */
	public static final String TEMPLATE_FORMATTER_PREFERENCE_KEY = "com.daltelin.pdt.text.templates.preferences.format_templates";
	public static final String TABULAR_FORMATTING = "tabularformatting";
	public static final String OUT_FORMATTING = "outformatting";
	public static final String APPLY_FORMATTING_TO_TEMPLATES = "templateFormatting";
	
	public static final String OVERLAYED_CHECK_SYNTAX = "syntax.check.useoverlay";
	public static final String REPOSIITON_CHECK_SYNTAX = "syntax.check.reposition";
	
	/**
	 * Reconciler thresholds share the reconciler. prefix; their meaning and units are set by the
	 * code that reads them.
	 */
	public static final String RECONCILER_FILESIZE_THRESHOLD = "reconciler.filesize.threshold";
	public static final String RECONCILER_DAMAGE_THRESHOLD = "reconciler.damage.threshold";
	public static final String RECONCILER_DIRTYQUEUESIZE_THRESHOLD = "reconciler.dirtyqueuesize.threshold";

	/**
	 * Boolean launch keys read and written by LaunchingPreferences, where Restore Defaults clears
	 * both to false.
	 */
	public static final String LAUNCH_USE_AVM_DEFAULT = "launch.use.avm";
	public static final String LAUNCH_USE_SELECTION = "launch.use.selection";
	
	//db specific stuff
	public static final String DB_CONNECTION_COLUMNS = "dbconnectioncolumns";
	/**
	 * Database connection view settings; this key and the one above differ only by the property
	 * segment.
	 */
	public static final String DB_CONNECTION_PROPERTY_COLUMNS = "dbconnectionpropertycolumns";
	/**
	 * History keys for export and import paths, kept separately for databases, the shared AVM and
	 * workspace preferences.
	 */
	public static final String DB_EXPORT_PATH_HISTORY = "exportPathHistory";
	public static final String DB_IMPORT_PATH_HISTORY = "importPathHistory";
	public static final String SHAREDAVM_EXPORT_PATH_HISTORY = "sharedavmExportPathHistory";
	public static final String SHAREDAVM_IMPORT_PATH_HISTORY = "sharedavmImportPathHistory";
	public static final String WORKSPACE_PREFERENCE_PATH_HISTORY = "workspacePreferencePathHistory";
	public static final String WORKSPACE_PREFERENCE_EXPORT_OVERWRITE = "workspacePreferenceExportOverwrite"; 
	
	//Filters
	public static final String FILTER_DATAWARE_KEY = "filter.dataaware";
	/**
	 * Outline filter keys use the filter. prefix; most have a sort. partner below with the same
	 * suffix, but the data-aware and abstract-class filters do not.
	 */
	public static final String FILTER_VAR_KEY = "filter.var";
	public static final String FILTER_GLOBALVAR_KEY = "filter.glblvar";
	public static final String FILTER_DS_KEY = "filter.ds";
	public static final String FILTER_PRGMSTRUCTURE_KEY = "filter.prgrmStructure";
	public static final String FILTER_MACRO_KEY = "filter.macro";
	public static final String FILTER_DATABASE_KEY = "filter.database";
	public static final String FILTER_KEYWORD_KEY = "filter.keywords";
	public static final String FILTER_SUPER_PROCEDURES_KEY = "filter.superprocedures";
	public static final String FILTER_ABSTRACT_CLASSES = "filter.abstractclasses";
	
	//Sorting
	public static final String SORT_VAR_KEY = "sort.var";
	public static final String SORT_GLOBALVAR_KEY = "sort.glblvar";
	public static final String SORT_DS_KEY = "sort.ds";	
	public static final String SORT_PRGMSTRUCTURE_KEY = "sort.prgrmStructure";
	public static final String SORT_SUPER_PROCEDURES_KEY = "sort.superprocedures";
	public static final String SORT_MACRO_KEY = "sort.macro";
	public static final String SORT_DATABASE_KEY = "sort.database";
	public static final String SORT_KEYWORD_KEY = "sort.keywords";

	public static final String PREPROCESS_KEY = "preprocess";
	
	/**
	 * These two appbuilder keys are the ones collected in AB_EDITOR_PREFERNECE.
	 */
	public static final String AUTO_GEN_CODE_READ_ONLY = "appbuilder.auto_gen_code_read_only";
	public static final String AB_READ_ONLY_CODE_COLOR = "appbuilder.read_only_code_color";
	
	/**
	 * Using statement options
	 * 
	 */
	public static final String P_USING_ORDER= "using.order";
	/**
	 * The using statement keys all share the using. prefix.
	 */
	public static final String P_USING_ORDER_BEFORE_ERROR = "using.beforeError";
	public static final String P_USING_ORDER_AFTER_ERROR = "using.afterError";
	
	public static final String P_USING_STYLE= "using.style";
	public static final String P_USING_STYLE_INDIVIDUAL = "using.individual";
	public static final String P_USING_STYLE_WILDCARD = "using.wildcard";
	
	public static final String P_USING_GROUP= "using.group";
	public static final String P_USING_SORT= "using.sort";
	public static final String P_USING_STYLE_PRESERVE = "using.preserveExisting";
	  
	public static final String P_USING_FROM= "using.fromOption";
	public static final String P_USING_CONTENT_ASSIST = "using.contentAssist";

	/**
	 * NOT_FIRST_RUN and GLOBAL_FIRST_RUN name different stored entries even though their names
	 * read as opposites.
	 */
	public static final String ENABLE_ANALYTICS = "enable.Analytics";
	public static final String NOT_FIRST_RUN = "not.first.run";
	public static final String GLOBAL_FIRST_RUN = "first.run";

	public static final String ENABLE_REFACTORING = "enable.refactoring";
}
