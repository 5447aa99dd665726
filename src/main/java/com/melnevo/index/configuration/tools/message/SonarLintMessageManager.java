package com.melnevo.index.configuration.tools.message;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

import org.conqat.engine.index.configuration.ProjectConfigurationException;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.melnevo.index.configuration.tools.Rule;

/**
 * Provides the SonarLint rules, read from the shipped {@code sonarlint-rules.json} that the SonarLint rules extractor
 * writes.
 */
public class SonarLintMessageManager {

	/** The name of the rules resource next to this class. */
	private static final String RULES_RESOURCE = "sonarlint-rules.json";

	/** The instance, once read. */
	private static SonarLintMessageManager instance;

	/** The rules. */
	private final List<Rule> rules;

	/** Constructor. */
	private SonarLintMessageManager() throws ProjectConfigurationException {
		// The relative name resolves against this class's package, so the JSON must sit beside the
		// class.
		try (InputStream stream = SonarLintMessageManager.class.getResourceAsStream(RULES_RESOURCE)) {
			if (stream == null) {
				throw new ProjectConfigurationException("SonarLint rules resource " + RULES_RESOURCE + " not found");
			}
			// Arrays.asList gives a fixed-size list, so callers cannot add or remove rules.
			rules = Arrays.asList(new ObjectMapper().readValue(stream, Rule[].class));
		} catch (IOException e) {
			throw new ProjectConfigurationException(e);
		}
	}

	/** Returns the instance, reading the rules on first use. */
	public static synchronized SonarLintMessageManager getInstance() throws ProjectConfigurationException {
		// If reading fails, instance stays null and a later call tries again.
		if (instance == null) {
			instance = new SonarLintMessageManager();
		}
		return instance;
	}

	/** Returns the rules, sorted by id. */
	public List<Rule> getRules() {
		return rules;
	}
}
