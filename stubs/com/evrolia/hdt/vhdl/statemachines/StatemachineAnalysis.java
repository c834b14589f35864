/*
 * Stand-in for the VHDL language's state machine analysis (not served by any registry): one state machine,
 * its state variable, its states and its transitions.
 */
package com.evrolia.hdt.vhdl.statemachines;

import java.util.ArrayList;
import java.util.List;

public class StatemachineAnalysis {

	/** The signal or variable that holds the state. */
	public static class Variable {

		private final String name;

		public Variable(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}

		/** @return the name as VHDL compares names */
		public String getReference() {
			return name.toLowerCase();
		}
	}

	/** A change of state, taken when all its conditions hold. */
	public static class Transition {

		private final String from;

		private final String to;

		private final List<String> conditions;

		public Transition(String from, String to, List<String> conditions) {
			this.from = from;
			this.to = to;
			this.conditions = conditions;
		}

		public String getFrom() {
			return from;
		}

		public String getTo() {
			return to;
		}

		/** @return the conditions, outermost first */
		public List<String> getConditions() {
			return conditions;
		}
	}

	private final Variable variable;

	private final List<String> states;

	private final List<Transition> transitions = new ArrayList<Transition>();

	public StatemachineAnalysis(Variable variable, List<String> states) {
		this.variable = variable;
		this.states = states;
	}

	public Variable getVariable() {
		return variable;
	}

	/** @return the literals of the state type, in declaration order */
	public List<String> getStates() {
		return states;
	}

	public List<Transition> getTransitions() {
		return transitions;
	}
}
