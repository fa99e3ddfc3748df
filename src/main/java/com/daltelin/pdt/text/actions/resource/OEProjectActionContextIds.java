/*
 * Holds context identifiers for the OpenEdge menu and seven project actions. Those seven names
 * also appear in OEProjectActionConstants, but with different values, so the two interfaces are
 * not interchangeable.
 */
package com.daltelin.pdt.text.actions.resource;

public interface OEProjectActionContextIds {
    public static final String M_OPENEDGE_MENU = "com.daltelin.pdt.text.oemenu";

    public static final String CLEAR_ERRORS = "com.daltelin.pdt.text.ClearErrors";

    public static final String COMPILE_FILES = "com.daltelin.pdt.text.CompileFiles";

    public static final String LAUNCH_DATA_ADMINISTRATION = "com.daltelin.pdt.text.DataAdministration";

    public static final String LAUNCH_DICTIONARY = "com.daltelin.pdt.text.DataDictionary";

    public static final String LAUNCH_EDITOR = "com.daltelin.pdt.text.LaunchEditor";

    public static final String LAUNCH_PROTOOLS = "com.daltelin.pdt.text.ProTools";

    public static final String RESTART_RUNTIME = "com.daltelin.pdt.text.RestartRuntime";

}
