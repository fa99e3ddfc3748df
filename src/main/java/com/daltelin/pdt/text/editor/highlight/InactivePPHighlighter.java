/*
 * Turns the inactive regions of a compilation unit's preprocessor block into highlight regions
 * that all share one text attribute, returning an empty list when the unit has no block.
 */
package com.daltelin.pdt.text.editor.highlight;

import com.daltelin.core.pp.PreprocessorBlock;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.OEPlugin;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.TextAttribute;

/**
 * Highlight inactive preprocessor regions.
 */
public class InactivePPHighlighter extends HighLighter {

    private TextAttribute ppAttribute;
    
    public InactivePPHighlighter() {
        // Created once per instance, so every region from this highlighter carries the same
        // attribute object and compares equal by reference across runs.
        ppAttribute = OEPlugin.getDefault().getSharedTextColors().createTextAtt("preprocessorInactiveColor");
    }
    
    public List<HighlightRegion> process(ICompilationUnit cu, IDocument doc, String cat) {
        List<HighlightRegion> result = new ArrayList<HighlightRegion>();
        
        PreprocessorBlock ppblock = cu.getPPBlock();
        
        if (ppblock != null) {
        	List<IRegion> inactiveRegion = ppblock.getInactiveRegions();
            
            for (IRegion region : inactiveRegion) {
                // Regions with a negative offset or length are skipped.
                if(region.getOffset() >= 0 && region.getLength() >= 0) {
                	result.add(new HighlightRegion(region.getOffset(), region.getLength(), ppAttribute, doc, cat));	
                }
            }
                
            return result;
        }
        
        return result;
    }
}
