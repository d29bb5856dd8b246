// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.server;

public interface IPTSavedSearch
{
    String GetName();

    int[] RetrieveSubscribedUsers();

    IPTSearchRequest GetSearchRequest();

    IPTSearchResponse SearchAsUser(int userId);
}
