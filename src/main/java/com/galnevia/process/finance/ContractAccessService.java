/*
 * Handles contract access-control commands, choosing a branch by the request's action name. Each
 * branch reads its inputs from the request's data map and calls a ContractAccessDAO method with
 * the inherited dbm. The result goes back in a CommandResponse, as a data map, a return message,
 * or both. Read actions whose channel is "mainpage" also compute a displayFlag, and for that
 * flowid and stepid must parse as integers. An unknown action name, or any exception thrown inside
 * the try block, is logged and reported through the fail flag and return message instead of being
 * thrown.
 */
package com.galnevia.process.finance;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.finance.dao.ContractAccessDAO;
import com.galnevia.process.finance.vo.ContractAccessVO;
import com.galnevia.process.finance.vo.RoleAccessVO;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class ContractAccessService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(ContractAccessService.class.getName());
	public ContractAccessService(){
	}
	/**
	 * The cast to CommandRequest happens before the try block, so a Command of another type
	 * escapes as a ClassCastException instead of becoming a failed response.
	 */
	public CommandResponse service(Command commandObj) throws CommandException {
		CommandRequest cmdReq = (CommandRequest)commandObj;
		CommandResponse cmdRes = new CommandResponse();
		String service = cmdReq.getActionName();
		HashMap data = cmdReq.getData();
		// A new DAO is created on every call, so branches share no DAO state between requests.
		ContractAccessDAO dao = new ContractAccessDAO();
		try{
			if(service.equals("getContractAccessList") || service.equals("getMainPageContractAccessList")){ // 查询合同权限控制.
				// A missing contractID makes toString throw; the catch below turns that into a
				// failed response.
				String contractID = data.get("contractID").toString();
				List contractAccessList=dao.getContractAccessList(dbm,contractID);
				HashMap _map=new HashMap();
				{
					ContractAccessDAO _tmpDao=new ContractAccessDAO();
					String flowid=(String)data.get("flowid");
					String stepid=(String)data.get("stepid");
					String domainID=(String)data.get("domainID");
					String channel=(String)data.get("channel");
					// displayFlag is added only for the mainpage channel. A missing or non-numeric
					// flowid or stepid then fails the whole request, even though the list has
					// already been fetched.
					if(channel!=null && channel.equals("mainpage"))
						_map.put("displayFlag",_tmpDao.getDisplayFlag(dbm,contractID,Integer.parseInt(flowid),Integer.parseInt(stepid),domainID));
				}
				_map.put("contractAccessList",contractAccessList);
				cmdRes.setData(_map);
				cmdRes.setRetMsg("");
				return cmdRes;
			}else if(service.equals("addContractAccess")){ // 添加合同权限控制.
				ContractAccessVO vo = (ContractAccessVO)data.get("contractAccessInfo");
				// The modifier is always the session user, which overwrites any value already set
				// on the submitted VO.
				vo.setModifyPerson(cmdReq.getUserInfo().getUserID());
				dao.addContractAccess(dbm,vo);
				cmdRes.setData(new HashMap());
				return cmdRes;
			}else if(service.equals("deleteContractAccess")){ //删除合同权限控制.
				String projectID = data.get("projectID").toString();
				String contractID= data.get("contractID").toString();
				dao.deleteContractAccess(dbm,projectID,contractID);
				cmdRes.setData(new HashMap());
				return cmdRes;
			}else if(service.equals("delVisitorAccess")){//删除访客权限
				// The info array is passed to the DAO as it is; its layout is decided there.
				String info[] = (String[])data.get("info");
				String contractID = data.get("contractID").toString();
				dao.delVisitorAccess(dbm,contractID,info);
				cmdRes.setRetMsg("删除访客访问控制成功");
				return cmdRes;
			}else if (service.equals("addVisitorAccess"))
			{ //添加被授权用户的权限
				 String userstr = (String)data.get("userstr");
		         String rolestr = (String)data.get("rolestr");
		         UserInfo userInfo = (UserInfo)data.get("Mod");
		         String accessType = (String)data.get("obj");
		         String contractID = data.get("contractID").toString();
				 // userstr is a comma-separated list of user IDs, and each one gets its own insert
				 // with the same role and access type 1. For example, userstr "12,15" with rolestr
				 // "3" gives rows (role 3, user 12) and (role 3, user 15). A non-numeric entry
				 // stops the loop, but entries before it have already been passed to
				 // addVisitorAccess.
				 String[] users = userstr.split(",");
				 for(int i=0;i<users.length;i++){
					 String userid = users[i];
					 RoleAccessVO pnvo = new RoleAccessVO();
					 pnvo.setRoleID(Integer.parseInt(rolestr));
					 pnvo.setUserID(Integer.parseInt(userid));
		             pnvo.setAccessType(1);
					 // The modifier here comes from the "Mod" object in the data map, not from the
					 // request's own user info.
					 pnvo.setModifyPerson(Integer.parseInt(userInfo.getUserID()));
					 dao.addVisitorAccess(dbm,contractID,pnvo);
				 }
				 cmdRes.setRetMsg("添加访问控制成功");
				return cmdRes;
			}else if(service.equals("getuserVisitorAccess") ){
				ContractAccessDAO _tmpDao=new ContractAccessDAO();
				String contractID = (String)data.get("contractID");
				// The access list is returned as a single string, unlike the ArrayList returned by
				// getVisitorAccess.
				String userStr = _tmpDao.getuserVistorAccess(dbm,contractID);
				HashMap _map=new HashMap();
				_map.put("accesslist",userStr);
				{
					String flowid=(String)data.get("flowid");
					String stepid=(String)data.get("stepid");
					String domainID=(String)data.get("domainID");
					String channel=(String)data.get("channel");
					if(channel!=null && channel.equals("mainpage"))
						_map.put("displayFlag",_tmpDao.getDisplayFlag(dbm,contractID,Integer.parseInt(flowid),Integer.parseInt(stepid),domainID));
				}
				cmdRes.setData(_map);
				return cmdRes;
			}else if (service.equals("getcontractaccesslist"))
			{
				String typeid = (String)data.get("type");
				Vector returnlist = dao.getcotractlist(dbm,typeid);
				HashMap map = new HashMap();
				map.put("returnlist",returnlist);
				cmdRes.setData(map);
				cmdRes.setRetMsg("获取列表数据成功");
				return cmdRes;
			}else if (service.equals("getVisitorAccess") || service.equals("getMainPageVisitorAccess")) //获取合同访客访问权限控制
			{
					String contractID = data.get("contractID").toString();
					ArrayList accesslist = dao.getVisitorAccess(dbm,contractID);
					HashMap _map=new HashMap();
					_map.put("accesslist",accesslist);
					{
						ContractAccessDAO _tmpDao=new ContractAccessDAO();
						String flowid=(String)data.get("flowid");
						String stepid=(String)data.get("stepid");
						String domainID=(String)data.get("domainID");
						String channel=(String)data.get("channel");
						if(channel!=null && channel.equals("mainpage"))
							_map.put("displayFlag",_tmpDao.getDisplayFlag(dbm,contractID,Integer.parseInt(flowid),Integer.parseInt(stepid),domainID));
					}
					cmdRes.setData(_map);
					cmdRes.setRetMsg("查询访客访问控制成功");
					return cmdRes;
			}else if(service.equals("contractMenuAction") || service.equals("getMainPageContractInfo")){

				// The value under "channel" is stored in domainID. "mainpage" selects the per-user
				// menu list for the given flow step; any other value uses the contract-only list.
				String domainID = (String)data.get("channel");
				String flowid=(String)data.get("flowid");
				String stepid=(String)data.get("stepid");
				UserInfo _userInfo=null;
				String contractID =  data.get("contractID").toString();
				ArrayList _ar=new ArrayList();
				String _statname="";
				if(domainID!=null && domainID.equals("mainpage")) {
					_userInfo=cmdReq.getUserInfo();
					// This needs a logged-in user on the request and numeric flowid and stepid.
					_ar=dao.getMenuList(dbm,contractID,Integer.parseInt(flowid),Integer.parseInt(stepid),_userInfo.getUserID());
				}
				else
					_ar=dao.getMenuList(dbm,contractID);
				// 权限为0,
				if(_ar ==null || _ar.size()==0) {
					// When the user gets no menu entries, the contract's current status name is
					// looked up instead. It comes from workprocess_stat rows for object 9 matching
					// finstatus. contractID is trimmed and parsed as a long, so a non-numeric ID
					// fails the request. Otherwise "stat" stays the empty string.
					_statname=dbm.executeQueryString("select (select distinct statname from workprocess_stat where delflag=0 and objectid=9 and statid=a.finstatus) finstatusname from fin_cbs_baseinfo a where delflag=0 and contractid="+Long.parseLong(contractID.trim()));
				}
				HashMap _map=new HashMap();
				_map.put("domainlist",_ar);
				_map.put("stat",_statname);
				cmdRes.setData(_map);
				cmdRes.setRetMsg("查询合同权限控制成功");
				return cmdRes;

			}

			// Only action names matched by no branch reach this point; every branch above returns
			// on success.
			log.error("无效的动作名称["+service+"]");
			cmdRes.setRetMsg("无效的动作名称["+service+"]");
			cmdRes.setFailFlag(true);
		}catch(Exception e){
			log.error("ContractAccessService [message]" + e.getMessage() + " [String]" + e.toString());
			// The exception's message becomes the user-facing return message and may be null.
			cmdRes.setRetMsg(e.getMessage());
			cmdRes.setFailFlag(true);
		}
		return cmdRes;
	}
}
