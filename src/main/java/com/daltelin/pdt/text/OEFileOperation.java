/*
 * Wraps the platform's text file buffer manager in one lazily created shared instance, turning a
 * path into a connected buffer or document and applying TextEdit changes to it. A write looks up
 * the document, optionally wraps the edit in a sequential rewrite session, applies it, optionally
 * commits the buffer to disk and then optionally disconnects. The buffer manager is the only
 * shared state: each lookup connects the path again, and disconnect releases one such connection.
 * Failures come back as null or false rather than as exceptions.
 */
package com.daltelin.pdt.text;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension4;
import org.eclipse.text.edits.MalformedTreeException;
import org.eclipse.text.edits.TextEdit;

/**
 * @see DocumentRewriteSession
 * 
 */
public class OEFileOperation {

	/**
	 * Created on first request under the class lock and kept from then on.
	 */
	private static OEFileOperation fileOperation = null;

	/**
	 * Obtained once from FileBuffers when the single instance is built.
	 */
	private ITextFileBufferManager textFileBufferManager = null;

	/**
	 * Private Constructor Prevent from creating an instance of this class
	 */
	private OEFileOperation() {
		super();
		textFileBufferManager = FileBuffers.getTextFileBufferManager();
	}

	/**
	 * Gets the instance of this class. This class is declared as a singleton
	 * class.
	 * 
	 * @return instance of this class.
	 */
	public static synchronized OEFileOperation getFileOperation() {
		// Because the method is synchronized, two threads cannot each create an instance.
		if (fileOperation == null) {
			fileOperation = new OEFileOperation();
		}

		return fileOperation;
	}

	public IDocument getDocument(IPath filePath) {
		// A null path or a failed connection gives null.
		if (filePath != null) {
			ITextFileBuffer textFileBuffer = getTextFileBuffer(filePath);
			if (textFileBuffer != null) {
				return textFileBuffer.getDocument();
			}
		}
		return null;

	}

	/**
	 * Connects to the file and returns its text file buffer, or null if the
	 * connection fails.
	 */
	public ITextFileBuffer getTextFileBuffer(IPath filePath) {
		if (filePath != null) {
			try {
				// The manager hands out a buffer only after a connect; connections are counted, so
				// the buffer stays available until as many disconnect calls follow.
				textFileBufferManager.connect(filePath,
						new NullProgressMonitor());
			} catch (CoreException e) {
				// A CoreException while connecting becomes null instead of propagating.
				return null;
			}
			return textFileBufferManager.getTextFileBuffer(filePath);
		}
		return null;
	}

	/**
	 * This method will create all the changes in the disconnected document,
	 * like a rough document. The changes will be committed into the real file
	 * when the commit flag is enabled otherwise the changes will be in the
	 * buffer.
	 * 
	 * @param filePath
	 *            The IPath of the file where the changes are applied
	 * @param changes
	 *            TextEdit object that containing all the changes to be applied
	 * @param commit
	 *            if set indicates that the changes shall be committed to the
	 *            underlying resource
	 * @param transaction
	 *            The changes are applied in a complex transaction (best for
	 *            multiple changes)
	 * @param disconnect
	 *            if true will automatic disconnect the document on complete
	 * @return true if the changes are applied otherwise false.
	 */
	public boolean writeTheContent(IPath filePath, TextEdit changes,
			boolean commit, boolean transaction, boolean disconnect) {
		// Connecting here yields the document; a null result makes the overload below return false
		// without touching anything.
		IDocument document = getDocument(filePath);
		return writeTheContent(document, filePath, changes, commit,
				transaction, disconnect);
	}

	/**
	 * This method will create all the changes in the disconnected document,
	 * like a rough document. The changes will be committed into the real file
	 * when the commit flag is enabled otherwise the changes will be in the
	 * buffer.
	 * 
	 * @param document
	 *            The IDocument where the changes are applied
	 * @param filePath
	 *            The IPath of the file where the changes are applied
	 * @param changes
	 *            TextEdit object that containing all the changes to be applied
	 * @param commit
	 *            if set indicates that the changes shall be committed to the
	 *            underlying resource
	 * @param transaction
	 *            The changes are applied in a complex transaction (best for
	 *            multiple changes)
	 * @param disconnect
	 *            if true will automatic disconnect the document on complete
	 * @return true if the changes are applied otherwise false.
	 */
	public boolean writeTheContent(IDocument document, IPath filePath, TextEdit changes, 
			boolean commit, boolean transaction, boolean disconnect) {
		// A null document or null changes gives false with nothing applied.
		if (document != null && changes != null) {
			try {
				DocumentRewriteSession session = null;
				// For a transaction the rewrite session brackets only the apply step; a document
				// without the extension gets a null session and the edit is applied plainly.
				if (transaction) {
					session = this.startDocumentSession(document);
				}
				// MalformedTreeException or BadLocationException from applying edits that do not
				// fit the document both map to false below.
				try {
					changes.apply(document);
				} finally {
					if (transaction) {
						this.stopDocumentSession(document, session);
					}
				}
				// Committing looks up the buffer for the path again and saves it, overwriting the
				// file.
				if (commit) {
					// Committing the changes
					ITextFileBuffer buffer = getTextFileBuffer(filePath);
					try {
						buffer.commit(new NullProgressMonitor(), true);
					} finally {
						if (buffer != null) {
							disconnect(filePath);
						}
					}
				}
			} catch (MalformedTreeException e) {
				return false;
			} catch (BadLocationException e) {
				return false;
			} catch (CoreException e) {
				return false;
			} finally {
				// Disconnects only when both flags are set, even after a failure; with commit
				// false the edited buffer stays connected and the change is kept in memory.
				if (disconnect && commit) {
					disconnect(filePath);
				}
			}
			// True means the edit was applied and, if requested, committed.
			return true;
		}
		return false;
	}

	private DocumentRewriteSession startDocumentSession(IDocument document) {
		// Only documents with the rewrite-session extension get a SEQUENTIAL session; others get
		// null.
		if (document instanceof IDocumentExtension4) {
			IDocumentExtension4 extension4 = (IDocumentExtension4) document;
			return extension4.startRewriteSession(DocumentRewriteSessionType.SEQUENTIAL);
		} else {
			return null;
		}
	}

	private void stopDocumentSession(IDocument document,
			DocumentRewriteSession session) {
		// A null session, from a document without the extension, means there is nothing to stop.
		if (document instanceof IDocumentExtension4 && session != null) {
			IDocumentExtension4 extension4 = (IDocumentExtension4) document;
			extension4.stopRewriteSession(session);
		}
	}

	/**
	 * Disconnects the text file buffer from the path
	 */
	public boolean disconnect(IPath filePath) {
		try {
			// Releases one connection made by getTextFileBuffer; a CoreException gives false.
			textFileBufferManager.disconnect(filePath, new NullProgressMonitor());
			return true;
		} catch (CoreException e) {
			return false;
		}
	}
}
