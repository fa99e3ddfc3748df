/*
 * Collects the callable declarations of a compilation unit (their names upper case, and those
 * written in the main file) and the identifiers that refer to buffers.
 */
package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.CallableDeclaration;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.internal.CompilationUnit;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Visitor collecting declarations and buffer references.
 */
public class VisitorReference extends ASTVisitor
{
	private final List<CallableDeclaration> methodDeclarations = new ArrayList<CallableDeclaration>();

	private final List<String> namesUpper = new ArrayList<String>();

	private final List<String> nonIncludedNames = new ArrayList<String>();

	private final List<IASTNode> bufferRefs = new ArrayList<IASTNode>();

	@Override
	public boolean visit(CompilationUnit node)
	{
		node.computeBindings();
		return true;
	}

	@Override
	public boolean visit(IStatement node)
	{
		if (node instanceof CallableDeclaration)
		{
			CallableDeclaration callable = (CallableDeclaration)node;
			methodDeclarations.add(callable);
			String name = callable.getName();
			if (name != null)
			{
				namesUpper.add(name.toUpperCase());
				if (callable.isTokenInMainFile())
				{
					nonIncludedNames.add(name.toUpperCase());
				}
			}
		}
		return true;
	}

	@Override
	public boolean visit(Identifier node)
	{
		if (node.getDeclaration() instanceof BufferDeclaration)
		{
			bufferRefs.add(node);
		}
		return true;
	}

	/** @return the callable declarations, in source order */
	public List getMethodDeclarations()
	{
		return methodDeclarations;
	}

	/** @return the names of the callable declarations, upper case */
	public List<String> getReferenceNamesUpper()
	{
		return namesUpper;
	}

	/** @return the upper-case names of the callable declarations written in the main file */
	public List<String> getReferenceNonIncludedNames()
	{
		return nonIncludedNames;
	}

	/** @return the identifiers bound to buffer declarations */
	public List<IASTNode> getBufferRef()
	{
		return bufferRefs;
	}
}
