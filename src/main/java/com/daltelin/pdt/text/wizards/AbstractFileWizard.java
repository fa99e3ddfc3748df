/*
 * Creates a new workspace file from an OpenEdge template and opens it in an editor. doFinish
 * checks the container and file name held in the subclass's FileContainerData, then asks
 * getTemplateStream for the contents. That stream is built by generateCode, passed through tab
 * handling and the project formatter, and written into the new file. Subclasses supply the
 * template ID, the container data and the template arguments. getProject and formatCode both
 * resolve the container again from its name, so the container data must be filled in before
 * finishing.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.template.ITemplateArgs;
import com.daltelin.pdt.core.template.ITemplateGenerator;
import com.daltelin.pdt.core.template.OETemplateFactory;
import com.daltelin.pdt.core.template.TemplateArgsImpl;
import com.daltelin.pdt.core.template.TemplateGenerationException;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.text.editor.ProjectASTContext;
import com.daltelin.pdt.text.refactor.WizardCodeFormatter;
import com.daltelin.pdt.text.template.OETemplateUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.INewWizard;

/**
 * A wizard that creates a new file.
 */
public abstract class AbstractFileWizard extends WizardContainer implements INewWizard
{
	/**
	 * @see WizardContainer#doFinish(IProgressMonitor)
	 */
	@Override
    protected void doFinish(IProgressMonitor monitor) throws InvocationTargetException,
			InterruptedException
	{
		// The page has already stored the container name and the validated file name in this
		// shared object; this method only reads them.
		FileContainerData data = getContainerData();

		String containerName = data.getContainerName();
		// The name may get an extension added here, so the emptiness and existence checks below
		// apply to the final name.
		String fileName = getFileNameWithExtension();

		if ((containerName == null) || (containerName.length() == 0))
		{
			// Each bad input is wrapped in InvocationTargetException, which is the only checked
			// failure besides InterruptedException that the doFinish signature allows.
			throw new InvocationTargetException(new IllegalArgumentException("Container name was not provided."));
		}
		if ((fileName == null) || (fileName.length() == 0))
		{
			throw new InvocationTargetException(new IllegalArgumentException("File name was not provided."));
		}
		IContainer container = getContainerHandle(data.getContainerName());
		if ((container == null) || !container.exists())
		{
			throw new InvocationTargetException(new IllegalArgumentException(containerName + " does not exist."));
		}

		// Builds a handle only; nothing exists on disk until create runs.
		IFile file = container.getFile(new Path(fileName));
		if (file.exists())
		{
			// Refuses to overwrite, so an existing file is never replaced by the template.
			throw new InvocationTargetException(null, fileName + " already exists.");
		}

		InputStream fileContents = null;
		try
		{
			// Generating and formatting happen here, before the file is created, so a template
			// failure leaves no empty file behind.
			fileContents = getTemplateStream(monitor);
			if (file.exists())
			{
				file.setContents(fileContents, true, true, null);
			}
			else
			{
				// The force flag true lets the file be created even if the workspace is out of
				// sync with the file system.
				file.create(fileContents, true, null);
			}
		}
		catch (CoreException e)
		{
			throw new InvocationTargetException(e);
		}
		catch (TemplateGenerationException e)
		{
			throw new InvocationTargetException(e);
		}
		finally
		{
			// Closes the byte stream whether creation succeeded or failed; a close failure is
			// ignored because the contents have already been consumed.
			if (fileContents != null)
			{
				try
				{
					fileContents.close();
				}
				catch (IOException ioe)
				{
					// ignore
				}
			}
		}
		
		// Runs only after a successful create, since every failure above throws first.
		openInEditor(file, monitor);
	}
	
	/**
	 * Adds an extension that depends on the template when the user left it out, and returns the
	 * name unchanged in every other case.
	 */
	protected String getFileNameWithExtension()
	{
		String templateID = getTemplateID();
		
		String fileName = getContainerData().getFileName();

		String extension = "";
		
		// The extension is the text after the last dot, so "a.b.p" gives "p" and "name." gives an
		// empty string.
		int index = fileName.lastIndexOf('.');
		if (index != -1)
			extension = fileName.substring(index + 1);
		
		// For include templates, "foo" becomes "foo.i", while "foo.x" keeps its own extension.
		if ("com.daltelin.pdt.text.NewCustomInclude".equals(templateID) ||
			"com.daltelin.pdt.text.NewStructuredInclude".equals(templateID))
		{
			if ("".equals(extension))
				return (fileName + "." + "i");
		}
		else if ("com.daltelin.pdt.text.NewCustomProcedure".equals(templateID) ||
				 "com.daltelin.pdt.text.NewStructuredProcedure".equals(templateID))
		{
			// For procedure templates, any extension other than p, compared without case, gets
			// ".p" appended: "foo.txt" becomes "foo.txt.p" and "foo.P" is kept as it is.
			if ("".equals(extension) || !"p".equalsIgnoreCase(extension))
				return (fileName + "." + "p");
		}
		else if ("com.galletro.openedge.pdt.speedscript.cgiwrapper".equals(templateID))
		{
			// For the CGI wrapper template, only a name with no extension gets ".w", so "page"
			// becomes "page.w".
			if (("").equals(extension))
				return (fileName + "." + "w");
		}
		
		return fileName;
	}
	/**
	 * Runs the formatter on the passed code. If the container does not belong to an
	 * OpenEdge project, the code is returned unchanged.
	 * @param code source to format
	 * @param monitor the progress monitor
	 * @return formatted code
	 * @throws TemplateGenerationException 
	 */
	protected String formatCode(String code, IProgressMonitor monitor) throws TemplateGenerationException, InterruptedException
	{
		IContainer container = getContainerHandle(getContainerData().getContainerName());
		if (container != null)
		{
			IProject project = container.getProject();
			IOpenEdgeProject oeProject = OEProjectPlugin.getDefault().getOpenEdgeModel().getOpenEdgeProject(project);
			if (oeProject != null)
			{
				// The formatter works against the AST context of the OpenEdge project that owns
				// the container.
				IASTContext context = new ProjectASTContext(oeProject);
				WizardCodeFormatter formatter = new WizardCodeFormatter(context);
				return formatter.format(code, monitor);
			}
		}
		return code;
	}
	protected InputStream getTemplateStream(IProgressMonitor monitor) throws TemplateGenerationException, InterruptedException
	{
		String code = generateCode(monitor);
		
		// Tab handling runs before formatting, so the formatter sees the converted text.
		code = OETemplateUtil.handleSpacesForTabs(code);
		
		String formattedCode = formatCode(code, monitor);
		
		// getBytes() with no argument encodes using the platform default charset.
		return new ByteArrayInputStream(formattedCode.getBytes());
	}

	/**
	 * @see WizardContainer#generateCode(IProgressMonitor)
	 */
	@Override
    protected String generateCode(IProgressMonitor monitor) throws TemplateGenerationException
	{		
		String templateId = this.getTemplateID();
		if (templateId == null || templateId.length() == 0)
		{
			throw new TemplateGenerationException("Template ID was not provided by wizard code.", null);
		}

		OETemplateFactory factory = OETemplateFactory.getInstance();
		// The template is made with the line delimiter of the target project; getProject throws if
		// the container cannot be resolved.
		ITemplateGenerator template = factory.getTemplate(templateId, CorePdtUtil.getLineDelimeter(getProject()));
		
		if (template == null)
		{
			throw new TemplateGenerationException("Template object could not be retrieved.", null);
		}

		ITemplateArgs args = new TemplateArgsImpl();
		// The subclass fills in the template arguments; generation uses only what it puts into
		// args.
		this.getTagProperties(args);
		
		return template.generate(args);
	}
	
	protected IProject getProject() throws TemplateGenerationException
	{
		IProject project = null;
        IContainer container = getContainerHandle(getContainerData().getContainerName());
        // A null container and a container without a project both end in the same "Invalid
        // container." failure.
        if (container != null)
        {
        	project = container.getProject();
        }
        if (project == null)
        {
        	throw new TemplateGenerationException("Invalid container.", null);
        }
		return project;
	}
	
	/**
	 * Subclasses must provide the ID of the OpenEdge template used to generate the file contents.
	 * @return the template ID
	 */
	protected abstract String getTemplateID();
	
	/**
	 * Gets data about the container.
	 * @return data about the container
	 */
	@Override
    protected abstract FileContainerData getContainerData();

	/**
	 * Subclasses should collect template-specific data into the passed object.
	 * @param args the template data
	 */
	protected abstract void getTagProperties(ITemplateArgs args);
}
