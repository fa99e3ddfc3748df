/*
 * Defines the integer dtype codes, the type-name strings and .NET class names, and builds one
 * shared IDataType instance per type from ScalarDataType. Java runs the field initializers top to
 * bottom and then the static block at the end. That block fills two lookup maps: one by name,
 * including generated abbreviations, and one by getDType value. getDataType, getDataTypeFromID and
 * isABLPrimitive read those maps. dTypeToDataType uses a switch over the shared instances instead
 * of the maps. createDataType parses names that may not be registered here and keeps its results
 * in a weak cache.
 */
package com.daltelin.core.metadata;

import com.daltelin.core.metadata.impl.DataType;
import com.daltelin.core.otm.OTMUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 *  Read-only list of pre-supplied IDataType instances for the PROGRESS primitives.
 *  
 */
public class DataTypes
{
	
	/** dtype (v1) values.  */
    public static final int DTYPE_VOID         	     = 0x00; // Cast-only type, for VOID methods's return type    
    /**
     * DTYPE_INVALID_FLD has the same value 0x00 as DTYPE_VOID. dTypeToDataType can therefore have
     * only one case label for 0, and that label returns VOID.
     */
    public static final int DTYPE_INVALID_FLD        = 0x00;
    public static final int DTYPE_CHRFLD 	         = 0x01; // Character
    public static final int DTYPE_DATEFLD 	         = 0x02; // Date
    public static final int DTYPE_BOOLFLD 	         = 0x03; // Logical
    public static final int DTYPE_INTEGER_FLD        = 0x04; // Integer
    public static final int DTYPE_DECIMAL_FLD        = 0x05; // Decimal
    public static final int DTYPE_FLTFLD 	         = 0x06; // FLOAT 
    public static final int DTYPE_RECID_FLD 	     = 0x07; // Recid 
    public static final int DTYPE_RAW_FLD 	         = 0x08; // Raw
    public static final int DTYPE_IMGFLD 	         = 0x09; // Image Progress 4GL type field 
    public static final int DTYPE_WIDGET_HANDLE_FLD  = 0x0A; // Handle
    public static final int DTYPE_MEMPTR_FLD 	     = 0x0B; // MEMPTR 
    public static final int DTYPE_SQLDYNPRM 	     = 0x0C; // dynamic SQL param 
    public static final int DTYPE_ROWID_FLD 	     = 0x0D; // ROWID
    public static final int DTYPE_COMPONENT_HANDLE   = 0x0E; // COM-HANDLE
    public static final int DTYPE_TEMP_TABLE 	     = 0x0F;
    public static final int DTYPE_UNKNOWNFLD 	     = 0x10;
    public static final int DTYPE_TEMP_TABLE_HANDLE  = 0x11; // Table-Handle
    
    public static final int DTYPE_BLOB_FLD           = 0x12;
    public static final int DTYPE_CLOB_FLD           = 0x13;
    public static final int DTYPE_XLOB_FLD           = 0x14;
    
    public static final int DTYPE_BYTE_FLD           = 0x15;
    public static final int DTYPE_SHORT_FLD          = 0x16;
    public static final int DTYPE_LONG_FLD           = 0x17;
    public static final int DTYPE_FLOAT_FLD          = 0x18;
    public static final int DTYPE_DOUBLE_FLD         = 0x19;
    
    public static final int DTYPE_UNSIGNED_SHORT_FLD = 0x1A;
    public static final int DTYPE_UNSIGNED_BYTE_FLD  = 0x1B;
    
    public static final int DTYPE_CURRENCY_FLD       = 0x1C;
    public static final int DTYPE_ERROR_CODE_FLD     = 0x1D;
    
    public static final int DTYPE_IUNKNOWNFLD 	     = 0x1E;

    public static final int DTYPE_FIXCHAR_FLD        = 0x1F;
    public static final int DTYPE_BIGINT_FLD         = 0x20;
    public static final int DTYPE_TIME_FLD           = 0x21;
    public static final int DTYPE_DATETIME_FLD       = 0x22;
    public static final int DTYPE_FIXRAW_FLD         = 0x23;
    
    public static final int DTYPE_DATASET            = 0x24;
    public static final int DTYPE_DATASET_HANDLE     = 0x25;
    
    public static final int DTYPE_COMARRAY           = 0x26;
    
    public static final int DTYPE_LONGCHR_FLD        = 0x27;
    public static final int DTYPE_DATETIME_TZFLD     = 0x28;
    
    public static final int DTYPE_INT64           	 = 0x29;
    
    public static final int DTYPE_OBJECTFLD          = 0x2A;
    
    public static final int DTYPE_UNSIGNED_LONG      = 0x2B;
    public static final int DTYPE_UNSIGNED_INTEGER   = 0x2C;
    public static final int DTYPE_UNSIGNED_INT64     = 0x2D;
    
    public static final int DTYPE_SINGLE_CHARACTER   = 0x2E;
    public static final int DTYPE_ABLARRAY        	 = 0x2F; // In support of ABLARRAY in persistent cache
    
    public static final int DTYPE_RUNTYPE         	 = 0x30;
    
    public static final int DTYPE_VOIDMETHOD         = 0x31; // Cast-only type, for VOID methods's return type
    
    public static final int DTYPE_EVENT_FIELD        = 0x32; 
    
    /** For creation: DE **/  
    public static final String DTABRV_DECIMAL        = "DE";
    /** For creation: DA **/
    public static final String DTABRV_DATE           = "DA";
    /** For creation: LONGCH **/
    public static final String DTABRV_LONGCHAR       = "LONGCH";
    /** For creation: I **/
    public static final String DTABRV_INTEGER        = "I";
    /** For creation: C **/
    public static final String DTABRV_CHARACTER      = "C";
    /** For creation: L **/
    public static final String DTABRV_LOGICAL        = "L";
    /** For creation: ROW **/
    public static final String DTABRV_ROWID          = "ROW";
    /** For creation: WIDG **/
    public static final String DTABRV_WIDGET_HANDLE  = "WIDG";
    /** For creation: RE **/
    public static final String DTABRV_RECID          = "RE";
    /** For creation: RA **/
    public static final String DTABRV_RAW            = "RA";
    /** For creation: M **/
    public static final String DTABRV_MEMPTR         = "M";
    /** For creation: COM-HANDLE **/
    public static final String DTABRV_COM_HANDLE     = "COM-HANDLE";
    
    
    /** For creation: VOID **/
    public static final String DTNAME_VOID           = "VOID";
    /** For creation: TABLE-HANDLE */
    public static final String DTNAME_TABLE_HANDLE   = "TABLE-HANDLE";
    /**
     * DTNAME_INVALID is used only as the name of the INVALID instance and is never passed to
     * addToMap, so getDataType("INVALID") returns null.
     */
    public static final String DTNAME_TABLE          = "TABLE";
    public static final String DTNAME_INVALID        = "INVALID";
    public static final String DTNAME_CHARACTER      = "CHARACTER";
    /** For creation: INTEGER **/
    public static final String DTNAME_INTEGER        = "INTEGER";
    /** For creation: DECIMAL **/
    public static final String DTNAME_DECIMAL        = "DECIMAL";
    /** For creation: INT64 **/
    public static final String DTNAME_INT64 	        = "INT64";
    /** For creation: FIXCHAR **/
    public static final String DTNAME_FIXCHAR        = "FIXCHAR";
    /** For creation: MEMPTR */
    public static final String DTNAME_MEMPTR         = "MEMPTR";
    /** For creation: LONGCHAR **/  
    public static final String DTNAME_LONG_CHAR      = "LONGCHAR";
    /** For creation: RAW **/
    public static final String DTNAME_RAW            = "RAW";
    /** For creation: FIXRAW **/
    public static final String DTNAME_FIXRAW         = "FIXRAW";
    /** For creation: BIGINT **/
    public static final String DTNAME_BIGINT         = "BIGINT";
    /** For creation: SQLDYN **/
    public static final String DTNAME_SQLDYN         = "SQLDYN";
    /** For creation: COMPONENT-HANDLE **/
    public static final String DTNAME_COMPONENT_HANDLE   = "COMPONENT-HANDLE";
    /** For creation: WIDGET-HANDLE **/
    public static final String DTNAME_WIDGET_HANDLE  = "WIDGET-HANDLE";
    /** For creation: HANDLE **/
    public static final String DTNAME_HANDLE  	     = "HANDLE";
    /** For creation: LOGICAL **/
    public static final String DTNAME_LOGICAL        = "LOGICAL";
    /** For creation: DATE **/
    public static final String DTNAME_DATE           = "DATE";
    /** For creation: DATETIME **/
    public static final String DTNAME_DATETIME       = "DATETIME";
    /** For creation: DATETIME-TZ **/
    public static final String DTNAME_DATETIME_TZ    = "DATETIME-TZ";
    /** For creation: RECID **/
    public static final String DTNAME_RECID          = "RECID";
    /** For creation: ROWID **/
    public static final String DTNAME_ROWID          = "ROWID";
    /** For creation: Progress.Lang.Object **/
    public static final String DTNAME_CLASS          = "Progress.Lang.Object";
    /** For creation: Unknown DataType **/
    public static final String DTNAME_UNKNOWN_DATATYPE = "Unknown DataType";
    
    /**
     * CLOB, BLOB and XLOB name type instances below but are never registered, so getDataType
     * returns null for them. BYTE, SHORT, FLOAT, DOUBLE and LONG are registered in the static
     * block.
     */
    public static final String DTNAME_CLOB           = "CLOB";
    public static final String DTNAME_BLOB           = "BLOB";
    public static final String DTNAME_XLOB           = "XLOB";
    public static final String DTNAME_LVARBINARY     = "LVARBINARY";
    public static final String DTNAME_LAVARCHAR      = "LVARCHAR";
    public static final String DTNAME_BYTE           = "BYTE";
    public static final String DTNAME_SHORT          = "SHORT";
    public static final String DTNAME_FLOAT          = "FLOAT";
    public static final String DTNAME_DOUBLE         = "DOUBLE";
    public static final String DTNAME_LONG           = "LONG";
    
    /**
     * The static block registers WHND as one more name for WIDGET_HANDLE.
     */
    public static final String DTNAME_WHND           = "WHND";
    
    /**
     * The static block registers these four names by full spelling only; it adds no shorter
     * prefixes for them.
     */
    public static final String DTNAME_UNSIGNED_SHORT   = "UNSIGNED-SHORT";
    public static final String DTNAME_UNSIGNED_BYTE    = "UNSIGNED-BYTE";
    public static final String DTNAME_UNSIGNED_INTEGER = "UNSIGNED-INTEGER";
    public static final String DTNAME_UNSIGNED_INT64   = "UNSIGNED-INT64";
    
    public static final String DTNAME_SINGLE_CHARACTER = "SINGLE-CHARACTER";
    
    /**
     * TIME names the TIME instance, which is reachable through dTypeToDataType(DTYPE_TIME_FLD) but
     * not through getDataType, because this name is never registered.
     */
    public static final String DTNAME_TIME             = "TIME";
    
    public static final String DTNAME_CURRENCY         = "CURRENCY";
    public static final String DTNAME_IUNKNOWN         = "IUNKNOWN";
    public static final String DTNAME_ERROR_CODE       = "ERROR-CODE";
    
    public static final String DTNAME_DATASET          = "DATASET";
    public static final String DTNAME_DATASET_HANDLE   = "DATASET-HANDLE";
    
    // .NET primitive scalar types ...
    public static final String SYSTEM_DATETIME_CLS     = "System.DateTime";
    /**
     * Each ScalarDataType below takes one of these .NET class names as its fourth argument.
     * System.Object is passed for most of the handle, binary and table types, and System.Void is
     * passed for both VOID and UNKNOWN.
     */
    public static final String SYSTEM_DECIMAL_CLS      = "System.Decimal";
    public static final String SYSTEM_STRING_CLS       = "System.String";
    public static final String SYSTEM_BYTE_CLS         = "System.Byte";
    public static final String SYSTEM_BOOLEAN_CLS      = "System.Boolean";
    public static final String SYSTEM_INT16_CLS        = "System.Int16";
    public static final String SYSTEM_INT32_CLS        = "System.Int32";
    public static final String SYSTEM_INT64_CLS        = "System.Int64";
    public static final String SYSTEM_UINT16_CLS       = "System.UInt16";
    public static final String SYSTEM_UINT32_CLS       = "System.UInt32";
    public static final String SYSTEM_UINT64_CLS       = "System.UInt64";
    public static final String SYSTEM_SINGLE_CLS       = "System.Single";
    public static final String SYSTEM_DOUBLE_CLS       = "System.Double";
    public static final String SYSTEM_OBJECT_CLS       = "System.Object";
    public static final String SYSTEM_CHAR_CLS         = "System.Char";
    public static final String SYSTEM_VOID_CLS         = "System.Void";
    

    /**
     * These maps must stay declared above the static block. Static initializers run in textual
     * order, so if they were moved below it, addToMap would find them null and throw. getDataType
     * upper-cases its argument before lookup, so a key here matches only if it was stored in upper
     * case.
     */
    private static final Map<String, IDataType> nameToDataType = new HashMap<String, IDataType>(128);       
    /**
     * Filled only as a side effect of addToMap, keyed by each ScalarDataType's getDType value. If
     * two registered types report the same value, the one added last wins, so reordering the
     * static block can change what getDataTypeFromID returns.
     */
    private static final Map<Integer, IDataType> intToDataType = new HashMap<Integer, IDataType>(128);
    
    
    /** INVALID Dataype */
    public static final IDataType INVALID = new ScalarDataType(DTNAME_INVALID, -1, DTYPE_INVALID_FLD, SYSTEM_OBJECT_CLS);
    
    /** CHARACTER Dataype */
    public static final IDataType CHARACTER = new ScalarDataType(DTNAME_CHARACTER, 1127, DTYPE_CHRFLD, SYSTEM_STRING_CLS, "");
    /** INTEGER Dataype */
    public static final IDataType INTEGER = new ScalarDataType(DTNAME_INTEGER, 676, DTYPE_INTEGER_FLD, SYSTEM_INT32_CLS, 0);
    /** DECIMAL Dataype */
    public static final IDataType DECIMAL = new ScalarDataType(DTNAME_DECIMAL, 675, DTYPE_DECIMAL_FLD, SYSTEM_DECIMAL_CLS, (double)0);
    /** INT64 (BIGINT) Dataype */
    public static final IDataType INT64 = new ScalarDataType(DTNAME_INT64, 798, DTYPE_INT64, SYSTEM_INT64_CLS, 0);
    /** MEMPTR Dataype */
    public static final IDataType MEMPTR = new ScalarDataType(DTNAME_MEMPTR, 13, DTYPE_MEMPTR_FLD, SYSTEM_OBJECT_CLS);
    /** LONGCHAR Dataype */
    public static final IDataType LONG_CHAR = new ScalarDataType(DTNAME_LONG_CHAR, 12, DTYPE_LONGCHR_FLD, SYSTEM_STRING_CLS, "");
    /** RAW Dataype */
    public static final IDataType RAW = new ScalarDataType(DTNAME_RAW, 696, DTYPE_RAW_FLD, SYSTEM_OBJECT_CLS);
    /** COM-HANDLE Dataype */
    public static final IDataType COMPONENT_HANDLE = new ScalarDataType(DTABRV_COM_HANDLE, 11, DTYPE_COMPONENT_HANDLE, SYSTEM_OBJECT_CLS);
    /** WIDGET-HANDLE Dataype */
    public static final IDataType WIDGET_HANDLE = new ScalarDataType(DTNAME_WIDGET_HANDLE, 678, DTYPE_WIDGET_HANDLE_FLD, SYSTEM_OBJECT_CLS);
    /** new HANDLE Dataype */
    public static final IDataType HANDLE = new ScalarDataType(DTNAME_HANDLE, 14, DTYPE_WIDGET_HANDLE_FLD, SYSTEM_OBJECT_CLS);
    /** LOGICAL Dataype */
    public static final IDataType LOGICAL = new ScalarDataType(DTNAME_LOGICAL, 777, DTYPE_BOOLFLD, SYSTEM_BOOLEAN_CLS, false);
    /** DATE Dataype */
    public static final IDataType DATE = new ScalarDataType(DTNAME_DATE, 688, DTYPE_DATEFLD, SYSTEM_DATETIME_CLS);
    /** DATETIME Dataype */
    public static final IDataType DATETIME = new ScalarDataType(DTNAME_DATETIME, 779, DTYPE_DATETIME_FLD, SYSTEM_DATETIME_CLS);
    /** DATETIME-TZ Dataype */
    public static final IDataType DATETIME_TZ = new ScalarDataType(DTNAME_DATETIME_TZ, 780, DTYPE_DATETIME_TZFLD, SYSTEM_DATETIME_CLS);
    /** RECID Dataype */
    public static final IDataType RECID = new ScalarDataType(DTNAME_RECID, 992, DTYPE_RECID_FLD, SYSTEM_OBJECT_CLS);
    /** ROWID Dataype */
    public static final IDataType ROWID = new ScalarDataType(DTNAME_ROWID, 1097, DTYPE_ROWID_FLD, SYSTEM_OBJECT_CLS);
    /** Progress.Lang.Object Dataype */
    public static final IDataType CLASS = new ScalarDataType(DTNAME_CLASS, 363, DTYPE_OBJECTFLD, SYSTEM_OBJECT_CLS);
    /** VOID Dataype */
    public static final IDataType VOID = new ScalarDataType(DataTypes.DTNAME_VOID, 512, DataTypes.DTYPE_VOID, SYSTEM_VOID_CLS);
    
    /* OpenEdge new data types ...*/
    public static final IDataType BYTE = new ScalarDataType(DTNAME_BYTE, 676, DTYPE_BYTE_FLD, SYSTEM_INT32_CLS);
    /**
     * BYTE, SHORT and the two unsigned kinds below reuse INTEGER's second argument and
     * System.Int32. They differ from INTEGER in name and dtype, and none of them gets a
     * default-value argument.
     */
    public static final IDataType SHORT = new ScalarDataType(DTNAME_SHORT, 676, DTYPE_SHORT_FLD, SYSTEM_INT32_CLS);
    
    public static final IDataType UNSIGNED_SHORT = new ScalarDataType(DTNAME_UNSIGNED_SHORT, 676, DTYPE_UNSIGNED_SHORT_FLD, SYSTEM_INT32_CLS);
    public static final IDataType UNSIGNED_BYTE = new ScalarDataType(DTNAME_UNSIGNED_BYTE, 676, DTYPE_UNSIGNED_BYTE_FLD, SYSTEM_INT32_CLS);
    
    /**
     * FLOAT, DOUBLE and CURRENCY reuse DECIMAL's second argument but pass their own .NET class
     * names and no default value.
     */
    public static final IDataType FLOAT = new ScalarDataType(DTNAME_FLOAT, 675, DTYPE_FLOAT_FLD, SYSTEM_SINGLE_CLS);
    public static final IDataType DOUBLE = new ScalarDataType(DTNAME_DOUBLE, 675, DTYPE_DOUBLE_FLD, SYSTEM_DOUBLE_CLS);
    public static final IDataType CURRENCY = new ScalarDataType(DTNAME_CURRENCY, 675, DTYPE_CURRENCY_FLD, SYSTEM_SINGLE_CLS);
    public static final IDataType ERROR_CODE = new ScalarDataType(DTNAME_ERROR_CODE, 676, DTYPE_ERROR_CODE_FLD, SYSTEM_INT32_CLS);
    public static final IDataType IUNKNOWN = new ScalarDataType(DTNAME_IUNKNOWN, 11, DTYPE_IUNKNOWNFLD, SYSTEM_OBJECT_CLS);
    
    public static final IDataType LONG = new ScalarDataType(DTNAME_LONG, 798, DTYPE_LONG_FLD, SYSTEM_INT32_CLS);
    public static final IDataType UNSIGNED_INTEGER = new ScalarDataType(DTNAME_UNSIGNED_INTEGER, 798, DTYPE_UNSIGNED_INTEGER, SYSTEM_INT64_CLS);
    public static final IDataType UNSIGNED_INT64 = new ScalarDataType(DTNAME_UNSIGNED_INT64, 675, DTYPE_UNSIGNED_INT64, SYSTEM_SINGLE_CLS);
    
    /**
     * Shares CHARACTER's second argument and System.String but omits the empty-string default that
     * CHARACTER passes.
     */
    public static final IDataType SINGLE_CHARACTER = new ScalarDataType(DTNAME_SINGLE_CHARACTER, 1127, DTYPE_SINGLE_CHARACTER, SYSTEM_STRING_CLS);
    
    /**
     * TIME, BLOB, CLOB and the instances down to SQLDYN are never passed to addToMap. They can be
     * reached only by direct reference or through dTypeToDataType.
     */
    public static final IDataType TIME = new ScalarDataType(DTNAME_TIME, -1, DTYPE_TIME_FLD, SYSTEM_OBJECT_CLS);
    
    public static final IDataType BLOB = new ScalarDataType(DTNAME_BLOB, -1, DTYPE_BLOB_FLD, SYSTEM_OBJECT_CLS);
    public static final IDataType CLOB = new ScalarDataType(DTNAME_CLOB, -1, DTYPE_CLOB_FLD, SYSTEM_OBJECT_CLS);
    
    /**
     * Its name is "?" rather than a DTNAME_ constant, and it is not registered, so
     * getDataType("?") returns null.
     */
    public static final IDataType RUNTYPE = new ScalarDataType("?", -1, DTYPE_RUNTYPE, SYSTEM_OBJECT_CLS);
    
    public static final IDataType FIXCHAR = new ScalarDataType(DTNAME_FIXCHAR, -1, DTYPE_FIXCHAR_FLD, SYSTEM_OBJECT_CLS);
    public static final IDataType BIGINT = new ScalarDataType(DTNAME_BIGINT, -1, DTYPE_BIGINT_FLD, SYSTEM_OBJECT_CLS);
    public static final IDataType FIXRAW = new ScalarDataType(DTNAME_FIXRAW, -1, DTYPE_FIXRAW_FLD, SYSTEM_OBJECT_CLS);
    
    public static final IDataType XLOB = new ScalarDataType(DTNAME_XLOB, -1, DTYPE_XLOB_FLD, SYSTEM_OBJECT_CLS);
    public static final IDataType SQLDYN = new ScalarDataType(DTNAME_SQLDYN, -1, DTYPE_SQLDYNPRM, SYSTEM_OBJECT_CLS);
    
    /**
     * TABLE, DATASET, DATASET_HANDLE and TABLE_HANDLE are registered by name in the static block,
     * so both name and dtype lookups can find them.
     */
    public static final IDataType TABLE = new ScalarDataType(DTNAME_TABLE, 217, DTYPE_TEMP_TABLE, SYSTEM_OBJECT_CLS);
    
    public static final IDataType DATASET = new ScalarDataType(DTNAME_DATASET, 522, DTYPE_DATASET, SYSTEM_OBJECT_CLS);
    public static final IDataType DATASET_HANDLE = new ScalarDataType(DTNAME_DATASET_HANDLE, 529, DTYPE_DATASET_HANDLE, SYSTEM_OBJECT_CLS);
    public static final IDataType TABLE_HANDLE = new ScalarDataType(DTNAME_TABLE_HANDLE, 528, DTYPE_TEMP_TABLE_HANDLE, SYSTEM_OBJECT_CLS);

    /** Unknown Dataype */
    public static final IDataType UNKNOWN = new ScalarDataType(DTNAME_UNKNOWN_DATATYPE, -1, DTYPE_UNKNOWNFLD, SYSTEM_VOID_CLS);
    
    /** A list of the PROGRESS primitives */ 
    public static final IDataType[] ABL_TYPE_NAMES = 
    {   
        DataTypes.LOGICAL, DataTypes.CHARACTER, DataTypes.INTEGER, DataTypes.DECIMAL, 
        DataTypes.INT64, DataTypes.LONG_CHAR, DataTypes.RAW, DataTypes.COMPONENT_HANDLE,
        DataTypes.HANDLE, DataTypes.WIDGET_HANDLE, DataTypes.DATETIME, DataTypes.DATE, 
        DataTypes.DATETIME_TZ, DataTypes.RECID, DataTypes.ROWID, DataTypes.MEMPTR, 
        DataTypes.VOID, DataTypes.CLASS
    };
           
    /**
     * A WeakHashMap drops an entry once its key string is no longer strongly referenced elsewhere.
     * The same name can therefore yield different instances over time, and callers should not rely
     * on identity. Keys are compared with equals, so unlike getDataType the lookup is
     * case-sensitive; 100 is only the initial capacity.
     */
    private static final WeakHashMap<String, IDataType> DATA_TYPE_CACHE = new WeakHashMap<String, IDataType>(100);
    
    
    /**
     * @param name (case insensitive) a scalar type name, 
     * e.g. INTEGER, DATE, LONGCHAR, but not INTEGER[]
     */
    public static IDataType getDataType(String name)
    {
        // The null check must come first, because toUpperCase on null would throw. Upper-casing
        // makes "int" become "INT", a prefix key added by the INTEGER loop, so it resolves to
        // INTEGER. "INTEGER[]" is not a key, so it returns null.
        if (name == null)
        	return null;
		else
			return nameToDataType.get(name.toUpperCase());
    }
    
    /** 
     * @param num The ABL enumeration of the data type
     */
    public static IDataType getDataTypeFromID(int num)
    {        
        // The int is autoboxed to Integer for the lookup. An absent code gives null, unlike
        // dTypeToDataType, which returns INVALID. For example, DTYPE_TIME_FLD gives null here but
        // TIME there, because TIME is never registered.
        return intToDataType.get(num);
    }


    /**
     * Given a data type name, return an IDataType instance.
     * Results are cached in a weak map keyed by the name.
     */
    public static IDataType createDataType(String sDataTypeName)
    {
        // Null or empty names return null before the cache is touched, so they are never cached.
        if ((sDataTypeName == null) || (sDataTypeName.length() == 0))
            return null;
        
        // Check the cache.  Get returns null if not found so this is fine.
        IDataType oDataType = DATA_TYPE_CACHE.get(sDataTypeName);    
        // A hit skips parsing entirely. A null from get means either that no entry exists or that
        // a null was stored, and both cases fall through to parsing again.
        if (oDataType != null)
            return oDataType;
        
        // Now we have to parse the name
        if (sDataTypeName.indexOf("[[") != -1)
            oDataType = OTMUtil.parseDotNetTypeName(sDataTypeName);
        else
        if (sDataTypeName.indexOf('<') != -1 || sDataTypeName.indexOf('+') != -1)
        {
            // "[[" is tested first, so a name containing both "[[" and '<' goes to the .NET
            // parser. A name with '<' or '+', such as "Foo+Bar", goes to the ABL parser. Any other
            // name, even "INTEGER", becomes a fresh DataType rather than the INTEGER singleton,
            // because this method never consults nameToDataType.
            oDataType = OTMUtil.parseABLTypeName(sDataTypeName);
            DATA_TYPE_CACHE.put(sDataTypeName, oDataType);
        }
        else
            oDataType = new DataType(sDataTypeName);
        
        // Only non-null results are stored by this step, so a name whose parser returned null is
        // parsed again on the next call.
        if (oDataType != null)
            DATA_TYPE_CACHE.put(sDataTypeName, oDataType);
        
        // Null here can come only from one of the OTMUtil parsers, because a constructor call
        // never yields null.
        return oDataType;
    }
    
    /**
     * @param iExtent extent; 0 gives an empty string, -1 gives "[]"
     */
    public static String getExtentString(int iExtent)
    {
    	// Worked examples: 0 gives "", -1 gives "[]", 5 gives "[5]", and -3 gives "[-3]", since
    	// only -1 has its number dropped.
    	return (iExtent == 0 ? "" : "[" + (iExtent == -1 ? "" : iExtent) + "]");
    }

    /**
     * Converts a v1 dtype value into its IDataType.
     * @param dtype a DTYPE_ constant, e.g. DTYPE_CLOB_FLD
     */
    public static IDataType dTypeToDataType(int dtype)
    {
        // Maps each code straight to a shared instance without using intToDataType. It therefore
        // covers unregistered types such as TIME and BLOB, and it never returns null.
        switch (dtype)
        {
            case DTYPE_BOOLFLD:
                return LOGICAL;
            case DTYPE_CHRFLD:
                return CHARACTER;
            case DTYPE_INTEGER_FLD:
                return INTEGER;
            case DTYPE_DECIMAL_FLD:    
                return DECIMAL;
            case DTYPE_INT64:                
                return INT64;
            case DTYPE_MEMPTR_FLD:
                return MEMPTR;
            case DTYPE_LONGCHR_FLD:
                return LONG_CHAR;
            case DTYPE_RAW_FLD:
                return RAW;
            case DTYPE_COMPONENT_HANDLE:
                return COMPONENT_HANDLE;
            // Returns HANDLE, not WIDGET_HANDLE, although both instances are built with
            // DTYPE_WIDGET_HANDLE_FLD.
            case DTYPE_WIDGET_HANDLE_FLD:
                return HANDLE;
            case DTYPE_DATETIME_FLD:
                return DATETIME;
            case DTYPE_DATETIME_TZFLD:
                return DATETIME_TZ;
            case DTYPE_DATEFLD:
                return DATE;
            case DTYPE_RECID_FLD:
                return RECID;
            case DTYPE_ROWID_FLD:
                return ROWID;
            // This label also catches DTYPE_INVALID_FLD, since both are 0, so an input of 0 yields
            // VOID.
            case DTYPE_VOID:
                return VOID;
            case DTYPE_BYTE_FLD:
                return BYTE;
            case DTYPE_SHORT_FLD:
                return SHORT;
            case DTYPE_UNSIGNED_SHORT_FLD:
                return UNSIGNED_SHORT;
            case DTYPE_UNSIGNED_BYTE_FLD:
                return UNSIGNED_BYTE;
            case DTYPE_FLOAT_FLD:
                return FLOAT;
            case DTYPE_DOUBLE_FLD:
                return DOUBLE;
            case DTYPE_CURRENCY_FLD:
                return CURRENCY;
            case DTYPE_ERROR_CODE_FLD:
                return ERROR_CODE;
            case DTYPE_IUNKNOWNFLD:
                return IUNKNOWN;
            case DTYPE_LONG_FLD:
                return LONG;
            case DTYPE_UNSIGNED_INTEGER:
                return UNSIGNED_INTEGER;
            case DTYPE_UNSIGNED_LONG:
                return UNSIGNED_INT64;
            case DTYPE_SINGLE_CHARACTER:
                return SINGLE_CHARACTER;
            case DTYPE_TIME_FLD:
                return TIME;
            case DTYPE_BLOB_FLD:
                return BLOB;
            case DTYPE_CLOB_FLD:
                return CLOB;
            case DTYPE_RUNTYPE:
                return RUNTYPE;
            case DTYPE_FIXCHAR_FLD:
                return FIXCHAR;
            case DTYPE_BIGINT_FLD:
                return BIGINT;
            case DTYPE_FIXRAW_FLD:
                return FIXRAW;
            case DTYPE_XLOB_FLD:
                return XLOB;
            case DTYPE_SQLDYNPRM:
                return SQLDYN;
            case DTYPE_TEMP_TABLE:
                return TABLE;
            case DTYPE_DATASET:
                return DATASET;
            case DTYPE_DATASET_HANDLE:
                return DATASET_HANDLE;
            case DTYPE_TEMP_TABLE_HANDLE:
                return TABLE_HANDLE;
            case DTYPE_OBJECTFLD:
                return CLASS;
            // Codes with no label, such as DTYPE_IMGFLD, DTYPE_COMARRAY, DTYPE_ABLARRAY,
            // DTYPE_VOIDMETHOD and DTYPE_EVENT_FIELD, land here, as does any value outside the
            // constants.
            default:
                return INVALID;
        }
    }

    /**
     * Return true if the name is a known scalar type
     * @param type type name 
     */
    public static boolean isABLPrimitive(String type)
    {
    	// A null or unregistered name, such as "BLOB", makes getDataType return null, so the
    	// result is false. For a found type, the result depends on that instance's isScalar.
    	// Abbreviations work too: "log" finds LOGICAL.
    	IDataType oDt = DataTypes.getDataType(type);
    	if (oDt != null && oDt.isScalar())
    		return true;
    	
    	return false;
    }    
    /**
     * Every call overwrites any earlier entry under the same name, and for scalar types also under
     * the same dtype key, so call order decides which instance a shared key keeps.
     */
    private static void addToMap(String s, IDataType dt)
    {
        nameToDataType.put(s, dt);
        
        // Each instance registered in this class is built as a ScalarDataType, so each call
        // updates both maps. The cast is needed only because the parameter is declared as
        // IDataType.
        if (dt instanceof ScalarDataType) 
            intToDataType.put(((ScalarDataType)dt).getDType(), dt);
    }
    
    /**
     * Runs after every field initializer above, so the constants it registers are already
     * non-null. Keys that appear twice, such as DTNAME_BYTE or INTEGER, are re-put with the same
     * instance.
     */
    static 
    {
        addToMap(DTNAME_CHARACTER, CHARACTER );
        addToMap(DTABRV_CHARACTER, CHARACTER );
        addToMap(DTNAME_INTEGER, INTEGER );
        addToMap(DTNAME_BYTE, BYTE );
        addToMap(DTNAME_SHORT, SHORT );
        addToMap(DTNAME_DECIMAL, DECIMAL );
        addToMap(DTABRV_DECIMAL, DECIMAL );
        addToMap(DTNAME_FLOAT, FLOAT );
        addToMap(DTNAME_DOUBLE, DOUBLE );
        addToMap(DTNAME_INT64, INT64 );
        addToMap(DTNAME_LONG, LONG );
        addToMap(DTNAME_MEMPTR, MEMPTR );
        addToMap(DTNAME_LONG_CHAR, LONG_CHAR );
        addToMap(DTABRV_LONGCHAR, LONG_CHAR );
        addToMap(DTNAME_RAW, RAW );
        // The full name here and DTABRV_COM_HANDLE further down both map to COMPONENT_HANDLE, with
        // no prefixes generated between them.
        addToMap(DTNAME_COMPONENT_HANDLE, COMPONENT_HANDLE );
        // WIDGET_HANDLE gets its full name, "WIDG", "WHND" and the prefix loop below. HANDLE is a
        // separate instance reachable only by the exact key "HANDLE".
        addToMap(DTNAME_WIDGET_HANDLE, WIDGET_HANDLE );
        addToMap(DTABRV_WIDGET_HANDLE, WIDGET_HANDLE );
        addToMap(DTNAME_WHND, WIDGET_HANDLE );
        addToMap(DTNAME_HANDLE, HANDLE );
        addToMap(DTNAME_TABLE_HANDLE, TABLE_HANDLE );
        addToMap(DTNAME_TABLE, TABLE);

        // Register every abbreviation from the shortest allowed form up to the full name
        for (int m1=DTABRV_LOGICAL.length(),m2=DTNAME_LOGICAL.length(); m1<=m2; ++m1)
        	addToMap(DTNAME_LOGICAL.substring(0,m1), LOGICAL);
        
        // The loop runs from the abbreviation's length up to the full name's length. For INTEGER
        // that is 1 to 7, adding I, IN, INT, INTE, INTEG, INTEGE and INTEGER; for DATE, further
        // down, it is 2 to 4, adding DA, DAT and DATE.
        for (int m1=DTABRV_INTEGER.length(),m2=DTNAME_INTEGER.length(); m1<=m2; ++m1)
            addToMap(DTNAME_INTEGER.substring(0,m1), INTEGER);

        for (int m1=DTABRV_CHARACTER.length(),m2=DTNAME_CHARACTER.length(); m1<=m2; ++m1)
            addToMap(DTNAME_CHARACTER.substring(0,m1), CHARACTER);

        for (int m1=DTABRV_DATE.length(),m2=DTNAME_DATE.length(); m1<=m2; ++m1)
            addToMap(DTNAME_DATE.substring(0,m1), DATE);

        for (int m1=DTABRV_DECIMAL.length(),m2=DTNAME_DECIMAL.length(); m1<=m2; ++m1)
            addToMap(DTNAME_DECIMAL.substring(0,m1), DECIMAL);

        // "WIDG" has 4 characters and "WIDGET-HANDLE" has 13, so this adds 10 keys, including
        // "WIDGET" and "WIDGET-". Only prefixes of the full name are added, so "HANDLE" still
        // comes from its own call.
        for (int m1=DTABRV_WIDGET_HANDLE.length(),m2=DTNAME_WIDGET_HANDLE.length(); m1<=m2; ++m1)
            addToMap(DTNAME_WIDGET_HANDLE.substring(0,m1), WIDGET_HANDLE);

        for (int m1=DTABRV_RAW.length(),m2=DTNAME_RAW.length(); m1<=m2; ++m1)
            addToMap(DTNAME_RAW.substring(0,m1), RAW);

        for (int m1=DTABRV_ROWID.length(),m2=DTNAME_ROWID.length(); m1<=m2; ++m1)
            addToMap(DTNAME_ROWID.substring(0,m1), ROWID);

        for (int m1=DTABRV_RECID.length(),m2=DTNAME_RECID.length(); m1<=m2; ++m1)
            addToMap(DTNAME_RECID.substring(0,m1), RECID);

        // Starts at "LONGCH" (6 characters), adding LONGCH, LONGCHA and LONGCHAR, so the key
        // "LONG" keeps the separate LONG type.
        for (int m1=DTABRV_LONGCHAR.length(),m2=DTNAME_LONG_CHAR.length(); m1<=m2; ++m1)
        	addToMap(DTNAME_LONG_CHAR.substring(0,m1), LONG_CHAR);

        // "M" is 1 character and "MEMPTR" is 6, so this adds six keys, M through MEMPTR.
        for (int m1=DTABRV_MEMPTR.length(),m2=DTNAME_MEMPTR.length(); m1<=m2; ++m1)
            addToMap(DTNAME_MEMPTR.substring(0,m1), MEMPTR);

        addToMap(DTABRV_COM_HANDLE, COMPONENT_HANDLE);

        // DATE was already added by its prefix loop and is re-put unchanged. DATETIME and
        // DATETIME-TZ get only their full names, so "DATET" is not a key.
        addToMap(DTNAME_DATE, DATE);
        addToMap(DTNAME_DATETIME, DATETIME);
        addToMap(DTNAME_DATETIME_TZ, DATETIME_TZ);
        addToMap(DTNAME_RECID, RECID);
        addToMap(DTNAME_ROWID, ROWID);
        addToMap(DTNAME_VOID, VOID);
        addToMap(DTNAME_CLASS, CLASS);

        // Registered by full name only, so a prefix such as "UNSIGNED" alone finds nothing.
        addToMap(DTNAME_UNSIGNED_SHORT, UNSIGNED_SHORT);
        addToMap(DTNAME_UNSIGNED_BYTE, UNSIGNED_BYTE);
        addToMap(DTNAME_UNSIGNED_INTEGER, UNSIGNED_INTEGER);
        addToMap(DTNAME_UNSIGNED_INT64, UNSIGNED_INT64);
        
        addToMap(DTNAME_SINGLE_CHARACTER, SINGLE_CHARACTER);
        
        // These repeat earlier calls with the same instances and overwrite identical entries,
        // leaving both maps unchanged.
        addToMap(DTNAME_LONG, LONG);
        addToMap(DTNAME_BYTE, BYTE);
        addToMap(DTNAME_SHORT, SHORT);
        addToMap(DTNAME_FLOAT, FLOAT);
        addToMap(DTNAME_DOUBLE, DOUBLE);
        
        // Each of these three is reachable only by its exact full name.
        addToMap(DTNAME_ERROR_CODE, ERROR_CODE);
        addToMap(DTNAME_CURRENCY, CURRENCY);
        addToMap(DTNAME_IUNKNOWN, IUNKNOWN);
        
        // The dataset types are registered by full name, so both "DATASET" and "DATASET-HANDLE"
        // resolve.
        addToMap(DTNAME_DATASET_HANDLE, DATASET_HANDLE);
        addToMap(DTNAME_DATASET, DATASET);

    }
}
