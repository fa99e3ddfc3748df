/*
 * Central registry of ABL data types. It holds integer DType codes, full and abbreviated type-name
 * strings, .NET class names, and one shared IDataType instance per type built from those
 * constants. The static initializer fills two lookup maps through addToMap: one from upper-case
 * names and abbreviation prefixes to instances, and one from DType codes to instances. getDataType
 * and getDataTypeFromID read those maps, while dTypeToDataType answers the code-to-type question
 * through a fixed switch instead. createDataType builds other types on demand, parsing generic and
 * .NET names through OTMUtil and memoizing results in a weak cache. The two maps are written only
 * during class initialization and only read afterwards.
 */
package com.daltelin.core.metadata;

import com.daltelin.core.metadata.impl.DataType;
import com.daltelin.core.otm.OTMUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 
 * Class that contains constants for the allowed data types in ABL,
 *  and utilities for mapping between full and abbreviated data type names and DType ints.
 *
 */
public class DataTypes
{

    /**
     * DType codes run from 0 to 50 and are distinct except here: DTYPE_VOID and DTYPE_INVALID_FLD
     * both equal 0, so a code of 0 cannot tell them apart and dTypeToDataType maps it to VOID.
     */
    public final static int DTYPE_VOID = 0;
    public final static int DTYPE_INVALID_FLD = 0;
    public final static int DTYPE_CHRFLD = 1;
    public final static int DTYPE_DATEFLD = 2;
    public final static int DTYPE_BOOLFLD = 3;
    public final static int DTYPE_INTEGER_FLD = 4;
    public final static int DTYPE_DECIMAL_FLD = 5;
    public final static int DTYPE_FLTFLD = 6;
    public final static int DTYPE_RECID_FLD = 7;
    public final static int DTYPE_RAW_FLD = 8;
    public final static int DTYPE_IMGFLD = 9;
    public final static int DTYPE_WIDGET_HANDLE_FLD = 10;
    public final static int DTYPE_MEMPTR_FLD = 11;
    public final static int DTYPE_SQLDYNPRM = 12;
    public final static int DTYPE_ROWID_FLD = 13;
    public static final int DTYPE_COMPONENT_HANDLE = 14;
    public static final int DTYPE_TEMP_TABLE = 15;
    /**
     * Used as the DType of both UNKNOWN and IUNKNOWN; dTypeToDataType has no case for this value
     * and returns INVALID for it.
     */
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
    public final static int DTYPE_LONGCHR_FLD = 39;
    public static final int DTYPE_DATETIME_TZFLD = 40;
    public static final int DTYPE_INT64 = 41;
    public static final int DTYPE_OBJECTFLD = 42;
    /**
     * dTypeToDataType returns UNSIGNED_INT64 for this code.
     */
    public static final int DTYPE_UNSIGNED_LONG = 43;
    public static final int DTYPE_UNSIGNED_INTEGER = 44;
    /**
     * No case in dTypeToDataType handles this value, so it maps to INVALID there.
     */
    public static final int DTYPE_UNSIGNED_INT64 = 45;
    public static final int DTYPE_SINGLE_CHARACTER = 46;
    public static final int DTYPE_ABLARRAY = 47;
    public static final int DTYPE_RUNTYPE = 48; // "?"
    public static final int DTYPE_VOIDMETHOD = 49;
    public static final int DTYPE_EVENT_FIELD = 50;
    
    /**
     * Shortest accepted spelling for each type. Every abbreviation except DTABRV_COM_HANDLE starts
     * a prefix range in the static block, which registers each prefix of the full name from this
     * length upward, so these lengths decide how short a written type name may be.
     */
    public final static String DTABRV_DECIMAL   = "DE";
    public final static String DTABRV_DATE      = "DA";
    public final static String DTABRV_LONGCHAR  = "LONGCH";
    public final static String DTABRV_INTEGER   = "I";
    public final static String DTABRV_CHARACTER = "C";
    public final static String DTABRV_LOGICAL   = "L";
    public final static String DTABRV_ROWID     = "ROW";
    public final static String DTABRV_WIDGET_HANDLE  = "WIDG";    
    public final static String DTABRV_RECID     = "RE";    
    public final static String DTABRV_RAW       = "RA";
    public final static String DTABRV_MEMPTR    = "M";
    /**
     * Registered only as one whole key, not as a prefix range, and also used as the name of the
     * COMPONENT_HANDLE instance.
     */
    public final static String DTABRV_COM_HANDLE = "COM-HANDLE";
    
    // The string constants
    public final static String DTNAME_VOID      = "VOID";
    /**
     * Full type names serve as map keys, as instance names, and as the end point of each prefix
     * range in the static block.
     */
    public final static String DTNAME_TABLE_HANDLE = "TABLE-HANDLE";
    public final static String DTNAME_TABLE     = "TABLE";
    public final static String DTNAME_INVALID   = "INVALID";  
    public final static String DTNAME_CHARACTER = "CHARACTER";
    public final static String DTNAME_INTEGER   = "INTEGER";
    public final static String DTNAME_DECIMAL   = "DECIMAL";
    public final static String DTNAME_INT64     = "INT64";
    public final static String DTNAME_FIXCHAR   = "FIXCHAR";
    public final static String DTNAME_MEMPTR    = "MEMPTR";
    public final static String DTNAME_LONG_CHAR = "LONGCHAR";
    public final static String DTNAME_RAW       = "RAW";  
    public final static String DTNAME_FIXRAW    = "FIXRAW";  
    public final static String DTNAME_BIGINT    = "BIGINT";
    public final static String DTNAME_SQLDYN    = "SQLDYN";
    
    public static final String DTNAME_COMPONENT_HANDLE = "COMPONENT-HANDLE";    
    public final static String DTNAME_WIDGET_HANDLE = "WIDGET-HANDLE";
    public final static String DTNAME_HANDLE        = "HANDLE";
    public final static String DTNAME_LOGICAL  = "LOGICAL";
    public final static String DTNAME_DATE     = "DATE";
    public final static String DTNAME_DATETIME = "DATETIME";
    public final static String DTNAME_DATETIME_TZ     = "DATETIME-TZ";    
    public final static String DTNAME_RECID    = "RECID";
    public final static String DTNAME_ROWID    = "ROWID";
    /**
     * Unlike the other names this is a dotted, mixed-case class name; it names the CLASS instance
     * and is registered as a key exactly as written.
     */
    public final static String DTNAME_CLASS    = "Progress.Lang.Object";
    public final static String DTNAME_UNKNOWN_DATATYPE  = "Unknown DataType";
    public final static String DTNAME_CLOB = "CLOB";
    public final static String DTNAME_BLOB = "BLOB";
    public final static String DTNAME_XLOB = "XLOB";
    public final static String DTNAME_LVARBINARY = "LVARBINARY";
    public final static String DTNAME_LAVARCHAR = "LVARCHAR";
    
    public static final String DTNAME_BYTE = "BYTE";
    public static final String DTNAME_SHORT = "SHORT";
    public static final String DTNAME_FLOAT = "FLOAT";
    public static final String DTNAME_DOUBLE = "DOUBLE";
    public static final String DTNAME_LONG = "LONG";
    
    /**
     * Extra alias registered for WIDGET_HANDLE; no instance carries this name.
     */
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
    
    /**
     * .NET class names are passed as the fourth ScalarDataType argument, and several instances
     * share one; for example INTEGER, BYTE, SHORT, UNSIGNED_SHORT, UNSIGNED_BYTE, ERROR_CODE and
     * LONG all use System.Int32.
     */
    public final static String SYSTEM_DATETIME_CLS = "System.DateTime";
    public final static String SYSTEM_DECIMAL_CLS  = "System.Decimal";
    public final static String SYSTEM_STRING_CLS   = "System.String";
    public final static String SYSTEM_BYTE_CLS = "System.Byte";
    public final static String SYSTEM_BOOLEAN_CLS  = "System.Boolean";
    
    public final static String SYSTEM_INT16_CLS  = "System.Int16";
    public final static String SYSTEM_INT32_CLS  = "System.Int32";
    public final static String SYSTEM_INT64_CLS  = "System.Int64";
    public final static String SYSTEM_UINT16_CLS  = "System.UInt16";
    public final static String SYSTEM_UINT32_CLS  = "System.UInt32";
    public final static String SYSTEM_UINT64_CLS  = "System.UInt64";
    
    public final static String SYSTEM_SINGLE_CLS   = "System.Single";
    public final static String SYSTEM_DOUBLE_CLS  ="System.Double";
    public final static String SYSTEM_OBJECT_CLS  ="System.Object";
    public final static String SYSTEM_CHAR_CLS  ="System.Char";
    public final static String SYSTEM_VOID_CLS  ="System.Void";

    
    /**
     * Each shared instance takes a name, an integer passed through unchanged, a DType code and a
     * .NET class name, plus an optional initial value as a fifth argument. The second argument
     * repeats across types (INTEGER, BYTE and SHORT all pass 674), so lookups here use the strings
     * given to addToMap and getDType() instead. INVALID is never registered and is what
     * dTypeToDataType returns for codes without a case.
     */
    public static final IDataType INVALID = new ScalarDataType(DataTypes.DTNAME_INVALID, -1, DataTypes.DTYPE_INVALID_FLD, SYSTEM_OBJECT_CLS);
    public static final IDataType CHARACTER = new ScalarDataType(DataTypes.DTNAME_CHARACTER, 1124, DataTypes.DTYPE_CHRFLD, SYSTEM_STRING_CLS, ""); // empty string is default initial value for char
    public static final IDataType INTEGER = new ScalarDataType(DataTypes.DTNAME_INTEGER, 674, DataTypes.DTYPE_INTEGER_FLD, SYSTEM_INT32_CLS, 0);
    public static final IDataType DECIMAL = new ScalarDataType(DataTypes.DTNAME_DECIMAL, 673, DataTypes.DTYPE_DECIMAL_FLD, SYSTEM_DECIMAL_CLS, 0.0);
    public static final IDataType INT64 = new ScalarDataType(DataTypes.DTNAME_INT64, 796, DataTypes.DTYPE_INT64, SYSTEM_INT64_CLS, 0);
    public static final IDataType MEMPTR = new ScalarDataType(DataTypes.DTNAME_MEMPTR, 13, DataTypes.DTYPE_MEMPTR_FLD, SYSTEM_OBJECT_CLS);
    public static final IDataType LONG_CHAR = new ScalarDataType(DataTypes.DTNAME_LONG_CHAR, 12, DataTypes.DTYPE_LONGCHR_FLD, SYSTEM_STRING_CLS, "");
    public static final IDataType RAW = new ScalarDataType(DataTypes.DTNAME_RAW, 694, DataTypes.DTYPE_RAW_FLD, SYSTEM_OBJECT_CLS);
    /**
     * Named with the abbreviation COM-HANDLE rather than DTNAME_COMPONENT_HANDLE; both strings are
     * registered as keys for it.
     */
    public static final IDataType COMPONENT_HANDLE = new ScalarDataType(DataTypes.DTABRV_COM_HANDLE, 11, DataTypes.DTYPE_COMPONENT_HANDLE, SYSTEM_OBJECT_CLS);
    public static final IDataType WIDGET_HANDLE = new ScalarDataType(DataTypes.DTNAME_WIDGET_HANDLE, 676, DataTypes.DTYPE_WIDGET_HANDLE_FLD, SYSTEM_OBJECT_CLS);
    /**
     * Shares DTYPE_WIDGET_HANDLE_FLD (10) with WIDGET_HANDLE. dTypeToDataType returns HANDLE for
     * 10, but the WIDGET-HANDLE prefix loop runs after HANDLE is registered, so
     * getDataTypeFromID(10) returns WIDGET_HANDLE.
     */
    public static final IDataType HANDLE = new ScalarDataType(DataTypes.DTNAME_HANDLE, 14, DataTypes.DTYPE_WIDGET_HANDLE_FLD, SYSTEM_OBJECT_CLS);
    public static final IDataType LOGICAL = new ScalarDataType(DataTypes.DTNAME_LOGICAL, 775, DataTypes.DTYPE_BOOLFLD, SYSTEM_BOOLEAN_CLS, false);
    public static final IDataType DATE = new ScalarDataType(DataTypes.DTNAME_DATE, 686, DataTypes.DTYPE_DATEFLD, SYSTEM_DATETIME_CLS);
    public static final IDataType DATETIME = new ScalarDataType(DataTypes.DTNAME_DATETIME, 777, DataTypes.DTYPE_DATETIME_FLD, SYSTEM_DATETIME_CLS);
    public static final IDataType DATETIME_TZ = new ScalarDataType(DataTypes.DTNAME_DATETIME_TZ, 778, DataTypes.DTYPE_DATETIME_TZFLD, SYSTEM_DATETIME_CLS);
    public static final IDataType RECID = new ScalarDataType(DataTypes.DTNAME_RECID, 989, DataTypes.DTYPE_RECID_FLD, SYSTEM_OBJECT_CLS);
    public static final IDataType ROWID = new ScalarDataType(DataTypes.DTNAME_ROWID, 1094, DataTypes.DTYPE_ROWID_FLD, SYSTEM_OBJECT_CLS);
    public static final IDataType CLASS = new ScalarDataType(DataTypes.DTNAME_CLASS, 363, DataTypes.DTYPE_OBJECTFLD, SYSTEM_OBJECT_CLS);
    public static final IDataType VOID = new ScalarDataType(DataTypes.DTNAME_VOID, 510, DataTypes.DTYPE_VOID, SYSTEM_VOID_CLS);
    /**
     * BYTE and the instances below it are built without the initial-value argument that INTEGER,
     * DECIMAL and LOGICAL receive.
     */
    public static final IDataType BYTE = new ScalarDataType(DataTypes.DTNAME_BYTE, 674, DataTypes.DTYPE_BYTE_FLD, SYSTEM_INT32_CLS);
    public static final IDataType SHORT = new ScalarDataType(DataTypes.DTNAME_SHORT, 674, DataTypes.DTYPE_SHORT_FLD, SYSTEM_INT32_CLS);
    public static final IDataType UNSIGNED_SHORT = new ScalarDataType(DataTypes.DTNAME_UNSIGNED_SHORT, 674, DataTypes.DTYPE_UNSIGNED_SHORT_FLD, SYSTEM_INT32_CLS);
    public static final IDataType UNSIGNED_BYTE = new ScalarDataType(DataTypes.DTNAME_UNSIGNED_BYTE, 674, DataTypes.DTYPE_UNSIGNED_BYTE_FLD, SYSTEM_INT32_CLS);
    public static final IDataType FLOAT = new ScalarDataType(DataTypes.DTNAME_FLOAT, 673, DataTypes.DTYPE_FLOAT_FLD, SYSTEM_SINGLE_CLS);
    public static final IDataType DOUBLE = new ScalarDataType(DataTypes.DTNAME_DOUBLE, 673, DataTypes.DTYPE_DOUBLE_FLD, SYSTEM_DOUBLE_CLS);
    public static final IDataType CURRENCY = new ScalarDataType(DataTypes.DTNAME_CURRENCY, 673, DataTypes.DTYPE_CURRENCY_FLD, SYSTEM_SINGLE_CLS);
    public static final IDataType ERROR_CODE = new ScalarDataType(DataTypes.DTNAME_ERROR_CODE, 674, DataTypes.DTYPE_ERROR_CODE_FLD, SYSTEM_INT32_CLS);
    /**
     * Built with DTYPE_UNKNOWNFLD, the same code UNKNOWN uses, while dTypeToDataType reaches it
     * through DTYPE_IUNKNOWNFLD.
     */
    public static final IDataType IUNKNOWN = new ScalarDataType(DataTypes.DTNAME_IUNKNOWN, 11, DataTypes.DTYPE_UNKNOWNFLD, SYSTEM_OBJECT_CLS);
    public static final IDataType LONG = new ScalarDataType(DataTypes.DTNAME_LONG, 796, DataTypes.DTYPE_LONG_FLD, SYSTEM_INT32_CLS);    
    public static final IDataType UNSIGNED_INTEGER = new ScalarDataType(DataTypes.DTNAME_UNSIGNED_INTEGER, 796, DataTypes.DTYPE_UNSIGNED_INTEGER, SYSTEM_INT64_CLS);
    public static final IDataType UNSIGNED_INT64 = new ScalarDataType(DataTypes.DTNAME_UNSIGNED_INT64, 673, DataTypes.DTYPE_UNSIGNED_INT64, SYSTEM_SINGLE_CLS);
    public static final IDataType SINGLE_CHARACTER = new ScalarDataType(DataTypes.DTNAME_SINGLE_CHARACTER, 1124, DataTypes.DTYPE_SINGLE_CHARACTER, SYSTEM_STRING_CLS);
    /**
     * TIME through SQLDYN are never passed to addToMap, so neither map holds them and getDataType
     * returns null for their names; dTypeToDataType is the only method here that returns them.
     */
    public static final IDataType TIME = new ScalarDataType(DataTypes.DTNAME_TIME, -1, DataTypes.DTYPE_TIME_FLD, SYSTEM_OBJECT_CLS);    
    public static final IDataType BLOB = new ScalarDataType(DataTypes.DTNAME_BLOB, -1, DataTypes.DTYPE_BLOB_FLD, SYSTEM_OBJECT_CLS);    
    public static final IDataType CLOB = new ScalarDataType(DataTypes.DTNAME_CLOB, -1, DataTypes.DTYPE_CLOB_FLD, SYSTEM_OBJECT_CLS);
    public static final IDataType RUNTYPE = new ScalarDataType("?", -1, DataTypes.DTYPE_RUNTYPE, SYSTEM_OBJECT_CLS);
    public static final IDataType FIXCHAR = new ScalarDataType(DataTypes.DTNAME_FIXCHAR, -1, DataTypes.DTYPE_FIXCHAR_FLD, SYSTEM_OBJECT_CLS);
    public static final IDataType BIGINT = new ScalarDataType(DataTypes.DTNAME_BIGINT, -1, DataTypes.DTYPE_BIGINT_FLD, SYSTEM_OBJECT_CLS);
    public static final IDataType FIXRAW = new ScalarDataType(DataTypes.DTNAME_FIXRAW, -1, DataTypes.DTYPE_FIXRAW_FLD, SYSTEM_OBJECT_CLS);
    public static final IDataType XLOB = new ScalarDataType(DataTypes.DTNAME_XLOB, -1, DataTypes.DTYPE_XLOB_FLD, SYSTEM_OBJECT_CLS);
    public static final IDataType SQLDYN = new ScalarDataType(DataTypes.DTNAME_SQLDYN, -1, DataTypes.DTYPE_SQLDYNPRM, SYSTEM_OBJECT_CLS);
    
    /**
     * The table and dataset types are registered by full name only, with no prefix ranges.
     */
    public static final IDataType TABLE = new ScalarDataType(DataTypes.DTNAME_TABLE, 217, DataTypes.DTYPE_TEMP_TABLE, SYSTEM_OBJECT_CLS);
    public static final IDataType DATASET = new ScalarDataType(DataTypes.DTNAME_DATASET, 520, DataTypes.DTYPE_DATASET, SYSTEM_OBJECT_CLS);
    public static final IDataType DATASET_HANDLE = new ScalarDataType(DataTypes.DTNAME_DATASET_HANDLE, 527, DataTypes.DTYPE_DATASET_HANDLE, SYSTEM_OBJECT_CLS);
    public static final IDataType TABLE_HANDLE = new ScalarDataType(DataTypes.DTNAME_TABLE_HANDLE, 526, DataTypes.DTYPE_TEMP_TABLE_HANDLE, SYSTEM_OBJECT_CLS);
    
    /**
     * Neither registered nor returned by dTypeToDataType, which has no case for its code, so it is
     * reached only through this field.
     */
    public static final IDataType UNKNOWN = new ScalarDataType(DataTypes.DTNAME_UNKNOWN_DATATYPE, -1, DataTypes.DTYPE_UNKNOWNFLD, SYSTEM_VOID_CLS);    

    /**
     * Holds 18 IDataType instances rather than strings, in a fixed order starting with LOGICAL; no
     * method in this class reads it.
     */
    public static final IDataType[] ABL_TYPE_NAMES = { LOGICAL,
        CHARACTER, INTEGER, DECIMAL, INT64, LONG_CHAR, RAW, COMPONENT_HANDLE, HANDLE, 
        WIDGET_HANDLE, DATETIME, DATE, DATETIME_TZ, RECID, ROWID, MEMPTR, VOID, CLASS };
    
    
    /**
     * Keys are upper-case names, abbreviations and every prefix between them, plus the mixed-case
     * DTNAME_CLASS; only addToMap writes to it, during static initialization.
     */
    private static final Map<String, IDataType> nameToDataType = new HashMap<String, IDataType>(128);
    /**
     * Keyed by each registered instance's getDType(); when several registered instances share a
     * code, the last one passed to addToMap wins.
     */
    private static final Map<Integer, IDataType> intToDataType = new HashMap<Integer, IDataType>(128);

    /**
     * Memoizes createDataType results by exact, case-sensitive name. Because this is a
     * WeakHashMap, an entry can vanish once its key string is no longer strongly reachable; the
     * type is then rebuilt on the next call, so two calls with equal names may return different
     * instances.
     */
    private static final WeakHashMap<String, IDataType> DATA_TYPE_CACHE;
    
    /**
     * Static initializers run in textual order, so this block sees the instances and both maps
     * above already built; moving it above them would hand addToMap null maps or null instances.
     */
    static
    {
        // Some keys added here are added again by the prefix loops below, for example "C" and
        // "DE". Re-putting a key with the same instance leaves the result unchanged.
        addToMap(DTNAME_CHARACTER, CHARACTER);
        addToMap(DTABRV_CHARACTER, CHARACTER);
        addToMap(DTNAME_INTEGER, INTEGER);
        addToMap(DTNAME_BYTE, BYTE);
        addToMap(DTNAME_SHORT, SHORT);
        addToMap(DTNAME_DECIMAL, DECIMAL);
        addToMap(DTABRV_DECIMAL, DECIMAL);
        addToMap(DTNAME_FLOAT, FLOAT);
        addToMap(DTNAME_DOUBLE, DOUBLE);
        addToMap(DTNAME_INT64, INT64);
        addToMap(DTNAME_LONG, LONG);
        addToMap(DTNAME_MEMPTR, MEMPTR);
        addToMap(DTNAME_LONG_CHAR, LONG_CHAR);
        addToMap(DTABRV_LONGCHAR, LONG_CHAR);
        addToMap(DTNAME_RAW, RAW);
        addToMap(DTNAME_COMPONENT_HANDLE, COMPONENT_HANDLE);
        addToMap(DTNAME_WIDGET_HANDLE, WIDGET_HANDLE);
        addToMap(DTABRV_WIDGET_HANDLE, WIDGET_HANDLE);
        addToMap(DTNAME_WHND, WIDGET_HANDLE);
        addToMap(DTNAME_HANDLE, HANDLE);
        
        addToMap(DTNAME_TABLE_HANDLE, TABLE_HANDLE);
        addToMap(DTNAME_TABLE, TABLE);
        

        // register every prefix from the shortest allowed abbreviation up to the full name
        for (int i = DTABRV_LOGICAL.length(); i <= DataTypes.DTNAME_LOGICAL.length(); i++)
            addToMap(DataTypes.DTNAME_LOGICAL.substring(0, i), LOGICAL);
        // Starts at length 1, so "I", "IN", "INT" and so on up to "INTEGER" all map to INTEGER.
        // "INT64" stays with INT64 because no prefix of INTEGER equals it.
        for (int i = DTABRV_INTEGER.length(); i <= DataTypes.DTNAME_INTEGER
                .length(); i++)
            addToMap(DataTypes.DTNAME_INTEGER.substring(0, i), INTEGER);
        // Registers nine keys, from "C" to "CHARACTER".
        for (int i = DTABRV_CHARACTER.length(); i <= DTNAME_CHARACTER.length(); i++)
            addToMap(DTNAME_CHARACTER.substring(0, i), CHARACTER);
        // Starts at "DA", so "D" alone is not a key, and the range stops at "DATE", leaving
        // "DATETIME" to its own entry.
        for (int i = DTABRV_DATE.length(); i <= DTNAME_DATE.length(); i++)
            addToMap(DTNAME_DATE.substring(0, i), DATE);
        for (int i = DTABRV_DECIMAL.length(); i <= DTNAME_DECIMAL.length(); i++)
            addToMap(DTNAME_DECIMAL.substring(0, i), DECIMAL);
        // Registers "WIDG", "WIDGE", "WIDGET", "WIDGET-" and so on up to "WIDGET-HANDLE". Each
        // call also rewrites intToDataType for code 10, replacing the HANDLE put there just
        // before.
        for (int i = DTABRV_WIDGET_HANDLE.length(); i <= DTNAME_WIDGET_HANDLE.length(); i++)
            addToMap(DTNAME_WIDGET_HANDLE.substring(0, i), WIDGET_HANDLE);
        // Yields "RA" and "RAW". The RECID and ROWID loops start at "RE" and "ROW", so no R prefix
        // maps to two types and "R" alone is not a key.
        for (int i = DTABRV_RAW.length(); i <= DTNAME_RAW.length(); i++)
            addToMap(DTNAME_RAW.substring(0, i), RAW);
        for (int i = DTABRV_ROWID.length(); i <= DTNAME_ROWID.length(); i++)
            addToMap(DTNAME_ROWID.substring(0, i), ROWID);
        for (int i = DTABRV_RECID.length(); i <= DTNAME_RECID.length(); i++)
            addToMap(DTNAME_RECID.substring(0, i), RECID);
        // Starts at "LONGCH", so "LONG" keeps mapping to LONG and only "LONGCH", "LONGCHA" and
        // "LONGCHAR" reach LONG_CHAR.
        for (int i = DTABRV_LONGCHAR.length(); i <= DTNAME_LONG_CHAR.length(); i++)
            addToMap(DTNAME_LONG_CHAR.substring(0, i), LONG_CHAR);
        // Registers "M" through "MEMPTR", six keys in all.
        for (int i = DTABRV_MEMPTR.length(); i <= DTNAME_MEMPTR.length(); i++)
            addToMap(DTNAME_MEMPTR.substring(0, i), MEMPTR);

        // DATE, RECID and ROWID here repeat the last key of their prefix loops with the same
        // instance.
        addToMap(DTABRV_COM_HANDLE, COMPONENT_HANDLE);
        addToMap(DTNAME_DATE, DATE);
        addToMap(DTNAME_DATETIME, DATETIME);
        addToMap(DTNAME_DATETIME_TZ, DATETIME_TZ);
        addToMap(DTNAME_RECID, RECID);
        addToMap(DTNAME_ROWID, ROWID);
        addToMap(DTNAME_VOID, VOID);
        addToMap(DTNAME_CLASS, CLASS);
        
        // LONG, BYTE, SHORT, FLOAT and DOUBLE below were already registered near the top and are
        // put again with the same instances.
        addToMap(DTNAME_UNSIGNED_SHORT, UNSIGNED_SHORT);
        addToMap(DTNAME_UNSIGNED_BYTE, UNSIGNED_BYTE);
        addToMap(DTNAME_UNSIGNED_INTEGER, UNSIGNED_INTEGER);
        addToMap(DTNAME_UNSIGNED_INT64, UNSIGNED_INT64);
        addToMap(DTNAME_SINGLE_CHARACTER, SINGLE_CHARACTER);
        addToMap(DTNAME_LONG, LONG);
        addToMap(DTNAME_BYTE, BYTE);
        addToMap(DTNAME_SHORT, SHORT);
        addToMap(DTNAME_FLOAT, FLOAT);
        addToMap(DTNAME_DOUBLE, DOUBLE);
        addToMap(DTNAME_ERROR_CODE, ERROR_CODE);
        addToMap(DTNAME_CURRENCY, CURRENCY);
        addToMap(DTNAME_IUNKNOWN, IUNKNOWN);
        addToMap(DTNAME_DATASET_HANDLE, DATASET_HANDLE);
        addToMap(DTNAME_DATASET, DATASET);
        
        // Created last. As a final static field it must be assigned exactly once in this
        // initializer.
        DATA_TYPE_CACHE = new WeakHashMap<String, IDataType>(100);
        
    }

    /**
     * Returns null for null input and for any name without a registered key. Upper-casing lets
     * "integer", "Int" and "INT" all resolve to INTEGER. Unlike createDataType it never parses or
     * caches.
     */
    public static IDataType getDataType(String scalarTypeName)
    {
        if (scalarTypeName == null)
        {
            return null;
        }
        return (IDataType) nameToDataType.get(scalarTypeName.toUpperCase());
    }
    
    /**
     * Autoboxes id for the map lookup and returns null when no registered instance reported this
     * code.
     */
    public static IDataType getDataTypeFromID(int id)
    {
        return intToDataType.get(id);
    }

    /**
     * Returns ABL datatype either from cache or by parsing the type name.
     *  
     * @param dataTypeName name of the type
     * @return instance of IDataType or null if parser fails
     */
    public static IDataType createDataType(String dataTypeName)
    {
        // Null and empty names return null without touching the cache, so callers get null both
        // here and when a parser fails.
        if (dataTypeName == null || dataTypeName.length() == 0)
        {
            return null;
        }
        
        // Lookup is by exact string, so "integer" and "INTEGER" are cached as separate entries.
        IDataType dataType = DATA_TYPE_CACHE.get(dataTypeName);
        if (dataType != null)
        {
            return dataType;
        }
        
        // A name containing "[[" is parsed as a .NET name. This test comes first, so a name
        // containing both "[[" and '<' takes this branch.
        if (dataTypeName.indexOf("[[") != -1)  // differentiate between .Net and ABL types
        {
            dataType = OTMUtil.parseDotNetTypeName(dataTypeName);
        }
        else if (dataTypeName.indexOf('<') != -1 || dataTypeName.indexOf('+') != -1) // naive check for generic
        {
            // Names containing '<' or '+' go to the ABL type-name parser.
            dataType = OTMUtil.parseABLTypeName(dataTypeName);
            DATA_TYPE_CACHE.put(dataTypeName, dataType);
        }
        else
        {
            // Any other name, plain scalar names such as "INTEGER" included, becomes a new
            // DataType rather than one of the shared instances above; getDataType is the method
            // that returns those.
            dataType = new DataType(dataTypeName);
        }
        
        // Only non-null results are cached, so a .NET name that fails to parse is parsed again on
        // every call.
        if (dataType != null)
        {
            DATA_TYPE_CACHE.put(dataTypeName, dataType);
        }
        
        return dataType;
    }
    
    /**
     * Builds "" for 0, "[]" for -1, and the bracketed number otherwise, so 5 gives "[5]" and -2
     * gives "[-2]".
     */
    public static String getExtentString(int extent)
    {
        return extent == 0 ? "" : new StringBuilder("[").append(extent == -1 ? "" : extent).append("]").toString();
    }
    
    /**
     * Converts DType numeric constant to corresponding IDataType instance.
     * 
     * @param dType DType constant
     * @return instance of IDataType
     */
    public static IDataType dTypeToDataType(int dType)
    {
        // There are 43 cases. The eight codes in 0 to 50 without one (6, 9, 16, 38, 45, 47, 49 and
        // 50), and any value outside that range, fall through to INVALID.
        switch(dType)
        {
            // Also the answer for DTYPE_INVALID_FLD, which has the same value 0.
            case DTYPE_VOID: return VOID;
            case DTYPE_CHRFLD: return CHARACTER;
            case DTYPE_DATEFLD: return DATE;
            case DTYPE_BOOLFLD: return LOGICAL;
            case DTYPE_INTEGER_FLD: return INTEGER;
            case DTYPE_DECIMAL_FLD: return DECIMAL;
            case DTYPE_RECID_FLD: return RECID;
            case DTYPE_RAW_FLD: return RAW;
            // Code 10 belongs to both HANDLE and WIDGET_HANDLE; this switch picks HANDLE, while
            // getDataTypeFromID(10) gives WIDGET_HANDLE.
            case DTYPE_WIDGET_HANDLE_FLD: return HANDLE;
            case DTYPE_MEMPTR_FLD: return MEMPTR;
            case DTYPE_SQLDYNPRM: return SQLDYN;
            case DTYPE_ROWID_FLD: return ROWID;
            case DTYPE_COMPONENT_HANDLE: return COMPONENT_HANDLE;
            case DTYPE_TEMP_TABLE: return TABLE;
            case DTYPE_TEMP_TABLE_HANDLE: return TABLE_HANDLE;
            case DTYPE_BLOB_FLD: return BLOB;
            case DTYPE_CLOB_FLD: return CLOB;
            case DTYPE_XLOB_FLD: return XLOB;
            case DTYPE_BYTE_FLD: return BYTE;
            case DTYPE_SHORT_FLD: return SHORT;
            case DTYPE_LONG_FLD: return LONG;
            case DTYPE_FLOAT_FLD: return FLOAT;
            case DTYPE_DOUBLE_FLD: return DOUBLE;
            case DTYPE_UNSIGNED_SHORT_FLD: return UNSIGNED_SHORT;
            case DTYPE_UNSIGNED_BYTE_FLD: return UNSIGNED_BYTE;
            case DTYPE_CURRENCY_FLD: return CURRENCY;
            case DTYPE_ERROR_CODE_FLD: return ERROR_CODE;
            case DTYPE_IUNKNOWNFLD: return IUNKNOWN;
            case DTYPE_FIXCHAR_FLD: return FIXCHAR;
            case DTYPE_BIGINT_FLD: return BIGINT;
            case DTYPE_TIME_FLD: return TIME;
            case DTYPE_DATETIME_FLD: return DATETIME;
            case DTYPE_FIXRAW_FLD: return FIXRAW;
            case DTYPE_DATASET: return DATASET;
            case DTYPE_DATASET_HANDLE: return DATASET_HANDLE;
            case DTYPE_LONGCHR_FLD: return LONG_CHAR;
            case DTYPE_DATETIME_TZFLD: return DATETIME_TZ;
            case DTYPE_INT64: return INT64;
            case DTYPE_OBJECTFLD: return CLASS;
            // DTYPE_UNSIGNED_LONG (43) maps to UNSIGNED_INT64, not to UNSIGNED_INTEGER, which has
            // its own code 44.
            case DTYPE_UNSIGNED_LONG: return UNSIGNED_INT64;
            case DTYPE_UNSIGNED_INTEGER: return UNSIGNED_INTEGER;
            case DTYPE_SINGLE_CHARACTER: return SINGLE_CHARACTER;
            case DTYPE_RUNTYPE: return RUNTYPE;
        }
        
        // Reached for the eight unhandled codes in 0 to 50 and for any negative or larger value.
        return INVALID;
    }
    
    /**
     * True only when the name resolves through getDataType and that instance reports isScalar().
     * Null or unregistered names give false, and types built by createDataType are not consulted.
     */
    public static boolean isABLPrimitive(String typeName)
    {
        IDataType dataType = getDataType(typeName);
        if (dataType != null && dataType.isScalar())
        {
            return true;
        }
        
        return false;
    }
    
    /**
     * Puts the name into nameToDataType and, for ScalarDataType instances, its getDType() into
     * intToDataType. A repeated key replaces the earlier value in either map, so call order inside
     * the static block decides the final mappings.
     */
    private static void addToMap(String name, IDataType typeInstance)
    {
        nameToDataType.put(name, typeInstance);
        
        if (typeInstance instanceof ScalarDataType)
        {
            intToDataType.put(((ScalarDataType) typeInstance).getDType(), typeInstance);
        }
    }
}
