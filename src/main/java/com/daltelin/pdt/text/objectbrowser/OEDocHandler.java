/*
 * SAX handler that pulls one member's summary out of a documentation XML stream. The constructor
 * splits the signature into a member type and a name. startElement then waits for the "element"
 * tag whose type and name attributes match both parts, ignoring case. Inside that tag, text within
 * "summary" is collected into a buffer, together with a small set of HTML tags. When the element
 * closes, the handler throws OBSAXDoneParsingException, which ends the parse early.
 * getDocumentationInfo stays null when no element matched.
 */
package com.daltelin.pdt.text.objectbrowser;

import com.daltelin.pdt.project.objectbrowser.OBSAXDoneParsingException;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class OEDocHandler extends DefaultHandler
{
    private String m_signature;
    
    private DocumentationInfo m_documentationInfo;
    
    /**
     * True only between the start and end of the matching "element" tag; it gates every buffer
     * operation.
     */
    private boolean m_processElement = false;
    
    private String m_memberType;
    
    private String m_name;
    
    /**
     * Non-null only while inside a "summary" of the matched element, so characters() collects
     * summary text and nothing else.
     */
    private StringBuffer m_buffer;
   
    public OEDocHandler(String signature)
    {
        m_signature = signature;        
        // Splits at the first colon, e.g. "method:Foo" gives type "method" and name "Foo"; later
        // colons stay in the name.
        int idx = signature.indexOf(':');
        if (idx >= 0) {
            m_memberType = signature.substring(0, idx);
            m_name = signature.substring(idx + 1);
        }
    }
    
    public IDocumentationInfo getDocumentationInfo()
    {
        return m_documentationInfo;
    }
    
    public void startElement(String namespaceURI,
                                     String localName,
                                     String qName,
                                     Attributes atts)
    {
        // The !m_processElement test means a second matching element is ignored while one is open,
        // so only the first match is built.
        if (!m_processElement
            && "element".equals(qName)
            && m_memberType.equalsIgnoreCase(atts.getValue("type"))
            && m_name.equalsIgnoreCase(atts.getValue("name")))
        {
            m_processElement = true;
            m_documentationInfo = new DocumentationInfo();
            m_documentationInfo.setName(m_signature);
        }
        if (m_processElement && "summary".equals(qName))
            m_buffer = new StringBuffer();
        // Recognised HTML tags are written back as markup, with br as a self-closing tag. Other
        // tags inside the summary are dropped, but their text is still kept.
        if (m_processElement && m_buffer != null && isHTMLTag(qName))
        {
            if (qName.equals("br")) {
                m_buffer.append("<br/>");
            } else {
                m_buffer.append("<" + qName + ">");
            }
        }
    }
    
    public void endElement(String namespaceURI, String localName, String qName)
        throws OBSAXDoneParsingException
    {
        if (!m_processElement)
            return;
        if ("element".equals(qName)) {
            m_processElement = false;
            m_buffer = null;
            // Throwing from the handler ends the SAX parse once the matched element closes, so the
            // rest of the file is never read.
            throw new OBSAXDoneParsingException();
        }
        if (m_processElement && "summary".equals(qName) && m_buffer != null)
        {
            m_documentationInfo.setSummaryText(m_buffer.toString());
            m_buffer = null;
        }
        // br gets no closing tag because it was already written as "<br/>". After the summary
        // ends, the buffer is null, so nothing more is appended.
        if (m_buffer != null && isHTMLTag(qName) && !qName.equals("br"))
            m_buffer.append("</" + qName + ">");
    }
    
    public void characters(char[] ch, int start, int length)
        throws SAXException
    {
        if (m_processElement && m_buffer != null)
            m_buffer.append(ch, start, length);
    }
    
    private boolean isHTMLTag(String tagName)
    {
        // Accepts exactly b, i, p, h1 to h6, li and br. Any other tag, such as "ul" or "h7",
        // returns false.
        switch (tagName.length()) {
            case 1 : {
                if ("bip".indexOf(tagName.charAt(0)) != -1) {
                    return true;
                }
                break;
            }
            case 2 : {
                if (tagName.charAt(0) == 'h'
                    && "123456".indexOf(tagName.charAt(1)) != -1) {
                    return true;
                }
                if ("li".equals(tagName))
                    return true;
                if ("br".equals(tagName))
                    return true;
                break;
            }
        }
        return false;
    }
}
