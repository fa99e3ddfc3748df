/*
 * Provides a single-selection tree over a PropathContainer's live entry list, together with the
 * edit operations that change that list. Each add operation takes a path from a ProjectPdtUtil
 * chooser and inserts a new entry of kind dir, src, lib or proj. Remove and edit choose what to
 * change from the selected element's type: a top-level entry, or one of its build, exclusion,
 * environment or platform details. Every change ends in changed(), which refreshes the tree and
 * then notifies the container's listeners.
 */
package com.daltelin.pdt.project.properties;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.PropathBuildEntry;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.PropathEnvironmentEntry;
import com.daltelin.pdt.project.PropathExcludedEntry;
import com.daltelin.pdt.project.PropathPlatformEntry;
import com.daltelin.pdt.project.util.ProjectPdtUtil;

/**
 * The PROPATH tree of a {@link PropathContainer}, with the edit operations of the PROPATH and
 * source-folder pages; each change is told to the container's listeners.
 */
public class ProjectPropathTreeViewer extends TreeViewer
{
	private final PropathContainer container;

	/**
	 * May be null; only addSourceDirectory reads it.
	 */
	private final OEProject project;

	public ProjectPropathTreeViewer(Composite parent, PropathContainer container, OEProject project)
	{
		super(parent, SWT.SINGLE | SWT.BORDER | SWT.FULL_SELECTION);
		this.container = container;
		this.project = project;
	}

	/**
	 * The container's entries become the input once a content provider is set.
	 */
	@Override
	public void setContentProvider(IContentProvider provider)
	{
		super.setContentProvider(provider);
		setInput(container.getPropathEntries());
	}

	private List<PropathEntry> entries()
	{
		return container.getPropathEntries();
	}

	private Object selected()
	{
		return ((IStructuredSelection) getSelection()).getFirstElement();
	}

	/**
	 * The source is the container when the list or an entry's detail object was replaced, and the
	 * changed element when only that element was altered.
	 */
	private void changed(Object source)
	{
		refresh();
		container.notifyEntryChanged(new PropathEntryChangedEvent(source));
	}

	private void add(String kind, String path)
	{
		// A null path leaves the list unchanged and sends no notification.
		if (path == null) return;
		PropathEntry entry = new PropathEntry(kind);
		entry.setPath(path);
		// New entries always get environment "all" and platform "All" details.
		entry.setEnvironment(new PropathEnvironmentEntry("all")); //$NON-NLS-1$
		entry.setPlatformEntry(new PropathPlatformEntry("All")); //$NON-NLS-1$
		Object selection = selected();
		int index = selection instanceof PropathEntry ? entries().indexOf(selection) : -1;
		// The new entry goes right after the selected entry: with [A, B, C] and B selected, it is
		// inserted at index 2. With a detail row or nothing selected, it goes at the end.
		if (index >= 0) entries().add(index + 1, entry);
		else entries().add(entry);
		changed(container);
		// Selecting the new entry lets the editor compute its buttons from that entry.
		setSelection(new StructuredSelection(entry), true);
	}

	public void addDirectory()
	{
		add("dir", ProjectPdtUtil.openFolderDialog(getControl().getShell(), null, "Directory Selection", IResource.FOLDER)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void addSourceDirectory()
	{
		// When the project is known, the dialog starts at the project's workspace folder.
		String path = ProjectPdtUtil.openFolderDialog(getControl().getShell(), project == null ? null : project.getProject().getFullPath().toString(),
				"Source Folder Selection", IResource.FOLDER); //$NON-NLS-1$
		add("src", path); //$NON-NLS-1$
	}

	public void addExternalDir()
	{
		add("dir", ProjectPdtUtil.openDirectoryDialog(getControl().getShell(), null, "Directory Selection")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void addProcedureLibrary()
	{
		add("lib", ProjectPdtUtil.openResourceDialog(getControl().getShell(), null, "Library Selection", //$NON-NLS-1$ //$NON-NLS-2$
				"Select a procedure library", new String[] { "pl" }, IResource.FILE)); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void addExternalPL()
	{
		add("lib", ProjectPdtUtil.openFileDialog(getControl().getShell(), null, new String[] { "*.pl" })); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Adds another workspace project to the PROPATH.
	 */
	public void addContainer()
	{
		add("proj", ProjectPdtUtil.openProjectDialog(getControl().getShell(), null)); //$NON-NLS-1$
	}

	public void removeEntry()
	{
		Object selection = selected();
		if (selection instanceof PropathEntry && ((PropathEntry) selection).isModifiable())
		{
			entries().remove(selection);
			changed(container);
		}
		else if (selection instanceof PropathBuildEntry)
		{
			((PropathBuildEntry) selection).setPath(""); //$NON-NLS-1$
			changed(selection);
		}
		else if (selection instanceof PropathExcludedEntry)
		{
			for (PropathEntry entry : entries())
			{
				// Exclusions are matched by identity and replaced with an empty one on each entry
				// that owns the selected object.
				if (entry.getExcludedEntry() == selection) entry.setExcludedEntry(new PropathExcludedEntry("")); //$NON-NLS-1$
			}
			changed(container);
		}
	}

	/**
	 * Edits the selected entry's path, build destination or exclusions as text.
	 */
	public void editEntry()
	{
		Object selection = selected();
		if (selection == null) return;
		InputDialog dialog = new InputDialog(getControl().getShell(), "Edit PROPATH Entry", "Value:", //$NON-NLS-1$ //$NON-NLS-2$
				selection instanceof PropathEntry ? ((PropathEntry) selection).getPath() : selection.toString(), null);
		if (dialog.open() != Window.OK) return;
		String value = dialog.getValue().trim();
		if (selection instanceof PropathEntry) ((PropathEntry) selection).setPath(value);
		else if (selection instanceof PropathBuildEntry) ((PropathBuildEntry) selection).setPath(value);
		else if (selection instanceof PropathExcludedEntry)
		{
			for (PropathEntry entry : entries())
			{
				// The exclusion is replaced with a new object, so the owning entry is found by
				// identity before the replacement.
				if (entry.getExcludedEntry() == selection) entry.setExcludedEntry(new PropathExcludedEntry(value));
			}
			changed(container);
			return;
		}
		else if (selection instanceof PropathEnvironmentEntry || selection instanceof PropathPlatformEntry)
		{
			for (PropathEntry entry : entries())
			{
				// Only one of the two comparisons can match, because the selection is either an
				// environment or a platform detail.
				if (entry.getEnvironment() == selection) entry.setEnvironment(new PropathEnvironmentEntry(value));
				if (entry.getPlatformEntry() == selection) entry.setPlatformEntry(new PropathPlatformEntry(value));
			}
			changed(container);
			return;
		}
		// Path edits on entries and build destinations report the edited element itself.
		changed(selection);
	}

	private void move(int offset, boolean sourcesOnly)
	{
		Object selection = selected();
		if (!(selection instanceof PropathEntry)) return;
		List<PropathEntry> list = entries();
		int index = list.indexOf(selection);
		int target = index + offset;
		// When moving source folders only, non-src entries are skipped. With [src A, dir B, src C]
		// and C moving up, the target goes from 1 to 0.
		while (sourcesOnly && target >= 0 && target < list.size() && !"src".equals(list.get(target).getKind())) //$NON-NLS-1$
			target += offset;
		// Nothing moves if there is no target: at either end of the list, or when no further src
		// entry exists in that direction.
		if (index < 0 || target < 0 || target >= list.size()) return;
		// Removing first works in both directions: moving A down in [A, B, C] removes it to give
		// [B, C], then inserts it at 1 to give [B, A, C].
		list.remove(index);
		list.add(target, (PropathEntry) selection);
		changed(container);
		setSelection(new StructuredSelection(selection), true);
	}

	public void moveUp()
	{
		move(-1, false);
	}

	public void moveDown()
	{
		move(1, false);
	}

	/**
	 * Moves a source folder above the previous source folder.
	 */
	public void moveSourceUp()
	{
		move(-1, true);
	}

	public void moveSourceDown()
	{
		move(1, true);
	}

	/**
	 * The build destinations of the source entries.
	 */
	public List<PropathBuildEntry> getBuildEntry()
	{
		List<PropathBuildEntry> result = new ArrayList<PropathBuildEntry>();
		for (PropathEntry entry : entries())
		{
			// Entries without a build destination are skipped; the result keeps the list's order.
			if (entry.getBuildEntry() != null) result.add(entry.getBuildEntry());
		}
		return result;
	}
}
