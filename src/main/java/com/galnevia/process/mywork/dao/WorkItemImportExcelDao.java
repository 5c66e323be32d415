package com.galnevia.process.mywork.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldList;

import java.io.InputStream;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jxl.Sheet;
import jxl.Workbook;

/**
 * 工作项Excel导入：读取导入表单配置（entity_excelview_field），解析Excel，逐行新建工作项
 */
public class WorkItemImportExcelDao {
	private ILogger log = LoggerManager.getInstance().create(WorkItemImportExcelDao.class.getName());

	protected DBManager dbm = null;

	public WorkItemImportExcelDao(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * 取得Excel导入表单配置的列，按顺序；每行的键为小写列名（fldname、displayname、mustinit）
	 * @param objectID 实体ID
	 * @return Vector(Hashtable)
	 */
	public Vector getInsertFieldInfo(String objectID) throws Exception {
		String sql = "select a.fldname, a.displayname, a.mustinit from entity_excelview_field a"
				+ " where a.entityid=? order by a.sequencekey";
		Vector v = dbm.executeQueryVector3LowerCase(sql, Integer.parseInt(objectID.trim()));
		return v == null ? new Vector() : v;
	}

	/**
	 * 读取Excel第一页：第一行为列名，须与导入表单配置的列一致；其余每行转为 字段名--值 的Map
	 * @param displayName 编号列的列名（自动编号未启用时必须有该列）
	 * @param fieldInfos 导入表单配置的列
	 * @param is Excel文件
	 * @param autoCode 自动编号是否启用（1启用）
	 * @return Map: errorInfo(List) 错误信息, dataList(List&lt;Map&gt;) 数据
	 */
	public Map getExcelContent(String displayName, Vector fieldInfos, InputStream is, int autoCode) throws Exception {
		Map result = new HashMap();
		List errorInfo = new ArrayList();
		List dataList = new ArrayList();
		result.put("errorInfo", errorInfo);
		result.put("dataList", dataList);
		Workbook wrkbook = null;
		try {
			wrkbook = Workbook.getWorkbook(is);
			Sheet sheet = wrkbook.getSheet(0);
			int columnCount = sheet.getColumns();
			if (sheet.getRows() < 2 || columnCount < 1) {
				errorInfo.add("导入失败");
				errorInfo.add("Excel模板文件中无数据!");
				return result;
			}
			if (fieldInfos.size() != columnCount) {
				errorInfo.add("导入失败");
				errorInfo.add("Excel模板文件列数与导入表单列数不对等!");
				return result;
			}
			boolean hasCode = false;
			for (int i = 0; i < columnCount; i++) {
				Hashtable fieldInfo = (Hashtable) fieldInfos.get(i);
				String title = sheet.getCell(i, 0).getContents().trim();
				if (title.equals(displayName)) {
					hasCode = true;
				}
				if (!title.equals(fieldInfo.get("displayname"))) {
					errorInfo.add(title + "列名称与导入表单配置名称不相符或左右位置顺序有误！");
				}
			}
			if (autoCode != 1 && !hasCode) {
				errorInfo.add("自动编号没启用时,Excel模板中也必须包含编号列！");
			}
			if (errorInfo.size() > 0) {
				errorInfo.add(0, "导入失败");
				return result;
			}

			for (int r = 1; r < sheet.getRows(); r++) {
				Map row = new LinkedHashMap();
				boolean empty = true;
				List rowErrors = new ArrayList();
				for (int i = 0; i < columnCount; i++) {
					Hashtable fieldInfo = (Hashtable) fieldInfos.get(i);
					String fldname = fieldInfo.get("fldname").toString();
					String title = String.valueOf(fieldInfo.get("displayname"));
					String value = i < sheet.getRow(r).length ? sheet.getCell(i, r).getContents().trim() : "";
					if (value.length() > 0) {
						empty = false;
					}
					if (value.length() == 0 && "1".equals(String.valueOf(fieldInfo.get("mustinit")))) {
						rowErrors.add("第" + (r + 1) + "行“" + title + "”列为必填项！");
					}
					row.put(fldname, value);
				}
				// 空行跳过
				if (empty) {
					continue;
				}
				errorInfo.addAll(rowErrors);
				row.put("_rownum", String.valueOf(r + 1));
				dataList.add(row);
			}
			if (errorInfo.size() > 0) {
				errorInfo.add(0, "导入失败");
			} else if (dataList.size() == 0) {
				errorInfo.add("导入失败");
				errorInfo.add("Excel模板文件中无数据!");
			}
		} catch (Exception ex) {
			log.error("xls文件读取错误:" + ex);
			errorInfo.clear();
			errorInfo.add("导入失败");
			errorInfo.add("xls文件读取错误:" + ex);
		} finally {
			if (wrkbook != null) {
				wrkbook.close();
			}
		}
		return result;
	}

	/**
	 * 逐行新建工作项：列表、用户、项目、部门列的显示值换为对应的ID
	 * @param fieldInfos 导入表单配置的列
	 * @param objectID 实体ID
	 * @param dataList getExcelContent返回的数据
	 * @param userID 创建人
	 * @return 导入结果信息；有错误时第一项为“导入失败”，不新建任何工作项
	 */
	public List importExcel(Vector fieldInfos, String objectID, List dataList, String userID) throws Exception {
		List info = new ArrayList();
		int entityID = Integer.parseInt(objectID.trim());
		WorkItem workItem = new WorkitemConfiguration().getWorkitem(entityID);
		if (workItem == null) {
			info.add("导入失败");
			info.add("工作项不存在！");
			return info;
		}
		List forms = new ArrayList();
		for (int r = 0; r < dataList.size(); r++) {
			Map row = (Map) dataList.get(r);
			String rownum = String.valueOf(row.get("_rownum"));
			WorkItemFormVO form = new WorkItemFormVO();
			form.setEntityID(entityID);
			for (int i = 0; i < fieldInfos.size(); i++) {
				Hashtable fieldInfo = (Hashtable) fieldInfos.get(i);
				String fldname = fieldInfo.get("fldname").toString();
				String value = String.valueOf(row.get(fldname));
				WorkitemField field = workItem.getField(fldname);
				int datatype = field == null ? 0 : field.getType().getDatatype();
				String dspname = String.valueOf(fieldInfo.get("displayname"));
				if (value.length() > 0 && datatype == 8 && !isDate(value)) {
					info.add("第" + rownum + "行“" + dspname + "”列日期格式必须为：yyyy-MM-dd！");
					continue;
				}
				if (value.length() > 0) {
					String converted = convertValue(field, datatype, value);
					if (converted == null) {
						info.add("第" + rownum + "行“" + dspname + "”列的值“" + value + "”不存在！");
						continue;
					}
					value = converted;
				}
				if ("code".equals(fldname)) {
					form.setCode(value);
				} else if ("owner".equals(fldname)) {
					form.setOwner(value);
				} else if ("assignto".equals(fldname)) {
					form.setAssignto(value);
				} else if ("objtype".equals(fldname)) {
					form.setObjtype(value);
				} else if ("objstat".equals(fldname)) {
					form.setObjstat(value);
				} else {
					WorkItemFieldVO fvo = new WorkItemFieldVO();
					fvo.setName(fldname);
					fvo.setValue(value);
					fvo.setDataType(datatype);
					fvo.setSystype(field == null ? 0 : field.getSystype());
					form.addField(fvo);
				}
			}
			forms.add(form);
		}
		if (info.size() > 0) {
			info.add(0, "导入失败");
			return info;
		}
		int creator = Integer.parseInt(userID.trim());
		for (int i = 0; i < forms.size(); i++) {
			addWorkItem((WorkItemFormVO) forms.get(i), creator);
		}
		info.add("导入成功");
		info.add("共导入" + forms.size() + "条记录。");
		return info;
	}

	/**
	 * 新建一条工作项
	 */
	protected void addWorkItem(WorkItemFormVO form, int creator) throws Exception {
		new WorkItemDAO(dbm).addWorkItem(form, creator, new ArrayList());
	}

	/**
	 * 显示值转为存储值；找不到对应项时返回null
	 */
	protected String convertValue(WorkitemField field, int datatype, String value) throws Exception {
		switch (datatype) {
		case 11:
		case 15:
			return listVal(field, value);
		case 12:
		case 16: {
			StringBuffer sb = new StringBuffer();
			String[] vals = value.split("[,，]");
			for (int i = 0; i < vals.length; i++) {
				String v = listVal(field, vals[i].trim());
				if (v == null) {
					return null;
				}
				sb.append(i > 0 ? "," : "").append(v);
			}
			return sb.toString();
		}
		case 91:
			return idByName("select userid from org_userinfo where delflag=0 and username=?", value);
		case 92:
			return idByName("select projectid from pj_baseinfo where projectname=?", value);
		case 93:
			return idByName("select departmentid from dpt_department where delflag=0 and departmentname=?", value);
		case 2:
		case 4:
			try {
				Double.parseDouble(value);
				return value;
			} catch (NumberFormatException e) {
				return null;
			}
		default:
			return value;
		}
	}

	protected String listVal(WorkitemField field, String dspval) {
		if (field == null) {
			return null;
		}
		List vals = field.getType().getListVal();
		for (int i = 0; i < vals.size(); i++) {
			WorkitemFieldList l = (WorkitemFieldList) vals.get(i);
			if (dspval.equals(l.getDspval())) {
				return String.valueOf(l.getIntval());
			}
		}
		return null;
	}

	/** 按名称取ID（名称作参数）；找不到时返回null */
	protected String idByName(String sql, String name) throws Exception {
		PreparedStatement ps = dbm.conn.prepareStatement(sql);
		try {
			ps.setString(1, name);
			ResultSet rs = ps.executeQuery();
			String id = rs.next() ? rs.getString(1) : null;
			rs.close();
			return (id == null || id.length() == 0) ? null : id;
		} finally {
			ps.close();
		}
	}

	protected boolean isDate(String value) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		sdf.setLenient(false);
		try {
			sdf.parse(value);
			return value.length() == 10;
		} catch (ParseException e) {
			return false;
		}
	}
}
