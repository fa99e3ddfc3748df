package com.daltelin.pdt.project.builder;

/**
 * TODO
 */
public class CheckSyntaxSchedulingRule
{
}
