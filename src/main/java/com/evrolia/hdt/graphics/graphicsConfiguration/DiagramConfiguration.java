/*
 * Holds the parsed settings of one configuration file; DiagramConfigurationResource fills it, and
 * the graphics view and its manipulator read it. Every field starts as null or empty, and a file
 * that omits a setting leaves it that way.
 */
package com.evrolia.hdt.graphics.graphicsConfiguration;

import java.awt.Color;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.emf.ecore.impl.MinimalEObjectImpl;

/**
 * What a graphics configuration file says: the VHDL file (relative to the configuration file) and the
 * architecture to draw, and optionally the one state machine to draw, the states to hide and the states' colours.
 * Names are kept as VHDL compares them, in lower case.
 */
public class DiagramConfiguration extends MinimalEObjectImpl.Container {

	/**
	 * Kept as written, not lower-cased, because GraphicsUtil treats it as a path and resolves it
	 * against the configuration file's URI.
	 */
	private String vhdlFile;

	private String architecture;

	private String fsm;

	/**
	 * A list, so a state hidden twice appears twice; lookups only test whether a name is present.
	 */
	private final List<String> hiddenStates = new ArrayList<String>();

	/**
	 * Keyed by lower-case state name, and a later colour line for the same state replaces the
	 * earlier one.
	 */
	private final Map<String, Color> stateColors = new HashMap<String, Color>();

	public String getVhdlFile() {
		return vhdlFile;
	}

	public void setVhdlFile(String vhdlFile) {
		this.vhdlFile = vhdlFile;
	}

	public String getArchitecture() {
		return architecture;
	}

	public void setArchitecture(String architecture) {
		this.architecture = architecture;
	}

	public String getFsm() {
		return fsm;
	}

	public void setFsm(String fsm) {
		this.fsm = fsm;
	}

	public List<String> getHiddenStates() {
		return hiddenStates;
	}

	public Map<String, Color> getStateColors() {
		return stateColors;
	}
}
