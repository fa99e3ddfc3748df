package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import antlr.collections.impl.BitSet;

/**
 * A widget name presented in the statement
 */
public class WidgetNameComputer extends ExpressionCompletionComputer
{

    // token types that may precede a widget name
    private final static BitSet WIDNAME_PREFIX = new BitSet();
    /**
     * Token types after which a widget name may follow; matched against the last token before the
     * cursor.
     */
    static
    {
    	WIDNAME_PREFIX.add(ProgressParserTokenTypes.FRAME);
    	WIDNAME_PREFIX.add(ProgressParserTokenTypes.MENU);
    	WIDNAME_PREFIX.add(ProgressParserTokenTypes.SUB__MENU);
    	WIDNAME_PREFIX.add(ProgressParserTokenTypes.MENU__ITEM);
    	WIDNAME_PREFIX.add(ProgressParserTokenTypes.BROWSE);
    	WIDNAME_PREFIX.add(ProgressParserTokenTypes.QUERY);
    	WIDNAME_PREFIX.add(ProgressParserTokenTypes.TEMP__TABLE);
    	WIDNAME_PREFIX.add(ProgressParserTokenTypes.BUFFER);
    	WIDNAME_PREFIX.add(ProgressParserTokenTypes.X__DOCUMENT);
    	WIDNAME_PREFIX.add(ProgressParserTokenTypes.X__NODEREF);
    	WIDNAME_PREFIX.add(ProgressParserTokenTypes.DATASET);
    	WIDNAME_PREFIX.add(ProgressParserTokenTypes.DATA__SOURCE);
    	WIDNAME_PREFIX.add(ProgressParserTokenTypes.SOCKET);
    }


	/**
	 * 
	 * Handles the following case
	 * 
	 * <pre>
	 *  hQ:
	 *  hB:
	 *  h..
	 *  buffer...
	 *  query ...
	 *  browse...
	 *  
	 * Format of the input string
	 * [cursor]
	 * Progress syntax1  : dataset(.) | dynamic-function([expr,]expr. This part  is not covered in Antlr parser, thus we have to skip.
	 * java syntax (lastT==IDENT)(/dpr.)...
	 * </pre>
	 *  
	 * @param ctx context
	 * @return boolean, true if this computer is applicable
	 */
	public static boolean isWidgetName( ContentAssistContext ctx) {
		
        int lastTokenType  = ctx.getLastTokenType();
        int firstTokenType = ctx.getFirstTokenType();

		// A value of 0 or less means the context has no token there, so the computer does not
		// apply.
		if (lastTokenType > 0 && firstTokenType > 0) {
			// A statement starting with this token type is excluded even when the last token would
			// qualify.
			if (firstTokenType == ProgressParserTokenTypes.DEFINE)
				return false;

			if (WIDNAME_PREFIX.member(lastTokenType))
				return true;

			return false;
		}

		return false;
	}
}
