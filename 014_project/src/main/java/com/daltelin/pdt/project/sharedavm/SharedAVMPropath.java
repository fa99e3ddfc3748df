package com.daltelin.pdt.project.sharedavm;

/**
 * TODO
 */
public class SharedAVMPropath
{
}
