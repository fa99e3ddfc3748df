/*
 * Parses the class resource Customer.cls before each test and checks what the visitors of the
 * compilation unit derive from it. This covers the nested symbol tables and their symbols, the
 * binding of identifiers to their declarations, the events, and the using declarations with their
 * referenced type names. Positions in the source are found by searching text for a snippet and
 * adding one, so the offset falls inside the snippet's first identifier.
 */
package com.daltelin.pdt.core.ast.visitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.ast.AstTestSources;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.Identifier;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.Symbol;
import com.daltelin.pdt.core.ast.SymbolTable;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The visitors of the compilation unit: symbols, bindings, members and using references.
 */
class VisitorsTest {

	/**
	 * Set, along with cu, by parse() before each test, so every test starts from a fresh parse.
	 */
	private String text;

	private ICompilationUnit cu;

	@BeforeEach
	void parse() throws Exception {
		text = AstTestSources.read("Customer.cls");
		cu = AstTestSources.parse(text, 8);
	}

	/**
	 * Keeps the symbols' order, so tests can compare the names with a list in declaration order.
	 */
	private static List<String> names(List<Symbol> symbols) {
		List<String> names = new ArrayList<>();
		for (Symbol s : symbols) {
			names.add(s.getName());
		}
		return names;
	}

	@Test
	void symbolCollectorFillsOneTablePerBlock() {
		SymbolTable root = cu.getSymbolTable();
		// The class's table is the first table nested in the root. Symbols are fetched by an
		// integer kind: code 1 gives iCount and oLogger here, and code 19 gives ttOrder.
		SymbolTable classTable = root.getNestedTables().get(0);
		assertEquals("acme.Customer", classTable.getContainingType());
		assertEquals(List.of("iCount", "oLogger"), names(classTable.getSymbols(1)));
		Symbol tt = classTable.getSymbols(19).get(0);
		assertEquals("ttOrder", tt.getName());
		// The temp-table's own names are child symbols of its symbol, not entries of the class
		// table.
		assertEquals(List.of("OrderNum", "Amount", "pkOrder"), names(tt.getChildSymbols()));

		// the method's table: its parameters and local variable, visible with the class symbols
		int inMethod = text.indexOf("iCount = iCount") + 1;
		// Searches from the root for the table of the block around the offset, which here must
		// belong to the method.
		SymbolTable methodTable = root.findSymbolTable(root, inMethod, 0);
		assertTrue(methodTable.getContainingNode() instanceof MethodDeclaration);
		assertEquals(List.of("lNew"), names(methodTable.getSymbols(1)));
		// findSymbol also reaches names that are not in the method's getSymbols(1) list: the
		// parameter piNum and the class-level iCount.
		assertNotNull(methodTable.findSymbol("piNum"));
		assertNotNull(methodTable.findSymbol("iCount"));
	}

	@Test
	void bindingsJoinIdentifiersToTheirDeclarations() {
		// Bindings are computed only on this call, so getDeclaration is read after it.
		cu.computeBindings();
		IASTNode inMethod = cu.locateNode(text.indexOf("iCount = iCount") + 1, 1);
		// The node at the offset must be an Identifier for this cast to succeed.
		Identifier use = (Identifier) inMethod;
		assertEquals("iCount", use.getName());
		// assertSame requires the very declaration object held in getVariables, not just an equal
		// one.
		assertSame(cu.getVariables().get(0), use.getDeclaration());

		IASTNode inCtor = cu.locateNode(text.indexOf("pcName.") + 1, 1);
		ISymbolDeclaration param = ((Identifier) inCtor).getDeclaration();
		assertEquals("pcName", param.getName());
		// bound to the constructor's parameter, not to the event's parameter of the same name
		ConstructorDeclaration ctor = cu.getConstructors().get(0);
		// The declaration's start must lie strictly inside the constructor's span, which tells it
		// apart from the same-named parameter of the event.
		assertTrue(param.getStartPosition() > ctor.getStartPosition()
				&& param.getStartPosition() < ctor.getEndOffset());
	}

	@Test
	void memberCollectorAndUsingReferences() {
		assertEquals("Changed", cu.getEvents().get(0).getName());
		UsingReferenceVisitor usings = new UsingReferenceVisitor();
		// accept walks the unit with the visitor, and the visitor's results are read only after
		// the walk.
		cu.accept(usings);
		assertEquals(2, usings.getUsingDeclarations().size());
		Set<String> referenced = usings.getReferenceTypeNames();
		assertTrue(referenced.contains("Logger"), referenced.toString());
	}
}
