// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.openkernel.db;

public interface IOKDBResultSet
{
    int GetNumRows();

    boolean IsEmpty();

    OKDBRow GetRow(int index);
}
