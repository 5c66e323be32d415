/*
 * Builds and saves the data behind a project's summary page: basic info and elapsed-time progress,
 * indicator lights, risk and problem counts, phase and milestone statistics, plan end-date
 * history, workflow state, PV/EV bars and HTML text explaining each indicator. Queries are plain
 * SQL text, run mostly through the DBManager given to the constructor, though several public
 * methods take their own DBManager argument. getSummary is the main entry: it fills one
 * ProjectSummaryVO by calling the get* helpers in a fixed order, and later helpers read fields
 * that earlier ones set. Progress ratios are drawn as ColorBand XML by taskXML. A second group of
 * methods builds the guide and shortcut list for a project's current status and keeps an entry
 * only when the user's access level is above 0. Indicator values are written back by saveIndicator
 * and updateprojectIndicator, which quote text with escapeSql and normalise numbers with
 * toSqlNumber.
 */
package com.galnevia.process.wbs.project.summary.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.AccessCheckerDAO;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.indicator.IndicatorService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.NumberUtils;
import com.galnevia.business.utils.Tools;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.demand.DemandAccessCtl;
import com.galnevia.process.finance.ProjectPerformance;
import com.galnevia.process.system.indicator.dao.SysIndicatorDataDAO;
import com.galnevia.process.system.indicator.vo.SysIndicatorVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.shortcut.vo.PjGuideVO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.wbs.assess.dao.AssessSummaryDAO;
import com.galnevia.process.wbs.project.summary.vo.IndicatorInfo;
import com.galnevia.process.wbs.project.summary.vo.ProjectSummaryVO;
import com.galnevia.process.wbs.project.vo.ProjectAccessVO;
import com.galnevia.process.wbs.weeksummarize.dao.WeekRemarkDAO;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Vector;

public class ProjectSumaryDAO {
	/**
	 * Queries in methods that have no DBManager parameter go through this instance.
	 */
	private DBManager dbm;
	/**
	 * Subquery text appended after "in" or "not in" in funcAllRiskRank; it yields the live
	 * PJ_RISK_STATUS dictionary values whose description equals the closed-status text written
	 * here.
	 */
	private String riskClosedSql=" (select cdp.paravalue from cfg_dictionarypara cdp where delflag=0 and cdp.paratypename = 'PJ_RISK_STATUS' and cdp.description='已关闭状态' )";
	public ProjectSumaryDAO(DBManager dbm) {
		this.dbm = dbm;
	}  
	/**
	 * Reads the project's type and uses decode to pick one cfg_system column: type 0 gives
	 * pfindicatormode, 1 pjindicatormode, 3 subpjindicatormode and 4 optindicatormode. Any other
	 * type matches no decode branch, so the column comes back null.
	 */
	public int getIndicatormode(int projectID) throws SQLException, Exception {
		StringBuffer sql = new StringBuffer();
		sql.append( "select decode(a.type,0,cs.pfindicatormode,1,cs.pjindicatormode,3,cs.subpjindicatormode,4,cs.optindicatormode) indicatormode from cfg_system cs,(select pb.type from pj_baseinfo pb where pb.projectid="+projectID+") a");
		
		return dbm.executeQueryInt(sql.toString());
	}
	/**
	 * Returns pj_baseinfo.type for the project without the delflag filter that getPjInfo applies.
	 */
	public int getTypeID(int projectID) throws SQLException, Exception {
		StringBuffer sql = new StringBuffer();
		sql.append( "select pb.type from pj_baseinfo pb where pb.projectid="+projectID);
		return dbm.executeQueryInt(sql.toString());
	}
	/**
	 * Fills the VO's process fields from the project's active workflow: processtype "flow", the
	 * flow name, and the step as "stepname(username)". uID is the project id. The new tables link
	 * steps to the flow by wfid and use realuserid; the old ones also match the step's objectid
	 * and objecttype to the project.
	 */
	public void getPjFlow(int uID ,ProjectSummaryVO vo) throws SQLException, Exception {
		StringBuffer sql1 = new StringBuffer();
		if(GlobalVariable.isNewWorkFlow()){
			sql1.append("select  distinct B.flowname, C.stepname, A.username");
			sql1.append(" from pj_baseinfo D,obj_wf_info B, obj_wfs_info C, org_userinfo A ");
			sql1.append(" where D.projectid="+uID+" and B.itemid = D.projectid and B.entityid=D.type and B.status = 1 and B.delflag = 0");
			sql1.append(" and C.wfid = B.wfid and C.status = 1");
			sql1.append(" and A.userid = C.realuserid");
			sql1.append(" order by c.stepname, a.username");
		}else{
			sql1.append("select  distinct B.flowname, C.stepname, A.username");
			sql1.append(" from pj_baseinfo D,obj_workflow B, obj_wfstep C, org_userinfo A ");
			sql1.append(" where D.projectid="+uID+" and B.objectid = D.projectid and B.objecttype=D.type and B.status = 1 and B.delflag = 0");
			sql1.append(" and C.objectid = D.projectid and C.objecttype=D.type and C.wfid = B.wfid and C.status = 1");
			sql1.append(" and A.userid = C.userid");
			sql1.append(" order by c.stepname, a.username");
		}
		
		
		Vector vec = dbm.executeQueryVector3(sql1.toString());
		
		// Each row overwrites the same three fields, so with several active steps or users only
		// the last row in stepname, username order stays on the VO. With no rows nothing is set
		// and the VO keeps its earlier values.
		for(int ii=0;ii<vec.size();ii++)
		{
			Hashtable hs = (Hashtable)vec.get(ii);
			vo.setProcesstype("flow");
			vo.setProcessname(hs.get("FLOWNAME").toString());
			vo.setStep(hs.get("STEPNAME").toString()+"("+hs.get("USERNAME").toString()+")");
		}

	}
	
	/**
	 * Builds the whole summary for project uID. type is the project type as text ("0", "1", "3"
	 * and "4" appear in this class); userID is not read here.
	 */
	public ProjectSummaryVO getSummary(int uID,String type,int userID) throws Exception {
		ProjectSummaryVO vo = new ProjectSummaryVO();
		// Order matters: getPjInfo sets typeID and projecttype, which getPjIndicator reads to
		// choose each indicator's formula. getPjPlan then overwrites the plan end date set by
		// getPjInfo, and compute4PjPlan runs on the plan dates after that.
		getPjInfo(uID, vo);
		getPjIndicator(uID, vo);
		getPjRiskandProblem(uID,vo);
		getPjPlan(uID, vo);
		vo.compute4PjPlan();
		// Phase counts and the list of descendant projects are gathered only for types "0" and
		// "1". Workflow and assessment data are skipped for type "3", and the PV/EV bars are
		// skipped for type "0".
		if (type.equals("0") || type.equals("1")) {
			getPhaseM(uID, vo);
			getSUNPjIndicator(uID,vo);			
		}
		Hashtable remark = getWeekRemarkinfo(dbm,String.valueOf(uID));
		vo.weekremark = remark;
		if(!type.equals("3")){
			getPjFlow(uID,vo);
			AssessSummaryDAO assesssummarydao = new AssessSummaryDAO(dbm);
			vo.assessvo = assesssummarydao.getAssessSummaryForMainpage(String.valueOf(uID), type);
		}
		if(!type.equals("0")){
			getPjPVxML(uID, vo);
		}
		return vo; 
	}
	/**
	 * Loads name, code, department, plan dates and status into the VO and, for every type except
	 * "0", a percent-elapsed bar. The type is read first with its own query because it decides
	 * which extra column the main query selects.
	 */
	public void getPjInfo(int uID ,ProjectSummaryVO vo) throws SQLException, Exception {
		
		String type = dbm.executeQueryString("select  type from pj_baseinfo where delflag=0 and projectid="+uID);
		String currentstatusSql = "";
		// Types other than "3" get STATUSNAME from workprocess_stat for the current status. Type
		// "3" instead selects the parent project's PROJECTSTATUSID as PPSET, which later replaces
		// projecttype.
		if(!type.equals("3"))
		{
			currentstatusSql = ",(select statname from workprocess_stat where statid=pb.CURRENTSTATUS and objectid=pb.type and delflag=0) STATUSNAME ";
		}else{
			currentstatusSql = ",(SELECT c.PROJECTSTATUSID from pj_baseinfo c where c.projectid = pb.parentprojectid) PPSET ";
		}				
		Vector vec = dbm.executeQueryVector3("select pb.projectcode,pb.PROJECTSTATUSID,pb.PARENTPROJECTID,pb.projectname,pb.planstartdate,pb.planenddate,dd.departmentowner DPTNAME "+currentstatusSql+"from pj_baseinfo pb,dpt_department dd where pb.departmentid=dd.departmentid and pb.delflag=0 and pb.projectid="+uID);
		vo.setTypeID(Integer.parseInt(type));
		if(vec.size()>0)
		{
			
			Hashtable hs = (Hashtable)vec.get(0);
			vo.setProjecttype(Integer.parseInt((String)hs.get("PROJECTSTATUSID")));
			vo.setProjectName((String)hs.get("PROJECTNAME"));
			vo.setDptName((String)hs.get("DPTNAME"));
			vo.setParentID(Integer.parseInt((String)hs.get("PARENTPROJECTID")));
			// Dates are parsed and reformatted as yyyy-MM-dd, the form the progress calculation
			// below appends " 00:00:00" to.
			vo.setPlanstartdate(DateUtil.getDateTime("yyyy-MM-dd",DateUtil.convertStringToDate(hs.get("PLANSTARTDATE".toUpperCase()).toString())));
			vo.setPlanenddate(DateUtil.getDateTime("yyyy-MM-dd",DateUtil.convertStringToDate(hs.get("PLANENDDATE".toUpperCase()).toString())));
			vo.setProjectcode((String)hs.get("PROJECTCODE"));
			if(!type.equals("3")){
			vo.setProjectstatus((String)hs.get("STATUSNAME"));
			}else{
				vo.setProjecttype(Integer.parseInt((String)hs.get("PPSET")));				
			}
			// Elapsed share of the plan window: 0 before the start, 1 after the end, otherwise
			// days since the start divided by planned days. Example: if getDays1 gives 10 days
			// elapsed and 40 planned, 10/40.0 formats as "0.2500" and taskXML(0.25) renders
			// 25.00%.
			if(!type.equals("0")){
			   Date planStartDate = DateUtil.convertStringToDate(vo.getPlanstartdate()+" 00:00:00");
			   Date planEndDate = DateUtil.convertStringToDate(vo.getPlanenddate()+" 00:00:00");
			   Date crtDate = Calendar.getInstance().getTime();
			   System.out.println("crtdate="+crtDate+",planstart="+planStartDate+",planend="+planEndDate);
			   // planEndDate is midnight at the start of the end day, so any time on that day
			   // already counts as after the end and shows 100%.
			   if(crtDate.before(planStartDate)){
				   vo.setPercentXml(taskXML(0));
			    }else if(crtDate.after(planEndDate)){
				   vo.setPercentXml(taskXML(1));
			    }else{
			      int curDiffDate = DateUtil.getDays1(DateUtil.convertDateToString(crtDate), vo.getPlanstartdate());
			      long planDiffDate = DateUtil.getDays1(vo.getPlanenddate(),vo.getPlanstartdate());
			      // A plan window of zero days would divide by zero, so it is shown as 0%.
			      if(planDiffDate==0){
			    	  vo.setPercentXml(taskXML(0));
			      }else{
			      
			        NumberFormat nf=NumberFormat.getNumberInstance(Locale.US);
			    	nf.setMinimumFractionDigits(4);
				    nf.setMaximumFractionDigits(4);
				    // The ratio is rounded to four places here. Grouping commas are stripped so
				    // parseDouble accepts the text; the US format keeps '.' as the decimal
				    // separator whatever the server's locale.
				    String retValue = nf.format(curDiffDate/((planDiffDate)*1.0)).replaceAll(",","");
				    System.out.println("ret="+retValue);
			        vo.setPercentXml(taskXML(Double.parseDouble(retValue)));
			      }
			    }
			}  
		 }
		
	}
 
	/**
	 * Older process summary: reads the pj_process rows with the project's latest workflowdate,
	 * uses only the first one, and maps its approval type and status to display text, a process
	 * code and, on rejection, the rejecting user and audit remark.
	 */
	public void getPjFlowOld(int uID ,ProjectSummaryVO vo) throws SQLException, Exception {
		StringBuffer sql1 = new StringBuffer();
		sql1.append("select  distinct D.processid,B.processname, B.approvaltype,D.stepnum,D.userid,D.currentstep,D.PROCESSTEMPLATEID");
		sql1.append(", D.projectid, D.processstatus,D.workflowdate from pj_process D,cfg_process B ");
		sql1.append(" where projectid="+uID+" and B.processtemplateid = D.processtemplateid");
		sql1.append(" and workflowdate=(select max(workflowdate) from pj_process where projectid="+uID+")");
		
		Vector vec = dbm.executeQueryVector3(sql1.toString());
		int approvaltype =0;
		int status = 0;
		int userid=0;
		int processid=0;
		int stepnum = 0;
		int currentstep = 0;
		int processtemplateid = 0;
		String approvaluser = "";
		String approvalstep = "";
		
		if(vec.size()>0)
		{
			Hashtable hs = (Hashtable)vec.get(0);
			approvaltype = Integer.parseInt((String)hs.get("APPROVALTYPE"));
			status = Integer.parseInt((String)hs.get("PROCESSSTATUS"));//当前步骤状态
			userid = Integer.parseInt((String)hs.get("USERID"));
			processid = Integer.parseInt((String)hs.get("PROCESSID"));
			stepnum = Integer.parseInt((String)hs.get("STEPNUM"));
			currentstep = Integer.parseInt((String)hs.get("CURRENTSTEP"));
			processtemplateid = Integer.parseInt((String)hs.get("PROCESSTEMPLATEID"));
			vo.setProcessname((String)hs.get("PROCESSNAME")); //进程名字

			
			if(approvaltype==1)//评审
			{
				vo.setProcesstype("评审"); //进程类型
			}else{
				vo.setProcesstype("审批");				
			}
			
			// Process codes set below: status 4 or 6 gives 5 for approvaltype 1 and 2 otherwise;
			// status 3 or 5 gives 6 or 3; any other status gives 4 or 1. The non-1 branches also
			// show progress as currentstep/stepnum, e.g. step 2 of 5 as "(2/5)".
			if(status==4 || status ==6) //通过（评审或审批）
			{
				vo.setStatus("批准");  
				if(approvaltype==1)
				{
					vo.setProcess(5);
				}else{
					vo.setProcess(2);
				}
			}else if(status==3 || status ==5) //拒绝（评审或审批）
			{
				if(approvaltype==1)
				{
					vo.setStatus("拒绝");
					// In the approvaltype 1 branch the user comes from D.userid; the other branch
					// finds the approver for sequence number currentstep in pj_approvalinfo and
					// the step name in cfg_approval for the same template. Both read the remark
					// from pj_processaudit for the current step.
					String username = dbm.executeQueryString("select username from org_userinfo where userid="+userid);
					String remark = dbm.executeQueryString("select remark from pj_processaudit where processid="+processid+" and stepid="+currentstep);
					vo.setStepusername(username);
					vo.setStepremark(remark);
					vo.setProcess(6);
				}else{
					vo.setStatus("拒绝("+currentstep+"/"+stepnum+")");
					approvaluser = dbm.executeQueryString("select username from org_userinfo where userid=(select approvaluserid from pj_approvalinfo where  sequencenumber="+currentstep +" AND processid="+ processid + ")");
					approvalstep = dbm.executeQueryString("select STEPNAME from cfg_approval where PROCESSTEMPLATEID="+processtemplateid+" and SEQUENCENUMBER="+currentstep);
					String remark = dbm.executeQueryString("select remark from pj_processaudit where processid="+processid+" and stepid="+currentstep);
					vo.setStepusername(approvaluser+"("+approvalstep+")");
					vo.setStepremark(remark);
					vo.setProcess(3);
				}
			}else {
				if(approvaltype==1)
				{
					vo.setStatus("执行中");
					vo.setProcess(4);
				}else{
					vo.setStatus("执行中("+currentstep+"/"+stepnum+")");
					approvaluser = dbm.executeQueryString("select username from org_userinfo where userid=(select approvaluserid from pj_approvalinfo where  sequencenumber="+currentstep +" AND processid="+ processid + ")");
					approvalstep = dbm.executeQueryString("select STEPNAME from cfg_approval where PROCESSTEMPLATEID="+processtemplateid+" and SEQUENCENUMBER="+currentstep);
					vo.setStepusername(approvaluser+"("+approvalstep+")");
					vo.setProcess(1);
				}
										
			}			
		}
	}
	
	/**
	 * Sets the VO flags that decide what the summary page may offer the user: second-level
	 * portfolio and project modes from SystemPara, function-list levels for three function ids,
	 * the problem and change create levels from DemandAccessCtl, and per-type access levels for
	 * flow, risk and resource from AccessChecker.
	 */
	public void getDisplayFiag(int uID,ProjectSummaryVO vo,String type,int userID) throws SQLException, Exception {
		List mlist=((SystemPara) ParameterManager.getInstance().getPara("SystemPara")).getAllValue(); 
		//根据组合集管理和项目集管理的类型Mode，确定显示组合和项目集的二级目录
		for (int i=0;i<mlist.size();i++)
		{
			// Each SystemInfo entry overwrites both modes, so the last entry in the list wins; an
			// empty list leaves them unset.
			SystemInfo sinf=(SystemInfo)mlist.get(i);
			int portfoliotmode=Integer.parseInt(sinf.portfoliotmode);
			int projectmode=Integer.parseInt(sinf.projectmode);
			vo.setAddsecondpf(portfoliotmode);
			vo.setAddsecondpj(projectmode);
		}
		
		//获得主页内容的显示权限
		int addpf = 0;
		HashMap funclistmap = null;
		// Keys in the function list map are strings, hence String.valueOf on the ids. A missing id
		// leaves the level at 0; since the start value is 0, any level of 0 or more is taken.
		funclistmap = (new AccessCheckerDAO(dbm)).getUserFuncList(userID);
		Object pfIdObj=funclistmap.get(String.valueOf(20301));
		if(pfIdObj!=null)
		{
			FunctionListItem pfitems=(FunctionListItem)pfIdObj;
			int level=pfitems.getAccessLevel();
		    if (level>=addpf) addpf=level; 		   
		}
		vo.setAddpf(addpf);
		
		int addpj = 0;
		Object pjIdObj=funclistmap.get(String.valueOf(20401));
		if(pjIdObj!=null)
		{
			FunctionListItem pjitems=(FunctionListItem)pjIdObj;
			int level=pjitems.getAccessLevel();
		    if (level>=addpj) addpj=level; 		   
		}
		vo.setAddpj(addpj);
		
		int addpy = 0;
		Object pyIdObj=funclistmap.get(String.valueOf(20402));
		if(pyIdObj!=null)
		{
			FunctionListItem pyitems=(FunctionListItem)pyIdObj;
			int level=pyitems.getAccessLevel();
		    if (level>=addpy) addpy=level; 		   
		}
		vo.setAddpy(addpy);
		 
		DemandAccessCtl demandAccCtl = new DemandAccessCtl(); 
		vo.setAddproblem(demandAccCtl.getProblemList(dbm,userID,uID).getCreateLevel()); 
		
		// Each type asks AccessChecker for its own component ids under the module code passed
		// last, and type "4" uses a different module code. Results are read with toString, so an
		// id missing from the result map throws. The change create level is set only for types "0"
		// and "1", and types outside these four get no flow, risk or resource level here.
		if(type.equals("0"))
		{
			//风险
			AccessChecker accessChecker = AccessChecker.getInstance();
			accessChecker.setDBM(dbm);
			ArrayList objList = new ArrayList();
			objList.add("30701");//流程
			objList.add("30501");//风险
			HashMap result = accessChecker.getAccessLevel(userID, objList,String.valueOf(uID),"80101");
			vo.setAddflow(Integer.parseInt(result.get("30701").toString()));
			vo.setAddrisk(Integer.parseInt(result.get("30501").toString()));			
			//变更
			vo.setAddchange(demandAccCtl.getChangeList(dbm,userID,uID).getCreateLevel()); 
		}else if(type.equals("1"))
		{
			//风险
			AccessChecker accessChecker = AccessChecker.getInstance();
			accessChecker.setDBM(dbm);
			ArrayList objList = new ArrayList();
			objList.add("40401");//资源
			objList.add("40501");//风险
			objList.add("41301");//流程
			HashMap result = accessChecker.getAccessLevel(userID, objList,String.valueOf(uID),"80101");
			vo.setAddflow(Integer.parseInt(result.get("41301").toString()));
			vo.setAddrisk(Integer.parseInt(result.get("40501").toString()));
			vo.setAddresource(Integer.parseInt(result.get("40401").toString()));
			//变更
			vo.setAddchange(demandAccCtl.getChangeList(dbm,userID,uID).getCreateLevel());
		}else if(type.equals("3"))
		{
			AccessChecker accessChecker = AccessChecker.getInstance();
			accessChecker.setDBM(dbm);
			ArrayList objList = new ArrayList();
			objList.add("90501");//风险
			HashMap result = accessChecker.getAccessLevel(userID, objList,String.valueOf(uID),"80101");
			vo.setAddrisk(Integer.parseInt(result.get("90501").toString()));
		}else if(type.equals("4"))
		{
			AccessChecker accessChecker = AccessChecker.getInstance();
			accessChecker.setDBM(dbm);
			ArrayList objList = new ArrayList();
			objList.add("100501");//风险
			objList.add("100401");//资源
			objList.add("101301");//流程
			HashMap result = accessChecker.getAccessLevel(userID, objList,String.valueOf(uID),"80105");
			vo.setAddrisk(Integer.parseInt(result.get("100501").toString()));
			vo.setAddflow(Integer.parseInt(result.get("101301").toString()));
			vo.setAddresource(Integer.parseInt(result.get("100401").toString()));
		}
	}
	/**
	 * Fills the PV and EV bars, each as a share of BAC, for project uID. Saved index_base_ev rows
	 * for sorttype 15 and indextype 15004 are used when present; otherwise ProjectPerformance
	 * computes the values for the fiscal year and period containing today. The EV bar is fed from
	 * planac or getAC.
	 */
	public void getPjPVxML(int uID ,ProjectSummaryVO vo) throws SQLException, Exception {
		ProjectPerformance pp = new ProjectPerformance(dbm,uID);
		int budgettype = 0;
		//没有保存的EV数据时，按当前财务期间计算
		List list = (List)dbm.executeQueryVector3("select planpv pv,planac ev,planbac bac from index_base_ev where objecttype in (0,1,3,4) and objectid="+uID+" and sorttype=15 and indextype=15004");
		if(list.size()==0){
			// Both queries select the CFG_FISCALYEARPARA row whose date range covers today's date.
			int year = dbm.executeQueryInt("select FISCALYEAR from CFG_FISCALYEARPARA where delflag=0 and STARTDATE<=to_date(to_char(sysdate,'yyyy-MM-dd'),'yyyy-MM-dd') and ENDDATE>=to_date(to_char(sysdate,'yyyy-MM-dd'),'yyyy-MM-dd')");
			int number = dbm.executeQueryInt("select FISCALNUMBER from CFG_FISCALYEARPARA where delflag=0 and STARTDATE<=to_date(to_char(sysdate,'yyyy-MM-dd'),'yyyy-MM-dd') and ENDDATE>=to_date(to_char(sysdate,'yyyy-MM-dd'),'yyyy-MM-dd')");
			pp.initWorkload(year, number,budgettype==0?ProjectPerformance.BUDGET_PLAN:ProjectPerformance.BUDGET_BASE);
			double pv = pp.getPV(); 
			double ev = pp.getAC();
			double bac = pp.getBAC();
			// A zero BAC would make both ratios divide by zero, so both bars show 0%. Otherwise
			// ratios are rounded to four places first, e.g. pv 30 and bac 120 give "0.2500", drawn
			// as 25.00%.
			if(bac==0)
			{
				vo.setPvXml(taskXML(0));
				vo.setEvXml(taskXML(0));
			}else{
				NumberFormat nf=NumberFormat.getNumberInstance(Locale.US);
				nf.setMinimumFractionDigits(4);
			    nf.setMaximumFractionDigits(4);
				 vo.setPvXml(taskXML(Double.parseDouble(
						    nf.format((pv/bac)).replaceAll(",",""))));
				 vo.setEvXml(taskXML(Double.parseDouble(
						    nf.format((ev/bac)).replaceAll(",",""))));
			}
		}
		// Every saved row overwrites both bars, so with several matching rows the last one
		// returned decides.
		for(int i=0;i<list.size();i++){
			Hashtable ht = (Hashtable)list.get(i);
			double pv = Double.parseDouble(ht.get("PV").toString());
			double ev = Double.parseDouble(ht.get("EV").toString());
			double bac = Double.parseDouble(ht.get("BAC").toString());
			if(bac==0)
			{
				vo.setPvXml(taskXML(0));
				vo.setEvXml(taskXML(0));
			}else{
				NumberFormat nf=NumberFormat.getNumberInstance(Locale.US);
				nf.setMinimumFractionDigits(4);
			    nf.setMaximumFractionDigits(4);
				 vo.setPvXml(taskXML(Double.parseDouble(
						    nf.format((pv/bac)).replaceAll(",",""))));
				 vo.setEvXml(taskXML(Double.parseDouble(
						    nf.format((ev/bac)).replaceAll(",",""))));
			}
		}
	}
	/**
	 * Renders a ratio as ColorBand XML: a LightBlue band from 0 to the percent and a LightGray
	 * band from there to 100, with the same text used for curVal, the label and the band boundary.
	 */
	public String taskXML(double value) throws Exception{		
		// Values above 1 are capped at 100%; values below 0 are not raised. Example: 0.4567 gives
		// "45.67" and 1.3 gives "100.00". The US format with commas removed keeps '.' as the
		// separator and no grouping inside the attributes.
		if(value>1) value=1;
		NumberFormat nf=NumberFormat.getNumberInstance(Locale.US);
		nf.setMinimumFractionDigits(2);
	    nf.setMaximumFractionDigits(2);
	    String val=nf.format(value*100).replaceAll(",","");
		StringBuffer sb= new StringBuffer("<ColorBand leftmargin=\"0\" curVal=\"");
		sb.append(val)
		  .append("\" curTxt=\"")
		  .append(val)
		  .append("%\" showLine=\"False\" showVal=\"False\">")
		  .append("<Bands>")
		  .append("<Band Color=\"LightBlue\" minVal=\"0\" maxVal=\"")
		  .append(val)
		  .append("\" />")
		  .append("<Band Color=\"LightGray\" minVal=\"")
		  .append(val)
		  .append("\" maxVal=\"100\" />")
		  .append("</Bands>")
		  .append("</ColorBand>");		
		return sb.toString();	
	}
	/**
	 * Counts risks (workitem_92) and problems (workitem_91) for project uID: items added in the 7
	 * and 30 day windows, how many of those are closed now, and all items still open. Closed
	 * statuses are the workflow status ids whose flag is 2 for object types "92" and "91".
	 */
	public void getPjRiskandProblem(int uID ,ProjectSummaryVO vo) throws SQLException, Exception {
		List flist=null;
		List statuslist=null;
		Date date = Calendar.getInstance().getTime();
		// Windows are anchored at the first day of the current week from DateUtil2: the 7 day
		// window starts 6 days before it and the 30 day window 29 days before it, so both reach
		// back from the week start, not from today.
		Date weeklyDate = DateUtil2.getFirstDayOfWeek(date);
		Date sevendate = DateUtil.addDays(weeklyDate, -6);
		Date thirtydate = DateUtil.addDays(weeklyDate, -29);
		// Seeding with -100 keeps the IN list non-empty when no status has flag 2; e.g. closed ids
		// 5 and 7 give "-100,5,7".
		String problemclosestatus = "-100";
		WorkFlowDAO workflowdao = new WorkFlowDAO();
		List olist = (List)workflowdao.getStatuslist(dbm,"91");
		for(int i=0;i<olist.size();i++){
			StatusVO svo = (StatusVO)olist.get(i);
			if(svo.getFlag()==2){
				problemclosestatus = problemclosestatus +","+svo.getStatid();				
			}
		}
		String dictclosestatus = "-100";
		
		DictionaryPara dicPara=(DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
		List dlist=dicPara.getValue("PJ_RISK_STATUS");
		for(int i=0;i<dlist.size();i++)
		{
			ParaInfo pi=(ParaInfo)dlist.get(i);
			if(pi.description.equals("已关闭状态"))
			{
				dictclosestatus = dictclosestatus +","+pi.value;
			}
		}
		
		String riskclosestatus = "-100";
		List wolist = (List)workflowdao.getStatuslist(dbm,"92");
		for(int i=0;i<wolist.size();i++){
			StatusVO svo = (StatusVO)wolist.get(i);
			if(svo.getFlag()==2){
				riskclosestatus = riskclosestatus +","+svo.getStatid();
				
			}

		}
		int AddRiskLast30 = dbm.executeQueryInt("select count(id) from workitem_92 where projectid="+uID+" and createdate>="+DateUtil.convertDate(thirtydate));				
		int AddRiskLast7 =dbm.executeQueryInt("select count(id) from workitem_92 where projectid="+uID+" and createdate>="+DateUtil.convertDate(sevendate));
		
		int AddProblemlast30 = dbm.executeQueryInt("select count(id) from workitem_91 where projectid="+uID+" and createdate>="+DateUtil.convertDate(thirtydate));
		int AddProblemlast7 = dbm.executeQueryInt("select count(id) from workitem_91 where projectid="+uID+" and createdate>="+DateUtil.convertDate(sevendate));
		
		// Closed counts filter on creation date, so they count items created inside the window
		// that are closed now, whenever they were closed.
		int CloseRiskLast30 = dbm.executeQueryInt("select count(id) from workitem_92 where projectid="+uID+" and objstat in ("+riskclosestatus+") and createdate>="+DateUtil.convertDate(thirtydate));
		int CloseRiskLast7 = dbm.executeQueryInt("select count(id) from workitem_92 where projectid="+uID+"  and objstat in ("+riskclosestatus+") and createdate>="+DateUtil.convertDate(sevendate));
		
		int CloseProblemLast30 = dbm.executeQueryInt("select count(id) from workitem_91 where projectid="+uID+" and objstat in ("+problemclosestatus+") and createdate>="+DateUtil.convertDate(thirtydate));
		int CloseProblemLast7 = dbm.executeQueryInt("select count(id) from workitem_91 where projectid="+uID+" and objstat in ("+problemclosestatus+") and createdate>="+DateUtil.convertDate(sevendate));
		
		// Open counts use NOT IN over the same status lists and take no date filter.
		int NoCloseRisk = dbm.executeQueryInt("select count(id) from workitem_92 where projectid="+uID+"  and objstat not in ("+riskclosestatus+")");
		
		int NoCloseProlem = dbm.executeQueryInt("select count(id) from workitem_91 where projectid="+uID+" and objstat not in ("+problemclosestatus+")");	
			
		vo.setAddproblem30(AddProblemlast30);
		vo.setAddproblem7(AddProblemlast7);
		vo.setAddrisk30(AddRiskLast30);
		vo.setAddrisk7(AddRiskLast7);
		vo.setCloseproblem30(CloseProblemLast30);
		vo.setCloseproblem7(CloseProblemLast7);
		vo.setCloserisk30(CloseRiskLast30);
		vo.setCloserisk7(CloseRiskLast7);
		vo.setNocloseproblem(NoCloseProlem);
		vo.setNocloserisk(NoCloseRisk);
	}
	/**
	 * Counts the project's phaseorstep 3 phases by schedule light and by whether they have an
	 * actual end date. The light comes from pj_schedule_indicator rows of type 0, defaulting to 0
	 * through NVL; COUNTS is how many history rows the phase has in its own latest projectVer.
	 */
	public void getPhaseM(int uID ,ProjectSummaryVO vo) throws SQLException, Exception {
		
		StringBuffer sql = new StringBuffer();
		sql.append("select phaseid,acutalenddate,")
		.append("(select count(phaseID) FROM pj_phase_his his where his.phaseID=pj_phase.phaseID")
		.append(" and projectVer=(select max(projectVer) from pj_phase_his his_1 where his_1.phaseID=pj_phase.phaseID)) as counts,")
		.append("NVL((select scheduleIndicator from pj_schedule_indicator where id=phaseID and type=0),0) as scheduleIndicator ")
		.append(" from pj_phase where delflag=0 and phaseorstep=3 and projectid=").append(uID);
		
		int nopercentred=0,nopercentyellow=0,nopercentgreen=0,nopercent = 0;
		int percentred=0,percentyellow=0,percentgreen=0,percent = 0;
		Vector vec = dbm.executeQueryVector3(sql.toString());
		
		for(int ii=0;ii<vec.size();ii++)
		{
			Hashtable hs = (Hashtable)vec.get(ii);
			int count = Integer.parseInt((String)hs.get("COUNTS"));
			int flag = Integer.parseInt((String)hs.get("SCHEDULEINDICATOR"));
			// Rows without an actual end date go to the nopercent counters, the rest to the
			// percent counters. Lights 2, 1 and 0 are counted as red, yellow and green, and any
			// other value is not counted.
			if(hs.get("ACUTALENDDATE")==null || hs.get("ACUTALENDDATE").equals("") || hs.get("SCHEDULEINDICATOR").toString().equals("null")){
				if(flag==2){
				   	nopercentred++;
				}else if(flag==1){
				   	nopercentyellow++;
				}else if(flag==0){
				   	nopercentgreen++;
			    }
				// A count of 0 means the phase has no row in pj_phase_his, so nopercent and
				// percent count phases without history, whatever their light.
				if(count==0){
				  	nopercent++;
				}									
		   }else{
				if(flag==2){
					percentred++;
				}else if(flag==1){
					percentyellow++;
				}else if(flag==0){
					percentgreen++;
			    }
				if(count==0){
					percent++;
				}	
			}			
		}
		vo.setNopercent(nopercent);
		vo.setNopercentgreen(nopercentgreen);
		vo.setNopercentred(nopercentred);
		vo.setNopercentyellow(nopercentyellow);
		vo.setPercent(percent);
		vo.setPercentgreen(percentgreen);
		vo.setPercentred(percentred);
		vo.setPercentyellow(percentyellow);		
	}
	/**
	 * Collects task-level plan figures: the actual start and end span of live tasks, the plan span
	 * and workload of the latest task history version, summed workloads and three completion
	 * percents. Values are stored on the VO as the strings the queries return.
	 */
	private void getPjTkPlan(int uID ,ProjectSummaryVO vo) throws SQLException, Exception {
		Vector vec = dbm.executeQueryVector3("select min(tb.actualstartdate) actualstartdate,max(tb.actualenddate) actualenddate from tk_baseinfo tb where tb.delflag=0 and tb.projectid="+uID);
		if(vec.size()>0){
			Hashtable hs = (Hashtable)vec.get(0);
			vo.setActualstartdate((String)hs.get("ACTUALSTARTDATE"));
			vo.setActualenddate((String)hs.get("ACTUALENDDATE"));
		}
		// The history queries use only the highest taskver recorded for the project, so they
		// reflect the latest saved baseline.
		Vector vechis = dbm.executeQueryVector3("select min(tb.planstartdate) planstartdate,max(tb.planenddate) planenddate from tk_baseinfo_his tb where  tb.delflag=0 and tb.taskver = (select max(taskver) from tk_baseinfo_his where projectid="+uID+") and tb.projectid="+uID);
		if(vechis.size()>0){
			Hashtable hs = (Hashtable)vechis.get(0);
			vo.setHisplanstartdate((String)hs.get("PLANSTARTDATE"));
			vo.setHisplanenddate((String)hs.get("PLANENDDATE"));
		}
		// Only leaf tasks are summed: any task that is the parent of a live task is left out, so a
		// parent's workload is not counted again on top of its children. Sums are divided by 60,
		// and NVL makes a project with no tasks show 0.
		Vector vecwl = dbm.executeQueryVector3("select nvl(sum(tb.planworkload)/60,0) planworkload,nvl(sum(tb.actualworkload)/60,0) actualworkload from tk_baseinfo tb where tb.projectid="+uID+" and tb.taskid not in (select distinct parenttaskid from tk_baseinfo where parenttaskid is not null and delflag = 0 and projectid="+uID+")");
		if(vecwl.size()>0){
			Hashtable hs = (Hashtable)vecwl.get(0);
			vo.setPlanworkload((String)hs.get("PLANWORKLOAD"));
			vo.setActualworkload((String)hs.get("ACTUALWORKLOAD"));
		}
		
		Vector vecwlhis = dbm.executeQueryVector3("select nvl(sum(tb.planworkload)/60,0) hisplanworkload from tk_baseinfo_his tb where tb.projectid="+uID+" and tb.taskid not in (select distinct parenttaskid from tk_baseinfo_his  where parenttaskid is not null and delflag = 0 and projectid="+uID+") and tb.delflag=0 and tb.taskver = (select max(taskver) from tk_baseinfo_his where projectid="+uID+")");
		if(vecwlhis.size()>0){
			Hashtable hs = (Hashtable)vecwlhis.get(0);
			vo.setHisplanworkload((String)hs.get("HISPLANWORKLOAD"));
		}
		// decode returns 0 when the planned sum is 0 and so avoids a divide by zero; otherwise the
		// result is actual/plan × 100, e.g. 30 of 120 gives 25.
		Vector vectscope = dbm.executeQueryVector3("select decode(sum(tts.planworkload),0,0,sum(tts.actualworkload)/sum(tts.planworkload)*100) completepercent from tk_taskscopeinfo tts where tts.projectid="+uID+"and tts.delflag=0 and tts.taskid not in (select distinct parenttaskid from tk_taskscopeinfo where parenttaskid is not null and projectid="+uID+" and delflag=0)");
		if(vectscope.size()>0){
			Hashtable hs = (Hashtable)vectscope.get(0);
			vo.setTaskscopecompletepercent((String)hs.get("COMPLETEPERCENT"));
		}
		// Share of leaf phases with an actual start date: count(actualstartdate) skips nulls, so 3
		// started out of 4 gives 75. phaseorstep 3 feeds the milestone percent and phaseorstep 2
		// the delivery percent.
		Vector vecmilestone = dbm.executeQueryVector3("select decode(count(pp.phaseid),0,0,100*count(pp.actualstartdate)/count(pp.phaseid)) completepercent  from pj_phase pp where pp.phaseorstep=3 and pp.delflag=0 and pp.projectid="+uID+" and pp.phaseid not in (select distinct parentphaseid from pj_phase where parentphaseid is not null and phaseorstep=3 and delflag=0 and projectid="+uID+")");
		if(vecmilestone.size()>0){
			Hashtable hs = (Hashtable)vecmilestone.get(0);
			vo.setMilestonecompletepercent((String)hs.get("COMPLETEPERCENT"));
		}
		Vector vecdelivery = dbm.executeQueryVector3("select decode(count(pp.phaseid),0,0,100*count(pp.actualstartdate)/count(pp.phaseid)) completepercent  from pj_phase pp where pp.phaseorstep=2 and pp.delflag=0 and pp.projectid="+uID+" and pp.phaseid not in (select distinct parentphaseid from pj_phase where parentphaseid is not null and phaseorstep=2 and delflag=0 and projectid="+uID+")");
		if(vecdelivery.size()>0){
			Hashtable hs = (Hashtable)vecdelivery.get(0);
			vo.setDeliverycompletepercent((String)hs.get("COMPLETEPERCENT"));
		}		
	}
	/**
	 * Budget totals for paraid 0 and 1: current planned and actual sums from pj_financebudget, and
	 * the planned sum in the highest projectver of pj_financebudget_his for the same paraid.
	 */
	private void getPjFinPlan(int uID ,ProjectSummaryVO vo) throws SQLException, Exception {
		Vector vecbudget0 = dbm.executeQueryVector3("select sum(pf.planbudget) budget,sum(pf.actualbudget) actualbudget from pj_financebudget pf where pf.projectid="+uID+" and pf.paraid=0");
		if(vecbudget0.size()>0){
			Hashtable hs = (Hashtable)vecbudget0.get(0);
			vo.setBudget0((String)hs.get("BUDGET"));
			vo.setActualbudget0((String)hs.get("ACTUALBUDGET"));
		}
		Vector vechisbudget0 = dbm.executeQueryVector3("select sum(pf.planbudget) hisbudget from pj_financebudget_his pf where pf.projectid="+uID+" and pf.paraid=0 and pf.projectver=(select max(projectver) from pj_financebudget_his  where projectid="+uID+" and paraid=0)");
		if(vechisbudget0.size()>0){
			Hashtable hs = (Hashtable)vechisbudget0.get(0);
			vo.setHisbudget0((String)hs.get("HISBUDGET"));	
		}
		Vector vecbudget1 = dbm.executeQueryVector3("select sum(pf.planbudget) budget,sum(pf.actualbudget) actualbudget from pj_financebudget pf where pf.projectid="+uID+" and pf.paraid=1");
		if(vecbudget1.size()>0){
			Hashtable hs = (Hashtable)vecbudget1.get(0);
			vo.setBudget1((String)hs.get("BUDGET"));
			vo.setActualbudget1((String)hs.get("ACTUALBUDGET"));
		}
		Vector vechisbudget1 = dbm.executeQueryVector3("select sum(pf.planbudget) hisbudget from pj_financebudget_his pf where pf.projectid="+uID+" and pf.paraid=1 and pf.projectver=(select max(projectver) from pj_financebudget_his  where projectid="+uID+" and paraid=1)");
		if(vechisbudget1.size()>0){
			Hashtable hs = (Hashtable)vechisbudget1.get(0);
			vo.setHisbudget1((String)hs.get("HISBUDGET"));	
		}
	}
	/**
	 * Builds four indicator entries from the project's live pj_indicatorinfo row, in the fixed
	 * order schedule, cost, benefit, risk, with sort types taken from SysIndicatorVO indicator1 to
	 * indicator4. Without such a row the VO gets an empty list.
	 */
	public void getPjIndicator(int uID ,ProjectSummaryVO vo) throws SQLException, Exception {
		SysIndicatorVO sivo= new SysIndicatorDataDAO(dbm).getSysIndicatorVO();
		ArrayList arl = new ArrayList();
		// Maps each formula id to its value type; each entry's unit is the value type of its
		// chosen formula. A formula id missing from the map hands null to Integer.parseInt, which
		// throws.
		HashMap indexInfo = getindexinfo(dbm);
		Vector vec = dbm.executeQueryVector3("select * from pj_indicatorinfo pi where pi.delflag=0 and pi.projectid="+uID);
		if(vec.size()>0){
			Hashtable hs = (Hashtable)vec.get(0);
			IndicatorInfo indicator = new IndicatorInfo();
			indicator.setSorttype(sivo.getIndicator1());
			indicator.setSortname(getsortname(dbm,sivo.getIndicator1()));
			indicator.setVariance((String)hs.get("SCHEDULEVARIANCE"));
			indicator.setDescription((String)hs.get("SCHEDULEDESCRIPTION"));
			indicator.setIndicatortype((String)hs.get("SCHEDULEINDICATOR"));
			// The formula lookup reads projecttype and typeID from the VO, so getPjInfo must have
			// run first; a failed lookup yields "0".
			indicator.setIndicatormode(Integer.parseInt(getindextype(dbm, sivo.getIndicator1(), vo.getProjecttype(),vo.getTypeID()))); 
			int unit = Integer.parseInt((String)indexInfo.get(String.valueOf(indicator.getIndicatormode())));
			indicator.setUnit(unit);
			arl.add(indicator);
			
			indicator = new IndicatorInfo();
			indicator.setSorttype(sivo.getIndicator2());
			indicator.setSortname(getsortname(dbm,sivo.getIndicator2()));
			indicator.setVariance((String)hs.get("COSTVARIANCE"));
			indicator.setDescription((String)hs.get("COSTDESCRIPTION"));
			indicator.setIndicatortype((String)hs.get("COSTINDICATOR"));
			indicator.setIndicatormode(Integer.parseInt(getindextype(dbm, sivo.getIndicator2(), vo.getProjecttype(),vo.getTypeID())));
			unit = Integer.parseInt((String)indexInfo.get(String.valueOf(indicator.getIndicatormode())));
			indicator.setUnit(unit);
			arl.add(indicator);
			
			indicator = new IndicatorInfo();
			indicator.setSorttype(sivo.getIndicator3());
			indicator.setSortname(getsortname(dbm,sivo.getIndicator3()));
			indicator.setVariance((String)hs.get("BENEFITVARIANCE"));
			indicator.setDescription((String)hs.get("BENEFITDESCRIPTION"));
			indicator.setIndicatortype((String)hs.get("BENEFITINDICATOR"));
			indicator.setIndicatormode(Integer.parseInt(getindextype(dbm, sivo.getIndicator3(), vo.getProjecttype(),vo.getTypeID())));
			unit = Integer.parseInt((String)indexInfo.get(String.valueOf(indicator.getIndicatormode())));
			indicator.setUnit(unit);
			arl.add(indicator);

			indicator = new IndicatorInfo();
			indicator.setSorttype(sivo.getIndicator4());
			indicator.setSortname(getsortname(dbm, sivo.getIndicator4()));
			indicator.setVariance((String)hs.get("RISKVARIANCE"));
			indicator.setDescription((String)hs.get("RISKDESCRIPTION"));
			indicator.setIndicatortype((String)hs.get("RISKINDICATOR"));
			indicator.setIndicatormode(Integer.parseInt(getindextype(dbm, sivo.getIndicator4(), vo.getProjecttype(),vo.getTypeID())));
			unit = Integer.parseInt((String)indexInfo.get(String.valueOf(indicator.getIndicatormode())));
			indicator.setUnit(unit);
			arl.add(indicator);
		}
		vo.setIndicator(arl);
		
	}
	/**
	 * Lists the indicator lights of every other project whose sequencekey starts with this
	 * project's sequencekey, ordered by that key, each as a map of the four lights plus type, name
	 * and id.
	 */
	public void getSUNPjIndicator(int uID ,ProjectSummaryVO vo) throws SQLException, Exception {
		StringBuffer sql = new StringBuffer();
		ArrayList indlist=new ArrayList();
		Map indmap;
		Vector vec;
		Hashtable hs;
		String sequencekey = dbm.executeQueryString("select sequencekey from pj_baseinfo where projectid="+uID);
		// The project itself is excluded by id, and only projects with a live pj_indicatorinfo row
		// are returned.
		sql.append("select pi.COSTINDICATOR,pi.BENEFITINDICATOR,pi.SCHEDULEINDICATOR,pi.RISKINDICATOR,pj.type,pj.projectname,pj.PROJECTID")
	       .append(" from pj_baseinfo pj,pj_indicatorinfo pi where pi.delflag=0 and pi.projectid=pj.projectid and sequencekey like '")
	       .append(sequencekey)
	       .append("%' and pj.projectid!=").append(uID)
	       .append(" order by sequencekey");
   
	  vec = dbm.executeQueryVector3(sql.toString());		 
	  for (int i =0;i<vec.size();i++)
	  {
		 hs = (Hashtable)vec.get(i);
		 indmap = new HashMap();
		 indmap.put("COSTINDICATOR",(String)hs.get("COSTINDICATOR"));
		 indmap.put("BENEFITINDICATOR",(String)hs.get("BENEFITINDICATOR"));
		 indmap.put("SCHEDULEINDICATOR",(String)hs.get("SCHEDULEINDICATOR"));
		 indmap.put("RISKINDICATOR",(String)hs.get("RISKINDICATOR")); 
		 indmap.put("TYPE",(String)hs.get("TYPE"));
		 indmap.put("PROJECTNAME",(String)hs.get("PROJECTNAME"));
		 indmap.put("PROJECTID",(String)hs.get("PROJECTID"));
		 indlist.add(indmap);		
	    }
	  vo.setProjectlist(indlist);		
	}
	/**
	 * Loads cfg_indicator rows for a project type into a map keyed by indicator column name
	 * (SCHEDULEINDICATOR, COSTINDICATOR, BENEFITINDICATOR or RISKINDICATOR, decoded from
	 * indicatortype 0 to 3); each value is the full row.
	 */
	private void getCfgIndicator(ProjectSummaryVO vo,String type) throws SQLException, Exception {
		
		Map cfgindicator = new HashMap();
		String indicatortype = "0";
		// Type "0" reads cfg_indicator type 3, "3" reads 5, "4" reads 6, and any other type reads
		// 0. Two rows with the same indicatortype collapse into the later one.
		if(type.equals("0")){
			indicatortype = "3";
		}else if(type.equals("3")){
			indicatortype = "5";
		}else if(type.equals("4")){
			indicatortype = "6";
		}
		
		Vector vec = dbm.executeQueryVector3("select decode(ci.indicatortype,0,'SCHEDULEINDICATOR',1,'COSTINDICATOR',2,'BENEFITINDICATOR',3,'RISKINDICATOR') it ,ci.*  from cfg_indicator ci where ci.delflag=0 and ci.type="+indicatortype);
	
		if(vec.size()>0)
		{
			for(int i =0;i<vec.size();i++)
			{				
				Hashtable hs = (Hashtable)vec.get(i);
				cfgindicator.put((String)hs.get("IT"), hs);
			}
		}
		vo.setCfgIndicators(cfgindicator);
	}
	//转义单引号，用于拼接到SQL字符串常量中
	private static String escapeSql(Object value) {
		// Doubles every single quote so the text can sit inside a '...' literal, e.g. O'Neil
		// becomes O''Neil. A null value becomes the four letters null.
		return String.valueOf(value).replace("'", "''");
	}
	//数值型参数规范为SQL数值常量
	private static String toSqlNumber(String value) {
		// null maps to the SQL keyword null. Other input is trimmed and parsed by BigDecimal, so "
		// 1e3 " becomes 1000, and non-numeric text throws NumberFormatException before any SQL
		// runs.
		if (value == null) return "null";
		return new BigDecimal(value.trim()).toPlainString();
	}
	/**
	 * Writes the four indicator values and descriptions from the VO's two maps, which are keyed by
	 * column name. An existing live row leads to an update, otherwise a row is inserted; the
	 * method returns dbm.update's result.
	 */
	public int saveIndicator(int uID ,ProjectSummaryVO vo) throws SQLException, Exception {
		int num = dbm.executeQueryInt("select count(*) from pj_indicatorinfo pi where pi.delflag=0 and pi.projectid="+uID);
		int result=0;
		Map indicatormap = vo.getIndicators();
		Map indicatordescmap = vo.getIndicatordescs();
		if(num>0)
		{
			StringBuffer sql = new StringBuffer("update pj_indicatorinfo set ");
			// A key missing from either map is written as the text null, because escapeSql passes
			// the value through String.valueOf. The update's where clause matches every row of the
			// project, with no delflag condition.
			sql.append("CostIndicator='").append(escapeSql(indicatormap.get("COSTINDICATOR"))).append("',")
			.append("Costdescription='").append(escapeSql(indicatordescmap.get("COSTINDICATOR"))).append("' ,")
			.append("BenefitIndicator='").append(escapeSql(indicatormap.get("BENEFITINDICATOR"))).append("',")
			.append("Benefitdescription='").append(escapeSql(indicatordescmap.get("BENEFITINDICATOR"))).append("',")
			.append("ScheduleIndicator='").append(escapeSql(indicatormap.get("SCHEDULEINDICATOR"))).append("',")
			.append("Scheduledescription='").append(escapeSql(indicatordescmap.get("SCHEDULEINDICATOR"))).append("',")
			.append("RiskIndicator='").append(escapeSql(indicatormap.get("RISKINDICATOR"))).append("',") 
			.append("Riskdescription='").append(escapeSql(indicatordescmap.get("RISKINDICATOR"))).append("'") 
			.append(" where projectid=").append(uID);
			result = dbm.update(sql.toString()); 
		}else{
			StringBuffer sql = new StringBuffer("insert into pj_indicatorinfo(CostIndicator,Costdescription ,BenefitIndicator,Benefitdescription,ScheduleIndicator,Scheduledescription,RiskIndicator,Riskdescription,projectid) values(");
			
			sql.append("'").append(escapeSql(indicatormap.get("COSTINDICATOR"))).append("','")
			.append(escapeSql(indicatordescmap.get("COSTINDICATOR"))).append("','")
			.append(escapeSql(indicatormap.get("BENEFITINDICATOR"))).append("','")
			.append(escapeSql(indicatordescmap.get("BENEFITINDICATOR"))).append("','")
			.append(escapeSql(indicatormap.get("SCHEDULEINDICATOR"))).append("','")
			.append(escapeSql(indicatordescmap.get("SCHEDULEINDICATOR"))).append("','")
			.append(escapeSql(indicatormap.get("RISKINDICATOR"))).append("','") 
			.append(escapeSql(indicatordescmap.get("RISKINDICATOR"))).append("',") 
			.append(uID).append(")");
			result = dbm.update(sql.toString()); 
		}
		return result;
	}
	/**
	 * Returns one of description1 to description4 from indicator_rpt followed by "<br>", chosen by
	 * the second character of sh ('0' to '3'). Any other character returns an empty string; an sh
	 * shorter than two characters throws ArrayIndexOutOfBoundsException.
	 */
	public String getSummaryDescription(int uID ,String sh) throws SQLException, Exception {
		StringBuffer result = new StringBuffer();
		switch(sh.toCharArray()[1]){
		  case '0':
			  result.append(dbm.executeQueryString(
				"select description1 from indicator_rpt where objecttype in (0,1,3,4) and objectid="+uID)).append("<br>");
		     break;
		  case '1':
			  result.append(dbm.executeQueryString(
				"select description2 from indicator_rpt where objecttype in (0,1,3,4) and objectid="+uID)).append("<br>");
			break;
		  case '2':
			  result.append(dbm.executeQueryString(
				"select description3 from indicator_rpt where objecttype in (0,1,3,4) and objectid="+uID)).append("<br>");
			break; 
		  case '3':
			  result.append(dbm.executeQueryString(
				"select description4 from indicator_rpt where objecttype in (0,1,3,4) and objectid="+uID)).append("<br>");
			break; 
		} 
		return result.toString();
	}
	
	
	/**
	 * Appends four HTML lines: the count of live risks (riskorproblem 0), how many are in a
	 * closed-status state, how many are not, and the stored RiskVariance.
	 */
	private void funcAllRiskRank(int projectid,StringBuffer result) throws SQLException, Exception
	{
		String RiskSql="select count(pr.riskid) from pj_riskinfo pr where pr.projectid="+projectid+" and pr.delflag=0 and pr.riskorproblem=0 ";
		int riskCount=dbm.executeQueryInt(RiskSql);
		int riskCount1=dbm.executeQueryInt(RiskSql+" and riskstateid in "+riskClosedSql);
		int riskCount2=dbm.executeQueryInt(RiskSql+" and riskstateid not in "+riskClosedSql);
		float  varianceF=dbm.executeQueryFloat("select RiskVariance from pj_indicatorinfo where projectid="+projectid+" and delflag=0");
		
		result.append("风险总数：").append(riskCount).append("<br>");
		result.append("已关闭风险数：").append(riskCount1).append("<br>");
		result.append("未关闭风险数：").append(riskCount2).append("<br>");
		result.append("未关闭风险总体风险等级：").append(varianceF).append("<br>");
	}
	
	/**
	 * Appends the change lines for the finance type group flag (paraid): planned total in the
	 * earliest history version, current planned total, their difference and the stored
	 * BenefitVariance. Only finance types that are not a parent in pj_financebudget are summed.
	 */
	private void funcBenefitChangePercent(int projectid,int flag,StringBuffer result) throws SQLException, Exception
	{
		String sql=" select sum(planbudget) planbudget from pj_financebudget_his fb ,cfg_financeaccountpara fp where fb.financetypeid=fp.financetypeid and " +
				" fp.delflag=0 and projectid='"+projectid+"' and fp.paraid='"+flag+"' and fp.financetypeid not in (select distinct parentfinancetypeid from pj_financebudget)" +
				" and fb.projectver=(select min(projectver) from pj_financebudget_his where projectid="+projectid+")";
		double firPlanBenefit=dbm.executeQueryDouble(sql);
		String sql2=" select sum(planbudget) planbudget from pj_financebudget fb ,cfg_financeaccountpara fp where fb.financetypeid=fp.financetypeid and " +
		" fp.delflag=0 and projectid='"+projectid+"' and fp.paraid='"+flag+"' and fp.financetypeid not in (select distinct parentfinancetypeid from pj_financebudget)";
		double curPlanBenefit=dbm.executeQueryDouble(sql2); 
		float  varianceF=dbm.executeQueryFloat("select BenefitVariance from pj_indicatorinfo where projectid="+projectid+" and delflag=0");
		result.append("初次基准总收益：").append(firPlanBenefit).append("<br>");
		result.append("计划总收益：").append(curPlanBenefit).append("<br>");
		// The difference shows "0.00" whenever the first total is 0; e.g. 200 then 260 prints 60
		// as formatted by NumberUtils.getFractionTow.
		result.append("收益变动：").append(firPlanBenefit==0?"0.00":NumberUtils.getFractionTow(curPlanBenefit-firPlanBenefit)).append("<br>");
		result.append("收益变动百分比：").append(varianceF).append("%<br>");
	}

	/**
	 * Counts the project's phaseorstep 3 phases whose plan start is on or before now, grouped by a
	 * miss flag, and returns {count of '-1', count of '0', count of '1'}. The baseline start comes
	 * from the latest pj_phase_his version and the allowed delay from one cfg_indicator row chosen
	 * by whether the project type is 0.
	 */
	public int[] computerIndicatorOfMilestoneLost(int projectid) throws SQLException, Exception
	{
		int type=dbm.executeQueryInt("select pb.type from pj_baseinfo pb where pb.projectid="+projectid);
		StringBuffer sql=new StringBuffer();
		// A phase is missed ('1') when its actual start, or today if it has not started, falls
		// after the baseline start plus delayvalue days; without a baseline the current plan start
		// is used. Dates are cut to whole days first. Example: baseline day 10, delay 3 and actual
		// day 14 give 14 > 13, missed; actual day 13 gives '0'.
		sql.append(" select count(phaseid) c,cuoshi from ( ")
		.append("select pp.phaseid,pp.planstartdate,pp.actualstartdate,pph.planstartdate hisplanstartdate ,cii.delayvalue ,")
		.append("(CASE WHEN pp.planstartdate is null THEN '-1' WHEN (pp.actualstartdate is not null and pph.planstartdate is not null and to_date(to_char(pp.actualstartdate,'yyyy-MM-dd'),'yyyy-MM-dd') >to_date(to_char(pph.planstartdate,'yyyy-MM-dd'),'yyyy-MM-dd')+cii.delayvalue) or (pph.planstartdate is null and pp.actualstartdate is not null and to_date(to_char(pp.actualstartdate,'yyyy-MM-dd'),'yyyy-MM-dd')>to_date(to_char(pp.planstartdate,'yyyy-MM-dd'),'yyyy-MM-dd')+cii.delayvalue) or " +
				"(pp.actualstartdate is null and pph.planstartdate is not null and to_date(to_char(sysdate,'yyyy-MM-dd'),'yyyy-MM-dd')>to_date(to_char(pph.planstartdate,'yyyy-MM-dd'),'yyyy-MM-dd')+cii.delayvalue)" +
				"or (pp.actualstartdate is null and pph.planstartdate is null and to_date(to_char(sysdate,'yyyy-MM-dd'),'yyyy-MM-dd')>to_date(to_char(pp.planstartdate,'yyyy-MM-dd'),'yyyy-MM-dd')+cii.delayvalue) THEN '1' ELSE '0' END) cuoshi ")
				.append("from pj_phase pp ,(select h.* from pj_phase_his h where h.projectver= (select max(projectver) from pj_phase_his hh where hh.projectid=").append(projectid)
				.append(" and h.projectid=").append(projectid).append(" )) pph")
				.append(" ,(select ci.delayvalue from cfg_indicator ci where ci.id=").append(type==0?21:3).append(") cii");
		sql.append(" where pp.phaseorstep=3 and pp.delflag=0")
		.append(" and pp.projectid=").append(projectid)
		.append(" and pp.phaseid=pph.phaseid(+) ")
		.append(" and pp.planstartdate <= sysdate) ")
		.append(" group by cuoshi");
		// Flags with no row in the result leave their slot of the array at 0.
		String lostString="";String count="";int[] cs=new int[3];
		
		Vector vec=dbm.executeQueryVector3(sql.toString());
		for(int i=0;i<vec.size();i++){
			Hashtable hash=(Hashtable)vec.get(i);
			count=(String)hash.get("C");
			lostString=(String)hash.get("CUOSHI");
			
			if(lostString.equals("-1")){
				cs[0]=Integer.parseInt(count);
			}
			if(lostString.equals("0")){
				cs[1]=Integer.parseInt(count);
			}
			if(lostString.equals("1")){
				cs[2]=Integer.parseInt(count);
			}
		}
		
		return cs;
    }
	//计算里程碑错失率指标
	private void funcMilestoneLost(int projectid,StringBuffer result) throws SQLException, Exception{
		// Milestones taking part are the on-time plus missed ones (cs[1]+cs[2]), while the total
		// counts all live phaseorstep 3 phases.
		int[] cs=computerIndicatorOfMilestoneLost(projectid);
		
		float  varianceF=dbm.executeQueryFloat("select ScheduleVariance from pj_indicatorinfo where projectid="+projectid+" and delflag=0");
		String sql="select count(phaseid) c from pj_phase pp where pp.phaseorstep=3 and pp.delflag=0 and pp.projectid="+projectid;
		int amountprepalan=dbm.executeQueryInt(sql);
		result.append("高层计划里程碑数：").append(amountprepalan).append("<br>");
		result.append("参与计算里程碑数：").append(cs[1]+cs[2]).append("<br>");
		result.append("错失里程碑数：").append(cs[2]).append("<br>");
		result.append("里程碑错失率：").append(varianceF).append("%<br>");
	}
	
	//计算结束日期实际偏差百分比指标
	private void funcEnddateWarpPercent(int projectid,StringBuffer result) throws SQLException, Exception{
		// Gives one row for the project: plan end is the latest task plan end, or the project's
		// own plan end when no live task exists (outer join), and the baseline end is the latest
		// task baseEndDate.
		String sql ="select pj.projectid,to_char(nvl(max(tk.planEndDate),pj.planEndDate),'yyyy-MM-dd') planenddate1 "+
        " ,to_char(to_char(max(tk.baseEndDate),'yyyy-MM-dd')) hisplanenddate "+
		" ,to_date(to_char(nvl(max(tk.planEndDate),pj.planEndDate),'yyyy-MM-dd'),'yyyy-MM-dd') hpe1,to_date(to_char(max(tk.baseEndDate),'yyyy-MM-dd'),'yyyy-MM-dd') hpe2 "+
		" from tk_baseInfo tk,pj_baseinfo pj where  tk.delflag(+)=0 and tk.projectID(+)=pj.projectID and pj.projectid="+projectid +
		" group by pj.planStartDate,pj.planEndDate,pj.projectID";
		Hashtable dhash=dbm.executeQueryHashtable(sql);
		
		String planenddate=(String)dhash.get("PLANENDDATE1");
		String hisplanenddage=(String)dhash.get("HISPLANENDDATE");
		String endDatediff="0";
		if(dhash.size()>0){
			// The day gap from Tools.getCountDay between baseline end and plan end is computed
			// only when both are present; otherwise it stays "0".
			if(!((String)dhash.get("HPE2")).equals("")&&!((String)dhash.get("HPE1")).equals(""))
			endDatediff =String.valueOf(new Tools()
			.getCountDay(new SimpleDateFormat("yyyy-MM-dd").parse((String)dhash.get("HPE2")),new SimpleDateFormat("yyyy-MM-dd").parse((String)dhash.get("HPE1"))));
			float  varianceF=dbm.executeQueryFloat("select ScheduleVariance from pj_indicatorinfo where projectid="+projectid+" and delflag=0");
			
			result.append("基准结束日期：").append(hisplanenddage.equals("")?"NA":hisplanenddage).append("<br>");
			result.append("计划结束日期：").append(planenddate.equals("")?"NA":planenddate).append("<br>");
			result.append("结束日期偏差：").append(endDatediff.equals("")?"NA":endDatediff).append("天").append("<br>");
			result.append("结束日期偏差百分比：").append(varianceF).append("%<br>");
        }
	}
	//计算周期偏差百分比指标
	private void funcWorkloadWarpPercent(int projectid,StringBuffer result) throws SQLException, Exception{
		// The plan span runs from the earliest task plan start to the latest task plan end, each
		// falling back to the project's own dates; the baseline span uses task base dates and has
		// no fallback.
		String sql ="select pj.projectid"+ 
		" ,to_char(nvl(min(tk.planStartDate) ,pj.planStartDate),'yyyy-MM-dd') planstartdate1"+
        " ,to_char(nvl(max(tk.planEndDate),pj.planEndDate),'yyyy-MM-dd') planenddate1"+
        " ,to_char(min(tk.baseStartDate),'yyyy-MM-dd') hisplanstartdate"+
        " ,to_char(max(tk.baseEndDate),'yyyy-MM-dd') hisplanenddate"+
        " ,to_date(to_char(nvl(max(tk.planEndDate) ,pj.planEndDate),'yyyy-MM-dd'),'yyyy-MM-dd') se1,to_date(to_char(nvl(min(tk.planStartDate),pj.planStartDate),'yyyy-MM-dd'),'yyyy-MM-dd') se2"+
        " ,to_date(to_char(max(tk.baseEndDate),'yyyy-MM-dd'),'yyyy-MM-dd') hisse1,to_date(to_char(min(tk.baseStartDate),'yyyy-MM-dd'),'yyyy-MM-dd') hisse2"+
        " from tk_baseInfo tk,pj_baseinfo pj "+
        " where tk.delflag(+)=0 and tk.projectID(+)=pj.projectID and pj.projectid="+projectid +
        " group by pj.planStartDate,pj.planEndDate,pj.projectID";
		
		Hashtable dhash=dbm.executeQueryHashtable(sql);
		String planstartdate=(String)dhash.get("PLANSTARTDATE1");
		String planenddate=(String)dhash.get("PLANENDDATE1");

		String hisplanstartdate=(String)dhash.get("HISPLANSTARTDATE");
		String hisplanenddate=(String)dhash.get("HISPLANENDDATE");
		
		String plangzqhours =String.valueOf(new Tools()
		.getCountDay(new SimpleDateFormat("yyyy-MM-dd").parse((String)dhash.get("SE2")),new SimpleDateFormat("yyyy-MM-dd").parse((String)dhash.get("SE1"))));
		// Baseline duration stays "0" when either base date is empty, and the deviation line then
		// equals the planned duration. Example: plan 50 days and baseline 40 give a deviation of
		// 10.
		String hisgzqhours ="0";
		if(!((String)dhash.get("HISSE2")).equals("")&&!((String)dhash.get("HISSE1")).equals(""))
			hisgzqhours =String.valueOf(new Tools()
			.getCountDay(new SimpleDateFormat("yyyy-MM-dd").parse((String)dhash.get("HISSE2")),new SimpleDateFormat("yyyy-MM-dd").parse((String)dhash.get("HISSE1"))));
		float  varianceF=dbm.executeQueryFloat("select ScheduleVariance from pj_indicatorinfo where projectid="+projectid+" and delflag=0");
		
		
		result.append("基准开始日期：").append(hisplanstartdate.equals("")?"NA":hisplanstartdate).append("，");
		result.append("基准结束日期：").append(hisplanenddate.equals("")?"NA":hisplanenddate).append("，");
		result.append("基准工期：").append(hisgzqhours.equals("")?"NA":hisgzqhours).append("天<br>");
		
		result.append("计划开始日期：").append(planstartdate).append("，");
		result.append("计划结束日期：").append(planenddate).append("，");
		result.append("计划工期：").append(plangzqhours).append("天<br>");
		
		result.append("工期偏差：").append((plangzqhours!=null&&!plangzqhours.equals("")&&hisgzqhours!=null&&!hisgzqhours.equals(""))?Integer.toString(Integer.parseInt(plangzqhours)-Integer.parseInt(hisgzqhours)):"NA").append("天<br>");
		result.append("工期偏差百分比：").append(varianceF).append("%<br>");
	}
	/**
	 * 增加EV计划、实际情况，及SV%,CV%的计算情况
	 * @param result
	 * @param pp
	 * @param type
	 * @param Title
	 */
	private void appendEV(StringBuffer result, ProjectPerformance pp,int type,String Title){
		// Appends BAC, PV, EV and AC lines from ProjectPerformance, then the SV lines when type is
		// 1 or the CV lines when type is 2, and always EAC computed with getEAC(1).
		result.append("BAC("+Title+")：").append(NumberUtils.getFractionTow(pp.getBAC())).append("<br>");
		result.append("BCWS：").append(NumberUtils.getFractionTow(pp.getPV())).append("<br>");
		result.append("BCWP：").append(NumberUtils.getFractionTow(pp.getEV())).append("<br>");
		result.append("ACWP：").append(NumberUtils.getFractionTow(pp.getAC())).append("<br>");	
		if (type==1){
			result.append("SV：").append(NumberUtils.getFractionTow(pp.getSV())).append("<br>");
			result.append("SV%：").append(NumberUtils.getFractionTow(pp.getSVP())).append("%<br>");
		}else if (type==2){
			result.append("CV：").append(NumberUtils.getFractionTow(pp.getCV())).append("<br>");
			result.append("CV%：").append(NumberUtils.getFractionTow(pp.getCVP())).append("%<br>");
		}
		result.append("EAC：").append(NumberUtils.getFractionTow(pp.getEAC(1))).append("<br>");
	}
	
	//成本、收益的基准总变化、计划总变化、变化百分比，实际总变化等级，实际总变化百分比等
	private void getFinancebudgetDesc(int projectid,StringBuffer result,int flag) throws SQLException, Exception
	{
		// flag 0 reads CostVariance and flag 1 BenefitVariance; the title text changes to match.
		String sql="";
		String title="NA";
		String name = "-1";
		if(flag==0){
			name="CostVariance";
			title="成本";
		}
		if(flag==1){
			name="BenefitVariance";	
			title="收益";
		}
		
		double[] indicator=getFinancebudge(projectid,flag);
        float  varianceF=dbm.executeQueryFloat("select "+name+" from pj_indicatorinfo where projectid="+projectid+" and delflag=0");
		
		result.append("基准总"+title+"：").append(indicator[0]).append("<br>");
		result.append("基准计划"+title+"：").append(indicator[1]).append("<br>");	
		result.append("计划"+title+"：").append(indicator[3]).append("<br>");		
		result.append("实际"+title+"：").append(indicator[2]).append("<br>");
		// Deviation is actual minus the baseline plan up to the current period; when that baseline
		// figure is 0 it falls back to actual minus current plan. Example: baseline 0, plan 100
		// and actual 120 give 20.
		result.append(title+"偏差：").append(NumberUtils.getFractionTow(indicator[1]==0?(indicator[2]-indicator[3]):(indicator[2]-indicator[1]))).append("<br>");
		result.append(title+"偏差百分比：").append(varianceF).append("%<br>");
	}
	/** 获取项目成本、收益等信息，进行有关field数据的计算
	 * @param projectid 项目ID
	 * @param flag 变更类型 成本： 0 收益： 1
	 * @return 数组
	 * 			  数组[0]：基准总变化 
	 * 				[1]:基准计划变化
	 * 				[2]:实际总变化
	 *              [3]:计划总变化
	 * @throws SQLException
	 * @throws Exception
	 */
	public double[] getFinancebudge(int projectid,int flag) throws SQLException, Exception
	{
		// Every sum covers leaf finance types of the given paraid only, and nvl turns no rows into
		// 0.
		double[] result=new double[4];
		String sql=" select nvl(sum(planbudget),0) planbudget from pj_financebudget_his fb ,cfg_financeaccountpara fp where fb.financetypeid=fp.financetypeid and " +
		" fp.delflag=0 and projectid='"+projectid+"' and fp.paraid='"+flag+"' and fp.financetypeid not in (select distinct parentfinancetypeid from pj_financebudget)" +
		" and fb.projectver=(select max(projectver) from pj_financebudget_his where projectid="+projectid+"  and paraid='"+flag+"')";
	    double planhis=dbm.executeQueryDouble(sql);
	    String condition="";
	    // Keeps fiscal periods whose first day, built from fiscalyear and fiscalnumber as a
	    // yyyy-MM-01 date, is on or before that of the period starting in the current year and
	    // month. The same filter feeds the baseline-to-date sum and the current sums, while
	    // planhis takes none.
	    condition+=" and to_date(fb.fiscalyear || '-' || fb.fiscalnumber || '-01','yyyy-MM-dd')<= (select to_date(cfyp.fiscalyear || '-' || cfyp.fiscalnumber || '-01','yyyy-MM-dd') from cfg_fiscalyearpara cfyp where to_char(cfyp.startdate,'yyyy') = to_char(sysdate,'yyyy') and to_char(cfyp.startdate,'MM') = to_char(sysdate,'MM') and cfyp.delflag=0)";
		String sqlBasis = new StringBuffer(sql).append(condition).toString();
		double planBasis = dbm.executeQueryDouble(sqlBasis);//基准计划总收益
		
	    sql=" select nvl(sum(actualbudget),0) actualbudget,nvl(sum(planbudget),0) planbudget from pj_financebudget fb ,cfg_financeaccountpara fp where fb.financetypeid=fp.financetypeid and " +
		" fp.delflag=0 and projectid='"+projectid+"' and fp.paraid='"+flag+"' and fp.financetypeid not in (select distinct parentfinancetypeid from pj_financebudget)";
	    sql+=condition;
	    Hashtable dhash=dbm.executeQueryHashtable(sql);
	    double acall=Double.parseDouble((String)dhash.get("ACTUALBUDGET"));
	    double planall=Double.parseDouble((String)dhash.get("PLANBUDGET"));
	    
	    result[0]=planhis;
	    result[1]=planBasis;
	    result[2]=acall;
	    result[3]=planall;
	    return result;
	}
	
	/**
	 * Reads four plan end dates: current from pj_baseinfo, first from the lowest history version,
	 * base from the highest, and previous from the highest version below the highest. Example:
	 * versions 1, 2 and 3 give first 1, base 3 and previous 2.
	 */
	private void getPjPlan(int uID ,ProjectSummaryVO vo) throws SQLException, Exception {		
		StringBuffer sql = new StringBuffer();
		sql.append("select projectID,planenddate,")
			.append("(select planenddate FROM pj_baseinfo_his his where his.projectID=pj_baseinfo.projectID")
			.append(" and projectVer=(select min(projectVer) from pj_baseinfo_his his_1 where his_1.projectID=pj_baseinfo.projectID)) as firstplanenddate,")
			.append("(select planenddate FROM pj_baseinfo_his his where his.projectID=pj_baseinfo.projectID")
			.append(" and projectVer=(select MAX(projectVer) from pj_baseinfo_his his_1 where his_1.projectID=pj_baseinfo.projectID)) as baseplanenddate,")
			.append("(select planenddate FROM pj_baseinfo_his his where his.projectID=pj_baseinfo.projectID")
			.append(" and projectVer=(select max(projectVer) from pj_baseinfo_his his_1 where his_1.projectID=pj_baseinfo.projectID")
			.append(" and his_1.projectVer<(select max(projectVer) from pj_baseinfo_his his_2 where his_2.projectID=pj_baseinfo.projectID))) as preplanenddate")
			.append(" from pj_baseinfo where delflag=0 and projectid="+uID);
			Vector vec = dbm.executeQueryVector3(sql.toString());
			if(vec.size()>0)
			{
				
				Hashtable hs = (Hashtable)vec.get(0);
				// This replaces the plan end date getPjInfo already set, with the same column
				// reformatted.
				vo.setPlanenddate(DateUtil.getDateTime("yyyy-MM-dd",DateUtil.convertStringToDate(hs.get("PLANENDDATE".toUpperCase()).toString())));
				vo.setFistplanenddate(DateUtil.getDateTime("yyyy-MM-dd",DateUtil.convertStringToDate(hs.get("FIRSTPLANENDDATE".toUpperCase()).toString())));
				vo.setBaseplanenddate(DateUtil.getDateTime("yyyy-MM-dd",DateUtil.convertStringToDate(hs.get("BASEPLANENDDATE".toUpperCase()).toString())));
				vo.setPreplanenddage(DateUtil.getDateTime("yyyy-MM-dd",DateUtil.convertStringToDate(hs.get("PREPLANENDDATE".toUpperCase()).toString())));			
			}
	}
	/**
	 * 查询项目的分组和用户信息
	 * @return HashMap(它内容的个数 由项目的用户分组数决定，key为组，value是用户信息列表)
	 * @throws Exception
	 */
	public HashMap getUserName(DBManager dbm,long uID) throws Exception{
		// Groups the project's members by role id as a string; each value is a list of
		// ProjectAccessVO with user id, name, employee code and role name, in query order.
		HashMap hm = new HashMap();		
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT A.roleID,A.userID,B.userName,B.employeecode,C.roleName ").append("FROM pj_projectaccess A,org_userinfo B ,org_role C ").append("where A.userID = B.userID and C.ROLEID=A.roleID ").append("and A.projectID="+uID);
		try { 
			Vector vc = dbm.executeQueryVector3(sb.toString());
			for (Iterator iter = vc.iterator(); iter.hasNext();) {
				ProjectAccessVO vo = new ProjectAccessVO();
				Hashtable ht = (Hashtable) iter.next();
				vo.setUserID(Integer.parseInt(ht.get("USERID").toString()));
				vo.setUsername(ht.get("USERNAME").toString());
				vo.setUsercode(ht.get("EMPLOYEECODE").toString());
				vo.setRolename(ht.get("ROLENAME").toString());
				String roleID = ht.get("ROLEID").toString();
				if (hm.containsKey(roleID)) {
					ArrayList al = (ArrayList) hm.get(roleID);
					al.add(vo);
					hm.put(roleID, al);
				} else {
					ArrayList al = new ArrayList();
					al.add(vo);
					hm.put(roleID, al);
				} 
			} 
			return hm;
		} catch (Exception e) {
			// Any failure is rethrown as a plain Exception carrying only the original message.
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 根据项目ID 项目类型查询出当期阶段的下一步操作  
	 * @param dbm 数据库连接
	 * @param projectID 项目ID
	 * @param type   项目类型
	 * @param userID 当前用户 用来判断快捷项权限
	 * @return 指引信息
	 * @throws Exception
	 */
	public ArrayList getShortcutList(DBManager dbm,int projectID, int type,int userID) throws Exception {
			// Builds the guide list for the project's current status: cfg_pjguide rows of this
			// type that match the status, each resolved into a direct shortcut (shortcuttype 0) or
			// a multi-step guide, and kept only when the user's computed level is above 0.
			ArrayList list = new ArrayList();
			PjGuideVO pfguide;
			StringBuffer sb = new StringBuffer();
			// Type 3 projects follow their parent project's current status.
			if (type == 3) {
				sb.append("select CURRENTSTATUS from pj_baseinfo where projectid=" + "(select PARENTPROJECTID from pj_baseinfo where projectid="+projectID+")");
			} else {
				sb.append("select CURRENTSTATUS from pj_baseinfo where projectid=" + projectID);
			}

			int currentstatus = dbm.executeQueryInt(sb.toString());
			try {
				// stat holds a list of status values joined by '_', so the status is matched as
				// the whole value, at the start, at the end or in the middle; the '_' is escaped
				// so that it matches only itself. Only guides for this project type come back, in
				// sequence order.
				Iterator it = dbm.executeQueryVector3("select pjguideid,shortcuttype,sequence,shortcutid,type,stat,description from cfg_pjguide where type="+ type+" and (stat ='" + currentstatus + "' or stat like '"+ currentstatus + "\\_%' escape '\\' or stat like '%\\_" + currentstatus+ "' escape '\\' or stat like '%\\_" + currentstatus + "\\_%' escape '\\') order by sequence").iterator();
				while (it.hasNext()) { 
					pfguide = new PjGuideVO();
					Hashtable ht = (Hashtable) it.next();
					pfguide.setPjguideid(CommonUtilFunction.parseInt(ht.get("pjguideid".toUpperCase()).toString()));
					pfguide.setShortcuttype(CommonUtilFunction.parseInt(ht.get("shortcuttype".toUpperCase()).toString()));
					pfguide.setShortcutid(CommonUtilFunction.parseInt(ht.get("shortcutid".toUpperCase()).toString()));
					pfguide.setStat(ht.get("stat".toUpperCase()).toString());
					pfguide.setDescription(ht.get("description".toUpperCase()).toString());				
					int go = 0;
					// For a direct shortcut, name, shortcut type, URL and newtype are read from
					// cfg_shortcut and cfg_url, and the access level comes from the URL behind the
					// shortcut.
					if (pfguide.getShortcuttype() == 0) {
						String shortcutname=dbm.executeQueryString("select shortcutname from cfg_shortcut where shortcutid="+ pfguide.getShortcutid());
						int stype = dbm.executeQueryInt("select shortcuttype from cfg_shortcut where shortcutid=" +pfguide.getShortcutid());
						String url = dbm.executeQueryString("select url from cfg_url where urlid=(select urlid from cfg_shortcut where shortcutid="+ pfguide.getShortcutid()+ ")");
						int newtype = dbm.executeQueryInt("select newtype from cfg_url where urlid=(select urlid from cfg_shortcut where shortcutid=" + pfguide.getShortcutid()+ ")");
						int displayFlag=getDisplayFiag(dbm,projectID,type , dbm.executeQueryInt("select urlid from cfg_shortcut where shortcutid="+ pfguide.getShortcutid()), userID);
						
						pfguide.setShortcutname(shortcutname);
						pfguide.setUrl(url);
						pfguide.setNewtype(newtype);
						pfguide.setStype(stype);
						go=displayFlag;
					} else {
						// For a guide, shortcutid holds the guide id; step names are joined in
						// sequence order with " -＞ " into the label, e.g. "Setup: A -＞ B", and the
						// guide's level is the lowest level among its steps.
						String guidename=dbm.executeQueryString("select guidename from cfg_guide where guideid="+ pfguide.getShortcutid());
						pfguide.setShortcutname(guidename);
                         String steps="";
                         ArrayList v = getGuideUrlList(dbm,pfguide.getShortcutid());
                         for(int i=0;i<v.size();i++)
                         {  
                        	ParaInfo pi  = (ParaInfo)v.get(i);
							if (steps.equals(""))
								steps =pi.name;
							else  steps +=" -＞ "+pi.name;
                         }
                         pfguide.setStep(getGuideUrlList(dbm,pfguide.getShortcutid()));
                         pfguide.setUrlName(guidename+": "+steps);
                         int displayFlag=getGuideDisplayFiag(dbm,projectID,type , pfguide.getShortcutid(), userID);
					     go=displayFlag;
					}
					if(go>0) list.add(pfguide);
				} 


			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
			return list;
		}
		/**
		 * Returns a guide's step names joined in sequence order with " -＞ "; a guide with no steps
		 * gives an empty string.
		 */
		public String getGuideUrlStr(DBManager dbm,int guideID) throws Exception {
			 String result="";
	
		StringBuffer sb = new StringBuffer();
		sb.append("select guideid,guidestepid,sequence,shortcutid,description ,(select shortcutname from cfg_shortcut where shortcutid=cfg_guidestep.shortcutid) shortcutname");
		sb.append(",stepname from cfg_guidestep where guideid=" + guideID + " order by sequence");
		try {

			Iterator it = dbm.executeQueryVector3(sb.toString()).iterator();
			while (it.hasNext()) {
				Hashtable ht = (Hashtable) it.next();
				String guidestepid = ht.get("stepname".toUpperCase()).toString();
				if (result.equals(""))
					result =guidestepid;
				else  result +=" -＞ "+guidestepid;
				  
			}

		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
		return result;
	}
	
		/**
		 * Returns one ParaInfo per guide step in sequence order, holding the step name in name,
		 * the sequence in value and the step description in description.
		 */
		public ArrayList getGuideUrlList(DBManager dbm,int guideID) throws Exception {
		ArrayList list = new ArrayList();
		StringBuffer sb = new StringBuffer();
		sb.append("select guideid,guidestepid,sequence,shortcutid,description ,(select shortcutname from cfg_shortcut where shortcutid=cfg_guidestep.shortcutid) shortcutname");
		sb.append(",stepname from cfg_guidestep where guideid=" + guideID + " order by sequence");
		try {

			Iterator it = dbm.executeQueryVector3(sb.toString()).iterator();
			while (it.hasNext()) {
				Hashtable ht = (Hashtable) it.next();
				String guidestepid = ht.get("stepname".toUpperCase()).toString();
				String sequence = ht.get("sequence".toUpperCase()).toString();
				String description=ht.get("description".toUpperCase()).toString();
				ParaInfo pf = new ParaInfo();
				pf.name=guidestepid;
				pf.value=sequence;
				pf.description=description;
				list.add(pf);
				  
			}

		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
		return list;
	}
	/**
	 * 根据 URL 获取快捷访问权限
	 * @param dbm  数据库连接
	 * @param projectID 项目ID
	 * @param projectType 项目类型
	 * @param urlID URL ID
	 * @param userID 用户ID
	 * @return 该快捷项的权限级别
	 * @throws Exception
	 */

	public int getDisplayFiag(DBManager dbm, int projectID, int projectType,int urlID, int userID) throws Exception {
		// Access level for one cfg_url entry, 0 when the URL id is not found. module is the
		// access-check module code, switched for project type 4.
		int go = 0;
		String module = "80101";
		if (projectType == 4) module = "80105";
		StringBuffer sb1 = new StringBuffer();
		sb1.append("select urlid,urltype,newtype,name,url,description,componentID,objtype,flag from cfg_url where urlID=");
		sb1.append(urlID);
		try {
			Iterator it = dbm.executeQueryVector3(sb1.toString()).iterator();
			if (it.hasNext()) {
				Hashtable ht = (Hashtable) it.next();
				String objtype = ht.get("objtype".toUpperCase()).toString();
				String componentID = ht.get("componentID".toUpperCase()).toString();
				int newtype = Integer.parseInt(ht.get("newtype".toUpperCase()).toString());
				int flag = Integer.parseInt(ht.get("flag".toUpperCase()).toString());
				// For newtype 1 with objtype "0", the level is the user's function-list level for
				// componentID, forced to 0 unless the last SystemInfo entry has projectmode "1".
				if (newtype == 1 && objtype.equals("0")) {
					List mlist = ((SystemPara) ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
					SystemInfo sinfo = null;
					for (int i = 0; i < mlist.size(); i++) {
						sinfo = (SystemInfo) mlist.get(i);
					}
					// 获得功能的访问权限

					HashMap funclistmap = null;
					funclistmap = (new AccessCheckerDAO(dbm)).getUserFuncList(userID);
					Object IdObj = funclistmap.get(componentID);
					if (IdObj != null) {
						FunctionListItem items = (FunctionListItem) IdObj;
						int level = items.getAccessLevel();
						if (level >= go) go = level;
					}
					if(!sinfo.projectmode.equals("1")) go=0;
				} else {
					// Otherwise objtype and componentID are parallel '_'-separated lists. With one
					// objtype every component id is checked and the highest level wins; with
					// several, only the component at the position whose objtype equals projectType
					// is checked. Example: objtype "0_1_4", componentID "11_22_33" and projectType
					// 1 check only 22.
					String[] objarray = objtype.split("_");
					String[] componentIDs = componentID.split("_");
					AccessChecker accessChecker = AccessChecker.getInstance();
					accessChecker.setDBM(dbm);
					if (objarray.length == 1) {
						ArrayList objList = new ArrayList();
						for (int k = 0; k < componentIDs.length; k++) {
							objList.add(componentIDs[k]);
						}

						HashMap result = accessChecker.getAccessLevel(userID,objList,String.valueOf(projectID), module);
						for (int k = 0; k < componentIDs.length; k++) {
							int access = Integer.parseInt(result.get(componentIDs[k]).toString());
							if (access > go) go = access;
							// Outside type 3 the level is capped by the status lock flag from
							// getPjFlag unless that flag is 2; e.g. access 2 and flag 1 give 1. In
							// the single-objtype path the cap applies to the running maximum after
							// each component.
							if (projectType != 3) {
								int readflag = ProjectSumaryDAO.getPjFlag(dbm,String.valueOf(projectID),Integer.parseInt(componentIDs[k].toString()));
								if (readflag != 2) if (readflag < go) go = readflag;
							}
						}
						if (flag == 1)
							if (go != 2) go = 0;
					} else {
						for (int j = 0; j < objarray.length; j++) {
							if (objarray[j].equals(String.valueOf(projectType))) {
								ArrayList objList = new ArrayList();
								objList.add(componentIDs[j]);
								HashMap result = accessChecker.getAccessLevel(userID,objList, String.valueOf(projectID), module);
								go = Integer.parseInt(result.get(componentIDs[j]).toString());
								if (projectType != 3) {
									int readflag = ProjectSumaryDAO.getPjFlag(dbm,String.valueOf(projectID),Integer.parseInt(componentIDs[j].toString()));
									if (readflag != 2) if (readflag < go) go = readflag;
								}
							}
						}
					}

				}
				// With flag 1 only the full level 2 is kept and anything lower becomes 0; this
				// runs after both paths.
				if (flag == 1)
					if (go != 2) go = 0;
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
		return go;
	}

	/**
	 * A guide's level is the minimum of its steps' URL levels, starting from 2, so one step at 0
	 * hides the guide and a guide with no steps stays at 2.
	 */
	public int getGuideDisplayFiag(DBManager dbm,int projectID,int projectType, int guideID, int userID) throws Exception {
		int go = 2;
		StringBuffer sb = new StringBuffer();
		sb.append("select guideid,guidestepid,sequence,shortcutid,description");
		sb.append(",(select urlid from cfg_shortcut where shortcutid=cfg_guidestep.shortcutid) urlid");
		sb.append(",stepname from cfg_guidestep where guideid=" + guideID + " order by sequence");
		try {
			Iterator it = dbm.executeQueryVector3(sb.toString()).iterator();
			while (it.hasNext()) {
				Hashtable ht = (Hashtable) it.next();
				int urlID = Integer.parseInt(ht.get("urlid".toUpperCase()).toString());
				int flag = getDisplayFiag(dbm, projectID, projectType, urlID,userID);
				if (go > flag) go = flag;  
			}
		} catch (Exception e) {
			throw new Exception(e.getMessage());
		}
		return go;
	}
	/**
	 * Highest workprocess_access flag with accesstype 1 for the project's current status and type
	 * in the given domain. Any exception is swallowed and 0 is returned.
	 */
	public static int getPjFlag(DBManager dbm,String projectid,int componentid)
	{
		int flag=0;
		StringBuffer sbflag=new StringBuffer();
		sbflag.append("select max(sf.flag) as  islock from pj_baseinfo bi,workprocess_access sf ")
			  .append(" where bi.currentstatus=sf.accessid and sf.objectid = bi.type and sf.accesstype = 1 ")
			  .append(" and bi.projectid='").append(escapeSql(projectid)).append("' and sf.domainid=").append(componentid);
		try {
			flag = dbm.executeQueryInt(sbflag.toString());
		} catch (SQLException e) {
		}catch (Exception e) {
		}

		return flag; 
	}
		//得到级别描述
		private String getsortname(DBManager dbm,int type){
			// Name of an indicator sort type for OBJECTTYPE 1; empty text when the lookup throws.
			String sortname = "";
			try {
				sortname = dbm.executeQueryString("select sortname from obj_indicator_sort where OBJECTTYPE=1 and sorttype="+type);
			} catch (SQLException e) {
			} catch (Exception e) {
			}
			return sortname;
		}
		//查询计算公式
		private String getindextype(DBManager dbm,int sorttype,int categoryID,int type){
			// Formula id for a sort type: first the row for the project's category, then the
			// CATEGORY -1 row, then "0" when neither gives a value or a query throws.
			String indextype = "";
			try {
				indextype = dbm.executeQueryString("select INDEXTYPE  from obj_indicator_cfg where objecttype="+type+" and CATEGORY="+categoryID+" and SORTTYPE="+sorttype+" and flag=1");
				if(indextype==null||indextype.equals(""))
					indextype = dbm.executeQueryString("select INDEXTYPE from obj_indicator_cfg where objecttype="+type+" and CATEGORY=-1 and SORTTYPE="+sorttype+" and flag=1");
			} catch (SQLException e) {
			} catch (Exception e) {
			}
			if(indextype==null||indextype.length()==0)
				indextype="0";
			return indextype;
		}
		//查询数据类型
		private HashMap getindexinfo(DBManager dbm) throws Exception{
			// Reads all obj_indicator_info rows into a map from INDICATORTYPE to VALTYPE, both as
			// strings; a repeated type keeps the later row.
			HashMap hashmap = new HashMap();
			String sql = "select INDICATORTYPE,VALTYPE from obj_indicator_info";
			try {
				Vector vec = dbm.executeQueryVector3(sql);
				for(Iterator it = vec.iterator(); it.hasNext();){
					Hashtable hs = (Hashtable)it.next();
					hashmap.put(hs.get("INDICATORTYPE".toUpperCase()).toString(), hs.get("VALTYPE".toUpperCase()).toString());
				}
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
			return hashmap;
		}	
		
		
		//更新用户手动维护的指标
		public void updateprojectIndicator(DBManager dbm,String projectid,String sorttype , String variance,String indicator,String description)throws Exception{
			// Replaces the project's manual indicator for one sort type. Both ids are parsed
			// first, so bad ids fail before any SQL; the delete and insert then run as one batch,
			// after which IndicatorService refreshes the light for that project and sort type.
			ArrayList arrayList = new ArrayList();
			try {				
				int projectidValue = Integer.parseInt(projectid);
				int sorttypeValue = Integer.parseInt(sorttype);
				arrayList.add("delete pj_indicator where projectid="+projectidValue+" and sorttype="+sorttypeValue);
				arrayList.add("insert into pj_indicator(projectid,sorttype,variance,indicator,description) values("
						+ projectidValue
						+ ","
						+ sorttypeValue
						+ ","
						+ toSqlNumber(variance)
						+ ","
						+ toSqlNumber(indicator)
						+ ",'"
						+ escapeSql(description)
						+ "')");
				dbm.executeBatch(arrayList);
				//更新灯信息
				IndicatorService is = new IndicatorService(dbm);
				is.refreshLightManual(Integer.parseInt(projectid), Integer.parseInt(sorttype));
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
		}
		/**
		 * Loads this week's summary for the project and adds the week's start and end under
		 * startDate and endDate. getWeekStartEndDate returns both in one string split on ']',
		 * element 0 being the start and element 1 the end.
		 */
		private Hashtable getWeekRemarkinfo(DBManager dbm,String projectID) throws Exception{
			Hashtable ht = new Hashtable();
			try { 
				WeekRemarkDAO dao = new WeekRemarkDAO();
				String startenddate = dao.getWeekStartEndDate(null,null,0);
				String startdate = startenddate.split("]")[0];
				String enddate = startenddate.split("]")[1];
				ht = dao.getWeekSumarizeInfo(dbm,projectID,startdate);
				ht.put("startDate", startdate);
				ht.put("endDate", enddate);				
			} catch (Exception e) {
				throw new Exception(e.getMessage());
			}
			return ht;
		}
	}
