/*
 * Editor annotation marking a method that overloads another. When it is given a
 * CallableDeclaration whose compilation unit has a type name, its text becomes, for example,
 * "Overloads Pkg.Cls:foo(args)"; otherwise it keeps info.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.pdt.core.ast.CallableDeclaration;

import org.eclipse.jface.text.source.Annotation;

public class OverloadMethodAnnotation extends Annotation{

	public static final String OVERLOAD_METHOD_ANNOTATION =
		"com.daltelin.pdt.text.editor.overloadmethod";
	
	public OverloadMethodAnnotation(String info, Object method){
		
		super(OVERLOAD_METHOD_ANNOTATION, true, info);
		if (method instanceof CallableDeclaration){
			CallableDeclaration node = (CallableDeclaration) method;
			if (node.getCompilationUnit().getTypeName() != null)  setText ("Overloads " + node.getCompilationUnit().getTypeName().getName() + ":" + node.getName() + "(" + node.getArguments() + ")");
		}
	}
}
