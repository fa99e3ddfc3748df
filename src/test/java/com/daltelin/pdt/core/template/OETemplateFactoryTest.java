/*
 * Checks the template factory against the public constants of OEWizardTemplateIds: every id under
 * this plug-in's package prefix must give a template, and an id the factory does not know gives
 * null.
 */
package com.daltelin.pdt.core.template;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.lang.reflect.Field;

import org.junit.jupiter.api.Test;

import com.daltelin.pdt.text.wizards.OEWizardTemplateIds;

class OETemplateFactoryTest
{
	@Test
	void everyTemplateIdOfThisPluginHasAGenerator() throws Exception
	{
		for (Field field : OEWizardTemplateIds.class.getFields())
		{
			// field.get(null) reads a static field, and the cast expects every public field of the
			// class to hold a String.
			String id = (String) field.get(null);
			if (id.startsWith("com.daltelin.pdt.text."))
				assertNotNull(OETemplateFactory.getInstance().getTemplate(id, "\n"), id);
		}
	}

	@Test
	void unknownTemplateIdGivesNoGenerator() throws Exception
	{
		// AbstractFileWizard turns null into "Template object could not be retrieved."
		assertNull(OETemplateFactory.getInstance().getTemplate("com.galletro.openedge.pdt.speedscript.speedscript", "\n"));
	}
}
