// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.openkernel.db;

import com.lansadex.openfoundation.util.XPException;

import java.sql.Connection;
import java.sql.SQLException;

/** A JDBC connection of its own, without auto-commit, closed by Commit or Rollback. */
public class OKDBTransaction implements IOKDBTransaction
{
    final Connection m_connection;

    public OKDBTransaction(Connection connection)
    {
        m_connection = connection;
        try
        {
            connection.setAutoCommit(false);
        }
        catch (SQLException e)
        {
            throw XPException.GetInstance(e);
        }
    }

    public void Commit()
    {
        try (Connection connection = m_connection)
        {
            connection.commit();
        }
        catch (SQLException e)
        {
            throw XPException.GetInstance(e);
        }
    }

    public void Rollback()
    {
        try (Connection connection = m_connection)
        {
            if (!connection.isClosed())
                connection.rollback();
        }
        catch (SQLException e)
        {
            throw XPException.GetInstance(e);
        }
    }
}
