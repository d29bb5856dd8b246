// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.server.impl.core;

import com.lansadex.openkernel.db.OKDBRow;
import com.lansadex.server.IPTSearchResponse;
import com.lansadex.server.marshalers.PTException;

import java.sql.Timestamp;
import java.util.List;

/** The search_items rows that a search found. */
class PTSearchResponse implements IPTSearchResponse
{
    private static final long MSEC_1970_TO_2000 = 946684800000L;

    private final List<OKDBRow> m_rows;

    PTSearchResponse(List<OKDBRow> rows)
    {
        m_rows = rows;
    }

    private Object Field(int result, int field)
    {
        String column = switch (field)
        {
            case 1 -> "name";
            case 2 -> "summary";
            case 4 -> "last_modified";
            case 5 -> "url";
            case 9, 10 -> "internal_id";
            case 51 -> "object_id";
            case 56 -> "class_id";
            default -> "";
        };
        Object value = m_rows.get(result).get(column);
        if (value == null)
            throw new PTException("Result " + result + " has no field " + field);
        return value;
    }

    public int GetResultsReturned()
    {
        return m_rows.size();
    }

    public String GetFieldsAsString(int result, int field)
    {
        return Field(result, field).toString();
    }

    public double GetFieldsAsDouble(int result, int field)
    {
        return (((Timestamp) Field(result, field)).getTime() - MSEC_1970_TO_2000) / 60000.0;
    }

    public int GetFieldsAsInt(int result, int field)
    {
        return ((Number) Field(result, field)).intValue();
    }

    public String GetResultApp(int result)
    {
        return m_rows.get(result).GetString("app");
    }

    public String GetResultInternalField(int result, int field)
    {
        return Field(result, field).toString();
    }
}
