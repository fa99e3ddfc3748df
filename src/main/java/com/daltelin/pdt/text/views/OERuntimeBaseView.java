/*
 * Hosts native windows from the platform windowing support inside the view's SWT composite.
 * createPartControl must run first, because it stores the composite and registers a dispose hook
 * that closes every window parented to it. setEmbeddedWindow reparents one tracked window and
 * keeps it sized to the composite. addWindow only reparents a window.
 */
package com.daltelin.pdt.text.views;

import com.daltelin.pdt.platform.PlatformPlugin;

import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.ViewPart;

/**
 * OERuntimeBaseView 
 * View that hosts native runtime windows inside its composite.
 *
 */
public class OERuntimeBaseView extends ViewPart {

	public static final String VIEW_ID = "com.daltelin.pdt.text.views.OERuntimeBaseView";

	/**
	 * Set by createPartControl, so getDefault returns null before any view is created and returns
	 * the most recently created view afterwards.
	 */
	protected static 	OERuntimeBaseView	instance = null;
	protected Composite composite = null;
	protected int					embeddedWindow = 0;
	private ControlListener resizeListener = null;
	
	public void createPartControl(Composite frame) 
	{
		instance = this;
		
		PlatformUI.getWorkbench().getHelpSystem().setHelp(frame, "com.daltelin.pdt.text.OERuntime");
		
		composite = frame;
		composite.addDisposeListener(
				new DisposeListener() 
				{
					public void widgetDisposed(DisposeEvent e) 
					{
						// Closing the native windows here keeps them from outliving the composite
						// whose handle they are parented to.
						PlatformPlugin.getDefault().getWindowingSupport().closeAllWindows(composite.handle, true);
					}
				});
	}

	public void setFocus()
	{		
	}
	
	public static OERuntimeBaseView getDefault() 
	{
		return instance;
	}
	
	public long getViewHwnd() 
	{
		// Requires createPartControl to have run, since composite is null until then.
		return composite.handle;
	}

	@Override
	public void setPartName(String partName) 
	{
		// Overriding only widens access: WorkbenchPart declares setPartName protected, and this
		// makes it public to callers.
		super.setPartName(partName);
	}
	
	/**
	 * The first call adds a single resize listener; it resizes the one current embedded window.
	 */
	public boolean setEmbeddedWindow(int windowHandle) 
	{
		embeddedWindow = windowHandle;

		// Set the window as the child of our composite
		PlatformPlugin.getDefault().getWindowingSupport().setParent(windowHandle, composite.handle);
		// The window is reparented before it is repositioned, so reposWindow sizes it within the
		// composite.
		PlatformPlugin.getDefault().getWindowingSupport().reposWindow(composite, windowHandle);

		if (resizeListener == null)
			composite.addControlListener(
				resizeListener = new ControlListener() 
				{
					public void controlMoved(ControlEvent e) {}
					public void controlResized(ControlEvent e) 
					{
						if (embeddedWindow != 0)
						{
							boolean result = PlatformPlugin.getDefault().getWindowingSupport().reposWindow(composite, embeddedWindow);
							// A failed reposition clears the tracked handle, so later resizes stop
							// trying to move that window.
							if (!result)
								embeddedWindow = 0;
						}
					}
				});

		return true;
	}

	public boolean addWindow(int windowHandle)
	{
		// Unlike setEmbeddedWindow, the window is not repositioned here and is not tracked for
		// resizing.
		PlatformPlugin.getDefault().getWindowingSupport().setParent(windowHandle, composite.handle);
		
		return true;
	}
}
