/*
 * Writes the documentation for one compilation unit. writeXML runs the visitor over the unit and
 * takes its DocModel, then makes a doc folder under the output location. It copies the bundled
 * abldoc.xsl stylesheet there, records the stylesheet's path in the model, and writes the model's
 * XML to a file that mirrors the source's relative path. Progress and failures go to the IDE
 * console when isCalledFromPDSOE is true and to standard output otherwise; I/O errors are logged
 * or reported rather than thrown.
 */
package com.daltelin.pdt.abldoc;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.core.util.CorePdtUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Generates the xml 
 */
public class ABLDocXMLGenerator {
	
	public static final String GENERATE_DOC_FOLDER = "doc";
	public static final String XSL_FILE_NAME = "abldoc.xsl";
	
	public static void  writeXML(String xmllocation, String resourcePath, ICompilationUnit cu, ABLDocVisitor visitor, boolean isCalledFromPDSOE){
		cu.accept(visitor);
		DocModel model = visitor.getDocModel();
		
		// All output goes under <location>/doc, and resourcePath is appended to it; location out
		// with path /pkg/Foo.cls gives out/doc/pkg/Foo.cls before the extension is changed.
		xmllocation = xmllocation.concat(File.separator + GENERATE_DOC_FOLDER );
		new File(xmllocation).mkdirs();
		String xslLocation =  xmllocation.concat(File.separator + XSL_FILE_NAME);
		
		// The stylesheet is written again on every call, and one copy per doc folder serves all
		// the files in it.
		copyXSL(xslLocation);
		
		model.setXslFileLocation(xslLocation);
		
		writeToXml(model.getXMLString(), xmllocation.concat(File.separator ).concat(resourcePath), isCalledFromPDSOE);
		
	}

	private static void copyXSL(String xslLocation) {
		
		try {
			StringBuilder buffer = new StringBuilder();
			String xslStr = getXSLContent();
			buffer.append(xslStr);	
			File f = new File(xslLocation);
			try (FileWriter writer = new FileWriter(f)) {
				writer.write(buffer.toString());
			}
				
		} catch (FileNotFoundException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", e.getMessage());
			
		} catch (IOException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.core", e.getMessage());
		}
		
		
	}

	private static String getXSLContent() throws IOException {
		// Loaded from the classpath relative to this class's package; the lines are joined again
		// with the platform line separator.
		InputStream stream = ABLDocXMLGenerator.class.getResourceAsStream(XSL_FILE_NAME);
		BufferedReader br = new BufferedReader(new InputStreamReader(stream));
		StringBuilder sb = new StringBuilder();
		String line;
		String lineSeperator = System.getProperty("line.separator");
    	while ((line = br.readLine()) != null) {
    		sb.append(line);
    		sb.append(lineSeperator);
    	}
    	br.close();
		return sb.toString();
	}

	private static void writeToXml(String generateXMLString, String fullPath, boolean isCalledFromPDSOE) {	
		IPath path = new Path(fullPath);
		// Replaces the source extension with xml, so out/doc/pkg/Foo.cls becomes
		// out/doc/pkg/Foo.xml.
		path = path.removeFileExtension().addFileExtension("xml");
		if (isCalledFromPDSOE){
			CorePdtUtil.console(new StringBuilder("Generating ABL Doc for ").append(fullPath).append(".......").toString());	
		} else {
			System.out.println(new StringBuilder("Generating ABL Doc for ").append(fullPath).append(".......").toString());
		}	
		try{
			File file = new File(path.toString());		
			// Creates the mirrored package folders before the file is written.
			file.getParentFile().mkdirs();
			// In the charset that the document's XML declaration names.
			try (Writer writer = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.ISO_8859_1)) {
				writer.write(generateXMLString);
			}
			if (isCalledFromPDSOE){
				CorePdtUtil.console("Successfully generated");
			} else {
				System.out.println("Successfully generated");
			}
		}catch(IOException e){
			if (isCalledFromPDSOE){
				CorePdtUtil.console(new StringBuilder("Failed to generate due to exception ").append(e.getMessage()).toString());
			} else {
				System.out.println(new StringBuilder("Failed to generate due to exception ").append(e.getMessage()).toString());
			}
		}
		
	}
	
}
