/*
 * Handles form-definition editing requests in a Struts DispatchAction, choosing the work by the
 * "method" request parameter inside one execute override. Each branch decodes request parameters
 * into value objects or string lists and adds them to a parameter map that already holds flowid,
 * formid and entityid. It then passes that map with a command name to TranUtil.doProcess against
 * "formService". Branches that answer AJAX calls write a JSON-like string straight to the response
 * and return null. Other branches reach isError, which forwards to "error" for a missing or failed
 * CommandResponse and to "baseInfo" otherwise.
 */
package com.galnevia.web.action.bpm.form;

import com.galnevia.bpm.form.dao.FormDao;
import com.galnevia.bpm.form.vo.FormFieldVO;
import com.galnevia.bpm.form.vo.FormSelectVO;
import com.galnevia.bpm.form.vo.FromFieldEventVO;
import com.galnevia.bpm.form.vo.WFFormUtils;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

/**
 * 表单定义管理的Action
 * 
 * 
 */
public class FormAction extends DispatchAction {
	
	private static ILogger log = LoggerManager.getInstance().create(FormAction.class.getName());
	
	/**
	 * Tests the method name against a chain of if blocks, so a branch that does not return
	 * continues through the later tests to isError and the final forward. Any exception thrown in
	 * a branch, such as a NullPointerException from URLDecoder.decode when a required parameter is
	 * absent, is handled by the catch block at the end.
	 */
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 取得session 对象，用以处理用户权限验证
		HttpSession session = request.getSession();
		TranUtil tu = new TranUtil();
		UserInfo ui = (UserInfo) session.getAttribute("userInfo");
		String flowid = request.getParameter("flowid");
		String formid = request.getParameter("formid");
		String method = request.getParameter("method");
		String entityID = request.getParameter("entityid");
		// Every branch shares this map. Each one adds its own keys, so a command receives the
		// three ids plus only what that branch put in.
		HashMap returnMap = new HashMap();
		returnMap.put("flowid", flowid);
		returnMap.put("formid", formid);
		returnMap.put("entityid", entityID);
		CommandResponse res = null;
		try {
			if ("savaSectionInfo".equals(method)) {
				FormSelectVO ff = new FormSelectVO();
				// Several parameters are URL-decoded here even though the servlet container has
				// already decoded them. The client must send these text values encoded once more.
				String nodename = java.net.URLDecoder.decode(request.getParameter("nodename"), "UTF-8");
				String viewable = request.getParameter("viewable");
				String wrapable = request.getParameter("wrapable");
				String defaultwrap = request.getParameter("defaultwrap");
				ff.setOldnodeName(java.net.URLDecoder.decode(request.getParameter("oldnodeName"), "UTF-8"));
				ff.setFormid(formid);
				ff.setEntityid(entityID);
				ff.setNodeName(nodename);
				ff.setViewable(viewable);
				ff.setWrapable(wrapable);
				ff.setDefaultwrap(defaultwrap);
				returnMap.put("ff", ff);
				// The command reads the section object from "ff" and returns a possibly updated
				// object under the same key, along with a "ret" string.
				res = tu.doProcess(returnMap,"savaSectionInfo","formService", ui);
				ff = (FormSelectVO)res.getData().get("ff");
				String ret = (String) res.getData().get("ret");
				JSONArray jsonArr = JSONArray.fromObject(ff);
				// Keys are unquoted and ret is inserted raw. For example, ret "0" produces
				// {success:true,ret:0,root:[...]}, with root holding the section serialized as a
				// one-element JSON array.
				String json = "{success:true,ret:"+ret+",root:" + jsonArr + "}";
				WFFormUtils.Write2Page(json, response);
				return null;
			} else if ("getFormView".equals(method)) {
				res = tu.doProcess(returnMap,"getFormView","formService", ui);
				TreeMap sectionMapFields = (TreeMap) res.getData().get("sectionMapFields");
				for (Iterator it = sectionMapFields.keySet().iterator(); it.hasNext();) {
					FormSelectVO oo = (FormSelectVO) it.next();
				}
				// The TreeMap goes to the "success" view as is, so the view sees sections in the
				// map's key order.
				request.setAttribute("sectionMapFields", sectionMapFields);
				return mapping.findForward("success");
			} else if ("checkSectionIsExist".equals(method)) {
				returnMap.put("nodename", java.net.URLDecoder.decode(request.getParameter("nodename"), "UTF-8"));
				res = tu.doProcess(returnMap,"checkSectionIsExist","formService", ui);
				// The parameter map is replaced by the command's result map, and "ret" is read
				// from it as the existing-section count.
				returnMap = res.getData();
				String ret = (String) returnMap.get("ret");
				WFFormUtils.Write2Page("{count:"+ret+",success:true}", response);
				return null;
			} 
			if ("getFormSectionInfo".equals(method)) {
				// Looks up a section by its previous name, decoded like the other text parameters.
				returnMap.put("oldnodeName", java.net.URLDecoder.decode(request.getParameter("oldnodeName"),"UTF-8"));
				res = tu.doProcess(returnMap,"getFormSectionInfo", "formService", ui);
				JSONArray jsonArr = JSONArray.fromObject((FormSelectVO) res.getData().get("formSelectVO"));
				WFFormUtils.Write2Page("{success:true,root:" + jsonArr + "}",
						response);
			} 
			if ("getFieldAndSection".equals(method)) {
				returnMap.put("fieldname", request.getParameter("fieldname"));
				// The command returns a Hashtable holding both the field list and the section
				// list, plus the field being edited. All three go to the JSP as request
				// attributes.
				res = tu.doProcess(returnMap,"getFieldAndSection", "formService", ui);
				Hashtable ht = (Hashtable) res.getData().get("fieldAndSection");
				FormFieldVO mfs = (FormFieldVO) res.getData().get("formFieldVO");
				request.setAttribute("fieldList", ht.get("fieldList"));
				request.setAttribute("sectionList", ht.get("sectionList"));
				request.setAttribute("formFieldVO", mfs);
				// With type=batchAdd, the same data is shown on the batch-add page instead of the
				// single-field editor.
				if ("batchAdd".equals(request.getParameter("type")))
					return mapping.findForward("batchAdd");
				return mapping.findForward("getFieldAndSection");
			} 
			if ("saveFormFieldInfo".equals(method)) {
				FormFieldVO ff = new FormFieldVO();
				String fieldname = java.net.URLDecoder.decode(request.getParameter("fieldname"),"UTF-8");
				String labname = java.net.URLDecoder.decode(request.getParameter("labname"),"UTF-8");
				String oldfieldname = java.net.URLDecoder.decode(request.getParameter("oldfieldname"), "UTF-8");
				String nodename = java.net.URLDecoder.decode(request.getParameter("nodename"), "UTF-8");
				String inputtype = request.getParameter("inputtype");
				String dspcol = request.getParameter("dspcol");
				String systype = request.getParameter("systype");
				ff.setNodename(nodename);
				ff.setOldfieldname(oldfieldname);
				ff.setFlowid(flowid);
				ff.setFormid(formid);
				ff.setFieldname(fieldname);
				ff.setLabname(labname);
				ff.setEntityid(entityID);
				ff.setInputtype(inputtype);
				ff.setDspcol(dspcol);
				// setEntityid is called a second time with the same value, so the result matches a
				// single call.
				ff.setEntityid(entityID);
				ff.setSystype(systype);
				returnMap.put("formFieldVO", ff);
				res = tu.doProcess(returnMap,"saveFormFieldInfo","formService", ui);
				JSONArray jsonArr = JSONArray.fromObject((FormFieldVO) res.getData().get("formFieldVO"));
				String ret1 = (String) res.getData().get("ret");
				String json = "{success:true,ret:"+ret1+",root:" + jsonArr + "}";
				WFFormUtils.Write2Page(json, response);
				return null;
			} 
			if ("deleteFormInfo".equals(method)) {
				List paramList = new ArrayList();
				if (null!=request.getParameter("secArr") && !"".equals(request.getParameter("secArr").trim())) {
					// The sections to delete arrive as one string joined by "<P>". For example,
					// "A<P>B" becomes the list [A, B]. Deletion runs once with delType "section"
					// and then once with delType "field".
					String[] secArr = java.net.URLDecoder.decode(request.getParameter("secArr"),"UTF-8").split("<P>");
					for (int i = 0; i < secArr.length; i++) {
						paramList.add(secArr[i]);
					}
					returnMap.put("paramList", paramList);
					returnMap.put("delType", "section");
					res = tu.doProcess(returnMap,"deleteFormInfo","formService", ui);
				}
				// The same list object is still in the map under "paramList", so it is emptied
				// before field names are added. If neither secArr nor fieldArr is present, res
				// stays null and isError reports an incomplete call.
				paramList.clear();
				if (null!=request.getParameter("fieldArr") && !"".equals(request.getParameter("fieldArr").trim())) {
					String[] fieldArr = java.net.URLDecoder.decode(request.getParameter("fieldArr"),"UTF-8").split("<P>");
					for (int i = 0; i < fieldArr.length; i++) {
						paramList.add(fieldArr[i]);
					}
					returnMap.put("paramList", paramList);
					returnMap.put("delType", "field");
					res = tu.doProcess(returnMap,"deleteFormInfo","formService", ui);
				}
			} 
			if ("getFormFieldEventList".equals(method)) {
				returnMap.put("fieldname", request.getParameter("fieldname"));
				res = tu.doProcess(returnMap,"getFormFieldEventList","formService", ui);
				List list = (List) res.getData().get("list");
				// Defaults to "0" when the command returns no events. Otherwise the openstat of
				// the last non-null entry wins; for events with openstat "1" then "0", the result
				// is "0".
				String openStat = "0";
				for(int i=0;i<list.size();i++){
					FromFieldEventVO ffe = (FromFieldEventVO) list.get(i);
					if(ffe != null){
						openStat = ffe.getOpenstat();
					}
				}
				StringBuffer buff = new StringBuffer();
				buff.append("{'eventID':'0','openstat':'"+openStat+"'}");
				// The reply always carries exactly one row, with eventID '0' and the computed
				// openstat, and declares totalProperty 1.
				WFFormUtils.Write2Page("{totalProperty:1,successProperty:true,root:["+ buff + "]}",response);
				return null;
			} 
			if ("saveFormFieldEventInfo".equals(method)) {
				// Only eventinfo is URL-decoded. The other event attributes are used exactly as
				// the container delivers them.
				String eventinfo = java.net.URLDecoder.decode(request.getParameter("eventinfo"), "UTF-8");
				String formname = request.getParameter("formname");
				String nodename = request.getParameter("nodename");
				String fieldname = request.getParameter("fieldname");
				String eventtype = request.getParameter("eventtype");
				String openstat = request.getParameter("openstat");
				FromFieldEventVO ff = new FromFieldEventVO();
				ff.setEntityid(entityID);
				ff.setFormname(formname);
				ff.setNodename(nodename);
				ff.setFieldname(fieldname);
				ff.setEventtype(eventtype);
				ff.setOpenstat(openstat);
				ff.setEventinfo(eventinfo);
				ff.setFormid(formid);
				returnMap.put("ff", ff);
				res = tu.doProcess(returnMap,"saveFormFieldEventInfo","formService", ui);
			} 
			if ("getFormFieldEventInfo".equals(method)) {
				returnMap.put("fieldname", request.getParameter("fieldname"));
				res = tu.doProcess(returnMap,"getFormFieldEventInfo","formService", ui);
				JSONArray jsonArr = JSONArray.fromObject((FromFieldEventVO) res.getData().get("ff"));
				WFFormUtils.Write2Page("{success:true,root:" + jsonArr + "}",response);
				return null;
			}
			if ("updateHoldColWidth".equals(method)) {
				List paramList = new ArrayList();
				List paramList2 = new ArrayList();
				// Both column-width lists use the same "<P>" separator. An empty string leaves its
				// list empty, but the command is still called with both keys.
				String secParams = java.net.URLDecoder.decode(request.getParameter("secParamList"),"UTF-8");
				String secParams2 = java.net.URLDecoder.decode(request.getParameter("secParamList2"),"UTF-8");
				if(secParams!=null && !secParams.trim().equals("")){
					String[] secArr = secParams.split("<P>");
					if(secArr.length>0){
						for (int i = 0; i < secArr.length; i++) {
							paramList.add(secArr[i]);
						}
					}
				}
				if(secParams2!=null && !secParams2.trim().equals("")){
					String[] secArr2 = secParams2.split("<P>");
					if(secArr2.length>0){
						for (int i = 0; i < secArr2.length; i++) {
							paramList2.add(secArr2[i]);
						}
					}
				}
				returnMap.put("paramList", paramList);
				returnMap.put("paramList2", paramList2);
				res = tu.doProcess(returnMap, "updateHoldColWidth","formService", ui);
				// Success is written without inspecting res, so a failed command result still
				// reports success:true here. Only a thrown exception produces success:false,
				// through the catch block.
				WFFormUtils.Write2Page("{success:true}", response);
				return null;
			} 
			if ("saveBatchFormField".equals(method)) {
				List list = new ArrayList();
				String selectFieldList= java.net.URLDecoder.decode(request.getParameter("selectFieldList"),"UTF-8");
				String dsplol= request.getParameter("dsplol");
				String nodename= java.net.URLDecoder.decode(request.getParameter("nodename"),"UTF-8");
				String inputtype= request.getParameter("inputtype");
				if(null!=selectFieldList){
					// This separator is lowercase "<p>", unlike the "<P>" used elsewhere in this
					// method. Each entry is "fieldname,labname,systype". For example,
					// "amount,Amount,1" becomes a field named amount, labelled Amount, with
					// systype 1 and inputtype "1".
					String [] selects = selectFieldList.split("<p>");
					for(int i=0;i<selects.length;i++){
						FormFieldVO fvo =new FormFieldVO();
						fvo.setFlowid(flowid);
						fvo.setFormid(formid);
						fvo.setEntityid(entityID);
						fvo.setDspcol(dsplol);
						String [] oneFields = selects[i].split(",");
						// An entry with fewer than three comma-separated parts throws
						// ArrayIndexOutOfBoundsException, which ends the request in the catch
						// block's error forward.
						fvo.setFieldname(oneFields[0]);
						fvo.setOldfieldname("");
						fvo.setLabname(oneFields[1]);
						fvo.setSystype(oneFields[2]);
						fvo.setNodename(nodename);
 //					   表单批量加签名组件自动加上，应该不让修改，让系统自动输入签名
						if(oneFields[0].equals("flowname") || oneFields[0].equals("stepname")){
							fvo.setInputtype("0");
						}else{
							fvo.setInputtype("1");
						}
						list.add(fvo);
					}
				}
				returnMap.put("list", list);
				res = tu.doProcess(returnMap,"saveBatchFormField","formService", ui);
				// The command returns its saved fields under "listRes", and they are serialized as
				// the JSON root.
				JSONArray jsonArr = JSONArray.fromObject((List)res.getData().get("listRes"));
				String json = "{success:true,root:" + jsonArr + "}";
				// This branch writes through response.getWriter() directly rather than through
				// WFFormUtils.Write2Page.
				response.getWriter().print(json);
				return null;
			}
			// Parses the same batch format as saveBatchFormField, but only checks which fields
			// already exist and saves nothing.
			if ("checkSectionFieldIsExistOfBatch".equals(method)) {
				List list = new ArrayList();
				String selectFieldList= java.net.URLDecoder.decode(request.getParameter("selectFieldList"),"UTF-8");
				String dsplol= request.getParameter("dsplol");
				String nodename= java.net.URLDecoder.decode(request.getParameter("nodename"),"UTF-8");
				String inputtype= request.getParameter("inputtype");
				if(null!=selectFieldList){
					String [] selects = selectFieldList.split("<p>");
					for(int i=0;i<selects.length;i++){
						FormFieldVO fvo =new FormFieldVO();
						fvo.setFlowid(flowid);
						fvo.setFormid(formid);
						fvo.setEntityid(entityID);
						fvo.setDspcol(dsplol);
						String [] oneFields = selects[i].split(",");
						fvo.setFieldname(oneFields[0]);
						fvo.setOldfieldname("");
						fvo.setLabname(oneFields[1]);
						fvo.setSystype(oneFields[2]);
						fvo.setNodename(nodename);
 //					   表单批量加签名组件自动加上，应该不让修改，让系统自动输入签名
						if(oneFields[0].equals("flowname") || oneFields[0].equals("stepname")){
							fvo.setInputtype("0");
						}else{
							fvo.setInputtype("1");
						}
						list.add(fvo);
					}
				}
				// Unlike the other branches, this one queries FormDao itself on a connection it
				// opens and closes itself. The finally block releases the connection on both the
				// success path and the error path.
				DBManager manager = new DBManager();
			    manager.newConnection();
				returnMap.put("list", list);
				int count = -1;
				int count_ret = 0;
				List list_ret = new ArrayList();
				FormDao formDao = new FormDao(manager, ui.getUserID());
				try{
					for(int i=0;i<list.size();i++){
						FormFieldVO fvo = (FormFieldVO)list.get(i);
						// A count above zero means the field name already exists on this form. For
						// three entries where two exist, the reply is count:2 with those two
						// labels as root.
						count = formDao.checkSectionFieldIsExistOfBatch(manager,fvo.getFormid(),fvo.getFieldname());
						if(count>0){
							count_ret += 1;
							list_ret.add(fvo.getLabname());
						}
					}
				}catch(Exception e){
					// The exception message is inserted without quotes, and the method returns
					// before the success reply is written.
					response.getWriter().print("{msg:"+e.getMessage()+",error:true}");
					e.printStackTrace();
					return null;
				}finally{
					manager.closeConnection();
				}
				response.getWriter().print("{count:"+count_ret+",success:true,root:"+JSONArray.fromObject(list_ret)+"}");
				return null;
			} 
			if ("updateSectionSequence".equals(method)) {
				List paramList = new ArrayList();
				String secParams = java.net.URLDecoder.decode(request.getParameter("secParamList"),"UTF-8");
				if(secParams!=null && !secParams.trim().equals("")){
					// Section order arrives as a "<P>"-joined list. After this branch, res goes
					// through isError and the request is forwarded to "baseInfo" or "error".
					String[] secArr = secParams.split("<P>");
					if(secArr.length>0){
						for (int i = 0; i < secArr.length; i++) {
							paramList.add(secArr[i]);
						}
					}
				}
				returnMap.put("paramList", paramList);
				res = tu.doProcess(returnMap, "updateSectionSequence","formService", ui);
			}
			if ("saveDragActiveOfField".equals(method)) {
				// 对某个段落下属字段进行序列化
				String secParams = java.net.URLDecoder.decode(request.getParameter("fieldParamList"),"UTF-8");
				// Besides the field order list, the client sends the source section and a flag for
				// whether section fields should be updated. Both are passed through to the command
				// as strings.
				String fromParams = java.net.URLDecoder.decode(request.getParameter("fromSecParam"),"UTF-8");
				String isUpdate = request.getParameter("isUpdateSecField");
				List paramList = new ArrayList();
				if(secParams!=null && !secParams.trim().equals("")){
					String[] secArr = secParams.split("<P>");
					if(secArr.length>0){
						for (int i = 0; i < secArr.length; i++) {
							paramList.add(secArr[i]);
						}
					}
				}
				returnMap.put("paramList", paramList);
				returnMap.put("fromSecParam", fromParams);
				returnMap.put("isUpdateSecField", isUpdate);
				res = tu.doProcess(returnMap, "saveDragActiveOfField",
						"formService", ui);
			}
			// Only branches that did not return already get here, and a null res is itself treated
			// as an error.
			if (isError(res, request)) {
				return mapping.findForward("error");
			}
			return mapping.findForward("baseInfo");
		} catch (Exception e) {
			if("savaSectionInfo".equals(method)){
				// For these two save calls, the client gets {success:true,ret:1} only when a
				// response exists and is flagged as failed. Otherwise nothing is written and null
				// is returned.
				if (res != null && res.getFailFlag()) 
					WFFormUtils.Write2Page("{success:true,ret:1}", response);
				return null;
			}else if("saveFormFieldInfo".equals(method)){
				if (res != null && res.getFailFlag()) 
					WFFormUtils.Write2Page("{success:true,ret:1}", response);
				return null;
			}else if("updateHoldColWidth".equals(method)){
				WFFormUtils.Write2Page("{success:false}", response);
				return null;
			}
			// All other methods report the exception message through the "error" forward.
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	/**
	 * 判断是否错误，若是，则初始化Request并返回True 否则，返回False <br>
	 * 
	 * @param res
	 *            CommandResponse
	 * @param request
	 *            HttpServletRequest
	 * @return boolean
	 */
	private boolean isError(CommandResponse res, HttpServletRequest request) {
		// The bErr guard orders the checks so each later check runs only while no error has been
		// found. In particular, res.getFailFlag() is reached only after res is known to be
		// non-null.
		boolean bErr = false;
		if (bErr == false) {
			if (res == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				bErr = true;
			}
		}

		if (bErr == false) {
			if (res.getFailFlag()) {
				// A fail flag takes precedence over the exception flag, so only one errorMessage
				// is ever set, and it carries the command's return message.
				request.setAttribute("errorMessage", "调用错误信息!"	+ res.getRetMsg());
				bErr = true;
			}
		}
		if (bErr == false) {
			if (res.getIsException()) {
				request.setAttribute("errorMessage", "调用异常信息!"	+ res.getRetMsg());
				bErr = true;
			}
		}
		// true means errorMessage has been placed on the request for the "error" view.
		return bErr;
	}
}
