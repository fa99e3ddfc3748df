/*
 * Adds a chosen annotation text to OpenEdge source files, either once at file level for every file
 * picked on the first wizard page or also in front of each callable picked on the detail page.
 * Both paths follow the same sequence. First they build a compilation unit for the file,
 * preferring an open editor's document. Next they find an existing annotation of the same name to
 * replace, or build an insertion edit. They then back up the file if the user asked for that, and
 * finally apply the edits through a text file buffer. Backup prompts share the overwrite and
 * skip-all flags across every file handled in one finish.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.ui.OEMessageDialog;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.annotations.AnnotationException;
import com.daltelin.pdt.text.annotations.AnnotationManager;
import com.daltelin.pdt.text.annotations.AnnotationTextChanges;
import com.daltelin.pdt.text.annotations.AnnotationUtil;
import com.daltelin.pdt.text.annotations.CallableNodeInfo;
import com.daltelin.pdt.text.editor.OETextEditor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class AnnotationGenerationWizard extends Wizard implements INewWizard {

	/**
	 * Folder name under the backup root that holds copies of files which have no workspace
	 * resource.
	 */
	private static final String NOT_IN_WORK_SPACE = "NotInWorkSpace";

	private AnnotationGenerationPage mainPage = null;

	private AnnotationDetailPage detailPage = null;

	private AnnotationManager manager;

	/**
	 * Builds the replace and insert edits for both pages; one instance serves every file in a run.
	 */
	private AnnotationTextChanges changes = new AnnotationTextChanges();

	/**
	 * Set by the "Yes to All" answer and never cleared, so later existing backups in the same
	 * wizard are overwritten without asking.
	 */
	private boolean overWriteFlag;

	/**
	 * Cleared by "No to All", which turns off backups for the rest of the wizard even though the
	 * page option stays on.
	 */
	private boolean isRequiredBackUp = true;

	/**
	 * Map key meaning "the file being processed", as opposed to a file-system path of another
	 * file.
	 */
	private static String CURRENT_FILE = "CURRENT_FILE";

	private ISelection selection;

	/**
	 * Runs the work with fork set to false and cancel allowed, inside a WorkspaceModifyOperation
	 * so resource changes are batched. It returns true even when the work failed and was only
	 * logged, so the wizard always closes.
	 */
	@Override
	public boolean performFinish() {
		try { 
			getContainer().run(false, true, new WorkspaceModifyOperation() {
				
				@Override
				protected void execute(IProgressMonitor monitor) throws CoreException,
						InvocationTargetException, InterruptedException {
					monitor.beginTask("Adding chosen annotation to selected file(s).", 0);
					// Finishing from the first page, or with nothing picked on the detail page,
					// means only file-level annotations are wanted.
					if ((getContainer().getCurrentPage() == mainPage)
							|| (detailPage != null && detailPage.getSelectedContent().isEmpty())) {
						processMainPage();
					} else {
						processDetailPage();
					}
					monitor.done();
				}	
			});
		} catch (InvocationTargetException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		} catch (InterruptedException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			Thread.currentThread().interrupt();
		} 
		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setSelection(selection);
	}
	
	public void setSelection(ISelection selection){
		this.selection = selection;
	}
	
	public ISelection getSelection(){
		return this.selection;
	}


	/**
	 * Creates both pages around the plugin's shared annotation manager; mainPage must exist before
	 * finishing, because both processing paths read its annotation text and backup settings.
	 */
	@Override
	public void addPages() {
		manager = OEPlugin.getDefault().getAnnotationManager();
		setWindowTitle("Add Annotation");
		mainPage = new AnnotationGenerationPage(manager);
		addPage(mainPage);
		setWindowTitle("Add Annotation");
		detailPage = new AnnotationDetailPage(manager);
		addPage(detailPage);
	}

	@Override
	public boolean needsProgressMonitor() {
		return true;
	}

	/**
	 * Completion is judged only by the page currently shown, so finishing from the first page
	 * ignores the detail page's state.
	 */
	@Override
	public boolean canFinish() {
		if (getContainer().getCurrentPage() == mainPage) {
			return mainPage.isPageComplete();
		}
		return detailPage.isPageComplete();
	}

	public AnnotationGenerationPage getAnnotationGenerationPage() {
		return mainPage;
	}

	public AnnotationDetailPage getAnnotationDetailWizard() {
		return detailPage;
	}

	/**
	 * A file open in an editor is edited in place and not committed, so the change shows up as an
	 * unsaved edit in that editor.
	 */
	public void updateFileContent(IFile file, MultiTextEdit multiTextEdit) throws CoreException {
		boolean fileOpendInEditor = OEProjectUtil.isOpenInEditor(file.getLocation());
		updateFileContent(file.getFullPath(), multiTextEdit, fileOpendInEditor);
	}

	/**
	 * Keys are either CURRENT_FILE, meaning iFile, or a file-system path. A path that maps to a
	 * workspace file is backed up as that resource. Otherwise the raw file is backed up under the
	 * NotInWorkSpace folder and edited through its path.
	 */
	private void updateFileContent(IFile iFile, Map<String, TextEdit> changeMap) throws CoreException {
		Iterator<String> iterator = changeMap.keySet().iterator();

		while (iterator.hasNext()) {
			String filePath = iterator.next();
			if (CURRENT_FILE.equals(filePath)) {
				if (canBackUp())
					createBackup(iFile);
				updateFileContent(iFile, (MultiTextEdit) changeMap.get(filePath));
			} else {
				Path path = new Path(filePath);
				IFile includefile = OEProjectUtil.findFileForLocation(null, path);
				if (includefile != null) {
					if (canBackUp())
						createBackup(includefile);
					updateFileContent(includefile, (MultiTextEdit) changeMap.get(filePath));
				} else {
					if (canBackUp())
						createBackup(new File(filePath), null);
					updateFileContent(path, (MultiTextEdit) changeMap.get(filePath), OEProjectUtil.isOpenInEditor(path));
				}
			}
		}
	}

	private void updateFileContent(IPath filePath, MultiTextEdit multiTextEdit, boolean isOpeninEditor)
			throws CoreException {
		// The rewrite session lets the document batch the many small edits of one MultiTextEdit
		// instead of updating listeners after each one.
		ITextFileBuffer textFileBuffer = AnnotationUtil.getFileBuffer(filePath);
		DocumentRewriteSession session = null;
		IDocument document = null;
		if (textFileBuffer != null) {
			document = textFileBuffer.getDocument();
		}
		if (document instanceof IDocumentExtension4) {
			IDocumentExtension4 extension4 = (IDocumentExtension4) document;
			session = extension4.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
		}

		try {
			multiTextEdit.apply(document);
			// Commit with overwrite true writes the buffer to disk even if the file changed
			// underneath it; files open in an editor are left dirty for the user to save.
			if (!isOpeninEditor)
				textFileBuffer.commit(new NullProgressMonitor(), true);
			// A zero-length edit means nothing was inserted or replaced, so nothing is reported on
			// the console.
			if (multiTextEdit.getLength() != 0) {
				CorePdtUtil.console(new StringBuilder("Added annotation to ").append(filePath.lastSegment()).toString()); //$NON-NLS-1$
			}
		} catch (MalformedTreeException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		} catch (BadLocationException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		} finally {
			if (session != null) {
				IDocumentExtension4 documentExtension = (IDocumentExtension4) document;
				documentExtension.stopRewriteSession(session);
			}
			AnnotationUtil.disconnect(filePath);
		}
	}

	/**
	 * Handles each selected file on its own: non-files and files without a compilation unit or
	 * buffer are skipped silently. Read-only files are listed in the error dialog shown at the
	 * end, and a failure on one file is logged without stopping the rest.
	 */
	private void processMainPage() {
		
		List files = mainPage.getSelectedFiles();
		String annotationText = mainPage.getAnnotationText();
		StringBuffer buffer = new StringBuffer();
		Iterator iter = files.iterator();
		Object element;
		while (iter.hasNext()) {
			element = iter.next();
			if (!(element instanceof IFile)) {
				continue;
			}
			IFile file = (IFile) element;
			if (file.isReadOnly()) {
				buffer.append(new StringBuilder("\n").append(file.getFullPath()).toString()); //$NON-NLS-1$
				continue;
			}
			ICompilationUnit cu = getCompilationUnit(file);
			if (cu == null) {
				continue;
			}
			IPath fullPath = file.getFullPath();
			ITextFileBuffer textFileBuffer = null;
			try {
				textFileBuffer = AnnotationUtil.getFileBuffer(fullPath);
			} catch (CoreException e1) {
				OECommonServicesPlugin.log(e1, "com.daltelin.pdt.text");
			}
			if (textFileBuffer == null)
				continue;
			IDocument document = textFileBuffer.getDocument();
			// The inserted annotation ends with the document's own line delimiter, so mixed line
			// endings are not introduced.
			String lineDelemeter = TextUtilities.getDefaultLineDelimiter(document);
			Annotation annotation = null;
			try {
				annotation = AnnotationUtil.getFirstAnnotationByName(cu, annotationText);
				// An annotation found through an include file is not replaced here; a new one is
				// written into this file instead.
				if((annotation != null) && (annotation.getIncludeToken() != null))
					annotation = null;
			} catch (AnnotationException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
					disconnect(file);
					continue;
			}
						
			String convertedText = getConvertedAnnotation(annotationText, file.getFullPath());
			MultiTextEdit mEdit = null;
			if (annotation != null) {
				// Replacing reuses the existing annotation's place, so a second run with the same
				// annotation name does not stack a duplicate.
				mEdit = changes.replace(annotation, convertedText);
				} else {
				convertedText = new StringBuilder(convertedText).append(lineDelemeter).toString(); 
				mEdit = changes.write(document, cu, convertedText, isGUIFIle(file), true);
  			}
            // The backup is taken before the edit is applied, so it holds the file's previous
            // content.
            if (canBackUp()) {
    			createBackup(file);
    		}
			try {
					updateFileContent(file, mEdit);
 			} catch (CoreException e) {
			    	OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			} finally {
				disconnect(file);
			}
		}
		displayMessage(buffer);
	}

	/**
	 * Shows nothing when every file was writable; otherwise the description text is put in front
	 * of the newline-separated list of read-only paths.
	 */
	private void displayMessage(StringBuffer buffer) {
		if (buffer.length() > 0) {
			buffer.insert(0, Messages.AnnotationWizard_ErrorDialog_Description);
			OEMessageDialog.openError(getContainer().getShell(), Messages.AnnotationWizard_ErrorDialog_Title,
					buffer.toString());
		}

	}

	private void disconnect(IFile iFile) {
		AnnotationUtil.disconnect(iFile.getFullPath());

	}

	/**
	 * Groups edits by key into one MultiTextEdit each; null paths or edits are ignored.
	 * Overlapping children for one key make addChild throw MalformedTreeException.
	 */
	private static void addTextEdit(String filePath, TextEdit textEdit, Map<String, TextEdit> changeMap) {
		if ((filePath == null) || (textEdit == null)) {
			return;
		}
		if (changeMap.containsKey(filePath)) {
			MultiTextEdit mEdit = (MultiTextEdit) changeMap.get(filePath);
			mEdit.addChild(textEdit);
		} else {
			MultiTextEdit multiTextEdit = new MultiTextEdit();
			multiTextEdit.addChild(textEdit);
			changeMap.put(filePath, multiTextEdit);
		}
	}

	/**
	 * Copies the detail page's map, then moves every picked node that lives in an include file
	 * into an entry keyed by that include file, so the annotation is written where the node's text
	 * actually is.
	 */
	private Map<IFile, List<CallableNodeInfo>> filterContent() {
		Map<IFile, List<CallableNodeInfo>> selectedContent = new HashMap<IFile, List<CallableNodeInfo>>(
				detailPage.getSelectedContent());
		Set<IFile> files = selectedContent.keySet();
		Map<IFile, List<CallableNodeInfo>> includeElements = getIncludeTokensMap(files, selectedContent);
		return addIncludeFiles(includeElements, selectedContent);
	}

	/**
	 * Merges the include entries into selectedContent without duplicates by equals. For example,
	 * if a.i already holds [n1] and the collected list is [n1, n2], a.i ends up with [n1, n2].
	 */
	private Map<IFile, List<CallableNodeInfo>> addIncludeFiles(Map<IFile, List<CallableNodeInfo>> includeElements,
			Map<IFile, List<CallableNodeInfo>> selectedContent) {
		Iterator<IFile> iter = includeElements.keySet().iterator();
		while (iter.hasNext()) {
			IFile includeFile = iter.next();
			List<CallableNodeInfo> existingList = selectedContent.get(includeFile);
			if (existingList != null) {
				List<CallableNodeInfo> combinedList = new ArrayList<CallableNodeInfo>(
						existingList);
				boolean nodeExists = false;
				for (CallableNodeInfo collectedNode : includeElements.get(includeFile)) {
					for (CallableNodeInfo existingNode : existingList) {
						if (collectedNode.equals(existingNode)) {
							nodeExists = true;
							break;
						}
					}
					if (!nodeExists) {
						combinedList.add(collectedNode);
					}
					// Reset for the next collected node, so one match does not suppress the nodes
					// after it.
					nodeExists = false;
				}
				selectedContent.put(includeFile, combinedList);
			} else {
				selectedContent.put(includeFile, includeElements.get(includeFile));
			}
		}
		return selectedContent;
	}

	/**
	 * For each file, each node inside an include is added to its include file's list at most once
	 * and removed from the including file's list. The removal happens even when the include file
	 * is not found in the workspace, so such nodes get no annotation at all.
	 */
	private Map<IFile, List<CallableNodeInfo>> getIncludeTokensMap(Set<IFile> files,
			Map<IFile, List<CallableNodeInfo>> selectedContent) {
		Map<IFile, List<CallableNodeInfo>> includeElements = new HashMap<IFile, List<CallableNodeInfo>>();
		Iterator<IFile> iter = files.iterator();
		while (iter.hasNext()) {
			IFile iFile = iter.next();
			List<CallableNodeInfo> selectedNodes = selectedContent.get(iFile);
			Iterator<CallableNodeInfo> selectedNodesIterator = selectedNodes.iterator();
			while (selectedNodesIterator.hasNext()) {
				CallableNodeInfo currentNode = selectedNodesIterator.next();
				if (AnnotationUtil.isPartOfInclude(currentNode)) {
					String includeFileName = AnnotationUtil.getIncludeFileName(currentNode);
					IFile includeFile = OEProjectUtil.findFileForLocation(null, new Path(includeFileName));
					if (includeFile != null) {
						if (includeElements.containsKey(includeFile)) {
							boolean isIncluded = false;
							List<CallableNodeInfo> includeFileNodes = includeElements.get(includeFile);
							Iterator<CallableNodeInfo> iterator = includeFileNodes.iterator();
							while (iterator.hasNext()) {
								CallableNodeInfo node = iterator.next();
								if (currentNode.equals(node)) {
									isIncluded = true;
									break;
								}
							}
							if (!isIncluded) {
								includeFileNodes.add(currentNode);
							}
						} else {
							List<CallableNodeInfo> includeFileNodes = new ArrayList<CallableNodeInfo>();
							includeFileNodes.add(currentNode);
							includeElements.put(includeFile, includeFileNodes);
						}
					}
					selectedNodesIterator.remove();
				}
			} 
		}
		return includeElements;
	}

	/**
	 * Each file in the merged map may be an original pick or an include file added by
	 * filterContent. AST nodes are resolved only when the file has nodes left, so a file whose
	 * nodes all moved to includes gets only the file-level edit.
	 */
	private void processDetailPage() throws InvocationTargetException,
			CoreException {

		ICompilationUnit unit = null;
		String detailAnnotation = detailPage.getAnnotationText();
		String mainAnnotation = mainPage.getAnnotationText();
		StringBuffer buffer = new StringBuffer();

		Map<IFile, List<CallableNodeInfo>> selectedContent = filterContent();

		Set<IFile> files = selectedContent.keySet();
		Iterator<IFile> iter = files.iterator();
		while (iter.hasNext()) {

			IFile element = iter.next();
			List<CallableNodeInfo> selNodes = selectedContent.get(element);
			List<IASTNode> astNodes = new ArrayList<IASTNode>();
			if (selNodes != null && !selNodes.isEmpty()) {
				unit = getCompilationUnit(element);
				astNodes = AnnotationUtil.getASTNodes(unit, selNodes);
			}
			// Read-only files are reported after the AST is built, so that work is done for them
			// too, but they receive no edits.
			if (element.isReadOnly()) {
				buffer.append(new StringBuilder("\n").append(element.getFullPath()).toString()); //$NON-NLS-1$
				continue;
			}

			// create and execute multi text edit for detail annotation
			Map<String, TextEdit> changeMap = null;
			try {
				changeMap = writeAnnotation(element, astNodes, mainAnnotation, detailAnnotation);
			} catch (AnnotationException e1) {
				OECommonServicesPlugin.log(e1, "com.daltelin.pdt.text");
			}
			if (changeMap != null) {
				updateFileContent(element, changeMap);
			}
			// unit is cleared once disposed, so a file with no nodes does not dispose a unit
			// from an earlier file.
			if (unit != null) {
				unit.dispose();
				unit = null;
			}
		}
		displayMessage(buffer);
	}

	/**
	 * Returns edits keyed only by CURRENT_FILE: at most one file-level edit, then one edit per
	 * node. An empty map means no compilation unit or buffer could be had.
	 */
	private Map<String, TextEdit> writeAnnotation(IFile iFile, List<IASTNode> nodeList, String mainText,
			String detailText) throws AnnotationException {

		boolean isWFile = isGUIFIle(iFile);
		Map<String, TextEdit> changeMap = new HashMap<String, TextEdit>();
		ICompilationUnit compilationUnit = getCompilationUnit(iFile);
		if (compilationUnit == null) {
			return Collections.<String, TextEdit> emptyMap();
		}
		IPath fullPath = iFile.getFullPath();
		ITextFileBuffer textFileBuffer = null;
		try {
			textFileBuffer = AnnotationUtil.getFileBuffer(fullPath);
		} catch (CoreException e1) {
			OECommonServicesPlugin.log(e1, "com.daltelin.pdt.text");
		}
		if (textFileBuffer == null)
			return Collections.<String, TextEdit> emptyMap();
		try {
		IDocument document = textFileBuffer.getDocument();
		String lineDelemeter = TextUtilities.getDefaultLineDelimiter(document);
		//find only file level annotation from the file annotations. if nested annotations part of include tokens ignore them
		String convertedText = null;
		Annotation mainAnnotation = AnnotationUtil.getFirstAnnotationByName(compilationUnit, mainText);
		convertedText = getConvertedAnnotation(mainText, fullPath);
		if((mainAnnotation != null) && (mainAnnotation.getIncludeToken() != null))
			mainAnnotation = null;
			
		if (mainAnnotation != null) {
			addTextEdit(CURRENT_FILE, changes.replace(mainAnnotation, convertedText), changeMap);
		}
		else {
			// A new file-level annotation is written only into files the user picked, not into
			// include files that were added only because they hold picked nodes.
			if (detailPage.getSelectedContent().keySet().contains(iFile)) {
				convertedText = new StringBuilder(convertedText).append(lineDelemeter).toString();
				addTextEdit(CURRENT_FILE, changes.write(document, compilationUnit, convertedText, isWFile, true), changeMap);
			}
		}
		Iterator<IASTNode> iter = nodeList.iterator();
		while (iter.hasNext()) {
			IASTNode element = iter.next();
			// Each node is searched for its own annotation of the detail name, so a rerun replaces
			// it instead of adding another in front of the node.
			Annotation detailAnnotation = AnnotationUtil.getFirstAnnotationByName(element, detailText);
			convertedText = getConvertedAnnotation(detailText, iFile.getFullPath());
			if (detailAnnotation != null) {
				addTextEdit(CURRENT_FILE, changes.replace(detailAnnotation, convertedText), changeMap);
			} else {
				convertedText = new StringBuilder(convertedText).append(lineDelemeter).toString();
				// The last argument to write is false for node-level edits and true for the
				// file-level edit above.
				addTextEdit(CURRENT_FILE, changes.write(document, element, convertedText, isWFile, false), changeMap);
			}
		}
		} finally {
			disconnect(iFile);
		}
		return changeMap;
	}

	/**
	 * Substitutes %FILENAME% with the last path segment and %MODULE% with the name of the file's
	 * parent folder. For /proj/src/a.p, newfilepath is /proj/src with 2 segments, so segment(1)
	 * gives "src"; for /proj/a.p the module is "proj". The patterns have no regex specials, so
	 * they match literally.
	 */
	private String getConvertedAnnotation(String annotation, IPath filepath) {

		String fileName = filepath.lastSegment();
		IPath newfilepath = filepath.removeLastSegments(1);
		String module = filepath.segment(newfilepath.segmentCount() - 1);

		annotation = annotation.replace("%FILENAME%", fileName); //$NON-NLS-1$
		annotation = annotation.replace("%MODULE%", module); //$NON-NLS-1$
		return annotation;
	}

	/**
	 * Uses the AST of an open editor's document when there is one, so unsaved editor changes are
	 * seen. Otherwise it parses the file buffer, which it disconnects again in finally. It returns
	 * null when the buffer could not be obtained.
	 */
	private ICompilationUnit getCompilationUnit(IFile iFile) {

		OETextEditor[] editors = OEutil.getOpenOETextEditors();
		ICompilationUnit compilationUnit = null;

		for (OETextEditor editor : editors) {
			if (editor.getEditorInput() instanceof IFileEditorInput) {
				IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
				if (file.equals(iFile)) {
					compilationUnit = ASTManager.getASTManager().getAST(editor.getDocument(), -1L);
					break;
				}
			}
		}

		if (compilationUnit == null) {
			try {
				ITextFileBuffer fileBuffer = AnnotationUtil.getFileBuffer(iFile.getFullPath());
				if (fileBuffer == null) {
					return null;
				}
				IDocument document = fileBuffer.getDocument();
				compilationUnit = ASTManager.getASTManager().createAST(document, new PropathASTContext(null),
						new NullProgressMonitor(), 0, 1);
				return compilationUnit;
			} catch (CoreException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			} finally {
				disconnect(iFile);
			}
		}
		return compilationUnit;
	}

	/**
	 * Files with a "w" extension, in any case, get the flag that changes.write is given for them.
	 */
	private boolean isGUIFIle(IFile file) {
		boolean isWFile = false;
		if ("w".equalsIgnoreCase(file.getFileExtension())) { //$NON-NLS-1$
			isWFile = true;
		}
		return isWFile;
	}

	/**
	 * Backups need both the page's option and no earlier "No to All" answer.
	 */
	private boolean canBackUp() {
		if (mainPage.isBackUpEnabled() && isRequiredBackUp) {
			return true;
		}
		return false;
	}

	/**
	 * Builds the backup path as backupLocation/project plus the project-relative path. For
	 * example, src/a.p in project P becomes <loc>/P/src/a.p. A file directly in the project root
	 * is detected when its name equals that relative path; its project folder is created here.
	 */
	private void createBackup(IFile ifile) {
		if (ifile ==  null)
			return;
		File inputFile = ifile.getLocation().toFile();
		String backupLocation = mainPage.getBackupLocation();
		String backupath = new StringBuilder(String.valueOf(backupLocation)).append(File.separator)
				.append(ifile.getProject().getName()).toString();
		if (!ifile.getName().equalsIgnoreCase(ifile.getProjectRelativePath().toOSString())) {
			backupath = new StringBuilder(backupath).append(File.separator).append(ifile.getProjectRelativePath()).toString();
		} else {
			new File(backupath).mkdirs();
			backupath = new StringBuilder(backupath).append(File.separator).append(ifile.getName()).toString();
		}
		createBackup(inputFile, backupath);
	}

	/**
	 * A null backupPath means the file has no workspace resource. Its copy goes under
	 * <loc>/NotInWorkSpace followed by the UNC form of the file's parent directory. An existing
	 * input file with an empty backup location is never copied.
	 */
	private void createBackup(File inputFile, String backupPath) {
		String backupLocation = mainPage.getBackupLocation();
		if (inputFile.exists()) {
			if ("".equals(backupLocation)) { //$NON-NLS-1$
				return;
			}
			File destDir = new File(backupLocation);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
		}
		if (backupPath == null) {
			backupPath = new StringBuilder(String.valueOf(backupLocation)).append(File.separator).append(NOT_IN_WORK_SPACE).append(
					File.separator).toString();
			String path = inputFile.getAbsolutePath();
			backupPath = new StringBuilder(backupPath).append((new Path(path)).makeUNC(true).removeLastSegments(1)
					.toOSString()).toString();
			File destDir = new File(backupPath);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			backupPath = new StringBuilder(backupPath).append(File.separator).append(inputFile.getName()).toString();
		}
		File backupFile = new File(backupPath);
		// Buttons map to codes 0 Yes, 1 Yes to All, 2 No, 3 No to All; No is the default. Yes and
		// Yes to All fall through to the copy below.
		if (backupFile.exists() && overWriteFlag != true) {
			// ask the user permission related to over write.
			MessageDialog dialog = new MessageDialog(getShell(), "Confirm File Replace", null, //$NON-NLS-1$
					new StringBuilder(backupPath.replaceAll("\\\\", "/")) //$NON-NLS-1$ //$NON-NLS-2$
							.append("  already exists. Would you like to replace the existing file?").toString(),
					MessageDialog.QUESTION, new String[] { "Yes","Yes to All","No","No to All" }, 2); //$NON-NLS-1$
			int code = dialog.open();
			if (code == 1) {
				overWriteFlag = true;
			}
			if (code == 2 || code < 0)
				return;
			if (code == 3) {
				isRequiredBackUp = false;
				return;
			}
		} else {
			// Only a '/' separator is looked for when creating the parent folders of a new backup
			// file.
			if (backupPath.lastIndexOf('/') != -1) {
				new File(backupPath.substring(0, backupPath.lastIndexOf('/'))).mkdirs();
			}
			try {
				backupFile.createNewFile();
			} catch (IOException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			}
		}
		try (FileOutputStream outFile = new FileOutputStream(backupFile);
             FileInputStream inFile = new FileInputStream(inputFile);
             FileChannel inChannel = inFile.getChannel();
             FileChannel outChannel = outFile.getChannel();) {
					// transferTo may move fewer bytes than asked, so the loop keeps going from the
					// current offset until the whole input size has been copied.
					long byteCount = inChannel.size();
					for (int bytesWritten = 0; bytesWritten < byteCount;) {
						bytesWritten += inChannel.transferTo(bytesWritten, byteCount - bytesWritten, outChannel);
					}
         } catch (IOException e) {
        	 OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		}
	}
}
