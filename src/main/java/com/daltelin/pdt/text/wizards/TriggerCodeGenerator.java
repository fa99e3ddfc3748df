package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.TriggerBlock;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.visitor.VisitorReference;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.OETemplateFactory;
import com.daltelin.pdt.core.template.TemplateArgsImpl;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.project.ui.OEMessageDialog;
import com.daltelin.pdt.project.util.OEMessageUtil;
import com.daltelin.pdt.text.actions.editor.CreateWidgetStatementVisitor;
import com.daltelin.pdt.text.actions.editor.IInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;
import com.daltelin.pdt.text.actions.editor.InsertionPositionCalculationException;
import com.daltelin.pdt.text.editor.AppbuilderEditorSupport;
import com.daltelin.pdt.text.editor.EditorUtility;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.refactor.WizardCodeFormatter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;
import org.eclipse.ui.texteditor.ITextEditorExtension2;

/**
 * A trigger code generator.
 *
 */
public class TriggerCodeGenerator implements IABTriggerCodeGenerator {

    /**
     * Event names with this prefix are handled as OCX events: they get an OCX procedure instead of
     * an ON ... OF trigger block, and their existence is checked by procedure name.
     */
    private static final String OCX_EVENT_START = "OCX."; //$NON-NLS-1$

    protected static final String WINDOW = "Window"; //$NON-NLS-1$
    private static final String WIDGET_TYPE_FRAME = "Frame"; //$NON-NLS-1$
    protected static final String DEFAULT_FRAME = "DEFAULT-FRAME"; //$NON-NLS-1$

    protected static final String DEFAULT_WINDOW_HANDLE = "c-Win"; //$NON-NLS-1$

    /**
     * Group 1 is the event text between ON and OF, group 2 the widget text after OF. Both groups
     * are greedy, so "ON CHOOSE OF BUTTON-1" gives group 1 "CHOOSE " with a trailing space, which
     * is trimmed later. Group 2 is not trimmed.
     */
    private static final String EVENT_REG_EXPSN = "ON\\s*(.*)\\s*OF\\s*(.*)"; //$NON-NLS-1$

    private IOESourceEditorActionsDataProvider editor;

    private AddTriggerWizardData wizardData;

    /**
     * Filled lazily by getWidgetToEventList.
     */
    protected Map<String, List<String>> widgetToEventListMap;

    /**
     * Boolean that tells whether the source is from the wizard or not
     */
    private boolean isCodeBeingGeneratedFromWizard = false;
    
    /**
     * @param data the wizard page data
     * @param fromwizard tells whether we come from the wizard or not
     */
    public TriggerCodeGenerator(AddTriggerWizardData data, boolean fromwizard) {
        this.editor = data.getEditor();
        this.wizardData = data;
        this.isCodeBeingGeneratedFromWizard = fromwizard;
    }

    /**
     * Uses the wizard's window name when there is one. Otherwise it takes the first handle whose
     * CREATE type is "Window" (case-insensitive) from the parsed unit. If none is found it falls
     * back to DEFAULT_WINDOW_HANDLE, so it never returns null.
     */
    protected String getWindowName() {
        String windowName = wizardData.getWindowName();
        if (windowName == null) { // For AB window Window handle will not be null. 
            // for C* procedure asking AST for Window handle
            ICompilationUnit cu = getCompilationUnit(getAssistanceTimeout(), 8);
            
            CreateWidgetStatementVisitor visitor = new CreateWidgetStatementVisitor();
            cu.accept(visitor);
            
            Map<String, String> widgetHandleToTypeMap =  visitor.getWidgetHandleToTypeMap();
            if (widgetHandleToTypeMap != null) {
                // Map iteration order decides which handle wins when more than one Window is
                // created.
                for (String widgetHndl : widgetHandleToTypeMap.keySet()) {
                    if (WINDOW.equalsIgnoreCase(widgetHandleToTypeMap.get(widgetHndl))) {
                        windowName = widgetHndl;
                        break;
                    }
                }
            }
        }
        return (windowName == null ? DEFAULT_WINDOW_HANDLE : windowName);
    }

    /**
     * Reads widget, type and event now, on the caller's thread. The edit itself runs later in a UI
     * job, because it touches the document and opens dialogs.
     */
    @Override
    public void generateOrLocate(final IProgressMonitor monitor) {
    
        final IDocument doc = editor.getDocument();
        final String widgetName = getWidgetName();
        final String widgetType = getWidgetType();
        final String event = getEvent();
        
        Display display = editor.getShell().getDisplay();
        UIJob delayJob = new UIJob(display, "Trigger Code Insertion UI Job") { //$NON-NLS-1$
            @Override
            public IStatus runInUIThread(IProgressMonitor monitor) {
                
                TriggerBlock triggerBlock = null;
                String triggerHeader;
                boolean eventExists;
                // There are three ways to find an existing handler. Web objects and OCX events are
                // looked up by generated procedure name. Everything else is looked up as a trigger
                // block in the AST, which is kept so the editor can select it directly.
                if (isWebObject()) {                
                    triggerHeader = AppbuilderEditorSupport.getWebEventProcedureHeader(widgetName, event);
                    eventExists = isProcedureAlreadyPresent(AppbuilderEditorSupport.getWebEventProcedureName(widgetName, event));
                } else if (event.startsWith(OCX_EVENT_START)) {
                    triggerHeader = AppbuilderEditorSupport.getOCXProcedureHeader(widgetName, getOCXType(), event);
                    eventExists = isProcedureAlreadyPresent(AppbuilderEditorSupport.getOCXProcedureName(widgetName, getOCXType(), event));
                } else {
                    triggerHeader = AppbuilderEditorSupport.getTriggerHeader(widgetName, widgetType, event, getFrameName());
                    triggerBlock = getTriggerBlock(wizardData.getSelectedWidget(), event);
                    eventExists = (triggerBlock != null);
                }
                
                AppbuilderEditorSupport abSupport = null;
                if (editor.getTextEditor() instanceof OETextEditor) {
                    abSupport = ((OETextEditor)editor.getTextEditor()).getOEConfiguration().getAppbuilderSupport();
                }
        
                // An existing handler is never duplicated. The wizard asks first, and declining
                // returns CANCEL. Otherwise the existing code is selected and OK is returned
                // without editing.
                if (eventExists) {
                    if (isCodeBeingGeneratedFromWizard()) {
                        String dispName = widgetName;
                        // Qualifies the name shown in the prompt. A browse column names its
                        // browse, and a dotted widget name names its frame, both taken from the
                        // parent name.
                        if ("BROWSE-COLUMN".equals(widgetType)) {
                            dispName += " in browse " + getFrameName();
                        }
                        else if (widgetName.indexOf(".")>-1) {
                            dispName += " in frame " + getFrameName();
                        }
                        if (!displayQuestion(dispName, event, widgetType)) {
                            return Status.CANCEL_STATUS;
                        }
                    }
                    if (abSupport != null) {
                        if (triggerBlock != null) {
                            abSupport.abFindAndSelect(triggerBlock, false);
                        } else {
                            abSupport.abFindAndSelect(triggerHeader, false);
                        }
                    }
                    return Status.OK_STATUS;
                }
        
                // Asks the editor whether its input may be modified, for example a read-only file
                // or one needing checkout. Stops here before any change is made.
                if (editor.getTextEditor() instanceof ITextEditorExtension2) {
                    ITextEditorExtension2 ext2 = (ITextEditorExtension2) editor.getTextEditor();
                    if (!ext2.validateEditorInputState()) {
                        // Not allowed to make the modification indicate this by returning
                        return Status.CANCEL_STATUS;
                    }
                }
        
                if (monitor.isCanceled()) {
                    return Status.CANCEL_STATUS;
                }
        
                // AppBuilder files insert through AppBuilder support. On success the new code is
                // selected and the job returns. If insertTrigger returns false, control falls
                // through to the plain-text insertion below.
                if (isAppbuilderFile()) {
                    try {
                        // abSupport is non-null here only because isAppbuilderFile also requires
                        // an OETextEditor.
                        boolean ok = abSupport.insertTrigger(wizardData.getSelectedWidget(), event);
                        if (ok) {
                            if (isWebObject() || event.startsWith(OCX_EVENT_START)) {
                                abSupport.abFindAndSelect(triggerHeader, false);
                            } else {
                                // The trigger block is looked up again after insertion, since the
                                // AST now holds the new block.
                                triggerBlock = getTriggerBlock(wizardData.getSelectedWidget(), event);
                                abSupport.abFindAndSelect(triggerBlock);
                            }
                            return Status.OK_STATUS;          
                        }                       
                    } catch (Exception e) {
                        OEMessageDialog.openError(editor.getShell(), "Error", e.getMessage()); //$NON-NLS-1$
                        return Status.CANCEL_STATUS;
                    }
                }
        
                // A sequential rewrite session groups the edit. The finally block stops it on
                // every exit path, including the early CANCEL returns.
                DocumentRewriteSession session = null;
                IDocumentExtension4 doc4 = null;
                if (doc instanceof IDocumentExtension4) {
                    doc4 = (IDocumentExtension4) doc;
                    session = doc4.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
                }
                try {
                    // calculate insertion position
                    InsertionPosition position = null;
        
                    IInsertionPointProvider ipProvider = getInsertProvider();
                    if (ipProvider == null) {
                        return Status.CANCEL_STATUS;
                    }
                    InsertionPosition[] positions = ipProvider.getInsertionPoints();
        
                    // Picks the first insertion point whose name begins with "Last ". If none
                    // matches, position stays null and is passed on as null.
                    for (InsertionPosition pos : positions) {
                        if (pos.getName().startsWith("Last ")) { //$NON-NLS-1$
                            position = pos;
                            break;
                        }
                    }
        
                    InsertionPosition updatedPos = null;
                    InsertionPosition firstPos = null;
                    // Both positions are registered with the document so they track offsets while
                    // the text changes. They are removed again once the text has been inserted.
                    try {
                        updatedPos = getInsertProvider().updateInsertionPosition(
                                                                                  position, monitor);
                        // Used to keep track of 1st part of code inserted, to know if this
                        // is a first trigger (true/false)
                        firstPos = getInsertProvider().getFirstInsertionPosition();
                      
                        doc.addPosition(firstPos);
                        doc.addPosition(updatedPos);
        
                    } catch (InsertionPositionCalculationException e) {
                        OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
                        return Status.CANCEL_STATUS;
                    }
        
                    // Generating structure template and insert the same. The template starts
                    // with a line end and ends without one, so it goes at the end of a line: an
                    // insertion point at the start of a line is taken back to the end of the line
                    // before it.
                    try {
                    int pos = updatedPos.getOffset();
                    int line = doc.getLineOfOffset(pos);
                    if (line > 0 && doc.getLineOffset(line) == pos) {
                        IRegion previous = doc.getLineInformation(line - 1);
                        pos = previous.getOffset() + previous.getLength();
                    }
                    String widgetName = getWidgetName();
                    String widgetLabel = getWidgetLabel();
                    String widgetType = getWidgetType();
                    String event = getEvent();
                    String windowName = getWindowName();
                    // Falls back to DEFAULT_FRAME when the selected widget has no parent name.
                    String frameName = ((getFrameName() != null) ? getFrameName() : DEFAULT_FRAME);
                    String structuredDefinition = null;
                    
                    // OCX events get an OCX procedure, all others a trigger block
                    if (event.startsWith(OCX_EVENT_START)) {
                        structuredDefinition = getStructuredOCXDefinition(getOCXType(), widgetName, windowName, false,
                                                                          event);           
                    } else {
                        structuredDefinition = 
                            getStructuredDefinition(widgetName, widgetLabel, widgetType, windowName
                                                    , isFirstTrigger(widgetName), event, frameName);
                    }
                    // Inserts at the offset without replacing any text (length 0).
                    doc.replace(pos, 0, structuredDefinition);
                    } finally {
                        doc.removePosition(firstPos);
                        doc.removePosition(updatedPos);
                    }
                    if (abSupport != null) {
                        // Finding procedure header and select
                        abSupport.abFindAndSelect(triggerHeader, false);
                    }
                } catch (BadLocationException e) {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
                    return Status.CANCEL_STATUS;
                } catch (TemplateGenerationException e) {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
                    return Status.CANCEL_STATUS;
                } catch (InsertionPositionCalculationException e) {
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
                    return Status.CANCEL_STATUS;
                } finally {
                    monitor.done();
                    if (session != null) {
                        doc4.stopRewriteSession(session);
                    }
                }
                return Status.OK_STATUS;
            }
        };
        delayJob.setSystem(true); 
        delayJob.setPriority(10);
        delayJob.schedule();
    }

    /**
     * Compares in upper case against the names collected by the reference visitor, so the check
     * ignores case.
     */
    protected boolean isProcedureAlreadyPresent(String ocxProcedureName) {
        VisitorReference visitor = new VisitorReference();
        ICompilationUnit cu = getCompilationUnit(getAssistanceTimeout(), 8);
        cu.accept(visitor);
        List<String> declarationList = visitor.getReferenceNamesUpper();
        return declarationList.contains(ocxProcedureName.toUpperCase());
    }

    /**
     * Returns true when the user agrees to continue to the existing trigger. This is shown only
     * when code comes from the wizard.
     */
    private boolean displayQuestion(String widgetName, String eventName, String widgetType) {
        String[] bindings = new String[] { widgetName, eventName };
        String message = NLS.bind(Messages.AddTriggerWizardPage_DUPLICATE_TRIGGER_WARN_MSG, bindings);
        boolean response = (OEMessageUtil.messageQuestion("Add Trigger", message)); //$NON-NLS-1$
        return response;
    }
 
    /**
     * Method for getting ABL trigger structure after filling with
     * appropriate values
     * 
     * @param widgetName The widget name from the wizard.
     * @param widgetLabel The widget label from the wizard.
     * @param widgetType The widget type from the wizard.
     * @param window The window string.
     * @param isFirstTrigger If this is first trigger for the widget or not.
     * @param event The event name for the trigger to be created/located
     * @param frameName The frame name.
     * @return trigger code
     * @throws TemplateGenerationException If it is unable to replace arguments
     */
    protected String getStructuredDefinition(String widgetName, String widgetLabel, String widgetType, 
            String window, boolean isFirstTrigger, String event, String frameName) throws TemplateGenerationException {
     
        StringBuilder sb = new StringBuilder();
        OETemplateFactory factory = OETemplateFactory.getInstance();
        ITemplateGenerator template = null;
        template = factory.getTemplate("com.daltelin.pdt.text.NewTrigger", getLineDelimiter()); //$NON-NLS-1$
        ITemplateArgs args = new TemplateArgsImpl();
        args.set("WidgetName", widgetName); //$NON-NLS-1$
        args.set("WidgetType", widgetType); //$NON-NLS-1$
        // An absent label falls back to the widget name.
        args.set("WidgetLabel", (widgetLabel != null ? widgetLabel : widgetName)); //$NON-NLS-1$
        args.set("WindowName", window); //$NON-NLS-1$
        args.set("EventName", event);//$NON-NLS-1$
        args.set("IsFirstTrigger", String.valueOf(isFirstTrigger)); //$NON-NLS-1$
        // A Frame widget is its own frame, so its name goes into FrameName. Any other widget gets
        // the given frameName.
        args.set("FrameName", (WIDGET_TYPE_FRAME.equalsIgnoreCase(widgetType) ? widgetName : frameName));//$NON-NLS-1$
        sb.append(template.generate(args));
        return sb.toString();
    }

    /**
     * Method for getting ABL OCX procedure structure after filling with
     * appropriate values
     * 
     * @param ocxType The ocx type.
     * @param widgetName The widget name from the wizard.
     * @param window The window string.
     * @param isFirstTrigger If this is first trigger for the widget or not.
     * @param event The event name for the trigger to be created/located
     * @return trigger code
     * @throws TemplateGenerationException If it is unable to replace arguments
     */
    protected String getStructuredOCXDefinition(String ocxType, String widgetName
                                            , String window, boolean isFirstTrigger, String event) throws TemplateGenerationException {

        StringBuilder sb = new StringBuilder();
        OETemplateFactory factory = OETemplateFactory.getInstance();
        ITemplateGenerator template = null;
        template = factory.getTemplate("com.daltelin.pdt.text.NewOCXProcedure", getLineDelimiter()); //$NON-NLS-1$
        ITemplateArgs args = new TemplateArgsImpl();
        args.set("WidgetName", widgetName); //$NON-NLS-1$
        args.set("OCXName", ocxType); //$NON-NLS-1$
        args.set("EventName", event);//$NON-NLS-1$
        args.set("WindowName", window); //$NON-NLS-1$
        // The OCX procedure body is only a placeholder comment. The ABL parameters are not derived
        // from the OCX event.
        args.set("procedureBody", "/* Add ABL parameters that corresponds to the OCX parameters. */"); //$NON-NLS-1$ //$NON-NLS-2$
        args.set("IsFirstTrigger", (String.valueOf(isFirstTrigger))); //$NON-NLS-1$
        sb.append(template.generate(args));
        return sb.toString();
    }

    /**
     * Method for getting the document's default line delimiter
     * 
     * @return line delimiter
     */
    protected String getLineDelimiter() {
        // Uses the document's delimiter so the inserted template matches the existing line
        // endings.
        return TextUtilities.getDefaultLineDelimiter(editor.getDocument());
    }
    

    /**
     * formats given trigger code 
     * @param unformattedCode unformatted code
     * @param context code context
     * @param doc document
     * @param offset insertion offset
     * @return formatted code
     * @throws TemplateGenerationException
     * @throws InterruptedException
     */
    protected String formatCode(String unformattedCode, IASTContext context, IDocument doc, int offset, IProgressMonitor monitor)
            throws TemplateGenerationException, InterruptedException {
        if (applyCodeFormatter()) {
            return doFormatCode(unformattedCode, context, doc, offset, monitor);
        }
        return unformattedCode;
    }

    protected boolean applyCodeFormatter() {
        return OEPreferences.isTrue("templateFormatting"); //$NON-NLS-1$
    }

    protected String doFormatCode(String unformattedCode, IASTContext context, IProgressMonitor monitor)
            throws TemplateGenerationException, InterruptedException {
        WizardCodeFormatter codeFormatter = new WizardCodeFormatter(context);
        return codeFormatter.format(unformattedCode, monitor);
    }

    protected String doFormatCode(String unformattedCode, IASTContext context, IDocument doc, int offset, IProgressMonitor monitor)
            throws TemplateGenerationException, InterruptedException {
        WizardCodeFormatter codeFormatter = new WizardCodeFormatter(context);
        return codeFormatter.format(unformattedCode, doc, offset, monitor);
    }

    private boolean isAppbuilderFile() {
        if (editor.getTextEditor() instanceof OETextEditor) {
            return ((OETextEditor)editor.getTextEditor()).isAppbuilderFile();
        }
        
        return false;
    }
    
    private boolean isWebObject() {
        return EditorUtility.isWebObject(getDocument());
    }
    
    protected IDocument getDocument() {
        return editor.getDocument();
    }

    public Map<String, List<String>> getWidgetToEventList() {
        if (widgetToEventListMap == null) {
            widgetToEventListMap = collectWidgetToEventList();
        }
        return widgetToEventListMap;
    }

    /**
     * The method will collect and maintain the disordered map of widget names to list of event names 
     * @return 
     */
    private Map<String, List<String>> collectWidgetToEventList() {
        
        ICompilationUnit cu = 
            getCompilationUnit(getAssistanceTimeout(), 8);
        
        Map<String, List<String>> widgetToListOfEventsMap = new HashMap<String, List<String>>();
        String regexStr = EVENT_REG_EXPSN; 
        
        for (TriggerBlock blk : cu.getTriggers()) {
            // Triggers without this child, such as TRIGGER PROCEDURE ... PERSISTENT, have no ON
            // ... OF header and are skipped.
            IASTNode node = blk.getChild(ProgressParserTokenTypes.EVENT__WIDGET);
            
            if (node==null) { // e.g. for trigger procedure () persistent proc1;
                continue;
            }
            
            String eventString = node.toString();

            // The pattern is compiled once per trigger. Headers that do not match are ignored.
            Pattern pat = Pattern.compile(regexStr);
            Matcher matcher = pat.matcher(eventString);

            if (matcher.matches() && matcher.groupCount() == 2) {
                String event = matcher.group(1);
                String widget = matcher.group(2);
                // Put into widgetToEventListMap
                List<String> eventList = widgetToListOfEventsMap.get(widget);
                if (eventList == null) {
                    eventList = new ArrayList<String>();
                    widgetToListOfEventsMap.put(widget, eventList);
                }
                eventList.add(event.trim());
            }
        }
        return widgetToListOfEventsMap;
    }

    /**
     * This function returns the assistance timeout set by user
     * @return Assistance Timeout
     */
    protected long getAssistanceTimeout() {
        return OEPreferences.getInt("assistanceTimeout"); //$NON-NLS-1$
    }
    
    /**
     * 
     * This function return the compilation unit representing the parsed abl file
     * @param timeOut
     * @return ICompilationUnit
     */
    
    protected ICompilationUnit getCompilationUnit(long timeOut, int level) {
        ICompilationUnit cu = null;
        IDocument doc = getDocument();
        cu = ASTManager.getASTManager().getAST(doc,timeOut, level);
        if (cu == null || !cu.isSynchronized() ) {
            cu = getCompilationUnit(true, new NullProgressMonitor(), level);
        }
        return cu;
    }
    
    protected ICompilationUnit getCompilationUnit(boolean createIfRequired, IProgressMonitor monitor, int level) {
        ICompilationUnit cu = null;
        cu = ASTManager.getASTManager().getDocumentSyncAST(getDocument(), createIfRequired
                                                                        , editor.getABLContext(), level
                                                                        ,monitor);
        return cu;
    }
    
    
    /**
     * Method will check whether this is a first trigger for the widget
     * The decision of yes/no depends upon the presence of triggers for the widget
     * @param widgetName
     * @return true if this is a first trigger, false otherwise
     */
    protected boolean isFirstTrigger(final String widgetName) {
        // Check for this widgetName in the map.
        for (String widget : getWidgetToEventList().keySet()) {
            if (widgetName.equals(widget)) {
                // Widget exists. So check if it has a list already
                return (widgetToEventListMap.get(widget) != null ? widgetToEventListMap.get(widget).size() <= 0 : true); 
            }
        }
        // Not a match
        return true;
    }
    
    /**
     * Returns a trigger block found in document, returns null if
     * trigger with widget and event was not found
     * @param widget
     * @param event
     * @return TriggerBlock 
     */
    protected TriggerBlock getTriggerBlock(final ABLWidget widget, final String event) {
        TriggerVisitor visitor = new TriggerVisitor(widget, event);
        ICompilationUnit cu = getCompilationUnit(getAssistanceTimeout(), 8);
        cu.accept(visitor);
        return visitor.getTriggerBlock();
    }

    protected String getWidgetName() {
        return wizardData.getSelectedWidget().getName();
    }

    protected String getEvent() {
        return wizardData.getEvent();
    }

    protected String getWidgetLabel() {
        return wizardData.getSelectedWidget().getLabel();
    }

    protected String getWidgetType() {
        return wizardData.getSelectedWidget().getType();
    }
    
    protected String getOCXType() {
        return wizardData.getOCXType();
    }

    protected IInsertionPointProvider getInsertProvider() {
        return wizardData.getInsertionProvider();
    }

    protected String getFrameName() {
        return wizardData.getSelectedWidget().getParentName();
    }

    /**
     * Tells whether this call is from the wizard or not
     * @return isCodeBeingGeneratedFromWizard
     */
    protected boolean isCodeBeingGeneratedFromWizard() {
        return isCodeBeingGeneratedFromWizard;
    }
    
    
    /**
     * This function returns the Parent name of the widget currently selected.
     * @return parent name.
     */
    protected String getWidgetParent() {
        return wizardData.getSelectedWidget().getParentName();
    }
}
