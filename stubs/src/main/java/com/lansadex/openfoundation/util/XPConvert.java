// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.openfoundation.util;

public class XPConvert
{
    public static int ToInteger(String text)
    {
        try
        {
            return Integer.parseInt(text.trim());
        }
        catch (Exception e)
        {
            throw new XPException("Not an integer: " + text);
        }
    }
}
