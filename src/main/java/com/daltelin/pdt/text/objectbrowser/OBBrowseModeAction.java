/*
 * Defines a JFace action whose run method does nothing when invoked.
 */
package com.daltelin.pdt.text.objectbrowser;

import org.eclipse.jface.action.Action;

public class OBBrowseModeAction extends Action {
	
	@Override
	public void run(){
	}

}
