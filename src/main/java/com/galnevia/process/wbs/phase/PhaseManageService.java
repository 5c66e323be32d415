/*
 * Serves every action of a project's high-level plan tree, whose nodes are phases, steps or
 * high-level tasks, deliverables and milestones. service reads the action name and the request
 * data map, picks the matching branch, and has PhaseManageDAO or a few helper DAOs read or write
 * through the inherited dbm connection. Most branches put their results in a HashMap, set it as
 * the response data and return at once. A refused operation sets a Chinese message and the fail
 * flag. Any exception inside the try becomes a failed response carrying the exception's message.
 * Saves, updates and deletes also queue system messages, and updates and saves refresh indicator
 * data.
 */
package com.galnevia.process.wbs.phase;

import com.galnevia.business.accessctl.AccessObjStatFlag;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.fileManage.dao.FileManageDAO;
import com.galnevia.process.system.indicator.dao.IndicatorDataDAO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.plan.dao.PhaseDAO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.wbs.phase.bean.PhaseXML;
import com.galnevia.process.wbs.phase.dao.PhaseManageDAO;
import com.galnevia.process.wbs.phase.dao.PhaseTasksDAO;
import com.galnevia.process.wbs.phase.vo.PhaseInfoFlagVO;
import com.galnevia.process.wbs.phase.vo.PhaseMilestoneVO;
import com.galnevia.process.wbs.phase.vo.PhaseRelationMapVO;
import com.galnevia.process.wbs.phase.vo.PhaseRelationVO;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.process.wbs.project.ProjectIndicator;
import com.galnevia.process.wbs.project.dao.ProjectProcessDAO;
import com.galnevia.process.wbs.project.summary.dao.ProjectSumaryDAO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemView;
import com.galnevia.workflow.util.VPObjectUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Declares no fields of its own, so the dbm handle used in every branch comes from
 * AbstractService, and every DAO is created fresh inside a call.
 */
public class PhaseManageService extends AbstractService {

	@Override
	public CommandResponse service(Command command) throws CommandException {
		// The cast runs before the try block, so a command that is not a CommandRequest throws out
		// of service instead of becoming a failed response.
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String cmdName = request.getActionName();
		String msgCode = "";
		// Branches read values from this raw map by key and call toString or cast them. A missing
		// key therefore throws NullPointerException, and a value of another type under a (String)
		// or (Integer) cast throws ClassCastException; both end in the catch at the bottom.
		HashMap requestParameter = request.getData();
		//request的数据信息

		try {
			// One DAO instance serves the whole call, and getRowTotal returns the total left by
			// the last paged query on this instance, so paged branches must read it right after
			// the matching query.
			PhaseManageDAO dao=new PhaseManageDAO() ;
			// Two results are read before any access check: the node operation type and the
			// project record. The check code depends on the project's type: type 0 uses one object
			// flag code, every other type uses a second one. A flag of zero or less refuses the
			// request with "this status may not be accessed, contact the administrator".
			if (cmdName.equals("initPhaseTree")) { //1.初始化
				long projectID = (Long.parseLong(requestParameter.get("projectID").toString()));//项目id
				ProjectVO pvo = dao.getProjectName(dbm, projectID);
				// Appending "" turns the DAO's numeric result into the string the client expects
				// under "type".
				String proType = dao.getprojectphase(dbm, projectID) + "";
				AccessObjStatFlag flag = new AccessObjStatFlag();
				if (pvo.type == 0) {
					//检查项目状态是否允许访问
					if (AccessObjStatFlag.getObjFlag(dbm,
							String.valueOf(projectID), 31402) <= 0) {
						msgCode = "该状态不允许访问，请联系系统管理员.";
						response.setRetMsg(msgCode);
						response.setFailFlag(true);
						return response;
					}
				} else {
					if (AccessObjStatFlag.getObjFlag(dbm,
							String.valueOf(projectID), 40202) <= 0) {
						msgCode = "该状态不允许访问，请联系系统管理员.";
						response.setRetMsg(msgCode);
						response.setFailFlag(true);
						return response;
					}
				}
				HashMap retMap = new HashMap();
				retMap.put("type", proType);
				retMap.put("flag", dao.getPhaseFlag(dbm,
						projectID));
				// Lists the distinct milestone ids linked from live rows of fin_cbs_track (delflag
				// 0, relmilestone above 0). The lower-case query variant keys each row as
				// "phaseid".
				retMap.put("pe", dbm.executeQueryVector3LowerCase("select distinct(fct.relmilestone) phaseid from fin_cbs_track fct where fct.delflag=0 and fct.relmilestone>0"));//管理中是否关联了里程碑
				response.setData(retMap);
				return response;
				
			} else if (cmdName.equals("getPhaseTreeData")) {
				long projectID = (Long.parseLong(requestParameter.get("projectID").toString()));//项目id
				ProjectVO pbi = dao.getProjectName(dbm, projectID);
				String projectName=pbi.projectname; 
				ArrayList phaseList = null;
		
					// The same -1 argument is used in getDeliverablesTree and getGunTerXML, so the
					// tree, the deliverables view and the chart are built from the same list.
					phaseList = dao.getPhaseListCat(dbm, projectID, -1);
			

				// Project-level phase information goes back next to the list under "phaseVO", so
				// the client gets the tree and its root data in one reply.
				PhaseVO pvo = dao.getProPhaseinfo(dbm, projectID);
				HashMap retMap = new HashMap();
				retMap.put("projectName", projectName);
				retMap.put("phaseList", phaseList);
				retMap.put("phaseVO", pvo);
				response.setData(retMap);
				return response;
				
			} else if (cmdName.equals("changeCurrentphase")) {//改变当前节点
				String phaseid = requestParameter.get("phaseid").toString();
				String projectID = requestParameter.get("projectID").toString();
				String flag = requestParameter.get("flag").toString();
				// The phase id and flag are echoed back with the DAO's result map under "hmm", so
				// the client can match the reply to the node it changed.
				HashMap hmm = dao.changeCurrentphase(dbm, projectID, phaseid,
						flag);
				HashMap retMap = new HashMap();
				retMap.put("phaseid", phaseid);
				retMap.put("flag", flag);
				retMap.put("hmm", hmm);
				response.setData(retMap);
				
				return response;
			} else if (cmdName.equals("getCompareList")) {
				String projectID = requestParameter.get("projectID").toString();
				ArrayList itemList = dao
						.getCompateItemList(dbm, projectID);
				HashMap retMap = new HashMap();
				retMap.put("itemList", itemList);
				response.setData(retMap);
				
				return response;
			} else if (cmdName.equals("getCompareTree")) {
				String projectID = requestParameter.get("projectID").toString();
				String fromType = requestParameter.get("fromType").toString();
				String fromVer = requestParameter.get("fromVer").toString();
				String toType = requestParameter.get("toType").toString();
				String toVer = requestParameter.get("toVer").toString();
				// Four baselines are loaded: the full lists and the "top" lists for both the from
				// and the to version. Each pair is then compared separately.
				ArrayList fromVerList = dao.getPhaseBaseLine(dbm, projectID,
						fromType, fromVer, "");
				ArrayList toVerList = dao.getPhaseBaseLine(dbm, projectID,
						toType, toVer, "");
				ArrayList fromVerTop = dao.getPhaseBaseLine(dbm, projectID,
						fromType, fromVer, "top");
				ArrayList toVerTop = dao.getPhaseBaseLine(dbm, projectID,
						toType, toVer, "top");
				ArrayList resultList = dao.phaseCompare(fromVerList,
						toVerList);
				ArrayList resultListTop = dao.phaseCompare(fromVerTop,
						toVerTop);
				// The first three entries of the top-level comparison go to the front of the full
				// result, in their own order. If resultList is [a,b] and resultListTop is [x,y,z],
				// adding z, then y, then x at index 0 gives [x,y,z,a,b]. Fewer than three top
				// entries throw IndexOutOfBoundsException and the request fails.
				resultList.add(0, resultListTop.get(2));
				resultList.add(0, resultListTop.get(1));
				resultList.add(0, resultListTop.get(0));
				HashMap retMap = new HashMap();
				retMap.put("resultList", resultList);
				response.setData(retMap);
				
				return response;
			} else if (cmdName.equals("getDeliverablesTree")) {
				String projectID = requestParameter.get("projectID").toString();
				ArrayList phaseList = dao.getPhaseListCat(dbm, Long
						.parseLong(projectID), -1);
				PhaseVO pvo = dao.getProPhaseinfo(dbm, Long
						.parseLong(projectID));
				// The current user's id is a string in the session and is parsed to int here, so
				// the deliverables tree can depend on who asks.
				ArrayList delList = dao.getDeliverablesTree(dbm,
						phaseList, pvo, projectID, Integer
								.parseInt(request.getUserInfo().getUserID()));
				HashMap retMap = new HashMap();
				retMap.put("deliverablesList", delList);
				response.setData(retMap);
				
				return response;
			} else if (cmdName.equals("getPhaseOperateType")) {
				//返回节点操作类型
				long projectId = Long.parseLong(requestParameter.get("projectID")
						.toString());
				String proType = dao.getprojectphase(dbm, projectId) + "";
				HashMap retMap = new HashMap();
				retMap.put("type", proType);
				response.setData(retMap);
				
				return response;
			} else if (cmdName.equals("initPhaseInfoPre")) {
				//节点编辑保存时预先取得项目id
				long phaseId = Long.parseLong((String) requestParameter
						.get("phaseID"));
				long projectId = Long.parseLong((String) requestParameter
						.get("projectID"));
				// A project id of 0 together with a positive phase id means the caller only knows
				// the node, so the project is read from pj_phase. A phase id of 0 keeps a project
				// id of 0.
				if (projectId == 0 && phaseId > 0) {
					projectId = dbm
							.executeQueryLong("select projectid from pj_phase where phaseid="
									+ phaseId);
				}
				HashMap retMap = new HashMap();
				retMap.put("projectID", String.valueOf(projectId));
				response.setData(retMap);
				return response;
			} else if (cmdName.equals("initPhaseInfo")) {
				//初始化节点信息
				long phaseID = Long.parseLong((String) requestParameter
						.get("phaseID"));
				long projectID = Long.parseLong((String) requestParameter
						.get("projectID"));
				// Same fallback as initPhaseInfoPre: the project comes from pj_phase only when it
				// is given as 0 and the phase id is positive.
				if (projectID == 0 && phaseID > 0) {
					projectID = dbm
							.executeQueryLong("select projectid from pj_phase where phaseid="
									+ phaseID);
				}
				// phaseOrStep and objecttype come from the client and select the flag and the
				// current-status value. Neither is read from the stored row.
				long phaseOrStep = Long.parseLong((String) requestParameter
						.get("phaseOrStep"));
				String objectType = (String) requestParameter.get("objecttype");
				String flag = dao.getFlag(dbm,
						String.valueOf(phaseOrStep));
				String isNowStat = dao.getIsNowStat(dbm,
						objectType, String.valueOf(phaseID));
				PhaseVO phaseinfo = new PhaseVO();
				ArrayList phaseList = dao.getPhaseList(dbm, projectID,
						phaseID);
				if (phaseID != 0) {
					if (phaseList.size() == 0) {
						msgCode = "该记录已经被删除.";
						response.setRetMsg(msgCode);
						response.setFailFlag(true);
						return response;
					} else {
						phaseinfo = (PhaseVO) phaseList.get(0);
					}
				}
				HashMap retMap = new HashMap();
				retMap.put("phaseInfo", phaseinfo);
				retMap.put("flag", flag);
				retMap.put("isNowStat", isNowStat);
				response.setData(retMap);
				
				return response;
			} else if (cmdName.equals("getPhaseInfo")) {//编辑
				long phaseID = Long.parseLong((String) requestParameter
						.get("phaseID"));
				long projectID = Long.parseLong((String) requestParameter
						.get("projectID"));
				// Unlike the two branches above, any project id of zero or less triggers the
				// lookup from pj_phase, whatever the phase id is.
				if (projectID <= 0) {
					projectID = dbm
							.executeQueryLong("select projectid from pj_phase where phaseID="
									+ phaseID);
				}
				int templateID = Integer.parseInt(requestParameter.get("templateID")
						.toString());
				long parentPhaseID = 0;
				// A missing parentPhaseID counts as 0, meaning no parent is loaded. A negative
				// value means the caller does not know the parent, so it is read from the node's
				// stored row.
				if (requestParameter.get("parentPhaseID") != null)
					parentPhaseID = Long.parseLong((String) requestParameter
							.get("parentPhaseID"));
				if (parentPhaseID < 0) {
					parentPhaseID = dbm
							.executeQueryLong("select parentphaseid from pj_phase where phaseID="
									+ phaseID);
				}
				PhaseVO phaseinfo = new PhaseVO(), parentPhaseinfo = new PhaseVO();
				int phaseOrStep = Integer.parseInt(requestParameter.get("phaseOrStep")
						.toString());
				// updatePhasePlan runs before the node is read, so the returned phaseInfo shows
				// the values as they stand after that call.
				if (phaseID != 0) {
					dao.updatePhasePlan(dbm, String.valueOf(projectID),
							phaseID);
					ArrayList phaseList = dao.getPhaseList(dbm, projectID,
							phaseID);
					// A nonzero id with no row is reported as "this phase has already been
					// deleted". The code stops before loading the parent or the form.
					if (phaseList.size() == 0) {
						msgCode = "该阶段已经被删除.";
						response.setRetMsg(msgCode);
						response.setFailFlag(true);
						return response;
					} else
						phaseinfo = (PhaseVO) phaseList.get(0);
				}
				//取得父阶段信息
				if (parentPhaseID != 0) {
					ArrayList phaseList = dao.getPhaseList(dbm, projectID,
							parentPhaseID);
					// A parent that cannot be found leaves parentPhaseinfo as an empty PhaseVO
					// instead of failing the request.
					if (phaseList != null && phaseList.size() != 0)
						parentPhaseinfo = (PhaseVO) phaseList.get(0);
				}
				// Both totals stay "0" for new nodes and for nodes whose stored type is not 0. For
				// a type 0 node, the planned total is read per project and the actual total per
				// phase.
				String allplanworkload = 0 + "", allactualworkload = 0 + "";
				if (phaseID != 0 && phaseinfo.phaseorstep == 0) {
					allplanworkload = dao.getPhaseplanworkload(dbm,
							projectID);
					allactualworkload = dao.getPhaseActualWorkload(dbm,
							(int) phaseID)
							+ "";
				}
				//增加节点附加字段信息
				PhaseInfoFlagVO flagVO = dao.getPhaseInfoFlag(dbm,
						(int) projectID, (int) phaseID, templateID);
				
				WorkFlowDAO workFlowIO = new WorkFlowDAO();
				HashMap retMap = new HashMap();
				retMap.put("phaseInfo", phaseinfo);
				retMap.put("parentPhaseVO", parentPhaseinfo);
				retMap.put("allplanworkload", allplanworkload);
				retMap.put("allactualworkload", allactualworkload);
				retMap.put("flagVO", flagVO);
				// The flag is read again from the requested phaseOrStep in the same way as in
				// initPhaseInfo.
				retMap.put("flag", dao.getFlag(dbm,
						String.valueOf(phaseOrStep)));
				// The object type list is chosen from the node type: 0 maps to 21, 2 to 22, 3 to
				// 23, and anything else, such as 1, keeps 24. For a new node the type is first
				// taken from the request, so a new node with phaseOrStep 2 gets 22.
				int objectType = 24;
				if (phaseID == 0) {
					phaseinfo.phaseorstep = phaseOrStep;
				}
				if (phaseinfo.phaseorstep == 0) {
					objectType = 21;
				} else if (phaseinfo.phaseorstep == 3) {
					objectType = 23;
				} else if (phaseinfo.phaseorstep == 2) {
					objectType = 22;
				}
				
				retMap.put("typelist", new VPObjectUtil()
						.getObjectTypeList(dbm, objectType));
				
//为了实体新特性
				int objectID = EntityUtils.getPhaseObjectID(phaseOrStep);
				
				// The entity object id comes from the requested phaseOrStep, not the stored type.
				// Its configured work item supplies both the field table and the forms used below.
				WorkitemConfiguration artiConf= new WorkitemConfiguration();
				WorkItem artiItem = artiConf.getWorkitem(objectID);
				
				// The field configuration table is passed to getPhaseData and also returned as
				// "fieldConfig", so the client renders the data with the same definitions.
				Hashtable hold = artiItem.getField();
				WorkitemForm hphase = null;
				WorkitemForm form= null;
				String stat = null;
				// A new node uses "newform". An existing node uses the form tied to its current
				// status when the work item defines one, and "editform" otherwise.
				if (phaseID == 0) {
					form = artiItem.getForm("newform");
				}else {
					stat = dao.getPhaseStat(Integer.parseInt(phaseID +""), dbm);
						if(artiItem.getStatForm(stat)==null){
						    form = artiItem.getForm("editform");
						}else{
						 
						    form = artiItem.getForm(artiItem.getStatForm(stat).getName());
						}
				}
				
				WorkitemForm formTable = new WorkitemForm(); 
				// The phase id passes through a string to Integer.parseInt, so an id beyond the
				// int range throws NumberFormatException and the request fails.
				hphase = dao.getPhaseData(objectID, Integer.parseInt(phaseID+"") , form, hold, dbm);

				retMap.put("phaseData", hphase);
				retMap.put("fieldConfig", hold);
				retMap.put("phaseObjectID", objectID);

				response.setData(retMap);
				
				return response;

			} else if (cmdName.equals("updatePhaseInfo")) {
				long projectID = Long.parseLong((String) requestParameter
						.get("projectID"));//项目id
				long phaseID = Long.parseLong((String) requestParameter
						.get("phaseID"));//阶段id
				// phaseInfo is a PhaseVO object carried in the request map, not parsed text. The
				// duplicate-name check below takes the parent id from the stored row, not from
				// this object.
				PhaseVO phaseInfo = (PhaseVO) requestParameter.get("phaseInfo");//阶段信息vo
				//判断在同一阶段中是否有相同名称阶段
				dao.checkPhaseName(dbm, String
						.valueOf(phaseID), phaseInfo.phasename, String
						.valueOf(projectID),
						dbm.executeQueryString("select parentphaseid from pj_phase where phaseid=?", phaseID));
				// Counts rows that still hold the incoming plan start, plan end and planned
				// workload for this node. It runs before the update, so a count of 0 means at
				// least one of those values changes. For example, a stored workload of 10 sent as
				// 12 gives 0, and the change message below is queued.
				StringBuffer sb = new StringBuffer();
				sb.append("select count(*) cnt from pj_phase where ");
				// An empty or null date is matched with "is null", so clearing a date that was
				// already empty still counts as unchanged.
				if (phaseInfo.planstartdate != null
						&& !phaseInfo.planstartdate.equals(""))
					sb.append(" planstartdate="
							+ DateUtil.convertDate(phaseInfo.planstartdate));
				else
					sb.append(" planstartdate is null ");
				if (phaseInfo.planenddate != null
						&& !phaseInfo.planenddate.equals(""))
					sb.append(" and planenddate="
							+ DateUtil.convertDate(phaseInfo.planenddate)
							+ "");
				else
					sb.append(" and planenddate is null ");
				sb.append(" and planworkload='" + phaseInfo.planworkload + "'");
				sb.append(" and projectID='" + projectID + "'");
				sb.append(" and phaseid = '" + phaseID + "'");
				
				int count = dbm.executeQueryInt(sb.toString());
				String actualstartdate =null,planstartdate=null;
				// The node type always comes from the stored row, overriding whatever the client
				// sent. It drives the milestone handling and the type label in the messages.
				phaseInfo.phaseorstep = dbm
						.executeQueryInt("select phaseorstep from pj_phase where phaseid='"
								+ phaseID + "'");
				// For milestones the stored actual and planned start dates are read before the
				// update, so the checks below compare the new values with the old ones.
				if(phaseInfo.phaseorstep==3){
					actualstartdate = dbm.executeQueryString("select pp.actualstartdate from pj_phase pp where " +
							"pp.delflag=0 and pp.phaseorstep=3 and phaseid='"+phaseID+"'");
					planstartdate = dbm.executeQueryString("select pp.planstartdate from pj_phase pp where " +
					"pp.delflag=0 and pp.phaseorstep=3 and phaseid='"+phaseID+"'");
				}
				// A deliverable or milestone with a non-null actual start date is saved as fully
				// complete (1.00). An empty string counts as set here, unlike in the checks
				// further down.
				if((phaseInfo.phaseorstep==2||phaseInfo.phaseorstep==3)&&phaseInfo.actualstartdate!=null){
										
				phaseInfo.completepercent = 1.00;

				}
				WorkItemFormVO phaseForm = (WorkItemFormVO) requestParameter.get("phaseForm");
				// The update runs before any message is sent or any linked record is changed, so
				// those steps all see the new values.
				dao.updatePhaseInfo(dbm, phaseID, phaseInfo, projectID, phaseForm);//阶段信息更新
				//发送系统消息
				String info = dbm.executeQueryString("select projectname from pj_baseinfo where projectid='"
						+ projectID + "'");
				// Queues the type-61 change message only when the snapshot query found no match.
				// The type label maps 0 to phase, 1 to step, 2 to deliverable and 3 to milestone.
				// A date is included only when it is not null.
				if (count == 0) {
					Hashtable m = new Hashtable();
					m.put("归属业务对象", info);
					m.put("高层计划元素", phaseInfo.phasename);
					if (phaseInfo.phaseorstep == 0)
						m.put("高层计划元素类型", "阶段");
					else if (phaseInfo.phaseorstep == 1)
						m.put("高层计划元素类型", "步骤");
					else if (phaseInfo.phaseorstep == 2)
						m.put("高层计划元素类型", "交付物");
					else if (phaseInfo.phaseorstep == 3)
						m.put("高层计划元素类型", "里程碑");
					if (phaseInfo.planstartdate != null)
						m.put("高层计划元素开始日期", phaseInfo.planstartdate);
					if (phaseInfo.planenddate != null)
						m.put("高层计划元素结束日期", phaseInfo.planenddate);
					SystemMsgManager smm = new SystemMsgManager();
					List list = smm.addSystemMsg(dbm,
							phaseInfo.modifyperson, "阶段", 61, phaseID,
							projectID, 0, 0, "0", m);
					dbm.executeBatch(list);
				}
				
				// Everything in this block applies only to milestones, whose date lives in the
				// plan and actual start date fields.
				if(phaseInfo.phaseorstep==3){
					//发送里程碑实际日期通知消息
					if(actualstartdate==null||actualstartdate.equals("")||(!actualstartdate.equals(phaseInfo.actualstartdate))){
						if(phaseInfo.actualstartdate!=null &&!phaseInfo.actualstartdate.equals("")){
							Hashtable m= new Hashtable();
							m.put("归属业务对象",info);
							m.put("里程碑", phaseInfo.phasename);
							m.put("里程碑实际日期",phaseInfo.actualstartdate);
							SystemMsgManager smm = new SystemMsgManager();
							List list1=smm
							.addSystemMsg(dbm, phaseInfo.modifyperson, "阶段", 136,
									phaseID, projectID, 0, 0, "0", m);
							dbm.executeBatch(list1);
						}
					}
					
					//判断当前里程碑是否逾期，如果此里程碑没有上报实际日期
					if(phaseInfo.planstartdate!=null&&actualstartdate==null){
						// Runs only when no actual date was stored before this update (null, not
						// empty). A plan date strictly before today, compared at day precision,
						// queues the overdue message. This can happen even when the same update
						// enters an actual date, because the stored value is the one checked.
						String planDate = phaseInfo.planstartdate;
						Date planEndDate = DateUtil2.parseDateDayFormat(planDate);
						Date currentDate = DateUtil2.parseDateDayFormat(DateUtil2.getDateDayFormat());
						if(planEndDate.compareTo(currentDate)< 0){
							 Hashtable m= new Hashtable();
							 m.put("归属业务对象",info);
							 m.put("里程碑",phaseInfo.phasename);
							 m.put("里程碑计划日期",phaseInfo.planstartdate);
							 SystemMsgManager smm = new SystemMsgManager();
							 List overdueList=smm
							 .addSystemMsg(dbm, phaseInfo.modifyperson, "阶段", 101,
									 phaseID, projectID, 0, 0, "0", m);
							 dbm.executeBatch(overdueList);
						}
					}
					if(phaseInfo.planstartdate!=null&&planstartdate!=null
							&&!(phaseInfo.planstartdate.equals(""))&&!(planstartdate.equals(""))){
						// The stored plan date is cut to yyyy-MM-dd, and both dates are set to
						// midnight, so only calendar days are compared.
						String oldDate = DateUtil.getDateTime("yyyy-MM-dd",DateUtil.convertStringToDate(planstartdate));
						String newDate = phaseInfo.planstartdate;
						Date changeDate=DateUtil.convertStringToDate(oldDate+" 00:00:00");
						Date nowDate=DateUtil.convertStringToDate(newDate+" 00:00:00");
						// Sends the date-change messages only when the old plan date lies strictly
						// before the new one, that is, when the milestone moves later. Moving it
						// earlier, or keeping it, sends nothing.
						if(changeDate.before(nowDate)){     
							dao.sendMessageMap(dbm, oldDate, newDate, projectID, phaseID, phaseInfo.modifyperson);
						}
					}

					//更新与里程碑连接的交易日期
					if(phaseInfo.planstartdate!=null&&!phaseInfo.planstartdate.equals("")){
						// Loads every fin_cbs_track row linked to this milestone. This query
						// variant returns upper-case keys, which is why the code reads CONTRACTID,
						// EVENTID and RELDELAY.
						Vector v = dbm.executeQueryVector3("select contractid, eventid, reldelay from fin_cbs_track where relmilestone="+phaseID);
						Hashtable h = null;
						List sqlList = new ArrayList();
						for(int i=0;i<v.size();i++){
							h=(Hashtable)v.get(i);
							String contractid=h.get("CONTRACTID").toString();
							String eventid=h.get("EVENTID").toString();
							String reldelay=h.get("RELDELAY").toString();
						
						// An empty delay counts as 0 days.
						int reldelayn =0;
						if(reldelay!=null&&!reldelay.equals("")){
							reldelayn = Integer.parseInt(reldelay);
						}
						// Each linked plan date becomes the milestone's new plan date plus that
						// row's delay. A plan date D with delay 5 gives D + 5 days, and a delay of
						// 0 copies D.
						String newdate = DateUtil.convertDateShort(DateUtil.addDays(DateUtil.
								convertStringToDate("yyyy-MM-dd",phaseInfo.planstartdate), reldelayn));
						sqlList.add("update fin_cbs_track set plandate="+newdate+" where contractid='"+contractid+"' and eventid='"+eventid+"'");
						}
						// All linked rows are updated in one batch, after the loop has built every
						// statement.
						dbm.executeBatch(sqlList);
						}
				}

				IndicatorDataDAO idao1 = new IndicatorDataDAO(dbm);
				// Indicator data is recalculated for this node, and the project indicator is
				// published with code 10. The project id goes through a string to int, so an id
				// beyond the int range fails here.
				idao1.updateIndicatorByPhaseid(phaseInfo);
				ProjectIndicator pi = new ProjectIndicator(dbm);
				pi.publish(Integer.parseInt(String.valueOf(projectID)),
						10);
				HashMap retMap = new HashMap();
				// Builds an id of the project's phaseid column, the node id and the stored node
				// type, joined by underscores. A project value 7, node 1234 and a milestone give
				// "7_1234_3".
				String phaseUID = dbm
						.executeQueryString("select phaseid from pj_baseinfo where projectid='"
								+ projectID + "'")
						+ "_" + String.valueOf(phaseID) + "_"
						+ String.valueOf(phaseInfo.phaseorstep);
				retMap.put("phaseUID", phaseUID);
				response.setData(retMap);
				msgCode = "阶段信息更新成功";
				response.setRetMsg(msgCode);
				
				return response;

			} else if (cmdName.equals("savePhaseInfo")) {//保存
				long projectID = Long.parseLong((String) requestParameter
						.get("projectID"));
				PhaseVO phaseInfo = (PhaseVO) requestParameter.get("phaseInfo");
				//判断在同一阶段中是否有相同名称阶段
				dao.checkPhaseName(dbm, String
						.valueOf(phaseInfo.phaseid), phaseInfo.phasename, String
						.valueOf(projectID),
						String.valueOf(phaseInfo.parentphaseid));
				// A new node gets its id from UIDGenerator before the insert, so the insert, the
				// system message and the response all use the same id. The name check just above
				// runs while the id is still 0 and takes the parent from the VO.
				if (phaseInfo.phaseid == 0) {
					phaseInfo.phaseid = (new UIDGenerator()).getNewID(dbm,
							"phaseid");
				}
				// Same rule as in updatePhaseInfo: a deliverable or milestone with a non-null
				// actual start date is saved as fully complete.
				if((phaseInfo.phaseorstep==2||phaseInfo.phaseorstep==3)&&phaseInfo.actualstartdate!=null){
					phaseInfo.completepercent = 1.00;
				}
				WorkItemFormVO phaseForm = (WorkItemFormVO) requestParameter.get("phaseForm");
				int ret = dao.insertPjPhaseInfo(dbm, phaseInfo.phaseid,
						phaseInfo, phaseForm);
				// -100 from the insert is reported as "the selected node has been deleted, refresh
				// and pick a node again". The code returns before any message is queued or any
				// indicator is updated.
				if (ret == -100) {
					msgCode = "所选节点已经删除,请刷新后重新选择节点新增。";
					response.setRetMsg(msgCode);
					response.setFailFlag(true);
					return response;
				}
				//发送系统消息
				Hashtable m = new Hashtable();
				m.put(
						"归属业务对象",
						dbm
								.executeQueryString("select projectname from pj_baseinfo where projectid='"
										+ phaseInfo.projectid + "'"));
				m.put("高层计划元素", phaseInfo.phasename);
				// Here type 1 is labelled "high-level task", and the project name comes from the
				// VO's project id, not from the request's projectID.
				if (phaseInfo.phaseorstep == 0)
					m.put("高层计划元素类型", "阶段");
				else if (phaseInfo.phaseorstep == 1)
					m.put("高层计划元素类型", "高层任务");
				else if (phaseInfo.phaseorstep == 2)
					m.put("高层计划元素类型", "交付物");
				else if (phaseInfo.phaseorstep == 3)
					m.put("高层计划元素类型", "里程碑");
				if (phaseInfo.planstartdate != null)
					m.put("高层计划元素开始日期", phaseInfo.planstartdate);
				if (phaseInfo.planenddate != null)
					m.put("高层计划元素结束日期", phaseInfo.planenddate);
				SystemMsgManager smm = new SystemMsgManager();
				List list = smm.addSystemMsg(dbm,
						phaseInfo.modifyperson, "阶段", 61, phaseInfo.phaseid,
						phaseInfo.projectid, 0, 0, "0", m);
				// The change message batch runs only after a successful insert. Indicator data for
				// the new node is refreshed next.
				dbm.executeBatch(list);
				IndicatorDataDAO idao1 = new IndicatorDataDAO(dbm);
				idao1.updateIndicatorByPhaseid(phaseInfo);
				HashMap retMap = new HashMap();
				retMap.put("phaseID", phaseInfo.phaseid);
				response.setData(retMap);
				msgCode = "插入信息更新成功";
				response.setRetMsg(msgCode);
				
				return response;
			} else if (cmdName.equals("getGunTerXML")) {//取得甘特图数据
				long projectID = Long.parseLong(requestParameter.get("projectID")
						.toString());
				
				ArrayList phaseList = dao
						.getPhaseListCat(dbm, projectID, -1);
				
				PhaseXML xml = new PhaseXML();
				String sql = "";
				// When "base" is present, "plan" must be present too, since both are parsed as
				// ints. Without "base", the chart data is built from the list alone. The result is
				// a string, returned under "xmlStr".
				if (requestParameter.get("base") != null) {
					sql = xml.getGunTerXMLData(phaseList, Integer
							.parseInt(requestParameter
									.get("base").toString()), Integer
							.parseInt(requestParameter
									.get("plan").toString()));
				} else {
					sql = xml.getGunTerXMLData(phaseList);
				}
				HashMap retMap = new HashMap();
				retMap.put("xmlStr", sql);
				response.setData(retMap);
				
				return response;
			} else if (cmdName.equals("pjStageDown")) {//下移
				PhaseVO vo = (PhaseVO) requestParameter.get("vo");
				// Moving a node down and moving it up (pjStageUp below) are both left to the DAO.
				// The reply carries an empty map and a success message.
				dao.pjStageDown(dbm, vo);
				response.setData(new HashMap());
				msgCode = "节点下移更新成功";
				response.setRetMsg(msgCode);
				
				return response;
			} else if (cmdName.equals("deletePhaseInfo")) {//删除
				// Project name, node name and node type are read from the database before the
				// delete, while the row still exists. The message list is built now but executed
				// only after a delete the DAO accepts.
				PhaseVO vo = (PhaseVO) requestParameter.get("vo");
				Hashtable m = new Hashtable();
				//取得项目，阶段信息
				String pname = dbm
						.executeQueryString("select projectname from pj_baseinfo where projectid='"
								+ vo.projectid + "'");
				String phname = dbm
						.executeQueryString("select phasename from pj_phase where phaseid='"
								+ vo.phaseid + "'");
				m.put("归属业务对象", pname);
				m.put("高层计划元素", phname);
				vo.phaseorstep = dbm
						.executeQueryInt("select phaseorstep from pj_phase where phaseid='"
								+ vo.phaseid + "'");
				if (vo.phaseorstep == 0)
					m.put("高层计划元素类型", "阶段");
				else if (vo.phaseorstep == 1)
					m.put("高层计划元素类型", "步骤");
				else if (vo.phaseorstep == 2)
					m.put("高层计划元素类型", "交付物");
				else if (vo.phaseorstep == 3)
					m.put("高层计划元素类型", "里程碑");
				// The delete message carries empty start and end dates instead of the node's
				// dates.
				m.put("高层计划元素开始日期", "");
				m.put("高层计划元素结束日期", "");
				//发送系统消息
				SystemMsgManager smm = new SystemMsgManager();
				List list = smm.addSystemMsg(dbm,
						vo.modifyperson, "阶段", 61, vo.phaseid, vo.projectid, 0,
						0, "0", m);
				// The DAO refuses with four codes: -100 means the node may not be trimmed, -50
				// means it still has child nodes, -200 means personal work reports exist for it,
				// and -250 means it has actual data. Each returns before the queued message is
				// executed, so a refused delete sends no message.
				int ret = dao.delPjPhase(dbm, vo);
				if (ret == -100) {
					msgCode = "该节点不可裁减!";
					response.setRetMsg(msgCode);
					response.setFailFlag(true);
					return response;
				}
				if (ret == -50) {
					msgCode = "该节点为其他节点的父节点，请先删除子节点，再删除父节点!";
					response.setRetMsg(msgCode);
					response.setFailFlag(true);
					return response;
				}
				if (ret == -200) {
					msgCode = "个人报工的阶段数据已存在，不能删除此阶段!";
					response.setRetMsg(msgCode);
					response.setFailFlag(true);
					return response;
				}
				if(ret == -250){
					 msgCode = "当前节点具有实际数据，不能删除此节点!";
					 response.setRetMsg(msgCode);
					 response.setFailFlag(true);
					 return response;
				}
				dbm.executeBatch(list);

			
				response.setData(new HashMap());
				msgCode = "删除节点成功";
				response.setRetMsg(msgCode);
				
				return response;
			} else if (cmdName.equals("pjStageUp")) {//上移
				PhaseVO vo = (PhaseVO) requestParameter.get("vo");
				dao.pjStageUp(dbm, vo);
				response.setData(new HashMap());
				msgCode = "节点上移成功";
				response.setRetMsg(msgCode);
				
				return response;
			} else if (cmdName.equals("getDownList")) {//获得下拉项，启始日期，结束日期
				long projectID = Long.parseLong(requestParameter.get("projectID")
						.toString());
				String phaseID = (String) requestParameter.get("phaseID");
				String phaseOrStep = (String) requestParameter
						.get("phaseOrStep");
				ArrayList downList = null;
				List dateList = null;
				// phaseOrStep "0" fills only downList, and any other value fills only dateList.
				// The other entry goes back as null. A missing phaseOrStep throws and fails the
				// request.
				if (phaseOrStep.equals("0"))
					downList = dao.getPhaseDownList(dbm, projectID);
				else
					dateList = dao.getPlanDate(dbm, phaseID);
				String allplanworkload = dao.getPhaseplanworkload(dbm,
						projectID);
				// getPhaseactualworkload takes the project id, while getPhaseActualWorkload used
				// in getPhaseInfo takes a phase id. They are separate DAO methods.
				String allactualworkload = dao.getPhaseactualworkload(dbm,
						projectID);
				HashMap retMap = new HashMap();
				retMap.put("downList", downList);
				retMap.put("dateList", dateList);
				retMap.put("allplanworkload", allplanworkload);
				retMap.put("allactualworkload", allactualworkload);
				response.setData(retMap);
				msgCode = "获得下拉选项成功";
				response.setRetMsg(msgCode);
				
				return response;
			} else if (cmdName.equals("getIsFixwork")) {//获得是否关联工作流
				long phaseid = Long.parseLong(requestParameter.get("phaseid")
						.toString());
				// The linked-workflow result is an int and is sent back as its string form under
				// "fix".
				int fix = dao.getFixWorkFlow(dbm, phaseid);

				HashMap retMap = new HashMap();
				retMap.put("fix", fix + "");
				response.setData(retMap);
				msgCode = "获得是否关联工作流成功";
				response.setRetMsg(msgCode);
				
				return response;
			} else if (cmdName.equals("initPhaseMilestone")) {//初始化里程碑
				long phaseID = Long.parseLong((String) requestParameter
						.get("phaseID"));
				// Lists the milestone entries of one phase under "phaseMilestone".
				ArrayList coldef = dao.getPhaseMilestoneList(dbm,
						phaseID);
				HashMap retMap = new HashMap();
				retMap.put("phaseMilestone", coldef);
				response.setData(retMap);
				
				return response;
			} else if (cmdName.equals("addPhaseMilestone")) {//添加里程碑
				
				PhaseMilestoneVO phaseMilestone = (PhaseMilestoneVO) requestParameter
						.get("phaseMilestone");
				// The DAO's int result for adding and for deleting a milestone goes back as a
				// string under "return".
				int number = dao.addPhaseMilestone(dbm,
						phaseMilestone);
				HashMap retMap = new HashMap();
				retMap.put("return", String.valueOf(number));
				response.setData(retMap);
				
				return response;

			} else if (cmdName.equals("delPhaseMilestone")) {//删除里程碑
				long projectID = Long.parseLong(requestParameter.get("projectID")
						.toString());
				long phasemilestoneid = Long.parseLong(requestParameter
						.get("phasemilestoneid").toString());
				int number = dao.delPhaseMilestone(dbm,
						phasemilestoneid);
				HashMap retMap = new HashMap();
				retMap.put("return", String.valueOf(number));
				response.setData(retMap);
				
				return response;
			} else if (cmdName.equals("chgMilestoneSequence")) {//更改顺序
				long id1 = Long.parseLong(requestParameter.get("id1").toString());
				String key1 = requestParameter.get("key1").toString();
				long id2 = Long.parseLong(requestParameter.get("id2").toString());
				String key2 = requestParameter.get("key2").toString();
				// Both id/key pairs are passed to the DAO together, and the reply carries no data.
				dao.chgMilestoneSequence(dbm, id1, key1, id2, key2);
				
				response.setData(new HashMap());
				
				return response;
			} else if (cmdName.equals("updatePhaseMilestone")) {
				long projectID = Long.parseLong(requestParameter.get("projectID")
						.toString());
				// The request carries a ready-made list, which is cast, not parsed, and handed to
				// the DAO in one call.
				ArrayList phaseMilestone = (ArrayList) requestParameter
						.get("phaseMilestone");
				dao.updatePhaseMilestone(dbm, phaseMilestone);
				
				response.setData(new HashMap());
				
				return response;
			} else if (cmdName.equals("getMilestoneRelation")) {//里程碑关系图数据
				HashMap retMap = new HashMap();
				// The project id must already be a String in the request map, because it is cast,
				// not converted.
				retMap.put("json", dao.genMilestoneJson(dbm, (String) requestParameter.get("projectID")));
				response.setData(retMap);
				return response;
			} else if (cmdName.equals("getPhaseMilestoneRelation")) {//里程碑关系图日期范围
				HashMap retMap = new HashMap();
				retMap.put("dateMap", dao.getMilestionRelationDate(dbm, (String) requestParameter.get("projectID")));
				response.setData(retMap);
				return response;
			} else if (cmdName.equals("getnewphase")) {
				List grouplist = null;
				List methodlist = null;
				grouplist = dao.groupPlanInfo(dbm);
				methodlist = dao.methodPlanInfo(dbm);
				long projectid = Long.parseLong(requestParameter.get("projectID")
						.toString());
				int methodID = dao.getprojectmethod(dbm, projectid);
				double projectworkload = dao.getprojectworkload(dbm,
						projectid);
				HashMap retMap = new HashMap();
				retMap.put("grouplist", grouplist);
				retMap.put("methodlist", methodlist);
				retMap.put("methodid", methodID + "");
				retMap.put("projectworkload", projectworkload + "");
				response.setData(retMap);
				
				return response;
			} else if (cmdName.equals("updatePhase")) {
				long projectID = Long.parseLong(requestParameter.get("projectID")
						.toString());
				double precent = Double.parseDouble(requestParameter.get("percent")
						.toString());
				// Type "0" rebuilds the plan from a method template; any other type only rescales
				// workloads by the given percentage. Both paths finish by recalculating the phase
				// percentages.
				if (requestParameter.get("type").toString().equals("0")) {
					int method = Integer.parseInt(requestParameter.get("method")
							.toString());
					int userid = Integer.parseInt(requestParameter.get("userid")
							.toString());
					ProjectVO projectvo = new ProjectVO();
					// phaseid on the ProjectVO is set to the method id, which is how addPhaseInfo
					// receives the chosen method along with the modifying user.
					projectvo.modifyperson = userid;
					projectvo.phaseid = method;
					PhaseDAO phasedao = new PhaseDAO();
					// resetseq runs before auto-commit is turned off, so a rollback of the steps
					// below leaves its changes in place.
					phasedao.resetseq(dbm, method);
					ProjectProcessDAO ppdao = new ProjectProcessDAO();
					// The three writes commit together or not at all. Any exception rolls them
					// back and is rethrown to the outer catch, which turns it into a failed
					// response. The finally block restores auto-commit in both cases.
					dbm.setAutoCommit(false);
					try {
					ppdao.addPhaseInfo(dbm, projectID, projectvo, precent);
					dao.updateProjectInfo(dbm, projectID, method);
					dao.updatePhasepercent(dbm, projectID);
					dbm.commit();
					} catch (Exception ex) {
						dbm.rollback();
						throw ex;
					} finally {
					dbm.setAutoCommit(true);
					}
				} else {
					// Same transaction pattern for the workload-only path: both writes commit
					// together, and auto-commit is restored in the finally block.
					dbm.setAutoCommit(false);
					try {
					dao.updatePhaseWorkload(dbm, projectID, precent);
					dao.updatePhasepercent(dbm, projectID);
					dbm.commit();
					} catch (Exception ex) {
						dbm.rollback();
						throw ex;
					} finally {
					dbm.setAutoCommit(true);
					}
				}
				response.setData(new HashMap());
				
				return response;
			} else if (cmdName.equals("getProPhaseinfo")) {
				long projectId = Long.parseLong(requestParameter.get("projectID")
						.toString());
				PhaseVO vo = dao.getProPhaseinfo(dbm, projectId);
				HashMap retMap = new HashMap();
				retMap.put("vo", vo);
				response.setData(retMap);
				return response;
			} else if (cmdName.equals("phaserelation")
					|| cmdName.equals("taskrelation")) {
				String projectID = requestParameter.get("projectID").toString();
				String phaseID = requestParameter.get("phaseID").toString();
				String type = requestParameter.get("type").toString();
				List list = dao.phaserelation(dbm, projectID, phaseID,
						type, (String) requestParameter.get("sortName"), (String) requestParameter.get("sortDir"), ((Integer) requestParameter.get("pageNo")).intValue(), ((Integer) requestParameter.get("pageSize")).intValue());
				HashMap retMap = new HashMap();
				retMap.put("relationlist", list);
				retMap.put("count", String.valueOf(dao.getRowTotal()));
				response.setData(retMap);
				return response;
			} else if (cmdName.equals("relationinfo")) {
				String taskrelationid = requestParameter.get("taskrelationid")
						.toString();
				String projectid = requestParameter.get("projectID").toString();
				PhaseRelationVO vo = dao.relationinfo(dbm,
						taskrelationid);
				// The project map uses upper-case keys. String.valueOf turns a missing TYPE into
				// the text "null".
				Map map = dao.project(dbm, projectid);
				HashMap retMap = new HashMap();
				retMap.put("vo", vo);
				retMap.put("typeID", String.valueOf(map.get("TYPE")));
				retMap.put("projectname", map.get("PROJECTNAME"));
				response.setData(retMap);
				return response;
			} else if (cmdName.equals("relationProject")) {
				String myproject = requestParameter.get("myproject")
						.toString();
				String projectid = requestParameter.get("projectID").toString();
				String phaseid = requestParameter.get("phaseID").toString();
				String userid = requestParameter.get("userID").toString();
				List list = dao.relationproject(dbm, projectid,
						phaseid, myproject, Integer.parseInt(userid), (String) requestParameter.get("sortName"), (String) requestParameter.get("sortDir"), ((Integer) requestParameter.get("pageNo")).intValue(), ((Integer) requestParameter.get("pageSize")).intValue());
				HashMap retMap = new HashMap();
				retMap.put("list", list);
				retMap.put("count", String.valueOf(dao.getRowTotal()));
				response.setData(retMap);
				return response;
			} else if (cmdName.equals("relationMilestone")) {
				String myproject = requestParameter.get("myproject")
						.toString();
				String projectid = requestParameter.get("projectID").toString();
				String phaseid = requestParameter.get("phaseID").toString();
				String userid = requestParameter.get("userID").toString();
				String preProjectId = requestParameter.get("preprojectid").toString();
				// No sorting is passed, and the page is 1 with Integer.MAX_VALUE rows, so every
				// matching milestone comes back in one page and no count is returned.
				List list = dao.relationMilestone(dbm, projectid,
						phaseid, myproject, Integer.parseInt(userid),preProjectId, null, null, 1, Integer.MAX_VALUE);
				HashMap retMap = new HashMap();
				retMap.put("list", list);
				response.setData(retMap);
				return response;
			} else if (cmdName.equals("insertrelationinfo")) {
				PhaseRelationVO vo = (PhaseRelationVO) requestParameter
						.get("vo");
				dao.insertrelationinfo(dbm, vo);
				response.setData(new HashMap());
				return response;
			} else if (cmdName.equals("deleterelation")) {
				ArrayList list = (ArrayList) requestParameter.get("list");
				dao.deleterelation(dbm, list);
				response.setData(new HashMap());
				return response;
			} else if (cmdName.equals("deletePhase")) {
				String projectID = requestParameter.get("projectID").toString();
				dao.delPhase(dbm, projectID);
				response.setData(new HashMap());
				return response;
			} else if (cmdName.equals("getmilestonelink")) { 
				String projectID = (String) requestParameter.get("projectID");
				String addOrEdit=(String) requestParameter.get("radioBtn");
				String xmlStr = dao.getmilestonelink(dbm, projectID,addOrEdit);
				HashMap retMap = new HashMap();
				// Both threshold values are read from the same cfg_indicator row, selected by its
				// name and type, and returned with the link data.
				String minval = dbm.executeQueryString("select minvalue from cfg_indicator where type = 1 and indicatortype = 0 and name = '结束日期偏差阈值法' and delflag = 0");			

				String maxval = dbm.executeQueryString("select maxvalue from cfg_indicator where type = 1 and indicatortype = 0 and name = '结束日期偏差阈值法' and delflag = 0");			
				
				retMap.put("xmlStr", xmlStr);
				retMap.put("minvalue", minval);
				retMap.put("maxvalue", maxval);
				retMap.put("xmlStr", xmlStr);
					String typeID = (String)requestParameter.get("typeID");
			
					if (typeID != null) {
						ProjectProcessDAO ppdao = new ProjectProcessDAO();
						ArrayList accessList = null;
						// typeID selects the access list code: 0 gives 3, 1 gives 4, 3 gives 9 and
						// 4 gives 10. Any other value, such as 2, leaves accessList null, but user
						// names are still added. A missing typeID skips both.
						if (Integer.parseInt(typeID) == 0)
							accessList = ppdao.initProjectAccess(dbm,
									3);
						else if (Integer.parseInt(typeID) == 1)
							accessList = ppdao.initProjectAccess(dbm,
									4);
						else if (Integer.parseInt(typeID) == 3) {
							accessList = ppdao.initProjectAccess(dbm,
									9);
						} else if (Integer.parseInt(typeID) == 4) {
							accessList = ppdao.initProjectAccess(dbm,
									10);
						}
						ProjectSumaryDAO pdao = new ProjectSumaryDAO(dbm);
						HashMap retMap1 = pdao.getUserName(dbm,
								Integer.parseInt(projectID));
						retMap.put("accessList", accessList);
						retMap.put("userName", retMap1);
					}
				response.setData(retMap);
				return response;

			} else if (cmdName.equals("phasemap")) {
				String projectID = requestParameter.get("projectID").toString();
				String phaseID = requestParameter.get("phaseID").toString();
				// Runs the same paged query twice, direction "1" and then "2". downCount is saved
				// between the calls because the second call replaces the DAO's row total.
				List downlist = dao.phasemap(dbm, projectID, phaseID,
						"1", (String) requestParameter.get("sortName"), (String) requestParameter.get("sortDir"), ((Integer) requestParameter.get("pageNo")).intValue(), ((Integer) requestParameter.get("pageSize")).intValue());
				int downCount = dao.getRowTotal();
				List uplist = dao.phasemap(dbm, projectID, phaseID,
						"2", (String) requestParameter.get("sortName"), (String) requestParameter.get("sortDir"), ((Integer) requestParameter.get("pageNo")).intValue(), ((Integer) requestParameter.get("pageSize")).intValue());
				HashMap retMap = new HashMap();
				retMap.put("downrelationlist", downlist);
				retMap.put("uprelationlist", uplist);
				// The reported count is the "1" total when the request's type is "1", and the "2"
				// total otherwise.
				retMap.put("count", String.valueOf("1".equals(requestParameter.get("type")) ? downCount : dao.getRowTotal()));
				retMap.put("typeID", dbm.executeQueryString("select type from pj_baseinfo where projectid=" + Long.parseLong(projectID)));
				response.setData(retMap);
				return response;
			} else if (cmdName.equals("getRelateTaskList")) {
				String projectID = requestParameter.get("projectID").toString();
				String phaseID = requestParameter.get("phaseID").toString();
				String sortfield = requestParameter.get("sortName").toString();
				String sortmethod = requestParameter.get("sortDir").toString();
				// Paging values arrive as strings here and are parsed. The row total goes back as
				// the DAO's raw value, not as a string.
				int pageno = Integer.parseInt(requestParameter.get("pageNo")
						.toString());
				int pagesize = Integer.parseInt(requestParameter.get("pageSize")
						.toString());
				List tasklist = dao.getRelateTaskList(dbm, projectID,
						phaseID, pageno, pagesize, sortfield, sortmethod);
				HashMap retMap = new HashMap();
				retMap.put("taskList", tasklist);

				retMap.put("rowTotal", dao.getRowTotal());
				response.setData(retMap);
				return response;
				
			} else if (cmdName.equals("getDocumentList")) {
				String projectID = requestParameter.get("projectID").toString();
				String phaseID = requestParameter.get("phaseID").toString();
				String sortfield = requestParameter.get("sortName").toString();
				String sortmethod = requestParameter.get("sortDir").toString();
				int pageno = Integer.parseInt(requestParameter.get("pageNo")
						.toString());
				int pagesize = Integer.parseInt(requestParameter.get("pageSize")
						.toString());
				// Request keys are renamed for the file DAO: systempath becomes the system object
				// id, busiobjectid the object id, relateobjecttype the object type and
				// detailobjectid the detail id.
				String infoobjectid = requestParameter.get("infoobjectid").toString();
				String sysobjectid = requestParameter.get("systempath").toString();
				String objectid = requestParameter.get("busiobjectid").toString();
				String objtype = requestParameter.get("relateobjecttype").toString();
				String objdetailid = requestParameter.get("detailobjectid").toString();
				
				FileManageDAO fmDao = new FileManageDAO();
				List filelist = fmDao.getObjectfiles(dbm, infoobjectid,
						objectid, objdetailid, objtype,sysobjectid, Integer.parseInt(request.getUserInfo()
						.getUserID()), "", pageno,
						pagesize, sortfield, sortmethod);
				HashMap retMap = new HashMap();
				retMap.put("filesList", filelist);
				// The row total comes from the file DAO, not from the phase DAO, because that is
				// where the paged query ran.
				retMap.put("rowTotal", fmDao.getRowTotal());
				response.setData(retMap);
				return response;
			} else if (cmdName.equals("delDocument")){
				 ArrayList fileInfoIDList = (ArrayList) requestParameter
                 	.get("fileInfoIDList");//文档主键列表
				 FileManageDAO fmdao = new FileManageDAO();
				 // An error code of 100 is reported as "you are not allowed to delete the selected
				 // files". Every other code returns as success with an empty map.
				 int errorCode = fmdao.deletefile(dbm, fileInfoIDList, request
	                        .getUserInfo().getUserID(), "object");
	                if (errorCode == 100) {
	                    msgCode = "你没有权限删除所选文件.请重新选择文件";
	                    response.setRetMsg(msgCode);
	                    response.setFailFlag(true);
	                    return response;
	                }
	              
	                response.setData(new HashMap());
                    return response;	               
			
			} else if (cmdName.equals("getRelateTaskAddList")) {
				String projectID = requestParameter.get("projectID").toString();
				String phaseID = requestParameter.get("phaseID").toString();
				String taskname = requestParameter.get("taskName").toString();
				String taskreleation = requestParameter.get(
						"milestoneortask").toString();
				String sortfield = requestParameter.get("sortName").toString();
				String sortmethod = requestParameter.get("sortDir").toString();
				int pageno = Integer.parseInt(requestParameter.get("pageNo")
						.toString());
				int pagesize = Integer.parseInt(requestParameter.get("pageSize")
						.toString());
				// The task name and milestoneortask values narrow the list of tasks that can be
				// added. The paged total is read right after the call.
				List tasklist = dao.getRelateTaskAddList(dbm, projectID,
						phaseID, taskname, taskreleation, pageno, pagesize,
						sortfield, sortmethod);
				HashMap retMap = new HashMap();
				retMap.put("taskList", tasklist);
				retMap.put("rowTotal", dao.getRowTotal());
				response.setData(retMap);
				return response;
			} else if (cmdName.equals("getWorkItemList")) {
				String objectid = requestParameter.get("entityid").toString();
				String phaseID = requestParameter.get("phaseID").toString();
				String workItemName = requestParameter.get("name").toString();
				String sortfield = requestParameter.get("sortName").toString();
				String sortmethod = requestParameter.get("sortDir").toString();
				int pageno = Integer.parseInt(requestParameter.get("pageNo")
						.toString());
				int pagesize = Integer.parseInt(requestParameter.get("pageSize")
						.toString());
				
				// Lists work items of the given entity for the phase, filtered by name, with the
				// paged total read right after.
				List workItemList = dao.getWorkItemList(dbm, objectid,
						phaseID,workItemName ,pageno, pagesize,
						sortfield, sortmethod);
				HashMap retMap = new HashMap();
				retMap.put("workItemList", workItemList);
				retMap.put("rowTotal", dao.getRowTotal());
				response.setData(retMap);
				return response;
			} else if (cmdName.equals("getPhaseMapInfo")) {
				String projectID = requestParameter.get("projectID").toString();
				HashMap retMap = new HashMap();
				// The project id is parsed to long before it goes into the query, so a non-numeric
				// id fails the request.
				retMap
						.put(
								"projectName",
								dbm
										.executeQueryString("select projectName from pj_baseinfo where projectid="
												+ Long.parseLong(projectID)));
				response.setData(retMap);
				return response;
			} else if (cmdName.equals("mapProject")) {
				String projectID = requestParameter.get("projectID").toString();
				String postprojectid = requestParameter.get("postprojectid")
						.toString();
				String postphaseid = requestParameter.get("phaseID").toString();
				String userid = requestParameter.get("userID").toString();
				String objtype = requestParameter.get("object").toString();
				String projectType = requestParameter.get("postphasetype").toString();
				// postphasetype is passed as the last argument, and the user id is parsed to int.
				List list = dao.mapproject(dbm, projectID, postphaseid,
						postprojectid, objtype, Integer.parseInt(userid),projectType);
				HashMap retMap = new HashMap();
				retMap.put("list", list);
				response.setData(retMap);
				return response;
			} else if (cmdName.equals("insertPhaseMapinfo")) {
				PhaseRelationMapVO vo = (PhaseRelationMapVO) requestParameter.get("vo");
				// Adding a map entry, adding related tasks and deleting map entries each hand the
				// request's object or list to the DAO and reply with an empty map.
				dao.insertPhaseMapinfo(dbm, vo);
				response.setData(new HashMap());
				return response;
			} else if (cmdName.equals("addTaskRelate")) {
				List list = (List) requestParameter.get("taskList");
				dao.addRelateTask(dbm,list);
				response.setData(new HashMap());
				return response;
			} else if (cmdName.equals("delPhaseMap")) {
				ArrayList list = (ArrayList)requestParameter.get("list");
				
				dao.deletemap(dbm, list);
				
				response.setData(new HashMap());
				return response;
			}else if (cmdName.equals("getObjTasks")) {
				String projectID = (String)requestParameter.get("projectID");
				String objectid = (String)requestParameter.get("objectID");
				PhaseTasksDAO phasedao = new PhaseTasksDAO();
				// The task and phase lookups below use PhaseTasksDAO instead of the shared DAO,
				// each through its own new instance.
				ArrayList list = phasedao.getPjTasks(dbm,projectID, objectid);
				HashMap retMap = new HashMap();
				retMap.put("taskslist", list);
				response.setData(retMap);
				return response;
			}else if (cmdName.equals("getTsList")) {
				PhaseTasksDAO phasedao = new PhaseTasksDAO();
				ArrayList list = phasedao.getTasksView(dbm);
				HashMap retMap = new HashMap();
				retMap.put("tstypelist", list);
				response.setData(retMap);
				msgCode = "成功查询";
				response.setRetMsg(msgCode);
				return response;
			}else if (cmdName.equals("getPhaseList")) {
				String projectID = (String)requestParameter.get("projectID");
				String phaseId = (String)requestParameter.get("phaseID");
				PhaseTasksDAO phasedao = new PhaseTasksDAO();
				ArrayList list = phasedao.getPjPhases(dbm,projectID,phaseId);
				HashMap retMap = new HashMap();
				retMap.put("phaselist", list);
				response.setData(retMap);
				msgCode = "成功查询";
				response.setRetMsg(msgCode);
				return response;
			}else if (cmdName.equals("updatePjPhase")) { 
				String projectID = (String)requestParameter.get("projectID");
				String phaseID = (String)requestParameter.get("phaseID");
				String tophaseID = (String)requestParameter.get("tophaseID");
				PhaseTasksDAO phasedao = new PhaseTasksDAO();
				
				// Despite the action name, this branch only reads workflow data for the source and
				// target phase ids and returns it under "workflow".
				HashMap work = phasedao.getPhasWorkFlow(dbm,projectID,phaseID,tophaseID);
				HashMap retMap = new HashMap();
				retMap.put("workflow", work);
				response.setData(retMap);
				msgCode = "成功查询";
				response.setRetMsg(msgCode);
				return response;
			}else if (cmdName.equals("getWorkFLowFlag")) { 
				
				String projectID = (String)requestParameter.get("projectID");
				String phaseId = (String)requestParameter.get("phaseID");
				PhaseTasksDAO phasedao = new PhaseTasksDAO();
				int work = phasedao.getPhasWorkFlow2(dbm,projectID,phaseId);
				HashMap retMap = new HashMap();
				retMap.put("flowid", String.valueOf(work));
				response.setData(retMap);
				msgCode = "成功查询";
				response.setRetMsg(msgCode);
				return response;
			}else if (cmdName.equals("getStartWorkFLow")) { 
				
				String projectID = (String)requestParameter.get("projectID");
				String phaseId = (String)requestParameter.get("phaseID");
				String objectid = (String)requestParameter.get("objecttype");
				String actualdate = (String)requestParameter.get("actualenddate");
				PhaseTasksDAO phasedao = new PhaseTasksDAO();
				// For object type "23", getPhasWorkFlow3 is called with the actual end date before
				// the workflow information is read, so the information returned reflects that
				// call.
				if(objectid.equals("23")){
					phasedao.getPhasWorkFlow3(dbm,projectID,phaseId,actualdate);
				}
				HashMap work = phasedao.getPhasWorkFlowInfo(dbm,projectID,phaseId,objectid);
				HashMap retMap = new HashMap();
				retMap.put("workflow", work);
				response.setData(retMap);
				msgCode = "成功查询";
				response.setRetMsg(msgCode);
				return response;
			}else if(cmdName.equals("delTasks")){
				String phaseID = (String)requestParameter.get("phaseID");
				String projectID = (String)requestParameter.get("projectID");
				String tsID = (String)requestParameter.get("tsID");
				PhaseTasksDAO phasedao = new PhaseTasksDAO();
				// Deletes the given task id for the project and phase, and replies with an empty
				// map.
				phasedao.deleteTasks(dbm,projectID,phaseID,tsID);
				response.setData(new HashMap());
				msgCode = "成功查询";
				response.setRetMsg(msgCode);
				return response;
			}else if(cmdName.equals("getPhaseRelationList")){
				String userID  = request.getUserInfo().getUserID();
				int objectID = Integer.parseInt(requestParameter.get("objectID").toString());
				// A work item that is not configured, or one with no "relview" view, is reported
				// as "make sure the linked entity feature has been published".
				WorkitemConfiguration conf = new WorkitemConfiguration();
				WorkItem item = conf.getWorkitem(objectID);
				if (item == null) {
					throw new Exception("请确保您所关联的实体新特性已经发布！");
				}
				String viewName = "relview";
				WorkitemView view = null;
				try {
					view = item.getView(viewName);
				} catch (Exception e) {
					throw new Exception("请确保您所关联的实体新特性已经发布！");
				}
				// The view's field list and the item's full field table go back together, so the
				// client can build the relation list columns.
				List fieldList = view.getFieldList();

				UserFilter filter = new UserFilter();
				filter.getUserFiltersAllSys(dbm, Integer.parseInt(userID),
						2);
				HashMap retMap = new HashMap();
				retMap.put("fieldList", fieldList);
				retMap.put("fieldConfig",item.getField());
				response.setData(retMap);
				return response;
				
			}else if("getPhaseRelationListDataAction".equals(cmdName)){
				String userId = request.getUserInfo().getUserID();
				Map map = (Map) requestParameter.get("searchFieldMap");

				if(map==null){
					map = new HashMap();
				}
				// The parsed search conditions are stored back in the request map and read again
				// under "searchCondition" as a Hashtable.
				requestParameter.put("searchCondition",EntityUtils.parseSearchField(map,dbm,new Integer(userId)));
				Hashtable whereCondition =(Hashtable) requestParameter.get("searchCondition");
				String fromType = requestParameter.get("fromType").toString();
				ArrayList listData = new ArrayList();
				String sortField = requestParameter.get("sortName").toString();
				String sortMethod = requestParameter.get("sortDir").toString();
				int pageNo = Integer.parseInt(requestParameter
						.get("pageNo").toString());
				int pageSize = Integer.parseInt(requestParameter
						.get("pageSize").toString());
				int objectID = Integer.parseInt(requestParameter.get("objectID").toString());
				WorkitemConfiguration conf = new WorkitemConfiguration();
				WorkItem item = conf.getWorkitem(objectID);
				if (item == null) {
					throw new Exception("请确保您所关联的实体新特性已经发布！");
				}
				String viewName = "relview";
				WorkitemView view = item.getView(viewName);
				Hashtable field = item.getField();
				view.setEntityid(objectID);
				// Only fromType "relation" fills the list, using inside and outside where clauses
				// built by PhaseConditions from the request. Any other fromType returns an empty
				// list.
				if("relation".equals(fromType)){  //是关联其他阶段
					PhaseConditions phaseCon = new PhaseConditions();
					HashMap condition = phaseCon.getPhaseConForRel(dbm, request);
					listData = dao.getPhaseViewListDataForRelation(userId, view, pageNo, pageSize,  
							sortField, sortMethod, field,condition.get("whereForInside").toString(),  
							condition.get("whereForOutside").toString(), dbm, whereCondition);
				}
				
				HashMap retMap = new HashMap();
				
				retMap.put("workViewListData", listData);

				retMap.put("rowTotal", dao.getRowTotal());
				response.setData(retMap);
				return response;
			}else if("delPhaseRelation".equals(cmdName)){
				int objectID = Integer.parseInt(requestParameter.get("objectID").toString());
				List workItemIDList = (List) requestParameter
				.get("workItemIDList");
				String fromType = requestParameter.get("fromType").toString();
				// Only fromType "relation" deletes anything. Each selected work item id is removed
				// from the relation between the given main entity instance and that item. Other
				// values still reply with success.
				if("relation".equals(fromType)){  //是关联其他阶段
					String mainEntityID = requestParameter.get("mainEntityID")
					.toString();
					String mainEntityInstanseID = requestParameter.get(
					"mainEntityInstanseID").toString();
					String relationID = requestParameter.get("relationID")
					.toString();
					EntityRelationManageDAO eDao = new EntityRelationManageDAO();
				for(int i =0;i<workItemIDList.size();i++){
					eDao.delIRs(dbm,new Integer(relationID), new Integer(mainEntityID), new Integer(mainEntityInstanseID), 
							workItemIDList.get(i).toString());
				}
				}
				response.setData(new HashMap());
				return response;
			}else if ("exportPhaseRelList".equals(cmdName)) {
				String userId = request.getUserInfo().getUserID();
				Map map = (Map) requestParameter.get("searchFieldMap");
				if (map == null) {
					map = new HashMap();
				}
				requestParameter.put("searchCondition", EntityUtils.parseSearchField(
						map, dbm, new Integer(userId)));
				Hashtable whereCondition = (Hashtable) requestParameter
				.get("searchCondition");
				String fromType = requestParameter.get("fromType").toString();
				ArrayList listData = new ArrayList();
				String sortField = requestParameter.get("sortName").toString();
				String sortMethod = requestParameter.get("sortDir").toString();
				int pageNo = Integer.parseInt(requestParameter.get("pageNo").toString());
				int pageSize = Integer.parseInt(requestParameter.get("pageSize")
						.toString());
				int objectID = Integer.parseInt(requestParameter.get("objectID")
						.toString());
				WorkitemConfiguration conf = new WorkitemConfiguration();
				WorkItem item = conf.getWorkitem(objectID);
				if (item == null) {
					throw new Exception("请确保您所关联的实体新特性已经发布！");
				}
				String viewName = "relview";
				WorkitemView view = item.getView(viewName);
				Hashtable field = item.getField();
				view.setEntityid(objectID);
				// Same selection as the paged list, but the export query takes no page values, so
				// all matching rows are exported.
				if ("relation".equals(fromType)) { // 是关联其他阶段
					PhaseConditions phaseCon = new PhaseConditions();
					HashMap condition = phaseCon.getPhaseConForRel(dbm, request);
					listData = dao
							.getPhaseViewListDataForRelationExp(userId,
									view, sortField, sortMethod, field,
									condition.get("whereForInside").toString(),
									condition.get("whereForOutside").toString(),
									dbm, whereCondition);
				}
				//导出到excel
                ExportPhaseRelExcel expPhaseRel = new ExportPhaseRelExcel();
                // Backslashes in the root path become forward slashes, so a root of C:\app gives
                // C:/app/download. The workbook is written under phaseExcel there, and its file
                // name is returned.
                String downloadDir = GlobalVariable.realRootPath.concat("/download").replaceAll("\\\\","/");
                String strFileName = expPhaseRel.exportExcel(listData, downloadDir + "/phaseExcel", item, viewName);
				HashMap retMap = new HashMap();
				retMap.put("fileName", strFileName);
				response.setData(retMap);
			} 
			// The export branch and any unmatched action name reach this return. An unmatched name
			// returns a response whose data was never set.
			return response;
		} catch (Exception e) {
			// Every exception in the try, including those rethrown after a rollback in
			// updatePhase, is printed and returned as a failed response with its message.
			e.printStackTrace();
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
			return response;
		}
	}
}
