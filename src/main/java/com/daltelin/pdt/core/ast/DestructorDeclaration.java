/*
 * Represents a destructor node with a fixed method type, a fixed declaration type and an empty
 * name. Its signature is built from the enclosing class name and its arguments.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

/**
 * DestructorDeclaration
 * 
 */
public class DestructorDeclaration extends CallableDeclaration
{

    private static final long serialVersionUID = 1L;

    @Override
    public void initialize( int type, String text )
    {
        super.initialize(type, text);
        // Set after super.initialize, so this method type is the one left in place.
        setMethodType(75);
    }

    public void accept( ASTVisitor visitor )
    {
        if (!visitor.done)
        {
            // preVisit gates the whole node. When it returns false, visit, the children and
            // postVisit are all skipped.
            boolean visitChildren = visitor.preVisit(this);
            if (visitChildren)
            {
                visitChildren = visitor.visit(this);
                if (!visitor.done && visitChildren)
                    acceptChildren(visitor, this);
                visitor.postVisit(this);
            }
        }
    }

    @Override
    public int getDeclarationType()
    {
        return ProgressParserTokenTypes.DESTRUCTOR;
    }

    @Override
    public String getName()
    {
        return "";
    }

    @Override
    public String getSignature() {
        StringBuffer sb = new StringBuffer();
        
        TypeDeclaration td = getCompilationUnit().getTypeDeclaration();
        // Without a type declaration the signature is the empty string, not "()". With class C and
        // arguments a it is C(a).
        if (td != null) {
            String dType = td.getClassName();
            sb.append(dType);
            sb.append('(');
            sb.append(getArguments());
            sb.append(')');
        }
        return sb.toString();
    }
    

    
}
