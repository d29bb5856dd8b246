// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.server;

public interface IPTSearchRequest
{
    /** Setting 11: the most results a search returns. */
    void SetSettings(int setting, Object value);
}
