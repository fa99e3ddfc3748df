package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.wizards.ClassWizardPage;
import com.daltelin.pdt.text.wizards.NewClassWizard;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

/**
 * The New Class wizard as Finish runs it: the page's fields filled in a wizard dialog on the
 * workbench window, then performFinish writes the class file, which the parser reads back with its
 * package and superclass.
 */
class WizardsHostTest {

	@Test
	void newClassWizardWritesAClassThatInherits() throws Exception {
		BehindLicenceCheck.core();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("AblWizards");
		project.create(null);
		project.open(null);
		IProjectDescription description = project.getDescription();
		description.setNatureIds(new String[] { OEProject.NATURE_ID });
		project.setDescription(description, null);
		NewClassWizard wizard = new NewClassWizard();
		wizard.init(PlatformUI.getWorkbench(), new StructuredSelection(project));
		Display display = Display.getCurrent();
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		WizardDialog dialog = new WizardDialog(shell, wizard);
		dialog.setBlockOnOpen(false);
		dialog.open();
		List<String> errors = new ArrayList<>();
		closeErrorDialogs(display, dialog.getShell(), errors);
		ClassWizardPage page = (ClassWizardPage) wizard.getPages()[0];

		text(page, ClassWizardPage.class.getSuperclass(), "txtContainer").setText("/AblWizards");
		text(page, ClassWizardPage.class.getSuperclass(), "txtPackage").setText("acme.sales");
		text(page, ClassWizardPage.class.getSuperclass(), "txtName").setText("Order");
		assertTrue(page.isPageComplete(), page.getErrorMessage());
		// the page hands the typed superclass to the class model before it looks the type up in
		// the class cache, which this workspace has not built
		text(page, ClassWizardPage.class, "txtSuperClass").setText("acme.Base");
		assertTrue(wizard.performFinish(), errors.toString());
		while (display.readAndDispatch());
		dialog.close();

		IFile file = project.getFile("acme/sales/Order.cls");
		assertTrue(file.exists());
		ICompilationUnit cu = ASTManager.getASTManager().createAST(file.getLocation().toFile(),
				new PropathASTContext(null), new NullProgressMonitor(), 0);
		TypeDeclaration type = cu.getTypeDeclaration();
		assertEquals("acme.sales", type.getPackageName());
		assertEquals("Order", type.getClassName());
		// the template names the superclass by its short name, under a USING of its full name
		assertEquals("Base", type.getInherits().getQualifiedName());
		assertTrue(cu.getUsingDeclarations().stream().anyMatch(u -> u.getName().contains("acme.Base")),
				cu.getUsingDeclarations().toString());
		PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeAllEditors(false);
	}

	/** The page's field as the user types into it. */
	private static Text text(Object page, Class<?> owner, String field) throws Exception {
		java.lang.reflect.Field f = owner.getDeclaredField(field);
		f.setAccessible(true);
		return (Text) f.get(page);
	}

	/** An error box that performFinish opens over the wizard is noted and closed, so the test ends. */
	private static void closeErrorDialogs(Display display, Shell wizardShell, List<String> errors) {
		display.timerExec(200, () -> {
			for (Shell s : display.getShells()) {
				if (s != wizardShell && "Error".equals(s.getText()) && s.isVisible()) {
					errors.add(s.getText());
					s.close();
				}
			}
			if (!wizardShell.isDisposed()) closeErrorDialogs(display, wizardShell, errors);
		});
	}
}
