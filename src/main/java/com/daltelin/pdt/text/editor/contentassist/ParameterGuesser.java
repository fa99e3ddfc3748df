package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.ParameterType;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextViewer;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.contentassist.ICompletionProposal;

/**
 * Guesses a parameter.
 */
public class ParameterGuesser {

	/**
	 * Returns the proposals for the given parameter: its name, the matching
	 * declarations of the document and its default value. The position is the
	 * position in the document where the proposals will be inserted and the
	 * document is the one being edited.
	 * 
	 * @param viewer
	 * @param param
	 * @param document
	 * @param position
	 * @return proposals for the given parameter
	 */
	public ICompletionProposal[] parameterProposals(ITextViewer viewer,
			IParameterInfo param, IDocument document, Position position) {
		// The name comes first, then declarations from the document, then the default value, so
		// this is the order the proposals are offered in.
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		CompletionProposal nameProposal = new ParameterCompletionProposal(position.offset, position.length, param.getName());
		proposals.add(nameProposal);
		List<ICompletionProposal> typeProposals = getProposals(param, document, position);
		// Drops a declaration proposal equal to the name proposal so the name is not listed twice;
		// this relies on how CompletionProposal defines equality.
		typeProposals.remove(nameProposal);
		proposals.addAll(typeProposals);
		// Always appended last, even when no declarations matched, so the list never has fewer
		// than two entries.
		proposals.add(new ParameterCompletionProposal(position.offset, position.length, getDefaultValue(param)));
		return proposals.toArray(new ICompletionProposal[0]);
	}

	/**
	 * Returns a list of proposals based on the parameter type and data type.
	 * 
	 * @param param
	 * @param document
	 * @param position
	 * @return list of proposals
	 */
	private List<ICompletionProposal> getProposals(IParameterInfo param,
			IDocument document, Position position) {
		ParameterType parameterType = param.getParameterType();
		IDataType dataType = param.getDataType();
		int extent = param.getExtent();
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		// With no AST for the document, or with a parameter type not handled below, an empty list
		// is returned and only the name and default value are offered.
		ICompilationUnit cu = ASTManager.getASTManager().getAST(document);
		if (cu != null) {
			switch (parameterType) {
			case VARIABLE:
				return getVariableProposals(cu, dataType, extent, position);
			case TABLE:
				return getTemptableProposals(cu, dataType, position);
			case BUFFER:
				return getBufferProposals(cu, dataType, position);
			case DATASET:
				return getDatasetProposals(cu, dataType, position);
			default:
				break;
			}
		}
		return proposals;
	}

	/**
	 * Returns a list of scalar variable and parameter proposals based on the
	 * given data type and extent from the given AST.
	 * 
	 * @param cu
	 * @param dataType
	 * @param extent
	 * @param position
	 * @return list of scalar variable and parameter proposals
	 */
	private List<ICompletionProposal> getVariableProposals(ICompilationUnit cu, IDataType dataType, int extent, Position position) {
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		List<VariableDeclarationStatement> variables = cu.getVariables();
		for (VariableDeclarationStatement variable : variables) {
			TypeName typeName  = variable.getDataType();
			// Both the type name and the extent must match, so an array parameter is only offered
			// arrays of the same extent, and a scalar only non-array declarations.
			if (typeName != null &&
					typeName.getName().equals(dataType.getDataTypeName())
					&& extent == variable.getExtent()) {
				proposals.add(
						new ParameterCompletionProposal(position.getOffset(), position.getLength(), variable.getName()));
			}
		}
		// Parameters of the unit are offered after its variables, in declaration order.
		List<ParameterDeclaration> parameters = cu.getParameters();
		for (ParameterDeclaration parameter : parameters) {
			TypeName typeName  = parameter.getDataType();
			if (typeName != null &&
					typeName.getName().equals(dataType.getDataTypeName())
					&& extent == parameter.getExtent()) {
				proposals.add(
						new ParameterCompletionProposal(position.getOffset(), position.getLength(), parameter.getName()));
			}
		}
		return proposals;
	}

	/**
	 * Returns a list of DATASET proposals.
	 * 
	 * @param cu
	 * @param dataType
	 * @param position
	 * @return list of DATASET proposals
	 */
	private List<ICompletionProposal> getDatasetProposals(ICompilationUnit cu, IDataType dataType, Position position) {
		// Every dataset is offered; the data type is not checked.
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		List<DatasetDeclaration> datasets = cu.getDatasets();
		for (DatasetDeclaration dataset : datasets) {
			proposals.add(
					new ParameterCompletionProposal(position.getOffset(), position.getLength(), dataset.getName()));
		}
		return proposals;
	}

	/**
	 * Returns a list of TEMP-TABLE proposals.
	 * 
	 * @param cu
	 * @param dataType
	 * @param position
	 * @return list of TEMP-TABLE proposals
	 */
	private List<ICompletionProposal> getTemptableProposals(ICompilationUnit cu, IDataType dataType, Position position) {
		// Every temp-table is offered; the data type is not checked.
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		List<TemptableDeclaration> temptables = cu.getTempTables();
		for (TemptableDeclaration temptable : temptables) {
			proposals.add(
					new ParameterCompletionProposal(position.getOffset(), position.getLength(), temptable.getName()));
		}
		return proposals;
	}

	/**
	 * Returns a list of BUFFER proposals.
	 * 
	 * @param cu
	 * @param dataType
	 * @param position
	 * @return list of BUFFER proposals
	 */
	private List<ICompletionProposal> getBufferProposals(ICompilationUnit cu, IDataType dataType, Position position) {
		// Every buffer is offered; the data type is not checked.
		List<ICompletionProposal> proposals = new ArrayList<ICompletionProposal>();
		List<BufferDeclaration> buffers = cu.getBuffers();
		for (BufferDeclaration buffer : buffers) {
			proposals.add(
					new ParameterCompletionProposal(position.getOffset(), position.getLength(), buffer.getName()));
		}
		return proposals;
	}

	/**
	 * Returns the default value of the parameter.
	 * 
	 * @param param
	 * @return the default value of the parameter
	 */
	private String getDefaultValue(IParameterInfo param) {
		// Non-scalar types, and scalars without a default, get "?" as their default.
		if (param.getDataType().isScalar()) {
			Object defaultVal = param.getDataType().getDefaultValue();
			if (defaultVal == null) {
				return "?";
			} 
			else {
				String defaultValue = defaultVal.toString();
				// An empty default would insert nothing, so a pair of quote characters is inserted
				// instead.
				return "".equals(defaultValue) ? "\"\""	/* Don't insert empty string. Insert "". */	
						: defaultValue;
			}
		} else {
			return "?";
		}
	}
}
