// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.openfoundation.util;

public interface IXPPropertyBag
{
    String ReadAsString(String key);
}
