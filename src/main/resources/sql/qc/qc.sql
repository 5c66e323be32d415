-- The tables and columns of a Quality Center database that the CMMI adapter (BugManager=QC:
-- CMMIQC/CMMIQCDAO, settings QCDB*) reads; scripts/db.sh loads this file into the database <db>_qc.
-- projects is the site's table of projects (read as QCDBUser); the adapter then reads bug,
-- all_lists and system_field logging in as the user that projects.db_name names, with QCDBPwd, on
-- the same QCDBUrl (on Oracle a project's schema is its user), so a row's db_name here is a user of
-- this server with that password.
CREATE TABLE projects (project_name VARCHAR(255), db_name VARCHAR(64));
CREATE TABLE system_field (sf_table_name VARCHAR(64), sf_column_name VARCHAR(64), sf_root_id INT);
CREATE TABLE all_lists (al_item_id INT, al_father_id INT, al_description VARCHAR(255), al_absolute_path VARCHAR(255));
CREATE TABLE bug (bg_severity VARCHAR(255), bg_status VARCHAR(255), bg_user_01 VARCHAR(255), bg_user_02 VARCHAR(255),
  bg_user_03 VARCHAR(255), bg_user_04 VARCHAR(255), bg_user_05 VARCHAR(255), bg_detection_date DATE, bg_closing_date DATE);
