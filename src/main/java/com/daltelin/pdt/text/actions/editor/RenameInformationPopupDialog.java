/*
 * Shows a small hint popup just below the identifier being renamed in a text editor and keeps it
 * anchored there while the user edits. open() creates the popup shell and then starts a
 * PopupVisibilityManager. The manager listens to the editor's part service, text widget, shell and
 * source viewer, and turns each event into updatePopupLocation followed by updateVisibility. The
 * popup stays visible only while the editor selection lies inside one of the rename group's linked
 * positions. All listeners are removed when the popup shell is disposed. validate checks a
 * candidate name, ignoring case, against the functions and procedures of the renamed node's
 * compilation unit.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.util.Iterator;

import org.eclipse.debug.internal.ui.ColorManager;
import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.IViewportListener;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.text.link.LinkedPosition;
import org.eclipse.jface.text.link.LinkedPositionGroup;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.texteditor.ITextEditor;

@SuppressWarnings("deprecation")
public class RenameInformationPopupDialog extends PopupDialog {

    /**
     * Hint text shown in the popup; its character count also sets the popup width in
     * getInitialSize.
     */
    public final static String POPUP_INFORMATION = OETextEditorMessages.getString("Rename.popup.information");
    /** current editor */
    private ITextEditor editor = null;
    /** renaming node offset */
    private int currentRenameNodeOffset = 0;
    /** editor rename group position */
    private LinkedPositionGroup linkedPositionGroup = null;
    /** linked position of the renaming node, kept current by the document */
    private LinkedPosition renameNodePosition = null;
    /** to be renamed node */
    private IASTNode tobeRenamedNode = null;
    /** information text holder */
    private StyledText hint = null;
    /** original name of to be renmaed node */
    private String originalName = null;

    public RenameInformationPopupDialog(Shell parent, ITextEditor editor, int offset,
            LinkedPositionGroup linkedPositionGroup,
            IASTNode tobeRenamedNode, String originalName) {
        // PopupDialog arguments: the shell style, no focus taken on open so keystrokes keep going
        // to the editor, no dialog menu or persist actions, and no title or info text.
        super(parent, 524428, false, true, false, false, false, null, null);
        this.editor = editor;
        this.currentRenameNodeOffset = offset;
        this.linkedPositionGroup = linkedPositionGroup;
        LinkedPosition[] positions = linkedPositionGroup.getPositions();
        for (int i = 0; i < positions.length; i++) {
            if (positions[i].includes(offset)) {
                this.renameNodePosition = positions[i];
                break;
            }
        }
        this.tobeRenamedNode = tobeRenamedNode;
        this.originalName = originalName;
    }

    protected Control getFocusControl() {
        // Returns the editor's shell so focus handling stays with the editor rather than the
        // popup.
        return editor.getSite().getShell();
    }

    @Override
    protected Color getBackground() {
        // Fixed pale-yellow background, the usual tooltip-like hint colour.
        Color backgroundColor = ColorManager.getDefault().getColor(new RGB(255, 255, 200));
        return backgroundColor;
    }

    protected Point getInitialLocation(Point size) {
        // The size JFace computed is ignored; placement depends only on the renamed node's offset.
        return getPopupLocation();
    }

    @Override
    protected Point getInitialSize() {
        // JFace calls this after createDialogArea, so hint already exists here. Width is the pixel
        // distance between offsets 0 and 1 times the message length. For example, 7 px per
        // character and a 60-character message give 420 px; height is one line plus 10 px.
        int heightPixel = hint.getLineHeight();
        Point startPoint = hint.getLocationAtOffset(0);
        Point endPoint = hint.getLocationAtOffset(1);
        int widthForOnePixel = endPoint.x - startPoint.x;
        int widthPixel = widthForOnePixel * POPUP_INFORMATION.length();
        return new Point(widthPixel, heightPixel + 10);
    }

    public int open() {
        // super.open() creates the shell first; the manager needs it to attach its dispose
        // listener.
        int result = super.open();
        new PopupVisibilityManager(this).start();

        getShell().addShellListener(new ShellAdapter() {
            public void shellDeactivated(ShellEvent e) {
                final Shell editorShell = editor.getSite().getShell();
                final Display display = editorShell.getDisplay();
                display.asyncExec(new Runnable() {
                    public void run() {
                        display.getActiveShell();
                    }
                });
            }
        });

        return result;
    }

    /**
     * One object receives every editor event that can move the renamed text or the caret, and
     * funnels them all to repositioning and visibility updates on popupDialog.
     */
    private class PopupVisibilityManager implements IPartListener2, ControlListener, MouseListener, KeyListener, ITextListener, IViewportListener {
        private PopupDialog popupDialog = null;

        private PopupVisibilityManager(PopupDialog popupDialog) {
            this.popupDialog = popupDialog;
        }

        /**
         * The viewer and text widget are captured as finals so the dispose listener below
         * unregisters from the same instances it registered on.
         */
        public void start() {
            editor.getSite().getWorkbenchWindow().getPartService().addPartListener(this);
            final ISourceViewer viewer = getSourceViewer();
            final StyledText textWidget= viewer.getTextWidget();
            textWidget.addControlListener(this);
            textWidget.addMouseListener(this);
            textWidget.addKeyListener(this);
            editor.getSite().getShell().addControlListener(this);
            viewer.addTextListener(this);
            viewer.addViewportListener(this);

            popupDialog.getShell().addDisposeListener(new DisposeListener() {
                public void widgetDisposed(DisposeEvent e) {
                    editor.getSite().getWorkbenchWindow().getPartService().removePartListener(PopupVisibilityManager.this);
                    // The editor's text widget may already be disposed when the popup closes, and
                    // removing listeners from a disposed SWT widget throws.
                    if (! textWidget.isDisposed()) {
                        textWidget.removeControlListener(PopupVisibilityManager.this);
                        textWidget.removeMouseListener(PopupVisibilityManager.this);
                        textWidget.removeKeyListener(PopupVisibilityManager.this);
                    }

                    editor.getSite().getShell().removeControlListener(PopupVisibilityManager.this);
                    viewer.removeTextListener(PopupVisibilityManager.this);
                    viewer.removeViewportListener(PopupVisibilityManager.this);
                }
            });
        }

        /*
         * @see IPartListener2#partActivated(IWorkbenchPartReference)
         */
        public void partActivated(IWorkbenchPartReference partRef) {
            // Only events for this dialog's own editor part matter; getPart(false) avoids
            // restoring other parts just to compare them.
            final IWorkbenchPart fPart = editor.getEditorSite().getPart();
            if (partRef.getPart(false) == fPart) {
                updateVisibility();
            }
        }

        /*
         * @see IPartListener2#partBroughtToTop(IWorkbenchPartReference)
         */
        public void partBroughtToTop(IWorkbenchPartReference partRef) {
        }

        /*
         * @see IPartListener2#partClosed(IWorkbenchPartReference)
         */
        public void partClosed(IWorkbenchPartReference partRef) {
        }

        /*
         * @see IPartListener2#partDeactivated(IWorkbenchPartReference)
         */
        public void partDeactivated(IWorkbenchPartReference partRef) {
            final IWorkbenchPart fPart = editor.getEditorSite().getPart();
            // Hides rather than closes the popup when the editor loses activation; partActivated
            // shows it again if the selection is still inside a linked position.
            if (popupDialog != null && !popupDialog.getShell().isDisposed() && partRef.getPart(false) == fPart) {
                popupDialog.getShell().setVisible(false);
            }
        }

        /*
         * @see IPartListener2#partHidden(IWorkbenchPartReference)
         */
        public void partHidden(IWorkbenchPartReference partRef) {
        }

        /*
         * @see IPartListener2#partInputChanged(IWorkbenchPartReference)
         */
        public void partInputChanged(IWorkbenchPartReference partRef) {
        }

        /*
         * @see IPartListener2#partOpened(IWorkbenchPartReference)
         */
        public void partOpened(IWorkbenchPartReference partRef) {
        }

        /*
         * @see IPartListener2#partVisible(IWorkbenchPartReference)
         */
        public void partVisible(IWorkbenchPartReference partRef) {
        }

        /*
         * @see ControlListener#controlMoved(ControlEvent)
         */
        public void controlMoved(ControlEvent e) {
            // Moving or resizing the text widget or the editor shell changes where the anchor
            // offset lies on screen.
            updatePopupLocation();
            updateVisibility();
        }

        /*
         * @see ControlListener#controlResized(ControlEvent)
         */
        public void controlResized(ControlEvent e) {
            updatePopupLocation();
            updateVisibility();
        }

        /*
         * @see MouseListener#mouseDoubleClick(MouseEvent)
         */
        public void mouseDoubleClick(MouseEvent e) {
        }

        /*
         * @see MouseListener#mouseDown(MouseEvent)
         */
        public void mouseDown(MouseEvent e) {
        }

        /*
         * @see MouseListener#mouseUp(MouseEvent)
         */
        public void mouseUp(MouseEvent e) {
        	// A click can move the caret out of, or back into, the linked positions.
        	updatePopupLocation();
            updateVisibility();
        }

        /*
         * @see KeyListener#keyPressed(KeyEvent)
         */
        public void keyPressed(KeyEvent e) {
        	// Typing or caret keys can change both the anchor's screen position and whether the
        	// selection is still inside a linked position.
        	updatePopupLocation();
            updateVisibility();
        }

        /*
         * @see KeyListener#keyReleased(KeyEvent)
         */
        public void keyReleased(KeyEvent e) {
        }

        /*
         * @see ITextListener#textChanged(TextEvent)
         */
        public void textChanged(TextEvent event) {
            // Skips updates while the viewer has redrawing turned off, when widget coordinates may
            // not reflect the document yet.
            if (! event.getViewerRedrawState())
                return;
            updatePopupLocation();
            updateVisibility();
        }

        /*
         * @see IViewportListener#viewportChanged(int)
         */
        public void viewportChanged(int verticalOffset) {
            // Scrolling moves the anchor offset relative to the widget, so the popup must follow
            // it.
            updatePopupLocation();
            updateVisibility();
        }

    }

    private void updateVisibility(){
    	// Visible exactly when the current selection falls inside some linked position; leaving
    	// the renamed text hides the popup.
    	if(getCurrentLinkedPosition() == null){
    		getShell().setVisible(false);
    	}else
    		getShell().setVisible(true);
    }
    /**
     * Get the popup location 
     * @return the location just below the renamed node, in display coordinates
     */
    private Point getPopupLocation(){
    	final ISourceViewer viewer = getSourceViewer();
        final StyledText textWidget= viewer.getTextWidget();
        // Converts the stored document offset to a widget offset, since the viewer's widget text
        // can differ from the model, for example when regions are folded. This assumes the adapter
        // yields a SourceViewer.
        int anchorOffset = renameNodePosition != null ? renameNodePosition.getOffset() : currentRenameNodeOffset;
        int widgetOffset= ((SourceViewer)viewer).modelOffset2WidgetOffset(anchorOffset);
        int lineHight = textWidget.getLineHeight();

        final Point pos= textWidget.getLocationAtOffset(widgetOffset);

        // Moves below the line: the location's y is the line top, so adding the line height plus a
        // 5 px gap places the popup under it. For example, y=40 with a 15 px line gives 60.
        pos.y  = pos.y + lineHight + 5;

        // Shell locations are in display coordinates, while getLocationAtOffset is relative to the
        // widget.
        Point dPos= textWidget.toDisplay(pos);
		return dPos;
    }

    /**
     * Set the popup location at the proper place 
     */
    private void updatePopupLocation(){
    	Point loc = getPopupLocation();
        // Calls setLocation only when the location actually changed, since many events fire
        // without any movement.
        if (loc != null && !loc.equals(getShell().getLocation())) {
        	getShell().setLocation(loc);
        }
    }

    protected Control createDialogArea(Composite parent)
    {
        // The popup shell and its contents are disabled so clicks cannot take input away from the
        // editor.
        getShell().setEnabled(false);

        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayout(new GridLayout(1, false));
        comp.setLayoutData(new GridData(1812));
        comp.setEnabled(false);


        // Single-line, read-only text so the message stays on one line, matching the single-line
        // height in getInitialSize.
        hint = new StyledText(comp, SWT.READ_ONLY | SWT.SINGLE);
        String enterKeyName = "Enter";

        String message = POPUP_INFORMATION;

        hint.setText(message);

        // Bolds the last occurrence of the word "Enter" in the message.
        hint.setStyleRange( new StyleRange(message.lastIndexOf(enterKeyName), enterKeyName.length(), null, null, SWT.BOLD));
        hint.setEnabled(false);

        return comp;
    }

    /**
     * Returns current source viewer
     *
     * @return source viewer
     */
    public ISourceViewer getSourceViewer()
    {
        // Obtains the viewer through the editor's adapter mechanism; every positioning and
        // visibility step goes through this.
        return editor.getAdapter(ISourceViewer.class);
    }

    /**
     * Returns the linked position that contains the current selection,
     * or null if the selection lies outside all of them.
     */
    private LinkedPosition getCurrentLinkedPosition() {
        // find the linked position containing the selection
        Point selection = getSourceViewer().getSelectedRange();
        // The selection is (offset, length), so for x=10 and y=3 both offsets 10 and 13 must lie
        // in the same position. The first position that matches is returned.
        int start = selection.x;
        int end = start + selection.y;

        LinkedPosition[] positions = linkedPositionGroup.getPositions();
        for (int i = 0; i < positions.length; i++) {
            LinkedPosition position = positions[i];
            if (position.includes(start) && position.includes(end))
            	return position;
        }
        return null;
    }

    /**
     * A non-null message is shown with a red shell foreground; null restores the default hint text
     * in black. Both branches bold "Enter" the same way.
     */
    private void setErrorMessage(String message) {
    	if(message != null){
    		Color errorForgroundColor = ColorManager.getDefault().getColor(new RGB(255, 0, 0));
        	getShell().setForeground(errorForgroundColor);

    		String enterKeyName = "Enter";

            hint.setText(message);

            hint.setStyleRange( new StyleRange(message.lastIndexOf(enterKeyName), enterKeyName.length(), null, null, SWT.BOLD));
            hint.setEnabled(false);
    	}else{
    		getShell().setForeground(ColorManager.getDefault().getColor(new RGB(0, 0, 0)));

	        String enterKeyName = "Enter";

	        message = POPUP_INFORMATION;

	        hint.setText(message);

	        hint.setStyleRange( new StyleRange(message.lastIndexOf(enterKeyName), enterKeyName.length(), null, null, SWT.BOLD));
	        hint.setEnabled(false);
    	}
    }

    /**
     * Reads the first linked position because linked mode mirrors the edit into all of them. If
     * the content cannot be read, newName stays null.
     */
    private void validateName() {
        String newName = null;
        try {
            newName = linkedPositionGroup.getPositions()[0].getContent();
        } catch (BadLocationException e) {
        }
        String message = validate(newName);
        if(!"OK".equals(message))
        	setErrorMessage(message);
        else
        	setErrorMessage(null);
    }

    /**
     * Returns the literal "OK" when the name is acceptable; otherwise it returns a message that
     * setErrorMessage displays. For example, original "calcTotal" and new "CALCTOTAL" return "OK"
     * at once. A new name "init" with a procedure "Init" returns the duplicate-name message.
     */
    private String validate(String newName) {
    	ICompilationUnit cu = tobeRenamedNode.getCompilationUnit();
    	String returnMessage = "OK";

    	if(originalName.equalsIgnoreCase(newName))
    		return returnMessage;

    	// Without a compilation unit there is nothing to compare against, so any name passes.
    	if(cu == null)
    		return returnMessage;

    	// Functions are checked before procedures, and the first case-insensitive match stops the
    	// search.
    	for(CallableDeclaration decl : cu.getFunctionImpls()){
    		if(newName.equalsIgnoreCase(decl.getName())){
    			 returnMessage = "The name already exists. Enter a new name, and press Enter";
    			 break;
    		}
    	}
    	//Do more validation only when internal function validation passed.
		if(!"OK".equals(returnMessage))
			return returnMessage;

    	// The procedure list is walked with a raw iterator, so each element is cast to
    	// CallableDeclaration.
    	Iterator iterator = cu.getProcedures().iterator();
    	while (iterator.hasNext()) {
    		CallableDeclaration decl = (CallableDeclaration) iterator.next();
   		if(newName.equalsIgnoreCase(decl.getName())){
   			 returnMessage = "The name already exists. Enter a new name, and press Enter";
   			 break;
   		}
    	}
        return returnMessage;
    }
}
