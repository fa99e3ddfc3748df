/*
 * Models one method of a type in a library: its parameters, its return data type, and flags for
 * constructor, override and property-method use. It also turns that model into text. getSignature
 * builds the display signature, which toString reuses, and with one set of flags
 * getDocumentationId reuses it too. For assemblies not provided by Progress, getDocumentationId
 * instead uses the private CLR XML signature. The documentation id is cached on first use.
 * Parameter extents and the method's own extent are forced to zero for assembly libraries.
 * Equality compares the owning type, the name, the return type and each parameter in order.
 */
package com.daltelin.core.otm;

import java.util.Locale;

import com.google.gson.annotations.Expose;
import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.IMethodInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;

/**
 * This class stores Method Info.
 */

public class MethodInfo extends MemberInfo implements IMethodInfo
{
	/**
	 * Keyword casing selectors for getSignature. Any other value, such as the 0 passed by the
	 * four-argument overload, leaves keywords upper case as written and data type text as stored.
	 */
	private final static int KEYWORD_UPPERCASE = 1;
	private final static int KEYWORD_LOWERCASE = 2;
	
	/**
	 * Array of method parameters.
	 */
	@Expose(serialize = true, deserialize = true)
	ParameterInfo[] m_params = new ParameterInfo[0];
	
	/**
	 * Documentation Id of the method, computed lazily when it is first requested.
	 */
	@Expose(serialize = true, deserialize = true)
	private String m_methodDocumentationId = null;
	
	/**
	 * Whether the method is a constructor or not 
	 */
	@Expose(serialize = true, deserialize = true)
	private boolean m_isConstructor = false;
	
	/**
	 * Whether the method is an override or not.
	 */
	@Expose(serialize = true, deserialize = true)
	private boolean m_isOverride  = false;
	
	/**
	 * Method extent. 
	 */
	@Expose(serialize = true, deserialize = true)
	private int m_extent = 0;
	
	/**
	 * set to true if the method is being used as a property method
	 */
	@Expose(serialize = true, deserialize = true)
	private boolean m_isPropertyMethod = false;
	
	/**
	 * Display name used for constructors of generic types (e.g. foo<A, B, C>)
	 */
	@Expose(serialize = true, deserialize = true)
	private String m_shortDisplayName = null;
	
	

	/**
	 * The documentation id passed in becomes the cached id, so getDocumentationId computes one
	 * only when it is null. The params array is kept as given, not copied. A constructor of a
	 * generic type gets a display name built from the member name and the type's generic
	 * arguments.
	 */
	public MethodInfo(OBTypeInfo oBTypeInfo, String memberName, ABLDataType dataType, int accessMode, boolean isFinal, 
			boolean isStatic, String documentationId, boolean isConstructor, ParameterInfo[] params)
	{
		super(oBTypeInfo, memberName, 1, dataType, accessMode, isFinal, isStatic, documentationId);
		this.m_isConstructor = isConstructor;
		this.m_params = params;
		this.m_methodDocumentationId = documentationId;
		if(this.m_isConstructor && oBTypeInfo.isGeneric())
		{
			this.m_shortDisplayName = OTMUtil.calculateDisplayName(memberName, oBTypeInfo.getGenericArguments());
		}
	}
	
	/**
	 * Passes the same category value 1 as the main constructor and builds the return type from its
	 * numeric and text forms. Parameters stay the empty array.
	 */
	public MethodInfo(OBTypeInfo oBTypeInfo, String memberName, int iDataType, String sDataType)
	{
		super(oBTypeInfo, memberName, 1);
		setDataType(new ABLDataType(iDataType, sDataType));
	}

	/**
	 * 
	 * @param oBTypeInfo
	 * @param memberName
	 * @param category
	 */
	protected MethodInfo(OBTypeInfo oBTypeInfo, String memberName, int category)
	{
		super(oBTypeInfo, memberName, category);
	}
	
	
	/**
	 * Gets the return type and returns it.
	 * 
	 * @return String The method's return type.
	 */
	public String getReturnValue()
	{
		return getDataType();
	}
	
	
	/**
	 * Returns the method's signature. If includeParameters is true then the signature will include the parameters with their
	 * types and extents and if it is false it will return only the parameter types and extents. If 
	 * the datatype is a class datatype then a link is created if includeLink is true.
	 * 
	 * @param includeParameters
	 * @param expandType
	 * @param includeLink
	 *
	 * @return String The method's signature.
	 */
	public String getSignature(boolean includeParameters, boolean expandType, boolean includeLink)
	{
		return getSignature(includeParameters, expandType, includeLink, true);
	}
	
	/**
	 * Returns the method's signature. If includeParameters is true then the signature will include the parameters with their
	 * types and extents and if it is false it will return only the parameter types and extents. If 
	 * the datatype is a class datatype then a link is created if includeLink is true.
	 * 
	 * @param includeParameters
	 * @param expandType
	 * @param includeLink
	 * @param includeName
	 *
	 * @return String The method's signature.
	 */
	public String getSignature(boolean includeParameters, boolean expandType, boolean includeLink, boolean includeName) {
		// Passes keyword casing 0, which matches neither casing constant, so keywords and data
		// types are not re-cased.
		return getSignature(includeParameters, expandType, includeLink, includeName, 0);
	}
	
	/**
	 * Returns the method's signature. If includeParameters is true then the signature will include the parameters with their
	 * types and extents and if it is false it will return only the parameter types and extents. If 
	 * the datatype is a class datatype then a link is created if includeLink is true.
	 * 
	 * @param includeParameters
	 * @param expandType
	 * @param includeLink
	 * @param includeName
	 * @param keywordCasing uppercase / lowercase keywords in the signature;
	 *
	 * @return String The method's signature.
	 */
	public String getSignature(boolean includeParameters, boolean expandType, boolean includeLink, boolean includeName , int keywordCasing)
	{
		char bracketCharBegin = '(';
		char bracketCharEnd	  = ')';
		boolean printParameterMode = false;
		
		StringBuffer buffer = new StringBuffer();
		
		// The array is built fresh on each call, so lower-casing it affects only this call. It is
		// read below by index 0 to 5, so the order of its entries must not change.
		final String	KEYWORD_TEXT[] = {" AS ", " CLASS ", " EXTENT ", " EXTENT", " APPEND", " BIND"};
		
		if(keywordCasing == KEYWORD_LOWERCASE)
		{
			for (int i=0; i < KEYWORD_TEXT.length; i++)
			{
				KEYWORD_TEXT[i] = KEYWORD_TEXT[i].toLowerCase();
			}
		}
	
		// Property methods never print their name and use square brackets instead of parentheses.
		// toString adds the short name in front for them.
		if(!m_isPropertyMethod)
		{
			if (includeName)
			{
				buffer.append(getShortDisplayName());
			}
		}
		else
		{
			bracketCharBegin = '[';
			bracketCharEnd = ']';
		}
		
		buffer.append(" " + bracketCharBegin);
		
		// Parameter modes are printed only if some parameter has a mode other than 6028
		for(int ix=0; ix < m_params.length; ix++)
		{
			// A single parameter with a mode other than 6028 turns on mode printing for every
			// parameter, except those whose param type is 4.
			if (m_params[ix].getModeType() != 6028)
			{
				printParameterMode = true;
				break;
			}
		}
		
		for(int ix=0; ix < m_params.length; ix++)
		{
			String dataTypeText = m_params[ix].getDataType();
			
			// Only ABL data types are upper-cased. Class type names keep their case. The mapped
			// type in the expandType step is upper-cased under the same casing.
			if(keywordCasing == KEYWORD_UPPERCASE)
			{
				// for ABL data types
				if (!m_params[ix].isClassDataType())
				{
					dataTypeText = dataTypeText.toUpperCase();
				}
			}
			
			// Parameter Type
			if(printParameterMode && m_params[ix].getParamType() != 4)
				buffer.append(m_params[ix].getMode() + " ");
			
			// Two layouts are used. A param type other than 2 gives "type name [APPEND] [BIND]". A
			// param type of 2 gives "name AS [CLASS] type", followed by the link, expand and
			// extent steps. Unnamed parameters get positional names, p1, p2 and so on.
			if(includeParameters)
			{
				// Parameter :- Type PHRASE
				if(m_params[ix].getParamType() != 2)
				{
					buffer.append(dataTypeText);
	
					buffer.append(" ");
	
					if(m_params[ix].getName() != null )
					{
						buffer.append(m_params[ix].getName());
					}
					else
					{
						buffer.append("p" + (ix + 1));
					}
	
					// Parameter :- APPEND
					if(m_params[ix].isAppend())
						buffer.append(KEYWORD_TEXT[4]);
	
					// Parameter :- BIND
					if(m_params[ix].isBind())
						buffer.append(KEYWORD_TEXT[5]);
					
					// Separator between parameters
					if(ix < m_params.length -1)
						buffer.append(", ");
					
					// The separator was already appended, so continue avoids a second one. It also
					// skips the link, mapped type and extent steps for this layout.
					continue;
				}
	
				// Parameter :- name AS [CLASS] datatype
				if(m_params[ix].getName() != null )
					buffer.append(m_params[ix].getName());
				else
					buffer.append("p" + (ix + 1));
	
				buffer.append(KEYWORD_TEXT[0]);
				if(m_params[ix].isClassDataType())
					buffer.append(KEYWORD_TEXT[1]);
			}
			
			// in case of parsed method we may have a userdefined data type used as parameter datatype
			dataTypeText = OTMUtil.getLink(dataTypeText, (includeLink && m_params[ix].isClassDataType()));
			
			// Type text containing '[' is quoted, unless it already starts with a quote. This
			// happens only in the includeParameters form.
			if(includeParameters && (dataTypeText != null && dataTypeText.indexOf('[') != -1 && dataTypeText.charAt(0) != '"'))
			{
				buffer.append("\"" + dataTypeText + "\"");
			}
			else
			{
				buffer.append(dataTypeText);
			}
	
			// The mapped type is appended in parentheses only when it differs from the declared
			// type, ignoring case.
			if(expandType)
			{
				if (!m_params[ix].getMappedDataType().equalsIgnoreCase(m_params[ix].getDataType()))
				{
					if(keywordCasing == KEYWORD_UPPERCASE)
					{
						buffer.append(" (" + m_params[ix].getMappedDataType().toUpperCase() + ")");
					}
					else
					{
						buffer.append(" (" + m_params[ix].getMappedDataType() + ")");
					}
				}
			}
			
			// Extent text depends on the form. With includeParameters, extent 3 gives " EXTENT 3"
			// and a negative extent gives " EXTENT". Otherwise they give "[3]" and "[ ]". An
			// extent of 0 adds nothing.
			if(includeParameters)
			{
				// Parameter :- EXTENT 
				if(m_params[ix].getExtent() != 0)
				{
					if(m_params[ix].getExtent() > 0)
						buffer.append(KEYWORD_TEXT[2] + m_params[ix].getExtent());
					else
						buffer.append(KEYWORD_TEXT[3]);
				}
			}
			else
			{
				if(m_params[ix].getExtent() != 0)
				{
					if(m_params[ix].getExtent() > 0)
						buffer.append("[" + String.valueOf(m_params[ix].getExtent()) + "]");
					else
						buffer.append("[ ]");
				}
			}
			
			// Separator between parameters
			if(ix < m_params.length -1)
				buffer.append(", ");
		}
		// With no parameters the result is the name followed by " ()", such as "foo ()".
		// getDocumentationId strips this empty pair.
		buffer.append(bracketCharEnd);
		
		return buffer.toString();
	}
	
	@Override
	public ParameterInfo[] getParameters()
	{
		// Returns the internal array itself, so changes made through it alter this method's
		// signature and its equality.
		return m_params;
	}

	/**
	 * This method returns the signature that will be used to determine the DocumentationId for a method belonging
	 * to this library
	 */
	private String getCLRXMLSignature() {
		
		// Builds a signature with no spaces. For example, a constructor whose single parameter has
		// the type's second generic argument as its CLR type and mode 6110 gives "#ctor(`1@)".
		StringBuffer buffer = new StringBuffer();
		
		if (this.isConstructor()) {
			buffer.append("#ctor");
		}
		else {
			String shortName = this.getShortName();

			// Property methods drop the first four characters of the short name. A name of three
			// characters or fewer is kept whole.
			if(this.m_isPropertyMethod && shortName.length() > 3)
			{
				buffer.append(shortName.substring(4));
			}
			else
				buffer.append(shortName);
		}
		
		buffer.append("(");
		
		for (int ix = 0; ix < m_params.length; ix++) {
			
			// A generic parameter that matches no generic argument writes no type text. Its
			// extent, "@" marker and comma are still appended.
			if (this.m_params[ix].isGeneric()) {
				
				String dataType = this.m_params[ix].getCLRDataType();
				
				// Generic parameters are written as the index of the matching generic argument
				ITypeInfo info = super.getTypeInfo();
				String[] genericTypes = info.getGenericArguments();
				if(genericTypes != null)
				{
					for(int i = 0; i < genericTypes.length; i++)
					{
						if(genericTypes[i].equals(dataType))
						{
							buffer.append("`"+i);
							break;
						}
					}
				}
			}
			else
			{
				String dataType = this.m_params[ix].getCLRDataType();
				// A non-generic parameter with a null CLR type is skipped entirely, including its
				// extent, marker and comma.
				if(dataType == null)
					continue;
				
				// Names containing a backquote are rewritten by calculateCLRXMLName. A null result
				// keeps the original text.
				if (dataType.indexOf('`') != -1) {
					String result = OTMUtil.calculateCLRXMLName(dataType);
					if(result != null)
					{
						dataType = result;
					}
				}
						
				buffer.append(dataType);
			}
			
			if (this.m_params[ix].getExtent() != 0) {
				if (this.m_params[ix].getExtent() > 0)
					buffer.append("[" + String.valueOf(this.m_params[ix].getExtent()) + "]");
				else
					buffer.append("[ ]");
			}
			
			// Mode values 6110 and 6049 append "@" after the parameter type and extent.
			if(this.m_params[ix].getModeType() == 6110 || 
					this.m_params[ix].getModeType() == 6049)
			{
				buffer.append("@");
			}
			
			if (ix < m_params.length - 1)
			{
				buffer.append(",");
			}
		}
		
		buffer.append(")");
		
		return buffer.toString();
		
	}
	
	@Override
	public boolean isConstructor() {
		return m_isConstructor;
	}

	public boolean isOverride() {
		return m_isOverride;
	}
	
	@Override
	public String getDocumentationId()
	{
		// The id is computed once and cached. Later changes to parameters, the property flag or
		// the library do not alter it.
		if (this.m_methodDocumentationId == null)
		{
			String signature;
			String prefix;
			// The CLR form is used only for assemblies not provided by Progress, with "P:" for
			// property methods and "M:" otherwise. All other libraries use the display signature
			// with the "method:" prefix.
			if(getLibraryInfo().isAssembly() && !getLibraryInfo().isProgressProvidedLibrary())
			{
				signature = this.getCLRXMLSignature();
				if(this.m_isPropertyMethod)
				{
					prefix = "P:";
				}
				else
				{
					prefix = "M:";
				}
			}
			else
			{
				signature = this.getSignature(false, false, false);
				prefix = "method:";
			}
			
			// Removing spaces and then an empty "()" turns "foo ()" into "foo". A parameterless
			// method's id is therefore "method:" plus the type name plus ".foo". A method with
			// parameters keeps its brackets.
			signature = signature.replaceAll(" ", "");
			signature = signature.replaceAll("\\(\\)", "");
			
			m_methodDocumentationId = prefix + this.getTypeInfo().getName() + "." + signature;
		}
		return m_methodDocumentationId;
	}
	

	/**
	 * Sets the parameters.
	 * 
	 * @param params
	 * 			The parameters to set.
	 */
	protected void setParameters(ParameterInfo[] params)
	{
		this.m_params = params;
		
		// For assembly and dynamic libraries, extents are reset to 0 on the ParameterInfo objects
		// themselves. The caller's array shares those objects.
		if (this.getLibraryInfo().getLibraryType() == ILibraryInfo.Type.ASSEMBLY ||
			this.getLibraryInfo().getLibraryType() == ILibraryInfo.Type.DYNAMIC)
		{
			for (ParameterInfo param : m_params)
			{
				if (param.getExtent() != 0)
				{
					param.setExtent(0);
				}
			}
		}
	}
		
	/**
	 * Sets if the method is a constructor
	 * 
	 * @param isConstructor whether the method is a constructor or not
	 */
	protected void setIsConstructor(boolean isConstructor)
	{
		this.m_isConstructor = isConstructor;
		ITypeInfo typeInfo = this.getTypeInfo();
		// The display name is recomputed whenever the owning type is generic, using the current
		// short name.
		if(typeInfo.isGeneric())
		{
			this.m_shortDisplayName = OTMUtil.calculateDisplayName(this.getShortName(), typeInfo.getGenericArguments());
		}
	}
	
	protected void setIsOverride(boolean isOverride)
	{
		this.m_isOverride = isOverride;
	}
	
	protected void setExtent(int extent)
	{
		this.m_extent = extent;
		// Assembly libraries always end with an extent of 0, whatever value is passed.
		if(getLibraryInfo().isAssembly())
		{
			this.m_extent = 0;
		}
	}
	
	/**
	 * Compares the method signature with the signature of a parameter method passed
	 * as parameter. Return true if both signatures are same and false if different.
	 * 
	 * @param anotherMethod
	 * 			The method to be compared
	 * 
	 * @return boolean true / false
	 */
	public boolean equalsIgnoreTypeInfo(MethodInfo anotherMethod)
	{
		// Names and return data types are compared ignoring case. The parameter counts must match,
		// and each ParameterInfo pair must match by equals, in order. The owning type is ignored.
		// A null argument gives false.
		if (anotherMethod == null)
			return false;
		if (this.getShortName().equalsIgnoreCase(anotherMethod.getShortName()) &&
			this.getDataType().equalsIgnoreCase(anotherMethod.getDataType()))
		{
			if (m_params.length == anotherMethod.m_params.length)
			{
				// Compare the parameters
				for (int ix = 0; ix < m_params.length; ix++)
				{
					if (!m_params[ix].equals(anotherMethod.m_params[ix]))
						return false;
				}
				return true;
			}
			else
			{
				return false;
			}
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public String toString()
	{
		// The name is omitted when getMemberType1() returns 11. Property methods get their short
		// name added in front, because getSignature never prints it for them.
		String signature = this.getSignature(false, false, false, this.getMemberType1() != 11);
		if(m_isPropertyMethod)
		{
			return getShortName() + signature;
		}
		return signature;
	}
	
	public int getExtent() {
		return m_extent;
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
				return true;
		
		if (obj instanceof MethodInfo)
		{
			MethodInfo methodInfo = (MethodInfo) obj;
					
			// Methods of different owning types are never equal, even when their signatures are
			// identical.
			if (!this.getTypeInfo().equals(methodInfo.getTypeInfo()))
				return false;
			
			return equalsIgnoreTypeInfo(methodInfo);
		}
		else
		{
			return false;
		}
	}
	
	@Override
	public int hashCode()
	{
		// Combines the hashes of the type info and the case-folded short name with a bitwise OR,
		// since equals compares names ignoring case.
		return getTypeInfo().hashCode() | getShortName().toUpperCase(Locale.ROOT).toLowerCase(Locale.ROOT).hashCode();	
	}
	
	
	// Marks whether this method is used as a property method
	public void setIsPropertyMethod(boolean isPropertyMethod)
	{
		m_isPropertyMethod = isPropertyMethod;
	}
	
	public boolean isPropertyMethod()
	{
		return m_isPropertyMethod;
	}
	
	@Override
	public String getShortDisplayName()
	{
		// Falls back to the short name when no generic display name was set.
		if(this.m_shortDisplayName != null)
		{
			return this.m_shortDisplayName;
		}
		else
		{
			return this.getShortName();
		}
	}
}
