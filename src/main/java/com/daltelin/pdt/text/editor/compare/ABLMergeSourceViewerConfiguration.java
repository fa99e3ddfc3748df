/*
 * Adapts a generic compare-view configuration to the editor configuration type by forwarding
 * reconciling, highlighting, partitioning, content assist, hover, hyperlink, marker and
 * preference-change calls to the wrapped instance. The base class is built from the delegate's
 * preference store and editor provider, so the delegate must have its provider set before being
 * wrapped. Open declaration is the one feature answered locally, with null.
 */
package com.daltelin.pdt.text.editor.compare;

import com.daltelin.pdt.text.decorator.OEProblemMarkerUpdater;
import com.daltelin.pdt.text.editor.IOpenDeclarationProcessor;
import com.daltelin.pdt.text.editor.OESourceViewerConfiguration;

import org.eclipse.jface.text.IInformationControlCreator;
import org.eclipse.jface.text.contentassist.IContentAssistant;
import org.eclipse.jface.text.hyperlink.IHyperlinkDetector;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.reconciler.IReconciler;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.util.PropertyChangeEvent;

public class ABLMergeSourceViewerConfiguration extends OESourceViewerConfiguration {

	private OEGenericSouceViewerConfiguration configDelegate;

	public ABLMergeSourceViewerConfiguration(OEGenericSouceViewerConfiguration configDelegate) {
		// The delegate is dereferenced before any field is set, so a null delegate fails with a
		// NullPointerException here.
		super(configDelegate.getPreferenceStore(), configDelegate.getEditorProvider());
		this.configDelegate = configDelegate;
	}

	public OEGenericSouceViewerConfiguration getSourceViewerConfiguration()
	{
		return configDelegate;
	}
	
	@Override
	public int getASTActivationDelay() 
	{
		return configDelegate.getASTActivationDelay();
	}

	@Override
	public IReconciler getReconciler(ISourceViewer sourceViewer) 
	{
		// The delegate returns null, so the merge viewer gets no reconciler.
		return configDelegate.getReconciler(sourceViewer);
	}

	/**
	 * Set presentation reconciler for difference viewer.
	 *
	 * @param sourceViewer
	 *            for which this configuration is applied.
	 * @return presentation reconciler
	 */
	@Override
	public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) 
	{
		// Highlighting in merge panes therefore uses the delegate's project-free ABLContext unless
		// the delegate is a subclass overriding getContext.
		return configDelegate.getPresentationReconciler(sourceViewer);
	}

	@Override
	public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) 
	{
		return configDelegate.getConfiguredDocumentPartitioning(sourceViewer);
	}

	@Override
	public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) 
	{
		return configDelegate.getConfiguredContentTypes(sourceViewer);
	}

	
	@Override
	public IInformationControlCreator getInformationControlCreator(ISourceViewer sourceViewer) 
	{
		return configDelegate.getInformationControlCreator(sourceViewer);
	}
	
	@Override
	public IContentAssistant getContentAssistant(ISourceViewer sourceViewer)
	{
		return configDelegate.getContentAssistant(sourceViewer);
	}
	
	public OEProblemMarkerUpdater getProblemMarkerUpdater()
	{
		return configDelegate.getProblemMarkerUpdater();
	}
	
	public IHyperlinkDetector[] getHyperlinkDetectors(ISourceViewer sourceViewer)
	{
		return configDelegate.getHyperlinkDetectors(sourceViewer);
	}
	
	public void propertyChange(PropertyChangeEvent event)
	{
		// Forwarding lets the delegate update its bracket-matching preference and assist timeout
		// from events delivered to this wrapper.
		configDelegate.propertyChange(event);
	}

	@Override
	public IOpenDeclarationProcessor getOpenDeclarationProcessor(ISourceViewer sourceViewer) 
	{
		return null;
	}
}
