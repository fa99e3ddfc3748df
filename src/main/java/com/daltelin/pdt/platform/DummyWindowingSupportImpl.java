package com.daltelin.pdt.platform;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Stands in for WindowingSupport where native window control is unavailable: every method returns
 * at once, doing nothing and answering 0, false or null.
 */
public class DummyWindowingSupportImpl implements WindowingSupport
{

	/**
	 * Returns 0 as the handle, so no progress window is docked.
	 */
	public int dockProgressWindow(Composite composite, String handle, String pTxt)
	{
		return 0;
	}

	public void moveProgressOnTop(int hWnd)
	{
	}

	/**
	 * Reports false for every window operation, so callers see each move or change as not done.
	 */
	public boolean setWindowPos(int hWnd, int hWndInsertAfter, int X, int Y, int cx, int cy, int uFlags)
	{
		return false;
	}

	public boolean reposWindow(Composite composite, int win)
	{
		return false;
	}

	public void setParent(long hWnd, long newParent)
	{
	}

	public void setParentWindows(int hCurrentParent, int hNewParent)
	{
	}

	/**
	 * Gives null, not an empty list, so callers must check for null before iterating.
	 */
	public List closeWindows(int hParent, boolean keepVisible, int exceptHwnd)
	{
		return null;
	}

	@Override
	public List closeAllWindows(long hParent, boolean keepVisible)
	{
		return null;
	}

	public void showWindows(List classNames)
	{

	}

	// //////////////////////////////////////////////////////
	// ///////////////// Utility methods ////////////////////
	// //////////////////////////////////////////////////////
	public void sendMessage(int hWnd, int Msg, int wParam, int lParam)
	{
	}

	/**
	 * The int-returning lookups in this class all answer 0, meaning no window was found.
	 */
	public int getProgressOwnerWindow(int nwindow)
	{
		return 0;
	}

	public boolean bringWindowToTop(long hwnd)
	{
		return false;
	}

	public int findWindow(int hWnd, String window)
	{
		return 0;
	}

	public boolean isValidWindow(int hwnd)
	{
		return false;
	}

	public boolean enableWindow(long hwnd, boolean enable)
	{
		return false;
	}

	public boolean SetForegroundWindow(long activewnd)
	{
		return false;
	}

	public int getForeGroundWindow()
	{
		return 0;
	}

	public int GetWindowThreadProcessId(int hWnd, int[] piProcess)
	{
		return 0;
	}

}
