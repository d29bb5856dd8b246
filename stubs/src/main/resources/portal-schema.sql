-- Stand-in for the portal's database: the tables that the portal stand-in (stubs/) reads and writes.
-- Run by the JDBC URL's INIT on each connection, so it only creates what is missing.
CREATE TABLE IF NOT EXISTS users (id INT PRIMARY KEY, name VARCHAR(255), login_name VARCHAR(255),
    full_name VARCHAR(255), email VARCHAR(255), security_token VARCHAR(255) UNIQUE);
CREATE TABLE IF NOT EXISTS group_members (group_id INT NOT NULL, user_id INT NOT NULL,
    PRIMARY KEY (group_id, user_id));
-- class_id 512: a community, 43: a portlet; group_list: group IDs such as '12,34'
CREATE TABLE IF NOT EXISTS bulk_subscriptions (class_id INT NOT NULL, object_id INT NOT NULL,
    group_list VARCHAR(4000) DEFAULT '' NOT NULL);
CREATE TABLE IF NOT EXISTS community_subscriptions (object_id INT NOT NULL, user_id INT NOT NULL,
    PRIMARY KEY (object_id, user_id));
CREATE TABLE IF NOT EXISTS portlet_subscriptions (object_id INT NOT NULL, user_id INT NOT NULL,
    PRIMARY KEY (object_id, user_id));
CREATE TABLE IF NOT EXISTS saved_searches (id INT PRIMARY KEY, name VARCHAR(255),
    query_text VARCHAR(1000) NOT NULL);
CREATE TABLE IF NOT EXISTS saved_search_subscribers (search_id INT NOT NULL, user_id INT NOT NULL,
    PRIMARY KEY (search_id, user_id));
-- app: PTPORTAL, PTCOLLAB or another; internal_id: the content portlet ID (field 9) or the
-- collaboration portlet or web service ID (field 10); group_id: only its members see the item
CREATE TABLE IF NOT EXISTS search_items (object_id INT, class_id INT, app VARCHAR(32) NOT NULL,
    name VARCHAR(255), summary VARCHAR(4000), url VARCHAR(1000), last_modified TIMESTAMP,
    internal_id VARCHAR(255), group_id INT);
CREATE TABLE IF NOT EXISTS search_log (query_text VARCHAR(1000) NOT NULL, logged_at TIMESTAMP NOT NULL);
CREATE TABLE IF NOT EXISTS log_analysis_report (query_rank INT, query_text VARCHAR(1000), query_count INT);
