package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Reads phase data for the WBS screens. Every query is built as SQL text and run through
 * DBManager, and each result row is a Hashtable read by upper-case column name.
 */
public class PhaseManageDAO{

    private ILogger log=LoggerManager.getInstance().create(getClass().getName());
    
    public ArrayList getPhaseBaseLine(DBManager dm, String pid,String _choseDate, String ver, String _tag)
        throws Exception
    {
        ArrayList v = new ArrayList(1);
        StringBuffer sql = new StringBuffer();
        String projectId = toNumber(pid);
        // "top" returns one summary row for the whole project: earliest starts, latest ends and
        // the summed planned workload over its top-level phases (phaseorstep=0). Any other tag
        // lists every live phase. _tag, ver and _choseDate must not be null.
        if (_tag.equals("top")) {
            String tableName = "pj_phase";
            String versionStr = "";
            // ver "0" reads the current table, and any other value reads that project version from
            // pj_phase_his.
            if (!ver.equals("0")) {
                tableName = "pj_phase_his";
                versionStr = " and projectver = " + toNumber(ver);
            }
            sql.append("select ");
            sql.append("(select min(planstartdate) from " + tableName + " where delflag=0 and phaseorstep=0 ");
            sql.append("and projectid=" + projectId + versionStr + ") as planstartdate,");
            sql.append("(select max(planenddate) from " + tableName + " where delflag=0 and phaseorstep=0 ");
            sql.append("and projectid=" + projectId + versionStr + ") as planenddate,");
            sql.append("(select min(forecastdate) from " + tableName + " where delflag=0 and phaseorstep=0 ");
            sql.append("and projectid=" + projectId + versionStr + ") as forecastdate,");
            sql.append("(select max(forecastenddate) from " + tableName + " where delflag=0 and phaseorstep=0 ");
            sql.append("and projectid=" + projectId + versionStr + ") as forecastenddate,");
            sql.append("(select min(actualstartdate) from " + tableName + " where delflag=0 and phaseorstep=0 ");
            sql.append("and projectid=" + projectId + versionStr + ") as actualstartdate,");
            sql.append("(select max(acutalenddate) from " + tableName + " where delflag=0 and phaseorstep=0 ");
            sql.append("and projectid=" + projectId + versionStr + ") as acutalenddate,");
            sql.append("(select sum(planworkload) from " + tableName + " where delflag=0 and phaseorstep=0 ");
            sql.append("and projectid=" + projectId + versionStr + ") as planworkload");
            // The outer select over pj_baseinfo yields a row only while the project exists and is
            // not deleted. Otherwise the list comes back empty.
            sql.append(" from pj_baseinfo where delflag=0 and projectid=");
            sql.append(projectId);
        }
        else {
            sql.append("select phaseid,parentphaseid,phasename,sequencekey,description,");
            sql.append("planstartdate,planenddate,forecastdate,forecastenddate,actualstartdate,acutalenddate,");
            sql.append("phaseorstep,planworkload,");
            sql.append(getUsers()+" owner");
            if (ver.equals("0")) {
                sql.append(" from pj_phase where projectid = " + projectId + " and delflag = 0");
            }
            else {
                // Aliasing the history table as pj_phase keeps references to pj_phase in the
                // select list valid for both sources.
                sql.append(" from pj_phase_his pj_phase where projectid = " + projectId + " and delflag = 0 and projectver = " + toNumber(ver));
            }
            sql.append(" order by sequencekey");
        }
        
        try {
            Iterator iter = dm.executeQueryVector3(sql.toString()).iterator();
            while (iter.hasNext()) {
                PhaseVO ubv = new PhaseVO();
                Hashtable table = (Hashtable) iter.next();
                if (_tag.equals("top")) {
                    // Long.parseLong uses the raw pid, so pid must be a plain integer with no
                    // spaces here, even though toNumber above also accepts spaces and decimals.
                    // The summary row takes the project name and fixed tree values: id 0, parent
                    // -1, type 4 and key "1000".
                    ubv.phasename=getProjectName(dm,Long.parseLong(pid)).projectname;
                    ubv.parentphaseid=-1;
                    ubv.phaseid=0;
                    ubv.phaseorstep=4;
                    ubv.sequencekey="1000";
                }
                else{
                    // Columns are looked up by upper-case name, and a null value makes toString
                    // throw.
                    ubv.phaseid = Long.parseLong(table.get("phaseid".toUpperCase()).toString());
                    ubv.parentphaseid = Long.parseLong(table.get("parentphaseid".toUpperCase()).toString());
                    ubv.phasename = table.get("phasename".toUpperCase()).toString();
                    
                    ubv.sequencekey = table.get("sequencekey".toUpperCase()).toString();
                    ubv.description = table.get("description".toUpperCase()).toString();
                    ubv.phaseorstep = Integer.parseInt(table.get("phaseorstep".toUpperCase()).toString());
                    ubv.userIDList = table.get("OWNER").toString();
                }
                // _choseDate "0" picks planned dates, "1" picks forecast dates, and anything else
                // picks actual dates. Whichever pair is chosen lands in planstartdate and
                // planenddate, and planWorkDay is counted from it.
                if (_choseDate.equals("0")) {
                    ubv.planstartdate = table.get("planstartdate".toUpperCase()).toString();
                    ubv.planenddate = table.get("planenddate".toUpperCase()).toString();
                    ubv.planWorkDay=getWorkDays(dm, ubv.planstartdate, ubv.planenddate, pid);
                }
                else if (_choseDate.equals("1")) {
                    ubv.planstartdate = table.get("forecastdate".toUpperCase()).toString();
                    ubv.planenddate = table.get("forecastenddate".toUpperCase()).toString();
                    ubv.planWorkDay=getWorkDays(dm, ubv.planstartdate, ubv.planenddate, pid);
                }
                else {
                    ubv.planstartdate = table.get("actualstartdate".toUpperCase()).toString();
                    ubv.planenddate = table.get("acutalenddate".toUpperCase()).toString();
                    ubv.planWorkDay=getWorkDays(dm, ubv.planstartdate, ubv.planenddate, pid);
                }
                ubv.planworkload = CommonUtilFunction.parseDouble(table.get("planworkload".toUpperCase()).toString());
              
                v.add(ubv);
            }
        } catch (Exception ex) {
            // Exceptions are logged and rethrown, so a failure never returns a partial list.
            log.error(ex.getMessage(), ex);
            throw ex;
        }
        return v;
    }
    
    public ArrayList getPhaseList(DBManager dm, long pid, long listLevel) {
            ArrayList ret = new ArrayList(1);
            StringBuffer sql = new StringBuffer();
            
            // Builds one row per live phase of the project. The history subqueries pick three
            // versions per phase: first is the lowest projectVer, base the highest, and previous
            // the highest one below base. For versions 1, 2 and 5 that gives 1, 5 and 2. With a
            // single version, previous finds no row and yields null. The alias previosPlanWorkload
            // must match its lookup further down letter for letter.
            sql
                .append(
                    "select phaseid,parentphaseid,phasename,contactid,ismantory,")
                .append(
                    "sequencekey,completepercent,approvalstatus,description,")
                .append(
                    "remark,modifydate,modifyperson,planstartdate,planenddate,")
                .append("forecastdate,forecastenddate,actualstartdate,acutalenddate,")
                .append(
                    "firststartdate,firstenddate,previousstartdate,previousenddate,")
                .append(
                    "basestartdate,baseenddate,projectid,phaseorstep,delflag,")
                .append("draftflag,fixworkflow,methodtemplateid,planworkload,actualWorkload,")
                .append("delayreason,strategy,remark2,actualincomepercent,planincomepercent,currentphase,initphase,phasetype,")
                .append(
                    "(select count(*)  from obj_workflow where (objecttype=21 or objecttype=22 or objecttype=23) and status=1 and delflag=0 and projectid='"
                        + pid
                        + "' and objectid=phaseID) processflag,")
                .append("percent,")
                .append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
                .append(" and projectVer=(select min(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as firstPlanWorkload,")
                .append("(select planincomepercent FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
                .append(" and projectVer=(select min(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as firstpercent,")
                .append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
                .append(" and projectVer=(select MAX(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as basePlanWorkload,")
                .append("(select planincomepercent FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
                .append(" and projectVer=(select MAX(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as basepercent,")
                .append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
                .append(" and projectVer=(select max(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID")
                .append(" and his_1.projectVer<(select max(projectVer) from pj_phase_his his_2 where his_2.phaseID=pj_phase.phaseID))) as previosPlanWorkload,")
                .append("(select planincomepercent FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
                .append(" and projectVer=(select max(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID")
                .append(" and his_1.projectVer<(select max(projectVer) from pj_phase_his his_2 where his_2.phaseID=pj_phase.phaseID))) as previouspercent")                
                .append(",NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as scheduleIndicator ")
                .append(",phasestatus from pj_phase")
                .append(" where delflag=0 and projectid=").append(pid);
            try {
                Vector varistraits = null;
                // listLevel -1 means every phase of the project. Any other value narrows the list
                // to that one phaseID and loads its indicator rows. varistraits stays null
                // otherwise, so it may only be read under the same condition, as it is below.
                if (listLevel != -1) {
                    sql.append(" and phaseID=").append(listLevel);
                    varistraits = dm.executeQueryVector3(
                        "select varistr1, indicator1, indiname1, description1, variance1 from indicator_rpt where objecttype in (21,22,23,24) and objectid="
                            + listLevel);
                }
                sql.append(" order by sequencekey");
                Iterator iter = dm.executeQueryVector3(sql.toString()).iterator();
                while (iter.hasNext()) {
                    PhaseVO ubv = new PhaseVO();
                    Hashtable table = (Hashtable) iter.next();
                    
                    ubv.phaseid = Long.parseLong(table.get(
                        "phaseid".toUpperCase()).toString());
                    ubv.parentphaseid = Long.parseLong(table.get(
                        "parentphaseid".toUpperCase()).toString());
                    ubv.phasename = table.get("phasename".toUpperCase())
                        .toString();
                    
                    ubv.contactid = CommonUtilFunction.parseInt(table.get(
                        "contactid".toUpperCase()).toString());
                    ubv.ismantory = CommonUtilFunction.parseInt(table.get(
                        "ismantory".toUpperCase()).toString());
                    ubv.sequencekey = table.get("sequencekey".toUpperCase())
                        .toString();
                    ubv.completepercent = CommonUtilFunction.parseDouble(table.get(
                        "completepercent".toUpperCase()).toString());
                    ubv.approvalstatus = CommonUtilFunction.parseInt(table.get(
                        "approvalstatus".toUpperCase()).toString());
                    ubv.description = table.get("description".toUpperCase())
                        .toString();
                    ubv.remark = table.get("remark".toUpperCase()).toString();
                    ubv.modifydate = table.get("modifydate".toUpperCase())
                        .toString();
                    ubv.modifyperson = CommonUtilFunction.parseInt(table.get(
                        "modifyperson".toUpperCase()).toString());
                                    
                    ubv.planstartdate = table.get("planstartdate".toUpperCase()).toString();
                    ubv.planenddate = table.get("planenddate".toUpperCase()).toString();
                    ubv.planWorkDay=getWorkDays(dm, ubv.planstartdate, ubv.planenddate, String.valueOf(pid));

                    ubv.actualstartdate = table.get("actualstartdate".toUpperCase()).toString();
                    ubv.acutalenddate = table.get("acutalenddate".toUpperCase()).toString();                    
                    ubv.actualWorkDay=getWorkDays(dm, ubv.actualstartdate, ubv.acutalenddate, String.valueOf(pid));                    
                    
                    ubv.forecastdate = table.get("forecastdate".toUpperCase()).toString();
                    ubv.forecastenddate = table.get("forecastenddate".toUpperCase()).toString(); 
                    ubv.forecastWorkDay=getWorkDays(dm, ubv.forecastdate, ubv.forecastenddate, String.valueOf(pid));   
                    
                    ubv.firststartdate = table.get("firststartdate".toUpperCase()).toString();
                    ubv.firstenddate = table.get("firstenddate".toUpperCase()).toString();                  
                    ubv.firstWorkDay=getWorkDays(dm, ubv.firststartdate, ubv.firstenddate, String.valueOf(pid)); 
                    
                    ubv.previousstartdate = table.get("previousstartdate".toUpperCase()).toString();
                    ubv.previousenddate = table.get("previousenddate".toUpperCase()).toString();   
                    ubv.previousWorkDay=getWorkDays(dm, ubv.previousstartdate, ubv.previousenddate, String.valueOf(pid)); 
                    
                    ubv.basestartdate = table.get("basestartdate".toUpperCase()).toString();
                    ubv.baseenddate = table.get("baseenddate".toUpperCase()).toString(); 
                    ubv.baseWorkDay=getWorkDays(dm, ubv.basestartdate, ubv.baseenddate, String.valueOf(pid)); 
                    
                    ubv.projectid = Integer.parseInt(table.get("projectid".toUpperCase()).toString());
                    ubv.phaseorstep = Integer.parseInt(table.get("phaseorstep".toUpperCase()).toString());
                    ubv.delflag = Integer.parseInt(table.get("delflag".toUpperCase()).toString());
                    ubv.draftflag = CommonUtilFunction.parseInt(table.get("draftflag".toUpperCase()).toString());
                    ubv.methodtemplateid = Integer.parseInt(table.get("methodtemplateid".toUpperCase()).toString());
                   
                    ubv.scheduleIndicator = CommonUtilFunction.parseInt(table.get("scheduleIndicator".toUpperCase()).toString());
                    // The default used unless a single phase with indicator data is requested.
                    ubv.schedulevariable = 0;
                    
                    ubv.planworkload = CommonUtilFunction.parseDouble(table.get("planworkload".toUpperCase()).toString());
                    
                    ubv.baseWorkload=CommonUtilFunction.parseDouble(table.get("basePlanWorkload".toUpperCase()).toString());
                    ubv.previousWorkload=CommonUtilFunction.parseDouble(table.get("previosPlanWorkload".toUpperCase()).toString());
                    ubv.firstWorkload=CommonUtilFunction.parseDouble(table.get("firstPlanWorkload".toUpperCase()).toString());
                    ubv.actualWorkload=CommonUtilFunction.parseDouble(table.get("actualWorkload".toUpperCase()).toString());
                    
                    ubv.isCanEdit = this.isCanEdit(dm, ubv.phaseid);
                    ubv.phasestatus = CommonUtilFunction.parseInt(table.get("phasestatus".toUpperCase()).toString());
                    ubv.delayreason= table.get("delayreason".toUpperCase()).toString();
                    ubv.strategy= table.get("strategy".toUpperCase()).toString();
                    ubv.remark2= table.get("remark2".toUpperCase()).toString();
                    ubv.actualpercent=CommonUtilFunction.parseDouble(table.get("actualincomepercent".toUpperCase()).toString());                    
                    ubv.firstpercent=CommonUtilFunction.parseDouble(table.get("firstpercent".toUpperCase()).toString());
                    ubv.previouspercent=CommonUtilFunction.parseDouble(table.get("previouspercent".toUpperCase()).toString());
                    ubv.basepercent=CommonUtilFunction.parseDouble(table.get("basepercent".toUpperCase()).toString());
                    ubv.planpercent=CommonUtilFunction.parseDouble(table.get("planincomepercent".toUpperCase()).toString());
                    ubv.percent=CommonUtilFunction.parseDouble(table.get("percent".toUpperCase()).toString());
                    ubv.currentphase=CommonUtilFunction.parseInt(table.get("currentphase".toUpperCase()).toString());
                    ubv.initphase=CommonUtilFunction.parseInt(table.get("initphase".toUpperCase()).toString());
                    ubv.processFlag=CommonUtilFunction.parseInt(table.get("processflag".toUpperCase()).toString());
                   
                    String indicatorTypeSql = "select phaseid from pj_baseinfo where projectid='"+pid+"'";
                    String indicatorType = dm.executeQueryString(indicatorTypeSql);
                    if(indicatorType==null || indicatorType.equals(""))indicatorType="0";
                    // This replaces the methodtemplateid read from the phase row with
                    // pj_baseinfo.phaseid of the project, and a null or empty result becomes 0.
                    // The same query runs once for every row.
                    ubv.methodtemplateid=Integer.parseInt(indicatorType);
                    ubv.phasetypenew = Integer.parseInt(table
                        .get("phasetype".toUpperCase()).toString());
                    // The object type follows phaseorstep: 0 gives 21, 2 gives 22, 3 gives 23, and
                    // anything else gives 24. processflag above counts only types 21 to 23.
                    int objecttype=24;
                    if(ubv.phaseorstep==0)objecttype=21;
                    else if(ubv.phaseorstep ==3) objecttype=23;
                    else if(ubv.phaseorstep ==2) objecttype=22;
                    if (listLevel != -1) {
                        // fixworkflow comes from object_option for this object type and phase
                        // type, with null read as 0. mapable counts wbs_map rows in this project
                        // whose prewbsid is listLevel.
                        ubv.fixworkflow = dm.executeQueryInt("select nvl(option1,0) from object_option where objectid=" + objecttype +" and classid="+ubv.phasetypenew);
                        int mapble=dm.executeQueryInt("select count(prewbsid) from wbs_map where preprojectid="+ubv.projectid+" and prewbsid="+listLevel);
                        ubv.mapable=mapble;                     
                        // Only the first indicator row is used. With none, schedulevariable keeps
                        // the 0 set above.
                        if (varistraits.size() > 0) {
                            Hashtable varistraitstable = (Hashtable) varistraits.get(0);
                            ubv.schedulename =varistraitstable.get("indiname1".toUpperCase()).toString();
                            ubv.schedulevaristr = varistraitstable.get("varistr1".toUpperCase()).toString();
                            ubv.schedulevariable = CommonUtilFunction.parseFloat(varistraitstable.get("variance1".toUpperCase()).toString());
                        }
                    }
                    ret.add(ubv);
                }
            } catch (Exception ex) {
                log.error(ex.getMessage(), ex);
            }
            return ret;
    }
    
    public ProjectVO getProjectName(DBManager dm,long projectid)
    {
        ProjectVO projectName =new ProjectVO();
        try{
            // If several rows match, the last one wins. With none, an empty ProjectVO is returned.
            Vector generateVector = dm.executeQueryVector3("select projectName,type,parentprojectid,planstartdate from pj_baseinfo where projectid="+projectid);
            for(Iterator i=generateVector.iterator();i.hasNext();){
                Hashtable ht = (Hashtable)i.next();
                projectName.projectname= ht.get("projectName".toUpperCase()).toString();
                projectName.type=Integer.parseInt(ht.get("type".toUpperCase()).toString());
                projectName.parentprojectid=Integer.parseInt(ht.get("parentprojectid".toUpperCase()).toString());
                // This keeps the first ten characters, so a value like "yyyy-MM-dd HH:mm:ss"
                // becomes "yyyy-MM-dd". Shorter text throws, is caught below, and leaves the
                // fields already set.
                projectName.defaltstartdate= ht.get("planstartdate".toUpperCase()).toString().substring(0,10);
                }
            }
            catch(Exception e){
                // Only the message is logged, without the stack trace.
                log.error("Erroe ocure while getProjectName:message is:"+e.getMessage());
            }
        return projectName;
    }
    /**
     * Returns 0 when the phase is missing or the query fails.
     */
    public int getFixWorkFlow(DBManager dm,long phaseid){
        int fixworkflow=0;
        try{
            String sql="select fixworkflow from pj_phase where phaseid="+phaseid;
            fixworkflow=dm.executeQueryInt(sql);
        }catch(SQLException e){
            log.error("Erroe ocure while getFixWorkFlow:message is:"+e.getMessage());
        }catch(Exception e){
            log.error("Erroe ocure while getFixWorkFlow:message is:"+e.getMessage());
        }
        return fixworkflow;
    }
    private boolean isCanEdit(DBManager dm,long phaseid){
        int methodphaseid=0;
        try{
            String sql="select methodphaseid from pj_phase where phaseid="+phaseid;
            methodphaseid=dm.executeQueryInt(sql);
        }catch(SQLException e){
            log.error("Erroe ocure while isCanEdit:message is:"+e.getMessage());
        }catch(Exception e){
            log.error("Erroe ocure while isCanEdit:message is:"+e.getMessage());
        }
        // A phase is editable only when methodphaseid is 0, and that also holds when the query
        // fails and the default stays.
        if(methodphaseid==0)return true;
        else return false;    
    }
    
    /**
     * methodtempid is used as a project id here. This lists unused template phases: rows with no
     * project, top-level, in the project's method template, and whose ids are not yet referenced
     * by methodphaseid on the project's live top-level phases.
     */
    public ArrayList getPhaseDownList(DBManager dm,long methodtempid){
        
        ArrayList phases=new ArrayList();
        StringBuffer sql = new StringBuffer();
        String phaseids="select methodphaseid from pj_phase where delflag=0 and phaseorstep=0 and  projectid= "+ methodtempid;
        
        // The distinct subquery must return a single template. If the project's phases carry more
        // than one, the query fails and an empty list is returned.
        sql.append("select phaseid,phasename,remark,description,ismantory,fixworkflow,methodphaseid,methodtemplateid from pj_phase where")
           .append(" projectid is null and phaseid not in(").append(phaseids).append(") and delflag=0 and phaseorstep=")
           .append(0).append(" and MethodtemplateID=")
           .append("(select distinct(MethodtemplateID) from pj_phase where delflag = 0 and projectid=").append(methodtempid).append(")");
        
        try {
            Iterator iter = dm.executeQueryVector3(sql.toString()).iterator();
            while (iter.hasNext()) {
                PhaseVO phasebean = new PhaseVO();
                Hashtable table = (Hashtable) iter.next();
                phasebean.phaseid = Long.parseLong(table.get(
                    "phaseid".toUpperCase()).toString());
                phasebean.phasename=table.get("phasename".toUpperCase()).toString();
                phasebean.remark=table.get("remark".toUpperCase()).toString();
                phasebean.description=table.get("description".toUpperCase()).toString();
                phasebean.ismantory=CommonUtilFunction.parseInt(table.get("ismantory".toUpperCase()).toString());
                phasebean.methodtemplateid=CommonUtilFunction.parseInt(table.get("methodtemplateid".toUpperCase()).toString());
                phasebean.fixworkflow=CommonUtilFunction.parseInt(table.get("fixworkflow".toUpperCase()).toString());
                phases.add(phasebean);
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
        }
        return phases;
    }


    /**
     * Returns [planstartdate, planenddate] for the phase. The list is empty when the phase is not
     * found, phaseId is not numeric, or the query fails, and such failures are logged at info
     * level.
     */
    public List getPlanDate(DBManager dm, String phaseId) {
        StringBuffer sql = new StringBuffer();
        List result = new ArrayList();
        try {
            sql.append("select planstartdate,planenddate from pj_phase where phaseID=").append(toNumber(phaseId));
            Vector scheduleInfo = dm.executeQueryVector3(sql.toString());
            if (scheduleInfo.size() > 0) {
                Hashtable ht = (Hashtable) scheduleInfo.get(0);
                result.add(ht.get("planstartdate".toUpperCase()).toString());
                result.add(ht.get("planenddate".toUpperCase()).toString());
                
            }    
        } catch (Exception ex) {
            log.info("Erroe occur while getPlanDate:sql String is:"+sql.toString()+" and Exception info is:"+ex.toString());
        }    
        return result;
    }

    private String toNumber(String value) {
        if (value == null) {
            return null;
        }
        // toPlainString keeps the value out of exponent form before it is spliced into SQL as a
        // literal: "1E+3" becomes "1000" and " 42 " becomes "42". Non-numeric text throws
        // NumberFormatException, and null passes through as null.
        return new BigDecimal(value.trim()).toPlainString();
    }

}
