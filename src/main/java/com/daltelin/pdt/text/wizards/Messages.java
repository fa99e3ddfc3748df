/*
 * Holds the user-visible texts for the wizards and pages of this package in public static String
 * fields, which Eclipse's NLS support fills from a properties bundle while the class is being
 * initialized. The static block passes BUNDLE_NAME and this class to NLS.initializeMessages. That
 * call reads the bundle and writes each value into the field whose name equals its key, and from
 * then on callers just read the fields. The fields are the only state and are shared by all
 * readers. No call order is needed, because class initialization finishes the load before any
 * other class can read them.
 */
package com.daltelin.pdt.text.wizards;

import org.eclipse.osgi.util.NLS;

/**
 * Nothing is overridden from NLS; the class only carries keys. NLS assigns only fields that are
 * public, static and not final, and it finds them by reflection on their exact, case-sensitive
 * names. So the field's spelling is the key, and the order of the declarations below has no effect
 * on loading.
 */
public class Messages extends NLS {
    /**
     * NLS turns the dots in this base name into slashes and adds .properties, giving
     * com/daltelin/pdt/text/wizards/messages.properties as the base file, looked up through the
     * class loader of this class. Locale files such as messages_fr.properties sit beside it and
     * win over the base file for the keys they contain. Being private and final, this field is
     * skipped when texts are assigned. The name is a literal, not derived from the class, so
     * moving the package or the file means editing it by hand. The NON-NLS marker stops Eclipse's
     * externalization check from reporting the literal as untranslated text.
     */
    private static final String BUNDLE_NAME = "com.daltelin.pdt.text.wizards.messages"; //$NON-NLS-1$

    /**
     * All prefixes, this one included, form a single flat key space, and NLS gives the
     * underscore-separated parts no meaning. Renaming any field means renaming the same key in the
     * base file and in every locale file. A field whose key is absent is not left null: NLS stores
     * a placeholder of the form NLS missing message: <field> in: <bundle>. The slip then shows up
     * as odd text in the UI instead of as an exception.
     */
    public static String AddConstructorWizard_wizard_title;

    /**
     * Most _label fields in this block have a _message partner with the same stem, but NLS ties
     * nothing together. Each of the pair needs its own key, and a missing one turns only that
     * field into the placeholder.
     */
    public static String AddConstructorWizardPage_insert_catch_label;

    public static String AddConstructorWizardPage_insert_catch_message;

    public static String AddConstructorWizardPage_insert_finally_label;

    public static String AddConstructorWizardPage_insert_finally_message;

    public static String AddConstructorWizardPage_insertion_position_message;

    public static String AddConstructorWizardPage_modifier_group_label;

    public static String AddConstructorWizardPage_options_group_label;

    public static String AddConstructorWizardPage_private_label;

    public static String AddConstructorWizardPage_private_message;

    /**
     * The constructor, event and property prefixes spell this stem packagePrivate and
     * packageProtected in camel case, whereas the method prefix further down uses package_private
     * and package_protected. Because matching is exact, a properties line copied from one block to
     * another must be renamed to the target field's style.
     */
    public static String AddConstructorWizardPage_packagePrivate_label;

    public static String AddConstructorWizardPage_packagePrivate_message;

    public static String AddConstructorWizardPage_protected_label;

    public static String AddConstructorWizardPage_protected_message;

    public static String AddConstructorWizardPage_packageProtected_label;

    public static String AddConstructorWizardPage_packageProtected_message;

    public static String AddConstructorWizardPage_public_label;

    public static String AddConstructorWizardPage_public_message;

    public static String AddConstructorWizardPage_wizard_page_description;

    public static String AddConstructorWizardPage_wizard_page_title;

    /**
     * AddFunctionWizard_ and AddFunctionWizardPage_ fields are interleaved here, and both prefixes
     * carry error_extent_size_too_big, error_extent_size_too_small and a name_exists_error. These
     * are six independent keys. Changing the text of one leaves its namesake under the other
     * prefix untouched, so the two can differ, including between locale files.
     */
    public static String AddFunctionWizard_error_extent_size_too_big;

    public static String AddFunctionWizard_error_extent_size_too_small;

    public static String AddFunctionWizard_missing_comments_error;

    public static String AddFunctionWizard_name_exists_error;

    public static String AddFunctionWizardPage_radio_function_label;

    public static String AddFunctionWizardPage_return_type_error;

    public static String AddFunctionWizard_wizard_title;

    public static String AddFunctionWizardPage_data_type_message;

    /**
     * Matching is case-sensitive, so this field's key must end in _Label with a capital L, while
     * AddProcedureWizardPage_dbrequired_label further down needs a lowercase one. A key copied
     * between the two blocks without changing the case leaves one field unmatched.
     */
    public static String AddFunctionWizardPage_dbrequired_Label;

    public static String AddFunctionWizardPage_dbrequired_message;

    public static String AddFunctionWizardPage_error_extent_size_too_big;

    public static String AddFunctionWizardPage_error_extent_size_too_small;

    public static String AddFunctionWizardPage_extent_label;

    public static String AddFunctionWizardPage_extent_message;

    public static String AddFunctionWizardPage_extent_size_message;

    public static String AddFunctionWizardPage_function_name_label;

    public static String AddFunctionWizardPage_function_name_message;

    public static String AddFunctionWizardPage_insert_catch_label;

    public static String AddFunctionWizardPage_insert_catch_message;

    public static String AddFunctionWizardPage_insert_finally_label;

    public static String AddFunctionWizardPage_insert_finally_message;

    public static String AddFunctionWizardPage_invalid_name_error;

    public static String AddFunctionWizardPage_invalid_return_type;

    public static String AddFunctionWizardPage_name_exists_error;

    public static String AddFunctionWizardPage_options_group_label;

    public static String AddFunctionWizardPage_position_message;

    public static String AddFunctionWizardPage_private_label;

    public static String AddFunctionWizardPage_private_message;

    public static String AddFunctionWizardPage_returntype_label;

    public static String AddFunctionWizardPage_wizard_page_title;

    /**
     * The method group repeats the pattern seen for functions: error_extent_size_too_big and
     * error_extent_size_too_small exist under both AddMethodWizard_ and AddMethodWizardPage_.
     * Also, method_exists_error here is a different key from name_exists_error under the page
     * prefix. Each is loaded on its own, with no fallback from one prefix to the other.
     */
    public static String AddMethodWizard_error_extent_size_too_big;

    public static String AddMethodWizard_error_extent_size_too_small;

    public static String AddMethodWizard_method_exists_error;

    public static String AddMethodWizard_wizard_title;

    public static String AddMethodWizardPage_browse_label;

    public static String AddMethodWizardPage_data_type_message;

    public static String AddMethodWizardPage_error_extent_size_too_big;

    public static String AddMethodWizardPage_error_extent_size_too_small;

    public static String AddMethodWizardPage_error_return_type_not_specified;

    public static String AddMethodWizardPage_extent_label;

    public static String AddMethodWizardPage_extent_message;

    public static String AddMethodWizardPage_extent_size_message;

    public static String AddMethodWizardPage_final_label;

    public static String AddMethodWizardPage_final_message;

    public static String AddMethodWizardPage_abstract_label;

    public static String AddMethodWizardPage_abstract_message;

    public static String AddMethodWizardPage_insert_catch_label;

    public static String AddMethodWizardPage_insert_catch_message;

    public static String AddMethodWizardPage_insert_finally_label;

    public static String AddMethodWizardPage_insert_finally_message;

    public static String AddMethodWizardPage_invalid_name_error;

    public static String AddMethodWizardPage_invalid_return_type;

    public static String AddMethodWizardPage_method_name_label;

    /**
     * A _tooltip field is just another key to NLS, like a _label or _message one; the suffix
     * implies no special loading, and NLS stores the value as the plain string read from the file.
     */
    public static String AddMethodWizardPage_method_name_tooltip;

    public static String AddMethodWizardPage_modifiers_group_label;

    public static String AddMethodWizardPage_name_blank_error;

    /**
     * Where a text is used as a pattern for NLS.bind, the slots {0}, {1} and so on take the
     * arguments in order, and a single quote starts a quoted section. A literal apostrophe in such
     * a text therefore has to be written as two quotes in the properties file. Plain texts read
     * straight from a field keep single quotes as they are.
     */
    public static String AddMethodWizardPage_name_exists_error;

    public static String AddMethodWizardPage_name_message;

    public static String AddMethodWizardPage_options_group_label;

    public static String AddMethodWizardPage_position_label;

    public static String AddMethodWizardPage_position_message;

    public static String AddMethodWizardPage_private_label;

    public static String AddMethodWizardPage_private_message;

    public static String AddMethodWizardPage_protected_label;

    public static String AddMethodWizardPage_protected_message;

    public static String AddMethodWizardPage_package_private_label;

    public static String AddMethodWizardPage_package_private_message;

    public static String AddMethodWizardPage_package_protected_label;

    public static String AddMethodWizardPage_package_protected_message;

    public static String AddMethodWizardPage_public_label;

    public static String AddMethodWizardPage_public_message;

    public static String AddMethodWizardPage_return_type_label;

    public static String AddMethodWizardPage_select_type_message;

    public static String AddMethodWizardPage_static_label;

    public static String AddMethodWizardPage_static_message;

    public static String AddMethodWizardPage_type_selection_dialog_title;

    public static String AddMethodWizardPage_wizard_page_title;

    /**
     * The event group begins here; only its wizard title uses the AddEventWizard_ prefix, and the
     * other fields below use AddEventWizardPage_. Each field is assigned once during class
     * initialization and keeps that value unless some code reassigns it. The missing final
     * modifier allows that, and a reassignment would change the text for every reader.
     */
    public static String AddEventWizard_wizard_title;

    public static String AddEventWizardPage_wizard_page_title;

    public static String AddEventWizardPage_event_name_label;

    public static String AddEventWizardPage_event_name_tooltip;

    public static String AddEventWizardPage_modifiers_group_label;

    public static String AddEventWizardPage_public_label;

    public static String AddEventWizardPage_packageProtected_label;

    public static String AddEventWizardPage_packagePrivate_label;

    public static String AddEventWizardPage_protected_label;

    public static String AddEventWizardPage_private_label;

    public static String AddEventWizardPage_final_label;

    public static String AddEventWizardPage_abstract_label;

    public static String AddEventWizardPage_static_label;

    public static String AddEventWizardPage_signature_label;

    public static String AddEventWizardPage_delegate_label;

    public static String AddEventWizardPage_browse_label;

    public static String AddEventWizardPage_delegate_name_not_specified;

    public static String AddEventWizardPage_delegate_name_invalid;

    public static String AddEventWizardPage_signature_not_specified;

    public static String AddEventWizardPage_event_name_blank_error;

    public static String AddEventWizardPage_invalid_event_name_error;

    public static String AddEventWizardPage_event_name_exists_error;

    public static String AddEventWizardPage_event_name_message;

    public static String AddEventWizardPage_delegate_name_message;

    public static String AddEventWizardPage_position_message;

    public static String AddEventWizardPage_public_message;

    public static String AddEventWizardPage_protected_message;

    public static String AddEventWizardPage_private_message;

    public static String AddEventWizardPage_abstract_message;

    public static String AddEventWizardPage_static_message;

    public static String AddEventWizardPage_select_delegate_message;

    public static String AddEventWizardPage_void_delegate_error;

    public static String AddEventWizardPage_signature_tooltip;

    public static String AddEventWizardPage_delegate_selection_dialog_title;

    /**
     * The procedure group mixes this error key and the title under AddProcedureWizard_ with many
     * AddProcedureWizardPage_ keys. Values in the properties file follow java.util.Properties
     * rules: blanks after the separator are dropped, trailing blanks are kept, and a backslash at
     * a line end continues the value on the next line.
     */
    public static String AddProcedureWizard_already_exists_error;

    public static String AddProcedureWizard_wizard_title;

    public static String AddProcedureWizardPage_appbuilder_client_error;

    public static String AddProcedureWizardPage_appbuilder_load_error;

    public static String AddProcedureWizardPage_appbuilder_processing_message;

    public static String AddProcedureWizardPage_dbrequired_label;

    public static String AddProcedureWizardPage_dbrequired_message;

    public static String AddProcedureWizardPage_insert_catch_label;

    public static String AddProcedureWizardPage_insert_catch_message;

    public static String AddProcedureWizardPage_insert_finally_label;

    public static String AddProcedureWizardPage_insert_finally_message;

    public static String AddProcedureWizardPage_invalid_procedure_name_error;

    public static String AddProcedureWizardPage_name_exists_error_message;

    public static String AddProcedureWizardPage_options_group_label;

    public static String AddProcedureWizardPage_override_help;

    public static String AddProcedureWizardPage_position_message;

    public static String AddProcedureWizardPage_procedure_name_label;

    public static String AddProcedureWizardPage_procedure_name_message;

    public static String AddProcedureWizardPage_wizard_page_title;

    public static String AddProcedureWizardPage_private_label;

    public static String AddProcedureWizardPage_private_message;

    public static String AddProcedureWizardPage_radio_help;

    public static String AddProcedureWizardPage_radio_override_label;

    public static String AddProcedureWizardPage_radio_procedure_label;

    /**
     * The property group has the largest set of twin keys. Buffer_exists_error,
     * error_extent_size_too_big, error_extent_size_too_small, property_exists_error,
     * temp_table_exists_error and variable_exists_error each appear under both AddPropertyWizard_
     * and AddPropertyWizardPage_, and each of the twelve is looked up independently.
     */
    public static String AddPropertyWizard_buffer_exists_error;

    public static String AddPropertyWizard_error_extent_size_too_big;

    public static String AddPropertyWizard_error_extent_size_too_small;

    public static String AddPropertyWizard_error_illegal_datatype;

    public static String AddPropertyWizard_property_exists_error;

    public static String AddPropertyWizard_temp_table_exists_error;

    public static String AddPropertyWizard_variable_exists_error;

    public static String AddPropertyWizard_wizard_title;

    /**
     * From here to the property page title, the fields use the AddPropertyWizardPage_ prefix. NLS
     * reads the properties file through Properties.load on a byte stream, so the file is taken as
     * ISO 8859-1. Any character outside that set, in any locale file, must therefore be written as
     * a backslash-u escape.
     */
    public static String AddPropertyWizardPage_asclass_label;

    public static String AddPropertyWizardPage_asclass_message;

    public static String AddPropertyWizardPage_browse_class_label;

    public static String AddPropertyWizardPage_buffer_exists_error;

    public static String AddPropertyWizardPage_class_group_label;

    public static String AddPropertyWizardPage_class_name_message;

    public static String AddPropertyWizardPage_class_type_label;

    public static String AddPropertyWizardPage_data_type_combo_message;

    public static String AddPropertyWizardPage_data_type_group_label;

    public static String AddPropertyWizardPage_data_type_label;

    public static String AddPropertyWizardPage_data_type_message;

    public static String AddPropertyWizardPage_datatype_label;

    public static String AddPropertyWizardPage_error_extent_size_too_big;

    public static String AddPropertyWizardPage_error_extent_size_too_small;

    public static String AddPropertyWizardPage_error_property_is_void;

    public static String AddPropertyWizardPage_extent_label;

    public static String AddPropertyWizardPage_extent_message;

    public static String AddPropertyWizardPage_extent_size_message;

    public static String AddPropertyWizardPage_get_body_label;

    public static String AddPropertyWizardPage_get_body_message;

    public static String AddPropertyWizardPage_get_group_label;

    public static String AddPropertyWizardPage_include_get_message;

    public static String AddPropertyWizardPage_include_initial_value_message;

    public static String AddPropertyWizardPage_include_set_message;

    public static String AddPropertyWizardPage_initial_value_label;

    public static String AddPropertyWizardPage_initial_value_message;

    public static String AddPropertyWizardPage_invalid_class_error;

    public static String AddPropertyWizardPage_invalid_class_name;

    public static String AddPropertyWizardPage_invalid_inbuilt_type;

    public static String AddPropertyWizardPage_invalid_name_label;

    public static String AddPropertyWizardPage_modifiers_group_label;

    public static String AddPropertyWizardPage_no_initial_value_error;

    public static String AddPropertyWizardPage_no_undo_label;

    public static String AddPropertyWizardPage_no_undo_message;

    public static String AddPropertyWizardPage_not_read_write_errror;

    public static String AddPropertyWizardPage_position_label;

    public static String AddPropertyWizardPage_postion_message;

    public static String AddPropertyWizardPage_private_label;

    public static String AddPropertyWizardPage_private_message;

    public static String AddPropertyWizardPage_property_exists_error;

    public static String AddPropertyWizardPage_property_name_blank_error;

    public static String AddPropertyWizardPage_property_name_label;

    public static String AddPropertyWizardPage_property_name_message;

    public static String AddPropertyWizardPage_protected_label;

    public static String AddPropertyWizardPage_protected_message;

    public static String AddPropertyWizardPage_public_label;

    public static String AddPropertyWizardPage_public_message;

    public static String AddPropertyWizardPage_packageProtected_label;

    public static String AddPropertyWizardPage_packageProtected_message;

    public static String AddPropertyWizardPage_packagePrivate_label;

    public static String AddPropertyWizardPage_packagePrivate_message;

    public static String AddPropertyWizardPage_select_class_message;

    /**
     * The three select_datatype_error fields carry their order only in the trailing digit of the
     * key, and NLS sees no sequence. Inserting another text between them means renaming the later
     * keys and their fields together.
     */
    public static String AddPropertyWizardPage_select_datatype_error_1;

    public static String AddPropertyWizardPage_select_datatype_error_2;

    public static String AddPropertyWizardPage_select_datatype_error_3;

    public static String AddPropertyWizardPage_set_body_label;

    public static String AddPropertyWizardPage_set_body_message;

    public static String AddPropertyWizardPage_set_group_label;

    public static String AddPropertyWizardPage_static_label;

    public static String AddPropertyWizardPage_static_message;

    public static String AddPropertyWizardPage_abstract_label;

    public static String AddPropertyWizardPage_abstract_message;

    public static String AddPropertyWizardPage_temp_table_exists_error;

    public static String AddPropertyWizardPage_type_label;

    public static String AddPropertyWizardPage_type_selection_dialog_title;

    public static String AddPropertyWizardPage_variable_exists_error;

    public static String AddPropertyWizardPage_wizard_page_title;

    public static String AddPropertyWizardPage_get_set_mode_error;

    /**
     * The AddSuperConstructorsWizard_ title and the AddSuperConstructorsWizardPage_ fields after
     * it form one group. A new field added here needs its key at least in the base file. Locale
     * files may omit it, since the base value then applies to them.
     */
    public static String AddSuperConstructorsWizard_wizard_title;

    public static String AddSuperConstructorsWizardPage_deselect_all_message;

    public static String AddSuperConstructorsWizardPage_generate_comments_label;

    public static String AddSuperConstructorsWizardPage_generate_comments_message;

    public static String AddSuperConstructorsWizardPage_page_title;

    public static String AddSuperConstructorsWizardPage_position_message;

    public static String AddSuperConstructorsWizardPage_select_all_message;

    public static String AddSuperConstructorsWizardPage_treeviewer_message;

    public static String AddSuperConstructorsWizardPage_treeviewer_title_label;

    /**
     * The ClassWizardPage_ block is the longest group. Several stems have three forms, such as
     * is_final_label, is_final_tooltip and isfinal_message, whose message stem has no underscore.
     * Each form is its own key and has to appear in the bundle exactly as declared.
     */
    public static String ClassWizardPage_add_implements_label;

    public static String ClassWizardPage_class_cache_unchecked;

    public static String ClassWizardPage_class_description_label;

    public static String ClassWizardPage_class_description_message;

    public static String ClassWizardPage_class_name_is_keyword_error_msg;

    public static String ClassWizardPage_class_name_label;

    public static String ClassWizardPage_class_name_message;

    public static String ClassWizardPage_class_purpose_label;

    public static String ClassWizardPage_class_purpose_message;

    public static String ClassWizardPage_code_elements_options_label;

    public static String ClassWizardPage_create_business_entity_class;

    public static String ClassWizardPage_enter_business_entity_name;

    public static String ClassWizardPage_generate_constructor_label;

    public static String ClassWizardPage_generate_constructor_message;

    public static String ClassWizardPage_generate_default_values_method_button;

    public static String ClassWizardPage_generate_default_values_method_msg;

    public static String ClassWizardPage_generate_desctructor_message;

    public static String ClassWizardPage_generate_destructor_label;

    public static String ClassWizardPage_generate_exceptions_for_method_button;

    public static String ClassWizardPage_generate_exceptions_for_method_msg;

    public static String ClassWizardPage_generate_superclass_constructors_label;

    public static String ClassWizardPage_generate_superclass_constructors_msg;

    public static String ClassWizardPage_implements_added_message;

    public static String ClassWizardPage_implements_dialog_title;

    public static String ClassWizardPage_implements_label;

    public static String ClassWizardPage_implements_message;

    public static String ClassWizardPage_implements_present_message;

    public static String ClassWizardPage_interface_methods_generation_style_label;

    public static String ClassWizardPage_invalid_class_name_error;

    public static String ClassWizardPage_invalid_superclass_error;

    public static String ClassWizardPage_is_final_label;

    public static String ClassWizardPage_is_final_tooltip;

    public static String ClassWizardPage_isfinal_message;

    public static String ClassWizardPage_is_abstract_label;

    public static String ClassWizardPage_is_abstract_tooltip;

    public static String ClassWizardPage_isabstract_message;

    public static String ClassWizardPage_modifiers_label;

    public static String ClassWizardPage_package_label;

    public static String ClassWizardPage_package_message;

    public static String ClassWizardPage_package_root_label;

    public static String ClassWizardPage_package_root_message;

    public static String ClassWizardPage_remove_implements_label;

    public static String ClassWizardPage_remove_implements_message;

    public static String ClassWizardPage_routine_level_error_label;

    public static String ClassWizardPage_code_method_stubs_label;

    public static String ClassWizardPage_error_handle_stmt;

    public static String ClassWizardPage_block_level_error_label;

    public static String ClassWizardPage_select_package_label;

    public static String ClassWizardPage_select_package_message;

    public static String ClassWizardPage_select_package_root_label;

    public static String ClassWizardPage_select_package_root_message;

    public static String ClassWizardPage_select_superclass_label;

    public static String ClassWizardPage_select_superclass_message;

    public static String ClassWizardPage_superclass_doesnt_exist;

    public static String ClassWizardPage_superclass_dialog_title;

    public static String ClassWizardPage_superclass_label;

    public static String ClassWizardPage_superclass_message;

    public static String ClassWizardPage_use_widgetpool_label;

    public static String ClassWizardPage_use_widgetpool_message;

    public static String ClassWizardPage_use_widgetpool_tooltip;

    public static String ClassWizardPage_serializable_label;

    public static String ClassWizardPage_serializable_message;

    public static String ClassWizardPage_serializable_tooltip;

    public static String ClassWizardPage_serializable_error;

    public static String ClassWizardPage_window_title;

    public static String ClassWizardPage_window_title_business_entity;

    public static String ClassWizardPage_wizard_description;

    public static String ClassWizardPage_wizard_name;

    public static String ClassWizardPage_wizard_title;

    public static String ClassWizardPage_addRoutinelevel;

    public static String ClassWizardPage_addErrorStatement;

    public static String ClassWizardPage_addBlocklevel;

    public static String ClassWizardPage_AddRequiredMethods_message;

    public static String ClassWizardPage_superclass_matching_types;

    public static String ClassWizardPage_implements_matching_types;

    public static String ClassWizardPage_inherits_While_ToolingInProgress;

    public static String ClassWizardPage_error_cannot_inherit_self;

    public static String ClassWizardPage_error_no_accessible_constructors;

    public static String ClassWizardPage_error_super_is_final;

    /**
     * This field starts with a lowercase letter and has no underscores, unlike the
     * ClassWizardPage_ fields around it. NLS accepts any field name, but the key in the bundle
     * must match it exactly, including the leading lowercase c.
     */
    public static String classWizardPageErrorSuperCaseNotMatch;

    /**
     * The NewCustomInclude_, NewCustomProcedure_, NewStructuredInclude_ and
     * NewStructuredProcedure_ blocks each declare the same ten suffixes, and NewFile_ declares
     * nine of them plus NewFileDescription. All fifty are separate keys, so a wording change meant
     * for every block has to be made in each block of every properties file.
     */
    public static String NewCustomInclude_AuthorMessage;

    public static String NewCustomInclude_ContainerMessage;

    public static String NewCustomInclude_CreationMessage;

    public static String NewCustomInclude_DefaultFileName;

    public static String NewCustomInclude_Description;

    public static String NewCustomInclude_DescriptionMessage;

    public static String NewCustomInclude_FileNameMessage;

    public static String NewCustomInclude_PurposeMessage;

    public static String NewCustomInclude_Title;

    public static String NewCustomInclude_WindowTitle;

    public static String NewCustomProcedure_AuthorMessage;

    public static String NewCustomProcedure_ContainerMessage;

    public static String NewCustomProcedure_CreationMessage;

    public static String NewCustomProcedure_DefaultFileName;

    public static String NewCustomProcedure_Description;

    public static String NewCustomProcedure_DescriptionMessage;

    public static String NewCustomProcedure_FileNameMessage;

    public static String NewCustomProcedure_PurposeMessage;

    public static String NewCustomProcedure_Title;

    public static String NewCustomProcedure_WindowTitle;

    public static String NewFile_AuthorMessage;

    public static String NewFile_ContainerMessage;

    public static String NewFile_CreationMessage;

    public static String NewFile_DefaultFileName;

    /**
     * This field has no underscore after NewFile, so its key is NewFileDescription and not
     * NewFile_Description. A bundle line with the underscored form would assign nothing, and this
     * field would hold the placeholder.
     */
    public static String NewFileDescription;

    public static String NewFile_DescriptionMessage;

    public static String NewFile_FileNameMessage;

    public static String NewFile_PurposeMessage;

    public static String NewFile_Title;

    public static String NewFile_WindowTitle;

    public static String NewStructuredInclude_AuthorMessage;

    public static String NewStructuredInclude_ContainerMessage;

    public static String NewStructuredInclude_CreationMessage;

    public static String NewStructuredInclude_DefaultFileName;

    public static String NewStructuredInclude_Description;

    public static String NewStructuredInclude_DescriptionMessage;

    public static String NewStructuredInclude_FileNameMessage;

    public static String NewStructuredInclude_PurposeMessage;

    public static String NewStructuredInclude_Title;

    public static String NewStructuredInclude_WindowTitle;

    public static String NewStructuredProcedure_AuthorMessage;

    public static String NewStructuredProcedure_ContainerMessage;

    public static String NewStructuredProcedure_CreationMessage;

    public static String NewStructuredProcedure_DefaultFileName;

    public static String NewStructuredProcedure_Description;

    public static String NewStructuredProcedure_DescriptionMessage;

    public static String NewStructuredProcedure_FileNameMessage;

    public static String NewStructuredProcedure_PurposeMessage;

    public static String NewStructuredProcedure_Title;

    public static String NewStructuredProcedure_WindowTitle;

    /**
     * The upper-case NEWFILE_ fields are distinct from the NewFile_ ones above even where the
     * words overlap, such as NEWFILE_DESCRIPTION and NewFile_DescriptionMessage. Properties keys
     * are case-sensitive, so each set needs its own lines in the bundle.
     */
    public static String NEWFILE_FILENAME;

    public static String NEWFILE_DESCRIPTION;

    public static String NEWFILE_PURPOSE;

    public static String NEWFILE_AUTHOR;

    public static String NEWFILE_CONTAINER;

    /**
     * The EnumWizardPage_ block includes fields named button_ and column_ besides the label and
     * message ones. Values are assigned as parsed, so a line with nothing after the separator
     * gives the field an empty string, not the missing-message placeholder.
     */
    public static String EnumWizardPage_member_entry_label;

    public static String EnumWizardPage_enum_flag_message;

    public static String EnumWizardPage_button_add;

    public static String EnumWizardPage_button_remove;

    public static String EnumWizardPage_button_moveUp;

    public static String EnumWizardPage_button_moveDown;

    public static String EnumWizardPage_column_memberName;

    public static String EnumWizardPage_column_memberValue;

    public static String EnumWizardPage_enum_type_flag;

    public static String EnumWizardPage_class_name_has_spaces_error;

    public static String EnumWizardPage_class_name_label;

    public static String EnumWizardPage_container_label;

    public static String EnumWizardPage_container_selection_label;

    public static String EnumWizardPage_description_label;

    public static String EnumWizardPage_Flag_tooltip;

    public static String EnumWizardPage_enum_description_message;

    public static String EnumWizardPage_enum_name_is_blank;

    public static String EnumWizardPage_enum_name_message;

    public static String EnumWizardPage_enum_purpose_message;

    public static String EnumWizardPage_invalid_enum_name;

    public static String EnumWizardPage_package_label;

    public static String EnumWizardPage_package_message;

    public static String EnumWizardPage_package_root_message;

    public static String EnumWizardPage_package_selection_label;

    public static String EnumWizardPage_purpose_label;

    public static String EnumWizardPage_select_package_message;

    public static String EnumWizardPage_select_package_root_message;

    public static String EnumWizardPage_window_title;

    public static String EnumWizardPage_wizard_description;

    public static String EnumWizardPage_wizard_name;

    public static String EnumWizardPage_wizard_title;

    /**
     * The InterfaceWizardPage_ block includes a run of invalid_package fields with further
     * suffixes, such as invalid_package_invalidCharInName_error. Each one is a whole key, and NLS
     * has no notion of nesting, so the shared start of these names does not let one key stand in
     * for another.
     */
    public static String InterfaceWizardPage_class_name_has_spaces_error;

    public static String InterfaceWizardPage_class_name_label;

    public static String InterfaceWizardPage_closed_project_error;

    public static String InterfaceWizardPage_non_openedge_project_error;

    public static String InterfaceWizardPage_container_label;

    public static String InterfaceWizardPage_container_selection_label;

    public static String InterfaceWizardPage_description_label;

    public static String InterfaceWizardPage_empty_container_error;

    public static String InterfaceWizardPage_file_exists_error;

    public static String InterfaceWizardPage_interface_description_message;

    public static String InterfaceWizardPage_interface_name_is_blank;

    public static String InterfaceWizardPage_interface_name_message;

    public static String InterfaceWizardPage_interface_purpose_message;

    public static String InterfaceWizardPage_invalid_container_error;

    public static String InterfaceWizardPage_invalid_interface_name;

    public static String InterfaceWizardPage_invalid_package_error;

    public static String InterfaceWizardPage_invalid_package_root_error;

    public static String InterfaceWizardPage_invalid_package_invalidCharInName_error;

    public static String InterfaceWizardPage_invalid_package_invalidName_error;

    public static String InterfaceWizardPage_invalid_package_invalidStartEnd_error;

    public static String InterfaceWizardPage_invalid_source_folder;

    public static String InterfaceWizardPage_package_dialog_empty_mmessage;

    public static String InterfaceWizardPage_package_dialog_title;

    public static String InterfaceWizardPage_package_label;

    public static String InterfaceWizardPage_package_begins_spaces_error;

    public static String InterfaceWizardPage_package_ends_spaces_error;

    public static String InterfaceWizardPage_package_message;

    public static String InterfaceWizardPage_package_root_dialog_message;

    public static String InterfaceWizardPage_package_root_dialog_title;

    public static String InterfaceWizardPage_package_root_message;

    public static String InterfaceWizardPage_package_selection_label;

    public static String InterfaceWizardPage_purpose_label;

    public static String InterfaceWizardPage_select_package_message;

    public static String InterfaceWizardPage_select_package_root_message;

    public static String InterfaceWizardPage_window_title;

    public static String InterfaceWizardPage_wizard_description;

    public static String InterfaceWizardPage_wizard_name;

    public static String InterfaceWizardPage_wizard_title;

    /**
     * OverrideMethodsWizard_ supplies only the title. The OverrideMethodsWizardPage_ fields after
     * it pair _label and _message keys for most stems, while select_all and deselect_all appear
     * only in a _message form.
     */
    public static String OverrideMethodsWizard_wizard_title;

    public static String OverrideMethodsWizardPage_comments_label;

    public static String OverrideMethodsWizardPage_comments_message;

    public static String OverrideMethodsWizardPage_deselect_all_message;

    public static String OverrideMethodsWizardPage_include_defaults_label;

    public static String OverrideMethodsWizardPage_include_defaults_message;

    public static String OverrideMethodsWizardPage_include_exception_label;

    public static String OverrideMethodsWizardPage_include_exception_message;

    public static String OverrideMethodsWizardPage_member_insertion_message;

    public static String OverrideMethodsWizardPage_options_group_label;

    public static String OverrideMethodsWizardPage_select_all_message;

    public static String OverrideMethodsWizardPage_treeviewer_label;

    public static String OverrideMethodsWizardPage_treeviewer_message;

    public static String OverrideMethodsWizardPage_wizard_page_title;

    /**
     * A backslash inside a value, for example in a Windows path shown in an export or import text,
     * must be doubled in the properties file, because Properties.load treats a single backslash as
     * the start of an escape.
     */
    public static String Export_ArchiveFile;

    public static String Export_DescriptionLabel;

    public static String Export_Error;

    public static String Export_NoitemsSelected;

    public static String Export_OverwriteConfirmation;

    public static String Export_OverwriteMessage;

    public static String Export_PDSOE_Settings;

    public static String Export_ProgressDatabase_Desc;

    public static String Export_ProgressOpenEdge_Desc;

    public static String Export_Settings;

    public static String Export_WorkspaceSettings;

    public static String ExportDataDefinitionWizard_message1;

    public static String ExportDataDefinitionWizard_message2;

    public static String Import_Error;

    public static String Import_ErrorDes;

    public static String Import_ErrorLbl;

    public static String Import_PDSOE_Settings;

    public static String Import_SelectArchiveFile;

    public static String Import_WorkspaceRestartDes;

    public static String Import_WorkspaceRestartLbl;

    public static String Import_WorkspaceSettings;

    public static String InvalidFileExtension;

    public static String InvalidFilePath;

    public static String ImportDataDefinitionWizard_message1;

    public static String ImportDataDefinitionWizard_message2;

    /**
     * The fourteen ExportDataDefinitionPage_messageN fields are told apart only by their number,
     * which is part of the key. Adding a text in the middle of the run means renumbering fields
     * and keys together, or every later field picks up its neighbour's text.
     */
    public static String ExportDataDefinitionPage_message1;

    public static String ExportDataDefinitionPage_message2;

    public static String ExportDataDefinitionPage_message3;

    public static String ExportDataDefinitionPage_message4;

    public static String ExportDataDefinitionPage_message5;

    public static String ExportDataDefinitionPage_message6;

    public static String ExportDataDefinitionPage_message7;

    public static String ExportDataDefinitionPage_message8;

    public static String ExportDataDefinitionPage_message9;

    public static String ExportDataDefinitionPage_message10;

    public static String ExportDataDefinitionPage_message11;

    public static String ExportDataDefinitionPage_message12;

    public static String ExportDataDefinitionPage_message13;

    public static String ExportDataDefinitionPage_message14;

    public static String ExportDataDefinitionPage_success;

    public static String ExportDataDefinitionPage_invalid_conn_profile;

    public static String ExportDataDefinitionPage_unuccess;

    public static String ExportDataDefinitionPage_invalid_targete;

    public static String ExportDataDefinitionPage_invalid_source;

    /**
     * The import page has seven numbered message fields plus success, unsuccess,
     * invalid_connection and unsuccess_details. Like the export page's set, they are independent
     * of the ImportDataDefinitionWizard_ message1 and message2 fields above, which share numbers
     * but not keys.
     */
    public static String ImportDataDefinitionPage_message1;

    public static String ImportDataDefinitionPage_message2;

    public static String ImportDataDefinitionPage_message3;

    public static String ImportDataDefinitionPage_message4;

    public static String ImportDataDefinitionPage_message5;

    public static String ImportDataDefinitionPage_message6;

    public static String ImportDataDefinitionPage_message7;

    public static String ImportDataDefinitionPage_success;

    public static String ImportDataDefinitionPage_unsuccess;

    public static String ImportDataDefinitionPage_invalid_connection;

    public static String ImportDataDefinitionPage_unsuccess_details;

    public static String Type_filter_text_message;

    public static String AnnotationWizard_ErrorDialog_Title;

    public static String AnnotationWizard_ErrorDialog_Description;

    /**
     * ServiceInterfaceWizard_ mixes a lower-case description with a capitalised Title and the
     * longer EditAnnotationPage_Title and EditAnnotationPage_Description fields. Since NLS
     * compares names exactly, each capitalisation shown here is the one the bundle must use.
     */
    public static String ServiceInterfaceWizard_Title;

    public static String ServiceInterfaceWizard_description;

    public static String ServiceInterfaceWizard_EditAnnotationPage_Title;

    public static String ServiceInterfaceWizard_EditAnnotationPage_Description;

    public static String ServiceInterfaceWizard_ABLRoutines_label;

    public static String ServiceInterfaceWizard_WorkspaceResources_label;

    public static String ServiceInterfaceWizard_Proc_Func_label;

    /**
     * Operation_URI and URI_Operation are two different fields, as are URI_Operation and
     * URI_Operations. NLS matches the full name, so none of them falls back to another when its
     * own key is missing.
     */
    public static String ServiceMobileEditAnnotationWizardPage_Operation_URI;

    public static String ServiceMobileEditAnnotationWizardPage_URI_Operation;

    public static String ServiceMobileEditAnnotationWizardPage_Schema_Selection;

    public static String ServiceMobileEditAnnotationWizardPage_Invoke_Default;

    public static String ServiceMobileEditAnnotationWizardPage_SameDefault_Operations;

    public static String ServiceMobileEditAnnotationWizardPage_Select_Operation;

    public static String ServiceMobileEditAnnotationWizardPage_Annotation_Details;

    public static String ServiceMobileEditAnnotationWizardPage_URI_Message;

    public static String ServiceMobileEditAnnotationWizardPage_ResourceName_Blank;

    public static String ServiceMobileEditAnnotationWizardPage_ResourceName_Message;

    public static String ServiceMobileEditAnnotationWizardPage_ResourceURI_Blank;

    public static String ServiceMobileEditAnnotationWizardPage_ResourceURI_Message;

    public static String ServiceMobileEditAnnotationWizardPage_URI_Operations;

    /**
     * Like FACET_INASTALLED_MESSAGE and FACET_INASTALLING_MESSAGE further down, this field uses an
     * all-capital name without a wizard prefix. NLS handles it like every other field, filling it
     * from the key of the same name.
     */
    public static String EXTERNAL_BROWSER_CHECK_WARNING_MSG;

    public static String EditorCodeWizard_Apply_Formatting_To_Templates;

    public static String ExportWizard_Settings;

    public static String ExportWizard_SettingsPage;

    public static String ExportWizardPage_Title;

    public static String ExportWizardPage_Title_Msg;

    public static String ImportConnectionProfile_Invalid_Input;

    public static String ImportWizard_Setings;

    public static String ImportWizard_SettingsPage;

    /**
     * The AddTriggerWizardPage_ fields start with _Label and matching _Desc fields, using
     * capitalised suffixes unlike the lower-case _label and _message style of most groups.
     * Matching is exact, so the bundle keys keep these capitals.
     */
    public static String AddTriggerWizardPage_Title;

    public static String AddTriggerWizardPage_Widget_Label;

    public static String AddTriggerWizardPage_EventCategory_Label;

    public static String AddTriggerWizardPage_EventName_Label;

    public static String AddTriggerWizardPage_DefineKey_Label;

    public static String AddTriggerWizardPage_KeyFunction_Label;

    public static String AddTriggerWizardPage_KeyFunction_RadioButton_Label;

    public static String AddTriggerWizardPage_KeyLabel_RadioButton_Label;

    public static String AddTriggerWizardPage_RadioButton_Label;

    public static String AddTriggerWizardPage_Widget_Desc;

    public static String AddTriggerWizardPage_EventCategory_Desc;

    public static String AddTriggerWizardPage_EventName_Desc;

    public static String AddTriggerWizardPage_DefineKey_Desc;

    public static String AddTriggerWizardPage_KeyFunction_Desc;

    public static String AddTriggerWizardPage_KeyFunction_RadioButton_Desc;

    public static String AddTriggerWizardPage_KeyLabel_RadioButton_Desc;

    /**
     * From DEL through the keypad digits, each field holds the text the bundle gives for one key
     * name. These are ordinary translatable values, so a locale file may replace them. At run time
     * a field holds whatever the chosen bundle file supplies, not the field's own name.
     */
    public static String AddTriggerWizardPage_DEL;

    public static String AddTriggerWizardPage_ESC;

    public static String AddTriggerWizardPage_RETURN;

    public static String AddTriggerWizardPage_TAB;

    public static String AddTriggerWizardPage_ARROW_UP;

    public static String AddTriggerWizardPage_ARROW_DOWN;

    public static String AddTriggerWizardPage_ARROW_LEFT;

    public static String AddTriggerWizardPage_ARROW_RIGHT;

    public static String AddTriggerWizardPage_PAGE_UP;

    public static String AddTriggerWizardPage_PAGE_DOWN;

    public static String AddTriggerWizardPage_HOME;

    public static String AddTriggerWizardPage_END;

    public static String AddTriggerWizardPage_INSERT;

    public static String AddTriggerWizardPage_ALT;

    public static String AddTriggerWizardPage_CTRL;

    public static String AddTriggerWizardPage_SHIFT;

    public static String AddTriggerWizardPage_COMMAND;

    public static String AddTriggerWizardPage_LF;

    public static String AddTriggerWizardPage_ENTER;

    public static String AddTriggerWizardPage_BACKSPACE;

    /**
     * The twelve fields ending F1 to F12 are declared one by one, and NLS has no array form. Each
     * number has its own key and field, so code that needs them as a sequence has to list the
     * fields itself.
     */
    public static String AddTriggerWizardPage_F1;

    public static String AddTriggerWizardPage_F2;

    public static String AddTriggerWizardPage_F3;

    public static String AddTriggerWizardPage_F4;

    public static String AddTriggerWizardPage_F5;

    public static String AddTriggerWizardPage_F6;

    public static String AddTriggerWizardPage_F7;

    public static String AddTriggerWizardPage_F8;

    public static String AddTriggerWizardPage_F9;

    public static String AddTriggerWizardPage_F10;

    public static String AddTriggerWizardPage_F11;

    public static String AddTriggerWizardPage_F12;

    /**
     * The fields with KEYPAD_ in their names cover five operator names and the digits 0 to 9,
     * fifteen keys in all, each filled separately.
     */
    public static String AddTriggerWizardPage_KEYPAD_PLUS;

    public static String AddTriggerWizardPage_KEYPAD_MINUS;

    public static String AddTriggerWizardPage_KEYPAD_MULTI;

    public static String AddTriggerWizardPage_KEYPAD_DIVID;

    public static String AddTriggerWizardPage_KEYPAD_DECIMAL;

    public static String AddTriggerWizardPage_KEYPAD_0;

    public static String AddTriggerWizardPage_KEYPAD_1;

    public static String AddTriggerWizardPage_KEYPAD_2;

    public static String AddTriggerWizardPage_KEYPAD_3;

    public static String AddTriggerWizardPage_KEYPAD_4;

    public static String AddTriggerWizardPage_KEYPAD_5;

    public static String AddTriggerWizardPage_KEYPAD_6;

    public static String AddTriggerWizardPage_KEYPAD_7;

    public static String AddTriggerWizardPage_KEYPAD_8;

    public static String AddTriggerWizardPage_KEYPAD_9;

    public static String FACET_INASTALLED_MESSAGE;

    public static String FACET_INASTALLING_MESSAGE;

    /**
     * Although it comes after the FACET_ fields, this is another AddTriggerWizardPage_ key;
     * position in the class does not group keys, only the names do.
     */
    public static String AddTriggerWizardPage_DUPLICATE_TRIGGER_WARN_MSG;

    /**
     * The PrefUI_ fields close the list. These fields are not compile-time constants, so the
     * compiler does not copy their values into classes that use them. Those classes read the field
     * at run time and so see the text NLS stored.
     */
    public static String PrefUI_FromArchiveFile;

    public static String PrefUI_ToArchiveFile;

    public static String PrefUI_Browse;

    public static String PrefUI_Catalog;

    public static String PrefUI_DeselectAll;

    public static String PrefUI_Error;

    public static String PrefUI_OEExplorer;

    public static String PrefUI_OverWrite;

    public static String PrefUI_PublishFilters;

    public static String PrefUI_SelectAll;

    /**
     * This is the last field, and the static block below runs after every declaration above it. A
     * field placed after that block with its own initializer would run that initializer after the
     * load and replace the bundle text. An initializer on a field above the block is overwritten
     * by the load. The load runs under the JVM's class-initialization lock, so other threads see
     * the fields only once all are assigned.
     */
    public static String PrefUI_t4bl;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * The private constructor stops other classes from creating or extending Messages. No instance
     * is needed, since NLS works on the static fields through the Class object passed in the
     * static block above.
     */
    private Messages() {
    }
}
