/*
 * Extends method metadata with event flags: whether the event is a signature, whether it is
 * declared as a delegate, and the delegate's data type. Display text comes in three forms.
 * toString lists only parameter types, getLabel adds the return type and container, and
 * getFullDescription adds a return or constructor sentence. A delegate event shows its delegate
 * type instead. equals compares access mode and name, then either delegate types or parameter
 * arrays, chosen only by this event's own isDelegate flag.
 */
package com.daltelin.core.metadata.impl;

import com.google.gson.annotations.Expose;
import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

/**
 * This 4GL event stores data elements about an event that associated with a 4GL element.
 */
public class EventInfo extends MethodInfo implements IEventInfo {
	private static final long serialVersionUID = 1L;
	
	@Expose(serialize = true, deserialize = true )
	private boolean        isSignature      = false;
    @Expose(serialize = true, deserialize = true )
	private boolean        isDelegate       = false;
    /**
     * Read only when isDelegate is true. getLabel, getFullDescription and equals dereference it in
     * that case, so setDelegate(true) needs a non-null type set as well.
     */
    @Expose(serialize = true, deserialize = true )
    private IDataType      delegateDataType = null;
    
	public  boolean isSignature() {
		return isSignature;
	}

	public void setSignature(boolean isSignature) {
		this.isSignature = isSignature;
	}

	public boolean isDelegate() {
		return isDelegate;
	}

	public void setDelegate(boolean isDelegate) {
		this.isDelegate = isDelegate;
	}

	public IDataType getDelegateDataType() {
		return delegateDataType;
	}

	public void setDelegateDataType(IDataType delegateDataType) {
		this.delegateDataType = delegateDataType;
	}

	public EventInfo(ICodeElementInfo parentCodeElementInfo) {
		super( parentCodeElementInfo );
	}
	
    /**
     * Separators depend on an identity check against params[0]. For example, two parameters give
     * the name, " (", both ABL type names joined by ", " and then ")". With no parameters only the
     * name is returned.
     */
    public String toString() {
        StringBuilder buffer = new StringBuilder();
        buffer.append( getName() );
        IParameterInfo[] params = getParameters();
        if (params.length > 0) {
            buffer.append( " (" );
            for (IParameterInfo param : params) {
                if (param != params[0]) {
                    buffer.append( ", " );
                }
                buffer.append(param.getDataType().getABLName(true));
            }
            buffer.append( ")" );
        }
        
        return buffer.toString();
    }

	/**
	 * For a non-delegate, fillParameterString appends the parenthesised parameter list. Then come
	 * a space, the return type name with its extent suffix, " - " and the container's full name.
	 * This path needs a non-null return type and code container.
	 */
	protected String getLabel() {
		StringBuilder buffer = new StringBuilder(getName());
		String label = "";
		if (isDelegate()) {
			label = getName() + " - " + getDelegateDataType().getABLName(true);
		} else {
		    fillParameterString(buffer);
			StringBuilder labelBuffer = new StringBuilder(buffer);
			labelBuffer.append(' ');
			labelBuffer.append(getReturnType().getDataType().getABLName(true));
			labelBuffer.append(DataTypes.getExtentString(getReturnType().getExtent()));
			labelBuffer.append(" - ");
			labelBuffer.append(getCodeContainer().getFullName());
			label = labelBuffer.toString();
		}
		return label;
	}
	
	/**
	 * The second line appears only when a return element with a data type exists. Constructors
	 * with a container get the "Creates a new instace of" sentence. Others get "Returns", with
	 * "array " added when the extent is non-zero.
	 */
	protected String getFullDescription() {
        StringBuilder buffer = new StringBuilder(getName());
        if (isDelegate()) {
    		buffer.append(" - " + getDelegateDataType().getABLName(true));
    	} else {
            buffer.append("(");
            CodeInfoUtil.fillArrayString(buffer, getParameters());
            buffer.append(")");
            buffer.append(" - ");
            buffer.append(getCodeContainer().getFullName());
            if ((getReturnType() != null) && (getReturnType().getDataType() != null)) {
                buffer.append("\n");
                if ((isConstructor()) && (getCodeContainer() != null)) {
                    buffer.append("Creates a new instace of ");
                    buffer.append(getCodeContainer().getName());
                }
                else {
                    buffer.append("Returns ");
                    buffer.append((getReturnType().getExtent() != 0) ? "array " : "");
                    buffer.append(getReturnType().getDataType().getABLName(true));
                    buffer.append(DataTypes.getExtentString(getReturnType().getExtent()));
                    buffer.append(" ");
                    buffer.append(" value.");
            	}
            }
       	}
        return buffer.toString();
    }

	public int getType() {
		return 29;
	}

	/**
	 * Access mode and name must match first. A delegate equals only another delegate whose
	 * delegate type is equal. A non-delegate compares parameter arrays element by element, in
	 * order.
	 */
	public boolean equals(Object otherObject) {
		if (otherObject == null) {
			return false;
		}
		if (otherObject == this) {
			return true;
		}
		if (!(otherObject instanceof IEventInfo)) {
			return false;
		}
		IEventInfo otherEvent = (IEventInfo) otherObject;
		if (getAccessMode() != otherEvent.getAccessMode()) {
			return false;
		}
		if (!CorePdtUtil.equivalentABLIdentifier(getName(), otherEvent.getName())) {
			return false;
		}
		if (isDelegate) {
			if (otherEvent.isDelegate()) {
				if (delegateDataType.equals(otherEvent.getDelegateDataType())) {
					return true;
				} else {
					return false;
				}
			} else {
				return false;
			}
		} else {
			IParameterInfo[] otherParams = otherEvent.getParameters();
			IParameterInfo[] parameters = getParameters();
			if (parameters == null) {
				if (otherParams.length == 0) {
					return true;
				} else {
					return false;
				}
			} else {
				return Arrays.equals(parameters, otherParams);
			}
		}
	}
}
