package com.galnevia.process.wbs.phase.dao;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.Tools;
import com.galnevia.process.system.plan.dao.PhaseTreeViewDAO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import net.sf.json.util.JSONUtils;
import com.galnevia.bpm.process.WFProductor;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.utils.DateUtil1;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.entity.code.CodeUtils;
import com.galnevia.process.finance.bean.ContractTrack;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.system.fileManage.dao.FileManageDAO;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.plan.vo.PlanVO;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.wbs.phase.vo.ObjectVO;
import com.galnevia.process.wbs.phase.vo.PhaseInfoFlagVO;
import com.galnevia.process.wbs.phase.vo.PhaseMilestoneVO;
import com.galnevia.process.wbs.phase.vo.PhaseRelationMapVO;
import com.galnevia.process.wbs.phase.vo.PhaseRelationVO;
import com.galnevia.process.wbs.project.dao.ProjectDAO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.process.workitem.vo.WorkitemView;
import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Enumeration;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Reads phase data for the WBS screens. Every query is built as SQL text and run through
 * DBManager, and each result row is a Hashtable read by upper-case column name.
 */
/**
 * 业务层，里程碑,阶段,工作包
 */
/**
 * 项目任务的相关操作
 */
/**
 * Data access for project phases: phase income percentages, project phase status queries
 * and phase workload updates.
 */
/**
 * Data access for phase relations and for the projects and milestones offered as relation targets.
 * Every method builds its SQL as text, so every id passes through toId and every free-text value
 * through quote before it is appended.
 */
/**
 * Builds the WBS XML for a project or project group. It adds one Task per project under the root's
 * SEQUENCEKEY, followed by that project's phases. It also adds predecessor links between phases of
 * the related projects.
 */
/**
 * Data access for phase relation rows in wbs_map. Every statement runs through the caller's
 * DBManager, so the caller owns the connection and the transaction.
 */
/**
 * @description WBS结构类
 */
/**
 *PhaseManage联系表操作实现类
 */
/**
 * <p/>
 * Title:项目高层计划关系数据处理类
 * </p>
 */

public class PhaseManageDAO {
    
    private ILogger log = LoggerManager.getInstance().create(getClass().getName());
    
    private List sqlBatch = new ArrayList();
    private DateUtil dateUtil=new DateUtil();
    HashMap<String,HashMap<String,String>> updateMsg =new HashMap<String,HashMap<String,String>>();
    private int pageTotal,rowTotla;

    private int jhys = -1;  //非可变人员情况下的人员计划用途
    private int num=1;  //人员序号
    private Map phaseidMnum = new HashMap();  //任务id及下面人员序号的关联
    private Hashtable phaseidMpretid = new Hashtable();//id以及父节点id的关联
    private Set phaseidSet = new HashSet();
   
    public int getRowTotal(){
        return rowTotla;
    }
    
    /**
     * Rounds the page count up: 25 rows at 10 per page give 3 pages, 20 give 2. rows must not be
     * 0.
     */
    private void setPageTotal(int total ,int rows){   	
        rowTotla =total;
    	if(total%rows == 0)
            pageTotal = total/rows ;
        else 
            pageTotal = total/rows + 1;
    }
  
    public List getSqlBatch(){
        return sqlBatch;
    }  
  
    /**
     * Returns 0 when either date is null or shorter than ten characters, the length of yyyy-MM-dd.
     * A non-numeric projectid throws NumberFormatException.
     */
    public int getWorkDays(DBManager dbManager,String planstartdate,String planenddate,String projectid) throws ParseException{
        if(planstartdate==null||planenddate==null)
            return 0;

        if(planstartdate.length()<10||planenddate.length()<10)
            return 0;

        String tmpstartdate=new DateUtil().interceptDate(planstartdate);
        String tmpenddate=new DateUtil().interceptDate(planenddate);
        Date startdate=DateUtil.convertStringToDate("yyyy-MM-dd",tmpstartdate);
        Date enddate=DateUtil.convertStringToDate("yyyy-MM-dd",tmpenddate);

        // The count comes from the project's calendar through dbManager, so each call depends on
        // that project's working-day setup.
        int planwday=(int)new Tools().getWorkDaysFromCalendar(dbManager,startdate,enddate,Long.parseLong(projectid));

        return planwday;
    }
        
    /**
     * A phaseid of -1 lists every undeleted phase of the project; any other value limits the
     * result to that one phase.
     */
    public ArrayList getPhaseListCat(DBManager dbManager,long projectid,long phaseid)
    {
        ArrayList listphasecat=new ArrayList(1);
        StringBuffer sbf=new StringBuffer();

        // phaseorstep selects the workprocess objectid used to look up the type name; values
        // outside 0 to 3 map to -1 so no name is found.
        sbf.append("select phaseid,parentphaseid,phasename,contactid,ismantory,phasetype,(select w.classname from workprocess w where objectid=(case phaseorstep when 0 then 21 when 1 then 24 when 2 then 22 when 3 then 23 else -1 end ) and classid=phasetype)phasetypename,")
        .append("sequencekey,completepercent,approvalstatus,description,")
        .append("remark,modifydate,modifyperson,planstartdate,planenddate,")
        .append("forecastdate,forecastenddate,actualstartdate,acutalenddate,")
        .append("firststartdate,firstenddate,previousstartdate,previousenddate,")
        .append("basestartdate,baseenddate,projectid,phaseorstep,delflag,")
        .append("draftflag,fixworkflow,methodtemplateid,planworkload,actualWorkload,planincomepercent,currentphase,")
        //	        求第一计划工作量
        .append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
        .append(" and projectVer=(select min(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as firstPlanWorkload,")
        //	        求基准计划工作量
        .append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
        .append(" and projectVer=(select MAX(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as basePlanWorkload,")
        //	        求前一版本计划工作量
        .append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
        .append(" and projectVer=(select max(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID")
        .append(" and his_1.projectVer<(select max(projectVer) from pj_phase_his his_2 where his_2.phaseID=pj_phase.phaseID))) as previosPlanWorkload,")
        //	        关键阶段标识字段 
        .append("NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as scheduleIndicator, ")
        //	        进度偏差率字段 
        .append("NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as schedulevariable ")
        //	        阶段状态 
        .append(",phasestatus,(select count(*) from pj_fileinfo m where (m.relateobjecttype='1' or m.relateobjecttype='4' or m.relateobjecttype='5' or m.relateobjecttype='6') and m.busiobjectid='"+ projectid +"' and detailobjectid=phaseID) attachflag, ")
        //关联关系标记
        .append("(select count(*) from tk_taskrelation where (pretaskid=phaseID and preprojectid='" + projectid + "' and (relatetype='1' or relatetype='3')) or (posttaskid=phaseID and postprojectid='" + projectid + "' and (relatetype='2' or relatetype='3' or relatetype='4')))  relateflag,")
        .append(" (select count(*)  from obj_workflow where (objecttype=21 or objecttype=22 or objecttype=23 or objecttype=24) and status=1 and delflag=0 and projectid='"+ projectid +"' and objectid=phaseID) processflag")
        .append(" from pj_phase where delflag=0 and projectid=").append(projectid);

        /**支持到阶段datagrid**/
        if(phaseid!=-1)
            sbf.append(" and phaseID=").append(phaseid);

        sbf.append(" order by sequencekey");

        Vector vct=null;
        try {
            // Row keys are looked up in upper case. A missing key makes toString throw, and the
            // catch below then returns only the rows already added.
            vct = dbManager.executeQueryVector3(sbf.toString());
            for(Iterator iter=vct.iterator();iter.hasNext();){
                PhaseVO phasevo = new PhaseVO();
                Hashtable h = (Hashtable)iter.next();
                phasevo.phaseid = Long.parseLong(h.get("phaseid".toUpperCase()).toString());
                phasevo.parentphaseid = Long.parseLong(h.get("parentphaseid".toUpperCase()).toString());
                phasevo.phasename = h.get("phasename".toUpperCase()).toString();
                phasevo.contactid = CommonUtilFunction.parseInt(h.get("contactid".toUpperCase()).toString());
                phasevo.ismantory=CommonUtilFunction.parseInt(h.get("ismantory".toUpperCase()).toString());

                //动态阶段计划 排序
                phasevo.sequencekey=h.get("sequencekey".toUpperCase()).toString();
                if(phasevo.sequencekey!=null)
                    phasevo.sequencekey=phasevo.sequencekey.substring(4);
                phasevo.completepercent=CommonUtilFunction.parseDouble(h.get("completepercent".toUpperCase()).toString());
                phasevo.approvalstatus=CommonUtilFunction.parseInt(h.get("approvalstatus".toUpperCase()).toString());
                phasevo.description = h.get("description".toUpperCase()).toString();
                phasevo.remark = h.get("remark".toUpperCase()).toString();
                phasevo.modifydate = h.get("modifydate".toUpperCase()).toString();
                phasevo.modifyperson=CommonUtilFunction.parseInt(h.get("modifyperson".toUpperCase()).toString());
                phasevo.planstartdate = h.get("planstartdate".toUpperCase()).toString();
                phasevo.planenddate = h.get("planenddate".toUpperCase()).toString();

                phasevo.planWorkDay=getWorkDays(dbManager,phasevo.planstartdate,phasevo.planenddate,String.valueOf(projectid));//动态阶段计划 计划历时
                phasevo.actualstartdate = h.get("actualstartdate".toUpperCase()).toString();
                phasevo.acutalenddate = h.get("acutalenddate".toUpperCase()).toString();
                phasevo.actualWorkDay=getWorkDays(dbManager,phasevo.actualstartdate,phasevo.acutalenddate,String.valueOf(projectid));//动态阶段计划 实际历时
                phasevo.forecastdate = h.get("forecastdate".toUpperCase()).toString();
                phasevo.forecastenddate = h.get("forecastenddate".toUpperCase()).toString();
                phasevo.forecastWorkDay=getWorkDays(dbManager,phasevo.forecastdate,phasevo.forecastenddate,String.valueOf(projectid));//动态阶段计划 预计历时
                phasevo.firststartdate = h.get("firststartdate".toUpperCase()).toString();
                phasevo.firstenddate = h.get("firstenddate".toUpperCase()).toString();
                phasevo.firstWorkDay=getWorkDays(dbManager,phasevo.firststartdate,phasevo.firstenddate,String.valueOf(projectid));//动态阶段计划 首版历时
                phasevo.previousstartdate = h.get("previousstartdate".toUpperCase()).toString();
                phasevo.previousenddate = h.get("previousenddate".toUpperCase()).toString();
                phasevo.previousWorkDay=getWorkDays(dbManager,phasevo.previousstartdate,phasevo.previousenddate,String.valueOf(projectid));//动态阶段计划 上一版历时
                phasevo.basestartdate = h.get("basestartdate".toUpperCase()).toString();
                phasevo.baseenddate = h.get("baseenddate".toUpperCase()).toString();
                phasevo.baseWorkDay=getWorkDays(dbManager,phasevo.basestartdate,phasevo.baseenddate,String.valueOf(projectid));//动态阶段计划 基准历时
                phasevo.projectid = Integer.parseInt(h.get("projectid".toUpperCase()).toString());
                phasevo.phaseorstep=Integer.parseInt(h.get("phaseorstep".toUpperCase()).toString());
                phasevo.delflag=Integer.parseInt(h.get("delflag".toUpperCase()).toString());
                phasevo.draftflag=CommonUtilFunction.parseInt(h.get("draftflag".toUpperCase()).toString());
                phasevo.fixworkflow=Integer.parseInt(h.get("fixworkflow".toUpperCase()).toString());
                phasevo.methodtemplateid=Integer.parseInt(h.get("methodtemplateid".toUpperCase()).toString());
                phasevo.scheduleIndicator=CommonUtilFunction.parseInt(h.get("scheduleIndicator".toUpperCase()).toString());
                phasevo.schedulevariable = CommonUtilFunction.parseFloat(h.get("schedulevariable".toUpperCase()).toString());
                phasevo.planworkload=CommonUtilFunction.parseDouble(h.get("planworkload".toUpperCase()).toString());
                phasevo.baseWorkload=CommonUtilFunction.parseDouble(h.get("basePlanWorkload".toUpperCase()).toString());
                phasevo.previousWorkload=CommonUtilFunction.parseDouble(h.get("previosPlanWorkload".toUpperCase()).toString());
                phasevo.firstWorkload=CommonUtilFunction.parseDouble(h.get("firstPlanWorkload".toUpperCase()).toString());
                phasevo.actualWorkload=CommonUtilFunction.parseDouble(h.get("actualWorkload".toUpperCase()).toString());
                phasevo.isCanEdit = isCanEdit(dbManager,phasevo.phaseid);
                phasevo.phasestatus=CommonUtilFunction.parseInt(h.get("phasestatus".toUpperCase()).toString());
                phasevo.phasetypename=h.get("phasetypename".toUpperCase()).toString();
                phasevo.planpercent=CommonUtilFunction.parseDouble(h.get("planincomepercent".toUpperCase()).toString());
                phasevo.attachFlag=CommonUtilFunction.parseInt(h.get("attachflag".toUpperCase()).toString());
                phasevo.relateFlag=CommonUtilFunction.parseInt(h.get("relateflag".toUpperCase()).toString());	//关联关系标识
                phasevo.currentphase=CommonUtilFunction.parseInt(h.get("currentphase".toUpperCase()).toString());
                phasevo.processFlag=CommonUtilFunction.parseInt(h.get("processflag".toUpperCase()).toString());

                // A non-empty actual end date marks the phase as complete.
                if(!phasevo.acutalenddate.equals(""))
    	    	    phasevo.completeFlag=1;

    	    	listphasecat.add(phasevo);
            }
        } catch (Exception e) {
            log.error(e.getMessage(),e);
        }

        return listphasecat;
    }

    /**
     * Doubles single quotes so the value can sit inside a '...' SQL literal; null is returned
     * unchanged.
     */
    private static String quoteLiteral(String value){
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Builds a subquery that joins the user names with access to the phase into one
     * comma-separated value. Any dbtype other than sqlserver takes the wm_concat branch.
     */
    private String getUsers() throws Exception{
    	String dbType = Environment.getInstance().getParameter("jdbc.dbtype").getValue();
    	StringBuffer sql = new StringBuffer();
		if(dbType.equalsIgnoreCase("sqlserver")){
			sql.append("stuff2((select ','+username from org_userinfo c left join pj_phase_access d on c.userid = d.userid where d.id  = pj_phase.phaseid),1,1,'')");
    	}else{
    		sql.append("(select wmsys.wm_concat(username) from org_userinfo c left join pj_phase_access d on c.userid = d.userid where d.id  = pj_phase.phaseid)");
    	}
		return sql.toString();
    }
    
    /**
     * Same as getUsers but returns user ids, so the owner and ownername columns are built from the
     * same access rows.
     */
    private String getUserids() throws Exception{
    	String dbType = Environment.getInstance().getParameter("jdbc.dbtype").getValue();
    	StringBuffer sql = new StringBuffer();
		if(dbType.equalsIgnoreCase("sqlserver")){
			sql.append("stuff2((select concat(',',to_char(userid)) from pj_phase_access where id  = pj_phase.phaseid),1,1,'')");
    	}else{
    		sql.append("(select wmsys.wm_concat(userid) from pj_phase_access where id  = pj_phase.phaseid)");
    	}
		return sql.toString();
    }
    
    private String getPhaseListCatSQL(String ManagerRole,int user_id,String userProjectRight,long projectid) throws Exception{
    	StringBuffer sbf = new StringBuffer();
        sbf.append("select phaseid,parentphaseid,phasename,contactid,ismantory ismantoryFlag,phasetype,(select w.classname from workprocess w where objectid=(case phaseorstep when 0 then 21 when 1 then 24 when 2 then 22 when 3 then 23 else -1 end ) and classid=phasetype)phasetypename,")
        .append("sequencekey,completepercent,approvalstatus,description,")
        .append("remark,remark2,pj_phase.modifydate,(select username from org_userinfo where userid = pj_phase.modifyperson) modifypersonname,pj_phase.modifyperson,planstartdate,planenddate,0 planworkday,")
        .append("forecastdate,forecastenddate,0 forecastworkday,actualstartdate,acutalenddate,0 actualworkday,")
        .append("firststartdate,firstenddate,previousstartdate,previousenddate,")
        .append("basestartdate,baseenddate,(select pjbi.type from pj_baseinfo pjbi where pjbi.projectid = pj_phase.projectid)projecttype,projectid,(select pjb.projectname from pj_baseinfo pjb where pjb.projectid = pj_phase.projectid)projectname,phaseorstep,delflag,'' as flag,")
        .append("draftflag,fixworkflow,methodtemplateid,planworkload,planworkloadrate,actualWorkload,planincomepercent,currentphase,percent,")
        .append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
        .append(" and projectVer=(select min(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as firstPlanWorkload,")
        //        求基准计划工作量
        .append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
        .append(" and projectVer=(select MAX(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as basePlanWorkload,")
        //        求前一版本计划工作量
        .append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
        .append(" and projectVer=(select max(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID")
        .append(" and his_1.projectVer<(select max(projectVer) from pj_phase_his his_2 where his_2.phaseID=pj_phase.phaseID))) as previosPlanWorkload,")
        //        关键阶段标识字段 
        .append("NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as scheduleIndicator, ")
        //        进度偏差率字段 
        .append("NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as schedulevariable ")
        //        阶段状态 
        .append(",phasestatus,(select statname from workprocess_stat where statid=phasestatus and objectid=(case phaseorstep when 0 then 21 when 1 then 24 when 2 then 22 when 3 then 23 else -1 end ))phasestatusname,(select count(*) from pj_fileinfo m where (m.relateobjecttype='1' or m.relateobjecttype='4' or m.relateobjecttype='5' or m.relateobjecttype='6') and m.busiobjectid=pj_phase.projectid and detailobjectid=phaseID) attachflag, ")
        //关联关系标记
        .append("(select count(*) from tk_taskrelation where (pretaskid=phaseID and preprojectid=pj_phase.projectid and (relatetype='1' or relatetype='3')) or (posttaskid=phaseID and postprojectid=pj_phase.projectid and (relatetype='2' or relatetype='3' or relatetype='4')))  relateflag,")
        .append("case ismantory when 1 then '不可裁剪' else '' end ismantory,case initphase when 1 then '初始阶段' else '' end initphase,")
        .append(" (select count(*)  from obj_workflow where (objecttype=21 or objecttype=22 or objecttype=23 or objecttype=24) and status=1 and delflag=0 and projectid=pj_phase.projectid and objectid=phaseID) processflag,")
        .append(getUsers()+" ownername,")
        .append(getUserids()+" owner ")
        .append(" from pj_phase ");
        		
        //判断是否为项目经理
        if(ManagerRole!=null){
        	// When ManagerRole is non-null, only phases with a pj_phase_access row for user_id are
        	// listed. userProjectRight is appended as raw SQL right after that condition, so it
        	// must be a complete fragment such as " and ...".
        	sbf.append(" left join pj_phase_access f on pj_phase.phaseid = f.id ");
        	sbf.append("where delflag=0 and projectid=").append(projectid).append(" and f.userid= ").append(user_id).append(userProjectRight);
        } 
        else{
        	sbf.append("where delflag=0 and projectid=").append(projectid);
        }

        // Must stay the last clause and keep this exact text, because getPhaseListCat4MyTree
        // removes it by text match.
        sbf.append(" order by sequencekey");
        return sbf.toString();
    }
    
    public String getPhaseListCat4MyTree(DBManager dbManager,long projectid
    		,String imgUrlSign
    		,String ManagerRole
    		, int user_id
    		, String userProjectRight
    		)
    throws Exception {

    	String phaseListCat4TreeViewJson = "";
    	String sbf = getPhaseListCatSQL(ManagerRole, user_id, userProjectRight, projectid);
    	
    	try{
    		Vector vecResult = dbManager.executeQueryVector3(sbf.toString());
    		// The stripped copy lets an OR clause go after the WHERE filter, with the ordering put
    		// back at the end. This needs getPhaseListCatSQL to end with exactly "order by
    		// sequencekey".
    		StringBuffer sbfBuffer = new StringBuffer(sbf.replaceAll("order by sequencekey",""));
    		
    		List list = new ArrayList();
    		Set set = new HashSet();
    		// Seeds the id set with "-1" so the IN list built from it is never empty, even when no
    		// row has an ancestor.
    		set.add("-1");
    		for(int i = 0;i<vecResult.size();i++){
    			Hashtable ht = (Hashtable)vecResult.get(i);
    			String sequencekey = ht.get("SEQUENCEKEY").toString();
    			// A sequencekey shorter than four characters throws here, which aborts the whole
    			// method and returns the empty string.
    			String sequencekey1 = sequencekey.substring(0,4);
    			list.add(ht.get("PHASEID").toString());
    			
    			// collect the ids of all ancestor phases of this phase
    			String sql = "SELECT phaseid FROM pj_phase WHERE sequencekey LIKE '"+quoteLiteral(sequencekey1)+"%'" +
						" and length(sequencekey)<"+sequencekey.length()+
						" AND sequencekey =substr('"+quoteLiteral(sequencekey)+"',1,length(sequencekey))" +
						" AND projectid = "+projectid+
						" AND delflag=0";
				Vector vresult = dbManager.executeQueryVector3(sql.toString());
				for(int ii=0;ii<vresult.size();ii++)
				{
					Hashtable ht3 = (Hashtable)vresult.get(ii);
					String parentID = ht3.get("PHASEID").toString();
					set.add(parentID);
				}
    		
    			
    		}
			// Set.toString gives "[a, b]"; removing the brackets leaves a comma-separated id list
			// such as "-1, 12, 7". The set also drops ids shared by several phases.
			String phaseIDs = set.toString().replaceAll("\\[","").replaceAll("\\]","");
			SQLUtils sqlUtils = new SQLUtils();
			// The second query returns the rows of the first plus every collected ancestor, so the
			// tree keeps the path from each visible phase up to its root.
			sbfBuffer.append(" or "+sqlUtils.convertInStatement("phaseid",phaseIDs)).append(" order by sequencekey");

    	
    	    Vector vecResult2 = dbManager.executeQueryVector3(sbfBuffer.toString());
    	
    	    PhaseTreeViewDAO phaseTreeViewDAO = new PhaseTreeViewDAO(dbManager);
    	    // list holds only the ids the first query returned, so the tree builder can tell
    	    // directly matched phases from ancestors added for context.
    	    phaseListCat4TreeViewJson = phaseTreeViewDAO.getPhaseTreeViewDateJson4MyTree(vecResult2,imgUrlSign,ManagerRole,list);

    	}catch (Exception e) {
    		log.error(e.getMessage(),e);
    	}	
    	return phaseListCat4TreeViewJson;	
}
    /**
     * Unlike getPhaseListCat4MyTree, this adds no ancestor rows; the tree is built only from the
     * rows the filtered query returns. Any failure is logged and an empty map is returned.
     */
    public HashMap getPhaseListCat4Tree(DBManager dbManager,long projectid
    		,String imgUrlSign
    		,String ManagerRole
    		, int user_id
    		, String userProjectRight
    		)
    throws Exception {

    	String phaseListCat4TreeViewJson = "";
    	String sbf = getPhaseListCatSQL(ManagerRole, user_id, userProjectRight, projectid);
    	HashMap map = new HashMap();

    	try{
    	    Vector vecResult = dbManager.executeQueryVector3(sbf);
    	
    	    PhaseTreeViewDAO phaseTreeViewDAO = new PhaseTreeViewDAO(dbManager);
    	    map = phaseTreeViewDAO.getPhaseTreeViewDateJson(vecResult,imgUrlSign,ManagerRole);

    	    }catch (Exception e) {
    					log.error(e.getMessage(),e);
    	}	

    	return map;
    }
    
    public ArrayList getPhaseBaseLine(DBManager dm, String pid,String _choseDate, String ver, String _tag)
        throws Exception
    {
        ArrayList v = new ArrayList(1);
        StringBuffer sql = new StringBuffer();
        String projectId = toPlainNumber(pid);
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
                versionStr = " and projectver = " + toPlainNumber(ver);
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
                sql.append(" from pj_phase_his pj_phase where projectid = " + projectId + " and delflag = 0 and projectver = " + toPlainNumber(ver));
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
                    "(select count(*)  from obj_workflow where (objecttype=21 or objecttype=22 or objecttype=23 or objecttype=24) and status=1 and delflag=0 and projectid='"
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
                    // anything else gives 24.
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
            sql.append("select planstartdate,planenddate from pj_phase where phaseID=").append(toPlainNumber(phaseId));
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

    private String toPlainNumber(String value) {
        if (value == null) {
            return null;
        }
        // toPlainString keeps the value out of exponent form before it is spliced into SQL as a
        // literal: "1E+3" becomes "1000" and " 42 " becomes "42". Non-numeric text throws
        // NumberFormatException, and null passes through as null.
        return new BigDecimal(value.trim()).toPlainString();
    }

	/**
	 * 将方法模板中（projectid为空）以selSequence开头的阶段复制到项目中，序列号前缀替换为tempSequence
	 * 
	 * @param db
	 *            数据库连接
	 * 
	 * @param tempSequence
	 *            新的序列号前缀
	 * 
	 * @param selSequence
	 *            要复制的模板阶段的序列号前缀
	 * 
	 * @param vo
	 *            提供项目、方法模板及修改人信息
	 * 
	 * @return 分配的起始phaseId
	 */
	private long copySysPhase(DBManager db, String tempSequence, String selSequence, PhaseVO vo) throws Exception {
		ArrayList sqlList = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql.append("select * from pj_phase").append(" where projectid is null").append(" and methodtemplateid=").append(
				vo.methodtemplateid).append(" and sequencekey like '").append(quoteText(selSequence)).append("%'").append(
				" order by sequencekey");
		Vector vi = db.executeQueryVector3(sql.toString());
		int count = vi.size();
		HashMap oldMap = new HashMap(0);
		UIDGenerator uid = new UIDGenerator();
		long startId = uid.getNewID(db, "phaseid", count);
		long copyStartId = startId;
		long nextId = startId;
		for (int i = 0; i < vi.size(); i++) {
			Hashtable ht = (Hashtable) vi.get(i);

			String originalId = ht.get("phaseid".toUpperCase()).toString();
			oldMap.put(originalId, String.valueOf(nextId - i));
			StringBuffer sqlInsertPhase = new StringBuffer();
			StringBuffer sqlInsertPhaseItem = new StringBuffer();

			sqlInsertPhase.append("insert into pj_phase (phaseid,parentphaseid,phasename,")
					.append("contactid,ismantory,sequencekey,completepercent,").append(
							"approvalstatus,description,remark,modifydate,modifyperson,").append(
							"projectid,phaseorstep,delflag,draftflag,fixworkflow,").append(
							"methodtemplateid,methodphaseid) values (").append((nextId - i)).append(",");

			String newParentId = (String) oldMap.get(ht.get("parentphaseid".toUpperCase()).toString());
			if (newParentId == null)
				newParentId = "0";

			// sequencekey
			String newSeqKey = ht.get("sequencekey".toUpperCase()).toString();
			String thisSequence = "";
			if (tempSequence.length() <= newSeqKey.length()) {
				thisSequence = tempSequence + newSeqKey.substring(tempSequence.length());
			}
			sqlInsertPhase.append(newParentId).append(",").append("'").append(
					quoteText(ht.get("phasename".toUpperCase()).toString())).append("'").append(",").append(-1).append(",").append(
					ht.get("ismantory".toUpperCase()).toString()).append(",").append("'").append(quoteText(thisSequence)).append(
					"'").append(",").append(0).append(",").append(0).append(",").append("'").append(
					quoteText(ht.get("description".toUpperCase()).toString())).append("'").append(",").append("'").append(
					quoteText(ht.get("remark".toUpperCase()).toString())).append("'").append(",").append(
					DateUtil.convertDate(vo.modifydate)).append(",").append(vo.modifyperson).append(",")
					.append(vo.projectid).append(",").append(ht.get("phaseorstep".toUpperCase()).toString())
					.append(",").append(0).append(",").append(0).append(",").append(
							ht.get("fixworkflow".toUpperCase()).toString()).append(",").append(vo.methodtemplateid)
					.append(",").append(originalId).append(")");
			
			int phaseObjectID = EntityUtils.getPhaseObjectID(Integer.parseInt(ht.get("phaseorstep".toUpperCase()).toString()));
			sqlInsertPhaseItem.append("insert into "+EntityUtils.getTableFieldName(phaseObjectID)+" (itemid) values ("+(nextId - i)+")");

			sqlList.add(sqlInsertPhase.toString());
			sqlList.add(sqlInsertPhaseItem.toString());
		}
		try {
			db.executeBatch(sqlList);
		} catch (SQLException ex) {
			try {
				db.rollback();
			} catch (SQLException ex1) {
				log.info("rollBack Error on insertPhaseInfo: Error message is :" + ex1);
			}
			log.error("insertPhaseInfo() [message]:" + ex.getMessage() + " [String]:" + ex.toString() + " [sql]:"
					+ sqlList.toString());
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			log.info("Erroe occur while insertPhaseInfo:" + "sql String is:" + sqlList.toString()
					+ " and Exception info is:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
		return copyStartId;
	}

	/**
	 * 插入新的项目子阶段，同时维护生成相应的阶段序列号
	 * 
	 * @return 1 成功 -100:发现父亲阶段已经被删除！
	 * @param newPhaseId 新创建的阶段ID
	 */
	public int insertPjPhaseInfo(DBManager db, long newPhaseId, PhaseVO vo, WorkItemFormVO formVO) throws Exception {
		StringBuffer sql = new StringBuffer();
		List sqlList = new ArrayList();
		int operationId = -1;
		try {
			// 校验父亲阶段是否被删除！
			if (vo.parentphaseid != 0
					&& db.executeQueryInt("select phaseid from pj_phase where delflag=0 and projectid=" + vo.projectid
							+ " and phaseid=" + vo.parentphaseid) == 0)
				return -100;

			if (vo.phaseorstep == 0)
			{
				String par = "";
				String nSequence = CommonUtilFunction.newSequenceKeyForSpecialHead(db, "pj_phase", "phaseid", vo.parentphaseid
						+ "", " and delflag=0 and projectID=" + vo.projectid);
				sql.append("insert into pj_phase(phaseid,phasename,description").append(
						",remark,sequencekey,ismantory,delflag,methodtemplateid,fixworkflow,parentphaseid,").append(
						"phaseorstep,modifyDate,modifyPerson,projectid,planStartDate,planEndDate,").append(
						"forecastdate,forecastenddate,actualStartDate,acutalenddate,").append(
						"completePercent,planWorkLoad,actualWorkload,phasestatus,").append("delayreason,strategy,remark2,planincomepercent,actualincomepercent,approvalstatus,currentphase,initphase,phasetype) values(").append(
						vo.phaseid).append(",").append("'").append(quoteText(vo.phasename)).append("'").append(",").append("'")
						.append(quoteText(vo.description)).append("'").append(",").append("'").append(quoteText(vo.remark)).append("'")
						.append(",").append("'").append(nSequence).append("'").append(",").append(vo.ismantory).append(
								",").append(0).append(",").append(vo.methodtemplateid).append(",").append(
								vo.fixworkflow).append(",").append(vo.parentphaseid).append(",")
						.append(vo.phaseorstep).append(",").append(DateUtil.convertDate(vo.modifydate)).append(",")
						.append(vo.modifyperson).append(",").append(vo.projectid).append(",").append(
								DateUtil.convertDate(vo.planstartdate)).append(",").append(
								DateUtil.convertDate(vo.planenddate)).append(",").append(
								DateUtil.convertDate(vo.forecastdate)).append(",").append(
								DateUtil.convertDate(vo.forecastenddate)).append(",").append(
								DateUtil.convertDate(vo.actualstartdate)).append(",").append(
								DateUtil.convertDate(vo.acutalenddate)).append(",").append(vo.completepercent).append(
								",").append(vo.planworkload).append(",").append(vo.actualWorkload).append(",").append(
								vo.phasestatus).append(",").append("'").append(quoteText(vo.delayreason)).append("'").append(
								",").append("'").append(quoteText(vo.strategy)).append("'").append(",").append("'").append(
								quoteText(vo.remark2)).append("'").append(",").append(vo.planpercent).append(",").append(
								vo.actualpercent).append(",").append(0).append(",").append(vo.currentphase).append(",").append(vo.initphase).append(",").append(vo.phasetypenew).append(
						")");
				if(vo.initphase==1){
					db.update("update pj_phase set initPhase=0 where projectid="+vo.projectid);
				}
				updatePhasepercent(db, vo.projectid);
			} else
			{
				String par = "";
				String nSequence = CommonUtilFunction.newSequenceKeyForSpecialHead(db, "pj_phase", "phaseid", vo.parentphaseid
						+ "", " and delflag=0 and projectID =" + vo.projectid);
				int fixworkflow = vo.fixworkflow;
				sql.append("insert into pj_phase(phaseid,phasename,description").append(
						",remark,sequencekey,ismantory,delflag,methodtemplateid,fixworkflow,parentphaseid,").append(
						"phaseorstep,modifyDate,modifyPerson,projectid,planStartDate,planEndDate,").append(
						"forecastdate,forecastenddate,actualStartDate,acutalenddate,").append(
						"completePercent,planWorkLoad,actualWorkload,phasestatus,").append("percent,").append(
						"delayreason,strategy,remark2,planincomepercent,actualincomepercent,approvalstatus,phasetype) values(").append(
						vo.phaseid).append(",").append("'").append(quoteText(vo.phasename)).append("'").append(",").append("'")
						.append(quoteText(vo.description)).append("'").append(",").append("'").append(quoteText(vo.remark)).append("'")
						.append(",").append("'").append(nSequence).append("'").append(",").append(vo.ismantory).append(
								",").append(0).append(",").append(vo.methodtemplateid).append(",")
						.append(fixworkflow).append(",").append(vo.parentphaseid).append(",")
						.append(vo.phaseorstep).append(",").append(DateUtil.convertDate(vo.modifydate)).append(",")
						.append(vo.modifyperson).append(",").append(vo.projectid).append(",").append(
								DateUtil.convertDate(vo.planstartdate)).append(",").append(
								DateUtil.convertDate(vo.planenddate)).append(",").append(
								DateUtil.convertDate(vo.forecastdate)).append(",")
						.append(DateUtil.convertDate(vo.forecastenddate)).append(",").append(
								DateUtil.convertDate(vo.actualstartdate)).append(",").append(
								DateUtil.convertDate(vo.acutalenddate)).append(",").append(vo.completepercent).append("," ).append(vo.planworkload).append(",").append(
						vo.actualWorkload).append(",").append(vo.phasestatus).append(",").append(vo.percent).append(",").append("'").append(quoteText(vo.delayreason)).append("'").append(
								",").append("'").append(quoteText(vo.strategy)).append("'").append(",").append("'")
						.append(quoteText(vo.remark2)).append("'").append(",").append(vo.planpercent).append(",").append(
						vo.actualpercent).append(",").append(0).append(",").append(vo.phasetypenew).append(")");
			}
			sqlList.add(sql.toString());
			
			// 添加自定义信息
			String addPhaseCst = addPhaseCst(db , formVO , newPhaseId+"");
			if(addPhaseCst!=null && addPhaseCst.trim().length()!=0){
				sqlList.add(addPhaseCst);
			}
			
			sqlList.addAll(getOwnerInsertSQL(vo.userIDList, vo.phaseid, String.valueOf(vo.modifyperson)));
			
			db.executeBatch(sqlList);
			db.updateClob4Oracle(updateMsg);

			return 1;
		} catch (Exception ex) {
			throw new Exception("插入高层计划信息时，出现错误" + ex.toString());
		}
	}
	
	/**
	 * 生成阶段自定义字段的插入语句，富文本字段的内容记录到updateMsg中
	 * @param db
	 * @param formVO
	 * @param id 阶段ID
	 * @return 自定义字段的插入语句
	 * @throws Exception
	 */
	public String addPhaseCst(DBManager db, WorkItemFormVO formVO, String id) throws Exception {
		updateMsg = new HashMap<String, HashMap<String, String>>();
		
		String total = "";
		try {
			new WorkitemConfiguration().getWorkitem(formVO.getEntityID());
			// 工单信息（实体|扩展）
			StringBuffer strNames = new StringBuffer();
			StringBuffer strSystNames = new StringBuffer();
			StringBuffer strValues = new StringBuffer();
			StringBuffer strSystValues = new StringBuffer();

			List list = formVO.getFieldList();
			for (int i = 0; i < list.size(); i++) {
				WorkItemFieldVO fieldVO = (WorkItemFieldVO) list.get(i);
				if(fieldVO.getSystype()==1){
					strSystNames.append(",");
					strSystNames.append(fieldVO.getName());
					strSystValues.append(",");
					if (fieldVO.getDataType() == 8 && !fieldVO.getValue().equals("")) {
						strSystValues.append("to_date('"+quoteText(fieldVO.getValue())+"','yyyy-MM-dd HH24:mi:ss')");
					} else {
						fieldVO.getValue();
					}
				}else{
					strNames.append(",");
					strNames.append(fieldVO.getName());
					strValues.append(",");
					if (fieldVO.getDataType() == 8 && !fieldVO.getValue().equals("")) {
						strValues.append(DateUtil.convertDate(fieldVO.getValue()));
					} else if(fieldVO.getDataType()==30){
						UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(formVO.getEntityID()), fieldVO.getName(), " where itemid = "+id, fieldVO.getValue(), updateMsg);
						strValues.append(UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue()));
					} else {
						strValues.append("'" + quoteText(fieldVO.getValue()) + "'");
					}
				}

			}

			StringBuilder builder= new StringBuilder();
			builder.append("INSERT INTO ").append(EntityUtils.getTableNameHeader(formVO.getEntityID())).append("_[xxx] ");
			builder.append("(entityid,id,code,delflag,creator,createdate,modifyperson,modifydate,owner,assignto,assigndate,objtype,objstat [fieldName])");
			builder.append(" VALUES ([entityid],[id],[code],0,[creator],[createdate],[modifyperson],[modifydate],[owner],[assignto],[assigndate],[objtype],[objstat] [values])");
			String sql=builder.toString();
			Date date = new Date();
			sql=sql.replace("[xxx]", String.valueOf(formVO.getEntityID())).replace("[entityid]",
					String.valueOf(formVO.getEntityID())).replace("[modifydate]", DateUtil.convertDate(date));
			String code = CodeUtils.newCode(db, formVO.getEntityID(), Long.parseLong(id), formVO);
			sql=sql.replace("[code]", "'" + code + "'");
			sql=sql.replace("[fieldName]", strSystNames.toString()).replace("[values]", strSystValues.toString());
			
			String sqlCst = "INSERT INTO "+ EntityUtils.getTableFieldName(formVO.getEntityID())+" (itemid [fieldName]) VALUES ([id] [values])";
			sqlCst=sqlCst.toString().replace("[id]", String.valueOf(id));
			sqlCst=sqlCst.toString().replace("[fieldName]", strNames.toString()).replace("[values]", strValues.toString());
			total = sqlCst;
			log.info("添加高层计划自定义信息[sql]："+sqlCst);
			log.info("添加高层计划系统信息[sql]："+sql);

		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return total;
	}



	/**
	 * 删除项目阶段，删除后更新阶段百分比
	 * 
	 * @return int, 1 -成功或删除出错 -50:该阶段里面还有子阶段 -100:ismantory为1的阶段不能删除
	 *         -200:该阶段有登记的工时 -250:该阶段已有实际开始或结束日期
	 */
	public int delPjPhase(DBManager db, PhaseVO vo) {
		int ismantory = 0;

		try {
			ismantory = db.executeQueryInt(" select ismantory from pj_phase where phaseid=" + vo.phaseid);
		} catch (Exception ex1) {
			log.error("delPjPhase() [message]:" + ex1.getMessage());
		}
		if (ismantory == 1)
			return -100;

		int i = CommonUtilFunction.getRowCountOfTable(db, "pj_phase", " where parentphaseid=" + vo.phaseid
				+ " and delflag=0 and projectid =" + vo.projectid + " and methodtemplateid=" + vo.methodtemplateid);
		if (i >= 1) {
			return -50;
		}

		List sqlList = new ArrayList();
		try {
			// 查询此项目的工作量管理模式
			String effset = db.executeQueryString(" select effortmode from pj_baseinfo where projectid='"
					+ vo.projectid + "'");
			String task = "";
			// 按工作量管理模式选择任务表
			if (effset.equals("3")) {
				task = "tk_baseinfo";
			} else {
				task = "tk_taskscopeinfo";
			}
			int taskCount = db.executeQueryInt("select count(*) from wk_timesheet where taskphase=" + vo.phaseid
					+ " and projectid=" + vo.projectid);
			// 如有登记的工时明细，则不允许删除
			if (taskCount > 0) {
				return -200;
			}
			
			int count=db.executeQueryInt("select count(phaseid) from pj_phase "+
										" where actualstartdate is null and acutalenddate is null"+
										" and phaseID="+vo.phaseid);
			if(count==0)
			{
				return -250;
			}

			

			// 清除fin_cbs_track中与该阶段的关联
			sqlList.add("update fin_cbs_track fct set relmilestone=0 where fct.relmilestone=" + vo.phaseid);

			StringBuffer sql = new StringBuffer();
			// 先将阶段标记为已删除
			db.update("update pj_phase set delflag=1 where phaseid=" + vo.phaseid);

			// 从序列中删除已经被删除的阶段的序列信息
			CommonUtilFunction.sequenceKeySqlForDelAction(db, "pj_phase", "phaseid", vo.phaseid + "",
					" and delflag=0 and projectid =" + vo.projectid + " and methodtemplateid=" + vo.methodtemplateid);

			// 真正删除
			sql.append("delete from  pj_phase ").append(" where phaseid=").append(vo.phaseid);
			sqlList.add(sql.toString());
			// 删除自定义字段
			sqlList.add("delete from phase_field where itemid = "+vo.phaseid);

			// 删除前置关系
			sqlList.add("delete wbs_map where prewbsid=" + vo.phaseid + " and preprojectid=" + vo.projectid);
			sqlList.add("delete wbs_map where postwbsid=" + vo.phaseid + " and postprojectid=" + vo.projectid);
			// 流程管理模式（新流程、旧流程）
			if (com.galnevia.business.utils.GlobalVariable.isNewWorkFlow()) {
				sqlList.addAll(new WFProductor("-1", db).delFlow("21,22,23,24", (int) vo.phaseid, null));
			} else {
				String sql2 = "update obj_wfstep set status=3 where status=1 and objecttype in (21,22,23,24) and objectid=" + vo.phaseid;
				sqlList.add(sql2);
			}
			// phaseorstep为3时，同时删除与该阶段关联的关系信息
			if (db.executeQueryInt("select phaseorstep from pj_phase where phaseid=" + vo.phaseid) == 3) {
				deleterelationMsgSql(db, vo.projectid, vo.phaseid, 1, sqlList);
			}
			db.executeBatch(sqlList);
			
			updatePhasepercent(db,vo.projectid);
		} catch (Exception ex) {
			log.error("delPjPhase() [message]:" + ex.getMessage() + " [String]:" + ex.toString()
					+ " [sql]:" + sqlList.toString());
		}
		return 1;
	}

	private String quoteText(Object value) {
		return value == null ? null : value.toString().replace("'", "''");
	}

    public void pjStageUp(DBManager dbManager, PhaseVO xml) {
        StringBuffer phasekeySql = new StringBuffer();
        phasekeySql.append("select sequencekey from pj_phase where phaseid=").append(xml.phaseid);
        int intKey;
        try {
            dbManager.setAutoCommit(false);
            if (xml.phaseid != 0) {
                // 做检验:此时判断xml里的phaseid是否是存在的.
                int isExists = dbManager.executeQueryInt("select phaseid from pj_phase where delflag=0 and projectid=" + xml.projectid + " and phaseid=" + xml.phaseid);
                if (isExists == 0) {
                    dbManager.setAutoCommit(true);
                    return;
                }
            }
            // 读取当前派发xml在表中的sequenceKey
            String key = dbManager.executeQueryString(phasekeySql.toString());

            String nextKey;
            intKey = Integer.parseInt(key.substring(key.length() - 4, key.length())) - 1;// 得到--后的key
            String sKey = "";
            if (intKey < 10) {
                sKey = key.substring(0, key.length() - 4) + "000" + intKey;
            } else if ((intKey >= 10) && (intKey < 100)) {
                sKey = key.substring(0, key.length() - 4) + "00" + intKey;
            } else if ((intKey >= 100) && (intKey < 1000)) {
                sKey = key.substring(0, key.length() - 4) + "0" + intKey;
            } else {
                sKey = key.substring(0, key.length() - 4) + intKey;
            }
            nextKey = sKey;
            StringBuffer selectTargetPhasePk = new StringBuffer();
            selectTargetPhasePk.append("select phaseid from pj_phase where delflag=0 and projectid =" + xml.projectid + " and sequencekey=").append("'").append(nextKey).append("'");
            String targetPhaseId = dbManager.executeQueryString(selectTargetPhasePk.toString());
            if (targetPhaseId == null) {
                dbManager.setAutoCommit(true);
                return;
            }

            StringBuffer targetPhaseSQL = new StringBuffer();
            StringBuffer updatePhaseSQL = new StringBuffer();
            StringBuffer updateUpPhaseSQL = new StringBuffer();
            StringBuffer updateDownPhaseSQL = new StringBuffer();
            StringBuffer selectUpPhasePKSQL = new StringBuffer();
            StringBuffer selectDownPhasePKSQL = new StringBuffer();
            selectUpPhasePKSQL.append("select phaseid from pj_phase where delflag=0 and projectid  =" + xml.projectid + "  and  sequencekey like '").append(nextKey).append("%'").append("and length(sequencekey)>").append(
                    key.length());
            selectDownPhasePKSQL.append("select phaseid from pj_phase where delflag=0 and projectid  =" + xml.projectid + "  and sequencekey like '").append(key).append("%'").append("and length(sequencekey)>").append(
                    nextKey.length());
            // 目标目录标记删除,并把sequenceKey置成当前phase key
            targetPhaseSQL.append("update pj_phase set delflag=1,sequencekey=").append("'").append(key).append("'").append(",modifyperson=").append(xml.modifyperson).append(",modifydate=").append("").append(
                    DateUtil.convertDate(xml.modifydate)).append("").append(" where phaseid=").append(Integer.parseInt(targetPhaseId));
            // 目标目录还原删除
            StringBuffer restoreTargetPhaseSQL = new StringBuffer();
            restoreTargetPhaseSQL.append("update pj_phase set delflag=0 where phaseid=").append(Integer.parseInt(targetPhaseId));
            // 重新组装当前目录的子目录的sequenceKey
            updateDownPhaseSQL.append("update pj_phase set delflag=1,sequencekey=").append("'").append(key).append("'").append(" || ").append("substr(sequencekey,length(").append("'").append(nextKey).append("')+1,length(sequencekey)) ").append(
                    ",modifyperson=").append(xml.modifyperson).append(",modifydate=").append("").append(DateUtil.convertDate(xml.modifydate)).append("").append(" where phaseid in (");
            // 目标目录间接级层子目录还原删除
            StringBuffer restoreChildPhaseSQL = new StringBuffer();
            restoreChildPhaseSQL.append("update pj_phase set delflag=0 where phaseid in (");
            // 读取目标目录的子目录
            Vector phaseidList = new Vector();
            phaseidList = dbManager.executeQueryVector3(selectUpPhasePKSQL.toString());
            int phaseidLength = phaseidList.size();
            Hashtable tmpHashtable;
            String tmpPhaseId = "";
            int iUp = 0;
            for (Iterator it1 = phaseidList.iterator(); it1.hasNext();) {
                tmpHashtable = (Hashtable) it1.next();
                tmpPhaseId = tmpHashtable.get("phaseid".toUpperCase()).toString();
                if (iUp++ == 0) {
                    updateDownPhaseSQL.append(tmpPhaseId);
                    restoreChildPhaseSQL.append(tmpPhaseId);
                } else {
                    updateDownPhaseSQL.append(",").append(tmpPhaseId);
                    restoreChildPhaseSQL.append(",").append(tmpPhaseId);
                }
            }
            updateDownPhaseSQL.append(")");
            restoreChildPhaseSQL.append(")");

            // 更新当前需要上升的阶段
            updatePhaseSQL.append("update pj_phase set sequencekey=").append("'").append(nextKey).append("'").append(",modifyperson=").append(xml.modifyperson).append(",modifydate=").append("").append(DateUtil
                    .convertDate(xml.modifydate)).append("").append(" where phaseid=").append(xml.phaseid);
            // 重新组装需要上升阶段的子目录
            updateUpPhaseSQL.append("update pj_phase set sequencekey=").append("'").append(nextKey).append("'").append(" || ").append("substr(sequencekey,length(").append("'").append(key).append("')+1,length(sequencekey)) ").append(
                    ",modifyperson=").append(xml.modifyperson).append(",modifydate=").append("").append(DateUtil.convertDate(xml.modifydate)).append("").append("where phaseid in (");

            // 获得此派发目录的所有子目录
            Vector orgidList = new Vector();
            orgidList = dbManager.executeQueryVector3(selectDownPhasePKSQL.toString());
            int orgLength = orgidList.size();
            Hashtable tmpOrg;
            String tmpOrgID = "";
            iUp = 0;
            for (Iterator it1 = orgidList.iterator(); it1.hasNext();) {
                tmpOrg = (Hashtable) it1.next();
                tmpOrgID = tmpOrg.get("phaseid".toUpperCase()).toString();
                if (iUp++ == 0) {
                    updateUpPhaseSQL.append(tmpOrgID);
                } else {
                    updateUpPhaseSQL.append(",").append(tmpOrgID);
                }
            }
            updateUpPhaseSQL.append(")");

            dbManager.update(targetPhaseSQL.toString());// 更新目标节点
            dbManager.update(updatePhaseSQL.toString());// 更新当前节点
            dbManager.update(restoreTargetPhaseSQL.toString());// 还原目标节点

            if (phaseidLength > 0) {
                dbManager.update(updateDownPhaseSQL.toString());// 更新子节点
            }
            if (orgLength > 0) {
                dbManager.update(updateUpPhaseSQL.toString());// 更新子节点
            }
            if (phaseidLength > 0) {
                dbManager.update(restoreChildPhaseSQL.toString());// 还原子节点
            }

            dbManager.commit();
            dbManager.setAutoCommit(true);
        } catch (Exception ex) {
            try {
                dbManager.rollback();
                dbManager.setAutoCommit(true);
            } catch (Exception er) {
            }
            log.error("pjStageUp() [message]:" + ex.getMessage() + " [String]:" + ex.toString());
        }

    }
        
    /**
     * 阶段下移
     */
    public void pjStageDown(DBManager dbManager, PhaseVO xml) {

        StringBuffer phasekeySql = new StringBuffer();
        phasekeySql.append("select sequencekey from pj_phase where phaseid=").append(xml.phaseid);
        int intKey;
        try {
            dbManager.setAutoCommit(false);
            if (xml.phaseid != 0) {
                // 做检验:此时判断xml里的phaseid是否是存在的.
                int isExists = dbManager.executeQueryInt("select phaseid from pj_phase where delflag=0 and projectid=" + xml.projectid + " and phaseid=" + xml.phaseid);
                if (isExists == 0) {
                    dbManager.setAutoCommit(true);
                    return;
                }
            }
            // 读取当前派发xml在表中的sequenceKey
            String key = dbManager.executeQueryString(phasekeySql.toString());

            String nextKey = "";
            intKey = Integer.parseInt(key.substring(key.length() - 4, key.length())) + 1;// 得到++后的key
            String sKey = "";
            if (intKey < 10) {
                sKey = key.substring(0, key.length() - 4) + "000" + intKey;
            } else if ((intKey >= 10) && (intKey < 100)) {
                sKey = key.substring(0, key.length() - 4) + "00" + intKey;
            } else if ((intKey >= 100) && (intKey < 1000)) {
                sKey = key.substring(0, key.length() - 4) + "0" + intKey;
            } else {
                sKey = key.substring(0, key.length() - 4) + intKey;
            }
            nextKey = sKey;
            StringBuffer selectTargetPhasePk = new StringBuffer();
            selectTargetPhasePk.append("select phaseid from pj_phase where delflag=0 and projectid=").append(xml.projectid).append(" and sequencekey=").append("'").append(nextKey).append("'");
            String targetPhaseId = dbManager.executeQueryString(selectTargetPhasePk.toString());
            if (targetPhaseId == null) {
                dbManager.setAutoCommit(true);
                return;
            }

            StringBuffer targetPhaseSQL = new StringBuffer();
            StringBuffer updatePhaseSQL = new StringBuffer();
            StringBuffer updateUpPhaseSQL = new StringBuffer();
            StringBuffer updateDownPhaseSQL = new StringBuffer();
            StringBuffer selectUpPhasePKSQL = new StringBuffer();
            StringBuffer selectDownPhasePKSQL = new StringBuffer();

            selectUpPhasePKSQL.append("select phaseid from pj_phase where delflag=0 and projectid =" + xml.projectid + " and  sequencekey like '").append(nextKey).append("%'").append("and length(sequencekey)>").append(
                    key.length());
            selectDownPhasePKSQL.append("select phaseid from pj_phase where delflag=0 and projectid =" + xml.projectid + " and sequencekey like '").append(key).append("%'").append("and length(sequencekey)>").append(
                    nextKey.length());
            // 目标目录标记删除,并把sequenceKey置成当前phase key
            targetPhaseSQL.append("update pj_phase set delflag=1,sequencekey=").append("'").append(key).append("'").append(",modifyperson=").append(xml.modifyperson).append(",modifydate=").append("").append(
                    DateUtil.convertDate(xml.modifydate)).append("").append(" where phaseid=").append(Integer.parseInt(targetPhaseId));
            // 目标目录还原删除
            StringBuffer restoreTargetPhaseSQL = new StringBuffer();
            restoreTargetPhaseSQL.append("update pj_phase set delflag=0 where phaseid=").append(Integer.parseInt(targetPhaseId));
            // 更新当前需要下移的阶段
            updatePhaseSQL.append("update pj_phase set sequencekey=").append("'").append(nextKey).append("'").append(",modifyperson=").append(xml.modifyperson).append(",modifydate=").append("").append(DateUtil
                    .convertDate(xml.modifydate)).append("").append(" where phaseid=").append(xml.phaseid);
            // 重新组装需要下移阶段的子目录
            updateDownPhaseSQL.append("update pj_phase set sequencekey=").append("'").append(nextKey).append("'").append(" || ").append("substr(sequencekey,length(").append("'").append(nextKey).append("')+1,length(sequencekey)) ").append(
                    ",modifyperson=").append(xml.modifyperson).append(",modifydate=").append("").append(DateUtil.convertDate(xml.modifydate)).append("").append(" where phaseid in (");
            // 重新组装目标目录的子目录的sequenceKey
            updateUpPhaseSQL.append("update pj_phase set delflag=1,sequencekey=").append("'").append(key).append("'").append(" || ").append("substr(sequencekey,length(").append("'").append(key).append("')+1,length(sequencekey)) ").append(
                    ",modifyperson=").append(xml.modifyperson).append(",modifydate=").append("").append(DateUtil.convertDate(xml.modifydate)).append("").append(" where phaseid in (");
            // 目标目录间接级层子目录还原删除
            StringBuffer restoreChildPhaseSQL = new StringBuffer();
            restoreChildPhaseSQL.append("update pj_phase set delflag=0 where phaseid in (");
            // 读取目标目录的子目录
            Vector phaseidList = new Vector();
            phaseidList = dbManager.executeQueryVector3(selectUpPhasePKSQL.toString());
            int phaseidLength = phaseidList.size();
            Hashtable tmpHashtable;
            String tmpPhaseId = "";
            int iUp = 0;
            for (Iterator it1 = phaseidList.iterator(); it1.hasNext();) {
                tmpHashtable = (Hashtable) it1.next();
                tmpPhaseId = tmpHashtable.get("phaseid".toUpperCase()).toString();
                if (iUp == 0) {
                    updateUpPhaseSQL.append(tmpPhaseId);
                    restoreChildPhaseSQL.append(tmpPhaseId);
                    iUp = 1;
                } else {
                    updateUpPhaseSQL.append(",").append(tmpPhaseId);
                    restoreChildPhaseSQL.append(",").append(tmpPhaseId);
                }
            }
            updateUpPhaseSQL.append(")");
            restoreChildPhaseSQL.append(")");

            // 获得此派发目录的所有子目录
            Vector orgidList = new Vector();
            orgidList = dbManager.executeQueryVector3(selectDownPhasePKSQL.toString());
            int orgLength = orgidList.size();
            Hashtable tmpOrg;
            String tmpOrgID = "";
            iUp = 0;
            for (Iterator it1 = orgidList.iterator(); it1.hasNext();) {
                tmpOrg = (Hashtable) it1.next();
                tmpOrgID = tmpOrg.get("phaseid".toUpperCase()).toString();
                if (iUp == 0) {
                    updateDownPhaseSQL.append(tmpOrgID);
                    iUp = 1;
                } else {
                    updateDownPhaseSQL.append(",").append(tmpOrgID);
                }
            }
            updateDownPhaseSQL.append(")");

            dbManager.update(targetPhaseSQL.toString());// 更新目标节点
            dbManager.update(updatePhaseSQL.toString());// 更新当前节点
            dbManager.update(restoreTargetPhaseSQL.toString());// 还原目标节点

            if (phaseidLength > 0) {
                dbManager.update(updateUpPhaseSQL.toString());// 更新子节点
            }
            if (orgLength > 0) {
                dbManager.update(updateDownPhaseSQL.toString());// 更新子节点
            }
            if (phaseidLength > 0) {
                dbManager.update(restoreChildPhaseSQL.toString());// 还原子节点
            }

            dbManager.commit();
            dbManager.setAutoCommit(true);
        } catch (Exception ex) {
            try {
                dbManager.rollback();
                dbManager.setAutoCommit(true);
            } catch (Exception er) {
            }
            log.error("pjStageDown() [message]:" + ex.getMessage() + " [String]:" + ex.toString());
        }

    }

    public int updatePhaseInfo(DBManager dbManager, long phaseid, PhaseVO phaseVO, long projectid) throws Exception {
        return this.updatePhaseInfo(dbManager, phaseid, phaseVO, projectid, new WorkItemFormVO());
    }

    // phaseWbsVO 保存自定义字段的相关数据
    public int updatePhaseInfo(DBManager dbManager, long phaseid, PhaseVO phaseVO, long projectid, WorkItemFormVO phaseWbsVO) throws Exception {
        return this.updatePhaseInfo(dbManager, phaseid, phaseVO, projectid, phaseWbsVO, "");
    }

    // owner 用于负责人和合同的处理
    public int updatePhaseInfo(DBManager dbManager, long phaseid, PhaseVO phaseVO, long projectid, WorkItemFormVO phaseWbsVO, String owner) throws Exception {
        StringBuffer sqlMiddle = new StringBuffer();
        List execSqls = new ArrayList();
        int phaseType = dbManager.executeQueryInt("select phaseorstep from pj_phase where phaseid=" + phaseid);
        sqlMiddle.append("update pj_phase set ");
        
        if(phaseVO.planstartdate != null && !phaseVO.planstartdate.equals("")){   // 计划开始时间
        	sqlMiddle.append("planstartdate=").append(DateUtil.convertDate(phaseVO.planstartdate)+"");
        }else{
        	sqlMiddle.append("planstartdate=null");
        }
        
        if(phaseVO.planenddate != null && !phaseVO.planenddate.equals("")){  //计划完成时间
    		sqlMiddle.append(",planenddate=").append(DateUtil.convertDate(phaseVO.planenddate) + "");
    	}else{
    		sqlMiddle.append(",planenddate=null");
    	}
        
        if (phaseVO.forecastdate != null && !phaseVO.forecastdate.equals("")) {  //预计开始时间
            sqlMiddle.append(",forecastdate=").append(DateUtil.convertDate(phaseVO.forecastdate) + "");
        } else {
            sqlMiddle.append(",forecastdate=null");
        }
        if (phaseVO.forecastenddate != null && !phaseVO.forecastenddate.equals("")) { //预计完成时间
            sqlMiddle.append(",forecastenddate=").append(DateUtil.convertDate(phaseVO.forecastenddate) + "");
        } else {
            sqlMiddle.append(",forecastenddate=null");
        }
        if(phaseType == 3 && "0".equals(getFlag(dbManager, "3"))){
            if (phaseVO.acutalenddate != null && !phaseVO.acutalenddate.equals("")) {  //实际完成时间
                sqlMiddle.append(",acutalenddate=").append(DateUtil.convertDate(phaseVO.acutalenddate) + "");
            } else {
                sqlMiddle.append(",acutalenddate=null");
            }
            if (phaseVO.actualstartdate != null && !phaseVO.actualstartdate.equals("")) {  //实际开始时间
                sqlMiddle.append(",actualstartdate=").append(DateUtil.convertDate(phaseVO.actualstartdate) + "");
            } else {
                sqlMiddle.append(",actualstartdate=null");
            }
        }
        if (phaseType != 3) {
            if (phaseVO.actualstartdate != null && !phaseVO.actualstartdate.equals("")) {  //实际开始时间
                sqlMiddle.append(",actualstartdate=").append(DateUtil.convertDate(phaseVO.actualstartdate) + "");
            } else {
                sqlMiddle.append(",actualstartdate=null");
            }
            if (phaseVO.acutalenddate != null && !phaseVO.acutalenddate.equals("")) {  //实际完成时间
                sqlMiddle.append(",acutalenddate=").append(DateUtil.convertDate(phaseVO.acutalenddate) + "");
            } else {
                sqlMiddle.append(",acutalenddate=null");
            }
        }
        // 文本字段中的单引号转义,防止SQL注入
        sqlMiddle.append(",completepercent=").append(phaseVO.completepercent)  //完成度
                .append(",planworkload=").append(phaseVO.planworkload)       //计划工作量
                .append(",actualWorkload=").append(phaseVO.actualWorkload)   //实际工作量
                .append(",planincomepercent=").append(phaseVO.planpercent)   //计划权重
                .append(",actualincomepercent=").append(phaseVO.actualpercent)  //实际权重
                .append(",delayreason='").append(String.valueOf(phaseVO.delayreason).replace("'", "''")).append("'")   //延误原因
                .append(",strategy='").append(String.valueOf(phaseVO.strategy).replace("'", "''")).append("'")         //措施
                .append(",remark2='").append(String.valueOf(phaseVO.remark2).replace("'", "''")).append("'")           //里程碑备注
                .append(",phasetype='").append(String.valueOf(phaseVO.phasetypenew).replace("'", "''")).append("'");    //阶段类型

        sqlMiddle.append(",phasename=").append("'").append(String.valueOf(phaseVO.phasename).replace("'", "''")).append("'")  //阶段名
                .append(",phasestatus=").append("'").append(String.valueOf(phaseVO.phasestatus).replace("'", "''")).append("'")   //阶段状态
                .append(",remark=").append("'").append(String.valueOf(phaseVO.remark).replace("'", "''")).append("'")   //备注
                .append(",description=").append("'").append(String.valueOf(phaseVO.description).replace("'", "''")).append("'")  //描述
                .append(",ismantory=").append(phaseVO.ismantory)  //是否强制
                .append(",fixworkflow=").append(phaseVO.fixworkflow)  //流程
                .append(",initphase=").append(phaseVO.initphase);   //是否是初始阶段
        
        sqlMiddle.append(",modifydate=").append(DateUtil.convertDate(Calendar.getInstance().getTime()));  //修改日期
        sqlMiddle.append(",percent=").append(phaseVO.percent);   //权重
        sqlMiddle.append(" where phaseid=").append(phaseid);
        
        int intKey = -1;

        try {
            phaseVO.projectid = projectid;
            phaseVO.phaseid = phaseid;
            if (phaseType == 3) {
                relationMsg(dbManager, phaseVO);
            }
            if (phaseVO.initphase == 1) {
                dbManager.update("update pj_phase set initPhase=0 where projectid=" + projectid);
            }

            //更新阶段SQL
            execSqls.add(sqlMiddle.toString());
            //更新自定义字段
            String execSQL = this.uptPhaseCustomField(phaseWbsVO, phaseid + "", dbManager);
            if (execSQL != null && execSQL.trim().length() != 0) {
                execSqls.add(execSQL);
            }
            
            //更新负责人
            execSqls.addAll(this.getOwnerInsertSQL(phaseVO.userIDList, phaseid, owner));
            
            dbManager.executeBatch(execSqls);

            this.updatePhasepercent(dbManager, projectid);
            dbManager.updateClob4Oracle(updateMsg);
            
            int flag = 1;
            if(phaseVO.forecastenddate !=null &&  !phaseVO.forecastenddate.equals("")){
            	ContractTrack.changeContractForecastDateAndSendIncomeMsg(dbManager, String.valueOf(phaseid), owner, DateUtil.convertStringToDate(phaseVO.forecastenddate.length()<=10?phaseVO.forecastenddate+" 00:00:00":phaseVO.forecastenddate));
            }
            return flag;
        } catch (SQLException ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        }
    }

    /**
     * 修改任务自定义信息
     */
    public String uptPhaseCustomField(WorkItemFormVO wfvo, String strLoginID, DBManager dbManager) throws Exception {
        updateMsg = new HashMap<String,HashMap<String,String>>();
        String backmsg = "";
        try {
            StringBuffer sb = new StringBuffer();
            StringBuffer sb2 = new StringBuffer();
            List list = wfvo.getFieldList();
            Date dcur = new Date();
            String field_str = "[fieldName] = '[fieldValue]'";
            for (int i = 0; i < list.size(); i++) {
                WorkItemFieldVO fvo = (WorkItemFieldVO) list.get(i);

                if (fvo.getSystype() == 1) {
                    if (!sb2.toString().equals("")) {
                        sb2.append(",");
                    }

                    if (fvo.getDataType() == 8 && !fvo.getValue().equals("")) {
                        sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "to_date('" + escapeSql(fvo.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"));
                    } else {
                        String value=fvo.getValue();
                        if("departmentid".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "0"));
                        }else if("projectid".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "0"));
                        }else if("actualfinishdate".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "null"));
                        }else if("actualstartdate".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "null"));
                        }else if("actualworktime".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "0"));
                        }else if("closedate".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "null"));
                        }else if("opendate".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "null"));
                        }else if("planfinishdate".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "null"));
                        }else if("planstartdate".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "null"));
                        }else if("completepercent".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "0"));
                        }else if("planworktime".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "0"));
                        }else if("reqfinishdate".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "null"));
                        }else if("reqstartdate".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "null"));
                        }else if("reqworktime".equals(fvo.getName()) && "".equals(value)){
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "0"));
                        }else{
                            sb2.append(field_str.replace("[fieldName]", fvo.getName()).replace("[fieldValue]", escapeSql(fvo.getValue())));
                        }
                    }
                } else
                {
                    if (!sb.toString().equals("")) {
                        sb.append(",");
                    }

                    if (fvo.getDataType() == 8 && !fvo.getValue().equals("")) {
                        sb.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'", "to_date('" + escapeSql(fvo.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"));
                    } else if (fvo.getDataType() == 30) {
                        UeditorUtil.getRichTextMap(EntityUtils.getTableFieldName(wfvo.getEntityID()), fvo.getName(), " where itemid = " + wfvo.getWorkItemID(), fvo.getValue(), updateMsg);
                        sb.append(field_str.replace("[fieldName]", fvo.getName()).replace("'[fieldValue]'",
                                UeditorUtil.getInsertFun(Environment.getInstance().getParameter("jdbc.dbtype").getValue())));
                    } else {
                        sb.append(field_str.replace("[fieldName]", fvo.getName()).replace("[fieldValue]", escapeSql(fvo.getValue())));
                    }
                }

            }
            String tmpitemid = dbManager.executeQueryString("select itemid from " + EntityUtils.getTableFieldName(wfvo.getEntityID()) + " where itemid=" + wfvo.getWorkItemID());
            if (tmpitemid == null || tmpitemid.trim().length() == 0) {
                dbManager.insert("insert into " + EntityUtils.getTableFieldName(wfvo.getEntityID())+" (itemid) values ("+wfvo.getWorkItemID()+")");
            }
            String sql = "UPDATE " + EntityUtils.getTableFieldName(wfvo.getEntityID()) + " SET [values] WHERE itemid = '[idValue]'";
            if (!sb.toString().equals("")) {
                sql = sql.replace("[xxx]", String.valueOf(wfvo.getEntityID())).replace("[values]", sb.toString()).replace("[idValue]", String.valueOf(wfvo.getWorkItemID()));
                log.info("更新工作项自定义信息[sql]：" + sql);
            } else {
                sql = "";
            }
            backmsg = sql;
        } catch (Exception ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
        return backmsg;
    }


    /**
     * 功能:获取指定阶段的里程碑列表
     */
    public ArrayList getPhaseMilestoneList(DBManager dbManager, long phaseid) throws Exception {
        ArrayList list = new ArrayList(0);
        StringBuffer sql = new StringBuffer();
        sql.append(
                "select * from pj_phasemilestone where phaseid=").append(
                phaseid).append(" order by sequencekey");
        try {
            Iterator ite = dbManager.executeQueryVector3(sql.toString()).iterator();
            while (ite.hasNext()) {
                PhaseMilestoneVO vo = new PhaseMilestoneVO();
                Hashtable row = (Hashtable) ite.next();
                vo.phasemilestoneid = Integer.parseInt(row.get(
                        "phasemilestoneid".toUpperCase()).toString());
                vo.milestonename = row.get("milestonename".toUpperCase()).
                        toString();
                vo.sequencekey = row.get("sequencekey".toUpperCase()).
                        toString();
                vo.description = row.get("description".toUpperCase()).
                        toString();
                vo.remark = row.get("remark".toUpperCase()).toString();
                vo.modifydate = row.get("modifydate".toUpperCase()).toString();
                vo.modifyperson = Integer.parseInt(row.get(
                        "modifyperson".toUpperCase()).toString());
                vo.delflag = Integer.parseInt(row.get("delflag".toUpperCase()).
                        toString());
                vo.phaseid = Long.parseLong(row.get("phaseid".toUpperCase()).
                        toString());
                vo.projectid = Integer.parseInt(row.get("projectid".toUpperCase()).
                        toString());
                vo.plandate = row.get("plandate".toUpperCase()).toString();
                vo.forecastdate = row.get("forecastdate".toUpperCase()).toString();
                vo.actualdate = row.get("actualdate".toUpperCase()).toString();
                vo.firstdate = row.get("firstdate".toUpperCase()).toString();
                vo.previousdate = row.get("previousdate".toUpperCase()).toString();
                vo.basedate = row.get("basedate".toUpperCase()).toString();
                vo.draftflag = Integer.parseInt(row.get(
                        "draftflag".toUpperCase()).toString());
                vo.methodtemplateid = Integer.parseInt(row.get(
                        "methodtemplateid".toUpperCase()).toString());
                list.add(vo);
            }

        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        }

        return list;
    }


    public int addPhaseMilestone(DBManager dbManager, PhaseMilestoneVO vo) throws
            Exception {
        long MaxID = -1;
        try {
            UIDGenerator uidg = new UIDGenerator();
            MaxID = uidg.getNewID(dbManager, "phasemilestoneid");
        } catch (Exception ex) {
        }
        StringBuffer sql = new StringBuffer();
        sql.append(
                "insert into pj_phasemilestone (phasemilestoneid,milestonename,").append(
                "sequencekey,description,remark,modifydate,modifyperson,").append(
                "delflag,phaseid,projectid,plandate,forecastdate,actualdate,").append(
                "draftflag,methodtemplateid,basedate,firstdate,previousdate) values (").
                append(MaxID).append(",'").append(escapeSql(vo.milestonename)).
                append("','").
                append(escapeSql(nullToEmpty(vo.sequencekey))).append("','").
                append(escapeSql(nullToEmpty(vo.description))).append("',").
                append("'").append("',").append("null,").append("0,").
                append("0,").append(vo.phaseid).append(",").
                append(vo.projectid).
                append(",").
                append(getDateSql(vo.plandate)).append(",").
                append("null,").append(getDateSql(vo.actualdate)).append(",").append("0,").
                append("0,").append("null,").append("null,").append("null)");

        int msg = -1;
        try {
            msg = dbManager.update(sql.toString());
        } catch (SQLException ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        }

        return msg;
    }

    public int delPhaseMilestone(DBManager dbManager, long phasemilestoneid) throws
            Exception {
        StringBuffer sql = new StringBuffer();
        sql.append("delete from pj_phasemilestone where phasemilestoneid=").
                append(phasemilestoneid);

        int msg = -1;
        try {
            msg = dbManager.update(sql.toString());
        } catch (SQLException ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        }

        return msg;
    }

    public void chgMilestoneSequence(DBManager dbManager,
                                     long phaseSequenceIDA, String sequencekeyA,
                                     long phaseSequenceIDB, String sequencekeyB) throws
            Exception {
        StringBuffer sql1 = new StringBuffer();
        sql1.append(
                "update pj_phasemilestone set sequencekey='").append(escapeSql(sequencekeyA)).
                append("' where phasemilestoneid=").
                append(phaseSequenceIDA);
        sqlBatch.clear();
        sqlBatch.add(sql1.toString());
        StringBuffer sql2 = new StringBuffer();
        sql2.append(
                "update pj_phasemilestone set sequencekey='").append(escapeSql(sequencekeyB)).
                append("' where phasemilestoneid=").
                append(phaseSequenceIDB);
        sqlBatch.add(sql2.toString());
        try {
            dbManager.executeBatch(getSqlBatch());
        } catch (SQLException ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        }

    }

    public void updatePhaseMilestone(DBManager dbManager, ArrayList vector) throws
            Exception {
        Calendar calendar = Calendar.getInstance();
        Date now = calendar.getTime();

        StringBuffer sql;
        sqlBatch.clear();
        for (int l = 0; l < vector.size(); l++) {
            PhaseMilestoneVO vo = (PhaseMilestoneVO) vector.get(l);

            sql = new StringBuffer();
            sql.append("update pj_phasemilestone set milestonename='").
                    append(escapeSql(vo.milestonename)).
                    append("',").

                    append("description='").append(escapeSql(vo.description)).append("',").

                    append("plandate=").append(getDateSql(vo.plandate)).
                    append(",").
                    append("actualdate=").append(getDateSql(vo.actualdate)).
                    append(",").
                    append("modifydate=").append(getDateSql(DateUtil.
                    convertDateToString(now))).append(",").
                    append("modifyperson=").append(vo.modifyperson).
                    append(" where phasemilestoneid=").append(vo.
                    phasemilestoneid);
            sqlBatch.add(sql.toString());
        }

        dbManager.executeBatch(getSqlBatch());
    }


    private String nullToEmpty(String para) {
        if (para == null) {
            para = "";
        }
        return para;
    }


    private String escapeSql(String para) {
        if (para == null) {
            return null;
        }
        return para.replace("'", "''");
    }


    private StringBuffer getDateSql(String para) {
        StringBuffer sql = new StringBuffer();
        if (para != null && !para.equals("")) {
            sql.append("").append(DateUtil.convertDate(para)).append("");
        } else {
            sql.append("null");
        }
        return sql;
    }


    public String getPhaseplanworkload(DBManager dbManager, long projectid) throws
            Exception {
        StringBuffer sql = new StringBuffer();
        String msg = "0";
        sql.append("select sum(planworkload) as planworkload,sum(actualworkload) from pj_phase where projectid=" +
                projectid + " and delflag=0 and phaseorstep=0");
        try {
            Iterator ite = dbManager.executeQueryVector3(sql.toString()).iterator();
            if (ite.hasNext()) {
                Hashtable row = (Hashtable) ite.next();
                msg = row.get("planworkload".toUpperCase()).toString();
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        }
        return msg;
    }

    public String getPhaseactualworkload(DBManager dbManager, long projectid) throws
            Exception {
        StringBuffer sql = new StringBuffer();
        String msg = "0";
        sql.append("select sum(actualworkload) as actualworkload from pj_phase where projectid=" +
                projectid + " and delflag=0 and phaseorstep=0");
        try {
            Iterator ite = dbManager.executeQueryVector3(sql.toString()).iterator();
            if (ite.hasNext()) {
                Hashtable row = (Hashtable) ite.next();
                msg = row.get("actualworkload".toUpperCase()).toString();
            }
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        }
        return msg;
    }

    public float getPhaseActualWorkload(DBManager dbManager,int phaseID) throws Exception {
        StringBuffer sql = new StringBuffer();
        if(phaseID==0) return 0.0f;
        float msg = 0.0f;
        sql.append("select sum(wtd.manhour+wtd.manovertime) as workload from wk_timesheet wt,wk_timesheetdetail wtd" );
        sql.append(" where wt.taskphase = "+phaseID+" and wt.timesheetid = wtd.timesheetid and wtd.submitstate = 1 and wtd.APPROVALSTATE = 1");
        try{
            msg = dbManager.executeQueryFloat(sql.toString())/8;
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        }

        return msg;
    }

    public void updatePhasepercent(DBManager dbManager, long projectid) throws Exception {
        String actualworkload = "0";
        String planworkload = "0";
        try {
            planworkload = getPhaseplanworkload(dbManager, projectid);
            actualworkload = getPhaseactualworkload(dbManager, projectid);
            if (planworkload == null || planworkload.equals("")) {
                planworkload = "0";
            }
            if (actualworkload == null || actualworkload.equals("")) {
                actualworkload = "0";
            }
            getSql4DataBase(dbManager,actualworkload, planworkload, projectid);
        } catch (Exception ex) {
            log.error(ex.getMessage(), ex);
            throw new Exception(ex.getMessage());
        }

    }
	
	/**
	 * Builds according to the different database types & environments the script about the phase 
	 * plan income percentage & actual income percentage.
	 * @param dbm The <code>DBManager</code> (NEVER null).
	 * @param actualWorkload The actual workload.
	 * @param planWorkload The plan workload.
	 * @param projectID The ID for the given project.
	 * @throws Exception If something goes wrong, will throw <code>Exception</code> out.
	 */
	private void getSql4DataBase(DBManager dbm, String actualWorkload, String planWorkload, long projectID) throws Exception {
		List sqlList = null;		//batch operation SQL list
		// MySQL rejects an UPDATE whose subquery selects from the same table it updates, so this
		// branch reads each share first and then writes it with a literal value. Other databases
		// take the single correlated UPDATE in the else branch.
		if(Environment.getInstance().getParameter("jdbc.dbtype").getValue().equalsIgnoreCase("mysql")){
			sqlList = new ArrayList();
			Hashtable hashtable = null;
			String sql = "select phaseid from pj_phase where projectid="+projectID + " and delflag=0 and phaseorstep in (0,1)";//all the related phases
			StringBuffer sb = null;						//temp SQL oject
			double phaseplanWorkload=0;					// the plan workload for the current phase
			double phaseActualWorkload=0;				//the actual workload for the current phase
			Vector vector= dbm.executeQueryVector3(sql);//result set
			
			// Seeded with "-1" so the IN list is never empty and the statement stays valid SQL
			// when the project has no phases.
			sb = new StringBuffer("-1");
			// Both workloads are parsed from strings, so a null or non-numeric argument throws
			// before any SQL runs. When both are zero, every percentage is set to 0 and no share
			// is computed.
			if (Double.parseDouble(planWorkload)==0&&Double.parseDouble(actualWorkload)==0){
			for(int j=0;j<vector.size();j++){
				hashtable = (Hashtable)vector.get(j);
				sb.append(","+hashtable.get("PHASEID").toString());				
			}
			sqlList.add("update pj_phase set planincomepercent=0,actualincomepercent=0 where phaseid in ("+sb+")");
			}
			
			else if (Double.parseDouble(planWorkload)==0&&Double.parseDouble(actualWorkload)!=0){
				for(int j=0;j<vector.size();j++){
					hashtable = (Hashtable)vector.get(j);
					sb=new StringBuffer(hashtable.get("PHASEID").toString());				
					// A share is the phase workload times 100 over the sum of the project's
					// phaseorstep=0 rows. For example, phases of 30 and 70 give 30 and 70. The sum
					// counts only phaseorstep=0 rows, but rows with phaseorstep 1 are updated as
					// well.
					String sql_actual ="select actualworkload*100/(select sum(actualworkload) from pj_phase where projectid="+projectID+" and delflag=0 and phaseorstep=0) from pj_phase a where a.phaseid="+sb;
					phaseActualWorkload = dbm.executeQueryDouble(sql_actual);
					sqlList.add("update pj_phase set planincomepercent=0,actualincomepercent="+phaseActualWorkload+" where phaseid="+sb);
					}					
			}
			
			else if (Double.parseDouble(planWorkload)!=0&&Double.parseDouble(actualWorkload)==0){
				for(int j=0;j<vector.size();j++){
					hashtable = (Hashtable)vector.get(j);
					sb=new StringBuffer(hashtable.get("PHASEID").toString());				
					String sql_plan ="select planworkload*100/(select sum(planworkload) from pj_phase where projectid="+projectID+" and delflag=0 and phaseorstep=0) from pj_phase a where a.phaseid="+sb;
					phaseplanWorkload = dbm.executeQueryDouble(sql_plan);
					sqlList.add("update pj_phase set actualincomepercent=0,planincomepercent="+phaseplanWorkload+" where phaseid="+sb);
					}					
			}
			
			else {
				for(int j=0;j<vector.size();j++){
					hashtable = (Hashtable)vector.get(j);
					sb=new StringBuffer(hashtable.get("PHASEID").toString());
					String sql_plan ="select planworkload*100/(select sum(planworkload) from pj_phase where projectid="+projectID+" and delflag=0 and phaseorstep=0) from pj_phase a where a.phaseid="+sb;
					String sql_actual ="select actualworkload*100/(select sum(actualworkload) from pj_phase where projectid="+projectID+" and delflag=0 and phaseorstep=0) from pj_phase c where c.phaseid="+sb;
					phaseplanWorkload = dbm.executeQueryDouble(sql_plan);
					phaseActualWorkload = dbm.executeQueryDouble(sql_actual);								
					sqlList.add("update pj_phase set planincomepercent="+ phaseplanWorkload+",actualincomepercent="+phaseActualWorkload+" where phaseid="+sb);
					}
			}
			
			// All per-phase updates go out together, only after every share has been read.
			dbm.executeBatch(sqlList);
	  }else{
		StringBuffer sql = new StringBuffer();
		// Same four cases as the MySQL branch. Each case is one statement that covers all
		// phaseorstep 0 and 1 rows of the project.
		if (Double.parseDouble(planWorkload)==0&&Double.parseDouble(actualWorkload)==0){
		sql.append("update pj_phase b set planincomepercent=0,actualincomepercent=0 " +
						" where phaseid in (select phaseid from pj_phase where projectid=" + projectID +
						" and delflag=0 and phaseorstep in (0,1))");	
		}
		else if (Double.parseDouble(planWorkload)==0&&Double.parseDouble(actualWorkload)!=0){
			sql.append("update pj_phase b set planincomepercent=0,actualincomepercent=(select actualworkload*100/(select sum(actualworkload) from pj_phase where")
			.append(" projectid=" + projectID + " and delflag=0 and phaseorstep=0) from pj_phase a where a.phaseid=b.phaseid) where phaseid")
			.append(" in (select phaseid from pj_phase where projectid=" + projectID +
							" and delflag=0 and phaseorstep in (0,1))");			
		}
		else if (Double.parseDouble(planWorkload)!=0&&Double.parseDouble(actualWorkload)==0){
			sql.append("update pj_phase b set actualincomepercent=0,planincomepercent=(select planworkload*100/(select sum(planworkload) from pj_phase where")
			.append(" projectid=" + projectID + " and delflag=0 and phaseorstep=0) from pj_phase a where a.phaseid=b.phaseid) where phaseid")
			.append(" in (select phaseid from pj_phase where projectid=" + projectID +
							" and delflag=0 and phaseorstep in (0,1))");
		}
		else {
			// The aliases a and c tie each subquery to the row being updated (b), so every phase
			// gets its own share.
			sql.append("update pj_phase b set planincomepercent=(select planworkload*100/(select sum(planworkload) from pj_phase where")
			.append(" projectid=" + projectID + " and delflag=0 and phaseorstep=0) from pj_phase a where a.phaseid=b.phaseid) ")
			.append(", actualincomepercent=(select actualworkload*100/(select sum(actualworkload) from pj_phase where")
			.append(" projectid=" + projectID + " and delflag=0 and phaseorstep=0) from pj_phase c where c.phaseid=b.phaseid)")
			.append(" where phaseid in (select phaseid from pj_phase where projectid=" + projectID +
							" and delflag=0 and phaseorstep in (0,1))");
		}
		
		

		// Unlike the MySQL branch, this is a single update and not a batch.
		dbm.update(sql.toString());
	 }
	
  }

	
	
	/**
	 * Updates the current phase pointer, to the given phase ID.
	 * @param dbm The <code>DBManager</code> (NEVER null).
	 * @param projectID The ID for the given project.
	 * @param phaseID The current phase ID.
	 * @throws Exception If something goes wrong, will throw <code>Exception</code> out.
	 */
	public void updateProjectInfo(DBManager dbm, long projectID, int phaseID) throws Exception{
		try {
			StringBuffer sql = new StringBuffer();
			// Writes the id into pj_baseinfo.phaseid only on the non-deleted row of the project.
			sql.append("update pj_baseinfo set phaseid=" + phaseID + " where delflag=0 and projectid=" + projectID);
			dbm.update(sql.toString());
		} catch (Exception e) {
			// The full stack trace is logged here. The rethrown Exception carries only the
			// message, not the original type or cause.
			log.error(e.getMessage(),e);
			throw new Exception(e.getMessage());
		}		
	}
	
	/**
	 * Lists the workflow type groups.
	 * @param dbm The <code>DBManager</code> (NEVER null).
	 * @return The groups as <code>PlanVO</code> objects (ID and name).
	 * @throws Exception If gets an error, will throw <code>Exception</code> out.
	 */
	public List groupPlanInfo(DBManager dbm) throws Exception{
		List listReturn = new ArrayList();
		String sql =null ;
		try {
			// Ordered by paraid, so the groups always come back in id order.
			Vector vec = dbm.executeQueryVector3("select paraid,paraname  from cfg_DictionaryPara where delflag=0 and paratypename='CMN_WORKFLOW_TYPE' order by paraid");
			Iterator it = vec.iterator();
			while(it.hasNext()){
				PlanVO planVO = new PlanVO();
				Hashtable hashtable = (Hashtable) it.next();
				// Columns are looked up by their upper-case names, as everywhere in this DAO. A
				// non-integer paraid throws NumberFormatException, which is logged and rethrown as
				// a plain Exception.
				planVO.setParaId((Integer.parseInt(hashtable.get("paraid".toUpperCase()).toString())));
				planVO.setParaName(hashtable.get("paraname".toUpperCase()).toString());
				listReturn.add(planVO);
			}
		}catch (SQLException e) {
			log.error("groupPlanInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() +" [sql]:" + sql);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("groupPlanInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() +" [sql]:" + sql);
			throw new Exception(e.getMessage());
		} 
		return listReturn;
	}    
	
	/**
	 * Lists the method templates with their group, planned workload and phase names.
	 * @param dbm The <code>DBManager</code> (NEVER null).
	 * @return The method templates as <code>PlanVO</code> objects.
	 * @throws Exception If gets an error, will throw <code>Exception</code> out.
	 */
	public List methodPlanInfo(DBManager dbm) throws Exception{
		List listReturn = new ArrayList();
		StringBuffer sb = new StringBuffer();
		try {
			// Template phases are the pj_phase rows with a null projectid. The subquery sums their
			// planned workload for each template and yields no value when a template has none.
			sb.append("select groupid,methodtemplateid,templatename,")
				  .append("(select sum(planworkload) from pj_phase a where projectid is null and delflag=0 and phaseorstep=0 and a.methodtemplateid=b.methodtemplateid) as planworkload")
				 .append(" from cfg_method b where delflag=0 and type=0"); 
			Vector vec = dbm.executeQueryVector3(sb.toString());
			Iterator it = vec.iterator();
			while(it.hasNext()){
				PlanVO planVO = new PlanVO();
				Hashtable hashtable = (Hashtable) it.next();
				planVO.setParaId((Integer.parseInt(hashtable.get("groupid".toUpperCase()).toString())));
				planVO.setMethodTemplateId((Integer.parseInt(hashtable.get("methodtemplateid".toUpperCase()).toString())));
				// An empty workload value is stored as 0 rather than parsed.
				if(hashtable.get("planworkload".toUpperCase()).toString() == null || hashtable.get("planworkload".toUpperCase()).toString().equals("")){
					planVO.setWorkload(0);
				}else{
					planVO.setWorkload(Double.parseDouble(hashtable.get("planworkload".toUpperCase()).toString()));	
				}
				planVO.setTemplateName(hashtable.get("templatename".toUpperCase()).toString());
				// This issues one extra query per template to collect its phase names.
				planVO.setPhaselist(methodphaselist(dbm,planVO.getMethodTemplateId()));
				listReturn.add(planVO);
			}	
		}catch (SQLException e) {
			log.error("methodPlanInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() +" [sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("methodPlanInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() +" [sql]:" + sb);
			throw new Exception(e.getMessage());
		} 
		return listReturn;
	}	
	
	
	/**
	 * Joins the phase names of a method template, in sequence order, separated by "；".
	 * @param dbm The <code>DBManager</code> (NEVER null).
	 * @param methodtemplateid The method template ID.
	 * @return The joined phase names, empty if there are none.
	 * @throws Exception If gets an error, will throw <code>Exception</code> out.
	 */	
	public String methodphaselist(DBManager dbm,int methodtemplateid) throws Exception{
		Hashtable hashtable = null;
		String str="";
		StringBuffer sb = new StringBuffer();
		try {
			// Only template rows (projectid is null) are read, and sequencekey fixes the order of
			// the names.
			sb.append("select phasename from pj_phase a where projectid is null and delflag=0")
			.append(" and phaseorstep=0 and methodtemplateid="+methodtemplateid+" order by sequencekey");						
			Vector vec = dbm.executeQueryVector3(sb.toString());
            
			for(Iterator it = vec.iterator(); it.hasNext();){
				hashtable = (Hashtable) it.next();
				// The first name is taken without a separator, so names A, B and C give "A；B；C".
				// With no rows the result is "".
				if (str.equals("")){
					str=hashtable.get("phasename".toUpperCase()).toString();					
				}	
				else{
					str=str+"；"+hashtable.get("phasename".toUpperCase()).toString();				
				}			
			}	
		}catch (SQLException e) {
			log.error("methodPlanInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() +" [sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("methodPlanInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() +" [sql]:" + sb);
			throw new Exception(e.getMessage());
		}
		return str;	
	}	
		
	/**
	 * 获取项目WBS时的状态
	 * @param dbm
	 * @param projectid
	 * @return int
	 * 0---默认（未选择方法论或表中无分期数据）
	 * 1---未选择方法论
	 * 2---表中无按期数据
	 * 3--- 分期及项目有重复数据
	 * @throws Exception
	 */
	public int getprojectphase(DBManager dbm,long projectid) throws Exception{
		StringBuffer sb = new StringBuffer();
		int phasestatus = 0;
		int phaseID = 0;
		int phaseID_baseInfo = 0;
		try {

			// This counts every non-deleted phase row of the project, whatever its phaseorstep.
			phaseID = dbm.executeQueryInt("select count(phaseid) from pj_phase where  delflag=0 and projectid="+projectid);
			
			// pj_baseinfo.phaseid holds the chosen method template id; getProPhaseinfo joins it to
			// cfg_method.methodtemplateid.
			phaseID_baseInfo = dbm.executeQueryInt("select phaseid from pj_baseinfo  where projectid="+projectid);
			
			// If both values are 0, the status stays at 0.
			if(phaseID>0 && phaseID_baseInfo ==0){
				phasestatus = 1;
			}else if (phaseID ==0 && phaseID_baseInfo > 0){
				phasestatus = 2;
			}else if (phaseID > 0 && phaseID_baseInfo > 0){
				phasestatus = 3;
			}
		}catch (SQLException e) {
			log.error("getprojectphase() [message]:" + e.getMessage() + " [String]:" + e.toString() +" [sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getprojectphase() [message]:" + e.getMessage() + " [String]:" + e.toString() +" [sql]:" + sb);
			throw new Exception(e.getMessage());
		} 
		return phasestatus;
	}
	
	/**
	 * 获取项目所选择的方法论
	 * @param dbm
	 * @param projectid
	 * @return int
	 * @throws Exception
	 */
	public int getprojectmethod(DBManager dbm,long projectid) throws Exception{
		StringBuffer sb = new StringBuffer();
		int phaseID = 0;
		try {
			// This returns pj_baseinfo.phaseid, the chosen method template id. Unlike
			// updateProjectInfo, it does not filter on delflag.
			phaseID = dbm.executeQueryInt("select phaseid from pj_baseinfo  where projectid="+projectid);
		}catch (SQLException e) {
			log.error("getprojectmethod() [message]:" + e.getMessage() + " [String]:" + e.toString() +" [sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getprojectmethod() [message]:" + e.getMessage() + " [String]:" + e.toString() +" [sql]:" + sb);
			throw new Exception(e.getMessage());
		} 
		return phaseID;
	}  		
	
	/**
	 * 获取项目工作量
	 * @param dbm
	 * @param projectid
	 * @return double
	 * @throws Exception
	 */
	public double getprojectworkload(DBManager dbm,long projectid) throws Exception{
		StringBuffer sb = new StringBuffer();
		double workload = 0;
		try {
			// Only phases copied from a template (methodphaseid not null) are counted.
			workload = dbm.executeQueryDouble("select sum(planworkload) from pj_phase where projectid="+projectid+" and delflag=0 and phaseorstep=0 and methodphaseid is not null");
		}catch (SQLException e) {
			log.error("getprojectworkload() [message]:" + e.getMessage() + " [String]:" + e.toString() +" [sql]:" + sb);
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("getprojectworkload() [message]:" + e.getMessage() + " [String]:" + e.toString() +" [sql]:" + sb);
			throw new Exception(e.getMessage());
		} 
		return workload;
	}  	
	
	/**
	 * functionName:updatePhaseWorkload
	 * description:修改项目阶段计划工作量，为方法论模板阶段的计划工作量乘以系数.
	 * @param dbm -- DBManager
	 * @param projectID -- 项目ID
	 * @param planWorkload -- 计划工作量系数
	 * @throws Exception
	 */
	public void updatePhaseWorkload(DBManager dbm, long projectID,double planWorkload) throws Exception{
		try {
			StringBuffer sql = new StringBuffer();
			// Each project phase gets its template phase's planned workload times the coefficient.
			// For example, a template value of 10 with a coefficient of 1.5 gives 15. The template
			// row is read through the derived table b, so the statement does not select from its
			// own target table directly. nvl turns a missing template row into 0.
			sql.append("update pj_phase set pj_phase.planworkload = nvl((select planworkload*"+planWorkload+" from (select * from pj_phase) b " +
							"where b.methodtemplateid=pj_phase.methodtemplateid and b.phaseid=pj_phase.methodphaseid and b.projectid is null),0) " +
									" where pj_phase.projectid="+projectID+" and delflag=0 and pj_phase.methodphaseid is not null");
			dbm.update(sql.toString());
		} catch (Exception e) {
			log.error(e.getMessage(), e);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 获取项目阶段信息
	 * @param dbm
	 * @param projectId
	 * @return
	 */
	public PhaseVO getProPhaseinfo(DBManager dbm,long projectId){
		PhaseVO vo = new PhaseVO();
		StringBuffer sql = new StringBuffer();
		// Template name and description come from cfg_method via pj_baseinfo.phaseid. Each date
		// range spans the project's phaseorstep=0 rows, taking the earliest start and the latest
		// end. From pj_phase_his, the lowest projectVer gives firstPlanWorkload, the highest gives
		// basePlanWorkload, and the highest below that gives previosPlanWorkload.
		sql.append("select (select templatename from cfg_method where methodtemplateid=(select phaseid from pj_baseinfo  where projectid="+projectId+")) as templatename," )
		   .append("(select description from cfg_method where methodtemplateid=(select phaseid from pj_baseinfo  where projectid="+projectId+")) as remark,")
		   .append("(select min(planstartdate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectId+") as planstartdate,")
		   .append("(select max(planenddate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectId+") as planenddate,")
		   .append("(select min(forecastdate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectId+") as forecastdate,")
		   .append("(select max(forecastenddate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectId+") as forecastenddate,")
		   .append("(select min(firststartdate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectId+") as firststartdate,")
		   .append("(select max(firstenddate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectId+") as firstenddate,")
		   .append("(select min(previousstartdate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectId+") as previousstartdate,")
		   .append("(select max(previousenddate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectId+") as previousenddate,")
		   .append("(select min(basestartdate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectId+") as basestartdate,")
		   .append("(select max(baseenddate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectId+") as baseenddate,")
		   .append("(select min(actualstartdate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectId+") as actualstartdate,")
		   .append("(select max(acutalenddate) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectId+") as acutalenddate,")
		   .append("(select sum(planworkload) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectId+") as planworkload,")
		   .append("(select sum(actualWorkload) from pj_phase where delflag=0 and phaseorstep=0 and projectid="+projectId+") as actualWorkload,")
		   .append("(select sum(planworkload*completepercent) from pj_phase  where delflag=0 and phaseorstep=0 and projectid="+projectId+") as allworkload,")
		   .append("(select sum(planworkload) from pj_phase  where delflag=0 and phaseorstep=0 and projectid="+projectId+") as allplanworkload,")
		   .append("(select sum(planworkload) FROM pj_phase_his his where his.delflag=0 and his.phaseorstep=0 and his.projectID=pj_baseinfo.projectID")
		   .append(" and projectVer=(select min(projectVer) from pj_phase_his his_1 where his_1.projectID=pj_baseinfo.projectID)) as firstPlanWorkload,")
		   .append("(select sum(planworkload) FROM pj_phase_his his where his.delflag=0 and his.phaseorstep=0 and his.projectID=pj_baseinfo.projectID")
		   .append(" and projectVer=(select MAX(projectVer) from pj_phase_his his_1 where his_1.projectID=pj_baseinfo.projectID)) as basePlanWorkload,")
		   .append("(select sum(planworkload) FROM pj_phase_his his where his.delflag=0 and his.phaseorstep=0 and his.projectID=pj_baseinfo.projectID")
		   .append(" and projectVer=(select max(projectVer) from pj_phase_his his_1 where his_1.projectID=pj_baseinfo.projectID")
		   .append(" and his_1.projectVer<(select max(projectVer) from pj_phase_his his_2 where his_2.projectID=pj_baseinfo.projectID))) as previosPlanWorkload")
		   .append(" from pj_baseinfo where delflag=0 and projectid=").append(projectId);
		// Any failure is only logged, and the caller gets back whatever has been filled in so far.
		// With no matching pj_baseinfo row, that is an empty PhaseVO.
		try{
			Vector vec = dbm.executeQueryVector3(sql.toString());
			Iterator it = vec.iterator();
			// Only the first row is read; projectid is expected to match a single non-deleted
			// pj_baseinfo row.
			if(it.hasNext()){
				Hashtable hashtable = (Hashtable)it.next();
				vo.phasename = hashtable.get("templatename".toUpperCase()).toString();
				double workload = CommonUtilFunction.parseDouble(hashtable.get("allworkload".toUpperCase()).toString());
				double plan = CommonUtilFunction.parseDouble(hashtable.get("allplanworkload".toUpperCase()).toString());
				double rate = 0;
				// A zero planned total gives a 0 rate instead of a division by zero.
				if(plan != 0){
					rate = workload / plan * 100;
				}
				// The rate is rounded to two decimals. For example, allworkload 35 over
				// allplanworkload 40 gives 87.5, and 87.456 becomes 87.46. A zero rate formats as
				// ".00", which parses to 0.0.
				vo.completepercent = Double.parseDouble(new DecimalFormat(".00").format(rate));
				vo.remark = hashtable.get("remark".toUpperCase()).toString();
				vo.planstartdate = hashtable.get("planstartdate".toUpperCase()).toString();
				vo.planenddate = hashtable.get("planenddate".toUpperCase()).toString();
				// Work days are counted per project for each start and end pair, one extra query
				// per range.
				vo.planWorkDay = getWorkDays(dbm,vo.planstartdate,vo.planenddate,String.valueOf(projectId));
				vo.forecastdate = hashtable.get("forecastdate".toUpperCase()).toString();
				vo.forecastenddate = hashtable.get("forecastenddate".toUpperCase()).toString();
				vo.actualstartdate = hashtable.get("actualstartdate".toUpperCase()).toString();
				vo.acutalenddate = hashtable.get("acutalenddate".toUpperCase()).toString();
				vo.actualWorkDay = getWorkDays(dbm,vo.actualstartdate,vo.acutalenddate,String.valueOf(projectId));
				vo.firststartdate = hashtable.get("firststartdate".toUpperCase()).toString();
				vo.firstenddate = hashtable.get("firstenddate".toUpperCase()).toString();
				vo.firstWorkDay = getWorkDays(dbm,vo.firststartdate,vo.firstenddate,String.valueOf(projectId));
				vo.previousstartdate = hashtable.get("previousstartdate".toUpperCase()).toString();
				vo.previousenddate = hashtable.get("previousenddate".toUpperCase()).toString();
				vo.previousWorkDay = getWorkDays(dbm,vo.previousstartdate,vo.previousenddate,String.valueOf(projectId));
				vo.basestartdate = hashtable.get("basestartdate".toUpperCase()).toString();
				vo.baseenddate = hashtable.get("baseenddate".toUpperCase()).toString();
				vo.baseWorkDay = getWorkDays(dbm,vo.basestartdate,vo.baseenddate,String.valueOf(projectId));
				vo.planworkload = CommonUtilFunction.parseDouble(hashtable.get("planworkload".toUpperCase()).toString());
				vo.baseWorkload = CommonUtilFunction.parseDouble(hashtable.get("basePlanWorkload".toUpperCase()).toString());
				vo.previousWorkload = CommonUtilFunction.parseDouble(hashtable.get("previosPlanWorkload".toUpperCase()).toString());
				vo.firstWorkload = CommonUtilFunction.parseDouble(hashtable.get("firstPlanWorkload".toUpperCase()).toString());
				vo.actualWorkload = CommonUtilFunction.parseDouble(hashtable.get("actualWorkload".toUpperCase()).toString());
			}
		}catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		return vo;
	}
	
	/**
	 * With sonfather "1" the given phase is the successor and the list shows its predecessors,
	 * otherwise it is the predecessor and the list shows its successors. sonfather must not be
	 * null.
	 */
	public List phaserelation(DBManager dbManager, String projectid, String phaseid, String sonfather, String sortKey, String sortType, int offset, int pagesize)
			throws Exception {
		List result = new ArrayList();
		StringBuffer sql =new StringBuffer();
		try {
			projectid = toId(projectid);
			phaseid = toId(phaseid);
			if (sonfather.equals("1")) {
				sql.append("select taskrelationid,pretaskid,preprojectid,posttaskid,postprojectid,relatetype");
				sql.append(",(select projectname from pj_baseinfo where projectID=tk.preprojectid) as projectname ");
				sql.append("from tk_taskrelation tk where postprojectid=" + projectid + " and posttaskid=" + phaseid);
				// A relation is listed only when both projects and both ends still have delflag
				// 0.
				sql.append(" and EXISTS (SELECT 1 FROM pj_baseinfo pj WHERE pj.projectid=tk.preprojectid AND pj.delflag=0)");
				sql.append(" and EXISTS (SELECT 1 FROM pj_baseinfo pj WHERE pj.projectid=tk.postprojectid AND pj.delflag=0)");
				sql.append(" and EXISTS (SELECT 1 FROM pj_phase pj WHERE pj.phaseid=tk.posttaskid AND pj.delflag=0)");
				// A predecessor of relatetype 0, 2 or 4 is a milestone task, looked up below in tk_baseinfo.
				sql.append(" and (tk.relatetype in (0,2,4) and EXISTS (SELECT 1 FROM tk_baseinfo tb WHERE tb.taskid=tk.pretaskid AND tb.projectid=tk.preprojectid AND tb.delflag=0)");
				sql.append(" or tk.relatetype not in (0,2,4) and EXISTS (SELECT 1 FROM pj_phase pj WHERE pj.phaseid=tk.pretaskid AND pj.delflag=0))");
			} else {
				sql.append("select taskrelationid, pretaskid,preprojectid,posttaskid,postprojectid,relatetype,");
				sql.append("(select projectname from pj_baseinfo where projectID=tk.postprojectid) as projectname ");
				sql.append("from tk_taskrelation tk where preprojectid=" + projectid + " and pretaskid=" + phaseid);
				sql.append(" and EXISTS (SELECT 1 FROM pj_baseinfo pj WHERE pj.projectid=tk.preprojectid AND pj.delflag=0)");
				sql.append(" and EXISTS (SELECT 1 FROM pj_baseinfo pj WHERE pj.projectid=tk.postprojectid AND pj.delflag=0)");
				sql.append(" and EXISTS (SELECT 1 FROM pj_phase pj WHERE pj.phaseid=tk.posttaskid AND pj.delflag=0)");
				sql.append(" and EXISTS (SELECT 1 FROM pj_phase pj WHERE pj.phaseid=tk.pretaskid AND pj.delflag=0)");
			}
			// Rows are counted before the ORDER BY is appended, so the count wraps the unordered
			// query. The unaliased derived table and NVL both follow Oracle syntax.
			int rowTotal = dbManager.executeQueryInt("select count(*) from (" + sql.toString() + ")");
			setPageTotal(rowTotal, pagesize);
			sql.append(orderBy(sortKey, sortType, "taskrelationid"));
			Vector taskRelations = dbManager.executeQueryVector4(sql.toString(),offset,pagesize);

			Iterator iter = taskRelations.iterator();
			while (iter.hasNext()) {
				PhaseRelationVO pr = new PhaseRelationVO();
				Hashtable task = (Hashtable) iter.next();
				
				// Row values are looked up by upper-case column name. A null column fails at
				// toString or parseInt and aborts the whole call.
				pr.setPhaseid(Integer.parseInt(task.get("posttaskid".toUpperCase()).toString()));
				pr.setPrephaseid(Integer.parseInt(task.get("pretaskid".toUpperCase()).toString()));
				pr.setPreprojectid(Integer.parseInt(task.get("preprojectid".toUpperCase()).toString()));
				pr.setProjectid(Integer.parseInt(task.get("postprojectid".toUpperCase()).toString()));
				pr.setProjectName(task.get("projectname".toUpperCase()).toString());
				pr.setTaskrelationid(Integer.parseInt(task.get("taskrelationid".toUpperCase()).toString()));
				pr.setRelatetype(Integer.parseInt(task.get("relatetype".toUpperCase()).toString()));
			
				result.add(pr);
			}
			// Fill in name, dates and status of the predecessor
			if (sonfather.equals("1")) {
				for (int i = 0; i < result.size(); i++) {
					PhaseRelationVO phaserelation = (PhaseRelationVO) result.get(i);
					sql = new StringBuffer();
					// For relatetype 0, 2 or 4 the predecessor id is read as a milestone row of
					// tk_baseinfo with indicator type 1. For any other relatetype it is read from
					// pj_phase with indicator type 0.
					if(phaserelation.getRelatetype()==0 ||phaserelation.getRelatetype()==4 || phaserelation.getRelatetype()==2){
						// NVL turns a missing schedule indicator row into 0, so the parseInt
						// further down always receives a number.
						sql.append("select taskname,planstartdate,actualstartdate,completepercent,")
						   .append("NVL((select scheduleIndicator from ")
						   .append("pj_schedule_indicator where id=" + phaserelation.getPrephaseid() +" and type=1),0) as scheduleIndicator ")
						   .append("from tk_baseinfo where delflag=0 ").append("and milestoneortask=1 and projectid=" + phaserelation.getPreprojectid() + " and taskid="
										+ phaserelation.getPrephaseid());
						Iterator iter2 = dbManager.executeQueryVector3(sql.toString()).iterator();
						// When no row matches, the relation keeps only its ids and project name,
						// and its name, dates and flags stay unset.
						if(iter2.hasNext()){
							boolean flag=false;
							Hashtable task = (Hashtable) iter2.next();
							phaserelation.setPhasename(task.get("taskname".toUpperCase()).toString());
							String date=task.get("planstartdate".toUpperCase()).toString();					
							phaserelation.setPlandate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(date)));
							String adate=task.get("actualstartdate".toUpperCase()).toString();
							phaserelation.setActualdate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(adate)));
							double percent=Double.parseDouble(task.get("completepercent".toUpperCase()).toString());
							// completepercent is a fraction, so 1.0 counts as complete and 0.95
							// does not.
							if(percent>=1){
								flag=true;
							}
							phaserelation.setCompleteflag(flag?1:0);
							phaserelation.setFlag(Integer.parseInt(task.get("scheduleIndicator".toUpperCase()).toString()));						
						} 						
					} else{
					sql.append("select phasename,completepercent,planstartdate,actualstartdate,")
					   .append("NVL((select scheduleIndicator from ")
					   .append("pj_schedule_indicator where id="+phaserelation.getPrephaseid()+" and type=0),0) as scheduleIndicator ")
					   .append("from pj_phase where delflag=0 and ")
							   .append(" projectid=" + phaserelation.getPreprojectid() + " and phaseid=" + phaserelation.getPrephaseid());
					Iterator iter2 = dbManager.executeQueryVector3(sql.toString()).iterator();
					if (iter2.hasNext()) {
						Hashtable task = (Hashtable) iter2.next();
						phaserelation.setPhasename(task.get("phasename".toUpperCase()).toString());
						String date=task.get("planstartdate".toUpperCase()).toString();					
						phaserelation.setPlandate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(date)));
						String adate=task.get("actualstartdate".toUpperCase()).toString();
						phaserelation.setActualdate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(adate)));

						String cdate=task.get("actualstartdate".toUpperCase()).toString();
						boolean flag=cdate==null||cdate.equals("")?false:true;
						phaserelation.setCompleteflag(flag?1:0);
						phaserelation.setFlag(Integer.parseInt(task.get("scheduleIndicator".toUpperCase()).toString()));
					}
				}
				}
			} else {
				// Fill in name, dates and status of the successor
				for (int i = 0; i < result.size(); i++) {
					PhaseRelationVO phaserelation = (PhaseRelationVO) result.get(i);
					sql = new StringBuffer();
					sql.append("select phasename,completepercent,planstartdate,actualstartdate,")
					   .append("NVL((select scheduleIndicator from ")
					   .append("pj_schedule_indicator where id="+phaserelation.getPhaseid()+" and type=0),0) as scheduleIndicator ")
					   .append("from pj_phase where delflag=0 and  projectid=" + phaserelation.getProjectid() + " and phaseid=" + phaserelation.getPhaseid());
					Iterator iter2 = dbManager.executeQueryVector3(sql.toString()).iterator();
					if (iter2.hasNext()) {
						Hashtable task = (Hashtable) iter2.next();
						phaserelation.setPhasename(task.get("phasename".toUpperCase()).toString());
						String date=task.get("planstartdate".toUpperCase()).toString();					
						phaserelation.setPlandate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(date)));
						String adate=task.get("actualstartdate".toUpperCase()).toString();
						phaserelation.setActualdate(dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(adate)));

						double percent=Double.parseDouble(task.get("completepercent".toUpperCase()).toString());
						boolean flag=false;
						if(percent>=1){
							flag=true;
						}
						phaserelation.setCompleteflag(flag?1:0);
						phaserelation.setFlag(Integer.parseInt(task.get("scheduleIndicator".toUpperCase()).toString()));
					}
				}
			}
			return result;
		} catch (SQLException sqle) {
			// The statement logged here is the last one assigned to sql, which may be a per-row
			// detail query. Callers receive a plain Exception carrying only the message, not the
			// original exception or its type.
			log.error("phaserelation() [message]:" + sqle.getMessage() + " [String]:" + sqle.toString() + " [sql]:" + sql);
			throw new Exception(sqle.getMessage());
		} catch (Exception e) {
			log.error("phaserelation() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Returns an empty PhaseRelationVO when no row matches. A predecessor of relatetype 0, 2 or 4
	 * is a milestone task (tk_baseinfo), any other a phase, as the relation list reads them; the
	 * dates stay in the database's string form.
	 */
	public PhaseRelationVO relationinfo(DBManager dbManager, String relationid) throws Exception {
		PhaseRelationVO phaserelation=new PhaseRelationVO();
		StringBuffer sql =new StringBuffer();
		try {
			relationid = toId(relationid);
			sql.append("select tk.taskrelationid, tk.pretaskid,tk.preprojectid,tk.posttaskid,tk.postprojectid,pj.phasename,pj.completepercent,")
			   .append("pj.planstartdate,pj.actualstartdate,(select projectname from pj_baseinfo where projectID=tk.preprojectid) as projectname,")
			   .append("NVL((select scheduleIndicator from ")
			   .append("pj_schedule_indicator where id=tk.pretaskid and type=0),0) as scheduleIndicator ")
			   .append("from tk_taskrelation tk,(select phaseid,projectid,phasename,completepercent,planstartdate,actualstartdate,0 ms from pj_phase")
			   .append(" union all select taskid,projectid,taskname,completepercent,planstartdate,actualstartdate,1 from tk_baseinfo where delflag=0 and milestoneortask=1) pj ")
			   .append("where taskrelationid=" + relationid + " and pj.phaseID=tk.pretaskid and pj.projectID=tk.preprojectid and pj.ms=(case when tk.relatetype in (0,2,4) then 1 else 0 end)");
			Iterator iter2 = dbManager.executeQueryVector3(sql.toString()).iterator();
			if (iter2.hasNext()) {
				Hashtable task = (Hashtable) iter2.next();
				// 完成标志
				String cdate=task.get("actualstartdate".toUpperCase()).toString();
				phaserelation.setActualdate(cdate);
				double percent=Double.parseDouble(task.get("completepercent".toUpperCase()).toString());
				boolean flag=false;
				if(percent>=1){
					flag=true;
				}
				int projectid=Integer.parseInt(task.get("postprojectid".toUpperCase()).toString());
				int preprojectid=Integer.parseInt(task.get("preprojectid".toUpperCase()).toString());
				phaserelation.setCompleteflag(flag?1:0);
				phaserelation.setPhaseid(Integer.parseInt(task.get("posttaskid".toUpperCase()).toString()));
				phaserelation.setPhasename(task.get("phasename".toUpperCase()).toString());
				phaserelation.setPlandate(task.get("planstartdate".toUpperCase()).toString());
				phaserelation.setPrephaseid(Integer.parseInt(task.get("pretaskid".toUpperCase()).toString()));
				phaserelation.setPreprojectid(preprojectid);
				phaserelation.setProjectid(projectid);
				phaserelation.setProjectName(task.get("projectname".toUpperCase()).toString());
				phaserelation.setTaskrelationid(Integer.parseInt(task.get("taskrelationid".toUpperCase()).toString()));
				// Myselfproject is 1 only when the two projects differ and the predecessor project
				// has no pj_baseinfo child with type 3.
				int flag2=0;
				if(projectid!=preprojectid){
					int num=dbManager.executeQueryInt("select count(projectid) from pj_baseinfo where type=3 and parentprojectid="+preprojectid);
					if(num==0){
						flag2=1;
					} 
				}
				phaserelation.setMyselfproject(flag2);
			}
			return phaserelation;
		}  catch (SQLException sqle) {
			log.error("phaserelation() [message]:" + sqle.getMessage() + " [String]:" + sqle.toString() + " [sql]:" + sql);
			throw new Exception(sqle.getMessage());
		} catch (Exception e) {
			log.error("phaserelation() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Pages through candidate projects, then keeps only the ones in the user's project list. The
	 * result follows the order of that list, not sortKey, and can hold fewer than pagesize
	 * entries.
	 */
	public List relationproject(DBManager dbManager, String projectid, String phaseid, String sonfather, int userid, String sortKey, String sortType, int offset, int pagesize)
			throws Exception {
		List result = new ArrayList();
		StringBuffer sql =new StringBuffer();
		try {
			projectid = toId(projectid);
			ProjectDAO dao=new ProjectDAO();
			List con=dao.getProjectList(dbManager,userid,"allproject","0");
			List con1=new ArrayList();
			if (sonfather.equals("1")) {
				// With sonfather "1" or "4" every project whose sequencekey starts with the given
				// project's key matches, including the given project itself.
				String after=dbManager.executeQueryString("select sequencekey from pj_baseinfo where projectid="+projectid);
				sql.append("select projectid,projectname,projectcode,planstartdate,planenddate from pj_baseinfo  ").append("where sequencekey like '"+quote(after)+"%'");
			} else if (sonfather.equals("2")) {
				// With sonfather "2" the candidates are all type 0 or 1 projects other than the
				// given one. Any sonfather value not handled above selects type 3 or 1 projects
				// other than the given one.
				sql.append("select projectid,projectname,projectcode,planstartdate,planenddate from pj_baseinfo ").append("where  projectid!="+projectid+" and (type=0 or type=1)");
			} else if (sonfather.equals("4")) {
				String after=dbManager.executeQueryString("select sequencekey from pj_baseinfo where projectid="+projectid);
				sql.append("select projectid,projectname,projectcode,planstartdate,planenddate from pj_baseinfo  ").append("where (type=3 or type=1) and sequencekey like '"+quote(after)+"%'");
			} else {
				sql.append("select projectid,projectname,projectcode,planstartdate,planenddate from pj_baseinfo ").append("where  (type=3 or type=1) and projectid !="+projectid);
			}
			int rowTotal = dbManager.executeQueryInt("select count(*) from (" + sql.toString() + ")");
			setPageTotal(rowTotal, pagesize);
			sql.append(orderBy(sortKey, sortType, "projectid"));
			Vector projects = dbManager.executeQueryVector4(sql.toString(),offset,pagesize);

			Iterator iter = projects.iterator();
			while (iter.hasNext()) {
				PhaseRelationVO pr = new PhaseRelationVO();
				Hashtable proj = (Hashtable) iter.next();
				// Ids are compared as strings, so the database value must print exactly as
				// projectid+"" does.
				con1.add(proj.get("projectid".toUpperCase()).toString());
			}
			// Keep only visible projects that are on the current page
			for(int i=0;i<con.size();i++){
				ProjectVO project=(ProjectVO)con.get(i);
				// Projects with isRead 1 are always left out, even when they are on the page.
				if(project.isRead==1){
					
				}else if(con1.contains(project.projectid+"")){
					result.add(project);
				}				
			}
			return result;
		}  catch (SQLException sqle) {
			log.error("phaserelation() [message]:" + sqle.getMessage() + " [String]:" + sqle.toString() + " [sql]:" + sql);
			throw new Exception(sqle.getMessage());
		} catch (Exception e) {
			log.error("phaserelation() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}
	
	public List relationMilestone(DBManager dbManager, String projectid, String phaseid, String sonfather, int userid, String projectid2, String sortKey, String sortType, int offset, int pagesize)
			throws Exception {
		List result = new ArrayList();
		StringBuffer sql =new StringBuffer();
		try {
			projectid2 = toId(projectid2);
			// With sonfather "2", "0" or "4" milestones come from tk_baseinfo, and taskid and
			// taskname are aliased so that the same row mapping and the default sort on phaseid
			// work for both sources.
			if (sonfather.equals("2") || sonfather.equals("0")  || sonfather.equals("4")) {
				sql.append("select taskid as phaseid,planstartdate,taskname as phasename from tk_baseinfo where delflag=0 and projectid="+projectid2+" and milestoneortask=1");
			} else {
				sql.append("select phaseid,phasename,planstartdate from pj_phase where delflag=0 and phaseorstep=3 and projectid=" + projectid2);
			}
			int rowTotal = dbManager.executeQueryInt("select count(*) from (" + sql.toString() + ")");
			setPageTotal(rowTotal, pagesize);
			sql.append(orderBy(sortKey, sortType, "phaseid"));
			Vector projects = dbManager.executeQueryVector4(sql.toString(),offset,pagesize);

			Iterator iter = projects.iterator();
			while (iter.hasNext()) {
				PhaseVO pr2 = new PhaseVO();
				Hashtable proj = (Hashtable) iter.next();

				pr2.phaseid = Long.parseLong(proj.get("phaseid".toUpperCase()).toString());
				pr2.phasename=proj.get("phasename".toUpperCase()).toString();
				
				String date=proj.get("planstartdate".toUpperCase()).toString();					
				String date2=dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(date));
				pr2.planstartdate=date2;
				
				result.add(pr2);
			}
			return result;
		}  catch (SQLException sqle) {
			log.error("relationMilestone() [message]:" + sqle.getMessage() + " [String]:" + sqle.toString() + " [sql]:" + sql);
			throw new Exception(sqle.getMessage());
		} catch (Exception e) {
			log.error("relationMilestone() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Doubling single quotes keeps the value inside its SQL string literal, so O'Neil becomes
	 * O''Neil. A null value becomes the text "null".
	 */
	private String quote(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Sort input is appended to the SQL, so the key must look like a plain or dotted column name,
	 * otherwise defaultKey is used. The direction is kept only when it is asc or desc in any case,
	 * otherwise the database default applies.
	 */
	private String orderBy(String sortKey, String sortType, String defaultKey) {
		if (sortKey == null || !sortKey.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
			return " order by " + defaultKey;
		}
		String type = sortType == null ? "" : sortType.trim();
		if ("asc".equalsIgnoreCase(type) || "desc".equalsIgnoreCase(type)) {
			return " order by " + sortKey + " " + type;
		}
		return " order by " + sortKey;
	}


  public void insertrelationinfo(DBManager dbm, PhaseRelationVO vo) throws Exception {
    StringBuffer sql = new StringBuffer();
    try {
      long relationid = (new UIDGenerator()).getNewID(dbm, "taskrelationid");
      Date date = Calendar.getInstance().getTime();
      sql
          .append("insert into tk_taskrelation(taskrelationid,projectid,pretaskid,preprojectid,posttaskid,postprojectid,bufferdays,basestartdate,relatetype)values(").append(
              relationid).append(",").append(vo.getProjectid()).
          append(",").append(vo.getPrephaseid()).
          append(",").append(vo.getPreprojectid()).
          append(",").append(vo.getPhaseid()).
          append(",").append(vo.getProjectid()).
          append(",").append("0,").append(getDateSql(DateUtil.convertDateToString(date)) + "," + vo.getRelatetype() + ")");

      dbm.insert(sql.toString());
    } catch (SQLException e) {
      log.error("phaserelation() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:" + sql);
      throw new Exception(e.getMessage());
    } catch (Exception e) {
      log.error("phaserelation() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:" + sql);
      throw new Exception(e.getMessage());
    }

  }

  public Map project(DBManager dbm, String id) throws Exception {
    StringBuffer sql = null;
    try {
      sql = new StringBuffer();
      sql.append("select projectname,type from pj_baseinfo where delflag=0 and projectID=").append(Long.parseLong(id.trim()));
      return dbm.executeQueryHashtable(sql.toString());
    } catch (SQLException e) {
      log.error("project() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    } catch (Exception e) {
      log.error("project() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    }
  }

  public void deleterelation(DBManager dbm, List list) throws Exception {
    StringBuffer sql = null;
    List l = new ArrayList();
    try {
      for (int i = 0; i < list.size(); i++) {
        sql = new StringBuffer();
        sql.append("delete  tk_taskrelation where taskrelationid=").append(list.get(i));
        l.add(sql.toString());
      }
      dbm.executeBatch(l);
    } catch (SQLException e) {
      log.error("projecttype() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    } catch (Exception e) {
      log.error("projecttype() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    }
  }

  /**
   * 发送消息
   */
  public void relationMsg(DBManager dbm, PhaseVO vo) throws Exception {
    ArrayList list = new ArrayList();
    try {
      StringBuffer buf = new StringBuffer();
      String projectName = dbm.executeQueryString("select projectname from pj_baseinfo where projectid='" +
          vo.projectid + "'");
      buf.append("select pretaskid,preprojectid,posttaskid,postprojectid,relatetype from tk_taskrelation where (relatetype=1 or relatetype=3)");
      buf.append(" and pretaskid=" + vo.phaseid + " and preprojectid=" +
                 vo.projectid);

      Vector relationVec = dbm.executeQueryVector3(buf.toString());
      String hreturndate = "";
      long posttaskid = 0;
      long postprojectid = 0;

      for (Iterator it = relationVec.iterator(); it.hasNext(); ) {
        hreturndate = "";
        Hashtable returndate = (Hashtable) it.next();
        posttaskid = Long.parseLong(returndate.get("posttaskid".toUpperCase()).toString());
        postprojectid = Long.parseLong(returndate.get("postprojectid".toUpperCase()).toString());
        long pretaskid=Long.parseLong(returndate.get("pretaskid".toUpperCase()).toString());
        long preprojectid=Long.parseLong(returndate.get("preprojectid".toUpperCase()).toString());
        int relatetype = Integer.parseInt(returndate.get("relatetype".toUpperCase()).toString());
        String planStartDate="";
        String actualstartdate="";
        Iterator phaseIt = dbm.executeQueryVector3("select planstartdate,actualstartdate from pj_phase where phaseid="+vo.phaseid).iterator();
        if(phaseIt.hasNext()){
          Hashtable h = (Hashtable) phaseIt.next();
          planStartDate=h.get("planstartdate".toUpperCase()).toString();
          actualstartdate=h.get("actualstartdate".toUpperCase()).toString();
          }
          //判断当前里程碑前置中是否有 实际日期
          if(vo.actualstartdate!=null&&!vo.actualstartdate.equals("")){
            //里程碑前置中的关系为<=时，如果该里程碑的子里程碑的实际开始日期不等于其父里程碑实际日期，则发送更正该里程碑子里程碑的实际开始日期到其父里程碑的实际开始日期
            if(relatetype==1){
                   if(actualstartdate==null||actualstartdate.equals("")){
                    relationMsgSql(dbm, vo.projectid, vo.phaseid,
                                  projectName, vo.phasename,
                                  vo.actualstartdate,
                                  0, vo.modifyperson, list);
                    relationMsgSql(dbm, postprojectid, 0, projectName,
                                   vo.phasename,
                                   vo.actualstartdate, 0, vo.modifyperson,
                                   list);
                  }else{
                    //如果父里程碑的实际开始日期不等于当前父里程碑的实际日期，即该里程碑的实际日期已更改，则发送
                  if(DateUtil.convertStringToDate(vo.actualstartdate+" 00:00:00").getTime()!=DateUtil.convertStringToDate(actualstartdate).getTime()){
                    relationMsgSql(dbm, vo.projectid, vo.phaseid,
                                    projectName, vo.phasename,
                                    vo.actualstartdate,
                                    0, vo.modifyperson, list);
                    relationMsgSql(dbm, postprojectid, 0, projectName,
                                     vo.phasename,
                                     vo.actualstartdate, 0, vo.modifyperson,
                                     list);
                   }
                  }
               //继而判断当前里程碑实际日期是否大于计划日期
              hreturndate=dbm.executeQueryString("select planstartdate from tk_baseinfo where delflag=0 and projectid="+postprojectid+" and taskid="+posttaskid);
              if(hreturndate!=null&&!hreturndate.equals("")){
                Date date=new Date();
                Date date1=new Date();
                date=DateUtil.convertStringToDate(vo.actualstartdate+" 00:00:00");
                date1=DateUtil.convertStringToDate(hreturndate);
                if(date.getTime()>date1.getTime()){
                  relationMsgSql(dbm, vo.projectid, vo.phaseid,
                                  projectName, vo.phasename,
                                  vo.planstartdate,
                                  1, vo.modifyperson, list);
                  relationMsgSql(dbm, postprojectid, 0, projectName,
                                   vo.phasename,
                                   vo.planstartdate, 1, vo.modifyperson,
                                   list);

                }
             }
            }else{
              //判断该子里程碑的实际日期是否等于父里程碑的实际日期，如果该子里程碑的实际日期不等于父里程碑的实际日期 则发消息
            if(actualstartdate!=null&&!actualstartdate.equals("")){
              Date date=new Date();
              Date date1=new Date();
              date=DateUtil.convertStringToDate(vo.actualstartdate+" 00:00:00");
              date1=DateUtil.convertStringToDate(actualstartdate);
              if(date.getTime()!=date1.getTime()){
                if(relatetype==2){
                  relationMsgSql(dbm, vo.projectid, vo.phaseid,
                                  projectName, vo.phasename,
                                  vo.actualstartdate,
                                  0, vo.modifyperson, list);
                  relationMsgSql(dbm, postprojectid, 0, projectName,
                                   vo.phasename,
                                   vo.actualstartdate, 0, vo.modifyperson,
                                   list);
                }else{
                  relationMsgSql(dbm, vo.projectid, vo.phaseid,
                                  projectName, vo.phasename,
                                  vo.actualstartdate,
                                  0, vo.modifyperson, list);
                  relationMsgSql(dbm, postprojectid, posttaskid, projectName,
                                   vo.phasename,
                                   vo.actualstartdate, 0, vo.modifyperson,
                                   list);

                }
              }
          }else{
            relationMsgSql(dbm, vo.projectid, vo.phaseid,
                            projectName, vo.phasename,
                            vo.actualstartdate,
                            0, vo.modifyperson, list);
            relationMsgSql(dbm, postprojectid, posttaskid, projectName,
                             vo.phasename,
                             vo.actualstartdate, 0, vo.modifyperson,
                             list);
          }
             hreturndate = "";
          //查询后置对象的计划开始日期
          if(relatetype==2){
             hreturndate = dbm.executeQueryString(
                "select planstartdate from tk_baseinfo where delflag=0 and projectid=" +
                postprojectid + " and taskid=" + posttaskid);
          }else if(relatetype==3){
           hreturndate = dbm.executeQueryString(
              "select planstartdate from pj_phase where delflag=0 and projectid=" +
            postprojectid + " and phaseid=" + posttaskid);
          }
         if(hreturndate!=null&&!hreturndate.equals("")){
           Date d = new Date();
           Date d1 = new Date();
           d = DateUtil.convertStringToDate(vo.actualstartdate+" 00:00:00");
           d1 = DateUtil.convertStringToDate(hreturndate);
           if(d.getTime()>d1.getTime()){
            if(relatetype==2){
              relationMsgSql(dbm, vo.projectid, vo.phaseid,
                  projectName, vo.phasename,
                              vo.planstartdate, 1, vo.modifyperson,
                              list);
              relationMsgSql(dbm, postprojectid, 0, projectName,
                             vo.phasename, vo.planstartdate, 1, vo.modifyperson,
                             list);

            }else{
              relationMsgSql(dbm, vo.projectid, vo.phaseid,
                                      projectName, vo.phasename,
                                      vo.planstartdate, 1, vo.modifyperson,
                                      list);
                      relationMsgSql(dbm, postprojectid, posttaskid, projectName,
                                     vo.phasename, vo.planstartdate, 1, vo.modifyperson,
                                     list);

            }
         }
       }
            }

          } else if(vo.planstartdate != null && !vo.planstartdate.equals("")){
            if(relatetype==1){
              //判断计划开始时间是否大于父里程碑的计划开始日期
               hreturndate=dbm.executeQueryString("select planstartdate from tk_baseinfo where delflag=0 and projectid="+postprojectid+" and taskid="+posttaskid);
              if(hreturndate!=null&&!hreturndate.equals("")){
                Date date=new Date();
                Date date1=new Date();
                date=DateUtil.convertStringToDate(vo.planstartdate+" 00:00:00");
                date1=DateUtil.convertStringToDate(hreturndate);
                if(date.getTime()>date1.getTime()){
                  relationMsgSql(dbm, vo.projectid, vo.phaseid,
                                  projectName, vo.phasename,
                                  vo.planstartdate,
                                  1, vo.modifyperson, list);
                  relationMsgSql(dbm, postprojectid, 0, projectName,
                                   vo.phasename,
                                   vo.planstartdate, 1, vo.modifyperson,
                                   list);

                }
              }
            }else{
            //查询后置对象的计划开始日期
               if(relatetype==2){
                  hreturndate = dbm.executeQueryString(
                     "select planstartdate from tk_baseinfo where delflag=0 and projectid=" +
                     postprojectid + " and taskid=" + posttaskid);
               }else if(relatetype==3){
                hreturndate = dbm.executeQueryString(
                   "select planstartdate from pj_phase where delflag=0 and projectid=" +
                 postprojectid + " and phaseid=" + posttaskid);
               }
              if(hreturndate!=null&&!hreturndate.equals("")){
                Date d = new Date();
                Date d1 = new Date();
                d = DateUtil.convertStringToDate(vo.planstartdate+" 00:00:00");
                d1 = DateUtil.convertStringToDate(hreturndate);
                if(d.getTime()>d1.getTime()){
                 if(relatetype==2){
                   relationMsgSql(dbm, vo.projectid, vo.phaseid,
                       projectName, vo.phasename,
                                   vo.planstartdate, 1, vo.modifyperson,
                                   list);
                   relationMsgSql(dbm, postprojectid, 0, projectName,
                                  vo.phasename, vo.planstartdate, 1, vo.modifyperson,
                                  list);

                 }else{
                   relationMsgSql(dbm, vo.projectid, vo.phaseid,
                                           projectName, vo.phasename,
                                           vo.planstartdate, 1, vo.modifyperson,
                                           list);
                           relationMsgSql(dbm, postprojectid, posttaskid, projectName,
                                          vo.phasename, vo.planstartdate, 1, vo.modifyperson,
                                          list);

                 }
              }
            }
          }
         }
      }
      dbm.executeBatch(list);
    } catch (SQLException e) {
      log.error("projecttype() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    } catch (Exception e) {
      log.error("projecttype() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    }
  }

  public List relationMsgSql(DBManager dbm, long projectid, long taskid,
                             String projectName, String taskname,
                             String returndate, int type, int replayuserid,
                             List list) throws Exception {
    List l = new ArrayList();
    try {
      Hashtable h = new Hashtable();
      h.put("归属业务对象", projectName);
      h.put("里程碑", taskname);

      if (type == 1) {
        h.put("里程碑计划日期", returndate);
        l = new SystemMsgManager().addSystemMsg(dbm, replayuserid,
                                                "里程碑", 35, taskid, projectid, 0, 0, "0", h);
      }else{
        h.put("里程碑实际日期", returndate);
        l = new SystemMsgManager().addSystemMsg(dbm, replayuserid,
            "里程碑", 34, taskid, projectid, 0, 0, "0", h);
      }
      for (int i = 0; i < l.size(); i++) {
        list.add(l.get(i));
      }
    } catch (SQLException e) {
      log.error("projecttype() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    } catch (Exception e) {
      log.error("projecttype() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    }
    return l;
  }

  public List deleterelationMsgSql(DBManager dbm, long projectid, long taskid,
                                   int projecttype, List list) throws
      Exception {
    List l = new ArrayList();
    try {
      StringBuffer buf = new StringBuffer();
      buf.append("select taskrelationid from tk_taskrelation where ((relatetype=2 or relatetype=3)");
      buf.append(" and posttaskid=" + taskid + " and postprojectid=" + projectid + ") or ");
      buf.append(" (relatetype=1 and pretaskid=" + taskid +" and preprojectid="+projectid+")");

      Vector relationVec = dbm.executeQueryVector3(buf.toString());
      for (Iterator it = relationVec.iterator(); it.hasNext(); ) {
         StringBuffer sql=new StringBuffer();
        Hashtable returndate = (Hashtable)it.next();
        sql.append("delete tk_taskrelation where taskrelationid="+returndate.get("taskrelationid".toUpperCase()).toString());
        list.add(sql.toString());
      }

    } catch (SQLException e) {
      log.error("projecttype() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    } catch (Exception e) {
      log.error("projecttype() [message]:" + e.getMessage() +
          " [String]:" + e.toString() + " [sql]:");
      throw new Exception(e.getMessage());
    }
    return l;
  }

  public int delPhase(DBManager dbm, String projectid) {
    List sql_list = new ArrayList();
    StringBuffer del_task = null;
    StringBuffer del_phase = null;
    StringBuffer del_baseinfo = null;
    String ids = "";
    String types = "21,22,23,24";
    try {
        long pid = Long.parseLong(projectid.trim());
        del_phase = new StringBuffer();
        if(GlobalVariable.isNewWorkFlow()){
          List gatherSQL = new WFProductor("-1",dbm).delFlow(types,-1,"select phaseid from pj_phase where projectid="+pid);
          sql_list.addAll(gatherSQL);
        } else {
          del_phase.append("update obj_wfstep set status=3 where status=1 and objecttype in ("+types+") and objectid in (select phaseid from pj_phase where projectid=").append(
              pid).append(")");
          sql_list.add(del_phase.toString());
        }
        //删除项目下的里程碑对象
        del_task = new StringBuffer();
        del_task.append("delete from  pj_phase  ").append(" where projectid=").append(pid);
        sql_list.add(del_task.toString());
        //删除当前里程碑id
        del_baseinfo = new StringBuffer();
        del_baseinfo.append("update  pj_baseinfo set phaseid=0 ").append(
           " where projectid=").append(pid);
        sql_list.add(del_baseinfo.toString());
        //删除记工单中相对应的对象
        ids = getPhaseIds(dbm, projectid);
        for (int year = 1; year < 6; year++) {
          //重置子工作包的父工作包id
            String sbql2 = "update  phaseworkitem_15" + year + " set phaseid=\'\'" + " where projectid=" + pid +
                           " ";
            sql_list.add(sbql2);
          if(!"".equals(ids)){
            String sbql3 = "update  phaseworkitem_15" + year + " set parentworkitemid=\'\'" + " where projectid=" +
                           pid + " and parentworkitemid in( " + ids + ")";
            sql_list.add(sbql3);
          }
        }
      dbm.executeBatch(sql_list);
    } catch (Exception e) {
      log.error("delPjPhase() [message]:" + e.getMessage() +
                " [String]:" + e.toString() + " [sql]:" + sql_list.toString());
    }
    return 1;
  }

  /**
   * 获取项目下的里程碑id，以逗号分隔
   */
  public String getPhaseIds(DBManager dbm, String projectid) {
    Vector v = new Vector();
    Hashtable h = new Hashtable();
    String rt_value = "";
    try {
      v = dbm.executeQueryVector3("select phaseid from pj_phase where delflag = 0 and phaseorstep=0 and projectid =" +
                                Long.parseLong(projectid.trim()));
      for (int i = 0; i < v.size(); i++) {
        h = (Hashtable) v.get(i);
        String id = h.get("PHASEID").toString();
        rt_value = rt_value + id + ",";
      }
    } catch (Exception e) {
      this.log.error("[message]:" + e.getMessage());
    }
    if (!"".equals(rt_value)) {
      int longth = rt_value.length();
      rt_value = rt_value.substring(0, longth - 1);
    }
    return rt_value;
  }
    
    /**
     * 获取项目树信息(包含关联项目问题)
     * @param manager
     * @param baseid 要查询的项目ID或项目群组
     * @return
     * @throws Exception
     */
    public String getmilestonelink(DBManager manager,String baseid,String calendar) throws Exception
    {
        Document document = DocumentHelper.createDocument();
        
        try 
        {
            StringBuffer sql = new StringBuffer();
            
            //记录获取的项目ID(包括关联和被关联)
           ArrayList list=new ArrayList();
           ArrayList tasklist=new ArrayList();
           list.add(baseid);
           
           // The root row supplies SEQUENCEKEY, which scopes every later query. baseid must be
           // numeric once trimmed, or parseLong throws.
           Hashtable root= manager.executeQueryHashtable("select * from pj_baseinfo pb where pb.projectid="+Long.parseLong(baseid.trim()));
           
           // Relations count only when both projects lie under the root's SEQUENCEKEY prefix and
           // are not deleted. The post side also excludes types 3 and 4. Rows from tk_taskrelation
           // and wbs_map are merged with union all.
           sql.append("select PREPROJECTID,POSTPROJECTID,pretaskid,posttaskid from tk_taskrelation where RELATETYPE=3 and PREPROJECTID in (select projectid from pj_baseinfo where delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%')");
           sql.append("and POSTPROJECTID in (select projectid from pj_baseinfo where type!=3 and type!=4 and delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%') ");
           sql.append(" union all ");
           sql.append("select PREPROJECTID,POSTPROJECTID,prewbsid pretaskid,postwbsid posttaskid from wbs_map where prewbstype=3 and PREPROJECTID in (select projectid from pj_baseinfo where delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%') and postwbstype=3 ");
           sql.append("and POSTPROJECTID in (select projectid from pj_baseinfo where type!=3 and type!=4 and delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%') ");
           
            for (Hashtable ht:(Vector<Hashtable>)manager.executeQueryVector3(sql.toString()))
            {
               
                String pre=ht.get("PREPROJECTID".toUpperCase()).toString();
                if(!list.contains(pre))
                {
                    list.add(pre);
                }
                String pos=ht.get("POSTPROJECTID".toUpperCase()).toString();
                if(!list.contains(pos))
                {
                    list.add(pos);
                }
                
                String pret=ht.get("pretaskid".toUpperCase()).toString();
                if(!tasklist.contains(pret))
                {
                    tasklist.add(pret);
                }
                String post=ht.get("posttaskid".toUpperCase()).toString();
                if(!tasklist.contains(post))
                {
                    tasklist.add(post);
                }
                
            }
            
            Element root_node = document.addElement("WBS").addAttribute("readonly", "3").addAttribute("interval", "0").addAttribute("style", "1");
            root_node.addElement("Type").addText("0");
            root_node.addElement("id").addText((String) root.get("PROJECTID"));
            root_node.addElement("Name").addText((String) root.get("PROJECTNAME"));
           
            
			// A type 0 row contributes its REQUIRESTARTDATE, and every other type contributes its
			// PLANSTARTDATE. The earliest of all of them is taken.
			StringBuffer planstart_sql = new StringBuffer();
			planstart_sql.append("select min(PLANSTARTDATE) from (")
					.append("select REQUIRESTARTDATE PLANSTARTDATE from pj_baseinfo where projectid in (select projectid from pj_baseinfo").append(" where type!=3 and type!=4 and delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%') and type=0")
					.append(" union all ").append("select PLANSTARTDATE from pj_baseinfo where projectid in (select projectid from pj_baseinfo").append(" where type!=3 and type!=4 and delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%') and type!=0 )");

			String minplanstart = manager.executeQueryString(planstart_sql.toString());
		
			minplanstart=dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(minplanstart));

			StringBuffer planend_sql = new StringBuffer();
			planend_sql.append("select max(PLANENDDATE) from (")
					.append("select REQUIREENDDATE PLANENDDATE from pj_baseinfo where projectid in (select projectid from pj_baseinfo").append(" where type!=3 and type!=4 and delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%') and type=0")
					.append(" union all ").append("select PLANENDDATE from pj_baseinfo where projectid in (select projectid from pj_baseinfo").append(" where type!=3 and type!=4 and delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%') and type!=0 )");

			String maxplanend = manager.executeQueryString(planend_sql.toString());
			
			maxplanend=dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(maxplanend));
			
			
			
				StringBuffer phasestart_sql = new StringBuffer();
				phasestart_sql.append("select min(PLANSTARTDATE) mindate from pj_phase where delflag=0 and PHASEORSTEP=3 and PLANSTARTDATE is not null and ")
				.append("projectid in (select projectid from pj_baseinfo").append(" where type!=3 and type!=4 and delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%')");
				
				String minphasestart = manager.executeQueryString(phasestart_sql.toString());
				

				// StartDate is the earlier of the project start and the earliest phase start. Both
				// are compared at midnight, so only the day counts. When no phase has a start, the
				// project start is used alone.
				if(minphasestart!=null && !minphasestart.equals(""))
				{
					
				
					minphasestart=dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(minphasestart));

					
					if(dateUtil.convertStringToDate(minplanstart+" 00:00:00").before(dateUtil.convertStringToDate(minphasestart+" 00:00:00")))
					{
						root_node.addElement("StartDate").addText(minplanstart);
					}else{
						root_node.addElement("StartDate").addText(minphasestart);
					}
				}else{
					root_node.addElement("StartDate").addText(minplanstart);
				}
				
				
				
				StringBuffer phaseend_sql = new StringBuffer();
				phaseend_sql.append("select max(PLANSTARTDATE) maxdate from pj_phase where delflag=0 and PHASEORSTEP=3 and PLANSTARTDATE is not null and ")
				.append("projectid in (select projectid from pj_baseinfo").append(" where type!=3 and type!=4 and delflag=0 and  SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%')");
				
				String maxphaseend = manager.executeQueryString(phaseend_sql.toString());
				
				
				// EndDate is the later of the project end and the date from phaseend_sql. When
				// that query returns nothing, the project end is used alone.
				if(maxphaseend!=null && !maxphaseend.equals(""))
				{
					maxphaseend=dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(maxphaseend));

					if(dateUtil.convertStringToDate(maxplanend+" 00:00:00").before(dateUtil.convertStringToDate(maxphaseend+" 00:00:00")))
					{
						root_node.addElement("EndDate").addText(maxphaseend);
					}else{
						root_node.addElement("EndDate").addText(maxplanend);
					}
				}else{
					root_node.addElement("EndDate").addText(maxplanend);
				}
			
            root_node.addElement("DayWork").addText("8");
            root_node.addAttribute("Mode", "0");
            
            int temp_uid=0;
            String temp_wbscode="1";
            
            HashMap wbscodemap=new HashMap();
            
            Element Tasks=root_node.addElement("Tasks");
            StringBuffer sql1 = new StringBuffer();

            
            sql1.append("select * from pj_baseinfo where delflag=0 and ");
            sql1.append(" projectid in (select projectid from pj_baseinfo where type!=3 and type!=4 and delflag=0 and SEQUENCEKEY like '"+root.get("SEQUENCEKEY".toUpperCase()).toString()+"%') order by SEQUENCEKEY");
            
            for (Hashtable base:(Vector<Hashtable>)manager.executeQueryVector3(sql1.toString()))
            {
                String projectid=base.get("projectid".toUpperCase()).toString();
                String type=(String)base.get("TYPE");
                
                // UIDs are numbered one after another across projects and their phases. addTaskEls
                // continues from this value and hands back the last UID it used.
                temp_uid=temp_uid+1;
                Element task = Tasks.addElement("Task");
                task.addElement("UID").addText(String.valueOf(temp_uid));
                // Project tasks end in "_0" and phase tasks end in "_1". Because of this,
                // predecessor links, which always append "_1", can only point at phases.
                task.addElement("TaskID").addText(projectid+"_0");
                task.addElement("Name").addText((String) base.get("PROJECTNAME"));
                
                
                
                task.addElement("CompletePercent").addText(base.get("CompletePercent".toUpperCase()).toString());
                
                wbsDateGroup(task, base, "Actual");
                
                
               // Rows of type "0" take their REQUIRE dates but still write them into a Plan
               // element. Every other type uses its Plan dates and gets a calendar-based Duration.
               if(!type.equals("0"))
               {
                   if(type.equals("1"))
                   {//项目
                       wbsDateGroup(task, base, "Plan",manager,baseid);

                       task.addElement("Phase").addText("项目");
                   }else{//日常
                       wbsDateGroup(task, base, "Plan",manager,baseid);

                       task.addElement("Phase").addText("日常运作");
                   }
               }else{
                   wbsDateGroup(task, base, "REQUIRE",manager,baseid);

                   task.addElement("Phase").addText("项目群组");
               }
               
                task.addElement("isSubp").addText("false");
                // The first row is recognised only by temp_wbscode still being "1". After that,
                // addTaskEls always returns a longer code such as "1.3" or "1.0", so this branch
                // is never taken again.
                if(!temp_wbscode.equals("1"))
                {
                    String parent_projectid=base.get("PARENTPROJECTID".toUpperCase()).toString();
                    
                    // This relies on the ORDER BY SEQUENCEKEY visiting a parent before its
                    // children. If the parent is not yet in wbscodemap, get returns null and
                    // toString throws.
                    String parent_wbscode=wbscodemap.get(parent_projectid).toString();
                    
                    //父节点编码的末位加一
                    temp_wbscode=parent_wbscode.substring(0,parent_wbscode.lastIndexOf("."))+"."+(Integer.parseInt(parent_wbscode.substring(parent_wbscode.lastIndexOf(".")+1,parent_wbscode.length()))+1);
                    wbscodemap.put(parent_projectid, temp_wbscode);
                    
                }
                else 
                {//第一个元素
                    // If the first row is the requested project, it keeps code "1" and all its
                    // phases are added. Otherwise that row becomes "1.1", and baseid is still
                    // mapped to it.
                    if(baseid.equals(projectid)) //第一个元素就是被调的项目【项目群组】
                    {
                        
                    }else 
                    {//被调的项目是另外项目,该项目作为第一个
                        temp_wbscode="1.1";
                    }
                    
                    wbscodemap.put(baseid, temp_wbscode);
                }
                
                task.addElement("WBSCode").addText(temp_wbscode);
                
                if(!temp_wbscode.equals("1"))
                {
                    
                    // For every project except one coded "1", the parsed calendar value is passed
                    // as the type. Only the value 1 adds all phases; any other value adds only the
                    // phases found in tasklist.
                    HashMap result=addTaskEls(manager,projectid,Tasks, temp_uid, temp_wbscode,list,tasklist,Integer.parseInt(calendar));
                    
                    temp_uid= Integer.parseInt(result.get("UID").toString());
                    temp_wbscode=result.get("WBSCODE").toString();
                }else {
                    
                    HashMap result=addTaskEls(manager,projectid,Tasks, temp_uid, temp_wbscode,list,tasklist,1);
                    
                    temp_uid=Integer.parseInt(result.get("UID").toString());
                    temp_wbscode=result.get("WBSCODE").toString();
                }
                
                wbscodemap.put(projectid, temp_wbscode);
            }
        }catch (SQLException e)
        {
            // Both handlers log the error and rethrow a plain Exception that carries only the
            // message.
            log.error("projecttype() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        }catch (Exception e)
        {
            log.error("projecttype() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        }
        return document.asXML();
    }
    
    
    
    /**
     * 添加项目下的阶段任务
     * @param manager
     * @param baseid
     * @param parent
     * @param uid_num
     * @return
     * @throws SQLException
     * @throws Exception
     */
    private HashMap addTaskEls(DBManager manager ,String baseid, Element parent,int uid_num ,String wbscode,ArrayList list,ArrayList tasklist, int type) throws SQLException, Exception
    {
        HashMap result=new HashMap();
        
        int temp_int=uid_num;
        
        String temp_wbscode=wbscode;
        
        // Phases come in plan-start order, and only those with a plan start are included. A phase
        // with no schedule indicator row gets 0 through NVL.
        List phases=manager.executeQueryVector3("select tb.*,NVL((select scheduleIndicator from pj_schedule_indicator where id=tb.phaseID and type=0),0) as scheduleIndicator  from pj_phase tb where  tb.PHASEORSTEP=3 and tb.delflag=0 and tb.planSTARTDATE is not null and tb.projectid="+Long.parseLong(baseid.trim())+" order by tb.PLANSTARTDATE ");       
        // This counter advances only for emitted phases, so the phase codes stay contiguous (.1,
        // .2, …) even when phases are filtered out.
        int task_int=1;
        for(int i=0;i<phases.size();i++)
        {
            Hashtable phase=(Hashtable)phases.get(i);
            String phaseid=(String)phase.get("PHASEID");
            
            if(type==1)
            {//阶段
                temp_int++;
                uid_num=temp_int;
                Element task = parent.addElement("Task");
                task.addElement("UID").addText(String.valueOf(uid_num));
                task.addElement("TaskID").addText(phaseid+"_1");
                task.addElement("Name").addText((String)phase.get("PHASENAME"));
                
                task.addElement("WBSCode").addText(wbscode+"."+task_int);
                
                wbsDateGroup(task, phase, "Plan");
                wbsDateGroup(task, phase, "Actual");  
                wbsDateGroup(task, phase, "Base");
                
                String BASEdate=(String)phase.get("BASESTARTDATE");
                
                // A phase with no baseline start gets mcolor 5. Indicators 0, 1 and 2 map to 4, 3
                // and 2. Any other indicator adds no mcolor at all.
                if(BASEdate==null||BASEdate.equals(""))
                {
                    task.addElement("mcolor").addText("5");
                }else{
                    
                    String indicator=(String)phase.get("scheduleIndicator".toUpperCase());
                    if(indicator.equals("0"))
                    {
                        task.addElement("mcolor").addText("4");
                    }else if(indicator.equals("1"))
                    {
                        task.addElement("mcolor").addText("3");
                    }else if(indicator.equals("2"))
                    {
                        task.addElement("mcolor").addText("2");
                    }
                   
                }
                
                String ACDATE=(String)phase.get("ACTUALSTARTDATE");
                
                // Completion is all or nothing: 100 once there is an actual start date, otherwise
                // 0.
                if(ACDATE==null||ACDATE.equals(""))
                {
                    task.addElement("CompletePercent").addText("0");
                }else{
                    task.addElement("CompletePercent").addText("100");
                }
                
               
               
                task.addElement("isSubp").addText("false");
                addTaskPrecessorLinks(manager,phase,task,list);
                temp_wbscode=wbscode+"."+task_int;
                task_int=task_int+1;
                
            }else 
            {//只添加存在关联关系的阶段
              // Outside type 1, a phase is added only if it appears on one side of a collected
              // relation.
              if(tasklist.contains(phaseid))
              {
                  temp_int++;
                  uid_num=temp_int;
                  Element task = parent.addElement("Task");
                  task.addElement("UID").addText(String.valueOf(uid_num));
                  task.addElement("TaskID").addText((String)phase.get("PHASEID")+"_1");
                  task.addElement("Name").addText((String)phase.get("PHASENAME"));
                  
                  task.addElement("WBSCode").addText(wbscode+"."+task_int);
                  
                  wbsDateGroup(task, phase, "Plan");
                  wbsDateGroup(task, phase, "Actual");
                  wbsDateGroup(task, phase, "Base");
                  
                  
                  String BASEdate=(String)phase.get("BASESTARTDATE");
                  
                  if(BASEdate==null||BASEdate.equals(""))
                  {
                      task.addElement("mcolor").addText("5");
                  }else{
                      String indicator=(String)phase.get("scheduleIndicator".toUpperCase());
                      if(indicator.equals("0"))
                      {
                          task.addElement("mcolor").addText("4");
                      }else if(indicator.equals("1"))
                      {
                          task.addElement("mcolor").addText("3");
                      }else if(indicator.equals("2"))
                      {
                          task.addElement("mcolor").addText("2");
                      }
                      
                  }
                  
                  String ACDATE=(String)phase.get("ACTUALSTARTDATE");
                  
                  if(ACDATE==null||ACDATE.equals(""))
                  {
                      task.addElement("CompletePercent").addText("0");
                  }else{
                      task.addElement("CompletePercent").addText("100");
                  }
                  
                  task.addElement("isSubp").addText("false");
                  addTaskPrecessorLinks(manager,phase,task,list);
                  
                  temp_wbscode=wbscode+"."+task_int;
                  task_int=task_int+1;                          
              }
            }     
        }
        // This returns the last UID used. If no phase was emitted, it returns the UID that was
        // passed in, so the caller's numbering continues without gaps.
        result.put("UID", String.valueOf(uid_num));
        
       // When no phase was emitted, the code ends in ".0" so that the caller's last-segment
       // increment gives the first child ".1". Example: wbscode "1.2" with no phases returns
       // "1.2.0", and the first child gets "1.2.1".
       if(temp_wbscode.equals(wbscode))
       {
           temp_wbscode=wbscode+".0";
       }               
        
        
        result.put("WBSCODE", temp_wbscode);
        
        return result;
    }
    
    
    
    
    
    /**
     * This variant writes Work and Duration as 0 and does not consult a calendar.
     */
    private void wbsDateGroup(Element task, Hashtable phase, String tag)
    {
       String newtag=tag;
       if(tag.equals("REQUIRE"))
       {
           newtag="Plan";
       }
       
       Element Plan = task.addElement(newtag);
       // A ParseException is only logged here. The element added above stays in the task, either
       // empty or holding only Start.
       try {

             String Start = (String) phase.get(tag.toUpperCase() + "STARTDATE");
             Start = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(Start));          
             Plan.addElement("Start").addText(Start);
             String End = (String) phase.get(tag.toUpperCase() + "ENDDATE");
             End = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(End));
             Plan.addElement("Finish").addText(End);
             Plan.addElement("Work").addText("0");
             Plan.addElement("Duration").addText(String.valueOf(0));
         }catch (ParseException e)
         {
             e.printStackTrace();
         }     
    }
    
    /**
     * Duration is the working-day count between start and end, taken from Tools. The last argument
     * receives baseid and is parsed as a long.
     */
    private void wbsDateGroup(Element task, Hashtable phase, String tag,DBManager manage,String planstart)
    {
       String newtag=tag;
       if(tag.equals("REQUIRE"))
       {
           newtag="Plan";
       }
       
       Element Plan = task.addElement(newtag);
       try {

             String Start = (String) phase.get(tag.toUpperCase() + "STARTDATE");
             
             Start = (dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(Start)));
             Tools tool=new Tools();
             String end = (String) phase.get(tag.toUpperCase() + "ENDDATE");
             
             end = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(end)) ;
             
             long workinterval=tool.getWorkDaysFromCalendar(manage, dateUtil.convertStringToDate(Start+" 00:00:00"), dateUtil.convertStringToDate(end+" 00:00:00"), Long.parseLong(planstart));
             
             Plan.addElement("Start").addText(Start);
             Plan.addElement("Finish").addText(end);
             Plan.addElement("Work").addText("0");
             Plan.addElement("Duration").addText(String.valueOf(workinterval));
         }catch (ParseException e)
         {
             log.error(e);
             e.printStackTrace();
         }     
    }
    
    private void addTaskPrecessorLinks(DBManager manager, Hashtable phase, Element task,ArrayList list) throws SQLException, Exception {
		Element links = task.addElement("PrecessorLinks");
		StringBuffer link_sql = new StringBuffer();
		
		// The list starts with one value so that every collected id can be appended after a comma,
		// and the IN list is never empty.
		String idlist="-100";
		
		for(int i=0;i<list.size();i++)
		{
		     idlist=idlist+","+list.get(i).toString();
		}

		// These are predecessors recorded in tk_taskrelation with this phase as the post task, and
		// they are marked relatype 0.
		link_sql.append("select pretaskid,taskrelation,bufferdays ")
				.append("from tk_taskrelation tt where tt.postprojectid="+(String) phase.get("PROJECTID")+" and tt.RELATETYPE=3 and  tt.posttaskid =" + (String) phase.get("PHASEID"))
                .append(" and tt.preprojectid in ("+idlist+")");
		
		
		List links_list = manager.executeQueryVector3(link_sql.toString());
		for (int i = 0; i < links_list.size(); i++) {
			Hashtable link_List = (Hashtable) links_list.get(i);
			Element link = links.addElement("PrecessorLink");
			link.addElement("PrecessorTaskID").addText((String) link_List.get("PRETASKID")+"_1");
			link.addElement("Type").addText("FS");
			link.addElement("relatype").addText("0");
			link.addElement("LinkLag").addText((String) link_List.get("BUFFERDAYS"));
		}
		
		link_sql = new StringBuffer();

		// These are wbs_map rows where this phase is the pre side, and they are marked relatype 1.
		// In both queries, BUFFERDAYS becomes the lag.
		link_sql.append("select postwbsid,postprojectid,bufferdays ")
				.append("from wbs_map tt where tt.preprojectid="+(String) phase.get("PROJECTID")+" and tt.postwbstype=3 and  tt.prewbsid =" + (String) phase.get("PHASEID"))
				.append(" and tt.postprojectid in ("+idlist+")");

		links_list = manager.executeQueryVector3(link_sql.toString());
		for (int i = 0; i < links_list.size(); i++) {
			Hashtable link_List = (Hashtable) links_list.get(i);
			Element link = links.addElement("PrecessorLink");
			link.addElement("PrecessorTaskID").addText((String) link_List.get("POSTWBSID")+"_1");
			link.addElement("Type").addText("FS");
			link.addElement("relatype").addText("1");
			link.addElement("LinkLag").addText((String) link_List.get("BUFFERDAYS"));
			
		}
	}
	
	/**
	 * Round-trips through long so that only a plain signed integer reaches the SQL text.
	 * Surrounding spaces are trimmed and leading zeros are dropped, so " 007 " becomes "7". Null,
	 * non-numeric or out-of-long-range input throws.
	 */
	private static String toId(String value) {
		return String.valueOf(Long.parseLong(value.trim()));
	}
	
	private static String orderColumns(String order) {
		String columns = order.trim();
		// Accepts only comma-separated identifiers such as "type, projectname" or "tk.taskname".
		// Input like "name desc" fails here, so the direction has to come through orderType.
		if (!columns.matches("[A-Za-z_][A-Za-z0-9_$#.]*(\\s*,\\s*[A-Za-z_][A-Za-z0-9_$#.]*)*")) {
			throw new IllegalArgumentException("invalid order column: " + order);
		}
		return columns;
	}
	
	private static String orderDirection(String orderType) {
		// Null or blank gives an empty direction, which leaves the database default order.
		if (orderType == null || orderType.trim().equals("")) {
			return "";
		}
		String direction = orderType.trim();
		// Only asc or desc, in any letter case, is allowed. Anything else throws before the query
		// runs.
		if (!direction.equalsIgnoreCase("asc") && !direction.equalsIgnoreCase("desc")) {
			throw new IllegalArgumentException("invalid order type: " + orderType);
		}
		return direction;
	}
	
	/***
	 * 获取相关的项目阶段关联列表
	 */
	public List phasemap(DBManager manager,String projectId, String phaseid, String phasetype, String phaseOrder, String orderType, int intStart, int intEnd) throws Exception 
	{
		List<PhaseRelationMapVO> alm = new ArrayList<PhaseRelationMapVO>();
		StringBuffer strSQL = new StringBuffer();
		try 
		{	
			projectId = toId(projectId);
			phaseid = toId(phaseid);
			// A phasetype of "1" lists links where the given phase is the predecessor and names
			// the successor project. Any other value lists links where it is the successor and
			// names the predecessor project. A null phasetype throws.
			if (phasetype.equals("1"))
			{
				// Links whose project or phase on either side has a nonzero delflag are left out
				// of both the list and the count.
				strSQL.append("select wbs_map.*")
					.append(",(select projectname from pj_baseinfo where projectID=wbs_map.postprojectid) as projectname ")
					.append(",(select type from pj_baseinfo where projectID=wbs_map.postprojectid) as type ")
					.append(" from wbs_map where delflag=0 and preprojectid="+ projectId+" and prewbsid="+ phaseid +"")
					.append(" and EXISTS (SELECT 1 FROM pj_baseinfo pj WHERE pj.projectid=wbs_map.preprojectid AND pj.delflag=0)")
					.append(" and EXISTS (SELECT 1 FROM pj_baseinfo pj WHERE pj.projectid=wbs_map.postprojectid AND pj.delflag=0)")
					// The successor is looked up as the rows below read it: types 1-4 a phase, 11-14 a task, any other the project.
					.append(" and (wbs_map.postwbstype in (1,2,3,4) and EXISTS (SELECT 1 FROM pj_phase pj WHERE pj.phaseid=wbs_map.postwbsid AND pj.delflag=0)")
					.append(" or wbs_map.postwbstype in (11,12,13,14) and EXISTS (SELECT 1 FROM tk_baseinfo tb WHERE tb.taskid=wbs_map.postwbsid AND tb.delflag=0)")
					.append(" or wbs_map.postwbstype not in (1,2,3,4,11,12,13,14))")
					.append(" and EXISTS (SELECT 1 FROM pj_phase pj WHERE pj.phaseid=wbs_map.prewbsid AND pj.delflag=0)");
			}
			else
			{		
				strSQL.append("select wbs_map.*")
					.append(",(select projectname from pj_baseinfo where projectID=wbs_map.preprojectid) as projectname ")
					.append(",(select type from pj_baseinfo where projectID=wbs_map.preprojectid) as type ")
					.append(" from wbs_map where delflag=0 and postprojectid="+ projectId+" and postwbsid="+ phaseid +"")
					.append(" and EXISTS (SELECT 1 FROM pj_baseinfo pj WHERE pj.projectid=wbs_map.preprojectid AND pj.delflag=0)")
					.append(" and EXISTS (SELECT 1 FROM pj_baseinfo pj WHERE pj.projectid=wbs_map.postprojectid AND pj.delflag=0)")
					.append(" and wbs_map.postwbstype in (1,2,3,4) and EXISTS (SELECT 1 FROM pj_phase pj WHERE pj.phaseid=wbs_map.postwbsid AND pj.delflag=0)")
					.append(" and EXISTS (SELECT 1 FROM pj_phase pj WHERE pj.phaseid=wbs_map.prewbsid AND pj.delflag=0)");
			}

			// 设置分页信息
			setPageTotal(manager.executeQueryInt("select count(*) from ("
					+ strSQL.toString() + ")"), intEnd);

			// The count above wrapped the query before this order by was appended, so sorting
			// never enters the count subquery.
			if(phaseOrder != null && !"".equals(phaseOrder)){
				strSQL.append(" order by "+orderColumns(phaseOrder)+" "+orderDirection(orderType));
			}else{
				strSQL.append(" order by type,projectname");
			}
			
			Vector vec = manager.executeQueryVector4(strSQL.toString(), intStart,intEnd);
			
			Iterator it = vec.iterator();		
			while (it.hasNext())
			{
				PhaseRelationMapVO plVO = new PhaseRelationMapVO();
				Hashtable data = (Hashtable) it.next();
				// Columns are looked up by upper-case name. A null column makes toString throw,
				// and a non-integer value makes parseInt throw, which aborts the whole list.
				plVO.setWbsmapid(Integer.parseInt(data.get("wbsmapid".toUpperCase()).toString()));
				plVO.setPrephaseid(Integer.parseInt(data.get("prewbsid".toUpperCase()).toString()));
				plVO.setPreprojectid(Integer.parseInt(data.get("preprojectid".toUpperCase()).toString()));
				plVO.setPostphaseid(Integer.parseInt(data.get("postwbsid".toUpperCase()).toString()));
				plVO.setProjectName(data.get("projectname".toUpperCase()).toString());
				plVO.setPostprojectname(data.get("projectname".toUpperCase()).toString());
				plVO.setPostprojectid(Integer.parseInt(data.get("postprojectid".toUpperCase()).toString()));
				plVO.setPrewbstype(Integer.parseInt(data.get("prewbstype".toUpperCase()).toString()));
				plVO.setPostwbstype(Integer.parseInt(data.get("postwbstype".toUpperCase()).toString()));
				plVO.setPostprojecttype(Integer.parseInt(data.get("type".toUpperCase()).toString()));
				alm.add(plVO);
			}
			
			String phaseDate = "";
			if (phasetype.equals("1"))
			{
				// Runs one extra query per listed row to fill names and dates. If that query finds
				// no row, the link keeps only its first-pass fields.
				for (int i=0; i<alm.size(); i++)
				{
					PhaseRelationMapVO plVOSub = alm.get(i);
					// Rebuilt for each row, so a failure logs the query last built rather than the
					// list query.
					strSQL = new StringBuffer();
					// Successor types 1-4 are read from pj_phase with plantype 1, types 11-14 from
					// tk_baseinfo with plantype 2, and any other type from pj_baseinfo with
					// plantype 0.
					if (plVOSub.getPostwbstype() == 1 || plVOSub.getPostwbstype() == 2 || plVOSub.getPostwbstype() == 3 || plVOSub.getPostwbstype() == 4)
					{
						strSQL.append("select phasename,planstartdate,planenddate,forecastdate,forecastenddate,actualstartdate,acutalenddate,PHASEORSTEP,(select statname from workprocess_stat where statid=phasestatus and objectid=(case phaseorstep when 0 then 21 when 1 then 24 when 2 then 22 when 3 then 23 else -1 end ))phasestatusname from pj_phase ")
							.append("where projectid="+ plVOSub.getPostprojectid()+" and phaseid="+ plVOSub.getPostphaseid() +"");
						
						Vector vecSub = manager.executeQueryVector3(strSQL.toString());
						
						Iterator itSub = vecSub.iterator();		
						if (itSub.hasNext())
						{
							Hashtable data = (Hashtable) itSub.next();
							plVOSub.setPhasename(data.get("phasename".toUpperCase()).toString());
							
							phaseDate = data.get("planstartdate".toUpperCase()).toString();
							// Each date is reparsed and reformatted as yyyy-MM-dd. A null column
							// makes toString throw.
							plVOSub.setPlanstartdate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							phaseDate = data.get("planenddate".toUpperCase()).toString();
							plVOSub.setPlanenddate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							phaseDate = data.get("forecastdate".toUpperCase()).toString();
							plVOSub.setForecastdate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							phaseDate = data.get("forecastenddate".toUpperCase()).toString();
							plVOSub.setForecastenddate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							phaseDate = data.get("actualstartdate".toUpperCase()).toString();
							plVOSub.setActualstartdate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							phaseDate = data.get("acutalenddate".toUpperCase()).toString();
							plVOSub.setAcutalenddate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							plVOSub.setPostphasetype(Integer.parseInt(data.get("PHASEORSTEP".toUpperCase()).toString()));
							plVOSub.setPlantype(1);
							plVOSub.setPhaseStatusName(data.get("PHASESTATUSNAME").toString());
						}	
					}
					else if(plVOSub.getPostwbstype() == 11 || plVOSub.getPostwbstype() == 12 || plVOSub.getPostwbstype() == 13 || plVOSub.getPostwbstype() == 14)
					{
						strSQL.append("select taskname,planstartdate,planenddate,METATYPE ")
							  .append(" from tk_baseinfo where delflag=0 ")
							  .append("and projectid="+ plVOSub.getPostprojectid()+" and taskid="+ plVOSub.getPostphaseid() +"");
						
						
						Vector vecSub = manager.executeQueryVector3(strSQL.toString());
						
						Iterator itSub = vecSub.iterator();		
						if (itSub.hasNext())
						{
							Hashtable data = (Hashtable) itSub.next();
							plVOSub.setPhasename(data.get("taskname".toUpperCase()).toString());
							
							phaseDate = data.get("planstartdate".toUpperCase()).toString();
							plVOSub.setPlanstartdate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							phaseDate = data.get("planenddate".toUpperCase()).toString();
							plVOSub.setPlanenddate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							plVOSub.setPostphasetype(Integer.parseInt(data.get("METATYPE".toUpperCase()).toString()));
							plVOSub.setPlantype(2);
						}	
					}
					else
					{
						strSQL.append("select projectid,type,projectname,planstartdate,planenddate from pj_baseinfo where projectid="+ plVOSub.getPostprojectid());
						
						Vector vecSub = manager.executeQueryVector3(strSQL.toString());
						
						Iterator itSub = vecSub.iterator();	
						
						if (itSub.hasNext())
						{
							Hashtable data = (Hashtable) itSub.next();
							phaseDate = data.get("planstartdate".toUpperCase()).toString();
							plVOSub.setPlanstartdate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							phaseDate = data.get("planenddate".toUpperCase()).toString();
							plVOSub.setPlanenddate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
							
							plVOSub.setPostprojecttype(Integer.parseInt(data.get("type".toUpperCase()).toString()));
							plVOSub.setPlantype(0);
						}
					}
				}
			}
			else
			{
				// When phasetype is not "1", the predecessor is always read from pj_phase,
				// whatever its wbs type.
				for (int i=0; i<alm.size(); i++)
				{
					PhaseRelationMapVO plVOSub = alm.get(i);
					strSQL = new StringBuffer();
					strSQL.append("select phasename,planstartdate,planenddate,forecastdate,forecastenddate,actualstartdate,acutalenddate,PHASEORSTEP,(select statname from workprocess_stat where statid=phasestatus and objectid=(case phaseorstep when 0 then 21 when 1 then 24 when 2 then 22 when 3 then 23 else -1 end ))phasestatusname from pj_phase ")
						  .append("where projectid="+ plVOSub.getPreprojectid()+" and phaseid="+ plVOSub.getPrephaseid() +"");
					
					Vector vecSub = manager.executeQueryVector3(strSQL.toString());
					
					Iterator itSub = vecSub.iterator();		
					if (itSub.hasNext())
					{
						Hashtable data = (Hashtable) itSub.next();
						plVOSub.setPhasename(data.get("phasename".toUpperCase()).toString());
						
						phaseDate = data.get("planstartdate".toUpperCase()).toString();
						plVOSub.setPlanstartdate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
						
						phaseDate = data.get("planenddate".toUpperCase()).toString();
						plVOSub.setPlanenddate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
						
						phaseDate = data.get("forecastdate".toUpperCase()).toString();
						plVOSub.setForecastdate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
						
						phaseDate = data.get("forecastenddate".toUpperCase()).toString();
						plVOSub.setForecastenddate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
						
						phaseDate = data.get("actualstartdate".toUpperCase()).toString();
						plVOSub.setActualstartdate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
						
						phaseDate = data.get("acutalenddate".toUpperCase()).toString();
						plVOSub.setAcutalenddate(dateUtil.getDateTime("yyyy-MM-dd",dateUtil.convertStringToDate(phaseDate)));
						
						plVOSub.setPlantype(1);
						plVOSub.setPostphasetype(Integer.parseInt(data.get("PHASEORSTEP".toUpperCase()).toString()));
						plVOSub.setPhaseStatusName(data.get("PHASESTATUSNAME").toString());
					}					
				}
			}
		}
		catch (SQLException e)
		{
			log.error("phasemap() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+strSQL);
			// Callers receive a new Exception that carries only the message. The original type and
			// stack are not attached.
			throw new Exception(e.getMessage());
		}
		catch (Exception e)
		{
			log.error("phasemap() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+strSQL);
			throw new Exception(e.getMessage());
		}
		
		return alm;
	}
	
	/**
	 * 阶段活动的关联任务明细
	 */
	public List getRelateTaskList(DBManager manager,String projectId, String phaseId, int intStart, int intEnd, String order, String orderType) throws Exception {
		// Lists the tasks linked as successors of the given phase, one page bounded by intStart
		// and intEnd.
		List<PhaseRelationMapVO> relateTaskList = new ArrayList<PhaseRelationMapVO>();	
		StringBuffer sql = new StringBuffer();
		try {
			projectId = toId(projectId);
			phaseId = toId(phaseId);
			// taskManager falls back to '' when no user name is found. taskstatus falls back to 3
			// when no schedule indicator of type 1 or 3 exists.
			sql.append("select wm.wbsmapid,tk.taskid,tk.taskname,tk.completepercent,tk.forecastStartDate,tk.forecastEndDate,")
			.append("nvl((select username from org_userinfo ou where ou.userid = tk.INCHARGEPERSONID), '') as taskManager,")
			.append("planstartdate,planenddate,actualstartdate,actualenddate,description,")
			.append("NVL((select psi.scheduleIndicator from pj_schedule_indicator psi where  psi.id=tk.taskID and (psi.type=1 or psi.type=3)),3) taskstatus")
			.append(" from wbs_map wm,tk_baseinfo tk where preprojectid = "+projectId+" and prewbsid = "+phaseId+" and wm.delflag = 0")
			.append(" and wm.postwbstype in (11,12,13,14) and tk.taskid = wm.postwbsid and tk.delflag = 0");
			
			StringBuffer sBpage = new StringBuffer();
			// Copied before the order by is added, so the count query below counts the same rows
			// without sorting.
			sBpage.append(sql);
			
			// A null order throws here. An empty one falls back to tk.sequencekey.
			if (!order.equals(""))
				sql.append( " order by " + orderColumns(order) + " " + orderDirection(orderType) );
			else
			    sql.append( " order by tk.sequencekey" ); 

			Vector vector = manager.executeQueryVector4( sql.toString(), intStart, intEnd );
			
			Iterator iterator = vector.iterator();
			while( iterator.hasNext()) {
				PhaseRelationMapVO vo = new PhaseRelationMapVO();
				Hashtable data = (Hashtable)iterator.next();
				vo.wbsMapID = data.get("wbsmapid".toUpperCase()).toString();
				vo.taskID = data.get("taskid".toUpperCase()).toString();
				vo.taskName = data.get("taskname".toUpperCase()).toString();
				vo.taskStatus = data.get("taskstatus".toUpperCase()).toString();
				// Scaled by 100, so a stored 0.35 becomes 35.0.
				vo.completePercent = Float.parseFloat(data.get("completepercent".toUpperCase()).toString()) * 100;
				vo.taskManager = data.get("taskManager".toUpperCase()).toString();
				vo.planStartDate = data.get("planstartdate".toUpperCase()).toString();
				vo.planEndDate = data.get("planenddate".toUpperCase()).toString();
				vo.actualStartDate = data.get("actualstartdate".toUpperCase()).toString();
				vo.actualEndDate = data.get("actualenddate".toUpperCase()).toString();
				
				//1、去掉时间，只显示yyyy-MM-dd；2、如果为空，不进行截取操作；
				if(!vo.planStartDate.equals(""))
					vo.planStartDate = new DateUtil().interceptDate(vo.planStartDate);
				
				if(!vo.planEndDate.equals(""))
					vo.planEndDate = new DateUtil().interceptDate(vo.planEndDate);		
				
				if(!vo.actualStartDate.equals(""))
					vo.actualStartDate = new DateUtil().interceptDate(vo.actualStartDate);
				
				if(!vo.actualEndDate.equals(""))
					vo.actualEndDate = new DateUtil().interceptDate(vo.actualEndDate);	
				
				// A null forecast value becomes an empty string instead of throwing, and the empty
				// check below then skips it.
				vo.forecastStartDate = data.get("forecastStartDate".toUpperCase()) == null ? "" : data.get("forecastStartDate".toUpperCase()).toString();
				vo.forecastEndDate = data.get("forecastEndDate".toUpperCase()) == null ? "" : data.get("forecastEndDate".toUpperCase()).toString();
				
				if(!vo.forecastStartDate.equals(""))
					vo.forecastStartDate = new DateUtil().interceptDate(vo.forecastStartDate);
				
				if(!vo.forecastEndDate.equals(""))
					vo.forecastEndDate = new DateUtil().interceptDate(vo.forecastEndDate);	
				
				relateTaskList.add(vo);
			}
			StringBuffer countSB = new StringBuffer();
			countSB.append("select count(*) as rowTotal from (");
			countSB.append(sBpage.toString());
			countSB.append(")");
			// The count runs after the page is fetched and is handed to setPageTotal together with
			// intEnd.
			int totalrows = manager.executeQueryInt(countSB.toString());
			setPageTotal(totalrows, intEnd);
		} catch (SQLException e) {
			log.error("getRelateTaskList() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception (e.getMessage());
		}catch (Exception e) {
			log.error("getRelateTaskList() [message]:"+e.getMessage()+" [String]:"+e.toString()+" [sql]:"+sql);
			throw new Exception (e.getMessage());
		}
		return relateTaskList;
	}	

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
            sqlSelect.append(" and taskid not in (select postwbsid from wbs_map where postwbstype in (11,12,13,14) and preprojectid = " + toNumber(projectID) + " and prewbsid = " + toNumber(wbsid) + " and delflag = 0)");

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
                    objectVO.setStep((vec.get("sequencekey".toUpperCase()).toString().length() - enlgth) / 4);
                    objectVO.setParentID(vec.get("parentprojectid".toUpperCase()).toString());
                    if (prolist.contains(vec.get("projectid".toUpperCase()).toString()))
                    {
                        objectVO.setRead(true);
                    }
                    else
                    {
                        objectVO.setRead(false);
                    }
                }
                else if (VRTualStateL.equals("任务计划"))
                {
                    objectVO.setObjectID(Integer.parseInt(vec.get("taskid".toUpperCase()).toString()));
                    objectVO.setObjectCode(vec.get("WBSCODE".toUpperCase()).toString());
                    objectVO.setObjectName(vec.get("taskname".toUpperCase()).toString());
                    objectVO.setObjectdes(vec.get("DESCRIPTION".toUpperCase()).toString());
                    objectVO.setObjectType(Integer.parseInt(vec.get("METATYPE").toString()));
                    String planstartdate = vec.get("planstartdate".toUpperCase()).toString();
                    planstartdate = this.dateUtil.getDateTime("yyyy-MM-dd", this.dateUtil.convertStringToDate(planstartdate));
                    if (objectVO.getObjectType() != 1 && objectVO.getObjectType() != 3)
                    {
                        objectVO.setPlanstartdate(planstartdate);
                    }
                    String planenddate = vec.get("planenddate".toUpperCase()).toString();
                    planenddate = this.dateUtil.getDateTime("yyyy-MM-dd", this.dateUtil.convertStringToDate(planenddate));
                    objectVO.setPlanenddate(planenddate);
                    objectVO.setStep((vec.get("sequencekey".toUpperCase()).toString().length() - enlgth) / 4);
                    objectVO.setParentID(vec.get("PARENTTASKID").toString());
                }
                else
                {
                    objectVO.setObjectID(Integer.parseInt(vec.get("phaseid".toUpperCase()).toString()));
                    objectVO.setObjectCode("");
                    objectVO.setObjectName(vec.get("phasename".toUpperCase()).toString());
                    objectVO.setObjectdes(vec.get("DESCRIPTION".toUpperCase()).toString());
                    objectVO.setObjectType(Integer.parseInt(vec.get("PHASEORSTEP").toString()));
                    String planstartdate = vec.get("planstartdate".toUpperCase()).toString();
                    planstartdate = this.dateUtil.getDateTime("yyyy-MM-dd", this.dateUtil.convertStringToDate(planstartdate));
                    if (objectVO.getObjectType() != 2 && objectVO.getObjectType() != 3)
                    {
                        objectVO.setPlanstartdate(planstartdate);
                    }
                    String planenddate = vec.get("planenddate".toUpperCase()).toString();
                    planenddate = this.dateUtil.getDateTime("yyyy-MM-dd", this.dateUtil.convertStringToDate(planenddate));
                    objectVO.setPlanenddate(planenddate);
                    objectVO.setStep((vec.get("sequencekey".toUpperCase()).toString().length() - 8) / 4);
                    objectVO.setParentID(vec.get("PARENTPHASEID").toString());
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

    /**
     * 删除相关的计划关系对应MAP数据(根据数据库事务提交)
     *
     * @param dbmanager
     * @param mapids
     * @throws Exception
     */
    public void deletemap(DBManager dbmanager, List mapids) throws Exception {
        List _vec_sql = new ArrayList();
        try {
            StringBuffer _sql = new StringBuffer();
            for (int i = 0; i < mapids.size(); i++) {
                _sql.delete(0, _sql.length());
                // Every id is parsed before executeBatch runs, so one non-numeric id throws and no
                // delete is sent.
                _sql.append("delete from wbs_map where wbsmapid=").append(Long.parseLong(String.valueOf(mapids.get(i)).trim()));
                _vec_sql.add(_sql.toString());
            }
            dbmanager.executeBatch(_vec_sql);
        }
        catch (SQLException e) {
            log.error("deletemap() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            // Callers get only the message text; the SQLException type and cause are not kept.
            throw new Exception(e.getMessage());
        }
        catch (Exception e) {
            log.error("deletemap() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 方法描述：重新计算各个阶段实际时间
     *
     * @param dbmanager
     * @param project_id
     * @throws Exception
     */
    public void updatePhasePlan(DBManager dbmanager, String project_id) throws Exception {
        // A phaseid of -1 means no phase filter, and a changeType of -1 is passed on to
        // ContractTrack as the string "-1".
        updatePhasePlan(dbmanager, project_id, -1L, -1);
    }

    /**
     * 方法描述：重新计算各个阶段实际时间
     *
     * @param dbmanager
     * @param project_id
     * @param changeType
     * @throws Exception
     */
    public void updatePhasePlan(DBManager dbmanager, String project_id, int changeType) throws Exception {
        updatePhasePlan(dbmanager, project_id, -1L, changeType);
    }

    /**
     * 重新计算各个阶段实际时间
     *
     * @param dbmanager
     * @param current_projectid
     * @param phaseid
     * @throws Exception
     */
    public void updatePhasePlan(DBManager dbmanager, String current_projectid, long phaseid) throws Exception {
        updatePhasePlan(dbmanager, current_projectid, phaseid, -1);
    }

    /**
     * 重新计算各个阶段实际时间
     *
     * @param dbmanager
     * @param current_projectid
     * @param phaseid
     * @param changeType
     * @throws Exception
     */
    public void updatePhasePlan(DBManager dbmanager, String current_projectid, long phaseid, int changeType) throws Exception {
        StringBuffer _sql = new StringBuffer();
        // 记录阶段关系对应记录的前置阶段
        List map_list = new ArrayList();
        // 记录要更新阶段SQL
        List list = new ArrayList();
        try {
            PhaseRelationMapVO _map = null;
            Hashtable<?, ?> table = null;
            long projectid = Long.parseLong(current_projectid.trim());
            // 查询关系表数据
            _sql.append("select preprojectid,prewbsid ");
            _sql.append(" from wbs_map where preprojectid=" + projectid);
            // A phaseid of zero or less drops the filter, so every predecessor phase of the
            // project is recalculated.
            if (phaseid > 0) _sql.append(" and prewbsid=").append(phaseid);
            // Grouping leaves one row per predecessor phase, so each phase gets a single update
            // even if it has several successors.
            _sql.append(" group by preprojectid,prewbsid");

            Iterator iter = dbmanager.executeQueryVector3(_sql.toString()).iterator();

            while (iter.hasNext()) {
                _map = new PhaseRelationMapVO();
                table = (Hashtable<?, ?>) iter.next();
                // Result rows are keyed by upper-case column names. Integer.parseInt throws for
                // ids beyond int range.
                _map.setPrephaseid(Integer.parseInt(table.get("prewbsid".toUpperCase()).toString()));
                _map.setPreprojectid(Integer.parseInt(table.get("preprojectid".toUpperCase()).toString()));
                map_list.add(_map);
            }

            _sql.delete(0, _sql.length());
            _sql.append("select projectname from pj_baseinfo where projectid=" + projectid);
            dbmanager.executeQueryString(_sql.toString());

            HashMap map = null;
            double workhour = 0;
            for (int i = 0; i < map_list.size(); i++) {
                _map = (PhaseRelationMapVO) map_list.get(i);
                // 调用关系表公用方法，根据前置阶段找到后置阶段信息
                map = countPhasePlan(dbmanager, String.valueOf(_map.getPreprojectid()), String.valueOf(_map.getPrephaseid()));

                // Skips predecessors with no relation rows, or with no computed planned start.
                if (map.get("size").equals("0") || map.get("planstartdate") == null) continue;
                _sql.delete(0, _sql.length());
                // The computed plan dates go into the forecast columns, and the computed forecast
                // dates go into the PLAN columns.
                _sql.append("update pj_phase set forecastdate=" + DateUtil.convertDate(map.get("planstartdate").toString()));
                _sql.append(",forecastenddate=" + DateUtil.convertDate(map.get("planenddate").toString()));

                // A missing or empty actual date clears the stored column instead of keeping the
                // old value.
                if (map.get("actualstratdate") != null && !map.get("actualstratdate").equals("")) _sql
                                .append(",ACTUALSTARTDATE=" + DateUtil.convertDate(map.get("actualstratdate").toString()));
                else _sql.append(",ACTUALSTARTDATE = null");
                if (map.get("actualenddate") != null && !map.get("actualenddate").equals("")) _sql
                                .append(",ACUTALENDDATE=" + DateUtil.convertDate(map.get("actualenddate").toString()));
                else _sql.append(",ACUTALENDDATE = null");

                // Forecast values are written only when present; otherwise the existing
                // PLANSTARTDATE and PLANENDDATE stay as they are.
                if (map.get("forecaststartdate") != null) _sql
                                .append(",PLANSTARTDATE=" + DateUtil.convertDate(map.get("forecaststartdate").toString()));
                if (map.get("forecastenddate") != null) _sql
                                .append(",PLANENDDATE=" + DateUtil.convertDate(map.get("forecastenddate").toString()));
                // 工作量按每天8小时换算
                String workload = map.get("planworkload").toString();
                if (workload == null || workload.equals("")) {
                    workload = "0";
                }
                // Hours are converted to days and kept to at most two decimals, for example 20
                // hours gives 2.5 and 10 hours gives 1.25.
                workhour = Double.parseDouble(workload) / 8.0;
                DecimalFormat df = new DecimalFormat("#.##");
                // The update targets the predecessor phase itself in the project being
                // recalculated.
                _sql.append(",planworkload=" + String.valueOf(df.format(workhour)) + " where projectid=" + projectid + " and phaseid=" + _map.getPrephaseid());
                list.add(_sql.toString());
                //收入计划随阶段计划顺延处理
                String forecastEndDate = map.get("planenddate").toString();
                // A date-only value of ten characters or fewer gets a midnight time added, so the
                // string is converted as a full timestamp.
                if (forecastEndDate != null && forecastEndDate.length() <= 10)
                    forecastEndDate = forecastEndDate + " 00:00:00";

                //更新收入计划
                ContractTrack.changeContractForecastDateAndSendIncomeMsg(dbmanager, String.valueOf(_map.getPrephaseid()), String.valueOf(changeType), DateUtil.convertStringToDate(forecastEndDate));
            }
            // The batch is sent only when at least one phase qualified.
            if (list.size() > 0) dbmanager.executeBatch(list);

        }
        catch (SQLException e) {
            log.error("updatePhasePlan() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        }
        catch (Exception e) {
            log.error("updatePhasePlan() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 发送阶段变更消息
     *
     * @param dbmanager
     * @param projectid         当前项目整体对象ID
     * @param currentobject     归属业务对象
     * @param current_object_id 当前业务对象ID
     * @param map_object        高层计划元素
     * @param map_object_type   高层计划元素类型
     * @param planstartdate     高层计划元素开始日期
     * @param planenddate       高层计划元素结束日期
     * @param send_user_id      发送消息人
     * @return
     * @throws Exception
     */
    private List sendPhaseChangeMsg(DBManager dbmanager, long projectid, String currentobject, int current_object_id,
                                    String map_object, int map_object_type, String planstartdate, String planenddate, int send_user_id) throws Exception {
        String main_msg = "阶段";
        // 设置自接其他业务对象信息
        Hashtable otherini = new Hashtable();
        otherini.put("归属业务对象", currentobject);
        otherini.put("高层计划元素", map_object);
        // Types outside 0 to 3 leave the type entry out of the message.
        if (map_object_type == 0) otherini.put("高层计划元素类型", "阶段");
        else if (map_object_type == 1) otherini.put("高层计划元素类型", "步骤");
        else if (map_object_type == 2) otherini.put("高层计划元素类型", "交付物");
        else if (map_object_type == 3) otherini.put("高层计划元素类型", "里程碑");

        // Hashtable rejects null values, so absent dates are left out instead of being stored.
        if (planstartdate != null) otherini.put("高层计划元素开始日期", planstartdate);

        if (planenddate != null) otherini.put("高层计划元素结束日期", planenddate);

        SystemMsgManager sms = new SystemMsgManager();
        return sms.addSystemMsg(dbmanager,
                send_user_id,
                main_msg,
                61,
                current_object_id, projectid, 0L,
                0L, "0", otherini);
    }

    /**
     * 计算当前前置阶段对应后置阶段的计划日期
     *
     * @param dbmanager
     * @param preprojectid
     * @param prephaseid
     * @return
     * @throws Exception
     */
    public HashMap countPhasePlan(DBManager dbmanager, String preprojectid, String prephaseid) throws Exception {
        // Returns a single map built across all successors of the predecessor, plus a "size" flag
        // that is "0" when no relation row exists and "1" otherwise, whatever the count.
        StringBuffer _sql = new StringBuffer();
        // 根据当前阶段查询关系表前置阶段项
        List map_list = new ArrayList();
        HashMap map = new HashMap();
        try {

            PhaseRelationMapVO _map = null;
            Hashtable<?, ?> table = null;
            // 根据前置阶段查询映射关系阶段
            long preprojectidValue = Long.parseLong(preprojectid.trim());
            long prephaseidValue = Long.parseLong(prephaseid.trim());
            // All columns are fetched because every id and type field is read below.
            _sql.append("select wbs_map.*").append(" from wbs_map where preprojectid=" + preprojectidValue + " and prewbsid=" + prephaseidValue);
            Iterator iter = dbmanager.executeQueryVector3(_sql.toString()).iterator();

            while (iter.hasNext()) {
                _map = new PhaseRelationMapVO();
                table = (Hashtable<?, ?>) iter.next();
                _map.setWbsmapid(Integer.parseInt(table.get("wbsmapid".toUpperCase()).toString()));
                _map.setPrephaseid(Integer.parseInt(table.get("prewbsid".toUpperCase()).toString()));
                _map.setPreprojectid(Integer.parseInt(table.get("preprojectid".toUpperCase()).toString()));

                _map.setPostphaseid(Integer.parseInt(table.get("postwbsid".toUpperCase()).toString()));
                _map.setPostprojectid(Integer.parseInt(table.get("postprojectid".toUpperCase()).toString()));
                _map.setPrewbstype(Integer.parseInt(table.get("prewbstype".toUpperCase()).toString()));
                _map.setPostwbstype(Integer.parseInt(table.get("postwbstype".toUpperCase()).toString()));
                map_list.add(_map);
            }
            for (int i = 0; i < map_list.size(); i++) {
                _map = (PhaseRelationMapVO) map_list.get(i);
                // 计算关系日期
                map = countPhasePlanDate(dbmanager, map, _map.getPostprojectid(), _map.getPostphaseid(), _map.getPrewbstype(), _map.getPostwbstype());
            }

            if (map_list.size() == 0) map.put("size", "0");
            else map.put("size", "1");
            return map;
        }
        catch (SQLException e) {
            log.error("deletemap() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        }
        catch (Exception e) {
            log.error("deletemap() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 计算部分
     *
     * mode 3,4: 起止日期取同一天，工作量为0
     * type 1,2,3,4 取 PJ_PHASE；11,12,13,14 取 TK_BASEINFO；其他取 PJ_BASEINFO
     */
    public HashMap countPhasePlanDate(DBManager dbManager, HashMap phaseStep,int projectid, int preid, int mode, int type) throws Exception {
        // Merges the row of a phase, task or project, chosen by type, with the dates and workload
        // already in phaseStep. The result uses the keys planstartdate, planenddate, planworkload,
        // forecaststartdate, forecastenddate, actualstratdate and actualenddate. Only the branches
        // that apply set keys, so any key may be absent. phaseStep is only read, never written.
        StringBuffer sql = new StringBuffer("");
        ArrayList parameters = new ArrayList();
        HashMap result = new HashMap();
        try {
            //取父阶段或任务的起止时间
            if (type == 1 || type == 2 || type == 3 || type == 4) {
                // For types 1-4 the plan and forecast columns are swapped by alias. forecastdate
                // and forecastenddate come back as planstartdate and planenddate, and
                // planstartdate and planenddate come back as forecaststartdate and
                // forecastenddate. ACUTALENDDATE is also renamed to ACTUALENDDATE. Everything
                // below reads only the aliases, so changing an alias here changes which pj_phase
                // column feeds each result key.
                sql.append("select phasename,forecastdate planstartdate,forecastenddate planenddate,PHASEORSTEP,PLANWORKLOAD*8 PLANWORKLOAD,ACTUALSTARTDATE,ACUTALENDDATE ACTUALENDDATE,planstartdate forecaststartdate,planenddate forecastenddate from pj_phase ");
                sql.append("where projectid=" + projectid + " and phaseid=" + preid);
            } else if (type == 11 || type == 12 || type == 13 || type == 14) {
                // PLANWORKLOAD is divided by 60 in the query, so a stored 120 arrives here as 2.
                // The phase query above gives hours too (days times 8); the project query returns
                // planwork, which is kept in hours.
                sql.append("select taskname,planstartdate,planenddate,METATYPE,PLANWORKLOAD/60 PLANWORKLOAD,ACTUALSTARTDATE,ACTUALENDDATE,forecaststartdate,forecastenddate ");
                sql.append(" from tk_baseinfo where delflag=0 ");
                sql.append("and projectid=" + projectid + " and taskid=" + preid);
            } else {
                // Any type outside 1-4 and 11-14 reads the project row itself, with
                // requirestartdate and requireenddate used as the forecast dates.
                sql.append("select projectid,type,projectname,planstartdate,planenddate,planwork PLANWORKLOAD,ACTUALSTARTDATE,ACTUALENDDATE,requirestartdate forecaststartdate,requireenddate forecastenddate from pj_baseinfo where projectid=" + projectid);
            }
            // jhys is read from cfg_system once per DAO instance and then reused, so a later
            // change in cfg_system is not seen by this instance. Only the value 1 turns on the
            // forecast merging below.
            if (jhys < 0) {
                jhys = dbManager.executeQueryInt("select jhys from cfg_system");
            }
            // Only the first returned row is used; with no row the method returns an empty map.
            Iterator itr = dbManager.executeQueryVector3(sql.toString()).iterator();
            if (itr.hasNext()) {
                Hashtable row = (Hashtable) itr.next();
                // Row keys are looked up in upper case, so the SQL column names and aliases above
                // must match these names.
                String planstartdate = row.get("planstartdate".toUpperCase()).toString();
                String planenddate = row.get("planenddate".toUpperCase()).toString();
                String actualstartdate = row.get("ACTUALSTARTDATE".toUpperCase()).toString();
                String actualenddate = row.get("ACTUALENDDATE".toUpperCase()).toString();
                String forecaststartdate = row.get("forecaststartdate".toUpperCase()).toString();
                String forecastenddate = row.get("forecastenddate".toUpperCase()).toString();

                double planworkload = Double.parseDouble(row.get("PLANWORKLOAD").toString());
                int cont = 0;
                //判断事项下是否有子项目，或阶段，步骤，任务工作量
                if (type == 1 || type == 2 || type == 3 || type == 4) {
                    cont = dbManager.executeQueryInt("select count(*) from wbs_map where preprojectid=" + projectid + " and prewbsid=" + preid);
                }
                // With children, the figures to merge come from countPhasePlan for this project
                // and preid rather than from the row read above.
                if (cont != 0) {
                    HashMap r = countPhasePlan(dbManager,String.valueOf(projectid),String.valueOf(preid));
                    if (phaseStep.get("planenddate") != null && !phaseStep.get("planenddate").toString().equals("")) {
                        // Modes 3 and 4 collapse the range to one day. Both start and end become
                        // the later of the two end dates, and the workload becomes "0". On equal
                        // dates phaseStep's value is kept.
                        if (mode == 3 || mode == 4) {
                            // Dates are compared by appending " 00:00:00", so both maps must hold
                            // date-only "yyyy-MM-dd" text.
                            if (DateUtil.convertStringToDate(r.get("planenddate").toString() + " 00:00:00").after(DateUtil.convertStringToDate(phaseStep.get("planenddate").toString() + " 00:00:00"))) {
                                result.put("planenddate", r.get("planenddate").toString());
                                result.put("planstartdate", r.get("planenddate").toString());
                                result.put("planworkload", "0");
                            } else {
                                result.put("planenddate", phaseStep.get("planenddate").toString());
                                result.put("planstartdate", phaseStep.get("planenddate").toString());
                                result.put("planworkload", "0");
                            }
                        } else {
                            // Outside modes 3 and 4 the result spans both ranges: the later end
                            // date and the earlier start date. Ties keep phaseStep's value.
                            if (DateUtil.convertStringToDate(r.get("planenddate").toString() + " 00:00:00").after(DateUtil.convertStringToDate(phaseStep.get("planenddate").toString() + " 00:00:00"))) {
                                result.put("planenddate", r.get("planenddate").toString());
                            } else {
                                result.put("planenddate", phaseStep.get("planenddate").toString());
                            }
                            Date sd = DateUtil.convertStringToDate(r.get("planstartdate").toString() + " 00:00:00");

                            if (DateUtil.convertStringToDate(phaseStep.get("planstartdate").toString() + " 00:00:00").after(sd)) {
                                result.put("planstartdate", r.get("planstartdate").toString());
                            } else {
                                result.put("planstartdate", phaseStep.get("planstartdate").toString());
                            }
                            // Workloads are added as doubles and stored as text, so "8" plus "16"
                            // gives "24.0".
                            result.put("planworkload", String.valueOf(Double.parseDouble(phaseStep.get("planworkload").toString()) + Double.parseDouble(r.get("planworkload").toString())));
                        }
                    } else {
                        // When phaseStep has no plan end date the child figures are copied as they
                        // are. If the child map has none either, no plan keys are set.
                        if (r.get("planenddate") != null) {
                            result.put("planenddate", r.get("planenddate").toString());
                            result.put("planstartdate", r.get("planstartdate").toString());
                            result.put("planworkload", r.get("planworkload").toString());
                        }
                    }
                    // Forecast dates follow the same later-end, earlier-start and single-day rules
                    // as plan dates, but only when jhys is 1. Otherwise no forecast keys are
                    // written.
                    if (jhys == 1) {
                        if (phaseStep.get("forecastenddate") != null && !phaseStep.get("forecastenddate").toString().equals("")) {
                            if (mode == 3 || mode == 4) {
                                if (DateUtil.convertStringToDate(r.get("forecastenddate").toString() + " 00:00:00").after(DateUtil.convertStringToDate(phaseStep.get("forecastenddate").toString() + " 00:00:00"))) {
                                    result.put("forecastenddate", r.get("forecastenddate").toString());
                                    result.put("forecaststartdate", r.get("forecastenddate").toString());
                                } else {
                                    result.put("forecastenddate", phaseStep.get("forecastenddate").toString());
                                    result.put("forecaststartdate", phaseStep.get("forecastenddate").toString());
                                }
                            } else {
                                if (DateUtil.convertStringToDate(r.get("forecastenddate").toString() + " 00:00:00").after(DateUtil.convertStringToDate(phaseStep.get("forecastenddate").toString() + " 00:00:00"))) {
                                    result.put("forecastenddate", r.get("forecastenddate").toString());
                                } else {
                                    result.put("forecastenddate", phaseStep.get("forecastenddate").toString());
                                }
                                Date sd = DateUtil.convertStringToDate(r.get("forecaststartdate").toString() + " 00:00:00");

                                if (DateUtil.convertStringToDate(phaseStep.get("forecaststartdate").toString() + " 00:00:00").after(sd)) {
                                    result.put("forecaststartdate", r.get("forecaststartdate").toString());
                                } else {
                                    result.put("forecaststartdate", phaseStep.get("forecaststartdate").toString());
                                }
                            }
                        } else {
                            if (r.get("forecastenddate") != null) {
                                result.put("forecastenddate", r.get("forecastenddate").toString());
                                result.put("forecaststartdate", r.get("forecaststartdate").toString());
                            }
                        }
                    }
                    // The key is spelled actualstratdate throughout and must match the callers'
                    // maps. This branch runs when phaseStep carries either actual date.
                    if ((phaseStep.get("actualenddate") != null && !phaseStep.get("actualenddate").toString().equals("")) || (phaseStep.get("actualstratdate") != null && !phaseStep.get("actualstratdate").toString().equals(""))) {
                        if (mode == 3 || mode == 4) {
                            if (r.get("actualenddate") != null && !r.get("actualenddate").toString().equals("")) {
                                if (DateUtil.convertStringToDate(r.get("actualenddate").toString() + " 00:00:00").after(DateUtil.convertStringToDate(phaseStep.get("actualenddate").toString() + " 00:00:00"))) {
                                    result.put("actualenddate", r.get("actualenddate").toString());
                                    result.put("actualstratdate", r.get("actualenddate").toString());
                                } else {
                                    result.put("actualenddate", phaseStep.get("actualenddate").toString());
                                    result.put("actualstratdate", phaseStep.get("actualenddate").toString());
                                }
                            } else {
                                // In modes 3 and 4, a missing or empty child actual end clears
                                // both actual dates, even when phaseStep had them.
                                result.put("actualenddate", "");
                                result.put("actualstratdate", "");
                            }
                        } else {
                            if (phaseStep.get("actualenddate") != null && !phaseStep.get("actualenddate").toString().equals("")) {
                                if (r.get("actualenddate") != null && !r.get("actualenddate").toString().equals("")) {
                                    if (DateUtil.convertStringToDate(r.get("actualenddate").toString() + " 00:00:00").after(DateUtil.convertStringToDate(phaseStep.get("actualenddate").toString() + " 00:00:00"))) {
                                        result.put("actualenddate", r.get("actualenddate").toString());
                                    } else {
                                        result.put("actualenddate", phaseStep.get("actualenddate").toString());
                                    }
                                } else {
                                    // A child map with no actualenddate key keeps phaseStep's end.
                                    // A key holding an empty string clears the end instead.
                                    if (r.get("actualenddate") == null) {
                                        result.put("actualenddate", phaseStep.get("actualenddate").toString());
                                    } else {
                                        result.put("actualenddate", "");
                                    }
                                }
                            } else {
                                result.put("actualenddate", "");
                            }
                            if (phaseStep.get("actualstratdate") != null && !phaseStep.get("actualstratdate").toString().equals("")) {
                                if (r.get("actualstratdate") != null && !r.get("actualstratdate").toString().equals("")) {
                                    // The earlier of the two actual start dates wins; ties keep
                                    // phaseStep's value.
                                    if (DateUtil.convertStringToDate(r.get("actualstratdate").toString() + " 00:00:00").before(DateUtil.convertStringToDate(phaseStep.get("actualstratdate").toString() + " 00:00:00"))) {
                                        result.put("actualstratdate", r.get("actualstratdate").toString());
                                    } else {
                                        result.put("actualstratdate", phaseStep.get("actualstratdate").toString());
                                    }
                                } else {
                                    result.put("actualstratdate", phaseStep.get("actualstratdate").toString());
                                }
                            } else {
                                if (r.get("actualstratdate") != null && !r.get("actualstratdate").toString().equals("")) {
                                    result.put("actualstratdate", r.get("actualstratdate").toString());
                                }
                            }
                        }
                    } else {
                        // Only a missing actualenddate key in phaseStep lets the child's end
                        // through. A key holding an empty string always yields an empty end.
                        if (phaseStep.get("actualenddate") == null) {
                            if (r.get("actualenddate") != null && !r.get("actualenddate").toString().equals("")) {
                                result.put("actualenddate", r.get("actualenddate").toString());
                            } else {
                                result.put("actualenddate", "");
                            }
                        } else {
                            result.put("actualenddate", "");
                        }
                        if (r.get("actualstratdate") != null && !r.get("actualstratdate").toString().equals("")) {
                            result.put("actualstratdate", r.get("actualstratdate").toString());
                        }
                    }
                } else {
                    if (mode == 3 || mode == 4) {
                        if (phaseStep.get("planenddate") != null && !phaseStep.get("planenddate").toString().equals("")) {
                            if (planenddate != null && !planenddate.equals("")) {
                                // Row dates are parsed and formatted again as "yyyy-MM-dd" before
                                // comparing, which drops any time part from the database.
                                String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(planenddate));
                                String oldplandate = phaseStep.get("planenddate").toString();
                                if (DateUtil.convertStringToDate(newplandate + " 00:00:00").after(DateUtil.convertStringToDate(oldplandate + " 00:00:00"))) {
                                    result.put("planenddate", newplandate);
                                    result.put("planstartdate", newplandate);
                                    result.put("planworkload", "0");
                                } else {
                                    result.put("planenddate", phaseStep.get("planenddate").toString());
                                    result.put("planstartdate", phaseStep.get("planenddate").toString());
                                    result.put("planworkload", "0");
                                }
                            } else {
                                result.put("planenddate", phaseStep.get("planenddate").toString());
                                result.put("planstartdate", phaseStep.get("planenddate").toString());
                                result.put("planworkload", "0");
                            }


                        } else {
                            if (planenddate != null && !planenddate.equals("")) {
                                String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(planenddate));
                                result.put("planenddate", newplandate);
                                result.put("planstartdate", newplandate);
                                result.put("planworkload", "0");
                            }
                        }
                        if (jhys == 1) {
                            if (phaseStep.get("forecastenddate") != null && !phaseStep.get("forecastenddate").toString().equals("")) {
                                if (forecastenddate != null && !forecastenddate.equals("")) {
                                    String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(forecastenddate));
                                    String oldplandate = phaseStep.get("forecastenddate").toString();
                                    if (DateUtil.convertStringToDate(newplandate + " 00:00:00").after(DateUtil.convertStringToDate(oldplandate + " 00:00:00"))) {
                                        result.put("forecastenddate", newplandate);
                                        result.put("forecaststartdate", newplandate);
                                    } else {
                                        result.put("forecastenddate", phaseStep.get("forecastenddate").toString());
                                        result.put("forecaststartdate", phaseStep.get("forecastenddate").toString());
                                    }
                                } else {
                                    result.put("forecastenddate", phaseStep.get("forecastenddate").toString());
                                    result.put("forecaststartdate", phaseStep.get("forecastenddate").toString());
                                }
                            } else {
                                if (forecastenddate != null && !forecastenddate.equals("")) {
                                    String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(forecastenddate));
                                    result.put("forecastenddate", newplandate);
                                    result.put("forecaststartdate", newplandate);
                                }
                            }
                        }
                        // Without children, modes 3 and 4 apply the same single-day rule to the
                        // row's actual dates: the later end wins and is also used as the start.
                        if ((phaseStep.get("actualenddate") != null && !phaseStep.get("actualenddate").toString().equals("")) || (phaseStep.get("actualstratdate") != null && !phaseStep.get("actualstratdate").toString().equals(""))) {
                            if (actualenddate != null && !actualenddate.equals("")) {
                                String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(actualenddate));
                                String oldplandate = phaseStep.get("actualenddate").toString();
                                if (DateUtil.convertStringToDate(newplandate + " 00:00:00").after(DateUtil.convertStringToDate(oldplandate + " 00:00:00"))) {
                                    result.put("actualenddate", newplandate);
                                    result.put("actualstratdate", newplandate);
                                } else {
                                    result.put("actualenddate", phaseStep.get("actualenddate").toString());
                                    result.put("actualstratdate", phaseStep.get("actualenddate").toString());
                                }
                            } else {
                                result.put("actualenddate", "");
                                result.put("actualstratdate", "");
                            }
                        } else {
                            // If phaseStep holds an actualenddate key with an empty string,
                            // neither actual key is written here.
                            if (phaseStep.get("actualenddate") == null) {
                                if (actualenddate != null && !actualenddate.equals("")) {
                                    String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(actualenddate));
                                    result.put("actualenddate", newplandate);
                                    result.put("actualstratdate", newplandate);
                                } else {
                                    result.put("actualenddate", "");
                                    result.put("actualstratdate", "");
                                }
                            }
                        }
                    } else {

                        // Outside modes 3 and 4 the row's range is merged with phaseStep's: later
                        // end, earlier start, and summed workloads. Without a phaseStep plan end,
                        // the row's dates and workload are taken alone.
                        if (phaseStep.get("planenddate") != null && !phaseStep.get("planenddate").toString().equals("")) {
                            if (planenddate != null && !planenddate.equals("")) {
                                String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(planenddate));
                                String oldplandate = phaseStep.get("planenddate").toString();
                                if (DateUtil.convertStringToDate(newplandate + " 00:00:00").after(DateUtil.convertStringToDate(oldplandate + " 00:00:00"))) {
                                    result.put("planenddate", newplandate);
                                } else {
                                    result.put("planenddate", phaseStep.get("planenddate"));
                                }
                            }
                            if (planstartdate != null && !planstartdate.equals("")) {
                                String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(planstartdate));
                                String oldplandate = phaseStep.get("planstartdate").toString();
                                if (DateUtil.convertStringToDate(newplandate + " 00:00:00").before(DateUtil.convertStringToDate(oldplandate + " 00:00:00"))) {
                                    result.put("planstartdate", newplandate);
                                } else {
                                    result.put("planstartdate", phaseStep.get("planstartdate"));
                                }
                            }
                            // A task row stored at 150 contributes 2.5, so a phaseStep workload of
                            // "1" becomes "3.5".
                            result.put("planworkload", String.valueOf(Double.parseDouble(phaseStep.get("planworkload").toString()) + planworkload));
                        } else {
                            String enddate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(planenddate));
                            String startdate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(planstartdate));
                            result.put("planstartdate", startdate);
                            result.put("planenddate", enddate);
                            result.put("planworkload", String.valueOf(planworkload));
                        }
                        if (jhys == 1) {
                            if (phaseStep.get("forecastenddate") != null && !phaseStep.get("forecastenddate").toString().equals("")) {
                                if (forecastenddate != null && !forecastenddate.equals("")) {
                                    String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(forecastenddate));
                                    String oldplandate = phaseStep.get("forecastenddate").toString();
                                    if (DateUtil.convertStringToDate(newplandate + " 00:00:00").after(DateUtil.convertStringToDate(oldplandate + " 00:00:00"))) {
                                        result.put("forecastenddate", newplandate);
                                    } else {
                                        result.put("forecastenddate", phaseStep.get("forecastenddate"));
                                    }
                                }
                                if (forecaststartdate != null && !forecaststartdate.equals("")) {
                                    String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(forecaststartdate));
                                    String oldplandate = phaseStep.get("forecaststartdate").toString();
                                    if (DateUtil.convertStringToDate(newplandate + " 00:00:00").before(DateUtil.convertStringToDate(oldplandate + " 00:00:00"))) {
                                        result.put("forecaststartdate", newplandate);
                                    } else {
                                        result.put("forecaststartdate", phaseStep.get("forecaststartdate"));
                                    }
                                }
                            } else {
                                String enddate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(forecastenddate));
                                String startdate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(forecaststartdate));
                                result.put("forecaststartdate", startdate);
                                result.put("forecastenddate", enddate);
                            }
                        }
                        if ((phaseStep.get("actualenddate") != null && !phaseStep.get("actualenddate").toString().equals("")) || (phaseStep.get("actualstratdate") != null && !phaseStep.get("actualstratdate").toString().equals(""))) {
                            // The row's actual end is compared only when phaseStep has an actual
                            // end. If phaseStep has only a start, no actualenddate key is written
                            // unless the row's end is empty, in which case it is cleared.
                            if (actualenddate != null && !actualenddate.equals("")) {
                                if (phaseStep.get("actualenddate") != null && !phaseStep.get("actualenddate").toString().equals("")) {
                                    String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(actualenddate));
                                    String oldplandate = phaseStep.get("actualenddate").toString();
                                    if (DateUtil.convertStringToDate(newplandate + " 00:00:00").after(DateUtil.convertStringToDate(oldplandate + " 00:00:00"))) {
                                        result.put("actualenddate", newplandate);
                                    } else {
                                        result.put("actualenddate", phaseStep.get("actualenddate").toString());
                                    }
                                }
                            } else {
                                result.put("actualenddate", "");
                            }
                            if (actualstartdate != null && !actualstartdate.equals("")) {
                                if (phaseStep.get("actualstratdate") != null && !phaseStep.get("actualstratdate").toString().equals("")) {
                                    String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(actualstartdate));
                                    String oldplandate = phaseStep.get("actualstratdate").toString();
                                    if (DateUtil.convertStringToDate(newplandate + " 00:00:00").before(DateUtil.convertStringToDate(oldplandate + " 00:00:00"))) {
                                        result.put("actualstratdate", newplandate);
                                    } else {
                                        result.put("actualstratdate", phaseStep.get("actualstratdate").toString());
                                    }
                                } else {
                                    // Here the row's actual start is stored as read, not
                                    // reformatted to "yyyy-MM-dd".
                                    result.put("actualstratdate", actualstartdate);
                                }
                            } else {
                                if (phaseStep.get("actualstratdate") != null && !phaseStep.get("actualstratdate").toString().equals("")) {
                                    result.put("actualstratdate", phaseStep.get("actualstratdate").toString());
                                }
                            }
                        } else {
                            if (phaseStep.get("actualenddate") == null) {
                                if (actualenddate != null && !actualenddate.equals("")) {
                                    String newplandate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(actualenddate));
                                    result.put("actualenddate", newplandate);
                                } else {
                                    result.put("actualenddate", "");
                                }
                            }
                            // The row's actual start is taken whenever present, because phaseStep
                            // has no actual dates to compare it with in this branch.
                            if (actualstartdate != null && !actualstartdate.equals("")) {
                                String enddate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(actualstartdate));
                                result.put("actualstratdate", enddate);
                            }
                        }
                    }
                }
            }
        } catch (SQLException e) {
            // Both SQL and other failures are logged and rethrown as a plain Exception carrying
            // only the message. Callers cannot tell the two apart, and the original exception is
            // not attached as the cause.
            log.error("countPhasePlanDate() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        } catch (Exception e) {
            log.error("countPhasePlanDate() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
            throw new Exception(e.getMessage());
        }
        return result;
    }
	/*
	 * 发送消息
	 */
	public void sendMessageMap(DBManager db, String projectid,String planDate, long projectID,long phaseID,int execorid) throws Exception {
	    StringBuffer sqlBuf = new StringBuffer();
		List pmList = new ArrayList();
		HashMap prPhaseBaseMap = new HashMap();
		try {
			/* 提取数据
			 * 1.提取前里程碑的关联关系
			 * */
			sqlBuf
			.append("select wbs_map.*")
			.append( ",(select projectName from pj_baseinfo where projectid=wbs_map.postprojectid) projectName")
			.append(",(select phasename from pj_phase where projectid=wbs_map.postprojectid and phaseid=wbs_map.postwbsid) phasename")
			.append(" from wbs_map where postprojectid="+projectID + " and postwbsid="+phaseID+" and prewbstype=3");
							
			Vector qryVec = db.executeQueryVector3(sqlBuf.toString());

			for (Iterator iter = qryVec.iterator(); iter.hasNext();) {
				PhaseRelationMapVO rmVO = new PhaseRelationMapVO();
				Hashtable ht = (Hashtable) iter.next();
				rmVO.setWbsmapid(Integer.parseInt(ht.get("wbsmapid".toUpperCase())
						.toString()));
				rmVO.setPrephaseid(Integer.parseInt(ht.get("prewbsid".toUpperCase())
						.toString()));
				rmVO.setPreprojectid(Integer.parseInt(ht.get("preprojectid".toUpperCase())
						.toString()));
				rmVO.setPostphaseid(Integer.parseInt(ht.get("postwbsid".toUpperCase())
						.toString()));
				rmVO.setPostprojectid(Integer.parseInt(ht.get("postprojectid".toUpperCase())
						.toString()));
				rmVO.setPrewbstype(Integer.parseInt(ht.get("prewbstype".toUpperCase())
						.toString()));
				rmVO.setPostwbstype(Integer.parseInt(ht.get("postwbstype".toUpperCase()).toString()));
				// If the phase or project subquery finds no row, this toString fails and the whole
				// send stops with an Exception.
				rmVO.setPhasename(ht.get("phasename".toUpperCase()).toString());
				rmVO.setProjectName(ht.get("projectName".toUpperCase()).toString());
				pmList.add(rmVO);
			}

			/* 封装消息
			 * 2.为前里程碑所在业务对象责任人发送消息	
			 * */
			for(int i=0;i<pmList.size();i++){
				PhaseRelationMapVO rmVO = (PhaseRelationMapVO)pmList.get(i);
				/* 消息发送	
				 * 3.发送消息
				 * */
				prPhaseBaseMap = countPhasePlanDate(db,prPhaseBaseMap,rmVO.getPostprojectid(),rmVO.getPostphaseid(),
						rmVO.getPrewbstype(),rmVO.getPostwbstype());
				
				Hashtable context = new Hashtable();	
				context.put("归属业务对象", rmVO.getProjectName());
				context.put("里程碑", rmVO.getPhasename());
				context.put("里程碑计划日期", planDate);
				// The message goes to the predecessor milestone and its project. The context
				// carries the post milestone's project name, milestone name and planDate.
				db.executeBatch(new SystemMsgManager().addSystemMsg(db,execorid,"里程碑",35,rmVO.getPrephaseid(),rmVO.getPreprojectid(),0,0,"0",context));
				// Recursion continues up the chain as long as the predecessor milestone has type-3
				// predecessors of its own, so every milestone further up is also notified.
				int phaseCount = db.executeQueryInt("select count(*) from wbs_map where postprojectid="+rmVO.getPreprojectid()+" and postwbsid="+rmVO.getPrephaseid()+
						" and prewbstype=3");
				if(phaseCount>0){
					//递归发送消息
					 sendMessageMap(db, projectid, planDate, rmVO.getPreprojectid(), rmVO.getPrephaseid(), execorid);
				}
			}
			if(pmList.size() ==0){
				prPhaseBaseMap.put("size", "0");
			}else{
				prPhaseBaseMap.put("size", "1");
			}
			
		}catch (SQLException e) {
			log.error("deletemap() [message]:" + e.getMessage() + " [String]:" + e.toString()
					+ " [sql]:");
			// Callers receive a plain Exception holding only the message text.
			throw new Exception(e.getMessage());
		}catch (Exception e) {
			log.error("deletemap() [message]:" + e.getMessage() + " [String]:" + e.toString()
					+ " [sql]:");
			throw new Exception(e.getMessage());
		}
		

	}
	
	

	public void setCurrentphase(DBManager db, long phaseID) throws Exception  {
		StringBuffer sqlBuf = new StringBuffer();
		List pmList = new ArrayList();
		HashMap prPhaseBaseMap = new HashMap();
		/*
		 * 项目中没有当前阶段时，将第一个阶段设为当前阶段
		 */
		try {
			
			// A result of 0 counts as no current phase. phaseID is matched against the projectid
			// column.
			if(db.executeQueryInt("select phaseid from pj_phase where delflag=0 and currentphase=1 and projectid=" +phaseID)==0){
				db.update("update pj_phase set currentphase=1,PHASESTATUS=1 where delflag=0 and sequencekey='10000001' and projectid=" + phaseID);
			}

		} catch (SQLException e) {
			log.error("setCurrentphase() [message]:" + e.getMessage() + " [String]:" + e.toString()
					+ " [sql]:");
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("setCurrentphase() [message]:" + e.getMessage() + " [String]:" + e.toString()
					+ " [sql]:");
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 工作计划状态位检查
	 * @param db
	 * @param projectPV
	 * @param templatetype 结合分解模板类型
	 * @param templateid
	 * @return PhaseFlag 阶段状态
	 */
	public PhaseInfoFlagVO getPhaseInfoFlag(DBManager db,int projectPV,int templatetype,int templateid)throws Exception{
		PhaseInfoFlagVO flagVo = new PhaseInfoFlagVO();
		try{
			// initPhase holds the number of undeleted current phases, not initial ones.
			flagVo.initPhase = db.executeQueryInt("select count(phaseID) as cnt from pj_phase where projectID = "+projectPV
										+" and delflag = 0 and currentphase = 1");
			int checkFlag = 0;
			// delFlag is 0 when either the template type or the id is 0. Otherwise it is the
			// number of undeleted mandatory template phases, meaning those with a null projectid.
			if(templatetype == 0 || templateid == 0)flagVo.delFlag = 0;
			else if(checkFlag == 0) flagVo.delFlag = db.executeQueryInt("select count(phaseID) as cnt from pj_phase where projectid is null and ismantory = 1 and delflag = 0 and methodtemplateid = "+templateid);
			if(checkFlag != 0)flagVo.workFlowFlag = db.executeQueryInt("select count(phaseID) as cnt from pj_phase where projectid is null and fixworkflow = 1 and delflag = 0 and methodtemplateid = "+templateid);
		}catch(Exception e){
			throw new Exception(e.getMessage());
		}		
		return flagVo;
	}
	
	/**
	* 取里程碑的设定内容。
	*/
	public String getFlag(DBManager db, String projectid) 
	{
		String flagBackVal = "0";
		
		if(projectid == null || projectid.trim().length() == 0){
			return flagBackVal;
		}
		
		//取得FLAG设置
		String systemId = "";
		String slSql = "";
		// A projectid above 20 is used as SYSTEMID directly, and 0 to 3 map to 21, 24, 22 and 23.
		// Any other number leaves systemId empty. Text that is not a number throws
		// NumberFormatException to the caller, because the parse sits outside the try.
		if(Integer.parseInt(projectid) > 20)
			systemId = projectid;
		else if("0".equals(projectid))
			systemId = "21";
		else if("1".equals(projectid))
			systemId = "24";
		else if("2".equals(projectid))
			systemId = "22";
		else if("3".equals(projectid))
			systemId = "23";
		
		slSql = "select OPVALUE from cfg_system_config where SYSTEMID = '"+systemId+"'";
		try{
			// If the query fails or returns null, "0" is returned.
			flagBackVal = db.executeQueryString(slSql);
			if(flagBackVal==null)
				flagBackVal="0";
		}catch(Exception ex){
			ex.printStackTrace();
			log.error("[sql:]" + slSql);
		}
		
		return flagBackVal;
	}
	
	/**
	* 取当前状态编号。
	*/
	public String getIsNowStat(DBManager db, String projectid, String phaseid) 
	{
		String flagBackVal = "0";
		
		if(phaseid == null || phaseid.trim().length() == 0){
			return flagBackVal;
		}
				
				
		// Single quotes are doubled so phaseid stays inside the SQL string literal.
		String sqlNowStat = "select currentphase  from pj_phase where phaseid = '"+phaseid.replace("'", "''")+"'";
		try{
			flagBackVal = db.executeQueryString(sqlNowStat);
			if(flagBackVal==null)
				flagBackVal="0";
		}catch(Exception ex){
			ex.printStackTrace();
			log.error("[sql:]" + sqlNowStat);
		}
		
		return flagBackVal;
	}
	
	/**
	 * 取得阶段标志：配置项21有效时为0，存在当前阶段时为1，存在初始阶段时为2，否则为0。
	 * @param  db
	 * @param  projectid         项目主键
	 * @return flagBackVal       设定内容
	 * */
	public String getPhaseFlag(DBManager db, long projectid) 
	{
		String flagBackVal = "0";
		
		String slSql = "select OPVALUE from cfg_system_config where SYSTEMID = 21";
		try {
			// Any positive OPVALUE for config 21 returns "0" straight away. A current phase takes
			// priority over an initial one, and deleted phases are counted as well.
			if(db.executeQueryInt(slSql) > 0){
				return flagBackVal;
			}
			if(db.executeQueryInt("select count(phaseid) from pj_phase where projectid=" + projectid +" and currentphase = 1")>0){
				flagBackVal = "1";
			}else if(db.executeQueryInt("select count(phaseid) from pj_phase where projectid=" + projectid +" and initphase = 1")>0){
				flagBackVal= "2";
			}
		} catch (Exception e) {
			log.error(e.getMessage(),e);
		}
		
		return flagBackVal;
	}
	
	/**
	* 清除、设置现在状态。
	 * @param  db
	 * @param  projectid
	 * @param  phaseid           对象主键（阶段、里程碑），-1时对整个项目操作
	 * @param  action            clearNowStat：清除现在状态
	 * @return flagBackVal       指定阶段的信息（projectid、phaseid、phasename、methodtemplateid）
	 * */
	public HashMap changeCurrentphase(DBManager db, String projectid, String phaseid, String action) 
	{
		HashMap flagBackVal = new HashMap();
		String slSql = "";
		String slSql2 = "";
		List updateTabs = new ArrayList();
		
		// A null phaseid throws here, outside the try. A phaseid of "-1" acts on the whole
		// project.
		if(phaseid.equals("-1")){
			try{
				if("clearNowStat".equals(action)){
					slSql = "update pj_phase set currentphase=0 where projectid="+Long.parseLong(projectid.trim());
					updateTabs.add(slSql);
				}else{
					// Clearing comes before setting in the same batch, so only the phases set
					// afterwards end up current.
					slSql = "update pj_phase set currentphase=0 where projectid="+Long.parseLong(projectid.trim());
					updateTabs.add(slSql);
					
					slSql2 = "update pj_phase set currentphase=1 where initphase = 1 and projectid="+Long.parseLong(projectid.trim());
					updateTabs.add(slSql2);
				}


				db.executeBatch(updateTabs);
											
			}catch(Exception ex){
				ex.printStackTrace();
				log.error("[sql:]" + slSql);
				log.error("[sql3:]" + slSql2);
			}
		}else{
			try{
				//取得指定阶段的信息
				Hashtable slData = db.executeQueryHashtable("select * from pj_phase where phaseid = "+Long.parseLong(phaseid.trim()));
				// The map is filled only when the phase row exists. Errors are logged and not
				// rethrown, so callers may get an empty map.
				if(slData != null && slData.size() != 0){
					flagBackVal.put("projectid", projectid);
					flagBackVal.put("phaseid", phaseid);
					flagBackVal.put("phasename", slData.get("phasename".toUpperCase()).toString());
					flagBackVal.put("methodtemplateid", slData.get("methodtemplateid".toUpperCase()).toString());
				}
				
				if(phaseid != null && phaseid.trim().length() != 0){
					if("clearNowStat".equals(action)){
						slSql = "update pj_phase set currentphase=0 where phaseid="+Long.parseLong(phaseid.trim());
						updateTabs.add(slSql);
					}else{
						slSql = "update pj_phase set currentphase=0 where projectid="+Long.parseLong(projectid.trim());
						updateTabs.add(slSql);
						
						slSql2 = "update pj_phase set currentphase=1 where phaseid="+Long.parseLong(phaseid.trim());
						updateTabs.add(slSql2);
					}
				}

				db.executeBatch(updateTabs);
											
			}catch(Exception ex){
				ex.printStackTrace();
				log.error("[sql:]" + slSql);
				log.error("[sql3:]" + slSql2);
			}
		}
		
		return flagBackVal;
	}

	/**
	 * 时点比较。获取历史基准版本列表
	 */
	public ArrayList getCompateItemList(DBManager db,String projectID)throws Exception {
		StringBuffer sqlBuf = new StringBuffer();
		ArrayList pmList = new ArrayList();
		HashMap prPhaseBaseMap = new HashMap();

		try {
			sqlBuf
					.append("select distinct projectver from pj_phase_his")
					.append(" where projectid  = "	+ Long.parseLong(projectID.trim()) + " order by projectver desc");
			
			Vector qryVec = db.executeQueryVector3(sqlBuf.toString());
			Iterator iter = qryVec.iterator();
			// i counts down from the number of versions, so the newest version, which is first in
			// descending order, gets the highest label. With three versions the labels are 基准3,
			// 基准2 and 基准1.
			int i = qryVec.size();
			for (;iter.hasNext(); i--) {
				PhaseRelationMapVO rmVO = new PhaseRelationMapVO();
				Hashtable ht = (Hashtable) iter.next();
				
				String projectver =ht.get("projectver".toUpperCase()).toString();
				// Each version gives two entries, "label,0,ver" for the plan and "label,1,ver" for
				// the forecast. For example, version 5 of two gives "基准2-计划,0,5".
				pmList.add("基准"+Integer.toString(i)+"-计划"+","+"0"+","+projectver);
				pmList.add("基准"+Integer.toString(i)+"-预测"+","+"1"+","+projectver);	
			}
			return pmList;
		} catch (SQLException e) {
			log.error("deletemap() [message]:" + e.getMessage() + " [String]:" + e.toString()
					+ " [sql]:");
				throw new Exception(e.getMessage());
		}catch (Exception e) {
			log.error("deletemap() [message]:" + e.getMessage() + " [String]:" + e.toString()
					+ " [sql]:");
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * 时点比较。计划值比较
	 */
	public ArrayList phaseCompare(ArrayList compareList,ArrayList baseList)throws Exception{
		ArrayList dataList = null;
		try{			
			//初始化
			dataList =  new ArrayList(0);
			
			/*将计划值列表内容分组。按阶段的ID*/
			HashMap base = new HashMap();
			for(int phaseIndex = 0 ; phaseIndex < baseList.size(); phaseIndex++){
				PhaseVO phaseVO = (PhaseVO)baseList.get(phaseIndex);
				// If a phase id appears twice, the later entry replaces the earlier one.
				base.put(String.valueOf(phaseVO.phaseid),phaseVO);				
			}
			
			/*生成比较数值，加入至dataList*/
			for(int phaseIndex = 0 ; phaseIndex < compareList.size(); phaseIndex++){				
				// Each compare phase adds exactly three rows, in the order base, compare,
				// deviation.
				PhaseVO phaseVOC = (PhaseVO)compareList.get(phaseIndex);
				PhaseVO phaseVOB = (PhaseVO)base.get(String.valueOf(phaseVOC.phaseid));
				
				boolean isNew = false;
				
				// When a phase is not in the base list, the base row gets a copy of its ids with
				// blank plan dates and isNew is set, so the compare row keeps the phase's own
				// values, the deviation dates become "" and the workDay and workload deviations 0.
				if(phaseVOB==null){
					phaseVOB = new PhaseVO();
					phaseVOB.phaseid = phaseVOC.phaseid;
					phaseVOB.parentphaseid = phaseVOC.parentphaseid;
					phaseVOB.sequencekey = phaseVOC.sequencekey;
					phaseVOB.userIDList = phaseVOC.userIDList;
					phaseVOB.planstartdate = "";
					phaseVOB.planenddate = "";
					phaseVOB.planWorkDay = 0;
					phaseVOB.planworkload = 0;
					phaseVOB.description = "";
					
					isNew = true;
				}
				//被比较（即基准）
				dataList.add(getBaseLineRowData(phaseVOB,"被比较",phaseVOC.phasename,phaseVOC.phaseorstep));
				
				//比较（即对比的本体）
				dataList.add(getBaseLineRowData(phaseVOC,"比较","",phaseVOC.phaseorstep));
				
				//偏差处理
				dataList.add(getCompareRowData(phaseVOC,phaseVOB,isNew));
			}			
			
			return 	dataList;
		}catch(Exception e){
			log.error("phaseCompare() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw e;
		}
		
	}
	
	/**
	 * 时点比较。基准列接口
	 * @param phaseVO 根据预测计划类型获取的计划对象
	 * @param typeName 类型名称
	 * @param phaseName 名称
	 * @param phaseorstep 阶段或步骤类型
	 * @return HashMap 指定格式
	 */
	private HashMap getBaseLineRowData(PhaseVO phaseVO,String typeName,String phaseName,int phaseorstep){
		HashMap rowMap = new HashMap();	
		// A phaseid or parentphaseid of 0 is written as 1.
		rowMap.put("phaseID",phaseVO.phaseid==0?1:phaseVO.phaseid);
		rowMap.put("parentPhaseID",phaseVO.parentphaseid==0?1:phaseVO.parentphaseid);
		rowMap.put("phaseName",phaseName);		
		rowMap.put("typeName",typeName);
		
		// Only the base row carries sequenceKey and phaseorstep. The other rows leave them blank.
		if(typeName.equals("被比较")){			
			rowMap.put("sequenceKey",phaseVO.sequencekey);	
			rowMap.put("phaseorstep",phaseorstep);
		}else{
			rowMap.put("sequenceKey","");
			rowMap.put("phaseorstep","");
		}
		
		if(phaseVO==null){
			rowMap.put("startDate","");
			rowMap.put("endDate","");
			rowMap.put("workDay","");
			rowMap.put("workload","");
			rowMap.put("description","");
			rowMap.put("owner","");
		}else{
			rowMap.put("startDate",phaseVO.planstartdate);
			rowMap.put("endDate",phaseVO.planenddate);
			rowMap.put("workDay",phaseVO.planWorkDay);
			rowMap.put("workload",phaseVO.planworkload);
			rowMap.put("description",phaseVO.description);			
			rowMap.put("owner",phaseVO.userIDList);	
		}
		
		return rowMap;
	}
	
	/**
	 * 时点比较。偏差值处理接口
	 * @param phaseVOC 比较(compare)计划对象
	 * @param phaseVOB 比较(base)计划对象
	 * @param isNew 基准中不存在该计划
	 */
	private HashMap getCompareRowData(PhaseVO phaseVOC,PhaseVO phaseVOB,boolean isNew) throws ParseException{
		HashMap rowMap = new HashMap();	
		
		//新增的计划暂时无法对比起始完了时间，则不处理		
		if(phaseVOB==null)	return getBaseLineRowData(phaseVOB,"偏差","",0);
		//非0化处理
		rowMap.put("phaseID",phaseVOC.phaseid==0?1:phaseVOC.phaseid);
		rowMap.put("parentPhaseID",phaseVOC.parentphaseid==0?1:phaseVOC.parentphaseid);
		rowMap.put("phaseName","");		
		rowMap.put("typeName","偏差");
		rowMap.put("sequenceKey","");	
		rowMap.put("phaseorstep","");
		
		//起始时间
		if(phaseVOC.planstartdate.equals("")||phaseVOB.planstartdate.equals(""))
			rowMap.put("startDate","");
		else		
			rowMap.put("startDate",getDays(phaseVOB.planstartdate,phaseVOC.planstartdate));
		
		//完了时间
		if(phaseVOC.planenddate.equals("")||phaseVOB.planenddate.equals(""))
			rowMap.put("endDate","");
		else		
			rowMap.put("endDate",getDays(phaseVOB.planenddate,phaseVOC.planenddate));	
		
		//工期
		if(isNew) 		
			rowMap.put("workDay",0);
		else
			rowMap.put("workDay",phaseVOC.planWorkDay-phaseVOB.planWorkDay);		
		
		//工作量
		if(isNew)
			rowMap.put("workload",0);
		else
			rowMap.put("workload",phaseVOC.planworkload-phaseVOB.planworkload);
		
		//备注&责任人
		rowMap.put("description","");
		rowMap.put("owner","");		
		
		return rowMap;
	}
	
	/**
	 * 时点比较。时间差算出接口
	 * @param fromDate 起始时间
	 * @param toDate 终了时间
	 */
	private String getDays(String fromDate,String toDate) throws ParseException{
		if(fromDate == null || toDate == null || 
				fromDate.equals("") || toDate.equals(""))	return "";
		// Strings shorter than 10 characters cannot hold a yyyy-MM-dd date, so they give "".
		if(fromDate.length()<10||toDate.length()<10) return "";
		
		String planstartdate = new DateUtil().interceptDate(fromDate);
		String	forecastdate =new DateUtil().interceptDate(toDate);
		int  actu_day = DateUtil1.getDays(DateUtil.convertStringToDate("yyyy-MM-dd", planstartdate),DateUtil.convertStringToDate("yyyy-MM-dd", forecastdate));					
		return String.valueOf(actu_day);	
	}

	/**
	 * 返回阶段文件树形列表
	 */
	public ArrayList getDeliverablesTree(DBManager db, 
										 ArrayList eleList,  //阶段列表
										 PhaseVO phaseVO,  
										 String projectPV,
										 int orgID)throws Exception {
		
		ArrayList dataList = null;
		try {
			dataList =  new ArrayList(0);
			StringBuffer sql = new StringBuffer();
			sql.append("select sequencekey from pj_phase where projectID = ")
				.append(Long.parseLong(projectPV))
				.append(" and delflag = 0 and phaseorstep = 2");
			
			Vector person = db.executeQueryVector3(sql.toString());
			
			// The caller's phaseVO is changed here into the project head row: phaseid 0, parent
			// -1, phaseorstep 4.
			phaseVO.phasename = getProjectName(db, Long.parseLong(projectPV)).projectname;
			phaseVO.parentphaseid = -1;
			phaseVO.phaseid = 0;
			phaseVO.phaseorstep = 4;
			
			//项目头行
			HashMap	rowMap = new HashMap();	
			// Joins five flags with dashes. For example, scheduleIndicator 1, currentphase 0,
			// completeFlag 0, attachFlag 1 and processFlag 0 give "1-0-0-1-0".
			rowMap.put("indicator", "[1]-[2]-[3]-[4]-[5]".replace("[1]",String.valueOf(phaseVO.scheduleIndicator))
					.replace("[2]",String.valueOf(phaseVO.currentphase))
					.replace("[3]",String.valueOf(phaseVO.completeFlag))
					.replace("[4]",String.valueOf(phaseVO.attachFlag))
					.replace("[5]",String.valueOf(phaseVO.processFlag)));
			rowMap.put("phaseID",phaseVO.phaseid);
			rowMap.put("phaseName",phaseVO.phasename);
			rowMap.put("methodtemplateid",phaseVO.methodtemplateid);
			rowMap.put("phaseorstep",phaseVO.phaseorstep);
			rowMap.put("parentID",phaseVO.parentphaseid);
			rowMap.put("phaseStat","");
			rowMap.put("phaseType","");
			rowMap.put("planDate","");
			rowMap.put("forecastDate","");
			rowMap.put("actualDate","");
			rowMap.put("fileSize","");
			rowMap.put("uploadTime","");
			rowMap.put("uploadUserName","");
			dataList.add(rowMap);
			
			//阶段
		    PhaseVO vo;
			for (int phaseIndex = 0; phaseIndex < eleList.size(); phaseIndex ++ ){
				//获取对象
				vo = (PhaseVO) eleList.get(phaseIndex);	
				
				//判断该对象下是否存在里程碑
				boolean isJurisdiction = false;
				for(Iterator iter= person.iterator();iter.hasNext();){
					Hashtable ht = (Hashtable) iter.next();
					String sqckey = ht.get("sequencekey".toUpperCase()).toString().substring(4);
					if(sqckey.indexOf(vo.sequencekey)==0){
						isJurisdiction = true;
						break;
					}					
				}

			    // Elements with no milestone beneath them are left out of the tree entirely.
			    if(!isJurisdiction) continue;
					
				//组织数值放入map
				rowMap = new HashMap();
				rowMap.put("indicator", "[1]-[2]-[3]-[4]-[5]".replace("[1]",String.valueOf(vo.scheduleIndicator))
						.replace("[2]",String.valueOf(vo.currentphase))
						.replace("[3]",String.valueOf(vo.completeFlag))
						.replace("[4]",String.valueOf(vo.attachFlag))
						.replace("[5]",String.valueOf(vo.processFlag)));
				rowMap.put("phaseID",vo.phaseid);
				rowMap.put("phaseName",vo.phasename);
				rowMap.put("phaseorstep",vo.phaseorstep);
				rowMap.put("parentID",vo.parentphaseid);
				rowMap.put("methodtemplateid",vo.methodtemplateid);
				
				// Only phaseorstep 2 rows get a state and dates. Each one is followed directly by
				// its document rows, so a milestone's files always come right after it.
				if(vo.phaseorstep==2){
					rowMap.put("phaseStat", getStateName(vo));
					
					// The literal text "null" is treated the same as a missing type name.
					if(vo.phasetypename!=null&&!"null".equals(vo.phasetypename))
						rowMap.put("phaseType", vo.phasetypename);
					else
						rowMap.put("phaseType", "");
					
					//计划日期
					if(vo.planstartdate.equals(""))
						rowMap.put("planDate", "");	
					else
						rowMap.put("planDate", new DateUtil().interceptDate(vo.planstartdate));			
	
					//预测日期
					if(vo.forecastdate.equals(""))
						rowMap.put("forecastDate", "");	
					else				
						rowMap.put("forecastDate",new DateUtil().interceptDate(vo.forecastdate));
					//实际日期
					if(vo.actualstartdate.equals(""))
						rowMap.put("actualDate", "");	
					else	
						rowMap.put("actualDate", new DateUtil().interceptDate(vo.actualstartdate));
					
					rowMap.put("fileSize","");
					rowMap.put("uploadTime","");
					rowMap.put("uploadUserName","");
					
					dataList.add(rowMap);	
					
					//添加文件树形数据
					dataList.addAll(getDeliverablesDoc(db, projectPV,String.valueOf(vo.phaseid),orgID));
				}else{
					if(vo.phasetypename!=null&&!"null".equals(vo.phasetypename))
						rowMap.put("phaseType", vo.phasetypename);
					else
						rowMap.put("phaseType", "");
					rowMap.put("phaseStat","");	
					rowMap.put("planDate","");
					rowMap.put("forecastDate","");
					rowMap.put("actualDate","");
					rowMap.put("fileSize","");
					rowMap.put("uploadTime","");
					rowMap.put("uploadUserName","");					
					dataList.add(rowMap);	
				}
			}	
			
			return dataList;
		} catch (Exception e) {
			log.error("getDeliverablesTree() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw e;
		}
	}
	
	private static boolean isColumnName(String name) {
		return name != null && name.matches("[A-Za-z_][A-Za-z0-9_.]*");
	}
	
	private String getStateName(PhaseVO vo) {
		String stateName = "";
		if (vo.phaseorstep != 0 && vo.phaseorstep != 1) {
			if (vo.phaseorstep == 3) {
				stateName = "未完成";
				if (vo.phasestatus == 1) {
					stateName = "完成";
				}
			} else if (vo.phaseorstep == 2) {
				stateName = "未提交";
				if (vo.phasestatus == 1) {
					stateName = "提交";
				}
			}
		} else {
			stateName = "未启动";
			if (vo.phasestatus == 1) {
				stateName = "启动";
			} else if (vo.phasestatus == 2) {
				stateName = "结束";
			}
		}
		return stateName;
	}
	
	private ArrayList getDeliverablesDoc(DBManager dbManager, String projectId, String phaseId, int fileKind) throws Exception {
		ArrayList list = new ArrayList(0);
		FileManageDAO fileManageDAO = new FileManageDAO();
		try {
			// project type comes back as "<typeA>_<typeB>"
			String[] typeParts = fileManageDAO.getProjectType(dbManager, projectId, "10", "1").split("_");
			String typeFirst = typeParts[0];
			String typeSecond = typeParts[1];
			String unused = "";
			String fileManagerPath;
			try {
				fileManagerPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
			} catch (SystemConfigException e) {
				throw e;
			}
			List objectFiles = fileManageDAO.getObjectfiles(dbManager, typeFirst, projectId, phaseId, typeSecond, fileManagerPath, fileKind, "");
			for (int idx = 0; idx < objectFiles.size(); idx++) {
				FIleInfoVO fileInfo = (FIleInfoVO) objectFiles.get(idx);
				HashMap map = new HashMap();
				map.put("indicator", "");
				map.put("phaseID", fileInfo.getFileinfoid());
				map.put("phaseName", fileInfo.getOriginalFileName());
				map.put("methodtemplateid", "0");
				map.put("filePath", fileInfo.getAllpath());
				map.put("phaseorstep", "5");
				map.put("parentID", phaseId);
				map.put("phaseStat", "");
				map.put("planDate", "");
				map.put("forecastDate", "");
				map.put("actualDate", "");
				map.put("fileSize", fileInfo.getFilesize());
				map.put("uploadTime", fileInfo.getUploadTime());
				map.put("uploadUserName", fileInfo.getUploadUserName());
				list.add(map);
			}
			return list;
		} catch (Exception e) {
			log.error("getDeliverablesDoc() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw e;
		}
	}
	
	public void checkPhaseName(DBManager dbManager, String phaseId, String phaseName, String projectId, String parentPhaseId) throws Exception {
		StringBuffer sql = new StringBuffer();
		new ArrayList();
		new HashMap();
		try {
			String safePhaseName = phaseName == null ? null : phaseName.replace("'", "''");
			sql.append("select count(phasename) as cnt from pj_phase").append(" where projectid  = " + Long.parseLong(projectId.trim()))
				.append(" and parentPhaseID  = " + Long.parseLong(parentPhaseId.trim())).append(" and phaseID  <> " + Long.parseLong(phaseId.trim())).append(" and delflag = 0")
				.append(" and phaseName  = '" + safePhaseName + "'");
			if (dbManager.executeQueryInt(sql.toString()) > 0) {
				throw new Exception("相同节点下名称不能重复");
			}
			return;
		} catch (SQLException e) {
			log.error("checkPhaseName() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			log.error("checkPhaseName() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:");
			throw new Exception(e.getMessage());
		}
	}
	
	public String getPhaseStat(int phaseId, DBManager dbManager) throws Exception {
		String stat = "";
		StringBuffer sql = new StringBuffer();
		try {
			return dbManager.executeQueryString("select phasestatus from pj_phase where phaseid = " + phaseId);
		} catch (Exception e) {
			log.info("Erroe occur while getPhaseStat:sql String is:" + sql.toString() + " and Exception info is:"
					+ e.toString());
			throw new Exception(e.getMessage());
		}
	}
	
	public WorkitemForm getPhaseData(int entityId, int itemId, WorkitemForm form, Hashtable entityFieldTypes, DBManager dbManager)
			throws Exception {
		new ArrayList();
		try {
			List sections = form.getSections();
			for (int s = 0; s < sections.size(); s++) {
				List fields = ((WorkitemFormSection) sections.get(s)).getFieldList();
				for (int i = 0; i < fields.size(); i++) {
					WorkitemFormField field = (WorkitemFormField) fields.get(i);
					field.setValue("");
					field.setHidvalue("0");
				}
				ArrayList valueList = new ArrayList(0);
				ArrayList hidValueList = new ArrayList(0);
				StringBuffer sql = new StringBuffer();
				sql.append("select * from " + EntityUtils.getTableFieldName(entityId) + " where itemid = " + itemId);
				log.info("高层计划信息[sql]：" + sql.toString());
				Vector vector = dbManager.executeQueryVector3(sql.toString());
				for (int idx = 0; idx < vector.size(); idx++) {
					Hashtable info = (Hashtable) vector.get(idx);
					Enumeration keys = info.keys();
					while (keys.hasMoreElements()) {
						String key = keys.nextElement().toString();
						for (int i = 0; i < fields.size(); i++) {
							WorkitemFormField field = (WorkitemFormField) fields.get(i);
							if (key.equals(field.getName().toUpperCase())) {
								EntityUtils.setEntityFieldValue(hidValueList, entityId, field, valueList,
										((WorkitemField) entityFieldTypes.get(field.getName())).getType(), info, key,
										dbManager);
							}
						}
					}
				}
			}
			return form;
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
	}
	
	public String getRalationPropertyName(String relationId, DBManager dbManager) throws Exception {
		String propertyName = "";
		String sql = "select a.rpropname from entity_rel_entityrelation a where a.relationid=" + Long.parseLong(relationId.trim());
		try {
			String result = dbManager.executeQueryString(sql);
			if (result == null) {
				result = "";
			}
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getRalationPropertyName() [message]:" + e);
			throw new Exception(e);
		}
	}
	
	public ArrayList getPhaseViewListDataForRelation(String strGridType,WorkitemView workitemView,int pageIndex,int pageSize, String orderField, String orderDirection,Hashtable entityFieldTypes,String strButton,String strTodayDate,DBManager dbManager,Hashtable RightsetCondtions)throws Exception {
		ArrayList list = new ArrayList();
		int entityid = workitemView.getEntityid();
		List fields = workitemView.getFieldList();
		StringBuffer sql = new StringBuffer();
		StringBuffer curdate=new StringBuffer();
		List floatFields = new ArrayList(0);
		floatFields.add("planstartdate");
		floatFields.add("planenddate");
		floatFields.add("forecastdate");
		floatFields.add("forecastenddate");
		floatFields.add("actualstartdate");
		floatFields.add("acutalenddate");
		floatFields.add("modifydate");
		String today = DateUtil.convertDateToString(new Date());
		StringBuffer sqlc=new StringBuffer();
		sqlc.append("select phaseid,parentphaseid,phasename,contactid,phasetype,(select classname from workprocess where objectid="+workitemView.getEntityid()+" and classid=pj_phase.phasetype)phasetypename,")
			.append("sequencekey,completepercent,approvalstatus,description,")
			.append("remark,remark2,modifydate,(select username from org_userinfo where userid = pj_phase.modifyperson) modifypersonname,modifyperson,planstartdate,planenddate,0 planworkday,")
			.append("forecastdate,forecastenddate,0 forecastworkday,actualstartdate,acutalenddate,0 actualworkday,")
			.append("firststartdate,firstenddate,previousstartdate,previousenddate,") 
			.append("basestartdate,baseenddate,(select pjbi.type from pj_baseinfo pjbi where pjbi.projectid = pj_phase.projectid)projecttype,projectid,(select pjb.projectname from pj_baseinfo pjb where pjb.projectid = pj_phase.projectid)projectname,phaseorstep,delflag,'' as flag,")
			.append("draftflag,fixworkflow,methodtemplateid,planworkload,planworkloadrate,actualWorkload,planincomepercent,currentphase,percent,")
			.append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
			.append(" and projectVer=(select min(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as firstPlanWorkload,")
			.append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
			.append(" and projectVer=(select MAX(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as basePlanWorkload,")
			.append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
			.append(" and projectVer=(select max(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID")
			.append(" and his_1.projectVer<(select max(projectVer) from pj_phase_his his_2 where his_2.phaseID=pj_phase.phaseID))) as previosPlanWorkload,")
			.append("NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as scheduleIndicator, ")
			.append("NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as schedulevariable ")
			.append(",phasestatus,(select statname from workprocess_stat where statid=phasestatus and objectid="+workitemView.getEntityid()+")phasestatusname,(select count(*) from pj_fileinfo m where (m.relateobjecttype='1' or m.relateobjecttype='4' or m.relateobjecttype='5' or m.relateobjecttype='6') and m.busiobjectid=pj_phase.projectid and detailobjectid=phaseID) attachflag, ")
			.append("(select count(*) from tk_taskrelation where (pretaskid=phaseID and preprojectid=pj_phase.projectid and (relatetype='1' or relatetype='3')) or (posttaskid=phaseID and postprojectid=pj_phase.projectid and (relatetype='2' or relatetype='3' or relatetype='4')))  relateflag,")
			.append("case ismantory when 1 then '不可裁剪' else '' end ismantory,case initphase when 1 then '初始阶段' else '' end initphase,")
			.append(" (select count(*)  from obj_workflow where (objecttype=21 or objecttype=22 or objecttype=23 or objecttype=24) and status=1 and delflag=0 and projectid=pj_phase.projectid and objectid=phaseID) processflag,")
			.append(getUsers()+" ownername,")
			.append(getUserids()+" owner").append(" from pj_phase ") ;
			sqlc.append("where delflag=0 ");

		
		sql.append("select *"); 
		sql.append(" from ("+sqlc.toString()+") wi ");
		EntityFileSupporter entityFileSupporter= new EntityFileSupporter(entityid);
		sql.append(" left join ("+entityFileSupporter.entityExtraView()+") pjf on wi.phaseid = pjf.itemid");
		sql.append(" where 1=1 ").append(strTodayDate);
		
		sql.append(strButton);
		StringBuffer sqlCount = new StringBuffer();
		sqlCount.append(sql);
		
		makeSearchCondition(RightsetCondtions,sql);
		String direction = orderDirection == null ? "" : orderDirection.trim();
		if (!direction.equals("") && !direction.equalsIgnoreCase("asc") && !direction.equalsIgnoreCase("desc")) {
			direction = "";
		}
		if(!orderField.equals("") && isColumnName(orderField)){
			sql.append(" order by " + orderField +" "+direction);
			
		}else{
			sql.append(" order by sequencekey");
		}
		
		Vector vector = null;
		try {
			log.info("高层计划关系列表[sql]："+sql.toString());

			vector = dbManager.executeQueryVector4(sql.toString(), pageIndex, pageSize);
			for (int idx = 0; idx < vector.size(); idx++) {
				Hashtable info = (Hashtable) vector.get(idx);
				Enumeration keys = info.keys();
				List items = new ArrayList();
				while (keys.hasMoreElements()) {
					String key = keys.nextElement().toString().toUpperCase();						
					for (int i=0;i<fields.size();i++) {
						WorkitemFormField field = (WorkitemFormField)fields.get(i);
						if(!field.getName().toUpperCase().equals("phaseid".toUpperCase())) {
							if (key.equals(field.getName().toUpperCase())) {
								WorkitemFormField field_new = new WorkitemFormField();
								field_new.setDisplayName(field.getDisplayName());
								field_new.setName(field.getName());
								WorkitemField wif=(WorkitemField)entityFieldTypes.get(field.getName());
								WorkitemFieldType type = wif.getType();
								boolean bFloat = false;
								if(type.getDatatype()==8 || floatFields.contains(field.getName())){
									bFloat = true;
								}
								if(!bFloat) {
									if("phasestatus".equalsIgnoreCase(key)){
										field_new.setValue(info.get("phasestatusname".toUpperCase()).toString());
									}else if("phasetype".equalsIgnoreCase(key)){
										field_new.setValue(info.get("phasetypename".toUpperCase()).toString());
									}else if("owner".equalsIgnoreCase(key)){
										field_new.setValue(info.get("ownername".toUpperCase()).toString());
									}else if("modifyperson".equalsIgnoreCase(key)){
										field_new.setValue(info.get("modifypersonname".toUpperCase()).toString());
									}else if("projectid".equalsIgnoreCase(key)){
										field_new.setValue(info.get("projectname".toUpperCase()).toString());
									}else if("planworkload".equalsIgnoreCase(key)){
										field_new.setValue(CommonUtilFunction.parseDouble(info.get("planworkload".toUpperCase()).toString())+"");
									}else if("completepercent".equalsIgnoreCase(key)){
										field_new.setValue((CommonUtilFunction.parseDouble(info.get("completepercent".toUpperCase()).toString())*100)+"%");
									}else if("planworkday".equalsIgnoreCase(key)){
										field_new.setValue(String.valueOf(getWorkDays(dbManager,info.get("PLANSTARTDATE").toString(),info.get("PLANENDDATE").toString(),info.get("PROJECTID").toString())));
									}else if("forecastworkday".equalsIgnoreCase(key)){
										field_new.setValue(String.valueOf(getWorkDays(dbManager,info.get("FORECASTDATE").toString(),info.get("FORECASTENDDATE").toString(),info.get("PROJECTID").toString())));
									}else if("actualworkday".equalsIgnoreCase(key)){
										field_new.setValue(String.valueOf(getWorkDays(dbManager,info.get("ACTUALSTARTDATE").toString(),info.get("ACUTALENDDATE").toString(),info.get("PROJECTID").toString())));
									}else{//非日期字段，非期望字段，则名称和显示字段key保持一致
										field_new.setValue(info.get(key).toString());
									}
								}else{//日期字段
									if(!info.get(key).toString().equals("")){
										field_new.setValue(DateUtil.convertStringToString2(info.get(key).toString()));
									}
								}
								
								field_new.setWidth(field.getWidth());
								if (wif.getSystype()==0) {
									EntityUtils.setEntityListFieldValue(type, field_new,dbManager, info, key, entityid, field_new);
								}
								items.add(field_new);
							}
						}
					}
					
					//添加非页面选择的部分字段
					if (key.equals("PHASEID")){
						WorkitemFormField field_new = new WorkitemFormField();
						field_new.setDisplayName("记录ID");
						field_new.setName("phaseid");
						field_new.setValue(info.get(key).toString());
						field_new.setWidth("80");
						items.add(field_new);
					}
					if (key.equalsIgnoreCase("methodtemplateid")) {
						WorkitemFormField field = new WorkitemFormField();
						field.setDisplayName("methodtemplateid");
						field.setName("methodtemplateid");
						field.setValue(info.get(key).toString());
						field.setWidth("80");
						items.add(field);
					}
					if (key.equalsIgnoreCase("phaseorstep")) {
						WorkitemFormField field = new WorkitemFormField();
						field.setDisplayName("phaseorstep");
						field.setName("phaseorstep");
						field.setValue(info.get(key).toString());
						field.setWidth("80");
						items.add(field);
					}
					if (key.equalsIgnoreCase("parentphaseid")) {
						WorkitemFormField field = new WorkitemFormField();
						field.setDisplayName("parentphaseid");
						field.setName("parentphaseid");
						field.setValue(info.get(key).toString());
						field.setWidth("80");
						items.add(field);
					}
					if (key.equalsIgnoreCase("projectid")) {
						WorkitemFormField field = new WorkitemFormField();
						field.setDisplayName("projectid2");
						field.setName("projectid2");
						field.setValue(info.get(key).toString());
						field.setWidth("80");
						items.add(field);
					}
					if (key.equalsIgnoreCase("projecttype")) {
						WorkitemFormField field = new WorkitemFormField();
						field.setDisplayName("projecttype");
						field.setName("projecttype");
						field.setValue(info.get(key).toString());
						field.setWidth("80");
						items.add(field);
					}
					if (key.equalsIgnoreCase("FLAG")) {
						WorkitemFormField field = new WorkitemFormField();
						field.setDisplayName("FLAG");
						field.setName("flag");
						String Iflag =info.get("scheduleIndicator".toUpperCase()).toString()+"-"+info.get("currentphase".toUpperCase()).toString();
						Iflag = "".equals(info.get("acutalenddate".toUpperCase()).toString()) ? Iflag+"-0" : Iflag+"-1";
						Iflag = Iflag+"-"+info.get("attachflag".toUpperCase()).toString();
						Iflag = Iflag+"-"+info.get("processFlag".toUpperCase()).toString();
						field.setValue(Iflag);
						field.setWidth("80");
						items.add(field);
					}
					
				}//end of while
				list.add(items);
			}
			
			StringBuffer sqlC = new StringBuffer();
			sqlC.append("select count(*) as rowTotal from (");
			sqlC.append(sqlCount.toString());
			sqlC.append(")");
			int rowCount = dbManager.executeQueryInt(sqlC.toString());
			setPageTotal(rowCount,pageSize);
			ParameterManager parameterManager=ParameterManager.getInstance();
		}catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}	
			return list;
	}

    /**
     * 说明：获取树形视图目录结构的数据
     */
    public ArrayList getPhaseViewListData4TreeView(String projectId, int classId, int pageIndex, int rowPerPage, String sort, String sortField, Hashtable flds, String filterStr, String filterStr1, DBManager dbmanager, HashMap<String,Object> parameter) throws Exception {
        ArrayList formList0 = new ArrayList();
        String treeViewID=parameter.get("treeViewID")==null?"":parameter.get("treeViewID").toString();
        TreeViewRunDAO treeViewRunDAO =  new TreeViewRunDAO(dbmanager);
        //存放要在查询结果中显示的字段
        List entityViewField = treeViewRunDAO.getEntityViewField(treeViewID, String.valueOf(classId));
        StringBuffer sql = new StringBuffer();
        StringBuffer sql2 = new StringBuffer();
        
        List datefields = new ArrayList(0);
        datefields.add("planstartdate");
        datefields.add("planenddate");
        datefields.add("forecastdate");
        datefields.add("forecastenddate");
        datefields.add("actualstartdate");
        datefields.add("acutalenddate");
        datefields.add("modifydate");
    	String sysDateStr = DateUtil.convertDateToString(new Date());

        StringBuffer oracleBuffer = new StringBuffer();
        oracleBuffer.append("select phaseid,parentphaseid,phasename,contactid,phasetype,(select classname from workprocess where objectid="+classId+" and classid=pj_phase.phasetype)phasetypename,");
        oracleBuffer.append("sequencekey,completepercent,approvalstatus,description,");
        oracleBuffer.append("remark,remark2,modifydate,(select username from org_userinfo where userid = pj_phase.modifyperson) modifypersonname,modifyperson,planstartdate,planenddate,0 planworkday,");
        oracleBuffer.append("forecastdate,forecastenddate,0 forecastworkday,actualstartdate,acutalenddate,0 actualworkday,"); 
        oracleBuffer.append("firststartdate,firstenddate,previousstartdate,previousenddate,");
        oracleBuffer.append("basestartdate,baseenddate,(select pjbi.type from pj_baseinfo pjbi where pjbi.projectid = pj_phase.projectid)projecttype,projectid,(select pjb.projectname from pj_baseinfo pjb where pjb.projectid = pj_phase.projectid)projectname,phaseorstep,delflag,'' as flag,");
        oracleBuffer.append("draftflag,fixworkflow,methodtemplateid,planworkload,planworkloadrate,actualWorkload,planincomepercent,currentphase,percent,");
        oracleBuffer.append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID");
        oracleBuffer.append(" and projectVer=(select min(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as firstPlanWorkload,");
        oracleBuffer.append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID");
        oracleBuffer.append(" and projectVer=(select MAX(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as basePlanWorkload,");
        oracleBuffer.append("(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID");
        oracleBuffer.append(" and projectVer=(select max(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID");
        oracleBuffer.append(" and his_1.projectVer<(select max(projectVer) from pj_phase_his his_2 where his_2.phaseID=pj_phase.phaseID))) as previosPlanWorkload,");
        oracleBuffer.append("NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as scheduleIndicator, ");
        oracleBuffer.append("NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as schedulevariable ");
        oracleBuffer.append(",phasestatus,(select statname from workprocess_stat where statid=phasestatus and objectid="+classId+")phasestatusname,(select count(*) from pj_fileinfo m where (m.relateobjecttype='1' or m.relateobjecttype='4' or m.relateobjecttype='5' or m.relateobjecttype='6') and m.busiobjectid=pj_phase.projectid and detailobjectid=phaseID) attachflag, ");
        oracleBuffer.append("(select count(*) from tk_taskrelation where (pretaskid=phaseID and preprojectid=pj_phase.projectid and (relatetype='1' or relatetype='3')) or (posttaskid=phaseID and postprojectid=pj_phase.projectid and (relatetype='2' or relatetype='3' or relatetype='4')))  relateflag,");
        oracleBuffer.append("case ismantory when 1 then '不可裁剪' else '' end ismantory,case initphase when 1 then '初始阶段' else '' end initphase,");
        //processflag为已启动流程的数量，0表示没有流程
        oracleBuffer.append(" (select count(*)  from obj_workflow where (objecttype=21 or objecttype=22 or objecttype=23 or objecttype=24) and status=1 and delflag=0 and projectid=pj_phase.projectid and objectid=phaseID) processflag,");
        oracleBuffer.append(getUsers()+" ownername,").append(getUserids()+" owner");
        oracleBuffer.append(" from pj_phase ");
        oracleBuffer.append("where delflag=0 ");
        sql.append("select *");
        sql.append(" from ("+oracleBuffer.toString()+") wi ");
        EntityFileSupporter fsp = new EntityFileSupporter(classId);
        sql.append(" left join ("+fsp.entityExtraView()+") pjf on wi.phaseid = pjf.itemid");
        sql.append(" where 1=1 ").append(filterStr);
        sql.append(filterStr1);
        StringBuffer sql_rownum = new StringBuffer();// 保存排序前的语句，用于统计总页数
        sql_rownum.append(sql);

        sql.append(" order by phasename");
        Object formList = null;
        try {
            log.info("高层计划关系列表[sql]："+sql.toString());
            
        	Vector tempVec = dbmanager.executeQueryVector4(sql.toString(),pageIndex,rowPerPage);
            
        	for (Iterator iter = tempVec.iterator(); iter.hasNext();) {
                Hashtable htData = (Hashtable) iter.next();
                Enumeration eVar = htData.keys();
                List formList1 = new ArrayList();
                while (eVar.hasMoreElements()) {
                    String Key = eVar.nextElement().toString().toUpperCase();
                    for (int i=0;i<entityViewField.size();i++){
                        WorkitemFormField  objfield = (WorkitemFormField)entityViewField.get(i);
                        if(!objfield.getName().toUpperCase().equals("phaseid".toUpperCase())){
                            if(Key.equals(objfield.getName().toUpperCase())){
                                WorkitemFormField formfield = new WorkitemFormField();
                                formfield.setDisplayName(objfield.getDisplayName());//设置显示名
                                formfield.setName(objfield.getName());//样式名
                                //设置字段类型
                                WorkitemField workitemField = (WorkitemField)flds.get(objfield.getName());
                                WorkitemFieldType fieldtype=workitemField.getType();
                                if (fieldtype.getDatatype() != 8 && !datefields.contains(objfield.getName())) {//非日期类型
                                	//设置字段的值，String类型
                                    if("phasestatus".equalsIgnoreCase(Key)){//阶段状态
                                    	formfield.setValue(htData.get("PHASESTATUSNAME").toString());
                                    }else if("phasetype".equalsIgnoreCase(Key)){//阶段类型
                                    	formfield.setValue(htData.get("PHASETYPENAME").toString());
                                    }else if("owner".equalsIgnoreCase(Key)){//负责人名称
                                    	formfield.setValue(htData.get("OWNERNAME").toString());
                                    }else if("modifyperson".equalsIgnoreCase(Key)){//修改人名称
                                    	formfield.setValue(htData.get("MODIFYPERSONNAME").toString());
                                    }else if("projectid".equalsIgnoreCase(Key)){//所属项目名称
                                    	formfield.setValue(htData.get("PROJECTNAME").toString());
                                    }else if("planworkload".equalsIgnoreCase(Key)){//计划工作量
                                    	formfield.setValue(CommonUtilFunction.parseDouble(htData.get("PLANWORKLOAD").toString())+""); 
                                    }else if("completepercent".equalsIgnoreCase(Key)){//完成百分比
                                    	formfield.setValue(CommonUtilFunction.parseDouble(htData.get("COMPLETEPERCENT").toString())*100+"%");
                                    }else if("planworkday".equalsIgnoreCase(Key)){//计划工期
                                    	formfield.setValue(String.valueOf(this.getWorkDays(dbmanager, htData.get("PLANSTARTDATE").toString(), htData.get("PLANENDDATE").toString(), htData.get("PROJECTID").toString())));
                                    }else if("forecastworkday".equalsIgnoreCase(Key)){//预测工期
                                    	formfield.setValue(String.valueOf(this.getWorkDays(dbmanager, htData.get("FORECASTDATE").toString(), htData.get("FORECASTENDDATE").toString(), htData.get("PROJECTID").toString())));
                                    }else if("actualworkday".equalsIgnoreCase(Key)){//实际工期
                                    	formfield.setValue(String.valueOf(this.getWorkDays(dbmanager, htData.get("ACTUALSTARTDATE").toString(), htData.get("ACUTALENDDATE").toString(), htData.get("PROJECTID").toString())));
                                    }else if("phaseorstep".equalsIgnoreCase(Key)){//是否项目阶段
                                    	String phaseorstep = htData.get("phaseorstep".toUpperCase()).toString();
                                    	String retPhaseOrStep = "";
                                    	if("1".equals(phaseorstep))
                                    		retPhaseOrStep = "活动";
                                    	else if("2".equals(phaseorstep))
                                    		retPhaseOrStep = "交付物";
                                    	else if("3".equals(phaseorstep))
                                    		retPhaseOrStep = "里程碑";
                                    	else  //其他都认为是阶段
                                    		retPhaseOrStep = "阶段";
                                    	formfield.setValue(retPhaseOrStep);
                                    }else{
                                    	formfield.setValue(htData.get(Key).toString()); 
                                    }
                                } else {//日期类型
                                    if (!htData.get(Key).toString().equals("")) {
                                    	formfield.setValue(DateUtil.convertStringToString2(htData.get(Key).toString()));//修改日期格式
                                    }
                                }
                                formfield.setWidth(objfield.getWidth());
                                if (workitemField.getSystype() == 0) {
                                    EntityUtils.setEntityListFieldValue(fieldtype, formfield, dbmanager, htData, Key, classId, formfield);
                                }
                                formfield.setName(objfield.getDescription());
                                formList1.add(formfield);//最后放到列表中
                            }
                        }
                    }if (Key.equals("PHASEID")) {// 增加隐藏字段phaseid信息
                        WorkitemFormField formfield = new WorkitemFormField();
                        formfield.setDisplayName("记录ID");//设置显示名
                        formfield.setName("phaseid");//样式名
                        formfield.setValue(htData.get(Key).toString());//设置字段的值，String类型
                        formfield.setWidth("80");
                        formList1.add(formfield);//最后放到列表中
                    } if(Key.equalsIgnoreCase("methodtemplateid")) {
                    	WorkitemFormField  formfield = new WorkitemFormField();					
						formfield.setDisplayName("TV_milestoneortask");//设置显示名
						formfield.setName("TV_milestoneortask");//样式名
						formfield.setValue(htData.get("METHODTEMPLATEID").toString()+"(:)"+htData.get("PARENTPHASEID").toString());//设置字段的值，String类型
						formfield.setWidth("80");
						formList1.add(formfield);//最后放到列表中
					}
                    
                    if(Key.equalsIgnoreCase("phaseorstep")) {
                    	WorkitemFormField  formfield = new WorkitemFormField();					
                    	formfield.setDisplayName("phaseorstep");
                    	formfield.setName("phaseorstep");
						formfield.setValue(htData.get(Key).toString());//设置字段的值，String类型
						formfield.setWidth("80");
						formList1.add(formfield);//最后放到列表中
					}
                    if(Key.equalsIgnoreCase("projectid")) {//增加隐藏字段projectid信息
                    	WorkitemFormField  formfield = new WorkitemFormField();					
						formfield.setDisplayName("TV_projectID");//设置显示名
						formfield.setName("TV_projectID");//样式名
						formfield.setValue(htData.get(Key).toString());//设置字段的值，String类型
						formfield.setWidth("80");
						formList1.add(formfield);//最后放到列表中
					}
                    if(Key.equalsIgnoreCase("FLAG")) {//增加隐藏字段FLAG信息，数据格式为：偏离指标-当前阶段-是否已完成-附件数-流程数
                    	WorkitemFormField  formfield = new WorkitemFormField();					
						formfield.setDisplayName("FLAG");//设置显示名
						formfield.setName("flag");//样式名
						String flag = htData.get("scheduleIndicator".toUpperCase()).toString()+"-"+htData.get("currentphase".toUpperCase()).toString();//偏离指标-当前阶段
						if(!"".equals(htData.get("acutalenddate".toUpperCase()).toString())){
							flag += "-"+"1";
						}else{
							flag += "-"+"0";
						}
						flag += "-"+htData.get("attachflag".toUpperCase()).toString();
						flag += "-"+htData.get("processFlag".toUpperCase()).toString();
						formfield.setValue(flag);
						formfield.setWidth("80");
						formList1.add(formfield);//最后放到列表中
					}
                    
                }
                treeViewRunDAO.addTreeViewField(htData.get("PHASEID").toString(), formList1, classId, parameter);
                formList0.add(formList1);//最后放到列表中
            }
            /*计算总页数*/
            StringBuffer sbRowTotal = new StringBuffer();
            sbRowTotal.append("select count(*) as rowTotal from (");
            sbRowTotal.append(sql_rownum.toString());
            sbRowTotal.append(")");
            this.setPageTotal(dbmanager.executeQueryInt(sbRowTotal.toString()), rowPerPage);
            ParameterManager.getInstance();
            return formList0;
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
    }
  public ArrayList getPhaseViewListDataForRelationExp(String projectid,WorkitemView wv, String orderField, String directoryLevel, Hashtable colTables, String extraCondition, String extrajoin, DBManager dmiEntity, Hashtable searchCondition) throws Exception
  {
    ArrayList listData = new ArrayList();
    int entityid = wv.getEntityid();
    List fieldList = wv.getFieldList();

    StringBuffer sql = new StringBuffer();
    StringBuffer filterTimesql = new StringBuffer();

    List dateTypeField = new ArrayList(0);
    dateTypeField.add("planstartdate");
    dateTypeField.add("planenddate");
    dateTypeField.add("forecastdate");
    dateTypeField.add("forecastenddate");
    dateTypeField.add("actualstartdate");
    dateTypeField.add("acutalenddate");
    dateTypeField.add("modifydate");

    String currentDate = DateUtil.convertDateToString(new Date());

    StringBuffer belong_sql = new StringBuffer();
    belong_sql.append("select phaseid,parentphaseid,phasename,contactid,phasetype,(select classname from workprocess where objectid="+wv.getEntityid()+" and classid=pj_phase.phasetype)phasetypename,").append(
      "sequencekey,completepercent,approvalstatus,description,").append(

      "remark,remark2,modifydate,(select username from org_userinfo where userid = pj_phase.modifyperson) modifypersonname,modifyperson,planstartdate,planenddate,0 planworkday,").append(
      "forecastdate,forecastenddate,0 forecastworkday,actualstartdate,acutalenddate,0 actualworkday,").append(
      "firststartdate,firstenddate,previousstartdate,previousenddate,").append(

      "basestartdate,baseenddate,(select pjbi.type from pj_baseinfo pjbi where pjbi.projectid = pj_phase.projectid)projecttype,projectid,(select pjb.projectname from pj_baseinfo pjb where pjb.projectid = pj_phase.projectid)projectname,phaseorstep,delflag,'' as flag,").append(

      "draftflag,fixworkflow,methodtemplateid,planworkload,planworkloadrate,actualWorkload,planincomepercent,currentphase,percent,").append(
      "(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID").append(
      " and projectVer=(select min(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as firstPlanWorkload,").append(

      "(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID").append(
      " and projectVer=(select MAX(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as basePlanWorkload,").append(

      "(select planworkload FROM pj_phase_his his where his.phaseID=pj_phase.phaseID").append(
      " and projectVer=(select max(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID").append(
      " and his_1.projectVer<(select max(projectVer) from pj_phase_his his_2 where his_2.phaseID=pj_phase.phaseID))) as previosPlanWorkload,").append(
      "NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as scheduleIndicator, ").append(
      "NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as schedulevariable ").append(
      ",phasestatus,(select statname from workprocess_stat where statid=phasestatus and objectid="+wv.getEntityid()+")phasestatusname,(select count(*) from pj_fileinfo m where (m.relateobjecttype='1' or m.relateobjecttype='4' or m.relateobjecttype='5' or m.relateobjecttype='6') and m.busiobjectid=pj_phase.projectid and detailobjectid=phaseID) attachflag, ").append("(select count(*) from tk_taskrelation where (pretaskid=phaseID and preprojectid=pj_phase.projectid and (relatetype='1' or relatetype='3')) or (posttaskid=phaseID and postprojectid=pj_phase.projectid and (relatetype='2' or relatetype='3' or relatetype='4')))  relateflag,").append("case ismantory when 1 then '不可裁剪' else '' end ismantory,case initphase when 1 then '初始阶段' else '' end initphase," + " (select count(*)  from obj_workflow where (objecttype=21 or objecttype=22 or objecttype=23 or objecttype=24) and status=1 and delflag=0 and projectid=pj_phase.projectid and objectid=phaseID) processflag, ").append(
      getUsers() + " ownername,").append(getUserids() + " owner ")
      .append(" from pj_phase ").append("where delflag=0 ");

    sql.append("select *");
    sql.append(" from (" + belong_sql.toString() + ") wi ");
    EntityFileSupporter supporter = new EntityFileSupporter(entityid);
    sql.append(" left join (" + supporter.entityExtraView() + ") pjf on wi.phaseid = pjf.itemid"); 
    sql.append(" where 1=1 ").append(extraCondition);

    sql.append(extrajoin);
    filterTimesql.append(sql);
    makeSearchCondition(searchCondition, sql);
 
    if (!orderField.equals("")) {
      sql.append(" order by " + orderField + " " + directoryLevel);
    }
    else
    {
      sql.append(" order by sequencekey");
    }
    try {
      log.info("高层计划关系列表[sql]：" + sql.toString());
      Vector<Hashtable> list = (Vector<Hashtable>) dmiEntity.executeQueryVector3(sql.toString());

      for (Hashtable hashtable : list)
      {
        Enumeration rkEnum = hashtable.keys();
        List data = new ArrayList();
        for (int i = 0; i < fieldList.size(); i++) {
          WorkitemFormField wff = (WorkitemFormField)fieldList.get(i);
          String wffName = wff.getName().toUpperCase();
          if ((!wff.getName().toUpperCase().equals("phaseid".toUpperCase())) && 
            (wffName.equals(wff.getName().toUpperCase())))
          {
            WorkitemFormField wwf = new WorkitemFormField();
            wwf.setDisplayName(wff.getDisplayName());
            wwf.setName(wff.getName());
            WorkitemField workitemField = (WorkitemField)colTables.get(wff.getName());
            WorkitemFieldType wft = workitemField.getType();
            if ((wft.getDatatype() == 8) || (dateTypeField.contains(wff.getName())))
            {
              if (!hashtable.get(wffName).toString().equals(""))
                wwf.setValue(DateUtil.convertStringToString2(hashtable.get(wffName).toString()));
            } else if ("phasestatus".equalsIgnoreCase(wffName)) {
              wwf.setValue(hashtable.get("phasestatusname".toUpperCase()).toString());
            } else if ("phasetype".equalsIgnoreCase(wffName)) {
              wwf.setValue(hashtable.get("phasetypename".toUpperCase()).toString());
            } else if ("owner".equalsIgnoreCase(wffName)) {
              wwf.setValue(hashtable.get("ownername".toUpperCase()).toString());
            } else if ("modifyperson".equalsIgnoreCase(wffName)) {
              wwf.setValue(hashtable.get("modifypersonname".toUpperCase()).toString());
            } else if ("projectid".equalsIgnoreCase(wffName)) {
              wwf.setValue(hashtable.get("projectname".toUpperCase()).toString());
            } else if ("planworkload".equalsIgnoreCase(wffName)) {
              wwf.setValue(CommonUtilFunction.parseDouble(hashtable.get("planworkload".toUpperCase()).toString()) + "");
            } else if ("completepercent".equalsIgnoreCase(wffName)) {
              wwf.setValue(CommonUtilFunction.parseDouble(hashtable.get("completepercent".toUpperCase()).toString()) * 100.0D + "%");
            } else if ("planworkday".equalsIgnoreCase(wffName)) {
              wwf.setValue(String.valueOf(getWorkDays(dmiEntity, hashtable.get("PLANSTARTDATE").toString(), hashtable.get("PLANENDDATE").toString(), hashtable.get("PROJECTID").toString())));
            } else if ("forecastworkday".equalsIgnoreCase(wffName)) {
              wwf.setValue(String.valueOf(getWorkDays(dmiEntity, hashtable.get("FORECASTDATE").toString(), hashtable.get("FORECASTENDDATE").toString(), hashtable.get("PROJECTID").toString())));
            } else if ("actualworkday".equalsIgnoreCase(wffName)) {
              wwf.setValue(String.valueOf(getWorkDays(dmiEntity, hashtable.get("ACTUALSTARTDATE").toString(), hashtable.get("ACUTALENDDATE").toString(), hashtable.get("PROJECTID").toString())));
            } else if ("flag".equalsIgnoreCase(wffName)) {
              String flag = "";
              String scheduleIndicator = hashtable.get("scheduleIndicator".toUpperCase()).toString();
              String currentphaseFlag = hashtable.get("currentphase".toUpperCase()).toString();
              String acutalenddate = hashtable.get("acutalenddate".toUpperCase()).toString();
              String attachflag = hashtable.get("attachflag".toUpperCase()).toString();
              String processFlag = hashtable.get("processFlag".toUpperCase()).toString();

              if ("0".equals(scheduleIndicator))
                flag = flag + "绿灯";
              else if ("1".equals(scheduleIndicator))
                flag = flag + "黄灯";
              else if ("2".equals(scheduleIndicator)) {
                flag = flag + "红灯";
              }
              else {
                flag = flag + "绿灯";
              }

              if ("1".equals(currentphaseFlag))
                flag = flag + "-当前阶段";
              else {
                flag = flag + "-非当前阶段";
              }

              if (!"".equals(acutalenddate))
                flag = flag + "-完成";
              else {
                flag = flag + "-未完成";
              }
              if ("1".equals(processFlag))
                flag = flag + "-流程中";
              else {
                flag = flag + "-未在流程中";
              }

              wwf.setValue(flag);
            } else if ("currentphase".equalsIgnoreCase(wffName)) {
              String currentphaseFlag = "";
              if ("1".equals(hashtable.get("currentphase".toUpperCase()).toString()))
                currentphaseFlag = "当前阶段";
              else {
                currentphaseFlag = "";
              }
              wwf.setValue(currentphaseFlag);
            } else if ("phaseorstep".equalsIgnoreCase(wffName)) {
              String phaseorstepFlag = "";
              String phaseorstep = hashtable.get("phaseorstep".toUpperCase()).toString();
              if ("1".equals(phaseorstep))
                phaseorstepFlag = "活动";
              else if ("2".equals(phaseorstep))
                phaseorstepFlag = "交付物";
              else if ("3".equals(phaseorstep))
                phaseorstepFlag = "里程碑";
              else {
                phaseorstepFlag = "阶段";
              }

              wwf.setValue(phaseorstepFlag);
            } else {
              wwf.setValue(hashtable.get(wffName).toString());
            }
            wwf.setWidth(wff.getWidth());
            if (workitemField.getSystype() == 0) {
              EntityUtils.setEntityListFieldValue(wft, wwf, dmiEntity, hashtable, wffName, entityid, wwf);
            }

            data.add(wwf);
          }
        }
        listData.add(data);
      }
    } catch (SQLException e) {
      e.printStackTrace();
      log.fatal(e.getMessage());
      throw e;
    }
    catch (Exception e) {
      e.printStackTrace();
      log.fatal(e.getMessage());
      throw e;
    }

    return listData;
  }
  
  public List getPhaseStatusList(DBManager dbm, int objectid) throws Exception
  {
    List phaseStatusList = new ArrayList();
    String sql = "select statid,statname from workprocess_stat where objectid=" + 
      objectid + " and delflag=0";
    try {
      phaseStatusList = dbm.executeQueryVector3(sql);
      if (phaseStatusList == null)
        phaseStatusList = new ArrayList();
    }
    catch (SQLException e) {
      e.printStackTrace();
      log.fatal(e.getMessage());
      throw e;
    }
    catch (Exception e) {
      e.printStackTrace();
      log.fatal(e.getMessage());
      throw e;
    }

    return phaseStatusList;
  }

  public List getPhaseSortidList(DBManager dbm, int objectid) throws Exception {
    List phaseSortidList = new ArrayList();
    String sql = "select classid,classname,defaultstatid from workprocess where objectid=" + objectid + " and delflag=0";
    try
    {
      phaseSortidList = dbm.executeQueryVector3(sql);
      if (phaseSortidList == null) {
        phaseSortidList = new ArrayList();
      }

    }
    catch (SQLException e)
    {
      e.printStackTrace();
      log.fatal(e.getMessage());
      throw e;
    }
    catch (Exception e) {
      e.printStackTrace();
      log.fatal(e.getMessage());
      throw e;
    }

    return phaseSortidList;
  }

  public boolean getPlanReadOnly(DBManager dbm, int projectid, int phaseid) throws Exception
  {
    if (dbm.executeQueryInt("select gcjhsg from cfg_system") == 0) {
      return true;
    }
    if (dbm.executeQueryInt("select jhys from cfg_system") == 0) {
      return false;
    }

    int count = dbm.executeQueryInt("select count(prewbsid) from wbs_map where preprojectid=" + projectid + " and prewbsid=" + phaseid);
    if (count >= 1)
      return true;
    return false;
  }

  public boolean getGcjhYcsjLd(DBManager dbm) throws Exception
  {
    if (dbm.executeQueryInt("select jhsjld from cfg_system") == 0) {
      return false;
    }
    return true;
  }

  private void makeSearchCondition(Hashtable searchHash, StringBuffer retBuffer)
    throws Exception
  {
    try
    {
      for (Enumeration enu = searchHash.keys(); enu.hasMoreElements(); ) {
        String element = enu.nextElement().toString();
        retBuffer.append(" and " + element + searchHash.get(element).toString());
      }
    }
    catch (Exception e) {
      throw e;
    }
  }
  private String addphaseaccessdata(long phaseid, String userid, String operator)
    throws Exception
  {
    Calendar cal_date = Calendar.getInstance();
    Date datetime = cal_date.getTime();
    StringBuffer sql = new StringBuffer();

    sql.append("insert into pj_phase_access")
    	.append("(roleid,accesstype,modifyperson,modifydate,id,userid) values")
    	.append(" (1, 2,").append(operator).append(",").append(DateUtil.convertDate(DateUtil2.toString(datetime, true))).append(",").append(phaseid).append(",").append(userid).append(")");

    return sql.toString();
  }
  private ArrayList<String> getOwnerInsertSQL(String owner, long phaseid, String mfyerson)
    throws Exception
  {
    ArrayList sql = new ArrayList();

    sql.add("delete from  pj_phase_access where  id=" + phaseid);
    if (owner.length() > 0) {
      String[] users = owner.split(",");
      for (int i = 0; i < users.length; i++) {
        sql.add(addphaseaccessdata(phaseid, users[i], mfyerson));
      }
    }

    return sql;
  }
  
  private String queryPhasePre(DBManager dmiLink, String phaseid)throws SQLException, Exception{
    String sql = "SELECT pretaskid as iid FROM tk_taskrelation WHERE relatetype=3 AND posttaskid="+phaseid;
    Set set = new HashSet();
    Vector v = dmiLink.executeQueryVector3(sql);
    for (int i = 0; i < v.size(); i++) {
      Hashtable table = (Hashtable)v.get(i);
      set.add(table.get("IID").toString());
    } 
    
    Iterator iterator = set.iterator();
    StringBuffer array = new StringBuffer();
    while(iterator.hasNext()){
      array.append(iterator.next()).append(",");
    }
    if(array.length()>0 && array.length() > 0){
       array.delete(array.length()-1, array.length());
    }
    
    return array.toString();
  }
  
 
  private String queryPreOrPost(DBManager dmiLink)throws Exception{
    StringBuffer relations = new StringBuffer("");
    Iterator idIterator = this.phaseidSet.iterator();
   while(idIterator.hasNext()) {
	   String preid = idIterator.next().toString();
	   String sql ="SELECT pretaskid as iid FROM tk_taskrelation WHERE relatetype=3 AND posttaskid="+preid;
		    Set set = new HashSet();
		    Vector v = dmiLink.executeQueryVector3(sql);
		    for (int i = 0; i < v.size(); i++) {
		      Hashtable table = (Hashtable)v.get(i);
		      set.add(table.get("IID").toString());
		    } 
		    
		    Iterator iterator = set.iterator();
		    StringBuffer array = new StringBuffer("");
		    while(iterator.hasNext()){
		    	String str = iterator.next().toString();
		    	try{
		    		array.append(this.phaseidMnum.get(str).toString()).append(",");
		    		relations.append("{\"From\":\""+this.phaseidMnum.get(str).toString()+"\",\"To\":\""+this.phaseidMnum.get(preid).toString()+"\",\"Type\":\"2\"}").append(",");
		    	}catch(Exception e){
		    		// ids without a known number are skipped
		    	}
		    } 
		    if(array.length()>0){
		    	array.delete(array.length()-1, array.length());
		    }
		    this.phaseidMpretid.put("PH_"+preid, array.toString());
    }
    if(relations.length()>0){
      relations.delete(relations.length()-1, relations.length());
    }
    
		    
    return relations.toString();
	}
  private Map getOtherProjectIDs(DBManager dmiLink,String projectid) throws SQLException,Exception{
    Map  otherProjectIDMnum= new HashMap();
    List otherIdList=new ArrayList();
    StringBuffer prePostId =new StringBuffer("");

    String sequenceKey =dmiLink.executeQueryString("SELECT sequencekey FROM pj_baseinfo WHERE projectid="+projectid); 
    StringBuilder sql =new StringBuilder();
    sql.append("select * from (SELECT a.preprojectid as iid FROM tk_taskrelation a WHERE a.relatetype=3 AND  EXISTS (SELECT 1 FROM pj_baseinfo b WHERE b.delflag=0 AND b.sequencekey LIKE '")
        .append(sequenceKey).append("%' AND a.postprojectid=b.projectid)")
        .append(" AND NOT EXISTS (SELECT 1 FROM pj_baseinfo c WHERE c.delflag=0 AND c.projectid=a.preprojectid AND c.sequencekey LIKE '")
        .append(sequenceKey).append("%' )")
    .append(" union ")
        .append(" SELECT a.postprojectid as iid FROM tk_taskrelation a WHERE a.relatetype=3 AND ")
        .append(" EXISTS (SELECT 1 FROM pj_baseinfo b WHERE b.delflag=0 AND b.sequencekey LIKE '")
        .append(sequenceKey).append("%' AND a.preprojectid=b.projectid)")
        .append(" AND NOT EXISTS (SELECT 1 FROM pj_baseinfo c WHERE c.delflag=0 AND c.projectid=a.postprojectid AND c.sequencekey LIKE '")
        .append(sequenceKey).append("%' )")
    .append(" ) order by iid");

    Vector v =dmiLink.executeQueryVector3(sql.toString());
    for(int i=0;i<v.size();i++){
      Hashtable table = (Hashtable)v.get(i);
      otherIdList.add(table.get("IID").toString());
      prePostId.append(table.get("IID").toString()).append(",");
    }
    if(prePostId.length()>0)
    prePostId.delete(prePostId.length()-1, prePostId.length());
    
    otherProjectIDMnum.put("otherStr", prePostId.toString());
    otherProjectIDMnum.put("otherList", otherIdList);
    
    return otherProjectIDMnum;
  }
	
	/**
	 * 生成里程碑JSON
	 * @param manager
	 * @param projectid
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public String genMilestoneJson(DBManager manager,String projectid)throws SQLException, Exception{
		StringBuffer preJsonBuffer=new StringBuffer("");
		num=1;
		phaseidMnum.clear();
		phaseidMpretid.clear();
		phaseidSet.clear();
		// Parsing as a long drops whitespace and leading zeros, and any non-numeric id throws
		// NumberFormatException before it is put into SQL.
		projectid=toNumericId(projectid);
		//取得其他工程ID
		Map retMap=getOtherProjectIDs(manager, projectid);
	   	String otherStr=retMap.get("otherStr").toString();
	   	List otherList=(List)retMap.get("otherList");
	   	//其他工程信息
	   	Vector otherV =new Vector();
	    StringBuffer sbufInfo=new StringBuffer("");
	   sbufInfo.append("select a.projectid,a.projectid AS iid,a.projectname AS nname,a.type,-1 as ptype,-1 as scheduleIndicator,")
	    .append("a.planstartdate AS startDate,a.planenddate AS endDate,a.requirestartdate as startDate2,a.requireenddate as endDate2,")
	    .append("a.actualstartdate as startDate3,a.actualenddate as endDate3,a.currentstatus as status,(select statname from Workprocess_Stat ")
	    .append("where delflag=0 and objectid=a.type and statid=a.currentstatus)statusname ")
	    .append("from pj_baseinfo a where a.projectid =").append(projectid);

	    // With no other projects the query is skipped and otherV stays empty.
	    if(otherList.size()!=0){
	     	otherV=manager.executeQueryVector3("select a.projectid,a.projectid AS iid,a.projectname AS nname,a.type,-1 as ptype,-1 as scheduleIndicator,"
		    		+"a.planstartdate AS startDate,a.planenddate AS endDate,a.requirestartdate as startDate2,a.requireenddate as endDate2,a.actualstartdate as startDate3,a.actualenddate as endDate3,a.currentstatus as status,"
		    		+"(select statname from Workprocess_Stat where delflag=0 and objectid=a.type and statid=a.currentstatus)statusname"
					+" from pj_baseinfo a where a.projectid in ("+otherStr.toLowerCase()+") order by a.projectid");
	    }
	    //对象工程信息
	    Vector tableV=manager.executeQueryVector3(sbufInfo.toString());
	    // The target project always comes first, followed by the other projects in projectid
	    // order.
	    tableV.addAll(otherV);
	    String preJson="";
	    StringBuffer jsonBuff=new StringBuffer("[");
	    for (int i = 0; i < tableV.size(); i++) {
	    	Hashtable tempHas=(Hashtable)tableV.get(i);
	    	Map m=parseSingleTask(manager, tempHas, num,otherList);
	    	// The counter is carried from one top-level project to the next, so Ids stay unique
	    	// across the whole tree.
	    	num=Integer.parseInt(m.get("num").toString());
	    	String tempJson=m.get("json").toString();
	    	
	    	preJson=m.get("preJson").toString();
	    	
	    	if(preJsonBuffer.length()==0){
	    		preJsonBuffer.append(preJson);
	    	}else{
	    		preJsonBuffer.append(",").append(preJson);
	    	}
	    	if (i != 0) {
				jsonBuff.append(",").append(tempJson);
			} else {
				jsonBuff.append(tempJson);
			}
	    	
	    }
	    jsonBuff.append("]");
	    
	    String tasks=jsonBuff.toString();
	    // phaseidMnum and phaseidSet are only filled while the tree above is built, so this call
	    // must stay after the loop.
	    String dependencies=queryPreOrPost(manager);
	    
	    // Each key in phaseidMpretid is replaced only where it is the whole value of a "pre"
	    // entry in the tasks string.
	    Enumeration keys=phaseidMpretid.keys();
	    while(keys.hasMoreElements()){
	    	String key=keys.nextElement().toString();
	    	tasks=tasks.replace("\"pre\":\""+key+"\"", "\"pre\":\""+phaseidMpretid.get(key).toString()+"\"");
	    }
	    
	    StringBuffer rebuff=new StringBuffer("{");
	    rebuff.append("\"tasks\":"+tasks).append(",")
	    .append("\"dependencies\":["+dependencies.toString()+"]")
	    .append("}");
		return rebuff.toString();
	}
	/**
	 * 解析单个工程为JSON格式
	 * @param manager
	 * @param table
	 * @param num
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	private Map parseSingleTask(DBManager manager,Hashtable table,int num,List otherList)throws SQLException, Exception{
		// Numbering is depth-first: the project takes num, its milestones follow, then its
		// subprojects. For example, a project at 1 with two milestones gives them 2 and 3, and its
		// first subproject starts at 4.
		int cNum=num;
		
		String iid=table.get("IID").toString();
		StringBuffer json=new StringBuffer("");
		
		json.append(hashtable2JSON(table, cNum));
		
		cNum++;
		Map retM=genMilestoneJSON(manager, iid, cNum);
		int mNum=Integer.parseInt(retM.get("num").toString());
		String retM_json=retM.get("json").toString();
		
		String retM_preJson=retM.get("preJson").toString();
		
		StringBuffer preJson=new StringBuffer();
		preJson.append(retM_preJson);
		
		//查找是否有子工程
		Vector subV=manager.executeQueryVector3("select a.projectid,a.projectid AS iid,a.projectname AS nname,a.type,-1 as ptype,-1 as scheduleIndicator,a.planstartdate AS startDate,"
	    		+"a.planenddate AS endDate,a.requirestartdate as startDate2,a.requireenddate as endDate2,a.actualstartdate as startDate3,a.actualenddate as endDate3,"
	    		+"a.currentstatus as status,(select statname from Workprocess_Stat where delflag=0 and objectid=a.type and statid=a.currentstatus)statusname from pj_baseinfo a "
				+"where a.delflag=0 and a.TYPE IN (0,1) and a.parentprojectid="+iid);
		// A node is a leaf only when it has neither milestones nor subprojects.
		if(retM_json.length()==0&&subV.size()==0){
			json.append(",\"leaf\":true,\"expanded\":false,\"children\":[");
		}else{
			json.append(",\"leaf\":false,\"expanded\":true,\"children\":[");
		}
		if(retM_json.length()!=0){
			json.append(retM_json);
		}
		for(int s=0;s<subV.size();s++){
			Hashtable subT=(Hashtable)subV.get(s);
			
			Map subPhaseIds=new HashMap();
			
				// Subprojects of a project in otherList are not emitted, but leaf was already set
				// from the query count above.
				if(!otherList.contains(iid)){
					Map retS=parseSingleTask(manager, subT, mNum,otherList);
					mNum=Integer.parseInt(retS.get("num").toString());
					String preJson_r=retS.get("preJson").toString();
					
					if(preJson.length()==0){
						preJson.append(preJson_r);
					}else{
						preJson.append(","+preJson_r);
					}
					
					String r_json=retS.get("json").toString();
					// When milestones were written first, every subproject needs a leading comma.
					// Otherwise only the ones after the first do.
					if(retM_json.length()==0){
						if (s != 0) {
							json.append(",").append(r_json);
			    		} else {
			    			json.append(r_json);
			    		}
					}else{
	    				json.append(",").append(r_json);
	    			}
				}
		}
		//子工程结束
		json.append("]}");
		
		Map retNum=new HashMap();
		// The map returned by genMilestoneJSON is reused, and its three entries are overwritten
		// here.
		retM.put("preJson", preJson.toString());
		retM.put("json", json.toString());
		retM.put("num", mNum);
		return retM;
	}
	
	
	
	/**
	 * 生成里程碑JSON
	 * @param manager
	 * @param projectid
	 * @param pNum
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	private Map genMilestoneJSON(DBManager manager,String projectid,int pNum)throws SQLException, Exception{
		// Only rows with phaseorstep=3 are read, and each one is emitted as a childless leaf of
		// type 2.
		int cNum=pNum;
		Map retNum=new HashMap();
		StringBuffer json=new StringBuffer("");//this json in container:children:[];
		StringBuffer preJson=new StringBuffer("");
	 	StringBuffer phasesSql=new StringBuffer("");	
	 	phasesSql.append("SELECT c.projectid,c.phaseid AS iid,c.phasename AS nname,2 AS TYPE,").append("NVL((select psi.scheduleIndicator from pj_schedule_indicator psi where psi.id=c.phaseID and psi.type=0),0) as scheduleIndicator,")
	     .append("(select pjj.type from pj_baseinfo pjj where pjj.projectid=c.projectid) as ptype,").append("c.forecastdate as startDate,c.forecastenddate as endDate,")
	     .append("c.planstartdate as startDate2,c.planenddate as endDate2,").append("c.actualstartdate as startDate3,c.acutalenddate as endDate3,")
	 	 .append("  c.phasestatus as status,(select statname from Workprocess_Stat where delflag=0 and statid=c.phasestatus and objectid=(case c.phaseorstep when 0 then 21 when 1 then 24 when 2 then 22 when 3 then 23 else -1 end ))statusname")
	 	 .append(" FROM pj_phase c WHERE c.delflag=0 AND c.projectid=").append(projectid).append(" AND c.phaseorstep=3");
	 	 Vector phasesV=manager.executeQueryVector3(phasesSql.toString());
	 	 // With no milestones the counter comes back unchanged and both JSON strings are empty.
	 	 if(phasesV.size()==0){
	 		retNum.put("num", cNum);
	 		retNum.put("json", "");
	 		retNum.put("preJson", "");
	 		return retNum;
	 	 }
	 	 for(int p=0;p<phasesV.size();p++){
	 		Hashtable pTable=(Hashtable)phasesV.get(p);
	 		
	 		phaseidSet.add(pTable.get("IID").toString());
	 		
	 		if(p==0){
	 			json.append(hashtable2JSON(pTable, cNum)).append(",\"leaf\":true,\"expanded\":false,\"children\":[]}");
	 			
	 			phaseidMnum.put(pTable.get("IID").toString(),cNum);
	 			cNum++;
	 		}else{
	 			json.append(",").append(hashtable2JSON(pTable, cNum)).append(",\"leaf\":true,\"expanded\":false,\"children\":[]}");

	 			phaseidMnum.put(pTable.get("IID").toString(),cNum);
	 			cNum++;
	 		}
	 	 }
	 	retNum.put("num", cNum);
	 	retNum.put("json", json.toString());
	 	// preJson is never appended to here, so it is always empty.
	 	retNum.put("preJson", preJson.toString());
		return retNum;
	}
	/**
	 * 单条里程碑、工程数据转换为JSON
	 * @param pTable
	 * @param Num
	 * @return json
	 */
	@SuppressWarnings("deprecation")
	private String hashtable2JSON(Hashtable pTable,int Num)throws ParseException{
		String iid=pTable.get("IID").toString();
 		String phasename=pTable.get("NNAME").toString();
 		String phasestatus=pTable.get("STATUS").toString();
 		String statusname=pTable.get("STATUSNAME").toString();
 		String startDate=pTable.get("STARTDATE").toString();
 		
 		if(startDate!=null&&startDate.trim().length()!=0){
 			startDate=dateUtil.convertStringToString2(startDate);
 		}else{
 			startDate="";
 		}
 		
 		String endDate=pTable.get("ENDDATE").toString();
 		
 		if(endDate!=null&&endDate.trim().length()!=0){
 			endDate=dateUtil.convertStringToString2(endDate);
 		}else{
 			endDate="";
 		}
 		
 		String startDate2=pTable.get("STARTDATE2").toString();
 		if(startDate2!=null&&startDate2.trim().length()!=0){
 			startDate2=dateUtil.convertStringToString2(startDate2);
 		}else{
 			startDate2="";
 		}
 		
 		String endDate2=pTable.get("ENDDATE2").toString();
 		if(endDate2!=null&&endDate2.trim().length()!=0){
 			endDate2=dateUtil.convertStringToString2(endDate2);
 		}else{
 			endDate2="";
 		}
 		
 		String startDate3=pTable.get("STARTDATE3").toString();
 		if(startDate3!=null&&startDate3.trim().length()!=0){
 			startDate3=dateUtil.convertStringToString2(startDate3);
 		}else{
 			startDate3="";
 		}
 		
 		String endDate3=pTable.get("ENDDATE3").toString();
 		if(endDate3!=null&&endDate3.trim().length()!=0){
 			endDate3=dateUtil.convertStringToString2(endDate3);
 		}else{
 			endDate3="";
 		}
 		
 		String ptype=pTable.get("PTYPE").toString();
 		String projectid=pTable.get("PROJECTID").toString();
 		String type=pTable.get("TYPE").toString();
 		
 		String scheduleIndicator=pTable.get("SCHEDULEINDICATOR").toString();
 		
 		String pre="";
 		// Only milestones (type 2) get a pre key of the form PH_ followed by the iid.
 		if("2".equals(type)){
 			pre="PH_"+iid;
 		}
 		
 		//里程碑状态，0：非里程碑，1：结束日期在当前日期之后，2：有实际结束时间，
 		//3/4/5：结束日期不晚于当前日期，按进度指标(1→4，2→5，其他→3)
 		int mtype=0;
 		if("2".equals(type)){
 			if(endDate3!=null&&endDate3.trim().length()!=0){
 				mtype=2;
 			}else{
 				SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
 				// Formatting and reparsing drops the time of day, so an end date equal to today
 				// counts as not after today.
 				Date currDate=sdf.parse(sdf.format(new Date()));//当前日期
 				// If a milestone has neither an actual end nor an end date, parsing the empty
 				// string throws ParseException.
 				Date mstartDate=sdf.parse(endDate);
 				if(mstartDate.after(currDate)){
 					mtype=1;
 				}else if(mstartDate.equals(currDate)||mstartDate.before(currDate)){
 					if("1".equals(scheduleIndicator)){
 						mtype=4;
 					}else if("2".equals(scheduleIndicator)){
 						mtype=5;
 					}else{
 						mtype=3;
 					}
 				}
 			}
 			
 		}
 		StringBuffer json=new StringBuffer("");
 		json.append("{\"Id\":\"").append(Num).append("\"")
 			.append(",\"iid\":\"").append(iid).append("\"")
 			.append(",\"projectid\":\"").append(projectid).append("\"")
 			.append(",\"ptype\":\"").append(ptype).append("\"")
 			.append(",\"mileStoneType\":\"").append(mtype).append("\"")
 			.append(",\"pre\":\"").append(pre).append("\"")
 			.append(",\"status\":\"").append(phasestatus).append("\"")
 			.append(",\"statusname\":\"").append(statusname).append("\"")
 			.append(",\"stype\":\"").append(type).append("\"")
 			.append(",\"Name\":").append(JSONUtils.quote(phasename))
 			.append(",\"StartDate\":\"").append(startDate).append("\"")
 			.append(",\"EndDate\":\"").append(endDate+"\"")
 			.append(",\"StartDate2\":\"").append(startDate2).append("\"")
 			.append(",\"EndDate2\":\"").append(endDate2+"\"")
 			.append(",\"StartDate3\":\"").append(startDate3).append("\"")
 			.append(",\"EndDate3\":\"").append(endDate3+"\"");
 		return json.toString();
	}
    /**
     * 获取里程碑（工程，子工程）开始、结束日期，前后各延伸14天
     * @param manager
     * @param projectid
     * @return
     * @throws SQLException
     * @throws Exception
     */
	public Map getMilestionRelationDate(DBManager manager,String projectid)throws SQLException, Exception{
		projectid=toNumericId(projectid);
		//获取工程编码
		String sequencekey=manager.executeQueryString("select sequencekey from pj_baseinfo where projectid = "+projectid);
		// Single quotes are doubled so the key can sit inside the LIKE literal. A null key becomes
		// empty, and the pattern then matches every non-null sequencekey.
		sequencekey=sequencekey==null?"":sequencekey.replace("'", "''");
		StringBuffer selSub=new StringBuffer("");
		// The prefix match takes in the project and every project whose sequencekey starts with
		// its key. The outer MIN/MAX picks the earliest start and latest end across all the
		// unioned ranges.
		selSub.append("SELECT MIN(c.sd) as sdd,MAX(c.ed) as edd FROM ( ")
			.append("SELECT MIN(a.planstartdate) AS sd,max(a.planenddate) AS ed FROM pj_baseinfo a WHERE a.sequencekey LIKE '").append(sequencekey).append("%' " )
			.append("AND a.planstartdate IS NOT NULL AND a.planenddate IS NOT NULL")
			.append(" UNION")
			.append(" SELECT MIN(b.forecastdate) AS sd,max(b.forecastenddate) AS ed FROM pj_phase b")
			.append(" WHERE EXISTS (SELECT 1 FROM pj_baseinfo c WHERE c.delflag=0 AND c.sequencekey LIKE '").append(sequencekey).append("%' AND b.projectid=c.projectid)")
			.append(" AND b.forecastdate IS NOT NULL AND b.forecastenddate IS NOT NULL");
		
		Map retMap=getOtherProjectIDs(manager, projectid);
	   	String otherStr=retMap.get("otherStr").toString();
	    // Phases of the other projects widen the range as well, but only when there are any.
	    if(otherStr.length()>0){
	    	selSub.append(" UNION SELECT MIN(b.forecastdate) AS sd,max(b.forecastenddate) AS ed FROM pj_phase b")
			.append(" WHERE b.projectid in (").append(otherStr.toLowerCase()).append(")")
			.append(" AND b.forecastdate IS NOT NULL AND b.forecastenddate IS NOT NULL");
	    }
		selSub.append(" )c");
		Hashtable ht=manager.executeQueryHashtable(selSub.toString());
		Map m=new HashMap();
		
		// If no dates are found, the range falls back to the first and last day of the current
		// year.
		Date na=DateUtil2.getFirstDayOfYear(new Date());
		Date nb=DateUtil2.getLastDayOfYear(new Date());
		SimpleDateFormat sdfs=new SimpleDateFormat("yyyy-MM-dd");
		
		String start=ht.get("SDD").toString();
		if(start!=null&&!start.equals("")){
			Calendar sc=Calendar.getInstance();
			sc.setTime(sdfs.parse(start));
			// The range is widened by 14 days on each side. For example, a start on the 20th of a
			// month becomes the 6th of that month.
			sc.add(Calendar.DATE, -14);
			start=sdfs.format(sc.getTime());
		}else{
			start=sdfs.format(na);
		}
		
		String done=ht.get("EDD").toString();
		if(done!=null&&!done.equals("")){
			Calendar ec=Calendar.getInstance();
			ec.setTime(sdfs.parse(done));
			ec.add(Calendar.DATE, 14);
			done=sdfs.format(ec.getTime());
		}else{
	 		done=sdfs.format(nb);
		}
		m.put("startDate", start);
		m.put("endDate", done);
		return m;
	}
	
	private static String toNumericId(String id){
		return String.valueOf(Long.parseLong(id.trim()));
	}
}
