/*
 * Tests fetchLite and main of lansavik.core against a throwaway git repository built in a
 * temporary folder for each test. Each test starts from an upstream on branch work with one
 * commit. It then checks that a fetch leaves a single-commit history whose HEAD and work match
 * upstream, that an unknown branch raises ExceptionInfo, and that main without arguments prints
 * usage.
 */
package lansavik;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class CoreTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File up;
    private String uri;

    // Runs cmd in dir and gives its output; fails unless it exits 0 (ok) or non-zero (not ok).
    private static String run(final boolean ok, final File dir, final String... cmd) throws Exception {
        final Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the child from stalling on a full pipe.
        final String out = new String(p.getInputStream().readAllBytes()).trim();
        // The output is the assertion message, so a failed command reports what it printed.
        assertEquals(out, ok, p.waitFor() == 0);
        return out;
    }

    private void commit(final String file) throws Exception {
        Files.writeString(new File(up, file).toPath(), file);
        run(true, up, "git", "add", file);
        // The identity is passed on each command, so commits need no global git config.
        run(true, up, "git", "-c", "user.name=t", "-c", "user.email=t@t", "commit", "-qm", file);
    }

    @Before
    public void makeUpstream() throws Exception {
        up = tmp.newFolder("up");
        uri = up.toPath().toUri().toString();
        run(true, up, "git", "init", "-qb", "work");
        commit("a.txt");
    }

    @Test
    public void fetchLiteBringsTheTipThenTheNewTip() throws Exception {
        final File dest = new File(tmp.getRoot(), "dest");
        // The second pass fetches into the same dest, so it checks that a repeat fetch moves to
        // the new tip and still keeps only one commit.
        for (final String file : new String[] {"b.txt", "c.txt"}) {
            commit(file);
            core.fetchLite(dest.getPath(), uri, "work");
            assertTrue(new File(dest, file).exists());
            assertEquals("1", run(true, dest, "git", "rev-list", "--count", "HEAD"));
            assertEquals(run(true, up, "git", "rev-parse", "HEAD", "work"), run(true, dest, "git", "rev-parse", "HEAD", "work"));
        }
    }

    @Test(expected = clojure.lang.ExceptionInfo.class)
    public void fetchLiteOfAMissingBranchThrows() {
        core.fetchLite(new File(tmp.getRoot(), "dest").getPath(), uri, "nope");
    }

    @Test
    public void mainFetchesOrPrintsTheUsage() throws Exception {
        // Runs main in a new JVM on the test classpath, so its exit code and printed text can be
        // checked.
        final String[] java = {System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), "lansavik.core"};
        // With no arguments, main must exit non-zero and print usage.
        assertTrue(run(false, up, java).startsWith("usage:"));
        run(true, tmp.getRoot(), java[0], java[1], java[2], java[3], "dest", uri, "work");
        assertTrue(new File(tmp.getRoot(), "dest/a.txt").exists());
    }
}
