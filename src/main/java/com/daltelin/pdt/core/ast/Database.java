/*
 * Represents a database by the name passed to its constructor and reports one fixed declaration
 * type.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.pdt.core.ast.model.IDatabase;

public class Database extends AbstractDeclaration implements IDatabase {
   
    private final String name;

    public Database(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getDeclarationType() {
        return ProgressParserTokenTypes.DATABASE;
    }
    
}
