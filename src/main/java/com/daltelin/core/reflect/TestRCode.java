/*
 * Manually exercises r-code reading: each test method opens a file (or entries of a
 * ProgressLibrary) and fills an RCodeObject with one of its read methods, then often prints it.
 * main calls only testReadEverythingClass. Each RCodeObject test reads from offset 0 and logs
 * IOException or RCodeReadException through OECommonServicesPlugin.log instead of rethrowing. It
 * disposes the object in finally, so one failed read never stops the program. testMappedReader
 * compares MappedRCodeReader with RandomAccessFile using assert statements, which only check
 * anything when the JVM runs with assertions enabled.
 */
package com.daltelin.core.reflect;

import com.daltelin.core.util.BufferedRandomAccessFile;
import com.daltelin.pdt.core.OECommonServicesPlugin;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class TestRCode {
	
	/**
	 * Takes the r-code path from the first argument and runs a full read of it; nothing is printed
	 * on success, so problems only show up in the log.
	 */
	public static void main(String[] args) {
		
		String fileName = "C:\\rcode\\11.0\\Rcode_110_PFiles\\afdynabrws.r";
		
		
		// With no argument the message is printed but execution goes on with the built-in default
		// path rather than stopping.
		if(args.length == 0){
			System.out.println("File name cannot be empty");
		}else{
			fileName = args[0];
		}
		
		
		TestRCode test = new TestRCode();
		test.testReadEverythingClass(fileName);
	}
	

	/**
	 * Builds the object straight from the File instead of from a BufferedRandomAccessFile, then
	 * prints its procedure info.
	 */
	private void testReadProcedureInfo(String fileName) {
		
		File rfileObj = new File(fileName);
		
		// The blank object gives finally something to dispose if the File constructor at the next
		// step throws, because the assignment then never happens.
		RCodeObject rcodeObject = new RCodeObject();

		try {
			rcodeObject = new RCodeObject(rfileObj);
			RCodeProcedureInfo procedureInfo = rcodeObject.getProcedureInfo();
			procedureInfo.print();
			
		} catch (IOException | RCodeReadException e ){
				OECommonServicesPlugin.log(e,"com.daltelin.pdt.core");
		} finally
		{
			if (rcodeObject != null)
				rcodeObject.dispose();
		}

	}
	/**
	 * Times repeated full reads of one file and prints the elapsed milliseconds. z starts at 2 and
	 * is compared before being incremented, so the loop body runs 998 times; the 2048 argument
	 * gives each reader a buffer size.
	 */
	private void testSpeedClass(String fileName) {
		long l = new Date().getTime();
		int z = 2;
		do{
		File rfileObj = new File(fileName);
		// Starts as null so that, if opening the file throws, finally skips dispose for that
		// iteration.
		RCodeObject rcodeObject = null;

		try ( BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj,"r",2048);)
		{
			rcodeObject = new RCodeObject();
			rcodeObject.readEverything(rfile, 0);
		} catch (IOException | RCodeReadException e ){
				OECommonServicesPlugin.log(e,"com.daltelin.pdt.core");
		} finally
		{
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
		}while(z++ < 999);
		System.out.println((new Date().getTime() - l));
		
	}
	/**
	 * The two-argument constructor reads the object from offset 0 of the open file; getClassInfo
	 * is then called twice, for the printout and for the base type.
	 */
	private void testReadClassInfo(String fileName) {

		File rfileObj = new File(fileName);

		RCodeObject rcodeObject = new RCodeObject();

		try (BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");)
		{

			rcodeObject = new RCodeObject(rfile, 0);

			rcodeObject.getClassInfo().print();
			System.out.println(rcodeObject.getClassInfo().getBaseType());
		} catch (IOException | RCodeReadException e )
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		} finally
		{
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}
	
	/**
	 * Performs a complete read into a fresh object and discards it; success is visible only as the
	 * absence of a log entry.
	 */
	void testReadEverythingClass(String fileName) {

		File rfileObj = new File(fileName);

		RCodeObject rcodeObject = new RCodeObject();

		try (BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");)
		{
			rcodeObject = new RCodeObject();
			rcodeObject.readEverything(rfile, 0);
		} catch (IOException | RCodeReadException e )
		{
				OECommonServicesPlugin.log(e,"com.daltelin.pdt.core");
		} finally
		{
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	/**
	 * Same complete read as the class variant, followed by printing everything that was read.
	 */
	private void testReadEverythingProcedure(String fileName) {

		File rfileObj = new File(fileName);
		RCodeObject rcodeObject = new RCodeObject();
		try (BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");)
		{
			rcodeObject = new RCodeObject();
			rcodeObject.readEverything(rfile, 0);
			rcodeObject.print();
		} catch (IOException | RCodeReadException e ){
				OECommonServicesPlugin.log(e,"com.daltelin.pdt.core");
		} finally
		{
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	/**
	 * Constructs from the file at offset 0 and then additionally reads the r-code block before
	 * printing.
	 */
	private void testReadIVSProcedure(String fileName) {
		
		File rfileObj = new File(fileName);
		
		RCodeObject rcodeObject = new RCodeObject();
		try (BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");)
		{
			rcodeObject = new RCodeObject(rfile, 0);
			rcodeObject.readRCodeBlock();
			rcodeObject.print();

			
		} catch (IOException | RCodeReadException e ){
				OECommonServicesPlugin.log(e,"com.daltelin.pdt.core");
		} finally
		{
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	/**
	 * Reads only the signature information, not the whole r-code.
	 */
	private void testReadSignatureProcedure(String fileName) {
		File rfileObj = new File(fileName);
		RCodeObject rcodeObject = new RCodeObject();
		try (BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");)
		{
			rcodeObject = new RCodeObject();
			rcodeObject.readSignatureInfo(rfile, 0);
			rcodeObject.print();
		} catch (IOException | RCodeReadException e ){
				OECommonServicesPlugin.log(e,"com.daltelin.pdt.core");
		} finally
		{
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	/**
	 * Calls the getters a caller needs for a quick summary and discards their results, so it only
	 * checks that none of them throws. Classes take the class-info branch; anything else uses the
	 * main method's parameters from the signature block.
	 */
	protected void testReadPartialInfo(String fileName) {
		File rfileObj = new File(fileName);
		RCodeObject rcodeObject = new RCodeObject();
		try (BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");)
		{
			rcodeObject = new RCodeObject(rfile, 0);
			if (rcodeObject.isClass())
			{
				RCodeClassInfo classBlock = rcodeObject.getClassInfo();

				if (classBlock != null)
				{
					classBlock.getName();
					classBlock.isClass();
					classBlock.isInterface();
					classBlock.isFinal();
					classBlock.isAbstract();
					classBlock.getBaseType();
					classBlock.getInterfaces();
					classBlock.isSerializable();
				}
			}
			else
			{
				// just read the main procedure signature
				SignatureBlock signatureBlock = rcodeObject.getSignature();

				IParameter[] parms = signatureBlock.getMainMethod().getParameters();
				// A null parameter array is skipped rather than iterated.
				if (parms != null)
				{
					for (IParameter parm : parms)
					{
						parm.getName();
						parm.getMode();
						parm.getExtent();
						parm.getParameterType();
						parm.isClassDataType();
						parm.getDataType();
					}
				}
			}
		} catch (IOException | RCodeReadException e ){
				OECommonServicesPlugin.log(e,"com.daltelin.pdt.core");
		} finally
		{
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}
	
	/**
	 * Reads only the type information from offset 0 and prints it; the next two methods run
	 * exactly the same steps.
	 */
	private void testReadTypeInfoProcedure(String fileName){
		File rfileObj = new File(fileName);
		RCodeObject rcodeObject = new RCodeObject();
		try (BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");)
		{
			rcodeObject = new RCodeObject();
			rcodeObject.readTypeInfo(rfile, 0);
			rcodeObject.print();
		} catch (IOException | RCodeReadException e ){
				OECommonServicesPlugin.log(e,"com.daltelin.pdt.core");
		} finally
		{
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	private void testReadInterface(String fileName) {

		File rfileObj = new File(fileName);
		RCodeObject rcodeObject = new RCodeObject();
		try (BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");)
		{
			rcodeObject = new RCodeObject();
			rcodeObject.readTypeInfo(rfile, 0);
			rcodeObject.print();
		} catch (IOException | RCodeReadException e )
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		} finally
		{
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}
	
	private void testReadTypeInfoClass(String fileName) {

		File rfileObj = new File(fileName);
		RCodeObject rcodeObject = new RCodeObject();
		try (BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");)
		{
			rcodeObject = new RCodeObject();
			rcodeObject.readTypeInfo(rfile, 0);
			rcodeObject.print();
		} catch (IOException | RCodeReadException e )
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		} finally
		{
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	/**
	 * Signature-only read, identical in steps to the procedure variant.
	 */
	private void testReadSignatureClass(String fileName) {

		File rfileObj = new File(fileName);

		RCodeObject rcodeObject = new RCodeObject();

		try (BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");)
		{
			rcodeObject = new RCodeObject();
			rcodeObject.readSignatureInfo(rfile, 0);
			rcodeObject.print();
		} catch (IOException | RCodeReadException e )
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		} finally
		{
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	/**
	 * Calls readDebugInfo on the object created on the previous line with true as its first
	 * argument; it is not replaced by a new instance first, unlike most other tests.
	 */
	private void testReadDebugClass(String fileName) {
		File rfileObj = new File(fileName);
		RCodeObject rcodeObject = new RCodeObject();

		try (BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");)
		{
			rcodeObject.readDebugInfo(true, rfile, 0);
			rcodeObject.print();
		} catch (IOException | RCodeReadException e )
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		} finally
		{
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	private void testReadDebugProcedure(String fileName) {

		File rfileObj = new File(fileName);
		RCodeObject rcodeObject = new RCodeObject();

		try (BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(rfileObj, "r");)
		{
			rcodeObject.readDebugInfo(true, rfile, 0);
			rcodeObject.print();
		} catch (IOException | RCodeReadException e )
		{
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core");
		} finally
		{
			if (rcodeObject != null)
				rcodeObject.dispose();
		}
	}

	
	/**
	 * Creates a library file at a fixed path with the given code page string; the library is
	 * closed in finally whether or not create throws.
	 */
	public void testCreateProcedureLibrary() {

		File libfile = new File("c:/temp/empty.pl");

		ProgressLibrary test = new ProgressLibrary(libfile);

		try {
			test.create("iso8859-1", true);
		} catch (IllegalArgumentException | IOException e) {
			OECommonServicesPlugin.log(e,"com.daltelin.pdt.core");
		} finally {
			if (test != null)
				test.close();
		}

	}
		
	/**
	 * Lists a library and fully reads every entry whose file type is 10. The reads happen inside
	 * the outer try, so the library is still open while each entry's object is read and is closed
	 * only in finally.
	 */
	public void testLibraryRCodeChain(String fileName){
		
		File libfile = new File(fileName);
		ProgressLibrary library = null;
		List<LibraryEntry> filelist = null;

		try {
			library = new ProgressLibrary(libfile);
			library.open();
			filelist = library.list();
			if (filelist != null && filelist.size() > 0) {
				Iterator<LibraryEntry> i = filelist.iterator();
				while (i.hasNext()) {
					LibraryEntry entry = i.next();
					System.out.println("Entry " + entry.entryName);
					// r-code entry
					if (entry.getFileType() == 10) {
						// A failure on one entry is logged here and the loop moves on to the next
						// entry; dispose is skipped for that failed entry.
						try {
							RCodeObject rcodeObject = entry.getRCodeObject();
							rcodeObject.readEverything();
							rcodeObject.print();
							rcodeObject.dispose();
						} catch (IOException | RCodeReadException e ){
								OECommonServicesPlugin.log(e,"com.daltelin.pdt.core");
						}
					}
				}
			}
		} catch (IllegalArgumentException | IOException | LibraryReadException e) {
			OECommonServicesPlugin.log(e,"com.daltelin.pdt.core");
		} finally {
			if (library != null)
				library.close();
		}

	
	
	}

	/**
	 * Unlike the chain test, the library is closed right after listing. Each r-code entry is then
	 * read by reopening the library file itself and starting at the entry's offset, so only the
	 * offsets from list() are needed.
	 */
	public void testProcedureLibrary(String fileName) {

		File libfile = new File(fileName);
		ProgressLibrary library = null;
		List<LibraryEntry> filelist = null;

		try {
			library = new ProgressLibrary(libfile);
			library.open();
			filelist = library.list();
		} catch (IllegalArgumentException | IOException | LibraryReadException e) {
			OECommonServicesPlugin.log(e,"com.daltelin.pdt.core");
		} finally {
			if (library != null)
				library.close();
		}
		// If open or list failed, filelist stays null and no entries are read.
		if (filelist != null && filelist.size() > 0) {
			Iterator<LibraryEntry> i = filelist.iterator();
			while (i.hasNext()) {
				LibraryEntry entry = i.next();
				System.out.println("Entry " + entry.entryName);
				// r-code entry
				if (entry.getFileType() == 10) {
					// The file handle is closed when this try block ends, even if reading throws.
					try (BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(libfile, "r")) {
						RCodeObject rcodeObject = new RCodeObject();
						rcodeObject.readEverything(rfile, entry.entryOffset);
						rcodeObject.print();
					} catch (IOException | RCodeReadException e ){
							OECommonServicesPlugin.log(e,"com.daltelin.pdt.core");
					}
				}
			}
		}
	}

	/**
	 * Times eleven passes over a library. i is compared before its increment, so i values 0 to 10
	 * each run the body. Each pass reads only the signature of every type-10 entry, with a
	 * 2048-byte buffer, and the total milliseconds are printed.
	 */
	public void testProcedureLibrarySpeed(String fileName) {

		long l = new Date().getTime();
		File libfile = new File(fileName);
		ProgressLibrary library = null;
		int i = 0;
		do {
		library = new ProgressLibrary(libfile);
		List<LibraryEntry> filelist = null;

		try {
			// Here list() is called on a new ProgressLibrary without the open() call the other
			// library tests make first.
			filelist = library.list();
		} catch (IllegalArgumentException | IOException | LibraryReadException e) {
			OECommonServicesPlugin.log(e,"com.daltelin.pdt.core");
		} 
		if (filelist != null && filelist.size() > 0) {
			Iterator<LibraryEntry> a = filelist.iterator();
			while (a.hasNext()) {
				LibraryEntry entry = a.next();
				// r-code entry
				if (entry.getFileType() == 10) {
					try (BufferedRandomAccessFile rfile = new BufferedRandomAccessFile(libfile, "r",2048)) {
						RCodeObject rcodeObject = new RCodeObject();
						rcodeObject.readSignatureInfo(rfile,entry.entryOffset);
					} catch (IOException | RCodeReadException e ){
							OECommonServicesPlugin.log(e,"com.daltelin.pdt.core");
					}
				}
			}
	
		}}while(i++ <10);
		System.out.println((new Date().getTime() - l));

	}
	
	/**
	 * Each block moves the mapped reader and the RandomAccessFile to the same offset, then checks
	 * that both report the same position and return the same next byte.
	 */
	public void testMappedReader(String file) throws RCodeReadException, IOException {

		// The file is closed when the method ends; the readers created from it are not closed.
		try (RandomAccessFile f = new RandomAccessFile(file, "r")) {
		IRCodeReader reader = new MappedRCodeReader(f);
		boolean ok;
		reader.position(0);
		f.seek(0);
		ok = reader.position() == f.getFilePointer();
		assert ok;
		ok = reader.read() == f.read();
		assert ok;

		reader.position(0);
		f.seek(0);
		ok = reader.position() == f.getFilePointer();
		assert ok;
		ok = reader.read() == f.read();
		assert ok;

		reader.position(100);
		f.seek(100);
		ok = reader.position() == f.getFilePointer();
		assert ok;
		ok = reader.read() == f.read();
		assert ok;

		reader.position(0);
		f.seek(0);
		ok = reader.position() == f.getFilePointer();
		assert ok;
		ok = reader.read() == f.read();
		assert ok;

		reader.position(1000);
		f.seek(1000);
		ok = reader.position() == f.getFilePointer();
		assert ok;
		ok = reader.read() == f.read();
		assert ok;

		reader.position(3000);
		f.seek(3000);
		ok = reader.position() == f.getFilePointer();
		assert ok;
		ok = reader.read() == f.read();
		assert ok;

		// At exactly the file length RandomAccessFile.read returns -1, so this checks that the
		// mapped reader reports end of file the same way.
		reader.position(f.length());
		f.seek(f.length());
		ok = reader.position() == f.getFilePointer();
		assert ok;
		ok = reader.read() == f.read();
		assert ok;

		// A read at end of file does not advance RandomAccessFile, so the reader's position must
		// also stay at the length.
		ok = reader.position() == f.getFilePointer();
		assert ok;
		ok = reader.read() == f.read();
		assert ok;

		reader.position(0);
		f.seek(0);
		ok = reader.position() == f.getFilePointer();
		assert ok;

		// Compares a 50-byte bulk read from offset 0 element by element.
		byte[] b1, b2;
		b1 = new byte[50];
		b2 = new byte[50];
		reader.read(b1);
		f.read(b2);
		for (int i = 0; i < b1.length; i++)
		{
			ok = b1[i] == b2[i];
			assert ok;
		}

		f.seek(0);
		b1 = new byte[4];
		f.read(b1);
		// The bytes are passed in reverse of file order, highest address first, which matches the
		// little-endian order expected from the reader's readInt.
		int expectedInt = RCodeUtils.bytesToInt(b1[3], b1[2], b1[1], b1[0]);
		reader.position(0);
		int actualInt = reader.readInt();
		ok = expectedInt == actualInt;
		assert ok;

		f.seek(0);
		b1 = new byte[2];
		f.read(b1);
		// Same check for two bytes: the second byte of the file is passed first, and the result is
		// compared with readShort.
		short expectedShort = (short) RCodeUtils.bytesToShort(b1[1], b1[0]);
		reader.position(0);
		short actualShort = reader.readShort();
		ok = expectedShort == actualShort;
		assert ok;

		f.seek(0);
		// RandomAccessFile.readInt reads big-endian, so its bytes are reversed to match the
		// little-endian int read on the reader side.
		long expectedLong = Integer.reverseBytes(f.readInt());
		reader.position(0);
		// The int is widened to long so it can be compared with the byte-swapped value read
		// through RandomAccessFile.
		long actualLong = reader.readInt();
		ok = expectedLong == actualLong;
		assert ok;

		reader.position(0);
		int magic_number = reader.readInt();
		// The first int is compared with a long literal whose top bit is clear, so sign extension
		// during widening cannot affect the comparison.
		ok = magic_number == 0x56CED309L;
		assert ok;

		// A reader built with the extra argument 10 must still return the same first 50 bytes as
		// the file.
		reader = new MappedRCodeReader(f, 10);
		reader.position(0);
		b1 = new byte[50];
		reader.read(b1);
		f.seek(0);
		b2 = new byte[50];
		f.read(b2);
		for (int i = 0; i < b1.length; i++)
		{
			ok = b1[i] == b2[i];
			assert ok;
		}

		// A negative second argument must also give a reader that returns bytes identical to the
		// file.
		reader = new MappedRCodeReader(f, -1);
		reader.position(0);
		b1 = new byte[50];
		reader.read(b1);
		f.seek(0);
		b2 = new byte[50];
		f.read(b2);
		for (int i = 0; i < b1.length; i++)
		{
			ok = b1[i] == b2[i];
			assert ok;
		}
		}

	}

}
