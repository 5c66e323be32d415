package com.galnevia.process.finance.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.mywork.dao.WorkItemImportExcelDao;
import com.galnevia.process.mywork.vo.WorkItemFieldVO;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemRemarkVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;

import java.io.InputStream;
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
 * 预算Excel导入：读取导入表单配置（entity_excelview_field），解析Excel，逐行新建预算项
 */
public class BudgetManagerImportExcelDao extends WorkItemImportExcelDao {
	private ILogger log = LoggerManager.getInstance().create(BudgetManagerImportExcelDao.class.getName());

	public BudgetManagerImportExcelDao(DBManager dbm) {
		super(dbm);
	}

	/**
	 * 读取Excel第一页：第一行为列名，须与导入表单配置的列一致；其余每行转为 字段名--值 的Map
	 * @return Map: errorInfo(List) 错误信息, dataList(List&lt;Map&gt;) 数据
	 */
	public Map getExcelContent(Vector fieldInfos, InputStream is, int autoCode) throws Exception {
		Map result = new HashMap();
		List errorInfo = new ArrayList();
		List dataList = new ArrayList();
		result.put("errorInfo", errorInfo);
		result.put("dataList", dataList);
		String codeName = "编号";
		for (int i = 0; i < fieldInfos.size(); i++) {
			Hashtable fieldInfo = (Hashtable) fieldInfos.get(i);
			if ("code".equals(fieldInfo.get("fldname"))) {
				codeName = String.valueOf(fieldInfo.get("displayname"));
			}
		}
		Workbook wb = null;
		try {
			wb = Workbook.getWorkbook(is);
			Sheet sheet = wb.getSheet(0);
			int cols = sheet.getColumns();
			if (sheet.getRows() < 2 || cols < 1) {
				errorInfo.add("导入失败");
				errorInfo.add("Excel模板文件中无数据!");
				return result;
			}
			if (fieldInfos.size() != cols) {
				errorInfo.add("导入失败");
				errorInfo.add("Excel模板文件列数与导入表单列数不对等!");
				return result;
			}
			boolean hasCode = false;
			for (int i = 0; i < cols; i++) {
				Hashtable fieldInfo = (Hashtable) fieldInfos.get(i);
				String title = sheet.getCell(i, 0).getContents().trim();
				if (title.equals(codeName)) {
					hasCode = true;
				}
				if (!title.equals(fieldInfo.get("displayname"))) {
					errorInfo.add(title + "列名称与导入表单配置名称不相符或左右位置顺序有误！");
				}
			}
			if (autoCode != 1 && !hasCode) {
				errorInfo.add("自动编号没启用时,Excel模板中也必须包含编号列！");
			}
			for (int r = 1; errorInfo.size() == 0 && r < sheet.getRows(); r++) {
				Map row = new LinkedHashMap();
				List rowErrors = new ArrayList();
				boolean empty = true;
				for (int i = 0; i < cols; i++) {
					Hashtable fieldInfo = (Hashtable) fieldInfos.get(i);
					String value = i < sheet.getRow(r).length ? sheet.getCell(i, r).getContents().trim() : "";
					if (value.length() > 0) {
						empty = false;
					} else if ("1".equals(String.valueOf(fieldInfo.get("mustinit")))) {
						rowErrors.add("第" + (r + 1) + "行“" + fieldInfo.get("displayname") + "”列为必填项！");
					}
					row.put(fieldInfo.get("fldname").toString(), value);
				}
				if (!empty) {
					errorInfo.addAll(rowErrors);
					row.put("_rownum", String.valueOf(r + 1));
					dataList.add(row);
				}
			}
			if (errorInfo.size() == 0 && dataList.size() == 0) {
				errorInfo.add("Excel模板文件中无数据!");
			}
			if (errorInfo.size() > 0) {
				errorInfo.add(0, "导入失败");
			}
		} catch (Exception e) {
			log.error("xls文件读取错误:" + e);
			errorInfo.clear();
			errorInfo.add("导入失败");
			errorInfo.add("xls文件读取错误:" + e);
		} finally {
			if (wb != null) {
				wb.close();
			}
		}
		return result;
	}

	/**
	 * 逐行新建：列表、用户、项目、部门列的显示值换为对应的ID；在项目下导入时归属项目须为该项目
	 * @return 导入结果信息；有错误时第一项为“导入失败”，不新建任何记录
	 */
	public List importExcel(Vector fieldInfos, String objectID, List dataList, String userID, String projectName) throws Exception {
		List info = new ArrayList();
		int entityID = Integer.parseInt(objectID.trim());
		WorkItem workItem = new WorkitemConfiguration().getWorkitem(entityID);
		List forms = new ArrayList();
		for (int r = 0; r < dataList.size(); r++) {
			Map row = (Map) dataList.get(r);
			String rownum = String.valueOf(row.get("_rownum"));
			WorkItemFormVO form = new WorkItemFormVO();
			form.setEntityID(entityID);
			for (int i = 0; i < fieldInfos.size(); i++) {
				Hashtable fieldInfo = (Hashtable) fieldInfos.get(i);
				String fldname = fieldInfo.get("fldname").toString();
				String dspname = String.valueOf(fieldInfo.get("displayname"));
				String value = String.valueOf(row.get(fldname));
				WorkitemField field = workItem.getField(fldname);
				int datatype = field == null ? 0 : field.getType().getDatatype();
				if ("projectid".equals(fldname) && projectName != null && projectName.length() > 0
						&& !projectName.equals(value)) {
					info.add("第" + rownum + "行“" + dspname + "”列必须为当前项目：" + projectName + "！");
					continue;
				}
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
				} else {
					WorkItemFieldVO fvo = new WorkItemFieldVO();
					fvo.setName(fldname);
					fvo.setValue(value);
					fvo.setDataType(datatype);
					fvo.setSystype(field == null ? 0 : field.getSystype());
					form.addField(fvo);
				}
			}
			WorkItemRemarkVO remark = new WorkItemRemarkVO();
			remark.setOpUser(userID);
			remark.setOpName("Excel导入");
			form.setRemark(remark);
			forms.add(form);
		}
		if (info.size() > 0) {
			info.add(0, "导入失败");
			return info;
		}
		int creator = Integer.parseInt(userID.trim());
		for (int i = 0; i < forms.size(); i++) {
			addItem((WorkItemFormVO) forms.get(i), creator);
		}
		info.add("导入成功");
		info.add("共导入" + forms.size() + "条记录。");
		return info;
	}

	/** 新建一条记录 */
	protected int addItem(WorkItemFormVO form, int creator) throws Exception {
		return new BudgetManagerDAO(dbm).addWorkItem2(form, creator, new ArrayList());
	}

	/** 显示值转为存储值：另认用户(81)、项目(98)两种类型，项目只找未删除的 */
	protected String convertValue(WorkitemField field, int datatype, String value) throws Exception {
		if (datatype == 92 || datatype == 98) {
			return idByName("select projectid from pj_baseinfo where delflag=0 and projectname=?", value);
		}
		return super.convertValue(field, datatype == 81 ? 91 : datatype, value);
	}
}
