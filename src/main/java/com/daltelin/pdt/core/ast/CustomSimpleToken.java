/*
 * Extends SimpleToken so that initializing it from an ANTLR token also keeps that token for later
 * retrieval.
 */
package com.daltelin.pdt.core.ast;

import antlr.Token;

public class CustomSimpleToken extends SimpleToken {

    private static final long serialVersionUID = -8107589386832031605L;

    private Token lexerToken;

    @Override
    public void initialize(Token token) {
        super.initialize(token);
        this.lexerToken = token;
    }

    public Token getLexerToken() {
        // Null until initialize has been called.
        return this.lexerToken;
    }
}
