/*
 * Commits C++ sources and headers, stores a LIMIT define and the include directory "include" in
 * the meta index, then runs ClangTidySynchronizer with only the suspicious-semicolon check and
 * compares each path's findings as strings. The expectations show that a header's own findings are
 * reported on the header, and that a compile error inside an included header is also reported on
 * the including file, without a line.
 */
package com.melnevo.index.findings;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.conqat.engine.index.configuration.CppSystemIncludeDirectories;
import org.conqat.engine.index.shared.element_details.DefinitionsDetail;
import org.conqat.engine.persistence.index.MetaIndex;
import org.conqat.lib.commons.collections.ListMap;
import org.junit.jupiter.api.Test;

import com.melnevo.example.Host;

/** Tests the clang-tidy step that runs the clang binding. */
class ClangTidySynchronizerTest {

	/**
	 * Each changed file is analyzed with the headers it includes, the project's defines and include directories:
	 * findings only in the analyzed file, a compile error in a header as a finding on the whole including file.
	 */
	@Test
	void runsClangTidyOnFilesWithHeaders() throws Exception {
		Host host = new Host();
		host.commit("main", 1, Map.of("src/main.cpp",
				"#include \"util.h\"\nint f(int x) {\n  if (x > LIMIT);\n  return twice(x);\n}\n", "include/util.h",
				"inline int twice(int x) {\n  if (x > 0);\n  return x * 2;\n}\n", "src/legacy.cpp",
				"#include \"legacy.h\"\nint g() { return 0; }\n", "src/legacy.h",
				"inline int old() { return undefined_value; }\n", "src/u.cpp",
				"// Größe\nint h(int x) {\n  if (x);\n  return x;\n}\n"), List.of());
		MetaIndex metaIndex = host.index(MetaIndex.class, "_meta");
		metaIndex.setValue(new DefinitionsDetail(Map.of("LIMIT", "3")));
		metaIndex.setValue(new CppSystemIncludeDirectories(List.of("include")));

		ListMap<String, ?> findings = host
				.run(ClangTidySynchronizer.class, Map.of("check.name", List.of("bugprone-suspicious-semicolon")))
				.getFindings("clang-tidy");

		assertEquals("[src/main.cpp:3-3 bugprone-suspicious-semicolon [clang-tidy]: potentially unintended "
				+ "semicolon]", findings.getCollection("src/main.cpp").toString());
		assertEquals("[include/util.h:2-2 bugprone-suspicious-semicolon [clang-tidy]: potentially unintended "
				+ "semicolon]", findings.getCollection("include/util.h").toString());
		// The error in legacy.h appears on legacy.cpp without a line range, and its message names
		// the header under the /virtual/ path prefix.
		assertEquals("[src/legacy.cpp clang-diagnostic-error [clang-tidy]: /virtual/src/legacy.h: use of undeclared "
				+ "identifier 'undefined_value']", findings.getCollection("src/legacy.cpp").toString());
		assertEquals("[src/legacy.h:1-1 clang-diagnostic-error [clang-tidy]: use of undeclared identifier "
				+ "'undefined_value']", findings.getCollection("src/legacy.h").toString());
		assertEquals("[src/u.cpp:3-3 bugprone-suspicious-semicolon [clang-tidy]: potentially unintended "
				+ "semicolon]", findings.getCollection("src/u.cpp").toString());
	}
}
