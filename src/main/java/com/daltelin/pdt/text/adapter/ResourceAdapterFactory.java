/*
 * Lets a workspace resource act as an SQL connection provider. Asking for IConnectionProvider
 * returns an object that, on each call, lists the SQL aliases tied to the connection profiles of
 * the resource's project. Any other adapter type gets null.
 */
package com.daltelin.pdt.text.adapter;

import com.daltelin.pdt.project.OEProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.connection.DatabaseConnectionProfile;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sourceforge.sqlexplorer.plugin.views.IConnectionProvider;
import net.sourceforge.squirrel_sql.fw.sql.ISQLAlias;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdapterFactory;

/**
 * Factory class for creating adaptors for IResource objects
 *
 */
public class ResourceAdapterFactory implements IAdapterFactory {

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object,
     *      java.lang.Class)
     */
    public Object getAdapter(final Object adaptableObject, final Class adapterType) {
        // The parameters are final so the anonymous provider can capture them. A new provider is
        // made on every request and nothing is cached.
        if (adapterType.equals(IConnectionProvider.class)) {
            return new IConnectionProvider() {
                public List getSQLAliases() {
                	// Only a resource whose project has an OEProject yields aliases. Anything
                	// else, including objects that are not resources, gets an empty list rather
                	// than null.
                	if(adaptableObject instanceof IResource){
                		IResource r = (IResource)adaptableObject;
                		OEProject oeproject = OEProject.getOEProject(r.getProject());
                		if(oeproject != null){
                			return buildSQLAliases(oeproject);
                		}
                	}
                    return new ArrayList();
                }
    
                private List buildSQLAliases(OEProject project) {
                    List projectList = null;
                    List sqlAliasesList = new ArrayList();
    
                    // Profiles are fetched again on every call from the plugin's shared connection
                    // manager.
                    projectList = OEProjectPlugin.getDefault().getDatabaseConnectionManager().
                    getProjectDBConnectionProfiles(project.getProject(), null);
    
                    Iterator iter = projectList.iterator();
                    while(iter.hasNext()){
                        DatabaseConnectionProfile element = (DatabaseConnectionProfile) iter.next();
                        String sqlIdentifier = element.getSqlIdentifier();
    
                        // Profiles with a null or empty SQL identifier are skipped, and
                        // identifiers that resolve to no alias are dropped. For example, profiles
                        // with identifiers "a", "" and an unknown one give one alias if "a"
                        // resolves.
                        if(sqlIdentifier != null && !sqlIdentifier.equals("")){
                            ISQLAlias sqlAlias = OEProjectPlugin.getDefault().getDatabaseConnectionManager().getSQLAlias(sqlIdentifier);
                            if(sqlAlias != null) sqlAliasesList.add(sqlAlias);
                        }
                    }
    
                    return sqlAliasesList;
                }
            };
        }
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
     */
    public Class[] getAdapterList() {
        return new Class[] { IConnectionProvider.class };
    }
}
