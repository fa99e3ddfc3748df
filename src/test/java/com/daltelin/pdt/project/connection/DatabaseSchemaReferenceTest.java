/*
 * The schemas a runtime reports for its connected databases, read into the tables, fields and
 * indexes that content assist offers.
 */
package com.daltelin.pdt.project.connection;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import com.daltelin.core.runtime.IDatabaseField;
import com.daltelin.core.runtime.IDatabaseSchemaReference;
import com.daltelin.core.runtime.IDatabaseTable;

import org.junit.jupiter.api.Test;

class DatabaseSchemaReferenceTest
{
	@Test
	void answerGivesTablesFieldsAndIndexes()
	{
		IDatabaseSchemaReference[] schemas = DatabaseSchemaReference.parse(
				"D|sports|s2k, sp\nT|sports|Customer\nF|sports|Customer|CustNum|integer|0\nF|sports|Customer|Phone|character|3\n"
						+ "I|sports|Customer|CustNum|CustNum\nT|sports|Order\nF|other|Order|x|integer|0\nX|sports|junk\n");
		assertEquals(1, schemas.length);
		IDatabaseSchemaReference sports = schemas[0];
		assertEquals("sports", sports.getDatabaseName());
		assertEquals("s2k", sports.getAlias().get(0).getAlias());
		assertEquals("sp", sports.getAlias().get(1).getAlias());
		assertEquals(2, sports.getSchemaRoot().getTables().size());
		// getTables with a prefix matches without regard to case: "cu" finds Customer and not
		// Order.
		assertEquals(1, sports.getSchemaRoot().getTables("cu").size());
		IDatabaseTable customer = sports.getSchemaRoot().getTable("CUSTOMER");
		// The data string is the database name and the table name joined by a dot.
		assertEquals("sports.Customer", customer.getDataString());
		List<IDatabaseField> fields = customer.getFields();
		assertEquals(2, fields.size());
		// The extent is the last field of the F line, so Phone has 3 and CustNum has 0.
		assertEquals(3, fields.get(1).getExtent());
		assertEquals("Phone", customer.getFields("ph").iterator().next().getField());
		assertEquals(List.of("CustNum"), customer.getIndexes().get(0).getIndexFields());
		assertEquals(0, sports.getSchemaRoot().getTable("Order").getFields().size());
		// A table the answer never named gives null rather than an empty table.
		assertNull(sports.getSchemaRoot().getTable("Item"));
	}
}
