/*
 * A category of proposals that the grammar allows at the cursor, with the data constraints that
 * narrow it. NONE is the category of computers that need no grammar result.
 */
package com.daltelin.pdt.core.ast.analyze;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A proposal category found by the keyword search.
 */
public class ProposalCategory
{
	/** No particular category */
	public static final ProposalCategory NONE = new ProposalCategory(null);

	public final ProposalKind kind;

	private final List<DataConstraintPair> constraints = new ArrayList<DataConstraintPair>();

	public ProposalCategory(ProposalKind kind)
	{
		this.kind = kind;
	}

	public ProposalKind getProposalType()
	{
		return kind;
	}

	public Collection<DataConstraintPair> getConstraints()
	{
		return constraints;
	}

	@Override
	public String toString()
	{
		return String.valueOf(kind);
	}
}
