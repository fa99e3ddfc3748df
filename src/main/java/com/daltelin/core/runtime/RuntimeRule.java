/*
 * Scheduling rule that ties jobs to one project: two rules conflict exactly when their projects
 * are equal, so the job manager runs jobs holding rules for the same project one at a time.
 */
package com.daltelin.core.runtime;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.jobs.ISchedulingRule;

public class RuntimeRule implements ISchedulingRule {
    
    private IProject project = null;

    public RuntimeRule(IProject oeproject) {
        project = oeproject;
    }
    
    /**
     * Both contains and isConflicting reduce to equality, so only a rule for the same project
     * matches.
     */
    public boolean contains(ISchedulingRule rule) {
        return rule.equals(this);
    }

    public boolean isConflicting(ISchedulingRule rule) {
        return rule.equals(this);
    }
    
    public boolean equals(Object obj) {
        
        boolean equal = false;
        
        if (obj instanceof RuntimeRule) {
            RuntimeRule rr = (RuntimeRule) obj;
            equal = rr.getProject().equals(project);
            
        } else {
            equal = super.equals(obj);
        }
        return equal;
    }
    
    /**
     * Uses the project's hash so rules that are equal also hash alike.
     */
    public int hashCode() {
        return project.hashCode();
    }
    
    public IProject getProject() {
        return project;
    }

}
