// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.openfoundation.util;

import java.text.DateFormat;
import java.util.Date;

public class XPDateTime
{
    private final long m_msecSince1970;

    public XPDateTime(long msecSince1970)
    {
        m_msecSince1970 = msecSince1970;
    }

    public XPDateTime(Date date)
    {
        this(date.getTime());
    }

    public boolean After(XPDateTime other)
    {
        return m_msecSince1970 > other.m_msecSince1970;
    }

    public long GetMilliseconds()
    {
        return m_msecSince1970;
    }

    public String toString()
    {
        return DateFormat.getDateTimeInstance().format(new Date(m_msecSince1970));
    }
}
