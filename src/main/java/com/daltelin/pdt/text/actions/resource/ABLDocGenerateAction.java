/*
 * Writes ABLDoc XML for the ABL source files of every accessible OpenEdge project in the
 * workspace. run creates one output folder per project under the plugin state location and hands
 * the project's members to generateXML. generateXML descends into folders (the packages), keeps
 * files with a cls, p, i or w extension and obtains a compilation unit for each through
 * getCompilationUnit. Each unit goes, with an ABLDocVisitor, to ABLDocXMLGenerator.
 * getCompilationUnit reuses the AST the AST manager already holds for the file's document, or
 * builds one with a project context.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.pdt.abldoc.ABLDocVisitor;
import com.daltelin.pdt.abldoc.ABLDocXMLGenerator;
import com.daltelin.pdt.core.ast.ASTManager;
import com.daltelin.pdt.core.ast.model.ICompilationUnit;
import com.daltelin.pdt.project.IOpenEdgeModel;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.text.editor.ProjectASTContext;

import java.io.File;

import org.eclipse.core.filebuffers.FileBuffers;
import org.eclipse.core.filebuffers.ITextFileBuffer;
import org.eclipse.core.filebuffers.ITextFileBufferManager;
import org.eclipse.core.filebuffers.LocationKind;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.text.IDocument;

/**
 *  <code>ABLDocGenerateAction</code> provides implementation for processing of a selected 
 *  resource(file) to XML based on the definition of ABLDoc tags in that file.  
 */
public class ABLDocGenerateAction extends OEProjectResourceAction {
	
	 /**
	  * Resolved once at construction; run reads the current project list from it on every call.
	  */
	 private IOpenEdgeModel openEdgeModel = OEProjectPlugin.getDefault().getProjectManager().getOpenEdgeModel();
	 private static IPath DOC = OEProjectPlugin.getDefault().getStateLocation();
	 
	 /**
	  * This method generates the xml documentation of all the files in all opened openedge projects in the workspace.
	  * 
	  */
	 @Override
	 public void run(IAction action) {
		 
		 IOpenEdgeProject[] oEprojects = openEdgeModel.getOpenEdgeProjects();
		 for(int i=0;i<oEprojects.length;i++)
		 {
			 IProject project = oEprojects[i].getProject();
			 // Closed or missing projects are skipped, and a CoreException from members() skips
			 // only that project.
			 if((project != null)&&(project.isAccessible())){
			 
				 /**
				  * Initiate the ABLDoc generation for the files under this project
				  */
			 
				 try{	
					 //Saving the xml under the plugin state location.
					 String xmlloc = DOC.append("doc").append(project.getName()).toString();
					 (new File(xmlloc)).mkdirs();
					 
					 /* pdsoe=true - a flag used by ABLDocXMLGenerator */
					 generateXML(project.members(), xmlloc,true);
				  }							 
				  catch(CoreException e){

			  }
			
		  }
			 
	 }			
		 
  }
 
 
 	/**
	 *  Generates the XML for each ABL file among the resources provided
	 *  @param resources  List of resources to be processed.
	 *  @param xmllocation XML location root path 
	 *  @param isCalledFromPDSOE  Flag passed on to the XML generator.
	 */
	public void generateXML(IResource[] resources, String xmllocation,boolean isCalledFromPDSOE)
	{
		// Folders are descended into, so with project.members() the files of every package are
		// processed; a folder whose members cannot be read is skipped.
		for (IResource resource : resources) {
			if (resource instanceof IContainer) {
				try {
					generateXML(((IContainer) resource).members(), xmllocation, isCalledFromPDSOE);
				}
				catch (CoreException e) {

				}
			}
			String ext = resource.getFileExtension();	
			  if("cls".equalsIgnoreCase(ext) || "p".equalsIgnoreCase(ext) || 
			     "i".equalsIgnoreCase(ext)   || "w".equalsIgnoreCase(ext) )
			  {		
				ICompilationUnit cu = null;
				
				// A file whose compilation unit cannot be obtained, through an exception or a null
				// result, is skipped with no XML written.
				try {
					cu = getCompilationUnit(resource);
				}
				catch (CoreException e) {

				}
					if(cu != null){
						ABLDocVisitor visitor = new ABLDocVisitor(resource.getName());
						ABLDocXMLGenerator.writeXML(xmllocation,resource.getProjectRelativePath()
								.toString(), cu, visitor,isCalledFromPDSOE);	
					}
			  }
	     }
		
	}
	
	private static ICompilationUnit getCompilationUnit(IResource resource) throws CoreException
	{
		ITextFileBufferManager fileManager = FileBuffers.getTextFileBufferManager();
		// The file buffer is connected before the document is read and disconnected in the finally
		// block, whether or not an AST was built.
		fileManager.connect(resource.getFullPath(),LocationKind.IFILE,new NullProgressMonitor());
		ITextFileBuffer textFileBuffer= fileManager.getTextFileBuffer(resource.getFullPath(),LocationKind.IFILE);
		IDocument doc = textFileBuffer.getDocument();
		ICompilationUnit cu = ASTManager.getASTManager().getAST(doc);
		boolean astConnected = false;
		try
		{
			// Builds an AST only when the AST manager holds none for this document, using the
			// file's OpenEdge project as context.
			if (cu == null)
			{   
			 	ASTManager.getASTManager().connect(doc);
			 	astConnected = true;
			 	IOpenEdgeProject project = OEProjectPlugin.getDefault().getProjectManager().getOpenEdgeModel().getOpenEdgeProject(resource);
			 	cu = ASTManager.getASTManager().createAST(doc,new ProjectASTContext(project),new NullProgressMonitor(),0,8);
		    }
		}
		finally
		{
		  if (astConnected)
			  ASTManager.getASTManager().disconnect(doc);	
		  fileManager.disconnect(resource.getFullPath(), LocationKind.IFILE, new NullProgressMonitor());
		}
	       return cu;
	}
		
}
