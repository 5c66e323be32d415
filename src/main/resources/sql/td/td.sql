-- The tables and columns of a TestDirector database that the CMMI adapter (BugManager=TD:
-- CMMITD/CMMITDDAO, settings TDDB*) reads; scripts/db.sh loads this file into the database <db>_td.
-- With a driver that is neither Oracle's nor SQL Server's the adapter logs in as TDDBUser on
-- TDDBUrl as they stand (the setting named after the project, its database, is not used).
CREATE TABLE system_field (sf_table_name VARCHAR(64), sf_column_name VARCHAR(64), sf_root_id INT);
CREATE TABLE all_lists (al_item_id INT, al_father_id INT, al_description VARCHAR(255), al_absolute_path VARCHAR(255));
CREATE TABLE bug (bg_severity VARCHAR(255), bg_status VARCHAR(255), bg_user_01 VARCHAR(255), bg_user_02 VARCHAR(255),
  bg_user_03 VARCHAR(255), bg_user_04 VARCHAR(255), bg_user_05 VARCHAR(255), bg_detection_date DATE, bg_closing_date DATE);
