// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.openfoundation.util;

public class XPStringBuilder
{
    private final StringBuilder m_buffer;

    public XPStringBuilder(String text)
    {
        m_buffer = new StringBuilder(text);
    }

    public XPStringBuilder(int capacity)
    {
        m_buffer = new StringBuilder(capacity);
    }

    public int GetLength()
    {
        return m_buffer.length();
    }

    public char CharAt(int index)
    {
        return m_buffer.charAt(index);
    }

    public void Replace(int start, int end, String text)
    {
        m_buffer.replace(start, end, text);
    }

    public String Substring(int start, int end)
    {
        return m_buffer.substring(start, end);
    }

    public void Append(String text)
    {
        m_buffer.append(text);
    }

    public void Append(int value)
    {
        m_buffer.append(value);
    }

    public void Remove(int start, int end)
    {
        m_buffer.delete(start, end);
    }

    public String ToString()
    {
        return m_buffer.toString();
    }
}
