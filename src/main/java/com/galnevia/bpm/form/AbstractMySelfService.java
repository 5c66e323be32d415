/*
 * Drives form submission and return within the workflow. submit saves the form through the Struts
 * action and then either advances the flow through execAction or, when the form is only saved,
 * stores the chosen step handlers temporarily. execAction picks the approval opinion by step type,
 * sets handlers and variables, runs the pre-action and completes the step; it ends the flow only
 * when no next-step users come back. Other methods fetch candidate handlers or form buttons, write
 * handler lists to the page, and send a flow and its form back. Each method builds its own
 * WFProductor from the user id and a DBManager.
 */
package com.galnevia.bpm.form;

import com.galnevia.bpm.engine.service.MultiInstanceFlowNoUserException;
import com.galnevia.bpm.form.dao.CfgFormDao;
import com.galnevia.bpm.form.dao.FromToolsConfigDao;
import com.galnevia.bpm.form.vo.MySelfWorkFlowVO;
import com.galnevia.bpm.form.vo.SubmitVO;
import com.galnevia.bpm.form.vo.WFFormUtils;
import com.galnevia.bpm.process.WFProductor;
import com.galnevia.bpm.process.beans.JSONConvertor;
import com.galnevia.bpm.process.vo.StepUserVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.DispatchService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.web.action.bpm.form.AjaxSubmitAction;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class AbstractMySelfService extends DispatchService {
  	private static ILogger log=LoggerManager.getInstance().
    								create(AbstractMySelfService.class.getName());
  	/**
  	 * 	提交表单
  	 * @param params
  	 * @param request
	 * @return map
  	 * @throws CommandException
  	 */
  	public HashMap submit(Map params,CommandRequest request)throws CommandException {
		// Result map: after a submit it holds jarr (next-step users as JSON) and vo; after a plain
		// save it holds only save=true.
		HashMap map=new HashMap();
		AjaxSubmitAction action=(AjaxSubmitAction)params.get("action");
		ActionMapping mapping=(ActionMapping)params.get("mapping");
		ActionForm form=(ActionForm)params.get("form");
		HttpServletRequest req=(HttpServletRequest)params.get("request");
		// Ids arrive boxed; a missing one unboxes to a NullPointerException, which is caught below
		// and converted.
		Integer flowid=(Integer)params.get("flowid");
		Integer flowexpid=(Integer)params.get("flowexpid");
		Integer stepid=(Integer)params.get("stepid");
		Integer stepexpid=(Integer)params.get("stepexpid");
		Integer objectid=(Integer)params.get("objectid");
		Integer objecttype=(Integer)params.get("objecttype");
		List stepUserVoList=(List)params.get("stepUserVoList");
		String userID = request.getUserInfo().getUserID();
		try{
			// The form is saved first in both cases, and the returned SubmitVO decides whether the
			// flow advances.
			SubmitVO submitvo=action.saveForm(dbm,mapping, form, req);
			if (submitvo.isSubmit()) { //提交，走流程
				MySelfWorkFlowVO vo = this.execAction(userID, flowid, flowexpid, stepid, stepexpid, stepUserVoList, submitvo);
				// A non-null step name means a step has no handler. The RuntimeException is thrown
				// inside the try, so it is caught below and passed through convertException like
				// any other failure.
				if (vo.getStepDefName()!=null) {
                    				throw new com.sun.star.uno.RuntimeException("请设置步骤“" + vo.getStepDefName() + "”的处理人！");
			    	}
				WFProductor wf = new WFProductor(userID, dbm);
				List nextStepUserList = vo.getNextStepUserList();
				JSONConvertor convertor = new JSONConvertor(wf);
				JSONArray jarr = new JSONArray();
				// Each next-step user is converted to JSON together with the object type, object
				// id and flow instance id.
				for (int i = 0, n = nextStepUserList.size(); i < n; i++) {
				    jarr.add(convertor.stepUserVOToJSON((StepUserVO) nextStepUserList.get(i), 
						Integer.valueOf(objecttype).intValue(), 
						Integer.valueOf(objectid).intValue(),
						Integer.valueOf(flowexpid).intValue()));
				}
				map.put("jarr", jarr);
				map.put("vo", vo);
			}
			else {
				map.put("save", true);
				// On a plain save the selected handlers are only stored as temporary handlers.
				this.setStepUserTmp(userID, flowexpid, stepexpid, stepUserVoList);
			}
		}catch(Exception e){
			e.printStackTrace();
			throw convertException(e);
		}
		return map;
	}
  	/**
	 * 提交当前步骤，返回下一步骤处理人列表及执行结果
	 * @param userId
	 * @param flowID
	 * @param flowExpId
	 * @param stepid
	 * @param stepExpID
	 * @param stepUserVoList
	 * @param vo
	 * @throws Exception
	 */
	public MySelfWorkFlowVO execAction (String userId, int flowID, int flowExpId, int stepid, int stepExpID, List<StepUserVO> stepUserVoList, SubmitVO vo) throws Exception {
		MySelfWorkFlowVO mvo = new MySelfWorkFlowVO();

		WFProductor wf = new WFProductor(userId, dbm);

		int ret = -1;

		String opinionId = "";
		// 其实要根据不同节点类型，制定不同默认审批
		String sql = "select steptype from cfg_wfs_info  where flowid="+flowID+" and stepid="+stepid;
		// The step type is read by flow and step definition ids and decides which opinion is
		// accepted.
		int stepType = dbm.executeQueryInt(sql);
		
		//若所需意见不为空,而且是此类节点所需意见，则取意见值
		if (vo.getOpinion()!=null && vo.getOpinion().isRight(stepType)) {		
			opinionId = vo.getOpinion().getId();
		}//否则按节点类型取默认意见
		else {
			if (8 == stepType) {
				opinionId = "SYS_PROCESS";
			}
			else if (4 == stepType) {
				opinionId = "SYS_AGREE";
			}
			else if (6 == stepType) {
				opinionId = "SYS_PASS";				
			}
		}
		// Handlers and the opinion variable are set before the pre-action and completion run.
		wf.setStepUser(flowExpId, stepExpID, stepUserVoList);
		wf.setExecVariable(flowExpId, stepExpID, opinionId);

		String expression = vo.getNote();
		boolean isSave = true;
		String afterResult = null;
		String missHandlerStepName = null;
		try {
			afterResult = wf.execPreAction(flowExpId, stepExpID, expression);
		} catch (MultiInstanceFlowNoUserException e) {
			isSave = false;
			missHandlerStepName = e.getStepDefName();
			e.printStackTrace();
		}
        List nextStepUserList = new ArrayList();
        if (isSave) {
            nextStepUserList = wf.complete(flowExpId, stepExpID);
        	// 如果没有下一个节点的用户集合。则回单据
            if (nextStepUserList == null || nextStepUserList.size() == 0) {
                ret = wf.execAction(flowExpId, stepExpID, afterResult, expression);
            }
        }
		// A null list is replaced with an empty one so callers can call size() without a null
		// check.
		mvo.setNextStepUserList(nextStepUserList == null ? new ArrayList() : nextStepUserList);
		mvo.setStepDefName(missHandlerStepName);
		mvo.setRet(ret);
		return mvo;
	}
  	
	/**
	 * 设置步骤处理人并执行该步骤
	 * @param dbm
	 * @param userId
	 * @param flowExpId
	 * @param stepExpID
	 * @param stepUserVoList
	 * @throws Exception
	 */
	public int setStepsUsers (DBManager dbm, String userId, int flowExpId, int stepExpID, List<StepUserVO> stepUserVoList) throws Exception {
		
		WFProductor wf = new WFProductor(userId, dbm);

		int ret = -1;

		// Handlers are set and the step is executed straight away on the given DBManager; the
		// execution result is logged and returned.
		wf.setStepUser(flowExpId, stepExpID, stepUserVoList);
		ret = wf.execAction(flowExpId, stepExpID);
		log.info("execAction  ret->" + ret);
		return ret;
	}
	
	/**
	 * 获取下一步骤处理人
	 * @param dbm
	 * @param userID
	 * @param flowID
	 * @param flowExpId
	 * @param stepid
	 * @param stepExpID
	 * @param objectID
	 * @param objectType
	 * @return Map 处理人集合
	 * @throws Exception
	 */
	public Map getStepUserList (DBManager dbm, String userID, int flowID, int flowExpId, int stepid, int stepExpID, int objectID, int objectType) throws Exception {
		JSONArray jarr = null;
		
		HashMap map = new HashMap();

		CfgFormDao btnDao = new CfgFormDao(dbm);
		// The instance and object ids are passed to the DAO as strings, and the result is returned
		// under jarr.
		jarr = btnDao.getStepUserList(flowExpId+"",stepExpID+"",objectID+"",objectType+"",userID);
		map.put("jarr", jarr);
		
		return map;
	}
/**
 * 获取下一步骤处理人并输出到页面
 * @param userID
 * @param flowID
 * @param flowExpId
 * @param stepid
 * @param stepExpID
 * @param objectID
 * @param objectType
 * @param response
 * @throws Exception
 */
	public void getStepUserListAjax (String userID, int flowID, int flowExpId, int stepid, int stepExpID, int objectID, int objectType, HttpServletResponse response) throws Exception{
		
		Map map = this.getStepUserList(dbm, userID, flowID, flowExpId, stepid, stepExpID, objectID, objectType);

		JSONArray jarr = (JSONArray) map.get("jarr");

		StringBuffer sb = new StringBuffer();
		// The page receives {'root2':[...]} with single-quoted keys, written straight to the
		// servlet response.
		sb.append("{'root2':");
		sb.append(jarr.toString());
		sb.append("}");
		WFFormUtils.Write2Page(sb.toString(), response);
	}

	public List getToolsListAjax(DBManager dbm, String userID, int flowID, int flowExpId, int stepid, int stepExpID, int objectID, int objectType) throws Exception {
		FromToolsConfigDao ftcd = new FromToolsConfigDao(dbm);
		// The definition and instance ids are passed to the DAO as strings to fetch the form
		// buttons list.
		return ftcd.getFormButtonsLists(flowID+"",stepid+"",flowExpId+"",stepExpID+"",userID);
	}

	public void setStepUserTmp(
			String userId, int flowExpId, int stepExpID,
			List<StepUserVO> stepUserVoList) throws Exception {
		
		WFProductor wfp = new WFProductor(userId, dbm);
		// submit calls this on its save branch.
		wfp.setStepUserTmp(flowExpId, stepExpID, stepUserVoList);
	}
	/**
	 * 表单退回
	 * @param params
	 * @param request
	 * @throws Exception
	 */
	public void backForm(Map params, CommandRequest request) throws Exception {
		Integer flowexpid=(Integer)params.get("flowexpid");
		Integer stepexpid=(Integer)params.get("stepexpid");
		String userID = request.getUserInfo().getUserID();	
		
		WFProductor wf = new WFProductor(userID, dbm);
		// The flow is sent back before the form. If this call throws, the action's backForm is
		// never reached.
		wf.back(flowexpid.intValue(), stepexpid.intValue()); //退回流程
		
		HttpServletRequest req=(HttpServletRequest)params.get("request");
		AjaxSubmitAction action=(AjaxSubmitAction)params.get("action");
		ActionMapping mapping=(ActionMapping)params.get("mapping");
		ActionForm form=(ActionForm)params.get("form");		
		action.backForm(dbm, 
			    mapping, 
			    form,
			    req);
	}
}
