/*
 * Writes a list of phase or step records into a one-sheet .xls workbook with the jxl library and
 * returns the name of the file it created. export gets a fresh file from getFileOs, then calls
 * genFirstRow to write the bold header row and genContent to write one row per JSON record, then
 * writes and closes the workbook. The row field is shared by both writers, so genFirstRow must run
 * first, while row is still 0. getFileOs sets filename, and export returns it. Column 0 holds a
 * status label built from each record's flag, and columns 1..n follow the order of the column
 * list.
 */
package com.galnevia.process.system.plan;

import com.galnevia.business.utils.exportExcelUtil.ExcelFormatter;
import com.galnevia.process.treeView.vo.TreeViewShowColumn;
import com.galnevia.web.utils.ExcelUtil;

import java.io.File;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class ExportExcel4Phase
{

	/**
	 * Current sheet row. It starts at 0 for the header and is incremented before each data row.
	 * genContent leaves it five rows past the last record, so a second export on the same instance
	 * would start lower on the sheet.
	 */
	private int row = 0;
	
	private String filename = "";

	/**
	 * @return 生成的文件名
	 */
	public String export(String _dir, LinkedList<TreeViewShowColumn> list,
			JSONArray array) throws Exception
	{
		WritableWorkbook excel = null;
		try
		{
			
			String sheetName = "我的项目活动";
			File os = getFileOs(_dir, sheetName);
			excel = Workbook.createWorkbook(os);
			WritableSheet sheet = excel.createSheet(sheetName, 0);
			ExcelUtil excelUtil=new ExcelUtil();
			genFirstRow(list, excelUtil, sheet);
	
			genContent(list, array, excelUtil, sheet);
			excel.write();
			// The workbook reference is cleared before close, so if close throws, the catch block
			// does not close it a second time.
			WritableWorkbook written = excel;
			excel = null;
			written.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			if (excel != null)
			{
				try
				{
					excel.close();
				}
				catch (Exception ce)
				{
					ce.printStackTrace();
				}
			}
			// The exception is rethrown after the workbook is closed, so the caller sees the
			// failure. A partly written file may remain in the directory.
			throw e;
		}
		return filename;
	}

	private void genFirstRow(LinkedList<TreeViewShowColumn> list,ExcelUtil excelUtil,
			WritableSheet sheet)
			throws Exception
	{
		WritableCellFormat bold_font = getBoldFont(excelUtil);
		
		int _cell = 1;
		WritableCell wc = sheet.getWritableCell(0, row);
		WritableCell newCell = ExcelFormatter.cloneCellWithValue(0, row, "标识",
				bold_font);
		sheet.addCell(newCell);
		// Column 0, the status column, gets a fixed width of 20 characters.
		sheet.setColumnView(0, 20);
		
		Iterator<TreeViewShowColumn> iterator = list.iterator();
		while (iterator.hasNext())
		{
			TreeViewShowColumn treeViewShowColumn = iterator
					.next();
			String $displayName = treeViewShowColumn.getDisplayName();
			String $width = treeViewShowColumn.getWidth() + "";
			if ($displayName == null)
			{
				$displayName = "";
			}
			if ($width == null)
			{
				$width = "0";
			}
			wc = sheet.getWritableCell(_cell, row);
			newCell = ExcelFormatter.cloneCellWithValue(_cell, row,
					$displayName, bold_font);
			sheet.addCell(newCell);
			// The configured width is divided by 10 to get a character width. For example, 150
			// gives 15, while 0 gives 16. A value below 10 divides to 0 and also falls back to 16.
			int width=Integer.parseInt($width);

			width=width==0?16:(width)/10;
			sheet.setColumnView(_cell, width==0?16:width);
			_cell++;
		}
		
	}

	private void genContent(LinkedList<TreeViewShowColumn> list,
			JSONArray array, ExcelUtil excelUtil, WritableSheet sheet)
			throws Exception
	{
		WritableCellFormat normal_font = getNormalFont(excelUtil);
		WritableCellFormat word_left_normal_font = getNormal2LeftFont(excelUtil);
		WritableCellFormat number_normal_font= getDataAndNumberFont(excelUtil);
		
		// For each record, row advances first, and then columns 1..list.size() are filled in list
		// order. Column 0 is written only while handling the first column.
		for (int k = 0; k < array.size(); k++)
		{
			row++;
			JSONObject jsonObject = array.getJSONObject(k);
			String $phaseorstep = jsonObject.getString("phaseorstep");
			String $sequencekey = jsonObject.getString("sequencekey");
			WritableCell newCell = null;
			for (int j = 1; j <= list.size(); j++)
			{
				TreeViewShowColumn treeViewShowColumn = list
						.get(j - 1);
				String $fieldName = treeViewShowColumn.getFieldName();
				int $fieldType = treeViewShowColumn.getFieldType();
				if ($fieldName == null)
				{
					// A column without a field name aborts the whole export through the rethrow in
					// export.
					throw new Exception("字段名不能为空，请设置字段名！");
				}
				//默认阶段或者name
				else if ("a1".equals($fieldName))
				{
					$fieldName = "phaseName";
				}

				// A key that is missing from the record becomes an empty cell instead of throwing.
				String $fieldValue = jsonObject.get($fieldName)==null?"":jsonObject.getString($fieldName);
				WritableCell wc = sheet.getWritableCell(j, row);
				if (j == 1)
				{
					// The flag must split on "-" into at least five parts, because indexes 0, 1, 2
					// and 4 are read. For example, "2-1-0-x-1" becomes 红灯-当前阶段-未完成-流程中. Any first
					// part other than 1 or 2 gives the same label as 0.
					String[] res_flag = jsonObject.getString("flag").split("-");
					String res = "";
					if("0".equals(res_flag[0]))
					{
						res=res+"绿灯";
					}
					else if("1".equals(res_flag[0]))
					{
						res=res+"黄灯";
					}
					else if("2".equals(res_flag[0]))
					{
						res=res+"红灯";
					}
					else
					{
						res=res+"绿灯";
					}
					if("1".equals(res_flag[1]))
					{
						res=res+"-"+"当前阶段";
					}
					else 
					{
						res=res+"-"+"非当前阶段";
					}
					if("1".equals(res_flag[2]))
					{
						res=res+"-"+"完成";
					}
					else 
					{
						res=res+"-"+"未完成";
					}
					if("1".equals(res_flag[4]))
					{
						res=res+"-"+"流程中";
					}
					else 
					{
						res=res+"-"+"未在流程中";
					}
					newCell = ExcelFormatter
					.cloneCellWithValue(0,row, res, normal_font);
					sheet.addCell(newCell);
					
					// The first data column is left aligned and indented by
					// genSpace2FirstColumnStr according to the record's sequencekey.
					newCell = ExcelFormatter
					.cloneCellWithValue(j,row, genSpace2FirstColumnStr($sequencekey,$fieldValue), word_left_normal_font);
				}
				else
				{
					// Field types 4 and 8 are written unchanged but right aligned. Type 2 is
					// formatted by convert2Money, and every other type is centred text.
					if ($fieldType == 4 || $fieldType == 8)
					{
						newCell = ExcelFormatter.cloneCellWithValue(j, row,
								$fieldValue, number_normal_font);
					}
					else if($fieldType==2)
					{
						if("".equals($fieldValue))
						{
							newCell = ExcelFormatter.cloneCellWithValue(j, row,
									$fieldValue, number_normal_font);
						}
						else
						{
							// A non-numeric type-2 value throws NumberFormatException here and
							// aborts the export.
							Double $budget_value = Double.valueOf($fieldValue);
							newCell = ExcelFormatter.cloneCellWithValue(j, row,convert2Money($budget_value),
									number_normal_font);							
						}
					}
					else
					{
						newCell = ExcelFormatter.cloneCellWithValue(j, row,
								$fieldValue, normal_font);
					}
				}

				sheet.addCell(newCell);
			}
		}
		row=row+5;
	}

	//按sequencekey的长度在前面填充空格，表示层级缩进
	private String genSpace2FirstColumnStr(String sequencekey,String sequencestring){
		// Adds one space per character of sequencekey, so "0102" yields four leading spaces.
		String ret="";
		int x=0;
		while(x<sequencekey.length()){
			ret=ret +" ";
			x++;
		}
		return ret+sequencestring; 
	}
	
	
	/**
	 * Exceptions are printed and swallowed, so the caller can receive null or a partly configured
	 * format. The three normal formats below differ from one another only in alignment.
	 */
	private WritableCellFormat getBoldFont(ExcelUtil excelUtil)
	{
		WritableCellFormat bold_font = null;
		try
        {
			bold_font=excelUtil.getBoldFontStyle("宋体",10);
			bold_font.setBorder(Border.ALL,  BorderLineStyle.THIN);
			
			bold_font.getBackgroundColour();
			bold_font.setBackground(Colour.GREY_25_PERCENT);
			bold_font.getAlignment();
			bold_font.setAlignment(Alignment.CENTRE);
        }
        catch (Exception e)
        {
	        e.printStackTrace();
        }
	
	    return bold_font;
	}
	
	
	private WritableCellFormat getNormal2LeftFont(ExcelUtil excelUtil)
	{
		WritableCellFormat word_left_normal_font = null;
		try
        {
			word_left_normal_font=excelUtil.getFontStyle("宋体",10);
			word_left_normal_font.getAlignment();
			word_left_normal_font.setAlignment(Alignment.LEFT);
	        word_left_normal_font.setBorder(Border.ALL,  BorderLineStyle.THIN);
	        word_left_normal_font.getBackgroundColour();
	        word_left_normal_font.setBackground(Colour.LIGHT_GREEN);
        }
        catch (Exception e)
        {
	        e.printStackTrace();
        }
	
	    return word_left_normal_font;
	}
	
	private WritableCellFormat getNormalFont(ExcelUtil excelUtil)
	{
			WritableCellFormat normal_font = null;
			try
	        {
				normal_font=excelUtil.getFontStyle("宋体",10);
				normal_font.getAlignment();
		        normal_font.setAlignment(Alignment.CENTRE);
		        normal_font.setBorder(Border.ALL,  BorderLineStyle.THIN);
		        normal_font.getBackgroundColour();
		        normal_font.setBackground(Colour.LIGHT_GREEN);
	        }
	        catch (Exception e)
	        {
		        e.printStackTrace();
	        }
		
		    return normal_font;
	}
	
	private WritableCellFormat getDataAndNumberFont(ExcelUtil excelUtil)
	{
			WritableCellFormat data_or_number_format = null;
			try
	        {
				data_or_number_format=excelUtil.getFontStyle("宋体",10);
				data_or_number_format.getAlignment();
				data_or_number_format.setAlignment(Alignment.RIGHT);
		        data_or_number_format.setBorder(Border.ALL,  BorderLineStyle.THIN);
		        data_or_number_format.getBackgroundColour();
		        data_or_number_format.setBackground(Colour.LIGHT_GREEN);
	        }
	        catch (Exception e)
	        {
		        e.printStackTrace();
	        }
		
		    return data_or_number_format;
	}
	/**
	 * Creates the directory if it is absent. Otherwise it deletes every file in it that was last
	 * modified more than 100 minutes ago, then builds a timestamped file name.
	 */
	private File getFileOs(String _dir, String projectNameFlag)
	{
		Date date = new Date();
		// The timestamp is taken before the date is moved back 100 minutes, so the file name
		// carries the current time.
		long dateLong = date.getTime();

		File dirDownLoad = new File(_dir);
		if (!dirDownLoad.exists())
		{
			dirDownLoad.mkdirs();
		}
		else
		{
			File[] fs = dirDownLoad.listFiles();
			date.setMinutes(date.getMinutes() - 100);
			for (int i = 0; i < fs.length; i++)
			{
				if (date.getTime() > fs[i].lastModified())
				{
					fs[i].delete();
				}
			}

		}
		// For example, the name is the sheet name, a space, the epoch milliseconds and ".xls". It
		// is stored in the field so that export can return it.
		filename = projectNameFlag.concat(" " + dateLong) + ".xls";
		return new File(_dir + "/" + filename);
	}

	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}
	/**
	 * Formats with the default-locale number format, which uses grouping and up to three fraction
	 * digits, then pads. For example, 1234.5 becomes "1,234.5"; substring(5,6) is ".", of length
	 * 1, so the result is "1,234.50". 1234 becomes "1,234.00", and 0 becomes "0.00".
	 */
	private String convert2Money(double $budget_value){
		String ret = "";
		ret=DecimalFormat.getNumberInstance().format($budget_value);
		if (!"0".equals(ret)) {
			int dotIndex = ret.indexOf(".");//.号的index
			if (dotIndex>0) {
				String temp = ret.substring(dotIndex,ret.length()-1);
				if (temp.length()==1) {
					ret = ret + "0";
				}
			}else{
				ret = ret + ".00";
			}
		}else{
			ret = "0.00";
		}
		return ret;
	}
}
