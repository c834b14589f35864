/*
 * A port terminal of a node, with a direction of IN, OUT or INOUT that stays null until it is set.
 */
package com.evrolia.hdt.graphics.ggraph;

public class GPort extends Terminal {

	private PortDirection direction;

	public PortDirection getDirection() {
		return direction;
	}

	public void setDirection(PortDirection direction) {
		this.direction = direction;
	}
}
