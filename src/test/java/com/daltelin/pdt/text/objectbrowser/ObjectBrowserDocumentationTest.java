package com.daltelin.pdt.text.objectbrowser;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltelin.core.ooabl.model.ILibraryInfo;

import java.io.File;
import java.net.URISyntaxException;

import org.junit.jupiter.api.Test;

/**
 * The object browser shows a member's documentation: the documentation manager asks the ABL
 * library's provider, which reads <library>/<library>.xml (src/test/resources/views/objectbrowser).
 */
class ObjectBrowserDocumentationTest {

	private static final String LIBRARY = resource("views/objectbrowser/shapeslib");

	private static String resource(String name) {
		try {
			return new File(ObjectBrowserDocumentationTest.class.getClassLoader().getResource(name).toURI()).getPath();
		} catch (URISyntaxException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void aMembersSummaryComesFromTheLibrarysXml() {
		DocumentationManager manager = DocumentationManager.getInstance();
		manager.setElement(ILibraryInfo.Type.PATH_ENTRY, LIBRARY, "shapes.Circle");
		IDocumentationInfo info = manager.getDocumentationInfo(0, "method:Draw");
		assertEquals("method:Draw", info.getName());
		// HTML tags that the renderer keeps are kept; the parse stops at the end of the element
		assertEquals("Draws the shape<br/>on the <b>screen</b>.", info.getSummaryText());
		assertEquals("Erases the shape.", manager.getDocumentationInfo(0, "METHOD:erase").getSummaryText());
	}

	@Test
	void anUndocumentedMemberGetsAnEmptySummary() {
		DocumentationManager manager = DocumentationManager.getInstance();
		manager.setElement(ILibraryInfo.Type.PATH_ENTRY, LIBRARY, "shapes.Circle");
		IDocumentationInfo info = manager.getDocumentationInfo(0, "method:Resize");
		assertEquals("method:Resize", info.getName());
		assertEquals("", info.getSummaryText());
	}
}
