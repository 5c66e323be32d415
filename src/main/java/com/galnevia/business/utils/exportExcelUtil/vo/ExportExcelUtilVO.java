/*
 * Bundles the settings of one export: output file name, first row and a raw list of column
 * descriptors.
 */
package com.galnevia.business.utils.exportExcelUtil.vo;

import java.util.ArrayList;
import java.util.List;

public class ExportExcelUtilVO {
	  private List titleVOList=new ArrayList();
	  private String filename="";
	  private int firstRow;

	  public int getFirstRow() {
		return firstRow;
	}
	public void setFirstRow(int firstRow) {
		this.firstRow = firstRow;
	}
	public String getFilename() {
	    return filename;
	  }
	  public void setFilename(String filename) {
	    this.filename = filename;
	  }
	  /**
	   * Returns the held list itself, so entries added to it change this object.
	   */
	  public List getTitleVOList() {
	    return titleVOList;
	  }
	  public void setTitleVOList(List titleVOList) {
	    this.titleVOList = titleVOList;
	  }

	}
