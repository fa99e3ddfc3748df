/*
 * Parses a small class at the full level and hands its property and both methods to OOABLUtil,
 * passing null as the second argument each time. The checks cover the access mode, STATIC and
 * NO-UNDO of the property, whether its setter allows writing, FINAL on the methods, and the mode
 * of each of the three parameters of the first method.
 */
package com.daltelin.pdt.core.ast;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.core.metadata.ParameterMode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import org.junit.jupiter.api.Test;

/**
 * The member information that the code model reads from parsed declarations (OOABLUtil): access,
 * FINAL, STATIC, NO-UNDO and the parameter modes are told by the declarations' keyword nodes.
 */
class MemberInfoTest {

	@Test
	void modifiersAndParameterModesAreRead() throws Exception {
		ICompilationUnit cu = AstTestSources.parse("CLASS acme.Account:\n"
				+ "    DEFINE PROTECTED STATIC PROPERTY Rate AS DECIMAL NO-UNDO GET. PRIVATE SET.\n"
				+ "    METHOD PRIVATE FINAL VOID Move (INPUT piFrom AS INTEGER, OUTPUT piTo AS INTEGER,\n"
				+ "        INPUT-OUTPUT pdSum AS DECIMAL):\n"
				+ "    END METHOD.\n"
				+ "    METHOD PUBLIC VOID Show ():\n"
				+ "    END METHOD.\n"
				+ "END CLASS.\n", 8);

		// Access comes from the DEFINE PROTECTED, while canWrite follows the PRIVATE SET.
		IPropertyInfo rate = OOABLUtil.getProperty(cu.getProperties().get(0), null);
		assertEquals(AccessMode.PROTECTED, rate.getAccessMode());
		assertTrue(rate.isStatic());
		assertTrue(rate.isNoUndo());
		assertFalse(rate.canWrite(), "the setter is private");

		// Methods come back in source order, so index 0 is Move and index 1 is Show.
		IMethodInfo move = OOABLUtil.getMethod(cu.getMethods().get(0), null);
		assertEquals(AccessMode.PRIVATE, move.getAccessMode());
		assertTrue(move.isFinal());
		// Parameters are read in declaration order, each with the mode of its own keyword.
		IParameterInfo[] parameters = move.getParameters();
		assertEquals(ParameterMode.INPUT, parameters[0].getMode());
		assertEquals(ParameterMode.OUTPUT, parameters[1].getMode());
		assertEquals(ParameterMode.INPUT_OUTPUT, parameters[2].getMode());

		IMethodInfo show = OOABLUtil.getMethod(cu.getMethods().get(1), null);
		assertEquals(AccessMode.PUBLIC, show.getAccessMode());
		// A method declared without FINAL reads as not final, and its access is PUBLIC as written.
		assertFalse(show.isFinal());
	}
}
