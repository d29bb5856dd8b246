// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.server.marshalers;

public class PTException extends RuntimeException
{
    public PTException(String message)
    {
        super(message);
    }
}
