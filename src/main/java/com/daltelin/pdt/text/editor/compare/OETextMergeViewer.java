package com.daltelin.pdt.text.editor.compare;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.editor.ABLMergeEditorActionsDataProvider;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.OESourceViewer;
import com.daltelin.pdt.text.editor.OESourceViewerConfiguration;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.editor.rules.ABLPartitionScanner;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.compare.CompareConfiguration;
import org.eclipse.compare.contentmergeviewer.TextMergeViewer;
import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.TextViewer;
import org.eclipse.jface.text.rules.FastPartitioner;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IOverviewRuler;
import org.eclipse.jface.text.source.ISharedTextColors;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.OverviewRuler;
import org.eclipse.jface.text.source.SourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.PartEventAction;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.AnnotationPreference;
import org.eclipse.ui.texteditor.ChainedPreferenceStore;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.ITextEditorActionConstants;

/**
 * Viewer for merging. A <code>OETextMergeViewer</code> can be used for both viewing and editing.
 */
public class OETextMergeViewer extends TextMergeViewer {

	/**
	 * a mapping of viewers to OETextEditorAdapter objects that provide editor services to those
	 * viewers
	 */
	private Map<SourceViewer, OETextEditorAdapter> viewerEditorMap;

	/**
	 * A list of <code>SourceViewers</code> controlled by this <code>OETextMergeViewer</code>.
	 */
	private List<SourceViewer> sourceViewers;

	/**
	 * A mapping of <code>SourceViewers</code> to their configuration objects.
	 */
	private Map<SourceViewer, OESourceViewerConfiguration> viewerConfigurationMap;

	/** Preference store. */
	private IPreferenceStore preferenceStore;
	/** Internal property change listener registered on the preference store. */
	private IPropertyChangeListener preferenceChangeListener;

	private IWorkbenchPartSite site;

	/**
	 * Creates an OETextMergeViewer as a child of the given parent and style. The Viewer input must be
	 * set by calling the #setInput(Object) method.
	 * 
	 * @param parent the parent control
	 * @param configuration the compare configuration
	 * 
	 */
	public OETextMergeViewer(Composite parent, CompareConfiguration configuration) {
		this(parent, SWT.NONE, configuration);
	}

	/**
	 * Creates an OETextMergeViewer as a child if the given parent and style. The Viewer input must be
	 * set by calling the #setInput(Object) method.
	 * 
	 * @param parent the parent control
	 * @param style the style flag to apply to the newly created viewer
	 * @param configuration the compare configuration
	 */
	public OETextMergeViewer(Composite parent, int style, CompareConfiguration configuration) {
		super(parent, style, configuration);
	}

	private IPreferenceStore getPreferenceStore() {
		if (preferenceStore == null)
			setPreferenceStore(createChainedPreferenceStore());
		return preferenceStore;
	}

	private void setPreferenceStore(IPreferenceStore prefStore) {
		// The old listener is removed from the old store before the field changes, so a store that
		// is replaced never keeps a stale listener. Passing null, as handleDispose does, only
		// detaches.
		if (preferenceChangeListener != null) {
			if (preferenceStore != null)
				preferenceStore.removePropertyChangeListener(preferenceChangeListener);
			preferenceChangeListener = null;
		}

		preferenceStore = prefStore;

		if (preferenceStore != null) {
			preferenceChangeListener = new IPropertyChangeListener() {
				/*
				 * @see
				 * org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.
				 * jface.util.PropertyChangeEvent)
				 */
				@Override
				public void propertyChange(PropertyChangeEvent event) {
					// preference changes are not acted upon
				}
			};
			preferenceStore.addPropertyChangeListener(preferenceChangeListener);
		}
	}

	/**
	 * Visits the viewer configurations for a property change; no reconfiguration is done.
	 * 
	 * @param event the property change
	 */
	private void handlePropertyChange(PropertyChangeEvent event) {
		if (viewerConfigurationMap != null) {
			Iterator<Map.Entry<SourceViewer, OESourceViewerConfiguration>> iterator = viewerConfigurationMap
					.entrySet().iterator();
			while (iterator.hasNext()) {
				Map.Entry<SourceViewer, OESourceViewerConfiguration> entry = iterator.next();
				OESourceViewerConfiguration value = entry.getValue();
			}
		}

	}

	/**
	 * Creates a {@link org.eclipse.jface.text.source.SourceViewer} as required for use in this
	 * context as a staging ground for an editor. If a site is associated with this viewer, it
	 * creates an {@link OETextEditorAdapter} and delegates the creation to that editor.
	 * 
	 */
	@Override
	protected SourceViewer createSourceViewer(Composite parent, int textOrientation) {
		SourceViewer sourceViewer = null;
		// An editor adapter can only be created when the compare container gives a workbench part
		// with a site. Otherwise the plain compare viewer is used, and no editor actions are
		// available.
		if (getSite() != null) {
			OETextEditorAdapter editor = new OETextEditorAdapter(textOrientation);
			editor.createPartControl(parent);
			ISourceViewer iSourceViewer = editor.getViewer();
			// The cast that follows relies on createPartControl having stored a SourceViewer. The
			// assertion fails early if it did not.
			Assert.isTrue(iSourceViewer instanceof SourceViewer);
			sourceViewer = (SourceViewer)iSourceViewer;
			if (viewerEditorMap == null)
				viewerEditorMap = new HashMap<>(3);
			viewerEditorMap.put(sourceViewer, editor);

			// add to cache
			OEMergeTextEditorCache.add(this, editor);
		} else {
			sourceViewer = super.createSourceViewer(parent, textOrientation);
		}
		if (sourceViewers == null)
			sourceViewers = new ArrayList<>();
		sourceViewers.add(sourceViewer);
		return sourceViewer;
	}

	/**
	 * Configures the given text viewer with the appropriate configuration.
	 * 
	 * @param textViewer
	 */
	protected void configureTextViewer(TextViewer textViewer) {
		if (textViewer instanceof SourceViewer) {
			SourceViewer sourceViewer = (SourceViewer)textViewer;
			if (sourceViewers == null)
				sourceViewers = new ArrayList<>();
			if (!sourceViewers.contains(sourceViewer))
				sourceViewers.add(sourceViewer);
			IEditorInput editorInput = getEditorInput(sourceViewer);
			// unconfigure comes first so that a viewer configured earlier can be configured again
			// without its old installers staying active.
			sourceViewer.unconfigure();
			if (editorInput == null) {
				sourceViewer.configure(getSourceViewerConfiguration(sourceViewer, null));
				return;
			}
			// With an input, the configuration is built with editor services and then
			// configured on the viewer, as in the null-input branch.
			sourceViewer.configure(getSourceViewerConfiguration(sourceViewer, editorInput));
		}
	}

	/**
	 * Returns the configuration for a particular source viewer.
	 * 
	 * @param sourceViewer the viewer to configure
	 * @param editorInput the editor input of the viewer, may be <code>null</code>
	 * @return the configuration stored for the viewer
	 */
	private OESourceViewerConfiguration getSourceViewerConfiguration(SourceViewer sourceViewer, IEditorInput editorInput) {
		if (viewerConfigurationMap == null)
			viewerConfigurationMap = new HashMap<>(3);

		// The store is created lazily here only for its side effect of registering the listener.
		// The configurations below use the plug-in store directly.
		if (preferenceStore == null) {
			getPreferenceStore();
		}

		OEGenericSouceViewerConfiguration svc = new OEGenericSouceViewerConfiguration(OEPlugin
				.getDefault().getPreferenceStore());
		OESourceViewerConfiguration configuration = new ABLMergeSourceViewerConfiguration(svc);
		OETextEditorAdapter editor = viewerEditorMap != null ? viewerEditorMap.get(sourceViewer) : null;
		if (editorInput != null && editor != null) {
			// Only viewers created with an adapter in viewerEditorMap get editor services. With no
			// site the map may be null or hold no entry, and the plain configuration is kept.

			try {
				// init sets the input, which sets inputSet in doSetInput. That is why
				// createActions is called after init: before it, createActions creates nothing.
				editor.init((IEditorSite)editor.getSite(), editorInput);
				editor.createActions();
				svc.setEditorProvider(new ABLMergeEditorActionsDataProvider(editor,
						(OESourceViewer)sourceViewer));
				// The configuration is rebuilt after the provider is set. If init fails, the plain
				// configuration made above is kept and the viewer is still configured.
				configuration = new ABLMergeSourceViewerConfiguration(svc);
			} catch (PartInitException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
			}
		}

		viewerConfigurationMap.put(sourceViewer, configuration);

		return viewerConfigurationMap.get(sourceViewer);
	}

	/**
	 * @see org.eclipse.compare.contentmergeviewer.TextMergeViewer#setActionsActivated(org.eclipse.jface.text.source.SourceViewer,
	 *      boolean)
	 */
	protected void setActionsActivated(SourceViewer sourceViewer, boolean state) {
		if (viewerEditorMap != null) {
			Object editor = viewerEditorMap.get(sourceViewer);
			if (editor instanceof OETextEditorAdapter) {
				OETextEditorAdapter editorAdapter = (OETextEditorAdapter)editor;
				editorAdapter.setActionsActivated(state);
				IAction saveAction = editorAdapter.getAction(ITextEditorActionConstants.SAVE);
				// The action is checked as an IPageListener but cast to PartEventAction, so an
				// IPageListener that is not a PartEventAction would throw ClassCastException here.
				if (saveAction instanceof IPageListener) {
					PartEventAction partEventAction = (PartEventAction)saveAction;
					// The compare editor's workbench part stands in as the active part, so the
					// save action follows this viewer's focus instead of a real editor part.
					IWorkbenchPart compareEditorPart = getCompareConfiguration().getContainer()
							.getWorkbenchPart();
					if (state)
						partEventAction.partActivated(compareEditorPart);
					else
						partEventAction.partDeactivated(compareEditorPart);
				}
			}
		}
	}

	/**
	 * Returns the partitioner used to partition <code>document</code>.
	 * 
	 * @return the document partitioner
	 */
	protected IDocumentPartitioner getDocumentPartitioner() {
		return new FastPartitioner(OEPlugin.getDefault().getABLPartitionScanner(),
				ABLPartitionScanner.ABL_PARTITION_TYPES);
	}

	/**
	 * Returns the partitioning of the given document.
	 * 
	 * @return the partitioning of the given document
	 */
	protected String getDocumentPartitioning() {
		return IDocumentExtension3.DEFAULT_PARTITIONING;
	}

	/**
	 * @see org.eclipse.compare.contentmergeviewer.TextMergeViewer#setEditable(org.eclipse.jface.text.source.ISourceViewer,
	 *      boolean)
	 */
	@Override
	protected void setEditable(ISourceViewer sourceViewer, boolean state) {
		super.setEditable(sourceViewer, state);
		if (viewerEditorMap != null) {
			Object editor = viewerEditorMap.get(sourceViewer);
			if (editor instanceof OETextEditorAdapter) {
				((OETextEditorAdapter)editor).setEditable(state);
			}
		}
	}

	/**
	 * <code>handleDispose</code> and clean-up resources
	 * 
	 * @param event The event that caused the disposal
	 */
	@Override
	protected void handleDispose(DisposeEvent event) {
		// The cache entry is removed first so no lookup reaches editors that are about to be
		// disposed. super.handleDispose runs last, after this class's state is cleared.
		OEMergeTextEditorCache.remove(this);
		setPreferenceStore(null);
		sourceViewers = null;
		if (viewerEditorMap != null) {
			Iterator<OETextEditorAdapter> iterator = viewerEditorMap.values().iterator();
			while (iterator.hasNext()) {
				OETextEditorAdapter editor = iterator.next();
				// Every adapter made in createSourceViewer is disposed here. Viewers from the
				// non-site branch were never put in the map.
				editor.dispose();
			}
			viewerEditorMap = null;
		}
		site = null;
		super.handleDispose(event);
	}

	/**
	 * Set the <code>sourceViewer</code> instance variable in
	 * <code>AbstractDecoratedTextEditor</code> (specifically, in
	 * <code>AbstractTextEditor</code>).
	 * 
	 * @param editor editor for which to set the reference
	 * @param viewer viewer to replace
	 */
	private void setSourceViewer(ITextEditor editor, SourceViewer viewer) {
		Field field = null;
		try {
			// Reflection writes the viewer into the private field that AbstractTextEditor reads
			// through getSourceViewer(). Without it the adapter's getViewer() would return null
			// for a viewer it never built itself. Renaming that field in AbstractTextEditor only
			// logs a NoSuchFieldException here and leaves the viewer unset.
			field = AbstractTextEditor.class.getDeclaredField("fSourceViewer"); //$NON-NLS-1$
			field.setAccessible(true);
			field.set(editor, viewer);
		} catch (SecurityException ex) {
			OECommonServicesPlugin.log(ex, "com.daltelin.pdt.text");
		} catch (NoSuchFieldException ex) {
			OECommonServicesPlugin.log(ex, "com.daltelin.pdt.text");
		} catch (IllegalArgumentException ex) {
			OECommonServicesPlugin.log(ex, "com.daltelin.pdt.text");
		} catch (IllegalAccessException ex) {
			OECommonServicesPlugin.log(ex, "com.daltelin.pdt.text");
		}
	}

	private IWorkbenchPartSite getSite() {
		if (site == null) {
			// The site is cached after the first successful lookup. A null result is not cached,
			// so the lookup is retried on the next call.
			IWorkbenchPart workbenchPart = getCompareConfiguration().getContainer().getWorkbenchPart();
			site = workbenchPart != null ? workbenchPart.getSite() : null;
		}
		return site;
	}

	/**
	 * Creates a chained preference store with ABL editor preferences at the higher priority and
	 * editor preferences in general at a lower priority.
	 * 
	 * @return the chained preference store
	 */
	private ChainedPreferenceStore createChainedPreferenceStore() {
		List<IPreferenceStore> stores = new ArrayList<>(2);
		// Order sets priority: OEPlugin values win, and EditorsUI values are only used for keys it
		// does not define.
		stores.add(OEPlugin.getDefault().getPreferenceStore());
		stores.add(EditorsUI.getPreferenceStore());
		return new ChainedPreferenceStore(stores
				.toArray(new IPreferenceStore[stores.size()]));
	}

	/**
	 * Customizes a text editor as a template for viewers that otherwise are not supported by the
	 * compare framework.
	 * 
	 */
	private class OETextEditorAdapter extends OETextEditor {
		private boolean inputSet = false;
		private int textOrientation;
		private boolean editable;

		OETextEditorAdapter(int textOrientation) {
			this.textOrientation = textOrientation;

			// override the entire chained preference store
			setPreferenceStore(createChainedPreferenceStore());
		}

		public void setActionsActivated(boolean state) {
			Method method = null;
			try {
				// setActionActivation is private in AbstractTextEditor, so it is reached by
				// reflection. Any lookup or invocation failure is only logged, and the action
				// state then stays as it was.
				method = AbstractTextEditor.class.getDeclaredMethod("setActionActivation",
						new Class[] { Boolean.TYPE });
				method.setAccessible(true);
				method.invoke(this, new Object[] { new Boolean(state) });

			} catch (SecurityException ex) {
				OECommonServicesPlugin.log(ex, "com.daltelin.pdt.text");
			} catch (NoSuchMethodException ex) {
				OECommonServicesPlugin.log(ex, "com.daltelin.pdt.text");
			} catch (IllegalAccessException ex) {
				OECommonServicesPlugin.log(ex, "com.daltelin.pdt.text");
			} catch (IllegalArgumentException ex) {
				OECommonServicesPlugin.log(ex, "com.daltelin.pdt.text");
			} catch (InvocationTargetException ex) {
				OECommonServicesPlugin.log(ex, "com.daltelin.pdt.text");
			}
		}

		private void setEditable(boolean editable) {
			this.editable = editable;
		}

		@Override
		public IABLContext getABLContext() {
			// A fresh context is returned on every call; none is kept between calls.
			return new ABLContext();
		}

		@Override
		public IWorkbenchPartSite getSite() {
			return OETextMergeViewer.this.getSite();
		}

		/**
		 * Creates the actions for the editor. Actions are only created once an input has been set.
		 */
		@Override
		public void createActions() {
			// createActions can be reached before any input exists, for example during editor
			// setup. Actions are only built once doSetInput has marked the input as set.
			if (inputSet) {
				super.createActions();
			}
		}

		/**
		 * Creates the controls for a text viewer.
		 * 
		 * @param parent the parent onto which to add the controls
		 */
		@Override
		public void createPartControl(Composite parent) {
			CompositeRuler fCompositeRuler = new CompositeRuler();

			SourceViewer sourceViewer = (SourceViewer)createOESourceViewer(this, parent,
					fCompositeRuler,
					createOverviewRuler(getSharedColors()),
					false, textOrientation | SWT.H_SCROLL | SWT.V_SCROLL
					);
			// The viewer has to be stored in the editor before createNavigationActions and the
			// selection listener run, since both work through the editor's own source viewer.
			OETextMergeViewer.this.setSourceViewer(this, sourceViewer);

			createNavigationActions();

			getSelectionProvider().addSelectionChangedListener(getSelectionChangedListener());
		}

		/**
		 * 
		 * @see org.eclipse.ui.editors.text.TextEditor#createOverviewRuler(org.eclipse.jface.text.source.ISharedTextColors)
		 */
		@Override
		protected IOverviewRuler createOverviewRuler(ISharedTextColors sharedColors) {
			// 12 is the ruler width in pixels passed to OverviewRuler. The header annotation types
			// are added to this ruler, but null is returned, so the viewer is created without an
			// overview ruler.
			IOverviewRuler ruler = new OverviewRuler(getAnnotationAccess(), 12, sharedColors);
			Iterator<?> e = getAnnotationPreferences().getAnnotationPreferences().iterator();
			while (e.hasNext()) {
				AnnotationPreference preference = (AnnotationPreference)e.next();
				if (preference.contributesToHeader())
					ruler.addHeaderAnnotationType(preference.getAnnotationType());
			}

			return null;
		}

		/**
		 * Set the input
		 */
		@Override
		protected void doSetInput(IEditorInput input) throws CoreException {
			super.doSetInput(input);
			// The flag is set only after super.doSetInput returns. A CoreException leaves it
			// false, so actions stay uncreated.
			inputSet = true;
		}

		/**
		 * @see org.eclipse.ui.texteditor.AbstractTextEditor#isEditable()
		 */
		@Override
		public boolean isEditable() {
			// Editability follows only the flag the merge viewer sets through setEditable, not the
			// document provider. It starts false until the viewer sets it.
			return editable;
		}

		/**
		 * Returns whether the editor input may have changed because the user changed the input of
		 * this editor's text viewer.
		 * 
		 * @return <code>true</code> if the editor input may be different
		 */
		@Override
		public boolean isEditorInputModifiable() {
			return editable;
		}

		/**
		 * Returns whether the editor input is currently in read-only mode.
		 * 
		 * @return <code>true</code> if the input is read-only
		 */
		public boolean isEditorInputReadOnly() {
			return !editable;
		}

		/**
		 * @see org.eclipse.ui.texteditor.AbstractTextEditor#close(boolean)
		 */
		public void close(boolean save) {
			// Only the document connection is released. The workbench is never asked to close a
			// part, because the adapter is not a real editor part.
			getDocumentProvider().disconnect(getEditorInput());
		}
	}
}
