/*
 * Builds the starting layout of the development perspective around the editor area: a left folder
 * with the project explorer, an output folder below the editor, and a folder under the project
 * explorer for the outline, database and properties views. It then registers action sets,
 * show-view shortcuts and new-wizard shortcuts. Building the bottom folder and adding the
 * shortcuts are separate methods, the first protected and the second public and static, so other
 * code can call them on its own layouts.
 */
package com.daltelin.pdt.text;

import com.daltelin.pdt.text.views.PreprocessorView;

import net.sourceforge.sqlexplorer.plugin.views.DBView;

import org.eclipse.ui.IFolderLayout;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

public class OEDevPerspective implements IPerspectiveFactory {
    private static final String PROBLEM_VIEW_ID = "org.eclipse.ui.views.ProblemView"; //$NON-NLS-1$
    
    public static final String PROGRESS_EDITOR_PERSPECTIVE = "com.daltelin.pdt.text.ProgressPerspective"; //$NON-NLS-1$
    // Sonarlint plugin views
    public static final String SONAR_VIEW_REPORT = "org.sonarlint.eclipse.ui.views.issues.ChangeSetIssuesView";
    /**
     * This class places only the change-set issues view from these two ids.
     */
    public static final String SONAR_VIEW_ONTHEFLY = "org.sonarlint.eclipse.ui.views.issues.IssuesView";
    /**
     * The default constructor.
     */
    public OEDevPerspective() {
    }

    /**
     * @see IPerspectiveFactory#createInitialLayout
     */
    public void createInitialLayout(IPageLayout layout) {
        String editorArea = layout.getEditorArea();
        // The left folder takes a quarter of the width beside the editor area.
        IFolderLayout folder = layout.createFolder("left", IPageLayout.LEFT, 0.25f, editorArea); //$NON-NLS-1$

        // The project explorer has to be in the layout before the outline folder, which is placed
        // relative to this view's id.
        folder.addView(IPageLayout.ID_PROJECT_EXPLORER);
        
        // Passing true adds the issues report view; because the left folder already exists, this
        // split divides only the editor's space, so the output folder sits under the editor alone.
        createBottomFolder(layout, true);

		// A ratio of 0.50 splits the project explorer's space in half, putting the outline,
		// database and properties views beneath it.
		IFolderLayout outlinefolder = layout.createFolder("outline", //$NON-NLS-1$
				IPageLayout.BOTTOM, (float) 0.50, IPageLayout.ID_PROJECT_EXPLORER);
		outlinefolder.addView(IPageLayout.ID_OUTLINE);
		outlinefolder.addView(DBView.VIEW_ID);
		outlinefolder.addView(IPageLayout.ID_PROP_SHEET);
	
		
        addEditorShortcuts(layout);
        
        // The preprocessor view gets only a show-view shortcut and is not placed in any folder.
        layout.addShowViewShortcut(PreprocessorView.VIEW_ID);
    }

    protected IFolderLayout createBottomFolder(IPageLayout layout, boolean calledFromThis) {
        // With BOTTOM and a ratio of 0.75, the editor area keeps three quarters of the height and
        // this output folder gets the rest.
        IFolderLayout outputFolder = layout.createFolder("bottom", IPageLayout.BOTTOM, (float) 0.75, layout.getEditorArea()); //$NON-NLS-1$
        outputFolder.addView("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
        outputFolder.addView(PROBLEM_VIEW_ID);
        outputFolder.addView(IPageLayout.ID_TASK_LIST);
        // Callers passing false get the same folder without the issues report view.
        if (calledFromThis) {
        	outputFolder.addView(SONAR_VIEW_REPORT);
        }
        // Bookmarks get only a placeholder: the view is not opened, but it appears in this folder
        // when shown.
        outputFolder.addPlaceholder(IPageLayout.ID_BOOKMARKS);
        // Returned so callers can add more views to the same folder.
        return outputFolder;
    }

	/**
	 * Registers the navigation, debug and launch action sets, the show-view shortcuts and the
	 * new-wizard shortcuts; it is static, so it works on any layout without an instance.
	 */
	public static void addEditorShortcuts(IPageLayout layout) {
		layout.addActionSet("org.eclipse.ui.NavigateActionSet"); //$NON-NLS-1$
		layout.addActionSet("org.eclipse.debug.ui.debugActionSet"); //$NON-NLS-1$
		layout.addActionSet("org.eclipse.debug.ui.launchActionSet"); //$NON-NLS-1$
		layout.addShowViewShortcut("org.eclipse.ui.console.ConsoleView"); //$NON-NLS-1$
		layout.addShowViewShortcut(IPageLayout.ID_PROBLEM_VIEW);
		layout.addShowViewShortcut(IPageLayout.ID_OUTLINE);
		layout.addShowViewShortcut(DBView.VIEW_ID);
		layout.addShowViewShortcut("com.daltelin.pdt.text.explorer.OEExplorer"); //$NON-NLS-1$
		layout.addShowViewShortcut(IPageLayout.ID_PROJECT_EXPLORER);
		layout.addShowViewShortcut(IPageLayout.ID_TASK_LIST);
		layout.addShowViewShortcut(IPageLayout.ID_BOOKMARKS);
		layout.addShowViewShortcut("com.daltelin.pdt.text.views.OEWebspeedView"); //$NON-NLS-1$
		layout.addShowViewShortcut("com.daltelin.pdt.text.views.ClassBrowserView"); //$NON-NLS-1$
		layout.addNewWizardShortcut("com.daltelin.pdt.text.wizards.NewProjectWizard"); //$NON-NLS-1$
		layout.addNewWizardShortcut("com.daltelin.pdt.text.wizards.NewClassWizard"); //$NON-NLS-1$
		layout.addNewWizardShortcut("com.daltelin.pdt.text.wizards.NewInterfaceWizard"); //$NON-NLS-1$ 
		layout.addNewWizardShortcut("com.daltelin.pdt.text.wizards.NewEnumWizard"); //$NON-NLS-1$		 
		layout.addNewWizardShortcut("com.daltelin.pdt.text.wizards.NewCustomProcedureWizard"); //$NON-NLS-1$
		layout.addNewWizardShortcut("com.daltelin.pdt.text.wizards.NewCustomIncludeWizard"); //$NON-NLS-1$
		layout.addNewWizardShortcut("com.daltelin.pdt.text.wizards.AnnotationGenerationWizard"); //$NON-NLS-1$
		layout.addNewWizardShortcut("com.galletro.openedge.pdt.speedscript.cgiwrapper"); //$NON-NLS-1$
		layout.addNewWizardShortcut("com.galletro.openedge.pdt.speedscript.speedscript"); //$NON-NLS-1$
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.folder");
		layout.addNewWizardShortcut("org.eclipse.ui.wizards.new.file");
		layout.addNewWizardShortcut("com.daltelin.pdt.oemobile.business.entity"); //$NON-NLS-1$
		layout.addNewWizardShortcut("com.galletro.openedge.pdt.oemobile.mobileapplication"); //$NON-NLS-1$
		layout.addNewWizardShortcut("com.daltelin.pdt.oemobile.mobile.service"); //$NON-NLS-1$
		layout.addNewWizardShortcut("com.galletro.openedge.pdt.rest.restService"); //$NON-NLS-1$
        layout.addNewWizardShortcut("com.galletro.openedge.pdt.ablservice.NewABLService"); //$NON-NLS-1$
        layout.addNewWizardShortcut("com.galletro.openedge.pdt.ablservice.wizard.NewHandlerClassWizard"); //$NON-NLS-1$
	}
}
