/*
 * Serializable name–value annotation record that, when built with no arguments, also loads the
 * whole annotation set into a Hashtable. The no-argument constructor calls initialize. initialize
 * reads annotation.dat from the plugin's state location if that file exists, and otherwise fills
 * the table from defaultAnnotations, splitting each entry at its first '='. The file holds
 * serialized instances of this class built with the two-argument constructor, and
 * loadAnnotationFromFile reads them until the stream ends.
 */
package com.daltelin.pdt.text.preferences;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.OEPlugin;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.Hashtable;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Display;

@Deprecated
public class AnnotationInfo implements Serializable {

	/**
	 * Must stay fixed so annotation.dat files written earlier can still be deserialized.
	 */
	private static final long serialVersionUID = 399249962653935138L;
	
	private static final String DEFAULT_ANNOTATION_FILE = "annotation.dat"; //$NON-NLS-1$
	private String name;
	private String value;
	private Hashtable annotation;
	private String[] defaultAnnotations={"Program Name=" +
			"@program (name = \"%FILENAME%\").", "Program Name and Module Name=" +
			"@program (name = \"%FILENAME%\", module = \"%MODULE%\").","ESB Annotation"+
			"=@openapi.openedge.export(type=\"ESB\", esboeFilename =\"%FILENAME%_%PROCNAME%\", "+
			"executionMode=\"persistent\", useReturnValue=\"false\")."};
	/**
	 * Only setDirty changes this flag, and nothing here resets it.
	 */
	private boolean dirty=false;
	
	
	/**
	 * Returns the internal array itself, not a copy.
	 */
	public String[] getDefaultAnnotations() {
		return defaultAnnotations;
	}
	
	public String getAnnotationName(){
		return name;
	}

	public void setDirty(){
		dirty=true;
	}

	public boolean isDirty(){
		return dirty;
	}
	
	public String getAnnotationValue(){
		return value;
	}
	
	
	/**
	 * @param annotations
	 */
	public void setDefaultAnnotations(String[] annotations) {
		// Copied element by element, so later changes to the caller's array do not reach this
		// object.
		defaultAnnotations= new String[annotations.length];
		for(int i=0;i<annotations.length;i++){
			defaultAnnotations[i]=annotations[i];
		}
	}
	
	/**
	 * @return Hashtable default annotations 
	 */
	public Hashtable getDefaultAnnotationsAsHashtable(){
		// Builds a fresh table on every call. Every entry must contain '=', otherwise indexOf
		// gives -1 and substring throws.
		Hashtable tempAnnotation=new Hashtable();
		for(int i=0;i<defaultAnnotations.length;i++){
			tempAnnotation.put(defaultAnnotations[i].substring(0,defaultAnnotations[i].indexOf('=')),defaultAnnotations[i].substring(defaultAnnotations[i].indexOf('=')+1,defaultAnnotations[i].length()));		
		}		
		return tempAnnotation;
	}
	public AnnotationInfo(){
		// The table must exist before initialize fills it.
		annotation=new Hashtable();
		initialize();
	}
	
	public IPath getAnnotationSavePath(){
		return OEPlugin.getDefault().getStateLocation().append(DEFAULT_ANNOTATION_FILE);
	}
	
	public void setAnnotations(Hashtable annotations){
		// Stores the caller's table itself, not a copy.
		annotation=annotations;			
	}
	
	/**
	 * Leaves annotation null and reads no file; loadAnnotationFromFile reads instances like these
	 * and uses only their name and value.
	 */
	public AnnotationInfo(String name,String value){
		this.name= name;
		this.value=value;	
	}
	
	
	public void initialize(){
		IPath savePath=getAnnotationSavePath();
		File inputFile=savePath.toFile();
		// Defaults are used only when no saved file exists; an existing file replaces them, even
		// one with no entries.
		if(!inputFile.exists()){
			for(int i=0;i<defaultAnnotations.length;i++){
				annotation.put(defaultAnnotations[i].substring(0,defaultAnnotations[i].indexOf('=')),defaultAnnotations[i].substring(defaultAnnotations[i].indexOf('=')+1,defaultAnnotations[i].length()));		
			}
		}
		else{			
		 loadAnnotationFromFile(savePath);			
		}		
	}
	
	public Hashtable getAnnotations(){	
		return annotation;
	}
	

	/**
	 * @param path
	 * @return
	 */
	private Hashtable loadAnnotationFromFile(IPath path) {
		File inputFile=path.toFile();
		// Cleared first so the result holds only the file's entries.
		annotation.clear();
		ObjectInputStream inputStream = null;
		FileInputStream fileStream = null;
		try {
			if (inputFile.exists()) {
				fileStream = new FileInputStream(inputFile);
				inputStream = new ObjectInputStream(fileStream);
				// The loop ends only when readObject throws,
				// normally with EOFException at the end of the file.
				boolean canContinue = true;
				while (canContinue) {
					AnnotationInfo annotationInfo = (AnnotationInfo) inputStream.readObject();					
					if (annotationInfo != null) {
						String name = annotationInfo.getAnnotationName();
						annotation.put(name, annotationInfo.getAnnotationValue());
					}		
				}
			}
		} catch (IOException e) {
			//EOFException marks the end of the stream
			if(!(e instanceof EOFException))
				MessageDialog.openError(Display.getCurrent().getActiveShell(), "Error..",
						e.getMessage());
		}
		catch (ClassNotFoundException e) {
			// An unknown class in the stream stops reading; it is logged rather than shown to the
			// user.
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
		finally {
			// Failures while closing are ignored, and the entries already read are still returned.
			try {
				if (inputStream == null && fileStream != null)
					fileStream.close();
				if (inputStream != null) 					
					inputStream.close();				
			}
			catch (IOException e) {	}						
		}
		return annotation;
				
	}
}
