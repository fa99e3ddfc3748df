/*
 * Abstract base for members of a code container. It holds the name, access mode, annotations, the
 * final, global, static and abstract modifiers, and a link to the parent element. Its main service
 * is parent navigation: getAncestor, getCodeContainer, getCodeFolderInfoWrapper and getCodeModel
 * all climb the parentElement chain, comparing getType codes until one matches or the chain ends.
 * Subclasses such as MethodInfo supply getType, descriptions and equality, and use these lookups
 * to find their enclosing container.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.IAnnotationInfo;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.ICodeFolderInfo;
import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IMemberInfo;

import org.eclipse.core.runtime.Assert;

/**
 * Super class for all implementations of the IMemberInfo interface.
 */
@SuppressWarnings({"restriction", "unchecked"})
abstract public class MemberInfo implements IMemberInfo
{

    private static final long serialVersionUID = 1L;
    
    /**
     * The access mode for this member.
     */
    @Expose(serialize = true, deserialize = true)
    private AccessMode accessMode = null;

    /**
     * All annotations on this member.
     */
    @Expose(serialize = true, deserialize = true)
    private IAnnotationInfo[] annotations = null;

    /**
     * The name of this member.
     */
    @Expose(serialize = true, deserialize = true)
    private String name = null;

    /**
     * Final modifier.
     */
    @Expose(serialize = true, deserialize = true)
    private boolean isFinal = false;

    /**
     * Global modifier.
     */
    @Expose(serialize = true, deserialize = true)
    private boolean isGlobal;
    
    /**
     * Static modifier.
     */
    @Expose(serialize = true, deserialize = true)
    private boolean isStatic;
    
    /**
     * Abstract modifier. 
     */
    @Expose(serialize = true, deserialize = true)
    private boolean isAbstract;
    

    // Unlike the fields above, this one carries no @Expose, so a Gson instance limited to exposed
    // fields leaves it out; setParent can relink it.
    private ICodeElementInfo parentElement = null;

    public MemberInfo(ICodeElementInfo parentCodeElementInfo)
    {
        super();
        this.parentElement = parentCodeElementInfo;
    }

    /**
     * @see com.daltelin.core.metadata.IMemberInfo#getAccessMode()
     */
    public AccessMode getAccessMode()
    {
        return this.accessMode;
    }

    /**
     * @see com.daltelin.core.metadata.IMemberInfo#getAnnotations()
     */
    public IAnnotationInfo[] getAnnotations()
    {
        // Hands out a fresh copy so callers cannot change the stored array; when no annotations
        // are set, the shared empty constant is returned instead of null.
        if (this.annotations == null)
        {
            return CodeInfoUtil.EMPTY_ANNOTATIONINFOS;
        }
        else
        {
            IAnnotationInfo[] result = new IAnnotationInfo[this.annotations.length];
            System.arraycopy(this.annotations, 0, result, 0, this.annotations.length);
            return result;
        }
    }

    /**
     * @see com.daltelin.core.metadata.IMemberInfo#getName()
     */
    public String getName()
    {
        return this.name == null ? "" : this.name;
    }

    /**
     * @see com.daltelin.core.metadata.IMemberInfo#isFinal()
     */
    public boolean isFinal()
    {
        return this.isFinal;
    }

    /**
     * @see com.daltelin.core.metadata.IMemberInfo#isGlobal()
     */
    public boolean isGlobal()
    {
        return isGlobal;
    }

    /**
     * @see com.daltelin.core.metadata.IMemberInfo#isStatic()
     */
    public boolean isStatic()
    {
        return isStatic;
    }

    /**
     * @see com.daltelin.core.metadata.IMemberInfo#isAbstract()
     */
    public boolean isAbstract()
    {
        return isAbstract;
    }

    public void setAccessMode(AccessMode accessMode)
    {
        this.accessMode = accessMode;
    }

    /**
     * Set the annotations on this member. The provided array
     * is copied.
     *
     *@param annotations the annotations to set, cannot be <code>null</code>.
     */
    public void setAnnotationInfos(IAnnotationInfo[] annotations)
    {
        // A null argument fails through Eclipse's Assert instead of being stored. The array is
        // copied, so later changes by the caller do not reach this member.
        Assert.isNotNull(annotations);
        IAnnotationInfo[] anns = new IAnnotationInfo[annotations.length];
        System.arraycopy(annotations, 0, anns, 0, annotations.length);
        this.annotations = anns;
    }

    public void setFinal(boolean isFinal)
    {
        this.isFinal = isFinal;
    }

    public void setGlobal(boolean isGlobal)
    {
        this.isGlobal = isGlobal;
    }

    public void setStatic(boolean isStatic)
    {
        this.isStatic = isStatic;
    }

    public void setAbstract(boolean isAbstract)
    {
        this.isAbstract = isAbstract;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * @see com.daltelin.core.metadata.ICodeElementInfo#getAncestor(int)
     */
    public ICodeElementInfo getAncestor(int type)
    {
        // The search starts at the parent, never at this member itself, and returns null when no
        // ancestor has the requested type.
        ICodeElementInfo parent = getParent();
        while (parent != null && parent.getType() != type)
        {
            parent = parent.getParent();
        }
        return parent;
    }

    /**
     * @see com.daltelin.core.metadata.IMemberInfo#getCodeContainer()
     */
    public ICodeContainerInfo getCodeContainer()
    {
        ICodeElementInfo parent = getParent();
        // walk up to the nearest element of type 6 or 5 (code containers)
        while (parent != null && parent.getType() != 6
                && parent.getType() != 5)
        {
            parent = parent.getParent();
        }
        // The result is cast to ICodeContainerInfo without a check; when the chain ends without a
        // match, null is returned.
        return (ICodeContainerInfo) parent;
    }

    /**
     * @see com.daltelin.core.metadata.IMemberInfo#getCodeFolderInfoWrapper()
     */
    public ICodeFolderInfo getCodeFolderInfoWrapper()
    {
        ICodeElementInfo parent = getParent();
        // walk up to the nearest element of type 3 or 4 (code folders)
        while (parent != null && parent.getType() != 3
                && parent.getType() != 4)
        {
            parent = parent.getParent();
        }
        // Returns null if neither folder type is found above this member; otherwise the match is
        // cast to ICodeFolderInfo without a check.
        return (ICodeFolderInfo) parent;
    }

    /**
     * @return the code model that this element is contained in.
     */
    public ICodeModel getCodeModel()
    {
        // Resolves through getAncestor, so it is null for a member that is not attached under a
        // code model.
        return (ICodeModel) getAncestor(1);
    }

    /**
     * @see com.daltelin.core.metadata.ICodeElementInfo#getParent()
     */
    public ICodeElementInfo getParent()
    {
        return this.parentElement;
    }

    /**
     * Set the parent element of this member.
     */
    public void setParent(ICodeElementInfo info)
    {
        this.parentElement = info;
    }

}
