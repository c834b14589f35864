/*
 * Expands a diagram selection so that related graph elements are selected along with what the user
 * picked. A selected label brings in its parent node, a node brings in an ellipse attached as
 * data, and an edge brings in all its labels. A text inside a label brings in that label's
 * container; when the label sits on a node, the text itself is dropped and its renderings are
 * deselected. The expanded set is passed to addToCurrentSelection and then to the superclass.
 */
package com.evrolia.hdt.statemachines.view;

import com.evrolia.hdt.graphics.ui.views.AbstractContextViewer;

import de.cau.cs.kieler.klighd.IDiagramWorkbenchPart;
import de.cau.cs.kieler.klighd.kgraph.KEdge;
import de.cau.cs.kieler.klighd.kgraph.KLabel;
import de.cau.cs.kieler.klighd.kgraph.KLabeledGraphElement;
import de.cau.cs.kieler.klighd.kgraph.KNode;
import de.cau.cs.kieler.klighd.krendering.KEllipse;
import de.cau.cs.kieler.klighd.krendering.KRendering;
import de.cau.cs.kieler.klighd.krendering.KText;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.swt.widgets.Composite;

public class StateMachineContextViewer extends AbstractContextViewer {

	public StateMachineContextViewer(Composite parent, IDiagramWorkbenchPart part) {
		super(parent, part);
	}

	@Override
	public void createSelection(Collection<EObject> selectedElements) {
		// Starting from a copy of the original selection keeps unrelated elements selected and
		// collapses duplicates.
		final HashSet<EObject> replacedSelection = new HashSet<EObject>();
		replacedSelection.addAll(selectedElements);

		// The loop iterates the original collection, so elements added or removed in the set are
		// never revisited.
		for (final EObject input : selectedElements) {
			// The treated flag makes the type checks mutually exclusive, so the first matching
			// branch wins.
			boolean treated = false;
			if (input instanceof KLabel) {
				treated = true;
				final KLabeledGraphElement parent = ((KLabel) input).getParent();
				if (parent instanceof KNode) {
					// also select the node the label belongs to
					replacedSelection.add(parent);
				}
			}
			if (!treated && input instanceof KNode) {
				treated = true;
				final KNode node = (KNode) input;
				// getData returns the ellipse attached to the node, or null when none is attached,
				// and in that case nothing is added.
				final KEllipse ellipse = node.getData(KEllipse.class);
				if (ellipse != null) {
					// also select the node's ellipse
					replacedSelection.add(ellipse);
				}
			}
			if (!treated && input instanceof KEdge) {
				treated = true;
				final KEdge edge = (KEdge) input;
				// An edge with no labels adds nothing.
				replacedSelection.addAll(edge.getLabels());
			}
			if (!treated && input instanceof KText) {
				treated = true;
				final EObject eContainer = ((KText) input).eContainer();
				if (eContainer instanceof KLabel) {
					final KLabel label = (KLabel) eContainer;
					final EObject labelContainer = label.eContainer();
					// Only text in a node's label is removed; text in an edge's label stays
					// selected.
					if (labelContainer instanceof KNode) {
						// deselect the renderings of the text
						final Iterable<KRendering> renderings = getKRenderings(Collections.singleton(input));
						for (KRendering kRendering : renderings) {
							setSelected(kRendering, false);
						}
						// Do not select text itself
						replacedSelection.remove(input);
					}
					// select the label's container
					replacedSelection.add(label.eContainer());
				}
			}
		}

		// The expanded set goes into the current selection before the superclass call receives it.
		addToCurrentSelection(replacedSelection);

		super.createSelection(replacedSelection);
	}
}
