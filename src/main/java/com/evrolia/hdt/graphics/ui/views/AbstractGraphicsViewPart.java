/*
 * Ties the shared file-following view to a KLighD diagram. Each update loads the shown file and
 * builds a model through createModel. When the file is a configuration file, the manipulator then
 * applies it. The subclass's synthesis runs into the viewer, and a zoom-to-fit layout follows.
 * Subclasses supply the viewer, model, manipulator, save action and synthesis ID.
 */
package com.evrolia.hdt.graphics.ui.views;

import com.evrolia.hdt.graphics.graphicsConfiguration.DiagramConfiguration;
import com.evrolia.hdt.graphics.manipulator.GgraphManipulator;
import com.evrolia.hdt.graphics.ui.actions.AbstractSaveAction;
import com.evrolia.hdt.graphics.ui.actions.CreateGraphicsConfigurationFileAction;
import com.evrolia.hdt.shared.ui.AbstractViewPart;

import de.cau.cs.kieler.klighd.IDiagramWorkbenchPart;
import de.cau.cs.kieler.klighd.LightDiagramLayoutConfig;
import de.cau.cs.kieler.klighd.LightDiagramServices;
import de.cau.cs.kieler.klighd.ViewContext;
import de.cau.cs.kieler.klighd.ZoomStyle;
import de.cau.cs.kieler.klighd.util.KlighdSynthesisProperties;
import de.cau.cs.kieler.klighd.viewers.ContextViewer;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.swt.widgets.Composite;

/**
 * A view that draws a model of its file as a KLighD diagram, through the synthesis that getSynthesisId names.
 */
public abstract class AbstractGraphicsViewPart<T extends EObject> extends AbstractViewPart implements IDiagramWorkbenchPart {

	/**
	 * Null until createContent runs.
	 */
	private ContextViewer viewer;

	public AbstractGraphicsViewPart(String name) {
		super(name);
	}

	public abstract ContextViewer createContextViewer(Composite parent);

	public abstract boolean isValidConfigurationUri(URI uri);

	public abstract GgraphManipulator<T> getManipulator();

	public abstract T createModel(Resource resource, DiagramConfiguration config);

	/**
	 * fillToolBar calls this twice, so it must return the same action each time; otherwise the
	 * action that gets added lacks its view part.
	 */
	public abstract AbstractSaveAction<T> getSaveAction();

	public abstract String getSynthesisId();

	@Override
	protected void createContent(Composite parent) {
		viewer = createContextViewer(parent);
	}

	@Override
	public void createPartControl(Composite parent) {
		// The base setup creates the viewer, fills the toolbar and draws once, all before the
		// configure action below receives its view part.
		super.createPartControl(parent);
		// Hands this view to any configure action already in the toolbar, since this class does
		// not create that action.
		for (IContributionItem item : getViewSite().getActionBars().getToolBarManager().getItems()) {
			if (item instanceof ActionContributionItem
					&& ((ActionContributionItem) item).getAction() instanceof CreateGraphicsConfigurationFileAction) {
				((CreateGraphicsConfigurationFileAction) ((ActionContributionItem) item).getAction()).setViewPart(this);
			}
		}
	}

	@Override
	public void fillToolBar(IToolBarManager toolBar) {
		super.fillToolBar(toolBar);
		getSaveAction().setViewPart(this);
		toolBar.add(getSaveAction());
	}

	@Override
	public void update() {
		Resource resource = loadResource();
		// No diagram is drawn without a viewer or when the file's resource kind is unknown.
		if (viewer == null || resource == null) {
			return;
		}
		DiagramConfiguration config = null;
		// A configuration file brings its own settings; any other file goes to createModel with a
		// null configuration and is not manipulated.
		if (isValidConfigurationUri(resource.getURI()) && !resource.getContents().isEmpty()) {
			config = (DiagramConfiguration) resource.getContents().get(0);
		}
		// The model is built completely first and then changed in place, so the manipulator sees
		// the whole graph.
		T model = createModel(resource, config);
		if (config != null) {
			getManipulator().manipulate(model, config);
		}
		KlighdSynthesisProperties properties = new KlighdSynthesisProperties();
		properties.setProperty(KlighdSynthesisProperties.REQUESTED_DIAGRAM_SYNTHESIS, getSynthesisId());
		ViewContext viewContext = new ViewContext(this, model).configure(properties);
		// Runs the synthesis, and then the viewer shows the result and the layout fits it to the
		// view.
		viewContext.update();
		viewer.setModel(viewContext, false);
		LightDiagramServices.layoutDiagram(new LightDiagramLayoutConfig(viewContext).zoomStyle(ZoomStyle.ZOOM_TO_FIT));
	}

	@Override
	public ContextViewer getViewer() {
		return viewer;
	}

	@Override
	public ViewContext getViewContext() {
		return viewer == null ? null : viewer.getViewContext();
	}

	@Override
	public void setFocus() {
		// Assumes the viewer exists, which is true once createPartControl has run.
		viewer.getControl().setFocus();
	}
}
