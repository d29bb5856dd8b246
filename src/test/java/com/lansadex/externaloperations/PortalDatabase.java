package com.lansadex.externaloperations;

import com.lansadex.openkernel.factory.OKConfigFactory;
import com.lansadex.xpshared.config.ConfigPathResolver;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

/** Test helper: SQL on the stand-in's database, by default the one that the test settings name. */
public class PortalDatabase
{
    public static String testURL()
    {
        return OKConfigFactory.createInstance(ConfigPathResolver.GetOpenConfigPath(), "portal").GetSetting("jdbc.url");
    }

    /** Empties the database; the JDBC URL's INIT creates the tables again on the next connection. */
    public static void reset() throws SQLException
    {
        execute(testURL(), "DROP ALL OBJECTS");
    }

    public static void execute(String url, String... statements) throws SQLException
    {
        try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement())
        {
            for (String sql : statements)
                statement.execute(sql);
        }
    }

    /** Each row as its values joined by spaces. */
    public static List<String> query(String url, String sql) throws SQLException
    {
        List<String> rows = new ArrayList<>();
        try (Connection connection = DriverManager.getConnection(url); Statement statement = connection.createStatement();
             ResultSet rs = statement.executeQuery(sql))
        {
            while (rs.next())
            {
                List<String> values = new ArrayList<>();
                for (int c = 1; c <= rs.getMetaData().getColumnCount(); c++)
                    values.add(String.valueOf(rs.getObject(c)));
                rows.add(String.join(" ", values));
            }
        }
        return rows;
    }
}
