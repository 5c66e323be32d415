/*
 * Handles phase-plan requests by action name. Each branch reads its inputs from the request data
 * map, calls PhaseManageDAO and related DAOs on the inherited dbm connection, and puts a result
 * map on the response. The tree action gathers root and descendant workitem ids from the
 * phaseworkitem_151 to phaseworkitem_155 tables, fetches flat node rows, and passes them to
 * genTreeJSON, which nests them by sequencekey length. Actions that change data fill an
 * ObjectOperationRecordVO and pass it to ObjectOperationRecordProcess.doProcess, and the catch
 * block does the same with the failure set on the response. An unmatched action name returns an
 * empty response.
 */
package com.galnevia.process.system.newplan;

import com.galnevia.business.accessctl.AccessObjStatFlag;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.newplan.config.dao.NewPlanWorkitemConfigDao;
import com.galnevia.process.system.newplan.dao.PhaseManageDAO;
import com.galnevia.process.system.newplan.dao.TotalTimelengthDAO;
import com.galnevia.process.system.newplan.vo.GetSequencekey;
import com.galnevia.process.system.plan.dao.PhaseTreeViewDAO;
import com.galnevia.process.system.tools.dao.ObjectOperationRecordProcess;
import com.galnevia.process.system.tools.vo.ObjectOperationRecordVO;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.process.workitem.auth.VocationAccessCtl;
import com.galnevia.process.workitem.vo.WorkitemFormField;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Holds no fields of its own; every branch of service works through the dbm connection it inherits
 * from AbstractService.
 */
public class PhaseManageService extends AbstractService{

	/**
	 * Routes on the action name; most branches return early, while deletePhaseInfo, deletePhase
	 * and unmatched names end at the shared return after the chain.
	 */
	@Override
	public CommandResponse service(Command comm) throws CommandException {
		CommandRequest cmdReq = (CommandRequest)comm;
		CommandResponse cmdResp = new CommandResponse();
		String actName = cmdReq.getActionName();
		HashMap hmInput = cmdReq.getData();
		// Created before the try so the catch block can still pass whatever was filled in to
		// doProcess when a branch throws.
		ObjectOperationRecordVO objectOperationRecordProc = new ObjectOperationRecordVO();
		ObjectOperationRecordProcess objectOperationRecordProcess = new ObjectOperationRecordProcess();
		try
		{
			PhaseManageDAO phaseManageDAO = new PhaseManageDAO();
			if(actName.equals("initPhaseTree"))
			{
				long projectID = Long.parseLong(hmInput.get("projectID").toString());
				int userID = Integer.parseInt(cmdReq.getUserInfo().getUserID());
				ProjectVO projectInfo = phaseManageDAO.getProjectName(dbm, projectID);
				String rk = hmInput.get("rk").toString();
				String workItemID = hmInput.get("workItemID").toString();
				String objectID = hmInput.get("objectID").toString();
				NewPlanWorkitemConfigDao dao = new NewPlanWorkitemConfigDao(dbm);
				// The afterid of config row -1 is a comma-separated id list; matching objectID
				// against it gives txqx "1", e.g. afterid "5,7" with objectID "7".
				String afterid=dao.getworkiteminfo(-1).getAfterid();
				String txqx = "0" ;
				if(!"".equals(afterid)){
					String afterids[]=afterid.split(",");
					for(int i=0;i<afterids.length;i++){
						if(objectID.equals(afterids[i])){
							txqx = "1";
						}
					}
				}
				String del = "";
				// Only a non-matching objectID gets a computed value: the parent workitem's detail
				// level. A match ("1") is reset to "0", as is a workitem with no parent or a
				// parent with no entity id.
				if("0".equals(txqx))
				{
					String parentworkitemid = phaseManageDAO.getWorkitemInfo(dbm, workItemID, "parentworkitemid");
					if(parentworkitemid == null || "".equals(parentworkitemid))
					{
						txqx = "0";
					}
					else
					{
						String entityID = phaseManageDAO.getWorkitemInfo(dbm, parentworkitemid, "entityid");
						if(entityID == null || "".equals(entityID))
						{
							txqx = "0";
						}
						else
						{
							// Both ids go through Integer.parseInt, so a non-numeric parent or
							// entity id throws and is turned into a failure response by the outer
							// catch.
							int detaillevl = VocationAccessCtl.getWorkitemInfo(dbm, userID,  Integer.parseInt(parentworkitemid), Integer.parseInt(entityID), 0).getDetailLevel();
							txqx = detaillevl + "";
						}
					}
				}
				else
				{
					txqx = "0";
				}
				// The phase type from the project is kept only when rk is "1"; any other rk
				// reports type "1".
				String type = phaseManageDAO.getprojectphase(dbm, projectID)+"";
				AccessObjStatFlag aos = new AccessObjStatFlag();
				// For rk "1" the access flag code depends on projectInfo.type (31402 when 0,
				// otherwise 40202). A flag of zero or less ends the request with a failure message
				// before any tree data is read.
				if("1".equals(rk))
				{
					if(projectInfo.type ==0){
						if(aos.getObjFlag(dbm, String.valueOf(projectID),31402)<=0)
						{
							cmdResp.setRetMsg("该状态不允许访问，请联系系统管理员.");
							cmdResp.setFailFlag(true);
							return cmdResp;
						}
					}
					else
					{
						if(aos.getObjFlag(dbm, String.valueOf(projectID),40202)<=0)
						{
							cmdResp.setRetMsg("该状态不允许访问，请联系系统管理员.");
							cmdResp.setFailFlag(true);
							return cmdResp;
						}
					}
				}
				else
					type = "1";
				
				PhaseTreeViewDAO phaseTreeViewDAO = new PhaseTreeViewDAO(dbm);
				int isShow = phaseTreeViewDAO.isShowPhaseTreeView();
				
				LinkedList resList = phaseManageDAO.getWorkitemNames(dbm);
				
				ArrayList enableEntityID = phaseManageDAO.getEnableEntityID(dbm, userID);
				
				HashMap hmOutput = new HashMap();	
				hmOutput.put("namelist", resList);
				hmOutput.put("topxq", txqx );
				hmOutput.put("enableEntityList",enableEntityID);
				hmOutput.put("isShow",isShow);
				hmOutput.put("type", type);
				hmOutput.put("flag", phaseManageDAO.getPhaseFlag(dbm, projectID));
				// "pe" lists the distinct relmilestone phase ids above zero that have non-deleted
				// fin_cbs_track rows.
				hmOutput.put("pe", dbm.executeQueryVector3LowerCase("select distinct(fct.relmilestone) phaseid from fin_cbs_track fct where fct.delflag=0 and fct.relmilestone>0"));
				cmdResp.setData(hmOutput);
				return cmdResp;
			 
			}
			else if(actName.equals("getPhaseTreeData"))
			{
				int userID = Integer.parseInt(cmdReq.getUserInfo().getUserID());
				long projectID = Long.parseLong(hmInput.get("projectID").toString());
				String workItemID = hmInput.get("workItemID").toString();
				String rk = hmInput.get("rk").toString();
				String fromType = hmInput.get("fromType").toString();
				int bj = Integer.parseInt(hmInput.get("bj").toString());
				// The search condition must arrive as a Hashtable, or the cast throws and the
				// catch reports the failure.
				Hashtable searchCondition = (Hashtable) hmInput.get("searchCondition");
				
				UserFilter uf = new UserFilter();
				Hashtable filterTable = new Hashtable();
				String searchByFilterid = (String)hmInput.get("searchByFilterid");
				// Search modes carry no filter id, so they are mapped to -1 before parsing. A
				// missing searchByFilterid is null and makes parseInt throw.
				if("search".equals(searchByFilterid)||"quicksearch".equals(searchByFilterid)){
					searchByFilterid = "-1";
				}
				int byfilterid = Integer.parseInt(searchByFilterid);
				String columnMap = null;
				// The last-used filter is recorded for object 21 except when the request comes
				// from newWork or workPanelEntityCount.
				if(!"newWork".equals(fromType)&&!"workPanelEntityCount".equals(fromType)){
					uf.lastaccessedUserFilter(dbm, userID, 21, searchByFilterid);
				}
				StringBuffer sb=new StringBuffer();
				// Filter 203 keeps nodes whose status is not among the flag-2 statuses of the
				// object matching their phaseorstep. Filter 202 keeps only those whose status is
				// among them. Any other filter id leaves filterTable empty.
				if(byfilterid==Integer.parseInt("203")){
					sb.append("((phaseorstep = 0  and phasestatus  not in (select statid from WORKPROCESS_STAT where objectid = 21 and flag = 2)) or");
					sb.append("(phaseorstep = 1  and phasestatus  not in (select statid from WORKPROCESS_STAT where objectid = 22 and flag = 2)) or");
					sb.append("(phaseorstep = 2  and phasestatus  not in (select statid from WORKPROCESS_STAT where objectid = 23 and flag = 2)) or");
					sb.append("(phaseorstep = 3  and phasestatus  not in (select statid from WORKPROCESS_STAT where objectid = 24 and flag = 2)) or");
					sb.append("(phaseorstep = 151  and phasestatus  not in (select statid from WORKPROCESS_STAT where objectid = 151 and flag = 2)) or");
					sb.append("(phaseorstep = 152  and phasestatus  not in (select statid from WORKPROCESS_STAT where objectid = 152 and flag = 2)) or");
					sb.append("(phaseorstep = 153  and phasestatus  not in (select statid from WORKPROCESS_STAT where objectid = 153 and flag = 2)) or");
					sb.append("(phaseorstep = 154  and  phasestatus  not in (select statid from WORKPROCESS_STAT where objectid = 154 and flag = 2)) or");
					sb.append("(phaseorstep = 155  and phasestatus  not in (select statid from WORKPROCESS_STAT where objectid = 155 and flag = 2)))");
					filterTable.put("1=1 and ",sb.toString());
				}else{
					if(byfilterid==Integer.parseInt("202")){
						sb.append("((phaseorstep = 0  and phasestatus  in (select statid from WORKPROCESS_STAT where objectid = 21 and flag = 2)) or");
						sb.append("(phaseorstep = 1  and phasestatus  in (select statid from WORKPROCESS_STAT where objectid = 22 and flag = 2)) or");
						sb.append("(phaseorstep = 2  and phasestatus  in (select statid from WORKPROCESS_STAT where objectid = 23 and flag = 2)) or");
						sb.append("(phaseorstep = 3  and phasestatus  in (select statid from WORKPROCESS_STAT where objectid = 24 and flag = 2)) or");
						sb.append("(phaseorstep = 151  and phasestatus in (select statid from WORKPROCESS_STAT where objectid = 151 and flag = 2)) or");
						sb.append("(phaseorstep = 152  and phasestatus in (select statid from WORKPROCESS_STAT where objectid = 152 and flag = 2)) or");
						sb.append("(phaseorstep = 153  and phasestatus in (select statid from WORKPROCESS_STAT where objectid = 153 and flag = 2)) or");
						sb.append("(phaseorstep = 154  and phasestatus in (select statid from WORKPROCESS_STAT where objectid = 154 and flag = 2)) or");
						sb.append("(phaseorstep = 155  and phasestatus in (select statid from WORKPROCESS_STAT where objectid = 155 and flag = 2)))");
						filterTable.put("",sb.toString());
					}
				}
				
				ProjectVO projectVO =phaseManageDAO.getProjectName(dbm, projectID);
				String projectName = projectVO.projectname;
				int isaudit = Integer.parseInt(cmdReq.getUserInfo().getUserID());
				String rootIds = "";
				String childIds = "";
				// Tables 151 to 155 are each queried for the project's top-level workitems. A
				// query that throws is ignored, so that table just adds no roots.
				for(int i=151;i<156;i++){
					try{
						Vector vector = dbm.executeQueryVector3("select id from phaseworkitem_"+i+" where delflag = 0 and parentworkitemid is null and projectid ="+projectID);
						for(int j=0;j<vector.size();j++){
							String rootId=((Hashtable)vector.get(j)).get("ID").toString();
							rootIds+=rootId+",";
						}
					}
					catch (Exception e) {
					}
				}
				//查找全部子成员
				if(!"".equals(rootIds)){
					// Drops the trailing comma, e.g. "12,40," becomes "12,40", before descendants
					// are looked up.
					rootIds = rootIds.substring(0, rootIds.length()-1);
					GetSequencekey dao = new GetSequencekey(dbm);
					childIds = dao.getChildWorkItemID(rootIds, "-1");
				}
				// Empty lists become "0" so the joined id string is never empty; a project with no
				// roots yields "0,0".
				if("".equals(childIds)){
					childIds = "0";
				}
				if("".equals(rootIds)){
					rootIds = "0";
				}
				String string=rootIds+","+childIds;
				HashMap hmOutput = new HashMap();
				// rk "1" loads the whole tree over roots and children. Otherwise the descendants
				// minus workItemID itself are passed, e.g. childIds "3,8,9" with workItemID "8"
				// gives pid "3,9", and pid falls back to "0" when nothing remains.
				if("1".equals(rk)){
					hmOutput = phaseManageDAO.getPhaseListCat4Tree(dbm, projectID, projectVO.defaltstartdate,null, 0, columnMap, filterTable, searchCondition,bj,string);
				}else{
					String pid = "";
					String a[]=childIds.split(",");
					for(int i=0;i<a.length;i++){
						if(!a[i].equals(workItemID)){
							pid+=a[i]+",";
						}
					}
					if("".equals(pid)){
						pid="0";
					}
					else
					{
						pid=pid.substring(0, pid.length()-1);
					}
					hmOutput = phaseManageDAO.getPhaseListCat4TreeRk2(dbm, projectID, projectVO.defaltstartdate,null, 0, columnMap, filterTable, searchCondition,bj,pid,workItemID);
				}
				// Each element of resList is one node row, itself a list of WorkitemFormField
				// name/value pairs.
				List opaNodelist = (List) hmOutput.get("resList");
				// Passing -1 marks every node expanded in the generated JSON.
				String phaseListJsonStr = genTreeJSON(opaNodelist,-1);
				
				PhaseVO phaseVO = phaseManageDAO.getProPhaseinfo(dbm, projectID);
				
				HashMap hmReturn = new HashMap();
				hmReturn.put("projectName", projectName);
				hmReturn.put("phaseListJsonStr", phaseListJsonStr);
				hmReturn.put("phaseVO",phaseVO);
				hmReturn.put("defaltstartdate", projectVO.defaltstartdate);
				cmdResp.setData(hmReturn);
				return cmdResp;
			}
			else if(actName.equals("initConfigPhase"))
			{
				String projectID = hmInput.get("projectID").toString();
				String pjstatus = phaseManageDAO.getPjstatus(dbm, projectID);
				NewPlanWorkitemConfigDao npwcd=new NewPlanWorkitemConfigDao(dbm);
				
				// cfgflag is whatever checktype reports for the project's current status string.
				int cfgflag = npwcd.checktype(pjstatus);
				
				HashMap resData = new HashMap();
				resData.put("cfgflag", cfgflag);
				cmdResp.setData(resData);
				return cmdResp;
				
			}
			else if(actName.equals("getTopWorkitem"))
			{
				int userID = Integer.parseInt(cmdReq.getUserInfo().getUserID());
				int workitemid = Integer.parseInt(hmInput.get("workitemid").toString());
				int id = Integer.parseInt(hmInput.get("id").toString());
				NewPlanWorkitemConfigDao npwcd=new NewPlanWorkitemConfigDao(dbm);
				// Keeps only the afterid entries found in the user's enabled entity list, in
				// afterid order, e.g. afterid "4,6,9" with enabled [6,9] gives "6,9". The list
				// elements must be Integer for the cast, and each afterid entry must be numeric.
				String afterid=npwcd.getworkiteminfo(workitemid).getAfterid();
				ArrayList enableEntityID = phaseManageDAO.getEnableEntityID(dbm, userID);
				
				String entityids="";
				if(!"".equals(afterid))
				{
					String afterids[]=afterid.split(",");
					for(int i=0;i<afterids.length;i++)
					{
						for(int j =0;j<enableEntityID.size();j++)
						{
							if(Integer.parseInt(afterids[i]) == ((Integer)enableEntityID.get(j)).intValue())
							{
								entityids=entityids+afterids[i]+",";
							}
						}
					}
					if(!"".equals(entityids))
					{
						entityids=entityids.substring(0,entityids.length()-1);
					}
				}
				// delqx is the user's delete level for workitem id under entity workitemid.
				int delflag = VocationAccessCtl.getWorkitemInfo(dbm, userID, id, workitemid, 0).getDeleteLevel();
				
				HashMap resData = new HashMap();
				resData.put("afterid", entityids);
				resData.put("delqx",delflag+"");
				cmdResp.setData(resData);
				return cmdResp;
			}
			else if(actName.equals("getWorkitemInfo"))
			{
				int userid = Integer.parseInt(cmdReq.getUserInfo().getUserID());
				// Parsing to long and back normalises the id, e.g. " 007 " becomes "7", and a
				// non-numeric id throws.
				String id = String.valueOf(Long.parseLong(hmInput.get("id").toString().trim()));
				String wid = phaseManageDAO.getWorkitemInfo(dbm, id, "parentworkitemid");
				// Without a parent, wid becomes "0" and the four lookups below run against id "0".
				if(wid == null || "".equals(wid))
					wid = "0";
				String phaseworkitemid = phaseManageDAO.getWorkitemInfo(dbm, wid, "parentworkitemid");
				String wkentityid = phaseManageDAO.getWorkitemInfo(dbm, wid, "entityid");
				String name = phaseManageDAO.getWorkitemInfo(dbm, wid, "name");
				String phaseid = phaseManageDAO.getWorkitemInfo(dbm, wid, "phaseID");
				HashMap resData = new HashMap();
				resData.put("wid", wid);
				resData.put("phaseworkitemid", phaseworkitemid);
				resData.put("wkentityid", wkentityid);
				resData.put("name", name);
				resData.put("phaseID", phaseid);
				cmdResp.setData(resData);
				return cmdResp;
			}
			else if(actName.equals("drayTree"))
			{
				int userID = Integer.parseInt(cmdReq.getUserInfo().getUserID());
				String nodeId = hmInput.get("npId").toString();
				String oldParentID = hmInput.get("id").toString();
				String orderString = hmInput.get("orderString").toString();
				String phaseorsteps = hmInput.get("phaseorsteps").toString();
				int newParententityid = Integer.parseInt(hmInput.get("newParententityid").toString());
				int projectID = Integer.parseInt(hmInput.get("projectID").toString());
				// bln stays 0 when orderString is empty, so the reply is "false" without touching
				// any key.
				int bln = 0;
				String sequencekey=null;
				if(!"".equals(orderString))
				{
					// The new parent's sequence key becomes the prefix of every rebuilt key; a
					// null key means an empty prefix.
					sequencekey = phaseManageDAO.getSequenceKeyString(dbm, nodeId, newParententityid,projectID);//获取当前节点序列号
					if(sequencekey == null)
					{
						sequencekey = "";
					}
					String []orderstrings=orderString.split(",");
					
					//轮循排序字符串，排序字符串格式为（节点id:序号）
					String []phasesteps = phaseorsteps.split(",");
					HashMap newkeytolinshikey = new HashMap();
					for(int i=0;i<orderstrings.length;i++){
						// Each entry is "nodeId:index". The index plus one is zero-padded to four
						// digits and appended to the prefix, e.g. prefix "0002" and entry "15:2"
						// give "00020003". Values of 1000 and above are appended unpadded, as is
						// any value of zero or less.
						String []orderStringArray=orderstrings[i].split(":");//拆分数组
						String oldSequencekey = "";
						String key = orderStringArray[0];
						int	number = Integer.parseInt(orderStringArray[1])+1; 
						if(number<10 && number >0)
						{
							key = sequencekey+"000"+number;
						}
						else if(number <100 && number >9)
						{
							key = sequencekey+"00"+number;
						}
						else if(number <1000 && number >99)
						{
							key = sequencekey+"0"+number;
						}
						else
						{
							key = sequencekey+number;
						}
						// phaseorsteps must line up entry for entry with orderString; a shorter
						// list throws ArrayIndexOutOfBoundsException, which the outer catch
						// reports.
						String phaseorstep = phasesteps[i];
						oldSequencekey = phaseManageDAO.getSequenceKeyString(dbm, orderStringArray[0], Integer.parseInt(phaseorstep),projectID);
						// The key is first moved aside under the temporary name "key"+i. The map
						// remembers which temporary name holds each new key, so a later node whose
						// old key was already claimed in this loop is renamed from that temporary
						// name.
						newkeytolinshikey.put(key,"key"+i);
						phaseManageDAO.updateSequenceKey(dbm, "key"+i, key, Integer.parseInt(phaseorstep),projectID);
						if(newkeytolinshikey.containsKey(oldSequencekey))
						{
							bln = phaseManageDAO.updateSequenceKey(dbm, key, newkeytolinshikey.get(oldSequencekey).toString(), Integer.parseInt(phaseorstep),projectID);
						}
						else
						{
							// When the old key starts with the new key, that leading part is
							// swapped for the temporary name, e.g. key "00020003", old
							// "000200030001" and i 1 give "key10001".
							if(oldSequencekey.startsWith(key))
							{
								oldSequencekey = "key"+i+oldSequencekey.substring(key.length(),oldSequencekey.length());
							}
							bln = phaseManageDAO.updateSequenceKey(dbm, key, oldSequencekey, Integer.parseInt(phaseorstep),projectID);
						}			
					}
				}
				HashMap resData = new HashMap();
				// Only the result of the last update decides the reply.
				if(bln >0)
				{
					resData.put("returnVal", "true");
				}
				else
				{
					resData.put("returnVal", "false");
				}
				cmdResp.setData(resData);
				return cmdResp;
			}
			else if(actName.equals("changeCurrentphase"))
			{
				String phaseid=hmInput.get("phaseid").toString();
				String projectID=hmInput.get("projectID").toString();
				String flag=hmInput.get("flag").toString();

				// The record's entity id is derived from the phase's phaseorstep value in
				// pj_phase.
				objectOperationRecordProc.setEntityID(objectOperationRecordProcess.getPhaseEntityID(dbm.executeQueryInt("select phaseorstep from pj_phase where phaseid="+Long.parseLong(phaseid))));
				List list=new ArrayList();
				list.add(phaseid);
				objectOperationRecordProc.setEntityInstanceID(list);
				objectOperationRecordProc.setOprIP(cmdReq.getUserInfo().getIPAddr());
				// clearNowStat is logged as operation type 12; any other flag is logged as 11.
				if("clearNowStat".equals(flag))
				{
					objectOperationRecordProc.setOprType(12);
				}
				else
				{
					objectOperationRecordProc.setOprType(11);
				}
				objectOperationRecordProc.setOprUser(Integer.parseInt(cmdReq.getUserInfo().getUserID()));
				HashMap hmm = phaseManageDAO.changeCurrentphase(dbm, projectID, phaseid, flag);
				
				HashMap resData = new HashMap();
				resData.put("phaseid",phaseid);
				resData.put("flag",flag);
				resData.put("hmm",hmm);
				// The operation record is processed before the result map is attached to the
				// response.
				objectOperationRecordProcess.doProcess(dbm, objectOperationRecordProc, cmdResp);
				cmdResp.setData(resData);
				return cmdResp;
			}
			else if(actName.equals("getPhaseOperateType"))
			{
				long projectID = Long.parseLong(hmInput.get("projectID").toString());
				String type = phaseManageDAO.getprojectphase(dbm, projectID)+"";
				HashMap resData = new HashMap();
				resData.put("type", type);
				cmdResp.setData(resData);
				// Only phase types "1" and "3" produce an operation record: entity 1, operation
				// type 6, marked successful.
				if("1".equals(type) || "3".equals(type))
				{
					objectOperationRecordProc.setEntityID(1);
					List list=new ArrayList();
					list.add(projectID);
					objectOperationRecordProc.setEntityInstanceID(list);
					objectOperationRecordProc.setOprIP(cmdReq.getUserInfo().getIPAddr());
					objectOperationRecordProc.setOprType(6);
					objectOperationRecordProc.setOprUser(Integer.parseInt(cmdReq.getUserInfo().getUserID()));
					objectOperationRecordProc.setIsSuccess(1);
					objectOperationRecordProcess.doProcess(dbm, objectOperationRecordProc, cmdResp);
				}
				return cmdResp;
			}
			else if(actName.equals("deletePhaseInfo"))
			{
				// The input must carry a PhaseVO under "vo"; its phaseid and projectid are parsed
				// through String.valueOf and trim, so non-numeric ids throw.
				PhaseVO phaseVO = (PhaseVO)hmInput.get("vo");
				List list=new ArrayList();
				list.add(Long.valueOf(phaseVO.phaseid));
				objectOperationRecordProc.setEntityInstanceID(list);
				objectOperationRecordProc.setOprIP(cmdReq.getUserInfo().getIPAddr());
				objectOperationRecordProc.setOprType(5);
				objectOperationRecordProc.setOprUser(Integer.parseInt(cmdReq.getUserInfo().getUserID()));

				long phaseIdNum = Long.parseLong(String.valueOf(phaseVO.phaseid).trim());
				long projectIdNum = Long.parseLong(String.valueOf(phaseVO.projectid).trim());
				objectOperationRecordProc.setEntityID(objectOperationRecordProcess.getPhaseEntityID(dbm.executeQueryInt("select phaseorstep from pj_phase where phaseid="+phaseIdNum)));
				Hashtable phvalues = new Hashtable();
				String projectname = dbm.executeQueryString("select projectname from pj_baseinfo where projectid='"+projectIdNum+"'");//得到项目名称
				String phasename = dbm.executeQueryString("select phasename from pj_phase where phaseid='"+phaseIdNum+"'");//得到高层计划元素的名称
				phvalues.put("归属业务对象",projectname);
				phvalues.put("高层计划元素", phasename);
				// phaseorstep is replaced with the stored value before labelling; values other
				// than 0 to 3 get no type entry in the message values.
				phaseVO.phaseorstep = dbm.executeQueryInt("select phaseorstep from pj_phase where phaseid='"+phaseIdNum+"'");
				if(phaseVO.phaseorstep == 0){
					phvalues.put("高层计划元素类型","阶段");
				}
				else if(phaseVO.phaseorstep == 1){
					phvalues.put("高层计划元素类型","步骤");
				}
				else if(phaseVO.phaseorstep == 2){
					phvalues.put("高层计划元素类型","交付物");
				}
				else if(phaseVO.phaseorstep == 3){
					phvalues.put("高层计划元素类型","里程碑");
				}
				phvalues.put("高层计划元素开始日期","");
				phvalues.put("高层计划元素结束日期","");
				SystemMsgManager systemMsgManager = new SystemMsgManager();
				// Messages are built before the delete but written only after it succeeds, so a
				// refused delete leaves no messages behind.
				List msgList = systemMsgManager.addSystemMsg(dbm,phaseVO.modifyperson,"阶段",61,phaseVO.phaseid,phaseVO.projectid,0L,0L,"0",phvalues);		
				// The negative codes -100, -50, -200 and -250 each return their own failure
				// message without writing the operation record. Any other value is taken as
				// success.
				int err = phaseManageDAO.delPjPhase(dbm, phaseVO);
				if(err == -100)
				{
					cmdResp.setRetMsg("该节点不可裁减!");
					cmdResp.setFailFlag(true);
					return cmdResp;
				}
				else if(err == -50)
				{
					cmdResp.setRetMsg("该节点为其他节点的父节点，请先删除子节点，再删除父节点!");
					cmdResp.setFailFlag(true);
					return cmdResp;
				} 
				else if(err == -200)
				{
					cmdResp.setRetMsg("个人报工的阶段数据已存在，不能删除此阶段!");
					cmdResp.setFailFlag(true);
					return cmdResp;
				} 
				else if(err == -250)
				{
					cmdResp.setRetMsg("当前节点具有实际数据，不能删除此节点!");
					cmdResp.setFailFlag(true);
					return cmdResp;
				} 
				
				dbm.executeBatch(msgList);//回写消息表
				TotalTimelengthDAO totalTimelengthDAO = new TotalTimelengthDAO(dbm);
				// After a successful delete, the total time length is updated using the deleted
				// phase's id.
				totalTimelengthDAO.updateTotalTimelength(phaseVO.phaseid+"");
				cmdResp.setData(new HashMap());
				cmdResp.setRetMsg("删除节点成功");
				// Records the successful delete; control then reaches the shared return after the
				// chain.
				objectOperationRecordProcess.doProcess(dbm, objectOperationRecordProc, cmdResp);
			}
			else if(actName.equals("getnewphase"))
			{
				// Read-only: collects group and method plan lists plus the project's method id and
				// workload as strings.
				List grouplist = phaseManageDAO.groupPlanInfo(dbm);
				List methodlist = phaseManageDAO.methodPlanInfo(dbm);
				long projectID =  Long.parseLong(hmInput.get("projectID").toString());
				int methodid = phaseManageDAO.getprojectmethod(dbm, projectID);
				double projectworkload =  phaseManageDAO.getprojectworkload(dbm, projectID);
				HashMap resData = new HashMap();
				resData.put("grouplist", grouplist);
				resData.put("methodlist", methodlist);
				resData.put("methodid", methodid+"");
				resData.put("projectworkload", projectworkload+"");
				cmdResp.setData(resData);
				return cmdResp;
			}
			else if(actName.equals("deletePhase"))
			{
				String projectID = hmInput.get("projectID").toString();
				// The record's entity id is the project's type column from pj_baseinfo, and the
				// operation type is 8.
				objectOperationRecordProc.setEntityID(dbm.executeQueryInt("select type from pj_baseinfo where projectid="+Long.parseLong(projectID)));
				List list=new ArrayList();
				list.add(projectID);
				objectOperationRecordProc.setEntityInstanceID(list);
				objectOperationRecordProc.setOprIP(cmdReq.getUserInfo().getIPAddr());
				objectOperationRecordProc.setOprType(8);
				objectOperationRecordProc.setOprUser(Integer.parseInt(cmdReq.getUserInfo().getUserID()));
				phaseManageDAO.delPhase(dbm, projectID);
				HashMap resData = new HashMap();
				objectOperationRecordProcess.doProcess(dbm, objectOperationRecordProc, cmdResp);
				cmdResp.setData(resData);
			}
			// Reached by deletePhaseInfo, deletePhase and any action name that matched no branch.
			return cmdResp;
		} 
		catch (Exception e) {
			// Any exception becomes a failure response with its message, and the partly filled
			// operation record is still processed.
			e.printStackTrace();
			cmdResp.setRetMsg(e.getMessage());
			cmdResp.setFailFlag(true);
			objectOperationRecordProcess.doProcess(dbm, objectOperationRecordProc, cmdResp);
			return cmdResp;
		}
	} 
	
	/**
	 * Turns flat rows into nested JSON by sequencekey length. Rows are walked backwards with a
	 * stack of nodes not yet attached. A node takes each stack top whose key is exactly four
	 * characters longer as a child, so its children must follow it in the list. Rows A "0001", B
	 * "00010001", C "00010002", D "0002" give A with children [B, C], then D.
	 */
	private String genTreeJSON(List opnodeList,int isTopRefreshFlag) {
		Stack s = new Stack();
		// Every row must carry "sequencekey" and a boolean "_is_leaf"; getString and getBoolean
		// throw JSONException when either is missing.
		final String STR_IS_LEAF = "_is_leaf";
		
		// A null list yields "[]".
		if(opnodeList == null){
			opnodeList = new ArrayList();
		}
		for(int i=opnodeList.size()-1;i>=0;i--){
			List dispToJson = (List)opnodeList.get(i);
			JSONObject jsonObject = new JSONObject();
			for(int lt = 0; lt < dispToJson.size(); lt++) 
			{
				WorkitemFormField wff = (WorkitemFormField)dispToJson.get(lt);
				jsonObject.put(wff.getName(), wff.getValue());
			}
			int lenthofstr = jsonObject.getString("sequencekey").length();
			// Only -1 adds expanded=true; any other flag leaves the node's expansion unset.
			if(isTopRefreshFlag == -1) jsonObject.put("expanded",true);
			jsonObject.put("leaf", jsonObject.getBoolean(STR_IS_LEAF));
			if(s.size()>0){
				// 序列号比当前节点长4位的栈顶节点为其子节点
				JSONArray ja = new JSONArray();
				// Only an exact four-character difference links a node. A row two levels deeper
				// with no parent between them stays on the stack and ends up at top level.
				while(	s != null 
							&& s.size() >0 
							&& ((((JSONObject)s.peek()).getString("sequencekey").length() - lenthofstr)== 4 )){
					ja.add(s.pop());
				}
				if(ja.size()>0) jsonObject.put("children", ja);
				
			}			
			s.push(jsonObject);
		}
		// Nodes left on the stack are the top level; popping reverses the backward walk, so they
		// come out in their original list order.
		JSONArray ja = new JSONArray();
		if(s.size() >0)
		{
			try{
				while(s != null && s.size() >0 ){
					ja.add(s.pop());
				}
			}catch(Exception e){
			}
		}
		JSONObject tntmp = new JSONObject();
		return ja.toString();
	}
	
}
