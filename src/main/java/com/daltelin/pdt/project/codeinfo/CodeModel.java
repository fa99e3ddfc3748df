package com.daltelin.pdt.project.codeinfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeElementInfo;
import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IElementDescriptor;
import com.daltelin.core.metadata.ILibraryInfo;
import com.daltelin.core.metadata.IOpenEdgeElementVisitor;
import com.daltelin.core.metadata.IPackageInfo;
import com.daltelin.core.metadata.IProcedureFolderInfo;
import com.daltelin.core.metadata.IProcedureInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.impl.ElementDescriptor;
import com.daltelin.core.metadata.impl.LibraryInfo;
import com.daltelin.core.ooabl.model.IElementInfo;
import com.daltelin.core.otm.OTMManager;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.util.CorePdtUtil;
import com.daltelin.pdt.project.codeinfo.reader.ASTClassCodeReader;
import com.daltelin.pdt.project.codeinfo.reader.BuildScope;
import com.daltelin.pdt.project.codeinfo.reader.CodeReaderException;

/**
 * The code model of a context (a project or the language server's folder): the classes and
 * procedures of its source library, read from their sources, and the types of the object type
 * model. Types are handed out as {@link TypeInfoWrapper}s, one per source file, whose information
 * is replaced when the source is read again.
 */
public class CodeModel implements ICodeModel
{
	private static final long serialVersionUID = 1L;

	private final ICodeModelContext context;

	private final LibraryInfo sourceLibrary;

	private final Map<String, TypeInfoWrapper> wrappers = new ConcurrentHashMap<String, TypeInfoWrapper>();

	private volatile boolean building;

	public CodeModel(ICodeModelContext context)
	{
		this.context = context;
		sourceLibrary = new LibraryInfo(ILibraryInfo.LibraryType.PathEntry, context.getProjectPath(), context.getName());
		sourceLibrary.setParentCodeElementInfo(this);
	}

	/**
	 * Marks the model as being built while its sources are read.
	 */
	void setModelBuilding(boolean building)
	{
		this.building = building;
	}

	/**
	 * Puts a class or procedure read from its source into the model, replacing what was read
	 * from the same file before.
	 *
	 * @return the type or procedure as the model hands it out
	 */
	public ICodeContainerInfo update(ICodeContainerInfo container)
	{
		if (container instanceof ITypeInfo)
		{
			return sourceLibrary.addClassEntry((ITypeInfo) container, true) ? wrap((ITypeInfo) container) : null;
		}
		sourceLibrary.addProcedureEntry((IProcedureInfo) container, true);
		return container;
	}

	private ITypeInfo wrap(ITypeInfo type)
	{
		if (type == null || type instanceof TypeInfoWrapper) return type;
		String key = type.getFullPath() != null ? type.getFullPath() : type.getFullName();
		TypeInfoWrapper wrapper = wrappers.computeIfAbsent(key, k -> new TypeInfoWrapper(type));
		if (wrapper.getTypeInfo() != type) wrapper.setTypeInfo(type);
		return wrapper;
	}

	private List<ITypeInfo> wrap(List<ITypeInfo> types)
	{
		List<ITypeInfo> result = new ArrayList<ITypeInfo>(types.size());
		for (ITypeInfo type : types)
			result.add(wrap(type));
		return result;
	}

	private ICodeContainerInfo read(ICompilationUnit compilationUnit, IPath location)
	{
		try
		{
			return new ASTClassCodeReader(compilationUnit, this).readFileContent(location, BuildScope.FULL);
		}
		catch (CodeReaderException e)
		{
			return null;
		}
	}

	public ITypeInfo createType(ICompilationUnit compilationUnit, IPath locationPrefix)
	{
		ICodeContainerInfo container = read(compilationUnit, locationPrefix);
		return container instanceof ITypeInfo ? (ITypeInfo) update(container) : null;
	}

	public IProcedureInfo createProcedure(ICompilationUnit compilationUnit, IPath locationPrefix)
	{
		ICodeContainerInfo container = read(compilationUnit, locationPrefix);
		return container instanceof IProcedureInfo ? (IProcedureInfo) update(container) : null;
	}

	public ITypeInfo getType(String className)
	{
		if (!CorePdtUtil.isNotEmptyOrNull(className)) return null;
		ITypeInfo type = sourceLibrary.getType(className);
		// the reader keeps the superclass and interfaces by name, as the type's source writes them;
		// their types are looked up here, one level at a time
		if (type instanceof com.daltelin.core.metadata.impl.TypeInfo info && info.getSuperClass() == null
				&& info.getSuperClassName() != null)
			info.setSuperClassTypeInfo(getSourceType(info.getSuperClassName(), info));
		if (type instanceof com.daltelin.core.metadata.impl.TypeInfo info && info.getInterfaces().length == 0)
		{
			List<ITypeInfo> interfaces = new ArrayList<ITypeInfo>();
			for (String name : info.getInterfaceNames())
				if (getSourceType(name, info) != null) interfaces.add(getSourceType(name, info));
			info.setInterfaceTypeInfo(interfaces.toArray(new ITypeInfo[interfaces.size()]));
		}
		if (type != null) return wrap(type);
		try
		{
			com.daltelin.core.ooabl.model.ITypeInfo otmType = OTMManager.getInstance().findType(className);
			return otmType == null ? null : new TypeInfoOTMWrapper(otmType);
		}
		catch (LinkageError e)
		{
			// the object type model needs the runtime's native bridge
			return null;
		}
	}

	/**
	 * The source type of a name as a source type sees it: in its package, through its USING
	 * statements, then as written.
	 */
	private ITypeInfo getSourceType(String className, ITypeInfo type)
	{
		List<String> names = candidates(className, type.getPackageName(), Arrays.asList(type.getImportedPackages()));
		names.add(className);
		for (String name : names)
		{
			if (sourceLibrary.getType(name) != null) return wrap(sourceLibrary.getType(name));
		}
		return null;
	}

	/**
	 * @return the qualified names an unqualified class name can stand for in a package with
	 *         those USING statements
	 */
	private static List<String> candidates(String className, String packageName, List<String> usings)
	{
		List<String> candidates = new ArrayList<String>();
		if (className.indexOf('.') >= 0) return candidates;
		if (CorePdtUtil.isNotEmptyOrNull(packageName)) candidates.add(packageName + '.' + className);
		for (String name : usings)
		{
			if (name == null) continue;
			if (name.endsWith(".*")) candidates.add(name.substring(0, name.length() - 1) + className); //$NON-NLS-1$
			else if (name.toLowerCase().endsWith('.' + className.toLowerCase())) candidates.add(name);
		}
		return candidates;
	}

	/**
	 * Resolves an unqualified name as the compilation unit sees it: in the package of its type,
	 * then through its USING statements, then as written.
	 */
	public ITypeInfo getType(String className, ICompilationUnit compilationUnit)
	{
		if (compilationUnit != null && className != null)
		{
			TypeDeclaration declaration = compilationUnit.getTypeDeclaration();
			List<String> usings = new ArrayList<String>();
			for (UsingDeclaration using : compilationUnit.getUsingDeclarations())
				usings.add(using.getName());
			for (String candidate : candidates(className, declaration == null ? null : declaration.getPackageName(), usings))
			{
				ITypeInfo type = getType(candidate);
				if (type != null) return type;
			}
		}
		return getType(className);
	}

	public ITypeInfo getType(String className, String cuRelativePath)
	{
		return getType(className);
	}

	public ITypeInfo getTypeForAbsolutePath(String absolutePath)
	{
		if (absolutePath == null) return null;
		TypeInfoWrapper wrapper = wrappers.get(absolutePath);
		return wrapper != null ? wrapper : wrappers.get(new Path(absolutePath).toOSString());
	}

	public List<ITypeInfo> getAllTypes()
	{
		return wrap(sourceLibrary.getAllTypes());
	}

	public List<ITypeInfo> findTypes(String pattern)
	{
		return wrap(sourceLibrary.findTypes(pattern));
	}

	public List<ITypeInfo> getTypesFromOTM()
	{
		return findAllOTMTypes(""); //$NON-NLS-1$
	}

	public List<ITypeInfo> findAllOTMTypes(String pattern)
	{
		List<ITypeInfo> types = new ArrayList<ITypeInfo>();
		try
		{
			for (IElementInfo element : OTMManager.getInstance().search(pattern).getMatchedResults())
			{
				if (element instanceof com.daltelin.core.ooabl.model.ITypeInfo)
					types.add(new TypeInfoOTMWrapper((com.daltelin.core.ooabl.model.ITypeInfo) element));
			}
		}
		catch (LinkageError e)
		{
			// the object type model needs the runtime's native bridge
		}
		return types;
	}

	public List<ITypeInfo> findAllTypes(String pattern)
	{
		List<ITypeInfo> types = findTypes(pattern);
		types.addAll(findAllOTMTypes(pattern));
		return types;
	}

	/**
	 * @return the classes of the sources and of the object type model named so, ignoring case
	 */
	public List<ITypeInfo> findOOTypes(String typeName)
	{
		List<ITypeInfo> types = new ArrayList<ITypeInfo>();
		// the classes of every package: the prefix search of findTypes looks in the default one only
		List<ITypeInfo> candidates = getAllTypes();
		candidates.addAll(findAllOTMTypes(typeName));
		for (ITypeInfo type : candidates)
		{
			if (type.getName().equalsIgnoreCase(typeName)) types.add(type);
		}
		return types;
	}

	public List<IPackageInfo> getPackages()
	{
		return sourceLibrary.getPackages();
	}

	public List<IPackageInfo> findPackages(String pattern)
	{
		return sourceLibrary.findPackages(pattern);
	}

	public List<IPackageInfo> findOTMPackages(String pattern)
	{
		// the packages of the object type model are not code model packages
		return new ArrayList<IPackageInfo>();
	}

	public IProcedureInfo getProcedure(String procedureName)
	{
		return sourceLibrary.getProcedure(procedureName);
	}

	public IProcedureInfo getProcedureForAbsolutePath(String absolutePath)
	{
		for (IProcedureInfo procedure : sourceLibrary.getAllProcedures())
		{
			if (absolutePath != null && absolutePath.equals(procedure.getFullPath())) return procedure;
		}
		return null;
	}

	public IProcedureInfo getProcedure(String procedureName, String cuRelativePath)
	{
		return getProcedure(procedureName);
	}

	public List<IProcedureInfo> getAllProcedures()
	{
		return sourceLibrary.getAllProcedures();
	}

	public List<IProcedureInfo> findProcedures(String pattern)
	{
		return sourceLibrary.findProcedures(pattern);
	}

	public List<IProcedureFolderInfo> getProcedureFolders()
	{
		return sourceLibrary.getProcedureFolders();
	}

	public List<IProcedureFolderInfo> findProcedureFolders(String pattern)
	{
		return sourceLibrary.findProcedureFolders(pattern);
	}

	public boolean typeExists(String className)
	{
		return getType(className) != null;
	}

	public boolean isABLType(ITypeInfo type)
	{
		return type != null && !(type instanceof TypeInfoOTMWrapper);
	}

	public boolean isModelBuilding()
	{
		return building;
	}

	public ILibraryInfo[] getLibraries()
	{
		return new ILibraryInfo[] { sourceLibrary };
	}

	public int getType()
	{
		return 1;
	}

	public ICodeElementInfo getParent()
	{
		return null;
	}

	public ICodeElementInfo getAncestor(int type)
	{
		return null;
	}

	public IElementDescriptor getDescription()
	{
		return new ElementDescriptor(context.getName(), context.getProjectPath().toString());
	}

	public void accept(IOpenEdgeElementVisitor visitor)
	{
		if (!visitor.isDone() && visitor.visit(this)) sourceLibrary.accept(visitor);
	}
}
