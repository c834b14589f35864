/*
 * A checkbox toolbar action whose checked state mirrors the stored edge-label flag. It starts from
 * the stored value, and each run flips the flag, shows the value toggleEdgeLabels returns and asks
 * the view to redraw.
 */
package com.evrolia.hdt.statemachines.actions;

import com.evrolia.hdt.statemachines.prefs.StateMachinePreferences;
import com.evrolia.hdt.statemachines.view.StateMachineViewPart;

import org.eclipse.jface.action.Action;

/**
 * Shows or hides the transitions' conditions, and redraws the view.
 */
public class ShowEdgeLabelsAction extends Action {

	private final StateMachineViewPart view;

	private final StateMachinePreferences preferences = new StateMachinePreferences();

	public ShowEdgeLabelsAction(StateMachineViewPart view) {
		super("Conditions", AS_CHECK_BOX);
		this.view = view;
		setId("showEdgeLabels");
		setToolTipText("Show the transitions' conditions");
		setChecked(preferences.showEdgeLabels());
	}

	@Override
	public void run() {
		setChecked(preferences.toggleEdgeLabels());
		view.update();
	}
}
