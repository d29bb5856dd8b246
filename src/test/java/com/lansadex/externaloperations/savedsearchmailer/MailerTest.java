/*
 * Unit tests of Mailer's link and body building, of HTMLEncoder and of DateParser, with no mail
 * server or database. makeURL is checked for HTML and plain text, with and without a document URL
 * prefix, for PTPORTAL objects and PTCONTENT items, and with flag 1 set.
 */
package com.lansadex.externaloperations.savedsearchmailer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lansadex.openfoundation.util.XPDateTime;

import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import org.junit.Test;

public class MailerTest
{
    /**
     * The prefix contains '?', which the gateway links below depend on.
     */
    static final String PREFIX = "http://portal.example/server.pt?open=space";

    /**
     * The body templates repeat <name> so the tests can show that every occurrence is filled. The
     * last argument is the flags.
     */
    static Mailer mailer(String mimeType, String docURLPrefix, int flags)
    {
        return new Mailer("Reports", null, "localhost", null, null, null, "sender", mimeType, "<search_name>",
            "Hi <name> and <name> (<search_name>)", "<hr>", "Bye <name>", docURLPrefix, flags);
    }

    static Result result(int objectId, int classId, String app)
    {
        // The name holds '&', so every expected link also checks the HTML encoding.
        return new Result(objectId, classId, "Q3 & Q4", "Sales", new XPDateTime(0), "http://docs.example/q3", app);
    }

    @Test
    public void makeURL()
    {
        Mailer html = mailer("text/html", PREFIX, 0);
        // With no prefix, the HTML output is only the encoded name and carries no link.
        assertEquals("Q3 &amp; Q4", mailer("text/html", null, 0).makeURL(result(101, 18, "PTPORTAL")));
        // Class 43 gets target "_ptblank" and class 18 does not.
        assertEquals("<a target=\"_ptblank\" href=\"" + PREFIX + "&in_hi_ClassID=43&in_hi_ObjectID=102\">Q3 &amp; Q4</a>",
            html.makeURL(result(102, 43, "PTPORTAL")));
        assertEquals("<a href=\"" + PREFIX + "&in_hi_ClassID=18&in_hi_ObjectID=101\">Q3 &amp; Q4</a>",
            html.makeURL(result(101, 18, "PTPORTAL")));
        assertEquals("<a href=\"http://portal.example/server.pt/gateway/PTARGS_0_0_55_0_0_43/http;/docs.example/q3\">Q3 &amp; Q4</a>",
            html.makeURL(result(55, 43, "PTCONTENT")));
        // a ';' in the document's URL is escaped once
        assertEquals("<a href=\"http://portal.example/server.pt/gateway/PTARGS_0_0_55_0_0_43/http;/docs.example/q3%3Bv2\">x</a>",
            html.makeURL(new Result(55, 43, "x", "", new XPDateTime(0), "http://docs.example/q3;v2", "PTCONTENT")));
        // a prefix without '?' cannot be made a gateway link: the document's own URL is used
        assertEquals("<a href=\"http://docs.example/q3\">Q3 &amp; Q4</a>",
            mailer("text/html", "http://portal.example/server.pt", 0).makeURL(result(55, 43, "PTCONTENT")));
        // With flag 1, a class 18 portal object links to its own document URL.
        assertEquals("<a href=\"http://docs.example/q3\">Q3 &amp; Q4</a>",
            mailer("text/html", PREFIX, 1).makeURL(result(101, 18, "PTPORTAL")));

        Mailer plain = mailer("text/plain", PREFIX, 1);
        // In plain text with flag 1, class 18 gives its encoded name, a carriage return, then the
        // document URL.
        assertEquals("Q3 &amp; Q4\rhttp://docs.example/q3", plain.makeURL(result(101, 18, "PTPORTAL")));
        // Class 43 still gets the portal link under flag 1, and plain text leaves it unwrapped.
        assertEquals(PREFIX + "&in_hi_ClassID=43&in_hi_ObjectID=102", plain.makeURL(result(102, 43, "PTPORTAL")));
    }

    @Test
    public void makeBodySubstitutesTokensAndSeparatesResults()
    {
        Vector results = new Vector();
        results.add(result(101, 18, "PTPORTAL"));
        results.add(result(102, 43, "PTPORTAL"));

        // A null prefix makes each result's name plain bold text.
        String body = mailer("text/html", null, 0).makeBody(new Subscriber(1, "Ann", "ann@example.com"), results);

        // <name> is the subscriber's name and <search_name> is the mailer's first argument. Each
        // result shows its name, its summary and a "Modified" date.
        assertTrue(body, body.startsWith("Hi Ann and Ann (Reports)<b>Q3 &amp; Q4</b><br>Sales<br><i>Modified "));
        assertTrue(body, body.endsWith("</i>Bye Ann"));
        // Two results give exactly one separator, so the separator goes between results. The -1
        // limit keeps trailing empty parts, so a trailing separator would also be counted.
        assertEquals(body, 1, body.split("<hr>", -1).length - 1);
    }

    @Test
    public void htmlEncoder()
    {
        // Quotes are encoded, and '?' passes through unchanged.
        assertEquals("a&lt;b&gt; &amp; &quot;c&quot; z?", HTMLEncoder.encode("a<b> & \"c\" z?"));
        // null gives an empty string, not an exception.
        assertEquals("", HTMLEncoder.encode(null));
    }

    @Test
    public void dateParser()
    {
        Date date = new Date(1797478934000L);
        // The default date-time format parses back to the same instant.
        assertEquals(date.toString(), new XPDateTime(date).toString(),
            DateParser.parse(DateFormat.getDateTimeInstance().format(date)).toString());
        String shortForm = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT).format(date);
        // The short form has no seconds, so the parsed time is earlier than one minute after the
        // original.
        assertTrue(new XPDateTime(date.getTime() + 60000).After(DateParser.parse(shortForm)));
        // Text that does not parse gives null rather than throwing.
        assertNull(DateParser.parse("not a date"));
        assertNull(DateParser.parse(null));
    }
}
