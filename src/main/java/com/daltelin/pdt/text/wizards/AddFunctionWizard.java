/*
 * Collects a new function's settings from a wizard page and checks the name against the names
 * already declared in the editor's parse tree. It then writes a generated prototype and
 * implementation into the open document. doFinish validates on the worker thread.
 * addFunctionToDocument then moves to the display thread, asks the two insertion point providers
 * for target offsets, and registers those offsets as document positions so they follow earlier
 * edits. It inserts the prototype section header, the prototype, the implementation section header
 * and the body, in that order. Protected hooks for formatting, target offsets and the
 * implementation header let subclasses change where and how the code lands.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.visitor.VisitorReference;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.OETemplateFactory;
import com.daltelin.pdt.core.template.TemplateArgsImpl;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;
import com.daltelin.pdt.text.actions.editor.InsertionPositionCalculationException;
import com.daltelin.pdt.text.editor.EditorUtility;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.IAppbuilderClient;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Wizard to add a function to a 4gl Procedure Handles the insertion and the function generation
 * 
 */
@SuppressWarnings("restriction")
public class AddFunctionWizard extends EditorCodeWizard {

    /**
     * Section header text; the whole document is searched for this exact string to decide whether
     * the prototype section header still has to be inserted.
     */
    protected static final String FUNCTION_PROTOTYPE_START_MARKER =
            "/* ************************  Function Prototypes ********************** */";
    /**
     * Only used as the suffix of the error reported when the prototype provider returns offset -1.
     */
    private static final String PREPROCESSOR_DEFINITIONS_START_MARKER =
            "/* ********************  Preprocessor Definitions  ******************** */";
    private static final String MAIN_BLOCK_START_MARKER =
            "/* ***************************  Main Block  *************************** */";
    /**
     * Searched for in the document text; when absent, insertFunctionStart adds it above the new
     * body.
     */
    protected static final String FUNCTION_IMPLEMENTATIONS_START_MARKER =
            "/* ************************  Function Implementations ***************** */";
    /**
     * The same object is passed to the page in the constructor, so values entered on the page are
     * what doFinish reads.
     */
    protected AddFunctionWizardData wizardData;
    private AddFunctionWizardPage  addFunctionPage;

    /**
     * Generate a Add Function wizard page. Receives the user data in this moment
     * 
     * @param wizardData
     */
    public AddFunctionWizard( AddFunctionWizardData wizardData ) {
        super();
        addFunctionPage = new AddFunctionWizardPage( wizardData );
        this.wizardData = wizardData;
        // Needed because doFinish receives a monitor and checks it for cancellation before and
        // during the document edits.
        setNeedsProgressMonitor( true );
        setWindowTitle( Messages.AddFunctionWizard_wizard_title );
    }

    /**
     * @see org.eclipse.jface.wizard.IWizard#addPages()
     */
    public void addPages( ) {
        super.addPages();
        addPage( addFunctionPage );
    }

    /**
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    public boolean performFinish( ) {
        // When the base finish fails, the result is whatever the page revalidation reports, not
        // simply false.
        boolean ok = super.performFinish();
        if ( !ok ) {
            // Revalidate page
            return addFunctionPage.revalidate();
        }
        return ok;
    }

    /**
     * Perform the actual function creation and insert it into the document.
     */
    @SuppressWarnings("unchecked")
    protected void doFinish( IProgressMonitor monitor ) throws InvocationTargetException,
            InterruptedException {
        OETemplateFactory factory = OETemplateFactory.getInstance();

        // A parse synchronized with the editor; without it the duplicate-name check cannot run, so
        // a null tree aborts the finish.
        ICompilationUnit cu = getASTSyncCompilationUnit( wizardData.getEditor(), monitor );
        if ( cu == null ) {
            throw new InvocationTargetException( new NullPointerException(
                    "Add Procedure: AST is null" ) ); //$NON-NLS-1$
        }
        // Get a list of the data , so that the user will not be allowed to choose a repeated name
        VisitorReference visitor = new VisitorReference();
        cu.accept( visitor );
        List<String> declarationList = visitor.getReferenceNamesUpper();
        wizardData.setDeclarationList( declarationList );
        wizardData.setNonIncludeDeclarationList( visitor.getReferenceNonIncludedNames() );

        IDataType dataType = DataTypes.getDataType( wizardData.getReturnType() );

        // A VOID return type carries no array, so any extent choice is dropped before the range
        // check.
        if ( dataType != null && DataTypes.VOID.equals( dataType ) ) {
            wizardData.setUseExtent( false );
        }
        // Without extent the stored extent is forced to 0; with extent only -1 through 28000 pass,
        // e.g. -2 or 28001 abort with a message.
        if ( !wizardData.isUseExtent() ) {
            wizardData.setExtent( 0 );
        }
        else {
            if ( wizardData.getExtent() < -1 ) {
                throw new InvocationTargetException(
                        null,
                        Messages.AddFunctionWizard_error_extent_size_too_small );
            }
            if ( wizardData.getExtent() > 28000 ) {
                throw new InvocationTargetException( null,
                        MessageFormat.format(
                                Messages.AddFunctionWizard_error_extent_size_too_big,
                                28000 ) );
            }
        }

        // verifies if the name chosen, is already used by the user
        if ( ( declarationList != null )
                && !declarationList.isEmpty()
                && declarationList.contains( wizardData.getFunctionName().toUpperCase() ) ) {
            throw new InvocationTargetException( null,
                    Messages.AddFunctionWizard_name_exists_error );
        }

        addFunctionToDocument( monitor, factory );
        monitor.done();
    }

    /**
     * Document work runs inside Display.syncExec, which blocks this worker thread until the UI
     * thread has finished. Runnable.run cannot throw checked exceptions, so each failure is stored
     * in runtimeException and the runnable returns early.
     */
    private void addFunctionToDocument( IProgressMonitor monitor, OETemplateFactory factory ) throws InterruptedException {
        IDocument doc = wizardData.getEditor().getDocument();
        final String functionName = wizardData.getFunctionName();
        final int extent = wizardData.getExtent();
        // Checked here and again inside the runnable, so a cancel that arrives while waiting for
        // the display thread is still honored.
        if ( monitor.isCanceled() ) {
            throw new InterruptedException();
        }
        Display display = getContainer()
                .getShell()
                .getDisplay();
        display.syncExec( new Runnable() {

            public void run( ) {
                if ( monitor.isCanceled() ) {
                    runtimeException = new InterruptedException();
                    return;
                }

                InsertionPosition position = wizardData.getInsertionPosition();
                InsertionPosition prototypePosition = position;
                InsertionPosition functionBodyPosition = position;
                InsertionPosition protoTypeFirstPosition = position;
                InsertionPosition functionBodyFirstPosition = position;
                try {
                    // When the chosen position's name starts with that text, a comma and the
                    // function name are appended, e.g. "Alphabetical order,myFunc". The providers
                    // then get the name along with the original offset and length.
                    if ( position.getName().indexOf( "Alphabetical order" ) == 0 ) {
                        prototypePosition = new InsertionPosition( position.getName() + "," //$NON-NLS-1$
                                + functionName, position.getOffset(), position.getLength() );
                        functionBodyPosition = new InsertionPosition( position.getName() + "," //$NON-NLS-1$
                                + functionName, position.getOffset(), position.getLength() );
                    }
                    // Each provider turns the requested position into its section's real target;
                    // the first-insertion positions mark where a missing section header goes.
                    prototypePosition = wizardData.getFuncPrototyeInsertionPointProvider()
                            .updateInsertionPosition( prototypePosition, monitor );
                    functionBodyPosition = wizardData.getFuncImplInsertionPointProvider()
                            .updateInsertionPosition( functionBodyPosition, monitor );
                    protoTypeFirstPosition = wizardData.getFuncPrototyeInsertionPointProvider()
                            .getFirstInsertionPosition();
                    functionBodyFirstPosition = wizardData.getFuncImplInsertionPointProvider()
                            .getFirstInsertionPosition();
                }
                catch ( InsertionPositionCalculationException e ) {
                    runtimeException = new InvocationTargetException( e );
                    return;
                }

                boolean isAppbuilderFile = EditorUtility.isAppbuilderFile( doc );
                boolean isStructured = EditorUtility.isStructuredFile( doc );

                int insertPos = prototypePosition.getOffset();
                // An offset of -1 means the prototype provider found no place, and nothing in the
                // document has been changed yet.
                if ( insertPos == -1 ) {
                    runtimeException = new InvocationTargetException( null,
                            Messages.AddFunctionWizard_missing_comments_error
                                    + PREPROCESSOR_DEFINITIONS_START_MARKER );
                    return;
                }

                // Registering the four positions lets the document shift their offsets as text is
                // inserted before them, so the body offset stays correct after the prototype and
                // header insertions.
                try {
                    doc.addPosition( prototypePosition );
                    doc.addPosition( functionBodyPosition );
                    doc.addPosition( protoTypeFirstPosition );
                    doc.addPosition( functionBodyFirstPosition );
                }
                catch ( BadLocationException e ) {
                    runtimeException = e;
                    return;
                }

                boolean isFunctionPrivate = wizardData.isPrivate();
                int repositionOffset = 0;
                DocumentRewriteSession session = null;
                IDocumentExtension4 doc4 = null;
                // The sequential rewrite session groups the edits below; it starts only when the
                // document supports it and is stopped in the finally block.
                if ( doc instanceof IDocumentExtension4 ) {
                    doc4 = (IDocumentExtension4)doc;
                    session = doc4.startRewriteSession( DocumentRewriteSessionType.SEQUENTIAL );
                }
                String functionRetType = wizardData.getReturnType();
                try {
                    // When the document has no fifth analyze token, "Procedure" is used for files
                    // with extension p and "Include" for any other extension.
                    String token5 = EditorUtility.get5thAnalyzeUIBCodeBlockToken( doc );
                    if ( token5 == null || token5.isEmpty() ) {
                        String fileExtension = wizardData.getEditor().getABLContext().getLocation().getFileExtension();
                        token5 = ( fileExtension.equals( "p" ) ) ? "Procedure" : "Include";
                    }
                    String statement = "";
                    String params = "";
                    // For an override, the super function's text comes from the AppBuilder client.
                    // If it parses, its return type, parameters and body replace the wizard's
                    // return type and the empty defaults.
                    if ( wizardData.isOverride() ) {
                        IAppbuilderClient client = getAppbuilderClient();
                        if ( client != null ) {
                            String ablbody = client.getFunctionBody( wizardData.getEditor().getTextEditor(), functionName );
                            SuperFunctionInfo superFunc = new SuperFunctionInfo( ablbody );
                            if ( !superFunc.hasError() ) {
                                functionRetType = superFunc.getDatatype();
                                statement = superFunc.getBody();
                                params = superFunc.getParamters();
                            }
                        }
                    }
                    String prototype = getFunctionPrototype( factory, functionName,
                            functionRetType, extent, isFunctionPrivate, params, isAppbuilderFile ,isStructured, wizardData.isDBRequired(), doc, token5 );
					// Formatted against the target offset before insertion, with a fresh
					// NullProgressMonitor, so the wizard's cancel cannot interrupt this step.
					prototype = formatProtoTypeCode( prototype, wizardData
							.getEditor().getABLContext(), doc,
							prototypePosition.getOffset(),
							new NullProgressMonitor() );

					String body = getFunctionImplementation( factory,
							functionName, functionRetType, statement, extent,
							isFunctionPrivate, params, isAppbuilderFile, isStructured, wizardData.isDBRequired(),
							wizardData.isGenerateCatch(),
							wizardData.isGenerateFinally(), token5 );
					body = formatFunctionCode( body, wizardData.getEditor()
							.getABLContext(), doc, functionBodyPosition
							.getOffset(), new NullProgressMonitor() );

					// The prototype header goes in first; because the other offsets are tracked
					// positions, the following insertions still land where the providers put them.
					insertFunctionPrototypeStart( doc, protoTypeFirstPosition
							.getOffset() );

					int prototypePos = -1;
					int functionPos = -1;
					prototypePos = getPrototypePos(doc,prototypePosition); 
					doc.replace( prototypePos, 0,
							prototype );
					// Read after the prototype insertion, so it already includes that shift.
					// insertFunctionStart returns how many characters it added (0 when the header
					// exists), and that count is added because this value was read before the
					// header went in.
					repositionOffset = functionBodyPosition.getOffset();
					// When a subclass reports speed script, the implementation header is never
					// inserted.
					if(!isSpeedScriptApplicable(doc)){
                    repositionOffset += insertFunctionStart( doc,
                            functionBodyFirstPosition.getOffset() );
					}
					functionPos = getFunctionPosition(doc,functionBodyPosition); 
                    doc.replace( functionPos, 0, body );

                    // In AppBuilder section-editor mode the editor highlights the new function
                    // instead of moving the caret.
                    ITextEditor editor = wizardData.getEditor().getTextEditor();
                    boolean isSectionEditorMode = false;
                    if ( editor instanceof OETextEditor ) {
                        isSectionEditorMode = ( (OETextEditor)editor ).isSectionEditorMode()
                                && ( (OETextEditor)editor ).isAppbuilderFile();
                        if(isSectionEditorMode){
                            ((OETextEditor)editor).getAbSectionEditorSupport().highlightFunction(functionName);
                        }
                    }
                    // Otherwise the caret goes to the start of the line after the body's first
                    // comment, located by getOffset.
                    if ( !isSectionEditorMode && repositionOffset >= 0 ) {
                        repositionOffset += getOffset( body );
                        wizardData.getEditor().selectAndReveal( repositionOffset, 0 );
                    }
                }
                catch ( InterruptedException e ) {
                    runtimeException = e;
                }
                catch ( BadLocationException e ) {
                    runtimeException = e;
                }
                catch ( TemplateGenerationException e ) {
                    runtimeException = e;
                }
                finally {
                    // Runs on every path, including after a stored exception, so no stale
                    // positions stay in the document and the rewrite session is always closed.
                    doc.removePosition( prototypePosition );
                    doc.removePosition( functionBodyPosition );
                    doc.removePosition( functionBodyFirstPosition );
                    doc.removePosition( protoTypeFirstPosition );
                    if ( session != null ) {
                        doc4.stopRewriteSession( session );
                    }
                }
            }

        } );
    }

    private int getOffset( String formattedStucture ) {
        int pos = formattedStucture.indexOf( ":" );
        if ( pos > 0 ) {
            pos = pos + 1;
            String txt = formattedStucture.substring( pos );
            int pos2 = txt.indexOf( "*/" );
            if ( pos2 >= 0 ) {
                pos = pos + pos2 + 2;
                txt = formattedStucture.substring( pos );
                pos2 = txt.indexOf( getLineDelimiter() );
                if ( pos2 >= 0 ) {
                    pos = pos + pos2 + getLineDelimiter().length();
                }
            }
            return pos;
        }
        return 0;
    }


    /**
     * Formats the generated function code.
     * 
     * @param body code to format
     * @param context ABL context of the editor
     * @param doc document to update
     * @param offset offset where the code is inserted
     * @param progressMonitor
     * @return the formatted code
     * @throws TemplateGenerationException
     * @throws InterruptedException For user cancellation
     */
    protected String formatFunctionCode( String body,IABLContext context, IDocument doc, int offset,  IProgressMonitor progressMonitor ) throws TemplateGenerationException,
            InterruptedException {
        return formatCode( body, context, doc, offset, progressMonitor);
    }
    
    /**
     * Hook for subclasses; by default the prototype is formatted exactly like the body, through
     * formatCode.
     */
    protected String formatProtoTypeCode( String prototype,IABLContext context, IDocument doc, int offset,  IProgressMonitor progressMonitor ) throws TemplateGenerationException,
            InterruptedException {
        return formatCode( prototype, context, doc, offset, progressMonitor);
    }
    
    /**
     * Subclasses may translate the tracked offset; by default the body is inserted exactly at it.
     */
    protected int getFunctionPosition(IDocument doc, InsertionPosition position) {
        return position.getOffset();
    }
    protected int getPrototypePos(IDocument doc, InsertionPosition position){
        return position.getOffset();
    }
    /**
     * Defaults to false, so the implementation section header is added whenever the document lacks
     * it.
     */
    protected boolean isSpeedScriptApplicable(IDocument doc){
        
        return false;
    }
    
    /**
     * Inserts the "Function Implementations" comment section
     * @param doc
     * @param funcImpStart
     * @return offset of inserted string 
     * @throws BadLocationException
     */
    private int insertFunctionStart( IDocument doc, int funcImpStart ) throws BadLocationException { 
        // Scans the whole text, so the header found anywhere counts as present and 0 is returned.
        // Otherwise it inserts two line delimiters, the marker and one more delimiter, and returns
        // that length, e.g. marker length plus 3 with a one-character delimiter.
        String source = doc.get();
        int pos = source.indexOf( FUNCTION_IMPLEMENTATIONS_START_MARKER );
        if ( pos != -1 ) {
            return 0;
        }
        String nl = getLineDelimiter();
        StringBuffer buf = new StringBuffer();
        buf.append( nl );
        buf.append( nl );
        buf.append( FUNCTION_IMPLEMENTATIONS_START_MARKER );
        buf.append( nl );
        doc.replace( funcImpStart, 0, buf.toString() );
        return buf.toString().length();
    }

    /**
     * inserts the function prototype comment section.
     * 
     * @param doc document to update
     * @param protoTypeStart offset to insert prototype section comment
     * @throws BadLocationException
     */
    protected void insertFunctionPrototypeStart( IDocument doc, int protoTypeStart ) throws BadLocationException {
        // Same check as insertFunctionStart, but returns nothing because the caller does not
        // adjust any offset for the prototype header.
        String source = doc.get();
        int pos = source.indexOf( FUNCTION_PROTOTYPE_START_MARKER );
        if ( pos != -1 ) {
            return;
        }
        String nl = getLineDelimiter();
        StringBuffer buf = new StringBuffer();
        buf.append( nl );
        buf.append( nl );
        buf.append( FUNCTION_PROTOTYPE_START_MARKER );
        buf.append( nl );
        doc.replace( protoTypeStart, 0, buf.toString() );
    }

    /**
     * Creates the prototype.
     * 
     * @param factory
     * @param functionName
     * @param functionReturnType
     * @param isPrivate
     * @return the generate function protpype code
     * @throws BadLocationException
     * @throws TemplateGenerationException
     * @throws InterruptedException
     */
    private String getFunctionPrototype( OETemplateFactory factory, String functionName,
            String functionReturnType, int extent, boolean isPrivate, String params, boolean isAppbuilderFile, boolean isStructured,
            boolean isDBRequired, IDocument doc, String analyzeToken ) throws TemplateGenerationException,
            BadLocationException, InterruptedException {
        StringBuffer buf = new StringBuffer( 300 );
        ITemplateGenerator template = null;
        // AppBuilder and plain files use different template ids.
        if ( isAppbuilderFile ) {
            template = factory.getTemplate( "com.daltelin.pdt.text.NewABFunctionPrototype",
                    TextUtilities.getDefaultLineDelimiter( getDocument() ) );
        }
        else {
            template = factory.getTemplate( "com.daltelin.pdt.text.NewFunctionPrototype",
                    TextUtilities.getDefaultLineDelimiter( getDocument() ) );
        }

        ITemplateArgs args = new TemplateArgsImpl();
        args.set( "functionname", functionName ); //$NON-NLS-1$
        args.set( "private", String.valueOf( isPrivate ) ); //$NON-NLS-1$
        args.set( "returntype", functionReturnType ); //$NON-NLS-1$
        args.set( "generatecomments", true ); //$NON-NLS-1$
        // The extent goes in as text here, while the implementation template receives it as an
        // int.
        args.set( "extent", String.valueOf( extent ) ); //$NON-NLS-1$
        args.set( "analyzeToken", analyzeToken );
        args.set( "parameters", params );
        args.set( "isstructured", isStructured);
        args.set( "isdbrequired", isDBRequired);
        String unformattedCode = template.generate( args );
        buf.append( unformattedCode );
        return buf.toString();
    }

    /**
     * Contents to generate the proper function implementation.
     * 
     * @param factory
     * @param functionName
     * @param functionReturnType
     * @param isPrivate
     * @param extent
     * @param token 
     * @param params 
     * @return the generated, unformatted function code.
     * @throws TemplateGenerationException
     * @throws InterruptedException for user cancellation
     */
    private String getFunctionImplementation( OETemplateFactory factory, String functionName,
            String functionReturnType, String body, int extent, boolean isPrivate, String params, boolean isAppbuilderFile, boolean isStructured,
            boolean isDBRequired, boolean isGenrateCatch, boolean isGenrateFinally, String token ) throws TemplateGenerationException,
            InterruptedException {
        StringBuffer buf = new StringBuffer( 300 );
        ITemplateGenerator template = null;
        if ( isAppbuilderFile ) {
            template = factory.getTemplate( "com.daltelin.pdt.text.NewABFunction",
                    getLineDelimiter() );
        }
        else {
            template = factory.getTemplate( "com.daltelin.pdt.text.NewFunction",
                    getLineDelimiter() );
        }
        ITemplateArgs args = new TemplateArgsImpl();
        args.set( "functionname", functionName ); //$NON-NLS-1$
        args.set( "private", String.valueOf( isPrivate ) ); //$NON-NLS-1$
        args.set( "returntype", functionReturnType ); //$NON-NLS-1$

        args.set( "generateCatch", isGenrateCatch ); //$NON-NLS-1$
        args.set( "generateFinally", isGenrateFinally ); //$NON-NLS-1$

        args.set( "generatecomments", true ); //$NON-NLS-1$

        args.set( "body", body ); //$NON-NLS-1$
        args.set( "analyzeToken", token );
        args.set( "extent", extent ); //$NON-NLS-1$
        args.set( "parameters", params);
        args.set( "isstructured", isStructured);
        args.set( "isdbrequired", isDBRequired);
        
        // The indent unit is one tab, or that many spaces when the preference replaces tabs, e.g.
        // 4 spaces for a setting of 4 and an empty string for 0.
        StringBuffer spaces = new StringBuffer( "\t" ); //$NON-NLS-1$
        if ( OEPreferences.isTabReplacedBySpaces() ) {
            int spacesCount = OEPreferences.getSpacesForTab();
            spaces.deleteCharAt( 0 );

            for ( int i = 0; i < spacesCount; i++ ) {
                spaces.append( ' ' );
            }
        }
        args.set( "spaces", spaces.toString() ); //$NON-NLS-1$

        String unformattedCode = template.generate( args );
        buf.append( unformattedCode );

        return buf.toString();
    }

    /**
     * Return the current line delimiter
     * 
     * @return
     */
    protected String getLineDelimiter( ) {
        // Taken from the editor's current document, so generated code matches the document's
        // existing line endings.
        return TextUtilities.getDefaultLineDelimiter( getDocument() );
    }

    /**
     * Return the current document
     * 
     * @return
     */
    protected IDocument getDocument( ) {
        return wizardData.getEditor().getDocument();
    }
    
    /**
     * Parses the text returned for an overridden function: the return type lies between "RETURNS "
     * and the first "(", the parameters run up to the first ")", and the body follows the first
     * ":". E.g. "FUNCTION f RETURNS CHARACTER (INPUT p AS INTEGER): RETURN p." gives CHARACTER,
     * "INPUT p AS INTEGER" and " RETURN p.".
     */
    private class SuperFunctionInfo{
        private String datatype = "";
        private String parameters = "";
        private String body = "";
        private boolean error;
        
        public SuperFunctionInfo(String ablbody){
            // Null text, text starting with "ERROR:" and indices that make substring throw all set
            // the error flag, leaving the empty defaults that doFinish then ignores.
            if ( ablbody == null || ablbody.startsWith("ERROR:") ){
                error = true;
            } else {
                int datatypePos = ablbody.indexOf("RETURNS ") + 8;
                int paramPos = ablbody.indexOf("(");
                int paramEndPos = ablbody.indexOf(")");
                int colonPos = ablbody.indexOf(":");
                try {
                    this.datatype = ablbody.substring(datatypePos, paramPos).trim();
                    this.parameters = ablbody.substring(paramPos + 1, paramEndPos).trim();
                    this.body = ablbody.substring(colonPos + 1);
                } catch (Exception e){
                    this.error = true;
                }
                
            }
        }
        public String getDatatype(){
            return this.datatype;
        }
        
        public String getParamters(){
            return this.parameters;
        }
        
        public String getBody(){
            return this.body;
        }
        
        public boolean hasError(){
            return this.error;
        }
    }
}
