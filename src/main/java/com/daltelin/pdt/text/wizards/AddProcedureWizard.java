/*
 * Adds an internal procedure to the ABL source open in the editor. doFinish first quotes and
 * escapes the entered name when it contains special characters. It then rejects the name if it
 * matches any name found in the editor's synced AST. On the display thread it inserts the
 * "Internal Procedures" marker comment if the file lacks one, and generates the procedure from an
 * AppBuilder or plain template. It formats that text, inserts it, and highlights or reveals the
 * result. The insertion offsets are registered as document positions, so the marker insertion
 * shifts the procedure offset with it. Subclasses can adjust the final offset through
 * updateProcedurePosition.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.OECommonServicesPlugin;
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
import com.daltelin.pdt.text.editor.IAppbuilderClient;
import com.daltelin.pdt.text.editor.OETextEditor;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * This define the Wizard UI for Add Procedure Action in Editor
 * 
 */

public class AddProcedureWizard extends EditorCodeWizard
{
	/**
	 * Searched for anywhere in the document text; its presence stops insertProcedureStart from
	 * adding a second copy.
	 */
	protected static final String PROCEDURES_START_MARKER = "/* **********************  Internal Procedures  *********************** */"; //$NON-NLS-1$
	
	/**
	 * Protected, so subclasses overriding updateProcedurePosition can read the user's choices.
	 */
	protected AddProcedureWizardData wizardData;
	private AddProcedureWizardPage addProcedurePage;
	
	/**
     * This regex expression is used to determine whether or not a quote
     * is required around the procedure name.
     */
	private static final String REQUIRES_QUOTES = ".*[!,*,&,@,#,%,^,*,\\[,\\],.,{,},(,),<,>,+,=,/,\\\\,`, ,\",\\s,?,',|].*";//$NON-NLS-1$

    /**
     * List containing 4gl chars that need an escape char in order to treat them as literals.
     */
	private final static char[] CHARS_NEEDING_ESCAPE = new char[] { '"', '{', '}', '~' };
	
    /**
     * Use the tilde char as an escape indicator for literals.
     *
     */
	private final static char ESCAPE_CHAR = '~';
	    
	public AddProcedureWizard(AddProcedureWizardData wizardData)
	{
		this.wizardData = wizardData;
		// The page shares this data object, so its inputs are what doFinish reads.
		this.addProcedurePage = new AddProcedureWizardPage(wizardData);
        setNeedsProgressMonitor(true);
		setWindowTitle(Messages.AddProcedureWizard_wizard_title);	
	}
	
	public void addPages()
    {
        super.addPages();
        addPage(addProcedurePage);
    }
	
	/* (non-Javadoc)
	 * @see com.daltelin.pdt.text.wizards.EditorCodeWizard#performFinish()
	 */
	public boolean performFinish() {
		// When finishing fails, the page is asked to revalidate, and its answer decides whether
		// the wizard closes.
		boolean ok =  super.performFinish();
		if (!ok) {
			return addProcedurePage.revalidate();
		}
	
		return ok;
	}
	
	
	/**
	 * Insert the escape characters into the provided procedure name if necessary
	 */
	protected String addEscapeChars(String procedureName) {
		// Builds the result one character at a time, prefixing each escapable character with the
		// tilde. A character is left alone when the tilde already comes before it in the input:
		// "a{b" becomes "a~{b", while "a~{b" stays unchanged.
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < procedureName.length(); i++) {
			String s = null;
			char c = procedureName.charAt(i);
			for (char esc : AddProcedureWizard.CHARS_NEEDING_ESCAPE) {
				if (esc == c) {
					// An escapable character at index 0 has no predecessor, so it is always
					// escaped: "{x" becomes "~{x".
					if ((i > 0 && procedureName.charAt(i - 1) != AddProcedureWizard.ESCAPE_CHAR)
							|| i == 0) {
						s = new String(new char[] { AddProcedureWizard.ESCAPE_CHAR, c });
						break;
					}
				}
			}
			if (s == null) {
				s = new String(new char[] { c });
			}
			buf.append(s);
		}
		return buf.toString();
	}

    /**
     * Method declared on IWizard. Completes the process.
     * Adds the procedure to the document at the chosen insertion position.
     */   
	protected void doFinish(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    {
		final IDocument doc = wizardData.getEditor().getDocument();
 
		/* Quote and escape the name if it contains special characters */
		String procedureName = wizardData.getProcedureName().trim();
		// Only names that contain special characters are considered for quoting.
		if (procedureName.matches(AddProcedureWizard.REQUIRES_QUOTES)) {
			// Names already wrapped in matching single or double quotes are kept as typed. Every
			// other matching name is escaped and put in double quotes: my proc becomes "my proc".
			// A one-character name is always escaped and quoted, since it cannot be wrapped in
			// quotes of its own.
			if (procedureName.length() == 1 || ((!procedureName.startsWith("'") || !procedureName.endsWith("'")) &&//$NON-NLS-1$ //$NON-NLS-2$
			   (!procedureName.startsWith("\"") || !procedureName.endsWith("\"")))) {//$NON-NLS-1$//$NON-NLS-2$
				procedureName = this.addEscapeChars(procedureName);
				procedureName = new StringBuilder("\"").append(procedureName).append("\"").toString(); //$NON-NLS-1$ //$NON-NLS-2$
				
			}
		}
		// Final copy so the Runnable can use the quoted name for insertion placement and for the
		// template.
		final String finalProcedureName = procedureName;
    	
        /* Get the list of procedure names. */
        ICompilationUnit cu = getASTSyncCompilationUnit(wizardData.getEditor(), monitor);
        // Without a synced AST no conflict check is possible, so the wizard aborts.
        if ( cu == null )
        	throw new InvocationTargetException(new NullPointerException("Add Procedure: AST is null"));  //$NON-NLS-1$

        VisitorReference visitor = new VisitorReference();
        cu.accept(visitor);
        
        // A null result becomes an empty list, so the conflict loop and the data object never see
        // null.
        List declarationList = visitor.getReferenceNamesUpper();
        if(declarationList == null)
        	declarationList = new ArrayList();
        
        wizardData.setDeclarationList(declarationList);
        // Names that are not from include files are kept separately in the data object.
        wizardData.setNonIncludeDeclarationList(visitor.getReferenceNonIncludedNames());

        /* Check for name conflict */
        for(Object existingProcedure : declarationList)
        {
        	String existingName = (String) existingProcedure;
        	// Both sides lose one pair of enclosing quotes and are compared ignoring case, so a
        	// new "foo" clashes with an existing FOO.
        	if (stripQuotes(existingName).equalsIgnoreCase(stripQuotes(finalProcedureName))) {
			
        	throw new InvocationTargetException(null, Messages.AddProcedureWizard_already_exists_error);
        	}
        }
        if(monitor.isCanceled()) throw new InterruptedException();

        Display display = getContainer().getShell().getDisplay();
        // All document reads and writes below run on the display thread; syncExec blocks until
        // they finish.
        display.syncExec(new Runnable()
        {     
            public void run()
            {
                /* Check for monitor cancel - if the monitor is canceled - don't proceed to write to the document. */
                if(monitor.isCanceled()) 
                {
                    // run() cannot throw checked exceptions, so cancellation and failures are
                    // recorded in runtimeException.
                    runtimeException = new InterruptedException();
                    return;
                }
                
                IDocumentExtension4 doc4 = null;
                DocumentRewriteSession session = null;
                
                if (doc instanceof IDocumentExtension4)
                {
                    doc4= (IDocumentExtension4)doc;
                	session = doc4.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
                }
                try
                {
					boolean isAppbuilderFile = false;
					boolean isStructured = false;
					
					// These two checks choose the template (AppBuilder or plain) and set the
					// "isstructured" argument.
					if(EditorUtility.isAppbuilderFile(doc))
					{
						isAppbuilderFile = true;
					}
					if(EditorUtility.isStructuredFile(doc))
					{
						isStructured = true;
					}
		            InsertionPosition position = wizardData.getInsertionPosition();
		            // Alphabetical placement needs the new name, e.g. "Alphabetical order,\"my
		            // proc\"".
		            if(position.getName().indexOf("Alphabetical order") == 0) { //$NON-NLS-1$
		            	position = new InsertionPosition(position.getName()+","+finalProcedureName, position.getOffset(), position.getLength()); //$NON-NLS-1$
		            }
					
					InsertionPosition updatedPos = null;
					InsertionPosition firstPos = null;
					try
					{
						updatedPos = wizardData.getInsertionProvider().updateInsertionPosition(position, monitor);
						firstPos = wizardData.getInsertionProvider().getFirstInsertionPosition();
						// Registering both offsets as document positions lets the document shift
						// them when text is inserted before them. The marker insertion at firstPos
						// therefore moves updatedPos along with the later text.
						doc.addPosition(firstPos);
						doc.addPosition(updatedPos);

						// The marker goes in before the procedure, at the provider's first
						// insertion position.
						insertProcedureStart(doc, firstPos.getOffset(), monitor);
					}
					catch (InsertionPositionCalculationException e)	{
						OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
						runtimeException = e;
						return;
					}
					
					boolean isProcedurePrivate = wizardData.isPrivate();
					
					int pos = updatedPos.getOffset();
					
					IEditorInput input = wizardData.getEditor().getTextEditor().getEditorInput();
					IPath path = new Path(input.getName());

                    // The fifth token of the AppBuilder analyze block is passed to the template.
                    // When it is missing, a ".p" file counts as "Procedure" and any other
                    // extension as "Include".
                    String token5 = EditorUtility.get5thAnalyzeUIBCodeBlockToken(doc);
					
					if (token5 == null || token5.isEmpty()) {
						String fileExtension = path.getFileExtension();
						//if p file, treat the code as procedure
						if("p".equals(fileExtension)) { //$NON-NLS-1$
							token5 = "Procedure"; //$NON-NLS-1$
						} else {
							token5 = "Include"; //$NON-NLS-1$
						}
					}

					String body = ""; //$NON-NLS-1$
					// For an override the body comes from the AppBuilder client; without a client,
					// or when no override is requested, the body stays empty.
					if (wizardData.isOverride()) {
						IAppbuilderClient client = getAppbuilderClient();
						if (client != null) {
							body = client.getProcedureBody(wizardData.getEditor().getTextEditor(), finalProcedureName);
						}
					}
					
					String structuredDefinition = getStructuredDefinition(finalProcedureName, body, isProcedurePrivate, isAppbuilderFile, 
							                                              isStructured, wizardData.isDBRequired(), wizardData.isGenerateCatch(), 
																		  wizardData.isGenerateFinally(), token5);
					
					// Formatted for the offset where it is about to be inserted.
					String formattedStucture  = formatCode(structuredDefinition, wizardData.getEditor().getABLContext(), doc, pos, monitor);

					// Hook for subclasses; the default returns the offset unchanged.
					pos = updateProcedurePosition(doc, pos);
					doc.replace(pos, 0, formattedStucture);
					// The tracked positions are dropped once the text is in, so the document stops
					// updating them.
					doc.removePosition(firstPos);
					doc.removePosition(updatedPos);
					
					// Offset 0 skips both highlight and reveal.
					if(pos > 0)
					{
						/* Used to know whether to "reveal" the new procedure after creation.
						 * In appbuilder section editor mode the reveal action is not used. */
						boolean isSectionEditorMode = false;
						String procName = wizardData.getProcedureName().trim();
						
						ITextEditor editor = wizardData.getEditor().getTextEditor();
						/* If this is an AB section editor - highlight the new procedure */
						if(editor instanceof OETextEditor)
						{
							// Highlighting applies only when the editor is in section-editor mode
							// on an AppBuilder file; otherwise the caret is moved instead.
							isSectionEditorMode = ((OETextEditor) editor).isSectionEditorMode() && ((OETextEditor) editor).isAppbuilderFile();
							if(isSectionEditorMode)
								((OETextEditor) editor).getAbSectionEditorSupport().highlightProcedure(procName);
						}

						/* If we're not in an AB section editor - use the reveal action */
						if(!isSectionEditorMode)
						{
							// Moves the caret past the generated header comment, to the line after
							// the first comment that holds a colon.
							pos = pos + getOffset(formattedStucture);
							wizardData.getEditor().selectAndReveal(pos, 0);
						}
					}
                }
                catch (BadLocationException e)
                {
                    runtimeException = e;
                    return;
                }
                catch (TemplateGenerationException e)
                {
                    runtimeException = e;
                    return;
                } 
                catch (InterruptedException e)
                {
                	runtimeException = e;
                	return;
                }
                finally
                {
                	// Runs on every exit path, including the early returns after an error, so an
                	// open session is always stopped.
                	if (session != null) {
                		doc4.stopRewriteSession(session);
                	}
                }
		
                
            }
        });
        monitor.done();
    }
	
	private int getOffset(String formattedStucture)
	{
		int pos = formattedStucture.indexOf(":"); //$NON-NLS-1$
		if(pos > 0)
		{
			pos++;
			String txt = formattedStucture.substring(pos);
			int pos2 = txt.indexOf("*/"); //$NON-NLS-1$
			if(pos2 >= 0)
			{
				pos = pos + pos2 + 2;
				txt = formattedStucture.substring(pos);
				pos2 = txt.indexOf(getLineDelimiter());
				if(pos2 >= 0)
					pos = pos + pos2 + getLineDelimiter().length();
			}
			return pos;
		}
		return 0;
	}

	/**
	 * Alows subclasses to customize the position of the procedure in the document.
	 * By default, there is no customization here.
	 */
	protected int updateProcedurePosition(IDocument doc, int pos)
	{
		return pos;
	}
	
	private String stripQuotes(String name)
	{
		// Removes one pair of matching enclosing quotes: "\"abc\"" becomes "abc". A single quote
		// character alone has length 1 and is returned unchanged.
		if(((name.startsWith("\"") && name.endsWith("\"")) || //$NON-NLS-1$ //$NON-NLS-2$
		   (name.startsWith("'") && name.endsWith("'")) ) && //$NON-NLS-1$ //$NON-NLS-2$
		   (name.length() > 1))
			return name.substring(1, name.length()-1);
		else
			return name;
	}
	
	
	/**
	 * Inserts two delimiters, the marker and one more delimiter at firstProcStart, formatted for
	 * that offset, unless the marker already appears anywhere in the text. A failed insertion is
	 * rethrown as TemplateGenerationException.
	 */
	public void insertProcedureStart(IDocument doc, int firstProcStart, IProgressMonitor monitor) 
		throws TemplateGenerationException, InterruptedException
	{
		String source = doc.get();
		int pos = source.indexOf(PROCEDURES_START_MARKER);
		if (pos != -1)
			return;

		StringBuffer buf = new StringBuffer();
		String nl = getLineDelimiter();
		buf.append(nl);
		buf.append(nl);
		buf.append(PROCEDURES_START_MARKER);
		buf.append(nl);
		
		String formattedCode  = formatCode(buf.toString(), wizardData.getEditor().getABLContext(), doc, firstProcStart, monitor);
		try
		{
			doc.replace(firstProcStart, 0, formattedCode);
		}
		catch (BadLocationException e)
		{
			throw new TemplateGenerationException(e);
		}	
	}
	
	/**
	 * Picks the AppBuilder internal-procedure template for AppBuilder files and the plain one
	 * otherwise, and fills it from the arguments. Note that "private" and "isstructured" are
	 * passed as strings, while the other flags are passed as booleans.
	 */
	private String getStructuredDefinition(String procedureName, String body, boolean isPrivate, boolean isAppbuilderFile, boolean isStructured, 
			                               boolean isDBRequired, boolean isGenrateCatch, boolean isGenrateFinally, String analyzeToken) 
	throws TemplateGenerationException
	{
		StringBuffer buf = new StringBuffer();

		OETemplateFactory factory = OETemplateFactory.getInstance();
		ITemplateGenerator template = null;
		if (isAppbuilderFile){
			template = factory.getTemplate("com.daltelin.pdt.text.NewABInternalProcedure", getLineDelimiter());  //$NON-NLS-1$
		}
		else {
			template = factory.getTemplate("com.daltelin.pdt.text.NewInternalProcedure", getLineDelimiter()); //$NON-NLS-1$
		}
		
		ITemplateArgs args = new TemplateArgsImpl();
		args.set("procedurename", procedureName); //$NON-NLS-1$
		args.set("procedureBody", body); //$NON-NLS-1$
		args.set("private", String.valueOf(isPrivate)); //$NON-NLS-1$
		args.set("generateCatch", isGenrateCatch); //$NON-NLS-1$
		args.set("generateFinally", isGenrateFinally); //$NON-NLS-1$
		args.set("generatecomments", true); //$NON-NLS-1$
		args.set("analyzeToken", analyzeToken); //$NON-NLS-1$
		args.set("isstructured", String.valueOf(isStructured));	 //$NON-NLS-1$
		args.set("dbRequired", isDBRequired); //$NON-NLS-1$
		
		buf.append(template.generate(args));
		
		return buf.toString();
	}
	
	protected String getLineDelimiter()
	{
		// Uses the document's default delimiter, so the marker, templates and getOffset all agree
		// on line endings.
		return TextUtilities.getDefaultLineDelimiter(getDocument());
	}
	
	protected IDocument getDocument()
	{
		return wizardData.getEditor().getDocument();
	}
}
