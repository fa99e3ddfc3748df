package com.daltelin.pdt.core.ast;

import antlr.ASTFactory;

public class ASTNodeFactory extends ASTFactory
{
}
