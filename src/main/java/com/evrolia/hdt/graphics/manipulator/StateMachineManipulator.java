/*
 * Applies a configuration to the graph that StateMachineGgraphCreator builds, where the root
 * groups machines and each machine groups its states and owns its transitions.
 */
package com.evrolia.hdt.graphics.manipulator;

import com.evrolia.hdt.graphics.ggraph.GEdge;
import com.evrolia.hdt.graphics.ggraph.GNode;
import com.evrolia.hdt.graphics.ggraph.Terminal;
import com.evrolia.hdt.graphics.graphicsConfiguration.DiagramConfiguration;

/**
 * Hides the states that a configuration names, with the transitions that touch them, and colours its coloured
 * states.
 */
public class StateMachineManipulator implements GgraphManipulator<GNode> {

	@Override
	public void manipulate(GNode model, DiagramConfiguration config) {
		for (Terminal machine : model.getGroup()) {
			for (Terminal state : ((GNode) machine).getGroup()) {
				String name = state.getLink().getName().toLowerCase();
				// The flag is set on every state, not only the listed ones, so a state dropped
				// from the list is shown again; the colour is null when none is configured.
				state.setHide(config.getHiddenStates().contains(name));
				state.setColor(config.getStateColors().get(name));
			}
			// This runs after all states of the machine are set, because an edge takes its hidden
			// flag from its two ends; hiding "idle" hides every transition into or out of it.
			for (GEdge edge : ((GNode) machine).getEdges()) {
				edge.setHide(edge.getSource().isHide() || edge.getTarget().isHide());
			}
		}
	}
}
