package com.melnevo.example;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.conqat.engine.commons.findings.location.TextRegionLocation;
import org.conqat.engine.index.IndexLayer;
import org.conqat.engine.index.configuration.ConfigurationTemplate;
import org.conqat.engine.index.configuration.instance.ConnectorConfiguration;
import org.conqat.engine.index.configuration.instance.ProjectConfiguration;
import org.conqat.engine.index.accounts.ExternalCredentials;
import org.conqat.engine.index.accounts.ExternalCredentialsIndex;
import org.conqat.engine.index.configuration.model.AnalysisGroupDescriptor;
import org.conqat.engine.index.configuration.model.ConfigOptionDescriptorBase;
import org.conqat.engine.index.configuration.model.ConfigurationInitializationContext;
import org.conqat.engine.index.configuration.model.ConnectorValidationException;
import org.conqat.engine.index.configuration.model.ERepositoryConnector;
import org.conqat.engine.index.configuration.model.FindingDescriptor;
import org.conqat.engine.index.configuration.model.QualityIndicatorTemplate;
import org.conqat.engine.index.configuration.project.ProjectCreationProxy;
import org.conqat.engine.index.configuration.project.TriggerBuilder;
import org.conqat.engine.index.core.PathLookupIndex;
import org.conqat.engine.index.findings.FindingsSynchronizerBase;
import org.conqat.engine.index.dependencies.TypeIndex;
import org.conqat.engine.index.option.ServerOptionIndex;
import org.conqat.engine.index.option.ShadowModeOption;
import org.conqat.engine.index.core.ProjectIndex;
import org.conqat.engine.index.repository.RepositoryLogIndex;
import org.conqat.engine.index.shared.ECommitType;
import org.conqat.engine.index.shared.RepositoryLogEntry;
import org.conqat.engine.index.repository.RepositoryChangeRetrieverBase;
import org.conqat.engine.index.repository.RepositoryCommitIssueMappingIndex;
import org.conqat.engine.index.repository.RepositoryContentUpdaterBase;
import org.conqat.engine.index.resource.BinaryElementIndex;
import org.conqat.engine.index.resource.TokenElementIndex;
import org.conqat.engine.index.resource.coverage.LineCoverageIndex;
import org.conqat.engine.index.resource.coverage.ProbeCoverageIndex;
import org.conqat.engine.index.resource.metrics.MetricsIndex;
import org.conqat.engine.index.resource.metrics.architecture.MetricsToArchitectureMetricsMappingIndex;
import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.index.shared.IndexFinding;
import org.conqat.engine.index.shared.ParentedCommitDescriptor;
import org.conqat.engine.index.shared.TrackedFinding;
import org.conqat.engine.index.shared.tests.ETestExecutionResult;
import org.conqat.engine.index.tests.TestExecutionIndex;
import org.conqat.engine.persistence.index.MetaIndex;
import org.conqat.engine.persistence.index.PartitionAndTest;
import org.conqat.engine.persistence.index.schema.SchemaAwareStorageSystem;
import org.conqat.engine.commons.findings.DetachedFinding;
import org.conqat.engine.service.shared.data.ExternalAnalysisImportInfos;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisImportInfoBase;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisImportInfoFindings;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisImportInfoLineCoverage;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisImportInfoMultiFileRangeCoverage;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisImportInfoReport;
import org.conqat.engine.service.shared.data.external_analysis.ExternalAnalysisResults;
import org.conqat.engine.sourcecode.coverage.LineCoverageInfo;
import org.conqat.engine.sourcecode.coverage.ProbeCoverageInfo;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.collections.ListMap;
import org.conqat.lib.commons.collections.PairList;
import org.conqat.lib.commons.collections.SetMap;
import org.conqat.lib.commons.logging.ILogger;
import org.conqat.lib.commons.resources.Resource;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.melnevo.commons.links.MelnevoCommitLinkProvider;
import com.melnevo.core.options.BaseUrlOption;
import com.melnevo.index.blacklisting.FindingBlacklistIndex;
import com.melnevo.index.comments.FindingsForReviewComment;
import com.melnevo.index.comments.IdenticalFindingTypeCommentProvider;
import com.melnevo.index.configuration.ArchitectureAnalysisConfiguration;
import com.melnevo.index.configuration.ToolConfigurationBase;
import com.melnevo.index.configuration.tools.AnalysisToolsContributor;
import com.melnevo.index.configuration.tools.ClangTidyConfiguration;
import com.melnevo.index.configuration.tools.FindbugsConfiguration;
import com.melnevo.index.configuration.tools.ModelAdvisorConfiguration;
import com.melnevo.index.configuration.tools.RaexConfiguration;
import com.melnevo.index.configuration.tools.SonarLintConfiguration;
import com.melnevo.index.configuration.tools.RuleEnablementReader.RuleEnablementItem;
import com.melnevo.index.configuration.tools.RuleEnablementReader;
import com.melnevo.index.external.ExternalAnalysisResultIndex;
import com.melnevo.index.external.input.ExternalAnalysisImportSessionIndex;
import com.melnevo.index.external.input.ExternalAnalysisSessionInfo;
import com.melnevo.index.external.input.ImportInfoPath;
import com.melnevo.index.external.input.PathCorrector;
import com.melnevo.index.external.input.ReportIntegrator;
import com.melnevo.index.external.input.TestWiseToLineCoverageIntegrator;
import com.melnevo.index.findings.RaexFindingsSynchronizer;
import com.melnevo.index.findings.ClangTidySynchronizer;
import com.melnevo.index.findings.StyleCopReportAnalyzer;
import com.melnevo.index.findings.abaplint.ABAPLintFindingsSynchronizer;
import com.melnevo.index.findings.calculation.FindingsCalculationInfo;
import com.melnevo.index.findings.calculation.FindingsServiceUtils;
import com.melnevo.index.external.status.ExternalAnalysisPartitionInfo;
import com.melnevo.index.external.status.ExternalAnalysisStatusIndex;
import com.melnevo.index.issues.jira.JiraBugTrackerConnectorDescriptor;
import com.melnevo.index.issues.jira.JiraIssueUpdatePostAnalysisTrigger;
import com.melnevo.index.testgap.trend.NewlyCoveredMethodsIndex;
import com.melnevo.index.merge_request.MergeRequest;
import com.melnevo.index.merge_request.MergeRequestAnnotationInput;
import com.melnevo.index.merge_request.MergeRequestIndex;
import com.melnevo.index.findings.sonarlint.SonarLintRunner;
import com.melnevo.index.option.ProjectOptionIndex;
import com.melnevo.index.parse_log.ParseLogIndex;
import com.melnevo.index.project.ExternalFindingsGroupDescriptionIndex;
import com.melnevo.index.repository.git.CommitGraphNode;
import com.melnevo.index.repository.git.GitMainRepository;
import com.melnevo.index.repository.git.common.CommitVotingTriggerBase;
import com.melnevo.index.repository.git.common.WebHookBasedGitRepositoryConnectorDescriptorBase;
import com.melnevo.index.repository.git.labeling.PathBuildingBranchLabeler;
import com.melnevo.index.requirement_tracing.connectors.polarion.PolarionRequirementsManagementToolConnectorDescriptor;
import com.melnevo.index.requirement_tracing.index.RequirementsIndex;
import com.melnevo.index.requirement_tracing.model.Requirement;
import com.melnevo.index.repository.git.scm_manager.ScmManagerBranchRetriever;
import com.melnevo.index.repository.git.scm_manager.ScmManagerFilesRetriever;
import com.melnevo.index.repository.git.scm_manager.ScmManagerRepositoryConnectorDescriptor;
import com.melnevo.index.reviews.CodeReviewBaselineOption;
import com.melnevo.index.reviews.EReviewStatus;
import com.melnevo.index.reviews.ElementReviewStatus;
import com.melnevo.index.reviews.ElementReviewStatusIndex;
import com.melnevo.index.reviews.ReviewRatingSynchronizer;
import com.melnevo.index.testcoverage.McDcCoverageMetricSynchronizer;
import com.melnevo.index.testgap.MethodInfo;
import com.melnevo.index.testgap.MethodInfoContainer;
import com.melnevo.index.testgap.MethodInfoIndex;
import com.melnevo.index.testgap.MethodIssueIndex;
import com.melnevo.index.testgap.MethodIssueSynchronizer;
import com.melnevo.index.testgap.MethodLocation;
import com.melnevo.index.testimpact.ImpactReason;
import com.melnevo.index.testimpact.ImpactedTestsIndex;
import com.melnevo.index.testimpact.MethodId;
import com.melnevo.index.testimpact.MethodIdIndex;
import com.melnevo.index.testimpact.MethodIdMap;
import com.melnevo.index.testimpact.MethodSet;
import com.melnevo.index.testimpact.TestChangeEntry;
import com.melnevo.index.testimpact.TestImpactSynchronizer;
import com.melnevo.index.testimpact.TestsToMethodsMapIndex;
import com.melnevo.index.testimpact.TestwiseCoverageChangeIndex;
import com.melnevo.index.tracking.FindingChurnList;
import com.melnevo.index.tracking.index.FindingChurnListIndex;
import com.melnevo.index.tracking.index.TrackedFindingsIndex;
import com.polarion.ws.server.PolarionServer;
import com.atlassian.jira.JiraServer;

import sonia.scm.ScmManagerServer;

import eu.cqse.check.framework.scanner.ELanguage;

/** Command line with one subcommand per job: does the host's part for the job and prints the result. */
public class Example {

	/** Runs the job named by the first argument. */
	public static void main(String[] args) throws Exception {
		// With no arguments, print the usage and exit with status 2, the same status as an unknown
		// job.
		if (args.length == 0) {
			System.err.println("Usage: Example <job> <input>...; jobs: stylecop, abaplint, mcdc, review-ratings, "
					+ "branch-labels, tool-config, tool-tsv, findings, identical-findings-comment, load-project, "
					+ "load-backup, test-impact, polarion, raex, scm-manager, "
					+ "clang-tidy, clang-tidy-binding, method-issues, sonarlint, "
					+ "external-upload, external-results, jira, tools, architecture");
			System.exit(2);
		}
		// These are the arguments after the job name, and the array is empty when only the job is
		// given. Jobs that read rest[0] then fail with ArrayIndexOutOfBoundsException.
		String[] rest = Arrays.copyOfRange(args, 1, args.length);
		switch (args[0]) {
		case "stylecop":
			styleCop(rest);
			break;
		case "abaplint":
			abaplint(rest);
			break;
		case "mcdc":
			mcDc(rest);
			break;
		case "review-ratings":
			reviewRatings(rest);
			break;
		case "branch-labels":
			branchLabels(rest);
			break;
		case "tool-config":
			toolConfig(rest);
			break;
		case "tool-tsv":
			toolTsv(rest);
			break;
		case "findings":
			findings(rest[0]);
			break;
		case "identical-findings-comment":
			identicalFindingsComment(rest[0]);
			break;
		// Both jobs run the same loader on the given file.
		case "load-project":
		case "load-backup":
			loadFile(rest);
			break;
		case "test-impact":
			testImpact(rest);
			break;
		case "polarion":
			polarion(rest);
			break;
		case "raex":
			raex(rest);
			break;
		case "scm-manager":
			scmManager(rest);
			break;
		case "clang-tidy":
		case "clang-tidy-binding":
			// Both jobs share one handler, and the flag picks which step it runs.
			clangTidy(args[0].equals("clang-tidy-binding"), rest);
			break;
		case "method-issues":
			methodIssues(rest[0]);
			break;
		case "sonarlint":
			sonarLint(rest);
			break;
		case "external-upload":
			externalUpload(rest[0]);
			break;
		case "external-results":
			externalResults(rest[0]);
			break;
		case "jira":
			jira(rest[0]);
			break;
		case "tools":
			tools();
			break;
		case "architecture":
			architecture(rest);
			break;
		default:
			System.err.println("Unknown job: " + args[0]);
			System.exit(2);
		}
	}

	/** Reads a file as UTF-8. */
	static String read(String path) throws Exception {
		// Malformed UTF-8 makes readString throw instead of replacing the bad bytes.
		return Files.readString(Path.of(path), StandardCharsets.UTF_8);
	}

	/** Prints the findings, one line each: path, line, type id, message. */
	static void printFindings(ListMap<String, IndexFinding> findings) {
		for (String path : findings.getKeys()) {
			for (IndexFinding finding : findings.getCollection(path)) {
				// "-" stands for any location that is not a text region, so every finding still
				// prints exactly one line.
				String line = "-";
				if (finding.getLocation() instanceof TextRegionLocation) {
					line = String.valueOf(((TextRegionLocation) finding.getLocation()).getRawStartLine());
				}
				System.out.println(path + "\t" + line + "\t" + finding.getTypeId() + "\t" + finding.getMessage());
			}
		}
	}

	/** Returns a new host with the files committed under {@code src/} by their names. */
	static Host commitUnderSrc(String... files) throws Exception {
		Host host = new Host();
		// The commit goes on branch main at timestamp 1 and deletes nothing. raex makes its
		// follow-up commit at 2, after this one.
		host.commit("main", 1, underSrc(files), List.of());
		return host;
	}

	/** Returns the texts of the files by their paths under {@code src/} (their names). */
	private static Map<String, String> underSrc(String... files) throws Exception {
		Map<String, String> texts = new LinkedHashMap<>();
		for (String file : files) {
			// Only the file name is kept. Two inputs with the same name in different folders
			// therefore share a key, and the later text wins.
			texts.put("src/" + Path.of(file).getFileName(), read(file));
		}
		return texts;
	}

	/**
	 * stylecop &lt;report.xml&gt; &lt;prefix&gt; &lt;project path&gt;...: commits the project paths, imports the
	 * StyleCop report and prints its findings.
	 */
	static void styleCop(String[] args) throws Exception {
		Host host = new Host();
		Map<String, String> files = new LinkedHashMap<>();
		// The arguments from the third on are project paths. They are committed with empty text,
		// and the analyzer matches the report to them through the path lookup index.
		for (String path : Arrays.copyOfRange(args, 2, args.length)) {
			files.put(path, "");
		}
		host.commit("main", 1, files, List.of());
		StyleCopReportAnalyzer analyzer = new StyleCopReportAnalyzer(host.index(PathLookupIndex.class));
		// args[1] is the prefix handed over together with the report.
		printFindings(analyzer.loadReport(read(args[0]), args[1]));
	}

	/**
	 * abaplint &lt;file&gt;...: commits the files under {@code src/} (the abapGit layout), runs the ABAPLint step and
	 * prints its findings.
	 */
	static void abaplint(String[] args) throws Exception {
		Host host = commitUnderSrc(args);
		// The findings are read under the key "abaplint-internal".
		printFindings(host.run(ABAPLintFindingsSynchronizer.class, Map.of()).getFindings("abaplint-internal"));
	}

	/** Returns the files (path to text) of the JSON object. */
	static Map<String, String> files(JSONObject files) {
		// A TreeMap orders the files by path, so the commit does not depend on the key order of
		// the JSON object.
		Map<String, String> result = new TreeMap<>();
		// Every value must be a string, because getString throws on any other type.
		files.keySet().forEach(path -> result.put(path, files.getString(path)));
		return result;
	}

	/** Prints the values of the metrics partitions, one line each: path, partition, value. */
	static void printMetrics(Host host, String... partitions) throws Exception {
		// Lines are grouped by path and sorted by path, so all partitions of one path print
		// together. Within a path, lines follow the order of the partitions argument.
		Map<String, StringBuilder> lines = new TreeMap<>();
		for (String partition : partitions) {
			// This reads from the metrics index named "metrics".
			host.index(MetricsIndex.class, "metrics").getValues(partition).forEach((path, value) -> lines
					.computeIfAbsent(path, key -> new StringBuilder()).append(path + "\t" + partition + "\t" + value + "\n"));
		}
		lines.values().forEach(System.out::print);
	}

	/**
	 * mcdc &lt;scenario.json&gt;: commits the "files", stores the "probeCoverage" (partition to path to coverable and
	 * covered counts) as an upload does, with line coverage in the same partitions, runs the MC/DC metrics step and
	 * prints the coverable and covered values per path.
	 */
	static void mcDc(String[] args) throws Exception {
		JSONObject scenario = new JSONObject(read(args[0]));
		Host host = new Host();
		host.commit("main", 1, files(scenario.getJSONObject("files")), List.of());
		JSONObject uploads = scenario.getJSONObject("probeCoverage");
		for (String partition : uploads.keySet()) {
			JSONObject coverage = uploads.getJSONObject(partition);
			// Each path gets an empty line coverage next to its probe coverage, in the same
			// partition.
			PairList<String, LineCoverageInfo> lineCoverage = new PairList<>();
			PairList<String, ProbeCoverageInfo> probeCoverage = new PairList<>();
			for (String path : coverage.keySet()) {
				JSONObject counts = coverage.getJSONObject(path);
				lineCoverage.add(path, new LineCoverageInfo());
				// The counts come from an entry such as {"coverable": 4, "covered": 3}. A missing
				// key throws a JSONException.
				probeCoverage.add(path, new ProbeCoverageInfo(counts.getInt("coverable"), counts.getInt("covered")));
			}
			host.index(LineCoverageIndex.class).setCoverage(partition, lineCoverage);
			host.index(ProbeCoverageIndex.class).setCoverage(partition, probeCoverage);
		}
		// The step runs once, after every partition is stored, so it sees all uploads together.
		host.run(McDcCoverageMetricSynchronizer.class, Map.of());
		printMetrics(host, McDcCoverageMetricSynchronizer.COVERABLE_PARTITION,
				McDcCoverageMetricSynchronizer.COVERED_PARTITION);
	}

	/**
	 * review-ratings &lt;scenario.json&gt;: sets the project option "baseline" (yyyy-MM-dd, may be left out), then for
	 * each of the "commits" (date, files, deleted paths, reviews: path to status and date) commits, stores the
	 * reviews and runs the review rating step (with "inFileRating"); prints the ratings per path.
	 */
	static void reviewRatings(String[] args) throws Exception {
		JSONObject scenario = new JSONObject(read(args[0]));
		Host host = new Host();
		// The baseline is stored before any commit, so every run of the rating step sees it.
		// Without "baseline", no option is set at all.
		if (scenario.has("baseline")) {
			PairList<String, Serializable> options = new PairList<>();
			options.add("review.baseline", new CodeReviewBaselineOption(scenario.getString("baseline")));
			host.index(ProjectOptionIndex.class).setValues(options);
		}
		JSONArray commits = scenario.getJSONArray("commits");
		for (int i = 0; i < commits.length(); i++) {
			JSONObject commit = commits.getJSONObject(i);
			// A missing "deleted" array counts as empty. Values go through String.valueOf, so a
			// number becomes its text.
			List<String> deleted = commit.optJSONArray("deleted", new JSONArray()).toList().stream()
					.map(String::valueOf).toList();
			// Instant.parse needs an ISO-8601 instant in UTC (ending in Z). Its epoch milliseconds
			// become the commit timestamp.
			host.commit("main", Instant.parse(commit.getString("date")).toEpochMilli(),
					files(commit.optJSONObject("files", new JSONObject())), deleted);
			// Reviews are optional for each commit.
			JSONObject reviews = commit.optJSONObject("reviews", new JSONObject());
			PairList<String, ElementReviewStatus> statuses = new PairList<>();
			for (String path : reviews.keySet()) {
				JSONObject review = reviews.getJSONObject(path);
				// The status must be the exact name of an EReviewStatus constant, otherwise
				// valueOf throws IllegalArgumentException.
				statuses.add(path, new ElementReviewStatus(EReviewStatus.valueOf(review.getString("status")),
						Instant.parse(review.getString("date")).toEpochMilli()));
			}
			// This is called even when the commit has no reviews, and it runs before the step for
			// this commit.
			host.index(ElementReviewStatusIndex.class).setValues(statuses);
			// A missing "inFileRating" becomes "false". The parameter value is a one-element list
			// holding that string.
			host.run(ReviewRatingSynchronizer.class, Map.of(ReviewRatingSynchronizer.IN_FILE_RATING_PARAMETER,
					List.of(String.valueOf(scenario.optBoolean("inFileRating")))));
		}
		// Printed once after the last commit, so only the final ratings show.
		printMetrics(host, ReviewRatingSynchronizer.METRIC_INDEX_PARTITION);
	}

	/**
	 * branch-labels &lt;git repository dir&gt; &lt;default branch&gt;: builds the commit graph of the repository, labels
	 * every commit with its most likely branch, then prints the branches with their head commits (the default branch
	 * first) and each commit with its branch and subject, parents before children.
	 */
	static void branchLabels(String[] args) throws Exception {
		// findGitDir looks in the directory and its parents. setMustExist makes build throw when
		// no repository is found, rather than pointing at a new one.
		try (Repository repository = new FileRepositoryBuilder().findGitDir(new File(args[0])).setMustExist(true)
				.build()) {
			GitMainRepository gitRepository = new GitMainRepository(repository);
			// The commit graph nodes are keyed by commit name.
			Map<String, CommitGraphNode> nodes = new Host().commitGraph(gitRepository);
			// The labeler fills this map with commit name to branch name.
			Map<String, String> labels = new HashMap<>();
			// args[1] is the default branch, and every branch is accepted for labeling.
			PathBuildingBranchLabeler labeler = new PathBuildingBranchLabeler(labels, new HashMap<>(), nodes, args[1],
					branch -> true, gitRepository);
			labeler.setBranchLabelsForCommits();
			PairList<String, String> branches = labeler.extractBranchesWithHeadCommit();
			for (int i = 0; i < branches.size(); i++) {
				System.out.println("branch\t" + branches.getFirst(i) + "\t" + branches.getSecond(i));
			}
			for (CommitGraphNode node : nodes.values()) {
				// A commit without a label prints "null". Only the subject line is printed, and an
				// empty message prints an empty subject.
				System.out.println(node.getName() + "\t" + labels.get(node.getName()) + "\t"
						+ node.getMessage().lines().findFirst().orElse(""));
			}
		}
	}

	/**
	 * tool-config &lt;findbugs|model-advisor|clang-tidy&gt;: creates the tool configuration, registers its quality
	 * indicators and configures a project with it; prints the quality indicators with their groups and findings
	 * (enablement, name), then the findings schema entries and the triggers created (step and block parameters).
	 */
	static void toolConfig(String[] args) throws Exception {
		ToolConfigurationBase configuration;
		// Any value other than findbugs or clang-tidy, including a typo, selects the model advisor
		// configuration.
		if (args[0].equals("findbugs")) {
			configuration = new FindbugsConfiguration();
		} else if (args[0].equals("clang-tidy")) {
			configuration = new ClangTidyConfiguration();
		} else {
			configuration = new ModelAdvisorConfiguration();
		}
		Host host = new Host();
		System.out.println("Configuration: " + configuration.getName());
		// Quality indicators are registered first. The project is configured from the same
		// configuration afterwards.
		for (QualityIndicatorTemplate indicator : host.registerQualityIndicators(configuration)
				.getQualityIndicatorTemplates()) {
			System.out.println("Quality indicator: " + indicator.getName());
			for (AnalysisGroupDescriptor group : indicator.getAnalysisGroups()) {
				System.out.println("\tGroup: " + group.getName());
				for (FindingDescriptor finding : group.getFindings()) {
					System.out.println("\t\t" + finding.getEnablement() + "\t" + finding.getName());
				}
			}
		}
		ProjectCreationProxy proxy = host.configureProject(configuration);
		// This prints only the number of entries per category, not the entries themselves.
		proxy.getFindingsSchema().forEach((category, entries) -> System.out
				.println("Findings schema: " + entries.size() + " entries in category " + category));
		System.out.println("Triggers: " + proxy.getTriggers().size());
		proxy.getTriggers().forEach(trigger -> System.out
				.println("Trigger: " + trigger.getStepClass().getName() + " " + trigger.getBlockParameters()));
	}

	/** tool-tsv &lt;file.tsv&gt;: reads the rules of a tool TSV file and prints them, one per line. */
	static void toolTsv(String[] args) throws Exception {
		Map<String, RuleEnablementItem> rules = RuleEnablementReader
				.readCheckEnablement(new Resource(Path.of(args[0]).toUri().toURL()), true);
		// Sorted by checkId, so the output does not depend on the map's order.
		rules.values().stream().sorted((a, b) -> a.checkId.compareTo(b.checkId))
				.forEach(rule -> System.out.println(rule.checkId + "\t" + rule.readableCheckName + "\t"
						+ rule.category + "\t" + rule.group + "\t" + rule.defaultEnablement));
	}

	/** Returns the tracked finding of a JSON object (id, path, group, type, message, line). */
	static TrackedFinding trackedFinding(JsonNode node) {
		// All six fields are required. For a missing one, get returns null and the call then
		// fails.
		String path = node.get("path").asText();
		int line = node.get("line").asInt();
		// The location spans exactly one line with both offsets 0, and the path serves as both of
		// its paths. The type id combines group and type.
		return new TrackedFinding(node.get("id").asText(),
				IndexFinding.makeFindingTypeId(node.get("group").asText(), node.get("type").asText()),
				node.get("group").asText(), node.get("message").asText(),
				new TextRegionLocation(path, path, 0, 0, line, line));
	}

	/** Returns the ids of the findings, comma-separated, or "-" if there are none. */
	static String ids(Collection<TrackedFinding> findings) {
		// Ids are sorted so the printed list does not depend on index order.
		return findings.isEmpty() ? "-"
				: findings.stream().map(TrackedFinding::getId).sorted().collect(Collectors.joining(", "));
	}

	/**
	 * findings &lt;scenario.json&gt;: commits the files, stores their tracked findings, the architecture mapping, the
	 * finding churn of the issue commits, the blacklist and the base URL, then prints the findings of each query
	 * path, the churn of each issue and the link to each finding.
	 */
	static void findings(String scenarioPath) throws Exception {
		JsonNode scenario = new ObjectMapper().readTree(read(scenarioPath));
		Host host = new Host();
		Map<String, String> files = new LinkedHashMap<>();
		// Files are committed with empty text, because only their paths are used here.
		scenario.get("files").forEach(path -> files.put(path.asText(), ""));
		host.commit("main", 1, files, List.of());

		// Insertion order is kept so the links print in scenario order. A repeated id keeps only
		// the later finding here, while byPath still holds both.
		Map<String, TrackedFinding> byId = new LinkedHashMap<>();
		// Sorted by uniform path, which is the "path" given for the finding.
		Map<String, ArrayList<TrackedFinding>> byPath = new TreeMap<>();
		for (JsonNode node : scenario.get("findings")) {
			TrackedFinding finding = trackedFinding(node);
			byId.put(finding.getId(), finding);
			byPath.computeIfAbsent(finding.getLocation().getUniformPath(), path -> new ArrayList<>()).add(finding);
		}
		host.index(TrackedFindingsIndex.class).setValues(new PairList<>(byPath));
		PairList<String, ArrayList<String>> architecture = new PairList<>();
		// Each entry maps a key to a JSON array, which is converted into a list of its values.
		scenario.get("architecture").fields().forEachRemaining(entry -> architecture.add(entry.getKey(),
				new ArrayList<>(new ObjectMapper().convertValue(entry.getValue(), List.class))));
		host.index(MetricsToArchitectureMetricsMappingIndex.class).setValues(architecture);

		Map<String, ArrayList<CommitDescriptor>> commitsByIssue = new TreeMap<>();
		for (JsonNode node : scenario.get("commits")) {
			// Every churn commit is on main and differs only in its timestamp.
			CommitDescriptor commit = new CommitDescriptor("main", node.get("timestamp").asLong());
			List<TrackedFinding> added = new ArrayList<>();
			List<TrackedFinding> removed = new ArrayList<>();
			node.get("added").forEach(id -> added.add(byId.get(id.asText())));
			node.get("removed").forEach(id -> removed.add(byId.get(id.asText())));
			host.index(FindingChurnListIndex.class).setEntry(commit, new FindingChurnList(added, removed));
			// One commit can belong to several issues. Each issue's list keeps the commits in
			// scenario order.
			node.get("issues").forEach(
					issue -> commitsByIssue.computeIfAbsent(issue.asText(), key -> new ArrayList<>()).add(commit));
		}
		host.index(RepositoryCommitIssueMappingIndex.class).setValues(new PairList<>(commitsByIssue));
		PairList<String, String> blacklist = new PairList<>();
		// Each blacklisted id gets the value "tolerated".
		scenario.get("blacklist").forEach(id -> blacklist.add(id.asText(), "tolerated"));
		host.index(FindingBlacklistIndex.class).setValues(blacklist);
		// The base URL is a server option, so it lives in the global storage rather than the
		// project's.
		SchemaAwareStorageSystem global = host.getIndexLayer().openGlobalStorageSystem();
		if (scenario.has("baseUrl")) {
			PairList<String, String> options = new PairList<>();
			options.add(BaseUrlOption.NAME, scenario.get("baseUrl").asText());
			global.openIndex(ServerOptionIndex.class, null).setValues(options);
		}

		// Built once, after every index above is filled.
		FindingsCalculationInfo info = new FindingsCalculationInfo(host.getProjectStorage());
		for (JsonNode query : scenario.get("queries")) {
			String path = query.asText();
			System.out.println("findings '" + path + "'");
			FindingsServiceUtils.getFindingsArchitectureAware(host.getProjectStorage(), null, path)
					.forEach((file, fileFindings) -> System.out.println("  " + file + ": " + ids(fileFindings)));
			System.out.println(
					"  at commit: " + ids(FindingsServiceUtils.getFindingsAtCommit(path, null, info).values()));
		}
		for (JsonNode issue : scenario.get("issues")) {
			Optional<FindingChurnList> churn = FindingsServiceUtils.getBlacklistAwareFindingChurnForIssue(
					issue.asText(), host.index(FindingChurnListIndex.class),
					host.index(RepositoryCommitIssueMappingIndex.class), host.index(FindingBlacklistIndex.class));
			// An empty Optional, meaning no churn for the issue, prints "none".
			System.out.println("churn " + issue.asText() + ": " + churn.map(list -> "added "
					+ ids(list.getAddedFindings()) + "; removed " + ids(list.getRemovedFindings())).orElse("none"));
		}
		// Links print in the order the findings appear in the scenario. A null URL prints "none".
		for (TrackedFinding finding : byId.values()) {
			String url = FindingsServiceUtils.buildFindingURL(finding, Host.PROJECT_ID, global);
			System.out.println("link " + finding.getId() + ": " + (url == null ? "none" : url));
		}
	}

	/**
	 * identical-findings-comment &lt;scenario.json&gt;: prints the plain text and the markdown of the review comment
	 * for the scenario's findings of one type at its commit (base URL, commit, findings, ids of new findings).
	 */
	static void identicalFindingsComment(String scenarioPath) throws Exception {
		JsonNode scenario = new ObjectMapper().readTree(read(scenarioPath));
		List<TrackedFinding> findings = trackedFindings(scenario.get("findings"));
		// These are the ids of the findings marked as new in the comment.
		Set<String> newIds = new HashSet<>();
		scenario.get("new").forEach(id -> newIds.add(id.asText()));
		CommitDescriptor commit = new CommitDescriptor(scenario.get("commit").get("branch").asText(),
				scenario.get("commit").get("timestamp").asLong());
		IdenticalFindingTypeCommentProvider provider = new IdenticalFindingTypeCommentProvider(
				new FindingsForReviewComment(findings, newIds), commit,
				new MelnevoCommitLinkProvider(scenario.get("baseUrl").asText(), Host.PROJECT_ID, commit));
		// The plain text comes first, then a blank line, then the markdown.
		System.out.println(provider.getText());
		System.out.println();
		System.out.println(provider.getMarkdownText());
	}

	/**
	 * load-project &lt;file.tsproject&gt; and load-backup &lt;file.zip&gt;: loads the file as the engine does at start
	 * and prints the loader's message and the projects then held (id, configured name and connector types).
	 */
	static void loadFile(String[] args) throws Exception {
		Host host = new Host();
		// This prints the loader's own message about the file.
		System.out.println(host.loadFile(new File(args[0])));
		IndexLayer indexLayer = host.getIndexLayer();
		for (String projectId : indexLayer.getProjectIds()) {
			ProjectConfiguration configuration = indexLayer.openProjectStorageSystem(projectId)
					.openIndex(MetaIndex.class, null).getValue(ProjectConfiguration.class);
			// "-" marks a project with no stored configuration. Connector types are joined with ",
			// ".
			System.out.println(projectId + "\t" + (configuration == null ? "-" : configuration.getName() + "\t" + configuration
					.getConnectors().stream().map(ConnectorConfiguration::getType).collect(Collectors.joining(", "))));
		}
	}

	/**
	 * test-impact &lt;scenario.json&gt;: runs the commits of the scenario through the test impact step and prints the
	 * tests impacted by the last commit and the resulting mapping.
	 */
	static void testImpact(String[] args) throws Exception {
		Host host = runTestImpactScenario(new JSONObject(read(args[0])));
		// This is the last commit of the scenario.
		CommitDescriptor commit = host.getCommit();
		// The cast throws ClassCastException if the current commit is not a
		// ParentedCommitDescriptor.
		List<CommitDescriptor> parents = ((ParentedCommitDescriptor) commit).getParentCommits();
		// The baseline is the first parent's timestamp: with parents at 5 and 3 it is 5. A root
		// commit uses Long.MIN_VALUE, so every code change counts as after it.
		long baseline = parents.isEmpty() ? Long.MIN_VALUE : parents.get(0).getTimestamp();
		MethodIdIndex methodIdIndex = host.index(MethodIdIndex.class);
		System.out.println("Impacted tests at " + commit + ":");
		Map<PartitionAndTest, ImpactReason> reasons = host.index(ImpactedTestsIndex.class).getAllImpactReasons();
		// Sorted by the string form of the test.
		toStringKeys(reasons).forEach((test, reason) -> {
			List<String> causes = new ArrayList<>();
			if (reason.isFailReason()) {
				causes.add("failed");
			}
			if (reason.isSkipReason()) {
				causes.add("skipped");
			}
			if (reason.isCodeChangeReasonAfter(baseline)) {
				Set<MethodId> changed = reason.getChangedMethodLocations(baseline);
				// A code-change reason with no changed method still present is printed as a
				// deleted covered method.
				causes.add(changed.isEmpty() ? "covered method deleted" : "changed " + describe(methodIdIndex, changed));
			}
			// Tests with no cause to report are left out.
			if (!causes.isEmpty()) {
				System.out.println("  " + test + ": " + String.join(", ", causes));
			}
		});
		System.out.println("Tests to methods:");
		Map<PartitionAndTest, MethodSet> entries = host.index(TestsToMethodsMapIndex.class).getAllTestEntries();
		toStringKeys(entries).forEach((test, methods) -> System.out
				.println("  " + test + " -> " + describe(methodIdIndex, methods.toList())));
		System.out.println("Methods to tests:");
		// Keyed by the printed description, so methods come out sorted.
		Map<String, String> methodEntries = new TreeMap<>();
		for (Map.Entry<MethodId, Set<PartitionAndTest>> entry : host.index(TestsToMethodsMapIndex.class)
				.getAllMethodEntries()) {
			methodEntries.put(describe(methodIdIndex, List.of(entry.getKey())),
					entry.getValue().stream().map(Object::toString).sorted().collect(Collectors.toList()).toString());
		}
		methodEntries.forEach((method, tests) -> System.out.println("  " + method + " <- " + tests));
	}

	/** Returns the map with the string forms of its keys as keys, sorted. */
	private static <K, V> Map<String, V> toStringKeys(Map<K, V> map) {
		// Keys with equal string forms collapse into one, and the last value visited wins.
		Map<String, V> result = new TreeMap<>();
		map.forEach((key, value) -> result.put(key.toString(), value));
		return result;
	}

	/** Describes the method ids with their current locations, sorted. */
	private static String describe(MethodIdIndex methodIdIndex, Collection<MethodId> methodIds) {
		List<String> descriptions = new ArrayList<>();
		try {
			// Locations are matched to ids by position, so the ids are copied into a list in a
			// fixed order first.
			List<MethodId> ids = new ArrayList<>(methodIds);
			List<MethodLocation> locations = methodIdIndex.getMethodLocations(ids);
			for (int i = 0; i < ids.size(); i++) {
				// An id without a current location prints only its index key.
				descriptions.add(ids.get(i).toIndexKey() + (locations.get(i) == null ? "" : " (" + locations.get(i) + ")"));
			}
		} catch (Exception e) {
			// Checked exceptions are wrapped because describe is also called from inside lambdas
			// in testImpact.
			throw new IllegalStateException(e);
		}
		Collections.sort(descriptions);
		return descriptions.toString();
	}

	/**
	 * Runs the commits of a test impact scenario: each commit (branch, timestamp, optional parent timestamps; by default
	 * the previous commit) sets the method infos of its files (region to last change timestamp and predecessor keys,
	 * one per parent) and the results of its test executions, runs the test impact step, and then uploads its
	 * test-wise coverage (test to method location keys) as the upload path does. Returns the host.
	 */
	public static Host runTestImpactScenario(JSONObject scenario) throws Exception {
		Host host = new Host();
		String partition = scenario.getString("partition");
		// Commits are keyed by timestamp so later commits can name their parents. A repeated
		// timestamp replaces the earlier commit.
		Map<Long, CommitDescriptor> commits = new HashMap<>();
		for (Object commitObject : scenario.getJSONArray("commits")) {
			JSONObject commitJson = (JSONObject) commitObject;
			// The order per commit is fixed: commit and method infos, test results, the step, then
			// coverage. The step therefore never sees the coverage of its own commit, but the next
			// commit's step does.
			commitWithMethodInfos(host, commitJson, commits);
			Map<PartitionAndTest, ETestExecutionResult> results = new HashMap<>();
			JSONObject executions = commitJson.optJSONObject("executions", new JSONObject());
			// Each result must be the exact name of an ETestExecutionResult constant.
			executions.keySet().forEach(test -> results.put(new PartitionAndTest(partition, test),
					ETestExecutionResult.valueOf(executions.getString(test))));
			// This is stored even when empty, before the step runs.
			host.index(TestExecutionIndex.class).setExecutionResults(results);
			host.run(TestImpactSynchronizer.class, Map.of());
			uploadCoverage(host, partition, commitJson.optJSONObject("coverage", new JSONObject()));
		}
		return host;
	}

	/** Runs the method-issue scenario and prints the mapping per method location after each commit. */
	static void methodIssues(String path) throws Exception {
		List<Map<String, Map<String, Long>>> mappings = runMethodIssueScenario(new JSONObject(read(path)));
		for (int i = 0; i < mappings.size(); i++) {
			// Commits are numbered from 1.
			System.out.println("After commit " + (i + 1) + ":");
			mappings.get(i).forEach((location, issues) -> System.out.println("  " + location + " -> " + issues));
		}
	}

	/**
	 * Runs the commits of a method-issue scenario: stores the project's connector (type and options, if any) in the
	 * meta index; then each commit (branch, timestamp, optional parent timestamps, the issue ids of its message) sets
	 * the method infos of its files as in the test impact scenario, maps its issues to it and runs the
	 * {@link MethodIssueSynchronizer}. Returns the method-issue index (location to issue to timestamp, sorted) after
	 * each commit.
	 */
	public static List<Map<String, Map<String, Long>>> runMethodIssueScenario(JSONObject scenario) throws Exception {
		Host host = new Host();
		List<ConnectorConfiguration> connectors = new ArrayList<>();
		JSONObject connector = scenario.optJSONObject("connector");
		// Without "connector", an empty connector list is stored.
		if (connector != null) {
			Map<String, String> options = new HashMap<>();
			JSONObject optionsJson = connector.optJSONObject("options", new JSONObject());
			optionsJson.keySet().forEach(name -> options.put(name, optionsJson.getString(name)));
			// Option values must be strings.
			connectors.add(new ConnectorConfiguration(connector.getString("type"), options));
		}
		// Stored before the first commit, so every run of the step sees the connector.
		host.index(MetaIndex.class).setValue(new ProjectConfiguration(connectors));
		Map<Long, CommitDescriptor> commits = new HashMap<>();
		List<Map<String, Map<String, Long>>> mappings = new ArrayList<>();
		for (Object commitObject : scenario.getJSONArray("commits")) {
			JSONObject commitJson = (JSONObject) commitObject;
			CommitDescriptor commit = commitWithMethodInfos(host, commitJson, commits);
			// Issues are mapped before the step runs, so the step sees them for this commit.
			mapIssues(host, commit, commitJson.optJSONArray("issues", new JSONArray()));
			host.run(MethodIssueSynchronizer.class, Map.of());
			MethodIssueIndex methodIssueIndex = host.index(MethodIssueIndex.class);
			// Each mapping is a sorted copy, so later commits do not change the snapshots already
			// taken.
			Map<String, Map<String, Long>> mapping = new TreeMap<>();
			for (String key : methodIssueIndex.getAllKeys()) {
				mapping.put(key, new TreeMap<>(methodIssueIndex.getValue(key)));
			}
			mappings.add(mapping);
		}
		return mappings;
	}

	/** Adds the commit to the commits of each of the issues in the commit-issue mapping. */
	private static void mapIssues(Host host, CommitDescriptor commit, JSONArray issues) throws Exception {
		RepositoryCommitIssueMappingIndex issueMapping = host.index(RepositoryCommitIssueMappingIndex.class);
		// Every issue must be a string, otherwise the cast throws ClassCastException.
		for (Object issue : issues) {
			// The commits are read, appended to and written back, so they accumulate per issue
			// across calls. A missing entry starts a new list.
			ArrayList<CommitDescriptor> issueCommits = issueMapping.getValue((String) issue);
			issueCommits = issueCommits == null ? new ArrayList<>() : issueCommits;
			// Only the branch and timestamp are copied into the stored descriptor.
			issueCommits.add(new CommitDescriptor(commit.getBranchName(), commit.getTimestamp()));
			issueMapping.setValues(new PairList<>(Map.of((String) issue, issueCommits)));
		}
	}

	/**
	 * jira &lt;scenario.json&gt;: starts the stand-in Jira with the scenario's users, fields and issues, runs the
	 * scenario's commits with the Jira update trigger and prints the issue fields and the requests Jira answered.
	 */
	static void jira(String path) throws Exception {
		JSONObject scenario = new JSONObject(read(path));
		JiraServer server = runJiraScenario(scenario);
		// Issues are printed sorted by key.
		for (String issue : new TreeSet<>(scenario.getJSONObject("jira").getJSONObject("issues").keySet())) {
			System.out.println(issue);
			server.getIssueFields(issue).fields().forEachRemaining(field -> System.out.println("  " + field.getKey()
					+ ":\n    " + field.getValue().asText().replace("\r\n", "\n    ")));
		}
		System.out.println("Requests:");
		server.getRequests().forEach(request -> System.out.println("  " + request));
	}

	/**
	 * Runs a Jira scenario: starts the stand-in Jira with the data under "jira" (closed again if "offline"), stores
	 * the project name, the base URL, the shadow mode, the account ("user", "password") and the Jira connector (its
	 * options, none without "connector"); then per commit (timestamp, commit types, issues, added and removed finding
	 * ids, blacklisted ids, issues of method locations, newly covered method locations per partition) stores its data
	 * and runs the {@link JiraIssueUpdatePostAnalysisTrigger}. Returns the stopped server.
	 */
	public static JiraServer runJiraScenario(JSONObject scenario) throws Exception {
		Host host = new Host();
		JiraServer server = new JiraServer((ObjectNode) new ObjectMapper().readTree(scenario.get("jira").toString()));
		// In offline mode the server is closed at once, so the trigger runs against a server that
		// no longer accepts connections.
		if (scenario.optBoolean("offline")) {
			server.close();
		}
		SchemaAwareStorageSystem global = host.getIndexLayer().openGlobalStorageSystem();
		// The project name is stored under Host.PROJECT_ID.
		global.openIndex(ProjectIndex.class, null).setProjectName(Host.PROJECT_ID, scenario.getString("project"));
		// Shadow mode defaults to "false".
		global.openIndex(ServerOptionIndex.class, null).setValues(new PairList<>(Map.of(BaseUrlOption.NAME,
				scenario.getString("baseUrl"), ShadowModeOption.NAME, scenario.optString("shadowMode", "false"))));
		JSONObject account = scenario.getJSONObject("account");
		// Credentials are stored under the name "jira" and point at the server's own URL.
		global.openIndex(ExternalCredentialsIndex.class, null).setValues(new PairList<>(Map.of("jira",
				new ExternalCredentials(server.getUrl(), account.getString("user"), account.getString("password")))));
		List<ConnectorConfiguration> connectors = new ArrayList<>();
		JSONObject connector = scenario.optJSONObject("connector");
		if (connector != null) {
			// "Account" defaults to the "jira" credentials stored above. A scenario key of the
			// same name overrides it, because it is put later.
			Map<String, String> options = new HashMap<>(Map.of("Account", "jira"));
			connector.keySet().forEach(name -> options.put(name, connector.getString(name)));
			connectors.add(new JiraBugTrackerConnectorDescriptor(options));
		}
		host.index(MetaIndex.class).setValue(new ProjectConfiguration(connectors));
		for (Object commitObject : scenario.getJSONArray("commits")) {
			JSONObject commitJson = (JSONObject) commitObject;
			// These commits carry no file changes, only the timestamp.
			CommitDescriptor commit = host.commit("main", commitJson.getLong("timestamp"), Map.of(), List.of());
			EnumSet<ECommitType> types = EnumSet.noneOf(ECommitType.class);
			// Each type must be the exact name of an ECommitType constant.
			commitJson.getJSONArray("types").forEach(type -> types.add(ECommitType.valueOf((String) type)));
			host.index(RepositoryLogIndex.class).setEntry(commit, new RepositoryLogEntry(types));
			mapIssues(host, commit, commitJson.optJSONArray("issues", new JSONArray()));
			// Index 0 holds added findings and index 1 holds removed ones.
			List<List<TrackedFinding>> churn = List.of(new ArrayList<>(), new ArrayList<>());
			for (int i = 0; i < 2; i++) {
				for (Object id : commitJson.optJSONArray(i == 0 ? "added" : "removed", new JSONArray())) {
					// Only the id is set; all other fields of the finding are null.
					churn.get(i).add(new TrackedFinding((String) id, null, null, null, null));
				}
			}
			host.index(FindingChurnListIndex.class).setEntry(commit, new FindingChurnList(churn.get(0), churn.get(1)));
			for (Object id : commitJson.optJSONArray("blacklisted", new JSONArray())) {
				host.index(FindingBlacklistIndex.class).setValues(new PairList<>(Map.of((String) id, "tolerated")));
			}
			JSONObject methods = commitJson.optJSONObject("methods", new JSONObject());
			for (String location : methods.keySet()) {
				HashMap<String, Long> issues = new HashMap<>();
				// Every issue of a location is stamped with this commit's timestamp.
				methods.getJSONArray(location).forEach(issue -> issues.put((String) issue, commit.getTimestamp()));
				host.index(MethodIssueIndex.class).setValues(new PairList<>(Map.of(location, issues)));
			}
			JSONObject covered = commitJson.optJSONObject("covered", new JSONObject());
			for (String partition : covered.keySet()) {
				// The partition is registered in the status index before its newly covered methods
				// are stored.
				host.index(ExternalAnalysisStatusIndex.class).setValues(
						new PairList<>(Map.of(partition, new ExternalAnalysisPartitionInfo(partition))));
				Set<String> keys = new HashSet<>();
				covered.getJSONArray(partition).forEach(key -> keys.add((String) key));
				host.index(NewlyCoveredMethodsIndex.class).setNewlyCoveredMethods(commit, partition, keys);
			}
			// Runs only after all of this commit's data is stored.
			host.run(JiraIssueUpdatePostAnalysisTrigger.class, Map.of());
		}
		// The server is closed again, also in offline mode, and returned so that its recorded
		// requests and issue fields can still be read.
		server.close();
		return server;
	}

	/**
	 * Makes the scenario's commit (branch, timestamp, optional parent timestamps; by default the previous commit),
	 * adds it to the commits by timestamp and sets the method infos of its files. Returns the commit.
	 */
	private static CommitDescriptor commitWithMethodInfos(Host host, JSONObject commitJson,
			Map<Long, CommitDescriptor> commits) throws Exception {
		List<CommitDescriptor> parents = new ArrayList<>();
		JSONArray parentTimestamps = commitJson.optJSONArray("parents");
		if (parentTimestamps != null) {
			// Timestamps go through Number because JSON numbers may arrive as Integer or Long.
			parentTimestamps.forEach(timestamp -> parents.add(commits.get(((Number) timestamp).longValue())));
		} else if (host.getCommit() != null) {
			parents.add(host.getCommit());
		}
		CommitDescriptor commit = host.commit(commitJson.getString("branch"), commitJson.getLong("timestamp"),
				parents, Map.of(), List.of());
		// Keyed by timestamp so later commits can refer to this one as a parent.
		commits.put(commit.getTimestamp(), commit);
		// The parent count fixes how many predecessor slots each method gets.
		setMethodInfos(host.index(MethodInfoIndex.class), commitJson.optJSONObject("methods", new JSONObject()),
				parents.size());
		return commit;
	}

	/** Stores the method infos of each file given as region ("start-end") to {"changed", "predecessors"}. */
	private static void setMethodInfos(MethodInfoIndex methodInfoIndex, JSONObject files, int parentCount)
			throws Exception {
		for (String path : files.keySet()) {
			JSONObject methods = files.getJSONObject(path);
			MethodInfoContainer container = new MethodInfoContainer();
			for (String region : methods.keySet()) {
				JSONObject method = methods.getJSONObject(region);
				// Missing predecessors count as an empty array.
				JSONArray predecessorsJson = method.optJSONArray("predecessors", new JSONArray());
				List<String> predecessors = new ArrayList<>();
				// Exactly one slot is filled per parent. isNull is also true past the array's end,
				// so with 2 parents, ["a"] gives ["a", null]. Extra entries are ignored.
				for (int i = 0; i < parentCount; i++) {
					predecessors.add(predecessorsJson.isNull(i) ? null : predecessorsJson.getString(i));
				}
				// The region ("start-end") is parsed by building an index key such as
				// "src/A.java:3-10" and taking its region.
				container.putMethodInfo(MethodLocation.fromIndexKey(path + ":" + region).getRegion(),
						new MethodInfo(method.getLong("changed"), predecessors));
			}
			methodInfoIndex.setMethodInfos(path, container);
		}
	}

	/**
	 * Uploads test-wise coverage (test to method location keys) to the current revision as the upload path does:
	 * assigns method ids, appends the coverage to the tests-to-methods mapping of the partition and records the tests
	 * as changed in the commit's test change entry.
	 */
	private static void uploadCoverage(Host host, String partition, JSONObject coverage) throws Exception {
		// Without coverage, nothing is stored, not even a test change entry.
		if (coverage.isEmpty()) {
			return;
		}
		MethodIdIndex methodIdIndex = host.index(MethodIdIndex.class);
		List<String> paths = new ArrayList<>();
		// The paths of all covered methods are collected first, so their id mappings load in a
		// single call.
		coverage.keySet().forEach(test -> coverage.getJSONArray(test)
				.forEach(key -> paths.add(MethodLocation.fromIndexKey((String) key).getUniformPath())));
		MethodIdMap methodIds = methodIdIndex.getAllMappingsFor(paths);
		SetMap<PartitionAndTest, MethodId> testMethods = new SetMap<>();
		for (String test : coverage.keySet()) {
			for (Object key : coverage.getJSONArray(test)) {
				// Locations not seen before get new ids in the loaded map.
				testMethods.add(new PartitionAndTest(partition, test),
						methodIds.getOrInsertMethodLocation(MethodLocation.fromIndexKey((String) key)));
			}
		}
		// The new ids are stored before the coverage that refers to them.
		methodIdIndex.storeUpdatedMappings(methodIds);
		TestsToMethodsMapIndex testsToMethods = host.index(TestsToMethodsMapIndex.class);
		// The partition is registered before coverage is appended to it.
		testsToMethods.addPartitions(Set.of(partition));
		// Coverage is recorded at the current commit's timestamp.
		testsToMethods.appendCoverageInfos(host.getCommit().getTimestamp(), testMethods);
		TestwiseCoverageChangeIndex changes = host.index(TestwiseCoverageChangeIndex.class);
		// An existing entry is reused, so tests recorded earlier for this commit stay marked as
		// changed.
		TestChangeEntry entry = changes.getExistingOrEmptyEntry(host.getCommit());
		entry.addChangedTests(testMethods.getKeys());
		changes.setEntry(entry);
	}

	/**
	 * polarion &lt;data.json&gt;: starts the stand-in Polarion with the file's users and projects, stores the file's
	 * account, validates the Polarion connector with the file's settings, sets up the project, runs its triggers and
	 * prints the requirements.
	 */
	static void polarion(String[] args) throws Exception {
		JsonNode input = new ObjectMapper().readTree(read(args[0]));
		PolarionServer server = PolarionServer.start(input.get("server").toString());
		Host host = new Host();
		JsonNode account = input.get("account");
		ExternalCredentialsIndex credentialsIndex = host.getIndexLayer().openGlobalStorageSystem()
				.openIndex(ExternalCredentialsIndex.class, null);
		PairList<String, ExternalCredentials> credentials = new PairList<>();
		// The account id is the name that the connector's Account option refers to.
		credentials.add(account.get("id").asText(), new ExternalCredentials(server.getUri(),
				account.get("username").asText(), account.get("password").asText()));
		credentialsIndex.setValues(credentials);

		PolarionRequirementsManagementToolConnectorDescriptor connector = new PolarionRequirementsManagementToolConnectorDescriptor();
		JsonNode settings = input.get("connector");
		for (ConfigOptionDescriptorBase option : connector.getOptions()) {
			// Account always comes from the account id and ignores any value in the settings.
			// Other options are set only when the settings name them.
			if (option.getName().equals("Account")) {
				option.setValue(account.get("id").asText());
			} else if (settings.has(option.getName())) {
				option.setValue(settings.get(option.getName()).asText());
			}
		}
		try {
			connector.validate(credentialsIndex);
			System.out.println("Connector valid");
		} catch (ConnectorValidationException e) {
			System.out.println("Connector invalid: " + e.getMessage());
			// An invalid connector prints the reason and stops, so no triggers run.
			return;
		}

		ProjectCreationProxy proxy = new ProjectCreationProxy();
		connector.configureProject(proxy);
		// Triggers run in the order the connector created them.
		for (TriggerBuilder trigger : proxy.getTriggers()) {
			host.run(trigger);
		}
		RequirementsIndex requirements = host.index(RequirementsIndex.class);
		for (String id : requirements.getAllKeys()) {
			Requirement requirement = requirements.getValue(id);
			StringBuilder line = new StringBuilder(id + "\t" + requirement.getSubject() + "\tStatus: "
					+ requirement.getStatus());
			// Field names and values are paired by index.
			for (int i = 0; i < requirement.getAdditionalFieldNames().size(); i++) {
				line.append("\t" + requirement.getAdditionalFieldNames().get(i) + ": "
						+ requirement.getAdditionalFieldValues().get(i));
			}
			line.append("\tAssignee: " + requirement.getAssignee() + "\tAuthor: " + requirement.getAuthor()
					+ "\tParent: " + requirement.getParentId() + "\t" + requirement.getUrl() + "\t"
					+ requirement.getDescription());
			System.out.println(line);
		}
	}

	/**
	 * raex &lt;file&gt;... [--change &lt;file&gt;...]: configures RA\u00cbX with the stand-in command under
	 * {@code stubs/raex}, commits the files under {@code src/} and runs the step of the configuration's trigger; with
	 * {@code --change}, commits the changed files under {@code src/} too and runs the step again. Prints the findings
	 * of the last run.
	 */
	static void raex(String[] args) throws Exception {
		RaexConfiguration configuration = new RaexConfiguration();
		// The stub path goes into the first option of the configuration.
		configuration.getOptions().get(0).setValue("stubs/raex");
		// -1 when there is no --change, in which case all arguments are initial files.
		int change = Arrays.asList(args).indexOf("--change");
		Host host = commitUnderSrc(change < 0 ? args : Arrays.copyOf(args, change));
		// Only the first trigger is used, and it runs again for the change.
		TriggerBuilder trigger = host.configureProject(configuration).getTriggers().get(0);
		RaexFindingsSynchronizer step = (RaexFindingsSynchronizer) host.run(trigger);
		if (change >= 0) {
			// Timestamp 2 puts the change after the initial commit at 1. A file with the same name
			// replaces the earlier text under src/.
			host.commit("main", 2, underSrc(Arrays.copyOfRange(args, change + 1, args.length)), List.of());
			step = (RaexFindingsSynchronizer) host.run(trigger);
		}
		// Only the findings of the last run are printed.
		printFindings(step.getFindings("raex"));
	}

	/**
	 * scm-manager &lt;scenario.json&gt;: creates the scenario's Git repository, starts the SCM-Manager stand-in with it
	 * and its pull requests and comments, then sets up the connector, previews branches and files, retrieves the
	 * changes and checks out the last revision, synchronizes the pull requests and annotates the first open one with
	 * the scenario's findings; prints what each job produced and what the server then holds.
	 */
	static void scmManager(String[] args) throws Exception {
		ObjectMapper mapper = new ObjectMapper();
		JsonNode scenario = mapper.readTree(new File(args[0]));
		String repositoryName = scenario.path("repository").asText();
		JsonNode account = scenario.path("account");
		ObjectNode data = mapper.createObjectNode();
		// The users are the account plus "otherUsers". setAll needs an object there, so a missing
		// "otherUsers" makes the cast fail.
		data.putObject("users").put(account.path("username").asText(), account.path("password").asText())
				.setAll((ObjectNode) scenario.path("otherUsers"));
		ObjectNode repository = data.putObject("repositories").putObject(repositoryName);
		repository.put("directory", createGitRepository(scenario.path("commits")).getPath());
		repository.set("pullRequests", scenario.path("pullRequests"));
		// All scenario comments belong to the first pull request.
		repository.putObject("comments").set(scenario.path("pullRequests").path(0).path("id").asText(),
				scenario.path("comments"));
		// The server is stopped when the block ends, also when a job fails.
		try (ScmManagerServer server = ScmManagerServer.start(data)) {
			Host host = new Host();
			SchemaAwareStorageSystem global = host.getIndexLayer().openGlobalStorageSystem();
			ExternalCredentials credentials = new ExternalCredentials(server.getUrl(),
					account.path("username").asText(), account.path("password").asText());
			PairList<String, ExternalCredentials> accounts = new PairList<>();
			accounts.add(account.path("name").asText(), credentials);
			global.openIndex(ExternalCredentialsIndex.class, null).setValues(accounts);
			ServerOptionIndex serverOptions = global.openIndex(ServerOptionIndex.class, null);
			serverOptions.setValues(new PairList<>(Map.of(BaseUrlOption.NAME, scenario.path("baseUrl").asText())));
			ConnectorConfiguration connector = new ConnectorConfiguration(
					ERepositoryConnector.SCM_MANAGER.getReadableName(),
					Map.of(WebHookBasedGitRepositoryConnectorDescriptorBase.ACCOUNT_OPTION,
							account.path("name").asText(),
							WebHookBasedGitRepositoryConnectorDescriptorBase.REPOSITORY_NAME_OPTION, repositoryName));

			System.out.println("== 1. connector setup");
			ScmManagerRepositoryConnectorDescriptor descriptor = new ScmManagerRepositoryConnectorDescriptor();
			// init must come before configureProject, which reads the connector's options.
			descriptor.init(new ConfigurationInitializationContext(global, connector));
			ProjectCreationProxy proxy = new ProjectCreationProxy();
			descriptor.configureProject(proxy);
			System.out.println(descriptor.getName() + " connector, options " + descriptor.getOptions());
			for (TriggerBuilder trigger : proxy.getTriggers()) {
				System.out.println("trigger " + trigger.getStepClass().getSimpleName() + " "
						+ trigger.getBlockParameters().keySet());
			}
			System.out.println(
					"clone URL: " + proxy.getTriggers().get(0).getBlockParameters().get("repository.url").get(0));
			System.out.println("server configuration: " + repository.path("configuration"));

			System.out.println("== 2. branch and file preview");
			System.out.println("branches: " + new ScmManagerBranchRetriever().fetchBranches(false, "admin", credentials,
					connector));
			System.out.println("files: " + new ScmManagerFilesRetriever(serverOptions).fetchFiles(false, "admin",
					credentials, connector, Host.PROJECT_ID));

			System.out.println("== 3. change retrieval and checkout");
			// Triggers are used by position: 0 retrieves changes, 1 updates content, 2 syncs pull
			// requests, 3 annotates.
			Map<String, List<String>> changes = ((RepositoryChangeRetrieverBase) host.run(proxy.getTriggers().get(0)))
					.getChanges();
			// Revisions are shortened to 8 characters, so a shorter revision string would throw.
			changes.forEach((revision, paths) -> System.out.println(revision.substring(0, 8) + " " + paths));
			TriggerBuilder contentUpdater = proxy.getTriggers().get(1);
			// The last entry of the changes is checked out. With no changes, get(-1) throws.
			String lastRevision = List.copyOf(changes.keySet()).get(changes.size() - 1);
			contentUpdater.addBlockParameter("revision.value", lastRevision);
			File checkout = ((RepositoryContentUpdaterBase) host.run(contentUpdater)).getDirectory();
			// The walk is closed with the block, as Files.walk holds open directories.
			try (Stream<Path> files = Files.walk(checkout.toPath())) {
				files.filter(Files::isRegularFile).map(file -> checkout.toPath().relativize(file).toString()).sorted()
						.forEach(file -> System.out.println("checked out " + lastRevision.substring(0, 8) + ": "
								+ file));
			}

			System.out.println("== 4. pull request synchronization");
			host.run(proxy.getTriggers().get(2));
			MergeRequestIndex mergeRequests = host.index(MergeRequestIndex.class);
			for (String id : mergeRequests.getAllKeys()) {
				System.out.println("open: " + mergeRequests.getValue(id));
			}

			System.out.println("== 5. pull request annotation");
			// Annotates the first stored pull request. With none stored, next() throws
			// NoSuchElementException.
			MergeRequest mergeRequest = mergeRequests.getValue(mergeRequests.getAllKeys().iterator().next());
			// The analyzed commit lies on the pull request's source branch, at the scenario's
			// timestamp.
			CommitDescriptor commit = new CommitDescriptor(mergeRequest.sourceBranch,
					scenario.path("analyzedTimestamp").asLong());
			MelnevoCommitLinkProvider linkProvider = new MelnevoCommitLinkProvider(
					BaseUrlOption.getBaseUrl(serverOptions), Host.PROJECT_ID, commit);
			@SuppressWarnings("unchecked")
			CommitVotingTriggerBase<MergeRequestAnnotationInput> annotation =
					(CommitVotingTriggerBase<MergeRequestAnnotationInput>) host.run(proxy.getTriggers().get(3));
			annotation.vote(host.getIndexLayer(),
					new CommitVotingTriggerBase.SchedulingParameters(connector, linkProvider),
					new MergeRequestAnnotationInput(mergeRequest, commit, trackedFindings(scenario.path("addedFindings")),
							trackedFindings(scenario.path("removedFindings"))));
			// The temporary directory path changes on every run, so it is removed before the node
			// is printed.
			repository.remove("directory");
			System.out.println(
					"server holds: " + mapper.writerWithDefaultPrettyPrinter().writeValueAsString(repository));
		}
	}

	/** Creates a Git repository in a temporary folder with the commits (branch, message, files) in order. */
	static File createGitRepository(JsonNode commits) throws Exception {
		File directory = Files.createTempDirectory("scm-manager-repository").toFile();
		try (Git git = Git.init().setDirectory(directory).setInitialBranch("main").call()) {
			for (JsonNode commit : commits) {
				String branch = commit.path("branch").asText();
				// Existence is checked first so only new branches are created. A new branch starts
				// from the current HEAD.
				boolean exists = git.getRepository().findRef("refs/heads/" + branch) != null;
				// On a fresh repository getBranch already returns main, so the first main commit
				// needs no checkout.
				if (!branch.equals(git.getRepository().getBranch())) {
					git.checkout().setName(branch).setCreateBranch(!exists).call();
				}
				for (Map.Entry<String, JsonNode> file : commit.path("files").properties()) {
					Path path = directory.toPath().resolve(file.getKey());
					// Parent directories are created for nested paths.
					Files.createDirectories(path.getParent());
					Files.writeString(path, file.getValue().asText());
				}
				// This stages new and changed files. Nothing is deleted here, so no removals need
				// staging.
				git.add().addFilepattern(".").call();
				git.commit().setMessage(commit.path("message").asText()).setAuthor("Example", "example@acme.test")
						.call();
			}
			// Leaves the repository on main whatever branch the last commit used.
			git.checkout().setName("main").call();
		}
		return directory;
	}

	/** Returns the tracked findings of a JSON array. */
	static List<TrackedFinding> trackedFindings(JsonNode nodes) {
		List<TrackedFinding> findings = new ArrayList<>();
		nodes.forEach(node -> findings.add(trackedFinding(node)));
		return findings;
	}

	/**
	 * clang-tidy|clang-tidy-binding &lt;check,...&gt; &lt;file&gt;...: commits the files under {@code src/}, configures
	 * clang-tidy and selects the checks for the project, then runs the trigger's step (clang-tidy) or the clang
	 * binding step (clang-tidy-binding) and prints its findings, then the parse-log entries.
	 */
	static void clangTidy(boolean binding, String[] args) throws Exception {
		// args[0] holds the comma-separated checks, and the remaining arguments are files.
		Host host = commitUnderSrc(Arrays.copyOfRange(args, 1, args.length));
		TriggerBuilder trigger = host.configureProject(new ClangTidyConfiguration()).getTriggers().get(0);
		// This replaces the checks in the trigger's own parameter map, so both paths below run
		// with them.
		trigger.getBlockParameters().put("check.name", Arrays.asList(args[0].split(",")));
		Object step;
		if (binding) {
			// The binding variant runs ClangTidySynchronizer directly with the trigger's
			// parameters.
			step = host.run(ClangTidySynchronizer.class, trigger.getBlockParameters());
		} else {
			step = host.run(trigger);
		}
		// Both steps are read as findings synchronizers under "clang-tidy".
		printFindings(((FindingsSynchronizerBase) step).getFindings("clang-tidy"));
		ParseLogIndex parseLog = host.index(ParseLogIndex.class);
		parseLog.getValues(new ArrayList<>(parseLog.getAllKeys()))
				.forEach(entries -> entries.forEach(entry -> System.out.println("parse-log\t" + entry)));
	}

	/**
	 * sonarlint &lt;file&gt;...: configures SonarLint, commits the files (under their given paths), runs the trigger
	 * that the configuration created and prints the findings it synchronized into "sonarlint".
	 */
	static void sonarLint(String[] args) throws Exception {
		Host host = new Host();
		// The configuration is set up before the commit, and its first trigger runs after it.
		TriggerBuilder trigger = host.configureProject(new SonarLintConfiguration()).getTriggers().get(0);
		System.out.println("Trigger: " + trigger.getStepClass().getSimpleName() + " with checks "
				+ trigger.getBlockParameters().get("check.name"));
		Map<String, String> files = new LinkedHashMap<>();
		for (String file : args) {
			// Files keep their paths as given, unlike commitUnderSrc.
			files.put(file, read(file));
		}
		host.commit("main", 1, files, List.of());
		printFindings(((SonarLintRunner) host.run(trigger)).getFindings("sonarlint"));
	}

	/**
	 * Returns the import info for the path of a JSON object: a raw report ("report": its parts, "format", optional
	 * "prefix"), test-wise coverage ("testwise": covered file to [first, last] line ranges) or line coverage ("lines":
	 * [first, last] line ranges).
	 */
	static ExternalAnalysisImportInfoBase importInfo(String path, JSONObject info) {
		// Precedence is report, then testwise, then lines. Without either of the first two,
		// "lines" is required.
		if (info.has("report")) {
			return new ExternalAnalysisImportInfoReport(path, info.getString("format"), info.optString("prefix"),
					info.getJSONArray("report").toList().stream().map(String::valueOf).toList());
		}
		if (info.has("testwise")) {
			JSONObject coverage = info.getJSONObject("testwise");
			Map<String, List<int[]>> ranges = new HashMap<>();
			coverage.keySet().forEach(file -> ranges.put(file, ranges(coverage.getJSONArray(file))));
			return new ExternalAnalysisImportInfoMultiFileRangeCoverage(path, ranges);
		}
		LineCoverageInfo coverage = new LineCoverageInfo();
		ranges(info.getJSONArray("lines")).forEach(range -> coverage.addCoveredLines(range[0], range[1]));
		return new ExternalAnalysisImportInfoLineCoverage(path, coverage);
	}

	/** Returns the [first, last] line ranges of a JSON array. */
	static List<int[]> ranges(JSONArray ranges) {
		List<int[]> result = new ArrayList<>();
		for (int i = 0; i < ranges.length(); i++) {
			// Only the first two numbers of each range are read, and a shorter range throws a
			// JSONException.
			result.add(new int[] { ranges.getJSONArray(i).getInt(0), ranges.getJSONArray(i).getInt(1) });
		}
		return result;
	}

	/** Prints each import info, one line each (a findings info one line per finding), after the indent. */
	static void printImportInfos(String indent, ExternalAnalysisImportInfos infos) {
		for (ExternalAnalysisImportInfoBase info : infos.filterByType(ExternalAnalysisImportInfoBase.class)) {
			if (!(info instanceof ExternalAnalysisImportInfoFindings)) {
				System.out.println(indent + info);
				continue;
			}
			for (DetachedFinding finding : ((ExternalAnalysisImportInfoFindings) info).getData()) {
				// Every finding needs a text region location, otherwise the cast throws.
				System.out.println(indent + "finding " + finding.getTypeId() + " line "
						+ ((TextRegionLocation) finding.getLocation()).getRawStartLine() + ": " + finding.getMessage());
			}
		}
	}

	/**
	 * external-upload &lt;scenario.json&gt;: commits the "files", puts the "upload" (path to import info) into the
	 * "session", corrects the upload's paths, integrates its raw reports and turns its test-wise coverage into line
	 * coverage, as the upload path does; prints the corrected paths (original, corrected) and the session's import
	 * infos per path.
	 */
	static void externalUpload(String scenarioPath) throws Exception {
		JSONObject scenario = new JSONObject(read(scenarioPath));
		Host host = new Host();
		Map<String, String> files = files(scenario.getJSONObject("files"));
		host.commit("main", 1, files, List.of());
		ExternalAnalysisSessionInfo session = new ExternalAnalysisSessionInfo(scenario.getString("session"));
		ExternalAnalysisImportSessionIndex sessionIndex = host.index(ExternalAnalysisImportSessionIndex.class);
		ExternalAnalysisImportInfos upload = new ExternalAnalysisImportInfos();
		JSONObject uploadJson = scenario.getJSONObject("upload");
		uploadJson.keySet().forEach(path -> upload.addInfo(importInfo(path, uploadJson.getJSONObject(path))));
		// The upload is in the session before the path corrector and integrators run on it.
		sessionIndex.insertAndMergeImportInfos(session, List.of(upload));

		// The corrector's log messages go to the log4j logger at error level.
		ILogger logger = LogManager.getLogger(PathCorrector.class)::error;
		PathCorrector pathCorrector = new PathCorrector(host.index(PathLookupIndex.class), logger,
				new ArrayList<>(files.keySet()));
		// This set grows later with the paths written by the coverage integrator.
		Set<ImportInfoPath> paths = pathCorrector.correctPaths(upload.getContainedPaths());
		List<ExternalAnalysisImportInfos> parsedInfos = new ReportIntegrator(sessionIndex,
				host.index(PathLookupIndex.class), host.index(TypeIndex.class),
				host.index(ExternalFindingsGroupDescriptionIndex.class), host.index(TokenElementIndex.class),
				host.index(BinaryElementIndex.class), pathCorrector).processReports(paths, session);
		TestWiseToLineCoverageIntegrator coverageIntegrator = new TestWiseToLineCoverageIntegrator(sessionIndex,
				pathCorrector);
		// Coverage is converted for the parsed reports and for the raw upload alike.
		List<ExternalAnalysisImportInfos> allInfos = new ArrayList<>(parsedInfos);
		allInfos.add(upload);
		coverageIntegrator.convertTestWiseCoverageToLineCoverage(allInfos);
		paths.addAll(coverageIntegrator.persistState(session));

		Set<String> sessionPaths = new TreeSet<>(upload.getContainedPaths());
		// Sorted by original path, then by corrected path.
		for (ImportInfoPath path : CollectionUtils.sort(paths, Comparator.comparing(ImportInfoPath::getOriginalPath)
				.thenComparing(ImportInfoPath::getCorrectedPath))) {
			System.out.println("path " + path.getOriginalPath() + " -> " + path.getCorrectedPath());
			sessionPaths.add(path.getOriginalPath());
		}
		// the line coverage from test-wise coverage is stored under the covered files as given
		uploadJson.keySet().forEach(path -> sessionPaths
				.addAll(uploadJson.getJSONObject(path).optJSONObject("testwise", new JSONObject()).keySet()));
		// Read only after every write above.
		Map<String, ExternalAnalysisImportInfos> sessionInfos = sessionIndex.getImportInfos(session,
				new ArrayList<>(sessionPaths));
		for (String path : sessionPaths) {
			// Paths with nothing stored in the session are skipped.
			if (sessionInfos.containsKey(path)) {
				System.out.println("session " + path);
				printImportInfos("  ", sessionInfos.get(path));
			}
		}
	}

	/**
	 * external-results &lt;scenario.json&gt;: stores the "results" (partition to path to import info) in the external
	 * analysis results index, removes the paths of "remove" (partition to paths), then prints per partition the paths
	 * stored and the results of the paths of "read" (partition to paths; "none" where nothing is stored).
	 */
	static void externalResults(String scenarioPath) throws Exception {
		JSONObject scenario = new JSONObject(read(scenarioPath));
		ExternalAnalysisResultIndex index = new Host().index(ExternalAnalysisResultIndex.class);
		JSONObject results = scenario.getJSONObject("results");
		for (String partition : results.keySet()) {
			PairList<String, ExternalAnalysisResults> pathResults = new PairList<>();
			JSONObject partitionResults = results.getJSONObject(partition);
			for (String path : partitionResults.keySet()) {
				ExternalAnalysisImportInfos infos = new ExternalAnalysisImportInfos();
				infos.addInfo(importInfo(path, partitionResults.getJSONObject(path)));
				pathResults.add(path, new ExternalAnalysisResults(infos));
			}
			index.setAnalysisResults(partition, pathResults);
		}
		// "remove" and "read" are both required, because getJSONObject throws when they are
		// missing.
		JSONObject remove = scenario.getJSONObject("remove");
		for (String partition : remove.keySet()) {
			index.removeElementResults(partition,
					remove.getJSONArray(partition).toList().stream().map(String::valueOf).toList());
		}
		JSONObject readPaths = scenario.getJSONObject("read");
		// Only partitions from "results" are printed, and they are sorted.
		for (String partition : new TreeSet<>(results.keySet())) {
			System.out.println("partition " + partition + ": " + index.getAllElementPaths(partition));
			List<String> paths = readPaths.optJSONArray(partition, new JSONArray()).toList().stream()
					.map(String::valueOf).toList();
			// Results line up with the paths by position; null means nothing is stored.
			List<ExternalAnalysisResults> pathResults = index.getAnalysisResults(partition, paths);
			for (int i = 0; i < paths.size(); i++) {
				System.out.println("  " + paths.get(i) + (pathResults.get(i) == null ? ": none" : ""));
				if (pathResults.get(i) != null) {
					printImportInfos("    ", pathResults.get(i).getImportInfos());
				}
			}
		}
	}

	/** tools: creates the tool contributor and prints each registered tool with the configuration it creates. */
	static void tools() throws Exception {
		new Host().createConfigurations(new AnalysisToolsContributor()).forEach((tool, configuration) -> System.out
				.println(tool + "\t" + configuration.getClass().getSimpleName() + "\t"
						+ ((ToolConfigurationBase) configuration).getName()));
	}

	/** architecture [language,...]: prints what the architecture configuration creates for the languages. */
	static void architecture(String[] args) throws Exception {
		Set<ELanguage> languages = EnumSet.noneOf(ELanguage.class);
		// Languages may be spread over several arguments or comma-separated within one. Each must
		// be an exact ELanguage name, and no arguments give an empty set.
		Arrays.stream(args).flatMap(arg -> Arrays.stream(arg.split(","))).map(ELanguage::valueOf)
				.forEach(languages::add);
		Host host = new Host();
		ArchitectureAnalysisConfiguration configuration = new ArchitectureAnalysisConfiguration();
		ProjectCreationProxy proxy = host.configureProject(configuration, languages);
		System.out.println("Indexes: " + CollectionUtils.map(proxy.getProjectIndexes(), Class::getSimpleName)
				+ ", named " + proxy.getNamedProjectIndexes().keySet());
		proxy.getTriggers().forEach(trigger -> System.out.println("Trigger: " + trigger.getStepClass().getSimpleName()
				+ " " + trigger.getConcurrency() + " " + trigger.getBlockParameters() + " "
				+ trigger.getSchedulingParameters()));
		proxy.getPostRevisionAnalysisTriggers().forEach((state, triggers) -> System.out
				.println("Post-revision trigger in " + state + ": " + triggers.get(0).getSimpleName()));
		proxy.getFindingsSchema().forEach((category, entries) -> System.out
				.println("Findings schema: " + category + " " + entries.keySet()));
		// Registered with the same configuration and languages as configured above.
		ConfigurationTemplate template = host.registerQualityIndicators(configuration, languages);
		System.out.println("Registered configurations: " + template.getConfigurations().size());
		for (AnalysisGroupDescriptor group : template.getAnalysisGroups()) {
			System.out.println("Group: " + group.getName() + " "
					+ CollectionUtils.map(group.getFindings(), FindingDescriptor::getName) + " "
					+ CollectionUtils.map(group.getOptions(), ConfigOptionDescriptorBase::getName));
		}
		template.getQualityIndicatorTemplates()
				.forEach(indicator -> System.out.println("Quality indicator: " + indicator.getName()));
	}
}
