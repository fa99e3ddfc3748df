/*
 * Fills a library of the code model with classes and a procedure, looks them up, and searches
 * the types of a code model for the selection dialogs.
 */
package com.daltelin.core.metadata;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.daltelin.core.metadata.ILibraryInfo.LibraryType;
import com.daltelin.core.metadata.impl.LibraryInfo;
import com.daltelin.core.metadata.impl.ProcedureInfo;
import com.daltelin.core.metadata.impl.TypeInfo;
import com.daltelin.core.metadata.search.CodeModelElementProvider;
import com.daltelin.core.metadata.search.TypeInfoGatherer;

import java.lang.reflect.Proxy;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.junit.jupiter.api.Test;

/**
 * Exercises the code model in three ways: filling one library with types and a procedure, looking
 * them up by name and path, and searching a model through CodeModelElementProvider with a gatherer
 * that decides which types count.
 */
class CodeModelTest
{
	/**
	 * Builds an unattached type whose class name and source path decide where addClassEntry may
	 * place it.
	 */
	private static TypeInfo type(String name, String file, boolean isInterface)
	{
		TypeInfo type = new TypeInfo();
		type.setClassName(name);
		type.setSourceFilePath(file);
		type.setInterface(isInterface);
		return type;
	}

	/**
	 * JUnit creates a new test instance for each test method, so every test starts with this empty
	 * library rooted at /lib.
	 */
	private final LibraryInfo library = new LibraryInfo(LibraryType.PathEntry, new Path("/lib"), "lib");

	private final TypeInfo stack = type("acme.Stack", "/lib/acme/Stack.cls", false);

	private final TypeInfo list = type("acme.IList", "/lib/acme/IList.cls", true);

	private final TypeInfo helper = type("util.Helper", "/lib/util/Helper.cls", false);

	@Test
	void fillsAndLooksUpTypesAndProcedures()
	{
		// Each of these paths lies under /lib in the folder of its package, so all three are
		// accepted.
		library.addClassEntry(stack);
		library.addClassEntry(list);
		library.addClassEntry(helper);
		// a class whose file is not under the library, or not in the folder of its package, is refused
		assertFalse(library.addClassEntry(type("acme.Queue", "/other/acme/Queue.cls", false)));
		assertFalse(library.addClassEntry(type("acme.Queue", "/lib/util/Queue.cls", false)));

		ProcedureInfo run = new ProcedureInfo();
		run.setName("run");
		run.setSourceFilePath("/lib/tools/run.p");
		library.addProcedureEntry(run);

		assertSame(stack, library.getType("acme.Stack"));
		// Two levels up from a type is its library, which shows the type sits under a package
		// element that belongs to the library.
		assertSame(library, stack.getAncestor(2));
		assertEquals("acme", stack.getPackageName());
		// A lowercase, partial name still finds acme.Stack, and it finds it alone: acme.IList and
		// util.Helper do not match "acme.st".
		assertEquals(List.of(stack), library.findTypes("acme.st"));
		// The two refused Queue types were never added, so the count stays at the three accepted
		// classes.
		assertEquals(3, library.getAllTypes().size());
		// A procedure is looked up by its path relative to the library root. Its bare file name
		// finds nothing.
		assertSame(run, library.getProcedure("tools/run.p"));
		assertEquals("tools/run.p", run.getFullName());
		assertNull(library.getProcedure("run.p"));
	}

	@Test
	void aProcedureLiesInTheFolderOfItsPath()
	{
		ProcedureInfo run = new ProcedureInfo();
		run.setName("run");
		run.setSourceFilePath("/lib/tools/run.p");
		library.addProcedureEntry(run);

		// The procedure's parent is the folder element for tools, and that folder lists this
		// procedure as its only entry.
		assertEquals(List.of(run), ((IProcedureFolderInfo) run.getParent()).getProcedures());
	}

	@Test
	void providerGathersTheTypesTheGathererAccepts() throws Exception
	{
		library.addClassEntry(stack);
		library.addClassEntry(list);
		library.addClassEntry(helper);
		// The proxy answers getAllTypes with the library's types and returns null for every other
		// method, so the provider can only reach the model through getAllTypes.
		ICodeModel model = (ICodeModel) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { ICodeModel.class },
				(proxy, method, args) -> "getAllTypes".equals(method.getName()) ? library.getAllTypes() : null);

		// Accepts only interfaces, so only acme.IList of the three types should come back.
		TypeInfoGatherer interfaces = new TypeInfoGatherer()
		{
			@Override
			public boolean gather(ITypeInfo type)
			{
				return type.isInterface();
			}
		};
		CodeModelElementProvider provider = new CodeModelElementProvider(model, interfaces);

		assertArrayEquals(new Object[] { list }, provider.getCodeElements(null));
		// a second search starts afresh
		assertArrayEquals(new Object[] { list }, provider.getCodeElements(null));
		assertFalse(provider.supportsStepping());
		// With no model at all, the provider returns an empty array instead of failing.
		assertEquals(0, new CodeModelElementProvider(null, new TypeInfoGatherer()).getCodeElements(null).length);
		// a cancelled search is no complete set
		NullProgressMonitor cancelled = new NullProgressMonitor();
		cancelled.setCanceled(true);
		// A monitor that is already cancelled makes the search throw instead of returning a
		// partial result.
		assertThrows(InterruptedException.class, () -> provider.getCodeElements(cancelled));
	}
}
