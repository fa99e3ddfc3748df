/*
 * Models a property member as a variable-like element whose getter and setter each have an integer
 * access mode and may each be linked to a MethodInfo. The linked method, with the get method
 * taking priority over the set method, supplies the documentation id, signature, parameter list
 * and the parameter comparison used in equality; with neither linked, these fall back to the base
 * element or to empty results. Access modes and linked methods are set through separate protected
 * setters, so hasGetter and getPropertyMethod only agree when a caller sets both. Equality checks
 * the owning type info first, then the name and data type ignoring case, then the parameters in
 * order.
 */
package com.daltelin.core.otm;

import java.util.Locale;

import com.daltelin.core.ooabl.model.IPropertyInfo;

public class PropertyInfo extends VariableInfo implements IPropertyInfo {

	// access modes for properties' get and set methods:
	// -1 = none, 0 = public, 1 = protected, 2 = private, 3 = package protected, 4 = package private
	private int m_getterAccessMode = -1;
	private int m_setterAccessMode = -1;

	// keep references to the get and set methods of the property
	MethodInfo m_getMethod = null;
	MethodInfo m_setMethod = null;

	/**
	 * Both access modes start at -1, so a newly built property reports neither a getter nor a
	 * setter until the access-mode setters run.
	 */
	public PropertyInfo(OBTypeInfo typeInfo, String propertyName, int iDataType, String sDataType, int flags) {
		super(typeInfo, propertyName, MemberInfo.CLS_PROP);
		setDataType(new ABLDataType(iDataType, sDataType));
	}

	/**
	 * Sets the getter part of the property to a given access mode
	 *
	 * @param accessMode
	 */
	protected void setGetterAccessMode(int accessMode) {
		m_getterAccessMode = accessMode;
	}

	/**
	 * Sets the setter part of the property to a given access mode
	 *
	 * @param accessMode
	 */
	protected void setSetterAccessMode(int accessMode) {
		m_setterAccessMode = accessMode;
	}

	/**
	 * Set the get method (which is also the property's method)
	 *
	 * @param getMethod
	 */
	protected void setGetMethod(MethodInfo getMethod) {
		// The method object itself is flagged as a property method, so the flag stays on it even
		// if another method replaces it here later; a null argument throws NullPointerException on
		// the next line after the field has already been assigned.
		m_getMethod = getMethod;
		m_getMethod.setIsPropertyMethod(true);
	}

	/**
	 * Set the set method (which is also the property's method)
	 *
	 * @param setMethod
	 */
	protected void setSetMethod(MethodInfo setMethod) {
		m_setMethod = setMethod;
		m_setMethod.setIsPropertyMethod(true);
	}

	// access methods for the property's get and set methods

	/**
	 * Returns true if the property has a getter part, false, if only the setter is present
	 */
	public boolean hasGetter() {
		// The answer depends only on the access mode and not on m_getMethod, so a getter can be
		// reported before any get method is linked.
		if(m_getterAccessMode != -1)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true if the property's getter is defined as public
	 */
	public boolean isGetterPublic() {
		// Each access check tests one code from the table at the field declarations; for example,
		// after setGetterAccessMode(1) only isGetterProtected returns true, and with the default
		// -1 every is-check returns false.
		if(m_getterAccessMode == MemberInfo.MEMBER_PUBLIC)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true if the property's getter is defined as package protected
	 */
	public boolean isGetterPackageProtected() {
		if(m_getterAccessMode == MemberInfo.MEMBER_PACKAGE_PROTECTED)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true if the property's getter is defined as protected
	 */
	public boolean isGetterProtected() {
		if(m_getterAccessMode == MemberInfo.MEMBER_PROTECTED)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true if the property's getter is defined as package private
	 */
	public boolean isGetterPackagePrivate() {
		if(m_getterAccessMode == MemberInfo.MEMBER_PACKAGE_PRIVATE)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true if the property's getter is defined as private
	 */
	public boolean isGetterPrivate() {
		if(m_getterAccessMode == MemberInfo.MEMBER_PRIVATE)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the property's getter access mode
	 * Returns -1 if there is none
	 */
	public  int getGetterAccessMode() {
		return m_getterAccessMode;
	}
	
	/**
	 * Returns true if the property has a setter part, false, if only the getter is present
	 */
	public boolean hasSetter() {
		// Mirrors hasGetter: it looks only at the setter access mode, never at m_setMethod.
		if(m_setterAccessMode != -1)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true if the property's setter is defined as public
	 */
	public boolean isSetterPublic() {
		if(m_setterAccessMode == MemberInfo.MEMBER_PUBLIC)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true if the property's setter is defined as package protected
	 */
	public boolean isSetterPackageProtected() {
		if(m_setterAccessMode == MemberInfo.MEMBER_PACKAGE_PROTECTED)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true if the property's setter is defined as protected
	 */
	public boolean isSetterProtected() {
		if(m_setterAccessMode == MemberInfo.MEMBER_PROTECTED)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true if the property's setter is defined as package private
	 */
	public boolean isSetterPackagePrivate() {
		if(m_setterAccessMode == MemberInfo.MEMBER_PACKAGE_PRIVATE)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns true if the property's setter is defined as private
	 */
	public boolean isSetterPrivate() {
		if(m_setterAccessMode == MemberInfo.MEMBER_PRIVATE)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns the property's setter access mode
	 * Returns -1 if there is none
	 */
	public  int getSetterAccessMode() {
		return m_setterAccessMode;
	}
	
	/**
	 * Returns the reference to the MethodInfo that is the property's method (either the get method
	 * or the set method, if there is no get method)
	 *
	 * @return get method or set method
	 */
	private MethodInfo getPropertyMethod() {
		// When both methods are linked the set method is never consulted, so documentation id,
		// toString, parameters and equality all follow the get method.
		if(m_getMethod != null)
			return m_getMethod;
		return m_setMethod;
	}

	/**
	 * The documentation ID of the property's get method, if there is one, otherwise it is
	 * the id of the set method, if there is one
	 */
	@Override
	public String getDocumentationId() {
		MethodInfo methodInfo = getPropertyMethod();
		if(methodInfo != null)
			return methodInfo.getDocumentationId();

		// Reached only when neither a get nor a set method is linked.
		return super.getDocumentationId();
	}
	/**
	 * The element info's name followed by the property method's signature, if there is one
	 */
	@Override
	public String toString() {
		String str = super.toString();

		MethodInfo methodInfo = getPropertyMethod();
		if(methodInfo == null)
			return str;

		// The signature is built without parameters, type expansion or link and is appended with
		// no separator between it and the base string.
		return str + methodInfo.getSignature(false, false, false);
	}

	/**
	 * Do not consider typeInfo when comparing
	 */
	public boolean equalsIgnoreTypeInfo(PropertyInfo anotherProperty) {
		if(anotherProperty == null)
			return false;

		// Both name and data type are compared ignoring case, so properties named "Count" and
		// "COUNT" of the same type pass this step.
		if(!(
				getShortName().equalsIgnoreCase(anotherProperty.getShortName()) &&
				getDataType().equalsIgnoreCase(anotherProperty.getDataType())))
			return false;

		// make sure the parameters of the property methods are the same
		MethodInfo propertyMethod = getPropertyMethod();
		MethodInfo anotherPropertyMethod = anotherProperty.getPropertyMethod();
		// Two properties with no linked method are equal once name and type match; if only one of
		// them has a linked method, they are unequal.
		if(propertyMethod == null) {
			if(anotherPropertyMethod == null) {
				return true;
			}
			else {
				return false;
			}
		}

		if(anotherPropertyMethod == null) {
			return false;
		}

		// Parameters must match in count and then pairwise by equals in declaration order; for
		// example, (INTEGER) against (INTEGER, CHARACTER) fails at the length check before any
		// element is compared.
		int numberOfparameters = propertyMethod.m_params.length;
		if(numberOfparameters != anotherPropertyMethod.m_params.length)
			return false;

		for(int i = 0; i < propertyMethod.m_params.length; i++) {
			if(!propertyMethod.m_params[i].equals(anotherPropertyMethod.m_params[i]))
				return false;
		}
		
		return true;
	}
	
	/**
	 * Compares the type information as well as the property itself.
	 */
	@Override
	public boolean equals(Object obj) {
		if(this == obj)
			return true;

		if(obj instanceof PropertyInfo) {
			PropertyInfo propertyInfo = (PropertyInfo)obj;
			// base class type has to be the same
			if(!getTypeInfo().equals(propertyInfo.getTypeInfo()))
				return false;
			return equalsIgnoreTypeInfo(propertyInfo);
		}
		return false;
	}

	/**
	 * Hash code for this property info obj, built from the type information
	 * and the short name.
	 */
	@Override
	public int hashCode() {
		return getTypeInfo().hashCode() | getShortName().toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode();
	}
	
	@Override
	public boolean isIndexed() {
		// Reports indexed as soon as either method is linked, whatever that method's parameter
		// count is.
		if(m_getMethod != null || m_setMethod != null)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns an array of ParameterInfos that are needed in order to 
	 * use the property class member.
	 * If there are no parameters, an empty array is returned.
	 */
	@Override
	public ParameterInfo[] getParameters() {
		
		MethodInfo method = getPropertyMethod();
		
		// An empty array rather than null is returned, so callers can loop over the result without
		// a null check.
		if(method == null)
			return new ParameterInfo[0];
		else
			return method.getParameters();
	}

  public String getPropertySignature(boolean includeParameters, boolean expandType, boolean includeLink) {
	  MethodInfo method = getPropertyMethod();
	  // Returns an empty string rather than null when no method is linked; the three flags are
	  // handed unchanged to the method's signature builder.
	  if (method!=null)
	    return method.getSignature(includeParameters, expandType, includeLink);
	  else return "";
  }
}
