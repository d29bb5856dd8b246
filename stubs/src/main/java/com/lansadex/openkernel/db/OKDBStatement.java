// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.openkernel.db;

import com.lansadex.openfoundation.util.XPException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** A query or command over JDBC; an SQL failure throws XPException. */
public class OKDBStatement implements IOKDBCursor, IOKDBCommand
{
    private final String m_sql;
    private final Map<Integer, Integer> m_parameters = new TreeMap<>();

    public OKDBStatement(String sql)
    {
        m_sql = sql;
    }

    public void SetInt(int index, int value)
    {
        m_parameters.put(index, value);
    }

    private PreparedStatement prepare(IOKDBTransaction transaction) throws SQLException
    {
        PreparedStatement statement = ((OKDBTransaction) transaction).m_connection.prepareStatement(m_sql);
        for (Map.Entry<Integer, Integer> parameter : m_parameters.entrySet())
            statement.setInt(parameter.getKey() + 1, parameter.getValue());
        return statement;
    }

    public IOKDBResultSet Open(IOKDBTransaction transaction, int maxRows)
    {
        try (PreparedStatement statement = prepare(transaction))
        {
            if (maxRows >= 0)
                statement.setMaxRows(maxRows);
            List<OKDBRow> rows = ReadRows(statement);
            return new IOKDBResultSet()
            {
                public int GetNumRows() { return rows.size(); }
                public boolean IsEmpty() { return rows.isEmpty(); }
                public OKDBRow GetRow(int index) { return rows.get(index); }
            };
        }
        catch (SQLException e)
        {
            throw XPException.GetInstance(e);
        }
    }

    /** Runs a prepared query and reads all its rows. */
    public static List<OKDBRow> ReadRows(PreparedStatement statement) throws SQLException
    {
        List<OKDBRow> rows = new ArrayList<>();
        try (ResultSet rs = statement.executeQuery())
        {
            ResultSetMetaData meta = rs.getMetaData();
            while (rs.next())
            {
                OKDBRow row = new OKDBRow();
                for (int c = 1; c <= meta.getColumnCount(); c++)
                    row.put(meta.getColumnLabel(c), rs.getObject(c));
                rows.add(row);
            }
        }
        return rows;
    }

    public int Execute(IOKDBTransaction transaction)
    {
        try (PreparedStatement statement = prepare(transaction))
        {
            return statement.executeUpdate();
        }
        catch (SQLException e)
        {
            throw XPException.GetInstance(e);
        }
    }
}
