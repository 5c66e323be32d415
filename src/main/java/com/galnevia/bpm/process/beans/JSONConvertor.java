/*
 * Converts workflow value objects into json-lib JSONObjects for the page, and turns indexed
 * step-user request parameters back into StepUserVO lists. stepUserVOToJSON does the most work:
 * based on initusertype it builds the selectable users under "abailableuser" and the preselected
 * users as comma-joined "userid" and "username" strings. Types 2 and 4 look users up through the
 * WFProductor, so they need the constructor that takes one. The other converters copy fields one
 * to one.
 */
package com.galnevia.bpm.process.beans;

import com.galnevia.bpm.config.vo.WFGroupUser;
import com.galnevia.bpm.process.WFProductor;
import com.galnevia.bpm.process.vo.StepUserVO;
import com.galnevia.bpm.process.vo.VPNameList;
import com.galnevia.bpm.process.vo.WFOperationInfo;
import com.galnevia.bpm.process.vo.WorkflowRoleUser;
import com.galnevia.bpm.process.vo.WorkflowVO;
import com.galnevia.business.utils.DateUtil2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.springframework.web.bind.RequestUtils;

public class JSONConvertor {
	/**
	 * Stays null when the no-argument constructor is used, and is read only in the initusertype 2
	 * and 4 branches.
	 */
	private WFProductor productor=null;
	
	public JSONConvertor(){
	}
	
	public JSONConvertor(WFProductor productor){
		this.productor = productor;
	}
	
	@SuppressWarnings("unchecked")
	public JSONObject stepUserVOToJSON(StepUserVO stepUserVO,int wfid,int asseetId,int wfStepId) throws Exception{
		// For a null input this builds json-lib's null JSONObject, which serialises as null rather
		// than as an empty object.
		JSONObject jsonobject=new JSONObject(stepUserVO==null);
		if(stepUserVO==null)
			return jsonobject;
		jsonobject.element("stepid", stepUserVO.stepid);
		jsonobject.element("stepcode", stepUserVO.stepcode);
		jsonobject.element("stepname", stepUserVO.stepname);
		jsonobject.element("fixflag", stepUserVO.fixflag);
		jsonobject.element("stepsel", stepUserVO.stepsel);
		jsonobject.element("usermode", stepUserVO.usermode);
		jsonobject.element("usermodestr", StepUserVO.getUserModeStr(stepUserVO.usermode));
		jsonobject.element("initusertype", stepUserVO.initusertype);
		jsonobject.element("steptype", stepUserVO.steptype);
		jsonobject.element("initusertype", stepUserVO.initusertype);
		jsonobject.element("mustinput", stepUserVO.mustinput);
		VPNameList existUser = stepUserVO.getExistUser();
		// Type 1: users are picked from the step's own available list, and tempMap indexes that
		// list by id so the preselected ids can be resolved to names.
		if(stepUserVO.initusertype==1){
			JSONArray jsonArray=new JSONArray();
			Map tempMap=new HashMap();
			if(stepUserVO.getAvailableUser()!=null && stepUserVO.getAvailableUser().size()>0){
				List availableUser = stepUserVO.getAvailableUser();
				int size=availableUser.size();
				for(int i=0;i<size;i++){
					VPNameList tempVPList=(VPNameList) availableUser.get(i);
					JSONObject JSONObj=new JSONObject();
					JSONObj.element("userid", tempVPList.id);
					JSONObj.element("username", tempVPList.name);
					jsonArray.add(JSONObj);
					tempMap.put(tempVPList.id,tempVPList);
				}
				jsonobject.element("abailableuser", jsonArray);	
			}
			// A user already assigned takes precedence over the configured initial ids.
			String userId = existUser != null && existUser.id != null
						? existUser.id : stepUserVO.inituserid;
			if(userId!=null){
				StringBuffer userids=new StringBuffer();
				StringBuffer userNames=new StringBuffer();
				// Ids missing from the available list are dropped: for "3,9" where only 3 (named
				// A) is available, the buffers hold "3," and "A,", and after trimming the result
				// is "3" and "A".
				String[] userIDs=userId.split(",");
				for(int i=0;i<userIDs.length;i++){
					VPNameList tempUser=(VPNameList)tempMap.get(userIDs[i]);
					userids.append(tempUser==null?"":tempUser.id+",");
					userNames.append(tempUser==null?"":tempUser.name+",");
				}
				// Both buffers grow together, so checking one length is enough to trim the
				// trailing comma from both.
				if(userNames.length()>0){
					userids.deleteCharAt(userids.length()-1);
					userNames.deleteCharAt(userNames.length()-1);
				}
				jsonobject.element("userid", userids.toString());
				jsonobject.element("username", userNames.toString());
			}
		}else if(stepUserVO.initusertype==2){
			// Type 2: inituserid must be non-null, because it is split on commas into the Vector
			// passed to getRoleUserList with the flow, asset and step ids.
			Vector userIds = new Vector();
			String initUserId = stepUserVO.inituserid;
			
			String[] initUserIdList = initUserId.split(",");
			for(String id:initUserIdList) userIds.add(id);
			List roleUserList =  productor.getRoleUserList(wfid, asseetId, wfStepId, userIds);
			JSONArray jsonArray = new JSONArray();
			// Wrapping the ids in commas makes contains match whole ids only, so ",12," does not
			// match user 2.
			String existUserIds = (existUser != null && existUser.id != null) ? ","+existUser.id+"," : null;
			if(roleUserList!=null && roleUserList.size()>0){
				StringBuffer userids=new StringBuffer();
				StringBuffer userNames=new StringBuffer();
				int size =  roleUserList.size();
				for(int i=0;i<size;i++){
					WorkflowRoleUser workRoleUser = (WorkflowRoleUser)roleUserList.get(i) ;
					JSONObject JSONObj=new JSONObject();
					JSONObj.element("userid", workRoleUser.userid);
					JSONObj.element("username", workRoleUser.username);
					JSONObj.element("roleid", workRoleUser.roleid);
					JSONObj.element("rolename", workRoleUser.rolename);
					jsonArray.add(JSONObj);
					// With no existing user, every returned role user is preselected; type 4 below
					// requires an existing user, so none is preselected there.
					if(existUserIds==null || existUserIds.contains("," + workRoleUser.userid+",")){
						userids.append(workRoleUser.userid+",");
						userNames.append(workRoleUser.username+",");
					}
				}
				if(userids.length()>0)
					userids.deleteCharAt(userids.length()-1);
				if(userNames.length()>0)
					userNames.deleteCharAt(userNames.length()-1);
				
				jsonobject.element("abailableuser", jsonArray);

				jsonobject.element("userid", userids.toString());
				jsonobject.element("username", userNames.toString());
			}
		}else if(stepUserVO.initusertype==4){
			// Type 4: inituserid must be a numeric group id, or parseInt throws
			// NumberFormatException.
			List wfGroupUserList = productor.getGroupUsers(Integer.parseInt(stepUserVO.inituserid)) ;	
			JSONArray jsonArray = new JSONArray();
			String existUserIds = (existUser != null && existUser.id != null) ? ","+existUser.id+"," : null;
			// An empty or null group list sets none of the three user keys.
			if(wfGroupUserList!=null && wfGroupUserList.size()>0){
				StringBuffer userids=new StringBuffer();
				StringBuffer userNames=new StringBuffer();
				int size =  wfGroupUserList.size();
				for(int i=0;i<size;i++){
					WFGroupUser workRoleUser = (WFGroupUser)wfGroupUserList.get(i) ;
					JSONObject JSONObj=new JSONObject();
					JSONObj.element("userid", workRoleUser.userid);
					JSONObj.element("username", workRoleUser.username);
					
					jsonArray.add(JSONObj);
					if(existUserIds!=null && existUserIds.contains("," + workRoleUser.userid + ",")){
						userids.append(workRoleUser.userid+",");
						userNames.append(workRoleUser.username+",");
					}
				}
				if(userids.length()>0)
					userids.deleteCharAt(userids.length()-1);
				if(userNames.length()>0)
					userNames.deleteCharAt(userNames.length()-1);
				
				jsonobject.element("abailableuser", jsonArray);

				jsonobject.element("userid", userids.toString());
				jsonobject.element("username", userNames.toString());
			}						
		}else{
			// Other types only echo the existing user, or empty strings when there is none.
			jsonobject.element("userid", (existUser != null && existUser.id != null) 
						? existUser.id : "");
			jsonobject.element("username", (existUser != null && existUser.id != null) 
						? existUser.name : "");
		}
		return jsonobject;
	}

	@SuppressWarnings("unchecked")
	public JSONObject workflowVOToJSON(WorkflowVO workflowVO){
		// A null workflow gives a JSON null; otherwise the fields are copied, with dates and
		// principal taken through getters.
		JSONObject jsonobject=new JSONObject(workflowVO==null);
		if(workflowVO==null)
			return jsonobject;
		jsonobject.element("flowInsID",workflowVO.flowInsID);
		jsonobject.element("flowid", workflowVO.flowid);
		jsonobject.element("flowname", workflowVO.flowname);
		jsonobject.element("status", workflowVO.status);
		jsonobject.element("userid", workflowVO.userid);
		jsonobject.element("user", workflowVO.user);
		jsonobject.element("startDate", workflowVO.getStartDate());
		jsonobject.element("endDate", workflowVO.getEndDate());
		jsonobject.element("pincipal", workflowVO.getPrincipal());
		jsonobject.element("stepNames", workflowVO.getStepNames());
		jsonobject.element("flowver", workflowVO.flowver);
		jsonobject.element("stopusername", workflowVO.stopusername);
		return jsonobject;
	}

	/**
	 * Reads countParam, then for each index i reads prifix[i][userid], [stepid] and [usermode];
	 * for prifix "steps" and count 2 the keys are "steps[0][userid]" to "steps[1][usermode]".
	 * Missing values default to "" and -1, and a zero or absent count returns null rather than an
	 * empty list.
	 */
	public List<StepUserVO> parseStepUserList(HttpServletRequest request,String prifix,String countParam){
		List<StepUserVO> result = null;
		int count = RequestUtils.getIntParameter(request, countParam, 0);
		if(count > 0){
			result = new ArrayList<StepUserVO>();
			for(int i=0; i<count; i++){
				StepUserVO vo = new StepUserVO();
				vo.inituserid = RequestUtils.getStringParameter(request, prifix + "[" + i +"][userid]","");
				vo.stepid = RequestUtils.getIntParameter(request, prifix + "[" + i +"][stepid]",-1);
				vo.usermode = RequestUtils.getIntParameter(request, prifix + "[" + i +"][usermode]",-1);
				result.add(vo);
			}
		}
		return result;
		
	}

	
	@SuppressWarnings("unchecked")
	public JSONObject wFOperationInfoToJSON(WFOperationInfo wFOperationInfo){
		JSONObject jsonobject = new JSONObject(wFOperationInfo == null);
		if(wFOperationInfo == null) return jsonobject;
		jsonobject.element("id",wFOperationInfo.getId());
		jsonobject.element("entityid", wFOperationInfo.getEntityid());
		jsonobject.element("itemid", wFOperationInfo.getItemid());
		jsonobject.element("wfid", wFOperationInfo.getWfid());
		jsonobject.element("wfstepid", wFOperationInfo.getWfstepid());
		jsonobject.element("flowid", wFOperationInfo.getFlowid());
		jsonobject.element("flowname", wFOperationInfo.getFlowname());
		jsonobject.element("stepid", wFOperationInfo.getStepid());
		jsonobject.element("stepname", wFOperationInfo.getStepname());
		jsonobject.element("opertype", wFOperationInfo.getOpertype());
		jsonobject.element("opertypename", wFOperationInfo.getOpertypeName());
		jsonobject.element("operuser", wFOperationInfo.getOperuser());
		jsonobject.element("operusername", wFOperationInfo.getOperusername());
		// The operation time and start date are rendered through DateUtil2 at second precision.
		jsonobject.element("opertime", DateUtil2.getDateSecondFormat(wFOperationInfo.getOpertime()));
		jsonobject.element("startdate", DateUtil2.getDateSecondFormat(wFOperationInfo.getStartdate()));
		jsonobject.element("delflag", wFOperationInfo.getDelflag());
		// The "opinion" key is filled from getOpiniton.
		jsonobject.element("opinion", wFOperationInfo.getOpiniton());
		jsonobject.element("note", wFOperationInfo.getNote());
		return jsonobject;
	}
}
