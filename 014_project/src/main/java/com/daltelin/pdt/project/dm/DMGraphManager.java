package com.daltelin.pdt.project.dm;

/**
 * TODO
 */
public class DMGraphManager
{
}
