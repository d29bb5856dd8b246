// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
// The portal's log service; the programs print to the console themselves, so this sets up nothing.
package com.lansadex.openlog;

import com.lansadex.openkernel.config.IOKContext;

public class OpenLogService
{
    public static void initialize(IOKContext context)
    {
    }
}
