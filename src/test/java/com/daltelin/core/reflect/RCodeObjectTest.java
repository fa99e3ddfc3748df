/*
 * Reads the signature and type information of small r-code files that the test writes in the
 * version 12 layout the readers decode: a class's type block and a procedure's signature block.
 */
package com.daltelin.core.reflect;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.daltelin.core.metadata.DataTypes;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Writes small r-code files and procedure libraries byte by byte into a temporary folder, then
 * reads them back with RCodeObject and ProgressLibrary. This covers class type blocks, procedure
 * signatures, the debug segment's include list, rejected input, and a class stored inside a
 * library.
 */
class RCodeObjectTest
{
	@TempDir
	Path dir;

	/** Little-endian writer of r-code numbers. */
	private static final class Out
	{
		/**
		 * Collects the bytes of a block; the methods below append to it and return this so calls
		 * can be chained.
		 */
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

		Out i4(long v)
		{
			// Values are truncated to four bytes and written low byte first; the long parameter
			// lets values above the int range be passed.
			bytes.writeBytes(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((int) v).array());
			return this;
		}

		Out i2(int v)
		{
			bytes.writeBytes(ByteBuffer.allocate(2).order(ByteOrder.LITTLE_ENDIAN).putShort((short) v).array());
			return this;
		}

		Out skip(int n)
		{
			bytes.writeBytes(new byte[n]);
			return this;
		}

		int size()
		{
			return bytes.size();
		}
	}

	/** The text area: names at known offsets. */
	private static final String TEXT = "\0acme.Stack\0Progress.Lang.Object\0acme.IList\0Push\0item\0Count\0Secret\0";

	/**
	 * Searching for the name between two zero bytes matches whole names only. The result is the
	 * offset just past the leading zero: acme.Stack is at 1 and Progress.Lang.Object is at 12.
	 */
	private static int at(String name)
	{
		return TEXT.indexOf("\0" + name + "\0") + 1;
	}

	private File writeClass(int compilerVersion) throws Exception
	{
		// elements: public method Push(INPUT item AS CHARACTER), public property Count (variable
		// INTEGER, public getter), private method Secret
		Out elements = new Out();
		// Each record's start within the elements area is remembered, so the descriptors can point
		// to it. Push is at 0, Count at 80 and Secret at 176, since the Push method and its
		// parameter take 56 and 24 bytes and the three Count records take 16, 24 and 56.
		int pushAt = elements.size();
		elements.i4(at("Push")).i4(0).skip(6).i2(0).i2(0).i2(1).skip(2).i2(0).skip(32);
		elements.i4(0).i4(at("item")).skip(2).i2(MethodParameter.TYPE_VARIABLE).i2(MethodParameter.MODE_INPUT).i2(0).i2(1).i2(0).i2(0).i2(0);
		int countAt = elements.size();
		// The flags make Count a variable-backed property with a public getter and no setter flag,
		// which is why the test expects canRead to be true and canWrite to be false.
		elements.i4(at("Count")).i4(PropertyElement.PROP_AS_VARIABLE | PropertyElement.PROP_GETTER | PropertyElement.PROP_GETTER_PUBLIC).skip(8);
		elements.i4(at("Count")).i4(0).skip(6).i2(4).i2(0).i2(0).i2(0).i2(0);
		elements.i4(at("Count")).i4(0).skip(6).i2(0).i2(4).i2(0).skip(2).i2(0).skip(32);
		int secretAt = elements.size();
		elements.i4(at("Secret")).i4(0).skip(6).i2(0).i2(0).i2(0).skip(2).i2(0).skip(32);

		int descriptors = 3;
		int typeInfo = 56;
		// This is the offset of the text area within the block. The fixed header is 192 bytes,
		// each descriptor 16, each base or interface entry 56, and the elements 232 bytes in
		// total, so the text starts at 192 + 48 + 112 + 232 = 584.
		int textOffset = 192 + 16 * descriptors + typeInfo * 2 + elements.size();
		Out block = new Out();
		block.i2(1200).i2(2).i2(0).i2(1).i2(0).i2(1);
		// The text area's start and end, 584 and 651, follow its 67 characters, which are one byte
		// each in UTF-8.
		block.i4(at("acme.Stack")).i4(0).skip(4).i4(textOffset).i4(textOffset + TEXT.length()).i4(0).i4(TEXT.length()).i4(0);
		block.skip(128).i2(0).i2(0).skip(16);
		// Each descriptor gives the element's offset within the elements area and its privilege.
		// The third descriptor is private, and the reader skips its element.
		block.i4(at("Push")).skip(6).i2(pushAt).i2(ElementDescriptor.PRIV_PUBLIC).i2(1);
		block.i4(at("Count")).skip(6).i2(countAt).i2(ElementDescriptor.PRIV_PUBLIC).i2(8);
		block.i4(at("Secret")).skip(6).i2(secretAt).i2(ElementDescriptor.PRIV_PRIVATE).i2(1);
		// The base type and the one interface each take a 56-byte entry: a name offset followed by
		// 52 zero bytes.
		block.i4(at("Progress.Lang.Object")).skip(52);
		block.i4(at("acme.IList")).skip(52);
		block.bytes.writeBytes(elements.bytes.toByteArray());
		block.bytes.writeBytes(TEXT.getBytes("UTF-8"));

		// A class file carries an empty signature block; all of its information is in the type
		// block.
		return write("Stack.r", compilerVersion, new byte[0], block.bytes.toByteArray());
	}

	/** Writes the version 12 header, then the signature block and the type block. */
	private File write(String name, int compilerVersion, byte[] signature, byte[] typeBlock) throws Exception
	{
		return write(name, compilerVersion, signature, typeBlock, null);
	}

	/**
	 * Writes the version 12 header, the segment table when there is a debug segment, the
	 * signature block, the type block and the debug segment.
	 */
	private File write(String name, int compilerVersion, byte[] signature, byte[] typeBlock, byte[] debug) throws Exception
	{
		// The segment table takes 8 bytes and is written only when there is a debug segment, so a
		// class written without one has no debug information.
		int table = debug == null ? 0 : 8;
		Out file = new Out();
		// Together with the next line, this header is 84 bytes long. The compiler version goes in
		// a fixed slot, and the segment table size follows the padding.
		file.i4(1456395017L).i4(0).i2(0).i2(0).i2(0).i2(compilerVersion).skip(13).skip(1).i2(table).i4(0).i4(0).skip(16);
		file.i4(signature.length).i4(typeBlock.length).skip(16).i4(0);
		if (debug != null)
		{
			// The debug segment starts after the header, the table and both blocks. For the debug
			// test, with its 38-byte signature, that is 84 + 8 + 38 + 0 = 130.
			file.i4(84 + table + signature.length + typeBlock.length).i4(debug.length);
		}
		file.bytes.writeBytes(signature);
		file.bytes.writeBytes(typeBlock);
		if (debug != null)
		{
			file.bytes.writeBytes(debug);
		}
		Path path = dir.resolve(name);
		Files.write(path, file.bytes.toByteArray());
		return path.toFile();
	}

	private File writeProcedure(String entries, int count) throws Exception
	{
		// A procedure file has an empty type block; all of its information is in the signature
		// block.
		return write("test.r", 1200, signature(entries, count), new byte[0]);
	}

	/** A signature block: the preamble (sizes as hex digits, code page) and the entries. */
	private static byte[] signature(String entries, int count)
	{
		byte[] text = entries.getBytes(StandardCharsets.UTF_8);
		int preamble = 22;
		// Four hex digits each give the preamble size 22 and the entry count, then the code page
		// and the end offset. The head is exactly the 22 bytes it records, so "MAIN test.p 0, \0"
		// with its 16 bytes ends at 38.
		String head = String.format("%04X%04XUTF-8\0%04X%04X", preamble, count, 0, preamble + text.length);
		ByteArrayOutputStream signature = new ByteArrayOutputStream();
		signature.writeBytes(head.getBytes(StandardCharsets.UTF_8));
		signature.writeBytes(text);
		return signature.toByteArray();
	}

	private static String describe(IInternalProcedure procedure)
	{
		// Produces "name mode name type" for each parameter, so the assertions compare a whole
		// signature in one string.
		StringBuilder text = new StringBuilder(procedure.getName());
		for (IParameter p : procedure.getParameters())
		{
			text.append(' ').append(p.getMode()).append(' ').append(p.getName()).append(' ').append(p.getDataType());
		}
		return text.toString();
	}

	@Test
	void readsClassTypeInformation() throws Exception
	{
		RCodeObject rcode = new RCodeObject(writeClass(1200));

		assertTrue(rcode.isClass());
		RCodeClassInfo info = rcode.getClassInfo();
		assertEquals("acme.Stack", info.getName());
		assertEquals("Progress.Lang.Object", info.getBaseType());
		assertArrayEquals(new String[] { "acme.IList" }, info.getInterfaces());

		List<MethodElement> methods = info.getElements(MethodElement.class);
		assertEquals(1, methods.size(), "the private method is not read");
		MethodElement push = methods.get(0);
		assertEquals("Push", push.getName());
		assertTrue(push.isPublic());
		assertEquals("VOID", push.getReturnType());
		IParameter item = push.getParameters()[0];
		assertEquals("INPUT item AS CHARACTER", item.getMode() + " " + item.getName() + " AS " + item.getDataType());

		PropertyElement count = info.getElements(PropertyElement.class).get(0);
		assertEquals("Count", count.getName());
		assertTrue(count.canRead());
		assertFalse(count.canWrite());
		assertEquals(DataTypes.DTYPE_INTEGER_FLD, count.getVariable().getDataType());
		// The third descriptor, for the private method Secret, has no element attached.
		assertNull(info.getElements().get(2).getElement());
	}

	@Test
	void readsProcedureSignatures() throws Exception
	{
		RCodeObject rcode = new RCodeObject(writeProcedure("MAIN test.p 0, 1 cust 1 0\0"
				+ "PROC calc 1, 1 a 4 0,2 b 4 0\0"
				+ "FUNC sum 0,4,1 x 4 0\0"
				+ "TTAB ttCust 0 0 idx custNum 4 0 1 0 ?,name 1 0 2 0 ?\0", 4));

		assertFalse(rcode.isClass());
		SignatureBlock signature = rcode.getSignature();
		assertEquals("test.p INPUT cust CHARACTER", describe(signature.getMainMethod()));
		InternalProcedure calc = signature.getInternalProcedures().get(0);
		assertEquals("calc INPUT a INTEGER OUTPUT b INTEGER", describe(calc));
		// An internal procedure whose signature has no access keyword comes back as PRIVATE.
		assertEquals("PRIVATE", calc.accessModifier);
		InternalProcedure sum = signature.getInternalFunctions().get(0);
		assertEquals("sum INPUT x INTEGER", describe(sum));
		assertEquals(DataTypes.INTEGER, sum.returnType);
		ProcedureTempTable table = signature.getTempTables().get(0);
		assertEquals("ttCust", table.getName());
		assertEquals("custNum", table.getFields().get(0).name);
		assertEquals("CHARACTER", table.getFields().get(1).dataType);
	}

	@Test
	void readsTheFilesOfTheDebugSegment() throws Exception
	{
		byte[] signature = signature("MAIN test.p 0, \0", 1);
		byte[] debug = "test.p\0inc/top.i\0inc/\u00e4.i\0".getBytes(StandardCharsets.UTF_8);
		RCodeObject rcode = new RCodeObject(write("debug.r", 1200, signature, new byte[0], debug));

		assertEquals("test.p", rcode.getSignature().getMainMethod().getName());
		assertArrayEquals(new String[] { "test.p", "inc/top.i", "inc/\u00e4.i" }, rcode.getDebug(false).getRelativeIncludeFiles());

		RCodeObject plain = new RCodeObject(writeClass(1200));
		assertNull(plain.getDebug(false), "no segment table, no debug information");
		assertEquals(0, plain.getDebug(true).getRelativeIncludeFiles().length);
	}

	@Test
	void rejectsAProcedureWithAReturnType()
	{
		// The main entry carries a return type here, and the reader refuses that for a procedure.
		assertThrows(RCodeReadException.class, () -> new RCodeObject(writeProcedure("MAIN test.p 0,4 \0", 1)));
	}

	@Test
	void rejectsUnknownCompilerVersion() throws Exception
	{
		File file = writeClass(1300);
		RCodeReadException e = assertThrows(RCodeReadException.class, () -> new RCodeObject(file));
		// The rejected version number appears in the message, which tells the user why the file
		// could not be read.
		assertTrue(e.getMessage().contains("1300"));
	}

	/** A procedure library (the layout ProgressLibrary reads) with a text file and a class. */
	private File writeLibrary(byte[] text, byte[] rcode) throws Exception
	{
		// Names use backslashes, and the lookup later compares the name exactly as it was stored.
		String[] names = { "doc\\readme.txt", "acme\\Stack.r" };
		byte[][] contents = { text, rcode };
		int[] types = { 0, LibraryEntry.RCODE_FILE };
		ByteArrayOutputStream directory = new ByteArrayOutputStream();
		// The first pass writes offset 0 only to measure the directory. Entry sizes do not depend
		// on the offset values, so the second pass has the same size and starts its offsets there.
		// Here that is 81 bytes: 17 for the head plus 33 and 31 for the entries, so the text sits
		// at 81 and the class at 88.
		for (int pass = 0; pass < 2; pass++)
		{
			long offset = directory.size();
			directory = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(directory);
			out.writeBytes("PLIB");
			out.writeShort(1);
			out.writeUTF("UTF-8");
			out.writeInt(names.length);
			for (int i = 0; i < names.length; i++)
			{
				out.writeUTF(names[i]);
				out.writeByte(types[i]);
				out.writeLong(offset);
				out.writeLong(contents[i].length);
				offset += contents[i].length;
			}
		}
		directory.writeBytes(text);
		directory.writeBytes(rcode);
		Path path = dir.resolve("test.pl");
		Files.write(path, directory.toByteArray());
		return path.toFile();
	}

	@Test
	void readsAClassFromAProcedureLibrary() throws Exception
	{
		File file = writeLibrary("read me".getBytes(StandardCharsets.UTF_8), Files.readAllBytes(writeClass(1200).toPath()));
		ProgressLibrary library = new ProgressLibrary(file);
		List<LibraryEntry> entries = library.list();

		assertEquals("UTF-8", library.getCodePage());
		assertEquals(2, entries.size());
		assertEquals(0, entries.get(0).getFileType());
		LibraryEntry stack = entries.get(1);
		assertEquals("acme\\Stack.r", stack.getName());
		assertEquals(LibraryEntry.RCODE_FILE, stack.getFileType());
		// The class is the last entry, so its offset plus its length reaches exactly the end of
		// the file.
		assertEquals(file.length(), stack.getOffset() + stack.getLength());
		RCodeObject rcode = stack.getRCodeObject();
		assertTrue(rcode.isClass());
		assertEquals("acme.Stack", rcode.getClassInfo().getName());

		// an r-code file is no library; an existing library is replaced only when asked to
		assertThrows(LibraryReadException.class, () -> new ProgressLibrary(writeClass(1200)).open());
		// The library file already exists, so creating it without permission to replace it is
		// refused.
		assertThrows(IllegalArgumentException.class, () -> library.create("UTF-8", false));
		library.create("UTF-8", true);
		assertTrue(new ProgressLibrary(file).list().isEmpty());
	}
}
