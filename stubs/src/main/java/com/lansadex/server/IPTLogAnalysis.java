// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.server;

import com.lansadex.openfoundation.util.IXPPropertyBag;
import com.lansadex.openfoundation.util.XPDateTime;

public interface IPTLogAnalysis
{
    void SetStartDate(XPDateTime startDate);

    void SetEndDate(XPDateTime endDate);

    void SetNumTopQueries(int numTopQueries);

    /** "IPTScheduledOperation": the operation that runs the analysis. */
    Object GetInterfaces(String interfaceName);

    /** The last run's report; STATUS is OK, or the error's message. */
    IXPPropertyBag GetCurrentReport();
}
