package com.daltelin.pdt.core.template;

/**
 * A code template: turns the wizard's arguments into ABL source text.
 */
public interface ITemplateGenerator
{
	String generate(ITemplateArgs argument) throws TemplateGenerationException;
}
