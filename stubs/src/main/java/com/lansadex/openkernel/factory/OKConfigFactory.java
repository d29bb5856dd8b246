// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.openkernel.factory;

import com.lansadex.openfoundation.util.XPException;
import com.lansadex.openkernel.config.IOKContext;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Properties;

public class OKConfigFactory
{
    /** The settings of the file &lt;folder&gt;/&lt;name&gt;.properties. */
    public static IOKContext createInstance(String folder, String name)
    {
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(new File(folder, name + ".properties")))
        {
            settings.load(in);
        }
        catch (Exception e)
        {
            throw XPException.GetInstance(e);
        }
        return settings::getProperty;
    }
}
