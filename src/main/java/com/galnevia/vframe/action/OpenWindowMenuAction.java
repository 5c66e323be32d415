/*
 * A Struts action that builds the menu bar JSON for a page. It copies the request parameters into
 * a request map, filling in defaults for the id fields, and calls "getMenuBar" on "frameService"
 * through TranUtil. If the response passes its three checks, it calls "doNewWork". The returned
 * jsonStr then goes through changJSONforPhase and next through changJSONNew, and the result is
 * stored as the "jsonStr" request attribute for the "success" forward. Any failure along this path
 * sets "errorMessage" and forwards to "error".
 */
package com.galnevia.vframe.action;

import com.galnevia.business.accessctl.EntityComponentManager;
import com.galnevia.business.entity.EntityComponent;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.workitem.vo.EntityRelation;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class OpenWindowMenuAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		// The session user is passed to every doProcess call and serves as the fallback source for
		// channel further down.
		UserInfo uInfo = (UserInfo) request.getSession().getAttribute(
				"userInfo");
		TranUtil u = new TranUtil();
		String fileName = request.getParameter("fileName");
		// Every parameter is copied under its own name, but getParameter keeps only the first
		// value, so "?a=1&a=2" stores a→"1".
		Map paramMap = new HashMap();
		Enumeration er = request.getParameterNames();
		while (er.hasMoreElements()) {
			String key = (String) er.nextElement();
			paramMap.put(key, request.getParameter(key));
		}
		HashMap reqMap = new HashMap();
		reqMap.put("paramMap", paramMap);
		String projectID = request.getParameter("projectID");// 项目
		String departmentID = request.getParameter("departmentID");// 部門
		String teamID = request.getParameter("teamID");// 队
		String contractID = request.getParameter("contractID");// 合同
		String phaseID = request.getParameter("phaseID");// 阶段
		String objectID = request.getParameter("objectID");// 新任务归属对象
		String newObjMenu = request.getParameter("newObjMenu");// 新任务归属对象
		String wbsObjId = request.getParameter("wbsObjId");
		String storeId = request.getParameter("storeId");
		String docId = request.getParameter("docId");// 权限页合同文件右键调用
		if (newObjMenu == null) {
			newObjMenu = "";
		}
		// Each optional id gets the same rule. A non-blank value is stored as the request String,
		// while a missing or blank value becomes the Integer 0, so readers of reqMap see two
		// different types. For example, projectID="  " stores 0.
		if (projectID != null && 0 != projectID.trim().length())
			reqMap.put("projectID", projectID);
		else
			reqMap.put("projectID", 0);
		if (departmentID != null && 0 != departmentID.trim().length())
			reqMap.put("departmentID", departmentID);
		else
			reqMap.put("departmentID", 0);
		if (teamID != null && 0 != teamID.trim().length())
			reqMap.put("teamID", teamID);
		else
			reqMap.put("teamID", 0);
		if (contractID != null && 0 != contractID.trim().length())
			reqMap.put("contractID", contractID);
		else
			reqMap.put("contractID", 0);
		if (phaseID != null && 0 != phaseID.trim().length())
			reqMap.put("phaseID", phaseID);
		else
			reqMap.put("phaseID", 0);
		if (objectID != null && 0 != objectID.trim().length())
			reqMap.put("objectID", objectID);
		else
			reqMap.put("objectID", 0);
		if (wbsObjId != null && 0 != wbsObjId.trim().length())
			reqMap.put("wbsObjId", wbsObjId);
		else
			reqMap.put("wbsObjId", 0);
		// 权限页合同文件右键调用
		if (docId != null && 0 != docId.trim().length())
			reqMap.put("docId", docId);
		else
			reqMap.put("docId", 0);

		// A storeId of "0" maps to containerId "-1", while a missing or blank storeId maps to the
		// Integer 0, so the two cases stay distinct downstream.
		if (storeId != null && 0 != storeId.trim().length()) {
			if (storeId.equals("0"))
				reqMap.put("containerId", "-1");
			else
				reqMap.put("containerId", storeId);
		} else
			reqMap.put("containerId", 0);
		reqMap.put("fileName", fileName); // 将上传文件名放入上下文
		reqMap.put("newObjMenu", newObjMenu); // 新任务归属对象

		String flowid = request.getParameter("flowid");
		String stepid = request.getParameter("stepid");
		String channel = request.getParameter("channel");
		String fromType = request.getParameter("fromType");
		if(fromType == null){
			fromType = "";
		}
		// Only null falls back to "0" here. An empty flowid or stepid is passed on as "".
		if (flowid == null)
			flowid = "0";
		if (stepid == null)
			stepid = "0";
		
		// A request coming from "mywork" always uses the "mainPage" channel, whatever channel
		// parameter was sent.
		if(fromType!=null && fromType.equals("mywork")){
			channel = "mainPage";
		}
		
		// A missing channel, or the literal text "null" in any case, falls back to the user's
		// session channel. If that is also null or "null", the second check makes it "".
		if (channel == null || channel.equalsIgnoreCase("null"))
			channel = uInfo.getChannel();
		if (channel == null || channel.equalsIgnoreCase("null"))
			channel = "";
		reqMap.put("flowid", flowid);
		reqMap.put("stepid", stepid);
		reqMap.put("channel", channel);
		reqMap.put("fromType", fromType);

		String workItemId = request.getParameter("workItemID");
		if(workItemId == null)
			workItemId = "0";
		reqMap.put("workItemID",workItemId);
		// 调用逻辑
		CommandResponse resp;
		try {
			// This call produces the menu JSON. The three checks below run in order (null
			// response, fail flag, exception flag), and each one stops at the error page with a
			// message prefix of its own.
			resp = u.doProcess(reqMap,
					"getMenuBar", "frameService", uInfo);

			if (resp == null) {
				request.setAttribute("errorMessage", "没有完成调用");
				return mapping.findForward("error");
			}
			if (resp.getFailFlag()) {
				request.setAttribute("errorMessage", "调用错误信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}
			if (resp.getIsException())
			{
				request.setAttribute("errorMessage", "调用异常信息!"
						+ resp.getRetMsg());
				return mapping.findForward("error");
			}

			// 调用逻辑
			u.doProcess(reqMap,
					"doNewWork", "newWorkService", uInfo);

			// Both successMessage and the menu JSON come from the getMenuBar response, not from
			// the doNewWork call.
			request.setAttribute("successMessage", resp.getRetMsg());
			
			// The phase step runs first and its output feeds the relation step. An exception from
			// either step, including the one changJSONforPhase throws on a failed ownership call,
			// ends in the catch below.
			request.setAttribute(
					"jsonStr",
					changJSONNew(changJSONforPhase(resp.getData()
							.get("jsonStr").toString(), request, u, uInfo), request, u,
							uInfo, channel));
			return mapping.findForward("success");
		} catch (Exception e) {
			e.printStackTrace();
			request.setAttribute("errorMessage", "未知的错误信息!" + e.getMessage());
			return mapping.findForward("error");
		}
	}

	// 合同阶段的toolbar：校验阶段权限，调用失败时抛出异常
	private String changJSONforPhase(String jsonStr,
			HttpServletRequest request, TranUtil u, UserInfo uInfo)
			throws Exception {
		// These lowercase names "objectid" and "objecttype" are separate parameters from the
		// "objectID" read in execute.
		String objectId = request.getParameter("objectid");
		String objectType = request.getParameter("objecttype");
		String flag = request.getParameter("flag");
		String phaseID = request.getParameter("phaseID");
		// The method does work only when flag is "phaseinfo" and objecttype is not "24". In every
		// other case jsonStr is returned as it is.
		if (flag != null && "phaseinfo".equals(flag)
				&& !"24".equals(objectType)) {
			// 参数不为空
			if (objectId == null || objectId.trim().length() == 0
					|| objectType == null || objectType.trim().length() == 0)
				return jsonStr;
			Map data = null;
			CommandResponse comm = null;
			try {
				// 是否是owner
				HashMap tmpMap = new HashMap();
				tmpMap.put("objecttype", objectType);
				tmpMap.put("objectid", objectId);
				tmpMap.put("userid", uInfo.getUserID());
				tmpMap.put("phaseID",phaseID);
				// The project id on u is set before the isOwner call. A non-numeric projectID
				// throws NumberFormatException, which is not a CommandException, so it reaches the
				// handler in execute.
				if (request.getParameter("projectID") != null) {
					u.setProjectId(Integer.parseInt(request
							.getParameter("projectID")));
				} else {
					u.setProjectId(0);
				}
				// 判断阶段权限
				comm = u.doProcess(tmpMap, "isOwner",
						"phaseTreeViewService", uInfo);
				if (!comm.getFailFlag()
						&& Boolean.valueOf(comm.getData().get("isOwner").toString())) {
					tmpMap.put("hpp", "");
				}
			} catch (CommandException e) {
				e.printStackTrace();
				return jsonStr;
			}

			// A service-reported failure is turned into an exception carrying retMsg, which
			// execute shows on the error page.
			if (comm.getFailFlag()) {
				throw new Exception(comm.getRetMsg());
			}
			// On success the string is re-serialized through JSONObject, so it must parse as a
			// JSON object.
			return JSONObject.fromObject(jsonStr).toString();
		} else
			return jsonStr;
	}

	// 挂载关联视图菜单
	private String changJSONNew(String jsonStr, HttpServletRequest request,
			TranUtil u, UserInfo uInfo, String channel) throws Exception {

		// A positive "relationid" returns early, and so does a positive "relationID" below. A
		// non-numeric value that is not the text "null" makes parseInt throw.
		if (request.getParameter("relationid") != null
				&& request.getParameter("relationid").length() > 0
				&& !request.getParameter("relationid").equalsIgnoreCase("null")
				&& Integer.parseInt(request.getParameter("relationid")) > 0) {
			// 它为原ViewID,关联视图在挂载菜单时，会挂载到原视图的菜单上
			return jsonStr;
		}
		if (request.getParameter("relationID") != null
				&& request.getParameter("relationID").length() > 0
				&& !request.getParameter("relationID").equalsIgnoreCase("null")
				&& Integer.parseInt(request.getParameter("relationID")) > 0) {
			// 是一个真正的关联视图,原视图不挂载关联视图菜单
			return jsonStr;
		}
		// 这个ID是优先级取得的
		String vID = request.getParameter("iid");

		// 没有实例ID时不挂载关联视图菜单
		if ((vID == null || vID.length() == 0 || vID.equals("0")))
			return jsonStr;
		else {
			// create menu node
			JSONArray dataArray = new JSONArray();
			// The new-model relations are tried first and, when non-empty, are appended as they
			// are. Only when they are empty are the other relations loaded and wrapped in a single
			// "关联视图" section node.
			JSONArray relSectionBody = getRelSectionBodyNew(jsonStr, request,
					u, uInfo, channel);
			if (relSectionBody.isEmpty()) {
				relSectionBody = getRelSectionBody(jsonStr, request, u, uInfo,
						channel); // 除新模型外，查询其他view的菜单关联信息
				if (relSectionBody.isEmpty()) {
					return jsonStr;
				}
				JSONObject sectionObject = new JSONObject();
				sectionObject.put("text", "关联视图");
				sectionObject.put("icon", "nav_link.gif");
				sectionObject.put("rightIcon", "");
				sectionObject.put("expand", "true");
				sectionObject.put("body", relSectionBody);

				dataArray.add(sectionObject);
			} else {
				dataArray.addAll(relSectionBody);
			}

			JSONObject jsonObj = JSONObject.fromObject(jsonStr);
			// 归并空间
			JSONArray relatedMenuArray = null;
			// getJSONObject throws when "data" is an array, so the catch reads it as an array
			// instead. An object is wrapped, so data {X} plus one section gives [X, section].
			try {
				JSONObject data = jsonObj.getJSONObject("data");
				if (relatedMenuArray == null) {
					relatedMenuArray = new JSONArray();
				}
				relatedMenuArray.add(data);

			} catch (Exception e) {
				relatedMenuArray = jsonObj.getJSONArray("data");
			}
			if (relatedMenuArray == null) {
				relatedMenuArray = new JSONArray();
			}
			if (dataArray.size() > 0) {
				relatedMenuArray.addAll(dataArray);
			}
			// "data" is replaced only when the merged array has entries.
			if (relatedMenuArray.size() > 0) {
				jsonObj.put("data", relatedMenuArray);
			}

			jsonStr = jsonObj.toString();
			return jsonStr;
		} // end else
	}

	/**
	 * This method does work only when loadextramenu is "1". When "data" is an object the result is
	 * [data, section]. When it is an array, the section is put before each item whose text is
	 * "快捷操作", so [A, 快捷操作, B] becomes [A, section, 快捷操作, B]. An array with no such item gets no
	 * section.
	 */
	private String changJSON(String jsonStr, HttpServletRequest request,
			TranUtil u, UserInfo uInfo, String channel) {
		if (request.getParameter("loadextramenu") == null
				|| !request.getParameter("loadextramenu").equals("1"))
			return jsonStr;
		else {
			// retrieve RelInfo
			JSONArray relSectionBody = getRelSectionBody(jsonStr, request, u,
					uInfo, channel);
			if (relSectionBody.isEmpty())
				return jsonStr;
			// create menu node
			JSONObject sectionObject = new JSONObject();
			sectionObject.put("text", "关联视图");
			sectionObject.put("icon", "nav_link.gif");
			sectionObject.put("rightIcon", "");
			sectionObject.put("expand", "true");
			sectionObject.put("body", relSectionBody);

			JSONArray dataArray = new JSONArray();
			JSONObject jsonObj = JSONObject.fromObject(jsonStr);
			try {
				dataArray.add(jsonObj.getJSONObject("data"));
				dataArray.add(sectionObject);
			} catch (Exception e) {
				JSONArray olddata = jsonObj.getJSONArray("data");
				JSONArray newdata = new JSONArray();
				Iterator iterator = olddata.iterator();
				while (iterator.hasNext()) {
					JSONObject aData = (JSONObject) iterator.next();
					if (aData.getString("text").equals("快捷操作")) {
						newdata.add(sectionObject);
					}
					newdata.add(aData);
				}
				dataArray = newdata;
			}

			jsonObj.put("data", dataArray);
			jsonStr = jsonObj.toString();
			return jsonStr;
		} // end else
	}

	/**
	 * This method builds one menu node per relation returned by "loadMenuRelations". A missing eid
	 * or a CommandException yields an empty array, which callers treat as "nothing to add".
	 */
	private JSONArray getRelSectionBody(String jsonStr,
			HttpServletRequest request, TranUtil u, UserInfo uInfo,
			String channel) {
		HashMap hmap = new HashMap();
		String mEntityID = request.getParameter("eid");

		if (mEntityID == null)
			return new JSONArray();

		// 如果是WBS就换为WBS任务的关联
		if (EntityUtils.isWBSObject(Integer.parseInt(mEntityID)))
			mEntityID = "31";
		hmap.put("eid", mEntityID);
		hmap.put("iid", request.getParameter("iid"));
		hmap.put("channel", channel);

		// 调用逻辑
		CommandResponse resp = null;
		try {
			resp = u.doProcess(hmap,
					"loadMenuRelations", "entityRelationService", uInfo);
		} catch (CommandException e) {
			e.printStackTrace();
			return new JSONArray();
		}
		JSONArray relArray = new JSONArray();
		List relRs = (List) resp.getData().get("rs");
		String ns = "relation";
		for (int i = 0; i < relRs.size(); i++) {
			String from = ns;
			EntityRelation rElem = (EntityRelation) relRs.get(i);
			JSONObject relNode = new JSONObject();
			// Node ids start at 100, so the third relation gets "102".
			relNode.put("id", String.valueOf(100 + i));
			int relationID = rElem.getRelationId();
			String mEntityID0 = request.getParameter("eid");
			String mObjectID = request.getParameter("iid");
			int allowRelatedR = rElem.getAllowRelatedREntity();
			int allowRelatedM = rElem.getAllowRelatedMEntity();
			String attachUrl = "";
			int refEntityId;
			int flagm;
			int allowMet;

			String eid = request.getParameter("eid");
			// 如果是WBS就换为WBS任务的关联
			if (EntityUtils.isWBSObject(Integer.parseInt(eid)))
				eid = "31";

			// This decides the direction of the relation. When the current entity (after the WBS
			// mapping) is the relation's M side, the target is the R entity, with isMainEntity=1,
			// the M display name and allowRelatedR. Otherwise every one of these is mirrored.
			if (eid.equals(String.valueOf(rElem.getMEntityId()))) {
				refEntityId = rElem.getREntityId();
				flagm = 1;
				relNode.put("text", rElem.getMNavDisplayName());
				allowMet = allowRelatedR;
			} else {
				refEntityId = rElem.getMEntityId();
				flagm = 0;
				relNode.put("text", rElem.getRNavDisplayName());
				allowMet = allowRelatedM;
			}
			// The target entity type picks the link base. Voc types use the entity's own relate
			// URL, User types use the vocation toolbar action, and all others use the mywork
			// toolbar action. All three pass the same query parameters.
			if (EntityUtils.isSimpleObject4Voc(refEntityId)
					|| EntityUtils.isWorkitemObject4Voc(refEntityId)) {
				EntityComponentManager entityMgt = new EntityComponentManager();
				EntityComponent eObject = entityMgt.getEntity(String
						.valueOf(refEntityId));
				String serv = eObject.getRelateURL();

				// mainEntityID carries the raw eid from the request, not the WBS-mapped value.
				relNode.put("url", serv + "?relatedEntityID=" + refEntityId
						+ "&fromType=" + from + "&mainEntityID=" + mEntityID0
						+ "&mainEntityInstanseID=" + mObjectID + "&relationID="
						+ relationID + "&isMainEntity=" + flagm
						+ "&allowRelated=" + allowMet);
			} else if (EntityUtils.isSimpleObject4User(refEntityId)
					|| EntityUtils.isWorkitemObject4User(refEntityId)) {

				relNode
						.put(
								"url",
								"/project/vocation/workItem/getEntityRelationUtilToolbarAction.do"
										+ "?relatedEntityID=" + refEntityId
										+ "&fromType=" + from
										+ "&mainEntityID=" + mEntityID0
										+ "&mainEntityInstanseID=" + mObjectID
										+ "&relationID=" + relationID
										+ "&isMainEntity=" + flagm
										+ "&allowRelated=" + allowMet);
			} else
				relNode
						.put(
								"url",
								"/project/mywork/workItem/getEntityRelationUtilToolbarAction.do"
										+ "?relatedEntityID=" + refEntityId
										+ "&fromType=" + from
										+ "&mainEntityID=" + mEntityID0
										+ "&mainEntityInstanseID=" + mObjectID
										+ "&relationID=" + relationID
										+ "&isMainEntity=" + flagm
										+ "&allowRelated=" + allowMet);
			relNode.put("displayflag", "2");

			// 主对象是静态对象时组装cpID,格式为：mEntityID+08
			if (EntityUtils.isSimpleObject4Voc(Integer.parseInt(mEntityID))
					|| EntityUtils.isWorkitemObject4Voc(Integer
							.parseInt(mEntityID))) {
				relNode.put("cpID", mEntityID + "08");
			}
			relArray.add(relNode);
		}
		return relArray;
	}

	/**
	 * This method uses the same eid handling as getRelSectionBody but calls
	 * "loadMenuRelationsNew". It returns the response's "rs" directly as a JSONArray instead of
	 * building the nodes here.
	 */
	private JSONArray getRelSectionBodyNew(String jsonStr,
			HttpServletRequest request, TranUtil u, UserInfo uInfo,
			String channel) {
		HashMap hmap = new HashMap();
		String mEntityID = request.getParameter("eid");

		if (mEntityID == null)
			return new JSONArray();

		// 如果是WBS就换为WBS任务的关联
		if (EntityUtils.isWBSObject(Integer.parseInt(mEntityID)))
			mEntityID = "31";
		hmap.put("eid", mEntityID);
		hmap.put("iid", request.getParameter("iid"));
		hmap.put("channel", channel);

		// 调用逻辑
		CommandResponse resp = null;
		try {
			resp = u.doProcess(hmap,
					"loadMenuRelationsNew", "entityRelationService", uInfo);
		} catch (CommandException e) {
			e.printStackTrace();
			return new JSONArray();
		}
		return (JSONArray) resp.getData().get("rs");
	}
}
