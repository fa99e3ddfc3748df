/*
 * Binds one set of menu and status-line contributions to whichever text editor is active, as an
 * Eclipse editor action bar contributor. The workbench calls init first, which inserts the Source
 * and Refactor menus and then calls super.init, which in turn calls contributeToMenu and
 * contributeToStatusLine to place the retarget actions and the preprocessor status item. On every
 * editor switch, setActiveEditor rebinds each retarget to the new editor's action of the same id,
 * refreshes enablement, and adds or removes the rename and trigger items based on
 * isAppbuilderFile. The cached menus and the single lazily built menu listener are shared across
 * these calls.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.project.facet.OEFacetUtil;
import com.daltelin.pdt.text.actions.editor.OETextEditorMessages;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IStatusLineManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.editors.text.TextEditorActionContributor;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorExtension;
import org.eclipse.ui.texteditor.IUpdate;
import org.eclipse.ui.texteditor.RetargetTextEditorAction;
import org.eclipse.ui.texteditor.StatusLineContributionItem;

/**
 * Editor action contributor for OpenEdge text editors. It owns one retarget action per editor
 * command, the editing ones shown in the Source menu, and the shared preprocessor status item. On
 * each editor switch it points them all at the new editor's actions and shows or hides the
 * AppBuilder-only menu items.
 */
public class ActionContributor extends TextEditorActionContributor
{

    /**
     * Field initializers such as this run after super() and before the constructor body. Every
     * retarget uses its action id both as id and as definition id. Its label, tooltip and the like
     * come from the message bundle under keys starting with the given prefix, which is why each
     * prefix ends with a dot.
     */
    private RetargetTextEditorAction compileFile = getRetargetAction("CompileEditorFile.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.compilefile", //$NON-NLS-1$
            "com.daltelin.pdt.text.CompileFile"); //$NON-NLS-1$

    private RetargetTextEditorAction checkSyntax = getRetargetAction("CheckSyntax.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.checksyntax", //$NON-NLS-1$
            "com.daltelin.pdt.text.CheckSyntax"); //$NON-NLS-1$

    private RetargetTextEditorAction addConstructor = getRetargetAction("AddConstructor.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.addconstructor", //$NON-NLS-1$
            "com.daltelin.pdt.text.AddConstructor"); //$NON-NLS-1$

    /**
     * Bound and refreshed like the other retargets, but contributeToMenu does not add it to the
     * Source menu.
     */
    private RetargetTextEditorAction listingNumber = getRetargetAction("ListingLineNumber.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.listinglinenumber", //$NON-NLS-1$
            "com.daltelin.pdt.text.ListingLineNumber"); //$NON-NLS-1$

    private RetargetTextEditorAction addStaticConstructor = getRetargetAction(
            "AddStaticConstructor.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.addstaticconstructor", //$NON-NLS-1$
            "com.daltelin.pdt.text.AddStaticConstructor"); //$NON-NLS-1$

    private RetargetTextEditorAction surroundWithCatchBlock = getRetargetAction(
            "SurroundWithCatchBlock.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.surroundwithcatchblock", //$NON-NLS-1$
            "com.daltelin.pdt.text.SurroundWithCatchBlock"); //$NON-NLS-1$

    private RetargetTextEditorAction surroundWithFinallyBlock = getRetargetAction(
            "SurroundWithFinallyBlock.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.surroundwithfinallyblock", //$NON-NLS-1$
            "com.daltelin.pdt.text.SurroundWithFinallyBlock"); //$NON-NLS-1$

    private RetargetTextEditorAction addConstructorFromSuperClass = getRetargetAction(
            "AddConstructorFromSuperClass.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.addconstructorfromsuperclass", //$NON-NLS-1$
            "com.daltelin.pdt.text.AddConstructorFromSuperClass"); //$NON-NLS-1$

    private RetargetTextEditorAction addDestructor = getRetargetAction("AddDestructor.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.adddestructor", //$NON-NLS-1$
            "com.daltelin.pdt.text.AddProcedure"); //$NON-NLS-1$

    private RetargetTextEditorAction addMethod = getRetargetAction("AddMethod.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.addmethod", //$NON-NLS-1$
            "com.daltelin.pdt.text.AddMethod"); //$NON-NLS-1$

    /**
     * Its Source menu item is shown or hidden in updateMenuItems according to isShowTestAction.
     */
    private RetargetTextEditorAction addTestMethod = getRetargetAction("AddTestMethod.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.addtestmethod", //$NON-NLS-1$
            "com.daltelin.pdt.text.wizards.AddTestMethod"); //$NON-NLS-1$

    private RetargetTextEditorAction addEvent = getRetargetAction("AddEvent.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.addevent", //$NON-NLS-1$
            "com.daltelin.pdt.text.AddEvent"); //$NON-NLS-1$

    private RetargetTextEditorAction addOverrideImplementedMethods = getRetargetAction(
            "AddOverrideImplementMethods.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.addoverrideimplementmethods", //$NON-NLS-1$
            "com.daltelin.pdt.text.AddOverrideImplementMethods"); //$NON-NLS-1$

    private RetargetTextEditorAction addProcedure = getRetargetAction("AddProcedure.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.addprocedure", //$NON-NLS-1$
            "com.daltelin.pdt.text.AddProcedure"); //$NON-NLS-1$

    /**
     * Shown or hidden together with the test method item, under the same isShowTestAction rule.
     */
    private RetargetTextEditorAction addTestProcedure = getRetargetAction(
            "AddTestProcedure.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.addtestprocedure", //$NON-NLS-1$
            "com.daltelin.pdt.text.wizards.AddTestProcedure"); //$NON-NLS-1$

    private RetargetTextEditorAction addAnnotation = getRetargetAction("AddAnnotation.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.addannotation", //$NON-NLS-1$
            "com.daltelin.pdt.text.AddAnnotation"); //$NON-NLS-1$

    private RetargetTextEditorAction defineServiceInterface = getRetargetAction("DefineServiceInterface.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.define.service.interface", //$NON-NLS-1$
            "com.daltelin.pdt.text.DefineServiceInterface"); //$NON-NLS-1$

    private RetargetTextEditorAction addFunction = getRetargetAction("AddFunction.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.addfunction", //$NON-NLS-1$
            "com.daltelin.pdt.text.AddFunction"); //$NON-NLS-1$

    private RetargetTextEditorAction addProperty = getRetargetAction("AddProperty.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.addproperty", //$NON-NLS-1$
            "com.daltelin.pdt.text.AddProperty"); //$NON-NLS-1$

    /**
     * Created in the constructor instead of here, like the other retargets declared without an
     * initializer.
     */
    private RetargetTextEditorAction fixPrototypes;

    private RetargetTextEditorAction openDeclaration = getRetargetAction("OpenDeclaration.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.opendeclaration", //$NON-NLS-1$
            "com.daltelin.pdt.text.OpenDeclaration"); //$NON-NLS-1$

    private RetargetTextEditorAction expandKeywords;

    private RetargetTextEditorAction correctCase = getRetargetAction("CorrectCase.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.correctcase", //$NON-NLS-1$
            "com.daltelin.pdt.text.CorrectCase"); //$NON-NLS-1$

    private RetargetTextEditorAction stripMarkup;

    private RetargetTextEditorAction syntaxHelp = getRetargetAction("SyntaxHelp.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.syntaxhelp", //$NON-NLS-1$
            "com.daltelin.pdt.text.SyntaxHelp"); //$NON-NLS-1$

    private RetargetTextEditorAction toggleBreakpoint;

    private RetargetTextEditorAction toggleComment = getRetargetAction("ToggleComment.", //$NON-NLS-1$
            "com.daltelin.pdt.text.editor.actions.togglecomment", //$NON-NLS-1$
            "com.daltelin.pdt.text.ToggleComment"); //$NON-NLS-1$
    
    private RetargetTextEditorAction nextMember;

    private RetargetTextEditorAction previousMember;

    private RetargetTextEditorAction fixIndentation;

    private RetargetTextEditorAction gotoMatchingBracket;
	
    private RetargetTextEditorAction quickOutline;
    
    /**
     * Put in the Refactor menu only while the active editor reports isAppbuilderFile, and taken
     * out again otherwise.
     */
    private RetargetTextEditorAction abRename;
    
    /**
     * Inserted into the Source menu right after the Add Function item only for editors whose
     * isAppbuilderFile is true.
     */
    private RetargetTextEditorAction addTrigger;

    /**
     * Built once by getMenuListener. Because the same instance is added and removed,
     * removeMenuListener matches the earlier addMenuListener calls.
     */
    private IMenuListener listener;

    /**
     * Found by path in contributeToMenu; stays null if no menu with that path exists, and
     * setActiveEditor checks for that.
     */
    private IMenuManager refactorMenu;
    
    /**
     * Cached from contributeToMenu so that setActiveEditor can later insert or remove the trigger
     * item.
     */
    private IMenuManager sourceMenu;

    /**
     * The field-initialized retargets already exist when this body runs; it creates the rest and
     * the shared status item.
     */
    public ActionContributor()
    {
        
        super();

        toggleBreakpoint = 
            getRetargetAction("ToggleBreakpoint.", //$NON-NLS-1$
                    "com.daltelin.pdt.text.editor.actions.togglebreakpoint", //$NON-NLS-1$
                    "com.daltelin.pdt.text.ToggleBreakpoint");//$NON-NLS-1$

        stripMarkup = 
            getRetargetAction("StripAppbuilder.", //$NON-NLS-1$
                    "com.daltelin.pdt.text.editor.actions.stripmarkup", //$NON-NLS-1$
                    "com.daltelin.pdt.text.StripMarkup"); //$NON-NLS-1$

        nextMember = 
            getRetargetAction("NextMember.", //$NON-NLS-1$
                    "com.daltelin.pdt.text.editor.actions.nextmember", //$NON-NLS-1$
                    "com.daltelin.pdt.text.NextMember"); //$NON-NLS-1$
        previousMember = 
            getRetargetAction("PreviousMember.", //$NON-NLS-1$
                    "com.daltelin.pdt.text.editor.actions.previousmember", //$NON-NLS-1$
                    "com.daltelin.pdt.text.PreviousMember"); //$NON-NLS-1$

        fixPrototypes = 
            getRetargetAction("FixPrototypes.", //$NON-NLS-1$
                    "com.daltelin.pdt.text.editor.actions.fixprototypes", //$NON-NLS-1$
                    "com.daltelin.pdt.text.FixPrototypes"); //$NON-NLS-1$

        fixIndentation = 
            getRetargetAction("FixIndentation.", //$NON-NLS-1$
                    "com.daltelin.pdt.text.editor.actions.fixindentation", //$NON-NLS-1$
                    "com.daltelin.pdt.text.FixIndentation"); //$NON-NLS-1$

        expandKeywords = 
            getRetargetAction("ExpandKeywords.", //$NON-NLS-1$
                    "com.daltelin.pdt.text.editor.actions.expandkeywords", //$NON-NLS-1$
                    "com.daltelin.pdt.text.ExpandKeywords"); //$NON-NLS-1$

        gotoMatchingBracket = 
            getRetargetAction("GoToMatchingBracket.", //$NON-NLS-1$
                    "com.daltelin.pdt.text.editor.actions.gotomatchingbracket", //$NON-NLS-1$
                    "com.daltelin.pdt.text.GoToMatchingBracket"); //$NON-NLS-1$

        quickOutline = 
            getRetargetAction("QuickOutline.", //$NON-NLS-1$
            		"com.daltelin.pdt.text.editor.actions.quickoutline", //$NON-NLS-1$
                    "com.daltelin.pdt.text.QuickOutline"); //$NON-NLS-1$
        
    	// Arguments are the item id, initial visibility and a width of 25 characters. The id
    	// "prepro_enable" matches the category used with setStatusField in setActiveEditor, so the
    	// editor can find this item.
    	preprocessStatusField = 
    		new StatusLineContributionItem("prepro_enable", true, 25); //$NON-NLS-1$
    	
    	// Uses the id "com.daltelin.pdt.text.editor.action.rename" (singular "action");
    	// setActiveEditor finds and removes the item by that id, and doSetEditorAction binds it
    	// with the same string.
    	abRename = 
            getRetargetAction("Rename.", //$NON-NLS-1$
                    "com.daltelin.pdt.text.editor.action.rename", //$NON-NLS-1$
                    "com.daltelin.pdt.text.QuickOutline"); //$NON-NLS-1$
    	
    	addTrigger =
            getRetargetAction("AddTrigger.", //$NON-NLS-1$
                    "com.daltelin.pdt.text.editor.actions.addtrigger", //$NON-NLS-1$
                    "com.daltelin.pdt.text.QuickOutline"); //$NON-NLS-1$
        
    }

    /**
     * Reached through super.init, so the Source and Refactor menus that init inserted are already
     * present and can be found by path.
     */
    public void contributeToMenu(IMenuManager menu)
    {
        super.contributeToMenu(menu);

        menu.findMenuUsingPath("navigate"); //$NON-NLS-1$
        
        // Gets the menu that init inserted or reused under the id "sourceMenuId".
        sourceMenu = menu.findMenuUsingPath("sourceMenuId"); //$NON-NLS-1$

        if (sourceMenu != null) {
            // Enablement is refreshed each time the menu is about to open, not only on editor
            // switches.
            sourceMenu.addMenuListener(getMenuListener());
            // The editing and code-generating retargets; the visual-designer-only trigger item is put
            // after Add Function in setActiveEditor.
            for (IAction action : new IAction[] { toggleComment, correctCase, expandKeywords,
                    fixIndentation, fixPrototypes, stripMarkup, surroundWithCatchBlock,
                    surroundWithFinallyBlock, addConstructor, addStaticConstructor,
                    addConstructorFromSuperClass, addDestructor, addMethod, addTestMethod, addEvent,
                    addOverrideImplementedMethods, addProperty, addProcedure, addTestProcedure,
                    addFunction, addAnnotation, defineServiceInterface })
                sourceMenu.add(action);
        }

        // No listener is added here; setActiveEditor adds one only when an isAppbuilderFile editor
        // becomes active.
        refactorMenu = menu.findMenuUsingPath("com.daltelin.pdt.text.refactor");//$NON-NLS-1$

    }

    /**
     * Returns true when the edited file's project carries the facet id "openedge.ablunit", or the
     * active perspective has the compared id. With no active editor or a non-file input, both
     * flags stay false and the result is false. Example: a file in a project without that facet,
     * opened while that perspective is active, still gives true.
     */
    private boolean isShowTestAction()
    {
        boolean isABLProject = false;
        boolean isABLPerspective = false;

        IEditorPart editor = getActiveEditorPart();

        if (editor != null)
        {

            IEditorInput input = editor.getEditorInput();

            if (input instanceof IFileEditorInput)
            {
                IFile file = ((IFileEditorInput) input).getFile();

                if (file != null)
                {
                    IProject project = file.getProject();
                    // Only a file-backed input gives a project to test, so editors on other inputs
                    // rely on the perspective check alone.
                    isABLProject = OEFacetUtil.isProjectContiansFacetID(project,
                            "openedge.ablunit"); //$NON-NLS-1$
                }
                // The perspective is checked even if the file was null, as long as the input is a
                // file input.
                IWorkbenchPage page = PlatformUI.getWorkbench()
                        .getActiveWorkbenchWindow().getActivePage();
                if (page != null)
                {

                    IPerspectiveDescriptor persDescriptor = PlatformUI
                            .getWorkbench().getActiveWorkbenchWindow()
                            .getActivePage().getPerspective();
                    isABLPerspective = persDescriptor
                            .getId()
                            .equals(
                                    "com.galletro.openedge.pdt.ablunit.ABLUnitPerspective"); //$NON-NLS-1$
                }
            }
        }
        if( isABLProject || isABLPerspective )
        {
            return true;
        }
        return false;

    }

    /**
     * Passing null gives every retarget a null handler, detaching it from the last editor before
     * the listeners are removed and the base class tears down.
     */
    public void dispose()
    {
        doSetEditorAction(null);
        refactorMenu.removeMenuListener(getMenuListener());
        sourceMenu.removeMenuListener(getMenuListener());
        super.dispose();
    }

    /**
     * Lazily creates the listener on first use and returns that same instance on every call.
     */
    private IMenuListener getMenuListener()
    {
        if (listener == null)
        {
            listener = new IMenuListener()
            {
                // Runs just before a menu opens; disposed or non-OETextEditor editors are skipped
                // so their actions are not touched.
                public void menuAboutToShow(IMenuManager manager)
                {
                    // only refresh while an open OpenEdge text editor is active
                    if (getActiveEditorPart() instanceof OETextEditor && !((OETextEditor) getActiveEditorPart()).isDispose())
                        updateMenuItems(manager);
                }
            };
        }
        return listener;
    }

    /**
     * Asks the active editor's actions to recompute their enabled state, which the bound retargets
     * then mirror. When manager is null, as in the call from setActiveEditor, only enablement is
     * refreshed and test item visibility is left as it was.
     */
    private void updateMenuItems(IMenuManager manager)
    {
        IEditorPart editor = getActiveEditorPart();
        if (editor instanceof ITextEditor && editor instanceof OETextEditor && !((OETextEditor) editor).isDispose())
        {
            updateAction(editor, "com.daltelin.pdt.text.editor.actions.addconstructor"); //$NON-NLS-1$

            updateAction(editor, "com.daltelin.pdt.text.editor.actions.listinglinenumber"); //$NON-NLS-1$

            updateAction(editor, "com.daltelin.pdt.text.editor.actions.addstaticconstructor"); //$NON-NLS-1$

            updateAction(editor, "com.daltelin.pdt.text.editor.actions.surroundwithcatchblock"); //$NON-NLS-1$

            updateAction(editor, "com.daltelin.pdt.text.editor.actions.surroundwithfinallyblock"); //$NON-NLS-1$

            updateAction(editor,
                    "com.daltelin.pdt.text.editor.actions.addconstructorfromsuperclass"); //$NON-NLS-1$

            updateAction(editor, "com.daltelin.pdt.text.editor.actions.adddestructor"); //$NON-NLS-1$

            updateAction(editor, "com.daltelin.pdt.text.editor.actions.addmethod"); //$NON-NLS-1$

            // The contribution item can be found by the action id because getRetargetAction sets
            // the retarget's id to that string.
            IContributionItem methodMenuItem = null;
            if (manager != null)
            {
                methodMenuItem = manager
                        .find("com.daltelin.pdt.text.editor.actions.addtestmethod"); //$NON-NLS-1$
            }
            // If hidden, the item's action is not refreshed at all; it stays hidden until a later
            // menu opening passes the test.
            if (isShowTestAction())
            {
                if (methodMenuItem != null)
                {
                    methodMenuItem.setVisible(true);
                }
                updateAction(editor,
                        "com.daltelin.pdt.text.editor.actions.addtestmethod"); //$NON-NLS-1$
            }
            else
            {
                if (methodMenuItem != null)
                {
                    methodMenuItem.setVisible(false);
                }
            }

            updateAction(editor, "com.daltelin.pdt.text.editor.actions.addevent"); //$NON-NLS-1$

            updateAction(editor,
                    "com.daltelin.pdt.text.editor.actions.addoverrideimplementmethods"); //$NON-NLS-1$
            
            updateAction(editor, "com.daltelin.pdt.text.editor.actions.addfunction"); //$NON-NLS-1$

            updateAction(editor, "com.daltelin.pdt.text.editor.actions.addannotation"); //$NON-NLS-1$

            updateAction(editor,
                    "com.daltelin.pdt.text.editor.actions.define.service.interface"); //$NON-NLS-1$

            updateAction(editor, "com.daltelin.pdt.text.editor.actions.addproperty"); //$NON-NLS-1$

            updateAction(editor, "com.daltelin.pdt.text.editor.actions.correctcase"); //$NON-NLS-1$

            updateAction(editor, "com.daltelin.pdt.text.editor.actions.expandkeywords"); //$NON-NLS-1$
            
            updateAction(editor, "com.daltelin.pdt.text.editor.actions.addprocedure"); //$NON-NLS-1$

            // Same show-or-hide handling as for the test method item, applied to the test
            // procedure entry.
            IContributionItem procMenuItem = null;
            if (manager != null)
            {
                procMenuItem = manager
                        .find("com.daltelin.pdt.text.editor.actions.addtestprocedure"); //$NON-NLS-1$
            }
            // isShowTestAction is evaluated again here, so both test items follow the current
            // editor and perspective at this moment.
            if (isShowTestAction())
            {
                if (procMenuItem != null)
                {
                    procMenuItem.setVisible(true);
                }
                updateAction(editor,
                        "com.daltelin.pdt.text.editor.actions.addtestprocedure"); //$NON-NLS-1$
            }
            else
            {
                if (procMenuItem != null)
                {
                    procMenuItem.setVisible(false);
                }
            }

            updateAction(editor, "com.daltelin.pdt.text.editor.actions.checksyntax"); //$NON-NLS-1$

            updateAction(editor, "com.daltelin.pdt.text.editor.actions.compilefile"); //$NON-NLS-1$

            updateAction(editor, "com.daltelin.pdt.text.editor.actions.syntaxhelp"); //$NON-NLS-1$

            updateAction(editor,
                    "com.daltelin.pdt.text.editor.actions.opendeclaration"); //$NON-NLS-1$

            updateAction(editor,
                    "com.daltelin.pdt.text.editor.actions.refactor.rename"); //$NON-NLS-1$

            updateAction(editor,
                    "com.daltelin.pdt.text.editor.actions.nextmember"); //$NON-NLS-1$
            
            updateAction(editor,
                    "com.daltelin.pdt.text.editor.actions.previousmember"); //$NON-NLS-1$

            updateAction(editor,
                    "com.daltelin.pdt.text.editor.actions.fixindentation"); //$NON-NLS-1$

            updateAction(editor,
                    "com.daltelin.pdt.text.editor.actions.fixprototypes"); //$NON-NLS-1$

            updateAction(editor,
                    "com.daltelin.pdt.text.editor.actions.quickoutline"); //$NON-NLS-1$
            
            // The rename and trigger actions are refreshed for every OETextEditor, even when their
            // menu items are absent.
            updateAction(editor,
                    "com.daltelin.pdt.text.editor.action.rename"); //$NON-NLS-1$
            
            updateAction(editor,
                    "com.daltelin.pdt.text.editor.actions.addtrigger"); //$NON-NLS-1$

        }
    }

    /**
     * Looks up the editor's own action (not the retarget) through the base class by id. Actions
     * that do not implement IUpdate, or ids the editor does not provide, are left unchanged.
     */
    private void updateAction(IEditorPart editor, String actionId)
    {

        IAction action = getAction((ITextEditor) editor, actionId);

        if (action instanceof IUpdate)
        {
            ((IUpdate) action).update();
        }

    }

	private StatusLineContributionItem preprocessStatusField;
	
	/**
	 * Order matters: the base class rebinds the standard editor actions first, then the retargets
	 * are rebound, enablement is refreshed, the status item is handed over and the conditional
	 * menu items are adjusted.
	 */
	public void setActiveEditor(IEditorPart part) {		
		super.setActiveEditor(part);
		getActionBars().updateActionBars();
		
		IEditorPart activeEditor = getActiveEditorPart();
		if (activeEditor != null && activeEditor instanceof ITextEditorExtension) {			
			if (part != activeEditor) {
				ITextEditorExtension extension = (ITextEditorExtension) activeEditor;
				extension.setStatusField(null, "prepro_enable");	 //$NON-NLS-1$
			}

		} 
		
		// Points every retarget at the new part's actions; for a non-text part they all get null
		// handlers and become disabled.
		doSetEditorAction(part);
		
		// Null manager: enablement is refreshed without changing test item visibility, which waits
		// for the next menu opening.
		updateMenuItems(null);
		
		// One status item is shared by all editors. Its click handler is switched to the new
		// editor's preprocessor toggle action, and the editor is given the item under the
		// "prepro_enable" category.
		if (part instanceof ITextEditorExtension) {			
			ITextEditorExtension extension = (ITextEditorExtension) part;
	
			preprocessStatusField.setActionHandler(getAction((ITextEditor)part, "com.daltelin.pdt.text.editor.toggle_prepro"));
			extension.setStatusField(preprocessStatusField, "prepro_enable");			 //$NON-NLS-1$
		}
		// The find checks keep the items from being added twice when switching between two
		// isAppbuilderFile editors, and from failing removal when switching between two other
		// editors.
		if( part instanceof OETextEditor && ((OETextEditor)part).isAppbuilderFile())
		{
			if( refactorMenu != null)
			{
			    refactorMenu.addMenuListener(getMenuListener());
			    if( refactorMenu.find(abRename.getId()) == null)
			    {
			        refactorMenu.add(abRename);
			    }    
			}    
			if(sourceMenu != null)
            {
			    if( sourceMenu.find(addTrigger.getId()) == null)
			    {
			        // Anchored on Add Function's id, which is in the Source menu because
			        // contributeToMenu added that retarget.
			        sourceMenu.insertAfter(addFunction.getId(), addTrigger);
			    }    
            }
		}
		else
		{
            // The listener is removed from the Refactor menu only when the rename item was
            // present, that is, when the previous editor had added both.
            if( refactorMenu != null)
            {    
                if( refactorMenu.find(abRename.getId()) != null)
                {
                    refactorMenu.removeMenuListener(getMenuListener());
                    refactorMenu.remove(abRename.getId());
                }    
            }    
            if(sourceMenu != null)
            {
                if( sourceMenu.find(addTrigger.getId()) != null)
                {
                    sourceMenu.remove(addTrigger.getId());
                }    
            }			
		}	
	}
	
	
    /**
     * The menus must be in place before super.init, since super.init calls contributeToMenu, which
     * finds them by path.
     */
    public void init(IActionBars bars)
    {
        IMenuManager menu = bars.getMenuManager();
        // An existing Source menu is reused; otherwise one is created with the "sourceMenuId" id
        // that contributeToMenu looks up.
        IMenuManager srcMenu = menu.findMenuUsingPath("sourceMenuId"); //$NON-NLS-1$
        IMenuManager mRefactorMenu = null;
        if (srcMenu == null)
        {
            srcMenu = new MenuManager("&Source", "sourceMenuId"); //$NON-NLS-1$ //$NON-NLS-2$
        }

        menu.insertAfter("edit", srcMenu); //$NON-NLS-1$
        srcMenu.setVisible(true);

        // A new Refactor menu is created on every init and placed right after the Source menu.
        mRefactorMenu = new MenuManager("&Refactor", "com.daltelin.pdt.text.refactor"); 
        menu.insertAfter("sourceMenuId", mRefactorMenu); //$NON-NLS-1$ 
        mRefactorMenu.setVisible(true);
        

        super.init(bars);

    }

    /**
     * Builds a retarget that does nothing until doSetEditorAction gives it a handler. Setting the
     * id lets menus find and remove its item by id. The definition id links it to the command so
     * key bindings work, and the help id selects its context help.
     */
    private RetargetTextEditorAction getRetargetAction(String prefix,
            String actionID, String helpID)
    {

        RetargetTextEditorAction action = new RetargetTextEditorAction(
                OETextEditorMessages.getBundle(), prefix);

        action.setActionDefinitionId(actionID);
        action.setId(actionID);
        action.setHelpContextId(helpID);
        return action;
    }

    /**
     * A null or non-text part leaves textEditor null, so getAction returns null and each retarget
     * is cleared and disabled. A text editor without an action under an id also gives null for
     * that retarget.
     */
    private void doSetEditorAction(IEditorPart part)
    {
        ITextEditor textEditor = null;
        if (part instanceof ITextEditor)
        {
            textEditor = (ITextEditor) part;

        }

        compileFile.setAction(getAction(textEditor,
                "com.daltelin.pdt.text.editor.actions.compilefile"));//$NON-NLS-1$

        checkSyntax.setAction(getAction(textEditor,
                "com.daltelin.pdt.text.editor.actions.checksyntax")); //$NON-NLS-1$

        addConstructor
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.addconstructor"));//$NON-NLS-1$

        listingNumber
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.listinglinenumber"));//$NON-NLS-1$

        addStaticConstructor
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.addstaticconstructor")); //$NON-NLS-1$

        surroundWithCatchBlock
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.surroundwithcatchblock")); //$NON-NLS-1$

        surroundWithFinallyBlock
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.surroundwithfinallyblock")); //$NON-NLS-1$

        addConstructorFromSuperClass
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.addconstructorfromsuperclass")); //$NON-NLS-1$

        addDestructor
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.adddestructor")); //$NON-NLS-1$

        addMethod
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.addmethod"));//$NON-NLS-1$

        addTestMethod
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.addtestmethod"));//$NON-NLS-1$

        addEvent.setAction(getAction(textEditor,
                "com.daltelin.pdt.text.editor.actions.addevent"));//$NON-NLS-1$

        addOverrideImplementedMethods
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.addoverrideimplementmethods")); //$NON-NLS-1$

        addProcedure
        .setAction(getAction(textEditor,
                "com.daltelin.pdt.text.editor.actions.addprocedure"));//$NON-NLS-1$
        
        addTestProcedure
        .setAction(getAction(textEditor,
                "com.daltelin.pdt.text.editor.actions.addtestprocedure"));//$NON-NLS-1$


        addProperty.setAction(getAction(textEditor,
                "com.daltelin.pdt.text.editor.actions.addproperty"));//$NON-NLS-1$

        addFunction.setAction(getAction(textEditor,
                "com.daltelin.pdt.text.editor.actions.addfunction"));//$NON-NLS-1$

        addTrigger.setAction(getAction(textEditor,
                "com.daltelin.pdt.text.editor.actions.addtrigger"));//$NON-NLS-1$
        
        addAnnotation
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.addannotation"));//$NON-NLS-1$

        defineServiceInterface
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.define.service.interface"));//$NON-NLS-1$

        toggleBreakpoint
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.togglebreakpoint"));//$NON-NLS-1$
        
        toggleComment
        .setAction(getAction(textEditor,
                "com.daltelin.pdt.text.editor.actions.togglecomment")); //$NON-NLS-1$

        correctCase.setAction(getAction(textEditor,
                "com.daltelin.pdt.text.editor.actions.correctcase")); //$NON-NLS-1$

        expandKeywords
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.expandkeywords")); //$NON-NLS-1$

        stripMarkup
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.stripmarkup")); //$NON-NLS-1$

        syntaxHelp.setAction(getAction(textEditor,
                "com.daltelin.pdt.text.editor.actions.syntaxhelp")); //$NON-NLS-1$

        openDeclaration
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.opendeclaration")); //$NON-NLS-1$

        nextMember
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.nextmember")); //$NON-NLS-1$ 

        gotoMatchingBracket
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.gotomatchingbracket")); //$NON-NLS-1$ 

        previousMember
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.previousmember"));//$NON-NLS-1$ 

        fixIndentation
                .setAction(getAction(textEditor,
                        "com.daltelin.pdt.text.editor.actions.fixindentation"));//$NON-NLS-1$

        fixPrototypes
                .setAction(getAction(textEditor,
                "com.daltelin.pdt.text.editor.actions.fixprototypes"));//$NON-NLS-1$ 

        quickOutline
        .setAction(getAction(textEditor,
        "com.daltelin.pdt.text.editor.actions.quickoutline"));//$NON-NLS-1$
        
        abRename
        .setAction(getAction(textEditor,
        "com.daltelin.pdt.text.editor.action.rename"));//$NON-NLS-1$

    }

	/**
	 * Called once through super.init; the shared item stays in the status line, and
	 * setActiveEditor only reassigns its owner and handler.
	 */
	public void contributeToStatusLine(IStatusLineManager statusLineManager) {		
		super.contributeToStatusLine(statusLineManager);		
		statusLineManager.add(preprocessStatusField);		
	}
}
