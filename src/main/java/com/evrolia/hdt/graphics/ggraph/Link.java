/*
 * Carries only a name that is fixed at construction; state nodes, edge conditions and ports use it
 * to say what they show.
 */
package com.evrolia.hdt.graphics.ggraph;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * Names the element of the source model that a graph element shows.
 */
public class Link extends MinimalEObjectImpl.Container {

	private String name;

	public Link(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
