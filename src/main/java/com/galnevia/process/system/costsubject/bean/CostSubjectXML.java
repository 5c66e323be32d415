/*
 * Builds the XML and JSON documents a tree-table view uses for cost subjects. getDeptStructrue
 * returns a fixed TreeTable skeleton with column titles, menu items and empty NodeTypes and
 * TableData elements. getXMLData and getXMLDataCheck parse that skeleton with JDOM, fill those two
 * elements from level and subject lists, and serialize it back to a string. getJsonData instead
 * emits one JSON object per subject, with the tree keys _id, _parent and _is_leaf.
 */
package com.galnevia.process.system.costsubject.bean;

import com.galnevia.process.system.costsubject.vo.CostSubjectVO;
import com.galnevia.process.system.costsubject.vo.LeverVO;

import java.io.StringReader;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

/**
 * <p>
 * Title: 成本科目管理使用的XML
 * </p>
 */
public class CostSubjectXML {

	/**
	 * The column ids Remark, FixFee, IsModify, FeeRate and FeeUnit must match the colid values set
	 * on the Cell elements in getXMLData. Because callers parse this text from a StringReader, the
	 * GB2312 declaration does not change how the characters are read.
	 */
	public String getDeptStructrue() {
		StringBuffer tempXML = new StringBuffer();
		tempXML.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		tempXML
				.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
		tempXML.append("<Title>");
		tempXML.append("<TreeCol>");
		tempXML.append("<col id=\"HTJE\" width=\"300\">成本科目</col>");
		tempXML.append("</TreeCol>");
		tempXML.append("<TableCol>");
		tempXML.append("<col id=\"Remark\" width=\"200\">描述</col>");
		tempXML.append("<col id=\"FixFee\" width=\"10%\">具有费率</col>");
		tempXML.append("<col id=\"IsModify\" width=\"10%\">允许更改</col>");
		tempXML.append("<col id=\"FeeRate\" width=\"10%\">费率</col>");
		tempXML.append("<col id=\"FeeUnit\" width=\"10%\">费率单位</col>");
		tempXML.append("</TableCol>");
		tempXML.append("</Title>");
		tempXML.append("<Menus>");
		tempXML.append("<MenuItem id=\"MenuItem0\">新增</MenuItem>");
		tempXML.append("<MenuItem id=\"MenuItem1\">删除</MenuItem>");
		tempXML.append("<MenuItem id=\"MenuItem2\">查找</MenuItem>");
		tempXML.append("<MenuItem id=\"MenuItem3\">Menu3</MenuItem>");
		tempXML.append("<MenuItem id=\"MenuItem4\">Menu4</MenuItem>");
		tempXML.append("<MenuItem id=\"MenuItem5\">Menu5</MenuItem>");
		tempXML.append("</Menus>");
		tempXML.append("<NodeTypes>");
		tempXML.append("</NodeTypes>");
		tempXML.append("<TableData>");
		tempXML.append("</TableData>");
		tempXML.append("</TreeTable>");
		return tempXML.toString();
	}

	/**
	 * Same header as getDeptStructrue, but with a narrower tree column and no table columns or
	 * menus.
	 */
	public String getString() {
		StringBuffer tempXML = new StringBuffer();
		tempXML.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		tempXML
				.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
		tempXML.append("<Title>");
		tempXML.append("<TreeCol>");
		tempXML.append("<col id=\"HTJE\" width=\"150\">成本科目</col>");
		tempXML.append("</TreeCol>");
		tempXML.append("</Title>");
		tempXML.append("<NodeTypes>");
		tempXML.append("</NodeTypes>");
		tempXML.append("<TableData>");
		tempXML.append("</TableData>");
		tempXML.append("</TreeTable>");
		return tempXML.toString();
	}

	/**
	 * flex treegrid.
	 * 
	 * @param listCost
	 *            cost subjects
	 * @return tree grid rows
	 * @throws Exception
	 */
	public JSONArray getJsonData(List listCost) throws Exception {
		return getJsonData(listCost, false);
	}

	/**
	 * With sign true, ids become "name-id": a subject named Labor with id 12 under parent Cost
	 * with id 3 gives _id "Labor-12" and _parent "Cost-3".
	 */
	public JSONArray getJsonData(List listCost, boolean sign) throws Exception {

		JSONArray array = new JSONArray();
		CostSubjectVO vo = null;
		// jsonObj holds the previous row, which is added to the array one iteration late so it can
		// still be marked non-leaf once the next row is seen.
		JSONObject jsonObj = null;
		for (int i = 0; i < listCost.size(); i++) {

			vo = (CostSubjectVO) listCost.get(i);
			JSONObject json = new JSONObject();

			String strid = null;
			String strParentId = null;

			if (sign) {
				strid = vo.getName() + "-" + vo.getFinanceTypeId();
			} else {
				strid = String.valueOf(vo.getFinanceTypeId());
			}
			if (sign) {
				strParentId = vo.getParentName() + "-"
						+ vo.getParentFinancetypeId();
			} else {
				strParentId = String.valueOf(vo.getParentFinancetypeId());
			}

			json.element("_id", strid);
			json.element("_parent", strParentId);
			// Every row starts as a leaf, and only the look-back below clears that flag.
			json.element("_is_leaf", true);
			json.element("id", vo.getFinanceTypeId());

			json.element("name", vo.getName());
			json.element("image", "icon45");
			json.element("CMenu", "CM1");
			json.element("Remark", vo.getRemark());
			// 0 maps to 否 and any other value maps to 是; IsModify below follows the same rule.
			if (vo.getFixfee() == 0) {
				json.element("FixFee", "否");
			} else {
				json.element("FixFee", "是");
			}
			if (vo.getIsModify() == 0) {
				json.element("IsModify", "否");
			} else {
				json.element("IsModify", "是");
			}
			json.element("FeeRate", vo.getFeeRate());
			json.element("FeeUnit", vo.getFeeUnit());

			// the previous row is not a leaf if the current row is its child
			if (jsonObj != null) {
				// Only the immediately preceding row is compared. For rows A then B with B's
				// parent equal to A, A becomes non-leaf; a child appearing further down does not
				// change its parent's flag.
				String strP = json.getString("_parent");
				if (strP.equals(jsonObj.getString("_id"))) {
					jsonObj.element("_is_leaf", false);
				}

				array.add(jsonObj);
			}
			jsonObj = json;

		}
		// The last row is always flagged as a leaf before it is added; an empty list yields an
		// empty array.
		if (jsonObj != null) {
			jsonObj.element("_is_leaf", true);
			array.add(jsonObj);
		}

		return array;
	}

	/**
	 * 构造XML
	 * 
	 * @param listLever
	 *            levels
	 * @param listCostSubject
	 *            cost subjects
	 * @return tree table XML
	 * @throws Exception
	 */
	public String getXMLData(List listLever, List listCostSubject)
			throws Exception {
		return getXMLData(listLever, listCostSubject, false);
	}

	/**
	 * Each level row becomes a NodeType whose id is the level's id and whose Level child holds its
	 * level number. Each subject row becomes a RowData with name, NodeData, context-menu reference
	 * and five cells.
	 */
	public String getXMLData(List listLever, List listCostSubject, boolean sign)
			throws Exception {
		StringReader tagTree = new StringReader(getDeptStructrue());
		SAXBuilder sb = new SAXBuilder();
		Document doc = sb.build(tagTree);
		Element root = doc.getRootElement();
		Element ElmNodeTypes = root.getChild("NodeTypes");

		for (int i = 0; i < listLever.size(); i++) {
			LeverVO leverVO = (LeverVO) listLever.get(i);
			Element em = new Element("NodeType");
			em.setAttribute("id", String.valueOf(leverVO.getId()));
			Element e1 = new Element("Level");
			e1.setText(String.valueOf(leverVO.getLever()));
			em.addContent(e1);
			ElmNodeTypes.addContent(em);
		}

		Element ElmRowDatas = root.getChild("TableData");

		for (int i = 0; i < listCostSubject.size(); i++) {

			CostSubjectVO vo = (CostSubjectVO) listCostSubject.get(i);
			Element ele = new Element("RowData");

			Element ele1 = new Element("name");
			ele1.setText(vo.getName());
			Element ele2 = new Element("NodeData");

			if (sign) {
				ele2
						.setAttribute("nodeid", String.valueOf(vo.getName()
								+ "-" + vo.getFinanceTypeId()));
			} else {
				ele2.setAttribute("nodeid", String.valueOf(vo
						.getFinanceTypeId()));
			}

			// nodetypeid takes the subject's parent id, tying the row to a NodeType by that value.
			ele2.setAttribute("nodetypeid", String.valueOf(vo
					.getParentFinancetypeId()));
			ele2.setAttribute("image", "icon45");

			Element ele3 = new Element("CMenu");
			ele3.setText("CM1");

			Element ele4 = new Element("CellData");
			Element ele5 = new Element("Cell");
			ele5.setAttribute("colid", "Remark");
			// All five cells are marked non-editable.
			ele5.setAttribute("editable", "false");
			ele5.setText(vo.getRemark());
			Element ele6 = new Element("Cell");
			ele6.setAttribute("colid", "FixFee");
			ele6.setAttribute("editable", "false");
			if (vo.getFixfee() == 0)
				ele6.setText("否");
			else
				ele6.setText("是");
			Element ele7 = new Element("Cell");
			ele7.setAttribute("colid", "IsModify");
			ele7.setAttribute("editable", "false");
			if (vo.getIsModify() == 0)
				ele7.setText("否");
			else
				ele7.setText("是");
			Element ele8 = new Element("Cell");
			ele8.setAttribute("colid", "FeeRate");
			ele8.setAttribute("editable", "false");
			ele8.setText(String.valueOf(vo.getFeeRate()));
			Element ele9 = new Element("Cell");
			ele9.setAttribute("colid", "FeeUnit");
			ele9.setAttribute("editable", "false");
			ele9.setText(vo.getFeeUnit());
			ele4.addContent(ele5);
			ele4.addContent(ele6);
			ele4.addContent(ele7);
			ele4.addContent(ele8);
			ele4.addContent(ele9);

			ele.addContent(ele1);
			ele.addContent(ele2);
			ele.addContent(ele3);
			ele.addContent(ele4);
			ElmRowDatas.addContent(ele);
		}
		// Adds a single context menu, CM1, with the first three skeleton menu items, and makes it
		// the default; every row's CMenu names it.
		Element eleCMs = new Element("ContextMenus");
		Element eleCM = new Element("ContextMenu");
		Element ele1 = new Element("Menu");
		Element ele2 = new Element("Menu");
		Element ele3 = new Element("Menu");
		Element ele4 = new Element("DefaultCM");
		eleCM.setAttribute("id", "CM1");
		ele1.setAttribute("item", "MenuItem0");
		ele2.setAttribute("item", "MenuItem1");
		ele3.setAttribute("item", "MenuItem2");
		ele4.setText("CM1");
		eleCM.addContent(ele1);
		eleCM.addContent(ele2);
		eleCM.addContent(ele3);
		eleCMs.addContent(eleCM);
		eleCMs.addContent(ele4);
		root.addContent(eleCMs);
		XMLOutputter outt = new XMLOutputter();
		return outt.outputString(doc);
	}

	/**
	 * used for check
	 * 
	 * @param listLever
	 *            levels
	 * @param listCostSubject
	 *            cost subjects
	 * @return tree table XML
	 * @throws Exception
	 */
	public String getXMLDataCheck(List listLever, List listCostSubject)
			throws Exception {
		// Unlike getXMLData, listLever is not read. A single NodeType "top" at level 0 is added,
		// and every row points to it.
		StringReader tagTree = new StringReader(getDeptStructrue());
		SAXBuilder sb = new SAXBuilder();
		Document doc = sb.build(tagTree);
		Element root = doc.getRootElement();
		Element ElmNodeTypes = root.getChild("NodeTypes");
		Element em = new Element("NodeType");
		em.setAttribute("id", "top");
		Element e1 = new Element("Level");
		e1.setText("0");
		em.addContent(e1);
		ElmNodeTypes.addContent(em);

		Element ElmRowDatas = root.getChild("TableData");

		for (int i = 0; i < listCostSubject.size(); i++) {

			CostSubjectVO vo = (CostSubjectVO) listCostSubject.get(i);
			Element ele = new Element("RowData");

			Element ele1 = new Element("name");
			ele1.setText(vo.getName());
			Element ele2 = new Element("NodeData");

			// Node ids here always use the "name-id" form, whatever the caller wants.
			ele2.setAttribute("nodeid", String.valueOf(vo.getName() + "-"
					+ vo.getFinanceTypeId()));
			ele2.setAttribute("nodetypeid", "top");
			ele2.setAttribute("image", "icon45");
			// Rows carry only the name and NodeData, with no cells or context-menu reference.
			ele.addContent(ele1);
			ele.addContent(ele2);
			ElmRowDatas.addContent(ele);

		}
		XMLOutputter outt = new XMLOutputter();
		return outt.outputString(doc);
	}

}
