/*
 * Runs SavedSearchMailer end to end against the test database and GreenMail's in-process SMTP
 * server. It also checks argument parsing and SavedSearch.results directly. setUp gives saved
 * search 7 three subscribers. Only the two members of group 10 can see the one search item, so
 * exactly two mails are expected. Arguments are positional, and "N/A" leaves a value unset.
 */
package com.lansadex.externaloperations.savedsearchmailer;

import static com.lansadex.externaloperations.PortalDatabase.execute;
import static com.lansadex.externaloperations.PortalDatabase.testURL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.icegreen.greenmail.junit.GreenMailRule;
import com.icegreen.greenmail.util.ServerSetup;
import com.lansadex.externaloperations.PortalDatabase;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;

import java.sql.Timestamp;
import java.util.Vector;

import javax.mail.internet.MimeMessage;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

public class SavedSearchMailerTest
{
    /** SMTP on the port that the build gives mail.smtp.port. */
    @Rule
    public final GreenMailRule greenMail = new GreenMailRule(
        new ServerSetup(Integer.getInteger("mail.smtp.port"), null, ServerSetup.PROTOCOL_SMTP));

    @Before
    public void setUp() throws Exception
    {
        PortalDatabase.reset();
        // Bob has no full name, which the subject test relies on.
        execute(testURL(),
            "INSERT INTO users VALUES (1, 'ann', 'alee', 'Ann Lee', 'ann@example.com', 'ann-token'),"
            + " (2, 'bob', 'bsmith', NULL, 'bob@example.com', 'bob-token'),"
            + " (3, 'carol', 'cjones', 'Carol Jones', 'carol@example.com', 'carol-token')",
            "INSERT INTO group_members VALUES (10, 1), (10, 2)",
            "INSERT INTO saved_searches VALUES (7, 'Reports', 'report')",
            "INSERT INTO saved_search_subscribers VALUES (7, 1), (7, 2), (7, 3)",
            // only the members of group 10 see it, so carol has no results
            "INSERT INTO search_items (object_id, class_id, app, name, summary, last_modified, group_id)"
            + " VALUES (101, 18, 'PTPORTAL', 'Q3 Report', 'Sales', '2026-10-05 09:00', 10)");
    }

    @Test
    public void mailsEachSubscriberWithResultsTheirLinks() throws Exception
    {
        // The positions used in these tests are: 0 token, 1 saved search ID, 2 last run time, 3
        // sender, 4 SMTP host, 5 user, 6 password, 8 MIME type, 9 subject template, 13 URL prefix
        // and 14 flags.
        new SavedSearchMailer(new String[] {"ann-token", "7", "N/A", "Portal Mailer", "localhost", "N/A", "N/A", "N/A",
            "text/html", "<search_name> for <name>", "N/A", "N/A", "N/A", "http://portal.example/server.pt?open=space"}).run();

        MimeMessage[] messages = greenMail.getReceivedMessages();
        // Carol has no results and gets no mail.
        assertEquals(2, messages.length);
        // Mails arrive in subscriber order, Ann then Bob.
        assertEquals("ann@example.com", messages[0].getAllRecipients()[0].toString());
        assertEquals("Reports for Ann Lee", messages[0].getSubject());
        assertEquals("bob@example.com", messages[1].getAllRecipients()[0].toString());
        // With a null full name, <name> falls back to the login name "bob".
        assertEquals("Reports for bob", messages[1].getSubject());
        assertTrue(messages[1].getContentType().startsWith("text/html"));
        // The link has no target because the item is class 18.
        assertTrue(((String) messages[1].getContent()).contains(
            "<a href=\"http://portal.example/server.pt?open=space&in_hi_ClassID=18&in_hi_ObjectID=101\">Q3 Report</a>"));
    }

    @Test
    public void withoutMimeTypeTheMailIsPlainText() throws Exception
    {
        // Only the five required arguments are given.
        new SavedSearchMailer(new String[] {"ann-token", "7", "N/A", "Portal Mailer", "localhost"}).run();

        MimeMessage[] messages = greenMail.getReceivedMessages();
        assertEquals(2, messages.length);
        assertTrue(messages[0].getContentType().startsWith("text/plain"));
        // A plain-text mail starts with the item's name and a carriage return.
        assertTrue(((String) messages[0].getContent()).startsWith("Q3 Report\r"));
    }

    @Test
    public void argumentParsing()
    {
        // The password is read as given, and index 14 holds the flags.
        SavedSearchMailer mailer = new SavedSearchMailer(new String[] {"t", "7", "N/A", "sender", "host", "N/A", "secret",
            "N/A", "N/A", "N/A", "N/A", "N/A", "N/A", "N/A", "1F"});
        assertEquals(7, mailer.m_savedSearchId);
        // "N/A" leaves both the last run time and the user null.
        assertNull(mailer.m_lastRunTime);
        assertNull(mailer.m_user);
        assertEquals("secret", mailer.m_password);
        // "1F" is not a decimal number, so it is read as hexadecimal 31.
        assertEquals(31, mailer.m_undocFlags);
        // "10" is read as decimal 10, not hexadecimal 16.
        assertEquals(10, new SavedSearchMailer(new String[] {"t", "7", "N/A", "s", "h", "N/A", "N/A", "N/A", "N/A", "N/A",
            "N/A", "N/A", "N/A", "N/A", "10"}).m_undocFlags);

        // Four arguments are one fewer than the five required.
        assertEquals("Not enough arguments",
            assertThrows(RuntimeException.class, () -> new SavedSearchMailer(new String[] {"t", "7", "N/A", "s"})).getMessage());
        assertEquals("<saved_search_id> is not numeric",
            assertThrows(RuntimeException.class, () -> new SavedSearchMailer(new String[] {"t", "x", "N/A", "s", "h"})).getMessage());
        assertEquals("<last_job_runtime> has invalid date/time format",
            assertThrows(RuntimeException.class, () -> new SavedSearchMailer(new String[] {"t", "7", "soon", "s", "h"})).getMessage());
    }

    @Test
    public void resultsKeepNewOrUndatedItemsAndReadCollabAndContentPortletIDs() throws Exception
    {
        // The content and collab items carry object_id 0, with their real ID as text in
        // internal_id.
        execute(testURL(), "DELETE FROM search_items",
            "INSERT INTO search_items (object_id, class_id, app, name, last_modified, internal_id) VALUES"
            + " (0, 0, 'PTCONTENT', 'Content report', '2026-12-01 00:00', '55'),"
            + " (0, 0, 'PTCOLLAB', 'Collab report', '2026-11-01 00:00', '-123'),"
            + " (103, 18, 'PTPORTAL', 'Old report', '2026-09-01 00:00', NULL),"
            + " (104, 18, 'PTPORTAL', 'Undated report', NULL, NULL)");
        // With a last run on 2026-10-01, "Old report" (2026-09-01) is dropped. Newer items and the
        // undated one are kept.
        SavedSearch search = new SavedSearch("ann-token", 7, new XPDateTime(Timestamp.valueOf("2026-10-01 00:00:00")));
        Subscriber ann = (Subscriber) search.m_subscribers.elementAt(0);

        Vector results = search.results(ann);
        // Four items less the old one leaves three.
        assertEquals(3, results.size());
        Result content = (Result) results.elementAt(0);
        // The content item's ID comes from internal_id '55', and its class becomes 43.
        assertEquals(55, content.m_objectId);
        assertEquals(43, content.m_classId);
        // the collab ID is read from the collab result itself, not from the first result
        Result collab = (Result) results.elementAt(1);
        // internal_id '-123' gives object ID 123 and class 47.
        assertEquals(123, collab.m_objectId);
        assertEquals(47, collab.m_classId);
        // The undated item is kept and comes last.
        assertEquals(104, ((Result) results.elementAt(2)).m_objectId);

        execute(testURL(), "UPDATE search_items SET internal_id = 'x55' WHERE app = 'PTCONTENT'");
        // A non-numeric internal_id makes results throw instead of skipping the item.
        assertThrows(XPException.class, () -> search.results(ann));
    }
}
