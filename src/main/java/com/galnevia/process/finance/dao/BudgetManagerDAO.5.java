package com.galnevia.process.finance.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.entity.code.CodeUtils;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemStatUserVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * Title: 预算管理DAO
 * </p>
 * <p>
 * Description: 预算管理的一些操作
 * </p>
 */
public class BudgetManagerDAO {
    private ILogger log = LoggerManager.getInstance()
            .create(BudgetManagerDAO.class.getName());
    private DBManager dbm;

    /**
     * 创建一个新的工作项方法
     * 
     * @param vo
     *            包含了工作项信息 WorkItemFormVO
     * @throws Exception
     * @return int 工作项ID
     */
    public int addWorkItem(WorkItemFormVO vo, int userID) throws Exception {

        int workItemID = 0;
        HashMap hash = new HashMap();
        List sqlList = new ArrayList();
        try {
            // 获取配置信息列表（结构）

            new WorkitemConfiguration().getWorkitem(vo.getEntityID());
            // 获取到字段的集合
            StringBuffer fieldcode = new StringBuffer(""); // 用户自定义字段
            StringBuffer fieldName = new StringBuffer(""); // 系统默认字段
            StringBuffer value = new StringBuffer(""); // 自定义字段
            StringBuffer valuename = new StringBuffer(""); // 系统默认字段
            List fieldList = vo.getFieldList();

            UIDGenerator idGC = new UIDGenerator();
            long workitemid = idGC.getNewID(dbm, "workitemid");
            workItemID = (int) workitemid;
            for (int i = 0; i < fieldList.size(); i++) {
                WorkItemFieldVO dto = (WorkItemFieldVO) fieldList.get(i);
                if (dto.getSystype() == 1) {
                    fieldName.append(",");
                    fieldName.append(dto.getName());

                    valuename.append(",");
                    if (dto.getDataType() == 8 && !dto.getValue().equals("")) {
                        valuename
                                .append("to_date('"
                                        + escapeLiteral(dto.getValue())
                                        + "','yyyy-MM-dd HH24:mi:ss')");
                    } else {
                        String valuenameStr = dto.getValue();
                        if ("departmentid".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "projectid".equals(dto.getName())
                                && "".equals(valuenameStr)) {
                            valuename.append("'value'".replace("value", "0"));
                        } else if ("actualfinishdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "actualstartdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "closedate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "opendate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "planfinishdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "planstartdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "reqfinishdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "reqstartdate".equals(dto.getName())
                                && "".equals(valuenameStr)) {
                            valuename.append("null");
                        } else if ("actualworktime".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "completepercent".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "planworktime".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "reqworktime".equals(dto.getName())
                                && "".equals(valuenameStr)) {
                            valuename.append("0");
                        } else {
                            valuename.append("'value'".replace("value",
                                    escapeLiteral(dto.getValue())));
                        }
                    }

                } else {
                    fieldcode.append(",");
                    fieldcode.append(dto.getName());

                    value.append(",");
                    if (dto.getDataType() == 8 && !dto.getValue().equals("")) {
                        value.append(DateUtil.convertDate(dto.getValue()));
                    } else if (dto.getDataType() == 30) {
                        UeditorUtil.getRichTextMap(
                                EntityUtils.getTableFieldName(vo.getEntityID()),
                                dto.getName(), " where itemid = " + workitemid,
                                dto.getValue(), hash);
                        value.append(UeditorUtil.getInsertFun(Environment
                                .getInstance().getParameter("jdbc.dbtype")
                                .getValue()));
                    } else {
                        value.append("'value'".replace("value", escapeLiteral(dto.getValue())));
                    }
                }
            } // end for
              // 字段新增。
            String sysInsertSQL = "INSERT INTO " + getSysTableNameHeader(dbm, vo.getEntityID())
                    + "_[xxx] "
                    + "(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,assignto,"
                    + "assigndate,objtype,objstat [fieldName])"
                    + " VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],"
                    + "[owner],[assignto],[assigndate],[objtype],[objstat] [values])"; // 系统固定字段
            sysInsertSQL = sysInsertSQL.replace("[xxx]",
                    String.valueOf(vo.getEntityID()));
            sysInsertSQL = sysInsertSQL.replace("[entityid]",
                    String.valueOf(vo.getEntityID())); // 对应工作项模型ID
            sysInsertSQL = sysInsertSQL.replace("[id]",
                    String.valueOf(workitemid)); // 工作项ID
            sysInsertSQL = sysInsertSQL.replace("[creator]",
                    String.valueOf(userID));

            java.util.Date date = new java.util.Date();
            sysInsertSQL = sysInsertSQL.replace("[createdate]",
                    DateUtil.convertDate(date));
            sysInsertSQL = sysInsertSQL.replace("[modifyperson]",
                    String.valueOf(userID));
            sysInsertSQL = sysInsertSQL.replace("[modifydate]",
                    DateUtil.convertDate(date));

            String code = CodeUtils.newCode(dbm, vo.getEntityID(),
                    workitemid, vo);

            sysInsertSQL = sysInsertSQL.replace("[code]", "'" + code + "'");

            if (vo.getOwner().equals("")) {
                sysInsertSQL = sysInsertSQL.replace("[owner]", "'" + userID
                        + "'");
            } else {
                if (vo.getOwner().equals("0")) {
                    sysInsertSQL = sysInsertSQL.replace("[owner]", "'" + userID
                            + "'");
                } else
                    sysInsertSQL = sysInsertSQL.replace("[owner]",
                            "'" + escapeLiteral(vo.getOwner()) + "'");
            }
            if (vo.getAssignto().equals("")) {
                sysInsertSQL = sysInsertSQL.replace("[assignto]", "'" + userID
                        + "'");
                sysInsertSQL = sysInsertSQL.replace("[assigndate]",
                        DateUtil.convertDate(date));
            } else {
                if (vo.getAssignto().equals("0")) {
                    sysInsertSQL = sysInsertSQL.replace("[assignto]", "'" + "0"
                            + "'");
                    sysInsertSQL = sysInsertSQL.replace("[assigndate]", "''");
                } else {
                    sysInsertSQL = sysInsertSQL.replace("[assignto]", "'"
                            + escapeLiteral(vo.getAssignto()) + "'");
                    sysInsertSQL = sysInsertSQL.replace("[assigndate]",
                            DateUtil.convertDate(date));
                }
            }
            if (vo.getObjtype().equals("")) {
                sysInsertSQL = sysInsertSQL.replace("[objtype]", "''");
                sysInsertSQL = sysInsertSQL.replace("[objstat]", "''");
            } else {
                if (vo.getObjstat().equals("")) {
                    sysInsertSQL = sysInsertSQL.replace("[objtype]", "'"
                            + escapeLiteral(vo.getObjtype()) + "'");
                    sysInsertSQL = sysInsertSQL.replace(
                            "[objstat]",
                            "'"
                                    + getStatByType(vo.getEntityID(),
                                            vo.getObjtype()) + "'");
                } else {
                    sysInsertSQL = sysInsertSQL.replace("[objtype]", "'"
                            + escapeLiteral(vo.getObjtype()) + "'");
                    sysInsertSQL = sysInsertSQL.replace("[objstat]", "'"
                            + escapeLiteral(vo.getObjstat()) + "'");
                }
            }
            sysInsertSQL = sysInsertSQL.replace("[fieldName]",
                    fieldName.toString());
            sysInsertSQL = sysInsertSQL.replace("[values]",
                    valuename.toString());

            // 自定义数据项新增。

            String fieldsInsertSQL = "INSERT INTO "
                    + getSysTableNameHeader(dbm, vo.getEntityID())
                    + "_[xxx]_field (itemid [fieldName]) "
                    + "VALUES ([id] [values])";
            fieldsInsertSQL = fieldsInsertSQL.replace("[xxx]",
                    String.valueOf(vo.getEntityID()));
            fieldsInsertSQL = fieldsInsertSQL.replace("[id]",
                    String.valueOf(workitemid)); // 工作项ID
            fieldsInsertSQL = fieldsInsertSQL.replace("[fieldName]",
                    fieldcode.toString());
            fieldsInsertSQL = fieldsInsertSQL.replace("[values]",
                    value.toString());
            vo.setWorkItemID(workItemID);
            sqlList.add(addWorkItemRemark(vo));

            // statuser创建
            ArrayList statUserList = vo.getStatUser();
            String tmpSql = null;
            for (int i = 0; i < statUserList.size(); i++) {
                WorkItemStatUserVO wiv = (WorkItemStatUserVO) statUserList
                        .get(i);
                tmpSql = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
                tmpSql = tmpSql + vo.getEntityID() + ",";
                tmpSql = tmpSql + workitemid + ",";
                tmpSql = tmpSql + wiv.getStatID() + ",";
                tmpSql = tmpSql + wiv.getUserID() + ")";
                sqlList.add(tmpSql);
                log.info("添加工作项预设处理人[sql]：" + tmpSql);
            }

            log.info("添加工作项系统信息[sql]：" + sysInsertSQL);
            log.info("添加工作项自定义信息[sql]：" + fieldsInsertSQL);
            sqlList.add(sysInsertSQL);
            sqlList.add(fieldsInsertSQL);
            StringBuffer sb = new StringBuffer();
            sb.append("insert into workitem_").append(vo.getEntityID());
            sb.append("_stat(itemid, objstat, startdate, finishdate) values(");
            sb.append(workitemid).append(",")
                    .append(getStatByType(vo.getEntityID(), vo.getObjtype()));
            sb.append(",").append(DateUtil.convertDate(date)).append(",null)");
            sqlList.add(sb.toString());
            dbm.executeBatch(sqlList);
            dbm.updateClob4Oracle(hash);
        } catch (Exception de) {
            de.printStackTrace();
            log.fatal(de.getMessage());
            // 如果非法操作，则抛出异常。
            throw de;
        }
        return (workItemID);
    }

    /**
     * 创建一个新的工作项方法
     * 
     * @param vo
     *            包含了工作项信息 WorkItemFormVO
     * @throws Exception
     * @return int 工作项ID
     */
    public int addWorkItem2(WorkItemFormVO vo, int userID, List uploadFileList)
            throws Exception {

        int workItemID = 0;
        List sqlList = new ArrayList();
        HashMap hash = new HashMap();
        try {
            // 获取配置信息列表（结构）

            new WorkitemConfiguration().getWorkitem(vo.getEntityID());
            // 获取到字段的集合
            StringBuffer fieldcode = new StringBuffer(""); // 用户自定义字段
            StringBuffer fieldName = new StringBuffer(""); // 系统默认字段
            StringBuffer value = new StringBuffer(""); // 自定义字段
            StringBuffer valuename = new StringBuffer(""); // 系统默认字段
            List fieldList = vo.getFieldList();

            List uploadAddSQLs = new ArrayList();
            UIDGenerator idGC = new UIDGenerator();
            long workitemid = idGC.getNewID(dbm, "workitemid");
            workItemID = (int) workitemid;
            java.util.Date date = new java.util.Date();
            for (int i = 0; i < fieldList.size(); i++) {
                WorkItemFieldVO dto = (WorkItemFieldVO) fieldList.get(i);
                if (dto.getSystype() == 1) {
                    boolean flag = dto.getName().startsWith("roleID");
                    if (flag) {
                        // 如果是角色单位权限的配置。
                        String roleID = dto.getName().substring(6,
                                dto.getName().length());
                        String userIDStr = dto.getValue();
                        String accessType = dbm
                                .executeQueryString("select max(accesslevel) from org_roleaccess where roleid='"
                                        + escapeLiteral(roleID)
                                        + "' and componentid in(70301,70302,70303)");
                        if (userIDStr != null && userIDStr.trim().length() != 0
                                && accessType != null) {
                            StringBuilder addSys = new StringBuilder();
                            addSys.append("insert into ");
                            addSys.append(
                                    getSysTableNameAccess(dbm, vo.getEntityID()));
                            addSys.append(" (roleid,accesstype,id,userid,modifyperson,modifydate) ");
                            addSys.append(" values ('").append(escapeLiteral(roleID))
                                    .append("','").append(escapeLiteral(accessType))
                                    .append("','").append(workitemid)
                                    .append("','").append(escapeLiteral(userIDStr))
                                    .append("','").append(String.valueOf(userID))
                                    .append("',").append(DateUtil.convertDate(date)).append(")");
                            uploadAddSQLs.add(addSys.toString());
                        }

                        continue;
                    }
                    fieldName.append(",");
                    fieldName.append(dto.getName());

                    valuename.append(",");
                    if (dto.getDataType() == 8 && !dto.getValue().equals("")) {
                        valuename
                                .append("to_date('"
                                        + escapeLiteral(dto.getValue())
                                        + "','yyyy-MM-dd HH24:mi:ss')");
                    } else {
                        String valuenameStr = dto.getValue();

                        if ("departmentid".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "projectid".equals(dto.getName())
                                && "".equals(valuenameStr)) {
                            valuename.append("'value'".replace("value", "0"));
                        } else if ("actualfinishdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "actualstartdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "closedate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "opendate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "planfinishdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "planstartdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "reqfinishdate".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "reqstartdate".equals(dto.getName())
                                && "".equals(valuenameStr)) {
                            valuename.append("null");
                        } else if ("actualworktime".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "completepercent".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "planworktime".equals(dto.getName())
                                && "".equals(valuenameStr)
                                || "reqworktime".equals(dto.getName())
                                && "".equals(valuenameStr)) {
                            valuename.append("0");
                        } else if ("costtype".equals(dto.getName())) {
                            valuename.append("'value'".replace("value",
                                    escapeLiteral(dto.getValue())));
                            fieldName.append(",");
                            //非常重要。 活动模块的costtype对用工作项的objtype.!!!
                            fieldName.append("objtype");
                            // 存放预算类型code
                            valuename.append(",");
                            //非常重要。 活动模块的costtype对用工作项的objtype.!!!
                            valuename.append("'value'".replace("value",
                                    escapeLiteral(dto.getValue())));
                        } else {
                            valuename.append("'value'".replace("value",
                                    escapeLiteral(dto.getValue())));
                        }
                    }

                } else {
                    fieldcode.append(",");
                    fieldcode.append(dto.getName());

                    value.append(",");
                    if (dto.getDataType() == 8 && !dto.getValue().equals("")) {
                        value.append(DateUtil.convertDate(dto.getValue()));
                    } else if (dto.getDataType() == 30) {
                        UeditorUtil.getRichTextMap(
                                EntityUtils.getTableFieldName(vo.getEntityID()),
                                dto.getName(), " where itemid = " + workitemid,
                                dto.getValue(), hash);
                        value.append(UeditorUtil.getInsertFun(Environment
                                .getInstance().getParameter("jdbc.dbtype")
                                .getValue()));
                    } else {
                        value.append("'value'".replace("value", escapeLiteral(dto.getValue())));
                    }
                }
            } // end for
              // 字段新增。
            String sysInsertSQL = "INSERT INTO " + getSysTableNameHeader(dbm, vo.getEntityID())
                    + "(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner"
                    + " [fieldName])"
                    + " VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],"
                    + "[owner] [values])"; // 系统固定字段新增

            sysInsertSQL = sysInsertSQL.replace("[entityid]",
                    String.valueOf(vo.getEntityID())); // 对应工作项模型ID
            sysInsertSQL = sysInsertSQL.replace("[id]",
                    String.valueOf(workitemid)); // 工作项ID
            sysInsertSQL = sysInsertSQL.replace("[creator]",
                    String.valueOf(userID));
            sysInsertSQL = sysInsertSQL.replace("[createdate]",
                    DateUtil.convertDate(date));
            sysInsertSQL = sysInsertSQL.replace("[modifyperson]",
                    String.valueOf(userID));
            sysInsertSQL = sysInsertSQL.replace("[modifydate]",
                    DateUtil.convertDate(date));

            String code = CodeUtils.newCode(dbm, vo.getEntityID(),
                    workitemid, vo);

            sysInsertSQL = sysInsertSQL.replace("[code]", "'" + code + "'");

            if (vo.getOwner().equals("")) {
                sysInsertSQL = sysInsertSQL.replace("[owner]", "'" + userID
                        + "'");
            } else {
                if (vo.getOwner().equals("0")) {
                    sysInsertSQL = sysInsertSQL.replace("[owner]", "'" + userID
                            + "'");
                } else
                    sysInsertSQL = sysInsertSQL.replace("[owner]",
                            "'" + escapeLiteral(vo.getOwner()) + "'");
            }
            sysInsertSQL = sysInsertSQL.replace("[fieldName]",
                    fieldName.toString());
            sysInsertSQL = sysInsertSQL.replace("[values]",
                    valuename.toString());

            // 自定义数据项新增。
            String fieldsInsertSQL = "INSERT INTO "
                    + getSysTableNameHeader(dbm, vo.getEntityID())
                    + "_field (itemid [fieldName]) "
                    + "VALUES ([id] [values])";
            fieldsInsertSQL = fieldsInsertSQL.replace("[xxx]",
                    String.valueOf(vo.getEntityID()));
            fieldsInsertSQL = fieldsInsertSQL.replace("[id]",
                    String.valueOf(workitemid)); // 工作项ID
            fieldsInsertSQL = fieldsInsertSQL.replace("[fieldName]",
                    fieldcode.toString());
            fieldsInsertSQL = fieldsInsertSQL.replace("[values]",
                    value.toString());
            vo.setWorkItemID(workItemID);
            sqlList.add(addWorkItemRemark(vo));
            // statuser创建
            ArrayList statUserList = vo.getStatUser();
            String tmpSql = null;
            for (int i = 0; i < statUserList.size(); i++) {
                WorkItemStatUserVO wiv = (WorkItemStatUserVO) statUserList
                        .get(i);
                tmpSql = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
                tmpSql = tmpSql + vo.getEntityID() + ",";
                tmpSql = tmpSql + workitemid + ",";
                tmpSql = tmpSql + wiv.getStatID() + ",";
                tmpSql = tmpSql + wiv.getUserID() + ")";
                sqlList.add(tmpSql);
                log.info("添加工作项预设处理人[sql]：" + tmpSql);
            }

            log.info("添加工作项系统信息[sql]：" + sysInsertSQL);
            log.info("添加工作项自定义信息[sql]：" + fieldsInsertSQL);
            sqlList.add(sysInsertSQL);
            sqlList.add(fieldsInsertSQL);

            for (int i = 0; i < uploadAddSQLs.size(); i++) {
                sqlList.add(uploadAddSQLs.get(i));
            }
            FileUploadDAO fup = new FileUploadDAO(dbm, "1");
            sqlList.addAll(fup.getAddFileListSQL(uploadFileList,
                    vo.getEntityID() + "", vo.getWorkItemID() + ""));
            dbm.executeBatch(sqlList);
            dbm.updateClob4Oracle(hash);
        } catch (Exception de) {
            de.printStackTrace();
            log.fatal(de.getMessage());
            // 如果非法操作，则抛出异常。
            throw de;
        }
        return (workItemID);
    }

    /**
     * 转义SQL字符串常量中的单引号
     */
    private static String escapeLiteral(String s) {
        return s == null ? null : s.replace("'", "''");
    }
}
