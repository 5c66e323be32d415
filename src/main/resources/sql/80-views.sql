-- 视图: 在所有表建立之后
CREATE OR REPLACE VIEW pj_maintain_view AS
SELECT m.*,
  (SELECT projectname FROM pj_baseinfo WHERE projectid=m.projectid) projectname,
  (SELECT username FROM org_userinfo WHERE userid=m.crtuserid) crtusername,
  (SELECT username FROM org_userinfo WHERE userid=m.assignuserid) assignusername,
  (SELECT username FROM org_userinfo WHERE userid=m.owner) ownername,
  (SELECT username FROM org_userinfo WHERE userid=m.modifyperson) modifypersonname,
  (SELECT departmentname FROM dpt_department WHERE departmentid=m.departid) departmentname,
  CASE WHEN m.transformtype=4 THEN '任务' WHEN m.transformtype>0 THEN '项目' ELSE '' END transformtypename,
  (SELECT count(*) FROM obj_fileinfo WHERE relateobjecttype=112 AND detailobjectid=m.maintainid) filetype,
  (SELECT classname FROM workprocess WHERE objectid=12 AND classid=m.maintaintype) classname,
  (SELECT statname FROM workprocess_stat WHERE objectid=12 AND statid=m.status) statname
FROM pj_maintain m;

CREATE OR REPLACE VIEW dmd_bug_view AS
SELECT b.*,
  (SELECT projectname FROM pj_baseinfo WHERE projectid=b.projectid) projectname,
  (SELECT username FROM org_userinfo WHERE userid=b.crtuserid) crtusername,
  (SELECT username FROM org_userinfo WHERE userid=b.assignuserid) assignusername,
  (SELECT username FROM org_userinfo WHERE userid=b.owner) ownername,
  (SELECT username FROM org_userinfo WHERE userid=b.modifyperson) modifypersonname,
  (SELECT departmentname FROM dpt_department WHERE departmentid=b.departid) departname,
  (SELECT count(*) FROM obj_fileinfo WHERE relateobjecttype=90 AND detailobjectid=b.bugid) filetype,
  (SELECT count(*) FROM workprocess_rec WHERE objectid=90 AND instanceid=b.bugid) transcount,
  (SELECT classname FROM workprocess WHERE objectid=90 AND classid=b.bugtype) classname,
  (SELECT statname FROM workprocess_stat WHERE objectid=90 AND statid=b.status) statname
FROM dmd_bug b;

CREATE OR REPLACE VIEW pj_problem_view AS
SELECT p.*,
  (SELECT projectname FROM pj_baseinfo WHERE projectid=p.projectid) projectname,
  (SELECT username FROM org_userinfo WHERE userid=p.identifyperson) identifypersonname,
  (SELECT username FROM org_userinfo WHERE userid=p.principalid) principalname,
  (SELECT username FROM org_userinfo WHERE userid=p.owner) ownername,
  (SELECT username FROM org_userinfo WHERE userid=p.modifyperson) modifypersonname,
  (SELECT departmentname FROM dpt_department WHERE departmentid=p.departid) departname,
  (SELECT count(*) FROM obj_fileinfo WHERE relateobjecttype=91 AND detailobjectid=p.problemid) filetype,
  (SELECT count(*) FROM workprocess_rec WHERE objectid=91 AND instanceid=p.problemid) transcount,
  (SELECT classname FROM workprocess WHERE objectid=91 AND classid=p.probletype) classname,
  (SELECT statname FROM workprocess_stat WHERE objectid=91 AND statid=p.status) statname
FROM pj_problem p;
