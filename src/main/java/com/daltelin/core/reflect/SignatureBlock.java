/*
 * The signature block of an r-code file: the main block, internal procedures, functions,
 * temp-tables and datasets of a procedure with their parameters, as text. The version
 * subclasses read the block and parse its entries in order with the tokenizer here, which
 * walks the decoded text with a cursor.
 *
 * The text holds one entry after the other, each ended by a NUL character. Within an entry,
 * the tokens are separated by a space or a comma; the comma separates the name part of a
 * procedure from its return type, and one parameter or field from the next.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;
import com.daltelin.pdt.core.NamePool;

import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Base of the signature block readers.
 */
public abstract class SignatureBlock
{
	protected final RCodeObject rcodeObject;

	/**
	 * The decoded signature text and the cursor in it.
	 */
	protected char[] m_buffer;

	protected int m_bufPos = 0;

	/**
	 * Number of entries after the main block.
	 */
	protected int signatureElements;

	protected int signature_size;

	protected String codePage;

	protected int signatureBlockVersion = 0;

	protected InternalProcedure mainProcedure;

	protected final List<InternalProcedure> procedures = new ArrayList<InternalProcedure>();

	protected final List<InternalProcedure> functions = new ArrayList<InternalProcedure>();

	protected final List<ProcedureTempTable> tempTables = new ArrayList<ProcedureTempTable>();

	/**
	 * Shares the names read with those of other r-code files.
	 */
	protected final Names namePool = new Names();

	/**
	 * Looks names up in the NamePool.
	 */
	protected static final class Names
	{
		public String lookup(String name)
		{
			return NamePool.getCachedValue(name);
		}
	}

	public SignatureBlock(RCodeObject rcodeObject)
	{
		this.rcodeObject = rcodeObject;
	}

	public abstract void read(BufferedRandomAccessFile rfile, long signature_position, int signature_size)
			throws IOException, RCodeReadException;

	protected abstract InternalProcedure getMainSignature() throws RCodeReadException;

	protected abstract void parseProcedureSignature(InternalProcedure method) throws RCodeReadException;

	/**
	 * Reads one parameter.
	 *
	 * @return <code>true</code> when another parameter follows
	 */
	protected abstract boolean getParameter(InternalProcedure procedure) throws RCodeReadException;

	public InternalProcedure getMainMethod()
	{
		return mainProcedure;
	}

	public List<InternalProcedure> getInternalProcedures()
	{
		return new ArrayList<InternalProcedure>(procedures);
	}

	public List<InternalProcedure> getInternalFunctions()
	{
		return new ArrayList<InternalProcedure>(functions);
	}

	public List<ProcedureTempTable> getTempTables()
	{
		return new ArrayList<ProcedureTempTable>(tempTables);
	}

	public String getCodePage()
	{
		return codePage;
	}

	private boolean atEnd()
	{
		return m_bufPos >= m_buffer.length;
	}

	/**
	 * Reads the next token. Without delimiters, NUL characters ahead of the token are skipped, the
	 * token ends at a space, a comma or a NUL, and a space or comma that ends it is consumed
	 * (a NUL, which ends the entry, is not). With delimiters, the token ends at one of them, which
	 * is consumed.
	 *
	 * @return the token, or <code>null</code> at the end of the text
	 */
	protected String getString(String delimiters)
	{
		if (delimiters == null)
		{
			while (!atEnd() && m_buffer[m_bufPos] == '\0')
			{
				m_bufPos++;
			}
		}
		if (atEnd())
		{
			return null;
		}
		String ends = delimiters == null ? " ,\0" : delimiters;
		int start = m_bufPos;
		while (!atEnd() && ends.indexOf(m_buffer[m_bufPos]) < 0)
		{
			m_bufPos++;
		}
		String token = new String(m_buffer, start, m_bufPos - start);
		if (!atEnd() && m_buffer[m_bufPos] != '\0' || delimiters != null && !atEnd())
		{
			m_bufPos++;
		}
		return token;
	}

	/**
	 * @return <code>true</code> when the character comes before the end of the current entry;
	 *         the cursor doesn't move.
	 */
	protected boolean findChar(char c)
	{
		for (int i = m_bufPos; i < m_buffer.length && m_buffer[i] != '\0'; i++)
		{
			if (m_buffer[i] == c)
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * @return <code>true</code> when the current entry has more tokens, that is parameters.
	 */
	protected boolean anyParams()
	{
		return !atEnd() && m_buffer[m_bufPos] != '\0';
	}

	/**
	 * @return the Java charset for a code page name of the runtime, e.g. "ISO8859-1" gives
	 *         "ISO-8859-1" and "1252" gives "windows-1252"; an unknown name is returned as it is.
	 */
	protected String lookupJavaCodePage(String rcodeCodePage)
	{
		String name = rcodeCodePage == null ? "" : rcodeCodePage.trim();
		if (name.matches("\\d+"))
		{
			name = "windows-" + name;
		}
		else if (name.toUpperCase().startsWith("ISO8859-"))
		{
			name = "ISO-8859-" + name.substring(8);
		}
		return Charset.isSupported(name) ? Charset.forName(name).name() : rcodeCodePage;
	}

	public void print()
	{
		System.out.println("Signature (code page " + codePage + ", version " + signatureBlockVersion + ")");
		System.out.println("Main: " + mainProcedure);
		System.out.println("Procedures: " + procedures);
		System.out.println("Functions: " + functions);
	}
}
