/*
 * Adds service annotations to ABL source files. The caller sets the selected files and nodes, the
 * definition mode and the main and detail annotation text, then calls doProcess. Nodes that live
 * in include files are first moved under their include file. For each writable file, every
 * annotation line becomes a text edit that either replaces a matching annotation or inserts a new
 * one, and these edits are grouped into one MultiTextEdit. The file is then backed up and the
 * edits are applied through its file buffer; afterwards open editors are saved and read-only files
 * are reported in an error dialog.
 */
package com.daltelin.pdt.text.annotations;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.ui.OEMessageDialog;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.annotations.service.DefineServiceInterfaceWizardPage;
import com.daltelin.pdt.text.wizards.Messages;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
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
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.MultiTextEdit;
import org.eclipse.text.edits.TextEdit;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.part.FileEditorInput;

public class AddDynamicAnnotation {

	/**
	 * Key under which all edits for the file being processed are grouped in the change map;
	 * updateFileContent treats any other key as a file-system path.
	 */
	private static String CURRENT_FILE = "CURRENT_FILE";
	private AnnotationTextChanges changes = new AnnotationTextChanges();
	/**
	 * Once true, existing backup files are replaced without asking; it is set by the caller or by
	 * choosing 'Yes to All' in the replace dialog.
	 */
	private boolean overWriteFlag;
	// Should backup needs to be created, if 'No to All' selected we dont need
	// to create the back up.
	private boolean isRequiredBackUp = true;
	private String backupLocation;
	/**
	 * Must be set before doProcess; getSelectedNodes copies this map, but the node lists inside it
	 * are shared and lose their include-file nodes.
	 */
	private Map<IFile, List<CallableNodeInfo>> processFiles;
	private String mainAnnotation;
	private String detailAnnotation;
	private boolean saveFileIfOpened;
	private Shell shell;
	/**
	 * Its name becomes the required 'type' attribute when looking up existing annotations, so it
	 * must be set before doProcess.
	 */
	private DefineServiceInterfaceWizardPage.DefinitionMode definitionMode;
	private List<CallableNodeInfo> declaration;
	// constant will be used as backup file path for the files that's not part
	// of ABL project there is no physical location for the file in ABL project
	private static final String NOT_IN_WORK_SPACE = "NotInWorkSpace";

	/**
	 * Derives the default backup folder by cutting the plugin state location at '.metadata', which
	 * must occur in that path, and dropping the separator before it; e.g. /ws/.metadata/.plugins/p
	 * becomes /ws/backup.
	 */
	public AddDynamicAnnotation() {
		String path = OEPlugin.getDefault().getStateLocation().toFile()
				.getAbsolutePath();
		backupLocation = path.substring(0, path.indexOf(".metadata") - 1)
				+ File.separator + "backup";
	}
	

	public void setSaveFileIfOpened(boolean saveFileIfOpened) {
		this.saveFileIfOpened = saveFileIfOpened;
	}

	public boolean isSaveFileIfOpened() {
		return saveFileIfOpened;
	}

	public void setRequiredBackUp(boolean isRequiredBackUp) {
		this.isRequiredBackUp = isRequiredBackUp;
	}

	public void setOverWriteFlag(boolean overWriteFlag) {
		this.overWriteFlag = overWriteFlag;
	}

	public void setBackupLocation(String backupLocation) {
		this.backupLocation = backupLocation;
	}

	public String getBackupLocation() {
		return backupLocation;
	}

	public boolean isRequiredBackUp() {
		return isRequiredBackUp;
	}
	
	
	public void setMainAnnotation(String mainAnnotation) {
		this.mainAnnotation = mainAnnotation;
	}

	public String getMainAnnotation() {
		return mainAnnotation;
	}

	public void setDetailAnnotation(String detailAnnotation) {
		this.detailAnnotation = detailAnnotation;
	}

	public String getDetailannotation() {
		return detailAnnotation;
	}
	
	
	/**
	 * The boolean from addAnnotations is dropped, and failures on single files are logged rather
	 * than thrown.
	 */
	public void doProcess(IProgressMonitor monitor) throws CoreException {
		addAnnotations(monitor);
	}

	
	public Shell getShell() {
		return shell;
	}

	public void setShell(Shell shell) {
		this.shell = shell;
	}
	
	public DefineServiceInterfaceWizardPage.DefinitionMode getDefinitionMode() {
		return definitionMode;
	}

	public void setDefinitionMode(DefineServiceInterfaceWizardPage.DefinitionMode definitionMode) {
		this.definitionMode = definitionMode;
	}

	public void setDeclaration(List<CallableNodeInfo> declarations) {
		this.declaration = declarations;
	}

	public List<CallableNodeInfo> getDeclaration() {
		return declaration;
	}
	
	/**
	 * Returns null when there is no active workbench window, as happens off the UI thread;
	 * addAnnotations then saves no editors.
	 */
	public static IWorkbenchPage getActiveWOrkbenchPage() {
		IWorkbenchWindow window = OEPlugin.getDefault().getWorkbench()
				.getActiveWorkbenchWindow();
		if (window != null) {
			IWorkbenchPage page = window.getActivePage();
			return page;
		}
		return null;
	}
	
	/**
	 * Runs the whole process and returns true if writeAnnotation completed for at least one file,
	 * even if that file produced no edits.
	 */
	private boolean addAnnotations(IProgressMonitor monitor) throws CoreException {
		boolean addedAnnotation = false;
		ICompilationUnit unit = null;
		String detailAnnotation = getDetailannotation();
		String mainAnnotation = getMainAnnotation();
		StringBuffer buffer = new StringBuffer();

		Map<IFile, List<CallableNodeInfo>> selectedContent = getSelectedNodes();
		if (selectedContent != null) {
			Set<IFile> files = selectedContent.keySet();

			for (IFile file : files) {
				List<CallableNodeInfo> selNodes = selectedContent.get(file);
				List<IASTNode> astNodes = new ArrayList<IASTNode>();
				// A file with no nodes still goes on, with an empty node list, so it can receive
				// main annotations.
				if (selNodes != null && !selNodes.isEmpty()) {
					unit = AnnotationUtil.getCompilationUnit(file, monitor);
					astNodes = AnnotationUtil.getASTNodes(unit, selNodes);
				}
				// Read-only files are collected for the final error dialog instead of being
				// edited.
				if (file.isReadOnly()) {
					buffer.append("\n" + file.getFullPath());
					continue;
				}
				// On an AnnotationException the map stays empty, so updateFileContent below
				// returns without touching the file.
				Map<String, TextEdit> changeMap = Collections.emptyMap();
				try {

					changeMap = writeAnnotation(file, astNodes, mainAnnotation,
							detailAnnotation, monitor);
					addedAnnotation = true;
				} catch (AnnotationException e) {
					OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
				}
				// Apply the text changes in the files
				updateFileContent(file, changeMap, monitor);
				// Dispose compilation unit
				if (unit != null)
					unit.dispose();
			}
		}
		// This second pass runs after all edits, because updateFileContent commits the buffer only
		// for files that no editor has open; those editors are saved here.
		if (selectedContent != null) {
			Set<IFile> files = selectedContent.keySet();
			IWorkbenchPage page = AddDynamicAnnotation.getActiveWOrkbenchPage();

			for (IFile iFile : files) {
				if (page != null) {
					IEditorPart findEditor = page.findEditor(new FileEditorInput(
							iFile));
					if (findEditor != null) {
						findEditor.doSave(monitor);
					}
				}
			}
		}
		// If file is read only display the message in error dialog
		displayMessage(buffer);
		return addedAnnotation;
	}


	
	public void setProcessFiles(Map<IFile, List<CallableNodeInfo>> processFiles){
		this.processFiles = processFiles;
	}

	/**
	 * Shows nothing when no read-only file was found; otherwise the description is put in front
	 * and each path follows on its own line.
	 */
	private void displayMessage(StringBuffer buffer) {
		if (buffer.length() > 0) {
			buffer.insert(0,Messages.AnnotationWizard_ErrorDialog_Description);
			OEMessageDialog.openError(Display.getDefault().getActiveShell(),
					Messages.AnnotationWizard_ErrorDialog_Title, buffer.toString());
		}
	}
	
	
	
	/**
	 * Builds the edits for one file without applying them and returns them under CURRENT_FILE. An
	 * empty map means the unit or the file buffer could not be obtained. The buffer is
	 * disconnected and the unit disposed before returning, so the edits are applied later against
	 * the buffer fetched again.
	 */
	private Map<String, TextEdit> writeAnnotation(IFile iFile, List<IASTNode> nodeList, String mainText,
			String detailText, IProgressMonitor monitor) throws AnnotationException {
		boolean isWFile = isGUIFIle(iFile);
		Map<String, TextEdit> changeMap = new HashMap<String, TextEdit>();
		ICompilationUnit compilationUnit = AnnotationUtil.getCompilationUnit(iFile, monitor);
		if (compilationUnit == null)
			return Collections.emptyMap();
		// buffer to write the document
		ITextFileBuffer textFileBuffer = null;
		IPath fullPath = iFile.getFullPath();
		try {
			textFileBuffer = AnnotationUtil.getFileBuffer(fullPath);
		} catch (CoreException e1) {
			OECommonServicesPlugin.log(e1, "com.daltelin.pdt.text");
		}
		if (textFileBuffer == null)
			return Collections.emptyMap();
		IDocument document = textFileBuffer.getDocument();
		// Inserted lines end with the document's own delimiter, while the input text is split on
		// '\n' only.
		String lineDelemeter = TextUtilities.getDefaultLineDelimiter(document);
		
		String convertedText = mainText;
		// Each line of the main text is one annotation, handled at compilation-unit level.
		String[] mainAnnotations = convertedText.split("\n");
		for (int i = 0; i < mainAnnotations.length; i++) {
			convertedText = mainAnnotations[i];
			com.daltelin.pdt.core.ast.Annotation mainAnnotation = getServiceAnnotation(mainAnnotations[i], compilationUnit);
			// A match that comes from an include token counts as absent, so it is not replaced and
			// the line falls through to the insert branch.
			if(mainAnnotation != null && mainAnnotation.getIncludeToken() != null){
				mainAnnotation = null;
			}
			// Replacements take the line without a delimiter; only insertions get one appended.
			if (mainAnnotation != null){
				addTextEdit(CURRENT_FILE,changes.replace(mainAnnotation, convertedText), changeMap);
			}
			else if(processFiles.keySet().contains(iFile)){
				convertedText = convertedText + lineDelemeter;
				addTextEdit(CURRENT_FILE,changes.write(document, compilationUnit, convertedText, isWFile, true), changeMap);
			}		
		}
		
		// For each node, every detail line replaces a matching annotation on that node or is
		// written for it, with the last argument false marking node level rather than unit level.
		Iterator<IASTNode> iter = nodeList.iterator();
		while(iter.hasNext()){
			IASTNode element = iter.next();
			convertedText = detailText;
			String[] detailAnnotations = convertedText.split("\n");
			for (int i = 0; i < detailAnnotations.length; i++) {
				convertedText = detailAnnotations[i];
				com.daltelin.pdt.core.ast.Annotation detailAnnotation = getServiceAnnotation(detailAnnotations[i], element);
				if (detailAnnotation != null)
					addTextEdit(CURRENT_FILE,changes.replace(detailAnnotation, convertedText), changeMap);
				else {
					convertedText = convertedText + lineDelemeter;
					addTextEdit(CURRENT_FILE,changes.write(document, element, convertedText, isWFile, false), changeMap);
				}		
			}
		}
		
		// Disconnect the text buffer
		disconnect(iFile);
		// Dispose the compilation unit
		compilationUnit.dispose();

		return changeMap;
	}
	
	
	
	/**
	 * Finds the first annotation on the element that matches the given text and whose 'type'
	 * attribute equals the definition mode's name; null means there is none.
	 */
	private com.daltelin.pdt.core.ast.Annotation getServiceAnnotation(String detailText, IASTNode element) throws AnnotationException {
		Map<String, String> keyValues = new HashMap<String, String>();
		keyValues.put("type", getDefinitionMode().name());
		return AnnotationUtil.getFirstAnnotationByNameAndAttributes(element, detailText, keyValues);
	}

	private void disconnect(IFile iFile) {
		AnnotationUtil.disconnect(iFile.getFullPath());
	}
	
	
	/**
	 * Adds new TextEdit that corresponds to a file which is represented or
	 * identified by <code>filePath</code>.<br>
	 * <b>This Utility Method can be re-used, if required</b>
	 * 
	 * @param filePath
	 *            Represents the file path or id string "CURRENT_FILE"
	 * @param textEdit
	 *            The text edit change that needs to be added
	 * @param changeMap
	 *            Map of TextEdit changes for each file which is represented by
	 *            <code>filePath</code> as key
	 */
	private static void addTextEdit(String filePath, TextEdit textEdit,
			Map<String, TextEdit> changeMap) {
		// Null edits, for example when the writer produced nothing, are ignored.
		if (filePath == null || textEdit == null) {
			return;
		}
		// Each key holds one MultiTextEdit, and later edits are added to it as children so that
		// they apply in one pass; MultiTextEdit rejects children that overlap.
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
	 * The extension 'w' in any case, e.g. 'Main.W', marks a GUI file; a file with no extension is
	 * not one.
	 */
	private boolean isGUIFIle(IFile file) {
		boolean isWFile = false;
		if("w".equalsIgnoreCase(file.getFileExtension())){
			isWFile =true;
		}
		return isWFile;
	}
	
	
	/**
	 * Backs up each file in the change map and applies its text edits
	 * 
	 * @param changeMap
	 * @param monitor
	 * @throws CoreException
	 */
	private void updateFileContent(IFile iFile,
			Map<String, TextEdit> changeMap, IProgressMonitor monitor)
			throws CoreException {
		// CURRENT_FILE stands for iFile itself. Any other key is a path, resolved to a workspace
		// file where possible and otherwise edited and backed up as a plain file outside the
		// workspace.
		Set<String> keySet = changeMap.keySet();
		if (keySet == null || keySet.isEmpty()) {
			return;
		}
		Iterator<String> iterator = keySet.iterator();
		while (iterator.hasNext()) {
			String filePath = iterator.next();
			if (CURRENT_FILE.equals(filePath)) {
				// canBackUp returns true, so a backup is attempted before every edit.
				if (canBackUp()) {
					createBackup(iFile);
				}
				updateFileContent(iFile,
						(MultiTextEdit) changeMap.get(filePath), monitor);
			} else {
				Path path = new Path(filePath);
				IFile includefile = OEProjectUtil
						.findFileForLocation(null, path);
				if (includefile != null) {
					if (canBackUp()) {
						createBackup(includefile);
					}
					updateFileContent(includefile,
							(MultiTextEdit) changeMap.get(filePath), monitor);
				} else {
					if (canBackUp()) {
						createBackup(new File(filePath), null);
					}
					// Whether the file is open in an editor decides whether the buffer is
					// committed to disk.
					updateFileContent(path,
							(MultiTextEdit) changeMap.get(filePath),
							OEProjectUtil.isOpenInEditor(path), monitor);
				}
			}
		}
	}
	
	
	/**
	 * Finds out from the file's location whether it is open in an editor, then applies the edits
	 * by its full path.
	 */
	public void updateFileContent(IFile file, MultiTextEdit multiTextEdit,
			IProgressMonitor monitor) throws CoreException {
		boolean fileOpendInEditor = OEProjectUtil.isOpenInEditor(file
				.getLocation());
		updateFileContent(file.getFullPath(), multiTextEdit, fileOpendInEditor,
				monitor);
	}
	
	
	
	/**
	 * Applies the edits through the file buffer. When the document supports it, a sequential
	 * rewrite session wraps the changes, and finally ends it even if applying fails. The buffer is
	 * committed only when no editor has the file open, leaving those files to be saved by
	 * addAnnotations. Errors in the edit tree or in positions are logged instead of thrown.
	 */
	private void updateFileContent(IPath filePath, MultiTextEdit multiTextEdit,
			boolean isOpeninEditor, IProgressMonitor monitor)
			throws CoreException {
		ITextFileBuffer textFileBuffer = AnnotationUtil
				.getFileBuffer(filePath);
		DocumentRewriteSession session = null;
		IDocument document = null;
		if (textFileBuffer != null) {
			document = textFileBuffer.getDocument();
		}
		if (document instanceof IDocumentExtension4) {
			IDocumentExtension4 extension4 = (IDocumentExtension4) document;
			session = extension4
					.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
		}
		try {
			multiTextEdit.apply(document);
			
			if (!isOpeninEditor) {
				textFileBuffer.commit(monitor, true);
			}

			CorePdtUtil.console("Added annotation to " + filePath.lastSegment());
		} catch (MalformedTreeException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		} catch (BadLocationException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		} finally {

			if (session != null) {
				IDocumentExtension4 documentExtension = (IDocumentExtension4) document;
				documentExtension.stopRewriteSession(session);
			}

			// The buffer is disconnected whether or not the edits applied.
			AnnotationUtil.disconnect(filePath);
		}
	}
	
	
	private boolean canBackUp(){
		return true;
	}
	
	/**
	 * Mirrors the file under its project's folder in the backup location. The relative part comes
	 * from IPath.toString and so uses '/', which the other overload relies on when creating parent
	 * folders. A file at the project root has no '/' after the project name, so the project folder
	 * is created here.
	 */
	@SuppressWarnings("resource")
	private void createBackup(IFile ifile) {
		if (ifile == null) {
			return;
		}
		File inputFile = ifile.getLocation().toFile();
		//This Code will generate backup file path as follows: backupPath = "<backupLocation>/<projectName>/<applicationPackage folder structure if any>/file.ext"
		String backupLocation = getBackupLocation();
		String backupath = backupLocation + File.separator
				+ ifile.getProject().getName();

		// The name equals the project-relative path only when the file sits directly in the
		// project.
		if (!ifile.getName().equalsIgnoreCase(
				ifile.getProjectRelativePath().toOSString())) {
			backupath += File.separator + ifile.getProjectRelativePath();
		} else {
			File dest = new File(backupath);
			dest.mkdirs();
			backupath += File.separator + ifile.getName();
		}
		createBackup(inputFile, backupath);
	}

	/**
	 * Copies inputFile to backupPath and asks before replacing an existing backup unless
	 * overWriteFlag is set. A null backupPath marks a file outside the workspace, which is
	 * mirrored by its parent directory under the NotInWorkSpace folder.
	 */
	@SuppressWarnings("resource")
	private void createBackup(File inputFile, String backupPath) {
		String backupLocation = getBackupLocation();
		// Makes sure the backup root exists when there is a file to copy.
		if (inputFile.exists()) {
			if ("".equals(backupLocation)) {
				return;
			}
			File destDir = new File(backupLocation);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
		}

		if(backupPath == null){
			backupPath = backupLocation +  File.separator + NOT_IN_WORK_SPACE + File.separator;
            final String path = inputFile.getAbsolutePath();
			backupPath +=  new Path(path).makeUNC(true).removeLastSegments(1).toOSString();
			File destDir = new File(backupPath);
			if (!destDir.exists()) {
				destDir.mkdirs();
			}
			backupPath = backupPath + File.separator + inputFile.getName();
		}
		File backupFile = new File(backupPath);
		// Dialog answers: 0 'Yes' copies over this backup; 1 'Yes to All' also sets overWriteFlag
		// so later backups are replaced without asking; 2 'No', the default button, skips this
		// file; 3 'No to All' skips it and clears isRequiredBackUp.
		if (backupFile.exists() && !overWriteFlag) {
			MessageDialog dialog = new MessageDialog(
					getShell(),
					"Confirm File Replace",
					null,
					backupPath.replaceAll("\\\\", "/")
							+ "  already exists. Would you like to replace the existing file?",
					MessageDialog.QUESTION, new String[] { "Yes", "Yes to All",
							"No", "No to All" }, 2);
			int code = dialog.open();
			if (code == 1) {
				overWriteFlag = true;
			}
			if (code == 2) {
				return;
			}
			if (code == 3) {
				isRequiredBackUp = false;
				return;
			}

		} else {
			// Parents are created only up to the last '/', so folders on a path joined with '\'
			// must have been created earlier.
			if (backupPath.lastIndexOf('/') != -1) {
				new File(backupPath.substring(0, backupPath.lastIndexOf('/')))
						.mkdirs();
			}
			try {
				backupFile.createNewFile();
			} catch (IOException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			}
		}
		try (FileInputStream inFile = new FileInputStream(inputFile);
				FileOutputStream outFile = new FileOutputStream(backupFile)) {
			FileChannel inChannel = inFile.getChannel();
			FileChannel outChannel = outFile.getChannel();
			long size = inChannel.size();
			int position = 0;
			// transferTo may move fewer bytes than asked, so the loop goes on from the new
			// position until size bytes are copied; an empty input leaves an empty backup.
			while (position < size) {
				position += inChannel.transferTo(position, size - position, outChannel);
			}
		}catch (IOException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		}
	}

	/**
	 * Get the selected nodes information from the processed files
	 */
	private Map<IFile, List<CallableNodeInfo>> getSelectedNodes() {
		// The HashMap copy shares the node lists with processFiles. For example, {main.p: [A, B]},
		// where B lies in inc.i, becomes {main.p: [A], inc.i: [B]}.
		Map<IFile, List<CallableNodeInfo>> selectedContent = new HashMap<IFile, List<CallableNodeInfo>>(
				processFiles);
		Set<IFile> files = selectedContent.keySet();
		Map<IFile, List<CallableNodeInfo>> includeElements = getIncludeTokensMap(
				files, selectedContent);
		selectedContent = addIncludeFiles(includeElements, selectedContent);
		return selectedContent;
	}

	/**
	 * Merges the nodes collected for include files into the selected content,
	 * skipping nodes already present for that file.
	 */
	private Map<IFile, List<CallableNodeInfo>> addIncludeFiles(
			Map<IFile, List<CallableNodeInfo>> includeElements,
			Map<IFile, List<CallableNodeInfo>> selectedContent) {
		// A file that is already selected gets only those collected nodes not equal to one of its
		// own; a file not yet selected takes the collected list as it is.
		Iterator<IFile> iter = includeElements.keySet().iterator();
		while (iter.hasNext()) {
			IFile includeFile = iter.next();
			List<CallableNodeInfo> existingList = selectedContent
					.get(includeFile);
			if (existingList != null) {
				List<CallableNodeInfo> combinedList = new ArrayList<CallableNodeInfo>(
						existingList);
				boolean nodeExists = false;
				for (CallableNodeInfo collectedNode : includeElements
						.get(includeFile)) {
					for (CallableNodeInfo existingNode : existingList) {
						if (collectedNode.equals(existingNode)) {
							nodeExists = true;
							break;
						}
					}
					if (!nodeExists) {
						combinedList.add(collectedNode);
					} else {
						// Resets the flag so the next collected node is checked afresh.
						nodeExists = false;

					}
				}
				selectedContent.put(includeFile, combinedList);
			} else {
				selectedContent.put(includeFile,
						includeElements.get(includeFile));
			}
		}
		return selectedContent;
	}

	/**
	 * Removes the nodes that belong to include files from the selected nodes
	 * and returns them grouped by their include file.
	 */
	private Map<IFile, List<CallableNodeInfo>> getIncludeTokensMap(
			Set<IFile> files,
			Map<IFile, List<CallableNodeInfo>> selectedContent) {
		// Every selected file's list must be non-null and must allow removal, since include nodes
		// are removed through the iterator.
		Map<IFile, List<CallableNodeInfo>> includeElements = new HashMap<IFile, List<CallableNodeInfo>>();
		Iterator<IFile> iter = files.iterator();
		while (iter.hasNext()) {
			IFile iFile = iter.next();
			List<CallableNodeInfo> selectedNodes = selectedContent.get(iFile);
			Iterator<CallableNodeInfo> selectedNodesIterator = selectedNodes
					.iterator();
			while (selectedNodesIterator.hasNext()) {
				CallableNodeInfo currentNode = selectedNodesIterator.next();
				if (AnnotationUtil.isPartOfInclude(currentNode)) {
					String includeFileName = AnnotationUtil
							.getIncludeFileName(currentNode);
					IFile includeFile = OEProjectUtil.findFileForLocation(null,
							new org.eclipse.core.runtime.Path(includeFileName));
					if (includeFile != null) {
						// A node reached through several selected files is kept once per include
						// file, compared by equals.
						if (includeElements.containsKey(includeFile)) {
							boolean isIncluded = false;
							List<CallableNodeInfo> includeFileNodes = includeElements
									.get(includeFile);
							Iterator<CallableNodeInfo> iterator = includeFileNodes
									.iterator();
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
					// Removal happens whether or not the include file was found, so a node whose
					// include file cannot be resolved drops out of the selection.
					selectedNodesIterator.remove();
				}
			}
		}
		return includeElements;
	}

}
