/*
 * Lets a project's user turn generation of .w files on or off and pick the folder that generated
 * ABL goes into, keeping both as project properties. initFields loads the two values into a check
 * box and a path editor. A modify listener checks on each edit that the folder exists, and a
 * selection listener enables or disables the path to match the check box. performOk writes both
 * values back and, if the folder differs from the one loaded, deletes derived files under the old
 * folder. The field location holds the loaded folder between initFields and performOk.
 */
package com.daltelin.pdt.text.properties;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.ConfigurationVariablesUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.IProjectPropertyModifier;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.OEPropertyStore;
import com.daltelin.pdt.project.module.OEModuleUtil;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.util.OEProjectUtil;
import com.daltelin.pdt.project.util.ProjectPdtUtil;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PropertyPage;

public class OESpeedScriptPage extends PropertyPage implements IWorkbenchPropertyPage, IProjectPropertyModifier
{
	/**
	 * Path editor for the generated-ABL folder; its enabled state always follows the check box.
	 */
	private OEPathEditor2 txtBrokerURL;

	private Button enableWfileGeneration;

	/**
	 * Result of the last folder check made by the modify listener; the check-box listener reuses
	 * it so that ticking the box again restores the error state without checking again.
	 */
	private boolean isValid;

	private final String SPEEDSCRIPT_GEN = "SpeedScriptGen";

	/**
	 * Folder value as last loaded by initFields; performOk compares the editor's value against it
	 * to decide whether to save and clean up.
	 */
	String location = "";

	public OESpeedScriptPage()
	{}

	public void initFields()
	{

		location = OEProperties.getProperty(getProject(), "generated_abl_location");
		// A missing property becomes "", so the equals call in performOk never runs on null.
		location = (location == null ? "" : location);
		txtBrokerURL.setFieldData(location);

		boolean sel = OEProperties.isTrue(getProject(), "generate_w_file");
		enableWfileGeneration.setSelection(sel);

		txtBrokerURL.setEnabled(sel);
	}

	@Override
	public Control createContents(Composite composite)
	{
		PlatformUI.getWorkbench().getHelpSystem().setHelp(composite, "com.daltelin.pdt.text.OESpeedScriptPage");

		Composite destComp = new Composite(composite, SWT.NONE);
		destComp.setLayout(new GridLayout(1, false));
		destComp.setLayoutData(new GridData(GridData.FILL_BOTH));

		enableWfileGeneration = new Button(destComp, SWT.CHECK);
		enableWfileGeneration.setText(Messages.getString("SpeedScript.Generated.WFile"));

		txtBrokerURL = new OEPathEditor2(SWT.CHECK, "", Messages.getString("SpeedScript.Generated.ABL"), destComp);
		txtBrokerURL.setPropertyStore(OEPropertyStore.getOEPropertyStore(getProject().getProject()));
		txtBrokerURL.getTextControl().addModifyListener(new ModifyListener()
		{
			@Override
			public void modifyText(ModifyEvent e)
			{
				String file = "";
				try
				{
					// The text is resolved first through configuration variables and then from a
					// platform:/resource URI to a file system path; if the second step throws,
					// file keeps the first step's result and the failure is logged.
					file = ConfigurationVariablesUtil.getResolvedPath(
							OEPropertyStore.getOEPropertyStore(getProject()),
							txtBrokerURL.getStringValue().trim());
					file = ProjectPdtUtil.resolvePlatformResourceURI(file);
				}
				catch (IOException ioe)
				{
					OECommonServicesPlugin.log(ioe, "com.daltelin.pdt.text",
							Messages.getString("SpeedScript.Virtualfolder.error"), 20040);

				}
				File folder = new File(file);
				// Blank text is accepted as "no folder"; anything else must name an existing
				// directory, so a path to a regular file or a missing folder makes the page
				// invalid.
				isValid = folder.isDirectory() || "".equals(txtBrokerURL.getStringValue().trim());
				if (!isValid)
				{
					setErrorMessage(Messages.getString("SpeedScript.Virtualfolder.error"));
				}
				else
				{
					setErrorMessage(null);
				}
				// setValid(false) keeps the user from pressing OK until the folder is valid.
				setValid(isValid);
				updateApplyButton();

			}
		});
		// The text cannot be typed into, so its value changes only through calls such as
		// setFieldData.
		txtBrokerURL.getTextControl().setEditable(false);

		enableWfileGeneration.addSelectionListener(new SelectionListener()
		{

			@Override
			public void widgetSelected(SelectionEvent e)
			{
				txtBrokerURL.setEnabled(enableWfileGeneration.getSelection());
				// Unticking clears any error and makes the page valid whatever the folder holds;
				// ticking again brings back the state stored in isValid.
				if (!enableWfileGeneration.getSelection())
				{
					setValid(true);
					setErrorMessage(null);
				}
				else
				{
					if (!isValid)
					{
						setErrorMessage(Messages.getString("SpeedScript.Virtualfolder.error"));
					}
					else
					{
						setErrorMessage(null);
					}
					setValid(isValid);
				}

			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});

		// Runs after both widgets exist, since initFields writes to each of them.
		initFields();
		return composite;
	}

	@Override
	protected void performDefaults()
	{

		if (OEModuleUtil.isWebspeedProject(getProject()))
		{
			// Set SpeedScriptGen folder in default location
			String path = "";
			// For a WebSpeed project the default is the project's SpeedScriptGen folder, written
			// as a platform:/resource URI, when that folder exists; otherwise the path is left blank.
			if (getProject().getFolder(SPEEDSCRIPT_GEN).exists())
			{
				// Example: for a project whose full path is /Web this gives
				// platform:/resource/Web/SpeedScriptGen.
				path = "platform:/resource" + getProject().getFullPath() + "/" + SPEEDSCRIPT_GEN;
			}

			txtBrokerURL.setFieldData(path);
		}
		else
		{
			txtBrokerURL.setFieldData("");
		}

		// Restoring defaults always ticks the box, which enables the path editor.
		enableWfileGeneration.setSelection(true);
		txtBrokerURL.setEnabled(enableWfileGeneration.getSelection());

		super.performDefaults();

	}

	@Override
	public boolean performOk()
	{
		// The comparison is on the raw editor value, so adding only a trailing space counts as a
		// change.
		boolean locationChanged = !location.equals(txtBrokerURL.getStringValue());
		if (locationChanged)
		{
			OEProperties.setProperty(getProject(), "generated_abl_location", txtBrokerURL.getStringValue());
		}

		// The flag is written on every OK, as "true" or "false".
		OEProperties.setProperty(getProject(), "generate_w_file", String.valueOf(enableWfileGeneration.getSelection()));

		// Derived files under the previously loaded location are removed only when the location
		// has changed.
		if (locationChanged)
		{
			cleanOldLocation(location);
		}

		return true;
	}

	/**
	 * Walks the old folder recursively and deletes files that exist in the workspace and are
	 * marked derived. A folder that exists on disk but maps to no workspace container is left
	 * alone. Subfolders are handled by recursion, which passes their file system path. An
	 * IOException from resolving ends the walk without a message, while a CoreException on a
	 * single file is logged and the loop goes on.
	 */
	private void cleanOldLocation(String location)
	{
		try
		{
			location = ProjectPdtUtil.resolvePlatformResourceURI(location);
			File oldFolder = new File(location);

			if (oldFolder != null && oldFolder.exists())
			{
				IContainer findContainetForLocation = OEProjectUtil.findContainetForLocation(new Path(location));
				if (findContainetForLocation == null)
				{
					return;
				}
			}

			if (oldFolder.isDirectory())
			{
				File[] files = oldFolder.listFiles();

				if (null == files || files.length <= 0)
				{
					return;
				}

				for (File file : files)
				{
					if (!file.isDirectory())
					{
						// Each file is mapped back to its workspace resource by path; a missing
						// resource, one that doesn't exist, or one that isn't derived is skipped.
						IFile resource = (IFile)OEProjectUtil.getResource(file.getPath());

						if (null == resource || !resource.exists() || !resource.isDerived())
						{
							continue;
						}

						try
						{
							// Force is true, so the delete goes ahead even if the workspace is out
							// of sync with the file system.
							resource.delete(true, null);
							resource.refreshLocal(IResource.DEPTH_INFINITE, new NullProgressMonitor());
						}
						catch (CoreException e)
						{
							OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
						}
					}
					else
					{
						cleanOldLocation(file.getPath());
					}
				}
			}
		}
		catch (IOException e)
		{
			return;
		}
	}

	private IProject getProject()
	{
		// The page's element is adapted to the IProject whose properties it reads and writes.
		return getElement().getAdapter(IProject.class);
	}

	@Override
	public void refreshValues()
	{
		initFields();
	}

	@Override
	public void storeValues()
	{
		// Lets the project configuration save through the same path as OK; the boolean result is
		// dropped.
		performOk();
	}

	@Override
	public void dispose()
	{
		// Unregisters this page from the project configuration, skipped when the project is not an
		// OpenEdge project.
		IOpenEdgeProject oeproject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(getProject());
		if (oeproject != null)
		{
			// remove reference to this page
			oeproject.getConfiguration().removePropertyModifier(this);
		}
		super.dispose();
	}

}
