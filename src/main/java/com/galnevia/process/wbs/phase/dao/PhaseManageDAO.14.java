package com.galnevia.process.wbs.phase.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil1;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.wbs.phase.vo.PhaseInfoFlagVO;
import com.galnevia.process.wbs.phase.vo.PhaseRelationMapVO;
import com.galnevia.process.wbs.phase.vo.PhaseVO;

import java.sql.SQLException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 *PhaseManage联系表操作实现类
 */
public class PhaseManageDAO {
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());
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
				
				// When a phase is not in the base list, its plan dates are blanked and isNew is
				// set. As a result, the deviation dates become "" and the workDay and workload
				// deviations become 0.
				if(phaseVOB==null){
					phaseVOB = phaseVOC;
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
		rowMap.put("phaseID",phaseVOC.phaseid==-1?1:phaseVOC.phaseid);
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
}
