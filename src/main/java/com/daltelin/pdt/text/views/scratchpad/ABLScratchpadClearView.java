/*
 * Provides the scratchpad's "Clear" action, which empties the text widget of whichever tab is
 * current. It works both as a plain JFace Action and as a workbench window action delegate. Both
 * entry points reach the same view through one static field.
 */
package com.daltelin.pdt.text.views.scratchpad;

import net.sourceforge.sqlexplorer.SqlexplorerImages;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

public class ABLScratchpadClearView extends Action implements IWorkbenchWindowActionDelegate
{
	private static final String CLEAR_TEXT = "Clear";
	private StyledText t = null;
	private ImageDescriptor img = ImageDescriptor.createFromURL(SqlexplorerImages.getClearTextIcon());
    /**
     * Static, so every instance shares the view passed to the most recent one-argument
     * constructor; the no-argument constructor depends on one of those having run first.
     */
    private static ABLScratchPad view = null;

    /**
     * ABLScratchpadClear view constructor
     * @param view View object
     */
    public ABLScratchpadClearView(ABLScratchPad view)
    {
        setView(view);
    }
    /**
     * Constructor of class.
     */
    public ABLScratchpadClearView()
	{
	    // Reads the shared static back into the same static, so this constructor picks up whatever
	    // view an earlier instance registered.
	    view = getView();
	}

    /**
     * Function to return the scratchpad view
     * @return returns view
     */
    private ABLScratchPad getView()
    {
        return view;
    }
    
    /**
     * Function to set view object
     * @param view View object
     */
    private void setView(ABLScratchPad view)
    {
        ABLScratchpadClearView.view = view;
    }

	public void init(IWorkbenchWindow window)
	{

	}

	public void run(IAction action)
	{
		// The action argument is ignored; the target is always the view's current tab at the
		// moment of the call.
		CTabItem item = view.getCurrentTab();
		SourceViewer viewer = view.getSourceViewer(item);
		t = viewer.getTextWidget();
		t.setText("");
	}
	
	public String getText()
	{
		return CLEAR_TEXT;

	}
	
	public String getToolTipText()
	{
		return CLEAR_TEXT;
    }

    public ImageDescriptor getHoverImageDescriptor()
    {
        return img;
    }

	public ImageDescriptor getImageDescriptor()
	{
		return img;
	}

	public void run() 
	{
		// The Action entry point routes into the delegate method with no action, which is fine
		// because that method never reads it.
		run(null);
		
	}

	public void selectionChanged(IAction action, ISelection selection) 
	{	
	}

	public void dispose() 
	{	
	}

}
