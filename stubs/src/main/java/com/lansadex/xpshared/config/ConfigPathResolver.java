// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.xpshared.config;

public class ConfigPathResolver
{
    /** The settings folder, named by the system property openconfig.path. */
    public static String GetOpenConfigPath()
    {
        return System.getProperty("openconfig.path");
    }
}
