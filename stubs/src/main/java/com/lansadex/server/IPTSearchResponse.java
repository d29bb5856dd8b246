// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.server;

/** Results are numbered from 0; a field with no value throws PTException. */
public interface IPTSearchResponse
{
    int GetResultsReturned();

    /** Field 1: name, 2: summary, 5: URL. */
    String GetFieldsAsString(int result, int field);

    /** Field 4: last modified, in minutes since 2000-01-01 UTC. */
    double GetFieldsAsDouble(int result, int field);

    /** Field 51: object ID, 56: class ID. */
    int GetFieldsAsInt(int result, int field);

    String GetResultApp(int result);

    /** Field 9: content portlet ID, 10: collaboration portlet or web service ID. */
    String GetResultInternalField(int result, int field);
}
