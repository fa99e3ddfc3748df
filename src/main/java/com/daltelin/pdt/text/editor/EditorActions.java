/*
 * Declares EditorActions as an empty class with no fields or methods.
 */
package com.daltelin.pdt.text.editor;

public class EditorActions
{
}
