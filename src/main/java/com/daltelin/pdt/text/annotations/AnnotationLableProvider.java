/*
 * Gives the annotation resource tree an icon, a label and a colour for each element: workspace
 * files, parsed AST callables and CallableNodeInfo entries. Files show their project-relative path
 * and an icon chosen by extension. Callables show an icon by kind and their name; when they come
 * from an include file, the include file's name is added in braces and the text is dark gray.
 * Listener methods keep nothing, and the images and system colours handed out are not created
 * here, so dispose has nothing to release.
 */
package com.daltelin.pdt.text.annotations;

import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.text.SharedImages;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.viewers.IColorProvider;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

public class AnnotationLableProvider implements ILabelProvider,IColorProvider{

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
	 */
	public Image getImage(Object element) {
		if (element instanceof IFile)
		{
			IFile file=(IFile)element;
			// The null extension is guarded before lowercasing, so files without an extension fall
			// through to the blank icon and upper-case extensions still match.
			String extension=file.getFileExtension()==null ? null : file.getFileExtension().toLowerCase();
			if ("p".equals(extension))
				return SharedImages.IMAGE_PROCED_FILE;
			if ("i".equals(extension))
				return SharedImages.IMAGE_INCLUDE_FILE;
			if ("cls".equals(extension))
				return SharedImages.IMAGE_CLASS_FILE;
			if ("w".equals(extension))
				return SharedImages.IMAGE_FORM_FILE;
			else
				return SharedImages.IMAGE_BLANK_FILE;			
		}
		else if (element instanceof CallableNodeInfo && CallableNodeInfo.NodeType.FUNC == ((CallableNodeInfo) element).getNodeType() ||
				element instanceof FunctionDeclaration)
		{
			// Reached for a CallableNodeInfo of kind FUNC or for a FunctionDeclaration; && binds
			// tighter than ||, so the instanceof test guards only the cast.
			return SharedImages.IMAGE_FUNCTION;
		}
		else if (element instanceof CallableNodeInfo && CallableNodeInfo.NodeType.PROC == ((CallableNodeInfo) element).getNodeType() ||
				element instanceof ProcedureDeclaration)
		{
			return SharedImages.IMAGE_PROCEDURE;
		}
		else if (element instanceof CallableNodeInfo && CallableNodeInfo.NodeType.METHOD == ((CallableNodeInfo) element).getNodeType() ||
				element instanceof MethodDeclaration)
		{
			return SharedImages.IMAGE_METHOD;
		}
		
		// Other element types get no icon.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
	 */
	public String getText(Object element) {
		// The path is relative to the project and uses the platform's separator.
		if (element instanceof IFile)
			return ((IFile)element).getProjectRelativePath().toOSString();
		else if (element instanceof CallableNodeInfo)
		{
			CallableNodeInfo node=(CallableNodeInfo)element;
			if (node.getIncludeFileName()!=null)
			{
				String filePath=node.getIncludeFileName();
				// Only the last path segment is shown: name calc with include file /src/inc/util.i
				// gives calc{util.i}.
				return node.getName()+"{"+new File(filePath).getName()+"}";
			}
			else 
				return node.getName();
		}
		else if (element instanceof IASTNode)
		{
			IASTNode node=(IASTNode)element;
			// AST nodes take the include file from their include token; without a token, only the
			// name is shown.
			if (node.getIncludeToken()!=null)
			{
				String filePath=node.getIncludeToken().getFileName();
				return node.getName()+"{"+new File(filePath).getName()+"}";
			}
			else 
				return node.getName();
		}
			
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void addListener(ILabelProviderListener listener) {
		// Dummy implementation
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
	 */
	public void dispose() {
		// Dummy implementation
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	public boolean isLabelProperty(Object element, String property) {
		// No property change ever needs a relabel.
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
	 */
	public void removeListener(ILabelProviderListener listener) {
	}

	/**
	 * If this function or method is defined in include file, then change the color its text.
	 */
	public Color getForeground(Object element) {
		if (element instanceof IASTNode)
		{
			IASTNode node=(IASTNode)element;
			if (node.getIncludeToken()!=null)
					return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
		}
		else if (element instanceof CallableNodeInfo)
		{
			CallableNodeInfo node=(CallableNodeInfo)element;
			if (node.getIncludeFileName()!=null)
				return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
		}
		
		// Null leaves the tree's default foreground.
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IColorProvider#getBackground(java.lang.Object)
	 */
	public Color getBackground(Object element) {
		return null;
	}

}
