package com.daltelin.pdt.project.module;

/**
 * TODO
 */
public class ModuleDefinition
{
}
