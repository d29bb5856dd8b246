/*
 * Opens a saved search through a portal session, builds the list of its subscribers who have email
 * addresses, and runs the search as each subscriber to collect results for mailing. The
 * constructor connects before it builds the subscriber list, because the list needs the open
 * session and search object. results() reuses both objects for every subscriber. Portal factory
 * setup happens once per JVM, through a static flag checked inside a synchronized initializer.
 * Each search hit is filtered by its last-modified time against the optional last run time and
 * becomes a Result with object ID, class ID, name, summary, date, URL and application.
 */
package com.lansadex.externaloperations.savedsearchmailer;

import com.lansadex.openfoundation.util.XPConvert;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openfoundation.util.XPStringBuilder;
import com.lansadex.openfoundation.util.XPStringUtility;
import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.openkernel.factory.OKConfigFactory;
import com.lansadex.server.IPTProfileManager;
import com.lansadex.server.IPTSavedSearch;
import com.lansadex.server.IPTSearchRequest;
import com.lansadex.server.IPTSearchResponse;
import com.lansadex.server.IPTSession;
import com.lansadex.server.IPTUser;
import com.lansadex.server.IPTUserInfo;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.xpshared.config.ConfigPathResolver;

import java.util.Vector;

class SavedSearch
{
    SavedSearch (String securityToken, int savedSearchId, XPDateTime lastRunTime)
    {
        m_savedSearchId = savedSearchId;
        m_lastRunTime = lastRunTime;
        connect (securityToken);
        prepareSubscriberList ();
    }

    String name ()
    {
        return m_ptSearch.GetName ();
    }

    /**
     * Set only inside the synchronized initializer. Once it is true, later sessions skip setting
     * up the portal factory again.
     */
    static boolean m_bInitialized = false;
    
    /**
     * Must run before any session is created: it loads the "portal" configuration context from the
     * resolved config folder and passes it to the factory. Synchronization keeps two concurrent
     * first calls from both initialising.
     */
    private static synchronized void InternalInitIfNecessary()
    {
        if (m_bInitialized == false)
        {
            String configFolder = ConfigPathResolver.GetOpenConfigPath();
            IOKContext ctx = OKConfigFactory.createInstance (configFolder, "portal");
            PortalObjectsFactory.Init (ctx);
            m_bInitialized = true;
        }
    }

    /**
     * Collapses each run of slashes or backslashes into one delimiter, then adds or strips a
     * trailing delimiter according to the flag. Example with delimiter "/": a//b\c/ collapses to
     * a/b/c/. It stays a/b/c/ when forcing and becomes a/b/c when not forcing.
     */
    public final static String FormatPath(String _strPath, String _strDelimiter, boolean _bForceEndsWith) 
    {
      XPStringBuilder buf = new XPStringBuilder(_strPath);
      int nStart=0;
      int nEnd;
      for(int i=0;i<buf.GetLength();i++)
      {
        if((buf.CharAt(i) == '\\') || (buf.CharAt(i) == '/'))
        {
            nStart=i;
            while((buf.CharAt(i) == '\\') || (buf.CharAt(i) == '/'))
            {
                i++;
                if(i==buf.GetLength())
                    break;
            }
            nEnd=i;
            buf.Replace(nStart, nEnd, _strDelimiter);
            // Puts the index on the last character of the inserted delimiter, so the loop
            // increment resumes just after it and the replacement is not scanned again.
            i = nStart + (_strDelimiter.length()-1);
        }
      }
      
      String strIntermediate = buf.ToString();
      XPStringBuilder bufIntermediate = new XPStringBuilder(strIntermediate);
      boolean bAlreadyEndsWith = false;
      
      nEnd=strIntermediate.length();
      // Takes the tail of the collapsed text, as long as the delimiter, and compares it to the
      // delimiter without regard to case.
      nStart = strIntermediate.length() - _strDelimiter.length();
      if(XPStringUtility.CompareIgnoreCase(bufIntermediate.Substring(nStart, nEnd), _strDelimiter) == 0)
        bAlreadyEndsWith = true;  
      
      if(_bForceEndsWith)
      {
        if(bAlreadyEndsWith) 
        {
          return strIntermediate;
        }
        else 
        { 
          // buf already holds the collapsed text, so appending to buf gives the same string as
          // appending to the intermediate copy.
          buf.Append(_strDelimiter);
          return buf.ToString();
        }
      }
      else 
      {
        if(!bAlreadyEndsWith)
          return strIntermediate;
        else
        {
          buf.Remove(nStart,nEnd);
          return buf.ToString();
        }
      }
    }
    
    /**
     * A null session or a missing saved search stops construction with a RuntimeException before
     * any subscriber work starts.
     */
    void connect (String securityToken)
    {
        InternalInitIfNecessary();
        m_ptSession = PortalObjectsFactory.CreateSession ();
        m_ptSession.Reconnect (securityToken);
        if (m_ptSession == null)
        {
            // the security token is not written to the log
            Log.println ("Error: couldn't connect with the supplied credentials");
            throw new RuntimeException ("Unable to connect");
        }

        m_ptSearch = (IPTSavedSearch) m_ptSession.GetSavedSearches ().Open (m_savedSearchId, false);
        if (m_ptSearch == null)
        {
            throw new RuntimeException ("Saved Search object with this ID does not exist or not accessible");
        }
    }

    /**
     * A null ID array fails the whole run. A failure for a single user is only logged, and that
     * user is skipped. A user without an email is skipped the same way, through the thrown "no
     * email" exception. The display name falls back from full name to user name, then login name,
     * then the literal "User".
     */
    void prepareSubscriberList ()
    {
        int[] userIds = m_ptSearch.RetrieveSubscribedUsers ();
        if (userIds == null)
        {
            throw new RuntimeException ("Saved Search object failed to retrieve subscribers");
        }
        // The profile manager is fetched once and reused for every subscriber lookup in the loop.
        IPTProfileManager ptPM = (IPTProfileManager) m_ptSession.OpenGlobalObject (58, false);

        m_subscribers = new Vector ();
        for (int i = 0; i < userIds.length; i++)
        {
            int userId = userIds[i];
            try
            {
                IPTUserInfo ptUI = ptPM.GetUserInfo (userId);
                String email = ptUI.GetEmail();
                if (email == null) throw new RuntimeException ("no email");
                String name = ptUI.GetFullName();
                if (name == null)
                {
                    IPTUser ptU = (IPTUser) m_ptSession.GetUsers().Open (userId, false);
                    name = ptU.GetName();
                    if (name == null)
                    {
                         name = ptU.GetLoginName();
                    }
                    if (name == null)  name = "User";
                }

                if (ptUI != null)
                {
                    m_subscribers.addElement (new Subscriber (userId, name, email));
                }
            }
            catch (Exception e)
            {
                Log.println ("Warning: couldn't access subscriber " + userId + ", continuing.");
            }
        }
    }

    /**
     * Search times count minutes from the start of 2000 UTC. Multiplying by 60000 gives
     * milliseconds, and adding the offset from 1970 to 2000 gives epoch milliseconds. Example:
     * 1440.0 gives 86,400,000 ms, so 946,771,200,000 epoch ms, one day into 2000. The cast drops
     * any fractional millisecond.
     */
    XPDateTime ConvertSearchDateTimeToXPDateTime(double searchTime)
    {
        long msec2000 = (long)(searchTime * 60000.0);
        long msec1970 = msec2000 + 946684800000L;
        return new XPDateTime(msec1970);
    }
    
    /**
     * Runs the search as the given subscriber, after setting request setting 11 to 100 on the
     * shared request object, which every call sets again. A hit is kept when no last run time was
     * given, when it has no date, or when it changed after the last run.
     */
    Vector results (Subscriber s)
    {
        IPTSearchRequest ptRequest = m_ptSearch.GetSearchRequest ();
        ptRequest.SetSettings (11, new Integer(100));
        IPTSearchResponse ptResponse = m_ptSearch.SearchAsUser (s.m_userId);
        int nresults = ptResponse.GetResultsReturned ();
        Vector results = new Vector ();
        for (int n = 0; n < nresults; n++)
        {
            //check date
            double dLastModified = 0.0;
            // A missing or unreadable date leaves 0.0, which the filter below treats as undated,
            // so the item is kept.
            try
            {
                dLastModified = ptResponse.GetFieldsAsDouble(n, 4);
            } 
            catch (Exception e)
            {
                Debug.trace ("Failed to get last modified date for item #" + n + ": " + e);
            }
           
            XPDateTime lastModified = ConvertSearchDateTimeToXPDateTime(dLastModified);
            // Example: with the last run at noon, an item modified at 11:00 is dropped and one
            // modified at 13:00 is kept. With "N/A" as the last run time, every item is kept.
            if (m_lastRunTime == null ||  //user doesn't want date check
                dLastModified == 0.0 ||   //no date on search result
                lastModified == null ||   //failed conversion from double to XPDate
                lastModified.After (m_lastRunTime))  //date check passed
            {
               
                // These defaults stand when a field read fails or the hit is not a portal item.
                // Only the portal branch reads the class ID field, and only the collab branch can
                // switch it to 47.
                int objid = 0;
                int clsid = 43;

                String sApp = ptResponse.GetResultApp(n);

                if (sApp.equals(Result.PORTAL_APP))
                {
                    try
                    {
                        objid = ptResponse.GetFieldsAsInt (n, 51);
                    }
                    catch (Exception e)
                    {
                        Debug.trace ("Failed to get object ID for item #" + n + ": " + e);
                    }
                    try
                    {
                        clsid = ptResponse.GetFieldsAsInt (n, 56);
                    }
                    catch (Exception e)
                    {
                        Debug.trace ("Failed to get class ID for item #" + n + ": " + e);
                    }
                }

                else if (sApp.equals(Result.COLLAB_APP))
                {
                    // A negative collab ID sets the class ID to 47 and is stored as its absolute
                    // value, e.g. -12 gives clsid 47, objid 12. An unparsable ID here, or in the
                    // content branch below, throws out of results() uncaught, unlike the portal
                    // field reads.
                    objid = GetCollabPortletOrWebServiceID(n, ptResponse);
                    if(objid < 0)
                    {
                        clsid = 47;
                        objid = -1 * objid;
                    }
                }
                else    //ContentPortlet result
                    objid = GetResultContentPortletID (n, ptResponse);

                // Name, summary and URL each default to "unknown" on their own, so one failed
                // field read keeps the result instead of dropping it.
                String name = "unknown";
                try
                {
                    name = ptResponse.GetFieldsAsString (n, 1);
                }
                catch (Exception e)
                {
                    Debug.trace ("Failed to get object name for item #" + n + ": " + e);
                }
                String summary = "unknown";
                try
                {
                    summary = ptResponse.GetFieldsAsString (n, 2);
                }
                catch (Exception e)
                {
                    Debug.trace ("Failed to get object summary for item #" + n + ": " + e);
                }
                String url = "unknown";
                try
                {
                    url = ptResponse.GetFieldsAsString (n, 5);
                }
                catch (Exception e)
                {
                    Debug.trace ("Failed to get object URL for item #" + n + ": " + e);
                }

                Debug.trace ("SavedSearchMailer prepares result #" + n + ", which is clsid=" + clsid + ", objid=" + objid);

                
                Result result = new Result (objid, clsid, name, summary, lastModified, url, sApp);
                results.addElement (result);
            }
        }
        return results;
    }    

  /**
   * Parses internal field 10 as an integer. On failure the exception message is traced together
   * with the guidance text, and an XPException carrying only the guidance text is thrown to the
   * caller.
   */
  private int GetCollabPortletOrWebServiceID(int _index, IPTSearchResponse _ptResponse)
  {
    int id = -1;
    String s = _ptResponse.GetResultInternalField(_index, 10);
    try
    {
      id = XPConvert.ToInteger(s);
    }
    catch (Exception e)
    {
      String BAD_COLLAB_MESSAGE = "Got invalid Collab portlet or webservice ID.  For Collab 3.0, complete Collab installation by using the Project Selector portlet to open a project.  For Collab 4.0, visit the Collaboration Server Administration utility, which should automatically fix this problem.  If these steps do not solve the problem, check for Collab installer errors or an incorrect Collab configuration.  Exception Message: ";
      Debug.trace(e.getMessage() + BAD_COLLAB_MESSAGE);
      throw new XPException(BAD_COLLAB_MESSAGE);
    }

    return id;
  }

  private String GetCollabURLPrefix(IPTSearchResponse _ptResponse)
  {
    return _ptResponse.GetResultInternalField(0, 11);
  }

  /**
   * Same pattern for content portlet results, using internal field 9. The caught exception is
   * wrapped in an XPException and rethrown.
   */
  private int GetResultContentPortletID(int _index, IPTSearchResponse _ptResponse)
  {
    int id = -1;
    String s = _ptResponse.GetResultInternalField(_index, 9);
    try
    {
      id = XPConvert.ToInteger(s);
    }
    catch (Exception ee)
    {
      throw XPException.GetInstance(ee);
    }
    return id;
  }

    int m_savedSearchId;
    /**
     * Also handed to the Mailer by SavedSearchMailer.run().
     */
    IPTSession m_ptSession;
    /**
     * Null means no date filtering. It comes from the mailer's third argument.
     */
    XPDateTime m_lastRunTime;
    IPTSavedSearch m_ptSearch;
    /**
     * Holds Subscriber objects only for users whose info and email could be read.
     * SavedSearchMailer.run() reads it directly.
     */
    Vector m_subscribers;
}
