/*
 * Mutable boolean wrapper that lets a method report a flag back to its caller.
 */
package com.lansadex.externaloperations.savedsearchmailer;

class BooleanHolder
{
    boolean value;

    BooleanHolder(boolean v)
    {
       value = v;
    }
}
