package org.galletro.abl.editor.contentassist;

import com.daltelin.pdt.project.codeinfo.CodeModelManager;

/**
 * Holds the one code model manager of the language server, which runs without the project plug-in.
 */
public class CodeModelInitializer {

    private static final CodeModelInitializer INSTANCE = new CodeModelInitializer();

    private final CodeModelManager cmManager = new CodeModelManager();

    public static CodeModelInitializer getInstance() {
        return INSTANCE;
    }

    public CodeModelManager getCmManager() {
        return cmManager;
    }
}
