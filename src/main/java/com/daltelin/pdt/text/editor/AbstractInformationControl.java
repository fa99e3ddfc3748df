/*
 * Base of the editor's popup information controls (quick outline, syntax-check results): a
 * PopupDialog that can also be driven as a JFace information control, so callers size, place,
 * fill and show it through the IInformationControl methods. Subclasses supply the contents, the
 * colours, the focus handling and what happens when their widgets are disposed.
 */
package com.daltelin.pdt.text.editor;

import org.eclipse.jface.dialogs.PopupDialog;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlExtension;
import org.eclipse.jface.text.IInformationControlExtension2;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

/**
 * Popup dialog that acts as an information control.
 */
public abstract class AbstractInformationControl extends PopupDialog implements IInformationControl,
		IInformationControlExtension, IInformationControlExtension2, DisposeListener
{
	/**
	 * Creates the popup; subclasses call {@link #create()} once their own fields are set.
	 * 
	 * @param parent the parent shell
	 * @param shellStyle the additional styles for the shell
	 * @param takeFocusOnOpen whether the popup takes the focus when it opens
	 * @param persistBounds whether size and location are remembered
	 * @param showDialogMenu whether the dialog menu is shown
	 * @param showPersistActions whether the menu offers the persist actions
	 * @param titleText the title, may be <code>null</code>
	 * @param infoText the info text, may be <code>null</code>
	 */
	public AbstractInformationControl(Shell parent, int shellStyle, boolean takeFocusOnOpen,
			boolean persistBounds, boolean showDialogMenu, boolean showPersistActions, String titleText,
			String infoText)
	{
		super(parent, shellStyle, takeFocusOnOpen, persistBounds, persistBounds, showDialogMenu,
				showPersistActions, titleText, infoText);
	}

	/**
	 * Plain text is not shown; the contents come through {@link #setInput(Object)}.
	 */
	public void setInformation(String information)
	{
	}

	public void setSizeConstraints(int maxWidth, int maxHeight)
	{
	}

	public Point computeSizeHint()
	{
		return getShell().computeSize(SWT.DEFAULT, SWT.DEFAULT);
	}

	public void setVisible(boolean visible)
	{
		if (visible)
			open();
		else if (getShell() != null)
			getShell().setVisible(false);
	}

	public void setSize(int width, int height)
	{
		getShell().setSize(width, height);
	}

	public void setLocation(Point location)
	{
		getShell().setLocation(location);
	}

	/**
	 * @return the bounds of the popup's shell
	 */
	public Rectangle getBounds()
	{
		return getShell().getBounds();
	}

	public void dispose()
	{
		close();
	}

	public void addDisposeListener(DisposeListener listener)
	{
		getShell().addDisposeListener(listener);
	}

	public void removeDisposeListener(DisposeListener listener)
	{
		if (getShell() != null)
			getShell().removeDisposeListener(listener);
	}

	public void addFocusListener(FocusListener listener)
	{
		getShell().addFocusListener(listener);
	}

	public void removeFocusListener(FocusListener listener)
	{
		if (getShell() != null)
			getShell().removeFocusListener(listener);
	}
}
