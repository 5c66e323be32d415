/*
 * Holds the parameters for opening a WBS task window and turns them into a request URL for a fixed
 * action path. Callers set the file name, meta type, object id, optional selected menu item and a
 * window type through one of two setters, then call getURL, which reads each value back through
 * its getter.
 */
package com.galnevia.vframe.vo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class WinLeftInfoWBS {
	public static final String WINTYPE_STD = "wbs_task_std";

	public static final String WINTYPE_STD2 = "wbs_task_std2";

	public static final String WINTYPE_2ND = "wbs_task_2nd";

	public static final String WINTYPE_2ND2 = "wbs_task_2nd2";

	public static final String MENUITEM_ID_FOLOW = "20";

	public static final String MENUITEM_ID_SUMMARY = "21";

	public static final String MENUITEM_ID_CHILDLIST = "22";

	public static final String MENUITEM_ID_DETAIL = "23";

	public static final String MENUITEM_ID_USERDEFINE = "24";

	public static final String MENUITEM_ID_DOCUMENT = "25";

	public static final String MENUITEM_ID_FLOW = "27";

	/**
	 * Path placed before the query string of every URL built by getURL; no setter changes it.
	 */
	private String action = "/project/vframe/openWindowMenuAction.do";

	private String fileName = "";

	/**
	 * Left null unless set; getURL then leaves out the selectItemID parameter.
	 */
	private Integer selectItemID = null;

	private Integer wbsObjId = null;

	private Integer metaType = null;

	private String winType = null;

	/**
	 * Only fileName is URL-encoded; metaType, wbsObjId and winType are appended as they are, so an
	 * unset one appears as the text "null". extraParams must not be null and is added verbatim
	 * after an '&' when not empty. Example: fileName "a b", metaType 3, wbsObjId 7, winType
	 * "wbs_task_std", no selection, extraParams "" gives
	 * /project/vframe/openWindowMenuAction.do?fileName=a+b&ignoreParam=ignoreParam&metaType=3&wbsObjId=7&winType=wbs_task_std.
	 */
	public String getURL(String extraParams) {
		StringBuffer buffer = new StringBuffer();
		try {
			// String.valueOf turns a null fileName into the text "null" rather than failing.
			buffer.append("fileName=" + URLEncoder.encode(String.valueOf(getFileName()), "GBK"));
		} catch (UnsupportedEncodingException e) {
			// GBK is not among the charsets every Java platform must support, so the checked
			// exception is rethrown unchecked.
			throw new IllegalStateException(e);
		}
		buffer.append("&ignoreParam=ignoreParam");
		buffer.append("&metaType=" + getMetaType());
		buffer.append("&wbsObjId=" + getWbsObjId());
		buffer.append("&winType=" + getWinType());
		if (getSelectItemID() != null) {
			buffer.append("&selectItemID=" + getSelectItemID());
		}
		if (extraParams.length() > 0) {
			buffer.append("&" + extraParams);
		}

		return this.action + "?" + buffer.toString();
	}

	public String getWinType() {
		return this.winType;
	}

	/**
	 * Only the exact string "0" selects WINTYPE_STD2; any other value, null included, selects
	 * WINTYPE_STD.
	 */
	public void setWinTypeSTD(String bFollow) {
		if ("0".equals(bFollow))
			this.winType = "wbs_task_std2";
		else
			this.winType = "wbs_task_std";
	}

	/**
	 * Same rule as setWinTypeSTD: "0" selects WINTYPE_2ND2, anything else WINTYPE_2ND.
	 */
	public void setWinType2ND(String bFollow) {
		if ("0".equals(bFollow))
			this.winType = "wbs_task_2nd2";
		else
			this.winType = "wbs_task_2nd";
	}

	public Integer getWbsObjId() {
		return this.wbsObjId;
	}

	public void setWbsObjId(Integer wbsObjId) {
		this.wbsObjId = wbsObjId;
	}

	public Integer getMetaType() {
		return this.metaType;
	}

	public void setMetaType(Integer metaType) {
		this.metaType = metaType;
	}

	public String getFileName() {
		return this.fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public Integer getSelectItemID() {
		return this.selectItemID;
	}

	public void setSelectItemID(Integer selectItemID) {
		this.selectItemID = selectItemID;
	}
}
