/*
 * Holds the fixed catalogue of data types: integer dtype codes, short and full type names, .NET
 * System class names, and one shared IDataType constant per type built from them. A static
 * initializer registers the constants in two lookup tables, one keyed by upper-case name,
 * abbreviation or prefix and the other by each type's getDType() code; getDataType,
 * getDataTypeFromID and isABLPrimitive read those tables. dTypeToDataType maps codes through a
 * fixed switch instead, while createDataType builds new type objects for arbitrary names, using
 * OTMUtil parsers for generic or nested names and keeping results in a weak cache. getExtentString
 * formats an array extent as a bracket suffix.
 */
package com.daltelin.core.metadata;

import com.daltelin.core.metadata.impl.DataType;
import com.daltelin.core.otm.OTMUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

public class DataTypes {

	/**
	 * Numeric dtype codes, used as case labels in dTypeToDataType; the literal third constructor
	 * arguments below match them, e.g. CHARACTER passes 1 (DTYPE_CHRFLD). DTYPE_VOID and
	 * DTYPE_INVALID_FLD share 0, so a code of 0 resolves to VOID in dTypeToDataType.
	 */
	public static final int DTYPE_VOID = 0;
	public static final int DTYPE_INVALID_FLD = 0;
	public static final int DTYPE_CHRFLD = 1;
	public static final int DTYPE_DATEFLD = 2;
	public static final int DTYPE_BOOLFLD = 3;
	public static final int DTYPE_INTEGER_FLD = 4;
	public static final int DTYPE_DECIMAL_FLD = 5;
	public static final int DTYPE_FLTFLD = 6;
	public static final int DTYPE_RECID_FLD = 7;
	public static final int DTYPE_RAW_FLD = 8;
	public static final int DTYPE_IMGFLD = 9;
	public static final int DTYPE_WIDGET_HANDLE_FLD = 10;
	public static final int DTYPE_MEMPTR_FLD = 11;
	public static final int DTYPE_SQLDYNPRM = 12;
	public static final int DTYPE_ROWID_FLD = 13;
	public static final int DTYPE_COMPONENT_HANDLE = 14;
	public static final int DTYPE_TEMP_TABLE = 15;
	public static final int DTYPE_UNKNOWNFLD = 16;
	public static final int DTYPE_TEMP_TABLE_HANDLE = 17;
	public static final int DTYPE_BLOB_FLD = 18;
	public static final int DTYPE_CLOB_FLD = 19;
	public static final int DTYPE_XLOB_FLD = 20;
	public static final int DTYPE_BYTE_FLD = 21;
	public static final int DTYPE_SHORT_FLD = 22;
	public static final int DTYPE_LONG_FLD = 23;
	public static final int DTYPE_FLOAT_FLD = 24;
	public static final int DTYPE_DOUBLE_FLD = 25;
	public static final int DTYPE_UNSIGNED_SHORT_FLD = 26;
	public static final int DTYPE_UNSIGNED_BYTE_FLD = 27;
	public static final int DTYPE_CURRENCY_FLD = 28;
	public static final int DTYPE_ERROR_CODE_FLD = 29;
	public static final int DTYPE_IUNKNOWNFLD = 30;
	public static final int DTYPE_FIXCHAR_FLD = 31;
	public static final int DTYPE_BIGINT_FLD = 32;
	public static final int DTYPE_TIME_FLD = 33;
	public static final int DTYPE_DATETIME_FLD = 34;
	public static final int DTYPE_FIXRAW_FLD = 35;
	public static final int DTYPE_DATASET = 36;
	public static final int DTYPE_DATASET_HANDLE = 37;
	public static final int DTYPE_COMARRAY = 38;
	public static final int DTYPE_LONGCHR_FLD = 39;
	public static final int DTYPE_DATETIME_TZFLD = 40;
	public static final int DTYPE_INT64 = 41;
	public static final int DTYPE_OBJECTFLD = 42;
	public static final int DTYPE_UNSIGNED_LONG = 43;
	public static final int DTYPE_UNSIGNED_INTEGER = 44;
	public static final int DTYPE_UNSIGNED_INT64 = 45;
	public static final int DTYPE_SINGLE_CHARACTER = 46;
	public static final int DTYPE_ABLARRAY = 47;
	public static final int DTYPE_RUNTYPE = 48;
	public static final int DTYPE_VOIDMETHOD = 49;
	public static final int DTYPE_EVENT_FIELD = 50;
	
	/**
	 * Shortest accepted abbreviations: each prefix loop in the static block starts at the length
	 * of one of these and registers every longer prefix of the matching full name.
	 * DTABRV_COM_HANDLE is registered only as a whole word and also serves as COMPONENT_HANDLE's
	 * display name.
	 */
	public static final String DTABRV_DECIMAL = "DE";
	public static final String DTABRV_DATE = "DA";
	public static final String DTABRV_LONGCHAR = "LONGCH";
	public static final String DTABRV_INTEGER = "I";
	public static final String DTABRV_CHARACTER = "C";
	public static final String DTABRV_LOGICAL = "L";
	public static final String DTABRV_ROWID = "ROW";
	public static final String DTABRV_WIDGET_HANDLE = "WIDG";
	public static final String DTABRV_RECID = "RE";
	public static final String DTABRV_RAW = "RA";
	public static final String DTABRV_MEMPTR = "M";
	public static final String DTABRV_COM_HANDLE = "COM-HANDLE";

	/**
	 * Full type names; many become lookup keys in the static block, but some, such as DTNAME_CLOB
	 * or DTNAME_LVARBINARY, are never added to the name table, so getDataType returns null for
	 * them.
	 */
	public static final String DTNAME_VOID = "VOID";
	public static final String DTNAME_TABLE_HANDLE = "TABLE-HANDLE";
	public static final String DTNAME_TABLE = "TABLE";
	public static final String DTNAME_INVALID = "INVALID";
	public static final String DTNAME_CHARACTER = "CHARACTER";
	public static final String DTNAME_INTEGER = "INTEGER";
	public static final String DTNAME_DECIMAL = "DECIMAL";
	public static final String DTNAME_INT64 = "INT64";
	public static final String DTNAME_FIXCHAR = "FIXCHAR";
	public static final String DTNAME_MEMPTR = "MEMPTR";
	public static final String DTNAME_LONG_CHAR = "LONGCHAR";
	public static final String DTNAME_RAW = "RAW";
	public static final String DTNAME_FIXRAW = "FIXRAW";
	public static final String DTNAME_BIGINT = "BIGINT";
	public static final String DTNAME_SQLDYN = "SQLDYN";
	public static final String DTNAME_COMPONENT_HANDLE = "COMPONENT-HANDLE";
	public static final String DTNAME_WIDGET_HANDLE = "WIDGET-HANDLE";
	public static final String DTNAME_HANDLE = "HANDLE";
	public static final String DTNAME_LOGICAL = "LOGICAL";
	public static final String DTNAME_DATE = "DATE";
	public static final String DTNAME_DATETIME = "DATETIME";
	public static final String DTNAME_DATETIME_TZ = "DATETIME-TZ";
	public static final String DTNAME_RECID = "RECID";
	public static final String DTNAME_ROWID = "ROWID";
	public static final String DTNAME_CLASS = "Progress.Lang.Object";
	public static final String DTNAME_UNKNOWN_DATATYPE = "Unknown DataType";
	public static final String DTNAME_CLOB = "CLOB";
	public static final String DTNAME_BLOB = "BLOB";
	public static final String DTNAME_XLOB = "XLOB";
	public static final String DTNAME_LVARBINARY = "LVARBINARY";
	public static final String DTNAME_LAVARCHAR = "LVARCHAR";
	public static final String DTNAME_BYTE = "BYTE";
	public static final String DTNAME_SHORT = "SHORT";
	public static final String DTNAME_FLOAT = "FLOAT";
	public static final String DTNAME_DOUBLE = "DOUBLE";
	public static final String DTNAME_LONG = "LONG";
	public static final String DTNAME_WHND = "WHND";
	public static final String DTNAME_UNSIGNED_SHORT = "UNSIGNED-SHORT";
	public static final String DTNAME_UNSIGNED_BYTE = "UNSIGNED-BYTE";
	public static final String DTNAME_UNSIGNED_INTEGER = "UNSIGNED-INTEGER";
	public static final String DTNAME_UNSIGNED_INT64 = "UNSIGNED-INT64";
	public static final String DTNAME_SINGLE_CHARACTER = "SINGLE-CHARACTER";
	public static final String DTNAME_TIME = "TIME";
	public static final String DTNAME_CURRENCY = "CURRENCY";
	public static final String DTNAME_IUNKNOWN = "IUNKNOWN";
	public static final String DTNAME_ERROR_CODE = "ERROR-CODE";
	public static final String DTNAME_DATASET = "DATASET";
	public static final String DTNAME_DATASET_HANDLE = "DATASET-HANDLE";
	
	/** System.DateTime class name */
    public static final String SYSTEM_DATETIME_CLS = "System.DateTime";
    /** System.Decimal class name */
    public static final String SYSTEM_DECIMAL_CLS = "System.Decimal";
    /** System.String class name */
    public static final String SYSTEM_STRING_CLS = "System.String";
    /** System.Byte class name */
    public static final String SYSTEM_BYTE_CLS = "System.Byte";
    /** System.Boolean class name */
    public static final String SYSTEM_BOOLEAN_CLS = "System.Boolean";

    /** System.Int16 class name */
    public static final String SYSTEM_INT16_CLS = "System.Int16";
    /** System.Int32 class name */
    public static final String SYSTEM_INT32_CLS = "System.Int32";
    /** System.Int64 class name */
    public static final String SYSTEM_INT64_CLS = "System.Int64";

    /** System.UInt16 class name */
    public static final String SYSTEM_UINT16_CLS = "System.UInt16";
    /** System.UInt32 class name */
    public static final String SYSTEM_UINT32_CLS = "System.UInt32";
    /** System.UInt64 class name */
    public static final String SYSTEM_UINT64_CLS = "System.UInt64";

    /** System.Single class name */
    public static final String SYSTEM_SINGLE_CLS = "System.Single";
    /** System.Double class name */
    public static final String SYSTEM_DOUBLE_CLS = "System.Double";

    /** System.Object class name */
    public static final String SYSTEM_OBJECT_CLS = "System.Object";

    public static final String SYSTEM_CHAR_CLS = "System.Char";

	 /** System.Void name  */
    public static final String SYSTEM_VOID_CLS = "System.Void";

	/**
	 * Each constant is built from a display name, a second int whose meaning lies in
	 * ScalarDataType, a dtype code and a .NET System class name, with a fifth default value on a
	 * few ("", 0, 0.0 or false). They are created before the static block runs, because static
	 * initializers execute in textual order.
	 */
	public static final IDataType INVALID = new ScalarDataType(DTNAME_INVALID, -1, 0, SYSTEM_OBJECT_CLS);
	public static final IDataType CHARACTER = new ScalarDataType(DTNAME_CHARACTER, 1128, 1, SYSTEM_STRING_CLS, "");
	public static final IDataType INTEGER = new ScalarDataType(DTNAME_INTEGER, 677, 4, SYSTEM_INT32_CLS, 0);
	public static final IDataType DECIMAL = new ScalarDataType(DTNAME_DECIMAL, 676, 5, SYSTEM_DECIMAL_CLS, 0.0);
	public static final IDataType INT64 = new ScalarDataType(DTNAME_INT64, 799, 41, SYSTEM_INT64_CLS, 0);
	public static final IDataType MEMPTR = new ScalarDataType(DTNAME_MEMPTR, 13, 11, SYSTEM_OBJECT_CLS);
	public static final IDataType LONG_CHAR = new ScalarDataType(DTNAME_LONG_CHAR, 12, 39, SYSTEM_STRING_CLS, "");
	public static final IDataType RAW = new ScalarDataType(DTNAME_RAW, 697, 8, SYSTEM_OBJECT_CLS);
	/**
	 * COMPONENT_HANDLE takes "COM-HANDLE" as its name rather than DTNAME_COMPONENT_HANDLE; the
	 * static block registers both strings as keys for it.
	 */
	public static final IDataType COMPONENT_HANDLE = new ScalarDataType(DTABRV_COM_HANDLE, 11, DTYPE_COMPONENT_HANDLE, SYSTEM_OBJECT_CLS);
	public static final IDataType WIDGET_HANDLE = new ScalarDataType(DTNAME_WIDGET_HANDLE, 679, DTYPE_WIDGET_HANDLE_FLD, SYSTEM_OBJECT_CLS);
	/**
	 * HANDLE and WIDGET_HANDLE pass the same dtype code; dTypeToDataType resolves that code to
	 * HANDLE, while in intToDataType the type registered last by addToMap holds any getDType() key
	 * the two share.
	 */
	public static final IDataType HANDLE = new ScalarDataType(DTNAME_HANDLE, 14, DTYPE_WIDGET_HANDLE_FLD, SYSTEM_OBJECT_CLS);
	public static final IDataType LOGICAL = new ScalarDataType(DTNAME_LOGICAL, 778, 3, SYSTEM_BOOLEAN_CLS, false);
	public static final IDataType DATE = new ScalarDataType(DTNAME_DATE, 689, 2, SYSTEM_DATETIME_CLS);
	public static final IDataType DATETIME = new ScalarDataType(DTNAME_DATETIME, 780, 34, SYSTEM_DATETIME_CLS);
	public static final IDataType DATETIME_TZ = new ScalarDataType(DTNAME_DATETIME_TZ, 781, 40, SYSTEM_DATETIME_CLS);
	public static final IDataType RECID = new ScalarDataType(DTNAME_RECID, 993, 7, SYSTEM_OBJECT_CLS);
	public static final IDataType ROWID = new ScalarDataType(DTNAME_ROWID, 1098, 13, SYSTEM_OBJECT_CLS);
	public static final IDataType CLASS = new ScalarDataType(DTNAME_CLASS, 363, DTYPE_OBJECTFLD, SYSTEM_OBJECT_CLS);
	public static final IDataType VOID = new ScalarDataType(DTNAME_VOID, 512, 0, SYSTEM_VOID_CLS);
	public static final IDataType BYTE = new ScalarDataType(DTNAME_BYTE, 677, 21, SYSTEM_INT32_CLS);
	public static final IDataType SHORT = new ScalarDataType(DTNAME_SHORT, 677, 22, SYSTEM_INT32_CLS);
	public static final IDataType UNSIGNED_SHORT = new ScalarDataType(DTNAME_UNSIGNED_SHORT, 677, 26, SYSTEM_INT32_CLS);
	public static final IDataType UNSIGNED_BYTE = new ScalarDataType(DTNAME_UNSIGNED_BYTE, 677, 27, SYSTEM_INT32_CLS);
	public static final IDataType FLOAT = new ScalarDataType(DTNAME_FLOAT, 676, 24, SYSTEM_SINGLE_CLS);
	public static final IDataType DOUBLE = new ScalarDataType(DTNAME_DOUBLE, 676, 25, SYSTEM_DOUBLE_CLS);
	public static final IDataType CURRENCY = new ScalarDataType(DTNAME_CURRENCY, 676, 28, SYSTEM_SINGLE_CLS);
	public static final IDataType ERROR_CODE = new ScalarDataType(DTNAME_ERROR_CODE, 677, 29, SYSTEM_INT32_CLS);
	public static final IDataType IUNKNOWN = new ScalarDataType(DTNAME_IUNKNOWN, 11, 16, SYSTEM_OBJECT_CLS);
    
	public static final IDataType LONG = new ScalarDataType(DTNAME_LONG, 799, 23,
			SYSTEM_INT32_CLS);
	public static final IDataType UNSIGNED_INTEGER = new ScalarDataType(DTNAME_UNSIGNED_INTEGER, 799, 44, SYSTEM_INT64_CLS);
	public static final IDataType UNSIGNED_INT64 = new ScalarDataType(DTNAME_UNSIGNED_INT64, 676, 45, SYSTEM_SINGLE_CLS);
	public static final IDataType SINGLE_CHARACTER = new ScalarDataType(DTNAME_SINGLE_CHARACTER, 1128, 46, SYSTEM_STRING_CLS);
	
	/**
	 * TIME through SQLDYN pass -1 as second argument and are never passed to addToMap, so neither
	 * lookup table holds them; within this class only dTypeToDataType returns them.
	 */
	public static final IDataType TIME = new ScalarDataType(DTNAME_TIME, -1, 33, SYSTEM_OBJECT_CLS);
	
	public static final IDataType BLOB = new ScalarDataType(DTNAME_BLOB, -1, 18, SYSTEM_OBJECT_CLS);
	public static final IDataType CLOB = new ScalarDataType(DTNAME_CLOB, -1, 19, SYSTEM_OBJECT_CLS);
	public static final IDataType RUNTYPE = new ScalarDataType("?", -1, 48, SYSTEM_OBJECT_CLS);
	public static final IDataType FIXCHAR = new ScalarDataType(DTNAME_FIXCHAR, -1, 31, SYSTEM_OBJECT_CLS);
	public static final IDataType BIGINT = new ScalarDataType(DTNAME_BIGINT, -1, 32, SYSTEM_OBJECT_CLS);
	public static final IDataType FIXRAW = new ScalarDataType(DTNAME_FIXRAW, -1, 35, SYSTEM_OBJECT_CLS);
	public static final IDataType XLOB = new ScalarDataType(DTNAME_XLOB, -1, 20, SYSTEM_OBJECT_CLS);
	
	public static final IDataType SQLDYN = new ScalarDataType(DTNAME_SQLDYN, -1, 12, SYSTEM_OBJECT_CLS);

	public static final IDataType TABLE = new ScalarDataType(DTNAME_TABLE, 217, 15, SYSTEM_OBJECT_CLS);
	public static final IDataType DATASET = new ScalarDataType(DTNAME_DATASET, 523, 36, SYSTEM_OBJECT_CLS);
	public static final IDataType DATASET_HANDLE = new ScalarDataType(DTNAME_DATASET_HANDLE, 530, 37, SYSTEM_OBJECT_CLS);
	public static final IDataType TABLE_HANDLE = new ScalarDataType(DTNAME_TABLE_HANDLE, 529, 17, SYSTEM_OBJECT_CLS);
	
	/**
	 * UNKNOWN passes the same code, 16, as IUNKNOWN but is not registered in either table and is
	 * not returned by dTypeToDataType, where code 16 has no case and gives INVALID.
	 */
	public static final IDataType UNKNOWN = new ScalarDataType(DTNAME_UNKNOWN_DATATYPE, -1, 16, SYSTEM_VOID_CLS);
	
	/**
	 * Holds eighteen IDataType objects in a fixed order, from LOGICAL to CLASS; none of the lookup
	 * methods in this class consults it.
	 */
	public static final IDataType[] ABL_TYPE_NAMES =
		new IDataType[] {LOGICAL, CHARACTER, INTEGER, DECIMAL, INT64,
						LONG_CHAR, RAW, COMPONENT_HANDLE, HANDLE, WIDGET_HANDLE,
						DATETIME, DATE, DATETIME_TZ, RECID, ROWID, MEMPTR, VOID, CLASS};
	
	/**
	 * Must be declared above the static block: initializers run top to bottom, and addToMap would
	 * otherwise meet a null map. Both tables are written only during class initialization.
	 */
	private static final Map<String, IDataType> nameToDataType = new HashMap<String, IDataType>(128);
	/**
	 * Keyed by getDType() of each ScalarDataType passed to addToMap; types never registered, such
	 * as BLOB or TIME, have no entry unless a registered type reports the same code, so
	 * getDataTypeFromID returns null for them.
	 */
	private static final Map<Integer, IDataType> intToDataType = new HashMap<Integer, IDataType>(128);
	
	/**
	 * Registers one name key and, for ScalarDataType instances, the dtype key too; HashMap.put
	 * overwrites, so a repeated name or code keeps the last type given for it.
	 */
	private static void addToMap (String str, IDataType dt) {
		nameToDataType.put(str, dt);
		if (dt instanceof ScalarDataType)
			intToDataType.put(((ScalarDataType) dt).getDType(), dt);
	}
	
	static{
		addToMap(DTNAME_CHARACTER,			CHARACTER);
		addToMap(DTABRV_CHARACTER,			CHARACTER);
		addToMap(DTNAME_INTEGER,			INTEGER);
		addToMap(DTNAME_BYTE, 				BYTE);
		addToMap(DTNAME_SHORT, 				SHORT);
		addToMap(DTNAME_DECIMAL,			DECIMAL);
		addToMap(DTABRV_DECIMAL,			DECIMAL);
		addToMap(DTNAME_FLOAT, 				FLOAT);
		addToMap(DTNAME_DOUBLE, 			DOUBLE);
		addToMap(DTNAME_INT64,				INT64);
		addToMap(DTNAME_LONG, 				LONG);
		addToMap(DTNAME_MEMPTR,				MEMPTR);
		addToMap(DTNAME_LONG_CHAR,			LONG_CHAR);
		addToMap(DTABRV_LONGCHAR,			LONG_CHAR);
		addToMap(DTNAME_RAW, 				RAW);
		addToMap(DTNAME_COMPONENT_HANDLE,	COMPONENT_HANDLE);
		addToMap(DTNAME_WIDGET_HANDLE,		WIDGET_HANDLE);
		addToMap(DTABRV_WIDGET_HANDLE,		WIDGET_HANDLE);
		addToMap(DTNAME_WHND,				WIDGET_HANDLE);
		addToMap(DTNAME_HANDLE,				HANDLE);
		addToMap(DTNAME_TABLE_HANDLE,		TABLE_HANDLE);
		addToMap(DTNAME_TABLE,				TABLE);

		
		// Every prefix from the abbreviation up to the full name
		for (int i = DTABRV_LOGICAL.length(); i <= DTNAME_LOGICAL.length(); i++)
			addToMap(DTNAME_LOGICAL.substring(0, i), LOGICAL);
		// As with LOGICAL above, where lengths 1 to 7 add "L", "LO" up to "LOGICAL", this adds
		// seven keys from "I" to "INTEGER"; "INT64" and "IUNKNOWN" keep their own entries because
		// keys match exactly.
		for (int i = DTABRV_INTEGER.length(); i <= DTNAME_INTEGER.length(); i++)
			addToMap(DTNAME_INTEGER.substring(0, i), INTEGER);
		for (int i = DTABRV_CHARACTER.length(); i <= DTNAME_CHARACTER.length(); i++)
			addToMap(DTNAME_CHARACTER.substring(0, i), CHARACTER);
		// DATE starts at two characters, giving "DA", "DAT" and "DATE"; DATETIME and DATETIME-TZ
		// are registered only as whole names, so "DATET" finds nothing.
		for (int i = DTABRV_DATE.length(); i <= DTNAME_DATE.length(); i++)
			addToMap(DTNAME_DATE.substring(0, i), DATE);
		for (int i = DTABRV_DECIMAL.length(); i <= DTNAME_DECIMAL.length(); i++)
			addToMap(DTNAME_DECIMAL.substring(0, i), DECIMAL);
		// Lengths 4 through 13 give ten keys, from "WIDG" through "WIDGET-" to "WIDGET-HANDLE".
		// This loop re-registers WIDGET_HANDLE after HANDLE, so if both report the same
		// getDType(), intToDataType ends up holding WIDGET_HANDLE for it.
		for (int i = DTABRV_WIDGET_HANDLE.length(); i <= DTNAME_WIDGET_HANDLE.length(); i++)
			addToMap(DTNAME_WIDGET_HANDLE.substring(0, i), WIDGET_HANDLE);
		for (int i = DTABRV_RAW.length(); i <= DTNAME_RAW.length(); i++)
			addToMap(DTNAME_RAW.substring(0, i), RAW);
		for (int i = DTABRV_ROWID.length(); i <= DTNAME_ROWID.length(); i++)
			addToMap(DTNAME_ROWID.substring(0, i), ROWID);
		for (int i = DTABRV_RECID.length(); i <= DTNAME_RECID.length(); i++)
			addToMap(DTNAME_RECID.substring(0, i), RECID);
		// Starts at six characters ("LONGCH"), so the shorter "LONG" keeps its entry for the LONG
		// type.
		for (int i = DTABRV_LONGCHAR.length(); i <= DTNAME_LONG_CHAR.length(); i++)
			addToMap(DTNAME_LONG_CHAR.substring(0, i), LONG_CHAR);
		for (int i = DTABRV_MEMPTR.length(); i <= DTNAME_MEMPTR.length(); i++)
			addToMap(DTNAME_MEMPTR.substring(0, i), MEMPTR);
		
		addToMap(DTABRV_COM_HANDLE,			COMPONENT_HANDLE);
		addToMap(DTNAME_DATE,				DATE);
		addToMap(DTNAME_DATETIME,			DATETIME);
		addToMap(DTNAME_DATETIME_TZ,		DATETIME_TZ);
		addToMap(DTNAME_RECID,				RECID);
		addToMap(DTNAME_ROWID,				ROWID);
		addToMap(DTNAME_VOID,				VOID);
		addToMap(DTNAME_CLASS,				CLASS);
		addToMap(DTNAME_UNSIGNED_SHORT,		UNSIGNED_SHORT);
		addToMap(DTNAME_UNSIGNED_BYTE,		UNSIGNED_BYTE);
		addToMap(DTNAME_UNSIGNED_INTEGER,   UNSIGNED_INTEGER);
		addToMap(DTNAME_UNSIGNED_INT64,     UNSIGNED_INT64);
		addToMap(DTNAME_SINGLE_CHARACTER,	SINGLE_CHARACTER);
		// These repeat earlier calls with identical name and type (LONG, BYTE, SHORT, FLOAT,
		// DOUBLE), so both tables stay as they were.
		addToMap(DTNAME_LONG,				LONG);
		addToMap(DTNAME_BYTE,				BYTE);
		addToMap(DTNAME_SHORT,				SHORT);
		addToMap(DTNAME_FLOAT,				FLOAT);
		addToMap(DTNAME_DOUBLE,				DOUBLE);
		addToMap(DTNAME_ERROR_CODE,			ERROR_CODE);
		addToMap(DTNAME_CURRENCY,			CURRENCY);
		addToMap(DTNAME_IUNKNOWN,			IUNKNOWN);
		addToMap(DTNAME_DATASET_HANDLE,     DATASET_HANDLE);
		addToMap(DTNAME_DATASET,			DATASET);
	}
	
	/**
	 * Upper-cases the argument before an exact lookup, so "log", "Lo" and "LOGICAL" all yield
	 * LOGICAL, while "D" or any name not registered above yields null; null input also yields null
	 * rather than throwing.
	 */
	public static IDataType getDataType(String scalarTypeName){
		if (scalarTypeName == null) return null;
		return nameToDataType.get(scalarTypeName.toUpperCase());
	}
	
	/**
	 * Reads the table filled by addToMap, not the switch in dTypeToDataType, so the two can
	 * differ: an unregistered code returns null here where dTypeToDataType returns INVALID.
	 */
	public static IDataType getDataTypeFromID(int id){
		return intToDataType.get(id);
	}

	/**
	 * Keys are held weakly, so an entry can vanish once the caller's name string is otherwise
	 * unreachable, and a later call simply rebuilds the type. Lookups compare strings exactly, so
	 * "integer" and "INTEGER" are cached separately.
	 */
	private static final WeakHashMap<String, IDataType> DATA_TYPE_CACHE = new WeakHashMap<String, IDataType>(100);

    /**
     * Returns null for null or empty input; otherwise a cached result is returned, or the name is
     * parsed by its content and the non-null result cached. On the plain path the result is a new
     * DataType, never one of the constants above, so even "INTEGER" gives an object that is not ==
     * INTEGER.
     */
    public static IDataType createDataType(String dataTypeName){
        if ((dataTypeName == null) || (dataTypeName.length() == 0)) return null;
        IDataType dataType = DATA_TYPE_CACHE.get(dataTypeName);
        if (dataType != null) return dataType;
        // The "[[" test comes first, so a name containing both "[[" and '<' takes the .NET parser.
        if (dataTypeName.indexOf("[[")!= -1){
            dataType = OTMUtil.parseDotNetTypeName(dataTypeName);
        } else if ((dataTypeName.indexOf('<') != -1) || (dataTypeName.indexOf('+') != -1)){
            dataType = OTMUtil.parseABLTypeName(dataTypeName);
            DATA_TYPE_CACHE.put(dataTypeName, dataType);
        } else {      //assume just a scalar type
            // Any other name, including registered ones such as "INTEGER", becomes a fresh
            // DataType; new never yields null, so this path is always cached below.
            dataType = new DataType(dataTypeName);
        }
        // A null parser result is not cached by this put, so a name that fails to parse is parsed
        // again on each call.
        if (dataType != null){
            DATA_TYPE_CACHE.put(dataTypeName, dataType);
        }
        return dataType;
    }

	/**
	 * 0 means no extent and gives ""; -1 gives "[]"; any other value is printed inside brackets,
	 * e.g. 5 gives "[5]".
	 */
	public static String getExtentString(int extent){
		if (extent == 0) return "";
		return "[" + (extent == -1 ? "" : extent) + "]";
	}
	
	/**
	 * Maps a dtype code through a fixed switch. Codes with no case, such as 6, 9, 16, 38, 45, 47,
	 * 49 and 50, or anything outside 0 to 50, return INVALID, never null.
	 */
	public static IDataType dTypeToDataType(int rcodeConstant){
		switch (rcodeConstant) {
		case DTYPE_VOID:
			return VOID;
		case DTYPE_CHRFLD:
			return CHARACTER;
		case DTYPE_DATEFLD:
			return DATE;
		case DTYPE_BOOLFLD:
			return LOGICAL;
		case DTYPE_INTEGER_FLD:
			return INTEGER;
		case DTYPE_DECIMAL_FLD:
			return DECIMAL;
		case DTYPE_RECID_FLD:
			return RECID;
		case DTYPE_RAW_FLD:
			return RAW;
		// Code 10 is shared by HANDLE and WIDGET_HANDLE; this switch picks HANDLE.
		case DTYPE_WIDGET_HANDLE_FLD:
			return HANDLE;
		case DTYPE_MEMPTR_FLD:
			return MEMPTR;
		case DTYPE_SQLDYNPRM:
			return SQLDYN;
		case DTYPE_ROWID_FLD:
			return ROWID;
		case DTYPE_COMPONENT_HANDLE:
			return COMPONENT_HANDLE;
		case DTYPE_TEMP_TABLE:
			return TABLE;
		case DTYPE_TEMP_TABLE_HANDLE:
			return TABLE_HANDLE;
		case DTYPE_BLOB_FLD:
			return BLOB;
		case DTYPE_CLOB_FLD:
			return CLOB;
		case DTYPE_XLOB_FLD:
			return XLOB;
		case DTYPE_BYTE_FLD:
			return BYTE;
		case DTYPE_SHORT_FLD:
			return SHORT;
		case DTYPE_LONG_FLD:
			return LONG;
		case DTYPE_FLOAT_FLD:
			return FLOAT;
		case DTYPE_DOUBLE_FLD:
			return DOUBLE;
		case DTYPE_UNSIGNED_SHORT_FLD:
			return UNSIGNED_SHORT;
		case DTYPE_UNSIGNED_BYTE_FLD:
			return UNSIGNED_BYTE;
		case DTYPE_CURRENCY_FLD:
			return CURRENCY;
		case DTYPE_ERROR_CODE_FLD:
			return ERROR_CODE;
		// Code 30 maps to IUNKNOWN, whose dtype argument is 16, so the code does not survive a
		// round trip.
		case DTYPE_IUNKNOWNFLD:
			return IUNKNOWN;
		case DTYPE_FIXCHAR_FLD:
			return FIXCHAR;
		case DTYPE_BIGINT_FLD:
			return BIGINT;
		case DTYPE_TIME_FLD:
			return TIME;
		case DTYPE_DATETIME_FLD:
			return DATETIME;
		case DTYPE_FIXRAW_FLD:
			return FIXRAW;
		case DTYPE_DATASET:
			return DATASET;
		case DTYPE_DATASET_HANDLE:
			return DATASET_HANDLE;
		case DTYPE_LONGCHR_FLD:
			return LONG_CHAR;
		case DTYPE_DATETIME_TZFLD:
			return DATETIME_TZ;
		case DTYPE_INT64:
			return INT64;
		case DTYPE_OBJECTFLD:
			return CLASS;
		// DTYPE_UNSIGNED_LONG (43) yields UNSIGNED_INT64, whose own code argument is 45, while
		// DTYPE_UNSIGNED_INT64 (45) has no case and yields INVALID.
		case DTYPE_UNSIGNED_LONG:
			return UNSIGNED_INT64;
		case DTYPE_UNSIGNED_INTEGER:
			return UNSIGNED_INTEGER;
		case DTYPE_SINGLE_CHARACTER:
			return SINGLE_CHARACTER;
		case DTYPE_RUNTYPE:
			return RUNTYPE;
		default:
			return INVALID;
		}
	}
	
	/**
	 * True only when getDataType resolves the name, ignoring case and accepting abbreviations and
	 * prefixes, and that type reports isScalar(); null, empty or unregistered names such as
	 * "DATETIME-T" give false.
	 */
	public static boolean isABLPrimitive(String typeName){
		IDataType dataType = getDataType(typeName);
		if ((dataType != null) && dataType.isScalar()) return true;
		return false;
	}
}
