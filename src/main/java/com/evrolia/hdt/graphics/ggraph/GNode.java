/*
 * A node groups other terminals and owns the edges between them and its ports, all through
 * containment lists, so one tree of nodes holds the whole graph.
 */
package com.evrolia.hdt.graphics.ggraph;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EObjectContainmentEList;

/**
 * A node of a graphics graph; a grouped node contains the nodes of its group and the edges between them.
 */
public class GNode extends Terminal {

	/**
	 * The last constructor argument is the feature ID that the list reports to its elements, so
	 * each of the three lists has its own ID: 0, 1 and 2.
	 */
	private final EList<Terminal> group = new EObjectContainmentEList<Terminal>(Terminal.class, this, 0);

	private final EList<GEdge> edges = new EObjectContainmentEList<GEdge>(GEdge.class, this, 1);

	private final EList<GPort> ports = new EObjectContainmentEList<GPort>(GPort.class, this, 2);

	/**
	 * A node with an empty group counts as a leaf, such as a state, while a machine that has at
	 * least one state counts as grouped.
	 */
	public boolean isGrouped() {
		return !group.isEmpty();
	}

	public EList<Terminal> getGroup() {
		return group;
	}

	public EList<GEdge> getEdges() {
		return edges;
	}

	public EList<GPort> getPorts() {
		return ports;
	}
}
