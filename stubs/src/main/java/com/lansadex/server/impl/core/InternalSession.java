// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.server.impl.core;

import com.lansadex.openkernel.db.IOKDBCommand;
import com.lansadex.openkernel.db.IOKDBCursor;
import com.lansadex.openkernel.db.IOKDBTransaction;
import com.lansadex.openkernel.db.OKDBStatement;
import com.lansadex.openkernel.db.OKDBTransaction;

/** Direct SQL on the portal database, each transaction on a connection of its own. */
public class InternalSession
{
    private final PTSession m_session;

    InternalSession(PTSession session)
    {
        m_session = session;
    }

    public IOKDBTransaction BeginTrans()
    {
        return new OKDBTransaction(m_session.Connect());
    }

    public IOKDBCursor CreateCursor(String sql)
    {
        return new OKDBStatement(sql);
    }

    public IOKDBCommand CreateCommand(String sql)
    {
        return new OKDBStatement(sql);
    }

    public void RollbackTrans(IOKDBTransaction transaction)
    {
        if (transaction != null)
            ((OKDBTransaction) transaction).Rollback();
    }
}
