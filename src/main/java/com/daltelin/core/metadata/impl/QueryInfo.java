/*
 * Describes a query member by its name, access mode and the buffer references it reads, and serves
 * them to visitors, equality checks and display text. Buffers are set once through
 * setBufferReferenceInfo and read back through getBuffers, which every method here uses except
 * hashCode, which reads the field directly. accept visits the query first and then each buffer,
 * and stops as soon as the visitor reports it is done.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IBufferReferenceInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IQueryInfo;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.util.Arrays;

/**
 * Implementation of {@link IQueryInfo }
 * 
 *
 */
public class QueryInfo extends MemberInfo implements IQueryInfo{

	private static final long serialVersionUID = 1L;
	private IBufferReferenceInfo[] bufferReferences;

	public QueryInfo(ICodeElementInfo parentCodeElementInfo) {
		super(parentCodeElementInfo);
	}

	@Override
	public IBufferReferenceInfo[] getBuffers() {
		return bufferReferences == null ? CodeInfoUtil.EMPTY_BUFFERREFERENCEINFOS : CorePdtUtil.cloneArray(bufferReferences);
	}

	public void setBufferReferenceInfo(IBufferReferenceInfo[] bufferReferenceInfo) {
		// A null or empty argument is ignored, so buffers set earlier can't be cleared through
		// this setter.
		if (bufferReferenceInfo != null && bufferReferenceInfo.length > 0) {
			bufferReferences = (IBufferReferenceInfo[]) CorePdtUtil.cloneArray(bufferReferenceInfo);
		}
	}
	
	@Override
	public int getType() {
		return 17;
	}

	@Override
	public void accept(IOpenEdgeElementVisitor visitor) {
		if (!visitor.isDone()) {
			// When visit returns false, the buffers are not descended into.
			if (visitor.visit(this)) {
				if (!visitor.isDone()) {
					final IBufferReferenceInfo[] bufferReferenceInfos = getBuffers();
					for (IBufferReferenceInfo info : bufferReferenceInfos) {
						if (visitor.isDone())
							return;
						info.accept(visitor);
					}
				}
			}
		}
	}

	@Override
	public IElementDescriptor getDescription() {
		return new ElementDescriptor(getName(), this.toString());
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof IQueryInfo)) {
			return false;
		}

		final IQueryInfo otherQuery = (IQueryInfo) obj;
		if (!CorePdtUtil.equivalentABLIdentifier(otherQuery.getName(), getName())) {
			return false;
		}

		if (getAccessMode() != otherQuery.getAccessMode()) {
			return false;
		}

		// Buffers must match element by element in the same order, so the same buffers in a
		// different order make two queries unequal.
		if (!Arrays.equals(getBuffers(), otherQuery.getBuffers())) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int hash = CorePdtUtil.normalizeABLIdentifier(getName()).hashCode();
		// Each unit of access mode adds 17, so mode 2 adds 34. Each buffer adds 13 times its own
		// hash, which keeps equal queries at equal hashes.
		hash += getAccessMode().getMode() * 17;
		if (bufferReferences != null) {
			for(IBufferReferenceInfo bufRef : bufferReferences) {
				hash += bufRef.hashCode() * 13;
			}
		}
		return hash;
	}

	@Override
	public String toString() {
		final StringBuilder buffer = new StringBuilder();
		buffer.append(getName());
		buffer.append(" for buffers (");
		CodeInfoUtil.fillArrayString(buffer, getBuffers());
		buffer.append(")");
		return buffer.toString();
	}
}
