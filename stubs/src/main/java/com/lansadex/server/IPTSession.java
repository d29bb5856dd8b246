// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.server;

public interface IPTSession
{
    /** Acts as the user who holds the token; a token that no user holds throws PTException. */
    void Reconnect(String securityToken);

    IPTObjectManager GetSavedSearches();

    IPTObjectManager GetUsers();

    /** Class 58 is the profile manager. */
    Object OpenGlobalObject(int classId, boolean lockObject);

    IPTLogAnalysis GetLogAnalysis();
}
