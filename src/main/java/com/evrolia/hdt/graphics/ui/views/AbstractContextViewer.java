/*
 * A context viewer that remembers the workbench part it belongs to and marks renderings as
 * selected through KLighD's SELECTED property, so that subclasses can decide what a click picks.
 */
package com.evrolia.hdt.graphics.ui.views;

import com.google.common.collect.Iterables;

import de.cau.cs.kieler.klighd.IDiagramWorkbenchPart;
import de.cau.cs.kieler.klighd.internal.util.KlighdInternalProperties;
import de.cau.cs.kieler.klighd.krendering.KRendering;
import de.cau.cs.kieler.klighd.viewers.ContextViewer;

import java.util.Collection;
import java.util.Collections;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.widgets.Composite;

/**
 * A context viewer whose subclasses may change what a click selects and highlights.
 */
public abstract class AbstractContextViewer extends ContextViewer {

	private final IDiagramWorkbenchPart part;

	public AbstractContextViewer(Composite parent, IDiagramWorkbenchPart part) {
		super(parent);
		this.part = part;
	}

	public IDiagramWorkbenchPart getPart() {
		return part;
	}

	/** @return the renderings that show the elements: a rendering itself, the renderings of a graph element */
	public Iterable<KRendering> getKRenderings(Iterable<? extends EObject> elements) {
		// The result is lazy, so the elements are walked again on each iteration; a graph element
		// contributes only its direct KRendering children, not renderings nested inside them.
		return Iterables.concat(Iterables.transform(elements, element -> element instanceof KRendering
				? Collections.singleton((KRendering) element) : Iterables.filter(element.eContents(), KRendering.class)));
	}

	/** Highlights a rendering as selected, or takes the highlight away. */
	public void setSelected(KRendering rendering, boolean selected) {
		rendering.setProperty(KlighdInternalProperties.SELECTED, selected);
	}

	/** Highlights the renderings of the elements as selected too. */
	public void addToCurrentSelection(Collection<? extends EObject> elements) {
		// Adds to what is already highlighted and clears nothing, so earlier selections stay
		// marked.
		getKRenderings(elements).forEach(rendering -> setSelected(rendering, true));
	}
}
