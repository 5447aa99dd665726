package org.sonarsource.sonarlint.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.sonarsource.sonarlint.core.client.api.common.LogOutput;
import org.sonarsource.sonarlint.core.client.api.common.PluginDetails;
import org.sonarsource.sonarlint.core.client.api.common.ProgressMonitor;
import org.sonarsource.sonarlint.core.client.api.common.RuleDetails;
import org.sonarsource.sonarlint.core.client.api.common.RuleKey;
import org.sonarsource.sonarlint.core.client.api.common.analysis.AnalysisResults;
import org.sonarsource.sonarlint.core.client.api.common.analysis.ClientInputFile;
import org.sonarsource.sonarlint.core.client.api.common.analysis.Issue;
import org.sonarsource.sonarlint.core.client.api.common.analysis.IssueListener;
import org.sonarsource.sonarlint.core.client.api.standalone.StandaloneAnalysisConfiguration;
import org.sonarsource.sonarlint.core.client.api.standalone.StandaloneGlobalConfiguration;
import org.sonarsource.sonarlint.core.client.api.standalone.StandaloneSonarLintEngine;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Stand-in for the SonarLint standalone engine: each plugin URL is a rules file (a JSON array of rules with key,
 * name, htmlDescription, severity, type, languageKey and a line pattern); an analysis reports an issue wherever an
 * included rule's pattern matches a line of an input file of the rule's language (the file's language, else its file
 * name's extension: the language keys are the extensions, e.g. java). Included rules are matched by their rule part.
 */
public class StandaloneSonarLintEngineImpl implements StandaloneSonarLintEngine {

	/** The rules of all plugins, in the order of the plugins and of their files. */
	private final List<PatternRule> rules = new ArrayList<>();

	/** Constructor: reads the rules files given as plugins. */
	public StandaloneSonarLintEngineImpl(StandaloneGlobalConfiguration configuration) {
		// Unlike SonarLint, which loads analyzer plugin jars from these URLs, this stub parses
		// each one as a JSON array of rules.
		for (URL plugin : configuration.getPluginUrls()) {
			try (InputStream in = plugin.openStream()) {
				for (JsonNode rule : new ObjectMapper().readTree(in)) {
					rules.add(new PatternRule(rule));
				}
			} catch (IOException e) {
				throw new UncheckedIOException("Could not read plugin " + plugin, e);
			}
		}
	}

	@Override
	public Collection<RuleDetails> getAllRuleDetails() {
		return new ArrayList<>(rules);
	}

	@Override
	public Optional<RuleDetails> getRuleDetails(String ruleKey) {
		return rules.stream().filter(rule -> rule.key.equals(ruleKey)).map(RuleDetails.class::cast).findFirst();
	}

	@Override
	public AnalysisResults analyze(StandaloneAnalysisConfiguration configuration, IssueListener issueListener,
			LogOutput logOutput, ProgressMonitor monitor) {
		Set<String> included = configuration.includedRules().stream().map(RuleKey::rule).collect(Collectors.toSet());
		int fileCount = 0;
		for (ClientInputFile file : configuration.inputFiles()) {
			fileCount++;
			String language = file.language() != null ? file.language()
					: file.relativePath().replaceFirst(".*\\.|.*", "");
			String[] lines;
			try {
				lines = file.contents().split("\r\n|\r|\n", -1);
			} catch (IOException e) {
				throw new UncheckedIOException("Could not read " + file.relativePath(), e);
			}
			for (PatternRule rule : rules) {
				if (!included.contains(rule.key) || !rule.languageKey.equals(language)) {
					continue;
				}
				for (int i = 0; i < lines.length; i++) {
					Matcher matcher = rule.pattern.matcher(lines[i]);
					while (matcher.find()) {
						issueListener.handle(new LineIssue(rule, file, i + 1, matcher.start(), matcher.end()));
					}
				}
			}
		}
		return new Results(fileCount);
	}

	@Override
	public void stop() {
		// holds nothing that needs to be released
	}

	@Override
	public Collection<PluginDetails> getPluginDetails() {
		// Throws in this stub; SonarLint returns the details of the loaded plugins.
		throw new UnsupportedOperationException();
	}

	@Override
	public Map<String, String> getAllLanguagesNameByKey() {
		// Throws in this stub; SonarLint returns the names of its languages by key.
		throw new UnsupportedOperationException();
	}

	/** A rule of a rules file. */
	private static class PatternRule implements RuleDetails {

		/** The key. */
		private final String key;

		/** The name. */
		private final String name;

		/** The HTML description. */
		private final String htmlDescription;

		/** The severity. */
		private final String severity;

		/** The type. */
		private final String type;

		/** The key of the language. */
		private final String languageKey;

		/** The pattern that marks a violation on a line. */
		private final Pattern pattern;

		/** Constructor. */
		private PatternRule(JsonNode rule) {
			key = rule.get("key").asText();
			name = rule.get("name").asText();
			htmlDescription = rule.get("htmlDescription").asText();
			severity = rule.get("severity").asText();
			type = rule.get("type").asText();
			languageKey = rule.get("languageKey").asText();
			pattern = Pattern.compile(rule.get("pattern").asText());
		}

		@Override
		public String getKey() {
			return key;
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public String getHtmlDescription() {
			return htmlDescription;
		}

		@Override
		public String getLanguageKey() {
			return languageKey;
		}

		@Override
		public String getSeverity() {
			return severity;
		}

		@Override
		public String getType() {
			return type;
		}

		@Override
		public String[] getTags() {
			throw new UnsupportedOperationException();
		}

		@Override
		public String getExtendedDescription() {
			throw new UnsupportedOperationException();
		}

		@Override
		public boolean isActiveByDefault() {
			throw new UnsupportedOperationException();
		}
	}

	/** An issue of a rule on one line of a file. */
	private static class LineIssue implements Issue {

		/** The rule. */
		private final PatternRule rule;

		/** The file. */
		private final ClientInputFile file;

		/** The line (1-based). */
		private final int line;

		/** The column where the match starts. */
		private final int startColumn;

		/** The column after the match. */
		private final int endColumn;

		/** Constructor. */
		private LineIssue(PatternRule rule, ClientInputFile file, int line, int startColumn, int endColumn) {
			this.rule = rule;
			this.file = file;
			this.line = line;
			this.startColumn = startColumn;
			this.endColumn = endColumn;
		}

		@Override
		public ClientInputFile getInputFile() {
			return file;
		}

		@Override
		public Integer getStartLine() {
			return line;
		}

		@Override
		public Integer getEndLine() {
			return line;
		}

		@Override
		public Integer getStartLineOffset() {
			return startColumn;
		}

		@Override
		public Integer getEndLineOffset() {
			return endColumn;
		}

		@Override
		public String getMessage() {
			return rule.name;
		}

		@Override
		public String getSeverity() {
			return rule.severity;
		}

		@Override
		public String getType() {
			return rule.type;
		}

		@Override
		public String getRuleKey() {
			return rule.key;
		}

		@Override
		public String getRuleName() {
			return rule.name;
		}

		@Override
		public List<Flow> flows() {
			return List.of();
		}
	}

	/** The results of an analysis: the number of files; the stand-in fails on no file and reports no languages. */
	private static class Results implements AnalysisResults {

		/** The number of analyzed files. */
		private final int fileCount;

		/** Constructor. */
		private Results(int fileCount) {
			this.fileCount = fileCount;
		}

		@Override
		public int indexedFileCount() {
			return fileCount;
		}

		@Override
		public Collection<ClientInputFile> failedAnalysisFiles() {
			return List.of();
		}

		@Override
		public Map<ClientInputFile, String> languagePerFile() {
			// Always empty in this stub, though SonarLint maps each analyzed file to its detected
			// language.
			return Map.of();
		}
	}
}
