/*
 * Builds a tree of members (methods, properties and events) that the class in the open editor can
 * override or must implement, and inserts generated code for the ones the user picks. The
 * constructor parses the editor document and calculateOverrideableMembers walks the superclass
 * chain, then every inherited interface. Each walk prunes members that the current type or a
 * nearer type already has, so the page shows one entry per supertype that still offers something.
 * Required members are preselected through the shared wizardData, which the page also updates. On
 * finish, doFinish saves the style preferences, generates each member from a template and inserts
 * the code into the document on the UI thread. The code goes in either as one block at a single
 * position or as one block for each distinct alphabetical position.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.DataTypeProperty;
import com.daltelin.core.metadata.EventInfo;
import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.MethodInfo;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.core.metadata.ReferenceProperty;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.OETemplateFactory;
import com.daltelin.pdt.core.template.TemplateArgsImpl;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.ProviderUtil;
import com.daltelin.pdt.text.actions.editor.IInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;
import com.daltelin.pdt.text.actions.editor.InsertionPositionCalculationException;
import com.daltelin.pdt.text.dialogs.OverrideEventReference;
import com.daltelin.pdt.text.dialogs.OverrideEventsTypeReference;
import com.daltelin.pdt.text.dialogs.OverrideMembersTypeReference;
import com.daltelin.pdt.text.dialogs.OverrideMethodReference;
import com.daltelin.pdt.text.dialogs.OverrideMethodsTypeReference;
import com.daltelin.pdt.text.dialogs.OverridePropertiesTypeReference;
import com.daltelin.pdt.text.dialogs.OverridePropertyReference;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.swt.widgets.Display;

/**
 * Wizard with one page; all editor, selection and insertion settings come from the
 * OverrideMethodsWizardData passed to the constructor.
 */
public class OverrideMethodsWizard extends EditorCodeWizard {
	
	/**
	 * Orders property references by property name, ignoring case, so that "age" sorts before
	 * "Name"; used by getSortedInsertProperties for alphabetical insertion.
	 */
	private class OverridePropertyReferenceComparator implements Comparator<OverridePropertyReference> {

		public int compare(OverridePropertyReference firstObj, OverridePropertyReference secondObj) {
			OverridePropertyReference ref1 = firstObj;
			OverridePropertyReference ref2 = secondObj;
			return ref1.getProperty().getName().compareToIgnoreCase(ref2.getProperty().getName());
		}

	}
	
	/**
	 * Orders method references by name only, ignoring case; overloads compare equal, and the
	 * stable sort keeps them in selection order.
	 */
	private class OverrideMethodReferenceComparator implements Comparator<OverrideMethodReference> {

		public int compare(OverrideMethodReference firstObj, OverrideMethodReference secondObj) {
			OverrideMethodReference ref1 = firstObj;
			OverrideMethodReference ref2 = secondObj;
			return ref1.getMethod().getName().compareToIgnoreCase(ref2.getMethod().getName());
		}

	}
	
	/**
	 * Orders event references by event name, ignoring case, for getSortedInsertEvents.
	 */
	private class OverrideEventReferenceComparator implements Comparator<OverrideEventReference> {

		public int compare(OverrideEventReference firstObj, OverrideEventReference secondObj) {
			OverrideEventReference ref1 = firstObj;
			OverrideEventReference ref2 = secondObj;
			return ref1.getEvent().getName().compareToIgnoreCase(ref2.getEvent().getName());
		}

	}

	/**
	 * State shared with the page: the editor, the selected overrides, the insertion position and
	 * provider, and the generation style; the constructor seeds the selection and doFinish reads
	 * it back.
	 */
	private OverrideMethodsWizardData wizardData;
	/**
	 * The only page this wizard adds; it is built with the same wizardData, so selections made on
	 * it are the ones doFinish generates.
	 */
	private OverrideMethodsWizardPage overridePage;

	/**
	 * Computes the override tree once, from the document as it is when the wizard opens, and
	 * preselects every member flagged as required. A later change to the editor is not reflected
	 * in the tree.
	 */
	public OverrideMethodsWizard(OverrideMethodsWizardData wizardData) {
		this.wizardData = wizardData;
		overridePage = new OverrideMethodsWizardPage(wizardData);
		setWindowTitle(Messages.OverrideMethodsWizard_wizard_title);
		// doFinish and the insertion helpers poll monitor.isCanceled(), so the container must
		// supply a real monitor.
		setNeedsProgressMonitor(true);

		IDocument doc = wizardData.getEditor().getDocument();
		// This AST supplies the type name used to find the current type in the code model; the
		// parse arguments are passed through unchanged.
		ICompilationUnit cu = ASTManager.getASTManager().getAST(doc,
				-1L, 1);
	

		Set<OverrideMembersTypeReference> overrides = calculateOverrideableMembers(cu);

		List<Object> initialSelection = new ArrayList<Object>();
		List<Object> initialExpansion = new ArrayList<Object>();
		// For each supertype entry, a required member is selected and both the type node and its
		// methods, properties or events group node are expanded so that it is visible. A type with
		// two required members is added to the expansion list twice.
		for (OverrideMembersTypeReference override : overrides) {
			OverrideMethodsTypeReference overrideMethodsTypeReference = override
					.getMethodsTypeReference();
			for (OverrideMethodReference methodReference : overrideMethodsTypeReference
					.getMethods()) {
				// The isRequired flag is set by calculateParentMethods, calculateParentProperties
				// and calculateParentEvents for abstract members.
				if (methodReference.isRequired()) {
					initialSelection.add(methodReference);
					initialExpansion.add(override);
					initialExpansion.add(overrideMethodsTypeReference);
				}
			}
			
			OverridePropertiesTypeReference overridePropertiesTypeReference = override
					.getPropertiesTypeReference();
			for (OverridePropertyReference propertyReference : overridePropertiesTypeReference
					.getProperties()) {
				if (propertyReference.isRequired()) {
					initialSelection.add(propertyReference);
					initialExpansion.add(override);
					initialExpansion.add(overridePropertiesTypeReference);
				}
			}

			OverrideEventsTypeReference overrideEventsTypeReference = override
			.getEventsTypeReference();
			for (OverrideEventReference eventReference : overrideEventsTypeReference
					.getEvents()) {
				if (eventReference.isRequired()) {
					initialSelection.add(eventReference);
					initialExpansion.add(override);
					initialExpansion.add(overrideEventsTypeReference);
				}
			}
		}
		// Seeding wizardData here means the required members are generated even if the user never
		// touches the page's selection.
		wizardData.setSelectedOverrides(initialSelection.toArray());
		overridePage.setInitialSelection(initialSelection.toArray());
		overridePage.setExpandedElements(initialExpansion.toArray());
		// The tree input is the set built by calculateOverrideableMembers; it holds one entry per
		// supertype that still has candidates.
		overridePage.setInput(overrides);
	}

	/**
	 * Builds the set of candidate members. It starts from an entry for the current type, which
	 * holds the methods, properties and events already declared in the editor. The parent walks
	 * and the interface pass compare against that entry, and also against the entries for nearer
	 * supertypes, to drop members that are already present. Superclass members are gathered first,
	 * then interface members, because the interface pass checks the entries the parent walks
	 * produced. At the end the current type's own entry, every final method and every type left
	 * with no members are removed.
	 */
	private Set<OverrideMembersTypeReference> calculateOverrideableMembers(ICompilationUnit cu) {
		Set<OverrideMembersTypeReference> memberInfo = new HashSet<OverrideMembersTypeReference>();
		
		// first get current members
		OverrideMembersTypeReference tam = new OverrideMembersTypeReference();
    	// With no project the code model is null, no provider is set, and both the parent walks
    	// and the interface pass are skipped, so the result ends up empty.
    	ICodeModel codeModel = getCodeModel();
		tam.setProperties(getCurrentProperties());
		tam.setMethods(getCurrentMethods());
		tam.setEvents(getCurrentEvents());
		// The current type's entry is added before the walks so that their pruning loops see its
		// members as already implemented.
		memberInfo.add(tam);

		if (codeModel != null)
		    tam.setProvider(codeModel.getType(cu.getTypeName().getQualifiedName(), cu));

		// parentClass stays null when the current type cannot be resolved or has no superclass;
		// both cases skip all three parent walks.
		String parentClass = null;
		if (tam.getProvider() != null) {
			ITypeInfo superClass = tam.getProvider().getSuperClass();
			if (superClass != null) {
				parentClass = superClass.getFullName();
			}
		}
		
		// The calculateParent* calls below run only when a provider exists, which also means
		// codeModel is non-null. They call getCodeModel() without a null check. Properties and
		// events each get a fresh known-set that the recursion shares up the chain; methods use
		// none.
		if (parentClass != null) {
			calculateParentMethods(memberInfo, parentClass, cu);
			calculateParentProperties(memberInfo, parentClass, cu, new HashSet<IPropertyInfo>());
			calculateParentEvents(memberInfo, parentClass, cu, new HashSet<IEventInfo>());
		}
		
		if (tam.getProvider() != null) {
		    // Filled depth first: each directly implemented interface is followed by the
		    // interfaces it extends, so the same interface can appear more than once when two
		    // paths reach it.
		    List<ITypeInfo> interfaceNames = new ArrayList<ITypeInfo>();
		    calculateListOfInheritedInterfaces(tam.getProvider().getInterfaces(), interfaceNames);
		    for (ITypeInfo type : interfaceNames) {
			    if (type != null) {
			    	OverrideMembersTypeReference itam = new OverrideMembersTypeReference();
			    	itam.setProvider(type);
			    	List<OverrideMethodReference> requiredIFaceMethods = new ArrayList<OverrideMethodReference>();
			    	List<OverridePropertyReference> requiredIFaceProperties = new ArrayList<OverridePropertyReference>();
			    	List<OverrideEventReference> requiredIFaceEvents = new ArrayList<OverrideEventReference>();
			    	// Every member of the interface starts as a candidate; the loops below then
			    	// drop or flag each one against what memberInfo already holds.
			    	for ( IMethodInfo ifaceMethod : itam.getProvider().getMethods() ) {
			    		requiredIFaceMethods.add(new OverrideMethodReference(ifaceMethod, false, true));
			    	}
			    	for ( IPropertyInfo ifaceProperty : itam.getProvider().getProperties() ) {
			    		requiredIFaceProperties.add(new OverridePropertyReference(ifaceProperty, false, true));
			    	}
			    	for ( IEventInfo ifaceEvent : itam.getProvider().getEvents() ) {
			    		requiredIFaceEvents.add(new OverrideEventReference(ifaceEvent, false, true));
			    	}
			    	itam.setMethods(requiredIFaceMethods);
			    	itam.setProperties(requiredIFaceProperties);
			    	itam.setEvents(requiredIFaceEvents);

			    	// reduce the list of required methods based on the type of the method 
			    	// current type has, which matches the interface method
					for (Iterator<OverrideMethodReference> iterator = requiredIFaceMethods.iterator(); iterator
							.hasNext();) {
						OverrideMethodReference requiredRef = iterator.next();
						IMethodInfo ifaceMethod = requiredRef.getMethod();
						for (Iterator<OverrideMembersTypeReference> iter = memberInfo.iterator(); iter.hasNext();) {
							OverrideMembersTypeReference mtam = iter.next();
							for (OverrideMethodReference mtamMethod : mtam.getMethods()) {
								IMethodInfo mkp = mtamMethod.getMethod();
								if (mkp.equals(ifaceMethod)) {
									if (mtamMethod.getMethod().getAccessMode() == AccessMode.PUBLIC) {
										iterator.remove();
									}
									else
									{
										requiredRef.setOverride(true);
									}
								}
							}
						}
					}

					// reduce the list of required properties based on the type of the property 
			    	// current type has, which matches the interface property
					for (Iterator<OverridePropertyReference> iterator = requiredIFaceProperties.iterator(); iterator
							.hasNext();) {
						OverridePropertyReference requiredRef = iterator.next();
						IPropertyInfo ifaceProperty = requiredRef.getProperty();
						for (Iterator<OverrideMembersTypeReference> iter = memberInfo.iterator(); iter.hasNext();) {
							OverrideMembersTypeReference mtam = iter.next();
							for (OverridePropertyReference mtamProperty : mtam.getProperties()) {
								IPropertyInfo mkp = mtamProperty.getProperty();
								if (mkp.equals(ifaceProperty)) {
									if (mtamProperty.getProperty().getAccessMode() == AccessMode.PUBLIC) {
										iterator.remove();
									}
									else
									{
										requiredRef.setOverride(true);
									}
								}
							}
						}
					}

					// reduce the list of required events based on the type of the event 
			    	// current type has, which matches the interface event
					for (Iterator<OverrideEventReference> iterator = requiredIFaceEvents.iterator(); iterator
							.hasNext();) {
						OverrideEventReference requiredRef = iterator.next();
						IEventInfo ifaceEvent = requiredRef.getEvent();
						for (Iterator<OverrideMembersTypeReference> iter = memberInfo.iterator(); iter.hasNext();) {
							OverrideMembersTypeReference mtam = iter.next();
							for (OverrideEventReference mtamEvent : mtam.getEvents()) {
								IEventInfo mkp = mtamEvent.getEvent();
								if (mkp.equals(ifaceEvent)) {
									if (mtamEvent.getEvent().getAccessMode() == AccessMode.PUBLIC) {
										iterator.remove();
									}
									else
									{
										requiredRef.setOverride(true);
									}
								}
							}
						}
					}

			    	// Each check adds the same itam object, and a HashSet holds one object once,
			    	// so the entry appears a single time when any of the three lists is non-empty.
			    	if (itam.getMethods().size() > 0)
			    		memberInfo.add(itam);
			    	if (itam.getProperties().size() > 0)
			    		memberInfo.add(itam);
			    	if (itam.getEvents().size() > 0)
			    		memberInfo.add(itam);
			    }
		    }
		}

		// drop the current type's own entry, then final methods and types left without members
		memberInfo.remove(tam);
		// Final methods cannot be overridden, so they are stripped from every remaining entry,
		// including interface entries.
		for (Iterator<OverrideMembersTypeReference> iter = memberInfo.iterator(); iter.hasNext();) {
			OverrideMembersTypeReference ctam = iter.next();
			removeFinalMethods(ctam.getMethods());
		}
		for (Iterator<OverrideMembersTypeReference> memberIter = memberInfo.iterator(); memberIter.hasNext();) {
			OverrideMembersTypeReference ctam = memberIter.next();
			// Runs after final-method removal, so a type whose only candidates were final methods
			// is dropped here too.
			if (ctam.getMembers().size() == 0)
			{
				memberIter.remove();
			}
		}
		return memberInfo;
	}

	/**
	 * Appends each interface and then, recursively, the interfaces it extends. Example: for
	 * interfaces A and B where A extends C, the list becomes A, C, B. Recursion stops at an
	 * interface whose getInterfaces() array is empty.
	 */
	private void calculateListOfInheritedInterfaces(ITypeInfo[] interfaces, List<ITypeInfo> list) 
	{
	    for (ITypeInfo type : interfaces) {
	    	list.add(type);
            ITypeInfo [] interfaces2 = type.getInterfaces();
            if (interfaces2.length != 0)
                calculateListOfInheritedInterfaces( interfaces2, list );
	    }
	}

	/**
	 * Collects one ancestor's abstract, non-private events, marks them required, and removes any
	 * whose name already appears in an existing entry. It attaches the rest to that ancestor's
	 * entry, then recurses into the ancestor's superclass. knownEvents is shared by the whole
	 * recursion and grows by every event seen at each level. The walk ends when a class name no
	 * longer resolves or a type has no superclass.
	 */
	private void calculateParentEvents(
			Set<OverrideMembersTypeReference> membersInfo, String className, ICompilationUnit cu, Set<IEventInfo> knownEvents) {
    	ICodeModel codeModel = getCodeModel();
		ITypeInfo provider = codeModel.getType(className, cu);
		if (provider == null)
			return;
		

		// Only events pass through this loop; the type's methods and properties are handled by the
		// sibling walks.
		IEventInfo[] events = provider.getEvents();
		List<OverrideEventReference> filteredEvents = new ArrayList<OverrideEventReference>();
		for (int i = 0; i < events.length; ++i) {
			boolean foundMatch = false;
			for (Iterator<IEventInfo> iterator = knownEvents.iterator(); iterator
					.hasNext();) {
				IEventInfo knownEvent = iterator.next();
				// An earlier event hides this one only when it is equal and has the same access
				// mode; an equal event with a different mode is still considered.
				if (knownEvent.equals(events[i]) && knownEvent.getAccessMode() == events[i].getAccessMode() ) {
					foundMatch = true;
					break;
				}
			}
			if (!foundMatch && events[i].getAccessMode() != AccessMode.PRIVATE) {
				// Only abstract events become candidates here, and each one is required, so
				// concrete inherited events are never offered.
				if ( events[i].isAbstract() ) {
					OverrideEventReference eventReference = new OverrideEventReference(events[i], true);
					filteredEvents.add(eventReference);
					eventReference.setRequired(true);
				}					
			}
			// Every event is recorded, even private or concrete ones, so an event seen at a lower
			// level hides an equal abstract event higher up.
			knownEvents.add(events[i]);
		}

		// prune events which have already been implemented
		for (Iterator<OverrideMembersTypeReference> iter = membersInfo.iterator(); iter.hasNext();) {
			OverrideMembersTypeReference tam = iter.next();
			// Checks every candidate against every entry, including the current type's own events,
			// so an event the class already declares is not offered again.
			Iterator<OverrideEventReference> iterator = filteredEvents
					.iterator();
			while (iterator.hasNext()) {
				OverrideEventReference eventReference = iterator
						.next();
				IEventInfo event = eventReference.getEvent();
				for (Iterator<OverrideEventReference> iteratorJ = tam.getEvents().iterator(); iteratorJ
						.hasNext();) {
					OverrideEventReference evr = iteratorJ
							.next();
					IEventInfo tamEvent = evr.getEvent();
					// The match uses the name alone, compared without regard to case; parameters
					// and access mode are not compared.
					if (tamEvent.getName()
							.equalsIgnoreCase(event.getName())) {
						// remove event from filtered list
						iterator.remove();
					}
				}
			}
		}

		// An existing entry for the same provider is reused, usually one created by
		// calculateParentMethods or calculateParentProperties, so one entry per ancestor carries
		// all three member kinds.
		if (filteredEvents.size() > 0) {
			boolean typeRefExists = false;
			for (Iterator<OverrideMembersTypeReference> iterator = membersInfo.iterator(); iterator
					.hasNext();) {
				OverrideMembersTypeReference overrideMembersTypeReference = iterator
						.next();
				// Each entry present here has a provider: the current type's was checked before
				// the walks, and every other entry gets one when it is created.
				if (overrideMembersTypeReference.getProvider()
						.equals(provider)) {
					// setEvents replaces whatever event list the entry had before.
					overrideMembersTypeReference
							.setEvents(filteredEvents);
					typeRefExists = true;
					break;
				}
			}
			if (!typeRefExists) {
				OverrideMembersTypeReference tam = new OverrideMembersTypeReference();
				tam.setProvider(provider);
				tam.setEvents(filteredEvents);
				membersInfo.add(tam);
			}
		}
		
        // Moves one level up; the same membersInfo and knownEvents carry the results along.
        ITypeInfo superClass = provider.getSuperClass();
		if (superClass != null)
		{
			String parentClass = superClass.getFullName();
			if (parentClass != null) {
				calculateParentEvents(membersInfo, parentClass, cu, knownEvents);
			}
		}
	}

	/**
	 * Property counterpart of calculateParentEvents. It collects abstract, non-private properties
	 * not seen at a lower level, marks them required, and prunes them by name against existing
	 * entries. It attaches them to the ancestor's entry and recurses upward with the shared
	 * knownProperties set.
	 */
	private void calculateParentProperties(
			Set<OverrideMembersTypeReference> membersInfo, String className, ICompilationUnit cu, Set<IPropertyInfo> knownProperties) 
	{
    	ICodeModel codeModel = getCodeModel();
		ITypeInfo provider = codeModel.getType(className, cu);
		if (provider == null)
			return;
		
		IPropertyInfo[] properties = provider.getProperties();
		List<OverridePropertyReference> filteredProperties = new ArrayList<OverridePropertyReference>();
		for (int i = 0; i < properties.length; ++i) {
			boolean foundMatch = false;
			for (Iterator<IPropertyInfo> iterator = knownProperties.iterator(); iterator.hasNext();) {
				IPropertyInfo knownPropertyInfo = iterator.next();
				// Unlike the event walk, equality alone decides a match here; access mode is not
				// compared.
				if (knownPropertyInfo.equals(properties[i])) 
				{
					foundMatch = true;
					break;
				}
			}
			if (!foundMatch && properties[i].getAccessMode() != AccessMode.PRIVATE )
			{
				if ( properties[i].isAbstract() )
				{
					OverridePropertyReference propertyReference = new OverridePropertyReference(properties[i], true);
					filteredProperties.add(propertyReference);
					propertyReference.setRequired(true);
				}
			}
			// Recorded whether or not it became a candidate, so a concrete property lower down
			// hides an equal abstract one higher up.
			knownProperties.add(properties[i]);
		}

		// prune properties which have already been implemented
		for (Iterator<OverrideMembersTypeReference> iter = membersInfo.iterator(); iter.hasNext();) {
			OverrideMembersTypeReference tam = iter.next();
			
			Iterator<OverridePropertyReference> iterator = filteredProperties
					.iterator();
			while (iterator.hasNext()) {
				OverridePropertyReference propertyReference = iterator.next();
				IPropertyInfo property = propertyReference.getProperty();
				for (Iterator<OverridePropertyReference> iteratorJ = tam.getProperties().iterator(); iteratorJ
						.hasNext();) {
					OverridePropertyReference propertyReferenceIter = iteratorJ
							.next();
					IPropertyInfo tamProperty = propertyReferenceIter.getProperty();
					// Name-only match without regard to case: a property the current class already
					// declares under any casing removes the candidate.
					if (tamProperty.getName().equalsIgnoreCase(
							property.getName())) {
						// remove property from filtered list
						iterator.remove();
					}
				}
			}
		}

		if (filteredProperties.size() > 0) {
			boolean typeRefExists = false;
			for (Iterator<OverrideMembersTypeReference> iterator = membersInfo
					.iterator(); iterator.hasNext();) {
				OverrideMembersTypeReference overrideMembersTypeReference = iterator
						.next();
				// Reuses the entry for this ancestor if the method walk already created one;
				// otherwise a new entry holding only properties is added.
				if (overrideMembersTypeReference.getProvider().equals(provider)) {
					overrideMembersTypeReference
							.setProperties(filteredProperties);
					typeRefExists = true;
					break;
				}
			}
			if (!typeRefExists) {
				OverrideMembersTypeReference tam = new OverrideMembersTypeReference();
				tam.setProvider(provider);
				tam.setProperties(filteredProperties);
				membersInfo.add(tam);
			}
		}
		
        // The recursion carries knownProperties upward, so each ancestor sees everything below it.
        ITypeInfo superClass = provider.getSuperClass();
		if (superClass != null)
		{
			String parentClass = superClass.getFullName();
			if (parentClass != null) {
				calculateParentProperties(membersInfo, parentClass, cu, knownProperties);
			}
		}
	}

	/**
	 * Gets the package from the specified class name.
	 */
	public String getPackageName(String className)
	{
		// Examples: "pkg.sub.Cls" gives "pkg.sub", "Cls" with no dot gives the empty string, and
		// null gives null.
		if (className ==  null) 
			return null;
		int lastIndex = className.lastIndexOf('.');
		if (lastIndex > -1) {
			return className.substring(0, lastIndex);
		}
		return "";
	}

	/**
	 * Lists one ancestor's methods that the current unit can see, marks abstract ones required,
	 * and prunes those already present. It attaches the rest to the ancestor's entry and recurses
	 * upward. There is no known-set: a method counts as present when any existing entry has one
	 * with the same name (case ignored) and parameters matching under ProviderUtil.matchParams.
	 * Example: parent and grandparent both declare Foo(INT). The parent is processed first, so its
	 * entry holds Foo, and the grandparent's Foo is pruned against it.
	 */
	private void calculateParentMethods(
			Set<OverrideMembersTypeReference> methodInfo, String className, ICompilationUnit cu) {
		ICodeModel codeModel = getCodeModel();
		// The package of the unit being edited is derived from its type name, for the
		// package-private visibility check below.
		String cuPkgName = getPackageName(cu.getTypeName().getName());
		ITypeInfo provider = codeModel.getType(className, cu);
		if (provider == null)
			return;

		IMethodInfo[] methods = provider.getMethods();
		List<OverrideMethodReference> filteredMethods = new ArrayList<OverrideMethodReference>();
		for (int i = 0; i < methods.length; ++i) {
			// A method is visible unless it is private; a package-private method is also visible
			// only when the unit's package equals the ancestor's package under
			// equivalentABLIdentifier.
			if (methods[i].getAccessMode() != AccessMode.PRIVATE 
				&& (methods[i].getAccessMode() != AccessMode.PACKAGE_PRIVATE
				    || CorePdtUtil.equivalentABLIdentifier(cuPkgName, provider.getPackageName()))) 
			{
				OverrideMethodReference methodReference = new OverrideMethodReference(methods[i], true);
				filteredMethods.add(methodReference);
				// Concrete visible methods are offered but not required; abstract ones are
				// preselected by the constructor.
				if ( methods[i].isAbstract() ) {
					methodReference.setRequired(true);
				}					
			}
		}

		// prune methods which have already been implemented
		for (Iterator<OverrideMembersTypeReference> iter = methodInfo.iterator(); iter.hasNext();) {
			OverrideMembersTypeReference tam = iter.next();
			Iterator<OverrideMethodReference> iterator = filteredMethods
					.iterator();
			while (iterator.hasNext()) {
				OverrideMethodReference methodReference = iterator.next();
				IMethodInfo element = methodReference.getMethod();
				for (Iterator<OverrideMethodReference> iteratorJ = tam.getMethods().iterator(); iteratorJ
						.hasNext();) {
					OverrideMethodReference methodReferenceIter = iteratorJ
							.next();
					IMethodInfo tamElement = methodReferenceIter.getMethod();
					// Overloads stay separate, because both the name and the parameter list must
					// match for a candidate to be pruned.
					if (tamElement.getName().equalsIgnoreCase(
							element.getName())
							&& ProviderUtil.matchParams(
									tamElement.getParameters(),
									element.getParameters())) {
						// remove method from filtered list
						iterator.remove();
					}
				}
			}
		}

		if (filteredMethods.size() > 0) {
			boolean typeRefExists = false;
			for (Iterator<OverrideMembersTypeReference> iterator = methodInfo
					.iterator(); iterator.hasNext();) {
				OverrideMembersTypeReference overrideMembersTypeReference = iterator
						.next();
				if (overrideMembersTypeReference.getProvider().equals(provider)) {
					overrideMembersTypeReference
							.setMethods(filteredMethods);
					typeRefExists = true;
					break;
				}
			}
			if (!typeRefExists) {
				OverrideMembersTypeReference tam = new OverrideMembersTypeReference();
				tam.setProvider(provider);
				tam.setMethods(filteredMethods);
				methodInfo.add(tam);
			}
		}
		
        ITypeInfo superClass = provider.getSuperClass();
		if (superClass != null)
		{
			String parentClass = superClass.getFullName();
			if (parentClass != null) {
				calculateParentMethods(methodInfo, parentClass, cu);
			}
		}
	}
	
	/**
	 * Turns the sorted selected events into parallel lists, where codeSnippet[i] is inserted at
	 * positions[i]. Consecutive events that resolve to an equal insertion position share one
	 * snippet. Example: events A and B resolve to position P1 and C resolves to P2, giving
	 * snippets [A+B, C] at positions [P1, P2]. Empty or null input adds nothing.
	 */
	private void getCodeAndInsertionPointsForEvents(
			List<String> codeSnippet, List<InsertionPosition> positions,
			OverrideEventReference[] selectedEvents, IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		if (selectedEvents == null || selectedEvents.length <= 0) {
			return;
		}
		IInsertionPointProvider provider = wizardData
				.getMemberInsertionPointProvider();

		InsertionPosition currentPosition = null;
		InsertionPosition prevPosition = null;

		StringBuffer buffer = new StringBuffer();
		for (OverrideEventReference eventRef : selectedEvents) {
			// Each event starts from a position named "Alphabetical order," plus its name at
			// offset 0, which the provider refines for EVENT members.
			currentPosition = new InsertionPosition(
					"Alphabetical order,"
							+ eventRef.getEvent().getName(), 0);
			try {
				currentPosition = provider.updateInsertionPosition(
						currentPosition,
						IInsertionPointProvider.InsertionType.EVENT, monitor);
			} catch (InsertionPositionCalculationException e) {
				// ignore if we cannot calculate precise position
			}

			// The buffer is flushed under the previous position only when the position changes,
			// and never on the first event, when prevPosition is still null.
			if (!currentPosition.equals(prevPosition)
					&& prevPosition != null) {
				codeSnippet.add(buffer.toString());
				positions.add(prevPosition);
				buffer.setLength(0);
			}
			// Each snippet is formatted for its own target offset, so the indentation matches
			// where it lands.
			buffer.append(getCodeFromEventInfo(eventRef, currentPosition,
					monitor));
			prevPosition = currentPosition;
		}

		// After the loop currentPosition is the last resolved position, which is where the final
		// unflushed group belongs.
		if (buffer.length() > 0) {
			codeSnippet.add(buffer.toString());
			positions.add(currentPosition);
			buffer.setLength(0);
		}
	}
	
	/**
	 * Property counterpart of getCodeAndInsertionPointsForEvents: it groups consecutive properties
	 * that resolve to an equal PROPERTY position into one snippet per position.
	 */
	private void getCodeAndInsertionPointsForProperties(
			List<String> codeSnippet, List<InsertionPosition> positions,
			OverridePropertyReference[] selectedProperties,
			IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		if (selectedProperties == null || selectedProperties.length <= 0) {
			return;
		}
		IInsertionPointProvider provider = wizardData
				.getMemberInsertionPointProvider();

		InsertionPosition currentPosition = null;
		InsertionPosition prevPosition = null;

		StringBuffer buffer = new StringBuffer();
		for (OverridePropertyReference propertyRef : selectedProperties) {
			currentPosition = new InsertionPosition(
					"Alphabetical order,"
							+ propertyRef.getProperty().getName(), 0);
			try {
				currentPosition = provider.updateInsertionPosition(
						currentPosition,
						IInsertionPointProvider.InsertionType.PROPERTY, monitor);
			} catch (InsertionPositionCalculationException e) {
				// ignore if we cannot calculate precise position
			}

			// Flushes the finished group under its own position before starting a new one;
			// codeSnippet and positions grow together, so they stay the same length.
			if (!currentPosition.equals(prevPosition)
					&& prevPosition != null) {
				codeSnippet.add(buffer.toString());
				positions.add(prevPosition);
				buffer.setLength(0);
			}
			buffer.append(getCodeFromPropertyInfo(propertyRef, currentPosition,
					monitor));
			prevPosition = currentPosition;
		}

		if (buffer.length() > 0) {
			codeSnippet.add(buffer.toString());
			positions.add(currentPosition);
			buffer.setLength(0);
		}
	}

	/**
	 * Method counterpart of the event and property grouping; positions are refined for METHOD
	 * members and the two lists are filled in parallel.
	 */
	private void getCodeAndInsertionPoints(List<String> codeSnippet,
			List<InsertionPosition> positions,
			OverrideMethodReference[] selectedMethods, IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		if (selectedMethods == null || selectedMethods.length <= 0) {
			return;
		}
		IInsertionPointProvider provider = wizardData
				.getMemberInsertionPointProvider();

		InsertionPosition currentPosition = null;
		InsertionPosition prevPosition = null;

		StringBuffer buffer = new StringBuffer();
		for (OverrideMethodReference methodRef : selectedMethods) {
			currentPosition = new InsertionPosition(
					"Alphabetical order,"
							+ methodRef.getMethod().getName(), 0);
			try {
				currentPosition = provider.updateInsertionPosition(
						currentPosition,
						IInsertionPointProvider.InsertionType.METHOD, monitor);
			} catch (InsertionPositionCalculationException e) {
				// ignore if we cannot calculate precise position
			}

			// Overloads of one name usually resolve to the same position and so end up in one
			// snippet.
			if (!currentPosition.equals(prevPosition)
					&& prevPosition != null) {
				codeSnippet.add(buffer.toString());
				positions.add(prevPosition);
				buffer.setLength(0);
			}
			buffer.append(getCodeFromMethodInfo(methodRef, currentPosition,
					monitor));
			prevPosition = currentPosition;
		}

		if (buffer.length() > 0) {
			codeSnippet.add(buffer.toString());
			positions.add(currentPosition);
			buffer.setLength(0);
		}
	}

	/**
	 * Copies the inherited event's name, access mode, parameters, signature and delegate settings
	 * into a fresh EventInfo, marks it as an override when the reference says so, and renders the
	 * NewEvent template. The result is then formatted for the target offset. Template failures are
	 * wrapped in InvocationTargetException.
	 */
	private String getCodeFromEventInfo(
			OverrideEventReference overrideReference, InsertionPosition position,
			IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		IEventInfo info = overrideReference.getEvent();
		EventInfo genEvent = new EventInfo(info.getName());
		genEvent.setMode(info.getAccessMode().getMode());
		genEvent.setParameters(OOABLUtil.getParameters(info.getParameters()));
		genEvent.setOverride(overrideReference.isOverride());
		genEvent.setSignature(info.isSignature());
		genEvent.setDelegate(info.isDelegate());
		// A delegate name is set only for delegate events; other events leave it unset.
		if ( info.isDelegate() )
		{
			genEvent.setDelegateName(info.getDelegateDataType().getABLName(true));
		}

		OETemplateFactory factory = OETemplateFactory.getInstance();
		ITemplateGenerator template = null;
		try {
			template = factory.getTemplate(
				    "com.daltelin.pdt.text.NewEvent", getLineDelimiter()); //$NON-NLS-1$
		} catch (TemplateGenerationException e) {
			throw new InvocationTargetException(e);
		}
		ITemplateArgs args = new TemplateArgsImpl();
		args.set("eventinfo", genEvent); //$NON-NLS-1$
		args.set("generatecomments", wizardData.isGenerateComment());//$NON-NLS-1$
		
		String code = null;
		try {
			code = template.generate(args);
			code = formatCode(code, wizardData.getEditor()
					.getABLContext(), wizardData.getEditor().getDocument(),
					position.getOffset(), monitor);
		} catch (TemplateGenerationException e) {
			throw new InvocationTargetException(e);
		}
		return code;
	}

	/**
	 * Builds a property descriptor from the inherited property: a DataTypeProperty when the type
	 * is scalar, otherwise a ReferenceProperty. The type name is set only when a data type is
	 * known. Read and write access and their modes are copied, then the NewProperty template is
	 * rendered and formatted for the target offset.
	 */
	private String getCodeFromPropertyInfo(
			OverridePropertyReference overrideReference, InsertionPosition position,
			IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		IPropertyInfo info = overrideReference.getProperty();
		ReferenceProperty property = new ReferenceProperty();
		if (info.getDataType() != null && info.getDataType().isScalar()) {
			property = new DataTypeProperty();
		}
		property.setName(info.getName());
		if (info.getDataType() != null)
			property.setType(info.getDataType().getDataTypeName());
		property.setMode(info
				.getAccessMode().getMode());
		property.setSet(info.canWrite());
		property.setSetMode(info.getWriteAccessMode().getMode());
		property.setGet(info.canRead());
		property.setGetMode(info.getReadAccessMode().getMode());
		
		// doFinish writes this preference before any code is generated, so it reflects the style
		// chosen in this run: "pExceptions" gives getter and setter bodies, and any other value
		// gives none.
		if (OEPreferences.getPreference("generatedpropertystyle").equals("pExceptions")) { //$NON-NLS-1$ //$NON-NLS-2$
		    property.setGetBody(true);
			property.setSetBody(true);
		}
		else 
		{
		    property.setGetBody(false);
		    property.setSetBody(false);
		}
		property.setExtent(info.getExtent());
		property.setNoUndo(info.isNoUndo());
		property.setOverride(overrideReference.isOverride());
		
		OETemplateFactory factory = OETemplateFactory.getInstance();
		ITemplateGenerator template = null;
		try {
			template = factory.getTemplate(
					"com.daltelin.pdt.text.NewProperty", getLineDelimiter()); //$NON-NLS-1$
		} catch (TemplateGenerationException e) {
			throw new InvocationTargetException(e);
		}
		ITemplateArgs args = new TemplateArgsImpl();
		args.set("propertyinfo", property); //$NON-NLS-1$
		args.set("generatecomments", wizardData.isGenerateComment()); //$NON-NLS-1$ 
		
		String code = null;
		try {
			code = template.generate(args);
			code = formatCode(code, wizardData.getEditor()
					.getABLContext(), wizardData.getEditor().getDocument(),
					position.getOffset(), monitor);
		} catch (TemplateGenerationException e) {
			throw new InvocationTargetException(e);
		}
		return code;
	}
	
	/**
	 * Builds a MethodInfo from the inherited method, including its return type, extent and static
	 * flag, plus the superclass name from the editor. It renders the NewMethod template with a
	 * body and formats the result for the target offset.
	 */
	private String getCodeFromMethodInfo(
			OverrideMethodReference overrideReference, InsertionPosition position,
			IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		IMethodInfo info = overrideReference.getMethod();
		MethodInfo genMethod = new MethodInfo(info.getName());
		// getSuperClassName reparses the editor for each generated method, so this name reflects
		// the document at generation time.
		genMethod.setSuperClassName(getSuperClassName());
		genMethod.setMode(info.getAccessMode().getMode());
		genMethod.setParameters(OOABLUtil.getParameters(info.getParameters()));
		genMethod.setReturnType(info.getReturnType().
				getDataType().getDataTypeName());
		genMethod.setGenerateImplementation(true);
		genMethod.setStatic(info.isStatic());
		genMethod.setOverride(overrideReference.isOverride());
		// An abstract method has no inherited body, so no super call is generated; otherwise the
		// call follows the override flag.
		if ( info.isAbstract() ) {
			genMethod.setCallSuper(false);
		}
		else {
			genMethod.setCallSuper(overrideReference.isOverride());
		}
		genMethod.setExtent(info.getReturnType().getExtent());
		
		OETemplateFactory factory = OETemplateFactory.getInstance();
		ITemplateGenerator template = null;
		try {
			template = factory.getTemplate(
					"com.daltelin.pdt.text.NewMethod", getLineDelimiter()); //$NON-NLS-1$
		} catch (TemplateGenerationException e) {
			throw new InvocationTargetException(e);
		}
		ITemplateArgs args = new TemplateArgsImpl();
		args.set("methodinfo", genMethod); //$NON-NLS-1$
		args.set("generatecomments", wizardData.isGenerateComment()); //$NON-NLS-1$ 
		args.set("generatebody", Boolean.TRUE); //$NON-NLS-1$
		
		String code = null;
		try {
			code = template.generate(args);
			code = formatCode(code, wizardData.getEditor()
					.getABLContext(), wizardData.getEditor().getDocument(),
					position.getOffset(), monitor);
		} catch (TemplateGenerationException e) {
			throw new InvocationTargetException(e);
		}
		return code;
	}

	/**
	 * Returns the class name as written in the type's inherits clause. It returns null when there
	 * is no unit, no type declaration or no inherits clause.
	 */
	protected String getSuperClassName() {
		
		IDocument doc = wizardData.getEditor().getDocument();
		ICompilationUnit unit = ASTManager.getASTManager().getAST(doc,
				-1L, 1);

		if (unit != null)
		{
		    TypeDeclaration node = unit.getTypeDeclaration();
			if (node != null) {
			    TypeName inheritNode = node.getInherits();
				if (inheritNode != null) {
					return inheritNode.getName();
				}
			}
		}
		return null;
	}

	/**
	 * Maps each property declaration in the editor's AST to an IPropertyInfo through the code
	 * model, skipping declarations that resolve to null. The result is the current type's property
	 * list that every pruning step compares against.
	 */
	private List<OverridePropertyReference> getCurrentProperties() {
		IDocument doc = wizardData.getEditor().getDocument();

		ICompilationUnit cu = ASTManager.getASTManager().getAST(doc,
				-1L, 1);
		
		List<PropertyDeclaration> properties = cu.getProperties();

		List<OverridePropertyReference> currentProperties = new ArrayList<OverridePropertyReference>();
    	ICodeModel codeModel = getCodeModel();
		for (Iterator<PropertyDeclaration> iter = properties.iterator(); iter.hasNext();) {
			PropertyDeclaration property = iter.next();
			IPropertyInfo propertyInfo = OOABLUtil.getProperty(property, codeModel);
			if (propertyInfo != null) {
				OverridePropertyReference reference = new OverridePropertyReference(propertyInfo, true);
				currentProperties.add(reference);
			}
		}

		return currentProperties;
	}
	/**
	 * Same mapping for method declarations; the code model is looked up here directly and may be
	 * null when the editor has no project.
	 */
	private List<OverrideMethodReference> getCurrentMethods() {
		IDocument doc = wizardData.getEditor().getDocument();

		IOESourceEditorActionsDataProvider textEditor = wizardData.getEditor();
		OEProject oeProject = textEditor.getABLContext().getOEProject();
		ICodeModel codeModel = null;
		if (oeProject != null)
		    codeModel = oeProject.getCodeModel();		
		
		ICompilationUnit cu = ASTManager.getASTManager().getAST(doc,
				-1L, 1);
		List<MethodDeclaration> methods = cu.getMethods();

		List<OverrideMethodReference> currentMethods = new ArrayList<OverrideMethodReference>();
		
		for (Iterator<MethodDeclaration> iter = methods.iterator(); iter.hasNext();) {
			MethodDeclaration method = iter.next();
			IMethodInfo methodInfo = OOABLUtil.getMethod(method, codeModel);
			if (methodInfo != null) {
				OverrideMethodReference reference = new OverrideMethodReference(methodInfo, true);
				currentMethods.add(reference);
			}
		}

		return currentMethods;
	}

	/**
	 * Same mapping for event declarations, producing the current type's event list for the pruning
	 * in calculateParentEvents and the interface pass.
	 */
	private List<OverrideEventReference> getCurrentEvents() {
		IDocument doc = wizardData.getEditor().getDocument();

		IOESourceEditorActionsDataProvider textEditor = wizardData.getEditor();
		OEProject oeProject = textEditor.getABLContext().getOEProject();
		ICodeModel codeModel = null;
		if (oeProject != null)
		    codeModel = oeProject.getCodeModel();		
		
		ICompilationUnit cu = ASTManager.getASTManager().getAST(doc,
				-1L, 1);
		List<EventDeclaration> events = cu.getEvents();

		List<OverrideEventReference> currentEvents = new ArrayList<OverrideEventReference>();
		
		for (Iterator<EventDeclaration> iter = events.iterator(); iter.hasNext();) {
			EventDeclaration event = iter.next();
			IEventInfo eventInfo = OOABLUtil.getEvent(event, codeModel);
			if (eventInfo != null) {
				OverrideEventReference reference = new OverrideEventReference(eventInfo, true);
				currentEvents.add(reference);
			}
		}

		return currentEvents;
	}

	/**
	 * Alphabetical mode for events: sort the selection by name, then group the events by resolved
	 * position.
	 */
	private void getMultipleCodeBlocksForEvents(
			List<String> codeSnippet, List<InsertionPosition> positions,
			IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		OverrideEventReference[] selectedProperties = getSortedInsertEvents();
		getCodeAndInsertionPointsForEvents(codeSnippet, positions,
				selectedProperties, monitor);
	}
	
	/**
	 * Alphabetical mode for properties: sort the selection by name, then group the properties by
	 * resolved position.
	 */
	private void getMultipleCodeBlocksForProperties(
			List<String> codeSnippet, List<InsertionPosition> positions,
			IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException {
		OverridePropertyReference[] selectedProperties = getSortedInsertProperties();
		getCodeAndInsertionPointsForProperties(codeSnippet, positions,
				selectedProperties, monitor);
	}
    
	/**
	 * Alphabetical mode for methods: sort the selection by name, then group the methods by
	 * resolved position.
	 */
	private void getMultipleCodeBlocks(List<String> codeSnippet,
			List<InsertionPosition> positions, IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		OverrideMethodReference[] selectedMethods = getSortedInsertMethods();
		getCodeAndInsertionPoints(codeSnippet, positions, selectedMethods,
				monitor);
	}

	/**
	 * Returns null when the editor's context has no project; callers that reach getType rely on
	 * the constructor having checked this first.
	 */
	private ICodeModel getCodeModel() {
		IOpenEdgeProject oeprj = wizardData.getEditor().getABLContext().getOEProject();
		ICodeModel codeModel = null;
		codeModel = oeprj != null ? oeprj.getCodeModel():null;
		return codeModel;
	}

	/**
	 * Appends every selected event, in selection order rather than sorted, all formatted for the
	 * same position. Cancellation is checked before each event.
	 */
	private void getSingleCodeBlockForEvents(StringBuffer codeBuffer,
			InsertionPosition position, IProgressMonitor monitor)
			throws InterruptedException, InvocationTargetException {
		Object[] elObject = wizardData.getSelectedOverrides();
		for (int i = 0; i < elObject.length; i++) {
			if (elObject[i] instanceof OverrideEventReference) {
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
				codeBuffer.append(getCodeFromEventInfo(
						(OverrideEventReference) elObject[i], position, monitor));
			}
		}
	}

	/**
	 * Single-position property generation: selection order, one shared position, and a
	 * cancellation check before each property.
	 */
	private void getSingleCodeBlockForProperties(StringBuffer codeBuffer,
			InsertionPosition position, IProgressMonitor monitor)
			throws InterruptedException, InvocationTargetException {
		Object[] elObject = wizardData.getSelectedOverrides();
		for (int i = 0; i < elObject.length; i++) {
			if (elObject[i] instanceof OverridePropertyReference) {
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
				codeBuffer.append(getCodeFromPropertyInfo(
						(OverridePropertyReference) elObject[i], position, monitor));
			}
		}
	}
	
	/**
	 * Single-position method generation: unsorted, every snippet formatted for the one chosen
	 * position.
	 */
	private void getSingleCodeBlock(StringBuffer codeBuffer,
			InsertionPosition position, IProgressMonitor monitor)
			throws InterruptedException, InvocationTargetException {
		Object[] elObject = wizardData.getSelectedOverrides();
		for (int i = 0; i < elObject.length; i++) {
			if (elObject[i] instanceof OverrideMethodReference) {
				if (monitor.isCanceled()) {
					throw new InterruptedException();
				}
				codeBuffer.append(getCodeFromMethodInfo(
						(OverrideMethodReference) elObject[i], position, monitor));
			}
		}
	}
	
	/**
	 * Picks the event references out of the mixed selection array and sorts them by name.
	 * Arrays.sort on objects is stable, so events with equal names keep their selection order.
	 */
	private OverrideEventReference[] getSortedInsertEvents(){
		//sort in alphabetical order
	    final Object[] elObject = wizardData.getSelectedOverrides();
		List<OverrideEventReference> temp = new LinkedList<OverrideEventReference>();
		for (int i = 0; i < elObject.length; i++) {
			if (elObject[i] instanceof OverrideEventReference) {
				temp.add(((OverrideEventReference) elObject[i]));	
			}
		}

		OverrideEventReference[] selectedEvents = new OverrideEventReference[temp.size()];
		selectedEvents = temp
				.toArray(selectedEvents);

		Arrays.sort(selectedEvents, new OverrideEventReferenceComparator());
		
		return selectedEvents;
	}


	/**
	 * Filters the selection to property references and sorts them case-insensitively by name; an
	 * empty selection yields an empty array.
	 */
	private OverridePropertyReference[] getSortedInsertProperties(){
		//sort in alphabetical order
	    final Object[] elObject = wizardData.getSelectedOverrides();
		List<OverridePropertyReference> temp = new LinkedList<OverridePropertyReference>();
		for (int i = 0; i < elObject.length; i++) {
			if (elObject[i] instanceof OverridePropertyReference) {
				temp.add(((OverridePropertyReference) elObject[i]));	
			}
		}

		OverridePropertyReference[] selectedProperties = new OverridePropertyReference[temp.size()];
		selectedProperties = temp
				.toArray(selectedProperties);

		Arrays.sort(selectedProperties, new OverridePropertyReferenceComparator());
		return selectedProperties;
	}

	/**
	 * Filters the selection to method references and sorts them by name; overloads such as
	 * Foo(INT) and Foo(CHAR) stay in the order they were selected.
	 */
	private OverrideMethodReference[] getSortedInsertMethods(){
		//sort in alphabetical order
	    final Object[] elObject = wizardData.getSelectedOverrides();
		List<OverrideMethodReference> temp = new LinkedList<OverrideMethodReference>();
		for (int i = 0; i < elObject.length; i++) {
			if (elObject[i] instanceof OverrideMethodReference) {
				temp.add(((OverrideMethodReference) elObject[i]));	
			}
		}
	
		OverrideMethodReference[] selectedMethods = new OverrideMethodReference[temp.size()];
		selectedMethods = temp
				.toArray(selectedMethods);
	
		Arrays.sort(selectedMethods, new OverrideMethodReferenceComparator());

		return selectedMethods;
	}
	
	/**
	 * Inserts each grouped event snippet at its own position. Positions are registered with the
	 * document first, so that text inserted earlier shifts the offsets of later positions.
	 * Example: 40 characters inserted at offset 100 move a registered position at 300 to 340. The
	 * positions are removed again after the edit.
	 */
	private void insertMultipleBlocksCodeChangeForEvents(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		final List<String> codeList = new LinkedList<String>();
		final List<InsertionPosition> positionList = new LinkedList<InsertionPosition>();
		
		getMultipleCodeBlocksForEvents(codeList, positionList, monitor);
		
		final IDocument doc = wizardData.getEditor().getDocument();
		for (InsertionPosition position : positionList) {
			try {
				// A position outside the document's range fails here with BadLocationException,
				// which is rethrown wrapped.
				doc.addPosition(position);
			} catch (BadLocationException e) {
				throw new InvocationTargetException(e);
			}
		}

		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}

		Display display = getContainer().getShell().getDisplay();
		// Document edits must run on the display thread; syncExec blocks until they finish, so the
		// positions are removed only after every insert.
		display.syncExec(new Runnable() {
			public void run() {
				if (monitor.isCanceled()) {
					// Runnable.run cannot throw checked exceptions, so cancellation and bad
					// offsets are stored in runtimeException instead.
					runtimeException = new InterruptedException();
					return;
				}
				
				DocumentRewriteSession session = null;
				IDocumentExtension4 doc4 = null;
				if (doc instanceof IDocumentExtension4)
				{
					doc4 = (IDocumentExtension4) doc;
					// A sequential rewrite session groups the inserts; the finally block ends it
					// even when a replace fails.
					session = doc4.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
				}
				try {
					for ( int i=0; i < positionList.size(); ++i ) {
						// Replacing zero characters is a pure insertion, done at the position's
						// current, already shifted offset; codeList and positionList share the
						// index.
						doc.replace(positionList.get(i).getOffset(), 0, codeList.get(i));	
					}
				} catch (BadLocationException e) {
					runtimeException = e;
				}
				finally
				{
					if (session != null)
						doc4.stopRewriteSession(session);
				}
			}
		});

		// Unregistering stops the document from updating positions that are no longer needed.
		for (InsertionPosition position : positionList) {
			doc.removePosition(position);
		}
	}

	/**
	 * Property counterpart of the event insertion: the positions are registered, the snippets are
	 * inserted on the display thread in one rewrite session, and the positions are then removed.
	 */
	private void insertMultipleBlocksCodeChangeForProperties(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		final List<String> codeList = new LinkedList<String>();
		final List<InsertionPosition> positionList = new LinkedList<InsertionPosition>();
		
		getMultipleCodeBlocksForProperties(codeList, positionList, monitor);
		
		final IDocument doc = wizardData.getEditor().getDocument();
		for (InsertionPosition position : positionList) {
			try {
				doc.addPosition(position);
			} catch (BadLocationException e) {
				throw new InvocationTargetException(e);
			}
		}

		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}

		Display display = getContainer().getShell().getDisplay();
		display.syncExec(new Runnable() {
			public void run() {
				if (monitor.isCanceled()) {
					runtimeException = new InterruptedException();
					return;
				}
				
				DocumentRewriteSession session = null;
				IDocumentExtension4 doc4 = null;
				if (doc instanceof IDocumentExtension4)
				{
					doc4 = (IDocumentExtension4) doc;
					session = doc4.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
				}
				try {
					for ( int i=0; i < positionList.size(); ++i ) {
						doc.replace(positionList.get(i).getOffset(), 0, codeList.get(i));	
					}
				} catch (BadLocationException e) {
					runtimeException = e;
				}
				finally
				{
					if (session != null)
						doc4.stopRewriteSession(session);
				}
			}
		});

		for (InsertionPosition position : positionList) {
			doc.removePosition(position);
		}
	}

	/**
	 * Method counterpart of the grouped insertion; the display-thread edit is delegated to
	 * ApplyDocChanges.
	 */
	private void insertMultipleBlocksCodeChange(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		final List<String> codeList = new LinkedList<String>();
		final List<InsertionPosition> positionList = new LinkedList<InsertionPosition>();
		
		getMultipleCodeBlocks(codeList, positionList, monitor);
		
		final IDocument doc = wizardData.getEditor().getDocument();
		for (InsertionPosition position : positionList) {
			try {
				doc.addPosition(position);
			} catch (BadLocationException e) {
				throw new InvocationTargetException(e);
			}
		}

		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}

		Runnable runnable = new ApplyDocChanges(monitor, positionList, codeList);
		// run() is called directly on this thread; ApplyDocChanges itself hands the edit to the
		// display thread.
		runnable.run();

		for (InsertionPosition position : positionList) {
			doc.removePosition(position);
		}
	}
	
	/**
	 * Inserts all selected properties as one block. A position name starting with "First " or
	 * "Last " asks the provider for the first or last PROPERTY position; any other name is refined
	 * through updateInsertionPosition. A position that cannot be computed aborts the finish,
	 * unlike the alphabetical mode, which falls back to offset 0.
	 */
	private void insertSingleBlockCodeChangeForProperties(IProgressMonitor monitor)
    throws InvocationTargetException, InterruptedException {

        InsertionPosition insertionPosition = wizardData
                .getMemberInsertionPosition();
	
		InsertionPosition updatedPosition = null;
		try {
			if (insertionPosition.getName().startsWith("First ")) { //$NON-NLS-1$
				updatedPosition = wizardData.getMemberInsertionPointProvider().getFirstInsertionPosition(
						IInsertionPointProvider.InsertionType.PROPERTY);				
			} else if (insertionPosition.getName().startsWith("Last ")) { //$NON-NLS-1$
				updatedPosition = wizardData.getMemberInsertionPointProvider()
						.getLastInsertionPosition(IInsertionPointProvider.InsertionType.PROPERTY);
			} else {
				updatedPosition = wizardData.getMemberInsertionPointProvider().updateInsertionPosition(
								insertionPosition, monitor);
			}
		} catch (InsertionPositionCalculationException e1) {
			throw new InvocationTargetException(e1);
		}
	
		final StringBuffer buffer = new StringBuffer();
	
		// Every property snippet is generated and formatted against the same resolved position.
		getSingleCodeBlockForProperties(buffer, updatedPosition, monitor);
		final String docChange = buffer.toString();
	
		final InsertionPosition finalPosition = updatedPosition;
		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}

		// The single block is wrapped in one-element lists so that ApplyDocChanges can insert it
		// like a grouped change.
		List<InsertionPosition> insertionPositions = new ArrayList<InsertionPosition>(1);
		insertionPositions.add(finalPosition);
		
		List<String> docChanges = new ArrayList<String>(1);
		docChanges.add(docChange);
		
		Runnable runnable = new ApplyDocChanges(monitor, insertionPositions, docChanges);
		runnable.run();
		
	}
	
	/**
	 * Event counterpart of the single-block property insertion: it resolves the first, last or
	 * refined EVENT position, concatenates the events, then inserts them.
	 */
	private void insertSingleBlockCodeChangeForEvents(IProgressMonitor monitor)
    throws InvocationTargetException, InterruptedException {

        InsertionPosition insertionPosition = wizardData
                .getMemberInsertionPosition();

		InsertionPosition updatedPosition = null;
		try {
			if (insertionPosition.getName().startsWith("First ")) { //$NON-NLS-1$
				updatedPosition = wizardData.getMemberInsertionPointProvider().getFirstInsertionPosition(
						IInsertionPointProvider.InsertionType.EVENT);				
			} else if (insertionPosition.getName().startsWith("Last ")) { //$NON-NLS-1$
				updatedPosition = wizardData.getMemberInsertionPointProvider()
						.getLastInsertionPosition(IInsertionPointProvider.InsertionType.EVENT);
			} else {
				updatedPosition = wizardData.getMemberInsertionPointProvider().updateInsertionPosition(
				        insertionPosition, monitor);
			}
		} catch (InsertionPositionCalculationException e1) {
			throw new InvocationTargetException(e1);
		}
	
		final StringBuffer buffer = new StringBuffer();
		getSingleCodeBlockForEvents(buffer, updatedPosition, monitor);
		final String docChange = buffer.toString();
	
		final InsertionPosition finalPosition = updatedPosition;
		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}

		List<InsertionPosition> insertionPositions = new ArrayList<InsertionPosition>(1);
		insertionPositions.add(finalPosition);
		
		List<String> docChanges = new ArrayList<String>(1);
		docChanges.add(docChange);
		
		Runnable runnable = new ApplyDocChanges(monitor, insertionPositions, docChanges);
		runnable.run();
		
	}

	/**
	 * Inserts codeList[i] at the current offset of positionList[i] on the display thread, inside a
	 * sequential rewrite session. The two lists must have the same length, since one index reads
	 * both. Failures and cancellation are stored in runtimeException rather than thrown.
	 */
	private class ApplyDocChanges implements Runnable {

		protected IProgressMonitor monitor;
		final IDocument doc;
		protected List<InsertionPosition> positionList;
		protected List<String> codeList;

		public ApplyDocChanges(IProgressMonitor monitor, List<InsertionPosition> finalPosition, List<String> docChange) {
			// The document is captured at construction from the editor; run() edits that same
			// instance.
			this.doc = wizardData.getEditor().getDocument();
			this.monitor = monitor;
			this.positionList = finalPosition;
			this.codeList = docChange;
		}
		
		public void run() {

			// syncExec blocks the caller until the edit is done, so code after run() sees the
			// finished document.
			Display display = getContainer().getShell().getDisplay();
			display.syncExec(new Runnable() {
				public void run() {
					if (monitor.isCanceled()) {
						// Cancellation noticed on the display thread skips every insert and is
						// recorded in the same way as a bad offset.
						runtimeException = new InterruptedException();
						return;
					}
					
					DocumentRewriteSession session = null;
					IDocumentExtension4 doc4 = null;
					if (doc instanceof IDocumentExtension4)
					{
						doc4 = (IDocumentExtension4) doc;
						session = doc4.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
					}
					try {
						for ( int i=0; i < positionList.size(); ++i ) {
							doc.replace(positionList.get(i).getOffset(), 0, codeList.get(i));	
						}
					} catch (BadLocationException e) {
						runtimeException = e;
					}
					finally
					{
						if (session != null)
							doc4.stopRewriteSession(session);
					}
				}
			});

		}
	
	}

	/**
	 * Inserts all selected methods as one block at the first or last METHOD position, or at the
	 * refined chosen position, with the same name-prefix rules as the property and event variants.
	 */
	private void insertSingleBlockCodeChange(IProgressMonitor monitor)
	    throws InvocationTargetException, InterruptedException {

	    InsertionPosition insertionPosition = wizardData
	            .getMemberInsertionPosition();

		InsertionPosition updatedPosition = null;
		try {
			if (insertionPosition.getName().startsWith("First ")) { //$NON-NLS-1$
				updatedPosition = wizardData.getMemberInsertionPointProvider().getFirstInsertionPosition(
						IInsertionPointProvider.InsertionType.METHOD);				
			} else if (insertionPosition.getName().startsWith("Last ")) { //$NON-NLS-1$
				updatedPosition = wizardData.getMemberInsertionPointProvider()
						.getLastInsertionPosition(IInsertionPointProvider.InsertionType.METHOD);
			} else {
				updatedPosition = wizardData.getMemberInsertionPointProvider().updateInsertionPosition(
				        insertionPosition, monitor);
			}
		} catch (InsertionPositionCalculationException e1) {
			throw new InvocationTargetException(e1);
		}
	
		final StringBuffer buffer = new StringBuffer();
		// All method snippets share one position, so they are concatenated in selection order and
		// inserted as a single string.
		getSingleCodeBlock(buffer, updatedPosition, monitor);
		final String docChange = buffer.toString();
	
		final InsertionPosition finalPosition = updatedPosition;
		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}

		List<InsertionPosition> insertionPositions = new ArrayList<InsertionPosition>(1);
		insertionPositions.add(finalPosition);
		
		List<String> docChanges = new ArrayList<String>(1);
		docChanges.add(docChange);
		
		Runnable runnable = new ApplyDocChanges(monitor, insertionPositions, docChanges);
		runnable.run();
		
	}

	/**
	 * Removes final methods in place from the given list, so the caller's entry is changed
	 * directly.
	 */
	private void removeFinalMethods(List<OverrideMethodReference> filteredMethods) {
		for (Iterator<OverrideMethodReference> iterator = filteredMethods.iterator(); iterator.hasNext();) {
			IMethodInfo method = iterator.next().getMethod();
			if (method.isFinal()) {
				iterator.remove();
			}
		}
	}

	/**
	 * Saves the chosen generation style and its derived method and property styles: "meDefaults"
	 * maps to the default styles, and any other value maps to the exception styles. The property
	 * style must be stored before generation, because getCodeFromPropertyInfo reads it. Methods
	 * are then inserted first, then properties, then events, each kind as a separate edit.
	 */
	protected void doFinish(IProgressMonitor monitor)
			throws InvocationTargetException, InterruptedException {
		
		OEPreferences.setPreference("generatedmemberstyle", wizardData.getMemberGenerationStyle()); //$NON-NLS-1$
		
		if (wizardData.getMemberGenerationStyle().equals("meDefaults")) { //$NON-NLS-1$
		    OEPreferences.setPreference("generatedmethodstyle", "mdefaults"); //$NON-NLS-1$ //$NON-NLS-2$
	        OEPreferences.setPreference("generatedpropertystyle", "pDefaults"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else {
		    OEPreferences.setPreference("generatedmethodstyle", "mExceptions"); //$NON-NLS-1$ //$NON-NLS-2$
		    OEPreferences.setPreference("generatedpropertystyle", "pExceptions"); //$NON-NLS-1$ //$NON-NLS-2$
		}

		if (monitor.isCanceled()) {
			throw new InterruptedException();
		}

		// indexOf(...) == 0 means the name starts with "Alphabetical order". Example:
		// "Alphabetical order" selects grouped insertion, while a name such as "First ..." selects
		// a single block.
		boolean isMethodAlphabeticalSorting = wizardData
				.getMemberInsertionPosition().getName().indexOf(
						"Alphabetical order") == 0;
		if (isMethodAlphabeticalSorting) {
			insertMultipleBlocksCodeChange(monitor);
			insertMultipleBlocksCodeChangeForProperties(monitor);
			insertMultipleBlocksCodeChangeForEvents(monitor);
		} else {
			insertSingleBlockCodeChange(monitor);
			insertSingleBlockCodeChangeForProperties(monitor);
			insertSingleBlockCodeChangeForEvents(monitor);
		}

		// Reached only when no step threw, including the cancellation checks.
		monitor.done();
	}

	/**
	 * Generated templates use the document's own line delimiter, so inserted code matches the
	 * existing line endings.
	 */
	protected String getLineDelimiter() {
		return TextUtilities.getDefaultLineDelimiter(wizardData.getEditor().getDocument());
	}

	/**
	 * Returns the name the unit's type-name node reports, or null when the unit has no type name.
	 */
	protected String getQualifiedName(ICompilationUnit cu) {
	    TypeName node = cu.getTypeName();
		if (node != null) {
			return node.getName();
		} else {
			return null;
		}
	}

	/**
	 * The base class pages are added first and the override selection page last.
	 */
	public void addPages() {
		super.addPages();
		addPage(overridePage);
	}
}
