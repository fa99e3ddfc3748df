/*
 * Turns a parsed compilation unit into a code-model container. readFileContent picks readType when
 * the unit declares a type and readProcedure otherwise. Both build their header and own members
 * first, then call readVariables and readTempTablesAndBuffers on the container they made. Members
 * get an access mode from getAccessMode and a data type from getDataType, and most are created
 * with, or handed, their container as parent. The optional code model is only passed on to
 * OOABLUtil, which builds methods, properties, events and parameters.
 */
package com.daltelin.pdt.project.codeinfo.reader;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IPath;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.IColumnInfo;
import com.daltelin.core.metadata.IDataRelationInfo;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.ICodeContainerInfo;
import com.daltelin.core.metadata.ICodeModel;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.IFieldPairInfo;
import com.daltelin.core.metadata.IFunctionInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IProcedureInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.ITempTableInfo;
import com.daltelin.core.metadata.IVariableInfo;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.core.metadata.impl.BufferInfo;
import com.daltelin.core.metadata.impl.CodeContainerInfo;
import com.daltelin.core.metadata.impl.Column;
import com.daltelin.core.metadata.impl.DataRelation;
import com.daltelin.core.metadata.impl.DatasetInfo;
import com.daltelin.core.metadata.impl.FieldPairInfo;
import com.daltelin.core.metadata.impl.FunctionInfo;
import com.daltelin.core.metadata.impl.MemberInfo;
import com.daltelin.core.metadata.impl.ProcedureInfo;
import com.daltelin.core.metadata.impl.TempTableInfo;
import com.daltelin.core.metadata.impl.TypeInfo;
import com.daltelin.core.metadata.impl.VariableInfo;
import com.daltelin.pdt.core.ast.AbstractDeclaration;
import com.daltelin.pdt.core.ast.BufferDeclaration;
import com.daltelin.pdt.core.ast.ConstructorDeclaration;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.EventDeclaration;
import com.daltelin.pdt.core.ast.FunctionDeclaration;
import com.daltelin.pdt.core.ast.MethodDeclaration;
import com.daltelin.pdt.core.ast.ProcedureDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.PropertyDeclaration;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.TypeDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.core.ast.VariableDeclarationStatement;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IField;

/**
 * Reads a parsed class, interface or procedure into the code model: a source with a type
 * declaration becomes a {@link TypeInfo} with its constructors, methods, properties and events,
 * any other source a {@link ProcedureInfo} with its parameters, internal procedures and functions;
 * both with their variables, temp-tables (and their fields), buffers and datasets, each with its
 * access mode.
 */
public class ASTClassCodeReader
{
	/**
	 * The parsed unit every read draws on; it may be null, and readFileContent rejects that before
	 * reading.
	 */
	private final ICompilationUnit cu;

	/**
	 * The code model that qualifies the type names of members, or null.
	 */
	private final ICodeModel codeModel;

	/**
	 * Reads without a code model, so OOABLUtil is handed null wherever a model would be passed.
	 */
	public ASTClassCodeReader(ICompilationUnit cu)
	{
		this(cu, null);
	}

	/**
	 * Neither argument is checked here; a null unit is only reported when readFileContent runs.
	 */
	public ASTClassCodeReader(ICompilationUnit cu, ICodeModel codeModel)
	{
		this.cu = cu;
		this.codeModel = codeModel;
	}

	/**
	 * Reads the compilation unit.
	 *
	 * @param path the source file, or null when the source has no file
	 * @return the type or procedure read
	 * @throws CodeReaderException when there is no compilation unit or it cannot be read
	 */
	public ICodeContainerInfo readFileContent(IPath path, BuildScope scope) throws CodeReaderException
	{
		// A null unit fails at once, before any container is built.
		if (cu == null) throw new CodeReaderException("No compilation unit to read"); //$NON-NLS-1$
		try
		{
			// The type declaration decides the kind of container: one present means a class or
			// interface, none means a procedure source.
			TypeDeclaration type = cu.getTypeDeclaration();
			return type != null ? readType(type, path) : readProcedure(path);
		}
		catch (RuntimeException e)
		{
			// Only unchecked failures raised while reading are wrapped here; with no path the
			// message reads "Cannot read null".
			throw new CodeReaderException("Cannot read " + path, e); //$NON-NLS-1$
		}
	}

	/**
	 * Builds the header first (name, kind, modifiers, file path, super type, interfaces, USING
	 * names), then constructors, methods, properties and events, then the members a type shares
	 * with procedures.
	 */
	private TypeInfo readType(TypeDeclaration type, IPath path)
	{
		TypeInfo info = new TypeInfo();
		info.setClassName(type.getName());
		info.setInterface(type.isInterface());
		// Class and interface are two separate flags, set here as opposites of each other.
		info.setClass(!type.isInterface());
		info.setFinal(type.isFinal());
		info.setAbstract(type.isAbstract());
		info.setSerializable(type.isSerializable());
		if (path != null) info.setSourceFilePath(path.toOSString());
		TypeName inherits = type.getInherits();
		if (inherits != null) info.setSuperClassName(inherits.getQualifiedName());
		// An interface takes the interfaces it inherits from and a class the ones it implements;
		// both become the container's interface names, and a null array leaves them unset.
		TypeName[] interfaces = type.isInterface() ? type.getSuperInterfaces() : type.getImplements();
		if (interfaces != null)
		{
			String[] names = new String[interfaces.length];
			for (int i = 0; i < interfaces.length; i++)
				names[i] = interfaces[i].getQualifiedName();
			info.setInterfaceNames(names);
		}
		// USING names are stored as imported packages, in the order the unit returns them.
		List<String> usings = new ArrayList<String>();
		for (UsingDeclaration using : cu.getUsingDeclarations())
			usings.add(using.getName());
		info.setImportedPackages(usings.toArray(new String[usings.size()]));

		List<IMethodInfo> constructors = new ArrayList<IMethodInfo>();
		for (ConstructorDeclaration declaration : cu.getConstructors())
			add(constructors, OOABLUtil.getMethod(declaration, codeModel), info);
		info.setConstructors(constructors.toArray(new IMethodInfo[constructors.size()]));
		List<IMethodInfo> methods = new ArrayList<IMethodInfo>();
		for (MethodDeclaration declaration : cu.getMethods())
			add(methods, OOABLUtil.getMethod(declaration, codeModel), info);
		info.setMethods(methods.toArray(new IMethodInfo[methods.size()]));
		List<IPropertyInfo> properties = new ArrayList<IPropertyInfo>();
		for (PropertyDeclaration declaration : cu.getProperties())
			add(properties, OOABLUtil.getProperty(declaration, codeModel), info);
		info.setPropertyInfos(properties.toArray(new IPropertyInfo[properties.size()]));
		List<IEventInfo> events = new ArrayList<IEventInfo>();
		for (EventDeclaration declaration : cu.getEvents())
			add(events, OOABLUtil.getEvent(declaration, codeModel), info);
		info.setEventsInfos(events.toArray(new IEventInfo[events.size()]));
		// These last two steps are the same ones readProcedure ends with.
		readVariables(info);
		readTempTablesAndBuffers(info);
		return info;
	}

	/**
	 * Reads the variables of the unit, those outside its methods, procedures and functions, into
	 * the container.
	 */
	private void readVariables(CodeContainerInfo info)
	{
		List<IVariableInfo> variables = new ArrayList<IVariableInfo>();
		for (VariableDeclarationStatement declaration : cu.getVariables())
		{
			// Each variable is created with the container as its parent.
			VariableInfo variable = new VariableInfo(info);
			variable.setName(declaration.getName());
			variable.setAccessMode(getAccessMode(declaration));
			TypeName type = declaration.getDataType();
			// A declaration without a type name leaves the variable's data type unset.
			if (type != null) variable.setDataType(getDataType(type));
			variables.add(variable);
		}
		info.setVariableInfos(variables.toArray(new IVariableInfo[variables.size()]));
	}

	/**
	 * Reads the temp-tables, with their fields, and the buffers of the unit into the container.
	 */
	private void readTempTablesAndBuffers(CodeContainerInfo info)
	{
		List<ITempTableInfo> tempTables = new ArrayList<ITempTableInfo>();
		for (TemptableDeclaration declaration : cu.getTempTables())
		{
			TempTableInfo tempTable = new TempTableInfo(info);
			tempTable.setName(declaration.getName());
			tempTable.setAccessMode(getAccessMode(declaration));
			List<IColumnInfo> columns = new ArrayList<IColumnInfo>();
			// Each column gets the temp-table as parent, the field's name, its data type through
			// getDataType and its extent.
			for (IField field : declaration.getResolvedColumns())
				columns.add(new Column(tempTable, field.getName(), getDataType(field.getDataType()), field.getExtent()));
			tempTable.setColumns(columns.toArray(new IColumnInfo[columns.size()]));
			tempTables.add(tempTable);
		}
		info.setTempTableInfos(tempTables.toArray(new ITempTableInfo[tempTables.size()]));
		List<IBufferInfo> buffers = new ArrayList<IBufferInfo>();
		for (BufferDeclaration declaration : cu.getBuffers())
		{
			BufferInfo buffer = new BufferInfo(info);
			buffer.setName(declaration.getName());
			buffer.setAccessMode(getAccessMode(declaration));
			// A buffer with no table name keeps its table name unset.
			if (declaration.getTableName() != null) buffer.setTableName(declaration.getTableName().getName());
			buffers.add(buffer);
		}
		info.setBufferInfos(buffers.toArray(new IBufferInfo[buffers.size()]));
		List<IDatasetInfo> datasets = new ArrayList<IDatasetInfo>();
		// Datasets go through the static readDataset, which needs only a declaration and a
		// container.
		for (DatasetDeclaration declaration : cu.getDatasets())
			datasets.add(readDataset(declaration, info));
		info.setDatasetInfos(datasets.toArray(new IDatasetInfo[datasets.size()]));
	}

	/**
	 * Reads a dataset with its access mode, the names of its buffers and its data-relations.
	 */
	public static DatasetInfo readDataset(DatasetDeclaration declaration, CodeContainerInfo container)
	{
		DatasetInfo dataset = new DatasetInfo(container);
		dataset.setName(declaration.getName());
		dataset.setAccessMode(getAccessMode(declaration));
		// Buffer names are stored as declared; nothing here checks them against the container's
		// buffers.
		dataset.setBufferNames(declaration.getBufferNames());
		List<IDataRelationInfo> relations = new ArrayList<IDataRelationInfo>();
		for (DatasetDeclaration.Relation declared : declaration.getRelations())
		{
			DataRelation relation = new DataRelation(dataset);
			relation.setName(declared.getName());
			// The first table of the relation becomes the parent buffer and the second the child.
			relation.setParentBufferName(declared.getTable1().getName());
			relation.setChildBufferName(declared.getTable2().getName());
			relation.setNested(declared.isNested());
			// RELATION-FIELDS lists each parent field followed by its child field
			List<?> fields = declared.getRelationColumnList();
			List<IFieldPairInfo> pairs = new ArrayList<IFieldPairInfo>();
			// Stepping by two pairs the list up: names [a, b, c, d] give (a, b) and (c, d); with
			// five names the fifth has no partner and is left out.
			for (int i = 0; i + 1 < fields.size(); i += 2)
				pairs.add(new FieldPairInfo(relation, (String) fields.get(i), (String) fields.get(i + 1)));
			relation.setFieldPairInfos(pairs.toArray(new IFieldPairInfo[pairs.size()]));
			relations.add(relation);
		}
		dataset.setDataRelations(relations.toArray(new IDataRelationInfo[relations.size()]));
		return dataset;
	}

	/**
	 * @return the access mode that a DEFINE statement names; PRIVATE when it names none
	 */
	private static AccessMode getAccessMode(AbstractDeclaration declaration)
	{
		// Any modifier token other than the four below, including the value for none, maps to
		// PRIVATE.
		switch (declaration.getAccessModifier())
		{
		case ProgressParserTokenTypes.PUBLIC:
			return AccessMode.PUBLIC;
		case ProgressParserTokenTypes.PROTECTED:
			return AccessMode.PROTECTED;
		case ProgressParserTokenTypes.PACKAGE__PROTECTED:
			return AccessMode.PACKAGE_PROTECTED;
		case ProgressParserTokenTypes.PACKAGE__PRIVATE:
			return AccessMode.PACKAGE_PRIVATE;
		default:
			return AccessMode.PRIVATE;
		}
	}

	/**
	 * @return the data type that the type name names, or null when there is no type name
	 */
	private static IDataType getDataType(TypeName type)
	{
		// A null type passes straight through, so callers may hand over a missing type name.
		if (type == null) return null;
		IDataType dataType = DataTypes.getDataType(type.getName());
		// A known type is found by name; an unknown name gets a new data type built from it. For
		// example, a name with no match in DataTypes goes to createDataType.
		return dataType != null ? dataType : DataTypes.createDataType(type.getName());
	}

	/**
	 * Adds a member read from a declaration (null when it has no name) under its type.
	 */
	private static <T extends IMemberInfo> void add(List<T> members, T member, TypeInfo parent)
	{
		// A declaration OOABLUtil could not read gives null and is skipped.
		if (member == null) return;
		// Only MemberInfo values can take a parent; any other IMemberInfo is added without one.
		if (member instanceof MemberInfo) ((MemberInfo) member).setParent(parent);
		members.add(member);
	}

	/**
	 * Builds the file's procedure: name and path from the file, its parameters, internal
	 * procedures and functions, then the members shared with types.
	 */
	private ProcedureInfo readProcedure(IPath path)
	{
		ProcedureInfo info = new ProcedureInfo();
		if (path != null)
		{
			// The name is the file name without extension: a path ending in orders/custlist.p
			// gives custlist. Without a path the procedure stays unnamed.
			info.setName(path.removeFileExtension().lastSegment());
			info.setSourceFilePath(path.toOSString());
		}
		info.setParameterInfos(OOABLUtil.getParameterInfos(cu.getParameters(), info, codeModel));
		List<IProcedureInfo> internals = new ArrayList<IProcedureInfo>();
		for (ProcedureDeclaration declaration : cu.getProcedures())
		{
			ProcedureInfo internal = new ProcedureInfo();
			internal.setName(declaration.getName());
			// Internal procedures are separate ProcedureInfo objects, marked internal and linked
			// to the file's procedure as parent.
			internal.setInternal(true);
			internal.setParentCodeElementInfo(info);
			internal.setParameterInfos(OOABLUtil.getParameterInfos(declaration.getParameters(), internal, codeModel));
			internals.add(internal);
		}
		info.setInternalProcedureInfos(internals.toArray(new IProcedureInfo[internals.size()]));
		List<IFunctionInfo> functions = new ArrayList<IFunctionInfo>();
		for (FunctionDeclaration declaration : cu.getFunctions())
		{
			FunctionInfo function = new FunctionInfo(info);
			function.setName(declaration.getName());
			function.setProtoType(declaration.isPrototype());
			function.setParameterInfos(OOABLUtil.getParameterInfos(declaration.getParameters(), function, codeModel));
			String returnType = declaration.getReturnType();
			// No return type means VOID; otherwise the name is looked up, and if that finds
			// nothing the next line builds a data type from the name.
			IDataType dataType = returnType == null ? DataTypes.VOID : DataTypes.getDataType(returnType);
			function.setReturnType(dataType != null ? dataType : DataTypes.createDataType(returnType));
			functions.add(function);
		}
		info.setFunctionInfos(functions.toArray(new IFunctionInfo[functions.size()]));
		// As for a type, variables come first, then temp-tables, buffers and datasets.
		readVariables(info);
		readTempTablesAndBuffers(info);
		return info;
	}
}
