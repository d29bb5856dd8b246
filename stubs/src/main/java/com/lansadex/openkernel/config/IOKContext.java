// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.openkernel.config;

public interface IOKContext
{
    /** The value of a setting, or null when it is not set. */
    String GetSetting(String name);
}
