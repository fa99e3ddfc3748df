/*
 * Supplies a tree viewer with source files as roots and, as their children, the functions,
 * procedures and, unless built for ESB annotations, methods each file declares. getElements
 * filters an input list down to files with a supported source extension. getChildren parses a file
 * only the first time it is expanded. It stores the file in the static field and hands this object
 * to the wizard container, whose run call enters run, which parses the file and caches its node
 * list in infoMap. Later expansions read that cache until dispose clears it.
 */
package com.daltelin.pdt.text.annotations;

import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.OEutil;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.wizard.IWizardContainer;

/**
 * Tree content provider that reads and caches the function, procedure and
 * method information (CallableNodeInfo) per file.
 */
public class CallableNodeInfoContentProvider implements ITreeContentProvider, IRunnableWithProgress {

	/** The file currently being read. */
	private static IFile file;

	/** Holds the mapping from file to its list of nodes. */
	private final Map<IFile, List<CallableNodeInfo>> infoMap = new HashMap<IFile, List<CallableNodeInfo>>();
	
	/** Flag to specify if content provider was called from ESB annotation wizard context. */
	private final boolean isESBAnnotation;
	
	/** Wizard container used to run the reading operation. */
	private IWizardContainer iContainer;

	/**
	 * Constructor 
	 */
	public CallableNodeInfoContentProvider(IWizardContainer iContainer){
		this(iContainer,false);
	}
	
	/**
	 * Constructor 
	 */
	public CallableNodeInfoContentProvider(IWizardContainer iContainer, boolean isESBAnnotation) {
		super();
		this.iContainer = iContainer;
		this.isESBAnnotation = isESBAnnotation;
	}

	/**
	 * Sates whether the selected file has children.
	 * @return boolean 
	 */
	@Override
	public boolean hasChildren(Object element) {
		// Every file reports children even when it declares no callables, and callable nodes are
		// always leaves.
		if (element instanceof IFile) {				
			return true;
		}
		return false;
	}
	
	@Override
	public Object getParent(final Object element) {
		return null;
	}
	
	/**
	 * Returns the children of the selected file.
	 * @return Object[] 
	 */
	@Override
	public Object[] getChildren(Object parentElement) {
		List<CallableNodeInfo> nodeList = new ArrayList<CallableNodeInfo>();
		if (parentElement instanceof IFile) {
			// Must be set before the container calls run, which reads this field instead of taking
			// the file as an argument. Being static, it is shared by every instance.
			file = (IFile)parentElement;	
			if (!infoMap.containsKey(file)) {
				try {
					// Runs this object's run method in a forked thread, not cancelable, and blocks
					// until it ends.
					iContainer.run(true, false, this);
					if (infoMap.containsKey(file))
						nodeList = infoMap.get(file);
				} catch (InvocationTargetException e) {					
				} catch (InterruptedException e) {
				}
			} else {
				nodeList = infoMap.get(file);
			}			
		}
		// If the run threw, the exception is dropped and the empty list created above yields an
		// empty array.
		return nodeList.toArray();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getElements(java.lang.Object)
	 */
	@Override
	public Object[] getElements(Object inputElement) {
		List<IFile> selectedList = new ArrayList<IFile>();
		// From a list, only the files with a supported extension become roots; other items are
		// dropped.
		if (inputElement instanceof List) {
			Iterator iter= ((List)inputElement).iterator();
			while (iter.hasNext()) {
				Object object = iter.next();
				if (object instanceof IFile) {
					if(isRequriedFile((IFile)object))
						selectedList.add((IFile)object);
				}
			}
		}
		else if (inputElement instanceof IFile) {
			// A single file given as input shows its callables directly as the roots.
			return getChildren(inputElement);
		} 
		// Any other input gives an empty array.
		return selectedList.toArray();
	}

	/**
	 * Checks whether file is a source file or not.
	 * @param file
	 * @return
	 */
	private boolean isRequriedFile(IFile file) {		
		Iterator iterator = OEutil.getOESupportedExtensions().iterator();
		while (iterator.hasNext()) {
			String extension = (String) iterator.next();
			// The match ignores case, so a file ending in .P matches a supported extension p. A
			// file with no extension has a null extension, which equalsIgnoreCase treats as no
			// match.
			if(extension.equalsIgnoreCase(file.getFileExtension())) {					
				return true;
			}
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

	/**
	 * Clears the cached node information.
	 */
	public void dispose() {
		// Clears the shared static file for every instance, while the cache cleared below belongs
		// to this instance only.
		file = null;		
		if (infoMap != null)
			infoMap.clear();		
	}

	/**
	 * Returns a list of all functions and procedures and methods 
	 * of the compilation unit.
	 * @return List
	 * @param unit CompilationUnit
	 */
	private List<CallableNodeInfo> getNodeList(ICompilationUnit unit) {
		List<CallableNodeInfo> nodeList = new ArrayList<CallableNodeInfo>();
		List<CallableNodeInfo> functionNodes = null;
		List<CallableNodeInfo> procedureNodes = null;
		
		// Resolve bindings before collecting the nodes
		unit.computeBindings();
		
		// Children appear in this order: functions, then procedures, then methods. A null list
		// from any helper is skipped.
		functionNodes = AnnotationUtil.getFunctionNodes(unit);		
		procedureNodes = AnnotationUtil.getProcedureNodes(unit);
		if (functionNodes != null) {
			nodeList.addAll(functionNodes);
		}
		if (procedureNodes != null) {
			nodeList.addAll(procedureNodes);
		}

		// Method nodes are skipped for ESB annotations
		if (!isESBAnnotation) {
			List<CallableNodeInfo> methodNodes = AnnotationUtil.getMethodNodes(unit);
			if (methodNodes != null) {
				nodeList.addAll(methodNodes);
			}
		}
		
		return nodeList;
	}

	/**
	 * Reads the callable nodes of the current file and caches them.
	 * @param monitor
	 */
	public void run (IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
		// When no unit comes back, nothing is cached, so getChildren tries to read this file again
		// on the next expansion.
		ICompilationUnit unit = AnnotationUtil.getCompilationUnit(file, monitor);
		if (unit != null) {
			// -1 is IProgressMonitor.UNKNOWN, so the monitor shows indeterminate progress.
			monitor.beginTask("Reading procedures,  functions and methods of " + file.getFullPath(), -1);
			List<CallableNodeInfo> nodeList = getNodeList(unit);
			infoMap.put(file, nodeList);
			// The unit is disposed once the node list has been built and cached.
			unit.dispose();
		}
	}
}
