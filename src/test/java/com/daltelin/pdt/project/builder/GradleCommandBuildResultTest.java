/*
 * The result file of the Gradle ABL compile (build/temp/compileAbl-result.json) read into the
 * compiler messages that GradleBuildTask turns into problem markers.
 */
package com.daltelin.pdt.project.builder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GradleCommandBuildResultTest
{
	/**
	 * The temporary folder serves as the project location, and the expected absolute paths of the
	 * messages are built from it.
	 */
	@TempDir
	Path dir;

	/** A project at dir whose getFile answers a file that knows its project-relative path. */
	private IProject project()
	{
		// This dynamic proxy answers getLocation with the temporary folder and getFile with a file
		// proxy; any other call on the project returns null.
		return (IProject) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IProject.class }, (p, m, a) -> {
			if (m.getName().equals("getLocation")) return new org.eclipse.core.runtime.Path(dir.toString());
			// The file proxy's getProjectRelativePath answers the argument given to getFile, so
			// the test can see which project-relative path the reader asked for.
			if (m.getName().equals("getFile")) return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IFile.class },
					(f, fm, fa) -> fm.getName().equals("getProjectRelativePath") ? a[0] : null);
			return null;
		});
	}

	@Test
	void messagesAndFailedMainFiles() throws Exception
	{
		File result = new File(getClass().getResource("/project/compileAbl-result.json").toURI());
		GradleCommandBuildResult build = new GradleCommandBuildResult(result, project());

		ICompilerMessage[] messages = build.getCompilerMessages();
		// The resource holds three messages: a warning in main.p, an error located in the include
		// file defs.i, and a message of unknown type whose number reads as -1.
		assertEquals(3, messages.length);
		assertEquals(CompilerMessage.MessageType.WARNING, messages[0].getMessageType());
		assertEquals(dir.resolve("src/main.p").toString(), messages[0].getFileName().toOSString());
		assertEquals(12, messages[0].getMessageRow());
		assertEquals(4958, messages[0].getMessageNumber());
		assertEquals(CompilerMessage.MessageType.ERROR, messages[1].getMessageType());
		assertEquals(dir.resolve("src/inc/defs.i").toString(), messages[1].getFileName().toOSString());
		assertEquals("Unknown field or variable name - cust. (201)", messages[1].getFakeMessage());
		assertEquals(CompilerMessage.MessageType.UNKNOWN, messages[2].getMessageType());
		assertEquals(-1, messages[2].getMessageNumber());

		// Only main.p counts as a failed main file, and its error file is the absolute path of the
		// include where the error sits.
		assertEquals(1, build.getErrorFiles().size());
		GradleCommandBuildResult.ErrorFile failed = build.getErrorFiles().get(0);
		assertEquals("src/main.p", ((IPath) failed.getMainFile().getProjectRelativePath()).toString());
		assertEquals(dir.resolve("src/inc/defs.i").toString(), failed.getErrorFile());
	}

	@Test
	void malformedResultIsAnError() throws Exception
	{
		Path bad = dir.resolve("bad.json");
		// This results entry holds nothing but an empty messages array, and reading it must fail
		// in the constructor with a CoreException.
		Files.writeString(bad, "{ \"results\": [ { \"messages\": [] } ] }");
		assertThrows(CoreException.class, () -> new GradleCommandBuildResult(bad.toFile(), project()));
	}
}
