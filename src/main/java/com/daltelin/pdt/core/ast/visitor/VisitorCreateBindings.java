/*
 * Builds symbol bindings over a parsed ABL syntax tree in a single visitor pass. Routine, event
 * and catch-block nodes open nested variable scopes. Declarations are added to whichever scope is
 * current, while identifiers, widgets and type names are queued per scope rather than bound on
 * sight. When a scope-owning node is post-visited, its queue is matched against that scope's
 * declarations, and anything left unbound moves to the parent scope's queue, so a reference is
 * tried first where it occurs and then in each enclosing scope. visit(CompilationUnit) must run
 * first because it creates the outermost queue; postVisit(CompilationUnit) resolves that queue
 * last and then runs the temp-table and parameter resolvers over the declarations collected during
 * the walk.
 */
package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.AbstractDeclaration;
import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.core.ast.ArgumentDeclaration;
import com.daltelin.pdt.core.ast.BlockLabel;
import com.daltelin.pdt.core.ast.BlockStatement;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.DatasourceDeclaration;
import com.daltelin.pdt.core.ast.DestructorDeclaration;
import com.daltelin.pdt.core.ast.EnumDeclaration;
import com.daltelin.pdt.core.ast.EnumeratorDeclaration;
import com.daltelin.pdt.core.ast.EnumeratorItem;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.Expression;
import com.daltelin.pdt.core.ast.FieldDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.IndexDeclaration;
import com.daltelin.pdt.core.ast.LabelReference;
import com.daltelin.pdt.core.ast.MethodCall;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.ParameterResolver;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.ProgramName;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.PropertyMethod;
import com.daltelin.pdt.core.ast.QueryDeclaration;
import com.daltelin.pdt.core.ast.RunStatement;
import com.daltelin.pdt.core.ast.SchemaReference;
import com.daltelin.pdt.core.ast.Scope;
import com.daltelin.pdt.core.ast.StreamDeclaration;
import com.daltelin.pdt.core.ast.TableName;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TemptableResolver;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.UIDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.Widget;
import com.daltelin.pdt.core.ast.internal.CompilationUnit;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.IBlockStatement;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IParameter;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.IStatement;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.core.ast.model.ITable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class VisitorCreateBindings extends ASTVisitor
{
	/**
	 * Token types of the built-in ABL data types; visit(TypeName) stops at a type name whose first
	 * child is one of these, so built-in types are never queued for resolution.
	 */
	private static final int[] ABL__TYPE__ARRAY = { ProgressParserTokenTypes.VOID, ProgressParserTokenTypes.CHARACTER, ProgressParserTokenTypes.COM__HANDLE, ProgressParserTokenTypes.DATE, ProgressParserTokenTypes.DATETIME, ProgressParserTokenTypes.DATETIME__TZ, ProgressParserTokenTypes.DECIMAL, ProgressParserTokenTypes.HANDLE, ProgressParserTokenTypes.INTEGER, ProgressParserTokenTypes.INT64, ProgressParserTokenTypes.LOGICAL, ProgressParserTokenTypes.LONGCHAR, ProgressParserTokenTypes.MEMPTR, ProgressParserTokenTypes.RAW,
			ProgressParserTokenTypes.RECID, ProgressParserTokenTypes.ROWID, ProgressParserTokenTypes.WIDGET__HANDLE };

	/**
	 * Scope that receives new declarations and queued identifiers; processNewScope replaces it
	 * with a child scope and processPostVisit moves it back to the owner's containing scope.
	 */
	private IScope currentScope = null;
	/**
	 * Position the next IParameter receives in the routine being visited; reset to 0 when a
	 * declaring scope opens.
	 */
	private int parameterPosition;
	/** The parameter positions of the enclosing routines, restored when a routine's scope closes. */
	private List<Integer> outerParameterPositions = new ArrayList<Integer>();
	/**
	 * Identifiers still waiting for a declaration, keyed by scope. A scope's list must exist
	 * before anything is queued in it, which visit(CompilationUnit) and processNewScope ensure,
	 * and resolveSymbols appends leftovers to the parent's list.
	 */
	private Map<IScope, List<Identifier>> unresolved = new HashMap<IScope, List<Identifier>>();
	/**
	 * Labels of the enclosing blocks, innermost first, because visit(BlockLabel) inserts at index
	 * 0.
	 */
	private List<BlockLabel> labels = new ArrayList<BlockLabel>();
	/**
	 * Temp-table declarations in visit order, handed to TemptableResolver when the compilation
	 * unit closes.
	 */
	private List<TemptableDeclaration> ttables = new ArrayList<TemptableDeclaration>();
	/**
	 * Parameter declarations in visit order, handed to ParameterResolver after the temp-tables are
	 * resolved.
	 */
	private List<ParameterDeclaration> params = new ArrayList<ParameterDeclaration>();
	/**
	 * Set by visit(CompilationUnit); resolveSymbols compares scope owners with it, and
	 * postVisit(CompilationUnit) takes the AST context from it.
	 */
	private CompilationUnit cUnit = null;

	static
	{
		// Sort the types so we can binary search...
		Arrays.sort(ABL__TYPE__ARRAY);
	}

	/**
	 * The given scope becomes the outermost scope; it gets its unresolved list only in
	 * visit(CompilationUnit), so identifiers cannot be queued before that visit.
	 */
	public VisitorCreateBindings(IScope currentScope)
	{
		super();
		this.currentScope = currentScope;
	}

	/**
	 * The map is a read-only view, but the lists inside are the live ones. After a scope closes,
	 * its list holds what did not bind there, and those identifiers were also copied into the
	 * parent's list.
	 */
	public Map getUnresolved()
	{
		return Collections.unmodifiableMap(unresolved);
	}

	/**
	 * Orders candidate declarations by descending priority so that resolveSymbols tries variables,
	 * arguments, parameters and properties first, then fields, then every other kind. For example,
	 * a field, a temp-table and a variable named alike are tried in the order variable, field,
	 * temp-table. Arrays.sort on objects is stable, so candidates of equal priority keep the order
	 * that getMatchingElements gave them.
	 */
	private class SymbolDeclarationPriorityComparator implements Comparator
	{
		@Override
		public int compare(Object o1, Object o2)
		{
			ISymbolDeclaration s1 = (ISymbolDeclaration)o1;
			ISymbolDeclaration s2 = (ISymbolDeclaration)o2;

			int p1 = getPriority(s1);
			int p2 = getPriority(s2);
			// Priorities lie between 0 and 100, so the difference cannot overflow; subtracting p1
			// from p2 puts the higher priority first.
			return p2 - p1;
		}

		private int getPriority(ISymbolDeclaration sd)
		{
			switch (sd.getDeclarationType())
			{
				case ProgressParserTokenTypes.ARGUMENT:
				case ProgressParserTokenTypes.PARAMETER:
				case ProgressParserTokenTypes.PROPERTY:
				case ProgressParserTokenTypes.VARIABLE:
					return 100;
				case ProgressParserTokenTypes.FIELD:
				case ProgressParserTokenTypes.FIELDS:
					return 80;
				default:
					return 0;
			}
		}
	}

	/**
	 * Binds each identifier queued for the current scope. Candidates come from
	 * currentScope.getMatchingElements and are sorted by priority. Each candidate passes a series
	 * of context filters and must match the name ignoring case. A candidate whose kind also fits
	 * the identifier binds at once. Otherwise the first name-only match is used as a fallback.
	 */
	private void resolveSymbols()
	{
		// No list means nothing was queued for this scope.
		List<Identifier> toresolve = unresolved.get(currentScope);
		if (toresolve == null)
		{
			return;
		}
		Iterator iter = toresolve.iterator();

		while (iter.hasNext())
		{
			Identifier idnode = (Identifier)iter.next();
			Object[] matching = currentScope.getMatchingElements(idnode);

			Arrays.sort(matching, new SymbolDeclarationPriorityComparator());
			boolean foundMatchingDeclaration = false;
			ISymbolDeclaration nameMatchdingDclr = null;
			// -1 means the syntax implies no particular declaration kind, so no candidate can
			// match on kind alone and binding then comes from the name-only fallback.
			int identifierType = getIdentifierType(idnode);
			for (int i = 0; i < matching.length; i++)
			{
				ISymbolDeclaration ds = (ISymbolDeclaration)matching[i];
				IASTNode prevSibling = idnode.getPrevSibling();
				IASTNode parent = idnode.getParent();
				// Inside a method call, variables are never candidates.
				if ((parent != null && parent.getType() == ProgressParserTokenTypes.METHOD__CALL)
						&& (ds.getDeclarationType() == ProgressParserTokenTypes.VARIABLE))
				{
					continue;
				}
				// skip declaration kinds that cannot be referenced from these parents
				if (parent != null
						&& ((parent.getType() == ProgressParserTokenTypes.SCHEMA__REFERENCE) || (parent.getType() == ProgressParserTokenTypes.TYPE__NAME))
						&& (ds.getDeclarationType() == ProgressParserTokenTypes.VARIABLE
								|| ds.getDeclarationType() == ProgressParserTokenTypes.PROPERTY
								|| ds.getDeclarationType() == ProgressParserTokenTypes.METHOD
								|| ds.getDeclarationType() == ProgressParserTokenTypes.ARGUMENT
								|| ds.getDeclarationType() == ProgressParserTokenTypes.PARAMETER))
				{
					continue;
				}

				// After a system handle such as THIS-OBJECT, fields, queries and temp-tables are
				// skipped. Every candidate is also skipped unless the scope owner is the
				// compilation unit, so these references stay queued until they reach the outermost
				// scope and cannot bind to routine locals.
				if (prevSibling != null)
				{
					if (prevSibling.getType() == ProgressParserTokenTypes.SYSTEM__HANDLE)
					{
						if ((ds.getDeclarationType() == ProgressParserTokenTypes.FIELD)
								|| (ds.getDeclarationType() == ProgressParserTokenTypes.FIELDS) || (ds.getDeclarationType() == ProgressParserTokenTypes.QUERY)
								|| (ds.getDeclarationType() == ProgressParserTokenTypes.TEMP__TABLE)
								|| !(cUnit.equals(currentScope.getScopeOwner())))
						{
							continue;
						}

					}
				}
				// After the QUERY keyword only query declarations qualify, except inside CREATE
				// WIDGET.
				if (prevSibling != null && prevSibling.getType() == ProgressParserTokenTypes.QUERY)
				{
					if ((ds.getDeclarationType() != ProgressParserTokenTypes.QUERY)
							&& (parent.getType() != ProgressParserTokenTypes.CREATE__WIDGET))
					{
						continue;
					}
				}

				if (ds != null && ds.getName().equalsIgnoreCase(idnode.getName()))
				{
					// Example: an identifier with type -1 and candidates sorted as variable x then
					// field x matches neither by kind. The variable is remembered as the fallback
					// and bound after the loop.
					if (isSchemaReference(idnode, ds) || ds.getDeclarationType() == identifierType)
					{
						// Fields and indexes also need the right owning temp-table: a candidate
						// inside a temp-table whose name differs from the qualifying name is
						// skipped entirely, not kept as a fallback. A null qualifying name
						// disables this check.
						if ((identifierType == ProgressParserTokenTypes.FIELD) || (identifierType == ProgressParserTokenTypes.INDEX))
						{
							String parentTTName = getParentTTName(idnode);
							if (ds instanceof AbstractDeclaration)
							{
								IASTNode ttDeclaration = ((AbstractDeclaration)ds).getParent();
								if (ttDeclaration != null && ttDeclaration instanceof TemptableDeclaration && parentTTName != null
										&& !parentTTName.equalsIgnoreCase(ttDeclaration.getName()))
								{
									continue;
								}
							}
						}
						// Binding is two-way, and removing through the iterator keeps the
						// identifier out of the leftovers passed to the parent.
						idnode.setDeclaration(ds);
						ds.addReferencingNode(idnode);
						iter.remove();
						foundMatchingDeclaration = true;
						break;
					}
					else if (nameMatchdingDclr == null)
					{
						// Only the first name match in priority order is kept as the fallback.
						nameMatchdingDclr = ds;
					}
				}
			}
			// fall back to the first declaration matching by name only
			if (!foundMatchingDeclaration && nameMatchdingDclr != null)
			{
				idnode.setDeclaration(nameMatchdingDclr);
				nameMatchdingDclr.addReferencingNode(idnode);
				iter.remove();
			}
		}

		// Whatever is still in the list moves up and is tried again when the parent scope closes.
		// At the outermost scope there is no parent, so leftovers simply stay in the map. The
		// parent must already have a list in unresolved.
		IScope parentScope = currentScope.getParentScope();
		if (parentScope != null)
		{
			unresolved.get(parentScope).addAll(toresolve);
		}
	}

	/**
	 * Infers the declaration kind an identifier must refer to from its neighbours. The previous
	 * sibling is checked first, and a previous-sibling case that does not apply falls through to
	 * the parent checks. For example, the field part of a qualified schema reference follows a dot
	 * and yields FIELD, and a name after USE-INDEX yields INDEX. The method returns -1 when
	 * nothing applies.
	 */
	private int getIdentifierType(Identifier idNode)
	{
		IASTNode prevSibling = idNode.getPrevSibling();
		IASTNode parent = idNode.getParent();
		if (prevSibling != null)
		{
			switch (prevSibling.getType())
			{
				case ProgressParserTokenTypes.CHR__DOT:
					if (parent != null && parent instanceof SchemaReference)
					{
						return ProgressParserTokenTypes.FIELD;
					}
					break;
				// A name after FOR in a query declaration is the buffer being queried.
				case ProgressParserTokenTypes.FOR:
					if (parent != null && parent instanceof QueryDeclaration)
					{
						return ProgressParserTokenTypes.TEMP__TABLE;
					}
					break;
				case ProgressParserTokenTypes.QUERY:
					return ProgressParserTokenTypes.QUERY;
				// The handle a RUN ... IN statement runs in.
				case ProgressParserTokenTypes.IN:
					if (parent instanceof RunStatement)
					{

						return ProgressParserTokenTypes.HANDLE;
					}
					break;
				case ProgressParserTokenTypes.USE__INDEX:
					return ProgressParserTokenTypes.INDEX;
			}
		}
		if (parent != null)
		{
			// Every field-list context (index fields, FIELDS lists and relation fields) expects
			// fields.
			switch (parent.getType())
			{
				case ProgressParserTokenTypes.INDEX__FIELD:
					return ProgressParserTokenTypes.FIELD;
				case ProgressParserTokenTypes.FIELDS:
					return ProgressParserTokenTypes.FIELD;
				case ProgressParserTokenTypes.RELATION__FIELDS:
					return ProgressParserTokenTypes.FIELD;
				default:
					// The identifier sits one level under a node that follows IN in a RUN
					// statement.
					if (parent.getParent() instanceof RunStatement
							&& (parent.getPrevSibling() != null && parent.getPrevSibling().getType() == ProgressParserTokenTypes.IN))
					{
						return ProgressParserTokenTypes.VARIABLE;
					}

					// The identifier names a method call that forms the expression after IN in a
					// RUN statement.
					if (parent instanceof MethodCall && parent.getParent() instanceof Expression
							&& parent.getParent().getParent() instanceof RunStatement
							&& (parent.getParent().getPrevSibling() != null && parent.getParent().getPrevSibling().getType() == ProgressParserTokenTypes.IN))
					{
						return ProgressParserTokenTypes.HANDLE;
					}
					break;
			}
		}
		return -1;
	}

	/**
	 * Checks if the identifier references a DB object like a table or field.
	 * 
	 * @param idnode
	 * @param ds
	 * @return true for a schema reference to a matching declaration
	 */
	private boolean isSchemaReference(Identifier idnode, ISymbolDeclaration ds)
	{
		boolean schemaRef = false;
		IASTNode parent = idnode.getParent();
		if ((parent.getType() == ProgressParserTokenTypes.TABLE__NAME)
				|| (idnode.getText().matches("\\S+\\.\\S+")))
		{
			schemaRef = true;
		}
		if (schemaRef)
		{
			if ((ds.getDeclarationType() == ProgressParserTokenTypes.TEMP__TABLE) || (ds.getDeclarationType() == ProgressParserTokenTypes.BUFFER))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Method to get the temp table name for qualified buffer/field/index.
	 * 
	 * @param idNode
	 * @return ttName
	 */
	private String getParentTTName(Identifier idNode)
	{
		IASTNode prevSibling = idNode.getPrevSibling();
		IASTNode parent = idNode.getParent();
		String ttName = null;

		// For a USE-INDEX name, the table named before the keyword is the owner.
		if ((prevSibling != null) && (prevSibling.getType() == ProgressParserTokenTypes.USE__INDEX))
		{
			IASTNode ttRef = prevSibling.getPrevSibling();
			if (ttRef instanceof TableName)
			{
				ttName = ((TableName)ttRef).getName();
				return ttName;
			}
		}

		if (parent != null)
		{
			switch (parent.getType())
			{
				// An index field belongs to the table of its index declaration.
				case ProgressParserTokenTypes.INDEX__FIELD:
					if (parent.getParent() instanceof IndexDeclaration)
					{
						ITable table = ((IndexDeclaration)parent.getParent()).getTable();
						if (table != null)
						{
							ttName = table.getName();
						}
					}
					break;
				// In a schema reference the qualifier is the first identifier directly under the
				// reference node.
				case ProgressParserTokenTypes.SCHEMA__REFERENCE:
					if (parent instanceof SchemaReference)
					{
						IASTNode childFirstLevel = parent.getChildFirstLevel(ProgressParserTokenTypes.IDENTIFIER);
						if (childFirstLevel != null)
						{
							ttName = childFirstLevel.getName();

						}
					}
					break;
				// A FIELDS list follows the table name it belongs to.
				case ProgressParserTokenTypes.FIELDS:

					IASTNode tableNameNode = parent.getPrevSibling();
					if (tableNameNode instanceof Identifier)
					{
						ttName = tableNameNode.getName();
					}
					break;
				// For data-relation fields, the FOR list gives the parent and child tables, of
				// which at most two are kept. A field with no dot qualifier takes the table at its
				// own position among the relation's identifiers.
				case ProgressParserTokenTypes.RELATION__FIELDS:
					if (parent.getParent().getType() == ProgressParserTokenTypes.DATA__RELATION)
					{

						IASTNode ttList = (parent.getParent()).getChild(ProgressParserTokenTypes.FOR);
						// Example: RELATION-FIELDS (CustNum, CustNum) with FOR ttCust, ttOrder
						// gives ttCust to the first field and ttOrder to the second.
						String[] tempTables = new String[2];
						if (ttList != null && ttList.getChildren().size() > 0)
						{
							int index = 0;
							for (IASTNode node1 : ttList.getChildren())
							{
								if (node1.getType() == ProgressParserTokenTypes.TABLE__NAME && index < tempTables.length)
								{
									tempTables[index++] = node1.getName();
								}
							}

						}

						IASTNode relationFieldList = (parent.getParent()).getChild(ProgressParserTokenTypes.RELATION__FIELDS);
						if (relationFieldList != null && relationFieldList.getChildren().size() > 0)
						{
							int index = 0;
							for (IASTNode node1 : relationFieldList.getChildren())
							{
								if (node1 instanceof Identifier)
								{

									// An identifier at position two or later has no table slot and
									// keeps a null name.
									if (node1 == idNode)
									{
										IASTNode prevSibling2 = node1.getPrevSibling();
										if (prevSibling2 != null && prevSibling2.getType() == ProgressParserTokenTypes.CHR__DOT)
										{
											// get tt name qualified for the field
											ttName = prevSibling2.getPrevSibling() != null ? prevSibling2.getPrevSibling()
													.getName() : null;

										}
										else if (index < tempTables.length)
										{
											ttName = tempTables[index];
										}

										break;
									}
									else
									{
										index++;
									}
								}
							}
						}
					}

					break;
			}
		}
		return ttName;
	}

	/**
	 * Closes the current scope after its owner's subtree has been visited. Symbols are resolved
	 * while currentScope is still the closing scope, so that leftovers go to its parent's list.
	 * The counter push in processNewScope is undone only for owners that are symbol declarations,
	 * which matches the push condition.
	 */
	private boolean processPostVisit(IBlockStatement stmt)
	{
		resolveSymbols();
		if (stmt instanceof ISymbolDeclaration)
		{
			parameterPosition = outerParameterPositions.remove(outerParameterPositions.size() - 1);
		}
		// The next scope is taken from the owner's position in the tree, not from the scope's
		// parent link.
		currentScope = ((IASTNode)currentScope.getScopeOwner()).getContainingScope();
		return true;
	}

	@Override
	public boolean postVisit(CompilationUnit node)
	{
		// Resolves the outermost queue first, so that these bindings exist before the temp-table
		// and parameter resolvers run.
		resolveSymbols();

		TemptableResolver ttResolver = new TemptableResolver(cUnit.getASTContext(), ttables);
		ttResolver.resolve();

		// Parameters are resolved after the temp-tables.
		ParameterResolver paramResolver = new ParameterResolver(cUnit.getASTContext(), params);
		paramResolver.resolve();

		return true;
	}

	@Override
	public boolean postVisit(ConstructorDeclaration node)
	{
		return processPostVisit(node);
	}

	@Override
	public boolean postVisit(DestructorDeclaration node)
	{
		return processPostVisit(node);
	}

	@Override
	public boolean postVisit(FunctionDeclaration node)
	{
		return processPostVisit(node);
	}

	@Override
	public boolean postVisit(MethodDeclaration node)
	{
		return processPostVisit(node);
	}

	@Override
	public boolean postVisit(PropertyMethod node)
	{
		return processPostVisit(node);
	}

	@Override
	public boolean postVisit(ProcedureDeclaration node)
	{
		return processPostVisit(node);
	}

	@Override
	public boolean postVisit(TypeDeclaration node)
	{
		// visit(TypeDeclaration) opens no scope, so none is closed here; the members stay in the
		// compilation unit's scope, which postVisit(CompilationUnit) resolves.
		return true;
	}

	/*
	 * Block Node to delete first block node added to block label array
	 */
	@Override
	public boolean postVisit(BlockStatement node)
	{
		// Index 0 is the most recently added label, which is the innermost block's own label.
		if (!labels.isEmpty() && node.getChildFirstLevel(ProgressParserTokenTypes.BLOCK__LABEL) != null)
		{
			labels.remove(0);
		}
		// Catch blocks are the only blocks that opened a scope, so only they close one.
		if (node.getBlockType() == ProgressParserTokenTypes.CATCH__BLOCK)
		{
			return processPostVisit(node);
		}
		return true;

	}

	/**
	 * The early return applies only to scope types other than variable scopes; every caller here
	 * passes VARIABLE_SCOPE.
	 */
	private boolean processNewScope(IStatement node, int scopeType)
	{
		if (scopeType != IScope.VARIABLE_SCOPE.intValue())
		{
			return true;
		}

		// The declaring node itself goes into the outer scope so callers can find it, and the
		// outer routine's parameter counter is saved so that its own parameters start again at 0.
		if (node instanceof ISymbolDeclaration)
		{
			currentScope.addScopedElement((ISymbolDeclaration)node);
			outerParameterPositions.add(parameterPosition);
			parameterPosition = 0;
		}

		// The new scope is linked to the node, to the enclosing scope and to the visitor in that
		// order before becoming current.
		IScope newScope = new Scope(node, scopeType, currentScope);
		node.addScope(newScope);
		currentScope.addNestedScope(newScope);
		currentScope = newScope;
		// Each new scope gets an empty queue, which visit(Identifier) relies on.
		unresolved.put(currentScope, new ArrayList<Identifier>());
		return true;
	}

	@Override
	public boolean visit(CompilationUnit node)
	{
		// Creates the queue for the constructor's scope, which every top-level identifier is added
		// to.
		unresolved.put(currentScope, new ArrayList<Identifier>());
		cUnit = node;
		return true;
	}

	@Override
	public boolean visit(TypeDeclaration node)
	{
		return processDeclaration(node);
	}

	@Override
	public boolean visit(EnumDeclaration node)
	{
		return processDeclaration(node);
	}

	@Override
	public boolean visit(EnumeratorDeclaration node)
	{
		return processDeclaration(node);
	}

	@Override
	public boolean visit(EnumeratorItem node)
	{
		return processDeclaration(node);
	}

	@Override
	public boolean visit(ProcedureDeclaration node)
	{
		return processNewScope(node, IScope.VARIABLE_SCOPE);
	}

	@Override
	public boolean visit(ConstructorDeclaration node)
	{
		return processNewScope(node, IScope.VARIABLE_SCOPE);
	}

	@Override
	public boolean visit(DestructorDeclaration node)
	{
		return processNewScope(node, IScope.VARIABLE_SCOPE);
	}

	@Override
	public boolean visit(MethodDeclaration node)
	{
		return processNewScope(node, IScope.VARIABLE_SCOPE);
	}

	@Override
	public boolean visit(PropertyMethod node)
	{
		return processNewScope(node, IScope.VARIABLE_SCOPE);
	}

	@Override
	public boolean visit(FunctionDeclaration node)
	{
		return processNewScope(node, IScope.VARIABLE_SCOPE);
	}

	/**
	 * Only catch blocks open a scope; declarations in other blocks land in the enclosing routine's
	 * scope.
	 */
	public boolean visit(BlockStatement node)
	{
		// Scope opening nodes
		if (node.getBlockType() == ProgressParserTokenTypes.CATCH__BLOCK)
		{
			return processNewScope(node, IScope.VARIABLE_SCOPE);
		}
		else
		{
			return true;
		}
	}

	/**
	 * Parameters get consecutive positions, counted from 0 in each routine. Every declaration is
	 * added to the scope that is current at visit time.
	 */
	private boolean processDeclaration(AbstractDeclaration node)
	{
		// Example: a procedure with parameters at 0 and 1 that contains an event declaration sees
		// the event's parameters start at 0; when the event closes, the procedure's next parameter
		// gets 2.
		if (node instanceof IParameter)
		{
			((IParameter)node).setPosition(parameterPosition++);
		}

		currentScope.addScopedElement(node);
		return true;
	}

	@Override
	public boolean visit(BufferDeclaration node)
	{
		return processDeclaration(node);
	}

	@Override
	public boolean visit(DatasetDeclaration node)
	{
		return processDeclaration(node);
	}

	@Override
	public boolean visit(DatasourceDeclaration node)
	{
		return processDeclaration(node);
	}

	@Override
	public boolean visit(FieldDeclaration node)
	{
		return processDeclaration(node);
	}

	@Override
	public boolean visit(ParameterDeclaration node)
	{
		params.add(node);
		return processDeclaration(node);
	}

	@Override
	public boolean visit(PropertyDeclaration node)
	{
		return processDeclaration(node);
	}

	/**
	 * Events open their own scope like routines, so their parameters are numbered from 0.
	 */
	@Override
	public boolean visit(EventDeclaration node)
	{
		return processNewScope(node, IScope.VARIABLE_SCOPE);
	}

	@Override
	public boolean postVisit(EventDeclaration node)
	{
		return processPostVisit(node);
	}

	@Override
	public boolean visit(QueryDeclaration node)
	{
		return processDeclaration(node);
	}

	@Override
	public boolean visit(StreamDeclaration node)
	{
		return processDeclaration(node);
	}

	@Override
	public boolean visit(TemptableDeclaration node)
	{
		ttables.add(node);
		return processDeclaration(node);
	}

	@Override
	public boolean visit(IndexDeclaration node)
	{
		return processDeclaration(node);
	}

	@Override
	public boolean visit(UIDeclaration node)
	{
		return processDeclaration(node);
	}

	@Override
	public boolean visit(VariableDeclarationStatement node)
	{
		// Declarations whose symbol is already bound are not added to the scope again.
		if (node.getType() == ProgressParserTokenTypes.INLINE__VARIABLE && node.getSymbol().getDeclaration() != null)
		{
			return true;
		}
		return processDeclaration(node);
	}

	@Override
	public boolean visit(ArgumentDeclaration node)
	{
		return processDeclaration(node);
	}

	/**
	 * Binding is deferred for most identifiers: they are queued in the current scope and bound
	 * when that scope closes.
	 */
	@Override
	public boolean visit(Identifier node)
	{
		int identifierType = getIdentifierType(node);

		// An identifier naming its own declaration is bound directly.
		if (node.getParent() instanceof ISymbolDeclaration)
		{
			ISymbolDeclaration ds = (ISymbolDeclaration)node.getParent();
			if (identifierType == -1 || identifierType == ds.getDeclarationType())
			{
				node.setDeclaration(ds);
				ds.addReferencingNode(node);
				return false;
			}
		}
		// Extended identifiers are queued only after a system handle whose first child is
		// THIS-OBJECT; all others stay unbound, and their children are not visited.
		if (node.getType() == ProgressParserTokenTypes.IDENTIFIER__EXTENDED)
		{
			IASTNode prevSibling = node.getPrevSibling();
			if (prevSibling != null && prevSibling.getType() == ProgressParserTokenTypes.SYSTEM__HANDLE)
			{
				IASTNode handle = prevSibling.getFirstChild1();
				if (handle != null && handle.getType() == ProgressParserTokenTypes.THIS__OBJECT)
				{
					unresolved.get(currentScope).add(node);
				}
			}
			return false;
		}

		// For a widget, the inner identifier is queued in place of the widget node.
		if (node instanceof Widget)
		{
			Identifier widid = ((Widget)node).getIdentifier();
			if (widid != null)
			{

				unresolved.get(currentScope).add(widid);
			}
		}
		else
		{
			unresolved.get(currentScope).add(node);
		}

		return true;
	}
	
	@Override
	public boolean visit(TypeName node)
	{
		// The cast in the last line selects the Identifier overload rather than calling this
		// method again.
		IASTNode type = node.getFirstChild1();
		if (type != null && Arrays.binarySearch(ABL__TYPE__ARRAY, type.getType()) >= 0)
		{
			return false;
		}
		return visit((Identifier)node);
	}

	@Override
	public boolean visit(Widget node)
	{
		// A widget directly under a declaration is that declaration's own name.
		if (node.getParent() instanceof ISymbolDeclaration)
		{

			ISymbolDeclaration declaration = (ISymbolDeclaration)node.getParent();
			node.setDeclaration(declaration);
			declaration.addReferencingNode(node);
			return false;
		}

		unresolved.get(currentScope).add(node);
		return true;
	}

	@Override
	public boolean visit(ProgramName node)
	{
		// Cast to reach the Identifier overload, so program names are queued like other
		// identifiers.
		return visit((Identifier)node);
	}

	@Override
	public boolean visit(Annotation node)
	{
		// FILE annotations attach to the compilation unit, UNIT annotations to the owner of the
		// enclosing variable scope, and STATEMENT annotations to the next statement. An annotation
		// that finds no target stays unattached.
		int annScope = node.getScopeType();
		if (annScope == ProgressParserTokenTypes.FILE)
		{
			ICompilationUnit cu = node.getCompilationUnit();
			cu.addAnnotation(node);
		}
		else if (annScope == ProgressParserTokenTypes.UNIT)
		{
			IScope varScope = node.getContainingScope(IScope.VARIABLE_SCOPE.intValue());
			if (varScope != null)
				varScope.getScopeOwner().addAnnotation(node);
		}
		else if (annScope == ProgressParserTokenTypes.STATEMENT)
		{
			// attach to the next following statement
			for (IASTNode anode = node.getNextSibling1(); anode != null; anode = anode.getNextSibling1())
			{
				// Sibling annotations are skipped, so a run of stacked annotations all attach to
				// the same following statement.
				if (anode.getType() != ProgressParserTokenTypes.ANNOTATION && anode instanceof IStatement)
				{
					((IStatement)anode).addAnnotation(node);
					return false;
				}
			}
		}

		return false;
	}

	/*
	 * Block Label
	 */
	@Override
	public boolean visit(BlockLabel node)
	{
		// Inserting at the front keeps the list innermost first.
		labels.add(0, node);
		return false;
	}

	/*
	 * Label Reference
	 */
	@Override
	public boolean visit(LabelReference node)
	{
		// Searches innermost first and ignores case, so an inner label hides an outer one of the
		// same name; with no match the reference gets no label.
		String name = node.getName();
		if (name != null)
		{
			for (Iterator iterator = labels.iterator(); iterator.hasNext();)
			{
				BlockLabel label = (BlockLabel)iterator.next();
				String name2 = label.getName();
				if (name.equalsIgnoreCase(name2))
				{
					node.setLabel(label);
					return false;
				}
			}
		}
		return false;
	}
}
