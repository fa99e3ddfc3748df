/*
 * Extends the AST label provider for the editor outline. Parameters are labelled with their type,
 * and procedure and function declarations get an extra overlay bit when they are marked
 * DB-required. When the "preprocess" preference is off, that marker comes from the editor's
 * AppBuilder section support. When it is on, the marker comes from a backward scan of hidden
 * tokens. The extra bit is added in flagCodeNode before the base class adds the modifier bits.
 */
package com.daltelin.pdt.text.views;

import com.daltelin.pdt.core.ast.BufferParameterDeclaration;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;
import com.daltelin.pdt.text.editor.AppbuilderSectionEditorSupport;
import com.daltelin.pdt.text.editor.OETextEditor;
import com.daltelin.pdt.text.preferences.OEPreferences;

/**
 * 
 * ASTOutlineLabelProvider
 * Outline label provider that adds parameter labels and the DB-required overlay.
 * 
 *
 */
public class ASTOutlineLabelProvider extends ASTLabelProvider {
	
	private OETextEditor fEditor;
	private AppbuilderSectionEditorSupport sesupport;	
	
	public ASTOutlineLabelProvider(OETextEditor editor) {
		super();
		fEditor = editor;
	}

	@Override
	public String getText(Object element) {
		if (element instanceof BufferParameterDeclaration) {
			BufferParameterDeclaration bufferParam = (BufferParameterDeclaration)element;
			return new StringBuilder().append(bufferParam.getName()).append(" : ")
									  .append("BUFFER").toString();
		}
		else if (element instanceof ParameterDeclaration) {
			ParameterDeclaration param = (ParameterDeclaration)element;
			TypeName dType = param.getDataType();
			// The declared type name is preferred, and the resolved data type is used only when no
			// TypeName was parsed, giving for example "p : X".
			String type = (dType == null ? param.getResolvedDataType() : dType.getName());
			return new StringBuilder().append(param.getName()).append(" : ")
			  .append(type).toString();
		}		
		return super.getText(element);
	}
	
	private boolean isDBEnabled(IASTNode node)
	{
		// Only procedure and function declarations can carry the DB-required overlay; every other
		// node returns false at once.
		if (node.getType() != ProgressParserTokenTypes.PROCEDURE__DECLARATION && 
			node.getType() != ProgressParserTokenTypes.FUNCTION__DECLARATION)
		{				
			return false;
		}

		if (!isPreprocessEnabled())
		{
			AppbuilderSectionEditorSupport asupp = getAppbuilderSupport();
			if (asupp != null)
			{
				return asupp.isNodeDbRequired(node);
			}
		}
		else
		{
			// walk back over hidden tokens up to the section start looking for the DB-required marker
			IASTToken firstPreviousHiddenToken = node.getHiddenPrevious();
			if (firstPreviousHiddenToken != null)
			{
				// The scan begins at the hidden token before the nearest one, so that nearest
				// token is never tested. It stops at null or at a token whose text contains
				// "&ANALYZE-RESUME".
				IASTToken finalToken = firstPreviousHiddenToken.getHiddenPrevious();
				while (finalToken != null && !finalToken.getText().contains("&ANALYZE-RESUME"))
				{
					if (finalToken.isPPToken() && finalToken.getPPToken().getText().contains("{&DB-REQUIRED-START}"))
					{
						return true;
					}
					finalToken = finalToken.getHiddenPrevious();
				}
			}
		}
		
		return false;
	}
	
	private boolean isPreprocessEnabled() {
		return OEPreferences.getBoolean("preprocess");
	}
	
	private AppbuilderSectionEditorSupport getAppbuilderSupport()
	{
		// The adapter is cached only once the editor returns one, so a null result is asked for
		// again on the next call.
		if (sesupport == null)
		{
			Object adapt = fEditor.getAdapter(AppbuilderSectionEditorSupport.class);
			if (adapt != null && adapt instanceof AppbuilderSectionEditorSupport)
				sesupport = (AppbuilderSectionEditorSupport)adapt;
		}		
		return sesupport;	
	}
	
	@Override
	protected int flagCodeNode(IASTNode node, int flags)
	{
		// The DB bit is ORed in before delegating, so the base class keeps it and adds the
		// modifier bits.
		boolean dbenabled = isDBEnabled(node);
		if (dbenabled)	{
			// DB-required overlay
			flags |= 0x2000000;								
		}	
		
		return super.flagCodeNode(node, flags);
	}
}
