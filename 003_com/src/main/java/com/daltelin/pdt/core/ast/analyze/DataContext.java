package com.daltelin.pdt.core.ast.analyze;


public class DataContext 
{
}
