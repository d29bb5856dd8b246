// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.server.impl.core;

import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.db.OKDBRow;
import com.lansadex.openkernel.db.OKDBStatement;
import com.lansadex.server.IPTLogAnalysis;
import com.lansadex.server.IPTObjectManager;
import com.lansadex.server.IPTProfileManager;
import com.lansadex.server.IPTSession;
import com.lansadex.server.marshalers.PTException;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.List;

/** A session on the portal database (H2), acting as the user whose token it was given. */
public class PTSession implements IPTSession
{
    private final String m_databaseURL;
    private Connection m_connection;

    public PTSession(String databaseURL)
    {
        m_databaseURL = databaseURL;
    }

    Connection Connect()
    {
        try
        {
            return DriverManager.getConnection(m_databaseURL);
        }
        catch (SQLException e)
        {
            throw XPException.GetInstance(e);
        }
    }

    /** Runs a query on the session's connection; parameters fill its ? in order. */
    List<OKDBRow> Query(String sql, Object... parameters)
    {
        try (PreparedStatement statement = m_connection.prepareStatement(sql))
        {
            for (int i = 0; i < parameters.length; i++)
                statement.setObject(i + 1, parameters[i]);
            return OKDBStatement.ReadRows(statement);
        }
        catch (SQLException e)
        {
            throw XPException.GetInstance(e);
        }
    }

    public void Reconnect(String securityToken)
    {
        m_connection = Connect();
        if (Query("SELECT id FROM users WHERE security_token = ?", securityToken).isEmpty())
            throw new PTException("No user holds this security token");
    }

    public IPTObjectManager GetSavedSearches()
    {
        return (objectId, lockObject) ->
        {
            List<OKDBRow> rows = Query("SELECT name, query_text FROM saved_searches WHERE id = ?", objectId);
            return rows.isEmpty() ? null : new PTSavedSearch(this, objectId, rows.get(0).GetString("name"), rows.get(0).GetString("query_text"));
        };
    }

    public IPTObjectManager GetUsers()
    {
        return (objectId, lockObject) ->
        {
            List<OKDBRow> rows = Query("SELECT * FROM users WHERE id = ?", objectId);
            return rows.isEmpty() ? null : new PTUser(rows.get(0));
        };
    }

    public Object OpenGlobalObject(int classId, boolean lockObject)
    {
        if (classId != 58)
            throw new PTException("No global object of class " + classId);
        return (IPTProfileManager) userId ->
        {
            PTUser user = (PTUser) GetUsers().Open(userId, false);
            if (user == null)
                throw new PTException("No user with ID " + userId);
            return user;
        };
    }

    public IPTLogAnalysis GetLogAnalysis()
    {
        return new PTLogAnalysis();
    }

    public InternalSession GetInternalSession()
    {
        return new InternalSession(this);
    }
}
