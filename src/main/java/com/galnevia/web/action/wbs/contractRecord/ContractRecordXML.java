/*
 * Turns lists of contract registration records into two outputs: an XML tree-table string for one
 * record group at a time, and an .xls workbook holding both groups on one sheet. Both methods read
 * the same HashMap, where list1 and account1 hold the implementation-and-own-product records and
 * their budget headings, and list2 and account2 hold the third-party ones. Both decode code fields
 * the same way: solution type through a fixed five-entry table, person type through the parameter
 * list from ContractRecordVO, and the sign-up, tax-rate, own-solution and latest-state flags
 * through inline tests. Both rewrite each record's version field in place, so a record object
 * should pass through only one of them, once.
 */
package com.galnevia.web.action.wbs.contractRecord;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.process.wbs.contractRecord.vo.ContractAccountVO;
import com.galnevia.process.wbs.contractRecord.vo.ContractRecordVO;
import com.galnevia.web.utils.ExcelUtil;
import com.galnevia.web.utils.StringConvert;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.jdom.Document;
import org.jdom.Element;

/**
 * <p>
 * Title:ContractRecordXML.java
 * </p>
 * <p>
 * Description:合同登记XML
 * </p>
 *
 */
public class ContractRecordXML {

	//记录日志对象
	@SuppressWarnings("unchecked")
	private static ILogger log = LoggerManager.getInstance().create(
			ContractRecordXML.class.getName());

	/**
	 * 合同登记列表
	 *
	 * @param map 含有多种数组的 map
	 * @param type 类型 0:实施与自有产品 其他: 第三方
	 * @return 合同登记XML 字符串
	 * @throws Exception 异常
	 */
	@SuppressWarnings("unchecked")
	public String getContractRecordXML(HashMap map, int type) throws Exception {
		// 声明
		StringBuffer strXML = new StringBuffer();
		// Column prefix for the third-party header; it stays empty until that branch sets it to a
		// single space.
		String isHas = "";
		// 初始化
		strXML.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		// The root element's attributes are fixed for every call; only the columns and rows below
		// it vary with the type and the data.
		strXML
				.append("<TreeTable xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TreeTable.xsd\" high=\"20\" width=\"125\" color=\"black\" detailable=\"true\" standardmenu=\"true\">");
		// Title holds the column headings: one tree column for the fill-in date, then the table
		// columns, which gain one more column per budget heading after parsing.
		strXML.append("<Title>");

        // Set only in the third-party branch; the type-0 branch leaves it empty and never reads
        // it.
        String thirdParty = "";
		// 区分类型
		String group;
		// Type 0 selects the implementation-and-own-product layout with 21 table columns; any
		// other value selects the third-party layout with 15. The row loop below must emit cells
		// with the same colids for the same type.
		if(type == 0){
            String implementationAndOwnProducts = "实施与自有产品";
            group = implementationAndOwnProducts;
			// Each heading text is prefix, bar, label; the date column and the next four table
			// columns use the group name as prefix, the later ones a single space.
			strXML.append("<TreeCol><col id=\"modifyDate\" width=\"80\">" + group
					+ "|" + "填表日期" + "</col></TreeCol>");
			strXML.append("<TableCol>");
			strXML.append("<col id=\"isNew\" width=\"100\">" + group + "|"
					+ "是否为最新状态" + "</col>");
			strXML.append("<col id=\"projectCode\" width=\"80\">" + group + "|"
					+ "项目编号" + "</col>");
			strXML.append("<col id=\"projectName\" width=\"80\">" + group + "|"
					+ "项目名称" + "</col>");
			strXML.append("<col id=\"version\" width=\"80\">" + group + "|"
					+ "是否基准预算" + "</col>");
            // A single-space prefix for the remaining columns, so their text before the bar is
            // blank rather than the group name.
            String isHas1 = " ";
            strXML.append("<col id=\"departmentName\" width=\"80\">" + isHas1
					+ "|" + "事业部" + "</col>");
			strXML.append("<col id=\"costCenter\" width=\"80\">" + isHas1 + "|"
					+ "成本中心" + "</col>");
			strXML.append("<col id=\"mainPM\" width=\"80\">" + isHas1 + "|"
					+ "主项目经理" + "</col>");
			strXML.append("<col id=\"subPM\" width=\"80\">" + isHas1 + "|"
					+ "基地子项目经理" + "</col>");
			strXML.append("<col id=\"customerPM1\" width=\"80\">" + isHas1
					+ "|" + "客户经理1" + "</col>");
			// Filled per row with the person-type name for customerPMType1; the profit1 column
			// after it carries profit1, and the same pairing repeats for 2 and 3.
			strXML.append("<col id=\"income1\" width=\"80\">" + isHas1 + "|"
					+ "人员类别" + "</col>");
			strXML.append("<col id=\"profit1\" width=\"80\">" + isHas1 + "|"
					+ "收入利润分配比例" + "</col>");
			strXML.append("<col id=\"customerPM2\" width=\"80\">" + isHas1
					+ "|" + "客户经理2" + "</col>");
			strXML.append("<col id=\"income2\" width=\"80\">" + isHas1 + "|"
					+ "人员类别" + "</col>");
			strXML.append("<col id=\"profit2\" width=\"80\">" + isHas1 + "|"
					+ "收入利润分配比例" + "</col>");
			strXML.append("<col id=\"customerPM3\" width=\"80\">" + isHas1
					+ "|" + "客户经理3" + "</col>");
			strXML.append("<col id=\"income3\" width=\"80\">" + isHas1 + "|"
					+ "人员类别" + "</col>");
			strXML.append("<col id=\"profit3\" width=\"80\">" + isHas1 + "|"
					+ "收入利润分配比例" + "</col>");
			// Shows the solutionType code decoded through the fixed table built below, which has
			// entries for codes 0 to 4 only.
			strXML.append("<col id=\"solutionType\" width=\"80\">" + isHas1
					+ "|" + "方案类别" + "</col>");
			strXML.append("<col id=\"otherSolutionType\" width=\"80\">"
					+ isHas1 + "|" + "其它方案类别" + "</col>");
			strXML.append("<col id=\"maintainYears\" width=\"80\">" + isHas1
					+ "|" + "维护年限(年)" + "</col>");
			strXML.append("<col id=\"signUp\" width=\"80\">" + isHas1 + "|"
					+ "是否签约" + "</col>");
		} else {
            // Third-party layout: no main or sub project manager, two customer managers instead of
            // three, and tax rate and own-solution flag in place of solution type and maintenance
            // years.
            thirdParty = "第三方";
            group = thirdParty;
			strXML.append("<TreeCol><col id=\"modifyDate\" width=\"80\">" + group
					+ "|" + "填表日期" + "</col></TreeCol>");
			strXML.append("<TableCol>");
			strXML.append("<col id=\"isNew\" width=\"100\">" + group + "|"
					+ "是否为最新状态" + "</col>");
			strXML.append("<col id=\"projectCode\" width=\"80\">" + group + "|"
					+ "项目编号" + "</col>");
			strXML.append("<col id=\"projectName\" width=\"80\">" + group + "|"
					+ "项目名称" + "</col>");
			strXML.append("<col id=\"version\" width=\"80\">" + group + "|"
					+ "是否基准预算" + "</col>");
            isHas = " ";
            strXML.append("<col id=\"departmentName\" width=\"80\">" + isHas
					+ "|" + "事业部" + "</col>");
			strXML.append("<col id=\"costCenter\" width=\"80\">" + isHas + "|"
					+ "成本中心" + "</col>");
			strXML.append("<col id=\"customerPM1\" width=\"80\">" + isHas + "|"
					+ "客户经理1" + "</col>");
			strXML.append("<col id=\"income1\" width=\"80\">" + isHas + "|"
					+ "人员类别" + "</col>");
			strXML.append("<col id=\"profit1\" width=\"80\">" + isHas + "|"
					+ "收入利润分配比例" + "</col>");
			strXML.append("<col id=\"customerPM2\" width=\"80\">" + isHas + "|"
					+ "客户经理2" + "</col>");
			strXML.append("<col id=\"income2\" width=\"80\">" + isHas + "|"
					+ "人员类别" + "</col>");
			strXML.append("<col id=\"profit2\" width=\"80\">" + isHas + "|"
					+ "收入利润分配比例" + "</col>");
			strXML.append("<col id=\"taxRate\" width=\"80\">" + isHas + "|"
					+ "供货商发票税率" + "</col>");
			strXML.append("<col id=\"signUp\" width=\"80\">" + isHas + "|"
					+ "是否签约" + "</col>");
			strXML.append("<col id=\"selfSolution\" width=\"80\">" + isHas
					+ "|" + "是否采用示例科技的解决方案" + "</col>");
		}
		// TableCol is closed here without budget columns; they are added after parsing because
		// their count comes from the map.
		strXML.append("</TableCol>");
		strXML.append("</Title>");
		// A single node type, id 1 at level 0; every row's NodeData refers to this id, so all rows
		// share that one type and level.
		strXML
				.append("<NodeTypes><NodeType id=\"1\"><Level>0</Level></NodeType></NodeTypes>");
		// TableData starts empty and is filled row by row once the skeleton has been parsed.
		strXML.append("<TableData>");
		strXML.append("</TableData>");
		strXML.append("</TreeTable>");

		// Parsing the fixed skeleton into a JDOM document lets the variable parts be added as
		// elements rather than concatenated into the string.
		XMLUtils document = new XMLUtils();
		try {
			Document doc = document.createDocument(strXML.toString());
			Element root = document.getRootElement(doc);
			// 获取数据
			List listResult = new ArrayList();
			List listTitle = new ArrayList();

            String accountTitle;
			String listResultTitle;
			// Picks the map keys that match the header just built: type 0 reads list1 and
			// account1, any other type list2 and account2.
			if (type == 0) {
				accountTitle = "account1";
				listResultTitle = "list1";
			} else {
				accountTitle = "account2";
				listResultTitle = "list2";
			}
            // The map must hold both keys for the chosen type; a missing key yields null, the
            // size() call in the loops below throws NullPointerException, and the catch turns it
            // into a plain Exception.
            listTitle = (List) map.get(accountTitle);
            listResult = (List) map.get(listResultTitle);
			// 创建xml内容
			Element title = document.getChild(root, "Title");
			Element tableCol = document.getChild(title, "TableCol");

			// Appends one column per budget heading after the fixed columns, with ids account0,
			// account1 and so on. For headings [A, B] this adds account0 with text " |A" and
			// account1 with " |B", the leading space matching the blank prefix of the other
			// non-group columns.
			for (int i = 0; i < listTitle.size(); i++) {
				Element col = document.createElement("col");
				document.setText(col, " |" + listTitle.get(i));
				document.setAttribute(col, "id", "account" + i);
				document.setAttribute(col, "width", "80");
				document.addContent(tableCol, col);
			}

			// Row elements go under TableData, fetched once from the parsed root.
			Element tableData = document.getChild(root, "TableData");

			// 方案类别 0:核心系统 1:MIS系统 2:渠道系统 3:财富、理财系统 4:其他系统
            HashMap costCenterHashMap = new HashMap();
            // Solution-type table keyed by the code as a string; a solutionType outside 0 to 4
            // finds no entry, and the toString() on the null result throws.
            costCenterHashMap.put(String.valueOf(0), "核心系统");
            costCenterHashMap.put(String.valueOf(1), "MIS系统");
            costCenterHashMap.put(String.valueOf(2), "渠道系统");
            costCenterHashMap.put(String.valueOf(3), "财富、理财系统");
            costCenterHashMap.put(String.valueOf(4), "其他系统");

			// 人员类别 0:无 1:客户服务中心 2:外包服务部 3:咨询公司
            HashMap customerPMTypeHashMap = new HashMap();
			customerPMTypeHashMap.put(String.valueOf(0), "无");
			customerPMTypeHashMap.put(String.valueOf(1), "客户服务中心");
			customerPMTypeHashMap.put(String.valueOf(2), "外包服务部");
			customerPMTypeHashMap.put(String.valueOf(3), "咨询公司");

			// 人员类别（取自参数列表）
            HashMap customerPMType = new HashMap();
			// Person-type names come from the parameter list exposed by a fresh ContractRecordVO,
			// mapping each ParaInfo value to its name. The cells look it up by String.valueOf of
			// the record's code, so an entry is found only when value holds that same string.
			List customerPMTypeList = new ContractRecordVO()
					.getCustomerPMTypeList();
			for (int i = 0; i < customerPMTypeList.size(); i++) {
                ParaInfo customerPMTypes = (ParaInfo) customerPMTypeList.get(i);
                customerPMType.put(customerPMTypes.value,
						customerPMTypes.name);
			}

			// One RowData per record: a name element with the fill-in date for the tree column, a
			// NodeData with the contract ID as nodeid, and a CellData with one Cell per table
			// column.
			for (int i = 0; i < listResult.size(); i++) {
				Element rowData = document.createElement("RowData");
                ContractRecordVO contractRecordVO = (ContractRecordVO) listResult.get(i);

				Element name = document.createElement("name");
				document.setText(name, contractRecordVO.getModifyDate());
				document.addContent(rowData, name);

				Element nodeData = document.createElement("NodeData");
				// nodeid is the contract ID as text, which ties each XML row back to its record.
				document.setAttribute(nodeData, "nodeid",
						String.valueOf(contractRecordVO.getContractID()));
				document.setAttribute(nodeData, "nodetypeid", "1");
				document.addContent(rowData, nodeData);

				Element cellData = document.createElement("CellData");

                // 版本号
                int databaseVersion = 0;
                // An empty version or the text 0 becomes 否, anything else 是. The result overwrites
                // the record's own field, so a second pass over the same object would see 否, which
                // is neither empty nor 0, and turn it into 是; a null version throws here.
                if (contractRecordVO.getVersion().equals("") || contractRecordVO.getVersion().equals(String.valueOf(databaseVersion))) {
                    contractRecordVO.setVersion("否");
                } else {
                    contractRecordVO.setVersion("是");
                }
                // Cell colids here follow the type-0 header; adding a column means adding both a
                // header col and a Cell with the same colid.
                if (type == 0) {
					Element cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "isNew");
					document.setAttribute(cell, "editable", "false");
					// 是否为最新状态 0 否 1 是
					if (contractRecordVO.getIsBase() == 1) {
						document.setText(cell, "最新");
					} else {
						document.setText(cell, "");
					}
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "projectCode");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, contractRecordVO.getProjectCode());
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "projectName");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, contractRecordVO.getProjectName());
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "version");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, contractRecordVO.getVersion());
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "departmentName");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, contractRecordVO.getDepartmentName());
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "costCenter");
					document.setAttribute(cell, "editable", "false");
					// The cost-center cell is always written empty in the XML, while the Excel
					// export writes getCostCenter() into the same column.
					document.setText(cell, "");
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "mainPM");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, contractRecordVO.getMainPM());
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "subPM");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, contractRecordVO.getSubPM());
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "customerPM1");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, contractRecordVO.getCustomerPM1());
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "income1");
					document.setAttribute(cell, "editable", "false");
					// Decodes person type 1 through customerPMType; a code missing from the
					// parameter list makes get return null and toString() throw, which aborts the
					// whole XML.
					document
							.setText(cell, customerPMType.get(
									String.valueOf(contractRecordVO
											.getCustomerPMType1())).toString());
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "profit1");
					document.setAttribute(cell, "editable", "false");
					// Profit shares are written with String.valueOf, unformatted, whereas the
					// Excel export writes them as numbers.
					document.setText(cell, String.valueOf(contractRecordVO
							.getProfit1()));
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "customerPM2");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, contractRecordVO.getCustomerPM2());
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "income2");
					document.setAttribute(cell, "editable", "false");
					document
							.setText(cell, customerPMType.get(
									String.valueOf(contractRecordVO
											.getCustomerPMType2())).toString());

					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "profit2");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, String.valueOf(contractRecordVO
							.getProfit2()));
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "customerPM3");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, contractRecordVO.getCustomerPM3());
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "income3");
					document.setAttribute(cell, "editable", "false");
					document
							.setText(cell, customerPMType.get(
									String.valueOf(contractRecordVO
											.getCustomerPMType3())).toString());

					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "profit3");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, String.valueOf(contractRecordVO
							.getProfit3()));
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "solutionType");
					document.setAttribute(cell, "editable", "false");
					// solutionType goes through the fixed five-entry table, not through the
					// parameter list.
					document
							.setText(cell, costCenterHashMap.get(
									String.valueOf(contractRecordVO
											.getSolutionType())).toString());

					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "otherSolutionType");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, contractRecordVO
							.getOtherSolutionType());
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "maintainYears");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, String.valueOf(contractRecordVO
							.getMaintainYears()));
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "signUp");
					document.setAttribute(cell, "editable", "false");
					// 是否已签约
					if (contractRecordVO.getSignUp() == 0) {
						document.setText(cell, "否");
					} else {
						document.setText(cell, "是");
					}
					document.addContent(cellData, cell);
				} else {
					// Third-party cells start with the same five columns as type 0, then leave out
					// the project managers and the third customer manager.
					Element cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "isNew");
					document.setAttribute(cell, "editable", "false");
					// 是否为最新状态 0 否 1 是
					if (contractRecordVO.getIsBase() == 1) {
						document.setText(cell, "最新");
					} else {
						document.setText(cell, "");
					}
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "projectCode");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, contractRecordVO.getProjectCode());
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "projectName");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, contractRecordVO.getProjectName());
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "version");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, contractRecordVO.getVersion());
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "departmentName");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, contractRecordVO.getDepartmentName());
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "costCenter");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, "");
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "customerPM1");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, contractRecordVO.getCustomerPM1());
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "income1");
					document.setAttribute(cell, "editable", "false");
					document
							.setText(cell, customerPMType.get(
									String.valueOf(contractRecordVO
											.getCustomerPMType1())).toString());

					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "profit1");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, String.valueOf(contractRecordVO
							.getProfit1()));
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "customerPM2");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, contractRecordVO.getCustomerPM2());
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "income2");
					document.setAttribute(cell, "editable", "false");
					document
							.setText(cell, customerPMType.get(
									String.valueOf(contractRecordVO
											.getCustomerPMType2())).toString());

					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "profit2");
					document.setAttribute(cell, "editable", "false");
					document.setText(cell, String.valueOf(contractRecordVO
							.getProfit2()));
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "taxRate");
					document.setAttribute(cell, "editable", "false");
					// 供货商发票税率 0: 6% 其他: 17%
					if (contractRecordVO.getTaxRate() == 0) {
						document.setText(cell, "6%");
					} else {
						document.setText(cell, "17%");
					}
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "signUp");
					document.setAttribute(cell, "editable", "false");
					// 是否已签约
					if (contractRecordVO.getSignUp() == 0) {
						document.setText(cell, "否");
					} else {
						document.setText(cell, "是");
					}
					document.addContent(cellData, cell);

					cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "selfSolution");
					document.setAttribute(cell, "editable", "false");
					// 是否采用自有的解决方案 1: 否 其他: 是
					if (contractRecordVO.getSelfSolution() == 1) {
						document.setText(cell, "否");
					} else {
						document.setText(cell, "是");
					}
					document.addContent(cellData, cell);

				}
				// 预算数据
				for (int j = 0; j < contractRecordVO.getPlanAccount().size(); j++) {
                    ContractAccountVO contractAccountVO = (ContractAccountVO) contractRecordVO.getPlanAccount().get(j);

					Element cell = document.createElement("Cell");
					document.setAttribute(cell, "colid", "account" + j);
					document.setAttribute(cell, "editable", "false");
					// The fee is formatted by StringConvert.numberFormat with the two-decimal
					// pattern #0.00.
					document.setText(cell, StringConvert.numberFormat(
							contractAccountVO.getFee(), "#0.00"));
					document.addContent(cellData, cell);
				}

				// Inside each RowData the children come in the order name, NodeData, CellData.
				document.addContent(rowData, cellData);
				document.addContent(tableData, rowData);
			}
			// Serializes the filled document to a string through XMLUtils.getString.
			return document.getString(doc, true);
		} catch (Exception e) {
			// The stack trace is printed and logged here because the rethrown Exception carries
			// only the message, not the original type or cause.
			e.printStackTrace();
			log.error("getContractRecordXML() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 生成Excel表格
	 *
	 * @param map map
	 * @param physicalPath 路径
	 * @return返回生成的Excle文件名称
	 * @exception Exception
	 *                退出异常
	 */
	@SuppressWarnings("unchecked")
	public String makeContractExcel(HashMap map, String physicalPath)
			throws Exception {
		// Writes both the implementation table and the third-party table to one sheet in a new
		// .xls under physicalPath, creating the folder if needed. It returns only the file name,
		// which the caller must join with physicalPath to reach the file.
		// 声明
		WritableWorkbook book2 = null;
		// Held outside the try so the finally block can delete the file after a failure.
		File excelFile = null;
		try {
			// 初始化
            WebUtil webUtil = new WebUtil();
			Date now = new Date();
			// File-name suffix: current time in milliseconds plus WebUtil.getRandom(10000), so two
			// exports in the same millisecond are less likely to share a name. It is taken before
			// now is moved back below.
			long orderid = now.getTime() + webUtil.getRandom(10000);
			File file = new File(physicalPath);
			// A missing folder is created along with its parents; an existing one is first swept
			// of old files.
			if (!file.exists()) {
				file.mkdirs();
			} else {
				// 删除100分钟之前生成的文件
				File[] filesList = file.listFiles();
				// Date.setMinutes accepts values outside 0 to 59 and rolls the other fields, so
				// this moves now back 100 minutes: at 10:30 the minutes become -70 and now reads
				// 9:20.
				now.setMinutes(now.getMinutes()-100);
				for(int i=0,len=filesList.length;i<len;i++){
					// Every entry last modified before the cutoff is deleted, whatever its name;
					// delete results are ignored, so a file that cannot be removed just stays. If
					// physicalPath names a regular file, listFiles returns null and the loop
					// throws.
					if(now.getTime() > filesList[i].lastModified()){
						filesList[i].delete();
					}
				}
			}
            String path = "合同分析报告统计表";
            // The returned name is this base text, the numeric suffix and .xls.
            path = path + orderid + ".xls";
			excelFile = new File(physicalPath + "/" + path);
			// createWorkbook creates the file at once; from here book2 is non-null, which is what
			// lets the finally block close and remove it after an error.
			book2 = Workbook.createWorkbook(excelFile);
			// Both tables go on this single sheet, one below the other.
			WritableSheet sheet = book2.createSheet("统计表", 0);
			ExcelUtil et = new ExcelUtil();
			// wc1 styles header cells: thin border on all sides and a grey background.
			WritableCellFormat wc1 = et.getFontStyle("宋体", 10);
			wc1.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			wc1.getBackgroundColour();
			wc1.setBackground(jxl.format.Colour.GREY_25_PERCENT);

			// wc2 styles data cells: the same border with a very light yellow background.
			WritableCellFormat wc2 = et.getFontStyle("宋体", 10);
			wc2.setBorder(jxl.format.Border.ALL, jxl.format.BorderLineStyle.THIN);
			wc2.getBackgroundColour();
			wc2.setBackground(jxl.format.Colour.VERY_LIGHT_YELLOW);

			// wc3 is used for the two table titles only.
			WritableCellFormat wc3 = et.getBoldFontStyle("宋体", 10);

			// 方案类别 0:核心系统 1:MIS系统 2:渠道系统 3:财富、理财系统 4:其他系统
            HashMap costCenterHashMap = new HashMap();
            // Same solution-type table as in the XML method; a solution code outside 0 to 4 throws
            // at the toString() in the first table.
            costCenterHashMap.put(String.valueOf(0), "核心系统");
            costCenterHashMap.put(String.valueOf(1), "MIS系统");
            costCenterHashMap.put(String.valueOf(2), "渠道系统");
            costCenterHashMap.put(String.valueOf(3), "财富、理财系统");
            costCenterHashMap.put(String.valueOf(4), "其他系统");

			// 人员类别 0:无 1:客户服务中心 2:外包服务部 3:咨询公司
            HashMap customerPMTypeHashMap = new HashMap();
			customerPMTypeHashMap.put(String.valueOf(0), "无");
			customerPMTypeHashMap.put(String.valueOf(1), "客户服务中心");
			customerPMTypeHashMap.put(String.valueOf(2), "外包服务部");
			customerPMTypeHashMap.put(String.valueOf(3), "咨询公司");

			// 人员类别（取自参数列表）
            HashMap customerPMType = new HashMap();
			// Person-type names come from the parameter list, as in the XML method, and a code
			// missing from it throws at toString().
			List customerPMTypeList = new ContractRecordVO()
					.getCustomerPMTypeList();
			for (int i = 0; i < customerPMTypeList.size(); i++) {
                ParaInfo customerPMTypes = (ParaInfo) customerPMTypeList.get(i);
                customerPMType.put(customerPMTypes.value,
						customerPMTypes.name);
			}

            // Current row index on the sheet, advanced after each title, header and data row;
            // et.write takes the column first and this row second.
            int title = 0;

			// The first table reads list1 and account1; both keys must be present.
			List listResult = (List) map.get("list1");
            List listTitle = (List) map.get("account1");
			// 第一张表
			et.write(0, title, "实施与自有产品", sheet, wc3);
			title++;
			et.write(0, title, "填表日期", sheet, wc1);
			et.write(1, title, "是否为最新状态", sheet, wc1);
			et.write(2, title, "项目编号", sheet, wc1);
			et.write(3, title, "项目名称", sheet, wc1);
			et.write(4, title, "是否基准预算", sheet, wc1);
			et.write(5, title, "事业部", sheet, wc1);
			et.write(6, title, "成本中心", sheet, wc1);
			et.write(7, title, "主项目经理", sheet, wc1);
			et.write(8, title, "基地子项目经理", sheet, wc1);
			et.write(9, title, "客户经理1", sheet, wc1);
			et.write(10, title, "人员类别", sheet, wc1);
			et.write(11, title, "收入利润分配比例", sheet, wc1);
			et.write(12, title, "客户经理2", sheet, wc1);
			et.write(13, title, "人员类别", sheet, wc1);
			et.write(14, title, "收入利润分配比例", sheet, wc1);
			et.write(15, title, "客户经理3", sheet, wc1);
			et.write(16, title, "人员类别", sheet, wc1);
			et.write(17, title, "收入利润分配比例", sheet, wc1);
			et.write(18, title, "方案类别", sheet, wc1);
			et.write(19, title, "其它方案类别", sheet, wc1);
			et.write(20, title, "维护年限(年)", sheet, wc1);
			et.write(21, title, "是否签约", sheet, wc1);
			// Budget headings follow the 22 fixed columns, starting at column 22.
			for (int i = 0; i < listTitle.size(); i++) {
				et.write(22 + i, title, listTitle.get(i).toString(), sheet, wc1);
			}
			// Column widths are set once, for the first table's column count; the second table
			// shares these columns on the same sheet.
			for (int i = 0; i < 22 + listTitle.size(); i++) {
				sheet.setColumnView(i, 18);
			}

            title++;
			// Each record writes one row; columns 0 to 21 match the header order just written.
			for (int i = 0; i < listResult.size(); i++) {
                ContractRecordVO contractRecordVO = (ContractRecordVO) listResult.get(i);

				// 版本号
                int databaseVersion = 0;
                // Same in-place rewrite of version as in the XML method, so records that already
                // went through it would all show 是 here.
                if (contractRecordVO.getVersion().equals("") || contractRecordVO.getVersion().equals(String.valueOf(databaseVersion))) {
                    contractRecordVO.setVersion("否");
                } else {
                    contractRecordVO.setVersion("是");
                }

				et.write(0, title, contractRecordVO.getModifyDate(), sheet, wc2);
				// 是否为最新状态 0 否 1 是
				if (contractRecordVO.getIsBase() == 1) {
					et.write(1, title, "最新", sheet, wc2);
				} else {
					et.write(1, title, "", sheet, wc2);
				}

				et.write(2, title, contractRecordVO.getProjectCode(), sheet, wc2);
				et.write(3, title, contractRecordVO.getProjectName(), sheet, wc2);
				et.write(4, title, contractRecordVO.getVersion(), sheet, wc2);
				et.write(5, title, contractRecordVO.getDepartmentName(), sheet, wc2);
				// Unlike the XML, the cost-center value is written here.
				et.write(6, title, contractRecordVO.getCostCenter(), sheet, wc2);
				et.write(7, title, contractRecordVO.getMainPM(), sheet, wc2);
				et.write(8, title, contractRecordVO.getSubPM(), sheet, wc2);
				et.write(9, title, contractRecordVO.getCustomerPM1(), sheet, wc2);
				et.write(10, title, customerPMType.get(
						String.valueOf(contractRecordVO.getCustomerPMType1()))
						.toString(), sheet, wc2);
				// Profit shares, maintenance years and fees are converted with
				// StringConvert.convertLongDouble_B and written as numbers through writeNumber;
				// text fields go through write.
				et.writeNumber(11, title, StringConvert
						.convertLongDouble_B(contractRecordVO.getProfit1()),
						sheet, wc2);
				et.write(12, title, contractRecordVO.getCustomerPM2(), sheet, wc2);
				et.write(13, title, customerPMType.get(
						String.valueOf(contractRecordVO.getCustomerPMType2()))
						.toString(), sheet, wc2);
				et.writeNumber(14, title, StringConvert
						.convertLongDouble_B(contractRecordVO.getProfit2()),
						sheet, wc2);
				et.write(15, title, contractRecordVO.getCustomerPM3(), sheet, wc2);
				et.write(16, title, customerPMType.get(
						String.valueOf(contractRecordVO.getCustomerPMType3()))
						.toString(), sheet, wc2);
				et.writeNumber(17, title, StringConvert
						.convertLongDouble_B(contractRecordVO.getProfit3()),
						sheet, wc2);
				et.write(18, title, costCenterHashMap.get(
						String.valueOf(contractRecordVO.getSolutionType()))
						.toString(), sheet, wc2);
				et.write(19, title, contractRecordVO.getOtherSolutionType(),
						sheet, wc2);
				et.writeNumber(20, title, StringConvert
						.convertLongDouble_B(contractRecordVO.getMaintainYears()),
						sheet, wc2);
                // Same rule as the XML: only 0 is 否.
                String signUp = "是";
                if (contractRecordVO.getSignUp() == 0) {
                    signUp = "否";
                }
                et.write(21, title, signUp, sheet, wc2);
				// 预算数据
				for (int j = 0; j < contractRecordVO.getPlanAccount().size(); j++) {
                    ContractAccountVO contractAccountVO = (ContractAccountVO) contractRecordVO.getPlanAccount().get(j);
					et.writeNumber(22 + j, title, StringConvert
							.convertLongDouble_B(contractAccountVO.getFee()),
							sheet, wc2);
				}

				// Moves to the next row only after every column of this record is written.
				title++;
			}

			// 第二张表
			listResult = (List) map.get("list2");
			listTitle = (List) map.get("account2");
			// This leaves one blank row between the tables: with three records in list1 they fill
			// rows 2 to 4 and title ends at 5, so this step puts the third-party title on row 6,
			// its headers on 7 and its data from row 8.
			title++;
			et.write(0, title, "第三方", sheet, wc3);
			title++;
			// Third-party headers: 16 fixed columns, with budget headings from column 16.
			et.write(0, title, "填表日期", sheet, wc1);
			et.write(1, title, "是否为最新状态", sheet, wc1);
			et.write(2, title, "项目编号", sheet, wc1);
			et.write(3, title, "项目名称", sheet, wc1);
			et.write(4, title, "是否基准预算", sheet, wc1);
			et.write(5, title, "事业部", sheet, wc1);
			et.write(6, title, "成本中心", sheet, wc1);
			et.write(7, title, "客户经理1", sheet, wc1);
			et.write(8, title, "人员类别", sheet, wc1);
			et.write(9, title, "收入利润分配比例", sheet, wc1);
			et.write(10, title, "客户经理2", sheet, wc1);
			et.write(11, title, "人员类别", sheet, wc1);
			et.write(12, title, "收入利润分配比例", sheet, wc1);
			et.write(13, title, "供货商发票税率", sheet, wc1);
			et.write(14, title, "是否签约", sheet, wc1);
			et.write(15, title, "是否采用示例科技的解决方案", sheet, wc1);
			for (int i = 0; i < listTitle.size(); i++) {
				et.write(16 + i, title, listTitle.get(i).toString(), sheet, wc1);
			}

            title++;
			// Third-party rows follow columns 0 to 15 of the header above.
			for (int i = 0; i < listResult.size(); i++) {
                ContractRecordVO contractRecordVO = (ContractRecordVO) listResult.get(i);

				// 版本号
                int databaseVersion = 0;
                if (contractRecordVO.getVersion().equals("") || contractRecordVO.getVersion().equals(String.valueOf(databaseVersion))) {
                    contractRecordVO.setVersion("否");
                } else {
                    contractRecordVO.setVersion("是");
                }

				et.write(0, title, contractRecordVO.getModifyDate(), sheet, wc2);
				// 是否为最新状态 0 否 1 是
				if (contractRecordVO.getIsBase() == 1) {
					et.write(1, title, "最新", sheet, wc2);
				} else {
					et.write(1, title, "", sheet, wc2);
				}

				et.write(2, title, contractRecordVO.getProjectCode(), sheet, wc2);
				et.write(3, title, contractRecordVO.getProjectName(), sheet, wc2);
				et.write(4, title, contractRecordVO.getVersion(), sheet, wc2);
				et.write(5, title, contractRecordVO.getDepartmentName(), sheet, wc2);
				et.write(6, title, contractRecordVO.getCostCenter(), sheet, wc2);
				et.write(7, title, contractRecordVO.getCustomerPM1(), sheet, wc2);
				et.write(8, title, customerPMType.get(
						String.valueOf(contractRecordVO.getCustomerPMType1()))
						.toString(), sheet, wc2);
				et.writeNumber(9, title, StringConvert
						.convertLongDouble_B(contractRecordVO.getProfit1()),
						sheet, wc2);
				et.write(10, title, contractRecordVO.getCustomerPM2(), sheet, wc2);
				et.write(11, title, customerPMType.get(
						String.valueOf(contractRecordVO.getCustomerPMType2()))
						.toString(), sheet, wc2);
				et.writeNumber(12, title, StringConvert
						.convertLongDouble_B(contractRecordVO.getProfit2()),
						sheet, wc2);
				// 供货商发票税率 0: 6% 其他: 17%
				if (contractRecordVO.getTaxRate() == 0) {
					et.write(13, title, "6%", sheet, wc2);
				} else {
					et.write(13, title, "17%", sheet, wc2);
				}

                String signUp = "是";
                if (contractRecordVO.getSignUp() == 0) {
                    signUp = "否";
                }
                et.write(14, title, signUp, sheet, wc2);

                // Here only 1 shows 否, the reverse of sign-up, where only 0 shows 否.
                String selfSolution = "是";
                if (contractRecordVO.getSelfSolution() == 1) {
                    selfSolution = "否";
                }
                et.write(15, title, selfSolution, sheet, wc2);

				// 预算数据
				for (int j = 0; j < contractRecordVO.getPlanAccount().size(); j++) {
                    ContractAccountVO contractAccountVO = (ContractAccountVO) contractRecordVO.getPlanAccount().get(j);
					// Fees start at column 16, right after the third-party fixed columns.
					et.writeNumber(16 + j, title, StringConvert
							.convertLongDouble_B(contractAccountVO.getFee()),
							sheet, wc2);
				}

				title++;
			}

			// write() must come before close() to put the sheet data into the file.
			book2.write();
			book2.close();
			// Clearing book2 marks success, so the finally block neither closes the workbook again
			// nor deletes the finished file.
			book2 = null;
			// Only the file name is returned, not the full path.
			return path;
		} catch (IOException e) {
			// Each of the three catch branches logs and rethrows a plain Exception carrying only
			// the message.
			e.printStackTrace();
			log.error("makeContractExcel() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		} catch (BiffException e) {
			e.printStackTrace();
			log.error("makeContractExcel() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			// Also receives the NullPointerException from a missing map key or a code with no
			// lookup entry.
			e.printStackTrace();
			log.error("makeContractExcel() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		} finally {
			// 出错时关闭工作簿并删除未完成的文件
			if (book2 != null) {
				try {
					// A close failure is logged but not rethrown, so the exception from the catch
					// still reaches the caller and the partial file is still deleted.
					book2.close();
				} catch (Exception ce) {
					log.error("makeContractExcel() [message]:" + ce.getMessage()
							+ " [String]:" + ce.toString());
				}
				excelFile.delete();
			}
		}
	}
}
