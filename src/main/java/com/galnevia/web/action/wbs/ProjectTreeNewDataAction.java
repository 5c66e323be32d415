/*
 * Serves the JSON for the project tree. Parallel filter parameters and quick-search text become a
 * map from column to SQL condition fragment. That map goes with sort, filter id and sequencekey to
 * getProjectTreeNewData on projectTreeService. genTreeJSON then nests the returned flat rows by
 * sequencekey length. The text is written straight to the response, and any failure is written as
 * a single record carrying _errMessage.
 */
package com.galnevia.web.action.wbs;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectTreeNewDataAction extends Action {
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		HttpSession session = request.getSession();
		TranUtil util = new TranUtil();
		UserInfo userInfo = (UserInfo) session.getAttribute("userInfo");

		String objectID = request.getParameter("objectID");

		// Missing sort or dir parameters become empty strings rather than null.
		String sortName = request.getParameter("sort") == null ? "" : request
				.getParameter("sort");
		String sortDir = request.getParameter("dir") == null ? "" : request
				.getParameter("dir");

		String searchByFilterid = request.getParameter("searchByFilterid");
		String quickSearchText = request.getParameter("quickSearchText");
		// When no filter id is sent, a fixed default id is used.
		if (searchByFilterid == null)
			searchByFilterid = "386";

		if (quickSearchText == null)
			quickSearchText = "";
		HashMap hMap = new HashMap();
		hMap.put("objectID", objectID);
		hMap.put("sortName", sortName);
		hMap.put("sortDir", sortDir);
		hMap.put("searchByFilterid", searchByFilterid);
		StringBuffer sbHTML = new StringBuffer();
		int index = 1;
		try {
			CommandResponse cmdResp = null;
			String fieldName = request.getParameter("fieldName");
			String fieldType = request.getParameter("fieldType");
			String fieldValue = request.getParameter("fieldValue");
			Hashtable hStringFilter = new Hashtable();
			// fieldName, fieldType and fieldValue are parallel lists split on ";;;", so index i of
			// each describes one condition. The limit of -1 keeps trailing empty values: "a;;;"
			// gives ["a", ""], so the value array stays as long as the name array.
			if (fieldName != null) {
				String orKey;
				String andKey = "";
				String wherePart = "";

				String[] fieldNames = fieldName.split(";;;");
				String[] fieldTypes = fieldType.split(";;;");
				String[] fieldValues = fieldValue.split(";;;", -1);

				for (int i = 0; i < fieldNames.length; i++) {
					String fName = fieldNames[i];
					// Names made of anything other than word characters and dots are skipped and
					// never become part of the query.
					if (!fName.matches("[\\w.]+"))
						continue;
					String fType = fieldTypes[i];
					String fValue = escapeSql(fieldValues[i]);

					// A blank value adds no condition for that field.
					if (fValue.equals(""))
						continue;

					orKey = fName;
					wherePart = "";

					// Types 0 and 1 become a contains match: value abc gives " like '%abc%'".
					if (fType.equals("0") || fType.equals("1")) {
						wherePart = " like '%" + fValue + "%'";
					} else if (fType.equals("4") || fType.equals("11")
							|| fType.equals("15") || fType.equals("999")
					) {
						wherePart = " = '" + fValue + "'";
					} else if (fType.equals("12") || fType.equals("16"))
					{
						// A comma list becomes an in-list: "a,b" gives " in ('a','b')".
						wherePart = " in ('"
								+ fValue.replaceAll(",", "','") + "')";
					} else if (fType.equals("888")) {
						wherePart = EntityUtils.getDateSearcchCondition(fValue);

						// An empty condition from EntityUtils means the date value produced
						// nothing usable, so the field is skipped.
						if (wherePart.length() == 0)
							continue;

					} else if (fType.equals("887")) {
						// The value has the form op_v1[_v2]. "1_10" gives " > '10'", and "5_10_20"
						// gives " between '10' and '20'". Op 0, an empty v1, or op 5 without v2
						// skips the field.
						String[] betweenValues = fValue.split("_");

						String between = betweenValues[0];
						String betweenValue1 = betweenValues[1].trim();
						String betweenValue2 = "";

						if (betweenValues.length > 2)
							betweenValue2 = betweenValues[2].trim();

						if (between.equals("0") || betweenValue1.equals(""))
							continue;
						else if (between.equals("1"))
							wherePart = " > '" + betweenValue1 + "'";
						else if (between.equals("2"))
							wherePart = " < '" + betweenValue1 + "'";
						else if (between.equals("3"))
							wherePart = " = '" + betweenValue1 + "'";
						else if (between.equals("4"))
							wherePart = " <> '" + betweenValue1 + "'";
						else if (between.equals("5"))
						{
							if (betweenValue2.equals(""))
								continue;

							wherePart = " between '" + betweenValue1
									+ "' and '" + betweenValue2 + "'";
						}
					}

					// The field name is the key, so a name that is sent twice keeps only its last
					// condition.
					hStringFilter.put(orKey, wherePart);
				}

			}

			if (request.getParameter("quickSearchText") != null
					&& !quickSearchText.equals("")) {
				// The key opens a parenthesis that the fragment closes. Key followed by fragment
				// therefore reads as one bracketed or-condition over projectname and
				// wi.description.
				hStringFilter.put("(projectname", " like '%" + escapeSql(quickSearchText)
						+ "%' or wi.description like '%" + escapeSql(quickSearchText) + "%')");
			}
			hMap.put("searchCondition", hStringFilter);
			// isQuickSearch is true whenever any condition exists, including field filters without
			// quick-search text.
			if (hStringFilter != null && hStringFilter.size() != 0) {
				hMap.put("isQuickSearch", true);
			} else {
				hMap.put("isQuickSearch", false);
			}

			String sequencekey = request.getParameter("sequencekey");
			if (sequencekey == null) {
				// "-1" marks the first load, which makes genTreeJSON wrap the rows in a root node.
				sequencekey = "-1";
			}
			hMap.put("sequencekey", sequencekey);
			cmdResp = util.doProcess(hMap, "getProjectTreeNewData",
					"projectTreeService", userInfo);


			// Every bad response is rethrown as a plain Exception, so the generic catch writes it
			// as JSON.
			if (cmdResp == null) {
				throw new Exception("没有完成调用");
			} else if (cmdResp.getFailFlag()) {
				throw new Exception("调用错误信息!" + cmdResp.getRetMsg());
			} else if (cmdResp.getIsException()) {
				throw new Exception("调用错误信息!" + cmdResp.getRetMsg());
			} else {
				HashMap retMap = cmdResp.getData();
				List wholeWorkViewList = (List) retMap.get("workViewListData");
				sbHTML.append(this.genTreeJSON(wholeWorkViewList,sequencekey));
			}
		} catch (CommandException e) {
			// Errors keep successProperty true and carry the escaped message in one root record.
			sbHTML
					.append("{successProperty:true,root:[{_errMessage:'"
							+ WebUITools.escapeJs(e.getMessage()) + "'}]}");
		} catch (Exception e) {
			e.printStackTrace();
			sbHTML
					.append("{successProperty:true,root:[{_errMessage:'"
							+ WebUITools.escapeJs(e.getMessage()) + "'}]}");
		}

		try {
			// Line breaks are stripped so the JSON text is written as a single line.
			response.getWriter().write(
					sbHTML.toString().replaceAll("\n", "").replaceAll("\r", ""));
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Returning null means Struts does no forward, because the response has already been
		// written.
		return null;

	}

	// doubles single quotes so request values stay inside SQL string literals
	private String escapeSql(String value) {
		return value.replace("'", "''");
	}

	/**
	 * Rebuilds nesting from rows in parent-before-child order, where each level adds four
	 * characters to sequencekey. Walking backwards means a row's children are already on top of
	 * the stack when the row is reached. Trace for keys 0001, 00010001, 00010002: the two longer
	 * rows are pushed; row 0001 then pops both (length difference 4) as its children, in their
	 * original order, and is pushed itself.
	 */
	private String genTreeJSON(List wholeWorkViewList,String sequencekey){
		Stack stack=new Stack();
		JSONObject rec;
		WorkitemFormField fld;
		List workItems;
		for (int i = wholeWorkViewList.size() - 1; i >= 0; i--)
		{
			workItems = (List) wholeWorkViewList.get(i);
			rec = new JSONObject();
			for (int j = 0; j < workItems.size(); ++j)
			{
				
				fld=(WorkitemFormField)workItems.get(j);
				rec.put(fld.getName(), fld.getValue());
			}
			
			// The key length stands for the row's depth and is compared with the depth of the rows
			// on the stack.
			int p_level = rec.getString("sequencekey").length();
			String liecengji = rec.getString("isHaveChild").toString();
			rec.put("expanded",false);
			// An isHaveChild of "1" marks the row as non-leaf even when none of its children are
			// in this list.
			if ("1".equals(liecengji)) {
				rec.put("leaf", false);
			}else{
				rec.put("leaf", true);
			}
			
			if (stack.size() > 0) {
				JSONArray ja = new JSONArray();
				// Popping continues only while the top row is exactly one level deeper. Shallower
				// or same-level rows stay on the stack for an earlier ancestor.
				while (stack != null && stack.size() > 0 &&
						(((JSONObject) stack.peek()).getString("sequencekey").length() - p_level) == 4) {
					ja.add(stack.pop());
				}
				if (ja.size() > 0) {
					
					rec.put("children", ja);
					// A row is shown expanded only when children were actually attached to it.
					rec.put("expanded",true);
				}
				
			}
			
			// A row of type "0" is always non-leaf, whatever its isHaveChild flag says.
			if(rec.getString("type").toString().equals("0")){
				rec.put("leaf", false);
			}
			stack.push(rec);
		}
		JSONArray ja = new JSONArray();
		// What is left on the stack are the top-level rows. Popping them restores their original
		// order.
		if (stack.size()>0) {
			try {
				while (stack!=null&&stack.size() > 0)
					ja.add(stack.pop());
			} catch (Exception e) {
			}
		}
		
		// On first load the rows are wrapped in a node named root, which is a leaf when there are
		// no rows. Later loads return the bare array for the requested key.
		if (sequencekey.equals("-1")) {
			JSONObject root=new JSONObject();
			root.put("name","root");
			root.put("leaf",ja.size()==0?true:false);
			root.put("children",ja);
			return root.toString();
		}
		return ja.toString();
	}
}
