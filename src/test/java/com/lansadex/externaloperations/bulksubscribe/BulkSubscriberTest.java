/*
 * Checks the bulk-subscribe program, which main runs with an administrator's security token. It
 * turns pending bulk rows into community and portlet subscriptions for the members of each row's
 * listed groups, then removes the bulk rows. A failing SQL step in the portlet phase must leave
 * the community phase's changes in place. Each test starts from an emptied database that setUp
 * fills.
 */
package com.lansadex.externaloperations.bulksubscribe;

import static com.lansadex.externaloperations.PortalDatabase.execute;
import static com.lansadex.externaloperations.PortalDatabase.query;
import static com.lansadex.externaloperations.PortalDatabase.testURL;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.lansadex.externaloperations.PortalDatabase;
import com.lansadex.openfoundation.util.XPException;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class BulkSubscriberTest
{
    @Before
    public void setUp() throws Exception
    {
        PortalDatabase.reset();
        // User 1 holds the token that main is given. Group 10 holds users 2 and 3, and group 20
        // holds users 3 and 4. The last value of each bulk row is a comma-separated list of group
        // IDs. The first test's assertions show that rows keyed 512 feed community_subscriptions
        // and rows keyed 43 feed portlet_subscriptions.
        execute(testURL(),
            "INSERT INTO users (id, security_token) VALUES (1, 'admin-token')",
            "INSERT INTO group_members VALUES (10, 2), (10, 3), (20, 3), (20, 4)",
            "INSERT INTO community_subscriptions VALUES (500, 2)",
            "INSERT INTO bulk_subscriptions VALUES (512, 500, '10,20'), (512, 501, '10,x'), (43, 900, '20'), (43, 901, '')");
    }

    @Test
    public void subscribesTheGroupsUsersOnceAndDeletesTheBulkRows() throws Exception
    {
        BulkSubscriber.main(new String[] {"admin-token"});

        // user 2 was subscribed already, user 3 is in both groups; 501 and 901 have no usable groups
        assertEquals(List.of("500 2", "500 3", "500 4"), query(testURL(), "SELECT * FROM community_subscriptions ORDER BY 1, 2"));
        // Row 900 lists group 20, which gives users 3 and 4. Row 901's empty list adds nothing.
        assertEquals(List.of("900 3", "900 4"), query(testURL(), "SELECT * FROM portlet_subscriptions ORDER BY 1, 2"));
        // Bulk rows whose groups gave no users are removed as well.
        assertEquals(List.of(), query(testURL(), "SELECT * FROM bulk_subscriptions"));
    }

    @Test
    public void anSqlFailureRollsBackOnlyItsPhase() throws Exception
    {
        // the portlet phase's insert now fails: it gives no value for the new column
        execute(testURL(), "ALTER TABLE portlet_subscriptions ADD COLUMN added_by INT NOT NULL");

        // The SQL failure reaches the caller as an XPException.
        assertThrows(XPException.class, () -> BulkSubscriber.main(new String[] {"admin-token"}));

        // The community phase runs before the failing phase, and its subscriptions and the removal
        // of both 512 rows stay.
        assertEquals(List.of("500 2", "500 3", "500 4"), query(testURL(), "SELECT * FROM community_subscriptions ORDER BY 1, 2"));
        // The empty group list prints as "43 901 " with a trailing space, because query joins the
        // row's values with spaces.
        assertEquals(List.of("43 900 20", "43 901 "), query(testURL(), "SELECT * FROM bulk_subscriptions ORDER BY 2"));
    }
}
