/*
 * Allows a document or attachment to be downloaded, previewed or updated only from the network it
 * was uploaded from. The base class's handle sets the context, then check sends all three request
 * types to isSameNet. isSameNet resolves the user's current network from the IP address, looks up
 * the stored upload network of the file, and throws DocSecurityException on a mismatch. getFileId
 * works out, and caches, which file id that lookup uses.
 */
package com.galnevia.process.document.listeners;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.PropertiesSubnetMask;
import com.galnevia.process.document.DocSecurityException;
import com.galnevia.process.document.dao.DownloadDocumentDAO;

import java.net.InetAddress;

import org.apache.commons.collections.MapUtils;

public class IpChecker extends DocSecurityRules{
	/**
	 * Tables searched in this order for the upload network of a file.
	 */
	private static final String[] tables = new String[] {"external_file_obj","external_file_interact","external_file_doc","external_file_workflow"};
	/**
	 * 0 means not yet resolved; getFileId stores the resolved id here.
	 */
	private int fileId = 0;
	
	@Override
	public boolean check(String requestType) throws DocSecurityException{
		if(REQUESTTYPE_DOWNLOAD.equals(requestType)){
			return checkDownLoad();
		}else if(REQUESTTYPE_PREVIEW.equals(requestType)){
			return checkPreview();
		}else if(REQUESTTYPE_UPDATE.equals(requestType)){
			return checkUpdate();
		}
		return true;
	}
	
	/**
	 * 下载文档时的安全检查：不同网络禁止下载，如果当前IP无法取到，默认是可以用的。
	 * 
	 * @throws DocSecurityException 不允许时抛出
	 * 
	 * @return boolean 允许时返回true
	 */
	private boolean checkDownLoad() throws DocSecurityException {
		return isSameNet();		
	}
	
	/**
	 * 修改文档时的安全检查：不同网络禁止修改，如果当前IP无法取到，默认是可以用的。
	 * 
	 * @throws DocSecurityException 不允许时抛出
	 * 
	 * @return boolean 允许时返回true
	 */
	private boolean checkUpdate() throws DocSecurityException {
		return isSameNet();
		
	}
	
	/**
	 * 预览文档时的安全检查：不同网络禁止预览，如果当前IP无法取到，默认是可以用的。
	 * 
	 * @throws DocSecurityException 不允许时抛出
	 * 
	 * @return boolean 允许时返回true
	 */
	private boolean checkPreview() throws DocSecurityException {
		return isSameNet();
	}

	/**
	 * 判断上传网络与当前网络是否一致：如果读出来的上传网络是null,则默认是一致的。
	 * 
	 * @return true:属于同一个网络
	 * @throws DocSecurityException 网络不一致时抛出
	 */
	private boolean isSameNet() throws DocSecurityException {
		String netName = null;
		String currentNet = null;
		try {
			String ip = getUserInfo().getIPAddr();
			// The IPv6 loopback address is replaced by the local host's address so that it can be
			// matched against the configured subnets.
			if("0:0:0:0:0:0:0:1".equals(ip)){
				ip = InetAddress.getLocalHost().getHostAddress().toString();
			}
			currentNet = PropertiesSubnetMask.getInstance().getSubnetGateByIp(ip).getNetName();
			DBManager dbm = getDBManager();
			netName = null;
			// Stops at the first table that returns a non-empty netname.
			for(int i=0;i<4;i++){
				netName = dbm.executeQueryString("select netname from "+tables[i]+" where fileid="+getFileId());
				if(netName!=null && !"".equals(netName)){
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Only a known upload network that differs from the current one blocks the request: stored
		// "A" with current "B" throws, while a null stored name passes.
		if(netName!=null && !netName.equals(currentNet)){
			throw new DocSecurityException("当前网络与上传网络不一致");
		}
		return true;
	}
	
	/**
	 * 获取附件或文档的fileid
	 * @return
	 * @throws Exception
	 */
	private int getFileId() throws Exception{
		// A resolved id is reused; a lookup that gave 0 is run again on the next call.
		if(fileId!=0){
			return fileId;
		}
		if(TYPE_DOCUMENT.equals(getType())){//如果是文档
			// For documents the file id comes from the FILEID column of the latest version and
			// defaults to 0; attachments use the instance id directly.
			String sql = new DownloadDocumentDAO(null).getDocsLastVersionSQL(getId()+"");//取最新版本的文档信息
			fileId = MapUtils.getInteger(getDBManager().executeQueryHashtable(sql), "FILEID", Integer.valueOf(0));
		}else{//如果是附件
			fileId = getId();
		}
		return fileId;
	}
}
