/*
 * Runs clang-tidy on each added or changed file whose language has at least one selected check,
 * then stores the resulting findings under the clang-tidy partition and writes the runner's parse
 * log entries. The "check" and "check-option" parameters fill selectedChecks and checkOptions
 * before process runs. process checks the installed clang-tidy version first, then builds one
 * comma-separated check selector per language and the include arguments for every compiler call.
 * It then runs the tool in a temporary directory, which is removed afterwards whether or not the
 * run succeeded.
 */
package com.melnevo.index.findings.clangtidy;

import com.melnevo.index.configuration.tools.ClangTidyConfiguration;
import com.melnevo.index.parse_log.ParseLogIndex;

import eu.cqse.check.framework.scanner.ELanguage;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.conqat.engine.core.core.AConQATAttribute;
import org.conqat.engine.core.core.AConQATFieldParameter;
import org.conqat.engine.core.core.AConQATParameter;
import org.conqat.engine.core.core.AConQATProcessor;
import org.conqat.engine.core.core.ConQATException;
import org.conqat.engine.index.configuration.CppSystemIncludeDirectories;
import org.conqat.engine.index.findings.FindingsSynchronizerBase;
import org.conqat.engine.index.resource.BasicTokenElementIndex;
import org.conqat.engine.index.shared.CommitDescriptor;
import org.conqat.engine.index.shared.IndexFinding;
import org.conqat.engine.index.shared.TokenElementInfo;
import org.conqat.engine.persistence.index.MetaIndex;
import org.conqat.engine.persistence.store.StorageException;
import org.conqat.lib.commons.collections.CollectionUtils;
import org.conqat.lib.commons.collections.ListMap;
import org.conqat.lib.commons.collections.Pair;
import org.conqat.lib.commons.filesystem.CanonicalFile;
import org.conqat.lib.commons.filesystem.FileSystemUtils;
import org.conqat.lib.commons.resources.Resource;
import org.conqat.lib.commons.string.StringUtils;

/**
 * Index synchronizer for clang-tidy. Runs the selected checks on all added or
 * changed files of a supported language and synchronizes the resulting
 * findings.
 */
@AConQATProcessor
public class ClangTidySynchronizer extends FindingsSynchronizerBase {

    /**
     * Partition name passed to synchronizeFindings for every finding this processor produces.
     */
    private static final String FINDING_PARTITION = "clang-tidy";

    /**
     * Filled by the "check" parameter in configuration order; duplicates are kept, so selector
     * strings list checks in that same order.
     */
    private final List<String> selectedChecks = new ArrayList<>();
    /**
     * Filled by the "check-option" parameter; a repeated key keeps only the last value given.
     */
    private final Map<String, String> checkOptions = new HashMap<>();

    @AConQATFieldParameter(parameter = "basic-token-elements", attribute = "r-index")
    public BasicTokenElementIndex basicTokenElementIndex;

    @AConQATFieldParameter(parameter = "_meta", attribute = "r-index")
    public MetaIndex metaIndex;

    @AConQATFieldParameter(parameter = "parse-log", attribute = "rw-index")
    public ParseLogIndex parseLogIndex;

    @AConQATFieldParameter(parameter = "commit", attribute = "value")
    public CommitDescriptor commit;

    /**
     * This overload takes only a name, which keeps it apart from the two-argument "check-option"
     * overload below.
     */
    @AConQATParameter(name = "check")
    public void addCheckOption(@AConQATAttribute(name = "name") String name) {
        selectedChecks.add(name);
    }

    @AConQATParameter(name = "check-option")
    public void addCheckOption(@AConQATAttribute(name = "key") String key,
            @AConQATAttribute(name = "value") String value) {
        checkOptions.put(key, value);
    }

    @Override
    public Void process() throws ConQATException {
        // Done first so a missing or mismatched clang-tidy fails the run before any index is read
        // or file written.
        verifyClangTidyVersion();

        // 1) determine for each language which checks can be used.
        // 2) determine right commands for that language
        // 3) run commands on all files that contain that language

        Map<ELanguage, String> checkSelectorByLanguage = buildCheckSelectors(selectedChecks);
        List<String> globalCompilerArguments = determineGlobalCompilerIncludeDirArguments(metaIndex);

        List<String> addedOrChangedKeys = contentDelta.getAddedOrChangedKeysAsStrings();

        // A file is skipped unless its language maps to a non-empty selector, so files in
        // languages no selected check covers are never passed to clang-tidy.
        List<TokenElementInfo> filesToAnalyze = CollectionUtils.filter(contentIndex.getValues(addedOrChangedKeys),
                element -> checkSelectorByLanguage.containsKey(element.getLanguage())
                        && !checkSelectorByLanguage.get(element.getLanguage()).isEmpty());

        CanonicalFile tempDirectory = getProcessorInfo().getTempFile("MelnevoClangTidy", "");
        try {
            // An IOException from the run skips both synchronizing findings and persisting parse
            // log entries.
            ClangTidyRunner runner = new ClangTidyRunner(basicTokenElementIndex, contentIndex, commit, checkOptions);
            ListMap<String, IndexFinding> findings = runner.prepareAndRunClangTidy(filesToAnalyze, tempDirectory,
                    checkSelectorByLanguage, globalCompilerArguments, false);
            synchronizeFindings(findings, FINDING_PARTITION);
            parseLogIndex.persistLogEntries(runner.getParseLogEntries());
        } catch (IOException e) {
            throw new ConQATException(e);
        } finally {
            // Runs on success and on failure, so no temporary files remain after process.
            FileSystemUtils.deleteRecursively(tempDirectory);
        }
        return null;
    }

    /**
     * Determines the compiler parameters from the C++ system include config
     * which are required for all compiler calls.
     */
    public static List<String> determineGlobalCompilerIncludeDirArguments(MetaIndex metaIndex) throws StorageException {
        List<String> compilerArguments = new ArrayList<>();

        // make sure, the project root directory is always on the include path.
        compilerArguments.add("-I.");

        CppSystemIncludeDirectories systemIncludeDirectories = metaIndex
                .getValue(CppSystemIncludeDirectories.class);
        // Null when no system include configuration is stored; the result is then just "-I.". With
        // directories "/usr/include" and "lib", the result is "-I.", "-I/usr/include", "-Ilib".
        if (systemIncludeDirectories != null) {
            for (String directory : systemIncludeDirectories.getDirectories()) {
                compilerArguments.add("-I" + directory);
            }
        }

        return compilerArguments;
    }

    /**
     * Builds the check selector string for all selected checks. Returns a map
     * from languages to check selectors which is how clang-tidy can be called.
     */
    public static Map<ELanguage, String> buildCheckSelectors(List<String> selectedChecks) {
        ListMap<ELanguage, String> checksByLanguage = new ListMap<>();
        for (String check : selectedChecks) {
            // A check that applies to several languages is added to the list of each of them.
            for (ELanguage language : ClangTidyConfiguration.determineCheckLanguages(check)) {
                checksByLanguage.add(language, check);
            }
        }

        Map<ELanguage, String> checkSelectorByLanguage = new HashMap<>();
        for (ELanguage language : checksByLanguage.getKeys()) {
            // Example: check "a" for C and C++ and check "b" for C++ only yield C -> "a" and C++
            // -> "a,b".
            checkSelectorByLanguage.put(language,
                    StringUtils.concat(checksByLanguage.getCollection(language), ","));
        }
        return checkSelectorByLanguage;
    }

    /**
     * Verifies that the expected version of clang-tidy is on the path.
     */
    public static void verifyClangTidyVersion() throws ConQATException {
        String expectedVersion = loadExpectedClangTidyVersion();

        Pair<Integer, String> actualVersion = ClangTidyRunner.determineClangTidyVersion();
        // The expected text must occur as a substring of the tool output, including any newlines
        // between lines. The return code is only reported in the message and is not itself
        // checked.
        if (actualVersion.getSecond() == null || !actualVersion.getSecond().contains(expectedVersion)) {
            throw new ConQATException(
                    "No clang-tidy or wrong version. Return Code: " + actualVersion.getFirst() + " Output: "
                            + actualVersion.getSecond());
        }
    }

    /**
     * Loads the expected version string from a version file. Returns the version
     * string, which may consist of multiple lines.
     */
    public static String loadExpectedClangTidyVersion() {
        String content = Resource.of(ClangTidySynchronizer.class, "10_0_0/version.txt").getContent();

        String expectedVersion = "";
        String[] splitLines = StringUtils.splitLines(content);
        for (String line : splitLines) {
            // Only fully empty lines and lines starting with "//" are skipped, and the check runs
            // before trimming. So a line of spaces still adds an empty line to the result.
            // Example: "// note", "v1", "", " v2 " gives "v1\nv2".
            if (line.isEmpty() || line.startsWith("//")) {
                continue;
            }

            if (!expectedVersion.isEmpty()) {
                expectedVersion += "\n";
            }
            expectedVersion += line.trim();
        }
        return expectedVersion;
    }

}
