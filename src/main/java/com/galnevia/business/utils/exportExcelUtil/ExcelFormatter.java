package com.galnevia.business.utils.exportExcelUtil;

import jxl.format.Alignment;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.write.Blank;
import jxl.write.Label;
import jxl.write.WritableCell;
import jxl.write.WritableCellFormat;
import jxl.write.WriteException;

public class ExcelFormatter {
	
	public ExcelFormatter() {
	}
	
	/**
	 * Create a new cell at the given column and row based on the content type
	 * and use destFormat to format the cell.
	 * @param col
	 * @param row
	 * @param originalCellContent
	 * @param destFormat
	 * @return
	 */
	public static WritableCell cloneCellWithValue(int col,int row,Object originalCellContent, WritableCellFormat destFormat) {
		WritableCell newcell = null;
		// A null value becomes a styled blank cell and a String a text label. Any other value is
		// parsed as a number from its toString(), so a non-numeric object throws
		// NumberFormatException.
		if (null == originalCellContent) {
			newcell = new Blank(col,row,destFormat);
		} else if (originalCellContent instanceof String) {
			newcell = new Label(col,row,originalCellContent.toString(),destFormat);
		}else{
			newcell = new jxl.write.Number(col,row,new Double(originalCellContent.toString()),destFormat);
		}
		return newcell;
	}
	
	/**
	 * Get a writable cell format
	 * @return
	 */
	public static WritableCellFormat getWritableCellFormatCellFormat(){
		// The cell is centred with thin borders. A WriteException is only printed, and the format
		// is returned anyway.
		WritableCellFormat  wcfFC = new WritableCellFormat ();
		try{
	        wcfFC.setAlignment(Alignment.CENTRE);  
	        wcfFC.setBorder(Border.ALL, BorderLineStyle.THIN); 
		}catch(WriteException e) {
		   e.printStackTrace();
	    }
		return wcfFC;
	}
}
