/*
 * Builds the XML string for a workflow list shown as a TreeTable. A fixed header with five column
 * definitions and an empty TableData element is built first. getWorkFlowListXML turns that header
 * into a document and appends one RowData per ProjectProcessTableVO, in list order. Each row holds
 * a NodeData carrying a composite nodeid and a CellData with five Cells whose colid values match
 * the header columns. A status of 0, 1 or 2 marks every cell of that row dark red, and the
 * finished document is returned as a string.
 */
package com.galnevia.process.wbs.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.wbs.project.vo.ProjectProcessTableVO;

import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;

public class WorkFlowXML {

	/**
	 * Used only in the catch block of getWorkFlowListXML.
	 */
	private ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

	/**
	 * 获得流程列表的XML表头
	 * 
	 * @return String
	 */
	private String getWorkFlowListTitleXML() {
		StringBuffer titleColum = new StringBuffer();
		titleColum.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		titleColum.append(
				"<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" color=\"black\" detailable=\"true\" selectmode=\"3\">");
		titleColum.append("<Title>");
		titleColum.append("<TableCol>");
		// These col id values must match the colid attributes set on each Cell below, or cells
		// will not line up with columns; the widths add up to 95%.
		titleColum.append("<col id=\"flow\" width=\"32%\" >流程</col>");
		titleColum.append("<col id=\"type\" width=\"15%\" >类型</col>");
		titleColum.append("<col id=\"status\" width=\"15%\" >状态</col>");
		titleColum.append("<col id=\"person\" width=\"15%\" >当前审批人</col>");
		titleColum.append("<col id=\"startdate\" width=\"18%\" >发起时间</col>");
		titleColum.append("</TableCol>");
		titleColum.append("</Title>");
		// Left empty here; getWorkFlowListXML appends the rows under this element.
		titleColum.append("<TableData>");
		titleColum.append("</TableData>");
		titleColum.append("</TreeTable>");
		return titleColum.toString();
	}

	/**
	 * 获得流程列表的XML文档
	 * 
	 * @param flowSteps
	 * @return String
	 * @throws Exception
	 */
	public String getWorkFlowListXML(ArrayList flowSteps) throws Exception {
		XMLUtils xmlUtil = new XMLUtils();
		try {
			Element parent;
			Element child;
			Element newChild;

			// The header is rebuilt on every call, so rows from earlier calls never carry over
			// into a new result.
			Document document = xmlUtil.createDocument(getWorkFlowListTitleXML());
			parent = xmlUtil.getRootElement(document);
			Element tableData = xmlUtil.getChild(parent, "TableData");

			/** **填入根节点*** */
			for (int i = 0; i < flowSteps.size(); i++) {
				// Each element must be a ProjectProcessTableVO, or the cast throws and the whole
				// call fails.
				ProjectProcessTableVO vo = (ProjectProcessTableVO) flowSteps.get(i);

				/** **ROWData**** */
				child = xmlUtil.createElement("RowData");
				// parent is reused, first as the NodeData and then as the CellData; the
				// table-level target stays in tableData.
				parent = xmlUtil.createElement("NodeData");
				// Joins twelve fields with underscores in a fixed positional order: project id,
				// process id, current step, process type, then eight button states. For example,
				// projectid 7, pjprocessid 3, curstep 2 and processtype 5, with every button state
				// printing as 1, gives "7_3_2_5_1_1_1_1_1_1_1_1". Inserting a field shifts every
				// later position.
				String nodeid = String.valueOf(vo.projectid) + "_" + String.valueOf(vo.pjprocessid) + "_"
						+ String.valueOf(vo.curstep) + "_" + String.valueOf(vo.processtype) + "_" + vo.getAddBtnStat()
						+ "_" + vo.getDelBtnStat() + "_" + vo.getResetBtnStat() + "_" + vo.getSubmitBtnStat() + "_"
						+ vo.getQABtnStat() + "_" + vo.getQRBtnStat() + "_" + vo.getABtnStat() + "_" + vo.getRBtnStat();
				xmlUtil.setAttribute(parent, "nodeid", nodeid);
				xmlUtil.addContent(child, parent);

				// 下面是填充数据
				parent = xmlUtil.createElement("CellData");
				xmlUtil.addContent(child, parent);

				/** **FLOW**** */
				newChild = xmlUtil.createElement("Cell");
				xmlUtil.setAttribute(newChild, "colid", "flow");
				// 状态为0、1、2时用深红色显示
				if (vo.status == 0 || vo.status == 1 || vo.status == 2) {
					xmlUtil.setAttribute(newChild, "fontcolor", "darkRed");
				}
				xmlUtil.setText(newChild, vo.processname);
				xmlUtil.addContent(parent, newChild);

				/** **TYPE**** */
				newChild = xmlUtil.createElement("Cell");
				xmlUtil.setAttribute(newChild, "colid", "type");
				// 状态为0、1、2时用深红色显示
				if (vo.status == 0 || vo.status == 1 || vo.status == 2) {
					xmlUtil.setAttribute(newChild, "fontcolor", "darkRed");
				}

				// Only types 1 and 5 get a label; any other type leaves the cell without text.
				if (vo.processtype == 1) {
					xmlUtil.setText(newChild, "评审流程");
				} else if (vo.processtype == 5) {
					xmlUtil.setText(newChild, "审批流程");
				}

				xmlUtil.addContent(parent, newChild);

				/** **STATUS**** */
				newChild = xmlUtil.createElement("Cell");
				xmlUtil.setAttribute(newChild, "colid", "status");
				// 状态为0、1、2时用深红色显示
				if (vo.status == 0 || vo.status == 1 || vo.status == 2) {
					xmlUtil.setAttribute(newChild, "fontcolor", "darkRed");
				}

				// Statuses 2 and 3 both show the in-review label when processtype is 1, and the
				// approve or reject label otherwise. Statuses outside 0–6 leave the cell empty.
				if (vo.status == 0) {
					String sValue = "初始";
					xmlUtil.setText(newChild, sValue);
				} else if (vo.status == 1) {
					String sValue = "发起";
					xmlUtil.setText(newChild, sValue);
				} else if (vo.status == 2) {
					String sValue = "";
					if (vo.processtype == 1) {
						sValue = "评审中";
					} else {
						sValue = "批准";
					}
					xmlUtil.setText(newChild, sValue);
				} else if (vo.status == 3) {
					String sValue = "";
					if (vo.processtype == 1) {
						sValue = "评审中";
					} else {
						sValue = "拒绝";
					}
					xmlUtil.setText(newChild, sValue);
				} else if (vo.status == 4) {
					xmlUtil.setText(newChild, "评审批准");
				} else if (vo.status == 5) {
					xmlUtil.setText(newChild, "评审拒绝");
				} else if (vo.status == 6) {
					xmlUtil.setText(newChild, "完成");
				}

				xmlUtil.addContent(parent, newChild);

				/** **PERSON**** */
				newChild = xmlUtil.createElement("Cell");
				xmlUtil.setAttribute(newChild, "colid", "person");
				xmlUtil.setText(newChild, vo.getApprovalUserName());
				// 状态为0、1、2时用深红色显示
				if (vo.status == 0 || vo.status == 1 || vo.status == 2) {
					xmlUtil.setAttribute(newChild, "fontcolor", "darkRed");
				}

				xmlUtil.addContent(parent, newChild);

				/** **STARTDATE**** */
				newChild = xmlUtil.createElement("Cell");
				xmlUtil.setAttribute(newChild, "colid", "startdate");
				xmlUtil.setText(newChild, vo.startDate);
				// 状态为0、1、2时用深红色显示
				if (vo.status == 0 || vo.status == 1 || vo.status == 2) {
					xmlUtil.setAttribute(newChild, "fontcolor", "darkRed");
				}

				xmlUtil.addContent(parent, newChild);

				// 往最大的父元素中加
				xmlUtil.addContent(tableData, child);
			}

			return xmlUtil.getString(document, true);
		} catch (Exception e) {
			// Only the message is logged and carried into the new Exception; the original stack
			// trace is not chained to it.
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}
	}

}
