package com.daltelin.pdt.core.template;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Finds the code template generator for a template id (com.daltelin.pdt.text.NewClass …): each id
 * names a generator class of com.daltelin.pdt.text.jet, which is created for a line delimiter
 * through its static create(String).
 */
public class OETemplateFactory
{
	private static final String ID_PREFIX = "com.daltelin.pdt.text."; //$NON-NLS-1$

	private static final String GENERATOR_PACKAGE = "com.daltelin.pdt.text.jet."; //$NON-NLS-1$

	private static final OETemplateFactory INSTANCE = new OETemplateFactory();

	/** Template id → generator class name. */
	private final Map<String, String> generators = new HashMap<String, String>();

	private OETemplateFactory()
	{
		register("NewClass", "ClassTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewInterface", "InterfaceTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewEnum", "EnumTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewCustomProcedure", "CustomProcedure"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewStructuredProcedure", "StructuredProcedure"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewCustomInclude", "CustomInclude"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewStructuredInclude", "StructuredInclude"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewConstructor", "ConstructorTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewDestructor", "DestructorTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewMethod", "MethodTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewTestMethod", "TestMethodTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewEvent", "EventTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewProperty", "PropertyTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewField", "FieldTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewParameter", "ParameterTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewFunction", "FunctionTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewFunctionPrototype", "FunctionProtoTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewABFunction", "ABFunctionTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewABFunctionPrototype", "ABFunctionProtoTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewInternalProcedure", "ProcedureTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewTestInternalProcedure", "TestProcedureTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewABInternalProcedure", "ABProcedureTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewTrigger", "ABTriggerTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewOCXProcedure", "ABOCXProcedureTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewABLAnnotation", "AnnotationTemplate"); //$NON-NLS-1$ //$NON-NLS-2$
		register("NewABLDesignLayout", "NewABLDesignLayout"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private void register(String templateName, String generatorName)
	{
		generators.put(ID_PREFIX + templateName, GENERATOR_PACKAGE + generatorName);
	}

	public static OETemplateFactory getInstance()
	{
		return INSTANCE;
	}

	/**
	 * Returns a new generator for the template id whose text uses the given line delimiter, or
	 * null when no template has that id.
	 * 
	 * @throws TemplateGenerationException
	 *             when the generator class can't be loaded or created
	 */
	public ITemplateGenerator getTemplate(String templateId, String lineDelimiter) throws TemplateGenerationException
	{
		String className = generators.get(templateId);
		if (className == null)
		{
			return null;
		}
		try
		{
			Method create = Class.forName(className).getMethod("create", String.class); //$NON-NLS-1$
			return (ITemplateGenerator) create.invoke(null, lineDelimiter);
		}
		catch (ReflectiveOperationException | ClassCastException e)
		{
			Throwable cause = e instanceof InvocationTargetException ? e.getCause() : e;
			throw new TemplateGenerationException("Template " + templateId + " could not be created.", cause); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
}
