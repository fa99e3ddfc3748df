/*
 * Provides the scratch pad's Run toolbar button with a drop-down menu, built lazily, that holds
 * one run action per launch mode. Clicking the button itself replays the last chosen mode, which
 * is held in ABLScratchPadRunAction's static state.
 */
package com.daltelin.pdt.text.views.scratchpad.actions;

import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.views.scratchpad.ABLScratchPad;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;

public class ABLScratchpadLaunchConfiguration extends Action implements
		IMenuCreator {

	private final static String RUN = "Run";
	private Menu fMenu = null;
	private Action action = null;
	private ABLScratchPad view = null;

	public ABLScratchpadLaunchConfiguration(ABLScratchPad view) {
		this.view = view;
		setMenuCreator(this);
		setToolTipText(RUN);
		setImageDescriptor(SharedImages
				.getImageDescriptor("icons/16/run_exc.gif"));
	}

	public void dispose() {
		if (fMenu != null) {
			fMenu.dispose();
			fMenu = null;
		}
	}

	/**
	 * Builds the menu only once and reuses it until dispose. After that, action refers to the last
	 * item created.
	 */
	public Menu getMenu(Control parent) {
		if (fMenu == null) {

			fMenu = new Menu(parent);
			
			action = new ABLScratchPadRunAction("Start New AVM");
			addActionToMenu(fMenu, action);
			
			
			action = new ABLScratchPadRunAction("Use Project Runtime");
			addActionToMenu(fMenu, action);
			
		}
		return fMenu;
	}

	/**
	 * Only the drop-down form backed by a Control is provided.
	 */
	public Menu getMenu(Menu parent) {
		return null;
	}

	protected void addActionToMenu(Menu parent, Action action) {

		StringBuffer label = new StringBuffer();
		label.append(((ABLScratchPadRunAction) action).getText());

		action.setText(label.toString());
		ActionContributionItem item = new ActionContributionItem(action);
		// Index -1 appends the item at the end of the menu.
		item.fill(parent, -1);

	}
	
	/**
	 * Any run action works for the replay because the remembered mode is static. Before the menu
	 * has ever opened, action is null, so a new "Start New AVM" action runs instead.
	 */
	public void run() {
		if (action != null && (action instanceof ABLScratchPadRunAction)) {
			String previousActionText = ((ABLScratchPadRunAction)action).getPreviousActionText();
			((ABLScratchPadRunAction)action).setRunText(previousActionText);
			((ABLScratchPadRunAction)action).setIsRun(true);
			((ABLScratchPadRunAction) action).run();
		} else {
			action = new ABLScratchPadRunAction("Start New AVM");
			action.run();
		}
		super.run();
	}

}
