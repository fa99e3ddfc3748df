/*
 * Gathers declaration nodes from a syntax tree into per-kind lists for callers to read after a
 * walk. Most visit methods append the node and return false, so declarations nested inside, for
 * example, a procedure body are not gathered. UI declarations return true so their contents are
 * also walked. The getters return the collector's own lists, and no shown code clears them, so
 * walking twice with one instance adds to the earlier results.
 */
package com.daltelin.pdt.core.ast.visitor;

import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.DestructorDeclaration;
import com.daltelin.pdt.core.ast.EnumeratorItem;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.IncludeReference;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.PropertyMethod;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TriggerBlock;
import com.daltelin.pdt.core.ast.TriggerPhrase;
import com.daltelin.pdt.core.ast.UIDeclaration;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;

import java.util.ArrayList;
import java.util.List;

public class MemberCollector extends ASTVisitor {
	/**
	 * Each list keeps nodes in the order the walk reaches them; the numbers given are initial
	 * capacities, not limits.
	 */
	private List<MethodDeclaration>			fMethods			= new ArrayList<MethodDeclaration>();
	private List<FunctionDeclaration>		fFunctions			= new ArrayList<FunctionDeclaration>();
	private List<ProcedureDeclaration>		fProcedures			= new ArrayList<ProcedureDeclaration>();
	private List<ConstructorDeclaration>	fConstructors		= new ArrayList<ConstructorDeclaration>(2);
	/**
	 * Although named in the singular, this is a list, so every destructor the walk meets is kept.
	 */
	private List<DestructorDeclaration>		fDestructor			= new ArrayList<DestructorDeclaration>(1);
	private List<DatasetDeclaration>		fDatasets			= new ArrayList<DatasetDeclaration>(1);
	private List<TemptableDeclaration>		fTempTables			= new ArrayList<TemptableDeclaration>();
	private List<PropertyDeclaration>		fProperties			= new ArrayList<PropertyDeclaration>();
	private List<VariableDeclarationStatement>	fVariables			= new ArrayList<VariableDeclarationStatement>();
	private List<IncludeReference>			fIncludes			= new ArrayList<IncludeReference>();
	private List<BufferDeclaration>			fBuffers			= new ArrayList<BufferDeclaration>();
	private List<UsingDeclaration>			fPackages			= new ArrayList<UsingDeclaration>(2);
	private List<TriggerBlock>				fTriggers			= new ArrayList<TriggerBlock>(2);
	private List<TriggerPhrase>				fTriggerPhrases		= new ArrayList<TriggerPhrase>(2);
	private List<EventDeclaration>			fEvents				= new ArrayList<EventDeclaration>(2);
	private List<UIDeclaration>				fWidgets			= new ArrayList<UIDeclaration>(2);
	private List<ParameterDeclaration> 		fParameters			= new ArrayList<ParameterDeclaration>(2);
	private List<EnumeratorItem>			fEnums				= new ArrayList<EnumeratorItem>();

	public MemberCollector() {
		super();
	}
	
	// Specific overrides to return false when a nested function should not be visited	
	@Override
	public boolean visit(ProcedureDeclaration node) {
		fProcedures.add(node);
		return false;
	}
	
	@Override
	public boolean visit(FunctionDeclaration node) {
		fFunctions.add(node);
		return false;
	}
	
	@Override
	public boolean visit(ConstructorDeclaration node) {
		fConstructors.add(node);
		return false;
	}
	
	@Override
	public boolean visit(DestructorDeclaration node) {
		fDestructor.add(node);
		return false;
	}
	
	@Override
	public boolean visit(MethodDeclaration node) {
		fMethods.add(node);
		return false;
	}
	
	@Override
	public boolean visit(TemptableDeclaration node) {
		fTempTables.add(node);
		return false;
	}
	
	@Override
	public boolean visit(DatasetDeclaration node) {
		fDatasets.add(node);
		return false;
	}
	
	@Override
	public boolean visit(VariableDeclarationStatement node) {
		fVariables.add(node);
		return false;
	}
	
	@Override
	public boolean visit(PropertyDeclaration node) {
		fProperties.add(node);
		return false;
	}
	
	@Override
	public boolean visit(PropertyMethod node) {
		return false;
	}
	
	@Override
	public boolean visit(ParameterDeclaration node) {
		fParameters.add(node);
		return false;
	}
	
	@Override
	public boolean visit(IncludeReference node) {
		fIncludes.add(node);
		return false;
	}
	
	@Override
	public boolean visit(TriggerBlock node) {
		fTriggers.add(node);
		return false;
	}
	
	@Override
	public boolean visit(TriggerPhrase node) {
		fTriggerPhrases.add(node);
		return false;
	}
	
	@Override
	public boolean visit(BufferDeclaration node) {
		fBuffers.add(node);
		return false;
	}
	
	@Override
	public boolean visit(UIDeclaration node) {
		fWidgets.add(node);
		// Returning true lets the walk reach UI declarations nested inside this one, so they are
		// collected too.
		return true;
	}
	
	@Override
	public boolean visit(UsingDeclaration node) {
		fPackages.add(node);
		return false;
	}
	
	@Override
	public boolean visit(EventDeclaration node) {
		fEvents.add(node);
		return false;
	}
	
	@Override
	public boolean visit(EnumeratorItem node) {
		fEnums.add(node);
		return false;
	}
	
	/**
	 * Each getter hands out the internal list itself; changes made by a caller are seen by this
	 * collector.
	 */
	public List<ConstructorDeclaration> getConstructors() {
		return fConstructors;
	}
	
	public List<DestructorDeclaration> getDestructor() {
		return fDestructor;
	}
	
	public List<FunctionDeclaration> getFunctions() {
		return fFunctions;
	}
	
	public List<MethodDeclaration> getMethods() {
		return fMethods;
	}
	
	public List<ProcedureDeclaration> getProcedures() {
		return fProcedures;
	}
	
	public List<DatasetDeclaration> getDatasets() {
		return fDatasets;
	}
	
	public List<TemptableDeclaration> getTempTables() {
		return fTempTables;
	}
	
	public List<VariableDeclarationStatement> getVariables() {
		return fVariables;
	}
	
	public List<PropertyDeclaration> getProperties() {
		return fProperties;
	}

	public List<ParameterDeclaration> getParameters() {
		return fParameters;
	}	
	
	public List<IncludeReference> getIncludes() {
		return fIncludes;
	}
	
	public List<BufferDeclaration> getBuffers() {
		return fBuffers;
	}
	
	public List<UsingDeclaration> getPackages() {
		return fPackages;
	}
	
	public List<TriggerBlock> getTriggers() {
		return fTriggers;
	}

	public List<TriggerPhrase> getTriggerPhrases() {
		return fTriggerPhrases;
	}
	
	public List<EventDeclaration> getEvents() {
		return fEvents;
	}
	
	public List<UIDeclaration> getWidgets() {
		return fWidgets;
	}
	
	/**
	 * Enumerator items are stored in fEnums and exposed under this name.
	 */
	public List<EnumeratorItem> getEnumMembers() {
		return fEnums;
	}
}
