package com.galletro.openedge.dependencymodule.typehierarchy;

/**
 * The direction of a type hierarchy: from a type up to the types it inherits or implements, or
 * down to the types that inherit or implement it.
 */
public enum HierarchyType {
	/** The supertypes of the root type */
	SUPER_HIERARCHY,
	/** The subtypes of the root type */
	SUB_HIERARCHY
}
