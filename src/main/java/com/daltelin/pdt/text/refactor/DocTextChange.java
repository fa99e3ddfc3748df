/*
 * Pairs a document position with its replacement text, ordered and hashed by start offset.
 */
package com.daltelin.pdt.text.refactor;

import org.eclipse.jface.text.Position;

public class DocTextChange implements Comparable
{
	private String change;
	private Position position;
	public String toString()
	{		
		// Formats as @offset:length:replacement length, for example "@12:3:5".
		return "@" + position.getOffset() + ":" + position.getLength() + ":" + change.length();
	}
	public DocTextChange(Position position, String change)
	{
		this.position = position;
		this.change = change;
	}
	public Position getPosition()
	{
		return this.position;
	}
	public String getChange()
	{
		return this.change;
	}
	/**
	 * The result is the difference of the two offsets, so sorting puts earlier edits first; any
	 * other type gives -1.
	 */
	public int compareTo(Object obj)
	{
		if (obj instanceof DocTextChange)
		{
			DocTextChange dc = (DocTextChange) obj;
			return this.position.offset - dc.getPosition().offset;
		}
		else
			return -1;
	}	
	
	public int hashCode()
	{
		// Edits at the same offset share a hash code.
		return this.position.offset;
	}
}
