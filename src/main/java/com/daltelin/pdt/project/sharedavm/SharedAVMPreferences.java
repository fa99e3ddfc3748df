package com.daltelin.pdt.project.sharedavm;

/**
 * Settings of the shared AVM.
 */
public class SharedAVMPreferences
{
	public static String getProperty(String key)
	{
		return SharedAVM.getInstance().getProperty(key);
	}
}
