/*
 * Service entry points that take plain strings and answer with XML result strings. InsertBugInfo
 * re-decodes its XML and passes it to the IBugInfo adapter that the factory returns. updateBugStat
 * maps the bug type to an object id and looks up the state id by name in workprocess_stat. It then
 * writes that id to dmd_bug or pj_change, and failures come back as GB2312 error XML from
 * returnFailStr.
 */
package com.galnevia.linkalm.ucm;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.linkalm.LifeCycleLinkFactory;
import com.galnevia.linkalm.defect.IBugInfo;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;

public class BugCRService {
  private static ILogger log = LoggerManager.getInstance().create(BugCRService.class.getName());

  public BugCRService()
  {
  }

  public String InsertBugInfo(String str_xml){
	    this.log.info("[接口输入参数][" + "updateCRInfo" + "][" + str_xml + "]");
	    try{
	    	// Treats the string's characters as ISO-8859-1 bytes and decodes them as GB2312; if
	    	// that throws, the input stays unchanged.
	    	str_xml = new String(str_xml.getBytes("ISO-8859-1"),"gb2312");
	    }
	    catch(UnsupportedEncodingException e){
	    	 e.printStackTrace();
	    }
	    String str_return = "";
	    IBugInfo imp = LifeCycleLinkFactory.getBugInfoImp("BUGInfoImpl");
	    if (imp == null) {
	      // This failure reply has no XML declaration, unlike the other replies here.
	      str_return = "<result type=\"fail\" msg=\"exception:没有配置UCM适配器" + "\"/>";
	    }
	    else {
	      str_return = imp.updateBug(str_xml);
	    }
	    return str_return;
  }
  
  public String updateBugStat(int bugtype,String bugid,String state){
	    this.log.info("[接口输入参数][" + "updateBugStat" + "][bugid="+bugid+",state="+state+"]");
	    DBManager manager =null;
		try {
			manager = new DBManager();
			manager.newConnection();
			// bugtype 1 uses object 90 and 2 uses 11; any other value queries with objectid 0 and
			// updates no table.
			int objectid = 0;
			if(bugtype==1)
				objectid = 90;
			else if(bugtype==2)
				objectid=11;
			// Doubling quotes keeps the value inside the SQL literal, so "O'Neil" becomes
			// 'O''Neil'; a null state becomes the text 'null'.
			String safeState = state == null ? null : state.replace("'", "''");
			int stateid = manager.executeQueryInt("select statid from workprocess_stat where delflag=0 and objectid=" + objectid + " and statname='" + safeState + "'");
			// A result of 0 is taken to mean no such state and gives error code 0001.
			if(stateid==0){
				return this.returnFailStr("状态不存在", "0001");
			}
			if(bugtype==1){
				// A non-numeric or null bugid throws and is caught by the general handler, giving
				// code 0000.
				manager.update("update dmd_bug" + " set status=" +stateid+ " where bugid=" +Long.parseLong(bugid.trim()));
			}
			else if(bugtype==2){
				manager.update("update pj_change" + " set CHANGESTATUS=" +stateid+ " where changeid=" +Long.parseLong(bugid.trim()));
			}
		
			
		} catch (SQLException e) {
			e.printStackTrace();
			return this.returnFailStr(e.toString(), "0000");
		} catch (Exception e) {
			e.printStackTrace();
			return this.returnFailStr(e.toString(), "0000");
		}
		finally{
			// finally runs on the early returns too, so the connection is closed on every path
			// once manager is built.
			manager.closeConnection(manager.conn);
		}
	    
		return  "<?xml version=\"1.0\" encoding=\"GB2312\"?>"+
				"<result type=\"success\" msg=\"\"/>";
  }
  
 
  private String returnFailStr(String exception, String exCode) {
	 StringBuffer result = new StringBuffer();
	    result.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
	    result.append("<result type=\"fail\" >");
	    // "&" is replaced first so the later entities are not escaped twice, e.g. "a<b" becomes
	    // "a&lt;b".
	    String msg = "<errormsg code=\"\" " + "errornumber=\"" + exCode + "\"  msg=\"" + exception.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;") + "\"></errormsg>";
	    result.append(msg);
	    result.append("</result>");
	    this.log.error("[接口调用异常][" + result.toString() + "]");
	    return result.toString();
	}


}
