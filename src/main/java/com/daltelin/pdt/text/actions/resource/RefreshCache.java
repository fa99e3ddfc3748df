/*
 * Refreshes cached OpenEdge project data in a fixed order: database schemas, then two stages with
 * empty bodies, then super procedures. A stage runs when its force flag is true or when its
 * workspace preference is true. The one-argument refreshAllCache passes false for every flag, so
 * there the preferences alone decide. The super-procedure stage targets the project that owns the
 * given resource, or every project when none does.
 */
package com.daltelin.pdt.text.actions.resource;

import com.daltelin.core.runtime.IDatabaseSchemaReference;
import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.project.AbstractAVMOwner;
import com.daltelin.pdt.project.IOpenEdgeModel;
import com.daltelin.pdt.project.IOpenEdgeProject;
import com.daltelin.pdt.project.OEProjectPlugin;
import com.daltelin.pdt.project.preferences.OEProjectPreferences;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

public class RefreshCache {

	/**
	 * Looked up once when the instance is built, so each RefreshCache works against the model the
	 * plugin held at that moment.
	 */
	private IOpenEdgeModel openEdgeModel = OEProjectPlugin.getDefault().getProjectManager().getOpenEdgeModel();

	private void refreshDatabase() {
		refreshDatabase(false);
	}

	private void refreshDatabase(boolean forceRefresh) {
		// "refreshoedatabasecache" is consulted only when the caller does not force the refresh.
		if (forceRefresh || OEProjectPreferences.getBoolean("refreshoedatabasecache")) {
			final IOpenEdgeProject[] oEprojects = openEdgeModel.getOpenEdgeProjects();
			for (int i = 0; i < oEprojects.length; i++) {
				final IProject project = oEprojects[i].getProject();
				// Projects whose Eclipse project is missing or closed are skipped; the rest reload
				// only when they declare at least one schema reference, so a null or empty array
				// leaves the project alone.
				if ((null != project) && (project.isAccessible())) {
					final IDatabaseSchemaReference[] schemaReferences = oEprojects[i].getDatabaseSchemaReferences();
					if ((null != oEprojects[i]) && ((null != schemaReferences) && (schemaReferences.length > 0))) {
						oEprojects[i].reloadDatabases();
					}
				}
			}
		}
	}

	private void refreshSuperProcs(IResource resource) {
		refreshSuperProcs(resource, false);
	}

	private void refreshSuperProcs(IResource resource, boolean forceRefresh) {
		// "refreshoesuperprocs" gates this stage unless forced; the resource picks which project
		// is refreshed.
		if (forceRefresh || OEProjectPreferences.getBoolean("refreshoesuperprocs")) {
			AbstractAVMOwner prj = (AbstractAVMOwner)openEdgeModel.getOpenEdgeProject(resource);
			try {
				// A resource that maps to no OpenEdge project widens the refresh to every project
				// through refreshAllSuperProcs.
				if (prj != null) {
					prj.addSuperProcedures();
				} else {
					refreshAllSuperProcs();
				}
			} catch (CoreException e) {
				// Both exception types are only logged, so a failed refresh never reaches the
				// caller and the other stages have already run.
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.project");
			} catch (InterruptedException e) {
				OECommonServicesPlugin.log(e, "com.daltelin.pdt.project");
			}
		}
	}

	/***
	 * Refresh all Super Procedures from the projects - the shared AVM's owner
	 * is refreshed only once
	 */
	private void refreshAllSuperProcs() throws CoreException, InterruptedException {
		IOpenEdgeProject[] oEprojects = openEdgeModel.getOpenEdgeProjects();
		boolean runonceforshared = true;
		for (IOpenEdgeProject prj : oEprojects) {
			boolean isShared = prj.getRuntime().isShared();
			// Only the first shared-runtime project is refreshed; non-shared projects are always
			// refreshed. Example: projects A (shared), B (own runtime) and C (shared), in that
			// order, give calls on A and B, and C is skipped because A cleared runonceforshared.
			if (isShared && !runonceforshared) {
				continue;
			}
			if (isShared) {
				runonceforshared = false;
			}
			AbstractAVMOwner owner = (AbstractAVMOwner)prj;
			owner.addSuperProcedures();
		}
	}

	private void refreshOTM() {
		refreshOTM(false);
	}

	private void refreshOTM(boolean forceRefresh) {
	}

	private void refreshCodeModel() {
		refreshCodeModel(false);
	}

	private void refreshCodeModel(boolean forceRefresh) {
	}

	public void refreshAllCache(IResource resource) {
		refreshDatabase();
		refreshCodeModel();
		refreshOTM();
		refreshSuperProcs(resource);
	}

	public void refreshAllCache(IResource resource, boolean dbrefresh, boolean cmrefresh, boolean otmrefresh,
			boolean sprefresh) {
		refreshDatabase(dbrefresh);
		refreshCodeModel(cmrefresh);
		refreshOTM(otmrefresh);
		refreshSuperProcs(resource, sprefresh);
	}

}
