/*
 * Opens the service interface definition wizard for callable declarations selected in the outline.
 * checkEnabling keeps the action enabled only when the selection is non-empty and made wholly of
 * callable declarations that are neither PRIVATE nor prototypes, and, for a class file, only when
 * its parsed type declaration is not an interface. run then passes DefineServiceInterfaceWizard a
 * selection holding the editor's resource first, followed by the selected outline elements.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.actions.OEOutlineAction;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.annotations.AnnotationUtil;
import com.daltelin.pdt.text.annotations.service.DefineServiceInterfaceWizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.part.FileEditorInput;

/**
 * Class that creates an ESB service interface wizard
 * 
 */
public class OutlineESBAction extends OEOutlineAction
{

	private static final String ACTION_TEXT = "Define Service Interface..."; //$NON-NLS-1$
	public static final String ADD_ESB_ANNOTATIONID = "com.daltelin.pdt.textaddesbannotation"; ////$NON-NLS-1$

	public OutlineESBAction(IOESourceEditorActionsDataProvider oeTextEditor)
	{
		super(oeTextEditor);
	}

	@Override
	public String getId()
	{
		return ADD_ESB_ANNOTATIONID; // $NON-NLS-1$
	}

	@Override
	public String getText()
	{
		return ACTION_TEXT;
	}

	@Override
	public boolean checkEnabling()
	{
		boolean flag = super.checkEnabling();
		if (flag)
		{
			IEditorInput editorInput = getEditor().getTextEditor().getEditorInput();
			// Built from the input's name only, and used just for the class-file test below.
			IPath path = new Path(editorInput.getName());

			IASTNode[] nodes = getASTNodes();
			// An empty selection disables the action; the loop below has nothing that could enable
			// it again.
			if (nodes.length == 0)
			{
				flag = false;
			}

			// Only callable declarations that are neither prototypes nor of access modifier PRIVATE
			// keep the action enabled; any include reference or other node type disables it.
			for (IASTNode node : nodes)
			{
				if (node instanceof CallableDeclaration)
				{
					CallableDeclaration declaration = (CallableDeclaration) node;
					if (declaration.getAccessModifier() == ProgressParserTokenTypes.PRIVATE || declaration.isPrototype())
					{
						flag = false;
						break;
					}
				}
				else if (node instanceof IncludeReference)
				{
					flag = false;
					break;
				}
				else
				{
					flag = false;
					break;
				}
			}
			
			// For class files the result comes from the parsed compilation unit alone: true only
			// for a type declaration that is not an interface, false for a non-file input, a unit
			// that can't be obtained, or one without a type declaration.
			if (flag && OEProjectUtil.isClass(path))
			{
				if (editorInput != null && editorInput instanceof FileEditorInput)
				{
					IFile file = ((FileEditorInput) editorInput).getFile();
					ICompilationUnit compilationUnit = AnnotationUtil.getCompilationUnit(file, new NullProgressMonitor());
					if (compilationUnit != null)
					{
						TypeDeclaration typeDeclaration = compilationUnit.getTypeDeclaration();
						if (typeDeclaration != null)
							return !typeDeclaration.isInterface();
					}
				}
				
				return false;
			}

			return flag;
		}

		return flag;
	}

	@Override
	public void run()
	{
		IASTNode[] nodes = getASTNodes();
		// The wizard is built only for a non-empty selection and opened in a dialog on the
		// editor's shell.
		if (nodes != null && nodes.length > 0)
		{
			DefineServiceInterfaceWizard wizard = new DefineServiceInterfaceWizard();
			wizard.setSelection(createSelection());
			WizardDialog dialog = new WizardDialog(getEditor().getShell(), wizard);
			dialog.open();
		}
	}

	private ISelection createSelection()
	{
		IResource resource = getEditor().getResource();
		if (resource != null)
		{
			ISelection selection = getSelection();
			if (selection instanceof StructuredSelection)
			{
				StructuredSelection structuredSelection = (StructuredSelection) selection;
				List<Object> objects = new ArrayList<Object>(structuredSelection.toList());
				// The selection's elements are copied into a new list and the resource is put at
				// index 0; without a resource or a structured selection an empty selection is
				// returned.
				objects.add(0, resource);
				return new StructuredSelection(objects);
			}
		}
		return new StructuredSelection();
	}

}
