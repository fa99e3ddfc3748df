/*
 * Adds a new method to the ABL source open in the editor, using settings collected by a single
 * wizard page. doFinish runs off the UI thread: it reads the editor's AST for existing names,
 * checks the return type, extent and name, and works out the final insertion offset. It then
 * generates the method text from the "com.daltelin.pdt.text.NewMethod" template and formats it for
 * that offset. Only the document edit and the caret move happen on the display thread, through
 * syncExec. The progress monitor is checked for cancellation between stages and once more just
 * before the edit.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.MethodInfo;
import com.daltelin.core.reflect.IParameter;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.visitor.VisitorReference;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.OETemplateFactory;
import com.daltelin.pdt.core.template.TemplateArgsImpl;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;
import com.daltelin.pdt.text.actions.editor.InsertionPositionCalculationException;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.swt.widgets.Display;

/**
 * This wizard is for Method/Procedure.
 * <p>
 * It is called when a Method needs to be added.
 */

public class AddMethodWizard extends EditorCodeWizard
{
	/** Wizard Data object, used to transfer data between wizard pages. **/
    private AddMethodWizardData wizardData;

    /** Add Method wizard page. **/
    private AddMethodWizardPage addMethodPage;
    
    /** Is method body to be generated. **/
    private boolean generateBody;
    
    /**
     * Minimum shell size applied in addPages, so the page's controls are not squeezed when the
     * dialog is resized.
     */
    private static final int WINDOW_WIDTH = 500;
	private static final int WINDOW_HEIGHT = 650;

    /**
     * Constructor
     * @param wizardData
     */
    public AddMethodWizard(AddMethodWizardData wizardData, boolean generateBody) 
    {
        this.wizardData = wizardData;
        this.generateBody = generateBody;
        // The page receives the same data object, so whatever the user enters there is exactly
        // what doFinish reads; generateBody is also passed on to the template as "generatebody".
        this.addMethodPage = new AddMethodWizardPage(wizardData, generateBody);
        // A progress monitor is needed because doFinish polls it for cancellation at several
        // stages.
        setNeedsProgressMonitor(true);
        setWindowTitle(Messages.AddMethodWizard_wizard_title);
    }

    public void addPages() 
    {
        // Base-class pages are added first, so the method page comes after them.
        super.addPages();
        addPage(addMethodPage);        
        getContainer().getShell().setMinimumSize(WINDOW_WIDTH, WINDOW_HEIGHT);
    }
    
    protected String getLineDelimiter()
    {
        // Uses the document's own default delimiter, so generated and formatted lines match the
        // line endings already in the file.
        return TextUtilities.getDefaultLineDelimiter(getDocument());        
    }
    
    protected IDocument getDocument()
    {
        return wizardData.getEditor().getDocument();
    }

    /**
     * Each validation failure is thrown as InvocationTargetException with a message, and no text
     * is written. Cancellation is an InterruptedException. Every check and the template work
     * finish before anything touches the document.
     */
    protected void doFinish(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    {      
        final IDocument doc = getDocument();
                
        // The AST must match the current editor text; without it no name check is possible, so a
        // null result aborts with a wrapped NullPointerException.
        ICompilationUnit cu = getASTSyncCompilationUnit(wizardData.getEditor(), monitor);
        if ( cu == null )
        	throw new InvocationTargetException(new NullPointerException("Add Procedure: AST is null")); //$NON-NLS-1$

        if(monitor.isCanceled())
            throw new InterruptedException();

        List<String> methodNamesUpperList = new ArrayList<String>();
        if(cu != null)
        {
	        /* Retrieve the names as a list of uppercase method names */
	        VisitorReference visitor = new VisitorReference();
	        cu.accept(visitor);
	        // Collects every referenced name in upper case; these are the names a new method must
	        // not clash with.
	        methodNamesUpperList = visitor.getReferenceNamesUpper();
        }        
        // Stored in the data object, and the duplicate check below reads the list back from there.
        wizardData.setMethodNames(methodNamesUpperList);

        // An unrecognised return-type string gives null, which leaves isVoid false, so extent
        // handling stays in force.
        IDataType dataType = DataTypes.getDataType(wizardData.getReturnType());
        boolean isVoid = false;        
        if(dataType != null && DataTypes.VOID.equals(dataType))
        	isVoid = true;
        
        /* If data type is void - make sure isUseExtent is FALSE */
        if(isVoid)
        	wizardData.setUseExtent(false);
        
        // When the extent is not used, 0 is stored so MethodInfo never receives a stale value.
        // Otherwise only -1 through 28000 is accepted: -2 or 28001 abort the wizard with the
        // matching message.
        if(!wizardData.isUseExtent())
        	wizardData.setExtent(0);
        else
        {
	        if(wizardData.getExtent() < -1)
	        	throw new InvocationTargetException(null, Messages.AddMethodWizard_error_extent_size_too_small);	        	
			else if(wizardData.getExtent() > 28000)
				throw new InvocationTargetException(null, MessageFormat.format(Messages.AddMethodWizard_error_extent_size_too_big, 28000));
        }
						
        /* Check to see if a method has the same name */
        if(wizardData.getMethodNames() != null && !wizardData.getMethodNames().isEmpty() && 
           wizardData.getMethodNames().contains(wizardData.getMethodName().toUpperCase()))
        {
        	// The name is upper-cased before lookup and the list is upper case, so the match
        	// ignores case: "getTotal" clashes with an existing "GETTOTAL".
        	throw new InvocationTargetException(null, Messages.AddMethodWizard_method_exists_error);
        }
        
        /* Get the position where the structured template will be inserted */
        InsertionPosition insertionPoint = wizardData.getInsertionPosition();
        // For alphabetical placement the provider needs the new name, so it is appended:
        // "Alphabetical order" becomes "Alphabetical order,getTotal".
        if(insertionPoint.getName().indexOf("Alphabetical order") == 0) //$NON-NLS-1$
        {
        	insertionPoint = new InsertionPosition(insertionPoint.getName()+","+wizardData.getMethodName(), insertionPoint.getOffset(), insertionPoint.getLength()); //$NON-NLS-1$
        }

    	try
    	{
			// The provider turns the user's choice into a concrete offset; any calculation failure
			// aborts the wizard.
			insertionPoint = wizardData.getInsertionProvider().updateInsertionPosition(insertionPoint, monitor);
    	}
    	catch (InsertionPositionCalculationException e)
    	{
    		throw new InvocationTargetException(e);
    	}
		// Final copy, because the anonymous Runnable below can only capture final locals.
		final InsertionPosition updatedInsertionPoint = insertionPoint;        
        
        // get template to generate desired method
        OETemplateFactory factory = OETemplateFactory.getInstance();
        ITemplateGenerator template = null;
        try
		{
			// The line delimiter is passed in so the template emits lines that match the document.
			template = factory.getTemplate(
			        "com.daltelin.pdt.text.NewMethod", getLineDelimiter()); //$NON-NLS-1$
		}
		catch (TemplateGenerationException e1)
		{
			throw new InvocationTargetException(e1);
		}
		
		/* Create the MethodInfo object */
		MethodInfo info = new MethodInfo(wizardData.getMethodName(), new IParameter[0], 
										 wizardData.getAccessMode(), wizardData.isFinal(), wizardData.isAbstract(), 
										 wizardData.getReturnType(), wizardData.generateStatic(), wizardData.generateCatch(), wizardData.generateFinally());	
		/* Set the extent (0 when not requested) */
		info.setExtent(wizardData.getExtent());

		/* Add arguments to the template generator */
		ITemplateArgs args = new TemplateArgsImpl();
		// The template reads name, modifiers, return type, extent and the catch/finally flags from
		// this MethodInfo.
		args.set("methodinfo", info); //$NON-NLS-1$
		args.set("generatecomments", Boolean.TRUE); //$NON-NLS-1$
		args.set("generatebody", generateBody); //$NON-NLS-1$
		
		if(monitor.isCanceled()) throw new InterruptedException();
		//generate method
		String code = null;
        String formattedCode = null;
		try
		{
			code = template.generate(args);

			/* Format the method */
	        formattedCode = formatCode(code, wizardData.getEditor().getABLContext(), doc, updatedInsertionPoint.getOffset(), monitor);
		}
		catch (TemplateGenerationException e)
		{
			throw new InvocationTargetException(e);
		}
        
		// Final so the Runnable can insert exactly this formatted text.
		final String docChange = formattedCode;
		
        if(monitor.isCanceled()) throw new InterruptedException();
        
        Display display = getContainer().getShell().getDisplay();
        // syncExec runs the edit on the display thread and blocks until it finishes, so
        // monitor.done() is only reached after the insertion or its failure.
        display.syncExec(new Runnable()
        {     
        	public void run()
        	{
                /* Check for monitor cancel - if the monitor is canceled - don't proceed to write to the document. */
                if(monitor.isCanceled()) 
                {
                    // run() cannot throw checked exceptions, so the failure is recorded in
                    // runtimeException instead.
                    runtimeException = new InterruptedException();
                    return;
                }
        		        		
                IDocumentExtension4 doc4 = null;
                DocumentRewriteSession session = null;
                if (doc instanceof IDocumentExtension4)
                {
                	doc4= (IDocumentExtension4)doc;
                	// Documents that support rewrite sessions group the insertion into one
                	// sequential session.
                	session = doc4.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
                }
                
                try {
                    // A replace of length 0 is a pure insertion at the computed offset.
                    doc.replace(updatedInsertionPoint.getOffset(), 0, docChange);
                } 
                catch (BadLocationException e) 
                {
                	runtimeException = e;
                    return;
                } 
                finally
                {
                	// Runs on both the success and the BadLocationException path, so the session
                	// is always stopped once started.
                	if (session != null)
                		doc4.stopRewriteSession(session);
                }
                
                // Places the caret inside the inserted text: the insertion offset plus whatever
                // the helper counts for the leading delimiters of docChange.
                wizardData.getEditor().selectAndReveal(updatedInsertionPoint.getOffset() + getDelimiterOffsetsToSkip(docChange, getLineDelimiter()), 0);
        		
        	}
        });
        
        // Reached only after syncExec returns, so the edit has already been applied or its error
        // recorded.
        monitor.done();
    }    
}
