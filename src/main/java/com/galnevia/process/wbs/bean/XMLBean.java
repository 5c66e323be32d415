/*
 * Builds a two-column TableData XML listing graph ids and names, starting from the header returned
 * by XMLData.getMilestonetRendGraphNameXML. One RowData is appended per index, and the id is used
 * both as the nodeid and as the graphID cell. Any failure is logged and returns null instead of
 * throwing.
 */
package com.galnevia.process.wbs.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.web.utils.XMLData;

import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

public class XMLBean {

	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

	/**
	 * 获取关联图编号和名称列表的XML文档
	 * 
	 * @param graphIds
	 * @param graphNames
	 * @return XML文档，出错时为null
	 */
	public String getMilestonetRendGraphNameXML(List graphIds, List graphNames) {
		Element parent;
		Element child;
		Element newChild;

		String graphID = "";
		String graphName = "";

		XMLUtils xmlUtil = new XMLUtils();
		XMLData xmlData = new XMLData();

		String xmlTitle;

		try {
			xmlTitle = xmlData.getMilestonetRendGraphNameXML();
			Document document = xmlUtil.createDocument(xmlTitle);
			parent = xmlUtil.getRootElement(document);
			Element tableData = xmlUtil.getChild(parent, "TableData");
			// The bound comes from graphIds only, so graphNames must be at least as long. Both
			// lists need non-null elements because toString is called on them; a shorter names
			// list throws, and the method then returns null.
			for (int i = 0; i < graphIds.size(); i++) {
				graphID = graphIds.get(i).toString();
				graphName = graphNames.get(i).toString();
				/** **ROWData**** */
				child = xmlUtil.createElement("RowData");
				parent = xmlUtil.createElement("NodeData");

				// The nodeid is the raw graph id, so duplicate ids produce duplicate nodeids.
				xmlUtil.setAttribute(parent, "nodeid", graphID);
				xmlUtil.addContent(child, parent);

				// 下面是填充数据
				parent = xmlUtil.createElement("CellData");
				xmlUtil.addContent(child, parent);

				newChild = xmlUtil.createElement("Cell");
				xmlUtil.setAttribute(newChild, "colid", "graphID");
				xmlUtil.setText(newChild, graphID);

				xmlUtil.addContent(parent, newChild);

				newChild = xmlUtil.createElement("Cell");
				xmlUtil.setAttribute(newChild, "colid", "name");
				xmlUtil.setText(newChild, graphName);
				xmlUtil.addContent(parent, newChild);

				// 往最大的父元素中加
				xmlUtil.addContent(tableData, child);
			}
			// xmlTitle is reused to hold the serialized result.
			xmlTitle = xmlUtil.getString(document, true);
		} catch (Exception e) {
			log.error(e);
			// Callers must check for null rather than catch an exception.
			xmlTitle = null;
		}

		return xmlTitle;
	}
}
