/*
 * Applies the configured keyword casing to an ABL document: a KeywordCasingChangeGatherer collects
 * text changes over a parse tree and these are applied to the document. The document entry point
 * runs only when a casing style is set and the automatic preference is on; it builds a
 * document-synchronized AST and passes the whole unit, with no region, to the node entry point.
 * Before gathering, the node entry point removes every casing annotation from the editor's
 * annotation model. The constructor registers a preference-store listener that dispose removes, so
 * each instance has to be disposed.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.preferences.OEProjectPreferences;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.refactor.DocTextChange;
import com.daltelin.pdt.text.refactor.DocumentUtilities;
import com.daltelin.pdt.text.refactor.ICodeChangeGatherer;
import com.daltelin.pdt.text.refactor.KeywordCasingChangeGatherer;

import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.ui.texteditor.ITextEditor;

public class OEKeywordCaseModifier
{
    /**
     * Gives access to the ABL context used for parsing and to the text editor whose annotations
     * are cleared.
     */
    private final IOESourceEditorActionsDataProvider fEditor;

    /**
     * Reacts only to changes of the keywordCasing preference, by calling
     * OEProjectPreferences.isCasingAnalysisEnabled().
     */
    private IPropertyChangeListener propertyChangeListener = new IPropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent event)
        {
            if("keywordCasing".equals(event.getProperty()))
            {
                OEProjectPreferences.isCasingAnalysisEnabled();
            }
        }
    };

    public OEKeywordCaseModifier(final IOESourceEditorActionsDataProvider editor)
    {
        fEditor = editor;
        OEPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(propertyChangeListener);        
    }

    private boolean keywordCasingIsEnabled()
    {
        // Any non-empty keywordCasing value counts as enabled.
        return !"".equals(OEPreferences.getPreference("keywordCasing"));
    }

    public void performKeywordCasing(IProgressMonitor monitor, final IDocument doc)
    {
        // Three units are declared; one is reported after parsing and one inside the node entry
        // point, on the sub-monitor.
        monitor.beginTask("Updating case of keywords", 3);

        if(keywordCasingIsEnabled()  && OEPreferences.isTrue("keywordCasingAutomatic"))
        {
        	ICompilationUnit cu = ASTManager.getASTManager().getDocumentSyncAST(doc, true, fEditor.getABLContext(), 0, monitor);
            monitor.worked(1);
            // A cancel during parsing skips the casing pass entirely.
            if (!monitor.isCanceled()) {
	            // A null region makes the gatherer cover the whole compilation unit.
	            performKeywordCasing(cu, new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN), doc, null);
	            monitor.done();
           }
        }
    }

    public void performKeywordCasing(final IASTNode node,
                                      IProgressMonitor monitor,
                                      final IDocument doc,
                                      final IRegion region)
    {
        // Stale casing annotations are removed even when no changes are found below.
        clearCasingAnnotation();

        final ICodeChangeGatherer gatherer = new KeywordCasingChangeGatherer();
        // A non-null region limits the changes gathered from the node to that part of the
        // document.
        final DocTextChange[] changes = gatherer.getFormatChanges(node, region, doc);
        
        monitor.worked(1);

        if (changes != null && changes.length > 0)
        {
            // Running inside SafeRunner means an exception while applying the changes goes to the
            // SafeRunnable handler instead of propagating to the caller.
            SafeRunner.run(new SafeRunnable()
            {
                public void run() throws Exception
                {
                    DocumentUtilities.applyChanges(changes, doc);
                }
            });
        }
    }

    public void clearCasingAnnotation()
    {
        ITextEditor textEditor = fEditor.getTextEditor();
        // Needs a text editor with a document provider; a missing annotation model simply means
        // there is nothing to clear.
        IAnnotationModel annotationModel = textEditor.getDocumentProvider().getAnnotationModel(textEditor.getEditorInput());
        if (annotationModel != null)
        {
            @SuppressWarnings("unchecked")
            Iterator<Annotation> iter = annotationModel.getAnnotationIterator();
            while (iter.hasNext()) 
            {
                Annotation annotation = iter.next();
                // Only annotations of the casing type are touched; each is marked deleted and then
                // removed from the model.
                if ("com.daltelin.pdt.text.casing".equals(annotation.getType()))
                {
                    annotation.markDeleted(true);
                    annotationModel.removeAnnotation(annotation);
                }
            }
        }
    }
    
    public void dispose()
    {
        // Without this call the preference store keeps a reference to this instance through the
        // listener.
        OEPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(propertyChangeListener);
    }
}
