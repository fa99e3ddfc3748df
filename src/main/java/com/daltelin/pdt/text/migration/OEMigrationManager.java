package com.daltelin.pdt.text.migration;

import com.daltelin.pdt.core.OECommonServicesPlugin;
import com.daltelin.pdt.text.editor.MacroExpansion;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Checks at startup whether settings of an earlier version are still present. Editor macros that
 * have not been migrated to templates are flagged with a marker on the workspace root; the
 * migrate-macros command removes it once the macros are migrated.
 */
public final class OEMigrationManager {

	/** Marker type that flags editor macros awaiting migration. */
	public static final String MACROS_MARKER = "com.daltelin.pdt.text.migrationmacros";

	private static final OEMigrationManager INSTANCE = new OEMigrationManager();

	private OEMigrationManager() {
	}

	public static OEMigrationManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Flags the macros still to be migrated; a marker that is already present is kept.
	 */
	public void migrate() {
		if (!MacroExpansion.getDefault().isMacrosExists()) {
			return;
		}
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		try {
			if (root.findMarkers(MACROS_MARKER, false, IResource.DEPTH_ZERO).length == 0) {
				IMarker marker = root.createMarker(MACROS_MARKER);
				marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
				marker.setAttribute(IMarker.MESSAGE,
						"Editor macros can be migrated to templates (Migrate Macros command).");
			}
		} catch (CoreException e) {
			OECommonServicesPlugin.log(e, "com.daltelin.pdt.text");
		}
	}
}
