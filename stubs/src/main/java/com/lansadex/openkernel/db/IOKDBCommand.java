// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.openkernel.db;

public interface IOKDBCommand
{
    /** Parameter indexes start at 0. */
    void SetInt(int index, int value);

    /** Returns the number of rows changed. */
    int Execute(IOKDBTransaction transaction);
}
