/*
 * Holds the localized strings for this package as public static fields, filled once from a
 * properties bundle when the class is first used. Each field is set from the bundle key with
 * exactly the same name, so adding a message means adding both a field here and a matching key.
 * Code elsewhere reads the fields directly, for example Messages.RESOURCE_NAME, with no lookup
 * call.
 */
package com.daltelin.pdt.text.annotations.service;

import org.eclipse.osgi.util.NLS;

public class Messages
		extends NLS
{
	/**
	 * Base name of the properties bundle, resolved through this class's class loader with locale
	 * variants tried first. Changing it, or renaming the properties file, would leave every field
	 * unfilled.
	 */
	private static final String	BUNDLE_NAME	               = "com.daltelin.pdt.text.annotations.service.messages"; //$NON-NLS-1$
	/**
	 * The fields must stay public, static and non-final so NLS can assign them by reflection. A
	 * field whose key is missing from the bundle gets NLS's missing-message text rather than
	 * staying null, so the UI shows that text instead of failing.
	 */
	public static String	RESOURCE_URI_FORMAT_ERROR;
	public static String	INVALID_RESOURCE_NAME_ERROR;
	public static String	INVALID_RESOURCE_URI_ERROR;
	public static String	INVALID_SCHEMA_FILE_COMPILATION_ERROR;
	public static String	INVALID_SCHEMA_FILE_ERROR;
	public static String	RESOURCE_NAME;
	public static String	RESOURCE_URI;
	public static String	EMPTRY_RESOURCE_URI_ERROR;
	public static String	ROUTINE_SELECTION_ERROR;
	public static String	RESOURCE_NAME_EMPTY_ERROR;
	public static String INVOKE;
	public static String COUNT;
	public static String	CREATE;
	public static String	READ;
	public static String	UPDATE;
	public static String	DELETE;
	public static String	SCHEMA_FILE;
	public static String	SELECT_SCHEMA_FILE;
	public static String	SUBMIT;
	public static String	RETURN_VALUE;
	public static String	BEFORE_IMAGE;
	public static String	BROWSE;
	public static String	ALIAS;
	public static String	ANNOTATION_DETAILS;
	public static String ANNOTATIONS;
	public static String	ANNOTATION_TYPE;
	public static String	APPLY;
	public static String	ROUTINE_NAME;
	public static String OPERATION;
	public static String CRUD_ANNOTATIONS_TAB;
	public static String INVOKE_ANNOTATIONS_TAB;
	public static String MAIN__ANNOTATIONS_TAB;
	public static String FIELD_ANNOTATIONS_TAB;
	public static String FIELD_NAME;
	public static String FIELDS;
	public static String FOREIGN_KEY_EMPTY_ERROR;
	public static String FOREIGN_KEY_NAME;
	public static String foreignKeyNameDuplicate;
	public static String foreignKeyNameInvalidChar;
	public static String FOREIGN_KEY_NAME_VARIABLE;
	public static String MobileServiceInterfaceWizard_returnValue_false;
	public static String MobileServiceInterfaceWizard_returnValue_count;
	public static String MobileServiceInterfaceWizard_Title;
	public static String MobileServiceInterfaceWizard_Description;
	public static String MobileServiceInterfaceWizard_AnnotationDetails;
	public static String MobileServiceInterfaceWizard_SelectedFileAnn;
	public static String MobileServiceInterfaceWizard_SelectInvokeOperation;
	public static String MobileServiceInterfaceWizard_SelectRoutine;
	public static String MobileServiceInterfaceWizard_SelectSchema;
	public static String MobileServiceInterfaceWizard_CrudOperation;
	public static String MobileServiceInterfaceWizard_InvokeOperation;
	public static String MobileServiceInterfaceWizard_Submit_OnlyDatasets;
	public static String MobileServiceInterfaceWizard_CrudOperationSelected;
	public static String MobileServiceInterfaceWizard_Submit_BeforeImage;
	public static String MobileServiceInterfaceWizard_CRUD_Invoke;
	public static String MobileServiceInterfaceWizard_CRUD_Submit_BeforeImage;
	public static String MobileServiceInterfaceWizard_FileSelect;
	public static String MobileServiceInterfaceWizard_MainAnnotation;
	public static String MobileServiceInterfaceWizard_DetailAnnotation;
	public static String MobileServiceInterfaceWizard_CountOperation;
	public static String NO_SCHEMA_ERROR;
	public static String	PARENT_FIELD;
	public static String	PARENT_FIELDS_VARIABLE;
	public static String	PARENT_SCHEMA_FILE_EMPTY_ERROR;
	public static String	PARENT_SCHEMA_FILE_SELECTION;
	public static String	PARENT_TABLE;
	public static String	PARENT_TABLE_VARIABLE;
	public static String	TEMP_TABLES;
	
	/**
	 * Runs once on first use of the class, so every field is filled before any caller reads it.
	 */
	static
	{
		NLS.initializeMessages(BUNDLE_NAME, Messages.class);
	}

	/**
	 * The private constructor blocks instantiation, since the class only carries static strings.
	 */
	private Messages()
	{}
}
