package com.daltelin.pdt.text.annotations;

/**
 * The "definitions" section of AnnotationConfig.json. Nothing reads its content.
 */
public class Definitions
{
}
