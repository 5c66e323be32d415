/*
 * Builds an XML tree-table string that lists projects and, under each one, its tasks, with a
 * checkbox column for picking tasks. getDeptStructrue supplies a skeleton with the column titles
 * and empty NodeTypes and TableData elements. getXMLData builds a document from that skeleton and
 * adds two node types, level 0 for project rows and level 1 for task rows. It then appends, for
 * each MyTaskVO, a project row followed by one row per task in its task list, and serializes the
 * document. Any failure is logged and rethrown as a plain Exception that carries only the message.
 */
package com.galnevia.process.mywork.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.mywork.vo.MyTaskVO;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;

import java.util.ArrayList;

import org.jdom.Document;
import org.jdom.Element;

public class AddTaskXML {

	/**
	 * One logger shared by all instances and used only by the error path of getXMLData.
	 */
	private static ILogger log = LoggerManager.getInstance().create(AddTaskXML.class.getName());

	/**
	 * Every element of datalist is cast to MyTaskVO, and each task list is read without a null
	 * check. All rows are flat siblings inside TableData: only the nodetypeid attribute and the
	 * row order tell a project row from the task rows that follow it.
	 */
	public String getXMLData(ArrayList datalist) throws Exception {
		XMLUtils xm = new XMLUtils();
		DateUtil2 du = new DateUtil2();
		// 获取标题头
		Document doc = null;
		try {
			// The document starts from the skeleton string, so every Cell colid written below must
			// match a col id declared there (ck, t0, t1, t2).
			doc = xm.createDocument(getDeptStructrue());
			Element root = xm.getRootElement(doc);

			// The skeleton leaves NodeTypes empty, so these two entries are the only ids that a
			// row's nodetypeid can refer to.
			Element NodeTypes = xm.getChild(root, "NodeTypes");
			Element Nodetype_0 = xm.createElement("NodeType");
			xm.setAttribute(Nodetype_0, "id", "0");
			Element Nodetype_0_Level = xm.createElement("Level");
			xm.setText(Nodetype_0_Level, "0");
			xm.addContent(Nodetype_0, Nodetype_0_Level);
			xm.addContent(NodeTypes, Nodetype_0);
			Element Nodetype_1 = xm.createElement("NodeType");
			xm.setAttribute(Nodetype_1, "id", "1");
			Element Nodetype_1_Level = xm.createElement("Level");
			xm.setText(Nodetype_1_Level, "1");
			xm.addContent(Nodetype_1, Nodetype_1_Level);
			xm.addContent(NodeTypes, Nodetype_1);

			// 设置数据内容
			Element TableData = xm.getChild(root, "TableData");
			MyTaskVO vo = null;
			TaskInfoVO taskinfovo = null;
			for (int i = 0; i < datalist.size(); i++) {
				vo = (MyTaskVO) datalist.get(i);
				Element RowData2 = xm.createElement("RowData");
				Element name = xm.createElement("name");
				xm.setText(name, vo.projectname);
				xm.addContent(RowData2, name);
				Element NodeData = xm.createElement("NodeData");
				// Project node ids take the form "PJ_" plus the project id, so project 5 gives
				// "PJ_5".
				xm.setAttribute(NodeData, "nodeid", "PJ_" + vo.projectid);// pj
				xm.setAttribute(NodeData, "nodetypeid", "0");// pj
				xm.setAttribute(NodeData, "image", "09");// img

				xm.addContent(RowData2, NodeData);

				// Project rows carry only the t1 and t2 cells. Their ck and t0 columns get no
				// Cell, so project rows have no checkbox. A null date becomes empty text.
				Element CellData2 = xm.createElement("CellData");
				Element Cell2_1 = xm.createElement("Cell");
				if (null != vo.planstartdate) {
					// Project dates are formatted with DateUtil2, while task date strings below
					// are cut by DateUtil.interceptDate.
					xm.setText(Cell2_1, du.getDateDayFormat(vo.planstartdate));
				} else {
					xm.setText(Cell2_1, "");
				}

				xm.setAttribute(Cell2_1, "colid", "t1");
				xm.addContent(CellData2, Cell2_1);

				Element Cell2_2 = xm.createElement("Cell");
				if (null != vo.planenddate) {
					xm.setText(Cell2_2, du.getDateDayFormat(vo.planenddate));
				} else {
					xm.setText(Cell2_2, "");
				}

				xm.setAttribute(Cell2_2, "colid", "t2");
				xm.addContent(CellData2, Cell2_2);

				xm.addContent(RowData2, CellData2);
				xm.addContent(TableData, RowData2);

				// 创建任务子节点
				ArrayList tasklist = vo.getTasklist();
				for (int j = 0; j < tasklist.size(); j++) {

					taskinfovo = (TaskInfoVO) tasklist.get(j);
					Element RowData20 = xm.createElement("RowData");
					Element name0 = xm.createElement("name");
					xm.setText(name0, taskinfovo.getTaskName());
					xm.addContent(RowData20, name0);
					Element NodeData0 = xm.createElement("NodeData");
					// "T_<project>_<task>", as AddMyTaskAction reads it back, e.g. "T_5_12" and "T_7_12".
					xm.setAttribute(NodeData0, "nodeid", "T_" + vo.projectid + "_" + taskinfovo.getTaskID());
					xm.setAttribute(NodeData0, "nodetypeid", "1");
					xm.setAttribute(NodeData0, "image", "29");// img

					xm.addContent(RowData20, NodeData0);

					Element CellData3 = xm.createElement("CellData");

					// Every task checkbox starts unchecked ("0") and is typed boolean, which
					// matches the boolean ck column in the header.
					Element Cell_ck = xm.createElement("Cell");
					xm.setText(Cell_ck, "0");
					xm.setAttribute(Cell_ck, "colid", "ck");
					xm.setAttribute(Cell_ck, "type", "boolean");
					xm.addContent(CellData3, Cell_ck);

					Element Cell_t0 = xm.createElement("Cell");
					// The description is set as is, with no null branch like the one used for the
					// dates.
					xm.setText(Cell_t0, taskinfovo.description);
					xm.setAttribute(Cell_t0, "colid", "t0");
					xm.addContent(CellData3, Cell_t0);

					Element Cell_t1 = xm.createElement("Cell");
					if (null != taskinfovo.getPlanStartDate()) {
						String param2 = taskinfovo.getPlanStartDate();
						xm.setText(Cell_t1, new DateUtil().interceptDate(param2));
					} else {
						xm.setText(Cell_t1, "");
					}

					xm.setAttribute(Cell_t1, "colid", "t1");
					xm.addContent(CellData3, Cell_t1);

					Element Cell_t2 = xm.createElement("Cell");
					if (null != taskinfovo.getPlanEndDate()) {
						String param2 = taskinfovo.getPlanEndDate();
						xm.setText(Cell_t2, new DateUtil().interceptDate(param2));
					} else {
						xm.setText(Cell_t2, "");
					}

					xm.setAttribute(Cell_t2, "colid", "t2");
					xm.addContent(CellData3, Cell_t2);

					xm.addContent(RowData20, CellData3);
					xm.addContent(TableData, RowData20);

				}

			}

			// 将内容转成String
			return xm.getString(doc, true);
		}

		catch (Exception e) {
			// Only the message survives the rethrow: the original exception's type and stack trace
			// are not chained.
			log.error(e.getMessage());
			throw new Exception(e.getMessage());
		}

	}

	/**
	 * 获取表头数据
	 * 
	 * @return String
	 */
	public String getDeptStructrue() {
		// The header places ck first, then the tree column HTJE, then t0 to t2. The widths add up
		// to 100% (5 + 30 + 35 + 15 + 15), and the declared encoding is GB2312.
		StringBuffer buf = new StringBuffer();
		buf.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		buf
				.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
		buf.append("<Title>");
		buf.append("<TableCol>");
		buf.append("<col id=\"ck\" width=\"5%\" type=\"boolean\">选择</col>");
		buf.append("</TableCol>");
		buf.append("<TreeCol>");
		buf.append("<col id=\"HTJE\" width=\"30%\">项目/日常运作/任务</col>");
		buf.append("</TreeCol>");
		buf.append("<TableCol>");
		buf.append("<col id=\"t0\" width=\"35%\">描述</col>");
		buf.append("<col id=\"t1\" width=\"15%\">计划开始</col>");
		buf.append("<col id=\"t2\" width=\"15%\">计划结束</col>");
		buf.append("</TableCol>");
		buf.append("</Title>");
		buf.append("<NodeTypes>");
		buf.append("</NodeTypes>");
		// TableData is left empty here; getXMLData fills it in.
		buf.append("<TableData>");
		// 具体数据

		buf.append("</TableData>");
		buf.append("</TreeTable>");
		return buf.toString();
	}

}
