/*
 * Reads parsed classes, procedures and data definitions with ASTClassCodeReader and checks the
 * code-model objects that come out, down to the header names, constructors, parameters, nested
 * procedures, buffers, datasets and relations. Each reading test parses source through
 * AstTestSources with the same second argument 8 and reads it under BuildScope.FULL at a path
 * below one fixed root. The last test drives CodeModel itself. It holds one wrapper handle per
 * source path, swaps freshly read information in behind that handle when the source is read again,
 * and resolves a short type name through a compilation unit's package and USING statements.
 */
package com.daltelin.pdt.project.codeinfo;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.core.metadata.IDataRelationInfo;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IProcedureInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.impl.ProcedureInfo;
import com.daltelin.pdt.core.ast.AstTestSources;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.codeinfo.reader.ASTClassCodeReader;
import com.daltelin.pdt.project.codeinfo.reader.BuildScope;
import com.daltelin.pdt.project.codeinfo.reader.CodeReaderException;

import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

/**
 * Parsed classes and procedures read into the code model through ASTClassCodeReader, and the
 * code model that keeps them for a source folder.
 */
class CodeModelReaderTest {

	/**
	 * Every source path is built below this root, and the last test shows that a class's folder
	 * below it has to match its package.
	 */
	private static final IPath ROOT = new Path("/work/app/src");

	@Test
	void classIsReadWithItsHeaderAndMembers() throws Exception {
		ICompilationUnit cu = AstTestSources.parse(AstTestSources.read("Customer.cls"), 8);
		// The path passed to readFileContent comes back, in OS form, as the type's source file
		// path.
		ITypeInfo type = (ITypeInfo) new ASTClassCodeReader(cu).readFileContent(ROOT.append("acme/Customer.cls"),
				BuildScope.FULL);

		assertEquals("acme.Customer", type.getFullName());
		assertEquals("acme", type.getPackageName());
		assertEquals(ROOT.append("acme/Customer.cls").toOSString(), type.getSourceFilePath());
		assertFalse(type.isInterface());
		// The cast to the TypeInfo implementation gives access to the super class name and the
		// interface names.
		assertEquals("acme.BaseEntity", ((com.daltelin.core.metadata.impl.TypeInfo) type).getSuperClassName());
		assertArrayEquals(new String[] { "acme.IEntity" }, ((com.daltelin.core.metadata.impl.TypeInfo) type).getInterfaceNames());
		// Both USING forms are kept, the wildcard one together with its trailing .*.
		assertArrayEquals(new String[] { "Progress.Lang.*", "acme.util.Logger" }, type.getImportedPackages());

		// the written constructor replaces the implicit one
		IMethodInfo[] constructors = type.getConstructors();
		assertEquals(1, constructors.length);
		assertFalse(constructors[0].isImplicit());
		assertEquals("pcName", constructors[0].getParameters()[0].getName());
		IMethodInfo[] methods = type.getMethods();
		assertEquals(1, methods.length);
		assertEquals("AddOrder", methods[0].getName());
		assertEquals(2, methods[0].getParameters().length);
		// A method's parent is the very type object that the reader returned.
		assertSame(type, methods[0].getParent());
		assertEquals("CustName", type.getProperties()[0].getName());
		assertEquals("Changed", type.getEvents()[0].getName());
	}

	@Test
	void procedureIsReadWithParametersInternalProceduresAndFunctions() throws Exception {
		ICompilationUnit cu = AstTestSources.parse(AstTestSources.read("orders.p"), 8);
		// Read from orders.p, the procedure is named orders, the file name without its extension.
		ProcedureInfo procedure = (ProcedureInfo) new ASTClassCodeReader(cu).readFileContent(ROOT.append("orders.p"),
				BuildScope.FULL);

		assertEquals("orders", procedure.getName());
		assertEquals(2, procedure.getParameters().length);
		assertEquals("pcCustomer", procedure.getParameters()[0].getName());
		IProcedureInfo[] internals = procedure.getInternalProcedures();
		assertEquals(1, internals.length);
		assertEquals("showTotal", internals[0].getName());
		assertTrue(internals[0].isInternal());
		assertEquals("lineTotal", procedure.getFunctions()[0].getName());
	}

	@Test
	void aSourcesTempTablesBuffersAndDatasetsAreAmongItsMembers() throws Exception {
		// The source defines two temp-tables, a buffer on the second one, and a dataset over both
		// with one relation that pairs HeadNo with HeadNo.
		ICompilationUnit cu = AstTestSources.parse("DEFINE TEMP-TABLE ttHead NO-UNDO FIELD HeadNo AS INTEGER.\n"
				+ "DEFINE TEMP-TABLE ttLine NO-UNDO FIELD HeadNo AS INTEGER FIELD LineNo AS INTEGER.\n"
				+ "DEFINE BUFFER bLine FOR ttLine.\n"
				+ "DEFINE DATASET dsOrder FOR ttHead, ttLine\n"
				+ "  DATA-RELATION rLine FOR ttHead, ttLine RELATION-FIELDS (HeadNo, HeadNo).\n", 8);
		ProcedureInfo procedure = (ProcedureInfo) new ASTClassCodeReader(cu).readFileContent(ROOT.append("order.p"),
				BuildScope.FULL);

		// getAllMembers lists the members in the order they are defined: the tables, then the
		// buffer, then the dataset.
		assertEquals(List.of("ttHead", "ttLine", "bLine", "dsOrder"),
				Arrays.stream(procedure.getAllMembers()).map(IMemberInfo::getName).toList());
		// The upper-case name BLINE finds the same buffer object, so a lookup by name ignores
		// case.
		assertSame(procedure.getBuffers()[0], procedure.findMembers("BLINE", 19)[0]);
		IDatasetInfo dataset = procedure.getDatasets()[0];
		assertArrayEquals(new String[] { "ttHead", "ttLine" }, dataset.getBufferNames());
		IDataRelationInfo relation = dataset.getRelations()[0];
		assertEquals("rLine", relation.getName());
		assertEquals("ttLine", relation.getChildBufferName());
		// The RELATION-FIELDS list (HeadNo, HeadNo) yields one field pair.
		assertEquals(1, relation.getFieldPairs().length);
	}

	@Test
	void missingCompilationUnitIsAReaderError() {
		// With no compilation unit there is nothing to read, and the reader throws
		// CodeReaderException even though the path is null too.
		assertThrows(CodeReaderException.class, () -> new ASTClassCodeReader(null).readFileContent(null, BuildScope.FULL));
	}

	@Test
	void codeModelKeepsOneHandlePerSourceAndResolvesThroughUsings() throws Exception {
		// The context is given the project name, the source root, null and a new manager, and the
		// later count of two shows that only the types created here are held.
		CodeModel model = new CodeModel(new CodeModelContext("app", ROOT, null, new CodeModelManager()));
		ICompilationUnit customer = AstTestSources.parse(AstTestSources.read("Customer.cls"), 8);
		IPath customerPath = ROOT.append("acme/Customer.cls");
		ITypeInfo created = model.createType(customer, customerPath);
		// Logger is created so that Customer.cls, which imports acme.util.Logger, has a type for
		// that name to resolve to.
		model.createType(AstTestSources.parse("CLASS acme.util.Logger:\nEND CLASS.\n", 8), ROOT.append("acme/util/Logger.cls"));

		// A lookup by OS path answers the same wrapper object that createType returned.
		TypeInfoWrapper handle = (TypeInfoWrapper) model.getTypeForAbsolutePath(customerPath.toOSString());
		assertSame(created, handle);
		assertSame(model, ((com.daltelin.core.metadata.impl.TypeInfo) handle.getTypeInfo()).getCodeModel());
		// an unqualified name is resolved in the class's package and through its USING statements
		assertEquals("acme.util.Logger", model.getType("Logger", customer).getFullName());
		assertEquals("acme.Customer", model.getType("Customer", customer).getFullName());
		// Without a unit to supply a package and USING statements, the short name resolves to
		// nothing.
		assertNull(model.getType("Logger", (ICompilationUnit) null));

		// reading the source again puts the new information behind the same handle
		ITypeInfo before = handle.getTypeInfo();
		// Creating the type again for the same path returns the same handle with a new TypeInfo
		// behind it, so anyone holding the handle sees the fresh data, and the type count stays at
		// two.
		assertSame(handle, model.createType(AstTestSources.parse(AstTestSources.read("Customer.cls"), 8), customerPath));
		assertTrue(before != handle.getTypeInfo());
		assertEquals(2, model.getAllTypes().size());
		// a class outside the folder of its package does not belong to the source library
		assertNull(model.createType(customer, ROOT.append("elsewhere/Customer.cls")));
	}
}
