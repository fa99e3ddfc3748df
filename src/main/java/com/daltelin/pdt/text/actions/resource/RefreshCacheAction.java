/*
 * Menu action that runs every cache refresh, gated by preferences, for the selected resource.
 */
package com.daltelin.pdt.text.actions.resource;

import org.eclipse.jface.action.IAction;

public class RefreshCacheAction extends OEProjectResourceAction {
	public void run(IAction action) {
		RefreshCache cache = new RefreshCache();
		cache.refreshAllCache(getResource());
	}
}
