/*
 * Describes one class or interface of a library, identified by library and name, and fills in its
 * flags, base type, interfaces, members and constructors on first use. Most getters return a
 * cached field and otherwise call loadTypeInfo, which may first load an r-code file and then asks
 * the OTMManager singleton to populate this object through the protected setters. Members and
 * constructors come from loadMemberInfo, which creates empty lists before OTMManager.loadMembers
 * fills them through addMember and addConstructor, then copies them into arrays. The inherited
 * view merges local members with base-type or interface members, dropping inherited methods,
 * properties and events that a local member matches.
 */
package com.daltelin.core.otm;

import com.google.gson.annotations.Expose;
import com.daltelin.core.ooabl.model.ElementInfoComparator;
import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.IMemberInfo;
import com.daltelin.core.ooabl.model.IMethodInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Implementation class for {@link ITypeInfo}
 * 
 */

public class OBTypeInfo implements ITypeInfo
{
    /**
     * Not marked with Expose, so a Gson instance that only handles Expose fields leaves it out;
     * setLibraryInfo can supply it afterwards.
     */
    private ILibraryInfo m_libraryInfo;
    
    /**
     * Index of the last '.' in the part of the name before any backtick, or -1; it splits package
     * from short name. For "a.b.List`1" it is 3, giving package "a.b" and short name "List`1".
     */
    @Expose(serialize = true, deserialize = true) private int m_dotIndex;
    @Expose(serialize = true, deserialize = true) private String m_name;
    /**
     * When set, it replaces m_name in getDisplayName and getShortDisplayName.
     */
    @Expose(serialize = true, deserialize = true) private String m_displayName = null;
    @Expose(serialize = true, deserialize = true) private String m_genericArgs = null;
    @Expose(serialize = true, deserialize = true) private String m_rCodeFileName = null;

    // 1 = class, 2 = interface
    @Expose(serialize = true, deserialize = true) private int m_type = 1;
    /**
     * A null flag means not yet known; loadTypeInfo turns any flag still null into false.
     */
    @Expose(serialize = true, deserialize = true) private Boolean m_isFinal = null;
    @Expose(serialize = true, deserialize = true) private Boolean m_isAbstract = null;
    @Expose(serialize = true, deserialize = true) private Boolean m_isSerializable = null;
    
    @Expose(serialize = true, deserialize = true) private boolean m_isBrowsable = true;
    @Expose(serialize = true, deserialize = true) private boolean m_isConstructedType = false;
    @Expose(serialize = true, deserialize = true) private boolean m_isGeneric = false;
    
    
    @Expose(serialize = true, deserialize = true) private String m_baseTypeName = null;
    @Expose(serialize = true, deserialize = true) private String[] m_interfaceNames = null;

    /**
     * Once true, loadTypeInfo skips the OTMManager call; it is also set after an r-code failure so
     * that call is never made.
     */
    @Expose(serialize = true, deserialize = true) private boolean m_isTypeInfoLoaded = false;
    /**
     * Defaults to true, so the r-code step in loadTypeInfo runs only after setIsRcodeLoaded(false)
     * and a file name have been given.
     */
    @Expose(serialize = true, deserialize = true) private boolean m_isRcodeLoaded = true;
    /**
     * Set by loadTypeInfo: 0 after a successful r-code load, 1 when the r-code file is missing, 2
     * when loadRcodeType returned null.
     */
    @Expose(serialize = true, deserialize = true) private int m_errorCode = 0;
    
    @Expose(serialize = true, deserialize = true) private boolean m_isRootType = false; // true when the type has no base type

    /**
     * Working lists that OTMManager fills through addConstructor, addMember and addInterface; the
     * arrays below are snapshots taken from them.
     */
    @Expose(serialize = true, deserialize = true) private List<IMethodInfo> m_lstConstructors = null;
    @Expose(serialize = true, deserialize = true) private List<IMemberInfo> m_lstMembers = null;
    @Expose(serialize = true, deserialize = true) private List<ITypeInfo> m_lstInterfaces = null;
    
    @Expose(serialize = true, deserialize = true) private ITypeInfo m_baseType = null;
    @Expose(serialize = true, deserialize = true) private ITypeInfo[] m_interfaces = null;
    @Expose(serialize = true, deserialize = true) private IMethodInfo[] m_constructors = null;
    @Expose(serialize = true, deserialize = true) private IMemberInfo[] m_members = null;
    /**
     * Caches the merged local and inherited view from getMembers(true); getSortedMembers(true)
     * replaces it with a sorted copy.
     */
    @Expose(serialize = true, deserialize = true) private IMemberInfo[] m_allMembers = null;

    
    
    /**
     * A constructor with no reference to generics.
     * 
     * @param libraryInfo
     *            The library containing the OOABL type.
     * @param name
     *            The name of the type to reflect.
     */

    protected OBTypeInfo(ILibraryInfo libraryInfo, String name)
    {
        super();

        // Only dots before the first backtick count, so text after the backtick cannot move the
        // package split.
        if (name.indexOf('`') == -1)
        {
            m_dotIndex = name.lastIndexOf(".");
        }
        else
        {
            m_dotIndex = name.substring(0, name.indexOf('`')).lastIndexOf(".");
        }

        m_name = name;
        m_libraryInfo = libraryInfo;
        // 1 marks a class; setType can change it later.
        m_type = 1;
    }
    
 
    /**
     * A constructor with reference to generics enabling the display name to alter.
     * 
     * @param libraryInfo
     *            The library containing the OOABL type.
     * @param name
     *            The name of the type to reflect.
     * @param genericArgs
     *            A string containing all generic arguments, comma separated.
     */    
    protected OBTypeInfo(ILibraryInfo libraryInfo, String name, String genericArgs)
    {
    	this(libraryInfo, name);
    	// The type counts as generic even when genericArgs is null; in that case the display name
    	// stays the plain name.
    	m_isGeneric = true;
        if (genericArgs != null) {
        	m_genericArgs = genericArgs;
        	// The arguments are split on commas, with no trimming, and OTMUtil builds the display
        	// name from them.
        	m_displayName = OTMUtil.calculateDisplayName(name, genericArgs.split(","));
        }
    }
    
    @Override
    public String getDocumentationId()
    {
        // Assembly libraries not flagged by isProgressProvidedLibrary get a "T:" id with every '+'
        // turned into '.', so "A.B+C" gives "T:A.B.C"; the regex escape makes '+' literal.
        if (m_libraryInfo.isAssembly() && !m_libraryInfo.isProgressProvidedLibrary())
            return "T:" + m_name.replaceAll("\\+", "."); // replace '+' in inner types (C# for '.')

        // Other libraries use a prefix that depends on whether the type is an interface (type 2)
        // or a class.
        if (m_type == 2) {
            return "interface:" + m_name;
        }
        else {
            return "class:" + m_name;        
        }
    }


    @Override
    public int getElementType()
    {
        return 6;
    }

    @Override
    public String getElementTypeName()
    {
        return "type";
    }


    @Override
    public ILibraryInfo getLibraryInfo()
    {
        return m_libraryInfo;
    }

    /**
     * @param libraryInfo
     *            the libraryInfo to set
     */
	public void setLibraryInfo(ILibraryInfo libraryInfo)
	{
		m_libraryInfo = libraryInfo;
	}


	@Override
    public String getFullName()
    {
        // Only assembly types have a full name: the display name, ", ", then the library's full
        // name; otherwise the result is null.
        if (getLibraryInfo().isAssembly())
            return getDisplayName() + ", " + getLibraryInfo().getFullName();
        return null;
    }
    
    @Override
    public String getName()
    {
        return m_name;
    }

    /** Set the display name */
    protected void setDisplayName(String name)
    {
        m_displayName = name;
    }

    @Override
    public String getDisplayName()
    {
    	if (m_displayName != null) {
    		return m_displayName;
    	}
        return m_name;
    }

    
    @Override
    public String getPackageName()
    {
        // A name with no dot before any backtick has an empty package.
        if (m_dotIndex == -1)
            return ""; //$NON-NLS-1$
        return m_name.substring(0, m_dotIndex);
    }

    @Override
    public String getShortName()
    {
        if (m_dotIndex == -1)
            return m_name;
        return m_name.substring(m_dotIndex + 1);
    }

    @Override
    public String getShortDisplayName()
    {
    	// The cut uses m_dotIndex, which was computed on m_name, so it assumes the display name
    	// starts with the same package prefix.
    	if (m_displayName != null) {
            if (m_dotIndex == -1)
            	// return full name
                return m_displayName;
        	// return only last part after dot of full name
            return m_displayName.substring(m_dotIndex + 1); 
        }
        return getShortName(); // no displayname set, return shortname
    }

    
    @Override
    public boolean isClass()
    {
        if (m_type == 1) return true;
        return false;
    }

    @Override
    public boolean isInterface()
    {
        if (m_type == 2) return true;
        return false;
    }

    @Override
    public boolean isSerializable()
    {
    	// Returns the cached flag when known. Otherwise loadTypeInfo runs, and it sets a null flag
    	// to false, so the unboxing below never meets null; a failed load gives false.
    	if (m_isSerializable != null) {
    		return m_isSerializable;
    	}
    	if (!loadTypeInfo()) {
    		return false;
    	}
        return m_isSerializable;
    }

    @Override
    public boolean isAbstract()
    {
    	if (m_isAbstract != null) {
    		return m_isAbstract;
    	}
    	if (!loadTypeInfo()) {
    		return false;
    	}
        return m_isAbstract;
    }

    @Override
    public boolean isFinal()
    {
    	if (m_isFinal != null) {
    		return m_isFinal;
    	}
    	if (!loadTypeInfo()) {
    		return false;
    	}
        return m_isFinal;
    }

    @Override
    public boolean isStatic()
    {
        return false;
    }

    @Override
    public String getBaseTypeName()
    {
        // A known base-type name, or the root flag, answers without loading anything.
        if (m_baseTypeName != null) {
            return  m_baseTypeName;
        } 
        if (m_isRootType) {
        	return null;
        }
        if (!loadTypeInfo()) {
            return null;
        }
        return m_baseTypeName;
    }

    
    @Override
    public String[] getInterfaceNames()
    {
    	if (m_interfaceNames == null) {
    		loadTypeInfo();
    	}
        if (m_interfaceNames == null) {
        	m_interfaceNames = new String[0];
        }
        return m_interfaceNames;
    }

    @Override
    public ITypeInfo getBaseType()
    {
        if (m_baseType != null) {
            return m_baseType;
        } 
        
        // The name is known but the type is not resolved yet, so OTMManager resolves it; the
        // result is read back from m_baseType, which setBaseType assigns.
        if (m_baseTypeName != null) {
            OTMManager.getInstance().getBaseType(this);
            return m_baseType;
        }
        if (m_isRootType) {
        	return null;
        }
        if (!loadTypeInfo()) {
            return null;
        }
        // After a successful load, a missing base-type name marks the type as root so later calls
        // skip loading. loadTypeInfo clears the name for interfaces, so interfaces end up here.
        if (m_baseTypeName == null) {
            m_isRootType = true;
            return null;
        }
        if (m_baseType == null) {
            OTMManager.getInstance().getBaseType(this);
        }
        return m_baseType;
    }

    protected void addInterface(ITypeInfo typeInfo)
    {
        // Valid only after getInterfaces (or copy) has given m_lstInterfaces a list.
        m_lstInterfaces.add(typeInfo);
    }
    
    @Override
    public synchronized ITypeInfo[] getInterfaces()
    {
    	// After a failed load the array is empty, so the block below is skipped and OTMManager is
    	// not called.
    	if (!loadTypeInfo()) {
    		m_interfaces = new ITypeInfo[0];
    	}
        if (m_interfaces == null)
        {
            m_lstInterfaces = new ArrayList<ITypeInfo>();
            OTMManager.getInstance().getInterfaces(this);
            
            // The list is sorted with ElementInfoComparator and cached, so later calls return the
            // same array without calling OTMManager again.
            Collections.sort(m_lstInterfaces, new ElementInfoComparator());
            m_interfaces = m_lstInterfaces.toArray(new ITypeInfo[m_lstInterfaces.size()]);
        }
        return m_interfaces;
    }
    
    private IMemberInfo[] getSortedMembers(SoftReference<IMemberInfo[]> members, boolean inherited)
    {
        IMemberInfo[] values = null;
    	// Reuses the softly referenced sorted array if the garbage collector has not cleared it;
    	// otherwise it copies getMembers(inherited) and sorts the copy.
    	if (members != null) 
    		values = members.get();
        if (values == null)
        {
        	List<IMemberInfo> lstElementInfos = new ArrayList<IMemberInfo>();
            values = getMembers(inherited);
            for (IMemberInfo element : values)
            {
                lstElementInfos.add(element);
            }
 
            Collections.sort(lstElementInfos, new ElementInfoComparator());

            values = lstElementInfos.toArray(new IMemberInfo[lstElementInfos.size()]);
        }
        return values;
        
    }

    /**
     * Transient, so Java serialization and Gson skip these. Soft references let memory pressure
     * reclaim the sorted arrays, and getSortedMembers can rebuild them.
     */
    private transient SoftReference<IMemberInfo[]> m_allMembersSorted = null;
    private transient SoftReference<IMemberInfo[]> m_localMembersSorted = null;
    
    
    public synchronized IMemberInfo[] getSortedMembers(boolean inherited)
    {
    	IMemberInfo[] values = null;
    	if (inherited)
    	{
    		values = getSortedMembers(m_allMembersSorted, inherited);
    		// The sorted array also replaces m_allMembers, and m_members below, so later
    		// getMembers calls return members in sorted order.
    		m_allMembers = values;
    		m_allMembersSorted  = new SoftReference<IMemberInfo[]>(values);
    	}
    	else
    	{
    		values = getSortedMembers(m_localMembersSorted, inherited);
    		m_members = values;
    		m_localMembersSorted  = new SoftReference<IMemberInfo[]>(values);
    		
    	}
    	return values;
    }
    
    @Override
    public synchronized IMemberInfo[] getMembers(boolean includeInherited)
    {
        // getBaseType may trigger loading. The merged view is built only for types with a base
        // type or for interfaces; otherwise local members are returned.
        ITypeInfo baseType = getBaseType();
        if (includeInherited && (baseType != null || isInterface())) {
            // The merged array is built once and then reused; nothing here clears it.
            if (m_allMembers == null)
            {
                List<IMemberInfo> lstElementInfos = new ArrayList<IMemberInfo>();
                IMemberInfo[] localMembers = getMembers();
                
                for (IMemberInfo element : localMembers)
                {
                    lstElementInfos.add(element);
                }

                // Indexes the local members so inherited ones they override or redeclare can be
                // dropped.
                LocalClassData record = new LocalClassData(localMembers);
                
                if (baseType != null)
                {
                    // The base type's getMembers(true) is itself recursive, so members from the
                    // whole ancestor chain arrive, each level already filtered against its own
                    // locals.
                    addInheritedMembers(lstElementInfos, baseType.getMembers(true), record);
                }
                else if (isInterface()) // else add interfaces members
                {
                    // Each interface's members are checked only against this type's local members,
                    // not against the other interfaces' members.
                    ITypeInfo[] interfaces = getInterfaces();
                    if (interfaces != null && interfaces.length > 0) {
                        for (ITypeInfo iTypeInfo : interfaces) {
                            addInheritedMembers(lstElementInfos, iTypeInfo.getMembers(true), record);
                        }
                    }
                }
                m_allMembers = lstElementInfos.toArray(new IMemberInfo[lstElementInfos.size()]);
            }
            return m_allMembers;
        }
        else
        {
            return getMembers();
        }
    }




	private void addInheritedMembers(List<IMemberInfo> lstElementInfos, IMemberInfo[] baseTypeMembers, LocalClassData record) {
		for (IMemberInfo baseTypeMember : baseTypeMembers)
		{
			// skip member if the same (overloaded) member is found locally
		    boolean mustAdd = true;
		    
		    // Element types other than method, event and property always keep mustAdd true and are
		    // added.
		    switch(baseTypeMember.getElementType()) {
		    case OTMConstants.CLS_METHOD: // method
		        mustAdd = !record.containsMethod(baseTypeMember);
		        break;
		    case OTMConstants.CLS_EVENT: // event
		        mustAdd = !record.containsEvent(baseTypeMember);
		        break;
		    case OTMConstants.CLS_PROP: // property
		        mustAdd = !record.containsProperty(baseTypeMember);
		        break;
		    }
		    
		    if (mustAdd)
			lstElementInfos.add(baseTypeMember);
		}
	}

    
    
    
    /**
     * Get all member elements
     */
    @Override
    public synchronized IMemberInfo[] getMembers()
    {
    	// A failed load leaves an empty array, so loadMemberInfo is not called.
    	if (!loadTypeInfo()) {
    		m_members = new IMemberInfo[0];
    	}
        if (m_members == null) {
            loadMemberInfo();
        }
        return m_members;
    }


    /**
     * Get all constructors
     */
    @Override
    public synchronized IMethodInfo[] getConstructors()
    {
    	if (!loadTypeInfo()) {
    		m_constructors = new IMethodInfo[0];
    	}
    	if (m_constructors == null) {
    		loadMemberInfo();
        }
        return m_constructors;
    }

    private synchronized void loadMemberInfo() {
        // The lists are created only if either is missing and must exist before loadMembers runs,
        // because OTMManager adds to them through addMember and addConstructor. The arrays are
        // rebuilt from the lists on every call.
        if (m_lstMembers == null || m_lstConstructors == null) {
        	m_lstConstructors = new ArrayList<IMethodInfo>();
	    	m_lstMembers = new ArrayList<IMemberInfo>();
	        OTMManager.getInstance().loadMembers(this);
        }
        m_constructors = m_lstConstructors.toArray(new IMethodInfo[m_lstConstructors.size()]);
        m_members = m_lstMembers.toArray(new IMemberInfo[m_lstMembers.size()]);
    }
   
    //---------------------------------------------------------------------------------------------
    // Internal API
    protected void setType(int t)
    {
        m_type = t;
    }
    
    protected void setIsAbstract(boolean isArtificial)
    {
        m_isAbstract  = isArtificial;
    }

    protected void setIsSerializable(boolean isSerializable)
    {
        m_isSerializable = isSerializable;
    }


    protected void setIsFinal(boolean isArtificial)
    {
        m_isFinal = isArtificial;
    }

    protected void setBaseTypeName(String baseTypeName)
    {
        // Each name is stored in the form OTM.getOTMTypeNameString returns, and later lookups read
        // that form.
        m_baseTypeName = OTM.getOTMTypeNameString(baseTypeName);
    }
    
    protected synchronized void setBaseType(ITypeInfo baseType)
    {
        this.m_baseType = baseType;
    }
    
    protected synchronized void setInterfaceNames(String[] intfNames)
    {
        // A null array is not accepted; its length is read at once.
        m_interfaceNames = new String[intfNames.length];
        
        for (int i = 0; i < intfNames.length; i++) {
            m_interfaceNames[i] = OTM.getOTMTypeNameString(intfNames[i]);
        }
    }
    
    
    public void addMember(MemberInfo memberInfo)
    {
        // Works only after loadMemberInfo has created the list.
        m_lstMembers.add(memberInfo);
    }

    public void addConstructor(MethodInfo memberInfo)
    {
        m_lstConstructors.add(memberInfo);
    }
    
    @Override
    public String toString()
    {
        StringBuffer sb = new StringBuffer();
        if (isClass())
            sb.append("CLASS "); //$NON-NLS-1$
        else
            sb.append("INTERFACE "); //$NON-NLS-1$
        
        sb.append(this.m_name);
        return sb.toString();
    }


	private synchronized boolean loadTypeInfo() {
		// The r-code step runs at most once, only when it is marked not loaded and a file name is
		// set. The flag is set first, so a failed attempt is not retried.
		if (!m_isRcodeLoaded && m_rCodeFileName != null) {
			m_isRcodeLoaded = true;
	    	File f = new File(m_rCodeFileName);
	    	if (f != null && f.isFile()) {
	    		String[] rslt = OTMManager.getInstance().loadRcodeType(m_rCodeFileName, getLibraryInfo().getDotNetVersion());
	    		if (rslt == null) {
	    			m_isTypeInfoLoaded = true;
	    			m_errorCode = 2;
	    		}
	    		else {
	    	 		m_errorCode = 0;
	        	}
	    	} else {
	    		// A missing r-code file sets error 1 and marks the type as loaded, so
	    		// OTMManager.loadTypeInfo is never called and later callers get no members.
	    		m_isTypeInfoLoaded = true;
	    		m_errorCode = 1;
	    	}
		}
		
		if (!m_isTypeInfoLoaded) {
			// OTMManager reports success. On failure the flag stays false, so the next call tries
			// again, and interfaces become an empty array meanwhile.
			m_isTypeInfoLoaded = OTMManager.getInstance().loadTypeInfo(this);
			if (!m_isTypeInfoLoaded) {
				m_interfaces = new ITypeInfo[0];
			}
			// Interfaces never keep a base-type name, whether the load worked or not.
			if (m_type == 2) {
				m_baseTypeName = null;
			}
		}
		// Unknown flags default to false whether or not loading succeeded.
		if (m_isFinal == null) { 
			m_isFinal = false;
		}
		if (m_isAbstract == null) { 
			m_isAbstract = false;
		}
		if (m_isSerializable == null) { 
			m_isSerializable = false;
		}
        return m_isTypeInfoLoaded;
	}
	
    @Override
	public boolean equals(Object o)
    {
        if (this == o) return true;
        
        // Two type infos are equal when both library and name are equal; the display name and
        // generic arguments are not compared.
        if (o instanceof OBTypeInfo)
        {
            OBTypeInfo gh = (OBTypeInfo) o;
            // compare on lib
            if (!getLibraryInfo().equals(gh.getLibraryInfo())) {
                return false;
            }

            // compare on name
            return getName().equals(gh.getName());
        }
        return false;
    }
    
    @Override
	public int hashCode()
    {
        // ORing the two hashes keeps equal objects at equal hashes, because equals compares
        // exactly these two values.
        return getLibraryInfo().hashCode() | getName().hashCode();
    }


    public void setIsRcodeLoaded(boolean isRcodeLoaded) {
		m_isRcodeLoaded = isRcodeLoaded;
	}

    public void setRCodeFileName(String rCodeFileName) {
		this.m_rCodeFileName = rCodeFileName;
	}

    public void setIsRootType(boolean isRootType) {
    	this.m_isRootType = isRootType;
	}

    
    
    
    /**
     * Keeps the local members' short names per element type, so most inherited members can be
     * rejected with one set lookup before the full comparison.
     */
    private class LocalClassData {
        IMemberInfo[] m_localMembers;
        // method, property, event
        int[] membersToProcess = new int[] { 1, 10, 11 };
        Map<Integer, Set<String>> m_maplocalMembers = new HashMap<Integer, Set<String>>();
        Map<Integer, List<IMemberInfo>> m_listLocalMembers = new HashMap<Integer, List<IMemberInfo>>();
        boolean useToUpperCase = false;
        
        LocalClassData(IMemberInfo[] members)
        {
            m_localMembers = members;
            // Case handling follows the first local member's library; with no local members it
            // stays case-sensitive and every set stays empty.
            if (m_localMembers.length > 0)
            {
                // names of members outside assemblies are compared case-insensitively
                useToUpperCase = !m_localMembers[0].getLibraryInfo().isAssembly();
            }
            
            for (int elementType: membersToProcess)
            {
                m_maplocalMembers.put(elementType, new HashSet<String>());
            }
 
            if (useToUpperCase)
            {
                for (IMemberInfo localMember: m_localMembers)
                {
                    Set<String> map = m_maplocalMembers.get(localMember.getElementType());
                    if (map != null)
                    {
                        map.add(localMember.getShortName().toUpperCase());
                    }
                }
            }
            else
            {
                for (IMemberInfo localMember: m_localMembers)
                {
                    Set<String> map = m_maplocalMembers.get(localMember.getElementType());
                    if (map != null)
                    {
                        map.add(localMember.getShortName());
                    }
                }
                
            }
        }

        
        
        public boolean containsEvent(IMemberInfo eventInfo)
        {
            return containsMember(OTMConstants.CLS_EVENT, eventInfo);
        }

        public boolean containsMember(int elementType, IMemberInfo memberInfo)
        {
            if (memberInfo.getElementType() == elementType)
            {
                Set<String> map = m_maplocalMembers.get(elementType);
                if (map == null)
                {
                    return false;
                }

                // A non-assembly local "foo" is stored as "FOO", so an inherited "Foo" passes this
                // check after uppercasing. The full comparison then runs against that element
                // type's local members, which buildList gathers once.
                if ((useToUpperCase && map.contains(memberInfo.getShortName().toUpperCase())) || map.contains(memberInfo.getShortName()))
                {
                    if (m_listLocalMembers.get(elementType) == null)
                    {
                        buildList(elementType);
                    }
                    
                    return containsMember(elementType, 
                                          m_listLocalMembers.get(Integer.valueOf(elementType)), 
                                          memberInfo);
                }
            }
            
            return false;
        }

        public boolean containsProperty(IMemberInfo propertyInfo)
        {
            return containsMember(OTMConstants.CLS_PROP, propertyInfo);
        }

        boolean containsMethod(IMemberInfo methodInfo)
        {
            return containsMember(OTMConstants.CLS_METHOD, methodInfo);
        }

        
        /**
         * Collects every local member of one element type and caches the list, so each type is
         * scanned only once per LocalClassData.
         */
        private void buildList(int elementType)
        {
            List<IMemberInfo> properties = new ArrayList<IMemberInfo>();
            m_listLocalMembers.put(elementType, properties);
            
            for (IMemberInfo localMember: m_localMembers)
            {
                if (localMember.getElementType() == elementType)
                {
                    properties.add(localMember);
                }
            }
        }
        
        private boolean containsMember(int elementType, List<IMemberInfo> local, IMemberInfo inherited)
        {
            if (inherited.getElementType() == elementType)
            {
                for (IMemberInfo  element : local)
                {
                    // A name match is not enough: the local member must equal the inherited one
                    // under equalsIgnoreTypeInfo, so an overload with a different signature is
                    // still inherited.
                    if (element.equalsIgnoreTypeInfo(inherited))
                    {
                        return true;
                    }
                }
            }
            
            return false;
        }
    }
    
    
    

    @Override
    public boolean isBrowsable() {
        return m_isBrowsable;
    }

    public void setIsBrowsable(boolean browsable) {
        m_isBrowsable = browsable;
    }

    @Override
    public String getRfilePath() {
        // Null unless setRCodeFileName was called.
        return m_rCodeFileName;
    }
    
    protected void setIsConstructedType(boolean isConstructedType) {
        m_isConstructedType = isConstructedType;
    }
    
    protected void setIsGeneric(boolean isGeneric) {
        m_isGeneric = isGeneric;
    }

    @Override
    public boolean isConstructedType() {
        return m_isConstructedType;
    }
    
    @Override
    public boolean isGeneric() {
        return m_isGeneric;
    }

    
    public void setGenericArgs(String genericArgs) {
        m_genericArgs = genericArgs;
    }

    @Override
    public String[] getGenericArguments() {
        // With no arguments it returns an empty array; "A,B" gives {"A","B"} with no trimming.
        if (m_genericArgs == null) {
            return new String[0];
        } 
        return m_genericArgs.split(",");
    }

	public int getErrorCode() {
		return m_errorCode;
	}
	
	
	
	public void setErrorCode(int errorCode)	{
		this.m_errorCode = errorCode;
	}
	
	public void copy(OBTypeInfo typeInfo) {
		// A null source is ignored. Lists and arrays are assigned by reference, so both objects
		// share them. m_baseType, m_interfaces and the sorted-member caches are not copied and
		// keep this object's values.
		if (typeInfo != null) {
			this.m_libraryInfo = typeInfo.m_libraryInfo;
			this.m_dotIndex = typeInfo.m_dotIndex;
			this.m_name = typeInfo.m_name;
			this.m_displayName = typeInfo.m_displayName;
			this.m_genericArgs = typeInfo.m_genericArgs;
			this.m_rCodeFileName = typeInfo.m_rCodeFileName;

			this.m_type = typeInfo.m_type;
			this.m_isFinal = typeInfo.m_isFinal;
			this.m_isAbstract = typeInfo.m_isAbstract;
			this.m_isSerializable = typeInfo.m_isSerializable;
			
			this.m_isBrowsable = typeInfo.m_isBrowsable;
			this.m_isConstructedType = typeInfo.m_isConstructedType;
			this.m_isGeneric = typeInfo.m_isGeneric;
			
			this.m_baseTypeName = typeInfo.m_baseTypeName;
			this.m_interfaceNames = typeInfo.m_interfaceNames;

			this.m_isTypeInfoLoaded = typeInfo.m_isTypeInfoLoaded;
			this.m_isRcodeLoaded = typeInfo.m_isRcodeLoaded;
			this.m_errorCode = typeInfo.m_errorCode;
			
			this.m_isRootType = typeInfo.m_isRootType;

			this.m_lstConstructors = typeInfo.m_lstConstructors;
			this.m_lstMembers = typeInfo.m_lstMembers;
			this.m_lstInterfaces = typeInfo.m_lstInterfaces;
			
			this.m_constructors = typeInfo.m_constructors;
			this.m_members = typeInfo.m_members;
			this.m_allMembers = typeInfo.m_allMembers;
		}
	}
	
}
