/*
 * Default RGB colors for OpenEdge syntax highlighting: foregrounds for database, keyword, literal,
 * comment, preprocessor, include, type, error and warning text, and backgrounds for default,
 * include and preprocessor text, debug and cursor lines, and read-only code.
 */
package com.daltelin.pdt.text.editor.rules;

import org.eclipse.swt.graphics.RGB;

public interface IOpenEdgeDefaultColors {

	public static final RGB DATABASE = new RGB(255, 128, 0);
	public static final RGB DEFAULT = new RGB(0, 0, 0);
	public static final RGB DEFAULT_BG = new RGB(255, 255, 255);
	public static final RGB INCLUDE_BG = new RGB(255, 200, 225);
	public static final RGB PREPRO_BG = new RGB(225, 225, 225);
	public static final RGB INCLUDE = new RGB(255, 0, 128);
	public static final RGB KEYWORD = new RGB(127, 0, 85);
	public static final RGB LITERAL = new RGB(42, 0, 255);
	/**
	 * Single-line and multi-line comments share the same RGB value.
	 */
	public static final RGB MULTI_LINE_COMMENT = new RGB(63, 127, 95);
	public static final RGB PREPROCESOR = new RGB(139, 126, 102);
	/**
	 * Each component is 40 above the active preprocessor color (139→179, 126→166, 102→142).
	 */
	public static final RGB PREPROCESOR_INACTIVE = new RGB(179, 166, 142);
	public static final RGB SINGLE_LINE_COMMENT = new RGB(63, 127, 95);
	public static final RGB TYPE = new RGB(205, 58, 58);
	public static final RGB DEBUG_LINEBG = new RGB(215, 255, 215);
	public static final RGB CURSOR_LINEBG = new RGB(235, 255, 255);
	public static final RGB ERROR = new RGB(255, 0, 0);
	public static final RGB WARNING = new RGB(0, 255, 255);
	public static final RGB AB_READ_ONLY_CODE = new RGB(245, 245, 245);

}
