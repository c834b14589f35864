/*
 * Stand-in for the Eclipse workbench that hosts the plug-in (not rebuilt here): it registers what the plug-in's
 * extensions would register, runs the preference initializer, and shows the State Machine view with its toolbar
 * beside one stand-in editor for each file named on the command line. Choosing an editor's tab activates it.
 */
package com.evrolia.hdt.host;

import com.evrolia.hdt.graphics.graphicsConfiguration.DiagramConfigurationResource;
import com.evrolia.hdt.statemachines.StatemachinesActivator;
import com.evrolia.hdt.statemachines.prefs.StateMachinePreferencesInitializer;
import com.evrolia.hdt.statemachines.view.StateMachineSynthesis;
import com.evrolia.hdt.statemachines.view.StateMachineViewPart;
import com.evrolia.hdt.vhdl.vhdl.VhdlResource;

import de.cau.cs.kieler.klighd.KlighdDataManager;
import de.cau.cs.kieler.klighd.piccolo.viewer.PiccoloViewer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.eclipse.elk.core.data.LayoutMetaDataService;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;

public class StandaloneHost {

	private final List<IPartListener2> partListeners = new ArrayList<IPartListener2>();

	private IEditorPart activeEditor;

	/** Registers the view's parts as the workbench's extension registry would, and runs the initializer. */
	public static void setUp() {
		LayoutMetaDataService.getInstance(LayoutMetaDataService.class.getClassLoader());
		KlighdDataManager.getInstance().registerViewer(PiccoloViewer.ID, PiccoloViewer::new)
				.registerDiagramSynthesisClass(StateMachineSynthesis.ID, StateMachineSynthesis.class);
		Map<String, Object> factories = Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap();
		factories.put("vhd", (Resource.Factory) VhdlResource::new);
		factories.put("vhdl", (Resource.Factory) VhdlResource::new);
		DiagramConfigurationResource.register(StateMachineViewPart.FILE_EXT);
		StatemachinesActivator.getInstance().getInjector().getInstance(StateMachinePreferencesInitializer.class)
				.initializeDefaultPreferences();
	}

	/** Creates the view through the injector, on a site whose toolbar is the given one. */
	public StateMachineViewPart openView(Composite parent, ToolBarManager toolBar) throws PartInitException {
		StateMachineViewPart view = StatemachinesActivator.getInstance().getInjector().getInstance(StateMachineViewPart.class);
		// This stub's page handles only part listeners and the active editor. Every other call
		// returns null, or false where a boolean is due, whereas the workbench's page does real
		// work for them.
		IWorkbenchPage page = proxy(IWorkbenchPage.class, (method, args) -> {
			switch (method) {
			case "addPartListener":
				return partListeners.add((IPartListener2) args[0]);
			case "removePartListener":
				return partListeners.remove(args[0]);
			case "getActiveEditor":
				return activeEditor;
			default:
				return null;
			}
		});
		IActionBars actionBars = proxy(IActionBars.class, (method, args) -> method.equals("getToolBarManager") ? toolBar : null);
		view.init(proxy(IViewSite.class, (method, args) -> {
			switch (method) {
			case "getPage":
				return page;
			case "getShell":
				return parent.getShell();
			case "getActionBars":
				return actionBars;
			case "getId":
				return view.getPartId();
			case "getPart":
				return view;
			default:
				return null;
			}
		}));
		view.createPartControl(parent);
		return view;
	}

	/** Makes the editor the active one and tells the part listeners. */
	public void activate(IEditorPart editor) {
		activeEditor = editor;
		IWorkbenchPartReference reference = proxy(IWorkbenchPartReference.class,
				(method, args) -> method.equals("getPart") ? editor : null);
		new ArrayList<IPartListener2>(partListeners).forEach(listener -> listener.partActivated(reference));
	}

	private interface Answer {
		Object answer(String method, Object[] args);
	}

	private static <T> T proxy(Class<T> type, Answer answer) {
		return type.cast(Proxy.newProxyInstance(StandaloneHost.class.getClassLoader(), new Class<?>[] { type },
				(proxy, method, args) -> {
					Object result = answer.answer(method.getName(), args);
					return method.getReturnType() == boolean.class && !(result instanceof Boolean) ? false : result;
				}));
	}

	/** KLighD runs the layout after a diagram action on the workbench's display; the stand-in has just that. */
	private static void createWorkbench(Display display) throws ReflectiveOperationException {
		// The Workbench object is allocated without running any constructor, and only its display
		// and static instance are set, so its other fields stay unset. The real workbench is built
		// and started by PlatformUI.createAndRunWorkbench.
		Class<?> workbenchClass = Class.forName("org.eclipse.ui.internal.Workbench");
		Field unsafe = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		unsafe.setAccessible(true);
		Object workbench = unsafe.getType().getMethod("allocateInstance", Class.class).invoke(unsafe.get(null), workbenchClass);
		Field displayField = workbenchClass.getDeclaredField("display");
		displayField.setAccessible(true);
		displayField.set(workbench, display);
		Field instanceField = workbenchClass.getDeclaredField("instance");
		instanceField.setAccessible(true);
		instanceField.set(null, workbench);
	}

	public static void main(String[] args) throws Exception {
		setUp();
		Display display = new Display();
		createWorkbench(display);
		Shell shell = new Shell(display);
		shell.setText("VHDL state machines");
		shell.setLayout(new FillLayout());
		SashForm sash = new SashForm(shell, SWT.HORIZONTAL);
		CTabFolder tabs = new CTabFolder(sash, SWT.BORDER);
		StandaloneHost host = new StandaloneHost();
		List<StandInEditor> editors = new ArrayList<StandInEditor>();
		for (String arg : args) {
			StandInEditor editor = new StandInEditor(new File(arg).getAbsoluteFile());
			editor.createPartControl(tabs);
			CTabItem item = new CTabItem(tabs, SWT.NONE);
			item.setText(editor.getPartName());
			item.setControl(editor.getControl());
			item.setData(editor);
			editors.add(editor);
		}
		if (!editors.isEmpty()) {
			tabs.setSelection(0);
			host.activate(editors.get(0));
		}
		tabs.addListener(SWT.Selection, event -> host.activate((IEditorPart) tabs.getSelection().getData()));
		Composite viewArea = new Composite(sash, SWT.NONE);
		viewArea.setLayout(new GridLayout());
		ToolBarManager toolBar = new ToolBarManager(SWT.FLAT | SWT.RIGHT);
		toolBar.createControl(viewArea);
		Composite content = new Composite(viewArea, SWT.NONE);
		content.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		content.setLayout(new FillLayout());
		StateMachineViewPart view = host.openView(content, toolBar);
		sash.setWeights(1, 2);
		shell.setSize(1200, 800);
		shell.open();
		// the editors follow their files on disk
		Runnable poll = new Runnable() {
			@Override
			public void run() {
				editors.forEach(StandInEditor::reload);
				display.timerExec(500, this);
			}
		};
		display.timerExec(500, poll);
		while (!shell.isDisposed()) {
			if (!display.readAndDispatch()) {
				display.sleep();
			}
		}
		view.dispose();
		display.dispose();
	}
}
