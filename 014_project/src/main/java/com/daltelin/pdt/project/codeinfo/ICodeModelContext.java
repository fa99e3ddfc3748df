package com.daltelin.pdt.project.codeinfo;

/**
 * TODO
 */
public interface ICodeModelContext
{
}
