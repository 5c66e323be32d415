/*
 * Describes one column of a spreadsheet export: the heading shown, the name of the field it maps
 * to, a width and a data type taken from the TYPE_ constants.
 */
package com.galnevia.business.utils.exportExcelUtil.vo;

public class ExportExcelTitleVO {
	  public static final int TYPE_STRING=0;
	  public static final int TYPE_STRINGS=1;
	  public static final int TYPE_MONEY=2;
	  public static final int TYPE_NUMBER=4;
	  public static final int TYPE_DATE=8;
	  public static final int TYPE_IMAGE=110;
	  //对应的显示名称
	  private String displayName="";
	  public  String getDisplayName() {
 		return displayName;
	}

	public  int getDataType() {
		return dataType;
	}

	public void setDataType(int dataType) {
		this.dataType = dataType;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	//对应的VO的字段名称
	  private String name="";
	  //宽度
	  private int width = 0;
	  //数据类型
	  private int dataType=0;

	  public String getName() {
	    return name;
	  }
	  /**
	   * Null becomes an empty string and names are stored upper-cased, so getName never returns
	   * null.
	   */
	  public void setName(String value) {
	    if (value==null) value = "";
	    this.name = value.toUpperCase();
	  }
	  public int getWidth() {
	    return width;
	  }
	  public void setWidth(int width) {
	    this.width = width;
	  }
	}
