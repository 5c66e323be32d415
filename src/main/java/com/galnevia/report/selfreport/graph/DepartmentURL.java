/*
 * Builds the address that opens a department window in three frames. The department toolbar action
 * address becomes the right-frame value, placed after the top-frame title and left-frame
 * navigation settings of a window-opening address.
 */
package com.galnevia.report.selfreport.graph;

public class DepartmentURL implements IURL {	
	/**
	 * The last argument is ignored, and the call delegates to the three-argument form.
	 */
	public String loadURL(int objecttype,int objectid,String objName,int proid){
		return this.loadURL(objecttype, objectid, objName);
	}
	public String loadURL(int objecttype,int objectid,String objName){
		String wtitle = "部门";
		String objtitle = "部门";
		String icon = "position_bmjg.gif";
		String navitem = "deptBar";
		String toolbar="/project/org/deptInfoToolbarAction.do";
		StringBuffer buf = new StringBuffer();
		buf.append(toolbar).append("?objectID=").append(objecttype);
		// projectID is sent with an empty value, here and again in the left-frame parameters.
		buf.append(";projectID=");
		buf.append(";workItemID=").append(objectid);
		StringBuffer buff = new StringBuffer();
		buff.append("/project/vframe/openWindowAction.do?");
		buff.append("winTitle=").append(wtitle);
		buff.append("&topFrame=objTitle=").append(objtitle);
		buff.append(";objName=").append(NameValider.validName(objName));
		buff.append(";objType=信息").append(";objIcon=").append(icon);
		buff.append("&leftFrame=").append("fileName=").append(navitem);
		buff.append(";objectID=").append(objecttype);
		buff.append(";projectID=");
		buff.append(";workItemID=").append(objectid);
		buff.append(";disable=false;loadextramenu=1");
		buff.append(";display=1;start=1;limit=50;rtype=1;iid=").append(objectid);
		buff.append(";eid=").append(objecttype);
		// Inner parameters are joined with ';' so they stay inside the rightFrame value. For type
		// 3 and id 7 the result ends
		// rightFrame=/project/org/deptInfoToolbarAction.do?objectID=3;projectID=;workItemID=7.
		buff.append("&rightFrame=").append(buf.toString().replaceAll("&",";"));
		return buff.toString();
	}
}
