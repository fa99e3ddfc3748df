/*
 * Decides, for each key pressed while a code proposal's linked mode is active, whether that mode
 * ends. The configured exit character and ';' end it, and so does a carriage return typed right
 * after '{' or ';'. Any other key returns null, so linked mode goes on.
 */
package com.daltelin.pdt.text.editor.contentassist;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.link.LinkedModeModel;
import org.eclipse.jface.text.link.LinkedModeUI;
import org.eclipse.swt.events.VerifyEvent;

/**
 * Exit policy for the linked mode of code proposals. The exit character and ';' leave
 * the linked mode, a carriage return only does so after '{' or ';'.
 */
class CodeProposalExitPolicy implements LinkedModeUI.IExitPolicy {
  char fExitCharacter;
  IDocument fDocument;

  public CodeProposalExitPolicy(char exitCharacter, IDocument document) {
    fExitCharacter = exitCharacter;
    fDocument = document;
  }

  public LinkedModeUI.ExitFlags doExit(LinkedModeModel environment, VerifyEvent event, int offset, int length) {
    if (event.character == fExitCharacter) {
      // Flag 2 asks for a caret update. Inside a linked position the exit character is swallowed
      // (doit false); outside any position it is typed normally.
      if (environment.anyPositionContains(offset)) {
        return new LinkedModeUI.ExitFlags(2, false);
      }
      return new LinkedModeUI.ExitFlags(2, true);
    }

    switch (event.character)
    {
    case ';':
      return new LinkedModeUI.ExitFlags(0, true);
    case '\r':
      // Offset 0 has no previous character. A BadLocationException from getChar is ignored, so
      // control falls through to null and linked mode stays active.
      if (offset > 0) {
        try {
          char prevOffsetChar = fDocument.getChar(offset - 1);
          if (prevOffsetChar == '{' || prevOffsetChar == ';') {
            return new LinkedModeUI.ExitFlags(1, true);
          }
        }
        catch (BadLocationException e) {}
      }
    }
    return null;
  }
}
