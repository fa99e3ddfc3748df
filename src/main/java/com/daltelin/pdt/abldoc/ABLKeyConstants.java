/*
 * Holds the lowercase string keys for the kinds of ABL declarations, plus an array that gathers
 * most of them. The fields are static and not final, so any code can reassign them.
 */
package com.daltelin.pdt.abldoc;

final public class ABLKeyConstants
{
    /**
     * Each value is the lowercase spelling of the declaration kind it names. For example,
     * TEMPTABLE is "temptable" and PROPERTYMETHOD is "propertymethod".
     */
    public static String ARGUMENT = "argument";
    public static String BUFFER = "buffer";
    public static String CONSTRUCTOR = "constructor";
    public static String DATASET = "dataset";
    public static String DATASOURCE = "datasource";
    public static String DESTRUCTOR = "destructor";
    public static String EVENT = "event";
    public static String FIELD = "field";
    public static String FUNCTION = "function";
    public static String INDEX = "index"; 
    public static String METHOD = "method";
    public static String PARAMETER = "parameter";
    public static String PROCEDURE = "procedure";
    public static String PROPERTY = "property";
    public static String PROPERTYMETHOD = "propertymethod";
    public static String QUERY = "query";
    public static String STREAM = "stream";
    public static String TEMPTABLE = "temptable";
    public static String TYPE = "type";
    public static String UI = "ui";
    public static String USING = "using";
    public static String VARIABLE = "variable";
    
    /**
     * Holds 21 of the 22 keys above; DESTRUCTOR is not in the list. The array captures the field
     * values when the class is initialized, so a later reassignment of a field does not change the
     * matching array entry.
     */
    public static String[] DECLARATIONS = {ARGUMENT,
                                           BUFFER,
                                           CONSTRUCTOR,
                                           DATASET,
                                           DATASOURCE,
                                           EVENT,
                                           FIELD,
                                           FUNCTION,
                                           INDEX,
                                           METHOD,
                                           PARAMETER,
                                           PROCEDURE,
                                           PROPERTY,
                                           PROPERTYMETHOD,
                                           QUERY,
                                           STREAM,
                                           TEMPTABLE,
                                           TYPE,
                                           UI,
                                           USING,
                                           VARIABLE                                           
                        };
}
