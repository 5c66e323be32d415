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
   
}
