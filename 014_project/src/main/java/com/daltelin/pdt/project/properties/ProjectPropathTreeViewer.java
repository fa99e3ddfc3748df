package com.daltelin.pdt.project.properties;

/**
 * TODO
 */
public class ProjectPropathTreeViewer
{
}
