/*
 * Holds the documentation for one member of a top-level element and renders it as a member
 * fragment, which DocModel.getXMLString places inside its members block. Fields come from the full
 * constructor, the setters, or update, which takes a parsed tag name and its value. Parameters are
 * appended through addParam, which creates the list on first use. getXMLString writes the name as
 * an attribute, then category, declaration and summary unconditionally. It then writes a params
 * block built from each ParamModel's fragment, followed by whichever optional texts are non-empty.
 */
package com.daltelin.pdt.abldoc;

import com.daltelin.core.otm.OTMUtil;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Object Model of a member of an ABL top level element (e.g. data fields, procedures, properties).
 */
public class MemberModel extends Model implements IModelUpdate {

    //common
    private String name;
    /**
     * Category, declaration and summary are always written by getXMLString, even when they are
     * empty.
     */
    private String category;
    private String declaration;
    private String summary;
    private String author;
    /**
     * Written only when above zero, so the 0 default from the short constructor produces no
     * version element.
     */
    private float version;
    private boolean deprecated;
    /**
     * Stays null until addParam runs or a constructor supplies a list, so getParams may return
     * null. A list passed in is stored as is, and addParam appends to it.
     */
    private List<ParamModel> params = null;
    private String returnVal;
    private String visibility;
    private String exception;
    private String usage;
    private String seealso;
    private String href;
    private String paramSummary; //applies to all params of the member
    
    /**
     * @param name
     * @param category
     * @param declaration
     * @param summary
     * @param author
     * @param version
     * @param deprecated
     * @param params
     * @param returnVal
     * @param visibility
     * @param exception
     * @param usage
     * @param seealso
     * @param href
     * @param paramSummary
     */
    public MemberModel(String name, String category, String declaration,
                       String summary, String author, float version,
                       boolean deprecated, List<ParamModel> params, String returnVal,
                       String visibility, String exception, String usage, String seealso,
                       String href, String paramSummary)
    {
        
        this.name = name;
        this.category = category;
        this.declaration = declaration;
        this.summary = summary;
        this.author = author;
        this.version = version;
        this.deprecated = deprecated;
        this.params = params;
        this.returnVal = returnVal;
        this.visibility = visibility;
        this.exception = exception;
        this.usage = usage;
        this.seealso = seealso;
        this.href = href;
        this.paramSummary = paramSummary;
    }
    
    /**
     * @param name
     * @param category
     * @param declaration
     */
    public MemberModel(String name, String category, String declaration)
    {
        // Leaves every optional text as "", so isEmpty drops those elements. Summary is also ""
        // but is still written, as an empty element.
        this(name, category, declaration, "", "", 0f, false, null, "", "", "", "", "", "", "");
    }
    
    public void addParam(ParamModel p)
    {
        // Creates the list on first use, so a member without parameters keeps params null.
        if (params == null)
          params = new ArrayList<ParamModel>();

        params.add(p);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }
    public String getCategory()
    {
        return category;
    }
    public void setCategory(String category)
    {
        this.category = category;
    }
    public String getDeclaration()
    {
        return declaration;
    }
    public void setDeclaration(String declaration)
    {
        this.declaration = declaration;
    }
    public String getSummary()
    {
        return summary;
    }
    public void setSummary(String summary)
    {
        this.summary = summary;
    }
    public String getAuthor()
    {
        return author;
    }
    public void setAuthor(String author)
    {
        this.author = author;
    }
    /**
     * Returns the stored version number, which is 0 when none was set.
     */
    public float isVersion()
    {
        return version;
    }
    public void setVersion(float version)
    {
        this.version = version;
    }
    public boolean isDeprecated()
    {
        return deprecated;
    }
    public void setDeprecated(boolean deprecated)
    {
        this.deprecated = deprecated;
    }
    public List<ParamModel> getParams()
    {
        return params;
    }
    public void setParams(List<ParamModel> params)
    {
        this.params = params;
    }
    public String getReturnVal()
    {
        return returnVal;
    }
    public void setReturnVal(String returnVal)
    {
        this.returnVal = returnVal;
    }
    public String getVisibility()
    {
        return visibility;
    }
    public void setVisibility(String visibility)
    {
        this.visibility = visibility;
    }
    public String getException()
    {
        return exception;
    }
    public void setException(String exception)
    {
        this.exception = exception;
    }
    public String getUsage()
    {
        return usage;
    }
    public void setUsage(String usage)
    {
        this.usage = usage;
    }
    public String getSeealso()
    {
        return seealso;
    }
    public void setSeealso(String seealso)
    {
        this.seealso = seealso;
    }
    public String getHref()
    {
        return href;
    }
    public void setHref(String href)
    {
        this.href = href;
    }
    public String getParamSummary() {
		return paramSummary;
	}

	public void setParamSummary(String paramSummary) {
		this.paramSummary = paramSummary;
	}

	/**
	 * The member name goes into an attribute with its markup characters written as entities, as
	 * the element values are. A null name prints as the text "null".
	 */
	public String getXMLString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append(OPEN_TAG).append(MEMBER).append(' ').append(NAME).append(EQUAL).append('"').append(OTMUtil.htmlEncode(name)).append('"').append(CLOSE_TAG);
        
        
        // Always written; for example, a member built with the short constructor gets an empty
        // summary element.
        this.addXMLElement(buffer, CATEGORY, category);
        this.addXMLElement(buffer, DECLARATION, declaration);
        this.addXMLElement(buffer, SUMMARY, summary);
        if (!isEmpty(author))
            this.addXMLElement(buffer, AUTHOR, author);
        // For example, 1.2f writes "1.2"; zero or a negative version is omitted.
        if (version > 0)
            this.addXMLElement(buffer, VERSION, String.valueOf(version));
        // Written only when true, so the element text is always "true".
        if (deprecated)
            this.addXMLElement(buffer, DEPRECATED, String.valueOf(deprecated));


        //params
        buffer.append(OPEN_TAG).append(PARAMS).append(CLOSE_TAG);
        // The params wrapper is always present and is empty when there are no parameters. The
        // paramsummary element, if set, comes before the param fragments.
        if (!isEmpty(paramSummary))
            this.addXMLElement(buffer, PARAMSUMMARY, paramSummary);
        
        // Checks for null first, because params stays null until addParam or a constructor
        // supplies a list.
        if (params != null && params.size() > 0)
        {
            for(ParamModel param : params)
                buffer.append(param.getXMLString());
        }
        buffer.append(OPEN_TAG).append(SLASH).append(PARAMS).append(CLOSE_TAG);
        
        // Each optional element is written only when isEmpty is false, in a fixed order: return,
        // visibility, exception, usage, seealso, href. A value made only of spaces is not empty
        // and is still written.
        if (!isEmpty(returnVal))
            this.addXMLElement(buffer, RETURN, returnVal);
        if (!isEmpty(visibility))
            this.addXMLElement(buffer, VISIBILITY, visibility);
        if (!isEmpty(exception))
            this.addXMLElement(buffer, EXCEPTION, exception);
        if (!isEmpty(usage))
            this.addXMLElement(buffer, USAGE, usage);
        if (!isEmpty(seealso))
            this.addXMLElement(buffer, SEEALSO, seealso);
        if (!isEmpty(href))
            this.addXMLElement(buffer, HREF, href);
        

        // Closes the member element that was opened with the name attribute.
        buffer.append(OPEN_TAG).append(SLASH).append(MEMBER).append(CLOSE_TAG);

        return buffer.toString();
    }
    
    /**
     * All tags except summary match regardless of case, and summary must be exactly lowercase.
     * Unknown tags are ignored, and token must be non-null. This version handles category,
     * declaration, return, visibility and exception, but not imports, implements, extends or type.
     */
    public void update(String token, String value)
    {
        // For deprecated, Boolean.valueOf gives true only for "true" in any case; any other text,
        // or null, clears the flag.
        if (token.equalsIgnoreCase(AUTHOR))
            this.setAuthor(value);
        else if (token.equalsIgnoreCase(CATEGORY))
            this.setCategory(value);
        else if (token.equalsIgnoreCase(DECLARATION))
            this.setDeclaration(value);
        else if (token.equalsIgnoreCase(VERSION))
        {
            try
            {
                // For example, "3" becomes 3.0. Only NumberFormatException is caught, so the value
                // must be non-null.
                this.setVersion(Float.valueOf(value));
            }
            catch (NumberFormatException e)
            {
                // not a plain decimal number; the version keeps its previous value
            }
        }
        else if (token.equalsIgnoreCase(RETURN))
            this.setReturnVal(value);
        else if (token.equalsIgnoreCase(VISIBILITY))
            this.setVisibility(value);
        else if (token.equalsIgnoreCase(DEPRECATED))
            this.setDeprecated(Boolean.valueOf(value));
        else if (token.equalsIgnoreCase(EXCEPTION))
            this.setException(value);
        else if (token.equalsIgnoreCase(USAGE))
            this.setUsage(value);
        else if (token.equalsIgnoreCase(SEEALSO))
            this.setSeealso(value);
        else if (token.equalsIgnoreCase(HREF))
            this.setHref(value);
        else if (token.equalsIgnoreCase(PARAMSUMMARY))
            this.setParamSummary(value);
        else if (token.equals(SUMMARY))
            this.setSummary(value);
    }

}
