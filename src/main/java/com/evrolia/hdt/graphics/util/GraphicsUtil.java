/*
 * Finds VHDL design content for the graphics views: the design file that a resource holds, and the
 * architecture that a configuration names, found by loading its VHDL file into the configuration's
 * resource set.
 */
package com.evrolia.hdt.graphics.util;

import com.evrolia.hdt.graphics.graphicsConfiguration.DiagramConfiguration;
import com.evrolia.hdt.vhdl.vhdl.ArchitectureDeclaration;
import com.evrolia.hdt.vhdl.vhdl.DesignFile;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;

public final class GraphicsUtil {

	private GraphicsUtil() {
	}

	/** @return the design file that the resource holds, or null */
	public static DesignFile getDesignFile(Resource resource) {
		// Only the first content counts, and only if it is a DesignFile, so an empty resource
		// gives null.
		if (resource != null && !resource.getContents().isEmpty() && resource.getContents().get(0) instanceof DesignFile) {
			return (DesignFile) resource.getContents().get(0);
		}
		return null;
	}

	/** @return the architecture that the configuration names in its VHDL file, or null if there is none */
	public static ArchitectureDeclaration getArchitectureDeclaration(DiagramConfiguration config) {
		if (config.getVhdlFile() == null) {
			return null;
		}
		// The configuration must belong to a resource in a resource set, as one loaded through
		// DiagramConfigurationResource does.
		Resource configResource = config.eResource();
		// A relative path resolves against the configuration file, so "top.vhd" next to a
		// configuration in file:/p/ gives file:/p/top.vhd; an absolute URI stays as it is.
		URI uri = URI.createURI(config.getVhdlFile()).resolve(configResource.getURI());
		DesignFile designFile;
		try {
			// Loading into the configuration's own resource set reuses the resource if it was
			// loaded before, and a load failure gives null.
			designFile = getDesignFile(configResource.getResourceSet().getResource(uri, true));
		} catch (RuntimeException e) {
			return null;
		}
		if (designFile != null) {
			for (ArchitectureDeclaration architecture : designFile.getArchitectures()) {
				// Names are compared ignoring case and the first match wins; a configuration
				// without an architecture matches none.
				if (architecture.getName().equalsIgnoreCase(config.getArchitecture())) {
					return architecture;
				}
			}
		}
		return null;
	}
}
