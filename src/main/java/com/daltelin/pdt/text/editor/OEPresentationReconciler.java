/*
 * The presentation reconciler of the ABL editor; the source viewer configuration registers one
 * damager and repairer per ABL partition type on it.
 */
package com.daltelin.pdt.text.editor;

import org.eclipse.jface.text.presentation.PresentationReconciler;

/**
 * Presentation reconciler for ABL documents.
 */
public class OEPresentationReconciler extends PresentationReconciler
{
}
