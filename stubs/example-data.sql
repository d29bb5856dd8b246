-- Example portal data for the stand-in's database (see README.md).
INSERT INTO users (id, name, login_name, full_name, email, security_token) VALUES
    (1, 'Administrator', 'administrator', NULL, 'admin@example.com', 'admin-token'),
    (2, 'ann', 'alee', 'Ann Lee', 'ann@example.com', 'ann-token'),
    (3, 'Bob', 'bsmith', NULL, 'bob@example.com', 'bob-token'),
    (4, 'carol', 'cjones', 'Carol Jones', NULL, 'carol-token');
INSERT INTO group_members (group_id, user_id) VALUES (10, 2), (10, 3), (20, 3), (20, 4);
INSERT INTO bulk_subscriptions (class_id, object_id, group_list) VALUES (512, 500, '10,20'), (43, 900, '20');
INSERT INTO community_subscriptions (object_id, user_id) VALUES (500, 2);
INSERT INTO saved_searches (id, name, query_text) VALUES (7, 'Quarterly reports', 'report');
INSERT INTO saved_search_subscribers (search_id, user_id) VALUES (7, 2), (7, 3), (7, 4);
INSERT INTO search_items (object_id, class_id, app, name, summary, url, last_modified, internal_id, group_id) VALUES
    (101, 18, 'PTPORTAL', 'Q3 report', 'Sales & costs of the third quarter', 'http://docs.example/q3.pdf', TIMESTAMP '2026-10-05 09:00:00', NULL, NULL),
    (102, 43, 'PTPORTAL', 'Report portlet', 'Live figures', 'http://portal.example/portlet/102', TIMESTAMP '2026-11-20 14:30:00', NULL, 10),
    (0, 0, 'PTCONTENT', 'Press release', 'The yearly report is out', 'http://content.example/press', TIMESTAMP '2026-09-01 08:00:00', '55', NULL);
INSERT INTO search_log (query_text, logged_at) VALUES
    ('report', TIMESTAMP '2026-12-01 10:00:00'), ('report', TIMESTAMP '2026-12-02 11:00:00'),
    ('budget', TIMESTAMP '2026-12-02 12:00:00'), ('holidays', TIMESTAMP '2026-12-03 09:00:00'),
    ('report', TIMESTAMP '2026-12-10 10:00:00');
