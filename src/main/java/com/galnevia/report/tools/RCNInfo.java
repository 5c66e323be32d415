/*
 * Loads a report's column definitions from reportColumnName.xml, in a directory taken from the
 * pmcenter.config.file system property. getReportCol reads every "node" child under the elements
 * named by the report type and collects their id, displayname, width and dynamic attributes into
 * comma-joined strings. It then splits these into four arrays indexed alike. getReportColJson
 * walks those arrays and emits one JavaScript-style column object per id.
 */
package com.galnevia.report.tools;

import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class RCNInfo {
	/**

	 * @param RCType
	 *            :报表栏目的标记
	 * @return 报表栏目信息，数组形式 {列id[], 列显示名[], 列宽[], 动态标记[]}
	 * @Ext 辅助方法 : 根据报表栏目标识返回字段
	 */
	public static String[][] getReportCol(String RCType) {
		// Each node adds its attribute value and a comma, and the last node of a group adds no
		// comma, so ids a and b give "a,b"; a missing attribute is appended as the text null.
		String columnName = "";
		String columnId = "";
		String columnWidth = "";
		String columnDynamic = "";

		/* *****格式化后的数据************************* */
		String[][] colNameArr = null;

		try {
			String path = RCNInfo.getConfigPath();

			SAXReader reader = new SAXReader();
			Document document = reader.read(path + "/reportColumnName.xml");
			Element element = document.getRootElement();
			// 取到特定大节点的列表
			List typeList = element.elements(RCType);
			// 初始化大节点
			Element TType = null;
			// 初始化对应大节点的所有节点
			List reportClist = null;
			Element clnameType = null;
			for (int i = 0; i < typeList.size(); i++) {
				TType = (Element) typeList.get(i);
				// 取得对应特定大节点的所有子节点的集合
				reportClist = TType.elements("node");
				for (int j = 0; j < reportClist.size(); j++) {
					// 初始化取得具体大节点的某个子节点
					clnameType = (Element) reportClist.get(j);
					columnName += (j == reportClist.size() - 1 ? clnameType
							.attributeValue("displayname") : (clnameType
							.attributeValue("displayname") + ","));
					columnId += (j == reportClist.size() - 1 ? clnameType
							.attributeValue("id") : (clnameType
							.attributeValue("id") + ","));
					columnWidth += (j == reportClist.size() - 1 ? clnameType
							.attributeValue("width") : (clnameType
							.attributeValue("width") + ","));
					columnDynamic += (j == reportClist.size() - 1 ? clnameType
							.attributeValue("dynamic") : (clnameType
							.attributeValue("dynamic") + ","));
				}

			}

		} catch (Exception e) {
			// Any read or parse failure, including one from getConfigPath, is rethrown unchecked
			// with the report type in the message.
			throw new IllegalStateException("Unable to load report column config for " + RCType, e);
		}

		// Index i of every array belongs to the same node only while no value contains a comma;
		// with no matching nodes, each split of an empty string yields one empty entry.
		String[] colName = columnName.split(",");
		String[] colId = columnId.split(",");
		String[] columnWidthArr = columnWidth.split(",");
		String[] columnDynamicArr = columnDynamic.split(",");
		colNameArr = new String[][] { colId, colName, columnWidthArr,
				columnDynamicArr };

		return colNameArr;
	}

	public static String getReportDynamicColJson(String RCType, String[] tskHead) {
		StringBuffer colStr = new StringBuffer();
		return null;
	}

	public static String getReportColJson(String RCType) {
		StringBuffer colStr = new StringBuffer();
		String[][] col = getReportCol(RCType);
		colStr.append("[");

		for (int i = 0; i < col[0].length; i++) {

			colStr
					.append("{header:'" + col[1][i] + "',id:'" + col[0][i]
							+ "',type:'string'");
			// 只有一列且width为“0”时,使用默认宽度100
			if ("0".equals(col[2][0]) && col[2].length == 1) {
				colStr.append(",width:100");
			} else {
				colStr.append(",width:" + col[2][i]);
			}
			if (i == 0) {
				colStr.append(",sortable:true");
			}
			colStr.append("}");
			if (i != col[0].length - 1) {
				colStr.append(",");
			}
		}
		colStr.append("]");
		return colStr.toString();
	}

	/**
	 * 获得配置文件所在目录（去掉配置文件名部分）
	 * 
	 * @throws Exception
	 */
	public static String getConfigPath() throws Exception {
		String property = "";
		int iLen;
		try {
			String sConfigFileNamekey = "pmcenter.config.file";
			property = System.getProperty(sConfigFileNamekey);
			// An unset property makes length() throw a NullPointerException, and a value under 17
			// characters makes substring throw; both are rethrown as a plain Exception carrying
			// only the message.
			iLen = property.length();
			// A fixed 17 characters are cut from the end, and getReportCol appends
			// "/reportColumnName.xml" to what remains.
			iLen -= 17;
			property = property.substring(0, iLen);
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e.getMessage());
		}
		return property;
	}
}
