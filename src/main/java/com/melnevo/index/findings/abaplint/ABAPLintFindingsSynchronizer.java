package com.melnevo.index.findings.abaplint;

import com.melnevo.index.findings.AnalysisToolExecutionUtils;
import com.melnevo.index.findings.LintFindingsSynchronizerBase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.conqat.engine.abap.AbapUtils;
import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.index.core.annotations.StepParameter;
import org.conqat.engine.index.shared.BasicTokenElementInfo;
import org.conqat.engine.index.shared.IndexFinding;
import org.conqat.engine.index.shared.TokenElementInfo;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.engine.resource.util.UniformPathUtils;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.collections.ListMap;
import org.conqat.lib.commons.filesystem.CanonicalFile;
import org.conqat.lib.commons.filesystem.FileSystemUtils;
import org.conqat.lib.commons.io.ProcessUtils;
import org.conqat.lib.commons.resources.Resource;
import org.conqat.lib.commons.string.StringUtils;

/**
 * This step executes the ABAPLint analysis for ABAP code.
 */
public class ABAPLintFindingsSynchronizer extends LintFindingsSynchronizerBase {

	/** Identifier for findings from this synchronizer */
	private static final String FINDING_PARTITION = "abaplint-internal";

	/** Set of supported file extensions for this synchronizer */
	private static final Set<String> SUPPORTED_FILE_EXTENSIONS = CollectionUtils
			.asHashSet("abap");

	/** Parameter name for the lint configuration */
	public static final String CONFIG_FILE_PARAMETER = "config-file";

	/** Parameter name for the path to the executable */
	public static final String ABAPLINT_EXECUTABLE_PATH_PARAMETER = "abaplint-executable-path";

	/** Name of the executable to execute for this synchronizer */
	public static final String ABAPLINT_EXECUTABLE = "abaplint";

	/** Path to the lint configuration file */
	@StepParameter(value = CONFIG_FILE_PARAMETER, optional = true)
	private String configFile = null;

	/** Path where the executable is located */
	@StepParameter(value = ABAPLINT_EXECUTABLE_PATH_PARAMETER, optional = true)
	private String abaplintExecutablePath = null;

	/** Logger for the synchronizer */
	private static final Logger LOGGER = LogManager.getLogger();

	/** Constructor */
	public ABAPLintFindingsSynchronizer() {
		super(FINDING_PARTITION, SUPPORTED_FILE_EXTENSIONS);
	}

	/** {@inheritDoc} */
	@Override
	public void execute() throws StorageException {
		// This is wider than the supported extensions, so xml and json files in the index are also
		// given to abaplint.
		Set<String> fileExtensionsForAbaplint = CollectionUtils
				.asHashSet("abap", "xml", "json");
		List<String> keysToAnalyze = CollectionUtils
				.filter(contentIndex.getAllKeys(),
						uniformPath -> fileExtensionsForAbaplint
								.contains(UniformPathUtils.getExtension(uniformPath)));

		try {
			// perform ABAPLint analysis
			ListMap<String, IndexFinding> findings = new ListMap<>();
			// With nothing to analyze, an empty map is still passed to synchronization.
			if (!keysToAnalyze.isEmpty()) {
				List<TokenElementInfo> values = getContentIndexCache()
						.getValues(keysToAnalyze);

				Optional<String> report = executeLint(values);

				if (report.isPresent()) {
					findings = parseReport(report.get());
				}

			}
			// synchronize to findings index
			synchronizeFindings(findings, FINDING_PARTITION);

		} catch (ConQATException e) {
			// Failures are logged and swallowed. No synchronization happens in that case.
			LOGGER.error(e.toString(), e);
		}
	}

	@Override
	protected Optional<String> executeLint(List<TokenElementInfo> tokenElements)
			throws ConQATException {

		// The finally block deletes this directory on every exit, including the early empty
		// return.
		CanonicalFile tempDirectory = getTempFile("abaplintexecutor", "");
		try {

			FileSystemUtils.mkdir(tempDirectory);

			// ABAPLint depends on the folder structure so we recreate the
			// ABAPGit structure in a temp directory
			List<String> relativeFilePaths = createTemporaryFiles(
					tempDirectory, tokenElements);

			// if tokenElements are empty return immediately
			if (relativeFilePaths.isEmpty()) {
				// Nothing was written, so abaplint is not run.
				return Optional.empty();
			}

			// The configuration must be in the directory before abaplint runs there.
			loadConfigToTemp(tempDirectory);

			// call ABAPLint analysis
			String result = execute(tempDirectory);

			// changes the uniform path from the abapgit format into the
			// transports format
			result = postProcessFindingResults(result, tempDirectory,
					tokenElements, relativeFilePaths);

			return Optional.of(result);

		} catch (IOException e) {
			throw new ConQATException(e.getMessage(), e);
		} finally {
			FileSystemUtils.deleteRecursively(tempDirectory);
		}
	}

	/** Runs abaplint in the given directory and returns the JSON report. */
	private String execute(File tempDirectory) throws IOException {
		ProcessBuilder builder = new ProcessBuilder();
		builder.directory(tempDirectory);
		builder.command(getCommand());

		// The report is read from a fixed file name that must match the --outfile argument in
		// getCommand.
		ProcessUtils.execute(builder);

		return readFile(tempDirectory.getCanonicalPath()
				+ System.getProperty("file.separator")
				+ "abaplint_findings.json", StandardCharsets.UTF_8);

	}

	/**
	 * ABAPLint report contains uniform paths with abapgit format and the line
	 * numbers. Replace abapgit path with uniform path transports format.
	 */
	private static String postProcessFindingResults(String result,
			CanonicalFile rootDirectory,
			List<TokenElementInfo> tokenElementInfos, List<String> relativeFilePaths) throws ConQATException {
		Map<String, String> replacements = new HashMap<>();

		// Paths are mapped back to exporter format only when at least one input path uses that
		// format.
		boolean tokensUseExporterFormat = tokenElementInfos.stream()
				.map(BasicTokenElementInfo::getUniformPath)
				.anyMatch(AbapUtils::isExporterPathFormat);

		if (tokensUseExporterFormat) {
			for (String filePath : relativeFilePaths) {
				/*
				 * ABAPLint uses the current operating system file path
				 * separator, so the uniform path keys in the mapping need to
				 * match
				 */
				String normalizedPath = UniformPathUtils.normalizeAllSeparators(filePath);
				// Each key is the abapGit-style relative path as it appears in the report. Its
				// value is the exporter-format path.
				replacements.put(normalizedPath, AbapUtils.convertAbapGitPathToExporterPath(normalizedPath));
			}
		}

		/*
		 * We pass a temporary file path to ABAPLint, this in turn produces
		 * uniform paths that include that prefix. So we first retrieve the
		 * canonical path of the temp file (which on mac systems is different to
		 * the natural temp path /var/folders/... and then replace the prefix
		 * with an empty string
		 */
		replacements.put(UniformPathUtils.normalizeAllSeparators(rootDirectory.getCanonicalPath()) + '/', "");
		// replace all escaped quotes with `
		replacements.put("\\\"", "`");

		// The root prefix is removed from report paths. For example, "/tmp/d/" followed by
		// "src/z.abap" becomes "src/z.abap".
		return StringUtils.replaceFromMap(result, replacements);

	}

	/** Reading the abaplint json report file */
	private static String readFile(String path, Charset encoding)
			throws IOException {
		byte[] encoded = Files.readAllBytes(Paths.get(path));
		return new String(encoded, encoding);
	}

	/** {@inheritDoc} */
	@Override
	protected ListMap<String, IndexFinding> parseReport(String reportContent)
			throws ConQATException {
		ABAPLintReportReader reportReader = new ABAPLintReportReader(
				pathLookupIndex);
		return reportReader.parseReport(reportContent, contentIndex);
	}

	/** Executing abaplint with arguments for getting a JSON output. */
	private List<String> getCommand() throws IOException {
		List<String> command = new ArrayList<>();

		command.add(AnalysisToolExecutionUtils.getExecutablePath(
				abaplintExecutablePath, ABAPLINT_EXECUTABLE, true));

		command.add("--outformat");
		command.add("json");
		command.add("--outfile");
		command.add("abaplint_findings.json");

		return command;
	}

	/**
	 * Creates temporary files in the temp directory in a structure following
	 * the ABAPGit structure. This is required as ABAPLint depends on file path
	 * to determine the type of file (e.g. if a file is a package)
	 */
	private static List<String> createTemporaryFiles(CanonicalFile tempDirectory,
															List<TokenElementInfo> tokenElementInfos)
			throws ConQATException, IOException {
		Path tempDirectoryPath = tempDirectory.toPath();

		List<String> relativeFilePaths = new ArrayList<>();

		for (TokenElementInfo tokenElementInfo : tokenElementInfos) {
			// Files are laid out in abapGit form because abaplint infers the object type from the
			// path.
			String uniformPath = AbapUtils.convertExporterPathToAbapGitPath(tokenElementInfo.getUniformPath());
			File file = new File(tempDirectory, uniformPath);
			FileSystemUtils.mkdirs(file.getParentFile());
			// recreate file
			FileSystemUtils.writeFileUTF8(file, tokenElementInfo.getText());

			// The relative path uses the platform separator. It is normalized before being used as
			// a replacement key.
			String relativePath = tempDirectoryPath.relativize(file.toPath())
					.toString();
			relativeFilePaths.add(relativePath);
		}

		return relativeFilePaths;
	}

	/** Load the lint configuration into the analysis execution directory */
	private void loadConfigToTemp(CanonicalFile tempDirectory)
			throws IOException {
		// An explicit config file takes precedence, then "abaplint.json" from the index, then the
		// bundled template.
		if (configFile != null) {
			// if path to config file is set use this one
			File configFileJson = new File(tempDirectory, "abaplint.json");
			// The copy is always named abaplint.json in the run directory, whatever the source
			// file is called.
			FileSystemUtils.copyFile(new File(configFile), configFileJson);
		} else {
			// load config using the content index cache
			try {
				TokenElementInfo abaplintConfig = getContentIndexCache()
						.getValue("abaplint.json");
				// A missing index entry falls back to the template resource shipped next to this
				// class.
				if (abaplintConfig == null) {
					// if config file not in index use provided template
					Resource abaplintConfigFile = Resource
							.of(ABAPLintFindingsSynchronizer.class,
									"abaplint.json");
					abaplintConfigFile
							.copyTo(new File(tempDirectory, "abaplint.json"));
				} else {
					// else write file from index to analysis execution location
					File file = new File(tempDirectory,
							abaplintConfig.getUniformPath());
					FileSystemUtils.mkdirs(file.getParentFile());
					FileSystemUtils.writeFileUTF8(file,
							abaplintConfig.getText());
				}

			} catch (NullPointerException e) {
                // ignored, no config is written
			} catch (StorageException e) {
				throw new IOException(e.getMessage(), e);
			}

		}
	}

}
