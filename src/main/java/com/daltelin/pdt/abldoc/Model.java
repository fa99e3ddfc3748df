/*
 * Serves as the base for the documentation models, holding the shared tag-name constants and the
 * helpers that build their XML text. Subclasses implement getXMLString by appending OPEN_TAG and
 * CLOSE_TAG pieces and addXMLElement output to a StringBuffer. They call isEmpty to decide which
 * optional elements to write.
 */
package com.daltelin.pdt.abldoc;

import com.daltelin.core.otm.OTMUtil;

/**
 *
 * Object model to hold information specific to each element
 *
 */
public abstract class Model
{
	
	/**
	 * OPEN_TAG begins with a newline and CLOSE_TAG ends with one, so every tag starts on a fresh
	 * line and each value sits on its own line between its tags.
	 */
	public static final String OPEN_TAG = "\n<";
	public static final String CLOSE_TAG = ">\n";
	public static final String SLASH = "/";
	public static final String EQUAL = "=";
	public static final String NEW_LINE = "\n";
		
    public static final String PARAM = "param";
    public static final String TYPE = "type";
    public static final String NAME = "name";
    public static final String DATATYPE = "datatype";
    public static final String ARRAY = "array";
    public static final String SUMMARY = "summary";
    public static final String DOC = "doc";
    public static final String MEMBER = "member";
    public static final String MEMBERS = "members";
    public static final String DECLARATION = "declaration";

    
    
    public static final String CATEGORY = "category";
    public static final String AUTHOR = "author";
    public static final String VERSION = "version";
    public static final String DEPRECATED = "deprecated";
    public static final String PARAMS = "params";
    public static final String RETURN = "return";
    public static final String VISIBILITY = "visibility";
    public static final String EXCEPTION = "exception";
    public static final String USAGE = "usage";
    public static final String SEEALSO = "seealso";
    public static final String HREF = "href";
    public static final String PARAMSUMMARY = "paramsummary"; //param summary to be applied to all the parameters
    public static final String IMPORTS = "imports";
    public static final String IMPLEMENTS = "implements";
    public static final String EXTENDS = "extends";
    
    /**
     * Lists 15 tag names; name, type, summary and paramsummary are not among them.
     */
    public static final String MODELS [] = {DECLARATION,
                                            CATEGORY,
                                            AUTHOR,
                                            VERSION,
                                            DEPRECATED,
                                            PARAMS,
                                            RETURN,
                                            VISIBILITY,
                                            EXCEPTION,
                                            USAGE,
                                            SEEALSO,
                                            HREF,
                                            IMPORTS,
                                            IMPLEMENTS,
                                            EXTENDS};
    
    private String abldocStartTag = "/**";
    private String abldocEndTag = "**/";
    
    /**
     * Always writes the element. The value's markup characters are written as entities, so that
     * the text reads back as written, and a null value prints as "null"; callers test isEmpty
     * first when the element is optional.
     */
    protected void addXMLElement(StringBuffer buffer, String tag, String value)
    {
        // For tag "author", this appends "\n<author>\n", then the encoded value, then
        // "\n</author>\n".
        buffer.append(OPEN_TAG);
        buffer.append(tag);
        buffer.append(CLOSE_TAG);
        buffer.append(OTMUtil.htmlEncode(value));
        buffer.append(OPEN_TAG).append(SLASH).append(tag).append(CLOSE_TAG);
    }
    
    
    protected boolean isEmpty(String s)
    {
        // Only null or "" count as empty; a string of spaces does not, so whitespace-only values
        // are still written.
        if (s == null || "".equals(s))
            return true;
        else
            return false;
    }
    
    /**
     * Declared package-private here; both DocModel and MemberModel widen it to public.
     */
    abstract String getXMLString();


	public void setAbldocStartTag(String abldocStartTag) {
		this.abldocStartTag = abldocStartTag;
	}


	public String getAbldocStartTag() {
		return abldocStartTag;
	}


	public void setAbldocEndTag(String abldocEndTag) {
		this.abldocEndTag = abldocEndTag;
	}


	public String getAbldocEndTag() {
		return abldocEndTag;
	}

}
