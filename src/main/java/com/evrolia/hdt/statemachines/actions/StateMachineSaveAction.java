/*
 * Gathers the diagram's top-level nodes whose model element is a GNode, renders each through a new
 * SvgHelper with that node's own edge routing, and writes the result to a file. A failed write is
 * logged and the remaining machines are still saved; when there are no such nodes, nothing is
 * written.
 */
package com.evrolia.hdt.statemachines.actions;

import com.evrolia.hdt.annotations.Log;
import com.evrolia.hdt.graphics.ggraph.GNode;
import com.evrolia.hdt.graphics.ui.actions.AbstractSaveAction;
import com.evrolia.hdt.statemachines.view.SvgHelper;

import de.cau.cs.kieler.klighd.internal.util.KlighdInternalProperties;
import de.cau.cs.kieler.klighd.kgraph.KNode;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.eclipse.elk.core.options.CoreOptions;

/**
 * Saves each state machine of the diagram as SVG: a single one into the chosen file, several each into a file
 * named after the chosen one and the state machine.
 */
@Log
public class StateMachineSaveAction extends AbstractSaveAction<GNode> {

	private static final Logger log = Logger.getLogger(StateMachineSaveAction.class);

	@Override
	public void save(String file) {
		List<KNode> machines = new ArrayList<KNode>();
		for (KNode block : getViewPart().getViewContext().getViewModel().getChildren()) {
			if (block.getProperty(KlighdInternalProperties.MODEL_ELEMENT) instanceof GNode) {
				machines.add(block);
			}
		}
		// The .svg suffix is cut off in any letter case to form the base: for fsm.SVG the base is
		// fsm, so a machine whose link is named light goes to fsm_light.svg.
		String base = file.toLowerCase().endsWith(".svg") ? file.substring(0, file.length() - 4) : file;
		for (KNode machine : machines) {
			GNode model = (GNode) machine.getProperty(KlighdInternalProperties.MODEL_ELEMENT);
			String path = machines.size() == 1 ? file : base + "_" + model.getLink().getName() + ".svg";
			try {
				Files.writeString(Paths.get(path),
						new SvgHelper().createSvg(machine, machine.getProperty(CoreOptions.EDGE_ROUTING)));
			} catch (IOException e) {
				log.error(e.getMessage(), e);
			}
		}
	}
}
