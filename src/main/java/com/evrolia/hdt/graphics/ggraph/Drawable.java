/*
 * Holds the two display settings that every graph element shares; StateMachineManipulator writes
 * both on states and the hide flag on edges.
 */
package com.evrolia.hdt.graphics.ggraph;

import java.awt.Color;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * An element of a graphics graph that can be coloured and hidden.
 */
public abstract class Drawable extends MinimalEObjectImpl.Container {

	/**
	 * Null means no colour was configured, and StateMachineManipulator stores null for a state
	 * without a colour line.
	 */
	private Color color;

	private boolean hide;

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public boolean isHide() {
		return hide;
	}

	public void setHide(boolean hide) {
		this.hide = hide;
	}
}
