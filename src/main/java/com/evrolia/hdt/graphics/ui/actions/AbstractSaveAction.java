/*
 * A toolbar action that asks for an SVG file name and hands it to the subclass's save.
 */
package com.evrolia.hdt.graphics.ui.actions;

import com.evrolia.hdt.graphics.ui.views.AbstractGraphicsViewPart;

import org.eclipse.emf.ecore.EObject;
import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.FileDialog;

/**
 * Saves the diagram of a view into a file that a save dialog asks for.
 */
public abstract class AbstractSaveAction<T extends EObject> extends Action {

	/**
	 * Must be set before run; AbstractGraphicsViewPart.fillToolBar sets it when it adds the
	 * action.
	 */
	private AbstractGraphicsViewPart<T> viewPart;

	public AbstractSaveAction() {
		super("Save");
		setId("save");
		setToolTipText("Save the diagram as SVG");
	}

	public AbstractGraphicsViewPart<T> getViewPart() {
		return viewPart;
	}

	public void setViewPart(AbstractGraphicsViewPart<T> viewPart) {
		this.viewPart = viewPart;
	}

	@Override
	public void run() {
		FileDialog dialog = new FileDialog(viewPart.getSite().getShell(), SWT.SAVE);
		dialog.setFilterExtensions(new String[] { "*.svg" });
		// The dialog returns null when it is cancelled, and then nothing is saved.
		String file = dialog.open();
		if (file != null) {
			save(file);
		}
	}

	/** Saves the diagram that the view shows into the given file. */
	public abstract void save(String file);
}
