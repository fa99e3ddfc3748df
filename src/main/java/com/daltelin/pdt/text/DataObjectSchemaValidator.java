/*
 * Reads the schema file of a Data Object service: the temp-tables and datasets that the file
 * defines, each mapped to its status, and for the full definitions also the file's annotations.
 * The file is parsed with the project's own parser into the code model; no runtime is needed. A
 * file that cannot be found, or that defines nothing, gives an empty map.
 */
package com.daltelin.pdt.text;

import com.daltelin.core.metadata.AccessMode;
import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IAnnotationAttributeInfo;
import com.daltelin.core.metadata.IColumnInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.impl.AnnotationAttributeInfo;
import com.daltelin.core.metadata.impl.AnnotationInfo;
import com.daltelin.core.metadata.impl.Column;
import com.daltelin.core.metadata.impl.DatasetInfo;
import com.daltelin.core.metadata.impl.ProcedureInfo;
import com.daltelin.core.metadata.impl.TempTableInfo;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.AbstractDeclaration;
import com.daltelin.pdt.core.ast.Annotation;
import com.daltelin.pdt.core.ast.DatasetDeclaration;
import com.daltelin.pdt.core.ast.FieldDeclaration;
import com.daltelin.pdt.core.ast.ProgressParserTokenTypes;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.TemptableDeclaration;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.ast.model.IField;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.codeinfo.reader.ASTClassCodeReader;
import com.daltelin.pdt.text.editor.ProjectASTContext;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * The schema validator of the Data Object mode of Define Service Interface, registered by
 * {@link OEPlugin} when it starts. The schema is named by the path of its file, in the workspace or
 * on disk.
 */
public class DataObjectSchemaValidator implements ISchemaValidator {

	/**
	 * @return the temp-tables and datasets of the schema file, in the order they are defined
	 */
	public Map<Object, Status> getSchemaDefinitions(String databaseName, IOpenEdgeProject oeProject, IProgressMonitor monitor) {
		return readSchema(databaseName, oeProject, monitor, false);
	}

	/**
	 * @return the temp-tables and datasets of the schema file, and its annotations (status OK)
	 */
	public Map<Object, Status> getFullSchemaDefinitions(String databaseName, IOpenEdgeProject oeProject, IProgressMonitor monitor) {
		return readSchema(databaseName, oeProject, monitor, true);
	}

	private Map<Object, Status> readSchema(String schemaFile, IOpenEdgeProject oeProject, IProgressMonitor monitor, boolean full) {
		Map<Object, Status> definitions = new LinkedHashMap<Object, Status>();
		File file = findFile(schemaFile);
		if (file == null) {
			return definitions;
		}
		IASTContext context = oeProject != null ? new ProjectASTContext(oeProject) : new PropathASTContext(null);
		ICompilationUnit cu = ASTManager.getASTManager().createAST(file, context, monitor, 1);
		if (cu == null) {
			return definitions;
		}
		ProcedureInfo container = new ProcedureInfo();
		container.setName(new Path(file.getPath()).removeFileExtension().lastSegment());
		container.setSourceFilePath(file.getPath());

		Set<String> tableNames = new HashSet<String>();
		for (TemptableDeclaration declaration : cu.getTempTables()) {
			TempTableInfo table = readTempTable(declaration, container);
			definitions.put(table, getStatus(table));
			tableNames.add(table.getName().toLowerCase());
		}
		for (DatasetDeclaration declaration : cu.getDatasets()) {
			DatasetInfo dataset = ASTClassCodeReader.readDataset(declaration, container);
			// a dataset over a buffer that the file defines no temp-table for cannot be served
			Status status = Status.OK;
			for (String buffer : dataset.getBufferNames()) {
				if (!tableNames.contains(buffer.toLowerCase())) {
					status = Status.INVALID_DEFINTION;
				}
			}
			definitions.put(dataset, status);
		}
		if (full) {
			for (Annotation annotation : cu.getAnnotations()) {
				AnnotationInfo info = new AnnotationInfo(annotation.getName(), container);
				List<IAnnotationAttributeInfo> attributes = new ArrayList<IAnnotationAttributeInfo>();
				for (Map.Entry<String, String> attribute : annotation.getAttributes().entrySet()) {
					attributes.add(new AnnotationAttributeInfo(info, attribute.getKey(), attribute.getValue()));
				}
				info.setProperties(attributes.toArray(new IAnnotationAttributeInfo[attributes.size()]));
				definitions.put(info, Status.OK);
			}
		}
		return definitions;
	}

	/**
	 * The schema is a workspace path ("Project/schema.i") or a file system path.
	 */
	private static File findFile(String schemaFile) {
		if (schemaFile == null || schemaFile.length() == 0) {
			return null;
		}
		Path path = new Path(schemaFile);
		if (path.segmentCount() > 1) {
			IFile resource = ResourcesPlugin.getWorkspace().getRoot().getFile(path);
			if (resource.exists() && resource.getLocation() != null) {
				return resource.getLocation().toFile();
			}
		}
		File file = new File(schemaFile);
		return file.isFile() ? file : null;
	}

	/**
	 * The columns are those of the temp-table with the ones it takes LIKE another table.
	 */
	private static TempTableInfo readTempTable(TemptableDeclaration declaration, ProcedureInfo container) {
		TempTableInfo table = new TempTableInfo(container);
		table.setName(declaration.getName());
		table.setAccessMode(getAccessMode(declaration));
		table.setBeforeTableName(declaration.getBeforeTable());
		table.setSerializeName(declaration.getSerializeName());
		List<IColumnInfo> columns = new ArrayList<IColumnInfo>();
		for (IField field : declaration.getResolvedColumns()) {
			String typeName = field instanceof FieldDeclaration ? ((FieldDeclaration) field).getResolvedTypeName()
					: field.getDataType() != null ? field.getDataType().getName() : null;
			IDataType dataType = DataTypes.getDataType(typeName);
			columns.add(new Column(table, field.getName(), dataType != null ? dataType : DataTypes.createDataType(typeName),
					field.getExtent()));
		}
		table.setColumns(columns.toArray(new IColumnInfo[columns.size()]));
		return table;
	}

	/**
	 * A definition without an access modifier is private, as in a class.
	 */
	private static AccessMode getAccessMode(AbstractDeclaration declaration) {
		switch (declaration.getAccessModifier()) {
		case ProgressParserTokenTypes.PUBLIC:
			return AccessMode.PUBLIC;
		case ProgressParserTokenTypes.PROTECTED:
			return AccessMode.PROTECTED;
		default:
			return AccessMode.PRIVATE;
		}
	}

	/**
	 * A temp-table without fields is no valid definition; one with a handle or an object field
	 * holds data that a Data Object cannot send to its client.
	 */
	private static Status getStatus(TempTableInfo table) {
		if (table.getColumnCount() == 0) {
			return Status.INVALID_DEFINTION;
		}
		for (IColumnInfo column : table.getColumns()) {
			IDataType type = column.getDataType();
			String name = type != null ? type.getDataTypeName() : null;
			IDataType scalar = DataTypes.getDataType(name);
			boolean isLob = "BLOB".equalsIgnoreCase(name) || "CLOB".equalsIgnoreCase(name);
			if ((scalar == null && !isLob) || scalar == DataTypes.HANDLE || scalar == DataTypes.WIDGET_HANDLE
					|| scalar == DataTypes.COMPONENT_HANDLE) {
				return Status.NON_SUPPORTED_DATATYPE;
			}
		}
		return Status.OK;
	}
}
