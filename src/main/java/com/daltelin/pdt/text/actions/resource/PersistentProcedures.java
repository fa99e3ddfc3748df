/*
 * Supplies the persistent-procedures tool's procedure path to LaunchABLProcedure through
 * getProcedureName.
 */
package com.daltelin.pdt.text.actions.resource;

/**
 * Launch persistent procedures tool
 */
public class PersistentProcedures extends LaunchABLProcedure {

    private static String Procedure = "protools/_ppmgr.w";

    @Override
    protected String getProcedureName() {
        return Procedure;
    }

}
