package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.IVariableInfo;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.Symbol;
import com.daltelin.pdt.core.ast.analyze.ProposalCategory;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class CreateComputer implements IContentAssistComputer
{

	/**
	 * Every entry is upper case. Prefixes are upper-cased before they are compared with this list.
	 */
	private static String[] CLASS_REFENCE_OBJECTS = { "BROWSE", "BUFFER", "CALL", "CLIENT-PRINCIPAL",
			"DATASET", "DATA-SOURCE", "QUERY", "SAX-READER", "SAX-WRITER", "SERVER", "SERVER-SOCKET",
			"SOAP-HEADER", "SOAP-HEADER-ENTRYREF", "SOCKET", "TEMP-TABLE", "X-DOCUMENT", "X-NODEREF",
			"VALUE", "WINDOW", "BUTTON", "COMBO-BOX", "CONTROL-FRAME", "DIALOG-BOX", "EDITOR", "FILL-IN",
			"FRAME", "IMAGE", "MENU", "MENU-ITEM", "RADIO-SET", "RECTANGLE", "SELECTION-LIST",
			"SLIDER", "SUB-MENU", "TEXT", "TOGGLE-BOX" };

	
	public int computeProposals(ContentAssistContext context, ProposalCategory category) {

		Token[] tokens = context.getTokens();
		int tokLen = tokens.length;
		
		int effectiveLen = tokLen;
		
		boolean hasEndSeparator = false;
		Token lastToken = null;

		if (tokens.length > 0) {
			
			lastToken = tokens[tokens.length - 1];
		
		// If the cursor is more than one character past the last token's end offset, an empty
		// token is being typed. It is counted in effectiveLen, and the prefix stays "".
		if ((lastToken.getEndOffset() + 1) >= context.getDocumentOffset()) {
			hasEndSeparator = false;
			effectiveLen = tokLen;
		} else {
			hasEndSeparator = true;
			effectiveLen = tokLen + 1;			
		}
		}
		
		boolean cannotHandle = false;
		String prefix ="";
		if (!hasEndSeparator && lastToken != null)
			prefix = lastToken.getText();

		// TODO: refactor - some duplicated token resolves
		switch(effectiveLen) {
		case 0: 
		case 1: 
			cannotHandle = true;
			break;
		case 2:
			//we are in the first statement in proposal
			//just display all with prefix - typed value
			//not generally OK - maybe args passed
			//we assume it is okey
			if (prefix == null){
				cannotHandle = true;
				break;
			}
			context.addCategoryProposals(CompletionComputers.CATEGORY_SMART_KEY, category);
			// The object types go through addObjectTypes, while the other keywords come through
			// the category above.
			return addObjectTypes(context, prefix);			
			//we are at the second statement in proposition check if the first one is sent
		case 3:
			if (!isObjectType(tokens[1].getText())){
				//we do not know what to do
				cannotHandle = true;
				break;
			}
			// The object type is passed on but not used by addReferences.
			return addReferences(context, prefix, tokens[1].getType());
		case 4:
			//the statement instead identifier eg. CREATE :
			if (lastToken.getType() != ProgressParserTokenTypes.CHR__COLON){
				cannotHandle = true;
				break;
			}
	
			//check prefix - modify vars
			if (!isObjectType(tokens[1].getText()))
				return context.addCategoryProposals(CompletionComputers.CATEGORY_MEMBER, category);
			// No member prefix has been typed yet, so every handle member of tokens[2]'s type
			// matches.
			return addFilteredMembers(context, tokens[2].getText(), "", tokens[1].getType());
		case 5:
			if (tokens[3].getType() != ProgressParserTokenTypes.CHR__COLON){
				cannotHandle = true;
				break;
			}
			//the full statement
			if (hasEndSeparator){
				cannotHandle = true;
				break;
			}
			//check prefix - modify vars
			if (!isObjectType(tokens[1].getText()))
				return context.addCategoryProposals(CompletionComputers.CATEGORY_MEMBER, category);
			return addFilteredMembers(context, tokens[2].getText(), prefix, tokens[1].getType());
		default:
			cannotHandle = true;
			break;		
	}

		if (cannotHandle){
			return context.addCategoryProposals(CompletionComputers.CATEGORY_SMART_KEY, category);
		}
		
	
		return -1;
	}
	

	/**
	 * Returns one less than the number of matching object types, so -1 means no type matched. An
	 * empty prefix matches every type.
	 */
	private int addObjectTypes(ContentAssistContext context, String prefix){

		if (context.getPreferenceFetcher().isHideKeyword()){
			//keywords are hidden
			return -1;
		}
		int count = 0;
		prefix = prefix.toUpperCase();
		for (String objType : CLASS_REFENCE_OBJECTS){
			if (objType.startsWith(prefix)){
				//we can add the object type
				count++;
				Set<Object> langKeywords = context.searchForSyntaxKeywords(objType, false);
				for (Object langKeyword : langKeywords) {
					KeywordCompletionProposal proposal = new KeywordCompletionProposal(context.getReplaceStart(),context.getReplaceLength(), langKeyword);
					proposal.setEffectivePriority(CompletionProposalComparator.PRIORITY_HIGHLY_RELEVANT);
					
					context.addProposal(proposal);
				}
			}
		}
		//TODO - add the functionality for preferences
		return (count - 1);
	}
	
	/**
	 * Offers variables that are handles, or whose type has public handle members. Returns the
	 * number added minus one.
	 */
	private int addReferences(ContentAssistContext context, String prefix, int objectType) {

		//what we know is the reference list based on the object type
		//which we do not use

		prefix = prefix.toUpperCase();
		int count = 0;
		
		//get global vars and params
		
		List<IVariableInfo> variables = getAllVariables(context, prefix);
		AssistancePreferences fetcher = context.getPreferenceFetcher();
		
		for (IVariableInfo variable : variables) {
			if (variable.getName().toUpperCase().startsWith(prefix) && canAdd(variable, fetcher)){
				ITypeInfo type = null;
				//check handle and members
				if (!isHandle(variable) && ((type = context.findTypeInfo(variable.getDataType().getDataTypeName())) == null || !hasHandleMembers(type))){
					continue;
				} else {//add obj
					count++;
					context.addProposal(new Member(context.getDocumentOffset() - prefix.length(), prefix
							.length(), variable, true));
				}
			}
		}
		// Local symbols are offered only when variables are not hidden. Their replace range is the
		// prefix just before the cursor.
		if (!fetcher.isHideVar()){
			//get local variables - check prefix and type
			for (Symbol sym : getLocalvariables(context, prefix)) {
				if (sym.getName().toUpperCase().startsWith(prefix)) {
					ITypeInfo type = null;
					//check handle and members
					if (!isHandle(sym) && ((type = context.findTypeInfo(sym.getType())) == null || !hasHandleMembers(type))){
						continue;
					} else {//add obj
						count++;
						context.addProposal(new CodeCompletionProposal(context.getDocumentOffset() - prefix.length(), prefix
								.length(), sym, false));
					}
				}
			}
		}
		
		
		return count - 1;
	}

	/**
	 * Checks if it is OK to add the item based on pref
	 * not test for prefix
	 * @param variableInfo
	 * @param fetcher
	 * @return
	 */
	private boolean canAdd(IVariableInfo variableInfo, AssistancePreferences fetcher) {

		if (variableInfo.isGlobal() && fetcher.isHideGlblVar()){
			return false;
		}
		//check for pref for local - parameter
		if (fetcher.isHideVar())
			return false;
		
		return true;
	}
	

	private boolean hasHandleMembers(ITypeInfo type){
		if (getFilteredMembers(type, "").size() > 0){
			return true;
		}
		return false;
	}
	/**
	 * Given the argument it finds all the members in the subtree or handle members.
	 * @param type
	 * @param prefix
	 * @return
	 */
	private List<IVariableInfo> getFilteredMembers(ITypeInfo type, String prefix) {


		prefix = prefix.toUpperCase();

		List<IVariableInfo> filteredMembers = new ArrayList<IVariableInfo>();

		// variables
		for (IVariableInfo variable : type.getAllVariables(true)) {
			if (variable.getAccessMode() == AccessMode.PUBLIC
					&& variable.getName().toUpperCase().startsWith(prefix)
					//in the future we should not add double the variable that is declared in
					// each of them and with the polymorphism will overlap
					&& isHandle(variable)) {
				filteredMembers.add(variable);
			}
		}
		// properties
		for (IPropertyInfo property : type.getProperties(true)) {
			if (property.getAccessMode() == AccessMode.PUBLIC
					&& property.getName().toUpperCase().startsWith(prefix)
					&& (property.getDataType() == DataTypes.WIDGET_HANDLE
					|| property.getDataType() == DataTypes.HANDLE)) {
				filteredMembers.add(property);
			}
		}
		return filteredMembers;
	}

	private boolean isHandle(IVariableInfo variable) {
		
		if ((variable.getDataType() != DataTypes.WIDGET_HANDLE 
				&& variable.getDataType() != DataTypes.HANDLE))
			return false;
		
		return true;
		
	}
	
	private boolean isHandle(Symbol symbol) {
		
		String type = symbol.getType();
		// A symbol with no type is never a handle. The type name is compared ignoring case.
		if ((type != null) && (type.equalsIgnoreCase(DataTypes.HANDLE.getDataTypeName())
				|| type.equalsIgnoreCase(DataTypes.WIDGET_HANDLE.getDataTypeName())))
			return true;
		
		return false;
		
	}
	
	
	/**
	 * Return a list of all the available variables starting with the given prefix. Include global,
	 * parameter.
	 * 
	 * @param context 
	 * @param prefix
	 */
	private List<IVariableInfo> getAllVariables(ContentAssistContext context, String prefix) {

		List<IVariableInfo> variables = new ArrayList<IVariableInfo>();
		prefix = prefix.toUpperCase();
		
		ICodeContainerInfo container = context.getCodeContainer();
		if (container == null) {
			return variables;
		}
		// local + global + params: IVariableInfo, local only - symbol
		for (IVariableInfo variable : container.getVariables()) {
			if (variable.getName().toUpperCase().startsWith(prefix)) {
				variables.add(variable);
			}
		}
		ITypeInfo typeInfo = null;
		if (container instanceof ITypeInfo) {
			typeInfo = (ITypeInfo) container;
			// no local
			// local + global + params
			for (IPropertyInfo property : typeInfo.getProperties()) {
				if (property.getName().toUpperCase().startsWith(prefix)) {
					variables.add(property);
				}
			}

			// superclass dump name only
			ITypeInfo superType = typeInfo.getSuperClass();
			if (superType != null) {

				// not the same class - searched above
				for (IVariableInfo variable : superType.getVariables(true)) {
					if (variable.getAccessMode() != AccessMode.PRIVATE
							&& variable.getName().toUpperCase().startsWith(prefix)) {
						variables.add(variable);
					}
				}

				for (IPropertyInfo property : superType.getProperties(true)) {
					if (property.getAccessMode() != AccessMode.PRIVATE
							&& property.getName().toUpperCase().startsWith(prefix)) {
						variables.add(property);
					}
				}
			}
		}
		return variables;
	}
	
	private int addFilteredMembers(ContentAssistContext context, String referenceName,
			String memberPrefix, int objectType) {

		memberPrefix = memberPrefix.toUpperCase();
		ITypeInfo varType = null;
		//find variable
		AssistancePreferences fetcher = context.getPreferenceFetcher();
		List<IVariableInfo> variables = getAllVariables(context, referenceName);
		for (IVariableInfo variable : variables) {
			// The first matching container variable wins. Local symbols are searched only if none
			// resolved to a type.
			if (variable.getName().equalsIgnoreCase(referenceName) && 
				canAdd(variable, fetcher)){
				//we found it check type and all the components
				//dump name
				//resolve index to remove [..]
				varType = context.findTypeInfo(variable.getDataType().getDataTypeName());
				break;
			}
		}
		
		if ((varType == null) && (!fetcher.isHideVar())) {
			//here check the local vars if not found before 
			//we have to cast
			List<Symbol> localvariables = getLocalvariables(context, referenceName);
			for (Symbol sym : localvariables) {
				// There is no break here, so the last matching local symbol decides the type.
				if (sym.getName().equalsIgnoreCase(referenceName)) {
					// we found it check type and all the components
					// dump name
					// resolve index to remove [..]
					varType = context.findTypeInfo(sym.getType());
				}
		// not args in CREAte stmt
			}
		}
		int count = 0;
		int replaceLength = memberPrefix.length();
		//now find properties and fill with th proposals
		if (varType != null) {
			List<IVariableInfo> filteredMembers = getFilteredMembers(varType, memberPrefix);
			//add proposals
			for (IVariableInfo member : filteredMembers) {
				if (canAdd(member, fetcher)){
					count++;
					context.addProposal(new Member(context.getDocumentOffset() - replaceLength, replaceLength, member, false));
				}
			}
		}  
		
		// Returns one less than the number of members added, so -1 means nothing was offered.
		return count - 1;
	}

	/**
	 * Return a list of all the symbols in the local scope
	 * 
	 * @param context 
	 * @param prefix
	 */
	private List<Symbol> getLocalvariables(ContentAssistContext context, String prefix) {

		prefix = prefix.toUpperCase();

		// local variables and procedure and function
		// are not found in the ICodeContainerInfo
		// and we have to search in the extension
		List<Symbol> localVars = new ArrayList<Symbol>();
		for (Symbol sym : context.getLocalSymbols()) {

			// Only symbols of kind 73 or 1 are kept.
			if ((sym.getKind() == 73 || sym.getKind() == 1)
					&& sym.getName().toUpperCase().startsWith(prefix)) { 
				localVars.add(sym);
			}
		}
		return localVars;
	}

	
	/**
	 * Needs an exact match ignoring case, not a prefix match.
	 */
	private boolean isObjectType(String prefix) {

		prefix = prefix.toUpperCase();
		for (String objType : CLASS_REFENCE_OBJECTS){
			if (objType.equals(prefix)){
				return true;
			}
		}
		return false;
	
	}
	
}
