/*
 * Builds the graph for StateMachineManipulator and the synthesis, with a node for each machine
 * named after its analysed variable and a node for each state named after the state.
 */
package com.evrolia.hdt.graphics.util;

import com.evrolia.hdt.graphics.ggraph.GEdge;
import com.evrolia.hdt.graphics.ggraph.GNode;
import com.evrolia.hdt.graphics.ggraph.Link;
import com.evrolia.hdt.vhdl.statemachines.StatemachineAnalysis;
import com.evrolia.hdt.vhdl.statemachines.StatemachineAnalysis.Transition;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns state machine analyses into a graphics graph: a root node grouping a node a state machine, each grouping
 * a node a state and holding an edge a transition.
 */
public class StateMachineGgraphCreator {

	public GNode createGgraph(Iterable<StatemachineAnalysis> analyses) {
		GNode root = new GNode();
		for (StatemachineAnalysis analysis : analyses) {
			GNode machine = node(analysis.getVariable().getName());
			root.getGroup().add(machine);
			// State names map to nodes within one machine only, so one machine's transitions never
			// reach another machine's states.
			Map<String, GNode> states = new HashMap<String, GNode>();
			for (String state : analysis.getStates()) {
				states.put(state, node(state));
				machine.getGroup().add(states.get(state));
			}
			// For example, a transition from idle to run with the condition start = '1' becomes an
			// edge between those two nodes that owns one link named by the condition text.
			for (Transition transition : analysis.getTransitions()) {
				GEdge edge = new GEdge();
				edge.setSource(states.get(transition.getFrom()));
				edge.setTarget(states.get(transition.getTo()));
				transition.getConditions().forEach(condition -> edge.getConditions().add(new Link(condition)));
				machine.getEdges().add(edge);
			}
		}
		return root;
	}

	/**
	 * Each node's link names what the node shows, either the variable or the state.
	 */
	private static GNode node(String name) {
		GNode node = new GNode();
		node.setLink(new Link(name));
		return node;
	}
}
