/*
 * Lets the user edit the text of a freeform query block chosen in the outline, in a resizable
 * dialog with an embedded source editor, and writes the result back into the editor's document.
 * While the dialog area is built, the block's range is looked up and stored in position, and its
 * text is loaded into the embedded editor. OK stays disabled until that text is edited. The same
 * step scans the document header for the databases it lists and shows a warning naming those with
 * no started project connection. Pressing OK replaces the stored range, closes the dialog and asks
 * the editor's Appbuilder support to regenerate.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.AnalyzeBlock;
import com.daltelin.pdt.core.ast.AppbuilderFileEditingRules;
import com.daltelin.pdt.core.ast.FreeformQueryBlock;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.connection.DatabaseConnectionManager;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.editor.AppbuilderEditorSupport;
import com.daltelin.pdt.text.editor.OESourceViewerConfiguration;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.views.scratchpad.OEEmbeddedEditorComposite;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextListener;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.TextEvent;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

public class EditFFDialog extends TitleAreaDialog {

	/**
	 * Range of the freeform block in the editor document. It is set in createDialogArea and read
	 * by doReplace, so the dialog area must be built before OK can act.
	 */
	private Position position;
	private OEEmbeddedEditorComposite embeddedEditorComposite;
	private IOESourceEditorActionsDataProvider fEditor;
	private ABLOutlinePage fOutlinePage;
	/**
	 * Marker strings that getUsedDatabases searches for in the document header; END_COMMENT ends
	 * the database list.
	 */
	private String ANALYZE_SUSPEND = "&ANALYZE-SUSPEND";//$NON-NLS-1$
	private String ANALYZE_RESUME = "&ANALYZE-RESUME";//$NON-NLS-1$
	private String END_COMMENT = "*/";//$NON-NLS-1$
	
	public EditFFDialog(Shell parentShell, IOESourceEditorActionsDataProvider fEditor) {
		super(parentShell);
		this.fEditor = fEditor;
		// The outline adapter is cast to ABLOutlinePage, so an editor whose outline page is
		// another type fails here.
		this.fOutlinePage = (ABLOutlinePage) fEditor.getAdapter(IContentOutlinePage.class);
	}
	
	@Override
	protected Control createButtonBar(Composite parent) {
		Control control = super.createButtonBar(parent);
		// OK starts disabled so an unchanged block is never written back; the text listener added
		// in createDialogArea enables it on the first edit.
		Button button = getButton(IDialogConstants.OK_ID);
		if (button != null) {
			button.setEnabled(false);
		}
		return control;
	}
	
	protected Control createDialogArea(Composite parent) {
		// create composite
		final Composite container = (Composite) super.createDialogArea(parent);
		setTitle(Messages.EditFreeformDialogTitle);

		IStructuredSelection selection = (IStructuredSelection)fOutlinePage.getSelection();
		// Precondition: the first selected outline element is a FreeformQueryBlock; anything else
		// fails this cast.
		FreeformQueryBlock queryBlock = (FreeformQueryBlock)selection.getFirstElement();
		String queryText = "";
		
		AnalyzeBlock analyzeBlock = queryBlock.getAnalyzeBlock();
		IDocument document = fEditor.getDocument();
		position = AppbuilderFileEditingRules.getFreeformBlockPosition(analyzeBlock, document);
        try {
			// If the range is invalid the error is logged and the editor opens empty, but position
			// stays set, so OK would still replace that range.
			queryText = document.get(position.getOffset(), position.getLength());
		} catch (BadLocationException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core"); //$NON-NLS-1$
		}
		embeddedEditorComposite = new OEEmbeddedEditorComposite(container, fEditor.getABLContext(), queryText);
		embeddedEditorComposite.initSourceViewer();
		embeddedEditorComposite.getSourceViewer().addTextListener(new ITextListener() {
			public void textChanged(TextEvent event) {
				// Only changes to the viewer's document carry a document event; viewer-only
				// changes leave it null and do not enable OK.
				if(event.getDocumentEvent() != null) {
					Button button = getButton(IDialogConstants.OK_ID);
					if (button != null) {
						button.setEnabled(true);
					}
				}	
			}
		});
		embeddedEditorComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));

		PlatformUI.getWorkbench().getHelpSystem().setHelp(container, "com.daltelin.pdt.text.EditFreeform"); //$NON-NLS-1$
		
		// Runs after the embedded editor exists so the warning lands in the title area below the
		// title set above.
		validateDBConnection();
		
		return container;
	}

	/**
	 * Validate if Database used by Freeform is connected or not
	 * also update the title bar message if any DB is not connected
	 */
	private void validateDBConnection() {

		IDocument document = fEditor.getDocument();
		String unavailableDB = null;
		String[] dbNames = null;
		if (document != null) {
			dbNames = getUsedDatabases(document);
		}

		for (String dbName : dbNames) {
			if (!dbAvailable(dbName)) {
				if (unavailableDB == null) {
					// Builds one quoted, comma-separated list of unavailable names: for sports and
					// hr the loop yields 'sports,hr, and the closing quote added in the message
					// call gives 'sports,hr'.
					unavailableDB = "'"+dbName;
				} else {
					unavailableDB += ","+dbName;
				}
			}
		}
		if (unavailableDB != null) {
			setMessage(MessageFormat.format(Messages.EditFFWarningMessage, unavailableDB+"'"), IMessageProvider.WARNING);  //$NON-NLS-1$
		}
	}
	
	private boolean dbAvailable(String dbName) {
		DatabaseConnectionManager dbmgr = OEProjectPlugin.getDefault().getDatabaseConnectionManager();
		List<DatabaseConnectionProfile> projectDBConnectionProfiles = dbmgr.getProjectDBConnectionProfiles(fEditor.getABLContext().getOEProject().getProject());
		boolean dbAvailable = false;
		for (DatabaseConnectionProfile dbProfile : projectDBConnectionProfiles) {
			// A name counts as available when any project profile with that path-free name,
			// compared ignoring case, reports a started server; matching profiles whose server is
			// not started are skipped and the search continues.
			if (dbProfile.getDatabaseNameNoPath().equalsIgnoreCase(dbName)) {
				if (dbmgr.checkDatabaseServerStarted(dbProfile)) {
					dbAvailable = true;
					break;
				}
			}
		}
		return dbAvailable;
	}
	
	private String[] getUsedDatabases(IDocument document) {
		
		ArrayList<String> dbNames = new ArrayList<String>();
		String content = document.get();

		try (BufferedReader reader = new BufferedReader(new StringReader(content))) {

			String lineContent = null;
			int analyze_suspend = 0;
			int analyze_resume = 0;
			boolean dbNode = false;
			
			// Scanning stops at the second &ANALYZE-SUSPEND or the second &ANALYZE-RESUME, so only
			// the first suspend/resume region and the lines after it up to the next marker are
			// read.
			while ((analyze_suspend < 2) && (analyze_resume < 2) && ((lineContent = reader.readLine()) != null)) {
				if (lineContent.contains(ANALYZE_SUSPEND)) {
					analyze_suspend++;
				}
				else if (lineContent.contains(ANALYZE_RESUME)) {
					analyze_resume++;
				}
				else if ((analyze_suspend == 1) && (analyze_resume == 1) && (lineContent.contains("Connected Databases"))){
					dbNode = true;
				}
				else {
					if (dbNode) {
						// The database list ends at the first line containing the comment close.
						if (lineContent.contains(END_COMMENT)) {
							break;
						}
						// Takes the first whitespace-separated word of each list line, so the line
						// "  sports  PROGRESS" yields sports.
						String[] dbInfo = lineContent.trim().split("\\s+"); 
						if (dbInfo.length >= 1) {
							dbNames.add(dbInfo[0]);
						}
					}
				}
			}
		} catch (IOException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core"); //$NON-NLS-1$
		}
		return dbNames.toArray(new String[0]);
	}
	
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.EditFreeformDialogTitle);
	}
	
	@Override
	protected Point getInitialSize() {
		// Default dialog size in pixels, 600 wide by 300 high; the user can resize it.
		return new Point(600, 300);
	}
	

	@Override
	protected boolean isResizable() {
		return true;
	}
	
	@Override
	protected void okPressed() {
		doReplace();
	}

	private void doReplace() {
		IDocument document = fEditor.getDocument();
		try {
			String text = embeddedEditorComposite.getText();
			// An empty block has no line break of its own, so the platform line separator is
			// appended to keep the inserted text apart from what follows the offset.
			if(position.length == 0) {
				text = text + System.getProperty("line.separator");
			}
			document.replace(position.offset, position.length, text);
			// The dialog closes only after the replace succeeds; on BadLocationException the error
			// is logged and the dialog stays open.
			super.okPressed();
			syncWithAB();
		} catch (BadLocationException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core"); //$NON-NLS-1$
		}
	}
	
	private void syncWithAB() {

		ITextEditor textEditor = fEditor.getTextEditor();
		// Regeneration runs only when the editor is an OETextEditor with a configuration and
		// Appbuilder support; otherwise the replace is the only effect.
		if (textEditor instanceof OETextEditor) {
			OETextEditor oeTextEditor = (OETextEditor) textEditor;
			OESourceViewerConfiguration oeConfiguration = oeTextEditor.getOEConfiguration();
			if (oeConfiguration != null) {
				AppbuilderEditorSupport appbuilderSupport = oeConfiguration.getAppbuilderSupport();
				if (appbuilderSupport != null) {
					appbuilderSupport.generateWithAB();
				}
			}
		}
	}
}
