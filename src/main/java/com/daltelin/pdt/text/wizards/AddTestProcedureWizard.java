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

public class AddTestProcedureWizard extends EditorCodeWizard
{

    private static final String TITLE = "Add New Test Procedure";
    private AddTestProcedureWizardPage addProcedurePage;
    private AddTestProcedureWizardData wizardData;
    protected static final String PROCEDURES_START_MARKER = "/* **********************  Internal Procedures  *********************** */";
    private static final String ANALYZE_RESUME = "&ANALYZE-RESUME";
    private static final String END_PROCEDURE = "END PROCEDURE.";
    /**
     * Any of these characters, or whitespace, makes a procedure name need quoting in the generated
     * definition.
     */
    private final static String REQUIRES_QUOTES = ".*[!,*,&,@,#,%,^,*,\\[,\\],.,{,},(,),<,>,+,=,/,\\\\,`, ,\",\\s,?,',|].*"; //$NON-NLS-1$

    // Array of chars that should be prefixed with a tilde (~) when typed as part of a procedure name.
    private static final char[] CHARS_NEEDING_ESCAPE =
    { '"', '{', '}', '~' };

    // char used to escape special symbols in strings
    private static final char ESCAPE_CHAR = '~';

    public AddTestProcedureWizard(AddTestProcedureWizardData wizardData)
    {
	this.wizardData = wizardData;

	addProcedurePage = new AddTestProcedureWizardPage(wizardData);

	setNeedsProgressMonitor(true);
	setWindowTitle(TITLE);
    }

    public void addPages()
    {
	super.addPages();

	addPage(addProcedurePage);
    }

    public boolean performFinish()
    {
	boolean ok = super.performFinish();
	if (!ok)
	{
	    return addProcedurePage.revalidate();
	}
	return ok;
    }

    /**
     * When dealing with procedure/function names/definitions OE compiler uses escape character ('~') before some
     * characters. Here we search for those chars and prepend esc chars before them
     * 
     * @param procedureName
     * @return the procedure name with escape chars added
     */
    protected String addEscapeChars(String procedureName)
    {
	StringBuffer buf = new StringBuffer();

	// process name char by char
	for (int i = 0; i < procedureName.length(); i++)
	{
	    String s = null;
	    char c = procedureName.charAt(i);
	    // check if current char is one of the chars that, unless already escaped, should get an escape char prepended
	    for (char esc : CHARS_NEEDING_ESCAPE)
	    {
		// A character is left alone when the character just before it is already a tilde. For
		// example, "a~{" stays as it is, while "a{" becomes "a~{".
		if ((esc == c) && ((i > 0 && procedureName.charAt(i - 1) != ESCAPE_CHAR) || i == 0))
		{
		    s = new String(new char[]
		    { ESCAPE_CHAR, c });
		    break;
		}
	    }
	    // if s not set then no esc char has been prepend so we can simply add the char
	    if (s == null)
	    {
		s = new String(new char[]
		{ c });
	    }
	    buf.append(s);
	}
	return buf.toString();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.daltelin.pdt.text.wizards.EditorCodeWizard#doFinish(org.eclipse.core.runtime.IProgressMonitor)
     */
    protected void doFinish(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
    {
	final IDocument doc = wizardData.getEditor().getDocument();

	String procedureName = wizardData.getProcedureName().trim();

	// A one-character name such as "'" starts and ends with a quote but is not a quoted name, so
	// the length check forces escaping and quoting.
	if (procedureName.matches(REQUIRES_QUOTES))
	{
	    // if length of string is 1 then - input was valid, needed to be sanitized (put inside quotes)
	    // else string could be already sanitized, should be checked (e.g. user input
	    // 'namewith*character')
	    if (procedureName.length() == 1
		    || (!(procedureName.startsWith("'") && procedureName.endsWith("'")) && //$NON-NLS-1$ //$NON-NLS-2$
			    !(procedureName.startsWith("\"") && procedureName.endsWith("\"")))) //$NON-NLS-1$ //$NON-NLS-2$
	    {
		// procedure name was not already sanitized, needs to be checked for chars which should be prepend with our
		// esc char (~)
		procedureName = addEscapeChars(procedureName);
		// finally the procedure name needs to be put inside quotes
		procedureName = "\"" + procedureName + "\""; //$NON-NLS-1$ //$NON-NLS-2$
	    }
	}

	// Need to use final string for use in inner class, which does the work below
	final String finalProcedureName = procedureName;

	// The AST is fetched again at finish time because the document may have changed while the
	// wizard was open.
	ICompilationUnit cu = getASTSyncCompilationUnit(wizardData.getEditor(), monitor);
	if (cu == null)
	{
	    throw new InvocationTargetException(new NullPointerException("Add Procedure: AST is null"));
	}
	VisitorReference visitor = new VisitorReference();
	cu.accept(visitor);

	// Now get list of procedures from this file
	List<String> declarationList = visitor.getReferenceNamesUpper();
	// Guard against a null list
	if (declarationList == null)
	{
	    declarationList = new ArrayList<String>();
	}
	wizardData.setDeclarationList(declarationList);
	wizardData.setNonIncludeDeclarationList(visitor.getReferenceNonIncludedNames());

	// check for procedure duplicate
	for (Object existingProcedure : declarationList)
	{
	    String existingName = (String) existingProcedure;
	    // Quotes are stripped on both sides and case is ignored, so "Foo", 'FOO' and foo all count
	    // as duplicates.
	    if (stripQuotes(existingName).equalsIgnoreCase(stripQuotes(finalProcedureName)))
	    {
		throw new InvocationTargetException(null, Messages.AddProcedureWizard_already_exists_error);
	    }
	}

	if (monitor.isCanceled())
	    throw new InterruptedException();
	Display display = getContainer().getShell().getDisplay();
	// Document edits must run on the UI thread. Exceptions cannot propagate out of syncExec, so
	// they are stored in runtimeException.
	display.syncExec(new Runnable()
	{
	    public void run()
	    {
		if (monitor.isCanceled())
		{
		    runtimeException = new InterruptedException();
		    return;
		}
		DocumentRewriteSession session = null;
		IDocumentExtension4 doc4 = null;
		if (doc instanceof IDocumentExtension4)
		{
		    doc4 = (IDocumentExtension4) doc;
		    // A sequential rewrite session groups the edits. It is always closed in the finally
		    // block.
		    session = doc4.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
		}
		try
		{

		    String source = doc.get();
		    boolean isStructured = false;
		    isStructured = (source.indexOf(ANALYZE_RESUME) != -1);

		    InsertionPosition position = wizardData.getInsertionPosition();

		    // if user selected option to insert new procedure inside the
		    // first internal procedure for alphabetic order,
		    // need to actually insert new procedure inside file by alphabetical order
		    if (position.getName().indexOf("Alphabetical order") == 0)
		    {
			position = new InsertionPosition(position.getName() + "," + finalProcedureName, position
				.getOffset(), position.getLength());
		    }

		    InsertionPosition updatedPos = null;
		    InsertionPosition firstPos = null;
		    // insert new procedure at the selected position
		    try
		    {
			updatedPos = wizardData.getInsertionProvider().updateInsertionPosition(position, monitor);
			firstPos = wizardData.getInsertionProvider().getFirstInsertionPosition();
			// Both positions are registered with the document so their offsets are adjusted when
			// the header is inserted at firstPos.
			doc.addPosition(firstPos);
			doc.addPosition(updatedPos);
			// This runs before the procedure is inserted; if the header is added, it shifts
			// updatedPos forward.
			insertProcedureStart(doc, firstPos.getOffset(), monitor);
		    }
		    catch (InsertionPositionCalculationException e)
		    {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			runtimeException = e;
			return;
		    }

		    boolean isProcedurePrivate = wizardData.isPrivate();
		    // If the insertion position calculation failed above, updatedPos is still null here.
		    int pos = updatedPos.getOffset();

		    // get the file's extension, which is passed on to the template
		    IEditorInput input = wizardData.getEditor().getTextEditor().getEditorInput();
		    IPath path = new Path(input.getName());
		    String fileExtension = path.getFileExtension();
		    String annotationSelected = wizardData.getAnnotationSelected();

		    // insert start of procedure
		    String structuredDefinition = getStructuredDefinition(finalProcedureName, isProcedurePrivate,
			    isStructured, wizardData.isGenerateCatch(), wizardData.isGenerateFinally(), fileExtension,
			    annotationSelected);
		    String formattedStucture = formatCode(structuredDefinition, wizardData.getEditor().getABLContext(),
			    doc, pos, monitor);
		    // Subclasses may shift the offset; the base implementation keeps it unchanged.
		    pos = updateProcedurePosition(doc, pos);
		    doc.replace(pos, 0, formattedStucture);

		    // delete created positions
		    doc.removePosition(firstPos);
		    doc.removePosition(updatedPos);

		    if (pos != -1)
		    {
			// Moves the caret to just before "END PROCEDURE." of the new procedure. If that text
			// is not found, the result is -3 and nothing is selected.
			pos = doc.get().indexOf(END_PROCEDURE, pos) - 2;
		    }
		    if (pos > 0)
		    {
			boolean isSectionEditorMode = false;
			String procName = wizardData.getProcedureName().trim();
			ITextEditor editor = wizardData.getEditor().getTextEditor();
			if (editor instanceof OETextEditor)
			{
			    // In the AppBuilder section editor, the new procedure is highlighted by name
			    // instead of having the caret moved.
			    isSectionEditorMode = ((OETextEditor) editor).isSectionEditorMode()
				    && (((OETextEditor) editor).isAppbuilderFile());
			    if (isSectionEditorMode)
			    {
				((OETextEditor) editor).getAbSectionEditorSupport().highlightProcedure(procName);
			    }
			}

			if (!isSectionEditorMode)
			{
			    wizardData.getEditor().selectAndReveal(pos, 0);
			}
		    }
		}
		catch (BadLocationException e)
		{
		    runtimeException = e;
		}
		catch (TemplateGenerationException e)
		{
		    runtimeException = e;
		}
		catch (InterruptedException e)
		{
		    runtimeException = e;
		}
		finally
		{
		    if (session != null)
		    {
			doc4.stopRewriteSession(session);
		    }
		}
	    }
	});
	monitor.done();

    }

    /**
     * Updates the position at which the new procedure is inserted. The default implementation returns the position
     * unchanged.
     * 
     * @param doc
     *            IDocument
     * @param pos
     *            int original position
     * @return position at which the procedure is inserted.
     */
    protected int updateProcedurePosition(IDocument doc, int pos)
    {
	return pos;
    }

    /**
     * Used to strip out either single or double quotes around a procedure name
     * 
     * @param name
     *            procedure name
     * @return procedure name without quotes
     */
    private String stripQuotes(String name)
    {
	// The length check prevents a single quote character from being turned into an empty string.
	if (((name.startsWith("\"") && name.endsWith("\"")) || (name.startsWith("'") && name.endsWith("'"))) && //$NON-NLS-1$ //$NON-NLS-2$
		(name.length() > 1))
	{
	    return name.substring(1, name.length() - 1);
	}
	else
	{
	    return name;
	}
    }

    /**
     * Inserts Internal Procedures comment header if missing in the file.
     * 
     * @param doc
     * @param firstProcStart
     * @param monitor
     * @throws TemplateGenerationException
     */
    public void insertProcedureStart(IDocument doc, int firstProcStart, IProgressMonitor monitor)
	    throws TemplateGenerationException, InterruptedException
    {
	String source = doc.get();

	int pos = source.indexOf(PROCEDURES_START_MARKER);
	// The header is added at most once; if the marker is already present, the document is left
	// unchanged.
	if (pos != -1)
	{
	    return;
	}
	StringBuffer buf = new StringBuffer();

	String nl = getLineDelimiter();
	buf.append(nl);
	buf.append(nl);
	buf.append(PROCEDURES_START_MARKER);
	buf.append(nl);
	String formattedCode = formatCode(buf.toString(), wizardData.getEditor().getABLContext(), doc, firstProcStart,
		monitor);

	try
	{
	    // A BadLocationException is wrapped so the caller only has to handle template exceptions.
	    doc.replace(firstProcStart, 0, formattedCode);
	}
	catch (BadLocationException e)
	{
	    throw new TemplateGenerationException(e);
	}
    }

    private String getStructuredDefinition(String procedureName, boolean isPrivate, boolean isStructured,
	    boolean isGenrateCatch, boolean isGenrateFinally, String fileExtension, String annotationSelected)
	    throws TemplateGenerationException
    {
	StringBuffer buf = new StringBuffer();
	OETemplateFactory factory = OETemplateFactory.getInstance();
	ITemplateGenerator template = null;
	// Files containing &ANALYZE-RESUME use the AppBuilder-structured template instead of the plain
	// test template.
	if (isStructured)
	{
	    template = factory.getTemplate("com.daltelin.pdt.text.NewABInternalProcedure", getLineDelimiter());
	}
	else
	{
	    template = factory.getTemplate("com.daltelin.pdt.text.NewTestInternalProcedure", getLineDelimiter());
	}

	ITemplateArgs args = new TemplateArgsImpl();
	args.set("procedurename", procedureName);
	// "private" is passed as a string, while the other flags are passed as booleans.
	args.set("private", String.valueOf(isPrivate));
	args.set("generateCatch", isGenrateCatch);
	args.set("generateFinally", isGenrateFinally);
	args.set("generatecomments", true);
	args.set("fileExtension", fileExtension);
	args.set("annotationValue", annotationSelected);
	buf.append(template.generate(args));
	return buf.toString();
    }

    protected String getLineDelimiter()
    {
	return TextUtilities.getDefaultLineDelimiter(getDocument());
    }

    protected IDocument getDocument()
    {
	return wizardData.getEditor().getDocument();
    }

}
