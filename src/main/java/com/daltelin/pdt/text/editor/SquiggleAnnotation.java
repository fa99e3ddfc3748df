/*
 * Marks a document position with a persistent annotation of the squiggle type, keeping the line
 * number and position in package-visible fields.
 */
package com.daltelin.pdt.text.editor;

import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;

public class SquiggleAnnotation extends Annotation {
    public static String TYPE = "com.daltelin.pdt.editor.squiggleannotation";

    int lineNumber = 0;
    Position pos = null;

    public SquiggleAnnotation(String annotationText, int lineNumber, Position position){
         super(TYPE, true, annotationText);
         this.lineNumber = lineNumber;
         this.pos = position;
    }
}
