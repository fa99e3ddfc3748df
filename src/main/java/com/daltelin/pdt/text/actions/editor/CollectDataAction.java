/*
 * Standalone class whose run method only prints a fixed message to standard output.
 */
package com.daltelin.pdt.text.actions.editor;

public class CollectDataAction
{
	

	public void run()
	{
		System.out.println("Collct Data Action");
	}
	

}
