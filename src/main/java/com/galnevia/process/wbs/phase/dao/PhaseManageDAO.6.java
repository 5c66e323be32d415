package com.galnevia.process.wbs.phase.dao;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.plan.vo.PlanVO;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.wbs.phase.vo.PhaseVO;

import java.sql.SQLException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Data access for project phases: phase income percentages, project phase status queries
 * and phase workload updates.
 */
public class PhaseManageDAO {
	/**
	 * System logger, used by all the methods in this DAO.
	 */
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
	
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

}
