/*
 * Defines the catalogue of ABL data types as static state: integer type codes, name and
 * abbreviation strings, .NET class names, and one shared IDataType instance per built-in type. A
 * static block registers instances under every accepted spelling in a name map and, through each
 * instance's getDType(), in a code map. getDataType and getDataTypeFromID read those maps, while
 * dTypeToDataType uses a fixed switch that also reaches instances never registered. createDataType
 * turns arbitrary names into types, sending names containing [[, or containing < or +, to OTMUtil
 * parsers and memoizing results in a weak cache.
 */
package com.daltelin.core.metadata;

import com.daltelin.core.metadata.impl.DataType;
import com.daltelin.core.otm.OTMUtil;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Contains '*public*' static methods for dealing with data types
 */
public class DataTypes
{
  /**
   * Codes span 0 to 50; DTYPE_VOID and DTYPE_INVALID_FLD are both 0, so nothing keyed on the code
   * can tell them apart, and dTypeToDataType resolves 0 to VOID.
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
  /**
   * Passed as the code argument of both the IUNKNOWN and UNKNOWN instances below.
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
   * These are the shortest accepted abbreviations; the static block's prefix loops start at their
   * lengths, so with DTABRV_DATE of length 2, DATE is reachable as DA, DAT and DATE.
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
  /**
   * Not a prefix of DTNAME_COMPONENT_HANDLE; it is registered as a separate key and is also the
   * display name given to the COMPONENT_HANDLE instance.
   */
  public static final String DTABRV_COM_HANDLE = "COM-HANDLE";

  // Names for primitive types
  public static final String DTNAME_VOID = "VOID";
  /**
   * Keys stored in the name map must be uppercase to be found by getDataType, which uppercases its
   * argument before lookup.
   */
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
    
  // ABL root object class
  public static final String DTNAME_CLASS = "Progress.Lang.Object";

  /**
   * Name of the UNKNOWN instance; this string is never registered, so looking it up returns null.
   */
  public static final String DTNAME_UNKNOWN_DATATYPE = "Unknown DataType";

  // Names for VARBINARY, LVARBINARY et al types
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

  /**
   * Extra alias registered for WIDGET_HANDLE; it has no instance of its own.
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

  // .NET type names
  public static final String SYSTEM_DATETIME_CLS = "System.DateTime";
  public static final String SYSTEM_DECIMAL_CLS = "System.Decimal";
  public static final String SYSTEM_STRING_CLS = "System.String";
  public static final String SYSTEM_BYTE_CLS = "System.Byte";
  public static final String SYSTEM_BOOLEAN_CLS = "System.Boolean";
  public static final String SYSTEM_INT16_CLS = "System.Int16";
  public static final String SYSTEM_INT32_CLS = "System.Int32";
  public static final String SYSTEM_INT64_CLS = "System.Int64";
  public static final String SYSTEM_UINT16_CLS = "System.UInt16";
  public static final String SYSTEM_UINT32_CLS = "System.UInt32";
  public static final String SYSTEM_UINT64_CLS = "System.UInt64";
  public static final String SYSTEM_SINGLE_CLS = "System.Single";
  public static final String SYSTEM_DOUBLE_CLS = "System.Double";
  /**
   * .NET class passed for INVALID and for most of the non-numeric, non-text scalar instances
   * below.
   */
  public static final String SYSTEM_OBJECT_CLS = "System.Object";
  public static final String SYSTEM_CHAR_CLS = "System.Char";
  public static final String SYSTEM_VOID_CLS = "System.Void";

  // Scalar Types
  public static final IDataType INVALID = new ScalarDataType(DTNAME_INVALID, -1, DTYPE_INVALID_FLD, SYSTEM_OBJECT_CLS);
  /**
   * Only CHARACTER, INTEGER, DECIMAL, INT64, LONG_CHAR and LOGICAL pass a fifth constructor
   * argument; the rest pass four.
   */
  public static final IDataType CHARACTER = new ScalarDataType(DTNAME_CHARACTER, ProgressParserTokenTypes.CHARACTER, DTYPE_CHRFLD, SYSTEM_STRING_CLS, "");
  public static final IDataType INTEGER = new ScalarDataType(DTNAME_INTEGER, ProgressParserTokenTypes.INTEGER, DTYPE_INTEGER_FLD, SYSTEM_INT32_CLS, 0);
  public static final IDataType DECIMAL = new ScalarDataType(DTNAME_DECIMAL, ProgressParserTokenTypes.DECIMAL, DTYPE_DECIMAL_FLD, SYSTEM_DECIMAL_CLS, 0.0);
  public static final IDataType INT64 = new ScalarDataType(DTNAME_INT64, ProgressParserTokenTypes.INT64, DTYPE_INT64, SYSTEM_INT64_CLS, 0);
  public static final IDataType MEMPTR = new ScalarDataType(DTNAME_MEMPTR, ProgressParserTokenTypes.MEMPTR, DTYPE_MEMPTR_FLD, SYSTEM_OBJECT_CLS);
  public static final IDataType LONG_CHAR = new ScalarDataType(DTNAME_LONG_CHAR, ProgressParserTokenTypes.LONGCHAR, DTYPE_LONGCHR_FLD, SYSTEM_STRING_CLS, "");
  public static final IDataType RAW = new ScalarDataType(DTNAME_RAW, ProgressParserTokenTypes.RAW, DTYPE_RAW_FLD, SYSTEM_OBJECT_CLS);
  /**
   * Its display name is the abbreviation COM-HANDLE rather than COMPONENT-HANDLE, though both
   * strings are registered as keys for it.
   */
  public static final IDataType COMPONENT_HANDLE = new ScalarDataType(DTABRV_COM_HANDLE, ProgressParserTokenTypes.COM__HANDLE, DTYPE_COMPONENT_HANDLE, SYSTEM_OBJECT_CLS);
  public static final IDataType WIDGET_HANDLE = new ScalarDataType(DTNAME_WIDGET_HANDLE, ProgressParserTokenTypes.WIDGET__HANDLE, DTYPE_WIDGET_HANDLE_FLD, SYSTEM_OBJECT_CLS);
  /**
   * HANDLE and WIDGET_HANDLE are distinct instances built with the same DTYPE_WIDGET_HANDLE_FLD
   * code; dTypeToDataType returns HANDLE for that code.
   */
  public static final IDataType HANDLE = new ScalarDataType(DTNAME_HANDLE, ProgressParserTokenTypes.HANDLE, DTYPE_WIDGET_HANDLE_FLD, SYSTEM_OBJECT_CLS);
  public static final IDataType LOGICAL = new ScalarDataType(DTNAME_LOGICAL, ProgressParserTokenTypes.LOGICAL, DTYPE_BOOLFLD, SYSTEM_BOOLEAN_CLS, Boolean.FALSE);
  public static final IDataType DATE = new ScalarDataType(DTNAME_DATE, ProgressParserTokenTypes.DATE, DTYPE_DATEFLD, SYSTEM_DATETIME_CLS);
  public static final IDataType DATETIME = new ScalarDataType(DTNAME_DATETIME, ProgressParserTokenTypes.DATETIME, DTYPE_DATETIME_FLD, SYSTEM_DATETIME_CLS);
  public static final IDataType DATETIME_TZ = new ScalarDataType(DTNAME_DATETIME_TZ, ProgressParserTokenTypes.DATETIME__TZ, DTYPE_DATETIME_TZFLD, SYSTEM_DATETIME_CLS);
  public static final IDataType RECID = new ScalarDataType(DTNAME_RECID, ProgressParserTokenTypes.RECID, DTYPE_RECID_FLD, SYSTEM_OBJECT_CLS);
  public static final IDataType ROWID = new ScalarDataType(DTNAME_ROWID, ProgressParserTokenTypes.ROWID, DTYPE_ROWID_FLD, SYSTEM_OBJECT_CLS);
  public static final IDataType CLASS = new ScalarDataType(DTNAME_CLASS, ProgressParserTokenTypes.CLASS, DTYPE_OBJECTFLD, SYSTEM_OBJECT_CLS);
  public static final IDataType VOID = new ScalarDataType(DTNAME_VOID, ProgressParserTokenTypes.VOID, DTYPE_VOID, SYSTEM_VOID_CLS);
  
  /**
   * These types reuse an existing parser token (INTEGER, DECIMAL, INT64, COM__HANDLE or CHARACTER)
   * while passing their own type codes, so the token alone does not identify them.
   */
  public static final IDataType BYTE = new ScalarDataType(DTNAME_BYTE, ProgressParserTokenTypes.INTEGER, DTYPE_BYTE_FLD,  SYSTEM_INT32_CLS);
  public static final IDataType SHORT = new ScalarDataType(DTNAME_SHORT, ProgressParserTokenTypes.INTEGER, DTYPE_SHORT_FLD,  SYSTEM_INT32_CLS);
  public static final IDataType UNSIGNED_SHORT = new ScalarDataType(DTNAME_UNSIGNED_SHORT, ProgressParserTokenTypes.INTEGER, DTYPE_UNSIGNED_SHORT_FLD,  SYSTEM_INT32_CLS);
  public static final IDataType UNSIGNED_BYTE = new ScalarDataType(DTNAME_UNSIGNED_BYTE, ProgressParserTokenTypes.INTEGER, DTYPE_UNSIGNED_BYTE_FLD,  SYSTEM_INT32_CLS);
  public static final IDataType FLOAT = new ScalarDataType(DTNAME_FLOAT, ProgressParserTokenTypes.DECIMAL, DTYPE_FLOAT_FLD,  SYSTEM_SINGLE_CLS);
  public static final IDataType DOUBLE = new ScalarDataType(DTNAME_DOUBLE, ProgressParserTokenTypes.DECIMAL, DTYPE_DOUBLE_FLD,  SYSTEM_DOUBLE_CLS); 
  public static final IDataType CURRENCY = new ScalarDataType(DTNAME_CURRENCY, ProgressParserTokenTypes.DECIMAL, DTYPE_CURRENCY_FLD,  SYSTEM_SINGLE_CLS);
  public static final IDataType ERROR_CODE = new ScalarDataType(DTNAME_ERROR_CODE, ProgressParserTokenTypes.INTEGER, DTYPE_ERROR_CODE_FLD,  SYSTEM_INT32_CLS);
  
  public static final IDataType IUNKNOWN = new ScalarDataType(DTNAME_IUNKNOWN, ProgressParserTokenTypes.COM__HANDLE, DTYPE_UNKNOWNFLD, SYSTEM_OBJECT_CLS);
  public static final IDataType LONG = new ScalarDataType(DTNAME_LONG, ProgressParserTokenTypes.INT64, DTYPE_LONG_FLD, SYSTEM_INT32_CLS);
  
  public static final IDataType UNSIGNED_INTEGER = new ScalarDataType(DTNAME_UNSIGNED_INTEGER, ProgressParserTokenTypes.INT64, DTYPE_UNSIGNED_INTEGER, SYSTEM_INT64_CLS);
  public static final IDataType UNSIGNED_INT64 = new ScalarDataType(DTNAME_UNSIGNED_INT64, ProgressParserTokenTypes.DECIMAL, DTYPE_UNSIGNED_INT64, SYSTEM_SINGLE_CLS);
  public static final IDataType SINGLE_CHARACTER = new ScalarDataType(DTNAME_SINGLE_CHARACTER, ProgressParserTokenTypes.CHARACTER, DTYPE_SINGLE_CHARACTER, SYSTEM_STRING_CLS);

  /**
   * TIME through SQLDYN, like INVALID and UNKNOWN, pass -1 where the others pass a
   * ProgressParserTokenTypes constant; none of them is passed to addToMap, so neither name lookup
   * nor getDataTypeFromID is given them and only dTypeToDataType returns them.
   */
  public static final IDataType TIME = new ScalarDataType(DTNAME_TIME, -1, DTYPE_TIME_FLD, SYSTEM_OBJECT_CLS);
  public static final IDataType BLOB = new ScalarDataType(DTNAME_BLOB, -1, DTYPE_BLOB_FLD, SYSTEM_OBJECT_CLS);
  public static final IDataType CLOB = new ScalarDataType(DTNAME_CLOB, -1, DTYPE_CLOB_FLD, SYSTEM_OBJECT_CLS);
  /**
   * RUNTYPE is named '?', yet getDataType("?") returns null because that name is never registered.
   */
  public static final IDataType RUNTYPE = new ScalarDataType("?", -1, DTYPE_RUNTYPE, SYSTEM_OBJECT_CLS);
  public static final IDataType FIXCHAR = new ScalarDataType(DTNAME_FIXCHAR, -1, DTYPE_FIXCHAR_FLD, SYSTEM_OBJECT_CLS);
  public static final IDataType BIGINT = new ScalarDataType(DTNAME_BIGINT, -1, DTYPE_BIGINT_FLD, SYSTEM_OBJECT_CLS);
  public static final IDataType FIXRAW = new ScalarDataType(DTNAME_FIXRAW, -1, DTYPE_FIXRAW_FLD, SYSTEM_OBJECT_CLS);
  public static final IDataType XLOB = new ScalarDataType(DTNAME_XLOB, -1, DTYPE_XLOB_FLD, SYSTEM_OBJECT_CLS);
  public static final IDataType SQLDYN = new ScalarDataType(DTNAME_SQLDYN, -1, DTYPE_SQLDYNPRM, SYSTEM_OBJECT_CLS);

  // Complex Types
  public static final IDataType TABLE = new ScalarDataType(DTNAME_TABLE, ProgressParserTokenTypes.TABLE, DTYPE_TEMP_TABLE, SYSTEM_OBJECT_CLS);
  /**
   * Table and dataset types are built as ScalarDataType like the scalars, so addToMap indexes them
   * by code too, and isABLPrimitive's answer for them rests on what their isScalar reports.
   */
  public static final IDataType DATASET = new ScalarDataType(DTNAME_DATASET, ProgressParserTokenTypes.DATASET, DTYPE_DATASET, SYSTEM_OBJECT_CLS);
  public static final IDataType DATASET_HANDLE = new ScalarDataType(DTNAME_DATASET_HANDLE, ProgressParserTokenTypes.DATASET__HANDLE, DTYPE_DATASET_HANDLE, SYSTEM_OBJECT_CLS);
  public static final IDataType TABLE_HANDLE = new ScalarDataType(DTNAME_TABLE_HANDLE, ProgressParserTokenTypes.TABLE__HANDLE, DTYPE_TEMP_TABLE_HANDLE, SYSTEM_OBJECT_CLS);

  // Unknown data type
  public static final IDataType UNKNOWN = new ScalarDataType(DTNAME_UNKNOWN_DATATYPE, -1, DTYPE_UNKNOWNFLD, SYSTEM_VOID_CLS);

  /**
   * Holds 18 of the shared instances, not name strings, in the order of this literal; nothing in
   * this class reads it.
   */
  public static final IDataType[] ABL_TYPE_NAMES = new IDataType[] { 
      LOGICAL, CHARACTER, INTEGER, DECIMAL, INT64,
      LONG_CHAR, RAW, COMPONENT_HANDLE, HANDLE, WIDGET_HANDLE, DATETIME, DATE, DATETIME_TZ, RECID, ROWID, MEMPTR, VOID, CLASS };

  /**
   * Keys are every accepted spelling, including each prefix abbreviation; filled only by addToMap
   * during class initialization and read by getDataType.
   */
  private static final Map<String, IDataType> nameToDataType = new HashMap<String, IDataType>(128);
  /**
   * Only instances passed to addToMap are indexed here, keyed by their getDType(), unlike the
   * fixed switch in dTypeToDataType, which covers unregistered types as well.
   */
  private static final Map<Integer, IDataType> intToDataType = new HashMap<Integer, IDataType>(128);
  /**
   * Weakly keyed memo for createDataType; an entry may vanish once its key string is otherwise
   * unreachable, so repeated calls with equal names can yield different instances.
   */
  private static final WeakHashMap<String, IDataType> DATA_TYPE_CACHE;
  
  // Populate the name mapping
  static
  {
    // Runs after the field initializers above, in textual order, so both maps and every instance
    // already exist; placing this block above the map declarations would make addToMap dereference
    // null maps.
    addToMap(DTNAME_CHARACTER, CHARACTER);
    addToMap(DTABRV_CHARACTER, CHARACTER);

    // INTEGER
    addToMap(DTNAME_INTEGER, INTEGER);
    // BYTE and SHORT are registered under their full names only; no prefix loop covers them.
    addToMap(DTNAME_BYTE, BYTE);
    addToMap(DTNAME_SHORT, SHORT);
    // no abbreviation defined

    // DECIMAL
    addToMap(DTNAME_DECIMAL, DECIMAL);
    addToMap(DTABRV_DECIMAL, DECIMAL);
    addToMap(DTNAME_FLOAT, FLOAT);
    addToMap(DTNAME_DOUBLE, DOUBLE);
    // no abbreviation defined

    addToMap(DTNAME_INT64, INT64);
    addToMap(DTNAME_LONG, LONG);

    addToMap(DTNAME_MEMPTR, MEMPTR);
    addToMap(DTNAME_LONG_CHAR, LONG_CHAR);
    addToMap(DTABRV_LONGCHAR, LONG_CHAR);
    addToMap(DTNAME_RAW, RAW);

    addToMap(DTNAME_COMPONENT_HANDLE, COMPONENT_HANDLE);
    addToMap(DTNAME_WIDGET_HANDLE, WIDGET_HANDLE);
    addToMap(DTABRV_WIDGET_HANDLE, WIDGET_HANDLE);
    // WHND is one more key for the same WIDGET_HANDLE instance.
    addToMap(DTNAME_WHND, WIDGET_HANDLE);
    addToMap(DTNAME_HANDLE, HANDLE);

    addToMap(DTNAME_TABLE_HANDLE, TABLE_HANDLE);
    addToMap(DTNAME_TABLE, TABLE);

    // Allow LOGICAL to modified as per 4GL
    for (int i = DTABRV_LOGICAL.length(); i <= DTNAME_LOGICAL.length(); i++)
    {
      // The loop runs from the abbreviation's length up to the full length inclusive, so it adds
      // L, LO, LOG, LOGI, LOGIC, LOGICA and LOGICAL; each loop below follows the same scheme.
      addToMap(DTNAME_LOGICAL.substring(0, i), LOGICAL);
    }

    // Allow INTEGER to modified as per 4GL
    for (int i = DTABRV_INTEGER.length(); i <= DTNAME_INTEGER.length(); i++)
    {
      addToMap(DTNAME_INTEGER.substring(0, i), INTEGER);
    }

    // Allow Character to modified as per 4GL
    for (int i = DTABRV_CHARACTER.length(); i <= DTNAME_CHARACTER.length(); i++)
    {
      addToMap(DTNAME_CHARACTER.substring(0, i), CHARACTER);
    }

    // Allow Date to modified as per 4GL
    for (int i = DTABRV_DATE.length(); i <= DTNAME_DATE.length(); i++)
    {
      // With DA as the start, DATE accepts DA, DAT and DATE but not D.
      addToMap(DTNAME_DATE.substring(0, i), DATE);
    }

    // Allow Decimal to modified as per 4GL
    for (int i = DTABRV_DECIMAL.length(); i <= DTNAME_DECIMAL.length(); i++)
    {
      addToMap(DTNAME_DECIMAL.substring(0, i), DECIMAL);
    }

    // Allow Widget to modified as per 4GL
    for (int i = DTABRV_WIDGET_HANDLE.length(); i <= DTNAME_WIDGET_HANDLE.length(); i++)
    {
      // Yields ten keys, WIDG through WIDGET-HANDLE, including the partial form WIDGET-.
      addToMap(DTNAME_WIDGET_HANDLE.substring(0, i), WIDGET_HANDLE);
    }

    // Allow RAW to modified as per 4GL
    for (int i = DTABRV_RAW.length(); i <= DTNAME_RAW.length(); i++)
    {
      addToMap(DTNAME_RAW.substring(0, i), RAW);
    }

    // Allow ROWID to modified as per 4GL
    for (int i = DTABRV_ROWID.length(); i <= DTNAME_ROWID.length(); i++)
    {
      // Adds ROW, ROWI and ROWID.
      addToMap(DTNAME_ROWID.substring(0, i), ROWID);
    }

    // Allow RECID to modified as per 4GL
    for (int i = DTABRV_RECID.length(); i <= DTNAME_RECID.length(); i++)
    {
      // Starts at RE, which stays distinct from RAW's RA and ROWID's ROW.
      addToMap(DTNAME_RECID.substring(0, i), RECID);
    }

    // Allow LONG CHAR to modified as per 4GL
    for (int i = DTABRV_LONGCHAR.length(); i <= DTNAME_LONG_CHAR.length(); i++)
    {
      // Adds only LONGCH, LONGCHA and LONGCHAR; a shorter prefix such as LO resolves to LOGICAL
      // from the earlier loop, and LON resolves to nothing.
      addToMap(DTNAME_LONG_CHAR.substring(0, i), LONG_CHAR);
    }

    // Allow MEMPTR to modified as per 4GL
    for (int i = DTABRV_MEMPTR.length(); i <= DTNAME_MEMPTR.length(); i++)
    {
      // MEMPTR accepts every prefix from M upward.
      addToMap(DTNAME_MEMPTR.substring(0, i), MEMPTR);
    }

    addToMap(DTABRV_COM_HANDLE, COMPONENT_HANDLE);
    // DATE, RECID and ROWID were already added by their prefix loops; putting them again stores
    // the same value.
    addToMap(DTNAME_DATE, DATE);
    addToMap(DTNAME_DATETIME, DATETIME);
    addToMap(DTNAME_DATETIME_TZ, DATETIME_TZ);
    addToMap(DTNAME_RECID, RECID);
    addToMap(DTNAME_ROWID, ROWID);

    addToMap(DTNAME_VOID, VOID);
    addToMap(DTNAME_CLASS, CLASS);
    
    addToMap(DTNAME_UNSIGNED_SHORT, UNSIGNED_SHORT);
    addToMap(DTNAME_UNSIGNED_BYTE, UNSIGNED_BYTE);
    addToMap(DTNAME_UNSIGNED_INTEGER, UNSIGNED_INTEGER);
    addToMap(DTNAME_UNSIGNED_INT64, UNSIGNED_INT64);
    addToMap(DTNAME_SINGLE_CHARACTER, SINGLE_CHARACTER);

    // Repeats the BYTE, SHORT, FLOAT, DOUBLE and LONG registrations above with identical values,
    // so the map contents are unchanged.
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
    
    // Assigned here because the field is final without an initializer; createDataType is its only
    // user.
    DATA_TYPE_CACHE = new WeakHashMap<String, IDataType>(100);
  }

  /**
   * The argument is uppercased before lookup, so 'dec' becomes DEC and resolves to DECIMAL through
   * its prefix loop; null and unregistered names return null.
   */
  public static IDataType getDataType(String scalarTypeName)
  {
    if (scalarTypeName == null)
    {
      return null;
    }

    return nameToDataType.get(scalarTypeName.toUpperCase());
  }

  /**
   * Reads the code index built by addToMap; it returns null for codes no registered instance
   * reports, and where several registered instances share a code, the one added last is returned.
   */
  public static IDataType getDataTypeFromID(int id)
  {
    return intToDataType.get(id);
  }

  /**
   * Given the Data type name this will return the IDataType
   * 
   * @param dataTypeName
   *          The data type name
   * @return IDataType
   */
  public static IDataType createDataType(String dataTypeName)
  {
    // Null or empty names return null without touching the cache.
    if (dataTypeName == null || dataTypeName.length() == 0)
      return null;

    // Lookup is by the exact string, so 'integer' and 'INTEGER' are cached as separate entries.
    IDataType dataType = DATA_TYPE_CACHE.get(dataTypeName);     
    if (dataType != null)
      return dataType;
    
    // The order of checks matters: a name containing [[ goes to the .NET parser even if it also
    // contains < or +.
    if (dataTypeName.indexOf("[[") != -1)
      dataType = OTMUtil.parseDotNetTypeName(dataTypeName);
    else if (dataTypeName.indexOf('<') != -1 || dataTypeName.indexOf('+') != -1)
    {
      dataType = OTMUtil.parseABLTypeName(dataTypeName);
      DATA_TYPE_CACHE.put(dataTypeName, dataType);
    }
    else
    {
      // Plain type name
      dataType = new DataType(dataTypeName);
    }

    // A null parser result is not cached, so the same name is parsed again on the next call.
    if (dataType != null)
      DATA_TYPE_CACHE.put(dataTypeName, dataType);
    
    return dataType;
  }

  /**
   * 0 gives an empty string, -1 gives "[]", and any other value n gives "[n]"; for example, 5
   * gives "[5]".
   */
  public static String getExtentString(int extent)
  {
    return extent == 0 ? "" : "[" + (extent == -1 ? "" : extent) + "]";
  }

  /**
   * Translates type codes through a fixed switch, independent of both maps; any code without a
   * case, such as -1 or 99, falls through to INVALID. Where two instances share a code, this
   * switch picks one of them, for example HANDLE over WIDGET_HANDLE.
   */
  public static IDataType dTypeToDataType(int rcodeConstant)
  {
    switch (rcodeConstant)
    {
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
      case DTYPE_UNSIGNED_LONG:
        return UNSIGNED_INT64;
      case DTYPE_UNSIGNED_INTEGER:
        return UNSIGNED_INTEGER;
      case DTYPE_SINGLE_CHARACTER:
        return SINGLE_CHARACTER;
      case DTYPE_OBJECTFLD:
        return  CLASS;
      case DTYPE_RUNTYPE:
        return RUNTYPE;
    }
    return INVALID;
  }

  /**
   * Delegates to getDataType, so abbreviations count: 'log' uppercases to LOG and resolves to
   * LOGICAL. Null and unregistered names return false.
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
   * Always puts into the name map, and for ScalarDataType instances also into the code map under
   * getDType(). In both maps a later call with an existing key replaces the earlier value, so the
   * registration order in the static block decides which instance a shared name or code resolves
   * to.
   */
  private static void addToMap(String key, IDataType value)
  {
    nameToDataType.put(key, value);
    if (value instanceof ScalarDataType)
    {
      intToDataType.put(((ScalarDataType)value).getDType(), value);
    }
  }
}
