/*
 * Tests a text-wrapping Filter in two ways: as an Ant task run from filter/wrap.xml, and directly
 * as a filter-chain element. The wrap helper drives the Ant target and returns what it wrote. The
 * tests check the prepend-page-append order, the bracketed error text written in place of an
 * unreadable prepend file, and UTF-8 text from a prepend file passing through the chain unchanged.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Test;

public class FilterTest {
    /**
     * Runs target "wrap" of filter/wrap.xml with in, append, out and prepend set as user
     * properties and returns the output file's text. The filter paths are relative to the working
     * directory.
     */
    private String wrap(String prepend) throws Exception {
        File out = File.createTempFile("wrapped", ".txt");
        Project project = new Project();
        project.init();
        project.setUserProperty("in", new File("filter/page.txt").getAbsolutePath());
        project.setUserProperty("append", new File("filter/footer.txt").getAbsolutePath());
        project.setUserProperty("out", out.getPath());
        project.setUserProperty("prepend", prepend);
        ProjectHelper.configureProject(project, new File("filter/wrap.xml"));
        project.executeTarget("wrap");
        return Files.readString(out.toPath());
    }

    @Test
    public void wrapsFileWithPrependAndAppend() throws Exception {
        assertEquals("=== header ===\nThe page itself.\n=== footer ===\n",
                     wrap(new File("filter/header.txt").getAbsolutePath()));
    }

    @Test
    public void writesErrorInPlaceOfUnreadablePrepend() throws Exception {
        // The prepend file cannot be read, so the output starts with "[Error occured: " and the
        // exception text, closed by "]" right before the page.
        String text = wrap("/nonexistent/header.txt");
        assertTrue(text, text.startsWith("[Error occured: java.io.FileNotFoundException: "
                                         + "/nonexistent/header.txt"));
        assertTrue(text.endsWith("]The page itself.\n=== footer ===\n"));
    }

    @Test
    public void chainedFilterWrapsWithNonAsciiText() throws Exception {
        File head = File.createTempFile("head", ".txt");
        Files.writeString(head.toPath(), "Grüße\n", StandardCharsets.UTF_8);
        Filter f = new Filter(); // as a <typedef>'d element of a filter chain
        f.setPrepend(head.getPath());
        f.setAppend("filter/footer.txt");
        StringBuilder out = new StringBuilder();
        // Reading character by character through chain checks that "Grüße" survives the reader
        // round-trip.
        try (Reader r = f.chain(new StringReader("Seite\n"))) {
            for (int c; (c = r.read()) != -1; ) out.append((char)c);
        }
        assertEquals("Grüße\nSeite\n=== footer ===\n", out.toString());
    }
}
