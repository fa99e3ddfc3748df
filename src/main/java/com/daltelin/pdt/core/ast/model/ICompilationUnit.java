/*
 * The root of the syntax tree of one parsed source: its declarations by kind, node lookup by
 * offset, the symbol table, the errors found while parsing and the parse settings.
 */
package com.daltelin.pdt.core.ast.model;

import com.daltelin.core.pp.PreprocessorBlock;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.DatasourceDeclaration;
import com.daltelin.pdt.core.ast.DestructorDeclaration;
import com.daltelin.pdt.core.ast.EnumDeclaration;
import com.daltelin.pdt.core.ast.EnumeratorItem;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.QueryDeclaration;
import com.daltelin.pdt.core.ast.StreamDeclaration;
import com.daltelin.pdt.core.ast.SymbolTable;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TriggerBlock;
import com.daltelin.pdt.core.ast.TriggerPhrase;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.UIDeclaration;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;

import java.util.List;

/**
 * The root node of the syntax tree of a source.
 */
public interface ICompilationUnit extends IBlockStatement
{
	/** @return the syntax errors and warnings found while parsing */
	List getAllErrors();

	SymbolTable getSymbolTable();

	IScope getScopeAtOffset(int offset);

	void computeBindings();

	void clearBindings();

	void dispose();

	/** @return the token covering the range */
	IASTToken locateToken(int offset, int length, boolean searchHidden);

	IASTToken locateToken(int offset, int length, boolean searchHidden, boolean searchSubNodes);

	IASTNode locateToken(int offset, int length);

	/** @return the node covering the range, or null */
	IASTNode locateNode(int offset, int length);

	IASTNode locateNode(int offset, int length, boolean searchSubNodes);

	TypeDeclaration getTypeDeclaration();

	TypeName getTypeName();

	EnumDeclaration getEnumDeclaration();

	TypeName getEnumName();

	List<EnumeratorItem> getEnumItems();

	List<UsingDeclaration> getUsingDeclarations();

	List<IncludeReference> getIncludes();

	List getFoldingBlocks();

	List<ConstructorDeclaration> getConstructors();

	List<DestructorDeclaration> getDestructor();

	List<MethodDeclaration> getMethods();

	List<PropertyDeclaration> getProperties();

	List<EventDeclaration> getEvents();

	List<ProcedureDeclaration> getProcedures();

	List<FunctionDeclaration> getFunctions();

	List<FunctionDeclaration> getFunctionPrototypes();

	List<FunctionDeclaration> getFunctionImpls();

	List<ParameterDeclaration> getParameters();

	List<VariableDeclarationStatement> getVariables();

	List<TemptableDeclaration> getTempTables();

	List<BufferDeclaration> getBuffers();

	List<DatasetDeclaration> getDatasets();

	List<DatasourceDeclaration> getDatasources();

	List<QueryDeclaration> getQueries();

	List<StreamDeclaration> getStreams();

	List<UIDeclaration> getWidgets();

	List<TriggerBlock> getTriggers();

	List<TriggerPhrase> getTriggerPhrases();

	ISymbolDeclaration findDeclaration(int declarationType, String name);

	IASTContext getASTContext();

	PreprocessorBlock getPPBlock();

	/** @return the parse level the tree was built with (1 skeleton, 8 full with preprocessing) */
	int getDLevel();

	long getModificationStamp();

	/** @return whether the tree still matches its source */
	boolean isSynchronized();

	boolean includesExpanded();

	int getOffsetAdjustment(Integer position);

	void addOffsetAdjustment(Integer position, Integer adjustment);

	void removeOffsetAdjustment(Integer key);

	void removeOffsetAdjustmentRange(Integer from, Integer to);

	void clearOffsetAdjustments();
}
