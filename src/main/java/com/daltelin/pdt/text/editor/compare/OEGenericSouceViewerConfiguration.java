/*
 * Configures text viewers in compare panes by mapping each document partition to a colouring
 * damager-repairer, supplying HTML hovers and hyperlink detectors, and holding a problem marker
 * updater. The constructor subscribes to the plugin preference store, and propertyChange then
 * updates bracket matching and the cached assist timeout. Dispose must be called to unsubscribe
 * and to release the marker updater and the detectors this instance created. Partition names in
 * getPresentationReconciler must match those in getConfiguredContentTypes.
 */
package com.daltelin.pdt.text.editor.compare;

import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.decorator.OEProblemMarkerUpdater;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.editor.OEHyperlinkDetector;
import com.daltelin.pdt.text.editor.rules.ABLCodeScanner;
import com.daltelin.pdt.text.editor.rules.NonRuleBasedDamagerRepairer;
import com.daltelin.pdt.text.editor.rules.SharedTextColors;
import com.daltelin.pdt.text.preferences.OEPreferences;

import org.eclipse.jface.internal.text.html.HTMLTextPresenter;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.DefaultInformationControl;
import org.eclipse.jface.text.IInformationControl;
import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.TextPresentation;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

/**
 * Class responsible for highlighting and hyperlink detection. This class is 
 * currently used for highlighting support for deltas in compare editor. 
 */

public class OEGenericSouceViewerConfiguration extends TextSourceViewerConfiguration 
implements IPropertyChangeListener
{
	/**
	 * Read and parsed once when the class loads; a non-numeric preference makes class
	 * initialisation fail, and later preference changes are not seen.
	 */
	private static final int AST_ACTIVATION_DELAY = Integer.parseInt(OEPreferences.getPreference("astRefreshTime")); 

	protected static final String MEMBER_POSITIONS = "com.daltelin.pdt.memberposition";

	private OEProblemMarkerUpdater markerUpdater;
	private IHyperlinkDetector[] hyperlinkDetectors;
	private int contextAssistTimeout;
	/**
	 * Holds the same store as the inherited fPreferenceStore, both set from the constructor
	 * argument.
	 */
	IPreferenceStore preferenceStore;
	private IOESourceEditorActionsDataProvider provider;

	public OEGenericSouceViewerConfiguration(IPreferenceStore preferenceStore)
	{
		super(preferenceStore);
		// The listener is on the plugin store, not the store passed in, and stays registered until
		// dispose.
		OEPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
		contextAssistTimeout = OEPreferences.getInt("assistanceTimeout");
		this.preferenceStore = preferenceStore;
	}

	public IPreferenceStore getPreferenceStore()
	{
		return preferenceStore;
	}

	public IReconciler getReconciler(ISourceViewer sourceViewer) 
	{
		return null;
	}

	public int getASTActivationDelay()
	{
		return AST_ACTIVATION_DELAY;
	}
	/**
	 * Set presentation reconciler for difference viewer.
	 *
	 * @param sourceViewer
	 *            for which this configuration is applied.
	 * @return presentation reconciler
	 */
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
		PresentationReconciler reconciler = new PresentationReconciler();


		// Taken from the protected getContext, which a subclass can override to give the scanner a
		// different context.
		IABLContext context = getContext();
		SharedTextColors colorManager = OEPlugin.getDefault().getSharedTextColors();

		// The one instance acts as both damager and repairer for the default partition, whose text
		// is split into tokens by the code scanner.
		DefaultDamagerRepairer dr = new DefaultDamagerRepairer(new ABLCodeScanner(context));
		reconciler.setDamager(dr, "__dftl_partition_content_type");
		reconciler.setRepairer(dr, "__dftl_partition_content_type");

		TextAttribute comment = colorManager.createTextAtt("commentColor");
		// Comment, preprocessor, literal and include partitions are each painted in one colour
		// from the shared colour preferences, with a new repairer per type.
		NonRuleBasedDamagerRepairer ndr = new NonRuleBasedDamagerRepairer(comment);
		reconciler.setDamager(ndr, "__progress_comment");
		reconciler.setRepairer(ndr, "__progress_comment");

		TextAttribute preprocess = colorManager.createTextAtt("preprocessorColor");
		ndr = new NonRuleBasedDamagerRepairer(preprocess);
		reconciler.setDamager(ndr, "__progress_preprocessor");
		reconciler.setRepairer(ndr, "__progress_preprocessor");

		TextAttribute literal = colorManager.createTextAtt("literalColor");
		ndr = new NonRuleBasedDamagerRepairer(literal);
		reconciler.setDamager(ndr, "__progress_literal");
		reconciler.setRepairer(ndr, "__progress_literal");

		TextAttribute include = colorManager.createTextAtt("includeColor");
		ndr = new NonRuleBasedDamagerRepairer(include);
		reconciler.setDamager(ndr, "__progress_include");
		reconciler.setRepairer(ndr, "__progress_include");

		return reconciler;
	}

	/**
	 * @return the parsing context used for highlighting
	 */
	protected IABLContext getContext() {
		// Returns a new project-free context on each call, so each reconciler built gets its own
		// word store.
		return new ABLContext();
	}

	/**
	 * Automatically invoked to configure document partitioning
	 */
	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer)
	{
		// The repairers and content types above only take effect for partitions computed under
		// this name.
		return "__dftl_partitioning";
	}
	/**
	 * Automatically invoked and returns the list of content types which have a partitioning
	 */
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer)
	{
		// Lists the five partition types registered in getPresentationReconciler; a name changed
		// in one place must change in the other.
		return new String[] {
				"__dftl_partition_content_type",
				"__progress_comment",
				"__progress_include",
				"__progress_literal",
				"__progress_preprocessor"};
	}

	/**
	 * Sets the information control creator for providing AST tree hovering
	 */
	public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) 
	{
		return new IInformationControlCreator() {
			public IInformationControl createInformationControl(Shell parent) {
				DefaultInformationControl  defaultInformationControl = new DefaultInformationControl(parent,new HTMLTextPresenter());
				defaultInformationControl.setSizeConstraints(80, 80);
				return defaultInformationControl;
			}
		};
	}

	/**
	 * Inserts line breaks into hover text without styling it and ignores the display, presentation
	 * and size arguments. The variable start marks the last line break or forced break, and space
	 * marks the last space seen since then. When a space is more than 80 characters past start and
	 * an earlier space is known, that earlier space becomes a newline. With spaces at 78 and 85 on
	 * the first line, 78 is remembered; at 85 (86 past start -1) position 78 becomes a newline and
	 * start moves to 85.
	 */
	private static final DefaultInformationControl.IInformationPresenter PRESENTER = new DefaultInformationControl.IInformationPresenter() {
		public String updatePresentation(Display display, String infoText,
				TextPresentation presentation, int maxWidth, int maxHeight) 
		{
			int start = -1;
			int space = -1;

			char[] infoChar = infoText.toCharArray();

			for (int i = 0; i < infoChar.length; i++) {
				switch (infoChar[i]) {
				case '\n':
					start = i;
					break;
				case ' ':
					if (i-start>80 && space>-1) {
						infoChar[space] = '\n';
						space = -1;
						start = i;
					} else {
						space = i;
					}
				}
			}

			return new String(infoChar);
		}
	};

	/**
	 * Only detectors that are OEHyperlinkDetector instances are disposed; the marker updater is
	 * nulled so a second dispose skips it.
	 */
	public void dispose()
	{
		if(markerUpdater != null)  {
			markerUpdater.dispose();
			markerUpdater = null;
		}
		if (hyperlinkDetectors!=null)
			for (IHyperlinkDetector hyperlinkDetector : hyperlinkDetectors)
			if (hyperlinkDetector != null && hyperlinkDetector instanceof OEHyperlinkDetector)
				((OEHyperlinkDetector)hyperlinkDetector).dispose();
		
		OEPlugin.getDefault().getPreferenceStore().removePropertyChangeListener(this);
	}

	/**
	 * Sets the problem marker updater.
	 * @param markerUpdater
	 */
	public void setProblemMarkerUpdater(OEProblemMarkerUpdater markerUpdater) {
		// The previous updater is disposed before replacement, so this configuration owns
		// whichever updater it holds.
		if (this.markerUpdater!=null)
			this.markerUpdater.dispose();
		this.markerUpdater = markerUpdater;
	}

	public int getContextAssistTimeout() {
		return contextAssistTimeout;
	}

	public OEProblemMarkerUpdater getProblemMarkerUpdater() {
		return markerUpdater;
	}

	/**
	 * Returns the hyperlink detectors which will be used to detect
	 * hyperlinks in a text editor widget.
	 * 
	 * @param sourceViewer the source viewer to be configured by this configuration
	 * @return an array of hyperlink detectors, or <code>null</code> if hyperlink support
	 * should be disabled
	 * 
	 * @see ISourceViewer
	 */
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer) {

		if (sourceViewer==null || fPreferenceStore==null) return super.getHyperlinkDetectors(sourceViewer);

		if (!fPreferenceStore.getBoolean("hyperlinksEnabled")) {
			return null;
		}

		OEHyperlinkDetector hyperlinkDetector = new OEHyperlinkDetector();
		// Only the array from the latest call is kept, and dispose reaches just those detectors.
		hyperlinkDetectors = new IHyperlinkDetector[] {hyperlinkDetector};
		return hyperlinkDetectors;
	}

	/*
	 * @see IPropertyChangeListener#propertyChange(PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent event) 
	{
		// Only bracketMatching and assistanceTimeout are handled; other properties are ignored.
		String property = event.getProperty();

		if (property.equals("bracketMatching")) 
		{
			// A String value is parsed, so any text other than "true" (ignoring case) reads as
			// false; a Boolean is unboxed.
			boolean value = event.getNewValue() instanceof String ? Boolean.valueOf((String)event.getNewValue()).booleanValue() : ((Boolean)event.getNewValue()).booleanValue();
			fPreferenceStore.setValue("bracketMatching", value);
		} 
		else if ("assistanceTimeout".equals(property))
		{
			// An imported preference arrives as a String, a value set in the store as an Integer.
			Object value = event.getNewValue();
			// A non-numeric String throws NumberFormatException, leaving the old timeout in place.
			contextAssistTimeout = value instanceof String ? Integer.parseInt((String) value) : (Integer) value;
		}
	}

	public IOESourceEditorActionsDataProvider getEditorProvider() 
	{
		// Null until setEditorProvider runs; ABLMergeSourceViewerConfiguration reads it in its
		// constructor.
		return provider;
	}
	
	public void setEditorProvider(IOESourceEditorActionsDataProvider provider)
	{
		this.provider = provider;
	}
}
