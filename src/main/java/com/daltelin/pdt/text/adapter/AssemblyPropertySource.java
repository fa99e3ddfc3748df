/*
 * Exposes an assembly reference as five read-only rows for the properties view. The constructor
 * builds one descriptor per row, and getPropertyValue maps a descriptor id back to a getter on the
 * reference. The name works for any IAssemblyReference. Version, culture, public key token and
 * architecture need the concrete AssemblyReference and are null otherwise. Setting and resetting
 * do nothing.
 */
package com.daltelin.pdt.text.adapter;

import com.daltelin.core.runtime.IAssemblyReference;
import com.daltelin.pdt.project.AssemblyReference;

import org.eclipse.ui.views.properties.IPropertyDescriptor;
import org.eclipse.ui.views.properties.IPropertySource;

/**
 * Read-only properties of an assembly reference: name, version, culture, public key token and
 * architecture.
 */
public class AssemblyPropertySource implements IPropertySource {

	/**
	 * Built once in the constructor; every call to getPropertyDescriptors returns this same array.
	 */
	private IPropertyDescriptor[] descriptors;
	private IAssemblyReference assembly;

	public AssemblyPropertySource(IAssemblyReference assembly) {
		this.assembly = assembly;
		// Their class ids must match the branches in getPropertyValue.
		descriptors = new IPropertyDescriptor[] {
				new AssemblyNameProperty(),
				new AssemblyVersionProperty(),
				new AssemblyCultureProperty(),
				new AssemblyPublicKeyProperty(),
				new AssemblyArchitectureProperty()
		};
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getEditableValue()
	 */
	public Object getEditableValue() {
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyDescriptors()
	 */
	public IPropertyDescriptor[] getPropertyDescriptors() {
		return descriptors;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#getPropertyValue(java.lang.Object)
	 */
	public Object getPropertyValue(Object id) {
		// The name is checked before the instanceof test, so it resolves even when the reference
		// is not an AssemblyReference.
		if (id.equals(AssemblyNameProperty.class)) {
			return assembly.getPartialName();
		}
		// For a plain IAssemblyReference, every row except the name yields null.
		if (!(assembly instanceof AssemblyReference)) {
			return null;
		}
		AssemblyReference reference = (AssemblyReference) assembly;
		if (id.equals(AssemblyVersionProperty.class)) {
			return reference.getVersion();
		}
		else if (id.equals(AssemblyCultureProperty.class)) {
			return reference.getCulture();
		}
		else if (id.equals(AssemblyPublicKeyProperty.class)) {
			return reference.getPublicKeyToken();
		}
		else if (id.equals(AssemblyArchitectureProperty.class)) {
			return reference.getArchitecture();
		}
		// An id that matches none of the descriptor classes also ends here with null.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#isPropertySet(java.lang.Object)
	 */
	public boolean isPropertySet(Object id) {
		// Always false, which matches the empty reset and set methods below.
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#resetPropertyValue(java.lang.Object)
	 */
	public void resetPropertyValue(Object id) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.views.properties.IPropertySource#setPropertyValue(java.lang.Object, java.lang.Object)
	 */
	public void setPropertyValue(Object id, Object value) {
	}
}
