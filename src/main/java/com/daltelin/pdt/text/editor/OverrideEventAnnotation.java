/*
 * Editor annotation marking an event that overrides an inherited one. For an EventDeclaration in a
 * typed compilation unit, when the editor has a project, the event's code-model info is looked up
 * and ProviderUtil supplies the name of the overridden class for the annotation text.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.text.ProviderUtil;
import com.daltelin.pdt.text.actions.editor.IOESourceEditorActionsDataProvider;

import org.eclipse.jface.text.source.Annotation;

public class OverrideEventAnnotation extends Annotation{

	public static final String OVERRIDE_EVENT_ANNOTATION = "com.daltelin.pdt.text.editor.overrideevent";

	public OverrideEventAnnotation(String info, Object event, IOESourceEditorActionsDataProvider editor){
		
		// If the project, compilation unit or type name is missing, the info passed in stays as
		// the text.
		super(OVERRIDE_EVENT_ANNOTATION, true,info);
		
		if (event instanceof EventDeclaration){
			
			EventDeclaration element = (EventDeclaration)event;
			
			OEProject oeproject = editor.getABLContext().getOEProject();		
			
			if (oeproject != null){

				ICompilationUnit cu = element.getCompilationUnit();

				if (cu != null)
				{
					TypeName typeName = cu.getTypeName();

					if (typeName != null){

						String name = typeName.getName();
					
						IEventInfo eventInfo = OOABLUtil.getEvent(element,oeproject.getCodeModel());
						
						// Delegate-based events show " - DelegateName" and others show their
						// argument list, giving, for example, "Overrides Pkg.Base:Changed(args)".
						String delegateOrSigDetails = element.isDelegate() ? 
							" - " + element.getDelegateName() : "(" + element.getArguments() + ")";
						setText ("Overrides " + ProviderUtil.getOverridenEventClassName(oeproject.getProject(), 
							name, eventInfo) + ":" + element.getName() + delegateOrSigDetails);
					}
				}
			}
		}
	}
}
