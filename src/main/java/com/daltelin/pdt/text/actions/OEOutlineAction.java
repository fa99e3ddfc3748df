/*
 * Base action for operations on a source editor's outline page: it reads the outline's structured
 * selection, copies the selected declarations' document text to the clipboard, and re-highlights a
 * matching node after the document is reparsed. getASTNodes splits the selection into AST nodes
 * and analyze blocks, and stores the blocks in ffBlocks; copyToClipBoard then reads them, so
 * getASTNodes must run first for the blocks to be current. Highlighting works by name and type:
 * getNodes picks the compilation unit list for a token type, and getUpdatedNode searches that list
 * for the node's name in the freshly parsed tree.
 */
package com.daltelin.pdt.text.actions;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.AnalyzeBlock;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.FreeformQueryBlock;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.TriggerBlock;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.refactor.DocumentUtilities;
import com.daltelin.pdt.text.views.outline.ABLOutlinePage;
import com.daltelin.pdt.text.views.outline.OEOutlineTransfer;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class OEOutlineAction extends OEAction {

	private IOESourceEditorActionsDataProvider fEditor;
	private ABLOutlinePage fOutlinePage;
	/**
	 * Stays null unless the two-argument constructor is used; copyToClipBoard writes through it.
	 */
	private Clipboard clipboard = null;
	/**
	 * Null until getASTNodes runs, then replaced with a new list on each call; copyToClipBoard
	 * appends the text of these blocks after the selected nodes.
	 */
	private List<AnalyzeBlock> ffBlocks = null;

	public OEOutlineAction(IOESourceEditorActionsDataProvider oeTextEditor, Clipboard clipboard) {
		this(oeTextEditor);
		this.clipboard = clipboard;
	}

	public OEOutlineAction(IOESourceEditorActionsDataProvider oeTextEditor) {

		this.fEditor = oeTextEditor;

		// Get handle to the outline page
		fOutlinePage = (ABLOutlinePage) fEditor.getAdapter(IContentOutlinePage.class);

	}

	/**
	 * For each node, the text of its matching function prototype comes first, then the node's own
	 * text, each followed by a line separator; freeform query blocks follow at the end.
	 */
	protected void copyToClipBoard(IASTNode[] nodes) throws BadLocationException {
		IDocument doc = fEditor.getDocument();
		Object[] data = new Object[2];
		Transfer[] type = new Transfer[2];
		String lineSeparator = System.getProperty("line.separator");  //$NON-NLS-1$
		StringBuilder textData = new StringBuilder();
		StringBuilder nameData = new StringBuilder();

		for (int i = 0; i < nodes.length; i++) {
			// Only the first pass adds this, because the builder is no longer empty afterwards, so
			// copied text starts with one line separator.
			if (textData.length() == 0) {
				textData.append(lineSeparator);
			}
			IASTNode node = nodes[i];
			IASTNode protoTypeNode = getPrototype(node);
			int nodeStartPos = 0;
			int nodeEndPos = 0;

			if (protoTypeNode != null) {
				// Prototype text is copied only when the prototype has no include token; its range
				// is read from this editor's document.
				if (protoTypeNode.getIncludeToken() == null) {
					nodeStartPos = DocumentUtilities.getNodeStartPosition(protoTypeNode, doc, true);
					nodeEndPos = DocumentUtilities.getNodeEndPosition(protoTypeNode, doc, true);
					textData.append(doc.get(nodeStartPos, nodeEndPos - nodeStartPos));
					textData.append(lineSeparator);
				}
			}

			// When the node found as prototype is the selected node itself, its text was already
			// appended above, so it is not copied twice.
			if (protoTypeNode != node) {
				nodeStartPos = DocumentUtilities.getNodeStartPosition(node, doc, true);
				nodeEndPos = DocumentUtilities.getNodeEndPosition(node, doc, true);
				textData.append(doc.get(nodeStartPos, nodeEndPos - nodeStartPos));
				textData.append(lineSeparator);
			}
			nameData.append(node.getName());
			nameData.append(" ");
		}

		// Analyze blocks carry their own offset and length, so their text is read directly rather
		// than through DocumentUtilities.
		if (ffBlocks != null) {
			for (AnalyzeBlock freeformNode : ffBlocks) {
				int nodeStartPos = freeformNode.getOffset();
				int nodeLength = freeformNode.getLength();
				textData.append(doc.get(nodeStartPos, nodeLength));
				textData.append(lineSeparator);
			}
		}

		// With no selected nodes and no analyze blocks the text is still empty, and the clipboard
		// is left unchanged.
		if (textData.length() == 0) {
			return;
		}
		// The same string is offered under both the outline transfer and plain text, so a paste
		// target that accepts either format gets it.
		data[0] = textData.toString();
		type[0] = OEOutlineTransfer.getInstance();
		data[1] = data[0];
		type[1] = TextTransfer.getInstance();
		clipboard.setContents(data, type);
	}

	/**
	 * Elements that are IASTNode are kept in selection order; a FreeformQueryBlock adds its
	 * analyze block to ffBlocks if it has one; anything else is ignored. For example, a selection
	 * of a procedure, a freeform block and a string yields a one-element array and one entry in
	 * ffBlocks.
	 */
	protected IASTNode[] getASTNodes() {
		IStructuredSelection structuredSelection = (IStructuredSelection) getSelection();
		List<IASTNode> astNodes = new ArrayList<IASTNode>(structuredSelection.size());
		ffBlocks = new ArrayList<>();
		Iterator iter = structuredSelection.iterator();

		while (iter.hasNext()) {
			Object element = iter.next();
			if (element instanceof IASTNode) {
				IASTNode node = (IASTNode) element;
				if (node != null) {
					astNodes.add(node);
				}
			}
			else if (element instanceof FreeformQueryBlock) {
				FreeformQueryBlock ffQueryBlock = (FreeformQueryBlock) element;
				AnalyzeBlock analyzeBlock = ffQueryBlock.getAnalyzeBlock();
				if (analyzeBlock != null) {
					ffBlocks.add(analyzeBlock);
				}
			}
		}
		return astNodes.toArray(new IASTNode[astNodes.size()]);
	}

	/**
	 * Reparse the document and highlight the section editor child which corresponds to the given node
	 * @param nextNode
	 */
	protected void highlightSectionEditor(IASTNode nextNode) {
		// The outline page is fetched again here and held in a final local, so the runnable below
		// can use it.
		final ABLOutlinePage fOutlinePage = (ABLOutlinePage) fEditor.getAdapter(IContentOutlinePage.class);
		// Reparsing and highlighting run later on the UI thread, not within this call.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if (fOutlinePage == null)
					return;
				if (fEditor.getTextEditor() instanceof OETextEditor) {
					IABLContext context = ((OETextEditor) fEditor.getTextEditor()).getABLContext();
					ICompilationUnit cu = ASTManager.getASTManager().getDocumentSyncAST(fEditor.getDocument(),
							true, context, 1, new NullProgressMonitor());
					if (cu != null) {
						// Nodes from the old tree are not reused; the match is made by name and
						// type in the new compilation unit, and when none is found the "Main
						// Block" is highlighted.
						IASTNode updatedNextOutlineNode = getUpdatedNode(nextNode, cu);
						if (updatedNextOutlineNode != null) {
							// trigger nodes are highlighted through their parent
							if (updatedNextOutlineNode.getType() == ProgressParserTokenTypes.EVENT__WIDGET) {
								// Type EVENT__WIDGET is the trigger type in getNodes, and such nodes are
								// shown through their parent.
								updatedNextOutlineNode = updatedNextOutlineNode.getParent();
							}
							((OETextEditor) fEditor.getTextEditor()).getAbSectionEditorSupport().showHightlightRange(
									updatedNextOutlineNode);
						}
						else {
							((OETextEditor) fEditor.getTextEditor()).getAbSectionEditorSupport().highlightBlock(
									"Main Block");
						}
					}
				}
			}
		});
	}

	/**
	 * Get the corresponding node in the specified ast for the given node The nodes with the same name and type
	 * are considered the same
	 * @param nextNode
	 * @param cu
	 * @return the matching node, or null if none
	 */
	protected IASTNode getUpdatedNode(IASTNode nextNode, ICompilationUnit cu) {
		// Returns the first node with an equal name in the list for the node's type, so among
		// duplicate names the first wins; types that getNodes does not handle give null.
		if (nextNode == null)
			return null;
		String nodeName = nextNode.getName();
		int nodeType = nextNode.getType();

		List nodes = getNodes(nodeType, cu);

		if (nodes != null && nodes.size() > 0) {
			for (Object obj : nodes) {
				if (obj instanceof ASTNode) {
					if (nodeName.equals(((ASTNode) obj).getName())) {
						return (ASTNode) obj;
					}
				}
			}
		}

		return null;
	}

	/**
	 * Maps a token type to the compilation unit's list of that kind; a null unit or any type not
	 * listed below returns null.
	 */
	protected List getNodes(int nodeType, ICompilationUnit cu) {
		List nodes = null;

		if (cu == null)
			return nodes;

		switch (nodeType) {
			case ProgressParserTokenTypes.FILE__REF:
				nodes = cu.getIncludes();
				break;

			case ProgressParserTokenTypes.CONSTRUCTOR__DECLARATION:
				nodes = cu.getConstructors();
				break;

			case ProgressParserTokenTypes.DESTRUCTOR__DECLARATION:
				nodes = cu.getDestructor();
				break;

			case ProgressParserTokenTypes.PROCEDURE__DECLARATION:
				nodes = cu.getProcedures();
				break;

			case ProgressParserTokenTypes.FUNCTION__DECLARATION:
				nodes = cu.getFunctions();
				break;

			case ProgressParserTokenTypes.METHOD__DECLARATION:
				nodes = cu.getMethods();
				break;

			case ProgressParserTokenTypes.PROPERTY__DECLARATION:
				nodes = cu.getProperties();
				break;

			case ProgressParserTokenTypes.EVENT__DECLARATION:
				nodes = cu.getEvents();
				break;

			case ProgressParserTokenTypes.UI__DECLARATION:
				nodes = cu.getWidgets();
				break;

			case ProgressParserTokenTypes.BUFFER__DECLARATION:
				nodes = cu.getBuffers();
				break;

			case ProgressParserTokenTypes.TEMP__TABLE__DECLARATION:
				nodes = cu.getTempTables();
				break;

			case ProgressParserTokenTypes.DATASET__DECLARATION:
				nodes = cu.getDatasets();
				break;

			case ProgressParserTokenTypes.USING__DECLARATION:
				nodes = cu.getUsingDeclarations();
				break;

			case ProgressParserTokenTypes.VARIABLE__DECLARATION:
				nodes = cu.getVariables();
				break;

			// Builds a new list: the event-widget pairs of every trigger block, in order, followed
			// by the trigger phrases.
			case ProgressParserTokenTypes.EVENT__WIDGET:
				nodes = new ArrayList();
				List<TriggerBlock> tBlocks = new ArrayList<TriggerBlock>(cu.getTriggers());
				for (TriggerBlock triggerBlock : tBlocks) {
					nodes.addAll(triggerBlock.getEventWidgetPairs());
				}

				nodes.addAll(cu.getTriggerPhrases());
				break;

		}
		return nodes;
	}

	/**
	 * Only type FUNCTION__DECLARATION is searched for a matching prototype by name; type PROCEDURE__DECLARATION and other types return
	 * null.
	 */
	protected IASTNode getPrototype(IASTNode node) {
		// The candidate list starts empty, so any type besides function and procedure skips the
		// loop and yields null. The first prototype whose name equals the node's name is returned.
		ICompilationUnit cu = node.getCompilationUnit();
		IASTNode prototype = null;
		List<? extends CallableDeclaration> cunodes = new ArrayList<CallableDeclaration>();

		switch (node.getType()) {
			case ProgressParserTokenTypes.FUNCTION__DECLARATION:
				cunodes = this.getFunctionPrototypes(cu);
				break;
			case ProgressParserTokenTypes.PROCEDURE__DECLARATION:
				return null;
		}

		for (int i = 0; i < cunodes.size(); i++) {
			CallableDeclaration n = cunodes.get(i);

			if (n.isPrototype()) {
				if (n.getName().equals(node.getName())) {
					prototype = n;
					break;
				}
			}
		}
		return prototype;
	}

	/**
	 * Returning false from visit stops the visitor from descending into a function declaration's
	 * children, while every prototype function the visitor reaches is collected.
	 */
	private List<FunctionDeclaration> getFunctionPrototypes(ICompilationUnit cu) {
		final List<FunctionDeclaration> functions = new ArrayList<FunctionDeclaration>();
		cu.accept(new ASTVisitor() {
			public boolean visit(FunctionDeclaration node) {
				if (node.isPrototype()) {
					functions.add(node);
				}
				return false;
			}
		});
		return functions;
	}

	public Clipboard getClipboard() {
		return clipboard;
	}

	public IOESourceEditorActionsDataProvider getEditor() {
		return fEditor;
	}

	protected IPageSite getSite() {
		return fOutlinePage.getSite();
	}

	protected ISelection getSelection() {
		return fOutlinePage.getSelection();
	}

	/**
	 * Enabled only when the editor is editable and the outline page reports its AST as consistent.
	 */
	public boolean checkEnabling() {
		 if (this.getEditor().getTextEditor().isEditable() && fOutlinePage.isASTConsistent()) {
			 return true;
		 }
		 return false;
	}
}
