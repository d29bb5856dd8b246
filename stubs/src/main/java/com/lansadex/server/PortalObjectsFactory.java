// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.server;

import com.lansadex.openkernel.config.IOKContext;
import com.lansadex.server.impl.core.PTSession;

public class PortalObjectsFactory
{
    private static String s_databaseURL;

    /** Takes the JDBC URL of the portal database from the setting jdbc.url. */
    public static void Init(IOKContext context)
    {
        s_databaseURL = context.GetSetting("jdbc.url");
    }

    public static IPTSession CreateSession()
    {
        return new PTSession(s_databaseURL);
    }
}
