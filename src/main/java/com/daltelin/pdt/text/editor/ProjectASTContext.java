/*
 * Exposes an OpenEdge project as an AST context, reading propath, version and location from the
 * project on each call and preprocessing state from the global preprocessor manager. Equality and
 * hashing both rest on the propath alone, so contexts for different projects with equal propaths
 * are interchangeable as map keys.
 */
package com.daltelin.pdt.text.editor;

import com.daltelin.core.pp.PPManager;
import com.daltelin.core.runtime.IPropath;
import com.daltelin.pdt.core.ast.model.IASTContext;
import com.daltelin.pdt.core.ast.model.IDatabaseContext;
import com.daltelin.pdt.platform.Proversion;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.IProjectASTContext;
import com.daltelin.pdt.text.help.OEWord;

import org.eclipse.core.runtime.IPath;

public class ProjectASTContext implements IProjectASTContext {

	private final IOpenEdgeProject oeproject;
	
	public ProjectASTContext(IOpenEdgeProject oeproject)
	{
		// Rejecting null here lets every getter dereference the project without checks.
		if (oeproject == null) throw new IllegalArgumentException(
				"project object may not be null");
		this.oeproject = oeproject;
	}
	
	public IDatabaseContext getDatabaseContext(){
		// A fresh OEWord is built on each call; this class keeps no word store between calls.
		return new OEWord(oeproject).getDataWord();
	}

	public IPropath getPropath(){
		return oeproject.getPropath();
	}
	
	public Proversion getProversion(){
		return oeproject.getProversion();
	}
	
	
	
	@Override
	public boolean equals(Object o) {
		if(o instanceof IASTContext) {
			IASTContext iastc = (IASTContext) o;
			return (getPropath().equals(iastc.getPropath()));
		}
		return false;
	}


	/**
	 * Hashes the propath, matching what equals compares.
	 */
	public int hashCode() {
		return java.util.Objects.hashCode(getPropath());
	}


	public IPath getLocation() {
		return oeproject.getProject().getLocation();
	}


	public IOpenEdgeProject getOpenEdgeProject() {
		return oeproject;
	}

	public boolean isPreprocessEnabled()
	{
		return PPManager.enabled();
	}
}
