// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.openfoundation.util;

import java.util.StringTokenizer;

public class XPStringTokenizer
{
    private final StringTokenizer m_tokenizer;

    public XPStringTokenizer(String text, String delimiters)
    {
        m_tokenizer = new StringTokenizer(text, delimiters);
    }

    /** The tokens not yet read. */
    public int GetTokenCount()
    {
        return m_tokenizer.countTokens();
    }

    public String GetNextToken()
    {
        return m_tokenizer.nextToken();
    }
}
