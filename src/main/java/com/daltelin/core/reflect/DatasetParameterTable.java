/*
 * A buffer of a dataset of an r-code signature.
 */
package com.daltelin.core.reflect;

/**
 * A dataset buffer; the signature reader fills the name.
 */
public class DatasetParameterTable
{
	public String name;
}
