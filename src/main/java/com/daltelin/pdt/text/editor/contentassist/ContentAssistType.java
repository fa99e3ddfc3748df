/*
 * Chooses between the newer computer's filtered proposals and a merged, re-sorted full list.
 */
package com.daltelin.pdt.text.editor.contentassist;

public enum ContentAssistType {
  FULLLIST, FILTEREDLIST;
}
