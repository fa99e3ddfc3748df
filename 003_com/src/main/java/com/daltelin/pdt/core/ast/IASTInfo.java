package com.daltelin.pdt.core.ast;


public interface IASTInfo 
{
}
