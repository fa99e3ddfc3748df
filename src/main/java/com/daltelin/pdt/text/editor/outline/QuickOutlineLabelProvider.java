/*
 * Supplies icons, labels and text colours for the quick outline tree, covering both declarations
 * of the current unit and inherited metadata objects such as properties, methods, events,
 * datasets, temp tables, columns, indexes and parameters. getImage picks an icon for each metadata
 * type. It combines createFlag and addParameterDecorators into decorator bits and hands both to
 * getDecoratedImage. getText builds a label from the element's name, its type details and, for
 * members, the declaring container. getForeground draws metadata elements in gray. Any element
 * that is not matched in these methods is passed to ASTLabelProvider.
 */
package com.daltelin.pdt.text.editor.outline;

import com.daltelin.core.metadata.DataTypes;
import com.daltelin.core.metadata.IColumnInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.IIndexEntryInfo;
import com.daltelin.core.metadata.IIndexInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.ITempTableInfo;
import com.daltelin.core.metadata.IVariableInfo;
import com.daltelin.core.metadata.OOABLUtil;
import com.daltelin.core.metadata.ParameterMode;
import com.daltelin.core.metadata.ParameterType;
import com.daltelin.pdt.core.ast.BufferParameterDeclaration;
import com.daltelin.pdt.core.ast.ParameterDeclaration;
import com.daltelin.pdt.core.ast.TypeName;
import com.daltelin.pdt.core.ast.model.IASTNode;
import com.daltelin.pdt.text.SharedImages;
import com.daltelin.pdt.text.decorator.OEElementImageDescriptor;
import com.daltelin.pdt.text.views.ASTLabelProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * The superclass receives every element this class does not handle, including the String section
 * names and AST nodes other than parameter declarations.
 */
public class QuickOutlineLabelProvider extends ASTLabelProvider {

	public QuickOutlineLabelProvider() {
	}

	public Image getImage(Object element) {

		// Bit flags handed to getDecoratedImage; only elements that set a descriptor here are
		// decorated, and every other element falls through to the superclass.
		int flags = 0;
		ImageDescriptor descriptor = null;

		// Properties are tested first. Abstract ones get the abstract icon, and the number from
		// getAccessMode().getMode() is turned into an access bit by createFlag; false is passed
		// for final because properties are never marked final here.
		if (element instanceof IPropertyInfo) {
			IPropertyInfo property = (IPropertyInfo) element;
			descriptor = SharedImages.getImageDescriptor(property.isAbstract() ? "icons/16/property_abs_obj.gif"
					: "icons/16/property_obj.gif");
			flags = createFlag(property.isStatic(), false, property.getAccessMode().getMode());

		} else if (element instanceof IVariableInfo) {
			IVariableInfo var = (IVariableInfo) element;
			descriptor = SharedImages.getImageDescriptor("icons/16/var_obj.gif");
			flags = createFlag(var.isStatic(), false, var.getAccessMode().getMode());
		} else if (element instanceof IEventInfo) {
			IEventInfo event = (IEventInfo) element;
			descriptor = SharedImages.getImageDescriptor(event.isAbstract() ? "icons/16/event_abs_obj.gif" : "icons/16/event_obj.gif");
			flags = createFlag(event.isStatic(), event.isFinal(), event.getAccessMode().getMode());

		} else if (element instanceof IMethodInfo) {
			IMethodInfo method = (IMethodInfo) element;
			descriptor = SharedImages.getImageDescriptor(method.isAbstract() ? "icons/16/method_abs_obj.gif" : "icons/16/method_obj.gif");
			flags = createFlag(method.isStatic(), method.isFinal(), method.getAccessMode().getMode());

		} else if (element instanceof IDatasetInfo) {
			IDatasetInfo dataset = (IDatasetInfo) element;
			descriptor = SharedImages.getImageDescriptor("icons/16/dataset_obj.gif");
			flags = createFlag(dataset.isStatic(), false, dataset.getAccessMode().getMode());
		} else if (element instanceof ITempTableInfo) {
			ITempTableInfo tempTable = (ITempTableInfo) element;
			descriptor = SharedImages.getImageDescriptor("icons/16/table.gif");
			flags = createFlag(tempTable.isStatic(), false, tempTable.getAccessMode().getMode());
		} else if (element instanceof IColumnInfo) {
			descriptor = SharedImages.getImageDescriptor("icons/16/field.gif");
		} else if (element instanceof IIndexInfo) {
			descriptor = SharedImages.getImageDescriptor("icons/16/index.gif");
		} else if (element instanceof IParameterInfo) {
			descriptor = SharedImages.getImageDescriptor("icons/16/argument_obj.png");
			flags = addParameterDecorators(flags, element);
		}

		if (descriptor != null) {
			return getDecoratedImage(descriptor, flags);
		}

		return super.getImage(element);
	}

	/**
	 * Returns the incoming flags with at most one mode bit ORed in. Any mode that has no case
	 * leaves the flags unchanged through the default branch.
	 */
	private int addParameterDecorators(int flags, Object element) {
		IParameterInfo param = (IParameterInfo) element;
		ParameterMode mode = param.getMode();
		int decor = flags;
		// INPUT_OUTPUT and BUFFER set the same decorator bit, so both look the same.
		switch (mode) {
		case INPUT:
			decor = flags | OEElementImageDescriptor.INPUT;
			break;
		case OUTPUT:
			decor = flags | OEElementImageDescriptor.OUTPUT;
			break;
		case INPUT_OUTPUT:
			decor = flags | OEElementImageDescriptor.INPUT_OUTPUT;
			break;
		case BUFFER:
			decor = flags | OEElementImageDescriptor.INPUT_OUTPUT;
			break;
		case RETURN:
			decor = flags | OEElementImageDescriptor.RETURN;
			break;
		default:
			break;
		}
		return decor;
	}

	/**
	 * Builds decorator bits: static sets STATIC, final sets FINAL, and the access mode adds one bit.
	 * For example, static with mode 4 gives STATIC | PUBLIC (0x102), and a mode outside 0 to 4 adds
	 * nothing.
	 */
	private int createFlag(boolean isStatic, boolean isFinal, int mode) {
		int flag = 0;
		if (isStatic) {
			flag |= OEElementImageDescriptor.STATIC;
		}

		if (isFinal) {
			flag |= OEElementImageDescriptor.FINAL;
		}

		if (mode == 4) {
			flag |= OEElementImageDescriptor.PUBLIC;
		} else if (mode == 2) {
			flag |= OEElementImageDescriptor.PROTECTED;
		} else if (mode == 0) {
			flag |= OEElementImageDescriptor.PRIVATE;
		} else if (mode == 1) {
			flag |= OEElementImageDescriptor.PACKAGE_PRIVATE;
		} else if (mode == 3) {
			flag |= OEElementImageDescriptor.PACKAGE_PROTECTED;
		}
		return flag;
	}

	/**
	 * Metadata branches store their text in labelName and drop through to the fallback test, while
	 * parameter branches return at once. For a variable the label is the name, two spaces, the ABL
	 * type name, the extent string, " - " and the display form of the container's full name.
	 */
	public String getText(Object element) {
		String labelName = "";
		if (element instanceof IVariableInfo) {
			IVariableInfo var = (IVariableInfo) element;
			StringBuilder builder = new StringBuilder(var.getName());
			builder.append("  ");
			builder.append(var.getDataType().getABLName(true));
			builder.append(DataTypes.getExtentString(var.getExtent()));
			builder.append(" - ");
			builder.append(OOABLUtil.getDisplayTypeName(var.getCodeContainer().getFullName()));
			labelName = builder.toString();
		} else if (element instanceof IEventInfo) {
			IEventInfo event = (IEventInfo) element;
			StringBuilder builder = new StringBuilder();
			builder.append(event.getName());
			IParameterInfo[] params = event.getParameters();
			if (params.length > 0) {
				builder.append(" (");
				for (IParameterInfo param : params) {
					// Compares by reference with the first element, so an identical parameter
					// object repeated later would also miss its comma.
					if (param != params[0]) {
						builder.append(", ");
					}
					builder.append(OOABLUtil.getDisplayTypeName(param.getDataType().getDataTypeName()));
				}
				builder.append(")");
			}
			builder.append(" - ");
			builder.append(event.getCodeContainer().getFullName());
			labelName = builder.toString();
		} else if (element instanceof IMethodInfo) {
			IMethodInfo method = (IMethodInfo) element;
			// Method labels take the form name, " - ", optional return type with extent and " - ",
			// then container. For example, a method Foo returning a non-VOID type with extent 3
			// gives "Foo - " + type + "[3] - " + container, while a VOID or missing return type
			// goes straight from "Foo - " to the container.
			StringBuilder builder = new StringBuilder(method.getName());
			builder.append(" - ");
			if (method.getReturnType() != null) {
				IDataType dataType = method.getReturnType().getDataType();

				// VOID methods show no return type
				if (!"VOID".equalsIgnoreCase(dataType.getDataTypeName())) {
					builder.append(OOABLUtil.getDisplayTypeName(dataType.getDataTypeName()));
					int extent = method.getReturnType().getExtent();
					// Extent arrays show their size: an extent of 5 gives "[5]", and an extent of
					// zero or less shows nothing.
					if (extent > 0) {
						builder.append("[");
						builder.append(extent);
						builder.append("]");
					}
					builder.append(" - ");
				}
			}
			builder.append(OOABLUtil.getDisplayTypeName(method.getCodeContainer().getFullName()));
			labelName = builder.toString();
		} else if (element instanceof IDatasetInfo) {
			// Datasets and temp tables show only their name and the raw full name of the declaring
			// container.
			IDatasetInfo dataset = (IDatasetInfo) element;
			StringBuilder builder = new StringBuilder(dataset.getName());
			builder.append(" - ");
			builder.append(dataset.getCodeContainer().getFullName());
			labelName = builder.toString();
		} else if (element instanceof ITempTableInfo) {
			ITempTableInfo tempTable = (ITempTableInfo) element;
			StringBuilder builder = new StringBuilder(tempTable.getName());
			builder.append(" - ");
			builder.append(tempTable.getCodeContainer().getFullName());
			labelName = builder.toString();
		} else if (element instanceof IColumnInfo) {
			// Column labels have a single space between the name and the ABL type name and never
			// show a container.
			IColumnInfo column = (IColumnInfo) element;
			StringBuilder builder = new StringBuilder(column.getName());
			builder.append(" ");
			builder.append(column.getDataType().getABLName(true));
			labelName = builder.toString();
		} else if (element instanceof IIndexInfo) {
			IIndexInfo index = (IIndexInfo) element;
			StringBuilder builder = new StringBuilder(index.getName());
			// An index whose entries are null or empty shows just its name with no brackets, so
			// deleteCharAt only runs after at least one comma has been appended.
			IIndexEntryInfo[] indexEntryInfos = index.getEntries();
			if (indexEntryInfos != null && indexEntryInfos.length > 0) {
				builder.append("[");
				// Every column name is followed by a comma and the last comma is removed
				// afterwards; for columns a and b the label becomes "name[a,b]".
				for (IIndexEntryInfo info : indexEntryInfos) {
					builder.append(info.getColumnName() + ",");
				}
				builder.deleteCharAt(builder.length() - 1);
				builder.append("]");
			}
			labelName = builder.toString();
		} else if (element instanceof BufferParameterDeclaration) {
			// This is tested before ParameterDeclaration, so an element matching both gets the
			// BUFFER label instead of a type name.
			BufferParameterDeclaration paramDeclaration = (BufferParameterDeclaration) element;
			// Parameter branches return directly and so skip the fallback to the superclass text.
			return paramDeclaration.getName() + " : " + "BUFFER";
		} else if (element instanceof ParameterDeclaration) {
			ParameterDeclaration paramDeclaration = (ParameterDeclaration) element;
			TypeName dType = paramDeclaration.getDataType();
			// The declared type name is used when there is one, otherwise the resolved type
			// string.
			String type = dType == null ? paramDeclaration.getResolvedDataType() : dType.getName();
			return paramDeclaration.getName() + " : " + type;
		} else if (element instanceof IParameterInfo) {
			// Buffer parameters end with a trailing space after BUFFER. For other parameters a
			// null data type leaves "name : " followed only by the extent string.
			IParameterInfo param = (IParameterInfo) element;
			StringBuilder builder = new StringBuilder();
			if (param.getParameterType() == ParameterType.BUFFER) {
				builder.append(param.getName() + " : BUFFER ");
			} else {
				builder.append(param.getName());
				builder.append(" : ");
				IDataType dataType = param.getDataType();
				if (dataType != null) {
					if (param.getParameterType() == ParameterType.TABLE || param.getParameterType() == ParameterType.DATASET) {
						// Table and dataset parameters passed as a handle get a "-HANDLE" suffix
						// on the parameter type name.
						if (dataType == DataTypes.HANDLE) {
							builder.append(param.getParameterType().getName() + "-HANDLE");
						} else {
							builder.append(param.getParameterType().getName());
						}
					} else {
						builder.append(dataType.getABLName(true));
					}
				}
				builder.append(DataTypes.getExtentString(param.getExtent()));
			}
			return builder.toString();
		}

		// An empty label means the element type was not handled here, so the superclass text is
		// used.
		if (!("".equals(labelName)) && labelName != null)
			return labelName;
		else
			return super.getText(element);
	}

	/**
	 * String section names and IASTNode elements of the current unit keep the superclass colour.
	 * Display.getCurrent() returns the display of the calling thread, so this is expected to run
	 * on the UI thread.
	 */
	public Color getForeground(Object element) {
		// Metadata elements (inherited members) are drawn in dark gray
		if (element != null && !(element instanceof String) && !(element instanceof IASTNode)) {
			return Display.getCurrent().getSystemColor(SWT.COLOR_DARK_GRAY);
		}
		return super.getForeground(element);
	}

}
