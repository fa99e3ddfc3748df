/*
 * An empty class: it declares no fields, methods or constructors.
 */
package com.daltelin.pdt.text.editor.rules;

public class Progress4GLPartitioner {

}
