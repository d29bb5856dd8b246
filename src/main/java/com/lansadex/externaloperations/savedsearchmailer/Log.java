/*
 * Writes log messages to standard error, with or without a newline.
 */
package com.lansadex.externaloperations.savedsearchmailer;

class Log
{
    static void print(String s)
    {
	System.err.print(s);
    }

    static void println(String s)
    {
	System.err.println(s);
    }
}
