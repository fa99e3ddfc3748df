/*
 * Command handler that runs every cache refresh, gated by preferences, for the current resource.
 */
package com.daltelin.pdt.text.actions.resource;

import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

public class RefreshCacheHandler extends OEProjectResourceHandler {

	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		RefreshCache cache = new RefreshCache();
		cache.refreshAllCache(getResource());
		// The command has no result value, so null is returned.
		return null; 
		
	}
}
