/*
 * The properties of an assembly reference as the Properties view reads them: the parts of its full
 * name, whatever case their keys are written in.
 */
package com.daltelin.pdt.text.adapter;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltelin.pdt.project.AssemblyReference;

import org.junit.jupiter.api.Test;

class AssemblyPropertiesTest
{
	@Test
	void keysInAnyCaseGiveTheirProperties()
	{
		AssemblyReference reference = new AssemblyReference(
				"Acme.Tools, version=2.0.0.0, CULTURE=neutral, PublicKeyToken=b77a5c561934e089, ProcessorArchitecture=MSIL");
		AssemblyPropertySource properties = new AssemblyPropertySource(reference);

		assertEquals("MSIL", properties.getPropertyValue(AssemblyArchitectureProperty.class));
		assertEquals("2.0.0.0", properties.getPropertyValue(AssemblyVersionProperty.class));
		assertEquals("neutral", properties.getPropertyValue(AssemblyCultureProperty.class));
		assertEquals("Acme.Tools, Version=2.0.0.0, Culture=neutral, PublicKeyToken=b77a5c561934e089, processorArchitecture=MSIL",
				reference.getFullName());
	}
}
