package com.daltelin.pdt.core.ast;


public class ProgressLexer 
{
}
