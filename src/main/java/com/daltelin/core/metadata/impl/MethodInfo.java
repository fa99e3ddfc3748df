/*
 * Models a method or constructor of a code container: its parameters, a return value, and
 * constructor, override, overload and implicit flags on top of the MemberInfo modifiers. A builder
 * fills it through the setters, with setReturnType creating the ReturnValueInfo child. After that,
 * getDescription assembles a short label and a multi-line description, both of which find the
 * enclosing container through getCodeContainer. accept walks the return value and then the
 * parameters, and equals and hashCode identify a method by its access mode, name and parameter
 * list.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IReturnValueInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

import org.eclipse.core.runtime.Assert;

/**
 * A method.
 */
@SuppressWarnings({"restriction", "unchecked"})
public class MethodInfo extends MemberInfo implements IMethodInfo
{

    private static final long serialVersionUID = 1L;

    /**
     * Flag indicating whether this is a constructor.
     */
    @Expose(serialize = true, deserialize = true)
    private boolean isConstructor = false;

    /**
     * The parameters on this method.
     */
    @Expose(serialize = true, deserialize = true)
    private IParameterInfo[] parameters = null;

    /**
     * The return value of this method.
     */
    @Expose(serialize = true, deserialize = true)
    private IReturnValueInfo returnValue = null;
    
    /**
     * The override state of the method
     */
    @Expose(serialize = true, deserialize = true)
    private boolean isOverridden = false;

    /**
     * The overloaded state of the method
     */
    @Expose(serialize = true, deserialize = true)
    private boolean isOverload;

    @Expose(serialize = true, deserialize = true)
    private boolean implicitMember = false;
    
    /**
     * Constructor.
     */
    public MethodInfo(ICodeElementInfo parentCodeElementInfo)
    {
        super(parentCodeElementInfo);
    }

    /**
     * @see com.daltelin.core.metadata.IMethodInfo#getParameters()
     */
    public IParameterInfo[] getParameters()
    {
        // Both null and a zero-length array come back as the shared
        // CodeInfoUtil.EMPTY_PARAMETERINFOS constant.
        return this.parameters == null || this.parameters.length == 0
                ? CodeInfoUtil.EMPTY_PARAMETERINFOS
                : (IParameterInfo[]) CorePdtUtil.cloneArray(this.parameters);

    }

    /**
     * @see com.daltelin.core.metadata.IMethodInfo#isConstructor()
     */
    public boolean isConstructor()
    {
        return this.isConstructor;
    }

    /**
     * @see com.daltelin.core.metadata.IMethodInfo#isOverride()
     */
    public boolean isOverride()
    {
        return isOverridden;
    }

    /**
     * @see com.daltelin.core.metadata.IMethodInfo#isOverload()
     */
    public boolean isOverload()
    {
        return isOverload;
    }

    /**
     * @see com.daltelin.core.metadata.IMethodInfo#isImplicit()
     */
    public boolean isImplicit()
    {
        return implicitMember;
    }

    /**
     * Set the constructor flag.
     *
     *@param isConstructor flag to set.
     */
    public void setConstructor(boolean isConstructor)
    {
        this.isConstructor = isConstructor;
    }

    /**
     * Set the parameters on this method. The provided array
     * is copied.
     *
     *@param parameters the parameters to set, cannot be <code>null</code>.
     */
    public void setParameters(IParameterInfo[] parameters)
    {
        // Null is rejected by Eclipse's Assert. To clear the parameters, pass an empty array,
        // which getParameters then reports as the shared empty constant.
        Assert.isNotNull(parameters);
        this.parameters = (IParameterInfo[]) CorePdtUtil.cloneArray(parameters);

    }

    public void setReturnType(IDataType returnType, int extent)
    {
        // A null return type defaults to DataTypes.VOID, so the return value always carries a data
        // type. Each call replaces the previous ReturnValueInfo with a new one whose parent is
        // this method.
        IDataType dataType = DataTypes.VOID;
        if (returnType != null)
        {
            dataType = returnType;
        }
        this.returnValue = new ReturnValueInfo(this, dataType, extent);
        
    }

    public void setOverride(boolean isOverridden)
    {
        this.isOverridden = isOverridden;
    }

    public void setOverloaded(boolean isOverload)
    {
        this.isOverload = isOverload;
    }

    public void setImplicit(boolean implicit){
        this.implicitMember = implicit;
    }

    /**
     * @see com.daltelin.core.metadata.IMethodInfo#getReturnType()
     */
    public IReturnValueInfo getReturnType()
    {
        return this.returnValue;
    }

    public int getType()
    {
        // element type code of a method
        return 8;
    }

    /**
     * @see com.daltelin.core.metadata.ICodeElementInfo#getDescription()
     */
    public IElementDescriptor getDescription()
    {
        String label = getLabel();
        String fullDescription = getFullDescription();

        IElementDescriptor elementDescriptor = new ElementDescriptor(label, fullDescription);
        return elementDescriptor;
    }

    /**
     * Get label for this method.
     *
     *@return the label, cannot be <code>null</code>.
     */
    protected String getLabel()
    {
        // Builds the name, the parameter list, the return type with its extent suffix, then the
        // container. For a method foo with one parameter returning CHARACTER inside a class, this
        // gives foo, the parenthesized parameter label, a space, CHARACTER plus the extent suffix,
        // then - and the display type name from OOABLUtil. Containers that are not types
        // contribute their full name instead, and getCodeContainer must find a container because
        // its result is used without a null test.
        StringBuilder labelBuffer = new StringBuilder(getName());
        fillParameterString(labelBuffer);

        labelBuffer.append(' ');

        IDataType dataType = this.returnValue.getDataType();
        String dataTypeString = dataType.getABLName(true);
        labelBuffer.append(dataTypeString).append(DataTypes.getExtentString(this.returnValue.getExtent()));

        labelBuffer.append(" - ");
        ICodeContainerInfo codeContainer = getCodeContainer();
        if (codeContainer instanceof ITypeInfo)
        {
            labelBuffer.append(OOABLUtil.getDisplayTypeName(codeContainer.getName()));
        }
        else
        {
            labelBuffer.append(codeContainer.getFullName());
        }
        return labelBuffer.toString();
    }

    protected String getFullDescription()
    {
        StringBuilder buffer = new StringBuilder(getName());
        buffer.append("(");

        // Parameters are rendered here through CodeInfoUtil.fillArrayString, not
        // fillParameterString, so this text can differ from the label's parameter list.
        CodeInfoUtil.fillArrayString(buffer, this.parameters);

        buffer.append(")");

        IDataType dataType = this.returnValue.getDataType();
        String dataTypeString = dataType.getABLName(true);
        ICodeContainerInfo codeContainer = getCodeContainer();

        buffer.append(" - ").append(codeContainer.getFullName());

        if (this.returnValue != null && dataType != null)
        {
            buffer.append("\n");
            // Constructors describe the instance they create instead of a return value. Any other
            // method says Returns, with array inserted when the extent is non-zero; for example,
            // extent 3 on INTEGER gives Returns array INTEGER followed by the extent suffix.
            if (isConstructor() && (codeContainer != null))
            {
                buffer.append("Creates a new instace of ").append(codeContainer.getName());
            }
            else
            {
                buffer.append("Returns ");
                buffer.append(this.returnValue.getExtent() != 0 ? "array " : "");
                buffer.append(dataTypeString).append(DataTypes.getExtentString(this.returnValue.getExtent()));
                buffer.append(" ").append(" value.");
            }
        }
        String fullDescription = buffer.toString();
        return fullDescription;

    }

    /**
     * @see com.daltelin.core.metadata.ICodeElementInfo#accept(IOpenEdgeElementVisitor)
     */
    public void accept(IOpenEdgeElementVisitor visitor)
    {
        if (visitor.isDone())
        {
            return;
        }
        // If visit returns false, the return value and parameters are skipped. The return value is
        // visited first, and isDone is checked again before each parameter so the walk can stop
        // early.
        boolean visitChildren = visitor.visit(this);
        if (visitChildren && !visitor.isDone())
        {
            IReturnValueInfo returnValue = getReturnType();
            if (returnValue != null)
            {
                returnValue.accept(visitor);
            }
            if (this.parameters == null)
            {
                return;
            }
            for (IParameterInfo param : this.parameters)
            {
                if (visitor.isDone())
                {
                    break;
                }
                param.accept(visitor);
            }
        }
    }

    /**
     * @see java.lang.Object#equals(Object)
     */
    public boolean equals(Object otherObject)
    {
        if (otherObject == null)
        {
            return false;
        }
        if (otherObject == this)
        {
            return true;
        }

        if (!(otherObject instanceof IMethodInfo))
        {
            return false;
        }
        IMethodInfo otherMethod = (IMethodInfo) otherObject;

        // Access modes are compared by reference. After that, the names must be ABL-equivalent and
        // the parameter arrays must be equal element by element in order; the return type and the
        // static, constructor and other flags are not compared.
        if (getAccessMode() != otherMethod.getAccessMode())
        {
            return false;
        }

        if (!CorePdtUtil.equivalentABLIdentifier(getName(), otherMethod.getName()))
        {
            return false;
        }

        IParameterInfo[] otherParams = otherMethod.getParameters();
        // With no stored parameters, this method equals another only when that one reports an
        // empty parameter list. A stored empty array goes to Arrays.equals and gives the same
        // answer.
        if (this.parameters == null)
        {
            if (otherParams.length == 0)
            {
                return true;
            }
            return false;
        }

        return Arrays.equals(this.parameters, otherParams);
    }

    /**
     * @see java.lang.Object#hashCode()
     */
    public int hashCode()
    {
        // Requires an access mode, since getMode is called on it. The hash is 17 times the mode,
        // plus the normalized name's hash, plus the sum of the parameter hashes; mode 2, name hash
        // 100 and parameter hashes 3 and 4 give 34 + 100 + 7 = 141.
        int hash = getAccessMode().getMode() * 17;
        hash += CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
        if (this.parameters != null)
        {
            for (IParameterInfo param : this.parameters)
            {
                hash += param.hashCode();
            }
        }
        return hash;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        StringBuilder buffer = new StringBuilder();
        // The separator is appended either way, so a non-static method's text begins with a space.
        // For example, a constructor Foo yields that space, the access mode, CONSTRUCTOR Foo and
        // the parameter list.
        buffer.append(isStatic() ? "STATIC" : "");
        buffer.append(" ");
        buffer.append(getAccessMode());
        buffer.append(" ");
        buffer.append(this.isConstructor ? "CONSTRUCTOR" : "METHOD");
        buffer.append(" ");
        buffer.append(getName());

        fillParameterString(buffer);

        return buffer.toString();
    }

    /**
     * Appends the parenthesized parameter list to the buffer.
     */
    protected void fillParameterString(StringBuilder buffer)
    {
        buffer.append("(");

        if (this.parameters != null)
        {
            for (int i = 0; i < this.parameters.length; i++)
            {
                if (i > 0)
                {
                    buffer.append(", ");
                }
                IParameterInfo param = this.parameters[i];

                // Each parameter uses its descriptor label if it has one, and otherwise its data
                // type's ABL name. With neither, nothing is written but the comma separator still
                // is, so two such parameters give (, ).
                IElementDescriptor paramDescriptor = param.getDescription();
                if (paramDescriptor != null)
                {
                    buffer.append(paramDescriptor.getLabel());
                }
                else
                {
                    if (param.getDataType() != null)
                    {
                        buffer.append(param.getDataType().getABLName(true));
                    }
                }
            }
        }
        buffer.append(")");
    }
}
