/*
 * Processor that runs a SonarLint analysis over the elements added or changed in the content delta
 * and stores the reported issues as findings in the "sonarlint" partition. process first records
 * each element by uniform path, then builds an engine in a temporary directory from the plugins
 * found under /META-INF/sonar and analyzes the elements with only the rules named by the "check"
 * parameters. Each issue reaches handleIssue, which looks the element up again by path, turns
 * SonarLint line and column data into character offsets and collects the finding per path. Only
 * after the analysis returns are the collected findings synchronized, and the engine and temporary
 * directory are always cleaned up.
 */
package com.melnevo.index.findings.sonarlint;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.commons.findings.location.ElementLocation;
import org.conqat.engine.commons.findings.location.TextRegionLocation;
import org.conqat.engine.core.core.AConQATAttribute;
import org.conqat.engine.core.core.AConQATParameter;
import org.conqat.engine.core.core.AConQATProcessor;
import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.index.findings.FindingsSynchronizerBase;
import org.conqat.engine.index.shared.IndexFinding;
import org.conqat.engine.index.shared.TokenElementInfo;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.collections.ListMap;
import org.conqat.lib.commons.filesystem.CanonicalFile;
import org.conqat.lib.commons.filesystem.FileSystemUtils;
import org.conqat.lib.commons.resources.Resource;
import org.conqat.lib.commons.resources.ResourceUtils;
import org.conqat.lib.commons.string.LineOffsetConverter;
import org.sonarsource.sonarlint.core.StandaloneSonarLintEngineImpl;
import org.sonarsource.sonarlint.core.client.api.common.LogOutput;
import org.sonarsource.sonarlint.core.client.api.common.ProgressMonitor;
import org.sonarsource.sonarlint.core.client.api.common.RuleKey;
import org.sonarsource.sonarlint.core.client.api.common.analysis.Issue;
import org.sonarsource.sonarlint.core.client.api.standalone.StandaloneAnalysisConfiguration;
import org.sonarsource.sonarlint.core.client.api.standalone.StandaloneGlobalConfiguration;
import org.sonarsource.sonarlint.core.client.api.standalone.StandaloneSonarLintEngine;

/**
 * A processor that runs SonarLint on the added or changed elements.
 * <p>
 * Define check to select specific rules to be run. Findings reported by
 * SonarLint are forwarded as Melnevo findings using the SonarLint rule key as
 * ID.
 */
@AConQATProcessor
public class SonarLintRunner extends FindingsSynchronizerBase {

	/** Fake repository name used for the rule keys of the selected checks. */
	private static final String DUMMY_REPOSITORY_NAME = "dummy-repo";
	private static final Logger LOGGER = LogManager.getLogger();
	/**
	 * Also used as the name of the temporary directory.
	 */
	private static final String FINDING_PARTITION = "sonarlint";
	/** Progress monitor that does nothing. */
	private static final ProgressMonitor NULL_PROGRESS_MONITOR = new ProgressMonitor() {
		// Nothing to override
	};
	/** List of findings collected during analysis */
	private final ListMap<String, IndexFinding> findings = new ListMap<>();
	/** Rules that are selected for analysis */
	private final List<String> selectedChecks = new ArrayList<>();

	/** Maps from uniform path to token info */
	private final Map<String, TokenElementInfo> uniformPathToElement = new HashMap<>();
	/** Caches line offset converter instances */
	private final Map<String, LineOffsetConverter> uniformPathToConverter = new HashMap<>();

	/** The check option */
	@AConQATParameter(name = "check")
	public void addCheckOption(@AConQATAttribute(name = "name") String name) {
		// Each name is later paired with the fixed repository name to form a rule key.
		selectedChecks.add(name);
	}

	@Override
	public Void process() throws ConQATException {
		List<TokenElementInfo> elements = contentIndex.getValues(contentDelta.getAddedOrChangedKeysAsStrings());

		for (TokenElementInfo element : elements) {
			// Must be filled before analyze runs, since handleIssue resolves issues through this
			// map.
			uniformPathToElement.put(element.getUniformPath(), element);
		}

		CanonicalFile tempDirectory = getProcessorInfo().getTempFile(FINDING_PARTITION,
				"");
		StandaloneSonarLintEngine engine = null;
		try {
			// The temp location is only a path until this creates it; the engine uses it as work
			// and base directory.
			FileSystemUtils.mkdir(tempDirectory);
			engine = createEngine(tempDirectory);

			List<RuleKey> includedRules = CollectionUtils.map(selectedChecks,
					check -> new RuleKey(DUMMY_REPOSITORY_NAME, check));

			StandaloneAnalysisConfiguration configuration = StandaloneAnalysisConfiguration.builder().addInputFiles(
					CollectionUtils.map(elements, SonarLintInputFile::new)).addIncludedRules(includedRules)
					.setBaseDir(tempDirectory.toPath()).build();
			// Issues arrive through handleIssue and engine log messages through logSonarMessage
			// while this call runs.
			engine.analyze(configuration, this::handleIssue, SonarLintRunner::logSonarMessage, NULL_PROGRESS_MONITOR);

			// Runs only after analyze has delivered all issues, so the full finding set of this
			// run is synchronized at once.
			synchronizeFindings(findings, FINDING_PARTITION);
			return null;
		} catch (IOException e) {
			throw new ConQATException(e);
		} finally {
			if (engine != null) {
				engine.stop();
			}
			// Deleted even when the analysis fails, after the engine has been stopped.
			FileSystemUtils.deleteRecursively(tempDirectory);
		}
	}

	private void handleIssue(Issue issue) {
		String uniformPath = issue.getInputFile().relativePath();
		TokenElementInfo element = uniformPathToElement.get(uniformPath);
		// An issue for a path not in the input cannot be located, so it is logged and dropped.
		if (element == null) {
			LOGGER.warn("SonarLint rule " + issue.getRuleKey() + " returned finding for file " + uniformPath
					+ " that was not part of the input!");
			return;
		}

		// Elements filtered completely produce no findings.
		if (element.isFilteredCompletely()) {
			return;
		}
		final ElementLocation location;
		// Without a start line the finding is attached to the whole element.
		if (issue.getStartLine() == null) {
			location = new ElementLocation(uniformPath);
		} else {
			// One converter per path is built lazily from the element text and reused for later
			// issues in the same file.
			LineOffsetConverter converter = uniformPathToConverter.computeIfAbsent(uniformPath,
					path -> new LineOffsetConverter(uniformPathToElement.get(path).getText()));

			int rawStartOffset = converter.getOffset(issue.getStartLine());
			if (issue.getStartLineOffset() != null) {
				rawStartOffset += issue.getStartLineOffset();
			}

			int rawEndOffset = converter.getOffset(issue.getEndLine());
			if (issue.getEndLineOffset() != null) {
				rawEndOffset += issue.getEndLineOffset();
			}
			location = new TextRegionLocation(uniformPath,
					uniformPath, rawStartOffset, rawEndOffset, issue.getStartLine(), issue.getEndLine());
		}
		findings.add(uniformPath,
				new IndexFinding(issue.getRuleKey(), FINDING_PARTITION, issue.getMessage(), location));
	}

	/** Creates a new engine that is preconfigured based on plugins found */
	public static StandaloneSonarLintEngine createEngine(File workDir) throws ConQATException {
		StandaloneGlobalConfiguration.Builder builder = StandaloneGlobalConfiguration.builder().setWorkDir(
				workDir.toPath()).setLogOutput(SonarLintRunner::logSonarMessage);

		// Every resource under /META-INF/sonar on the class path is registered as a plugin.
		for (Resource sonarPlugin : ResourceUtils.listResources(SonarLintRunner.class, "/META-INF/sonar")) {
			builder.addPlugin(sonarPlugin.getUrl());
		}
		return new StandaloneSonarLintEngineImpl(builder.build());
	}

	/**
	 * Maps each SonarLint log level to the logger level of the same name; an unexpected level is
	 * logged as a warning.
	 */
	private static void logSonarMessage(String message, LogOutput.Level level) {
		switch (level) {
		case ERROR:
			LOGGER.error(message);
			break;
		case WARN:
			LOGGER.warn(message);
			break;
		case INFO:
			LOGGER.info(message);
			break;
		case DEBUG:
			LOGGER.debug(message);
			break;
		case TRACE:
			LOGGER.trace(message);
			break;
		default:
			LOGGER.warn("Logged at unknown log level: " + message);
		}
	}
}
