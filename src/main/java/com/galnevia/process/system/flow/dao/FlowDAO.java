/*
 * Reads and writes process templates in cfg_process and their ordered approval steps in
 * cfg_approval, carrying them as FlowVO objects. Reads run one template query, then run extra
 * lookups per row for department and user names, copying row values, read by upper-case column
 * name, into FlowVO fields. Writes first build every SQL statement as a string, drawing new ids
 * from UIDGenerator, then pass the whole list to DBManager.executeBatch in one call. insertFlow
 * and updateFlow take a list whose first element carries the template fields and whose elements
 * each describe one approval step. String values go through escape before being quoted, while
 * numbers are appended directly.
 */
package com.galnevia.process.system.flow.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.flow.vo.FlowVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * 提供审批流程模板的数据库操作
 */

public class FlowDAO
{
    /**
     * Shared by all instances; receives error logs from the reads and info logs from failed batch
     * writes.
     */
    private static ILogger log = LoggerManager.getInstance().create(
            FlowDAO.class.getName());

    public FlowDAO()
    {
    }

    // 转义SQL字符串字面量中的单引号
    private static String escape(String value)
    {
        // Doubling each single quote keeps a value such as it's inside one quoted literal as
        // it''s; null comes back unchanged, and StringBuffer.append then writes it as the text
        // null between the quotes.
        return value == null ? null : value.replace("'", "''");
    }

    public List getFlowinfo(DBManager db, String type) throws Exception
    {
        List re = new ArrayList();
        // type is parsed as a long before the try, so a null or non-numeric value throws
        // NullPointerException or NumberFormatException without being logged; only the parsed
        // number reaches the SQL.
        String sql = "select processtemplateid,processname,description,departmentid,fixworkflow"
                + " from cfg_process where  type=" + Long.parseLong(type.trim());
        try
        {
            // Each element is a Hashtable for one row, and its values are read with upper-case
            // column names.
            List rs = db.executeQueryVector3(sql);

            Iterator it = rs.iterator();

            while (it.hasNext())
            {
                FlowVO flow = new FlowVO();
                Hashtable ht = (Hashtable)it.next();

                flow.setProcessTemplateId(Integer.parseInt(ht.get(
                        "processtemplateid".toUpperCase()).toString()));

                // The department id is stored on the VO and also drives the name lookup below,
                // which costs one extra query per template row.
                int departmentId = Integer.parseInt(ht.get(
                        "departmentid".toUpperCase()).toString());
                flow.setDepartmentId(departmentId);

                StringBuffer sql1 = new StringBuffer();
                sql1.append("select DepartmentName from dpt_department where departmentid=").append(departmentId);
                String departmentName = db.executeQueryString(sql1.toString());
                flow.setDepartmentName(departmentName);

                flow.setFixworkFlow(Integer.parseInt(ht.get(
                        "fixworkflow".toUpperCase()).toString()));

                // If a column is absent from the row, toString throws NullPointerException, which
                // the generic catch logs and rethrows.
                flow.setProcessName(ht.get("processname".toUpperCase()).toString());
                flow.setDescription(ht.get("description".toUpperCase()).toString());
                re.add(flow);
            }

            return re;
        }
        catch(SQLException ex)
        {
            // The logged SQL is only the template query, even when the department lookup is what
            // failed.
            log.error("getFlowinfo() [message]:" + ex.getMessage()
                    + " [String]:" + ex.toString() + " [sql]:" + sql);
            throw new Exception(ex.getMessage());
        }
        catch(Exception ex)
        {
            log.error("getFlowinfo() [message]:" + ex.getMessage()
                    + " [String]:" + ex.toString() + " [sql]:" + sql);
            throw new Exception(ex.getMessage());
        }
    }

    /**
    * 根据流程模板ID查询流程及其审批步骤
    */
    public ArrayList getFlowDetail(DBManager db, int processTemplateId)
            throws Exception
    {
        ArrayList re = new ArrayList();
        // processTemplateId is an int, so it is appended directly without quotes.
        String sql = "select processname,description,departmentid,fixworkflow,"
                + "approvaltype,fixperson,type" + " from cfg_process where processTemplateId="
                + processTemplateId;
        try
        {
            List rs = db.executeQueryVector3(sql);
            Iterator it = rs.iterator();

            // Only the first row is used; when the id matches nothing, the method returns an empty
            // list.
            if (it.hasNext())
            {
                Hashtable ht = (Hashtable)it.next();
                int departmentId = Integer.parseInt(ht.get(
                        "departmentid".toUpperCase()).toString());

                //根据部门ID查询出部门的名称
                StringBuffer deptNameBuf = new StringBuffer();
                deptNameBuf.append(
                        "select DepartmentName from dpt_department where departmentid=")
                        .append(departmentId);

                String departmentName = db.executeQueryString(deptNameBuf.toString());
                int fixWorkflow = Integer.parseInt(ht.get(
                        "fixworkflow".toUpperCase()).toString());
                String processName = ht.get("processname".toUpperCase())
                        .toString();
                String description = ht.get("description".toUpperCase())
                        .toString();
                int approvalType = Integer.parseInt(ht.get(
                        "approvaltype".toUpperCase()).toString());
                int fixPerson = Integer.parseInt(ht.get(
                        "fixperson".toUpperCase()).toString());
                int type = Integer.parseInt(ht.get("type".toUpperCase()).toString());

                StringBuffer sb = new StringBuffer();
                sb.append("select RoleID from org_roleaccess  where AccessLevel=2 and ComponentID"
                    ).append("=(select ComponentID from org_functioncomponent where ComponentName='流程审批者')");

                // roleId is fixed here and parsed into every FlowVO this method builds, in all
                // three branches below.
                String roleId = "20501";

                if (roleId == null)
                    roleId = "-100";

                //根据流程模板ID查询出审批人
                if (fixWorkflow == 0)
                {
                	
                    // Reached only when fixworkflow is 0: steps are read from cfg_approval in
                    // sequencenumber order, so the result list follows step order; any other
                    // fixworkflow value skips this table.
                    StringBuffer approvalSql = new StringBuffer();
                    approvalSql
                            .append(
                                    "select approvaltemplateid,userid,remark,stepname,")
                            .append("sequencenumber from cfg_approval where processtemplateid=")
                            .append(processTemplateId).append(
                                    " order by sequencenumber");

                    List dbApprovalVector = db.executeQueryVector3(approvalSql
                            .toString());

                    Iterator aprIt = dbApprovalVector.iterator();
                    //如果不存在审批人
                    if (!aprIt.hasNext())
                    {
                        // With no step rows, one FlowVO carries only the template fields, so the
                        // caller still gets a one-element list.
                        FlowVO flowVO = new FlowVO();
                        flowVO.setProcessTemplateId(processTemplateId);
                        flowVO.setDepartmentId(departmentId);
                        flowVO.setDepartmentName(departmentName);
                        flowVO.setFixworkFlow(fixWorkflow);
                        flowVO.setProcessName(processName);
                        flowVO.setDescription(description);
                        flowVO.setFixPerson(fixPerson);
                        flowVO.setApprovalType(approvalType);
                        flowVO.setRoleId(Integer.parseInt(roleId));
                        flowVO.setType(type);
                        re.add(flowVO);
                    }

                    // Each step row becomes one FlowVO. For example, steps numbered 1, 2 and 3
                    // yield three VOs in that order, each repeating the template fields.
                    while (aprIt.hasNext())
                    {
                        FlowVO dbFlowVO = new FlowVO();
                        Hashtable dbHt = (Hashtable)aprIt.next();
                        String userId = dbHt.get("userid".toUpperCase())
                                .toString();

                        // Step details, user name and template fields are filled only for approval
                        // type 5; for other types the VO gets just fixPerson, type and roleId
                        // below.
                        if (approvalType == 5)
                        {
                            if (userId != null)
                            {
                               int userTemp = Integer.parseInt(userId);
                               // One user-name query runs per step row.
                               dbFlowVO.setUserName(db.executeQueryString("select UserName from org_userinfo where userid=" +userTemp ));
                               dbFlowVO.setUserId(userTemp);
                            }

                            int approvalTemplateId = Integer.parseInt(dbHt.get(
                                    "approvaltemplateid".toUpperCase())
                                    .toString());
                            String remark = dbHt.get("remark".toUpperCase())
                                    .toString();
                            String stepName = dbHt.get("stepname".toUpperCase())
                                    .toString();
                            int sn = Integer.parseInt(dbHt.get(
                                    "sequencenumber".toUpperCase()).toString());

                            dbFlowVO.setRemark(remark);
                            dbFlowVO.setStepName(stepName);
                            dbFlowVO.setSequenceNumber(sn);
                            dbFlowVO.setProcessTemplateId(processTemplateId);

                            dbFlowVO.setDepartmentId(departmentId);
                            dbFlowVO.setDepartmentName(departmentName);
                            dbFlowVO.setFixworkFlow(fixWorkflow);
                            dbFlowVO.setProcessName(processName);
                            dbFlowVO.setDescription(description);
                            dbFlowVO.setApprovaItemplateId(approvalTemplateId);
                            dbFlowVO.setApprovalType(approvalType);
                        }

                        dbFlowVO.setFixPerson(fixPerson);
                        dbFlowVO.setType(type);
                        dbFlowVO.setRoleId(Integer.parseInt(roleId));
                        re.add(dbFlowVO);
                    }
                }
                else
                {
                    //固定流程不查询审批人

                    FlowVO flowVO = new FlowVO();
                    // A template with a nonzero fixworkflow yields one VO with template fields
                    // only; unlike the no-step case above, type is not set here.
                    flowVO.setProcessTemplateId(processTemplateId);
                    flowVO.setDepartmentId(departmentId);
                    flowVO.setDepartmentName(departmentName);
                    flowVO.setFixworkFlow(fixWorkflow);
                    flowVO.setProcessName(processName);
                    flowVO.setDescription(description);
                    flowVO.setFixPerson(fixPerson);
                    flowVO.setApprovalType(approvalType);
                    flowVO.setRoleId(Integer.parseInt(roleId));
                    re.add(flowVO);
                }
            }

            return re;
        }
        catch(SQLException ex)
        {
            // As in getFlowinfo, the logged SQL is the template query only.
            log.error("getFlowDetail() [message]:" + ex.getMessage()
                    + " [String]:" + ex.toString() + " [sql]:" + sql);
            throw new Exception(ex.getMessage());
        }
        catch(Exception ex)
        {
            log.error("getFlowDetail() [message]:" + ex.getMessage()
                    + " [String]:" + ex.toString() + " [sql]:" + sql);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * 插入流程
     */
    public boolean insertFlow(DBManager db, ArrayList flow) throws Exception
    {
        StringBuffer sql = new StringBuffer();
        List sqlStatementList = new ArrayList();
        // An empty list throws IndexOutOfBoundsException here before any id is drawn; the first
        // element supplies all cfg_process fields.
        FlowVO flowVO = (FlowVO)flow.get(0);

        UIDGenerator uid = new UIDGenerator();
        // The new template id is drawn outside the try, so a generator failure propagates instead
        // of producing false; this same id links every step row below.
        long processTemplateId = uid.getNewID(db, "processtemplateid");

        //先插入流程
        sql.append(
                "insert into cfg_process(processtemplateid,processname,type,description,departmentid,fixworkflow,")
                .append(
                        "delflag,approvaltype,fixperson,modifydate,modifyperson) values(").append(
                processTemplateId).append(",").append("'").append(
                escape(flowVO.getProcessName())).append("'").append(",").append(
                flowVO.getType()).append(",").append("'").append(
                escape(flowVO.getDescription())).append("'").append(",").append(
                flowVO.getDepartmentId()).append(",").append(
                flowVO.getFixworkFlow()).append(",").append("0").append(",")
                .append(flowVO.getApprovalType()).append(",").append(
                        flowVO.getFixPerson()).append(",").append("").append(
                        DateUtil.convertDate(flowVO.getModifyDate()))
                .append("").append(",").append(flowVO.getMidifyPerson())
                .append(")");

        // The cfg_process insert comes first in the batch, ahead of its step rows.
        sqlStatementList.add(sql.toString());

        FlowVO firstFlowVO = null;

        if (flow.size() > 0)
            firstFlowVO = (FlowVO)flow.get(0);

        //插入流程的审批人
        if ((flowVO.getApprovalType() == 5) && (flow.size() > 0)
                && (firstFlowVO.getStepName() != null))
        {
            // Each row uses its own id from the generator: the first row the id drawn here, every
            // later row the id drawn at the end of the previous iteration.
            long approvalTemplateId = uid.getNewID(db, "approvaltemplateid");

            // Steps are written only for approval type 5 and only when the first element has a
            // step name. In that case every element, including the first, becomes one cfg_approval
            // row with its own sequence number, remark, user and step name.
            for (int i = 0;i < flow.size();i++)
            {
                FlowVO childTemp = (FlowVO)flow.get(i);
                StringBuffer sqlChild = new StringBuffer();
                sqlChild
                        .append(
                                "insert into cfg_approval(approvaltemplateid,sequencenumber,remark,delflag,userid,processtemplateid,stepname,modifydate,modifyperson) values(")
                        .append(approvalTemplateId).append(",").append(
                                childTemp.getSequenceNumber()).append(",")
                        .append("'").append(escape(childTemp.getRemark())).append("'")
                        .append(",").append("0").append(",").append(
                                childTemp.getUserId()).append(",").append(
                                processTemplateId).append(",").append("'")
                        .append(escape(childTemp.getStepName())).append("'")
                        .append(",").append("").append(
                                DateUtil.convertDate(childTemp.getModifyDate()
                                        )).append("").append(",").append(
                                childTemp.getMidifyPerson()).append(")");

                //为下一行取新序号
                approvalTemplateId = uid.getNewID(db, "approvaltemplateid");
                // Statements are added in the same order as the input elements.
                sqlStatementList.add(sqlChild.toString());
            }
        }

        try
        {
            // All statements go in one batch call. Any exception is logged and yields false.
            db.executeBatch(sqlStatementList);
            return true;
        }
        catch(SQLException se)
        {
            // Failures are logged at info level and reported to the caller only as false.
            log.info(se.toString());
            return false;
        }
        catch(Exception ex)
        {
            log.info(ex.toString());
            return false;
        }
    }

    /**
     * 根据模板流程id 删除相应的流程模板信息
     * @param processTemplateId
     * @return 执行的语句数
     */
    public int delFlow(DBManager db, int processTemplateId) throws Exception
    {
        // Both deletes are keyed by the same template id and go to executeBatch together, removing
        // the template row and all its step rows.
        StringBuffer processDelSql = new StringBuffer();
        processDelSql.append(
                "delete from cfg_process where processtemplateid=").append(
                processTemplateId);

        StringBuffer approvalDelSql = new StringBuffer();
        approvalDelSql.append("delete from cfg_approval  where processtemplateid=")
                .append(processTemplateId);

        List sqlStatementList = new ArrayList();
        sqlStatementList.add(processDelSql.toString());
        sqlStatementList.add(approvalDelSql.toString());

        // The result is the length of the array executeBatch returns; exceptions are not caught
        // here and reach the caller.
        return db.executeBatch(sqlStatementList).length;
    }

    /**
     * 更新流程
     */
    public boolean updateFlow(DBManager db, ArrayList flow) throws Exception
    {
        StringBuffer sql = new StringBuffer();
        List sqlStatementList = new ArrayList();
        FlowVO flowVO = (FlowVO)flow.get(0);

        // The template id comes from the first element and no new one is drawn, so the update only
        // affects a template that already exists.
        int processTemplateId = flowVO.getProcessTemplateId();

        //执行流程属性更新操作
        sql.append("update cfg_process set processname=").append("'").append(
                escape(flowVO.getProcessName())).append("'").append(",description=")
                .append("'").append(escape(flowVO.getDescription())).append("'")
                .append(",departmentid=").append(flowVO.getDepartmentId())
                .append(",fixworkflow=").append(flowVO.getFixworkFlow())
                .append(",delflag=0").append(",approvaltype=").append(
                        flowVO.getApprovalType()).append(",fixperson=").append(
                        flowVO.getFixPerson()).append(",modifydate=")
                .append("").append(
                        DateUtil.convertDate(flowVO.getModifyDate())).append(
                        "").append(",modifyperson=").append(
                        flowVO.getMidifyPerson()).append(
                        " where processtemplateid=").append(processTemplateId);
        // Statement order matters: the template update, then a delete of all its steps, then fresh
        // inserts, so the steps are replaced rather than merged.
        sqlStatementList.add(sql.toString());

        StringBuffer deleteApproval = new StringBuffer();
        deleteApproval.append("delete from cfg_approval where processtemplateid=").append(
                processTemplateId);

        //现将以前的审核者删除,然后再进行新的审核者的插入
        sqlStatementList.add(deleteApproval.toString());

        UIDGenerator uid = new UIDGenerator();

        //取第一个FlowVO
        FlowVO firstFlowVO = null;

        if (flow.size() > 0)
        {
            firstFlowVO = (FlowVO)flow.get(0);
        }

        // If the approval type is not 5 or the first element has no step name, the delete above
        // still runs and the template is left with no steps.
        if ((flowVO.getApprovalType() == 5) && (flow.size() > 0)
                && (firstFlowVO.getStepName() != null))
        {
            // Re-inserted steps get newly drawn ids rather than the ids they had before.
            long approvalTemplateId = uid.getNewID(db, "approvaltemplateid");

            for (int i = 0;i < flow.size();i++)
            {
                FlowVO childTemp = (FlowVO)flow.get(i);
                StringBuffer sqlChild = new StringBuffer();

                sqlChild
                        .append(
                                "insert into cfg_approval(approvaltemplateid,sequencenumber,remark,delflag,userid,processtemplateid,stepname,modifydate,modifyperson) values(")
                        .append(approvalTemplateId).append(",").append(
                                childTemp.getSequenceNumber()).append(",")
                        .append("'").append(escape(childTemp.getRemark())).append("'")
                        .append(",").append("0").append(",").append(
                                childTemp.getUserId()).append(",").append(
                                processTemplateId).append(",").append("'")
                        .append(escape(childTemp.getStepName())).append("'").append(
                                ",").append("").append(
                                DateUtil.convertDate(childTemp.getModifyDate()
                                        )).append("").append(",").append(
                                childTemp.getMidifyPerson()).append(")");
                // Draws the id for the next row, as in insertFlow.
                approvalTemplateId = uid.getNewID(db, "approvaltemplateid");
                sqlStatementList.add(sqlChild.toString());
            }
        }

        try
        {
            // One batch call for everything; a failure here is logged and returned as false, while
            // an exception from id generation above is thrown instead.
            db.executeBatch(sqlStatementList);
            return true;
        }
        catch(SQLException se)
        {
            log.info(se.toString());
            return false;
        }
        catch(Exception ex)
        {
            log.info(ex.toString());
            return false;
        }
    }
}
