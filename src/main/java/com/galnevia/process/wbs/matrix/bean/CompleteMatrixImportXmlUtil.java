/*
 * Turns an XML matrix-import request body into a list of SQL insert, update and delete statements
 * for a project's task table, and does not run them. The constructor parses the body and keeps the
 * session. getMatrixImportXmlInfo then reads the project and function ids from the root Param
 * attribute, picks the task table from the project's effort mode, and loads two phase lists into
 * lookup tables. It walks the Insert, Update and Delete sections in that order and ends with one
 * statement that rebuilds parent links. Helper methods convert between dotted WBS codes and
 * sequence keys made of 4-digit groups.
 */
package com.galnevia.process.wbs.matrix.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.matrix.dao.MatrixManageDAO;
import com.galnevia.web.action.UserInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * One instance serves one request: the constructor runs first, and getMatrixImportXmlInfo fills
 * projectId, functionId, taskTableName and the phase tables as it goes.
 */
public class CompleteMatrixImportXmlUtil {
	
	private ILogger log = LoggerManager.getInstance().create(
			CompleteMatrixImportXmlUtil.class.getName());

	private SAXReader saxReader;

	private Document document;
	
	private String functionId;
	
	private String businessId;
	
	private String projectId;
	
	/**
	 * Maps a phase id, as a string, to its sequence key, from getPhaseList; it decides whether an
	 * XML phase ID is known and supplies its WBS prefix.
	 */
	private Hashtable phases;
	
	/**
	 * Maps a phase id to its sequence key, built from getPhaseList2.
	 */
	private Hashtable newPhases;
	
	/**
	 * Maps a phase id to its Phase from getPhaseList; the Phase's sequence key becomes the middle
	 * group of a task's sequencekey.
	 */
	private Hashtable phaseinfos;
	
	/**
	 * Maps a phase id to its Phase from getPhaseList2; while it is non-empty and the project has
	 * tasks, XML inserts and updates are not emitted, and each entry later gets a phase row and
	 * task copies.
	 */
	private Hashtable newPhaseInfos;
	
	private HttpSession session;
	
	/**
	 * Set by getMatrixImportXmlInfo to tk_baseinfo when the effort mode is "3", otherwise to
	 * tk_taskscopeinfo; it stays "" before that call.
	 */
	public String taskTableName="";

	public CompleteMatrixImportXmlUtil(HttpServletRequest request) {
		
		try {
			session = request.getSession();
			
			// Reads the whole body as UTF-8 and puts back the "\n" that readLine strips from each
			// line.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					request.getInputStream(), "UTF-8"));

			StringBuffer sb = new StringBuffer();
			String tempStr = "";
			while ((tempStr = reader.readLine()) != null) {
				sb.append(tempStr).append("\n");
			}
			reader.close();
			SAXReader xmlReader = new SAXReader();
			// 禁止DOCTYPE声明，防止外部实体注入
			xmlReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			document = xmlReader.read(new StringReader(sb.toString()));
			log.info("CompleteMatrixImportXml load成功！");
		} catch (Exception e) {
			log.info("CompleteMatrixImportXml load失败");
			e.printStackTrace();
		}
	}

	// 获取所有Xml信息
	public ArrayList getMatrixImportXmlInfo() {
		// Expects a UserInfo under "userInfo" in the session; its user id is written to
		// modifyperson on every inserted row.
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		// Collects ids, as strings, of tasks handled by Update or Delete, so the copy step for new
		// phases skips them.
		ArrayList arr = new ArrayList(0);
		// SQL语句记录集合
		ArrayList sqlList = new ArrayList();
		DBManager dbManager = new DBManager();
		try {
			Element root = document.getRootElement();
			// Param holds "projectId,functionId"; "0042,null" gives projectId "42" through the
			// Long parse and functionId "null". A missing attribute or a non-numeric id throws and
			// ends up as a RuntimeException.
			String str = root.attributeValue("Param");
			// 以,为分隔符
			String[] names = str.split(",");
			projectId = String.valueOf(Long.parseLong(names[0]));
			functionId = names[1];
			UIDGenerator myseq = new UIDGenerator();
			dbManager.newConnection();
			String strEffortMode = dbManager.executeQueryString(" select effortmode from pj_baseinfo where projectid='" + projectId + "'");
			MatrixManageDAO matrixmanagedao = new MatrixManageDAO();
			
			// The DAO gets the same table and its history table, so its later phase and task
			// queries read the table chosen here.
			if (strEffortMode.equals("3")) {
				taskTableName = "tk_baseinfo";
				matrixmanagedao.taskTableName = "tk_baseinfo";
				matrixmanagedao.taskHisTableName ="tk_baseinfo_his";
			} else {
				taskTableName = "tk_taskscopeinfo";
				matrixmanagedao.taskTableName = "tk_taskscopeinfo";
				matrixmanagedao.taskHisTableName ="tk_taskscopeinfo_his";
			} 
			boolean b=true;
			
			String count = dbManager.executeQueryString("select count(*) countvalue from "+taskTableName +" where projectid='"+projectId+"'");
			
			// b is false when the project has no task rows yet; XML inserts and updates are then
			// emitted even if getPhaseList2 returned phases.
			if(count.equals("0")){
				b=false;
			}
			// Both tables are keyed by the same phase id strings, so a hit in phases means
			// phaseinfos holds the matching Phase.
			ArrayList phaseList = matrixmanagedao.getPhaseList(dbManager, Long.valueOf(projectId));
			
			this.convertListToHashTable(phaseList);
			
			this.convertListToHashTable2(phaseList);
			
			ArrayList phaseList2 = matrixmanagedao.getPhaseList2(dbManager, Long.valueOf(projectId));
			
			this.convertListToHashTable3(phaseList2);
			
			this.convertListToHashTable4(phaseList2);
			
			
			Element newroot = root.element("Function");
			
			
			Iterator itPhase = phaseList.iterator();
			
			Iterator itPase = phaseList2.iterator();
			// The literal "null" means there is no function task yet, so the root task (wbscode
			// '1', sequencekey '10010001', parent 0) and one row per getPhaseList2 phase are
			// emitted.
			if(functionId.equals("null")){
				//新增功能性任务
				long functionId = myseq.getNewID(dbManager,"taskid");
				//功能性任务插入语句
				String functionSql = "insert into "+taskTableName+"(taskid," +
							"projectid," +
							"taskname," +
							"wbscode," +
							"description," +
							"parenttaskid," +
							"sequencekey," +
							"tasktypeid," +
							"modifydate," +
							"modifyperson," +
							"milestoneortask," +
							"mspwbsid," +
							"phaseid)" +" values (" +
									functionId+","+
									projectId+","+
									"'功能性任务',"+
									"'1',"+
									"'功能性任务',"+
									"'0'," +
									"'10010001',"+
									"'0',"+
									DateUtil.convertDate(new Date())+",'"+
									userInfo.getUserID()+"',"+
									"'0'," +
									"'0'," +
									"'0')";
				//添加功能性任务
					sqlList.add(functionSql);
				
					// Phase row ids count down from this value, one per phase: with three phases
					// and value N they are N, N-1 and N-2.
					long phaseId1 = myseq.getNewID(dbManager,"taskid",phaseList2.size());
					//将阶段信息插入任务表
				while (itPase.hasNext()) {
					Phase phasenInfo = (Phase) itPase.next();
					// A phase key "10010002" gives sequencekey "10010001" plus "0002", which is
					// "100100010002", and wbscode "1.2".
					String phpaseSql = "insert into "+taskTableName+"(" +
								"taskid, " +
								"projectid," +
								"taskname," +
								"wbscode, " +
								"description," +
								"parenttaskid," +
								"sequencekey," +
								"tasktypeid," +
								"modifydate," +
								"modifyperson," +
								"milestoneortask," +
								"mspwbsid," +
								"phaseid)" +" values (" +
										(phaseId1)+","+
										projectId+","+
										"'"+escapeSql(phasenInfo.getPhaseName())+"',"+
										"'"+getWBSCodeBySequencekey(phasenInfo.getSequenceKey())+"',"+
										"'"+escapeSql(phasenInfo.getPhaseName())+"',"+
										"'0'," +
										"'10010001"+phasenInfo.getSequenceKey().substring(4)+"',"+
										"'0',"+
										DateUtil.convertDate(new Date())+",'"+
										userInfo.getUserID()+"',"+
										"'0'," +
										"'0'," +
										phasenInfo.getPhaseId()+")";
					phaseId1 --;
					sqlList.add(phpaseSql);
				}	
						
			}
					
						
						
						
					Element insertRoot = root.element("Insert");
					// Each Task/Phase pair becomes its own row, so a task spread over two phases
					// yields two rows with separate ids.
					Iterator itInsert = insertRoot.elementIterator("Task");
					while (itInsert.hasNext()) {
						Element task = (Element) itInsert.next();
						
						Iterator it2 = task.elementIterator("Phase");
						int count2 = 0;
						while (it2.hasNext()) {
							Element phase = (Element) it2.next();
							
							long taskId = myseq.getNewID(dbManager,"taskid");
							String sequenceKey = "10010001";
							Phase currentPhase = new Phase();
							// Phase key "10010002" and WBS2 "1.3" (which gives "00010003") yield
							// "10010001" + "0002" + "0003". An unknown phase ID leaves the key at
							// "10010001", and WBS2 is then not read.
							if(this.phases.get(phase.attributeValue("ID"))!=null){
								currentPhase = (Phase)this.phaseinfos.get(phase.attributeValue("ID"));
								
								sequenceKey = sequenceKey+currentPhase.getSequenceKey().substring(4)+getSequencekeyByWBSCode(task.attributeValue("WBS2")).substring(4);
							}
							
							// Rows are emitted only when getPhaseList2 found no phases or the
							// project has no tasks yet.
							if(this.newPhaseInfos.isEmpty() || !b ){
								
								// Only tasks whose WBS starts with "1" are written.
								if (task.attributeValue("WBS").substring(0,1).equals("1")) {		
										// wbscode is the phase's WBS plus the WBS after its first
										// dot: phase key "10010002" and WBS "1.5" give "1.2.5",
										// and an unknown phase gives ".5". completepercent is sent
										// as "Persent/100", e.g. 40/100, so the database does the
										// division.
										String strSql = "insert into "+taskTableName+"(" +
												"taskid, " +
												"projectid,"	+
												"taskname," +
												"wbscode,"+
												"description,"+
												"sequencekey,"+
												"tasktypeid," +
												"modifydate,"+
												"modifyperson," +
												"milestoneortask,"+
												"scopestatus," +
												"scopetype," +
												"scopepriority," +
												"scopecomplex,"+
												"mspwbsid,"+
												"phaseid," +
												"subsystemid1," +
												"subsystemid2," +
												"unitnumber," +
												"assessver," +
												"planworkload," +
												"actualworkload," +
												"completepercent)" +" values (" +
												taskId+","+
												projectId+","+
												"'"+escapeSql(task.attributeValue("Name"))+"'," +
												"'"+getWbsByPhaseId(phase.attributeValue("ID"))+"."
												+task.attributeValue("WBS").substring(task.attributeValue("WBS").indexOf(".") + 1)+"',"+
												"'"+escapeSql(task.attributeValue("Description"))+"',"+
												"'"+sequenceKey+"'," +
												"'0',"+
												DateUtil.convertDate(new Date())+",'"+
												userInfo.getUserID()+"',"+
												"'0'," +
												"'"+task.attributeValue("State")+"'," +
												"'"+task.attributeValue("Sort")+"'," +
												"'"+task.attributeValue("PRI")+"'," +
												"'"+task.attributeValue("Complex")+"'," +
												"'0'," +
												"'"+phase.attributeValue("ID")+"'," +
												"'"+task.attributeValue("subsystemid1")+"'," +
												"'"+task.attributeValue("subsystemid2")+"'," +
												"'"+task.attributeValue("unitnumber")+"'," +
												"'"+task.attributeValue("assessver")+"'," +
												"'"+phase.attributeValue("Value")+"'," +
												"'"+phase.attributeValue("Actual")+"'," +
												phase.attributeValue("Persent")+"/100 )";
										sqlList.add(strSql);
									} 
							}
							count2++;
						}
					}
					
					// 处理Update节点中的任务
					Element updateTask = root.element("Update");
					Iterator itupdateTask = updateTask
							.elementIterator("Task");

					while (itupdateTask.hasNext()) {

						Element task = (Element) itupdateTask.next();
						Iterator it = task.elementIterator("Phase");
						int count2 = 0;
						while (it.hasNext()) {

							Element phase = (Element) it.next();
							// 根据传递的ID，修改需求基线信息
							String strSql = "";
							// The task ID goes into arr even when the phase check below emits no
							// statement.
							if (task.attributeValue("WBS").substring(0,1).equals("1")) {
								
								arr.add(task.attributeValue("ID"));
								
								String sequenceKey = "10010001";
								Phase currentPhase = new Phase();
								if(this.phases.get(phase.attributeValue("ID"))!=null){
									currentPhase = (Phase)this.phaseinfos.get(phase.attributeValue("ID"));
									
									sequenceKey = sequenceKey+currentPhase.getSequenceKey().substring(4)+getSequencekeyByWBSCode(task.attributeValue("WBS2")).substring(4);
								}
								
								if(this.newPhaseInfos.isEmpty() || !b){
									// tmp为空或不含任务ID时新增，否则按任务ID更新
									if(phase.attributeValue("tmp").equals("")
											|| phase.attributeValue("tmp").substring(0,phase.attributeValue("tmp").indexOf("-")).equals("")){
										long taskId = myseq.getNewID(dbManager,"taskid");
										strSql = "insert into "+taskTableName+"(taskid, " +
												"projectid," +
												"taskname," +
												"wbscode," +
												"description," +
												"sequencekey," +
												"tasktypeid," +
												"modifydate," +
												"modifyperson," +
												"milestoneortask," +
												"scopestatus," +
												"scopetype," +
												"scopepriority," +
												"scopecomplex," +
												"mspwbsid," +
												"phaseid," +
												"subsystemid1," +
												"subsystemid2," +
												"unitnumber," +
												"assessver," +
												"planworkload," +
												"actualworkload," +
												"completepercent)" +" values (" +
												taskId+","+
												projectId+","+
												"'"+escapeSql(task.attributeValue("Name"))+"'," +
												"'"+getWbsByPhaseId(phase.attributeValue("ID"))+"."
												+task.attributeValue("WBS").substring(task.attributeValue("WBS").indexOf(".") + 1)+"',"+
												"'"+escapeSql(task.attributeValue("Description"))+"',"+
												"'"+sequenceKey+"'," +
												"'0',"+
												DateUtil.convertDate(new Date())+",'"+
												userInfo.getUserID()+"',"+
												"'0'," +
												"'"+task.attributeValue("State")+"'," +
												"'"+task.attributeValue("Sort")+"'," +
												"'"+task.attributeValue("PRI")+"'," +
												"'"+task.attributeValue("Complex")+"'," +
												"'0'," +
												"'"+phase.attributeValue("ID")+"',"+
												task.attributeValue("subsystemid1")+"," +
												task.attributeValue("subsystemid2")+"," +
												task.attributeValue("unitnumber")+"," +
												task.attributeValue("assessver")+"," +
												"'"+phase.attributeValue("Value")+"'," +
												"'"+phase.attributeValue("Actual")+"'," +
												phase.attributeValue("Persent")+"/100)";
									}else{
										String taskId = phase.attributeValue("tmp").substring(0,phase.attributeValue("tmp").indexOf("-"));
										
										
										// The update matches both phaseid and taskid, so a tmp id
										// that belongs to another phase changes no row.
										strSql = "update "+taskTableName+" set ";
										strSql +=
											" " +
											"wbscode='"+
											getWbsByPhaseId(phase.attributeValue("ID"))+"."
											+task.attributeValue("WBS")
											.substring(task.attributeValue("WBS").indexOf(".") + 1)+"',"
											+"taskname = '"+escapeSql(task.attributeValue("Name"))+"',"
											+"description = '"+escapeSql(task.attributeValue("Description"))+"',"
											+"sequencekey = '"+sequenceKey+"',"
											+"scopestatus = '"+task.attributeValue("State")+"',"
											+"scopetype = '"+task.attributeValue("Sort")+"',"
											+"scopepriority = '"+task.attributeValue("PRI")+"',"
											+"scopecomplex = '"+task.attributeValue("Complex")+"',"
											+"subsystemid1 = '"+escapeSql(task.attributeValue("subsystemid1"))+"',"
											+"subsystemid2 = '"+escapeSql(task.attributeValue("subsystemid2"))+"',"
											+"unitnumber = '"+escapeSql(task.attributeValue("unitnumber"))+"',"
											+"assessver = '"+escapeSql(task.attributeValue("assessver"))+"',"
											+" planworkload = '"+escapeSql(phase.attributeValue("Value"))+"'"+","
											+" actualworkload = '"+escapeSql(phase.attributeValue("Actual"))+"'"+","
											+" completepercent = '"+escapeSql(phase.attributeValue("Persent"))+"'/100"
											+" where phaseid = '"+escapeSql(phase.attributeValue("ID"))+"'"
											+"  and taskid = '"+escapeSql(taskId)+"' ";
									}
									
									sqlList.add(strSql);
								}
							}
							count2++;
						}
					}
					
					Element deleteTask = root.element("Delete");
					Iterator itdeleteTask	= deleteTask.elementIterator("Task");
					
					while (itdeleteTask.hasNext()) {	
						
						Element task = (Element) itdeleteTask.next();
						
						// A deleted task's ID goes into arr so that the copy step does not bring
						// it back.
						if (task.attributeValue("WBS").substring(0,1).equals("1")) {
							arr.add(task.attributeValue("ID"));
						}
						
						Iterator it = task.elementIterator("Phase");
						while (it.hasNext()) {	
							Element phase = (Element) it.next();
							
							// For each non-empty tmp, the part before the first "-" is deleted and
							// recorded in arr; a tmp with no "-" is used whole.
							if(!phase.attributeValue("tmp").equals("")){
								String strSql = "delete from "+taskTableName+" where " +
								" taskid = '"+escapeSql(phase.attributeValue("tmp").split("-")[0])+"'";
								sqlList.add(strSql);
								arr.add(phase.attributeValue("tmp").split("-")[0]);
							}
						}
					}
					
					
					// These project tasks serve as templates copied under each new phase below.
					ArrayList alist = matrixmanagedao.getTasksInfo2(dbManager,projectId);
					// 为新阶段补充阶段任务及未处理的任务
					if(!this.newPhaseInfos.isEmpty() && !functionId.equals("null")){
						Iterator it = this.newPhaseInfos.values().iterator();
						
						while (it.hasNext()) {	
								Phase phase = (Phase)it.next();
								
		
								long taskId = myseq.getNewID(dbManager,"taskid");
								
								String phaseName = "";
								// Phase rows are the ones whose sequencekey has 12 characters;
								// matching by name stops a second phase row with the same name.
								phaseName =dbManager.executeQueryString("select taskname from "
										+taskTableName+""
												+ " where projectid='"+projectId+"'"
														+" and taskname='"+escapeSql(phase.getPhaseName())+"'"
														+" and length(sequencekey)=12");
								if(phaseName==null || phaseName.equals("")){
									String strSql2 = "insert into "+taskTableName+"(" +
											"taskid, " +
											"projectid," +
											"taskname," +
											"wbscode, " +
											"description," +
											"parenttaskid," +
											"sequencekey," +
											"tasktypeid," +
											"modifydate," +
											"modifyperson," +
											"milestoneortask," +
											"mspwbsid," +
											"phaseid)" +" values (" +
													taskId+","+
													projectId+","+
													"'"+escapeSql(phase.getPhaseName())+"',"+
													"'"+getWBSCodeBySequencekey(phase.getSequenceKey())+"',"+
													"'"+escapeSql(phase.getPhaseName())+"',"+
													"'0'," +
													"'10010001"+phase.getSequenceKey().substring(4)+"',"+
													"'0',"+
													DateUtil.convertDate(new Date())+",'"+
													userInfo.getUserID()+"',"+
													"'0'," +	
													"'0'," +
													phase.getPhaseId()+")";
									sqlList.add(strSql2);
								}
								Iterator itTask = alist.iterator();
								
								while(itTask.hasNext()) {
									Task task = (Task)itTask.next();
									// Tasks whose ids are in arr, updated or deleted in this
									// import, are not copied.
									if(!arr.contains(String.valueOf(task.getTaskID()))){
										long taskId2 = myseq.getNewID(dbManager,"taskid");
										// A copy keeps the source key from index 12, the levels
										// below its phase: source "1001000100030007" under phase
										// "10010005" gives sequencekey "1001000100050007" and
										// wbscode "1.5.7". Planned and actual workload and percent
										// start at zero.
										String strSql = "insert into "+taskTableName+"(taskid, " +
											"projectid," +
											"taskname," +
											"wbscode," +
											"description,"+
											"sequencekey,"+
											"tasktypeid," +
											"modifydate,"+
											"modifyperson," +
											"milestoneortask,"+
											"scopestatus," +
											"scopetype," +
											"scopepriority," +
											"scopecomplex,"+
											"mspwbsid,"+
											"phaseid," +
											"subsystemid1," +
											"subsystemid2," +
											"unitnumber," +
											"assessver," +
											"planworkload," +
											"actualworkload," +
											"completepercent)" +" values (" +
											taskId2+","+
											projectId+","+
											"'"+escapeSql(task.getTaskName())+"'," +
											"'"+getWBSCodeBySequencekey(phase.getSequenceKey()+task.getSequenceKey().substring(12))+"',"+
											"'"+escapeSql(task.getDescription())+"',"+
											"'"+"10010001"+phase.getSequenceKey().substring(4)+task.getSequenceKey().substring(12) +"',"+
											"'0',"+
											DateUtil.convertDate(new Date())+",'"+
											userInfo.getUserID()+"',"+
											"'0',"+
											"'"+task.getScopeStatus()+"',"+
											"'"+task.getScopeType()+"',"+
											"'"+task.getScopePriority()+"',"+
											"'"+task.getScopeComplex()+"',"+
											"0," +
											phase.getPhaseId()+","+
											task.getSubsystemid1()+","+
											task.getSubsystemid2()+","+
											task.getUnitnumber()+","+
											"'"+task.getAssessver()+"',"+
											"'0.00',"+
											"'0.00',"+
											"'0'" +
											")";
										sqlList.add(strSql);
									}
								}
						}
					}
					// For each live row in the project, the parent becomes the taskid of the row
					// whose sequencekey equals its own minus the last 4 characters, so
					// "1001000100020003" gets the row keyed "100100010002". rownum=1 keeps one
					// match, and NVL gives '0' when there is none. If the caller runs the list in
					// order, this last statement also covers the rows inserted above.
					String strSql1 = "update "+taskTableName+" set " +
									" PARENTTASKID = " +
									" NVL (" +
									"(SELECT taskid " +
									" FROM "+taskTableName+" tk " +
									" WHERE substr ("+taskTableName+".sequencekey, 1," +
									"length("+taskTableName+".sequencekey) - 4)" +
									" = tk.sequencekey " +
									" AND projectid = "+projectId +
									" and delflag = 0  and rownum=1)," +
									"'0')" +
									" where delflag = 0 and projectID="+projectId+" ";
					sqlList.add( strSql1 );
		}catch (Exception e) {
			e.printStackTrace();
			// Any failure ends the method with no list returned; the finally block closes the
			// connection in both cases.
			throw new RuntimeException(e);
		} finally {
			dbManager.closeConnection();
		}
		// Only SQL text is returned; the statements are built here, not executed.
		return sqlList;
	}
	
	/**
	 * Doubles single quotes for SQL literals, so "O'Brien" becomes "O''Brien"; null stays null and
	 * is then concatenated as the text null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Looks up the phase's sequence key and converts it, so "10010002" gives "1.2"; an unknown id
	 * gives "".
	 */
	private String getWbsByPhaseId(String phaseId){
		String wbsCode = "";
		if(phases.get(phaseId)!=null){
			wbsCode = (String)phases.get(phaseId);
			return getWBSCodeBySequencekey(wbsCode);
		}
		return wbsCode;
	}
	
	/**
	 * A repeated phase id keeps its last entry; Hashtable rejects null values, so a phase whose
	 * sequence key is null throws NullPointerException.
	 */
	private void convertListToHashTable (ArrayList arrayList){
		phases = new Hashtable();
		Iterator iter = arrayList.iterator();
	    while (iter.hasNext()) {
	    	Phase phase = (Phase)iter.next();
	    	phases.put(String.valueOf(phase.getPhaseId()), phase.getSequenceKey());
	    }
	}
	
	private void convertListToHashTable2 (ArrayList arrayList){
		phaseinfos = new Hashtable();
		Iterator iter = arrayList.iterator();
	    while (iter.hasNext()) {
	    	Phase phase = (Phase)iter.next();
	    	phaseinfos.put(String.valueOf(phase.getPhaseId()),phase);
	    }
	}
	
	private void convertListToHashTable3 (ArrayList arrayList){
		newPhases = new Hashtable();
		Iterator iter = arrayList.iterator();
	    while (iter.hasNext()) {
	    	Phase phase = (Phase)iter.next();
	    	newPhases.put(String.valueOf(phase.getPhaseId()), phase.getSequenceKey());
	    }
	}
	
	private void convertListToHashTable4 (ArrayList arrayList){
		newPhaseInfos = new Hashtable();
		Iterator iter = arrayList.iterator();
	    while (iter.hasNext()) {
	    	Phase phase = (Phase)iter.next();
	    	newPhaseInfos.put(String.valueOf(phase.getPhaseId()), phase);
	    }
	}
	
	/**
	 * Each dotted segment becomes 4 digits by adding 10000 and dropping the leading "1": "1.3"
	 * gives "00010003" and "2.15" gives "00020015". Empty input gives "". Segments must be numbers
	 * from 0 to 9999, or parsing throws or digits are lost.
	 */
	private String getSequencekeyByWBSCode(String wbsCode){
		String sequencekey = "";
		if(wbsCode.length()>0){
			while(wbsCode.indexOf(".")>-1){
				sequencekey +=
					String.valueOf(
							10000 + Integer.parseInt(wbsCode.substring(0,wbsCode.indexOf(".")))
						).substring(1);
				wbsCode = wbsCode.substring(wbsCode.indexOf(".")+1);
			}
			sequencekey +=
				String.valueOf(
						10000 + Integer.parseInt(wbsCode)
					).substring(1);
		}
		return sequencekey;
	}
	
	/**
	 * Same conversion, then the first character becomes "1": "1.3" gives "10010003". Empty input
	 * throws at substring(1).
	 */
	private String getSequencekeyByWBSCode2(String wbsCode){
		String sequencekey = "";
		if(wbsCode.length()>0){
			while(wbsCode.indexOf(".")>-1){
				sequencekey +=
					String.valueOf(
							10000 + Integer.parseInt(wbsCode.substring(0,wbsCode.indexOf(".")))
						).substring(1);
				wbsCode = wbsCode.substring(wbsCode.indexOf(".")+1);
			}
			sequencekey +=
				String.valueOf(
						10000 + Integer.parseInt(wbsCode)
					).substring(1);
		}
		sequencekey = "1" + sequencekey.substring(1);
		return sequencekey;
	}
	
	
	/**
	 * Skips the first 4-character group and turns each later group into a number: "100100020005"
	 * gives "1.2.5". A key of at most 4 characters uses the digits after its first one, so "1003"
	 * gives "1.3". Longer keys must have a length that is a multiple of 4, or substring throws.
	 */
	private String getWBSCodeBySequencekey(String sequenceKey){
		String wbsCode = "";
		if(sequenceKey.length()>4){
			for(int i=4;i<sequenceKey.length();i+=4){
				wbsCode +=
					String.valueOf(
							Integer.parseInt(sequenceKey.substring(i,i+4))
						) + ".";
			}
			wbsCode = wbsCode.substring(0,wbsCode.length()-1);
		}else{
			int a = Integer.parseInt(sequenceKey.substring(1));
			wbsCode = String.valueOf(a);
		}
		wbsCode = "1." + wbsCode;
		return wbsCode;
	}
	
	/** 以下为get和set函数 **/
	public Document getDocument() {
		return document;
	}

	/**
	 * getMatrixImportXmlInfo reads whichever document is set at the time of the call, so this
	 * replaces the parsed body.
	 */
	public void setDocument(Document document) {
		this.document = document;
	}

	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public ILogger getLog() {
		return log;
	}

	public void setLog(ILogger log) {
		this.log = log;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	/**
	 * The constructor parses with its own local reader, so this field is set only through these
	 * accessors.
	 */
	public SAXReader getSaxReader() {
		return saxReader;
	}

	public void setSaxReader(SAXReader saxReader) {
		this.saxReader = saxReader;
	}
}
