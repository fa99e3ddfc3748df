package com.daltelin.pdt.project.ui;

/**
 * TODO
 */
public interface IResourceFilter
{
}
