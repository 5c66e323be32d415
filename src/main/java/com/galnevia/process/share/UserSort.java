/*
 * Supplies per-list sort settings for list pages. A static table maps an object-type key to its
 * sortable columns, and request4Sort reads and filters the sort parameters from an HTTP request
 * into a caller's map. getUserpanelByObjtype loads or stores the user's chosen sort through
 * UserpanelDAO. The first column of each table is the fallback sort written for a user who has no
 * saved panel. getUserpanelByObjtype touches the database only when the display type is "grid".
 */
package com.galnevia.process.share;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.mywork.dao.UserpanelDAO;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.bind.RequestUtils;

public class UserSort {
	private static ILogger log = LoggerManager.getInstance().create(
			UserSort.class.getName());
	// 排序字段
	public static Map sorts;
	static {
		sorts = new HashMap();
		// 我负责的项目
		String[][] sort1 = { { "projectname", "项目名称" },
				{ "projectcode", "项目编号" }, { "type", "类型" },
				{ "projectTypeName", "类别" },
				{ "statusname", "状态" }, { "prioritytypename", "优先级" },
				{ "planstartdate", "计划开始" }, { "planenddate", "计划结束" },
				{"completepercent","完成比例"},
				{ "managerName", "管理者" }, { "departmentname", "归属部门" },
				{ "parentname", "上级" } };
		// Keys are plain strings, so a lookup with an Integer or with surrounding whitespace gets
		// null from this HashMap.
		sorts.put("1", sort1);
		// 我负责的合同
		String[][] sort2 = { { "contractname", "合同名称" },
				{ "contractcode", "合同编号" }, { "subscribeDate", "签约时间" },
				{ "contracttypeid", "收/付类型" }, { "finstatus", "状态" },
				{ "sumfee", "合同总额" }, { "warpFee", "累计收付款" },
				{ "arrearage", "欠款" }, { "a_part", "甲方" }, { "b_part", "乙方" },
				{ "enduser", "最终用户" } };
		sorts.put("2", sort2);
		// 项目点变更
		String[][] sort3 = { { "changenumber", "编号" },
				{ "changename", "名称" }, { "projectName", "归属对象" },
				{ "classname", "变更类别" }, { "statname", "状态" },
				{ "principalName", "分配给" }, { "planworkload", "预计工作量" },
				{ "planworktime", "预计时间" }, { "actualworkload", "实际工作量" },
				{ "actualworktime", "实际时间" }, { "grpname", "分组" } };
		sorts.put("21", sort3);
		// 工单
		String[][] sort4 = { { "maintaincode", "编号" }, { "name", "名称" },
				{ "projectName", "归属对象" }, { "severity", "严重程度" },
				{ "classname", "类别" }, { "statname", "状态" },
				{ "assignuserName", "分配给" }, { "priority", "优先级" },
				{ "crtuserName", "创建者" }, { "crtdate", "创建日期" } };
		sorts.put("22", sort4);
		// 日历主页面我所在团队
		String[][] sort5 = { { "teamname", "名称" }, { "teammembers", "成员总数" },
				{ "todays", "当天可用资源" }, { "thisweeks", "本周可用资源" },
				{ "nextweeks", "下周可用资源" }, { "nextmonths", "下月可用资源" },
				{ "nextthreemonths", "下三月可用资源" } };
		sorts.put("61", sort5);
		// Bug请求
		String[][] sort6 = { { "BUGCODE", "编号" }, { "name", "名称" },
				{ "projectName", "归属对象" }, { "classname", "类别" },
				{ "statname", "状态" }, { "assignuserName", "分配给" },
				{ "Severity", "严重程度" }, { "priority", "优先级" } };
		sorts.put("90", sort6);
		// 问题请求
		String[][] sort7 = { { "PROBLEMCODE", "问题编号" }, { "problemname", "问题名称" },
				{ "projectName", "归属对象" }, { "classname", "类别" },
				{ "statname", "状态" }, { "principalName", "分配给" },
				{ "seriousrank", "严重等级" }, { "reqenddate", "要求解决时间" } };
		sorts.put("91", sort7);
		// 发布
		String[][] sort8 = { { "publishcode", "编号" },
				{ "publishname", "名称" }, { "ptype", "类别" }, { "stat", "状态" } };
		sorts.put("119", sort8);
		// 资源审核管理
		String[][] sort9 = { { "projectcode", "项目编号" },
				{ "projectname", "项目名称" }, { "deptname", "隶属部门" },
				{ "resreqnum", "资源申请数" }, { "resverifiednum", "已确认资源数" } };
		sorts.put("411", sort9);
		// 设备池管理
		String[][] sort10 = { { "equipmentgroupname", "名称" },
				{ "departmentname", "隶属部门" } };
		sorts.put("121", sort10);
		// 设备库存管理
		String[][] sort11 = { { "equipmentname", "设备名称" },
				{ "equipmentcode", "设备编号" }, { "equipmentgroupname", "所属设备池" },
				{ "eqtypename", "设备类型" }, { "eqmodelname", "设备型号" },
				{ "stat", "状态" }, { "startdate", "开始日期" } };
		sorts.put("123", sort11);
		// 我负责的设备
		String[][] sort12 = { { "equipmentname", "设备名称" },
				{ "equipmentcode", "设备编号" }, { "equipmentgroupname", "所属设备池" },
				{ "eqtypename", "设备类型" }, { "eqmodelname", "设备型号" } };
		sorts.put("124", sort12);
		// 设备管理
		String[][] sort13 = { { "equipmentname", "设备名称" },
				{ "equipmentcode", "设备编号" }, { "managerflag", "管理标志" },
				{ "eqtypename", "设备类型" }, { "eqmodelname", "设备型号" } };
		sorts.put("122", sort13);
		// 过滤器
		String[][] sort14 = { { "filtername", "过滤器名称" },
				{ "PUBUSERNAME", "发布者" }, { "pubdate", "发布时间" } };
		sorts.put("-100", sort14);
		// 个人工作计划
		String[][] sort15 = { { "tsname", "名称" }, { "tscode", "编号" },
				{ "tstype", "类别" }, { "tsstat", "状态" },
				{ "projectName", "归属对象" } };
		sorts.put("400", sort15);

		// 立项
		String[][] sort16 = { { "flowname", "流程名称" }, { "objectname", "流程关联对象" },
				{ "startdate", "发起时间" } };
		// The workflow keys 416, 412, 413, 414, 415 and 417 each get their own array with
		// identical columns, so editing one list's columns leaves the others as they are.
		sorts.put("416", sort16);
		// 任务书
		String[][] sort17 = { { "flowname", "流程名称" }, { "objectname", "流程关联对象" },
				{ "startdate", "发起时间" } };
		sorts.put("412", sort17);
		// 项目经理任命
		String[][] sort18 = { { "flowname", "流程名称" }, { "objectname", "流程关联对象" },
				{ "startdate", "发起时间" } };
		sorts.put("413", sort18);
		// 分配资源
		String[][] sort19 = { { "flowname", "流程名称" }, { "objectname", "流程关联对象" },
				{ "startdate", "发起时间" } };
		sorts.put("414", sort19);
		// 确认资源
		String[][] sort20 = { { "flowname", "流程名称" }, { "objectname", "流程关联对象" },
				{ "startdate", "发起时间" } };
		sorts.put("415", sort20);
		// 结项
		String[][] sort21 = { { "flowname", "流程名称" }, { "objectname", "流程关联对象" },
				{ "startdate", "发起时间" } };
		sorts.put("417", sort21);

	}

	/**
	 * Reads displayType (default "tree"), sort and ascc from the request. It writes displayType
	 * and a combined "field direction" string into map and returns displayType. Example:
	 * sort=planstartdate and ascc=DESC give map sort "planstartdate DESC", while both missing give
	 * a single space.
	 */
	public String request4Sort(HttpServletRequest request, HashMap map,
			String defaultValue) {
		String displayType = RequestUtils.getStringParameter(request,
				"displayType", "tree").trim();

		String sort = RequestUtils.getStringParameter(request, "sort", "")
				.trim();
		String ascc = RequestUtils.getStringParameter(request, "ascc", "")
				.trim();
		// Only letters, digits, underscore and dot pass. Any other character empties the whole
		// field rather than being stripped, so "name desc" becomes "".
		if (!sort.matches("[A-Za-z0-9_.]*")) {
			sort = "";
		}
		// Case is kept, so "Asc" passes unchanged. Anything other than asc or desc becomes empty,
		// and the map then holds the field followed by a trailing space.
		if (!ascc.equalsIgnoreCase("asc") && !ascc.equalsIgnoreCase("desc")) {
			ascc = "";
		}
		map.put("displayType", displayType);
		map.put("sort", sort + " " + ascc);

		return displayType;
	}

	/**
	 * 根据objtype获取用户名板
	 */
	public Userpanel getUserpanelByObjtype(DBManager dbm, String objtype,
			int userid, String sort, String displayType) throws SQLException,
			Exception {
		// Starts as an empty panel, which is what callers get back for any displayType other than
		// "grid"; in that case there is no database access.
		Userpanel bean = new Userpanel();
		if (displayType.equals("grid")) {
			UserpanelDAO userpaneldao = new UserpanelDAO();
			// No sort was chosen, so the user's saved panel for this objtype is loaded, and a
			// default is created when none exists.
			if (sort == null || sort.trim().equals("")) {
				bean = userpaneldao.getUserpanel(dbm, userid, objtype);
				// A null result or userid 0 counts as no saved row. The default sort is column 0
				// of the sorts entry for objtype, so objtype "22" gives "maintaincode". It is
				// persisted so the next call finds it.
				if (bean == null || bean.getUserid() == 0) {

					bean = new Userpanel();
					bean.setObjtype(objtype);
					String[][] sorts_ = (String[][]) sorts.get(objtype);
					bean.setSort(sorts_[0][0]);

					bean.setUserid(userid);
					userpaneldao.updateUserpanel(dbm, bean);
				}
			} else {
				// An explicit sort replaces the saved one. A fresh panel with the given sort is
				// written through updateUserpanel and returned, without reading the stored row
				// first.
				bean = new Userpanel();
				bean.setObjtype(objtype);
				bean.setSort(sort);

				bean.setUserid(userid);
				userpaneldao.updateUserpanel(dbm, bean);
			}

		}
		return bean;
	}
}
