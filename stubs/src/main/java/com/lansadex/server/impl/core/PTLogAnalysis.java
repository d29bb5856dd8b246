// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;
import com.lansadex.server.IPTLogAnalysis;
import com.lansadex.server.IPTScheduledOperation;
import com.lansadex.server.IPTSession;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.time.Instant;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;

/** Counts the search log over a range of days and keeps the top queries in log_analysis_report. */
class PTLogAnalysis implements IPTLogAnalysis, IPTScheduledOperation
{
    private XPDateTime m_startDate;
    private XPDateTime m_endDate;
    private int m_numTopQueries;
    private final Map<String, String> m_report = new HashMap<>();

    public void SetStartDate(XPDateTime startDate)
    {
        m_startDate = startDate;
    }

    public void SetEndDate(XPDateTime endDate)
    {
        m_endDate = endDate;
    }

    public void SetNumTopQueries(int numTopQueries)
    {
        m_numTopQueries = numTopQueries;
    }

    public Object GetInterfaces(String interfaceName)
    {
        return "IPTScheduledOperation".equals(interfaceName) ? this : null;
    }

    public IXPPropertyBag GetCurrentReport()
    {
        return m_report::get;
    }

    /** Midnight, local time, of the date's day plus the given days. */
    private static Timestamp StartOfDay(XPDateTime date, int plusDays)
    {
        return Timestamp.valueOf(Instant.ofEpochMilli(date.GetMilliseconds()).atZone(ZoneId.systemDefault())
            .toLocalDate().plusDays(plusDays).atStartOfDay());
    }

    /** Replaces the report with the top queries from the start date's day through the end date's day. */
    public void PerformOperationEx(String arguments, IPTSession session)
    {
        try (Connection connection = ((PTSession) session).Connect();
             PreparedStatement delete = connection.prepareStatement("DELETE FROM log_analysis_report");
             PreparedStatement insert = connection.prepareStatement(
                 "INSERT INTO log_analysis_report (query_rank, query_text, query_count)"
                 + " SELECT ROW_NUMBER() OVER (ORDER BY COUNT(*) DESC, query_text), query_text, COUNT(*)"
                 + " FROM search_log WHERE logged_at >= ? AND logged_at < ? GROUP BY query_text"
                 + " ORDER BY COUNT(*) DESC, query_text FETCH FIRST ? ROWS ONLY"))
        {
            connection.setAutoCommit(false);
            insert.setTimestamp(1, StartOfDay(m_startDate, 0));
            insert.setTimestamp(2, StartOfDay(m_endDate, 1));
            insert.setInt(3, m_numTopQueries);
            delete.executeUpdate();
            insert.executeUpdate();
            connection.commit();
            m_report.put("STATUS", "OK");
        }
        catch (Exception e)
        {
            m_report.put("STATUS", e.getMessage());
        }
    }
}
