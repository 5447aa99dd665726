/*
 * Runs the clang-tidy executable through the project configuration's trigger and checks where the
 * results land: findings per file at their lines, and a file clang cannot parse in the parse log
 * instead. It also tests the static helpers that group checks into a selector per language and
 * build the -I compiler arguments from the meta index. The version test first runs the real check,
 * then loads a fresh copy of the class whose resources are shadowed by a version file expecting
 * another version, and expects that copy's check to fail.
 */
package com.melnevo.index.findings.clangtidy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.InvocationTargetException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;

import org.conqat.engine.index.configuration.CppSystemIncludeDirectories;
import org.conqat.engine.index.configuration.model.ConfigOptionDescriptorBase;
import org.conqat.engine.persistence.index.MetaIndex;
import org.conqat.engine.persistence.store.mem.InMemoryStore;
import org.conqat.lib.commons.collections.ListMap;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.melnevo.example.Host;
import com.melnevo.index.configuration.tools.ClangTidyConfiguration;
import com.melnevo.index.parse_log.ParseLogIndex;

import eu.cqse.check.framework.scanner.ELanguage;

/** Tests the clang-tidy step that runs the clang-tidy executable. */
class ClangTidySynchronizerTest {

	/**
	 * The configuration's trigger runs clang-tidy with the selected checks and the configured options: findings at
	 * their lines, a file clang cannot parse in the parse log.
	 */
	@Test
	void runsClangTidyTrigger() throws Exception {
		Host host = new Host();
		host.commit("main", 1, Map.of("src/a.cpp", "int f(int x) {\n  if (x > 0);\n  return x;\n}\n",
				"src/broken.cpp", "int g() {\n  return undefined_value;\n}\n", "src/s.h",
				"class S {\n  int f(int &x) const { if (x); return x; }\n};\n"), List.of());
		// Only the function-size line threshold is changed; at 2, the four-line function f in
		// a.cpp exceeds it, while the one-line method in s.h does not.
		ClangTidyConfiguration configuration = new ClangTidyConfiguration();
		for (ConfigOptionDescriptorBase option : configuration.getOptions()) {
			if (option.getName().equals("Function size: Line Threshold")) {
				option.setValue("2");
			}
		}

		// The first trigger of the configured project is run, and the cast requires it to yield a
		// ClangTidySynchronizer so its findings can be read.
		ClangTidySynchronizer step = (ClangTidySynchronizer) host
				.run(host.configureProject(configuration).getTriggers().get(0));

		ListMap<String, ?> findings = step.getFindings("clang-tidy");
		// broken.cpp has no findings; its compile error goes to the parse log, as checked below.
		assertEquals("[src/a.cpp, src/s.h]", findings.getKeys().toString());
		assertEquals("[src/a.cpp:1-1 readability-function-size [clang-tidy]: function 'f' exceeds recommended "
				+ "size/complexity thresholds, src/a.cpp:2-2 bugprone-suspicious-semicolon [clang-tidy]: potentially "
				+ "unintended semicolon]", findings.getCollection("src/a.cpp").toString());
		assertEquals("[src/s.h:2-2 bugprone-suspicious-semicolon [clang-tidy]: potentially unintended semicolon]",
				findings.getCollection("src/s.h").toString());
		assertEquals("[src/broken.cpp@1: Line 2: use of undeclared identifier 'undefined_value']",
				host.index(ParseLogIndex.class).getValue("src/broken.cpp").toString());
	}

	/**
	 * Checks are grouped into one selector per language; the include arguments hold the project root and the
	 * project's include directories.
	 */
	@Test
	void buildsSelectorsAndIncludeArguments() throws Exception {
		// Trace: objc-a goes only to OBJECTIVE_C, c only to CPP, and darwin-b to both, keeping the
		// input order in each selector.
		assertEquals(Map.of(ELanguage.OBJECTIVE_C, "objc-a,darwin-b", ELanguage.CPP, "darwin-b,c"),
				ClangTidySynchronizer.buildCheckSelectors(List.of("objc-a", "darwin-b", "c")));

		MetaIndex metaIndex = new MetaIndex(new InMemoryStore());
		// An empty meta index yields only -I. for the project root.
		assertEquals(List.of("-I."), ClangTidySynchronizer.determineGlobalCompilerIncludeDirArguments(metaIndex));
		metaIndex.setValue(new CppSystemIncludeDirectories(List.of("/opt/include", "lib")));
		// Each configured directory is prefixed with -I and no space, and both absolute and
		// relative paths are kept as given.
		assertEquals(List.of("-I.", "-I/opt/include", "-Ilib"),
				ClangTidySynchronizer.determineGlobalCompilerIncludeDirArguments(metaIndex));
	}

	/** The installed clang-tidy passes the version check; against another expected version, the check fails. */
	@Test
	void verifiesClangTidyVersion(@TempDir Path folder) throws Exception {
		ClangTidySynchronizer.verifyClangTidyVersion();

		// The version file is placed under the class's package path in the temporary folder so it
		// can be found as a class-path resource.
		Path versionFile = folder.resolve("com/melnevo/index/findings/clangtidy/10_0_0/version.txt");
		Files.createDirectories(versionFile.getParent());
		Files.writeString(versionFile, "// expected version\nLLVM version 10.0.0\n");
		URL classes = ClangTidySynchronizer.class.getProtectionDomain().getCodeSource().getLocation();
		// The folder comes before the classes location, so its resources shadow same-named ones;
		// the platform parent makes this loader define its own copy of ClangTidySynchronizer
		// instead of delegating to the application loader.
		try (URLClassLoader loader = new URLClassLoader(new URL[] { folder.toUri().toURL(), classes },
				ClassLoader.getPlatformClassLoader())) {
			Class<?> synchronizer = loader.loadClass(ClangTidySynchronizer.class.getName());
			// Reflection wraps the thrown exception in an InvocationTargetException, so the real
			// message is read from its cause.
			InvocationTargetException exception = assertThrows(InvocationTargetException.class,
					() -> synchronizer.getMethod("verifyClangTidyVersion").invoke(null));
			// The expected message embeds the installed clang-tidy's actual version output, with
			// return code 0.
			assertEquals("No clang-tidy or wrong version. Return Code: 0 Output: "
					+ ClangTidyRunner.determineClangTidyVersion().getSecond(), exception.getCause().getMessage());
		}
	}
}
