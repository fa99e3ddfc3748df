/*
 * Groups one type's members under a single member group as a tree node. Equality and hash use only
 * the group, not the type, so a list of one type's nodes can skip duplicates with contains.
 */
package com.daltelin.pdt.text.objectbrowser;

import com.daltelin.core.ooabl.model.IMemberInfo;
import com.daltelin.core.otm.OBTypeInfo;

public class OBMemberNode {
	private IMemberInfo.Group memberGroup;
	private OBTypeInfo typeInfo;
	
	public OBMemberNode(IMemberInfo.Group group, OBTypeInfo info) {
		memberGroup = group;
		typeInfo = info;
	}
	public IMemberInfo.Group getMemberGroup() {
		return memberGroup;
	}
	public OBTypeInfo getTypeInfo() {
		return typeInfo;
	}
	
	public boolean equals(Object arg0) {
		if (arg0 instanceof OBMemberNode) {
			return memberGroup.equals(((OBMemberNode)arg0).getMemberGroup());
		}
		else
			return false;
	}
	public int hashCode() {
		return memberGroup.hashCode();
	}
}
