package com.daltelin.pdt.text.template;

import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.editor.templates.OETemplateStore;

import java.io.IOException;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.templates.ContextTypeRegistry;
import org.eclipse.jface.text.templates.persistence.TemplateStore;
import org.eclipse.ui.editors.text.templates.ContributionContextTypeRegistry;

/**
 * Convenience class for common commands supporting source code templates.
 *
 */
public class OETemplateSettings
{
	// Can't instantiate - static interface only
	private OETemplateSettings() {}

	private static final String CUSTOM_TEMPLATES_KEY= "com.daltelin.pdt.text.editor.templates.preferences.customtemplates"; //$NON-NLS-1$
	private static final Object lock = new Object();	
	private static ContextTypeRegistry fRegistry;
	private static TemplateStore  fStore;
	
	/**
	 * @return A general context type registry including contexts for OE source code,
	 * WebSpeed and Corticon templates.
	 */
	public static ContextTypeRegistry getContextTypeRegistry()
	{
		// Lazily built once under the shared lock; later calls return the cached registry.
		synchronized (lock)
		{
			if (fRegistry == null)
			{
				fRegistry= getContextTypeRegistry(new String[] {"com.daltelin.pdt.text.editor.templates", "com.daltelin.pdt.text.webspeed.templates", "com.galletro.openedge.pdt.corticon.templates"});
			}
		}

		return fRegistry;
	}

	/**
	 * Builds a fresh registry on every call; returns null for a null or empty id array.
	 */
	public static ContextTypeRegistry getContextTypeRegistry(String[] contextIDS)
	{

		// This local hides the static cached field, so the cache is never touched here.
		ContributionContextTypeRegistry fRegistry= null;
		if (contextIDS != null && contextIDS.length > 0)
		{
			synchronized (lock)
			{
				fRegistry= new ContributionContextTypeRegistry();
				for (String id: contextIDS)
				{
					fRegistry.addContextType(id);
				}
			}
		}
		return fRegistry;
	}
	
	/**
	 * @return The preference store containing custom code templates as defined in the eclipse
	 * preferences. 
	 */
	public static TemplateStore getTemplateStore()
	{
		// The default store is created and loaded only once; a load failure is logged and the
		// store is not cached, so the next call tries again.
		synchronized (lock)
		{
			if (fStore == null)
			{
				fStore= new OETemplateStore(getContextTypeRegistry(),
				        OEPlugin.getDefault().getPreferenceStore(), 
						CUSTOM_TEMPLATES_KEY);
				try
				{
					fStore.load();
				}
				catch (IOException e)
				{
					OEPlugin.getDefault().getLog().log(new Status(IStatus.ERROR,
							OEPlugin.getDefault().getBundle().getSymbolicName(),
							"Could not load custom templates", e)); //$NON-NLS-1$
					TemplateStore store= fStore;
					fStore= null;
					return store;
				}
			}
		}

		return fStore;
	}

	/**
	 * Creates a new TemplateStore
	 * @param contextIDs a non empty array of valid context ids
	 * @param preferenceStore a non-null preference store
	 * @param preferenceKey a valid preference key to store the templates in the preference store
	 * @return A TemplateStore containing templates of the types passed in via the contextIDs.
	 */
	public static TemplateStore getTemplateStore(String[] contextIDs, IPreferenceStore preferenceStore, String preferenceKey)
	{
		// Unlike the default store, these overloads build and load a new store on each call, with
		// no caching.
		Assert.isLegal(contextIDs != null && contextIDs.length > 0);
		Assert.isNotNull(preferenceStore);
		Assert.isLegal(CorePdtUtil.isNotEmptyOrNull(preferenceKey));
		TemplateStore store = null;
		synchronized (lock)
		{
			store = getTemplateStore(getContextTypeRegistry(contextIDs),preferenceStore,preferenceKey);
		}
		return store;
	}

	public static TemplateStore getTemplateStore(ContextTypeRegistry contextTypeRegistry, IPreferenceStore preferenceStore, String preferenceKey)
	{
		Assert.isLegal(contextTypeRegistry != null);
		Assert.isNotNull(preferenceStore);
		Assert.isLegal(CorePdtUtil.isNotEmptyOrNull(preferenceKey));
		TemplateStore store = null;
		synchronized (lock)
		{
			store = new OETemplateStore(contextTypeRegistry,
			        preferenceStore, 
					preferenceKey);        
			try
			{
				store.load();
			}
			catch (IOException e)
			{
                // nothing special to do
			}
		}
		return store;
}
}
