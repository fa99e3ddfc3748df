/*
 * Supplies protools/_procfg.w as the procedure that the LaunchABLProcedure base launches.
 */
package com.daltelin.pdt.text.actions.resource;

public class ConfigInfo extends LaunchABLProcedure{

	static String Procedure="protools/_procfg.w";
	
	@Override
	protected String getProcedureName() {
		return Procedure;
	}

}
