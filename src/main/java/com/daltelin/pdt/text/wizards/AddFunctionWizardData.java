/*
 * Holds every value the add-function wizard reads and writes: the target editor, the name and
 * return type, and flags for private, override, database requirement and generated catch and
 * finally blocks. It also holds the extent settings, the chosen insertion position and the two
 * providers that resolve prototype and implementation offsets. The wizard page and the wizard
 * share one instance, and on finish the wizard stores the names found in the parse tree back into
 * it. Accessors only; no setter validates its value.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.text.actions.editor.IInsertionPointProvider;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;
import com.daltelin.pdt.text.actions.editor.InsertionPosition;

import java.util.List;

public class AddFunctionWizardData {
    private IOESourceEditorActionsDataProvider editor;
    private String                             functionName;
    private boolean                            generateCatch;
    private boolean                            generateFinally;
    private boolean                            isPrivate;
    private boolean                            isOverride;
    private boolean                            isDBRequired;
    private String                             returnType;
    /**
     * Upper-cased reference names from the parse tree, filled during finish and null until then;
     * raw List, read as strings.
     */
    private List                               declarationList;
    /**
     * Names reported by the visitor's non-included reference list, stored during finish alongside
     * declarationList.
     */
    private List                               nonIncludeDeclarationList;
    /**
     * Array size for the return value; 0 when useExtent is off, otherwise accepted by the wizard
     * only from -1 to 28000.
     */
    private int                                extent;
    /**
     * Forced to false by the wizard when the return type is VOID.
     */
    private boolean                            useExtent;
    /**
     * Requested spot; when its name starts with "Alphabetical order", the wizard appends the
     * function name before handing it to the providers.
     */
    private InsertionPosition                  insertionPosition;
    /**
     * Resolves where the prototype goes and where a missing prototype section header is inserted.
     */
    private IInsertionPointProvider            funcPrototyeInsertionPointProvider;
    /**
     * Resolves where the implementation body goes and where a missing implementation section
     * header is inserted.
     */
    private IInsertionPointProvider            funcImplInsertionPointProvider;

    public boolean isUseExtent( ) {
        return useExtent;
    }

    public void setUseExtent( boolean useExtent ) {
        this.useExtent = useExtent;
    }

    public int getExtent( ) {
        return extent;
    }

    public void setExtent( int extent ) {
        this.extent = extent;
    }

    public String getReturnType( ) {
        return returnType;
    }

    public List getDeclarationList( ) {
        return declarationList;
    }

    public void setDeclarationList( List declarationList ) {
        this.declarationList = declarationList;
    }

    public void setReturnType( String returnType ) {
        this.returnType = returnType;
    }

    public boolean isPrivate( ) {
        return isPrivate;
    }

    public void setPrivate( boolean isPrivate ) {
        this.isPrivate = isPrivate;
    }

    public String getFunctionName( ) {
        return functionName;
    }

    public void setFunctionName( String functionName ) {
        this.functionName = functionName;
    }

    public IOESourceEditorActionsDataProvider getEditor( ) {
        return editor;
    }

    public void setEditor( IOESourceEditorActionsDataProvider editor ) {
        this.editor = editor;
    }

    public boolean isGenerateCatch( ) {
        return generateCatch;
    }

    public void setGenerateCatch( boolean generateCatch ) {
        this.generateCatch = generateCatch;
    }

    public boolean isGenerateFinally( ) {
        return generateFinally;
    }

    public void setGenerateFinally( boolean generateFinally ) {
        this.generateFinally = generateFinally;
    }


    public IInsertionPointProvider getFuncImplInsertionPointProvider( ) {
        return funcImplInsertionPointProvider;
    }

    public void setFuncImplInsertionPointProvider( IInsertionPointProvider funcImplInsertionPointProvider ) {
        this.funcImplInsertionPointProvider = funcImplInsertionPointProvider;
    }

    public IInsertionPointProvider getFuncPrototyeInsertionPointProvider( ) {
        return funcPrototyeInsertionPointProvider;
    }

    public void setFuncPrototyeInsertionPointProvider( IInsertionPointProvider funcPrototyeInsertionPointProvider ) {
        this.funcPrototyeInsertionPointProvider = funcPrototyeInsertionPointProvider;
    }

    public InsertionPosition getInsertionPosition( ) {
        return insertionPosition;
    }

    public void setInsertionPosition( InsertionPosition insertionPosition ) {
        this.insertionPosition = insertionPosition;
    }

    public void setNonIncludeDeclarationList( List nonIncludeDeclarationList) {
        this.nonIncludeDeclarationList = nonIncludeDeclarationList;
    }
    public List getNonIncludeDeclarationList(){
        return this.nonIncludeDeclarationList;
    }
    public void setOverride(boolean isOverride){
        this.isOverride = isOverride;
    }
    public void setDBRequired(boolean isDBRequired){
        this.isDBRequired = isDBRequired;
    }
    
    public boolean isOverride(){
        return this.isOverride;
    }
    public boolean isDBRequired(){
        return this.isDBRequired;
    }
}
