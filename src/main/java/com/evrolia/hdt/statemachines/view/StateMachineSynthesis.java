package com.evrolia.hdt.statemachines.view;

import com.google.common.base.Objects;
import com.google.common.collect.Iterables;
import com.evrolia.hdt.graphics.ggraph.Drawable;
import com.evrolia.hdt.graphics.ggraph.GEdge;
import com.evrolia.hdt.graphics.ggraph.GNode;
import com.evrolia.hdt.graphics.ggraph.GPort;
import com.evrolia.hdt.graphics.ggraph.Link;
import com.evrolia.hdt.graphics.ggraph.PortDirection;
import com.evrolia.hdt.graphics.ggraph.Terminal;
import com.evrolia.hdt.graphics.ui.views.AbstractSynthesis;
import com.evrolia.hdt.statemachines.prefs.StateMachinePreferences;

import de.cau.cs.kieler.klighd.internal.util.KlighdInternalProperties;
import de.cau.cs.kieler.klighd.kgraph.KEdge;
import de.cau.cs.kieler.klighd.kgraph.KLabel;
import de.cau.cs.kieler.klighd.kgraph.KNode;
import de.cau.cs.kieler.klighd.kgraph.KPort;
import de.cau.cs.kieler.klighd.krendering.KColor;
import de.cau.cs.kieler.klighd.krendering.KEllipse;
import de.cau.cs.kieler.klighd.krendering.KRendering;
import de.cau.cs.kieler.klighd.krendering.KSpline;
import de.cau.cs.kieler.klighd.krendering.KText;
import de.cau.cs.kieler.klighd.krendering.LineCap;

import java.awt.Color;
import java.util.HashMap;

import org.eclipse.elk.alg.layered.options.NodePlacementStrategy;
import org.eclipse.elk.alg.layered.options.LayeredOptions;
import org.eclipse.elk.core.options.CoreOptions;
import org.eclipse.elk.core.options.Direction;
import org.eclipse.elk.core.options.EdgeRouting;
import org.eclipse.elk.core.options.PortConstraints;
import org.eclipse.elk.core.options.PortSide;
import org.eclipse.elk.core.options.SizeConstraint;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.util.EcoreUtil;
import org.eclipse.xtext.xbase.lib.IterableExtensions;
import org.eclipse.xtext.xbase.lib.ObjectExtensions;
import org.eclipse.xtext.xbase.lib.Procedures.Procedure1;

public class StateMachineSynthesis extends AbstractSynthesis<GNode> {

	private static final String[] strings;

	static {
		// String constants are stored XOR-encoded in two segments of length-prefixed chunks
		String[] decoded = new String[4];
		int count = 0;
		String[] segments = { ")©\u008eÙ+\u0094Ê-8¢ÎÛ'\u0084\u0080?´ÎÓ/\u0094Â9µÎÓ*\u0098É4£ÎÙ%\u0085Ç3©\u0093\u0096\u0015\u0092Ï0¢µÈ\u0007\u0092Ú5¨\u008e\u000c:´\u008dë?\u009fÚ4¢\u0093Ñ5", "\u0008¯\u0085Ê#ÑÏ.¢ÀÖ)ÑÝ(¦\u0094Ýf\u009cÏ?¯\u0089Ö#\u0082\u008e(¨ÀË.\u009eÙ|®\u008e\u00982\u0099Ç/ç\u0086Ñ*\u0094\u0080" };
		int[] firstLengths = { 7, '1' };
		for (int segment = 0; segment < segments.length; segment++) {
			String data = segments[segment];
			int length = firstLengths[segment];
			int pos = 0;
			while (true) {
				decoded[count++] = decode(data.substring(pos, pos + length));
				pos += length;
				if (pos >= data.length()) {
					break;
				}
				length = data.charAt(pos);
				pos++;
			}
		}
		strings = decoded;
	}

	public static final String ID = strings[2];
	
	private final HashMap<String, KNode> nodesByLabel = new HashMap<String, KNode>();
	private final HashMap<GPort, KPort> portsByModel = new HashMap<GPort, KPort>();

	private static final StateMachinePreferences preferences = new StateMachinePreferences();

	private static final boolean ENABLED = false;

	private static String decode(String chunk) {
		char[] chars = chunk.toCharArray();
		for (int i = 0; i < chars.length; i++) {
			int key;
			switch (i % 7) {
			case 0:
				key = 92;
				break;
			case 1:
				key = 199;
				break;
			case 2:
				key = 224;
				break;
			case 3:
				key = 184;
				break;
			case 4:
				key = 70;
				break;
			case 5:
				key = 241;
				break;
			default:
				key = 174;
				break;
			}
			chars[i] = (char) (chars[i] ^ key);
		}
		return new String(chars).intern();
	}

	@Override
	public void createDiagram(KNode diagram, GNode model) {
		if (model.isGrouped()) {
			model.getGroup().forEach(child -> buildGroup((GNode) child, diagram));
		} else {
			showEmptyModelMessage(diagram);
		}
	}

	public void showEmptyModelMessage(KNode diagram) {
		showMessage(diagram, strings[3]);
	}

	private void buildGroup(GNode model, KNode diagram) {
		nodesByLabel.clear();
		portsByModel.clear();

		createElement(model, diagram);
		addChildren(model, diagram);
	}

	private void addChildren(GNode model, KNode block) {
		if (block == null) {
			return;
		}

		model.getEdges().forEach(edge -> addEdge(edge));

		IterableExtensions.filter(block.getChildren(), (KNode it) -> {
			return isUnconnected(it);
		}).forEach(node -> colorEllipse(node));

		for (final Terminal child : model.getGroup()) {
			final KNode childBlock = nodesByLabel.get(getBlockLabelText(model));
			addChildren((GNode) child, childBlock);
		}
	}

	public KNode createChildBlock(KNode model, GNode child) {
		return createElement(child, model);
	}

	private KNode createElement(GNode model, KNode kParent) {
		KNode block = null;

		if (model.isHide()) {
			return null;
		}

		if (block == null) {
			if (model.isGrouped()) {
				final boolean topLevel = (model.eContainer().eContainer() == null);
				
				block = createBlock(model, kParent, topLevel, !topLevel);
			} else {
				block = createSimpleNode(model, kParent);
			}
		}

		return block;
	}
	
	public KNode createBlock(GNode model, KNode kParent, boolean isTopLevel, boolean ellipsizeMiddle) {
		final KNode block = super.createBlock(model, kParent, isTopLevel, ellipsizeMiddle, false);
		if (block != null) {
			final String labelText = getBlockLabelText(model);
			if(labelText != null) {
				nodesByLabel.put(labelText, block);
			}
			
			
			// Reposition
			kParent.getChildren().add(block);
		
			model.getPorts().forEach(port -> createBlockPort(block, port, sideOf(port), false, false));
		}
		return block;
	}

	private PortSide sideOf(GPort port) {
		PortSide side = null;
		PortDirection direction = port.getDirection();
		if (direction != null) {
			switch (direction) {
			case IN:
				side = PortSide.NORTH;
				break;
			case OUT:
				side = PortSide.SOUTH;
				break;
			default:
				side = PortSide.SOUTH;
			}
		} else {
			side = PortSide.SOUTH;
		}
		return side;
	}

	/**
	 * @param model
	 * @param kParent
	 * @return null if the given model is null or hidden
	 */
	private KNode createSimpleNode(GNode model, KNode kParent) {
		if(model == null || model.isHide()) {
			return null;
		}
		
		String link = null;
		if(model.getLink() != null) {
			link = model.getLink().getName();
		}
		final String name = (link != null) ? link : strings[0];

		//Node
		final KNode node = ObjectExtensions.operator_doubleArrow(
				_kNodeExtensions.createNode(),
				(KNode it) -> {
					associate(it, model);
					setLayoutOptions(it);
					it.setProperty(CoreOptions.NODE_SIZE_CONSTRAINTS, SizeConstraint.free());
					KLabel label = _kLabelExtensions.addInsideCenteredNodeLabel(it, name, getFontSize(), getFontName());
					label = associate(label, model);
					KText text = _kLabelExtensions.getFirstText(label);
					ObjectExtensions.operator_doubleArrow(text, new Procedure1<KText>() {
						public void apply(KText it) {
							_kRenderingExtensions.setSurroundingSpace(it, 0, 0);
							_kRenderingExtensions.setFontBold(it, false);
							_kRenderingExtensions.setSelectionFontBold(it, false);
							_kRenderingExtensions.setSelectionStyleRef(it,
									getSelectionStyle(getChildHeaderColor(), getChildBodySelectionColor()));
							addToolTip(it, name);
							_kRenderingExtensions.addDoubleClickAction(it, getDoubleClickAction());
						}
					});
				});
				
		nodesByLabel.put(name, node);
		
		// Position node inside the parent
		kParent.getChildren().add(node);
		
		KEllipse ellipse = _kRenderingExtensions.addEllipse(node);
		ObjectExtensions.operator_doubleArrow(
				ellipse,
				(KEllipse it) -> {
					_kRenderingExtensions.setLineWidth(it, 1);
					final KColor blockColor = (model.getColor() != null) ? //
							getColor(model.getColor().getRed(), model.getColor().getGreen(), model.getColor().getBlue()) //
							: getChildBodyColor();
					_kRenderingExtensions.setBackground(it, EcoreUtil.copy(blockColor));
					_kRenderingExtensions.setForeground(it, getChildHeaderColor());
					addToolTip(it, name);
					_kRenderingExtensions.setSelectionStyleRef(it,
							getSelectionStyle(getChildHeaderColor(), getChildBodySelectionColor()));
					_kRenderingExtensions.setSelectionFontBold(it, false);
					_kRenderingExtensions.addDoubleClickAction(it, getDoubleClickAction());
				});
		
		model.getPorts().forEach(port -> createBlockPort(node, port, sideOf(port), false, false));
		
		return node;
	}

	@Override
	public KPort createBlockPort(KNode block, GPort port, PortSide side, boolean isTopLevelBlock, boolean upperCase) {
		final KPort kPort = super.createBlockPort(block, port, side, isTopLevelBlock, upperCase);
		if (kPort != null) {
			portsByModel.put(port, kPort);
		}
		return kPort;
	}

	private void addEdge(GEdge edge) {
		if (edge.isHide()) {
			return;
		}

		// Handle edges
		String sourceLink = null;
		if(edge.getSource().getLink() != null) {
			sourceLink = edge.getSource().getLink().getName();
		}
		final KNode source = nodesByLabel.get(sourceLink);
		
		String targetLink = null;
		if(edge.getTarget().getLink() != null) {
			targetLink = edge.getTarget().getLink().getName();
		}
		final KNode target = nodesByLabel.get(targetLink);
		
		final KPort sourcePort = portsByModel.get(edge.getSource());
		final KPort targetPort = portsByModel.get(edge.getTarget());
		
		// Self edge
		final GNode sourceBlock = (edge.getSource() instanceof GPort) 
				? (GNode) edge.getSource().eContainer() 
				: (GNode) edge.getSource();
		final GNode targetBlock = (edge.getTarget() instanceof GPort) 
				? (GNode) edge.getTarget().eContainer() 
				: (GNode) edge.getTarget();
		if(Objects.equal(sourceBlock, targetBlock)) {
			return;
		}

		final EList<Link> conditions = edge.getConditions();
		final boolean addLabel = preferences.showEdgeLabels() && !conditions.isEmpty();
		final KEdge kEdge = ObjectExtensions.operator_doubleArrow(_kEdgeExtensions.createEdge(), (KEdge it) -> {
			associate(it, edge);
		});

		if (sourcePort == null) {
			kEdge.setSource(source);
			if(ENABLED && sourcePort != null) {
				kEdge.setSource((KNode) sourcePort.eContainer());
				kEdge.setSourcePort(sourcePort);
			}
		} else {
			kEdge.setSource((KNode) sourcePort.eContainer());
			kEdge.setSourcePort(sourcePort);
		}

		if (targetPort == null) {
			kEdge.setTarget(target);
			if(ENABLED && targetPort != null) {
				kEdge.setTarget((KNode) targetPort.eContainer());
				kEdge.setTargetPort(targetPort);
			}
		} else {
			kEdge.setTarget((KNode) targetPort.eContainer());
			kEdge.setTargetPort(targetPort);
		}
		
		if (addLabel) {
			conditions.forEach(condition -> addLabel(kEdge, condition.getName(), condition));
		}
		
		ObjectExtensions.operator_doubleArrow(_kEdgeExtensions.addSpline(kEdge, 1),
				(KSpline it) -> {
					_kRenderingExtensions.setSelectionLineWidth(it, 2);
					_kRenderingExtensions.setSelectionStyleRef(it,
							getSelectionStyle(getEdgeSelectionColor(), getEdgeSelectionColor()));
					_kRenderingExtensions.addDoubleClickAction(it, getDoubleClickAction());
				ObjectExtensions.operator_doubleArrow(_kPolylineExtensions.addHeadArrowDecorator(it),
						(KRendering it_1) -> {
							_kRenderingExtensions.setBackground(it_1, getBlack());
							_kRenderingExtensions.addDoubleClickAction(it_1, getDoubleClickAction());
							_kRenderingExtensions.setSelectionStyleRef(it_1,
									getSelectionStyle(getEdgeSelectionColor(), getEdgeSelectionColor()));
						});
				_kRenderingExtensions.setLineCap(it, LineCap.CAP_ROUND);
		});
	}

	private KLabel addLabel(final KEdge edge, final String text, final Object model) {
		KLabel label = ObjectExtensions.operator_doubleArrow(
				_kLabelExtensions.createLabel(edge),
				(KLabel it) -> {
					_kLabelExtensions.configureCenterEdgeLabel(it, text, getFontSize(), getFontName());
					associate(it, model);
				});
		ObjectExtensions.operator_doubleArrow(
				_kLabelExtensions.getFirstText(label),
				(KText it) -> {
					_kRenderingExtensions.setSelectionStyleRef(it, getTextSelectionStyle(getSelectionColorDark()));
					_kRenderingExtensions.addDoubleClickAction(it, getDoubleClickAction());
					_kRenderingExtensions.setSelectionFontBold(it, false);
				});
		return label;
	}

	private static boolean isUnconnected(final KNode child) {
		final boolean hasOutgoing = IterableExtensions.exists(child.getOutgoingEdges(), (it) -> {
			return !Objects.equal(it.getTarget(), child);
		});
		final boolean hasIncoming = IterableExtensions.exists(child.getIncomingEdges(), (it) -> {
			return !Objects.equal(it.getSource(), child);
		});
		return !hasOutgoing && !hasIncoming;
	}
	
	private void colorEllipse(KNode node) {
		KEllipse ellipse = IterableExtensions.head(Iterables.filter(node.getData(), KEllipse.class));
		Drawable element = (Drawable) node.getProperty(KlighdInternalProperties.MODEL_ELEMEMT);
		Color color = null;
		if(element != null) {
			color = element.getColor();
		}
		if(ellipse != null && color == null) {
			_kRenderingExtensions.setBackground(ellipse, getRed());
			_kRenderingExtensions.setSelectionStyleRef(ellipse,
					getSelectionStyle(getChildHeaderColor(), getChildBodySelectionColor()));
		}
	}
	
	@Override
	public void setLayoutOptions(KNode object) {
		super.setLayoutOptions(object);
		
		setLayoutOption(object, CoreOptions.EDGE_ROUTING, EdgeRouting.SPLINES);
		setLayoutOption(object, CoreOptions.SPACING_LABEL_NODE, 10d);
	}
	
	@Override
	public void setGlobalLayoutOptionsAndParameters(KNode node) {
		super.setGlobalLayoutOptionsAndParameters(node);
		
		_kNodeExtensions.addLayoutParam(node, CoreOptions.DIRECTION, Direction.DOWN);
		_kNodeExtensions.addLayoutParam(node, LayeredOptions.NODE_PLACEMENT_STRATEGY, NodePlacementStrategy.BRANDES_KOEPF);
		setLayoutOption(node, CoreOptions.PORT_CONSTRAINTS, PortConstraints.FREE);
	}

	public String getDoubleClickAction() {
		return strings[1];
	}

	public int getFontSize() {
		return 11;
	}

	@Override
	public float getBlockCornerWidth(boolean hasCorner) {
		return hasCorner? super.getBlockCornerWidth(hasCorner) : 0;
	}

	public String getBlockLabelText(GNode block) {
		String link = null;
		if(block.getLink() != null) {
			link = block.getLink().getName();
		}
		return link;
	}
}
