/*
 * Handles the current user's workflow messages: a paged list, marking messages, marking one as
 * pending, deleting, reading one message's details, and sending a workflow notice for it.
 * `service` routes by action name, and every branch works through a single `FlowMesDao` created
 * for that call. Each branch passes the requesting user's id with the data it reads from the
 * request map. Failures of any kind are reported through the response's message and fail flag
 * rather than thrown.
 */
package com.galnevia.bpm.config;

import com.galnevia.bpm.config.dao.FlowMesDao;
import com.galnevia.bpm.config.dao.WorkFlowMsgDAO;
import com.galnevia.bpm.config.vo.WFinformVO;
import com.galnevia.bpm.process.vo.ObjectVO;
import com.galnevia.bpm.process.vo.StepVO;
import com.galnevia.bpm.process.vo.WorkflowVO;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;
import java.util.List;

/**
 * 
 * 流程消息Service
 * @Package: com.galnevia.bpm.config
 * @ClassName: FlowMessageservice
 */
public class FlowMessageservice extends AbstractService{
	/**
	 * @param command 命令实体
	 * @return 返回CommandResponse
	 * @throws CommandException 运行异常类
	 */
	public CommandResponse service(Command command) throws CommandException {
        CommandRequest request = (CommandRequest)command;
        CommandResponse response = new CommandResponse();
        String actionName = request.getActionName();
        // The data map and user are read before the action name is checked, so these lines run
        // even for an empty action.
        HashMap hashMap = request.getData();
        FlowMesDao flowMesDao = new FlowMesDao();
        UserInfo userInfo =  request.getUserInfo();
        if (actionName == null || actionName.equals("")) {
            response.setRetMsg("此命令不存在");
            response.setFailFlag(true);
            return response;
        }
        try {
        	if(actionName.equals("getflowMessageList"))
        	{
        		HashMap responseData = new HashMap();
        		// A missing paging or sort parameter makes `toString` throw. That exception is
        		// caught below and becomes a failed response.
        		int pageNo = Integer.parseInt(hashMap.get("pageNo").toString());
        		int pageSize = Integer.parseInt(hashMap.get("pageSize").toString());
        		String orderCol = hashMap.get("sortName").toString();
        		String orderType = hashMap.get("sortDir").toString();
        		// the sort column may only be a plain column name and the direction only asc or desc
        		if (!orderCol.matches("\\s*[A-Za-z0-9_.]*\\s*") || !orderType.matches("(?i)\\s*(asc|desc)?\\s*")) {
        			throw new IllegalArgumentException("排序参数无效");
        		}
        		String pageflag = hashMap.get("scope").toString();
        		String fromType = hashMap.get("fromType").toString();
        		List messagelist = flowMesDao.getFlowMessageList(dbm, userInfo.getUserID(), pageflag, pageNo, pageSize, orderCol, orderType, fromType);
        		// These totals are read from the same `flowMesDao` right after
        		// `getFlowMessageList`, so they reflect that query and must follow it.
        		int pageTotal = flowMesDao.getPageTotal();
        		int rowTotal = flowMesDao.getRowTotal();
        		responseData.put("msgList", messagelist);
        		responseData.put("pageTotal", new Integer(pageTotal));
        		responseData.put("rowTotal", new Integer(rowTotal));
        		response.setData(responseData);
        	}else if(actionName.equals("updateflowmestype")){
        		// "msgIDList" must arrive as a `List`. Any other type fails the cast and is
        		// reported as a failed response.
        		List al = (List)hashMap.get("msgIDList");
        		flowMesDao.updateflowmestype(dbm, al, userInfo.getUserID());
        		response.setData(new HashMap());
        	}else if(actionName.equals("updateflowmespending"))
        	{
        		String msgid = (String)hashMap.get("msgID");
        		flowMesDao.updateflowmesPending(dbm, msgid, userInfo.getUserID());
        		response.setData(new HashMap());
        	}else if(actionName.equals("deleteflowMes")){
        		List al  = (List)hashMap.get("msgIDList");
        		flowMesDao.deleteflowMes(dbm, al, userInfo.getUserID());
        		response.setData(new HashMap());
        	}else if(actionName.equals("getmespending")){
        		// All four values must be numeric strings. `type` is passed through to
        		// `getmespending` unchanged.
        		int msgid = Integer.parseInt((String)hashMap.get("msgid"));
        		int type = Integer.parseInt((String)hashMap.get("type"));
        		int objflowid = Integer.parseInt((String)hashMap.get("objflowid"));
        		int objstepid = Integer.parseInt((String)hashMap.get("objstepid"));
        		WFinformVO vo =flowMesDao.getmespending(dbm,msgid,objflowid,objstepid,type);
        		HashMap responData = new HashMap();
        		responData.put("vo",vo);
        		response.setData(responData);
        	}else if(actionName.equals("sendinform")){
        		WorkflowVO workflowVO = null;
        		StepVO stepVO = null;
        		ObjectVO objectVO = null;
        		workflowVO = new WorkflowVO();
    			stepVO = new StepVO();
    			objectVO = new ObjectVO();
        		
        		String msgid = (String)hashMap.get("msgid");
        		String objflowid = (String)hashMap.get("objflowid");
        		String objstepid = (String)hashMap.get("objstepid");
        		// The same type value 4 is used to look up the message and as the message type
        		// given to `sendWorkFlowMsg`.
        		int typ = 4;
        		WFinformVO vo =flowMesDao.getmespending(dbm,Integer.parseInt(msgid),Integer.parseInt(objflowid),Integer.parseInt(objstepid),typ);
        		int userid =Integer.parseInt(userInfo.getUserID());
        		// The dealing person from the looked-up record becomes both the step's principal
        		// and the recipient argument of the send.
        		String dmsgMan = vo.getDealperson();
        		
        		WorkFlowMsgAPI msgAPI = new WorkFlowMsgAPI(new WorkFlowMsgDAO(dbm));
				
				workflowVO.flowid = vo.getFlowid();
				workflowVO.flowInsID = vo.getObjflowid();
				workflowVO.flowname = vo.getFlowname();
				objectVO.entityid = vo.getObjecttype();
				objectVO.objectid = vo.getObjectid();
				// `entityid` and `objectid` are set before `initObjCode` runs and before the name
				// lookup that follows it.
				objectVO.initObjCode(dbm);
				objectVO.objectname = EntityUtils.getNameByID(dbm, objectVO.entityid, objectVO.objectid);
				workflowVO.object = objectVO;
				workflowVO.setStartDate(vo.getFlowstartdate());
				workflowVO.setEndDate(vo.getFlowenddate());
				stepVO.limit = vo.getLimittime();
				stepVO.setUnit(vo.getLimittype());
				stepVO.startdate = vo.getStepstartdate();
				stepVO.stepid = vo.getStepid();
				stepVO.stepInsID = vo.getObjstepid();
				stepVO.stepname = vo.getStepname();
				stepVO.setPrincipal(dmsgMan);
				// Only the user id, the two filled VOs, the type and the recipient are passed. The
				// response carries an empty map on success.
				msgAPI.sendWorkFlowMsg(userid, workflowVO, stepVO, typ, dmsgMan);
				response.setData(new HashMap());
        	}
        } catch (Exception e) {
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
        }
        return response;
	}
	
}
