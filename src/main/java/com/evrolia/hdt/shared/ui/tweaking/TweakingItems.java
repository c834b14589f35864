/*
 * Gathers the tweakable items as shared constants; the private constructor blocks instances.
 */
package com.evrolia.hdt.shared.ui.tweaking;

/**
 * The tweakable parts of the user interface.
 */
public final class TweakingItems {

	public static final TweakingItem stateMachineView = new TweakingItem("stateMachineView");

	private TweakingItems() {
	}
}
