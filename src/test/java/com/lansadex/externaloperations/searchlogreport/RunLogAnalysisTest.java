/*
 * Runs RunLogAnalysis in a child JVM against an H2 file database in a temporary folder. The
 * database's URL goes into portal.properties in that folder, which the child finds through
 * -Dopenconfig.path. One test checks the report rows of a successful run. The other checks that
 * each bad argument combination exits with 1 and prints its message and the usage text.
 */
package com.lansadex.externaloperations.searchlogreport;

import static com.lansadex.externaloperations.PortalDatabase.execute;
import static com.lansadex.externaloperations.PortalDatabase.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** main always calls System.exit, so each run is a process of its own on a database file. */
public class RunLogAnalysisTest
{
    @ClassRule
    public static final TemporaryFolder folder = new TemporaryFolder();

    static String url;

    @BeforeClass
    public static void setUpDatabase() throws Exception
    {
        // H2 runs the INIT script each time a connection opens, so the file database has its
        // tables from the first connection on.
        url = "jdbc:h2:" + folder.getRoot().getAbsolutePath() + "/portal;INIT=RUNSCRIPT FROM 'classpath:/portal-schema.sql'";
        // Properties.load treats a backslash as an escape, so backslashes in the path are doubled
        // to survive the load.
        Files.writeString(new File(folder.getRoot(), "portal.properties").toPath(), "jdbc.url=" + url.replace("\\", "\\\\") + "\n");
        // From 2026-01-10 to 2026-01-12, maven has 3 entries, java 2 (midnight on the 10th and
        // 23:59 on the 12th both count) and h2 1. Every ant entry falls on the 9th or the 13th,
        // just outside the range. The existing report row shows whether a run replaces old rows.
        execute(url,
            "INSERT INTO users (id, security_token) VALUES (1, 'admin-token')",
            "INSERT INTO search_log VALUES ('java', '2026-01-10 00:00'), ('java', '2026-01-12 23:59'),"
            + " ('maven', '2026-01-11 10:00'), ('maven', '2026-01-11 11:00'), ('maven', '2026-01-11 12:00'),"
            + " ('h2', '2026-01-12 09:00'), ('ant', '2026-01-09 23:59'), ('ant', '2026-01-09 23:58'),"
            + " ('ant', '2026-01-13 00:00'), ('ant', '2026-01-13 00:01'), ('ant', '2026-01-13 00:02')",
            "INSERT INTO log_analysis_report VALUES (1, 'last report', 99)");
    }

    /** Runs the program; returns its exit code, then what it printed. */
    static String[] run(String... args) throws Exception
    {
        // The child uses the same Java home and class path as the test JVM.
        List<String> command = new ArrayList<>(List.of(System.getProperty("java.home") + "/bin/java",
            "-Dopenconfig.path=" + folder.getRoot().getAbsolutePath(), "-cp", System.getProperty("java.class.path"),
            RunLogAnalysis.class.getName()));
        command.addAll(List.of(args));
        // Error output is merged into standard output, so messages from either stream are
        // captured.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // All output is read before waitFor, so the child cannot block on a full pipe.
        String output = new String(process.getInputStream().readAllBytes());
        return new String[] {String.valueOf(process.waitFor()), output};
    }

    @Test
    public void reportsTheTopQueriesOfTheRange() throws Exception
    {
        String[] result = run("admin-token", "-startDate", "2026-01-10", "-endDate", "2026-01-12", "-numTopQueries", "2");

        // The printed output serves as the failure message.
        assertEquals(result[1], "0", result[0]);
        assertTrue(result[1], result[1].contains("The log analysis job completed successfully"));
        // The top two are maven with 3 and java with 2. Ant's five out-of-range entries are
        // excluded, and the old report row is gone.
        assertEquals(List.of("1 maven 3", "2 java 2"), query(url, "SELECT * FROM log_analysis_report ORDER BY 1"));
    }

    @Test
    public void argumentErrorsPrintTheUsageAndExit1() throws Exception
    {
        // Each case gives the expected message first, then the program's arguments.
        String[][] cases = {
            {"Either the -numPreviousDays parameter must be specified", "admin-token", "-numTopQueries", "5"},
            {"Cannot specify both", "admin-token", "-numPreviousDays", "3", "-startDate", "2026-01-10", "-endDate", "2026-01-12"},
            {"startDate and endDate must both be specified", "admin-token", "-startDate", "2026-01-10"},
            {"endDate cannot be before startDate", "admin-token", "-startDate", "2026-01-10", "-endDate", "2026-01-09"},
            {"Error converting date", "admin-token", "-startDate", "2026/01/10", "-endDate", "2026-01-12"},
            {"-numPreviousDays must be a positive integer", "admin-token", "-numPreviousDays", "0"},
        };
        for (String[] c : cases)
        {
            // The expected message is dropped and the rest is passed as arguments.
            String[] result = run(List.of(c).subList(1, c.length).toArray(new String[0]));
            assertEquals(result[1], "1", result[0]);
            assertTrue(result[1], result[1].contains(c[0]) && result[1].contains("usage:"));
        }
    }
}
