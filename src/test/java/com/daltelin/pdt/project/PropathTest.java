/*
 * The .propath file: entries written by PropathWriter come back from StreamPropathProvider with
 * their details; unreadable content gives no entries. The PROPATH pages share their entries
 * through a PropathContainer.
 */
package com.daltelin.pdt.project;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import com.daltelin.pdt.project.properties.PropathContainer;
import com.daltelin.pdt.project.properties.PropathEntryChangedEvent;

import org.junit.jupiter.api.Test;

class PropathTest
{
	@Test
	void entriesSurviveWriteAndRead() throws Exception
	{
		// The src entry carries a path, an environment, a platform, a build output path and an
		// exclusion string of two patterns joined by "¦": a folder ending in "/" and one single
		// file.
		PropathEntry src = new PropathEntry("src");
		src.setPath("/proj/src");
		src.setEnvironment(new PropathEnvironmentEntry("all"));
		src.setPlatformEntry(new PropathPlatformEntry("All"));
		src.getBuildEntry().setPath("/proj/rcode");
		src.setExcludedEntry(new PropathExcludedEntry("/proj/src/old/¦/proj/src/x.p"));
		PropathEntry lib = new PropathEntry("lib");
		lib.setPath("@{DLC}/tty/prodict.pl");
		// lib gets no build path of its own, and after the round trip its build entry reads back
		// as null.
		lib.setModifiable(false);

		PropathWriter writer = new PropathWriter();
		// The two entries go to an XML document, then to bytes, and come back through the provider
		// that reads a .propath stream, so their order and details must survive both steps.
		byte[] bytes = writer.writeXmlByteArray(writer.convertEntriesToDoc(new PropathEntry[] { src, lib }));
		PropathEntry[] read = new StreamPropathProvider(new ByteArrayInputStream(bytes)).getPropathEntries();

		assertEquals(2, read.length);
		assertEquals("src", read[0].getKind());
		assertEquals("/proj/src", read[0].getPath());
		assertEquals("all", read[0].getEnvironment().getEnvironment());
		assertEquals("/proj/rcode", read[0].getBuildEntry().getPath());
		// A build path that was read from the file counts as unchanged.
		assertFalse(read[0].getBuildEntry().hasBuildChanged());
		// The folder pattern excludes a file beneath it, and the file pattern excludes just x.p;
		// y.p matches neither, so it stays in.
		assertTrue(read[0].getExcludedEntry().isExcluded("/proj/src/old/a.p"));
		assertTrue(read[0].getExcludedEntry().isExcluded("/proj/src/x.p"));
		assertFalse(read[0].getExcludedEntry().isExcluded("/proj/src/y.p"));
		assertTrue(read[0].isModifiable());
		assertEquals("lib", read[1].getKind());
		// For lib, getName answers the path that was set on it.
		assertEquals("@{DLC}/tty/prodict.pl", read[1].getName());
		assertFalse(read[1].isModifiable());
		assertNull(read[1].getBuildEntry());
	}

	@Test
	void unreadableContentGivesNoEntries()
	{
		// The XML breaks off inside an attribute value, yet the provider answers an empty array
		// instead of throwing, and it does the same for a null stream.
		byte[] bad = "<propath><propathentry kind=".getBytes(StandardCharsets.UTF_8);
		assertEquals(0, new StreamPropathProvider(new ByteArrayInputStream(bad)).getPropathEntries().length);
		assertEquals(0, new StreamPropathProvider(null).getPropathEntries().length);
	}

	@Test
	void pagesShareTheEntriesUntilTheLastLetsGo()
	{
		PropathContainer container = new PropathContainer();
		PropathEntry a = new PropathEntry("dir");
		PropathEntry b = new PropathEntry("dir");
		List<Object> events = new ArrayList<Object>();
		container.addChangeListener(e -> events.add(e.getPropathEntry()));

		// page2 passes the same entry a, and the container keeps the list built so far (a plus the
		// added b), so a second page's initialization does not reset the shared entries.
		container.initializePropathEntries("page1", new PropathEntry[] { a });
		container.getPropathEntries().add(b);
		container.initializePropathEntries("page2", new PropathEntry[] { a });
		assertEquals(2, container.getPropathEntryArray().length);

		// The listener records the event's entry; here the event was built on the container, and
		// the one recorded object shows the listener ran once.
		container.notifyEntryChanged(new PropathEntryChangedEvent(container));
		assertEquals(List.of(container), events);

		// The entries stay while any page still holds a reference and are cleared only when the
		// last one is removed.
		container.removeReference("page1");
		assertEquals(2, container.getPropathEntries().size());
		container.removeReference("page2");
		assertEquals(0, container.getPropathEntries().size());
	}
}
