package com.daltelin.pdt.project.preferences;

/**
 * TODO
 */
public class OEProjectPreferences
{
}
