/*
 * Generates an event declaration from the options in AddEventWizardData and inserts it into the
 * open editor's document. doFinish loads a synchronised AST, rejects a name that already exists,
 * resolves the final insertion offset, fills an EventInfo, renders it through the NewEvent
 * template and formats the result. Only the document edit and the caret move go through
 * Display.syncExec, which runs them on the UI thread and waits for them. The monitor is checked
 * for cancellation before that hand-off and again inside it.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.EventInfo;
import com.daltelin.core.reflect.IParameter;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.OETemplateFactory;
import com.daltelin.pdt.core.template.TemplateArgsImpl;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;
import com.daltelin.pdt.text.actions.editor.InsertionPositionCalculationException;

import java.lang.reflect.InvocationTargetException;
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

public class AddEventWizard extends EditorCodeWizard
{
	private AddEventWizardData wizardData;
	private AddEventWizardPage addEventPage;
	
	@SuppressWarnings("unused")
	private boolean generateBody;
	
	public AddEventWizard(AddEventWizardData wizardData, boolean generateBody)
	{
		this.wizardData = wizardData;
		this.generateBody = generateBody;
		addEventPage = new AddEventWizardPage(wizardData, generateBody);
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.AddEventWizard_wizard_title);
	}
	
	@Override
	public void addPages()
	{
		super.addPages();
		addPage(addEventPage);
	}
	
	/**
	 * Uses the document's own default delimiter so the generated lines match the file; the same
	 * value goes to the template and to the caret offset calculation.
	 */
	protected String getLineDelimiter() 
	{
		return TextUtilities.getDefaultLineDelimiter(getDocument());
	}
	
	protected IDocument getDocument() 
	{
		return wizardData.getEditor().getDocument();
	}
	
	
	/**
	 * Failures surface as InvocationTargetException and cancellation as InterruptedException; the
	 * document is not touched until the syncExec step, so any exception thrown earlier leaves the
	 * file unchanged.
	 */
	@Override
	protected void doFinish(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
	{
  	final IDocument doc = getDocument();
      
    ICompilationUnit cu = getASTSyncCompilationUnit(wizardData.getEditor(), monitor);
        
    // Without an AST the existing events cannot be checked, so the wizard stops with a wrapped
    // NullPointerException.
    if (cu == null)
    	throw new InvocationTargetException(new NullPointerException("Add Event: AST is null"));
    
  	// Check cancel.
  	if (monitor.isCanceled())
  		throw new InterruptedException();
        
  	// Names are upper-cased so the duplicate test ignores case: an existing MyEvent is stored as
  	// MYEVENT, and a new name myevent also becomes MYEVENT and is rejected. Declarations with a
  	// null name are skipped, and the list replaces any earlier one on wizardData.
  	List<String> eventNamesUpperList = new ArrayList<String>();
  	for (Object o : cu.getEvents())
  	{
  		EventDeclaration eventDec = (EventDeclaration)o;
  		String           eventName = eventDec.getName();
  		
  		if (eventName != null)
  		{
  			eventNamesUpperList.add(eventName.toUpperCase());
  		}
  	}
  	wizardData.setEventNames(eventNamesUpperList);
      
  	// Check duplicate names
  	if (wizardData.getEventNames() != null && 
  		!wizardData.getEventNames().isEmpty() && 
  		wizardData.getEventNames().contains(wizardData.getEventName().toUpperCase()))
  	{
  		throw new InvocationTargetException(null, Messages.AddEventWizardPage_event_name_exists_error);
  	}
    
    InsertionPosition insertionPoint = wizardData.getInsertionPosition();
    // A position whose name starts with "Alphabetical order" is rebuilt with the new event name
    // appended after a comma, for example "Alphabetical order,Foo" for Foo, keeping its offset and
    // length; this rebuilt position is what updateInsertionPosition receives.
    if (insertionPoint.getName().indexOf("Alphabetical order") == 0)
    	insertionPoint = new InsertionPosition(insertionPoint.getName() + "," + wizardData.getEventName(), insertionPoint.getOffset(),
    	                                       insertionPoint.getLength());
    
    // get the latest position for inserting new event
    try
    {
    	insertionPoint =  wizardData.getInsertionProvider().updateInsertionPosition(insertionPoint, monitor);
    }
    catch (InsertionPositionCalculationException e1)
    {
      throw new InvocationTargetException(e1);
    }
    // Copied to a final local because the anonymous Runnable below can only capture final
    // variables.
    final InsertionPosition updatedInsertionPoint = insertionPoint;
    
    // The event always gets an empty parameter array and is never marked override; every other
    // flag and the delegate name come straight from the wizard data.
    EventInfo genEvent = new EventInfo(wizardData.getEventName());
    
    genEvent.setMode(wizardData.getAccessMode());
    genEvent.setParameters(new IParameter[0]);
    genEvent.setOverride(false);
    genEvent.setStatic(wizardData.generateStatic());
    genEvent.setAbstract(wizardData.isGenerateAbstract());
    genEvent.setSignature(wizardData.isGenerateSignature());
    genEvent.setDelegate(wizardData.isGenerateDelegate());
    genEvent.setDelegateName(wizardData.getDelegateName());
    
    // generate event code
    OETemplateFactory factory = OETemplateFactory.getInstance();

    ITemplateGenerator template = null;
    try
    {
    	template = factory.getTemplate("com.daltelin.pdt.text.NewEvent", getLineDelimiter());	
    }
    catch (TemplateGenerationException e)
    {
    	throw new InvocationTargetException(e);
    }
    
    ITemplateArgs args = new TemplateArgsImpl();
    args.set("eventinfo", genEvent);
    // Comments are switched off, and the "()" signature argument is added only when a signature is
    // requested, matching the empty parameter array.
    args.set("generatecomments", Boolean.FALSE);
    
    if (wizardData.isGenerateSignature()) {
    	args.set("signatureinfo", "()");
    }
    
    String code = null;
    
    try
    {
    	code = template.generate(args);
    }
    catch (TemplateGenerationException e)
    {
    	throw new InvocationTargetException(e);
    }
    
    final String docChange;
    
    try
    {
      // formatCode receives the insertion offset as well as the document, and its result, not the
      // raw template output, is what gets inserted.
      docChange = formatCode(code, wizardData.getEditor().getABLContext(),
      		                  doc, updatedInsertionPoint.getOffset(), monitor);
    }
    catch (TemplateGenerationException e)
    {
      throw new InvocationTargetException(e);
    }
	
    // Check cancel.
  	if (monitor.isCanceled())
  		throw new InterruptedException();
  	
  	Display display = getContainer().getShell().getDisplay();
  	display.syncExec(new Runnable()
  	{	
  		// Because run() cannot throw checked exceptions, a cancellation or a bad offset is stored
  		// in runtimeException and the method returns early.
  		public void run() 
  		{
  			// Checked again because the user may cancel while the call waits for the UI thread.
  			if (monitor.isCanceled())
  			{
  				runtimeException = new InterruptedException();
  				return;
  			}
      
  			DocumentRewriteSession session = null;
  			IDocumentExtension4 doc4 = null;
  		
  			// A document without IDocumentExtension4 is edited without a rewrite session; the
  			// finally block ends a started session even when the replace fails.
  			if (doc instanceof IDocumentExtension4) 
  			{
  				doc4 = (IDocumentExtension4) doc;
  				session = doc4.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
  			}

  			try
  			{
  				// A replace length of 0 makes this a pure insertion at the offset.
  				doc.replace(updatedInsertionPoint.getOffset(), 0, docChange);
  			}
  			catch (BadLocationException e)
  			{
  				runtimeException = e;
  				return;
  			}
  			finally
  			{
  				if (session != null) 
  					doc4.stopRewriteSession(session);
  			}
    
  			// The caret goes to the insertion offset moved forward by whatever
  			// getDelimiterOffsetsToSkip returns for the inserted code and delimiter, with a
  			// selection length of 0.
  			wizardData.getEditor().selectAndReveal(updatedInsertionPoint.getOffset() + getDelimiterOffsetsToSkip(docChange, getLineDelimiter()), 0);
  		}
  	});
    
  	monitor.done();
	}
}
