/*
 * A base for diagram syntheses of a graphics graph. transform creates the root KNode and lets the
 * subclass fill it through createDiagram, using createBlock, createBlockPort and showMessage. It
 * then sizes leaf nodes to fit their labels. A block is a rounded rectangle with a header text
 * above a child area, and createBlock recurses into the model's group through createChildBlock.
 * The colour, font and corner getters are hooks that a subclass can override to restyle every
 * block.
 */
package com.evrolia.hdt.graphics.ui.views;

import com.evrolia.hdt.graphics.ggraph.GNode;
import com.evrolia.hdt.graphics.ggraph.GPort;
import com.evrolia.hdt.graphics.ggraph.Terminal;
import com.google.common.collect.Iterators;
import com.google.common.collect.Lists;
import com.google.inject.Inject;

import de.cau.cs.kieler.klighd.KlighdConstants;
import de.cau.cs.kieler.klighd.kgraph.KNode;
import de.cau.cs.kieler.klighd.kgraph.KPort;
import de.cau.cs.kieler.klighd.krendering.KColor;
import de.cau.cs.kieler.klighd.krendering.KRectangle;
import de.cau.cs.kieler.klighd.krendering.KRendering;
import de.cau.cs.kieler.klighd.krendering.KRoundedRectangle;
import de.cau.cs.kieler.klighd.krendering.KStyleHolder;
import de.cau.cs.kieler.klighd.krendering.KText;
import de.cau.cs.kieler.klighd.krendering.extensions.KContainerRenderingExtensions;
import de.cau.cs.kieler.klighd.krendering.extensions.KEdgeExtensions;
import de.cau.cs.kieler.klighd.krendering.extensions.KLabelExtensions;
import de.cau.cs.kieler.klighd.krendering.extensions.KNodeExtensions;
import de.cau.cs.kieler.klighd.krendering.extensions.KPolylineExtensions;
import de.cau.cs.kieler.klighd.krendering.extensions.KPortExtensions;
import de.cau.cs.kieler.klighd.krendering.extensions.KRenderingExtensions;
import de.cau.cs.kieler.klighd.microlayout.Bounds;
import de.cau.cs.kieler.klighd.microlayout.PlacementUtil;
import de.cau.cs.kieler.klighd.syntheses.AbstractDiagramSynthesis;
import de.cau.cs.kieler.klighd.util.KlighdProperties;

import org.eclipse.elk.alg.layered.options.LayeredOptions;
import org.eclipse.elk.core.options.CoreOptions;
import org.eclipse.elk.core.options.PortSide;
import org.eclipse.emf.ecore.EObject;

/**
 * A diagram synthesis of a graphics graph: grouped nodes become labelled blocks that hold their group.
 */
public abstract class AbstractSynthesis<T extends GNode> extends AbstractDiagramSynthesis<T> {

	/**
	 * The extension helpers are set only when the synthesis is created by the injector.
	 */
	@Inject
	protected KNodeExtensions _kNodeExtensions;

	@Inject
	protected KEdgeExtensions _kEdgeExtensions;

	@Inject
	protected KPortExtensions _kPortExtensions;

	@Inject
	protected KLabelExtensions _kLabelExtensions;

	@Inject
	protected KRenderingExtensions _kRenderingExtensions;

	@Inject
	protected KContainerRenderingExtensions _kContainerRenderingExtensions;

	@Inject
	protected KPolylineExtensions _kPolylineExtensions;

	public abstract void createDiagram(KNode diagram, T model);

	public abstract String getBlockLabelText(T block);

	/**
	 * createBlock calls this for each group member, with the new block as parent; a subclass that
	 * calls createBlock again here nests one level deeper.
	 */
	public abstract KNode createChildBlock(KNode block, T child);

	@Override
	public KNode transform(T model) {
		KNode diagram = associate(_kNodeExtensions.createNode(), model);
		setGlobalLayoutOptionsAndParameters(diagram);
		createDiagram(diagram, model);
		// a node that holds no nodes is made large enough for its label
		Lists.newArrayList(Iterators.filter(diagram.eAllContents(), KNode.class)).forEach(node -> {
			// Only leaves that have labels are resized, using their first label: a label estimated
			// at 60 by 14 gives a minimal size of 90 by 34.
			if (node.getChildren().isEmpty() && !node.getLabels().isEmpty()) {
				Bounds label = PlacementUtil.estimateSize(node.getLabels().get(0));
				_kNodeExtensions.setMinimalNodeSize(node, label.getWidth() + 30, label.getHeight() + 20);
			}
		});
		return diagram;
	}

	/** Ties a diagram element to the model element it shows. */
	public <E extends EObject> E associate(E element, Object model) {
		// Delegates to associateWith, which records the model element as the source of the diagram
		// element, and returns the element for chaining.
		return associateWith(element, model);
	}

	/**
	 * Draws a block labelled with getBlockLabelText and puts it into the parent, with a child block for each
	 * member of the model's group.
	 */
	public KNode createBlock(T model, KNode kParent, boolean isTopLevel, boolean ellipsizeMiddle, boolean hasCorner) {
		KNode block = associate(_kNodeExtensions.createNode(), model);
		// The options go on before any children are added, and each block lays out its own
		// children.
		setLayoutOptions(block);
		kParent.getChildren().add(block);
		// hasCorner is passed to getBlockCornerWidth, a hook that returns 8 by default.
		float corner = getBlockCornerWidth(hasCorner);
		KRoundedRectangle rectangle = _kRenderingExtensions.addRoundedRectangle(block, corner, corner);
		_kRenderingExtensions.setForeground(rectangle, getChildHeaderColor());
		// One column, so the header and the child area stack vertically in the order they are
		// added.
		_kContainerRenderingExtensions.setGridPlacement(rectangle, 1);
		String labelText = getBlockLabelText(model);
		// A null label text leaves the block without a header, but the child area still follows.
		if (labelText != null) {
			KText header = _kContainerRenderingExtensions.addText(rectangle, labelText);
			_kRenderingExtensions.setFontSize(header, getFontSize());
			_kRenderingExtensions.setFontName(header, getFontName());
			// Only the top-level block's header is bold, and the header keeps 5 units of space
			// around it.
			_kRenderingExtensions.setFontBold(header, isTopLevel);
			_kRenderingExtensions.setSurroundingSpace(header, 5, 0);
		}
		_kContainerRenderingExtensions.addChildArea(rectangle);
		// Every group member is cast to T, so a group must hold only nodes of the synthesis's
		// type.
		for (Terminal child : model.getGroup()) {
			createChildBlock(block, (T) child);
		}
		return block;
	}

	public KPort createBlockPort(KNode block, GPort port, PortSide side, boolean isTopLevelBlock, boolean upperCase) {
		KPort kPort = associate(_kPortExtensions.createPort(), port);
		block.getPorts().add(kPort);
		// The caller fixes the side rather than leaving it to the layout.
		kPort.setProperty(CoreOptions.PORT_SIDE, side);
		// A 6 by 6 black square marks the port.
		_kPortExtensions.setPortSize(kPort, 6, 6);
		_kRenderingExtensions.setBackground(_kRenderingExtensions.addRectangle(kPort), getBlack());
		if (port.getLink() != null) {
			String name = port.getLink().getName();
			// Ports without a link get no label; with upperCase, a port linked to "clk" is
			// labelled "CLK".
			_kLabelExtensions.addOutsidePortLabel(kPort, upperCase ? name.toUpperCase() : name, getFontSize(), getFontName());
		}
		return kPort;
	}

	/** Puts a text into the diagram. */
	public void showMessage(KNode diagram, String message) {
		KNode node = _kNodeExtensions.createNode();
		// The invisible container draws no border, so only the text shows; of the font hooks, only
		// the size is applied.
		KText text = _kContainerRenderingExtensions.addText(_kRenderingExtensions.addInvisibleContainerRendering(node), message);
		_kRenderingExtensions.setFontSize(text, getFontSize());
		diagram.getChildren().add(node);
	}

	public void setLayoutOptions(KNode node) {
		// Every block and the root use ELK's layered algorithm with 25 units between nodes.
		setLayoutOption(node, CoreOptions.ALGORITHM, LayeredOptions.ALGORITHM_ID);
		setLayoutOption(node, CoreOptions.SPACING_NODE_NODE, 25d);
	}

	/**
	 * A hook for settings that only the root needs; by default the root gets the same options as
	 * any block.
	 */
	public void setGlobalLayoutOptionsAndParameters(KNode node) {
		setLayoutOptions(node);
	}

	public void addToolTip(KRendering rendering, String text) {
		rendering.setProperty(KlighdProperties.TOOLTIP, text);
	}

	public float getBlockCornerWidth(boolean hasCorner) {
		return 8;
	}

	public int getFontSize() {
		return KlighdConstants.DEFAULT_FONT_SIZE;
	}

	public String getFontName() {
		return KlighdConstants.DEFAULT_FONT_NAME;
	}

	/** @return a style holder whose foreground and background a selected rendering takes */
	public KStyleHolder getSelectionStyle(KColor foreground, KColor background) {
		// The rectangle is never placed in a diagram; it only carries the foreground and
		// background styles for a selection.
		KRectangle styles = _kRenderingExtensions.setForeground(RENDERING_FACTORY.createKRectangle(), foreground);
		return _kRenderingExtensions.setBackground(styles, background);
	}

	/** @return a style holder whose colour a selected text takes */
	public KStyleHolder getTextSelectionStyle(KColor color) {
		// Likewise, a text element that only carries the selection colour.
		return _kRenderingExtensions.setForeground(RENDERING_FACTORY.createKText(), color);
	}

	public KColor getColor(int red, int green, int blue) {
		// Builds a new KColor on each call from channels in the range 0 to 255, so every getter
		// below builds its colour afresh.
		KColor color = RENDERING_FACTORY.createKColor();
		color.setRed(red);
		color.setGreen(green);
		color.setBlue(blue);
		return color;
	}

	/**
	 * The dark grey outline of blocks, which createBlock applies.
	 */
	public KColor getChildHeaderColor() {
		return getColor(48, 48, 48);
	}

	public KColor getChildBodyColor() {
		return getColor(255, 253, 231);
	}

	public KColor getChildBodySelectionColor() {
		return getColor(255, 213, 79);
	}

	public KColor getEdgeSelectionColor() {
		return getColor(30, 136, 229);
	}

	public KColor getSelectionColorDark() {
		return getColor(13, 71, 161);
	}

	public KColor getBlack() {
		return getColor(0, 0, 0);
	}

	public KColor getRed() {
		return getColor(239, 83, 80);
	}
}
