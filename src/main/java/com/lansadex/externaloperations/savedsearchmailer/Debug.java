/*
 * Prints trace messages to standard output while the static enabled flag is set.
 */
package com.lansadex.externaloperations.savedsearchmailer;

class Debug
{
    static boolean enabled = true;

    static void trace(String s)
    {
	if (enabled)
	    System.out.println(s);
    }
}
