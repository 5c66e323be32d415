/*
 * Reads a license from XML, checks its DSA signature and the server's IP addresses, and exposes
 * its component ID lists. loadFromXML fills the fields, getFingerprint joins them in a fixed order
 * to form the signed data, and validate requires both validSign and validServer to pass. All
 * fields are static, so the last license parsed holds across all instances.
 */
package com.galnevia.business.license;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.XMLUtils;

import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import org.apache.commons.codec.binary.Hex;
import org.jdom.Element;

public class InternalLicense
{
	private static ILogger log=LoggerManager.getInstance().create("LicenseManager");
	
	//签名分配
	private static String signature="";
	//IP服务器地址
	private static String ipstr="";
	//开始日期
	private static String startdatestr="";
	//有效日期
	private static String expiredatestr="";
	//组件ID
	private static String idstr="";
	//全部ID
	private static String allidstr="";
	
	public InternalLicense()
	{
	}
	
	/**
	 * Parsing writes the static fields, so every InternalLicense sees the values of the license
	 * loaded most recently.
	 */
	public InternalLicense(String license)throws Exception
	{
		loadFromXML(license);
	}
	
	/**
	 * 有效性检测
	 * @return
	 */
	public boolean validate()
	{
		boolean valid=false;
		// validSign runs first, and && skips the IP check when the signature fails.
		if(validSign()&&validServer()) valid=true;
		return valid;
	}
	
	public String getIDString(){return idstr;}
	public String getAllIDString(){return allidstr;}
	
	/**
	 * XML重装
	 * @param licc
	 * @throws Exception
	 */
	private void loadFromXML(String licc)throws Exception
	{
		XMLUtils xmu=new XMLUtils();
		try{
			// getChildText gives null for a missing element, and the values are stored as they
			// are.
			Element root=xmu.getRootElement(xmu.createDocument(licc));
			ipstr=root.getChildText("IP");
			startdatestr=root.getChildText("StartDate");
			expiredatestr=root.getChildText("ExpiresDate");
			signature=root.getChildText("Signature");
			idstr=root.getChildText("Component");
			allidstr=root.getChildText("AllComponent");
		}catch(Exception e){
			log.error(e.getMessage(),e);
			// Logs and then rethrows the exception, so the constructor fails on malformed XML.
			throw e;
		}
	}

	/**
	 * 获取等待验证的签名信息
	 * @return
	 */
	private byte[] getFingerprint()
	{
		// The order IP, start date, expiry date, component list, all-component list must match the
		// data that was signed; any other order fails every signature. A missing element is
		// appended as the text null.
		StringBuffer sb=new StringBuffer();
		sb.append(ipstr);
		sb.append(startdatestr);
		sb.append(expiredatestr);
		sb.append(idstr);
		sb.append(allidstr);
	    try{
	    	// GB2312 bytes are signed; if that charset is unavailable, the error is logged and the
	    	// platform default encoding is used instead.
	    	return sb.toString().getBytes("gb2312");
	    }catch(UnsupportedEncodingException ex){
	    	log.error(ex.toString());
	    }
	    return sb.toString().getBytes();
	}
	
	
	/**
	 * 验证签名
	 * @return
	 */
	private boolean validSign() {
		boolean isValid=false;
		try {
			
			Encrypt p=new Encrypt();
			
			byte[] publickey=p.getPublicKey();
			
			// The Signature element holds hex text. Invalid hex or a missing element throws, is
			// logged as a changed signature, and yields false.
			byte[] need_sign=Hex.decodeHex(signature.toCharArray());
			
			isValid=p.verifySign(publickey,getFingerprint(),need_sign);
		} catch (Exception e) {
			log.error("签名发生了改变");
			isValid=false;
		}
		return isValid;
	}


	/**
	 * 验证服务器
	 * @return
	 */
	private boolean validServer()
	{
		List localiplst=getAllLocalIP();
		log.info("系统IP:"+localiplst.toString());
		String usingip=ipstr;
		// The value any turns off the IP check entirely.
		if(!usingip.equals("any")&&(localiplst.isEmpty()||usingip==null)){
			log.info("系统未获取到ip地址，请重新申请license");
			return false;
		}
		
		boolean ipvalid=true;
		if(!usingip.equals("any")){
			// A comma-separated list passes when any one entry exactly equals a collected local
			// address.
			String[] ips=usingip.split(",");
			ipvalid=false;
			for(int i=0;i<ips.length;i++){
				if(localiplst.contains(ips[i])){
					ipvalid=true;
					break;
				}
			}
		}
		
		if(!ipvalid){
			log.info("系统部署的的ip地址已经发生了改变，请重新申请license");
			return false;
		}
			
		return true;
	}
	
	/**
	 * 获取所有的IP列表
	 * @return
	 */
	private List getAllLocalIP()
	{
		List iplst=new ArrayList();
		try{
			Enumeration r=NetworkInterface.getNetworkInterfaces();
			for(;r.hasMoreElements();){
				NetworkInterface nif=(NetworkInterface)r.nextElement();
				// Only the first address of each interface is examined. When it is site-local,
				// loopback or contains a colon, the local host's address is added, so the list can
				// hold the same value more than once.
				if(!nif.getInetAddresses().hasMoreElements()) continue;
				InetAddress ip=(InetAddress)nif.getInetAddresses().nextElement();
				if(ip.isSiteLocalAddress()||ip.isLoopbackAddress()||ip.getHostAddress().indexOf(":")!=-1){
					iplst.add(InetAddress.getLocalHost().getHostAddress());						
				}
			}
		}catch(Exception e){
			log.error("获取服务器IP出现错误:"+e.getMessage());
		}
		return iplst;
	}
}
