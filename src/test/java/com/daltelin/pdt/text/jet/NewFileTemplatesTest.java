/*
 * These tests generate the ABL text of the new-file wizards: class, interface, enum, procedure and
 * include. Type templates receive a filled `ClassInfo`, `InterfaceInfo` or `EnumInfo` under the
 * key "wizardinfo". Procedure and include templates receive header values under the
 * `Messages.NEWFILE_*` keys, built by `fileArgs`. Each test generates through `OETemplateFactory`
 * with "\n" as the line delimiter and checks fragments of the result.
 */
package com.daltelin.pdt.text.jet;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.daltelin.core.metadata.ClassInfo;
import com.daltelin.core.metadata.EnumInfo;
import com.daltelin.core.metadata.InterfaceInfo;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.OETemplateFactory;
import com.daltelin.pdt.core.template.TemplateArgsImpl;
import com.daltelin.pdt.text.wizards.Messages;
import com.daltelin.pdt.text.wizards.OEWizardTemplateIds;

/**
 * The new-file wizards' templates, found through OETemplateFactory by the wizards' template ids
 * and given the arguments the wizards set ("wizardinfo" for types, the NEWFILE tags for files).
 */
class NewFileTemplatesTest
{
	private static String generate(String templateId, ITemplateArgs args) throws Exception
	{
		return OETemplateFactory.getInstance().getTemplate(templateId, "\n").generate(args);
	}

	@Test
	void newClassWithPackageAndSuperclass() throws Exception
	{
		// as ClassWizardPage fills the wizard info and NewClassWizard.getTemplateArgs hands it on
		ClassInfo info = new ClassInfo();
		info.setPackageName("sales");
		info.setClassName("Order");
		// A qualified superclass is split: the full name goes into a USING statement and only
		// "Document" follows INHERITS.
		info.setSuperClassName("base.Document");
		// Asking for a constructor yields a public constructor named after the class that calls
		// SUPER ().
		info.setGenerateConstructor(true);
		ITemplateArgs args = new TemplateArgsImpl();
		args.set("wizardinfo", info);
		String text = generate(OEWizardTemplateIds.NEW_CLASS, args);

		assertTrue(text.contains("USING base.Document.\n"), text);
		// The expected class header keeps a space between the colon and the line end.
		assertTrue(text.contains("CLASS sales.Order INHERITS Document: \n"), text);
		assertTrue(text.contains("CONSTRUCTOR PUBLIC Order"), text);
		assertTrue(text.contains("SUPER ()."), text);
		assertTrue(text.trim().endsWith("END CLASS."), text);
	}

	@Test
	void newInterfaceInPackage() throws Exception
	{
		InterfaceInfo info = new InterfaceInfo();
		info.setPackageName("sales");
		info.setClassName("IOrder");
		ITemplateArgs args = new TemplateArgsImpl();
		args.set("wizardinfo", info);
		String text = generate(OEWizardTemplateIds.NEW_INTERFACE, args);

		assertTrue(text.contains("INTERFACE sales.IOrder:"), text);
		assertTrue(text.trim().endsWith("END INTERFACE."), text);
	}

	@Test
	void newFlagsEnumListsItsMembers() throws Exception
	{
		EnumInfo info = new EnumInfo();
		info.setClassName("Color");
		// The flag flag adds FLAGS to the enum header.
		info.setFlag(true);
		// `addNewMember` appends to the list that `getEnumMembers` returns, so indices 0 and 1
		// follow the order the members were added.
		info.addNewMember();
		info.getEnumMembers().get(0).setMemberName("Red");
		info.getEnumMembers().get(0).setValue("1");
		info.addNewMember();
		// Blue is given no value, so it is written without "= value". As the last member, it ends
		// the DEFINE ENUM statement with " .".
		info.getEnumMembers().get(1).setMemberName("Blue");
		ITemplateArgs args = new TemplateArgsImpl();
		args.set("wizardinfo", info);
		String text = generate(OEWizardTemplateIds.NEW_ENUM, args);

		assertTrue(text.contains("ENUM Color FLAGS :"), text);
		assertTrue(text.contains("DEFINE ENUM Red = 1"), text);
		assertTrue(text.contains("Blue ."), text);
		assertTrue(text.trim().endsWith("END ENUM."), text);
	}

	@Test
	void newProcedureWithRoutineLevelErrorHandling() throws Exception
	{
		// as NewFileWizard.getTagProperties sets them for a procedure
		ITemplateArgs args = fileArgs("report.p");
		// All three error-handling flags are set, but the template writes only the ROUTINE-LEVEL
		// statement, as the last assertion checks.
		args.set("addRoutineLevelStmt", true);
		args.set("addBlockLevelStmt", true);
		args.set("addErrorhandling", true);
		String text = generate(OEWizardTemplateIds.NEW_CUSTOM_PROCEDURE, args);

		assertTrue(text.contains("File        : report.p\n"), text);
		assertTrue(text.contains("ROUTINE-LEVEL ON ERROR UNDO, THROW."), text);
		assertTrue(!text.contains("BLOCK-LEVEL"), "routine level wins: " + text);
	}

	@Test
	void newIncludeWritesHeader() throws Exception
	{
		String text = generate(OEWizardTemplateIds.NEW_CUSTOM_INCLUDE, fileArgs("custlist.i"));

		assertTrue(text.contains("File        : custlist.i\n"), text);
		assertTrue(text.contains("Purpose     : List customers\n"), text);
		assertTrue(text.contains("Author(s)   : tester\n"), text);
		// The Main Block section must come after the Notes section of the header.
		assertTrue(text.indexOf("Main Block") > text.indexOf("Notes"), text);
	}

	/**
	 * Builds the header tags the new-file wizard sets for a file. Description and container are
	 * set but no test asserts on them.
	 */
	private static ITemplateArgs fileArgs(String fileName)
	{
		ITemplateArgs args = new TemplateArgsImpl();
		args.set(Messages.NEWFILE_FILENAME, fileName);
		args.set(Messages.NEWFILE_DESCRIPTION, "Shared list");
		args.set(Messages.NEWFILE_PURPOSE, "List customers");
		args.set(Messages.NEWFILE_AUTHOR, "tester");
		args.set(Messages.NEWFILE_CONTAINER, "/proj/src");
		return args;
	}
}
