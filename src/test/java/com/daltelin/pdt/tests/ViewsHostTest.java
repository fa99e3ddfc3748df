/*
 * Exercises the type hierarchy, the ABL explorer, the compile-error decorator and the start-up
 * hook inside the running workbench. The type-hierarchy test writes a three-class chain and asks
 * for the supertype and subtype trees of the middle class. The explorer test builds a procedure
 * library in memory, adds it to the project's propath and walks the explorer's tree down to the
 * library's single member. The decorator test records overlays through the Decoration class, and
 * procedureLibrary writes the library bytes.
 */
package com.daltelin.pdt.tests;

import static com.daltelin.pdt.tests.HostWorkspace.ablProject;
import static com.daltelin.pdt.tests.HostWorkspace.write;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.dm.DMGraphManager;
import com.daltelin.pdt.text.EarlyStartup;
import com.daltelin.pdt.text.OEPlugin;
import com.daltelin.pdt.text.decorator.CompileErrorDecorator;
import com.daltelin.pdt.text.explorer.OEExplorer;
import com.daltelin.pdt.text.explorer.ProcedureLibrary;
import com.daltelin.pdt.text.explorer.ProjectLibraries;
import com.galletro.openedge.dependencymodule.typehierarchy.TreeNode;
import com.galletro.openedge.dependencymodule.typehierarchy.TypeHierarchyResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.eclipse.ui.preferences.ScopedPreferenceStore;
import org.junit.jupiter.api.Test;

/**
 * The views as the workbench opens them: the type hierarchy (for the class named at the caret, its
 * superclass and its subclass, read from the project's own class files), the ABL explorer, the
 * compile-error decorator and the start-up hook (the views that ask the runtime are in
 * RuntimeViewsHostTest).
 */
class ViewsHostTest {

	@Test
	void typeHierarchyShowsSuperclassAndSubclass() throws Exception {
		BehindLicenceCheck.core();
		// A plain workspace project is used here, not one from HostWorkspace.ablProject.
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("AblHierarchy");
		project.create(null);
		project.open(null);
		project.getFolder("acme").create(true, true, null);
		write(project, "acme/Base.cls", "CLASS acme.Base:\nEND CLASS.\n");
		// Mid names Base through a wildcard USING, while Leaf names Mid fully qualified, so both
		// ways of resolving a parent are exercised.
		String mid = "USING acme.*.\nCLASS acme.Mid INHERITS Base:\nEND CLASS.\n";
		IFile midFile = write(project, "acme/Mid.cls", mid);
		write(project, "acme/Leaf.cls", "CLASS acme.Leaf INHERITS acme.Mid:\nEND CLASS.\n");
		String path = midFile.getLocation().toOSString();
		// In "acme.Mid", offset 6 is the 'i', so the caret lies on the class name in the CLASS
		// line; the USING line holds no "acme.Mid".
		int caret = mid.indexOf("acme.Mid") + 6;

		TypeHierarchyResult supers = DMGraphManager.getInstance().getSuperTypeHierarchy(project, path, caret, null);
		TypeHierarchyResult subs = DMGraphManager.getInstance().getSubTypeHierarchy(project, path, caret, null);

		assertEquals("acme.Mid", supers.getRoot().getFqtn());
		TreeNode[] up = supers.getRoot().getChildren();
		// On failure, the message shows both trees with the full path of each node.
		assertEquals(1, up.length, dump(supers.getRoot()) + dump(subs.getRoot()));
		assertEquals("acme.Base", up[0].getFqtn());
		// Above Base the supertype tree continues to Progress.Lang.Object.
		assertEquals("Progress.Lang.Object", up[0].getChildren()[0].getFqtn());
		TreeNode[] down = subs.getRoot().getChildren();
		assertEquals(1, down.length);
		assertEquals("acme.Leaf", down[0].getFqtn());
	}

	@Test
	void explorerShowsTheProceduresLibrariesOfThePropath() throws Exception {
		BehindLicenceCheck.core();
		// The preference is set before the explorer view is opened.
		OEPlugin.getDefault().getPreferenceStore().setValue("PLInResourceTree", true);
		IProject project = ablProject("AblExplorer");
		project.getFolder("lib").create(true, true, null);
		IFile library = project.getFile("lib/util.pl");
		library.create(new ByteArrayInputStream(procedureLibrary("util\\readme.txt", "read me")), true, null);
		OEProject oeProject = OEProject.getOEProject(project);
		// The existing propath entries are copied into a growable list, the library entry is
		// appended, and the list is saved and reloaded.
		List<PropathEntry> entries = new ArrayList<>(Arrays.asList(oeProject.getPropathHandler().getPropathEntries()));
		PropathEntry lib = new PropathEntry("lib");
		lib.setPath(library.getLocation().toOSString());
		entries.add(lib);
		oeProject.getPropathHandler().setPropathEntries(entries.toArray(new PropathEntry[0]));
		oeProject.getPropathHandler().savePropathFile(null);
		oeProject.refreshPropath();
		IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();

		OEExplorer explorer = (OEExplorer) page.showView(OEExplorer.VIEW_ID);
		ITreeContentProvider content = (ITreeContentProvider) explorer.getTreeViewer().getContentProvider();

		Object[] top = content.getChildren(project);
		// Libraries appear first, while the lib folder still shows as an ordinary child of the
		// project.
		assertTrue(top[0] instanceof ProjectLibraries, Arrays.toString(top));
		assertTrue(Arrays.asList(top).contains(library.getParent()), Arrays.toString(top));
		Object[] libraries = ((ProjectLibraries) top[0]).getChildren(top[0]);
		assertEquals(1, libraries.length);
		ProcedureLibrary pl = (ProcedureLibrary) libraries[0];
		// A library's label is its file-system path.
		assertEquals(library.getLocation().toOSString(), pl.getLabel(pl));
		// The member name has one folder part, and the test expects one directory child holding
		// one file.
		Object[] dirs = pl.getChildren(pl);
		assertEquals(1, dirs.length);
		IWorkbenchAdapter dir = (IWorkbenchAdapter) dirs[0];
		Object[] files = dir.getChildren(dirs[0]);
		assertEquals(1, files.length);
		assertEquals("readme.txt", ((IWorkbenchAdapter) files[0]).getLabel(files[0]));
		// Hides the view so that later tests open without it.
		page.hideView(explorer);
	}

	@Test
	void compileErrorDecoratorMarksAFileWithAnError() throws Exception {
		BehindLicenceCheck.core();
		IProject project = ablProject("AblDecorated");
		project.getFolder("src").create(true, true, null);
		IFile bad = write(project, "src/bad.p", "DISPLAY x.\n");
		IFile good = write(project, "src/good.p", "DISPLAY 1.\n");
		IMarker marker = bad.createMarker("com.daltelin.pdt.text.progressMarker");
		// Only an error-severity marker of this type is expected to add the overlay.
		marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR);
		ILightweightLabelDecorator decorator = PlatformUI.getWorkbench().getDecoratorManager()
				.getLightweightLabelDecorator(CompileErrorDecorator.COMPILE_DECORATOR_ID);
		assertNotNull(decorator);

		Decoration onBad = new Decoration();
		decorator.decorate(bad, onBad);
		Decoration onFolder = new Decoration();
		decorator.decorate(project.getFolder("src"), onFolder);
		Decoration onGood = new Decoration();
		decorator.decorate(good, onGood);

		assertEquals(1, onBad.overlays.size());
		assertTrue(onBad.overlays.get(0).toString().contains("decorator_error"), onBad.overlays.toString());
		// The folder must receive the same overlay as the bad file it contains.
		assertEquals(onBad.overlays, onFolder.overlays);
		assertTrue(onGood.overlays.isEmpty());
	}

	@Test
	void startupHookLoadsTheLogRulesOnce() throws Exception {
		BehindLicenceCheck.core();
		// Blocks until every job in the earlyStartup family has finished, so the flags below are
		// already written.
		Job.getJobManager().join("earlyStartup", null);
		ScopedPreferenceStore logViewer = new ScopedPreferenceStore(InstanceScope.INSTANCE, "de.anbos.eclipse.logviewer");
		assertTrue(OEPlugin.getDefault().getPreferenceStore().getBoolean("not.first.run"));
		assertTrue(logViewer.getBoolean("not.first.run"));
		assertTrue(logViewer.getString("ITEM_COLORING").contains("Exception"), logViewer.getString("ITEM_COLORING"));

		// the user's rules stay: the default rules are loaded on the first run only
		logViewer.setValue("ITEM_COLORING", "mine");
		// The not.first.run flag is already set, so a second call must leave the user's rule text
		// as it is.
		new EarlyStartup().loadDefaultRules(logViewer);
		assertEquals("mine", logViewer.getString("ITEM_COLORING"));
	}

	/** Records the overlays that a decorator adds. */
	private static final class Decoration implements IDecoration {
		/**
		 * Both addOverlay variants append here and ignore the quadrant; the tests compare only
		 * this list.
		 */
		final List<ImageDescriptor> overlays = new ArrayList<>();

		/**
		 * Prefix, suffix, colours and font are dropped because no test looks at them.
		 */
		@Override
		public void addPrefix(String prefix) {
		}

		@Override
		public void addSuffix(String suffix) {
		}

		@Override
		public void addOverlay(ImageDescriptor overlay) {
			overlays.add(overlay);
		}

		@Override
		public void addOverlay(ImageDescriptor overlay, int quadrant) {
			overlays.add(overlay);
		}

		@Override
		public void setForegroundColor(Color color) {
		}

		@Override
		public void setBackgroundColor(Color color) {
		}

		@Override
		public void setFont(Font font) {
		}

		@Override
		public IDecorationContext getDecorationContext() {
			// No context is offered to the decorator.
			return null;
		}
	}

	/** A procedure library in the layout that the library reader reads, with one text member. */
	private static byte[] procedureLibrary(String name, String text) throws Exception {
		// The layout is written with DataOutputStream, which stores numbers big-endian and writes
		// each writeUTF string as a two-byte length followed by the characters.
		byte[] content = text.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream directory = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(directory);
		out.writeBytes("PLIB");
		out.writeShort(1);
		out.writeUTF("UTF-8");
		out.writeInt(1);
		out.writeUTF(name);
		out.writeByte(0);
		// The two longs that follow take 8 bytes each, so the offset is where the content begins:
		// 4 + 2 + 7 + 4 + 17 + 1 = 35 bytes written so far, giving 51, and the 7 bytes of "read
		// me" then end at byte 58.
		long offset = directory.size() + 16;
		out.writeLong(offset);
		out.writeLong(content.length);
		out.write(content);
		return directory.toByteArray();
	}

	private static String dump(TreeNode n) {
		// Renders a node as its name, its path in parentheses and its children in brackets,
		// recursing down the tree.
		StringBuilder b = new StringBuilder(n.getFqtn() + "(" + n.getFullPath() + ")[");
		for (TreeNode c : n.getChildren()) b.append(dump(c));
		return b.append("]").toString();
	}
}
