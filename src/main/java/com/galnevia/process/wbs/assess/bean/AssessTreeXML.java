/*
 * Builds XML strings for a tree-table of assessment modules and for a two-entry view combo box.
 * getXMLData parses the skeleton from getPhaseStructure. It then adds one NodeType per new depth
 * to NodeTypes and one RowData per module to TableData, in list order. getXMLData3 does the same
 * with getPhaseStructure3 and two fixed Items. Both methods log a failure and rethrow it as a
 * plain Exception that keeps only the message.
 */
package com.galnevia.process.wbs.assess.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;

import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 生命周期阶段估算的WBS树的XML生成
 */

public class AssessTreeXML {
	private static ILogger log = LoggerManager.getInstance().create(
			AssessTreeXML.class.getName());

	public AssessTreeXML() {

	}

	/**
	 * Every element of the list must be an AssessModule with a non-null sequence key, or the cast
	 * or length() call throws.
	 */
	public String getXMLData(ArrayList assessModule) throws Exception {
		XMLUtils xmlUtil = new XMLUtils();
		Document doc;
		Element root, nodeTypes, rowData, tableData;
		int length = 0;
		int maxLength = 0;
		int level = 0;
		String endString;
		try {
			doc = xmlUtil.createDocument(getPhaseStructure());
			root = xmlUtil.getRootElement(doc);
			nodeTypes = xmlUtil.getChild(root, "NodeTypes");
			Element nodeType = xmlUtil
					.createElement("NodeType");
			// NodeType 0 is added before the scan, so a depth-0 type exists even when the list is
			// empty.
			xmlUtil.setAttribute(nodeType, "id", "0");
			Element levels = xmlUtil
					.createElement("Level");
			xmlUtil.setText(levels, "0");
			xmlUtil.addContent(nodeType, levels);
			xmlUtil.addContent(nodeTypes, nodeType);
			for (int i = 0; i < assessModule.size(); i++) {
				length = (((AssessModule) assessModule.get(i)).getSequenceKey())
						.length();
				// This is integer division that truncates toward zero. Key lengths 12 and 14 both
				// give 1, 16 gives 2, and 5 gives 0.
				level = (length - 8) / 4;
				// A NodeType is added only when the depth exceeds the highest seen so far, so
				// depths 1, 2, 1, 3 add 1, 2 and 3 once each. Because maxLength starts at 0, depth
				// 0 is never added twice. If the first module is at depth 3, depths 1 and 2 get no
				// NodeType.
				if (maxLength < level) {
					maxLength = level;
					nodeType = xmlUtil.createElement("NodeType");
					xmlUtil.setAttribute(nodeType, "id", String.valueOf(level));
					levels = xmlUtil.createElement("Level");
					xmlUtil.setText(levels, String.valueOf(level));
					xmlUtil.addContent(nodeType, levels);
					xmlUtil.addContent(nodeTypes, nodeType);
				}
			}
			tableData = xmlUtil.getChild(root, "TableData");
			for (int j = 0; j < assessModule.size(); j++) {
				AssessModule baseModule = (AssessModule) assessModule.get(j);
				rowData = xmlUtil.createElement("RowData");
				Element namee = xmlUtil.createElement("name");
				xmlUtil.setText(namee, baseModule.getSystemName());
				xmlUtil.addContent(rowData, namee);
				length = (baseModule.getSequenceKey()).length();
				level = (length - 8) / 4;
				Element ss = xmlUtil.createElement("NodeData");
				// The node id joins id and type, so id 42 with type 1 becomes "42_1". Modules that
				// share an id but differ in type therefore get distinct node ids.
				xmlUtil.setAttribute(ss, "nodeid", String.valueOf(baseModule.getId())+"_"+String.valueOf(baseModule.getType()));
				xmlUtil.setAttribute(ss, "nodetypeid", String.valueOf(level));
				if(baseModule.getType()==1)
				{
				xmlUtil.setAttribute(ss, "image", "26");}
				else
				{					xmlUtil.setAttribute(ss, "image", "27");
				}
				xmlUtil.addContent(rowData, ss);
				Element cc = xmlUtil.createElement("CellData");
				Element datacell = xmlUtil.createElement("Cell");
				xmlUtil.setText(datacell, baseModule.getMethodName());
				// "t1" matches the column declared under TableCol in getPhaseStructure, so the
				// method name fills that column.
				xmlUtil.setAttribute(datacell, "colid", "t1");
				xmlUtil.addContent(cc, datacell);
				xmlUtil.addContent(rowData, cc);
				xmlUtil.addContent(tableData, rowData);
			}
			endString = xmlUtil.getString(doc, true);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}

		return endString;
	}

	/**
	 * The skeleton declares a hidden ID column t0, the tree column and the t1 column, plus empty
	 * NodeTypes and TableData elements. getXMLData looks these up by name, so renaming them here
	 * breaks the getChild calls.
	 */
	public String getPhaseStructure() {
		StringBuffer xmlString = new StringBuffer();
		xmlString.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		xmlString
				.append("<TreeTable  high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
		xmlString.append("<Title>");
		xmlString.append("<TableCol>");
		xmlString.append("<col id=\"t0\" width=\"0\">ID</col>");
		xmlString.append("</TableCol>");
		xmlString.append("<TreeCol>");
		xmlString.append("<col id=\"HTJE\" width=\"200\">系统/子系统名称</col>");
		xmlString.append("</TreeCol>");
		xmlString.append("<TableCol>");
		xmlString.append("<col id=\"t1\" width=\"200\">生命周期模板名称</col>");
		xmlString.append("</TableCol>");
		xmlString.append("</Title>");
		xmlString.append("<NodeTypes>");
		xmlString.append("</NodeTypes>");
		xmlString.append("<TableData>");
		xmlString.append("</TableData>");
		xmlString.append("</TreeTable>");

		return xmlString.toString();
	}
	

	/**
	 * 视图信息
	 */
	public String getXMLData3() throws Exception {
		XMLUtils xmlUtil = new XMLUtils();
		Document doc;
		Element root, items, item, wbsitem;
		String endString;
		try {
			// The combo-box skeleton has an empty Items element, which is then filled with the
			// fixed entries "0" and "1".
			doc = xmlUtil.createDocument(getPhaseStructure3());
			root = xmlUtil.getRootElement(doc);
			items = xmlUtil.getChild(root, "Items");
			item = xmlUtil.createElement("Item");
			xmlUtil.setAttribute(item, "ID", "0");
			xmlUtil.setAttribute(item, "Name", "项目视图");
			xmlUtil.addContent(items, item);
			wbsitem = xmlUtil.createElement("Item");
			xmlUtil.setAttribute(wbsitem, "ID", "1");
			xmlUtil.setAttribute(wbsitem, "Name", "WBS视图");
			xmlUtil.addContent(items, wbsitem);
			endString = xmlUtil.getString(doc, true);
		} catch (Exception ex) {
			log.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}

		return endString;
	}

	/**
	 * Unlike getPhaseStructure, this skeleton declares UTF-8 rather than GB2312.
	 */
	public String getPhaseStructure3() {
		StringBuffer xmlString = new StringBuffer();
		xmlString.append("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>");
		xmlString.append("<comboBox  Des=\"高层计划\">");
		xmlString.append("<Items>");
		xmlString.append("</Items>");
		xmlString.append("</comboBox>");
		return xmlString.toString();
	}

}
