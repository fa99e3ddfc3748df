/*
 * The kinds of preprocessor data: definitions and undefinitions, include arguments, the active or
 * ignored parts of &IF blocks, and the &IF/&ELSEIF/&ELSE/&ENDIF directives read from the source.
 */
package com.daltelin.core.pp;

/**
 * Kind of a {@link PPToken}.
 */
public enum PPType
{
	/** &amp;GLOBAL-DEFINE */
	GLOBAL_DEFINE,
	/** &amp;SCOPED-DEFINE */
	SCOPED_DEFINE,
	/** &amp;UNDEFINE of a global name */
	GLOBAL_UNDEF,
	/** &amp;UNDEFINE of a scoped name */
	SCOPED_UNDEF,
	/** named include argument {file.i &amp;name=value} */
	NAMED_PARAM,
	/** numbered include argument {file.i value} */
	NUMBERED_PARAM,
	/** a part of an &amp;IF block that is compiled */
	CONDITIONAL_ACTIVE,
	/** a part of an &amp;IF block that is skipped */
	CONDITIONAL_IGNORE,
	/** &amp;IF directive of the source */
	INTERNAL_IF,
	/** &amp;ELSEIF directive of the source */
	INTERNAL_ELSEIF,
	/** &amp;ELSE directive of the source */
	INTERNAL_ELSE,
	/** &amp;ENDIF directive of the source */
	INTERNAL_ENDIF
}
