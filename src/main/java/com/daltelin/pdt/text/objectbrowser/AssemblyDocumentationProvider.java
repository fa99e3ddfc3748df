/*
 * Looks up the XML documentation for one member of a .NET assembly and turns it into a
 * DocumentationInfo. getDocumentationInfo first checks the last result and an LRU cache, then
 * finds the XML file beside the DLL or EXE or in the platform's assembly folders, and has
 * OBXMLParser feed it through this object's own SAX callbacks. startElement, characters and
 * endElement share the m_ fields as parser state: they wait for the member whose name equals
 * m_currentSignature, collect its summary, returns and param text, then abort the parse.
 * setElement must supply a library path before an uncached lookup can return anything.
 */
package com.daltelin.pdt.text.objectbrowser;

import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.otm.OTMManager;
import com.daltelin.core.util.LRUCache;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.project.objectbrowser.OBSAXDoneParsingException;
import com.daltelin.pdt.project.objectbrowser.OBXMLParser;
import com.daltelin.pdt.project.objectbrowser.ObjectBrowserManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class AssemblyDocumentationProvider extends DefaultHandler implements IDocumentationProvider {

    /**
     * Capacity passed to both LRU caches below.
     */
    private static final int CACHE_SIZE = 20;
    /**
     * True only while the parser is inside the matching member element; every other callback
     * checks it first.
     */
    private boolean m_processElement = false;
    private String m_currentLibraryPath = null;
    private OBXMLParser m_xmlparser = null;
    private String m_currentSignature = null;
    /**
     * Collects text for the section being read; it is null when no summary, returns or param
     * element is open, which makes characters() drop the text.
     */
    private StringBuffer m_buffer = null;
    /**
     * Parallel lists: the n-th name in m_paramList pairs with the n-th description in
     * m_paramDescList.
     */
    private List<String> m_paramList = null;
    private List<String> m_paramDescList = null;
    private DocumentationInfo m_currentDocumentationInfo = null;
    /**
     * Results keyed by signature for the current library only; setElement clears it when the
     * library changes.
     */
    private LRUCache<String, IDocumentationInfo> cache = null;
    /**
     * Maps a library path to its resolved XML path; it is not cleared on a library change, since
     * the mapping does not depend on which library is current.
     */
    private LRUCache<String, String> xmlFileNameCache = null;

    public AssemblyDocumentationProvider() {
        m_xmlparser = new OBXMLParser();
        cache = new LRUCache<String, IDocumentationInfo>(CACHE_SIZE);
        xmlFileNameCache = new LRUCache<String, String>(CACHE_SIZE);
    }

    @Override
    public boolean isDocumentationSource(ILibraryInfo.Type objectType) {

        if (objectType == ILibraryInfo.Type.ASSEMBLY) {
            return true;
        }
        return false;
    }

    @Override
    public void setElement(String libraryPath, String element) {

        // A null path or the same path keeps the current cache; a new path drops results that came
        // from the old library's XML.
        if (libraryPath != null && !libraryPath.equals(m_currentLibraryPath)) {
            m_currentLibraryPath = libraryPath;

            // Set current documentation info null
            m_currentDocumentationInfo = null;

            // Clear the cache
            cache.clear();
        }
    }

    @Override
    public IDocumentationInfo getDocumentationInfo(int elementType, String signature) {
        // Fast path: a repeat request for the same signature reuses the last result without a
        // cache lookup.
        if (m_currentDocumentationInfo != null && m_currentSignature.equals(signature)) {
            return m_currentDocumentationInfo;
        }

        // A cache hit also becomes the last result, so the fast path covers the next repeat.
        m_currentDocumentationInfo = (DocumentationInfo) cache.get(signature);
        if (m_currentDocumentationInfo != null) {
            m_currentSignature = signature;
            return m_currentDocumentationInfo;
        }

        if (m_currentLibraryPath == null) {
            return null;
        }

        if (signature == null) {
            return null;
        }

        // Reset before parsing: startElement creates a result only if a member with this name is
        // found, so a miss leaves null and null is returned.
        m_currentSignature = signature;
        m_currentDocumentationInfo = null;

        String xmlFileName = getXMLFileName(m_currentLibraryPath);
        // The SAX callbacks below fill m_currentDocumentationInfo during this parse.
        m_xmlparser.parse(xmlFileName, this);
        cache.put(m_currentSignature, m_currentDocumentationInfo);
        return m_currentDocumentationInfo;
    }

    private String getXMLFileName(String libraryPath) {
        if (libraryPath == null) {
            return null;
        }

        // Resolving a path probes the file system, so each library's answer is remembered.
        String xmlFileName = xmlFileNameCache.get(libraryPath);
        if (xmlFileName != null) {
            return xmlFileName;
        }

        IPath path = new Path(libraryPath);
        String fileExtension = path.getFileExtension();

        // Only .dll and .exe paths, in any case, are resolved, for example C:\lib\Foo.DLL to
        // C:\lib\Foo.xml; other extensions fall through and return null, uncached.
        if (fileExtension != null && (fileExtension.compareToIgnoreCase("DLL") == 0 || fileExtension.compareToIgnoreCase("EXE") == 0)) {
            // Try local assembly folder first
            IPath xmlfile = path.removeFileExtension().addFileExtension("xml");
            File file = new File(xmlfile.toOSString());
            if (file.isFile()) {
                xmlFileName = xmlfile.toOSString();
            }
            // Get the XML from an assembly in the GAC
            else {
                String tmp = getXMLFileNameForAssemblyInGAC(libraryPath);
                if (tmp != null) {
                    xmlFileName = tmp;
                }
                else {
                    // When no file exists anywhere, the unchecked sibling path is still returned
                    // and cached, so later calls skip the searches.
                    xmlFileName = xmlfile.toOSString();
                }
            }

            xmlFileNameCache.put(libraryPath, xmlFileName);
        }
        return xmlFileName;
    }

    /**
     * Searches by XML file name only, in this order: the .NET framework directory, each platform
     * assembly folder, then DLC/bin/infragistics/winforms; the first existing file wins, otherwise
     * null.
     */
    private String getXMLFileNameForAssemblyInGAC(String libraryPath) {
        String[] assemblyFolders = PlatformPlugin.getDefault().getPlatformSupport().getAssemblyFolders();
        IPath dllPath = new Path(libraryPath);
        // A path with no segments has no file name to derive, so the search is skipped.
        if (dllPath.segmentCount() > 0) {
            String xmlFileName = dllPath.removeFileExtension().addFileExtension("xml").lastSegment();

            // try .net framework directory first
            IPath framework_directory = OTMManager.getInstance().getDotNetFrameworkDirectory();

            if (framework_directory != null) {
                IPath xmlPath = framework_directory.append(xmlFileName);
                if (new File(xmlPath.toOSString()).isFile()) {
                    return xmlPath.toOSString();
                }
            }

            // Now try the rest of assembly folders (like gac)
            for (String directoryName : assemblyFolders) {
                IPath xmlPath = new Path(directoryName).append(xmlFileName);
                if (new File(xmlPath.toOSString()).isFile()) {
                    return xmlPath.toOSString();
                }
            }

            // and finally in the DLC
            IPath dlc = ObjectBrowserManager.getInstance().getDLC();
            if (dlc != null) {
                IPath xmlPath = dlc.append("bin").append("infragistics").append("winforms").append(xmlFileName);
                if (new File(xmlPath.toOSString()).isFile()) {
                    return xmlPath.toOSString();
                }
            }
        }
        return null;
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes attrs) {
        // Only a member whose name attribute equals the requested signature starts collection; new
        // lists and a new result object carry nothing over from earlier parses.
        if (!m_processElement && "member".equals(qName)) {
            String name = attrs.getValue("name");
            if (name.equals(m_currentSignature)) {
                m_processElement = true;
                m_buffer = null;
                m_paramList = new ArrayList<String>();
                m_paramDescList = new ArrayList<String>();

                m_currentDocumentationInfo = new DocumentationInfo();

                m_currentDocumentationInfo.setName(m_currentSignature);
            }
        }
        
        // Each section opens a new buffer; text outside these sections is dropped because the
        // buffer is null.
        if (m_processElement && "summary".equals(qName)) {
            m_buffer = new StringBuffer();
        }
        if (m_processElement && "returns".equals(qName)) {
            m_buffer = new StringBuffer();
        }
        if (m_processElement && "param".equals(qName)) {
            m_buffer = new StringBuffer();
            // The name is recorded now and its description is added in endElement, which keeps
            // both lists aligned.
            m_paramList.add(attrs.getValue("name"));
        }

        // A reference inside an open section is written into the text: cref "T:Ns.Type" splits to
        // [T, Ns.Type] and appends "Ns.Type", a cref without a colon is appended whole, and a
        // missing cref adds nothing.
        if (m_processElement && "see".equals(qName) && m_buffer != null) {
            String attrVal = attrs.getValue("cref");
            String[] ref = null;
            if (attrVal != null) {
                ref = attrVal.split(":");
            }

            if (ref != null) {
                if (ref.length == 1) {
                    m_buffer.append(ref[0]);
                }
                else {
                    m_buffer.append(ref[1]);
                }
            }
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws OBSAXDoneParsingException {
        if (!m_processElement) {
            return;
        }
        if ("see".equals(qName)) {
            // the enclosing element keeps collecting text after a reference
            return;
        }

        // End of the matching member: the lists become the result's parameter arrays, then the
        // exception stops the parse, since no later member is needed.
        if ("member".equals(qName)) {
            m_processElement = false;

            if (m_currentDocumentationInfo != null) {
                m_currentDocumentationInfo.setParameterName(m_paramList.toArray(new String[m_paramList.size()]));
                m_currentDocumentationInfo.setParameterSummaryText(m_paramDescList.toArray(new String[m_paramDescList.size()]));
            }
            m_buffer = null;
            throw new OBSAXDoneParsingException();
        }

        // A section closes only while its buffer is open; clearing the buffer keeps text after the
        // section out of the result.
        if ("summary".equals(qName) && m_buffer != null) {
            if (m_currentDocumentationInfo != null) {
                m_currentDocumentationInfo.setSummaryText(m_buffer.toString());
            }
            m_buffer = null;
        }
        if ("returns".equals(qName) && m_buffer != null) {
            if (m_currentDocumentationInfo != null) {
                m_currentDocumentationInfo.setReturnValueText(m_buffer.toString());
            }
            m_buffer = null;
        }
        if ("param".equals(qName) && m_buffer != null) {
            m_paramDescList.add(m_buffer.toString());
            m_buffer = null;
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // SAX may deliver one text node in several chunks, so text is appended rather than
        // replaced.
        if (m_processElement && m_buffer != null) {
            m_buffer.append(ch, start, length);
        }
    }
}
