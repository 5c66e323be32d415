package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.phase.vo.ObjectVO;
import com.galnevia.process.wbs.phase.vo.PhaseRelationMapVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class PhaseManageDAO
{

    private ILogger log = LoggerManager.getInstance().create(getClass().getName());
    private DateUtil dateUtil = new DateUtil();

    private static String escapeLiteral(String value)
    {
        return String.valueOf(value).replace("'", "''");
    }

    private static long toNumber(String value)
    {
        return Long.parseLong(value.trim());
    }

    private static String toNumberList(String values)
    {
        String[] parts = values.split(",");
        StringBuffer list = new StringBuffer();
        for (int i = 0; i < parts.length; i++)
        {
            if (i != 0)
            {
                list.append(",");
            }
            list.append(toNumber(parts[i]));
        }
        return list.toString();
    }

    private static String orderBy(String column, String status)
    {
        if (! column.trim().matches("[A-Za-z0-9_.]+") || ! String.valueOf(status).trim().matches("(?i)(asc|desc)?"))
        {
            throw new IllegalArgumentException("Invalid sort order: " + column + " " + status);
        }
        return column.trim() + " " + status.trim();
    }

    public List getWorkItemList(DBManager executor, String entityID, String phaseID, String keyword, int pageIndex, int size, String orderColumn, String orderStatus) throws Exception
    {

        List workItemList = new ArrayList();
        StringBuffer sqlBuffer = new StringBuffer();
        try
        {
            StringBuffer sb = new StringBuffer();
            sb.append("SELECT a.ID, a.entityid, a.code,");
            sb.append("a.NAME, a.description, ");
            sb.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
            sb.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
            sb.append("(select username from org_userinfo where userid = a.owner) as owner,");
            sb.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
            sb.append("a.assigndate, ");
            sb.append("(select username from org_userinfo where userid = a.creator) as creator,");
            sb.append("a.createdate,");
            sb.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
            sb.append("a.modifydate, ");
            sb.append("(select username from org_userinfo where userid = a.opener) as opener,");
            sb.append("a.opendate, ");
            sb.append("(select username from org_userinfo where userid = a.closer) as closer,");
            sb.append("a.closedate,");
            sb.append("decode(a.pri,0,'高',1,'中','低') as pri,");
            sb.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
            sb.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
            sb.append("phaseid,");
            sb.append("a.reqstartdate, a.reqfinishdate,");
            sb.append("a.reqworktime, a.planstartdate,");
            sb.append("a.planfinishdate, a.planworktime,");
            sb.append("a.completepercent, a.actualstartdate,");
            sb.append("a.actualfinishdate, a.actualworktime,");
            sb.append("a.delflag");

            WorkitemConfiguration workitemConfiguration = new WorkitemConfiguration();
            List listObj=workitemConfiguration.getWorkitemList();
            List deleList=new ArrayList();
            for(int i=0;i<listObj.size();i++){
            	int value=Integer.parseInt(listObj.get(i).toString());
				if (!EntityUtils.isWorkitemObject(value) && value != 10
						&& value != 11 && value != 12 &&
						value != 90 && value != 91 && value != 92) {
					deleList.add(listObj.get(i));
				}
            }
            for(int j=0;j<deleList.size();j++){
            	listObj.remove(deleList.get(j));
            }
            StringBuffer sql2=new StringBuffer();
            int count=0;
            for(int i=0;i<listObj.size();i++){
            	int value=Integer.parseInt(listObj.get(i).toString());
            	if(i!=0){
            		sql2.append(" union ");
            	}
            	sql2.append(sb+" from workitem_"+listObj.get(i).toString()+" a WHERE delflag = 0");
            }
            if(sql2.length()>0){
            	sqlBuffer.append("select * from ("+sql2.toString()+") a ");
            }else{
            	return workItemList;
            }
            sqlBuffer.append(" WHERE delflag = 0 ");
            sqlBuffer.append("and phaseid = " + toNumber(phaseID));
            if (! entityID.equals(""))
            {
                sqlBuffer.append(" and entityid = " + toNumber(entityID));
            }
            sqlBuffer.append(" and (name like '%" + escapeLiteral(keyword) + "%' or description like '%" + escapeLiteral(keyword) + "%')");

            StringBuffer sbcount = new StringBuffer();
            sbcount.append(sqlBuffer);
            if (! orderColumn.equals(""))
            {
                sqlBuffer.append(" order by " + orderBy(orderColumn, orderStatus));
            }
            else
            {
                sqlBuffer.append(" order by entityid");
            }

            Vector vecMap = executor.executeQueryVector4(sqlBuffer.toString(), pageIndex, size);

            Iterator ite=vecMap.iterator();
            while (ite.hasNext())
            {
                Hashtable vec = (Hashtable) ite.next();
                workItemList.add(vec);
            }

            StringBuffer sbc = new StringBuffer();
            sbc.append("select count(*) as rowTotal from (");
            sbc.append(sbcount.toString());
            sbc.append(")");
            int total = executor.executeQueryInt(sbc.toString());
            setPageTotal(total, size);

            return workItemList;

        }
        catch (SQLException e)
        {
            log.error("getRelateTaskList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sqlBuffer);
            throw new Exception(e.getMessage());
        }
        catch (Exception e)
        {
            log.error("getRelateTaskList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sqlBuffer);
            throw new Exception(e.getMessage());
        }

    }

    public List getRelateTaskAddList(DBManager executor, String projectID, String wbsid, String searchKey, String wbsTypes, int pageIndex, int size, String orderColumn, String orderStatus) throws Exception
    {
        List taskAndMilestoneList = new ArrayList();
        StringBuffer sqlSelect = new StringBuffer();
        try
        {
            sqlSelect.append("select taskid,taskname,wbscode,milestoneortask,planstartDate,planenddate,forecaststartdate,forecastenddate");
            sqlSelect.append(" from tk_baseinfo where projectid = " + toNumber(projectID) + " and milestoneortask in (" + toNumberList(wbsTypes) + ") and delflag = 0");
            sqlSelect.append(" and taskname like '%" + escapeLiteral(searchKey) + "%' ");
            sqlSelect.append(" and taskid not in (select postwbsid from wbs_map where preprojectid = " + toNumber(projectID) + " and prewbsid = " + toNumber(wbsid) + " and delflag = 0)");

            StringBuffer sbcount = new StringBuffer();
            sbcount.append(sqlSelect);
            if (! orderColumn.equals(""))
            {
                sqlSelect.append(" order by " + orderBy(orderColumn, orderStatus));
            }
            else
            {
                sqlSelect.append(" order by sequencekey");
            }


            Vector vecMap = executor.executeQueryVector4(sqlSelect.toString(), pageIndex, size);

            Iterator ite=vecMap.iterator();
            while (ite.hasNext())
            {
                PhaseRelationMapVO phaseRelationMapVO = new PhaseRelationMapVO();
                Hashtable vec = (Hashtable) ite.next();
                phaseRelationMapVO.taskID = vec.get("taskid".toUpperCase()).toString();
                phaseRelationMapVO.taskName = vec.get("taskname".toUpperCase()).toString();
                phaseRelationMapVO.wbsCode = vec.get("wbscode".toUpperCase()).toString();
                phaseRelationMapVO.milestoneortask = vec.get("milestoneortask".toUpperCase()).toString();
                phaseRelationMapVO.planStartDate = vec.get("planstartdate".toUpperCase()).toString();
                phaseRelationMapVO.planEndDate = vec.get("planenddate".toUpperCase()).toString();
                if (! phaseRelationMapVO.planStartDate.equals(""))
                {
                    phaseRelationMapVO.planStartDate = new DateUtil().interceptDate(phaseRelationMapVO.planStartDate);
                }
                if (! phaseRelationMapVO.planEndDate.equals(""))
                {
                    phaseRelationMapVO.planEndDate = new DateUtil().interceptDate(phaseRelationMapVO.planEndDate);
                }

                phaseRelationMapVO.forecastStartDate = vec.get("forecastStartDate".toUpperCase()) == null ? "" : vec.get("forecastStartDate".toUpperCase()).toString();
                phaseRelationMapVO.forecastEndDate = vec.get("forecastEndDate".toUpperCase()) == null ? "" : vec.get("forecastEndDate".toUpperCase()).toString();
                if (! phaseRelationMapVO.forecastStartDate.equals(""))
                {
                    phaseRelationMapVO.forecastStartDate = new DateUtil().interceptDate(phaseRelationMapVO.forecastStartDate);
                }
                if (! phaseRelationMapVO.forecastEndDate.equals(""))
                {
                    phaseRelationMapVO.forecastEndDate = new DateUtil().interceptDate(phaseRelationMapVO.forecastEndDate);
                }

                taskAndMilestoneList.add(phaseRelationMapVO);
            }
            StringBuffer sbc = new StringBuffer();
            sbc.append("select count(*) as rowTotal from (");
            sbc.append(sbcount.toString());
            sbc.append(")");
            int total = executor.executeQueryInt(sbc.toString());
            setPageTotal(total, size);

            return taskAndMilestoneList;

        }
        catch (SQLException e)
        {
            log.error("getRelateTaskList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sqlSelect);
            throw new Exception(e.getMessage());
        }
        catch (Exception e)
        {
            log.error("getRelateTaskList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sqlSelect);
            throw new Exception(e.getMessage());
        }
    }

    public List mapproject(DBManager executor, String OperateProjectId, String projectID, String objectID, String obtype, int intNum, String VRTualStateL) throws Exception
    {
        List mapprojectList = new ArrayList();
        StringBuffer sqlSelect = new StringBuffer();
        try
        {
            long operateProjectNo = toNumber(OperateProjectId);
            long objectNo = obtype.equals("project") ? 0 : toNumber(objectID);
            int getType = executor.executeQueryInt("select type from pj_baseinfo where projectid=" + operateProjectNo);

            int type = executor.executeQueryInt("select phaseOrStep from pj_phase where projectid=" + operateProjectNo + " and phaseid=" + toNumber(projectID));
            int enlgth = 0;
            List prolist = new ArrayList();
            if (obtype.equals("project"))
            {
                String branch = executor.executeQueryString("select sequencekey from pj_baseinfo where projectid=" + operateProjectNo);
                enlgth = branch.length();
                String cusbranch = branch.substring(0, 4);
                Vector vec = executor.executeQueryVector3("select projectid from pj_baseinfo where sequencekey like '" + escapeLiteral(cusbranch) + "%' and length(sequencekey) <=" + enlgth + " and sequencekey=substr('" + escapeLiteral(branch) + "',1,length(sequencekey))");
                StringBuffer strbuffer = new StringBuffer("(");
                for (int i = 0; i < vec.size(); i++)
                {
                    String proId = ((Hashtable) vec.get(i)).get("PROJECTID").toString();
                    strbuffer.append(proId).append(",");
                    prolist.add(proId);
                }
                strbuffer.append("-1)");
                if (getType == 0)
                {
                    sqlSelect.append("select pj_baseinfo.*,(select departmentname from dpt_department where departmentid=pj_baseinfo.departmentid) departmentname from pj_baseinfo  ").append("where delflag=0 and projectid!=" + operateProjectNo + " and type!=3 and sequencekey like '" + escapeLiteral(branch) + "%' or projectid in " + strbuffer.toString() + " order by sequencekey");
                }
                else
                {
                    sqlSelect.append("select pj_baseinfo.*,(select departmentname from dpt_department where departmentid=pj_baseinfo.departmentid) departmentname from pj_baseinfo  ").append("where delflag=0 and (type=3 or projectid=" + operateProjectNo + ") and sequencekey like '" + escapeLiteral(branch) + "%' or projectid in " + strbuffer.toString() + " order by sequencekey");
                }

            }
            else
            {
                if (VRTualStateL.equals("任务计划"))
                {
                    if (type == 3 || type == 2)
                    {
                        sqlSelect.append("select * from tk_baseinfo where delflag=0 and projectid=" + objectNo + " order by sequencekey");
                    }
                    else
                    {
                        sqlSelect.append("select * from tk_baseinfo where delflag=0 and projectid=" + objectNo + " and METATYPE not in (1,3) order by sequencekey");
                    }
                }
                else
                {
                    if (type == 3 || type == 2)
                    {
                        sqlSelect.append("select * from pj_phase where delflag=0 and projectid=" + objectNo + " order by sequencekey");
                    }
                    else
                    {
                        sqlSelect.append("select * from pj_phase where delflag=0 and phaseOrStep not in (2,3) and projectid=" + objectNo + " order by sequencekey");
                    }
                }
            }

            Vector vecMap = executor.executeQueryVector3(sqlSelect.toString());

            // Each level of a sequence key takes four characters
            Iterator ite=vecMap.iterator();
            while (ite.hasNext())
            {
                ObjectVO objectVO = new ObjectVO();
                Hashtable vec = (Hashtable) ite.next();
                if (obtype.equals("project"))
                {
                    objectVO.setObjectID(Integer.parseInt(vec.get("projectid".toUpperCase()).toString()));
                    objectVO.setObjectCode(vec.get("projectcode".toUpperCase()).toString());
                    objectVO.setObjectName(vec.get("projectname".toUpperCase()).toString());
                    objectVO.setObjectdes(vec.get("departmentname".toUpperCase()).toString());
                    objectVO.setObjectType(Integer.parseInt(vec.get("TYPE").toString()));
                    String planstartdate = vec.get("planstartdate".toUpperCase()).toString();
                    planstartdate = this.dateUtil.getDateTime("yyyy-MM-dd", this.dateUtil.convertStringToDate(planstartdate));
                    objectVO.setPlanstartdate(planstartdate);
                    String planenddate = vec.get("planenddate".toUpperCase()).toString();
                    planenddate = this.dateUtil.getDateTime("yyyy-MM-dd", this.dateUtil.convertStringToDate(planenddate));
                    objectVO.setPlanenddate(planenddate);
                    objectVO.setStep((((String) vec.get("sequencekey".toUpperCase()).toString()).length() - enlgth) / 4);
                    objectVO.setParentID((String) vec.get("parentprojectid".toUpperCase()).toString());
                    if (prolist.contains(vec.get("projectid".toUpperCase()).toString()))
                    {
                        objectVO.setRead(true);
                    }
                    else
                    {
                        objectVO.setRead(false);
                    }
                }
                else if (getType == 1)
                {
                    objectVO.setObjectID(Integer.parseInt(vec.get("taskid".toUpperCase()).toString()));
                    objectVO.setObjectCode((String) vec.get("WBSCODE".toUpperCase()).toString());
                    objectVO.setObjectName((String) vec.get("taskname".toUpperCase()).toString());
                    objectVO.setObjectdes((String) vec.get("DESCRIPTION".toUpperCase()).toString());
                    objectVO.setObjectType(Integer.parseInt(vec.get("METATYPE").toString()));
                    String planstartdate = vec.get("planstartdate".toUpperCase()).toString();
                    planstartdate = this.dateUtil.getDateTime("yyyy-MM-dd", this.dateUtil.convertStringToDate(planstartdate));
                    if (objectVO.getObjectType() != 1 || objectVO.getObjectType() != 3)
                    {
                        objectVO.setPlanstartdate(planstartdate);
                    }
                    String planenddate = vec.get("planenddate".toUpperCase()).toString();
                    planenddate = this.dateUtil.getDateTime("yyyy-MM-dd", this.dateUtil.convertStringToDate(planenddate));
                    objectVO.setPlanenddate(planenddate);
                    objectVO.setStep((((String) vec.get("sequencekey".toUpperCase()).toString()).length() - enlgth) / 4);
                    objectVO.setParentID((String) vec.get("PARENTTASKID").toString());
                }
                else
                {
                    objectVO.setObjectID(Integer.parseInt(vec.get("phaseid".toUpperCase()).toString()));
                    objectVO.setObjectCode("");
                    objectVO.setObjectName((String) vec.get("phasename".toUpperCase()).toString());
                    objectVO.setObjectdes((String) vec.get("DESCRIPTION".toUpperCase()).toString());
                    objectVO.setObjectType(Integer.parseInt(vec.get("PHASEORSTEP").toString()));
                    String planstartdate = vec.get("planstartdate".toUpperCase()).toString();
                    planstartdate = this.dateUtil.getDateTime("yyyy-MM-dd", this.dateUtil.convertStringToDate(planstartdate));
                    if (objectVO.getObjectType() != 2 || objectVO.getObjectType() != 3)
                    {
                        objectVO.setPlanstartdate(planstartdate);
                    }
                    String planenddate = vec.get("planenddate".toUpperCase()).toString();
                    planenddate = this.dateUtil.getDateTime("yyyy-MM-dd", this.dateUtil.convertStringToDate(planenddate));
                    objectVO.setPlanenddate(planenddate);
                    objectVO.setStep((((String) vec.get("sequencekey".toUpperCase()).toString()).length() - 8) / 4);
                    objectVO.setParentID((String) vec.get("PARENTPHASEID").toString());
                }

                mapprojectList.add(objectVO);
            }

            return mapprojectList;

        }
        catch (SQLException e)
        {
            log.error("mapproject() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sqlSelect);
            throw new Exception(e.getMessage());
        }
        catch (Exception e)
        {
            log.error("mapproject() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sqlSelect);
            throw new Exception(e.getMessage());
        }
    }


    public void insertPhaseMapinfo(DBManager executor, PhaseRelationMapVO p) throws Exception
    {
        StringBuffer sql = new StringBuffer();
        try
        {
            long wbsMapID = new UIDGenerator().getNewID(executor, "wbsmapid");
            Date date = Calendar.getInstance().getTime();
            sql.append("insert into wbs_map(wbsmapid,prewbstype,preprojectid,prewbsid,postwbstype,postprojectid,postwbsid,wbsrelation,bufferdays").append(",crtuserid,crtdate,modifypersonid,modifydate,delflag)").append("values(").append(wbsMapID).append(",").append(p.getPrewbstype()).append(",").append(p.getPreprojectid()).append(",").append(p.getPrephaseid()).append(",").append(p.getPostwbstype()).append(",").append(p.getPostprojectid()).append(",").append(p.getPostphaseid()).append(",").append("'FS',0").append(",").append(p.getModifypersonid()).append(",").append(this.getDateSql(this.dateUtil.convertDateToString(date))).append("," + p.getModifypersonid() + ",").append(this.getDateSql(this.dateUtil.convertDateToString(date))).append(",0)");
            executor.insert(sql.toString());

        }
        catch (SQLException e)
        {
            log.error("phaserelation() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        catch (Exception e)
        {
            log.error("phaserelation() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
    }

    public void addRelateTask(DBManager executor, List phaseRelationMapList) throws Exception
    {
        StringBuffer sql = new StringBuffer();
        List sqlList = new ArrayList();
        try
        {
            for (int i = 0; i < phaseRelationMapList.size(); i++)
            {
                PhaseRelationMapVO p = (PhaseRelationMapVO) phaseRelationMapList.get(i);
                long wbsMapID = new UIDGenerator().getNewID(executor, "wbsmapid");
                Date date = Calendar.getInstance().getTime();
                sql = new StringBuffer();
                sql.append("insert into wbs_map(wbsmapid,prewbstype,preprojectid,prewbsid,postwbstype,postprojectid,postwbsid,wbsrelation,bufferdays").append(",crtuserid,crtdate,modifypersonid,modifydate,delflag)").append("values(").append(wbsMapID).append(",").append(p.getPrewbstype()).append(",").append(p.getPreprojectid()).append(",").append(p.getPrephaseid()).append(",").append(p.getPostwbstype()).append(",").append(p.getPostprojectid()).append(",").append(p.getPostphaseid()).append(",").append("'FS',0").append(",").append(p.getModifypersonid()).append(",").append(this.getDateSql(this.dateUtil.convertDateToString(date))).append("," + p.getModifypersonid() + ",").append(this.getDateSql(this.dateUtil.convertDateToString(date))).append(",0)");

                sqlList.add(sql.toString());
            }
            executor.executeBatch(sqlList);

        }
        catch (SQLException e)
        {
            log.error("addRelateTask() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sqlList);
            throw new Exception(e.getMessage());
        }
        catch (Exception e)
        {
            log.error("addRelateTask() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sqlList);
            throw new Exception(e.getMessage());
        }
    }
}
