/*
 * Static helpers convert RoleSummaryVO objects into json-lib JSON. The list method converts each
 * element through the single-object method.
 */
package com.galnevia.web.action.system.report.tool;

import com.galnevia.process.org.vo.RoleSummaryVO;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class JsonTool {

	// 用户角色视图对象列表转JSON串
	public static String roleSummaryVOList2Json(List roleList) {
		JSONArray array = new JSONArray();
		// A null list yields "[]" instead of throwing.
		if (roleList == null) return array.toString();
		for (int i = 0; i < roleList.size(); i++) {
			// Every element must be a RoleSummaryVO, or ClassCastException is thrown.
			RoleSummaryVO roleSummaryVO = (RoleSummaryVO) roleList.get(i);
			JSONObject obj = roleSummaryVO2Json(roleSummaryVO);
			array.add(obj);
		}
		return array.toString();
	}

	// 用户角色视图对象转JSON
	public static JSONObject roleSummaryVO2Json(RoleSummaryVO roleSummaryVO) {
		if (roleSummaryVO == null) return null;
		JSONObject obj = new JSONObject();
		// These keys (roleId, roleName, description, roleType) form the JSON shape that readers of
		// this output see.
		obj.accumulate("roleId", roleSummaryVO.getRoleID());
		obj.accumulate("roleName", roleSummaryVO.getRoleName());
		obj.accumulate("description", roleSummaryVO.getDescription());
		obj.accumulate("roleType", roleSummaryVO.getRoleTypeID());
		return obj;
	}
}
