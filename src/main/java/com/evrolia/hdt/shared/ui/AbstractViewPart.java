/*
 * A base for views that show the file of the active editor. A part listener follows editor
 * activation, and setEditor records the editor and its file URI and then redraws. The pin action
 * fixes the shown file and persists it through loadPinUri and savePinUri. The shown URI is the
 * pinned one if set, otherwise the editor's; loadResource reads it, from the editor's unsaved text
 * when that editor shows it. The document and dirty-state listeners call update only while the
 * view shows the editor's file.
 */
package com.evrolia.hdt.shared.ui;

import com.evrolia.hdt.shared.ui.tweaking.TweakingItem;
import com.google.inject.Inject;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.part.ViewPart;

/**
 * A view that follows the active editor and shows its file, or the file it is pinned to. It updates either as
 * the editor's text changes or when the editor is saved, as getWhenToUpdate says.
 */
public abstract class AbstractViewPart extends ViewPart {

	/**
	 * Names which listener a view wants: the document listener redraws on every edit, and the
	 * property listener redraws after a save.
	 */
	public enum WhenToUpdate {
		TYPETIME, SAVETIME
	}

	private static final Logger log = Logger.getLogger(AbstractViewPart.class);

	@Inject
	private PreferenceStoreAccessor preferenceStoreAccessor;

	/**
	 * The editor that was last activated, null until one is.
	 */
	private IEditorPart editor;

	/**
	 * The file URI of the editor's input, or null when the input has no path.
	 */
	private URI currentUri;

	/**
	 * Null while the view is not pinned.
	 */
	private URI pinnedUri;

	/**
	 * The last resource that loadResource made, kept for getFirstContent.
	 */
	private Resource resource;

	private final IDocumentListener typeTimeListener = new IDocumentListener() {
		@Override
		public void documentAboutToBeChanged(DocumentEvent event) {
		}

		@Override
		public void documentChanged(DocumentEvent event) {
			// While the view is pinned to another file, edits here do not redraw it.
			if (showsEditor()) {
				update();
			}
		}
	};

	private final IPropertyListener saveTimeListener = (source, propertyId) -> {
		// PROP_DIRTY fires both when the editor becomes dirty and when a save clears it, and only
		// the clean state, after a save or revert, triggers a redraw.
		if (propertyId == IEditorPart.PROP_DIRTY && !editor.isDirty() && showsEditor()) {
			update();
		}
	};

	private final IPartListener2 partListener = new IPartListener2() {
		@Override
		public void partActivated(IWorkbenchPartReference partReference) {
			IWorkbenchPart part = partReference.getPart(false);
			// Views and other non-editors do not change the shown file, and reactivating the same
			// editor does not reload it.
			if (part instanceof IEditorPart && part != editor) {
				setEditor((IEditorPart) part);
			}
		}
	};

	private final Action pinAction = new Action("Pin", Action.AS_CHECK_BOX) {
		@Override
		public void run() {
			// Checking the action pins the editor's current file; unchecking it clears the pin and
			// falls back to the editor's file.
			setPinnedUri(isChecked() ? currentUri : null);
			// Persisted as the URI string, or an empty string for no pin, which createPartControl
			// reads back as unpinned.
			savePinUri(getPinnedUri() == null ? "" : getPinnedUri().toString());
			update();
		}
	};

	public AbstractViewPart(String name) {
		setPartName(name);
		pinAction.setId("pin");
		pinAction.setToolTipText("Pin the view to the file it shows");
	}

	public abstract WhenToUpdate getWhenToUpdate();

	public abstract TweakingItem tweakingItem();

	public abstract String loadPinUri();

	public abstract void savePinUri(String pinString);

	/** Shows the pinned file, else the current one. */
	public abstract void update();

	protected abstract void createContent(Composite parent);

	@Override
	public void createPartControl(Composite parent) {
		// The content comes first, so the viewer exists before the first update below.
		createContent(parent);
		IToolBarManager toolBar = getViewSite().getActionBars().getToolBarManager();
		fillToolBar(toolBar);
		// Forces the toolbar to redraw with the items just added.
		toolBar.update(true);
		String pin = loadPinUri();
		// The pin is restored before the first update, so that update draws the pinned file.
		if (pin != null && !pin.isEmpty()) {
			pinAction.setChecked(true);
			setPinnedUri(URI.createURI(pin));
		}
		getSite().getPage().addPartListener(partListener);
		// Either branch updates exactly once, because setEditor ends with update.
		if (getSite().getPage().getActiveEditor() != null) {
			setEditor(getSite().getPage().getActiveEditor());
		} else {
			update();
		}
	}

	public void fillToolBar(IToolBarManager toolBar) {
		toolBar.add(pinAction);
	}

	@Override
	public void dispose() {
		// Detaches from the page and the editor, so no listener calls into a disposed view.
		getSite().getPage().removePartListener(partListener);
		deregisterTypeTimeListener();
		deregisterSaveTimeListener();
		super.dispose();
	}

	private void setEditor(IEditorPart newEditor) {
		// Deregistering uses the editor field, so it must run before the field changes, or the old
		// editor would keep the listeners.
		deregisterTypeTimeListener();
		deregisterSaveTimeListener();
		editor = newEditor;
		IEditorInput input = editor.getEditorInput();
		// An editor on the path /p/top.vhd gives file:/p/top.vhd; any other input gives null.
		currentUri = input instanceof IPathEditorInput ? URI.createFileURI(((IPathEditorInput) input).getPath().toOSString()) : null;
		// registers the listener that getWhenToUpdate chooses
		setPinnedUri(pinnedUri);
		update();
	}

	private boolean showsEditor() {
		// For example, a view pinned to a.vhd while b.vhd is being edited gives false.
		return pinnedUri == null || pinnedUri.equals(currentUri);
	}

	private IDocument getDocument() {
		// Editors that offer no IDocument give null, which the listener methods treat as nothing
		// to do.
		return editor == null ? null : editor.getAdapter(IDocument.class);
	}

	public void registerTypeTimeListener() {
		if (getDocument() != null) {
			getDocument().addDocumentListener(typeTimeListener);
		}
	}

	public void deregisterTypeTimeListener() {
		if (getDocument() != null) {
			getDocument().removeDocumentListener(typeTimeListener);
		}
	}

	public void registerSaveTimeListener() {
		if (editor != null) {
			editor.addPropertyListener(saveTimeListener);
		}
	}

	public void deregisterSaveTimeListener() {
		if (editor != null) {
			editor.removePropertyListener(saveTimeListener);
		}
	}

	public URI getCurrentUri() {
		return currentUri;
	}

	public URI getPinnedUri() {
		return pinnedUri;
	}

	public void setPinnedUri(URI pinnedUri) {
		this.pinnedUri = pinnedUri;
	}

	/** @return the pinned file, else the current one */
	public URI getShownUri() {
		return pinnedUri != null ? pinnedUri : currentUri;
	}

	public PreferenceStoreAccessor getPreferenceStoreAccessor() {
		return preferenceStoreAccessor;
	}

	/**
	 * Loads the shown file as a resource, from the editor's text where the editor shows it.
	 *
	 * @return the resource, or null if no file is shown or its kind is unknown
	 */
	protected Resource loadResource() {
		URI uri = getShownUri();
		// Uses a new resource set each time, so nothing is cached between updates; createResource
		// gives null for a URI with no registered resource kind.
		resource = uri == null ? null : new ResourceSetImpl().createResource(uri);
		if (resource != null) {
			try {
				// The editor's text is used only for the editor's own file, so unsaved edits are
				// drawn, while a pinned other file is read from storage.
				if (getDocument() != null && uri.equals(currentUri)) {
					resource.load(new ByteArrayInputStream(getDocument().get().getBytes(StandardCharsets.UTF_8)), null);
				} else {
					resource.load(null);
				}
			} catch (IOException e) {
				// A failed load is logged, and the resource, possibly empty, is still returned.
				log.error(e.getMessage(), e);
			}
		}
		return resource;
	}

	/** @return the first object of the resource last loaded, or null */
	public EObject getFirstContent() {
		return resource == null || resource.getContents().isEmpty() ? null : resource.getContents().get(0);
	}
}
