// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.openfoundation.util;

public class XPFormat
{
    /** Fills each {0}, {1}, ... of the pattern with the argument of that index. */
    public static String Format(String pattern, Object[] args)
    {
        String result = pattern;
        for (int i = 0; i < args.length; i++)
            result = result.replace("{" + i + "}", String.valueOf(args[i]));
        return result;
    }
}
