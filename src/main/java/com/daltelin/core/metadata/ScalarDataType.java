/*
 * Holds an immutable description of a built-in data type: its name, a parser token ID, an integer
 * type constant, a companion type built from a CLR type name, and an optional default value. The
 * type constant drives identity: equals and hashCode both use only it, and isScalar reports false
 * only for the array constant. Generic, child, inner and outer type queries answer empty or null,
 * and getScalarTypeName returns the instance itself. Fields marked @Expose carry the description
 * through Gson.
 */
package com.daltelin.core.metadata;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.impl.DataType;

import java.util.Collections;
import java.util.List;

/**
 * Scalar Data Type
 */
public class ScalarDataType implements IDataType
{

    private static final long serialVersionUID = 1L;
    
    @Expose(serialize = true, deserialize = true)
    private final String    name;
    @Expose(serialize = true, deserialize = true)
    private final int       astTokenID;
    @Expose(serialize = true, deserialize = true)
    private final int       dTypeConst;
    @Expose(serialize = true, deserialize = true)
    private final IDataType clrType;
    private final Object    defaultValue;

    public ScalarDataType(String name, int astTokenID, int dType, String clrTypeName)
    {
        // Delegates with a null default value, so getDefaultValue returns null for types built
        // this way.
        this(name, astTokenID, dType, clrTypeName, null);
    }

    public ScalarDataType(String name, int astTokenID, int dType, String clrTypeName,
            Object defaultValue)
    {
        // Only the name is checked; clrTypeName goes to DataType unchecked, while getDataTypeName,
        // toString and getABLName rely on name being non-null.
        if (name == null)
        {
            throw new IllegalArgumentException("DataType name cannot be null.");
        }
        this.name = name;
        this.astTokenID = astTokenID;
        this.dTypeConst = dType;
        // The companion type is built once here; getCLRType returns it and getDotNetName reads its
        // name.
        this.clrType = new DataType(clrTypeName);
        this.defaultValue = defaultValue;
    }

    public ITypeInfo getObjectType()
    {
        // Scalar types carry no object type, so callers get null.
        return null;
    }

    /**
     * @return get the data type name
     */
    public String getDataTypeName()
    {
        return name;
    }

    /**
     * @return return true if scalar (not array)
     */
    public boolean isScalar()
    {
        // 42 is the array data type constant
        if (dTypeConst != 42)
        {
            return true;
        }
        return false;
    }

    /**
     * @return get the extent only for arrays
     */
    public int getExtent()
    {
        // Zero for every instance, since an extent applies only to arrays.
        return 0;
    }

    /**
     * @inheritDoc
     */
    public String toString()
    {
        return new StringBuilder("Scalar Data Type Name:").append(getDataTypeName()).toString();
    }

    /**
     * @return get the Parser Token ID for the data type
     */
    public int getAstTokenID()
    {
        return astTokenID;
    }

    /**
     * @inheritDoc
     */
    public boolean equals(Object obj)
    {
        if (this == obj)
        {
            return true;
        }

        if (obj == null)
        {
            return false;
        }

        if (obj instanceof IDataType)
        {
            IDataType dataType = (IDataType) obj;
            // Any IDataType with a different scalar flag is rejected first; one with the same flag
            // that is not a ScalarDataType still falls through to false.
            if (dataType.isScalar() != this.isScalar())
            {
                return false;
            }

            if (obj instanceof ScalarDataType)
            {
                ScalarDataType scalarType = (ScalarDataType) obj;
                // Only the type constant decides equality, so two instances with different names
                // or token IDs but the same constant are equal.
                if (scalarType.getDType() == this.getDType())
                {
                    return true;
                }
                return false;
            }
        }

        return false;
    }

    /**
     * @inheritDoc
     */
    public int hashCode()
    {
        // Matches equals, which compares only the type constant; a type with constant 5 hashes to
        // 5.
        return getDType();
    }

    public int getDType()
    {
        return dTypeConst;
    }
    
    @Override
    public IDataType getCLRType()
    {
        return clrType;
    }
    
    @Override
    public String getABLName(boolean uppercase)
    {
        if (uppercase)
        {
            // Case conversion uses the default locale, as the no-argument String.toUpperCase and
            // toLowerCase do.
            return getDataTypeName().toUpperCase();
        }
        return getDataTypeName().toLowerCase();
    }

    @Override
    public String getBaseTypeName()
    {
        return getDataTypeName();
    }
    
    @Override
    public List<IDataType> getChildren()
    {
        return Collections.emptyList();
    }
    
    @Override
    public String getDotNetName() 
    {
        return clrType.getDataTypeName();
    }
    
    @Override
    public String getGenericTypeName() 
    {
        return null;
    }
    
    @Override
    public IDataType getInnerTypeName()
    {
        return null;
    }
    
    @Override
    public IDataType getOuterTypeName()
    {
        return null;
    }

    @Override
    public List<IDataType> getTypeArguments()
    {
        return Collections.<IDataType> emptyList();
    }
    

    @Override
    public boolean hasChildren()
    {
        return false;
    }

    @Override
    public boolean isInnerTypeName()
    {
        return false;
    }
    

    @Override
    public IDataType getScalarTypeName()
    {
        // A scalar type is its own scalar form.
        return this;
    }
    
    @Override
    public Object getDefaultValue()
    {
        return defaultValue;
    }
}
