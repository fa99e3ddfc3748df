/*
 * The links of the object browser's documentation pages: a link built for a library, package or
 * type leads back to that element when the browser hands its location to parseLinkData.
 */
package com.daltelin.core.otm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.daltelin.core.ooabl.model.IElementInfo;
import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;

import java.lang.reflect.Proxy;

import org.junit.jupiter.api.Test;

class OTMUtilTest
{
	private static <T extends IElementInfo> T element(Class<T> type, int elementType, String name, String fullName)
	{
		return type.cast(Proxy.newProxyInstance(OTMUtilTest.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> switch (method.getName())
				{
					case "getElementType" -> elementType;
					case "getName" -> name;
					case "getFullName" -> fullName;
					default -> null;
				}));
	}

	/** The location the browser reports for the link's target. */
	private static OTMUtil.LinkData follow(String link)
	{
		int start = link.indexOf("href=\"") + 6;
		return OTMUtil.parseLinkData(link.substring(start, link.indexOf('"', start)));
	}

	private static String text(String link)
	{
		return link.substring(link.indexOf('>') + 1, link.lastIndexOf("</a>"));
	}

	@Test
	void linksLeadBackToTheirElements()
	{
		ITypeInfo type = element(ITypeInfo.class, 6, "List", "acme.List<CHARACTER>");
		String link = OTMUtil.getLink(type);
		assertEquals("acme.List&lt;CHARACTER&gt;", text(link));
		OTMUtil.LinkData data = follow(link);
		assertEquals(6, data.elementType);
		assertEquals("acme.List<CHARACTER>", data.name);
		assertEquals(System.identityHashCode(type), data.id);

		// a library of the CLR API shows its own name and leads to the built-in library
		ILibraryInfo library = element(ILibraryInfo.class, 0, "lib/Progress.NetUI.dll", null);
		ILibraryInfo builtIn = element(ILibraryInfo.class, 0, "Built-in", null);
		link = OTMUtil.getLink(library, builtIn);
		assertEquals("lib/Progress.NetUI.dll", text(link));
		data = follow(link);
		assertEquals(0, data.elementType);
		assertEquals("Built-in", data.name);
		assertEquals(System.identityHashCode(builtIn), data.id);

		// a type known by its name only matches any type of that name
		data = follow(OTMUtil.getLink("System.Collections.Generic.List`1[[System.String, mscorlib]]", true));
		assertEquals(6, data.elementType);
		assertEquals("System.Collections.Generic.List`1[[System.String, mscorlib]]", data.name);
		assertEquals(0, data.id);

		assertEquals("INTEGER EXTENT 3", OTMUtil.getLink("INTEGER", 3, false));
		assertEquals("INTEGER EXTENT", OTMUtil.getLink("INTEGER", -1, false));
		assertNull(OTMUtil.parseLinkData("helpview://org.help/topic/a/b.html"));
		assertNull(OTMUtil.parseLinkData("model://x/0/acme.List"));
	}
}
