package com.daltelin.pdt.project;

/**
 * TODO
 */
public interface IOpenEdgeProjectConfiguration
{
}
