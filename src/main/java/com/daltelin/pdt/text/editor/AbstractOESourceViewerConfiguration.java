/*
 * Base for this plugin's source viewer configurations: it passes the preference store to the
 * standard text configuration and declares the hooks each subclass must supply, covering the
 * actions data provider, content-assist timeout, open-declaration processing, keyword casing,
 * problem marker updating and class checks.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.decorator.OEProblemMarkerUpdater;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;

public abstract class AbstractOESourceViewerConfiguration extends
		TextSourceViewerConfiguration {
	
	/**
	 * Identifier for member positions, shared with subclasses.
	 */
	protected static final String MEMBER_POSITIONS = "com.daltelin.pdt.memberposition"; //$NON-NLS-1$

	public AbstractOESourceViewerConfiguration(IPreferenceStore preferenceStore) {
		super(preferenceStore);
	}

	public abstract IOESourceEditorActionsDataProvider getEditor();

	public abstract int getContextAssistTimeout();
	
	public abstract Object getFile();
	
	public abstract IOpenDeclarationProcessor getOpenDeclarationProcessor(ISourceViewer sourceViewer);

	public abstract AppbuilderEditorSupport getAppbuilderSupport();

	public abstract OEKeywordCaseModifier getKeywordCaseModifier();

	public abstract void dispose();

	public abstract void setProblemMarkerUpdater(OEProblemMarkerUpdater markerUpdater);
	
	public abstract OEProblemMarkerUpdater getProblemMarkerUpdater();

	public abstract boolean isClass();

	public abstract boolean isClassFile();

}
