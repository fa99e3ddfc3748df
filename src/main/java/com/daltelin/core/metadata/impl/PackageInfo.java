/*
 * Represents a class package inside a library as a code folder. Its types are not stored; they are
 * looked up from the library by name prefix each time. A visitor descends from the package into
 * those types, and equality and hashing rest on the package name alone.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IPackageInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Represents a class package.
 */
@SuppressWarnings("restriction")
public class PackageInfo extends CodeFolder implements IPackageInfo
{

    private static final long serialVersionUID = 1L;

    /**
     * Constructor.
     */
    public PackageInfo(ILibraryInfo libraryInfo, String packageName)
    {
        super(libraryInfo, packageName);
    }

    /**
     * @see com.daltelin.core.metadata.IPackageInfo#getTypes()
     */
    public List<ITypeInfo> getTypes()
    {
        // Falls back to an empty list when the library is missing or is not a LibraryInfo.
        // Otherwise, the root package, whose full name is empty, queries with an empty prefix, and
        // a package a.b queries with the prefix a.b. including the trailing dot.
        List<ITypeInfo> typeList = new ArrayList<ITypeInfo>();
        ILibraryInfo libraryInfo = getLibrary();
        if (libraryInfo instanceof LibraryInfo)
        {
            LibraryInfo lib = (LibraryInfo) libraryInfo;
            typeList = lib.findTypes("".equals(getFullName()) ? "" : getFullName() + ".");
        }

        return typeList;
    }

    public boolean isClassPackage()
    {
        return true;
    }


    /**
     * @see com.daltelin.core.metadata.ICodeElementInfo#accept(IOpenEdgeElementVisitor)
     */
    public void accept(IOpenEdgeElementVisitor visitor)
    {
        if (!visitor.isDone())
        {
            boolean visitChildren = visitor.visit(this);
            if (visitChildren && !visitor.isDone())
            {
                // getTypes recomputes the types on every visit, and isDone is checked again before
                // each type so a visitor can stop the walk early.
                List<ITypeInfo> typeList = getTypes();
                for (ITypeInfo info : typeList)
                {
                    if (visitor.isDone())
                    {
                        break;
                    }
                    info.accept(visitor);
                }
            }
        }
    }

    public int getType()
    {
        // element type code of a package
        return 3;
    }

    /**
     * @see com.daltelin.core.metadata.ICodeElementInfo#getCodeModel()
     */
    public ICodeModel getCodeModel()
    {
        // Always null for a package, whatever library it belongs to.
        return null;
    }

    /**
     * @see com.daltelin.core.metadata.ICodeElementInfo#getDescription()
     */
    public IElementDescriptor getDescription()
    {
        String label = getName();
        ElementDescriptor elementDescriptor = new ElementDescriptor(label, getFullName());
        return elementDescriptor;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (obj == this)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof IPackageInfo))
            return false;
        IPackageInfo otherPackage = (IPackageInfo) obj;
        // Only getName is compared, by ABL identifier equivalence; the full name and the library
        // play no part, and hashCode uses the normalized name to match.
        return CorePdtUtil.equivalentABLIdentifier(getName(), otherPackage.getName());
    }

    @Override
    public int hashCode()
    {
        return CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
    }

    public String toString()
    {
        return "Package:" + getName();
    }
}
