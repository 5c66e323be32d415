/*
 * Builds the window-opening URL for a document. The document summary page, keyed by docId, is
 * nested as the right frame inside openWindowAction. The four-argument form ignores the project
 * id.
 */
package com.galnevia.report.selfreport.graph;

public class DocURL implements IURL {	
	public String loadURL(int objecttype,int docid,String objName,int proid){
		return this.loadURL(objecttype, docid, objName);
	}

	public String loadURL(int objecttype,int docid,String objName){
		String wtitle = "文档";
		String objtitle = "文档名称";
		String icon = "open_wdzy.gif";
		String navitem = "docInfo";
		String toolbar="/project/document/docSummary/docSummaryMain.jsp";
		StringBuffer buf = new StringBuffer();
		buf.append(toolbar).append("?docId=").append(docid);
		StringBuffer buff = new StringBuffer();
		buff.append("/project/vframe/openWindowAction.do?");
		buff.append("winTitle=").append(wtitle);
		buff.append("&topFrame=objTitle=").append(objtitle);
		buff.append(";objName=").append(objName);
		buff.append(";objType=基本信息").append(";objIcon=").append(icon);
		buff.append("&leftFrame=").append("fileName=").append(navitem);
		buff.append(";objectID=").append(objecttype);
		// The document id is sent three times in the outer URL: as docId, workItemID and iid.
		buff.append(";docId=").append(docid);
		buff.append(";workItemID=").append(docid);
		buff.append(";disable=false;loadextramenu=1");
		buff.append(";display=1;start=1;limit=50;rtype=1;iid=").append(docid);
		buff.append(";eid=").append(objecttype);
		// Any '&' in the inner URL becomes ';' so it stays a single rightFrame value.
		buff.append("&rightFrame=").append(buf.toString().replaceAll("&",";"));
		return buff.toString();
	}
}
