/*
 * The parts of a compilation unit that concern the sections of generated UI-builder files: the
 * analyze-suspend blocks and the ranges a user may edit.
 */
package com.daltelin.pdt.core.ast.internal;

import com.daltelin.pdt.core.ast.AnalyzeBlock;

import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;

/**
 * Analyze block information of a compilation unit.
 */
public interface ICompilationUnitExt
{
	/** @return the analyze-suspend blocks of the source */
	AnalyzeBlock[] getAllAnalyzeBlock();

	/** @return whether the offset lies in a range a user may edit */
	boolean isInsideABEditableBlock(int editOffset);

	List<Position> getAppbuilderEditablePositions();

	/** Sets the analyze blocks and derives the editable ranges of the document from them */
	void setAnalyzeBlocks(AnalyzeBlock[] analyzeBlocks, IDocument doc);
}
