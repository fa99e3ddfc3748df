/*
 * Adds a parameterless constructor to the class open in the editor, using the NewConstructor
 * template and the options held in AddConstructorWizardData. doFinish refreshes the stored
 * insertion position through the data's provider, generates and formats the code in the
 * background, and then inserts it into the editor's document on the UI thread. It checks the
 * progress monitor for cancellation between stages, so a cancel stops the work before the document
 * is touched. The document and its line delimiter both come from the editor held in the data
 * object.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.Constructor;
import com.daltelin.core.reflect.IParameter;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.OETemplateFactory;
import com.daltelin.pdt.core.template.TemplateArgsImpl;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;
import com.daltelin.pdt.text.actions.editor.InsertionPositionCalculationException;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.swt.widgets.Display;

/**
 * 
 * Wizard to add a constructor to a class
 */
public class AddConstructorWizard extends EditorCodeWizard
{
	private AddConstructorWizardData wizardData;
	private AddConstructorWizardPage addConstructorPage;
	
	public AddConstructorWizard(AddConstructorWizardData wizardData)
	{
		this.wizardData = wizardData;
		// The single page is created here and edits the same data object that doFinish reads.
		addConstructorPage = new AddConstructorWizardPage(wizardData);
		
		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.AddConstructorWizard_wizard_title);
	}
	
	@Override
    public void addPages()
	{
		super.addPages();
		
		addPage(addConstructorPage);
	}
	
	/**
	 * @see WizardContainer#doFinish(IProgressMonitor)
	 */
	@Override
    protected void doFinish(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		final IDocument doc = getDocument();
		
		OETemplateFactory factory = OETemplateFactory.getInstance();

		// Cancellation is checked between stages, so nothing is inserted once the user cancels.
		if (monitor.isCanceled())
		{
			throw new InterruptedException();
		}
		
		InsertionPosition insertionPosition = this.wizardData.getInsertionPosition();
		
		InsertionPosition updatedPosition; 

		try
		{
			// The stored position can be out of date by the time Finish is pressed, so the
			// provider recomputes it before the code is placed.
			updatedPosition = wizardData.getInsertionPositionProvider().updateInsertionPosition(insertionPosition, monitor);
		}
		catch (InsertionPositionCalculationException e)
		{
			throw new InvocationTargetException(e);
		}

		final InsertionPosition finalPosition = updatedPosition;

		ITemplateGenerator template = null;
		try
		{
			template = factory.getTemplate("com.daltelin.pdt.text.NewConstructor", getLineDelimiter());
		}
		catch (TemplateGenerationException e)
		{
			throw new InvocationTargetException(e);
		}

		ITemplateArgs args = new TemplateArgsImpl();
		
		// The constructor gets the class name, an empty parameter list and the user's access mode
		// and catch/finally choices.
		Constructor constructor = new Constructor(wizardData.getClassName(), // name
				new IParameter[0], // params
				wizardData.getAccessMode(), // accessMode
				wizardData.isInsertCatch(), // addCatch
				wizardData.isInsertFinally()); // addFinally

		// With callSuper set, the template output includes a call to the parent constructor.
		constructor.setCallSuper(true);
		
		args.set("constructorinfo", constructor);
		args.set("generatecomments", Boolean.TRUE);
		
		String code = null;

		if (monitor.isCanceled())
		{
			throw new InterruptedException();
		}
		try
		{
			code = template.generate(args);
		}
		catch (TemplateGenerationException e)
		{
			throw new InvocationTargetException(e);
		}

		String formattedCode = null;
		
		try
		{
			// Formatting uses the editor's ABL context and the insertion offset, so the code is
			// indented to fit where it lands.
			formattedCode = formatCode(code, wizardData.getEditor().getABLContext(), doc, finalPosition.getOffset(), monitor);
		}
		catch (TemplateGenerationException e)
		{
			throw new InvocationTargetException(e);
		}

		final String docChange = formattedCode;
		
		Display display = getContainer().getShell().getDisplay();

		if (monitor.isCanceled())
		{
			throw new InterruptedException();
		}
		
		// syncExec runs the edit on the UI thread and blocks until it is done, so monitor.done
		// runs only after the insert.
		display.syncExec(new Runnable()
		{			
			@Override
            public void run()
			{
				// Checked again on the UI thread, because a cancel may arrive while this runnable
				// waits to run.
				if (!monitor.isCanceled())
				{
				    DocumentRewriteSession session = null;
				    IDocumentExtension4 doc4 = null;
				    if (doc instanceof IDocumentExtension4)
				    {
				        doc4 = (IDocumentExtension4) doc;
				        // A sequential rewrite session groups the edit for document listeners when
				        // the document supports it.
				        session = ((IDocumentExtension4) doc).startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
				    }
				    try
				    {
						// Replacing zero characters at the offset inserts the code without
						// removing any text.
						doc.replace(finalPosition.getOffset(), 0, docChange);
				    }
				    catch (BadLocationException e)
					{
						// The BadLocationException is stored in runtimeException instead of being
						// thrown from the runnable; the finally block still ends the session.
						runtimeException = e;
						return;
					}
				    finally
				    {
				        //stop rewrite session - not transactional
				        if (session != null)
				            doc4.stopRewriteSession(session);
				    }
				}				
			}
		});
		
		monitor.done();
	}
	
    protected String getLineDelimiter()
	{
		// Uses the document's own line delimiter, so the generated lines match the existing file.
		return TextUtilities.getDefaultLineDelimiter(getDocument());
	}
	
    protected IDocument getDocument()
	{
		return wizardData.getEditor().getDocument();
	}
}
