/*
 * Connects an ABL document to the plug-in's shared ABL partition scanner under the partitioning
 * "__abl_partitioning", which the colouring, auto-edit and content-assist code query.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.editor.rules.ABLPartitionScanner;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentPartitioner;
import org.eclipse.jface.text.rules.FastPartitioner;

/**
 * Document setup participant for ABL documents.
 */
public class OEDocumentSetupParticipant implements IDocumentSetupParticipant
{
	/**
	 * Installs a new ABL partitioner on the document.
	 */
	public void setup(IDocument document)
	{
		if (document instanceof IDocumentExtension3)
		{
			IDocumentPartitioner partitioner = new FastPartitioner(OEPlugin.getDefault()
					.getABLPartitionScanner(), ABLPartitionScanner.ABL_PARTITION_TYPES);
			partitioner.connect(document);
			((IDocumentExtension3) document).setDocumentPartitioner("__abl_partitioning", partitioner);
		}
	}
}
