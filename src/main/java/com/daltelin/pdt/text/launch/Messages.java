/*
 * Holds the user-visible strings for the launch configuration tabs as public static String fields
 * that the Eclipse NLS class fills from a properties bundle. When the JVM first initializes this
 * class, the static block passes the bundle name and this class to NLS.initializeMessages. NLS
 * reads the properties file for the current default locale and writes each value into the field
 * whose name equals the key. Callers read the fields directly. No instance is created: all state
 * is the set of static fields, written during class initialization and shared by every caller that
 * loads this class.
 */
package com.daltelin.pdt.text.launch;

import org.eclipse.osgi.util.NLS;

/**
 * Subclasses NLS in the usual form for Eclipse message classes; the loading itself is driven by
 * the Class object handed to NLS.initializeMessages in the static block, not by any inherited
 * instance behaviour.
 */
public class Messages extends NLS
{
    /**
     * Base name of the bundle. NLS turns the dots into slashes and appends .properties, so the
     * default file is com/daltelin/pdt/text/launch/messages.properties next to this class. A
     * variant named for the default locale, such as messages_fr.properties, supplies the keys it
     * defines ahead of the plain file. The trailing marker tells Eclipse's externalized-string
     * check that this literal is an identifier, not text to translate. If the package or file is
     * renamed and this constant is not updated, no field below finds its key.
     */
    private static final String BUNDLE_NAME = "com.daltelin.pdt.text.launch.messages"; //$NON-NLS-1$
    /**
     * Keys prefixed ABLLaunchConfigurationTab_. Each field name is the exact, case-sensitive key
     * looked up in the properties file. NLS assigns these fields by reflection, so they must stay
     * public, static and non-final; a final field would be skipped and keep its initial value. A
     * field whose key is absent from every properties file does not stay null: NLS fills it with
     * placeholder text that names the missing key and the bundle. Adding a string therefore means
     * declaring a field here and adding the same key to the properties file.
     */
    public static String ABLLaunchConfigurationTab_allowspecialnames_description;
    public static String ABLLaunchConfigurationTab_allowspecialnames_label;
    public static String ABLLaunchConfigurationTab_behavior_group_label;
    /**
     * Capitalization is not uniform within a group: this CompilerTitle key and the lower-case
     * allowspecialnames_description key above are both matched letter for letter. A field renamed
     * only to tidy its case no longer matches the key as written in the properties file and falls
     * back to the missing-message text.
     */
    public static String ABLLaunchConfigurationTab_CompilerTitle;
    public static String ABLLaunchConfigurationTab_DatabasesLimitLabel;
    public static String ABLLaunchConfigurationTab_EnableDebugAlertLabel;
    public static String ABLLaunchConfigurationTab_ExpandBrowseLabel;
    /**
     * This button label and the VariablesButtonLabel and WorkspaceButtonLabel keys below are
     * declared again under the I18N, Main, Performance and Startup prefixes. Each declaration is a
     * separate key with its own value. Editing the text for one prefix changes nothing for the
     * others, and each translation file must define every copy.
     */
    public static String ABLLaunchConfigurationTab_FileSystemButtonLabel;
    public static String ABLLaunchConfigurationTab_filterocxevents_description;
    public static String ABLLaunchConfigurationTab_FilterOCXLabel;
    public static String ABLLaunchConfigurationTab_inputcharacters_description;
    public static String ABLLaunchConfigurationTab_InputCharsLabel;
    public static String ABLLaunchConfigurationTab_keywordforgetfile_description;
    public static String ABLLaunchConfigurationTab_KWForgetLabel;
    public static String ABLLaunchConfigurationTab_KWForgetNotExistError;
    public static String ABLLaunchConfigurationTab_KWForgetSelectionMessage;
    public static String ABLLaunchConfigurationTab_KWForgetSelectionTitle;
    public static String ABLLaunchConfigurationTab_maxdatabases_description;
    public static String ABLLaunchConfigurationTab_messages_group_label;
    public static String ABLLaunchConfigurationTab_nestedblocks_description;
    public static String ABLLaunchConfigurationTab_NestedBlocksLabel;
    public static String ABLLaunchConfigurationTab_other_group_label;
    public static String ABLLaunchConfigurationTab_RereadNoLockLabel;
    public static String ABLLaunchConfigurationTab_TabTitle;
    public static String ABLLaunchConfigurationTab_tokens_description;
    public static String ABLLaunchConfigurationTab_TokensLabel;
    public static String ABLLaunchConfigurationTab_UseDictionaryExpressionsLabel;
    public static String ABLLaunchConfigurationTab_useapplicationalertboxes_description;
    public static String ABLLaunchConfigurationTab_useapplicationalertboxes_label;
    public static String ABLLaunchConfigurationTab_usedebugalert__description;
    public static String ABLLaunchConfigurationTab_usedictionaryexpressions_description;
    public static String ABLLaunchConfigurationTab_useerrorstack_description;
    public static String ABLLaunchConfigurationTab_useerrorstack_label;
    public static String ABLLaunchConfigurationTab_useexpandbrowse_description;
    public static String ABLLaunchConfigurationTab_userereadnolock_description;
    public static String ABLLaunchConfigurationTab_usesystemalertboxes_description;
    public static String ABLLaunchConfigurationTab_usesystemalertboxes_label;
    public static String ABLLaunchConfigurationTab_usewidgetids_description;
    public static String ABLLaunchConfigurationTab_UseWidgetIdsLabel;
    public static String ABLLaunchConfigurationTab_VariablesButtonLabel;
    public static String ABLLaunchConfigurationTab_WorkspaceButtonLabel;
    /**
     * Keys prefixed DatabaseABLLaunchConfigurationTab_. They are loaded by the same single
     * initializeMessages call and share the bundle file with every other group. The prefix only
     * groups the names; NLS treats the whole class as one flat set of keys.
     */
    public static String DatabaseABLLaunchConfigurationTab_connectionstring_label;
    public static String DatabaseABLLaunchConfigurationTab_dbconnectionsviewer_description;
    public static String DatabaseABLLaunchConfigurationTab_deselectall_label;
    public static String DatabaseABLLaunchConfigurationTab_edit_label;
    public static String DatabaseABLLaunchConfigurationTab_selectall_label;
    public static String DatabaseABLLaunchConfigurationTab_showall_description;
    public static String DatabaseABLLaunchConfigurationTab_showall_label;
    public static String DatabaseABLLaunchConfigurationTab_showfromproject_description;
    public static String DatabaseABLLaunchConfigurationTab_showfromproject_label;
    public static String DatabaseABLLaunchConfigurationTab_showselected_description;
    public static String DatabaseABLLaunchConfigurationTab_showselected_label;
    public static String DatabaseABLLaunchConfigurationTab_tab_title;
    public static String DatabaseABLLaunchConfigurationTab_useproject_description;
    public static String DatabaseABLLaunchConfigurationTab_useproject_label;
    /**
     * Keys prefixed I18NABLLaunchConfigurationTab_. When a value contains numbered placeholders
     * such as {0}, the field holds the raw pattern, and NLS.bind is what substitutes arguments.
     * This class stores the text exactly as the properties file gives it and formats nothing
     * itself.
     */
    public static String I18NABLLaunchConfigurationTab_CannotConvertInternalToLogCodePageError;
    public static String I18NABLLaunchConfigurationTab_CannotConvertInternalToPrintCodePageError;
    public static String I18NABLLaunchConfigurationTab_CannotConvertInternaltoRCodeOutError;
    public static String I18NABLLaunchConfigurationTab_CannotConvertInternalToStreamError;
    public static String I18NABLLaunchConfigurationTab_CannotConvertInternaltoTerminalCodePageError;
    public static String I18NABLLaunchConfigurationTab_CannotConvertRcodeInToInternalError;
    public static String I18NABLLaunchConfigurationTab_CannotConvertStreamToInternalError;
    public static String I18NABLLaunchConfigurationTab_CannotConvertTerminalToInternalCodePageError;
    public static String I18NABLLaunchConfigurationTab_casetable_description;
    public static String I18NABLLaunchConfigurationTab_collationtable_description;
    public static String I18NABLLaunchConfigurationTab_conversionmapfile_description;
    public static String I18NABLLaunchConfigurationTab_CaseTableLabel;
    public static String I18NABLLaunchConfigurationTab_CodePagesTitle;
    public static String I18NABLLaunchConfigurationTab_CollationTableLabel;
    public static String I18NABLLaunchConfigurationTab_ConversionMapFileLabel;
    public static String I18NABLLaunchConfigurationTab_ConversionMapFileNotExistError;
    public static String I18NABLLaunchConfigurationTab_ConversionMapFileNotFileError;
    public static String I18NABLLaunchConfigurationTab_ConversionMapFileSelection;
    public static String I18NABLLaunchConfigurationTab_ConversionMapFileSelectionTitle;
    /**
     * This key differs from the ConversionMapFileSelectionTitle key above only by its trailing
     * digit. The two are unrelated entries as far as NLS is concerned, so each needs its own line
     * in every properties file.
     */
    public static String I18NABLLaunchConfigurationTab_ConversionMapFileSelectionTitle2;
    public static String I18NABLLaunchConfigurationTab_dateformat_description;
    public static String I18NABLLaunchConfigurationTab_DateFormatLabel;
    public static String I18NABLLaunchConfigurationTab_DatesTitle;
    public static String I18NABLLaunchConfigurationTab_FileSystemButtonLabel;
    public static String I18NABLLaunchConfigurationTab_FractionalLabel;
    public static String I18NABLLaunchConfigurationTab_fractionalseparator_description;
    public static String I18NABLLaunchConfigurationTab_internalcodepage_description;
    public static String I18NABLLaunchConfigurationTab_InternalCodePageLabel;
    public static String I18NABLLaunchConfigurationTab_InternalCodePageNotExistError;
    public static String I18NABLLaunchConfigurationTab_language_description;
    public static String I18NABLLaunchConfigurationTab_logfilecodepage_description;
    public static String I18NABLLaunchConfigurationTab_LanguageLabel;
    public static String I18NABLLaunchConfigurationTab_LogFileCodePageLabel;
    public static String I18NABLLaunchConfigurationTab_LogFileCodePageNotExistError;
    public static String I18NABLLaunchConfigurationTab_number_format_example_label;
    public static String I18NABLLaunchConfigurationTab_NoCaseTableForCodePageError;
    public static String I18NABLLaunchConfigurationTab_NumbersTitle;
    public static String I18NABLLaunchConfigurationTab_printcodepage_description;
    public static String I18NABLLaunchConfigurationTab_PrintCodePageLabel;
    public static String I18NABLLaunchConfigurationTab_PrintingCodePageNotExistError;
    public static String I18NABLLaunchConfigurationTab_rcodeincodepage_description;
    public static String I18NABLLaunchConfigurationTab_rcodeoutcodepage_description;
    public static String I18NABLLaunchConfigurationTab_RcodeInCodePageLabel;
    public static String I18NABLLaunchConfigurationTab_RcodeInNotExistError;
    public static String I18NABLLaunchConfigurationTab_RcodeOutCodePage;
    public static String I18NABLLaunchConfigurationTab_RcodeOutNotExistError;
    public static String I18NABLLaunchConfigurationTab_streamcodepage_description;
    public static String I18NABLLaunchConfigurationTab_StreamCodePageLabel;
    public static String I18NABLLaunchConfigurationTab_StreamCodePageNotExistError;
    public static String I18NABLLaunchConfigurationTab_TabTitle;
    /**
     * This key is matched exactly as this field is spelled. Renaming the field requires the same
     * rename of the key in the plain properties file and in every locale variant; otherwise the
     * renamed field receives the missing-message text. The same holds for every other field in the
     * class.
     */
    public static String I18NABLLaunchConfigurationTab_TermainalCodePageNotExistError;
    public static String I18NABLLaunchConfigurationTab_terminalcodepage_description;
    public static String I18NABLLaunchConfigurationTab_thousandsseparator_description;
    public static String I18NABLLaunchConfigurationTab_TerminalCodePageLabel;
    public static String I18NABLLaunchConfigurationTab_ThousandsLabel;
    public static String I18NABLLaunchConfigurationTab_use_os_locale_label;
    public static String I18NABLLaunchConfigurationTab_use4digityear_description;
    public static String I18NABLLaunchConfigurationTab_usedefaults_description;
    public static String I18NABLLaunchConfigurationTab_useoslocale_description;
    public static String I18NABLLaunchConfigurationTab_Use4DigitLabel;
    public static String I18NABLLaunchConfigurationTab_UseDefaultsLabel;
    public static String I18NABLLaunchConfigurationTab_VariablesButtonLabel;
    public static String I18NABLLaunchConfigurationTab_WorkspaceButtonLabel;
    public static String I18NABLLaunchConfigurationTab_yearoffset_description;
    public static String I18NABLLaunchConfigurationTab_YearOffsetLabel;
    /**
     * Keys prefixed LoggingABLLaunchConfigurationTab_. This first one is a numbered key, and its
     * text is defined only in the properties file. Like every other field here, it is matched
     * purely by its exact name.
     */
    public static String LoggingABLLaunchConfigurationTab_33;
    public static String LoggingABLLaunchConfigurationTab_appendtolog_description;
    public static String LoggingABLLaunchConfigurationTab_AppendToLogLabel;
    public static String LoggingABLLaunchConfigurationTab_BasicLogLevel;
    public static String LoggingABLLaunchConfigurationTab_browselogfile_label;
    public static String LoggingABLLaunchConfigurationTab_clearlog_description;
    public static String LoggingABLLaunchConfigurationTab_ClearLogFilesLabel;
    public static String LoggingABLLaunchConfigurationTab_DefaultLogLevel;
    public static String LoggingABLLaunchConfigurationTab_enablelogging_description;
    public static String LoggingABLLaunchConfigurationTab_EnableLoggingLabel;
    public static String LoggingABLLaunchConfigurationTab_ErrorLogLevel;
    public static String LoggingABLLaunchConfigurationTab_ErrorReadingLogEntryData;
    public static String LoggingABLLaunchConfigurationTab_ExtendedLogLevel;
    public static String LoggingABLLaunchConfigurationTab_LogEntryLevelColumnLabel;
    public static String LoggingABLLaunchConfigurationTab_LogEntryTypeColumnLabel;
    /**
     * This key and the LogFileCountLTError key on the next line are independent entries. Nothing
     * in this class ties related error strings together, so a new limit message needs both a field
     * here and a line in the properties file.
     */
    public static String LoggingABLLaunchConfigurationTab_LogFileCountGT0Error;
    public static String LoggingABLLaunchConfigurationTab_LogFileCountLTError;
    public static String LoggingABLLaunchConfigurationTab_LogFileLabel;
    public static String LoggingABLLaunchConfigurationTab_LogFileNotFileError;
    public static String LoggingABLLaunchConfigurationTab_LogFileNotSpecifiedError;
    public static String LoggingABLLaunchConfigurationTab_LoggingFileCountLabel;
    public static String LoggingABLLaunchConfigurationTab_LoggingLevelLabel;
    public static String LoggingABLLaunchConfigurationTab_logfilecount_description;
    public static String LoggingABLLaunchConfigurationTab_logfilename_description;
    public static String LoggingABLLaunchConfigurationTab_logginglevelstree_description;
    public static String LoggingABLLaunchConfigurationTab_logginglevels_description;
    public static String LoggingABLLaunchConfigurationTab_logthreshold_description;
    public static String LoggingABLLaunchConfigurationTab_LogginSizeThresholdLabel;
    public static String LoggingABLLaunchConfigurationTab_LogThresholdGTError;
    public static String LoggingABLLaunchConfigurationTab_MinimumLoggingLevelError;
    public static String LoggingABLLaunchConfigurationTab_NoneLogLevel;
    public static String LoggingABLLaunchConfigurationTab_ParentPathNotExistError;
    public static String LoggingABLLaunchConfigurationTab_TabTitle;
    public static String LoggingABLLaunchConfigurationTab_VerboseLogLevel;
    /**
     * Keys prefixed MainABLLaunchConfigurationTab_. Declaration order here has no effect on
     * loading, because NLS looks up each field by name. New fields can be placed anywhere in the
     * class body without changing which text they receive.
     */
    public static String MainABLLaunchConfigurationTab_AutoRestartLaunchConfig;
    public static String MainABLLaunchConfigurationTab_AutoStartLaunchConfig;
    public static String MainABLLaunchConfigurationTab_BatchMode;
    public static String MainABLLaunchConfigurationTab_BrowseButtonLabel;
    public static String MainABLLaunchConfigurationTab_CopyIniSettings;
    public static String MainABLLaunchConfigurationTab_CopyProjectSettings;
    public static String MainABLLaunchConfigurationTab_FileSystemButtonLabel;
    public static String MainABLLaunchConfigurationTab_IniFileTypeDescription;
    public static String MainABLLaunchConfigurationTab_OpenEdgeProjectSelectionTitle;
    public static String MainABLLaunchConfigurationTab_OpenEdgeVersion;
    public static String MainABLLaunchConfigurationTab_OpenEdgeVersionNotInstalledError;
    public static String MainABLLaunchConfigurationTab_OpenEdgeVersionNotSpecifiedError;
    public static String MainABLLaunchConfigurationTab_ProgramNotSpecifiedError;
    public static String MainABLLaunchConfigurationTab_ProjectLabel;
    public static String MainABLLaunchConfigurationTab_prestart_description;
    public static String MainABLLaunchConfigurationTab_projectname_description;
    public static String MainABLLaunchConfigurationTab_proversion_description;
    public static String MainABLLaunchConfigurationTab_ProjectNotAccessibleError;
    public static String MainABLLaunchConfigurationTab_ProjectNotSpecifiedError;
    public static String MainABLLaunchConfigurationTab_restart_description;
    public static String MainABLLaunchConfigurationTab_runtimegroup_label;
    public static String MainABLLaunchConfigurationTab_SelectStartupProgramMessage;
    public static String MainABLLaunchConfigurationTab_startupprogram_description;
    public static String MainABLLaunchConfigurationTab_StartupProgramLabel;
    public static String MainABLLaunchConfigurationTab_StartupProgramTitle;
    public static String MainABLLaunchConfigurationTab_TabTitle;
    public static String MainABLLaunchConfigurationTab_usebatch_description;
    public static String MainABLLaunchConfigurationTab_useconfigprogram_description;
    public static String MainABLLaunchConfigurationTab_useconfigprogram_label;
    public static String MainABLLaunchConfigurationTab_usenewavm_description;
    public static String MainABLLaunchConfigurationTab_usenewavm_label;
    public static String MainABLLaunchConfigurationTab_useprojectavm_description;
    public static String MainABLLaunchConfigurationTab_useprojectavm_label;
    public static String MainABLLaunchConfigurationTab_usetty_description;
    public static String MainABLLaunchConfigurationTab_useworkspaceselection_description;
    public static String MainABLLaunchConfigurationTab_useworkspaceselection_label;
    public static String MainABLLaunchConfigurationTab_UseTTY;
    public static String MainABLLaunchConfigurationTab_VariablesButtonLabel;
    public static String MainABLLaunchConfigurationTab_workingdirectory_description;
    public static String MainABLLaunchConfigurationTab_WorkingDirectoryLabel;
    public static String MainABLLaunchConfigurationTab_WorkingDirectoryNotDirError;
    public static String MainABLLaunchConfigurationTab_WorkingDirectoryNotExistError;
    public static String MainABLLaunchConfigurationTab_WorkingDirectoryNotSpecifiedError;
    public static String MainABLLaunchConfigurationTab_WorkingDirectoryTitle;
    public static String MainABLLaunchConfigurationTab_WorkspaceButtonLabel;
    /**
     * Keys prefixed PerformanceABLLaunchConfigurationTab_. The label and description suffixes used
     * across the groups are naming conventions only: NLS imposes no pattern on key names, so a key
     * such as directorysize on the next line loads the same way as one ending in _description.
     */
    public static String PerformanceABLLaunchConfigurationTab_asyncqueuesize_description;
    public static String PerformanceABLLaunchConfigurationTab_AsyncQueueSizeLabel;
    public static String PerformanceABLLaunchConfigurationTab_directorysize;
    public static String PerformanceABLLaunchConfigurationTab_DirectorySizeLabel;
    public static String PerformanceABLLaunchConfigurationTab_FileSystemButtonLabel;
    public static String PerformanceABLLaunchConfigurationTab_HardLimitLabel;
    public static String PerformanceABLLaunchConfigurationTab_localbuffersize_description;
    public static String PerformanceABLLaunchConfigurationTab_LocalBufferSizeLabel;
    public static String PerformanceABLLaunchConfigurationTab_MaxMemoryLabel;
    public static String PerformanceABLLaunchConfigurationTab_MemoryCachesTitle;
    public static String PerformanceABLLaunchConfigurationTab_maximummemory_description;
    public static String PerformanceABLLaunchConfigurationTab_mergestreams_description;
    public static String PerformanceABLLaunchConfigurationTab_prolibmemory_description;
    public static String PerformanceABLLaunchConfigurationTab_prolibswap_description;
    public static String PerformanceABLLaunchConfigurationTab_ProlibMemoryLabel;
    public static String PerformanceABLLaunchConfigurationTab_ProlibSwapLabel;
    public static String PerformanceABLLaunchConfigurationTab_RCodeCacheTitle;
    public static String PerformanceABLLaunchConfigurationTab_RecordAccessLAbel;
    public static String PerformanceABLLaunchConfigurationTab_recordbuffersize_description;
    public static String PerformanceABLLaunchConfigurationTab_RecordBufferSizeLabel;
    public static String PerformanceABLLaunchConfigurationTab_SaveTempFilesLabel;
    public static String PerformanceABLLaunchConfigurationTab_schemafieldcachesize_description;
    public static String PerformanceABLLaunchConfigurationTab_speedsortblocksize_description;
    public static String PerformanceABLLaunchConfigurationTab_stacksize_description;
    public static String PerformanceABLLaunchConfigurationTab_stashblocks_description;
    public static String PerformanceABLLaunchConfigurationTab_SchemaFieldCacheSizeLabel;
    public static String PerformanceABLLaunchConfigurationTab_SpeedSortBlockSizeLabel;
    public static String PerformanceABLLaunchConfigurationTab_SpeedSortMergStreamsLabel;
    public static String PerformanceABLLaunchConfigurationTab_StackSizeLabel;
    public static String PerformanceABLLaunchConfigurationTab_StashBlocksLabel;
    public static String PerformanceABLLaunchConfigurationTab_TabTitle;
    public static String PerformanceABLLaunchConfigurationTab_tempdirectory_description;
    public static String PerformanceABLLaunchConfigurationTab_ttbuffercount_description;
    public static String PerformanceABLLaunchConfigurationTab_TempFilesDirectoryNotDirectoryError;
    public static String PerformanceABLLaunchConfigurationTab_TempFilesDirectoryNotExistError;
    public static String PerformanceABLLaunchConfigurationTab_TempFilesDirectoryNotSpecifiedError;
    public static String PerformanceABLLaunchConfigurationTab_TempFilesDirectorySelectionTitle;
    public static String PerformanceABLLaunchConfigurationTab_TempFilesDirectoryTitle;
    public static String PerformanceABLLaunchConfigurationTab_TempTableBufferPoolSizeLabel;
    public static String PerformanceABLLaunchConfigurationTab_usedefaults_description;
    public static String PerformanceABLLaunchConfigurationTab_usehardlimit_description;
    public static String PerformanceABLLaunchConfigurationTab_UseDefaultsLabel;
    public static String PerformanceABLLaunchConfigurationTab_VariablesButtonLabel;
    public static String PerformanceABLLaunchConfigurationTab_WorkspaceButtonLabel;
    /**
     * Keys prefixed ProfileABLLaunchConfigurationTab_. The first several are numbered, and the
     * numbering has gaps, for example 3 followed by 11. Missing numbers simply have no field,
     * because NLS fills each declared field independently by name and requires no sequence. The
     * text behind each number lives only in the properties file.
     */
    public static String ProfileABLLaunchConfigurationTab_0;
    public static String ProfileABLLaunchConfigurationTab_1;
    public static String ProfileABLLaunchConfigurationTab_11;
    public static String ProfileABLLaunchConfigurationTab_12;
    public static String ProfileABLLaunchConfigurationTab_13;
    public static String ProfileABLLaunchConfigurationTab_14;
    public static String ProfileABLLaunchConfigurationTab_15;
    public static String ProfileABLLaunchConfigurationTab_16;
    public static String ProfileABLLaunchConfigurationTab_2;
    public static String ProfileABLLaunchConfigurationTab_3;
    /**
     * From here the Profile group switches to descriptive key names. These are loaded by the same
     * call and need no different handling from the numbered keys above.
     */
    public static String ProfileABLLaunchConfigurationTab_Description_Label;
    public static String ProfileABLLaunchConfigurationTab_Enable_Profiling_Label;
    public static String ProfileABLLaunchConfigurationTab_Listing_Label;
    public static String ProfileABLLaunchConfigurationTab_Profiler_Options_Label;
    public static String ProfileABLLaunchConfigurationTab_Profiler_Output_Label;
    public static String ProfileABLLaunchConfigurationTab_Tracing_Label;
    public static String ProfileABLLaunchConfigurationTab_RelativePath_Label;
    /**
     * Keys prefixed PropathABLLaunchConfigurationTab_. Each button label is its own key, so
     * reordering or relabelling buttons in a tab is purely a change to the properties file and
     * leaves this class untouched, as long as the key names stay the same.
     */
    public static String PropathABLLaunchConfigurationTab_AddDirectoryButtonLabel;
    public static String PropathABLLaunchConfigurationTab_AddExternalDirectoryButtonLabel;
    public static String PropathABLLaunchConfigurationTab_AddExternalLibraryButtonLabel;
    public static String PropathABLLaunchConfigurationTab_AddProcedureLibraryButtonLabel;
    public static String PropathABLLaunchConfigurationTab_AddProjectButtonLabel;
    public static String PropathABLLaunchConfigurationTab_AddStandardPathsButtonLabel;
    public static String PropathABLLaunchConfigurationTab_DefaultPropathSuffix;
    public static String PropathABLLaunchConfigurationTab_EditButtonLabel;
    public static String PropathABLLaunchConfigurationTab_ErrorReadingPropath;
    public static String PropathABLLaunchConfigurationTab_MoveDownButtonLabel;
    public static String PropathABLLaunchConfigurationTab_MoveUpButtonLabel;
    public static String PropathABLLaunchConfigurationTab_propathtree_description;
    public static String PropathABLLaunchConfigurationTab_RemoveButtonLabel;
    public static String PropathABLLaunchConfigurationTab_TabTitle;
    /**
     * Keys prefixed StartupABLLaunchConfigurationTab_. As with the groups above, a key that
     * appears in a properties file without a matching field here is never assigned anywhere, so
     * its text cannot be read through this class.
     */
    public static String StartupABLLaunchConfigurationTab_additonparameters_description;
    public static String StartupABLLaunchConfigurationTab_assembliespath_description;
    public static String StartupABLLaunchConfigurationTab_AssembliesPathLabel;
    public static String StartupABLLaunchConfigurationTab_AssembliesPathSelectionMessage;
    public static String StartupABLLaunchConfigurationTab_AssembliesPathSelectionTitle;
    public static String StartupABLLaunchConfigurationTab_AssembliesPathNotExistError;
    public static String StartupABLLaunchConfigurationTab_AssembliesPathNotDirError;
    public static String StartupABLLaunchConfigurationTab_CLRTitle;
    public static String StartupABLLaunchConfigurationTab_dynamicsconfigfile_description;
    public static String StartupABLLaunchConfigurationTab_dynamicssessiontype_description;
    public static String StartupABLLaunchConfigurationTab_UseProjectCLRSettingsLabel;
    public static String StartupABLLaunchConfigurationTab_DynamicsConfigFileLabel;
    public static String StartupABLLaunchConfigurationTab_DynamicsConfigFileNotExistError;
    public static String StartupABLLaunchConfigurationTab_DynamicsConfigFileNotFileError;
    public static String StartupABLLaunchConfigurationTab_DynamicsConfigFileSelectionMessage;
    public static String StartupABLLaunchConfigurationTab_DynamicsConfigFileSelectionTitle;
    public static String StartupABLLaunchConfigurationTab_DynamicsTitle;
    public static String StartupABLLaunchConfigurationTab_EnableDynamicsLabel;
    public static String StartupABLLaunchConfigurationTab_ErrorReadingDynamicsConfig;
    public static String StartupABLLaunchConfigurationTab_ExtraStartupParametersTitle;
    public static String StartupABLLaunchConfigurationTab_FileSystemButtonLabel;
    public static String StartupABLLaunchConfigurationTab_inifile_description;
    public static String StartupABLLaunchConfigurationTab_IniFileLabel;
    public static String StartupABLLaunchConfigurationTab_IniFileNotExistError;
    public static String StartupABLLaunchConfigurationTab_IniFileNotFileError;
    public static String StartupABLLaunchConfigurationTab_IniFileSelectionMessage;
    public static String StartupABLLaunchConfigurationTab_IniFileSelectionTitle;
    public static String StartupABLLaunchConfigurationTab_preloadclr_description;
    public static String StartupABLLaunchConfigurationTab_PreloadCLRLabel;
    public static String StartupABLLaunchConfigurationTab_SessionParameterLabel;
    public static String StartupABLLaunchConfigurationTab_SessionTypeLabel;
    public static String StartupABLLaunchConfigurationTab_seticfparam_description;
    public static String StartupABLLaunchConfigurationTab_startupparam_description;
    public static String StartupABLLaunchConfigurationTab_TabTitle;
    public static String StartupABLLaunchConfigurationTab_useprojectclrsettings_description;
    public static String StartupABLLaunchConfigurationTab_VariablesButtonLabel;
    public static String StartupABLLaunchConfigurationTab_WorkspaceButtonLabel;
    /**
     * Keys prefixed LaunchGUIShortcut_. They do not follow the tab naming used above but share the
     * same bundle and the same one-time load. A single message class can serve any number of
     * callers, since the prefix is a naming choice and not something NLS inspects.
     */
    public static String LaunchGUIShortcut_error_title;
    public static String LaunchGUIShortcut_nonABLResourceError_description;
    public static String LaunchGUIShortcut_nonWorkspaceResourceError_description;
    
    /**
     * Runs once, when the JVM initializes this class, which happens on the first read of any field
     * above. Callers therefore never see the fields before the bundle is loaded, and the JVM's
     * class-initialization lock makes concurrent first reads wait until loading finishes. NLS
     * finds the fields by reflection on Messages.class; passing a different class would fill that
     * class's fields instead.
     */
    static
    {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }
    
    /**
     * Private and empty, so no code outside this class can create an instance. Every string is a
     * static field, so an instance would carry no state. NLS loads through the Class object and
     * never calls this constructor.
     */
    private Messages()
    {
    }
}
