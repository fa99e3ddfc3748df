package org.galletro.abl.hover;

/**
 * The help the language server shows for a token.
 */
public interface IHelpContext {

    String getHoverHelp();
}
