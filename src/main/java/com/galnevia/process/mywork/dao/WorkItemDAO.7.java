package com.galnevia.process.mywork.dao;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.document.attachments.vo.PageFileInfoVO;
import com.galnevia.process.entity.code.CodeUtils;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemStatUserVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class WorkItemDAO {
    private ILogger log = LoggerManager.getInstance().
                                    create(WorkItemDAO.class.getName());
    private DBManager dbm;

    /**
     * 添加工作项
     * @param vo 工作项值对象
     * @param userId 操作用户
     * @param fileList 上传文件信息
     * @throws Exception 创建工作项异常
     * @return 新工作项ID
     */
    public int addWorkItem2(final WorkItemFormVO vo,
                            final int userId,
                            final List fileList) throws Exception {
        List sqlList = new ArrayList();
        long newID = 0;
        HashMap richTextMap = new HashMap();//clob字段
        try {
            WorkitemConfiguration config = new WorkitemConfiguration();
            config.getWorkitem(vo.getEntityID());

            //构建工作项插入sql时从这些变量里拼凑数据
            StringBuffer fieldName = new StringBuffer();
            StringBuffer systemFieldName = new StringBuffer();
            StringBuffer fieldValues = new StringBuffer();
            StringBuffer systemFieldValues = new StringBuffer();
            List AddRoleAccesssql = new ArrayList();
            //取得工作项字段数据
            List fieldList = vo.getFieldList();

            //获取新工作项ID
            newID = new UIDGenerator().getNewID(dbm, "workitemid");
            Date date = new Date();

            for (int i = 0; i < fieldList.size(); i++) {
                WorkItemFieldVO fieldVO = (WorkItemFieldVO)fieldList.get(i);

                if (fieldVO.getSystype() == 1) {
                    //角色字段：拼装新增角色权限的SQL
                    if (fieldVO.getName().startsWith("roleID")) {
                        String roleid = fieldVO.getName().
                                        substring(6, fieldVO.getName().length());
                        String user = fieldVO.getValue();
                        String sql = "select max(accesslevel) from org_roleaccess where roleid='"
                                     + roleid + "' and componentid=" + vo.getEntityID() + "01";

                        String accesslevel = dbm.executeQueryString(sql);

                        if (user != null && user.trim().length() != 0
                            && accesslevel != null && accesslevel.trim().length() != 0) {
                            AddRoleAccesssql.add("insert into " +
                                                 EntityUtils.getTableName(vo.
                                    getEntityID())
                                                 + "_access (roleid,accesstype,id,userid,modifyperson,modifydate) "
                                                 + " values ('" + roleid +
                                                 "','" + accesslevel
                                                 + "','" + newID + "','" +
                                                 fieldVO.getValue() + "','" +
                                                 String.valueOf(userId) + "',"
                                                 + DateUtil.convertDate(date) + ")");
                        }
                    } else {
                        //处理系统字段
                        systemFieldName.append(",");
                        systemFieldName.append(fieldVO.getName());
                        systemFieldValues.append(",");
                        if (fieldVO.getDataType() == 8 &&
                            !fieldVO.getValue().equals("")) {
                            systemFieldValues.
                            append("to_date('" + fieldVO.getValue() + "','yyyy-MM-dd HH24:mi:ss')");
                        } else {
                            String valueTemp=fieldVO.getValue();
                            if ("departmentid".equals(fieldVO.getName())
                                && "".equals(valueTemp)) {
                                systemFieldValues.append("'value'"
                                        .replace("value", "0"));
                            } else if ("projectid".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("'value'"
                                        .replace("value","0"));
                            }else if ("actualfinishdate".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                        systemFieldValues.append("null");
                            }else if ("actualstartdate".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                        systemFieldValues.append("null");
                            }else if ("actualworktime".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("0");
                            }else if ("closedate".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("null");
                            }else if ("opendate".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("null");
                            }else if ("planfinishdate".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("null");
                            }else if ("planstartdate".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("null");
                            }else if ("completepercent".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("0");
                            }else if ("planworktime".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("0");
                            }else if ("reqfinishdate".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("null");
                            }else if ("reqstartdate".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("null");
                            }else if ("reqworktime".equals(fieldVO.
                                    getName())
                                       && "".equals(valueTemp)) {
                                systemFieldValues.append("0");
                            }
                            else {
                                systemFieldValues.append("'value'"
                                        .replace("value",fieldVO.getValue()));
                            }
                        }
                    }
                } else {
                    //处理自定义字段
                    fieldName.append(",");
                    fieldName.append(fieldVO.getName());
                    fieldValues.append(",");

                    if (fieldVO.getDataType() == 8 &&
                        !fieldVO.getValue().equals("")) {
                        fieldValues.
                        append(DateUtil.convertDate(fieldVO.getValue()));
                    } else if (fieldVO.getDataType() == 30) {
                        //richtext字段的值

                        UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(
                                                         vo.getEntityID()),
                                                 fieldVO.getName(),
                                                 " where itemid = " + newID,
                                                 fieldVO.getValue(),
                                                 richTextMap);
                        fieldValues.append(UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue()));
                    }
                    else {
                        fieldValues.append("'value'"
                                .replace("value", fieldVO.getValue()));
                    }
                }
            }
            //在系统表中插入一条基本信息
            String systemSql = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) +
                               "_[xxx] " +
                               "(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,objtype,objstat [fieldName]) VALUES ([entityid],[id],[code],0,[creator],"
                               +
                               "[createdate],[modifyperson],[modifydate],[owner],[objtype],[objstat] [values])";
            systemSql = systemSql.replace("[xxx]", String.valueOf(vo.getEntityID()));
            systemSql = systemSql.replace("[entityid]", String.valueOf(vo.getEntityID()));
            systemSql = systemSql.replace("[id]", String.valueOf(newID));
            systemSql = systemSql.replace("[creator]", String.valueOf(userId));
            systemSql = systemSql.replace("[createdate]", DateUtil.convertDate(date));
            systemSql = systemSql.replace("[modifyperson]", String.valueOf(userId));
            systemSql = systemSql.replace("[modifydate]", DateUtil.convertDate(date));
            //获取编码
            String code = CodeUtils.newCode(dbm, vo.getEntityID(), newID, vo);
            systemSql = systemSql.replace("[code]", "'" + code + "'");
            //未指定处理人时默认为当前用户
            if (vo.getOwner().equals("")) {
                systemSql = systemSql.replace("[owner]", "'" + userId + "'");
            } else if (vo.getOwner().equals("0")) {
                systemSql = systemSql.replace("[owner]", "'" + userId + "'");
            } else {
                systemSql = systemSql.replace("[owner]", "'" + vo.getOwner() + "'");
            }
            //对象类型和对象状态
            if (vo.getObjtype().equals("")) {
                systemSql = systemSql.replace("[objtype]", "''");
                systemSql = systemSql.replace("[objstat]", "''");
            } else {
                if (vo.getObjstat().equals("")) {
                    systemSql = systemSql.replace("[objtype]", "'" + vo.getObjtype() + "'");
                    systemSql = systemSql.replace("[objstat]", "'" + getStatByType(vo.getEntityID(), vo.getObjtype()) + "'");
                } else {
                    systemSql = systemSql.replace("[objtype]", "'" + vo.getObjtype() + "'");
                    systemSql = systemSql.replace("[objstat]", "'" + vo.getObjstat() + "'");
                }
            }

            systemSql = systemSql.replace("[fieldName]", systemFieldName.toString());
            systemSql = systemSql.replace("[values]", systemFieldValues.toString());

            //在工作项自定义表中插入一条基本信息
            String infoSql = "INSERT INTO " + EntityUtils.getTableNameHeader(vo.getEntityID()) +
                             "_[xxx]_field (itemid [fieldName]) VALUES ([id] [values])";
            infoSql = infoSql.replace("[xxx]", String.valueOf(vo.getEntityID()));
            infoSql = infoSql.replace("[id]", String.valueOf(newID));
            infoSql = infoSql.replace("[fieldName]", fieldName.toString());
            infoSql = infoSql.replace("[values]", fieldValues.toString());

            vo.setWorkItemID((int) newID);
            sqlList.addAll(addWorkItemRemark(vo));

            //插入各状态预设处理人
            ArrayList statUser = vo.getStatUser();
            for (int i = 0; i < statUser.size(); i++) {
                WorkItemStatUserVO tmp = (WorkItemStatUserVO) statUser.get(i);
                String sql = "insert into workitem_stat_user (objectid,workitemid,statid,userid) values (";
                sql += vo.getEntityID() + ",";
                sql += newID + ",";
                sql += tmp.getStatID() + ",";
                sql += tmp.getUserID() + ")";
                sqlList.add(sql);
                log.info("添加工作项预设处理人[sql]："+sql);
            }

            log.info("添加工作项系统信息[sql]："+systemSql);
            log.info("添加工作项自定义信息[sql]："+infoSql);
            sqlList.add(systemSql);
            sqlList.add(infoSql);
            // 增加角色赋权语句
            for (int i = 0; i < AddRoleAccesssql.size(); i++) {
                sqlList.add((String)AddRoleAccesssql.get(i));
            }

            FileUploadDAO fileUploadDAO = new FileUploadDAO(dbm, "1");
            String entityId = vo.getEntityID() +"";
            String entityInstanceId = vo.getWorkItemID()+"";
            List tempList = fileUploadDAO.getAddFileListSQL(fileList, entityId, entityInstanceId);
            sqlList.addAll(tempList);

            //执行批处理
            dbm.executeBatch(sqlList);

            NewWorkDAO newWorkDAO = new NewWorkDAO();
            newWorkDAO.addUserForSimpleObjNewWork(entityId, String.valueOf(newID), dbm, String.valueOf(userId));
            //处理clob字段
            dbm.updateClob4Oracle(richTextMap);
        } catch (Exception ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
        return (int) newID;
    }



    /**
     * 更新工作项信息
     * @param   userID 处理人
     * @param   vo 工作项值对象
     * @throws Exception 更新异常
     */
    public void uptWorkItem(WorkItemFormVO vo, int userID, List fileList) throws
            Exception {
        String sql;
        List sqlList = new ArrayList();
        List AddRoleAccesssql = new ArrayList();
        HashMap richTextMap = new HashMap();//clob字段
        try {
            StringBuffer fieldName = new StringBuffer();
            StringBuffer systemFieldName = new StringBuffer();

            //取得工作项字段数据
            List fieldList = vo.getFieldList();

            Date date = new Date();
            //---------------------begin：更新系统数据于相应表-------------------------------
            String templateSql = "[fieldName] = '[fieldValue]'";

            if (EntityUtils.isSimpleObject(vo.getEntityID())) {
                sqlList.add("delete from " +
                            EntityUtils.getTableName(vo.getEntityID()) +
                            "_access where id=" +
                            String.valueOf(vo.getWorkItemID()));
            }

            for (int i = 0; i < fieldList.size(); i++) {
                WorkItemFieldVO fieldVO = (WorkItemFieldVO) fieldList.get(i);

                if (fieldVO.getSystype() == 1) {
                    //角色字段：拼装新增权限的SQL
                    if (fieldVO.getName().startsWith("roleID")) {
                        String roleid = fieldVO.getName().
                                        substring(6, fieldVO.getName().length());
                        String user = fieldVO.getValue();
                        String sqlRole = "select max(accesslevel) from org_roleaccess where roleid='"
                                         + roleid + "' and componentid=" +
                                         vo.getEntityID() + "01";

                        String accesslevel = dbm.executeQueryString(sqlRole);

                        if (user != null && user.trim().length() != 0
                            && accesslevel != null && accesslevel.trim().length() != 0) {
                            AddRoleAccesssql.add("insert into " +
                                                 EntityUtils.getTableName(vo.
                                    getEntityID())
                                                 + "_access (roleid,accesstype,id,userid,modifyperson,modifydate) "
                                                 + " values ('" + roleid +
                                                 "','" + accesslevel +
                                                 "','" +
                                                 String.valueOf(vo.
                                    getWorkItemID())
                                                 +
                                                 "','" + fieldVO.getValue() +
                                                 "','" + String.valueOf(userID) +
                                                 "'," +
                                                 DateUtil.convertDate(date) +
                                                 ")");
                        }
                    }
                    //修改系统字段
                    else {
                        if (!systemFieldName.toString().equals("")) {
                            systemFieldName.append(",");
                        }

                        if (fieldVO.getDataType() == 8 &&
                            !fieldVO.getValue().equals("")) {
                            systemFieldName.append(templateSql.
                                                   replace("[fieldName]",
                                    fieldVO.getName()).
                                                   replace("'[fieldValue]'","to_date('" + fieldVO.getValue() + "','yyyy-MM-dd HH24:mi:ss')"
                                    ));
                        } else {
                            String valueTemp=fieldVO.getValue();
                            if ("departmentid".equals(fieldVO.getName())
                                        && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","0"));
                            } else if ("projectid".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","0"));
                            }
                            else if ("actualfinishdate".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","null"));
                            }
                            else if ("actualstartdate".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","null"));
                            }
                            else if ("actualworktime".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","0"));
                            }
                            else if ("closedate".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","null"));
                            }
                            else if ("opendate".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","null"));
                            }
                            else if ("planfinishdate".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","null"));
                            }
                            else if ("planstartdate".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","null"));
                            }else if ("completepercent".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","0"));
                            }else if ("planworktime".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","0"));
                            }else if ("reqfinishdate".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","null"));
                            }else if ("reqstartdate".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","null"));
                            }else if ("reqworktime".equals(fieldVO.
                                        getName())
                                       && "".equals(valueTemp)) {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("'[fieldValue]'","0"));
                            }
                            else {
                                systemFieldName.append(templateSql.
                                        replace("[fieldName]",fieldVO.getName()).
                                        replace("[fieldValue]",fieldVO.getValue()));
                            }
                        }
                    }
                }
                ///修改自定义字段数据
                else {
                    if (!fieldName.toString().equals("")) {
                        fieldName.append(",");
                    }

                    if (fieldVO.getDataType() == 8 &&
                        !fieldVO.getValue().equals("")) {
                        fieldName.append(templateSql.
                                         replace("[fieldName]",
                                fieldVO.getName()).
                                         replace("'[fieldValue]'", "to_date('" + fieldVO.getValue() + "','yyyy-MM-dd HH24:mi:ss')")
                                );
                    } else if (fieldVO.getDataType() == 30) {
                        //richtext字段的值
                        UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(vo.getEntityID()),
                                                 fieldVO.getName(),
                                                 " where itemid = " +
                                                 vo.getWorkItemID(),
                                                 fieldVO.getValue(), richTextMap);
                        fieldName.append(templateSql.
                                replace("[fieldName]",fieldVO.getName()).
                                replace("'[fieldValue]'", UeditorUtil.
                                        getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue())));

                    } else {
                        fieldName.append(templateSql.
                                         replace("[fieldName]",
                                fieldVO.getName()).
                                         replace("[fieldValue]",
                                fieldVO.getValue()));
                    }
                    if (fieldVO.getDataType() == 95) {
                        for (int k = 0; k < fileList.size(); k++) {
                            PageFileInfoVO fvo = (PageFileInfoVO)fileList.get(k);
                            if ( fieldVO.getName().equals(fvo.getFieldName()) &&
                                                 "true".equals(fvo.getIsOver()) &&
                                                 "true".equals(fvo.getIsSuccess())) {
                                sql = "delete from " +
                                        FileInfoTools.getFileInfoRelTable("1",dbm) +
                                        " where entityid=" + vo.getEntityID() +
                                        " and entityinstanceid=" +
                                        vo.getWorkItemID() + " and fieldName='" +
                                        fieldVO.getName() + "'";
                                sqlList.add(sql);
                                break;
                            }
                        }
                    }
                }
            }

            //-------------------------sql assemble-----------------------
            //系统字段更新sql
            String workItemSql = "";

            if (EntityUtils.isSimpleObject(vo.getEntityID())) {
                workItemSql = "UPDATE " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx] SET "
                              + "owner = [owner],modifyperson = [modifyperson],modifydate = [modifydate],[values] WHERE id = '[idValue]'";
                if (vo.getOwner().equals("")) {
                    workItemSql = "UPDATE " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx] SET "
                                  + "modifyperson = [modifyperson],modifydate = [modifydate],[values] WHERE id = '[idValue]'";
                }
            } else {
                workItemSql = "UPDATE " + EntityUtils.getTableNameHeader(vo.getEntityID()) + "_[xxx] SET "
                              + "modifyperson = [modifyperson],modifydate = [modifydate],[values] WHERE id = '[idValue]'";
            }

            if (!systemFieldName.toString().equals("")) {
                workItemSql = workItemSql.replace("[xxx]", String.valueOf(vo.getEntityID()));
                workItemSql = workItemSql.replace("[values]", systemFieldName.toString());
                workItemSql = workItemSql.replace("[idValue]", String.valueOf(vo.getWorkItemID()));
                workItemSql = workItemSql.replace("[modifyperson]", String.valueOf(userID));
                workItemSql = workItemSql.replace("[modifydate]", DateUtil.convertDate(new Date()));
                if (EntityUtils.isSimpleObject(vo.getEntityID())) {
                    workItemSql = workItemSql.replace("[owner]", String.valueOf(vo.getOwner()));
                }
                sqlList.add(workItemSql);
                log.info("更新工作项系统信息[sql]："+workItemSql);
            }

            //自定义字段更新sql
            String existTableSql = "UPDATE " + EntityUtils.getTableNameHeader(vo.getEntityID()) +"_[xxx]_field SET "
                         + "[values] WHERE itemid = '[idValue]'";
            if (!fieldName.toString().equals("")) {
                existTableSql = existTableSql.replace("[xxx]", String.valueOf(vo.getEntityID()));
                existTableSql = existTableSql.replace("[values]", fieldName.toString());
                existTableSql = existTableSql.replace("[idValue]", String.valueOf(vo.getWorkItemID()));
                sqlList.add(existTableSql);
                log.info("更新工作项自定义信息[sql]："+existTableSql);
            }

            // 修改角色赋权语句
            for (int j = 0; j < AddRoleAccesssql.size(); j++) {
                sqlList.add((String)AddRoleAccesssql.get(j));
            }

            WorkitemConfiguration config = new WorkitemConfiguration();
            WorkItem workitem = config.getWorkitem(vo.getEntityID());
            for (int i = 0; i < fileList.size(); i++) {
                PageFileInfoVO v = (PageFileInfoVO)fileList.get(i);
                String fieldNamex = v.getFieldName();
                //这个fieldName是删除文件之前,自定义的;
                if ("vpDeleteFiles".equals(fieldNamex)) {
                    continue;
                }
                WorkitemField field = workitem.getField(fieldNamex);
                if (field.getType().getDatatype() == 95 &&
                    "true".equals(v.getIsOver()) &&
                    "true".equals(v.getIsSuccess())
                    ) {
                    // 删除以前的数据库记录
                    sql = "delete from " +
                            FileInfoTools.getFileInfoRelTable("1",dbm) +
                            " where entityid=" + vo.getEntityID() +
                            " and entityinstanceid=" + vo.getWorkItemID() +
                            " and fieldName='" + field.getName() + "'";
                    sqlList.add(0, sql);
                }
            }

            FileUploadDAO fileUploadDAO = new FileUploadDAO(dbm, "1");

            String entityId = vo.getEntityID() +"";
            String entityInstanceId = vo.getWorkItemID()+"";

            List tempList = fileUploadDAO.getAddFileListSQL(fileList,
                    entityId, entityInstanceId);
            sqlList.addAll(tempList);

            //执行批处理
            dbm.executeBatch(sqlList);
            //处理clob字段
            dbm.updateClob4Oracle(richTextMap);
        } catch (Exception ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
    }

    public List<String> addWorkItemRemark(WorkItemFormVO vo) throws Exception{
        vo.getRemark().setItemID(vo.getWorkItemID());

        return addRemarkSql(vo.getRemark(),vo.getEntityID(), false);
    }

}
