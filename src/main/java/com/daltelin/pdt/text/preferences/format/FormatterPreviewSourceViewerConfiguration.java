/*
 * Sets up how the formatter preview colors its text. It links each document partition type to a
 * damager/repairer. The default partition and the "_progress_out" partition use rule-based
 * scanners that share one context. The comment, preprocessor, literal and include partitions each
 * get a single text attribute taken from the plugin's shared colors.
 */
package com.daltelin.pdt.text.preferences.format;

import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.compare.ABLContext;
import com.daltelin.pdt.text.editor.rules.ABLCodeScanner;
import com.daltelin.pdt.text.editor.rules.HTMLCodeScanner;
import com.daltelin.pdt.text.editor.rules.NonRuleBasedDamagerRepairer;
import com.daltelin.pdt.text.editor.rules.SharedTextColors;

import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.SourceViewerConfiguration;

public class FormatterPreviewSourceViewerConfiguration extends SourceViewerConfiguration {
    
    public FormatterPreviewSourceViewerConfiguration() {
        super();
    }

    @Override
    public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {

		PresentationReconciler reconciler= new PresentationReconciler();
		// A new context is created on each call, and the code and HTML scanners share it.
		IABLContext context = getContext();
        SharedTextColors colorManager = OEPlugin.getDefault().getSharedTextColors();
		DefaultDamagerRepairer dr= new DefaultDamagerRepairer(new ABLCodeScanner(context));
		// This string is JFace's default partition content type, so any text not assigned to
		// another partition is scanned by the code scanner.
		reconciler.setDamager(dr, "__dftl_partition_content_type");
		reconciler.setRepairer(dr, "__dftl_partition_content_type");
		
        DefaultDamagerRepairer outdr= new DefaultDamagerRepairer(new HTMLCodeScanner(context));
        reconciler.setDamager(outdr, "_progress_out");
        reconciler.setRepairer(outdr, "_progress_out");
        
        // Each of these partitions is drawn in one fixed attribute, without token rules. One
        // NonRuleBasedDamagerRepairer instance is made per partition type.
        TextAttribute comment = colorManager.createTextAtt("commentColor");
		NonRuleBasedDamagerRepairer ndr =
			new NonRuleBasedDamagerRepairer(comment);
		reconciler.setDamager(ndr, "__progress_comment");
		reconciler.setRepairer(ndr, "__progress_comment");
		
		TextAttribute preprocess = colorManager.createTextAtt("preprocessorColor");
		ndr = new NonRuleBasedDamagerRepairer(preprocess);
		reconciler.setDamager(ndr, "__progress_preprocessor");
		reconciler.setRepairer(ndr, "__progress_preprocessor");
		
		TextAttribute literal = colorManager.createTextAtt("literalColor");
		ndr = new NonRuleBasedDamagerRepairer(literal);
		reconciler.setDamager(ndr, "__progress_literal");
		reconciler.setRepairer(ndr, "__progress_literal");

        TextAttribute include = colorManager.createTextAtt("includeColor");
        ndr = new NonRuleBasedDamagerRepairer(include);
        reconciler.setDamager(ndr, "__progress_include");
        reconciler.setRepairer(ndr, "__progress_include");
		
		return reconciler;
    }

    /**
     * Returns a new ABLContext each time, with no caching.
     */
    private IABLContext getContext() {
        return new ABLContext();
    }
}
