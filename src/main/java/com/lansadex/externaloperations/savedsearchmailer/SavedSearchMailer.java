/*
 * Command-line entry point that parses positional arguments, opens the saved search, and mails
 * each subscriber the results found for them. main logs the arguments with the token and password
 * masked, then builds and runs the mailer. It exits with 0 on success or 1 after any caught
 * exception. run creates one SavedSearch and one Mailer, loops over the subscribers, and closes
 * the mailer in a finally block even when a search or send fails partway.
 */
package com.lansadex.externaloperations.savedsearchmailer;

import com.lansadex.openfoundation.util.XPDateTime;

import java.util.Vector;

public class SavedSearchMailer
{
    String m_securityToken;
    int m_savedSearchId;
    XPDateTime m_lastRunTime;
    String m_sender;
    String m_server;
    String m_user;
    String m_password;
    String m_replyto;
    String m_mimeType;
    String m_subject;
    String m_bodyHeader;
    String m_bodySeparator;
    String m_bodyFooter;
    String m_docURLPrefix;
    int    m_undocFlags;

    /**
     * Bit value tested against m_undocFlags. The flags are passed unchanged to the Mailer.
     */
    final static int FLAG_USE_DOC_URL_FOR_CARDS = 1;

    public static void main (String[] args)
    {
        int exitcode = 0;

        // the security token (0) and the password (6) are masked in the logs
        if (Debug.enabled)
        {   
            Debug.trace ("SavedSearchMailer invoked with " + args.length + " arguments:");
            for (int i = 0; i < args.length; i++) 
                Debug.trace (" " + i + ": " + (i == 0 || i == 6 ? "****" : args[i]));
        }

        try
        {   
            Log.print ("SavedSearchMailer invoked with " + args.length + " arguments:");
            for (int i = 0; i < args.length; i++) 
                Log.print (" " + i + ":" + (i == 0 || i == 6 ? "****" : args[i]));
            Log.println (".");

            // The constructor parses and validates the arguments, so a bad argument lands in the
            // catch below with exit code 1.
            new SavedSearchMailer(args).run();
        }

        catch (Exception e)
        {   
            Log.println ("SavedSearchMailer failed with exception " + e);
            e.printStackTrace ();
            exitcode = 1;
        }
        finally
        {
            // Exiting in finally ends the process with the chosen code on both the success and
            // failure paths.
            System.exit (exitcode);
        }
    }

    /**
     * Arguments 0–4 are required: security token, saved search ID, last run time or "N/A", sender
     * and server. Arguments 5–14 are optional. A missing one, or "N/A", leaves the field null, or
     * 0 for the flags.
     */
    SavedSearchMailer (String[] args)
    {
        if (args.length < 5)
        {
            throw new RuntimeException ("Not enough arguments");
        }
        m_securityToken = args[0];
        try
        {
            // Example: "42" gives 42, while "4x" is turned into the non-numeric message.
            m_savedSearchId = Integer.valueOf (args[1]).intValue();
        }
        catch (Exception e)
        {
            throw new RuntimeException ("<saved_search_id> is not numeric");
        }
        if (!args[2].equals ("N/A"))  //supply N/A for last job runtime to not do includetime check
        {
            // A null from the parser means the text was not accepted as a date.
            m_lastRunTime = DateParser.parse (args[2]);
            if (m_lastRunTime == null) 
                throw new RuntimeException ("<last_job_runtime> has invalid date/time format");
        }

        m_sender = args[3];
        m_server = args[4];

        //////// PARAMETERS FROM HERE ON CAN BE NULL //////////////
        if (args.length > 5 && !args[5].equals ("N/A"))
            m_user = args[5];
        if (args.length > 6 && !args[6].equals ("N/A"))
            m_password = args[6];
        if (args.length > 7 && !args[7].equals ("N/A"))
            m_replyto = args[7];
        if (args.length > 8 && !args[8].equals ("N/A"))
            m_mimeType = args[8];
        if (args.length > 9 && !args[9].equals ("N/A"))
            m_subject = args[9];
        if (args.length > 10 && !args[10].equals ("N/A"))
            m_bodyHeader = args[10];
        if (args.length > 11 && !args[11].equals ("N/A"))
            m_bodySeparator = args[11];
        if (args.length > 12 && !args[12].equals ("N/A"))
            m_bodyFooter = args[12];
        if (args.length > 13 && !args[13].equals ("N/A"))
            m_docURLPrefix = args[13];
        if (args.length > 14 && !args[14].equals ("N/A"))
        {
            try
            {
                // Decimal is tried first, so "10" gives 10, not 16. "1F" fails as decimal and
                // gives 31 in base 16. Text that is valid in neither base throws
                // NumberFormatException out of the constructor.
                m_undocFlags = Integer.parseInt (args[14]);
            }
            catch (Exception e)
            {   // if hex then try base 16 conversion
                m_undocFlags = Integer.parseInt(args[14], 16);
            }        
        }
    }

    void run ()
    {
        // Constructing the search connects and loads the subscribers, so any failure there happens
        // before a mailer exists.
        SavedSearch search = new SavedSearch(m_securityToken,m_savedSearchId,m_lastRunTime);
        Debug.trace ("SavedSearchMailer accessed saved search " + m_savedSearchId + " and found " + search.m_subscribers.size() + " subscribers");

        if (m_subject == null)
        {
            m_subject = search.name ();
        }
        // One Mailer, which also receives the portal session, is shared by all subscribers.
        Mailer mailer = new Mailer (search.name (),search.m_ptSession , m_server, m_user, m_password, m_replyto, m_sender, m_mimeType, m_subject, m_bodyHeader, m_bodySeparator, m_bodyFooter, m_docURLPrefix, m_undocFlags);
        try
        { 
        	for (int i = 0; i < search.m_subscribers.size(); i++)
        	{
        		Subscriber subscriber = (Subscriber) search.m_subscribers.elementAt (i);
                Debug.trace ("SavedSearchMailer processes subscriber #" + i + " - " + subscriber.m_name);
        		// An exception from a search or send is not caught here. The remaining subscribers
        		// are skipped and main exits with 1, while the finally block still closes the
        		// mailer.
        		Vector results = search.results (subscriber);
                Debug.trace ("SavedSearchMailer got " + results.size() + " results for this subscriber");
        		// Subscribers whose filtered results are empty get no email.
        		if (results.size() > 0)
        		{
                    Debug.trace ("SavedSearchMailer mails results to " + subscriber.m_email);
        			mailer.send (subscriber, results);
        		}
        	}
        }
        finally 
        {
            mailer.close (); 
        }
    }
}
