/*
 * Holds everything one compile of a single workspace file needs and produces: the file's build
 * target, the build state it was created with, the requested compile type as bit flags, output
 * options such as r-code, xref, listing, debug listing and preprocess files, and the compiler
 * result once one is stored. Every constructor ends in the protected one, which rejects a null
 * target or state and takes the project from the target, so target, state and project are fixed
 * for the unit's life. The option fields are plain mutable values, and messages and status are
 * read back from whatever setCompileResult stored. isCompilationRequired combines the compile type
 * with the state's build policy to decide whether the file needs compiling at all.
 */
package com.daltelin.pdt.project.builder;

import com.daltelin.pdt.project.IOpenEdgeProject;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/** 
 * The compile unit represent a resource (IFile) plus the particular build type + build state
 */
public class CompileUnit
{
    /**
     * Compile types are bit flags that are combined with OR and tested with AND; BACKGROUND and
     * FORCE sit in higher bits so they can be added to CHECK_SYNTAX or BUILD_SOURCE.
     */
    public static final int CHECK_SYNTAX   = 0x01;
    public static final int BUILD_SOURCE   = 0x02;
    public static final int BACKGROUND     = 0x20;
    public static final int FORCE          = 0x40;
    /**
     * Combines to 0x42, so (type & FORCE) is non-zero for it and isCompilationRequired returns
     * true.
     */
    public static final int BUILD_FORCE_COMPILE = BUILD_SOURCE | FORCE;
    public static final int UNDEFINED      = 0x00;
    
    /**
     * Starts as UNDEFINED (0x00), so no flag bit, FORCE included, is set until setCompileType is
     * called.
     */
    private int      compileType       = UNDEFINED; // use constants above
    private IPath    tempFileName; // file used for -T option
    private String   xcodeKey;     // sub dir used for -inp and -ixcodekey option
    private boolean  saveRCode         = false;
    private boolean  saveXRef          = false;
    private boolean  saveListing       = false;
    private boolean  saveDebugListing  = false;
    private boolean  buildOk           = false;
    /**
     * Null until setCompileResult is called; getCompileMessages and getStatus fall back to an
     * empty array and an OK status while it is null.
     */
    private ICompileResult compileResult;
    private String xrefFile            = ""; // xref filename
    private String debugListFile       = ""; // debug listing filename
    private String listingFile         = ""; // listing filename
    private IPath   SaveIntoDir        ;
    private boolean preprocessFlag     = false;
    private String preprocessFile      = ""; // preprocessed filename
    /**
     * Stays -1 until setTimeout is called; this class only stores the value.
     */
    private int timeout                = -1;
    
    private final ResourceBuildTarget buildTarget;
    
    private final BuildState buildState;
    
    private final IOpenEdgeProject oeProject;
    
    
    /**
     * Wraps the file in a new target, which then supplies the project for a fresh BuildState.
     */
    public CompileUnit(final IFile file) {
        this(new ResourceBuildTarget(file));
    }
    
    public CompileUnit(ResourceBuildTarget buildTarget) {
        // The new BuildState is built from the target's own project, so the state and the target
        // refer to the same project.
        this(buildTarget, new BuildState(buildTarget.getOpenEdgeProject()));
    }
    
    /**
     * Both checks run before any field is assigned, so a null argument leaves no partly built
     * unit; the project is read from the target rather than passed in, so the two cannot disagree.
     */
    protected CompileUnit(ResourceBuildTarget buildTarget, BuildState buildState) {
        super();
        if (buildTarget == null) {
            throw new IllegalArgumentException("Build target must not be null.");
        }
        if (buildState == null) {
            throw new IllegalArgumentException("Build state must not be null");
        }
        this.buildTarget = buildTarget;
        this.buildState = buildState;
        this.oeProject = buildTarget.getOpenEdgeProject();
    }
    
    /**
     * Creates a compile unit for the given file with an existing build state.
     **/
    protected CompileUnit(final IFile file, BuildState buildState) {
        this(new ResourceBuildTarget(file), buildState);
    }
    
    
    /**
     * @return The build state when this compile unit was created 
     **/
    public BuildState getBuildState() {
        return buildState;
    }

    
    public ResourceBuildTarget getBuildTarget() {
        return buildTarget;
    }
    

    public int getCompileType() {
        return compileType;
    }

    public void setCompileType(int compileType) {
        this.compileType = compileType;
    }
    
    /**
     * @return the project containing the file for this compileunit
     */
    public IOpenEdgeProject getOpenEdgeProject() {
        return oeProject;
    }
    
    
    /**
     * @return the {@link IFile} to be compiled for this {@link CompileUnit}
     */
    public IFile getFile() {
        // Delegates to the target, so this is always the file the target was created with.
        return buildTarget.getFile();
    }

    public boolean isSaveDebugListing() {
        return saveDebugListing;
    }

    public void setSaveDebugListing(boolean saveDebugListing) {
        this.saveDebugListing = saveDebugListing;
    }

    public IPath getSaveIntoDir() {
        return SaveIntoDir;
    }

    public void setSaveIntoDir(IPath saveIntoDir) {
        SaveIntoDir = saveIntoDir;
    }

    public boolean isSaveListing() {
        return saveListing;
    }

    public void setSaveListing(boolean saveListing) {
        this.saveListing = saveListing;
    }

    public boolean isSaveRCode() {
        return saveRCode;
    }

    public void setSaveRCode(boolean saveRCode) {
        this.saveRCode = saveRCode;
    }

    public boolean isSaveXRef() {
        return saveXRef;
    }

    public void setSaveXRef(boolean saveXRef) {
        this.saveXRef = saveXRef;
    }

    public IPath getTempFileName() {
        return tempFileName;
    }

    public void setTempFileName(IPath tempFileName) {
        this.tempFileName = tempFileName;
    }

    public String getXcodeKey() {
        return xcodeKey;
    }

    public void setXcodeKey(String xcodeKey) {
        this.xcodeKey = xcodeKey;
    }
    
    public void setBuildOK(boolean buildOk) {
        this.buildOk = buildOk;
    }
    
    public void setCompileResult(ICompileResult compileResult) {
        this.compileResult = compileResult;
    }

    public ICompileResult getCompilerResult() {
        return compileResult;
    }
    
    public boolean getBuildOK() {
        return buildOk;
    }
    
    public String getDebugListFile() {
        return debugListFile;
    }
    
    public void setDebugListFile(String debugListFile) {
        this.debugListFile = debugListFile;
    }
    
    public String getListingFile() {
        return listingFile;
    }
    
    public void setListingFile(String listingFile) {
        this.listingFile = listingFile;
    }

	public String getXrefFile() {
		return xrefFile;
	}

	public void setXrefFile(String xrefFile) {
		this.xrefFile = xrefFile;
	}

	/**
	 * Returns a new empty array rather than null when no result is stored, so callers can loop
	 * over the messages without a null check.
	 */
	public ICompilerMessage[] getCompileMessages() {
		if (compileResult != null)
			return compileResult.getCompilerMessages();
		else return new ICompilerMessage[0];
	}

   /**
    * Only return true when we only have warnings in the compilation result
    * @return true if only warnings
    */
    public boolean isAllWarnings() {
        // An empty message list falls through the loop and returns true, so a result with no
        // messages counts as all warnings; for messages WARNING, WARNING, ERROR the third one
        // makes it return false.
        for (ICompilerMessage message : compileResult.getCompilerMessages()) {
            if (message.getMessageType() != CompilerMessage.MessageType.WARNING) {
                return false;
            }
        }
        return true;
    }
    
    public IStatus getStatus() {
        if (compileResult != null) {
            return compileResult.getStatus();
        } else {
            return Status.OK_STATUS;
        }
    }

    public String getPreprocessFile() {
        return preprocessFile;
    }

    public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void setPreprocessFile(String preprocessFile) {
        this.preprocessFile = preprocessFile;
    }

    public boolean isPreprocessFlag() {
        return preprocessFlag;
    }

    public void setPreprocessFlag(boolean preprocessFlag) {
        this.preprocessFlag = preprocessFlag;
    }

	/**
	 * A compile is skipped only when FORCE is unset, the policy asks for r-code timestamp
	 * checking, and the build state reports the target unchanged since its last compile; every
	 * other combination returns true. For BUILD_SOURCE (0x02), 0x02 & 0x40 is 0, so an unchanged
	 * target with checking on gives false; for BUILD_FORCE_COMPILE (0x42) the AND gives 0x40 and
	 * the build state is never consulted.
	 */
	public boolean isCompilationRequired() {
		boolean buildnew = getBuildState().getBuildPolicy().isCheckRCodeTimestamp();
		if ((getCompileType() & CompileUnit.FORCE) == 0) {
			if (buildnew && !getBuildState().hasChangedSinceCompile(getBuildTarget())) {
				return false;
			}
		}
		return true;
	}
}
