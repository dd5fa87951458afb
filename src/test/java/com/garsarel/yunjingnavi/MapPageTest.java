/*
 * Checks by plain text search that the bundled src/main/assets/js/index.html declares a function
 * for every "javascript:name(" literal in the Java sources, and that it quotes each bridge
 * callback name. The paths are relative to the module directory the tests run from.
 */
package com.garsarel.yunjingnavi;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/** The map page defines every function the Java side calls and calls back what it listens to. */
public class MapPageTest {

    @Test
    public void pageDefinesEveryFunctionTheAppCalls() throws Exception {
        String page = new String(Files.readAllBytes(Paths.get("src/main/assets/js/index.html")), StandardCharsets.UTF_8);
        // The pattern needs the opening quote, so only string literals that begin with a
        // javascript: URL are counted.
        Pattern call = Pattern.compile("\"javascript:(\\w+)\\(");
        int found = 0;
        try (Stream<Path> sources = Files.walk(Paths.get("src/main/java"))) {
            for (Path source : (Iterable<Path>) sources.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Matcher m = call.matcher(new String(Files.readAllBytes(source), StandardCharsets.UTF_8));
                while (m.find()) {
                    found++;
                    assertTrue(m.group(1) + " from " + source, page.contains("function " + m.group(1) + "("));
                }
            }
        }
        // Requiring at least 9 matches stops a walk that finds no sources from passing without
        // checking anything.
        assertTrue(found >= 9);
        for (String callback : new String[]{"success", "failure", "showPoiInfo", "startNavi", "javascriptlog"}) {
            assertTrue(callback, page.contains("'" + callback + "'"));
        }
    }
}
