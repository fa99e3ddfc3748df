package com.daltelin.pdt.project.codeinfo.reader;

/**
 * TODO
 */
public class ASTClassCodeReader
{
}
