/*
 * Collects keyword-casing edits for one parsed node by running a KeywordCasingVisitor over it,
 * with the text selection and document handed to the visitor, and returns the edits it found.
 */
package com.daltelin.pdt.text.refactor;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.text.editor.KeywordCasingVisitor;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

/**
 * A class that finds the keyword changes in a source object.
 * 
 */
public class KeywordCasingChangeGatherer implements ICodeChangeGatherer 
{

    public KeywordCasingChangeGatherer()
    {
    }

    @Override
    public DocTextChange[] getFormatChanges(IASTNode node, IRegion textSelection, IDocument doc) 
    {
    	List<DocTextChange> changes = new ArrayList<DocTextChange>();
        if (node != null)
        {
        	// The first argument is passed as false; the visitor decides what that flag controls.
        	KeywordCasingVisitor visitor = new
        			KeywordCasingVisitor(false, textSelection, doc);
			node.accept(visitor);
			changes.addAll(visitor.getChanges());
        }
        
        // A null node gives an empty array, not null, so callers can loop over the result
        // directly.
        return changes.toArray(new DocTextChange[changes.size()]);
    }  
}
