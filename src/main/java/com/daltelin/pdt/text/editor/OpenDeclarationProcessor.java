/*
 * Resolves the AST node under the caret in an ABL source editor and navigates to what it refers
 * to: a label, a symbol's declaration (possibly inside an include file), a used class, a run
 * target or internal procedure, an include reference, or preprocessor markup.
 * openDeclarationAtOffset parses the editor document through the shared AST manager, tries
 * preprocessor handling first, and then dispatches on the node's kind in openDeclaration.
 * Navigation ends in a positionInEditor overload or in selectSection, which may first open another
 * file through IncludeReferenceOpener. For Appbuilder files in section editor mode, these
 * highlight a range instead of moving the caret.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.IVariableInfo;
import com.daltelin.core.pp.PPToken;
import com.daltelin.core.pp.PPUtil;
import com.daltelin.core.pp.PreprocessorBlock;
import com.daltelin.core.runtime.IPropath;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.FileName;
import com.daltelin.pdt.core.ast.IASTManager;
import com.daltelin.pdt.core.ast.LabelReference;
import com.daltelin.pdt.core.ast.MethodCall;
import com.daltelin.pdt.core.ast.Parameter;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.ISymbol;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.ProviderUtil;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.ui.IncludeReferenceOpener;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.editors.text.ILocationProvider;
import org.eclipse.ui.texteditor.ITextEditor;

public class OpenDeclarationProcessor implements IOpenDeclarationProcessor {

	private final IOESourceEditorActionsDataProvider editor;
	/**
	 * Stays null when the editor's context has no project; the code-model lookups below then
	 * return null or do nothing.
	 */
	private ICodeModel codeModel = null;
	public OpenDeclarationProcessor(IOESourceEditorActionsDataProvider editor)
	{
		this.editor = editor;
		if (editor.getABLContext().getOEProject() != null )
		{
			codeModel = editor.getABLContext().getOEProject().getCodeModel();
		}
	}

	/**
	 * Order matters: a preprocessor token whose span covers the offset is selected as a section,
	 * then preprocessor markup inside the token is tried, and only then is the node resolved as a
	 * declaration. Returns false when the document yields no AST or there is no node at the
	 * offset.
	 */
	public boolean openDeclarationAtOffset(int offset) {
		// the offset is 1-based, as node positions are: the caret goes back to where it was asked
		editor.selectAndReveal(offset - 1, 0);

		// first check if we are at a Preprocessor token, if it is not process it to navigate to it
		IASTNode node = getASTNodeAtOffset(offset);

		if (node == null)
		{
			return false;
		}

		if (node.isPPToken())
		{
			IASTToken token = node.getPPToken();
			// Example: a token at column 5 with length 3 gives start 4 and end 7, so offsets 4
			// through 7 select the token's section.
			int start = token.getColumn() - 1;
			int end = start + token.getTokenLength();
			// use token from full offset as we may revert to text selection matching
			if (offset >= start && offset <= end) {
				selectSection(node);
				return true;
			}
		}

		// openPPMarkup answers true for any preprocessor token with content, even when no
		// referenced name is found, so such tokens never fall through to openDeclaration.
		if (openPPMarkup(node, offset)) {
				return true;
		}

		return openDeclaration(node);

	}

	/**
	 * Label and declaration nodes return the result of positioning, and null returns false; every
	 * other path returns true whether or not anything was actually opened.
	 */
	public boolean openDeclaration(IASTNode node)
	{

		if (node instanceof LabelReference)
		{
			LabelReference labelRef = (LabelReference)node;
			if (labelRef.getLabel() != null)
			{
				return positionInEditor(editor.getTextEditor(), labelRef.getLabel());
			}
			return false;
		}

		if (node instanceof ISymbolDeclaration) {
			return openSymbolDeclaration((ISymbolDeclaration) node);
		}	

		if (node == null)
		{
			return false;
		}

		// If we are on a using do not open the current declaration but the used class instead
		if (isUsingDeclaration(node))
		{
			openUsingDeclaration(node);
			return true;
		}
			
		// A node with a FileName ancestor goes to openRunDeclaration, which handles class names as
		// well as procedures and files.
		if (isFileName(node))
		{
			openRunDeclaration(node);			
		}
		else if (node.getType() == ProgressParserTokenTypes.FILE__REF)
		{
			// An include reference is opened by the node's file name, searched along the editor's
			// propath; the project is passed only when there is one.
			IPropath propath = getEditor().getABLContext().getPropath();
			OEProject oeproject = getEditor().getABLContext().getOEProject();
			IncludeReferenceOpener.openIncludeReference(propath, new Path(node.getFileName()), oeproject != null ? oeproject.getProject() : null);
		}
		else if (node instanceof ISymbol) {

			ISymbol symbol = (ISymbol)node;
			// Declarations in the same file are opened directly; otherwise only a parent of type
			// METHOD__CALL leads anywhere.
			if (isSymbolInSameFile(node)) {
				ISymbolDeclaration ds = symbol.getDeclaration();
				openSymbolDeclaration(ds);
			}
			else {
				IASTNode parent = node.getParent();
				// METHOD__CALL is the method call node type
				if (parent != null && parent.getType() == ProgressParserTokenTypes.METHOD__CALL) {
					// Only THIS-OBJECT constructor calls are resolved there, and its return value
					// is not used.
					openMethodInTypeHierarchy((MethodCall)parent);
				}
				else if (parent != null) {
					// other reference kinds are not resolved
					parent.getType();
				}
			}
		}
		else {
			selectSection(node);
		}
        return true; 
	}
	
	/**
	 * Verify whether symbol was defined in the same file or not
	 * If symbol is not found or if under namespace alias, just search currently for
	 * symbols in the current file. Aliased namespaces are not resolved as references yet.
	 * @param node
	 * @return
	 */
	private boolean isSymbolInSameFile(IASTNode node) {
		// True when the symbol has a declaration, unless the parent's previous sibling is a
		// SYSTEM__HANDLE node whose first child is SUPER; a symbol reached through SUPER, or one
		// without a declaration, takes the other branch of openDeclaration.
		if (node instanceof ISymbol) {
			ISymbolDeclaration sd = ((ISymbol)node).getDeclaration();

			IASTNode prevSibbling = null;
			if (node.getParent() != null) {
				prevSibbling = node.getParent().getPrevSibling();
			}
			if (sd != null && (prevSibbling == null || (prevSibbling.getType() != ProgressParserTokenTypes.SYSTEM__HANDLE || prevSibbling.getFirstChild1().getType() != ProgressParserTokenTypes.SUPER))) {
				return true;
			}
			else {
				return false;
			}
		}
		return false;
	}

	/**
	 * When the declaration came from an include file, that file is opened first and the caret is
	 * placed in its editor; if the node has no file name, its first child's is used. Returns false
	 * for declarations that are not AST nodes.
	 */
	protected boolean openSymbolDeclaration(ISymbolDeclaration ds) {
		
		if (ds instanceof IASTNode) {
			ITextEditor editor = getTextEditor();
			IASTNode dsnode = (IASTNode)ds;
			if (dsnode.getIncludeToken() != null) {
				IPropath propath = getEditor().getABLContext().getPropath();
				String filename = ((IASTNode)ds).getFileName();
				if (filename == null && ((IASTNode)ds).getFirstChild1() != null) {
					filename = ((IASTNode)ds).getFirstChild1().getFileName();
				}
				OEProject oeproject = getEditor().getABLContext().getOEProject();
				editor = (ITextEditor)IncludeReferenceOpener.openIncludeReference(propath, new Path(filename), oeproject != null ? oeproject.getProject() : null);
			}
			return positionInEditor(editor, dsnode);
		}
		
		return false;
	}
	
	/**
	 * Node positions are 1-based, so a start position of 12 becomes editor offset 11. In
	 * section-only mode the node is highlighted instead, and true is returned.
	 */
	private boolean positionInEditor(ITextEditor editor, IASTNode node) {
		if (isSectionOnlyMode()) {
			getAbSectionEditorSupport().showHightlightRange(node);
			return true;
		}
		return positionInEditor(editor, node.getStartPosition() - 1, 0);
	}
	
	/**
	 * Returns false for a null editor, or when selectAndReveal rejects the range with
	 * IllegalArgumentException; the highlight range is reset in both the success and the failure
	 * path.
	 */
	private boolean positionInEditor(ITextEditor editor, int offset, int len) {
		if (editor != null) {
			try {
				editor.resetHighlightRange();
				editor.selectAndReveal(offset, len);
				return true;
			}
			catch (java.lang.IllegalArgumentException iae) {
				editor.resetHighlightRange();
			}
		}
		return false;
	}
	
	/**
	 * Only an OETextEditor can report section-only mode, and only when it is both an Appbuilder
	 * file and in section editor mode.
	 */
	private boolean isSectionOnlyMode() {
		
		boolean isAppbuilderFile = false;
		boolean isSectionOnlyMode = false;
		
		if (editor.getTextEditor() instanceof OETextEditor) {
			isAppbuilderFile = ((OETextEditor)editor.getTextEditor()).isAppbuilderFile();
			isSectionOnlyMode = ((OETextEditor) editor.getTextEditor()).isSectionEditorMode();
		}

		if (isAppbuilderFile && isSectionOnlyMode) {
			return true;
		}
		else
			return false;
	}

	/**
	 * Obtained through the editor's adapter; used only after isSectionOnlyMode answers true.
	 */
	private AppbuilderSectionEditorSupport getAbSectionEditorSupport() {
		return editor.getAdapter(AppbuilderSectionEditorSupport.class);
	}

	/**
	 * Process a method call in the current file. If it is a THIS-OBJECT call, open the first
	 * constructor of the current compilation unit with the same number of parameters.
	 * @param methodCall a method call node
	 * @return always false
	 */
	protected boolean openMethodInTypeHierarchy(MethodCall methodCall) {
		// Constructors are matched by parameter count alone, so when two constructors have the
		// same arity, the first in the list is opened.
		Parameter[] params = methodCall.getParameters();
		if ("THIS-OBJECT".equalsIgnoreCase(methodCall.getName())) {
			List<ConstructorDeclaration> constructors = methodCall.getCompilationUnit().getConstructors();
			for (ConstructorDeclaration constructor : constructors) {
				if (constructor.getParameters().size() == params.length) {
					openSymbolDeclaration(constructor);
					break;
				}
			}
		}
		return false;
	}

	/**
	 * Holds a type name for code-model lookups; the find methods below return one naming the type
	 * that owns the member.
	 */
	private class TypeReference {
		private final String name;
		public TypeReference(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}

	/**
	 * Walks from the named type up its superclass chain and returns the first type declaring a
	 * non-private variable or property named fieldName, ignoring case; variables are checked
	 * before properties at each level. Returns null without a code model, for an unknown type, or
	 * when no level matches.
	 */
	protected TypeReference findFieldOwnerInHierarchy(TypeReference typeReference, String fieldName) {
		if (codeModel != null) {
			ITypeInfo typeProvider = codeModel.getType(typeReference.getName());
			while(typeProvider != null) {
				// Variable and property names match case-insensitively.
				for (IVariableInfo field : typeProvider.getVariables()) {
					// Assume that private members are not inherited
					if (field.getAccessMode() != AccessMode.PRIVATE && field.getName().equalsIgnoreCase(fieldName)) {
						return new TypeReference(typeProvider.getFullName());
					}
				}
				
				for (IPropertyInfo property : typeProvider.getProperties()) {
					if (property.getAccessMode() != AccessMode.PRIVATE && property.getName().equalsIgnoreCase(fieldName)) {
						return new TypeReference(typeProvider.getFullName());
					}
				}
				
				typeProvider = typeProvider.getSuperClass();
			}		
		}
		return null;
	}

	/**
	 * Collects the non-private methods whose names match the call's, ignoring case, then returns
	 * the container of the first one with as many parameters as the call passes. Example: a call
	 * foo(a, b) against foo(x) and foo(x, y) picks the type declaring foo(x, y). Only counts are
	 * compared, not parameter types.
	 */
	protected TypeReference findMethodOwnerInHierarchy(TypeReference typeReference, MethodCall methodCall) {
		if (codeModel != null) {
			ITypeInfo typeProvider = codeModel.getType(typeReference.getName());
			if (typeProvider != null) {
				Parameter[] params = methodCall.getParameters();
				
				// Consider method to include the same number of arguments
				List <IMethodInfo>overloadedMethods = new LinkedList<IMethodInfo>();
				for (IMethodInfo method : typeProvider.getMethods(true)) {
					// Assume that private members are not inherited
					if (method.getAccessMode() != AccessMode.PRIVATE && method.getName().equalsIgnoreCase(methodCall.getName())) {
						// We need to consider overloaded methods
						overloadedMethods.add(method);
					}
				}
				
				for (IMethodInfo overloadedMethod : overloadedMethods) {
					if (overloadedMethod.getParameters().length == params.length) {
						return new TypeReference(overloadedMethod.getCodeContainer().getFullName());
					}
				}
			}		
		}
		return null;
	}

	/**
	 * Open the type type declaration for the specified type name for example a class, interface, etc
	 *
	 */
	protected void openTypeDeclaration(IASTNode node) {
		// Opens a class only when the enclosing FileName node is a TypeName; other file names are
		// ignored here.
		FileName type = getFileName(node);
		if ((Object) type instanceof TypeName) openClassResource(type);
	}

	/**
	 * Needs both a project and a code model; a type name the code model cannot resolve opens
	 * nothing.
	 */
	protected void openClassResource(IASTNode node) {
		OEProject oeproject = getEditor().getABLContext().getOEProject();
		
		if (oeproject != null && codeModel != null) {			
			ITypeInfo provider = codeModel.getType(node.getName(), node.getCompilationUnit());

			if (provider != null) {
				openSourceFile(provider, oeproject);
			}
		}
	}

	/**
	 * Returns the current editor without opening anything when the type's source is the file
	 * already being edited; otherwise it opens the source through the project propath. Returns
	 * null when no source location is found or the opened part is not a text editor.
	 */
	protected ITextEditor openSourceFile(ITypeInfo provider, OEProject oeproject) {
		IPath sourceLocation = ProviderUtil.getSourceLocation(provider, oeproject.getPropath());
		if (sourceLocation != null) {
			ILocationProvider locationProvider = 
				getTextEditor().getEditorInput().getAdapter(ILocationProvider.class);
			if (locationProvider != null) {
				IPath editorSourceLocation = 
					locationProvider.getPath(getTextEditor().getEditorInput());
				// When the editor's path names a workspace member, that resource's location is
				// used for the comparison instead.
				IResource editorResource = ResourcesPlugin.getWorkspace().getRoot().findMember(editorSourceLocation);
				if (editorResource != null) {
					editorSourceLocation = editorResource.getLocation();
				}
				if (editorSourceLocation.equals(sourceLocation)) {	
					return getTextEditor();
				}
			}
			IEditorPart editorPart = IncludeReferenceOpener.openIncludeReference(oeproject.getPropath(), sourceLocation, oeproject != null ? oeproject.getProject() : null);
			if (editorPart instanceof ITextEditor) {
				return (ITextEditor)editorPart;
			}
		}
		return null;
	}

	protected void openUsingDeclaration(IASTNode node) {
		UsingDeclaration using = getUsingDeclaration(node);
		if (using != null) {
			openClassResource(using);
		}
	}

	/**
	 * Determine whether we are opening a procedure declared in the file and then do a selectAndReveal to jump to it
	 * Otherwise search the propath for the file and open it in an editor
	 * @param node
	 */
	protected void openRunDeclaration(IASTNode node) {
		// When reached from openDeclaration, isFileName has already made fName non-null. Order:
		// type names open a class, then this file's procedures are matched by name ignoring case,
		// and only then is the propath searched for a file of that name.
		FileName fName  = getFileName(node);
		if ((Object) fName instanceof TypeName) {
			openTypeDeclaration(node);
			return;
		}
		
		ICompilationUnit cu = node.getCompilationUnit();
		List<ProcedureDeclaration> procedures = cu.getProcedures();
		for (Iterator<ProcedureDeclaration> iter = procedures.iterator(); iter.hasNext();) {
			ProcedureDeclaration procedure = iter.next();
			if (procedure.getName().equalsIgnoreCase(fName.getName())) {
				selectSection(procedure);
				return;
			}
		}
		
		IPropath propath = getEditor().getABLContext().getPropath();
		IPath fpath = propath.search(fName.getName(), false);
		// A name not found on the propath opens nothing.
		if (fpath != null) {
			OEProject oeproject = getEditor().getABLContext().getOEProject();
			IncludeReferenceOpener.openIncludeReference(propath, fpath, oeproject != null ? oeproject.getProject() : null);
		}
	}

	/**
	 * Answer the text editor of the editor provided in the constructor
	 */
	protected ITextEditor getTextEditor() {
		return editor.getTextEditor();
	}
	
	protected IOESourceEditorActionsDataProvider getEditor() {
		return editor;
	}

	/**
	 * Highlight text for the specified node
	 */
	protected void selectSection(IASTNode node)
	{
		try {
			ITextEditor editor = getTextEditor();
			// Node positions are 1-based; a preprocessor reference or an include can replace the
			// file to show, and a preprocessor reference also replaces the offset.
			int offset = node.getStartPosition() - 1;
			String fileName = null;
			
			if (node.isPPToken())
			{
				ICompilationUnit cu = node.getCompilationUnit();
				PreprocessorBlock ppBlock = cu.getPPBlock();
				if (ppBlock != null)
				{
					// The offset and file come from the referenced preprocessor token, which may
					// lie in another file.
					PPToken tok = ppBlock.getPPReference(node);
					if (tok != null)
					{
						offset = tok.getStartOffset() - 1;
						fileName = tok.getFileName();
					}
				}
			}
			else if (node.getIncludeToken() != null)
			{
				// For code from an include, the include file is opened but the node's own offset
				// is kept.
				fileName = node.getIncludeToken().getFileName();
			}

			if (fileName != null)
			{
				OEProject oeproject = getEditor().getABLContext().getOEProject();
				editor = (ITextEditor)IncludeReferenceOpener.openIncludeReference(getEditor().getABLContext().getPropath(), new Path(fileName), oeproject != null ? oeproject.getProject() : null);
			}

			// Checked after any include file has been opened, so section-only mode highlights the
			// node rather than moving the caret.
			if (isSectionOnlyMode())
			{
				getAbSectionEditorSupport().showHightlightRange(node);
				return;
			}

			positionInEditor(editor, offset, 0);
			
		} catch (Exception x) {
			OECommonServicesPlugin.log(x, "com.daltelin.pdt.core");
		}
	}

	/**
	 * Walks up from the node itself to the nearest FileName, stopping at the compilation unit
	 * root; returns null when none is found.
	 */
	protected FileName getFileName(IASTNode node) {
		IASTNode parent = node;
		while (!(parent instanceof FileName) && !(parent instanceof ICompilationUnit)) {
			parent = parent.getParent();
		}
		if (parent instanceof FileName) {
			return (FileName)parent;
		}
		else {
			return null;
		}
	}

	protected UsingDeclaration getUsingDeclaration(IASTNode node) {
		IASTNode parent = node;
		while (!(parent instanceof UsingDeclaration) && !(parent instanceof ICompilationUnit)) {
			parent = parent.getParent();
		}
		if (parent instanceof UsingDeclaration) {
			return (UsingDeclaration)parent;
		}
		else {
			return null;
		}
	}

	protected boolean isFileName(IASTNode node) {		
		if (getFileName(node) != null)
			return true;
		else
			return false;
	}

	protected boolean isUsingDeclaration(IASTNode node)
	{
		UsingDeclaration using = getUsingDeclaration(node);
		// A wildcard using, such as one ending in .*, names no single class, so it is not treated
		// as a using declaration here.
		if (using != null && using.getName().indexOf("*") == -1)
			return true;
		else
			return false;
	}

	protected IASTNode getASTNodeAtOffset(int offset) {
		IASTManager m = ASTManager.getASTManager();
		ICompilationUnit cu = m.getAST(editor.getDocument(), -1L);
		
		if (cu == null) return null;

		cu.getVariables();
		return cu.locateNode(offset, 1, true);
	}

	protected IASTToken getTokenAtOffset(int offset) {
		IASTManager m = ASTManager.getASTManager();
		ICompilationUnit cu = m.getAST(editor.getDocument());
		
		if (cu == null) return null;

		cu.getVariables();
		return cu.locateToken(offset, 1, true);
	}

	/**
	 * @param token - represents a location in the current editor or a supplemental
	 * file resident in the workspace to display and show
	 */
	private void positionInEditor(PPToken token) {
		// The token's 1-based start becomes a 0-based offset; when the token names a file, that
		// file is opened and positioned instead of the current editor. Errors are logged.
		try {
			ITextEditor editorP = getTextEditor();
            
			int offset = token.getStartOffset() - 1;
			String fileName = token.getFileName();
			if (fileName != null) {
				OEProject oeproject = getEditor().getABLContext().getOEProject();
				editorP = (ITextEditor)IncludeReferenceOpener.openIncludeReference(getEditor().getABLContext().getPropath(), new Path(fileName), oeproject != null ? oeproject.getProject() : null);
			}
			if (editorP != null)
				positionInEditor(editorP, offset, 0);
		}
		catch (Exception e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");			
		}
	}

	/**
	 * @param node
	 * @return
	 */
	private boolean openPPMarkup(IASTNode node, int offset) {
		IASTToken token = getTokenAtOffset(offset);
		if (token == null)
			return false;
		if (PPUtil.isPreprocessorTokenWithContent(token)) {
			PreprocessorBlock ppBlock = node.getCompilationUnit().getPPBlock();
			if (ppBlock != null)
			{
				// Index is the offset within the token's text: offset 10 in a token at column 4
				// gives index 7. The preprocessor name found there is resolved to its referenced
				// token.
				int index = offset - (token.getColumn() - 1);
				String name = PPUtil.findPPNameAt(token.getText(), index);
				if(name != null) {
					PPToken ppToken = ppBlock.getPPReference(name, offset);
					if (ppToken != null)
					{
						positionInEditor(ppToken);
					}
				}
			}
			return true;
		}
		else
		return false;
	}
}
