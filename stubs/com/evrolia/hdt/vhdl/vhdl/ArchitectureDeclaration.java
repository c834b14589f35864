/*
 * Stand-in for the VHDL language's model (not served by any registry): an architecture and its text.
 */
package com.evrolia.hdt.vhdl.vhdl;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

public class ArchitectureDeclaration extends MinimalEObjectImpl.Container {

	private final String name;

	private final String text;

	/** @param text the architecture's text without comments, from its header on */
	public ArchitectureDeclaration(String name, String text) {
		this.name = name;
		this.text = text;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}
}
