package org.galletro.abl.editor.contentassist;

/**
 * A completion proposal handed to the language server.
 */
public interface ICompletionProposal extends org.eclipse.jface.text.contentassist.ICompletionProposal {
}
