/*
 * Serves one page of relation-list rows to a grid. A page number is computed from start and limit,
 * and sort, filter, quick-search and field-condition parameters are bundled for
 * getPhaseRelationListDataAction. The result is written directly to the response as an object
 * literal with totalProperty, successProperty and a root array. Each row is a list of
 * WorkitemFormField cells rendered as name:'value' pairs, and sumfee and origialcapital are
 * formatted to two decimals. Errors still report successProperty:true, with a single root row
 * carrying _errMessage.
 */
package com.galnevia.web.action.phase;

import com.galnevia.business.utils.NumbersFormat;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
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

/**
 * 阶段或里程碑相关关系获取前端列表数据
 */
public class PhaseRelationListDataAction extends Action
{
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		TranUtil tc = new TranUtil();
		UserInfo ui = (UserInfo)session.getAttribute("userInfo");
		String mainEntityInstanseID = request.getParameter("mainEntityInstanseID");
		String relationID = request.getParameter("relationID");
		if(mainEntityInstanseID == null)mainEntityInstanseID = "";
		if(relationID == null)relationID = "";
		String isMainEntity = request.getParameter("isMainEntity");
		String fromType = request.getParameter("fromType");
		String projectID = request.getParameter("projectID");
		if(fromType == null)fromType = "";
		if(projectID == null)projectID = "";
		String objectID = request.getParameter("objectID");
		// 排序字段及方向
		String sort = request.getParameter("sort") == null ? "" : request.getParameter("sort");
		String dir = request.getParameter("dir") == null ? "" : request.getParameter("dir");
		String limit = request.getParameter("limit");
		// The page number is start / limit + 1 with integer division: start 40 and limit 20 give
		// 3, start 0 gives 1, and start 30 with limit 20 gives 2. start and limit must be integer
		// strings and limit must be nonzero, because this runs outside any try.
		String start = request.getParameter("start");
		// 计算页码
		String pageNo = String.valueOf(Integer.parseInt(start) / Integer.parseInt(limit) + 1);
		// 过滤器及模糊查询
		String searchByFilterid = request.getParameter("searchByFilterid");
		String quickSearchText = request.getParameter("quickSearchText");
		if(searchByFilterid == null || "".equals(searchByFilterid))
		{
			searchByFilterid = "-1";
		}
		if(quickSearchText == null)
		{
			quickSearchText = "";
		}
		HashMap paramMap = new HashMap();
		paramMap.put("objectID",objectID) ;
		paramMap.put("pageNo", pageNo);
		// The raw limit string is passed on as the page size.
		paramMap.put("pageSize", limit);
		paramMap.put("sortName", sort);
		paramMap.put("sortDir", dir);
		paramMap.put("mainEntityInstanseID", mainEntityInstanseID);
		paramMap.put("relationID", relationID);
		paramMap.put("fromType", fromType);
		paramMap.put("projectID", projectID);
		paramMap.put("isMainEntity", isMainEntity);
		paramMap.put("searchByFilterid", searchByFilterid);
		paramMap.put("quickSearchText", quickSearchText);
		StringBuffer returnXml = new StringBuffer();
		try
		{
			//解析排序过滤条件保存map
			String filedName = request.getParameter("fieldName");
			String fieldType = request.getParameter("fieldType");
			String fieldValue = request.getParameter("fieldValue");
			Hashtable fieldContion=new Hashtable();
			fieldContion.put("fieldName", filedName==null?"":filedName);
			fieldContion.put("fieldType", fieldType==null?"":fieldType);
			fieldContion.put("fieldValue", fieldValue==null?"":fieldValue);
			paramMap.put("searchFieldMap", fieldContion);

			CommandResponse rps = null;
			rps = tc.doProcess(paramMap, "getPhaseRelationListDataAction", "phaseManageService", ui);
			if (rps == null)// 没有处理结果
			{
				throw new Exception("没有完成调用");
			}
			if (rps.getFailFlag())// 调用返回失败
			{
				throw new Exception("调用错误信息!" + rps.getRetMsg());
			}
			if (rps.getIsException())// 调用返回异常
			{
				throw new Exception("调用错误信息!" + rps.getRetMsg());
			}
			HashMap rdataMap = rps.getData();
			List gridDataList = (List) rps.getData().get("workViewListData");
			StringBuffer data = new StringBuffer();
			// Only the first row has no leading comma; two rows produce {...},{...}.
			for (int i = 0; i < gridDataList.size(); i++)
			{
				List oneRow = (List) gridDataList.get(i);
				if (i == 0)
				{
					data.append("{");
				}
				else
				{
					data.append(",{");
				}
				for (int j = 0; j < oneRow.size(); j++)
				{
					WorkitemFormField cell = (WorkitemFormField) oneRow.get(j);
					// Cells within a row are separated by commas.
					if (j > 0)data.append(",");
					// 金额字段保留两位小数
					if("sumfee".equals(cell.getName()) || "origialcapital".equals(cell.getName()))
					{
						// The cell name is written unquoted as the key, while money values skip
						// escaping because they are numeric after formatting. A non-numeric value
						// there makes Double.valueOf throw, and the generic catch turns that into
						// an error row.
						data.append(cell.getName());
						data.append(":'" +NumbersFormat.doubleFormats(Double.valueOf(cell.getValue()), 2) + "'");
					}
					else
					{
						data.append(cell.getName());
						// Every other value is escaped; a null value is written as 'null'.
						data.append(":'" + escapeJsString(cell.getValue()) + "'");
					}
				}
				data.append("}");
			}
			// Example output: {totalProperty:5,successProperty:true,root:[{a:'x'},{a:'y'}]}.
			returnXml.append("{totalProperty:" + rps.getData().get("rowTotal").toString());
			returnXml.append(",successProperty:true,root:["+data+"]}");
		}
		catch (CommandException e)
		{
			// Failures keep successProperty:true, and the message is carried in a _errMessage
			// field of the only root row.
			returnXml.append("{successProperty:true,root:[{_errMessage:'" + escapeJsString(e.getMessage()) + "'}]}");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			returnXml.append("{successProperty:true,root:[{_errMessage:'" + escapeJsString(e.getMessage()) + "'}]}");
		}
		try
		{
			// Raw line breaks are stripped; escaped ones are backslash sequences and stay intact.
			response.getWriter().write(returnXml.toString().replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		return mapping.findForward("");
	}

	private static String escapeJsString(Object value)
	{
		String str = String.valueOf(value);
		StringBuilder sb = new StringBuilder(str.length() + 16);
		for (int i = 0; i < str.length(); i++)
		{
			char c = str.charAt(i);
			switch (c)
			{
				case '\\': sb.append("\\\\"); break;
				case '\'': sb.append("\\'"); break;
				case '"': sb.append("\\\""); break;
				case '\n': sb.append("\\n"); break;
				case '\r': sb.append("\\r"); break;
				case '<': sb.append("\\u003c"); break;
				case '>': sb.append("\\u003e"); break;
				case '\u2028': sb.append("\\u2028"); break;
				case '\u2029': sb.append("\\u2029"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
