/*
 * Parses procedure source, read from a test resource or given inline, through AstTestSources at a
 * chosen level and checks the compilation unit it returns. The checks cover its declarations of
 * parameters, variables, temp-tables, datasets, procedures, functions and triggers, its chain of
 * top-level statements, and the children of single statements. The first three tests assert that
 * getAllErrors is empty and pass the error list as the failure message, so a failed parse prints
 * what the parser reported. Statements are walked through getFirstChildStatement and
 * getNextStatement, and children are picked out with getChild by the integer type codes the parser
 * gives them.
 */
package com.daltelin.pdt.core.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IParameter;
import com.daltelin.pdt.core.ast.model.IStatement;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/**
 * A procedure file parsed as a skeleton (level 1) and in full (level 8).
 */
class ProcedureFileParseTest {

	/**
	 * Runs once at level 1 and once at level 8, and every assertion below must hold at both
	 * levels; getDLevel must give back the level passed in.
	 */
	@ParameterizedTest
	@ValueSource(ints = { 1, 8 })
	void procedureDeclarationsAndStatements(int level) throws Exception {
		ICompilationUnit cu = AstTestSources.parse(AstTestSources.read("orders.p"), level);
		assertNotNull(cu);
		assertEquals(level, cu.getDLevel());
		assertTrue(cu.getAllErrors().isEmpty(), cu.getAllErrors().toString());

		List<String> params = new ArrayList<>();
		for (ParameterDeclaration p : cu.getParameters()) {
			// Each entry joins the name to the raw integer mode, so pcCustomer with mode 260
			// becomes "pcCustomer:260", and the two entries compare in declaration order.
			params.add(p.getName() + ":" + p.getMode());
		}
		// INPUT and OUTPUT parameters, in the order written
		assertEquals(List.of("pcCustomer:260", "piCount:248"), params);
		// The list holds just dTotal, so the two parameters above are kept only in getParameters
		// and not among the variables.
		assertEquals("dTotal", cu.getVariables().get(0).getName());
		assertEquals(1, cu.getVariables().size());
		assertEquals("ttLine", cu.getTempTables().get(0).getName());
		assertEquals(2, cu.getTempTables().get(0).getColumns().size());

		ProcedureDeclaration proc = cu.getProcedures().get(0);
		assertEquals("showTotal", proc.getName());
		// The internal procedure's parameter list holds generic nodes, which is why the cast to
		// IParameter is needed to read the name.
		IParameter procParam = (IParameter) proc.getParameters().get(0);
		assertEquals("pdTotal", procParam.getName());
		// Prototypes and implementations are kept in separate lists, and each must hold exactly
		// one entry.
		assertEquals(1, cu.getFunctionPrototypes().size());
		assertEquals(1, cu.getFunctionImpls().size());
		assertEquals("lineTotal", cu.getFunctionImpls().get(0).getName());

		// FIND ... NO-ERROR, FOR EACH over the temp-table, RUN of the internal procedure
		List<IStatement> statements = new ArrayList<>();
		// This loop follows only the top-level chain; statements nested in a block are reached
		// through that block's own getFirstChildStatement, as done for the FOR EACH below.
		for (IStatement s = cu.getFirstChildStatement(); s != null; s = s.getNextStatement()) {
			statements.add(s);
		}
		// findFirst().get() throws NoSuchElementException when no statement has this type code, so
		// a missing statement fails the test instead of yielding null.
		IStatement find = statements.stream().filter(s -> s.getStatementType() == 501).findFirst().get();
		assertNotNull(find.getChild(245));
		// The child with type code 190 carries the table name, and the FOR EACH below is read the
		// same way.
		assertEquals("ttLine", find.getChild(190).getName());
		IStatement forEach = statements.stream().filter(s -> s.getStatementType() == 143).findFirst().get();
		assertEquals("ttLine", forEach.getChild(190).getName());
		// The FOR EACH must be a BlockStatement for this cast, and its body starts a chain of its
		// own whose first statement has type code 224.
		IASTNode assign = ((BlockStatement) forEach).getFirstChildStatement();
		assertEquals(224, ((IStatement) assign).getStatementType());
		// The RUN statement is found by its class rather than by a type code, and its child with
		// type code 169 names the called internal procedure.
		RunStatement run = (RunStatement) statements.stream().filter(s -> s instanceof RunStatement).findFirst().get();
		assertEquals("showTotal", run.getChild(169).getName());
	}

	@Test
	void aDatasetNamesItsBuffersAndItsRelations() throws Exception {
		// The two temp-tables, the dataset and its relation are given inline at level 8, so this
		// test depends on no resource file.
		ICompilationUnit cu = AstTestSources.parse("DEFINE TEMP-TABLE ttCustomer NO-UNDO FIELD CustNum AS INTEGER.\n"
				+ "DEFINE TEMP-TABLE ttOrder NO-UNDO FIELD OrderNum AS INTEGER FIELD CustNum AS INTEGER.\n"
				+ "DEFINE DATASET dsOrder FOR ttCustomer, ttOrder\n"
				+ "    DATA-RELATION drCustOrder FOR ttCustomer, ttOrder NESTED RELATION-FIELDS (CustNum, CustNum).\n", 8);
		assertTrue(cu.getAllErrors().isEmpty(), cu.getAllErrors().toString());

		DatasetDeclaration dataset = cu.getDatasets().get(0);
		// getBufferNames returns an array, wrapped by List.of so it can be compared; the order
		// follows the FOR list of DEFINE DATASET.
		assertEquals(List.of("ttCustomer", "ttOrder"), List.of(dataset.getBufferNames()));
		assertEquals(1, dataset.getRelations().size());
		// Relation is nested in DatasetDeclaration; table1 and table2 follow the relation's own
		// FOR list, so ttCustomer comes first and ttOrder second.
		DatasetDeclaration.Relation relation = dataset.getRelations().get(0);
		assertEquals("drCustOrder", relation.getName());
		assertEquals("ttCustomer", relation.getTable1().getName());
		assertEquals("ttOrder", relation.getTable2().getName());
		assertTrue(relation.isNested());
		// The field pair is kept as written, so the list repeats CustNum once for each table.
		assertEquals(List.of("CustNum", "CustNum"), relation.getRelationColumnList());
	}

	@Test
	void aTriggerNamesItsEventsAndWidgets() throws Exception {
		ICompilationUnit cu = AstTestSources.parse(AstTestSources.read("dialog.p"), 8);
		assertTrue(cu.getAllErrors().isEmpty(), cu.getAllErrors().toString());

		// the outline and Add Trigger read each trigger's header from its event-widget pairs
		List<String> headers = new ArrayList<>();
		for (TriggerBlock trigger : cu.getTriggers()) {
			for (IASTNode pair : trigger.getEventWidgetPairs()) {
				headers.add(pair.toString());
			}
		}
		// ON F1 ANYWHERE has no widget
		assertEquals(3, cu.getTriggers().size());
		// Each pair's toString gives the header text. Several events before one widget stay in a
		// single pair joined by a comma, as in "CHOOSE, LEAVE". Three triggers therefore produce
		// only these two strings.
		assertEquals(List.of("ON CHOOSE OF btnOk", "ON CHOOSE, LEAVE OF btnCancel"), headers);

		TriggerBlock ok = cu.getTriggers().get(0);
		EventWidgetPair pair = (EventWidgetPair) ok.getEventWidgetPairs().get(0);
		// The node just before the pair has type code 274, and getEvents keeps each event's text
		// as written.
		assertEquals(274, pair.getPrevSibling().getType());
		assertEquals("CHOOSE", pair.getEvents().get(0).getText());
		// The widget is the pair's child with type code 203, and the same code leads from the
		// widget to its own child, which is named fMain.
		Widget widget = (Widget) pair.getChild(203);
		assertEquals("btnOk", widget.getName());
		assertEquals("fMain", widget.getChild(203).getName());
		// the body follows the header's DO and colon
		assertEquals(39, ok.getChild(565).getNextSibling1().getType());
		assertEquals(236, ok.getFirstChildStatement().getStatementType());
	}

	@Test
	void aBlockInABlockAndAbbreviatedKeywords() throws Exception {
		// The source nests one DO inside another and then uses the short forms DEF VAR and MESS;
		// the errors are not checked in this test.
		ICompilationUnit cu = AstTestSources.parse("DO:\nDO:\nx = 1.\nEND.\nEND.\nDEF VAR i AS INT.\nMESS \"hi\" i.\n", 8);

		// the inner DO is a block of its own, not the label of the outer one
		IStatement outer = cu.getFirstChildStatement();
		// Both casts depend on the outer DO being parsed as a BlockStatement, whose first inner
		// statement has type code 124.
		assertEquals(124, ((BlockStatement) outer).getFirstChildStatement().getStatementType());
		// DEF VAR is read as a full variable definition, so i lands in getVariables.
		assertEquals("i", cu.getVariables().get(0).getName());
		// Two steps along the chain from the outer block reach the MESS statement, whose type code
		// 236 is the same one the trigger test reads from a body's first statement.
		assertEquals(236, outer.getNextStatement().getNextStatement().getStatementType());
	}

	@Test
	void aBracketedExtentOrInitialListEndsAtItsClosingBracket() throws Exception {
		// VAR INTEGER[3] puts the extent in brackets after the type, so the parser must find the
		// name iCounts after the closing bracket.
		ICompilationUnit cu = AstTestSources.parse("VAR INTEGER[3] iCounts.\n"
				+ "DEFINE VARIABLE iDays AS INTEGER EXTENT 2 INITIAL [1, 2] LABEL \"Days\" NO-UNDO.\n", 8);

		assertEquals("iCounts", cu.getVariables().get(0).getName());
		// the label after the initial values is the variable's own
		assertEquals("Days", cu.getVariables().get(1).getLabel());
	}
}
