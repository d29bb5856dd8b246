// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.server.impl.core;

import com.lansadex.openkernel.db.OKDBRow;
import com.lansadex.server.IPTUser;
import com.lansadex.server.IPTUserInfo;

/** A row of the users table. */
class PTUser implements IPTUser, IPTUserInfo
{
    private final OKDBRow m_row;

    PTUser(OKDBRow row)
    {
        m_row = row;
    }

    public String GetName()
    {
        return m_row.GetString("name");
    }

    public String GetLoginName()
    {
        return m_row.GetString("login_name");
    }

    public String GetEmail()
    {
        return m_row.GetString("email");
    }

    public String GetFullName()
    {
        return m_row.GetString("full_name");
    }
}
