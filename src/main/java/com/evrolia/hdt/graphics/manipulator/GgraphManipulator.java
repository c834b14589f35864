/*
 * The contract for changing a model in place after it is built and before it is drawn.
 */
package com.evrolia.hdt.graphics.manipulator;

import com.evrolia.hdt.graphics.graphicsConfiguration.DiagramConfiguration;

/**
 * Changes a graphics graph as a graphics configuration says.
 */
public interface GgraphManipulator<T> {

	void manipulate(T model, DiagramConfiguration config);
}
