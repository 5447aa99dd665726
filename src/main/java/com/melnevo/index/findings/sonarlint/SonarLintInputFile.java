/*
 * Lets SonarLint read an indexed element as a source file: path, relative path and URI all come
 * from the element's uniform path, and contents come from its text. The file counts as test code
 * only when the element carries a test-code detail, and its charset is always reported as UTF-8.
 */
package com.melnevo.index.findings.sonarlint;

import com.google.common.base.Charsets;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.Charset;

import org.conqat.engine.index.shared.TokenElementInfo;
import org.conqat.engine.index.shared.element_details.PartOfTestCodeDetail;
import org.conqat.lib.commons.string.StringUtils;
import org.sonarsource.sonarlint.core.client.api.common.analysis.ClientInputFile;

/**
 * Adapts a {@link TokenElementInfo} to the SonarLint input file interface.
 */
class SonarLintInputFile implements ClientInputFile {

	private final TokenElementInfo element;

	/**
	 * Creates a new {@code SonarLintInputFile}
	 */
	public SonarLintInputFile(TokenElementInfo element) {
		this.element = element;
	}

	@Override
	public String getPath() {
		return element.getUniformPath();
	}

	@Override
	public boolean isTest() {
		return element.getFirstDetailOfType(PartOfTestCodeDetail.class) != null;
	}

	@Override
	public Charset getCharset() {
		return Charsets.UTF_8;
	}

	@Override
	public <G> G getClientObject() {
		return null;
	}

	@Override
	public InputStream inputStream() {
		// A new stream is built from the element text on every call, so each caller reads from the
		// start.
		return new ByteArrayInputStream(StringUtils.stringToBytes(element.getText()));
	}

	@Override
	public String contents() {
		return element.getText();
	}

	@Override
	public String relativePath() {
		return element.getUniformPath();
	}

	@Override
	public URI uri() {
		// URI.create throws IllegalArgumentException when the uniform path is not a valid URI
		// reference.
		return URI.create(element.getUniformPath());
	}
}
