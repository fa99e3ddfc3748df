/*
 * Timing statistics of the editor's analyses (lexing, parsing, preprocessing, content assist,
 * outline, reconciling). Callers time an activity and log it here; the records go to the
 * plug-in's debug log when -Doeide.perf=true is set.
 */
package com.daltelin.pdt.core;

/**
 * Performance records of timed activities.
 */
public final class Stats
{
	/** True when timing records are written (system property oeide.perf). */
	public static final boolean PERF = Boolean.getBoolean("oeide.perf"); //$NON-NLS-1$

	/** The timed activities. */
	public enum Activity
	{
		LEXING, AST_SKEL, AST_FULL, COMPUT_BIND, COMPUT_BIND_DIET, COMPUT_BIND_FULL, CA_FULL, CA_SMART,
		OL_DISP_ACT, OL_DISP_FULL, OL_GETDATA, OL_MODEL, OTM_PRELD, PPHL_ANAL, PPHL_REP, PP_COMPLETE,
		PP_COREAPI, PP_DATAANAL, PP_FILESYNC, PP_SRCANAL, PP_SUBST, RECON_DIET, RECON_FULL,
		RECON_SRC_VIEWER_FULL, RECON_SRC_VIEWER_SKEL, REC_KEY, SAVE_COMP, SYN_CHK
	}

	private Stats()
	{
	}

	/**
	 * Records an activity.
	 * 
	 * @param activity what was timed
	 * @param duration its duration in milliseconds
	 * @param end when it ended (milliseconds since the epoch)
	 */
	public static void log(Activity activity, long duration, long end)
	{
		log(activity, duration, end, null);
	}

	/**
	 * Records an activity on a source (a document, a path or a name).
	 */
	public static void log(Activity activity, long duration, long end, Object source)
	{
		if (!PERF) return;
		OECommonServicesPlugin.log(OECommonServicesPlugin.PLUGIN_ID,
				"PERF " + activity + " " + duration + "ms end=" + end + (source == null ? "" : " " + source), 20030); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
	}
}
