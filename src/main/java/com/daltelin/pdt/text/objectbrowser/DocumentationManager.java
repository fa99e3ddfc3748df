/*
 * Routes documentation requests to registered providers through one lazily created shared
 * instance. setElement records the object type, library and element; each getDocumentationInfo
 * passes them to every provider that accepts the type, in registration order, and the first
 * non-null answer wins. A result is always returned.
 */
package com.daltelin.pdt.text.objectbrowser;

import com.daltelin.core.ooabl.model.ILibraryInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DocumentationManager {

	private static DocumentationManager m_instance = null;
	private List<IDocumentationProvider> m_documentationProviders = new ArrayList<IDocumentationProvider>();
	private ILibraryInfo.Type m_currentObjectType;
	private String m_currentLibraryPath;
	private String m_currentElement;
	
	private DocumentationManager() {
		initialize();
	}
	
	private void initialize() {

		// add the provider
		addDocumentationProvider(new OpenEdgeDocumentationProvider());
		addDocumentationProvider(new AssemblyDocumentationProvider());
	}
	
	static public DocumentationManager getInstance() {
		if (m_instance == null) {
			m_instance = new DocumentationManager();
		}
		return m_instance;
	}
	public void addDocumentationProvider(IDocumentationProvider provider) {
		m_documentationProviders.add(provider);
	}
	public void removeDocumentationProvider(IDocumentationProvider provider) {
		m_documentationProviders.remove(provider);
	}
	public void setElement(ILibraryInfo.Type objectType, String libraryPath, String element) {
		m_currentObjectType = objectType;
		m_currentLibraryPath = libraryPath;
		m_currentElement = element;
	}
	public IDocumentationInfo getDocumentationInfo (int elementType, String signature)
	{

		IDocumentationInfo info = null;

		// A null signature returns an info with empty name and summary without asking any
		// provider.
		if (signature == null)
		{
			return new DocumentationInfo("", ""); 
		}
		Iterator iter = m_documentationProviders.iterator();
		while (iter.hasNext()) {
			IDocumentationProvider element = (IDocumentationProvider) iter.next();
			if (element.isDocumentationSource(m_currentObjectType)) {
				// The context is passed just before each query, so providers see the latest
				// setElement values.
				element.setElement(m_currentLibraryPath, m_currentElement);
				info = element.getDocumentationInfo(elementType, signature);
				if (info != null) {
					break;
				}
			}
		}
		if (info != null) {
			return info;
		}
		else {
			// The fallback names the info after the signature and gives it an empty summary, so
			// callers never get null.
			return new DocumentationInfo(signature, ""); 
		}
	}

}
