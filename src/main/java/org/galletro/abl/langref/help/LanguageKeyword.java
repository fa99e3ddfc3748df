package org.galletro.abl.langref.help;

/**
 * The language-server view of a keyword of the language reference: the keyword the help manager
 * knows, taken over with its name, help file, link and type, so that its description is read from
 * the same help.
 */
public class LanguageKeyword extends com.daltelin.pdt.langref.help.LanguageKeyword {

    public static final long serialVersionUID = 1L;

    public LanguageKeyword(com.daltelin.pdt.langref.help.LanguageKeyword keyword) {
        super(keyword.getName(), keyword.getFileName(), keyword.getFileLink(), keyword.getKeywordType());
    }
}
