/*
 * Reads content-assist filter and sort settings once, at construction, from the OEPreferences
 * store and exposes them through getters. Ten hide flags say which kinds of proposal to filter
 * out, and eight zero-based positions give the order of proposal groups. Nothing re-reads the
 * store later, so a change there is seen only by a new instance. setHideSuper is the single setter
 * and overrides the stored value for this instance only.
 */
package com.daltelin.pdt.text.editor.contentassist;

import com.daltelin.pdt.text.preferences.OEPreferences;

public class AssistancePreferences {

    private String[] sortOrder = null;

    
    private boolean hideDataAware = false;
    
    private boolean hideVar = false;
    
    private boolean hideGlblVar = false;
    
    private boolean hideDs = false;
    
    private boolean hidePrgm = false;
    
    private boolean hideSuper = false;
    
    private boolean hideMacro = false;
    
    private boolean hideDb = false;
    
    private boolean hideKeyword = false;
    
    private boolean hideAbstract = false;
    
    /**
     * Default zero-based group positions, kept whenever the store has no sort.glblvar entry.
     */
    private int var = 0;
    private int glblVar = 1;
    private int ds = 2;
    private int prgm = 3;
    private int superproc = 4;
    private int macro = 5;
    private int kw = 6;
    private int dw = 7;
    
    
    public AssistancePreferences() {
        // updatePreferences runs only from here, so every setting is a snapshot taken at
        // construction.
        sortOrder = new String[7];
        updatePreferences();
    }
    
    public boolean isHideDataAware() {
        return hideDataAware;
    }
    
    public boolean isHideVar() {
        return hideVar;
    }
    
    public boolean isHideGlblVar() {
        return hideGlblVar;
    }
    
    public boolean isHideDataStructures() {
        return hideDs;
    }
    
    public boolean isHideMacro() {
        return hideMacro;
    }
    
    public boolean isHideDb() {
        return hideDb;
    }
    
    public boolean isHidePrgm() {
        return hidePrgm;
    }
    
    public boolean isHideKeyword() {
        return hideKeyword;
    }
    
    public boolean isHideSuper() {
        return hideSuper;
    }

    public boolean isHideAbstract() {
       return hideAbstract;
    }
    
    private void updatePreferences(){
        
        // hiding
        hideDataAware = OEPreferences.getPreferenceStore().getBoolean("filter.dataaware"); //$NON-NLS-1$
        // Hide flags are read on every call, whether or not sort settings exist.
        hideVar = OEPreferences.getPreferenceStore().getBoolean("filter.var"); //$NON-NLS-1$
        hideGlblVar = OEPreferences.getPreferenceStore().getBoolean("filter.glblvar"); //$NON-NLS-1$
        hideDs = OEPreferences.getPreferenceStore().getBoolean("filter.ds"); //$NON-NLS-1$
        hideKeyword = OEPreferences.getPreferenceStore().getBoolean("filter.keywords"); //$NON-NLS-1$
        hideDb = OEPreferences.getPreferenceStore().getBoolean("filter.database"); //$NON-NLS-1$
        hideMacro = OEPreferences.getPreferenceStore().getBoolean("filter.macro"); //$NON-NLS-1$
        hidePrgm = OEPreferences.getPreferenceStore().getBoolean("filter.prgrmStructure"); //$NON-NLS-1$
        hideSuper = OEPreferences.getPreferenceStore().getBoolean("filter.superprocedures"); //$NON-NLS-1$
        hideAbstract = OEPreferences.getPreferenceStore().getBoolean("filter.abstractclasses"); //$NON-NLS-1$
        
        // sorting
        if(!OEPreferences.getPreferenceStore().contains("sort.glblvar")) //$NON-NLS-1$
            return;
        
        // Sort positions are read only when sort.glblvar exists, otherwise the defaults stay;
        // stored values are one-based, hence the -1, e.g. a stored 3 for sort.var gives position
        // 2.
        var = OEPreferences.getPreferenceStore().getInt("sort.var")-1;            //$NON-NLS-1$
        glblVar = OEPreferences.getPreferenceStore().getInt("sort.glblvar")-1;    //$NON-NLS-1$
        ds = OEPreferences.getPreferenceStore().getInt("sort.ds")-1;              //$NON-NLS-1$
        prgm = OEPreferences.getPreferenceStore().getInt("sort.prgrmStructure")-1; //$NON-NLS-1$
        superproc = OEPreferences.getPreferenceStore().getInt("sort.superprocedures")-1; //$NON-NLS-1$
        macro = OEPreferences.getPreferenceStore().getInt("sort.macro")-1;        //$NON-NLS-1$
        kw = OEPreferences.getPreferenceStore().getInt("sort.keywords")-1;        //$NON-NLS-1$
        dw = OEPreferences.getPreferenceStore().getInt("sort.database")-1;        //$NON-NLS-1$
    }

    public String[] getSortingOrder() {
        return sortOrder;
    }
    public int getGlobalVarPosition() {
        return glblVar;
    }
    public int getPrgmPosition() {
        return prgm;
    }
    public int getSuperPosition() {
        return superproc;
    }
    public int getVarPosition() {
        return var;
    }
    public int getDSPosition() {
        return ds;
    }
    public int getMacroPosition() {
        return macro;
    }
    public int getKeywordPosition() {
        return kw;
    }
    public int getDatawordPosition() {
        return dw;
    }

    public void setHideSuper(boolean hideSuper) {
        // Replaces the flag read from the store; nothing in this class reads the store again
        // afterwards.
        this.hideSuper = hideSuper;
    }
}
