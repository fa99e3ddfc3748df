/*
 * Base class of the visitors of the ABL syntax tree. Each node's accept method calls preVisit,
 * visit and postVisit with its own class; a visitor overrides the ones it needs. The default
 * visit of every statement class goes to visit(IStatement), so a visitor can handle all statements
 * in one place; every other default returns true, so children are visited. Setting done stops the
 * walk.
 */
package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.*;
import com.daltelin.pdt.core.ast.internal.CompilationUnit;
import com.daltelin.pdt.core.ast.model.IStatement;

/**
 * Visitor of the syntax tree.
 */
public abstract class ASTVisitor
{
	/** Set to true to stop visiting */
	public boolean done = false;

	/**
	 * Called for every statement whose class's visit method is not overridden.
	 *
	 * @return whether the children are visited
	 */
	public boolean visit(IStatement node)
	{
		// Every statement overload below that forwards lands here, so a visitor can handle all
		// those statements by overriding only this method, as BlockCollector and VisitorReference
		// do. The true default keeps the documented meaning: children are visited.
		return true;
	}

	/**
	 * Each node class has its own preVisit, visit and postVisit trio. Java picks the overload from
	 * the argument's static type, so a call with a node typed only as ASTNode comes to these three
	 * and not to a more specific class's method.
	 */
	public boolean preVisit(ASTNode node)
	{
		return true;
	}

	/**
	 * Unlike the statement overloads, this default does not forward to visit(IStatement). A
	 * visitor that overrides only that method is therefore not called for nodes handled here.
	 */
	public boolean visit(ASTNode node)
	{
		return true;
	}

	public boolean postVisit(ASTNode node)
	{
		return true;
	}

	/**
	 * Every preVisit in this class returns true by default. A subclass overrides one only where it
	 * must act before a node of that exact class.
	 */
	public boolean preVisit(AbstractDeclaration node)
	{
		return true;
	}

	/**
	 * A plain AbstractDeclaration keeps a true default with no forwarding. This sets it apart from
	 * AbstractDeclarationStatement just below, which is routed into visit(IStatement).
	 */
	public boolean visit(AbstractDeclaration node)
	{
		return true;
	}

	public boolean postVisit(AbstractDeclaration node)
	{
		return true;
	}

	public boolean preVisit(AbstractDeclarationStatement node)
	{
		return true;
	}

	public boolean visit(AbstractDeclarationStatement node)
	{
		// The cast to IStatement is what makes this forward. Without it, overload resolution would
		// choose visit(AbstractDeclarationStatement) again, and the call would recurse until the
		// stack overflows. Every forwarding overload below keeps the same cast.
		return visit((IStatement)node);
	}

	public boolean postVisit(AbstractDeclarationStatement node)
	{
		return true;
	}

	public boolean preVisit(Annotation node)
	{
		return true;
	}

	public boolean visit(Annotation node)
	{
		// Annotations are forwarded as statements too. So BlockCollector and VisitorReference also
		// receive them in visit(IStatement), and both filter with instanceof before they act.
		return visit((IStatement)node);
	}

	public boolean postVisit(Annotation node)
	{
		return true;
	}

	public boolean preVisit(ArgumentDeclaration node)
	{
		return true;
	}

	public boolean visit(ArgumentDeclaration node)
	{
		return true;
	}

	public boolean postVisit(ArgumentDeclaration node)
	{
		return true;
	}

	public boolean preVisit(ArgumentList node)
	{
		return true;
	}

	public boolean visit(ArgumentList node)
	{
		// Argument lists, like other sub-statement nodes, just return true. A visitor wanting
		// arguments must override this overload itself, because visit(IStatement) never sees them.
		return true;
	}

	public boolean postVisit(ArgumentList node)
	{
		return true;
	}

	public boolean preVisit(BlockLabel node)
	{
		return true;
	}

	public boolean visit(BlockLabel node)
	{
		return true;
	}

	public boolean postVisit(BlockLabel node)
	{
		return true;
	}

	public boolean preVisit(BlockStatement node)
	{
		return true;
	}

	public boolean visit(BlockStatement node)
	{
		// BlockCollector relies on this forward. It keeps a node only when it is an
		// IBlockStatement and isFoldingBlock returns true, so a block class whose visit stopped
		// forwarding would drop out of the folding list.
		return visit((IStatement)node);
	}

	public boolean postVisit(BlockStatement node)
	{
		return true;
	}

	public boolean preVisit(BufferDeclaration node)
	{
		return true;
	}

	public boolean visit(BufferDeclaration node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(BufferDeclaration node)
	{
		return true;
	}

	public boolean preVisit(BufferParameterDeclaration node)
	{
		return true;
	}

	public boolean visit(BufferParameterDeclaration node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(BufferParameterDeclaration node)
	{
		return true;
	}

	public boolean preVisit(CallableDeclaration node)
	{
		return true;
	}

	public boolean visit(CallableDeclaration node)
	{
		// VisitorReference picks callables out of visit(IStatement) by instanceof. Because the
		// method, function, procedure, constructor and destructor overloads below forward the same
		// way, a CallableDeclaration is recorded whichever of these overloads its accept method
		// calls.
		return visit((IStatement)node);
	}

	public boolean postVisit(CallableDeclaration node)
	{
		return true;
	}

	public boolean preVisit(Cast node)
	{
		return true;
	}

	public boolean visit(Cast node)
	{
		return true;
	}

	public boolean postVisit(Cast node)
	{
		return true;
	}

	public boolean preVisit(CompilationUnit node)
	{
		return true;
	}

	public boolean visit(CompilationUnit node)
	{
		// The root is not forwarded to visit(IStatement). VisitorNodeFinder overrides this to run
		// its whole search from here, set done and return false. VisitorReference overrides it to
		// call computeBindings, so identifier declarations exist when visit(Identifier) checks
		// them.
		return true;
	}

	public boolean postVisit(CompilationUnit node)
	{
		return true;
	}

	public boolean preVisit(ConstructorDeclaration node)
	{
		return true;
	}

	public boolean visit(ConstructorDeclaration node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(ConstructorDeclaration node)
	{
		return true;
	}

	public boolean preVisit(Database node)
	{
		return true;
	}

	public boolean visit(Database node)
	{
		return true;
	}

	public boolean postVisit(Database node)
	{
		return true;
	}

	public boolean preVisit(DatabaseColumn node)
	{
		return true;
	}

	public boolean visit(DatabaseColumn node)
	{
		// Database columns and indexes keep true defaults with no forwarding. A check over schema
		// nodes has to override these overloads directly.
		return true;
	}

	public boolean postVisit(DatabaseColumn node)
	{
		return true;
	}

	public boolean preVisit(DatabaseIndex node)
	{
		return true;
	}

	public boolean visit(DatabaseIndex node)
	{
		return true;
	}

	public boolean postVisit(DatabaseIndex node)
	{
		return true;
	}

	public boolean preVisit(DatasetDeclaration node)
	{
		return true;
	}

	public boolean visit(DatasetDeclaration node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(DatasetDeclaration node)
	{
		return true;
	}

	public boolean preVisit(DatasourceDeclaration node)
	{
		return true;
	}

	public boolean visit(DatasourceDeclaration node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(DatasourceDeclaration node)
	{
		return true;
	}

	public boolean preVisit(DestructorDeclaration node)
	{
		return true;
	}

	public boolean visit(DestructorDeclaration node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(DestructorDeclaration node)
	{
		return true;
	}

	public boolean preVisit(EnumDeclaration node)
	{
		return true;
	}

	public boolean visit(EnumDeclaration node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(EnumDeclaration node)
	{
		return true;
	}

	public boolean preVisit(EnumeratorDeclaration node)
	{
		return true;
	}

	public boolean visit(EnumeratorDeclaration node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(EnumeratorDeclaration node)
	{
		return true;
	}

	public boolean preVisit(EnumeratorItem node)
	{
		return true;
	}

	public boolean visit(EnumeratorItem node)
	{
		return true;
	}

	public boolean postVisit(EnumeratorItem node)
	{
		return true;
	}

	public boolean preVisit(EventDeclaration node)
	{
		return true;
	}

	public boolean visit(EventDeclaration node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(EventDeclaration node)
	{
		return true;
	}

	public boolean preVisit(EventList node)
	{
		return true;
	}

	public boolean visit(EventList node)
	{
		return true;
	}

	public boolean postVisit(EventList node)
	{
		return true;
	}

	public boolean preVisit(EventWidgetPair node)
	{
		return true;
	}

	public boolean visit(EventWidgetPair node)
	{
		return true;
	}

	public boolean postVisit(EventWidgetPair node)
	{
		return true;
	}

	public boolean preVisit(Expression node)
	{
		return true;
	}

	public boolean visit(Expression node)
	{
		// Expressions are not forwarded to visit(IStatement). VisitorGeneric overrides this
		// overload with its own true default, so a rule can hook expressions apart from
		// statements.
		return true;
	}

	public boolean postVisit(Expression node)
	{
		return true;
	}

	public boolean preVisit(FieldDeclaration node)
	{
		return true;
	}

	public boolean visit(FieldDeclaration node)
	{
		// FieldDeclaration keeps a plain default. FieldStatement below forwards to
		// visit(IStatement), and that one is the overload VisitorGeneric exposes for rules.
		return true;
	}

	public boolean postVisit(FieldDeclaration node)
	{
		return true;
	}

	public boolean preVisit(FieldStatement node)
	{
		return true;
	}

	public boolean visit(FieldStatement node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(FieldStatement node)
	{
		return true;
	}

	public boolean preVisit(FileName node)
	{
		return true;
	}

	public boolean visit(FileName node)
	{
		return true;
	}

	public boolean postVisit(FileName node)
	{
		return true;
	}

	public boolean preVisit(FrameField node)
	{
		return true;
	}

	public boolean visit(FrameField node)
	{
		return true;
	}

	public boolean postVisit(FrameField node)
	{
		return true;
	}

	public boolean preVisit(FreeformQueryBlock node)
	{
		return true;
	}

	public boolean visit(FreeformQueryBlock node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(FreeformQueryBlock node)
	{
		return true;
	}

	public boolean preVisit(FunctionDeclaration node)
	{
		return true;
	}

	public boolean visit(FunctionDeclaration node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(FunctionDeclaration node)
	{
		return true;
	}

	public boolean preVisit(Identifier node)
	{
		return true;
	}

	public boolean visit(Identifier node)
	{
		// Identifiers return true without forwarding. VisitorReference overrides this to keep each
		// identifier whose bound declaration is a BufferDeclaration.
		return true;
	}

	public boolean postVisit(Identifier node)
	{
		return true;
	}

	public boolean preVisit(IncludeReference node)
	{
		return true;
	}

	public boolean visit(IncludeReference node)
	{
		return true;
	}

	public boolean postVisit(IncludeReference node)
	{
		return true;
	}

	public boolean preVisit(IndexDeclaration node)
	{
		return true;
	}

	public boolean visit(IndexDeclaration node)
	{
		return true;
	}

	public boolean postVisit(IndexDeclaration node)
	{
		return true;
	}

	public boolean preVisit(LabelReference node)
	{
		return true;
	}

	public boolean visit(LabelReference node)
	{
		return true;
	}

	public boolean postVisit(LabelReference node)
	{
		return true;
	}

	public boolean preVisit(MethodCall node)
	{
		return true;
	}

	public boolean visit(MethodCall node)
	{
		return true;
	}

	public boolean postVisit(MethodCall node)
	{
		return true;
	}

	public boolean preVisit(MethodDeclaration node)
	{
		return true;
	}

	public boolean visit(MethodDeclaration node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(MethodDeclaration node)
	{
		return true;
	}

	public boolean preVisit(NewInstance node)
	{
		return true;
	}

	public boolean visit(NewInstance node)
	{
		return true;
	}

	public boolean postVisit(NewInstance node)
	{
		return true;
	}

	public boolean preVisit(Parameter node)
	{
		return true;
	}

	public boolean visit(Parameter node)
	{
		// Parameter keeps a plain default. ParameterDeclaration below forwards to
		// visit(IStatement) and is the one VisitorGeneric overrides.
		return true;
	}

	public boolean postVisit(Parameter node)
	{
		return true;
	}

	public boolean preVisit(ParameterDeclaration node)
	{
		return true;
	}

	public boolean visit(ParameterDeclaration node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(ParameterDeclaration node)
	{
		return true;
	}

	public boolean preVisit(ParameterList node)
	{
		return true;
	}

	public boolean visit(ParameterList node)
	{
		return true;
	}

	public boolean postVisit(ParameterList node)
	{
		return true;
	}

	public boolean preVisit(ParameterizedType node)
	{
		return true;
	}

	public boolean visit(ParameterizedType node)
	{
		return true;
	}

	public boolean postVisit(ParameterizedType node)
	{
		return true;
	}

	public boolean preVisit(PreprocessorStatement node)
	{
		return true;
	}

	public boolean visit(PreprocessorStatement node)
	{
		// Preprocessor statements are forwarded like any other statement. So a visit(IStatement)
		// override must be ready to see them between ordinary statements.
		return visit((IStatement)node);
	}

	public boolean postVisit(PreprocessorStatement node)
	{
		return true;
	}

	public boolean preVisit(ProcedureDeclaration node)
	{
		return true;
	}

	public boolean visit(ProcedureDeclaration node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(ProcedureDeclaration node)
	{
		return true;
	}

	public boolean preVisit(ProcedureName node)
	{
		return true;
	}

	public boolean visit(ProcedureName node)
	{
		return true;
	}

	public boolean postVisit(ProcedureName node)
	{
		return true;
	}

	public boolean preVisit(ProgramName node)
	{
		return true;
	}

	public boolean visit(ProgramName node)
	{
		return true;
	}

	public boolean postVisit(ProgramName node)
	{
		return true;
	}

	public boolean preVisit(PropertyDeclaration node)
	{
		return true;
	}

	public boolean visit(PropertyDeclaration node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(PropertyDeclaration node)
	{
		return true;
	}

	public boolean preVisit(PropertyMethod node)
	{
		return true;
	}

	public boolean visit(PropertyMethod node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(PropertyMethod node)
	{
		return true;
	}

	public boolean preVisit(QualifiedReference node)
	{
		return true;
	}

	public boolean visit(QualifiedReference node)
	{
		// References, names and tokens in this part of the class only return true. Subclasses
		// shown here override just Identifier among them.
		return true;
	}

	public boolean postVisit(QualifiedReference node)
	{
		return true;
	}

	public boolean preVisit(QueryDeclaration node)
	{
		return true;
	}

	public boolean visit(QueryDeclaration node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(QueryDeclaration node)
	{
		return true;
	}

	public boolean preVisit(RunStatement node)
	{
		return true;
	}

	public boolean visit(RunStatement node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(RunStatement node)
	{
		return true;
	}

	public boolean preVisit(SchemaReference node)
	{
		return true;
	}

	public boolean visit(SchemaReference node)
	{
		return true;
	}

	public boolean postVisit(SchemaReference node)
	{
		return true;
	}

	public boolean preVisit(SimpleToken node)
	{
		return true;
	}

	public boolean visit(SimpleToken node)
	{
		return true;
	}

	public boolean postVisit(SimpleToken node)
	{
		return true;
	}

	public boolean preVisit(Statement node)
	{
		return true;
	}

	public boolean visit(Statement node)
	{
		// The generic Statement class forwards too. Any statement kind without a class of its own
		// still reaches visit(IStatement).
		return visit((IStatement)node);
	}

	public boolean postVisit(Statement node)
	{
		return true;
	}

	public boolean preVisit(StreamDeclaration node)
	{
		return true;
	}

	public boolean visit(StreamDeclaration node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(StreamDeclaration node)
	{
		return true;
	}

	public boolean preVisit(TableName node)
	{
		return true;
	}

	public boolean visit(TableName node)
	{
		return true;
	}

	public boolean postVisit(TableName node)
	{
		return true;
	}

	public boolean preVisit(TemptableDeclaration node)
	{
		return true;
	}

	public boolean visit(TemptableDeclaration node)
	{
		// VisitorGeneric overrides this overload and forwards to its own visit(IStatement). A rule
		// can therefore hook temp-table declarations specifically or catch them with all
		// statements.
		return visit((IStatement)node);
	}

	public boolean postVisit(TemptableDeclaration node)
	{
		return true;
	}

	public boolean preVisit(TriggerBlock node)
	{
		return true;
	}

	public boolean visit(TriggerBlock node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(TriggerBlock node)
	{
		return true;
	}

	public boolean preVisit(TriggerPhrase node)
	{
		return true;
	}

	public boolean visit(TriggerPhrase node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(TriggerPhrase node)
	{
		return true;
	}

	public boolean preVisit(TypeDeclaration node)
	{
		return true;
	}

	public boolean visit(TypeDeclaration node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(TypeDeclaration node)
	{
		return true;
	}

	public boolean preVisit(TypeName node)
	{
		return true;
	}

	public boolean visit(TypeName node)
	{
		return true;
	}

	public boolean postVisit(TypeName node)
	{
		return true;
	}

	public boolean preVisit(UIDeclaration node)
	{
		return true;
	}

	public boolean visit(UIDeclaration node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(UIDeclaration node)
	{
		return true;
	}

	public boolean preVisit(UsingDeclaration node)
	{
		return true;
	}

	public boolean visit(UsingDeclaration node)
	{
		return visit((IStatement)node);
	}

	public boolean postVisit(UsingDeclaration node)
	{
		return true;
	}

	public boolean preVisit(VariableDeclaration node)
	{
		return true;
	}

	public boolean visit(VariableDeclaration node)
	{
		// VariableDeclaration does not forward. VariableDeclarationStatement below does, and
		// VisitorGeneric overrides only that statement form.
		return true;
	}

	public boolean postVisit(VariableDeclaration node)
	{
		return true;
	}

	public boolean preVisit(VariableDeclarationStatement node)
	{
		return true;
	}

	public boolean visit(VariableDeclarationStatement node)
	{
		// The cast keeps this from calling itself, and it sends variable declaration statements to
		// the common statement handler.
		return visit((IStatement)node);
	}

	public boolean postVisit(VariableDeclarationStatement node)
	{
		return true;
	}

	public boolean preVisit(ViewOptions node)
	{
		return true;
	}

	public boolean visit(ViewOptions node)
	{
		return true;
	}

	public boolean postVisit(ViewOptions node)
	{
		return true;
	}

	public boolean preVisit(Widget node)
	{
		return true;
	}

	public boolean visit(Widget node)
	{
		// Widget and widget list nodes have only true defaults. None of the visitors shown here
		// override them.
		return true;
	}

	public boolean postVisit(Widget node)
	{
		return true;
	}

	public boolean preVisit(WidgetList node)
	{
		return true;
	}

	public boolean visit(WidgetList node)
	{
		return true;
	}

	public boolean postVisit(WidgetList node)
	{
		// All postVisit defaults return true. Stopping the walk early is signalled through done,
		// which VisitorNodeFinder sets once its search finishes.
		return true;
	}
}
