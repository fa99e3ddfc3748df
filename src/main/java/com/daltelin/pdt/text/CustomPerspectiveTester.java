package com.daltelin.pdt.text;

import com.daltelin.pdt.core.OECommonServicesPlugin;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;

/**
 * This class activates buttons and menu items only when our custom perspective is active
 * 
 *
 */
public class CustomPerspectiveTester extends PropertyTester {

	/**
	 * Answers true only when the active page's perspective id starts with expectedValue, so one
	 * tester value can match a family of perspective ids sharing a prefix.
	 */
	public boolean test(Object receiver, String property, Object[] args,
			Object expectedValue) {
		// Given a property to be tested
		// and possibly arguments or expectedValues
		// return true/false to reflect the fact that the receiver
		// has the specified property
		
		IWorkbenchWindow window = OECommonServicesPlugin.getActiveWorkbenchWindow();
		// With no active window, page or perspective the test simply fails, so contributions stay
		// disabled instead of throwing.
		if (window == null) return false;
		IWorkbenchPage page = window.getActivePage();
		if (page == null) return false;
		IPerspectiveDescriptor perspective = page.getPerspective();
		if (perspective == null) return false;
		String id = perspective.getId();
		// expectedValue must be non-null; toString() on a null expected value throws.
		if (id != null && id.startsWith(expectedValue.toString())) return true;
		return false;

	}

}
