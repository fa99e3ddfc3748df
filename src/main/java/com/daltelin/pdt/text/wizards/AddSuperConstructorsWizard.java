/*
 * Lists the superclass constructors of the current class that are neither private nor static and
 * have no parameter-matching constructor in the class yet, then inserts generated constructors for
 * the ones the user checks. The constructor parses the editor document, stores the class's simple
 * name in the shared wizard data and gives the candidate list to the page before any control is
 * built. On finish, doFinish recalculates the insertion position, renders one template per
 * selected constructor, formats the result for the target offset and inserts it on the display
 * thread.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.Constructor;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.InvalidNameException;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.OETemplateFactory;
import com.daltelin.pdt.core.template.TemplateArgsImpl;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.codeinfo.reader.ASTClassCodeReader;
import com.daltelin.pdt.project.codeinfo.reader.BuildScope;
import com.daltelin.pdt.project.codeinfo.reader.CodeReaderException;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;
import com.daltelin.pdt.text.actions.editor.InsertionPositionCalculationException;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.LinkedList;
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
 * Wizard class for generating constructors of the super class. Presents a dialog to the user which can be used to
 * select constructor(s) to implement
 */
public class AddSuperConstructorsWizard extends EditorCodeWizard {

	/**
	 * Shared with the page: the page writes the user's choices into it and doFinish reads them
	 * back.
	 */
	private AddSuperConstructorsWizardData wizardData;

	// page
	private AddSuperConstructorsWizardPage addConstructorsPage;

	public AddSuperConstructorsWizard(AddSuperConstructorsWizardData wizardData)
	{
		super();
		this.wizardData = wizardData;

		addConstructorsPage = new AddSuperConstructorsWizardPage(wizardData);

		// This parse result supplies both the class name used to rename generated constructors and
		// the superclass lookup below.
		ICompilationUnit cu = ASTManager.getASTManager().getAST(wizardData.getEditor().getDocument(), -1L, 1);
		wizardData.setClassName(getClassName(cu));

		// Starts empty so that a code-reading failure still leaves the page with a list to show.
		IMethodInfo[] availableConstructors = new IMethodInfo[0];
		try
		{
			availableConstructors = getAvailableConstructors(cu);
		}
		catch (InvocationTargetException e)
		{
			// The failure is logged, not rethrown, so the wizard still opens, just with no
			// constructors offered.
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
		// Must run before the page creates its controls, because createControl hands this array to
		// the tree viewer as input.
		addConstructorsPage.setAvailableConstructors(availableConstructors);

		setNeedsProgressMonitor(true);
		setWindowTitle(Messages.AddSuperConstructorsWizard_wizard_title);
	}

	/**
	 * Return the possible(available) constructor list
	 * 
	 * @param cu
	 * @return
	 * @throws InvocationTargetException 
	 */
	private IMethodInfo[] getAvailableConstructors(ICompilationUnit cu) throws InvocationTargetException
	{
		// An interface, a project that cannot be resolved, a class with no resolvable superclass,
		// or a superclass with no accessible constructors each yields an empty array.
		if (!isInterface(cu))
		{
			IOpenEdgeProject oeProject = wizardData.getEditor().getABLContext().getOEProject();
			if (oeProject != null)
			{
				// constructors already implemented in this class
				IMethodInfo[] implementedConstructors = getConstructorsFromCompilationUnit(cu);

				ITypeInfo superTypeInfo = getSuperClassType(oeProject, cu);
				if (superTypeInfo != null)
				{
					IMethodInfo[] superClassConstructors = getConstructorsFromType(superTypeInfo);
					if (superClassConstructors.length > 0)
					{
						// get the differed constructor list
						return differedConstructors(implementedConstructors, superClassConstructors);
					}
				}
			}
		}
		return new IMethodInfo[0];
	}

	/*
	* Looks up the type info of the super class named in the given compilation unit.
	*/
	protected ITypeInfo getSuperClassType(IOpenEdgeProject oeProject, ICompilationUnit cu) {
		// Null when the declaration has no inherits clause, which makes the caller offer nothing.
		String superClassName = getSuperClassName(cu);
		if (superClassName != null ) {
			// The name is resolved through the project's code model, with the compilation unit as
			// context.
			return oeProject.getCodeModel().getType(superClassName, cu);
		}
		
		return null;
	} 
	
	// constructors implemented in the class of the compilation unit
	protected IMethodInfo[] getConstructorsFromCompilationUnit(ICompilationUnit cu) throws InvocationTargetException
	{		
	    ASTClassCodeReader codeReader = new ASTClassCodeReader(cu);
	    ICodeContainerInfo codeContainer = null;
        try 
        {
            // A reader failure is wrapped so that callers deal with a single checked exception
            // type.
            codeContainer = codeReader.readFileContent(null, BuildScope.FULL);
        } 
        catch (CodeReaderException e) 
        {
            throw new InvocationTargetException(e);
        }
	    
	    // Get all constructors, the implicit ones are filtered out below
	    ITypeInfo cuTypeInfo = (ITypeInfo) codeContainer;
	    IMethodInfo[] constructors = cuTypeInfo.getConstructors();

	    // Determine implicity of each constructor
	    boolean hasImplicitConstrcutor = false;
	    // The first pass only detects whether any implicit constructor exists, so the usual case
	    // returns the original array without copying it.
	    for (IMethodInfo constructor : constructors)
	    {
	        if (constructor.isImplicit())
	        {
	            hasImplicitConstrcutor = true;
	            break;
	        }
	    }
	    if (hasImplicitConstrcutor)
	    {
	        // Implicit constructors are dropped so that one the class never declares cannot be
	        // counted as implementing the matching super constructor.
	        List<IMethodInfo> filteredConstructors = new ArrayList<IMethodInfo>();
	        for (IMethodInfo constructor : constructors)
	        {
	            if (!constructor.isImplicit())
	            {
	                filteredConstructors.add(constructor);
	            }
	        }
	        return filteredConstructors.toArray(new IMethodInfo[filteredConstructors.size()]);
	    }
	    return constructors;
	}

	// non-private constructors declared in the super class
	private IMethodInfo[] getConstructorsFromType(ITypeInfo superClassInfo)
	{
		IMethodInfo[] constructors = superClassInfo.getConstructors();
		List<IMethodInfo> accessibleConstructors = new LinkedList<IMethodInfo>();
		// A null constructor array from the type info is treated as empty.
		if (constructors != null)
		{
			for (IMethodInfo cons : constructors)
			{
				// Only private constructors are excluded; every other access mode is offered.
				if (cons.getAccessMode() != AccessMode.PRIVATE)
				{
					accessibleConstructors.add(cons);
				}
			}
		}
		return accessibleConstructors.toArray(new IMethodInfo[accessibleConstructors.size()]);
	}

	/**
	 * @param implementedConstructors
	 *            constructors already implemented in this class
	 * @param superConstructors
	 *            constructors declared in the super class
	 * @return non-static super class constructors whose parameters match no implemented constructor
	 */
	private IMethodInfo[] differedConstructors(IMethodInfo[] implementedConstructors, IMethodInfo[] superConstructors)
	{
		List<IMethodInfo> parameterCollection = new ArrayList<IMethodInfo>();
		// Example: super constructors () and (x) against a class that already implements () give a
		// result holding only (x).
		for (int i = 0; i < superConstructors.length; i++)
		{
			// Static super constructors are skipped before any parameter comparison.
			if (superConstructors[i].isStatic())
			{
				continue;
			}
			boolean available = false;
			IParameterInfo[] parameterList = superConstructors[i].getParameters();
			// A null implemented list means every non-static super constructor is offered.
			if (implementedConstructors != null)
			{
				for (int j = 0; j < implementedConstructors.length; j++)
				{
					IParameterInfo[] params = implementedConstructors[j].getParameters();
					if (matchParams(parameterList, params))
					{
						available = true;
						break;
					}
				}
			}
			if (!available)
			{
				parameterCollection.add(superConstructors[i]);
			}
		}
		return parameterCollection.toArray(new IMethodInfo[parameterCollection.size()]);
	}

	private boolean matchParams(IParameterInfo[] parameterList, IParameterInfo[] params)
	{
		// If either side has no parameter array, the pair counts as a match, and that super
		// constructor is treated as already implemented.
		if (parameterList == null || params == null)
			return true;

		// Lists match only when they have the same length and are equal position by position under
		// IParameterInfo.equals, so the same parameters in a different order do not match.
		if (parameterList.length == params.length)
		{
			for (int i = 0; i < parameterList.length; i++)
			{
				if (!parameterList[i].equals(params[i]))
				{
					return false;
				}
			}
			return true;
		}
		return false;
	}
	
	/**
	 * Returns text generated for selected constructors
	 * 
	 * @param generateComments 
	 * 
	 * @return generated constructor text
	 * @throws TemplateGenerationException
	 * @throws InvocationTargetException 
	 */
	protected String getConstructorText(Constructor[] constructor, boolean generateComments) 
		throws TemplateGenerationException, InvocationTargetException
	{
		OETemplateFactory factory = OETemplateFactory.getInstance();
		ITemplateGenerator template = null;

		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < constructor.length; i++)
		{
			// Each template is fetched with the document's line delimiter, so the generated text
			// uses the file's own line endings.
			template = factory.getTemplate("com.daltelin.pdt.text.NewConstructor", getLineDelimiter());
			ITemplateArgs args = new TemplateArgsImpl();
	        try
	        {
	            // Each constructor is renamed to the simple class name stored by this wizard's
	            // constructor; an invalid name is wrapped as InvocationTargetException.
	            constructor[i].setName(wizardData.getClassName());
	        }
	        catch (InvalidNameException e)
	        {
	            throw new InvocationTargetException(e);
	        }
	        constructor[i].setCallSuper(true); // This should always be true for AddSuperConstructorsWizard
			args.set("constructorinfo", constructor[i]);
			args.set("generatecomments", generateComments);
			// Outputs are concatenated in selection order, with nothing added between them.
			buffer.append(template.generate(args));
		}

		return buffer.toString();
	}

	/**
	 * Format generated code and add the generated code to the document
	 * 
	 * @param monitor
	 * @throws InvocationTargetException
	 * @throws InterruptedException
	 */
	@Override
	protected void doFinish(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException
	{
		final IDocument doc = wizardData.getEditor().getDocument();

		// Cancellation is checked between the costly steps, so an interrupt before the
		// display-thread edit leaves the document untouched.
		if (monitor.isCanceled())
			throw new InterruptedException();
		// fix insertion position
		InsertionPosition insertionPosition = wizardData.getInsertionPosition();
		try
		{
			// The provider recalculates the position chosen on the page; the updated offset is
			// then used for both formatting and insertion.
			insertionPosition = wizardData.getInsertionPointProvider().updateInsertionPosition(insertionPosition, monitor);
		}
		catch (InsertionPositionCalculationException e)
		{
			throw new InvocationTargetException(e);
		}
		final InsertionPosition finalPosition = insertionPosition;

		if (monitor.isCanceled())
			throw new InterruptedException();

		// generate text
		String code = null;
		try
		{
		    // The selected IMethodInfo entries are converted to Constructor objects, which
		    // getConstructorText then renames and marks to call super.
		    Constructor[] convertedConstructors = OOABLUtil.getConstructors(wizardData.getSelectedConstructors());
			code = getConstructorText(convertedConstructors, wizardData.isGenerateComment());
		}
		catch (TemplateGenerationException e)
		{
			throw new InvocationTargetException(e);
		}
			
        String formattedCode = null;
		try
		{		    
		    // The formatter receives the target offset together with the document and the editor's
		    // context.
		    formattedCode = formatCode(code, wizardData.getEditor().getABLContext(), doc, finalPosition
		            .getOffset(), monitor);
		}
		catch (TemplateGenerationException e)
		{
			throw new InvocationTargetException(e);
		}
		final String docChange = formattedCode;

		if (monitor.isCanceled())
			throw new InterruptedException();

		// The edit runs on the display thread through syncExec, which blocks until it finishes, so
		// monitor.done is reached only after the insertion.
		Display display = getContainer().getShell().getDisplay();
		display.syncExec(new Runnable() {

			public void run()
			{
				if (monitor.isCanceled())
				{
					// A Runnable cannot throw checked exceptions, so cancellation and failures are
					// recorded in runtimeException instead.
					runtimeException = new InterruptedException();
					return;
				}
				// do manipulation
				DocumentRewriteSession session = null;
				IDocumentExtension4 doc4 = null;
				if (doc instanceof IDocumentExtension4)
				{
					doc4 = (IDocumentExtension4) doc;
					// When the document supports IDocumentExtension4, the edit is wrapped in a
					// sequential rewrite session; other documents are edited directly.
					session = doc4.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
				}
				try
				{
					// A replaced length of zero makes this a pure insertion at the computed
					// offset.
					doc.replace(finalPosition.getOffset(), 0, docChange);
				}
				catch (BadLocationException e)
				{
					runtimeException = e;
					return;
				}
				finally
				{
					// Closed in finally so that the session ends even when the replace fails.
					if (session != null)
						doc4.stopRewriteSession(session);
				}
			}
		});

		monitor.done();
	}

	/**
	 * @return the document line delimiter
	 */
	protected String getLineDelimiter()
	{
		return TextUtilities.getDefaultLineDelimiter(getDocument());
	}

	/**
	 * @return Returns the document for the wizard.
	 */
	protected IDocument getDocument()
	{
		return wizardData.getEditor().getDocument();
	}

	/**
	 * @return Returns the qualified name of the class from the given CU.
	 */
	protected String getQualifiedName(ICompilationUnit cu)
	{
		TypeName node = cu.getTypeName();
		if (node != null)
		{
			return node.getQualifiedName();
		}
		return null;
	}

	/**
	 * @return Returns the class name of the inserting class.
	 */
	protected String getClassName(ICompilationUnit cu)
	{
		String name = getQualifiedName(cu);
		if (name != null)
		{
			int index = -1;
			// Example: a.b.Foo gives index 3 and returns Foo; a name with no dot, or whose only
			// dot is at position zero, is returned unchanged.
			if ((index = name.lastIndexOf('.')) > 0)
			{
				return name.substring(index+1);
			}
			return name;
		}
		return null;
	}

	protected boolean isInterface(ICompilationUnit cu)
	{
		TypeDeclaration td = cu.getTypeDeclaration();
		if (td != null)
		{
			return td.isInterface();
		}
		// A unit with no type declaration is treated as not being an interface.
		return false;
	}

	protected String getSuperClassName(ICompilationUnit cu)
	{
		TypeDeclaration node = cu.getTypeDeclaration();
		if (node != null)
		{
			TypeName inheritNode = node.getInherits();
			if (inheritNode != null)
			{
				// Returns the qualified name as written in the inherits clause; getSuperClassType
				// resolves it later.
				return inheritNode.getQualifiedName();
			}
		}
		return null;
	}

	@Override
	public void addPages()
	{        
		super.addPages();
		// The constructor page comes after any pages the base wizard adds.
		addPage(addConstructorsPage);
	}
}
