/*
 * Labels type matches with their full name and an interface or class icon; any other element falls
 * back to the base label provider.
 */
package com.daltelin.pdt.text.dialogs;

import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.otm.OTMUtil;
import com.daltelin.pdt.text.SharedImages;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class UsingTypeMatchLabelProvider extends LabelProvider {

	public UsingTypeMatchLabelProvider() {
		super();
	}

	public String getText(Object element) {
		if (element instanceof ITypeInfo)
		{
			ITypeInfo typeInfo = (ITypeInfo) element;
			// Generic types are parsed with the utility and shown as getABLName(true) followed by
			// "<>"; String.valueOf turns a null name into the text null.
			if (typeInfo.isGeneric()) {
				var oeTypename = OTMUtil.parseABLTypeName(typeInfo.getFullName());
				return new StringBuilder(String.valueOf(oeTypename.getABLName(true))).append("<>").toString();
			}
			else {
				return typeInfo.getFullName();
			}
		}
		return super.getText(element);
	}

	public Image getImage(Object element) {
		if (element instanceof ITypeInfo) {
			ITypeInfo typeInfo = (ITypeInfo) element;
			return (typeInfo.isInterface()) ? SharedImages.IMAGE_INTERFACE_ABL : SharedImages.IMAGE_CLASS_FILE;
		}
		return super.getImage(element);
	}

}
