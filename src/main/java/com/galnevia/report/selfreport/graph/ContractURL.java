/*
 * Builds the address that opens a contract window in three frames. The right-frame action address
 * is built first, then embedded after the window title, the top-frame title settings and the
 * left-frame navigation settings of a window-opening address.
 */
package com.galnevia.report.selfreport.graph;

public class ContractURL implements IURL {	
	/**
	 * The contract type argument is not used, so the result equals the three-argument call.
	 */
	public String loadURL(int objecttype,int objectid,String objName,int contracttype){
		return loadURL(objecttype,objectid,objName);
	}

	public String loadURL(int objecttype,int objectid,String objName){
		String wtitle = "合同管理";
		String objtitle = "合同管理";
		String icon = "open_contract.gif";
		String navitem = "contractBar";
		String toolbar="/project/finance/contractMenuAction.do";
		StringBuffer buf = new StringBuffer();
		buf.append(toolbar).append("?objectID=").append(objecttype);
		buf.append(";workItemID=").append(objectid);
		buf.append(";parentid=").append(0);
		buf.append(";contractID=").append(objectid);
		buf.append(";flag=finance");
		// The contract type sent to the right frame is fixed at 10, whatever the caller passes.
		buf.append(";contractType=").append(10);
		StringBuffer buff = new StringBuffer();
		buff.append("/project/vframe/openWindowAction.do?");
		buff.append("winTitle=").append(wtitle);
		buff.append("&topFrame=objTitle=").append(objtitle);
		buff.append(";objName=").append(NameValider.validName(objName));
		buff.append(";objType=信息").append(";objIcon=").append(icon);
		buff.append("&leftFrame=").append("fileName=").append(navitem);
		buff.append(";objectID=").append(objecttype);
		buff.append(";projectID=").append(0);
		buff.append(";workItemID=").append(objectid);
		buff.append(";disable=false;loadextramenu=1");
		buff.append(";display=1;start=1;limit=50;rtype=1;iid=").append(objectid);
		buff.append(";eid=").append(objecttype);
		// Any '&' becomes ';' so the embedded address cannot add top-level parameters. For type 5
		// and id 42 the result ends
		// rightFrame=/project/finance/contractMenuAction.do?objectID=5;workItemID=42;parentid=0;contractID=42;flag=finance;contractType=10.
		buff.append("&rightFrame=").append(buf.toString().replaceAll("&",";"));
		return buff.toString();
	}
}
