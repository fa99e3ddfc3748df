/*
 * Word lookup for the editor, tied to one project or AVM owner. It matches hints against database,
 * table and field names through an OEDataword, picks syntax colour tokens, and extracts the
 * statement under the cursor for help. searchDataWords splits a dotted hint into optional
 * database, table and field parts, and getDatabaseColorToken colours a word as data whenever that
 * search finds anything. getHelpToken scans the document around an offset and hands the collected
 * text to OEKeyword.get4GLStatement. Without a project or owner the dataword is null and every
 * database search returns an empty set.
 */
package com.daltelin.pdt.text.help;

import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.core.runtime.IDatabaseData;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.connection.DatabaseFieldKeyword;
import com.daltelin.pdt.text.OEDataword;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.editor.rules.SharedTextColors;

import java.util.Collections;
import java.util.Set;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IToken;

public class OEWord {


	/**
	 * Null when built from a null project or owner; the database search methods check this before
	 * use.
	 */
	private final OEDataword dataword;

	SharedTextColors sharedColors = OEPlugin.getDefault().getSharedTextColors();

	/**
	 * Only the IAVMOwner constructor sets this.
	 */
	private IAVMOwner avmOwner ;

	public static final int MINIMUM_HINT_LENGTH = 2;

	/**
	 * @param oeproject IOpenEdgeProject
	 * @deprecated Use OEWord (IAVMOwner)
	 */
	@Deprecated
	public OEWord(IOpenEdgeProject oeproject) {
		this.dataword = oeproject == null ? null : new OEDataword(oeproject) ;
	}

	public OEWord(IAVMOwner avmOwner) {
		this.avmOwner = avmOwner ;
		this.dataword = avmOwner == null ? null : new OEDataword(avmOwner) ;
	}

	/**
	 * Search database tables and field to find match to hint.
	 * An empty set will be returned if there is no match.
	 * Only used for datawords (db/table/field).
	 * @param hint the table/field name to search for
	 * @return datawords
	 */
	public Set<IDatabaseData> searchDataWords(String hint) {
		return searchDataWords(hint, true);
	}


	/**
	 * Search database tables and field to find match to hint.
	 * An empty set will be returned if there is no match.
	 * Only used for datawords (db/table/field).
	 * @param hint the table/field name to search for
	 * @param matchExactTable only find exact match on tables (false allows partial match)
	 * @return datawords
	 */
	public Set<IDatabaseData> searchDataWords(String hint, boolean matchExactTable) {

		if (dataword == null) {
			return Collections.emptySet();
		}

		String dbHint = null ;

		String dbName = null ;
		String tableName = null ;
		String fieldName = null ;

		String word = "";

		String[] split ;

		//The appended space keeps a trailing dot as an extra, blank element
		if (hint.indexOf('.') != -1 )
			split = (hint+" ").split("\\.") ;
		else {
			split = new String[1] ;
			split[0] = hint ;
		}

		boolean exactMatch = false;

		if (split.length > 0) {
			dbHint = split[0];
		}

		// If the first part is a database prefix the layout is db.table.field, otherwise
		// table.field; more parts than the layout plus one trailing blank give an empty set.
		if (dataword.isDbPrefix(dbHint)) {

			if (split.length > 4) {
				return Collections.emptySet();
			}

			//it's a match, but db could be aliased...
			dbName = dataword.searchDbPrefix(dbHint) ;

			// word follows the last named part, so with sports as a database prefix,
			// sports.cust.na searches fields of cust for na, and sports.cust.name. adds a blank
			// fourth element that turns on exact matching.
			if (split.length > 1) {
				tableName = word = split[1] ;

				if (split.length > 2) {
					fieldName = word = split[2] ;
				}

				if (split.length > 3) {
					//there was a trailing dot
					//if so, the last element is blank

					if (split[3].trim().length() > 0 ) {
						//looking for db.table.field.word
						return Collections.emptySet();
					}
					exactMatch = true;
				}
			}

		} else {

			if (split.length > 3) {
				return Collections.emptySet();
			}

			if (split.length > 0) {
				tableName = word = split[0];

				if (split.length > 1) {
					fieldName = word = split[1];
				}

				if (split.length > 2) {
					//there was a trailing dot
					//if so, the last element is blank

					if (split[2].trim().length() > 0) {
						//looking for table.field.word
						return Collections.emptySet();
					}
					exactMatch = true;
				}
			}
		}

		Set hits = null;

		// A hint that names only a database leaves both names null and gives an empty set. Tables
		// are searched when there is no field part, fields otherwise; matchExactTable false allows
		// partial table matches.
		if (fieldName == null) {
			if (tableName != null) {
				if (matchExactTable) {
					hits = dataword.searchDatawordTables(dbName, word) ;
				} else {
					hits = dataword.searchDatawordTables(dbName, word, false);
				}
			}
		} else {
			hits = dataword.searchDatawordFields(dbName, tableName, word) ;
		}
		hits = (hits == null ? Collections.emptySet() : hits);

		// After a trailing dot, a field hit whose name equals the typed field exactly is returned
		// alone; otherwise all hits are returned.
		if (exactMatch && ! hits.isEmpty()) {
			//we had db.tbl. or db.tbl.fld. and is match also needs to be equivalent
			for (Object hit1 : hits) {
				if(hit1 instanceof DatabaseFieldKeyword) {
					DatabaseFieldKeyword hit = (DatabaseFieldKeyword) hit1;
					if (fieldName.equals(hit.getField())) {
						return Collections.singleton((IDatabaseData)hit);
					}
				}
			}

			return hits;
		}

		return hits;
	}

	/**
	 * Return the statement at offset.
	 * Use partition information to determine word boundaries.
	 *
	 * @param document
	 * @param offset
	 * @return the 4GL statement to look up in help, or null.
	 */
	public String getHelpToken(IDocument document, int offset) {

		int start = offset;
		char c = ' ';
		char prev = 'a';
		final String dftlContentType = "__dftl_partition_content_type";

		try {

			// Scan backwards for a dot or colon followed by
			// whitespace, or the start of the document

			if (start < 1)
				return null;

			// Walks back from offset to a '.' or ':' that is followed by whitespace and lies in
			// the default partition, which ends the previous statement, or to the document start.
			// Offsets below 1 give null.
			while (true) {
				prev = c;
				c = document.getChar(--start);

				//end of the previous statement
				if ((c == '.' || c == ':') &&
						(prev == '\n' || prev == '\r' || prev == ' ' || prev == '\t') &&
						(dftlContentType.equals
								(document.getPartition(start).getType()))) {
					start++;
					break;
				}

				if (start <= 0) break;
			}

			// Skip to the first letter in code
			start--;
			boolean bFound = false;

			// Then moves forward to the first ASCII letter in the default partition, skipping
			// everything outside it; getting within two characters of the end without one gives
			// null.
			do {
				if (start > (document.getLength()-2)) return null;
				c = document.getChar(++start);
				bFound = (c >= 'a' && c <= 'z' ||
						c >= 'A' && c <= 'Z' );

				if (bFound && dftlContentType.equals(document.getPartition(start).getType())) break;
			} while (true);

		} catch (BadLocationException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			return null;
		}

		int end       = offset;
		boolean bPar = false;
		try {
			// Stop at a space or paren
			do {
				// end moves over letters, digits, hyphens and underscores from offset, so the
				// token runs from the statement start to the end of the word under the cursor.
				c = document.getChar(end);

				if (c < 'a' || c > 'z') {
					if (c < 'A' || c > 'Z') {
						if (c < '0' || c > '9') {
							if (c != '-' && c != '_') {
								break;
							}
						}
					}
				}

				end++;

				if (end >= document.getLength()) {
					break;
				}

			} while (true);
			c = ' ';

			// Reads past the whitespace after the word; if the first other character is '(', as in
			// ENTRY (, the token gets '(' added so it is looked up as a function.
			for (int j=end; j < document.getLength() && (c==' '||c=='\t'||c=='\n'||c=='\r');) {
				c = document.getChar(j++);
				if (c=='(') bPar=true;
			}

		} catch (BadLocationException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			return null;
		}

		StringBuffer sb = new StringBuffer();

		try {
			for (int i=start; i<end;i++){

				if (dftlContentType.equals(document.getPartition(i).getType())) {
					sb.append(document.getChar(i));
				}
			}

			if (bPar) {
				sb.append('(');
			}

			String ret = sb.toString();

			// For FIND FIRST with the cursor on FIRST, help for FIND FIRST is used if it exists,
			// otherwise FIRST alone.
			return OEKeyword.get4GLStatement(ret);

		} catch (BadLocationException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
			return null;
		}

	}


	/**
	 * Format the given text according to preferences.
	 * @param text
	 * @return the formatted preprocessor name
	 */
	public String getPreproFormatted(String text) {
		return OEKeyword.getPreproFormatted(text);
	}

	/**
	 * Get the color token associated with the specified
	 * name.
	 * @param text
	 * @return the associated color token
	 */
	public IToken getKeywordColorToken(String text) {
		// Constants and data-type names get typeColor; every other word gets keywordColor.
		if (OEKeyword.isConstant(text)) {
			return sharedColors.getToken("typeColor");
		} else {
			return sharedColors.getToken("keywordColor");
		}
	}


	/**
	 * Get the color token associated with the specified
	 * name.
	 * @param hint
	 * @return the associated color token
	 */
	public IToken getDatabaseColorToken(String hint) {

		// Words that match any database, table or field, with exact table matching, get
		// databaseColor; otherwise, or without a dataword, they get defaultColor.
		if (dataword != null) {
			Set datawords = searchDataWords(hint);
			if (datawords.size() > 0) {
				return sharedColors.getToken("databaseColor");
			}
		}
		return sharedColors.getToken("defaultColor");

	}

	/**
	 * Get the OEDataword for the Project
	 *
	 * @return dataword for project
	 */
	public OEDataword getDataWord() {
		return this.dataword;
	}
}
