package com.daltelin.pdt.project.wizards;

/**
 * TODO
 */
public interface IAdditionalInfo
{
}
