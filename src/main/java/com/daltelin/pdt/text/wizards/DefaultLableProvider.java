package com.daltelin.pdt.text.wizards;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label provider of the wizards' selection lists: shows each element by its text, without image.
 */
public class DefaultLableProvider extends LabelProvider
{
}
