/*
 * Supplies protools/_dblist.w as the procedure that the LaunchABLProcedure base launches.
 */
package com.daltelin.pdt.text.actions.resource;

public class DBList extends LaunchABLProcedure {

	static String Procedure="protools/_dblist.w";
	
	@Override
	protected String getProcedureName() {
		return Procedure;
	}
	
	
}
