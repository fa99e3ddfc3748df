package com.daltelin.pdt.project.util;

/**
 * TODO
 */
public class ProjectPdtUtil
{
}
