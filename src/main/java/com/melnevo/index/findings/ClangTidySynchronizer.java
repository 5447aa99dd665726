/*
 * Runs clang-tidy over each added or changed file in the content delta and stores the reported
 * problems as findings in the clang-tidy partition. Configured checks are grouped by language into
 * comma-joined selectors. Global macro definitions and system include directories from the meta
 * index become compiler arguments shared by all runs. Each file is sent together with its
 * transitively resolved headers, all under a virtual path prefix. Errors located in the file
 * itself become line findings, while compile errors reported for other files are attached to the
 * whole file.
 */
package com.melnevo.index.findings;

import com.melnevo.index.configuration.tools.ClangTidyConfiguration;

import eu.cqse.check.framework.preprocessor.c.CPreprocessor;
import eu.cqse.check.framework.scanner.ELanguage;
import eu.cqse.check.framework.scanner.ETokenType;
import eu.cqse.check.framework.scanner.IToken;
import eu.cqse.clang.ClangBinding;
import eu.cqse.clang.ClangTidyError;
import eu.cqse.clang.ClangTidyFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.conqat.engine.commons.findings.location.ElementLocation;
import org.conqat.engine.commons.findings.location.TextRegionLocation;
import org.conqat.engine.core.core.AConQATAttribute;
import org.conqat.engine.core.core.AConQATFieldParameter;
import org.conqat.engine.core.core.AConQATParameter;
import org.conqat.engine.core.core.AConQATProcessor;
import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.index.configuration.CppSystemIncludeDirectories;
import org.conqat.engine.index.findings.FindingsSynchronizerBase;
import org.conqat.engine.index.resource.FileIncludeLookup;
import org.conqat.engine.index.resource.TokenElementIndexCache;
import org.conqat.engine.index.shared.IndexFinding;
import org.conqat.engine.index.shared.TokenElementInfo;
import org.conqat.engine.index.shared.element_details.DefinitionsDetail;
import org.conqat.engine.persistence.index.MetaIndex;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.ListMap;
import org.conqat.lib.commons.string.LineOffsetConverter;
import org.conqat.lib.commons.string.StringUtils;
import org.conqat.lib.commons.uniformpath.UniformPathCompatibilityUtil;

/** Creates clang-tidy findings */
@AConQATProcessor
public class ClangTidySynchronizer extends FindingsSynchronizerBase {

	/** Prefix that is added to clang-tidy file paths */
	private static final String VIRTUAL_PATH_PREFIX = "/virtual/";

	/** Partition id used for {@link IndexFinding IndexFindings} */
	private static final String FINDING_PARTITION = "clang-tidy";

	/** The checks that should be executed */
	private final List<String> selectedChecks = new ArrayList<>();

	/** Check options for clang-tidy. */
	private final Map<String, String> checkOptions = new HashMap<>();

	/** Cache for the token elements used during synchronization. */
	private TokenElementIndexCache contentCache;

	/** Used to heuristically resolve include paths to absolute paths */
	private FileIncludeLookup includeLookup;

	/** Meta index used to retrieve global system include / defines information */
	@AConQATFieldParameter(parameter = "_meta", attribute = "r-index")
	public MetaIndex metaIndex;

	/** Add a clang single check to be run */
	@AConQATParameter(name = "check")
	public void addCheckOption(@AConQATAttribute(name = "name") String name) {
		// Order is kept and duplicates are not removed; buildCheckSelectors reads this list when
		// process starts.
		this.selectedChecks.add(name);
	}

	/**
	 * Add a clang single check option to be set on the given set of clang-tidy
	 * checks (select with {@code <check name...} parameter).
	 */
	@AConQATParameter(name = "check-option")
	public void addCheckOption(@AConQATAttribute(name = "key") String key,
			@AConQATAttribute(name = "value") String value) {
		// A repeated key overwrites the earlier value; the whole map goes to every clang-tidy run,
		// whatever the file's language.
		this.checkOptions.put(key, value);
	}

	/** {@inheritDoc} */
	@Override
	public Void process() throws ConQATException {

		// Languages without any selected check get no entry, which is how files in those languages
		// are skipped in the loop below.
		Map<ELanguage, String> checkSelectorByLanguage = buildCheckSelectors();

		List<String> compilerArguments = determineGlobalCompilerArguments();

		// The lookup is built from all keys of the content index, not only the changed ones, so
		// headers outside the delta can still be resolved.
		includeLookup = new FileIncludeLookup(contentIndex.getAllKeys());
		contentCache = new TokenElementIndexCache(contentIndex,
				UniformPathCompatibilityUtil.convertCollection(contentDelta.getAddedOrChangedKeysAsStrings()));

		ListMap<String, IndexFinding> findings = new ListMap<>();

		for (String changedPath : contentDelta.getAddedOrChangedKeysAsStrings()) {
			TokenElementInfo element = contentCache
					.getTokenElementInfo(UniformPathCompatibilityUtil.convert(changedPath));

			// For example, if only C++ checks were configured, a file in another language gets
			// null here and produces no findings.
			String checkSelector = checkSelectorByLanguage.get(element.getLanguage());
			if (StringUtils.isEmpty(checkSelector)) {
				continue;
			}

			List<ClangTidyFile> files = new ArrayList<>();
			// The main file is listed first. A path such as src/a.cpp becomes /virtual/src/a.cpp,
			// and convertClangTidyErrorsToFindings compares error paths against exactly this
			// string.
			files.add(new ClangTidyFile(VIRTUAL_PATH_PREFIX + element.getUniformPath(), element.getText()));
			// Each source file starts with an empty seen-set, so a header shared by two sources is
			// sent with each of them.
			addHeaderFiles(element, files, new HashSet<>());

			List<ClangTidyError> errors = ClangBinding.runClangTidy(files, checkSelector, compilerArguments,
					checkOptions, true);
			convertClangTidyErrorsToFindings(element, errors, findings);
		}

		synchronizeFindings(findings, FINDING_PARTITION);
		return null;
	}

	/** Determine the global compiler arguments from the meta index information */
	private List<String> determineGlobalCompilerArguments() throws StorageException {
		List<String> compilerArguments = new ArrayList<>();
		// Null when the meta index holds no definitions, in which case no -D arguments are added.
		DefinitionsDetail globalMacroDefinitions = metaIndex.getValue(DefinitionsDetail.class);
		if (globalMacroDefinitions != null) {
			globalMacroDefinitions.getDefinitions().forEach((key, value) -> {
				if ("__cplusplus".equals(key)) {
					// ignore the __cplusplus definition
					return;
				}
				// For example, key FOO with value 1 gives the argument -DFOO=1.
				compilerArguments.add("-D" + key + "=" + value);
			});
		}

		CppSystemIncludeDirectories systemIncludeDirectories = metaIndex
				.getValue(CppSystemIncludeDirectories.class);
		if (systemIncludeDirectories != null) {
			for (String directory : systemIncludeDirectories.getDirectories()) {
				// For example, directory /usr/include gives the argument -I/usr/include.
				compilerArguments.add("-I" + directory);
			}
		}
		return compilerArguments;
	}

	/** Appends all header File of a given {@link TokenElementInfo} into the provided List */
	private void addHeaderFiles(TokenElementInfo element, List<ClangTidyFile> files, Set<String> seenIncludes)
			throws StorageException {
		for (IToken token : element.getTokens()) {
			if (token.getType() != ETokenType.PREPROCESSOR_INCLUDE) {
				continue;
			}
			// Only include tokens whose text matches the preprocessor's include pattern are
			// followed, and group 1 of the match is taken as the included name.
			Matcher matcher = CPreprocessor.INCLUDE_PATTERN.matcher(token.getText());
			if (!matcher.find()) {
				continue;
			}
			String includedName = matcher.group(1);
			// The set is keyed by the name as written, not the resolved path, and is shared across
			// the whole recursion. This stops endless recursion on cyclic includes, and it adds
			// each name at most once per source file.
			if (!seenIncludes.add(includedName)) {
				continue;
			}
			String headerPath = includeLookup.heuristicallyResolveInclude(element.getUniformPath(), includedName);
			// Includes the lookup cannot resolve are left out and not recursed into.
			if (headerPath != null) {
				TokenElementInfo headerElement = contentCache
						.getTokenElementInfo(UniformPathCompatibilityUtil.convert(headerPath));
				files.add(new ClangTidyFile(VIRTUAL_PATH_PREFIX + headerElement.getUniformPath(),
						headerElement.getText()));
				// Depth-first: a header's own includes are listed directly after it.
				addHeaderFiles(headerElement, files, seenIncludes);
			}
		}
	}

	/**
	 * Builds an analysis selector for clang-tidy. This is a comma separated list of
	 * all possible checks patterns, grouped by language.
	 */
	private Map<ELanguage, String> buildCheckSelectors() {
		ListMap<ELanguage, String> checksByLanguage = new ListMap<>();
		for (String check : selectedChecks) {
			// ClangTidyConfiguration.determineCheckLanguage decides which language group a check
			// belongs to.
			checksByLanguage.add(ClangTidyConfiguration.determineCheckLanguage(check), check);
		}

		Map<ELanguage, String> checkSelectorByLanguage = new HashMap<>();
		for (ELanguage language : checksByLanguage.getKeys()) {
			// For example, checks a and b of the same language give the selector "a,b".
			checkSelectorByLanguage.put(language, StringUtils.concat(checksByLanguage.getCollection(language), ","));
		}
		return checkSelectorByLanguage;
	}

	/**
	 * Adds one finding per relevant error under the element's uniform path, using the same virtual
	 * prefix that process applied to the main file.
	 */
	private static void convertClangTidyErrorsToFindings(TokenElementInfo element, List<ClangTidyError> errors,
			ListMap<String, IndexFinding> resultingFindings) {

		// Created lazily, on the first error located in the element itself, so elements with only
		// foreign or no errors never build the line table.
		LineOffsetConverter lineOffsetConverter = null;
		String uniformPath = element.getUniformPath();
		String expectedPath = VIRTUAL_PATH_PREFIX + uniformPath;

		for (ClangTidyError error : errors) {
			// The error path of a header differs from expectedPath, so header errors take this
			// branch.
			if (!expectedPath.equals(error.getPath())) {
				// errors in other files are only reported (on the whole
				// element) if they are compile errors
				if ("clang-diagnostic-error".equals(error.getCheckName())) {
					IndexFinding finding = new IndexFinding(error.getCheckName(), FINDING_PARTITION,
							error.getPath() + ": " + error.getMessage(), new ElementLocation(uniformPath));
					resultingFindings.add(uniformPath, finding);
				}
				continue;
			}

			if (lineOffsetConverter == null) {
				lineOffsetConverter = new LineOffsetConverter(element.getText());
			}

			int line = lineOffsetConverter.getLine(error.getOffset());
			TextRegionLocation location = new TextRegionLocation(uniformPath, uniformPath,
					lineOffsetConverter.getOffset(line), lineOffsetConverter.getOffset(line + 1) - 1, line, line);

			IndexFinding finding = new IndexFinding(error.getCheckName(), FINDING_PARTITION, error.getMessage(),
					location);
			resultingFindings.add(uniformPath, finding);
		}
	}

}
