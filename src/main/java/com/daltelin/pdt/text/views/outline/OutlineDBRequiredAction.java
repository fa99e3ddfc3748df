package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.internal.ICompilationUnitExt;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.actions.OEOutlineAction;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.editor.AppbuilderSectionEditorSupport;
import com.daltelin.pdt.text.editor.EditorUtility;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.refactor.DocTextChange;
import com.daltelin.pdt.text.refactor.DocumentUtilities;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.dnd.Clipboard;

/**
 * This class provides OE DB-Required related functionality for both Outline View and Editor Outline popup menu
 */

public class OutlineDBRequiredAction extends OEOutlineAction implements ISelectionChangedListener {

	public static final String ANALYZE_RESUME = "&ANALYZE-RESUME"; //$NON-NLS-1$
	private static String ACTION_TEXT = "DB-Required"; //$NON-NLS-1$
	private static String ENABLE_ACTION_TEXT = "Enable DB-Required"; //$NON-NLS-1$
	private static String DISABLE_ACTION_TEXT = "Disable DB-Required"; //$NON-NLS-1$
	public static final String DB_REQUIRED_START = "{&DB-REQUIRED-START}"; //$NON-NLS-1$
	public static final String DB_REQUIRED_END = "{&DB-REQUIRED-END}"; //$NON-NLS-1$
	public static final String DB_REQUIRED_TOKEN = "_DB-REQUIRED"; //$NON-NLS-1$
	public final static String DBREQUIRED_FLAG = "com.daltelin.pdt.textdbrequired"; //$NON-NLS-1$

	private IOESourceEditorActionsDataProvider fEditor;
	private AppbuilderSectionEditorSupport sesupport;

	public OutlineDBRequiredAction(IOESourceEditorActionsDataProvider oeTextEditor, Clipboard clipboard) {
		super(oeTextEditor, clipboard);
		this.fEditor = oeTextEditor;

	}

	/**
	 * Constructor that also listens to selection changes to update the action text
	 * 
	 * @param oeTextEditor
	 */
	public OutlineDBRequiredAction(IOESourceEditorActionsDataProvider oeTextEditor) {
		super(oeTextEditor);
		oeTextEditor.getTextEditor().getSelectionProvider().addSelectionChangedListener(this);
		this.fEditor = oeTextEditor;
	}

	/**
	 * @see OEOutlineAction#getId()
	 */
	@Override
	public String getId() {
		return DBREQUIRED_FLAG;
	}

	/**
	 * @see OEOutlineAction#getText()
	 */
	@Override
	public String getText() {
		return ACTION_TEXT;
	}

	@Override
	public void setText(String actionText) {
		// ACTION_TEXT is static, so this label is shared by every instance, and getText() returns
		// the last text set on any of them.
		ACTION_TEXT = actionText;
		super.setText(actionText);
	}

	/**
	 * @see OEOutlineAction#checkEnabling()
	 */
	@Override
	public boolean checkEnabling() {
		boolean isEnabled = super.checkEnabling();
		if (isEnabled) {
			// analyze AST nodes. If any of the nodes are not related with DB-REQUIRED then disable the action
			IASTNode[] nodes = getASTNodes();
			// Enabled only when every selected node has type PROCEDURE__DECLARATION or FUNCTION__DECLARATION and sits in an editable
			// block; an empty selection leaves the result of the superclass check.
			for (int i = 0; i < nodes.length; i++) {
				if (nodes[i].getType() != ProgressParserTokenTypes.PROCEDURE__DECLARATION && nodes[i].getType() != ProgressParserTokenTypes.FUNCTION__DECLARATION) {
					return false;
				}
				if (!isFuncProcEditable(nodes[i])) {
					return false;
				}
			}
			return isEnabled;
		}
		return isEnabled;
	}

	private boolean isFuncProcEditable(IASTNode iastNode) {
		// For a type-FUNCTION__DECLARATION prototype, editability is judged at the matching implementation; without
		// one the action is disabled.
		if (iastNode.getType() == ProgressParserTokenTypes.FUNCTION__DECLARATION) {
			CallableDeclaration cd = (CallableDeclaration) iastNode;
			if (cd.isPrototype())
				iastNode = getFunctionImpl(iastNode);
		}

		if (iastNode == null)
			return false;
		int offset = iastNode.getStartPosition();
		ICompilationUnit cu = iastNode.getCompilationUnit();
		boolean result = false;
		// Compilation units that are not ICompilationUnitExt are treated as editable.
		if (cu != null && cu instanceof ICompilationUnitExt) {
			result = ((ICompilationUnitExt) cu).isInsideABEditableBlock(offset);
			if (result == false) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @see ISelectionChangedListener#selectionChanged(SelectionChangedEvent)
	 */
	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		IASTNode[] nodes = getASTNodes();

		// The label comes from the selection: Disable when any selected node is already
		// DB-Required, Enable otherwise.
		boolean isDBEnabled = isDBEnabled(nodes);
		if (isDBEnabled) {
			setText(DISABLE_ACTION_TEXT);
		} else {
			setText(ENABLE_ACTION_TEXT);
		}
		// Force action bars to update
		getSite().getActionBars().updateActionBars();
	}

	/*
	 * Searches the hidden tokens before each node, back to the previous &ANALYZE-RESUME,
	 * for the DB-Required start tag.
	 */
	private boolean isDBEnabled(IASTNode[] nodes) {
		// Returns false as soon as a node has a type other than PROCEDURE__DECLARATION or FUNCTION__DECLARATION, even if an earlier
		// node was enabled.
		for (int i = 0; i < nodes.length; i++) {
			IASTNode node = nodes[i];
			if (node.getType() != ProgressParserTokenTypes.PROCEDURE__DECLARATION && node.getType() != ProgressParserTokenTypes.FUNCTION__DECLARATION) {
				return false;
			}
			// Without preprocessing the AppBuilder section support decides; with it the
			// hidden-token chain is inspected.
			if (!isPreprocessEnabled()) {
				AppbuilderSectionEditorSupport asupp = getAppbuilderSupport();
				if (asupp != null && asupp.isNodeDbRequired(nodes[i]))
					return true;
			} else {
				IASTToken firstPreviousHiddenToken = node.getHiddenPrevious();
				if (firstPreviousHiddenToken != null) {
					// The hidden token right before the node is skipped, and the backward walk
					// stops at &ANALYZE-RESUME so that a start tag belonging to an earlier block
					// does not count.
					IASTToken finalToken = firstPreviousHiddenToken.getHiddenPrevious();

					while (finalToken != null) {
						if (finalToken.getText().contains(ANALYZE_RESUME)) {
							break;
						}
						if (finalToken.isPPToken()) {
							String token = finalToken.getPPToken().getText();
							if (token.contains(DB_REQUIRED_START)) {
								return true;
							}
						}
						finalToken = finalToken.getHiddenPrevious();
					}
				}
			}
		}
		return false;
	}

	public boolean isFileDBAware() {
		// check if the current file is DbAware
		IDocument doc = getEditor().getDocument();
		return EditorUtility.isDBAware(doc);
	}

	/**
	 * @see OEOutlineAction#run()
	 */
	@Override
	public void run() {
		IASTNode[] nodes = getASTNodes();

		List<DocTextChange> docTextChanges = new ArrayList<DocTextChange>();
		boolean dbRequired = false;

		IDocument doc = getEditor().getDocument();
		for (int i = 0; i < nodes.length; i++) {
			if ((nodes[i].getType() == ProgressParserTokenTypes.PROCEDURE__DECLARATION || nodes[i].getType() == ProgressParserTokenTypes.FUNCTION__DECLARATION)) {
				// The direction comes from the current selection, matching the label that
				// selectionChanged sets.
				if (isDBEnabled(nodes)) {
					dbRequired = false;
				} else {
					dbRequired = true;
				}
				calculateTxtChangesForNode(doc, nodes[i], docTextChanges, dbRequired);
				// A type-FUNCTION__DECLARATION node is toggled together with its prototype or implementation so both
				// halves agree; the partner is only changed when its state differs.
				if (nodes[i].getType() == ProgressParserTokenTypes.FUNCTION__DECLARATION) {
					IASTNode prtNode = null;
					CallableDeclaration cd = (CallableDeclaration) nodes[i];
					if (cd.isPrototype()) {
						prtNode = getFunctionImpl(nodes[i]);
					} else {
						prtNode = getPrototype(nodes[i]);
					}
					IASTNode prtNodes[] = new IASTNode[] { prtNode };
					if (prtNode != null) {
						if (isDBEnabled(prtNodes) != dbRequired) {
							calculateTxtChangesForNode(doc, prtNode, docTextChanges, dbRequired);
						}
					}

				}
			}
		}

		try {
			for (DocTextChange change : docTextChanges) {
				// Add document position to track.
				doc.addPosition(change.getPosition());
			}
			DocumentRewriteSession session = null;
			IDocumentExtension4 doc4 = null;
			if (doc instanceof IDocumentExtension4) {
				doc4 = (IDocumentExtension4) doc;
				// With IDocumentExtension4 all replacements run in one rewrite session, which is
				// always stopped in the finally block.
				session = doc4.startRewriteSession(DocumentRewriteSessionType.UNRESTRICTED);
			}
			// Make doc changes within a session.
			try {
				Iterator<DocTextChange> iter = docTextChanges.iterator();
				while (iter.hasNext()) {
					DocTextChange update = iter.next();
					// Make sure not to replace a position that has been deleted.
					if (!update.getPosition().isDeleted()) {
						doc.replace(update.getPosition().getOffset(), update.getPosition().getLength(),
								update.getChange());
					}
				}
			} finally {
				if (session != null)
					doc4.stopRewriteSession(session);
			}
		} catch (BadLocationException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		} finally {// Cleanup.
			// Positions are removed even when a replace failed, so none stay registered on the
			// document.
			for (DocTextChange updates : docTextChanges) {
				doc.removePosition(updates.getPosition());
			}
			// highlighting edited modules in appbuilder file
			boolean isSectionEditor = fEditor.getTextEditor() instanceof OETextEditor
					&& ((OETextEditor) fEditor.getTextEditor()).isAppbuilderFile()
					&& ((OETextEditor) fEditor.getTextEditor()).isSectionEditorMode();
			if (isSectionEditor) {
				// Only the first selected node is highlighted; this assumes the selection is not
				// empty.
				highlightSectionEditor(nodes[0]);
			}
		}
	}

	/**
	 * Returns the first non-prototype implementation with the same name, or null when there is
	 * none.
	 */
	private IASTNode getFunctionImpl(IASTNode node) {
		ICompilationUnit cu = node.getCompilationUnit();
		FunctionDeclaration funcImpl = null;
		List<FunctionDeclaration> cunodes = cu.getFunctionImpls();
		for (int i = 0; i < cunodes.size(); i++) {
			FunctionDeclaration n = cunodes.get(i);
			if (!n.isPrototype()) {
				if (n.getName().equals(node.getName())) {
					funcImpl = n;
					break;
				}
			}
		}
		return (IASTNode) funcImpl;

	}

	private void calculateTxtChangesForNode(IDocument doc, IASTNode node, List<DocTextChange> updations,
			boolean enable) {
		// get position of node, handling following eol characters and preprocess value
		int nodeStartPosition = getNodeStartPosition(node, doc, true, isPreprocessEnabled());
		int nodeEndPosition = getNodeEndPosition(node, doc, true, isPreprocessEnabled());
		try {
			// When enabling, the text becomes: start tag, two line separators, the node text with
			// each UIB code-block suspend line tagged, then a line separator, the end tag and a
			// line separator.
			String content = doc.get(nodeStartPosition, nodeEndPosition - nodeStartPosition);
			String outputcontent;

			if (enable) {
				String NL = TextUtilities.getDefaultLineDelimiter(doc);
				StringBuffer stringBuffer = new StringBuffer();
				stringBuffer.append(DB_REQUIRED_START + NL + NL);
				// here we are really toggling DB-REQUIRED by adding tokens in each
				// line as per Progress behavior
				content = addDBRequired(content);
				stringBuffer.append(content);
				stringBuffer.append(NL + DB_REQUIRED_END + NL);
				outputcontent = stringBuffer.toString();
			} else {
				// to disable DB-REQUIRED block replacing the start and end tags.
				outputcontent = content.replace(DB_REQUIRED_START, ""); //$NON-NLS-1$
				outputcontent = outputcontent.replace(DB_REQUIRED_END, ""); //$NON-NLS-1$
				outputcontent = outputcontent.replace(DB_REQUIRED_TOKEN, ""); //$NON-NLS-1$
			}
			// update the document with changed code
			DocTextChange change = replaceEntireNode(node, doc, outputcontent, true, nodeStartPosition,
					nodeEndPosition);
			updations.add(change);

		} catch (BadLocationException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
		}
	}

	/**
	 * Replaces the document content of given applied node with the newly supplied text
	 * 
	 * @param node
	 *            The applied node whose content is to be replaced.
	 * @param doc
	 *            The document whose content needs to be updated.
	 * @param newText
	 *            String to replace with.
	 * @param delPrevEmptyLine
	 *            Flag to indicate if we need to delete a blank line that may come before supplied node
	 * @param nodeStartPosition
	 *            Start offset of the node, used when preprocessing is disabled
	 * @param nodeEndPosition
	 *            End offset of the node, used when preprocessing is disabled
	 * @return The new boundaries of the replaced text.
	 * @throws BadLocationException
	 */
	public DocTextChange replaceEntireNode(IASTNode node, IDocument doc, String newText, boolean delPrevEmptyLine,
			int nodeStartPosition, int nodeEndPosition) throws BadLocationException {
		DocTextChange change = null;
		if (isPreprocessEnabled())
			change = DocumentUtilities.replaceEntireNode(node, doc, newText);
		else {
			Position p = new Position(nodeStartPosition, (nodeEndPosition - nodeStartPosition));
			change = new DocTextChange(p, newText);
		}
		// The change is rebuilt rather than edited in place so the original text is kept; its
		// range grows back to the start of an all-blank previous line. The first line has no
		// previous line.
		if (delPrevEmptyLine && change != null) {
			// change variable holds the original change. If we update it, the original
			// text will be lost, so we have to create a copy
			int start = change.getPosition().getOffset();
			int end = start + change.getPosition().getLength();
			int curLineNum = doc.getLineOfOffset(start);
			if (curLineNum > 0) {
				IRegion prevLineInfo = doc.getLineInformation(curLineNum - 1);
				String b4Str = doc.get(prevLineInfo.getOffset(), prevLineInfo.getLength());

				if ("".equals(b4Str.trim())) { //$NON-NLS-1$
					// trim off the blank line before the node
					start = prevLineInfo.getOffset(); // start at beginning of prev line
					Position p = new Position(start, (end - start));
					change = new DocTextChange(p, newText);
				}
			}
		}
		return change;
	}

	private String addDBRequired(String content) {
		String NL = TextUtilities.getDefaultLineDelimiter(getEditor().getDocument());
		// Splitting uses the document's default line delimiter; the output always ends with a
		// delimiter, even when the input does not.
		String split[] = content.split(NL);
		String strOutput = "";
		for (int i = 0; i < split.length; i++) {
			if (split[i].contains("&ANALYZE-SUSPEND _UIB-CODE-BLOCK")) { //$NON-NLS-1$
				split[i] = split[i].concat(" " + DB_REQUIRED_TOKEN); //$NON-NLS-1$
			}
			strOutput = strOutput.concat(split[i]).concat(NL);

		}
		return strOutput;
	}

	/**
	 * This method retrieves the start position of node, including a preceding DB-Required start tag when
	 * preprocessing is disabled
	 */
	public int getNodeStartPosition(IASTNode node, IDocument doc, boolean isLineStartRequired,
			boolean isPreprocessorEnabled) {
		int startPos = DocumentUtilities.getNodeStartPosition(node, doc, isLineStartRequired);

		if (!isPreprocessorEnabled) {
			// extend to the DB-Required start tag on the nearest non-empty preceding line
			try {
				int lineOfOffset = doc.getLineOfOffset(startPos);
				// Only the nearest non-empty line above is checked, and only an exact match of the
				// start tag moves startPos.
				for (int i = lineOfOffset - 1; i >= 0; i--) {

					IRegion region = doc.getLineInformation(i);
					if (region.getLength() > 0) {
						String text = doc.get(region.getOffset(), region.getLength());
						if (text != null && text.equals(DB_REQUIRED_START)) {
							startPos = region.getOffset();
						}
						return startPos;
					}
				}
			} catch (BadLocationException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
			}
		}
		return startPos;
	}

	public int getNodeEndPosition(IASTNode node, IDocument doc, boolean isEOLRequired, boolean isPreprocessorEnabled) {
		int endPos = DocumentUtilities.getNodeEndPosition(node, doc, isEOLRequired);
		if (!isPreprocessorEnabled) {
			// extend to the DB-Required end tag on the nearest non-empty following line
			try {
				int lineOfOffset = doc.getLineOfOffset(endPos);
				// Only the nearest non-empty line below is checked; on an exact match of the end
				// tag, endPos moves to just past the tag, so the line break after it is not
				// included.
				for (int i = lineOfOffset + 1; i < doc.getNumberOfLines(); i++) {

					IRegion region = doc.getLineInformation(i);
					if (region.getLength() > 0) {
						String text = doc.get(region.getOffset(), region.getLength());
						if (text != null && text.equals(DB_REQUIRED_END)) {
							endPos = region.getOffset() + DB_REQUIRED_END.length();
						}
						return endPos;
					}
				}
			} catch (BadLocationException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
			}
		}
		return endPos;
	}

	private boolean isPreprocessEnabled() {
		boolean isPPEnabled = OEPreferences.getBoolean("preprocess"); //$NON-NLS-1$
		return isPPEnabled;
	}

	private AppbuilderSectionEditorSupport getAppbuilderSupport() {
		// The adapter is looked up once and cached; a null result is retried on the next call.
		if (sesupport == null) {
			Object adapt = getEditor().getTextEditor().getAdapter(AppbuilderSectionEditorSupport.class);
			if (adapt != null && adapt instanceof AppbuilderSectionEditorSupport) {
				sesupport = (AppbuilderSectionEditorSupport) adapt;
			}
		}
		return sesupport;
	}
}
