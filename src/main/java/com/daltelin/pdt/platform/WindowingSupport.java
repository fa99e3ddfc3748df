/*
 * Declares window operations only, with no shared state and no required call order. Handles are
 * typed int in most methods but long in setParent, closeAllWindows, bringWindowToTop, enableWindow
 * and SetForegroundWindow, so callers must pass the width each method declares.
 */
package com.daltelin.pdt.platform;

import java.util.List;

import org.eclipse.swt.widgets.Composite;

/**
 * Native window operations used to embed and manage the windows of the ABL runtime.
 */
public interface WindowingSupport
{
	public int dockProgressWindow(Composite composite, String handle, String pTxt);

	public void moveProgressOnTop(int hWnd);

	public boolean setWindowPos(int hWnd, int hWndInsertAfter, int X, int Y, int cx, int cy, int uFlags);

	public boolean reposWindow(Composite composite, int win);

	public void setParent(long hWnd, long newParent);

	public void setParentWindows(int hCurrentParent, int hNewParent);

	/**
	 * Returns a raw List, and showWindows takes a raw List too, so the type of the elements is not
	 * fixed by this interface and is left to each implementation.
	 */
	public List closeWindows(int hParent, boolean keepVisible, int exceptHwnd);

	public List closeAllWindows(long hParent, boolean keepVisible);

	public void showWindows(List classNames);

	public void sendMessage(int hWnd, int Msg, int wParam, int lParam);

	public int getProgressOwnerWindow(int nwindow);

	public boolean bringWindowToTop(long hwnd);

	public int findWindow(int hWnd, String window);

	public boolean isValidWindow(int hwnd);

	public boolean enableWindow(long hwnd, boolean enable);

	public boolean SetForegroundWindow(long activewnd);

	public int getForeGroundWindow();

	public int GetWindowThreadProcessId(int hWnd, int[] piProcess);
}
