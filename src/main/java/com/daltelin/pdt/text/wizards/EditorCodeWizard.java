/*
 * Base for wizards that generate ABL code into an editor. performFinish runs the subclass's
 * doFinish on a forked, cancelable thread through the wizard container. It then turns either a
 * thrown InvocationTargetException or an exception left in runtimeException into an error dialog
 * and returns false. While doFinish runs, subclasses use the helpers: getASTSyncCompilationUnit
 * parses the editor's document, formatCode normalises generated text and optionally formats it,
 * and getDelimiterOffsetsToSkip measures leading delimiters.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.project.ui.OEMessageDialog;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.editor.IAppbuilderClient;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.refactor.WizardCodeFormatter;
import com.daltelin.pdt.text.template.OETemplateUtil;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.wizard.Wizard;

/**
 * Wizard to generate OpenEdge ABL code into an editor.
 *
 */
public abstract class EditorCodeWizard extends Wizard {

    /**
     * Lets doFinish report a failure without throwing. performFinish clears it before the run and
     * again in its finally block, so a value never carries over into the next finish.
     */
    protected Exception runtimeException;
    
    /**
     * Finishes the wizard edit - calls doFinish(IProgressMonitor) in a separate thread and reports any stored runtime exception
     */
    public boolean performFinish() {
    	
        runtimeException= null;
        
        try {
            // fork=true runs doFinish off the UI thread. cancelable=true lets a cancel on the
            // monitor end the run with InterruptedException, which is swallowed below and yields
            // false.
            getContainer().run(true, true, new IRunnableWithProgress(){
                @Override
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    doFinish(monitor);
                }
            });
            // A stored exception is wrapped and rethrown so it takes the same error-dialog path as
            // one thrown from doFinish.
            if (runtimeException != null) {
				throw new InvocationTargetException(runtimeException);
			}
            return true;
        } catch (InterruptedException e) {
			// ignore
		} catch (InvocationTargetException e) {
            
            // An InvocationTargetException built from a cause alone has a null message, so the
            // cause's message is shown instead. When there is no cause, the dialog text is an
            // empty string.
            String message= e.getMessage();
            if (message == null) {
            	String msg = "";
            	Throwable t = e.getCause();
            	if (t != null) {
	            	msg = t.getMessage();
            	}
            	message= msg;
            }
            OEMessageDialog.openError(getShell(), "Error Generating Code", message); //$NON-NLS-1$
            // Only wrapped failures are logged; an exception with no cause gets the dialog alone.
            if (e.getCause() != null) {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
			}
		} finally {
            runtimeException= null;
        }
        return false;
    }
    
    /**
     * Will be called in a separate thread as it could take some time.
     * @throws InvocationTargetException
     * @throws InterruptedException
     */
    protected abstract void doFinish(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException;

	/**
     * Method getASTSyncCompilationUnit.
     * 
     * @param editor
     * @param monitor
     * @return ICompilationUnit
     */
    protected ICompilationUnit getASTSyncCompilationUnit(IOESourceEditorActionsDataProvider editor, IProgressMonitor monitor) {
        // Parses the editor's current document synchronously with the editor's ABL context,
        // reporting progress to monitor.
        return ASTManager.getASTManager().getDocumentSyncAST(editor.getDocument(), true, editor.getABLContext(), 0, monitor, 1);
    }

    /**
     * Format code.
     * 
     * @param unformattedCode
     * @param context
     * @param monitor
     * 
     * @return String
     * 
     * @throws TemplateGenerationException
     * @throws InterruptedException
     */
    protected String formatCode(String unformattedCode, IASTContext context, IDocument doc, int offset, IProgressMonitor monitor) throws TemplateGenerationException, InterruptedException {
		// The tab/space handling runs on every path, so the returned text may differ from the
		// input even when the formatter preference is off.
		unformattedCode = OETemplateUtil.handleSpacesForTabs(unformattedCode);
    	if (applyCodeFormatter()) {
    		return doFormatCode(unformattedCode, context, doc, offset, monitor);
    	}
        return unformattedCode;
    }

    /**
     * Method applyCodeFormatter.
     * 
     * @return boolean
     */
    protected boolean applyCodeFormatter(){
        // Read on each call, so a preference change applies to the next generation.
        return OEPreferences.isTrue("templateFormatting"); //$NON-NLS-1$
    }

    /**
     * Method doFormatCode.
     * 
     * @param unformattedCode
     * @param context
     * @param monitor
     * 
     * @return String
     * 
     * @throws TemplateGenerationException
     * @throws InterruptedException
     */
    protected String doFormatCode(String unformattedCode, IASTContext context, IProgressMonitor monitor) throws TemplateGenerationException, InterruptedException {
        WizardCodeFormatter codeFormatter = new WizardCodeFormatter(context);
        return codeFormatter.format(unformattedCode , monitor);
    }

    protected String doFormatCode(String unformattedCode, IASTContext context, IDocument doc, int offset, IProgressMonitor monitor) throws TemplateGenerationException, InterruptedException {
        WizardCodeFormatter codeFormatter = new WizardCodeFormatter(context);
        return codeFormatter.format(unformattedCode, doc, offset, monitor); 
    }


    /**
     * Counts how many leading characters of body are whole consecutive copies of delim, stepping
     * delimLength at a time. For example, body "\n\nx" with delim "\n" matches at 0 and 1, fails
     * at 2 and returns 2. If the loop runs out of room having only matched, as with body "ab" or
     * "aba" and delim "ab", it returns the count matched so far, 2. A delim longer than body gives 0.
     */
    protected int getDelimiterOffsetsToSkip(String body, String delim) {
    	int skipOffsets = 0;
    	int delimLength = delim.length();
    	int bodyLength = body.length();
    	
    	if (delimLength > bodyLength)
    		return skipOffsets;
    	
    	do {
    		String s = body.substring(skipOffsets, skipOffsets + delimLength); 
    		if (s.equals(delim)) {
    			skipOffsets = skipOffsets + delimLength;
    		} else {
    			return skipOffsets;
    		}
    	} while (! (skipOffsets + delimLength > bodyLength)); 
    	
    	return skipOffsets;
    }
    
	protected IAppbuilderClient getAppbuilderClient() {
		return OEPlugin.getDefault().getAppbuilderClient();
	}

}
