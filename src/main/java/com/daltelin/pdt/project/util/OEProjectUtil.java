package com.daltelin.pdt.project.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.content.IContentType;
import org.eclipse.jface.text.IDocument;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.otm.DotNetVersion;
import com.daltelin.core.otm.OTMManager;
import com.daltelin.core.runtime.IAVMOwner;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.PropathEntry;
import com.daltelin.pdt.project.builder.ResourceBuildTarget;
import com.daltelin.pdt.project.preferences.OEProjectPreferences;
import com.daltelin.pdt.project.properties.OEProperties;
import com.daltelin.pdt.project.sharedavm.SharedAVM;

/**
 * Helpers on ABL resources: which files compile, which are includes or classes, where their
 * r-code goes, and how file system locations map to workspace resources.
 */
public class OEProjectUtil
{
	public static final String ABL_CONTENT_TYPE = "com.daltelin.pdt.text.abl"; //$NON-NLS-1$

	/**
	 * True when the extension is one of the comma-separated list of the preference.
	 */
	private static boolean hasExtension(String name, String preference)
	{
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1) return false;
		String ext = name.substring(dot + 1).toLowerCase(Locale.ROOT);
		String list = OEProjectPreferences.getPreference(preference);
		if (list == null) return false;
		for (String e : list.split(",")) //$NON-NLS-1$
		{
			if (e.trim().toLowerCase(Locale.ROOT).equals(ext)) return true;
		}
		return false;
	}

	/**
	 * True for a file whose extension is among the buildable extensions (preference
	 * buildableext).
	 */
	public static boolean isCompilable(IFile file)
	{
		return file != null && hasExtension(file.getName(), "buildableext"); //$NON-NLS-1$
	}

	public static boolean isCompilable(IResource resource)
	{
		return resource instanceof IFile && isCompilable((IFile) resource);
	}

	/**
	 * True for a file whose extension is among the include extensions (preference includeext).
	 */
	public static boolean isInclude(IFile file)
	{
		return file != null && hasExtension(file.getName(), "includeext"); //$NON-NLS-1$
	}

	public static boolean isInclude(IResource resource)
	{
		return resource instanceof IFile && isInclude((IFile) resource);
	}

	public static boolean isIncludeOrCompilable(IResource resource)
	{
		return isInclude(resource) || isCompilable(resource);
	}

	public static boolean isClass(IPath path)
	{
		return path != null && "cls".equalsIgnoreCase(path.getFileExtension()); //$NON-NLS-1$
	}

	public static boolean isClass(IFile file)
	{
		return file != null && isClass(file.getFullPath());
	}

	public static boolean isClass(IResource resource)
	{
		return resource instanceof IFile && isClass((IFile) resource);
	}

	/**
	 * A procedure that can be run: a compilable file other than a class.
	 */
	public static boolean isRunnable(IResource resource)
	{
		return isCompilable(resource) && !isClass(resource);
	}

	public static boolean isABLContentType(String fileName)
	{
		return fileName != null && (hasExtension(fileName, "buildableext") || hasExtension(fileName, "includeext")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	public static boolean isABLContentType(IResource resource)
	{
		return resource instanceof IFile && isABLContentType(resource.getName());
	}

	public static boolean isABLContentType(IFile file)
	{
		return isABLContentType((IResource) file);
	}

	/**
	 * True for a file whose extension is among the embedded-script extensions (preference
	 * speedscript).
	 */
	public static boolean isSpeedScriptContentType(IFile file)
	{
		return file != null && hasExtension(file.getName(), "speedscript"); //$NON-NLS-1$
	}

	/**
	 * True when the name is the type's qualified name in the same case (names of types that are
	 * not ABL types are case-sensitive).
	 */
	public static boolean isQualifiedNameExactMatch(String name, ITypeInfo typeInfo)
	{
		String typeName = typeInfo.getName();
		String packageName = typeInfo.getPackageName();
		if (packageName != null && packageName.length() > 0 && typeName.indexOf('.') < 0) typeName = packageName + "." + typeName; //$NON-NLS-1$
		return typeName.equals(name);
	}

	/**
	 * Uses "/" as separator, so that paths stored in properties read the same on every platform.
	 */
	public static String changePathSeparator(String path)
	{
		return path == null ? null : path.replace('\\', '/');
	}

	/**
	 * The workspace file at an absolute file system location, or a path relative to the project.
	 */
	public static IResource file2resource(IProject project, String fileName)
	{
		IPath path = new Path(fileName);
		if (!path.isAbsolute() || (project != null && project.getFile(path).exists()))
		{
			return project == null ? null : project.findMember(path);
		}
		return findFileForLocation(project, path);
	}

	/**
	 * The workspace file at a location, preferring one in the given project.
	 */
	public static IFile findFileForLocation(IProject project, IPath location)
	{
		IFile[] files = ResourcesPlugin.getWorkspace().getRoot().findFilesForLocationURI(location.toFile().toURI());
		IFile found = null;
		for (IFile file : files)
		{
			if (project != null && file.getProject().equals(project)) return file;
			if (found == null && file.exists()) found = file;
		}
		return found;
	}

	public static IContainer findContainetForLocation(IPath path)
	{
		return CorePdtUtil.findContainetForLocation(path);
	}

	/**
	 * The workspace resource at a workspace path or, failing that, at a file system location.
	 */
	public static IResource getResource(String path)
	{
		IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(path);
		return resource != null ? resource : findFileForLocation(null, new Path(path));
	}

	/**
	 * The resource a PROPATH reference ("/project/folder" or a location) stands for.
	 */
	public static IResource getResourceFromReference(IPath reference)
	{
		IResource resource = ResourcesPlugin.getWorkspace().getRoot().findMember(reference);
		if (resource != null) return resource;
		IContainer container = findContainetForLocation(reference);
		return container != null ? container : findFileForLocation(null, reference);
	}

	/**
	 * The path of a file relative to the source folder (PROPATH "src" entry) holding it, or to
	 * its project when none does.
	 */
	public static IPath getResourceSourcePath(IFile file)
	{
		IPath full = file.getFullPath();
		OEProject oeproject = OEProject.getOEProject(file);
		if (oeproject != null)
		{
			for (PropathEntry entry : oeproject.getPropathHandler().getPropathEntriesByKind("src")) //$NON-NLS-1$
			{
				IPath source = "@{ROOT}".equals(entry.getPath()) ? file.getProject().getFullPath() : new Path(entry.getPath()); //$NON-NLS-1$
				if (source.isPrefixOf(full) && !source.equals(full)) return full.makeRelativeTo(source);
			}
		}
		return file.getProjectRelativePath();
	}

	/**
	 * The r-code file of a source: the build destination of its source folder, else the
	 * project's r-code path (bld_rcodepath), else beside the source; null for a resource that
	 * does not compile.
	 */
	public static String resource2rcode(IResource resource)
	{
		if (!isCompilable(resource)) return null;
		IPath rcode = new ResourceBuildTarget((IFile) resource).getRCodeLocation();
		return rcode == null ? null : rcode.toOSString();
	}

	/**
	 * The PROPATH entries the project's .propath file holds.
	 */
	public static PropathEntry[] getExistingPropathEntries(IProject project) throws CoreException
	{
		OEProject oeproject = OEProject.getOEProject(project);
		return oeproject == null ? new PropathEntry[0] : oeproject.getOEProjectPropathHandler().getPropathEntries();
	}

	/**
	 * The owner of the runtime a project uses: the shared AVM or the project.
	 */
	public static IAVMOwner getAVMOwner(IOpenEdgeProject project)
	{
		if (OEProperties.isTrue(project.getProject(), "pvm_use_workspace_avm")) return SharedAVM.getInstance(); //$NON-NLS-1$
		return (IAVMOwner) project;
	}

	/**
	 * Writes the document to a temporary file (for compiling unsaved content) in the file's
	 * encoding and returns its location.
	 */
	public static IPath createTempFile(IFile file, IDocument document)
	{
		try
		{
			String ext = file.getFileExtension() == null ? "p" : file.getFileExtension(); //$NON-NLS-1$
			File temp = CorePdtUtil.createTempFile("abl", "." + ext, OEProjectPlugin.getDefault()); //$NON-NLS-1$ //$NON-NLS-2$
			Files.write(temp.toPath(), document.get().getBytes(Charset.forName(file.getCharset())));
			return new Path(temp.getAbsolutePath());
		}
		catch (IOException | CoreException e)
		{
			return null;
		}
	}

	public static IContentType getContentType(IEditorInput input, IDocumentProvider provider) throws CoreException
	{
		if (input instanceof IFileEditorInput)
		{
			IFile file = ((IFileEditorInput) input).getFile();
			if (file.getContentDescription() != null) return file.getContentDescription().getContentType();
		}
		return org.eclipse.core.runtime.Platform.getContentTypeManager().getContentType(ABL_CONTENT_TYPE);
	}

	public static IContentType getEditorContentType(ITextEditor editor)
	{
		try
		{
			return getContentType(editor.getEditorInput(), editor.getDocumentProvider());
		}
		catch (CoreException e)
		{
			return null;
		}
	}

	/**
	 * The text editors open in every workbench window.
	 */
	public static ITextEditor[] getOpenTextEditors()
	{
		List<ITextEditor> editors = new ArrayList<ITextEditor>();
		for (IEditorReference reference : CorePdtUtil.getOpenEditorReferences())
		{
			IEditorPart part = reference.getEditor(false);
			if (part instanceof ITextEditor) editors.add((ITextEditor) part);
			else if (part != null && part.getAdapter(ITextEditor.class) != null) editors.add(part.getAdapter(ITextEditor.class));
		}
		return editors.toArray(new ITextEditor[editors.size()]);
	}

	/**
	 * The open text editor of the file at a location, or null.
	 */
	public static ITextEditor getOETextEditor(String location)
	{
		IPath path = new Path(location);
		for (ITextEditor editor : getOpenTextEditors())
		{
			IFile file = editor.getEditorInput().getAdapter(IFile.class);
			if (file != null && path.equals(file.getLocation())) return editor;
		}
		return null;
	}

	public static boolean isOpenInEditor(IPath location)
	{
		return getOETextEditor(location.toOSString()) != null;
	}

	public static boolean isOpenInEditor(Path location)
	{
		return isOpenInEditor((IPath) location);
	}

	/**
	 * Saves the dirty editors, asking the user first.
	 *
	 * @return false when the user cancelled
	 */
	public static boolean saveAll(IEditorPart[] editors)
	{
		IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		IWorkbenchPage page = window == null ? null : window.getActivePage();
		if (page == null) return true;
		for (IEditorPart editor : editors)
		{
			if (editor.isDirty() && !page.saveEditor(editor, true)) return false;
		}
		return true;
	}

	public static void refreshResource(IResource resource, int depth, IProgressMonitor monitor)
	{
		try
		{
			resource.refreshLocal(depth, monitor);
		}
		catch (CoreException e)
		{
			// a resource that cannot be refreshed stays as it is
		}
	}

	/**
	 * Shows the runtime's window again for tools that need it: a project set to hide its
	 * character-mode window stops hiding it.
	 */
	public static void undoHideTTYMsg(IOpenEdgeProject project)
	{
		if (project.getConfiguration().isHideTTY())
		{
			OEProperties.setProperty(project.getProject(), "pvm_hidetty", "false"); //$NON-NLS-1$ //$NON-NLS-2$
			project.getConfiguration().updateProperties();
		}
	}

	/**
	 * True for the library of the runtime's CLR API (for the .NET Framework or .NET Core), which
	 * the object browser shows as part of the built-in types.
	 */
	public static boolean isProgressClrApi(com.daltelin.core.ooabl.model.ILibraryInfo library)
	{
		if (library == null) return false;
		OTMManager otm = OTMManager.getInstance();
		return library.equals(otm.getProgressClrApi(DotNetVersion.NETFRAMEWORK))
				|| library.equals(otm.getProgressClrApi(DotNetVersion.NETCORE));
	}

	/**
	 * The .NET runtime of a project's AVM: .NET Core when its startup parameters hold -clrnetcore,
	 * else the .NET Framework.
	 */
	public static DotNetVersion getDotNetVersion(IProject project)
	{
		OEProject oeproject = OEProject.getOEProject(project);
		String parameters = oeproject == null ? null : oeproject.getConfiguration().getStartupParameters();
		if (parameters != null && Arrays.asList(parameters.toLowerCase(Locale.ROOT).split("\\s+")).contains("-clrnetcore")) //$NON-NLS-1$
			return DotNetVersion.NETCORE;
		return DotNetVersion.NETFRAMEWORK;
	}

	/**
	 * The node of the file's syntax tree at the offset; a token of a type name gives the type name.
	 */
	public static IASTNode getNodeAtOffsetFromIFile(int offset, IFile file)
	{
		ICompilationUnit cu = parse(file);
		IASTNode node = cu == null ? null : cu.locateNode(offset, 0);
		for (IASTNode n = node; n != null && !(n instanceof ICompilationUnit); n = n.getParent())
		{
			if (n instanceof TypeName) return n;
		}
		return node;
	}

	/**
	 * The name of the class or interface the file declares, null for other files.
	 */
	public static IASTNode getTypeNodeForFile(IFile file)
	{
		ICompilationUnit cu = parse(file);
		return cu == null ? null : cu.getTypeName();
	}

	/**
	 * Parses the file with the PROPATH of its project.
	 */
	private static ICompilationUnit parse(IFile file)
	{
		if (file == null || file.getLocation() == null) return null;
		OEProject oeproject = OEProject.getOEProject(file.getProject());
		PropathASTContext context = new PropathASTContext(oeproject == null ? null : oeproject.getPropath());
		return ASTManager.getASTManager().createAST(file.getLocation().toFile(), context, new NullProgressMonitor(), 0);
	}
}
