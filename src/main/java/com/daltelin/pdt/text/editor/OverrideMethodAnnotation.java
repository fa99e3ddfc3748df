/*
 * Editor annotation marking a method that overrides an inherited one. For a MethodDeclaration in a
 * typed compilation unit of a project, the method's code-model info is passed to ProviderUtil to
 * name the overridden class, and the text becomes, for example, "Overrides Pkg.Base:Run(args)".
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.ProviderUtil;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;

import org.eclipse.jface.text.source.Annotation;

public class OverrideMethodAnnotation extends Annotation{

	public static final String OVERRIDE_METHOD_ANNOTATION = "com.daltelin.pdt.text.editor.overridemethod";

	public OverrideMethodAnnotation(String info, Object method, IOESourceEditorActionsDataProvider editor){
		
		// The info string remains the text unless every check below succeeds.
		super(OVERRIDE_METHOD_ANNOTATION, true, info);
		
		if (method instanceof MethodDeclaration){
			
			MethodDeclaration element = (MethodDeclaration)method;
			
			OEProject oeproject = editor.getABLContext().getOEProject();
			
			if (oeproject != null){

				ICompilationUnit cu = element.getCompilationUnit();
					
				if (cu != null)
				{
					TypeName typeName = cu.getTypeName();

					if (typeName != null){

						String name = typeName.getName();
						
						IMethodInfo methodInfo = OOABLUtil.getMethod(element,oeproject.getCodeModel());
						
						setText ("Overrides " + ProviderUtil.getOverridenMethodClassName(oeproject.getProject(),
							name, methodInfo) + ":" + element.getName() + "(" + element.getArguments() + ")");
					}
				}
			}
		}
	}
}
