// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.openfoundation.util;

public class XPStringUtility
{
    public static int CompareIgnoreCase(String first, String second)
    {
        return first.compareToIgnoreCase(second);
    }
}
