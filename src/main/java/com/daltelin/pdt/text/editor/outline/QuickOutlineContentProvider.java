/*
 * Feeds the quick outline tree by merging the sections and nodes of a wrapped
 * OutlineContentProvider with members inherited from supertypes. loadInheritedMembers looks up the
 * unit's class or enum in the project code model and walks super classes and interfaces
 * recursively. It collects their variables, properties, constructors, methods, datasets, events
 * and temp-tables into per-section sets. getElements and getChildren then add those sets under the
 * matching section name strings. setEditor must be called before inherited members or reload can
 * reach the document.
 */
package com.daltelin.pdt.text.editor.outline;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.ITempTableInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.IVariableInfo;
import com.daltelin.core.metadata.impl.MethodInfo;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.views.outline.IOutlineCodeSections;
import com.daltelin.pdt.text.views.outline.OutlineContentProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * This class is responsible to provide the content for the outline information
 * control. It shows the artifacts that are declared in the current compilation
 * unit and, on request, the members inherited from super classes and
 * interfaces.
 */
public class QuickOutlineContentProvider implements ITreeContentProvider {

	/**
	 * Set from the viewer input; loadInheritedMembers reads the type name from it.
	 */
	private ICompilationUnit compilationUnit = null;
	private IOESourceEditorActionsDataProvider editor = null;
	/**
	 * Guards loadInheritedMembers so the super class chain is walked at most once until reload
	 * or a new input asks for it again.
	 */
	private boolean loadedInheritedMembers = false;
	/**
	 * Maps a section name such as "Methods" to the inherited members shown under it; only
	 * non-empty sets are stored, so a non-null entry means inherited content exists.
	 */
	private Map<String, Set<Object>> inheritedSectionNodes = new HashMap<String, Set<Object>>();
	private OutlineContentProvider outlineProvider = new OutlineContentProvider(false);
	/**
	 * Kept from inputChanged so reload can hand the new AST to the wrapped provider.
	 */
	private Viewer viewer;

	public QuickOutlineContentProvider() {

	}

	public void inputChanged(Viewer v, Object oldInput, Object newInput) {
		// reset clears loadedInheritedMembers, so inherited members can be loaded for a new input.
		reset();
		viewer = v;
		// The wrapped provider receives every input, including null.
		outlineProvider.inputChanged(v, oldInput, newInput);

		if (newInput == null)
			return;

		// Other input types leave compilationUnit null after reset, which makes
		// loadInheritedMembers return early.
		if (newInput instanceof ICompilationUnit) {
			compilationUnit = (ICompilationUnit) newInput;
		}
	}

	/**
	 * Editor and viewer are kept, so a later reload still reaches the same document.
	 */
	public void reset() {
		inheritedSectionNodes = new HashMap<String, Set<Object>>();
		compilationUnit = null;
		loadedInheritedMembers = false;
	}

	public void dispose() {
		inheritedSectionNodes = null;
		compilationUnit = null;
		editor = null;
	}

	/**
	 * Orders sections by DISPLAY_SEQUENCE, keeping a name if the wrapped provider returned it or
	 * inherited members exist for it; names outside that sequence are not shown, and the contains
	 * check drops repeats.
	 */
	public Object[] getElements(Object inputElement) {
		if (inputElement instanceof ICompilationUnit) {
			final Object[] outlineSections = outlineProvider.getElements(inputElement);
			final List<Object> sections = new ArrayList<Object>();
			for (Object element : outlineSections) {
				sections.add(element);
			}

			final List<Object> allSections = new ArrayList<Object>();
			for (Object sectionName : IOutlineCodeSections.DISPLAY_SEQUENCE) {
				if ((sections.contains(sectionName) || inheritedSectionNodes.get(sectionName) != null)
						&& !allSections.contains(sectionName)) {
					allSections.add(sectionName);
				}
			}

			return allSections.toArray();
		}

		// Any other input is treated as a parent node.
		return getChildren(inputElement);
	}

	/**
	 * Section strings and temp-table infos always report children so they stay expandable;
	 * callables expand only when they have parameters.
	 */
	public boolean hasChildren(Object element) {
		if (element instanceof TemptableDeclaration || element instanceof IncludeReference) {
			if (((IASTNode) element).getNumberOfChildren() > 0) {
				return true;
			} else {
				return false;
			}
		} else if (element instanceof ProcedureDeclaration || element instanceof FunctionDeclaration || element instanceof MethodDeclaration
				|| element instanceof ConstructorDeclaration || element instanceof EventDeclaration) {
			CallableDeclaration callable = (CallableDeclaration) element;
			return !callable.getParameters().isEmpty();
		} else if (element instanceof MethodInfo) {
			IParameterInfo[] params = ((MethodInfo) element).getParameters();
			if (params.length > 0) {
				return true;
			} else {
				return false;
			}
		} else if (element instanceof String || element instanceof ITempTableInfo) {
			return true;
		}
		return false;
	}

	/**
	 * Only AST nodes know their parent; code-model infos and section strings return null.
	 */
	public Object getParent(Object element) {
		if (element instanceof IASTNode) {
			return ((IASTNode) element).getParent();
		}
		return null;
	}

	public Object[] getChildren(Object parentElement) {

		List<Object> children = new ArrayList<Object>();

		final Object[] outlineChilds = outlineProvider.getChildren(parentElement);
		for (Object child : outlineChilds) {
			children.add(child);
		}

		// For example "Methods" with two declared methods and three inherited ones yields five
		// children.
		if (parentElement instanceof String && inheritedSectionNodes.get(parentElement) != null) {
			children.addAll(inheritedSectionNodes.get(parentElement));
		}

		// Columns are listed before indexes.
		if (parentElement instanceof ITempTableInfo) {
			children.addAll(Arrays.asList(((ITempTableInfo) parentElement).getColumns()));
			children.addAll(Arrays.asList(((ITempTableInfo) parentElement).getIndexes()));
		}

		// Only the MethodInfo class is checked here, not the IMethodInfo interface.
		if (parentElement instanceof MethodInfo) {
			IParameterInfo[] params = ((MethodInfo) parentElement).getParameters();
			children.addAll(Arrays.asList(params));
		}

		return children.toArray();
	}

	public void setEditor(IOESourceEditorActionsDataProvider editor) {
		this.editor = editor;
	}

	/**
	 * Reparses the document and passes it only to the wrapped provider; compilationUnit and the
	 * inherited map stay as they are. With allMembers the guard is cleared and the supertype walk
	 * reruns, merging into the existing sets.
	 */
	public void reload(boolean allMembers) {
		ICompilationUnit cu = null;
		if (editor != null) {
			cu = getOutlineAST(editor.getDocument());
		}
		outlineProvider.inputChanged(viewer, null, cu);

		if (allMembers) {
			loadedInheritedMembers = false;
			loadInheritedMembers();
		}
	}

	public void loadInheritedMembers() {
		if (loadedInheritedMembers || editor == null || compilationUnit == null) {
			return;
		}
		// Set before any lookup, so a unit with no type, project or code-model entry is not looked
		// up again until reset or reload(true).
		loadedInheritedMembers = true;
		TypeName typeName = compilationUnit.getTypeName();
		if (typeName == null) {
			// Falls back to the enum name when the unit declares no class type name.
			typeName = compilationUnit.getEnumName();
		}
		if (typeName == null) {
			return;
		}

		// Get the code model.
		OEProject oeProject = editor.getABLContext().getOEProject();
		if (oeProject == null) {
			return;
		}
		final ICodeModel codeModel = editor.getABLContext().getOEProject().getCodeModel();

		final ITypeInfo typeInfo = codeModel.getType(typeName.getQualifiedName());

		if (typeInfo == null) {
			return;
		}

		loadParentData(typeInfo, codeModel);

	}

	/**
	 * Shared by QuickOutline and reload to get the AST for a document from the ASTManager.
	 */
	public static ICompilationUnit getOutlineAST(IDocument doc) {

		int timeout = -1;

		return ASTManager.getASTManager().getAST(doc, timeout, 1);
	}

	/**
	 * An existing set is extended, then a copy is stored; a new key is stored only if its set is
	 * non-empty. Sets use equals, so a member reached twice appears once.
	 */
	private void addClassNodes(String type, List<Object> nodes) {
		Set<Object> sum = inheritedSectionNodes.get(type);
		if (sum == null) {
			sum = new HashSet<Object>(nodes);
		} else {
			sum.addAll(nodes);
		}

		if (!sum.isEmpty()) {
			inheritedSectionNodes.put(type, new HashSet<Object>(sum));
		}

	}

	/**
	 * Visits the super class first, then each interface; loadClassData recurses into each visited
	 * type's own parents, so the whole hierarchy is collected depth first.
	 */
	private void loadParentData(ITypeInfo typeInfo, ICodeModel codeModel) {
		final ITypeInfo superClass = typeInfo.getSuperClass();
		if (superClass != null) {
			loadClassData(codeModel, superClass);
		}
		ITypeInfo[] interfaces = typeInfo.getInterfaces();
		if (interfaces == null) {
			return;
		}
		for (ITypeInfo info : interfaces) {
			loadClassData(codeModel, info);
		}

	}

	private void loadClassData(ICodeModel codeModel, ITypeInfo typeInfo) {
		if (typeInfo == null) {
			return;
		}
		final IVariableInfo[] variables = typeInfo.getVariables();
		addToClassNodes(variables, "Variables");

		final IPropertyInfo[] properties = typeInfo.getProperties();
		addToClassNodes(properties, "Properties");

		final IMethodInfo[] constructors = typeInfo.getConstructors();
		// Constructors and methods share the "Methods" section.
		addToClassNodes(constructors, "Methods");

		final IDatasetInfo[] datasets = typeInfo.getDatasets();
		addToClassNodes(datasets, "ProDataSets");

		final IEventInfo[] events = typeInfo.getEvents();
		addToClassNodes(events, "Events");

		final IMethodInfo[] methods = typeInfo.getMethods();
		addToClassNodes(methods, "Methods");

		final ITempTableInfo[] tempTables = typeInfo.getTempTables();
		addToClassNodes(tempTables, "TempTables");

		loadParentData(typeInfo, codeModel);
	}

	/**
	 * Skips null or empty arrays so no work or empty key results.
	 */
	private void addToClassNodes(Object[] objects, String type) {
		if (objects != null && objects.length > 0) {
			addClassNodes(type, Arrays.asList(objects));
		}
	}

}
