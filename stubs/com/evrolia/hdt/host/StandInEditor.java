/*
 * Stand-in for the host's VHDL editor (the Eclipse workbench is not here): it shows a file's text in a document
 * and, when the file changes on disk, takes the new text into the document, as typing would, then reports a save.
 */
package com.evrolia.hdt.host;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IPathEditorInput;
import org.eclipse.ui.part.EditorPart;

public class StandInEditor extends EditorPart {

	private final File file;

	private final IDocument document;

	private boolean dirty;

	private Text text;

	public StandInEditor(File file) {
		this.file = file;
		document = new Document(read());
		setInput((IEditorInput) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IPathEditorInput.class },
				(proxy, method, args) -> method.getName().equals("getPath") ? Path.fromOSString(file.getPath())
						: method.getName().equals("getName") ? file.getName() : null));
		setPartName(file.getName());
	}

	private String read() {
		try {
			return Files.readString(file.toPath());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	/** Takes the file's text into the document if it changed on disk, then reports the save. */
	public void reload() {
		String newText = read();
		if (!newText.equals(document.get())) {
			dirty = true;
			firePropertyChange(PROP_DIRTY);
			document.set(newText);
			dirty = false;
			firePropertyChange(PROP_DIRTY);
		}
	}

	@Override
	public <T> T getAdapter(Class<T> adapter) {
		return adapter == IDocument.class ? adapter.cast(document) : super.getAdapter(adapter);
	}

	@Override
	public void createPartControl(Composite parent) {
		text = new Text(parent, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		text.setText(document.get());
		document.addDocumentListener(new IDocumentListener() {
			@Override
			public void documentAboutToBeChanged(DocumentEvent event) {
			}

			@Override
			public void documentChanged(DocumentEvent event) {
				text.setText(document.get());
			}
		});
	}

	public Text getControl() {
		return text;
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		setSite(site);
		setInput(input);
	}

	@Override
	public boolean isDirty() {
		return dirty;
	}

	/**
	 * Saving does nothing in this stub, so the document never reaches the file, whereas an Eclipse
	 * text editor's doSave writes the document back to its file.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
		text.setFocus();
	}
}
