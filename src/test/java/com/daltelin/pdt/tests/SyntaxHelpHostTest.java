package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.jupiter.api.Test;

import com.daltelin.pdt.text.editor.OETextEditor;

/** Syntax help in the ABL editor: the help window shows the language help of the keyword at the caret. */
class SyntaxHelpHostTest {

	@Test
	void syntaxHelpOpensTheKeywordsPageInTheHelpWindow() throws Exception {
		OETextEditor editor = EditorHostTest.open("help.p", "FIND FIRST customer NO-LOCK.\n");
		editor.getViewer().getTextWidget().setCaretOffset(1);
		PlatformUI.getWorkbench().getService(IHandlerService.class)
				.executeCommand("com.daltelin.pdt.text.editor.actions.syntaxhelp", null);
		String url = null;
		Shell window = null;
		for (long end = System.currentTimeMillis() + 30000; url == null && System.currentTimeMillis() < end;) {
			EditorHostTest.spin();
			for (Shell shell : Display.getCurrent().getShells())
				if (url == null && (url = helpUrl(shell)) != null)
					window = shell;
		}
		assertTrue(url != null && url.contains("langref-find-statement.html"), String.valueOf(url));
		if (window != editor.getSite().getShell())
			window.close();
		editor.close(false);
	}

	/** @return the address of a help browser under that control, or null */
	private static String helpUrl(Control control) {
		if (control instanceof Browser browser && browser.getUrl().contains("/help/"))
			return browser.getUrl();
		if (control instanceof Composite composite)
			for (Control child : composite.getChildren()) {
				String url = helpUrl(child);
				if (url != null)
					return url;
			}
		return null;
	}
}
