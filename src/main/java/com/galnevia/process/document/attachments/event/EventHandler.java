/*
 * Records the network name of the uploader's address for an uploaded file in one of four tables
 * chosen by a numeric flag. It resolves the subnet through PropertiesSubnetMask and writes the row
 * through the handler's DBManager.
 */
package com.galnevia.process.document.attachments.event;

import com.galnevia.business.utils.PropertiesSubnetMask;
import com.galnevia.process.document.attachments.vo.FileInfoVO;
import com.galnevia.process.event.exceptions.HandleException;
import com.galnevia.process.event.handler.DispatchHandler;

import java.net.InetAddress;

public class EventHandler extends DispatchHandler {

	/**
	 * Indexed by flag minus 1, so flag 1 selects external_file_obj and flag 4 selects
	 * external_file_workflow.
	 */
	private static final String tables[] = {"external_file_obj","external_file_interact","external_file_doc","external_file_workflow"};
	/**
	 * 上传附件
	 * @param parameter :0-FileInfoVO  1-FLAG 表示插入那个表
	 * @throws HandleException
	 */
	public void upload(Object... parameter) throws HandleException {
		FileInfoVO fileInfo = (FileInfoVO)parameter[0];  
		// A non-numeric flag throws NumberFormatException here, outside the try, while a flag
		// outside 1 to 4 returns without writing.
		int flag = Integer.parseInt((String)parameter[1]);
		if(flag < 1 || flag > 4) return ;
		try {
		    String ipAdd = getUserInfo().getIPAddr();
		    // The IPv6 loopback is replaced with the local host address before the subnet lookup.
		    if("0:0:0:0:0:0:0:1".equals(ipAdd)){
		    	ipAdd = InetAddress.getLocalHost().getHostAddress().toString();
		    }
		    String netName = PropertiesSubnetMask.getInstance().getSubnetGateByIp(ipAdd).getNetName();
		    String sql = new StringBuilder("insert into ")
		    	.append(tables[flag - 1])
		    	.append(" (fileid, netname) values(")
		    	.append(fileInfo.getFileID())
		    	.append(", '")
		    	.append(netName == null ? "" : netName)
		    	.append("')")
		    	.toString();
		    this.getDBManager().update(sql);
		} catch (Exception e) {
			// Failures are only printed, so the caller sees no exception and no row is written.
			e.printStackTrace();
		} 
	}
}
