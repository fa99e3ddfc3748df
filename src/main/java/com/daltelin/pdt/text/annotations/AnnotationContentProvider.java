/*
 * Supplies a two-level tree for choosing what to annotate. The top level holds source files taken
 * from a List input, and each file expands into its non-private functions, its non-private
 * procedures and, unless built for ESB, its non-private methods. A file is parsed on first
 * expansion: it is loaded into a text file buffer, an AST is built with the project's context, and
 * the buffer is released. The resulting compilation unit is cached per file, so later calls and
 * getCompilationUnit reuse it until dispose clears the cache.
 */
package com.daltelin.pdt.text.annotations;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.IASTManager;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.editor.ProjectASTContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IFileEditorInput;

public class AnnotationContentProvider implements ITreeContentProvider {

	/** Map to store compilation unit created for the selected file */
	private final Map<IFile, ICompilationUnit> compilationUnitMap = new HashMap<IFile, ICompilationUnit>(8);
	/**
	 * Fixed at construction; the no-argument constructor passes false.
	 */
	private final boolean isESBAnnotation;
	
	public AnnotationContentProvider() {
		this(false);
	}
	
	public AnnotationContentProvider(boolean isESBAnnotation) {
		this.isESBAnnotation = isESBAnnotation;
	}

	public void dispose() {
		compilationUnitMap.clear();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
	}

	public Object[] getChildren(Object element) {
		List<IASTNode> elements = new ArrayList<IASTNode>();
		if (element instanceof IFile) {
			IFile file = (IFile) element;
			// A cached unit skips buffer loading and parsing, but it still goes through
			// computeBindings and the put below.
			ICompilationUnit unit = compilationUnitMap.get(file);
			
			if (unit==null) {
				ITextFileBuffer buffer = null;
				IPath fullPath = null;
				

				try {
					fullPath = file.getFullPath();
					// get text file buffer for this file (file not yet open)
					buffer = AnnotationUtil.getFileBuffer(fullPath);
				} catch (CoreException e1) {
					// Error creating file buffer for file
					OECommonServicesPlugin.log(e1, "com.daltelin.pdt.text");
				}

				// Reached when buffer creation failed and was logged above; the file then shows no
				// children.
				if (buffer==null)
					return new Object[0];

				OEProject oeproject = OEProject.getOEProject((IResource) element);

				// Stays null for resources outside an OE project, and the AST is then built
				// without a project context.
				IASTContext context = null;
				if (oeproject != null) {
					context = new ProjectASTContext(oeproject);
				}
				
				IASTManager astMgr = ASTManager.getASTManager();
				IDocument doc = buffer.getDocument();
				unit = astMgr.createAST(doc, context, new NullProgressMonitor(), 1, 1);
				// disconnect buffer for IFile
				// the buffer is disconnected since we no longer need the buffer to
				// hold on to the document.
				AnnotationUtil.disconnect(fullPath);
			}
			
			if (unit!=null)
			{
				unit.computeBindings();
				// Units are cached only after computeBindings, so getCompilationUnit hands out
				// units whose bindings were computed.
				compilationUnitMap.put(file, unit);
				unit.getIncludes();
				// private members are skipped
				List<FunctionDeclaration> functionNodes=unit.getFunctions();
				for (FunctionDeclaration node:functionNodes)
				{
					// Prototypes are dropped, keeping only function definitions.
					if (!node.isPrototype()&&node.getAccessModifier()!=ProgressParserTokenTypes.PRIVATE)
						elements.add(node);
				}
				
				List<ProcedureDeclaration> procedureNodes=unit.getProcedures();
				for (ProcedureDeclaration node:procedureNodes)
				{
					if(node.getAccessModifier()==ProgressParserTokenTypes.PRIVATE)
						continue;
					elements.add(node);
				}
				// methods are not offered for ESB annotations
				if(!isESBAnnotation) {
					List<MethodDeclaration> methodNodes=unit.getMethods();
					for (MethodDeclaration node:methodNodes)
					{
						if(node.getAccessModifier()==ProgressParserTokenTypes.PRIVATE)
							continue;
						elements.add(node);
					}
				}
			}
		}
		
			
		// Functions come first, then procedures, then methods, each in the unit's own order. For
		// example, a file with two public functions, one private procedure and one public method
		// yields three nodes, or two in ESB mode. Any element that is not an IFile yields an empty
		// array.
		return elements.toArray();
	}


	/**
	 * Returns the open text editor for the given file.
	 * 
	 * @param file
	 * @return null if editor for given file is not open
	 */
	private OETextEditor getOpenTextEditor(IFile file) {
		OETextEditor[] editors = OEutil.getOpenOETextEditors();

		// Only editors whose input is a workspace file are compared; the first one showing the
		// given file is returned.
		for (OETextEditor editor : editors) {
			if (editor.getEditorInput() instanceof IFileEditorInput) {
				IFileEditorInput inputFile = (IFileEditorInput) editor.getEditorInput();
				if (inputFile.getFile().equals(file))
					return editor;
			}
		}
		return null;
	}

	public Object getParent(Object element) {
		return null;
	}

	public boolean hasChildren(Object element) {
		// Files report children before they are parsed, so a file that yields no callables still
		// looks expandable until it is opened.
		if (element instanceof IFile) return true;
		return false;
	}

	public Object[] getElements(Object inputElement) {
		List<IFile> selectedList = new ArrayList<IFile>();
		// A List input yields its supported files and drops other entries; a single IFile input
		// shows its callables directly at the top level; any other input gives an empty tree.
		if(inputElement instanceof List<?>) {
			List<?> list = (List<?>) inputElement;
			for (Object object:list)
			{
				if(object instanceof IFile) {
					if (isRequriedFile((IFile) object))
						selectedList.add((IFile) object);
				}
			}
		}
		else if(inputElement instanceof IFile) {
			return getChildren(inputElement);
		}
		return selectedList.toArray();
	}

	public ICompilationUnit getCompilationUnit(IFile file) {
		return compilationUnitMap.get(file);
	}
	
	private boolean isRequriedFile(IFile file){
		for(Object ext:OEutil.getOESupportedExtensions())
		{
			// Entries are cast to String and compared ignoring case; a file with no extension
			// never matches, since equalsIgnoreCase returns false for null.
			if (((String) ext).equalsIgnoreCase(file.getFileExtension()))
				return true;
		}
		return false;
	}

}
