/*
 * Runs the real view inside StandaloneHost and checks the diagram it builds. Each test writes text
 * into a temporary file, opens a StandInEditor on it, activates it and opens the view on a fresh
 * shell. It then reads the KLighD view model back as strings of headers, state colours and
 * transitions. The pin and the edge-label flag live in the activator's single preference store for
 * the whole run, so setUp resets both before each test.
 */
package com.evrolia.hdt.statemachines.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evrolia.hdt.host.StandInEditor;
import com.evrolia.hdt.host.StandaloneHost;
import com.evrolia.hdt.shared.ui.PreferenceStoreAccessor;
import com.evrolia.hdt.statemachines.StatemachinesActivator;
import com.evrolia.hdt.statemachines.actions.StateMachineSaveAction;
import com.evrolia.hdt.statemachines.prefs.StateMachinePreferences;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.google.common.collect.Sets;

import de.cau.cs.kieler.klighd.KlighdDataManager;
import de.cau.cs.kieler.klighd.actions.ScaleUpAction;
import de.cau.cs.kieler.klighd.internal.util.KlighdInternalProperties;
import de.cau.cs.kieler.klighd.kgraph.KEdge;
import de.cau.cs.kieler.klighd.kgraph.KLabel;
import de.cau.cs.kieler.klighd.kgraph.KNode;
import de.cau.cs.kieler.klighd.krendering.KAction;
import de.cau.cs.kieler.klighd.krendering.KBackground;
import de.cau.cs.kieler.klighd.krendering.KColor;
import de.cau.cs.kieler.klighd.krendering.KContainerRendering;
import de.cau.cs.kieler.klighd.krendering.KEllipse;
import de.cau.cs.kieler.klighd.krendering.KRendering;
import de.cau.cs.kieler.klighd.krendering.KText;
import de.cau.cs.kieler.klighd.krendering.Trigger;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/**
 * The State Machine view as the stand-in host starts it, on VHDL files in stand-in editors.
 */
public class StateMachineViewTest {

	/**
	 * The text holds two machines. In light, others covers only BROKEN and so gives BROKEN just a
	 * self-transition; mode is driven through next_mode assignments, which the tests expect to
	 * count as mode's transitions.
	 */
	static final String VHDL = "architecture rtl of traffic is\n"
			+ "  type light_t is (RED, GREEN, YELLOW, BROKEN);\n  signal light : light_t;\n"
			+ "  type mode_t is (IDLE, RUN);\n  signal mode, next_mode : mode_t;\nbegin\n"
			+ "  process (clk) begin\n    case light is\n      when RED => if go = '1' then light <= GREEN; end if;\n"
			+ "      when GREEN => light <= YELLOW;\n      when YELLOW => light <= RED;\n      when others => light <= BROKEN;\n"
			+ "    end case;\n  end process;\n  process (mode, go) begin\n    case mode is\n"
			+ "      when IDLE => next_mode <= RUN;\n      when RUN => if go = '0' then next_mode <= IDLE; end if;\n"
			+ "    end case;\n  end process;\nend architecture;\n";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private Shell shell;

	private StandaloneHost host;

	private final ToolBarManager toolBar = new ToolBarManager();

	@BeforeClass
	public static void setUpHost() {
		StandaloneHost.setUp();
	}

	@Before
	public void setUp() {
		shell = new Shell(Display.getDefault());
		host = new StandaloneHost();
		// Saving the empty pin also writes it to the preference file, so no test restores a pin
		// left behind by an earlier one.
		StatemachinesActivator.getInstance().getInjector().getInstance(PreferenceStoreAccessor.class).savePinnedStateMachine("");
		// Restores the default in memory only; the toggle test expects that default to show
		// labels.
		StatemachinesActivator.getInstance().getPreferenceStore().setToDefault(StateMachinePreferences.EDGE_LABEL_PREFERENCE_KEY);
	}

	@After
	public void tearDown() {
		shell.dispose();
	}

	private StandInEditor editor(String name, String text) throws Exception {
		File file = folder.getRoot().toPath().resolve(name).toFile();
		Files.writeString(file.toPath(), text);
		return new StandInEditor(file);
	}

	/**
	 * Activation comes first, while no listener of this host can hear it, so the view has to find
	 * the editor through the page's getActiveEditor, which the host answers with this editor.
	 */
	private StateMachineViewPart open(StandInEditor editor) throws Exception {
		host.activate(editor);
		return host.openView(shell, toolBar);
	}

	private IAction action(String id) {
		return ((ActionContributionItem) toolBar.find(id)).getAction();
	}

	private static List<KNode> blocks(StateMachineViewPart view) {
		return view.getViewContext().getViewModel().getChildren();
	}

	private static String header(KNode block) {
		return Iterables.getFirst(Iterables.filter(((KContainerRendering) block.getData(KRendering.class)).getChildren(),
				KText.class), null).getText();
	}

	/**
	 * getOnlyElement fails unless the first block holds exactly one KText anywhere inside it,
	 * which is how a message-only diagram looks.
	 */
	private static String message(StateMachineViewPart view) {
		return Iterators.getOnlyElement(Iterators.filter(blocks(view).get(0).eAllContents(), KText.class)).getText();
	}

	/** @return each state's name and its background colour */
	private static Map<String, String> states(KNode block) {
		// A TreeMap sorts by name, so the expected strings don't depend on node order. Each colour
		// is the first KBackground of the state's ellipse, written as r,g,b.
		Map<String, String> states = new TreeMap<String, String>();
		for (KNode state : block.getChildren()) {
			KColor color = Iterables.getFirst(Iterables.filter(state.getData(KEllipse.class).getStyles(), KBackground.class), null)
					.getColor();
			states.put(state.getLabels().get(0).getText(), color.getRed() + "," + color.getGreen() + "," + color.getBlue());
		}
		return states;
	}

	/** @return each drawn transition as "from>to" with its labels */
	private static List<String> transitions(KNode block) {
		// Order follows the block's children and then each state's outgoing edges. Labels are
		// appended as a list, so an edge without labels reads as GREEN>YELLOW[].
		List<String> transitions = new ArrayList<String>();
		for (KNode state : block.getChildren()) {
			for (KEdge edge : state.getOutgoingEdges()) {
				transitions.add(edge.getSource().getLabels().get(0).getText() + ">" + edge.getTarget().getLabels().get(0).getText()
						+ Iterables.transform(edge.getLabels(), KLabel::getText));
			}
		}
		return transitions;
	}

	@Test
	public void showsTheStateMachinesOfTheEditorsFileAndFollowsItsText() throws Exception {
		StandInEditor editor = editor("traffic.vhd", VHDL);
		StateMachineViewPart view = open(editor);
		KNode light = blocks(view).get(0);
		KNode mode = blocks(view).get(1);
		assertEquals("light", header(light));
		// BROKEN has only a transition to itself, which is not drawn
		assertEquals("{BROKEN=239,83,80, GREEN=255,253,231, RED=255,253,231, YELLOW=255,253,231}", states(light).toString());
		assertEquals("[RED>GREEN[go = '1'], GREEN>YELLOW[], YELLOW>RED[]]", transitions(light).toString());
		assertEquals("mode", header(mode));
		assertEquals("[IDLE>RUN[], RUN>IDLE[go = '0']]", transitions(mode).toString());

		IDocument document = editor.getAdapter(IDocument.class);
		// Adding HALT by typing, without a save, must reach the view; like BROKEN, HALT has no
		// drawn transition and gets the same colour.
		document.set(VHDL.replace("(IDLE, RUN)", "(IDLE, RUN, HALT)"));
		assertEquals("{HALT=239,83,80, IDLE=255,253,231, RUN=255,253,231}", states(blocks(view).get(1)).toString());
		view.deregisterTypeTimeListener();
		document.set(VHDL);
		// There are still three states although the text no longer has HALT: with the type-time
		// listener removed, edits stop reaching the view.
		assertEquals(3, blocks(view).get(1).getChildren().size());
	}

	@Test
	public void runsARegisteredActionOnDoubleClick() throws Exception {
		KNode red = blocks(open(editor("traffic.vhd", VHDL))).get(0).getChildren().get(0);
		KEdge edge = red.getOutgoingEdges().get(0);
		// The state's ellipse, its label text, the edge's rendering and the edge label's text must
		// each carry exactly one action, triggered by a double click and resolving by id to a
		// ScaleUpAction.
		for (KRendering rendering : List.of(red.getData(KEllipse.class), red.getLabels().get(0).getData(KText.class),
				edge.getData(KRendering.class), edge.getLabels().get(0).getData(KText.class))) {
			KAction action = Iterables.getOnlyElement(rendering.getActions());
			assertEquals(Trigger.DOUBLECLICK, action.getTrigger());
			assertTrue(KlighdDataManager.getInstance().getActionById(action.getActionId()) instanceof ScaleUpAction);
		}
	}

	@Test
	public void drawsTransitionsAsVhdlMeansThem() throws Exception {
		// The text mixes upper-case keywords, CASE S for signal s, the choice list a | b, an
		// assignment hidden in a line comment, and OTHERS standing for C and D.
		StateMachineViewPart view = open(editor("rules.vhd", "ARCHITECTURE a OF e IS\n  TYPE s_t IS (A, B, C, D);\n"
				+ "  SIGNAL s : s_t;\nBEGIN\n  CASE S IS\n    WHEN a | b => -- s <= D;\n"
				+ "      IF x = '1' THEN s <= C; ELSIF y = '1' THEN s <= D; ELSE s <= A; END IF;\n"
				+ "    WHEN OTHERS => s <= B;\n  END CASE;\nEND;\n"));
		// Each branch's condition is its own test plus the negation of every earlier one. For a, x
		// = '1' gives C, then not (x = '1') with y = '1' gives D, and ELSE gives A, a
		// self-transition left undrawn. For b, the ELSE edge B>A is drawn, and C and D reach B
		// unlabelled.
		assertEquals("[A>C[x = '1'], A>D[not (x = '1'), y = '1'], B>C[x = '1'], B>D[not (x = '1'), y = '1'], "
				+ "B>A[not (x = '1'), not (y = '1')], C>B[], D>B[]]", transitions(blocks(view).get(0)).toString());
	}

	@Test
	public void showsAMessageWithoutStateMachines() throws Exception {
		StateMachineViewPart view = open(editor("empty.vhd", "architecture rtl of e is begin end;"));
		assertEquals("There are no state machines to show in this file.", message(view));
	}

	@Test
	public void togglesAndKeepsTheEdgeLabels() throws Exception {
		StateMachineViewPart view = open(editor("traffic.vhd", VHDL));
		IAction labels = action("showEdgeLabels");
		assertTrue(labels.isChecked());
		labels.run();
		assertFalse(labels.isChecked());
		// The same transitions as before with every label dropped, so the run redrew the open
		// view.
		assertEquals("[RED>GREEN[], GREEN>YELLOW[], YELLOW>RED[]]", transitions(blocks(view).get(0)).toString());
		// Reads the file that the property names, so the run needs the property set. The check
		// needs the toggle to have written false to disk, not just to memory.
		PreferenceStore saved = new PreferenceStore(System.getProperty(StatemachinesActivator.PREFERENCE_FILE_PROPERTY));
		saved.load();
		assertFalse(saved.getBoolean(StateMachinePreferences.EDGE_LABEL_PREFERENCE_KEY));
	}

	@Test
	public void keepsThePinnedFileAndRestoresThePin() throws Exception {
		StandInEditor traffic = editor("traffic.vhd", VHDL);
		StandInEditor empty = editor("empty.vhd", "architecture rtl of e is begin end;");
		StateMachineViewPart view = open(traffic);
		// The check is set before run, as a click on a checkbox would do before the action runs.
		action("pin").setChecked(true);
		action("pin").run();
		host.activate(empty);
		assertEquals(2, blocks(view).size());

		// A new host has no active editor, so the two blocks can only come from the pin read back
		// from the preference file.
		StateMachineViewPart restarted = new StandaloneHost().openView(shell, new ToolBarManager());
		assertEquals(traffic.getEditorInput().getName(), restarted.getPinnedUri().lastSegment());
		assertEquals(2, blocks(restarted).size());
	}

	@Test
	public void selectsTheStateOfALabelAndTheLabelsOfAnEdge() throws Exception {
		StateMachineContextViewer viewer = (StateMachineContextViewer) open(editor("traffic.vhd", VHDL)).getViewer();
		KNode red = blocks((StateMachineViewPart) viewer.getPart()).get(0).getChildren().get(0);
		KEdge edge = red.getOutgoingEdges().get(0);
		KText text = red.getLabels().get(0).getData(KText.class);
		// Selecting a state's label text selects the state node instead: its ellipse is marked
		// selected and the text is not.
		viewer.createSelection(List.<EObject>of(text));
		assertEquals(Sets.<Object>newHashSet(red), Sets.newHashSet(viewer.getDiagramSelection()));
		assertTrue(red.getData(KEllipse.class).getProperty(KlighdInternalProperties.SELECTED));
		assertFalse(text.getProperty(KlighdInternalProperties.SELECTED));

		viewer.createSelection(List.<EObject>of(red.getLabels().get(0), red, edge));
		assertEquals(Sets.<Object>newHashSet(red.getLabels().get(0), red, red.getData(KEllipse.class), edge,
				edge.getLabels().get(0)), Sets.newHashSet(viewer.getDiagramSelection()));
	}

	@Test
	public void drawsWhatAConfigurationFileSaysAndFollowsItsSaves() throws Exception {
		StateMachineViewPart view = open(editor("traffic.vhd", VHDL));
		// With no configuration file beside the VHDL file, the action writes one named after it,
		// holding only the vhdl and architecture lines.
		action("createGraphicsConfigurationFile").run();
		File configFile = new File(folder.getRoot(), "traffic." + StateMachineViewPart.FILE_EXT);
		assertEquals("vhdl: traffic.vhd\narchitecture: rtl\n", Files.readString(configFile.toPath()));

		String config = "vhdl: traffic.vhd\narchitecture: RTL\nfsm: LIGHT\nhide: broken\nhide: yellow\ncolor: green #00ff00\n";
		StandInEditor editor = editor(configFile.getName(), config);
		// The file now exists with the test's content, and running the action again leaves it
		// unchanged.
		action("createGraphicsConfigurationFile").run();
		assertEquals(config, Files.readString(configFile.toPath()));
		host.activate(editor);
		// fsm LIGHT matches light in any case, so mode is dropped. Hiding broken and yellow leaves
		// RED and GREEN, with GREEN coloured #00ff00, and only RED>GREEN survives because the
		// other edges touch YELLOW.
		assertEquals(1, blocks(view).size());
		assertEquals("{GREEN=0,255,0, RED=255,253,231}", states(blocks(view).get(0)).toString());
		assertEquals("[RED>GREEN[go = '1']]", transitions(blocks(view).get(0)).toString());

		editor.getAdapter(IDocument.class).set(config.replace("LIGHT", "mode"));
		assertEquals("light", header(blocks(view).get(0)));
		Files.writeString(configFile.toPath(), config.replace("LIGHT", "nothere"));
		// reload puts the written text into the document and reports a save. After that no machine
		// matches nothere, so the message shows.
		editor.reload();
		assertEquals("There are no state machines to show in this file.", message(view));
	}

	@Test
	public void savesEachStateMachineAsSvg() throws Exception {
		StateMachineViewPart view = open(editor("traffic.vhd", VHDL));
		String file = new File(folder.getRoot(), "fsm.svg").getPath();
		((StateMachineSaveAction) view.getSaveAction()).save(file);
		// There are two machines, so fsm.svg is split into fsm_light.svg and fsm_mode.svg, each
		// named after a machine.
		Document light = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file.replace(".svg", "_light.svg"));
		assertEquals(4, light.getElementsByTagName("rect").getLength());
		assertEquals(3 + 1, light.getElementsByTagName("path").getLength());
		List<String> texts = new ArrayList<String>();
		for (int i = 0; i < light.getElementsByTagName("text").getLength(); i++) {
			texts.add(light.getElementsByTagName("text").item(i).getTextContent().trim());
		}
		assertEquals("[go = '1', RED, GREEN, YELLOW, BROKEN]", texts.toString());
		assertTrue(new File(file.replace(".svg", "_mode.svg")).exists());
	}
}
