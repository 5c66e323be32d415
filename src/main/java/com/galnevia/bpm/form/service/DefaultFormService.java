/*
 * Serves the form pages of a workflow. service reads the request's action name and calls one
 * private handler, passing a DefaultFormDao built on the inherited dbm. Each handler reads string
 * parameters from the request data map. It then works through the DAO, the WFProductor workflow
 * engine, or SQL strings run directly on dbm, and returns a CommandResponse whose data map holds
 * the results. Handlers that save or submit a step convert the next-step users into a JSONArray
 * through JSONConvertor. Most handlers catch any Exception and rethrow it as CommandException;
 * service then turns that into a failed response carrying the message.
 */
package com.galnevia.bpm.form.service;

import com.galnevia.bpm.form.dao.CfgFormDao;
import com.galnevia.bpm.form.dao.DefaultFormDao;
import com.galnevia.bpm.form.dao.FromToolsConfigDao;
import com.galnevia.bpm.form.vo.BugInfo;
import com.galnevia.bpm.form.vo.DefAnnotateInfo;
import com.galnevia.bpm.form.vo.DefRemark;
import com.galnevia.bpm.form.vo.DefReviewPerVO;
import com.galnevia.bpm.form.vo.DefReviewVo;
import com.galnevia.bpm.process.WFProductor;
import com.galnevia.bpm.process.beans.JSONConvertor;
import com.galnevia.bpm.process.vo.StepInfo;
import com.galnevia.bpm.process.vo.StepUserVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.web.action.UserInfo;
import com.galnevia.workflow.dao.AppendWorkflowDAO;
import com.galnevia.workflow.system.StepPersonService;
import com.galnevia.workflow.util.VPWorkFlowAct;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;

import org.apache.struts.upload.FormFile;

/**
 * Handlers reach the database through the dbm field inherited from AbstractService; the class adds
 * no instance state of its own.
 */
public class DefaultFormService extends AbstractService { 
	/**
	 * A single static logger shared by every instance; service and most handlers log error
	 * messages through it before the failure reaches the client.
	 */
	private static ILogger log = LoggerManager.getInstance().create(DefaultFormService.class.getName());
	
	
	/**
	 * Dispatches on an exact, case-sensitive match of the action name, for example "back" goes to
	 * back. A CommandException from a handler or from an unknown name does not reach the caller:
	 * it is logged and returned as a response with the fail flag and the exception message. Other
	 * runtime exceptions are not caught here.
	 */
	@Override
	public CommandResponse service(Command command) throws CommandException {
		// The command must be a CommandRequest; the cast sits outside the try, so any other
		// Command type fails with ClassCastException.
		CommandRequest req = (CommandRequest) command;
		CommandResponse res = new CommandResponse();
		String actionName = req.getActionName();
		// One DAO per call, sharing this service's dbm, is handed to whichever handler is chosen.
		DefaultFormDao db = new DefaultFormDao(this.dbm);
		
		try {			
			if ("getCurrentFormType".equals(actionName)) {
				return getCurrentFormType(command,db);
			}else if ("getDefaultFormValue".equals(actionName)) {
				return getDefaultFormValue(command,db);
			}else if ("saveDefaultFormValue".equals(actionName)) {
				return saveDefaultFormValue(command,db);
			}else if ("setStepsUsers".equals(actionName)) {
				return setStepsUsers(command,db);
			}else if ("changeUser".equals(actionName)) {
				return changeUser(command,db);
			}else if ("back".equals(actionName)) {
				return back(command,db);
			}else if ("getReviewStep".equals(actionName)) {
				return getReviewStep(command,db);
			}else if ("sendAnnotateOverAction".equals(actionName)) {
				return sendAnnotateOverAction(command,db);
			}else if ("addAnnotateAction".equals(actionName)) {
				return addAnnotateAction(command,db);
			}else if ("deleteAnnotateAction".equals(actionName)) {
				return deleteAnnotateAction(command,db);
			}else if ("getAnnotateInfoAction".equals(actionName)) {
				return getAnnotateInfoAction(command,db);
			}else if ("updateAnnotate".equals(actionName)) {
				return updateAnnotate(command,db);
			}else if ("getAppendWorkFlowLis".equals(actionName)) {
				return getAppendWorkFlowLis(command,db);
			}else if ("submitReview".equals(actionName)) {
				return submitReview(command,db);
			}else if ("getNames".equals(actionName)) {
				return getNames(command,db);
			}else if ("getAnnotateBugInfo".equals(actionName)) {
				return getAnnotateBugInfo(command,db);
			}else if ("updateAnnotatebug".equals(actionName)) {
				return updateAnnotatebug(command,db);
			}else if ("deleteAnnotatebug".equals(actionName)) {
				return deleteAnnotatebug(command,db);
			}else if ("saveAnnotateInfo".equals(actionName)) {
				return saveAnnotateInfo(command,db);
			}else if ("getStepInfo".equals(actionName)) {
				return getStepInfo(command,db);
			}else {
				// Thrown inside the try, so an unknown action name produces a failed response
				// whose message starts with that name, not an exception.
				throw new CommandException(actionName+"命令不存在");
			}			
		} catch (CommandException be) {
			log.error("[message]:" + be.getMessage());
			// A failed response keeps no data map, because it is a fresh object and the handler's
			// response was never returned.
			res.setFailFlag(true);
			res.setRetMsg(be.getMessage());
		}		
		return res;
	}
	
	/**
	 * Assigns the users chosen on the form to a step instance and then runs the workflow action on
	 * it. The result of execAction goes back as the string under "ret".
	 */
	private CommandResponse setStepsUsers(Command command,
			DefaultFormDao db) throws CommandException {
		CommandRequest req = (CommandRequest) command;
		UserInfo user = req.getUserInfo();
		WFProductor wf = new WFProductor(user.getUserID(),this.dbm);
		HashMap paramsMap = req.getData();
		HashMap acceptParamsMap = new HashMap();
		CommandResponse res = new CommandResponse();		
		// Both IDs are parsed before the try, so a missing or non-numeric value raises
		// NumberFormatException straight out of service instead of becoming a failed response.
		Integer flowInsID = Integer.valueOf((String) paramsMap.get("flowInsID"));
		Integer flowStepInsID = Integer
						.valueOf((String) paramsMap.get("flowStepInsID"));
		try {
			List stepUserVOList = (List) paramsMap.get("stepUserVoList");
			// Users are recorded first so execAction runs on the same flow and step instance after
			// the request's assignment is in place.
			wf.setStepUser(flowInsID, flowStepInsID, stepUserVOList);	
			int ret = wf.execAction(flowInsID.intValue(), flowStepInsID.intValue());			
			// The int result is sent as text, for example 1 becomes "1".
			acceptParamsMap.put("ret", ret+"");
			res.setData(acceptParamsMap);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return res;
	}

	/**
	 * Hands the step instance to the users given in the request, passing the "users" value to
	 * chgOwner as-is. It returns an empty data map.
	 */
	private CommandResponse changeUser(Command command,
			DefaultFormDao db) throws CommandException {
		CommandRequest req = (CommandRequest) command;
		UserInfo user = req.getUserInfo();
		WFProductor wf = new WFProductor(user.getUserID(),this.dbm);
		HashMap paramsMap = req.getData();
		CommandResponse res = new CommandResponse();		
		Integer flowInsID = Integer.valueOf((String) paramsMap.get("flowInsID"));
		Integer stepInsID = Integer.valueOf((String) paramsMap.get("stepInsID"));	
		// toString is called outside the try, so a missing "users" key throws NullPointerException
		// from service.
		String users = paramsMap.get("users").toString();
		try {
			wf.chgOwner(flowInsID, stepInsID, users);
			res.setData(new HashMap());
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return res;
	}

	/**
	 * Moves the flow instance back from the given step, then removes the form data that
	 * DefaultFormDao stores for that step and form type.
	 */
	private CommandResponse back(Command command, DefaultFormDao db) throws CommandException {
		CommandRequest req = (CommandRequest) command;
		UserInfo user = req.getUserInfo();
		WFProductor wf = new WFProductor(user.getUserID(),this.dbm);
		HashMap paramsMap = req.getData();
		CommandResponse res = new CommandResponse();		
		Integer flowInsID = Integer.valueOf((String) paramsMap.get("flowInsID"));
		Integer stepInsID = Integer.valueOf((String) paramsMap.get("stepInsID"));
		Integer formtype = Integer.valueOf((String) paramsMap.get("formtype"));
		try {
			// The engine step runs first; if it throws, backDeleteData is skipped and the stored
			// form data stays untouched.
			wf.back(flowInsID, stepInsID);
			db.backDeleteData(flowInsID, stepInsID,formtype);	
			res.setData(new HashMap());
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return res;
	}

	/**
	 * Looks up the form type configured for a flow and step definition, plus the step's name and
	 * type from CfgFormDao. All three are returned under "type", "stepName" and "steptype".
	 */
	private CommandResponse getCurrentFormType(Command command, DefaultFormDao db) throws CommandException {
		CommandRequest req = (CommandRequest) command;
		HashMap dataMap = new HashMap();
		CommandResponse res = new CommandResponse();
		res.setData(dataMap);
		try{
			HashMap param = req.getData();
			String flowid = (String) param.get("flowid");
			String stepid = (String) param.get("stepid");
			String type = db.getFormType(flowid,stepid);
			// The step map is read by the keys "name" and "stype"; a null map throws inside the
			// try and becomes a failed response.
			Map stepmap = (new CfgFormDao(this.dbm)).getStepName(flowid,stepid);
			String stepName = (String)stepmap.get("name");
			String steptype = (String)stepmap.get("stype");
			HashMap map = new HashMap();
			map.put("type", type);
			map.put("stepName", stepName);
			map.put("steptype", steptype);
			res.setData(map);
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return res;
	}
	/**
	 * Loads the data that opens a form. The six numeric IDs are parsed up front, so any missing or
	 * non-numeric one fails the whole call. Form type "8" returns a DefRemark under "remarkvo" and
	 * form type "4" returns a DefAnnotateInfo under "spVo", each with its step list and a "jarr"
	 * array. Any other form type returns only the button list.
	 */
	private CommandResponse getDefaultFormValue(Command command, DefaultFormDao db) throws CommandException{
		CommandRequest req = (CommandRequest) command;
		HashMap dataMap = new HashMap();
		CommandResponse res = new CommandResponse();
		res.setData(dataMap);
		try{
			HashMap param = req.getData();
			int flowid = Integer.parseInt((String) param.get("flowid"));
			int flowexpid = Integer.parseInt((String) param.get("flowexpid"));
			int stepexpid = Integer.parseInt((String) param.get("stepexpid"));
			int stepid = Integer.parseInt((String) param.get("stepid"));
			int objecttype = Integer.parseInt((String) param.get("objecttype"));
			int objectid = Integer.parseInt((String) param.get("objectid"));
			String formtype = (String) param.get("formtype");
			UserInfo user = req.getUserInfo();			
			HashMap map = new HashMap();
			if("8".equals(formtype)){//修改意见
				HashMap m = db.getDefRemark(flowid,stepid,flowexpid,stepexpid,objecttype,objectid,user.getUserID());
				DefRemark vo = (DefRemark)m.get("remarkvo");
				// The DAO returns the value object and its step list as separate entries; the list
				// is attached to the object here so the page receives one object.
				vo.setSteplist((List)m.get("list"));
				map.put("jarr", (JSONArray)m.get("jarr"));
				map.put("remarkvo", vo);
			}else if("4".equals(formtype)){
				HashMap m = db.getDefAnnotateinfo(flowid,stepid,flowexpid,stepexpid,objecttype,objectid,user.getUserID());
				DefAnnotateInfo vo = (DefAnnotateInfo)m.get("spVo");
				List l = (List)m.get("list");
				JSONArray jarr = (JSONArray)m.get("jarr");
				vo.setSteplist(l);
				map.put("jarr", jarr);
				map.put("spVo", vo);
			}
			FromToolsConfigDao fromToolsConfigDao = new FromToolsConfigDao(dbm);
			// The button list is added for every form type. The integer IDs are turned back into
			// strings, for example 12 becomes "12".
			List ftlist = fromToolsConfigDao.getFormButtonsLists(flowid + "", stepid + "",flowexpid+"", stepexpid+"", user.getUserID());
			map.put("list", ftlist);
			res.setData(map);
		} catch(Exception e){
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return res;
	}
	
	/**
	 * Saves, or with flag 1 also submits, the text of a form-type "8" or "4" form for the flow and
	 * step instance. It then records any attached files and returns the next step's details and
	 * candidate users. The flow and step instance IDs (flowexpid and stepexpid) fill the value
	 * object's flow and step fields.
	 */
	private CommandResponse saveDefaultFormValue(Command command, DefaultFormDao db) throws CommandException{
		CommandRequest req = (CommandRequest) command;
		HashMap dataMap = new HashMap();
		CommandResponse res = new CommandResponse();
		UserInfo user = req.getUserInfo();
		res.setData(dataMap);
		try{
			HashMap param = req.getData();
			int flowexpid = Integer.parseInt((String) param.get("flowexpid"));
			int stepexpid = Integer.parseInt((String) param.get("stepexpid"));
			int objecttype = Integer.parseInt((String) param.get("objecttype"));
			int objectid = Integer.parseInt((String) param.get("objectid"));
			String formtype = (String) param.get("formtype");
			String description = (String) param.get("description");//正文
			int flag = Integer.parseInt((String) param.get("flag"));//判断是直接保存正文，还是保存正文后直接提交，0为保存，1为提交
			String remarkid = (String) param.get("remarkid");
			String remarkPer = (String) param.get("remarkPer");
			String annotateinfoid = (String) param.get("annotateinfoid");
			List stepUserVoList = (List) param.get("stepUserVoList");			
			HashMap map = new HashMap();
			if("8".equals(formtype)){//修改意见
				DefRemark vo =new DefRemark();
				vo.setFlowid(flowexpid);
				vo.setStepid(stepexpid);
				vo.setRemark(description);
				vo.setRemarkid(remarkid);
				vo.setSteplist(stepUserVoList);
				// The DAO returns a map with the saved record ID, the next-step user list, the
				// step definition and process instance values, and "ret". Only the keys read below
				// are relied on.
				Map hs = db.saveDefaultRemark(vo,flag,user.getUserID());
				List list = (List)hs.get("nextStepUserList");
				WFProductor wf = new WFProductor(user.getUserID(), this.dbm);
				JSONConvertor convertor = new JSONConvertor(wf);
				JSONArray jarr = new JSONArray();
				// The DAO's "nextStepUserList" must not be null. Each StepUserVO is converted with
				// the object type, object ID and flow instance ID, and the raw list is also
				// returned under "nextStepUserList".
				for (int i = 0, len = list.size(); i < len; i++) {
					jarr.add(convertor.stepUserVOToJSON((StepUserVO) list.get(i), objecttype, objectid,flowexpid));
				}
				String stepDefId = (String)hs.get("stepDefId");
				// Missing step details become empty strings so the client always gets text under
				// these keys.
				if(null==stepDefId){
					stepDefId = "";
				}
				String processInstanceId = (String)hs.get("processInstanceId");
				if(null==processInstanceId){
					processInstanceId = "";
				}
				
				String stepDefName = (String)hs.get("stepDefName");
				if(null==stepDefName){
					stepDefName = "";
				}

				map.put("stepDefId", stepDefId);
				map.put("stepDefName", stepDefName);
				map.put("processInstanceId", processInstanceId);
				map.put("remarkid", hs.get("remarkid"));
				map.put("jarr", jarr);
				map.put("nextStepUserList", hs.get("nextStepUserList"));
				// Concatenation turns a missing "ret" into the text "null", and an int result such
				// as 1 into "1".
				map.put("returnVal", hs.get("ret")+"");				
			}else if("4".equals(formtype)){
				// annotflag is read only for form type "4"; form type "8" has no such field.
				String annotflag = (String) param.get("annotflag");
				DefAnnotateInfo vo = new DefAnnotateInfo();
				vo.setFlowid(flowexpid);
				vo.setStepid(stepexpid);
				vo.setRemark(description);
				vo.setAnnotflag(annotflag);
				vo.setSteplist(stepUserVoList);
				vo.setAnnotateinfoid(annotateinfoid);	
				// Same save contract as the form-type "8" branch, but the saved record's ID comes
				// back under "annotateinfoid" instead of "remarkid".
				Map hs = db.saveDefAnnotateInfo(vo,flag, user.getUserID());
				List list = (List)hs.get("nextStepUserList");
				WFProductor wf = new WFProductor(user.getUserID(), this.dbm);
				JSONConvertor convertor = new JSONConvertor(wf);
				JSONArray jarr = new JSONArray();
				for (int i = 0, len = list.size(); i < len; i++) {
					jarr.add(convertor.stepUserVOToJSON((StepUserVO) list.get(i), objecttype, objectid,flowexpid));
				}
				
				String stepDefId = (String)hs.get("stepDefId");
				if(null==stepDefId){
					stepDefId = "";
				}
				String processInstanceId = (String)hs.get("processInstanceId");
				if(null==processInstanceId){
					processInstanceId = "";
				}
				
				String stepDefName = (String)hs.get("stepDefName");
				if(null==stepDefName){
					stepDefName = "";
				}
				
				map.put("stepDefId", stepDefId);
				map.put("processInstanceId", processInstanceId);
				map.put("stepDefName", stepDefName);
				map.put("annotateinfoid", hs.get("annotateinfoid"));				
				map.put("jarr", jarr);
				map.put("nextStepUserList", hs.get("nextStepUserList"));
				map.put("returnVal", hs.get("ret")+"");				
			}
			
			//处理附件
			try {
				// Runs after the form save for any form type. A null "fileList" skips it;
				// otherwise the DAO returns statements that link the files to the flow and step
				// instance, and they run as one batch.
				List flowFiles = (List) param.get("fileList");
				if (flowFiles != null) {
					FileUploadDAO filedao = new FileUploadDAO(this.dbm, "4");
					List l = filedao.addFileRelWorkflow(flowFiles, flowexpid+"", stepexpid+"");
					dbm.executeBatch(l);
				}
			} catch (Exception e) {
				// Logged here and wrapped again by the outer catch, so the client sees the
				// original message.
				log.error(e.getMessage());
				throw new CommandException("" + e.getMessage());
			}
			res.setData(map);
		} catch(Exception e){
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return res;
	}
	/**
	 * Builds the review panel for an object at a flow and step instance. If a def_wfstep_review
	 * row exists for that step, it copies the row, the step's finish date and the owners, with
	 * histype "1". Otherwise it looks for an earlier step of the same object. When one is found,
	 * only its reviewname and savetag are carried over, the other fields are blanked, annotfalg is
	 * set to "4" and histype to "2". The result also holds the next-step users as JSON and the
	 * form buttons.
	 */
	private CommandResponse getReviewStep(Command command, DefaultFormDao db) throws CommandException{
		CommandRequest req = (CommandRequest) command;
		HashMap dataMap = new HashMap();
		CommandResponse res = new CommandResponse();
		res.setData(dataMap);
		UserInfo user = req.getUserInfo();
		// ht is a Hashtable, which rejects null values, so every value put into it has to be
		// non-null.
		Hashtable ht = new Hashtable();
		try{
			HashMap param = req.getData();
			String flowexpid = (String) param.get("flowexpid");
			String stepexpid = (String) param.get("stepexpid");
			String flowid = (String) param.get("flowid");
			String stepid = (String) param.get("stepid");
			String objecttype = (String) param.get("objecttype");
			// The object ID is read from the key "objectID", unlike "objectid" in
			// getDefaultFormValue.
			String objectid = (String) param.get("objectID");	
			
			VPWorkFlowAct wfact = new VPWorkFlowAct(user.getUserID(), this.dbm);
			
            // Every ID goes through sqlNumber, so a non-numeric value fails with
            // NumberFormatException before any query runs. A missing one becomes the SQL keyword
            // null, which matches no row in these comparisons.
            String sql = "select reviewname,REMARK,ANNOTFALG,ANNOTATERESULT,STARTDATE,savetag from def_wfstep_review  where objecttype="+sqlNumber(objecttype)+" and objectID="+sqlNumber(objectid)+" and flowid="+sqlNumber(flowexpid)+" and stepid="+sqlNumber(stepexpid);
            Vector vv = this.dbm.executeQueryVector3(sql) ;
            if(vv.size()>0){//审核情况，已经存在审核信息。
            	// Only the first matching row is used; its keys are upper-case column names.
            	Hashtable htv = (Hashtable)vv.get(0);
            	ht.put("reviewname", (String)htv.get("REVIEWNAME"));
            	ht.put("remark", (String)htv.get("REMARK"));
            	ht.put("annotfalg", (String)htv.get("ANNOTFALG"));
            	ht.put("annotateresult", (String)htv.get("ANNOTATERESULT"));
            	ht.put("startdate", (String)htv.get("STARTDATE"));
            	ht.put("savetag", (String)htv.get("SAVETAG"));
            	String enddate = this.dbm.executeQueryString(" select FINISHDATE from obj_wfs_info  where wfid="+sqlNumber(flowexpid)+" and wfstepid="+sqlNumber(stepexpid));
            	// A step with no finish date is stored as "" because the Hashtable cannot hold
            	// null.
            	if(enddate==null) enddate = "";
            	ht.put("enddate", enddate);
            	List ownerlist = new DefaultFormDao(this.dbm).getOwnerList(objectid,objecttype, flowexpid, stepexpid);
            	ht.put("ownerlist", ownerlist);
            	ht.put("histype", "1");
            }else{
            	// The earlier step ID is -1 when none is found; in that case no review fields are
            	// filled.
            	int hisstepid = wfact.getHisStepID(Integer.parseInt(objecttype), Integer.parseInt(objectid), Integer.parseInt(flowexpid), Integer.parseInt(stepexpid));
            	if(hisstepid!=-1){
                	// hisstepid is an int, so it is appended directly without sqlNumber.
                	sql = "select reviewname,REMARK,ANNOTFALG,ANNOTATERESULT,STARTDATE,savetag from def_wfstep_review  where objecttype="+sqlNumber(objecttype)+" and objectID="+sqlNumber(objectid)+" and flowid="+sqlNumber(flowexpid)+" and stepid="+hisstepid;
                	Hashtable htv = (Hashtable)(this.dbm.executeQueryVector3(sql) ).get(0);
                	
                	ht.put("reviewname", (String)htv.get("REVIEWNAME"));
                	ht.put("remark", "");
                	ht.put("annotfalg", "4");
                	ht.put("annotateresult", "");
                	ht.put("startdate", "");
                	ht.put("savetag", (String)htv.get("SAVETAG"));
                	ht.put("histype", "2");//历史的标记
				}
            	new DefaultFormDao(this.dbm);
            	// Owners are read for the earlier step. When none was found this passes "-1" as
            	// the step ID.
            	List l = db.getOwnerList(objectid,objecttype, flowexpid, hisstepid+"");
            	ht.put("ownerlist", l);
			}
            // Since null values cannot be stored, reviewname is absent only when no review row and
            // no earlier step were found; then a name is built from the object, for example
            // "[displayname]projectname".
            if(ht.get("reviewname")==null){
            	ht.put("reviewname", defaultName(Integer.parseInt(objecttype),Integer.parseInt(objectid)));
            }
            
            
			//动态拼接出来的下一步办理人
			List list = db.getNextStepUsers(Integer.parseInt(flowexpid), Integer.parseInt(stepexpid), user.getUserID());
			// The next-step users come from the DAO using the logged-in user, and are converted
			// exactly as in the save handlers.
			WFProductor wf = new WFProductor(user.getUserID(), this.dbm);
			JSONConvertor convertor = new JSONConvertor(wf);
			JSONArray jarr = new JSONArray();
			
			for (int i = 0, len = list.size(); i < len; i++) {
				jarr.add(convertor.stepUserVOToJSON((StepUserVO) list.get(i), Integer.parseInt(objecttype), Integer.parseInt(objectid),Integer.parseInt(flowexpid)));
			}
			if(flowid!=null&&!"".equals(flowid)&&stepid==null&&"".equals(stepid)){
			}
			FromToolsConfigDao fromToolsConfigDao = new FromToolsConfigDao(dbm);
			// Unlike getDefaultFormValue, the definition IDs go to the button lookup as the raw
			// request strings.
			List ftlist = fromToolsConfigDao.getFormButtonsLists(flowid, stepid, flowexpid, stepexpid, user.getUserID());
			HashMap map = new HashMap();
			map.put("ht", ht);
			map.put("jarr", jarr);
			map.put("ftlist", ftlist);
			res.setData(map);
		} catch(Exception e){
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}
		return res;
	}
	/**
	 * Returns a label of the form "[entity display name]object name". objecttype picks the table
	 * holding the object's name, and objectid selects the row, for example type 9 with ID 300
	 * reads contractname of contract 300. The fixed type codes are tested before the EntityUtils
	 * checks, so a code matching both uses its fixed query. A type matching none leaves the name
	 * part empty, and a null lookup result shows up as the text "null" through concatenation.
	 */
	private String defaultName(int objecttype,int objectid) throws Exception{
		String defaultname = "";
		String objectname = "";
		objectname = this.dbm.executeQueryString("select displayname from entity_info_his where entityid = " +objecttype);
		if(0 == objecttype || 1 == objecttype){
			defaultname = this.dbm.executeQueryString("select projectname from pj_baseinfo where projectid = " +objectid);
		}else if(9 == objecttype){
			defaultname = this.dbm.executeQueryString("select contractname from fin_cbs_baseinfo where contractid = " +objectid);
		}else if(45 == objecttype){
			defaultname = this.dbm.executeQueryString("select name from BudgetDetails where id = " +objectid);
		}else if(46 == objecttype){
			defaultname = this.dbm.executeQueryString("select name from FeeDetails where id = " +objectid);
		}else if(6 == objecttype){
			defaultname = this.dbm.executeQueryString("select departmentname from dpt_department where departmentid = " +objectid);
		}else if(7 == objecttype){
			defaultname = this.dbm.executeQueryString("select username from org_userinfo where userid = " +objectid);
		}else if(41 == objecttype){
			defaultname = this.dbm.executeQueryString("select name from doc_baseinfo where docid = " +objectid);
		}else if(EntityUtils.isPhaseObject(objecttype)){
			defaultname = this.dbm.executeQueryString("select phasename from pj_phase where phaseid = " +objectid);
		}else if(EntityUtils.isWBSObject(objecttype)){
			defaultname = this.dbm.executeQueryString("select taskname from tk_baseinfo where taskid = " +objectid);
		}else if(EntityUtils.isSimpleObject(objecttype)||EntityUtils.isWorkitemObject(objecttype)){
			// For simple and work-item objects, EntityUtils supplies the table name and every such
			// table is read by its name and id columns.
			defaultname = this.dbm.executeQueryString("select name from "+EntityUtils.getTableName(objecttype)+" where id = " +objectid);
		}
		
		return "["+objectname+"]"+defaultname;
	}	
	
	/**
	 * Doubles each single quote so the value can sit inside a quoted SQL literal, for example
	 * O'Neil becomes O''Neil. String.valueOf turns a null argument into the four letters null
	 * inside the quotes.
	 */
	private static String sqlText(String value) {
		return String.valueOf(value).replace("'", "''");
	}
	
	/**
	 * Renders a numeric ID for direct use in SQL. null becomes the SQL keyword null; any other
	 * value is trimmed and parsed as a long and written back in canonical form, so " 007" becomes
	 * "7". An empty, non-numeric or out-of-range value throws NumberFormatException.
	 */
	private static String sqlNumber(String value) {
		if (value == null) {
			return "null";
		}
		return String.valueOf(Long.parseLong(value.trim()));
	}
	
	/**
	 * Applies sqlNumber to each comma-separated piece and joins the results with commas, so "3, 5"
	 * becomes "3,5". split drops trailing empty pieces, so "3,5," also gives "3,5". An inner empty
	 * piece, as in "3,,5", or an empty input throws. null gives "null", which makes an IN list
	 * match nothing.
	 */
	private static String sqlNumberList(String values) {
		if (values == null) {
			return "null";
		}
		String[] parts = values.split(",");
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append(sqlNumber(parts[i]));
		}
		return sb.toString();
	}
	
	/**
	 * Starts a review at a step. It first saves the chosen flow files through StepPersonService.
	 * Only when that returns 0 does it insert the def_wfstep_review header and one def_reviewper
	 * row per owner. The returned "error" entry is always empty.
	 */
	private CommandResponse sendAnnotateOverAction(Command command, DefaultFormDao db) throws CommandException{
		CommandRequest req = (CommandRequest) command;
		HashMap dataMap = new HashMap();
		CommandResponse res = new CommandResponse();
		UserInfo user = req.getUserInfo();
		res.setData(dataMap);
		try{
			HashMap param = req.getData();
			String userID = (String) param.get("userID");
			String objecttype = (String) param.get("objecttype");
			String objectid = (String) param.get("objectID");	
			String flowid = (String) param.get("flowid");
			String stepid = (String) param.get("stepid");
			String remark = (String) param.get("remark");	
			String annotname = (String) param.get("annotname");
			String[] flowfiles = (String[]) param.get("flowfiles");
			String owner = (String) param.get("owner");
			String[] fileflag = (String[]) param.get("fileflag");
			FormFile[] upload = (FormFile[]) param.get("upload");
			 
			String bindDefineId = objecttype+"-"+objectid+"-"+flowid+"-"+stepid;
			
			String error = "";

			if(new StepPersonService().saveFilesNew(dbm,flowfiles,stepid,flowid) == 0){
				// The header starts with annotfalg '0' and savetag 0. The start and modify dates
				// come from the database's sysdate.
				String sql = "insert into def_wfstep_review (objecttype,objectid,flowid,stepid,reviewname,remark,annotfalg,"
					+ "modifydate,modifyperson,annotateresult,startdate,savetag,annotateUserid) values ('" + sqlText(objecttype) + "','" + sqlText(objectid)+ "','"+sqlText(flowid)
				+ "','"+sqlText(stepid)+"',"+"'"+sqlText(annotname)+"','"+sqlText(remark)+"','0',sysdate,'"+sqlText(userID)+"','',sysdate,0,"+user.getUserID()+")";
				dbm.insert(sql);
				//重新创建评审意见数据
				String[] strowners = owner.split(",");
				// A block of IDs is requested for all owners at once. The rows take referenceId,
				// referenceId-1 and so on, so three owners with referenceId 100 get 100, 99 and
				// 98.
				long referenceId = new UIDGenerator().getNewID(dbm, "annotateid",strowners.length);
				for(int j = 0;j<strowners.length;j++){
					String ssql ="insert into def_reviewper (reviewPerid,objecttype,objectid,flowid,stepid,result,remark,modifydate,modifyperson,userid,status) values ("
					+(referenceId-j)+",'"+sqlText(objecttype)+"','"+sqlText(objectid)+"','"+sqlText(flowid)+"','"+sqlText(stepid)+"',"+"'0','',sysdate,'"+sqlText(userID)+"','"+sqlText(strowners[j].toString())+"','0')";
					dbm.insert(ssql);
				}
			}
			 
			HashMap map = new HashMap();
			map.put("error", error);			
			res.setData(map);
		} catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
			throw new CommandException("" + e.getMessage());
		}
		return res;
	}
	/**
	 * Adds reviewers to an open review. Each comma-separated user in "newowner" gets a
	 * def_reviewper row unless they already appear in the existing owner list from the DAO.
	 */
	private CommandResponse addAnnotateAction(Command command, DefaultFormDao db) throws CommandException{
		CommandRequest req = (CommandRequest) command;
		HashMap dataMap = new HashMap();
		CommandResponse res = new CommandResponse();
		res.setData(dataMap);
		try{
			HashMap param = req.getData();
			String userID = (String) param.get("userID");
			String objecttype = (String) param.get("objecttype");
			String objectid = (String) param.get("objectID");	
			String flowid = (String) param.get("flowid");
			String stepid = (String) param.get("stepid");			
			String newowner = (String) param.get("newowner");
			String error = "";
			String strowners[] = newowner.split(",");
			boolean blag = false;
			ArrayList oldowners = db.getOldOwnerList(objectid, objecttype, flowid, stepid); 
			// IDs are reserved for every listed user, including ones skipped later.
			long referenceId = new UIDGenerator().getNewID(dbm, "annotateid",strowners.length);
			// Each row's ID is taken from the loop index, so skipped users leave gaps. For owners
			// "a,b,c" with b already present and referenceId 50, a gets 50 and c gets 48. The
			// existing list is not updated inside the loop, so a user listed twice gets two rows.
			for(int i = 0;i<strowners.length;i++){
				blag = false;
				if(oldowners.contains(strowners[i].toString())){
					blag = true;
				}
				if(!blag){
					String sql ="insert into def_reviewper (reviewPerid,objecttype,objectid,flowid,stepid,result,remark,modifydate,modifyperson,userid,status) values ("
					+(referenceId-i)+",'"+sqlText(objecttype)+"','"+sqlText(objectid)+"','"+sqlText(flowid)+"','"+sqlText(stepid)+"',"+"'0','',sysdate,'"+sqlText(userID)+"','"+sqlText(strowners[i].toString())+"','0')";
					dbm.insert(sql);
				}
			}
			HashMap map = new HashMap();
			map.put("error", error);			
			res.setData(map);
		} catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
			throw new CommandException("" + e.getMessage());
		}
		return res;
	
	}
	/**
	 * Removes reviewer rows. Here "newowner" holds reviewPerid values, not user IDs, and each is
	 * checked as a number by sqlNumberList before the delete. A null value produces "in (null)"
	 * and deletes nothing.
	 */
	private CommandResponse deleteAnnotateAction(Command command, DefaultFormDao db) throws CommandException{
		CommandRequest req = (CommandRequest) command;
		HashMap dataMap = new HashMap();
		CommandResponse res = new CommandResponse();
		res.setData(dataMap);
		try{
			HashMap param = req.getData();
			String userID = (String) param.get("userID");
			String objecttype = (String) param.get("objecttype");
			String objectid = (String) param.get("objectID");	
			String flowid = (String) param.get("flowid");
			String stepid = (String) param.get("stepid");			
			String newowner = (String) param.get("newowner");
			String error = "";
			String sql = "delete def_reviewper where reviewPerid in ("+sqlNumberList(newowner)+")";
			dbm.delete(sql);
			HashMap map = new HashMap();
			map.put("error", error);			
			res.setData(map);
		} catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
			throw new CommandException("" + e.getMessage());
		}
		return res;
	}
	/**
	 * Loads one reviewer's record by reviewPerid, then that review's header name and remark, its
	 * bug list and its returned files. When no header row exists, ht holds only the two lists.
	 */
	private CommandResponse getAnnotateInfoAction(Command command, DefaultFormDao db) throws CommandException{
		CommandRequest req = (CommandRequest) command;
		HashMap dataMap = new HashMap();
		CommandResponse res = new CommandResponse();
		res.setData(dataMap);
		try{
			HashMap param = req.getData();			
			String reviewPerid = (String) param.get("reviewPerid");
			Hashtable ht = new Hashtable();
			HashMap map = new HashMap();
			DefReviewPerVO vo = db.getAnnotateVO(reviewPerid);
			map.put("vo", vo);
            // The value object's fields are appended directly, so the header lookup depends on
            // what getAnnotateVO filled in.
            String sql = "select reviewname,remark,annotfalg,annotateresult from def_wfstep_review  where objecttype="+vo.objecttype+" and objectID="+vo.objectid+" and flowid="+vo.flowid+" and stepid="+vo.stepid;
            Vector vv = this.dbm.executeQueryVector3(sql) ;
            if(vv.size()>0){//审核情况，已经存在审核信息。
            	Hashtable htv = (Hashtable)vv.get(0);
            	ht.put("reviewname", (String)htv.get("REVIEWNAME"));
            	ht.put("remark", (String)htv.get("REMARK"));
            }
            List buglist = new ArrayList();
            buglist = db.getBugList(reviewPerid);
            ht.put("buglist", buglist);
            List filelist = db.getAnntoFile2list(reviewPerid);
            ht.put("backfilelist", filelist);
			map.put("ht", ht);			
			res.setData(map);
		} catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
			throw new CommandException("" + e.getMessage());
		}
		return res;
	
	}
	/**
	 * Returns one page of the current user's review work items under "userlist", plus the page
	 * count under "pageTotal". The fromType value "workPanelReviewFlowCount" selects the DAO
	 * overload that also takes fromType; any other value, or none, uses the plain query.
	 */
	private CommandResponse getAppendWorkFlowLis(Command command, DefaultFormDao db) throws CommandException{
		CommandRequest req = (CommandRequest) command;
		HashMap dataMap = new HashMap();
		CommandResponse res = new CommandResponse();
		UserInfo user = req.getUserInfo();
		res.setData(dataMap);
		try{
			HashMap param = req.getData();
			// All three paging values must be present, because toString on a missing key throws;
			// non-numeric page values fail in parseInt below.
			String currentPage = param.get("currentPage").toString();
			String pageSize  = param.get("pageSize").toString();
			String status = param.get("status").toString();
			String fromType = "";
			if(param.get("fromType")!=null){
				fromType =  param.get("fromType").toString();
			}
			List ulist = new ArrayList();
			if("workPanelReviewFlowCount".equals(fromType)){
				ulist = db.getUserList(user.getUserID(),Integer.parseInt(currentPage),Integer.parseInt(pageSize),status,fromType);
			}else{
				ulist = db.getUserList(user.getUserID(),Integer.parseInt(currentPage),Integer.parseInt(pageSize),status);
			}
				
			HashMap map = new HashMap();
			map.put("userlist", ulist);
			// The page count is read from the same DAO instance after the list call, with no
			// arguments of its own.
			map.put("pageTotal", String.valueOf(db.getPageTotal()));	
			res.setData(map);
		} catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
			throw new CommandException("" + e.getMessage());
		}
		return res;
	
	}
	/**
	 * Saves the review result without submitting. It uses "flowid" and "stepid" from the request
	 * with savetag 0 and mode 0, and returns an empty data map.
	 */
	private CommandResponse updateAnnotate(Command command, DefaultFormDao db) throws CommandException{
		CommandRequest req = (CommandRequest) command;
		HashMap dataMap = new HashMap();
		CommandResponse res = new CommandResponse();
		UserInfo user = req.getUserInfo();
		res.setData(dataMap);
		try{
			HashMap param = req.getData();
			List stepUserVoList = (List) param.get("stepUserVoList");
			DefReviewVo vo = new DefReviewVo();
			vo.setFlowid(Integer.parseInt( (String) param.get("flowid")));
			vo.setStepid(Integer.parseInt( (String) param.get("stepid")));
			vo.setObjectid( (String) param.get("objectID"));
			vo.setObjecttype( (String) param.get("objecttype"));
			vo.setAnnotfalg( (String) param.get("annotfalg"));
			vo.setAnnotateresult( (String) param.get("annotateresult"));
			vo.setSavetag(0);
			vo.setSteplist(stepUserVoList);	
			db.updateReview(vo, 0,user.getUserID());
			HashMap map = new HashMap();
			res.setData(map);
		} catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
			throw new CommandException("" + e.getMessage());
		}
		return res;
	
	}
	/**
	 * Returns one bug by bugid and the files attached under the reviewPerid.
	 */
	private CommandResponse getAnnotateBugInfo(Command command, DefaultFormDao db) throws CommandException{
		CommandRequest req = (CommandRequest) command;
		HashMap dataMap = new HashMap();
		CommandResponse res = new CommandResponse();
		UserInfo user = req.getUserInfo();
		res.setData(dataMap);
		try{
			HashMap param = req.getData();
			String reviewPerid = (String)param.get("reviewPerid");
			String bugid = (String)param.get("bugid");
			BugInfo vo = db.getBugVO(bugid);
			List filelist = db.getAnntoFilelist(reviewPerid);
			HashMap map = new HashMap();
			map.put("vo", vo);
			map.put("fileslist", filelist);
			res.setData(map);
		} catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
			throw new CommandException("" + e.getMessage());
		}
		return res;	
	}
	/**
	 * Submits the review result. It differs from updateAnnotate by reading the instance IDs
	 * "flowexpid"/"stepexpid" and the key "objectid", and by using savetag 1 and mode 1. It
	 * returns the next step's details and users in the same shape as saveDefaultFormValue.
	 */
	private CommandResponse submitReview(Command command, DefaultFormDao db) throws CommandException{
		CommandRequest req = (CommandRequest) command;
		HashMap dataMap = new HashMap();
		CommandResponse res = new CommandResponse();
		UserInfo user = req.getUserInfo();
		res.setData(dataMap);
		try{
			HashMap param = req.getData();
			List stepUserVoList = (List) param.get("stepUserVoList");
			DefReviewVo vo = new DefReviewVo();
			vo.setFlowid(Integer.parseInt( (String) param.get("flowexpid")));
			vo.setStepid(Integer.parseInt( (String) param.get("stepexpid")));
			vo.setObjectid( (String) param.get("objectid"));
			vo.setObjecttype( (String) param.get("objecttype"));
			vo.setAnnotfalg( (String) param.get("annotfalg"));
			vo.setAnnotateresult( (String) param.get("annotateresult"));
			vo.setSavetag(1);
			vo.setSteplist(stepUserVoList);									
			HashMap map = new HashMap();
			Map m = db.updateReview(vo, 1, user.getUserID());
			List list = (List)m.get("nextStepUserList");
			
			WFProductor wf = new WFProductor(user.getUserID(), this.dbm);
			JSONConvertor convertor = new JSONConvertor(wf);
			JSONArray jarr = new JSONArray();
			
			for (int i = 0, len = list.size(); i < len; i++) {
				// Object type and ID are parsed again from the value object's strings, so
				// non-numeric values fail here after updateReview has already run.
				jarr.add(convertor.stepUserVOToJSON((StepUserVO) list.get(i), Integer.parseInt( vo.getObjecttype()), Integer.parseInt( vo.getObjectid()),vo.getFlowid()));
			}
			String stepDefId = (String)m.get("stepDefId");
			if(null==stepDefId){
				stepDefId = "";
			}
			String processInstanceId = (String)m.get("processInstanceId");
			if(null==processInstanceId){
				processInstanceId = "";
			}
			
			String stepDefName = (String)m.get("stepDefName");
			if(null==stepDefName){
				stepDefName = "";
			} 
			
			map.put("stepDefName", stepDefName);
			map.put("stepDefId", stepDefId);
			map.put("processInstanceId", processInstanceId);
			map.put("jarr", jarr);
			map.put("nextStepUserList", m.get("nextStepUserList"));
			// A missing "ret" is sent as the text "null", as in the save handler.
			map.put("returnVal", m.get("ret")+"");			
			res.setData(map);
		} catch(Exception e){
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}

		return res;
	}
	/**
	 * Loads the tree form list for the flow and step instance and form type, then attaches the
	 * names string that the DAO builds from the definition IDs and object. It returns the object
	 * under "dainfo".
	 */
	private CommandResponse getNames(Command command, DefaultFormDao db) throws CommandException{
		CommandRequest req = (CommandRequest) command;
		HashMap dataMap = new HashMap();
		CommandResponse res = new CommandResponse();
		UserInfo user = req.getUserInfo();
		res.setData(dataMap);
		try{
			HashMap param = req.getData();
			int flowid = Integer.parseInt((String) param.get("flowid"));
			int stepid = Integer.parseInt((String) param.get("stepid"));
			int flowexpid = Integer.parseInt((String) param.get("flowexpid"));
			int stepexpid = Integer.parseInt((String) param.get("stepexpid"));
			int objectid = Integer.parseInt((String) param.get("objectid"));
			int objecttype = Integer.parseInt((String) param.get("objecttype"));
			int formtype = Integer.parseInt((String) param.get("formtype"));
			HashMap map = new HashMap();
			DefAnnotateInfo vo = db.getTreeFormLists(flowexpid,stepexpid, formtype);
			String map2 = db.getNames(flowid,stepid,objecttype,objectid);			
			vo.setGetPrintNames(map2);
			map.put("dainfo", vo);
			res.setData(map);
		} catch(Exception e){
			e.printStackTrace();
			throw new CommandException("" + e.getMessage());
		}

		return res;
	}
	/**
	 * Saves a bug found during review. A bugid of exactly "0" inserts a new def_BUGINFO row with a
	 * fresh generated ID; any other value updates the row with that ID. The reviewPerid is echoed
	 * back.
	 */
	private CommandResponse updateAnnotatebug(Command command, DefaultFormDao db) throws CommandException{
		CommandRequest req = (CommandRequest) command;
		HashMap dataMap = new HashMap();
		CommandResponse res = new CommandResponse();
		UserInfo user = req.getUserInfo();
		res.setData(dataMap);
		try{
			HashMap param = req.getData();
			String reviewPerid = (String)param.get("reviewPerid");
			String bugid = (String)param.get("bugid");
			String bugtype = (String)param.get("bugtype");
			String severity = (String)param.get("severity");
			String linkfile = (String)param.get("linkfile");
			String locationpath = (String)param.get("locationpath");
			String remark = (String)param.get("remark");
			String modifypersonid = (String)param.get("userID");
			String sql = "";
			String error = "";
			// bugid must be present; a null value throws NullPointerException here and becomes a
			// failed response.
			if(bugid.equals("0")){
				long id = new UIDGenerator().getNewID(dbm, "annotateid");
				// Numeric columns go through sqlNumber, so a missing one is stored as null. Text
				// columns go through sqlText, so a missing one is stored as the text "null".
				sql ="insert into def_BUGINFO (reviewPerid,bugid,bugtype,remark,severity,locationpath,linkfile,modifydate,modifyperson)"
					+" values ("+sqlNumber(reviewPerid)+","+id+","+sqlNumber(bugtype)+",'"+sqlText(remark)+"',"+sqlNumber(severity)+",'"+sqlText(locationpath)+"','"+sqlText(linkfile)+"',sysdate,"+sqlNumber(modifypersonid)+")";
				
				dbm.insert(sql);
			}else{
				// The update changes the bug's content fields only; its reviewPerid, modifydate
				// and modifyperson keep their earlier values.
				sql ="update def_BUGINFO set bugtype="+sqlNumber(bugtype)+",severity="+sqlNumber(severity)+",remark='"+sqlText(remark)+"',locationpath='"+sqlText(locationpath)+"'";
				sql +=",linkfile='"+sqlText(linkfile)+"' where bugid="+sqlNumber(bugid);
				dbm.update(sql);
			}
			HashMap map = new HashMap();
			map.put("reviewPerid", reviewPerid);
			res.setData(map);
		} catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
			throw new CommandException("" + e.getMessage());
		}
		return res;
	
	}
	/**
	 * Deletes every bug whose ID appears in the comma-separated "bugids"; sqlNumberList rejects a
	 * non-numeric ID before any delete runs.
	 */
	private CommandResponse deleteAnnotatebug(Command command, DefaultFormDao db) throws CommandException{
		CommandRequest req = (CommandRequest) command;
		HashMap dataMap = new HashMap();
		CommandResponse res = new CommandResponse();
		UserInfo user = req.getUserInfo();
		res.setData(dataMap);
		try{
			HashMap param = req.getData();
			String bugids = (String)param.get("bugids");
			this.dbm.delete("delete def_BUGINFO where bugid in ("+sqlNumberList(bugids)+")");		
			HashMap map = new HashMap();
			res.setData(map);
		} catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
			throw new CommandException("" + e.getMessage());
		}
		return res;
	
	}
	
	/**
	 * Saves a reviewer's result. Uploaded files and selected flow files are stored through
	 * AppendWorkflowDAO first, then the def_reviewper row is updated.
	 */
	private CommandResponse saveAnnotateInfo(Command command, DefaultFormDao db) throws CommandException{
		CommandRequest req = (CommandRequest) command;
		HashMap dataMap = new HashMap();
		CommandResponse res = new CommandResponse();
		UserInfo user = req.getUserInfo();
		res.setData(dataMap);
		try{
			HashMap param = req.getData();
			String reviewPerid = (String)param.get("reviewPerid");
			String annotfalg = (String)param.get("annotfalg");
			String annotateresult = (String)param.get("annotateresult");
			String fileinfoids = (String)param.get("fileinfoids");
			FormFile[] upload = (FormFile[]) param.get("upload");
			String userID = (String) param.get("userID");
			String savetype = (String) param.get("savetype");
			String flowid = (String) param.get("flowid");
			String stepid = (String) param.get("stepid");
			String[] flowfiles = (String[]) param.get("flowfiles");
			String sql = "";
			String error = "";
			AppendWorkflowDAO dao = new AppendWorkflowDAO(dbm);
			// Both file saves run before the savetype check, so they happen even when a missing
			// savetype then throws NullPointerException.
			dao.saveFiles(upload, reviewPerid, userID, fileinfoids);
			dao.saveFiles(dbm, flowfiles, stepid, flowid);

			// A savetype of "1" only stores the result and remark. Any other value also sets
			// status 1 and the end date, closing this reviewer's part.
			if(savetype.equals("1")){
				sql ="update def_reviewper set result="+sqlNumber(annotfalg)+",remark='"+sqlText(annotateresult)+"' where reviewPerid="+sqlNumber(reviewPerid);
			}else{
				sql ="update def_reviewper set result="+sqlNumber(annotfalg)+",remark='"+sqlText(annotateresult)+"',status=1,enddate=sysdate where reviewPerid="+sqlNumber(reviewPerid);
			}
			dbm.update(sql);		
			HashMap map = new HashMap();
			res.setData(map);
		} catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
			throw new CommandException("" + e.getMessage());
		}
		return res;
	
	}

	/**
	 * Returns the workflow engine's StepInfo for the flow and step instance under "sif".
	 */
	private CommandResponse getStepInfo(Command command, DefaultFormDao db) throws CommandException{
		CommandRequest req = (CommandRequest) command;
		HashMap dataMap = new HashMap();
		CommandResponse res = new CommandResponse();
		UserInfo user = req.getUserInfo();
		res.setData(dataMap);
		try{
			HashMap param = req.getData();
			int flowexpid = Integer.parseInt((String) param.get("flowexpid"));
			int stepexpid = Integer.parseInt((String) param.get("stepexpid"));			
			WFProductor wf = new WFProductor(user.getUserID(), this.dbm);
			StepInfo sif = wf.getStepInfo(flowexpid, stepexpid);
			HashMap map = new HashMap();
			map.put("sif", sif);
			res.setData(map);
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw new CommandException("" + e.getMessage());
		}

		return res;
	}
}
