package com.daltelin.pdt.project.codeinfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

/**
 * Keeps the code models by context name. A model is made on first request and its context's
 * sources (classes, procedures and windows) are then read into it by a background job, while the
 * model reports that it is building. A workspace project's source that is saved, made or copied
 * later is read into its model again.
 */
public class CodeModelManager implements IResourceChangeListener
{
	private final Map<String, CodeModel> models = new HashMap<String, CodeModel>();

	public CodeModelManager()
	{
		// the language server's models have no workspace
		if (ResourcesPlugin.getPlugin() != null)
			ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
	}

	public void resourceChanged(IResourceChangeEvent event)
	{
		try
		{
			event.getDelta().accept(delta -> {
				IResource resource = delta.getResource();
				CodeModel model;
				synchronized (models)
				{
					model = resource.getProject() == null ? null : models.get(resource.getProject().getName());
				}
				if (model != null && resource.getType() == IResource.FILE && delta.getKind() != IResourceDelta.REMOVED
						&& resource.getLocation() != null)
					readFile(model, resource.getLocation().toFile(), new NullProgressMonitor());
				return model != null || resource.getType() == IResource.ROOT;
			});
		}
		catch (CoreException e)
		{
			// the visitor throws none
		}
	}

	public ICodeModel getCodeModel(ICodeModelContext context)
	{
		CodeModel model;
		synchronized (models)
		{
			model = models.get(context.getName());
			if (model != null) return model;
			model = new CodeModel(context);
			models.put(context.getName(), model);
		}
		build(model, context.getProjectPath().toFile());
		return model;
	}

	/**
	 * @return the libraries of the context's code model
	 */
	public ILibraryInfo[] getLibraries(ICodeModelContext context)
	{
		return getCodeModel(context).getLibraries();
	}

	private void build(final CodeModel model, final File folder)
	{
		model.setModelBuilding(true);
		Job job = new Job("Building the code model of " + folder) //$NON-NLS-1$
		{
			@Override
			protected IStatus run(IProgressMonitor monitor)
			{
				try
				{
					read(model, folder, monitor);
				}
				finally
				{
					model.setModelBuilding(false);
				}
				return monitor.isCanceled() ? Status.CANCEL_STATUS : Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Reads the sources below the folder, leaving out hidden folders.
	 */
	private void read(CodeModel model, File folder, IProgressMonitor monitor)
	{
		File[] files = folder.listFiles();
		if (files == null) return;
		for (File file : files)
		{
			if (monitor.isCanceled()) return;
			if (file.isDirectory())
			{
				if (!file.getName().startsWith(".")) read(model, file, monitor); //$NON-NLS-1$
			}
			else readFile(model, file, monitor);
		}
	}

	/**
	 * Reads a class, procedure or window into the model; other files are left out.
	 */
	private void readFile(CodeModel model, File file, IProgressMonitor monitor)
	{
		String name = file.getName().toLowerCase();
		if (name.endsWith(".cls") || name.endsWith(".p") || name.endsWith(".w")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			ICompilationUnit cu = ASTManager.getASTManager().createAST(file, new PropathASTContext(null), monitor, 0);
			if (cu == null) return;
			if (name.endsWith(".cls")) model.createType(cu, new Path(file.getAbsolutePath())); //$NON-NLS-1$
			else model.createProcedure(cu, new Path(file.getAbsolutePath()));
		}
	}
}
