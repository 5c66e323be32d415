/*
 * Writes a task tracking view to an .xls file with JExcelAPI and returns the new file's name.
 * exportExcel first prepares the target directory, then builds four cell formats and writes a
 * header row from the view's field list. It then writes an optional title row when no task id is
 * given, followed by one row per work item. The flags, keyTask and sequencekey fields are never
 * written. Each later column shifts left by the number of fields skipped before it. The
 * sequencekey length is still used to indent the task name.
 */
package com.galnevia.process.wbs.task.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.utils.ExcelUtil;

import java.io.File;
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

public class TaskPlanTrackViewExportExcel {
	
	/**
	 * The logger is created under the WorkItemDAO class name, so its messages appear under that
	 * logger rather than this class.
	 */
	private ILogger log =LoggerManager.getInstance().create(com.galnevia.process.mywork.dao.WorkItemDAO.class.getName());		
	@SuppressWarnings("unchecked")
	public String exportExcel(List workItems,String filePath,WorkItem wi,String viewCode , String taskId , String taskName) throws Exception{
		WritableWorkbook book = null;
		try{
			Date date=new Date();
			long time = date.getTime();	
			File file2=new File(filePath);
			//目录不存在时创建文件目录
			if(!file2.exists()){ 
				file2.mkdirs();
			}
			else {
				//如果目录存在，那么删除100分钟前生成的旧文件，以免占用空间
				File[] files=file2.listFiles();
				// time was taken before this shift, so the file name keeps the call time. The
				// cutoff here is 100 minutes earlier, e.g. a call at 12:00 deletes files last
				// modified before 10:20.
				date.setMinutes(date.getMinutes()-100);
				for(int index=0;index<files.length;index++){					
					if(date.getTime()>files[index].lastModified()){
						files[index].delete();	
					}					
				}				
			}
			// The name is built from the millisecond timestamp, and the caller combines it with
			// filePath to locate the file.
			String filepath = "任务跟踪视图" + time + ".xls";
			book = Workbook.createWorkbook(new File(filePath + "/" + filepath));	
			WritableSheet sheet = book.createSheet(wi.getDisplayname(), 0);											
			ExcelUtil excel = new ExcelUtil();
			WritableCellFormat writeCellHeaderFormat = excel.getBoldFontStyle("宋体",10);	
			writeCellHeaderFormat.setBorder(Border.ALL,BorderLineStyle.THIN);
			writeCellHeaderFormat.getBackgroundColour();
			writeCellHeaderFormat.setBackground(Colour.GREY_25_PERCENT);
			writeCellHeaderFormat.getAlignment();
			writeCellHeaderFormat.setAlignment(Alignment.CENTRE);
			
			WritableCellFormat writeCellFormat = excel.getFontStyle("宋体", 10);	
			writeCellFormat.getAlignment();
			writeCellFormat.setAlignment(Alignment.CENTRE);
			writeCellFormat.setBorder(Border.ALL, BorderLineStyle.THIN);
			writeCellFormat.getBackgroundColour();
			writeCellFormat.setBackground(Colour.LIGHT_GREEN);
			
			// Left-aligned variant used only for task names, so the indentation spaces stay
			// visible.
			WritableCellFormat writeCellFormat_0 = excel.getFontStyle("宋体", 10);	
			writeCellFormat.getAlignment();
			writeCellFormat_0.setAlignment(Alignment.LEFT);
			writeCellFormat_0.setBorder(Border.ALL, BorderLineStyle.THIN);
			writeCellFormat.getBackgroundColour();
			writeCellFormat_0.setBackground(Colour.LIGHT_GREEN);
			
			WritableCellFormat writeMoneyFormat = excel.getMoneyFontStyle("宋体",10);	
			writeMoneyFormat.setBorder(Border.ALL,BorderLineStyle.THIN);
			writeMoneyFormat.getBackgroundColour();
			writeMoneyFormat.setBackground(Colour.LIGHT_GREEN);
			
			// nr is the current sheet row; 0 is the header, and each data row increments it before
			// writing.
			int nr = 0;
			List fieldList = wi.getView(viewCode).getFieldList();
			//excel 第一行的表头
			int cpLd=0;
			for (int j = 0; j < fieldList.size(); j++) {
				WorkitemFormField formField = (WorkitemFormField)fieldList.get(j);
				 if(formField.getName().equalsIgnoreCase("flags")){
					  cpLd++;
					    continue;
					}
				  else if(formField.getName().equalsIgnoreCase("keyTask")){
					  	cpLd++;
					  	continue;
				  }
				  else if(formField.getName().equalsIgnoreCase("sequencekey")){
					  	cpLd++;
					  	continue;
				  }
				  else if(cpLd==0){
					  excel.write(j, nr, formField.getDisplayName(), sheet, writeCellHeaderFormat);
					// 设置默认的列宽
						String fWidth = formField.getWidth().replace("px", "");
						// Width is the view's pixel width converted to characters: "100px" gives
						// (100+30)/7 = 18, and 0 is first replaced by 120, giving 21. A width that
						// is not numeric after removing px throws NumberFormatException.
						int width = Integer.parseInt(fWidth);
						width = width == 0 ? 120 : width;
						width = (width + 30) / 7;
						width = width == 0 ? 80 : width;
						sheet.setColumnView(j, width);
				  }else{
	            	excel.write(j-cpLd, nr, formField.getDisplayName(), sheet, writeCellHeaderFormat);
					// 设置默认的列宽
					String fWidth = formField.getWidth().replace("px", "");
					int width = Integer.parseInt(fWidth);
					width = width == 0 ? 120 : width;
					width = (width + 30) / 7;
					width = width == 0 ? 80 : width;
					sheet.setColumnView(j-cpLd, width);
	            }
			}					
			Hashtable field = wi.getField();
			//未指定任务时,先添加一行,只在任务名称列写入传入的名称
			if("".equals(taskId)){
				if(workItems.size() > 0){					
					int cpLd2=0;
					nr++;
					List formFields = (List) workItems.get(0);
					for (int j = 0; j < formFields.size(); j++) {
						WorkitemFormField formField = (WorkitemFormField) formFields.get(j);
						 if(formField.getName().equalsIgnoreCase("flags")){
							  cpLd2++;
							    continue;
							}
						  else if(formField.getName().equalsIgnoreCase("keyTask")){
							  	cpLd2++;
							  	continue;
						  }
						  else if(formField.getName().equalsIgnoreCase("sequencekey")){
							  	cpLd2++;
							  	continue;
						  }
			            	if("taskname".equalsIgnoreCase(formField.getName())){
			            		   excel.write(j-cpLd2, nr, taskName, sheet, writeCellFormat_0);
			            	}
			            	else
			            		excel.write(j-cpLd2, nr, "", sheet, writeCellFormat);		
					}
				}
			}			
			for (int i = 0; i < workItems.size(); i++) {
				// The skip count is reset for each row because every row recounts its own skipped
				// fields.
				cpLd=0;
				//工作项
				nr++;
				List formFields = (List) workItems.get(i);
				//按层级(sequencekey 长度)缩进任务名称
				String keyTask="   ";
				for (int j = 0; j < formFields.size(); j++) {
					WorkitemFormField formField = (WorkitemFormField) formFields.get(j);
					if (formField.getName().equalsIgnoreCase("sequencekey")) {
						Long numberBlank = Long.valueOf(formField.getValue().length())/Long.valueOf(4);
						for(int z =0;z<numberBlank;z++){
							keyTask+="   ";
						}
					}
				}
				for (int j = 0; j < formFields.size(); j++) {
					WorkitemFormField formField = (WorkitemFormField) formFields.get(j);
                  if(formField.getName().equalsIgnoreCase("flags")){
					    cpLd++;
					    continue;
					}else if(formField.getName().equalsIgnoreCase("keyTask")){
						  	cpLd++;
						  	continue;
					}else if(formField.getName().equalsIgnoreCase("sequencekey")){
						  	cpLd++;
						  	continue;
					}
					// Every non-skipped field name must exist in wi.getField(), or this lookup
					// throws. Datatype 2 values are parsed as doubles and written with the money
					// format, so an empty value there throws.
					if (((WorkitemField) field.get(formField.getName()))
							.getType().getDatatype() == 2) {
						excel.writeNumber(j-cpLd, nr, Double
								.parseDouble((formField.getValue())), sheet,writeMoneyFormat);
					} else {
		            	if("taskname".equalsIgnoreCase(formField.getName())){
		            		   excel.write(j-cpLd, nr, (keyTask+formField.getValue()), sheet, writeCellFormat_0);
		            	}
		            	else excel.write(j-cpLd, nr, formField.getValue(), sheet, writeCellFormat);		
		            }
				}
			}	
			// book is set to null after a successful close, so the finally block does not close it
			// a second time.
			book.write();
			book.close();
			book = null;
			return filepath;
		}catch(IOException e){
			e.printStackTrace();
			log.error("makePWarpExcel() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		} catch (BiffException e) {
			e.printStackTrace();
			log.error("makePWarpExcel() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			log.error("makePWarpExcel() [message]:" + e.getMessage()
					+ " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		} finally {
			// On a failure path the workbook may still be open; closing it here releases the file,
			// and any error from close is ignored.
			if (book != null) {
				try {
					book.close();
				} catch (Exception ignore) {
				}
			}
		}		
	}		
}
