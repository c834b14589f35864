/*
 * Static helpers that read layout and text style from a KLighD KGraph. The font helpers look for
 * the label's text rendering and fall back to KLighD's defaults when the text or the style is
 * absent.
 */
package com.evrolia.hdt.graphics.ui.util;

import de.cau.cs.kieler.klighd.KlighdConstants;
import de.cau.cs.kieler.klighd.kgraph.KEdge;
import de.cau.cs.kieler.klighd.kgraph.KEdgeLayout;
import de.cau.cs.kieler.klighd.kgraph.KLabel;
import de.cau.cs.kieler.klighd.kgraph.KShapeLayout;
import de.cau.cs.kieler.klighd.krendering.KFontName;
import de.cau.cs.kieler.klighd.krendering.KFontSize;
import de.cau.cs.kieler.klighd.krendering.KStyle;
import de.cau.cs.kieler.klighd.krendering.KText;

import java.util.List;

import org.eclipse.emf.common.util.ECollections;

/**
 * Reads the layout of a KLighD diagram's elements: in the KGraph, nodes, ports and labels are their own shape
 * layouts and edges their own edge layouts.
 */
public final class KielerUtils {

	private KielerUtils() {
	}

	/** @return the element's shape layout, or null for a missing element */
	public static KShapeLayout getShapeLayout(KShapeLayout element) {
		// Returns its argument, since the element is its own layout, so null passes through
		// unchanged.
		return element;
	}

	public static KEdgeLayout getEdgeLayout(KEdge edge) {
		// Likewise returns the edge itself.
		return edge;
	}

	/** @return the font name of a label's text, or KLighD's default */
	public static String getFontName(KShapeLayout labelLayout) {
		KFontName fontName = textStyle(labelLayout, KFontName.class);
		return fontName == null ? KlighdConstants.DEFAULT_FONT_NAME : fontName.getName();
	}

	/** @return the font size of a label's text, or KLighD's default */
	public static int getFontSize(KShapeLayout labelLayout) {
		KFontSize fontSize = textStyle(labelLayout, KFontSize.class);
		return fontSize == null ? KlighdConstants.DEFAULT_FONT_SIZE : fontSize.getSize();
	}

	private static <S extends KStyle> S textStyle(KShapeLayout labelLayout, Class<S> type) {
		// Only a KLabel carries a KText as data; any other layout, or a label without text, yields
		// no styles.
		KText text = labelLayout instanceof KLabel ? ((KLabel) labelLayout).getData(KText.class) : null;
		List<KStyle> styles = text == null ? ECollections.emptyEList() : text.getStyles();
		// The first style of the requested type wins; for a text styled with KFontSize 12 and no
		// KFontName, getFontSize gives 12 and getFontName gives the default.
		return styles.stream().filter(type::isInstance).map(type::cast).findFirst().orElse(null);
	}
}
