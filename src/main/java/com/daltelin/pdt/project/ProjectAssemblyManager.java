package com.daltelin.pdt.project;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ICoreRunnable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.daltelin.core.runtime.IAssemblyReference;

/**
 * The .NET assemblies an AVM owner references, kept in an assemblies.xml file
 * ({@code <references><assembly name="full name"/></references>}): by default the one in the
 * owner's folder, or the one in the directory the startup parameters name with -assemblies.
 */
public class ProjectAssemblyManager
{
	public static final String ASSEMBLIES_FILE = "assemblies.xml"; //$NON-NLS-1$

	private final AbstractAVMOwner owner;

	private IPath assemblyFile;

	private final List<IAssemblyChangeListener> listeners = new CopyOnWriteArrayList<IAssemblyChangeListener>();

	public ProjectAssemblyManager(AbstractAVMOwner owner)
	{
		this.owner = owner;
	}

	public void addAssemblyChangeListener(IAssemblyChangeListener listener)
	{
		listeners.add(listener);
	}

	public void removeAssemblyChangeListener(IAssemblyChangeListener listener)
	{
		listeners.remove(listener);
	}

	public IPath getDefaultAssemblyFile()
	{
		return owner.getLocation().append(ASSEMBLIES_FILE);
	}

	/**
	 * The file in use: the one set last, else the one the owner's startup parameters name, else
	 * the default.
	 */
	public IPath getAssemblyFile()
	{
		if (assemblyFile != null) return assemblyFile;
		IPath named = findAssemblyFile(owner.getConfiguration().getStartupParameters());
		return named != null ? named : getDefaultAssemblyFile();
	}

	public void setAssemblyFile(IPath assemblyFile)
	{
		this.assemblyFile = assemblyFile;
	}

	/**
	 * The assemblies.xml in the directory given to -assemblies in the startup parameters (the
	 * directory may be quoted), or null when they give none.
	 */
	public IPath findAssemblyFile(String startupParameters)
	{
		if (startupParameters == null) return null;
		int i = startupParameters.indexOf("-assemblies "); //$NON-NLS-1$
		if (i < 0) return null;
		String rest = startupParameters.substring(i + 12).trim();
		String dir;
		if (rest.startsWith("\"")) //$NON-NLS-1$
		{
			int end = rest.indexOf('"', 1);
			dir = end > 0 ? rest.substring(1, end) : rest.substring(1);
		}
		else
		{
			dir = rest.split("\\s+")[0]; //$NON-NLS-1$
		}
		IPath path = new Path(ConfigurationVariablesUtil.getResolvedPath(owner.getPropertyStore(), dir));
		if (!path.isAbsolute()) path = owner.getConfiguration().getWorkingDirectory().append(path);
		return path.append(ASSEMBLIES_FILE);
	}

	public IAssemblyReference[] getAssemblies()
	{
		return getAssemblies(getAssemblyFile());
	}

	/**
	 * The assemblies a file lists; none when it does not exist or cannot be read.
	 */
	public IAssemblyReference[] getAssemblies(IPath file)
	{
		List<IAssemblyReference> result = new ArrayList<IAssemblyReference>();
		if (file == null || !file.toFile().isFile()) return new IAssemblyReference[0];
		try (InputStream in = Files.newInputStream(file.toFile().toPath()))
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true); //$NON-NLS-1$
			NodeList nodes = factory.newDocumentBuilder().parse(in).getElementsByTagName("assembly"); //$NON-NLS-1$
			for (int i = 0; i < nodes.getLength(); i++)
			{
				AssemblyReference reference = new AssemblyReference(((Element) nodes.item(i)).getAttribute("name")); //$NON-NLS-1$
				reference.setContext(owner instanceof OEProject ? owner : null);
				result.add(reference);
			}
		}
		catch (Exception e)
		{
			return new IAssemblyReference[0];
		}
		return result.toArray(new IAssemblyReference[result.size()]);
	}

	/**
	 * Writes the assemblies to the file in use and tells the listeners. The caller may hold only
	 * this manager's rule, the file, so the workspace file is refreshed in a job of its own, which
	 * takes the rule a refresh needs once the caller is done.
	 */
	public void setAssemblies(IAssemblyReference[] assemblies, IProgressMonitor monitor) throws CoreException
	{
		writeAssemblies(assemblies, getAssemblyFile());
		final IResource resource = getAdapter(ISchedulingRule.class) instanceof IResource ? (IResource) getAdapter(ISchedulingRule.class) : null;
		if (resource != null)
		{
			Job refresh = Job.create("Refreshing " + resource.getFullPath(), (ICoreRunnable) m -> resource.refreshLocal(IResource.DEPTH_ZERO, m)); //$NON-NLS-1$
			refresh.setRule(resource.getWorkspace().getRuleFactory().refreshRule(resource));
			refresh.setSystem(true);
			refresh.schedule();
		}
		updateAssembliesFromFile(getAssemblyFile());
	}

	/**
	 * Tells the listeners that the assemblies of the file in use changed.
	 */
	public void updateAssembliesFromFile()
	{
		updateAssembliesFromFile(getAssemblyFile());
	}

	/**
	 * Tells the listeners that the assemblies of a file changed, when it is the file in use.
	 */
	public void updateAssembliesFromFile(IPath file)
	{
		if (file == null || !file.equals(getAssemblyFile())) return;
		final IAssemblyReference[] assemblies = getAssemblies(file);
		final IOpenEdgeProject project = owner instanceof IOpenEdgeProject ? (IOpenEdgeProject) owner : null;
		IAssemblyChangedEvent event = new IAssemblyChangedEvent()
		{
			public IOpenEdgeProject getOEProject()
			{
				return project;
			}

			public IAssemblyReference[] getAssembles()
			{
				return assemblies;
			}
		};
		for (IAssemblyChangeListener listener : listeners)
			listener.assembliesChanged(event);
	}

	public void writeAssemblies(IAssemblyReference[] assemblies, IPath file) throws CoreException
	{
		try
		{
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			Element root = doc.createElement("references"); //$NON-NLS-1$
			doc.appendChild(root);
			for (IAssemblyReference assembly : assemblies)
			{
				Element e = doc.createElement("assembly"); //$NON-NLS-1$
				e.setAttribute("name", ((AssemblyReference) assembly).getFullName()); //$NON-NLS-1$
				root.appendChild(e);
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			Transformer xformer = TransformerFactory.newInstance().newTransformer();
			xformer.setOutputProperty(OutputKeys.INDENT, "yes"); //$NON-NLS-1$
			xformer.transform(new DOMSource(doc), new StreamResult(out));
			Files.createDirectories(file.toFile().toPath().getParent());
			Files.write(file.toFile().toPath(), out.toByteArray());
		}
		catch (Exception e)
		{
			throw new CoreException(new Status(IStatus.ERROR, OEProjectPlugin.PLUGIN_ID, e.getMessage(), e));
		}
	}

	/**
	 * As a scheduling rule: the workspace file of the assemblies file in use, when there is one.
	 */
	public Object getAdapter(Class<?> adapter)
	{
		if (adapter == ISchedulingRule.class)
		{
			IPath file = getAssemblyFile();
			org.eclipse.core.resources.IFile[] files = org.eclipse.core.resources.ResourcesPlugin.getWorkspace().getRoot()
					.findFilesForLocationURI(file.toFile().toURI());
			return files.length > 0 ? files[0] : null;
		}
		return null;
	}
}
