package com.daltelin.pdt.project.sharedavm;

import org.eclipse.core.runtime.IPath;

import com.daltelin.pdt.project.ProjectPropath;
import com.daltelin.pdt.project.PropathEntry;

/**
 * The PROPATH of the shared AVM, kept in the .propath file of its folder.
 */
public class SharedAVMPropath extends ProjectPropath
{
	public SharedAVMPropath(IPath location, SharedAVM owner)
	{
		super(location, new PropathEntry[0], owner);
	}
}
