/*
 * Declares one accessor through which an implementer exposes its IAVMOwner.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.core.runtime.IAVMOwner;

public abstract interface IAVMOwnerProvider 
{
    public abstract IAVMOwner getAVMOwner();
}
