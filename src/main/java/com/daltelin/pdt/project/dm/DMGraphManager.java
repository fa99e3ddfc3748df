package com.daltelin.pdt.project.dm;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.galletro.openedge.dependencymodule.typehierarchy.HierarchyType;
import com.galletro.openedge.dependencymodule.typehierarchy.TreeNode;
import com.galletro.openedge.dependencymodule.typehierarchy.TypeHierarchyResult;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IProject;

/**
 * Keeps, for each project, the graph of the classes and interfaces declared in its .cls source
 * files: which type each one inherits and implements. The graph is read from the sources with the
 * ABL parser (the deep scan) and read again when a source file was added, removed or changed.
 * From it come the supertype and subtype hierarchies of the type view.
 */
public class DMGraphManager
{
	/** The root of every class hierarchy */
	private static final String OBJECT_TYPE = "Progress.Lang.Object"; //$NON-NLS-1$

	private static DMGraphManager instance;

	/** Per project: the types by upper-case full name, and the stamp of the sources they were read from */
	private final Map<IProject, Graph> graphs = new HashMap<IProject, Graph>();

	/** A type declared in a source file */
	private static class TypeEntry
	{
		String fqtn;
		String path;
		boolean isClass;
		/** as written in the source; resolved against the graph when the graph is complete */
		String superClass;
		List<String> interfaces = new ArrayList<String>();
		List<String> usings = new ArrayList<String>();
	}

	private static class Graph
	{
		long stamp;
		Map<String, TypeEntry> types = new HashMap<String, TypeEntry>();
	}

	private DMGraphManager()
	{
	}

	public static synchronized DMGraphManager getInstance()
	{
		if (instance == null)
		{
			instance = new DMGraphManager();
		}
		return instance;
	}

	/**
	 * Scans the project's sources if they were not scanned yet or changed since.
	 *
	 * @return true once the graph of the project is complete
	 */
	public boolean isDeepScanCompletedForProject(IProject project)
	{
		return getGraph(project) != null;
	}

	/**
	 * Returns the type at the offset of the file and, under it, the types it inherits and
	 * implements, up to the root of the class hierarchy.
	 *
	 * @param includeOffsetHierarchy not used: the type is the one named at the offset
	 * @return the hierarchy, or null when no type is named there
	 */
	public TypeHierarchyResult getSuperTypeHierarchy(IProject project, String filePath, int offset,
			List<String> includeOffsetHierarchy)
	{
		Graph graph = getGraph(project);
		String fqtn = graph == null ? null : getTypeAt(graph, filePath, offset);
		if (fqtn == null)
		{
			return null;
		}
		TreeNode root = addSuperTypes(graph, fqtn, true, null, new HashSet<String>());
		return new TypeHierarchyResult(root, HierarchyType.SUPER_HIERARCHY);
	}

	/**
	 * Returns the type at the offset of the file and, under it, the project's types that inherit or
	 * implement it.
	 *
	 * @param includeOffsetHierarchy not used: the type is the one named at the offset
	 * @return the hierarchy, or null when no type is named there
	 */
	public TypeHierarchyResult getSubTypeHierarchy(IProject project, String filePath, int offset,
			List<String> includeOffsetHierarchy)
	{
		Graph graph = getGraph(project);
		String fqtn = graph == null ? null : getTypeAt(graph, filePath, offset);
		if (fqtn == null)
		{
			return null;
		}
		TypeEntry entry = graph.types.get(key(fqtn));
		TreeNode root = addSubTypes(graph, fqtn, entry == null || entry.isClass, null, new HashSet<String>());
		return new TypeHierarchyResult(root, HierarchyType.SUB_HIERARCHY);
	}

	private TreeNode addSuperTypes(Graph graph, String fqtn, boolean isClass, TreeNode parent, Set<String> path)
	{
		TypeEntry entry = graph.types.get(key(fqtn));
		TreeNode node = new TreeNode(entry != null ? entry.fqtn : fqtn, entry != null ? entry.path : null,
				entry != null ? entry.isClass : isClass, parent);
		if (!path.add(key(fqtn)))
		{
			// a cycle in the sources: stop here
			return node;
		}
		if (entry != null)
		{
			if (entry.superClass != null)
			{
				addSuperTypes(graph, entry.superClass, true, node, path);
			}
			else if (entry.isClass)
			{
				new TreeNode(OBJECT_TYPE, null, true, node);
			}
			for (String itf : entry.interfaces)
			{
				addSuperTypes(graph, itf, false, node, path);
			}
		}
		path.remove(key(fqtn));
		return node;
	}

	private TreeNode addSubTypes(Graph graph, String fqtn, boolean isClass, TreeNode parent, Set<String> path)
	{
		TypeEntry entry = graph.types.get(key(fqtn));
		TreeNode node = new TreeNode(entry != null ? entry.fqtn : fqtn, entry != null ? entry.path : null,
				entry != null ? entry.isClass : isClass, parent);
		if (!path.add(key(fqtn)))
		{
			return node;
		}
		for (TypeEntry sub : graph.types.values())
		{
			boolean inherits = sub.superClass != null ? sub.superClass.equalsIgnoreCase(fqtn)
					: sub.isClass && OBJECT_TYPE.equalsIgnoreCase(fqtn);
			boolean implementsIt = false;
			for (String itf : sub.interfaces)
			{
				implementsIt |= itf.equalsIgnoreCase(fqtn);
			}
			if (inherits || implementsIt)
			{
				addSubTypes(graph, sub.fqtn, sub.isClass, node, path);
			}
		}
		path.remove(key(fqtn));
		return node;
	}

	/**
	 * Returns the full name of the type named at the offset of the file: the name under the offset
	 * resolved with the file's USING statements, or the file's own type when no name is there.
	 */
	private String getTypeAt(Graph graph, String filePath, int offset)
	{
		TypeEntry fileEntry = null;
		for (TypeEntry entry : graph.types.values())
		{
			if (new File(entry.path).equals(new File(filePath)))
			{
				fileEntry = entry;
			}
		}
		String name = null;
		try
		{
			String text = new String(Files.readAllBytes(new File(filePath).toPath()), StandardCharsets.UTF_8);
			name = getNameAt(text, offset);
		}
		catch (IOException e)
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.project"); //$NON-NLS-1$
		}
		if (name == null || name.isEmpty())
		{
			return fileEntry == null ? null : fileEntry.fqtn;
		}
		return resolve(graph, name, fileEntry == null ? new ArrayList<String>() : fileEntry.usings);
	}

	private static String getNameAt(String text, int offset)
	{
		if (offset < 0 || offset >= text.length() || !isNameChar(text.charAt(offset)))
		{
			return null;
		}
		int start = offset;
		while (start > 0 && isNameChar(text.charAt(start - 1)))
		{
			start--;
		}
		int end = offset;
		while (end < text.length() && isNameChar(text.charAt(end)))
		{
			end++;
		}
		String name = text.substring(start, end);
		while (name.endsWith(".")) //$NON-NLS-1$
		{
			name = name.substring(0, name.length() - 1);
		}
		return name;
	}

	private static boolean isNameChar(char c)
	{
		return Character.isLetterOrDigit(c) || c == '_' || c == '-' || c == '.' || c == '$' || c == '#' || c == '%' || c == '&';
	}

	/**
	 * Resolves a type name as the sources write it: a known full name, or a short name through
	 * "USING pkg.*" or "USING pkg.Name". A name that resolves to no type of the project is kept as
	 * written (a built-in type, for example).
	 */
	private static String resolve(Graph graph, String name, List<String> usings)
	{
		TypeEntry known = graph.types.get(key(name));
		if (known != null)
		{
			return known.fqtn;
		}
		for (String using : usings)
		{
			if (using.endsWith(".*")) //$NON-NLS-1$
			{
				TypeEntry candidate = graph.types.get(key(using.substring(0, using.length() - 1) + name));
				if (candidate != null)
				{
					return candidate.fqtn;
				}
			}
			else if (key(using).endsWith("." + key(name))) //$NON-NLS-1$
			{
				TypeEntry candidate = graph.types.get(key(using));
				return candidate != null ? candidate.fqtn : using;
			}
		}
		return name;
	}

	private static String key(String fqtn)
	{
		return fqtn.toUpperCase(Locale.ROOT);
	}

	/**
	 * Returns the project's graph, reading the sources again when they changed since the last scan.
	 */
	private synchronized Graph getGraph(IProject project)
	{
		if (project == null || project.getLocation() == null)
		{
			return null;
		}
		List<File> sources = new ArrayList<File>();
		listSources(project.getLocation().toFile(), sources);
		long stamp = sources.size();
		for (File source : sources)
		{
			stamp = stamp * 31 + source.lastModified() + source.getPath().hashCode();
		}
		Graph graph = graphs.get(project);
		if (graph == null || graph.stamp != stamp)
		{
			graph = scan(sources);
			graph.stamp = stamp;
			graphs.put(project, graph);
		}
		return graph;
	}

	private static void listSources(File dir, List<File> sources)
	{
		File[] files = dir.listFiles();
		if (files == null)
		{
			return;
		}
		for (File file : files)
		{
			if (file.isDirectory())
			{
				listSources(file, sources);
			}
			else if (file.getName().toLowerCase(Locale.ROOT).endsWith(".cls")) //$NON-NLS-1$
			{
				sources.add(file);
			}
		}
	}

	private static Graph scan(List<File> sources)
	{
		Graph graph = new Graph();
		for (File source : sources)
		{
			ICompilationUnit cu = ASTManager.getASTManager().createAST(source, new PropathASTContext(null), null, 0);
			TypeDeclaration declaration = cu == null ? null : cu.getTypeDeclaration();
			if (declaration == null || declaration.getName() == null)
			{
				continue;
			}
			TypeEntry entry = new TypeEntry();
			entry.fqtn = declaration.getName();
			entry.path = source.getPath();
			entry.isClass = !declaration.isInterface();
			if (entry.isClass)
			{
				TypeName inherits = declaration.getInherits();
				entry.superClass = inherits == null ? null : inherits.getQualifiedName();
				for (TypeName itf : declaration.getImplements())
				{
					entry.interfaces.add(itf.getQualifiedName());
				}
			}
			else
			{
				for (TypeName itf : declaration.getSuperInterfaces())
				{
					entry.interfaces.add(itf.getQualifiedName());
				}
			}
			for (UsingDeclaration using : cu.getUsingDeclarations())
			{
				entry.usings.add(using.getName());
			}
			graph.types.put(key(entry.fqtn), entry);
		}
		// With every type known, the names as written are resolved to full names.
		for (TypeEntry entry : graph.types.values())
		{
			if (entry.superClass != null)
			{
				entry.superClass = resolve(graph, entry.superClass, entry.usings);
			}
			for (int i = 0; i < entry.interfaces.size(); i++)
			{
				entry.interfaces.set(i, resolve(graph, entry.interfaces.get(i), entry.usings));
			}
		}
		return graph;
	}
}
