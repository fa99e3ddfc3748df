/*
 * Produces hover text for object-oriented type names. getHelpContext tries these in order: the
 * declaration of a directly enclosing Identifier, then keyword help for the name of an enclosing
 * using statement or TypeName, then a package label for wildcard names, then a class or interface
 * lookup in the project's code model. If all fail, it reports the name as unresolved.
 * isInfoAvailable reads the ABL context from the configuration at call time, while getHelpContext
 * uses the context stored by init, so init must run before help is requested.
 */
package com.daltelin.pdt.text.editor.hover;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.langref.help.HelpManager;
import com.daltelin.pdt.langref.help.HelpPlugin;
import com.daltelin.pdt.langref.help.LanguageKeyword;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.actions.editor.IOESourceViewerActionsDataProvider;
import com.daltelin.pdt.text.editor.IABLContext;

/**
 * Resolves help for OOABL type names.
 * 
 */
public class TypeNameHoverHelpProvider implements IHelpProvider {

	/**
	 * Set by init; getHelpContext uses it to reach the project's code model.
	 */
	private IABLContext context;
	/**
	 * isInfoAvailable asks it for the current ABL context on each call.
	 */
	private IOESourceViewerActionsDataProvider configuration;

	public TypeNameHoverHelpProvider(IOESourceViewerActionsDataProvider configuration) {
	    this.configuration = configuration;
    }

	/**
	 * Returns the help for type name
	 */
	public IHelpContext getHelpContext(IASTToken token) {

		IASTNode node = (IASTNode) token;		
		String symbolDeclaration = getSymbolDeclaration(node);
		if (symbolDeclaration != null) {
			return new HelpContext(symbolDeclaration);
		}

		// A using statement takes priority over an enclosing TypeName; when neither exists, the
		// node's own name is used.
		IASTNode parent = getUsingDeclarationParent(node); 
		if  (parent == null) {
			parent = getTypeNameParent(node);
		}				
		String tName = node.getName(); 
		
		if (parent != null) {
			tName = parent.getName();
		}

		//cases like "using Progress.Lang.*."
		LanguageKeyword lk = HelpPlugin.getDefault().getHelpManager().getKeyword(tName.toUpperCase(), HelpManager.DATATYPE);
		if (lk != null) {
			return new KeywordHelpContext(lk);
		}

		// Wildcard names are labelled as packages by dropping the last segment; e.g.
		// Progress.Lang.* splits into Progress, Lang and *, giving "Package: Progress.Lang".
		if (tName.endsWith("*")) {
			String[] packageSegments = tName.split("\\.");
			StringBuilder pkgName = new StringBuilder();
			for (int i = 0; i < packageSegments.length - 1; i++) {
				if (pkgName.length() > 0) {
					pkgName.append(".");
				}
				pkgName.append(packageSegments[i]);
			}
			return new HelpContext("Package: " + pkgName.toString());
		}

		OEProject oeproject = context.getOEProject();
		if (oeproject != null) {
			ICodeModel collection = oeproject.getCodeModel();
			
			ITypeInfo provider =  collection.getType(tName, node.getCompilationUnit());
			
			if (provider != null) {
				// The prefix depends on whether the code model reports an interface; the type's
				// full name follows it.
				String helpContext = provider.isInterface() ? "Interface: " : "Class: ";
				helpContext += provider.getFullName();							
				return new HelpContext(helpContext);
			}
		}
			
		
		// This fallback means a context is returned even for names nothing could resolve.
		return new HelpContext(tName + " could not be resolved");
	}

	/**
	 * Checks only the direct parent; when it is an Identifier whose declaration is an AST node,
	 * that declaration's toString becomes the hover text.
	 */
	private String getSymbolDeclaration(IASTNode node) {
		IASTNode parent = node.getParent();
		Identifier idnode = null;
		if( parent instanceof Identifier) {
		    idnode = (Identifier)node.getParent();
		}
		if(idnode != null)
		{
			ISymbolDeclaration symbolDecl = idnode.getDeclaration();
			if(symbolDecl instanceof IASTNode)
			{
				return symbolDecl.toString();
			}
		}
		return null;
	}
	
	
	
	public void init(IABLContext context) {
		this.context = context;
	}

	public boolean isInfoAvailable(IASTToken token) {
		if(token instanceof IASTNode){

			IASTNode node = (IASTNode) token;
			// Any token inside a using statement qualifies without resolving the type.
			if (getUsingDeclarationParent(node) != null){
				return true;
			}

			// A token under a TypeName qualifies only if the code model resolves that name within
			// the token's compilation unit.
			TypeName typeParent = getTypeNameParent(node);
			if (typeParent != null) {
				final IABLContext context = this.configuration.getABLContext();
				if(context != null) {
					OEProject project = context.getOEProject();
					if(project != null) {
				    	ICodeModel codeModel = project.getCodeModel();
				    	ITypeInfo type = codeModel.getType(typeParent.getName(), node.getCompilationUnit());
				    	if( type!=null ) {
				    		return true;
				    	}
				    }
				}
			}    			    	
			
			// An IDENT node counts through an IDENTIFIER parent, and an IDENTIFIER node counts as
			// itself. Either way, that node's parent must be of type QUALIFIED__REFERENCE and have a direct child
			// of type METHOD__CALL.
			IASTNode ident = null;
			if( node.getType() == ProgressParserTokenTypes.IDENT ) {
			    if(node.getParent() != null && node.getParent().getType() == ProgressParserTokenTypes.IDENTIFIER ) {
			        ident = node.getParent();
			    }
			} else if( node.getType() == ProgressParserTokenTypes.IDENTIFIER ) {
    		    ident = node;
    		}
			
			if( ident != null ) {
			    IASTNode parent = ident.getParent();
			    if( parent != null && parent.getType() == ProgressParserTokenTypes.QUALIFIED__REFERENCE && parent.getChildFirstLevel(ProgressParserTokenTypes.METHOD__CALL) != null ) {
			        return true;
			    }
			}
		}		
		return false;
	}

	private TypeName getTypeNameParent(IASTNode node) {
		IASTNode parent = node;				
		// Stops at a TypeName, at the compilation unit root or at a null parent; only a TypeName
		// is returned.
		while (!(parent instanceof TypeName) && !(parent instanceof ICompilationUnit) && parent != null)
		{
			parent = parent.getParent();
		}
		if (parent instanceof TypeName)
			return (TypeName) parent;
		return null;
	}

	private IASTNode getUsingDeclarationParent(IASTNode node) {
		IStatement parentStmt = node.getContainingStatement();
		// Only a containing statement of type USING is returned, cast to IASTNode.
		if(parentStmt != null && parentStmt.getStatementType() == ProgressParserTokenTypes.USING)
		{
			return (IASTNode)parentStmt;
		}
		return null;
	}

}
