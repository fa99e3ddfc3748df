/*
 * The preprocessor information of a parsed source: its include scopes with their definitions,
 * whether the preprocessor reported an error, and the regions that &IF blocks leave out.
 */
package com.daltelin.core.pp;

import com.daltelin.pdt.core.ast.ASTNode;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IASTToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.text.IRegion;

/**
 * Preprocessor information of a compilation unit.
 */
public class PreprocessorBlock
{
	private final IncludeScopes scopes;

	private final boolean ppError;

	private List<IRegion> inactiveRegions = Collections.emptyList();

	public PreprocessorBlock(IncludeScopes scopes, boolean ppError)
	{
		this.scopes = scopes;
		this.ppError = ppError;
	}

	public boolean isPPError()
	{
		return ppError;
	}

	/**
	 * @return the regions of the main file that &IF blocks leave out
	 */
	public List<IRegion> getInactiveRegions()
	{
		return inactiveRegions;
	}

	public void setInactiveRegions(List<IRegion> inactiveRegions)
	{
		this.inactiveRegions = inactiveRegions == null ? Collections.<IRegion> emptyList() : inactiveRegions;
	}

	/**
	 * @return the names defined at the offset of the main file (the last definition of each
	 *         name, undefined names left out), global definitions of includes included
	 */
	public List<PPToken> getActiveDefinitions(int offset)
	{
		Map<String, PPToken> active = new LinkedHashMap<String, PPToken>();
		for (IncludeScopes.Scope scope : scopes.allScopes())
		{
			boolean main = scope == scopes.getScope((IASTToken) null);
			for (PPToken t : scope.getTokens())
			{
				if (t.name == null) continue;
				String key = t.name.toLowerCase();
				if (main && t.startOffset >= offset) continue;
				if (t.type == PPType.GLOBAL_DEFINE || main && t.type == PPType.SCOPED_DEFINE) active.put(key, t);
				else if (main && (t.type == PPType.GLOBAL_UNDEF || t.type == PPType.SCOPED_UNDEF)) active.remove(key);
			}
		}
		return new ArrayList<PPToken>(active.values());
	}

	/**
	 * @return the definition that the preprocessor reference a node was expanded from stands
	 *         for, or null
	 */
	public PPToken getPPReference(IASTNode node)
	{
		if (!(node instanceof ASTNode)) return null;
		IASTToken ref = ((ASTNode) node).getPPToken();
		if (ref == null) return null;
		String name = PPUtil.findPPNameAt(ref.getText(), 1);
		return name == null ? null : scopes.findToken(ref.getColumn(), ref.getIncludeToken(), name);
	}

	/**
	 * @return the definition of the name visible at the offset of the main file, or null
	 */
	public PPToken getPPReference(String name, int offset)
	{
		return scopes.findToken(offset, null, name);
	}

	/**
	 * @return the value of the definition of the name visible at the offset of the main file, or
	 *         null when the name is not defined there
	 */
	public String getValue(String name, int offset)
	{
		PPToken token = getPPReference(name, offset);
		return token == null ? null : token.getValue();
	}
}
