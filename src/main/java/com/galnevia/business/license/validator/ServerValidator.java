/*
 * Checks the running environment against a license: OS user name, start and expiry window, local
 * addresses, and a stored last-run time that catches a clock set back. When all checks pass, it
 * stores the current time and expiry in cfg_system and deletes cfg_statusfunction rows for
 * licensed components that are not in use. A failed check or any exception returns false, and the
 * connection is closed in every case.
 */
package com.galnevia.business.license.validator;

import com.galnevia.business.license.License;
import com.galnevia.business.license.LicenseException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.Base64Encode;
import com.galnevia.business.utils.DBManager;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;

/**
 * 
 * 类ServerValidator.java的实现描述：校验系统环境，了license中其他的所有条件
 */
public class ServerValidator implements Validator{
	
	private ILogger log = null;
	
	public ServerValidator(){
		log = LoggerManager.getInstance().create(ServerValidator.class.getName());
	}
	public  boolean validate(License license) throws LicenseException{		

		DBManager db = new DBManager();	
		try {
			
			String name = System.getProperties().getProperty("user.name");
			log.info("当前登陆用户名为："+name);
			// The user.name property must equal the license name exactly; a null name fails.
			if (license.getName() == null || !license.getName().equals(name)) {
				log.info("license中没有指定登陆用户名");

				return false;
			}
			Date nowDate = new Date();
			Date startDate = null;
			Date endDate = null;

			// "never" maps to a fixed early or far-future date, which leaves that side of the
			// window open; other values are parsed as yyyy-MM-dd at local midnight.
			if (license.getStartDate().equals("never")) {
				startDate = new SimpleDateFormat("yyyy-MM-dd").parse("1900-01-01");
			} else {
				startDate = new SimpleDateFormat("yyyy-MM-dd").parse(license.getStartDate());
			}

			if (license.getExpiresDate().equals("never")) {
				endDate = new SimpleDateFormat("yyyy-MM-dd").parse("9999-01-01");
			} else {
				endDate = new SimpleDateFormat("yyyy-MM-dd").parse(license.getExpiresDate());
			}

			log.info("系统开始时间："+license.getStartDate()+" 结束时间："+license.getExpiresDate());
			
			// Both ends are inclusive to the millisecond; because the expiry parses to midnight at
			// the start of that day, the license stops working on the expiry day itself.
			if ((startDate.getTime() > nowDate.getTime() || endDate.getTime() < nowDate.getTime())) {
				log.info("系统license已经过期，请重新申请");
				return false;
			} 

			List	  localip=getAllLocalIP();
			log.info("系统IP:"+localip.toString());
			
			String ipAddress = license.getIPAddress();			
			if(!ipAddress.equals("any") && (localip.isEmpty()||ipAddress==null)){
				log.info("系统未获取到ip地址，请重新申请license");
				return false;
			}
			
			boolean  Flag = true;
			// The license value is a comma list matched exactly against local addresses, and one
			// match is enough; entries are not trimmed, so a space after a comma stops that entry
			// from matching.
			if(!ipAddress.equals("any")){
				String ss[] = ipAddress.split(",");
				Flag = false;
				for(int i=0;i<ss.length;i++){
					if(localip.contains(ss[i])){
						Flag = true;
						break;
					}
				}
			}		
			if(!Flag){			
				log.info("系统部署的的ip地址已经发生了改变，请重新申请license");
				return false;
			}
			
			//读取上次记录的系统时间和有效期时间
			Base64Encode bs=new Base64Encode();

			db.newConnection();
			Statement st = db.conn.createStatement();
			String sql = "select featurestring,licensesymbol from cfg_system";
			ResultSet rs = st.executeQuery(sql);
							
		  	String	tmpSysTime="";
		  	String	tmpLisensetime="";
		  	
			// If several rows exist, the last row read wins; with no rows both values stay empty
			// and the clock check below is skipped.
			while(rs.next()){
				tmpSysTime=rs.getString("featurestring");
				tmpLisensetime=rs.getString("licensesymbol");
			}	
			rs.close();
			st.close();
			
			// The value "0000" is treated like an empty stored expiry.
			if ("0000".equals(tmpLisensetime)){tmpLisensetime="";}
			if (tmpSysTime!=null&&!tmpSysTime.equals("")){
			      tmpSysTime=new String(Base64Encode.decode(tmpSysTime));	
			}
			if (tmpLisensetime!=null&&!tmpLisensetime.equals("")){
			 	  tmpLisensetime=new String(bs.decode(tmpLisensetime));		
			}
			  
			//判断有效期时间是否发生了改变，如果改变了，不再比较上次记录的系统时间
			if(tmpLisensetime!=null&&!tmpLisensetime.equals("")){
			    Date dateLisensetime = new Date(new Long(tmpLisensetime).longValue());
			        if (dateLisensetime!=null){
			         	if (dateLisensetime.getTime()!=endDate.getTime()){
						tmpSysTime="";
				    }
			    }
			}	else{
			 	   tmpSysTime="";
			    }
		
			
			//比较系统时间
			if (tmpSysTime!=null&&!tmpSysTime.equals("")){
				// A stored last-run time at or after now means the clock went back or did not
				// advance; for example, a stored time one hour ahead of now fails. Licenses that
				// never expire skip this check.
				Date dateSysTime = new Date(new Long(tmpSysTime).longValue());
				if (!license.getExpiresDate().equals("never")&&dateSysTime.getTime()>=nowDate.getTime()){
					log.info("系统时间已经发生改变，请重新申请license. 当前时间是："+nowDate.toLocaleString());
					return false ;
				}
			}
			
			//更新系统时间
			sql = "update cfg_system set featurestring='"+Base64Encode.encode(new Long(nowDate.getTime()).toString())+"'"
				+ ",licensesymbol='"+bs.encode(new Long(endDate.getTime()).toString())+"'";
			// The statement has no WHERE clause, so every cfg_system row gets the new values; this
			// runs on each successful check, before component pruning.
			db.update(sql);

			//取出license中所有有效功能组件id，并转成SQL中的过滤格式。
			String allcomponent = license.getAllcomponent();
			// Turns "1;2;3;" into "1,2,3" for the IN list.
			if(allcomponent!=null&&!allcomponent.equals("")&&!allcomponent.equals(";")){			
				allcomponent = allcomponent.replaceAll(";", ",");
				if(allcomponent.substring(allcomponent.length()-1,allcomponent.length()).equals(","))
				  allcomponent = allcomponent.substring(0,allcomponent.length()-1);
			}
			
			//取出license中当前使用的功能组件id，并转成SQL中的过滤格式。
			String component = license.getComponent();
			if(component!=null&&!component.equals("")&&!component.equals(";")){
				component = component.replaceAll(";", ",");
			    if(component.substring(component.length()-1,component.length()).equals(","))
				  component = component.substring(0,component.length()-1);
			    //从CFG_STATUSFUNCTION删除不需要的组件节点
			    String[] componentIds = component.split(",");
			    // A null list becomes one null parameter, and IN (NULL) matches no row, so nothing
			    // is deleted.
			    String[] allcomponentIds = allcomponent == null ? new String[]{null} : allcomponent.split(",");
			    // Deletes rows for licensed components not in current use; for example, all
			    // "1,2,3" with current "1" deletes 2 and 3, while ids outside the full list are
			    // kept.
			    sql = "delete from cfg_statusfunction where functionid not in ("+placeholders(componentIds.length)+") and functionid in ("+placeholders(allcomponentIds.length)+")";
			    PreparedStatement ps = db.conn.prepareStatement(sql);
			    try {
			    	// Parameters are 1-based and bound in placeholder order: current ids first,
			    	// then the full list.
			    	int index = 1;
			    	for (int i = 0; i < componentIds.length; i++) {
			    		ps.setString(index++, componentIds[i].trim());
			    	}
			    	for (int i = 0; i < allcomponentIds.length; i++) {
			    		ps.setString(index++, allcomponentIds[i] == null ? null : allcomponentIds[i].trim());
			    	}
			    	ps.executeUpdate();
			    } finally {
			    	ps.close();
			    }
			}			

		} catch (SQLException sql_e) {
			log.error("数据库无法访问，请检查配置信息");
			return false;
		}

		catch (Exception e) {
			log.error(e.getMessage());
			return false;
		} finally{
			db.closeConnection();
		}
		return true;
		
	}
	
	/**
	 * Builds a comma-separated run of question marks; for example, 3 gives "?,?,?" and 0 gives an
	 * empty string.
	 */
	private static String placeholders(int count) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}

	//获取本地ip地址
	  public List getAllLocalIP() throws Exception{
	    // Looks only at the first address of each interface and skips interfaces that have none.
	    List listIP = new ArrayList();
	    Enumeration allNetInterfaces  = NetworkInterface.getNetworkInterfaces();
	    InetAddress ip=null;
	    NetworkInterface netInterface=null;
	    while(allNetInterfaces.hasMoreElements()){
	      netInterface=(NetworkInterface)allNetInterfaces.nextElement();
	      if(!netInterface.getInetAddresses().hasMoreElements())continue;
	      ip=(InetAddress)netInterface.getInetAddresses().nextElement();
	      if((ip.isSiteLocalAddress())||(ip.isLoopbackAddress())||(ip.getHostAddress().indexOf(":")!=-1)){
	    	  listIP.add(InetAddress.getLocalHost().getHostAddress());
	      }
	    }
	    return listIP;
	  }

}
