/*
 * Runs SQLClient and SingleTableDataAccessor against a live database whose customer table is set
 * up once for the class by a script resource. The database address and credentials come from
 * system properties with local defaults, and each test builds its own accessor over a new
 * JDBCDatabaseConnector. The tests read a table's columns through information_schema, read and
 * count customer rows with a wildcard selection, and update a row. They also check that failing
 * inserts come back as DataException while the row count stays at the three customers the script
 * leaves.
 */
package com.daltelin.core.sql;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.daltelin.core.dataaccess.Column;
import com.daltelin.core.dataaccess.DataException;
import com.daltelin.core.dataaccess.Row;
import com.daltelin.core.dataaccess.SingleTableDataAccessor;

import java.io.File;
import java.math.BigDecimal;
import java.sql.Types;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * SQLClient and SingleTableDataAccessor against the PostgreSQL database that .ci/run starts on
 * localhost (settings pdt.test.db.url, pdt.test.db.user, pdt.test.db.password).
 */
class SQLClientTest {

	/**
	 * Each setting can be overridden with a -D system property on the test JVM; otherwise the
	 * local default shown is used.
	 */
	static final String URL = System.getProperty("pdt.test.db.url", "jdbc:postgresql://localhost:5432/pdttest");
	static final String USER = System.getProperty("pdt.test.db.user", "pdt");
	static final String PASSWORD = System.getProperty("pdt.test.db.password", "pdt");

	@BeforeAll
	static void createTable() throws Exception {
		// Runs once before any test of the class; the script is looked up on the test classpath
		// and turned into a File through its URI, so it must be a plain file there.
		SQLClient.execScript(URL, USER, PASSWORD, new File(SQLClientTest.class.getResource("/core/customer.sql").toURI()));
	}

	/**
	 * Builds one column of the given table, always typed VARCHAR and labelled with its own name;
	 * the tests pass null as the value where the column only names what to read or sort by.
	 */
	private static Column column(String table, String name, Object value) {
		Column c = new Column(table, name, Types.VARCHAR, name, false);
		c.setColumnValue(value);
		return c;
	}

	@Test
	void readsSchemaAndRowsOfATable() throws Exception {
		// schema: the columns of the table, from the database's information schema
		SingleTableDataAccessor schema = new SingleTableDataAccessor(new JDBCDatabaseConnector(URL, USER, PASSWORD),
				"information_schema");
		Row byTable = new Row("columns");
		byTable.addColumn(column("columns", "table_name", "customer"));
		// Reads column_name and is_nullable of every column of customer, sorted by
		// ordinal_position, so index 0 is the first declared column and index 3 the last of the
		// four.
		List<?> cols = schema.read(new Column[] { column("columns", "column_name", null), column("columns", "is_nullable", null) },
				byTable, new Column[] { column("columns", "ordinal_position", null) });
		assertEquals(4, cols.size());
		Row first = (Row) cols.get(0);
		assertEquals("cust_num", first.getColumn("column_name").getColumnValue());
		assertEquals("NO", first.getColumn("is_nullable").getColumnValue());
		assertEquals("active", ((Row) cols.get(3)).getColumn("column_name").getColumnValue());

		// rows: a LIKE selection ("A*"), sorted, with each column's type mapped
		SingleTableDataAccessor data = new SingleTableDataAccessor(new JDBCDatabaseConnector(URL, USER, PASSWORD), "public");
		Row byName = new Row("customer");
		byName.addColumn(column("customer", "name", "A*"));
		// The value A* selects names that start with A; two customers match, both for the count
		// and for the read below.
		assertEquals(2, data.countRows(byName));
		// A null column list reads every column, which is why cust_num, balance and active can be
		// checked on a row selected only by name.
		List<?> rows = data.read(null, byName, new Column[] { column("customer", "name", null) });
		assertEquals(2, rows.size());
		Row alpine = (Row) rows.get(0);
		assertEquals("customer", alpine.getTableName());
		assertEquals("Alpine Sports", alpine.getColumn("name").getColumnValue());
		// Each value comes back as the Java type of its SQL column: Integer for the key,
		// BigDecimal with its scale for the balance, Boolean for the flag.
		assertEquals(Integer.valueOf(1), alpine.getColumn("cust_num").getColumnValue());
		assertEquals(new BigDecimal("120.50"), alpine.getColumn("balance").getColumnValue());
		assertEquals(Boolean.TRUE, alpine.getColumn("active").getColumnValue());
		assertEquals("Aurora Cycles", ((Row) rows.get(1)).getColumn("name").getColumnValue());

		// the same rows through SQLClient's plain query
		List<?> plain = SQLClient.getQueryArrayList(URL, USER, PASSWORD, "SELECT name FROM customer ORDER BY cust_num");
		// getQueryArrayList gives one String array per row in query order, so index 1 is the row
		// with the second lowest cust_num.
		assertEquals("Bergen Outfitters", ((String[]) plain.get(1))[0]);
	}

	@Test
	void readsEveryRowWithoutASelection() throws Exception {
		SingleTableDataAccessor data = new SingleTableDataAccessor(new JDBCDatabaseConnector(URL, USER, PASSWORD), "public");
		// With a null selection and a null sort the whole table is read: all three customers.
		assertEquals(3, data.read(new Column[] { column("customer", "name", null) }, null, null).size());
	}

	@Test
	void writesThroughTheAccessorAndReportsFailures() throws Exception {
		SingleTableDataAccessor data = new SingleTableDataAccessor(new JDBCDatabaseConnector(URL, USER, PASSWORD), "public");
		Row bergen = new Row("customer");
		bergen.addColumn(column("customer", "cust_num", 2));
		Row set = new Row("customer");
		set.addColumn(column("customer", "balance", new BigDecimal("10.00")));
		// Sets balance to 10.00 on the rows matching cust_num 2, then reads that row back with the
		// same selection row.
		data.update(bergen, set);
		assertEquals(new BigDecimal("10.00"), ((Row) data.read(null, bergen, null).get(0)).getColumn("balance").getColumnValue());

		// a duplicate key fails the insert, and the failure comes as a DataException
		Row dup = new Row("customer");
		dup.addColumn(column("customer", "cust_num", 2));
		dup.addColumn(column("customer", "name", "Duplicate"));
		// cust_num 2 already exists, so the insert breaks the key, and create reports it with this
		// fixed message.
		DataException e = assertThrows(DataException.class, () -> data.create(List.of(dup)));
		assertEquals("Insert failed.", e.getMessage());
		// the pooled connection went back unharmed: the next read works
		assertTrue(data.countRows(new Row("customer")) == 3);
	}

	@Test
	void closingInATransactionRollsItBack() throws Exception {
		SingleTableDataAccessor data = new SingleTableDataAccessor(new JDBCDatabaseConnector(URL, USER, PASSWORD), "public");
		Row dakota = new Row("customer");
		dakota.addColumn(column("customer", "cust_num", 4));
		dakota.addColumn(column("customer", "name", "Dakota Trails"));
		// the second row fails the insert after the first has run in the open transaction
		assertThrows(DataException.class, () -> data.create(List.of(dakota, new Row())));
		// Still three rows afterwards: the insert of the dakota row did not stay once the empty
		// Row failed.
		assertEquals(3, data.countRows(new Row("customer")));
	}
}
