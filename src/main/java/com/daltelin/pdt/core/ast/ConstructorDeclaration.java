/*
 * Represents a constructor node whose method type is fixed on initialization and whose declaration
 * type depends on whether it is static. Its name comes from getReturnType, and its signature is
 * built from the enclosing class name and its arguments.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

public class ConstructorDeclaration extends CallableDeclaration {

    private static final long serialVersionUID = 1L;

    @Override
    public void initialize(int type, String text) {
        super.initialize(type, text);
        // Runs after super.initialize, so this method type is the one left in place.
        setMethodType(74);
    }

    @Override
    public void accept(ASTVisitor visitor) {
        // A visitor that is already done is never entered. If preVisit returns false, visit, the
        // children and postVisit are all skipped.
        if (visitor.done) {
            return;
        }
        if (!visitor.preVisit(this)) {
            return;
        }
        boolean visitChildren = visitor.visit(this);
        // done is checked again after visit, so a visit that ends traversal skips the children,
        // but postVisit still runs.
        if (!visitor.done && visitChildren) {
            acceptChildren(visitor, this);
        }
        visitor.postVisit(this);
    }

    @Override
    public int getDeclarationType() {
        return isStatic() ? ProgressParserTokenTypes.STATIC__CONSTRUCTOR
                : ProgressParserTokenTypes.CONSTRUCTOR;
    }

    @Override
    public String getName() {
        return getReturnType();
    }
    

    @Override
    public String getSignature() {
        StringBuffer sb = new StringBuffer(); 
        TypeDeclaration dType = getCompilationUnit().getTypeDeclaration();
        // With no type declaration only the parenthesised part is produced. For example, class C
        // with arguments a gives C(a), and without a class it gives (a).
        if (dType != null) {
            sb.append(dType.getClassName());
        }
        sb.append('(');
        sb.append(getArguments());
        sb.append(')');
        return sb.toString();
    }

}
