/*
 * Converts values between the Java types of the program and the types a data source stores.
 */
package com.daltelin.core.dataaccess;

/**
 * Data-type converter of a data accessor.
 */
public interface IDataTypeConverter
{
	/**
	 * @return the value as the data source takes it
	 */
	Object convertJavaToDataSource(Object value);

	/**
	 * @return the column's value as the program uses it
	 */
	Object convertDataSourceToJava(Column column);

	/**
	 * @return the java.sql.Types codes whose values convertDataSourceToJava converts
	 */
	int[] typesDataSourceToJava();
}
