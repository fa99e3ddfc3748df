package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.RuntimePVM;
import com.daltelin.pdt.project.properties.OEProperties;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.function.Predicate;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * The workspace of the tests inside Eclipse: the ABL projects and the files they make there.
 */
final class HostWorkspace {

	private HostWorkspace() {
	}

	/**
	 * @return the open ABL project of that name, made when missing, behind the licence check; its
	 *         runtime is the stand-in's character-mode client, which the program starts
	 */
	static IProject ablProject(String name) throws Exception {
		return ablProject(name, new String[0]);
	}

	/**
	 * @param settings property names and values, in pairs, that a project made here has before it
	 *                 becomes an ABL project
	 * @return the open ABL project of that name, made when missing, behind the licence check
	 */
	static IProject ablProject(String name, String... settings) throws Exception {
		BehindLicenceCheck.core();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(name);
		if (!project.exists()) {
			project.create(null);
			project.open(null);
			OEProperties.setProperty(project, "pvm_usetty", "true");
			for (int i = 0; i + 1 < settings.length; i += 2)
				OEProperties.setProperty(project, settings[i], settings[i + 1]);
			IProjectDescription description = project.getDescription();
			description.setNatureIds(new String[] { OEProject.NATURE_ID });
			project.setDescription(description, null);
		}
		project.open(null);
		return project;
	}

	/** @return the runtime of the ABL project once the program has started it (asserted) */
	static RuntimePVM startedRuntime(IProject project) throws Exception {
		RuntimePVM runtime = (RuntimePVM) OEProject.getOEProject(project).getRuntime();
		assertTrue(EditorHostTest.waitFor(runtime::isConnected), "the runtime of " + project.getName() + " runs");
		return runtime;
	}

	/** @return the file of the project with that text, made or replaced */
	static IFile write(IProject project, String name, String text) throws Exception {
		IFile file = project.getFile(name);
		ByteArrayInputStream in = new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
		if (file.exists())
			file.setContents(in, true, false, null);
		else
			file.create(in, true, null);
		return file;
	}

	/** @return the first control under that one (itself included) of that type that passes the test, or null */
	static <T extends Control> T find(Control control, Class<T> type, Predicate<T> test) {
		if (type.isInstance(control) && test.test(type.cast(control)))
			return type.cast(control);
		if (control instanceof Composite)
			for (Control child : ((Composite) control).getChildren()) {
				T found = find(child, type, test);
				if (found != null)
					return found;
			}
		return null;
	}
}
