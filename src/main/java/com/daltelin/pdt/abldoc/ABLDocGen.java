/*
 * Command-line entry point that turns ABL source files into XML documentation. main checks that
 * options come in pairs and validates and stores each pair into static fields; a -F option reads
 * more pairs from a file. If no output folder is given, it uses the source folder, then walks the
 * source tree. For each .cls, .p, .i or .w file it parses an AST, runs a new ABLDocVisitor with
 * the current start and end tags, and hands both to ABLDocXMLGenerator, which writes the XML under
 * the output folder. All settings live in static fields, so they carry over between calls in one
 * JVM.
 */
package com.daltelin.pdt.abldoc;

import com.daltelin.core.runtime.Propath;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.PropathASTContext;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * ABL document generator 
 */
public class ABLDocGen {

	/**
	 * Source file or directory root; it is also the PROPATH root used for parsing and the prefix
	 * cut from each file's path to form its output path.
	 */
	private static String source = null;
	private static String destination = null;
	/**
	 * Defaults without the single quotes that populate strips from values given by option.
	 */
	private static String starttag = "/**";
	private static String endtag = "**/";

	/**
	 * Option keys, compared case-insensitively; each must be followed by its value as the next
	 * argument.
	 */
	private static final String DESTINATION = "-D";
	private static final String SOURCE = "-S";
	private static final String STARTTAG = "-starttag";
	private static final String ENDTAG = "-endtag";
	private static final String CONFIGFILE = "-F";
	
	public static Model generateDocModel(ICompilationUnit cu){
		return null;
	}
	
	public static void main(String[] args) {
		// Options come as key/value pairs, so an odd count cannot be split; for example "-S src
		// -D" is rejected here.
		if( (args.length)%2 !=0){
			System.out.println("Argument not valid");
			return;
		}
	
		if(! populateArguments(args))
			return;
		
		if(source == null){
			System.out.println("Source file or Directory is required input");
			return;
		}
		
		// With no -D, output goes beside the source: the source folder itself, or the folder
		// holding a single source file.
		if(destination == null) {
			destination = source;
			File f = new File(destination);
			if (!f.isDirectory())
				destination = f.getAbsoluteFile().getParentFile().getAbsolutePath();
		}
		
		generateXML();
}

	private static boolean populateArguments(String[] args) {
		
		// Pairs are validated and stored in order, and the loop stops at the first invalid pair;
		// pairs stored before it stay applied.
		if(args.length >= 2 && args.length%2 == 0){
			for(int i=0; i<args.length; i++){		
				// ++i moves to the value inside the condition, so the loop's own i++ lands on the
				// next key; for {"-S","src","-D","out"} the pairs handled are (0,1) and (2,3).
				if(!validate(args[i], args[++i]))
					return false;
				
			populate(args[i-1], args[i]);
			}
			return true;
		}
		
		return false;
	}

	private static void generateXML() {
		File[] srcFiles = getAllSrcFiles();
		for (File f : srcFiles) {
			ICompilationUnit cu = getCompilationUnit(f);
			if (cu == null)
				continue;
			String fileName = f.getName();
			// Path of the file relative to the source root, used to mirror the source tree under
			// the output folder.
			String srcPath = f.getAbsolutePath().substring(new File(source).getAbsolutePath().length());
			ABLDocVisitor visitor = new ABLDocVisitor(fileName, starttag, endtag);
			ABLDocXMLGenerator.writeXML(destination, srcPath, cu, visitor, false);
		}
	}

	private static ICompilationUnit getCompilationUnit(File f) {
		ICompilationUnit cu = null;
		// The file is parsed with a PROPATH made of the source root; disconnect runs in finally so
		// the file is released even when parsing throws.
		ASTManager.getASTManager().connect(f);
		try{
			cu = ASTManager.getASTManager().createAST(f, 
					new PropathASTContext(new Propath(new Path(source), new String[]{""})), 
					new NullProgressMonitor(), 0, 8);
		}finally{
				ASTManager.getASTManager().disconnect(f);

		}
		return cu;
	}

	private static File[] getAllSrcFiles() {
		File f = new File(source);
		
		final ArrayList<File> sourceList = new ArrayList<File>();
		// The filter keeps directories so that getFiles can descend into them; only files with an
		// accepted extension are collected.
		FilenameFilter filter = new FilenameFilter() {
			public boolean accept(File file, String fileName) {
				IPath path = new Path(fileName);
				String ext = path.getFileExtension();
				return isValidExt(ext) || new File(file, fileName).isDirectory();
			}

		};
		getFiles(f, sourceList, filter);
		return sourceList.toArray(new File[sourceList.size()]);		
	}

	private static void getFiles(File file, ArrayList<File> sourceList, FilenameFilter filter) {
		
		// A plain file given as the root yields itself; listFiles returns null when a folder
		// cannot be read, which ends that branch.
		File[] files = file.isDirectory() ?  file.listFiles(filter): new File[]{file};
		if(files == null) 
			return ;
		for(File f : files){
			// Subdirectories (the package folders) pass the filter and are descended into.
			if(f.isDirectory()){
				getFiles(f, sourceList, filter);
			}else{
				sourceList.add(f);
			}
		}
	}

	/**
	 * @param key
	 * @param value
	 */
	private static void populate(String key, String value) {
		
		if(key.equalsIgnoreCase(DESTINATION)){
			destination = value;
		}else if(key.equalsIgnoreCase(SOURCE)){
			source = value;
		}else if(key.equalsIgnoreCase(STARTTAG)){
			starttag = value.substring(1, value.length()-1);
		}else if(key.equalsIgnoreCase(ENDTAG)){
			endtag = value.substring(1, value.length()-1);
		}else if(key.equalsIgnoreCase("-F")){			
			File f = new File(value);
			StringBuffer buffer = new StringBuffer();
			FileReader reader = null;
			try {
				reader = new FileReader(f);
				char[] cbuf = new char[1];
				// Reads the config file one character at a time into the buffer.
				while(reader.read(cbuf)!=-1)
					buffer.append(cbuf);
				// The config file holds the same key/value options separated by single spaces;
				// they go back through populateArguments, so each is validated and stored as on
				// the command line.
				String[] parts = buffer.toString().trim().split(" ");
				populateArguments(parts);	
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		}
	}

	static boolean validate(final String key, final String value) {
		boolean returnVal = false;
		
		if(key.equalsIgnoreCase(DESTINATION)){
			File f = new File(value);
			if(!f.exists()){
				// A missing destination is created; an existing one must be a directory.
				returnVal = f.mkdirs();
			}else{
				returnVal = f.isDirectory();
			}			
			if(!returnVal)
				System.out.println("Specified destination path is invalid");
		}else if(key.equalsIgnoreCase(SOURCE)){
			File f = new File(value);
			returnVal = f.exists();
			// A source folder is accepted as it is; a single source file must also have an
			// accepted extension.
			if(returnVal && ! f.isDirectory()){
				IPath path = new Path(f.getPath());
				String ext = path.getFileExtension();
				returnVal = isValidExt(ext);
			}
		}else if(key.equalsIgnoreCase(STARTTAG)){
			returnVal = (value.length() > 1 && 
					value.equals("'/"+generateAstrics(value.length()-3) + "'" )
					);
				if(! returnVal)
					System.out.println("The Format of start ABL doc tag is not correct \n it should be in the form of '/*' )+ ");
		}else if(key.equalsIgnoreCase(ENDTAG)){
			returnVal = (value.length() >1 && 
					value.equals("'" + generateAstrics(value.length()-3) + "/'"));
			if(! returnVal)
				System.out.println("The Format of end ABL doc tag is not correct \n it should be in the form of '*/' )+ ");
		}else if(key.equalsIgnoreCase(CONFIGFILE)){
			File f = new File(value);
			returnVal =  (f.exists() && ! f.isDirectory());
		}
		
		return returnVal;
	}

	
	
	/**
	 * The match ignores case; a null extension matches none of these and returns false.
	 */
	private static boolean isValidExt(String ext) {
		if( "cls".equalsIgnoreCase(ext) ||
			"p".equalsIgnoreCase(ext) ||
			"i".equalsIgnoreCase(ext) ||
			"w".equalsIgnoreCase(ext)){			
			return true;
		}
		return false;
	}

	/**
	 * A zero or negative length produces an empty string.
	 */
	private static String generateAstrics(final int  length){
	
		StringBuffer buffer = new StringBuffer();
		for(int i =0; i<length; i++
		 )
			buffer.append('*');
		return buffer.toString();
	}
}
