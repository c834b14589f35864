/*
 * Parses a configuration file line by line into one DiagramConfiguration, which becomes the
 * resource's only content. Any bad line stops the load with an IOException, and then no
 * configuration is added.
 */
package com.evrolia.hdt.graphics.graphicsConfiguration;

import java.awt.Color;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;

/**
 * A graphics configuration file: one setting a line, as "key: value", with the keys vhdl, architecture, fsm,
 * hide (a state) and color (a state and a colour as #rrggbb); blank lines and lines starting with # are skipped.
 */
public class DiagramConfigurationResource extends ResourceImpl {

	/**
	 * Null until register sets it; CreateGraphicsConfigurationFileAction reads it to name new
	 * files.
	 */
	private static String fileExtension;

	public DiagramConfigurationResource(URI uri) {
		super(uri);
	}

	/** Registers configuration files under the given file extension, as the host's registry does. */
	public static void register(String extension) {
		fileExtension = extension;
		// The constructor reference serves as the factory, so EMF creates this resource for every
		// URI that ends in the extension.
		Resource.Factory.Registry.INSTANCE.getExtensionToFactoryMap().put(extension, (Resource.Factory) DiagramConfigurationResource::new);
	}

	public static String getFileExtension() {
		return fileExtension;
	}

	@Override
	protected void doLoad(InputStream inputStream, Map<?, ?> options) throws IOException {
		DiagramConfiguration config = new DiagramConfiguration();
		// The text splits at any kind of line break, so files from any platform parse the same
		// way.
		for (String line : new String(inputStream.readAllBytes(), StandardCharsets.UTF_8).split("\\R")) {
			// Splitting at the first colon only keeps later colons in the value, so "vhdl:
			// C:/x.vhd" gives "vhdl" and "C:/x.vhd"; the trim leaves no spaces at the ends.
			String[] setting = line.trim().split("\\s*:\\s*", 2);
			// A blank line trims to a single empty part and is skipped like a comment.
			if (setting[0].isEmpty() || setting[0].startsWith("#")) {
				continue;
			}
			// A key without a colon, or a line such as "fsm:" with nothing after it, fails here.
			if (setting.length < 2 || setting[1].isEmpty()) {
				throw new IOException("No value in line: " + line);
			}
			String value = setting[1];
			// Keys match in any case; the values of name settings are lower-cased so they match as
			// VHDL compares names.
			switch (setting[0].toLowerCase()) {
			case "vhdl":
				config.setVhdlFile(value);
				break;
			case "architecture":
				config.setArchitecture(value.toLowerCase());
				break;
			case "fsm":
				config.setFsm(value.toLowerCase());
				break;
			case "hide":
				config.getHiddenStates().add(value.toLowerCase());
				break;
			case "color":
				// "color: Idle #00ff00" splits into "Idle" and "#00ff00" and is stored as "idle"
				// mapped to green (0, 255, 0); any tokens after the second are ignored.
				String[] stateAndColor = value.split("\\s+");
				// A missing colour gives an index error and a malformed one gives a
				// NumberFormatException; both become the IOException below.
				try {
					config.getStateColors().put(stateAndColor[0].toLowerCase(), Color.decode(stateAndColor[1]));
				} catch (RuntimeException e) {
					throw new IOException("No state and #rrggbb colour in line: " + line, e);
				}
				break;
			default:
				throw new IOException("Unknown setting in line: " + line);
			}
		}
		// The configuration is added only after every line has parsed, so a failed load leaves the
		// contents empty.
		getContents().add(config);
	}
}
