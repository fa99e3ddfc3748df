package com.daltelin.pdt.core.ast.analyze;


public class ReachedBoundsException extends RuntimeException
{
}
