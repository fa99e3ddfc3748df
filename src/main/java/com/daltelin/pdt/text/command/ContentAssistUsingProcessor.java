/*
 * Decides whether a type picked in content assist needs a new USING statement. process reads the
 * compilation unit from the context, and if the type has a non-blank package, it scans the unit's
 * existing USING declarations. If none of them covers the type, process records one CREATE
 * UsingStatement, which getResult then returns. The result list builds up across calls to process,
 * and hasConflicts always answers false.
 */
package com.daltelin.pdt.text.command;

import com.daltelin.core.metadata.ITypeInfo;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.core.ast.UsingDeclaration;
import com.daltelin.pdt.text.command.util.OrganizeUsingsUtility;
import com.daltelin.pdt.text.preferences.OEPreferences;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public final class ContentAssistUsingProcessor implements IOrganizeUsingsProcessor {

    /**
     * getResult returns this list itself, so callers see entries added by later process calls.
     */
    private List<UsingStatement> finalUsings = new ArrayList<UsingStatement>();
    private IOrganizeUsingsContext usingContext;
    private ITypeInfo typeInfo;

    public ContentAssistUsingProcessor(IOrganizeUsingsContext usingContext,
			ITypeInfo typeInfo) {
	Assert.isNotNull(usingContext, "Using Context cannot be null");

	this.usingContext = usingContext;
	this.typeInfo = typeInfo;
    }

    private IOrganizeUsingsContext getOrganizeUsingsContext() {
	return this.usingContext;
    }

    /**
     * Returns 4, after logging, when the context has no compilation unit yet, and 0 otherwise,
     * even when nothing was added. A null monitor is replaced so the beginTask, worked and done
     * calls need no null checks.
     */
    public int process(IProgressMonitor monitor) {
	boolean hasMatchingDeclaration = false;
	
	if(monitor == null) {
	    monitor = new NullProgressMonitor();
	}
	
	try {
	    if( getOrganizeUsingsContext().getCompilationUnit() == null) {
		OECommonServicesPlugin.log("com.daltelin.pdt.text", //$NON-NLS-1$
		    "Problem in getting compilation unit. The compilation unit is not yet ready.",  //$NON-NLS-1$
		     20040);
	        
		return 4;
	    }
	             
	    monitor.beginTask("Processing content assist USING declaration for compilation unit: " + getOrganizeUsingsContext().getCompilationUnit().getName(),1);
	    
	    // A type whose package name is null or only whitespace never gets a USING here.
	    if(hasPackage()) {
		List<UsingDeclaration> usings = getOrganizeUsingsContext().getCompilationUnit().getUsingDeclarations();
		    
		for (UsingDeclaration using : usings) {
		    // The first declaration that covers the type ends the scan.
		    if(isMatchingType(using.getFullName())) {
		        hasMatchingDeclaration = true;
			break;
		    }
		}
		//Adding class if no match is found. 
		if(!hasMatchingDeclaration) {
		    finalUsings.add(new UsingStatement(null, typeInfo, null, UsingStatement.State.CREATE));
		}	
	    }
	    
	    monitor.worked(1);
	}
	finally {
	    monitor.done();
	}

	return 0;
    }

    /**
     * For a generic type, any declaration starting with "<package>.*" matches at once. Otherwise a
     * wildcard is expanded by putting the type's simple name in place of the last "*": "A.B.*"
     * with type "C" becomes "A.B.C". The result is compared, ignoring case, with the type's full
     * name and with the name from OrganizeUsingsUtility.getFullName.
     */
    private boolean isMatchingType(String usindDeclaration) {
	 // Check for package.*
	if (typeInfo.isGeneric()) {
		final String usingName = typeInfo.getPackageName() + ".*"; //$NON-NLS-1$
		if (usindDeclaration.startsWith(usingName))
			return true;
	}

	String qualifiedType = !usindDeclaration.contains("*") ? usindDeclaration : usindDeclaration.substring(0, usindDeclaration.lastIndexOf("*")) + typeInfo.getName(); //$NON-NLS-1$		
	
	final boolean enabledFrom = OEPreferences.isTrue("using.fromOption"); //$NON-NLS-1$
	
	String fullName = null;
	if(!enabledFrom) {
		fullName = OrganizeUsingsUtility.getFullName(typeInfo, !enabledFrom);
	} else {
		fullName = OrganizeUsingsUtility.getFullName(typeInfo, enabledFrom);
	}
	
	// Case-insensitive, so "a.b.c" matches a type named A.B.C.
	if (qualifiedType.equalsIgnoreCase(typeInfo.getFullName()) || qualifiedType.equalsIgnoreCase(fullName))
		return true;
	
	return false;
    }

    private boolean hasPackage() {
	final String packageName = typeInfo.getPackageName();
	
	if(packageName != null && packageName.trim().length() != 0)
	    return true;
	
	return false;
    }

    public List<UsingStatement> getResult() {	
	return this.finalUsings;
    }

    public boolean hasConflicts() {
	return false;
    }
}
