/*
 * Holds the documentation gathered for one top-level ABL element and renders it as a complete XML
 * document. Fields are filled by a constructor, by the setters, or by update, which maps a parsed
 * tag name to its field. Parameters and members are added one at a time with addParams and
 * addMembers, and each creates its list on first use. getXMLString writes the XML declaration, a
 * stylesheet instruction that points at xslFileLocation, and a doc root. Inside the root, the
 * params and members blocks are built from each ParamModel's and MemberModel's own getXMLString.
 * No constructor sets xslFileLocation, so it must be set before rendering or the href reads
 * "null".
 */
package com.daltelin.pdt.abldoc;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Object model of a top level ABL element (such as class, interface, procedure).
 */
public class DocModel extends Model implements IModelUpdate {
	
    private String type;
    private String name;
    private String summary;
    private String author;
    /**
     * Zero or below means no version; getXMLString writes the version element only when this is
     * above zero.
     */
    private float version;
    private boolean deprecated;
    private String usage;
    private String seealso;
    private String href;
    private String paramSummary; //global param summary top level element applicable to all parameters
    private String imports;
    private String impls;
    private String extns; //extends
    
    /**
     * Both lists stay null until the first add call, or for params until a constructor passes a
     * list. getMembers can therefore return null, and getXMLString checks for null before
     * iterating.
     */
    List<MemberModel> members = null;
    List<ParamModel> params = null;
    
    /**
     * Is only changed through its setter and is read solely by the stylesheet instruction in
     * getXMLString.
     */
    private String xslFileLocation;

    
    /**
     * @param type
     * @param name
     * @param summary
     * @param author
     * @param version
     * @param deprecated
     * @param usage
     * @param seealso
     * @param href
     * @param imports
     * @param impls
     * @param extns
     * @param params
     * @param paramSummary
     */
    public DocModel(String type, String name, String summary, String author, float version,
    				boolean deprecated, String usage, String seealso, String href, String imports,
    				String impls, String extns, List<ParamModel> params, String paramSummary){
    	this.type = type;
    	this.name = name;
    	this.summary = summary;
    	this.author = author;
    	this.version = version;
    	this.deprecated = deprecated;
    	this.usage = usage;
    	this.seealso = seealso;
    	this.href = href;
    	this.imports = imports;
    	this.impls = impls;
    	this.extns = extns;
        this.paramSummary = paramSummary;
        
    	// Stores the caller's list itself, so later addParams calls append to that same list.
    	this.params = params;
    }
    
    /**
     * @param type
     * @param name
     * @param summary
     */
    public DocModel(String type,
                    String name,
                    String summary)
    {
        // The short constructors pass "" for every optional text rather than null, so isEmpty
        // treats them as absent and getXMLString leaves those elements out. Version 0 and
        // deprecated false suppress their elements the same way.
        this(type, name, summary, "", 0.0f, false, "", "", "", "", "", "", null, "");
    }
    
    public DocModel(String type,
            String name,
            String summary,
            String imports,
            String impls,
            String extns)
    {
        // Same defaults as the three-argument form, except that the imports, implements and
        // extends texts are kept and written when non-empty.
        this(type, name, summary, "", 0.0f, false, "", "", "", imports, impls, extns, null, "");
    }

	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		this.type = type;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getSummary() {
		return summary;
	}
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public String getAuthor() {
		return author;
	}
	public void setAuthor(String author) {
		this.author = author;
	}
	public float getVersion() {
		return version;
	}
	public void setVersion(float version) {
		this.version = version;
	}
	public boolean isDeprecated() {
		return deprecated;
	}
	public void setDeprecated(boolean deprecated) {
		this.deprecated = deprecated;
	}
	public String getUsage() {
		return usage;
	}
	public void setUsage(String usage) {
		this.usage = usage;
	}
	public String getSeealso() {
		return seealso;
	}
	public void setSeealso(String seealso) {
		this.seealso = seealso;
	}
	public String getHref() {
		return href;
	}
	public void setHref(String href) {
		this.href = href;
	}
    public String getImports()
    {
        return imports;
    }
    public void setImports(String imports)
    {
        this.imports = imports;
    }
    public String getImplementsInterfaces()
    {
        return impls;
    }
    public void setImplementsInterfaces(String implementsInterfaces)
    {
        this.impls = implementsInterfaces;
    }
    public String getExtendsClasses()
    {
        return extns;
    }
    public void setExtendsClasses(String extendsClasses)
    {
        this.extns = extendsClasses;
    }
	
	public List<MemberModel> getMembers() {
		return members;
	}
	public void setMembers(List<MemberModel> members) {
		this.members = members;
	}
	
	public void addParams(ParamModel p)
	{
	    // Creates the list lazily, so that a model with no parameters keeps params null.
	    if (params == null)
	        params = new ArrayList<ParamModel>();

	    params.add(p);
	}
	public void addMembers(MemberModel m)
	{
	    // Creates the list lazily; until the first add, getMembers returns null.
	    if (members == null)
	      members = new ArrayList<MemberModel>();  
	    
	    members.add(m);
	}
	public String getParamSummary() {
		return paramSummary;
	}
	public void setParamSummary(String paramSummary) {
		this.paramSummary = paramSummary;
	}
	public String getXslFileLocation() {
		return xslFileLocation;
	}

	public void setXslFileLocation(String xslFileLocation) {
		this.xslFileLocation = xslFileLocation;
	}
	
	/**
	 * Builds the document by string concatenation; element values are escaped by addXMLElement.
	 * The declared encoding is ISO-8859-1, which is the charset that ABLDocXMLGenerator writes.
	 */
	public String getXMLString()
	{
        StringBuffer buffer = new StringBuffer();
        buffer.append('<').append("?xml version=\"1.0\" encoding=\"ISO-8859-1\"?").append(CLOSE_TAG);//xml header, the first text of the file
        buffer.append(OPEN_TAG).append("?xml-stylesheet type=\"text/xsl\" href=\"" + xslFileLocation + "\"?").append(CLOSE_TAG);
        // Everything that follows belongs inside the doc root, which is closed as the last step.
        buffer.append(OPEN_TAG).append(DOC).append(CLOSE_TAG);
        //top level element info
        addXMLElement(buffer, TYPE, type);
        // Type, name and summary are written even when empty, giving an empty element or the text
        // "null" for a null value.
        addXMLElement(buffer, NAME, name);
        addXMLElement(buffer, SUMMARY, summary);
        
        //params
        buffer.append(OPEN_TAG).append(PARAMS).append(CLOSE_TAG);
        // The params wrapper is always emitted, so a model with no parameters still gets an empty
        // params element. The paramsummary element, when present, comes first inside it.
        if (!isEmpty(paramSummary))
            this.addXMLElement(buffer, PARAMSUMMARY, paramSummary);
        
        if (params != null && params.size() > 0)
        {
        	for(ParamModel param : params)
        		buffer.append(param.getXMLString());
        }
        buffer.append(OPEN_TAG).append(SLASH).append(PARAMS).append(CLOSE_TAG);
        
        if (!isEmpty(author))
            this.addXMLElement(buffer, AUTHOR, author);
        // For example, version 2.1f writes "2.1", and the 0 default writes nothing.
        if (version > 0)
            this.addXMLElement(buffer, VERSION, String.valueOf(version));
        // Written only when the flag is true, so the element text is always "true".
        if (deprecated)
            this.addXMLElement(buffer, DEPRECATED, String.valueOf(deprecated));
        if (!isEmpty(usage))
            this.addXMLElement(buffer, USAGE, usage);
        if (!isEmpty(seealso))
            this.addXMLElement(buffer, SEEALSO, seealso);
        if (!isEmpty(href))
            this.addXMLElement(buffer, HREF, href);
        if (!isEmpty(imports))
            this.addXMLElement(buffer, IMPORTS, imports);
        if (!isEmpty(impls))
            this.addXMLElement(buffer, IMPLEMENTS, impls);
        if (!isEmpty(extns))
            this.addXMLElement(buffer, EXTENDS, extns);
   	
        // The members wrapper is always emitted and is empty when there are no members; each
        // member's fragment is appended in the order it was added.
        buffer.append(OPEN_TAG).append(MEMBERS).append(CLOSE_TAG);
        if (members != null && members.size() > 0)
        {
        	for(MemberModel m: members)
        		buffer.append(m.getXMLString());
        }
        buffer.append(OPEN_TAG).append(SLASH).append(MEMBERS).append(CLOSE_TAG);
    
        buffer.append(OPEN_TAG).append(SLASH).append(DOC).append(CLOSE_TAG);
	
		
		return buffer.toString();

	}


    public void update(String token, String value)
    {
        // Tag names are matched regardless of case, except paramsummary and summary, which must be
        // exactly lowercase. Unknown tags are ignored, and token must be non-null. For deprecated,
        // Boolean.valueOf gives true only for "true" in any case, and any other text clears the
        // flag.
        if (token.equalsIgnoreCase(AUTHOR))
            this.setAuthor(value);
        else if (token.equalsIgnoreCase(TYPE))
        	this.setType(value);
        else if (token.equalsIgnoreCase(VERSION))
        {
            try
            {
                // Trims the value, then parses it, so " 1.5 " becomes 1.5. The value must be
                // non-null, because trim is called on it.
                this.setVersion(Float.valueOf(value.trim()));
            }
            catch (NumberFormatException e)
            {
                // A value that cannot be parsed, such as "v2", resets the version to 0, so
                // getXMLString then leaves the element out.
                this.setVersion(0f);
            }
        }
        else if (token.equalsIgnoreCase(IMPORTS))
        	this.setImports(value);
        else if (token.equalsIgnoreCase(IMPLEMENTS))
        	this.setImplementsInterfaces(value);
        else if (token.equalsIgnoreCase(DEPRECATED))
        	this.setDeprecated(Boolean.valueOf(value));
        else if (token.equalsIgnoreCase(EXTENDS))
        	this.setExtendsClasses(value);
        else if (token.equalsIgnoreCase(USAGE))
        	this.setUsage(value);
        else if (token.equalsIgnoreCase(SEEALSO))
        	this.setSeealso(value);
        else if (token.equalsIgnoreCase(HREF))
            this.setHref(value);
        else if (token.equals(PARAMSUMMARY))
            this.setParamSummary(value);
        else if (token.equals(SUMMARY))
            this.setSummary(value);
    }
}
