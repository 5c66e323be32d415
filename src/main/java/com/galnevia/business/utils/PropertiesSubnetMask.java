/*
 * A lazily created singleton reads subnet definitions from definSubnetMask.properties in the
 * directory that ToolsDAO reports. It then maps an IPv4 address to a named subnet. Each subnet
 * shares a key prefix with three suffixes: subnetaddr, a comma list of network addresses;
 * subnetmask; and name. getSubnetGateByIp masks the address with each subnet's mask and looks for
 * the result among that subnet's addresses.
 */
package com.galnevia.business.utils;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.vo.NetInfo;
import com.galnevia.process.system.tools.dao.ToolsDAO;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class PropertiesSubnetMask {
	private static ILogger log =  LoggerManager.getInstance().create(PropertiesSubnetMask.class.getName());

	/**
	 * Set once on the first getInstance call. If getConfigPath throws, the path becomes
	 * "/definSubnetMask.properties".
	 */
	private static String PFILE ;
	private Properties m_props = null;
	private static PropertiesSubnetMask m_instance;
	
	private final static String gateway = ".subnetaddr";
	private final static String netmask = ".subnetmask";
	private final static String netname = ".name";
	
	
	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public synchronized static PropertiesSubnetMask getInstance() {
		if (m_instance == null) { 
			if(PFILE==null){
				ToolsDAO dao=new ToolsDAO();
				String conPath = "";
				try {
					conPath = dao.getConfigPath();
				}catch (Exception e1) {
					e1.printStackTrace();
				}
				PFILE = conPath+
				"/definSubnetMask.properties";
			}
			m_instance = new PropertiesSubnetMask(); 
		}
		return m_instance;
	}
	
	/**
	 * A failed load is logged and leaves m_props empty, so every lookup returns null and
	 * getSubnetGateByIp returns an empty NetInfo.
	 */
	private PropertiesSubnetMask(){
		m_props = new Properties();
		try {
			m_props.load(PFILE);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("Exception occur on process " + "PropertiesSubnetMask"
				+ ", Error Message is:" + e.getMessage()); 
		}
	}
	private static String getPropertByKey(String key){
		return PropertiesSubnetMask.getInstance().m_props.getProperty(key);
	}
	
	public NetInfo getSubnetGateByIp(String ip)throws Exception{
		if(ip == null || "".equals(ip)){
			throw new RuntimeException("RuntimeException occur on process " + "getSubnetGateByIp"
					+ ", Error Message Is:ip is null");
		}
		String[] ips = ip.split("\\.");										//ip分段
		if(ips.length !=4){
			throw new RuntimeException("RuntimeException occur on process " + "getSubnetGateByIp"
					+ ", Error Message Is: "+ip+" ip error");
		}
		// Collects each key's prefix before its first dot, for example "office" from
		// "office.subnetmask".
		Set<String> allName = new HashSet<String>();
		
		for (String key : getInstance().m_props.keySet()) {
			if(!allName.contains(key)){
				allName.add(key.substring(0,key.indexOf(".")));
			}
		}
		String net_nameStr = "";
		String subnetStr = "";
		NetInfo netinfo = new NetInfo();
		Iterator<String> it = allName.iterator();
		// The break only leaves the inner loop, so if several subnets match, the last one visited
		// in the HashSet's unspecified order sets the result.
		while(it.hasNext()){
			String net = it.next();
			String network = getPropertByKey(net+gateway);
			//如果网段为空，则跳过
			if(network == null || "".equals(network)){
				continue;
			}
			//如果掩码为空，则不执行
			String maskStr = getPropertByKey(net+netmask);
			if(maskStr == null || "".equals(maskStr)){
				continue;
			}
			//如果不是4段，则不执行
			String[] masks = maskStr.split("\\.");
			if(masks.length !=4){
				continue;
			}
			
			
			String s = arithmetic(ips,masks);
			String[] networks = network.split(",");
			for (int i = 0; i < networks.length; i++) {
				if(networks[i].equals(s)){
					net_nameStr = getPropertByKey(net+netname);
					subnetStr = networks[i];
					netinfo.setNetName(net_nameStr);
					netinfo.setGateway(subnetStr);
					netinfo.setSubnetmask(maskStr);
					break;
				}
			}
			
		}
		// With no match, the NetInfo is returned with its fields unset.
		return netinfo;
	}
	
	/**
	 * ANDs the two arrays octet by octet. The caller has already checked that both have four
	 * parts. A non-numeric part throws NumberFormatException to the caller.
	 */
	private String arithmetic(String[] s1,String[] s2){
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < s1.length; i++) {
			int j = Integer.parseInt(s1[i]) & Integer.parseInt(s2[i]);
			if(sb.length() > 0){
				sb.append(".");
			}
			sb.append(j);
		}
		return sb.toString();
	}
	
	public static void main(String[] args) {
		try {
			System.out.println(getInstance().getSubnetGateByIp("192.168.1.191"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
