/*
 * Builds the XML string for a folder tree table from a list of folders. getDeptStructrue supplies
 * a fixed GB2312 skeleton with a title column, two menu items and empty NodeTypes and TableData
 * sections. getXMLData parses that skeleton, adds one NodeType per folder carrying its depth, then
 * one RowData per folder tied to that NodeType by list index. Last, it appends a ContextMenus
 * block whose CM1 menu holds the two skeleton menu items and whose empty CM6 is the default.
 */
package com.galnevia.process.system.fileManage.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.fileManage.vo.FloderInfoVO;

import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 文件视图项目工作空间-文件夹和文件展示XML处理类
 *
 */

public class FolderPjTreeManagerXML {
	/**
	 * Used only by the catch block of getXMLData.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			FolderTreeXML.class.getName());

	public FolderPjTreeManagerXML() {
	}

	/**
	 * folderInfos must hold FloderInfoVO elements; an empty list yields the skeleton with empty
	 * NodeTypes and TableData plus the context menus.
	 */
	public String getXMLData(ArrayList folderInfos, String lastSelected,
			String type) throws Exception {
		XMLUtils xmlu = new XMLUtils();
		try {
			// 生成dom xml对象,设置对象属性
			Document doc = xmlu.createDocument(getDeptStructrue());

			Element root = xmlu.getRootElement(doc);
			DictionaryPara para = (DictionaryPara) ParameterManager
					.getInstance().getPara("DictionaryPara"); //数据字典
			Element e = xmlu.getChild(root, "NodeTypes");
			int length = folderInfos.size();
			for (int i = 0; i < length; i++) {
				FloderInfoVO folder = (FloderInfoVO) folderInfos.get(i);
				// Depth comes from the sequence key at four characters per level, using integer
				// division: length 12 gives 12/4-1 = 2, length 10 gives 1, and any length under 4
				// gives -1.
				int l = (folder.getSequencekey().length() / 4) - 1;
				Element e1 = xmlu.createElement("NodeType");
				// The NodeType id is the list index, which the second loop reuses as nodetypeid,
				// so both loops must walk the same list in the same order.
				xmlu.setAttribute(e1, "id", String.valueOf(i));
				Element e_child = xmlu.createElement("Level");
				xmlu.setText(e_child, String.valueOf(l));
				xmlu.addContent(e1, e_child);
				xmlu.addContent(e, e1);
			}
			Element b = xmlu.getChild(root, "TableData");

			for (int i = 0; i < length; i++) {
				FloderInfoVO folder = (FloderInfoVO) folderInfos.get(i);
				Element e2 = xmlu.createElement("RowData");
				Element nm = xmlu.createElement("name");
				xmlu.setText(nm, folder.getFoldename());
				xmlu.addContent(e2, nm);
				Element nd = xmlu.createElement("NodeData");
				xmlu.setAttribute(nd, "nodeid", String
						.valueOf(folder.getFoldeID()));
				xmlu.setAttribute(nd, "nodetypeid", String.valueOf(i));
				xmlu.setAttribute(nd, "image", "09");
				xmlu.addContent(e2, nd);
				Element find = xmlu.createElement("CMenu");
				// Every row points at context menu CM1, built after this loop.
				xmlu.setText(find, "CM1");
				xmlu.addContent(e2, find);
				xmlu.addContent(b, e2);

			}
			Element menu0 = xmlu.createElement("Menu");
			// The item values must match the MenuItem ids declared in getDeptStructrue.
			xmlu.setAttribute(menu0, "item", "MenuItem0");
			Element menu1 = xmlu.createElement("Menu");
			xmlu.setAttribute(menu1, "item", "MenuItem1");

			Element cm1 = xmlu.createElement("ContextMenu");

			xmlu.setAttribute(cm1, "id", "CM1");
			xmlu.addContent(cm1, menu0);
			xmlu.addContent(cm1, menu1);
			// CM6 gets no Menu children and is named below as DefaultCM.
			Element cm6 = xmlu.createElement("ContextMenu");
			xmlu.setAttribute(cm6, "id", "CM6");
			Element cMenus = xmlu.createElement("ContextMenus");
			xmlu.addContent(cMenus, cm1);
			xmlu.addContent(cMenus, cm6);
			Element dCM = xmlu.createElement("DefaultCM");
			xmlu.setText(dCM, "CM6");
			xmlu.addContent(cMenus, dCM);
			xmlu.addContent(root, cMenus);
			return xmlu.getString(doc, true);
		} catch (Exception e) {
			log.error(e.getMessage());
			// Only the message is passed on, so callers lose the original exception type and stack
			// trace.
			throw new Exception(e.getMessage());
		}

	}

	/**
	 * Returns the static header document that getXMLData fills; its NodeTypes and TableData
	 * elements start empty.
	 */
	public String getDeptStructrue() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		sb.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\" highlight=\"true\">");
		sb.append("<Title>");
		sb.append("<TreeCol>");
		sb.append("<col id=\"folder\" width=\"150\">名称</col>"); // 左面树型菜单
		sb.append("</TreeCol>");
		sb.append("</Title>");
		sb.append("<Menus>");
		sb.append("<MenuItem id=\"MenuItem0\">新建文件夹</MenuItem>");
		sb.append("<MenuItem id=\"MenuItem1\">删除文件夹</MenuItem>");
		sb.append("</Menus>");
		sb.append("<NodeTypes>");
		sb.append("</NodeTypes>");
		sb.append("<TableData>");
		sb.append("</TableData>");
		sb.append("</TreeTable>");
		return sb.toString();
	}
}
