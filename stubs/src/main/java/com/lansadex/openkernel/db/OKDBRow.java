// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.openkernel.db;

import java.util.TreeMap;

/** One row read by a query, by column name; column names match whatever their case. */
public class OKDBRow extends TreeMap<String, Object>
{
    public OKDBRow()
    {
        super(String.CASE_INSENSITIVE_ORDER);
    }

    public int GetInt(String column)
    {
        return ((Number) get(column)).intValue();
    }

    public String GetString(String column)
    {
        Object value = get(column);
        return value == null ? null : value.toString();
    }
}
