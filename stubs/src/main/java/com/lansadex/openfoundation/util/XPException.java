// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.openfoundation.util;

public class XPException extends RuntimeException
{
    public XPException(String message)
    {
        super(message);
    }

    public static XPException GetInstance(Exception e)
    {
        if (e instanceof XPException)
            return (XPException) e;
        XPException wrapped = new XPException(e.toString());
        wrapped.initCause(e);
        return wrapped;
    }
}
