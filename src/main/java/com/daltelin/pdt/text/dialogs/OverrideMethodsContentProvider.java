/*
 * Supplies the tree structure for the override members dialog. The input is a collection whose
 * elements become the roots, which are expected to be per-type member holders. Each type node
 * expands to up to three group nodes (methods, properties, events), each added only when it is
 * non-empty, and each group expands to its member references. Parent lookup is not supported:
 * getParent always yields null.
 */
package com.daltelin.pdt.text.dialogs;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class OverrideMethodsContentProvider implements ITreeContentProvider {

	public OverrideMethodsContentProvider() {

	}

	/**
	 * Example: a type with two methods, no properties and one event yields two children, the
	 * methods group and then the events group; the empty properties group is left out.
	 */
	public Object[] getChildren(Object parentElement) {
		if (parentElement instanceof OverrideMembersTypeReference) {
			OverrideMembersTypeReference membersRef = (OverrideMembersTypeReference) parentElement;
			List<Object> membersList = new ArrayList<Object>();

			OverrideMethodsTypeReference methodsTypeRef = membersRef.getMethodsTypeReference();
			if (methodsTypeRef.getMethods().size() > 0)
				membersList.add(methodsTypeRef);
			OverridePropertiesTypeReference propTypeRef = membersRef.getPropertiesTypeReference();
			if (propTypeRef.getProperties().size() > 0)
				membersList.add(propTypeRef);
			OverrideEventsTypeReference eventTypeRef = membersRef.getEventsTypeReference();
			if (eventTypeRef.getEvents().size() > 0)
				membersList.add(eventTypeRef);

			return membersList.toArray(new Object[0]);
		} else if (parentElement instanceof OverrideMethodsTypeReference) {
			OverrideMethodsTypeReference ref = (OverrideMethodsTypeReference) parentElement;
			return ref.getMethods().toArray();
		} else if (parentElement instanceof OverridePropertiesTypeReference) {
			OverridePropertiesTypeReference ref = (OverridePropertiesTypeReference) parentElement;
			return ref.getProperties().toArray();
		} else if (parentElement instanceof OverrideEventsTypeReference) {
			OverrideEventsTypeReference ref = (OverrideEventsTypeReference) parentElement;
			return ref.getEvents().toArray();
		}

		// Any other element, such as a member reference leaf, gets null rather than an empty
		// array.
		return null;
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		// Type nodes report children without checking, so a type with no members shows as
		// expandable and then opens to an empty array from getChildren.
		if (element instanceof OverrideMembersTypeReference) {
			return true;
		} else if (element instanceof OverrideMethodsTypeReference) {
			OverrideMethodsTypeReference ref = (OverrideMethodsTypeReference) element;
			if (ref.getMethods().size() > 0)
				return true;
			else
				return false;
		} else if (element instanceof OverridePropertiesTypeReference) {
			OverridePropertiesTypeReference ref = (OverridePropertiesTypeReference) element;
			if (ref.getProperties().size() > 0)
				return true;
			else
				return false;
		} else if (element instanceof OverrideEventsTypeReference) {
			OverrideEventsTypeReference ref = (OverrideEventsTypeReference) element;
			if (ref.getEvents().size() > 0)
				return true;
			else
				return false;
		} else
			return false;
	}

	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof Collection) {
			return ((Collection<?>) inputElement).toArray();
		}
		// Inputs that are not collections, including null, produce null.
		return null;
	}

	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}
}
