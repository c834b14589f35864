/*
 * Wraps one name fixed at construction, with no other state or behaviour.
 */
package com.evrolia.hdt.shared.ui.tweaking;

/**
 * Names a part of the user interface that can be tweaked.
 */
public class TweakingItem {

	private final String name;

	public TweakingItem(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
