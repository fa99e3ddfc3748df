/*
 * Shows syntax-check results as a scrollable popup list with one row per compiler message, and
 * keeps the list in step with the editor's annotations. setInput stores a CompileUnit, and
 * createLinks rebuilds the inner composite from its messages, capped by a preference; an empty
 * message array yields a single OK row. Each LinkInfo row offers a line link and a
 * double-clickable message, and both open the message's file at that line and close the popup. A
 * listener on the annotation model rebuilds the rows when ABLAnnotation instances change, and
 * widgetDisposed detaches that listener and disposes the rows.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.platform.PlatformPlugin;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.builder.ABLAnnotation;
import com.daltelin.pdt.project.builder.CompileUnit;
import com.daltelin.pdt.project.builder.CompilerMessage;
import com.daltelin.pdt.project.builder.ICompilerMessage;
import com.daltelin.pdt.text.ProMsgUtil;
import com.daltelin.pdt.text.editor.AbstractInformationControl;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.ui.IncludeReferenceOpener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.AnnotationModelEvent;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelListener;
import org.eclipse.jface.text.source.IAnnotationModelListenerExtension;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class SyntaxCheckInformationControl
                extends AbstractInformationControl {       

    /**
     * Vertical-scrolling container built in createDialogArea. It always holds the current comp as
     * its content, and its colors seed each rebuilt comp.
     */
    private ScrolledComposite scroll;
    /**
     * Holds the message rows. createLinks disposes and replaces it on every rebuild and
     * widgetDisposed sets it to null, so the setters check it before use.
     */
    private Composite comp;
    /**
     * Rows added by createLinks; widgetDisposed disposes them and empties the list.
     */
    private List<LinkInfo> links = new ArrayList<LinkInfo>();
    /**
     * Treated as a CompileUnit. hasContents and createLinks cast it without checking, so any other
     * non-null type throws ClassCastException.
     */
    private Object input;
    /**
     * Kept together with annotationModel so widgetDisposed can unregister exactly the listener the
     * constructor added.
     */
    private IAnnotationModelListener annotationModelListener;
    private IAnnotationModel annotationModel;
    private IOESourceEditorActionsDataProvider editor;

    /**
     * Creates the control and registers it with the editor's annotation model.
     * 
     * @param editor
     * @param parent      the parent shell
     * @param shellStyle  the additional styles for the shell
     * @param takeFocusOnOpen <code>true</code> if the information control can take focus
     * @param persistBounds 
     * @param showDialogMenu 
     * @param showPersistAction 
     * @param titleText 
     * @param infoText 
     */
    public SyntaxCheckInformationControl(IOESourceEditorActionsDataProvider editor, Shell parent, int shellStyle, boolean takeFocusOnOpen, 
                                         boolean persistBounds, boolean showDialogMenu, boolean showPersistAction,
                                         String titleText, String infoText) {
        super(parent, shellStyle, takeFocusOnOpen, persistBounds, showDialogMenu,
              showPersistAction, titleText, infoText);
    
        this.editor = editor;
        // create() builds the dialog area, including scroll, before the listener is registered, so
        // a rebuild triggered by the listener finds the container in place.
        this.annotationModelListener = new AnnotationModelListener();
        create();
        ITextEditor textEditor = editor.getTextEditor();
        // If the document provider returns no annotation model, no listener is registered; the
        // rows then change only through setInput or the details toggle.
        annotationModel = textEditor.getDocumentProvider().getAnnotationModel(textEditor.getEditorInput());
        if (annotationModel != null)
            annotationModel.addAnnotationModelListener(annotationModelListener);
    }              

    /*
     * @see com.daltelin.pdt.text.editor.AbstractInformationControl#isFocusControl()
     */
    @Override
    public boolean isFocusControl() {
        // Always reports false, whatever child widget actually holds focus.
        return false;
    }

    /*
     * @see com.daltelin.pdt.text.editor.AbstractInformationControl#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    @Override
    protected Control createDialogArea(Composite parent) {
        // Only the scroll container is created here. comp appears later, in createLinks, which is
        // why the color and focus setters allow a null comp.
        scroll = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.BORDER);
        scroll.setLayout(new GridLayout());
        scroll.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Routes dispose events to widgetDisposed, which releases the annotation listener and the
        // rows.
        addDisposeListener(this);
        return scroll;
    }

    /*
     * @see com.daltelin.pdt.text.editor.AbstractInformationControl#setBackgroundColor(org.eclipse.swt.graphics.Color)
     */
    @Override
    public void setBackgroundColor(Color background) {
        // scroll must already exist, so these setters can run only after createDialogArea. comp is
        // recolored only once createLinks has built it.
        scroll.setBackground(background);
        if (comp != null)
            comp.setBackground(background);
    }

    /*
     * @see com.daltelin.pdt.text.editor.AbstractInformationControl#setFocus()
     */
    @Override
    public void setFocus() {
        scroll.setFocus();
        if (comp != null)
            comp.setFocus();
    }

    /*
     * @see com.daltelin.pdt.text.editor.AbstractInformationControl#setForegroundColor(org.eclipse.swt.graphics.Color)
     */
    @Override
    public void setForegroundColor(Color foreground) {
        scroll.setForeground(foreground);
        if (comp != null)
            comp.setForeground(foreground);            
    }

    /*
     * @see com.daltelin.pdt.text.editor.AbstractInformationControl#hasContents()
     */
    public boolean hasContents() {
        // Returns true only when input is set and its CompileUnit has at least one message. The
        // synthetic OK row shown for zero messages does not count as contents.
        if (input == null)
            return false;
        if(((CompileUnit)input).getCompileMessages().length > 0)
            return true;
        return false;
    }

    /*
     * @see com.daltelin.pdt.text.editor.AbstractInformationControl#setInput(java.lang.Object)
     */
    public void setInput(Object input) {
        // Every call rebuilds all rows, even when the same input is passed again.
        this.input = input;
        this.createLinks();
    }
    
    /**
     * Maps the message type to a workbench shared image: ERROR and WARNING get their task icons,
     * while UNKNOWN and PREPROCESSOR get the info icon. Any other type falls through to the
     * display's system information icon, which needs comp to exist.
     */
    private Image getImage(ICompilerMessage message) {
        ISharedImages platformSharedImages= PlatformUI.getWorkbench().getSharedImages();
        switch (message.getMessageType()) {        
            case UNKNOWN :
                return platformSharedImages.getImage(ISharedImages.IMG_OBJS_INFO_TSK);                
            case ERROR : 
                return platformSharedImages.getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
            case WARNING :
                return platformSharedImages.getImage(ISharedImages.IMG_OBJS_WARN_TSK);
            case PREPROCESSOR :
                return platformSharedImages.getImage(ISharedImages.IMG_OBJS_INFO_TSK);
        }
        return comp.getDisplay().getSystemImage(SWT.ICON_INFORMATION);        
    }

    /**
     * Rebuilds the rows from scratch each time. The old comp and its rows are disposed, then a
     * fresh comp with the scroll's colors becomes the scroll content, and finally rows are added
     * from input.
     */
    private void createLinks() {
        if (comp != null && ! comp.isDisposed()) {
            // Hide the composite before disposing its links.
            comp.setVisible(false);
            // Dispose the old links
            for (LinkInfo link : links) 
                link.dispose();
            links.clear();
            comp.dispose();								            
        }

        // comp is always recreated, even when input is null, so the scroll never keeps the
        // disposed composite as its content.
        comp = new Composite(scroll, SWT.NONE);
        comp.setLayout(new GridLayout());
        comp.setLayoutData(new GridData(GridData.FILL_BOTH));
        comp.setForeground(scroll.getForeground());
        comp.setBackground(scroll.getBackground());
        scroll.setContent(comp);
        this.setFocus();
        // With null input the fresh comp stays empty and is not packed.
        if (this.input != null) {
            CompileUnit cu = (CompileUnit)this.input;
            ICompilerMessage[] messages = cu.getCompileMessages();
            // Show a single "Syntax check: OK" entry if there are no errors/warnings.
            if (messages.length == 0) {
                // The synthetic OK message uses -1 for line, column and number, and severity 0.
                // The -1 number makes LinkInfo skip the help lookup, and the UNKNOWN type gives it
                // the info icon.
                CompilerMessage message = new CompilerMessage();
                // The file name here is only the editor resource's simple name, not a full path.
                message.setFileName(new Path(this.editor.getResource().getName()));
                message.setMessage("Syntax check: OK");
                message.setMessageColumn(-1);
                message.setMessageNumber(-1);
                message.setSeverity(0);
                message.setMessageLine(-1);
                message.setMessageNumber(-1);
                message.setMessageType(CompilerMessage.MessageType.UNKNOWN);
                LinkInfo link = new LinkInfo(comp, SWT.NONE, message);
                link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                link.setBackground(comp.getBackground());
                link.setForeground(comp.getForeground());                
                links.add(link);
            } else {            
                // The syntax.check.maxmessages preference caps the number of rows. With 50
                // messages and a limit of 20, only messages[0] through messages[19] appear; a
                // limit of 0 or less shows none.
                int maxMessages = OEPreferences.getInt("syntax.check.maxmessages");
                for (int i = 0; i < messages.length && i < maxMessages; i++) {
                    ICompilerMessage message = messages[i];
                    LinkInfo link = new LinkInfo(comp, SWT.NONE, message);
                    link.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                    link.setBackground(comp.getBackground());
                    link.setForeground(comp.getForeground());                    
                    links.add(link);
                }
            }
            // Sizes comp to fit its rows; computeSizeHint later starts from that size through
            // getSize.
            comp.pack(true);
        }
    }
    
    /**
     * Adds a Show details check box ahead of the inherited menu entries. Its state is read from
     * and saved to the syntax.check.details preference, which every LinkInfo reads while it builds
     * its row.
     */
    protected void fillDialogMenu(IMenuManager dialogMenu) {
        Action showDetails = new Action("Show details", IAction.AS_CHECK_BOX) {
            public void run() {
                // The current check state is stored in the preference first, then the rows are
                // rebuilt and the popup resized, so that new rows pick up the setting.
                boolean checked = this.isChecked();
                this.setChecked(checked);
                OEPreferences.setPreference("syntax.check.details", String.valueOf(checked));
                createLinks();
                resize();
            }
        }; 
        // The check box starts from the stored preference each time the menu is filled.
        boolean checked = OEPreferences.getBoolean("syntax.check.details");
        showDetails.setChecked(checked);
        dialogMenu.add(showDetails);
        dialogMenu.add(new Separator());
        super.fillDialogMenu(dialogMenu);        
    }
    
    /**
     * Keeps the current width and sets the height to the smaller of the content hint and half the
     * editor control's height; for example, a 600-pixel hint in an 800-pixel editor gives 400.
     * Redraw is suspended during the resize and always restored by the finally block.
     */
    private void resize() {
        Point sizeHint = this.computeSizeHint();
        scroll.setRedraw(false);
        try {
            this.setSize(this.getBounds().width, Math.min(sizeHint.y, editor.getControl().getBounds().height / 2));        
        } finally {
            scroll.setRedraw(true);
        }
    }
    
    /* 
     * Include comp sizeHint
     */
    @Override
    public Point computeSizeHint() {
        // Requires comp, so it depends on createLinks having run. Because height equals
        // sizeHint.y, the height hint passed to computeSize is always the current height plus 48:
        // a 200-pixel comp is measured with a hint of 248 at its current width.
        Point sizeHint = comp.getSize();
        int height = sizeHint.y;
        sizeHint = comp.computeSize(sizeHint.x, Math.max(height, sizeHint.y + 24 * 2)); 
        return sizeHint;
    }
    
    /*
     * @see com.daltelin.pdt.text.editor.AbstractInformationControl#widgetDisposed(org.eclipse.swt.events.DisposeEvent)
     */
    public void widgetDisposed(DisposeEvent e) {
        // Nulling annotationModel after removal means a second dispose event skips the unregister
        // step.
        if (annotationModel != null) {
            annotationModel.removeAnnotationModelListener(annotationModelListener);
            annotationModel = null;
        }
        for (LinkInfo link : links) {
            link.dispose();
        }
        links.clear();
        // comp is disposed only if it is still alive, and it is then set to null so later null
        // checks skip it.
        if (comp != null && ! comp.isDisposed()) {
            comp.dispose();
        	comp = null;	            
        }
    }
    
    /**
     * Runs later on the UI thread. If the message's file exists on disk, IncludeReferenceOpener
     * opens it with the editor's propath and project, or a null project when there is none. For a
     * text editor, the caret then moves to the start of the message's line.
     */
    protected void repositionToError(final ICompilerMessage ce) {
        this.getShell().getDisplay().asyncExec(new Runnable() {
            public void run() {
                IPath errorFilePath = ce.getFileName();
                File errorFile = errorFilePath.toFile();
                if (errorFile.exists()) {
                    OEProject oeproject = editor.getABLContext().getOEProject();
                    IEditorPart editorPart = IncludeReferenceOpener.openIncludeReference(editor.getABLContext().getPropath(), 
                            errorFilePath,                                                                        
                            oeproject!=null?oeproject.getProject():
                                            null);
                    if (editorPart instanceof ITextEditor) {
                        IEditorInput input = editorPart.getEditorInput();
                        ITextEditor oeeditor = (ITextEditor)editorPart;
                        IDocumentProvider docProvider = oeeditor.getDocumentProvider();
                        IDocument document = docProvider.getDocument(input);	
                        if (document != null) {                    
                            int offset = 0;
                            try {	
                                int line = ce.getMessageRow() - 1;
                                if (line >= 0) {
                                    offset = document.getLineOffset(line);		
                                    if (offset > -1) {
                                        oeeditor.selectAndReveal(offset, 0);
                                    }
                                }
                            }
                            catch (BadLocationException e) {
                                // ignore
                            }
                        }                                	
                    }                    
                }
            }
        });
    }    
    
	/**
	 * Only the event-based modelChanged acts; the plain variant is left empty.
	 */
	private class AnnotationModelListener implements IAnnotationModelListener, IAnnotationModelListenerExtension {

        /*
         * @see org.eclipse.jface.text.source.IAnnotationModelListener#modelChanged(org.eclipse.jface.text.source.IAnnotationModel)
         */
        public void modelChanged(IAnnotationModel model) {
            
        }
        
        /*
         * @see org.eclipse.jface.text.source.IAnnotationModelListenerExtension#modelChanged(AnnotationModelEvent)
         */
        public void modelChanged(AnnotationModelEvent event) {

            Annotation[] removals= event.getRemovedAnnotations();
            Annotation[] additions= event.getAddedAnnotations();
            // A rebuild is needed when any removed or added annotation is an ABLAnnotation.
            // Additions are scanned only when the removals found none, and other annotation kinds
            // never cause a rebuild.
            boolean needsLinkRebuild = false;            
            for (Annotation annotation : removals) {
                if(annotation instanceof ABLAnnotation) {
                    needsLinkRebuild = true;
                    break;
                }
            }
            if (!needsLinkRebuild) {
                for (Annotation annotation : additions) {
                    if(annotation instanceof ABLAnnotation) {
                        needsLinkRebuild = true;
                        break;
                    }                
                }
            }
            if (needsLinkRebuild && scroll != null && !scroll.isDisposed()) {
                // The rebuild is posted asynchronously to the UI thread and rebuilds from the
                // stored input. scroll is checked again when the task runs, because the popup may
                // have been disposed in the meantime.
                scroll.getDisplay().asyncExec(new Runnable() {
                    public void run() {
                        if (scroll != null && !scroll.isDisposed()) {
                            createLinks();
                        }
                    }
                });
            }
        }
    }
    
    /**
     * One row in a three-column grid: icon, line link or empty placeholder, then message text.
     * With details on, a second grid row places help text under the third column.
     */
    private class LinkInfo extends Composite {
        
        private Link hyperLink;
        private Image image;
        private Label imageLabel;
        private Label messageLabel;
        private ICompilerMessage compilerMessage;

        /**
         * @param parent
         * @param style
         * @param message
         */
        public LinkInfo(Composite parent, int style, ICompilerMessage message) {
            super(parent, style);
            this.image = SyntaxCheckInformationControl.this.getImage(message);
            this.compilerMessage = message;
            // The margins are set after setLayout but on the same GridLayout object, so they still
            // take effect.
            GridLayout gl = new GridLayout(3, false);
            this.setLayout(gl);
            gl.marginHeight = 0;
            gl.marginWidth = 0;
            
            imageLabel = new Label(this, SWT.NONE);
            imageLabel.setImage(image);
            imageLabel.setBackground(this.getBackground());
            imageLabel.setForeground(this.getForeground());                       
            // Only messages with a row above -1 get a clickable "Line n" link, whose tooltip is
            // the file's OS path. Otherwise an empty label keeps the message text in the third
            // column.
            if (message.getMessageRow() > -1) {
                hyperLink = new Link(this, SWT.NONE);
                hyperLink.setText("<a>Line "+String.valueOf(message.getMessageRow()) +"</a>");
                hyperLink.setBackground(this.getBackground());
                hyperLink.setForeground(this.getForeground());                
                hyperLink.setData(message);
                hyperLink.addSelectionListener(new SelectionAdapter() {

                    @Override
                    public void widgetSelected(SelectionEvent e) {
                        // The link and a double-click on the message both jump to the error and
                        // close the popup. repositionToError posts the jump with asyncExec, so it
                        // runs after close has returned.
                        repositionToError(compilerMessage);
                        close();
                    }                    
                });
                hyperLink.setToolTipText(message.getFileName().toOSString());                 
            } else {
                new Label(this, SWT.NONE);                
            }            
            messageLabel = new Label(this, SWT.NONE);
            messageLabel.setText(message.getFakeMessage());
            messageLabel.setBackground(this.getBackground());
            messageLabel.setForeground(this.getForeground());            
            messageLabel.setToolTipText(message.getFakeMessage());
            messageLabel.addMouseListener(new MouseListener() {
                public void mouseDoubleClick(MouseEvent e){
                    repositionToError(compilerMessage);
                    close();
                }
                public void mouseDown(MouseEvent e) {
                }
                public void mouseUp(MouseEvent e) {                    
                }
            });
            boolean showDetails = OEPreferences.getBoolean("syntax.check.details");
            // Help is looked up only when details are on and the message number is above -1. The
            // text comes from the default version's help and passes through
            // ProMsgUtil.formatMessage; an IOException or a null result just leaves out the
            // details.
            if (showDetails && message.getMessageNumber() > -1) {         
                Proversion proversion = PlatformPlugin.getDefault().getPlatformSupport().getProversion(CorePdtUtil.getDefaultProgressVersion());
                String helpMsg = null;
                try {
                    String unformattedHelp = ProMsgUtil.getProHelpMessage(proversion, message.getMessageNumber());
                    if (unformattedHelp != null) {
                        helpMsg = ProMsgUtil.formatMessage(unformattedHelp, 120);
                    }
                } catch (IOException e) {
                    // ignore
                }
                if (helpMsg != null) {
                    // Two empty labels fill the first two columns of the next grid row, so the
                    // help composite lines up under the message text.
                    new Label(this, SWT.NONE);
                    new Label(this, SWT.NONE);
                    Composite comp = new Composite(this, SWT.NONE);
                    comp.setBackground(this.getBackground());
                    comp.setForeground(this.getForeground());  
                    comp.setLayout(new GridLayout());
                    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
                    comp.setLayoutData(gd);
                    Text details = new Text(comp, SWT.WRAP | SWT.MULTI);
                    details.setText(helpMsg);
                    details.setBackground(this.getBackground());
                    details.setForeground(this.getForeground());
                    details.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                }
            }            
        }
        
        /**
         * Passes the color on to the link and both labels, so that the single call in createLinks
         * colors the whole row.
         */
        public void setBackground(Color color) {
            super.setBackground(color);
            if (hyperLink != null) {
                hyperLink.setBackground(color);
            }
            imageLabel.setBackground(color);
            messageLabel.setBackground(color);
        }
        
        public void setForeground(Color color) {
            super.setForeground(color);
            if (hyperLink != null) {
                hyperLink.setForeground(color);
            }            
            imageLabel.setForeground(color);
            messageLabel.setForeground(color);
        }

        /**
         * @return the compilerMessage
         */
        public ICompilerMessage getCompilerMessage() {
            return compilerMessage;
        }
    }  
}
