/*
 * Computes completion proposals for a file path and offset, reading the file from disk into a new
 * Document on each request. A filtered request returns only the ABLContentAssistComputer results.
 * A full request also runs ContentAssistComputer with that computer's context, merges both lists,
 * drops old templates whose text repeats a new template, and re-sorts the result with
 * CompletionProposalComparator. The ablComputer field is created lazily and then reused, and the
 * full-list path depends on computeNewProposals having created it first.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.text.editor.templates.OETemplateProposal;

import java.util.HashSet;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

public class ContentAssistAPI {
  private ABLContentAssistComputer ablComputer;

  public ICompletionProposal[] computeCompletionProposals(String filePath, int offset,
      ContentAssistType type) {
    IDocument document = getDocument(filePath);

    //if the document is empty, return early.
    ICompletionProposal[] proposals = ContentAssistUtil.NO_PROPOSALS;
    // An empty file, or an offset just after a separator, gives the shared empty array without
    // running any computer.
    if (document.getLength() == 0)
      return proposals;

    //if we detect the last character was a statement separator, then skip content assist
    if (isSeparatedDelimiter(document, offset))
      return proposals;

    // Any other type, including null, also falls through to the empty array.
    if (ContentAssistType.FULLLIST.equals(type)) {
      proposals = computeFullList(document, filePath, offset);
    } else if (ContentAssistType.FILTEREDLIST.equals(type)) {
      proposals = computeNewProposals(document, filePath, offset);
    }
    return proposals;
  }

  /**
   * True when the character before the offset is ':' or '.' and the character before that is
   * whitespace; for "a ." at offset 3 this holds. At offset 1 the default blank counts as
   * whitespace, and at offset 0 getChar throws and the method returns false.
   */
  private boolean isSeparatedDelimiter(IDocument document, int offset) {
    try {
      char lastChar = document.getChar(offset - 1);
      char charFartherThanLast = ' ';
      if (document.getLength() > 1 && offset > 1)
        charFartherThanLast = document.getChar(offset - 2);

      if ((lastChar == ':' || lastChar == '.') && Character.isWhitespace(charFartherThanLast))
        return true;
    } catch (BadLocationException e) {}
    return false;
  }

  private ICompletionProposal[] computeNewProposals(IDocument doc, String filePath, int offset) {
    ICompletionProposal[] proposals = ContentAssistUtil.NO_PROPOSALS;
    if (doc != null) {
      ablComputer = createContentAssistComputer();
      proposals = ablComputer.computeCompletionProposals(null, filePath, offset);
    }
    return proposals;
  }
  
  private ICompletionProposal[] computeFullList(IDocument doc, String filePath, int offset) {
    // New proposals must be computed first, because that step creates ablComputer, which the old
    // computer and the comparator both need.
    ICompletionProposal[] newProposals = computeNewProposals(doc, filePath, offset);
    ICompletionProposal[] oldProposals = computeOldProposals(doc, filePath, offset);
    
    CompletionProposalComparator comparator = new CompletionProposalComparator(ablComputer.getContext());
    // This first set uses the proposals' natural ordering, so entries that compare equal are
    // collapsed before sorting.
    Set<ICompletionProposal> proposals = new TreeSet<ICompletionProposal>();
    Set<String> uniqueNames = new HashSet<String>();

    for (ICompletionProposal proposal : newProposals) {
      // Template text from the new list is recorded so that same-named templates from the old list
      // are skipped.
      if (proposal instanceof OETemplateProposal) {
        uniqueNames.add(proposal.toString());
      }
      proposals.add(proposal);
    }
    for (ICompletionProposal proposal : oldProposals) {
      if (!(proposal instanceof OETemplateProposal) || !uniqueNames.contains(proposal.toString())) {
        proposals.add(proposal);
      }
    }

    // Re-sorts by priority; any pair the comparator reports as 0 keeps only one entry.
    TreeSet<ICompletionProposal> sortedProposals = new TreeSet<ICompletionProposal>(comparator);
    sortedProposals.addAll(proposals);
    return sortedProposals.toArray(new ICompletionProposal[sortedProposals.size()]);
  }
  
  private ICompletionProposal[] computeOldProposals(IDocument doc, String filePath, int offset) {
    ICompletionProposal[] proposals = ContentAssistUtil.NO_PROPOSALS;
    if(doc != null){
      ContentAssistComputer computer = new ContentAssistComputer(filePath, ablComputer.getContext());
      proposals = computer.computeCompletionProposals(null, doc, offset);
    }
    return proposals;
  }

  private ABLContentAssistComputer createContentAssistComputer() {
    if (ablComputer == null) {
      ablComputer = new ABLContentAssistComputer();
    }
    return ablComputer;
  }

  private IDocument getDocument(String filePath) {
    return new Document(ContentAssistUtil.getFileContent(filePath));
  }
}
