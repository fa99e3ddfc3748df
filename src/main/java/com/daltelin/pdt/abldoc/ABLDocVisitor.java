/*
 * Builds a DocModel for one parsed ABL compilation unit. visit(CompilationUnit) must run first: it
 * creates the model with the chosen doc-comment tags, reads the file's doc comment and, for a
 * class, its inherits and implements names. Each later declaration visit calls createABLElement.
 * That method builds a MemberModel from the node's name and header comment, adds the parameters
 * and signature for callables, and files the member in a map keyed by declaration kind.
 * getDocModel then copies the grouped members into the model. parseComment splits comment text
 * into a summary and @-tagged entries for either the file model or a member.
 */
package com.daltelin.pdt.abldoc;

import com.daltelin.core.metadata.ParameterMode;
import com.daltelin.pdt.core.ast.AbstractDeclaration;
import com.daltelin.pdt.core.ast.ArgumentDeclaration;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.internal.CompilationUnit;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.DatasourceDeclaration;
import com.daltelin.pdt.core.ast.DestructorDeclaration;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.FieldDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.IndexDeclaration;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.PropertyMethod;
import com.daltelin.pdt.core.ast.QueryDeclaration;
import com.daltelin.pdt.core.ast.StreamDeclaration;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.UIDeclaration;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.IParameter;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Visits a compilation unit and collects its declarations and doc comments into a DocModel.
 */
public class ABLDocVisitor extends ASTVisitor {

	/**
	 * Members grouped by kind key, kept in visit order within each kind, until getDocModel copies
	 * them into dmodel.
	 */
	private HashMap<String, ArrayList<MemberModel>> members = null;
	/**
	 * Created only in visit(CompilationUnit); every method that reads the tags from it depends on
	 * that visit having run.
	 */
	private DocModel dmodel;
	private String fileName ;
	/**
	 * A null tag leaves the DocModel's own default tag in place.
	 */
	private String startTag = null;
	private String endTag = null;
	
	/**
	 * @return the ablElementsMap
	 */
	public HashMap<String, ArrayList<MemberModel>> getAblElementsMap() {
		return members;
	}
	/**
	 * @param fileName 
	 * @param startTag  start tag
	 * @param endTag  end tag 
	 * 
	 */
	public ABLDocVisitor(String fileName, String startTag, String endTag){
		members = new HashMap<String, ArrayList<MemberModel>>();
		this.fileName = fileName;
		this.startTag = startTag;
		this.endTag  = endTag;
	}
	
	public ABLDocVisitor(String fileName){
		this(fileName, null, null);
	}
	
	public boolean visit(CompilationUnit node){
		String type = getNodeType(node);
		
		// The model must exist before getFirstDocComment runs, because that method reads the tags
		// from it.
		dmodel = new DocModel(type, fileName, "");
		if(startTag != null)
			dmodel.setAbldocStartTag(startTag);
		if(endTag != null)
			dmodel.setAbldocEndTag(endTag);
		
		// getFirstDocComment returns an empty string, not null, when no comment carries both tags.
		String comment = getFirstDocComment(node).trim();
		
		if( "Class".equals(type)){
			TypeName[] interfaces = node.getTypeDeclaration().getImplements();
			TypeName inherit = node.getTypeDeclaration().getInherits();
			if (inherit != null)
				dmodel.setExtendsClasses(inherit.getClassName());
			
			// Interface names are joined with commas and no spaces; A, B and C give "A,B,C".
			if(interfaces != null && interfaces.length > 0){
				StringBuffer buffer = new StringBuffer();
				for(int i =0; i< interfaces.length; i++){
					TypeName typeName = interfaces[i];
					buffer.append(typeName.getClassName());
					if(i<interfaces.length -1)
						buffer.append(',');
				}
				
				dmodel.setImplementsInterfaces(buffer.toString());
			}
		}
		
		if(comment != null && !"".equals(comment)){
			int start = dmodel.getAbldocStartTag().length();
			comment = comment.substring(start, Math.max(start, comment.length() - dmodel.getAbldocEndTag().length()));
		    parseComment(comment, dmodel);
		}

		return super.visit(node);
	}
	


	private String getNodeType(CompilationUnit node) {
		TypeDeclaration decl = node.getTypeDeclaration();
		// With no type declaration, a file whose extension is exactly "p" is a Procedure and any
		// other extension is reported as Interface; otherwise the declaration decides between
		// Interface and Class.
		if(decl == null){
			IPath path = new Path(fileName);
			return path.getFileExtension().equals("p") ? "Procedure" : "Interface";
		}else{
			return decl.isInterface() ? "Interface" : "Class";
		}
	
	}
	
	/**
	 * Returns the earliest doc comment preceding the node
	 * @param node
	 * @return
	 */
	private String getFirstDocComment(CompilationUnit node) {
		
		IASTToken token = node.getHiddenPrevious();
		String comment = "";
		// get all the comments which are before to this element
		//each times loop assigns them to commenttext
		
		// 41 is the comment token type
		while(token != null && token.getType() == ProgressParserTokenTypes.ML__COMMENT){
			String text = token.getText();
			if(text.startsWith(dmodel.getAbldocStartTag()) && text.endsWith(dmodel.getAbldocEndTag())){
				comment = text;
			}
			token = token.getHiddenPrevious();
		}
		
		return comment;
	}
	
	/* (non-Javadoc)
	 * @see com.daltelin.pdt.core.ast.visitor.ASTVisitor#visit(com.daltelin.pdt.core.ast.ConstructorDeclaration)
	 */
	public boolean visit(ConstructorDeclaration node) {
		createABLElement(node,ABLKeyConstants.CONSTRUCTOR);
		return super.visit(node);
	}
	
	public boolean visit(ArgumentDeclaration node) {
		createABLElement(node, ABLKeyConstants.ARGUMENT);
		return super.visit(node);
	}
	public boolean visit(BufferDeclaration node) {
		 createABLElement(node, ABLKeyConstants.BUFFER);
		 return super.visit(node);
	}
	public boolean visit(DatasetDeclaration node) {
		
		   createABLElement(node, ABLKeyConstants.DATASET);
		   return super.visit(node);
	}
	public boolean visit(DatasourceDeclaration node) {
		
		  createABLElement(node, ABLKeyConstants.DATASOURCE);
		  return super.visit(node);
	}
	public boolean visit(DestructorDeclaration node) {
		
		 createABLElement(node, ABLKeyConstants.DESTRUCTOR);
		 return super.visit(node);	
	}
	public boolean visit(FieldDeclaration node) {
		 createABLElement(node, ABLKeyConstants.FIELD);
		 return super.visit(node);	
	}
	public boolean visit(FunctionDeclaration node) {
		createABLElement(node, ABLKeyConstants.FUNCTION);
		return super.visit(node);	
	}
	public boolean visit(MethodDeclaration node) {
		createABLElement(node, ABLKeyConstants.METHOD);
		return super.visit(node);	
	}
	public boolean visit(PropertyMethod node) {
		createABLElement(node, ABLKeyConstants.PROPERTYMETHOD);
		return super.visit(node);	
	}
	
	public boolean visit(ParameterDeclaration node) {
		
		// Only parameters declared directly in the file go on the file-level model;
		// createABLElement collects the parameters of procedures, functions and methods from the
		// callable instead.
		if(node.getParent() instanceof CompilationUnit){
			ParamModel param = new ParamModel(node.getName(), node.getDataType() == null ? "Unknown" : node.getDataType().getName(), getParameterMode(node.getMode()).toString());
			dmodel.addParams(param );
		}
		return super.visit(node);	
	}
	public boolean visit(ProcedureDeclaration node) {
		
		createABLElement(node, ABLKeyConstants.PROCEDURE);
		return super.visit(node);	
	}
	public boolean visit(PropertyDeclaration node) {
		
		createABLElement(node, ABLKeyConstants.PROPERTY);
		
		return super.visit(node);	
	}
	public boolean visit(QueryDeclaration node) {
		
		 createABLElement(node, ABLKeyConstants.QUERY);
		 return super.visit(node);	
	}
	public boolean visit(StreamDeclaration node) {
		
		 createABLElement(node, ABLKeyConstants.STREAM);	
		 return super.visit(node);	
	}
	public boolean visit(TemptableDeclaration node) {
		
		 createABLElement(node, ABLKeyConstants.TEMPTABLE);
		 return super.visit(node);	
	}
	public boolean visit(TypeDeclaration node) {
		
		 createABLElement(node, ABLKeyConstants.TYPE);
		 return super.visit(node);	
	}
	public boolean visit(UIDeclaration node) {
		
		 createABLElement(node, ABLKeyConstants.UI);
		 return super.visit(node);	
	}
	public boolean visit(UsingDeclaration node) {
		
		 createABLElement(node, ABLKeyConstants.USING);
		 return super.visit(node);	
	}
	public boolean visit(VariableDeclarationStatement node) {
		 createABLElement(node, ABLKeyConstants.VARIABLE);
		 return super.visit(node);	
	}
	
	public boolean visit(EventDeclaration node) {
		
		 createABLElement(node, ABLKeyConstants.EVENT);
		 return super.visit(node);	
	}
	public boolean visit(IndexDeclaration node) {
		
		 createABLElement(node, ABLKeyConstants.INDEX);
		 return super.visit(node);	
	}
	
	private void createABLElement(AbstractDeclaration node, String key) {
		
		MemberModel member = new MemberModel(node.getName(), key, "");
		// ABLCommentsExtractor gives at most the single comment just before the node, and it is
		// used only if it starts and ends with the doc tags.
		String comment =	ABLCommentsExtractor.getHeaderComment(node);
		if (comment != null && comment.startsWith(dmodel.getAbldocStartTag()) && comment.endsWith(dmodel.getAbldocEndTag())){
			// Same trim as for the file comment.
			int start = dmodel.getAbldocStartTag().length();
			comment = comment.substring(start, Math.max(start, comment.length() - dmodel.getAbldocEndTag().length()));
			parseComment(comment, member);
		}
		
		
		// For callables, each parameter becomes a ParamModel, with data type "Unknown" when none
		// is declared and its mode mapped by getParameterMode; the signature is stored as the
		// declaration.
		if(node instanceof CallableDeclaration){
			CallableDeclaration callable = (CallableDeclaration)node;
			List<IParameter> paramlist = callable.getParameters();
			List<ParamModel> params = new ArrayList<ParamModel>();
			ParamModel pmodel;
			for(IParameter param: paramlist){
				TypeName dataType = param.getDataType();
				String datatypeName = "Unknown";
				if(dataType != null)
					datatypeName = dataType.getName();
				pmodel = new ParamModel(param.getName(), datatypeName, getParameterMode(param.getMode()).toString());
				params.add(pmodel);
			}
			member.setParams(params);
			member.setDeclaration(callable.getSignature());
			
		}
		// Fetches or creates the list for this kind; put stores a new list or stores the same list
		// again.
		ArrayList<MemberModel> list = members.get(key);
		if(list == null) list = new ArrayList<MemberModel>();
		list.add(member);
		members.put(key, list);
	
	}
	private ParameterMode getParameterMode(int parameterMode) {
		ParameterMode mode;
		// Any mode other than OUTPUT and INPUT__OUTPUT, including an
		// unset one, is taken as INPUT.
		switch(parameterMode){
		
		case ProgressParserTokenTypes.OUTPUT:
			mode = ParameterMode.OUTPUT;
			break;
	
		case ProgressParserTokenTypes.INPUT__OUTPUT:
			mode = ParameterMode.INPUT_OUTPUT;
			break;
		default :
			mode = ParameterMode.INPUT;
		}
		return mode;
		
	}

	private void parseComment(String comment, IModelUpdate target) {
		// The text before the first @ is the summary. No summary is set if the comment holds only @
		// signs or is empty.
		StringTokenizer tokenizer = new StringTokenizer(comment, "@");
		// StringTokenizer skips a leading @, so a comment that begins with a tag takes that tag's
		// text as the summary.
		if(tokenizer.hasMoreTokens())
			target.update("summary", tokenizer.nextToken());
		while(tokenizer.hasMoreTokens()){
			String token = tokenizer.nextToken("@");
			String value = "";
			String key = "";
			// A tag's key ends at its first space or first newline, whichever comes first, and the
			// value is the rest. In "param a first\n" the space at 5 comes first, so the key is
			// "param" and the value is "a first\n". A tag with no space after its name, such as
			// "deprecated" or "return\nsum", matches neither branch and is dropped.
			int newLineIndex = token.indexOf("\n");
			int spaceIndex = token.indexOf(" ");
			if((newLineIndex > spaceIndex || newLineIndex == -1) && spaceIndex > -1){
				key = token.substring(0, spaceIndex);
				value = token.substring(spaceIndex + 1);
				target.update(key, value);
			}else if(spaceIndex > newLineIndex && newLineIndex > -1){
				key = token.substring(0, newLineIndex);
				value = token.substring(newLineIndex + 1);
				target.update(key, value);
			}
		}
	}

	/**
	 * Call only after the compilation unit has been visited; every call copies the grouped members
	 * into the model.
	 */
	public DocModel getDocModel() {
		setMembers();
		return dmodel;
	}

	private void setMembers() {
		// Members are handed over kind by kind in HashMap order, so the order of kinds is not
		// fixed, while members of one kind keep visit order.
		for(String key : members.keySet()){
			List<MemberModel> list = members.get(key);
			for(MemberModel member : list){
				dmodel.addMembers(member);
			}
		}
		
	}

}
