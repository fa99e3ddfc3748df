/*
 * Eclipse view that fills its area with a HelpBrowser; afterwards the browser is reached through
 * HelpBrowser's static methods, and dispose only clears the reference.
 */
package com.daltelin.pdt.text.help;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.part.ViewPart;

public class OEHelpView
extends ViewPart {

	public static final String	VIEW_ID	= "com.daltelin.pdt.text.help.HelpView";

	private HelpBrowser	 instance	= null;

	/**
	 * The constructor.
	 */
	public OEHelpView(){
	}

	public void createPartControl(Composite frame){
		instance = new HelpBrowser(frame);
	}

	public void setFocus(){
	}
	
	@Override
	public void dispose() {
		instance = null;
		super.dispose();
	}

}
