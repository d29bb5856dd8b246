// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.server.impl.core;

import com.lansadex.openkernel.db.OKDBRow;
import com.lansadex.server.IPTSavedSearch;
import com.lansadex.server.IPTSearchRequest;
import com.lansadex.server.IPTSearchResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A row of saved_searches; its search matches the query text in the items' names and summaries. */
class PTSavedSearch implements IPTSavedSearch
{
    private final PTSession m_session;
    private final int m_id;
    private final String m_name;
    private final String m_queryText;
    private final Map<Integer, Object> m_settings = new HashMap<>();

    PTSavedSearch(PTSession session, int id, String name, String queryText)
    {
        m_session = session;
        m_id = id;
        m_name = name;
        m_queryText = queryText;
    }

    public String GetName()
    {
        return m_name;
    }

    public int[] RetrieveSubscribedUsers()
    {
        return m_session.Query("SELECT user_id FROM saved_search_subscribers WHERE search_id = ? ORDER BY user_id", m_id)
            .stream().mapToInt(row -> row.GetInt("user_id")).toArray();
    }

    public IPTSearchRequest GetSearchRequest()
    {
        return m_settings::put;
    }

    /**
     * The items whose name or summary holds the query text, ignoring case, that have no group or
     * a group of the user's; newest first, at most setting 11 of them.
     */
    public IPTSearchResponse SearchAsUser(int userId)
    {
        Object mostResults = m_settings.get(11);
        List<OKDBRow> rows = m_session.Query(
            "SELECT * FROM search_items"
            + " WHERE (LOCATE(LOWER(?), LOWER(name)) > 0 OR LOCATE(LOWER(?), LOWER(summary)) > 0)"
            + " AND (group_id IS NULL OR group_id IN (SELECT group_id FROM group_members WHERE user_id = ?))"
            + " ORDER BY last_modified DESC NULLS LAST FETCH FIRST ? ROWS ONLY",
            m_queryText, m_queryText, userId, mostResults == null ? Integer.MAX_VALUE : mostResults);
        return new PTSearchResponse(rows);
    }
}
