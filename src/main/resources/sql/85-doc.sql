-- 文档中心、附件、文件柜在其他模块的表中所需的配置行（在所有建表文件之后加载）
-- 附件大小上限（KB）与上传缓存区大小（MB）
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, isinside, delflag) SELECT 941001, '附件大小上限(KB)', '', 'CFG_FILESIZE', '10240', 1, 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_dictionarypara WHERE paratypename='CFG_FILESIZE');
INSERT INTO cfg_dictionarypara(paraid, paraname, description, paratypename, paravalue, isinside, delflag) SELECT 941002, '上传缓存区大小(MB)', '', 'CFG_FILETEMPSIZE', '1', 1, 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM cfg_dictionarypara WHERE paratypename='CFG_FILETEMPSIZE');
-- 文档分类（实体 41）：一个普通文档分类，默认状态 1
INSERT INTO workprocess(objectid, classid, classname, defaultstatid, delflag) SELECT 41, 1, '普通文档', 1, 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM workprocess WHERE objectid=41 AND classid=1);
