/*
 * Serves the JSON for the project list or tree view. It turns paging, sort, filter, context and
 * tree-view parameters into one map and calls getProViewListData on mainViewService. When fromType
 * is "newWork", that list is passed through getProjectNewWork on newWorkService. With a treeViewID
 * the rows go to TreeViewRunAction.genJson. Otherwise they become a grid page with totalProperty
 * and a root array. The text is written straight to the response.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.treeView.TreeViewRunAction;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectViewDataAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");
		String fromType = request.getParameter("fromType");
		if (fromType == null)
			fromType = "";
		
		String treeViewID = request.getParameter("treeViewID");
		String showLevel = request.getParameter("showLevel");
		// An empty treeViewID selects the plain grid output instead of the tree.
		if (treeViewID == null)
			treeViewID = "";
		
		HashMap treeMap = new HashMap();
		treeMap.put("treeViewID", treeViewID);
		treeMap.put("showLevel", showLevel);
		treeMap.put("userID", userInfo.getUserID());
		
		String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
		String relationID = request.getParameter("relationID");
		
		if (mainEntityInstanseID == null)
			mainEntityInstanseID = "";
		if (relationID == null)
			relationID = "";
		
		String isMainEntity = request.getParameter("isMainEntity");

		String objectID = request.getParameter("objectID");
		String sortName = request.getParameter("sort") == null ? "" : request
				.getParameter("sort");
		String sortDir = request.getParameter("dir") == null ? "" : request
				.getParameter("dir");

		String strSt = request.getParameter("start");
		String strLi = request.getParameter("limit");
		String searchByFilterid = request.getParameter("searchByFilterid");
		// The quick-search text is read from the quickSearchText2 parameter.
		String quickSearchText = request.getParameter("quickSearchText2");
		if (searchByFilterid == null)
			searchByFilterid = "-1";
		if (quickSearchText == null)
			quickSearchText = "";

		// When start and limit are missing they default to 0 and 10.
		if (strSt == null)
			strSt = "0";
		if (strLi == null)
			strLi = "10";

		
		// The page number comes from the offset by integer division. start 20 with limit 10 gives
		// 20/10+1 = 3, and start 25 also gives page 3.
		String pageNoCur = String.valueOf(Integer.parseInt(strSt)/Integer.parseInt(strLi)+1);
		// The page and size as first computed are kept, because the newWork call later receives
		// them as pageNoTemp and pageSizeTemp.
		String pageNoFrist = pageNoCur;
		String pageSizeFrist = strLi;
		// newWork and tree modes both ask for page 1 with a very large page size, so the whole
		// list comes back in one call. Tree mode also clears the sort.
		if ("newWork".equals(fromType)) {
			pageNoCur = "1";
			strLi = "999999999";
		}
		if (!"".equals(treeViewID)) {
			pageNoCur = "1";
			strLi = "999999999";
			sortName = "";
		}
		
		HashMap hMap = new HashMap();
		hMap.put("objectID", objectID);
		hMap.put("pageNo", pageNoCur);
		hMap.put("pageSize", strLi);
		hMap.put("sortName", sortName);
		hMap.put("sortDir", sortDir);
		hMap.put("searchByFilterid", searchByFilterid);
		hMap.put("mainEntityInstanseID", mainEntityInstanseID);
		hMap.put("relationID", relationID);
		hMap.put("fromType", fromType);
		hMap.put("isMainEntity", isMainEntity);
		hMap.put("treeMap", treeMap);

		StringBuffer sbHTML = new StringBuffer();
		try {
			CommandResponse cmdResp = null;
			String fieldName = request.getParameter("fieldName");
			String fieldType = request.getParameter("fieldType");
			String fieldValue = request.getParameter("fieldValue");
			// Filter parameters are forwarded as raw strings, with null turned into empty, instead
			// of being parsed into conditions here.
			Hashtable fieldMap = new Hashtable();
			fieldMap.put("fieldName", fieldName == null ? "" : fieldName);
			fieldMap.put("fieldType", fieldType == null ? "" : fieldType);
			fieldMap.put("fieldValue", fieldValue == null ? "" : fieldValue);
			fieldMap
					.put("quickSearchText",
							quickSearchText == null ? "" : quickSearchText);
			hMap.put("searchFieldMap", fieldMap);
			cmdResp = util.doProcess(hMap, "getProViewListData",
					"mainViewService", userInfo);
			// Every bad response is rethrown as a plain Exception, so the generic catch writes it
			// as JSON.
			if (cmdResp == null) {
				throw new Exception("没有完成调用");
			} else if (cmdResp.getFailFlag()) {
				throw new Exception("调用错误信息!" + cmdResp.getRetMsg());
			} else if (cmdResp.getIsException()) {
				throw new Exception("调用错误信息!" + cmdResp.getRetMsg());
			} else {

				List wholeWorkViewList = new ArrayList();
				HashMap retMap = cmdResp.getData();
				wholeWorkViewList = (List) retMap.get("workViewListData");
			
				
					// In newWork mode the second service receives the first list plus the original
					// paging. Its workViewListData replaces the list, and its response replaces
					// cmdResp.
					if ("newWork".equals(fromType)) {
						hMap.put("pageNoTemp", pageNoFrist);
						hMap.put("pageSizeTemp", pageSizeFrist);

						hMap.put("workViewListData", wholeWorkViewList);

						cmdResp = util.doProcess(hMap, "getProjectNewWork",
								"newWorkService", userInfo);

						if (cmdResp == null) {
							throw new Exception("没有完成调用");
						} else if (cmdResp.getFailFlag()) {
							throw new Exception("调用错误信息!"
									+ cmdResp.getRetMsg());
						} else if (cmdResp.getIsException()) {
							throw new Exception("调用错误信息!"
									+ cmdResp.getRetMsg());
						} else {
							retMap = cmdResp.getData();
							wholeWorkViewList = (List) retMap
									.get("workViewListData");
							
						}
					}


					if (!"".equals(treeViewID)) {
						// showLevel is parsed only in tree mode. If it is missing or not numeric,
						// the exception is written as an error record by the generic catch.
						int showLeve = Integer.parseInt(showLevel);
						TreeViewRunAction treeview=new TreeViewRunAction();
						sbHTML.append(treeview.genJson(wholeWorkViewList,userInfo, treeViewID, showLeve));
					} else {
											
			            // Each row is a list of WorkitemFormField. It becomes an object with
			            // unquoted names and escaped single-quoted values, such as
			            // {name:'A',id:'1'}, and objects are joined by commas.
			            StringBuffer dd = new StringBuffer();
			            for (int i = 0; i < wholeWorkViewList.size(); i++)
			            {
			                List iii = (List)wholeWorkViewList.get(i);
			                if (i == 0)
			                    dd.append("{");
			                else
			                    dd.append(",{");
			                for (int j = 0; j < iii.size(); j++)
			                {
			                    WorkitemFormField fff=(WorkitemFormField) iii.get(j);
			                    if (j > 0)
			                        dd.append(",");
			                    dd.append(fff.getName());
			                    dd.append(":'" + WebUITools.escapeJs(fff.getValue()) + "'");
			                }
			                dd.append("}");
			            }
			            // rowTotal is read from the latest response, which in newWork mode is the
			            // one from newWorkService.
			            sbHTML.append("{totalProperty:"
								+ cmdResp.getData().get("rowTotal").toString());
			            sbHTML.append(",successProperty:true,root:[" + dd + "]}");
					}
			}
		} catch (CommandException e) {
			// Errors keep successProperty true and carry the message in one root record.
			sbHTML
					.append("{successProperty:true,root:[{_errMessage:'"
							+ e.getMessage() + "'}]}");
		} catch (Exception e) {
			e.printStackTrace();
			sbHTML
					.append("{successProperty:true,root:[{_errMessage:'"
							+ e.getMessage() + "'}]}");
		}

		// Line breaks are stripped so the JSON text is written as a single line.
		try {
			response.getWriter().write(
					sbHTML.toString().replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return mapping.findForward("");

	}
}
