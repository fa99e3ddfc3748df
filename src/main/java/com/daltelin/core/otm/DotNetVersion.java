/*
 * The .NET runtime that an assembly is built for: the .NET Framework or .NET Core.
 */
package com.daltelin.core.otm;

/**
 * The .NET runtime of an assembly.
 */
public enum DotNetVersion
{
	NETFRAMEWORK,
	NETCORE
}
