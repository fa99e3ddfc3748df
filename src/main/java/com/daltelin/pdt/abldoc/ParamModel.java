/*
 * Holds one parameter's name, data type, array flag and type, and renders it as a param fragment
 * that DocModel and MemberModel embed in their params blocks. Every constructor delegates to the
 * five-argument one, and isArray defaults to false where it is not passed.
 */
package com.daltelin.pdt.abldoc;

/**
 *
 * Object Model of a parameter.
 */
public class ParamModel extends Model
{
    /**
     * All four fields start as null. Name and datatype are always written, so a null value shows
     * up in the output as "null".
     */
    private String name = null;
    private String datatype = null;
    private boolean isArray = false;
    private String type = null;

    /**
     * @param name
     * @param datatype
     * @param isArray
     * @param type
     */
    public ParamModel(String name, String datatype,
                      boolean isArray, String type, String summary)
    {
        this.name = name;
        this.datatype = datatype;
        this.isArray = isArray;
        this.type = type;
    }
    
    /**
     * @param name
     * @param datatype
     * @param type
     */
    public ParamModel(String name, String datatype, String type)
    {
        this(name, datatype,false, type, "");
    }
    
    /**
     * @param name
     * @param datatype
     * @param isArray
     * @param type
     */
    public ParamModel(String name, String datatype,
                      boolean isArray, String type)
    {
        this(name, datatype, isArray, type, "");
    }
    
    /**
     * @param name
     * @param datatype
     * @param type
     * @param summary
     */
    public ParamModel(String name, String datatype, String type, String summary)
    {
        this(name, datatype, false, type, summary);
    }

    public String getDatatype()
    {
        return datatype;
    }
    public void setDatatype(String datatype)
    {
        this.datatype = datatype;
    }
    public boolean isArray()
    {
        return isArray;
    }
    public void setArray(boolean isArray)
    {
        this.isArray = isArray;
    }
    public String getType()
    {
        return type;
    }
    public void setType(String type)
    {
        this.type = type;
    }
    public void setName(String name)
    {
        this.name = name;
    }
    public String getName()
    {
        return name;
    }
    
    public String getXMLString()
    {
        StringBuffer buffer = new StringBuffer();
        // The type goes into the attribute as given. For example, type "INPUT", name "x", datatype
        // "CHARACTER" and no array give a param element with type="INPUT" that holds name and
        // datatype elements and no array element.
        buffer.append(OPEN_TAG).append(PARAM).append(' ').append(TYPE).append(EQUAL).append('"').append(type).append('"').append(CLOSE_TAG);
        this.addXMLElement(buffer, NAME, name);
        this.addXMLElement(buffer, DATATYPE, datatype);
        // Written only for array parameters, so the element text is always "true".
        if (isArray)
            this.addXMLElement(buffer, ARRAY, String.valueOf(isArray));
        buffer.append(OPEN_TAG).append(SLASH).append(PARAM).append(CLOSE_TAG);
        return buffer.toString();
    }
}
