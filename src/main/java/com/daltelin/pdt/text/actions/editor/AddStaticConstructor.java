/*
 * Inserts a static constructor into the class in the editor, or moves the cursor to one already
 * declared. It inherits AddConstructor's setup but replaces both doActualWork and update. Instead
 * of a wizard, it builds a parameterless Constructor, fills the NewConstructor template, formats
 * the text for the first constructor insertion point and inserts it there. Enablement is narrowed
 * to units with no static constructor, and checked failures are rethrown wrapped in
 * InvocationTargetException.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.core.metadata.Constructor;
import com.daltelin.core.reflect.IParameter;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.OETemplateFactory;
import com.daltelin.pdt.core.template.TemplateArgsImpl;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.text.refactor.WizardCodeFormatter;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;
import java.util.List;
import java.util.ResourceBundle;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;

/**
 * Action to insert a static constructor in edit area
 * Use as subclass to insert command to Eclipse UI
 */
public class AddStaticConstructor extends AddConstructor {

	public AddStaticConstructor(ResourceBundle bundle, String prefix, IOESourceEditorActionsDataProvider editor) {
		super(bundle, prefix, editor);
	}
	
	protected void doActualWork() throws InvocationTargetException, InterruptedException {
	    if (!isValidTypeDeclaration()) {
	        return; // no changes to file
	    }
        
        IInsertionPointProvider pointProvider = 
            new ClassFileInsertionPointProvider(getDelegate(),
                                                IInsertionPointProvider.InsertionType.CONSTRUCTOR);
	    try {
	        // check if static constructor already exists
	        ConstructorDeclaration constr = getStaticConstructorDefined(getCompilationUnit());
	        if (constr != null) {
	            // One character before the declaration, clamped to zero: a start of 120 gives 119,
	            // a start of 0 stays 0.
	            int pos = constr.getStartPosition()-1;
	            pos = (pos<0?0:pos);
	            selectAndReveal(pos, 0);
	        } else {
	            // Computes the points so getFirstInsertionPosition can choose; here the result of
	            // updateInsertionPosition replaces pos.
	            pointProvider.getInsertionPoints();
    	        InsertionPosition pos = pointProvider.getFirstInsertionPosition();
    	        pos = pointProvider.updateInsertionPosition(pos);
    
    	        // An empty parameter array, so the generated constructor takes no parameters.
    	        Constructor constructor = new Constructor(getClassName(),
    	                                                  new IParameter[0],
    	                                                  true);
    
    	        writeTheContentToDoc(pos, constructor);
    	        // The cursor goes to the insertion offset, which is the start of the new code.
    	        selectAndReveal(pos.offset, 0);
	        }
	    }
	    catch (InsertionPositionCalculationException e) {
	        // Notify the caller that this method was unsuccessful
	        throw new InvocationTargetException(e);
	        }
	        catch (TemplateGenerationException e) {
	            throw new InvocationTargetException(e);
        } catch (BadLocationException e) {
            throw new InvocationTargetException(e);
        }
	}
	
    protected void writeTheContentToDoc(InsertionPosition pos, Constructor constructor)
    throws TemplateGenerationException, InterruptedException, BadLocationException {
    
        OETemplateFactory oeTemplateFactory = OETemplateFactory.getInstance();
        // Unlike the destructor action, a failure to load this template propagates as
        // TemplateGenerationException.
        ITemplateGenerator template = oeTemplateFactory.getTemplate("com.daltelin.pdt.text.NewConstructor", getLineDelimiter());
        
        // If no template is returned, nothing is written and the method returns normally.
        if (template != null) {
            ITemplateArgs args = new TemplateArgsImpl();
            args.set("constructorinfo", constructor);
            args.set("generatecomments", Boolean.TRUE);
            
            String unformatted = template.generate(args);
            IASTContext context = getABLContext();
            WizardCodeFormatter formatter = new WizardCodeFormatter(context);
            
            // format using background formatter and default code formatter options.
            String code = formatter.format(unformatted, getDocument(), pos.getOffset(), new NullProgressMonitor());
            // A zero-length replace inserts the formatted code without removing any text.
            getDocument().replace(pos.getOffset(), 0, code);
            }
    }
    
    @Override
    public void update() {
        // AddConstructor's update already requires a class that is not an interface; this then
        // further requires that no static constructor exists, and a null compilation unit disables
        // the action.
        super.update();
        boolean enable = isEnabled();
        if (enable) {
            ICompilationUnit cu = getCompilationUnit(-1L, 1);
            if(cu == null) {
                enable = false;
            } else {
                enable = (getStaticConstructorDefined(cu) == null);
            }
            setEnabled(enable);
            }
        }
        
    private ConstructorDeclaration getStaticConstructorDefined(ICompilationUnit cu) {
        
        // A null constructor list is treated as having no static constructor.
        List<ConstructorDeclaration> constrList = cu.getConstructors();
        if (constrList != null) {
            for (Iterator<ConstructorDeclaration> iterator = constrList.iterator(); iterator.hasNext();) {
                ConstructorDeclaration constr = iterator.next();
                if (constr.isStatic()) {
                    return constr; // static already defined
                }
            }
    }
        return null;
    }
}
