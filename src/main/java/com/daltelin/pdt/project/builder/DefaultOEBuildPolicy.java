/*
 * Supplies build settings read from workspace preferences and answers per-file questions for the
 * builder. The constructor reads the failure limit and the comma-separated extension filter,
 * parses the filter once into an array, and turns r-code timestamp checking on, so preference
 * changes made later are not seen by an existing instance. The buildable, include and class checks
 * delegate to a project utility, while the r-code and filter checks compare file extensions here
 * without regard to case.
 */
package com.daltelin.pdt.project.builder;

import com.daltelin.pdt.project.preferences.OEProjectPreferences;
import com.daltelin.pdt.project.util.OEProjectUtil;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IPath;

/**
 * The default build policy
 */
public class DefaultOEBuildPolicy
implements IBuildPolicy
{
    private int       maxBuildFailures ;
    private boolean   checkRCodeTimestamp;
    private String    staticFileFilters;
    private String[]  filters;
	/**
	 * Null until setStaticFilePath is called; the constructor does not set it.
	 */
	private IPath staticFilePath;
    
    public DefaultOEBuildPolicy() {
        this.maxBuildFailures = OEProjectPreferences.getInt("build.max_failure_count");
        this.staticFileFilters= OEProjectPreferences.getPreference("staticfilter");
        // Must run after staticFileFilters is assigned, because it parses that field.
        initializeFilterPatterns();
        this.checkRCodeTimestamp = true;
    }
    
    public int getMaxBuildFailures() {
        return maxBuildFailures;
    }

    public void setMaxBuildFailures(int maxFailures) {
        this.maxBuildFailures = maxFailures;
    }
    
    public boolean isCheckRCodeTimestamp() {
        return checkRCodeTimestamp;
    }

    public void setCheckRCodeTimestamp(boolean checkTimestamp) {
        this.checkRCodeTimestamp = checkTimestamp;
    }

    
    public boolean isBuildable(IFile file) {
        return OEProjectUtil.isCompilable(file);
    }
    
    public String getStaticFileFilter() {
        return staticFileFilters;
    }
    
    public boolean isInclude(IFile file) {
        return OEProjectUtil.isInclude(file);
    }
    
    /**
     * Splits on commas, trims each piece and drops empty ones, so a preference of " p, ,W " yields
     * {"p", "W"}, and a null or empty preference yields an empty array for which isFiltered
     * returns false.
     */
    private void initializeFilterPatterns() {
        String filterPref = getStaticFileFilter();

        String[] filters = new String[0];
        if (filterPref != null && filterPref.length() > 0) {
            filters = filterPref.split(",");
        }

        // only add valid filter values
        List<String> filterList = new ArrayList<String>(
                filters.length);
        for (int i = 0; i < filters.length; i++) {
            if (filters[i] != null) {
                String filter = filters[i].trim();
                if (filter.length() > 0) {
                    filterList.add(filter);
                }
            }
        }

        this.filters = filterList.toArray(new String[0]);
    }
    
	/**
	 * Matches when any filter equals the file's extension ignoring case, so the filter "W" matches
	 * a file a.w.
	 */
	public boolean isFiltered(IFile resource) {
		// Filter extensions from preferences
		try {
			for (String filter : filters) {
				if (filter.equalsIgnoreCase(resource.getFileExtension()))
					return true;
			}
		} catch (Exception e) {

		}
		return false;
	}

	public IPath getStaticFilePath() {
		return staticFilePath;
	}

	public void setStaticFilePath(IPath staticFilePath) {
		this.staticFilePath=staticFilePath;		
	}

	@Override
	public boolean isRCode(IFile file) {
		// Only the extension "r", in either case, counts; a file with no extension gives a null
		// extension and returns false.
		return "r".equalsIgnoreCase(file.getFileExtension());
	}

	@Override
	public boolean isClass(IFile file) {
		
		return OEProjectUtil.isClass(file);
	}
}
