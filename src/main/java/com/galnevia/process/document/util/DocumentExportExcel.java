/*
 * Writes one worksheet of workitem rows into a new .xls file with JExcelAPI and returns the file
 * name. exportExcel first creates the target folder, or prunes files in it older than 100 minutes.
 * It then writes a header row from the named view's fields and one row per entry of the list,
 * where each entry is a list of WorkitemFormField cells. Cells whose field datatype is 2 are
 * written as numbers in a money style; all other cells are written as text.
 */
package com.galnevia.process.document.util;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.process.mywork.dao.WorkItemDAO;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.utils.ExcelUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.read.biff.BiffException;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class DocumentExportExcel {
	private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());
	
	public String exportExcel(List list, String path, WorkItem w,String viewName)
			throws Exception {
		try {
			String fileName = "";
			Date datetime = new Date();
			// Millisecond time appended to the display name, so repeated exports of the same
			// workitem get different file names.
			long dd = datetime.getTime();
			File dir = new File(path);
			if (!dir.exists()) {
				dir.mkdirs();
			} else {// 如果已存在，那么就先删除100分钟之前生成的文件
				File[] getFiles = dir.listFiles();
				// Date normalises a negative minute value, so 10:30 becomes 08:50; files last
				// modified before that moment are deleted.
				datetime.setMinutes(datetime.getMinutes() - 100);
				for (int i = 0; i < getFiles.length; i++) {
					if (datetime.getTime() > getFiles[i].lastModified()) {
						getFiles[i].delete();
					}
				}
			}

			// 建立生成的Excel文件
			fileName = w.getDisplayname() + " " + dd + ".xls";
			File excelFile = new File(path + "/" + fileName);
			FileOutputStream excelOut = new FileOutputStream(excelFile);
			// Set only after the workbook is written and closed. The finally block closes the
			// stream and then uses this flag to delete a half-written file.
			boolean written = false;
			try {
			WritableWorkbook workbook1 = Workbook.createWorkbook(excelOut);
			WritableSheet sheet3 = workbook1.createSheet(
					w.getDisplayname(), 0);

			ExcelUtil excelUtil = new ExcelUtil();
			WritableCellFormat headerStyle = excelUtil.getBoldFontStyle("宋体",
					10);
			headerStyle.setBorder(Border.ALL, BorderLineStyle.THIN);
			headerStyle.getBackgroundColour();
			headerStyle.setBackground(Colour.GREY_25_PERCENT);
			headerStyle.getAlignment();
			headerStyle.setAlignment(Alignment.CENTRE);

			WritableCellFormat contentStyle = excelUtil.getFontStyle("宋体", 10);
			contentStyle.getAlignment();
			contentStyle.setAlignment(Alignment.CENTRE);
			contentStyle.setBorder(Border.ALL, BorderLineStyle.THIN);
			contentStyle.getBackgroundColour();
			contentStyle.setBackground(Colour.LIGHT_GREEN);

			WritableCellFormat contentMoneyStyle = excelUtil.getMoneyFontStyle(
					"宋体", 10);
			contentMoneyStyle.setBorder(Border.ALL, BorderLineStyle.THIN);
			contentMoneyStyle.getBackgroundColour();
			contentMoneyStyle.setBackground(Colour.LIGHT_GREEN);

			int h = 0;
			int k = 0;
			List fields=w.getView(viewName).getFieldList();
			int isOrNo=0;
			// Column 0 of the header row holds the name title, which is why view fields are placed
			// from column 1.
			excelUtil.write(0, h, "名称", sheet3, headerStyle);
			sheet3.setColumnView(0, 80);
			
			for(int i=0;i<fields.size();i++){
				WorkitemFormField f = (WorkitemFormField) fields.get(i);
				if(isOrNo==1){
					excelUtil.write(i, h, f.getDisplayName(), sheet3, headerStyle);
				    int width=	Integer.parseInt(f.getWidth().replace("px", ""));
				    if(width==0)
				    	width=120;
				   
				    int	fieldWidth=((width+30)/7);
				    if(fieldWidth==0)
				    	fieldWidth=80;

	    		    sheet3.setColumnView(i, fieldWidth);
				}
				
				if(isOrNo==0){
					excelUtil.write(i+1, h, f.getDisplayName(), sheet3, headerStyle);
				    // A width of 150px gives (150+30)/7 = 25. A width of 0 is first replaced by
				    // 120, giving 21, so the 80 fallback is reached only for a negative width.
				    int width=	Integer.parseInt(f.getWidth().replace("px", ""));
				    if(width==0)
				    	width=120;
				   
				    int	fieldWidth=((width+30)/7);
				    if(fieldWidth==0)
				    	fieldWidth=80;

	    		    sheet3.setColumnView(i+1, fieldWidth);
				}
			}
			Hashtable workItemfield = w.getField();
			WorkitemFormField ci;
			for (int l = 0; l < list.size(); l++) {

				// Row 0 is the header, so data rows start at row 1.
				h++;
				List rowList = (List) list.get(l);
				for (k = 0; k < rowList.size(); k++) {

					ci = (WorkitemFormField) rowList.get(k);
					String workFlowValue = null;
					WorkitemField wi = (WorkitemField) workItemfield.get(ci.getName());
				
						// Null or empty values in these cells are written as 0; a non-numeric
						// value throws NumberFormatException, which lands in the generic handler
						// below.
						if (wi.getType().getDatatype() == 2) {
							workFlowValue = ci.getValue();
							if (workFlowValue == null
									|| "".equals(workFlowValue)) {
								workFlowValue = "0";
							}
							Double workFlowdValue = Double
									.parseDouble(workFlowValue);
							excelUtil.writeNumber(k, h, workFlowdValue, sheet3,
									contentMoneyStyle);
						} else {
							excelUtil.write(k, h, ci.getValue(), sheet3,
									contentStyle);
						}
				}
			}

			workbook1.write();
			workbook1.close();
			written = true;
			} finally {
				excelOut.close();
				if (!written) {
					excelFile.delete();
				}
			}

			return fileName;
		} catch (IOException e) {
			e.printStackTrace();
			log.error("makePWarpExcel()" + " [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		} catch (BiffException e) {
			e.printStackTrace();
			log.error("makePWarpExcel()" + " [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			log.error("makePWarpExcel()" + " [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}
}
