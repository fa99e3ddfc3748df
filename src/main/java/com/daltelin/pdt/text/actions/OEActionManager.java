/*
 * Reads the actions extension point to find which contributed commands are marked for the editor.
 * getEditorActionIds walks every extension's "actionInfo" elements and collects the commandId of
 * each one whose showInEditor attribute is exactly "true". isEditorAction then checks a given id
 * against that list. The registry is read again on every call, and no state is kept between calls.
 */
package com.daltelin.pdt.text.actions;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.editor.IActionRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.action.MenuManager;

public class OEActionManager {

	public void buildEditorMenu(MenuManager menu, IActionRegistry editor) {
		
	}
	
	/**
	 * actionId must be non-null, since equals is called on it. The check is a linear scan over ids
	 * freshly read from the registry.
	 */
	private boolean isEditorAction(String actionId)
	{
		String[] editorIds = getEditorActionIds();
		for (int i=0; i<editorIds.length; i++)
		{
			if (actionId.equals(editorIds[i])) return true;
		}
		return false;
	}
	
	private String[] getEditorActionIds()
	{
		IExtensionRegistry registry = Platform.getExtensionRegistry();
        List actions = new ArrayList();
		IExtensionPoint point = registry.getExtensionPoint(IExtensibilityActionConstants.PDT_ACTIONS_EXT);
		// A missing extension point yields an empty array, not null.
		if(point != null) {
			IExtension[] extensions = point.getExtensions();
			for(int i = 0; i < extensions.length; i++){
				IConfigurationElement[] configurations = extensions[i].getConfigurationElements();
				for(int j = 0; j < configurations.length; j++) {
					if("actionInfo".equals(configurations[j].getName())) {
						try {
							// The match is case-sensitive, so "TRUE" or "True" does not count.
							String showInEditor = configurations[j].getAttribute("showInEditor");
							if (showInEditor != null && "true".equals(showInEditor))
							{
								String commandId = configurations[j].getAttribute("commandId");
								// The commandId is added even when the attribute is absent, so the
								// array may hold null entries.
								actions.add(commandId);
							}							
						} catch (Exception e) {
							// A failing element is logged and skipped, and the remaining elements
							// are still scanned.
							OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
						}
					}
				}
			}
		}
		return (String[])actions.toArray(new String[actions.size()]);
	}	
}
