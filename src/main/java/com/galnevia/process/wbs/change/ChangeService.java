/*
 * Handles change-request commands by action name. The one service method reads the request map,
 * runs the matching branch against ChangeDAO, the workflow DAOs and the filter and access helpers,
 * then puts the results into a response map. The list actions follow one pattern: save or pick a
 * user filter, turn its ID into a query mode, query a page, then add access flags and the status
 * and type lists. The save actions snapshot an existing record with AuditManager before inserting
 * and write an audit entry afterwards; the workflow variant then assigns step users and starts the
 * flow. All branches use the inherited dbm connection, and any exception becomes a failed response
 * carrying its message.
 */
package com.galnevia.process.wbs.change;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.system.AuditManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.interfaceService.TransformService;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.demand.DemandAccess;
import com.galnevia.process.demand.DemandAccessCtl;
import com.galnevia.process.demand.DemandDealer;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.share.UserSort;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.wbs.change.dao.ChangeDAO;
import com.galnevia.process.wbs.change.vo.ChangeVO;
import com.galnevia.process.wbs.change.vo.DemandqueueVO;
import com.galnevia.process.wbs.change.vo.TFTaskVO;
import com.galnevia.process.wbs.reqGrp.ReqFollowUtils;
import com.galnevia.web.action.UserInfo;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.dao.VPWorkflowDAO;
import com.galnevia.workflow.system.StartFlowStepService;
import com.galnevia.workflow.system.taskform.appendflow.AppendWorkFlowFunction;
import com.galnevia.workflow.util.StepUserList;
import com.galnevia.workflow.util.VPWorkFlowAct;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Declares no instance fields of its own. Each call creates a fresh ChangeDAO and fresh helper
 * objects, so no data is carried from one request to the next through this object.
 */
public class ChangeService extends AbstractService{
	/**
	 * Shared by all instances. It is written to in two places: for an unsupported object type in
	 * initDmdwp, and for exceptions caught at the end of service.
	 */
	private static ILogger log = LoggerManager.getInstance().create(ChangeService.class.getName());

	/**
	 * Routes on the action name through a chain of string comparisons, so an unknown name matches
	 * no branch and returns a response with no data and no fail flag. Most required map keys are
	 * parsed without null checks. A missing or non-numeric value throws and reaches the final
	 * catch, which sets the fail flag and the exception message.
	 */
	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest commandRequest = (CommandRequest)command;
		CommandResponse commandResponse = new CommandResponse();
		String actionName = commandRequest.getActionName();
		HashMap map = commandRequest.getData();
		UserInfo ui=commandRequest.getUserInfo();
		try{
			// One DAO per call. List branches read its page total and row total after the list
			// query, so those getters must be called on this same instance after the query.
			ChangeDAO changeDAO = new ChangeDAO(this.dbm);
			if(actionName.equals("getChangeList")) {
				int budgetType = Integer.parseInt((String)map.get("budgetType"));
				
				// 通用查询过滤条件
				int pageSize = Integer.parseInt((String)map.get("pageSize"));
				int currentPage = Integer.parseInt((String)map.get("currentPage"));
				int userID = Integer.parseInt((String)map.get("userID"));
				String projectID = (String)map.get("projectID");

				List list = new ArrayList();
				HashMap m = new HashMap();
				
				// An isFilter of "1" means the request saves a filter definition instead of
				// listing. This branch stores the filter and returns only the refreshed filter
				// lists, with no change list or page total.
				if(map.get("isFilter") != null && map.get("isFilter").equals("1")){
					// 对自定义查询过滤条件进行操作
					UserFilter userFilter = new UserFilter();
					// 从界面获取自定义查询过滤条件,并组合成XML格式
					String strFiltercond = userFilter.getFiltercondXML(map);
					
					// 设定自定义查询过滤器类型
					int intType=21;
					String strFilterid = (String)map.get("filterid");
					// A null, empty or "0" filterid creates a new filter for the user. Any other
					// value updates the filter with that ID.
					if((strFilterid != null) && !strFilterid.equals("")&& !strFilterid.equals("0")){
						// 更新过滤器
						userFilter.updateUserFilter(this.dbm, strFilterid, (String)map.get("filtername"), (String)map.get("filterdescription"), strFiltercond);
					}else{
						// 增加过滤器
						userFilter.addUserFilter(this.dbm, userID, intType, (String)map.get("filtername"), (String)map.get("filterdescription"), strFiltercond);
					}
					m.put("userFilters", userFilter.getUserFiltersA(this.dbm, userID, intType));
					m.put("userFiltersSub", userFilter.getUserFiltersSub(this.dbm, userID, intType));
				}else{
					String sort = (String)map.get("sort");
					UserSort usersort = new UserSort();
					
					//获取用户自定义信息Userpanel
					Userpanel userpanel = usersort.getUserpanelByObjtype(this.dbm, "21", userID, sort, "grid");
					// An explicit sort from the request takes priority. Only when it is blank does
					// the user's saved grid panel supply the sort.
					if(sort == null || sort.trim().equals("")){
						sort = userpanel.getSort();
					}
					
					List statlist = new ArrayList();
					
					// 获取查询条件ID
					String filterId = (String)map.get("searchByFilterid");
					UserFilter userFilter = new UserFilter();
					// With no filter chosen, the user's last accessed filter is reused. That
					// lookup must return a numeric string, because the lines below parse it with
					// Integer.parseInt.
					if((filterId == null)||filterId.equals("0")){
						
						// 获取最后一次访问的过滤器
						filterId = userFilter.getLastaccessedUserFilter(this.dbm, userID, 21);
					}
					// Only IDs above 100 are recorded as the last accessed filter. For example,
					// 203 is saved and 50 is not.
					if(Integer.parseInt(filterId)>100){
						// 对上一次查询状态进行保存
						userFilter.lastaccessedUserFilter(this.dbm, userID, 21, filterId);
					}
					
					// 超过预制的过滤器范围，动态获取
					if(Integer.parseInt(filterId)>500 && budgetType ==7){
						// 获取过滤条件，组合成实际查询条件
						Map filter = userFilter.getFiltercondMapList(this.dbm, Integer.parseInt(filterId));
						// For dynamic filters the stored filter conditions replace the request map
						// as query criteria, and mode 6 is passed to the DAO.
						HashMap db=new HashMap();
						db.putAll(filter);
						list = changeDAO.getChangeList(6,userID,currentPage,pageSize,projectID, db, sort);
					
					}else{	
						// 根据过滤器获取查询状态数值
						if(budgetType==0||budgetType==7){
							// Preset filters become modes by offset, and only when budgetType
							// arrived as 0 or 7. For example, filterId 203 gives budgetType 2 and
							// 207 gives 6.
							budgetType=Integer.parseInt(filterId)-201;
						}
						// Results outside 0 to 6 fall back to 0. For example, filterId 150 gives
						// -51 and 208 gives 7; both become 0.
						if(budgetType>6 || budgetType<0){
							budgetType=0;
						}
						m.put("budgetType", String.valueOf(budgetType));
						
						// 查询变更请求
						if(budgetType==6){
							// Mode 6 is sent to the DAO as 8, with the raw request map as
							// criteria. The dynamic-filter path above sends 6 itself, with the
							// stored conditions instead.
							list = changeDAO.getChangeList(8,userID,currentPage,pageSize,projectID, map, sort);
						}else{
							list = changeDAO.getChangeList(budgetType,userID,currentPage,pageSize,projectID, map, sort);
						}
					}

					// Takes no arguments and is read from the DAO after the query, so it must stay
					// after getChangeList.
					int pageTotal = changeDAO.getPageTotal();

                    // These "-1" defaults are all overwritten a few lines below by the access
                    // check results.
                    String changenewadd = "-1";
                    String changedel = "-1";
                    String changesee = "-1";
                    AccessChecker accessChecker = AccessChecker.getInstance();
                    accessChecker.setDBM(dbm);
                    ArrayList accesslist1 = new ArrayList();
                    accesslist1.add("120101");
                    accesslist1.add("120102");
                    accesslist1.add("120103");
                    // One call fetches all three permission levels for the user. The result map is
                    // keyed by the same codes, and the next lines read each value as a string.
                    HashMap newResult = accessChecker.getAccessLevel(userID, accesslist1, "", "80106");//获取权限
                    changenewadd = newResult.get("120101").toString();//取新增权限
                    changedel = newResult.get("120102").toString();//取删除
                    changesee = newResult.get("120103").toString();//取查看
					m.put("changeList", list);
					// Put again so the response always carries the final budgetType. On the
					// dynamic-filter path it was not put earlier and is still 7.
					m.put("budgetType", String.valueOf(budgetType));
					
					m.put("userFilters", userFilter.getUserFiltersAll(dbm, userID, 21));
					m.put("userpanel",userpanel);
					WorkFlowDAO workflowdao = new WorkFlowDAO();
					ArrayList statuslist = workflowdao.getStatuslist(dbm, "11");
					ArrayList typelist = workflowdao.getTypelist(dbm, "11");

					DemandAccessCtl dac=new DemandAccessCtl();
					// Long.parseLong needs projectID here, so this list action requires a numeric
					// project ID even though the DAO query received it as a string.
					DemandAccess dacbean=dac.getChangeList(dbm, userID, Long.parseLong(projectID));
					m.put("statlist", statuslist);
					m.put("typelist", typelist);
					
					m.put("pageTotal", String.valueOf(pageTotal));
                    m.put("newDisplayFlag", changenewadd);
                    m.put("delDisplayFlag", changedel);
                    m.put("seeDisplayFlag", changesee);
                    m.put("demandAccess", dacbean);
				}
				commandResponse.setData(m);
				// The message reports the DAO's row total, not the size of the page returned in
				// changeList.
				commandResponse.setRetMsg("成功查询" + changeDAO.getRowTotal() + "条记录");
			}
			else if(actionName.equals("insertChange")){
				//新增 保存新增加的变更请求
				ChangeVO change=(ChangeVO)map.get("vo");
				// quanxian is an underscore-separated flag string and must have at least three
				// parts, because quan[2] is read below. For example, "1_1_2" gives quan[2] = "2".
				String quanxian=(String)map.get("quanxian");
				String variType = (String)map.get("variType");//变更类型
				String quan[] = quanxian.split("_");
				
				ArrayList fileInfoList = (ArrayList) map.get("fileInfoList");
				// The attachment list and the file info ID array are both passed unchanged to
				// insertChange.
				String fileinfoid []=(String[])map.get("fileinfoid");	
				
				//拷贝需求表
		 		AuditManager am = new AuditManager(dbm);
		 		String sql1 = "select changeid from pj_change where changeid="+change.getChangeID();
		 		// A positive result means a row with this ID already exists, so its current state
		 		// is snapshotted before insertChange runs. A brand-new ID gets no snapshot.
		 		int changeid1 = dbm.executeQueryInt(sql1);
		 		if(changeid1>0){	 			
		 			am.snap(1, change.getChangeID());
		 		}
		 		
		 		ParameterManager pm=ParameterManager.getInstance();
		 		DictionaryPara pp=(DictionaryPara)pm.getPara("DictionaryPara");
		 		String type="autocode";
		 		String canshu="新需求/变更编号是否可输";
		 		String qua="false";
		 		List ll=pp.getValue(type);	 		
		 		// Scans every autocode entry. If the name appears more than once, the last match
		 		// wins; if it never appears, qua keeps its default "false".
		 		for(int i =0;i<ll.size();i++){
		 			ParaInfo pn=(ParaInfo)ll.get(i);
		 			if(pn.name.equals(canshu)){
		 				qua=pn.value;
		 			}
		 		}
		 	
		 		// When numbers are not user-editable, the change number is forced to the change
		 		// ID, replacing whatever the form sent. For example, ID 1045 gives number "1045".
		 		if(qua.equals("false")){
		 			change.setChangeNumber(String.valueOf(change.getChangeID()));
		 			
		 		}
		
				changeDAO.insertChange(change,fileInfoList,fileinfoid,quan,variType); 
				
				// Characteristics are saved only when the third flag is "2"; otherwise characList
				// is ignored.
				if(quan[2].equals("2")){
					ArrayList charAC = (ArrayList) map.get("characList");  
					ObjectCharac.addCharac("CHANGE", change.getChangeID(), charAC, this.dbm);
				}
				
				//拷贝完成
				am.audit(1, Long.parseLong(change.getChangeID()+""), DateUtil.convertStringToDate(change.getModifyDate()),change.getModifyPerson());

				commandResponse.setRetMsg("成功保存");
			}
			else if(actionName.equals("updateChange")){
				//保存 修改编辑 变更
				//输入参数为变更VO.
				ChangeVO change=(ChangeVO)map.get("vo");
				// Update errors are caught here and returned with the exception's toString text
				// and the fail flag. They therefore bypass the generic catch and its log entry.
				try{
                    changeDAO.updateChange(change);
                }catch (Exception ex){
                    commandResponse.setRetMsg(ex.toString());
                    commandResponse.setFailFlag(true);
                    return commandResponse;
				}

				commandResponse.setRetMsg("成功更新");
			}
			else if(actionName.equals("delChange")){
				//删除变更
				String changeID = (String)map.get("changeID");
				String userID = (String)map.get("userID");
				
				// userID is passed on as the raw string from the map, without being parsed.
				changeDAO.delChange(changeID,userID);
								
				commandResponse.setRetMsg("成功删除");
				
			}
			else if(actionName.equals("getChangeVo") || actionName.equals("getChangeVoflow")) {
				String changeID = (String)map.get("changeID");				
				String variType = (String)map.get("variType");//变更类型
				String username=(String)map.get("userName");
				String flowid=(String)map.get("flowid");
				String stepid=(String)map.get("stepid");
				
				String projectID = (String)map.get("projectID");				
				int userID = Integer.parseInt((String)map.get("userID"));
				// Parsed before the "0" check, so changeID must be numeric even for a new record.
				long id=Long.parseLong(changeID);
                HashMap domainHM = new HashMap();
				String flag="1";
				// A changeID of "0" means a new record. A fresh ID is allocated, flag becomes "0",
				// and the status domain is loaded with the fixed arguments 1 and 0.
				if(changeID.equals("0")){					
					UIDGenerator uid=new UIDGenerator();	
					id = uid.getNewID(dbm,"changeid");//获取新增编号
					flag="0";
					domainHM = changeDAO.getStatList("11",1,0);
				}

				// Still loaded with the original changeID. For a new record the DAO is asked for
				// "0", not for the newly allocated ID.
				ChangeVO changevo=changeDAO.getChangeVO(changeID,variType);

                //默认编号
                String changecodeFlag = changeDAO.changeCodeFlag(dbm);
				// Auto-numbering applies only to new records, and only when the system parameter
				// says the number is not user-editable.
				if(flag.equals("0")&&changecodeFlag.equals("false")){
                    //系统参数变更编号不可输入，按日期和编号生成
                    String changenumber = "";
                    long timeflag = id;
                    DateUtil du = new DateUtil();
                    String time = du.getTimeNow(new Date());
                    // Takes the first ten characters of the current time text and strips its
                    // dashes to form the date prefix.
                    time = time.substring(0, 10);
                    time = time.replaceAll("-", "");
                    // After the prefix, the ID is zero-padded or cut to four digits. For example,
                    // 7 gives "0007", 45 gives "0045", 312 gives "0312", and 12345 keeps only its
                    // last four digits, "2345".
                    if (timeflag < 10) {
                        changenumber = time + "000" + timeflag;

                    } else if (timeflag < 100 && timeflag >= 10) {
                        changenumber = time + "00" + timeflag;
                    } else if (timeflag < 1000 && timeflag >= 100) {
                        changenumber = time + "0" + timeflag;
                    } else {
                        changenumber = time + String.valueOf(timeflag).substring(String.valueOf(timeflag).length() - 4, String.valueOf(timeflag).length());
                    }
					changevo.setChangeNumber(changenumber);
				
				
				}
				
				if(flag.equals("1")){
					
					//通过“下一步”进入，就用新的variType
					String newVariType = variType;
					// When both flowid and stepid are set, the form was entered through a workflow
					// step. variType is then forced to "1" so the flow-step lookup below is used,
					// and it is restored afterwards. For existing records both values must be
					// present, because equals is called on them.
					if(!flowid.equals("0") && !stepid.equals("0")){
						variType = "1";
					}
					
					// With variType "0", the domain starts from the change's current status and is
					// then passed through getObjectFlowStatList with the change ID.
					if(variType.equals("0")) {
						domainHM = changeDAO.getStatList("11",changevo.getChangeStatus(),1);

						VPWorkflowDAO vpwdao = new VPWorkflowDAO(dbm);
						domainHM = vpwdao.getObjectFlowStatList("11", changeID, domainHM);
					} else {
						if(flowid.equals("0") && stepid.equals("0")) {
							domainHM = changeDAO.getStatList("11",Integer.parseInt(variType),1);

							VPWorkflowDAO vpwdao = new VPWorkflowDAO(dbm);
							domainHM = vpwdao.getObjectFlowStatList("11", changeID, domainHM);
                            // A principal of 0 means unassigned, so it defaults to the current
                            // user and the user name from the request.
                            if(changevo.getPrincipalId()==0){
                              	 changevo.setPrincipalId(userID);
                              	 changevo.setPrincipalIdName(username);
                               }

						} else {
							VPWorkflowDAO vpwdao = new VPWorkflowDAO(dbm);
							// Inside a flow step, the domain comes only from that flow and step,
							// replacing the change-based lookup.
							domainHM = vpwdao.getFlowStatList(flowid, Integer.parseInt(stepid), 1);
						}
					}
					
					//恢复variType
					variType = newVariType;
				}
				
				// A project ID of "0" is replaced by the loaded change's project, and the lookups
				// below use that value.
				if(projectID.equals("0") && changevo != null) {
					projectID = String.valueOf(changevo.getProjectID());
				}
				// numericLiteral turns the project ID into a plain number, so a non-numeric ID
				// throws before either query runs.
				String projectname=dbm.executeQueryString("select projectname from pj_baseinfo where projectid="+numericLiteral(projectID));
				String projecttype=dbm.executeQueryString("select type from pj_baseinfo where projectid="+numericLiteral(projectID));
				
				ArrayList changefile = changeDAO.getChangefile(projectID,changeID);
				HashMap backHM = new HashMap();
				
				DemandAccess demandAccess=new DemandAccess();
				DemandAccessCtl dctl=new DemandAccessCtl();
				demandAccess=dctl.getChangeInfo(dbm, userID, changevo.getChangeID());
				changevo.setDemandAccess(demandAccess);
				
				// Uses the restored variType. Values above 4 load the dealer for the change ID and
				// its getArriveStart value: for example, "5" loads it and "4" does not.
				if (Integer.parseInt(variType)>4){
				  DemandDealer demandDealer=changeDAO.getDemandDealer(String.valueOf(changevo.getChangeID()),String.valueOf(changevo.getArriveStart()),"11");
				  backHM.put("demandDealer", demandDealer);
				  // A dealer principal of 0 or -1 counts as none, so the change's current
				  // principal is copied as the new principal.
				  if (demandDealer.principalid==0 || demandDealer.principalid==-1){
					 changevo.setNewprincipalId(changevo.getPrincipalId());
					 changevo.setNewprincipalIdName(changevo.getPrincipalIdName());
				  }else{
					 changevo.setNewprincipalId(demandDealer.principalid);
					 changevo.setNewprincipalIdName(demandDealer.principal);   
				  }
				}
				backHM.put("vo", changevo);
				// For a new record this is the freshly allocated ID, not the ID of the loaded vo.
				backHM.put("changeID", String.valueOf(id));
				
				backHM.put("projectName", projectname);
				backHM.put("projectType", projecttype);
				backHM.put("changecodeFlag",changecodeFlag);
				
				// New records get the characteristic template for object 0. Existing records check
				// the domain's "3" entry: if it is absent or "1", the variant with the extra null
				// and "0" arguments is used.
				if(flag.equals("0")){
					ArrayList traitlist = ObjectCharac.getObjCharac("CHANGE",0,dbm);
					backHM.put("traitList", traitlist);
				} else {
					Object editable = domainHM.get("3");
					if(editable == null || editable.equals("1")) {
						ArrayList traitlist = ObjectCharac.getObjCharac("CHANGE",Integer.parseInt(String.valueOf(id)),dbm,null,"0");
						backHM.put("traitList", traitlist);
					} else {
						ArrayList traitlist = ObjectCharac.getObjCharac("CHANGE",Integer.parseInt(String.valueOf(id)),dbm);
						backHM.put("traitList", traitlist);
					}
				} 
				backHM.put("filelist", changefile);				
				backHM.put("newadd", flag);
				
				WorkFlowDAO workflowdao = new WorkFlowDAO();
				ArrayList statuslist = workflowdao.getStatuslist(dbm, "11");
				ArrayList typelist = workflowdao.getTypelist(dbm, "11");
				ArrayList varilist = workflowdao.getVarilist(dbm, "11");
				backHM.put("statlist", statuslist);
				backHM.put("typelist", typelist);
				backHM.put("varilist", varilist);
				
				backHM.put("domainHM", domainHM);
				
				//是否使用二开转换
				int convertflag = dbm.executeQueryInt("select convertflag from cfg_system");
			    // Read from cfg_system on every call and sent to the caller as a string.
			    backHM.put("convertflag", String.valueOf(convertflag));
			    
				commandResponse.setData(backHM);
				commandResponse.setRetMsg("成功查询");
			}
			else if(actionName.equals("getChangephase")) {
				//获取阶段列表
				String projectID = (String)map.get("projectID");
				// getChangephase and searchPhase return the same phaseList for a project, and
				// neither sets a response message.
				ArrayList phaseList = changeDAO.getChangephase(projectID);	
				
				HashMap backHM = new HashMap();
				backHM.put("phaseList", phaseList);
				commandResponse.setData(backHM);
			}
			else if(actionName.equals("getDemandqueue")) {
				//获取排队信息
				String projectID = (String)map.get("projectID");
				DemandqueueVO queuevo = changeDAO.getDemandqueue(projectID);	
				
				HashMap backHM = new HashMap();
				backHM.put("vo", queuevo);
				commandResponse.setData(backHM);
				commandResponse.setRetMsg("成功查询");
			}
			else if(actionName.equals("updateDemandqueue")) {
				//保存
				DemandqueueVO queuevo = (DemandqueueVO)map.get("vo");
				// Saves the queue VO from the request as sent and returns an empty data map.
				changeDAO.updateDemandqueue(queuevo);				
				commandResponse.setData(new HashMap());
				commandResponse.setRetMsg("成功保存");
			}
			else if(actionName.equals("searchPhase")) {
				//获取阶段列表
				String projectID = (String)map.get("projectID");
				ArrayList phaseList = changeDAO.getChangephase(projectID);	
				
				HashMap backHM = new HashMap();
				backHM.put("phaseList", phaseList);
				commandResponse.setData(backHM);
			}
			else if(actionName.equals("getRequestChangeList")) {
				int budgetType = Integer.parseInt((String)map.get("budgetType"));
				
				// 通用查询过滤条件
				int userID = Integer.parseInt((String)map.get("userID"));
				
				List list = new ArrayList();
				HashMap m = new HashMap();
				
				// Same filter-saving path as getChangeList. Here list stays empty, so the final
				// message reports 0 records.
				if(map.get("isFilter") != null && map.get("isFilter").equals("1")){
					// 对自定义查询过滤条件进行操作
					UserFilter userFilter = new UserFilter();
					// 从界面获取自定义查询过滤条件,并组合成XML格式
					String strFiltercond = userFilter.getFiltercondXML(map);
					
					// 设定自定义查询过滤器类型
					int intType=21;
					String strFilterid = (String)map.get("filterid");
					if((strFilterid != null) && !strFilterid.equals("")&& !strFilterid.equals("0")){
						// 更新过滤器
						userFilter.updateUserFilter(this.dbm, strFilterid, (String)map.get("filtername"), (String)map.get("filterdescription"), strFiltercond);
					}else{
						// 增加过滤器
						userFilter.addUserFilter(this.dbm, userID, intType, (String)map.get("filtername"), (String)map.get("filterdescription"), strFiltercond);
					}
					m.put("userFilters", userFilter.getUserFiltersA(this.dbm, userID, intType));
					m.put("userFiltersSub", userFilter.getUserFiltersSub(this.dbm, userID, intType));
				}else{
					// Page parameters are parsed only in the listing branch, so a filter-save
					// request may leave them out.
					int pageSize = Integer.parseInt((String)map.get("pageSize"));
					int currentPage = Integer.parseInt((String)map.get("currentPage"));
					
					String sort = (String)map.get("sort");
					UserSort usersort = new UserSort(); 
					//获取用户自定义信息Userpanel
					Userpanel userpanel = usersort.getUserpanelByObjtype(this.dbm, "21", userID, sort, "grid");
					if(sort == null || sort.trim().equals("")){
						sort = userpanel.getSort();
					}
					// 获取查询条件ID
					String filterId = (String)map.get("searchByFilterid");
					UserFilter userFilter = new UserFilter();
					if((filterId == null)||filterId.equals("0")){
						
						// 获取最后一次访问的过滤器
						filterId = userFilter.getLastaccessedUserFilter(this.dbm, userID, 21);
					}
					if(Integer.parseInt(filterId)>100){
						// 对上一次查询状态进行保存
						userFilter.lastaccessedUserFilter(this.dbm, userID, 21, filterId);
					}
					
					// 超过预制的过滤器范围，动态获取
					if(Integer.parseInt(filterId)>500 && budgetType ==7){
						// 获取过滤条件，组合成实际查询条件
						Map filter = userFilter.getFiltercondMapList(this.dbm, Integer.parseInt(filterId));
						// Same mode mapping as getChangeList: dynamic filters above 500 with
						// budgetType 7 use mode 6, presets use filterId minus 201 clamped to 0..6,
						// and mode 6 becomes 8. This DAO overload takes no project ID.
						HashMap db=new HashMap();
						db.putAll(filter);
						list = changeDAO.getRequestChangeList(6,userID,db,currentPage,pageSize,sort);
					
					}else{	
						// 根据过滤器获取查询状态数值
						if(budgetType==0||budgetType==7){
							budgetType=Integer.parseInt(filterId)-201;
						}
						if(budgetType>6 || budgetType<0){
							budgetType=0;
						}
						m.put("budgetType", String.valueOf(budgetType));
						
						// 查询变更请求
						if(budgetType==6){
							//将查询条件作为参数
							list = changeDAO.getRequestChangeList(8,userID,map,currentPage,pageSize,sort);
						}else{
							list = changeDAO.getRequestChangeList(budgetType,userID,map,currentPage,pageSize,sort);
						}
					}
					
                    String changenewadd = "-1";
                    String changedel = "-1";
                    String changesee = "-1";
                    AccessChecker accessChecker = AccessChecker.getInstance();
                    accessChecker.setDBM(dbm);
                    ArrayList accesslist1 = new ArrayList();
                    accesslist1.add("120101");
                    accesslist1.add("120102");
                    accesslist1.add("120103");
                    HashMap newResult = accessChecker.getAccessLevel(userID, accesslist1, "", "80106");//获取权限
                    changenewadd = newResult.get("120101").toString();//取新增权限
                    changedel = newResult.get("120102").toString();//取删除
                    changesee = newResult.get("120103").toString();//取查看
					
					m.put("budgetType", String.valueOf(budgetType));
					m.put("userFilters", userFilter.getUserFiltersAll(dbm, userID, 21));


					m.put("newDisplayFlag",changenewadd);
					m.put("delDisplayFlag",changedel);
					m.put("seeDisplayFlag",changesee);
					
					m.put("changeList", list);
					int pageTotal = changeDAO.getPageTotal();
					m.put("userpanel",userpanel);
					m.put("pageTotal", String.valueOf(pageTotal));
					
					WorkFlowDAO workflowdao = new WorkFlowDAO();
				    ArrayList statuslist = workflowdao.getStatuslist(dbm, "11");
				    ArrayList typelist = workflowdao.getTypelist(dbm, "11");
					
					m.put("statlist", statuslist);
					m.put("typelist", typelist);
				}
				
				// The startable flows are added after the if/else, so both the filter-saving and
				// the listing responses include them.
				AppendWorkFlowFunction appendFlow = new AppendWorkFlowFunction();
				ArrayList appendflowlist=appendFlow.getStartFlows(this.dbm, "11");
				m.put("flowlist", appendflowlist);
				
				commandResponse.setData(m);
				// Counts the page returned, unlike getChangeList, which reports the DAO's row
				// total.
				commandResponse.setRetMsg("成功查询" + list.size() + "条记录");
			}
			//需求跟进列表
			else if(actionName.equals("getRequestChangeFollowList")) {
				int budgetType = Integer.parseInt((String)map.get("budgetType"));
				
				// 通用查询过滤条件
				int userID = Integer.parseInt((String)map.get("userID"));
				
				List list = new ArrayList();
				HashMap m = new HashMap();				
				if(map.get("isFilter") != null && map.get("isFilter").equals("1")){
					// 对自定义查询过滤条件进行操作
					UserFilter userFilter = new UserFilter();
					// 从界面获取自定义查询过滤条件,并组合成XML格式
					String strFiltercond = userFilter.getFiltercondXML(map);
					// 设定自定义查询过滤器类型
					int intType=21;
					String strFilterid = (String)map.get("filterid");
					if((strFilterid != null) && !strFilterid.equals("")&& !strFilterid.equals("0")){
						// 更新过滤器
						userFilter.updateUserFilter(this.dbm, strFilterid, (String)map.get("filtername"), (String)map.get("filterdescription"), strFiltercond);
					}else{
						// 增加过滤器
						userFilter.addUserFilter(this.dbm, userID, intType, (String)map.get("filtername"), (String)map.get("filterdescription"), strFiltercond);
					}
					m.put("userFilters", userFilter.getUserFiltersA(this.dbm, userID, intType));
					m.put("userFiltersSub", userFilter.getUserFiltersSub(this.dbm, userID, intType));
				}else{
					// projectID is read only in this branch and is passed to the project-scoped
					// overload of getRequestChangeList.
					String projectID = (String)map.get("projectID");
					int pageSize = Integer.parseInt((String)map.get("pageSize"));
					int currentPage = Integer.parseInt((String)map.get("currentPage"));
					
					String sort = (String)map.get("sort");
					UserSort usersort = new UserSort(); 
					//获取用户自定义信息Userpanel
					Userpanel userpanel = usersort.getUserpanelByObjtype(this.dbm, "21", userID, sort, "grid");
					if(sort == null || sort.trim().equals("")){
						sort = userpanel.getSort();
					}
					// 获取查询条件ID
					String filterId = (String)map.get("searchByFilterid");
					UserFilter userFilter = new UserFilter();
					if((filterId == null)||filterId.equals("0")){
						
						// 获取最后一次访问的过滤器
						filterId = userFilter.getLastaccessedUserFilter(this.dbm, userID, 21);
					}
					if(Integer.parseInt(filterId)>100){
						// 对上一次查询状态进行保存
						userFilter.lastaccessedUserFilter(this.dbm, userID, 21, filterId);
					}
					
					// 超过预制的过滤器范围，动态获取
					if(Integer.parseInt(filterId)>500 && budgetType ==7){
						// 获取过滤条件，组合成实际查询条件
						Map filter = userFilter.getFiltercondMapList(this.dbm, Integer.parseInt(filterId));
						// Mode selection matches getRequestChangeList: 6 for a dynamic filter,
						// otherwise the offset-derived mode, with 6 sent as 8.
						HashMap db=new HashMap();
						db.putAll(filter);
						list = changeDAO.getRequestChangeList(6,userID,db,currentPage,pageSize,sort,projectID);
					
					}else{	
						// 根据过滤器获取查询状态数值
						if(budgetType==0||budgetType==7){
							budgetType=Integer.parseInt(filterId)-201;
						}
						if(budgetType>6 || budgetType<0){
							budgetType=0;
						}
						m.put("budgetType", String.valueOf(budgetType));
						
						// 查询变更请求
						if(budgetType==6){
							//将查询条件作为参数
							list = changeDAO.getRequestChangeList(8,userID,map,currentPage,pageSize,sort,projectID);
						}else{
							list = changeDAO.getRequestChangeList(budgetType,userID,map,currentPage,pageSize,sort,projectID);
						}
					}
					
					m.put("budgetType", String.valueOf(budgetType));
					m.put("userFilters", userFilter.getUserFiltersAll(dbm, userID, 21));
					
					// pid and tid default to 0 when absent; if present, they must be numeric.
					int fprojectID = map.get("pid") == null?0:Integer.parseInt((String)map.get("pid"));
					
					int tprojectID = map.get("tid") == null?0:Integer.parseInt((String)map.get("tid"));
					// The page of changes is rendered to XML together with the two project IDs.
					// The response carries this XML instead of the raw list.
					String xml=ReqFollowUtils.getReqTransFollowXML(this.dbm,changeDAO,list,fprojectID,tprojectID);
					m.put("changeListXML", xml);
					
					int pageTotal = changeDAO.getPageTotal();
					m.put("userpanel",userpanel);
					m.put("pageTotal", String.valueOf(pageTotal));
					
					WorkFlowDAO workflowdao = new WorkFlowDAO();
				    ArrayList statuslist = workflowdao.getStatuslist(dbm, "11");
				    ArrayList typelist = workflowdao.getTypelist(dbm, "11");
					
					m.put("statlist", statuslist);
					m.put("typelist", typelist);
				}
				
				
				commandResponse.setData(m);
				commandResponse.setRetMsg("成功查询" + list.size() + "条记录");
			}
			
			// 转换为项目任务
			else if(actionName.equals("insertTask")){	
				
				//从页面传出的几个中间变量
				String changeID = (String)map.get("changeID");
				String taskName = (String)map.get("taskName");
				String planstartdate = (String)map.get("planstartdate");
				String planenddate = (String)map.get("planenddate");
				String projectID = (String)map.get("projectID");
				String modifyPerson = (String)map.get("modifyPerson");
				String from = (String)map.get("from");
				int userid = Integer.parseInt((String) map.get("userID"));
				// The project type selects which permission code is checked below.
				String sql ="select type from pj_baseinfo where projectid=" + numericLiteral(projectID);
				int protype=dbm.executeQueryInt(sql);
				
				
				AccessChecker accessChecker = AccessChecker.getInstance();
				accessChecker.setDBM(dbm);

				ArrayList accesslist1 = new ArrayList();
				String result = "-1";

				// Type 1 checks 40201 and type 3 checks 90201, both under 80101. Type 4 checks
				// 100201 under 80105. Any other type leaves result at "-1".
				if (protype == 1) {
					
					accesslist1.add("40201");
					result = accessChecker.getAccessLevel(userid, accesslist1,
							projectID, "80101").get(
							"40201").toString();

					
				} else if (protype == 3) {
					accesslist1.add("90201");
					result = accessChecker.getAccessLevel(userid, accesslist1,
							projectID, "80101").get(
							"90201")
							.toString();
				} else if (protype == 4) {
					accesslist1.add("100201");
					result = accessChecker.getAccessLevel(userid, accesslist1,
							projectID, "80105").get(
							"100201")
							.toString();

				}
				
				// Only level "2" allows conversion. Project types with no branch above are
				// therefore always refused.
				if(!result.equals("2")){
					commandResponse.setRetMsg("该用户没有权限转换.");
					commandResponse.setFailFlag(true);
					return commandResponse;
				}
				
				// Every form value reaches the DAO as a string; the plan dates are not parsed
				// here.
				changeDAO.insertTask(dbm, projectID,
						taskName, planstartdate, planenddate,
						modifyPerson, from,changeID);
				
				commandResponse.setData(new HashMap());
			}else if(actionName.equals("getOriginalVO")){
				String projectID=(String)map.get("projectID");
				String taskid=(String)map.get("taskid");
				ArrayList byid=null;
				String id=null;
				String variType=null;
				// A task ID takes precedence. If present it is queried with "tk"; otherwise the
				// project ID is queried with "pj".
				if(taskid!=null){
					id=taskid;
					variType="tk";
				}else{
					id=projectID;
					variType="pj";
				}
				byid=changeDAO.getOriginalVO(id,variType);
				HashMap backHM = new HashMap();
				backHM.put("originalList", byid);
				commandResponse.setData(backHM);
			}else if(actionName.equals("getChangeCharac")){
				String projectID = (String) map.get("projectID");
				String sql="select projectname from pj_baseinfo where projectid="+numericLiteral(projectID);
				String projectname=dbm.executeQueryString(sql);
				
				Map userfilter = (Map)map.get("userFilter");
				HashMap HM= new HashMap();
				// Returns the characteristic template for object 0, narrowed by the request's
				// userFilter map.
				ArrayList traitlist = ObjectCharac.getObjCharac("CHANGE",0,dbm,userfilter);
				HM.put("traitList", traitlist);
				WorkFlowDAO workflowdao = new WorkFlowDAO();
				ArrayList statuslist = workflowdao.getStatuslist(dbm, "11");
				ArrayList typelist = workflowdao.getTypelist(dbm, "11");
				HM.put("statlist", statuslist);
				HM.put("typelist", typelist);				
				HM.put("projectName", projectname);	
				commandResponse.setData(HM);
		}else if(actionName.equals("searchAnalyse")){
			String budgetType = (String)map.get("budgetType");
			String projectID = (String)map.get("projectID");
			String userID = (String)map.get("userID");
			List analyselist=null;
			// budgetType and projectID go to the DAO as strings, while userID must be numeric.
			analyselist=changeDAO.getAnalyseList(budgetType,projectID,Integer.parseInt(userID));
			String changeids=changeDAO.getchangeID(projectID,Integer.parseInt(userID));
			HashMap HM= new HashMap();
			WorkFlowDAO workflowdao = new WorkFlowDAO();
			ArrayList statuslist = workflowdao.getStatuslist(dbm, "11");
	
			HM.put("statlist", statuslist);
			HM.put("fieldList", analyselist);
			HM.put("changeids", changeids);
			commandResponse.setData(HM);
		}else if(actionName.equals("getTransform")){
			//获取变更的转换信息
			String changeID = (String)map.get("changeID");
			String userID = (String)map.get("userID");
			
			ArrayList list = changeDAO.getTransformList(changeID, "2");
			HashMap HM= new HashMap();
			// Loaded with variType "0". Its project ID is used directly in the type lookup,
			// without numericLiteral.
			ChangeVO changeVO = changeDAO.getChangeVO(changeID, "0");
			String projectType=dbm.executeQueryString("select type from pj_baseinfo where projectid="+changeVO.getProjectID());
			HashMap planwork = changeDAO.getPlanworkload(changeID,"2");
			HM.put("originalList", list);
			//是否使用二开转换
			int convertflag = dbm.executeQueryInt("select convertflag from cfg_system");
		    HM.put("convertflag", String.valueOf(convertflag));
			HM.put("projectType", projectType);
			HM.put("vo", changeVO);
			HM.put("plan", planwork);
			WorkFlowDAO workflowdao = new WorkFlowDAO();
			ArrayList statuslist = workflowdao.getStatuslist(dbm, "11");
			ArrayList typelist = workflowdao.getTypelist(dbm, "11");
			
			HM.put("statlist", statuslist);
			HM.put("typelist", typelist);
			DemandAccess demandAccess=new DemandAccess();
			DemandAccessCtl dctl=new DemandAccessCtl();
			demandAccess=dctl.getChangeInfo(dbm, Integer.parseInt(userID), changeVO.getChangeID());
			HM.put("demandAccess", demandAccess);
			
			commandResponse.setData(HM);
			// The count leaves out one entry whenever the list is not empty. For example, 5
			// entries report 4, and 0 entries report 0.
			commandResponse.setRetMsg("成功查询" + (list.size()==0?0:list.size()-1) + "条记录");
		}else if(actionName.equals("delTransform")){
			ArrayList idsle = (ArrayList)map.get("ids");
			// The message uses the size of the submitted ID list.
			changeDAO.delTransform(idsle);
			commandResponse.setData(new HashMap());
			commandResponse.setRetMsg("成功删除" + idsle.size() + "条记录");
		}
		else if(actionName.equals("initDmdwp")){
			//按对象类型获取处理人员列表
			String objectid=(String)map.get("objectid");
			String objecttype=(String)map.get("objecttype");
			String classid=(String)map.get("classid");
			// Each supported object type joins its own table to workprocess to find defaultstatid,
			// then asks DemandAccessCtl for the matching dealer list. The user ID comes from the
			// request's UserInfo, not from the map.
			List dmdwpinstancelist=null;
			//获取人员列表
			if (objecttype.equals("11")){
				// objectid and classid go through numericLiteral, so each must parse as a long
				// before the query runs.
				String sql="select defaultstatid from workprocess wp,pj_change pc where pc.changeid="+numericLiteral(objectid)+
						" and wp.classid="+numericLiteral(classid)+" and pc.changereason=classid";
				int defaultstatid=dbm.executeQueryInt(sql);
				dmdwpinstancelist = DemandAccessCtl.getChangeDealerList(dbm, Integer.parseInt(ui.getUserID()), Integer.parseInt(objectid), Integer.parseInt(classid), defaultstatid);
			}else if (objecttype.equals("12")){
				String sql="select defaultstatid from workprocess wp,pj_maintain pm where pm.maintainid="+numericLiteral(objectid)+
						" and wp.classid="+numericLiteral(classid)+" and pm.maintaintype=classid";
				int defaultstatid=dbm.executeQueryInt(sql);
				dmdwpinstancelist = DemandAccessCtl.getMaintainDealerList(dbm, Integer.parseInt(ui.getUserID()), Integer.parseInt(objectid), Integer.parseInt(classid), defaultstatid);
			}else if (objecttype.equals("90")){
				String sql="select defaultstatid from workprocess wp,dmd_bug pm where pm.bugid="+numericLiteral(objectid)+
						" and wp.classid="+numericLiteral(classid)+" and pm.bugtype=classid";
				int defaultstatid=dbm.executeQueryInt(sql);
				dmdwpinstancelist = DemandAccessCtl.getBugDealerList(dbm, Integer.parseInt(ui.getUserID()), Integer.parseInt(objectid), Integer.parseInt(classid), defaultstatid);
			}else if (objecttype.equals("91")){
				String sql="select defaultstatid from workprocess wp,pj_problem pm where pm.problemid="+numericLiteral(objectid)+
						" and wp.classid="+numericLiteral(classid)+" and pm.probletype=classid";
				int defaultstatid=dbm.executeQueryInt(sql);
				dmdwpinstancelist = DemandAccessCtl.getProblemDealerList(dbm, Integer.parseInt(ui.getUserID()), Integer.parseInt(objectid), Integer.parseInt(classid), defaultstatid);
			}else {
				// Any other type is logged and answered with a failed response before any data is
				// set.
				log.error("不支持的类型,objecttype="+objecttype);
				commandResponse.setRetMsg("不支持的类型,objecttype="+objecttype);
                commandResponse.setFailFlag(true);
                return commandResponse;
			}
			HashMap m = new HashMap();
			m.put("list", dmdwpinstancelist);
			commandResponse.setData(m);
			commandResponse.setRetMsg("成功查询" + dmdwpinstancelist.size() + "条记录");
		}else if(actionName.equals("saveDmdwp")){
			String objectid=(String)map.get("objectid");
			String objecttype=(String)map.get("objecttype");
			List list = (List)map.get("list");
			List sqllist = new ArrayList();
			// The delete is the first statement of the same batch, so the inserts replace the
			// object's whole set of rows. An empty list leaves the object with no rows.
			sqllist.add("delete from dmdwp_instance where objecttype="+numericLiteral(objecttype)+" and objectid="+numericLiteral(objectid));
			for(int i=0;i<list.size();i++){
				// Each entry is a String[] read as statid, principalid and fixflag at indexes 0 to
				// 2, and each value must be numeric.
				String tmp[]=(String[])list.get(i);
				sqllist.add("insert into dmdwp_instance(objecttype,objectid,statid,principalid,fixflag) values("+numericLiteral(objecttype)+"," +
						""+numericLiteral(objectid)+","+numericLiteral(tmp[0])+","+numericLiteral(tmp[1])+","+numericLiteral(tmp[2])+")");
			}
			dbm.executeBatch(sqllist);
			commandResponse.setData(new HashMap());
			commandResponse.setRetMsg("成功更新" + list.size() + "条记录");
		}else if(actionName.equals("getChangeMenu")){
			String changeID=(String)map.get("changeID");
			String userID=(String)map.get("userID");
			String fromType=(String)map.get("fromType");
			DemandAccess demandAccess=new DemandAccess();
			DemandAccessCtl dctl=new DemandAccessCtl();
			// A fromType of "mywork", in any letter case, uses the getChangeInfo overload with the
			// extra true argument. fromType must not be null.
			if(fromType.equalsIgnoreCase("mywork")){
				demandAccess=dctl.getChangeInfo(dbm, Integer.parseInt(userID), Integer.parseInt(changeID), true);
			}else{
				demandAccess=dctl.getChangeInfo(dbm, Integer.parseInt(userID), Integer.parseInt(changeID));
			}
			HashMap m = new HashMap();
			m.put("demandAccess", demandAccess);
			commandResponse.setData(m);
			commandResponse.setRetMsg("成功查询");	
		}else if(actionName.equals("getTransforms")){
			ArrayList list = (ArrayList)map.get("list");
			ParameterManager pmMana = ParameterManager.getInstance();
	    	DictionaryPara dp = (DictionaryPara)pmMana.getPara("DictionaryPara");
	    	// The first secondClass entry names the TransformService class, which is created by
	    	// reflection through its no-argument constructor. A missing class or a wrong type
	    	// throws into the final catch.
	    	List l = dp.getValue("secondClass");
			ParaInfo info = (ParaInfo)l.get(0);
			Object obj = Class.forName(info.value).newInstance();
			TransformService transSer = (TransformService)obj;
			boolean hasChoosePage = transSer.hasChoosePage();
			// The selection is handed to the service before either branch runs.
			transSer.setSrcSelected(list);
			HashMap m = new HashMap();
			// When the service has no page of its own, each entry of the source list is filled in
			// here from its change record.
			if(!hasChoosePage){
				for(int i = 0; i < list.size(); i++) {
					TFTaskVO tfVO = (TFTaskVO)list.get(i);
					ChangeVO changeVO = changeDAO.getChangeVO(String.valueOf(tfVO.objid), "0");
					// The project code is fetched only for a non-zero project ID.
					if(changeVO.getProjectID() != 0){
						String projectCode = dbm.executeQueryString("select projectcode from pj_baseinfo where projectid=" + changeVO.getProjectID());
						tfVO.projectcode = projectCode;
					}
					tfVO.projectname = changeVO.getProjectname();
					tfVO.taskname = changeVO.getChangeName();
					tfVO.taskpath = "";
					// " 00:00:00" is appended to each plan date so that convertStringToDate
					// receives a date-time string.
					tfVO.taskstartdate = DateUtil.convertStringToDate(changeVO.getPlanstartdate() + " 00:00:00");
					tfVO.taskenddate = DateUtil.convertStringToDate(changeVO.getPlanenddate() + " 00:00:00");
					tfVO.objcode = changeVO.getChangeNumber();
					tfVO.objname = changeVO.getChangeName();
					
				}
				m.put("srclist", list);
			}else{
				//如果二次开发服务提供自己的选择对象页面，则不提供对源对象的更新操作，由该页面实现
				m.put("page", transSer.getPage());
			}
			m.put("hasChoosePage", String.valueOf(hasChoosePage));
			commandResponse.setData(m);
			commandResponse.setRetMsg("查询批量转化");	
		}
		//以下是带流程的变更请求
		else if(actionName.equals("getTsChangeVo")) {
			String changeID = (String)map.get("changeID");
			String username=(String)map.get("userName");
			String projectID = (String)map.get("projectID");				
			int userID = Integer.parseInt((String)map.get("userID"));
			// Fixed to "0", so the change is always loaded the same way, without the flow-step
			// status handling of getChangeVo.
			String variType="0";
			long id=Long.parseLong(changeID);
			String flag="1";
			
            HashMap domainHM = new HashMap();
            if(changeID.equals("0")){					
				UIDGenerator uid=new UIDGenerator();	
				id = uid.getNewID(dbm,"changeid");//获取新增编号
				flag="0";
				domainHM = changeDAO.getStatList("11",1,0);
			}

			ChangeVO changevo=changeDAO.getChangeVO(changeID,variType);
            //拿到变更编号是否可输，true为可输
            String changecodeFlag = changeDAO.changeCodeFlag(dbm);
            // Same four-digit numbering rule as getChangeVo. For example, ID 45 becomes the date
            // prefix plus "0045".
            if(flag.equals("0")&&changecodeFlag.equals("false")){
            	//系统参数变更编号不可输入，按日期和编号生成
                String changenumber = "";
                long timeflag = id;
                DateUtil du = new DateUtil();
                String time = du.getTimeNow(new Date());
                time = time.substring(0, 10);
                time = time.replaceAll("-", "");
                if (timeflag < 10) {
                    changenumber = time + "000" + timeflag;

                } else if (timeflag < 100 && timeflag >= 10) {
					changenumber = time + "00" + timeflag;
				} else if (timeflag < 1000 && timeflag >= 100) {
					changenumber = time + "0" + timeflag;
				} else {
					changenumber = time + String.valueOf(timeflag).substring(String.valueOf(timeflag).length() - 4, String.valueOf(timeflag).length());
				}
				changevo.setChangeNumber(changenumber);
			}

			if(projectID.equals("0") && changevo != null) {
				projectID = String.valueOf(changevo.getProjectID());
			}

			String projectname=dbm.executeQueryString("select projectname from pj_baseinfo where projectid="+numericLiteral(projectID));
			String projecttype=dbm.executeQueryString("select type from pj_baseinfo where projectid="+numericLiteral(projectID));
			ArrayList changefile = changeDAO.getChangefile(projectID,changeID);
			HashMap backHM = new HashMap();

			DemandAccess demandAccess=new DemandAccess();
			DemandAccessCtl dctl=new DemandAccessCtl();
			demandAccess=dctl.getChangeInfo(dbm, userID, changevo.getChangeID());
			changevo.setDemandAccess(demandAccess);
			
			backHM.put("vo", changevo);
			backHM.put("changeID", String.valueOf(id));
			
			backHM.put("projectName", projectname);
			backHM.put("projectType", projecttype);
			backHM.put("changecodeFlag",changecodeFlag);
			
			if(flag.equals("0")){
				ArrayList traitlist = ObjectCharac.getObjCharac("CHANGE",0,dbm);
				backHM.put("traitList", traitlist);
			} else {
				// In this action domainHM is filled only for new records. For an existing change
				// the "3" entry is therefore always absent, and the extra-argument variant is
				// used.
				Object editable = domainHM.get("3");
				if(editable == null || editable.equals("1")) {
					ArrayList traitlist = ObjectCharac.getObjCharac("CHANGE",Integer.parseInt(String.valueOf(id)),dbm,null,"0");
					backHM.put("traitList", traitlist);
				} else {
					ArrayList traitlist = ObjectCharac.getObjCharac("CHANGE",Integer.parseInt(String.valueOf(id)),dbm);
					backHM.put("traitList", traitlist);
				}

			} 
			backHM.put("filelist", changefile);				
			backHM.put("newadd", flag);
			
			WorkFlowDAO workflowdao = new WorkFlowDAO();
			ArrayList statuslist = workflowdao.getStatuslist(dbm, "11");
			ArrayList typelist = workflowdao.getTypelist(dbm, "11");
			backHM.put("statlist", statuslist);
			backHM.put("typelist", typelist);

            backHM.put("domainHM", domainHM);
			//是否使用二开转换
			int convertflag = dbm.executeQueryInt("select convertflag from cfg_system");
		    backHM.put("convertflag", String.valueOf(convertflag));
		    
		    //为新流程处理下一步人员用的
		    StepUserList listsu = new StepUserList();
		    VPWFExcutor callwfex = new VPWFExcutor(String.valueOf(userID), dbm);
		    AppendWorkFlowFunction appendFlow = new AppendWorkFlowFunction();
		    //获取指定的业务流程
			int flowid=Integer.parseInt((String)map.get("flowid"));
			
			
			// flowid is required. With 0 the step list stays empty; otherwise getNextSteps is
			// called for that flow and the current user.
			if(flowid!=0){
				listsu=new VPWorkFlowAct(String.valueOf(userID), dbm).getNextSteps(0, 11, 0, flowid, 1);
			}
			backHM.put("steplist", listsu);
            backHM.put("flowid", String.valueOf(flowid));
            StartFlowStepService sfs = new StartFlowStepService();
			// componentid comes from StartFlowStepService and is returned to the caller as a
			// string.
			backHM.put("componentid", String.valueOf(sfs.returnComponentid(this.dbm)));
			
			commandResponse.setData(backHM);
			commandResponse.setRetMsg("成功查询");
		}
		else if(actionName.equals("insertTsChange")){
			//新增 保存新增加的变更请求
			ChangeVO change=(ChangeVO)map.get("vo");
			String quanxian=(String)map.get("quanxian");			
			// Same flag string rule as insertChange: quan must have at least three parts, because
			// quan[2] is read below.
			String quan[] = quanxian.split("_");
			
			ArrayList fileInfoList = (ArrayList) map.get("fileInfoList");
			String fileinfoid []=(String[])map.get("fileinfoid");	
			
			//拷贝需求表
	 		AuditManager am = new AuditManager(dbm);
	 		String sql1 = "select changeid from pj_change where changeid="+change.getChangeID();
	 		int changeid1 = dbm.executeQueryInt(sql1);
	 		if(changeid1>0){	 			
	 			am.snap(1, change.getChangeID());
	 		}
			String flowid= (String)map.get("flowid");		
			String stepid[]=(String[])map.get("stepid");
			String processUserID[]=(String[])map.get("processUserID");
			String userID=(String)map.get("userID");
			String zx = (String)map.get("zx");
	 		 
			ParameterManager pm=ParameterManager.getInstance();
	 		DictionaryPara pp=(DictionaryPara)pm.getPara("DictionaryPara");
	 		String type="autocode";
	 		String canshu="新需求/变更编号是否可输";
	 		String qua="false";
	 		List ll=pp.getValue(type);	 		
	 		for(int i =0;i<ll.size();i++){
	 			ParaInfo pn=(ParaInfo)ll.get(i);
	 			if(pn.name.equals(canshu)){
	 				qua=pn.value;
	 			}
	 		}
	 	
	 		if(qua.equals("false")){
	 			change.setChangeNumber(String.valueOf(change.getChangeID()));
	 		}	
			// variType is fixed to "0" for this insert, unlike insertChange, which takes it from
			// the request.
			String variType = "0";
			
			changeDAO.insertChange(change,fileInfoList,fileinfoid,quan,variType); 
				
   			if(quan[2].equals("2")){
   				ArrayList charAC = (ArrayList) map.get("characList");  
   				ObjectCharac.addCharac("CHANGE", change.getChangeID(), charAC, this.dbm);
   			}			
			
			//拷贝完成
			am.audit(1, Long.parseLong(change.getChangeID()+""), DateUtil.convertStringToDate(change.getModifyDate()),change.getModifyPerson());

			VPWFExcutor callwfex = new VPWFExcutor(userID, dbm);
			// selNextStep runs only when zx is non-empty and not "0" and step IDs were sent. It
			// uses only the first step ID.
			if(zx != null && !zx.equals("") && !zx.equals("0") && stepid != null) {
				callwfex.selNextStep(Integer.parseInt(flowid),Integer.parseInt(stepid[0]));
				
			}
			if(stepid != null) {
				VPWorkFlowAct wfa = new VPWorkFlowAct(userID, dbm);
				ArrayList gclist = new ArrayList();
				for(int i = 0;i < stepid.length;i++){
					// Step IDs equal to 10001 get no user assignment. processUserID must have an
					// entry at every index of stepid, because the two arrays are read in step.
					if(!stepid[i].equals("10001")) {
						gclist.add(wfa.setNextStepUser(0, 11, change.getChangeID(), Integer.parseInt(flowid), Integer.parseInt(stepid[i]), Integer.parseInt(processUserID[i])));
					}
				}
				// All step-user statements run as one batch before startAction, so the assignments
				// are in place when the flow starts.
				dbm.executeBatch(gclist);
			}
			
			// Runs even when no step IDs were sent. flowid must be numeric here.
			callwfex.startAction(11, change.getChangeID(), Integer.parseInt(flowid));
			commandResponse.setRetMsg("成功保存");
		}
		else if(actionName.equals("getChangeMenu")){
			String changeID=(String)map.get("changeID");
			String userID=(String)map.get("userID");
			String fromType=(String)map.get("fromType");
			DemandAccess demandAccess=new DemandAccess();
			DemandAccessCtl dctl=new DemandAccessCtl();
			if(fromType.equalsIgnoreCase("mywork")){
				demandAccess=dctl.getChangeInfo(dbm, Integer.parseInt(userID), Integer.parseInt(changeID), true);
			}else{
				demandAccess=dctl.getChangeInfo(dbm, Integer.parseInt(userID), Integer.parseInt(changeID));
			}
			HashMap m = new HashMap();
			m.put("demandAccess", demandAccess);
			commandResponse.setData(m);
			commandResponse.setRetMsg("成功查询");	
		}
		
			}catch(Exception e){
			// Logs both the message and the toString text. The response message is getMessage,
			// which can be null for some exceptions.
			log.error("ChangeService [message]"+e.getMessage()+" [String]"+e.toString());
			commandResponse.setRetMsg(e.getMessage());
            commandResponse.setFailFlag(true);
		}
		return commandResponse;
	}

	/**
	 * Turns a request value into a SQL number literal. null becomes the keyword null; other values
	 * are trimmed and parsed as a long, so " 42 " gives "42" and "007" gives "7". Text such as
	 * "4a" throws NumberFormatException, which the service's final catch turns into a failed
	 * response.
	 */
	private static String numericLiteral(String value) {
		if (value == null) {
			return "null";
		}
		return String.valueOf(Long.parseLong(value.trim()));
	}

}
