package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.help.OEWord;

import org.eclipse.core.runtime.IPath;

/**
 * This specialized interface is used by OE model elements when they manipulate documents. It exposes:<ul>
 * <li>an OE word store
 * <li>an {@link OEProject}
 * <li>a {@link IPath} locating the document
 * </ul>
 */
public interface IABLContext extends IASTContext {

	/**
	 * @return the wordstore attached to the document
	 */
	OEWord 					getWordStore();

	/**
	 * @return the location of the document
	 */
	IPath 					getLocation();
	
	/**
	 * @return the open edge project
	 */
	OEProject	  			getOEProject();
}
