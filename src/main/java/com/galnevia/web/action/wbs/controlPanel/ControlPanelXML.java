/*
 * Builds the XML strings for earned-value control panels and grid charts. getControlPanelXML fills
 * a template document from XMLData with variance ratios, performance indices, change and staffing
 * rates, period dates, earned-value figures and task counts, and pairs each with a traffic-light
 * state from the getState helpers. Those helpers add to the yellow and red counters. The overall
 * Signal is read from the counters only after the states are set, so it must stay below every
 * getState call. getReportXML builds a separate GridReport document from a map of column names and
 * LineItem rows.
 */
package com.galnevia.web.action.wbs.controlPanel;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.process.wbs.controlPanel.vo.ControlPanelItem;
import com.galnevia.process.wbs.controlPanel.vo.ControlPanelReportVO;
import com.galnevia.process.wbs.controlPanel.vo.LineItem;
import com.galnevia.web.utils.StringConvert;
import com.galnevia.web.utils.XMLData;

import java.util.HashMap;
import java.util.List;

import org.jdom.Document;
import org.jdom.Element;

/**
 * 报告XML生成工具类
 */
public class ControlPanelXML {
	
	private static ILogger log = LoggerManager.getInstance().create(ControlPanelXML.class.getName());
	
	/**
	 * These counters are instance fields that getControlPanelXML never resets, so a second call on
	 * the same instance starts from the first call's totals.
	 */
	private int yellow = 0;
	private int red = 0;
	
	/**
	 * 生成挣值报告数据文档。
	 * @param cpReport 挣值报告数据
	 * @param BAC 完工预算
	 * @param TIMESum 报告总期数
	 * @return XML字符串
	 * @throws Exception 生成失败时抛出
	 */
	public String getControlPanelXML(ControlPanelReportVO cpReport,float BAC,int TIMESum) throws Exception {
		XMLUtils xmlUtils = new XMLUtils();
		XMLData xmlData = new XMLData();

		try {
			Document doc = xmlUtils.createDocument(xmlData.getControlPanel());
			Element root = xmlUtils.getRootElement(doc);

			// 计算预算和进度偏差比率
			Element indication = root.getChild("Indication");
			Element warp = root.getChild("Warp");
			// With BCWS at zero no ratio is computed and Plan is written as "0". The performance
			// block below still marks this case red.
			if (cpReport.getItem("BCWS(计划完成预算)").getItemValue() == 0) {
				indication.setAttribute("PlanWarp", "3");
				warp.setAttribute("Plan", "0");
			}
			else {
				ControlPanelItem itemPlanWarp = cpReport.getItem("BCWS(计划完成预算)");
				ControlPanelItem itemCostWarp = cpReport.getItem("BCWP(实际完成预算)");
				// Schedule variance ratio (BCWP-BCWS)/BCWS. With BCWS 100 and BCWP 85, the ratio
				// is -0.15, giving state "2" and Plan "-15.0".
				double dPlanWarpRatio = (itemCostWarp.getItemValue() - itemPlanWarp.getItemValue())/itemPlanWarp.getItemValue();

				indication.setAttribute("PlanWarp", this.getState(dPlanWarpRatio, (float)0.2,(float)-0.1,(float)-0.2));
				warp.setAttribute("Plan", String.valueOf(dPlanWarpRatio*100));
			}

			// 实际成本偏差
			if (cpReport.getItem("BCWP(实际完成预算)").getItemValue() == 0) {
				indication.setAttribute("CostWarp", "3");
				warp.setAttribute("Cost", "0");
			}
			else {
				ControlPanelItem itemPlanWarp = cpReport.getItem("BCWP(实际完成预算)");
				ControlPanelItem itemCostWarp = cpReport.getItem("ACWP(实际成本)");
				// The cost variance ratio is (BCWP-ACWP)/BCWP. With BCWP 100 and ACWP 50 it is
				// 0.5, which is above 0.2, so the state is "2", one yellow is counted and Cost is
				// "50.0".
				double dCostWarpRatio = (itemPlanWarp.getItemValue() - itemCostWarp.getItemValue())/itemPlanWarp.getItemValue();

				indication.setAttribute("CostWarp", this.getState(dCostWarpRatio, (float)0.2,(float)-0.1,(float)-0.2));
				warp.setAttribute("Cost", String.valueOf(dCostWarpRatio*100));
			}

			// 计算执行情况的值
			Element performance = root.getChild("Performance");

			// 进度绩效指数
			if (cpReport.getItem("BCWS(计划完成预算)").getItemValue() == 0) {
				// A zero BCWS sets the plan index state to "1" and adds a red directly, and that
				// red alone turns the overall signal red.
				indication.setAttribute("PlanPerformance", "1");
				performance.setAttribute("Plan", "0");

				red ++;
			}
			else {
				// SPI = BCWP/BCWS. Above 1.2 is yellow, 0.9 to 1.2 is green, 0.8 up to 0.9 is
				// yellow, and below 0.8 is red. For example, 0.85 gives "2".
				double dPlan = cpReport.getItem("BCWP(实际完成预算)").getItemValue()/cpReport.getItem("BCWS(计划完成预算)").getItemValue();
				indication.setAttribute("PlanPerformance", this.getState(dPlan, (float)1.2,(float)0.9,(float)0.8));
				performance.setAttribute("Plan", String.valueOf(dPlan));
			}

			// 成本绩效指数
			if (cpReport.getItem("ACWP(实际成本)").getItemValue() == 0) {
				// A zero ACWP follows the same rule: the cost index becomes red without a
				// division.
				indication.setAttribute("CostPerformance", "1");
				performance.setAttribute("Cost", "0");
				
				red ++;
			}
			else {
				double dCost = cpReport.getItem("BCWP(实际完成预算)").getItemValue()/cpReport.getItem("ACWP(实际成本)").getItemValue();
				indication.setAttribute("CostPerformance", this.getState(dCost, (float)1.2,(float)0.9,(float)0.8));
				performance.setAttribute("Cost", String.valueOf(dCost));
			}

			Element variation = root.getChild("Variation");
			// Change, staffing and overtime rates use the two-threshold scale, where lower is
			// better. With bounds 20 and 10, a rate of 15 gives "2" and a yellow, 25 gives "1" and
			// a red, and 10 or less gives "3".
			indication.setAttribute("ConfigVariation", this.getState(cpReport.getItem("配置变更-本期需求变更率").getItemValue(), (float)20,(float)10));
			variation.setAttribute("Config", String.valueOf(cpReport.getItem("配置变更-本期需求变更率").getItemValue()));
			
			indication.setAttribute("RequireVariation", this.getState(cpReport.getItem("本期需求变更率").getItemValue(), (float) 20,(float)10));
			variation.setAttribute("Require", String.valueOf(cpReport.getItem("本期需求变更率").getItemValue()));

			Element personnel = root.getChild("Personnel");
			indication.setAttribute("Lapse", this.getState(cpReport.getItem("人员流失率").getItemValue(), (float)20,(float)10));
			personnel.setAttribute("Lapse", String.valueOf(cpReport.getItem("人员流失率").getItemValue()));
			
			indication.setAttribute("Overtime", this.getState(cpReport.getItem("本期加班率").getItemValue(), (float)20,(float)10));
			personnel.setAttribute("Overtime", String.valueOf(cpReport.getItem("本期加班率").getItemValue()));

			// 设置总信号灯
			Element signal = root.getChild("Signal");
			// Any red, or two or more yellows, gives "1". Exactly one yellow gives "2", and none
			// gives "3". If only overtime is off target at 15, yellow is 1 and Value is "2".
			if ( red > 0 || yellow > 1 ) {
				// 红灯亮
				signal.setAttribute("Value", "1");
			} else if (yellow == 1) {
				// 黄灯亮
				signal.setAttribute("Value", "2");
			}else {
				// 绿灯亮
				signal.setAttribute("Value", "3");
			}
			
			
			//控制面板时间
			Element timeRate = root.getChild("Date");
			timeRate.setAttribute("Start", cpReport.getBeginDate());
			timeRate.setAttribute("Finish", cpReport.getEndDate());
			
			//控制面板赢值指标数
			//BAC BCWS BCWP ACWP TIMEValue TIMESum
			Element earnvalue = root.getChild("Earnvalue");
			earnvalue.setAttribute("BAC", String.valueOf(BAC));
			
			earnvalue.setAttribute("BCWS", String.valueOf(cpReport.getItem("BCWS(计划完成预算)").getItemValue()));
			earnvalue.setAttribute("BCWP", String.valueOf(cpReport.getItem("BCWP(实际完成预算)").getItemValue()));
			earnvalue.setAttribute("ACWP", String.valueOf(cpReport.getItem("ACWP(实际成本)").getItemValue()));
			// TIMEValue is the report version, while TIMESum is the total period count passed in
			// by the caller.
			earnvalue.setAttribute("TIMEValue", String.valueOf(cpReport.getReportVersion()));
			earnvalue.setAttribute("TIMESum", String.valueOf(TIMESum));
			
			
			Element taskState = root.getChild("TaskStatus");
			taskState.setAttribute("Require", String.valueOf(cpReport.getItem("本期需要完成数").getItemValue()));
			taskState.setAttribute("Delay", String.valueOf(cpReport.getItem("本期延迟完成数").getItemValue()));
			taskState.setAttribute("OnSchedule", String.valueOf(cpReport.getItem("本期按时完成数").getItemValue()));
			// Already is the sum of the delayed and on-time counts, so 3 delayed and 5 on time
			// give "8.0".
			taskState.setAttribute("Already", String.valueOf(cpReport.getItem("本期延迟完成数").getItemValue()+cpReport.getItem("本期按时完成数").getItemValue()));
			
			
			// 转换XML文件
			return xmlUtils.getString(doc, true);

		} catch(Exception ex) {
			ex.printStackTrace();
			log.error(ex.getMessage());
			// The rethrown Exception carries only the message. The stack trace goes to standard
			// error and the message to the log.
			throw new Exception(ex.getMessage());
		}
		
	}
	
	/**
	 * Higher-is-better scale. Above dLeft gives "2" and counts yellow. From dMiddle to dLeft
	 * inclusive gives "3". From dRight up to dMiddle gives "2" and counts yellow. Below dRight, or
	 * NaN, gives "1" and counts red.
	 */
	private String getState(double value, float dLeft, float dMiddle, float dRight) {
		String state = "0";
		if (value > dLeft) {
			state = "2";
			yellow ++;
		} else if (value <= dLeft && value >= dMiddle) {
			state = "3";
		} else if (value < dMiddle && value >= dRight) {
			state = "2";
			yellow ++;
		} else {
			state = "1";
			red ++;
		}

		return state;
	}
	
	/**
	 * Lower-is-better scale. Above dLeft gives "1" and counts a red, and above dMiddle up to dLeft
	 * gives "2" and counts a yellow. Anything else, NaN included, gives "3" with no count.
	 */
	private String getState(double value, float dLeft, float dMiddle) {
		String state = "0";
		if (value > dLeft) {
			state = "1";
			red ++;
		} else if (value <= dLeft && value > dMiddle) {
			state = "2";
			yellow ++;
		} else {
			state = "3";
		}

		return state;
	}
	
	/**
	 * Builds a GridReport chart document with one Column per x-axis label and one Line per
	 * LineItem, each Line holding its numbered Series values.
	 */
	public String getReportXML(String para, HashMap valueMap, List lineList) throws Exception {
		XMLUtils xmlUtils = new XMLUtils();
		Document doc = xmlUtils.createDocument();
		StringConvert convert = new StringConvert();
		
		try {

			Element root = new Element("GridReport");
			root.setAttribute("AddUp", "0");
			root.setAttribute("Associate","0");
			root.setAttribute("Legend","1");
			root.setAttribute("Click","0");
			root.setAttribute("ShowLabel","0");
			root.setAttribute("Header",para);
			
			// The para header picks the display. "缺陷" sets DisMode 1. "任务完成度" sets DisMode 5 with
			// the axis, legend and data labels off and blank column names. Any other value sets
			// DisMode 5 with the axis and data labels on.
			if (para.equals("缺陷")) {
				root.setAttribute("DisMode", "1");
			}
			else {
				root.setAttribute("DisMode", "5");
				if (para.equals("任务完成度")) {
					root.setAttribute("AxisY", "0");
					root.setAttribute("Legend", "0");
					root.setAttribute("DataLabel", "0");
				}
				else {
					root.setAttribute("AxisY", "1");
					root.setAttribute("DataLabel", "1");
				}
			}
			doc.setRootElement(root);

			// Columns
			Element columns = new Element("Columns");
			root.addContent(columns);

			// create Column Node
			List xList = (List) valueMap.get("nameList");
			
			// Without a "nameList" entry, the lineList argument supplies the column labels. The
			// lines are still read from valueMap's "lineList", so that entry must be present.
			if (xList == null) {
				xList = lineList;
			}
			
			for (int I = 0; I < xList.size(); I ++) {
				Element column = new Element("Column");
				if (para.equals("任务完成度")) {
					column.setAttribute("Name", "");
				}else {
					column.setAttribute("Name", xList.get(I).toString());
				}
				columns.addContent(column);
			}

			// Lines
			Element lines = new Element("Lines");
			root.addContent(lines);

			// create Line Node
			List vList = (List) valueMap.get("lineList");
			for (int I = 0; I < vList.size(); I ++) {
				Element line = new Element("Line");
				
				LineItem item = (LineItem) vList.get(I);
				line.setAttribute("Name", item.getName());
				
				// Series
				for (int j = 0; j < item.getValues().size(); j ++) {
					Element series = new Element("Series");
					Double value = (Double) item.getValues().get(j);
					
					// A null value is skipped without renumbering, so the values [1.0, null, 2.0]
					// give Series with Index 1 and 3.
					if (value == null) {
						continue;
					}
					
					series.setAttribute("Index", String.valueOf(j + 1));
					series.setAttribute("Value", convert.numberFormat(value.doubleValue(),"#0.00"));
					line.addContent(series);
				}
				
				lines.addContent(line);
			}
			
		} catch(Exception ex) {
			ex.printStackTrace();
			log.error(ex.getMessage());
			throw new Exception(ex.getMessage());
		}

		// 生成XML字符串
		return xmlUtils.getString(doc, true);
		
	}

}
