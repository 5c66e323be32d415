/*
 * Builds a one-sheet weekly project report as an .xls file with JExcelApi, adds a JFreeChart pie
 * chart to it, and can stream a saved file back to a browser. queryAll and both attachment methods
 * follow the same path. A WeeklyReportDao opened on a new DBManager loads the project header and
 * the phase, task, problem, risk and hour lists. The sheet is then filled top to bottom using a
 * running row index k, and creatPiePicture (through getPieDataset and createJFreeChart) writes a
 * PNG that is placed on the sheet before the workbook is written and the PNG deleted. queryAll
 * writes the file name and path into the HTTP response, while the attachment methods return them
 * and also protect the sheet and workbook; download copies a file found under the web root's
 * download folder to the response, and isInsideFolder rejects other paths.
 */
package com.galnevia.second.report.pjweek.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.second.report.pjweek.bean.CurrHour;
import com.galnevia.second.report.pjweek.bean.CurrPhase;
import com.galnevia.second.report.pjweek.bean.CurrProblem;
import com.galnevia.second.report.pjweek.bean.CurrRisk;
import com.galnevia.second.report.pjweek.bean.CurrWeekTask;
import com.galnevia.second.report.pjweek.bean.NextWeekTask;
import com.galnevia.second.report.pjweek.bean.ProjectBaseInfo;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.format.VerticalAlignment;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.struts.action.ActionForward;
import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.StandardChartTheme;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.title.TextTitle;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.general.PieDataset;

/**
 * Has no fields: each call creates its own DAO, cell formats and workbook, so one instance carries
 * no state from one request to the next.
 */
public class WeeklyExcel {

	/**
	 * 根据 项目号、周次构建excel周报
	 * @param request
	 * @param response
	 * @param projectId
	 * @param weekId
	 * @param bpDate
	 */
	public void queryAll(HttpServletRequest request,HttpServletResponse response, Integer projectId,Integer weekId,String bpDate) {
		// A new DAO is made per call; its connection is opened just before the queries and closed
		// in the finally block, whether the build succeeds or throws.
		WeeklyReportDao weekDao = new WeeklyReportDao(new DBManager());
		OutputStream os = null;
		try {
			// 生成工作簿对象
			Date date = new Date();
			// The 14-digit year-to-second stamp names both the .xls and the temporary .png, so the
			// chart file for a report sits beside it with the same stamp.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String dateString = formatter.format(date);
			// The target folder is download/excelTemp/ under the web root, which lies inside the
			// download folder that download() accepts, so files made here can be streamed back
			// through that method.
			String pathName = request.getRealPath("/")+"download/excelTemp/";
			// Must run before the FileOutputStream is opened, because opening a file in a folder
			// that does not exist fails.
			isChartPathExist(pathName);
			String filename = "周报"+ dateString +".xls";			//生成文件名
			String fileurl = pathName+filename;
			String chartName = pathName + dateString + ".png"; 		//图片文件名
			
			//查询数据
			weekDao.openConnection();
			// Every query runs with the same projectId and weekId on the one open connection, and
			// all of them finish before the output file is created, so a query failure leaves no
			// file behind.
			Vector chartData =weekDao.chartData(projectId,weekId);		//饼图数据
			ProjectBaseInfo proInfo  = weekDao.getProjectInfoById(projectId,weekId);
			// bpDate is stored on the bean only so that getBeginAndEnd can return it later for the
			// report-period cell in row 5.
			proInfo.setBeginAndEnd(bpDate);
			List currTask = weekDao.queryCurrWeekTasks(projectId,weekId);
			List nextTask = weekDao.queryNextWeekTasks(projectId,weekId);
			List phases =weekDao.queryPhases(projectId,weekId);
			List problemses = weekDao.queryProblems(projectId,weekId);
			List risks = weekDao.queryRisks(projectId,weekId);
			List hours = weekDao.queryHours(projectId,weekId);
			weekDao.statistHours(projectId,weekId);			//统计结果
			
			// The output file is created here, before any cell is written; if a later step throws,
			// the file exists but is never completed by wb.write.
			os = new FileOutputStream(fileurl);
			WritableWorkbook wb = Workbook.createWorkbook(os);
	        // 创建可写工作表对象
	        WritableSheet ws = wb.createSheet("第一页", 0);
	        // 合并单元格
	        ws.mergeCells(0, 0, 0, 0);
	         
	        //# Title Format
	        WritableCellFormat wcfocc = new WritableCellFormat();
	        // Grey, bordered and centred on both axes; used for section title bars and table
	        // header rows.
	        wcfocc.setBackground(Colour.GRAY_25); //背景色
	        wcfocc.setBorder(Border.ALL, BorderLineStyle.THIN);//边框
	        wcfocc.setAlignment(Alignment.CENTRE);  //文字居中
	        wcfocc.setVerticalAlignment(VerticalAlignment.CENTRE);  
	        
	        WritableCellFormat wcfFC = new WritableCellFormat();
	        // Grey, bordered and centred horizontally only; used for the field-name cells of the
	        // header block in rows 1 to 5.
	        wcfFC.setBackground(Colour.GRAY_25); //背景色
	        wcfFC.setAlignment(Alignment.CENTRE);  //文字居中
	        wcfFC.setBorder(Border.ALL, BorderLineStyle.THIN);//边框
	         
	        //# Value Format
	        WritableCellFormat wcfFF = new  WritableCellFormat();
	        // Plain bordered value cell; wrapping lets long text such as the project description
	        // grow inside merged cells instead of spilling over.
	        wcfFF.setBorder(Border.ALL, BorderLineStyle.THIN);//边框
	        wcfFF.setWrap(true);
	        
	        //数值，进行边框和右对齐
	        WritableCellFormat wcfFFBiFen = new  WritableCellFormat();
	        // Right-aligned so that percentages from convToPer and the hour figures line up on
	        // their right edge.
	        wcfFFBiFen.setBorder(Border.ALL, BorderLineStyle.THIN);//边框
	        wcfFFBiFen.setAlignment(Alignment.RIGHT);
	        wcfFFBiFen.setVerticalAlignment(VerticalAlignment.CENTRE);
	        
	      //任务情况，进行边框和左对齐
	        WritableCellFormat wcfFFTask = new  WritableCellFormat();
	        // Left-aligned and wrapped for longer free text such as task names, resources,
	        // measures and states.
	        wcfFFTask.setBorder(Border.ALL, BorderLineStyle.THIN);//边框
	        wcfFFTask.setAlignment(Alignment.LEFT);	       
	        wcfFFTask.setVerticalAlignment(VerticalAlignment.CENTRE);
	        wcfFFTask.setWrap(true);
	      
	        
	              
	        // Widths are in characters. Column 0 is set again to 35 and then to 16 further down,
	        // and only the last call counts, so column 0 is written at width 16.
	        ws.setColumnView(1, 35);
	        ws.setColumnView(8, 35);
	        for (int i = 2; i <= 7; i++) {
	        	ws.setColumnView(i, 16);	//自定义列宽
			}
	        // Rows 1 to 5 form the header block; row 0 stays empty. Each row has labels at columns
	        // 0, 2 and 5, and values at column 1, at columns 3–4 merged and at columns 6–8 merged,
	        // so the block spans columns 0–8 like every later full-width merge.
	        Label label = new Label(0,1,"项目编号");
	        label.setCellFormat(wcfFC);
		    ws.addCell(label);
			Label label2 = new Label(1,1,proInfo.getProjectCode());
			label2.setCellFormat(wcfFF);
			ws.addCell(label2);
			
			Label label3 = new Label(2,1,"项目名称");
			label3.setCellFormat(wcfFC);
			ws.addCell(label3);
			Label label4 = new Label(3,1,proInfo.getProjectName());
			label4.setCellFormat(wcfFF);
			ws.addCell(label4);
			// Merges columns 3 and 4 so that the project name value fills the space between the
			// second and third label columns.
			ws.mergeCells(3, 1, 4, 1);
			
			Label label10 = new Label(5,1,"隶属部门");
			label10.setCellFormat(wcfFC);
			ws.addCell(label10);
			Label label11 = new Label(6,1,proInfo.getDeptName());
			label11.setCellFormat(wcfFF);
			ws.addCell(label11);
			// Columns 6 to 8 merged; this three-column value area is repeated for department,
			// indicators, report date, manager and period.
			ws.mergeCells(6, 1, 8, 1);
			
			Label label60 = new Label(0,2,"项目所处阶段");
			label60.setCellFormat(wcfFC);
		    ws.addCell(label60);
			Label label70 = new Label(1,2,proInfo.getCurphase());
			label70.setCellFormat(wcfFF);
			ws.addCell(label70);

			Label label80 = new Label(2,2,"项目状态");
			label80.setCellFormat(wcfFC);
			ws.addCell(label80);
			Label label90 = new Label(3,2,proInfo.getStatus());
			label90.setCellFormat(wcfFF);
			ws.addCell(label90);
			ws.mergeCells(3, 2, 4, 2);
			
			Label label50 = new Label(5,2,"指示灯");
			label50.setCellFormat(wcfFC);
			ws.addCell(label50);
			// Joins the four indicator values with single spaces; a null getter result shows up as
			// the literal text "null", because Java string concatenation turns null into that
			// text.
			Label label51 = new Label(6,2,proInfo.getZhiShiDeng1()+" "+proInfo.getZhiShiDeng2()+" "+proInfo.getZhiShiDeng3()+" "+proInfo.getZhiShiDeng4());
			label51.setCellFormat(wcfFF);
			ws.addCell(label51);
			ws.mergeCells(6, 2, 8, 2);
			
			Label label20 = new Label(0,3,"计划开始时间");
			label20.setCellFormat(wcfFC);
			ws.addCell(label20);
			Label label21 = new Label(1,3,proInfo.getPlanStartTime());
			label21.setCellFormat(wcfFF);
			ws.addCell(label21);
			
			Label label30 = new Label(2,3,"计划完成时间");
			label30.setCellFormat(wcfFC);
			ws.addCell(label30);
			Label label31 = new Label(3,3,proInfo.getPlanEndTime());
			label31.setCellFormat(wcfFF);
			ws.addCell(label31);
			ws.mergeCells(3, 3, 4, 3);
			
			Label label40 = new Label(5,3,"报告日期");
			label40.setCellFormat(wcfFC);
			ws.addCell(label40);
			Label label41 = new Label(6,3,proInfo.getDdate());
			label41.setCellFormat(wcfFF);
			ws.addCell(label41);
			ws.mergeCells(6, 3, 8, 3);
			
			Label label70n = new Label(0,4,"实际开始日期");
			label70n.setCellFormat(wcfFC);
			ws.addCell(label70n);
			Label label71n = new Label(1,4,proInfo.getYuCeStartTime());
			label71n.setCellFormat(wcfFF);
			ws.addCell(label71n);
			
			Label label73n = new Label(2,4,"预测完成日期");
			label73n.setCellFormat(wcfFC);
			ws.addCell(label73n);
			Label label73n1 = new Label(3,4,proInfo.getYuCeEndTime());
			label73n1.setCellFormat(wcfFF);
			ws.addCell(label73n1);
			ws.mergeCells(3, 4, 4, 4);
			
			Label label73n2 = new Label(5,4,"项目经理");
			label73n2.setCellFormat(wcfFC);
			ws.addCell(label73n2);
			Label label73n3 = new Label(6,4,proInfo.getProjectMgr());
			label73n3.setCellFormat(wcfFF);
			ws.addCell(label73n3);
			ws.mergeCells(6, 4, 8, 4);
			
			
			Label label70n1 = new Label(0,5,"计划完成百分比");
			label70n1.setCellFormat(wcfFC);
			ws.addCell(label70n1);
			// Goes through convToPer, so a stored "0.35" is shown as "35.00%" and a null or
			// non-numeric value is shown as "0.00%".
			Label label71n1 = new Label(1,5,convToPer(proInfo.getPlanComppletePer()));
			label71n1.setCellFormat(wcfFFBiFen);
			ws.addCell(label71n1);
			
			Label label73n1ss = new Label(2,5,"实际完成百分比");
			label73n1ss.setCellFormat(wcfFC);
			ws.addCell(label73n1ss);
			Label label73n1ss1 = new Label(3,5,convToPer(proInfo.getFactCompletePer()));
			label73n1ss1.setCellFormat(wcfFFBiFen);
			ws.addCell(label73n1ss1);
			ws.mergeCells(3, 5, 4, 5);
			
			Label label73n1ss2 = new Label(5,5,"周报周期");
			label73n1ss2.setCellFormat(wcfFC);
			ws.addCell(label73n1ss2);
			// Shows the bpDate passed in by the caller and stored on proInfo above, not a value
			// read from the database.
			Label label73n1ss3 = new Label(6,5,proInfo.getBeginAndEnd());
			label73n1ss3.setCellFormat(wcfFF);
			ws.addCell(label73n1ss3);
			ws.mergeCells(6, 5, 8, 5);
			
			// Row 6 is the title bar for the weekly summary; an empty grey cell merged over
			// columns 1–8 makes the bar run the full width of the table.
			Label label4X = new Label(0,6,"项目周工作总结");
			label4X.setCellFormat(wcfocc);
			ws.addCell(label4X);
			Label label41X = new Label(1,6,"");
			label41X.setCellFormat(wcfocc);
			ws.addCell(label41X);
			ws.mergeCells(1, 6, 8, 6);
			
			
			ws.setColumnView(0, 35);
			// The row height is in twentieths of a point, so 750 gives 37.5 points; together with
			// the wrapping format and the 0–8 merge, this leaves room for a multi-line project
			// description.
			ws.setRowView(7, 750);
			Label label4Y = new Label(0,7,proInfo.getProjectDesc());
			label4Y.setCellFormat(wcfFF);
			ws.addCell(label4Y);
			ws.mergeCells(0, 7, 8, 7);
			
			// 阶段指示灯、里程碑
			int k = 8;
			// From here on k is the row of the next section title. Each section writes its title
			// at k, its column headers just below it, then its data rows, and moves k forward
			// before the next section begins.
			Label label1n = new Label(0,k,"项目里程碑状况 ");
			label1n.setCellFormat(wcfocc);
			ws.addCell(label1n);
			
			Label label11n = new Label(1,k,"");
			label11n.setCellFormat(wcfocc);
			ws.addCell(label11n);
			// Pairing the title cell with an empty grey cell merged over columns 1–8 is the same
			// title-bar pattern used by every section below.
			ws.mergeCells(1, k, 8, k);
			
			ws.setColumnView(0, 16);
			// Seven headings for milestone rows. The last one, the remark column, is merged over
			// columns 6–8 so that the header row also spans nine columns.
			String[] phaseHead = new String[]{"阶段指示灯" ," 里程碑"," 类型","计划完成时间","实际完成时间","状态","备注"};
			for (int i = 0; i < phaseHead.length; i++) {
				Label lb4 = new Label(i,k+1,phaseHead[i]);
				lb4.setCellFormat(wcfocc);
				ws.addCell(lb4);
				if(i==phaseHead.length-1){
					ws.mergeCells(i, k+1, i+2, k+1);
				}

			}
			k = k+1;

			
			// Each phase fills one row at k, with its remark merged over columns 6–8, and k moves
			// down one row per phase. A null list instead moves k down by one row, and an empty
			// list leaves k unchanged.
			if(phases!=null){
				for(int ii=0;ii<phases.size();ii++){
					Label lb1 = new Label(0,k,((CurrPhase)phases.get(ii)).getSlamp());
					lb1.setCellFormat(wcfFF);
					ws.addCell(lb1);
					
					Label lb2 = new Label(1,k,((CurrPhase)phases.get(ii)).getPhaseName());
					lb2.setCellFormat(wcfFFTask);
					ws.addCell(lb2);
					
					Label lb3 = new Label(2,k,((CurrPhase)phases.get(ii)).getPhaseType());
					lb3.setCellFormat(wcfFF);
					ws.addCell(lb3);
					
					Label lb5 = new Label(3,k,((CurrPhase)phases.get(ii)).getDplanEnd());
					lb5.setCellFormat(wcfFF);
					ws.addCell(lb5);
					
					Label lb6 = new Label(4,k,((CurrPhase)phases.get(ii)).getDaclEnd());
					lb6.setCellFormat(wcfFF);
					ws.addCell(lb6);
					
					Label lb7 = new Label(5,k,((CurrPhase)phases.get(ii)).getState());
					lb7.setCellFormat(wcfFFTask);
					ws.addCell(lb7);
					
					Label lb8 = new Label(6,k,((CurrPhase)phases.get(ii)).getRemark2());
					lb8.setCellFormat(wcfFF);
					ws.addCell(lb8);
					ws.mergeCells(6, k, 8, k);
					k=k+1;
				}
			}else{
				k = k + 1;
			}
			
			Label label1 = new Label(0,k,"本周完成情况");
			label1.setCellFormat(wcfocc);
			ws.addCell(label1);
			
			// label11 is reused to hold a new empty title cell; the department cell created with
			// it earlier is already on the sheet and stays unchanged.
			label11 = new Label(1,k,"");
			label11.setCellFormat(wcfocc);
			ws.addCell(label11);
			ws.mergeCells(1, k, 8, k);			
			
			k = k+1;
			// Nine headings fill columns 0–8 exactly, so unlike the other tables this header row
			// needs no merge.
			String[] shbx = new String[]{"任务指示灯" ,"任务名称","资源","计划开始时间","计划完成时间","实际完成百分比","实际开始时间","实际完成时间","备注"};
			for (int i = 0; i < shbx.length; i++) {
				Label lb4 = new Label(i,k,shbx[i]);
				lb4.setCellFormat(wcfocc);
				ws.addCell(lb4);
			}
			k=k+1;
			
			
			// Rows are written at k+ii and k then moves past them. Example: title at row 20,
			// headers at 21, k becomes 22, three tasks fill rows 22–24, and k ends at 25 for the
			// next title. A null list leaves row 22 blank and the next title goes at 23; an empty
			// list puts it straight at 22.
			if(currTask!=null){
				for(int ii=0;ii<currTask.size();ii++){
					Label lb1 = new Label(0,k+ii,((CurrWeekTask)currTask.get(ii)).getZhiShiDeng());
					lb1.setCellFormat(wcfFF);
					ws.addCell(lb1);
					
					Label lb2 = new Label(1,k+ii,((CurrWeekTask)currTask.get(ii)).getTaskCode());
					lb2.setCellFormat(wcfFFTask);
					ws.addCell(lb2);
					
					Label lb3 = new Label(2,k+ii,((CurrWeekTask)currTask.get(ii)).getResource());
					lb3.setCellFormat(wcfFFTask);
					ws.addCell(lb3);
					
					Label lb5 = new Label(3,k+ii,((CurrWeekTask)currTask.get(ii)).getPlanStartTime());
					lb5.setCellFormat(wcfFF);
					ws.addCell(lb5);
					
					Label lb6 = new Label(4,k+ii,((CurrWeekTask)currTask.get(ii)).getPlanEndTime());
					lb6.setCellFormat(wcfFF);
					ws.addCell(lb6);
					
					// The percentage column for this week's tasks takes the actual completion
					// value, run through convToPer like the header percentages.
					Label lb7 = new Label(5,k+ii,convToPer(((CurrWeekTask)currTask.get(ii)).getFactCompletePer()));
					lb7.setCellFormat(wcfFFBiFen);
					ws.addCell(lb7);
					
					Label lb8 = new Label(6,k+ii,((CurrWeekTask)currTask.get(ii)).getFactStartTime());
					lb8.setCellFormat(wcfFF);
					ws.addCell(lb8);
					
					Label lb9 = new Label(7,k+ii,((CurrWeekTask)currTask.get(ii)).getFactEndTime());
					lb9.setCellFormat(wcfFF);
					ws.addCell(lb9);
					
					// The ninth column holds the task message; this table has no merged cells
					// because its nine columns already reach column 8.
					Label lb10 = new Label(8,k+ii,((CurrWeekTask)currTask.get(ii)).getMsg());
					lb10.setCellFormat(wcfFF);
					ws.addCell(lb10);
					
					
				}
				k=k+currTask.size();
			}else{
				k = k + 1;
			}
			
			
			Label label2x = new Label(0,k,"下周需要完成工作");
			label2x.setCellFormat(wcfocc);
			ws.addCell(label2x);
			
			Label label21x = new Label(1,k,"");
			label21x.setCellFormat(wcfocc);
			ws.addCell(label21x);
			ws.mergeCells(1, k, 8, k);
			
			ws.setColumnView(0, 16);
			// Eight headings. The last one is merged over columns 7–8 so that this table keeps the
			// nine-column width.
			String[] shbxX2X = new String[]{"任务指示灯" ,"任务名称","资源","计划开始时间","计划完成时间","实际完成百分比","实际开始时间","实际完成时间"};
			for (int i = 0; i < shbxX2X.length; i++) {
				Label lb4 = new Label(i,k+1,shbxX2X[i]);
				lb4.setCellFormat(wcfocc);
				ws.addCell(lb4);
				if(i==shbxX2X.length-1){
					ws.mergeCells(i, k+1, i+1, k+1);
				}
			}
			// k is moved onto the header row, so the data rows below use k+ii+1 to start just
			// under it.
			k = k+1;
			
			// Example: title at row 30, headers at 31, k becomes 31, two tasks go to rows 32 and
			// 33, and k ends at 31+2+1 = 34. A null list sets k to 33 and leaves row 32 blank; an
			// empty list sets k to 32, right under the headers.
			if(nextTask !=null){
				for(int ii=0;ii<nextTask.size();ii++){
					Label lb1 = new Label(0,k+ii+1,((NextWeekTask)nextTask.get(ii)).getZhiShiDeng());
					lb1.setCellFormat(wcfFF);
					ws.addCell(lb1);
					
					Label lb2 = new Label(1,k+ii+1,((NextWeekTask)nextTask.get(ii)).getTaskCode());
					lb2.setCellFormat(wcfFFTask);
					ws.addCell(lb2);
					
					Label lb3 = new Label(2,k+ii+1,((NextWeekTask)nextTask.get(ii)).getResource());
					lb3.setCellFormat(wcfFFTask);
					ws.addCell(lb3);
					
					Label lb5 = new Label(3,k+ii+1,((NextWeekTask)nextTask.get(ii)).getPlanStartTime());
					lb5.setCellFormat(wcfFF);
					ws.addCell(lb5);
					
					Label lb6 = new Label(4,k+ii+1,((NextWeekTask)nextTask.get(ii)).getPlanEndTime());
					lb6.setCellFormat(wcfFF);
					ws.addCell(lb6);
					
					// For next week's tasks the percentage column is filled from the planned
					// completion value, formatted by convToPer.
					Label lb7 = new Label(5,k+ii+1,convToPer(((NextWeekTask)nextTask.get(ii)).getPlanCompletePer()));
					lb7.setCellFormat(wcfFFBiFen);
					ws.addCell(lb7);
					
					Label lb8 = new Label(6,k+ii+1,((NextWeekTask)nextTask.get(ii)).getFactStartTime());
					lb8.setCellFormat(wcfFF);
					ws.addCell(lb8);
					
					Label lb9 = new Label(7,k+ii+1,((NextWeekTask)nextTask.get(ii)).getFactEndTime());
					lb9.setCellFormat(wcfFF);
					ws.addCell(lb9);
					// The last data column is merged over 7–8 to match the merged header cell
					// above it.
					ws.mergeCells(7, k+ii+1, 8, k+ii+1);
				}
				k=k+nextTask.size()+1;
			}else{
				k=k+2;
			}
			

			// The problems table follows the same layout as next week's tasks: title at k, eight
			// headings at k+1 with the last merged over 7–8, and data from k+2.
			Label label2xA = new Label(0,k,"主要问题");
			label2xA.setCellFormat(wcfocc);
			ws.addCell(label2xA);
			
			Label label21xB = new Label(1,k,"");
			label21xB.setCellFormat(wcfocc);
			ws.addCell(label21xB);
			ws.mergeCells(1, k, 8, k);
			
			ws.setColumnView(0, 16);
			String[] sjfbx = new String[]{"问题编号" ,"问题名称","责任人","重要级别","计划解决日期","解决措施/建议","状态","状态跟踪备注信息"};
			for (int j = 0; j < sjfbx.length; j++) {
				Label lb4 = new Label(j,k+1,sjfbx[j]);
				lb4.setCellFormat(wcfocc);
				ws.addCell(lb4);
				if(j==sjfbx.length-1){
					ws.mergeCells(j, k+1, j+1, k+1);
				}
			}
			k=k+1;
			// Rows go to k+j+1 after k was moved onto the header row. With four problems and
			// headers at row 40, the data fills rows 41–44 and k ends at 45. A null list leaves
			// one blank row before the risk title.
			if(problemses!=null){
				for(int j=0;j<problemses.size();j++){
					Label lb1 = new Label(0,k+j+1,((CurrProblem)problemses.get(j)).getCode());
					lb1.setCellFormat(wcfFF);
					ws.addCell(lb1);
					
					Label lb2 = new Label(1,k+j+1,((CurrProblem)problemses.get(j)).getName());
					lb2.setCellFormat(wcfFFTask);
					ws.addCell(lb2);
					
					Label lb3 = new Label(2,k+j+1,((CurrProblem)problemses.get(j)).getPerson());
					lb3.setCellFormat(wcfFF);
					ws.addCell(lb3);
					
					// This column sits under the importance-level heading and is filled from
					// getYzcd as it stands.
					Label lb5 = new Label(3,k+j+1,((CurrProblem)problemses.get(j)).getYzcd());
					lb5.setCellFormat(wcfFF);
					ws.addCell(lb5);
					
					Label lb6 = new Label(4,k+j+1,((CurrProblem)problemses.get(j)).getReqfinishdate());
					lb6.setCellFormat(wcfFF);
					ws.addCell(lb6);
					
					Label lb7 = new Label(5,k+j+1,((CurrProblem)problemses.get(j)).getMeasures());
					lb7.setCellFormat(wcfFFTask);
					ws.addCell(lb7);
					
					Label lb8 = new Label(6,k+j+1,((CurrProblem)problemses.get(j)).getState());
					lb8.setCellFormat(wcfFFTask);
					ws.addCell(lb8);
					
					Label lb9 = new Label(7,k+j+1,((CurrProblem)problemses.get(j)).getRemark());
					lb9.setCellFormat(wcfFFTask);
					ws.addCell(lb9);
					ws.mergeCells(7, k+j+1, 8, k+j+1);
				}
				k=k+problemses.size()+1;
			}else{
				k=k+2;
			}
			
			
			// The risks table repeats the problems layout column for column, with the same k
			// arithmetic, but reads CurrRisk beans.
			Label label2xC = new Label(0,k,"主要风险");
			label2xC.setCellFormat(wcfocc);
			ws.addCell(label2xC);
			
			Label label2xD = new Label(1,k,"");
			label2xD.setCellFormat(wcfocc);
			ws.addCell(label2xD);
			ws.mergeCells(1, k, 8, k);
			
			ws.setColumnView(0, 16);
			String[] sjfxbx = new String[]{"风险编号" ,"风险名称","责任人","重要级别","计划解决日期","解决措施/建议","状态","状态跟踪备注信息"};
			for (int m = 0; m < sjfxbx.length; m++) {
				Label lb4 = new Label(m,k+1,sjfxbx[m]);
				lb4.setCellFormat(wcfocc);
				ws.addCell(lb4);
				if(m==sjfxbx.length-1){
					ws.mergeCells(m, k+1, m+1, k+1);
				}
			}
			k=k+1;
			// Example: headers at row 50 (k = 50); three risks fill rows 51–53 and k ends at 54,
			// the title row of the workload section. A null list makes it 52.
			if(risks!=null){
				for(int n=0;n<risks.size();n++){
					Label lb1 = new Label(0,k+n+1,((CurrRisk)risks.get(n)).getCode());
					lb1.setCellFormat(wcfFF);
					ws.addCell(lb1);
					
					Label lb2 = new Label(1,k+n+1,((CurrRisk)risks.get(n)).getName());
					lb2.setCellFormat(wcfFFTask);
					ws.addCell(lb2);
					
					Label lb3 = new Label(2,k+n+1,((CurrRisk)risks.get(n)).getPerson());
					lb3.setCellFormat(wcfFF);
					ws.addCell(lb3);
					
					Label lb5 = new Label(3,k+n+1,((CurrRisk)risks.get(n)).getYzcd());
					lb5.setCellFormat(wcfFF);
					ws.addCell(lb5);
					
					Label lb6 = new Label(4,k+n+1,((CurrRisk)risks.get(n)).getReqfinishdate());
					lb6.setCellFormat(wcfFF);
					ws.addCell(lb6);
					
					Label lb7 = new Label(5,k+n+1,((CurrRisk)risks.get(n)).getMeasures());
					lb7.setCellFormat(wcfFFTask);
					ws.addCell(lb7);
					
					Label lb8 = new Label(6,k+n+1,((CurrRisk)risks.get(n)).getState());
					lb8.setCellFormat(wcfFFTask);
					ws.addCell(lb8);
					
					Label lb9 = new Label(7,k+n+1,((CurrRisk)risks.get(n)).getRemark());
					lb9.setCellFormat(wcfFFTask);
					ws.addCell(lb9);
					ws.mergeCells(7, k+n+1, 8, k+n+1);
				}
				k=k+risks.size()+1;
			}else{
				k=k+2;
			}
			
			
			// Workload is the last section. k is not moved afterwards because the chart below is
			// placed relative to this title row.
			Label label2xf = new Label(0,k,"工作量分析" );
			label2xf.setCellFormat(wcfocc);
			ws.addCell(label2xf);
			
			Label label2xf1 = new Label(1,k,"" );
			label2xf1.setCellFormat(wcfocc);
			ws.addCell(label2xf1);
			ws.mergeCells(1, k, 8, k);
			
			ws.setColumnView(0, 16);
			// Four headings in columns 0–3 only; columns 4–7 to the right are left free for the
			// pie chart image.
			String[] workTH = new String[]{"资源类型 " ,"计划工作量","实际工作量","偏差量"};
			for (int mm = 0; mm < workTH.length; mm++) {
				Label lb4 = new Label(mm,k+1,workTH[mm]);
				lb4.setCellFormat(wcfocc);
				ws.addCell(lb4);
			}
			
			// Hour rows start at k+2, just under the headers, and hold the plan, actual and
			// deviation figures as right-aligned text. A null list leaves only the header row.
			if(hours!=null){
				for(int o=0;o<hours.size();o++){
					Label lb1 = new Label(0,k+o+2,((CurrHour)hours.get(o)).getResourceType());
					lb1.setCellFormat(wcfFF);
					ws.addCell(lb1);
					
					Label lb2 = new Label(1,k+o+2,((CurrHour)hours.get(o)).getPlan());
					lb2.setCellFormat(wcfFFBiFen);
					ws.addCell(lb2);
					
					Label lb3 = new Label(2,k+o+2,((CurrHour)hours.get(o)).getFact());
					lb3.setCellFormat(wcfFFBiFen);
					ws.addCell(lb3);
					
					Label lb5 = new Label(3,k+o+2,((CurrHour)hours.get(o)).getDeviation());
					lb5.setCellFormat(wcfFFBiFen);
					ws.addCell(lb5);
				}
			}
			
			//根据饼图数据，生成饼图
			String imgFile = creatPiePicture(chartName,chartData);
			// The image starts at column 4 on the workload header row (k+1) and is 4 columns wide
			// and 15 rows tall. It therefore covers columns 4–7 beside the hour table. The PNG
			// must exist on disk at this point, because it is read through the File given here.
			ws.addImage(new WritableImage(4, k+1, 4, 15, new File(imgFile)));

	        // 写入工作表
	        wb.write();
	        // Nothing reaches the .xls file until wb.write above; close then completes the
	        // workbook, so both must finish before the file name is reported.
	        wb.close();	
			
          response.setContentType("appliction/json;charset=utf-8");
          // The reply body is the generated file name and its full server path joined by one
          // comma, for example 周报<stamp>.xls,<web root>download/excelTemp/周报<stamp>.xls; a caller
          // can pass the path on to download().
          response.getWriter().write(filename + "," + fileurl); 
		  // The temporary PNG is removed only on this success path, after the workbook has been
		  // written and closed; if an earlier step throws, the PNG is left in excelTemp.
		  deleteImage(imgFile);//删除临时图片文件			
			
		} catch (Exception e) {
			// Any failure is only printed. This method then writes nothing to the response, so the
			// caller receives an empty body.
			e.printStackTrace();
		} finally {
			// The connection is closed even when a query threw. The stream is closed here as well,
			// so the file handle is released on both paths.
			weekDao.closeConnection();
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
				
	}	
	
	/**
	 * Creates the folder along with any missing parent folders. The boolean result of mkdirs is
	 * not checked, so a failure shows up only later, when the file stream is opened.
	 */
	private void isChartPathExist(String dir) {
		File file = new File(dir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}
	
	/**
	 * 字符串数字转百分比
	 * @param str
	 * @return
	 */
	public String convToPer(String str){
		// Parses the string as a double and formats it as a percentage; the value is taken as a
		// fraction, so "1" becomes "100.00%".
		try {
			double dbStr = Double.parseDouble(str);
			// The pattern multiplies by 100 and keeps exactly two decimals with at least one
			// integer digit: 0.005 gives "0.50%", 0.125 gives "12.50%" and 2.5 gives "250.00%".
			DecimalFormat df = new DecimalFormat("#0.00%");//格式化小数
			return df.format(dbStr);
		} catch (Exception e) {
			// A null, empty or non-numeric input makes parseDouble throw, and that case is shown
			// as "0.00%" instead of failing the whole report.
			return "0.00%";
		}
	}
	
	/**
	 * Copies the file at path to the response as an attachment named filename. It returns null in
	 * every case, so Struts forwards nowhere and whatever was written to the response stands as
	 * the reply.
	 */
	public ActionForward download(String path, String filename,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			// The request encoding only affects parameters read after this call. An
			// unsupported-encoding failure is printed and the method goes on.
			request.setCharacterEncoding("iso-8859-1"); // 防止中文目录，乱码
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		InputStream fis = null;
		BufferedInputStream bis = null;
		OutputStream os = null;
		BufferedOutputStream bos = null;
		String dfileName = null;
		try {
			String realName = path;
			// Canonical paths resolve ".." segments and symbolic links. Both sides of the check
			// below are therefore compared as real locations, with the base being download/ under
			// the web root.
			File baseDir = new File(request.getRealPath("/"), "download").getCanonicalFile();
			File file = new File(realName).getCanonicalFile();
			// A file outside the base folder gets no body and no attachment headers; the method
			// simply returns null.
			if (!isInsideFolder(baseDir, file)) {
				return null;
			}
			fis = new FileInputStream(file);
			bis = new BufferedInputStream(fis);
			os = response.getOutputStream();
			bos = new BufferedOutputStream(os);
			// URL-encoding turns a Chinese name such as 周报<stamp>.xls into %-escaped ASCII.
			// Because the result is pure ASCII, reading its UTF-8 bytes back as GBK on the next
			// line gives the same string.
			dfileName = URLEncoder.encode(filename, "UTF-8"); // 防止中文目录，乱码
			String dfileName1 = new String(dfileName.getBytes("UTF-8"), "GBK");
			// reset clears any headers and buffered body set before this point, so the content
			// type and the attachment header below are the only ones sent with the file.
			response.reset();
			response.setCharacterEncoding("utf-8");
			response.setContentType("application/-excel");
			response.setHeader("Content-Disposition", "attachment; filename=" + dfileName1);// 设定输出文件头
			// Copies in 8192-byte chunks until read returns -1. Only the bytes actually read in
			// each pass are written, so the last, shorter chunk is not padded.
			int bytesRead = 0;
			byte[] buffer = new byte[8192];
			while ((bytesRead = bis.read(buffer, 0, 8192)) != -1) {
				bos.write(buffer, 0, bytesRead);
			}
			// The flush pushes the buffered tail to the client before the streams are closed. The
			// finally block closes fis again on every path, and a second close of a closed
			// FileInputStream has no effect.
			bos.flush();
			fis.close();
			bis.close();
			os.close();
			bos.close();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fis != null) {
				try {
					fis.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		System.gc();
		return null;
	}

	/**
	 * Adds a trailing separator to the base before a plain prefix test. For example, with base
	 * /app/download, /app/download/excelTemp/a.xls passes, while /app/downloadOld/a.xls and
	 * /app/download itself do not.
	 */
	private boolean isInsideFolder(File baseDir, File file) {
		String basePath = baseDir.getPath();
		if (!basePath.endsWith(File.separator)) {
			basePath = basePath + File.separator;
		}
		return file.getPath().startsWith(basePath);
	}

	/**
	 * Builds the dataset and chart, then writes the chart as a PNG to chartName. chartName is
	 * returned even if writing failed, so the caller then finds whatever file exists at that path.
	 */
	public static String creatPiePicture(String chartName,Vector chartData) {
		String title = "";
		PieDataset data = null;
		try {
			// If building the dataset throws, data stays null and the chart is still created from
			// it.
			data = getPieDataset(chartData);
		} catch (UnsupportedEncodingException e2) {
			e2.printStackTrace();
		}
		JFreeChart chart = createJFreeChart(data);
		try {
			OutputStream fos = new FileOutputStream(chartName);
			try {
				// Renders at 500×400 pixels. The stream is closed in the inner finally even if
				// rendering throws, and the error is then printed by the outer catch.
				ChartUtilities.writeChartAsPNG(fos, chart, 500, 400);
			} finally {
				fos.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return chartName;
	}


	/**
	 * 根据chartData中的数据，创建饼图的数据
	 * @param chartData
	 * @return
	 * @throws UnsupportedEncodingException
	 */
	public static PieDataset getPieDataset(Vector chartData) throws UnsupportedEncodingException{
		// Reads each Hashtable's "hour" and "paraname" entries. A missing key or a non-numeric
		// hour throws inside the loop, is printed, and skips only that entry. A null or empty
		// Vector gives an empty dataset.
		double parameter;
		DefaultPieDataset data = new DefaultPieDataset();
		if(chartData!=null&&!chartData.isEmpty()){
			for(int i=0;i<chartData.size();i++){
				Hashtable ht = (Hashtable)chartData.get(i);
				try{
					parameter = Double.parseDouble(ht.get("hour").toString());
					// Setting a key that is already in the dataset replaces its value, so two
					// entries with the same name end up as one slice holding the later hours.
					data.setValue(ht.get("paraname").toString(), parameter);
				}catch (Exception e) {
					e.printStackTrace();
				}				
				
			}
		}
		 return data;		
	}
	
	public static JFreeChart createJFreeChart(PieDataset data) {
		// The "CN" theme only sets the regular font used for chart text. The theme is installed
		// globally just below.
		StandardChartTheme mChartTheme=new StandardChartTheme("CN");

		mChartTheme.setRegularFont(new Font("宋书",Font.PLAIN,15));

		// setChartTheme is static on ChartFactory, so this theme also applies to any chart that
		// ChartFactory creates later in the same JVM.
		ChartFactory.setChartTheme(mChartTheme);

		// Arguments: empty title, dataset, legend on, tooltips off, URLs off. The empty title is
		// replaced right after by a bold 20-point title.
		JFreeChart chart = ChartFactory.createPieChart("", data, true, false, false);
		
		//设置图表的标题，字体，大小。 
		chart.setTitle(new TextTitle("活动类型分析" , new Font("宋体" , Font.BOLD , 20)));
	
		PiePlot plot = (PiePlot) chart.getPlot();// 获取JFreeChart图对象的绘制区域，即饼图对象。
		// Shown instead of slices when the dataset is empty, for example when chartData was null
		// or every entry failed to parse.
		plot.setNoDataMessage("No data available");// 没有数据的时候显示的内容

		// 将每个分类以固定的颜色绘制
		try {
			plot.setBackgroundPaint(Color.WHITE);
			// Fixed colours are tied to section indices 0–19 in the order the names were first
			// added to the dataset, so the same position always gets the same colour.
			plot.setSectionPaint(0, Color.decode("#45D2F0"));
			plot.setSectionPaint(1, Color.decode("#AF16F3"));
			plot.setSectionPaint(2, Color.decode("#F1A54E"));
			plot.setSectionPaint(3, Color.decode("#F01F9B"));
			plot.setSectionPaint(4, Color.decode("#4B9BA0"));
			plot.setSectionPaint(5, Color.decode("#CB8D42"));
			plot.setSectionPaint(6, Color.decode("#1619CA"));
			plot.setSectionPaint(7, Color.decode("#EA7B72"));
			plot.setSectionPaint(8, Color.decode("#12CE94"));
			plot.setSectionPaint(9, Color.decode("#437327"));
			
			plot.setSectionPaint(10, Color.decode("#A2E246"));
			plot.setSectionPaint(11, Color.decode("#899E63"));
			plot.setSectionPaint(12, Color.decode("#7C65F3"));
			plot.setSectionPaint(13, Color.decode("#359817"));
			plot.setSectionPaint(14, Color.decode("#C0150B"));
			plot.setSectionPaint(15, Color.decode("#833109"));
			plot.setSectionPaint(16, Color.decode("#AF7917"));
			plot.setSectionPaint(17, Color.decode("#AAC40B"));
			plot.setSectionPaint(18, Color.decode("#A16B9C"));
			// Index 19 is the last fixed colour; any slice after that falls back to the plot's
			// default paint. The label pattern after it prints name, value and share, so slices
			// A=30 and B=10 are labelled "A(30):75.00%" and "B(10):25.00%".
			plot.setSectionPaint(19, Color.decode("#313D3D"));
			
			// 标签格式：名称(数值):百分比
			plot.setLabelGenerator(
					new StandardPieSectionLabelGenerator(
							"{0}({1}):{2}", 
							NumberFormat.getNumberInstance() , new DecimalFormat("0.00%")));
		
		} catch (Exception e) {
			e.printStackTrace();
		}

		return chart;

	}
	
	/**
	 * 删除图片文件
	 */
	public static void deleteImage(String chartName){
		// Does nothing when the file is missing. Otherwise it deletes the file and prints the
		// outcome without a newline; any exception is printed rather than thrown, so a failed
		// delete never stops the report flow that called it.
		try
        {
            File file = new File(chartName);
            if(!file.exists())//判断待删除文件是否存在
            {
                return ;
            }            
            if(file.delete())
            {
                System.out.print("删除成功！");
            }
            else
            {
                System.out.print("删除失败！");
            }           
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
	}
	
	
	
	/**
	 * 生成周报附件文件
	 * @param request
	 * @param projectId
	 * @param weekId
	 * @param bpDate
	 */
	public String attachment(HttpServletRequest request,Integer projectId,Integer weekId,String bpDate) {
		// Produces the same sheet as queryAll in the same excelTemp folder. Instead of writing to
		// a response it returns "name,path", or null on failure, and it protects the sheet before
		// writing.
		WeeklyReportDao weekDao = new WeeklyReportDao(new DBManager());
		OutputStream os = null;
		try {
			// 生成工作簿对象
			Date date = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String dateString = formatter.format(date);
			String pathName = request.getRealPath("/")+"download/excelTemp/";
			// The folder is created if needed, as in queryAll, before the output stream is opened
			// below.
			isChartPathExist(pathName);
			String filename = "周报"+ dateString +".xls";			//生成文件名
			String fileurl = pathName+filename;
			String chartName = pathName + dateString + ".png"; 		//图片文件名
			
			//查询数据
			weekDao.openConnection();
			// The chart data and all the lists are loaded on the one open connection before the
			// workbook exists.
			Vector chartData =weekDao.chartData(projectId,weekId);		//饼图数据
			ProjectBaseInfo proInfo  = weekDao.getProjectInfoById(projectId,weekId);
			proInfo.setBeginAndEnd(bpDate);
			List currTask = weekDao.queryCurrWeekTasks(projectId,weekId);
			List nextTask = weekDao.queryNextWeekTasks(projectId,weekId);
			List phases =weekDao.queryPhases(projectId,weekId);
			List problemses = weekDao.queryProblems(projectId,weekId);
			List risks = weekDao.queryRisks(projectId,weekId);
			List hours = weekDao.queryHours(projectId,weekId);
			weekDao.statistHours(projectId,weekId);			//统计结果
			
			// Opens the output file first; jxl builds the workbook in memory and writes it into
			// this stream only when write is called.
			os = new FileOutputStream(fileurl);
			WritableWorkbook wb = Workbook.createWorkbook(os);
	        // 创建可写工作表对象
	        WritableSheet ws = wb.createSheet("第一页", 0);
	        // 合并单元格
	        ws.mergeCells(0, 0, 0, 0);
	         
	        //# Title Format
	        WritableCellFormat wcfocc = new WritableCellFormat();
	        wcfocc.setBackground(Colour.GRAY_25); //背景色
	        wcfocc.setBorder(Border.ALL, BorderLineStyle.THIN);//边框
	        wcfocc.setAlignment(Alignment.CENTRE);  //文字居中
	        wcfocc.setVerticalAlignment(VerticalAlignment.CENTRE);  
	        
	        WritableCellFormat wcfFC = new WritableCellFormat();
	        wcfFC.setBackground(Colour.GRAY_25); //背景色
	        wcfFC.setAlignment(Alignment.CENTRE);  //文字居中
	        wcfFC.setBorder(Border.ALL, BorderLineStyle.THIN);//边框
	         
	        //# Value Format
	        WritableCellFormat wcfFF = new  WritableCellFormat();
	        wcfFF.setBorder(Border.ALL, BorderLineStyle.THIN);//边框
	        wcfFF.setWrap(true);
	        
	        //数值，进行边框和右对齐
	        WritableCellFormat wcfFFBiFen = new  WritableCellFormat();
	        wcfFFBiFen.setBorder(Border.ALL, BorderLineStyle.THIN);//边框
	        wcfFFBiFen.setAlignment(Alignment.RIGHT);
	        wcfFFBiFen.setVerticalAlignment(VerticalAlignment.CENTRE);
	        
	      //任务情况，进行边框和左对齐
	        WritableCellFormat wcfFFTask = new  WritableCellFormat();
	        wcfFFTask.setBorder(Border.ALL, BorderLineStyle.THIN);//边框
	        wcfFFTask.setAlignment(Alignment.LEFT);	       
	        wcfFFTask.setVerticalAlignment(VerticalAlignment.CENTRE);
	        wcfFFTask.setWrap(true);
	      
	        
	              
	        // These widths, together with the column-0 changes further down, give the same column
	        // widths as queryAll; column 0 again ends at 16.
	        ws.setColumnView(1, 35);
	        ws.setColumnView(8, 35);
	        for (int i = 2; i <= 7; i++) {
	        	ws.setColumnView(i, 16);	//自定义列宽
			}
	        // The header block fills rows 1–5 with three label/value pairs per row, with value
	        // areas at column 1, columns 3–4 and columns 6–8.
	        Label label = new Label(0,1,"项目编号");
	        label.setCellFormat(wcfFC);
		    ws.addCell(label);
			Label label2 = new Label(1,1,proInfo.getProjectCode());
			label2.setCellFormat(wcfFF);
			ws.addCell(label2);
			
			Label label3 = new Label(2,1,"项目名称");
			label3.setCellFormat(wcfFC);
			ws.addCell(label3);
			Label label4 = new Label(3,1,proInfo.getProjectName());
			label4.setCellFormat(wcfFF);
			ws.addCell(label4);
			ws.mergeCells(3, 1, 4, 1);
			
			Label label10 = new Label(5,1,"隶属部门");
			label10.setCellFormat(wcfFC);
			ws.addCell(label10);
			Label label11 = new Label(6,1,proInfo.getDeptName());
			label11.setCellFormat(wcfFF);
			ws.addCell(label11);
			ws.mergeCells(6, 1, 8, 1);
			
			Label label60 = new Label(0,2,"项目所处阶段");
			label60.setCellFormat(wcfFC);
		    ws.addCell(label60);
			Label label70 = new Label(1,2,proInfo.getCurphase());
			label70.setCellFormat(wcfFF);
			ws.addCell(label70);

			Label label80 = new Label(2,2,"项目状态");
			label80.setCellFormat(wcfFC);
			ws.addCell(label80);
			Label label90 = new Label(3,2,proInfo.getStatus());
			label90.setCellFormat(wcfFF);
			ws.addCell(label90);
			ws.mergeCells(3, 2, 4, 2);
			
			Label label50 = new Label(5,2,"指示灯");
			label50.setCellFormat(wcfFC);
			ws.addCell(label50);
			Label label51 = new Label(6,2,proInfo.getZhiShiDeng1()+" "+proInfo.getZhiShiDeng2()+" "+proInfo.getZhiShiDeng3()+" "+proInfo.getZhiShiDeng4());
			label51.setCellFormat(wcfFF);
			ws.addCell(label51);
			ws.mergeCells(6, 2, 8, 2);
			
			Label label20 = new Label(0,3,"计划开始时间");
			label20.setCellFormat(wcfFC);
			ws.addCell(label20);
			Label label21 = new Label(1,3,proInfo.getPlanStartTime());
			label21.setCellFormat(wcfFF);
			ws.addCell(label21);
			
			Label label30 = new Label(2,3,"计划完成时间");
			label30.setCellFormat(wcfFC);
			ws.addCell(label30);
			Label label31 = new Label(3,3,proInfo.getPlanEndTime());
			label31.setCellFormat(wcfFF);
			ws.addCell(label31);
			ws.mergeCells(3, 3, 4, 3);
			
			Label label40 = new Label(5,3,"报告日期");
			label40.setCellFormat(wcfFC);
			ws.addCell(label40);
			Label label41 = new Label(6,3,proInfo.getDdate());
			label41.setCellFormat(wcfFF);
			ws.addCell(label41);
			ws.mergeCells(6, 3, 8, 3);
			
			Label label70n = new Label(0,4,"实际开始日期");
			label70n.setCellFormat(wcfFC);
			ws.addCell(label70n);
			Label label71n = new Label(1,4,proInfo.getYuCeStartTime());
			label71n.setCellFormat(wcfFF);
			ws.addCell(label71n);
			
			Label label73n = new Label(2,4,"预测完成日期");
			label73n.setCellFormat(wcfFC);
			ws.addCell(label73n);
			Label label73n1 = new Label(3,4,proInfo.getYuCeEndTime());
			label73n1.setCellFormat(wcfFF);
			ws.addCell(label73n1);
			ws.mergeCells(3, 4, 4, 4);
			
			Label label73n2 = new Label(5,4,"项目经理");
			label73n2.setCellFormat(wcfFC);
			ws.addCell(label73n2);
			Label label73n3 = new Label(6,4,proInfo.getProjectMgr());
			label73n3.setCellFormat(wcfFF);
			ws.addCell(label73n3);
			ws.mergeCells(6, 4, 8, 4);
			
			
			Label label70n1 = new Label(0,5,"计划完成百分比");
			label70n1.setCellFormat(wcfFC);
			ws.addCell(label70n1);
			// Both percentage cells use convToPer, so stored fractions such as "0.8" are shown as
			// "80.00%".
			Label label71n1 = new Label(1,5,convToPer(proInfo.getPlanComppletePer()));
			label71n1.setCellFormat(wcfFFBiFen);
			ws.addCell(label71n1);
			
			Label label73n1ss = new Label(2,5,"实际完成百分比");
			label73n1ss.setCellFormat(wcfFC);
			ws.addCell(label73n1ss);
			Label label73n1ss1 = new Label(3,5,convToPer(proInfo.getFactCompletePer()));
			label73n1ss1.setCellFormat(wcfFFBiFen);
			ws.addCell(label73n1ss1);
			ws.mergeCells(3, 5, 4, 5);
			
			Label label73n1ss2 = new Label(5,5,"周报周期");
			label73n1ss2.setCellFormat(wcfFC);
			ws.addCell(label73n1ss2);
			Label label73n1ss3 = new Label(6,5,proInfo.getBeginAndEnd());
			label73n1ss3.setCellFormat(wcfFF);
			ws.addCell(label73n1ss3);
			ws.mergeCells(6, 5, 8, 5);
			
			Label label4X = new Label(0,6,"项目周工作总结");
			label4X.setCellFormat(wcfocc);
			ws.addCell(label4X);
			Label label41X = new Label(1,6,"");
			label41X.setCellFormat(wcfocc);
			ws.addCell(label41X);
			ws.mergeCells(1, 6, 8, 6);
			
			
			ws.setColumnView(0, 35);
			// The description row gets a fixed height of 37.5 points (750 twentieths) and spans
			// columns 0–8.
			ws.setRowView(7, 750);
			Label label4Y = new Label(0,7,proInfo.getProjectDesc());
			label4Y.setCellFormat(wcfFF);
			ws.addCell(label4Y);
			ws.mergeCells(0, 7, 8, 7);
			
			// 阶段指示灯、里程碑
			int k = 8;
			// The milestone section starts at row 8; the row index k set here is carried through
			// every section that follows.
			Label label1n = new Label(0,k,"项目里程碑状况 ");
			label1n.setCellFormat(wcfocc);
			ws.addCell(label1n);
			
			Label label11n = new Label(1,k,"");
			label11n.setCellFormat(wcfocc);
			ws.addCell(label11n);
			ws.mergeCells(1, k, 8, k);
			
			ws.setColumnView(0, 16);
			String[] phaseHead = new String[]{"阶段指示灯" ," 里程碑"," 类型","计划完成时间","实际完成时间","状态","备注"};
			for (int i = 0; i < phaseHead.length; i++) {
				Label lb4 = new Label(i,k+1,phaseHead[i]);
				lb4.setCellFormat(wcfocc);
				ws.addCell(lb4);
				if(i==phaseHead.length-1){
					ws.mergeCells(i, k+1, i+2, k+1);
				}

			}
			k = k+1;

			
			// k moves down one row per phase, or by one row when the list is null, before the
			// current-week title is written.
			if(phases!=null){
				for(int ii=0;ii<phases.size();ii++){
					Label lb1 = new Label(0,k,((CurrPhase)phases.get(ii)).getSlamp());
					lb1.setCellFormat(wcfFF);
					ws.addCell(lb1);
					
					Label lb2 = new Label(1,k,((CurrPhase)phases.get(ii)).getPhaseName());
					lb2.setCellFormat(wcfFFTask);
					ws.addCell(lb2);
					
					Label lb3 = new Label(2,k,((CurrPhase)phases.get(ii)).getPhaseType());
					lb3.setCellFormat(wcfFF);
					ws.addCell(lb3);
					
					Label lb5 = new Label(3,k,((CurrPhase)phases.get(ii)).getDplanEnd());
					lb5.setCellFormat(wcfFF);
					ws.addCell(lb5);
					
					Label lb6 = new Label(4,k,((CurrPhase)phases.get(ii)).getDaclEnd());
					lb6.setCellFormat(wcfFF);
					ws.addCell(lb6);
					
					Label lb7 = new Label(5,k,((CurrPhase)phases.get(ii)).getState());
					lb7.setCellFormat(wcfFFTask);
					ws.addCell(lb7);
					
					Label lb8 = new Label(6,k,((CurrPhase)phases.get(ii)).getRemark2());
					lb8.setCellFormat(wcfFF);
					ws.addCell(lb8);
					ws.mergeCells(6, k, 8, k);
					k=k+1;
				}
			}else{
				k = k + 1;
			}
			
			Label label1 = new Label(0,k,"本周完成情况");
			label1.setCellFormat(wcfocc);
			ws.addCell(label1);
			
			label11 = new Label(1,k,"");
			label11.setCellFormat(wcfocc);
			ws.addCell(label11);
			ws.mergeCells(1, k, 8, k);			
			
			k = k+1;
			String[] shbx = new String[]{"任务指示灯" ,"任务名称","资源","计划开始时间","计划完成时间","实际完成百分比","实际开始时间","实际完成时间","备注"};
			for (int i = 0; i < shbx.length; i++) {
				Label lb4 = new Label(i,k,shbx[i]);
				lb4.setCellFormat(wcfocc);
				ws.addCell(lb4);
			}
			k=k+1;
			
			
			// Current-week tasks fill rows k to k+size-1; k then moves past them, so, for example,
			// k=15 with two tasks leads to the next title at 17.
			if(currTask!=null){
				for(int ii=0;ii<currTask.size();ii++){
					Label lb1 = new Label(0,k+ii,((CurrWeekTask)currTask.get(ii)).getZhiShiDeng());
					lb1.setCellFormat(wcfFF);
					ws.addCell(lb1);
					
					Label lb2 = new Label(1,k+ii,((CurrWeekTask)currTask.get(ii)).getTaskCode());
					lb2.setCellFormat(wcfFFTask);
					ws.addCell(lb2);
					
					Label lb3 = new Label(2,k+ii,((CurrWeekTask)currTask.get(ii)).getResource());
					lb3.setCellFormat(wcfFFTask);
					ws.addCell(lb3);
					
					Label lb5 = new Label(3,k+ii,((CurrWeekTask)currTask.get(ii)).getPlanStartTime());
					lb5.setCellFormat(wcfFF);
					ws.addCell(lb5);
					
					Label lb6 = new Label(4,k+ii,((CurrWeekTask)currTask.get(ii)).getPlanEndTime());
					lb6.setCellFormat(wcfFF);
					ws.addCell(lb6);
					
					Label lb7 = new Label(5,k+ii,convToPer(((CurrWeekTask)currTask.get(ii)).getFactCompletePer()));
					lb7.setCellFormat(wcfFFBiFen);
					ws.addCell(lb7);
					
					Label lb8 = new Label(6,k+ii,((CurrWeekTask)currTask.get(ii)).getFactStartTime());
					lb8.setCellFormat(wcfFF);
					ws.addCell(lb8);
					
					Label lb9 = new Label(7,k+ii,((CurrWeekTask)currTask.get(ii)).getFactEndTime());
					lb9.setCellFormat(wcfFF);
					ws.addCell(lb9);
					
					Label lb10 = new Label(8,k+ii,((CurrWeekTask)currTask.get(ii)).getMsg());
					lb10.setCellFormat(wcfFF);
					ws.addCell(lb10);
					
					
				}
				k=k+currTask.size();
			}else{
				k = k + 1;
			}
			
			
			Label label2x = new Label(0,k,"下周需要完成工作");
			label2x.setCellFormat(wcfocc);
			ws.addCell(label2x);
			
			Label label21x = new Label(1,k,"");
			label21x.setCellFormat(wcfocc);
			ws.addCell(label21x);
			ws.mergeCells(1, k, 8, k);
			
			ws.setColumnView(0, 16);
			String[] shbxX2X = new String[]{"任务指示灯" ,"任务名称","资源","计划开始时间","计划完成时间","实际完成百分比","实际开始时间","实际完成时间"};
			for (int i = 0; i < shbxX2X.length; i++) {
				Label lb4 = new Label(i,k+1,shbxX2X[i]);
				lb4.setCellFormat(wcfocc);
				ws.addCell(lb4);
				if(i==shbxX2X.length-1){
					ws.mergeCells(i, k+1, i+1, k+1);
				}
			}
			k = k+1;
			
			// For next-week tasks k sits on the header row and rows use k+ii+1. With headers at 19
			// and one task, the task goes to row 20 and k ends at 21.
			if(nextTask !=null){
				for(int ii=0;ii<nextTask.size();ii++){
					Label lb1 = new Label(0,k+ii+1,((NextWeekTask)nextTask.get(ii)).getZhiShiDeng());
					lb1.setCellFormat(wcfFF);
					ws.addCell(lb1);
					
					Label lb2 = new Label(1,k+ii+1,((NextWeekTask)nextTask.get(ii)).getTaskCode());
					lb2.setCellFormat(wcfFFTask);
					ws.addCell(lb2);
					
					Label lb3 = new Label(2,k+ii+1,((NextWeekTask)nextTask.get(ii)).getResource());
					lb3.setCellFormat(wcfFFTask);
					ws.addCell(lb3);
					
					Label lb5 = new Label(3,k+ii+1,((NextWeekTask)nextTask.get(ii)).getPlanStartTime());
					lb5.setCellFormat(wcfFF);
					ws.addCell(lb5);
					
					Label lb6 = new Label(4,k+ii+1,((NextWeekTask)nextTask.get(ii)).getPlanEndTime());
					lb6.setCellFormat(wcfFF);
					ws.addCell(lb6);
					
					Label lb7 = new Label(5,k+ii+1,convToPer(((NextWeekTask)nextTask.get(ii)).getPlanCompletePer()));
					lb7.setCellFormat(wcfFFBiFen);
					ws.addCell(lb7);
					
					Label lb8 = new Label(6,k+ii+1,((NextWeekTask)nextTask.get(ii)).getFactStartTime());
					lb8.setCellFormat(wcfFF);
					ws.addCell(lb8);
					
					Label lb9 = new Label(7,k+ii+1,((NextWeekTask)nextTask.get(ii)).getFactEndTime());
					lb9.setCellFormat(wcfFF);
					ws.addCell(lb9);
					ws.mergeCells(7, k+ii+1, 8, k+ii+1);
				}
				k=k+nextTask.size()+1;
			}else{
				k=k+2;
			}
			

			Label label2xA = new Label(0,k,"主要问题");
			label2xA.setCellFormat(wcfocc);
			ws.addCell(label2xA);
			
			Label label21xB = new Label(1,k,"");
			label21xB.setCellFormat(wcfocc);
			ws.addCell(label21xB);
			ws.mergeCells(1, k, 8, k);
			
			ws.setColumnView(0, 16);
			String[] sjfbx = new String[]{"问题编号" ,"问题名称","责任人","重要级别","计划解决日期","解决措施/建议","状态","状态跟踪备注信息"};
			for (int j = 0; j < sjfbx.length; j++) {
				Label lb4 = new Label(j,k+1,sjfbx[j]);
				lb4.setCellFormat(wcfocc);
				ws.addCell(lb4);
				if(j==sjfbx.length-1){
					ws.mergeCells(j, k+1, j+1, k+1);
				}
			}
			k=k+1;
			// With problem headers at row 25 and no problems in a non-null list, k ends at 26,
			// right under the headers; a null list makes it 27.
			if(problemses!=null){
				for(int j=0;j<problemses.size();j++){
					Label lb1 = new Label(0,k+j+1,((CurrProblem)problemses.get(j)).getCode());
					lb1.setCellFormat(wcfFF);
					ws.addCell(lb1);
					
					Label lb2 = new Label(1,k+j+1,((CurrProblem)problemses.get(j)).getName());
					lb2.setCellFormat(wcfFFTask);
					ws.addCell(lb2);
					
					Label lb3 = new Label(2,k+j+1,((CurrProblem)problemses.get(j)).getPerson());
					lb3.setCellFormat(wcfFF);
					ws.addCell(lb3);
					
					Label lb5 = new Label(3,k+j+1,((CurrProblem)problemses.get(j)).getYzcd());
					lb5.setCellFormat(wcfFF);
					ws.addCell(lb5);
					
					Label lb6 = new Label(4,k+j+1,((CurrProblem)problemses.get(j)).getReqfinishdate());
					lb6.setCellFormat(wcfFF);
					ws.addCell(lb6);
					
					Label lb7 = new Label(5,k+j+1,((CurrProblem)problemses.get(j)).getMeasures());
					lb7.setCellFormat(wcfFFTask);
					ws.addCell(lb7);
					
					Label lb8 = new Label(6,k+j+1,((CurrProblem)problemses.get(j)).getState());
					lb8.setCellFormat(wcfFFTask);
					ws.addCell(lb8);
					
					Label lb9 = new Label(7,k+j+1,((CurrProblem)problemses.get(j)).getRemark());
					lb9.setCellFormat(wcfFFTask);
					ws.addCell(lb9);
					ws.mergeCells(7, k+j+1, 8, k+j+1);
				}
				k=k+problemses.size()+1;
			}else{
				k=k+2;
			}
			
			
			Label label2xC = new Label(0,k,"主要风险");
			label2xC.setCellFormat(wcfocc);
			ws.addCell(label2xC);
			
			Label label2xD = new Label(1,k,"");
			label2xD.setCellFormat(wcfocc);
			ws.addCell(label2xD);
			ws.mergeCells(1, k, 8, k);
			
			ws.setColumnView(0, 16);
			String[] sjfxbx = new String[]{"风险编号" ,"风险名称","责任人","重要级别","计划解决日期","解决措施/建议","状态","状态跟踪备注信息"};
			for (int m = 0; m < sjfxbx.length; m++) {
				Label lb4 = new Label(m,k+1,sjfxbx[m]);
				lb4.setCellFormat(wcfocc);
				ws.addCell(lb4);
				if(m==sjfxbx.length-1){
					ws.mergeCells(m, k+1, m+1, k+1);
				}
			}
			k=k+1;
			// Risk rows follow the same k+n+1 rule, and k ends one row past the last risk, which
			// is where the workload title goes.
			if(risks!=null){
				for(int n=0;n<risks.size();n++){
					Label lb1 = new Label(0,k+n+1,((CurrRisk)risks.get(n)).getCode());
					lb1.setCellFormat(wcfFF);
					ws.addCell(lb1);
					
					Label lb2 = new Label(1,k+n+1,((CurrRisk)risks.get(n)).getName());
					lb2.setCellFormat(wcfFFTask);
					ws.addCell(lb2);
					
					Label lb3 = new Label(2,k+n+1,((CurrRisk)risks.get(n)).getPerson());
					lb3.setCellFormat(wcfFF);
					ws.addCell(lb3);
					
					Label lb5 = new Label(3,k+n+1,((CurrRisk)risks.get(n)).getYzcd());
					lb5.setCellFormat(wcfFF);
					ws.addCell(lb5);
					
					Label lb6 = new Label(4,k+n+1,((CurrRisk)risks.get(n)).getReqfinishdate());
					lb6.setCellFormat(wcfFF);
					ws.addCell(lb6);
					
					Label lb7 = new Label(5,k+n+1,((CurrRisk)risks.get(n)).getMeasures());
					lb7.setCellFormat(wcfFFTask);
					ws.addCell(lb7);
					
					Label lb8 = new Label(6,k+n+1,((CurrRisk)risks.get(n)).getState());
					lb8.setCellFormat(wcfFFTask);
					ws.addCell(lb8);
					
					Label lb9 = new Label(7,k+n+1,((CurrRisk)risks.get(n)).getRemark());
					lb9.setCellFormat(wcfFFTask);
					ws.addCell(lb9);
					ws.mergeCells(7, k+n+1, 8, k+n+1);
				}
				k=k+risks.size()+1;
			}else{
				k=k+2;
			}
			
			
			Label label2xf = new Label(0,k,"工作量分析" );
			label2xf.setCellFormat(wcfocc);
			ws.addCell(label2xf);
			
			Label label2xf1 = new Label(1,k,"" );
			label2xf1.setCellFormat(wcfocc);
			ws.addCell(label2xf1);
			ws.mergeCells(1, k, 8, k);
			
			ws.setColumnView(0, 16);
			String[] workTH = new String[]{"资源类型 " ,"计划工作量","实际工作量","偏差量"};
			for (int mm = 0; mm < workTH.length; mm++) {
				Label lb4 = new Label(mm,k+1,workTH[mm]);
				lb4.setCellFormat(wcfocc);
				ws.addCell(lb4);
			}
			
			// Hour rows are placed two rows under the workload title; k is not advanced because
			// the image below is anchored relative to it.
			if(hours!=null){
				for(int o=0;o<hours.size();o++){
					Label lb1 = new Label(0,k+o+2,((CurrHour)hours.get(o)).getResourceType());
					lb1.setCellFormat(wcfFF);
					ws.addCell(lb1);
					
					Label lb2 = new Label(1,k+o+2,((CurrHour)hours.get(o)).getPlan());
					lb2.setCellFormat(wcfFFBiFen);
					ws.addCell(lb2);
					
					Label lb3 = new Label(2,k+o+2,((CurrHour)hours.get(o)).getFact());
					lb3.setCellFormat(wcfFFBiFen);
					ws.addCell(lb3);
					
					Label lb5 = new Label(3,k+o+2,((CurrHour)hours.get(o)).getDeviation());
					lb5.setCellFormat(wcfFFBiFen);
					ws.addCell(lb5);
				}
			}
			
			//根据饼图数据，生成饼图
			String imgFile = creatPiePicture(chartName,chartData);
			// The chart is placed at column 4 on the workload header row and spans 4 columns and
			// 15 rows, as in queryAll.
			ws.addImage(new WritableImage(4, k+1, 4, 15, new File(imgFile)));
			// Marks the sheet as protected, with no password set in this code, so spreadsheet
			// programs open its cells as locked.
			ws.setProtected(true);
			// Marks the workbook as protected as well; both flags must be set before wb.write for
			// them to be stored in the file.
			wb.setProtected(true);
	        // 写入工作表
	        wb.write();
	        wb.close();	
			
		  // The PNG is removed only after the workbook has been written and closed; on an earlier
		  // failure it stays in the folder.
		  deleteImage(imgFile);//删除临时图片文件	
		  // Returns the file name and full path joined by one comma, the same text that queryAll
		  // sends in its response body.
		  return filename + "," + fileurl;
			
		} catch (Exception e) {
			e.printStackTrace();
			// On any failure the stack trace is printed and null is returned, so callers must
			// check for null before splitting the result.
			return null;
		} finally {
			weekDao.closeConnection();
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	
	/**
	 * 在指定目录下生成周报附件文件
	 * @param projectId
	 * @param weekId
	 * @param bpDate
	 * @param pathName
	 */
	public String attachment(Integer projectId,Integer weekId,String bpDate,String pathName) {
		// Builds the same protected report as the request-based attachment, but into the folder
		// given by the caller. pathName is used as a plain text prefix, so it needs a trailing
		// separator: "out/" gives "out/周报<stamp>.xls", while "out" gives "out周报<stamp>.xls" next
		// to the folder.
		WeeklyReportDao weekDao = new WeeklyReportDao(new DBManager());
		OutputStream os = null;
		try {
			// 生成工作簿对象
			Date date = new Date();
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
			String dateString = formatter.format(date);
			// The folder named by pathName is created if missing. The PNG is also written into it,
			// named by the same timestamp.
			isChartPathExist(pathName);
			String filename = "周报"+ dateString +".xls";			//生成文件名
			String fileurl = pathName+filename;
			String chartName = pathName + dateString + ".png"; 		//图片文件名
			
			//查询数据
			weekDao.openConnection();
			// Uses the same DAO queries, in the same order, as the other two builders.
			Vector chartData =weekDao.chartData(projectId,weekId);		//饼图数据
			ProjectBaseInfo proInfo  = weekDao.getProjectInfoById(projectId,weekId);
			proInfo.setBeginAndEnd(bpDate);
			List currTask = weekDao.queryCurrWeekTasks(projectId,weekId);
			List nextTask = weekDao.queryNextWeekTasks(projectId,weekId);
			List phases =weekDao.queryPhases(projectId,weekId);
			List problemses = weekDao.queryProblems(projectId,weekId);
			List risks = weekDao.queryRisks(projectId,weekId);
			List hours = weekDao.queryHours(projectId,weekId);
			weekDao.statistHours(projectId,weekId);			//统计结果
			
			os = new FileOutputStream(fileurl);
			// The workbook writes into the stream opened on fileurl inside the caller's folder.
			WritableWorkbook wb = Workbook.createWorkbook(os);
	        // 创建可写工作表对象
	        WritableSheet ws = wb.createSheet("第一页", 0);
	        // 合并单元格
	        ws.mergeCells(0, 0, 0, 0);
	         
	        //# Title Format
	        WritableCellFormat wcfocc = new WritableCellFormat();
	        wcfocc.setBackground(Colour.GRAY_25); //背景色
	        wcfocc.setBorder(Border.ALL, BorderLineStyle.THIN);//边框
	        wcfocc.setAlignment(Alignment.CENTRE);  //文字居中
	        wcfocc.setVerticalAlignment(VerticalAlignment.CENTRE);  
	        
	        WritableCellFormat wcfFC = new WritableCellFormat();
	        wcfFC.setBackground(Colour.GRAY_25); //背景色
	        wcfFC.setAlignment(Alignment.CENTRE);  //文字居中
	        wcfFC.setBorder(Border.ALL, BorderLineStyle.THIN);//边框
	         
	        //# Value Format
	        WritableCellFormat wcfFF = new  WritableCellFormat();
	        wcfFF.setBorder(Border.ALL, BorderLineStyle.THIN);//边框
	        wcfFF.setWrap(true);
	        
	        //数值，进行边框和右对齐
	        WritableCellFormat wcfFFBiFen = new  WritableCellFormat();
	        wcfFFBiFen.setBorder(Border.ALL, BorderLineStyle.THIN);//边框
	        wcfFFBiFen.setAlignment(Alignment.RIGHT);
	        wcfFFBiFen.setVerticalAlignment(VerticalAlignment.CENTRE);
	        
	      //任务情况，进行边框和左对齐
	        WritableCellFormat wcfFFTask = new  WritableCellFormat();
	        wcfFFTask.setBorder(Border.ALL, BorderLineStyle.THIN);//边框
	        wcfFFTask.setAlignment(Alignment.LEFT);	       
	        wcfFFTask.setVerticalAlignment(VerticalAlignment.CENTRE);
	        wcfFFTask.setWrap(true);
	      
	        
	              
	        // The same column widths are used as in the other builders, so the merged ranges and
	        // the image placement line up in the same way.
	        ws.setColumnView(1, 35);
	        ws.setColumnView(8, 35);
	        for (int i = 2; i <= 7; i++) {
	        	ws.setColumnView(i, 16);	//自定义列宽
			}
	        Label label = new Label(0,1,"项目编号");
	        label.setCellFormat(wcfFC);
		    ws.addCell(label);
			Label label2 = new Label(1,1,proInfo.getProjectCode());
			label2.setCellFormat(wcfFF);
			ws.addCell(label2);
			
			Label label3 = new Label(2,1,"项目名称");
			label3.setCellFormat(wcfFC);
			ws.addCell(label3);
			Label label4 = new Label(3,1,proInfo.getProjectName());
			label4.setCellFormat(wcfFF);
			ws.addCell(label4);
			ws.mergeCells(3, 1, 4, 1);
			
			Label label10 = new Label(5,1,"隶属部门");
			label10.setCellFormat(wcfFC);
			ws.addCell(label10);
			Label label11 = new Label(6,1,proInfo.getDeptName());
			label11.setCellFormat(wcfFF);
			ws.addCell(label11);
			ws.mergeCells(6, 1, 8, 1);
			
			Label label60 = new Label(0,2,"项目所处阶段");
			label60.setCellFormat(wcfFC);
		    ws.addCell(label60);
			Label label70 = new Label(1,2,proInfo.getCurphase());
			label70.setCellFormat(wcfFF);
			ws.addCell(label70);

			Label label80 = new Label(2,2,"项目状态");
			label80.setCellFormat(wcfFC);
			ws.addCell(label80);
			Label label90 = new Label(3,2,proInfo.getStatus());
			label90.setCellFormat(wcfFF);
			ws.addCell(label90);
			ws.mergeCells(3, 2, 4, 2);
			
			Label label50 = new Label(5,2,"指示灯");
			label50.setCellFormat(wcfFC);
			ws.addCell(label50);
			Label label51 = new Label(6,2,proInfo.getZhiShiDeng1()+" "+proInfo.getZhiShiDeng2()+" "+proInfo.getZhiShiDeng3()+" "+proInfo.getZhiShiDeng4());
			label51.setCellFormat(wcfFF);
			ws.addCell(label51);
			ws.mergeCells(6, 2, 8, 2);
			
			Label label20 = new Label(0,3,"计划开始时间");
			label20.setCellFormat(wcfFC);
			ws.addCell(label20);
			Label label21 = new Label(1,3,proInfo.getPlanStartTime());
			label21.setCellFormat(wcfFF);
			ws.addCell(label21);
			
			Label label30 = new Label(2,3,"计划完成时间");
			label30.setCellFormat(wcfFC);
			ws.addCell(label30);
			Label label31 = new Label(3,3,proInfo.getPlanEndTime());
			label31.setCellFormat(wcfFF);
			ws.addCell(label31);
			ws.mergeCells(3, 3, 4, 3);
			
			Label label40 = new Label(5,3,"报告日期");
			label40.setCellFormat(wcfFC);
			ws.addCell(label40);
			Label label41 = new Label(6,3,proInfo.getDdate());
			label41.setCellFormat(wcfFF);
			ws.addCell(label41);
			ws.mergeCells(6, 3, 8, 3);
			
			Label label70n = new Label(0,4,"实际开始日期");
			label70n.setCellFormat(wcfFC);
			ws.addCell(label70n);
			Label label71n = new Label(1,4,proInfo.getYuCeStartTime());
			label71n.setCellFormat(wcfFF);
			ws.addCell(label71n);
			
			Label label73n = new Label(2,4,"预测完成日期");
			label73n.setCellFormat(wcfFC);
			ws.addCell(label73n);
			Label label73n1 = new Label(3,4,proInfo.getYuCeEndTime());
			label73n1.setCellFormat(wcfFF);
			ws.addCell(label73n1);
			ws.mergeCells(3, 4, 4, 4);
			
			Label label73n2 = new Label(5,4,"项目经理");
			label73n2.setCellFormat(wcfFC);
			ws.addCell(label73n2);
			Label label73n3 = new Label(6,4,proInfo.getProjectMgr());
			label73n3.setCellFormat(wcfFF);
			ws.addCell(label73n3);
			ws.mergeCells(6, 4, 8, 4);
			
			
			Label label70n1 = new Label(0,5,"计划完成百分比");
			label70n1.setCellFormat(wcfFC);
			ws.addCell(label70n1);
			Label label71n1 = new Label(1,5,convToPer(proInfo.getPlanComppletePer()));
			label71n1.setCellFormat(wcfFFBiFen);
			ws.addCell(label71n1);
			
			// The actual completion percentage is formatted with convToPer and right-aligned by
			// wcfFFBiFen.
			Label label73n1ss = new Label(2,5,"实际完成百分比");
			label73n1ss.setCellFormat(wcfFC);
			ws.addCell(label73n1ss);
			Label label73n1ss1 = new Label(3,5,convToPer(proInfo.getFactCompletePer()));
			label73n1ss1.setCellFormat(wcfFFBiFen);
			ws.addCell(label73n1ss1);
			ws.mergeCells(3, 5, 4, 5);
			
			Label label73n1ss2 = new Label(5,5,"周报周期");
			label73n1ss2.setCellFormat(wcfFC);
			ws.addCell(label73n1ss2);
			Label label73n1ss3 = new Label(6,5,proInfo.getBeginAndEnd());
			label73n1ss3.setCellFormat(wcfFF);
			ws.addCell(label73n1ss3);
			ws.mergeCells(6, 5, 8, 5);
			
			Label label4X = new Label(0,6,"项目周工作总结");
			label4X.setCellFormat(wcfocc);
			ws.addCell(label4X);
			Label label41X = new Label(1,6,"");
			label41X.setCellFormat(wcfocc);
			ws.addCell(label41X);
			ws.mergeCells(1, 6, 8, 6);
			
			
			ws.setColumnView(0, 35);
			ws.setRowView(7, 750);
			Label label4Y = new Label(0,7,proInfo.getProjectDesc());
			label4Y.setCellFormat(wcfFF);
			ws.addCell(label4Y);
			ws.mergeCells(0, 7, 8, 7);
			
			// 阶段指示灯、里程碑
			int k = 8;
			// The milestone title goes at row 8; every later section position depends on k
			// starting here.
			Label label1n = new Label(0,k,"项目里程碑状况 ");
			label1n.setCellFormat(wcfocc);
			ws.addCell(label1n);
			
			Label label11n = new Label(1,k,"");
			label11n.setCellFormat(wcfocc);
			ws.addCell(label11n);
			ws.mergeCells(1, k, 8, k);
			
			ws.setColumnView(0, 16);
			String[] phaseHead = new String[]{"阶段指示灯" ," 里程碑"," 类型","计划完成时间","实际完成时间","状态","备注"};
			for (int i = 0; i < phaseHead.length; i++) {
				Label lb4 = new Label(i,k+1,phaseHead[i]);
				lb4.setCellFormat(wcfocc);
				ws.addCell(lb4);
				if(i==phaseHead.length-1){
					ws.mergeCells(i, k+1, i+2, k+1);
				}

			}
			k = k+1;

			
			if(phases!=null){
				for(int ii=0;ii<phases.size();ii++){
					Label lb1 = new Label(0,k,((CurrPhase)phases.get(ii)).getSlamp());
					lb1.setCellFormat(wcfFF);
					ws.addCell(lb1);
					
					Label lb2 = new Label(1,k,((CurrPhase)phases.get(ii)).getPhaseName());
					lb2.setCellFormat(wcfFFTask);
					ws.addCell(lb2);
					
					Label lb3 = new Label(2,k,((CurrPhase)phases.get(ii)).getPhaseType());
					lb3.setCellFormat(wcfFF);
					ws.addCell(lb3);
					
					Label lb5 = new Label(3,k,((CurrPhase)phases.get(ii)).getDplanEnd());
					lb5.setCellFormat(wcfFF);
					ws.addCell(lb5);
					
					Label lb6 = new Label(4,k,((CurrPhase)phases.get(ii)).getDaclEnd());
					lb6.setCellFormat(wcfFF);
					ws.addCell(lb6);
					
					Label lb7 = new Label(5,k,((CurrPhase)phases.get(ii)).getState());
					lb7.setCellFormat(wcfFFTask);
					ws.addCell(lb7);
					
					Label lb8 = new Label(6,k,((CurrPhase)phases.get(ii)).getRemark2());
					lb8.setCellFormat(wcfFF);
					ws.addCell(lb8);
					ws.mergeCells(6, k, 8, k);
					k=k+1;
				}
			}else{
				k = k + 1;
			}
			
			Label label1 = new Label(0,k,"本周完成情况");
			label1.setCellFormat(wcfocc);
			ws.addCell(label1);
			
			label11 = new Label(1,k,"");
			label11.setCellFormat(wcfocc);
			ws.addCell(label11);
			ws.mergeCells(1, k, 8, k);			
			
			k = k+1;
			String[] shbx = new String[]{"任务指示灯" ,"任务名称","资源","计划开始时间","计划完成时间","实际完成百分比","实际开始时间","实际完成时间","备注"};
			for (int i = 0; i < shbx.length; i++) {
				Label lb4 = new Label(i,k,shbx[i]);
				lb4.setCellFormat(wcfocc);
				ws.addCell(lb4);
			}
			k=k+1;
			
			
			// Current-week rows go to k+ii, and k then moves by the list size, or by one when the
			// list is null.
			if(currTask!=null){
				for(int ii=0;ii<currTask.size();ii++){
					Label lb1 = new Label(0,k+ii,((CurrWeekTask)currTask.get(ii)).getZhiShiDeng());
					lb1.setCellFormat(wcfFF);
					ws.addCell(lb1);
					
					Label lb2 = new Label(1,k+ii,((CurrWeekTask)currTask.get(ii)).getTaskCode());
					lb2.setCellFormat(wcfFFTask);
					ws.addCell(lb2);
					
					Label lb3 = new Label(2,k+ii,((CurrWeekTask)currTask.get(ii)).getResource());
					lb3.setCellFormat(wcfFFTask);
					ws.addCell(lb3);
					
					Label lb5 = new Label(3,k+ii,((CurrWeekTask)currTask.get(ii)).getPlanStartTime());
					lb5.setCellFormat(wcfFF);
					ws.addCell(lb5);
					
					Label lb6 = new Label(4,k+ii,((CurrWeekTask)currTask.get(ii)).getPlanEndTime());
					lb6.setCellFormat(wcfFF);
					ws.addCell(lb6);
					
					Label lb7 = new Label(5,k+ii,convToPer(((CurrWeekTask)currTask.get(ii)).getFactCompletePer()));
					lb7.setCellFormat(wcfFFBiFen);
					ws.addCell(lb7);
					
					Label lb8 = new Label(6,k+ii,((CurrWeekTask)currTask.get(ii)).getFactStartTime());
					lb8.setCellFormat(wcfFF);
					ws.addCell(lb8);
					
					Label lb9 = new Label(7,k+ii,((CurrWeekTask)currTask.get(ii)).getFactEndTime());
					lb9.setCellFormat(wcfFF);
					ws.addCell(lb9);
					
					Label lb10 = new Label(8,k+ii,((CurrWeekTask)currTask.get(ii)).getMsg());
					lb10.setCellFormat(wcfFF);
					ws.addCell(lb10);
					
					
				}
				k=k+currTask.size();
			}else{
				k = k + 1;
			}
			
			
			Label label2x = new Label(0,k,"下周需要完成工作");
			label2x.setCellFormat(wcfocc);
			ws.addCell(label2x);
			
			Label label21x = new Label(1,k,"");
			label21x.setCellFormat(wcfocc);
			ws.addCell(label21x);
			ws.mergeCells(1, k, 8, k);
			
			ws.setColumnView(0, 16);
			String[] shbxX2X = new String[]{"任务指示灯" ,"任务名称","资源","计划开始时间","计划完成时间","实际完成百分比","实际开始时间","实际完成时间"};
			for (int i = 0; i < shbxX2X.length; i++) {
				Label lb4 = new Label(i,k+1,shbxX2X[i]);
				lb4.setCellFormat(wcfocc);
				ws.addCell(lb4);
				if(i==shbxX2X.length-1){
					ws.mergeCells(i, k+1, i+1, k+1);
				}
			}
			k = k+1;
			
			// Next-week rows go to k+ii+1, and k ends one row past the last task, or two rows past
			// the headers' row when the list is null.
			if(nextTask !=null){
				for(int ii=0;ii<nextTask.size();ii++){
					Label lb1 = new Label(0,k+ii+1,((NextWeekTask)nextTask.get(ii)).getZhiShiDeng());
					lb1.setCellFormat(wcfFF);
					ws.addCell(lb1);
					
					Label lb2 = new Label(1,k+ii+1,((NextWeekTask)nextTask.get(ii)).getTaskCode());
					lb2.setCellFormat(wcfFFTask);
					ws.addCell(lb2);
					
					Label lb3 = new Label(2,k+ii+1,((NextWeekTask)nextTask.get(ii)).getResource());
					lb3.setCellFormat(wcfFFTask);
					ws.addCell(lb3);
					
					Label lb5 = new Label(3,k+ii+1,((NextWeekTask)nextTask.get(ii)).getPlanStartTime());
					lb5.setCellFormat(wcfFF);
					ws.addCell(lb5);
					
					Label lb6 = new Label(4,k+ii+1,((NextWeekTask)nextTask.get(ii)).getPlanEndTime());
					lb6.setCellFormat(wcfFF);
					ws.addCell(lb6);
					
					Label lb7 = new Label(5,k+ii+1,convToPer(((NextWeekTask)nextTask.get(ii)).getPlanCompletePer()));
					lb7.setCellFormat(wcfFFBiFen);
					ws.addCell(lb7);
					
					Label lb8 = new Label(6,k+ii+1,((NextWeekTask)nextTask.get(ii)).getFactStartTime());
					lb8.setCellFormat(wcfFF);
					ws.addCell(lb8);
					
					Label lb9 = new Label(7,k+ii+1,((NextWeekTask)nextTask.get(ii)).getFactEndTime());
					lb9.setCellFormat(wcfFF);
					ws.addCell(lb9);
					ws.mergeCells(7, k+ii+1, 8, k+ii+1);
				}
				k=k+nextTask.size()+1;
			}else{
				k=k+2;
			}
			

			Label label2xA = new Label(0,k,"主要问题");
			label2xA.setCellFormat(wcfocc);
			ws.addCell(label2xA);
			
			Label label21xB = new Label(1,k,"");
			label21xB.setCellFormat(wcfocc);
			ws.addCell(label21xB);
			ws.mergeCells(1, k, 8, k);
			
			ws.setColumnView(0, 16);
			String[] sjfbx = new String[]{"问题编号" ,"问题名称","责任人","重要级别","计划解决日期","解决措施/建议","状态","状态跟踪备注信息"};
			for (int j = 0; j < sjfbx.length; j++) {
				Label lb4 = new Label(j,k+1,sjfbx[j]);
				lb4.setCellFormat(wcfocc);
				ws.addCell(lb4);
				if(j==sjfbx.length-1){
					ws.mergeCells(j, k+1, j+1, k+1);
				}
			}
			k=k+1;
			// Problem rows and risk rows below use the same k+j+1 placement, with the last column
			// merged over 7–8 to match the header.
			if(problemses!=null){
				for(int j=0;j<problemses.size();j++){
					Label lb1 = new Label(0,k+j+1,((CurrProblem)problemses.get(j)).getCode());
					lb1.setCellFormat(wcfFF);
					ws.addCell(lb1);
					
					Label lb2 = new Label(1,k+j+1,((CurrProblem)problemses.get(j)).getName());
					lb2.setCellFormat(wcfFFTask);
					ws.addCell(lb2);
					
					Label lb3 = new Label(2,k+j+1,((CurrProblem)problemses.get(j)).getPerson());
					lb3.setCellFormat(wcfFF);
					ws.addCell(lb3);
					
					Label lb5 = new Label(3,k+j+1,((CurrProblem)problemses.get(j)).getYzcd());
					lb5.setCellFormat(wcfFF);
					ws.addCell(lb5);
					
					Label lb6 = new Label(4,k+j+1,((CurrProblem)problemses.get(j)).getReqfinishdate());
					lb6.setCellFormat(wcfFF);
					ws.addCell(lb6);
					
					Label lb7 = new Label(5,k+j+1,((CurrProblem)problemses.get(j)).getMeasures());
					lb7.setCellFormat(wcfFFTask);
					ws.addCell(lb7);
					
					Label lb8 = new Label(6,k+j+1,((CurrProblem)problemses.get(j)).getState());
					lb8.setCellFormat(wcfFFTask);
					ws.addCell(lb8);
					
					Label lb9 = new Label(7,k+j+1,((CurrProblem)problemses.get(j)).getRemark());
					lb9.setCellFormat(wcfFFTask);
					ws.addCell(lb9);
					ws.mergeCells(7, k+j+1, 8, k+j+1);
				}
				k=k+problemses.size()+1;
			}else{
				k=k+2;
			}
			
			
			Label label2xC = new Label(0,k,"主要风险");
			label2xC.setCellFormat(wcfocc);
			ws.addCell(label2xC);
			
			Label label2xD = new Label(1,k,"");
			label2xD.setCellFormat(wcfocc);
			ws.addCell(label2xD);
			ws.mergeCells(1, k, 8, k);
			
			ws.setColumnView(0, 16);
			String[] sjfxbx = new String[]{"风险编号" ,"风险名称","责任人","重要级别","计划解决日期","解决措施/建议","状态","状态跟踪备注信息"};
			for (int m = 0; m < sjfxbx.length; m++) {
				Label lb4 = new Label(m,k+1,sjfxbx[m]);
				lb4.setCellFormat(wcfocc);
				ws.addCell(lb4);
				if(m==sjfxbx.length-1){
					ws.mergeCells(m, k+1, m+1, k+1);
				}
			}
			k=k+1;
			if(risks!=null){
				for(int n=0;n<risks.size();n++){
					Label lb1 = new Label(0,k+n+1,((CurrRisk)risks.get(n)).getCode());
					lb1.setCellFormat(wcfFF);
					ws.addCell(lb1);
					
					Label lb2 = new Label(1,k+n+1,((CurrRisk)risks.get(n)).getName());
					lb2.setCellFormat(wcfFFTask);
					ws.addCell(lb2);
					
					Label lb3 = new Label(2,k+n+1,((CurrRisk)risks.get(n)).getPerson());
					lb3.setCellFormat(wcfFF);
					ws.addCell(lb3);
					
					Label lb5 = new Label(3,k+n+1,((CurrRisk)risks.get(n)).getYzcd());
					lb5.setCellFormat(wcfFF);
					ws.addCell(lb5);
					
					Label lb6 = new Label(4,k+n+1,((CurrRisk)risks.get(n)).getReqfinishdate());
					lb6.setCellFormat(wcfFF);
					ws.addCell(lb6);
					
					Label lb7 = new Label(5,k+n+1,((CurrRisk)risks.get(n)).getMeasures());
					lb7.setCellFormat(wcfFFTask);
					ws.addCell(lb7);
					
					Label lb8 = new Label(6,k+n+1,((CurrRisk)risks.get(n)).getState());
					lb8.setCellFormat(wcfFFTask);
					ws.addCell(lb8);
					
					Label lb9 = new Label(7,k+n+1,((CurrRisk)risks.get(n)).getRemark());
					lb9.setCellFormat(wcfFFTask);
					ws.addCell(lb9);
					ws.mergeCells(7, k+n+1, 8, k+n+1);
				}
				k=k+risks.size()+1;
			}else{
				k=k+2;
			}
			
			
			Label label2xf = new Label(0,k,"工作量分析" );
			label2xf.setCellFormat(wcfocc);
			ws.addCell(label2xf);
			
			Label label2xf1 = new Label(1,k,"" );
			label2xf1.setCellFormat(wcfocc);
			ws.addCell(label2xf1);
			ws.mergeCells(1, k, 8, k);
			
			ws.setColumnView(0, 16);
			String[] workTH = new String[]{"资源类型 " ,"计划工作量","实际工作量","偏差量"};
			for (int mm = 0; mm < workTH.length; mm++) {
				Label lb4 = new Label(mm,k+1,workTH[mm]);
				lb4.setCellFormat(wcfocc);
				ws.addCell(lb4);
			}
			
			// Hour rows fill columns 0–3 from two rows under the workload title, leaving columns
			// 4–7 for the chart.
			if(hours!=null){
				for(int o=0;o<hours.size();o++){
					Label lb1 = new Label(0,k+o+2,((CurrHour)hours.get(o)).getResourceType());
					lb1.setCellFormat(wcfFF);
					ws.addCell(lb1);
					
					Label lb2 = new Label(1,k+o+2,((CurrHour)hours.get(o)).getPlan());
					lb2.setCellFormat(wcfFFBiFen);
					ws.addCell(lb2);
					
					Label lb3 = new Label(2,k+o+2,((CurrHour)hours.get(o)).getFact());
					lb3.setCellFormat(wcfFFBiFen);
					ws.addCell(lb3);
					
					Label lb5 = new Label(3,k+o+2,((CurrHour)hours.get(o)).getDeviation());
					lb5.setCellFormat(wcfFFBiFen);
					ws.addCell(lb5);
				}
			}
			
			//根据饼图数据，生成饼图
			String imgFile = creatPiePicture(chartName,chartData);
			// The image is anchored to the workload header row at column 4 and is 4 columns by 15
			// rows in size.
			ws.addImage(new WritableImage(4, k+1, 4, 15, new File(imgFile)));
			// Sheet and workbook protection are both set before writing, so the returned file
			// opens as protected.
			ws.setProtected(true);
			wb.setProtected(true);
	        // 写入工作表
	        wb.write();
	        wb.close();	
			
		  // The PNG is deleted only after the workbook is closed, just as in the request-based
		  // builders.
		  deleteImage(imgFile);//删除临时图片文件	
		  // Returns "name,path", where the path is pathName followed by the generated file name.
		  return filename + "," + fileurl;
			
		} catch (Exception e) {
			// Unlike the other builders, a failure here returns null without printing anything, so
			// the cause is not logged by this method.
			return null;
		} finally {
			// The connection and the file stream are closed on both success and failure, releasing
			// the handle on the file in the caller's folder.
			weekDao.closeConnection();
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
}
