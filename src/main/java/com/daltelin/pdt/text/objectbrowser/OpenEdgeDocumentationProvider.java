/*
 * Answers documentation lookups by signature and keeps up to 20 results in an LRU cache keyed by
 * signature. setElement sets the current library path. With no path, lookups go to
 * BuiltinDocHandler. With a path, an XML file derived from that path is parsed with OEDocHandler.
 * The cache is cleared whenever the library path changes, because the keys do not include the
 * path.
 */
package com.daltelin.pdt.text.objectbrowser;

import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.util.LRUCache;
import com.daltelin.pdt.project.objectbrowser.OBXMLParser;

import java.io.File;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class OpenEdgeDocumentationProvider implements IDocumentationProvider
{
    private static final int CACHE_SIZE = 20;
    
    /* Cache to store already populated doc infos */
    private LRUCache<String, IDocumentationInfo> m_cache;
    
    private String m_currentLibraryPath = null;
    
    /**
     * Builds OpenEdgeDocumentationProvider component
     */
    public OpenEdgeDocumentationProvider()
    {
        m_cache = new LRUCache<String, IDocumentationInfo>(CACHE_SIZE);
    }
    
    /**
     * Return the IDocumentationInfo object for the specified element.
     * Without a current library path the builtin documentation is used.
     */
    public IDocumentationInfo getDocumentationInfo(final int elementType, final String signature)
    {
        // A stored null is indistinguishable from a miss, so a signature with no documentation is
        // looked up again on every call.
        IDocumentationInfo info = m_cache.get(signature);
        if (info != null) {
            return info;
        }
        
        OEDocHandler handler = new OEDocHandler(signature);
        OBXMLParser parser = new OBXMLParser();
        if (m_currentLibraryPath == null) {                        
            BuiltinDocHandler builtinHandler = new BuiltinDocHandler(signature);                    
            info = builtinHandler.getDocumentationInfo();            
            
        } else {
            IPath path = new Path(m_currentLibraryPath);
            File file = new File(path.toOSString());
            String xmlfile;
            // For a directory, the XML file sits inside it and is named after its last segment,
            // e.g. /libs/core gives /libs/core/core.xml. For anything else the extension is
            // replaced, e.g. /libs/core.pl gives /libs/core.xml.
            if (file.isDirectory()) {
                if(path.segmentCount() == 0) {
                    // A path with no segments returns null without caching anything.
                    return null;
                }
                xmlfile = path.append(path.segment(path.segmentCount()-1)).addFileExtension("xml").toOSString();
                
            } else {
                xmlfile = path.removeFileExtension().addFileExtension("xml").toOSString();
            }
            parser.parse(xmlfile, handler);
            // Null when no element in the file matched the signature.
            info = handler.getDocumentationInfo();
           
        }
        
        m_cache.put(signature, info);
        
        return info;
    }

    /**
     * Return true if this documentation provider handles the specified
     * object location
     */
    public boolean isDocumentationSource(final ILibraryInfo.Type objectType)
    {
        // BUILTIN, PATH_ENTRY and PROCEDURE_LIBRARY are claimed; every other type returns false.
        if (objectType == ILibraryInfo.Type.BUILTIN ||
            objectType == ILibraryInfo.Type.PATH_ENTRY ||
            objectType == ILibraryInfo.Type.PROCEDURE_LIBRARY)
        { 
            return true;           
        }
        
        return false;
    }
    /**
     * Config the current source of documentation
     */
    public void setElement(String libraryPath, String element)
    {
        // The cache is cleared only when the path actually changes, either to null or to a
        // different value. Setting the same path again keeps the cached entries.
        if (libraryPath == null && m_currentLibraryPath == null) {
            return;
            
        } else if (libraryPath == null && m_currentLibraryPath != null) {
            m_currentLibraryPath = null;
            m_cache.clear();
            
        } else if (libraryPath != null && !libraryPath.equals(m_currentLibraryPath)) {
            m_currentLibraryPath = libraryPath;
            m_cache.clear();
        }                
    }
}
