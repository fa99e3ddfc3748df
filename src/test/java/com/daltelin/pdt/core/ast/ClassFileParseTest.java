/*
 * Parses ABL class sources at the full level with AstTestSources and checks the resulting
 * compilation unit. One test reads a class resource and walks its type, USING, property, variable,
 * buffer, event, temp-table, constructor and method declarations, down to the method's own
 * variable scope. The other walks the tree with an ASTVisitor to see which NEW expressions become
 * NewInstance nodes. Both first require the parse to report no errors, and print the errors as the
 * failure message otherwise.
 */
package com.daltelin.pdt.core.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.core.ast.model.IField;
import com.daltelin.pdt.core.ast.model.IIndex;
import com.daltelin.pdt.core.ast.model.IParameter;
import com.daltelin.pdt.core.ast.model.IScope;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.ISymbolDeclaration;
import com.daltelin.pdt.core.ast.visitor.ASTVisitor;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * A class file parsed into a compilation unit: its declarations, their scopes and symbols.
 */
class ClassFileParseTest {

	/**
	 * Casts each declaration to ISymbolDeclaration and keeps its name in list order, so the
	 * expected lists also check the order of declarations.
	 */
	private static List<String> names(List<?> declarations) {
		List<String> names = new ArrayList<>();
		for (Object d : declarations) {
			names.add(((ISymbolDeclaration) d).getName());
		}
		return names;
	}

	@Test
	void classMembersAreDeclaredInTheirScopes() throws Exception {
		ICompilationUnit cu = AstTestSources.parse(AstTestSources.read("Customer.cls"), 8);
		assertNotNull(cu);
		// The error list is the failure message, so a broken parse shows its errors instead of a
		// later mismatch.
		assertTrue(cu.getAllErrors().isEmpty(), cu.getAllErrors().toString());

		TypeDeclaration type = cu.getTypeDeclaration();
		assertEquals("acme.Customer", type.getName());
		assertEquals("acme.BaseEntity", type.getInherits().getName());
		assertEquals("acme.IEntity", type.getImplements()[0].getName());
		assertEquals(List.of("Progress.Lang.*", "acme.util.Logger"), names(cu.getUsingDeclarations()));
		// Organize USING reads each USING's type name
		assertEquals("acme.util.Logger", cu.getUsingDeclarations().get(1).getChild(199).getName());

		assertEquals(List.of("CustName"), names(cu.getProperties()));
		assertEquals("CHARACTER", cu.getProperties().get(0).getDataType().getName());
		// only the class-level variables: not the method's local variable or any parameter
		assertEquals(List.of("iCount", "oLogger"), names(cu.getVariables()));
		assertEquals(List.of("bOrder"), names(cu.getBuffers()));
		assertEquals("ttOrder", cu.getBuffers().get(0).getTableName().getName());
		assertEquals(List.of("Changed"), names(cu.getEvents()));

		TemptableDeclaration tt = cu.getTempTables().get(0);
		assertEquals("ttOrder", tt.getName());
		List<String> fields = new ArrayList<>();
		for (IField f : tt.getColumns()) {
			fields.add(f.getName() + ":" + f.getDataType().getName());
		}
		assertEquals(List.of("OrderNum:INTEGER", "Amount:DECIMAL"), fields);
		IIndex index = tt.getIndexes().get(0);
		// The index must be both primary and unique.
		assertTrue(index.isPrimary() && index.isUnique());
		assertEquals("pkOrder", index.getName());

		ConstructorDeclaration ctor = cu.getConstructors().get(0);
		assertEquals("Customer", ctor.getName());
		MethodDeclaration method = cu.getMethods().get(0);
		assertEquals("AddOrder", method.getName());
		assertEquals("INTEGER", method.getReturnType());
		List<String> params = new ArrayList<>();
		for (IParameter p : method.getParameters()) {
			params.add(p.getName() + ":" + p.getDataType().getName() + ":" + p.getMode());
		}
		// The third part is getMode as a raw number; both parameters are expected to have the same
		// mode value.
		assertEquals(List.of("piNum:INTEGER:260", "pdAmount:DECIMAL:260"), params);

		// the method's scope holds its parameters and its local variable
		IScope scope = method.getScope(IScope.VARIABLE_SCOPE.intValue());
		assertEquals(List.of("piNum", "pdAmount", "lNew"), names(method.getVariables()));
		// The parent of the method's variable scope is owned by the compilation unit itself.
		assertEquals(cu, ((IScope) scope.getParentScope()).getScopeOwner());
	}

	@Test
	void aNewNamesTheClassItMakes() throws Exception {
		// Two NEW forms: NEW of a class with arguments that include a function call, and NEW of
		// the temp-table inside the IF condition.
		ICompilationUnit cu = AstTestSources.parse("CLASS acme.Shop:\n"
				+ "    DEFINE TEMP-TABLE ttOrder NO-UNDO FIELD OrderNum AS INTEGER.\n"
				+ "    METHOD PUBLIC VOID Open ():\n"
				+ "        DEFINE VARIABLE oAcc AS acme.Account NO-UNDO.\n"
				+ "        oAcc = NEW acme.Account(\"x\", LENGTH(\"y\")).\n"
				+ "        IF NEW ttOrder THEN RETURN.\n"
				+ "    END METHOD.\n"
				+ "END CLASS.\n", 8);
		assertTrue(cu.getAllErrors().isEmpty(), cu.getAllErrors().toString());
		List<NewInstance> made = new ArrayList<>();
		cu.accept(new ASTVisitor() {
			@Override
			public boolean visit(NewInstance node) {
				made.add(node);
				// Returning true lets the visitor go on into child nodes, so NEW expressions
				// nested inside other expressions are collected too.
				return true;
			}
		});
		// NEW of a record, the function, makes no instance
		assertEquals(1, made.size());
		assertEquals("acme.Account", made.get(0).getName());
		assertEquals(374, made.get(0).getTypeName().getTypeKind());
	}
}
