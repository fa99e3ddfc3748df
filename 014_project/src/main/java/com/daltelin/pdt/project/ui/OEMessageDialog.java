package com.daltelin.pdt.project.ui;

/**
 * TODO
 */
public class OEMessageDialog
{
}
