/*
 * Switches an OETextEditor between normal and section-view mode. When turning section view on, it
 * first highlights a range chosen from the outline selection. The first selected AST node gets its
 * own range, a "Main Block" or "Definitions" title gets that block, and an empty choice falls back
 * to "Definitions". When turning section view off, it resets the visible region and reapplies the
 * range that was visible as a range indication. The selection comes from the ABLOutlinePage that
 * the editor returns as its IContentOutlinePage adapter. Editors that are not OETextEditor
 * instances are ignored.
 */
package com.daltelin.pdt.text.views.outline;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.editor.OETextEditor;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * Action that toggles between normal and section view mode of ABL editor
 */
public class ToggleSectionViewAction extends Action {
	
    ITextEditor editor;
    
    /**
     * When this control is null or disposed, run does nothing.
     */
    Control control;
	
	/**
	 * Constructor
	 * @param control 
	 * @param style
	 * @param editor 
	 */
	public ToggleSectionViewAction(Control control, int style, ITextEditor editor) {

	    // The caller chooses the style, and the label is fixed as "Section View".
	    super ("Section View", style);
	    
	    this.control = control;
	    this.editor = editor;
	    
		setToolTipText(Messages.ToggleActionTooltip);
		setImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/toggle_section_view.gif")); //$NON-NLS-1$
	    // Starts the checked state in step with the editor's current mode. Editors that are not
	    // OETextEditor instances start unchecked.
	    init();
	}

	private void init() {
	    setEnabled(true);
	    boolean isSectionEditor = false;
	    if(editor instanceof OETextEditor) {
	        isSectionEditor = ((OETextEditor)editor).isSectionEditorMode();
	    }
	    setChecked(isSectionEditor);
    }

    /**
	 * {@inheritDoc}
	 */
	@Override
	public void run() {
	    OETextEditor oeEditor = null;
	    ISourceViewer sourceViewer = null;
	    
	    if(editor instanceof OETextEditor) {
	        oeEditor = (OETextEditor)editor;
	        sourceViewer = oeEditor.getOESourceViewer();
	        
	        if(sourceViewer == null || control == null || control.isDisposed()) {
	            return;
	        }
	        
		    // The mode is read before anything changes, because the highlight step depends on
		    // which way the toggle goes.
		    boolean isSectionEditor = oeEditor.isSectionEditorMode();
		    if (isSectionEditor) {
		        resetHighlightRegion(sourceViewer);
		    } else {
		    	// Only the first returned element is used. Selecting just "Procedures" gives an
		    	// empty array, because getASTNodes drops that title, and so "Definitions" is
		    	// highlighted.
		    	Object[] nodes = getASTNodes();
		    	if( nodes != null && nodes.length > 0) {
			    	if(nodes[0] instanceof IASTNode) {
			    		oeEditor.getAbSectionEditorSupport().showHightlightRange((IASTNode)nodes[0]);
			    	} else if(nodes[0] instanceof String) {
			    		if("Main Block".equals(nodes[0])||"Definitions".equals(nodes[0])) {
			    			oeEditor.getAbSectionEditorSupport().highlightBlock(String.valueOf(nodes[0]));
			    		} 	
			    	}
		    	} else {
		    		oeEditor.getAbSectionEditorSupport().highlightBlock("Definitions");
		    	}
			}
		    // Flips the mode only after the highlight is set, passing true as the second argument.
		    oeEditor.setSectionEditorMode(!isSectionEditor, true);
	    }
	}
	
    private void resetHighlightRegion(ISourceViewer sourceViewer)
    {
        // The region has to be captured before resetVisibleRegion, which replaces it. For example,
        // a coverage with offset 100 and length 150 is shown again as a range indication at offset
        // 100, length 150.
        IRegion remembered = getHighlightedRegion(((OETextEditor)editor).getOESourceViewer());
        sourceViewer.resetVisibleRegion();
        if(remembered != null) {
            ((OETextEditor)editor).getOESourceViewer().setRangeIndication(remembered.getOffset(), remembered.getLength(), true);
        }
    }

    /**
     * Gets the selected ASTNodes of the outline, together with the selected "Main Block" and
     * "Definitions" section titles.
     *
     * @return An array containing the selected elements
     */
    protected Object[] getASTNodes() {
    	IStructuredSelection structuredSelection = (IStructuredSelection) getSelection();
    	// Keeps only AST nodes and the "Main Block" and "Definitions" titles, in selection order.
    	// All other strings are dropped.
    	List<Object> astNodes = new ArrayList<Object>(structuredSelection.size());
    	for (Iterator<Object> iter = structuredSelection.iterator(); iter.hasNext();) {
    		Object element = iter.next();
    		if(element instanceof IASTNode) {
        		IASTNode node = (IASTNode) element;
    			if (node != null) {
    					astNodes.add(node);
    			}
    		} else if("Main Block".equals(element) ||"Definitions".equals(element)){
    			astNodes.add(element);
    		}
    	}
    	return astNodes.toArray(new Object[astNodes.size()]);
    }
    
    protected ISelection getSelection() {
    	 // Assumes the editor's outline adapter is an ABLOutlinePage.
    	 ABLOutlinePage fOutlinePage = (ABLOutlinePage)editor.getAdapter(IContentOutlinePage.class);
    	return fOutlinePage.getSelection();
    }
    
    private IRegion getHighlightedRegion(ISourceViewer viewer)
    {
        // Viewers that implement ITextViewerExtension5 report their model coverage. Other viewers
        // report their visible region.
        if (viewer instanceof ITextViewerExtension5)
            return ((ITextViewerExtension5) viewer).getModelCoverage();
        else
            return viewer.getVisibleRegion();
    }

}
