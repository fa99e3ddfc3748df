/*
 * Builds hover text for database schema objects such as tables and fields, using the dictionary in
 * the editor's word store. getHelpContext tries, in order, an enclosing SchemaReference, an
 * enclosing TableName, a symbol-table entry for the node's name and a parent TypeName, and returns
 * the first result. isInfoAvailable follows the same order but only reports whether a case
 * applies. When the texthoverdatabase preference is false, both the hover and every dictionary
 * lookup return nothing. init must supply the context before descriptions are fetched, because
 * getSchemDescription reads its word store.
 */
package com.daltelin.pdt.text.editor.hover;

import com.daltelin.core.runtime.IDatabaseData;
import com.daltelin.pdt.core.ast.SchemaReference;
import com.daltelin.pdt.core.ast.Symbol;
import com.daltelin.pdt.core.ast.TableName;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.text.OEDataword;
import com.daltelin.pdt.text.editor.IABLContext;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.Set;

/**
 * Resolves help for schema objects like Tables and Fields.
 * 
 */
public class SchemaObjectHoverHelpProvider implements IHelpProvider {

	/**
	 * Set by init; its word store answers all dictionary lookups.
	 */
	private IABLContext context;

	public IHelpContext getHelpContext(IASTToken tknode) {
		if (!OEPreferences.isTrue("texthoverdatabase")) {
			return null;
		}
		IASTNode node = (IASTNode) tknode;
		
		SchemaReference schemaRef = getSchemaReference(node);
		if (schemaRef != null) {
			String descr = getSchemDescription(schemaRef.getName());
			if(descr != null)
				return new HelpContext(descr);
		}
		
		TableName tableNode = getTableName(node);
		if (tableNode != null) {
			String descr = getSchemDescription(tableNode.getName());
			if(descr != null)
				return new HelpContext(descr);
		}
		
		// check if it is a schema object in the symbol table
		ICompilationUnit cu = node.getCompilationUnit();
		Symbol symbol = cu.getSymbolTable().findSymbol(node.getName());
		if (symbol != null) {
			// Symbols of kind 26, 27, 36 or 37 are described by name plus kind text. Any other
			// symbol is described from the dictionary by name.
			switch (symbol.getKind()) {
				case 26:
				case 27:
				case 36:
				case 37:
					return new HelpContext(symbol.getName() + " " + symbol.getKindAsString());
				default:
					String symbolDescr = getSchemDescription(symbol.getName());
					if (symbolDescr != null) {
						return new HelpContext(symbolDescr);
					}
					break;
			}
		}

		if (node.getParent() instanceof TypeName) {
			TypeName tableName = (TypeName) node.getParent();
			String descr = getSchemDescription(tableName.getName());
			if (descr != null) {
				return new HelpContext(descr);
			}
		}		
		return null;
	}

	public void init(IABLContext context) {
		this.context = context;
	}

	public boolean isInfoAvailable(IASTToken tknode) {
		if (tknode instanceof IASTNode) {
			IASTNode node = (IASTNode) tknode;
			
			SchemaReference schemaRef = getSchemaReference(node);
			if (schemaRef != null) {
				return true;
			}
			
			TableName tableNameNode = getTableName(node);
			if (tableNameNode != null) {
				return true;
			}
			
			// otherwise look the name up in the symbol table
			ICompilationUnit cu = node.getCompilationUnit();
			String name = node.getName();			
			Symbol symbol = cu.getSymbolTable().findSymbol(name);
			// Once a symbol is found the answer is final: the TypeName fallback below is reached
			// only when the name has no symbol at all.
			if(symbol != null)
			{
				
				boolean schemaObject=false;
				switch (symbol.getKind()) {
					case 26:
					case 27:
					case 36:
					case 37:		
						schemaObject=true;
						break;
					default:
						schemaObject=false;
						break;
				}							            
		        return schemaObject; 
			}			  
		
				// Unlike the earlier checks, this case needs an actual dictionary hit, so it
				// depends on the preference and the word store.
				if (node.getParent() instanceof TypeName)
				{
					TypeName tableName = (TypeName)node.getParent(); 
					String descr = getSchemDescription(tableName.getName());                   
					if(descr!=null)
					{
						return true;
					}			
				}			
		}

		return false;
	}

	/**
	 * Searches the Dictionary for the given schema object
	 * 
	 * @param schemaName
	 * @return the descripton of an schema object like a field or table 
	 * if found in the dictionary, null otherwise
	 */
	private String getSchemDescription(String schemaName) {
		
		if (OEPreferences.isTrue("texthoverdatabase")) {
			
			Set<IDatabaseData> datawords = context.getWordStore().searchDataWords(schemaName);
			
			// Only an unambiguous match is described; zero matches, or two matches for the same
			// name, give null.
			if (datawords.size() == 1) {
				OEDataword dw = context.getWordStore().getDataWord();
				if (dw != null) {
					// The text comes from the word store's data word for the single matched entry.
					return dw.getDataWordDescription(datawords.iterator().next());
				}
			}
			
		}
		return null;
	}
	
    /**
     * Return the parent schema reference or null 
     * 
     * @param node
     * @return parent reference, or null if none found
     */
    private SchemaReference getSchemaReference(IASTNode node){
    	// Climbs parents until it reaches a SchemaReference or the compilation unit root. The root
    	// ends the climb, so the node is expected to sit under a compilation unit.
    	IASTNode parent = node;
    	while (!(parent instanceof SchemaReference) && !(parent instanceof ICompilationUnit)){
			parent = parent.getParent();
		}
		if(parent instanceof SchemaReference)
    	{
			return (SchemaReference)parent;    		
    	}
    	return null;
    }	
    
    /**
     * Same climb as getSchemaReference, stopping at a TableName instead.
     */
    private TableName getTableName(IASTNode node) {
    	IASTNode parent = node;
    	while (!(parent instanceof TableName) && !(parent instanceof ICompilationUnit))
    	{
    		parent = parent.getParent();
    	}
    			
    	if (parent instanceof TableName)
    		return (TableName) parent;
    				
    	return null;        			
    }    
    
}
