/*
 * Checks the message bundles by scanning the main Java sources as text with regular expressions,
 * without loading any class. A first pass finds each class whose name ends in Messages and that
 * declares BUNDLE_NAME, loads its .properties file keyed by the class's full name, and for NLS
 * subclasses checks that each public static String field has a key. A second pass finds each
 * X.getString("key") call, resolves X to a full class name through the file's imports or package,
 * and looks the key up in that class's bundle. Misses are collected so one failure lists them all;
 * the relative paths need the project root as working directory.
 */
package com.daltelin.pdt.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * The texts that the core, project and text plug-ins show: every key that their Messages classes
 * declare (NLS fields) or that their callers read with getString("...") stands in the bundle the
 * class loads, so no label shows "!key!" or an NLS "missing message".
 */
class MessageBundlesTest {

	/**
	 * Captures the dotted bundle name from the string literal assigned to BUNDLE_NAME.
	 */
	private static final Pattern BUNDLE = Pattern.compile("BUNDLE_NAME\\s*=\\s*\"([\\w.]+)\"");
	/**
	 * Matches only fields with no initializer, the form NLS fills from the bundle; a field with "=
	 * ..." is not counted.
	 */
	private static final Pattern FIELD = Pattern.compile("public\\s+static\\s+String\\s+(\\w+)\\s*;");
	/**
	 * Group 1 is the class name, optionally qualified by lower-case package segments, ending in
	 * Messages, such as "PreferenceMessages" or "com.daltelin.pdt.text.properties.Messages"; the
	 * lookbehind keeps it from starting inside a longer name. Group 2 is the literal key; calls
	 * with a computed key are not matched.
	 */
	private static final Pattern CALL = Pattern.compile("(?<![\\w.])((?:[a-z]\\w*\\.)*\\w*Messages)\\s*\\.\\s*getString\\(\\s*\"([^\"]*)\"\\s*\\)");

	@Test
	void everyKeyTheTextsUseIsInItsBundle() throws IOException {
		Map<Path, String> sources = new HashMap<>();
		// The source tree is read relative to the working directory.
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			// Each Java file's whole text is kept in memory, keyed by its path, for both passes.
			for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".java"))::iterator) {
				sources.put(file, Files.readString(file, StandardCharsets.UTF_8));
			}
		}
		Map<String, Properties> bundles = new HashMap<>();
		List<String> missing = new ArrayList<>();
		for (Map.Entry<Path, String> source : sources.entrySet()) {
			Matcher bundle = BUNDLE.matcher(source.getValue());
			// The file name without .java is the class's simple name.
			String name = source.getKey().getFileName().toString().replace(".java", "");
			// Only classes named ...Messages that declare BUNDLE_NAME are taken as bundle classes.
			if (!name.endsWith("Messages") || !bundle.find()) continue;
			Properties keys = load(bundle.group(1));
			// Keyed by package plus simple name, the same form the second pass resolves callers
			// to.
			bundles.put(packageOf(source.getValue()) + "." + name, keys);
			// A class that does not extend NLS is only registered for getString lookups; its
			// fields are not checked.
			if (!source.getValue().contains("extends NLS")) continue;
			for (Matcher field = FIELD.matcher(source.getValue()); field.find();) {
				if (!keys.containsKey(field.group(1))) missing.add(bundle.group(1) + ": " + field.group(1));
			}
		}
		for (Map.Entry<Path, String> source : sources.entrySet()) {
			for (Matcher call = CALL.matcher(source.getValue()); call.find();) {
				String type = call.group(1);
				// An unqualified name is resolved by an import ending in that name, else by the
				// caller's own package; for example Messages in a file importing
				// com.daltelin.pdt.text.launch.Messages resolves to that class.
				if (!type.contains(".")) {
					Matcher imported = Pattern.compile("import\\s+([\\w.]+\\." + type + ");").matcher(source.getValue());
					type = imported.find() ? imported.group(1) : packageOf(source.getValue()) + "." + type;
				}
				// The class may be missing from the bundles map if it has no BUNDLE_NAME or lies
				// outside the scanned sources.
				Properties keys = bundles.get(type);
				// An unresolved class counts as a miss as well, reported with the calling file's
				// name.
				if (keys == null || !keys.containsKey(call.group(2))) missing.add(type + ": " + call.group(2) + " (" + source.getKey().getFileName() + ")");
			}
		}
		// Comparing with an empty list shows every miss in the failure message.
		assertEquals(List.of(), missing);
	}

	private static String packageOf(String source) {
		Matcher matcher = Pattern.compile("package\\s+([\\w.]+);").matcher(source);
		// A file without a package statement gives "", so its class is keyed as "." plus the name.
		return matcher.find() ? matcher.group(1) : "";
	}

	private static Properties load(String bundle) throws IOException {
		Properties keys = new Properties();
		// The dotted bundle name maps to a path below src/main/resources; if no file is there, the
		// empty Properties make every key of that bundle a miss.
		Path file = Paths.get("src/main/resources", bundle.replace('.', '/') + ".properties");
		if (Files.exists(file)) {
			try (Reader in = Files.newBufferedReader(file, StandardCharsets.ISO_8859_1)) {
				keys.load(in);
			}
		}
		return keys;
	}
}
