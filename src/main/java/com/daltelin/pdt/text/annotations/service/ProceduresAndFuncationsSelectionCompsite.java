/*
 * Builds a two-pane SWT selector: a checkbox tree of workspace resources on the left and, for the
 * file selected there, a checkbox list of its procedures, functions and methods on the right.
 * Checking a file makes it a key in selectedResourcesMap with an empty list, and checking routines
 * on the right adds them to that file's list. getDeclarations supplies the right pane's entries by
 * parsing a file in the host's runnable context and storing what it parses in nodesMap. The active
 * ResourceFilter (ESB or REST) decides which files may be shown and checked, and
 * updateDefinitionMode swaps it. After each change the ProcFuncSelectionCallBack is told to update
 * modes and recheck page completion.
 */
package com.daltelin.pdt.text.annotations.service;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.codeinfo.CachedTypeInfo;
import com.daltelin.pdt.project.codeinfo.TypeInfoWrapper;
import com.daltelin.pdt.project.facet.OEFacetUtil;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.annotations.AnnotationUtil;
import com.daltelin.pdt.text.annotations.CallableNodeInfo;
import com.daltelin.pdt.text.annotations.service.DefineServiceInterfaceWizardPage.DefinitionMode;
import com.daltelin.pdt.text.views.ASTLabelProvider;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.eclipse.ui.dialogs.FilteredTree;
import org.eclipse.ui.dialogs.PatternFilter;
import org.eclipse.ui.model.BaseWorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.progress.WorkbenchJob;

public class ProceduresAndFuncationsSelectionCompsite extends Composite
{
	/**
	 * Left tree; its first selected element decides which file's routines the right tree shows and
	 * where routine checks are recorded.
	 */
	private CheckBoxFilterTree resourcesFilterTree;
	/**
	 * Right tree; its input is always an Object[] of CallableNodeInfo for the currently selected
	 * file, or an empty array.
	 */
	private CheckBoxFilterTree proFunctionsTree;
	/**
	 * Points at either esbFilter or restFilter and is swapped only by updateDefinitionMode; files
	 * must pass it before they can be added to or removed from selectedResourcesMap.
	 */
	private ResourceFilter resourcesFilter;

	/**
	 * Declarations per file, filled by CompilationUnitCreationRunnable when a compilation unit
	 * could be built; getDeclarations reads it first, so such a file is not parsed again.
	 */
	private Map<IFile, List<CallableNodeInfo>> nodesMap = new HashMap<IFile, List<CallableNodeInfo>>();
	/**
	 * Keys are the checked files and values the checked routines of each file; an empty list means
	 * the file is checked with no routine chosen yet. Both trees restore their check marks from
	 * this map.
	 */
	private Map<IFile, List<CallableNodeInfo>> selectedResourcesMap = new HashMap<IFile, List<CallableNodeInfo>>();

	private ProcFuncSelectionCallBack procFuncSelecionCallBack=null;

	/**
	 * Assigned by the three-argument constructor only after createControl has run, so
	 * createResourcesViewer sees null at construction time.
	 */
	private Object input;
	private Label lblProceduresFunctions;

	private ResourceFilter esbFilter;
	private ResourceFilter restFilter;


	/**
	 * Returns the field itself, so the caller reads and can change the same map this composite
	 * updates.
	 */
	public Map<IFile, List<CallableNodeInfo>> getSelectedResourcesMap()
	{
		return selectedResourcesMap;
	}

	public ProceduresAndFuncationsSelectionCompsite(Composite parent,
			ProcFuncSelectionCallBack procFuncSelecionCallBack)
	{
		super(parent, SWT.NONE);
		this.procFuncSelecionCallBack = procFuncSelecionCallBack;
		createControl();
	}

	/**
	 * Because this(parent, callBack) builds the viewers before input is assigned, the resource
	 * tree first shows the workspace root; a non-null input then replaces that and the tree is
	 * expanded again.
	 */
	public ProceduresAndFuncationsSelectionCompsite(Composite parent,
			ProcFuncSelectionCallBack callBack, Object input)
	{
		this(parent, callBack);
		this.input = input;
		if (input != null)
		{
			resourcesFilterTree.getTreeViewer().setInput(input);
			resourcesFilterTree.getTreeViewer().expandAll();
		}
	}

	/**
	 * The group has two equal columns, and GridLayout fills cells row by row: the two labels form
	 * the first row and the two trees the second, so each label sits above its tree.
	 */
	private void createControl()
	{
		setLayout(new GridLayout(1, true));
		setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		Group grpResources = new Group(this, SWT.NONE);
		grpResources.setLayout(new GridLayout(2, true));
		grpResources.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1));

		Label lblResources = new Label(grpResources, SWT.NONE);
		lblResources.setText(com.daltelin.pdt.text.wizards.Messages.ServiceInterfaceWizard_WorkspaceResources_label);

		lblProceduresFunctions = new Label(grpResources, SWT.NONE);
		lblProceduresFunctions.setText(com.daltelin.pdt.text.wizards.Messages.ServiceInterfaceWizard_ABLRoutines_label);

		createResourcesViewer(grpResources);

		createProFunViewer(grpResources);
	}

	private void createProFunViewer(Composite composite)
	{

		proFunctionsTree = new CheckBoxFilterTree(composite);

		final CheckboxTreeViewer proceduresViewer = proFunctionsTree.getTreeViewer();

		// Flat list: an Object[] input is shown as is, any other input shows nothing, and no entry
		// has children.
		proceduresViewer.setContentProvider(new BaseWorkbenchContentProvider()
		{
			@Override
			public Object[] getElements(Object element)
			{
				if (element instanceof Object[])
				{
					return (Object[])element;
				}
				return new Object[0];
			}

			@Override
			public boolean hasChildren(Object element)
			{
				return false;
			}
		});

		proceduresViewer.setLabelProvider(new ASTLabelProvider()
		{

			// For a CallableNodeInfo from an include file the text is its signature plus the
			// include's file name, e.g. signature "foo(INPUT x)" from "/src/inc/util.i" gives
			// "foo(INPUT x) - {util.i}". getMatchDeclaration compares these texts, so changing the
			// format changes which nodes match.
			@Override
			public String getText(Object element)
			{
				String text = super.getText(element);
				if (element instanceof CallableNodeInfo)
				{
					CallableNodeInfo node = (CallableNodeInfo)element;

					if (node.getIncludeFileName() != null)
					{
						String filePath = ((CallableNodeInfo)element).getIncludeFileName();
						return (new StringBuilder(String.valueOf(node.getSignature())).append(" - {")
								.append(new File(filePath).getName()).append("}").toString());
					}
					else
					{
						return node.getSignature();
					}
				}
				else if (element instanceof IASTNode)
				{
					IASTNode node = (IASTNode)element;
					if (node.getIncludeToken() != null)
					{
						String filePath = node.getIncludeToken().getFileName();
						return (new StringBuilder(String.valueOf(text)).append(" - {")
								.append(new File(filePath).getName()).append("}").toString());
					}
				}

				return text;
			}

			@Override
			public Color getForeground(Object element)
			{
				return null;
			}

			// Routine nodes get an icon from getImageDescriptor decorated with the node's flags;
			// any other element is compared with fixed category strings and falls back to the
			// block image.
			@Override
			public Image getImage(Object element)
			{
				ImageDescriptor baseImageDescriptor = null;
				if (element instanceof CallableNodeInfo)
				{
					CallableNodeInfo node = (CallableNodeInfo)element;
					baseImageDescriptor = ProceduresAndFuncationsSelectionCompsite.this.getImageDescriptor(node);
					return getDecoratedImage(baseImageDescriptor, node.getFlags());
				}
				else
				{
					if (element.equals("Includes"))
					{
						return SharedImages.IMAGE_INCLUDE_TREE;
					}
					if (element.equals("Function Prototypes"))
					{
						return SharedImages.IMAGE_FUNCTION_PROTO_TREE;
					}
					if (element.equals("Function Implementation"))
					{
						return SharedImages.IMAGE_FUNCTION_TREE;
					}
					if (element.equals("Procedures"))
					{
						return SharedImages.IMAGE_PROCEDURE_TREE;
					}
					if (element.equals("Variables"))
					{
						return SharedImages.IMAGE_VARIABLE_TREE;
					}
					if (element.equals("Widgets"))
					{
						return SharedImages.IMAGE_WIDGET_HANDLE_TREE;
					}
					if (element.equals("Triggers"))
					{
						return SharedImages.IMAGE_TRIGGER_TREE;
					}
					if (element.equals("Methods"))
					{
						return SharedImages.IMAGE_METHOD_TREE;
					}
					if (element.equals("TempTables"))
					{
						return SharedImages.IMAGE_TABLE_TREE;
					}
					if (element.equals("Buffers"))
					{
						return SharedImages.IMAGE_BUFFER_TREE;
					}
					if (element.equals("ProDataSets"))
					{
						return SharedImages.IMAGE_DATASET_TREE;
					}
					if (element.equals("Properties"))
					{
						return SharedImages.IMAGE_PROPERTY_TREE;
					}
					if (element.equals("USING Declarations"))
					{
						return SharedImages.IMAGE_PACKAGE_TREE;
					}
					if (element.equals("Events"))
					{
						return SharedImages.IMAGE_EVENT_TREE;
					}
					return SharedImages.IMAGE_BLOCK;
				}
			}
		});

		// A routine check is recorded only if the file selected on the left is already a key of
		// selectedResourcesMap; otherwise the check mark is shown but not kept. The callback is
		// notified either way.
		proceduresViewer.addCheckStateListener(new ICheckStateListener()
		{

			public void checkStateChanged(CheckStateChangedEvent event)
			{
				Object selected = getSelectedResource();
				if (selected != null)
				{
					List<CallableNodeInfo> selectedNodes = selectedResourcesMap.get(selected);
					if (selectedNodes != null)
					{
						if (event.getChecked())
							selectedNodes.add((CallableNodeInfo)event.getElement());
						else
							selectedNodes.remove(event.getElement());
					}
				}

				procFuncSelecionCallBack.updatePersistentAttribute();
				procFuncSelecionCallBack.updateExecutionMode();
				procFuncSelecionCallBack.checkPageComplete();
			}
		});

		// When the filter text changes, the refresh job rebuilds the tree items, so the checks are
		// re-applied from the selected file's list once it finishes.
		proFunctionsTree.getRefereshJob().addJobChangeListener(new JobChangeAdapter()
		{
			@Override
			public void done(IJobChangeEvent event)
			{

				Object selected = getSelectedResource();
				if (selected != null)
				{
					List<CallableNodeInfo> selectedNodes = selectedResourcesMap.get(selected);
					if (selectedNodes != null)
					{
						proceduresViewer.setCheckedElements(selectedNodes.toArray());
					}
				}

			}
		});

		// The menu item's own listener in CheckBoxFilterTree already checks every item in the
		// viewer; this second listener brings selectedResourcesMap in line with it.
		proFunctionsTree.getSelectAll().addListener(SWT.Selection, new Listener()
		{

			public void handleEvent(Event event)
			{
				updateCheckedProcFuncState(true);
			}
		});

		proFunctionsTree.getDeselectAll().addListener(SWT.Selection, new Listener()
		{
			public void handleEvent(Event event)
			{
				updateCheckedProcFuncState(false);
			}
		});

		proceduresViewer.addFilter(new ClassMethodsFilter());
		proceduresViewer.addFilter(new HideABLRotiens());

	}

	/**
	 * Returns the first element of the left tree's selection, or null when nothing is selected or
	 * the selection is not structured.
	 */
	private Object getSelectedResource()
	{
		ISelection selection = resourcesFilterTree.getTreeViewer().getSelection();
		if (selection instanceof StructuredSelection)
		{
			return ((StructuredSelection)selection).getFirstElement();
		}
		else
		{
			return null;
		}
	}

	/**
	 * Chooses the icon by node type, using the prototype variant for prototype functions and
	 * procedures; a type other than FUNC, PROC or METHOD gets the missing-image descriptor.
	 */
	private ImageDescriptor getImageDescriptor(CallableNodeInfo node)
	{
		if (node.getNodeType().equals(CallableNodeInfo.NodeType.FUNC))
		{
			if (node.isPrototype())
			{
				return SharedImages.getImageDescriptor("icons/16/func_proto_obj.gif");
			}
			return SharedImages.getImageDescriptor("icons/16/func_obj.gif");

		}
		else if (node.getNodeType().equals(CallableNodeInfo.NodeType.PROC))
		{
			if (node.isPrototype())
			{
				return SharedImages.getImageDescriptor("icons/16/iproc_proto_obj.gif");
			}
			return SharedImages.getImageDescriptor("icons/16/iproc_obj.gif");
		}
		else if (node.getNodeType().equals(CallableNodeInfo.NodeType.METHOD))
		{
			return SharedImages.getImageDescriptor("icons/16/method_obj.gif");
		}
		else
		{
			return ImageDescriptor.getMissingImageDescriptor();
		}

	}

	/**
	 * DataObject uses the same restFilter as REST. The filter is swapped only when the active
	 * one's mode differs, so repeated calls never add it twice; e.g. active ESB, call with
	 * DataObject: esbFilter removed, restFilter added. Files already in selectedResourcesMap stay
	 * there after a swap.
	 */
	public void updateDefinitionMode (DefinitionMode definitionMode)
	{
		CheckboxTreeViewer treeViewer = resourcesFilterTree.getTreeViewer();

		if ((definitionMode == DefinitionMode.REST || definitionMode == DefinitionMode.DataObject) && resourcesFilter.getDefinitionMode() != DefinitionMode.REST)
		{
			treeViewer.removeFilter(esbFilter);
			treeViewer.addFilter(restFilter);
			resourcesFilter = restFilter;
		}
		else if (definitionMode == DefinitionMode.ESB && resourcesFilter.getDefinitionMode() != DefinitionMode.ESB)
		{
			treeViewer.removeFilter(restFilter);
			treeViewer.addFilter(esbFilter);
			resourcesFilter = esbFilter;
		}
	}


	/**
	 * Re-checks the left tree from the keys of selectedResourcesMap; the result does not depend on
	 * definitionMode.
	 */
	public void updateTreeViewer(DefinitionMode definitionMode)
	{
		CheckboxTreeViewer treeViewer = resourcesFilterTree.getTreeViewer();

		treeViewer.setCheckedElements(selectedResourcesMap.keySet().toArray());
	}

	/**
	 * Applies only when the selected left element is a checked file. Each of its declarations is
	 * passed through the pattern filter with a null parent, so only routines matching the filter
	 * text are added or removed, and the contains checks keep the list free of duplicates. The
	 * callbacks run even when nothing changed.
	 */
	private void updateCheckedProcFuncState(boolean add)
	{

		ViewerFilter filter = proFunctionsTree.getPatternFilter();

		Object selected = getSelectedResource();

		if (selected instanceof IFile)
		{
			if (selectedResourcesMap.containsKey(selected))
			{
				List<CallableNodeInfo> selectedNodes = selectedResourcesMap.get(selected);

				List<CallableNodeInfo> elements = getDeclarations((IFile)selected);

				if (elements != null)
				{
					for (CallableNodeInfo iastNode : elements)
					{
						if (filter.select(proFunctionsTree.getTreeViewer(), null,
								iastNode))
						{
							if (add)
							{
								if (!selectedNodes.contains(iastNode))
								{
									selectedNodes.add(iastNode);
								}
							}
							else
							{
								if (selectedNodes.contains(iastNode))
								{
									selectedNodes.remove(iastNode);
								}
							}
						}
					}
				}
			}
		}
		procFuncSelecionCallBack.checkPageComplete();
		procFuncSelecionCallBack.updatePersistentAttribute();
		procFuncSelecionCallBack.updateExecutionMode();
	}

	/**
	 * Both ResourceFilter instances are created here and ESB is active first, which is the state
	 * updateDefinitionMode compares against.
	 */
	private void createResourcesViewer(Composite composite)
	{
		resourcesFilterTree = new CheckBoxFilterTree(composite);

		final CheckboxTreeViewer viewer = resourcesFilterTree.getTreeViewer();
		viewer.setContentProvider(new WorkbenchContentProvider());
		viewer.setLabelProvider(WorkbenchLabelProvider.getDecoratingWorkbenchLabelProvider());

		esbFilter = new ResourceFilter(DefinitionMode.ESB);
		restFilter = new ResourceFilter(DefinitionMode.REST);

		resourcesFilter = esbFilter;

		viewer.addFilter(esbFilter);

		// From the constructors getInput() is still null here, so the input is the workspace root.
		Object input = null;
		if (getInput() == null)
		{
			input = ResourcesPlugin.getWorkspace().getRoot();
		}
		else
		{
			input = getInput();
		}
		viewer.setInput(input);
		viewer.expandAll();

		// After the filter text reruns, items are rebuilt collapsed and unchecked, so the tree is
		// expanded and checks restored from the map keys.
		resourcesFilterTree.getRefereshJob().addJobChangeListener(new JobChangeAdapter()
		{
			/*
			 * (non-Javadoc)
			 * @see org.eclipse.core.runtime.jobs.JobChangeAdapter#done(org.eclipse.core.runtime.jobs.IJobChangeEvent)
			 */
			@Override
			public void done(IJobChangeEvent event)
			{
				viewer.expandAll();
				viewer.setCheckedElements(selectedResourcesMap.keySet().toArray());
			}
		});

		// After the map is updated, the checked resource is also selected, which fires the
		// selection listener below and shows that file's routines on the right.
		viewer.addCheckStateListener(new ICheckStateListener()
		{

			public void checkStateChanged(CheckStateChangedEvent event)
			{
				updateCheckedElemenets(event.getElement(), event.getChecked());
				if (event.getElement() instanceof IResource)
				{
					viewer.setSelection(new StructuredSelection(event.getElement()));
				}

				procFuncSelecionCallBack.updateExecutionMode();
				procFuncSelecionCallBack.checkPageComplete();
			}
		});

		// A first element that is a key of selectedResourcesMap is an IFile, since only files are
		// put there, so the cast holds. Such a file's declarations are loaded, possibly with
		// parsing and a progress dialog, and shown with the checks from its list; any other
		// selection empties the right tree.
		viewer.addSelectionChangedListener(new ISelectionChangedListener()
		{

			public void selectionChanged(SelectionChangedEvent event)
			{
				ISelection selection = event.getSelection();
				if (selection instanceof StructuredSelection)
				{
					StructuredSelection selection2 = (StructuredSelection)selection;
					List<CallableNodeInfo> elements = new ArrayList<CallableNodeInfo>();
					if (selectedResourcesMap.containsKey(selection2.getFirstElement()))
					{
						IFile file = (IFile)selection2.getFirstElement();
						elements = getDeclarations(file);
						if (elements == null)
						{
							elements = new ArrayList<CallableNodeInfo>();
						}
						proFunctionsTree.getTreeViewer().setInput(elements.toArray());
						proFunctionsTree.getTreeViewer().setCheckedElements(
								selectedResourcesMap.get(file).toArray());

					}
					else
					{
						proFunctionsTree.getTreeViewer().setInput(elements.toArray());
					}
				}
			}
		});

		// Setting the current selection again lets the routine tree follow the file's new checked
		// state.
		resourcesFilterTree.getSelectAll().addListener(SWT.Selection, new Listener()
		{

			public void handleEvent(Event event)
			{
				updateCheckedResourceElements(true);
				viewer.setSelection(viewer.getSelection());
			}
		});

		resourcesFilterTree.getDeselectAll().addListener(SWT.Selection, new Listener()
		{

			public void handleEvent(Event event)
			{
				updateCheckedResourceElements(false);
				viewer.setSelection(viewer.getSelection());
			}
		});
	}

	/**
	 * Walks the workspace root's top-level elements from the content provider, whatever input the
	 * viewer was given, and updates every file below them through updateCheckedElemenets.
	 */
	private void updateCheckedResourceElements(boolean add)
	{
		IStructuredContentProvider provider = (IStructuredContentProvider)resourcesFilterTree.getTreeViewer()
				.getContentProvider();

		Object[] elObjects = provider.getElements(ResourcesPlugin.getWorkspace().getRoot());

		for (Object object : elObjects)
		{
			updateCheckedElemenets(object, add);
		}


		procFuncSelecionCallBack.updateExecutionMode();
		procFuncSelecionCallBack.checkPageComplete();

	}

	/**
	 * A file is added or removed only when it passes both the mode filter and the pattern filter,
	 * so files hidden by either are left alone. Adding keeps an existing routine list, and
	 * removing drops the file's routines too. Folders and projects are walked recursively; other
	 * elements are ignored.
	 */
	private void updateCheckedElemenets(Object element, boolean isAdd)
	{
		if (element instanceof IFile)
		{
			ViewerFilter filter = resourcesFilterTree.getPatternFilter();
			CheckboxTreeViewer treeViewer = resourcesFilterTree.getTreeViewer();
			IContainer parent = ((IFile)element).getParent();
			if (!selectedResourcesMap.containsKey(element))
			{
				if (isAdd)
				{

					if (resourcesFilter.select(treeViewer, parent, element))
					{
						if (filter.select(treeViewer, parent, element))
						{
							selectedResourcesMap.put((IFile)element,
									new ArrayList<CallableNodeInfo>(0));
						}
					}
				}
			}
			else
			{
				if (!isAdd)
				{
					if (resourcesFilter.select(treeViewer, parent, element))
					{
						if (filter.select(treeViewer, parent, element))
						{
							selectedResourcesMap.remove(element);
						}
					}
				}
			}
		}
		else if (element instanceof IResource)
		{
			IResource resource = (IResource)element;

			if (resource.getType() == IResource.FOLDER || resource.getType() == IResource.PROJECT)
			{
				try
				{
					// The visitor returns false for files, which have no members, and true
					// otherwise so the walk descends into folders.
					resource.accept(new IResourceVisitor()
					{
						public boolean visit(IResource resource) throws CoreException
						{
							if (resource instanceof IFile)
							{
								updateCheckedElemenets(resource, isAdd);
								return false;
							}
							else
								return true;
						}
					});
				}
				catch (CoreException e)
				{
				}
			}
		}
	}

	/**
	 * Shows a file when its extension is in supportedExtensions and, in REST or DataObject mode,
	 * when a class file is neither an interface nor abstract; a project or folder is shown only if
	 * it contains such an extension at some depth.
	 */
	private class ResourceFilter extends ViewerFilter
	{
		private Set<String> supportedExtensions = new HashSet<String>();

		private List<String> unsupportedExtensions = new ArrayList<String>();

		/**
		 * @return the definitionMode
		 */
		private DefinitionMode getDefinitionMode()
		{
			return definitionMode;
		}

		private DefinitionMode definitionMode;

		/**
		 * Starts from the OpenEdge extensions and removes the listed ones; "cls" is kept only for
		 * REST, so the ESB filter never shows class files.
		 */
		public ResourceFilter(DefinitionMode definitionMode)
		{
			this.definitionMode = definitionMode;
			supportedExtensions = OEutil.getOESupportedExtensions();
			unsupportedExtensions.add("htm");
			unsupportedExtensions.add("html");
			unsupportedExtensions.add("pgen");
			unsupportedExtensions.add("config");
			unsupportedExtensions.add("i");
			supportedExtensions.removeAll(unsupportedExtensions);
			if (definitionMode != DefinitionMode.REST)
			{
				supportedExtensions.remove("cls");
			}
		}

		/**
		 * Depth-first search that stops at the first file with a supported extension. A file with
		 * no extension yields null, which the set does not contain; a CoreException counts as no
		 * children.
		 */
		private boolean isChildrenExists(IResource resource)
		{
			if (resource instanceof IProject || resource instanceof IFolder)
			{
				IContainer container = (IContainer)resource;
				try
				{
					for (IResource res : container.members())
					{
						if (res instanceof IFile)
						{
							IFile file = (IFile)res;
							if (supportedExtensions.contains(file.getFileExtension()))
							{
								return true;
							}
						}
						else if (res instanceof IProject || res instanceof IFolder)
						{
							if (isChildrenExists(res))
							{
								return true;
							}
						}
					}
					return false;
				}
				catch (CoreException e)
				{
				}
			}
			return false;
		}


		/**
		 * @see org.eclipse.jface.viewers.ViewerFilter#select(org.eclipse.jface.viewers.Viewer, java.lang.Object,
		 * java.lang.Object)
		 */
		@Override
		public boolean select(Viewer viewer, Object parentElement, Object element)
		{
			boolean select = false;
			if (element instanceof IFile)
			{
				IFile file = (IFile)element;
				select = supportedExtensions.contains(file.getFileExtension());
				if ((definitionMode == DefinitionMode.REST || definitionMode == DefinitionMode.DataObject) && "cls".equals(file.getFileExtension()))
				{
					IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(file.getProject());
					ICodeModel codeModel = oeProject.getCodeModel();
					ITypeInfo type = codeModel.getTypeForAbsolutePath(file.getLocationURI().getPath());
					
					if(type != null)
					{
						ITypeInfo typeFromWrapper = ((TypeInfoWrapper)type).getTypeInfo();
						if (typeFromWrapper instanceof CachedTypeInfo)
						{
							// Cached properties are read as strings, so a missing key gives
							// String.valueOf(null) = "null", which Boolean.valueOf turns into
							// false; a class with no cached flags therefore counts as concrete.
							Map<String, Object> m_TypeInfo = ((CachedTypeInfo)typeFromWrapper).getPropertiesFromCache();
							boolean isInterface = Boolean.valueOf(String.valueOf(m_TypeInfo.get("isInterface")));
							boolean isAbstract = Boolean.valueOf(String.valueOf(m_TypeInfo.get("isAbstract")));
							select = !isInterface && !isAbstract;
						}
						else
						{
							select = !type.isInterface() && !type.isAbstract();
						}
					}
				}
			}
			else if (element instanceof IProject || element instanceof IFolder)
			{
				select = isChildrenExists((IResource)element);
			}

			return select;
		}
	}

	/**
	 * Loads one file's callable declarations; getDeclarations runs it in the host's runnable
	 * context and then reads getDeclarations().
	 */
	private class CompilationUnitCreationRunnable implements IRunnableWithProgress
	{
		private IFile file;

		private List<CallableNodeInfo> declarations = new ArrayList<CallableNodeInfo>();

		public CompilationUnitCreationRunnable(IFile resource)
		{
			file = resource;
		}

		/**
		 * @see org.eclipse.jface.operation.IRunnableWithProgress#run(org.eclipse.core.runtime.IProgressMonitor)
		 */
		public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
		{

			// -1 is IProgressMonitor.UNKNOWN, which shows an indeterminate progress bar.
			monitor.beginTask("Reading procedures and functions of " + file.getFullPath(), -1);

			// For pidl files the operations come from the callback and are not put in nodesMap, so
			// they are fetched on every getDeclarations call.
			if ("pidl".equalsIgnoreCase(file.getLocation().getFileExtension()))
			{
				declarations.addAll(procFuncSelecionCallBack.getOperations(file, monitor));
			}
			else
			{
				ICompilationUnit unit = AnnotationUtil.getCompilationUnit(file, monitor);
				if (unit == null)
				{
					// Retried once for ABL or SpeedScript content, and the result is dropped if
					// the user cancelled meanwhile.
					if (OEProjectUtil.isABLContentType(file) || OEProjectUtil.isSpeedScriptContentType(file))
					{
						unit = AnnotationUtil.getCompilationUnit(file, monitor);

						if (monitor.isCanceled())
						{
							unit = null;
						}
					}
				}
				if (unit != null)
				{
					List<CallableNodeInfo> functionNodes = AnnotationUtil.getFunctionNodes(unit);
					List<CallableNodeInfo> procedureNodes = AnnotationUtil.getProcedureNodes(unit);
					List<CallableNodeInfo> methodNodes = AnnotationUtil.getMethodNodes(unit);
					// Order in the right tree follows this: procedures, then functions, then
					// methods.
					declarations.addAll(procedureNodes);
					declarations.addAll(functionNodes);
					declarations.addAll(methodNodes);

					nodesMap.put(file, declarations);

					unit.dispose();
				}

			}

		}

		public List<CallableNodeInfo> getDeclarations()
		{
			return declarations;
		}
	}

	/**
	 * CheckBoxFilterTree , tree viewer decorated by a filter text and check box viewer behaviour
	 */

	public class CheckBoxFilterTree extends FilteredTree
	{
		private ContainerCheckedTreeViewer containerCheckedTreeViewer;
		private WorkbenchJob doCreateRefreshJob;
		private MenuItem selectAll;
		private MenuItem deselectAll;

		/**
		 * Create a new instance of the receiver.
		 * @param parent the parent <code>Composite</code>
		 */
		protected CheckBoxFilterTree(Composite parent)
		{
			super(parent, SWT.CHECK | SWT.BORDER | SWT.FULL_SELECTION, new PatternFilter(), true);
		}

		/**
		 * Creates the tree control.
		 * @param parent the parent composite
		 * @param style SWT style bits for tree
		 * @return the tree control
		 */
		@Override
		protected Control createTreeControl(Composite parent, int style)
		{
			// The menu items are kept in fields so the outer class can add its own listeners that
			// update selectedResourcesMap alongside these.
			Control createTreeControl = super.createTreeControl(parent, style);

			Menu menu = new Menu(createTreeControl);

			selectAll = new MenuItem(menu, SWT.PUSH);
			selectAll.setText("Select All");
			selectAll.addListener(SWT.Selection, new Listener()
			{
				public void handleEvent(Event event)
				{
					containerCheckedTreeViewer.setAllChecked(true);
				}
			});

			deselectAll = new MenuItem(menu, SWT.PUSH);
			deselectAll.setText("Deselect All");
			deselectAll.addListener(SWT.Selection, new Listener()
			{
				public void handleEvent(Event event)
				{
					containerCheckedTreeViewer.setAllChecked(false);
				}
			});

			createTreeControl.setMenu(menu);
			return createTreeControl;
		}

		public CheckboxTreeViewer getTreeViewer()
		{
			return (CheckboxTreeViewer)getViewer();
		}

		public MenuItem getSelectAll()
		{
			return selectAll;
		}

		public MenuItem getDeselectAll()
		{
			return deselectAll;
		}

		/**
		 * Create the checkbox tree viewer of the receiver.
		 * @param parent parent <code>Composite</code>
		 * @param style SWT style bits used to create the tree.
		 * @return the tree viewer.
		 */
		@Override
		protected TreeViewer doCreateTreeViewer(Composite parent, int style)
		{
			// FilteredTree calls this while it is being constructed, so the field is set before
			// any menu listener can run.
			containerCheckedTreeViewer = new ContainerCheckedTreeViewer(parent, style);
			return containerCheckedTreeViewer;
		}

		/**
		 * Keeps a handle to the refresh job so that listeners can be attached to it.
		 * @return the refresh job
		 */

		@Override
		protected WorkbenchJob doCreateRefreshJob()
		{
			// FilteredTree creates its refresh job during construction; keeping it lets the outer
			// class listen for when filtering ends.
			doCreateRefreshJob = super.doCreateRefreshJob();
			return doCreateRefreshJob;
		}

		public WorkbenchJob getRefereshJob()
		{
			return doCreateRefreshJob;
		}
	}

	/**
	 * The host page supplies the runnable context, pidl operations, the initial selection and
	 * execution mode, and is told of every change.
	 */
	public interface ProcFuncSelectionCallBack
	{
		public IRunnableContext getRunnableContext();

		public List<CallableNodeInfo> getOperations(IFile ifile, IProgressMonitor monitor);

		public void checkPageComplete();

		public void updatePersistentAttribute();

		public void updateExecutionMode();

		public ISelection getSelection();

		public void setExecutionMode(DefinitionMode definitionMode);

		public DefinitionMode getExecutionMode();
	}

	/**
	 * Returns the stored list when present, or runs the parse forked and cancelable. If the run
	 * throws, null is returned, which all callers here test for.
	 */
	public List<CallableNodeInfo> getDeclarations(final IFile file)
	{
		List<CallableNodeInfo> declarations = nodesMap.get(file);

		if (declarations == null)
		{
			IRunnableContext container = procFuncSelecionCallBack.getRunnableContext();
			try
			{
				CompilationUnitCreationRunnable createCompilationUnit = new CompilationUnitCreationRunnable(
						file);
				container.run(true, true, createCompilationUnit);
				declarations = createCompilationUnit.getDeclarations();
			}
			catch (InvocationTargetException | InterruptedException e)
			{
			}
		}
		return declarations;
	}

	/**
	 * Seeds both trees from the host's selection. Resources in projects with a mobile or
	 * ABL-service facet switch to DataObject, REST-facet projects to REST, and with mixed
	 * resources the last match wins. Files passing the active filter are checked, folders are
	 * walked, and AST or info nodes are collected as routines to check.
	 */
	public void setCheckedElementsFromSelection()
	{
		ISelection selection = procFuncSelecionCallBack.getSelection();

		if (selection == null || selection.isEmpty())
		{
			return;
		}

		if (selection instanceof StructuredSelection)
		{

			StructuredSelection structuredSelection = (StructuredSelection)selection;

			Object[] object = structuredSelection.toArray();
			List<CallableNodeInfo> nodes = new ArrayList<CallableNodeInfo>();
			for (Object object2 : object)
			{
				if (object2 instanceof IResource)
				{
					if (OEFacetUtil.isProjectContiansFacetID(((IResource)object2).getProject(),
							"openedge.mobile")
							|| OEFacetUtil.isProjectContiansFacetID(((IResource)object2).getProject(),
									"openedge.ablservice"))
					{
						updateDefinitionMode(DefinitionMode.DataObject);
						procFuncSelecionCallBack.setExecutionMode(DefinitionMode.DataObject);
					}
					else if (OEFacetUtil.isProjectContiansFacetID(((IResource)object2).getProject(),
							"openedge.rest"))
					{
						updateDefinitionMode(DefinitionMode.REST);
						procFuncSelecionCallBack.setExecutionMode(DefinitionMode.REST);
					}
				}

				if (object2 instanceof IFile)
				{
					IFile file = (IFile)object2;
					if (resourcesFilter.select(resourcesFilterTree.getTreeViewer(), file.getParent(),
							object2))
					{
						// put replaces any routine list the file already had with an empty one.
						selectedResourcesMap.put(file, new ArrayList<CallableNodeInfo>(1));
					}
				}
				else if (object2 instanceof IFolder)
				{
					IFolder folder = (IFolder)object2;
					try
					{
						setCheckedElementsFromFolder(folder);
					}
					catch (CoreException e)
					{
					}
				}
				else if (object2 instanceof CallableNodeInfo)
				{
					nodes.add((CallableNodeInfo)object2);
				}
				else if (object2 instanceof CallableDeclaration)
				{
					// Length is end minus start offset, e.g. start 120 and end 480 give 360.
					CallableDeclaration cd = (CallableDeclaration)object2;
					int flags = 0;

					flags = AnnotationUtil.getFlags(object2);

					if (object2 instanceof ProcedureDeclaration)
					{
						int len = ((ProcedureDeclaration)object2).getEndOffset()
								- ((ProcedureDeclaration)object2).getStartOffset();

						CallableNodeInfo infoNode = new CallableNodeInfo(CallableNodeInfo.NodeType.PROC,
								((ProcedureDeclaration)object2).getName(), len,
								((ProcedureDeclaration)object2).getStartPosition(), flags,
								AnnotationUtil.getText(object2),
								((ProcedureDeclaration)object2).getParameters(), cd.isPrototype());

						nodes.add(infoNode);

					}
					else if (object2 instanceof FunctionDeclaration)
					{
						int len = ((FunctionDeclaration)object2).getEndOffset()
								- ((FunctionDeclaration)object2).getStartOffset();
						CallableNodeInfo infoNode = new CallableNodeInfo(CallableNodeInfo.NodeType.FUNC,
								((FunctionDeclaration)object2).getName(), len,
								((FunctionDeclaration)object2).getStartPosition(), flags,
								AnnotationUtil.getText(object2),
								((FunctionDeclaration)object2).getParameters(), cd.isPrototype());
						nodes.add(infoNode);
					}
				}
			}

			// Routines can be tied to a file only when exactly one file was selected; otherwise
			// the collected nodes are not used.
			if (selectedResourcesMap.size() == 1)
			{
				for (IFile file : selectedResourcesMap.keySet())
				{
					List<CallableNodeInfo> callableDeclarations = getDeclarations(file);
					List<CallableNodeInfo> selectedNodes = selectedResourcesMap.get(file);

					ILabelProvider provider = (ILabelProvider)proFunctionsTree.getViewer()
							.getLabelProvider();

					for (CallableNodeInfo infoNode : nodes)
					{
						// Nodes built from the selection are different objects from the parsed
						// declarations, so they are matched by their label text.
						String name = provider.getText(infoNode);

						CallableNodeInfo node = getMatchDeclaration(callableDeclarations, name,
								provider);
						if (node != null)
						{
							selectedNodes.add(node);
						}
					}

					resourcesFilterTree.getTreeViewer().setSelection(
							new StructuredSelection(file));
					proFunctionsTree.getTreeViewer().setCheckedElements(selectedNodes.toArray());
				}
			}

			resourcesFilterTree.getTreeViewer().setCheckedElements(
					selectedResourcesMap.keySet().toArray());
			procFuncSelecionCallBack.checkPageComplete();
			procFuncSelecionCallBack.updateExecutionMode();
		}
	}

	/**
	 * Returns the first declaration whose label equals name, or null for a null list or no match.
	 */
	private CallableNodeInfo getMatchDeclaration(List<CallableNodeInfo> declarations,
			String name, ILabelProvider provider)
	{
		if (declarations == null)
		{
			return null;
		}

		for (CallableNodeInfo callableDeclaration : declarations)
		{
			if (provider.getText(callableDeclaration).equals(name))
			{
				return callableDeclaration;
			}
		}
		return null;
	}

	/**
	 * Adds every file below the folder that passes the active mode filter; unlike
	 * updateCheckedElemenets, the pattern filter is not applied.
	 */
	private void setCheckedElementsFromFolder(IFolder folder) throws CoreException
	{
		IResource[] childs = folder.members();
		for (IResource iResource : childs)
		{
			if (iResource instanceof IFile)
			{
				IFile file = (IFile)iResource;
				if (resourcesFilter.select(resourcesFilterTree.getTreeViewer(), file.getParent(),
						iResource))
				{
					selectedResourcesMap.put(file, new ArrayList<CallableNodeInfo>(1));
				}
			}
			else if (iResource instanceof IFolder)
			{
				setCheckedElementsFromFolder((IFolder)iResource);
			}
		}


	}

	public CheckBoxFilterTree getResourcesFilterTree()
	{
		return resourcesFilterTree;
	}


	public CheckBoxFilterTree getProFunctionsTree()
	{
		return proFunctionsTree;
	}


	public ResourceFilter getResourcesFilter()
	{
		return resourcesFilter;
	}

	/**
	 * Only stores the value; the viewer keeps its current input.
	 */
	public void setInput(Object input)
	{
		this.input = input;
	}

	public Object getInput()
	{
		return input;
	}

	public void setProFunLabel(String label)
	{
		// The parent is laid out again so a longer label gets room.
		lblProceduresFunctions.setText(label);
		lblProceduresFunctions.getParent().layout(true);

	}
}
