package com.daltelin.pdt.project.objectbrowser;

import com.daltelin.core.ooabl.model.IElementInfo;

import java.util.List;

/**
 * The result of a search in the object browser: the matching packages and types, those whose name
 * is equal to the searched text, and a label to show when nothing matched.
 */
public class ObjectBrowserResult {

	private final List<IElementInfo> items;

	private final List<IElementInfo> exactMatches;

	private final String label;

	/**
	 * @param items the packages and types whose name contains the text
	 * @param exactMatches the packages and types whose name is the text
	 * @param label the text shown for the result itself
	 */
	public ObjectBrowserResult(List<IElementInfo> items, List<IElementInfo> exactMatches, String label) {
		this.items = items;
		this.exactMatches = exactMatches;
		this.label = label;
	}

	public List<IElementInfo> getItems() {
		return items;
	}

	public List<IElementInfo> getExcatMatches() {
		return exactMatches;
	}

	public String getLabel() {
		return label;
	}
}
