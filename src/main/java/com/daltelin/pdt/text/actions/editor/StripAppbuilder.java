/*
 * An editor action that deletes tool-generated preprocessor lines and marker comments from the
 * current document. strip scans the whole text with four regular expressions and keeps a match
 * only if its start lies in a partition of the expected content type. Kept matches become
 * empty-text replace records in the inherited replacements list. performReplace sorts them by
 * descending offset and applies them inside a sequential rewrite session, so deletions near the
 * end do not shift the offsets of earlier ones. The action is always disabled on Linux.
 */
package com.daltelin.pdt.text.actions.editor;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.platform.PlatformUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPartitioningException;
import org.eclipse.jface.text.DocumentRewriteSession;
import org.eclipse.jface.text.DocumentRewriteSessionType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension2;
import org.eclipse.jface.text.IDocumentExtension3;
import org.eclipse.jface.text.IDocumentExtension4;

public class StripAppbuilder extends InsertIntoEditorAction {

    public StripAppbuilder(ResourceBundle bundle, String prefix,
            IOESourceEditorActionsDataProvider editor) {
                super(bundle, prefix, editor);
    }

    @Override
    protected void doActualWork() {
        IDocument doc = getDocument();
        final String text = doc.get();
        strip(text);
    }

    private void strip(String text) {
        // Resets the inherited list each run so deletions from an earlier run are not applied
        // again.
        replacements = new ArrayList();

        // Each pattern matches from its marker to the end of the line, or to the first closing
        // comment delimiter. It is paired with the partition type its start must have, which keeps
        // matches inside strings or ordinary code.
        addReplaces("&ANALYZE-([^\\\n]*)\\\n", text, replacements, "__progress_preprocessor");
        addReplaces("\\/\\* _UIB-([^\\\n]*)\\\n", text, replacements, "__progress_comment");
        addReplaces("\\/\\* Settings for THIS([^\\*]*)\\*\\/", text, replacements, "__progress_comment");
        addReplaces("\\/\\*(.*)\\(used by the UIB\\)([^\\*]*)\\*\\/", text, replacements, "__progress_comment");

        performReplace();
    }

    private void addReplaces(String matchString, String text,
            List replaces, String contentType) {
                Pattern messagePattern = Pattern.compile(matchString);
                Matcher matcher = messagePattern.matcher(text);
                while (matcher.find()) {
                    int start = matcher.start();
                    // Documents without partitioning support get no records, so the action then
                    // changes nothing.
                    if (getDocument() instanceof IDocumentExtension3) {
                        IDocumentExtension3 doc3 = (IDocumentExtension3)getDocument();
                        try {
                            String type = doc3.getPartition(
                                    "__abl_partitioning", start, false).getType();
                            if (contentType.equals(type))
                            {
                                int end = matcher.end();
                                // A deletion: empty replacement text over the full match length.
                                replace r = new replace(start, end - start, "");
                                replaces.add(r);
                            }
                        } catch (BadLocationException e) {
                        } catch (BadPartitioningException e) {
                        }
                    }
                }
	}

	public final void update() {
		// On Linux the action is always disabled; elsewhere the inherited enablement logic
		// decides.
		if (!PlatformUtil.isLinuxPlatform())
			super.update();
		else
			setEnabled(false);
	}

	/**
	 * One pending edit. Sorting uses compareTo, which orders larger offsets first: offsets 10 and
	 * 50 sort as 50, then 10.
	 */
	class replace implements Comparable {
		int offset;
		int length;
		String text;

		replace(int offset, int length, String text) {
			this.offset = offset;
			this.length = length;
			this.text = text;
		}

		public int compareTo(Object o) {
			if (o instanceof replace) {
				replace other = (replace) o;
				if (other.offset > this.offset)
					return 1;
				else
					return -1;
			}
			return 0;
		}

		public int hashCode() {
			return offset;
		}
	}

	/**
	 * A sequential rewrite session lets the document batch the edits. It is null when unsupported,
	 * and endEdtitorSession accepts null.
	 */
	private DocumentRewriteSession startEditorSession()
	{
		IDocument doc = getDocument();
		if (doc instanceof IDocumentExtension4)
		{
			IDocumentExtension4 doc2 = (IDocumentExtension4)doc;
			DocumentRewriteSession session = doc2.startRewriteSession( DocumentRewriteSessionType.SEQUENTIAL);
			return session;
		}
		return null;
	}

	private void endEdtitorSession(DocumentRewriteSession session)
	{
		if (session == null) return;
		IDocument doc = getDocument();
		if (doc instanceof IDocumentExtension2)
		{
			IDocumentExtension4 doc2 = (IDocumentExtension4)doc;
			doc2.stopRewriteSession(session);
		}
	}

	protected void performReplace() {
		DocumentRewriteSession session = startEditorSession();
		Object[] replaceList = replacements.toArray();
		// The descending sort is what keeps each remaining offset valid after earlier deletions in
		// the loop.
		Arrays.sort(replaceList);
		int i = 0;
		IDocument doc = getDocument();
		for (i = 0; i < replaceList.length; i++) {
			try {
				replace r = (replace) replaceList[i];
				if (doc instanceof IDocumentExtension2) {
					IDocumentExtension4 doc2 = (IDocumentExtension4) doc;
					// Applies the edit with the inherited modTime as the document modification
					// stamp.
					doc2.replace(r.offset, r.length, r.text, modTime);
				}
			} catch (BadLocationException e) {
				// A failed edit is logged and the loop continues with the remaining records.
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			}
		}
		endEdtitorSession(session);
	}
}
