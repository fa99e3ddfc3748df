package com.daltelin.pdt.text.editor;

import org.eclipse.jface.text.source.Annotation;

/**
 * Specific annotation type for member position annotations
 * 
 */
public class MemberPositionAnnotation extends Annotation
{
	/**
	 * The member position annotation type.
	 */
	public static final String MEMBER_POSITION_ANNOTATION = "com.daltelin.pdt.text.editor.memberposition"; //$NON-NLS-1$
	
	/**
	 * Creates a new member position annotation.
	 * The annotation type of member position annotations is <code>MEMBER_POSITION_ANNOTATION</code>.
	*/
	public MemberPositionAnnotation()
	{
		// Not persistent, and carries no text.
		super(MEMBER_POSITION_ANNOTATION, false, null);
	}
}
