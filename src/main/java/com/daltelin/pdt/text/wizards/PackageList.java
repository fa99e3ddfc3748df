/*
 * Walks the folder tree below a resource with an IResourceVisitor and collects a dotted package
 * name for each non-virtual folder, relative to the starting resource. The project's rcode output
 * folder, resolved from the bld_rcodepath property, is skipped together with everything below it,
 * unless that path is also a source PROPATH entry. All the work happens in the constructor.
 * getElements then returns the collected strings, which stay empty for a null resource or a closed
 * project.
 */
package com.daltelin.pdt.text.wizards;

import com.daltelin.pdt.project.ConfigurationVariablesUtil;
import com.daltelin.pdt.project.OEPropertyStore;
import com.daltelin.pdt.project.properties.OEProperties;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Collects the package names of the folders below a resource.
 * 
 */
class PackageList
{
	private List folders = new ArrayList();

	PackageList( IResource resource )
	{
		if ( resource != null && resource.getProject().isOpen() )
		{
			getSubfolderr( resource );
		}
	}

	public List getElements()
	{
		return folders;
	}

	/**
	 * @param resource
	 */
	private void getSubfolderr( IResource resource )
	{
		try
		{
			// accept visits the resource itself first and descends only where visit returns true.
			// A CoreException stops the walk but keeps any names already collected.
			resource.accept( new FolderVisitor( resource ) );
		}
		catch ( CoreException inIgnore )
		{
			// ignored
		}

	}

	/**
	 * IResourceVisitor that accepts all resources and subfolders.
	 */
	class FolderVisitor implements IResourceVisitor
	{
		IResource parent = null;

		IPath rcodePath = null;

		FolderVisitor( IResource resource )
		{
			parent = resource;
			String rcodepathString = OEProperties.getProperty( resource.getProject(),
					"bld_rcodepath" ); //$NON-NLS-1$
			rcodepathString = ConfigurationVariablesUtil.getResolvedPath( OEPropertyStore
					.getOEPropertyStore( resource.getProject() ), rcodepathString );

			if ( rcodepathString != null )
			{
				rcodePath = new Path( rcodepathString );

				// an rcode path that is also a source PROPATH entry is not hidden
				IResource[] entries = InterfaceWizardPage.getSourcePropathEntries( resource.getProject() );
				for ( int i = 0; i < entries.length; i++ )
				{
					// A case-insensitive match of OS paths clears rcodePath, so no folder is
					// hidden.
					if ( entries[i].getLocation().toOSString().equalsIgnoreCase( rcodepathString ) )
					{
						// already a source propath entry
						rcodePath = null;
						return;
					}
				}
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * org.eclipse.core.resources.IResourceVisitor#visit(org.eclipse.core
		 * .resources.IResource)
		 */
		public boolean visit( IResource resource ) throws CoreException
		{
			if ( resource != null && isFolder( resource ) )
			{
				addFolder( getFullPackage( resource ) );
				return true;
			}
			else
			{
				return false;
			}
		}

		private String getFullPackage( IResource resource )
		{
			// The starting resource maps to an empty name, which addFolder drops.
			if ( resource.equals( parent ) )
			{
				return "";
			}
			else
			{
				StringBuffer buffer = new StringBuffer();
				buffer.insert( 0, resource.getName() );
				// Prepends the names of ancestors up to, but not including, the starting resource.
				// For example, with parent /p/src and resource /p/src/a/b this gives "b", then
				// "a.b".
				while ( ( resource = resource.getParent() ) != null && !resource.equals( parent ) )
				{
					buffer.insert( 0, resource.getName() + "." );
				}
				return buffer.toString();
			}
		}

		private boolean isFolder( IResource resource )
		{
			int type = resource.getType();

			// Reads as (non-virtual FOLDER) or PROJECT; returning false from here also stops visit
			// from descending into that folder.
			if ( type == IResource.FOLDER && !resource.isVirtual() || type == IResource.PROJECT )
			{

				if ( rcodePath != null && rcodePath.equals( resource.getLocation() ) )
				{
					// dont show RCODE output path
					return false;
				}
				// any other folders or project are valid here
				return true;
			}
			else
			{
				return false;
			}
		}

		private void addFolder( String folder )
		{
			// Drops empty names and names with a leading or trailing dot. For example, .settings
			// and its child .settings/x give ".settings" and ".settings.x", and both are skipped.
			if ( folder != null && !"".equals( folder ) && !folder.startsWith( "." ) && !folder.endsWith( "." ) )
			{
				folders.add( folder );
			}
		}

	}
}
