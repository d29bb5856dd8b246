// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.server;

public interface IPTObjectManager
{
    /** The object with this ID, or null when there is none. */
    Object Open(int objectId, boolean lockObject);
}
