/*
 * Models one using statement during organize-usings. Its state says whether it is created,
 * deleted, updated or retained, and it holds the existing declaration, the resolved type, or both.
 * getUsingName and getUsingString render text for retained and created statements and read the
 * from-assembly and keyword-casing preferences on every call. equals and hashCode rest on type
 * name, start offset and state, while compareTo orders by type name alone.
 */
package com.daltelin.pdt.text.command;

import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.text.command.util.OrganizeUsingsUtility;
import com.daltelin.pdt.text.preferences.OEPreferences;

import org.eclipse.core.runtime.Assert;

/**
 * A using declaration can be created, deleted, retained or updated depending
 * on the organize using statement
 */
public final class UsingStatement implements Comparable<UsingStatement> {

	/**
	 * Organize using declaration can be create, delete, update or retain
	 * depending on the state.
	 */
	public static enum State {
		CREATE, DELETE, UPDATE, RETAIN;
	}

	private State state;

	private UsingDeclaration using;

	private ITypeInfo typeInfo;

	/**
	 * Supplies the type argument for generic types; getDataType reads it.
	 */
	private String typeName;

	public UsingStatement(UsingDeclaration using, ITypeInfo typeInfo,
			String typeName, State state) {
		// A delete must always have an existing declaration and a create must always have type
		// info, while the other states accept nulls.
		Assert.isNotNull(state, "State must be specified");
		if (state.equals(State.DELETE)) {
			Assert.isNotNull(using, "Existing Using cannot be null in delete");
		}
		if (state.equals(State.CREATE)) {
			Assert.isNotNull(typeInfo, "Type info cannot be null in create");
		}
		this.using = using;
		this.typeInfo = typeInfo;
		this.typeName = typeName;
		this.state = state;
	}

	/**
	 * Returns the type information
	 */
	public ITypeInfo getType() {
		return typeInfo;
	}

	public State getState() {
		return state;
	}

	public UsingDeclaration getUsingDeclaration() {
		return using;
	}

	/**
	 * Prefers the declaration's name, then the type's full name, and falls back to an empty string
	 * for a statement with neither.
	 */
	protected String getTypeName() {
		if (using != null) {
			return using.getName();
		} else if (typeInfo != null) {
			return typeInfo.getFullName();
		}
		return "";
	}

	/**
	 * Returns the using name for a retained or created using, null for any
	 * other state
	 */
	public String getUsingName() {

		boolean fromSelected = OEPreferences.getBoolean("using.fromOption");
		if (state.equals(State.RETAIN)) {
			return using.getFullName();
		} else if (state.equals(State.CREATE) ) {
			if ( typeInfo.isGeneric()){
					String usingName = OrganizeUsingsUtility.getFullName(getType(), fromSelected);
					if (!usingName.contains("`"))
						return usingName;
					// A backtick marks generic arity in the full name. The backtick and the one
					// character after it are replaced by the type argument in angle brackets, e.g.
					// List`1 with typeName List<string> gives List<STRING>.
					String newUsingName;
					newUsingName =usingName.substring(0,usingName.indexOf("`"))+"<"+
									getDataType(typeName)+">"+usingName.substring(usingName.indexOf("`")+2);
					// An empty type argument leaves <>, and in that case the whole package is
					// named with .* plus the optional from-assembly suffix.
					if (newUsingName.contains("<>")){
								newUsingName = typeInfo.getPackageName()+".*"+getFromString(fromSelected);
					     }
					
					return newUsingName;
			}else 
				return OrganizeUsingsUtility.getFullName(getType(),fromSelected);
		}
		return null;
	}
	
	private String getFromString(boolean fromSelected) {
		if (!fromSelected) {
			return "";
		}
		
		final String KEYWORD_CASING_PREF = OEPreferences.getPreference("keywordCasing");		
		// Any keywordCasing value other than lower, matched in any case, gets the upper-case
		// keyword.
		if (KEYWORD_CASING_PREF.equalsIgnoreCase("Lower")) {
			return " from assembly";
		}
		return " FROM ASSEMBLY";
	}
	 private String getDataType(String typeName) {

	      // Takes the text between the first < and the following >, upper-cased, e.g.
	      // mystring<string> gives STRING. A name with no brackets is returned whole in upper
	      // case, and null gives an empty string.
	      String dataType = typeName;

	      if (dataType == null)
	          return "";

	      // take the type argument from a name like mystring<string>
	      if (dataType.contains("<"))
	                  dataType = dataType.substring(dataType.indexOf("<") + 1);

	      if (typeName.contains(">"))
	                  dataType = dataType.substring(0, dataType.indexOf(">"));

	      return dataType.toUpperCase();

	}


	/**
	 * Returns the using statement text for a retained or created using, null
	 * for any other state
	 */
	public String getUsingString() {

		boolean fromSelected = OEPreferences.getBoolean("using.fromOption");
		String casing = OEPreferences.getPreference("keywordCasing");
		// Here only the exact value lower gives the lower-case keyword.
		String usingKeyword = (casing.equals("lower")) ? "using" : "USING";

		if (state.equals(State.RETAIN)) { // for retain, the using statement is not updated

			// The first child of the existing declaration is written in place of usingKeyword, so
			// its text is kept rather than recased by the preference.
			return new StringBuilder()
			.append(using.getChildren().get(0))
			.append(" ")
			.append(using.getFullName())
			.toString();
		} else if (state
				.equals(State.CREATE)) {
			boolean preserveExisting = OEPreferences.getBoolean("using.preserveExisting");
			// With preserveExisting set, a create that already has a declaration reuses that
			// declaration's text instead of regenerating it from the type.
			if (preserveExisting && using != null) {
			     String usingName = using.getFullName();
			     //generic names are put in quotes
			     if (!usingName.contains("<"))
			    	return new StringBuilder().append(using.getChildren().get(0)).append(" ").append(usingName).toString();
			    
			     // Replacing the whole string with itself in quotes wraps a generic name, so A<B>
			     // becomes "A<B>".
			     usingName = usingName.replace(usingName, "\"" + usingName + "\"");
			     return new StringBuilder().append(using.getChildren().get(0)).append(" ").append(usingName).toString();
			    			
			}
			// Generic names are rewritten as in getUsingName, but without the package-wide
			// fallback for an empty type argument.
			String usingName = OrganizeUsingsUtility.getFullName(getType(), fromSelected);	

			if(getType().isGeneric()) {				
				if (!usingName.contains("`"))
					return new StringBuilder(usingKeyword).append(" ").append(usingName).toString();
				String newUsingName;
				newUsingName =usingName.substring(0,usingName.indexOf("`"))+"<"+getDataType(typeName)+">"+usingName.substring(usingName.indexOf("`")+2);	


				return	new StringBuilder(usingKeyword).append(" ").append(newUsingName).toString();
			}  else {
				return new StringBuilder(usingKeyword).append(" ").append(usingName).toString();
			}
		}
		return null;
	}

	private int getOffset() {
		if (using != null) {
			return using.getStartOffset();
		}
		return -1;
	}

	/**
	 * Compares two using declarations by type name, offset and state
	 */
	@Override
	public boolean equals(Object obj) {
		boolean result = false;
		// The exact same class is required, then equal type name, start offset and state; hashCode
		// mixes the same three values, so equal statements hash alike.
		if (obj != null && obj.getClass() == this.getClass()) {
			UsingStatement using = (UsingStatement) obj;
			if (using.getTypeName().equals(this.getTypeName())
					&& using.getOffset() == this.getOffset() && using.getState().equals(this.getState())) {
				result = true;
			}
		} else {
			result = false;
		}

		return result;
	}

	@Override
	public int hashCode() {

		int result = 1;

		result = 31 * result + getTypeName().hashCode();
		// Every statement without a declaration contributes the same offset of -1.
		result = 31 * result + getOffset();
		result = 31 * result + getState().hashCode();

		return result;

	}

	/**
	 * Compares two using declarations using the type name
	 */
	public int compareTo(UsingStatement anotherUsing) {
		// Only the type name is compared, so offset and state play no part in this ordering.
		return getTypeName().compareTo(anotherUsing.getTypeName());

	}
}
