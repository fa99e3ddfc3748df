/*
 * The context a source is parsed in: the propath that include files are searched on, the
 * databases that table names refer to, the language version and whether preprocessing is on.
 */
package com.daltelin.pdt.core.ast.model;

import com.daltelin.core.runtime.IPropath;
import com.daltelin.pdt.platform.Proversion;

/**
 * The parse context of a source.
 */
public interface IASTContext
{
	/** @return the propath include files are searched on, never null */
	IPropath getPropath();

	/** @return the database schema context, or null when there is none */
	IDatabaseContext getDatabaseContext();

	/** @return the language version, or null */
	Proversion getProversion();

	/** @return whether preprocessor references are expanded */
	boolean isPreprocessEnabled();
}
