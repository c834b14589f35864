/*
 * Checks how DiagramConfigurationResource parses configuration text. load feeds a UTF-8 string to
 * a fresh resource and returns its first content object, and each test either compares the parsed
 * settings or expects the load to throw IOException.
 */
package com.evrolia.hdt.graphics.graphicsConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.junit.Test;

public class DiagramConfigurationResourceTest {

	private static DiagramConfiguration load(String text) throws IOException {
		Resource resource = new DiagramConfigurationResource(URI.createURI("test.smgraphics"));
		resource.load(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), null);
		return (DiagramConfiguration) resource.getContents().get(0);
	}

	@Test
	public void readsTheSettingsWithNamesAsVhdlComparesThem() throws IOException {
		DiagramConfiguration config = load("# drawn\n\nVHDL: a b.vhd\nArchitecture : RTL\nfsm: State\nhide: IDLE\ncolor: Run #ff8000\n");
		// Comment and blank lines are skipped, and keys match in any case, even with a space
		// before the colon. The file name keeps its case and inner space, the other names are
		// lower-cased, and #ff8000 gives r=255,g=128,b=0.
		assertEquals("a b.vhd rtl state [idle] {run=java.awt.Color[r=255,g=128,b=0]}", config.getVhdlFile() + " "
				+ config.getArchitecture() + " " + config.getFsm() + " " + config.getHiddenStates() + " " + config.getStateColors());
	}

	@Test
	public void rejectsUnknownSettingsMissingValuesAndBadColours() {
		for (String line : List.of("size: 3", "hide:", "color: RUN", "color: RUN orange")) {
			try {
				load(line);
				fail(line);
			} catch (IOException expected) {
				// a configuration file the view cannot draw
			}
		}
	}
}
