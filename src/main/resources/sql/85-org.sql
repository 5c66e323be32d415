-- 组织: 部门(6)与用户(7)的实体配置(发布版本, *_his, hisver -1), 启动时由工作项配置(WorkitemConfiguration.loadAll)读入,
-- 供部门/用户的列表、列表数据、查看、保存与导出(deptService, myUserService)使用: 主表与键/名称列, 新建/编辑表单的基本信息段,
-- 列表视图与关联视图。字段都是系统字段(systype 1, 存在主表里), 每个字段在 field_info_his、field_type_his、field_sel_his 各有一行。
INSERT INTO entity_info_his(hisver, entityid, etype, name, description, displayname, systype, sequencekey, autocode, codeclass, codeprefix, delflag) VALUES (-1, 6, 1, 'department', '', '部门', 1, 6, 0, '', '', 0);
INSERT INTO entity_info_his(hisver, entityid, etype, name, description, displayname, systype, sequencekey, autocode, codeclass, codeprefix, delflag) VALUES (-1, 7, 1, 'user', '', '用户', 1, 7, 0, '', '', 0);
INSERT INTO entity_stat_his(hisver, entityid, openstat) VALUES (-1, 6, 1);
INSERT INTO entity_stat_his(hisver, entityid, openstat) VALUES (-1, 7, 1);
INSERT INTO cfg_platform(id, platformtype, tabletype) VALUES (6, 0, 2);
INSERT INTO cfg_platform(id, platformtype, tabletype) VALUES (7, 0, 2);
INSERT INTO entity_table(entityid, maintable, fldtable, mainid, fldid, mainname) VALUES (6, 'dpt_department', 'dpt_field', 'departmentid', 'itemid', 'departmentname');
INSERT INTO entity_table(entityid, maintable, fldtable, mainid, fldid, mainname) VALUES (7, 'org_userinfo', 'user_field', 'userid', 'itemid', 'username');

-- 字段: 名称(大小写)与保存页(SaveDeptInfoAction/SaveUserInfoAction)和 DAO 所比较的字段名一致; 93 = 部门
INSERT INTO field_info_his(hisver, entityid, name, displayname, description, systype, createdate) VALUES
 (-1, 6, 'departmentcode', '部门编号', '', 1, sysdate), (-1, 6, 'departmentname', '部门名称', '', 1, sysdate),
 (-1, 6, 'SuperiorDepartmentID', '上级部门', '', 1, sysdate), (-1, 6, 'description', '描述', '', 1, sysdate),
 (-1, 6, 'delflag', '状态', '', 1, sysdate),
 (-1, 7, 'EmployeeCode', '员工编号', '', 1, sysdate), (-1, 7, 'UserName', '姓名', '', 1, sysdate),
 (-1, 7, 'LoginName', '登录名', '', 1, sysdate), (-1, 7, 'AttachDepartmentID', '所属部门', '', 1, sysdate),
 (-1, 7, 'Email', '电子邮件', '', 1, sysdate), (-1, 7, 'Password', '密码', '', 1, sysdate),
 (-1, 7, 'delFlag', '状态', '', 1, sysdate), (-1, 7, 'offlineusr', '离线用户', '', 1, sysdate),
 (-1, 7, 'resourcetypeid', '资源类型', '', 1, sysdate);
INSERT INTO field_type_his(hisver, entityid, name, datatype, dsprownum, defintval, modifydate)
 SELECT -1, entityid, name, CASE WHEN name IN ('SuperiorDepartmentID', 'AttachDepartmentID') THEN 93 ELSE 0 END, 1, '0', sysdate FROM field_info_his WHERE entityid IN (6, 7);
INSERT INTO field_sel_his(hisver, entityid, name, searchable) SELECT -1, entityid, name, 1 FROM field_info_his WHERE entityid IN (6, 7);

-- 新建/编辑表单(基本信息段, 含全部字段; 状态(delflag)、密码、离线标记与资源类型由表单写入, 新部门/新用户才在树、登录与选人中可用)
INSERT INTO form_info_his(hisver, entityid, name, description, displayname, systype) VALUES
 (-1, 6, 'newform', '', '新建', 1), (-1, 6, 'editform', '', '编辑', 1), (-1, 7, 'newform', '', '新建', 1), (-1, 7, 'editform', '', '编辑', 1);
INSERT INTO form_section_his(hisver, entityid, name, secname, description, displayname, systype, viewable, wrapable, defaultwrap, sequencekey)
 SELECT -1, entityid, name, 'base', '', '基本信息', 1, 1, 0, 0, 1 FROM form_info_his WHERE entityid IN (6, 7);
INSERT INTO form_field_his(hisver, entityid, name, secname, fldname, displayname, dspcol, inputtype, sequencekey)
 SELECT -1, f.entityid, m.name, 'base', f.name, f.displayname, 1, 0, FIELD(f.name, 'departmentcode', 'departmentname', 'SuperiorDepartmentID', 'description', 'delflag', 'EmployeeCode', 'UserName', 'LoginName', 'AttachDepartmentID', 'Email', 'Password', 'delFlag', 'offlineusr', 'resourcetypeid') FROM field_info_his f, form_info_his m WHERE f.entityid IN (6, 7) AND m.entityid = f.entityid;

-- 列表视图(列表、导出)与关联视图, 字段为列表查询所出的列
INSERT INTO entity_view_his(hisver, entityid, name, description, displayname, systype) VALUES
 (-1, 6, 'listview', '', '列表视图', 1), (-1, 6, 'relview', '', '关联视图', 1), (-1, 7, 'listview', '', '列表视图', 1), (-1, 7, 'relview', '', '关联视图', 1);
INSERT INTO entity_view_field_his(hisver, entityid, name, fldname, displayname, width, sequencekey)
 SELECT -1, f.entityid, v.name, f.name, f.displayname, 100, FIELD(f.name, 'departmentcode', 'departmentname', 'SuperiorDepartmentID', 'description', 'delflag', 'EmployeeCode', 'UserName', 'LoginName', 'AttachDepartmentID', 'Email', 'Password', 'delFlag', 'offlineusr', 'resourcetypeid') FROM field_info_his f, entity_view_his v
 WHERE f.entityid IN (6, 7) AND v.entityid = f.entityid AND f.name IN ('departmentcode', 'departmentname', 'description', 'EmployeeCode', 'UserName', 'LoginName', 'Email');
