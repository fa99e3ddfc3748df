package com.daltelin.pdt.project.sharedavm;

/**
 * TODO
 */
public class SharedAVMPreferences
{
}
