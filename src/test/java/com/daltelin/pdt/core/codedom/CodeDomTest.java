/*
 * Builds the CodeDOM of a parsed class through BaseABLCodeDom, as ASTManager's callers do, and
 * walks it: namespace and imports, the type, its fields, property and method with their
 * statements.
 */
package com.daltelin.pdt.core.codedom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.daltelin.pdt.core.ast.AstTestSources;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class CodeDomTest {

	/** The line is the offset itself: the test has no document. */
	private static final class ClassCodeDom extends BaseABLCodeDom {
		ClassCodeDom(String source) throws Exception {
			super(AstTestSources.parse(source, 8));
		}

		@Override
		protected int getLineOfOffset(int offset) {
			return offset;
		}
	}

	@Test
	void buildsTheDomOfAClass() throws Exception {
		ClassCodeDom codeDom = new ClassCodeDom(AstTestSources.read("Customer.cls"));
		CompileUnit unit = codeDom.getCodeDom();

		Namespace namespace = unit.getNamespaces().get(0);
		assertEquals("acme", namespace.getName());
		List<String> imports = new ArrayList<>();
		for (NamespaceImport i : namespace.getImports()) {
			imports.add(i.getNamespace());
		}
		// a wildcard import keeps its prefix
		assertEquals(List.of("Progress.Lang", "acme.util.Logger"), imports);

		DOMTypeDeclaration type = namespace.getClasses().get(0);
		assertEquals("Customer", type.getName());
		assertEquals(0, type.getAttributes(), "not abstract");
		List<CodeObject> members = type.getMembers();
		MemberField count = (MemberField) members.get(0);
		assertEquals("iCount", count.getName());
		assertEquals("INTEGER", count.getType().getBaseType());
		assertEquals(0x5000, count.getAttributes(), "private");
		assertEquals("Logger", ((MemberField) members.get(1)).getType().getBaseType());
		assertInstanceOf(MemberProperty.class, members.get(2));

		MemberMethod addOrder = (MemberMethod) members.get(3);
		assertEquals("AddOrder", addOrder.getName());
		assertEquals("INTEGER", addOrder.getReturnType().getBaseType());
		DOMVariableDeclaration local = (DOMVariableDeclaration) addOrder.getStatements().get(0);
		assertEquals("LOGICAL lNew", local.getTypeName() + " " + local.getName());
		// iCount = iCount + 1: the class variable is a field of THIS-OBJECT
		AssignStatement assign = (AssignStatement) addOrder.getStatements().get(1);
		FieldReferenceExpression target = (FieldReferenceExpression) assign.getLeft();
		assertEquals("iCount", target.getFieldName());
		assertInstanceOf(ThisReferenceExpression.class, target.getTargetObject());
		assertNotNull(target.declaration);

		codeDom.cleanReferences();
		assertNull(target.declaration, "the walk reaches the statements' expressions");

		DOMTypeDeclaration shape = new ClassCodeDom("CLASS acme.Shape ABSTRACT:\nEND CLASS.\n").getCodeDom()
				.getNamespaces().get(0).getClasses().get(0);
		assertEquals(1, shape.getAttributes(), "abstract");
	}
}
