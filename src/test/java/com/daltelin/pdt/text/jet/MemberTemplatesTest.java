/*
 * These tests fill in the editor's add-member wizard templates (method, property, event,
 * constructor, function and trigger) and check the ABL text they generate. Each test builds the
 * metadata object or plain argument values that the named wizard would set, puts them in a
 * `TemplateArgsImpl` under that template's keys, and generates through `OETemplateFactory`. The
 * tests then assert on fragments of the output rather than on the whole text, so layout outside
 * those fragments can change freely.
 */
package com.daltelin.pdt.text.jet;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import com.daltelin.core.metadata.Constructor;
import com.daltelin.core.metadata.DataTypeProperty;
import com.daltelin.core.metadata.EventInfo;
import com.daltelin.core.metadata.MethodInfo;
import com.daltelin.core.reflect.IParameter;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.OETemplateFactory;
import com.daltelin.pdt.core.template.TemplateArgsImpl;
import com.daltelin.pdt.text.wizards.OEWizardTemplateIds;

/**
 * The templates of the editor's Add Method / Property / Event / Constructor / Function / Trigger
 * wizards, found through OETemplateFactory and given the arguments those wizards set.
 */
class MemberTemplatesTest
{
	/**
	 * The template is looked up by id and given "\n" as its line delimiter, which is why every
	 * expected fragment uses "\n" line ends.
	 */
	private static String generate(String templateId, ITemplateArgs args) throws Exception
	{
		return OETemplateFactory.getInstance().getTemplate(templateId, "\n").generate(args);
	}

	@Test
	void addMethodWithCatchBlock() throws Exception
	{
		// as AddMethodWizard.doFinish builds it: protected, static, returning DECIMAL, with CATCH
		MethodInfo info = new MethodInfo("getTotal", new IParameter[0], 2, false, false, "DECIMAL", true, true, false);
		// An extent of 0 means a scalar return type, so no EXTENT appears in the header.
		info.setExtent(0);
		// the default body comes from a workbench preference; without a workbench, a RETURN
		info.setGenerateImplementation(false);
		ITemplateArgs args = new TemplateArgsImpl();
		args.set("methodinfo", info);
		args.set("generatecomments", Boolean.TRUE);
		// The flags are passed both as `Boolean.TRUE` and as autoboxed literals; the templates see
		// the same `Boolean` either way.
		args.set("generatebody", true);
		String text = generate(OEWizardTemplateIds.NEW_METHOD, args);

		// The header is indented by a tab, an empty parameter list is written with two spaces, and
		// a body follows, so the line ends with a colon.
		assertTrue(text.contains("\tMETHOD PROTECTED STATIC DECIMAL getTotal(  ):\n"), text);
		assertTrue(text.contains("CATCH"), text);
		assertTrue(text.trim().endsWith("END METHOD."), text);
	}

	@Test
	void addMethodWithoutBodyForInterface() throws Exception
	{
		MethodInfo info = new MethodInfo("print", new IParameter[0], 4, false, false, "VOID", false, false, false);
		ITemplateArgs args = new TemplateArgsImpl();
		args.set("methodinfo", info);
		args.set("generatecomments", Boolean.FALSE);
		args.set("generatebody", false);
		String text = generate(OEWizardTemplateIds.NEW_METHOD, args);

		// With `generatebody` false and no comments, the whole output is the bare declaration
		// ending in a period, with no END METHOD.
		assertTrue(text.trim().equals("METHOD PUBLIC VOID print(  )."), text);
	}

	@Test
	void addPropertyWithGetAndSet() throws Exception
	{
		// as AddPropertyWizardPage fills the DataTypeProperty that AddProperty created
		DataTypeProperty property = new DataTypeProperty();
		property.setName("Quantity");
		property.setType("INTEGER");
		property.setExtent(0);
		// Per the assertions, mode 4 on the property gives PUBLIC, and mode 2 on the setter gives
		// PROTECTED SET. The getter shares the property's mode, so it is written as a plain GET.
		property.setMode(4);
		property.setGet(true);
		property.setGetMode(4);
		property.setSet(true);
		property.setSetMode(2);
		// `setNoUndo(true)` is what puts NO-UNDO after the data type.
		property.setNoUndo(true);
		ITemplateArgs args = new TemplateArgsImpl();
		args.set("generatebody", true);
		args.set("generatecomments", Boolean.FALSE);
		args.set("propertyinfo", property);
		String text = generate(OEWizardTemplateIds.NEW_PROPERTY, args);

		assertTrue(text.contains("DEFINE PUBLIC PROPERTY Quantity AS INTEGER NO-UNDO"), text);
		assertTrue(text.contains("GET."), text);
		assertTrue(text.contains("PROTECTED SET."), text);
	}

	@Test
	void addEventWithSignature() throws Exception
	{
		// as AddEventWizard.doFinish builds it
		EventInfo event = new EventInfo("OrderPlaced");
		event.setMode(4);
		event.setParameters(new IParameter[0]);
		event.setSignature(true);
		ITemplateArgs args = new TemplateArgsImpl();
		args.set("eventinfo", event);
		args.set("generatecomments", Boolean.FALSE);
		// The signature text is inserted as given, so "()" appears verbatim after SIGNATURE VOID.
		// The expected line also has two spaces after the event name.
		args.set("signatureinfo", "()");
		String text = generate(OEWizardTemplateIds.NEW_EVENT, args);

		assertTrue(text.contains("DEFINE PUBLIC EVENT OrderPlaced  SIGNATURE VOID ()."), text);
	}

	@Test
	void addConstructorCallsSuper() throws Exception
	{
		// as AddConstructorWizard.doFinish builds it
		Constructor constructor = new Constructor("Order", new IParameter[0], 0, false, true);
		// Calling super puts SUPER () on the line right after the constructor header. The
		// assertion shows that the constructor's mode 0 is written as PRIVATE.
		constructor.setCallSuper(true);
		ITemplateArgs args = new TemplateArgsImpl();
		args.set("constructorinfo", constructor);
		args.set("generatecomments", Boolean.TRUE);
		String text = generate(OEWizardTemplateIds.NEW_CONSTRUCTOR, args);

		assertTrue(text.contains("\tCONSTRUCTOR PRIVATE Order (  ):\n\t\tSUPER ()."), text);
		assertTrue(text.contains("FINALLY"), text);
		assertTrue(text.contains("END CONSTRUCTOR."), text);
	}

	@Test
	void addFunctionAndItsForwardPrototype() throws Exception
	{
		// as AddFunctionWizard.getFunctionImplementation and getFunctionPrototype set them
		ITemplateArgs impl = new TemplateArgsImpl();
		impl.set("functionname", "getTotal");
		// "private" is passed as the string "false", not as a `Boolean`, just as the wizard sets
		// it.
		impl.set("private", String.valueOf(false));
		impl.set("returntype", "DECIMAL");
		impl.set("generateCatch", false);
		impl.set("generateFinally", false);
		impl.set("generatecomments", true);
		impl.set("body", "");
		impl.set("extent", 0);
		impl.set("parameters", "");
		impl.set("isstructured", false);
		impl.set("isdbrequired", false);
		impl.set("spaces", "\t");
		String function = generate(OEWizardTemplateIds.NEW_FUNCTION, impl);

		ITemplateArgs proto = new TemplateArgsImpl();
		proto.set("functionname", "getTotal");
		proto.set("private", String.valueOf(false));
		proto.set("returntype", "DECIMAL");
		proto.set("generatecomments", true);
		proto.set("extent", String.valueOf(0));
		String prototype = generate(OEWizardTemplateIds.NEW_FUNCTION_PROTO, proto);

		assertTrue(function.contains("FUNCTION getTotal RETURNS DECIMAL"), function);
		// With an empty body, the generated function still contains a RETURN.
		assertTrue(function.contains("RETURN"), function);
		assertTrue(function.trim().endsWith("END FUNCTION."), function);
		// `startsWith` means nothing, not even a comment, precedes the prototype header, even
		// though `generatecomments` is true.
		assertTrue(prototype.startsWith("FUNCTION getTotal RETURNS DECIMAL"), prototype);
		assertTrue(prototype.trim().endsWith("FORWARD."), prototype);
	}

	@Test
	void addTriggerForButtonInFrame() throws Exception
	{
		// as TriggerCodeGenerator.getStructuredDefinition sets them
		ITemplateArgs args = new TemplateArgsImpl();
		args.set("WidgetName", "btnOk");
		args.set("WidgetType", "BUTTON");
		args.set("WidgetLabel", "OK");
		args.set("WindowName", "C-Win");
		args.set("EventName", "CHOOSE");
		args.set("IsFirstTrigger", String.valueOf(true));
		args.set("FrameName", "DEFAULT-FRAME");
		String text = generate(OEWizardTemplateIds.NEW_TRIGGER, args);

		assertTrue(text.contains("&Scoped-define SELF-NAME btnOk"), text);
		// The widget label is written as a comment after the frame name, and the trigger block
		// opens with DO: on the next line.
		assertTrue(text.contains("ON CHOOSE OF btnOk IN FRAME DEFAULT-FRAME /* OK */\nDO:"), text);
		assertTrue(text.contains("\nEND.\n"), text);
	}

	@Test
	void addPrivateAppBuilderFunctionWithExtentAndItsForwardPrototype() throws Exception
	{
		// as AddFunctionWizard.getFunctionImplementation and getFunctionPrototype set them in an
		// AppBuilder file, for a private function returning an array
		ITemplateArgs args = new TemplateArgsImpl();
		args.set("functionname", "getTotals");
		args.set("private", String.valueOf(true));
		args.set("returntype", "DECIMAL");
		args.set("generatecomments", true);
		args.set("body", "");
		args.set("analyzeToken", "Procedure");
		args.set("extent", String.valueOf(3));
		args.set("parameters", "");
		args.set("isstructured", false);
		args.set("isdbrequired", false);
		String function = generate(OEWizardTemplateIds.NEW_AB_FUNCTION, args);
		// This prototype template is looked up by its literal id.
		String prototype = generate("com.daltelin.pdt.text.NewABFunctionPrototype", args);

		// Both outputs must contain the same header line, preceded by a newline, with EXTENT 3 and
		// PRIVATE after the return type.
		assertTrue(function.contains("\nFUNCTION getTotals RETURNS DECIMAL EXTENT 3 PRIVATE\n"), function);
		assertTrue(prototype.contains("\nFUNCTION getTotals RETURNS DECIMAL EXTENT 3 PRIVATE\n"), prototype);
	}
}
