/*
 * Builds the XML document for a tree-table view of income subjects. getDeptStructrue supplies a
 * fixed text skeleton holding a title, menu items and empty NodeTypes and TableData sections.
 * getXMLData parses that skeleton with JDOM, fills NodeTypes from level records and TableData from
 * subject records, appends a context-menu section, and turns the whole tree back into a string.
 * Each row's NodeData nodetypeid holds the subject's parent id, and each NodeType id holds a
 * parent id from the level list, so the two lists are tied together through parent ids.
 */
package com.galnevia.process.system.incomesubject.bean;

import com.galnevia.process.system.costsubject.vo.LeverVO;
import com.galnevia.process.system.incomesubject.vo.IncomeSubjectVO;

import java.io.StringReader;
import java.util.List;

public class IncomeSubjectXML {

	/**
	 * Returns only the empty skeleton. getXMLData depends on the NodeTypes and TableData elements
	 * existing here, because it finds them with getChild and adds children to them.
	 */
	public String getDeptStructrue() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		sb.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
		sb.append("<Title>");
		sb.append("<TreeCol>");
		sb.append("<col id=\"HTJE\" width=\"150\">收益科目</col>");
		sb.append("</TreeCol>");
		sb.append("</Title>");
		sb.append("<Menus>");
		sb.append("<MenuItem id=\"MenuItem0\">新增</MenuItem>"); 
		sb.append("<MenuItem id=\"MenuItem1\">删除</MenuItem>");
		sb.append("<MenuItem id=\"MenuItem2\">查找</MenuItem>");
		sb.append("<MenuItem id=\"MenuItem3\">Menu3</MenuItem>");
		sb.append("<MenuItem id=\"MenuItem4\">Menu4</MenuItem>");
		sb.append("<MenuItem id=\"MenuItem5\">Menu5</MenuItem>");		
		sb.append("</Menus>");
		sb.append("<NodeTypes>");
		sb.append("</NodeTypes>");
		sb.append("<TableData>");		
		sb.append("</TableData>");
		sb.append("</TreeTable>");
		return sb.toString();
	}

	/**
	 * Expects listLever to hold LeverVO items and listCostSubject to hold IncomeSubjectVO items;
	 * any other element type fails the cast with ClassCastException. An empty list leaves
	 * NodeTypes or TableData empty.
	 */
	public String getXMLData(List listLever, List listCostSubject)
			throws Exception {

		StringReader reader = new StringReader(getDeptStructrue());
		org.jdom.input.SAXBuilder builder = new org.jdom.input.SAXBuilder();
		org.jdom.Document docAll = builder.build(reader);
		org.jdom.Element root = docAll.getRootElement();
		org.jdom.Element nodeTypesall = root.getChild("NodeTypes");
		for (int j = 0; j < listLever.size(); j++) {
			LeverVO lever = (LeverVO) listLever.get(j);
			org.jdom.Element nodeTypesie = new org.jdom.Element("NodeType");
			nodeTypesie.setAttribute("id", String.valueOf(lever.getId())); 
			org.jdom.Element deptLevel = new org.jdom.Element("Level");
			deptLevel.setText(String.valueOf(lever.getLever()));
			nodeTypesie.addContent(deptLevel);
			nodeTypesall.addContent(nodeTypesie);
		}

		org.jdom.Element tableData = root.getChild("TableData");
		for (int k = 0; k < listCostSubject.size(); k++) {
			IncomeSubjectVO costSubject = (IncomeSubjectVO) listCostSubject
					.get(k);
			org.jdom.Element treeRoot = new org.jdom.Element("RowData");
			org.jdom.Element name = new org.jdom.Element("name");
			name.setText(costSubject.getName());
			org.jdom.Element nodeDatas = new org.jdom.Element("NodeData");
			// nodeid is the subject's own id and nodetypeid is its parent id; for example, subject
			// 12 under parent 3 gives nodeid="12" nodetypeid="3".
			nodeDatas.setAttribute("nodeid", String.valueOf(costSubject
					 .getFinanceTypeId())); 
			nodeDatas.setAttribute("nodetypeid", String
					.valueOf(costSubject.getParentFinancetypeId()));
			nodeDatas.setAttribute("image", "icon45"); 
			// Every row names context menu CM1, which is defined below.
			org.jdom.Element childrenNodes = new org.jdom.Element("CMenu");
			childrenNodes.setText("CM1");
			treeRoot.addContent(name);
			treeRoot.addContent(nodeDatas);
			treeRoot.addContent(childrenNodes);
			tableData.addContent(treeRoot);
		}

		org.jdom.Element contextMenus = new org.jdom.Element("ContextMenus");
		org.jdom.Element contextMenu = new org.jdom.Element("ContextMenu");
		org.jdom.Element menu1 = new org.jdom.Element("Menu");
		org.jdom.Element menu2 = new org.jdom.Element("Menu");
		org.jdom.Element menu3 = new org.jdom.Element("Menu");
		org.jdom.Element menu4 = new org.jdom.Element("DefaultCM");
		// CM1 holds menu1 and menu2, which point at MenuItem0 and MenuItem1, and DefaultCM also
		// refers to CM1.
		contextMenu.setAttribute("id", "CM1"); 
		menu1.setAttribute("item", "MenuItem0"); 
		menu2.setAttribute("item", "MenuItem1");
		menu3.setAttribute("item", "MenuItem2");
		menu4.setText("CM1"); 
		contextMenu.addContent(menu1);
		contextMenu.addContent(menu2);
		
		contextMenus.addContent(contextMenu);
		contextMenus.addContent(menu4);
		// The context menus end up after TableData because they are appended to the root after the
		// parsed children.
		root.addContent(contextMenus);
		// 转换为XML
		org.jdom.output.XMLOutputter XMLConverter = new org.jdom.output.XMLOutputter();
		return XMLConverter.outputString(docAll);
	}

	

}
