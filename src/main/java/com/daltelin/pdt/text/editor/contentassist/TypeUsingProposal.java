/*
 * Proposes a type and decides whether to insert its short or its full name. When the short form is
 * inserted, apply asks TypeUsingSupport to add a USING, and getSelection shifts the caret by the
 * length of that change. getReplacementString must run before apply and getSelection, because it
 * sets cachedReplacementString and hasQuote, which both read. For generic types, backtick arity
 * suffixes become "<>", and the name is wrapped in double quotes unless a quote already precedes
 * the replacement offset.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.List;

import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.graphics.Point;

/**
 * Checks whether there is a USING statment for the Content assist type as per the current caret position
 * 
 */
public class TypeUsingProposal extends CodeProposal {

    private ITypeInfo typeInfo;
    private int replacementOffset;
    private int length;
    private TypeUsingSupport usingSupport;
    /**
     * Set only by getReplacementString. apply and getSelection dereference it.
     */
    private String cachedReplacementString;
    private boolean hasQuote;
    
    public TypeUsingProposal( final int replacementOffset,
            final int length,
            final ITypeInfo typeInfo ) {

        super(replacementOffset, length, typeInfo);
        this.typeInfo = typeInfo;
        this.replacementOffset = replacementOffset;
        this.length = length;
    }

    @Override
    protected String getReplacementString( final IDocument document ) {
        
        String replacementString = null;
        
        // With the preference off, the full name is inserted. apply then adds a USING only if that
        // full name equals the short name.
        boolean addUsing = OEPreferences.getBoolean("using.contentAssist");
        if (!addUsing) {
            replacementString = typeInfo.getFullName();
        } 
        else {
            /*
             * If the inserted text starts the same as the type name then just replace that.
             * However if the inserted text is different - e.g. a package name - then the
             * full type name is used instead.
             */
            
            String prefix = "";
            try {
                // On a bad location the prefix stays "". Every name starts with "", so the
                // short-name path is taken.
                prefix = document.get(replacementOffset, length);
            } 
            catch (BadLocationException e) {
            }
            
            // Here we can initialize the quote value.
            // this value will be used in the getSelection(document) method below.
            hasQuote = initQuote(document, replacementOffset-1);
            
            // Example: for type pkg.Helper, typed "util" leads to the full name, while typed "Hel"
            // leads to the USING-aware choice.
            if (!typeInfo.getName().toLowerCase().startsWith(prefix.toLowerCase())) {
                if (typeInfo.isGeneric()) {
                    String typeName = typeInfo.getFullName();
                    if (hasQuote()) {
                        // The regex replaces a backtick and its digits, so "List`1" becomes
                        // "List<>".
                        replacementString = typeName.replaceAll("`\\d*", "<>");
                    } 
                    else {
                        replacementString = new StringBuilder("\"").append(typeName.replaceAll("`\\d*", "<>")).append("\"").toString();
                    }
                } 
                else {
                    replacementString = typeInfo.getFullName();
                }
            } 
            else {
                replacementString = getReplacementString(document, typeInfo);
            }
        }
        
        this.cachedReplacementString = replacementString;
        
        return replacementString;
    }
    
    // Here we are just checking for initial the quote char at offset-1
    private boolean initQuote(IDocument document, int offset){
        
        boolean result = true;
        
        try{
            char quoteChar = document.getChar(offset);
            if(quoteChar != '"') result = false;            
        } 
        catch (BadLocationException e){
            return false;
        }
        
        return result;
    }
    
    /**
     * Generic types always get the short form with "<>". Otherwise the USING declarations of the
     * parsed unit are checked in order, and the first decisive one wins. A USING (exact or
     * wildcard) that resolves to this type yields the short name. A USING that names another
     * existing type with the same short name forces the full name.
     */
    private String getReplacementString(IDocument document, ITypeInfo typeInfo){
        
        String result = null;
        
        // no using for generic type
        if (typeInfo.isGeneric()) {
            String typeName = typeInfo.getName();          
            
            if (hasQuote()) {
                result = typeName.replaceAll("`\\d*", "<>");
            } 
            else {
                result = new StringBuilder("\"").append(typeName.replaceAll("`\\d*", "<>")).append("\"").toString();
            }
            
            return result;
        }
        
        ICompilationUnit cu = ASTManager.getASTManager().getAST(document, -1L, 1);
        List<UsingDeclaration> usingDeclarations = cu.getUsingDeclarations();
        
        for (UsingDeclaration usingDeclaration : usingDeclarations) {
            String usingString = usingDeclaration.getName();
            
            String qualifiedType = usingString;
            // "pkg.*" with name Helper becomes "pkg.Helper".
            if(usingString.endsWith("*")) {
                qualifiedType = usingString.substring(0, usingString.lastIndexOf("*")) + typeInfo.getName();
            }            
            if (qualifiedType.equalsIgnoreCase(typeInfo.getFullName())) {
                return typeInfo.getName();
            }
            
            // check if type is from any assembly, or exist in propath
            String typeName = usingString.substring(usingString.lastIndexOf(".") + 1);
            if (typeName.equalsIgnoreCase(typeInfo.getName())) {
                boolean hasType = hasTypeInPropath(this.getFile(document), usingString);
                if (hasType)
                    return typeInfo.getFullName();
            }
            if (typeName.equals("*")) {
                // qualifiedType has already had "*" replaced, so this checks whether the wildcard
                // package has its own type of this name. If it does, the full name avoids the
                // clash; for example, USING other.* with an existing other.Helper makes pkg.Helper
                // insert its full name.
                String typeToFind = qualifiedType.replace("*", typeInfo.getName());
                boolean hasType = hasTypeInPropath(this.getFile(document), typeToFind);
                if (hasType)
                    return typeInfo.getFullName();
            }
        }
        
        // Set the default result
        result = typeInfo.getName();
               
        return result;
    }

    @Override
    public void apply( IDocument document ) {
        // The text is inserted before the USING change, so the USING edit happens on the updated
        // document.
        super.apply(document);

        // support for add using statement
        String replacementString = this.cachedReplacementString;
        // Rebuilds the short form exactly as getReplacementString builds it, so equality below
        // means the short name was inserted.
        String typeName = typeInfo.getName();
        if (typeInfo.isGeneric()) {
            if (hasQuote()) {
                typeName = typeName.replaceAll("`\\d*", "<>");
            } 
            else {
                typeName = new StringBuilder("\"").append(typeName.replaceAll("`\\d*", "<>")).append("\"").toString();
            }
        }
        if (replacementString.equals(typeName)) {
            IFile file = this.getFile(document);
            this.usingSupport = new TypeUsingSupport(file, typeInfo);
            // usingSupport is kept so getSelection can add the length of the USING change.
            usingSupport.handleUsingsChange();
        }
    }

    // Here we can initialize the hasQuote variable at getReplacementString(). To use this value here.
    private boolean hasQuote() {
        return this.hasQuote;
    }

    @Override
    public Point getSelection( IDocument document ) {
        // Caret offset = replacement offset + USING change length + inserted length, with the
        // adjustments below.
        int usingChangeLength = 0;
        if (usingSupport != null) {
            usingChangeLength = usingSupport.getUsingChangeLength();
        }

        // This places the caret inside "<>". Quoted "List<>" has length 6, and 6-1 lands after
        // "<". Unquoted "\"List<>\"" has length 8, and 8-2 also lands after "<".
        if (typeInfo.isGeneric()) {
            if (hasQuote()) {
                usingChangeLength -= 1;
            } 
            else {
                usingChangeLength -= 2;
            }

        }
        int length = this.cachedReplacementString.length();
        // The caret goes to the first "+" position, one further when no quote preceded the text.
        if (this.cachedReplacementString.contains("+")) {
            length = this.cachedReplacementString.indexOf("+");
            if (!hasQuote()) {
                length += 1;
            }
        }
        return new Point(replacementOffset + usingChangeLength + length, 0);
    }

    private IFile getFile( IDocument document ) {
        // Returns null when the document has no file buffer or the buffer has no location.
        ITextFileBuffer buffer = ITextFileBufferManager.DEFAULT.getTextFileBuffer(document);
        IFile file = null;
        if (buffer != null && buffer.getLocation() != null) {
            file = ResourcesPlugin.getWorkspace().getRoot().getFile(buffer.getLocation());
        }
        return file;
    }

    private boolean hasTypeInPropath(IFile file, String typeToFind){       
        // The file must belong to an OpenEdge project, because the project's code model is used
        // directly to look up the type.
        IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(file);
        ICodeModel codeModel = oeProject.getCodeModel();
        ITypeInfo foundTypeInfo = codeModel.getType(typeToFind);
        if (foundTypeInfo != null){
            return true;
        }
        return false;
    }
}
