/*
 * Lets a workbench menu action add selected files and folders to, or remove them from, the
 * exclusion lists kept on a project's PROPATH source entries, then saves the PROPATH and schedules
 * a full build. selectionChanged reads each selected resource's current exclusion state to pick
 * the label "Exclude from Build" or "Include in Build" and to enable or disable the action; run
 * later applies the chosen operation to the stored selection. Exclusions sit on the project's root
 * source entry when one exists and are copied down to the other source folders; otherwise they sit
 * on the source folder that contains the resource. Lists are paths joined by the ¦ character, with
 * folder paths ending in "/". The fields oeproject and container are shared working state:
 * excludeIncludeResource, setFileProperty and setFolderProperty set oeproject, getPropathContents
 * sets container, and the helpers read both, so they must be set for the same project first.
 */
package com.daltelin.pdt.text;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.IPropathEntryChangeListener;
import com.daltelin.pdt.project.IPropathEntryChangedEvent;
import com.daltelin.pdt.project.IPropathHandler;
import com.daltelin.pdt.project.IPropathStorage;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.PropathExcludedEntry;
import com.daltelin.pdt.project.builder.CleanBuildTargetTask;
import com.daltelin.pdt.project.builder.ResourceBuildTarget;
import com.daltelin.pdt.project.properties.PropathContainer;
import com.daltelin.pdt.project.properties.PropathEntryChangedEvent;
import com.daltelin.pdt.project.util.OEBuildUtil;
import com.daltelin.pdt.project.util.OEProjectUtil;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ExcludeIncludeAction extends Action implements IObjectActionDelegate {

    /**
     * Last selection handed to selectionChanged; run works on this value rather than fetching a
     * selection of its own.
     */
    private ISelection selection;

    /**
     * Set by PropathEntryChangeListener when the container reports an entry change; run saves the
     * PROPATH and schedules a build only while it is true.
     */
    private boolean propathChanged;

    /**
     * Shared PROPERTY_PAGE container, fetched again by every getPropathContents call; each
     * initializePropathEntries(this, ...) made there is released with removeReference(this).
     */
    private PropathContainer container;

    /**
     * One listener instance is reused for every registration made in excludeIncludeResource.
     */
    private IPropathEntryChangeListener propathEntryChangeListener = new PropathEntryChangeListener();

    /**
     * Project of the resource being handled, overwritten per resource; getRootEntry, isRootEntry
     * and the source-folder helpers read it to tell shared from non-shared runtimes and to build
     * paths.
     */
    private OEProject oeproject;

    public ExcludeIncludeAction() {
    }

    @Override
    public void setActivePart(IAction action, IWorkbenchPart targetPart) {
    }

    @Override
    public void run(IAction action) {
        // Only a structured selection is handled; any other kind leaves the action doing nothing.
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection) selection;
            // The container holds one project's PROPATH at a time, so the resources are changed,
            // saved and rebuilt project by project.
            Set<IProject> projects = new LinkedHashSet<IProject>();
            // Only files and folders count, here and in the loop below; other selected objects are
            // ignored, and the LinkedHashSet keeps each project once, in order of first
            // appearance.
            for (Object element : ssel.toList()) {
                if ((element instanceof IFile) || (element instanceof IFolder)) {
                    projects.add(((IResource) element).getProject());
                }
            }
            // A project enters the set only through one of its selected files or folders, so the
            // inner loop calls excludeIncludeResource at least once per project, which sets
            // container and oeproject before they are used below.
            for (IProject project : projects) {
                for (Iterator selectionIterator = ssel.iterator(); selectionIterator.hasNext();) {
                    Object element = selectionIterator.next();
                    if (((element instanceof IFile) || (element instanceof IFolder))
                            && project.equals(((IResource) element).getProject())) {
                        excludeIncludeResource(action, element);
                    }
                }
                if (propathChanged) {
                    try {
                        // oeproject is reassigned per resource, so the anonymous Job captures this
                        // project's value in a final local.
                        final OEProject buildProject = oeproject;
                        Job buildJob = new Job("Full Build Job") { //$NON-NLS-1$

                            @Override
                            protected IStatus run(IProgressMonitor monitor) {

                                try {
                                    // Runs a full build of the project inside the background job.
                                    buildProject.getProject().build(IncrementalProjectBuilder.FULL_BUILD, monitor);
                                } catch (CoreException e) {
                                    // On failure the error is logged and its status becomes the
                                    // job result.
                                    OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
                                    return e.getStatus();
                                }

                                return Status.OK_STATUS;
                            }
                        };

                        // The PROPATH is written before the job is scheduled, so the build sees
                        // the saved exclusions; if saving throws, scheduling is skipped and the
                        // error is only logged.
                        updateProjectPropath(new NullProgressMonitor());
                        buildJob.setUser(true);
                        buildJob.setPriority(Job.BUILD);
                        buildJob.schedule();
                    } catch (CoreException e) {
                        OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
                    }
                }
                // Releases the container reference taken in getPropathContents, once per project
                // whether or not anything changed.
                container.removeReference(this);
            }
        }
    }

    /**
     * Applies the action's operation to one selected file or folder: loads the project's source
     * entries into the shared container, registers the change listener, raises an entry-changed
     * event, then finds the root source entry and dispatches on the action text.
     */
    private void excludeIncludeResource(IAction action, Object element) {

        IResource selectedResource = (IResource) element;
        oeproject = (OEProject) OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(
                selectedResource.getProject());
        List<PropathEntry> propathEntry = getPropathContents(oeproject);

        container.addChangeListener(propathEntryChangeListener);
        // Raises an entry-changed event on the container; the listener just added reacts to such
        // events by setting propathChanged, which run checks afterwards.
        container.notifyEntryChanged(new PropathEntryChangedEvent(container));

        PropathEntry entry = getRootEntry(propathEntry);

        // Compared ignoring case, so the labels "Exclude from Build" and "Include in Build" set by
        // selectionChanged pick these branches; any other text does nothing.
        if (action.getText().equalsIgnoreCase("Exclude from build")) { //$NON-NLS-1$
            excludeResource(entry, propathEntry, selectedResource);
        } else if (action.getText().equalsIgnoreCase("Include in build")) { //$NON-NLS-1$
            includeResource(entry, propathEntry, selectedResource);
        }

    }

    /**
     * Removes a resource from the exclusion lists. Folders are matched with a trailing slash and
     * files by their plain full path, the same forms excludeResource stores.
     */
    private void includeResource(PropathEntry entry, List<PropathEntry> propathEntry, IResource selectedResource) {
        PropathExcludedEntry includedEntry = null;
        if (entry != null) {

            if (selectedResource instanceof IFolder) {
                entry.getExcludedEntry().removeEntries(selectedResource.getFullPath().toString() + "/"); //$NON-NLS-1$
            } else if (selectedResource instanceof IFile) {
                entry.getExcludedEntry().removeEntries(selectedResource.getFullPath().toString());
            }

            // Rebuilds the root's excluded entry from the remaining string, marks the root
            // modifiable, then re-derives every other source folder's list from it.
            includedEntry = new PropathExcludedEntry(entry.getExcludedEntry().getExcludedEntryString());
            entry.setExcludedEntry(includedEntry);
            entry.setModifiable(true);
            updateSourceFolders(propathEntry, entry);
        } else {
            // Without a root entry, the path is wrapped in a single-item PropathExcludedEntry and
            // removed from whichever source folder contains it.
            if (selectedResource instanceof IFolder) {
                includedEntry = new PropathExcludedEntry(selectedResource.getFullPath().toString() + "/"); //$NON-NLS-1$
            } else if (selectedResource instanceof IFile) {
                includedEntry = new PropathExcludedEntry(selectedResource.getFullPath().toString());
            }
            removeFrmSourceFolders(propathEntry, includedEntry);
        }
    }

    /**
     * Adds a resource to the exclusion lists. Example: root list "/proj/a.p" plus folder /proj/src
     * gives "/proj/a.p¦/proj/src/"; an empty root list gives just "/proj/src/".
     */
    private void excludeResource(PropathEntry entry, List<PropathEntry> propathEntry, IResource selectedResource) {

        StringBuffer oldBuffer = new StringBuffer();
        StringBuffer newbuffer = new StringBuffer();

        // The separator is added only after a non-empty existing list, so a list never starts with
        // ¦. Without a root entry newbuffer holds only the new path, which addExcludedEntry then
        // tests as a single path.
        if ((entry != null) && (entry.getExcludedEntry().getExcludedEntryString().length() != 0)) {
            oldBuffer.append(entry.getExcludedEntry().getExcludedEntryString());
            newbuffer.append(oldBuffer);
            // Appends the ¦ separator used by every split in this class.
            newbuffer.append(new String("¦".getBytes(StandardCharsets.UTF_8), StandardCharsets.UTF_8)); //$NON-NLS-1$
        }

        if (selectedResource instanceof IFolder) {
            newbuffer.append(selectedResource.getFullPath().toString() + "/"); //$NON-NLS-1$
        } else if (selectedResource instanceof IFile) {
            newbuffer.append(selectedResource.getFullPath().toString());
        }

        PropathExcludedEntry excludedEntry = new PropathExcludedEntry(newbuffer.toString());

        // With a root entry the new list replaces the root's and is copied down to the other
        // source folders; otherwise it goes only to source folders containing the resource, and
        // removeRCode runs only if at least one accepted it.
        if (entry != null) {
            entry.setExcludedEntry(excludedEntry);
            removeRCode(selectedResource);
            entry.setModifiable(true);
            updateSourceFolders(propathEntry, entry);
        } else if ((entry == null) && addToSourceFolders(propathEntry, excludedEntry)) {
            removeRCode(selectedResource);
        }
    }

    /**
     * Runs a CleanBuildTargetTask on a file, or on every file under a folder by recursing into
     * subfolders. Each failure is logged and the walk continues with the next member.
     */
    private void removeRCode(IResource resource) {
        IResource[] members = null;
        if (resource instanceof IFile) {
            ResourceBuildTarget buildTarget = new ResourceBuildTarget((IFile) resource);
            CleanBuildTargetTask cleanTask = new CleanBuildTargetTask(buildTarget);
            try {
                cleanTask.execute(new NullProgressMonitor());
            } catch (CoreException e) {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
            }
        } else if (resource instanceof IFolder) {
            try {
                members = ((IFolder) resource).members();
            } catch (CoreException e) {
                OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
            }
            // If members() failed, the folder is skipped after the error is logged.
            if (members == null) {
                return;
            }
            for (IResource member : members) {
                if (member instanceof IFile) {
                    ResourceBuildTarget buildTarget = new ResourceBuildTarget((IFile) member);
                    CleanBuildTargetTask cleanTask = new CleanBuildTargetTask(buildTarget);
                    try {
                        cleanTask.execute(new NullProgressMonitor());
                    } catch (CoreException e) {
                        OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
                    }
                } else if (member instanceof IFolder) {
                    removeRCode(member);
                }
            }

        }

    }

    /**
     * Offers the single-path exclusion to every src entry and returns true if any took it. Each
     * entry's folder is the project path plus the entry path without its first segment; e.g. entry
     * path @{ROOT}/src in project /proj gives /proj/src.
     */
    private boolean addToSourceFolders(List<PropathEntry> propathEntry, PropathExcludedEntry excludedEntry) {
        PropathEntry sourceEntry;
        String sourcePath;
        String relativePath;
        String projPath;
        boolean test = false;
        boolean flag = false;
        for (int i = 0; i < propathEntry.size(); i++) {
            if (propathEntry.get(i).getKind().equals("src")) { //$NON-NLS-1$
                sourceEntry = propathEntry.get(i);
                sourcePath = sourceEntry.getPath();
                relativePath = new Path(sourcePath).removeFirstSegments(1).toString();
                projPath = oeproject.getProject().getFullPath().toString();
                projPath = projPath.concat("/"); //$NON-NLS-1$
                projPath = projPath.concat(relativePath);
                test = addExcludedEntry(sourceEntry, projPath, excludedEntry.getExcludedEntryString());
                if (test) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    /**
     * Adds the path only when it lies under projPath: with /proj/src, "/proj/src/a.p" qualifies
     * but "/proj/srcx/a.p" and "/proj/src" itself do not. An existing list keeps its items, joined
     * to the new one with ¦.
     */
    private boolean addExcludedEntry(PropathEntry sourceEntry, String projPath, String excludedEntryList) {
        StringBuffer oldBuffer = new StringBuffer();
        StringBuffer newBuffer = new StringBuffer();
        boolean flag = false;

        if (excludedEntryList.startsWith(projPath + "/")) { //$NON-NLS-1$
            flag = true;
        }

        if (flag && (sourceEntry.getExcludedEntry().getExcludedEntryString().length() != 0)) {
            oldBuffer.append(sourceEntry.getExcludedEntry().getExcludedEntryString());
            newBuffer.append(oldBuffer);
            newBuffer.append("¦"); //$NON-NLS-1$
            newBuffer.append(excludedEntryList);
            sourceEntry.setExcludedEntry(new PropathExcludedEntry(newBuffer.toString()));
        } else if (flag && (sourceEntry.getExcludedEntry().getExcludedEntryString().length() == 0)) {
            sourceEntry.setExcludedEntry(new PropathExcludedEntry(excludedEntryList));
        }

        return flag;
    }

    /**
     * Removes the path from each non-root source folder that contains it. The root is the literal
     * @{ROOT} for a non-shared runtime and the project's OS path for a shared one; in a shared
     * runtime only entries under that OS path are considered.
     */
    private void removeFrmSourceFolders(List<PropathEntry> propathEntryList, PropathExcludedEntry excludedEntry) {
        PropathEntry sourceEntry;
        String sourcePath;
        String relativePath;
        String projPath;
        for (PropathEntry propathEntry : propathEntryList) {
            if (propathEntry.getKind().equals("src") //$NON-NLS-1$
                    && ((!oeproject.getRuntime().isShared() && !propathEntry.getPath().equals("@{ROOT}")) //$NON-NLS-1$
                            || (oeproject.getRuntime().isShared()
                                    && propathEntry.getPath().startsWith(oeproject.getProject().getFullPath().toOSString())
                                    && !propathEntry.getPath().equals(oeproject.getProject().getFullPath().toOSString())))) {
                sourceEntry = propathEntry;
                sourcePath = sourceEntry.getPath();
                relativePath = new Path(sourcePath).removeFirstSegments(1).toString();
                projPath = oeproject.getProject().getFullPath().toString();
                projPath = projPath.concat("/"); //$NON-NLS-1$
                projPath = projPath.concat(relativePath);
                removeExcludedEntry(sourceEntry, projPath, excludedEntry.getExcludedEntryString());
            }
        }

    }

    /**
     * Removal happens only for a path under projPath and a non-null, non-empty existing list.
     */
    private void removeExcludedEntry(PropathEntry sourceEntry, String projPath, String excludedEntry) {
        boolean flag = false;

        if (excludedEntry.startsWith(projPath + "/")) { //$NON-NLS-1$
            flag = true;
        }

        if (flag && (sourceEntry != null) && (sourceEntry.getExcludedEntry().getExcludedEntryString() != null)
                && (sourceEntry.getExcludedEntry().getExcludedEntryString().length() != 0)) {
            sourceEntry.getExcludedEntry().removeEntries(excludedEntry);
        }
    }

    /**
     * Overwrites each non-root source folder's list with the root items that lie under it,
     * replacing that folder's earlier exclusions. Example: root "/proj/src/a.p¦/proj/lib/b.p"
     * gives /proj/src the list "/proj/src/a.p", and a folder with no matching items gets an empty
     * list.
     */
    private void updateSourceFolders(List<PropathEntry> propathEntryList, PropathEntry entry) {
        PropathEntry sourceEntry;
        String sourcePath;
        String relativePath;
        String projPath;
        for (PropathEntry propathEntry : propathEntryList) {
            if (propathEntry.getKind().equals("src") && !isRootEntry(propathEntry)) { //$NON-NLS-1$
                sourceEntry = propathEntry;
                sourcePath = sourceEntry.getPath();
                relativePath = new Path(sourcePath).removeFirstSegments(1).toString();
                projPath = oeproject.getProject().getFullPath().toString();
                projPath = projPath.concat("/"); //$NON-NLS-1$
                projPath = projPath.concat(relativePath);
                sourceEntry.setExcludedEntry(new PropathExcludedEntry(this.filterExcludedEntries(projPath, entry.getExcludedEntry().getExcludedEntryString())));
            }
        }
    }

    /**
     * Same root test as getRootEntry, applied to one entry.
     */
    private boolean isRootEntry(PropathEntry entry) {
        if (!oeproject.getRuntime().isShared() && entry.getPath().equals("@{ROOT}")) { //$NON-NLS-1$
            return true;
        } else if (oeproject.getRuntime().isShared()
                && entry.getPath().equals(oeproject.getProject().getFullPath().toOSString())) {
            return true;
        }
        return false;
    }

    /**
     * Splits on ¦ (escaped for the regex), keeps the items that start with path plus "/", and
     * rejoins them; flag marks that a trailing separator must be trimmed. No match yields an empty
     * string.
     */
    private String filterExcludedEntries(String path, String rootExcludedEntry) {
        String[] excludedArray = rootExcludedEntry.split("\\¦"); //$NON-NLS-1$
        StringBuffer buffer = new StringBuffer();
        boolean flag = false;
        for (String excluded : excludedArray) {
            if (excluded.startsWith(path + "/")) { //$NON-NLS-1$
                buffer.append(excluded);
                buffer.append("¦"); //$NON-NLS-1$
                flag = true;
            }
        }

        if (flag) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }

    /**
     * Returns the src entry that is the project root, or null. The loop does not stop at a match,
     * so if several qualify the last one wins.
     */
    private PropathEntry getRootEntry(List<PropathEntry> propathEntry) {
        PropathEntry rootEntry = null;

        for (int i = 0; i < propathEntry.size(); i++) {
            if (propathEntry.get(i).getKind().equals("src")) { //$NON-NLS-1$
                if (!oeproject.getRuntime().isShared() && propathEntry.get(i).getPath().equals("@{ROOT}")) { //$NON-NLS-1$
                    rootEntry = propathEntry.get(i); // root entry
                } else if (oeproject.getRuntime().isShared()
                        && propathEntry.get(i).getPath().equals(oeproject.getProject().getFullPath().toOSString())) {
                    rootEntry = propathEntry.get(i); // root entry
                }
            }

        }
        return rootEntry;
    }

    /**
     * Stores the selection for run and sets the label and enabled state. Each eligible file or
     * folder adds one Boolean to shouldExclude or shouldInclude; ineligible ones add nothing, so a
     * list can reach the selection size only when every element was counted.
     */
    @Override
    public void selectionChanged(IAction action, ISelection selection) {
        this.selection = selection;
        int selectionCount = 0;
        List<Boolean> shouldExclude = new ArrayList<Boolean>();
        List<Boolean> shouldInclude = new ArrayList<Boolean>();
        if (selection instanceof IStructuredSelection) {
            IStructuredSelection ssel = (IStructuredSelection) selection;
            selectionCount = ssel.size();
            for (Iterator selectionIterator = ssel.iterator(); selectionIterator.hasNext();) {
                Object element = selectionIterator.next();
                if (element instanceof IFile) {
                    IFile selectedFile = (IFile) element;
                    setFileProperty(action, shouldExclude, shouldInclude, selectedFile);
                } else if (element instanceof IFolder) {
                    IFolder selectedFolder = (IFolder) element;
                    setFolderProperty(action, shouldExclude, shouldInclude, selectedFolder);
                }
            }
            // Exclude is offered only if every element landed in shouldExclude as TRUE; one FALSE
            // (an excluded ancestor or a wildcard match) disables it. Example: two plain source
            // files, neither listed, give [TRUE, TRUE], size 2, so "Exclude from Build" is
            // enabled.
            if (shouldExclude.size() == selectionCount) {
                if (shouldExclude.contains(Boolean.FALSE)) {
                    action.setEnabled(false);
                } else {
                    action.setText("Exclude from Build"); //$NON-NLS-1$
                    action.setEnabled(true);
                }
            } else if (shouldInclude.size() == selectionCount) {
                action.setText("Include in Build"); //$NON-NLS-1$
                action.setEnabled(true);
            } else {
                action.setEnabled(false);
                action.setText("Exclude from Build"); //$NON-NLS-1$
            }
        }
    }

    /**
     * Classifies a folder on the project's source tab by its code from getFolderProperty: 1 and 4
     * mean it can be excluded, 2 that it can be included, 3 and 5 that it is covered by another
     * exclusion and can be neither; 0 adds nothing.
     */
    private void setFolderProperty(IAction action, List<Boolean> shouldExclude, List<Boolean> shouldInclude,
            IFolder selectedFolder) {
        if (OEBuildUtil.isSourceTabEntry(selectedFolder, selectedFolder.getProject())) {
            oeproject = (OEProject) OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(
                    selectedFolder.getProject());

            List<PropathEntry> propathEntry = getPropathContents(oeproject);
            String[] excludedArray = getExcludedEntryArray(getRootEntry(propathEntry), propathEntry);
            int flag = getFolderProperty(selectedFolder, excludedArray);
            if (flag == 1) {
                shouldExclude.add(Boolean.TRUE);
            } else if (flag == 2) {
                shouldInclude.add(Boolean.TRUE);
            } else if (flag == 3) {
                shouldExclude.add(Boolean.FALSE);
            } else if (flag == 4) {
                shouldExclude.add(Boolean.TRUE);
            } else if (flag == 5) {
                shouldExclude.add(Boolean.FALSE);
            }
            // Releases the reference taken by getPropathContents.
            container.removeReference(this);
        } else {
            action.setEnabled(false);
        }
    }

    /**
     * Same classification as setFolderProperty, for files that must also be compilable; the codes
     * come from getFileProperty.
     */
    private void setFileProperty(IAction action, List<Boolean> shouldExclude, List<Boolean> shouldInclude,
            IFile selectedFile) {
        if (OEProjectUtil.isCompilable(selectedFile)
                && OEBuildUtil.isSourceTabEntry(selectedFile, selectedFile.getProject())) {
            oeproject = (OEProject) OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(
                    selectedFile.getProject());

            List<PropathEntry> propathEntryList = getPropathContents(oeproject);
            String[] excludedArray = getExcludedEntryArray(getRootEntry(propathEntryList), propathEntryList);
            int flag = getFileProperty(selectedFile, excludedArray);
            if (flag == 1) {
                shouldExclude.add(Boolean.TRUE);
            } else if (flag == 2) {
                shouldInclude.add(Boolean.TRUE);
            } else if (flag == 3) {
                shouldExclude.add(Boolean.FALSE);
            } else if (flag == 4) {
                shouldExclude.add(Boolean.TRUE);
            } else if (flag == 5) {
                shouldExclude.add(Boolean.FALSE);
            }
            container.removeReference(this);
        } else {
            action.setEnabled(false);
        }
    }

    /**
     * Splits the root entry's list or, without a root, the joined lists of all source entries. An
     * empty list splits into one empty string, which the property methods read as code 1.
     */
    private String[] getExcludedEntryArray(PropathEntry entry, List<PropathEntry> propathEntry) {
        String excludedEntry;
        String[] excludedArray;
        if (entry != null) {
            excludedEntry = entry.getExcludedEntry().getExcludedEntryString();
            excludedArray = excludedEntry.split("\\¦"); //$NON-NLS-1$
        } else {
            String sourceExcluded = getSourceExcludedList(propathEntry);
            excludedArray = sourceExcluded.split("\\¦"); //$NON-NLS-1$
        }
        return excludedArray;
    }

    /**
     * Returns 5 for a wildcard match, 1 for an empty list, 3 if the folder path plus "/" starts
     * with an item, 2 if an item equals it, 4 otherwise and 0 for an empty array. Equality is
     * tested before the prefix test, and a later 3 still replaces an earlier 2 because it breaks
     * out. Example: with "/proj/src/" listed, folder /proj/src/sub gives "/proj/src/sub/", which
     * starts with it, so 3.
     */
    private int getFolderProperty(IFolder selectedFolder, String[] excludedArray) {
        int flag = 0;

        if (isPatternEntry(selectedFolder, excludedArray)) {
            flag = 5;
            return flag;
        }

        for (int i = 0; i < excludedArray.length; i++) {
            if ((excludedArray[i].length() == 0) && (excludedArray.length == 1)) {
                flag = 1;
                break;
            } else if (excludedArray[i].equals(selectedFolder.getFullPath().toString() + "/")) { //$NON-NLS-1$
                flag = 2;
            } else if (((selectedFolder.getFullPath().toString() + "/").startsWith(excludedArray[i]))) { //$NON-NLS-1$
                flag = 3;
                break;
            } else if (flag != 2) {
                flag = 4;
            }
        }
        return flag;
    }

    /**
     * Same codes as getFolderProperty, using the file's full path without a trailing slash; e.g.
     * with "/proj/src/" listed, /proj/src/a.p starts with it and gets 3.
     */
    private int getFileProperty(IFile selectedFile, String[] excludedArray) {
        int flag = 0;

        if (isPatternEntry(selectedFile, excludedArray)) {
            flag = 5;
            return flag;
        }

        for (int i = 0; i < excludedArray.length; i++) {
            if ((excludedArray[i].length() == 0) && (excludedArray.length == 1)) {
                flag = 1;
                break;
            } else if (excludedArray[i].equals(selectedFile.getFullPath().toString())) {
                flag = 2;
            } else if (selectedFile.getFullPath().toString().startsWith(excludedArray[i])) {
                flag = 3;
                break;
            } else if (flag != 2) {
                flag = 4;
            }
        }

        return flag;
    }

    private boolean isPatternEntry(IResource selectedResource, String[] excludedArray) {

        for (String excludedEntry : excludedArray) {

            if (excludedEntry.contains("*") || excludedEntry.contains("?")) { //$NON-NLS-1$ //$NON-NLS-2$
                excludedEntry = excludedEntry.replaceAll("\\\\", "\\\\\\\\"); //$NON-NLS-1$ //$NON-NLS-2$

                if (excludedEntry.contains("*")) { //$NON-NLS-1$
                    excludedEntry = excludedEntry.replaceAll("\\*", ".*"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                if (excludedEntry.contains("?")) { //$NON-NLS-1$
                    excludedEntry = excludedEntry.replaceAll("\\?", ".?"); //$NON-NLS-1$ //$NON-NLS-2$
                }

                Pattern pattern = Pattern.compile(excludedEntry);
                Matcher matcher = pattern.matcher(selectedResource.getFullPath().toString());

                if (matcher.find()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Joins the non-empty lists of all src entries with ¦ and trims the final separator; returns
     * an empty string when none has exclusions.
     */
    private String getSourceExcludedList(List<PropathEntry> propathEntry) {
        StringBuffer buffer = new StringBuffer();

        PropathEntry sourceEntry;
        for (int i = 0; i < propathEntry.size(); i++) {
            if (propathEntry.get(i).getKind().equals("src")) { //$NON-NLS-1$
                sourceEntry = propathEntry.get(i);
                if (sourceEntry.getExcludedEntry().getExcludedEntryString().length() != 0) {
                    buffer.append(sourceEntry.getExcludedEntry().getExcludedEntryString());
                    buffer.append("¦"); //$NON-NLS-1$
                }
            }
        }
        if (buffer.length() != 0) {
            buffer.deleteCharAt(buffer.length() - 1);
        }
        return buffer.toString();
    }

    /**
     * Points the shared container at the project's PROPATH handler, loads its entries with this
     * action as owner, and returns only src entries; for a shared runtime only those whose path
     * starts with the project's OS path. Callers later release it with
     * container.removeReference(this).
     */
    private List<PropathEntry> getPropathContents(OEProject oeProject) {

        container = PropathContainer.getInstance(PropathContainer.Type.PROPERTY_PAGE);
        IPropathHandler propathHandler = oeProject.getPropathHandler();

        if (propathHandler instanceof IPropathStorage) {
            container.setStorage((IPropathStorage) propathHandler);
        }

        container.initializePropathEntries(this, propathHandler.getPropathEntries());

        List<PropathEntry> tempEntries = container.getPropathEntries();

        List<PropathEntry> entries = new ArrayList<PropathEntry>();

        if (oeProject.getRuntime().isShared()) {
            for (PropathEntry entry : tempEntries) {
                if (entry.getKind().equalsIgnoreCase("src") && entry.getPath().startsWith( //$NON-NLS-1$
                        oeProject.getProject().getFullPath().toOSString())) {
                    entries.add(entry);
                }

            }
            return entries;
        }

        for (PropathEntry entry : tempEntries) {
            if (entry.getKind().equalsIgnoreCase("src")) { //$NON-NLS-1$
                entries.add(entry);
            }
        }
        return entries;
    }

    /**
     * Records that the container reported a change, for run to act on.
     */
    private class PropathEntryChangeListener implements IPropathEntryChangeListener {

        @Override
        public void entryChanged(IPropathEntryChangedEvent event) {
            propathChanged = true;
        }
    }

    /**
     * Writes the container's entries through the runtime's PROPATH handler when the runtime is
     * both connected and shared, otherwise through the project's own handler, then saves the file;
     * exceptions pass to run, which logs them.
     */
    private void updateProjectPropath(IProgressMonitor monitor) throws CoreException {
        PropathEntry[] newEntries = container.getPropathEntryArray();

        if (oeproject.getRuntime().isConnected() && oeproject.getRuntime().isShared()) {
            oeproject.getPropathHandler().setPropathEntries(newEntries);
            oeproject.getPropathHandler().savePropathFile(monitor);
        } else {
            oeproject.getOEProjectPropathHandler().setPropathEntries(newEntries);
            oeproject.getOEProjectPropathHandler().savePropathFile(monitor);
        }
    }

}
