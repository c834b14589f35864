/*
 * The way a port's signal flows: into the node, out of it, or both.
 */
package com.evrolia.hdt.graphics.ggraph;

public enum PortDirection {
	IN, OUT, INOUT
}
