/*
 * Builds content-assist proposals for database schema items (schemas, tables, fields and indexes)
 * held in the inherited hit. The formatDataword flag, set through setFormatDataWord, decides how
 * text is produced. When it is on, text comes from the OEWord data-word formatter bound to
 * avmOwner. When it is off, the bare field, table or index name is used. toString,
 * getReplacementString, getAdditionalProposalInfo and isValidPrefix all consult this flag. A
 * replaced span that starts with a preprocessor reference such as {&x}.cu keeps its text up to the
 * last dot, and only the part after that dot is swapped.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.core.runtime.IDatabaseData;
import com.daltelin.core.runtime.IDatabaseField;
import com.daltelin.core.runtime.IDatabaseIndex;
import com.daltelin.core.runtime.IDatabaseSchema;
import com.daltelin.core.runtime.IDatabaseTable;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.connection.DatabaseFieldKeyword;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.help.OEWord;
import com.daltelin.pdt.text.preferences.OEPreferences;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Image;

public class DatawordCompletionProposal extends CompletionProposal {

	private IAVMOwner avmOwner;
	private boolean formatDataword = true;

	/**
	 * Stores the project as the AVM owner, which the assignment shows is an IAVMOwner; later
	 * OEWord lookups are built from it.
	 */
	public DatawordCompletionProposal(int replacementOffset, int length, Object hit, OEProject oeproject) {
		super(replacementOffset, length, hit);
		this.avmOwner = oeproject;
	}

	public DatawordCompletionProposal(int replacementOffset, int length, Object hit, IAVMOwner avmOwner) {
		super(replacementOffset, length, hit);
		this.avmOwner = avmOwner;
	}

	public String toString() {
		// With formatting off, a DatabaseFieldKeyword hit is shown by its bare name from getField;
		// every other case uses the hit's own toString.
		if (!formatDataword && (hit instanceof DatabaseFieldKeyword)) {
			return ((((IDatabaseField) hit)).getField());
		} else {
			return hit.toString();
		}
	}

	public String getDisplayString() {
		return toString();
	}

	protected String getReplacementString(IDocument document) {
		String orig = null;
		try {
			// A bad offset or length leaves orig empty, so the preprocessor branch below is
			// skipped and the formatter receives an empty original.
			orig = document.get(replacementOffset, replacementLength);
		} catch (BadLocationException e) {
			orig = "";
		}
		// Example: orig {&db}.cu has its last dot at 5, giving prefix {&db}., so a field hit named
		// custnum yields {&db}.custnum. A hit of any other kind falls through to the rules below.
		if (orig.startsWith("{&") && orig.contains("}") && orig.contains(".")) {
			int lastDotIndex = orig.lastIndexOf(".");
			String prefix = orig.substring(0, lastDotIndex + 1);

			if (hit instanceof IDatabaseField) {
				IDatabaseField field = (IDatabaseField) hit;
				return prefix + field.getField();
			} else if (hit instanceof IDatabaseIndex) {
				return prefix + ((IDatabaseIndex) hit).getIndex();
			} else if (hit instanceof IDatabaseTable) {
				return prefix + ((IDatabaseTable) hit).getTable();
			}
		}
		if (!formatDataword) {
			if (hit instanceof IDatabaseField) {
				IDatabaseField field = (IDatabaseField) hit;
				return field.getField();
			} else if (hit instanceof IDatabaseTable) {
				IDatabaseTable table = (IDatabaseTable) hit;
				return table.getTable();
			} else if (hit instanceof IDatabaseIndex) {
				return ((IDatabaseIndex) hit).getIndex();
			}
		}
		// The formatter decides the text from the hit and the text being replaced; a new OEWord is
		// built on every call.
		return new OEWord(avmOwner).getDataWord().formatDataword(hit, orig, true);
	}

	public String getAdditionalProposalInfo() {
		// Without an AVM owner no description lookup is possible.
		if (avmOwner == null) {
			return null;
		}

		if (OEPreferences.getBoolean("databaseDescriptions")) {
			OEWord oeword = new OEWord(avmOwner);
			// The second argument tells the lookup whether the hit is an index.
			String description = oeword.getDataWord().getDataWordDescription((IDatabaseData) hit,
					hit instanceof IDatabaseIndex);

			if (description != null && !formatDataword && hit instanceof IDatabaseField) {
				IDatabaseField field = (IDatabaseField) hit;
				// With formatting off, a field description is cut so it begins at the bare field
				// name: the field's toString is found first, then getField is searched from there.
				// Example: if toString gives customer.custnum at 6 in "Table customer.custnum
				// ...", custnum is found at 15 and the result starts "custnum ...". A match at
				// position 0 leaves the text whole.
				int tableIndex = description.indexOf(field.toString());
				if (tableIndex > 0) {
					int fieldIndex = description.indexOf(field.getField(), tableIndex);
					if (fieldIndex > 0) {
						description = description.substring(fieldIndex);
					}
				}
			}
			return description;
		}
		return null;
	}

	public Image getImage() {
		// Schema is tested first, so a hit matching several of these interfaces gets the first
		// image in this order; any other hit uses the base image.
		if (hit instanceof IDatabaseSchema) {
			return SharedImages.IMAGE_DB;
		} else if (hit instanceof IDatabaseTable) {
			return SharedImages.IMAGE_TABLE;
		} else if (hit instanceof IDatabaseField) {
			return SharedImages.IMAGE_FIELD;
		} else if (hit instanceof IDatabaseIndex) {
			return SharedImages.IMAGE_INDEX;
		}
		return super.getImage(); 
	}

	public void setFormatDataWord(boolean value) {
		formatDataword = value;
	}

	public int getPriority() {
		return CompletionProposalComparator.getDWPriority();
	}

	protected boolean isValidPrefix(String prefix, IDocument document) {
		// If the shown text has a dot that is not its last character and the typed prefix has no
		// dot, the prefix is also matched against the part after the last dot; for example, prefix
		// cust is tested against custnum in customer.custnum. If that fails, the base rule
		// decides.
		String str = this.toString();
		int lastIndexOf = str.lastIndexOf(".");
		if (lastIndexOf != -1) {
			if (lastIndexOf < str.length() - 1) {
				int prefixDotIndex = prefix.lastIndexOf(".");
				if (prefixDotIndex == -1) {
					boolean validPrefix = isPrefix(prefix, str.substring(lastIndexOf + 1));
					if (validPrefix) {
						return validPrefix;
					}
				}
			}
		}
		return super.isValidPrefix(prefix, document);
	}

}
