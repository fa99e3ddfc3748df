/*
 * Stand-in for the language runtime (the AVM executable of an installation, DLC/bin/_progres),
 * which cannot be had. The runtime client of a project (RuntimePVM) starts it and writes one
 * command a line on its standard input, "type TAB command TAB scope TAB program TAB parameters";
 * it answers each with one line, "status TAB result" (status 1 done, 2 failed; tab, newline and
 * backslash escaped as \t, \n and \\). It runs no ABL code: a command that would run a program
 * fails with a message saying so. It does the database work for real, over JDBC against
 * PostgreSQL: "connect" takes the runtime's connection parameters (-db name, -ld alias, -H host,
 * -S port, -U user, -P password) and connects; "GetDatabaseSchemas" answers the schemas of the
 * connected databases (lines D|db|aliases, T|db|table, F|db|table|field|type|extent,
 * I|db|table|index|fields); "GetDatabaseDescription" (db.table or db.table.field) describes a
 * table or a field. It compiles no ABL either: "Compile" answers, in the compiler's message lines
 * (type|row|column|number|file|text), one error on the first line of the source saying so; a
 * compile that asks for a preprocess file gets that file instead, written from the source by the
 * preprocessor stand-in (PreprocessorStandIn, includes found on the runtime's PROPATH), and no
 * message. A run of the IDE's compile program (runtime/_idecompile.p of the project plug-in) is
 * answered as a compile, in that program's result: flags, file and message count, then one
 * field a message (file, row, column, text, number, type), separated by CHR(3) and CHR(4).
 * build.sh (stubs/src/main/c) writes the _progres script that starts it.
 */
package com.daltelin.stubs.avm;

import com.daltelin.stubs.pp.PreprocessorStandIn;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The runtime stand-in's main program.
 */
public final class AVMStandIn
{
	private final Map<String, Connection> databases = new LinkedHashMap<String, Connection>();

	private final Map<String, String> aliases = new LinkedHashMap<String, String>();

	public static void main(String[] args) throws Exception
	{
		AVMStandIn avm = new AVMStandIn();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		PrintStream out = new PrintStream(System.out, true, "UTF-8"); //$NON-NLS-1$
		String line;
		while ((line = in.readLine()) != null)
		{
			String[] f = line.split("\t", -1); //$NON-NLS-1$
			String answer;
			try
			{
				answer = "1\t" + escape(avm.run(unescape(f.length > 1 ? f[1] : ""), unescape(f.length > 4 ? f[4] : ""))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
			catch (Exception e)
			{
				answer = "2\t" + escape(String.valueOf(e.getMessage())); //$NON-NLS-1$
			}
			out.println(answer);
		}
	}

	private String run(String command, String parameters) throws Exception
	{
		switch (command)
		{
		case "connect": //$NON-NLS-1$
			return connect(parameters);
		case "GetDatabaseSchemas": //$NON-NLS-1$
			return schemas();
		case "GetDatabaseDescription": //$NON-NLS-1$
			return describe(parameters);
		case "Compile": //$NON-NLS-1$
			return compile(parameters.split("\\|", -1)); //$NON-NLS-1$
		default:
			if (command.endsWith("_idecompile.p")) return ideCompile(parameters); //$NON-NLS-1$
			throw new Exception("The runtime stand-in runs no ABL code: " + command + " " + parameters); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * @param parameters source, file to compile, save-into folder, compile type, preprocess file
	 */
	private static String compile(String[] parameters) throws IOException
	{
		if (parameters.length < 5 || parameters[4].isEmpty()) return "1|1|1|0||" + NO_ABL; //$NON-NLS-1$
		PreprocessorStandIn.writePreprocessed(parameters[1], System.getenv("PROPATH"), parameters[4]); //$NON-NLS-1$
		return ""; //$NON-NLS-1$
	}

	/**
	 * @param options NAME CHR(4) value pairs separated by CHR(3); FILE names the file compiled
	 */
	private static String ideCompile(String options)
	{
		String file = ""; //$NON-NLS-1$
		for (String option : options.split("\u0003")) //$NON-NLS-1$
			if (option.startsWith("FILE\u0004")) file = option.substring(5); //$NON-NLS-1$
		return "2\u0003" + file + "\u00031\u0003" + file + "\u00041\u00041\u0004" + NO_ABL + "\u00040\u00041"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
	}

	private static final String NO_ABL = "The runtime stand-in compiles no ABL code"; //$NON-NLS-1$

	private String connect(String parameters) throws SQLException
	{
		String[] p = parameters.trim().split("\\s+"); //$NON-NLS-1$
		Map<String, String> opt = new LinkedHashMap<String, String>();
		for (int i = 0; i + 1 < p.length; i += 2)
			opt.put(p[i], p[i + 1]);
		String db = opt.get("-db"); //$NON-NLS-1$
		if (db == null) throw new SQLException("No -db in " + parameters); //$NON-NLS-1$
		String url = "jdbc:postgresql://" + opt.getOrDefault("-H", "localhost") + ":" + opt.getOrDefault("-S", "5432") + "/" + db; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
		String name = opt.getOrDefault("-ld", db); //$NON-NLS-1$
		databases.put(name, DriverManager.getConnection(url, opt.get("-U"), opt.get("-P"))); //$NON-NLS-1$ //$NON-NLS-2$
		if (!name.equals(db)) aliases.put(name, db);
		return ""; //$NON-NLS-1$
	}

	private String schemas() throws SQLException
	{
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Connection> e : databases.entrySet())
		{
			String db = e.getKey();
			sb.append("D|").append(db).append('|').append(aliases.containsKey(db) ? aliases.get(db) : "").append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
			DatabaseMetaData md = e.getValue().getMetaData();
			try (ResultSet tables = md.getTables(null, "public", "%", new String[] { "TABLE" })) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			{
				while (tables.next())
				{
					String table = tables.getString("TABLE_NAME"); //$NON-NLS-1$
					sb.append("T|").append(db).append('|').append(table).append('\n'); //$NON-NLS-1$
					try (ResultSet cols = md.getColumns(null, "public", table, "%")) //$NON-NLS-1$ //$NON-NLS-2$
					{
						while (cols.next())
							sb.append("F|").append(db).append('|').append(table).append('|').append(cols.getString("COLUMN_NAME")) //$NON-NLS-1$ //$NON-NLS-2$
									.append('|').append(ablType(cols.getInt("DATA_TYPE"))).append("|0\n"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					Map<String, StringBuilder> indexes = new LinkedHashMap<String, StringBuilder>();
					try (ResultSet idx = md.getIndexInfo(null, "public", table, false, false)) //$NON-NLS-1$
					{
						while (idx.next())
						{
							if (idx.getString("INDEX_NAME") == null) continue; //$NON-NLS-1$
							StringBuilder fields = indexes.computeIfAbsent(idx.getString("INDEX_NAME"), k -> new StringBuilder()); //$NON-NLS-1$
							fields.append(fields.length() > 0 ? "," : "").append(idx.getString("COLUMN_NAME")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					}
					for (Map.Entry<String, StringBuilder> i : indexes.entrySet())
						sb.append("I|").append(db).append('|').append(table).append('|').append(i.getKey()).append('|').append(i.getValue()).append('\n'); //$NON-NLS-1$
				}
			}
		}
		return sb.toString();
	}

	private String describe(String parameters) throws SQLException
	{
		String[] p = parameters.split("\\."); //$NON-NLS-1$
		Connection c = p.length > 1 ? databases.get(p[0]) : null;
		if (c == null) throw new SQLException("Not connected: " + parameters); //$NON-NLS-1$
		StringBuilder sb = new StringBuilder();
		try (ResultSet cols = c.getMetaData().getColumns(null, "public", p[1], p.length > 2 && !"INDEX".equals(p[2]) ? p[2] : "%")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		{
			while (cols.next())
				sb.append(cols.getString("COLUMN_NAME")).append(' ').append(ablType(cols.getInt("DATA_TYPE"))) //$NON-NLS-1$ //$NON-NLS-2$
						.append(cols.getInt("NULLABLE") == DatabaseMetaData.columnNoNulls ? " mandatory" : "").append('\n'); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		}
		return sb.toString();
	}

	private static String ablType(int sqlType)
	{
		switch (sqlType)
		{
		case Types.INTEGER: case Types.SMALLINT: case Types.TINYINT: return "INTEGER"; //$NON-NLS-1$
		case Types.BIGINT: return "INT64"; //$NON-NLS-1$
		case Types.NUMERIC: case Types.DECIMAL: case Types.DOUBLE: case Types.REAL: case Types.FLOAT: return "DECIMAL"; //$NON-NLS-1$
		case Types.BIT: case Types.BOOLEAN: return "LOGICAL"; //$NON-NLS-1$
		case Types.DATE: return "DATE"; //$NON-NLS-1$
		case Types.TIMESTAMP: return "DATETIME"; //$NON-NLS-1$
		case Types.TIMESTAMP_WITH_TIMEZONE: return "DATETIME-TZ"; //$NON-NLS-1$
		case Types.BLOB: case Types.BINARY: case Types.VARBINARY: return "BLOB"; //$NON-NLS-1$
		default: return "CHARACTER"; //$NON-NLS-1$
		}
	}

	private static String escape(String text)
	{
		return text.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	}

	private static String unescape(String text)
	{
		StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			if (c == '\\' && i + 1 < text.length())
			{
				char n = text.charAt(++i);
				sb.append(n == 't' ? '\t' : n == 'n' ? '\n' : n);
			}
			else sb.append(c);
		}
		return sb.toString();
	}
}
