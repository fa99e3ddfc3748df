package org.galletro.abl.hover;

import com.daltelin.pdt.core.ast.model.IASTToken;

/**
 * Gives the help for the tokens that it knows.
 */
public interface IHelpProvider {

    IHelpContext getHelpContext(IASTToken node);
}
