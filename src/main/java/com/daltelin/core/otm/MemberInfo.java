/*
 * Describes one member of a type: its name, kind code, data type, access level and modifiers. One
 * constructor takes an access code and a ready documentation id. The other builds the
 * documentation id from the owning library and the member kind. Access is held as five booleans
 * that the setIs setters keep to at most one true, and getAccessMode folds them back into a single
 * code. equals and hashCode tie a member to its owning type and short name, while
 * equalsIgnoreTypeInfo drops the type.
 */
package com.daltelin.core.otm;

import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.IMemberInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;

public class MemberInfo implements IMemberInfo
{
    /**
     * These kind codes are stored in m_memberType and drive getMemberGroup, getMemberType and the
     * documentation prefix; a code outside 1 to 11 is grouped as DataMembers and named "<Unknown
     * member type>".
     */
    public static final int CLS_METHOD =  1;
    public static final int CLS_VAR    =  2;
    public static final int CLS_TTAB   =  3;
    public static final int CLS_BUF    =  4;
    public static final int CLS_QRY    =  5;
    public static final int CLS_DSET   =  6;
    public static final int CLS_DSRC   =  7;
    public static final int CLS_FRM    =  8;
    public static final int CLS_BROWSE =  9;
    public static final int CLS_PROP   = 10;
    public static final int CLS_EVENT  = 11;

    /**
     * The codes do not follow visibility order, so compare them by equality only; the constructor
     * switch and getAccessMode translate between codes and flags.
     */
    public static final int MEMBER_PUBLIC            = 0;
    public static final int MEMBER_PACKAGE_PROTECTED = 3;
    public static final int MEMBER_PROTECTED         = 1;
    public static final int MEMBER_PACKAGE_PRIVATE   = 4;
    public static final int MEMBER_PRIVATE           = 2;

  private OBTypeInfo m_typeInfo;
  private final String m_memberName;
  private final int m_memberType;
  private final String m_documentationId;
  /**
   * getDataType dereferences this field, so it must not be null; the short constructor leaves it
   * at UNKNOWN.
   */
  private ABLDataType m_dataType = ABLDataType.UNKNOWN;
  /**
   * Starts as public, so a member built through the short constructor, or with an access code the
   * switch does not match, reports public.
   */
  private boolean m_isPublic           = true;
  private boolean m_isPackageProtected = false;
  private boolean m_isProtected        = false;
  private boolean m_isPackagePrivate   = false;
  private boolean m_isPrivate          = false;
  private boolean m_isFinal            = false;
  private boolean m_isStatic           = false;
  private boolean m_isAbstract         = false;


  public MemberInfo(OBTypeInfo typeInfo, String memberName, int memberType, ABLDataType dataType, int accessMode,
                    boolean isFinal, boolean isStatic, String documentationId)
  {
    m_typeInfo = typeInfo;
    m_memberName = memberName;
    m_memberType = memberType;
    m_dataType = dataType;
    switch (accessMode)
    {
      case MEMBER_PUBLIC:
    	  setIsPublic(true);
    	  break;
      case MEMBER_PROTECTED:
    	  setIsProtected(true);
    	  break;
      case MEMBER_PRIVATE:
    	  setIsPrivate(true);
    	  break;
      case MEMBER_PACKAGE_PROTECTED:
    	  setIsPackageProtected(true);
    	  break;
      case MEMBER_PACKAGE_PRIVATE:
    	  setIsPackagePrivate(true);
    	  break;
    default:
    	break;
    }
    m_isFinal            = isFinal;
    m_isStatic           = isStatic;
    m_documentationId    = documentationId;
  }


  public MemberInfo(OBTypeInfo typeInfo, String memberName, int memberType)
  {
    m_typeInfo = typeInfo;
    String prefix = getMemberGroup().toString().charAt(0) + "";
    m_memberName = memberName;
    m_memberType = memberType;
    ILibraryInfo libraryInfo = typeInfo.getLibraryInfo();
    // Assemblies for which isProgressProvidedLibrary is false get one-letter prefixes, and every
    // other library gets word prefixes.
    if(libraryInfo.isAssembly() && !libraryInfo.isProgressProvidedLibrary())
    {
			switch (m_memberType)
			{
				case CLS_METHOD:
					prefix = "M"; // Method
					break;
				case CLS_EVENT:
					prefix = "E"; // Event
					break;
				case CLS_PROP:
					prefix = "P"; // Property
					break;
                default:
                	// Every kind other than method, event or property, including CLS_VAR, is
                	// documented as a field here.
                	prefix = "F"; // Field
                	break;
			}
    }
    else
    {
        switch (m_memberType)
        {
          case CLS_METHOD:
            prefix = "method";
            break;
          case CLS_EVENT:
            prefix = "event";
            break;
          case CLS_PROP:
            prefix = "property";
            break;
          case CLS_VAR:
            // A variable in a built-in library is documented as a property, and a variable
            // elsewhere as a member.
            if(getLibraryInfo().isBuiltIn())
              prefix = "property";
            else
              prefix = "member";
            break;
          default:
        	  prefix = "member";
        	  break;
        }
    }
    // Empty "()" pairs are removed anywhere in the name. For example, a CLS_METHOD "Bar()" in a
    // type named "Foo" in a non-assembly library gives "method:Foo.Bar", while "Bar(x)" would keep
    // its parentheses.
    m_documentationId = prefix + ":" + typeInfo.getName() + "." +
    					memberName.replaceAll("\\(\\)", "");
  }


  /**
   * The documentation id is not rebuilt, so it keeps the old type's name, while getName, equals
   * and hashCode follow the new type.
   */
  public void setTypeInfo(OBTypeInfo typeInfo)
  {
    m_typeInfo = typeInfo;
  }

  @Override
  public IMemberInfo.Group getMemberGroup()
  {
    IMemberInfo.Group memberGroup;
    switch (m_memberType)
    {
      case CLS_METHOD:
    	  // Only a MethodInfo that reports isConstructor lands in Constructors; every other
    	  // CLS_METHOD member is grouped under Methods.
    	  if (this instanceof MethodInfo && ((MethodInfo) this).isConstructor())
    		  memberGroup = IMemberInfo.Group.Constructors;
    	  else
    		  memberGroup = IMemberInfo.Group.Methods;
          break;
      case CLS_EVENT:
        memberGroup = IMemberInfo.Group.Events;
        break;
      case CLS_PROP:
        memberGroup = IMemberInfo.Group.Properties;
        break;
      default:
        memberGroup = IMemberInfo.Group.DataMembers;
    }
    return memberGroup;
  }


  @Override
  public String getDocumentationId()
  {
    return m_documentationId;
  }


  @Override
  public int getElementType()
  {
    return m_memberType;
  }


  @Override
  public String getElementTypeName()
  {
    return "member";
  }


  @Override
  public String getFullName()
  {
    // Always null for members; use getName for the qualified "Type.member" form.
    return null;
  }


  @Override
  public ILibraryInfo getLibraryInfo()
  {
    return m_typeInfo.getLibraryInfo();
  }


  @Override
  public String getName()
  {
    // For type "Foo" and member "Bar", this returns "Foo.Bar", with no library part.
    return m_typeInfo.getName() + "." + m_memberName;
  }


  @Override
  public String getShortName()
  {
    return m_memberName;
  }


  @Override
  public ITypeInfo getTypeInfo()
  {
    return m_typeInfo;
  }


  @Override
  public String getMemberType()
  {
      switch (m_memberType)
      {
    case CLS_METHOD  : return "Method";
    case CLS_VAR     : return "Variable";
    case CLS_TTAB    : return "Temp-Table";
    case CLS_BUF     : return "Buffer";
    case CLS_QRY     : return "Query";
    case CLS_DSET    : return "Dataset";
    case CLS_DSRC    : return "Data-Source";
    case CLS_FRM     : return "Widget";
    case CLS_BROWSE  : return "Browser";
    case CLS_PROP    : return "Property";
    case CLS_EVENT   : return "Event";
      }
    return "<Unknown member type>";
  }

  @Override
  public int getMemberType1()
  {
    return m_memberType;
  }


  @Override
  public boolean isPackageProtected()
  {
    return m_isPackageProtected;
  }


  @Override
  public boolean isPackagePrivate()
  {
    return m_isPackagePrivate;
  }


  @Override
  public boolean isProtected()
  {
    return m_isProtected;
  }


  @Override
  public boolean isPrivate()
  {
    return m_isPrivate;
  }


  @Override
  public boolean isPublic()
  {
    return m_isPublic;
  }


  @Override
  public boolean isFinal()
  {
    return m_isFinal;
  }


  @Override
  public boolean isStatic()
  {
    return m_isStatic;
  }


  @Override
  public boolean isAbstract()
  {
    return m_isAbstract;
  }


  @Override
  public String getDataType()
  {
    return m_dataType.getDataTypeName();
  }


  protected void setDataType(ABLDataType dataType)
  {
    m_dataType = dataType;
  }


  protected void setIsPublic(boolean isPublic)
  {
    if (isPublic)
    {
      // Setting any access flag to true clears the other four, but setting one to false clears
      // only that flag, which can leave all five false.
      m_isPublic           = true;
      m_isProtected        = false;
      m_isPrivate          = false;
      m_isPackageProtected = false;
      m_isPackagePrivate   = false;
    }
    else
      m_isPublic = false;
  }


  protected void setIsProtected(boolean isProtected)
  {
    if (isProtected)
    {
      m_isPublic           = false;
      m_isProtected        = true;
      m_isPrivate          = false;
      m_isPackageProtected = false;
      m_isPackagePrivate   = false;
    }
    else
      m_isProtected = false;
  }


  protected void setIsPrivate(boolean isPrivate)
  {
     if (isPrivate)
     {
       m_isPublic           = false;
       m_isProtected        = false;
       m_isPrivate          = true;
       m_isPackageProtected = false;
       m_isPackagePrivate   = false;
     }
     else
       m_isPrivate = false;
  }


  /**
   * These two setters are private, so package access can only be set through the full constructor.
   */
  private void setIsPackagePrivate(boolean isPackagePrivate)
  {
     if (isPackagePrivate)
     {
       m_isPublic           = false;
       m_isProtected        = false;
       m_isPrivate          = false;
       m_isPackageProtected = false;
       m_isPackagePrivate   = true;
     }
     else
       m_isPackagePrivate = false;
  }


  private void setIsPackageProtected(boolean isPackageProtected)
  {
     if (isPackageProtected)
     {
       m_isPublic           = false;
       m_isProtected        = false;
       m_isPrivate          = false;
       m_isPackageProtected = true;
       m_isPackagePrivate   = false;
     }
     else
       m_isPackageProtected = false;
  }


  protected void setIsFinal(boolean isFinal)
  {
    m_isFinal = isFinal;
  }


  protected void setIsStatic(boolean isStatic)
  {
    m_isStatic = isStatic;
  }


  protected void setIsAbstract(boolean isAbstract)
  {
    m_isAbstract = isAbstract;
  }


  @Override
  public String toString()
  {
    return getMemberType() + " : " + getShortName();
  }

  public ABLDataType getABLDataType()
  {
    return m_dataType;
  }


  public int getAccessMode()
  {
    // The flags are checked in a fixed order and the result falls back to MEMBER_PUBLIC, which is
    // also returned when every flag has been cleared and isPublic is false.
    if ( isProtected() )
      return MEMBER_PROTECTED;
    else if ( isPrivate() )
      return MEMBER_PRIVATE;
    else if ( isPackageProtected() )
      return MEMBER_PACKAGE_PROTECTED;
    else if ( isPackagePrivate() )
      return MEMBER_PACKAGE_PRIVATE;
    else
      return MEMBER_PUBLIC;
  }

  /**
   * Ignores the owning type, so members with the same kind code and short name in two different
   * types count as equal.
   */
  public boolean equalsIgnoreTypeInfo(IMemberInfo memberInfo)
  {
    if (getMemberType1() == memberInfo.getMemberType1()
    		&& getShortName().equals(memberInfo.getShortName()))
      return true;
    else
      return false;
  }


  @Override
  public boolean equals(Object obj)
  {
	if(this == obj)
	    return true;

    if (obj instanceof MemberInfo)
    {
      MemberInfo memberInfo = (MemberInfo) obj;
      //Check type info, return false if we're comparing members from different types
      if(!getTypeInfo().equals(memberInfo.getTypeInfo()))
        return false;
      else if (getMemberType1() == memberInfo.getMemberType1() &&
          getShortName().equals(memberInfo.getShortName()))
        return true;
      else
        return false;
    }
    else
      return false;
  }


  @Override
  public int hashCode()
  {
    // OR-ing the two hashes keeps equal members on equal hashes, since equal members share the
    // type and short name; the kind code is left out, so a method and a property with the same
    // name collide.
    return getTypeInfo().hashCode() | getShortName().hashCode();
  }

}
