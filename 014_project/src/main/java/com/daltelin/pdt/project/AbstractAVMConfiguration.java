package com.daltelin.pdt.project;

/**
 * TODO
 */
public abstract class AbstractAVMConfiguration
{
}
