/*
 * Resolves the data types of parameters defined LIKE another parameter or LIKE a database field,
 * after the bindings of a compilation unit are made.
 */
package com.daltelin.pdt.core.ast;

import com.daltelin.core.runtime.IDatabaseField;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IDatabaseContext;

import java.util.List;
import java.util.Set;

/**
 * Resolver of LIKE parameters.
 */
public class ParameterResolver
{
	private final IDatabaseContext dbcontext;

	private final List<ParameterDeclaration> params;

	public ParameterResolver(IASTContext astContext, List<ParameterDeclaration> params)
	{
		this.dbcontext = astContext == null ? null : astContext.getDatabaseContext();
		this.params = params;
	}

	/** Resolves each parameter */
	public void resolve()
	{
		for (ParameterDeclaration param : params)
		{
			param.resolve(this);
		}
	}

	/** @return the parameter of the name, or null */
	public ParameterDeclaration getResolvedTable(String name)
	{
		for (ParameterDeclaration param : params)
		{
			if (name.equalsIgnoreCase(param.getName()))
			{
				return param;
			}
		}
		return null;
	}

	/** @return the database field named db.table.field or table.field, or null */
	public IDatabaseField getMatchingDBTableField(String name)
	{
		if (dbcontext == null)
		{
			return null;
		}
		String[] parts = name.split("\\.");
		if (parts.length < 2)
		{
			return null;
		}
		String db = parts.length > 2 ? parts[0] : null;
		Set<IDatabaseField> fields = dbcontext.searchDatawordFields(db, parts[parts.length - 2], parts[parts.length - 1]);
		for (IDatabaseField field : fields)
		{
			if (parts[parts.length - 1].equalsIgnoreCase(field.getField()))
			{
				return field;
			}
		}
		return null;
	}
}
