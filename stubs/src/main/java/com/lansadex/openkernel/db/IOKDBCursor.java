// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.openkernel.db;

public interface IOKDBCursor
{
    /** Parameter indexes start at 0. */
    void SetInt(int index, int value);

    /** Runs the query; maxRows -1 reads all rows. */
    IOKDBResultSet Open(IOKDBTransaction transaction, int maxRows);
}
