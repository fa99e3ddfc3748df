package com.daltelin.pdt.project.facet;

/**
 * TODO
 */
public class OEFacetUtil
{
}
