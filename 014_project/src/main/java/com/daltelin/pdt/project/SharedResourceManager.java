package com.daltelin.pdt.project;

/**
 * TODO
 */
public class SharedResourceManager
{
}
