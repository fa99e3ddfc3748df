/*
 * Editor annotation marking a property that overrides an inherited one. For a PropertyDeclaration
 * in a typed compilation unit of a project, the property's code-model info is passed to
 * ProviderUtil to name the overridden class, and the text becomes, for example, "Overrides
 * Pkg.Base:Name".
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.ProviderUtil;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;

import org.eclipse.jface.text.source.Annotation;

public class OverridePropertyAnnotation extends Annotation{

	public static final String OVERRIDE_PROPERTY_ANNOTATION =
		"com.daltelin.pdt.text.editor.overrideproperty";
	
	public OverridePropertyAnnotation(String info, Object method, IOESourceEditorActionsDataProvider editor){
		
		// The info string remains the text unless every check below succeeds; unlike methods, no
		// argument list is appended.
		super(OVERRIDE_PROPERTY_ANNOTATION, true, info);
			if (method instanceof PropertyDeclaration){
			
			PropertyDeclaration element = (PropertyDeclaration)method;
			
			OEProject oeproject = editor.getABLContext().getOEProject();		
			
			if (oeproject != null){

				ICompilationUnit cu = element.getCompilationUnit();

				if (cu != null)
				{
					TypeName typeName = cu.getTypeName();

					if (typeName != null){

						String name = typeName.getName();
					
						IPropertyInfo propertyInfo = OOABLUtil.getProperty(element, oeproject.getCodeModel());
					
						setText ("Overrides " + ProviderUtil.getOverridenPropertyClassName(oeproject.getProject(),
							name, propertyInfo) + ":" + element.getName());
					}
				}
			}
		}
	}
}
