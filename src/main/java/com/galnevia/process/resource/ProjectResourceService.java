/*
 * Handles resource-management commands for one project, choosing a branch by the request's action
 * name and returning a CommandResponse whose data is a fresh HashMap. Every call reads the user id
 * and the Long projectID up front, then builds one ProjectResourceDAO on the inherited dbm and
 * passes request values to it. Read actions put DAO results into the map. Write actions turn the
 * DAO's boolean into a success or failure message. After a successful add, delete, actual-date
 * update or update of a named resource, the code also publishes a ProjectIndicator of type
 * TYPE_APPLYRES; the virtual-resource and verify branches do not.
 */
package com.galnevia.process.resource;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.resource.bean.ResourceTeamMainXML;
import com.galnevia.process.resource.dao.ProjectResourceDAO;
import com.galnevia.process.resource.vo.ProjectResAssignmentVO;
import com.galnevia.process.resource.vo.ProjectResBtnStatVO;
import com.galnevia.process.resource.vo.ProjectResRequestVO;
import com.galnevia.process.share.dao.CharacDAO;
import com.galnevia.process.wbs.project.ProjectIndicator;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ProjectResourceService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(ProjectResourceService.class.getName());

	public ProjectResourceService() {
	}

	/**
	 * Service method to process web page request.
	 */
	public CommandResponse service(Command command) throws CommandException {

		// The response is created before any check so that every path, including the early exit
		// and the catch, returns this same object.
		CommandResponse response = new CommandResponse();
		CommandRequest request = (CommandRequest) command;
		String actionName = request.getActionName();
		// A null or empty action is rejected here. This happens before the user id and projectID
		// are read, so such a request never touches the request data.
		if (actionName == null || actionName.equals(""))
		{
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
			return response;
		}
		// These parses run outside the try block. A non-numeric user id, or a projectID that is
		// missing or is not a Long, throws out of service() instead of becoming a failure
		// response.
		int userID = Integer.parseInt(request.getUserInfo().getUserID());


		HashMap reqData = request.getData();
		long projectID = ((Long) reqData.get("projectID")).longValue();

		try {
			// One DAO instance serves the whole request, so calls within a branch share its state.
			ProjectResourceDAO aProjectResourceDAO = new ProjectResourceDAO(dbm);

			if(actionName.equals("getpjreslist")){
				//下载项目资源信息树
				ArrayList reslist = aProjectResourceDAO.getResList(projectID);
				//提交状态
				Boolean submit = new Boolean(aProjectResourceDAO.getSubmitStatus(projectID));
				//资源模式
				Integer resourcemode = new Integer(aProjectResourceDAO.getResourceMode());

				// The button-state object is built only from the resource mode, not from the
				// submit status.
				ProjectResBtnStatVO btnstatvo = new ProjectResBtnStatVO(resourcemode.intValue());

				ResourceTeamMainXML aXml = new ResourceTeamMainXML();

				// Both XML strings come from the same reslist, so the request tree and the Gantt
				// tree describe identical rows.
				String strXML = aXml.getResourceProjectResRequestTreeXML(reslist,btnstatvo);
				String strGanteXML = aXml.getGanteTree(reslist);
				HashMap resp = new HashMap();
				resp.put("reslist",reslist);
				resp.put("submit",submit);
				resp.put("resourcemode",resourcemode);
				resp.put("btnstat", btnstatvo);
				resp.put("strXML", strXML);
				resp.put("strGanteXML", strGanteXML);

				response.setData(resp);
				return response;
			}
//			下载项目资源表格
			else if(actionName.equals("getProjectOfResourceListData")){
				//下载项目资源表格数据
				int start=0;
				int limit=0;
				// The sort and paging values are read with toString(), so any missing key throws a
				// NullPointerException, which the catch reports as a failure.
				String sortName=reqData.get("sortName").toString();
				String sortDir=reqData.get("sortDir").toString();
				// pageNo is passed to the DAO as is, not converted to a row offset. For example,
				// pageNo "3" and pageSize "20" reach getResList as 3 and 20.
				start=Integer.valueOf(reqData.get("pageNo").toString()).intValue();
				limit=Integer.valueOf(reqData.get("pageSize").toString()).intValue();
				ArrayList reslist = aProjectResourceDAO.getResList(projectID,sortName,sortDir,start, limit);
				HashMap resp = new HashMap();
				resp.put("reslist",reslist);
				// The total is read from the same DAO after the paged query has run.
				resp.put("totalNum", aProjectResourceDAO.getRowTotal());
				response.setData(resp);
				return response;
			}
//			下载项目资源表格按钮栏
			else if(actionName.equals("getWbsProjectOfResourceToobar")){
				// Returns an empty payload; the toolbar needs no server data.
				HashMap resp = new HashMap();
				response.setData(resp);
				return response;
			}
//			下载项目资源表格标头
			else if(actionName.equals("getProjectOfResourceList")){
				//资源模式
				Integer resourcemode = new Integer(aProjectResourceDAO.getResourceMode());
				HashMap resp = new HashMap();
				resp.put("resourcemode",resourcemode);
				response.setData(resp);
				return response;
			}
			else if(actionName.equals("uptressubmitstat"))
			{
				// A null submit value is passed to the DAO unchanged.
				Boolean submit = (Boolean) reqData.get("submit");

				if(aProjectResourceDAO.uptSubmitStatus(projectID,submit))
				{
					HashMap resp = new HashMap();
					resp.put("success","项目资源信息发布状态变更成功");

					response.setData(resp);
					response.setRetMsg("项目资源信息发布状态变更成功");

					return response;
				}
				else
				{
					response.setFailFlag(true);
					HashMap resp = new HashMap();
					resp.put("failure","项目资源信息发布状态变更失败");

					response.setData(resp);
					response.setRetMsg("项目资源信息发布状态变更失败");

					return response;
				}
			}
			else if(actionName.equals("addnamedresreq"))
			{
				// The list is passed to the DAO without checking what it holds; the cast only
				// requires an ArrayList.
				ArrayList arrayassignmentvo = (ArrayList) reqData.get("res");

				if(aProjectResourceDAO.addNamedResReq(userID,projectID,arrayassignmentvo))
				{
				    //重置项目状态指示符
			        ProjectIndicator projectIndicator = new ProjectIndicator(dbm);
			        // The long id goes through its decimal text to an int, so it must fit in an
			        // int; for example, 42 becomes "42" and then 42. A larger value throws
			        // NumberFormatException after the DAO change has already run.
			        projectIndicator.publish(Integer.parseInt(String.valueOf(projectID)),ProjectIndicator.TYPE_APPLYRES);
			        
					HashMap resp = new HashMap();
					resp.put("success","新增项目的指定资源需求成功");

					response.setData(resp);
					response.setRetMsg("新增项目的指定资源需求成功");

					return response;
				}
				else
				{
					response.setFailFlag(true);
					HashMap resp = new HashMap();
					resp.put("failure","新增项目的指定资源需求失败");

					response.setData(resp);
					response.setRetMsg("新增项目的指定资源需求失败");

					return response;
				}
			}
			else if(actionName.equals("addvirtualresreq"))
			{
				// The virtual request and its list of traits are stored together by one DAO call.
				ProjectResRequestVO projectrequestvo = (ProjectResRequestVO) reqData.get("res");
				ArrayList arraycharacmodel = (ArrayList)reqData.get("characList");

				if(aProjectResourceDAO.addVirtualResReq(userID,projectID,projectrequestvo,arraycharacmodel))
				{
					HashMap resp = new HashMap();
					resp.put("success","新增项目的虚拟资源需求成功");

					response.setData(resp);
					response.setRetMsg("新增项目的虚拟资源需求成功");

					return response;
				}
				else
				{
					response.setFailFlag(true);
					HashMap resp = new HashMap();
					resp.put("failure","新增项目的虚拟资源需求失败");

					response.setData(resp);
					response.setRetMsg("新增项目的虚拟资源需求失败");

					return response;
				}
			}
			else if(actionName.equals("delnamedres"))
			{
				// This branch passes the assignment id as text. By contrast, getnamedresinfo casts
				// the same key to Long, so that branch needs a Long in the data.
				if(aProjectResourceDAO.delNamedRes(reqData.get("assignmentid").toString()))
				{
				    //重置项目状态指示符
			        ProjectIndicator projectIndicator = new ProjectIndicator(dbm);
			        projectIndicator.publish(Integer.parseInt(String.valueOf(projectID)),ProjectIndicator.TYPE_APPLYRES);
			        
					HashMap resp = new HashMap();
					resp.put("success","删除项目的实名资源需求/分配成功");

					response.setData(resp);
					response.setRetMsg("删除项目的实名资源需求/分配成功");

					return response;
				}
				else
				{
					response.setFailFlag(true);
					HashMap resp = new HashMap();
					resp.put("failure","删除项目的实名资源需求/分配失败");

					response.setData(resp);
					response.setRetMsg("删除项目的实名资源需求/分配失败");

					return response;
				}
			}
			else if(actionName.equals("delvirtualres"))
			{
				// A missing requirementid unboxes to a NullPointerException, which the catch turns
				// into a failure response.
				long requirementid = ((Long) reqData.get("requirementid")).longValue();

				if(aProjectResourceDAO.delVirtualRes(requirementid))
				{
					HashMap resp = new HashMap();
					resp.put("success","删除项目的虚拟资源需求/分配成功");

					response.setData(resp);
					response.setRetMsg("删除项目的虚拟资源需求/分配成功");

					return response;
				}
				else
				{
					response.setFailFlag(true);
					HashMap resp = new HashMap();
					resp.put("failure","删除项目的虚拟资源需求/分配失败");

					response.setData(resp);
					response.setRetMsg("删除项目的虚拟资源需求/分配失败");

					return response;
				}
			}
			else if(actionName.equals("getnamedresinfo"))
			{
				// The value read under "assignmentid" is held in a variable named requirementid
				// and passed to getNamedResInfo.
				long requirementid = ((Long) reqData.get("assignmentid")).longValue();

				HashMap resp = new HashMap();
				ProjectResAssignmentVO projectresassignmentvo = aProjectResourceDAO.getNamedResInfo(requirementid);

				resp.put("info",projectresassignmentvo);

				response.setData(resp);

				return response;
			}
			else if(actionName.equals("getvirtualresinfo"))
			{
				long requirementid = ((Long) reqData.get("requirementid")).longValue();

				HashMap resp = new HashMap();

				ProjectResRequestVO virtualresourcevo = aProjectResourceDAO.getVirtualResReqInfo(requirementid);

		//		获取性格数据
				CharacDAO aCharacDAO = new CharacDAO();
				// The clause is built from a numeric id only. For example, id 7 gives "where
				// requirementid = 7 and characid=", which getTrait receives together with the
				// table name pj_requirecharac.
				String strwhere = "where requirementid = " + requirementid + " and characid=";
				ArrayList arrayCharac = aCharacDAO.getTrait(dbm, "REQ",requirementid, "pj_requirecharac", strwhere);

				//返回数据
				resp.put("info", virtualresourcevo);
				resp.put("charac",arrayCharac);

				response.setData(resp);

				return response;
			}
			else if(actionName.equals("uptresactualdate"))
			{
				// The actual dates arrive as Strings here, while uptnamedresreq below casts its
				// dates to java.util.Date. The caller must send the type each branch expects, or a
				// ClassCastException ends in the catch.
				if(aProjectResourceDAO.uptResActualDate(userID,(Long)reqData.get("assignmentid"),(String)reqData.get("actualstartdate"),(String)reqData.get("actualenddate")))
				{
				    //重置项目状态指示符
			        ProjectIndicator projectIndicator = new ProjectIndicator(dbm);
			        projectIndicator.publish(Integer.parseInt(String.valueOf(projectID)),ProjectIndicator.TYPE_APPLYRES);
					HashMap resp = new HashMap();
					resp.put("success","更新资源的实际开始/结束日期成功");

					response.setData(resp);
					response.setRetMsg("更新资源的实际开始/结束日期成功");

					return response;
				}
				else
				{
					response.setFailFlag(true);
					HashMap resp = new HashMap();
					resp.put("failure","更新资源的实际开始/结束日期失败");

					response.setData(resp);
					response.setRetMsg("更新资源的实际开始/结束日期失败");

					return response;
				}
			}
			else if(actionName.equals("uptnamedresreq"))
			{
				// Every value is cast without a null check. Nulls are passed through to the DAO as
				// they are, while a wrong type fails in the cast.
				if(aProjectResourceDAO.uptNamedResReq(userID,(Long)reqData.get("assignmentid"),(Date)reqData.get("modifystartdate"),(Date)reqData.get("modifyenddate"),(Double)reqData.get("modifypercent"),(String)reqData.get("remark")))
				{
				    //重置项目状态指示符
			        ProjectIndicator projectIndicator = new ProjectIndicator(dbm);
			        projectIndicator.publish(Integer.parseInt(String.valueOf(projectID)),ProjectIndicator.TYPE_APPLYRES);
					HashMap resp = new HashMap();
					resp.put("success","更新指定资源需求成功");

					response.setData(resp);
					response.setRetMsg("更新指定资源需求成功");

					return response;
				}
				else
				{
					response.setFailFlag(true);
					HashMap resp = new HashMap();
					resp.put("failure","更新指定资源需求失败");

					response.setData(resp);
					response.setRetMsg("更新指定资源需求失败");

					return response;
				}
			}
			else if(actionName.equals("uptvirtualresreq"))
			{
				// The headcount must be an Integer and the percent a Double. Boxed nulls are
				// handed to the DAO unchanged.
				if(aProjectResourceDAO.uptVirtualResReq(userID,(Long)reqData.get("requirementid"),(Date)reqData.get("modifystartdate"),(Date)reqData.get("modifyenddate"),(Integer)reqData.get("headcount"),(Double)reqData.get("modifypercent"),(String)reqData.get("remark"),(ArrayList)reqData.get("characList")))
				{
					HashMap resp = new HashMap();
					resp.put("success","更新资源需求的开始/结束日期成功");

					response.setData(resp);
					response.setRetMsg("更新资源需求的开始/结束日期成功");

					return response;
				}
				else
				{
					response.setFailFlag(true);
					HashMap resp = new HashMap();
					resp.put("failure","更新资源需求的开始/结束日期失败");

					response.setData(resp);
					response.setRetMsg("更新资源需求的开始/结束日期失败");

					return response;
				}
			}
			else if(actionName.equals("verifyresassign"))
			{
				// booleanValue() unboxes "verified", so a missing flag throws before the DAO is
				// called.
				if(aProjectResourceDAO.verifyResAssign(userID,(Long)reqData.get("assignmentid"),((Boolean)reqData.get("verified")).booleanValue(),(String)reqData.get("remark")))
				{
					HashMap resp = new HashMap();
					resp.put("success","确认/拒绝资源分配成功");

					response.setData(resp);
					response.setRetMsg("确认/拒绝资源分配成功");

					return response;
				}
				else
				{
					response.setFailFlag(true);
					HashMap resp = new HashMap();
					// The failure text suggests the current state may not allow this, but the code
					// only knows that the DAO returned false.
					resp.put("failure","确认/拒绝资源分配失败。可能原因是当前状态不允许此操作");

					response.setData(resp);
					response.setRetMsg("确认/拒绝资源分配失败。可能原因是当前状态不允许此操作");

					return response;
				}
			}
			else{
				// An action name that matches no branch sets the same message and flag as an empty
				// action, then falls through to the final return.
				response.setRetMsg("此命令不存在");
				response.setFailFlag(true);
			}
		}
		catch (Exception e) {
			// The exception message can be null, for example from a NullPointerException, so the
			// caller may get a failure with no message text.
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}

		// Only the unknown-action branch and the catch reach this return; every other branch
		// returns on its own.
		return response;

	}
}
