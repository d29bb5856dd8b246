/*
 * Composes and sends one e-mail per subscriber listing saved-search results. The constructor
 * stores SMTP settings and text templates. send fills tokens into those templates and turns each
 * result into a link. sendMessage then connects, sends and disconnects, so every message uses its
 * own SMTP connection. The static flip flag is shared by all Mailer instances and persists between
 * messages.
 */
package com.lansadex.externaloperations.savedsearchmailer;

import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.server.IPTSession;

import java.text.DateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.Vector;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

class Mailer
{
    Mailer(String searchName, IPTSession ptSession,
           String server, String user, String password,
           String replyto, String sender,
           String mimeType,
           String subject,
           String bodyHeader, String bodySeparator, String bodyFooter,
           String docURLPrefix, int undocFlags)
    {
	m_searchName = searchName;
	m_ptSession = ptSession;
	m_server = server;   		// smtp config
	m_user = user;       		//      "
	m_password = password;  	//      "
	m_replyto = replyto;		//      "
	m_sender = sender;   		//      "
	m_mimeType = mimeType;		// contentType
	m_subject = subject;		// templates
	m_bodyHeader = bodyHeader;	//	( always
	m_bodySeparator = bodySeparator;//    free   )
	m_bodyFooter = bodyFooter;	//    text    )
	m_docURLPrefix = docURLPrefix;	// URL prefix
	m_undocFlags = undocFlags;	// undocumented flags

        // A null or text/plain MIME type selects plain output: no HTML tags, and carriage returns
        // instead of <br> as line breaks.
        m_plain = m_mimeType == null || m_mimeType.startsWith("text/plain");

	// A missing separator defaults to two line breaks in the chosen format.
	if (m_bodySeparator == null)
	    m_bodySeparator = m_plain ? "\r\r" : "<br><br>";
    }

    void send(Subscriber subscriber, Vector results)
    {
        String subject = makeSubject(subscriber);
        String body = makeBody(subscriber, results);

        sendMessage(subject, body, subscriber.m_email);
    }

    void sendMessage(String subject, String body, String address)
    {
	// open is outside the try, so a failed connection escapes as a RuntimeException and close is
	// skipped.
	open();

        try
        {
            MimeMessage message = new MimeMessage(m_mailSession);

            // Without a reply-to setting a fixed fallback address is used, with m_sender as
            // display name.
            message.setFrom(new InternetAddress((m_replyto == null) ? "mailer@mailhost.example" : m_replyto, m_sender));
            message.setSubject(subject);
            message.setContent(body, m_mimeType == null ? "text/plain" : m_mimeType);
            message.setRecipient(Message.RecipientType.TO, new InternetAddress(address));

            m_mailTransport.sendMessage(message, message.getAllRecipients());
        }

        catch (Exception e)
        {
           // Send failures are only logged, so one bad address does not stop later mailings.
           Log.println("Warning: mail to "+address+" failed: "+e);
        }

	close();
    }

    String makeSubject(Subscriber subscriber)
    {
	return substituteTokens(m_subject, subscriber);
    }

    String makeBody(Subscriber subscriber, Vector results)
    {
	StringBuffer sb = new StringBuffer();

        if (m_bodyHeader != null)
	    sb.append(substituteTokens(m_bodyHeader, subscriber));

	// Each result gives a link line, a break, its description and a break, then the modified date.
	for (int i=0; i<results.size(); i++)
        {
            Result result = (Result)results.elementAt(i);

            if (!m_plain)
                sb.append("<b>");

            sb.append(makeURL(result));

            if (!m_plain)
                sb.append("</b>");

	    sb.append(breakString());

            if (result.m_description != null)
            {
                sb.append(result.m_description);
		sb.append(breakString());
            }

            if (!m_plain)
                sb.append("<i>");

            sb.append("Modified ");
	    sb.append(result.m_lastModified.toString());

            if (!m_plain)
                sb.append("</i>");

	    // Separators go only between results: three results get two. Tokens are substituted on
	    // each use, so a <flip_gray_bg> separator alternates colour.
	    if (i != results.size()-1 && m_bodySeparator != null)
		sb.append(substituteTokens(m_bodySeparator, subscriber));
        }

        if (m_bodyFooter != null)
	    sb.append(substituteTokens(m_bodyFooter, subscriber));

	System.out.println("BODY: "+sb.toString());

        return sb.toString();
    }

    String breakString()
    {
	return m_plain ? "\r" : "<br>";
    }

    /**
     * Without a prefix, only the name is returned. Results outside the portal, or class 18 when
     * FLAG_USE_DOC_URL_FOR_CARDS is set, link to their own URL. The rest link through the portal
     * prefix with class and object IDs.
     */
    String makeURL(Result result)
    {
        if (m_docURLPrefix == null)
            return result.m_name;

	StringBuffer sb = new StringBuffer();
	// A null m_appType counts as non-portal, because equals is called on the constant.
	boolean usedirectlink = (!Result.PORTAL_APP.equals(result.m_appType)) ||
	    ((result.m_classId == 18) && (m_undocFlags & SavedSearchMailer.FLAG_USE_DOC_URL_FOR_CARDS) != 0);

	if (usedirectlink)
	{
		if (!m_plain)
			{
                String url = result.m_docURL;

                if (!Result.PORTAL_APP.equals(result.m_appType))
                {
                    // route documents of other applications through the portal gateway

                    try
                    {
                        // The gateway URL is the prefix up to its '?', then segments with object
                        // and class IDs, then the escaped document URL. A prefix without '?' makes
                        // substring throw, and the catch keeps the raw URL.
                        int pos = m_docURLPrefix.indexOf("?");

                        url = m_docURLPrefix.substring(0, pos) +
                            "/gateway/PTARGS_0_0_" + result.m_objectId + "_0_0_" + result.m_classId +
                            "/" + CreateGatewayFriendlyURL(result.m_docURL);
                    }

                    catch (Exception e)
                    {
                        Log.println("Error: unable to gateway url. The DOC_URL_PREFIX parameter may not be set properly: "+e);
                        url = result.m_docURL;
                    }
                }

			sb.append("<a href=\"");
			// Only the URL is encoded here; the name was encoded when the Result was built.
			sb.append(HTMLEncoder.encode(url));
			sb.append("\">");
			sb.append(result.m_name);
			sb.append("</a>");
			}
		else
		{
                sb.append(result.m_name);
                sb.append(breakString());
                sb.append(result.m_docURL);
            }
	}
	else
	{
        if (!m_plain)
		{
			sb.append("<a");
			if (result.m_classId == 43)
				sb.append(" target=\"_ptblank\"");
			sb.append(" href=\"");
		}

		// The prefix must already hold a query string, since parameters are appended with '&'. For
		// class 43 and object 7 it ends "&in_hi_ClassID=43&in_hi_ObjectID=7". In plain mode this
		// URL is the whole output, without the name.
		sb.append(m_docURLPrefix);
        sb.append("&in_hi_ClassID=");
        sb.append(String.valueOf(result.m_classId));
        sb.append("&in_hi_ObjectID=");
        sb.append(String.valueOf(result.m_objectId));

        if (!m_plain)
        {
            sb.append("\">");
            sb.append(result.m_name);
            sb.append("</a>");
        }
    }

    return sb.toString();
}


    private static String CreateGatewayFriendlyURL(String strURL)
    {
        int iPos = strURL.indexOf('?');
        String strResult = "";

        if (-1 == iPos)
        {
            strResult = Replace(strURL, "%", "%25");
            strResult = Replace(strResult, ";", "%3B");
            strResult = Replace(strResult, "://", ";/");
            strResult = Replace(strResult, ":", ";");

            return strResult;
        }

        String strURLPath = strURL.substring(0, iPos);
        strResult = Replace(strURLPath, "%", "%25");
        strResult = Replace(strResult, ";", "%3B");
        strResult = Replace(strResult, "://", ";/");
        strResult = Replace(strResult, ":", ";");

        return strResult + strURL.substring(iPos);
    }

    /**
     * Replaces non-overlapping matches left to right, resuming in the original string, so inserted
     * text is never rescanned. Replace("a%b%", "%", "%25") gives "a%25b%25".
     */
    private final static String Replace (String s, String sub, String with)
    {
        int c = 0;
        int i = s.indexOf (sub, c);

        if (i == -1) {return (s);} // Return original if "sub" isn't in "s"
        XPStringBuilder buf = new XPStringBuilder (s.length() + with.length());  // Build output string

        do
        {
            buf.Append(s.substring(c, i));
            buf.Append(with);
            c = i + sub.length();
        } while ((i = s.indexOf(sub, c)) != -1);

        if (c < s.length()) {buf.Append(s.substring(c,s.length()));}

        return buf.ToString();
    }


    /**
     * Order must match the case numbers in substituteToken.
     */
    static String tokens[] =
    {
	"<name>",
	"<date>",
	"<search_name>",
	"<flip_gray_bg>",
    };

    /**
     * Static, so colour alternation carries over between instances and messages.
     */
    static boolean flip = false;

    String m_searchName;
    IPTSession m_ptSession;
    String m_server;
    String m_user;
    String m_password;
    String m_replyto;
    String m_sender;
    String m_mimeType;
    String m_subject;
    String m_bodyHeader;
    String m_bodySeparator;
    String m_bodyFooter;
    String m_docURLPrefix;
    int m_undocFlags;
    boolean m_plain;

    /**
     * Each token is replaced one occurrence per pass, at most 100 times. Since each pass searches
     * from the start, the cap also stops the loop when a substituted value contains the token
     * itself.
     */
    String substituteTokens(String str, Subscriber subscriber)
    {
	for (int i=0; i<tokens.length; i++)
	{
            BooleanHolder wasfound = new BooleanHolder(true);

            for (int j=0; wasfound.value && j<100; j++)
		str = substituteToken(str, subscriber, i, wasfound);
	}

	return str;
    }

    String substituteToken(String str, Subscriber subscriber, int i, BooleanHolder wasfound)
    {
        StringBuffer sb = new StringBuffer();
        int k = str.indexOf(tokens[i], 0);

        if (k >= 0)
        {
	    sb.append(str.substring(0,k));

	    switch (i)
	    {
            case 0:
                sb.append(subscriber.m_name);
	    	    break;
            case 1:
                // Formats the current time at each replacement, using the default locale.
                sb.append(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(new Date()));
	    	    break;
            case 2:
                sb.append(m_searchName);
	    	    break;
            case 3:
                sb.append(flip?"\"#f0f0f0\"":"\"#e0e0e0\"");
                flip=!flip;
	    	    break;
	    }

	    sb.append(str.substring(k + tokens[i].length()));
            wasfound.value = true;

        	return sb.toString();
    	}

        wasfound.value = false;

        return str;
    }

    /**
     * Gets a fresh SMTP transport per call; any connect failure becomes a RuntimeException.
     */
    void open()
    {
       try
       {
	   m_mailTransport = m_mailSession.getTransport("smtp");

           m_mailTransport.connect(m_server, m_user, m_password);
	}

	catch (Exception e)
	{
            throw new RuntimeException("Error opening mailer: "+e);
	}
    }

    void close()
    {
	try
	{
	    m_mailTransport.close();
	}
	catch (Exception e)
	{
	}
    }

    /**
     * Settings come from JVM system properties, and every Mailer shares the JVM-wide default
     * session.
     */
    Properties m_mailProperties = System.getProperties();
    Session m_mailSession = Session.getDefaultInstance(m_mailProperties, null);
    Transport m_mailTransport = null;
}
