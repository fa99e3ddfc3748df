/*
 * Holds a function's metadata: its parameters, whether it is a prototype declaration, and its
 * return-value element. setReturnType wraps a data type in a new ReturnValueInfo owned by this
 * function, using VOID for null, while setReturnValueInfo stores a ready-made element as is.
 * accept visits the function, then its return value, then each parameter, and respects the
 * visitor's done flag. Display text is built by getDescription, toString and the protected
 * fillParameterString, which subclasses can reuse.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IFunctionInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IReturnValueInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

/**
 * This 4GL element stores information about function.
 */
public class FunctionInfo extends MemberInfo implements IFunctionInfo {
    private static final long serialVersionUID = 1L;

    /**
     * Null until setParameterInfos runs; getParameters turns null into the shared empty constant.
     */
    @Expose(serialize = true, deserialize = true)
    private IParameterInfo[] parameters = null;
    @Expose(serialize = true, deserialize = true)
    private boolean          isProtoType = false;
    /**
     * Stays null when no return type was set; equals, hashCode, toString and accept all handle
     * that case.
     */
    @Expose(serialize = true, deserialize = true)
    private IReturnValueInfo returnValueInfo = null;

	public FunctionInfo( ICodeElementInfo parentCodeElementInfo ) {
        super( parentCodeElementInfo );
    }

    public IParameterInfo[] getParameters() {
        return (parameters == null) 
            ? CodeInfoUtil.EMPTY_PARAMETERINFOS 
            : CorePdtUtil.cloneArray( parameters );
    }

    public boolean isProtoType() {
        return isProtoType;
    }

    public IReturnValueInfo getReturnType() {
    	return returnValueInfo;
    }

    public void setProtoType( boolean isProtoType ) {
        this.isProtoType = isProtoType;
    }

    /**
     * Unlike the DatasetInfo setters, there is no null assertion; the argument goes straight to
     * cloneArray.
     */
    public void setParameterInfos( IParameterInfo[] parameterInfos ) {
        parameters = CorePdtUtil.cloneArray( parameterInfos );
    }

    public void setReturnValueInfo( IReturnValueInfo returnValueInfo ) {
        this.returnValueInfo = returnValueInfo;
    }
    
    /**
     * Example: setReturnType(null) still creates a return element, with data type DataTypes.VOID,
     * so getReturnType is non-null after any call.
     */
    public void setReturnType(IDataType returnType) {
    	IDataType dataType = DataTypes.VOID;
    	if (returnType != null) {
    		dataType = returnType;
    	}
    	this.returnValueInfo = new ReturnValueInfo(this, dataType);
	}

	public int getType() {
        return 7;
    }

    /**
     * The return value is visited before the parameters. The parameter loop stops as soon as the
     * visitor is done, and a false visit result skips both.
     */
    public void accept( IOpenEdgeElementVisitor visitor ) {
        if (visitor.isDone()) {
            return;
        }
        boolean visitChildren = visitor.visit( this );
        if (visitChildren && !visitor.isDone()) {
            IReturnValueInfo returnValueInfo = getReturnType();
            if( returnValueInfo != null ) {
            	returnValueInfo.accept( visitor );
            }
        }
        
        if (visitChildren && !visitor.isDone()) {
            IParameterInfo[] parameterInfos = getParameters();
            for (IParameterInfo info : parameterInfos) {
                if (visitor.isDone()) {
                    break;
                }
                info.accept( visitor );
            }
        }
    }

    /**
     * The label is the name plus the parenthesised list from fillParameterString; the text is
     * toString, which can span two lines.
     */
    public IElementDescriptor getDescription() {
        StringBuilder buffer = new StringBuilder();
        buffer.append( getName() );
        fillParameterString( buffer );
        ElementDescriptor descriptor = new ElementDescriptor( buffer.toString(), toString() );
        return descriptor;
    }
    
    /**
     * Each parameter adds its descriptor label, or its ABL type name when it has no descriptor, or
     * nothing when it has neither; the comma is written regardless. Two parameters give "(a, b)",
     * and none gives "()".
     */
    protected void fillParameterString(StringBuilder buffer) {
    	 buffer.append( "(" );
         if (parameters != null) {
             for (int i = 0; i < parameters.length; i++) {
                 if (i > 0) {
                     buffer.append( ", " );
                 }
                 IParameterInfo param = parameters[i];
                 IElementDescriptor paramDescriptor = param.getDescription();
                 if (paramDescriptor != null) {
                     buffer.append( paramDescriptor.getLabel() );
                 } else if (param.getDataType() != null) {
                     buffer.append(param.getDataType().getABLName(true));
                     
                 }
             }
         }
         buffer.append( ")" );
    }

    /**
     * The prototype flag and name must match first. A null return element matches only another
     * null; otherwise ReturnValueInfo.equals decides. Parameters are then compared element by
     * element, in order.
     */
    public boolean equals( Object obj ) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (!(obj instanceof IFunctionInfo)) {
            return false;
        }
        IFunctionInfo otherFunction = (IFunctionInfo) obj;
        
        if (isProtoType() != otherFunction.isProtoType()) {
            return false;
        }
        if (!CorePdtUtil.equivalentABLIdentifier( getName(), otherFunction.getName() )) {
            return false;
        }
        
        //compare return types
        if (returnValueInfo == null) {
            if (otherFunction.getReturnType() != null) {
                return false;
            }
            //skip checking return types
        } else if (!returnValueInfo.equals( otherFunction.getReturnType() )) {
            return false;                    
        } 
        
        return Arrays.equals( getParameters(), otherFunction.getParameters() );
    }

    /**
     * Example: one parameter, prototype, with a return element gives the name hash + 17 ×
     * parameter hash + 31 + 37 × return hash, wrapping on int overflow.
     */
    public int hashCode() {
        int hash = CorePdtUtil.normalizeABLIdentifier( getName() ).hashCode();
        if (parameters != null) {
            for( IParameterInfo param : parameters ) {
                hash += (param.hashCode() * 17);
            }
        }
        if (isProtoType) {
            hash += 31;
        }
        if( returnValueInfo != null ) {
        	hash += (returnValueInfo.hashCode() * 37);
        }
        return hash;
    }

    /**
     * A return element adds a second line "returns … value", so the result can contain a newline.
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();

        buffer.append( getName() );
        buffer.append( "(" );
        CodeInfoUtil.fillArrayString(buffer, parameters);        
        buffer.append( ")" );
        if( returnValueInfo != null ) {
            buffer.append( "\n");
            buffer.append( "returns " );
            buffer.append( returnValueInfo.toString() );
            buffer.append( " value" );
        }
        return buffer.toString();
    }
}
