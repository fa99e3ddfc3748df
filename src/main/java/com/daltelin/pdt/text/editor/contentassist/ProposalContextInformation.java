package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.IParameterInfo;

import org.eclipse.jface.text.contentassist.IContextInformation;
import org.eclipse.swt.graphics.Image;

/**
 * Context information that is shown when on parameter position after
 * completion.
 *
 */
public class ProposalContextInformation implements IContextInformation {

	private String fContextInfoStr;
	
	public ProposalContextInformation(IParameterInfo[] memberParameters) {
		fContextInfoStr = createParameterList(memberParameters);
	}
	
	/**
	 * Returns an empty string.
	 */
	public String getContextDisplayString() {
		return "";
	}

	/**
	 * Returns null.
	 */
	public Image getImage() {
		return null;
	}

	/**
	 * Returns a list of parameters for the context information.
	 */
	@Override
	public String getInformationDisplayString() {
		return fContextInfoStr;
	}

	private String createParameterList(IParameterInfo[] parameterInfos) {
		StringBuilder builder = new StringBuilder();
		// Labels are joined with ", " and there is no separator after the last one; an empty array
		// gives an empty string.
		for (int i = 0; i < parameterInfos.length; i++) {
			IParameterInfo info = parameterInfos[i];
			IElementDescriptor description = info.getDescription();
			builder.append(description.getLabel() + (((i + 1) == parameterInfos.length ? "" : ", ")));
		}
		return builder.toString();
	}
}
