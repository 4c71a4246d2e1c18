/*
 * Loads each bundled language file with SnakeYAML, flattens it into a set of dotted keys and
 * compares the Russian and Ukrainian sets with the English one, so a key added to or missing from
 * either translation fails the test.
 */
package com.aldanex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

/** Every message of the English file is translated: a missing key would show English in a Russian or Ukrainian chat. */
class LanguageFilesTest {

    private static Set<String> keys(String language) throws IOException {
        try (InputStream in = LanguageFilesTest.class.getResourceAsStream("/lang/" + language + ".yml")) {
            // A TreeSet sorts the keys, so a failing assertion prints both sets in the same order.
            Set<String> keys = new TreeSet<>();
            collect("", new Yaml().load(in), keys);
            return keys;
        }
    }

    private static void collect(String prefix, Map<?, ?> section, Set<String> keys) {
        section.forEach((key, value) -> {
            // Nested sections become dotted prefixes: a: {b: x} yields the key a.b.
            if (value instanceof Map<?, ?> nested) {
                collect(prefix + key + ".", nested, keys);
            } else {
                keys.add(prefix + key);
            }
        });
    }

    @Test
    void russianAndUkrainianHoldEveryEnglishKey() throws IOException {
        assertEquals(keys("en"), keys("ru"));
        assertEquals(keys("en"), keys("ua"));
    }
}
