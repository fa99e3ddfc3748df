package com.daltelin.pdt.text.perspective;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.PlatformUI;

/**
 * The Class PerspectivePropertyTester gets the active perspective in the Eclipse IDE and validate whether the active perspective is 
 * OpenEdge perspective or not.
 */

public class PerspectivePropertyTester extends PropertyTester {
	
	/** Property */
	protected static final String IS_OPENEDGE_PERSPECTIVE= "isOpenEdgePerspective";//$NON-NLS-1$
	
	/** VE Perspective */
	protected static final String VE_PERSPECTIVE = "com.daltelin.pdt.ve.veperspective";//$NON-NLS-1$
	
	/** Progress Perspective */
	protected static final String PROGRESS_PERSPECTIVE = "com.daltelin.pdt.text.ProgressPerspective";//$NON-NLS-1$
	
	/** App Server Perspective */
	protected static final String APPSERVER_PERSPECTIVE = "com.daltelin.pdt.server.appserverperspective";//$NON-NLS-1$

	/** OE Studio Perspective */
	protected static final String OESTUDIO_PERSPECTIVE = "com.daltelin.pdt.oestudio.OEStudioPerspective";//$NON-NLS-1$

	/** ABLUnit Perspective */
	protected static final String ABLUNIT_PERSPECTIVE = "com.galletro.openedge.pdt.ablunit.ABLUnitPerspective";//$NON-NLS-1$

	/**
	 * Validate OpenEdge Perspective Active
	 * 
	 * @param expectedValue
	 *            the expected value
	 * @param args
	 *            perspective id prefixes to match; if given, they replace the property check
	 * @param property
	 *            the property
	 * @param receiver
	 *            the receiver
	 * 
	 * @return true, if the active perspective matches
	 */
	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		// Assumes an active window, page and perspective; when one is missing, this chain throws
		// instead of returning false.
		IPerspectiveDescriptor perspective = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective();
		String perspectiveId = perspective.getId();
		
		// Non-empty args replace the property check entirely: the result is true only if the
		// perspective id starts with one of the String args.
		if(args.length !=0){
			for (int i =0;i<args.length;i++){
				if ((args[i]instanceof String) && (perspectiveId.startsWith((String)args[i]))){
					return true;
				}
			}
			return false;
		}
		
				
	   // Prefix matching also accepts perspective ids that extend one of these known ids. Any
	   // other property name yields false.
	   if(property.equals(IS_OPENEDGE_PERSPECTIVE)){
		  if (perspectiveId.startsWith(VE_PERSPECTIVE)){
			  return true;
		  }
		  if (perspectiveId.startsWith(PROGRESS_PERSPECTIVE)){
			  return true;
		  }
		  if (perspectiveId.startsWith(APPSERVER_PERSPECTIVE)){
			  return true;
		  }
		  if (perspectiveId.startsWith(OESTUDIO_PERSPECTIVE)){
			  return true;
		  }
		  if (perspectiveId.startsWith(ABLUNIT_PERSPECTIVE)){
			  return true;
		  }
		}
		
		return false;
		
   }

}
