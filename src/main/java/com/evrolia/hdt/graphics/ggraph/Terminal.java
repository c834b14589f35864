/*
 * Adds the link that names what a node or port shows, which StateMachineManipulator reads to match
 * states against the configuration.
 */
package com.evrolia.hdt.graphics.ggraph;

/**
 * A drawable that an edge can start or end at, linked to what it shows.
 */
public abstract class Terminal extends Drawable {

	private Link link;

	public Link getLink() {
		return link;
	}

	public void setLink(Link link) {
		this.link = link;
	}
}
