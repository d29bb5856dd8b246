// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.server;

public interface IPTScheduledOperation
{
    void PerformOperationEx(String arguments, IPTSession session);
}
