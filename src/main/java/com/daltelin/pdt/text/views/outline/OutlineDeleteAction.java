/*
 * Removes the declarations selected in the ABL outline from the editor's document after a Yes/No
 * prompt that lists each element's kind and name. Each selected node becomes a DocTextChange with
 * empty replacement text, and a prototype found for it is removed too. A trigger block also drops
 * a &Scoped-define token from its hidden tokens and re-inserts that text ahead of another trigger
 * block on the same widget. All changes are registered as document positions, applied in one
 * rewrite session, then unregistered. In AppBuilder section-editor mode, the following outline
 * item is recorded first and its reparsed counterpart is highlighted afterwards.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.TriggerBlock;
import com.daltelin.pdt.core.ast.internal.ICompilationUnitExt;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.actions.OEOutlineAction;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.refactor.DocTextChange;
import com.daltelin.pdt.text.refactor.DocumentUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.TreeSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.internal.WorkbenchMessages;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * 
 * Delete action to work with Outline view.
 * 
 */
public class OutlineDeleteAction extends OEOutlineAction
{
	private static final String SCOPED_DEFINE = "&Scoped-define"; //$NON-NLS-1$
    private static final String WIDGET_NAME = "WidgetName"; //$NON-NLS-1$
    private static final String EVENT_NAME = "EventName"; //$NON-NLS-1$
    /**
     * Both groups are greedy, ON and OF are matched case-sensitively, and matches() requires the
     * whole string to fit, so whitespace before OF stays at the end of group 1.
     */
    public static final Pattern EVENT_REGEX_PATTERN = Pattern.compile("ON\\s*(.*)\\s*OF\\s*(.*)"); //$NON-NLS-1$
	/**
	 * Same provider handed to the superclass; kept here to test section-editor mode and to reach
	 * the ABLOutlinePage adapter.
	 */
	private IOESourceEditorActionsDataProvider fEditor;

	public OutlineDeleteAction(IOESourceEditorActionsDataProvider oeTextEditor, Clipboard clipboard)
	{
		super(oeTextEditor, clipboard);
		this.fEditor = oeTextEditor;
	}

	@Override
    public void run()
	{
		IASTNode[] nodes = getASTNodes();
		if (nodes != null && nodes.length > 0)
		{
			// force is false here, so the user is asked to confirm; an empty or null selection
			// does nothing.
			deleteASTNodeInSource(nodes, false);
		}
	}

	@Override
	public String getId()
	{
		return ActionFactory.DELETE.getId();
	}

	@Override
    public String getActionDefinitionId()
	{
		return "org.eclipse.ui.edit.delete"; //$NON-NLS-1$
	}

	@Override
    public String getText()
	{
		return WorkbenchMessages.Workbench_delete;
	}

	/**
	 * Deletes all selected elements in the editor. If force is <b>false</b> the user is asked to confirm
	 * the deletion first.
	 * 
	 * @param selectedNodes
	 * @param force
	 * @see #run()
	 */
	protected void deleteASTNodeInSource(IASTNode[] selectedNodes, boolean force)
	{
		// A null array returns silently; an empty array builds an empty list, still prompts unless
		// forced, and then applies no change.
		if (selectedNodes == null)
			return;

		StringBuilder sb = new StringBuilder();
		String elementType = null;
		for (int i = 0; i < selectedNodes.length; i++)
		{
			// type
			switch (selectedNodes[i].getType())
			{
				case ProgressParserTokenTypes.VARIABLE__DECLARATION:
					elementType = Messages.DeleteActionLabel_VARIABLE;
					break;
				case ProgressParserTokenTypes.FUNCTION__DECLARATION:
					elementType = Messages.DeleteActionLabel_FUNCTION;
					break;
				case ProgressParserTokenTypes.PROCEDURE__DECLARATION:
					elementType = Messages.DeleteActionLabel_PROCEDURE;
					break;
				case ProgressParserTokenTypes.TEMP__TABLE__DECLARATION:
					elementType = Messages.DeleteActionLabel_TEMP_TABLE;
					break;
				case ProgressParserTokenTypes.FILE__REF:
					elementType = Messages.DeleteActionLabel_INCLUDE_REF;
					break;
				case ProgressParserTokenTypes.BUFFER__DECLARATION:
					elementType = Messages.DeleteActionLabel_BUFFER;
					break;
				case ProgressParserTokenTypes.FIELD__DECLARATION:
					elementType = Messages.DeleteActionLabel_FIELD;
					break;
				case ProgressParserTokenTypes.INDEX__DECLARATION:
					elementType = Messages.DeleteActionLabel_INDEX;
					break;
				case ProgressParserTokenTypes.PROPERTY__DECLARATION:
					elementType = Messages.DeleteActionLabel_PROPERTY;
					break;
				case ProgressParserTokenTypes.DATASET__DECLARATION:
					elementType = Messages.DeleteActionLabel_PRO_DATASET;
					break;
				case ProgressParserTokenTypes.USING__DECLARATION:
					elementType = Messages.DeleteActionLabel_PACKAGE;
					break;
				case ProgressParserTokenTypes.UI__DECLARATION:	
					elementType = Messages.DeleteActionLabel_UI_WIDGET;
					break;
				case ProgressParserTokenTypes.CONSTRUCTOR__DECLARATION:
					elementType = Messages.DeleteActionLabel_CONSTRUCTOR;
					break;
				case ProgressParserTokenTypes.DESTRUCTOR__DECLARATION:
					elementType = Messages.DeleteActionLabel_DESTRUCTOR;
					break;
				case ProgressParserTokenTypes.EVENT__DECLARATION:
					elementType = Messages.DeleteActionLabel_EVENT;
					break;
				case ProgressParserTokenTypes.ENUMERATOR__ITEM:
					elementType = Messages.DeleteActionLabel_ENUM;
					break;
				case ProgressParserTokenTypes.METHOD__DECLARATION:
					elementType = Messages.DeleteActionLabel_METHOD;
					break;
				case ProgressParserTokenTypes.EVENT__WIDGET:
					elementType = Messages.DeleteActionLabel_TRIGGER;
					break;
				default:
					elementType = Messages.DeleteActionLabel_UNKNOWN;
			}
			sb.append("    "); //$NON-NLS-1$
			sb.append(elementType);
			sb.append(": "); //$NON-NLS-1$
			int secondColTabStop = 25;
			int tabLen = 8;
			// tabs
			if (elementType.length() < secondColTabStop) {
				int textLen = elementType.length();
				// Tabs pad the label toward a second column at 25 characters with 8-column tabs,
				// plus one extra tab for labels of at most 5 characters, since the second term
				// divides by 25 - 1 - 4 = 20. For an 8-character label: 17 / 8 = 2 plus 17 / 20 =
				// 0, so 2 tabs; for 3 characters: 22 / 8 = 2 plus 22 / 20 = 1, so 3 tabs; for 24
				// characters the array is empty and nothing is added.
				int padsize = (secondColTabStop - textLen) / tabLen + (secondColTabStop - textLen) / (secondColTabStop - 1 - (tabLen / 2));
				char[] padding = new char[padsize];
				Arrays.fill(padding, '\t');
				sb.append(padding);
			}
			
			// name
			if (selectedNodes[i].getType() == ProgressParserTokenTypes.CONSTRUCTOR__DECLARATION)
			{
				sb.append(selectedNodes[i].toString());
			}
			else if (selectedNodes[i].getType() == ProgressParserTokenTypes.DESTRUCTOR__DECLARATION)
			{
				sb.append(selectedNodes[i].getCompilationUnit().getTypeDeclaration().getClassName());
			}
			else
			{
				sb.append(selectedNodes[i].getName());
			}

			sb.append('\n');
		}

		if (!force)
		{
			MessageBox msgBox = new MessageBox(getEditor().getShell(), SWT.YES | SWT.NO | SWT.ICON_QUESTION);
			msgBox.setText("Confirm Delete");
			msgBox.setMessage("Do you really want to delete the following elements? \n\n" + sb.toString());
			int retVal = msgBox.open();
			// Only an explicit No cancels; any other return value from the dialog proceeds with
			// the deletion.
			if (retVal == SWT.NO)
			{
				return;
			}
		}			
		
		IASTNode nextOutlineNode = null;
		boolean isSectionEditor = true;
		// Section-editor handling applies only when the editor is an OETextEditor that is both an
		// AppBuilder file and in section-editor mode.
		if (!(fEditor.getTextEditor() instanceof OETextEditor)
				|| (!((OETextEditor) fEditor.getTextEditor()).isAppbuilderFile() || !((OETextEditor) fEditor
								.getTextEditor()).isSectionEditorMode()))
			isSectionEditor = false;
		
		if(isSectionEditor)
		{
			// The following outline item is read from the outline tree before any edit, while the
			// selected items are still in it.
			nextOutlineNode = getNextOutlineNode();
		}
		
		IDocument doc = getEditor().getDocument();
		List<DocTextChange> deletions = new ArrayList<DocTextChange>();

		try
		{
			for (int i = 0; i < selectedNodes.length; i++)
			{
				IASTNode node = selectedNodes[i];

				// for trigger blocks select the parent
				if (node.getType() == ProgressParserTokenTypes.EVENT__WIDGET)
					node = node.getParent();

				// Empty replacement text makes the change a removal of the node's range; changes
				// are only collected in this loop, nothing is written to the document yet.
				DocTextChange change = DocumentUtilities.replaceEntireNode(node, doc, "", true);
				deletions.add(change);
				
				// if the node being deleted is a widget then we need to delete the any scoped-define variables based on the widget
				int kk = 0;
				kk = node.getType();
				if (kk == ProgressParserTokenTypes.TRIGGER__BLOCK)
				{
					DocTextChange[] changes = getScoppedVariableChanges(node);
					// The returned array is never null, so scoped-define removals and reinsertions
					// are appended only when there are some.
					if (change != null && changes.length > 0)
					{
						for (DocTextChange docChange : changes)
						{
							deletions.add(docChange);
						}
					}
				}

				// A prototype returned by getPrototype is removed with the same empty replacement,
				// so a declaration and its prototype are deleted together.
				IASTNode prototypeNode = getPrototype(node);
				if (prototypeNode != null)
				{
					change = DocumentUtilities.replaceEntireNode(prototypeNode, doc, "", true);
					deletions.add(change);
				}
			}

			DocumentRewriteSession session = null;
			IDocumentExtension4 doc4 = null;

			// we got changes in the document, now lets record them so that we can replace and remove the new positions
			try
			{
				// Registered positions are moved by the document as earlier replacements shift the
				// text, so later offsets stay correct; a position whose whole range was already
				// deleted, for example a selected node nested inside another selected node, is
				// flagged deleted and skipped below.
				for (DocTextChange change : deletions)
				{
					doc.addPosition(change.getPosition());
				}

				if (doc instanceof IDocumentExtension4)
				{
					doc4 = (IDocumentExtension4) doc;
					// An unrestricted rewrite session batches the replacements for listeners; a
					// document without IDocumentExtension4 is edited directly.
					session = doc4.startRewriteSession(DocumentRewriteSessionType.UNRESTRICTED);
				}

				try
				{
					for (Iterator<DocTextChange> iter = deletions.iterator(); iter.hasNext();)
					{
						DocTextChange deletion = iter.next();
						if (!deletion.getPosition().isDeleted())
						{
							// Changes are applied in list order, each node's removal followed by
							// its scoped-define and prototype changes, each using its current,
							// already shifted offset.
							doc.replace(deletion.getPosition().getOffset(), deletion.getPosition().getLength(), deletion.getChange());
						}
					}
				}
				finally
				{
					// Stopped in finally so a failed replace does not leave the document inside
					// the session.
					if (session != null)
						doc4.stopRewriteSession(session);
				}
			}
			finally
			{
				// Positions are unregistered even after a failure, so none stay attached to the
				// document.
				for (DocTextChange deletion : deletions)
				{
					doc.removePosition(deletion.getPosition());
				}
			}

			if(isSectionEditor)
			{
				// Highlighting runs after all edits, using the node captured before them.
				highlightSectionEditor(nextOutlineNode);
			}
		}
		catch (BadLocationException e)
		{
			// can happen
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			// A bad offset is logged and ends the action; replacements made before it stay in the
			// document.
			return;
		}
	}

	/**
	 * Overridden to handle section editor condition
	 */
	@Override
    public boolean checkEnabling()
	{
		// Starting from the superclass result, an AppBuilder file with the read-only
		// generated-code preference set disables the action when the first selected node's start
		// offset lies outside an editable block; only the first node is tested, and other editors
		// keep the superclass result.
		boolean isEnabled = super.checkEnabling();
		OETextEditor editor = null;

		if ((isEnabled)
				&& (getEditor().getTextEditor() instanceof OETextEditor))
		{
			editor = (OETextEditor) getEditor().getTextEditor();
			if (editor.isAppbuilderFile())
			{
				boolean canEnableInSecEdi = isAutoGenCodeReadOnly();
				if (canEnableInSecEdi)
				{
					IASTNode[] selectionNode = getASTNodes();
					if ((selectionNode != null) && (selectionNode.length > 0))
					{
						int offset = selectionNode[0].getStartPosition();
						ICompilationUnit cu = selectionNode[0].getCompilationUnit();
						if ((cu instanceof ICompilationUnitExt) && (!((ICompilationUnitExt) cu).isInsideABEditableBlock(offset)))
							isEnabled = false;
					}
				}
			}
		}
		return isEnabled;
	}
	
	private boolean isAutoGenCodeReadOnly()
	{
		boolean result = true;

		// The preference value replaces the initial true, so the result is exactly the stored
		// boolean.
		result = OEPreferences.getBoolean("appbuilder.auto_gen_code_read_only"); //$NON-NLS-1$

		return result;
	}
	
	/**
	 * <p>
	 * When deleting a  widget's event handlers we also have to remove any scoped-define variable that is based on the widgets frame or browse
	 * </p>
	 * 
	 * @param node the widget node
	 * @return the document changes for the scoped-define variable, possibly empty
	 */
	private DocTextChange[] getScoppedVariableChanges(IASTNode node)
	{
		List<DocTextChange> changes = new ArrayList<DocTextChange>();
		IASTNode nextTriggerBlock = null;
		IDocument doc = getEditor().getDocument();
		if (node.getType() == ProgressParserTokenTypes.TRIGGER__BLOCK)
		{
			// The candidate is the token two hidden steps before the trigger block; if either step
			// is missing, nothing is removed.
			IASTToken hiddenToken = node.getHiddenPrevious() != null ? node.getHiddenPrevious().getHiddenPrevious() : null;
			
			// get trigger (event) that handles the widget's events to be deleted
			nextTriggerBlock = getNextTriggerEventOnWidget(node);
			
			if (hiddenToken != null && hiddenToken.getText().startsWith(SCOPED_DEFINE))
			{
				// remove the scoped-define variable
				int start =  hiddenToken.getTokenStart() - 1;
				int end = hiddenToken.getTokenStart() + hiddenToken.getTokenLength() - 1;
				Position position = new Position(start, end - start);
				changes.add(new DocTextChange(position, ""));
				
				// move the scoped-define to the top of the next event block
				if (nextTriggerBlock != null)
				{
					// The token text is inserted through a zero-length position at the start of
					// the other trigger block, so the define moves there.
					start = DocumentUtilities.getNodeStartPosition(nextTriggerBlock, doc, true);
					position = new Position(start, 0);
					changes.add(new DocTextChange(position, hiddenToken.getText()));	
				}
				
			}
		}
		// Empty when the node isn't a trigger block or has no token starting with &Scoped-define;
		// the prefix check is case-sensitive.
		return changes.toArray(new DocTextChange[changes.size()]);
	}
	
	/**
	 * 
	 * Gets the next trigger event node, which isn't the event blocks to be deleted, to be handled on the given widget
	 * 
	 * @param node the node being deleted
	 * @return next node or null if none was found
	 */
	private IASTNode getNextTriggerEventOnWidget(IASTNode node)
	{
		// The event and widget come from the first EVENT__WIDGET child whose text matches the ON
		// ... OF pattern; only that one event name is excluded in the search below.
		String widgetNameToBeDeleted = null;
		String eventNameTobeDeleted = null;
		TriggerBlock nextTriggerBlock = null;
		
		// get this widget's event name and the widget name
		for (IASTNode n : node.getChildren())
		{
			if (n.getType() != ProgressParserTokenTypes.EVENT__WIDGET)
				continue;

			String eventString = n.toString();
			Map<String, String> values = parserEventString(eventString);

			if (values.get(WIDGET_NAME) != null && values.get(EVENT_NAME) != null)
			{
				eventNameTobeDeleted = values.get(EVENT_NAME);
				widgetNameToBeDeleted = values.get(WIDGET_NAME);
				break;
			}
		}

		// if either widget name or event name are null then no need to continue
		if (widgetNameToBeDeleted != null)
		{
			// get the next widget's trigger event for this widget excluding any of the current events
			ICompilationUnit cu = node.getCompilationUnit();
			// Trigger blocks are scanned in compilation-unit order; the first block holding a pair
			// on the same widget, ignoring case, but with a different event is returned.
			for (TriggerBlock block : cu.getTriggers())
			{
				for (IASTNode n : block.getChildren())
				{
					if (n.getType() != ProgressParserTokenTypes.EVENT__WIDGET)
						continue;
					
					String eventString = n.toString();
					Map<String, String> values = parserEventString(eventString);

					if (values.get(WIDGET_NAME) != null && values.get(EVENT_NAME) != null)
					{
						if (values.get(WIDGET_NAME).equalsIgnoreCase(widgetNameToBeDeleted))
						{
							if (values.get(EVENT_NAME).equalsIgnoreCase(eventNameTobeDeleted))
							{
								// skip looking in the event blocks that will be removed
								continue;	
							}
								
							// we have found the trigger event on the widget that is not to be deleted
							nextTriggerBlock = block;
							// The break leaves only the inner loop; the check after it returns the
							// block.
							break;
						}
					}
				}
				
				if (nextTriggerBlock != null)
					return nextTriggerBlock;
			}
		}
		// Null when no widget name could be parsed or no other event on that widget was found.
		return nextTriggerBlock;
	}
	
	/**
	 * <p>
	 * Parses a widget's trigger node string for the name of the widget's event and a widget name on which the event handles
	 * </p>
	 * 
	 * @param eventString a trigger (event) node string
	 * @return a map with the event's widget name and event name
	 */
	private Map<String, String> parserEventString(String eventString)
	{
		// Empty when the string doesn't match; otherwise group 2 is stored as the widget name and
		// group 1 as the event name, e.g. "ON CHOOSE OF BTN" gives widget "BTN" and event "CHOOSE
		// " with its trailing space.
		Map<String, String> map = new HashMap<String, String>();
		Matcher matcher = EVENT_REGEX_PATTERN.matcher(eventString);
		if (matcher.matches())
		{
			String event = matcher.group(1);
			String widget = matcher.group(2);
			map.put(WIDGET_NAME, widget);
			map.put(EVENT_NAME, event);
		}
		return map;
	}

	private IASTNode getNextOutlineNode() {
		IASTNode nextOutlineNode = null;
		ABLOutlinePage fOutlinePage = (ABLOutlinePage) fEditor
				.getAdapter(IContentOutlinePage.class);
		ISelection selection = fOutlinePage.getSelection();
		TreeItem[] parents = null;
		Object selectedParent = null;
		Object nextItem = null;

		if (selection instanceof TreeSelection) {
			TreePath[] paths = ((TreeSelection) selection).getPaths();
			// For each selected path, the top-level item whose data equals the path's first
			// segment is searched for a child whose toString equals that of the selection's first
			// element, and the child right after it becomes the next item. If the match is the
			// last child, foundSelection carries over and the first child of the following
			// top-level item is taken.
			for (TreePath path : paths) {
				selectedParent = path.getFirstSegment();
				parents = fOutlinePage.getTreeViewer().getTree().getItems();
				// Reset per path while nextItem is kept, so a later path that finds a successor
				// replaces an earlier one.
				boolean foundSelection = false;
				for (TreeItem parentItem : parents) {
					if ((parentItem.getData() != null && parentItem.getData()
							.equals(selectedParent)) || foundSelection) {
						for (TreeItem child : parentItem.getItems()) {
							if (foundSelection) {
								nextItem = child;
								break;
							} else if (child.getData() != null
									&& child.getData().toString()
											.equals(((TreeSelection) selection)
													.getFirstElement()
													.toString())) {
								foundSelection = true;
							}
						}
						if (foundSelection && nextItem != null)
							break;
					}

				}

			}
			// Stays null when no successor exists or the successor's data isn't an IASTNode; a
			// selection that isn't a TreeSelection returns null below.
			if (nextItem != null
					&& ((TreeItem) nextItem).getData() instanceof IASTNode)
				nextOutlineNode = (IASTNode) ((TreeItem) nextItem).getData();
		} else {
			return nextOutlineNode;
		}
		return nextOutlineNode;

	}
	
	/**
	 * Checks against the updated compilation unit and highlights the sub-blocks.
	 */
	@Override
	protected void highlightSectionEditor(final IASTNode nextNode) {
		final ABLOutlinePage fOutlinePage = (ABLOutlinePage) fEditor
				.getAdapter(IContentOutlinePage.class);
		// Queued on the UI thread so it runs after the current event returns; the document is
		// reparsed and nextNode is matched again, since it was taken from the outline before the
		// edit.
		Display.getDefault().asyncExec(new Runnable() {
			@Override
			public void run() {
				if (fOutlinePage == null)
					return;
				if (fEditor.getTextEditor() instanceof OETextEditor) {
					IABLContext context = ((OETextEditor) fEditor
							.getTextEditor()).getABLContext();
					ICompilationUnit cu = ASTManager.getASTManager()
							.getDocumentSyncAST(fEditor.getDocument(), true,
									context, 1,
									new NullProgressMonitor());
					if (cu != null) {
						IASTNode updatedNextOutlineNode = getUpdatedNode(
								nextNode, cu);
						if (updatedNextOutlineNode != null) {
							// A matching event/widget pair is widened to its trigger block before
							// highlighting.
							if (updatedNextOutlineNode.getType() == ProgressParserTokenTypes.EVENT__WIDGET) {
								updatedNextOutlineNode = updatedNextOutlineNode
										.getParent();
							}
							((OETextEditor) fEditor.getTextEditor())
									.getAbSectionEditorSupport()
									.showHightlightRange(
											updatedNextOutlineNode);
						} else {
							//if no elements are selected and destructor node is removed we would be left with the main block for highlighting 
							((OETextEditor) fEditor.getTextEditor())
							.getAbSectionEditorSupport()
							.highlightBlock("Main Block"); //$NON-NLS-1$
						}
					}
				}
			}
		});
	}

	/**
	 * Gets the corresponding node in the updated compilation unit, matching nodes of the same type by name.
	 */
	@Override
	protected IASTNode getUpdatedNode(IASTNode nextNode, ICompilationUnit cu) {
		// Returns the first node of the same type in the new unit whose getName equals the old
		// node's name, case-sensitively; null when nextNode is null or nothing matches.
		if (nextNode == null)
			return null;
		String nodeName = nextNode.getName();
		int nodeType = nextNode.getType();
		List nodes = getNodes(nodeType, cu);
		ASTNode target;
		if (nodes != null && nodes.size() > 0) {
			for (Object obj : nodes) {
				// Only ASTNode instances are compared; other list entries are ignored.
				if (obj instanceof ASTNode) {
					target = (ASTNode) obj;
					if (nodeName.equals(target.getName())) {
						return target;
					}
				}
			}
		}
		return null;
	}

	@Override
	protected List getNodes(int nodeType, ICompilationUnit cu) {
		List nodes = null;
		if (cu == null)
			return null;
		// Token types without a case leave nodes null, so getUpdatedNode finds nothing for them.
		switch (nodeType) {
		case ProgressParserTokenTypes.CONSTRUCTOR__DECLARATION:
			nodes = cu.getConstructors();
			break;
		case ProgressParserTokenTypes.DESTRUCTOR__DECLARATION:
			nodes = cu.getDestructor();
			break;
		case ProgressParserTokenTypes.EVENT__DECLARATION:
			nodes = cu.getEvents();
			break;
		case ProgressParserTokenTypes.PROPERTY__DECLARATION:
			nodes = cu.getProperties();
			break;
		case ProgressParserTokenTypes.METHOD__DECLARATION:
			nodes = cu.getMethods();
			break;
		case ProgressParserTokenTypes.FUNCTION__DECLARATION:
			nodes = cu.getFunctions();
			break;
		case ProgressParserTokenTypes.PROCEDURE__DECLARATION:
			nodes = cu.getProcedures();
			break;
		case ProgressParserTokenTypes.VARIABLE__DECLARATION:
			nodes = cu.getVariables();
			break;
		case ProgressParserTokenTypes.BUFFER__DECLARATION:
			nodes = cu.getBuffers();
			break;
		case ProgressParserTokenTypes.DATASET__DECLARATION:
			nodes = cu.getDatasets();
			break;
		case ProgressParserTokenTypes.TEMP__TABLE__DECLARATION:
			nodes = cu.getTempTables();
			break;
		case ProgressParserTokenTypes.FILE__REF:
			nodes = cu.getIncludes();
			break;
		case ProgressParserTokenTypes.USING__DECLARATION:
			nodes = cu.getUsingDeclarations();
			break;
		case ProgressParserTokenTypes.UI__DECLARATION:
			nodes = cu.getWidgets();
			break;
		case ProgressParserTokenTypes.EVENT__WIDGET:
			nodes = new ArrayList();
			// Event/widget pairs of every trigger block are collected first, then trigger phrases,
			// giving one list to search by name.
			List<TriggerBlock> tBlocks = new ArrayList<TriggerBlock>(cu.getTriggers());
			for (TriggerBlock triggerBlock : tBlocks) {
				nodes.addAll(triggerBlock.getEventWidgetPairs());
			}
			nodes.addAll(cu.getTriggerPhrases());
			break;
		}
		return nodes;
	}

}
