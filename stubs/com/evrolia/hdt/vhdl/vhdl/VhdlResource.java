/*
 * Stand-in for the VHDL language's parser (not served by any registry): loads a .vhd/.vhdl file as a
 * DesignFile that holds its architectures, each with its text; the state machine analysis reads that text.
 */
package com.evrolia.hdt.vhdl.vhdl;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.impl.ResourceImpl;

public class VhdlResource extends ResourceImpl {

	private static final Pattern ARCHITECTURE = Pattern.compile("\\barchitecture\\s+(\\w+)\\s+of\\s+\\w+\\s+is\\b",
			Pattern.CASE_INSENSITIVE);

	public VhdlResource(URI uri) {
		super(uri);
	}

	@Override
	protected void doLoad(InputStream inputStream, Map<?, ?> options) throws IOException {
		// comments become blanks, so that the text keeps its shape
		String text = new String(inputStream.readAllBytes(), StandardCharsets.UTF_8).replaceAll("--[^\\n]*", " ");
		DesignFile designFile = new DesignFile(text);
		Matcher matcher = ARCHITECTURE.matcher(text);
		boolean found = matcher.find();
		while (found) {
			int start = matcher.start();
			String name = matcher.group(1);
			found = matcher.find();
			designFile.getArchitectures().add(new ArchitectureDeclaration(name,
					text.substring(start, found ? matcher.start() : text.length())));
		}
		getContents().add(designFile);
	}
}
