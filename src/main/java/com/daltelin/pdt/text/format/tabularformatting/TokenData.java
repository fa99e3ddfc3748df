/*
 * Holds the start offset, end offset and length of one token as given, with a toString that prints
 * all three for reading.
 */
package com.daltelin.pdt.text.format.tabularformatting;

class TokenData {

	private int startOffset;
	private int endOffset;
	private int tokenLength;

	TokenData(int startOffset, int endOffset, int tokenLength) {
		// No check ties the end to the start plus the length.
		this.startOffset = startOffset;
		this.endOffset = endOffset;
		this.tokenLength = tokenLength;
	}

	int getEndOffset() {
		return endOffset;
	}

	int getStartOffset() {
		return startOffset;
	}

	int getTokenLength() {
		return tokenLength;
	}

	@Override
	public String toString() {
		return "This token starts at = " + startOffset + " ends at = " + endOffset + " and has lenght = " + tokenLength + "\n";
	}
}
