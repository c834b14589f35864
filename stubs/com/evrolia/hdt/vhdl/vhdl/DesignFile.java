/*
 * Stand-in for the VHDL language's model (not served by any registry): the root of a parsed VHDL file.
 */
package com.evrolia.hdt.vhdl.vhdl;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;

public class DesignFile extends MinimalEObjectImpl.Container {

	private final EList<ArchitectureDeclaration> architectures = new EObjectContainmentEList<ArchitectureDeclaration>(
			ArchitectureDeclaration.class, this, 0);

	private final String text;

	/** @param text the file's text without comments */
	public DesignFile(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}

	public EList<ArchitectureDeclaration> getArchitectures() {
		return architectures;
	}
}
