/*
 * A toolbar action that starts a configuration file for the VHDL file the view shows.
 * AbstractGraphicsViewPart.createPartControl gives it its view part.
 */
package com.evrolia.hdt.graphics.ui.actions;

import com.evrolia.hdt.graphics.graphicsConfiguration.DiagramConfigurationResource;
import com.evrolia.hdt.graphics.ui.views.AbstractGraphicsViewPart;
import com.evrolia.hdt.graphics.util.GraphicsUtil;
import com.evrolia.hdt.vhdl.vhdl.DesignFile;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.apache.log4j.Logger;
import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.jface.action.Action;

/**
 * Writes a graphics configuration file beside the VHDL file that the view shows, naming its first architecture;
 * an existing one is left untouched.
 */
public class CreateGraphicsConfigurationFileAction extends Action {

	private static final Logger log = Logger.getLogger(CreateGraphicsConfigurationFileAction.class);

	private AbstractGraphicsViewPart<?> viewPart;

	public CreateGraphicsConfigurationFileAction() {
		super("Configure");
		setId("createGraphicsConfigurationFile");
		setToolTipText("Create a graphics configuration file for this VHDL file");
	}

	public void setViewPart(AbstractGraphicsViewPart<?> viewPart) {
		this.viewPart = viewPart;
	}

	@Override
	public void run() {
		URI vhdlUri = viewPart.getShownUri();
		// Does nothing when no file is shown or the shown URI is not a file URI.
		if (vhdlUri == null || !vhdlUri.isFile()) {
			return;
		}
		// Swaps the extension, so file:/p/top.vhd becomes /p/top with the registered configuration
		// extension.
		File configFile = new File(
				vhdlUri.trimFileExtension().appendFileExtension(DiagramConfigurationResource.getFileExtension()).toFileString());
		if (configFile.exists()) {
			return;
		}
		try {
			// A fresh resource set loads the file from storage, not the editor's text; a load
			// failure throws a RuntimeException, which is logged below.
			DesignFile designFile = GraphicsUtil.getDesignFile(new ResourceSetImpl().getResource(vhdlUri, true));
			if (designFile != null) {
				// Only the file name is written, because GraphicsUtil resolves it against the
				// configuration file, which lies beside the VHDL file; for top.vhd with
				// architecture rtl the file reads "vhdl: top.vhd" and then "architecture: rtl".
				String text = "vhdl: " + new File(vhdlUri.toFileString()).getName() + "\n";
				if (!designFile.getArchitectures().isEmpty()) {
					text += "architecture: " + designFile.getArchitectures().get(0).getName() + "\n";
				}
				Files.writeString(configFile.toPath(), text);
			}
		} catch (IOException | RuntimeException e) {
			log.error(e.getMessage(), e);
		}
	}
}
