package com.melnevo.example;

import java.io.File;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.conqat.engine.commons.findings.location.TextRegionLocation;
import org.conqat.engine.index.configuration.model.AnalysisGroupDescriptor;
import org.conqat.engine.index.configuration.model.FindingDescriptor;
import org.conqat.engine.index.configuration.model.QualityIndicatorTemplate;
import org.conqat.engine.index.configuration.project.ProjectCreationProxy;
import org.conqat.engine.index.core.PathLookupIndex;
import org.conqat.engine.index.resource.coverage.LineCoverageIndex;
import org.conqat.engine.index.resource.coverage.ProbeCoverageIndex;
import org.conqat.engine.index.resource.metrics.MetricsIndex;
import org.conqat.engine.index.shared.IndexFinding;
import org.conqat.engine.sourcecode.coverage.LineCoverageInfo;
import org.conqat.engine.sourcecode.coverage.ProbeCoverageInfo;
import org.conqat.lib.commons.collections.ListMap;
import org.conqat.lib.commons.collections.PairList;
import org.conqat.lib.commons.resources.Resource;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.json.JSONArray;
import org.json.JSONObject;

import com.melnevo.index.configuration.ToolConfigurationBase;
import com.melnevo.index.configuration.tools.FindbugsConfiguration;
import com.melnevo.index.configuration.tools.ModelAdvisorConfiguration;
import com.melnevo.index.configuration.tools.RuleEnablementReader;
import com.melnevo.index.configuration.tools.RuleEnablementReader.RuleEnablementItem;
import com.melnevo.index.findings.StyleCopReportAnalyzer;
import com.melnevo.index.findings.abaplint.ABAPLintFindingsSynchronizer;
import com.melnevo.index.option.ProjectOptionIndex;
import com.melnevo.index.repository.git.CommitGraphNode;
import com.melnevo.index.repository.git.GitMainRepository;
import com.melnevo.index.repository.git.labeling.PathBuildingBranchLabeler;
import com.melnevo.index.reviews.CodeReviewBaselineOption;
import com.melnevo.index.reviews.EReviewStatus;
import com.melnevo.index.reviews.ElementReviewStatus;
import com.melnevo.index.reviews.ElementReviewStatusIndex;
import com.melnevo.index.reviews.ReviewRatingSynchronizer;
import com.melnevo.index.testcoverage.McDcCoverageMetricSynchronizer;

/** Command line with one subcommand per job: does the host's part for the job and prints the result. */
public class Example {

	/** Runs the job named by the first argument. */
	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("Usage: Example <job> <input>...; jobs: stylecop, abaplint, mcdc, review-ratings, "
					+ "branch-labels, tool-config, tool-tsv");
			System.exit(2);
		}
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
		default:
			System.err.println("Unknown job: " + args[0]);
			System.exit(2);
		}
	}

	/** Reads a file as UTF-8. */
	static String read(String path) throws Exception {
		return Files.readString(Path.of(path), StandardCharsets.UTF_8);
	}

	/** Prints the findings, one line each: path, line, type id, message. */
	static void printFindings(ListMap<String, IndexFinding> findings) {
		for (String path : findings.getKeys()) {
			for (IndexFinding finding : findings.getCollection(path)) {
				String line = "-";
				if (finding.getLocation() instanceof TextRegionLocation) {
					line = String.valueOf(((TextRegionLocation) finding.getLocation()).getRawStartLine());
				}
				System.out.println(path + "\t" + line + "\t" + finding.getTypeId() + "\t" + finding.getMessage());
			}
		}
	}

	/**
	 * stylecop &lt;report.xml&gt; &lt;prefix&gt; &lt;project path&gt;...: commits the project paths, imports the
	 * StyleCop report and prints its findings.
	 */
	static void styleCop(String[] args) throws Exception {
		Host host = new Host();
		Map<String, String> files = new LinkedHashMap<>();
		for (String path : Arrays.copyOfRange(args, 2, args.length)) {
			files.put(path, "");
		}
		host.commit("main", 1, files, List.of());
		StyleCopReportAnalyzer analyzer = new StyleCopReportAnalyzer(host.index(PathLookupIndex.class));
		printFindings(analyzer.loadReport(read(args[0]), args[1]));
	}

	/**
	 * abaplint &lt;file&gt;...: commits the files under {@code src/} (the abapGit layout), runs the ABAPLint step and
	 * prints its findings.
	 */
	static void abaplint(String[] args) throws Exception {
		Host host = new Host();
		Map<String, String> files = new LinkedHashMap<>();
		for (String file : args) {
			files.put("src/" + Path.of(file).getFileName(), read(file));
		}
		host.commit("main", 1, files, List.of());
		printFindings(host.run(ABAPLintFindingsSynchronizer.class, Map.of()).getFindings("abaplint-internal"));
	}

	/** Returns the files (path to text) of the JSON object. */
	static Map<String, String> files(JSONObject files) {
		Map<String, String> result = new TreeMap<>();
		files.keySet().forEach(path -> result.put(path, files.getString(path)));
		return result;
	}

	/** Prints the values of the metrics partitions, one line each: path, partition, value. */
	static void printMetrics(Host host, String... partitions) throws Exception {
		Map<String, StringBuilder> lines = new TreeMap<>();
		for (String partition : partitions) {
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
			PairList<String, LineCoverageInfo> lineCoverage = new PairList<>();
			PairList<String, ProbeCoverageInfo> probeCoverage = new PairList<>();
			for (String path : coverage.keySet()) {
				JSONObject counts = coverage.getJSONObject(path);
				lineCoverage.add(path, new LineCoverageInfo());
				probeCoverage.add(path, new ProbeCoverageInfo(counts.getInt("coverable"), counts.getInt("covered")));
			}
			host.index(LineCoverageIndex.class).setCoverage(partition, lineCoverage);
			host.index(ProbeCoverageIndex.class).setCoverage(partition, probeCoverage);
		}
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
		if (scenario.has("baseline")) {
			PairList<String, Serializable> options = new PairList<>();
			options.add("review.baseline", new CodeReviewBaselineOption(scenario.getString("baseline")));
			host.index(ProjectOptionIndex.class).setValues(options);
		}
		JSONArray commits = scenario.getJSONArray("commits");
		for (int i = 0; i < commits.length(); i++) {
			JSONObject commit = commits.getJSONObject(i);
			List<String> deleted = commit.optJSONArray("deleted", new JSONArray()).toList().stream()
					.map(String::valueOf).toList();
			host.commit("main", Instant.parse(commit.getString("date")).toEpochMilli(),
					files(commit.optJSONObject("files", new JSONObject())), deleted);
			JSONObject reviews = commit.optJSONObject("reviews", new JSONObject());
			PairList<String, ElementReviewStatus> statuses = new PairList<>();
			for (String path : reviews.keySet()) {
				JSONObject review = reviews.getJSONObject(path);
				statuses.add(path, new ElementReviewStatus(EReviewStatus.valueOf(review.getString("status")),
						Instant.parse(review.getString("date")).toEpochMilli()));
			}
			host.index(ElementReviewStatusIndex.class).setValues(statuses);
			host.run(ReviewRatingSynchronizer.class, Map.of(ReviewRatingSynchronizer.IN_FILE_RATING_PARAMETER,
					List.of(String.valueOf(scenario.optBoolean("inFileRating")))));
		}
		printMetrics(host, ReviewRatingSynchronizer.METRIC_INDEX_PARTITION);
	}

	/**
	 * branch-labels &lt;git repository dir&gt; &lt;default branch&gt;: builds the commit graph of the repository, labels
	 * every commit with its most likely branch, then prints the branches with their head commits (the default branch
	 * first) and each commit with its branch and subject, parents before children.
	 */
	static void branchLabels(String[] args) throws Exception {
		try (Repository repository = new FileRepositoryBuilder().findGitDir(new File(args[0])).setMustExist(true)
				.build()) {
			GitMainRepository gitRepository = new GitMainRepository(repository);
			Map<String, CommitGraphNode> nodes = new Host().commitGraph(gitRepository);
			PathBuildingBranchLabeler labeler = new PathBuildingBranchLabeler(new HashMap<>(), new HashMap<>(), nodes,
					args[1], branch -> true, gitRepository);
			labeler.setBranchLabelsForCommits();
			PairList<String, String> branches = labeler.extractBranchesWithHeadCommit();
			for (int i = 0; i < branches.size(); i++) {
				System.out.println("branch\t" + branches.getFirst(i) + "\t" + branches.getSecond(i));
			}
			for (CommitGraphNode node : nodes.values()) {
				System.out.println(node.getName() + "\t" + node.getBranchName() + "\t"
						+ node.getMessage().lines().findFirst().orElse(""));
			}
		}
	}

	/**
	 * tool-config &lt;findbugs|model-advisor&gt;: creates the tool configuration, registers its quality indicators
	 * and configures a project with it; prints the quality indicators with their groups and findings (enablement,
	 * name), then the findings schema entries and triggers created.
	 */
	static void toolConfig(String[] args) throws Exception {
		ToolConfigurationBase configuration;
		if (args[0].equals("findbugs")) {
			configuration = new FindbugsConfiguration();
		} else {
			configuration = new ModelAdvisorConfiguration();
		}
		Host host = new Host();
		System.out.println("Configuration: " + configuration.getName());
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
		proxy.getFindingsSchema().forEach((category, entries) -> System.out
				.println("Findings schema: " + entries.size() + " entries in category " + category));
		System.out.println("Triggers: " + proxy.getTriggers().size());
	}

	/** tool-tsv &lt;file.tsv&gt;: reads the rules of a tool TSV file and prints them, one per line. */
	static void toolTsv(String[] args) throws Exception {
		Map<String, RuleEnablementItem> rules = RuleEnablementReader
				.readCheckEnablement(new Resource(Path.of(args[0]).toUri().toURL()), true);
		rules.values().stream().sorted((a, b) -> a.checkId.compareTo(b.checkId))
				.forEach(rule -> System.out.println(rule.checkId + "\t" + rule.readableCheckName + "\t"
						+ rule.category + "\t" + rule.group + "\t" + rule.defaultEnablement));
	}
}
