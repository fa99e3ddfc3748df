package com.daltelin.pdt.project.facet.openedge;

/**
 * TODO
 */
public class OENewProjectFacetBasedWizard
{
}
