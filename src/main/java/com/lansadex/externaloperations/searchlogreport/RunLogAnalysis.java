package com.lansadex.externaloperations.searchlogreport;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.openkernel.factory.OKConfigFactory;
import com.lansadex.openlog.OpenLogService;
import com.lansadex.server.IPTLogAnalysis;
import com.lansadex.server.IPTScheduledOperation;
import com.lansadex.server.IPTSession;
import com.lansadex.server.PortalObjectsFactory;
import com.lansadex.xpshared.config.ConfigPathResolver;

import java.util.GregorianCalendar;
import java.util.Hashtable;

/**
 * Command-line tool that runs the portal's search log analysis over a date range and reports the
 * job status through its exit code.
 */
public class RunLogAnalysis
{
    //used to connect to the portal
    protected static IPTSession m_ptSession;
    protected static String m_securityToken;

    //command-line arguments
    protected static String m_startDateArg = null;
    protected static String m_endDateArg = null;
    protected static String m_numPreviousDaysArg = null;
    protected static String m_numTopQueriesArg = null;

    //real values of command-line arguments (if they have defaults or need converting)
    protected static int m_numTopQueries = 20;
    protected static int m_numPreviousDays = 7;
    protected static GregorianCalendar m_startDate = null;
    protected static GregorianCalendar m_endDate = null;

    //hashtable with arg-value pairs, e.g. <-startDate,2003-1-2>
    protected static Hashtable m_flaggedArgs = new Hashtable();

    protected static void parseCommandArgs(String[] args)
    {
        //zero length args means nothing was passed in (null and args.length > 0 can't happen since it isn't possible to do a call like: run TestFile null)
        if(args.length==0 || args.length==1)
            exitWithUsage();

        m_securityToken = args[0];
        
        for(int i=1;i<args.length;i++)
        {
            // A flag is taken only when a value follows it; tokens that are not flags are ignored,
            // and a trailing flag with no value is dropped. For a repeated flag, the last value
            // wins.
            if(args[i].startsWith("-") && i+1<args.length)
            {
                m_flaggedArgs.put(args[i],args[i+1]);
                // Skips the value just stored so it is not read as another token.
                i++;
            }
        }        
    }
    
    /**
     * Expects a four-digit year and a two-digit month, with dashes at positions 4 and 7; the day
     * is the rest of the string. For example, "2003-02-05" gives year 2003, calendar month 1 and
     * day 5. A string shorter than 8 characters fails on charAt and is reported through the catch.
     */
    protected static GregorianCalendar convertDate(String dateArg)throws Exception
    {
        try
        {
            int year;
            int month;
            int day;
            
            // we'll extract the int values for the year, month, and day
            if(dateArg.charAt(4)!='-' || dateArg.charAt(7)!='-')
                throw new Exception("Dates must be specified in the format YYYY-mm-dd");
            
            String yearString = dateArg.substring(0,4);
            year = Integer.valueOf(yearString).intValue();            
            String monthString = dateArg.substring(5,7);
            month = Integer.valueOf(monthString).intValue();            
            String dayString = dateArg.substring(8);
            day = Integer.valueOf(dayString).intValue();

            // note -1 is to account for the fact that GregorianCalendar months are zero indexed, so Febuary
            // is 1, etc.
            GregorianCalendar returnValue = new GregorianCalendar(year,month-1,day);
            return returnValue;
        }
        catch(Exception e)
        {
            System.err.println("Error converting date: " + e.getMessage() + " ( Dates must be specified in the format YYYY-mm-dd )");
            exitWithUsage();
        }
        // Never reached, since exitWithUsage calls System.exit; it is here only so every path
        // returns a value.
        return null;
    }
    
    protected static void exitWithUsage()
    {
        System.err.println("usage: java RunLogAnalysis <securityToken> -numPreviousDays 7 -numTopQueries 10 OR java RunLogAnalysis -startDate 2002-12-18 -endDate 2003-1-18 -numTopQueries 10 (the numTopQueries parameter is optional; its default value is 20)");
        System.exit(1);
    }
    
    /**
     * Mutual-exclusion checks run before any parsing, so conversion only sees a valid combination
     * of flags.
     */
    protected static void checkAndConvertCommandArgs()throws Exception
    {
        m_startDateArg = (String)m_flaggedArgs.get("-startDate");
        m_endDateArg = (String)m_flaggedArgs.get("-endDate");
        m_numPreviousDaysArg = (String)m_flaggedArgs.get("-numPreviousDays");
        m_numTopQueriesArg = (String)m_flaggedArgs.get("-numTopQueries");
        
        // determine whether the user has specified all the appropriate command-line parameters
        if(m_startDateArg==null && m_endDateArg==null && m_numPreviousDaysArg==null)
        {
            System.err.println("Either the -numPreviousDays parameter must be specified or both the -startDate and -endDate parameters must be specified");
            exitWithUsage();
        }
        
        // the user can specify either a start/end parameter combo, or they can specify a parameter like past three days
        if(m_numPreviousDaysArg!=null && (m_startDateArg!=null || m_endDateArg!=null))
        {
            System.err.println("Cannot specify both numPreviousDays and startDate and/or endDate. Either specify only numPreviousDays or both startDate and endDate.");
            exitWithUsage();
        }
        
        // check if only one of {start, end} date is specified
        if( (m_startDateArg==null && m_endDateArg!=null) || (m_endDateArg==null && m_startDateArg!=null) )
        {
            System.err.println("startDate and endDate must both be specified- one cannot be specified without the other");
            exitWithUsage();
        }

        // process the numPreviousDays param
        if(m_numPreviousDaysArg!=null)
        {
            try
            {
                m_numPreviousDays = Integer.valueOf(m_numPreviousDaysArg).intValue();
                // Zero or negative values are rejected; text that is not a number is caught below.
                if(m_numPreviousDays<=0)
                {
                    System.err.println("-numPreviousDays must be a positive integer");
                    exitWithUsage();
                }
            }
            catch(Exception e)
            {
                System.err.println("error parsing the -numPreviousDays argument. numPreviousDays must be specified as an integer");
                exitWithUsage();
            }
        }
        // numPreviousDays argument isn't specified, so let's look at the startDate and endDate parameters
        else
        {
            m_startDate = convertDate(m_startDateArg);
            m_endDate = convertDate(m_endDateArg);
            
            // before() is strict, so equal start and end dates are allowed.
            if(m_endDate.before(m_startDate))
            {
                System.err.println("endDate cannot be before startDate");
                exitWithUsage();
            }
        }        

        // now let's process the numTopQueries param
        if(m_numTopQueriesArg!=null)
        {
            try
            {
                m_numTopQueries = Integer.valueOf(m_numTopQueriesArg).intValue();
                if(m_numTopQueries<=0)
                    throw new Exception("");
            }
            catch(Exception e)
            {
                System.err.println("-numTopQueries must be specified as a positive integer");
                exitWithUsage();
            }        
        }
        
    }
    
    public static void main(String[] args)throws Exception
    {
        // Starts at 1 so that any exception before the status check exits as a failure.
        int exitcode = 1;
        try
        {
            parseCommandArgs(args);
            checkAndConvertCommandArgs();
            
           // Initialize context
            String configFolder = ConfigPathResolver.GetOpenConfigPath();
            IOKContext context = OKConfigFactory.createInstance(configFolder, "portal");
            OpenLogService.initialize(context);
            PortalObjectsFactory.Init(context);
    
            //initialize session object
            m_ptSession = PortalObjectsFactory.CreateSession();
            m_ptSession.Reconnect(m_securityToken);
    
            if( m_ptSession == null )
            {
                System.err.println("Error: couldn't connect with the given credentials");
                exitcode = 1;
                throw new RuntimeException("Unable to connect");
            }
        
            IPTLogAnalysis logAnalysis = m_ptSession.GetLogAnalysis();

            // numPreviousDaysArg must be specified, so let's set the appropriate start and end date parameters
            if(m_numPreviousDaysArg!=null)
            {
                // the start date is numPreviousDays ago
                m_startDate = new GregorianCalendar();
                // Both dates keep the current time of day. With 7, the range runs from 7 days ago
                // to yesterday, and with 1, both dates fall on yesterday.
                m_startDate.add(GregorianCalendar.DATE,-m_numPreviousDays);
                
                // the end date is yesterday
                m_endDate = new GregorianCalendar();
                m_endDate.add(GregorianCalendar.DATE,-1);
            }            
            XPDateTime startDate = new XPDateTime(m_startDate.getTime());
            XPDateTime endDate = new XPDateTime(m_endDate.getTime());

            logAnalysis.SetStartDate(startDate);
            logAnalysis.SetEndDate(endDate);
            logAnalysis.SetNumTopQueries(m_numTopQueries);

            // run the log analysis report
            IPTScheduledOperation ptOperation = (IPTScheduledOperation)logAnalysis.GetInterfaces("IPTScheduledOperation");
            ptOperation.PerformOperationEx("foo",m_ptSession);
            
            // get the current report
            IXPPropertyBag resultBag = logAnalysis.GetCurrentReport();
            
            // display the results
            String status = resultBag.ReadAsString("STATUS");
            if(status.equals("OK"))
            {
                System.out.println("The log analysis job completed successfully!!");
                exitcode = 0;
            }
            else
            {
                System.out.println("The log analysis job failed with the following message: " + status);
                exitcode = 1;
            }
        }
        catch (Exception e)
        {
            System.err.println("Caught exception: " + e);
            e.printStackTrace();
        }
        finally
        {
            // System.exit in finally ends the JVM with whatever exitcode holds, even after a
            // caught exception; only a report STATUS of "OK" yields 0.
            System.exit(exitcode);
        }
    }
    
    
}
