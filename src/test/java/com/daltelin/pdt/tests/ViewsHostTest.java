package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.daltelin.pdt.project.dm.DMGraphManager;
import com.galletro.openedge.dependencymodule.typehierarchy.TreeNode;
import com.galletro.openedge.dependencymodule.typehierarchy.TypeHierarchyResult;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.junit.jupiter.api.Test;

/**
 * The type hierarchy as the type hierarchy view asks for it: for the class named at the caret, its
 * superclass and its subclass, read from the project's own class files.
 */
class ViewsHostTest {

	@Test
	void typeHierarchyShowsSuperclassAndSubclass() throws Exception {
		BehindLicenceCheck.core();
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("AblHierarchy");
		project.create(null);
		project.open(null);
		project.getFolder("acme").create(true, true, null);
		write(project, "acme/Base.cls", "CLASS acme.Base:\nEND CLASS.\n");
		String mid = "USING acme.*.\nCLASS acme.Mid INHERITS Base:\nEND CLASS.\n";
		IFile midFile = write(project, "acme/Mid.cls", mid);
		write(project, "acme/Leaf.cls", "CLASS acme.Leaf INHERITS acme.Mid:\nEND CLASS.\n");
		String path = midFile.getLocation().toOSString();
		int caret = mid.indexOf("acme.Mid") + 6;

		TypeHierarchyResult supers = DMGraphManager.getInstance().getSuperTypeHierarchy(project, path, caret, null);
		TypeHierarchyResult subs = DMGraphManager.getInstance().getSubTypeHierarchy(project, path, caret, null);

		assertEquals("acme.Mid", supers.getRoot().getFqtn());
		TreeNode[] up = supers.getRoot().getChildren();
		assertEquals(1, up.length, dump(supers.getRoot()) + dump(subs.getRoot()));
		assertEquals("acme.Base", up[0].getFqtn());
		assertEquals("Progress.Lang.Object", up[0].getChildren()[0].getFqtn());
		TreeNode[] down = subs.getRoot().getChildren();
		assertEquals(1, down.length);
		assertEquals("acme.Leaf", down[0].getFqtn());
	}

	private static String dump(TreeNode n) {
		StringBuilder b = new StringBuilder(n.getFqtn() + "(" + n.getFullPath() + ")[");
		for (TreeNode c : n.getChildren()) b.append(dump(c));
		return b.append("]").toString();
	}

	private static IFile write(IProject project, String name, String text) throws Exception {
		IFile file = project.getFile(name);
		file.create(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true, null);
		return file;
	}
}
