/*
 * The include scopes of a source: the main file and each include reference ({file.i ...}) the
 * lexer expanded, with the preprocessor definitions and include arguments made in each. A
 * reference {&name} is resolved in the scope it stands in, before its offset, then in the
 * enclosing scopes before their include references, and last among the global definitions.
 */
package com.daltelin.core.pp;

import com.daltelin.pdt.core.ast.model.IASTToken;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import antlr.Token;

/**
 * Include scopes of a preprocessed source.
 */
public class IncludeScopes
{
	/**
	 * The definitions and arguments of one file inclusion.
	 */
	public static class Scope
	{
		private final IASTToken includeToken;

		private final Scope parent;

		private String fileName;

		private final List<PPToken> tokens = new ArrayList<PPToken>();

		Scope(IASTToken includeToken, Scope parent)
		{
			this.includeToken = includeToken;
			this.parent = parent;
		}

		/**
		 * Adds a definition, undefinition or argument of this scope.
		 */
		public void add(PPToken token)
		{
			tokens.add(token);
		}

		/**
		 * @return the definitions, undefinitions and arguments, in the order added
		 */
		public List<PPToken> getTokens()
		{
			return tokens;
		}

		/**
		 * @return the last definition or argument of the name before the offset; null when none,
		 *         or when an undefinition follows it
		 */
		PPToken find(String name, int offset)
		{
			PPToken found = null;
			for (PPToken t : tokens)
			{
				if (t.name == null || !t.name.equalsIgnoreCase(name)) continue;
				boolean param = t.type == PPType.NAMED_PARAM || t.type == PPType.NUMBERED_PARAM;
				if (!param && t.startOffset >= offset) continue;
				found = t.type == PPType.GLOBAL_UNDEF || t.type == PPType.SCOPED_UNDEF ? null : t;
			}
			return found;
		}
	}

	private final Scope main = new Scope(null, null);

	private final Map<IASTToken, Scope> scopes = new IdentityHashMap<IASTToken, Scope>();

	private final List<Scope> scopeList = new ArrayList<Scope>();

	/**
	 * @param lexerTokens the lexer's tokens of the source, includes expanded
	 */
	public IncludeScopes(List<Token> lexerTokens)
	{
		for (Token t : lexerTokens)
		{
			if (!(t instanceof IASTToken)) continue;
			IASTToken token = (IASTToken) t;
			Scope scope = getScope(token.getIncludeToken());
			if (scope.fileName == null && scope != main) scope.fileName = PPUtil.normalize(token.getFileName());
		}
	}

	/**
	 * @param includeToken an include reference, or null for the main file
	 * @return its scope, made when first asked for
	 */
	public Scope getScope(IASTToken includeToken)
	{
		if (includeToken == null) return main;
		Scope scope = scopes.get(includeToken);
		if (scope == null)
		{
			scope = new Scope(includeToken, getScope(includeToken.getIncludeToken()));
			scopes.put(includeToken, scope);
			scopeList.add(scope);
		}
		return scope;
	}

	/**
	 * @param fileName an include file
	 * @return the first scope of that file, or null
	 */
	public Scope getScope(String fileName)
	{
		String normalized = PPUtil.normalize(fileName);
		for (Scope scope : scopeList)
		{
			if (scope.fileName != null && (scope.fileName.equals(normalized) || scope.fileName.endsWith("/" + normalized))) //$NON-NLS-1$
				return scope;
		}
		return null;
	}

	/**
	 * Resolves a reference.
	 * 
	 * @param offset the offset of the reference in its file
	 * @param includeToken the include the reference stands in, null for the main file
	 * @param name the referenced name
	 * @return the definition or argument, or null
	 */
	public PPToken findToken(int offset, IASTToken includeToken, String name)
	{
		Scope scope = getScope(includeToken);
		int at = offset;
		while (scope != null)
		{
			PPToken found = scope.find(name, at);
			if (found != null) return found;
			at = scope.includeToken == null ? 0 : scope.includeToken.getColumn();
			scope = scope.parent;
		}
		PPToken global = null;
		for (Scope s : allScopes())
		{
			for (PPToken t : s.tokens)
				if (t.type == PPType.GLOBAL_DEFINE && t.name != null && t.name.equalsIgnoreCase(name)) global = t;
		}
		return global;
	}

	/**
	 * @return the main scope and the include scopes
	 */
	List<Scope> allScopes()
	{
		List<Scope> all = new ArrayList<Scope>();
		all.add(main);
		all.addAll(scopeList);
		return all;
	}
}
