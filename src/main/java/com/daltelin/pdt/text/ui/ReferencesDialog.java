/*
 * Resizable dialog that shows, for one workspace file, its project-relative path and source date,
 * then a sorted list of related files. For an include file, the list holds the files the include
 * tracker reports as referencing it. For any other file, it holds the include files recorded in
 * the debug block of its compiled rcode, and the rcode name and date are shown too. createContents
 * builds the labels and list before populateReferenceList fills them, so that order must hold. The
 * Open button passes the single selected entry to IncludeReferenceOpener, and the dialog stays
 * open.
 */
package com.daltelin.pdt.text.ui;

import com.daltelin.core.reflect.DebugBlock;
import com.daltelin.core.reflect.RCodeObject;
import com.daltelin.core.reflect.RCodeReadException;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.ConfigurationVariablesUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.OEPropertyStore;
import com.daltelin.pdt.project.builder.BuildState;
import com.daltelin.pdt.project.builder.OEBuilder;
import com.daltelin.pdt.project.util.OEProjectUtil;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Date;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;

public class ReferencesDialog extends Dialog {

	IResource resource;
	List list;
	Label source;
	Label sourceDate;
	Label rName;
	Label rcodeDate;
	/**
	 * Only openResource reads this flag; when true, the real path is prefixed with the project
	 * location.
	 */
	boolean isIncludeList = false;

	public ReferencesDialog(Shell parentShell, IResource resource) {
		super(parentShell);
		this.resource = resource;
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	@Override
	protected Control createContents(Composite parent) {
		parent.getShell().setText("References"); //$NON-NLS-1$
		
		Composite comp = new Composite(parent, SWT.NONE);
		comp.setLayout(new GridLayout(2, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		comp.setLayoutData(gd);
		
		Label slabel = new Label(comp, SWT.NONE);
		slabel.setText("Resource"); //$NON-NLS-1$
        source = new Label(comp, SWT.NONE);
        
        // Source file date
		Label sdateLabel = new Label(comp, SWT.NONE);
		sdateLabel.setText("Source Date"); //$NON-NLS-1$
		sourceDate = new Label(comp, SWT.NONE);
        
		Label div = new Label(comp, SWT.HORIZONTAL | SWT.SEPARATOR);
		GridData divData = new GridData(GridData.FILL_HORIZONTAL);
		divData.horizontalSpan = 2;
		div.setLayoutData(divData);

		Label rlabel = new Label(comp, SWT.NONE);
		rlabel.setText("RCode"); //$NON-NLS-1$
        rName = new Label(comp, SWT.NONE);
        
		Label rdateLabel = new Label(comp, SWT.NONE);
		rdateLabel.setText("Rcode Date"); //$NON-NLS-1$
        rcodeDate = new Label(comp, SWT.NONE);
        
		div = new Label(comp, SWT.HORIZONTAL | SWT.SEPARATOR);
		div.setLayoutData(divData);
		
		// The group is added to the parent, not to the two-column grid, so the list sits below the
		// labels; super.createContents then adds the button bar.
		createReferencesList(parent);
		populateReferenceList();
		return super.createContents(parent);
	}

	protected void createReferencesList(Composite parent) {
		Group comp = new Group(parent, SWT.NONE);
		comp.setText("References"); //$NON-NLS-1$
		comp.setLayout(new GridLayout(1, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		comp.setLayoutData(gd);
		
		list = new List(comp, SWT.V_SCROLL | SWT.BORDER | SWT.SINGLE);
		GridData listdata = new GridData(GridData.FILL_BOTH);
		listdata.heightHint = 160;
		listdata.widthHint = 300;
		list.setLayoutData(listdata);
	}
	
	protected void openResource(){
		// Runs only with exactly one entry selected; with none selected, pressing Open does
		// nothing.
		if (list.getSelectionCount()==1){
			String name = list.getSelection()[0];
			IProject project = resource.getProject();
			// Turns the displayed list entry back into a real path before searching for it on the
			// project propath.
			String path = OEProject.getOEProject(project).getRealPath(name);
			if (isIncludeList){
				path = resource.getProject().getLocation().toOSString() + File.separatorChar + path;
			}
			
			IPath filePath = new Path(path);
			IncludeReferenceOpener.asyncOpenIncludeReference(OEProject.getOEProject(project).getPropath(), filePath, project);
		}
	}
	
	protected void setDefaultResource(){
		if (list.getSelectionCount()==1){
			// The selected entry is joined to the project location, turned into a resource, and
			// stored as the DEFAULT_SOURCE property in project-relative form.
			String name = resource.getProject().getLocation().toOSString()+ File.separatorChar + list.getSelection()[0];
			OEProject oeproject = OEProject.getOEProject(resource);
			IResource target = oeproject.file2resource(name);
			try {
				resource.setPersistentProperty(OEBuilder.DEFAULT_SOURCE, target.getProjectRelativePath().toString());
			} catch (CoreException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
			}
		}
	}

	public int open() {
		int ret = super.open();
		return ret;
	}

	protected void populateReferenceList() {
		IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(resource);

		// Stays null when no references are found, which leaves the rcode labels and the list
		// empty.
		Object[] files = null;
		if (OEProjectUtil.isInclude(resource)){
			IResource[] affectedFiles = OEProjectPlugin.getDefault().getIncludeTracker().getReferences(resource);
			if (affectedFiles.length>0){
				files = new String[affectedFiles.length];
				for (int i=0; i<affectedFiles.length; i++){
					files[i] = affectedFiles[i].getLocation().toOSString();
				}
			}
		} else {
			String rfilename = OEProjectUtil.resource2rcode(resource);
			String[] includeFiles = new String[0]; 
			if (rfilename!=null){
				IPath rpath = new Path(rfilename);
				File rfile = rpath.toFile();
				if (rfile.exists()){
					RCodeObject robject = null;
					try {
						robject = new RCodeObject(rfile);
						// A missing debug block, an unreadable file or a read error all leave
						// includeFiles empty; read errors are also logged.
						DebugBlock debug = robject.getDebug(false);
						if (debug != null) {
							includeFiles = debug.getRelativeIncludeFiles();
						}
					} catch (IOException e) {
						OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
					} catch (RCodeReadException e) {
						OECommonServicesPlugin.log(e, "com.daltelin.pdt.text"); //$NON-NLS-1$
					} finally {
						// The rcode object is disposed whether reading succeeded or not.
						if (robject != null) {
							robject.dispose();
						}
					}
				}
			}
			// the first entry is the compiled source itself
			if (includeFiles.length>0){
				// Example: entries [a.p, inc/x.i, inc/y.i] give two files, x.i and y.i, each
				// resolved through the propath; a name not found there is kept as written. A
				// single entry gives an empty array, not null, so the rcode labels are still
				// filled.
				files = new String[includeFiles.length-1];
				for (int i=1; i<includeFiles.length; i++){
					IPath filePath = oeproject.getPropath().search(includeFiles[i], false);
					files[i-1] = filePath != null ? filePath.toOSString() : includeFiles[i];
				}
			}
		}
		source.setText(resource.getProjectRelativePath().toOSString());
		BuildState buildState = new BuildState(oeproject);
		// The cast requires the resource to be a file; a folder would throw ClassCastException.
		Date sDate = new Date(buildState.getMostRecentSourceDate((IFile)resource));
		sourceDate.setText(sDate.toString());
		if (files!=null){
			if (!OEProjectUtil.isInclude(resource)){
				String rcode = OEProjectUtil.resource2rcode(resource);
				if (rcode!=null){
					rName.setText(rcode);
					rcodeDate.setText(new Date(buildState.getFileDate(rcode)).toString());
				}
			}
			for (int i=0; i<files.length; i++){
				// Each entry is turned into its virtual path, then configuration variables in it
				// are resolved, before sorting, so the list order follows the displayed text.
				files[i] = ((OEProject)oeproject).getVirtualPath(files[i].toString().trim());		
				files[i] = ConfigurationVariablesUtil.getResolvedPath(OEPropertyStore.getOEPropertyStore(oeproject.getProject()), files[i].toString());
			}
			Arrays.sort(files);
			int defaultPosition = -1;
			for (int i=0; i<files.length; i++){
				String file = files[i].toString();
				// Entries that end up empty after conversion are not added to the list.
				if (!"".equals(file)){
					list.add(file);
				}
			}
			if (defaultPosition >=0){
				list.setSelection(defaultPosition);
			}
		}
	}

	protected void buttonPressed(int buttonId) {
		switch (buttonId) {
		case 3: // Open button
			openResource();
			break;
		}
		// Dialog.buttonPressed acts only on OK and Cancel, so after Open the dialog stays open; OK
		// closes it.
		super.buttonPressed(buttonId);
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// Id 3 is the custom Open button handled in buttonPressed.
		createButton(parent, 3, "Open", true);
		createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
	}

}
