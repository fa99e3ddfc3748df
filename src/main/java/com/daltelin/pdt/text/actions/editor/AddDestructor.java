/*
 * Inserts a destructor into the class open in the editor, or moves the cursor to the one already
 * declared. update caches the class name in className and disables the action for interfaces or
 * classes that already declare a destructor. doActualWork then relies on that cached name when it
 * fills the NewDestructor template. The generated text is formatted against the document at the
 * last destructor insertion point, inserted there, and the cursor is placed at its start. Checked
 * failures are rethrown wrapped in InvocationTargetException.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.core.metadata.Destructor;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.DestructorDeclaration;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.OETemplateFactory;
import com.daltelin.pdt.core.template.TemplateArgsImpl;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.refactor.WizardCodeFormatter;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * Action to insert a destructor in edit area
 * Use as subclass to insert command to Eclipse UI
 */
public class AddDestructor extends InsertIntoEditorAction {

    /**
     * Set only by update, so doActualWork uses whatever name the last update saw; it stays null if
     * update never found one.
     */
    private String className = null;
    
	public AddDestructor(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider editor) {
		super(bundle, prefix, editor);
	}

	protected void doActualWork() throws InterruptedException, InvocationTargetException {
	    if (!isValidTypeDeclaration()) {
	        return; // no changes to file
	    }

	    try {
            DestructorDeclaration destructor = getDestructor(getCompilationUnit());
            if (destructor != null) {
              // One character before the declaration start, clamped to zero: a start of 120 gives
              // 119, a start of 0 gives 0 rather than -1.
              int pos = destructor.getStartPosition()-1;
              pos = (pos<0 ? 0 : pos);
              // position cursor at destructor declaration statement
              selectAndReveal(pos, 0);
            } else {
                IDocument document = getDocument();
                
                IInsertionPointProvider pointProvider = 
                    new ClassFileInsertionPointProvider(getDelegate(),
                                                        IInsertionPointProvider.InsertionType.DESTRUCTOR);
                // Called for its effect on the provider; the returned points are discarded, and
                // getLastInsertionPosition then picks from what the provider holds.
                pointProvider.getInsertionPoints();
                InsertionPosition pos = pointProvider.getLastInsertionPosition();
                pointProvider.updateInsertionPosition(pos);
    
                String unformatted = getDestructorText(className);
                IASTContext context = getABLContext();
                WizardCodeFormatter formatter = new WizardCodeFormatter(context);
                
                // format using background formatter and default code formatter options.
                String code = formatter.format(unformatted, document, pos.getOffset(), new NullProgressMonitor());
    
                // A replace of length 0 removes nothing, so the code is purely inserted at the
                // chosen offset.
                document.replace(pos.getOffset(), 0, code);
    
                getDelegate().selectAndReveal(pos.getOffset(), 0);
            }
	    }
	    catch (InsertionPositionCalculationException e) {
	        // Notify the caller that this method was unsuccessful
	        throw new InvocationTargetException(e);
	    }
        catch (BadLocationException e) {
            throw new InvocationTargetException(e);
        }
        catch (TemplateGenerationException e) {
            throw new InvocationTargetException(e);
        }
    }
    
    /**
     * Generates the destructor text using string templates
     * @param className The name of the class the destructor belongs to
     * @return The string representing the destructor
     * @throws TemplateGenerationException 
     */
    private String getDestructorText(String className) throws TemplateGenerationException
    {
        OETemplateFactory oeTemplateFactory = OETemplateFactory.getInstance();
        ITemplateGenerator template = null;
        try
        {
            // A failure to load the template is logged under the com.daltelin.pdt.text id and
            // then propagated to the caller.
            template = oeTemplateFactory.getTemplate("com.daltelin.pdt.text.NewDestructor", getLineDelimiter());
        } catch (TemplateGenerationException e)
        {
            OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); 
            throw e;
        }
        
        ITemplateArgs args = new TemplateArgsImpl();
        // The template receives a Destructor built from the class name, the plain name itself, and
        // a flag asking for comments.
        args.set("destructor", new Destructor(className));
        args.set("class", className);
        args.set("generatecomments", Boolean.TRUE);
        
        return template.generate(args);
    }
    
    @Override
    public void update() {
        super.update();
        // Starts from the base enablement and can only narrow it. If getClassName returns null,
        // the remaining checks are skipped and enable keeps its value.
        boolean enable = isEnabled() && isClass();
        if (enable) {
            String name = getClassName();
            if (name != null) {
                setClassName(name);
                ICompilationUnit cu = getCompilationUnit(-1L, 1);
                // A missing compilation unit or an interface disables the action. An existing
                // destructor disables it too, since doActualWork would only jump to it.
                enable = (cu != null && !OEutil.isInterface(cu));
                if (cu != null && getDestructor(cu) != null) {
                    enable = false;
                }
            }
        }
        
        setEnabled(enable);
    }
    
    private void setClassName(String name) {
        className = name;
    }
    
    private DestructorDeclaration getDestructor (ICompilationUnit cu) {
        // return first destructor
        List<DestructorDeclaration> destr = cu.getDestructor();
        if (destr != null && destr.size() > 0) {
            return destr.get(0);
        }
        return null;
    }
}
