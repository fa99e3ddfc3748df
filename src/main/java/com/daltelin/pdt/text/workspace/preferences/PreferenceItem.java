/*
 * Fixed catalogue of named settings, each paired with the path of the file holding it, or with
 * null. Locations are resolved when the enum class initializes, using the owning plugin's state
 * location or the SharedAVM location. Those plugins and SharedAVM must therefore be available the
 * first time any constant is used.
 */
package com.daltelin.pdt.text.workspace.preferences;

import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.sharedavm.SharedAVM;
import com.daltelin.pdt.text.OEPlugin;

import net.sourceforge.sqlexplorer.plugin.SQLExplorerPlugin;

import org.eclipse.core.runtime.IPath;

public enum PreferenceItem {

    DATABASE_CONNECTION("Database Connections", OEProjectPlugin.getDefault().getStateLocation().append("databaseConnection.xml")),
    ANNOTATIONS("Annotations", OEPlugin.getDefault().getStateLocation().append("annotation.xml")),
    METACATALOG("Meta Catalog Database Settings", null),
    PUBLISHFILTERS("Publish Filters", null),
    OEEXPLORER("OpenEdge Explorer Connections", null),
    T4BL("T4BL Database Settings", null),
    SHARED_DB("SharedAVM Database Connections", SharedAVM.getInstance().getLocation().append(".dbconnection")),
    SHARED_PROPATH("SharedAVM PROPATH", SharedAVM.getInstance().getLocation().append(".propath")),
    DBNAV_PROFILES("DB Navigator SQL Connection Profiles", SQLExplorerPlugin.getDefault().getStateLocation().append("SQLAliases.xml")),
    DBNAV_DRIVERS("DB Navigator JDBC Drivers", SQLExplorerPlugin.getDefault().getStateLocation().append("SQLDrivers.xml")),
    ASSEMBLIES("Assemblies", SharedAVM.getInstance().getLocation().append("assemblies.xml")),
    TOOLBOX("Toolbox", SharedAVM.getInstance().getLocation().append("Toolbox.xml"));

    private String  name;

    /**
     * Can be changed through setLocation. Each constant exists once per class loader, so a change
     * is seen by every user of that constant.
     */
    private IPath   fileLocation = null;

    private PreferenceItem(String name, IPath fileLocation) {
        this.name = name;
        this.fileLocation = fileLocation;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public IPath getLocation() {
        return fileLocation;
    }

    public void setLocation(IPath location) {
        this.fileLocation = location;
    }
}
