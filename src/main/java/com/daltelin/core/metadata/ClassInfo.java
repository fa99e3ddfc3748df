/*
 * The class that the new-class wizard generates: what an interface has, and the super class,
 * modifiers, the generation options (constructor, destructor, inherited constructors, widget
 * pool, error handling directives) and the members to generate.
 */
package com.daltelin.core.metadata;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * A class to generate.
 */
public class ClassInfo extends InterfaceInfo
{
	/**
	 * Starts as "" and never becomes null afterwards, because setSuperClassName turns null into
	 * ""; isInherited calls length() on it without a null check.
	 */
	private String superClassName = "";

	private boolean isAbstract;

	private boolean isFinal;

	private boolean isSerializable;

	private boolean useWidgetPool;

	private boolean generateConstructor;

	private boolean generateDestructor;

	private boolean generateInheritedConstructors;

	private boolean errorHandle;

	/**
	 * The two level flags are stored apart from errorHandle; nothing in this class makes either
	 * depend on it.
	 */
	private boolean addBlockLevel;

	private boolean addRountineLevel;

	/**
	 * The member sets are LinkedHashSets, so they keep the order of adding and drop an element
	 * equal to one already held; methods is a List and keeps duplicates.
	 */
	private final Set<Constructor> constructors = new LinkedHashSet<Constructor>();

	private final List<MethodInfo> methods = new ArrayList<MethodInfo>();

	private final Set<OOABLProperty> properties = new LinkedHashSet<OOABLProperty>();

	private final Set<EventInfo> events = new LinkedHashSet<EventInfo>();

	private final Set<Field> fields = new LinkedHashSet<Field>();

	private final Set<AnnotationInfo> annotations = new LinkedHashSet<AnnotationInfo>();

	/**
	 * A new instance has no super class, every flag false and every member collection empty.
	 */
	public ClassInfo()
	{
	}

	public String getSuperClassName()
	{
		return superClassName;
	}

	/**
	 * @throws InvalidNameException when a name is given that is not a valid qualified name
	 */
	public void setSuperClassName(String superClassName) throws InvalidNameException
	{
		// Null or blank input skips the name check and clears the super class; a failed check
		// throws before anything is stored, so the previous name stays.
		if (superClassName != null && superClassName.trim().length() > 0 && !OOABLUtil.isValidQualifiedName(superClassName))
		{
			throw new InvalidNameException("Invalid class name: " + superClassName);
		}
		// Stored trimmed, so " a.B " is kept as "a.B".
		this.superClassName = superClassName == null ? "" : superClassName.trim();
	}

	/**
	 * @return <code>true</code> when the class inherits a super class.
	 */
	@Override
	public boolean isInherited()
	{
		// Because the stored name is trimmed, a blank name never counts as inherited.
		return superClassName.length() > 0;
	}

	public boolean isAbstract()
	{
		return isAbstract;
	}

	public void setAbstract(boolean isAbstract)
	{
		this.isAbstract = isAbstract;
	}

	public boolean isFinal()
	{
		return isFinal;
	}

	public void setFinal(boolean isFinal)
	{
		this.isFinal = isFinal;
	}

	public boolean isSerializable()
	{
		return isSerializable;
	}

	public void setSerializable(boolean isSerializable)
	{
		this.isSerializable = isSerializable;
	}

	public boolean isUseWidgetPool()
	{
		return useWidgetPool;
	}

	public void setUseWidgetPool(boolean useWidgetPool)
	{
		this.useWidgetPool = useWidgetPool;
	}

	public boolean isGenerateConstructor()
	{
		return generateConstructor;
	}

	public void setGenerateConstructor(boolean generateConstructor)
	{
		this.generateConstructor = generateConstructor;
	}

	public boolean isGenerateDestructor()
	{
		return generateDestructor;
	}

	public void setGenerateDestructor(boolean generateDestructor)
	{
		this.generateDestructor = generateDestructor;
	}

	public boolean isGenerateInheritedConstructors()
	{
		return generateInheritedConstructors;
	}

	public void setGenerateInheritedConstructors(boolean generateInheritedConstructors)
	{
		this.generateInheritedConstructors = generateInheritedConstructors;
	}

	/**
	 * @return <code>true</code> when error handling directives are generated.
	 */
	public boolean isErrorHandle()
	{
		return errorHandle;
	}

	public void setErrorHandle(boolean errorHandle)
	{
		this.errorHandle = errorHandle;
	}

	public boolean isAddBlockLevel()
	{
		return addBlockLevel;
	}

	public void setAddBlockLevel(boolean addBlockLevel)
	{
		this.addBlockLevel = addBlockLevel;
	}

	public boolean isAddRountineLevel()
	{
		return addRountineLevel;
	}

	public void setAddRountineLevel(boolean addRountineLevel)
	{
		this.addRountineLevel = addRountineLevel;
	}

	public Set<Constructor> getConstructors()
	{
		// Returns the live set, so changes made through it change this class's constructors.
		return constructors;
	}

	public void addConstructor(Constructor constructor)
	{
		constructors.add(constructor);
	}

	/**
	 * @return the destructor when one is generated, else <code>null</code>.
	 */
	public Destructor getDestructor()
	{
		// Builds a new Destructor named after the class on each call rather than keeping one, so
		// two calls give two distinct objects; with generateDestructor false the result is null.
		return generateDestructor ? new Destructor(getClassName()) : null;
	}

	public List<MethodInfo> getMethods()
	{
		return methods;
	}

	public void addMethod(MethodInfo method)
	{
		methods.add(method);
	}

	public Set<OOABLProperty> getProperties()
	{
		return properties;
	}

	public void addProperty(OOABLProperty property)
	{
		properties.add(property);
	}

	public Set<EventInfo> getEvents()
	{
		return events;
	}

	public void addEvent(EventInfo event)
	{
		events.add(event);
	}

	public Set<Field> getFields()
	{
		// Fields and annotations have no add method here; callers fill them through the live sets
		// these getters return.
		return fields;
	}

	public Set<AnnotationInfo> getAnnotations()
	{
		return annotations;
	}
}
