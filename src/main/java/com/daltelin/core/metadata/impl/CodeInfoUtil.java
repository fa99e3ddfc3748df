/*
 * Shared constants and helpers of the code model implementation: the empty arrays that getters
 * return instead of null, and the list formatting used in element descriptions.
 */
package com.daltelin.core.metadata.impl;

import com.daltelin.core.metadata.IAnnotationInfo;
import com.daltelin.core.metadata.IBufferInfo;
import com.daltelin.core.metadata.IBufferReferenceInfo;
import com.daltelin.core.metadata.IColumnInfo;
import com.daltelin.core.metadata.IDataRelationInfo;
import com.daltelin.core.metadata.IDataSourceInfo;
import com.daltelin.core.metadata.IDataType;
import com.daltelin.core.metadata.IDatasetInfo;
import com.daltelin.core.metadata.IEventInfo;
import com.daltelin.core.metadata.IFieldPairInfo;
import com.daltelin.core.metadata.IFunctionInfo;
import com.daltelin.core.metadata.IHandleInfo;
import com.daltelin.core.metadata.IIndexEntryInfo;
import com.daltelin.core.metadata.IIndexInfo;
import com.daltelin.core.metadata.IMemberInfo;
import com.daltelin.core.metadata.IMethodInfo;
import com.daltelin.core.metadata.IParameterInfo;
import com.daltelin.core.metadata.IProcedureInfo;
import com.daltelin.core.metadata.IPropertyInfo;
import com.daltelin.core.metadata.IQueryInfo;
import com.daltelin.core.metadata.ITempTableInfo;
import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.core.metadata.IVariableInfo;

/**
 * Helpers for the code model implementation classes.
 */
public final class CodeInfoUtil
{
	/**
	 * Shared zero-length arrays that getters can return instead of null. A zero-length array holds
	 * no elements that could be changed, so one instance per element type can serve every caller,
	 * and callers can loop over the result without a null check.
	 */
	public static final IAnnotationInfo[] EMPTY_ANNOTATIONINFOS = new IAnnotationInfo[0];
	public static final IBufferInfo[] EMPTY_BUFFERINFOS = new IBufferInfo[0];
	public static final IBufferReferenceInfo[] EMPTY_BUFFERREFERENCEINFOS = new IBufferReferenceInfo[0];
	public static final IColumnInfo[] EMPTY_COLUMNINFOS = new IColumnInfo[0];
	public static final IDataRelationInfo[] EMPTY_DATARELATIONINFOS = new IDataRelationInfo[0];
	public static final IDatasetInfo[] EMPTY_DATASETINFOS = new IDatasetInfo[0];
	public static final IDataSourceInfo[] EMPTY_DATASOURCEINFOS = new IDataSourceInfo[0];
	public static final IDataType[] EMPTY_DATATYPEINFOS = new IDataType[0];
	public static final IEventInfo[] EMPTY_EVENTSINFOS = new IEventInfo[0];
	public static final IFieldPairInfo[] EMPTY_FIELDPAIRINFOINFOS = new IFieldPairInfo[0];
	public static final IFunctionInfo[] EMPTY_FUNTIONINFOS = new IFunctionInfo[0];
	public static final IHandleInfo[] EMPTY_HANDLEINFOS = new IHandleInfo[0];
	public static final IIndexEntryInfo[] EMPTY_INDEXENTRYINFOS = new IIndexEntryInfo[0];
	public static final IIndexInfo[] EMPTY_INDEXINFOS = new IIndexInfo[0];
	public static final IMemberInfo[] EMPTY_MEMBERINFOS = new IMemberInfo[0];
	public static final IMethodInfo[] EMPTY_METHODINFOS = new IMethodInfo[0];
	public static final IParameterInfo[] EMPTY_PARAMETERINFOS = new IParameterInfo[0];
	public static final IProcedureInfo[] EMPTY_PROCEDUREINFOS = new IProcedureInfo[0];
	public static final IPropertyInfo[] EMPTY_PROPERTYINFOS = new IPropertyInfo[0];
	public static final IQueryInfo[] EMPTY_QUERYINFOS = new IQueryInfo[0];
	public static final ITempTableInfo[] EMPTY_TEMPTABLEINFOS = new ITempTableInfo[0];
	public static final ITypeInfo[] EMPTY_TYPEINFOS = new ITypeInfo[0];
	public static final IVariableInfo[] EMPTY_VARIABALEINFOS = new IVariableInfo[0];

	/**
	 * The private constructor keeps the class from being instantiated, since it holds only static
	 * constants and helpers.
	 */
	private CodeInfoUtil()
	{
	}

	/**
	 * Appends the string form of each element, separated by ", ".
	 */
	public static void fillArrayString(StringBuilder buffer, Object[] elements)
	{
		// A null array appends nothing, so the buffer is left exactly as it was passed in rather
		// than receiving the text "null".
		if (elements == null)
		{
			return;
		}
		// The separator goes before every element except the first, so the elements a, b and c
		// append "a, b, c", a single element appends no separator, and an empty array appends
		// nothing at all.
		for (int i = 0; i < elements.length; i++)
		{
			if (i > 0)
			{
				buffer.append(", ");
			}
			// StringBuilder.append(Object) goes through String.valueOf, so each element's toString
			// result is used and a null element appears as "null". Text already in the buffer is
			// kept, and the list is added after it.
			buffer.append(elements[i]);
		}
	}
}
