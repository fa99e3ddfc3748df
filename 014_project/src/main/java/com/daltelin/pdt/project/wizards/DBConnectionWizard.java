package com.daltelin.pdt.project.wizards;

/**
 * TODO
 */
public class DBConnectionWizard
{
}
