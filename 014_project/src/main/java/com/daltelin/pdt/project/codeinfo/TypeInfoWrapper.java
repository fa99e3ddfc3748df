package com.daltelin.pdt.project.codeinfo;

/**
 * TODO
 */
public class TypeInfoWrapper
{
}
