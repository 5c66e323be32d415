-- 报表、CMMI、外部接口用到的其他部分表的补充列与种子数据
-- 资源分配的调整日期与比例（资源清单、EIS项目接口读取）
ALTER TABLE pj_assignment ADD COLUMN IF NOT EXISTS modifystartdate DATE;
ALTER TABLE pj_assignment ADD COLUMN IF NOT EXISTS modifyenddate DATE;
ALTER TABLE pj_assignment ADD COLUMN IF NOT EXISTS modifypercent NUMBER;
-- 公告的阅读标志与接收人只在 msg_notice_user：msg_notice 上的同名列使今日面板、消息计数的联合查询列名不明确
ALTER TABLE msg_notice DROP COLUMN IF EXISTS readflag;
ALTER TABLE msg_notice DROP COLUMN IF EXISTS userid;
-- 预定义报表的链接（仪表盘读取）
ALTER TABLE rpt_predefined ADD COLUMN IF NOT EXISTS url VARCHAR2(512);
-- 问题(91)、风险(92)实体的工作项表（30-mywork.sql 建表）：项目摘要、风险统计、工作项阶段统计、项目看板的问题与风险视图读取的其余列
ALTER TABLE workitem_91 ADD COLUMN IF NOT EXISTS phaseid NUMBER, ADD COLUMN IF NOT EXISTS departmentid NUMBER, ADD COLUMN IF NOT EXISTS owner NUMBER, ADD COLUMN IF NOT EXISTS createdate DATE, ADD COLUMN IF NOT EXISTS opendate DATE, ADD COLUMN IF NOT EXISTS closedate DATE, ADD COLUMN IF NOT EXISTS objtype NUMBER, ADD COLUMN IF NOT EXISTS description VARCHAR2(4000), ADD COLUMN IF NOT EXISTS creator NUMBER, ADD COLUMN IF NOT EXISTS modifydate DATE, ADD COLUMN IF NOT EXISTS modifyperson NUMBER;
ALTER TABLE workitem_92 ADD COLUMN IF NOT EXISTS phaseid NUMBER, ADD COLUMN IF NOT EXISTS objtype NUMBER, ADD COLUMN IF NOT EXISTS probability NUMBER, ADD COLUMN IF NOT EXISTS aftereffect NUMBER, ADD COLUMN IF NOT EXISTS timeframework NUMBER, ADD COLUMN IF NOT EXISTS description VARCHAR2(4000), ADD COLUMN IF NOT EXISTS opener NUMBER, ADD COLUMN IF NOT EXISTS closer NUMBER, ADD COLUMN IF NOT EXISTS departmentid NUMBER, ADD COLUMN IF NOT EXISTS owner NUMBER, ADD COLUMN IF NOT EXISTS createdate DATE, ADD COLUMN IF NOT EXISTS opendate DATE, ADD COLUMN IF NOT EXISTS closedate DATE, ADD COLUMN IF NOT EXISTS creator NUMBER, ADD COLUMN IF NOT EXISTS modifydate DATE, ADD COLUMN IF NOT EXISTS modifyperson NUMBER;
-- 树视图运行前的检查(TreeViewShowFieldDAO.lockEntity/lockAttribute)读编辑中的实体配置 entity_info、entity_stat、field_info：
-- 项目(1)与其已发布的四个字段(85-wbsproj.sql 的 *_his)同样列在其中，项目为启用状态
INSERT INTO entity_info(entityid, etype, name, description, displayname, systype, sequencekey, autocode, codeclass, codeprefix, openstate, delflag) SELECT 1, 1, 'project', '', '项目', 1, 1, 0, '', '', 1, 0 FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_info WHERE entityid=1);
INSERT INTO entity_stat(entityid, openstat) SELECT 1, 1 FROM dual WHERE NOT EXISTS (SELECT 1 FROM entity_stat WHERE entityid=1);
INSERT INTO field_info(entityid, name, displayname, description, systype, createdate) SELECT 1, f.name, f.displayname, '', 1, sysdate FROM
(SELECT 'projectcode' name, '项目编号' displayname FROM dual UNION ALL SELECT 'projectname', '项目名称' FROM dual
 UNION ALL SELECT 'planstartdate', '计划开始' FROM dual UNION ALL SELECT 'planenddate', '计划完成' FROM dual) f
WHERE NOT EXISTS (SELECT 1 FROM field_info x WHERE x.entityid=1 AND x.name=f.name);
-- 预定义报表(仪表盘可添加的预定义仪表, rpttype -1): 项目仪表盘(typeid 2)的进度表与工作量表, 即 cmmi 标准报告针对项目的两页;
-- 图形显示(styletypeid 2); 仪表盘按平台列出(cfg_platform tabletype 4, 平台 0 为各版本共有)
INSERT INTO rpt_predefined(rptid, name, description, url, styletypeid, typeid) VALUES
 (1, '进度表', '针对项目的进度表', '/project/cmmi/stdReport/getScheduleAction.do', 2, 2),
 (2, '工作量表', '针对项目的工作量表', '/project/cmmi/stdReport/getWorkLoadAction.do', 2, 2);
INSERT INTO cfg_platform(id, platformtype, tabletype) SELECT rptid, 0, 4 FROM rpt_predefined;
