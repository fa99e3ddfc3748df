/*
 * Walks a parsed ABL syntax tree and collects text edits that recase keywords and built-in type
 * names in the main file, without changing the document itself. Keyword tokens and scalar data
 * type names are upper- or lower-cased according to a preference read once in the constructor.
 * Class and interface names from the built-in library are replaced by the library's own spelling.
 * Each edit must lie inside the optional selected region, and with checkForFirstChange set a visit
 * returns false right after recording one. Callers read the collected edits through getChanges
 * after the walk.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.core.ooabl.model.ILibraryInfo;
import com.daltelin.core.ooabl.model.ITypeInfo;
import com.daltelin.core.otm.OTMManager;
import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.core.ast.Cast;
import com.daltelin.pdt.core.ast.FileName;
import com.daltelin.pdt.core.ast.IASTKeywordGroups;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.PreprocessorStatement;
import com.daltelin.pdt.core.ast.ProcedureName;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.SimpleToken;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;
import com.daltelin.pdt.text.OEutil;
import com.daltelin.pdt.text.preferences.OEPreferences;
import com.daltelin.pdt.text.refactor.DocTextChange;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;

public class KeywordCasingVisitor extends ASTVisitor {

	/**
	 * Built-in class and interface names, kept sorted; filled once per visitor, and empty when no
	 * built-in library is available.
	 */
	private Set<String> progressBuiltinTypes = null;

	private List<DocTextChange> editChanges = new ArrayList<DocTextChange>();
	private boolean isUpperCase;
	private boolean checkForFirstChange = false;
	private IRegion selectedRegion;
	private IDocument doc;

	public KeywordCasingVisitor(boolean checkForFirstChange, IRegion selectedRegion, IDocument doc) {
		progressBuiltinTypes = getBuildInTypes();
		String keywordCasingPref = OEPreferences.getPreference("keywordCasing");
		// Any preference value other than "lower", in any case and including a missing one,
		// selects upper case.
		this.isUpperCase = !"lower".equalsIgnoreCase(keywordCasingPref);
		this.checkForFirstChange = checkForFirstChange;
		this.selectedRegion = selectedRegion;
		this.doc = doc;
	}

	private Set<String> getBuildInTypes() {
		Set<String> progressBuiltinTypes = new TreeSet<String>();
		ILibraryInfo library = OTMManager.getInstance().getProgressBuiltIn();
		if (library != null) {
			ITypeInfo[] types = library.getTypes();
			for (ITypeInfo type : types) {
				if (type.isClass() || type.isInterface()) {
					progressBuiltinTypes.add(type.getName());
				}
			}
			return progressBuiltinTypes;
		}

		return progressBuiltinTypes;
	}

	@Override
	public boolean visit(TypeName node) {
		if (node.isTokenInMainFile()){
			String typeName = getProgressBuiltinType(node.getName());
			// Node positions are one above document offsets, so one is subtracted here, and a
			// negative result means no edit.
			int startPostion = node.getStartPosition() - 1;
			int length = node.getLength();
			// An empty typeName means no built-in type matched, and a name already spelled like
			// the library's needs no edit.
			if (!"".equals(typeName) && !typeName.equals(node.getName()) && startPostion >= 0 && isInSelectedRegion(startPostion, length)){
				editChanges.add(new DocTextChange(new Position(startPostion, length), typeName));
				if (checkForFirstChange){
					return false;
				}
			}else if(isBuiltinScalerDataType(node)){
				// A failed read yields an empty string, which equals its own recasing, so no edit
				// is recorded.
				String orignalString = getText(startPostion, length);
				String formatedKeyWord = this.isUpperCase ? orignalString.toUpperCase() : orignalString.toLowerCase();
				if(!formatedKeyWord.equals(orignalString) && startPostion >= 0 && isInSelectedRegion(startPostion, length)){
					editChanges.add(new DocTextChange(new Position(startPostion, length), formatedKeyWord));
					if (checkForFirstChange){
						return false;
					}
				}
			}
		}
		return super.visit(node);
	}

	@Override
	public boolean visit(Cast node) {
		if (!handleKeyWord(node)) return false;
		return super.visit(node);
	}

	@Override
	public boolean visit(SimpleToken node) {
		if (!handleKeyWord(node)) return false;
		return super.visit(node);
	}

	/**
	 * Returns true unless an edit was just recorded with checkForFirstChange set. Tokens outside
	 * the main file, tokens under a file or procedure name, and non-keywords are left alone.
	 */
	private boolean handleKeyWord(IASTNode node) {
		if (!node.isTokenInMainFile()) {
			return true;
		}

		if (node.getParent() instanceof FileName
				|| node.getParent() instanceof ProcedureName) {
			return true;
		}
		
		if (!OEutil.isKeyWordNode(node)) {
			return true;
		}

		String formatedKeyWord = this.isUpperCase ? node.getText().toUpperCase() : node.getText().toLowerCase();

		if (!formatedKeyWord.equals(node.getText())) {
			// Same shift from node position to zero-based document offset as for type names.
			int tokenStart = node.getTokenStart() - 1;
			int tokenLength = node.getTokenLength();
			if(tokenStart >= 0 && isInSelectedRegion(tokenStart, tokenLength)){
				editChanges.add(new DocTextChange(new Position(tokenStart, tokenLength), formatedKeyWord));
				if (checkForFirstChange) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * These return false without recording an edit, the same value the keyword visits return to
	 * stop after a change.
	 */
	public boolean visit(PreprocessorStatement node) {
		return false;
	}

	public boolean visit(IncludeReference node) {
		return false;
	}

	public boolean visit(Annotation node) {
		return false;
	}	
	
	/**
	 * Returns true directly instead of deferring to super.
	 */
	public boolean visit(UsingDeclaration node) {
		return true;
	}	

	/**
	 * Returns the visitor's own list, so later visits keep adding to the list the caller holds.
	 */
	public List<DocTextChange> getChanges() {
		return this.editChanges;
	}

	/**
	 * A null region accepts every position; otherwise the token must fit wholly inside it. For
	 * example, region offset 10 with length 5 accepts offset 12 with length 3 (ending at 15), but
	 * not length 4 (ending at 16).
	 */
	private boolean isInSelectedRegion(int offset, int length){
		if(selectedRegion == null){
			return true;
		}else if(selectedRegion.getOffset() <= offset && (selectedRegion.getOffset() + selectedRegion.getLength()) >= (offset + length)){
			return true;
		}
		return false;
	}

	/**
	 * Case-insensitive linear scan that returns the first match in sorted order, or an empty
	 * string when nothing matches.
	 */
	private String getProgressBuiltinType(String typeName) {
		Iterator<String> iter = progressBuiltinTypes.iterator();
		while (iter.hasNext()) {
			String element = iter.next();
			if (element.equalsIgnoreCase(typeName)) return element;					
		}
		return "";
	}

	private String getText(int offset, int length) {
		try {			
			return doc.get(offset, length);
		} catch (BadLocationException e) {
			return "";
		}
	}
	
	private boolean isBuiltinScalerDataType(TypeName node){
		// binarySearch needs BUILT_IN_SCALER_DATATYPES sorted ascending. A name qualifies only
		// with exactly one child token of a listed type and a type kind other than CLASS.
		if(node != null && node.getFirstChild1() != null && node.getNumberOfChildren() == 1  
				&& Arrays.binarySearch(IASTKeywordGroups.BUILT_IN_SCALER_DATATYPES, node.getFirstChild1().getType()) >= 0 && node.getTypeKind() != ProgressParserTokenTypes.CLASS){
			return true;
		}
		return false;
	}

}
