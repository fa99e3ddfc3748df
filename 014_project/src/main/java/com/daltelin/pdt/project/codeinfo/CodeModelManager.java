package com.daltelin.pdt.project.codeinfo;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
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
 * model reports that it is building.
 */
public class CodeModelManager
{
	private final Map<String, CodeModel> models = new HashMap<String, CodeModel>();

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
			String name = file.getName().toLowerCase();
			if (file.isDirectory())
			{
				if (!name.startsWith(".")) read(model, file, monitor); //$NON-NLS-1$
			}
			else if (name.endsWith(".cls") || name.endsWith(".p") || name.endsWith(".w")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				ICompilationUnit cu = ASTManager.getASTManager().createAST(file, new PropathASTContext(null), monitor, 0);
				if (cu == null) continue;
				if (name.endsWith(".cls")) model.createType(cu, new Path(file.getAbsolutePath())); //$NON-NLS-1$
				else model.createProcedure(cu, new Path(file.getAbsolutePath()));
			}
		}
	}
}
