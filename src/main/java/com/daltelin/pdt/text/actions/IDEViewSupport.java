/*
 * Provides static helpers that show, hide, dispose and rename workbench views, and each reports
 * its outcome as the string "TRUE" or "FALSE". Every public method wraps its work in a
 * RunnableWithResult and runs it with Display.syncExec, so the workbench is touched only on the UI
 * thread. After the task finishes, the method returns the result field the runnable set. Callers
 * on any thread block until the UI thread is done. Any exception inside a task is logged and
 * becomes "FALSE" instead of propagating, so callers must check the returned string.
 */
package com.daltelin.pdt.text.actions;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.text.views.OERuntimeView;

import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;

public class IDEViewSupport
{
    /**
     * Results are returned as these strings, not as booleans, and every public method yields
     * exactly one of them.
     */
    private static final String IDE_TRUE = "TRUE";
    private static final String IDE_FALSE = "FALSE";
    
    /**
     * These mode values are IWorkbenchPage's own constants and are passed unchanged to
     * IWorkbenchPage.showView as its mode argument.
     */
    public static final int VIEW_ACTIVATE = IWorkbenchPage.VIEW_ACTIVATE;
    public static final int VIEW_VISIBLE = IWorkbenchPage.VIEW_VISIBLE;
    public static final int VIEW_CREATE = IWorkbenchPage.VIEW_CREATE;
    
    /**
     * Show a view in the specfied mode.
     * 
     * @param viewId the identifier of the view resource to activate
     * @param secondaryId the secondary identifier of the view to activate, or null for a single view
     * @param mode one of VIEW_ACTIVATE, VIEW_VISIBLE and VIEW_CREATE.
     */
    public static String showView(final String viewId, final String secondaryId, final int mode)
    {
        // Delegates with a null perspective, so the boolean lookup flag passed to
        // findViewInWorkbench is false.
        return showView(viewId, secondaryId, mode, null);
    }

    /**
     * Show a view in the specfied mode.
     * 
     * @param viewId the identifier of the view resource to activate
     * @param secondaryId the secondary identifier of the view to activate, or null for a single view
     * @param mode one of VIEW_ACTIVATE, VIEW_VISIBLE and VIEW_CREATE.
     * @param perspectiveId a custom perspective if the view has to be shown in other perspective than the one which is currently activated
     * @return TRUE unless an error occurred, otherwise FALSE
     */
    public static String showView(final String viewId, final String secondaryId, final int mode, final String perspectiveId)
    {
    	// The runnable stores its outcome in its result field, which is read only after syncExec
    	// returns.
    	RunnableWithResult task = new RunnableWithResult() {
            public void run()
            {
                try
                {
                    CorePdtUtil.ViewData viewData = new CorePdtUtil.ViewData();
                    // Fills viewData, passing true for the boolean argument exactly when a
                    // perspective is named; vr is left null when no matching view reference is
                    // found.
                    CorePdtUtil.findViewInWorkbench(viewId, secondaryId, perspectiveId, perspectiveId != null, viewData);
                    // The view is shown only when the lookup found no existing reference; an
                    // existing view is left as it is, yet the method still reports TRUE.
                    if (viewData.vr == null)
                    {
                        /*
                         * Do the actual showing only in one of the following cases
                         *  - perspectiveId not specified
                         *  - perspectiveId specified AND is active perspective
                         */
                        IWorkbenchPage page = OECommonServicesPlugin.getActivePage();
                        boolean showView = true;
                        if (perspectiveId != null)
                        {
                            IPerspectiveDescriptor currentPerspective = page.getPerspective();
                            // Example: with perspectiveId "A" and perspective "B" active, showView
                            // becomes false, so nothing opens but the result is still TRUE. A page
                            // with no perspective also suppresses showing.
                            showView = currentPerspective != null && currentPerspective.getId().equals(perspectiveId);
                        }
                        if (showView) page.showView(viewId, secondaryId, mode);
                    }                
                    result = IDE_TRUE;
                }
                catch (Exception e)
                {
                    // Any failure ends here and is logged, including a null active page.
                    result = IDE_FALSE;
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
                }
            }
        };
        // syncExec blocks the calling thread until run has finished on the UI thread, so
        // task.result is already set when it is read below.
        Display.getDefault().syncExec(task);
        return task.result;
    }

    /**
     * Hide a view in the active page
     * 
     * @param viewId The identifier of the view resource to hide
     * @param secondaryId The secondary identifier of the view to hide, or null for a single view
     * @return TRUE if the view was able to be hidden, otherwise FALSE
     */
    public static String hideView(final String viewId, final String secondaryId)
    {
    	RunnableWithResult task = new RunnableWithResult() {
    		public void run()
    		{
    			try
    			{
    				IWorkbenchPage page = OECommonServicesPlugin.getActivePage();
    				// Only the active page is searched, so a view open only in another page or
    				// window is not found and yields FALSE.
    				IViewReference viewRef = page.findViewReference(viewId, secondaryId);
    				if (viewRef != null)
    				{
    					page.hideView(viewRef);
    					result = IDE_TRUE;
    				}
    				else
    				{
    					result = IDE_FALSE;
    				}
    			}
    			catch (Exception e)
    			{
    				result = IDE_FALSE;
    				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
    			}
    		}
    	};
    	Display.getDefault().syncExec(task);
    	return task.result;
    }

    /**
     * Delete a view in the active page
     * 
     * @param viewId The identifier of the view resource to delete
     * @param secondaryId The secondary identifier of the view to delete, or null for a single view
     * @return TRUE if the view was able to be deleted, otherwise FALSE
     */
    public static String deleteView(final String viewId, final String secondaryId)
    {
    	RunnableWithResult task = new RunnableWithResult() {
            public void run()
            {
                try
                {
                	IWorkbenchPage page = OECommonServicesPlugin.getActivePage();
                	IViewReference viewRef = page.findViewReference(viewId, secondaryId);
                	if (viewRef != null)
                	{
                		// getView(false) does not restore a part, so it returns null for a view
                		// that has not been created yet. That null, or a view that is not an
                		// OERuntimeView, throws into the catch block and gives FALSE.
                		OERuntimeView viewPart = (OERuntimeView) viewRef.getView(false);
                		// The part is disposed directly, and the page is not asked to hide the
                		// reference here.
                		viewPart.dispose();
                		result = IDE_TRUE;
                	}
                	else
                	{
                		result = IDE_FALSE;
                	}
                }
                catch (Exception e)
                {
                	result = IDE_FALSE;
                	OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
                }
            }
        };
        Display.getDefault().syncExec(task);
        return task.result;
    }

    /**
     * Change title of a view part in the active page
     * 
     * @param viewId The identifier of the view to rename
     * @param secondaryId The secondary identifier of the view to rename, or null for a single view
     * @param title The new title to set to view title bar
     * @return TRUE if the title has been set, otherwise FALSE
     */
    public static String setViewTitle(String viewId, String secondaryId, String title)
    {
        // Delegates with no perspective, so the lookup covers only what findViewInWorkbench
        // searches without one.
        return setViewTitle(viewId, secondaryId, title, null);
    }

    /**
     * Change title of a view part in the active page
     * 
     * @param viewId The identifier of the view to rename
     * @param secondaryId The secondary identifier of the view to rename, or null for a single view
     * @param title The new title to set to view title bar
     * @param perspectiveId A custom perspective that contains the view (in case the view is a part of an hidden perspective)
     * @return TRUE if the title has been set, otherwise FALSE
     */
    public static String setViewTitle(final String viewId, final String secondaryId, 
                                      final String title, final String perspectiveId)
    {
    	RunnableWithResult task = new RunnableWithResult() {
            public void run()
            {
                try
                {
                    CorePdtUtil.ViewData viewData = new CorePdtUtil.ViewData();
                    // Uses the same lookup as showView, but here a found reference is required and
                    // its absence gives FALSE.
                    CorePdtUtil.findViewInWorkbench(viewId, secondaryId, perspectiveId, perspectiveId != null, viewData);
                    if (viewData.vr != null)
                    {
                        // The found view must already be created, because getView(false) does not
                        // restore it, and it must be an OERuntimeView. Otherwise the cast or the
                        // call on null throws and FALSE is returned.
                        OERuntimeView viewPart = (OERuntimeView)viewData.vr.getView(false);
                        viewPart.setPartName(title);
                        result = IDE_TRUE;
                    }
                    else
                    {
                        result = IDE_FALSE;
                    }
                }
                catch (Exception e)
                {
                    result = IDE_FALSE;
                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
                }
            }
        };
        Display.getDefault().syncExec(task);
        return task.result;
    }
}
