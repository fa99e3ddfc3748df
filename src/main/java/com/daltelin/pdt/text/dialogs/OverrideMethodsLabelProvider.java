/*
 * Gives icons and text for every node of the override members tree by checking the element's type.
 * Type nodes delegate to a class label provider on the wrapped type. Member references and bare
 * method infos delegate to a member label provider. The three group nodes get fixed icons and the
 * fixed titles Methods, Properties and Events. The class owns both delegate providers and disposes
 * them when it is disposed.
 */
package com.daltelin.pdt.text.dialogs;

import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.pdt.text.SharedImages;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class OverrideMethodsLabelProvider extends LabelProvider implements ILabelProvider {
	
	private ILabelProvider classLabelProvider = new ClassLabelProvider();
	private ILabelProvider memberLabelProvider = new MemberLabelProvider();
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
		if(element instanceof OverrideMembersTypeReference) {
			OverrideMembersTypeReference ref = (OverrideMembersTypeReference) element;
			return classLabelProvider.getImage(ref.getProvider());
		}
		else if(element instanceof IMethodInfo) {
			return memberLabelProvider.getImage(element);
		}
		else if(element instanceof OverrideMemberReference) {
			OverrideMemberReference ref = (OverrideMemberReference) element;
			// Passes the wrapped metadata to the delegate, not the reference itself.
			return memberLabelProvider.getImage(ref.getMember());	
		}
		else if(element instanceof OverrideMethodsTypeReference) {
			return SharedImages.IMAGE_METHOD_TREE;
		}
		else if(element instanceof OverridePropertiesTypeReference) {
			return SharedImages.IMAGE_PROPERTY_TREE;
		}
		else if(element instanceof OverrideEventsTypeReference) {
			return SharedImages.IMAGE_EVENT_TREE;
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		if(element instanceof OverrideMembersTypeReference) {
			OverrideMembersTypeReference ref = (OverrideMembersTypeReference) element;
			return classLabelProvider.getText(ref.getProvider());
		}
		else if(element instanceof IMethodInfo) {
			return memberLabelProvider.getText(element);
		}
		else if(element instanceof OverrideMemberReference) {
			OverrideMemberReference ref = (OverrideMemberReference) element;
			return memberLabelProvider.getText(ref.getMember());	
		}
		else if(element instanceof OverridePropertiesTypeReference) {
			return "Properties";
		}
		else if(element instanceof OverrideEventsTypeReference) {
			return "Events";
		}
		else if(element instanceof OverrideMethodsTypeReference) {
			return "Methods";
		}
		
		// Unknown elements get null text, just as getImage returns null for them.
		return null;
	}
	
	public void dispose() {
		// Each delegate is disposed and then cleared, so repeated dispose calls do nothing
		// further.
		if (classLabelProvider != null) {
			classLabelProvider.dispose();
			classLabelProvider = null;
		}
		if (memberLabelProvider != null) {
			memberLabelProvider.dispose();
			memberLabelProvider = null;
		}
	}

}
