/*
 * An edge refers to its two end terminals, which are owned elsewhere, but the edge owns its
 * condition links.
 */
package com.evrolia.hdt.graphics.ggraph;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;

/**
 * An edge between two terminals, with the conditions under which it is taken.
 */
public class GEdge extends Drawable {

	private Terminal source;

	private Terminal target;

	/**
	 * This is a containment list, so the edge becomes the container of each link added to it;
	 * StateMachineGgraphCreator adds one link for each transition condition.
	 */
	private final EList<Link> conditions = new EObjectContainmentEList<Link>(Link.class, this, 0);

	public Terminal getSource() {
		return source;
	}

	public void setSource(Terminal source) {
		this.source = source;
	}

	public Terminal getTarget() {
		return target;
	}

	public void setTarget(Terminal target) {
		this.target = target;
	}

	public EList<Link> getConditions() {
		return conditions;
	}
}
