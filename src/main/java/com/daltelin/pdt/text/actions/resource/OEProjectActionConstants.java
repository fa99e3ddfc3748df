/*
 * Holds menu and project-action identifier strings, so that callers refer to the same ids. The
 * NON-NLS markers tell Eclipse's externalization tooling not to translate these literals.
 */
package com.daltelin.pdt.text.actions.resource;

public interface OEProjectActionConstants {
    public static final String SOURCE_EXT = "com.daltelin.pdt.text.source.ext"; //$NON-NLS-1$

    public static final String M_SOURCE = "com.daltelin.pdt.text.source"; //$NON-NLS-1$

    public static final String M_SURROUNDWITH = "com.daltelin.pdt.text.surroundwith"; //$NON-NLS-1$

    public static final String M_REFACTOR = "com.daltelin.pdt.text.refactor"; //$NON-NLS-1$

    /**
     * The project-action ids from here on share the project.actions prefix. Their names match
     * those in OEProjectActionContextIds, but their values differ.
     */
    public static final String RESTART_RUNTIME = "com.daltelin.pdt.text.project.actions.restartruntime"; //$NON-NLS-1$

    public static final String LAUNCH_PROTOOLS = "com.daltelin.pdt.text.project.actions.protools"; //$NON-NLS-1$

    public static final String LAUNCH_EDITOR = "com.daltelin.pdt.text.project.actions.procedureeditor"; //$NON-NLS-1$

    public static final String LAUNCH_DICTIONARY = "com.daltelin.pdt.text.project.actions.datadictionary"; //$NON-NLS-1$

    public static final String LAUNCH_DATA_ADMINISTRATION = "com.daltelin.pdt.text.project.actions.dataadministration"; //$NON-NLS-1$

    public static final String COMPILE_FILES = "com.daltelin.pdt.text.project.actions.compilefiles"; //$NON-NLS-1$

    public static final String CLEAR_ERRORS = "com.daltelin.pdt.text.project.actions.clearerrors"; //$NON-NLS-1$

    /**
     * Unlike the other ids, this one has no package prefix.
     */
    public static final String SRC_MENU = "sourceMenuId"; //$NON-NLS-1$
}
