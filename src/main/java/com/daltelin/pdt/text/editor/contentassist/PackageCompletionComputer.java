/*
 * Proposes package names and then type names for the word before the cursor, which may contain
 * double-quoted parts. computeProposals reads that word, strips its quotes and computes one
 * replacement range that every proposal uses. It proposes matching packages, then the types of the
 * package named before the last dot, or every type when the word is empty. getWordEnd stretches
 * the range over the rest of the word only in overwrite mode.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.IPackageInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.ast.analyze.ProposalCategory;

import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class PackageCompletionComputer implements IContentAssistComputer {

	public PackageCompletionComputer() {
	}
	
	/**
	 * A read error, a null word or a missing project returns 0 with nothing proposed; otherwise
	 * the returned count comes from the package loop alone and ignores type proposals.
	 */
	@Override
	public int computeProposals(ContentAssistContext context, ProposalCategory category) {
		int count = 0;
		IDocument doc = context.getDocument();
		
		int documentOffset = context.getDocumentOffset();
		String packageName = "";
		try {
			packageName = getWordWithQuotationMarks(doc, documentOffset);
		} catch (BadLocationException ble) {
			return 0;
		}
		if (packageName == null) return 0;
		if (context.getProject() == null) return 0;
		
		// The length is taken before quotes are removed, so the replacement also covers the quote
		// characters; '"com.ac' gives length 7 and a replaceStart of offset minus 7.
		int packLength = packageName.length();
				
		int replaceStart = documentOffset - packLength;

		packageName = packageName.replaceAll("\"","");
		packageName = packageName.replaceAll("'","");
		
		int end = getWordEnd(context, doc, documentOffset);
		// In insert mode end is the cursor, so replaceLen equals the typed length; in overwrite
		// mode it also spans the rest of the word to the right.
		int replaceLen = end - replaceStart;
		List<IPackageInfo> packages = null;
		if (packLength == 0) {
			packages = context.getProject().getCodeModel().getPackages();
		} else {
			packages = context.getProject().getCodeModel().findPackages(packageName);
		}
		for (IPackageInfo packageInfo : packages) {
			
			// At most 101 packages are proposed, and the counter also advances for entries skipped
			// below for blank names.
			if (count++ > 100) break;
			if (packageInfo.getName() == null) continue;
			if (packageInfo.getName().trim().length() == 0) continue;
			
			context.addProposal(new CodeProposal.Package(replaceStart, replaceLen, packageInfo, true));
		}
		
		// For 'com.acme.Wid' the package part is com.acme and the type prefix is WID; only the
		// first package whose name matches, ignoring case, is searched, and the break stops the
		// scan after it.
		if (packageName.length() > 0) {
			int lastDot = packageName.lastIndexOf('.');
			if (lastDot > -1) {
				String packName = packageName.substring(0, lastDot);
				String prefix = packageName.substring(lastDot + 1).toUpperCase();
				List<IPackageInfo> packs = context.getProject().getCodeModel().getPackages();
				for (IPackageInfo pack : packs) {
					if (packName.equalsIgnoreCase(pack.getName())) {
						for (ITypeInfo type : pack.getTypes()) {
							if (type.isBrowsable()) {
								if (type.getName().toUpperCase().startsWith(prefix)) {
									// Generic types are wrapped so the inserted text gets both an
									// opening and a closing quote.
									if (type.isGeneric()) {			
										CompletionProposal proposal = new CodeProposal.GenericType(replaceStart, replaceLen, type);
										QuotedCompletionProposal quotedCompletionProposal = new QuotedCompletionProposal(proposal);
										quotedCompletionProposal.setInsertCloseQuotes(true);
										quotedCompletionProposal.setInsertOpenQuotes(true);
										context.addProposal(quotedCompletionProposal);	
									} else {
										CompletionProposal proposal = new CodeProposal.Type(replaceStart, replaceLen, type);
										context.addProposal(proposal);	
									}
										
								}
								
							}
						}
						break;
					}
				}
			}
		} else {
			// Find all the types
			List<ITypeInfo> allTypes = context.getProject().getCodeModel().getAllTypes();

			if (allTypes != null) {
				for (ITypeInfo type : allTypes) {
						CompletionProposal proposal = new CodeProposal.Type(replaceStart, replaceLen, type);
						context.addProposal(proposal);	
				}	
			}
		}
			
		return count;

	}

	/**
	 * A '"' toggles a flag, and while the flag is set delimiters are skipped, so a closed pair of
	 * double quotes behind the cursor is read through; single quotes have no effect. With no
	 * delimiter, the word starts at the document start.
	 */
	protected String getWordWithQuotationMarks(IDocument document, int offset)
				throws BadLocationException {
			int index = offset - 1;
	
			boolean isQuotes = false;
			for (; index > 0; index--) {
				char c = document.getChar(index);
				if (c == '"') 
					isQuotes = !isQuotes;
				if (isQuotes) continue;
	
				if (Character.isWhitespace(c) || c == '(' || c == '[' || c == '{') {
					index++;				
					break;
				} 
			}
	
			if (offset - index >= 0 && index >=0)
				return document.get(index, offset - index);
			else
				return null;
		}
	/**
	 * Scans right from the cursor to the first whitespace or the document end and returns that
	 * position; a read error returns the last position reached.
	 */
	private int getWordEnd(ContentAssistContext context, IDocument document, int offset) {
	    if (!context.isOverWriteMode())
	        return offset;
	    int LEN = -1;
	    int end = offset - 1;
	    try {
	        LEN = document.getLength();
	        while (++end < LEN) {
	            char ch = document.getChar(end);
	            if (ch != '\n' && ch != '\r' && !Character.isWhitespace(ch))
	                continue;
	            break;
	        }
	        return end;
	    } catch (BadLocationException ble) {
	        return end;
	    }	
	}
	
}
