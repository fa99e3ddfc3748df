/*
 * A highlight region that keeps its offset and length as given, and also registers a copy as a
 * document position that the updater for category cat shifts as the text changes.
 */
package com.daltelin.pdt.text.editor.highlight;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TextAttribute;

public class  HighlightRegion extends Region {

    Position position;
    public final TextAttribute textAttribute;
    
    public HighlightRegion(int offset, int length, TextAttribute textAttribute, IDocument doc, String cat) {
        super(offset, length);
        this.textAttribute = textAttribute;
        
        this.position = new Position(offset, length);
        
        try {
          doc.addPosition(cat, position);  
        }catch (BadLocationException e) {
          // position is then not tracked
        } catch (BadPositionCategoryException e) {
          // position is then not tracked
        }
    }
    
    
    /**
     * getStart and getNewLength read the tracked position, while getOffset and getLength keep the
     * values given at construction.
     */
    public int getStart() {
     return this.position.getOffset();   
    }
    
    public int getNewLength() {
       return this.position.getLength(); 
    }
    
}
