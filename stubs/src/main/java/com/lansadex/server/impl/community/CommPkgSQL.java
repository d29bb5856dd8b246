// Stand-in for the portal's API (the portal host is not available here): only what the programs call.
package com.lansadex.server.impl.community;

import java.util.Map;

/**
 * The bulk subscription queries, written for the stand-in's schema (portal-schema.sql). The
 * group ID lists come in through the {0} and {1} slots; the ? take the parameters that
 * BulkSubscriber binds: the class ID, or the community or portlet ID in each ?.
 */
public class CommPkgSQL
{
    private static final Map<String, String> QUERIES = Map.of(
        "BULKSUBSCRIBESQL_GET_BULK_SUBSCRIPTIONS",
        "SELECT object_id AS ObjectID, group_list AS GroupList FROM bulk_subscriptions WHERE class_id = ?",
        // the users of groups {0}, each once, who are not yet subscribed to the community
        "BULKSUBSCRIBESQL_SUBSCRIBE_TO_COMMUNITIES",
        "INSERT INTO community_subscriptions (object_id, user_id)"
        + " SELECT DISTINCT ?, m.user_id FROM group_members m WHERE m.group_id IN ({0})"
        + " AND m.user_id NOT IN (SELECT s.user_id FROM community_subscriptions s WHERE s.object_id = ?)",
        // the same for a portlet, one branch per group list slot; UNION keeps each user once
        "BULKSUBSCRIBESQL_SUBSCRIBE_TO_PORTLETS",
        "INSERT INTO portlet_subscriptions (object_id, user_id)"
        + " SELECT CAST(? AS INT), m.user_id FROM group_members m WHERE m.group_id IN ({0})"
        + " AND m.user_id NOT IN (SELECT s.user_id FROM portlet_subscriptions s WHERE s.object_id = ?)"
        + " UNION SELECT CAST(? AS INT), m.user_id FROM group_members m WHERE m.group_id IN ({1})"
        + " AND m.user_id NOT IN (SELECT s.user_id FROM portlet_subscriptions s WHERE s.object_id = ?)",
        "BULKSUBSCRIBESQL_DELETE_BULK_SUBSCRIPTIONS",
        "DELETE FROM bulk_subscriptions WHERE class_id = ?");

    public static String GetQuery(String name)
    {
        return QUERIES.get(name);
    }
}
