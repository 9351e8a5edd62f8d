/*
 * Reads target/r-check/R.java and walks each matched nested class block and its int or int[]
 * fields, checking by reflection that the compiled R class of the same name holds the same values.
 */
package com.mivivel.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

/** The ids aapt gives the packaged resources are those of the app's own R.java. */
public class ResourceIdTest {

	@Test
	public void aaptGivesEveryResourceTheIdOfRJava() throws Exception {
		String generated = new String(Files.readAllBytes(Paths.get("target/r-check/R.java")), StandardCharsets.UTF_8);
		Matcher type = Pattern.compile("static final class (\\w+) \\{(.*?)\\n    \\}", Pattern.DOTALL).matcher(generated);
		int checked = 0;
		while (type.find()) {
			Class<?> rClass = Class.forName("com.mivivel.android.R$" + type.group(1));
			// Group 1 is set only for an array, group 2 is the field name, group 3 the single
			// value or the brace list.
			Matcher entry = Pattern.compile("static final int(\\[\\])? (\\w+)=\\s*(\\{[^}]*\\}|\\w+);").matcher(type.group(2));
			while (entry.find()) {
				Object expected = rClass.getField(entry.group(2)).get(null);
				if (entry.group(1) != null) {
					String values = entry.group(3).replaceAll("[{}\\s]", "");
					// An empty list "{}" leaves values empty; split would then give one empty part
					// that Integer.decode rejects.
					String[] parts = values.isEmpty() ? new String[0] : values.split(",");
					int[] actual = new int[parts.length];
					for (int i = 0; i < parts.length; i++) {
						// decode reads hex literals with a 0x prefix as well as decimal ones.
						actual[i] = Integer.decode(parts[i]);
					}
					assertEquals(entry.group(2), Arrays.toString((int[]) expected), Arrays.toString(actual));
				} else {
					assertEquals(entry.group(2), expected, Integer.decode(entry.group(3)));
				}
				checked++;
			}
		}
		// Fails when the patterns matched no field, which would otherwise pass without checking
		// anything.
		assertTrue(checked > 0);
	}
}
