-- 文档中心、附件、文件柜在其他模块的表中所需的配置行（在所有建表文件之后加载）
-- 附件大小上限（KB）与上传缓存区大小（MB）
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, isinside, delflag) SELECT 941001, '附件大小上限(KB)', '', 'CFG_FILESIZE', '10240', 1, 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_dictionarypara WHERE paratypename='CFG_FILESIZE');
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, isinside, delflag) SELECT 941002, '上传缓存区大小(MB)', '', 'CFG_FILETEMPSIZE', '1', 1, 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_dictionarypara WHERE paratypename='CFG_FILETEMPSIZE');
-- 文档分类（实体 41）：一个普通文档分类，默认状态 1
INSERT INTO workprocess(objectid, classid, classname, defaultstatid, delflag) SELECT 41, 1, '普通文档', 1, 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess WHERE objectid=41 AND classid=1);
-- 文档状态 1 下的文档权限域（410001 删除 … 410010 操作记录），都允许（2）
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 1, 410001, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=1 AND domainid=410001);
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 1, 410002, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=1 AND domainid=410002);
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 1, 410003, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=1 AND domainid=410003);
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 1, 410004, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=1 AND domainid=410004);
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 1, 410005, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=1 AND domainid=410005);
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 1, 410006, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=1 AND domainid=410006);
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 1, 410007, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=1 AND domainid=410007);
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 1, 410008, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=1 AND domainid=410008);
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 1, 410009, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=1 AND domainid=410009);
INSERT INTO workprocess_access(objectid, accessid, domainid, flag) SELECT 41, 1, 410010, 2 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess_access WHERE objectid=41 AND accessid=1 AND domainid=410010);
-- 互动信息类型 1（评论）的文字模板，文档的评论用它拼出"说：…"
INSERT INTO msg_typelist(msgtype, msgfrom, msgtag, texttemplate) SELECT 1, '', '', '：#{p}' FROM dual WHERE NOT EXISTS (SELECT 1 FROM msg_typelist WHERE msgtype=1);
