-- user.db: the user's records (fixed articles, favourites). Ships only the marker row that
-- UserSQLite checks (_ID 1, CHECK_DATA 'SUCCESS'); the app inserts (TYPE, GUID) rows itself.
-- Build: sqlite3 target/assets/user.db < src/main/assets/user.sql   (user_version stays 0)
CREATE TABLE CONTENTS (_ID INTEGER PRIMARY KEY, CHECK_DATA TEXT, TYPE TEXT, GUID TEXT);
INSERT INTO CONTENTS VALUES (1, 'SUCCESS', NULL, NULL);
