package com.daltelin.pdt.project.objectbrowser;

/**
 * Tells the class browser listeners that the libraries they show have changed.
 */
public class ClassBrowserEvent {

	/** The kind of change */
	public enum Type {
		/** Libraries were added, removed or reloaded */
		UPDATE
	}

	private final Type type;

	public ClassBrowserEvent(Type type) {
		this.type = type;
	}

	public Type getType() {
		return type;
	}
}
